/*
 * Logging contract covering the Android levels verbose, debug, info, warn and error, with
 * throwable variants for warn, error and debug. Each method returns an int.
 */
package app.log;

/**
 * Interface for logging calls at Android's log levels.
 *
 */
public interface Logger {
	int warn(String tag, String msg);

	/**
	 * Same as warn, but also passes a throwable so its stack trace can be logged.
	 */
	int warnWithThrowable(String tag, String msg, Throwable tr);

	int error(String tag, String msg);

	int verbose(String tag, String msg);

	int errorWithThrowable(String tag, String msg, Throwable tr);

	int debug(String tag, String msg);

	int debugWithThrowable(String tag, String msg, Throwable tr);

	int info(String tag, String msg);
}
