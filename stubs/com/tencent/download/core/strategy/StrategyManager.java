// Stand-in for Tencent's downloader library (com.tencent.download): connection strategies. Each selector
// hands out the configured strategy types in turn, one per attempt (default: direct, backup, proxy).
package com.tencent.download.core.strategy;

import android.content.Context;
import android.net.Uri;

import com.tencent.download.core.DownloadReport;
import com.tencent.download.core.net.HostAddress;
import com.tencent.download.module.dns.IpCache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StrategyManager {
	public static class DirectType { public static final int TYPE = 1; }
	public static class BackupType { public static final int TYPE = 2; }
	public static class ProxyType { public static final int TYPE = 3; }
	public static class HttpProxyType { public static final int TYPE = 4; }
	public static class SocksProxyType { public static final int TYPE = 5; }

	private static final String[] NAMES = {"", "Direct", "Backup", "Proxy", "HttpProxy", "SocksProxy"};
	private static StrategyManager instance;

	private volatile int[] types = {DirectType.TYPE, BackupType.TYPE, ProxyType.TYPE};
	private final Map<String, int[]> ports = new ConcurrentHashMap<>();
	public final PortHelper portHelper = new PortHelper();

	public static synchronized StrategyManager getInstance(Context context) {
		if (instance == null) instance = new StrategyManager();
		return instance;
	}

	/** The strategy types each new selector hands out, one per attempt. */
	public void setStrategies(int... types) {
		this.types = types.clone();
	}

	/** The ports ip serves, in the order port rotation tries them. */
	public void setPorts(String ip, int... ports) {
		this.ports.put(ip, ports.clone());
	}

	/** The start port is the url's own, else the one the DNS cache holds for its host, else 80. */
	public Selector createSelector(String url, String ip) {
		int port = DownloadReport.parseHostPort(url);
		HostAddress a = IpCache.getInstance().lookup(Uri.parse(url).getHost());
		if (port <= 0) port = a != null ? a.port : 80;
		return new Selector(types, port, ip);
	}

	public static class Strategy {
		public final int type;
		public boolean allowProxy;
		public boolean useApnProxy;
		private HostAddress hostAddress;

		Strategy(int type) {
			this.type = type;
			allowProxy = type == HttpProxyType.TYPE || type == SocksProxyType.TYPE;
			useApnProxy = type == SocksProxyType.TYPE;
		}

		public HostAddress getHostAddress() {
			return hostAddress;
		}

		public void setHostAddress(HostAddress hostAddress) {
			this.hostAddress = hostAddress;
		}

		public Strategy copy() {
			Strategy s = new Strategy(type);
			s.hostAddress = hostAddress == null ? null : new HostAddress(hostAddress.ip, hostAddress.port);
			return s;
		}

		@Override
		public String toString() {
			return NAMES[type] + (hostAddress != null ? "(" + hostAddress + ")" : "");
		}
	}

	public static class Selector {
		private final int[] types;
		private final int bestPort;
		private int port;
		private String proxyIp;
		private String directIp;

		Selector(int[] types, int port, String ip) {
			this.types = types;
			this.port = bestPort = port;
			proxyIp = directIp = ip;
		}

		public Strategy getStrategy(int attempt) {
			return new Strategy(types[attempt % types.length]);
		}

		/** How many attempts a download gets: one per strategy. */
		public int size() {
			return types.length;
		}

		public int getBestPort() {
			return bestPort;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public String getProxyIp() {
			return proxyIp;
		}

		public void setProxyIp(String ip) {
			proxyIp = ip;
		}

		public String getDirectIp() {
			return directIp;
		}

		public void setDirectIp(String ip) {
			directIp = ip;
		}
	}

	/** Port rotation over the ports set for an ip. */
	public class PortHelper {
		public boolean isSupported(String ip) {
			int[] p = ip == null ? null : ports.get(ip);
			return p != null && p.length > 1;
		}

		public int nextPort(String ip, int port) {
			int[] p = ports.get(ip);
			for (int i = 0; i < p.length; i++) {
				if (p[i] == port) return p[(i + 1) % p.length];
			}
			return p[0];
		}
	}

	/** Keeps an ip usable until an attempt through it fails; resolves again through the DNS cache. */
	public static class IpHelper {
		private final Set<String> failed = ConcurrentHashMap.newKeySet();

		public boolean isValid(String ip, String domain) {
			return domain != null && !domain.isEmpty() && !failed.contains(domain);
		}

		public String resolveIp(String url) {
			HostAddress a = IpCache.getInstance().lookup(Uri.parse(url).getHost());
			return a == null ? null : a.ip;
		}

		public void report(String ip, String hostKey, boolean success) {
			String host = hostKey.substring(0, hostKey.lastIndexOf(':'));
			if (success) failed.remove(host);
			else failed.add(host);
		}
	}
}
