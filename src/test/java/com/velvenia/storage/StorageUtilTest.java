/*
 * Tests StorageUtil's static setup. The first test checks the app ids and sign addresses that
 * setPublisher picks for a listed publisher and for an unlisted one. The second checks that calls
 * made on another thread take effect only once the main looper runs. It first resets the shared
 * statics and reconnects, so state left from earlier in the same JVM cannot leak in.
 */
package com.velvenia.storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {
	@Test
	public void setPublisherPicksIdsAndAddresses() {
		StorageUtil.setPublisher("heitao");
		assertEquals(10000001, Config.appid);
		assertEquals(10000002, Config.appid_XN);
		assertEquals(10000001, Config.fileAppid);
		assertTrue(Config.signUrl.endsWith("/image/heitao/") && Config.filesignUrl.endsWith("/file/heitao/"));
		// the session key travels in these addresses' queries, so only over TLS
		assertTrue(Config.signUrl.startsWith("https://") && Config.filesignUrl.startsWith("https://"));
		// An unlisted publisher swaps appid and appid_XN, changes fileAppid and uses the other
		// path in both sign addresses.
		StorageUtil.setPublisher("someone");
		assertEquals(10000002, Config.appid);
		assertEquals(10000001, Config.appid_XN);
		assertEquals(10000003, Config.fileAppid);
		assertTrue(Config.signUrl.endsWith("/image/tencent/") && Config.filesignUrl.endsWith("/file/tencent/"));
	}

	@Test
	public void callsFromOtherThreadsRunOnTheUiThreadAndSetAccountReachesBoth() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.messages.clear();
		StorageUtil.s_mPhoto = null;
		StorageUtil.s_file = null;
		StorageJobs.connect("tencent");
		Thread game = new Thread(() -> {
			StorageUtil.setAccount("acc", 5, "key", "role");
			StorageUtil.queryPhoto("none", "p");
		});
		game.start();
		game.join();
		// Still null right after join, because the game thread's calls were only queued on the
		// main looper.
		assertNull(StorageUtil.s_mPhoto);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("acc", StorageUtil.s_mPhoto.mAccountId);
		assertEquals("key", StorageUtil.s_mPhoto.mSessionKey);
		assertEquals("role", StorageUtil.s_file.mRoleId);
		assertEquals(5, StorageUtil.s_file.mAccountTime);
		assertNotNull(StorageUtil.s_file.m_pDialog);
		// Querying the id "none" is expected to end in an ERROR_FAIL message to Unity.
		assertTrue(StorageJobs.await(1).toString().contains("ERROR_FAIL"));
	}
}
