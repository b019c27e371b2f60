/*
 * Subscribes a FilteredListener to the given EventSource when constructed; that listener reads
 * allowedEvents and logger from this object. allowedEvents starts empty, so nothing passes until
 * names are added to it.
 */
package analytics;

import java.util.HashSet;
import java.util.Set;

import bridge.MessageBridge;
import events.EventSource;

public final class EventFilter
{
    private FilteredListener listener;
    Set<String> allowedEvents;
    private EventSource analytics;
    MessageBridge.MessageListener logger;
    
    public EventFilter(final EventSource analytics, final MessageBridge.MessageListener logger) {
        this.logger = logger;
        this.analytics = analytics;
        this.allowedEvents = new HashSet<String>();
        this.analytics.registerListener(this.listener = new FilteredListener(this));
    }
}
