// Plain stand-in for the Bluetooth-scanner SDK (app.barcode): result-code test.
package app.barcode;

public final class LongUtils {
	public static boolean isNonNegative(long result) {
		return result >= 0;
	}
}
