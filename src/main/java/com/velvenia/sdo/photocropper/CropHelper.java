package com.velvenia.sdo.photocropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Builds the camera, gallery and crop intents of a CropParams and turns their results into
 * CropHandler calls. Request codes: 128 camera, 127 crop (also a gallery pick with crop), 129 gallery
 * pick without crop.
 */
public class CropHelper {
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_PICK = 129;

    public static File getCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), "PhotoCropper");
    }

    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /** With params.enable the gallery crops the picked image into params.uri. */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        return params.enable ? putCropExtras(intent, params) : intent;
    }

    public static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*");
        return putCropExtras(intent, params);
    }

    private static Intent putCropExtras(Intent intent, CropParams params) {
        return intent.putExtra("crop", "true")
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onFailed("result code " + resultCode);
            return;
        }
        CropParams params = handler.getCropParams();
        Uri source = requestCode == REQUEST_PICK && data != null ? data.getData() : params.uri;
        if (source == null || (requestCode != REQUEST_PICK && !new File(source.getPath()).exists())) {
            handler.onFailed("no image");
        } else if (requestCode == REQUEST_CAMERA && params.enable) {
            handler.handleIntent(buildCropFromUriIntent(params), REQUEST_CROP);
        } else if (!params.compress) {
            handler.onPhotoCropped(source);
        } else {
            params.compressWidth = params.outputX;
            params.compressHeight = params.outputY;
            Uri target = Uri.fromFile(new File(getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg"));
            if (CompressImageUtils.compressImageFile(params, source, target)) {
                handler.onCompressed(target);
            } else {
                handler.onFailed("compress failed");
            }
        }
    }

    /** Deletes the images that crops and compressions left in the cache folder. */
    public static void clearCacheDir() {
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
