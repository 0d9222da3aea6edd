/*
 * Runs the plugin's Java side step by step inside Robolectric and prints what comes back. The game
 * activity built at the start is shared by every step: it is UnityPlayer.currentActivity, and its
 * started activities are read back. step idles the main looper and clears UnityPlayer.messages
 * between sections, so each section's broadcasts and posted work finish before the next one
 * begins. Some state carries across steps: the Wi-Fi set before Common.Init, the copied sample.ab
 * reused for the album refresh, and the permissions granted for the first cropper.
 */
package com.velvenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.media.AudioFormat;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.velvenia.sdo.photocropper.PhotoCropper;
import com.velvenia.sdo.photocropper.PhotoUtils;
import com.velvenia.sdo.utils.BatteryUtil;
import com.velvenia.sdo.utils.BindIMActivity;
import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.LocationUtil;
import com.velvenia.sdo.utils.MiscUtil;
import com.velvenia.sdo.utils.NetworkUtil;
import com.velvenia.sdo.utils.PackageUtil;
import com.velvenia.sdo.utils.PermissionUtil;
import com.velvenia.sdo.utils.SDCardUtil;
import com.velvenia.sdo.utils.WifiUtil;
import com.velvenia.sdo.utils.XGPushUtil;
import com.velvenia.storage.StorageJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the Unity game's part (not a test): `mvn -q test -Dtest=UnityLauncher`. Sets
 * UnityPlayer.currentActivity to a plain activity, calls the plugin's static methods with made-up
 * input, starts its activities as the game would, and prints what the game receives and sees.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityLauncher {
    /**
     * Kept as a field, not a local, because startCropper reads its started activities.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Wi-Fi is connected before Common.Init, so the plugin starts with an active Wi-Fi network
        // and an address.
        setWifi(app, 0x0100A8C0);

        step("Common.Init / GetPersistentDataPath / space");
        Common.Init();
        System.out.println("persistent data path, no SD card: " + Common.GetPersistentDataPath());
        // Storage is marked mounted between the two GetPersistentDataPath calls, so the second
        // call shows the path chosen when an SD card is present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = Common.GetPersistentDataPath();
        System.out.println("persistent data path, SD card: " + path);
        System.out.println("free " + Common.getFreeSpace(path) + ", usable " + Common.getUsableSpace(path)
                + ", total " + Common.getTotalSpace(path) + ", system free " + Common.getSystemFreeSize());
        // The asset bytes become a string in the default charset, and trim drops surrounding
        // whitespace.
        System.out.println("LoadAB(sample.ab): " + new String(Common.LoadAB("sample.ab")).trim());
        File copy = new File(path, "sample.ab");
        // copy, the destination file, is reused later as the path handed to the album refresh.
        System.out.println("copyAssetsToSD -> " + Common.copyAssetsToSD("sample.ab", copy.getPath()) + ", " + copy.length() + " bytes");
        // Each listener is set before the call that should reach it.
        Common.SetUserCentre(code -> System.out.println("user centre listener got " + code));
        Common.ShowUserCentre();
        Common.SetTryQuitGame(nothing -> System.out.println("try-quit listener called"));
        Common.TryQuitGame();

        step("NetworkUtil: the Wi-Fi address changes");
        setWifi(app, 0x0200A8C0);
        // A connectivity broadcast after the address change lets registered receivers react; the
        // idle delivers it, because broadcasts run on the main looper.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // intToIp of the first value sits beside GetIP so the old and new addresses can be
        // compared.
        System.out.println("GetIP: " + NetworkUtil.GetIP(app) + ", intToIp(0x0100A8C0) = " + WifiUtil.intToIp(0x0100A8C0));
        Common.Uninit();

        step("BatteryUtil");
        BatteryUtil.RegisterReceiver(game);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        idle();

        step("LocationUtil.Register");
        // Log lines go to standard output until the stream is reset to null after the location
        // step.
        ShadowLog.stream = System.out;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled and given a last known fix before Register, and then
        // simulateLocation delivers a second fix to any registered listener.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.23, 121.47));
        LocationUtil.Register(game);
        shadowOf(locations).simulateLocation(location(31.24, 121.48));
        idle();
        ShadowLog.stream = null;

        step("MiscUtil / PackageUtil / PermissionUtil / SDCardUtil");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // A ready SIM and a device id give getIMEI something to return.
        shadowOf(telephony).setDeviceId("860000000000001");
        MiscUtil.CallPhone("10086");
        // getNextStartedActivity consumes the intent, and null is printed if nothing was started.
        System.out.println("CallPhone started: " + shadowOf(game).getNextStartedActivity());
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "Market";
        // Registers an activity for the market view intent, so that intent resolves before CallQQ
        // is called.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:qq")), market);
        MiscUtil.CallQQ("800000000");
        System.out.println("CallQQ started: " + shadowOf(game).getNextStartedActivity());
        System.out.println("IMEI: " + MiscUtil.getIMEI());
        MiscUtil.copy("copied text");
        idle();
        System.out.println("paste: " + MiscUtil.paste());
        System.out.println("package " + PackageUtil.getPackageName() + ", version " + PackageUtil.getVersionName()
                + " (" + PackageUtil.getVersionCode() + "), icon " + PackageUtil.getIcon().getWidth() + " px");
        // Robolectric's recorder gives a minimum buffer that only whole mono frames fit
        PermissionUtil.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        System.out.println("audio record permission: " + PermissionUtil.isHasAudioRecordPermission());
        System.out.println("SD card: mounted " + SDCardUtil.ExistSDCard() + ", free " + SDCardUtil.getSDFreeSize()
                + ", available " + SDCardUtil.getSDAvailableSize() + ", all " + SDCardUtil.getSDAllSize());

        step("XGPushUtil");
        ShadowLog.stream = System.out;
        XGPushUtil.EnableDebug(true);
        XGPushUtil.setAccessId(2100000001L);
        XGPushUtil.setAccessKey("AKEY0000001");
        XGPushUtil.Register();
        XGPushUtil.BindAccount("player-42");
        XGPushUtil.setTag("vip");
        XGPushUtil.deleteTag("vip");
        XGPushUtil.UnbindAccount();
        // Mode 0 is Context.MODE_PRIVATE; the map prints everything stored under tpush after the
        // push calls.
        System.out.println("token: " + XGPushUtil.getToken() + ", kept: " + app.getSharedPreferences("tpush", 0).getAll());
        ShadowLog.stream = null;
        XGPushUtil.StartService();
        System.out.println("service started: " + shadowOf(app).getNextStartedService());

        step("BindIMActivity: QQ bind (the QQ stand-in refuses: only a test gives it an account)");
        Common.SetQQAppID("1100000000");
        Activity bind = Robolectric.buildActivity(BindIMActivity.class).setup().get();
        System.out.println("without an account: " + UnityPlayer.messages.size() + " messages, finishing: " + bind.isFinishing());

        step("PhotoUtils.takePhoto: camera, crop, compress");
        PhotoUtils.takePhoto(200, 200, "avatar");
        // startCropper builds the PhotoCropper from the intent that takePhoto started on the game.
        PhotoCropper cropper = startCropper();
        String[] asked = shadowOf(cropper).getLastRequestedPermission().requestedPermissions;
        System.out.println("cropper asked for " + String.join(", ", asked) + " -> the player allows it");
        shadowOf(app).grantPermissions(asked);
        // The permissions are granted on the application before the result arrives, so a recheck
        // by the cropper sees them; 55 is the request code PhotoCropperTest also expects.
        cropper.onRequestPermissionsResult(55, asked, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The first answer is the camera capture at 800x600 and the second is the crop at 640x480;
        // with the 200x200 target, PhotoCropperTest expects a 200x150 result.
        answerWithImage(cropper, 800, 600);
        answerWithImage(cropper, 640, 480);
        printSaved(cropper);

        step("PhotoUtils.pickPhoto: gallery with crop, an image that fits");
        PhotoUtils.pickPhoto(300, 300, "wall");
        cropper = startCropper();
        // A 300x200 image already fits the 300x300 target, and the gallery crops within the same
        // request, so one answer completes the pick.
        answerWithImage(cropper, 300, 200);
        printSaved(cropper);

        step("PhotoUtils.photoWall");
        PhotoUtils.photoWall(200, 200, "wall");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup options = (ViewGroup) popup.getContentView();
        for (int i = 0; i < options.getChildCount(); i++) {
            System.out.println("option " + i + ": " + ((TextView) options.getChildAt(i)).getText());
        }
        // Taken before the click, while the popup still shows all three options.
        screenshot(options, "unity-photowall.png");
        // Option index 2 cancels: it closes the popup and starts nothing.
        options.getChildAt(2).performClick();
        System.out.println("cancel -> popup showing " + popup.isShowing());
        System.out.println("HasPermissionGranted(CAMERA): " + PhotoUtils.HasPermissionGranted(android.Manifest.permission.CAMERA));
        PhotoUtils.refashPhotoAlbum(copy.getPath(), "saved to album");
        // Prints the most recent broadcast, which is the one the album refresh sent.
        System.out.println("broadcast: " + shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1));

        step("StorageUtil: cloud photo and file round trip");
        StorageJobs.run(game);

        step("Common.SetFatalMsg / ShowFatalErrorMsg");
        Common.SetFatalMsg("Unpacking failed, please restart", "OK", code -> System.out.println("fatal listener got " + code));
        Common.ShowFatalErrorMsg();
        // Any posted work runs before the latest dialog is looked up.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog shows: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        screenshot(dialog.getWindow().getDecorView(), "unity-fatal-dialog.png");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Idles first so the previous section's queued work and output finish before the header. Then
     * clears UnityPlayer.messages so the new section starts with none.
     */
    private void step(String title) {
        idle();
        System.out.println("\n== " + title);
        UnityPlayer.messages.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Marks Wi-Fi as the active connected network and sets the Wi-Fi address from ip with its
     * lowest byte first: 0x04030201 becomes the bytes 1, 2, 3, 4, which is the address 1.2.3.4.
     * getByAddress throws only for a wrong length, and four bytes are never one.
     */
    private static void setWifi(Application app, int ip) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[] {
                (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)}));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Pops the intent the plugin started on the game, prints its class and extras, and builds a
     * PhotoCropper from it through setup, so onCreate sees the same extras. It throws if nothing
     * was started.
     */
    private PhotoCropper startCropper() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("game started " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        return Robolectric.buildActivity(PhotoCropper.class, intent).setup().get();
    }

    /** Plays the camera, gallery or cropper: writes a width x height image where it was asked to. */
    private static void answerWithImage(PhotoCropper cropper, int width, int height) throws Exception {
        // EXTRA_OUTPUT names where the requester wants the image, and the JPEG is written at that
        // URI's path. The result carries an empty intent, so the cropper must read the image from
        // that location, and the idle runs its follow-up work.
        android.content.Intent request = shadowOf(cropper).getNextStartedActivityForResult().intent;
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        System.out.println("cropper asked " + request.getAction() + " -> answers a " + width + "x" + height + " image");
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cropper).receiveResult(request, Activity.RESULT_OK, new Intent());
        idle();
    }

    /**
     * The last message has the form name(json). The regex removes everything up to the first ( and
     * one trailing ), so PlatformCallback.cropPhoto({...}) leaves {...}. fileName is resolved in
     * the cropper's external pictures folder, and inJustDecodeBounds reads only the width and
     * height, with no pixels decoded.
     */
    private static void printSaved(PhotoCropper cropper) throws Exception {
        String name = new org.json.JSONObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)
                .replaceAll("^[^(]*\\(|\\)$", "")).getString("fileName");
        File saved = new File(cropper.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved.getPath(), bounds);
        System.out.println("saved " + name + ": " + bounds.outWidth + "x" + bounds.outHeight + ", cropper finished " + cropper.isFinishing());
    }

    /**
     * A view that was never laid out has width 0, so it is measured at exactly 720 px wide with
     * free height and laid out at that size. The drawing is saved as a PNG under target, relative
     * to the working directory, and the quality of 100 has no effect for lossless PNG. A view
     * measuring 0 px high makes createBitmap throw.
     */
    private static void screenshot(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
