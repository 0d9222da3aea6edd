/*
 * Tracks the device IP address and passes changes to Unity3DCallback.notifyIPChanged.
 * RegisterReceiver must be called first: it registers the shared receiver for connectivity
 * broadcasts and seeds currentIP. On each broadcast that reports a connection, the receiver
 * recomputes the address with GetIP and, if it differs, passes the old and new values on before
 * storing the new one. GetIP picks its lookup from the active network type and returns a status
 * text instead of an address when the device is offline.
 */
package com.velvenia.sdo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 该类监听网络变化
 */
public class NetworkUtil {
    /**
     * A single static receiver means UnregisterReceiver removes the same instance that
     * RegisterReceiver added.
     */
    private static NetBroadcastReceiver receiver = new NetBroadcastReceiver();
    /**
     * Holds either an address or one of GetIP's status texts, so going from disconnected to
     * connected also counts as a change.
     */
    public static String currentIP = null; // 当前IP

    public static void RegisterReceiver(Context context) {
        context.registerReceiver(receiver, getFilter());
        currentIP = GetIP(context);
    }

    public static void UnregisterReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }

    /**
     * 广播接收器的过滤器
     */
    private static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    // 广播接收器
    public static class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 网络连接状态改变
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // EXTRA_NO_CONNECTIVITY is true only when all connectivity is lost; a missing
                // extra defaults to false and is treated as connected.
                boolean isNetConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // Disconnect broadcasts are ignored, so currentIP keeps the last value until a
                // connection returns.
                if (isNetConnected) {
                    String ip = GetIP(context);
                    // TextUtils.equals handles null, so a null from getLocalIPAddress compares
                    // correctly against a non-null currentIP.
                    if (!TextUtils.equals(ip, currentIP)) {
                        Unity3DCallback.notifyIPChanged(currentIP, ip);
                        currentIP = ip;
                    }
                }
            }
        }
    }

    /**
     * 获取当前网络的IP
     */
    public static String GetIP(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (manager != null) {
            activeNetwork = manager.getActiveNetworkInfo();
        }
        if (null != activeNetwork) {
            if (activeNetwork.isConnected()) {
                // Mobile data reads interface addresses directly, Wi-Fi is handed to WifiUtil, and
                // other types such as Ethernet get fixed text.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //移动数据
                    return getLocalIPAddress();
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    //无线网络
                    return WifiUtil.getIPAddress(context);
                } else {
                    return "未知地址";
                }
            } else {
                return "请检测网络是否打开";
            }
        } else {
            return "已断开网络连接";
        }
    }

    // 移动获取本机IP
    public static String getLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first non-loopback address across all interfaces is returned, in
                    // enumeration order; it may be IPv6 and may belong to any interface.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("", ex.toString());
        }
        // null means no non-loopback address was found or enumeration threw SocketException.
        return null;
    }
}
