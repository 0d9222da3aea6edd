/*
 * Runs FileStorage end to end through StorageUtil against a CloudServer obtained from
 * StorageJobs.connect, which the tests also use to inspect stored objects and recorded requests.
 * setUp clears StorageUtil.s_file so StorageUtil builds a new instance, then sets the account.
 * Each operation reports to Unity, and StorageJobs.await(n) returns the JSON of the n-th message,
 * so a test's awaits count up. tearDown resets the per-chunk delay that the cancel test raises.
 */
package com.velvenia.storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.upload.CloudServer;
import com.tencent.upload.Const;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
	Activity activity;
	CloudServer cloud;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		UnityPlayer.messages.clear();
		StorageUtil.s_file = null;
		cloud = StorageJobs.connect("heitao");
		StorageUtil.setAccount(StorageJobs.ACCOUNT, 1, StorageJobs.SESSION, "r");
	}

	@After
	public void tearDown() {
		CloudServer.chunkDelayMs = 0;
	}

	File bytes(int size) throws Exception {
		byte[] b = new byte[size];
		// The seed is the size, so a given size always gives the same bytes; the file is named f
		// plus the size, in the cache directory.
		new Random(size).nextBytes(b);
		return Files.write(new File(activity.getCacheDir(), "f" + size).toPath(), b).toFile();
	}

	@Test
	public void uploadQueryDownloadDelete() throws Exception {
		File f = bytes(5000);
		StorageUtil.uploadFile(Config.file_video, f.getPath(), "u");
		JSONObject up = StorageJobs.await(1);
		assertEquals("SUCCESS", up.getString("code"));
		String id = up.getString("fileId");
		// The id is /video/, an eight-digit date folder and a 32-hex-digit name, and the returned
		// URL ends with it.
		assertTrue(id, id.matches("/video/\\d{8}/[0-9a-f]{32}"));
		assertTrue(up.getString("url").endsWith(id));

		StorageUtil.queryFile(id, "q");
		// The size is in whole kilobytes: 5000 bytes / 1024 = 4 with integer division.
		assertEquals("{\"size\":4}", StorageJobs.await(2).getString("info"));

		StorageUtil.downloadFile(id, up.getString("url"), "given");
		JSONObject got = StorageJobs.await(3);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(got.getString("path")).toPath()));
		// A download by URL is cached under that URL, and cleanCache removes the entry.
		assertTrue(StorageUtil.s_file.hasCache(up.getString("url")));
		StorageUtil.s_file.cleanCache();
		assertNull(StorageUtil.s_file.getCacheFile(up.getString("url")));
		// With an empty URL the download builds its own address, and the last recorded request
		// shows the sdofile01 host with fileAppid.
		StorageUtil.downloadFile(id, "", "default");
		got = StorageJobs.await(4);
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(got.getString("path")).toPath()));
		assertTrue(cloud.requests.get(cloud.requests.size() - 1).startsWith("GET sdofile01-" + Config.fileAppid + ".file.myqcloud.com/"));

		StorageUtil.deleteFile(id, "d");
		assertEquals("SUCCESS", StorageJobs.await(5).getString("code"));
		// The delete must have removed the object from the server, not just reported success.
		assertFalse(cloud.object(String.valueOf(Config.fileAppid), Config.fileBucket, id).exists());
	}

	@Test
	public void notificationRepliesThatAreNotJsonReachUnityAsFailures() throws Exception {
		for (String op : new String[] {"upload_success", "del_success"}) {
			// Each confirmation endpoint under busy replies with an HTML page. Pointing
			// filesignUrl there makes both upload and delete confirmations receive non-JSON
			// bodies, which must become ERROR_FAIL messages that keep the caller's extraData.
			Files.write(Files.createDirectories(cloud.object(String.valueOf(Config.fileAppid), Config.fileBucket, "busy").toPath()).resolve(op), "<html>busy</html>".getBytes());
		}
		Config.filesignUrl = cloud.url(String.valueOf(Config.fileAppid), Config.fileBucket, Const.FileType.File, "busy/");
		StorageUtil.s_file.doUploadSuccess("/video/d/u", "http://cloud/u", "up");
		assertEquals("ERROR_FAIL", StorageJobs.await(1).getString("code"));
		StorageUtil.s_file.doDeleteSuccess("/video/d/u", "del");
		JSONObject deleted = StorageJobs.await(2);
		assertEquals("ERROR_FAIL", deleted.getString("code"));
		assertEquals("del", deleted.getString("extraData"));
	}

	@Test
	public void destPathNamesTheType() {
		FileStorage fs = new FileStorage();
		// The type folder comes first, then the date, then the name; a type that is not one of the
		// known three, such as 7, goes under /other.
		assertEquals("/video/20260101/u", fs.GetDestPath(Config.file_video, "20260101", "u"));
		assertEquals("/audio/d/u", fs.GetDestPath(Config.file_audio, "d", "u"));
		assertEquals("/photo/d/u", fs.GetDestPath(Config.file_photo, "d", "u"));
		assertEquals("/other/d/u", fs.GetDestPath(7, "d", "u"));
	}

	@Test
	public void runningDownloadCancelsAfterProgressAndAllCancel() throws Exception {
		// 40 × 8192 = 327,680 bytes stored as big, with 20 ms per chunk, so the download still
		// runs when the cancel arrives.
		Files.copy(bytes(40 * 8192).toPath(), Files.createDirectories(cloud.object(String.valueOf(Config.fileAppid), Config.fileBucket, "").toPath()).resolve("big"));
		String url = cloud.url(String.valueOf(Config.fileAppid), Config.fileBucket, Const.FileType.File, "big");
		CloudServer.chunkDelayMs = 20;
		ShadowLog.clear();
		StorageUtil.downloadFile("big", url, "one");
		FileStorage fs = StorageUtil.s_file;
		// Waits for a progress log under tag TAG, idling the main looper on each pass so work
		// posted to it can run.
		while (ShadowLog.getLogsForTag("TAG").stream().noneMatch(l -> l.msg.startsWith("下载中"))) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
		fs.cancelDownload(url);
		assertEquals("ERROR_CANCEL", StorageJobs.await(1).getString("code"));
		// Cancelling reports ERROR_CANCEL and leaves no cache file for the URL.
		assertNull(fs.getCacheFile(url));

		fs.download("big", url, "all");
		fs.cancelDownLoadAll();
		assertEquals("ERROR_CANCEL", StorageJobs.await(2).getString("code"));
		// cancelDownLoadAll also reports ERROR_CANCEL and empties downloadList.
		assertTrue(fs.downloadList.isEmpty());
	}
}
