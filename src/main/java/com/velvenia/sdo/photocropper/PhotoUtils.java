/*
 * Gives Unity static entry points to start the photo flow and to update the media store. takePhoto
 * and pickPhoto start PhotoCropper from UnityPlayer.currentActivity, filling in exactly the extras
 * it reads. photoWall shows a bottom popup of three text rows: the first two call those launchers
 * and the third only closes the popup. The device check caches its answer in a three-state static
 * field, and refashPhotoAlbum asks the media scanner to index a saved file.
 */
package com.velvenia.sdo.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.utils.PackageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class PhotoUtils {
    /**
     * Matches Build.MANUFACTURER against a fixed string first. If that fails, it runs getprop for
     * a system property and treats any non-empty first line of output as a match.
     */
    public static boolean IsXiaomiOrMIUI() {
        BufferedReader bufferedReader = null;
        try {
            // 1 means a match was already found and -1 means no match, so the manufacturer check
            // and the process launch run at most once per process.
            if(isXiaomiOrMIUI>0) return true;
            else if(isXiaomiOrMIUI<0)return false;

            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                isXiaomiOrMIUI=1;
                return true;
            }
            Process process = Runtime.getRuntime().exec(KEY_MIUI_VERSION);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            String line = bufferedReader.readLine();
            if (line != null && line.length() > 0) {
                isXiaomiOrMIUI=1;
                return true;
            }
            isXiaomiOrMIUI=-1;
        } catch (Exception ex) {
            // Any failure, such as getprop not starting, is cached as false for the rest of the
            // process.
            isXiaomiOrMIUI=-1;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ex) {}
            }
        }
        return false;
    }


    /**
     * 0 means not yet checked; IsXiaomiOrMIUI stores 1 or -1 after its first run.
     */
    private static int isXiaomiOrMIUI=0;
    private static final String KEY_MIUI_VERSION = "getprop ro.miui.ui.version.name";


    /**
     * Uses startActivity rather than startActivityForResult, so the outcome reaches Unity only
     * through Unity3DCallback.cropPhoto and not through an activity result.
     */
    public static  void  takePhoto(int width,int height,String extraData)
    {
        Activity activity=UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, PhotoCropper.class);
        intent.putExtra("type", "take");
        intent.putExtra("package", PackageUtil.getPackageName(activity));
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("extraData", extraData);
        activity.startActivity(intent);
    }
    /**
     * PhotoCropper sends any type other than "take" to the gallery branch.
     */
    public static  void  pickPhoto(int width,int height,String extraData)
    {
        Activity activity=UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, PhotoCropper.class);
        intent.putExtra("type", "pick");
        intent.putExtra("package", PackageUtil.getPackageName(activity));
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("extraData", extraData);
        activity.startActivity(intent);
    }

    public static boolean HasPermissionGranted(String permission)
    {
        // Checks against whichever activity Unity currently holds; it never requests the
        // permission.
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED)  {
            Log.i("PhotoUtils", "permision is ok ");

            return  true;
        }
        return  false;
    }


    /**
     * 照片墙的弹出功能
     */
    public static void photoWall(int width,int height,String extraData) {
        ShowPopupWindow(width,height,extraData);
    }

    /**
     * The three TextViews have the same style and differ only in label and click action; the
     * parameters are final so the click listeners can pass them on.
     */
    private static void ShowPopupWindow(final int width,final  int height,final String extraData) {
        final Activity activity=UnityPlayer.currentActivity;

        LinearLayout mLinTitle = new LinearLayout(activity);
        mLinTitle.setBackgroundColor(Color.WHITE);
        mLinTitle.setOrientation(LinearLayout.VERTICAL);

        final TextView mTxtTakePhoto = new TextView(activity);
        mTxtTakePhoto.setGravity(Gravity.CENTER);
        mTxtTakePhoto.setText("\ufffd\ufffd\ufffd\ufffd");
        mTxtTakePhoto.setTextColor(Color.BLACK);
        mTxtTakePhoto.setTextSize(20);
        mTxtTakePhoto.setPadding(50, 50, 50, 50);
        final TextView mTxtPickAlbum = new TextView(activity);
        mTxtPickAlbum.setGravity(Gravity.CENTER);
        mTxtPickAlbum.setText("\u0461\ufffd\ufffd\ufffd\ufffd\ufffd");
        mTxtPickAlbum.setTextColor(Color.BLACK);
        mTxtPickAlbum.setTextSize(20);
        mTxtPickAlbum.setPadding(50, 50, 50, 50);
        TextView mTxtCancel = new TextView(activity);
        mTxtCancel.setGravity(Gravity.CENTER);
        mTxtCancel.setText("\u0221\ufffd\ufffd");
        mTxtCancel.setTextColor(Color.BLACK);
        mTxtCancel.setTextSize(20);
        mTxtCancel.setPadding(50, 50, 50, 50);
        // 添加进父类
        mLinTitle.addView(mTxtTakePhoto, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mLinTitle.addView(mTxtPickAlbum, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mLinTitle.addView(mTxtCancel, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 产生背景变暗效果
        final PopupWindow mPopupWindow = new PopupWindow(mLinTitle,
                 LayoutParams.MATCH_PARENT,
                 LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // A non-null background lets the focusable, outside-touchable popup close when the user
        // taps outside it or presses back.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        mPopupWindow.setFocusable(true);// 可获取焦点
        mPopupWindow.setOutsideTouchable(true);// 点击屏幕任何地方返回

        mTxtTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the popup from staying over the host activity while
                // PhotoCropper starts.
                mPopupWindow.dismiss();
                takePhoto(width,height,extraData);
            }
        });
        mTxtPickAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                pickPhoto(width,height,extraData);
            }
        });

        mTxtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();// 关闭
        }
        // Anchored to the decor view, so it sits at the bottom of the whole window and spans its
        // width.
        mPopupWindow.showAtLocation(activity.getWindow()
                        .getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);// 显示PopupWindow
    }

    static public void refashPhotoAlbum(String path, String showText) {
        Log.i("Unity","------------filePath" + path);
        // A null showText is replaced by a built-in default message before the toast is shown.
        if (showText == null) showText = "\ufffd\u0471\ufffd\ufffd\u6d7d\ufffd\ufffd\ufffd";
        Activity activity = UnityPlayer.currentActivity;
        Toast.makeText(activity, showText, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }
}
