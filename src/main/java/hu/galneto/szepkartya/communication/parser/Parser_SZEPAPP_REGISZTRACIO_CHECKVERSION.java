/*
 * Reads a version-check reply and reports whether the element named by OLD_EXPIRED_KEY held
 * "true", in any case. The flag starts false, can only switch to true, and parseData passes it
 * with any messages into the output.
 */
package hu.galneto.szepkartya.communication.parser;

import hu.galneto.szepkartya.communication.output.Output_SZEPAPP_REGISZTRACIO_CHECKVERSION;

import org.xml.sax.Attributes;

public class Parser_SZEPAPP_REGISZTRACIO_CHECKVERSION extends ParserTemplate{
	
	Output_SZEPAPP_REGISZTRACIO_CHECKVERSION output;
	private final String OLD_EXPIRED_KEY = "appRegiTiltva";
	private boolean isOldExpired;
	
	public Parser_SZEPAPP_REGISZTRACIO_CHECKVERSION(){
		isOldExpired = false;
	}
	
	@Override
	protected void handleEndElement(String localName) {
		
		if(OLD_EXPIRED_KEY.equals(localName)){
			// Any other text, including an empty string, leaves the flag unchanged.
			if(currentText.equalsIgnoreCase("true")){
				isOldExpired = true;
			}
		}	
	}

	@Override
	protected void handleStartElement(String localName, Attributes attr) {
		
	}

	@Override
	public Output_SZEPAPP_REGISZTRACIO_CHECKVERSION parseData(String data) {
		parseXml(data);
	
		output = new Output_SZEPAPP_REGISZTRACIO_CHECKVERSION(isOldExpired);
		applyMessages(output);
		return output;
	}


}
