/*
 * Holds a list of City objects for a communication answer; the setter stores the given list
 * itself, not a copy.
 */
package hu.galneto.szepkartya.communication.output;

import hu.galneto.szepkartya.model.City;

import java.util.ArrayList;

public class Output_Cities extends OutputAncestor {

	private ArrayList<City> cities;

	public ArrayList<City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}
}
