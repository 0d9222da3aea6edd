/*
 * Drives one full cloud-storage round trip, for a made-up photo and a made-up text file, through
 * StorageUtil, and reads each result from the messages UnityPlayer collects. connect has to run
 * first. It sets the publisher, then points Config's sign addresses at the CloudServer and
 * registers ACCOUNT's session there. After each StorageUtil call, await waits for a message count
 * one higher than before. This relies on every call adding exactly one message; a call that adds
 * two would make the next await read the wrong reply.
 */
package com.velvenia.storage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.tencent.upload.CloudServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The game's part for cloud storage (called by the Unity launcher): a made-up photo and file make the round trip. */
public class StorageJobs {
	public static final String ACCOUNT = "10086";
	public static final String SESSION = "session-key-10086";

	/** Sets the publisher, then points the sign addresses at the loopback cloud, which knows ACCOUNT's session. */
	public static CloudServer connect(String publisher) {
		// setPublisher also writes Config.signUrl and filesignUrl, so it must come before the two
		// assignments below or it would overwrite them.
		StorageUtil.setPublisher(publisher);
		CloudServer cloud = CloudServer.get();
		Config.signUrl = cloud.signUrl("image");
		Config.filesignUrl = cloud.signUrl("file");
		cloud.addSession(ACCOUNT, SESSION);
		return cloud;
	}

	/** Runs the main looper until Unity holds n messages (20 s at most); returns the newest one's JSON. */
	public static JSONObject await(int n) throws Exception {
		// Idles the main looper so that results posted there get delivered. The loop stops at n
		// messages or after 20 seconds, whichever comes first, and the last message is read either
		// way; with no messages at all, get throws.
		for (long end = System.currentTimeMillis() + 20000; UnityPlayer.messages.size() < n && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Runs whatever is still queued on the main looper, even when the loop body never ran.
		shadowOf(Looper.getMainLooper()).idle();
		String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		// The JSON is taken from after the first '(' up to, but not including, the last character;
		// for example f({"a":1}) gives {"a":1}.
		return new JSONObject(last.substring(last.indexOf('(') + 1, last.length() - 1));
	}

	/** A made-up PNG photo of the given size. */
	public static File photo(File dir, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		File f = new File(dir, "made-up-" + width + "x" + height + ".png");
		try (OutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	public static void run(Activity activity) {
		try {
			roundTrip(activity);
		} catch (Exception e) {
			// Wraps checked exceptions so that run needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	private static void roundTrip(Activity activity) throws Exception {
		CloudServer cloud = connect("tencent");
		// The account time is the current Unix time in seconds, cast to int.
		StorageUtil.setAccount(ACCOUNT, (int) (System.currentTimeMillis() / 1000), SESSION, "role-1");
		File photo = photo(activity.getCacheDir(), 64, 48);
		File notes = new File(activity.getCacheDir(), "made-up-notes.txt");
		StringBuilder text = new StringBuilder();
		// Writes 60 lines; for example, i = 10 gives "Level 10: the key is under stone 3."
		for (int i = 1; i <= 60; i++) text.append("Level ").append(i).append(": the key is under stone ").append(i % 7).append(".\n");
		Files.write(notes.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		// The baseline count, so each await counts only messages added from here on.
		int n = UnityPlayer.messages.size();

		StorageUtil.uploadPhoto(photo.getPath(), "upload photo");
		JSONObject up = await(++n);
		String fileId = up.getString("fileId"), url = up.getString("url");
		StorageUtil.queryPhoto(fileId, "query photo");
		await(++n);
		// The copy goes straight through s_mPhoto and sends no Unity message, so there is no
		// await. Instead the loop polls the cloud for the copied object for up to 400 × 5 ms = 2 s
		// and only prints the outcome.
		StorageUtil.s_mPhoto.copy(fileId, fileId + "-copy");
		File copy = cloud.object(String.valueOf(Config.appid), Config.bucket, fileId + "-copy");
		for (int i = 0; i < 400 && !copy.isFile(); i++) Thread.sleep(5);
		System.out.println("StorageJobs: photo copied to " + fileId + "-copy: " + copy.isFile());
		StorageUtil.queryPhoto(fileId + "-copy", "query copy");
		await(++n);
		StorageUtil.downloadPhoto(fileId, url, "download photo");
		await(++n);
		StorageUtil.deletePhoto(fileId, "delete photo");
		await(++n);

		StorageUtil.uploadFile(Config.file_audio, notes.getPath(), "upload file");
		up = await(++n);
		fileId = up.getString("fileId");
		StorageUtil.queryFile(fileId, "query file");
		await(++n);
		StorageUtil.downloadFile(fileId, up.getString("url"), "download file");
		await(++n);
		StorageUtil.s_file.cleanCache();
		StorageUtil.downloadFile(fileId, "", "download file from its default address");
		await(++n);
		StorageUtil.deleteFile(fileId, "delete file");
		await(++n);

		System.out.println("StorageJobs: Unity received " + UnityPlayer.messages.size() + " messages:");
		for (String m : UnityPlayer.messages) System.out.println("  " + m);
	}
}
