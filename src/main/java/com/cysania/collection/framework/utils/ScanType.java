/*
 * Three scan choices whose ordinals are RE_SCAN 0, STOP_SCAN 1 and NONE 2.
 */
package com.cysania.collection.framework.utils;

public enum ScanType {
	RE_SCAN, STOP_SCAN, NONE
}
