/*
 * Exercises Common's static helpers against a fresh Robolectric activity, which setUp installs as
 * UnityPlayer.currentActivity. The tests cover the network receiver's lifetime, storage paths and
 * free space, asset loading and copying, the fatal-error dialog, and the user-centre and quit
 * listener hooks. Each test calls the helper and then checks its effect on the shadowed
 * application, the file system or a recording listener.
 */
package com.velvenia.sdo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helpers read their context from this static field rather than taking one as an
        // argument, so it must be set before any call.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void initRegistersTheNetworkReceiverAndUninitRemovesIt() {
        Common.Init();
        assertTrue(hasNetworkReceiver());
        Common.Uninit();
        assertFalse(hasNetworkReceiver());
    }

    /**
     * Scans the receivers registered with the application for a NetworkUtil.NetBroadcastReceiver;
     * Init must add one and Uninit must remove it.
     */
    private boolean hasNetworkReceiver() {
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetworkUtil.NetBroadcastReceiver);
    }

    @Test
    public void persistentDataPathIsExternalWithSdCardElseInternal() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), Common.GetPersistentDataPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(activity.getFilesDir().getAbsolutePath(), Common.GetPersistentDataPath());
        UnityPlayer.currentActivity = null;
        assertEquals("", Common.GetPersistentDataPath());
    }

    @Test
    public void spaceOfAPathAndOfTheSystem() {
        String path = activity.getFilesDir().getPath();
        assertEquals(activity.getFilesDir().getFreeSpace(), Common.getFreeSpace(path));
        assertEquals(activity.getFilesDir().getUsableSpace(), Common.getUsableSpace(path));
        assertEquals(activity.getFilesDir().getTotalSpace(), Common.getTotalSpace(path));
        // The free size varies by host, so only its ending is checked, which shows the value comes
        // back formatted with a byte unit.
        assertTrue(Common.getSystemFreeSize().endsWith("B"));
    }

    @Test
    public void assetIsLoadedAndCopiedReplacingAnOlderFile() throws Exception {
        // sample.ab is an asset whose whole content is this text and its newline; a missing asset
        // makes LoadAB return null and copyAssetsToSD return false.
        byte[] expected = "asset bundle bytes\n".getBytes();
        assertArrayEquals(expected, Common.LoadAB("sample.ab"));
        assertNull(Common.LoadAB("missing.ab"));
        File target = new File(activity.getFilesDir(), "sample.ab");
        // The target is first filled with longer content, so the byte comparison after the copy
        // fails if copying overwrites only a prefix and leaves old trailing bytes.
        Files.write(target.toPath(), "an older and longer file".getBytes());
        assertTrue(Common.copyAssetsToSD("sample.ab", target.getPath()));
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
        assertFalse(Common.copyAssetsToSD("missing.ab", target.getPath()));
    }

    @Test
    public void fatalMessageShowsADialogWhoseButtonCallsTheListener() {
        List<Integer> got = new ArrayList<>();
        Common.SetFatalMsg("broken", "Quit", got::add);
        Common.ShowFatalErrorMsg();
        // Runs the main looper's queued work so the dialog is showing before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("broken", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the positive button passes 0 to the listener and dismisses the dialog.
        assertEquals(List.of(0), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userCentreAndTryQuitHooksCallTheirListeners() {
        List<Object> got = new ArrayList<>();
        // This call comes before any listener is set, and it adds nothing to the list. The list
        // holds only 0 from the user-centre listener and null from the quit listener, in that
        // order.
        Common.ShowUserCentre();
        Common.SetUserCentre(got::add);
        Common.ShowUserCentre();
        Common.SetTryQuitGame(got::add);
        Common.TryQuitGame();
        assertTrue(Common.HasUserCentre());
        assertEquals(java.util.Arrays.asList(0, null), got);
    }
}
