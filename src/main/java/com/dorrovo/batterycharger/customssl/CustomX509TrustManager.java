package com.dorrovo.batterycharger.customssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the platform's default trust store trusts, by handing every check to the platform's
 * own X509 trust manager.
 */
public class CustomX509TrustManager implements X509TrustManager {

	private X509TrustManager mDefaultTrustManager;

	/**
	 * Throws if the default algorithm is unavailable or the system store cannot be loaded.
	 */
	public CustomX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null keystore makes the factory use the system's trusted certificates.
		factory.init((KeyStore) null);
		// The default (PKIX) factory holds exactly one trust manager, an X509TrustManager.
		mDefaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Both checks go straight to the platform manager, so its exceptions and rules apply
		// unchanged.
		mDefaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		mDefaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// The CAs the system store trusts, as the platform manager reports them.
		return mDefaultTrustManager.getAcceptedIssuers();
	}
}
