package com.velvenia.sdo.photocropper;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * One crop request: where the camera or the cropper writes the image (uri), the crop output size,
 * and whether the result is cropped (enable) or only compressed to compressWidth x compressHeight.
 */
public class CropParams {
    public Uri uri;
    public int outputX = 300;
    public int outputY = 300;
    public boolean enable = true;
    public boolean compress = false;
    public int compressWidth;
    public int compressHeight;

    public CropParams(Context context) {
        refreshUri();
    }

    /** Points uri at a new file in CropHelper's cache folder. */
    public void refreshUri() {
        File dir = CropHelper.getCacheDir();
        // mkdirs returns false when the folder already exists, so its result is not checked; no
        // file is created here.
        dir.mkdirs();
        // The millisecond clock names the file, so two refreshes within one millisecond point at
        // the same file.
        uri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
