/*
 * Reads an answer listing acceptance points with the SAX callbacks of ParserTemplate. Each item's
 * child tags fill the act fields. When the item closes, a new AcceptancePoint is added to the
 * list, which parseData then attaches to the output along with the applied messages.
 */
package hu.galneto.szepkartya.communication.parser;

import android.util.Log;

import hu.galneto.szepkartya.communication.output.Output_AcceptPoints;
import hu.galneto.szepkartya.model.AcceptancePoint;
import hu.galneto.szepkartya.model.AcceptancePoint.AcceptancePointType;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class Parser_AcceptPoints extends ParserTemplate {

	private boolean inResultSet = false;
	private boolean inItem = false;

	private ArrayList<AcceptancePointType> actAcceptedCategories;
	private String actName, actZipcode, actCity, actAddress;
	private double actSzelesseg, actHosszusag;
	private long actId;

	private ArrayList<AcceptancePoint> acceptpoints;

	Output_AcceptPoints output;

	@Override
	protected void handleEndElement(String name) {
		if (inItem) {
			if ("ELFOGADOHELY_NEV".equals(name)) {
				actName = currentText;
			} else if ("SZALLAS_ELFOGADAS".equals(name)) {
				if ("1".equals(currentText)) {
					actAcceptedCategories.add(AcceptancePointType.SZALLASHELY);
				}
			} else if ("VENDEGLATAS_ELFOGADAS".equals(name)) {
				if ("1".equals(currentText)) {
					actAcceptedCategories.add(AcceptancePointType.VENDEGLATO);
				}
			} else if ("REKREACIO_ELFOGADAS".equals(name)) {
				if ("1".equals(currentText)) {
					actAcceptedCategories.add(AcceptancePointType.SZABADIDO);
				}
			} else if ("IRANYITOSZAM".equals(name)) {
				actZipcode = currentText;
			} else if ("TELEPULES".equals(name)) {
				actCity = currentText;
			} else if ("UTCA_HAZSZAM".equals(name)) {
				actAddress = currentText;
			} else if ("SZELESSEG_KOORD".equals(name)) {
				// On bad or missing text, the error is only logged and the 0 set when the item
				// began is kept; the same holds for the other coordinate and the id.
				try {
					actSzelesseg = Double.parseDouble(currentText);
				} catch (final Exception e) {
					Log.d("double exception", e.toString());
				}
			} else if ("HOSSZUSAG_KOORD".equals(name)) {
				try {
					actHosszusag = Double.parseDouble(currentText);
				} catch (final Exception e) {
					Log.d("double exception", e.toString());
				}
			} else if ("ELFOGADOHELY_AZONOSITO".equals(name)) {
				try {
					actId = Long.parseLong(currentText);
				} catch (final Exception e) {
					Log.d("long exception", e.toString());
				}
			} else if ("item".equals(name)) {
				// The category list is passed on as is; handleStartElement gives each item a new
				// one.
				acceptpoints.add(new AcceptancePoint(actAcceptedCategories, actName, actZipcode, actCity, actAddress,
						actSzelesseg, actHosszusag, actId));
				inItem = false;
			}
		}
	}

	@Override
	protected void handleStartElement(String name, Attributes attrs) {
		// Created at the first element of any name and never reset. A parsed document with no
		// items yields an empty list, and a second parseData call on the same instance keeps the
		// earlier points.
		if (acceptpoints == null) {
			acceptpoints = new ArrayList<AcceptancePoint>();
		}
		if ("item".equals(name)) {
			inItem = true;
			actAcceptedCategories = new ArrayList<AcceptancePointType>();
			// The reset to 0 stops a missing coordinate or id from carrying over from the previous
			// item. Name and address fields are not reset here.
			actSzelesseg = 0;
			actHosszusag = 0;
			actId = 0;
		}
	}

	@Override
	public Output_AcceptPoints parseData(String xml) {
		output = new Output_AcceptPoints();
		this.parseXml(xml);
		applyMessages(output);
		output.setAcceptpoints(acceptpoints);
		return output;
	}
}
