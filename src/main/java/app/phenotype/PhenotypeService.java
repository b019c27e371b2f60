package app.phenotype;

import android.os.IInterface;

/**
 * The remote phenotype (experiment configuration) service.
 */
public interface PhenotypeService extends IInterface {
}
