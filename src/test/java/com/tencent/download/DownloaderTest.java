/*
 * Robolectric tests that drive Downloader against the local CloudServer. They cover a full
 * download followed by a ranged resume, retries across strategies and ports, cancelling a queued
 * task, and the timeout when there is no network. Events turns the downloader's terminal callbacks
 * into a queue the test thread blocks on. Every test gets a new Downloader with HTTP Range
 * enabled. tearDown resets the server's chunk delay, and restores the strategy list and ports that
 * the retry test changes on the StrategyManager instance.
 */
package com.tencent.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.download.core.DownloadResult;
import com.tencent.download.core.strategy.StrategyManager;
import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	/**
	 * Each terminal callback is queued as {kind, url, result}. Progress callbacks only keep the
	 * last size reported.
	 */
	static class Events implements Downloader.DownloadListener {
		final BlockingQueue<Object[]> q = new LinkedBlockingQueue<>();
		/**
		 * Progress arrives on the download side and is read by the test thread, so the field is
		 * volatile to make the last value visible.
		 */
		volatile long size;

		public void onDownloadSucceed(String url, DownloadResult r) { q.add(new Object[] {"ok", url, r}); }
		public void onDownloadProgress(String url, long size, float percent) { this.size = size; }
		public void onDownloadFailed(String url, DownloadResult r) { q.add(new Object[] {"failed", url, r}); }
		public void onDownloadCanceled(String url) { q.add(new Object[] {"canceled", url, null}); }

		Object[] next() throws InterruptedException {
			// If no event arrives within 20 seconds, the poll returns null and the assertion fails
			// the test instead of hanging it.
			Object[] e = q.poll(20, TimeUnit.SECONDS);
			assertNotNull(e);
			return e;
		}
	}

	final Context context = RuntimeEnvironment.getApplication();
	final CloudServer cloud = CloudServer.get();
	final Events events = new Events();
	Downloader downloader;
	byte[] content;

	@Before
	public void setUp() {
		downloader = new Downloader(context, "1", "t");
		downloader.enableHTTPRange(true);
	}

	@After
	public void tearDown() {
		CloudServer.chunkDelayMs = 0;
		// This puts back one Direct, one Backup and one Proxy strategy, all on the server's single
		// port.
		StrategyManager.getInstance(context).setStrategies(StrategyManager.DirectType.TYPE, StrategyManager.BackupType.TYPE, StrategyManager.ProxyType.TYPE);
		StrategyManager.getInstance(context).setPorts("127.0.0.1", cloud.port());
	}

	String put(String name, int size) throws Exception {
		content = new byte[size];
		// The generator is seeded with the size, so the same size always yields the same bytes.
		// The content field keeps them for byte-for-byte comparison with the downloaded file.
		new Random(size).nextBytes(content);
		File f = cloud.object("1", "b", name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
		return cloud.url("1", "b", Const.FileType.File, name);
	}

	/**
	 * Asserts the event kind and returns the DownloadResult carried in slot 2.
	 */
	DownloadResult result(Object[] e, String kind) {
		assertEquals(kind, e[0]);
		return (DownloadResult) e[2];
	}

	@Test
	public void plainThenRangedDownloadIntoTheCache() throws Exception {
		String url = put("p", 20000);
		// With no partial file, the first download is expected to be a plain 200 response, and
		// progress should report the full 20000 bytes.
		assertTrue(downloader.download(url, events));
		Object[] e = events.next();
		assertEquals(url, e[1]);
		DownloadResult r = result(e, "ok");
		assertEquals(200, r.getReport().httpStatus);
		assertEquals(20000, events.size);
		assertArrayEquals(content, Files.readAllBytes(Paths.get(r.getPath())));
		assertEquals(new File(r.getPath()), downloader.getCacheFile(url));

		downloader.cleanCache();
		assertFalse(downloader.hasCache(url));
		// After cleanCache, the first 5000 bytes are placed as "<path>.part". The next download
		// then asks for "bytes=5000-", gets 206 with the remaining 15000 bytes, and still ends
		// with the whole file.
		Files.write(Paths.get(r.getPath() + ".part"), Arrays.copyOf(content, 5000));
		downloader.download(url, events);
		r = result(events.next(), "ok");
		assertEquals(206, r.getReport().httpStatus);
		assertEquals(15000, r.getContent().length);
		assertArrayEquals(content, Files.readAllBytes(Paths.get(r.getPath())));
		assertTrue(cloud.requests.get(cloud.requests.size() - 1).endsWith("/p bytes=5000-"));
		// A string that is not a URL is rejected at once with false, and no event is queued.
		assertFalse(downloader.download("no url", events));
	}

	@Test
	public void failingStatusIsRetriedThroughEachStrategyAndPortThenReported() throws Exception {
		int spare;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so any connection to that port fails.
		try (ServerSocket s = new ServerSocket(0)) {
			spare = s.getLocalPort();
		}
		StrategyManager sm = StrategyManager.getInstance(context);
		// There are four attempts: Direct on each of the two ports, then Backup and Proxy. The
		// attempt on the spare port never reaches the server, so only 3 requests are logged before
		// failure code 3 is reported.
		sm.setStrategies(StrategyManager.DirectType.TYPE, StrategyManager.DirectType.TYPE, StrategyManager.BackupType.TYPE, StrategyManager.ProxyType.TYPE);
		sm.setPorts("127.0.0.1", cloud.port(), spare);
		ShadowLog.clear();
		int before = cloud.requests.size();
		downloader.download("http://b-1.file.myqcloud.com/missing", events);
		assertEquals(3, result(events.next(), "failed").getErrorCode());
		assertEquals(3, cloud.requests.size() - before);
		String trace = ShadowLog.getLogsForTag("FastDownloadTask").toString();
		assertTrue(trace.contains("strategy run: Direct(127.0.0.1:" + cloud.port() + ")"));
		assertTrue(trace.contains("strategy run: Direct(127.0.0.1:" + spare + ")"));
		assertTrue(trace.contains("strategy run: Backup(127.0.0.1:" + cloud.port() + ")"));
		assertTrue(trace.contains("strategy run: Proxy(127.0.0.1:" + cloud.port() + ")"));
	}

	@Test
	public void taskCancelledWhileQueuedEndsBeforeItsFirstAttempt() throws Exception {
		// Only one task runs at a time. The 20 ms delay per chunk keeps the 163840-byte "busy"
		// download running, so "queued" is still waiting when it is cancelled.
		downloader.setMaxConcurrent(1);
		CloudServer.chunkDelayMs = 20;
		String busy = put("busy", 20 * 8192), queued = put("queued", 100);
		Events other = new Events();
		downloader.download(busy, events);
		downloader.download(queued, other);
		downloader.cancel(queued, other);
		assertEquals("canceled", other.next()[0]);
		result(events.next(), "ok");
		// The sleep gives a wrongly resumed task time to show up, either as a request for
		// "/queued" or as a second event on other.
		Thread.sleep(300);
		assertFalse(cloud.requests.toString().contains("/queued"));
		assertTrue(other.q.isEmpty());
	}

	@Test
	public void noNetworkFailsWithCode15OnceTheWaitTimesOut() throws Exception {
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		NetworkInfo was = cm.getActiveNetworkInfo();
		// The original network info is saved first, so the finally block can restore it for later
		// tests.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			downloader.download(put("n", 100), events);
			Object[] e;
			while ((e = events.q.poll(100, TimeUnit.MILLISECONDS)) == null) ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
			assertEquals(15, result(e, "failed").getErrorCode());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(was);
		}
	}
}
