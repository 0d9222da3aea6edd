/*
 * Downloads one URL over HTTP in a retry loop, choosing a fresh connection strategy for each
 * attempt. Each pass waits for the network, asks a selector for a strategy by attempt count, turns
 * it into a concrete host address (direct ip, backup ip or proxy), rewrites the URL host to that
 * ip and port, runs the request and hands 200/206 responses to handleResponse. After every pass it
 * logs, reports the outcome to the helpers and reportResult, aborts the request and loops while
 * shouldRetry() allows. initTask must run before download, because the host name, port and host
 * info it parses drive the URL rewrite. The strategy, prevStrategy and selector fields carry state
 * from one attempt to the next.
 */
package com.tencent.download.core.task;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.download.NetworkEnv;
import com.tencent.download.common.NetworkUtil;
import com.tencent.download.common.NetworkUtil.NetInfo;
import com.tencent.download.common.http.HttpRequests;
import com.tencent.download.common.thread.pool.TaskState;
import com.tencent.download.core.DownloadReport;
import com.tencent.download.core.DownloadResult;
import com.tencent.download.core.net.HostAddress;
import com.tencent.download.core.strategy.StrategyManager;
import com.tencent.download.core.strategy.trace.TraceLog;
import com.tencent.download.module.dns.DnsManager;
import com.tencent.download.module.dns.IpCache;
import com.tencent.download.module.log.DownloadLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Download task that picks a connection strategy (direct ip, backup ip or proxy)
 * for each attempt and downloads the resource over HTTP.
 */
final class FastDownloadTask extends BaseDownloadTask {
	/**
	 * Parsed from the original URL in initTask; prepareDomainPort passes it to replaceFirst, which
	 * takes it as a regular expression and replaces only its first match in currentUrl.
	 */
	private String hostName;

	/**
	 * Stays 0 unless initTask parses a port; a positive value overrides the strategy's port and is
	 * also written back into the strategy's address.
	 */
	private int hostPort = 0;

	/**
	 * Copied from each attempt's strategy, then passed into the request info and the log lines.
	 */
	private boolean allowProxy;

	/**
	 * Copied from each attempt's strategy; with allowProxy it also selects which proxy
	 * NetworkUtil.getProxy reports in the logs.
	 */
	private boolean useApnProxy;
	
	/**
	 * Uptime when the task was built, so totalDuration and report.totalTime measure across all
	 * attempts, not just the current one.
	 */
	private final long startTime = SystemClock.uptimeMillis();
	/**
	 * Reset to empty at the start of each attempt and then given one "--[length,index]" entry, so
	 * it holds only the current attempt's entry.
	 */
	private String retryLog = "";
    private String hostInfo;
	/**
	 * Set to the original URL at the start of each attempt before prepareDomainPort rewrites it,
	 * so one attempt's rewrite never stacks on another's.
	 */
	private String currentUrl;
	
	public FastDownloadTask(Context context, String url, HttpClient client,
			String path, String extra, boolean useHeadRequest) {
		super(context, url, client, path, extra, useHeadRequest);
	}

	/**
	 * Returns true at once when online, and false at once when offline with retryCount already
	 * past maxRetries. Otherwise it polls every 2 s for up to one minute. A recovery resets
	 * errorCount and spends one retry, so with maxRetries 3 the fourth recovery raises retryCount
	 * to 4, and the next offline check fails without waiting.
	 */
	private boolean waitForNetwork() {
		if (NetworkUtil.isNetworkAvailable(context)) {
			return true;
		}
		if (retryCount > maxRetries) {
			return false;
		}
		long waitStart = SystemClock.uptimeMillis();
		boolean timedOut = false;

		while (!timedOut) {
			try {
				// An interrupt is swallowed, so the poll simply continues until the deadline or
				// the network returns.
				Thread.sleep(2000);
			} catch (Exception e) {
			}
			// The deadline is checked before the network, so a network that comes back during a
			// sleep ending past 60000 ms still counts as a timeout; at 2 s per sleep that allows
			// about 30 polls.
			if (SystemClock.uptimeMillis() - waitStart > 1 * 60 * 1000) {
				timedOut = true;
				break;
			}
			if (NetworkUtil.isNetworkAvailable(context)) {
				break;
			}
		}

		if (timedOut) {
			return false;
		} else {
			errorCount = 0;
			retryCount++;
            DownloadLog.info("FastDownloadTask", "Network is available retry download !!!!", null);
			return true;
		}
	}
    private long connectTime = 0;
    private int send_Count = 0;
    private int proxy_Count = 0;
    private long sendTime = 0;
    private long receiveTime = 0;
    private long parseTime = 0;

