/*
 * Checks that BindIMActivity, once set up under Robolectric, reports the QQ login result to Unity
 * as one doBindIMResultCallback message with a JSON argument, and then finishes itself. setUp
 * clears the recorded Unity messages and the signed-in Tencent account before each test, so a test
 * that signs no one in takes the cancelled path.
 */
package com.velvenia.sdo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindIMActivityTest {
    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        Tencent.account = null;
        Common.SetQQAppID("1100000000");
    }

    @Test
    public void qqLoginThenProfileReachUnityWithTheOpenId() throws Exception {
        Tencent.signInAs("OPENID42", "Ada");
        BindIMActivity activity = Robolectric.buildActivity(BindIMActivity.class).setup().get();
        // The profile arrives after setup returns, so this waits up to 100 × 20 ms, about two
        // seconds, before checking that the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(20);
        assertTrue(activity.isFinishing());
        String message = UnityPlayer.messages.get(0);
        assertTrue(message.startsWith("PlatformCallback.doBindIMResultCallback("));
        // The JSON is everything after the first opening parenthesis, up to but not including the
        // last character, which is the closing parenthesis.
        JSONObject json = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals("SUCCESS", json.getString("code"));
        assertEquals("OPENID42", json.getJSONObject("profile").getString("openid"));
        assertEquals("Ada", json.getJSONObject("profile").getString("nickname"));
    }

    @Test
    public void aCancelledLoginReachesUnityAndTheActivityCloses() throws Exception {
        BindIMActivity activity = Robolectric.buildActivity(BindIMActivity.class).setup().get();
        // No account was signed in, so the cancel message is already recorded when setup returns,
        // with no waiting, and it is the only message.
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).contains("\"code\":\"ERROR_CANCEL\""));
        assertTrue(activity.isFinishing());
    }
}
