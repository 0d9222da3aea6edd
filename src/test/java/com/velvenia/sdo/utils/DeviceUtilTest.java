/*
 * Tests the small device helpers in LocationUtil, MiscUtil, PackageUtil, PermissionUtil and
 * SDCardUtil against Robolectric's shadowed system services. setUp makes a fresh activity the
 * UnityPlayer.currentActivity, and the helpers called without a context read it from there. Each
 * test sets up a shadow's state, calls the helper, then reads back what the helper returned,
 * logged or started.
 */
package com.velvenia.sdo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.torrora.android.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void locationRegisterLogsTheLastFixAndEachUpdate() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLongitude(121.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        LocationUtil.Register(activity);
        Location update = new Location(LocationManager.GPS_PROVIDER);
        update.setLongitude(122.25);
        shadowOf(manager).simulateLocation(update);
        shadowOf(Looper.getMainLooper()).idle();
        String logged = ShadowLog.getLogs().stream().map(l -> l.msg).collect(Collectors.joining("|"));
        // The first argument is only the failure message; the check needs both the 121.5 and the
        // 122.25 longitude entries, each with the same label.
        assertTrue(logged, logged.contains("经度：121.5") && logged.contains("经度：122.25"));
    }

    @Test
    public void callPhoneDialsOnlyWithAReadySim() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent SIM must stop CallPhone from starting anything. A ready SIM makes it start an
        // ACTION_CALL intent whose data is the number as a tel: URI.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        MiscUtil.CallPhone("10086");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        MiscUtil.CallPhone("10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        shadowOf(telephony).setDeviceId("860000000000001");
        // getIMEI returns whatever device id the telephony service reports.
        assertEquals("860000000000001", MiscUtil.getIMEI());
    }

    @Test
    public void callQqOpensTheChatOrFallsBackToTheMarket() {
        MiscUtil.CallQQ("12345");
        // Nothing resolves yet, so CallQQ starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent market = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:qq"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, resolveInfo("market"));
        MiscUtil.CallQQ("12345");
        // Once only the market search resolves, CallQQ falls back to it.
        assertEquals("market://search?q=pub:qq", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=12345"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(chat, resolveInfo("qq"));
        MiscUtil.CallQQ("12345");
        // With a resolver for the chat URI added, the chat is opened even though the market search
        // still resolves, so the chat takes precedence.
        assertEquals(chat.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Makes the shadow package manager report one activity for an intent; the package and class
     * names are arbitrary but filled in.
     */
    private static ResolveInfo resolveInfo(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void copiedTextIsPasted() {
        // An empty clipboard pastes as an empty string, not null.
        assertEquals("", MiscUtil.paste());
        MiscUtil.copy("gift code 42");
        // copy only takes effect once the main looper has run, so the looper is idled before
        // paste.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gift code 42", MiscUtil.paste());
        SpannableString styled = new SpannableString("styled 42");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, 0);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("c", styled));
        // The clip holds a SpannableString, but the value compared equals a String, so paste
        // returns the clip's text as a plain String.
        assertEquals("styled 42", MiscUtil.paste());
    }

    @Test
    public void packageNameVersionAndIcon() {
        // The expected values are those of the package under test, and its icon becomes a bitmap
        // 48 pixels wide.
        assertEquals("com.torrora.android.sdk", PackageUtil.getPackageName());
        assertEquals("1.0", PackageUtil.getVersionName());
        assertEquals(1, PackageUtil.getVersionCode());
        assertEquals(48, PackageUtil.getIcon().getWidth());
        // an icon that is no bitmap, such as a shape, is drawn
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.icon = R.drawable.hw_alert;
        // After the app icon is swapped for a non-bitmap drawable, getIcon draws it into a bitmap
        // of that drawable's own width, 12 here.
        assertEquals(12, PackageUtil.getIcon().getWidth());
    }

    @Test
    public void audioProbeRecordsWhenTheMicrophoneWorks() {
        // Robolectric's recorder gives a minimum buffer that only whole mono frames fit
        PermissionUtil.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        // With a mono channel the probe records, returns true and leaves a positive buffer size in
        // the static field.
        assertTrue(PermissionUtil.isHasAudioRecordPermission());
        assertTrue(PermissionUtil.bufferSizeInBytes > 0);
    }

    @Test
    public void sdCardSizesComeFromItsDirectory() {
        // With storage mounted, the sizes equal the external storage directory's total and usable
        // space, and a null path gives -1.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(SDCardUtil.ExistSDCard());
        assertEquals(Environment.getExternalStorageDirectory().getTotalSpace(), SDCardUtil.getSDAllSize());
        assertEquals(Environment.getExternalStorageDirectory().getUsableSpace(), SDCardUtil.getSDAvailableSize());
        assertEquals(-1, SDCardUtil.getFreeSize(null));
    }
}
