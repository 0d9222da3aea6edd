package com.velvenia.sdo.photocropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImageUtils {
    /**
     * Writes the image at source to target as a JPEG that fits within
     * params.compressWidth x params.compressHeight, keeping its aspect ratio. False when the source
     * holds no image or the target cannot be written.
     */
    public static boolean compressImageFile(CropParams params, Uri source, Uri target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int sourceWidth = options.outWidth;
        int sourceHeight = options.outHeight;
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return false;
        }
        float scale = Math.min(1f, Math.min((float) params.compressWidth / sourceWidth,
                (float) params.compressHeight / sourceHeight));
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (sourceWidth / (options.inSampleSize * 2) >= sourceWidth * scale
                && sourceHeight / (options.inSampleSize * 2) >= sourceHeight * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(source.getPath(), options);
        if (decoded == null) {
            return false;
        }
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        try (FileOutputStream out = new FileOutputStream(target.getPath())) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }
}
