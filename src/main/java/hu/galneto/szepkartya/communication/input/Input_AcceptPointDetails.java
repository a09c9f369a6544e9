/*
 * Request input for a single acceptance point: the stored id fills the one placeholder in its SOAP
 * template, and the reply goes to Parser_AcceptPointDetails.
 */
package hu.galneto.szepkartya.communication.input;

import hu.galneto.szepkartya.communication.parser.ParserTemplate;
import hu.galneto.szepkartya.communication.parser.Parser_AcceptPointDetails;

public class Input_AcceptPointDetails extends InputAncestor {

	
	private long elfogadohely_azonosito;

	public Input_AcceptPointDetails(long elfogadohely_azonosito) {
		this.elfogadohely_azonosito = elfogadohely_azonosito;
	}
	
	public ParserTemplate getParser() {
		return new Parser_AcceptPointDetails();
	}
	
	public String getSoapXMLName() {
		return "soapDummyElfogadoReszletes.xml";
	}

	public String getWholeSoapMessage(String soapMainXML) {
		// The long is turned into text by concatenation, so id 42 fills the placeholder with "42".
		return String.format(soapMainXML, "" + elfogadohely_azonosito);
	}

}
