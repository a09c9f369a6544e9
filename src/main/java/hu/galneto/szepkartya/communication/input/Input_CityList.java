/*
 * Request input for the settlement list: it has no parameters, so the SOAP template is sent
 * unchanged and Parser_CityList reads the reply.
 */
package hu.galneto.szepkartya.communication.input;

import hu.galneto.szepkartya.communication.parser.ParserTemplate;
import hu.galneto.szepkartya.communication.parser.Parser_CityList;

public class Input_CityList extends InputAncestor{


	public Input_CityList(){};

	
	public ParserTemplate getParser() {
		return new Parser_CityList();
	}

	public String getSoapXMLName() {
		return "soapDummyTelepuleslista.xml";
	}
	
	public String getWholeSoapMessage(String soapMainXML) {
		
		return soapMainXML;
	}

}
