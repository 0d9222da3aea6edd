// Stand-in for Tencent's downloader library (com.tencent.download): the network environment it logs.
package com.tencent.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkEnv {
	private static Context context;

	static void init(Context c) {
		context = c.getApplicationContext();
	}

	/** Type of the active network ("WIFI", "MOBILE"), or "none". */
	public static String getApn() {
		if (context == null) return "none";
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}

	public static String getIsp() {
		if (context == null) return "";
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}
}
