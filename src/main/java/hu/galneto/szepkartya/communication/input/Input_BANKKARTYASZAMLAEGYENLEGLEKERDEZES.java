/*
 * Builds the account-history request. The card number and secret code are validated, encoded with
 * the certificate from WSUtil.getMobilCertificate, stored in the static LastLogin fields and put
 * into the input map along with a start and end date. Both constructors end in initialize; the
 * date-only constructor reuses the encoded credentials an earlier call left in LastLogin.
 * Validation errors collect in validationMap and are returned by validate. Static helpers manage
 * the stored card number, certificate and success flag in the preferences.
 */
package hu.galneto.szepkartya.communication.input;

import android.app.Activity;
import android.content.res.Resources;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.parser.ParserTemplate;
import hu.galneto.szepkartya.communication.parser.Parser_Accounts;
import hu.galneto.szepkartya.communication.webservice.ArgumentEncoder;
import hu.galneto.szepkartya.communication.webservice.WSUtil;
import hu.galneto.szepkartya.model.LastLogin;
import hu.galneto.szepkartya.util.Base64Util;
import hu.galneto.szepkartya.util.EQLSharedPreferences;
import hu.galneto.szepkartya.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES extends InputAncestor {

	
	public final static String INPUT_TEMPLATENAME = "SZEPKARTYASZAMLATORTENET";

	public final static String IDENTIFICATION_DATA = "isIdentificationData", 
			SECRET_DATA = "isSecretData", 
			START_STR = "isStartDate", 
			END_STR = "isEndDate", 
			MOBILALKALMAZAS_TOKEN = "isMobilalkalmazasToken";
	
	public static String ERRORINANSWER ="ErrorInPollAnswer";

	private static final Map<String, String> CONSTANTS_MAP;
	static {
		CONSTANTS_MAP = new HashMap<String, String>();
	}

	private Map<String, String> validationMap = new HashMap<String, String>();

	
	public Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(String isIdentificationData,
			String isSecretData, Resources resources, boolean saveCard, Activity activity) {
		Calendar endCalendar = Calendar.getInstance();
		Calendar startCalendar = Calendar.getInstance();
		// The start is one month back; the lenient Calendar turns January's month -1 into December
		// of the previous year.
		startCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH) - 1);
		Date startDate = startCalendar.getTime();
		Date endDate = endCalendar.getTime();
		initialize(isIdentificationData, isSecretData, saveCard, activity, startDate, endDate, false);
	}


	public Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(Activity activity, Date seqListStartDate,
			Date seqListEndDate) {
		// Null credentials are fine here because the lastLoginUsed branch never reads them.
		initialize(null, null, false, activity, seqListStartDate, seqListEndDate, true);
	}

	private void initialize(String isIdentificationData, String isSecretData, boolean saveCard,
			Activity activity, Date seqListStartDate, Date seqListEndDate, boolean lastLoginUsed) {
		String isIdentificationDataEnc;
		String isSecretDataEnc;
		// Input that starts with "XXX" makes the stored encoded card number from the CARDNUMBER
		// preference be used instead of encoding the typed text.
		if (!lastLoginUsed) {
			validationMap = new HashMap<String, String>();
			String certificate = WSUtil.getMobilCertificate(activity);
			String cardNumberEnc;
			// With saveCard, a newly typed number is validated, older login data is cleared, and
			// the encoded number is stored under CARDNUMBER for later runs.
			if (saveCard) {
				if (isIdentificationData != null && isIdentificationData.startsWith("XXX"))
					cardNumberEnc = EQLSharedPreferences.getSettingsPreference(activity,
							"CARDNUMBER");
				else {
					Validators.validateAcount(validationMap, IDENTIFICATION_DATA,
							isIdentificationData, activity.getResources());
					clearLoginData(false, activity);
					cardNumberEnc = Base64Util.encodeDataWithX509andBase64(isIdentificationData,
							certificate);
					EQLSharedPreferences.setSettingsPreference(activity,
							"CARDNUMBER", cardNumberEnc);
				}

			} else {
				if (isIdentificationData != null && isIdentificationData.startsWith("XXX"))
					cardNumberEnc = EQLSharedPreferences.getSettingsPreference(activity,
							"CARDNUMBER");
				else {
					Validators.validateAcount(validationMap, IDENTIFICATION_DATA,
							isIdentificationData, activity.getResources());
					cardNumberEnc = Base64Util.encodeDataWithX509andBase64(isIdentificationData,
							certificate);
				}
				// Without saveCard, the stored number is cleared after it may have been read
				// above, so it serves this one request only.
				clearLoginData(false, activity);
			}
			Validators.validateTelecode(validationMap, SECRET_DATA, isSecretData,
					activity.getResources());
			isSecretDataEnc = Base64Util.encodeDataWithX509andBase64(isSecretData, certificate);
			// If either encoding returns null, the certificate is cleared as well, and a
			// communication error is recorded under SECRET_DATA so that validate reports it.
			if (cardNumberEnc == null || isSecretDataEnc == null) {
				clearLoginData(true, activity);
				validationMap.put(SECRET_DATA, activity.getResources().getString(
						R.string.communicationerror));
			}
			// The "X" prefix is added only in this branch; the LastLogin branch reuses a value
			// that already has it.
			isIdentificationDataEnc = "X" + cardNumberEnc;
		} else {
			isIdentificationDataEnc = LastLogin.isIdentificationData;
			isSecretDataEnc = LastLogin.isSecretData;
		}
		// Shared static state: the next instance built from dates alone reads these values.
		LastLogin.isIdentificationData = isIdentificationDataEnc;
		LastLogin.isSecretData = isSecretDataEnc;

		putValues(CONSTANTS_MAP);

		setIsIdentificationData(isIdentificationDataEnc);
		setSecretData(isSecretDataEnc);

		// Pattern yyyy.MM.dd: four-digit year, then two-digit month and day, separated by dots.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

		putValue(Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.START_STR, sdf.format(seqListStartDate));
		putValue(Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.END_STR, sdf.format(seqListEndDate));
	}

	/**
	 * Removes CARDNUMBER and resets the success flag; the certificate is removed only when
	 * requested.
	 */
	public static void clearLoginData(boolean clearCertificateAsWell, Activity activity) {
		EQLSharedPreferences.setSettingsPreference(activity, "CARDNUMBER", null);
		EQLSharedPreferences.setAlreadySuccessfullLogin(activity, false);
		if (clearCertificateAsWell)
			EQLSharedPreferences.setSettingsPreference(activity, "CERTIFICATE",
					null);
	}

	/**
	 * Clears only when no successful login has been recorded.
	 */
	public static void clearLoginDataIfFirstTry(Activity activity) {
		if (!EQLSharedPreferences.getAlreadySuccessfullLogin(activity))
			clearLoginData(false, activity);
	}

	public static void saveSuccessfullFirstTry(Activity activity) {
		EQLSharedPreferences.setAlreadySuccessfullLogin(activity, true);
	}

	private void setIsIdentificationData(String isIdentificationDataEnc) {
		putValue(IDENTIFICATION_DATA, isIdentificationDataEnc);
	}

	private void setSecretData(String isSecretDataEnc) {
		putValue(SECRET_DATA, isSecretDataEnc);

	}
	
	public String generateTestXml() {
		return ResourceUtil.inputStreamToString(ResourceUtil
				.getXmlResource("testBalanceAnswer.xml"));
	}

	public String getIsIdentificationData() {
		return inputValues.get(IDENTIFICATION_DATA);
	}

	
	public ParserTemplate getParser() {
		return new Parser_Accounts();
	}

	public String getSecretData() {
		return inputValues.get(SECRET_DATA);
	}

	public String getSoapXMLName() {
		return "soapMain.xml";
	}

	
	public String getTemplateName() {
		return INPUT_TEMPLATENAME;
	}

	public String getWholeSoapMessage(String soapMainXML) {
		// The template receives INPUT_TEMPLATENAME and the encrypted map, built with
		// writeXML(false) so the secret values are included unmasked.
		return String.format(soapMainXML, INPUT_TEMPLATENAME,
				ArgumentEncoder.encrypt(writeXML(false)));
	}
	
	public Map<String, String> validate() {
		// The parent returns a fresh empty map, so the result holds exactly the errors recorded in
		// initialize; an empty map means none were recorded.
		Map<String, String> errorsMap = super.validate();
		errorsMap.putAll(validationMap);
		return errorsMap;
	}
}
