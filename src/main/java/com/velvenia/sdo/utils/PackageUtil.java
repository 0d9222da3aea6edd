/*
 * Reads this app's package name, version name, version code and launcher icon through
 * PackageManager. Each query has a no-argument form that uses UnityPlayer.currentActivity and an
 * overload that takes an Activity. Failures are caught and become null for the name, version-name
 * and icon queries and -1 for the version code. The icon path runs from getIcon to getIconBitmap
 * to getIconDrawable, drawing any non-bitmap drawable into a new bitmap.
 */
package com.velvenia.sdo.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.unity3d.player.UnityPlayer;

public class PackageUtil {
    /**
     * 获取应用包名
     */
    public static String getPackageName() {
        return getPackageName(UnityPlayer.currentActivity);
    }

    public static String getPackageName(Activity context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取程序当前版本号(versionName的内容)
     */
    public static String getVersionName() {
        return getVersionName(UnityPlayer.currentActivity);
    }

    public static String getVersionName(Activity context) {
        try {
            String pkName = context.getPackageName();
            // Flags 0 requests only the basic PackageInfo, which already includes versionName and
            // versionCode.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取程序当前版本号(versionCode的内容)
     */
    public static int getVersionCode() {
        return getVersionCode(UnityPlayer.currentActivity);
    }

    public static int getVersionCode(Activity context) {
        try {
            String pkName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            // -1 is the failure value callers must test for, in place of an exception.
            return -1;
        }
    }

    /**
     * 获取应用程序的ICON
     */
    public static Bitmap getIcon() {
        return getIconBitmap(UnityPlayer.currentActivity);
    }

    public static Bitmap getIconBitmap(Activity context) {
        Drawable ico = getIconDrawable(context);
        if (ico != null) {
            // An icon that is not a BitmapDrawable (adaptive, vector) is drawn into a bitmap.
            if (!(ico instanceof BitmapDrawable)) {
                // The bitmap uses the drawable's intrinsic size: a 192x192 icon gives a 192x192
                // ARGB_8888 bitmap of 4 bytes per pixel, or 147,456 bytes.
                Bitmap bitmap = Bitmap.createBitmap(ico.getIntrinsicWidth(), ico.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                // A drawable's bounds start empty, so without setBounds draw would paint nothing.
                ico.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                ico.draw(new Canvas(bitmap));
                return bitmap;
            }
            BitmapDrawable bd = (BitmapDrawable) ico;
            if (bd != null) return bd.getBitmap();
        }
        return null;
    }

    public static Drawable getIconDrawable(Activity context) {
        Drawable drawable = null;
        try {
            String pkName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkName, 0);
            // loadIcon returns the system default icon when the app declares none, so the result
            // is non-null once getApplicationInfo succeeds.
            drawable = appInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
