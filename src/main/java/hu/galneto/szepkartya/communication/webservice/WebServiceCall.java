/*
 * Sends an InputAncestor request and returns the parsed OutputAncestor. The request is written as
 * XML, encrypted, and placed into its SOAP template. The overload without an Activity posts to the
 * dummy or main URL and then polls through Poller. The overload with an Activity posts once to
 * BASEURLSZEPWSSTRING and parses the reply directly. A static simulateServer switch, read by both
 * overloads, replaces the network with canned test XML. Every exception is turned into an
 * OutputAncestor by ExceptionUtil, so sendMessage reports failures through its result and does not
 * throw them.
 */
package hu.galneto.szepkartya.communication.webservice;

import android.app.Activity;
import android.util.Log;

import java.io.InputStream;

import hu.galneto.szepkartya.communication.input.InputAncestor;
import hu.galneto.szepkartya.communication.output.OutputAncestor;
import hu.galneto.szepkartya.util.ExceptionUtil;
import hu.galneto.szepkartya.util.ResourceUtil;
import hu.galneto.szepkartya.util.Settings;

public class WebServiceCall
{
    /**
     * Process-wide switch read by both sendMessage overloads; it is changed only through
     * setSimulateServer.
     */
    private static boolean simulateServer = false;
    private static InputAncestor lastSimulateInput = null;

    private static OutputAncestor createOutputAncestorFromAnswer(InputAncestor ancestor, PollerAnswer pollerAnswer)
    {
        return ancestor.getParser().parseData(pollerAnswer.getAnswerStr());
    }

    /**
     * The payload from writeXML is encrypted and then inserted into the envelope's format
     * specifier. Any other literal '%' in the envelope must therefore be written as '%%'.
     */
    private static String createSoapMessage(InputAncestor ancestor) throws Exception
    {
        InputStream inputStream = ResourceUtil.getXmlResource(ancestor.getSoapXMLName());
        String xmlSoapMessage = ResourceUtil.inputStreamToString(inputStream);
        // A template that cannot be loaded becomes the "SOAPMAINCANNOTLOAD" error.
        if (xmlSoapMessage == null)
            throw new Exception("SOAPMAINCANNOTLOAD");

        String xmlMessage = ancestor.writeXML(false);
        String soapMessage = ancestor.getWholeSoapMessage(xmlSoapMessage);
        String cipherSoapMessage = ArgumentEncoder.encrypt(xmlMessage);
        return String.format(soapMessage, cipherSoapMessage);
    }

    public static boolean isSimulateServer()
    {
        return simulateServer;
    }

    public static OutputAncestor sendMessage(InputAncestor ancestor, boolean isDummyCall)
    {
        try
        {
            String soapMessage = createSoapMessage(ancestor);
            String answerStr = null;
            // The empty string routes Poller to its non-dummy branch, which also extracts a
            // transaction id; "dummy" selects the WS markers and leaves the id null.
            String wsType = "";
            if(!isSimulateServer())
            {
                if (isDummyCall)
                {
                    answerStr = WSUtil.getDataFromUrl(Settings.BASEURLSZEPWSSTRING, soapMessage);
                    // A null reply stands for any transport failure or error status; it is raised
                    // as "IOSCOMMUNICATIONERROR" and ends up in the error OutputAncestor.
                    if (answerStr == null)
                        throw new Exception("IOSCOMMUNICATIONERROR");
                    wsType="dummy";
                } 
                else
                {
                    answerStr = WSUtil.getDataFromUrl(Settings.getWebServiceURL(), soapMessage);
                    if (answerStr == null)
                        throw new Exception("IOSCOMMUNICATIONERROR");
                }
                PollerAnswer answer = Poller.startPolling(answerStr, wsType);
                return createOutputAncestorFromAnswer(ancestor, answer);
            }
            
            // Simulated answers skip Poller entirely and carry the fixed transaction id "1234567".
            PollerAnswer answer = new PollerAnswer();
            answer.setAnswerStr(simulateAnswer(ancestor));
            answer.setTransactionId("1234567");
            Thread.sleep(1);            
            return createOutputAncestorFromAnswer(ancestor, answer);
        }
        catch (Exception e)
        {
            return ExceptionUtil.createOutputAncestorFromException(ancestor, e);
        }
    }

    public static OutputAncestor sendMessage(InputAncestor ancestor, boolean isDummyCall, Activity activity)
    {
        try
        {
            String soapMessage = createSoapMessage(ancestor);
            String answerStr = null;
            if(!isSimulateServer())
            {
            	// The full request and the reply are logged at error level on every real call.
            	Log.e("WebServiceCall", soapMessage);
            	answerStr = WSUtil.getDataFromUrl(Settings.BASEURLSZEPWSSTRING, soapMessage, activity);
            	Log.e("WebServiceCall", "" + answerStr);
            	if (answerStr == null)
            		throw new Exception("IOSCOMMUNICATIONERROR");
            	// The reply is parsed as it arrives; no polling round follows in this overload.
            	return ancestor.getParser().parseData(answerStr);
            }
            
            PollerAnswer answer = new PollerAnswer();
            answer.setAnswerStr(simulateAnswer(ancestor));
            answer.setTransactionId("1234567");
            Thread.sleep(1);            
            return createOutputAncestorFromAnswer(ancestor, answer);
        }
        catch (Exception e)
        {
            return ExceptionUtil.createOutputAncestorFromException(ancestor, e);
        }
    }
    
    public static void setSimulateServer(boolean simulate)
    {
        simulateServer = simulate;
    }

    /**
     * Inputs for which isJovahagyasNeeded is true get the fixed Test_XML/jovahagyasszukseges.xml
     * file, and the input is stored in lastSimulateInput. All other inputs produce their own test
     * XML.
     */
    private static String simulateAnswer(InputAncestor ancestor)
    {
        if(ancestor.isJovahagyasNeeded())
        {
            lastSimulateInput = ancestor;
            InputStream inputStream = ResourceUtil.getXmlResource("Test_XML/jovahagyasszukseges.xml");
            return ResourceUtil.inputStreamToString(inputStream);
        }
        return ancestor.generateTestXml();
    }

}
