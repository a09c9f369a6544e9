/*
 * Builds a URL from the WSDL address constant and a QName from the namespace and service name. It
 * then prints the single element of two one-element arrays to standard output, the second one
 * prefixed with "in Szeged: ".
 */
package hu.galneto.szepkartya.communication;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public class SZEPCardClient
{

	private static final String	NAMESPACE	= "http://service.cardservice.example/";

	private static final String	METHOD_NAME	= "telepuleslista";

	private static final String	SERVICE_NAME	= "SZEPCardServiceService";

	private static final String	WSDL_URL = "http://127.0.0.1:9876/szep?wsdl";

	public static void callWS() throws MalformedURLException
	{

		// Throws MalformedURLException if the constant is not a valid URL; this is the only
		// checked exception callWS declares.
		URL serviceURL = new URL(WSDL_URL);

		QName szep = new QName(NAMESPACE, SERVICE_NAME);
		
		String[] szegedIranyitoszamlekerdezes = new String[1];
		szegedIranyitoszamlekerdezes[0] = "";
		for (String szam : szegedIranyitoszamlekerdezes) {
			System.out.println(szam);
		}
		
		szegedIranyitoszamlekerdezes = new String[1];
		szegedIranyitoszamlekerdezes[0] = "";
		for (String szam : szegedIranyitoszamlekerdezes) {
			System.out.println("in Szeged: "+szam);
		}

	}

}
