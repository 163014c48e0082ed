/*
 * Maps each URL to a file named by its hash code inside one directory. The directory is picked
 * once: a hidden ".temp" folder when external storage is mounted, else the app cache directory.
 */
package com.evrenex.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {

    private File dir;

    public DiskCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            dir = new File(Environment.getExternalStorageDirectory(), ".temp");
        else
            dir = context.getCacheDir();
        if (!dir.exists())
            dir.mkdirs();
    }

    public File fileFor(String url) {
        return new File(dir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or unreadable.
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

}
