package app.messaging;

/**
 * This class represents a structure containing the common attributes that define
 * a particular address.
 */
public class AddressInfo
{
	/** the address street */
	public String street;
	/** the address city */
	public String city;
	/** the address postal code */
	public String postalCode;
	/** the address country */
	public String country;

	public AddressInfo()
	{
		street = null;
		city = null;
		postalCode = null;
		// Country defaults to "US"; street, city and postal code stay null until the caller sets
		// them.
		country = "US";
	}
	
}
