package app.config;

/**
 * Mutable display options in public fields, defaulting to two columns, text size 10, padding 8 and
 * enabled.
 */
public class DisplaySettings {
	
	public boolean showGrid = false;
	public boolean showLabels = false;
	public boolean compact = false;
	public int textSize = 10;
	public int padding  = 8;
	public int columns = 2;
	public boolean enabled = true;

}
