package hu.galneto.szepkartya.communication.webservice;

import android.util.Base64;

import java.nio.charset.Charset;

import hu.galneto.szepkartya.util.Base64Util;

/**
 * Encodes the workflow arguments (InputAncestor.writeXML) for the SOAP
 * message: the UTF-8 bytes of the text in Base64, without line breaks.
 */
public class ArgumentEncoder
{
    /**
     * Charset.forName avoids the checked exception of getBytes(String).
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Null in gives null out. Example: "abc" gives "YWJj", with no line breaks even for long text.
     */
    public static String encrypt(String text)
    {
        if (text == null)
            return null;
        return Base64Util.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }
}
