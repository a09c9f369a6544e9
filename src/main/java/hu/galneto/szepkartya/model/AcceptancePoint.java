/*
 * Holds one acceptance point's data as filled by several constructors, each of which sets only
 * some of the fields, and turns a few raw values into display text. Category lists become
 * localized, comma-joined strings, the payment code becomes a localized label, and the
 * straight-line distance to a device location comes back as a value plus a meter or kilometer
 * flag. Display text depends on SplashActivity.isTablet and on a Context for string resources.
 * Distance needs the geopoint, which only the latitude/longitude constructor or setGeopoint
 * provides.
 */
package hu.galneto.szepkartya.model;

import android.content.Context;
import android.location.Location;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.UI.SplashActivity;

import java.util.List;

public class AcceptancePoint {
	
	private static final int E6 = 1000000;
	
	/**
	 * The numeric ids follow declaration order, 0 to 2, and are read through getId.
	 */
	public static enum AcceptancePointType {
		
		SZALLASHELY(0),
		SZABADIDO(1),
		VENDEGLATO(2);
		
		private int id;
		
		AcceptancePointType(int id) {
			this.id = id;
		}
		
		public int getId() {
			return this.id;
		}
	}
	
	private GeoPoint geopoint;
	private String name;
	
	private List<ImageView> images;
	private List<String> imageurls;
	
	private double distanceFromCurrentLocation;
	
	private String address;
	private LatLng latlng;
	
	private String email;
	private String phone;
	private String website;
	private int paymentMethod;
	private String accpetedVoucherTypes;
	
	private String[] servicesAvailable;
	private String accpetancePointDescription;
	private String kategoria;
	private List<AcceptancePointType> acceptedCategories;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	private long id;
	private String zipcode, city;
	private String description, szolgaltatasok; 
	
	/**
	 * Full-detail form that keeps raw voucher types, the services array and a free-text
	 * description; it leaves categories, coordinates, zip code, city and id unset.
	 */
	public AcceptancePoint (String name, List<ImageView> images, List<String> imageurls, String address, String email, String phone, String website, int paymentMethod, String accpetedVoucherTypes, String[] servicesAvailable, String accpetancePointDescription) {
		this.name = name;
		this.images = images;
		this.imageurls = imageurls;
		this.address = address;
		this.email = email;
		this.phone = phone;
		this.website = website;
		this.paymentMethod = paymentMethod;
		this.accpetedVoucherTypes = accpetedVoucherTypes;
		this.servicesAvailable = servicesAvailable;
		this.accpetancePointDescription = accpetancePointDescription;
	}
	
	/**
	 * Detail form with a category list and a split address; the type string is stored in
	 * kategoria, while coordinates, geopoint, images and id stay unset.
	 */
	public AcceptancePoint (List<AcceptancePointType> acceptedCategories, String name, String zip, String city, String address, List<String> imageurls,  String type,
							String phone, String email, String website, int paymentMethod, String description, String szolgaltatasok){
		this.acceptedCategories = acceptedCategories;
		this.name = name;
		zipcode = zip;
		this.city = city;
		this.address = address;
		this.imageurls = imageurls;
		
		kategoria = type;
		this.phone = phone;
		this.email = email;
		this.website = website;
		this.paymentMethod = paymentMethod;
		this.description = description;
		this.szolgaltatasok = szolgaltatasok;
	}
	
	/**
	 * Only constructor that sets coordinates and id; the same latitude and longitude feed both
	 * latlng and the GeoPoint, whose position is then set to that LatLng, so getPosition on it
	 * returns a non-null value.
	 */
	public AcceptancePoint (List<AcceptancePointType> acceptedCategories, String name, String zip, String city, String address, double lat, double lng, long id){
		this.acceptedCategories = acceptedCategories;
		this.name = name;
		zipcode = zip;
		this.city = city;
		this.address = address;
		latlng = new LatLng(lat, lng);
		
		geopoint = new GeoPoint(latlng.latitude, latlng.longitude);
		geopoint.setPosition(latlng);
		
		this.id = id;
	}

	/**
	 * Builds a placeholder point from a GeoPoint whose position must already be set, since the
	 * name is composed from the latitude and longitude of getPosition().
	 */
	public AcceptancePoint(GeoPoint geopoint) {
		this.geopoint = geopoint;
		name = "Ponty: " + geopoint.getPosition().latitude + " : " + geopoint.getPosition().longitude;
	}
	
	/**
	 * Maps each category to its localized resource string; "-" is returned only if the switch
	 * matches no case.
	 */
	private String typeToString(AcceptancePointType type, Context context){
		switch(type){
		case VENDEGLATO:
			return context.getResources().getString(R.string.vendeglato);
		case SZALLASHELY:
			return context.getResources().getString(R.string.szallashely);
		case SZABADIDO:
			return context.getResources().getString(R.string.szabadido);
		}
		return "-";
	}

