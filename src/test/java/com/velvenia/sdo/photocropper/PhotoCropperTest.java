/*
 * Tests how PhotoUtils starts PhotoCropper and how the cropper reports back to the game. The flow
 * tests build the cropper from the intent PhotoUtils left on the game, then play the camera,
 * gallery or crop screen with answer, which pops the cropper's pending request and writes an image
 * where it asked. The outcome is read from the last PlatformCallback.cropPhoto message in
 * UnityPlayer.messages and from the size of the saved file.
 */
package com.velvenia.sdo.photocropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropperTest {
    private Activity game;

    /**
     * A new game activity for each test becomes the current activity, and clearing the messages
     * keeps lastCropResult to this test's output.
     */
    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
    }

    private PhotoCropper start(String type, int width, int height) {
        // Granting CAMERA first lets the cropper go straight to the camera instead of asking for
        // permission, as theCameraWaitsForThePermissionAnswer shows.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Any type other than take picks from the gallery.
        if ("take".equals(type)) PhotoUtils.takePhoto(width, height, "extra-1");
        else PhotoUtils.pickPhoto(width, height, "extra-1");
        return Robolectric.buildActivity(PhotoCropper.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Plays the camera, gallery or cropper: answers the last request, with an image where asked. */
    private static ShadowActivity.IntentForResult answer(PhotoCropper cropper, int result, int width, int height) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(cropper).getNextStartedActivityForResult();
        // A width of 0 writes no image, for a cancelled answer or for an OK answer that produced
        // nothing.
        if (width > 0) {
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(cropper).receiveResult(request.intent, result, new Intent());
        return request;
    }

    private JSONObject lastCropResult() throws Exception {
        String message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(message, message.startsWith("PlatformCallback.cropPhoto("));
        // Keeps the text between the first ( and the final character:
        // PlatformCallback.cropPhoto({...}) gives {...}. If the prefix check fails, the whole
        // message is shown.
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    private int[] savedSize(PhotoCropper cropper, JSONObject result) throws Exception {
        // Only the bounds are decoded, which gives the width and height of the saved image named
        // by fileName in the external pictures folder.
        File saved = new File(cropper.getExternalFilesDir(Environment.DIRECTORY_PICTURES), result.getString("fileName"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        return new int[] {bounds.outWidth, bounds.outHeight};
    }

    @Test
    public void takeAndPickStartTheCropperWithTheirExtras() {
        PhotoUtils.takePhoto(200, 100, "a");
        Intent take = shadowOf(game).getNextStartedActivity();
        assertEquals(PhotoCropper.class.getName(), take.getComponent().getClassName());
        assertEquals("take", take.getStringExtra("type"));
        assertEquals(200, take.getIntExtra("width", 0));
        assertEquals(100, take.getIntExtra("height", 0));
        assertEquals("a", take.getStringExtra("extraData"));
        // The package extra is the game's own package name.
        assertEquals(game.getPackageName(), take.getStringExtra("package"));
        PhotoUtils.pickPhoto(200, 100, "b");
        assertEquals("pick", shadowOf(game).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void cameraThenCropGivesAnImageCompressedToTheTargetSize() throws Exception {
        PhotoCropper cropper = start("take", 200, 200);
        // The first request is the camera capture, answered with an 800x600 photo.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(cropper, Activity.RESULT_OK, 800, 600).intent.getAction());
        ShadowActivity.IntentForResult crop = answer(cropper, Activity.RESULT_OK, 640, 480);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(CropHelper.REQUEST_CROP, crop.requestCode);
        JSONObject result = lastCropResult();
        assertEquals("SUCCESS", result.getString("code"));
        assertEquals("extra-1", result.getString("extraData"));
        // The 640x480 crop is scaled to fit the 200x200 target with its aspect kept: 200/640 =
        // 0.3125, and 480 x 0.3125 = 150, so the saved size is 200x150.
        int[] size = savedSize(cropper, result);
        assertEquals(200, size[0]);
        assertEquals(150, size[1]);
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void galleryCropThatFitsIsSavedAsIs() throws Exception {
        PhotoCropper cropper = start("pick", 300, 300);
        ShadowActivity.IntentForResult pick = answer(cropper, Activity.RESULT_OK, 300, 200);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The gallery request carries crop as the string true, so a single answer completes the
        // pick and no separate crop request is needed.
        assertEquals("true", pick.intent.getStringExtra("crop"));
        JSONObject result = lastCropResult();
        assertEquals("SUCCESS", result.getString("code"));
        int[] size = savedSize(cropper, result);
        // 300x200 already fits inside 300x300, so the image is saved unchanged.
        assertEquals(300, size[0]);
        assertEquals(200, size[1]);
    }

    @Test
    public void cancelAndFailuresReachUnityAndCloseTheCropper() throws Exception {
        PhotoCropper cropper = start("take", 100, 100);
        answer(cropper, Activity.RESULT_CANCELED, 0, 0);
        assertEquals("ERROR_CANCEL", lastCropResult().getString("code"));
        assertTrue(cropper.isFinishing());

        cropper = start("take", 100, 100);
        // An OK answer with no image written is a failure, not a cancel.
        answer(cropper, Activity.RESULT_OK, 0, 0);
        assertEquals("ERROR_FAIL", lastCropResult().getString("code"));
        assertTrue(cropper.isFinishing());

        // An intent without the type and size extras fails during setup alone.
        cropper = Robolectric.buildActivity(PhotoCropper.class, new Intent(game, PhotoCropper.class)).setup().get();
        assertEquals("ERROR_FAIL", lastCropResult().getString("code"));
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void theCameraWaitsForThePermissionAnswer() throws Exception {
        PhotoUtils.takePhoto(100, 100, "extra-1");
        Intent take = shadowOf(game).getNextStartedActivity();
        // Without the CAMERA grant, setup asks for permission instead of opening the camera.
        PhotoCropper cropper = Robolectric.buildActivity(PhotoCropper.class, take).setup().get();
        // the newest request is the permission's, not the camera's
        assertEquals(55, shadowOf(cropper).getNextStartedActivityForResult().requestCode);
        cropper.onRequestPermissionsResult(55, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("ERROR_FAIL", lastCropResult().getString("code"));
        assertTrue(cropper.isFinishing());

        // A second cropper from the same intent. The grant is made before the result so the
        // cropper's own check agrees, and the camera request follows.
        cropper = Robolectric.buildActivity(PhotoCropper.class, take).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cropper.onRequestPermissionsResult(55, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(cropper).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void photoWallStacksThreeChoicesAndEachWorks() {
        // The popup holds three options stacked vertically: index 0 takes a photo, 1 picks one and
        // 2 cancels. Options 0 and 2 close the popup, and 2 starts nothing.
        PhotoUtils.photoWall(120, 80, "w");
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        LinearLayout options = (LinearLayout) popup.getContentView();
        assertEquals(LinearLayout.VERTICAL, options.getOrientation());
        assertEquals(3, options.getChildCount());
        options.getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        assertEquals("take", shadowOf(game).getNextStartedActivity().getStringExtra("type"));

        PhotoUtils.photoWall(120, 80, "w");
        popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView()).getChildAt(1).performClick();
        assertEquals("pick", shadowOf(game).getNextStartedActivity().getStringExtra("type"));

        PhotoUtils.photoWall(120, 80, "w");
        popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView()).getChildAt(2).performClick();
        assertFalse(popup.isShowing());
        // getNextStartedActivity already consumed the earlier starts, so null means the cancel
        // started nothing.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void permissionCheckFollowsTheGrant() {
        assertFalse(PhotoUtils.HasPermissionGranted(Manifest.permission.CAMERA));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PhotoUtils.HasPermissionGranted(Manifest.permission.CAMERA));
    }

    @Test
    public void refreshingTheAlbumToastsAndAsksForAMediaScan() {
        // The second argument is the toast text, and the path is broadcast as a file URI for a
        // media scan.
        PhotoUtils.refashPhotoAlbum("/sdcard/DCIM/a.jpg", "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/a.jpg", scan.getDataString());
    }
}
