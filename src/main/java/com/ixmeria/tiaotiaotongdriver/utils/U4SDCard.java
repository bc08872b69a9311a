package com.ixmeria.tiaotiaotongdriver.utils;

import android.os.Environment;

public class U4SDCard {
    /**
     * Root of the external storage, whether or not it is mounted.
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
