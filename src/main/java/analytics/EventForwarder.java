/*
 * Subscribes a ForwardingListener to the given EventSource when constructed; the listener sends
 * each qualifying event to the logger it reads from this object.
 */
package analytics;

import bridge.MessageBridge;
import events.EventSource;

public final class EventForwarder
{
    private ForwardingListener listener;
    MessageBridge.MessageListener logger;
    private EventSource analytics;
    
    public EventForwarder(final EventSource analytics, final MessageBridge.MessageListener logger) {
        this.logger = logger;
        this.analytics = analytics;
        this.analytics.registerListener(this.listener = new ForwardingListener(this));
    }
}
