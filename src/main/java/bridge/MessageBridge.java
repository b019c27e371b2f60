package bridge;

import android.os.Bundle;

/**
 * Carries numbered messages with their extras to a listener.
 */
public interface MessageBridge {
	interface MessageListener {
		void onMessage(int id, Bundle extras);
	}
}
