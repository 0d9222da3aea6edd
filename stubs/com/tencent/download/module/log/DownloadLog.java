// Stand-in for Tencent's downloader library (com.tencent.download): its log, to logcat.
package com.tencent.download.module.log;

import android.util.Log;

public class DownloadLog {
	public static void info(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
