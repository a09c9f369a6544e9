package hu.galneto.szepkartya.util;

import android.util.Log;

import hu.galneto.szepkartya.communication.input.InputAncestor;
import hu.galneto.szepkartya.communication.output.OutputAncestor;

public class ExceptionUtil {

	/** The code given for an exception that carries no message. */
	private static final String DEFAULT_ERROR_CODE = "IOSCOMMUNICATIONERROR";

	/**
	 * @return the error answer for the exception, in the input's own output
	 *         type; its message is the exception's message (an error code
	 *         such as "IOSCOMMUNICATIONERROR" or "POLLERNOANSWER")
	 */
	public static OutputAncestor createOutputAncestorFromException(InputAncestor input, Exception e) {
		Log.e("ExceptionUtil", "Error in communication", e);
		String code = e.getMessage();
		if (code == null || code.trim().length() == 0) {
			code = DEFAULT_ERROR_CODE;
		}
		code = code.trim();
		return input.generateErrorOutput(escapeXml(code));
	}

	private static String escapeXml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
