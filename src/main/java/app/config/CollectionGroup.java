/*
 * Groups ItemGroup entries under a title, subtitle and image URL. The constructor also stores code
 * and items, but this class exposes getters only for title, subtitle and image URL.
 */
package app.config;

public class CollectionGroup {

	private String title;
	private ItemGroup[] items;
	private String subtitle;
	private String imageUrl;
	private String code;

	public CollectionGroup(String code, String title, String subtitle, String imageUrl, ItemGroup[] items)
	{
	    this.code = code;
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
