// Plain stand-in for the Honeywell AIDC reader SDK (device side): ScannerUnavailableException.
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
	public ScannerUnavailableException(String message) {
		super(message);
	}
}
