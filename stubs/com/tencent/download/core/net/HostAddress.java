// Stand-in for Tencent's downloader library (com.tencent.download): an ip and port.
package com.tencent.download.core.net;

public class HostAddress {
	public String ip;
	public int port;

	public HostAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
