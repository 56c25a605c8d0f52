// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley;

public interface Cache {
    byte[] get(String key);

    void put(String key, byte[] data);

    void remove(String key);

    void clear();
}
