/*
 * Wraps one shared loopj AsyncHttpClient and offers POST helpers, plus a Simple XML parser for the
 * response bodies. The constructor loads a keystore from a raw resource and builds a
 * SecureSocketFactory from it. It also attaches a persistent cookie store, a timeout and a
 * connection limit. The SyncHttpClient overloads apply the same keystore, cookie store and limits
 * to the client the caller passes in. This lets synchronous and asynchronous requests share
 * cookies. Every method catches its own exceptions and only prints them, so a failed setup or send
 * never reaches the caller as an exception.
 */
package com.pelnezo.asynchttp;

import android.content.Context;

import com.pelnezo.application.Initializer;
import com.hikvision.master.util.Logger;
import com.pelnezo.utils.ResourceUtil;
import com.hikvision.master.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.hikvision.master.asynchttp.SecureSocketFactory;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AsyncHttpExecute {
	
	private static final String STORE_ALIAS = "ivms8700";
	private static final String STORE_PASS = "ivms8700";
	/**
	 * The instance is built when the class loads. The cookieStore initializer runs outside any
	 * try, so an application context must already be available the first time this class is
	 * touched.
	 */
	private static AsyncHttpExecute ins = new AsyncHttpExecute();
	/**
	 * This stays null if keystore loading throws. Each execute overload that builds a factory from
	 * it does so inside a try, so that request is dropped and the exception is printed.
	 */
	private KeyStore mStore;
	private static final int RETRIES = 3;
	private static final int TIME_OUT = 20000;
	private final AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * The async client and every SyncHttpClient passed to execute share this store, so cookies set
	 * by one kind of request are sent by the other.
	 */
	private final CookieStore cookieStore = new PersistentCookieStore(
			Initializer.getApplication().getApplicationContext());
	
	private final static String TAG = AsyncHttpExecute.class.getName();
	
	private AsyncHttpExecute() {
		// init SSL
		InputStream is = null;
		// If any step throws, the remaining setters are skipped. The client then keeps its
		// defaults for SSL, cookies, timeout and connections, yet the singleton is still created.
		try {
			mStore = KeyStore.getInstance(KeyStore.getDefaultType());
			is = Initializer.getApplication().getApplicationContext().getResources()
					.openRawResource(ResourceUtil.getRawId(STORE_ALIAS));
			mStore.load(is, STORE_PASS.toCharArray());
			SSLSocketFactory sf = new SecureSocketFactory(mStore, STORE_PASS);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			client.setSSLSocketFactory(sf);
			client.setCookieStore(cookieStore);
			client.setTimeout(TIME_OUT);
			client.setMaxConnections(RETRIES);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The stream is closed whether or not loading succeeded, and a failed close is only
			// printed.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized static AsyncHttpExecute getIns() {
		if (ins == null) {
			ins = new AsyncHttpExecute();
		}
		return ins;
	}

	/**
	 * Deserializes an XML string into an instance of cls. It returns null for an empty string, a
	 * null class or any parse error, so callers must check for null.
	 */
	public Object parser(String str, Class<?> cls) {
		try {
			if (!StringUtil.isStrEmpty(str) && cls != null) {
				Serializer serializer = new Persister();
				// The string is encoded to UTF-8 bytes and decoded with the same charset, only to
				// give Persister a Reader.
				InputStreamReader is = new InputStreamReader(
						new ByteArrayInputStream(str.getBytes("UTF-8")), "utf-8");
				return serializer.read(cls, is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void execute(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		// If params or handler is null, nothing is sent and no handler callback ever fires.
		if (params != null && handler != null) {
			try {
				client.post(url, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The client parameter shadows the shared field. All configuration below is applied to the
	 * caller's instance on every call, because that instance is separate from the shared one.
	 */
	public void execute(String url, RequestParams params,
			ResponseHandlerInterface handler, SyncHttpClient client) {
		if (params != null && handler != null && client != null) {
			try {
				// This sets a JVM-wide system property, so it affects every later JSSE connection
				// in the process, not just this request.
				System.setProperty("jsse.enableSNIExtension", "false");
				client.setCookieStore(cookieStore);
				SSLSocketFactory sf = new SecureSocketFactory(mStore, STORE_PASS);
				sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				client.setSSLSocketFactory(sf);
				client.setTimeout(TIME_OUT);
				client.setMaxConnections(RETRIES);
				client.post(url, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the params overload there are no null checks. A null client throws inside the try,
	 * and the exception is logged and printed.
	 */
	public void execute(Context context, String url, String jsonParamStr,
			ResponseHandlerInterface handler, SyncHttpClient client) {
		try {
			client.setCookieStore(cookieStore);
			SSLSocketFactory sf = new SecureSocketFactory(mStore, STORE_PASS);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			client.setSSLSocketFactory(sf);
			client.setTimeout(TIME_OUT);
			client.setMaxConnections(RETRIES);
			client.post(context, url, createHeaders(), createEntity(jsonParamStr),
					null, handler);
			// For a SyncHttpClient, post runs the request on the calling thread, so the handler
			// callbacks have already run when this line logs.
			Logger.i(TAG, "execute() called");
		} catch (Exception e) {
			Logger.i(TAG, "execute() exception!");
			e.printStackTrace();
		}
	}

	public void execute(Context context, String url, String jsonParamStr,
			AsyncHttpResponseHandler handler) {
		try {
			client.post(context, url, createHeaders(),
					createEntity(jsonParamStr), null, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new array is built on every call. The result is null only if building it throws.
	 */
	private Header[] createHeaders() {
		Header[] headers = null;
		try {
			ArrayList<Header> list = new ArrayList<Header>();
			list.add(new BasicHeader("Connection", "Keep-Alive"));
			list.add(new BasicHeader("Content-Type",
					"application/x-www-urlencoded"));
			list.add(new BasicHeader("; charset=", "UTF-8"));
			headers = list.toArray(new Header[list.size()]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headers;
	}

	private HttpEntity createEntity(String requestxml) {
		HttpEntity entity = null;
		// For a null or empty string the entity stays null and the POST carries no body. Otherwise
		// the text is sent as UTF-8 bytes, so "é" becomes two bytes.
		if (!StringUtil.isStrEmpty(requestxml)) {
			try {
				byte[] reqBytes = requestxml.getBytes("utf-8");
				entity = new ByteArrayEntity(reqBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
}
