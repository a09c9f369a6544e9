/*
 * Adapts an existing HttpClient for https on port 443. It registers the library's default
 * SSLSocketFactory, with a hostname verifier attached, in the base client's scheme registry. It
 * then returns a new DefaultHttpClient that shares the base client's connection manager and
 * parameters. Any exception is printed and reported as null, so callers must check the result.
 */
package hu.galneto.szepkartya.communication.webservice;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebClientDevWrapper {

    public static HttpClient wrapClient(HttpClient base) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            X509TrustManager tm = new X509TrustManager() {

                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };
            // Every one of the four verify overloads forwards to
            // BROWSER_COMPATIBLE_HOSTNAME_VERIFIER, so hostname matching follows that verifier's
            // rules in all cases.
            X509HostnameVerifier verifier = new X509HostnameVerifier() {

            	@Override
                public void verify(String host, SSLSocket socket) throws IOException {
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, socket);
                }

                @Override
                public void verify(String host, X509Certificate cert) throws SSLException {
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
                }

            	@Override
                public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
                }
            	@Override
                public boolean verify(String host, SSLSession session) {
                    return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, session);
                }
            };
            ctx.init(null, new TrustManager[]{tm}, null);
            // getSocketFactory() returns a shared default instance, so setting its hostname
            // verifier affects every client that uses that instance, not only this one.
            SSLSocketFactory ssf = SSLSocketFactory.getSocketFactory();
            ssf.setHostnameVerifier(verifier);
            // The registry belongs to the base client's connection manager, so registering the
            // scheme also changes the base client.
            ClientConnectionManager ccm = base.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));
            // The new client shares ccm with base, and shutting down either connection manager
            // affects both clients.
            return new DefaultHttpClient(ccm, base.getParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
