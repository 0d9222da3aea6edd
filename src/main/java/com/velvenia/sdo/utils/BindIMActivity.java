/*
 * Drives a QQ login and profile fetch through the Tencent SDK and reports the outcome through
 * Unity3DCallback.doBindIMResultCallback. Control runs from onCreate through BindQQ to login. The
 * SDK result returns via onActivityResult to loginListener, whose doComplete stores the token and
 * openid on the shared mTencent and then calls updateUserInfo. The profile listener adds that
 * openid to the profile JSON on a worker thread before reporting success.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity has no UI of its own: it starts QQ login on create, fetches the user profile,
 * reports it to Unity and finishes itself. A cancelled or failed login or profile request is
 * reported to Unity as ERROR_CANCEL or ERROR_FAIL, and the activity finishes too.
 */
public class BindIMActivity extends Activity {
	public static final String TAG = "BindIMActivity---";

	/**
	 * Lets the anonymous listeners and the worker thread finish this activity.
	 */
	private Activity activity = this;

	private Tencent mTencent = null;
	private UserInfo mInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BindQQ();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs out of the session whichever way the activity ends, so no login state outlives it.
		if (mTencent != null) {
			Log.d(TAG, "##### Tencent logout");
			mTencent.logout(this);
			mTencent = null;
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "##### onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "##### onResume");
		super.onResume();
	}

	private void BindQQ() {
		Log.d(TAG, "##### BindQQ Start");

		// The app id must already have been set through Common.SetQQAppID; its value is passed as
		// is.
		if (mTencent == null) {
			Log.e(TAG, "##### Tencent.createInstance QQAppID:" + Common.GetQQAppID());
			mTencent = Tencent.createInstance(Common.GetQQAppID(), this.activity);
		}
		Log.d(TAG, "##### Tencent.isSessionValid");

		mTencent.login(this, "all", loginListener);

		Log.d(TAG, "##### BindQQ End");
	}

	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			// The login response carries the access token, so it is not logged
			Log.d("QGSK", "login complete");
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only login and app-bar request codes are routed to loginListener. Without this call the
		// login result would never reach it.
		if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// A null or empty JSON response returns silently: Unity is not called and the activity
			// stays open.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);
		}

		/**
		 * Does nothing by default; each listener overrides only the steps it needs.
		 */
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Unity3DCallback.doBindIMResultCallback(ErrorCode.ERROR_FAIL, null);
			activity.finish();
		}

		@Override
		public void onCancel() {
			Unity3DCallback.doBindIMResultCallback(ErrorCode.ERROR_CANCEL, null);
			activity.finish();
		}
	}

	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
			String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
			String openId = jsonObject.getString(Constants.PARAM_OPEN_ID);
			// The session is set only when all three values are non-empty. A missing key throws
			// JSONException, which is swallowed, leaving the session without a token.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	

	private void updateUserInfo() {
		Log.d(TAG, "updateUserInfo");
		if (mTencent != null && mTencent.isSessionValid()) {

		} else {
			Log.d(TAG, "mTencent == null");
		}
		// Error and cancel are reported as for the login (BaseUiListener).
		IUiListener listener = new BaseUiListener() {
			@Override
			public void onComplete(final Object response) {
				Log.d(TAG, "#onComplete");
				// The thread adds the openid and reports success off the SDK callback, and it also
				// finishes the activity.
				new Thread() {
					public void run() {
						JSONObject json = (JSONObject) response;
						try {
							Log.d(TAG, "#add openid");
							Log.d(TAG, mTencent.getOpenId());
							// If the put fails, the profile is still reported as a success,
							// without the openid.
							json.put("openid", mTencent.getOpenId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d(TAG, json.toString());
						Unity3DCallback.doBindIMResultCallback(ErrorCode.SUCCESS, json);
						Log.d(TAG, "#Callback End");
						activity.finish();
					}
				}.start();
			}
		};
		Log.d(TAG, "GetUserInfo");
		// Builds the request from the token stored by initOpenidAndToken. Its error and cancel
		// outcomes come from BaseUiListener.
		mInfo = new UserInfo(this, mTencent.getQQToken());
		mInfo.getUserInfo(listener);
	}

}
