/*
 * Drives NetworkUtil and BatteryUtil through real broadcasts and checks the PlatformCallback
 * messages with JSON arguments that they send to Unity. It also checks what NetworkUtil.GetIP
 * returns for each kind of network. The helpers shape the shadowed state: connect sets the active
 * network's type and connection, wifiAddress sets the Wi-Fi address to 10.0.0.last, and broadcast
 * sends an intent and idles the main looper so registered receivers run before the next assertion.
 */
package com.velvenia.sdo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkBatteryTest {
    private Activity activity;
    private ConnectivityManager connectivity;
    private WifiManager wifi;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    private void connect(int type, boolean connected) {
        // Subtype 0 and available true are fixed; only the type and the connected or disconnected
        // state vary.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void wifiAddress(int last) throws Exception {
        WifiInfo info = wifi.getConnectionInfo();
        // The cast lets values above 127 become the matching unsigned byte of the address.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, (byte) last}));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        // Broadcasts are delivered through the main looper, so without this idle the receivers
        // would not yet have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anIpChangeReachesUnityWithTheOldAndNewAddress() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, true);
        wifiAddress(7);
        NetworkUtil.RegisterReceiver(activity);
        // A broadcast while the address is unchanged sends nothing.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(UnityPlayer.messages.isEmpty());
        wifiAddress(8);
        // A broadcast flagged as having no connectivity is ignored, even though the address is now
        // 10.0.0.8.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue(UnityPlayer.messages.isEmpty());
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of("PlatformCallback.notifyIPChanged({\"oldIP\":\"10.0.0.7\",\"newIP\":\"10.0.0.8\"})"),
                UnityPlayer.messages);
        NetworkUtil.UnregisterReceiver(activity);
    }

    @Test
    public void getIpPerNetworkKind() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, true);
        // Wi-Fi is disabled here, yet GetIP still returns the Wi-Fi address, and the check after
        // it shows Wi-Fi is enabled again.
        wifi.setWifiEnabled(false);
        wifiAddress(9);
        assertEquals("10.0.0.9", NetworkUtil.GetIP(activity));
        assertTrue(wifi.isWifiEnabled());
        connect(ConnectivityManager.TYPE_MOBILE, true);
        // A connected mobile network returns the local interface address; a disconnected network
        // and a missing network info each return their own fixed text.
        assertEquals(NetworkUtil.getLocalIPAddress(), NetworkUtil.GetIP(activity));
        connect(ConnectivityManager.TYPE_WIFI, false);
        assertEquals("请检测网络是否打开", NetworkUtil.GetIP(activity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("已断开网络连接", NetworkUtil.GetIP(activity));
        // intToIp reads the lowest byte first: 0x0100A8C0 has bytes C0, A8, 00, 01 from the low
        // end, which give 192, 168, 0, 1.
        assertEquals("192.168.0.1", WifiUtil.intToIp(0x0100A8C0));
    }

    @Test
    public void batteryLowThenOkayReachUnityAfterRegistering() {
        // This low-battery broadcast comes before registering and must add no message.
        broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        BatteryUtil.RegisterReceiver(activity);
        broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        broadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        // After registering, low maps to state 0 and okay to state 1, in the order they were
        // received.
        assertEquals(List.of("PlatformCallback.notifyBatteryChanged({\"state\":0})",
                "PlatformCallback.notifyBatteryChanged({\"state\":1})"), UnityPlayer.messages);
        BatteryUtil.UnregisterReceiver(activity);
    }
}
