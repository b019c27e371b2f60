package app.flags;

/**
 * Wrapper for a Flag that can be overridden to provide other types.
 */
@Deprecated
public abstract class FlagValue<T> {

	private final String name;
	private final int flagId;
	private final T value;

	/**
	 * Private, so only classes nested here, such as BooleanFlag, can extend it.
	 */
	private FlagValue(final int flagId, final String name, final T defaultValue) {
		this.flagId = flagId;
		this.name = name;
		this.value = defaultValue;
		// Every flag created is registered, and the registry receives it before any subclass
		// constructor body has run.
		FlagRegistry.getInstance().register(this);
	}

	/**
	 * Creates a {@link BooleanFlag} instance.
	 *
	 * @param flagId       Flag id.
	 * @param name         Flag name.
	 * @param defaultValue Default (backing) flag value.
	 * @return An instance of the BooleanFlag.
	 */
	@Deprecated
	public static BooleanFlag create(final int flagId, final String name,
			final Boolean defaultValue) {
		// Each call builds and registers a new flag; nothing is reused by id.
		return new BooleanFlag(flagId, name, defaultValue);
	}

	/**
	 * A boolean {@link FlagValue}.
	 */
	@Deprecated
	public static class BooleanFlag extends FlagValue<Boolean> {

		public BooleanFlag(final int flagId, final String name, final Boolean defaultValue) {
			super(flagId, name, defaultValue);
		}
	}
}
