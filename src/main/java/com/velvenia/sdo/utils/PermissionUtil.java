/*
 * Checks whether audio can be recorded by opening the microphone rather than by querying the
 * permission. It starts an AudioRecord with the public static settings, requires that recording
 * actually began and that one full-buffer read does not return ERROR_INVALID_OPERATION, then stops
 * and releases the recorder. The settings are shared and mutable, so changing them before a call
 * changes the check, and each call overwrites bufferSizeInBytes.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

// 权限获取工具类
public class PermissionUtil {
    public static int audioSource = MediaRecorder.AudioSource.MIC;//音频获取源
    //设置音频的采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;//设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    public static int bufferSizeInBytes = 0;//采集数据需要的缓冲区的大小

    // 判断是否禁用了录音功能
    public static boolean isHasAudioRecordPermission() {
        return isHasAudioRecordPermission(UnityPlayer.currentActivity);
    }

    public static boolean isHasAudioRecordPermission(Context context) {
        boolean isHasPermission = false;
        bufferSizeInBytes = 0;
        // getMinBufferSize gives the smallest device-specific buffer for 44100 Hz stereo 16-bit
        // audio, or a negative error code if the device rejects that combination.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //根据开始录音判断是否有录音权限
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            isHasPermission = true;
        } else {
            Log.i("PermissionUtil", "录音被禁用了");
        }
        //根据读取的数据长度来判断是否有录音权限
        if (isHasPermission) {
            byte[] buffer = new byte[bufferSizeInBytes];
            // The read fills one whole buffer; ERROR_INVALID_OPERATION turns an earlier true
            // result into false.
            if (audioRecord.read(buffer, 0, buffer.length) == AudioRecord.ERROR_INVALID_OPERATION) {
                isHasPermission = false;
                Log.i("PermissionUtil", "录音可能被禁用了");
            }
        }
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // release runs even when stop throws, so the microphone is always given back.
            audioRecord.release();
        }
        return isHasPermission;
    }
}
