/*
 * Android helpers called from Unity code. Each one reaches the platform through
 * UnityPlayer.currentActivity, so a current Activity must exist. They start a phone call, open a
 * QQ chat with an app-market fallback, read the device ID, copy and read plain-text clipboard
 * data, and show a one-button dialog that reports back through a callback. The calls are
 * independent of each other; only copy posts its own work to the UI thread.
 */
package com.velvenia.sdo.utils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MiscUtil {
    // 拨打电话
    public static void CallPhone(String num) {
        TelephonyManager telephonyManager =
                (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // A call is placed only in SIM_STATE_READY; absent, locked or unknown SIM states just log.
        int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                Log.i("TAG", "无SIM卡");
                break;
            case TelephonyManager.SIM_STATE_READY:
                Log.i("TAG", "SIM卡可用");
                // ACTION_CALL dials at once, with no confirmation screen, and needs the CALL_PHONE
                // permission. The number is appended as given, so 12345 becomes tel:12345.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
                UnityPlayer.currentActivity.startActivity(intent);
                break;
            default:
                Log.i("TAG", "SIM卡被锁定或未知状态");
                break;
        }
    }

    // 启动QQ客服
    public static void CallQQ(String num) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + num;
        Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        // resolveActivity returns null when no installed app handles the mqqwpa scheme. Checking
        // first matters because startActivity throws ActivityNotFoundException for an intent
        // nothing can handle.
        if (qqIntent.resolveActivity(manager) == null) {
            Uri uri = Uri.parse("market://search?q=pub:qq");//跳到应用市场搜索
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
            if (marketIntent.resolveActivity(manager) != null) {//可以接收
                UnityPlayer.currentActivity.startActivity(marketIntent);
            } else {
                Log.i("TAG", "没有应用商店，请下载");
            }
        } else {
            UnityPlayer.currentActivity.startActivity(qqIntent);
        }
    }

    /**
     * 获取手机IMEI码
     */
    public static String getIMEI() {
        // The empty string is returned only when no TelephonyManager exists; otherwise the value
        // comes straight from getDeviceId.
        String deviceId = "";
        TelephonyManager telephonyManager =
                (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    // 复制内容到剪切板
    public static void copy(final String content) {
        // The clipboard is written on the UI thread, so copy returns before the clip is set.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                //Level 11
                if (clipboard != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipData clip;
                    // The label "content" only describes the clip; the copied text is the
                    // argument.
                    clip = ClipData.newPlainText("content", content);
                    if (clip != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                }
            }
        });
    }

    // 获取剪切板数据
    public static String paste() {
        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);//得到ClipboardManager对象
        //Level 11
        if (clipboard == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return "";
        }
        // Only plain-text clips are read, and only their first item; any other MIME type yields an
        // empty string.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            // An item with no text returns null, unlike the empty-string results above.
            return text == null ? null : text.toString();
        }
        return "";
    }

    // 系统错误弹窗后退出
    public static void errorExit(String content, String btnName, final CallbackListener<Integer> listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setMessage(content);
        builder.setPositiveButton(btnName,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener always receives 0 before the dialog is dismissed; with a
                        // null listener the dialog is only dismissed.
                        if (listener != null) listener.callback(0);
                        dialog.dismiss();
                    }
                }
        );
        // The dialog keeps the default cancelable setting, so Back closes it without calling the
        // listener.
        builder.show();
    }
}
