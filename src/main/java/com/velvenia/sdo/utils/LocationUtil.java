/*
 * Logs the device position from the GPS provider. Register first logs the last cached fix, if
 * there is one, then subscribes one shared listener that logs each later fix and each provider
 * status change. Both paths go through markCurrLocation, which writes time, longitude, latitude
 * and altitude to the log and returns nothing. Register can take any Context, because it only uses
 * it to look up the location service, and the app must already hold location permission.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationUtil {
    private static String TAG = "LocationUtil";

    /**
     * One static listener serves every Register call, so each registration passes the same
     * instance and it stays reachable for the life of the class.
     */
    private static LocationListener listener = new LocationListener() {
        // 位置发生改变后调用
        @Override
        public void onLocationChanged(Location location) {
            markCurrLocation(location);
        }

        // provider 的在可用、暂停和服务区外状态发生改变时调用
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only the three documented provider states are logged; any other status value falls
            // through the switch silently.
            switch (status) {
                case android.location.LocationProvider.AVAILABLE:
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;
                case android.location.LocationProvider.OUT_OF_SERVICE:
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }

        // provider 被 enable 时调用，比如 GPS 被打开
        @Override
        public void onProviderEnabled(String provider) {
        }

        // provider 被 disable 时触发，比如 GPS 被关闭
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    // 开启一个定位监听
    public static void Register(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 方式（一）
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // getLastKnownLocation returns null when GPS has no cached fix, for example right after
        // boot, so the immediate log is skipped and only the listener reports.
        if (location != null) {
            markCurrLocation(location);
        }

        // 方式（二）
        // 5 秒更新一次，或最小位移变化超过 5 米更新一次
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, listener);
    }

    // 输出当前的位置数据
    private static void markCurrLocation(Location location) {
        // getTime is milliseconds since the Unix epoch in UTC, and it is logged raw.
        Log.i(TAG, "时间：" + location.getTime());
        Log.i(TAG, "经度：" + location.getLongitude());
        Log.i(TAG, "纬度：" + location.getLatitude());
        Log.i(TAG, "海拔：" + location.getAltitude());
    }
}
