package hu.galneto.szepkartya.communication.parser;

import hu.galneto.szepkartya.communication.OutputMessage;
import hu.galneto.szepkartya.communication.output.OutputAncestor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to parse a soap answer. The strings of the messagelist
 * and infolist elements are collected and turned into output messages. Info
 * messages are only shown if showInfoMsgs is true.
 */
public class ParserTemplate extends DefaultHandler {

	protected String currentText = null;
	protected int depth = 0;
	/**
	 * Parsed messages are stored in this list
	 */
	protected List<Object> messages = null;

	protected List<Object> infos = null;
	private boolean inMessagelist = false;
	private boolean inInfolist = false;

	protected boolean showInfoMsgs = false;

	/**
	 * Info entries are added first, and only if showInfoMsgs is on and no message starts with CRM.
	 * Message entries follow. A JOVAHAGYASSZUKSEGES message stops processing, but entries already
	 * added to out remain.
	 */
	protected void applyMessages(OutputAncestor out) {
		out.setJovahagyasszukseges(false);
		boolean hasParkolas = false;

		if (showInfoMsgs) {
			boolean hasStatus = false;
			for (Object ms : messages) {
				if (ms instanceof String) {
					String s = (String) ms;
					// The length must exceed 3, so a message that is exactly "CRM" does not count.
					if (s != null && s.length() > 3 && "CRM".equalsIgnoreCase(s.substring(0, 3))) {
						hasStatus = true;
					}
				}
			}
			// A single CRM-prefixed message suppresses every info entry.
			if (!hasStatus) {
				for (Object ms : infos) {
					if (ms instanceof String) {
						String s = (String) ms;
						// An OFFLINEFELTORVE info makes the later loop skip PARKOLAS messages.
						// This only happens when showInfoMsgs is on.
						if ("OFFLINEFELTORVE".equalsIgnoreCase(s)) {
							hasParkolas = true;
						}
						String mkey = "mw." + s;
						String msg = translate(mkey);
						// translate returns the key itself when it has no translation, so equality
						// means the raw string is kept.
						if (!mkey.equals(msg)) {
							s = msg;
						}
						out.addMessage(new OutputMessage(OutputMessage.Severity.INFO, s));
					} else if (ms instanceof OutputMessage) {
						out.addMessage((OutputMessage) ms);
					}
				}
			}
		}
		for (Object ms : messages) {
			if (ms instanceof String) {
				String s = (String) ms;
				if ("JOVAHAGYASSZUKSEGES".equalsIgnoreCase(s)) {
					// Returning right after the clear keeps the for-each iterator from being
					// advanced over a modified list.
					messages.clear();
					out.addMessage(new OutputMessage(OutputMessage.Severity.ERROR,
							translate("mw." + "JOVAHAGYASSZUKSEGES")));
					out.setJovahagyasszukseges(true);
					return;
				}
				if ("PARKOLAS".equalsIgnoreCase(s) && hasParkolas) {
					continue;
				}
				String mkey = "mw." + s;
				String msg = translate(mkey);
				if (mkey.equals(msg))
					msg = s;
				// This key is translated without the "mw." prefix.
				if ("jsp.staticinfo.RESULT_SUCCESS".equalsIgnoreCase(s)) {
					msg = translate(s);
				}

				// Strings listed in sikeresmsgs become INFO. Everything else, including
				// POLLANSWERERROR, becomes ERROR and makes isError true.
				boolean managed = false;
				for (String ss : sikeresmsgs) {
					if (ss.equals(s)) {
						managed = true;
						break;
					}
				}

				out.addMessage(managed ? new OutputMessage(OutputMessage.Severity.INFO, msg) : new OutputMessage(
						OutputMessage.Severity.ERROR, msg));
			}
			if (ms instanceof OutputMessage) {
				out.addMessage((OutputMessage) ms);
			}

		}

		String log = "";
		for (OutputMessage om : out.getMessages()) {
			log += "\t" + om.getType() + ": " + om.getMessage();
		}
	}

	/**
	 * Matched case-sensitively, unlike the equalsIgnoreCase checks above.
	 */
	public static final String[] sikeresmsgs = new String[] { "SIKER", "SIKERESBEJELENTKEZES", "PARKOLAS",
			"ALAIRASSZUKSEGES", "jsp.staticinfo.RESULT_SUCCESS" };

	/**
	 * This method is called at the end of XML element parsing
	 * 
	 * @param element
	 */
	protected void handleEndElement(String element) {

	}

