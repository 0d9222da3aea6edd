/*
 * Static bridge that runs photo and file storage requests on the Android UI thread of the current
 * Unity activity. Each public request posts a Runnable that lazily creates one shared PhotoStorage
 * or FileStorage, forwards its arguments unchanged, then calls an empty end hook. The two static
 * fields hold those shared instances and are never cleared here, while setPublisher writes the
 * Config fields for buckets, app ids and signing endpoints.
 */
package com.velvenia.storage;

import com.unity3d.player.UnityPlayer;

public class StorageUtil
{
    /**
     * Set on the first photo request or setAccount, so every later call reuses the same upload
     * manager and downloader.
     */
    public static PhotoStorage s_mPhoto;
    /**
     * Same lifetime as s_mPhoto, but this instance also gets a progress dialog when it is created.
     */
    public static FileStorage s_file;

    // Selects the storage endpoints and app ids for the given publisher
    public static void setPublisher(String publisher)
    {
        // Any value other than this literal, including an empty string, takes the else branch, and
        // a null publisher throws NullPointerException here. Both branches use the same bucket
        // names and differ in fileAppid and endpoint paths, while appid and appid_XN swap their
        // two values between the branches.
        if (publisher.equals("heitao"))
        {
            Config.fileAppid = 10000001;
            Config.fileBucket = "sdofile01";
            Config.filesignUrl = "https://openapi.gamestorage.example/file/heitao/";

            Config.appid_XN = 10000002;
            Config.appid = 10000001;
            Config.bucket = "sdophoto01";            
            Config.signUrl = "https://openapi.gamestorage.example/image/heitao/";
        }
        else
        {
            Config.fileAppid = 10000003;
            Config.fileBucket = "sdofile01";
            Config.filesignUrl = "https://openapi.gamestorage.example/file/tencent/";

            Config.appid_XN = 10000001;
            Config.appid = 10000002;
            Config.bucket = "sdophoto01";
            Config.signUrl = "https://openapi.gamestorage.example/image/tencent/";
        }
    }

    /**
     * When called off the UI thread, this work is queued behind requests posted earlier, so those
     * requests run before either storage receives the account. Both storages are created here if
     * absent, so setAccount alone builds the file storage's progress dialog too.
     */
    public static void setAccount(final String accountId, final int time, final String sessionKey, final String roleId)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginPhoto();
                if (s_mPhoto != null)
                    s_mPhoto.setAccount(accountId, time, sessionKey, roleId);
                endPhoto();

                beginFile();
                if (s_file != null)
                    s_file.setAccount(accountId, time, sessionKey, roleId);
                endFile();
            }
        });
    }

    public static void beginPhoto()
    {
        createPhotoStorage();
    }

    public static void createPhotoStorage()
    {
        // The null check is not synchronized. It depends on every wrapper in this class calling it
        // inside a UI-thread runnable, so only that one thread ever creates the instance.
        if (s_mPhoto == null)
        {
            s_mPhoto = new PhotoStorage();       
            s_mPhoto.createUploadManager();
            s_mPhoto.createDownloader();
        }
    }

    public static void uploadPhoto(final String filePath, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginPhoto();
                if (s_mPhoto != null)
                    s_mPhoto.upload(filePath, extraData);
                endPhoto();
            }
        });
    }

    public static void deletePhoto(final String fileId, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginPhoto();
                if (s_mPhoto != null)
                    s_mPhoto.delete(fileId, extraData);
                endPhoto();
            }
        });
    }

    public static void queryPhoto(final String fileId, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginPhoto();
                if (s_mPhoto != null)
                    s_mPhoto.query(fileId, extraData);
                endPhoto();
            }
        });
    }
    
    public static void downloadPhoto(final String fileId, final String imgUrl, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginPhoto();
                if (s_mPhoto != null)
                    s_mPhoto.download(fileId, imgUrl, extraData);
                endPhoto();
            }
        });
    }

    /**
     * This method is empty, so the begin/end pair around each photo call does nothing beyond the
     * lazy creation in beginPhoto.
     */
    public static void endPhoto()
    {

    }

    public static void beginFile()
    {
        createFileStorage();
    }

    public static void createFileStorage()
    {
        if (s_file == null)
        {
            s_file = new FileStorage();     
            s_file.createUploadManager();
            s_file.createDownloader();
            // Only the file storage gets a progress dialog. Every caller in this class runs inside
            // runOnUiThread, so the dialog is built on the UI thread.
            s_file.createProgressDialog();
        }
    }

    /**
     * fileType is passed through unchecked, and FileStorage.upload decides what it means.
     */
    public static void uploadFile(final int fileType, final String filePath, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            { 
                beginFile();
                if (s_file != null)
                    s_file.upload(fileType, filePath, extraData);
                endFile();
            }
        });
    }

    public static void deleteFile(final String fileId, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginFile();
                // The file side forwards to deleteObject and queryObject, while the photo side
                // calls delete and query.
                if (s_file != null)
                    s_file.deleteObject(fileId, extraData);
                endFile();
            }
        });
    }

    public static void queryFile(final String fileId, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginFile();
                if (s_file != null)
                    s_file.queryObject(fileId, extraData);
                endFile();
            }
        });
    }
    
    public static void downloadFile(final String fileId, final String fileUrl, final String extraData)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                beginFile();
                if (s_file != null)
                    s_file.download(fileId, fileUrl, extraData);
                endFile();
            }
        });
    }

    /**
     * This method is empty, like endPhoto, so after each file call only the lazily created s_file
     * instance remains.
     */
    public static void endFile()
    {

    }
}
