/*
 * An Apache DefaultHttpClient whose connection manager registers plain http on port 80 and https
 * on port 443. The https side is built from a BKS keystore read from a raw resource and wrapped in
 * AdditionalKeyStoresSSLSocketFactory with strict hostname checking. The Android context is kept
 * only to reach that resource when the superclass asks for the connection manager.
 */
package hu.galneto.szepkartya.communication.webservice;

import android.content.Context;

import hu.galneto.szepkartya.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

public class MyHttpClient extends DefaultHttpClient {

    final Context appContext;


    public MyHttpClient(Context context, HttpParams params) {
        this.appContext = context;



        // appContext is final and set here so that createClientConnectionManager, invoked later by
        // the superclass, can open the keystore resource.
        setParams(params);
    }

    /**
     * Builds an SSL socket factory that trusts the certificates of the given BKS keystore.
     */
    private SSLSocketFactory newSslSocketFactory(InputStream is) {
        try {
            // Get an instance of the Bouncy Castle KeyStore format
            KeyStore trusted = KeyStore.getInstance("BKS");
            try {
                // Initialize the keystore with the provided trusted certificates
                // Provide the password of the keystore
                trusted.load(is, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                // The stream is closed even if loading fails.
                is.close();
            }

            SSLSocketFactory factory = new AdditionalKeyStoresSSLSocketFactory(trusted);

            // This verifier is applied in AdditionalKeyStoresSSLSocketFactory.createSocket(Socket,
            // host, port, autoClose) once a socket has been layered.
            factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);


            return factory;
        } catch (Exception e) {
            // Any keystore or TLS setup failure becomes an AssertionError, which is an Error, so
            // ordinary catch (Exception) blocks will not intercept it.
            throw new AssertionError(e);
        }
    }


    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(
                new Scheme("https", newSslSocketFactory(appContext.getResources().openRawResource(R.raw.netlock_egybe)
                ), 443));
        // SingleClientConnManager manages one connection at a time, so requests on one client must
        // not run concurrently.
        return new SingleClientConnManager(getParams(), registry);
    }
}
