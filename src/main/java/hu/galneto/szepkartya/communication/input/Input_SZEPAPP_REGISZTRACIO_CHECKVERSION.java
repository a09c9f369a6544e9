/*
 * Builds the request for the version check. The constructor stores the client code and the
 * operation through putValue. writeXML turns the stored values into a StartWorkflow document.
 * getWholeSoapMessage encodes that document and places it into a caller-supplied format. getParser
 * supplies the parser that reads the matching answer.
 */
package hu.galneto.szepkartya.communication.input;

import hu.galneto.szepkartya.communication.parser.ParserTemplate;
import hu.galneto.szepkartya.communication.parser.Parser_SZEPAPP_REGISZTRACIO_CHECKVERSION;
import hu.galneto.szepkartya.communication.webservice.ArgumentEncoder;
import hu.galneto.szepkartya.util.ResourceUtil;

public class Input_SZEPAPP_REGISZTRACIO_CHECKVERSION extends InputAncestor {

	public static final String OPERATION = "isOperation";
	public static final String CLIENT_CODE = "SZEPAPP";
	public static final String CLIENT_CODE_STR = "isClientCode";
	public static final String OPERATION_VALUE = "VERSIONCHECK";
	public static final String INPUT_TEMPLATENAME = "SZEPAPP_REGISZTRACIO";
	public static String ERRORINANSWER = "ErrorInPollAnswer";

	public Input_SZEPAPP_REGISZTRACIO_CHECKVERSION() {
		putValue(CLIENT_CODE_STR, CLIENT_CODE);
		putValue(OPERATION, OPERATION_VALUE);
	}

	@Override
	public String generateTestXml() {
		return ResourceUtil.inputStreamToString(ResourceUtil.getXmlResource("testcheckversion.xml"));
	}

	@Override
	public ParserTemplate getParser() {
		return new Parser_SZEPAPP_REGISZTRACIO_CHECKVERSION();
	}

	@Override
	public String getSoapXMLName() {
		return "soapMain.xml";
	}

	public String getTemplateName() {
		return INPUT_TEMPLATENAME;
	}

	@Override
	public String getWholeSoapMessage(String format) {
		// The format needs two placeholders: the first gets the template name, the second the
		// encrypted XML. writeXML(false) is used, so no value is masked here.
		return String.format(format, INPUT_TEMPLATENAME, ArgumentEncoder.encrypt(writeXML(false)));
	}

	@Override
	public String writeXML(boolean maskImportantData) {
		StringBuffer retVal = new StringBuffer();
		retVal.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		retVal.append("<" + WORKFLOW_TYPE + ">");
		retVal.append("\n");
		retVal.append("<TemplateName>");
		retVal.append(INPUT_TEMPLATENAME);
		retVal.append("</TemplateName>");
		retVal.append("<Variables>");

		// Elements appear in the iteration order of inputValues, one per stored key.
		for (String key : inputValues.keySet()) {
			retVal.append("\n\t");
			// When masking is requested, only keys that isPasswordKey accepts get six asterisks
			// instead of their value.
			if (maskImportantData && isPasswordKey(key)) {
				retVal.append("<" + key + ">******</" + key + ">");
			} else {
				retVal.append("<" + key + ">" + inputValues.get(key) + "</" + key + ">");
			}

		}

		retVal.append("\n");
		retVal.append("</Variables>");
		retVal.append("</" + WORKFLOW_TYPE + ">");

		return retVal.toString();
	}

	/**
	 * This constant is declared after writeXML but, being static final, is set before any instance
	 * method runs.
	 */
	public static final String WORKFLOW_TYPE = "StartWorkflow";
}
