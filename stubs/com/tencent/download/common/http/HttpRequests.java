// Stand-in for Tencent's downloader library (com.tencent.download): builds the HTTP GET of one attempt.
package com.tencent.download.common.http;

import android.content.Context;
import android.net.Uri;

import com.tencent.download.common.NetworkUtil;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.protocol.HttpContext;

public class HttpRequests {
	public static class RequestInfo {
		public boolean apnProxy;
		public boolean allowProxy;
	}

	/** The Host header of the url ("host" or "host:port"), kept when the url is rewritten to an ip. */
	public static String getHostInfo(String url) {
		Uri uri = Uri.parse(url);
		return uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
	}

	public static HttpGet createRequest(Context context, String ip, String url, String hostInfo, RequestInfo info) {
		HttpGet get = new HttpGet(url);
		if (hostInfo != null) get.setHeader("Host", hostInfo);
		HttpHost proxy = info.allowProxy ? NetworkUtil.getProxy(context, info.apnProxy) : null;
		get.setConfig(RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(20000).setProxy(proxy).build());
		return get;
	}

	public static HttpContext createHttpContext() {
		return HttpClientContext.create();
	}
}
