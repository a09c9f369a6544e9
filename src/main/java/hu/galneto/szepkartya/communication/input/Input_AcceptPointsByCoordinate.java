/*
 * Request input for the acceptance points within a radius of a coordinate. Six values fill the
 * SOAP template, and Parser_AcceptPoints handles the reply.
 */
package hu.galneto.szepkartya.communication.input;

import hu.galneto.szepkartya.communication.parser.ParserTemplate;
import hu.galneto.szepkartya.communication.parser.Parser_AcceptPoints;

public class Input_AcceptPointsByCoordinate extends InputAncestor {
	
	private int					szallas_zseb		= 0, vendeglatas_zseb = 0, rekreacio_zseb = 0;

	double latitude, longitude;
	int radius;
	
	public Input_AcceptPointsByCoordinate(double latitude, double longitude, int radius,
			int szallas_zseb, int vendeglatas_zseb, int szabadido_zseb) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.szallas_zseb = szallas_zseb;
		this.vendeglatas_zseb = vendeglatas_zseb;
		// The leisure argument is stored in rekreacio_zseb.
		this.rekreacio_zseb = szabadido_zseb;
	}

	public ParserTemplate getParser() {
		return new Parser_AcceptPoints();
	}

	public String getSoapXMLName()
	{
		return "soapDummyElfogadohelyKoord.xml";
	}

	public String getWholeSoapMessage(String soapMainXML) {
		// Doubles are converted by Double.toString, so 47.5 becomes "47.5". Order: latitude,
		// longitude, radius, accommodation, hospitality, leisure.
		return String.format(soapMainXML, ""+latitude, ""+longitude, 
				"" + radius, "" + szallas_zseb, "" + vendeglatas_zseb,
				"" + rekreacio_zseb);
	}

}
