/*
 * Builds and checks locations on external storage: a per-package folder under Android/data, a
 * cache folder inside it, and time-stamped temporary JPEG files. The directory getters return null
 * when storage is not mounted.
 */
package com.torvolia.app.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    /**
     * Uses the current time as the name prefix, and File.createTempFile adds its own unique part
     * before ".jpg", so calls within the same second still get distinct files. Returns null when
     * creation fails, for example in a missing or unwritable storageDir.
     */
    public static File createTempFile(File storageDir) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = null;

        try {
            file = File.createTempFile(timeStamp, ".jpg", storageDir);
        } catch (IOException e) {
            // do nothing, file stays null
        }

        return file;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.contentEquals(Environment.getExternalStorageState());
    }

    public static File externalDataDir() {
        return new File(Environment.getExternalStorageDirectory(), "/Android/data");
    }

    /**
     * Creates the directory if it is absent, then returns the File whether or not mkdirs
     * succeeded.
     */
    public static File applicationDir() {
        if (!isSdCardMounted())
            return null;

        File dir = new File(externalDataDir(), "com.torvolia.app");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Only builds the path; unlike applicationDir, it does not create the cache folder.
     */
    public static File externalCacheDir() {
        if (!isSdCardMounted()) {
            return null;
        }

        return new File(applicationDir(), "cache");
    }

    /**
     * Returns false for null, for a missing file or for a failed delete, and true only when a file
     * was removed.
     */
    public static boolean deleteFileIfExists(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        return file.delete();
    }

}
