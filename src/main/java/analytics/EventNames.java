package analytics;

/**
 * Names of analytics events. Internal events carry a leading underscore.
 */
final class EventNames {
	/** The public name: an internal event's name without its underscore. */
	static String mapEventName(String name) {
		return name.startsWith("_") ? name.substring(1) : name;
	}

	/** Only public events are forwarded. */
	static boolean isForwardable(String name) {
		return name != null && !name.startsWith("_");
	}
}
