/*
 * Relays events to the owning EventForwarder's logger as message 3, carrying the event name, its
 * timestamp and the params bundle it arrived with.
 */
package analytics;

import android.os.Bundle;

import events.EventSource;

final class ForwardingListener implements EventSource.EventListener
{
    private final EventForwarder owner;
    
    public ForwardingListener(final EventForwarder owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onEvent(final String origin, final String name, final Bundle params, final long timestampMillis) {
        // Events are skipped when their origin is null or equals crash, or when
        // EventNames.isForwardable rejects the name.
        if (origin != null) {
            if (!origin.equals("crash")) {
                if (EventNames.isForwardable(name)) {
                    final Bundle extras = new Bundle();
                    extras.putString("name", name);
                    extras.putLong("timestampInMillis", timestampMillis);
                    extras.putBundle("params", params);
                    this.owner.logger.onMessage(3, extras);
                }
            }
        }
    }
}
