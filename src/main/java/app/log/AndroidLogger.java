/*
 * Logger that passes every call straight to the matching android.util.Log level method. It
 * forwards the same tag, message and optional throwable, and returns Log's result.
 */
package app.log;

import android.util.Log;

/**
 * Implementation of {@link Logger} that simply performs static {@link Log} calls.
 *
 */
public final class AndroidLogger implements Logger {

	@Override
	public int warn(final String tag, final String msg) {
		// Log methods return the number of bytes written, and each method here hands that number
		// back unchanged.
		return Log.w(tag, msg);
	}

	@Override
	public int warnWithThrowable(final String tag, final String msg, final Throwable tr) {
		return Log.w(tag, msg, tr);
	}

	@Override
	public int error(final String tag, final String msg) {
		return Log.e(tag, msg);
	}

	@Override
	public int verbose(final String tag, final String msg) {
		// Verbose goes to Log.v. The throwable variants exist only for warn, error and debug.
		return Log.v(tag, msg);
	}

	@Override
	public int errorWithThrowable(final String tag, final String msg, final Throwable tr) {
		return Log.e(tag, msg, tr);
	}

	@Override
	public int debug(final String tag, final String msg) {
		return Log.d(tag, msg);
	}

	@Override
	public int debugWithThrowable(final String tag, final String msg, final Throwable tr) {
		return Log.d(tag, msg, tr);
	}

	@Override
	public int info(final String tag, final String msg) {
		return Log.i(tag, msg);
	}
}
