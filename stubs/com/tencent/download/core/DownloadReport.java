// Stand-in for Tencent's downloader library (com.tencent.download): the record of one download attempt, and url helpers.
package com.tencent.download.core;

import android.net.Uri;

import org.apache.http.HttpResponse;

public class DownloadReport {
	public int ipType;
	public String url;
	public String host;
	public long startTime;
	public long endTime;
	public int attempts;
	public long fileSize;
	public HttpResponse response;
	public int httpStatus;
	public Throwable error;
	public String strategyHost;
	public long totalTime;
	public long dnsTime;
	public long connectCost;
	public long sendCost;
	public int retryIndex;

	/** The host as the url writes it, with its port when the url gives one. */
	public static String parseHostName(String url) {
		return Uri.parse(url).getEncodedAuthority();
	}

	/** The port written in the url, -1 when it has none. */
	public static int parseHostPort(String url) {
		return Uri.parse(url).getPort();
	}

	public static boolean isValidPort(int port) {
		return port > 0 && port < 65536;
	}

	public static String toHostKey(String url) {
		int port = parseHostPort(url);
		return Uri.parse(url).getHost() + ":" + (port > 0 ? port : 80);
	}

	@Override
	public String toString() {
		return url + " attempt=" + attempts + " status=" + httpStatus + " host=" + strategyHost + " size=" + fileSize
				+ " time=" + (endTime - startTime) + (error != null ? " error=" + error : "");
	}
}
