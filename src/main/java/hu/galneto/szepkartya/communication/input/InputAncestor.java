/*
 * Base class for request inputs. Each instance holds a key/value map that subclasses fill through
 * putValue, and writeXML serializes that map into a StartWorkflow XML document, optionally masking
 * password keys. Subclasses supply the SOAP template file name, fill the template in
 * getWholeSoapMessage and choose the parser, whose parseData also turns error text into an output
 * object. Every instance starts with the client code entry.
 */
package hu.galneto.szepkartya.communication.input;

import android.text.TextUtils;

import hu.galneto.szepkartya.communication.output.OutputAncestor;
import hu.galneto.szepkartya.communication.parser.ParserTemplate;
import hu.galneto.szepkartya.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class InputAncestor {
	/**
	 * Must stay declared above the instance initializer that calls putValue, because initializers
	 * run in source order and the map would otherwise still be null.
	 */
	protected Map<String,String> inputValues = new HashMap<String,String>();
	
	public enum RefreshType {
		/**
		 * Each constant carries a seconds value that getSeconds returns.
		 */
		NORMAL(-1), FORCE_REFRESH(0),CARD_FUNCTIONS(40);

		int seconds;

		RefreshType(int seconds) {
			this.seconds = seconds;
		}

		public int getSeconds() {
			return seconds;
		}
	}
	
	public static final String[] PASSWORD_KEYS = new String[]{"isSecretData","isNewSecretData","isOldSecretData"};
	private static Map<Class, String> templateNames;

	public final static String TRUE = "TRUE", FALSE = "FALSE";

	public final static String CLIENT_CODE_STR = "isClientCode";
	public final static String CLIENT_CODE = "BANKKARTYASUGYFEL";
	
	{ putValue(CLIENT_CODE_STR,CLIENT_CODE); }

	public InputAncestor() {
	}

	/**
	 * Uses the templateNames entry when one exists; otherwise strips "Input_" from the simple
	 * class name. Input_CityList gives "CityList", while a name that is exactly "Input_" or lacks
	 * the prefix gives null.
	 */
	protected static String lookupTemplateName(Class inputClass) {
		String replacedName = templateNames == null ? null : templateNames.get(inputClass);
		if (replacedName != null)
			return replacedName;
		String className = inputClass.getSimpleName();
		if (className.length() > 6 && className.substring(0,6).equals("Input_")) {
			return className.substring(6);
		} else
			return null;
	}

	public static String templateNameForClass(Class inputClass) {
		return lookupTemplateName(inputClass);
	}

	/**
	 * Null or empty keys are ignored, and a null value deletes the key, so the map never holds
	 * null values.
	 */
	protected void putValue(String key, String value) {
		if (key != null && !key.equals(""))
			if (value == null)
				inputValues.remove(key);
			else
				inputValues.put(key, value);
	}

	protected void putValues(Map<String, String> map) {
		Set<String> keys = map.keySet();
		for(String key:keys) {
			putValue(key, map.get(key));
		}
	}

	protected boolean isPasswordKey(String key) {
		for(String pk:PASSWORD_KEYS) {
			if(pk.equals(key))
				return true;
		}
		return false;
	}
	
	/**
	 * Wraps the message in answer/messagelist/message elements and parses it with the subclass's
	 * parser.
	 */
	public OutputAncestor generateErrorOutput(String errorMessage) {
		return this.getParser().parseData("<answer><messagelist><message>" + errorMessage +"</message></messagelist></answer>");
	}
	
	public String generateTestXml() {
		return ResourceUtil.inputStreamToString(ResourceUtil.getXmlResource("Test_XML/SIKER.xml"));
	}
	
	public ParserTemplate getParser() {
		return new ParserTemplate();
	}
	
	/**
	 * Returns FORCE_REFRESH when the subclass reports itself active, otherwise NORMAL.
	 */
	public RefreshType getRefreshType() {
		if(isActive()) return RefreshType.FORCE_REFRESH;
		else return RefreshType.NORMAL;
	}
	
	public String getSoapXMLName() {
		return "soapMain.xml";
	}
	
	public abstract String getWholeSoapMessage(String soapMainXML);
	
	public boolean isActive() {
		return false;
	}
	 
	
	public boolean isJovahagyasNeeded() {
		return false;
	}
	
	public Map<String, String> validate() {
		return new HashMap<String, String>();
	}

	/**
	 * 
	 * @param maskPasswords
	 *            true, ha nem betöltésre hanem <i>loggingra</i> használják - ilyenkor ne kerüljön
	 *            bele a jelszó az adatok közé
	 */
	public String writeXML(boolean maskPasswords) {
		// The TemplateName element is this same fixed string for every subclass.
		StringBuffer result = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><StartWorkflow>\n<TemplateName>")
				.append("BANKKARTYASZAMLAEGYENLEGLEKERDEZES").append("</TemplateName><Variables>");
		// Keys come out in HashMap order, which is unspecified; values are HTML-escaped, but keys
		// are written as they are.
		for (String key : inputValues.keySet()) {
			result.append("\n\t");
			// Example: with masking on, isSecretData is written as
			// <isSecretData>******</isSecretData>.
			if (maskPasswords && isPasswordKey(key))
				result.append("<" + key + ">******</" + key + ">");
			else
				result.append("<" + key + ">" + TextUtils.htmlEncode(inputValues.get(key)) + "</" + key + ">");
		}
		result.append("\n</Variables></StartWorkflow>");

		return result.toString();
	}
	
}
