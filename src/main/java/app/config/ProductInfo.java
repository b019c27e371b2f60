/*
 * Holds one product's UPC, description, category and code, and only description can change after
 * construction. The constructor takes description second and code last, not in field order.
 */
package app.config;

public class ProductInfo {

	private String upc;
	private String code;
	private String category;
	private String description;

	public ProductInfo(String upc, String description, String category, String code)
	{
		this.upc = upc;
		this.description = description;
		this.category = category;
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public String getUpc() {
		return upc;
	}

	public String getCode() {
		return code;
	}

	public String getCategory() {
		return category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
