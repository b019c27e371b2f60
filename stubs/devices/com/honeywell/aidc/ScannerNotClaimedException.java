// Plain stand-in for the Honeywell AIDC reader SDK (device side): ScannerNotClaimedException.
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {
	public ScannerNotClaimedException(String message) {
		super(message);
	}
}
