package com.elronex.carconnect.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elronex.carconnect.App;
import com.elronex.carconnect.biz.media.item.ItemMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File helpers for the media list and downloads.
 */
public class FileUtil {

    private static final String CACHE_FILE_NAME = "download";

    /**
     * The folder holding the file, or null for a null path or one without a parent.
     */
    public static String getFileParentPath(String filePath) {
        return filePath == null ? null : new File(filePath).getParent();
    }

    /**
     * The files directly in folder, by name, each with its name, path and readable size; null
     * when folder is no readable directory.
     */
    public static List<ItemMedia> getFileList(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        List<ItemMedia> list = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                ItemMedia media = new ItemMedia();
                media.setMediaName(file.getName());
                media.setMediaPath(file.getAbsolutePath());
                media.setMediaSize(getFileSize(file.length()));
                list.add(media);
            }
        }
        return list;
    }

    /**
     * Readable size, e.g. 52428800 gives "50.0 MB".
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The one cache file downloads are written to.
     */
    public static String getCacheFilePath() {
        return new File(App.getAppContext().getCacheDir(), CACHE_FILE_NAME).getAbsolutePath();
    }

    /**
     * The file path behind a file: URI, or the _data column a content: provider gives; null when
     * neither tells.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                LogU.e("FileUtil", "getPathFromUri-->" + uri + ", " + e);
            }
        }
        return null;
    }
}
