package app.flags;

import android.os.IInterface;

/**
 * The remote flag provider service.
 */
public interface FlagProvider extends IInterface {
}
