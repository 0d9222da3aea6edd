/*
 * Requests a URL on a background thread and hands the last line of the response body to the
 * listener. The listener gets null when nothing was read or the request failed. FileStorage uses
 * this class to report finished uploads and deletes to the business server.
 */
package com.velvenia.storage;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPost extends AsyncTask<Void, Integer, String> {

	private OnHttpPostListener mListener;
	String mResult;
	String mUrl;

	public HttpPost(String url, OnHttpPostListener l) {
		mListener = l;
		mUrl = url;
		// 查询参数含会话密钥，不写入日志
		int queryStart = url.indexOf('?');
		Log.d("HttpPost", queryStart >= 0 ? url.substring(0, queryStart) : url);
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			URL url = new URL(mUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			// 只保留最后一行
			while (((inputLine = buffer.readLine()) != null)) {
				mResult = inputLine + "\n";
			}
			buffer.close();
			conn.disconnect();
		} catch (Exception e) {

		}

		// This runs on the worker thread, so the listener's handling also happens off the main
		// thread.
		mListener.onResult(mResult);
		return null;
	}

	public interface OnHttpPostListener {
		void onResult(String result);
	}

}
