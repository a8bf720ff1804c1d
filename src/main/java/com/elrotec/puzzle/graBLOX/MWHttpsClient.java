/*
 * An Apache DefaultHttpClient whose HTTPS connections are checked against a certificate store
 * loaded from a raw resource, with strict hostname verification. The keystore is static and is
 * loaded by the first constructor call that succeeds; later instances reuse it. Plain HTTP on port
 * 80 and the custom SSL factory on port 443 sit behind a single-connection manager.
 */
package com.elrotec.puzzle.graBLOX;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class MWHttpsClient extends DefaultHttpClient
{
	private static KeyStore keystore;

	public MWHttpsClient(Context cont)
	{
		initKeyStore(cont);
	}

	private static void initKeyStore(Context cont)
	{
		try
		{
			// If an earlier load failed, the catch below reset the field to null, so the next
			// constructor tries again.
			if (keystore == null)
			{
				keystore = KeyStore.getInstance("BKS");

				InputStream in = cont.getResources().openRawResource(R.raw.sslcert);
				
				try 
				{
					keystore.load(in, "sslcert".toCharArray());
				}
				finally
				{ 
					// Closing in finally releases the resource stream even when load throws.
					in.close();
				}
			}
		} 
		catch (Throwable t) { keystore = null; }	
	}

	/**
	 * DefaultHttpClient creates its connection manager lazily, after this constructor has already
	 * loaded the keystore.
	 */
	protected ClientConnectionManager createClientConnectionManager()
	{
		// Any exception while building the registry is rethrown wrapped in an Error rather than
		// returning a manager.
		try 
		{						
			SchemeRegistry registry = new SchemeRegistry();
			
			SSLSocketFactory sf = new SSLSocketFactory(keystore);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
		
			return new SingleClientConnManager(getParams(), registry);
		}
		catch (Exception e) { throw new Error(e); }
	}
}