	/**
	 * Parses host name, port and host info once from the original URL; download relies on all
	 * three for every attempt.
	 */
	@Override
    protected final void initTask() {
        super.initTask();
        hostName = DownloadReport.parseHostName(getUrl());
        hostPort = DownloadReport.parseHostPort(getUrl());
        hostInfo = HttpRequests.getHostInfo(getUrl());
    }

    private boolean prepareDomainPort() {
		if (strategy == null) {
			return false;
		}
		if (strategy.getHostAddress() == null) {
			return false;
		}
		if (TextUtils.isEmpty(strategy.getHostAddress().ip)) {
			return false;
		}

		String domain = strategy.getHostAddress().ip;

		// two or more colons mean an IPv6 address, which is left unchanged
		int colonCount = 0;
		if (domain != null) {
			for (int i = 0; i < domain.length(); i++) {
				if (':' == domain.charAt(i)) {
					colonCount++;
				}
			}
		}
		if (colonCount >= 2) {
			return false;
		}

		int port = 0;
		if (strategy != null && strategy.getHostAddress() != null) {
			port = strategy.getHostAddress().port;
		}
		// Default used in the rewritten host; it is replaced only by a port that
		// DownloadReport.isValidPort accepts.
		int httpPort = 80;
		if (hostPort > 0) {
			if (strategy != null && strategy.getHostAddress() != null) {
				strategy.getHostAddress().port = hostPort;
			}
			port = hostPort;
		}

		if (!DownloadReport.isValidPort(port)) {
			port = 80;
		} else {
			httpPort = port;
		}


		domain = domain + ":" + httpPort;
		if (hostName != null) {
			currentUrl = currentUrl.replaceFirst(hostName, domain);
		}

        TraceLog.print("FastDownloadTask", "downloader strategy run: "
				+ strategy.toString() + " domain:" + domain + " url:" + getUrl()+" threadId:"+Thread.currentThread().getId());
		return true;
	}

