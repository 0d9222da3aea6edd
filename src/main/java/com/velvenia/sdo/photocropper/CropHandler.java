package com.velvenia.sdo.photocropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What CropHelper reports to while a photo is taken or picked, cropped and compressed.
 */
public interface CropHandler {
    void onPhotoCropped(Uri uri);

    void onCompressed(CropParams cropParams);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();

    Context getContext();
}
