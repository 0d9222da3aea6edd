// Stand-in for Tencent's downloader library (com.tencent.download): what a url's host is.
package com.tencent.download.core.task;

import android.net.Uri;

import com.tencent.download.core.DownloadResult;

public class UrlType {
	public static final int DOMAIN = 0;
	public static final int IPV4 = 1;
	public static final int IPV6 = 2;

	public static int resolveType(String url, DownloadResult result) {
		String host = Uri.parse(url).getHost();
		if (host == null) return DOMAIN;
		if (host.indexOf(':') >= 0) return IPV6;
		return host.matches("[0-9.]+") ? IPV4 : DOMAIN;
	}
}
