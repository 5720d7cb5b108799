package com.syvovex.minsuka.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;

import org.robolectric.shadows.ShadowNetworkInfo;

import replacementserver.ReplacementServer;

/**
 * Starts the replacement server (stubs/server) once and points the JVM's proxy and trust settings
 * at it, so every request of the app goes to it.
 */
public class TestServer {

	/** One server for the sandbox's class loader, which Robolectric reuses across test classes. */
	private static ReplacementServer server;

	/** Starts this sandbox's server once; each call points the JVM's settings at it again. */
	public static synchronized void start() {
		if (server == null) {
			try {
				// One start per class loader: later calls only reset the properties below.
				server = new ReplacementServer(new File("stubs/server"), new File("target"));
			} catch (Exception e) {
				// Wrapping the failure makes setUp fail with the cause attached.
				throw new IllegalStateException("replacement server did not start", e);
			}
		}
		String port = String.valueOf(server.getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		// An empty list overrides the JVM default, which skips the proxy for localhost and 127.*,
		// so every host goes to the server.
		System.setProperty("http.nonProxyHosts", "");
		// The server's own key store is the trust store, so the JVM accepts its certificate.
		System.setProperty("javax.net.ssl.trustStore", server.getKeyStore().getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", ReplacementServer.STORE_PASSWORD);
	}

	/**
	 * Idles the main looper until the server has been quiet for about 300 ms (no request in
	 * flight, none new, no HttpUtils thread alive) with the looper idle; at most about 10 s.
	 */
	public static void settle() {
		int quiet = 0;
		// start() must have run, or server is null here.
		int seen = server.getRequestCount();
		// Fifteen idle rounds of 20 ms make the 300 ms; 500 rounds cap the wait near 10 s. Any new
		// request, busy server, live HttpUtils thread or pending looper task sets quiet back to 0.
		for (int i = 0; i < 500 && quiet < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// On interrupt the flag is restored and the wait ends early, possibly with a
				// request still in flight.
				return;
			}
			int count = server.getRequestCount();
			boolean idle = !server.isBusy() && count == seen && !httpThreadAlive()
					&& shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			seen = count;
		}
	}

	/** The last code the server "sent" to phone by SMS, or null. */
	public static String smsCode(String phone) {
		return server.smsCode(phone);
	}

	/** Whether the last request to path (such as /houseapp/login.html) came over TLS. */
	public static boolean lastOverTls(String path) {
		return server.lastOverTls(path);
	}

	/** Turns Wi-Fi and mobile data both on or both off, as NetworkUtils reads them. */
	public static void setNetwork(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// State names such as CONNECTED are also DetailedState names, so valueOf finds the
			// matching detailed state.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.valueOf(state.name()), type, 0, connected, state));
		}
	}

	private static boolean httpThreadAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The app's request threads are recognised only by this exact name.
			if ("HttpUtils".equals(t.getName()) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