	public List<AcceptancePointType> getAcceptedCategories() {
		return acceptedCategories;
	}
	
	/**
	 * Returns "" for a null or empty list. With one category the result is the prefix plus its
	 * name; with several, the first gets the prefix and the rest follow after ", ". Example on a
	 * tablet with [SZALLASHELY, VENDEGLATO]: the utalvany text, a space, the szallashely text, ",
	 * ", then the vendeglato text. On phones the prefix is empty.
	 */
	public String getAcceptedCategoriesString(Context context) {
		String ret = "";
		String prefix = "";
		if(SplashActivity.isTablet)
			prefix = context.getResources().getString(R.string.utalvany) + " ";
		if(acceptedCategories != null){
			if(acceptedCategories.size() == 1){
				for(AcceptancePointType tmp : acceptedCategories){
					ret = prefix + typeToString(tmp, context);
					break;
				}
			}else{
				ret = "";
				for(AcceptancePointType tmp : acceptedCategories){
					if("".equals(ret))
						ret = prefix + typeToString(tmp, context);
					else
						ret = ret + ", " + typeToString(tmp, context);
				}
			}
		}
		return ret;
	}

	public String getAccpetancePointDescription() {
		return accpetancePointDescription;
	}

	public String getAccpetedVoucherTypes() {
		return accpetedVoucherTypes;
	}

	public String getAddress() {
		return address;
	}
	public List<AcceptancePointType> getCategories() {
		return acceptedCategories;
	}
	public String getCity() {
		return city;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * 
	 * @param loc
	 * @return first: distance, second: unit (0 meter, 1 kilometer)
	 */
	public double[] getDistanceFromCurrentLocation(Location loc) {
		// Location.distanceBetween writes the distance in meters into results[0]; the other two
		// slots receive bearings and are ignored.
		float[] results = new float[]{0,0,0};
		Location.distanceBetween(geopoint.latitude, geopoint.longitude, loc.getLatitude(), loc.getLongitude(), results);
		
		double[] ret = new double[]{results[0], 0};
		// From 1000 m up the value is turned into kilometers with one decimal: 1234.5 / 100 =
		// 12.345, rounded to 12, then / 10 = 1.2 km, and the unit flag becomes 1. Below 1000 the
		// meters are returned unrounded with flag 0.
		if(ret[0] >= 1000) {
			ret[0] /= 100;
			ret[0] = Math.round(ret[0]) / 10.;
			ret[1] = 1;
		}
		
		return ret;
	}
	public String getEmail() {
		return email;
	}
	public GeoPoint getGeopoint() {
		return geopoint;
	}
	public List<ImageView> getImages() {
		return images;
	}
	public List<String> getImageurls() {
		return imageurls;
	}
	public String getKategoria() {
		return kategoria;
	}
	public LatLng getLatlng() {
		return latlng;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Codes 0 and 1 map to localized labels; any other code is returned as its decimal text, so 2
	 * gives "2".
	 */
	public String getPaymentMethod(Context context) {
		if(paymentMethod == 0){
			return context.getResources().getString(R.string.onthespot);
		}else if(paymentMethod == 1){
			return context.getResources().getString(R.string.inadvance);
		}
		return "" + paymentMethod;
	}
	
	public String getPhone() {
		return phone;
	}
	public String[] getServicesAvailable() {
		return servicesAvailable;
	}
	
	public String getSzolgaltatasok() {
		return szolgaltatasok;
	}
	public String getWebsite() {
		return website;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setAcceptedCategories(
			List<AcceptancePointType> acceptedCategories) {
		this.acceptedCategories = acceptedCategories;
	}

	public void setAccpetancePointDescription(String accpetancePointDescription) {
		this.accpetancePointDescription = accpetancePointDescription;
	}

	public void setAccpetedVoucherTypes(String accpetedVoucherTypes) {
		this.accpetedVoucherTypes = accpetedVoucherTypes;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCategories(List<AcceptancePointType> categories) {
		this.acceptedCategories = categories;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setDistanceFromCurrentLocation(double distanceFromCurrentLocation) {
		this.distanceFromCurrentLocation = distanceFromCurrentLocation;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setGeopoint(GeoPoint geopoint) {
		this.geopoint = geopoint;
	}
	public void setImages(List<ImageView> images) {
		this.images = images;
	}
	public void setImageurls(List<String> imageurls) {
		this.imageurls = imageurls;
	}
	public void setKategoria(String kategoria) {
		this.kategoria = kategoria;
	}
	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setServicesAvailable(String[] servicesAvailable) {
		this.servicesAvailable = servicesAvailable;
	}
	
	public void setSzolgaltatasok(String szolgaltatasok) {
		this.szolgaltatasok = szolgaltatasok;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	
}
