/*
 * Static settings shared by the storage classes: app IDs, bucket names, base URLs of the signing
 * service, and integer codes for kinds of file.
 */
package com.velvenia.storage;

/**
 * 文件存储与签名服务的配置
 */
public class Config {

    public static int appid = 10062750;
    public static int appid_XN=10016480;
    public static String bucket = "sdophoto01";

    public static int fileAppid = 10020022;//腾讯云文件
    public static String fileBucket = "sdofile01";//腾讯云文件
    public static String filesignUrl = "https://api.game.example/file/tencent/";
	//签名业务服地址
	public static String signUrl = "https://api.game.example/image/studio/";

    /**
     * FileStorage.GetDestPath maps these codes to the folders photo, video and audio, and maps any
     * other value to other.
     */
    public static final int file_photo = 0;
    public static final int file_video = 1;
    public static final int file_audio = 2;

}
