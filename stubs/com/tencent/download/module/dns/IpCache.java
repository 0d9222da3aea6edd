// Stand-in for Tencent's downloader library (com.tencent.download): its DNS cache. Hosts resolve only
// to what was put here (a name starting with '.' covers every host ending so); backup ips per ip.
package com.tencent.download.module.dns;

import com.tencent.download.core.net.HostAddress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IpCache {
	private static final IpCache instance = new IpCache();
	private final Map<String, HostAddress> hosts = new ConcurrentHashMap<>();
	private final Map<String, String> backups = new ConcurrentHashMap<>();

	public static IpCache getInstance() {
		return instance;
	}

	public void put(String host, String ip, int port) {
		hosts.put(host, new HostAddress(ip, port));
	}

	public HostAddress lookup(String host) {
		if (host == null) return null;
		HostAddress a = hosts.get(host);
		for (Map.Entry<String, HostAddress> e : hosts.entrySet()) {
			if (a == null && e.getKey().startsWith(".") && host.endsWith(e.getKey())) a = e.getValue();
		}
		return a == null ? null : new HostAddress(a.ip, a.port);
	}

	public void setBackupIp(String ip, String backupIp) {
		backups.put(ip, backupIp);
	}

	public String getBackupIp(String ip) {
		return ip == null ? null : backups.get(ip);
	}

	@Override
	public String toString() {
		return hosts.toString();
	}
}
