package com.ss.union.sdk.videoshare.storage;

import android.content.Context;

import com.ss.union.sdk.base.AppContext;

import java.io.File;

/**
 * Where recordings are written: the app's external files folder, or its internal one when there is
 * no external storage.
 */
public class StorageDir {

    /**
     * The folder path with a trailing separator, created if missing.
     */
    public static String getRootDir() {
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir("record");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "record");
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
