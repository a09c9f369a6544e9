/*
 * Holds the current search criteria as process-wide static state shared by all callers. The state
 * covers the search type, a selected acceptance point, three category flags, a distance and a
 * city. The category getters return 1 or 0 instead of booleans. setAcceptancePoints sets all three
 * flags and rebuilds pointslist from them.
 */
package hu.galneto.szepkartya.model;

import hu.galneto.szepkartya.model.AcceptancePoint.AcceptancePointType;

import java.util.ArrayList;
import java.util.List;

public class SearchParameters {
	
	public static final int NEARSEARCH = 1;
	public static final int COUNTRYSEARCH = 2;	
	
	/**
	 * Starts at 0, which matches neither constant, so isNearSearch and isCountrySearch both return
	 * false until setSearchtype is called.
	 */
	private static int searchtype;
	private static AcceptancePoint acceptPointById = null;
	private static boolean szallashely, szabadido, vendeglato;
	private static int distanceForSearch;	
	private static String cityForsearch;
	/**
	 * Reflects the flags only as of the last setAcceptancePoints call.
	 */
	private static List<AcceptancePointType> pointslist;
	
	public static AcceptancePoint getAcceptPointById() {
		return acceptPointById;
	}
	public static String getCityForsearch() {
		return cityForsearch;
	}
	public static int getDistanceForSearch() {
		return distanceForSearch;
	}
	public static int getSearchtype() {
		return searchtype;
	}	
	public static boolean isCountrySearch() {
		return searchtype==COUNTRYSEARCH;
	}
	public static boolean isNearSearch() {
		return searchtype==NEARSEARCH;
	}
	/**
	 * Returns 1 when the flag is set and 0 otherwise, for example true gives 1.
	 */
	public static int isSzabadido() {
		return szabadido?1:0;
	}
	public static int isSzallashely() {
		return szallashely?1:0;
	}
	public static int isVendeglato() {
		return vendeglato?1:0;
	}		
	public static void setAcceptPointById(AcceptancePoint acceptPointById) {
		SearchParameters.acceptPointById = acceptPointById;
	}	
	/**
	 * The parameter order differs from the list order, which is always szallashely, szabadido,
	 * vendeglato. Calling (true, false, true) sets szallashely and szabadido and gives
	 * [SZALLASHELY, SZABADIDO].
	 */
	public static void setAcceptancePoints(boolean szallashely, boolean vendeglato, boolean szabadido)
	{
		pointslist=null;
		pointslist = new ArrayList<AcceptancePointType>(3);
		SearchParameters.szallashely = szallashely;
		SearchParameters.szabadido = szabadido;
		SearchParameters.vendeglato = vendeglato;
		
		if (SearchParameters.szallashely)
			pointslist.add(AcceptancePointType.SZALLASHELY);
		if (SearchParameters.szabadido)
			pointslist.add(AcceptancePointType.SZABADIDO);
		if (SearchParameters.vendeglato)
			pointslist.add(AcceptancePointType.VENDEGLATO);
	}

	public static void setCityForsearch(String cityForsearch) {
		SearchParameters.cityForsearch = cityForsearch;
	}
	
	public static void setDistanceForSearch(int distanceForSearch) {
		SearchParameters.distanceForSearch = distanceForSearch;
	}
	public static void setSearchtype(int type) {
		SearchParameters.searchtype = type;		
	}
	/**
	 * Changes only the flag; pointslist is not rebuilt.
	 */
	public static void setSzabadido(boolean szabadido) {
		SearchParameters.szabadido = szabadido;
	}
	public static void setSzallashely(boolean szallashely) {
		SearchParameters.szallashely = szallashely;
	}

	public static void setVendeglato(boolean vendeglato) {
		SearchParameters.vendeglato = vendeglato;
	}	
}
