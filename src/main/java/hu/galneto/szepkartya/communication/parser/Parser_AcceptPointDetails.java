/*
 * Reads the answer for one acceptance point using the SAX callbacks of ParserTemplate.
 * handleStartElement opens an item and gives it fresh category and image lists. handleEndElement
 * copies the text of each known child tag into the act fields and builds the AcceptancePoint when
 * the item closes. parseData creates the output, parses, applies the messages and attaches the
 * point.
 */
package hu.galneto.szepkartya.communication.parser;

import hu.galneto.szepkartya.communication.output.Output_AcceptPointDetails;
import hu.galneto.szepkartya.model.AcceptancePoint;
import hu.galneto.szepkartya.model.AcceptancePoint.AcceptancePointType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Parser_AcceptPointDetails extends ParserTemplate {

	private boolean inResultSet = false;
	private boolean inItem = false;

	private List<AcceptancePointType> actAcceptedCategories;
	private String actName, actZipcode, actCity, actAddress, actKategoria, actPhone, actEmail, actWebpage,
			actDescription, actSzolgaltatasok;
	private int actId, actPaymentmethod;
	private List<String> actKepUrls;

	private AcceptancePoint acceptpoint;

	Output_AcceptPointDetails output;

	@Override
	protected void handleEndElement(String name) {
		// Tags outside an item are ignored. currentText is still the text of the closing element,
		// because ParserTemplate clears it only after this call.
		if (inItem) {
			if ("ELFOGADOHELY_NEV".equals(name)) {
				actName = currentText;
			} else if ("SZALLAS_ELFOGADAS".equals(name)) {
				// Only the exact text "1" adds the category; "0", other text or an empty tag adds
				// nothing.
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
			} else if ("TELEFONSZAM".equals(name)) {
				actPhone = currentText;
			} else if ("EMAIL".equals(name)) {
				actEmail = currentText;
			} else if ("WEBOLDAL".equals(name)) {
				actWebpage = currentText;
			} else if ("KATEGORIA".equals(name)) {
				actKategoria = currentText;
			} else if ("LEIRAS".equals(name)) {
				actDescription = currentText;
			} else if ("ELORE_FIZETES".equals(name)) {
				// A missing or non-numeric value throws NumberFormatException. parseXml catches
				// it, stops parsing and adds POLLANSWERERROR.
				actPaymentmethod = Integer.parseInt(currentText);
			} else if ("SZOLGALTATASOK".equals(name)) {
				actSzolgaltatasok = currentText;
			} else if ("KEP_URL_1".equals(name) || "KEP_URL_2".equals(name) || "KEP_URL_3".equals(name)
					|| "KEP_URL_4".equals(name) || "KEP_URL_5".equals(name)) {
				// Adds images in document order, up to five; an empty tag adds null.
				actKepUrls.add(currentText);
			} else if ("item".equals(name)) {
				// Each closing item overwrites acceptpoint, so with several items only the last is
				// returned.
				acceptpoint = new AcceptancePoint(actAcceptedCategories, actName, actZipcode, actCity, actAddress,
						actKepUrls, actKategoria, actPhone, actEmail, actWebpage, actPaymentmethod, actDescription,
						actSzolgaltatasok);
				inItem = false;
			}
		}
	}

	@Override
	protected void handleStartElement(String name, Attributes attrs) {
		if ("item".equals(name)) {
			inItem = true;
			// New lists per item keep points from sharing category or image lists.
			actKepUrls = new ArrayList<String>(5);
			actAcceptedCategories = new ArrayList<AcceptancePointType>(3);
		}
	}

	@Override
	public Output_AcceptPointDetails parseData(String xml) {

		output = new Output_AcceptPointDetails();
		this.parseXml(xml);

		applyMessages(output);
		// Stays null if no item closed before parsing ended.
		output.setAcceptpoint(acceptpoint);
		return output;
	}

}
