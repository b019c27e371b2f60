/*
 * Holds a named on/off state; a new instance starts disabled, with a null name until the setters
 * are called.
 */
package app.config;

public class SessionState {
	private boolean enabled;
	private String name;

	public SessionState()
	{
	  enabled = false;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
