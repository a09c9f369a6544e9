/*
 * Turns a first SOAP answer into a final decoded result by polling. A poll token is cut out of the
 * answer and put into the "pollMain.xml" template. The template is then posted again and again
 * until a base64 result element can be decoded, or until 60 seconds have passed. startPolling
 * chooses the variant from wsType: "dummy" uses the untyped return marker and BASEURLSZEPWSSTRING,
 * and any other value uses the typed marker and Settings.getWebServiceURL(). The non-dummy variant
 * also extracts a transaction id. Failures are thrown as Exceptions whose messages are the codes
 * "POLLANSWERERROR" or "POLLERNOANSWER".
 */
package hu.galneto.szepkartya.communication.webservice;

import java.io.InputStream;

import android.util.Base64;

import hu.galneto.szepkartya.util.Base64Util;
import hu.galneto.szepkartya.util.ResourceUtil;
import hu.galneto.szepkartya.util.Settings;

public class Poller
{
    private static final String pollAnswerDataEnd = "</result>";
    private static final String pollAnswerDataStart = "<result xsi:type=\"xsd:base64Binary\">";
    private static final String pollAnswerInfoEnd = "</return>";
    private static final String pollAnswerInfoStart = "<return xsi:type=\"xsd:string\">";

    /**
     * The data markers are the same as in the set above; only the info start tag differs, lacking
     * the xsi:type attribute.
     */
    private static final String pollWSAnswerDataEnd = "</result>";
    private static final String pollWSAnswerDataStart = "<result xsi:type=\"xsd:base64Binary\">";
    private static final String pollWSAnswerInfoEnd = "</return>";
    private static final String pollWSAnswerInfoStart = "<return>";

    private static String createPollString(String str) throws Exception
    {
        return findSubString(str, Poller.pollAnswerInfoStart, Poller.pollAnswerInfoEnd);
    }

    private static String createWSPollString(String str) throws Exception
    {
        return findSubString(str, Poller.pollWSAnswerInfoStart, Poller.pollWSAnswerInfoEnd);
    }

    /**
     * Returns the text between the first occurrence of start and the last occurrence of end. For
     * example, "a;123;b" with ";" and ";" gives startIndex 2 and endIndex 5, so the result is
     * "123". A missing marker throws, and so does empty content, because startIndex must be
     * strictly less than endIndex.
     */
    private static String findSubString(String input, String start, String end) throws Exception
    {
        if(input==null || start == null || end == null) throw new Exception("POLLANSWERERROR");

        int startPos = input.indexOf(start);
        int startIndex = startPos < 0 ? -1 : startPos + start.length();
        int endIndex = input.lastIndexOf(end);
        if (startIndex < 0 || endIndex < 0 || startIndex >= endIndex) throw new Exception("POLLANSWERERROR");
        return input.substring(startIndex, endIndex);
    }

    /**
     * Any failure (null input, missing markers, bad base64) yields null, which the polling loop
     * reads as "no answer yet". The bytes are decoded with the platform default charset.
     */
    private static String getDataFromPollAnswer(String input)
    {
        try
        {
            String answerStr = findSubString(input, Poller.pollAnswerDataStart, Poller.pollAnswerDataEnd);
            byte[] vector = Base64Util.decode(answerStr, Base64.DEFAULT);
            return new String(vector);
        } 
        catch (Exception e)
        {
        }
        return null;
    }
    
    /**
     * Because end is matched with lastIndexOf, "x;42;y;z" gives "42;y": the id is everything
     * between the first and the last semicolon.
     */
    private static String getTransactionId(String pollString) throws Exception
    {
        return findSubString(pollString, ";", ";");
    }

    private static String getWSDataFromPollAnswer(String input)
    {
        try
        {            
        	String answerStr = findSubString(input, Poller.pollWSAnswerDataStart, Poller.pollWSAnswerDataEnd);
            byte[] vector = Base64Util.decode(answerStr, Base64.DEFAULT);
            return new String(vector);
        } 
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * The 60-second limit is checked only before each attempt, so one slow request can run past
     * it. A failed request returns null, which fails the extraction and leads straight to another
     * post.
     */
    private static String pollWSWhileAnswerComplete(String pollString) throws Exception
    {
        InputStream inputStream = ResourceUtil.getXmlResource("pollMain.xml");
        String xmlSoapMessage = ResourceUtil.inputStreamToString(inputStream);
        // The poll string fills the template's format specifier, so any other literal '%' in the
        // template must be written as '%%'.
        String message = String.format(xmlSoapMessage, pollString);

        String result = null;
        long startTime = System.currentTimeMillis();
        while (result == null && (System.currentTimeMillis() - startTime) < 60000L)
        {
            String base64Result = WSUtil.getDataFromUrl(Settings.BASEURLSZEPWSSTRING, message);
            result = getWSDataFromPollAnswer(base64Result);
        }
        if (result == null)
        {
            throw new Exception("POLLERNOANSWER");
        }
        return result;
    }

    /**
     * Same loop as pollWSWhileAnswerComplete, but it uses the configured web service URL and the
     * typed answer markers.
     */
    private static String pollWhileAnswerComplete(String pollString) throws Exception
    {
        InputStream inputStream = ResourceUtil.getXmlResource("pollMain.xml");
        String xmlSoapMessage = ResourceUtil.inputStreamToString(inputStream);
        String message = String.format(xmlSoapMessage, pollString);

        String result = null;
        long startTime = System.currentTimeMillis();
        while (result == null && (System.currentTimeMillis() - startTime) < 60000L )
        {
            String base64Result = WSUtil.getDataFromUrl(Settings.getWebServiceURL(), message);
            result = getDataFromPollAnswer(base64Result);
        }
        if (result == null)
        {
            throw new Exception("POLLERNOANSWER");
        }
        return result;
    }

    /**
     * In the non-dummy branch the transaction id is extracted before any request is sent, so a
     * malformed poll string fails without network traffic. The dummy branch leaves the transaction
     * id null.
     */
    public static PollerAnswer startPolling(String firstAnswer, String wsType) throws Exception
    {
        PollerAnswer result = new PollerAnswer();
        String answerStr;
        if ("dummy".equals(wsType))
        {
            String pollWsString = createWSPollString(firstAnswer);
            answerStr = pollWSWhileAnswerComplete(pollWsString);
        }
        else
        {
            String pollString = createPollString(firstAnswer);
            result.setTransactionId(getTransactionId(pollString));
            answerStr = pollWhileAnswerComplete(pollString);            
        }
        result.setAnswerStr(answerStr);
        return result;
    }
}
