/*
 * Callbacks for tracking start, finish, stop, elapsed time and progress.
 */
package app.timesheet;

public interface TimeListener {

	public void onStart();

	public void onFinish();

	public void onTimeChanged(long minutes, long seconds);

	public void onStop();

	public void onProgress(int progress);

}
