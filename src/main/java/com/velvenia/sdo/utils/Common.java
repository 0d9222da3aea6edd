/*
 * Static hub of configuration and helpers shared between Unity and the Android side. Most members
 * are setter and getter pairs over static fields holding SDK app ids, a URL and feature flags;
 * they are written from outside and read elsewhere, and no lock guards them. Init and Uninit
 * attach and detach network helpers on UnityPlayer.currentActivity and are meant to be paired. The
 * remaining helpers resolve a data directory, query storage sizes, read or copy files from the APK
 * assets, and show a fatal-error dialog whose text and callback SetFatalMsg can replace.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common
{
	public static String TAG = "XNHD";

	/**
	 * Empty until SetQQAppID runs, and BindIMActivity passes it straight to
	 * Tencent.createInstance.
	 */
	public static String sQQAppID = "";
	public static String sWXAppID = "";
	public static String sSDKURL = "";
	private static String sPublisher = "";
	private static String sPlatformId = "";
	/**
	 * By default only the login panel is on; the other panel and GM flags start off.
	 */
	public static boolean sHasLoginPanel = true;
	public static boolean sHasZonePanel = false;
	public static boolean sNeedRequestZoneState = false;
	public static boolean sHasUserRule = false;
	public static boolean sHasPayPanel = false;
	public static boolean sHasGM = false;
	private static boolean sHasUserCentre = false;
	private static boolean sHasAccountCenter = false;
	private static boolean sHasExit = false;
	/**
	 * Bugly, TalkingData, XG push and QCloud default to enabled; ShareSDK, Facebook and CM default
	 * to disabled.
	 */
	private static boolean buglySupported = true;
	private static boolean talkingDataSupported = true;
	private static boolean xgPushSupported = true;
	private static boolean shareSDKSupported = false;
	private static boolean qCloudSupported = true;
	public static String TDGA_CHANNEL_ID = "";
	private static boolean supportCM = false ;
	private static boolean cmCheckVersion = false;
	private static int cmVersionCode = 0 ;
	
	/**
	 * Default dialog message and button label, used until SetFatalMsg supplies non-null
	 * replacements.
	 */
	public static String fatalMsg = "解压时不幸遇到超级反派“未知错误”，请您重启游戏~";
	public static String fatalOKMsg = "确定";
	
	private static boolean facebookSupported = false;
	private static boolean facebookFriendListSupported = false;
	
	public static void Init()
	{
		// Does nothing until Unity has an activity. It fetches the Wi-Fi manager before starting
		// the RSSI timer and keeps that order.
		Activity activity = UnityPlayer.currentActivity;
		if(null != activity)
		{
			WifiUtil.GetWifiManager(activity);
			
			NetworkUtil.RegisterReceiver(activity);
			
			WifiUtil.SetRssiChangedTimer();
		}
	}

	public static void Uninit()
	{
		Activity activity = UnityPlayer.currentActivity;
		if(null != activity)
		{
			// Only the network receiver is unregistered here; the Wi-Fi timer started in Init is
			// left as is.
			NetworkUtil.UnregisterReceiver(activity);
		}
	}

	/**
	 * Uses the external app files directory when SDCardUtil reports a card, otherwise the internal
	 * files directory. Each has a built fallback such as
	 * "<external>/Android/data/<package>/files". The result is "" when there is no activity or an
	 * exception occurs.
	 */
	public static String GetPersistentDataPath()
	{
		String path = "";
		try{
			Activity activity = UnityPlayer.currentActivity;
			if(null != activity) 
			{
				if (SDCardUtil.ExistSDCard())
				{
					File externalFilesDir = activity.getExternalFilesDir(null);
					if (externalFilesDir != null)
					{
						path = externalFilesDir.getAbsolutePath();
						Log.i(TAG, "Got sdcard path :" + path);
					}
					// Path is still the initial literal only when getExternalFilesDir returned
					// null, so this branch builds the path by hand.
					if (path == "")
					{
						File sdcard = Environment.getExternalStorageDirectory();
						if (sdcard != null)
						{
							path = sdcard.getPath() + "/Android/data/" + activity.getPackageName() + "/files";
							Log.i(TAG, "Using fallback sdcard path :" + path);
						}
					}
				} else {

					File internalFilesDir = activity.getFilesDir();
					if (internalFilesDir != null)
					{
						path = internalFilesDir.getAbsolutePath();
						Log.i(TAG, "Got internal path :" + path);
					}
					else
					{
						File internal = Environment.getDataDirectory();
						if (internal != null)
						{
							path = internal.getPath() + "/data/" + activity.getPackageName() + "/files";
							Log.i(TAG, "Using fallback internal path :" + path);
						}
					}
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}
	
	public static long getFreeSpace(String path)
	{
		// Returns -1 when SDCardUtil throws; the units are whatever SDCardUtil returns.
		long ret = -1;
		try{
			File directory = new File(path);
			ret = SDCardUtil.getFreeSize(directory);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static long getUsableSpace(String path)
	{
		long ret = -1;
		try{
			File directory = new File(path);
			ret = SDCardUtil.getAvailableSize(directory);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static long getTotalSpace(String path)
	{
		long ret = -1;
		try{
			File directory = new File(path);
			ret = SDCardUtil.getAllSize(directory);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static String getSystemFreeSize()
	{
		String ret = "";
		try{
			// Formatter turns the raw byte count into a readable string such as "1.23 GB". The
			// result is "" on failure.
			ret = Formatter.formatFileSize(UnityPlayer.currentActivity, SDCardUtil.getSystemFreeSize());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Reads the whole stream in 1024-byte chunks and closes both streams in all cases. A read
	 * failure yields null, while a failure while closing propagates to the caller.
	 */
	private static byte[] readtextbytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try{
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
		} finally{   
			out.close();
			in.close();
		}
		return null;
	}

	/**
	 * The path is relative to the assets root. A missing asset logs the message and returns null
	 * instead of throwing.
	 */
	public static byte[] LoadAB(String path)
	{
		try {
			AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
			InputStream inputStream = assetManager.open(path);
			return readtextbytes(inputStream);
		} catch (IOException e) {
			Log.v("unity", e.getMessage()); 
			return null;
		}
	} 

	/**
	 * Creates the target file if needed and copies one byte per read through buffered streams. Any
	 * failure, including one while closing, returns false; because the finally block returns, a
	 * close error overrides an earlier true.
	 */
	public static boolean copyAssetsToSD(String fileName,String filePath){
		// 将assets中的文件拷贝到指定位置
		try{
			InputStream assetsFileInput = UnityPlayer.currentActivity.getAssets().open(fileName);

			BufferedInputStream bufferedInput = new BufferedInputStream(assetsFileInput);

			OutputStream fileOutput = null;
			BufferedOutputStream bufferedOutput = null;

			try {

				File outputFile = new File(filePath);
				if (!outputFile.exists()) {
					// 不存在则新建该文件
					outputFile.createNewFile();
				}

				fileOutput = new FileOutputStream(filePath);
				bufferedOutput = new BufferedOutputStream(fileOutput);

				byte[] data = new byte[1];
				while (bufferedInput.read(data) != -1) {
					bufferedOutput.write(data);
				}
				bufferedOutput.flush();

				return true;
			} catch (Exception e) {
				
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (bufferedOutput != null) bufferedOutput.close();
					if (fileOutput != null) fileOutput.close();
					bufferedInput.close();
					assetsFileInput.close();
				} catch (IOException err) {
					err.printStackTrace();
					return false;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Null text arguments keep the previous text, but the listener is always replaced; passing
	 * null restores the default exit behaviour.
	 */
	public static void SetFatalMsg(String msg, String ok, final CallbackListener<Integer> listener)
	{
		if(null != msg)
			Common.fatalMsg = msg;
		
		if(null != ok)
			Common.fatalOKMsg = ok;
		
		Common.fatalErrorlistener = listener;
	}
	
	public static CallbackListener<Integer> fatalErrorlistener ; 
	
	public static void ShowFatalErrorMsg()
	{
		// The dialog is built on the UI thread, so the work is posted there from whatever thread
		// calls this.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
			public void run()
			{
				if(Common.fatalErrorlistener == null) 
				{
					// With no listener, the callback given to errorExit uninits, finishes the
					// activity and ends the process with status 0.
					MiscUtil.errorExit(fatalMsg, fatalOKMsg, new CallbackListener<Integer>(){

						@Override
						public void callback(Integer ret) {
							Uninit();
							UnityPlayer.currentActivity.finish();
							System.exit(0);
						}
					});
				}
				else
				{
					MiscUtil.errorExit(fatalMsg, fatalOKMsg, fatalErrorlistener);
				}
			}
        });
	}

	public static void SetQQAppID(String appid)
	{
		sQQAppID = appid;
	}

	public static String GetQQAppID()
	{
		return sQQAppID;
	}

	public static void SetWXAppID(String appid)
	{
		sWXAppID = appid;
	}
	
	public static String GetWXAppID()
	{
		return sWXAppID;
	}
	
	public static void SetSDKURL(String url)
	{
		sSDKURL = url;
	}
	
	public static String GetSDKURL()
	{
		return sSDKURL;
	}
	
	public static void SetPublisher(String publisher)
	{
		sPublisher = publisher;
	}
	
	public static String GetPublisher()
	{
		return sPublisher;
	}
	
	public static void SetPlatformId(String platformId)
	{
		sPlatformId = platformId;
		// Both the setter and the getter log at error level on every call.
		Log.e(TAG, "######Set:"+sPlatformId);
	}
	
	public static String GetPlatformId()
	{
		Log.e(TAG, "######Get:"+sPlatformId);
		return sPlatformId;
	}
	
	public static void SetLoginPanel(boolean hasLoginPanel)
	{
		sHasLoginPanel = hasLoginPanel;
	}
	
	public static boolean HasLoginPanel()
	{
		return sHasLoginPanel;
	}
	
	public static void SetZonePanel(boolean hasZonePanel)
	{
		sHasZonePanel = hasZonePanel;
	}
	
	public static boolean HasZonePanel()
	{
		return sHasZonePanel;
	}
	
	public static void SetNeedRequestZoneState(boolean needRequestZoneState)
	{
		sNeedRequestZoneState = needRequestZoneState;
	}
	
	public static boolean NeedRequestZoneState()
	{
		return sNeedRequestZoneState;
	}
	
	public static void SetUserRule(boolean hasUserRule)
	{
		sHasUserRule = hasUserRule;
	}
	
	public static boolean HasUserRule()
	{
		return sHasUserRule;
	}
	
	public static void SetPayPanel(boolean hasPayPanel)
	{
		sHasPayPanel = hasPayPanel;
	}
	
	public static boolean HasPayPanel()
	{
		return sHasPayPanel;
	}
	
	public static void SetGM(boolean hasGM)
	{
		sHasGM = hasGM;
	}

	public static boolean HasGM()
	{
		return sHasGM;
	}
	
	public static CallbackListener<Integer> userCentrelistener ; 

	/**
	 * The user-centre flag turns on as soon as any listener is set, even a null one, and nothing
	 * here turns it back off.
	 */
	public static void SetUserCentre(CallbackListener<Integer> listener)
	{
		sHasUserCentre = true;
		userCentrelistener = listener;
	}

	public static boolean HasUserCentre()
	{
		return sHasUserCentre;
	}

	public static void ShowUserCentre()
	{
		// Passes 0 to the listener; without a listener this does nothing.
		if(userCentrelistener != null) userCentrelistener.callback(0);
	}
	
	public static void SetAccountCenter(boolean hasAccountCenter)
	{
		sHasAccountCenter = hasAccountCenter;
	}
	
	public static boolean HasAccountCenter()
	{
		return sHasAccountCenter;
	}
	
	public static void SetExit(boolean hasExit)
	{
		sHasExit = hasExit;
	}
	
	public static boolean HasExit()
	{
		return sHasExit;
	}
	
	public static CallbackListener<Void> tryQuitGamelistener; 
	
	public static void SetTryQuitGame(CallbackListener<Void> lis)
	{
		tryQuitGamelistener = lis;
	}
	
	public static void TryQuitGame()
	{
		// Without a registered listener this does nothing.
		if(tryQuitGamelistener != null) 
		{
			tryQuitGamelistener.callback(null);
		}
	}
	
	//bugly
	public static void SupportBugly(boolean support)
	{
		buglySupported = support;
	}
	
	public static boolean IsSupportBugly()
	{
		return buglySupported;
	}
	
	//talkingdata
	public static void SupportTalkingData(boolean support)
	{
		talkingDataSupported = support;
	}
	
	public static boolean IsSupportTalkingData()
	{
		return talkingDataSupported;
	}
	
	//xinge push
	public static void SupportXGPush(boolean support)
	{
		xgPushSupported = support;
	}
	
	public static boolean IsSupportXGPush()
	{
		return xgPushSupported;
	}
	
	//qcloud
	public static void SupportQCloud(boolean support)
	{
		qCloudSupported = support;
	}
	
	public static boolean IsSupportQCloud()
	{
		return qCloudSupported;
	}
	
	//sharesdk
	public static void SupportShareSDK(boolean support)
	{
		shareSDKSupported = support;
	}
	
	public static boolean IsSupportShareSDK()
	{
		return shareSDKSupported;
	}
	
	//talkingdata channel id
	public static void SetTalkingDataChannelID(String id)
	{
		TDGA_CHANNEL_ID = id;
	}

	//talkingdata get channel id
	public static String GetTalkingDataChannelID()
	{
		return TDGA_CHANNEL_ID;
	}
	
	//facebook
	public static void SupportFacebook(boolean support)
	{
		facebookSupported = support;
	}
	
	public static boolean IsSupportFacebook()
	{
		return facebookSupported;
	}
	
	//facebook friend list
	public static void SupportFacebookFriendList(boolean support)
	{
		facebookFriendListSupported = support;
	}
	
	public static boolean IsSupportFacebookFriendList()
	{
		return facebookFriendListSupported;
	}
	
	//cm
	public static void SupportCM(boolean support)
	{
		supportCM = support;
	}
	
	public static boolean IsCM()
	{
		return supportCM;
	}
	
	//cm check version
	public static void SupportCMCheckVersion(boolean support)
	{
		cmCheckVersion = support;
	}
	
	public static boolean IsCheckVersion()
	{
		return cmCheckVersion;
	}
	
	//cm check version code
	public static void CMVersionCode(int code)
	{
		// Read back only through getPubCode.
		cmVersionCode = code;
	}
	
	public static int getPubCode()
	{
		return cmVersionCode;
	}
}
