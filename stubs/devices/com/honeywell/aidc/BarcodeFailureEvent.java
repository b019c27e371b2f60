// Plain stand-in for the Honeywell AIDC reader SDK (device side): a decode that found no barcode.
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
