/*
 * Request input for the acceptance points in a settlement. The SOAP template receives a postcode
 * prefix derived from the settlement name, the name itself and three pocket values.
 * Parser_AcceptPoints reads the reply.
 */
package hu.galneto.szepkartya.communication.input;

import hu.galneto.szepkartya.communication.parser.ParserTemplate;
import hu.galneto.szepkartya.communication.parser.Parser_AcceptPoints;

public class Input_AcceptPointsByCity extends InputAncestor {

	private int					szallas_zseb		= 0, vendeglatas_zseb = 0, szabadido_zseb = 0;

	private String				iranyitoszam, telepules;

	/**
	 * The constructor takes the hospitality value before the accommodation value, but the template
	 * receives accommodation first.
	 */
	public Input_AcceptPointsByCity(String iranyitoszam, String telepules, int vendeglatas_zseb, int szallas_zseb, int szabadido_zseb) {
		this.iranyitoszam = iranyitoszam;
		this.telepules = telepules;
		this.szallas_zseb = szallas_zseb;
		this.vendeglatas_zseb = vendeglatas_zseb;
		this.szabadido_zseb = szabadido_zseb;
	}
	
	public ParserTemplate getParser() {
		return new Parser_AcceptPoints();
	}

	public String getSoapXMLName() {
		return "soapDummyElfogadoTelepules.xml";
	}

	public String getWholeSoapMessage(String soapMainXML) {
		
		String iranyitoszamPrefix;
		
		// A Budapest district maps from its Roman numeral to a four-character prefix, so "Budapest
		// XIII." yields "113?". The leading space and trailing dot stop " I." from matching inside
		// " II." or " XI.", so the order of checks does not matter. Any other name gets "????",
		// and a null settlement throws NullPointerException here.
		if(telepules.startsWith("Budapest")) {
			if(telepules.contains(" I.")) iranyitoszamPrefix="101?";
			else if(telepules.contains(" II.")) iranyitoszamPrefix="102?";
			else if(telepules.contains(" III.")) iranyitoszamPrefix="103?";
			else if(telepules.contains(" IV.")) iranyitoszamPrefix="104?";
			else if(telepules.contains(" V.")) iranyitoszamPrefix="105?";
			else if(telepules.contains(" VI.")) iranyitoszamPrefix="106?";
			else if(telepules.contains(" VII.")) iranyitoszamPrefix="107?";
			else if(telepules.contains(" VIII.")) iranyitoszamPrefix="108?";
			else if(telepules.contains(" IX.")) iranyitoszamPrefix="109?";
			else if(telepules.contains(" X.")) iranyitoszamPrefix="110?";
			else if(telepules.contains(" XI.")) iranyitoszamPrefix="111?";
			else if(telepules.contains(" XII.")) iranyitoszamPrefix="112?";
			else if(telepules.contains(" XIII.")) iranyitoszamPrefix="113?";
			else if(telepules.contains(" XIV.")) iranyitoszamPrefix="114?";
			else if(telepules.contains(" XV.")) iranyitoszamPrefix="115?";
			else if(telepules.contains(" XVI.")) iranyitoszamPrefix="116?";
			else if(telepules.contains(" XVII.")) iranyitoszamPrefix="117?";
			else if(telepules.contains(" XVIII.")) iranyitoszamPrefix="118?";
			else if(telepules.contains(" XIX.")) iranyitoszamPrefix="119?";
			else if(telepules.contains(" XX.")) iranyitoszamPrefix="120?";
			else if(telepules.contains(" XXI.")) iranyitoszamPrefix="121?";
			else if(telepules.contains(" XXII.")) iranyitoszamPrefix="122?";
			else if(telepules.contains(" XXIII.")) iranyitoszamPrefix="123?";
			else iranyitoszamPrefix="????";
		} else iranyitoszamPrefix="????";
		
		
		// Placeholder order: prefix, settlement, accommodation, hospitality, leisure.
		return String.format(soapMainXML, iranyitoszamPrefix, telepules, "" + szallas_zseb, "" + vendeglatas_zseb, "" + szabadido_zseb);
	}

}
