package com.velvenia.storage;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launcher (not a test): mvn -q test -Dtest=StorageJobsRunner */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsRunner {
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		StorageJobs.run(activity);
	}
}