	/**
	 * Runs attempts until one succeeds, the task is cancelled, the network stays down, or
	 * shouldRetry() says stop; the do-while makes at least one pass. Each attempt reaching a
	 * request fills and reports a DownloadReport and aborts its request before the next pass.
	 */
	@Override
	public final void download(TaskState taskState, DownloadResult result) {
		// Resolved once, then stamped on every attempt's report.
		final int urlType = UrlType.resolveType(getUrl(), result);
		// Counts attempts that reached the request stage and did not succeed, including setup
		// exceptions; it is written to report.attempts.
		int attemptIndex = 0;
		long getAddrCost = 0;
		do {
			HttpResponse response = null;

			// Cancellation is checked only at the start of each pass, so an attempt already
			// running is not interrupted here.
			if (taskState.isCancelled())
				break;

			// Error code 15 marks a network that never returned within waitForNetwork's limits.
			if (!waitForNetwork()) {
                DownloadLog.info("FastDownloadTask", "check Network is unavailable", null);
				result.setErrorCode(15);
				result.setMessage("Local network is unavailable");
				break;
			}
            DownloadLog.info("FastDownloadTask", "check Network is available", null);
			final long startMills = SystemClock.uptimeMillis();

			DownloadReport report = new DownloadReport();
			report.ipType = urlType;
			report.url = getUrl();
			report.host = getHost();
			report.startTime = System.currentTimeMillis();

			Exception requestException = null;

			// Cleared so the abort at the end of a pass touches only this attempt's request.
			request = null;
			retryLog = "";
			// Wall-clock mark for getAddrCost, which spans strategy choice and ip resolution up to
			// request creation.
			final long stepDNS = System.currentTimeMillis();
			try {
				final int attemptCount = getAttemptCount();
				String ip = getIp();

				// Created lazily on the first pass and reused, so later attempts draw further
				// strategies from the same selector.
				if (selector == null) {
					selector = StrategyManager.getInstance(context)
							.createSelector(getUrl(), getIp());
				}

				// Remembering the previous strategy lets each branch detect a repeat of the same
				// type and rotate the port instead.
				prevStrategy = strategy;
				strategy = selector.getStrategy(attemptCount);
				DownloadLog.info(
						"FastDownloadTask",
						"downloader strategy: " + strategy.toString()
								+ " currAttempCount:" + attemptCount
								+ " best:" + selector.getBestPort()
                                + " url:" + getUrl() + " Apn:"
                                + NetworkEnv.getApn()
                                + " ISP:" + NetworkEnv.getIsp()
                                + " threadid:" + Thread.currentThread().getId(), null);

				allowProxy = strategy.allowProxy;
				useApnProxy = strategy.useApnProxy;

				// An invalid port is normalised to 80 and stored on the selector, so later
				// attempts start from 80.
				int port = selector.getPort();
				if (!DownloadReport.isValidPort(port)) {
					port = 80;
					selector.setPort(port);
				}

				// set strategy
				boolean bOK = true;

				String msg = "";

				// On a repeated direct attempt, portHelper must give a different valid port (80 to
				// 8080 continues; 80 to 80 skips), else the attempt is skipped. The selector's
				// cached proxy ip is then checked with proxyHelper and re-resolved from the URL if
				// invalid; an empty result skips the attempt.
				if (StrategyManager.DirectType.TYPE == strategy.type) {
					if (prevStrategy != null
							&& StrategyManager.DirectType.TYPE == prevStrategy.type) {
						if (portHelper != null && portHelper.isSupported(ip)) {
							int newport = portHelper.nextPort(ip, port);
							if (newport != port
									&& DownloadReport.isValidPort(newport)) {
								port = newport;
							} else {
								msg = "downloader strategy: Pass!"
										+ " port:" + port + " newport:"
										+ newport + " threadId:"
										+ Thread.currentThread().getId();
								bOK = false;
							}
						} else {
							bOK = false;
							msg = "downloader strategy: Pass! Not support !80. threadId:"
									+ Thread.currentThread().getId();
						}
					}
					if (bOK) {
						String domain = selector.getProxyIp();
						if (proxyHelper != null
								&& !proxyHelper.isValid(ip, domain)) {
							selector.setProxyIp(null);
							domain = proxyHelper.resolveIp(getUrl());
							if (TextUtils.isEmpty(domain)) {
								bOK = false;
								msg = "downloader strategy: backup ip is null. Pass! threadId:"
										+ Thread.currentThread().getId();
							} else {
								selector.setProxyIp(domain);
							}
						}
						if (bOK) {
							// The host address is set on the object returned by copy() rather than
							// on the one the selector handed out.
							strategy = strategy.copy();
							strategy.setHostAddress(new HostAddress(domain,
									port));
						}
					}

				} else if (StrategyManager.BackupType.TYPE == strategy.type) {
					String domain = null;
					if (prevStrategy != null
							&& StrategyManager.BackupType.TYPE == prevStrategy.type) {
						if (portHelper != null && portHelper.isSupported(ip)) {
							int newport = portHelper.nextPort(ip, port);
							if (newport != port
									&& DownloadReport.isValidPort(newport)) {
								port = newport;
							} else {
								msg = "downloader strategy: Pass!"
										+ " port:" + port + " newport:"
										+ newport + " threadId:"
										+ Thread.currentThread().getId();
								bOK = false;
							}

						} else {
							bOK = false;
							msg = "downloader strategy: Pass! Not support !80. threadId:"
									+ Thread.currentThread().getId();
						}
					}

					if (bOK) {
						domain = IpCache.getInstance().getBackupIp(ip);
						strategy = strategy.copy();
						strategy.setHostAddress(new HostAddress(domain,
										port));
					}
				} else {
					// Port rotation applies here only to ProxyType repeats; HTTP and SOCKS proxy
					// strategies instead need a system proxy from NetworkUtil.getProxy and get no
					// new host address.
					if (StrategyManager.ProxyType.TYPE == strategy.type) {
						if (prevStrategy != null
								&& StrategyManager.ProxyType.TYPE == prevStrategy.type) {
							if (portHelper != null && portHelper.isSupported(ip)) {
								int newport = portHelper.nextPort(ip, port);
								if (newport != port
										&& DownloadReport
												.isValidPort(newport)) {
									port = newport;
								} else {
									bOK = false;
									msg = "downloader strategy: Pass!"
											+ " port:" + port + " newport:"
											+ newport + " threadId:"
											+ Thread.currentThread().getId();

								}

							} else {
								bOK = false;

								msg = "downloader strategy: Pass! Not support !80. threadId:"
										+ Thread.currentThread().getId();
							}
						}
					}
					String domain = null;
					if (bOK) {
						if (StrategyManager.HttpProxyType.TYPE == strategy.type
								|| StrategyManager.SocksProxyType.TYPE == strategy.type) {
							if (NetworkUtil
									.getProxy(
											context,
											(StrategyManager.SocksProxyType.TYPE == strategy.type)) == null) {
								bOK = false;
								msg = "downloader strategy: proxy is null. Pass! threadId:"
										+ Thread.currentThread().getId();
							}
						} else {
							// Other strategy types use the selector's cached direct ip,
							// re-resolved through directHelper when it is judged invalid; an empty
							// resolution skips the attempt.
							domain = selector.getDirectIp();
							if (directHelper != null
									&& !directHelper.isValid(ip, domain)) {
								selector.setDirectIp(null);
								domain = directHelper.resolveIp(getUrl());
								if (TextUtils.isEmpty(domain)) {
									bOK = false;
									msg = "downloader strategy: direct ip is null. Pass! threadId:"
											+ Thread.currentThread().getId();
								} else {
									selector.setDirectIp(domain);
								}
							}
							if (bOK) {
								strategy = strategy.copy();
								strategy.setHostAddress(new HostAddress(
										domain, port));
							}
						}
					}
				}

				// A skipped strategy continues to shouldRetry() without a request, report or
				// attemptIndex increment, and the cleanup in the later finally does not run for
				// that pass.
				if (!bOK) {
					DownloadLog.info("FastDownloadTask", msg, null);
					continue;
				}

				requestException = null;
			} catch (Exception e) {
				requestException = e;
			}

			// Stays 0 when no response arrives, which is what the logs and report then show.
			int httpStatus = 0;
			try {
				if (requestException == null) {
					currentUrl = getUrl();
					prepareDomainPort();

					report.attempts = attemptIndex;
					getAddrCost = System.currentTimeMillis() - stepDNS;

					// Proxy flags are written into the shared request info on every attempt, so a
					// previous strategy's flags never carry over.
					HttpRequests.RequestInfo requestInfo = FastDownloadTask.requestInfo
							.get();
					requestInfo.apnProxy = useApnProxy;
					requestInfo.allowProxy = allowProxy;
					// The request goes to the rewritten URL while hostInfo comes from the original
					// URL, keeping the original host details alongside the ip address.
					request = HttpRequests.createRequest(context, getIp(), currentUrl,
							hostInfo, requestInfo);

					if (listener != null) {
						listener.onRequestCreated(request, getUrl(), getIp(), getSessionId());
					}
					notifyRequest(getUrl(), getIp(), request);
					notifyResponse(getUrl(), getIp(), request);
					
					HttpContext httpContext = HttpRequests.createHttpContext();
					response = httpClient.execute(request, httpContext);
					boolean succeeded = false;
					
					if (response != null) {

						httpStatus = response.getStatusLine().getStatusCode();

						// Only 200 and 206 go to handleResponse, and success also needs it to
						// return true; any other status, or no response, sets status code 3.
						if (HttpStatus.SC_OK == httpStatus
								|| HttpStatus.SC_PARTIAL_CONTENT == httpStatus) {
							if (handleResponse(response, result, taskState,
									httpStatus)) {
								result.getStatus().markSuccess();
								succeeded = true;
							}
						} else {
							result.getStatus().setCode(3);
							if (this.listener != null) {
								this.listener.onHttpError(getUrl(), getSessionId(), true);
							}
						}
					} else {
						result.getStatus().setCode(3);
					}
					if (!succeeded) {
						attemptIndex++;
					}
					long endTime = SystemClock.uptimeMillis();
					result.getProcess().startTime = startMills;
					result.getProcess().endTime = endTime;
					result.getProcess().duration = endTime - startMills;

					NetInfo dnsInfo = DnsManager.getInstance(context).getDnsInfo();
					
					// The timing fields are zeroed on every attempt, so the failure logs print
					// zeros for connect and send times.
					connectTime = 0;
					send_Count = 0;
					proxy_Count = 0;
					sendTime = 0;
					receiveTime = 0;
					parseTime = 0;
					
					if (result != null && !result.getStatus().isSuccess()) {
						if (this.listener != null) {
							this.listener.onDownloadFailed(getUrl(), getSessionId(),
									result.getPath(), response);
						}
					}
					// Logging, helper feedback and report filling happen only when not cancelled;
					// a cancelled attempt still reaches reportResult below with a partly filled
					// report.
					if (!taskState.isCancelled()) {
						retryLog = (this.retryLog + "--["
								+ result.getContent().length + "," + index + "]");
						if (!result.getStatus().isSuccess()) {
							StringBuilder log = new StringBuilder();
							log.append("Downloader, fail to download:");
							log.append(getUrl())
							   .append(", dns=").append(dnsInfo)
							   .append(",thread="+Thread.currentThread().getId())
							   .append( ", apn=" + NetworkEnv.getApn() + ", allowProxy=" + allowProxy + ", apnProxy=" + useApnProxy + ", useProxy="+( allowProxy?NetworkUtil.getProxy(context, useApnProxy):null)+", netAvailable=" + (NetworkUtil.isNetworkAvailable(context)))
							   .append( ", contentType="	+ result.getContent().contentType )
							   .append( ", duration=" +  result.getProcess().duration)
							   .append(", totalDuration=" + (SystemClock.uptimeMillis() - startTime))
							   .append(", size=(" + result.getContent().size
										+ "," + result.getContent().length + ")")
							   .append(", realsize=" + result.getContent().realSize)
							   .append( ", retry=(" + getAttemptCount() + ","	+ getRedirectCount() + ")")
							   .append(", reason=" + result.getStatus().getReason())
							   .append(", httpStatus=" + httpStatus)
							   .append(", strategy=")
                               .append(strategy != null ? strategy.toString() : "N/A")
							   .append(", clientip=" + result.getContent().clientIp)
							   .append(", getIP:(" + getAddrCost	+ ")")
							   .append( ", connect:(" + this.connectTime + ","+ this.connectTime + ")")
							   .append(", exeReqest:(" + this.sendTime + ","+ this.sendTime + ")")
							   .append(", sendReq:("+ this.sendTime + ")")
							   .append(", recvRsp:(" + this.receiveTime + ")")
							   .append(", recvData:(" + retryLog + ")" )
							   .append(", Concurrent:(" + getConcurrent() + ")" );
							   
							DownloadLog.error("FastDownloadTask",
									log.toString(), null);

						} else {
							StringBuilder log = new StringBuilder();
				             log.append("succeed to download:" ).append(getUrl())
				                .append( ", dns=" ).append(dnsInfo)
				                .append(",, thread=" + Thread.currentThread().getId())
				                .append(", apn=" + NetworkEnv.getApn() + ", allowProxy=" + allowProxy + ", apnProxy=" + useApnProxy +", useProxy="+ (allowProxy?NetworkUtil.getProxy(context, useApnProxy):null))
				                .append(", duration=" +  result.getProcess().duration)
				                .append(", totalDuration=" + (SystemClock.uptimeMillis() - startTime))
				                .append(", size=(" + result.getContent().size
				    					+ "," + result.getContent().length + ")")
				                .append(", realsize=" + result.getContent().realSize)
				                .append(", retry=(" + getAttemptCount() + "," + getRedirectCount() + ")")
				                .append(", httpStatus="+httpStatus)
				                .append(", contentType=" + result.getContent().contentType)
				                .append(", strategy=")
                                .append(strategy != null ? strategy.toString() : "N/A")
				                .append(", clientip=" + result.getContent().clientIp)
				                .append(", getIP:(" + getAddrCost + ")")
				                .append(", connect:(" + 0 + ","
				                        + 0 + ")")
				                .append(", exeReqest:(" + 0 + ","
				                        + 0 + ")")
				                .append(", sendReq:(" + 0 + ")")
				                .append(", recvRsp:(" + 0 + ")")
				                .append(", recvData:(" + retryLog + ")")
				                .append(", Concurrent:(" + getConcurrent() + ")");
							
							DownloadLog.info("FastDownloadTask", log.toString(), null);
						}

						// Direct-type outcomes go to proxyHelper and proxy-type outcomes to
						// directHelper, keyed by request ip and the rewritten URL's host key;
						// their exceptions are only logged so they cannot fail the attempt.
						if (strategy != null && proxyHelper != null) {
							if (StrategyManager.DirectType.TYPE == strategy.type) {
								try {
									proxyHelper
											.report(getIp(),
													DownloadReport.toHostKey(currentUrl),
													result.getStatus()
															.isSuccess());
								} catch (Exception e) {
									DownloadLog.info("FastDownloadTask", "", e);
								}

							}
						}
						if (strategy != null && directHelper != null) {
							if (StrategyManager.ProxyType.TYPE == strategy.type) {
								try {
									directHelper
											.report(getIp(),
													DownloadReport.toHostKey(currentUrl),
													result.getStatus()
															.isSuccess());
								} catch (Exception e) {
									DownloadLog.info("FastDownloadTask", "", e);
								}

							}
						}
						
						report.endTime = System.currentTimeMillis();
						report.fileSize = getFileSize();
						report.response = response;
						report.httpStatus = httpStatus;
						report.error = null;

						report.strategyHost = (strategy != null && strategy.getHostAddress() != null) ? strategy.getHostAddress().ip : null;
						String clientIp = result.getContent().clientIp;

						// Time spent before this attempt, for example 10000 ms since construction
						// minus a 3000 ms attempt gives 7000.
						report.totalTime = SystemClock.uptimeMillis()
								- startTime
								- result.getProcess().duration;

						report.dnsTime = getAddrCost;
						report.connectCost = 0;
						report.sendCost = 0;

						report.retryIndex = index;

						result.setReport(report);
					}

					// reportResult is skipped once taskState says the result was already reported.
					if (!taskState.isReported()) {
						reportResult(result, report);
					}

					// Aborting after each attempt releases the connection before the next pass
					// builds a new request.
					if (request != null) {
						request.abort();
						request = null;
					}

					// Returning on success skips shouldRetry(), while the finally below still runs
					// cleanup().
					if (succeeded) {
						return;
					}

				} else {
					// Setup-failure path: it repeats the post-attempt bookkeeping, but with the
					// stored exception as the error and no request sent.
					Exception e = requestException;
					DownloadLog.error("FastDownloadTask", "", e);
					result.getStatus().setError(e);

					attemptIndex++;
					long endTime = SystemClock.uptimeMillis();
					result.getProcess().startTime = startMills;
					result.getProcess().endTime = endTime;
					result.getProcess().duration = endTime - startMills;

					NetInfo dnsInfo = DnsManager.getInstance(context).getDnsInfo();
					connectTime = 0;
					send_Count = 0;
					proxy_Count = 0;
					sendTime = 0;
					receiveTime = 0;
					parseTime = 0;
					if (result != null && !result.getStatus().isSuccess()) {
						if (this.listener != null) {
							this.listener.onDownloadFailed(getUrl(), getSessionId(),
									result.getPath(), response);
						}
					}
					if (!taskState.isCancelled()) {
						retryLog = (this.retryLog + "--["
								+ result.getContent().length + "," + index + "]");
						if (!result.getStatus().isSuccess()) {
							StringBuilder log = new StringBuilder();
							log.append("Downloader, fail to download:");
							log.append(getUrl())
							   .append(", dns=").append(dnsInfo)
							   .append(",thread="+Thread.currentThread().getId())
							   .append( ", apn=" + NetworkEnv.getApn() + ", allowProxy=" + allowProxy + ", apnProxy=" + useApnProxy + ", useProxy="+( allowProxy?NetworkUtil.getProxy(context, useApnProxy):null)+", netAvailable=" + (NetworkUtil.isNetworkAvailable(context)))
							   .append( ", contentType="	+ result.getContent().contentType )
							   .append( ", duration=" +  result.getProcess().duration)
							   .append(", totalDuration=" + (SystemClock.uptimeMillis() - startTime))
							   .append(", size=(" + result.getContent().size
										+ "," + result.getContent().length + ")")
							   .append(", realsize=" + result.getContent().realSize)
							   .append( ", retry=(" + getAttemptCount() + ","	+ getRedirectCount() + ")")
							   .append(", reason=" + result.getStatus().getReason())
							   .append(", httpStatus=" + httpStatus)
							   .append(", strategy=")
                               .append(strategy != null ? strategy.toString() : "N/A")
							   .append(", clientip=" + result.getContent().clientIp)
							   .append(", getIP:(" + getAddrCost	+ ")")
							   .append( ", connect:(" + this.connectTime + ","+ this.connectTime + ")")
							   .append(", exeReqest:(" + this.sendTime + ","+ this.sendTime + ")")
							   .append(", sendReq:("+ this.sendTime + ")")
							   .append(", recvRsp:(" + this.receiveTime + ")")
							   .append(", recvData:(" + retryLog + ")" )
							   .append(", Concurrent:(" + getConcurrent() + ")" );
							   
							   DownloadLog.error("FastDownloadTask", log.toString(),  e);

						} else {
							StringBuilder log = new StringBuilder();
				             log.append("succeed to download:" ).append(getUrl())
				                .append( ", dns=" ).append(dnsInfo)
				                .append(",, thread=" + Thread.currentThread().getId())
				                .append(", apn=" + NetworkEnv.getApn() + ", allowProxy=" + allowProxy + ", apnProxy=" + useApnProxy +", useProxy="+ (allowProxy?NetworkUtil.getProxy(context, useApnProxy):null))
				                .append(", duration=" +  result.getProcess().duration)
				                .append(", totalDuration=" + (SystemClock.uptimeMillis() - startTime))
				                .append(", size=(" + result.getContent().size
				    					+ "," + result.getContent().length + ")")
				                .append(", realsize=" + result.getContent().realSize)
				                .append(", retry=(" + getAttemptCount() + "," + getRedirectCount() + ")")
				                .append(", httpStatus="+httpStatus)
				                .append(", contentType=" + result.getContent().contentType)
				                .append(", strategy=")
                                .append(strategy != null ? strategy.toString() : "N/A")
				                .append(", clientip=" + result.getContent().clientIp)
				                .append(", getIP:(" + getAddrCost + ")")
				                .append(", connect:(" + 0 + ","
				                        + 0 + ")")
				                .append(", exeReqest:(" + 0 + ","
				                        + 0 + ")")
				                .append(", sendReq:(" + 0 + ")")
				                .append(", recvRsp:(" + 0 + ")")
				                .append(", recvData:(" + retryLog + ")")
				                .append(", Concurrent:(" + getConcurrent() + ")");
							
							DownloadLog.info("FastDownloadTask", log.toString(),
									null);
						}

						if (strategy != null && proxyHelper != null) {
							if (StrategyManager.DirectType.TYPE == strategy.type) {
								try {
									proxyHelper
											.report(getIp(),
													DownloadReport.toHostKey(currentUrl),
													result.getStatus()
															.isSuccess());
								} catch (Exception ex) {
									DownloadLog.info("FastDownloadTask", "", ex);
								}

							}
						}
						if (strategy != null && directHelper != null) {
							if (StrategyManager.ProxyType.TYPE == strategy.type) {
								try {
									directHelper
											.report(getIp(),
													DownloadReport.toHostKey(currentUrl),
													result.getStatus()
															.isSuccess());
								} catch (Exception ex) {
									DownloadLog.info("FastDownloadTask", "", ex);
								}

							}
						}

						report.endTime = System.currentTimeMillis();
						report.fileSize = getFileSize();
						report.response = response;
						report.httpStatus = httpStatus;
						report.error = e;

						report.strategyHost = (strategy != null && strategy.getHostAddress() != null) ? strategy.getHostAddress().ip : null;
						String clientIp = result.getContent().clientIp;
						report.totalTime = SystemClock.uptimeMillis()
								- startTime
								- result.getProcess().duration;

						report.dnsTime = getAddrCost;
						report.connectCost = 0;
						report.sendCost = 0;

						report.retryIndex = index;

						result.setReport(report);
					}

					if (!taskState.isReported()) {
						reportResult(result, report);
					}

					if (request != null) {
						request.abort();
						request = null;
					}
				}
			} catch (Throwable e) {
				DownloadLog.error("FastDownloadTask", "", e);
				result.getStatus().setError(e);

				attemptIndex++;
				long endTime = SystemClock.uptimeMillis();
				result.getProcess().startTime = startMills;
				result.getProcess().endTime = endTime;
				result.getProcess().duration = endTime - startMills;
				NetInfo dnsInfo = DnsManager.getInstance(context).getDnsInfo();
				connectTime = 0;
				send_Count = 0;
				proxy_Count = 0;
				sendTime = 0;
				receiveTime = 0;
				parseTime = 0;
				if (result != null && !result.getStatus().isSuccess()) {
					if (this.listener != null) {
						this.listener.onDownloadFailed(getUrl(), getSessionId(),
								result.getPath(), response);
					}
				}
				if (!taskState.isCancelled()) {
					retryLog = (this.retryLog + "--["
							+ result.getContent().length + "," + index + "]");
					if (!result.getStatus().isSuccess()) {
						StringBuilder log = new StringBuilder();
						log.append("Downloader, fail to download:");
						log.append(getUrl())
						   .append(", dns=").append(dnsInfo)
						   .append(",thread="+Thread.currentThread().getId())
						   .append( ", apn=" + NetworkEnv.getApn() + ", allowProxy=" + allowProxy + ", apnProxy=" + useApnProxy + ", useProxy="+( allowProxy?NetworkUtil.getProxy(context, useApnProxy):null)+", netAvailable=" + (NetworkUtil.isNetworkAvailable(context)))
						   .append( ", contentType="	+ result.getContent().contentType )
						   .append( ", duration=" +  result.getProcess().duration)
						   .append(", totalDuration=" + (SystemClock.uptimeMillis() - startTime))
						   .append(", size=(" + result.getContent().size
									+ "," + result.getContent().length + ")")
						   .append(", realsize=" + result.getContent().realSize)
						   .append( ", retry=(" + getAttemptCount() + ","	+ getRedirectCount() + ")")
						   .append(", reason=" + result.getStatus().getReason())
						   .append(", httpStatus=" + httpStatus)
						   .append(", strategy=")
                           .append(strategy != null ? strategy.toString() : "N/A")
						   .append(", clientip=" + result.getContent().clientIp)
						   .append(", getIP:(" + getAddrCost	+ ")")
						   .append( ", connect:(" + this.connectTime + ","+ this.connectTime + ")")
						   .append(", exeReqest:(" + this.sendTime + ","+ this.sendTime + ")")
						   .append(", sendReq:("+ this.sendTime + ")")
						   .append(", recvRsp:(" + this.receiveTime + ")")
						   .append(", recvData:(" + retryLog + ")" )
						   .append(", Concurrent:(" + getConcurrent() + ")" );
						   
						   DownloadLog.error("FastDownloadTask", log.toString(),  e);

					} else {
						StringBuilder log = new StringBuilder();
			             log.append("succeed to download:" ).append(getUrl())
			                .append( ", dns=" ).append(dnsInfo)
			                .append(",, thread=" + Thread.currentThread().getId())
			                .append(", apn=" + NetworkEnv.getApn() + ", allowProxy=" + allowProxy + ", apnProxy=" + useApnProxy +", useProxy="+ (allowProxy?NetworkUtil.getProxy(context, useApnProxy):null))
			                .append(", duration=" +  result.getProcess().duration)
			                .append(", totalDuration=" + (SystemClock.uptimeMillis() - startTime))
			                .append(", size=(" + result.getContent().size
			    					+ "," + result.getContent().length + ")")
			                .append(", realsize=" + result.getContent().realSize)
			                .append(", retry=(" + getAttemptCount() + "," + getRedirectCount() + ")")
			                .append(", httpStatus="+httpStatus)
			                .append(", contentType=" + result.getContent().contentType)
			                .append(", strategy=")
                            .append(strategy != null ? strategy.toString() : "N/A")
			                .append(", clientip=" + result.getContent().clientIp)
			                .append(", getIP:(" + getAddrCost + ")")
			                .append(", connect:(" + 0 + ","
			                        + 0 + ")")
			                .append(", exeReqest:(" + 0 + ","
			                        + 0 + ")")
			                .append(", sendReq:(" + 0 + ")")
			                .append(", recvRsp:(" + 0 + ")")
			                .append(", recvData:(" + retryLog + ")")
			                .append(", Concurrent:(" + getConcurrent() + ")");
						
						DownloadLog.info("FastDownloadTask", log.toString(),
								null);
					}

					if (strategy != null && proxyHelper != null) {
						if (StrategyManager.DirectType.TYPE == strategy.type) {
							try {
								proxyHelper
										.report(getIp(),
												DownloadReport
														.toHostKey(currentUrl),
												result.getStatus().isSuccess());

							} catch (Exception ex) {
								DownloadLog.info("FastDownloadTask", "", ex);
							}

						}
					}
					if (strategy != null && directHelper != null) {
						if (StrategyManager.ProxyType.TYPE == strategy.type) {
							try {
								directHelper
										.report(getIp(),
												DownloadReport
														.toHostKey(currentUrl),
												result.getStatus().isSuccess());
							} catch (Exception ex) {
								DownloadLog.info("FastDownloadTask", "", ex);
							}

						}
					}

					report.endTime = System.currentTimeMillis();
					report.fileSize = getFileSize();
					report.response = response;
					report.httpStatus = httpStatus;
					report.error = e;

					report.strategyHost = (strategy != null && strategy.getHostAddress() != null) ? strategy.getHostAddress().ip : null;
					String clientIp = result.getContent().clientIp;

					report.totalTime = SystemClock.uptimeMillis()
							- startTime
							- result.getProcess().duration;

					report.dnsTime = getAddrCost;
					report.connectCost = 0;
					report.sendCost = 0;

					report.retryIndex = index;

					result.setReport(report);
				}

				if (!taskState.isReported()) {
					reportResult(result, report);
				}

				if (request != null) {
					request.abort();
					request = null;
				}
			} finally {
				// Runs after every pass that reached this try, including the successful return.
				cleanup();
			}
		} while (shouldRetry());
	}
}
