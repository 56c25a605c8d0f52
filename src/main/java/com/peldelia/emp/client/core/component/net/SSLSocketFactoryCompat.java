/*
 * Supplies a single TLS socket factory for the Apache HTTP client, configured from the client
 * settings. A static block chooses the protocols and older-device cipher suites once, and each
 * socket made is passed through upgradeTLS to apply them. getSSLSocketFactory picks one of four
 * constructor setups, based on whether the server is verified and whether a client certificate
 * file is set. It builds the key store from that file and the trust store from the device CA
 * store, then caches the result in baseSocketFactory.
 */
package com.peldelia.emp.client.core.component.net;

import android.os.Build;

import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryCompat extends SSLSocketFactory {

	private static final String LOG_TAG = "SSLSocketFactoryCompat";

	private static final String KEY_STORE_TYPE_P12 = "PKCS12";

	/**
	 * Each instance has its own context, and the constructors initialise it. The overridden
	 * createSocket methods draw their sockets from it, not from the superclass context.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	
	/**
	 * volatile makes the cached instance, once assigned inside the synchronized block, visible to
	 * threads that read it without the lock.
	 */
	private static volatile SSLSocketFactoryCompat baseSocketFactory = null;

	/**
	 * Filled once by the static block and shared by every instance; null means upgradeTLS leaves
	 * the socket's protocols unchanged.
	 */
	static String[] protocols = null;

	/**
	 * Set only on devices below Lollipop; elsewhere it stays null and sockets keep their default
	 * suites.
	 */
	static String[] cipherSuites = null;

	static {

		// determine the protocols and cipher suites to enable
		try {

			// A socket from the default Apache factory is used only to ask which protocols and
			// suites the platform supports or enables.
			SSLSocket socket = (SSLSocket) SSLSocketFactory.getSocketFactory()
					.createSocket();

			if (socket != null) {
				// protocols
				List<String> protos = new LinkedList<String>();
				String[] prot = socket.getSupportedProtocols();
				for (String p : prot) {
					// Drops any protocol whose upper-cased name contains SSL, so "SSLv3" is
					// removed and "TLSv1.2" is kept.
					if (!p.toUpperCase(Locale.getDefault()).contains("SSL"))
						protos.add(p);
				}

				protocols = protos.toArray(new String[protos.size()]);

				// ciper suits
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				{
					List<String> preferredCiphers = java.util.Arrays.asList(
							"TLS_RSA_WITH_AES_256_GCM_SHA384",
							"TLS_RSA_WITH_AES_128_GCM_SHA256",
							"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
							"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
							"TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
							"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
							"TLS_ECHDE_RSA_WITH_AES_128_GCM_SHA256",
							"TLS_RSA_WITH_3DES_EDE_CBC_SHA",
							"TLS_RSA_WITH_AES_128_CBC_SHA",
							"TLS_RSA_WITH_AES_256_CBC_SHA",
							"TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
							"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
							"TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
							"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");

					List<String> availableCiphers = java.util.Arrays
							.asList(socket.getSupportedCipherSuites());

					// take all elements, which are available within both
					// structures
					HashSet<String> finalCiphers = new HashSet<String>(
							preferredCiphers);
					// Keeps only the preferred suites that the socket supports, then adds back
					// every suite already enabled. For example, preferred {A,B}, supported {A,C}
					// and enabled {C} give {A,C}.
					finalCiphers.retainAll(availableCiphers);
					finalCiphers.addAll(new HashSet<String>(java.util.Arrays
							.asList(socket.getEnabledCipherSuites())));

					cipherSuites = finalCiphers
							.toArray(new String[finalCiphers.size()]);
				}
			}
		} catch (IOException e) {
			// An IOException here leaves both arrays null, so sockets fall back to platform
			// defaults.
			AppException.raise(e);
		}
	}

	/**
	 * Used when there is no client certificate; the server is checked against trustStore if one is
	 * given.
	 */
	private SSLSocketFactoryCompat(KeyStore trustStore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(trustStore);

		// With a null store, the context's trust manager returns from every check without throwing
		// and reports no accepted issuers.
		if (trustStore == null) {
			sslContext.init(null, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
		} else {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(trustStore);
			sslContext.init(null, factory.getTrustManagers(), null);
		}
	}

	/**
	 * Used when a client certificate is configured; the key store supplies the key managers and
	 * the trust choice follows the same rule as the one-argument constructor.
	 */
	private SSLSocketFactoryCompat(KeyStore keyStore, String keyStorePassword,
			KeyStore trustStore) throws KeyManagementException,
			UnrecoverableKeyException, NoSuchAlgorithmException,
			KeyStoreException {
		super(keyStore, keyStorePassword, trustStore);


		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());

		// A null key store gives null key managers, so the context presents no client certificate.
		KeyManager[] keyManagers = keyStore != null ? keyManagerFactory
				.getKeyManagers() : null;
		if (trustStore == null) {
			sslContext.init(keyManagers, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
		} else {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(trustStore);
			sslContext.init(keyManagers, factory.getTrustManagers(), null);
		}
	}

	/**
	 * Four cases: no verification and no certificate uses a null store; no verification with a
	 * certificate uses the key store only; verification without a certificate uses the CA store;
	 * verification with a certificate uses both.
	 */
	public static SSLSocketFactoryCompat getSSLSocketFactory()
			throws KeyManagementException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyStoreException, IOException {
		// The first call builds the factory; later calls return the cached one without taking the
		// lock.
		if (baseSocketFactory == null) {
			synchronized (SSLSocketFactoryCompat.class) {
				ClientConfig config = ConfigManager.getClientConfig();
				String certFile = config.getClientCertificateFile();
				boolean verifyServer = config.hasVerifyServer();

				if (verifyServer == false
						&& Tools.isStrEmpty(certFile)) {
					baseSocketFactory = new SSLSocketFactoryCompat(null);
				} else if (verifyServer == false && !Tools.isStrEmpty(certFile)) {
					// The configured password is stored Base64-encoded; the decoded bytes become a
					// String in the platform default charset.
					String pwd = new String(Base64Utils.decodeToBytes(config.getClientAuthPassword()));
	
					baseSocketFactory = new SSLSocketFactoryCompat(
							generateKeyStore(certFile, pwd), pwd, null);
				} else if (Tools.isStrEmpty(certFile)) {
					baseSocketFactory = new SSLSocketFactoryCompat(
							generateTrustStore());
				}else{
					String pwd = new String(Base64Utils.decodeToBytes(config.getClientAuthPassword()));
					baseSocketFactory = new SSLSocketFactoryCompat(
							generateKeyStore(certFile, pwd), pwd, generateTrustStore());
				}
			}
		}
		return baseSocketFactory;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Layered sockets, such as those over a proxy tunnel, also go through upgradeTLS.
		return upgradeTLS(sslContext.getSocketFactory().createSocket(socket,
				host, port, autoClose));
	}

	@Override
	public Socket createSocket() throws IOException {
		return upgradeTLS(sslContext.getSocketFactory().createSocket());
	}

	/**
	 * Sockets that are not SSLSocket instances are returned unchanged.
	 */
	private Socket upgradeTLS(Socket ssl) {
		if (ssl instanceof SSLSocket) {
			SSLSocket sslSock = (SSLSocket) ssl;

			if (protocols != null)
				sslSock.setEnabledProtocols(protocols);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
					&& cipherSuites != null)
				sslSock.setEnabledCipherSuites(cipherSuites);
		}

		return ssl;
	}

	/**
	 * Loads the device's system CA store. On a KeyStoreException or NoSuchAlgorithmException it
	 * only logs and returns whatever was built, which may be null.
	 */
	private static KeyStore generateTrustStore() throws IOException {
		KeyStore trustStore = null;
		try {
			// "AndroidCAStore" is the Android key store type that holds the installed CA
			// certificates; it is loaded with no parameters.
			trustStore = KeyStore.getInstance("AndroidCAStore");
			trustStore.load(null);
		} catch (KeyStoreException e) {
			Log.e(LOG_TAG,
					"an error occurred during the creation of the new KeyStore");
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "the required algorithm is not available");
		} catch (CertificateException e) {
			AppException.raise("https " + e.getMessage());
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "the certificate file does not exist");
			AppException
					.raise("https the server certificate file does not exist");
		}

		return trustStore;
	}

	/**
	 * Reads a PKCS12 file from the certificates directory using the given password. Log-only
	 * failures return the store as it stood, possibly null or not loaded.
	 */
	private static KeyStore generateKeyStore(String certificateFile,
			String password) throws IOException {

		KeyStore keyStore = null;
		InputStream inputStream = null;

		try {
			keyStore = KeyStore.getInstance(SSLSocketFactoryCompat.KEY_STORE_TYPE_P12);
			inputStream = getFileInputStream(certificateFile);
			keyStore.load(inputStream, password.toCharArray());
		} catch (KeyStoreException e) {
			Log.e(LOG_TAG,
					"an error occurred during the creation of the new KeyStore");
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "the required algorithm is not available");
		} catch (CertificateException e) {
			AppException
					.raise("https an error occurred during load the client certificate file");
		} catch (FileNotFoundException e) {
			// A missing file is only logged, so the store is returned unloaded.
			Log.e(LOG_TAG, "the certificate file does not exist");
		} finally {
			if (inputStream != null)
				inputStream.close();
		}

		return keyStore;
	}

	/**
	 * The path is the certificates directory joined directly to the file name, so the directory
	 * value must end with a separator; a null stream becomes a FileNotFoundException.
	 */
	private static InputStream getFileInputStream(String fileName)
			throws FileNotFoundException {
		InputStream fileInputStream = FileUtil
				.getFileInputStream(ResourceManager.getCertsDir() + fileName);
		if (fileInputStream == null)
			throw new FileNotFoundException();

		return fileInputStream;
	}
}
