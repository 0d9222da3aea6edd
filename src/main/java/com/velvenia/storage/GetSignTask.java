/*
 * Fetches the signature for an upload or lookup. On a background thread it reads the reply from
 * the given URL, parses the last line as JSON and passes the sign field to the listener. It also
 * passes the date field when present. FileStorage uses that date as a folder in the upload path.
 */
package com.velvenia.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GetSignTask extends AsyncTask<Void, Integer, String> {

	private OnGetSignListener mListener;	
	String result;
	String sign;
	String date;
	//请求签名
	String urlSign;
	Context mContext = UnityPlayer.currentActivity;
	String mAppid = String.valueOf(Config.appid);
	String mBucket = Config.bucket;

	/**
	 * @param urlSign 要获取sign,在这进行写地址
	 */
	public GetSignTask(String urlSign,
			OnGetSignListener l) {
		mListener = l;
		this.urlSign=urlSign;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			//请求签名
			URL url = new URL(urlSign);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = null;
			// 只保留最后一行
			while (((inputLine = buffer.readLine()) != null)) {
				result = inputLine + "\n";
			}
			buffer.close();
			conn.disconnect();
	        JSONObject jsonObject = new JSONObject(result);
	        sign = jsonObject.getString("sign");
	        // date is optional. Without it, the listener receives null for date while sign can
	        // still be valid.
	        if(jsonObject.has("date") ){
	        	date = jsonObject.getString("date");
	        }
		} catch (Exception e) {
		}
		// This is called on the worker thread in every case. When the request or the parsing
		// fails, sign is null.
		mListener.onSign(sign,date);
		return null;
	}

	public interface OnGetSignListener {
		void onSign(String sign, String date);
	}

}
