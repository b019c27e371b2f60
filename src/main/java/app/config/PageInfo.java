package app.config;

/**
 * Public page fields; a new instance starts with no title, unselected, and with both page numbers
 * at 0.
 */
public class PageInfo {
	
	public int pageNumber;
	public int pageCount;
	public String title;
	public boolean selected;
	
	public PageInfo() {
		title = null;
		selected = false;
	}

}
