package scan;

/**
 * A UPC as the dictionary knows it: its description (R.string.unrecognized_upc when the dictionary
 * lacks it) and its attribute for the store's outlet type (0 when none).
 */
public class TextCount {
	public String upc;
	public String description;
	public int attributeType;
}
