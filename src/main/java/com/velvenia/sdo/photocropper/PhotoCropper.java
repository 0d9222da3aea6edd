/*
 * Runs a take-or-pick, crop and save flow for a Unity caller inside a short-lived activity.
 * onCreate reads the size, package, extra data and type extras, then launches the camera (after
 * permission checks) or the gallery through CropHelper intents. CropHelper.handleResult in
 * onActivityResult dispatches back to the CropHandler callbacks. A cropped image larger than
 * outputX by outputY is recompressed to those bounds into a timestamped JPEG under the app's
 * external Pictures directory. Otherwise it is decoded and re-saved there as a JPEG at quality 80.
 * The result paths report to Unity3DCallback.cropPhoto with the saved file name and extraData,
 * then finish the activity.
 */
package com.velvenia.sdo.photocropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCropper extends Activity  implements CropHandler {

    /**
     * Requested together by verifyStoragePermissions whenever the write permission is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Request code for the storage request; onRequestPermissionsResult only acts on code 55, so
     * the answer to this request triggers nothing.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final String TAG = "PhotoCropper";

    /**
     * Shared state for one launch: the launch methods set its mode flags and fresh uri, CropHelper
     * reads it back through getCropParams, and onPhotoCropped and onCompressed read its output
     * size.
     */
    private CropParams mCropParams;
    private String packageName;
    /**
     * Passed back unchanged as the last argument of every cropPhoto call in this class, so the
     * Unity side can match a result to its request.
     */
    private String extraData;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseContext();
        initPhotoError();
        // Any failure while reading the extras or launching the picker is reported to Unity as
        // ERROR_FAIL and closes the activity, so the caller is never left waiting. A missing "type"
        // extra throws here and takes that path.
        try {
            mCropParams = new CropParams(this);
            packageName = getIntent().getStringExtra("package");
            // Both bounds default to 300 when the caller omits them; they later act as the size
            // limit and the compress target.
            mCropParams.outputX = getIntent().getIntExtra("width", 300);
            mCropParams.outputY = getIntent().getIntExtra("height", 300);
            extraData =getIntent().getStringExtra("extraData");
            String type = getIntent().getStringExtra("type");
            // Only the exact value "take" picks the camera; any other value, including "pick",
            // opens the gallery.
            if (type.equals("take")) {
                cropImageFromCamera();
            } else {
                cropImageForGallery();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "",extraData);
            finish();
        }
    }

    /**
     * Uses request code 55, which onRequestPermissionsResult matches to resume the camera launch.
     */
    void CheckPermission() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(PhotoCropper.this,
                Manifest.permission.CAMERA);
        //没有授权，编写申请权限代码
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PhotoCropper.this,
                    new String[]{Manifest.permission.CAMERA}, 55);
        }
    }
    /**
     * Does not wait for the user's answer: the camera intent is fired right after this returns,
     * whether or not storage access is granted.
     */
    public void verifyStoragePermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 在拍照之前将VmPolicy设置恢复默认。
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
    }




    // launch camera & crop
    public void cropImageFromCamera() {
        // The permission request is asynchronous: without the camera permission the camera waits
        // for the user's answer in onRequestPermissionsResult.
        CheckPermission();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        verifyStoragePermissions(this);
        // Each launch gets a new output uri; enable true with compress false puts the result
        // through the size check in onPhotoCropped.
        mCropParams.refreshUri();
        mCropParams.enable = true;
        mCropParams.compress = false;
        handleIntent(CropHelper.buildCameraIntent(mCropParams), CropHelper.REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 55) {
            return;
        }
        // A grant re-enters cropImageFromCamera, which now passes its permission check. A denial,
        // an empty result array or an exception while launching reports ERROR_FAIL through
        // onFailed, which also finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cropImageFromCamera();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onFailed("no camera");
    }

    // crop a picture from Gallery
    public void cropImageForGallery() {
        // Same mode as the camera path, but uses the REQUEST_CROP code with the gallery intent.
        mCropParams.refreshUri();
        mCropParams.enable = true;
        mCropParams.compress = false;
        handleIntent(CropHelper.buildGalleryIntent(mCropParams), CropHelper.REQUEST_CROP);
    }

    // launch camera & compress
    public void setImageFromCamera() {
        // Compress mode: enable is false, and onPhotoCropped does nothing when compress is true.
        mCropParams.refreshUri();
        mCropParams.enable = false;
        mCropParams.compress = true;
        handleIntent(CropHelper.buildCameraIntent(mCropParams), CropHelper.REQUEST_CAMERA);
    }

    // compress a picture from Gallery
    public void setImageFromGallery() {
        mCropParams.refreshUri();
        mCropParams.enable = false;
        mCropParams.compress = true;
        handleIntent(CropHelper.buildGalleryIntent(mCropParams), CropHelper.REQUEST_PICK);
    }

    // receive the result returned from cropTool
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // CropHelper turns the activity result into calls on this CropHandler, such as
        // onPhotoCropped, onCancel or onFailed.
        CropHelper.handleResult(this, requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                Log.e("PhotoCropper", "");
        }
    }
    /**
     * 删除临时目录中的缓存图片
     */
    @Override
    protected void onDestroy() {
        // Removes CropHelper's temporary images only after the result has been reported, since
        // each reporting path calls finish before the activity is destroyed.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.getPath());
        // In compress mode this callback returns without reporting or finishing.
        if (!mCropParams.compress) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;// 值为true不分配内存空间，但是可以获取图片大小
            BitmapFactory.decodeFile(uri.getPath(), options);
            // With 300 by 300 bounds, a 400x250 crop goes on to onCompressed because its width is
            // too large. A 300x300 crop is equal to the bounds, not over them, so it is re-saved
            // as it is.
            if (options.outWidth > mCropParams.outputX || options.outHeight > mCropParams.outputY) {
                mCropParams.uri = uri;
                onCompressed(mCropParams);
            } else {
                SendBitMapToUnity(ErrorCode.SUCCESS,uri);
            }
        }

    }

    @Override
    public void onCompressed(CropParams cropParams) {
        try{
            // Returns null only when the Pictures directory cannot be created; otherwise it gives
            // a new, empty timestamped file.
            File file = getPrivateMediaFile(packageName);
            if (file == null) {
                Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "",extraData);
            } else {
                // The compress target is the requested output size, and the source is the crop uri
                // stored by onPhotoCropped.
                cropParams.compressWidth = cropParams.outputX;
                cropParams.compressHeight = cropParams.outputY;

                boolean isCompressed = CompressImageUtils.compressImageFile(cropParams, cropParams.uri,
                        Uri.fromFile(file));
                if (isCompressed) {
                    // Only the file name is sent to Unity, not the full path.
                    Unity3DCallback.cropPhoto(ErrorCode.SUCCESS, file.getName(),extraData);
                    ShowToast("save ok: path=" + file.getName());
                } else{
                    Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "",extraData);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "",extraData);
        }
        // Runs on success, on failure and after a caught exception, so the activity always closes.
        finish();
    }

    @Override
    public void onCompressed(Uri uri) {
        SendBitMapToUnity(ErrorCode.SUCCESS, uri);
    }

    @Override
    public void onCancel() {
        ShowToast( "Crop canceled!");
        SendBitMapToUnity(ErrorCode.ERROR_CANCEL,null);
    }

    @Override
    public void onFailed(String message) {
        ShowToast( "Crop failed: " + message);
        SendBitMapToUnity(ErrorCode.ERROR_FAIL, null);
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public Context getContext() {
        return null;
    }
    /**
     * Failure and cancel codes report an empty name and never touch the uri, which is why onCancel
     * and onFailed can pass null. Success re-encodes the image and reports the new file name.
     * Every branch ends with finish.
     */
    public void    SendBitMapToUnity(ErrorCode errorCode,Uri uri)
    {
        if(errorCode!=ErrorCode.SUCCESS)
        {
            Unity3DCallback.cropPhoto(errorCode, "",extraData);
        }
        else
        {
            try{
                // A null return covers both a failed decode and a missing directory; an exception
                // thrown while opening the output file is caught below.
                String   path_name = SaveBitmap(uri);
                if(path_name == null)
                {
                    Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "",extraData);
                }
                else
                {
                    Unity3DCallback.cropPhoto(ErrorCode.SUCCESS, path_name,extraData);
                    ShowToast("save ok: path=" + path_name);
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Unity3DCallback.cropPhoto(ErrorCode.ERROR_FAIL, "",extraData);
            }
        }
        finish();
    }

    public  String  SaveBitmap(Uri uri)  throws FileNotFoundException
    {
        // Decode failures, including running out of memory, are logged and turned into a null
        // return, so the caller reports ERROR_FAIL instead of crashing.
        Bitmap bitmap =null;
        try {
            bitmap = BitmapUtil.decodeUriAsBitmap(PhotoCropper.this,uri);
        }catch(OutOfMemoryError e){
            ShowToast("SaveBitmap" +": OutOfMemoryError");
        }catch( IOException ex){
            ex.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        if( bitmap==null)
        {
            return null;
        }
        File photoFile = getPrivateMediaFile(packageName);
        if (photoFile == null){
            return null;
        }

        // A FileNotFoundException here propagates to SendBitMapToUnity, which reports ERROR_FAIL.
        FileOutputStream fos = new FileOutputStream(photoFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        String path=photoFile.getName();
        ShowToast("Image saved to:\n" + path);

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frees the decoded pixels as soon as the JPEG has been written, since the bitmap is not
        // needed after that.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        System.gc();

        return path;
    }

    /**
     * Builds IMG_<yyyyMMdd_HHmmss>.jpg in the app-specific external Pictures directory. Two saves
     * within the same second map to one name: the older file is deleted and recreated. An
     * IOException from createNewFile is only logged, and the File is still returned.
     */
    private  File getPrivateMediaFile(String packageName) {
        File mediaStorageDir = null;
        try {
            mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            Log.d(TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
        }
        // Create a media file name
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        try {
            if(mediaFile.exists())
            {
                mediaFile.delete();
            }
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaFile;
    }
    /**
     * Uses the same naming scheme, but in a subfolder named AppName under the shared public
     * Pictures directory.
     */
    private static File getOutputMediaFile(String AppName) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = null;
        try {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), AppName);
            Log.d(TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
        }
        // Create a media file name
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        try {
            if(mediaFile.exists())
            {
                mediaFile.delete();
            }
            mediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaFile;
    }
    /**
     * Only logs the text at info level; no toast is shown.
     */
    public  void  ShowToast( CharSequence text)
    {
        Log.i("PhotoCropper", text.toString());
    }
}
