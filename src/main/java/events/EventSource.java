/*
 * Lets one listener receive each event's origin, name, parameters and time in milliseconds.
 */
package events;

import android.os.Bundle;

/**
 * A source of analytics events.
 */
public interface EventSource {
	interface EventListener {
		void onEvent(String origin, String name, Bundle params, long timestampMillis);
	}

	void registerListener(EventListener listener);
}
