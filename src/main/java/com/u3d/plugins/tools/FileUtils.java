package com.u3d.plugins.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * The app's folder for photos: its external files folder when external storage is mounted,
     * else its internal one.
     */
    public static String createRootPath(Context context) {
        File dir = null;
        // getExternalFilesDir can still return null, which is why the second check follows.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean createFile(File file) {
        try {
            // True when the file is already there or is made now. A missing parent folder makes
            // createNewFile throw, and the result is false.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.e("FileUtils", "createFile: " + e.getMessage());
            return false;
        }
    }
}
