// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.config.VolleyCacheConfig;

import java.io.File;

public final class Volley {
    private Volley() {
    }

    public static RequestQueue newRequestQueue(Context context, VolleyCacheConfig config, HttpStack stack) {
        File dir = new File(context.getCacheDir(), config.getCacheDir());
        return new RequestQueue(new DiskCache(dir, config.getCacheSize()), stack);
    }
}
