/*
 * Holds a named group of ProductInfo entries with tags, a code and a category. The constructor
 * does not set summary, so it stays null until setSummary is called. getEntries and getTags return
 * the stored references, so changes made by callers show up here.
 */
package app.config;

import java.util.ArrayList;

public class ItemGroup {

	private String name;
	private String category;
	private String code;
	private String []tags;
	private String summary;
	private ArrayList<ProductInfo> entries;

	public ItemGroup(String name, String[] tags, String code, String category, ArrayList<ProductInfo> items)
	{
		this.name = name;
		this.tags = tags;
		this.code = code;
		this.category = category;
		this.entries = items;
	}

	public ArrayList<ProductInfo> getEntries() {
		return entries;
	}

	public String getSummary() {
		return summary;
	}

	public String[] getTags() {
		return tags;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getCode() {
		return code;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
