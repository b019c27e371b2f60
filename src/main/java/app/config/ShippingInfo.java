/*
 * Plain holder of a shipping option's code, label, title, size and selected flag, all unset at
 * first. label and size can be set but have no getter in this class, so only code, title and
 * selected can be read here.
 */
package app.config;

public class ShippingInfo {

	private String code;
	private String label;
	private String title;
	private int size;
	private boolean selected;

	public String getTitle() {
		return title;
	}

	public String getCode() {
		return code;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
