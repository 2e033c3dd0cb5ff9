/*
 * Wraps one Android Async HTTP client set up for HTTPS with a keystore loaded from a raw resource,
 * a persistent cookie store, a timeout and a connection limit. Callers send either form POSTs with
 * RequestParams or MAG-layer requests, where an integer command and a parameter string are wrapped
 * into a MagMessage XML body and posted as raw UTF-8 bytes. The synchronous variants take a
 * caller's SyncHttpClient and apply the same cookie store, socket factory and limits before
 * posting. parser turns reply XML back into a bean through Simple XML.
 */
package com.hikvision.master.asynchttp;

import android.content.Context;

import com.hikvision.master.util.StringUtil;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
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
	private static final String TAG = AsyncHttpExecute.class.getSimpleName();

    /**
     * Opens the bundled keystore; with the alias it builds every SecureSocketFactory here.
     */
    private final static String STORE_PASS = "<KEYSTORE_PASSWORD>";
    private final static String STORE_ALIAS = "ivms8700";

    /**
     * Milliseconds, so 20 seconds per request.
     */
    private static final int TIME_OUT = 20 * 1000;

    /**
     * Passed to setMaxConnections, so it caps concurrent connections at 3 rather than counting
     * retries.
     */
    private static final int RETRIES = 3;

    private KeyStore mStore;
    /**
     * Built at class load, so MasterApplication.getIns() must already return the running
     * application, since the constructor and cookie store both need it.
     */
    private static AsyncHttpExecute ins = new AsyncHttpExecute();

    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Shared with every SyncHttpClient passed in below, so cookies set on one path are sent on the
     * other.
     */
    private final CookieStore cookieStore = new PersistentCookieStore(MasterApplication
            .getIns().getApplicationContext());

	public static AsyncHttpExecute getIns() {
		if (ins == null) {
			ins = new AsyncHttpExecute();
		}
		return ins;
	}

	private AsyncHttpExecute() {
		InputStream in = null;
		// If loading or factory creation throws, the error is only logged: the remaining client
		// settings are skipped and mStore may be unloaded for the synchronous variants.
		try {
			mStore = KeyStore.getInstance(KeyStore.getDefaultType());
			in = MasterApplication.getIns().getResources().openRawResource(R.raw.ivms8700);
			mStore.load(in, STORE_PASS.toCharArray());

			final SSLSocketFactory sf = new SecureSocketFactory(mStore, STORE_ALIAS);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

			client.setSSLSocketFactory(sf);
			client.setCookieStore(cookieStore);
			client.setTimeout(TIME_OUT);
			client.setMaxConnections(RETRIES);
		} catch (final Exception e) {
			Logger.w(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			// Closed in finally so the resource stream is released on success and failure alike.
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 解析XML
	 */
	public Object parser(final String xml, final Class<?> clazz) {
		// Returns null for empty XML, a null class or any parse error; a non-null result must be
		// cast to clazz by the caller.
		try {
			if (StringUtil.isStrEmpty(xml) || clazz == null) {
				return null;
			}

			final Serializer serializer = new Persister();
			// The text is encoded to UTF-8 bytes and read back with the same charset, so
			// characters round-trip unchanged.
			final InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(xml.getBytes("UTF-8")), "utf-8");

			return serializer.read(clazz, isr);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * post请求(无参数)
	 */
	public void execute(final String url, final AsyncHttpResponseHandler handler) {
		// With a null handler nothing is sent; exceptions from post are only printed and never
		// reach the handler.
		if (handler != null) {
			try {
				client.post(url, handler);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * post请求
	 */
	public void execute(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		if (params != null && handler != null) {
			try {
				client.post(url, params, handler);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * post请求(SyncHttpClient)
	 */
	public void execute(final String url, final RequestParams params, final AsyncHttpResponseHandler handler, final SyncHttpClient client) {
		// Reconfigures the caller's client on each call so it can be reused; a SyncHttpClient
		// blocks the calling thread until the handler finishes.
		if (params != null && handler != null && client != null) {
			try {
				client.setCookieStore(cookieStore);
				final SSLSocketFactory sf = new SecureSocketFactory(mStore, STORE_ALIAS);
				sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
				client.setSSLSocketFactory(sf);
				client.setTimeout(TIME_OUT);
				client.setMaxConnections(RETRIES);

				client.post(url, params, handler);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * MAG层请求(SyncHttpClient)
	 */
	public void execute(final Context context, final String servUrl, final int command, final String param, final AsyncHttpResponseHandler handler,
                        final SyncHttpClient client) {
		// No null checks here: a null client throws inside the try and is only printed, and a null
		// param becomes the text null in the body.
		final String postContent = packageMagXml(command, param);

		try {
			client.setCookieStore(cookieStore);
			final SSLSocketFactory sf = new SecureSocketFactory(mStore, STORE_ALIAS);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			client.setSSLSocketFactory(sf);
			client.setTimeout(TIME_OUT);
			client.setMaxConnections(RETRIES);

			client.post(context, servUrl, createHeaders(), createEntity(postContent), null, handler);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MAG层请求(AsyncHttpClient)
	 */
	public void execute(final Context context, final String servUrl, final int command, final String param, final AsyncHttpResponseHandler handler) {
		final String postContent = packageMagXml(command, param);

		try {
			// Uses the shared client as configured in the constructor.
			client.post(context, servUrl, createHeaders(), createEntity(postContent), null, handler);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建请求头信息
	 */
	private Header[] createHeaders() {
		// Builds the same three headers in the same order for every request.
		Header[] requestHeaders = null;
		final ArrayList<Header> headerList = new ArrayList<Header>();

		try {
			headerList.add(new BasicHeader("Connection", "Keep-Alive"));
			headerList.add(new BasicHeader("Content-Type", "application/x-www-urlencoded"));
			headerList.add(new BasicHeader("; charset=", "UTF-8"));

			requestHeaders = headerList.toArray(new Header[headerList.size()]);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return requestHeaders;
	}

	/**
	 * 打包拼装MAG层请求数据
	 */
	private String packageMagXml(final int Command, final String params) {
		// For command 1000 and params "<A>1</A>" this yields
		// <MagMessage><Version>0.1</Version><Sequence>1</Sequence><CommandType>0</CommandType><Command>1000</Command><Params><A>1</A></Params></MagMessage>;
		// params is inserted unescaped, so it must already be well-formed XML.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("<MagMessage>");
		buffer.append("<Version>").append(0.1).append("</Version>");
		buffer.append("<Sequence>").append(1).append("</Sequence>");
		buffer.append("<CommandType>").append(0).append("</CommandType>");
		buffer.append("<Command>").append(Command).append("</Command>");
		buffer.append("<Params>").append(params).append("</Params>");
		buffer.append("</MagMessage>");

		return buffer.toString();
	}

	/**
	 * 创建请求实体
	 */
	private HttpEntity createEntity(final String requestxml) {
		ByteArrayEntity entity = null;
		// Empty input gives a null entity, though packageMagXml always produces non-empty text, so
		// the MAG paths always send a body.
		if (!StringUtil.isStrEmpty(requestxml)) {
			try {
				final byte[] reqBytes = requestxml.getBytes("utf-8");
				entity = new ByteArrayEntity(reqBytes);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		return entity;
	}
}
