// Plain stand-in for the Honeywell AIDC reader SDK (device side): the hardware trigger pressed or released.
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
	private final boolean pressed;

	TriggerStateChangeEvent(boolean pressed) {
		this.pressed = pressed;
	}

	/** True while pressed. */
	public boolean getState() {
		return pressed;
	}
}
