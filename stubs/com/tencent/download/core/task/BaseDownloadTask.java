// Stand-in for Tencent's downloader library (com.tencent.download): what FastDownloadTask builds on.
// One task downloads one url into a file, one attempt per strategy, resuming (Range) what the file holds.
package com.tencent.download.core.task;

import android.content.Context;
import android.net.Uri;

import com.tencent.download.common.http.HttpRequests;
import com.tencent.download.common.thread.pool.TaskState;
import com.tencent.download.core.DownloadReport;
import com.tencent.download.core.DownloadResult;
import com.tencent.download.core.net.HostAddress;
import com.tencent.download.core.strategy.StrategyManager;
import com.tencent.download.module.dns.IpCache;
import com.tencent.download.module.log.DownloadLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseDownloadTask {
	public interface Listener {
		void onRequestCreated(HttpGet request, String url, String ip, String sessionId);

		void onHttpError(String url, String sessionId, boolean willRetry);

		void onDownloadFailed(String url, String sessionId, String path, HttpResponse response);

		void onProgress(String url, long size, float percent);
	}

	protected static final ThreadLocal<HttpRequests.RequestInfo> requestInfo = ThreadLocal.withInitial(HttpRequests.RequestInfo::new);
	private static final AtomicInteger running = new AtomicInteger();

	protected final Context context;
	protected final HttpClient httpClient;
	protected HttpGet request;
	protected Listener listener;
	protected int index;
	protected int errorCount;
	protected int retryCount;
	protected int maxRetries = 1;
	protected StrategyManager.Selector selector;
	protected StrategyManager.Strategy strategy;
	protected StrategyManager.Strategy prevStrategy;
	protected StrategyManager.PortHelper portHelper;
	protected StrategyManager.IpHelper proxyHelper = new StrategyManager.IpHelper();
	protected StrategyManager.IpHelper directHelper = new StrategyManager.IpHelper();

	private final String url;
	private final String path;
	private final String sessionId = UUID.randomUUID().toString();
	private String host;
	private String ip;
	private int attemptCount;
	private TaskState state;

	protected BaseDownloadTask(Context context, String url, HttpClient client, String path, String extra, boolean useHeadRequest) {
		this.context = context;
		this.url = url;
		this.httpClient = client;
		this.path = path;
	}

	/** A task of the library's one kind, FastDownloadTask, downloading url into path. */
	public static BaseDownloadTask create(Context context, String url, HttpClient client, String path, Listener listener, int index) {
		BaseDownloadTask task = new FastDownloadTask(context, url, client, path, null, false);
		task.listener = listener;
		task.index = index;
		return task;
	}

	public final void execute(TaskState state, DownloadResult result) {
		this.state = state;
		initTask();
		running.incrementAndGet();
		try {
			download(state, result);
		} finally {
			running.decrementAndGet();
		}
	}

	public abstract void download(TaskState taskState, DownloadResult result);

	protected void initTask() {
		host = Uri.parse(url).getHost();
		HostAddress a = IpCache.getInstance().lookup(host);
		ip = a != null ? a.ip : host;
		portHelper = StrategyManager.getInstance(context).portHelper;
	}

	public String getUrl() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public String getIp() {
		return ip;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	public int getRedirectCount() {
		return 0;
	}

	/** Downloads running now, in every downloader. */
	public int getConcurrent() {
		return running.get();
	}

	public long getFileSize() {
		return new File(path).length();
	}

	/** Moves on to the next attempt, while the task is not cancelled and strategies remain. */
	protected boolean shouldRetry() {
		return !state.isCancelled() && ++attemptCount < (selector == null ? 1 : selector.size());
	}

	/** Asks only for the bytes the file lacks. */
	protected void notifyRequest(String url, String ip, HttpGet request) {
		long have = getFileSize();
		if (have > 0) request.setHeader("Range", "bytes=" + have + "-");
	}

	protected void notifyResponse(String url, String ip, HttpGet request) {
		DownloadLog.info("BaseDownloadTask", "send " + request.getRequestLine() + " ip:" + ip, null);
	}

	/** Writes the body (200 from the start, 206 after what the file holds); false if cut short or cancelled. */
	protected boolean handleResponse(HttpResponse response, DownloadResult result, TaskState taskState, int httpStatus) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) return false;
		boolean append = httpStatus == HttpStatus.SC_PARTIAL_CONTENT;
		long offset = append ? getFileSize() : 0;
		DownloadResult.Content c = result.getContent();
		c.size = entity.getContentLength();
		c.contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
		c.length = 0;
		long total = c.size < 0 ? -1 : offset + c.size;
		try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(path, append)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				if (taskState.isCancelled()) {
					request.abort();
					return false;
				}
				out.write(buf, 0, n);
				c.length += n;
				if (listener != null) listener.onProgress(url, offset + c.length, total > 0 ? (offset + c.length) / (float) total : 0f);
			}
		}
		c.realSize = getFileSize();
		return c.size < 0 || c.length == c.size;
	}

	protected void reportResult(DownloadResult result, DownloadReport report) {
		if (result.getStatus().isSuccess()) state.setReported();
		else errorCount++;
		DownloadLog.info("BaseDownloadTask", "report: " + report, null);
	}

	protected void cleanup() {
		requestInfo.remove();
	}
}
