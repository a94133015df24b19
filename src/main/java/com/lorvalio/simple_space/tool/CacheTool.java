/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * the external one as well. Both walk the directory tree recursively; sizes are summed in bytes
 * and then formatted as B, KB, MB or GB text. Clearing removes the contents but keeps the cache
 * directories themselves.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 工具类：应用缓存
 */
public class CacheTool {

    /**
     * 获取缓存大小（内部缓存 + 外部缓存）
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can still return null here, which getFolderSize treats as size 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    //删除文件夹中的内容（保留文件夹本身）
    private static void deleteDir(File dir) {
        // Recursing on a plain file does nothing because listFiles returns null for it; children
        // are emptied first because File.delete fails on a non-empty directory.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
                file.delete();
            }
        }
    }

    //文件夹大小（字节）
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    //格式化大小：B、KB、MB、GB
    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes are shown as a whole number, larger units with two decimals; e.g. 1536 becomes
        // 1.50KB after one division and 3000000 becomes 2.86MB after two, while sizes past GB stay
        // in GB.
        return unit == 0 ? (long) size + "B" : String.format(Locale.CHINA, "%.2f%s", size, units[unit]);
    }
}
