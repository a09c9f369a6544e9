/*
 * Accepts a host only if its string exactly equals one entry of allowedHosts. The certificate
 * common names and subject alternative names passed in are not consulted.
 */
package hu.galneto.szepkartya.communication.webservice;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;

public class MyHostVerifier extends AbstractVerifier {
	
	String[] allowedHosts = {
		"cardservice.example",
		"cardservice.example/wsm",
		"cardservice.example/wsm/",
		"https://cardservice.example/wsm/",
		"https://cardservice.example/wsm",
		"https://cardservice.example",
		"https://cardservice.example/",
		"https://portal.example",
	};
	
	@Override
	public void verify(String host, String[] cns, String[] subjectAlts)
			throws SSLException {
		
		// The comparison is exact and case-sensitive, with no wildcard or prefix matching.
		for(int i = 0; i < allowedHosts.length; i++){
			if(allowedHosts[i].equals(host)){
				return;
			}
		}
		throw new SSLException("Host not allowed");
	}

}
