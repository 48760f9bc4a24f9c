/*
 * Extends Apache HttpClient's SSLSocketFactory but makes sockets from its own javax SSLContext.
 * Both createSocket overrides go to sslContext's socket factory. The KeyStore constructor builds a
 * TLS context around a CustomX509TrustManager. The SSLContext constructor uses the context the
 * caller passes in.
 */
package com.dorrovo.batterycharger.customssl;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {
	/**
	 * The context behind every socket this factory returns; each constructor sets it.
	 */
	SSLContext sslContext;
	
	public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException{
		super(truststore);
		this.sslContext = SSLContext.getInstance("TLS");
		TrustManager trustManager = new CustomX509TrustManager();
		// Null key managers and a null SecureRandom make the JSSE provider use its defaults for
		// those two parts.
		this.sslContext.init(null, new TrustManager[]{trustManager}, null);
	}

	public CustomSSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		super((KeyStore) null);
		this.sslContext = SSLContext.getInstance("TLS");
		this.sslContext = context;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException{
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException{
		return sslContext.getSocketFactory().createSocket();
	}
}
