// Plain stand-in for the Zebra scanner-control SDK (device side): its constants.
package com.zebra.scannercontrol;

public class DCSSDKDefs {
	public enum DCSSDK_RESULT {
		DCSSDK_RESULT_SUCCESS, DCSSDK_RESULT_FAILURE
	}

	public enum DCSSDK_MODE {
		DCSSDK_OPMODE_BT_NORMAL
	}

	public enum DCSSDK_CONN_TYPES {
		DCSSDK_CONNTYPE_BT_NORMAL(1);

		public final int value;

		DCSSDK_CONN_TYPES(int value) {
			this.value = value;
		}
	}

	/** Event kinds; value is the kind's bit in the subscription mask. */
	public enum DCSSDK_EVENT {
		DCSSDK_EVENT_BARCODE(1), DCSSDK_EVENT_IMAGE(2), DCSSDK_EVENT_VIDEO(4), DCSSDK_EVENT_SCANNER_APPEARANCE(8),
		DCSSDK_EVENT_SCANNER_DISAPPEARANCE(16), DCSSDK_EVENT_SESSION_ESTABLISHMENT(32),
		DCSSDK_EVENT_SESSION_TERMINATION(64);

		public final int value;

		DCSSDK_EVENT(int value) {
			this.value = value;
		}
	}
}
