// Stand-in for Tencent's downloader library (com.tencent.download): strategy trace lines, to logcat.
package com.tencent.download.core.strategy.trace;

import android.util.Log;

public class TraceLog {
	public static void print(String tag, String msg) {
		Log.d(tag, msg);
	}
}
