// Stand-in for Tencent's downloader library (com.tencent.download): downloads each url through
// FastDownloadTask (Apache HttpClient) into a cache file per url, a few at a time.
package com.tencent.download;

import android.content.Context;
import android.net.Uri;

import com.tencent.download.common.thread.pool.TaskState;
import com.tencent.download.core.DownloadResult;
import com.tencent.download.core.task.BaseDownloadTask;
import com.tencent.download.module.log.DownloadLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Downloader {
	/** Callbacks for one download; the first argument is the url given to download(). */
	public interface DownloadListener {
		void onDownloadSucceed(String url, DownloadResult result);

		void onDownloadProgress(String url, long downloadSize, float percent);

		void onDownloadFailed(String url, DownloadResult result);

		void onDownloadCanceled(String url);
	}

	private final Context context;
	private final File dir;
	// plain http only: the https factory needs classes that android-all replaces with older ones
	private final CloseableHttpClient client = HttpClients.custom().disableAutomaticRetries().setConnectionManager(
			new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
		Thread t = new Thread(r, "Downloader");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Job> jobs = new HashMap<>();
	private volatile boolean httpRange;
	private int count;

	public Downloader(Context context, String appId, String persistenceId) {
		this.context = context.getApplicationContext();
		NetworkEnv.init(context);
		dir = new File(context.getCacheDir(), "downloader/" + appId + "_" + persistenceId);
		dir.mkdirs();
	}

	public void setMaxConcurrent(int n) {
		if (n > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(n);
			executor.setCorePoolSize(n);
		} else {
			executor.setCorePoolSize(n);
			executor.setMaximumPoolSize(n);
		}
	}

	/** With range on, a download resumes from what an earlier, broken one left. */
	public void enableHTTPRange(boolean enable) {
		httpRange = enable;
	}

	/** False for a url that has no host. A url already on its way gets the listener added. */
	public boolean download(final String url, final DownloadListener listener) {
		if (url == null || listener == null || Uri.parse(url).getHost() == null) return false;
		final File cache = getCacheFile(url);
		if (cache != null) {
			executor.execute(() -> {
				DownloadResult result = new DownloadResult(cache.getPath());
				result.getStatus().markSuccess();
				listener.onDownloadSucceed(url, result);
			});
			return true;
		}
		synchronized (jobs) {
			Job job = jobs.get(url);
			if (job == null) {
				jobs.put(url, job = new Job(url, ++count));
				executor.execute(job);
			}
			job.listeners.add(listener);
		}
		return true;
	}

	/** The listener hears onDownloadCanceled; the download stops when no listener is left. */
	public void cancel(String url, DownloadListener listener) {
		synchronized (jobs) {
			Job job = jobs.get(url);
			if (job == null || !job.listeners.remove(listener)) return;
			if (job.listeners.isEmpty()) {
				jobs.remove(url);
				job.state.cancel();
			}
		}
		listener.onDownloadCanceled(url);
	}

	public void cancelAll() {
		List<Job> all;
		synchronized (jobs) {
			all = new ArrayList<>(jobs.values());
			jobs.clear();
		}
		for (Job job : all) {
			job.state.cancel();
			for (DownloadListener l : job.listeners) l.onDownloadCanceled(job.url);
			job.listeners.clear();
		}
	}

	public boolean hasCache(String url) {
		return getCacheFile(url) != null;
	}

	/** The downloaded file of url, null when there is none. */
	public File getCacheFile(String url) {
		File f = file(url);
		return f.isFile() ? f : null;
	}

	public void cleanCache() {
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
	}

	private File file(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private class Job implements Runnable, BaseDownloadTask.Listener {
		final String url;
		final int index;
		final TaskState state = new TaskState();
		final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

		Job(String url, int index) {
			this.url = url;
			this.index = index;
		}

		@Override
		public void run() {
			File cache = file(url);
			File part = new File(cache.getPath() + ".part");
			if (!httpRange) part.delete();
			DownloadResult result = new DownloadResult(part.getPath());
			BaseDownloadTask.create(context, url, client, part.getPath(), this, index).execute(state, result);
			if (result.getStatus().isSuccess() && part.renameTo(cache)) result.setPath(cache.getPath());
			synchronized (jobs) {
				if (jobs.get(url) == this) jobs.remove(url);
			}
			if (state.isCancelled()) return;
			if (!result.getStatus().isSuccess()) DownloadLog.error("Downloader", "#" + index + " failed " + url + ": " + result.getErrorCode() + " " + result.getMessage(), null);
			for (DownloadListener l : listeners) {
				if (result.getStatus().isSuccess()) l.onDownloadSucceed(url, result);
				else l.onDownloadFailed(url, result);
			}
		}

		@Override
		public void onRequestCreated(HttpGet request, String url, String ip, String sessionId) {
			DownloadLog.info("Downloader", "#" + index + " request " + request.getURI() + " for " + url, null);
		}

		@Override
		public void onHttpError(String url, String sessionId, boolean willRetry) {
			DownloadLog.info("Downloader", "#" + index + " http error " + url, null);
		}

		@Override
		public void onDownloadFailed(String url, String sessionId, String path, HttpResponse response) {
			DownloadLog.info("Downloader", "#" + index + " attempt failed " + url + " " + (response == null ? "" : response.getStatusLine()), null);
		}

		@Override
		public void onProgress(String url, long size, float percent) {
			for (DownloadListener l : listeners) l.onDownloadProgress(url, size, percent);
		}
	}
}
