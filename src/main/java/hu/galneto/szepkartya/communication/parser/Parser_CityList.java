/*
 * Builds a city list from XML item elements. Each item's TELEPULES and IRANYITOSZAM texts are
 * stored as those elements end. When the item closes, a City is made, renamed if it is Budapest,
 * and added unless its shown name contains "rossz" or matches one already listed. parseData runs
 * the parse and hands the list, together with any messages, to an Output_Cities.
 */
package hu.galneto.szepkartya.communication.parser;

import hu.galneto.szepkartya.communication.output.Output_Cities;
import hu.galneto.szepkartya.model.City;
import hu.galneto.szepkartya.util.MathUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class Parser_CityList extends ParserTemplate{
	
	Output_Cities output;
	private ArrayList<City> cities;
	private boolean inItem = false;
	private String actZipcode;
	private String actName;
	
	@Override
	protected void handleEndElement(String localName) {
		if(inItem){
			if("TELEPULES".equals(localName)){
				actName = currentText;
				
				// replace mis-encoded letters with the Hungarian double-acute ones
				actName = actName.replace("\u00f5","\u0151");
				actName = actName.replace("\u00f5".toUpperCase(),"\u0150");
				actName = actName.replace("\u00fb","\u0171");
				actName = actName.replace("\u00fb".toUpperCase(),"\u0170");
			}
			if("IRANYITOSZAM".equals(localName)){
				actZipcode = currentText;
			}
			if("item".equals(localName)){
				
				City city = new City(actName, actZipcode);
				if("Budapest".equals(actName)){
					// Characters two and three of the postal code are taken, so zip "1134" yields
					// "13", which is passed to MathUtil.numberToRomanNumber.
					String kerulet = actZipcode.substring(1,3);
					city.setShownName(actName+" "+MathUtil.numberToRomanNumber(kerulet) + " ker\u00fclet");
				}
				if(city.getShownName().contains("rossz")){
					return;
				}
				// Duplicates are judged by shown name, so two Budapest items in the same district
				// keep only the first.
				for (City iterCity : cities) {
					if(iterCity.getShownName().equals(city.getShownName())){
						return;
					}
				}
				cities.add(city);
				inItem = false;
			}
		}	
	}

	@Override
	protected void handleStartElement(String localName, Attributes attr) {
		// The list is created lazily on the first start element, so a document with no elements
		// leaves cities null in the output.
		if(cities == null){
			cities = new ArrayList<City>();
		}
		if("item".equals(localName)){
			inItem = true;
		}
	}

	@Override
	public Output_Cities parseData(String data) {
		output = new Output_Cities();
		parseXml(data);
		
		applyMessages(output);
		output.setCities(cities);
		
		return output;
	}




	
}
