package scanner;

/**
 * Told by IRIBaseActivity of every scanner appearance, disappearance and session change.
 */
public interface IdleTimerAware {
	boolean refreshIdleState();
}
