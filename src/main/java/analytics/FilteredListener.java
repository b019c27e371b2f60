/*
 * Passes each event whose name is in the owner's allowedEvents on to the owner's logger as message
 * 2.
 */
package analytics;

import android.os.Bundle;

import events.EventSource;

final class FilteredListener implements EventSource.EventListener
{
    private final EventFilter owner;
    
    public FilteredListener(final EventFilter owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onEvent(final String origin, final String name, final Bundle params, final long timestampMillis) {
        if (!this.owner.allowedEvents.contains(name)) {
            return;
        }
        final Bundle extras = new Bundle();
        // Only the name as mapped by EventNames is sent; origin, params and timestamp are dropped.
        extras.putString("events", EventNames.mapEventName(name));
        this.owner.logger.onMessage(2, extras);
    }
}
