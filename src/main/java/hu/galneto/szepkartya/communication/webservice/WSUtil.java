/*
 * Posts SOAP XML over HTTP with Apache HttpClient and returns the response as UTF-8 text. Every
 * getDataFromUrl overload turns any exception into a printed stack trace and a null return, so
 * callers must check for null. The plain variant uses a DefaultHttpClient with 60-second timeouts
 * and rejects non-2xx status codes. The Activity variant builds a MyHttpClient with pooling
 * parameters and adds SOAPAction and Basic Authorization headers. Both feed their stream into
 * inputStreamToString, which closes it. The class also caches a downloaded certificate in
 * preferences, checks connectivity, and nests a TLS socket factory that trusts the platform store
 * plus extra key stores.
 */
package hu.galneto.szepkartya.communication.webservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;

import hu.galneto.szepkartya.util.Base64Util;
import hu.galneto.szepkartya.util.EQLSharedPreferences;
import hu.galneto.szepkartya.util.GUIUtil;
import hu.galneto.szepkartya.util.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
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
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class WSUtil
{
    /**
     * Delegates with returnSimpleString set to false; a null stream (error status or failure)
     * becomes a null string.
     */
    public static String getDataFromUrl(String url, String input)
    {
        try
        {
            return inputStreamToString(getDataFromUrlAsInputStream(url, input, false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDataFromUrl(String url, String input, Activity activity)
    {
        try
        {
            return inputStreamToString(getDataFromUrlAsInputStream(url, input, false, activity));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getDataFromUrl(String url, String input, boolean returnStringDirectly)
    {
        try
        {
            return inputStreamToString(getDataFromUrlAsInputStream(url, input, returnStringDirectly));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The returned stream is left open for the caller; inputStreamToString closes it after
     * reading.
     */
    public static InputStream getDataFromUrlAsInputStream(String url, String input, boolean returnSimpleString)
    {
        InputStream entity = null;
        try
        {
            HttpParams timeoutParams = new BasicHttpParams();
            // 60000 ms applies both to establishing the connection and to waiting between received
            // data packets.
            HttpConnectionParams.setConnectionTimeout(timeoutParams, 60000);
            HttpConnectionParams.setSoTimeout(timeoutParams, 60000);
            HttpClient httpClient = new DefaultHttpClient(timeoutParams);


            HttpPost httpRequest = new HttpPost(url);
            httpRequest.addHeader("User-Agent", "iPhone");
            httpRequest.addHeader("Content-Type", "text/xml; charset=UTF-8");

            // A null input sends a POST with no body, which is how getMobilCertificate fetches the
            // certificate.
            if (input != null)
            {
                StringEntity requestEntity = new StringEntity(input, "UTF-8");
                httpRequest.setEntity(requestEntity);
            }

            HttpResponse httpResponse = httpClient.execute(httpRequest);
            int answerStatusCode = httpResponse.getStatusLine().getStatusCode();
            // Status codes outside 200–299 are logged with the reason phrase and reported as null,
            // the same as a network failure.
            if (answerStatusCode < 200 || answerStatusCode > 299)
            {
                Log.e("error", "Status code error for url (" + url + "): " + answerStatusCode + " (" + httpResponse.getStatusLine().getReasonPhrase() + ")");
                return null;
            }
            entity = httpResponse.getEntity().getContent();
            return entity;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e("error", "THE URL CANNOT BE REACHED: " + url);
        }
        return entity;
    }

    public static InputStream getDataFromUrlAsInputStream(String url, String input, boolean returnSimpleString, Activity activity)
    {
        InputStream entity = null;
        HttpParams timeoutParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(timeoutParams, 60000);
        HttpConnectionParams.setSoTimeout(timeoutParams, 60000);
        
        // The pool allows 30 connections in total and 30 per route. With expect-continue off, the
        // body is sent without waiting for a 100 Continue reply, and the protocol is pinned to
        // HTTP/1.1.
        HttpParams lHttpParams = new BasicHttpParams();
        lHttpParams.setParameter("http.conn-manager.max-total", 30);
        lHttpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
        lHttpParams.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(lHttpParams, HttpVersion.HTTP_1_1);
        
        AbstractHttpClient httpClient = new MyHttpClient(activity, lHttpParams);
        HttpPost httpRequest = new HttpPost(url);
        httpRequest.addHeader("Content-Type", "text/xml; charset=UTF-8");
        httpRequest.addHeader("SOAPAction", "urn:szepkartya#ElfKeres");
        String login = "USERNAME:PASSWORD";
        // NO_WRAP keeps the Base64 output free of line breaks, which a single header value
        // requires.
        String base64login = Base64Util.encodeToString(login.getBytes(), Base64.NO_WRAP);
        httpRequest.addHeader("Authorization", "Basic " + base64login);
    	try
        {
			StringEntity requestEntity = new StringEntity(input, "UTF-8");
			httpRequest.setEntity(requestEntity);
		}
        catch (UnsupportedEncodingException e1)
        {
			e1.printStackTrace();
		}        

        try
        {
        	HttpResponse httpResponse;
        	synchronized (httpClient)
			{
            	httpResponse = httpClient.execute(httpRequest);
			}
            // No status check happens here, so an error response body is returned as content; only
            // exceptions lead to a null result.
            entity = httpResponse.getEntity().getContent();
        }
        catch (ClientProtocolException e1)
        {
			e1.printStackTrace();
		}
        catch (Exception ex)
        {
            ex.printStackTrace();
        }        
        return entity;
    }

    /**
     * The certificate text is cached under the "CERTIFICATE" preference key, and a missing or
     * empty value triggers a download. Whatever the download returns, including null, is written
     * back to the preference.
     */
    public static String getMobilCertificate(Activity activity)
    {
        String mobilCertificate = EQLSharedPreferences.getSettingsPreference(activity, "CERTIFICATE");
        if (mobilCertificate == null || mobilCertificate.length() == 0)
        {
            Log.e("CERTIFICATE", "Downloading certificate...");
            mobilCertificate = getDataFromUrl(Settings.getMobilCertificateUrl(), null);
            EQLSharedPreferences.setSettingsPreference(activity, "CERTIFICATE", mobilCertificate);
        }
        return mobilCertificate;
    }

    /**
     * Returns null when the configured URL string is malformed.
     */
    public static URL getWebserviceUrl()
    {
        URL url = null;
        try
        {
            url = new URL(Settings.getWebServiceURL());
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Lines are read with readLine and each one gets "\n" appended. CRLF endings therefore become
     * LF, and the result always ends with a newline: "a\r\nb" becomes "a\nb\n". The text goes
     * through GUIUtil.changeSpecialOU before it is returned.
     */
    public static String inputStreamToString(InputStream is) throws IOException
    {
        if (is == null)
        {
            return null;
        }
        
        InputStreamReader inputStreamReader = null;
        try
        {
            inputStreamReader = new InputStreamReader(is, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        if (inputStreamReader == null)
        {
            return null;
        }
        BufferedReader buffReader = new BufferedReader(inputStreamReader, 8192);
        StringBuffer sb = new StringBuffer();

        String line = null;
        while ((line = buffReader.readLine()) != null)
        {
            sb.append(line + "\n");
        }
        
        // Closing the reader also closes the underlying response stream.
        buffReader.close();
        return GUIUtil.changeSpecialOU(sb.toString());
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean activeNetworkIsConnected = false;
        try
        {
            // getActiveNetworkInfo() returns null when there is no active network; the resulting
            // NullPointerException is caught, leaving the result false.
            activeNetworkIsConnected = cm.getActiveNetworkInfo().isConnected();
        }
        catch (NullPointerException e)
        {
        }

        if (activeNetworkIsConnected == false)
        {
            return activeNetworkIsConnected;
        }
        else
        {
            // Reached only when the active network reported itself connected, so this queries the
            // network info again and checks it is non-null.
            return cm.getActiveNetworkInfo() != null;
        }
    }    
    
    /**
     * Sockets come from its own sslContext instead of the superclass, which is constructed from
     * nulls. Both createSocket overrides route through that context.
     */
    public static class DaveSSLSocketFactory extends SSLSocketFactory
    {
        /**
         * Field initializers run right after the super call, so sslContext exists before the
         * constructor body calls init on it.
         */
        protected SSLContext sslContext = SSLContext.getInstance("TLS");

        public DaveSSLSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            super(null, null, null, null, null, null);

            TrustManager[] tm = new TrustManager[1];
            tm[0] = new AdditionalKeyStoresTrustManager(truststore);

            // No key managers are passed, so no client certificate is offered; the null
            // SecureRandom lets the provider choose its default.
            sslContext.init(null, tm, null);
        }

        @SuppressWarnings("unused")
        @Override
        public Socket createSocket() throws IOException
        {
            return sslContext.getSocketFactory().createSocket();
        }

        @SuppressWarnings("unused")
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
        {
            // Layers TLS over an already connected socket for the given host and port; autoClose
            // decides whether closing the TLS socket closes the underlying one.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        /**
         * Combines several X509 trust managers into one. The platform default always comes first,
         * followed by one for each extra key store.
         */
        public static class AdditionalKeyStoresTrustManager implements X509TrustManager {

            protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();
        
        
            protected AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores)
            {
                final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();
        
                try
                {
                    final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Initializing with a null KeyStore makes the factory use the platform's
                    // default trusted certificates.
                    original.init((KeyStore) null);
                    factories.add(original);            
        
                    for( KeyStore keyStore : additionalkeyStores )
                    {
                        final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        additionalCerts.init(keyStore);
                        factories.add(additionalCerts);
                    }
        
                }
                catch (Exception e)
                {
                    // Any lookup or init failure is wrapped unchecked, so construction fails as a
                    // whole and never with a partial list.
                    throw new RuntimeException(e);
                }
        
        
                for (TrustManagerFactory tmf : factories)
                    for( TrustManager tm : tmf.getTrustManagers() )
                        if (tm instanceof X509TrustManager)
                            x509TrustManagers.add( (X509TrustManager)tm );
        

                // Ensures that index 0, used by checkClientTrusted, exists.
                if( x509TrustManagers.size()==0 )
                    throw new RuntimeException("Couldn't find any X509TrustManagers");
        
            }
        
            /**
             * Client chains are checked only against the first (platform default) manager; the
             * extra stores are not consulted.
             */
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                final X509TrustManager defaultX509TrustManager = x509TrustManagers.get(0);
                defaultX509TrustManager.checkClientTrusted(chain, authType);
            }
        
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                // A server chain is accepted as soon as any one manager accepts it. Each rejection
                // is swallowed, and only when every manager rejects does a bare
                // CertificateException follow.
                for( X509TrustManager tm : x509TrustManagers )
                {
                    try
                    {
                        tm.checkServerTrusted(chain,authType);
                        return;
                    }
                    catch( CertificateException e )
                    {
                    }
                }
        
                throw new CertificateException();
            }
        
            /**
             * Returns the combined issuers of every manager in list order, and an issuer present
             * in several stores appears more than once.
             */
            public X509Certificate[] getAcceptedIssuers()
            {
                final ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
        
                for( X509TrustManager tm : x509TrustManagers )
                    list.addAll( Arrays.asList(tm.getAcceptedIssuers()) );
        
                return list.toArray(new X509Certificate[list.size()]);
            }
        
        }


    }

}
