// Plain stand-in for the Honeywell AIDC reader SDK (device side): UnsupportedPropertyException.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
	public UnsupportedPropertyException(String message) {
		super(message);
	}
}
