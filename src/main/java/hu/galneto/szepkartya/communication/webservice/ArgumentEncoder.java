package hu.galneto.szepkartya.communication.webservice;

import java.nio.charset.Charset;

import hu.galneto.szepkartya.util.Base64Util;

/**
 * Encodes the workflow arguments (InputAncestor.writeXML) for the SOAP
 * message: the UTF-8 bytes of the text in Base64, without line breaks.
 */
public class ArgumentEncoder
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** android.util.Base64.NO_WRAP */
    private static final int NO_WRAP = 2;

    public static String encrypt(String text)
    {
        if (text == null)
            return null;
        return Base64Util.encodeToString(text.getBytes(UTF8), NO_WRAP);
    }
}
