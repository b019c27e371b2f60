/*
 * Callbacks for scan completion, a found paired device's name, and errors.
 */
package app.bluetooth.scan;

public interface ScanListener
{
    void onScanFinished();
    void onPairedDeviceFound(String name);
    void onConnectError(Exception error);
    void onScanError(Exception error);
}
