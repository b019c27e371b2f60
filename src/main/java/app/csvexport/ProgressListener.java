/*
 * Callback contract that reports an integer progress value and a final completion signal.
 */
package app.csvexport;

public interface ProgressListener {
    void onComplete();
    void onProgress(int progress);
}
