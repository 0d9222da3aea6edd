/*
 * Turns each plugin result into one JSON string and delivers it to the game through a single
 * private send method. Every public method passes a fixed callback name, an optional ErrorCode and
 * a run of key/value pairs. For example, cropPhoto(SUCCESS, "a.jpg", null) sends the keys
 * code=SUCCESS, fileName=a.jpg and extraData as an empty string. The two notify methods pass no
 * code, so their messages carry no "code" key.
 */
package com.velvenia.sdo.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands every result of the plugin back to the game: one JSON message per call, sent with
 * UnityPlayer.UnitySendMessage to the game object GAME_OBJECT, on the method named after the
 * callback. "code" carries the ErrorCode's name.
 */
public class Unity3DCallback {
	public static final String GAME_OBJECT = "PlatformCallback";

	/**
	 * The pairs must alternate key and value, with each key a String at an even index. Every value
	 * is read as pairs[i + 1], so the pairs need an even count.
	 */
	private static void send(String method, ErrorCode code, Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			// A null code leaves the key out rather than writing null, so the game can tell status
			// events from call results.
			if (code != null) json.put("code", code.name());
			for (int i = 0; i < pairs.length; i += 2) {
				// A null value is written as an empty string, so the key is always present. A
				// JSONObject value, such as profile, is nested as an object rather than flattened
				// into text.
				json.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (JSONException e) {
			// The failure is only logged, so the message is still sent below with whatever keys
			// were put before the exception.
			Log.e(Common.TAG, "Unity3DCallback." + method, e);
		}
		// The message is sent even after a JSON error, so the game always gets a reply for the
		// call.
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json.toString());
	}

	public static void notifyIPChanged(String oldIP, String newIP) {
		send("notifyIPChanged", null, "oldIP", oldIP, "newIP", newIP);
	}

	public static void notifyBatteryChanged(int state) {
		send("notifyBatteryChanged", null, "state", state);
	}

	/**
	 * The profile object is nested under "profile". If the profile is null, the value becomes an
	 * empty string.
	 */
	public static void doBindIMResultCallback(ErrorCode code, JSONObject profile) {
		send("doBindIMResultCallback", code, "profile", profile);
	}

	public static void cropPhoto(ErrorCode code, String fileName, String extraData) {
		send("cropPhoto", code, "fileName", fileName, "extraData", extraData);
	}

	public static void uploadPhoto(ErrorCode code, String fileId, String url, String extraData) {
		send("uploadPhoto", code, "fileId", fileId, "url", url, "extraData", extraData);
	}

	public static void deletePhoto(ErrorCode code, String fileId, String extraData) {
		send("deletePhoto", code, "fileId", fileId, "extraData", extraData);
	}

	public static void queryPhoto(ErrorCode code, String fileId, String info, String extraData) {
		send("queryPhoto", code, "fileId", fileId, "info", info, "extraData", extraData);
	}

	public static void downloadPhoto(ErrorCode code, String fileId, String path, String extraData) {
		send("downloadPhoto", code, "fileId", fileId, "path", path, "extraData", extraData);
	}

	public static void uploadFile(ErrorCode code, String fileId, String url, String extraData) {
		send("uploadFile", code, "fileId", fileId, "url", url, "extraData", extraData);
	}

	public static void deleteFile(ErrorCode code, String fileId, String extraData) {
		send("deleteFile", code, "fileId", fileId, "extraData", extraData);
	}

	public static void queryFile(ErrorCode code, String fileId, String info, String extraData) {
		send("queryFile", code, "fileId", fileId, "info", info, "extraData", extraData);
	}

	public static void downloadFile(ErrorCode code, String fileId, String path, String extraData) {
		send("downloadFile", code, "fileId", fileId, "path", path, "extraData", extraData);
	}
}
