/*
 * Lazily creates and caches two process-wide Apache HttpClients: a plain DefaultHttpClient, and an
 * HTTPS-capable one on a thread-safe connection manager. Both getters are synchronized on the
 * class, so concurrent first calls build a single instance each. getHttpsClient takes its SSL
 * factory from getSSLSocketFactory, which prefers SSLSocketFactoryCompat and, for each exception
 * it catches, falls back to the library's default SSLSocketFactory.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.util.Log;

import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.SSLSocketFactoryCompat;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/*
 *  Singleton HttpClient Factory
 */
public class HttpUtil {
	private HttpUtil() {
		throw new IllegalStateException("Utility class");
	}

	/** Https */
	private static final String PROTOCOL_HTTPS = "https";
	private static HttpClient httpClient;
	private static HttpClient httpsClient;
	private static final String	LOG_TAG  = "HttpUtil Https";
	
	public synchronized static HttpClient getHttpClient() {
		if (httpClient == null) {
			// Built with library defaults; ConnHttp then writes its connect and read timeouts into
			// this shared client's params.
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}
	
	public synchronized static HttpClient getHttpsClient() {
		if (httpsClient == null) {
			// Add Scheme
			SSLSocketFactory socketFactory = getSSLSocketFactory();
			
			// Set HttpParams
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			// The request body is held back until the server answers 100-continue or the wait
			// times out.
			HttpProtocolParams.setUseExpectContinue(httpParams, true);
			// Waits up to 10 s for a pooled connection and 10 s each to connect and to read.
			// ConnHttp overwrites the last two with REQUEST_TIMEOUT on each call.
			ConnManagerParams.setTimeout(httpParams, 10000);
			
		    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		    HttpConnectionParams.setSoTimeout(httpParams, 10000);
		    
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Registers plain http on port 80 alongside https on 443, so this client can also
			// follow a redirect to an http URL.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme(PROTOCOL_HTTPS, socketFactory,
					443));
		
			// A thread-safe manager lets concurrent requests share the single client.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);
			httpsClient = new DefaultHttpClient(manager, httpParams);
		}
		return httpsClient;
	}

	/**
	 * Every caught type except KeyStoreException is only logged before the fallback; for
	 * KeyStoreException, AppException.raise is called before the fallback assignment.
	 */
	public synchronized static SSLSocketFactory getSSLSocketFactory() {
		SSLSocketFactory socketFactory;
		try {
			socketFactory = SSLSocketFactoryCompat.getSSLSocketFactory();
		} catch (KeyManagementException e) {
			Log.e(LOG_TAG, e.getMessage());
			socketFactory = SSLSocketFactory.getSocketFactory();
		} catch (UnrecoverableKeyException e) {
			Log.e(LOG_TAG, "a problem occurred while using from the stream");
			socketFactory = SSLSocketFactory.getSocketFactory();
		} catch (KeyStoreException e) {
			AppException.raise( "https something wrong while creating SSLSocketfactory");
			socketFactory = SSLSocketFactory.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, e.getMessage());
			socketFactory = SSLSocketFactory.getSocketFactory();
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "needn't verify the client certificate");
			socketFactory = SSLSocketFactory.getSocketFactory();
		} catch (IOException e) {
			Log.e(LOG_TAG, "a problem occurred while using from the stream");
			socketFactory = SSLSocketFactory.getSocketFactory();
		}
		return socketFactory;
	}

}
