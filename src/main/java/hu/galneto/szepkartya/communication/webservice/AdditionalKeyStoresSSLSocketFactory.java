/*
 * Adapts the Apache HttpClient SSLSocketFactory so that its sockets come from a TLS SSLContext
 * whose trust decisions are made by the nested trust manager. That manager gathers the X509 trust
 * managers of the platform default trust store and of each given keystore. It accepts a server
 * chain as soon as any one of them accepts it, and checks client chains against the first one
 * only. Layered sockets are hostname-checked with whatever verifier the factory is configured
 * with.
 */
package hu.galneto.szepkartya.communication.webservice;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {    
    protected SSLContext sslContext = SSLContext.getInstance("TLS");    
    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {    
        // The superclass receives no keystores; the two createSocket overrides below take their
        // sockets from sslContext instead.
        super(null, null, null, null, null, null);    
        // Only the trust managers are supplied; key managers and randomness fall back to the
        // provider defaults.
        sslContext.init(null, new TrustManager[] { new AdditionalKeyStoresTrustManager(keyStore) }, null);    
    }  
    
    @Override    
    public Socket createSocket() throws IOException {    
        return sslContext.getSocketFactory().createSocket();    
    }  
    
    @Override    
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {    
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The check runs after TLS is layered over the existing connection and throws if the host
        // does not match, so the caller never receives an unchecked socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }  
    
    public static class AdditionalKeyStoresTrustManager implements X509TrustManager {    
  
        /**
         * The default factory is added first, so if it yields an X509TrustManager, that manager
         * sits at index 0.
         */
        protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();  
  
    protected AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) {  
        final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();    
    
        try {  
            // The default Trustmanager with default keystore  
            final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());    
            // A null KeyStore makes the factory use the platform's default trust store.
            original.init((KeyStore) null);    
            factories.add(original);    
  
            for( KeyStore keyStore : additionalkeyStores ) {  
                final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());    
                additionalCerts.init(keyStore);    
                factories.add(additionalCerts);    
            }   
  
        } catch (Exception e) {  
            // Any failure while building the factories is rethrown unchecked, so the constructor
            // declares no checked exceptions.
            throw new RuntimeException(e);    
        }   
  
        /* 
         * Iterate over the returned trustmanagers, and hold on  
         * to any that are X509TrustManagers 
         */  
        for (TrustManagerFactory tmf : factories)  
            for( TrustManager tm : tmf.getTrustManagers() )  
                if (tm instanceof X509TrustManager)  
                    x509TrustManagers.add( (X509TrustManager)tm );  
  
  
        // checkClientTrusted reads element 0, so construction is refused when no manager was
        // found.
        if( x509TrustManagers.size()==0 )  
            throw new RuntimeException("Couldn't find any X509TrustManagers");  
  
    }  
  
    /* 
     * Delegate to the default trust manager. 
     */  
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
        // Client chains go only to the first manager; the additional keystores play no part here.
        final X509TrustManager defaultX509TrustManager = x509TrustManagers.get(0);  
        defaultX509TrustManager.checkClientTrusted(chain, authType);  
    }  
  
    /* 
     * Loop over the trustmanagers until we find one that accepts our server 
     */  
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
        // The first manager that does not throw ends the check; for example, a chain issued by a
        // CA found only in the extra keystore fails the default manager and passes the second.
        for( X509TrustManager tm : x509TrustManagers ) {  
            try {  
                tm.checkServerTrusted(chain,authType);  
                return;    
            } catch( CertificateException e ) {  
                // ignore  
            }  
        }  
        // The thrown exception has no message and keeps none of the individual failures.
        throw new CertificateException();  
    }  
  
  
    public X509Certificate[] getAcceptedIssuers() {  
        // Issuers from all managers are merged in list order, without removing duplicates.
        final ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();  
        for( X509TrustManager tm : x509TrustManagers )  
            list.addAll(Arrays.asList(tm.getAcceptedIssuers()));  
        return list.toArray(new X509Certificate[list.size()]);  
    }  
    
}    
}
