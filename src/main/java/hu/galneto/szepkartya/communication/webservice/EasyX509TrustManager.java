/*
 * Wraps the first trust manager produced for a given keystore and adds its own handling of server
 * chains. Every certificate is logged. A one-certificate chain is date-checked and then passed to
 * the wrapped manager, while a longer chain is first filtered to version 3 certificates. Accepted
 * issuers come straight from the wrapped manager.
 */
package hu.galneto.szepkartya.communication.webservice;

import android.util.Log;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager
{
private X509TrustManager standardTrustManager = null;



/**
 * Constructor for EasyX509TrustManager.
 */
public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException,
        KeyStoreException
{
	TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	factory.init(keystore);
	TrustManager[] trustmanagers = factory.getTrustManagers();
    // An empty manager array is reported as NoSuchAlgorithmException, the same type getInstance
    // may throw, so callers handle one exception type for both failures.
    if (trustmanagers.length == 0) {
        throw new NoSuchAlgorithmException("no trust manager found");
    }
    this.standardTrustManager = (X509TrustManager)trustmanagers[0];
}

/**
 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[], String authType)
 */
public void checkClientTrusted(X509Certificate[] certificates, String authType) {
for (X509Certificate certificate : certificates) {
	certificate.getSerialNumber();
	certificate.getSubjectDN().getName();
	
}
}

/**
 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[], String authType)
 */
public void checkServerTrusted(X509Certificate[] certificates,
        String authType) throws CertificateException {
	
	
	ArrayList<X509Certificate> actualCerts = new ArrayList<X509Certificate>();
	
	for (X509Certificate certificate : certificates) {
		BigInteger serial = certificate.getSerialNumber();
		String subject = certificate.getSubjectDN().getName(); 
		// getVersion returns 3 for X.509 v3 certificates, and only those go into the filtered copy
		// used for chains longer than one.
		if(certificate.getVersion() == 3){
			actualCerts.add(certificate);
		}
		// Each certificate is logged at debug level with its full toString form.
		Log.d("SSL Cert","serial: " + serial+ " name: " + subject +"  tostring " + certificate.toString());
	}
	    	
            if(certificates != null && certificates.length == 1) {
            	// checkValidity throws if the current date falls outside the certificate's
            	// validity period, before the keystore check runs.
            	certificates[0].checkValidity();
            	this.standardTrustManager.checkServerTrusted(certificates, authType);
            } else {
            	// only version 3 certificates are checked against the keystore
            	X509Certificate[] tempCertificates = new  X509Certificate[actualCerts.size()];
            	for(int i = 0; i < actualCerts.size(); i++){
            		tempCertificates[i] = actualCerts.get(i);
            	}
            	
               
                try {
                	// Failures are logged at error level and rethrown unchanged, so the handshake
                	// still aborts.
                	this.standardTrustManager.checkServerTrusted(tempCertificates, authType);
					} catch (CertificateException e) {
					Log.e("ssl trustingserver",e.toString());
					throw e;
					}
            }
        
   
}

/**
 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
 */
public X509Certificate[] getAcceptedIssuers() {
    return this.standardTrustManager.getAcceptedIssuers();
}

}
