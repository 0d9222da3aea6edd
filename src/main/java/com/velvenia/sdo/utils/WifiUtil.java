/*
 * Tracks the connected Wi-Fi network's signal and IP address through Android's WifiManager.
 * GetWifiManager stores the manager in a static field that the polling task reads.
 * SetRssiChangedTimer starts a Timer task that maps the current RSSI to a Rssi_Level bucket and
 * posts the bucket's ordinal to a static Handler. getIPAddress and intToIp turn the connection's
 * integer address into dotted text.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class WifiUtil{
	/**
	 * Buckets travel as ordinals in Message.what and are read back by index, so reordering these
	 * constants changes which bucket a message decodes to.
	 */
	public enum Rssi_Level{
		Signal_Best,
		Signal_Better,
		Signal_Normal,
		Signal_Worse,
		Signal_No
	}
	/**
	 * Set only by GetWifiManager, which must run before SetRssiChangedTimer; otherwise each tick's
	 * call throws, and the catch below prints the stack trace.
	 */
	private static WifiManager wifiManager;
	public static void GetWifiManager(Context context){
		wifiManager= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	private static WifiInfo wifiInfo;
	private static int level;
	private static Handler handler;
	private static Timer timer;
	public static void SetRssiChangedTimer(){
		if (timer != null) timer.cancel();
		timer=new Timer();

		// First poll after 1 s, then every 5 s on the timer thread; each call cancels the previous
		// call's Timer and starts a new one.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					wifiInfo=wifiManager.getConnectionInfo();
					level=wifiInfo.getRssi();
					Message msg=new Message();
					// The ranges split dBm readings, for example -65 fails the first test, passes
					// the second, and posts ordinal 1 (Signal_Better).
					if(level<=0&&level>=-50){
						msg.what=Rssi_Level.Signal_Best.ordinal();
					}else if(level<-50&&level>=-70){
						msg.what=Rssi_Level.Signal_Better.ordinal();
					}else if(level<-70&&level>=-80){
						msg.what=Rssi_Level.Signal_Normal.ordinal();
					}else if(level<-80&&level>=-100){
						msg.what=Rssi_Level.Signal_Worse.ordinal();
					}else{
						msg.what=Rssi_Level.Signal_No.ordinal();
					}
					handler.sendMessage(msg);
				}catch(Exception e){
			         e.printStackTrace();
			     }
				
			}
		}, 1000, 5000);
		
		// Built with no Looper argument, so messages run on the Looper of the thread calling
		// SetRssiChangedTimer, and each call replaces the shared handler.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Rssi_Level rssiLevel= Rssi_Level.values()[msg.what];
				switch(rssiLevel){
				case Signal_Best:
					break;
				case Signal_Better:
					break;
				case Signal_Normal:
					break;
				case Signal_Worse:
					break;
				case Signal_No:
					break;
				}
			}
		};
	}
	public static String getIPAddress(Context context) {
		 try {
		    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		     boolean detect = wifiManager.isWifiEnabled();
		     if (!detect) {
		    	 // Wi-Fi is switched on first if it is off; any exception makes the method return
		    	 // null.
		    	 wifiManager.setWifiEnabled(true);
		     }
		// Wi-Fi enabled
		         WifiInfo w = wifiManager.getConnectionInfo();
		         int myIp =w.getIpAddress();
		         return  intToIp(myIp); 
		 } catch (Exception e) {
		  e.printStackTrace();
		  return null;
		 }
		}
		/**
		* 把ip地址数字转换成ip地址 
		*/
		public static String intToIp(int i) {
		 // Lowest byte comes first, for example 0x0100A8C0 gives 192.168.0.1.
		 return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		}
}
