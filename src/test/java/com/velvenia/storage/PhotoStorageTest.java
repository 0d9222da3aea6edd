/*
 * Covers PhotoStorage through StorageUtil against a CloudServer from StorageJobs.connect: upload
 * with its confirmation and progress dialog, query, copy, refused uploads, pause, resume, cancel,
 * deletes, and downloads. Downloads go through two downloaders, chosen by the app id in the URL.
 * Each result reaches Unity as a JSON message, and StorageJobs.await(n) returns the n-th one.
 * setUp clears StorageUtil.s_mPhoto so each test gets a new instance, and tearDown resets the
 * per-chunk delay.
 */
package com.velvenia.storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PhotoStorageTest {
	Activity activity;
	CloudServer cloud;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		UnityPlayer.messages.clear();
		StorageUtil.s_mPhoto = null;
		cloud = StorageJobs.connect("tencent");
		StorageUtil.setAccount(StorageJobs.ACCOUNT, 1, StorageJobs.SESSION, "r");
	}

	@After
	public void tearDown() {
		CloudServer.chunkDelayMs = 0;
	}

	static String md5(File f) throws Exception {
		// Signum 1 keeps the digest positive, and %032x pads with leading zeros, so the result is
		// always 32 lowercase hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
	}

	File bytes(String name, int size) throws Exception {
		byte[] b = new byte[size];
		// Seeding with the size makes the bytes depend only on the size.
		new Random(size).nextBytes(b);
		return Files.write(new File(activity.getCacheDir(), name).toPath(), b).toFile();
	}

	JSONObject upload(File f) throws Exception {
		StorageUtil.uploadPhoto(f.getPath(), "x");
		// Awaits the message after those already recorded, so the helper can be called several
		// times in one test.
		return StorageJobs.await(UnityPlayer.messages.size() + 1);
	}

	@Test
	public void uploadConfirmsThenQueryAndCopyWorkOnTheStoredPhoto() throws Exception {
		File photo = StorageJobs.photo(activity.getCacheDir(), 64, 48);
		// The dialog is created first, so the test can see it showing during the upload and hidden
		// after success.
		StorageUtil.s_mPhoto.createProgressDialog();
		StorageUtil.uploadPhoto(photo.getPath(), "up");
		assertTrue(StorageUtil.s_mPhoto.m_pDialog.isShowing());
		JSONObject up = StorageJobs.await(1);
		assertEquals("SUCCESS", up.getString("code"));
		assertEquals("up", up.getString("extraData"));
		String id = up.getString("fileId");
		assertTrue(up.getString("url").contains("-" + Config.appid + "."));
		// A successful upload must also have sent an upload_success request naming the returned
		// fileid.
		assertTrue(cloud.requests.stream().anyMatch(r -> r.contains("/upload_success?") && r.contains("fileid=" + id)));
		assertFalse(StorageUtil.s_mPhoto.m_pDialog.isShowing());

		StorageUtil.queryPhoto(id, "q");
		JSONObject info = new JSONObject(StorageJobs.await(2).getString("info"));
		assertEquals(md5(photo), info.getString("md5"));
		// width and height come back as strings and size in whole kilobytes, for example 5000
		// bytes gives 5000 / 1024 = 4.
		assertEquals(photo.length() / 1024, info.getInt("size"));
		assertEquals("64", info.getString("width"));
		assertEquals("48", info.getString("height"));
		assertEquals("png", info.getString("type"));

		StorageUtil.s_mPhoto.copy(id, id + "-2");
		File copy = cloud.object(String.valueOf(Config.appid), Config.bucket, id + "-2");
		// copy sends no Unity message, so this polls up to 400 × 5 ms, about two seconds, for the
		// copied object to appear.
		for (int i = 0; i < 400 && !copy.isFile(); i++) Thread.sleep(5);
		assertEquals(md5(photo), md5(copy));
	}

	@Test
	public void refusedUploadsReportTheirCode() throws Exception {
		File photo = StorageJobs.photo(activity.getCacheDir(), 30, 20);
		cloud.block(md5(photo));
		// The server is told to refuse this content by its MD5, and the refusal reports as
		// ERROR_FAIL_DETECT; a file that does not exist gives ERROR_FAIL instead.
		assertEquals("ERROR_FAIL_DETECT", upload(photo).getString("code"));
		assertEquals("ERROR_FAIL", upload(new File(activity.getCacheDir(), "none.png")).getString("code"));
		// Signing at this local address is expected to fail, giving ERROR_FAIL with an empty
		// fileId.
		Config.signUrl = "http://127.0.0.1:1/";
		JSONObject noSign = upload(StorageJobs.photo(activity.getCacheDir(), 31, 20));
		assertEquals("ERROR_FAIL", noSign.getString("code"));
		assertEquals("", noSign.getString("fileId"));
	}

	@Test
	public void runningUploadPausesResumesAndCancels() throws Exception {
		CloudServer.chunkDelayMs = 30;
		File big = bytes("big.bin", 24 * 8192);
		StorageUtil.uploadPhoto(big.getPath(), "big");
		PhotoStorage photo = StorageUtil.s_mPhoto;
		while (photo.imgUploadTask == null || photo.imgUploadTask.getTaskState() != ITask.TaskState.SENDING) Thread.sleep(2);
		photo.pauseUpload();
		assertEquals(ITask.TaskState.PAUSE, photo.imgUploadTask.getTaskState());
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		// While paused, 1.2 s and a looper idle produce no message; after resume the upload
		// completes with SUCCESS.
		assertTrue(UnityPlayer.messages.isEmpty());
		photo.resumeUpload();
		assertEquals("SUCCESS", StorageJobs.await(1).getString("code"));

		StorageUtil.uploadPhoto(big.getPath(), "again");
		while (photo.imgUploadTask == null || photo.imgUploadTask.getTaskState() != ITask.TaskState.SENDING) Thread.sleep(2);
		ITask task = photo.imgUploadTask;
		// cancelUpload clears imgUploadTask and leaves the old task in CANCEL. The count stays at
		// one after waiting, so the cancelled upload sends no message.
		photo.cancelUpload();
		assertNull(photo.imgUploadTask);
		assertEquals(ITask.TaskState.CANCEL, task.getTaskState());
		Thread.sleep(900);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, UnityPlayer.messages.size());
	}

	@Test
	public void deleteConfirmsAndTakesTheWrittenOddPaths() throws Exception {
		String id = upload(bytes("d.bin", 3000)).getString("fileId");
		File object = cloud.object(String.valueOf(Config.appid), Config.bucket, id);
		// With a stale session key the delete still reports SUCCESS, but the object stays and no
		// del_success naming this id is sent.
		StorageUtil.s_mPhoto.mSessionKey = "stale";
		StorageUtil.deletePhoto(id, "d1");
		assertEquals("SUCCESS", StorageJobs.await(2).getString("code"));
		assertTrue(object.isFile());
		assertFalse(cloud.requests.stream().anyMatch(r -> r.contains("del_success") && r.contains(id)));

		StorageUtil.s_mPhoto.mSessionKey = StorageJobs.SESSION;
		StorageUtil.deletePhoto(id, "d2");
		assertEquals("SUCCESS", StorageJobs.await(3).getString("code"));
		assertFalse(object.exists());
		// Deleting the already removed object with extraData -197 still reports SUCCESS, and this
		// delete and the one before both sent del_success, giving a count of 2.
		StorageUtil.deletePhoto(id, "-197");
		assertEquals("SUCCESS", StorageJobs.await(4).getString("code"));
		assertEquals(2, cloud.requests.stream().filter(r -> r.contains("del_success") && r.contains(id)).count());
	}

	@Test
	public void downloadsThroughEitherDownloaderWithCacheFailureAndCancel() throws Exception {
		File a = bytes("a.bin", 5000);
		// Both URLs name the same object a, one under appid_XN and one under appid, and each copy
		// is stored under the matching app id before its download.
		String xn = cloud.url(String.valueOf(Config.appid_XN), Config.bucket, Const.FileType.Photo, "a");
		String own = cloud.url(String.valueOf(Config.appid), Config.bucket, Const.FileType.Photo, "a");
		for (String url : new String[] {xn, own}) {
			String appid = url.equals(xn) ? String.valueOf(Config.appid_XN) : String.valueOf(Config.appid);
			Files.copy(a.toPath(), Files.createDirectories(cloud.object(appid, Config.bucket, "").toPath()).resolve("a"));
			StorageUtil.downloadPhoto("a", url, url);
			JSONObject got = StorageJobs.await(UnityPlayer.messages.size() + 1);
			assertEquals("SUCCESS", got.getString("code"));
			assertEquals(md5(a), md5(new File(got.getString("path"))));
		}
		PhotoStorage photo = StorageUtil.s_mPhoto;
		// Each app id gets its own downloader, and the XN URL's cache entry is the one held by
		// mDownloaderXN.
		assertNotSame(photo.getDownloader(xn), photo.getDownloader(own));
		assertEquals(photo.getCacheFile(xn), photo.mDownloaderXN.getCacheFile(xn));
		photo.cleanCache();
		assertFalse(photo.hasCache(xn) || photo.hasCache(own));

		StorageUtil.downloadPhoto("a", own + "-missing", "gone");
		// A URL for an object that does not exist reports ERROR_FAIL.
		assertEquals("ERROR_FAIL", StorageJobs.await(3).getString("code"));

		// The 30 ms chunk delay keeps each download running until the cancel reaches it.
		CloudServer.chunkDelayMs = 30;
		photo.download("a", own, "one");
		photo.cancelDownload(own);
		assertEquals("ERROR_CANCEL", StorageJobs.await(4).getString("code"));
		photo.download("a", xn, "all");
		photo.cancelDownloadAll();
		assertEquals("ERROR_CANCEL", StorageJobs.await(5).getString("code"));
		assertTrue(photo.downloadList.isEmpty());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// After waiting and idling there are still exactly 5 messages, so the cancelled downloads
		// send nothing more.
		assertEquals(5, UnityPlayer.messages.size());
	}
}
