package com.ixmeria.tiaotiaotongdriver.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the one Volley queue of the app. init builds it on the first call only.
 */
public class RequestManager {
    private static RequestQueue sRequestQueue;

    public static void init(Context context) {
        if (sRequestQueue == null) {
            File cacheDir = new File(context.getCacheDir(), "volley");
            sRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
