package com.velvenia.storage;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launcher (not a test): mvn -q test -Dtest=StorageJobsRunner */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsRunner {
	@Test
	public void run() throws Exception {
		StorageJobs.run(Robolectric.buildActivity(Activity.class).setup().get());
	}
}
