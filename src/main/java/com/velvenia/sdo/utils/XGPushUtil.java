/*
 * Exposes Tencent's XG push library to Unity code as static methods, each passing
 * UnityPlayer.currentActivity as the Android context. Register, BindAccount and UnbindAccount each
 * call XGPushManager.registerPush, with no account, the given account, or the literal "*". The
 * first two log the callback result under the "TPush" tag, and the third discards it. The
 * remaining methods forward tag, debug, token and credential calls to XGPushManager or
 * XGPushConfig unchanged.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.unity3d.player.UnityPlayer;

public class XGPushUtil {
	/**
	 * 注册推送服务
	 */
	public static void Register() {
		// On success the callback's data argument is logged as the device token. On failure the
		// error code and message are logged.
		XGPushManager.registerPush(UnityPlayer.currentActivity,
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.d("TPush", "注册成功，设备token为：" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});
	}

	/**
	 * 开启信鸽服务
	 */
	public static void StartService() {
		Context currentActivity = UnityPlayer.currentActivity;
		// Starts XGPushService through an explicit Intent built from the current activity.
		currentActivity.startService(new Intent(currentActivity, XGPushService.class));
	}

	/**
	 * 绑定账号
	 */
	public static void BindAccount(String account) {
		// Same registration and logging as Register, but linked to the given account string.
		XGPushManager.registerPush(UnityPlayer.currentActivity, account,new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.d("TPush", "注册成功，设备token为：" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg){
						Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});
	}

	/**
	 * 解除绑定
	 */
	public static void UnbindAccount() {
		// Registers under the account "*". Both callbacks are empty, so success and failure leave
		// no trace.
		XGPushManager.registerPush(UnityPlayer.currentActivity, "*",
				new XGIOperateCallback() {

					@Override
					public void onSuccess(Object data, int flag) {
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
					}
				});
	}

	/**
	 * 停止推送服务
	 */
	public static void Unregister() {
		XGPushManager.unregisterPush(UnityPlayer.currentActivity);
	}

	/**
	 * 设置标签
	 */
	public static void setTag(String tag) {
		XGPushManager.setTag(UnityPlayer.currentActivity, tag);
	}

	/**
	 * 删除标签
	 */
	public static void deleteTag(String tag) {
		XGPushManager.deleteTag(UnityPlayer.currentActivity, tag);
	}

	/**
	 * 设置debug开关
	 */
	public static void EnableDebug(boolean b) {
		XGPushConfig.enableDebug(UnityPlayer.currentActivity, b);
	}

	/**
	 * 获取当前设备token
	 */
	public static String getToken() {
		// Reads the stored token from XGPushConfig, so it reflects the last registration the
		// library saved.
		return XGPushConfig.getToken(UnityPlayer.currentActivity);
	}

	/**
	 * @param accessId 信鸽上申请的appId
	 */
	public static void setAccessId(long accessId) {
		XGPushConfig.setAccessId(UnityPlayer.currentActivity, accessId);
	}

	/**
	 * @param accessKey 信鸽上申请的appKey
	 */
	public static void setAccessKey(String accessKey) {
		XGPushConfig.setAccessKey(UnityPlayer.currentActivity, accessKey);
	}
}
