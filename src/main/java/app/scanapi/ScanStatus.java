/*
 * Plain data holder with public readiness flag, timestamp and message fields.
 */
package app.scanapi;

public final class ScanStatus
{
	public boolean ready = false;
	public long timestamp;
	public String message;
}
