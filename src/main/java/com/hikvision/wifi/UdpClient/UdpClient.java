package com.hikvision.wifi.UdpClient;

import android.text.TextUtils;
import android.util.Log;

import com.hikvision.wifi.configuration.BaseUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

// udpclient do the specific action: sends the configuration as UDP datagrams
public class UdpClient {
	private static final String TAG = "UdpClient";
	/**
	 * Read only by the constructor, which runs once, so a path set after the first getInstance
	 * call has no effect.
	 */
	private static String mLoadLibraryAbsPath = null;

	/**
	 * Length of the marker datagrams that open each round and separate ssid and key; data
	 * datagrams are longer (DATA_OFFSET is added to every value from BaseUtil.getDataLength).
	 */
	private static final int MARKER_LENGTH = 1;
	private static final int DATA_OFFSET = 2;

	/** The thread inside config, or null; stop() ends its sending. */
	private volatile Thread mSender = null;

	/**
	 * Sends ssid and key to host:port until stop() (or for period ms when period > 0), blocking
	 * the calling thread. The data is carried in the lengths of the datagrams: each round is
	 * separator marker datagrams, the ssid's values from BaseUtil.getDataLength, separator markers
	 * again, then the key's values. idleTime1 ms pass after each ssid datagram, idleTime2 ms after
	 * each key datagram and freq ms after each round. The residue and circle times are accepted
	 * and not used.
	 * @return 0 when sending ended, -1 for bad parameters, -2 when the socket failed
	 */
	public int config(String host, int port, String ssid, String key, int separator, int freq,
			int period, int idleTime1, int idleTime2, int residueIdleTime1, int residueIdleTime2,
			int circleTime1, int circleTime2, int residueCircleTime1, int residueCircleTime2) {
		if (TextUtils.isEmpty(host) || port <= 0 || port > 65535 || TextUtils.isEmpty(ssid)) {
			return -1;
		}
		List<Integer> ssidData = BaseUtil.getDataLength(ssid, DATA_OFFSET, DATA_OFFSET);
		List<Integer> keyData = BaseUtil.getDataLength(key == null ? "" : key, DATA_OFFSET, DATA_OFFSET);
		int markers = Math.max(separator, 1);
		long end = period > 0 ? System.currentTimeMillis() + period : Long.MAX_VALUE;

		Thread self = Thread.currentThread();
		mSender = self;
		DatagramSocket socket = null;
		try {
			InetAddress address = InetAddress.getByName(host);
			socket = new DatagramSocket();
			byte[] buffer = new byte[DATA_OFFSET + 512];
			while (mSender == self && System.currentTimeMillis() < end) {
				sendMarkers(socket, address, port, buffer, markers);
				sendData(socket, address, port, buffer, ssidData, idleTime1);
				sendMarkers(socket, address, port, buffer, markers);
				sendData(socket, address, port, buffer, keyData, idleTime2);
				pause(freq);
			}
			return 0;
		} catch (InterruptedException e) {
			// stop()
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "config: " + e);
			return -2;
		} finally {
			if (socket != null) {
				socket.close();
			}
			if (mSender == self) {
				mSender = null;
			}
		}
	}

	/** Ends the sending of a running config(); 0. */
	public int stop() {
		Thread sender = mSender;
		mSender = null;
		if (sender != null) {
			sender.interrupt();
		}
		return 0;
	}

	private void sendMarkers(DatagramSocket socket, InetAddress address, int port, byte[] buffer,
			int count) throws IOException, InterruptedException {
		for (int i = 0; i < count; i++) {
			socket.send(new DatagramPacket(buffer, MARKER_LENGTH, address, port));
			pause(0);
		}
	}

	private void sendData(DatagramSocket socket, InetAddress address, int port, byte[] buffer,
			List<Integer> data, int idleTime) throws IOException, InterruptedException {
		if (data == null) {
			return;
		}
		for (Integer length : data) {
			socket.send(new DatagramPacket(buffer, length, address, port));
			pause(idleTime);
		}
	}

	private void pause(int millis) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		if (millis > 0) {
			Thread.sleep(millis);
		}
	}

	private static UdpClient mInstance = null;
	public synchronized static UdpClient getInstance() {
		if(mInstance == null) {
			mInstance = new UdpClient();
			return mInstance;
		}
		
		return mInstance;
	}

	/**
	 * Set this before the first getInstance call. The value is used as a directory prefix, so it
	 * must end with a path separator.
	 */
	public static void setLoadLibraryAbsPath(String absPath) {
		mLoadLibraryAbsPath = absPath;
	}
	
	/**
	 * config and stop are plain Java; a library is loaded only from a path set with
	 * setLoadLibraryAbsPath. Load errors are just printed.
	 */
	private UdpClient() {
		if(!TextUtils.isEmpty(mLoadLibraryAbsPath)) {
			try {
				StringBuilder pathBuilder = new StringBuilder(mLoadLibraryAbsPath);
				pathBuilder.append("libUdpClient.so");
				System.load(pathBuilder.toString());
			}
			catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
	
}
