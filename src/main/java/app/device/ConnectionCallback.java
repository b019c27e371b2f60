/*
 * Receives the result of an internet reachability probe and which method started it.
 */
package app.device;

public interface ConnectionCallback {
    void onCheckComplete(Boolean reachable, Boolean bingCheck);
}
