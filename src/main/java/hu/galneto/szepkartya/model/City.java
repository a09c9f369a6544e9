/*
 * Value object for a city: a name, a zip code and a display name that starts equal to the name and
 * can be changed on its own; the city adapter shows and filters by the display name.
 */
package hu.galneto.szepkartya.model;

public class City{
	String name;
	String shownName;
	String zipCode;
	
	public City(String name, String zipCode) {
		this.name = name;
		this.zipCode = zipCode;
		this.shownName = name;
	}
	
	public String getName() {
		return name;
	}

	public String getShownName() {
		return shownName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShownName(String name) {
		this.shownName = name;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
