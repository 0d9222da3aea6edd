// Stand-in for Tencent's downloader library (com.tencent.download): what its DNS knows, for logs.
package com.tencent.download.module.dns;

import android.content.Context;

import com.tencent.download.NetworkEnv;
import com.tencent.download.common.NetworkUtil.NetInfo;

public class DnsManager {
	private static final DnsManager instance = new DnsManager();

	public static DnsManager getInstance(Context context) {
		return instance;
	}

	public NetInfo getDnsInfo() {
		return new NetInfo(NetworkEnv.getApn(), IpCache.getInstance().toString());
	}
}
