// Stand-in for Tencent's downloader library (com.tencent.download): network checks.
package com.tencent.download.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The system's HTTP (or SOCKS) proxy, null when none is set. */
	public static HttpHost getProxy(Context context, boolean socks) {
		String host = System.getProperty(socks ? "socksProxyHost" : "http.proxyHost");
		if (host == null || host.isEmpty()) return null;
		return new HttpHost(host, Integer.getInteger(socks ? "socksProxyPort" : "http.proxyPort", socks ? 1080 : 80));
	}

	public static class NetInfo {
		public final String apn;
		public final String dns;

		public NetInfo(String apn, String dns) {
			this.apn = apn;
			this.dns = dns;
		}

		@Override
		public String toString() {
			return "[apn=" + apn + ", dns=" + dns + "]";
		}
	}
}