	/**
	 * This method is called when an XML element parsing starts
	 * 
	 * @param element
	 */
	protected void handleStartElement(String element, Attributes attributes) {

	}

	/**
	 * Whitespace-only text counts as text.
	 */
	protected boolean hasText() {

		return currentText != null && currentText.length() > 0;

	}

	/**
	 * This method is used in applyMessages to translate message strings.
	 * Subclasses may return a translation for the key; this implementation
	 * returns the key itself.
	 * 
	 * @param key
	 *            the key to be translated
	 * @return the translated String
	 */
	protected String translate(String key) {

		return key;
	}

	/**
	 * Creates the XMLReader and the SAXParser. All parsing orientated stuff
	 * initializes in this method
	 * 
	 * @param xml
	 *            the string, that will be parsed as xml in this instance
	 */
	protected void parseXml(String xml) {

		SAXParserFactory parserFactory = null;
		try {
			parserFactory = SAXParserFactory.newInstance();
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			xr.setContentHandler(this);
			// external entities are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// Trimming lets a declaration preceded by whitespace be recognised. Other input is
			// wrapped in an answer root, so bare sibling elements parse as one document and
			// messagelist sits at depth 2.
			String x = xml.trim();
			if (x.startsWith("<answer") || x.startsWith("<?xml")) {

			} else {
				x = "<answer>" + x + "</answer>";
			}
			xr.parse(new InputSource(new StringReader(x)));
		} catch (Exception ex) {
			ex.printStackTrace();
			// messages is still null if the failure came before startDocument. Both lists are
			// created so the marker can be added.
			if (messages == null) {
				startDocument();
			}
			// This marker is not in sikeresmsgs, so applyMessages turns it into an ERROR message.
			messages.add("POLLANSWERERROR");
		}
	}

	/**
	 * The characters method stores all decodable characters into the
	 * currentText string
	 * 
	 * @param ch
	 *            the array of read characters
	 * @param start
	 *            the index of the first character of the string to be
	 *            processsed
	 * @param length
	 *            the length of the string to be processed
	 */
	@Override
	public void characters(char[] ch, int start, int length) {

		// SAX may deliver one element's text in several chunks, and they are joined here.
		if (currentText != null) {
			currentText += new String(ch, start, length);
		} else {
			currentText = new String(ch, start, length);
		}
	}

	/**
	 * the end of a xml element triggers this method.
	 * 
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {

		String name = qName != null ? qName : localName;
		if (inMessagelist) {
			if ("message".equalsIgnoreCase(name)) {
				// Each start and end element clears currentText, so only text after a message's
				// last child, or all of it if there is no child, is kept.
				if (hasText())
					messages.add(currentText);
			}
		}
		if (inInfolist) {
			if ("info".equalsIgnoreCase(name)) {
				if (hasText())
					infos.add(currentText);
			}
		}
		// Subclasses see currentText here, before it is cleared below.
		handleEndElement(name);
		// Only lists directly under the root close. depth still equals this element's depth
		// because it is decremented afterwards.
		if (depth == 2 && "messagelist".equalsIgnoreCase(name)) {
			inMessagelist = false;
		}
		if (depth == 2 && "infolist".equalsIgnoreCase(name)) {
			inInfolist = false;
		}

		currentText = null;
		depth--;

	}

	/**
	 * @param xml
	 * @return an instance bearing the output.
	 */
	public OutputAncestor parseData(String xml) {

		// Parsing must finish before applyMessages reads the collected lists.
		this.parseXml(xml);
		OutputAncestor out = new OutputAncestor();
		this.applyMessages(out);

		return out;
	}

	/**
	 * Takes effect only if called before parseData.
	 */
	public void setShowInfoMsgsToo(boolean m) {

		showInfoMsgs = m;
	}

	/**
	 * initialization
	 */
	@Override
	public void startDocument() {

		// The lists are recreated for each document, so a reused instance starts with no messages
		// or infos.
		messages = new ArrayList<Object>();
		infos = new ArrayList<Object>();

	}

	/**
	 * SAX parser method called at the start of a XML element
	 * 
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {

		// The root element is at depth 1.
		depth += 1;
		String name = (qName != null ? qName : localName);
		currentText = null;
		handleStartElement(name, atts);
		if (depth == 2 && "messagelist".equalsIgnoreCase(name)) {
			inMessagelist = true;
		}
		if (depth == 2 && "infolist".equalsIgnoreCase(name)) {
			inInfolist = true;
		}
	}
}
