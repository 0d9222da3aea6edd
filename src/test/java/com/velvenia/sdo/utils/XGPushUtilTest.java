/*
 * Checks XGPushUtil's registration, account binding, tags and service start by reading its token
 * and the entries it keeps in the "tpush" shared preferences. Register has no effect until both an
 * access id and key are set. After that it yields a 32-character token, which a second Register
 * keeps and Unregister clears.
 */
package com.velvenia.sdo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tencent.android.tpush.service.XGPushService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class XGPushUtilTest {
    private Activity activity;
    private SharedPreferences kept;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The debug, account and tags entries checked below are read straight from this
        // preferences file.
        kept = activity.getSharedPreferences("tpush", 0);
    }

    @Test
    public void registerNeedsTheAccessIdAndKeyThenKeepsOneToken() {
        XGPushUtil.Register();
        // No access id or key is set yet, so this first Register leaves the token empty.
        assertEquals("", XGPushUtil.getToken());
        XGPushUtil.setAccessId(2100000001L);
        XGPushUtil.setAccessKey("AKEY");
        XGPushUtil.EnableDebug(true);
        XGPushUtil.Register();
        String token = XGPushUtil.getToken();
        assertEquals(32, token.length());
        XGPushUtil.Register();
        // Registering again returns the same token rather than a new one.
        assertEquals(token, XGPushUtil.getToken());
        assertTrue(kept.getBoolean("debug", false));
        XGPushUtil.Unregister();
        assertEquals("", XGPushUtil.getToken());
    }

    @Test
    public void accountIsBoundAndUnboundAndTagsAreSetAndDeleted() {
        XGPushUtil.setAccessId(2100000001L);
        XGPushUtil.setAccessKey("AKEY");
        XGPushUtil.BindAccount("player-42");
        assertEquals("player-42", kept.getString("account", null));
        XGPushUtil.UnbindAccount();
        // UnbindAccount removes the account entry entirely rather than blanking it.
        assertFalse(kept.contains("account"));
        XGPushUtil.setTag("vip");
        XGPushUtil.setTag("cn");
        XGPushUtil.deleteTag("vip");
        // Tags are kept as a set: adding vip and cn and then deleting vip leaves only cn.
        assertEquals(Set.of("cn"), kept.getStringSet("tags", null));
    }

    @Test
    public void startServiceStartsThePushService() {
        XGPushUtil.StartService();
        // The service is started on the application, so the application shadow's next started
        // service is checked for the push service's class.
        assertEquals(XGPushService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
