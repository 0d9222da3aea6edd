/*
 * Reports whether external storage is mounted and its free, usable and total bytes, plus usable
 * bytes on the data partition. The three SD getters pass the external storage directory to the
 * path-based methods. Those return -1 for a null path and otherwise use File space queries from
 * API 9 on, or StatFs block counts times block size below that. getSystemFreeSize always uses
 * StatFs on the data directory. None of the size getters calls ExistSDCard itself.
 */
package com.velvenia.sdo.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 该类获取SD卡容量
 */
public class SDCardUtil {
    // 判断是否有内存卡
    public static boolean ExistSDCard() {
        // Only MEDIA_MOUNTED counts; read-only mounts and every other state return false.
        return Environment.getExternalStorageState() != null &&
            Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 获取SD卡空闲内存
    public static long getSDFreeSize() {
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        return getFreeSize(path);
    }

    // 获取SD卡可用内存
    public static long getSDAvailableSize() {
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        return getAvailableSize(path);
    }

    //获取SD卡总容量
    public static long getSDAllSize() {
        //取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        return getAllSize(path);
    }

    //获取指定路径所在空间的剩余容量字节数，单位byte
    public static long getFreeSize(File filePath) {
        // -1 marks a null path, distinct from a real result of 0 bytes.
        if (filePath == null) return -1;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            // getFreeSpace counts every free byte, including blocks reserved for root, so it can
            // exceed getUsableSpace for the same path.
            return filePath.getFreeSpace();
        } else {
            // Below API 9 a nonexistent path returns -1 before StatFs is built; the File methods
            // return 0 for such a path instead.
            if (!filePath.exists()) return -1;
            StatFs fs = new StatFs(filePath.getPath());
            long blockSize, freeBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
                freeBlocks = fs.getFreeBlocksLong();
            } else {
                blockSize = fs.getBlockSize();
                freeBlocks = fs.getFreeBlocks();
            }
            // The product is a long: 4096-byte blocks times 1,000,000 free blocks gives
            // 4,096,000,000 bytes, which is beyond int range.
            return freeBlocks * blockSize;  //单位byte
        }
    }

    //获取指定路径所在空间的可用容量字节数，单位byte
    public static long getAvailableSize(File filePath) {
        if (filePath == null) return -1;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            // getUsableSpace leaves out root-reserved blocks, so it measures what the app itself
            // can write.
            return filePath.getUsableSpace();
        } else {
            if (!filePath.exists()) return -1;
            StatFs fs = new StatFs(filePath.getPath());
            long blockSize, availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
                availableBlocks = fs.getAvailableBlocksLong();
            } else {
                blockSize = fs.getBlockSize();
                availableBlocks = fs.getAvailableBlocks();
            }
            return blockSize * availableBlocks; //单位byte
        }
    }

    //获取指定路径所在空间的总容量字节数，单位byte
    public static long getAllSize(File filePath) {
        if (filePath == null) return -1;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            return filePath.getTotalSpace();
        } else {
            if (!filePath.exists()) return -1;
            StatFs fs = new StatFs(filePath.getPath());
            long blockSize, allBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = fs.getBlockSizeLong();
                allBlocks = fs.getBlockCountLong();
            } else {
                blockSize = fs.getBlockSize();
                allBlocks = fs.getBlockCount();
            }
            return blockSize * allBlocks; //单位byte
        }
    }

    // 获取系统磁盘可用容量
    public static long getSystemFreeSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, availableBlocks;
        // From API 18 the long getters are used, so block counts above int range on large
        // partitions read correctly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            // Available blocks leave out root-reserved space, which matches getUsableSpace rather
            // than getFreeSpace.
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // For example, 4096 times 2,621,440 available blocks gives 10,737,418,240 bytes, which is
        // 10 GiB.
        return availableBlocks * blockSize; //单位byte
    }
}
