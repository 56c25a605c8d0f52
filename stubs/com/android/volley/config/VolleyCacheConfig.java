// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley.config;

public class VolleyCacheConfig {
    private int cacheSize = 5 * 1024 * 1024;
    private String cacheDir = "volley";

    public void setCacheSize(int bytes) {
        cacheSize = bytes;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheDir(String dir) {
        cacheDir = dir;
    }

    public String getCacheDir() {
        return cacheDir;
    }
}
