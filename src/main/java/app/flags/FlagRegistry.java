/*
 * register appends under the instance lock, so concurrent calls each add their flag; duplicates
 * are kept.
 */
package app.flags;

import java.util.ArrayList;
import java.util.List;

/**
 * Every FlagValue created, in creation order.
 */
public final class FlagRegistry {
	private static final FlagRegistry instance = new FlagRegistry();
	private final List<FlagValue<?>> flags = new ArrayList<FlagValue<?>>();

	public static FlagRegistry getInstance() {
		return instance;
	}

	public synchronized void register(FlagValue<?> flag) {
		flags.add(flag);
	}
}
