// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley.toolbox;

import com.android.volley.Cache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Files under one folder, one per key, oldest removed first past the size limit. */
public class DiskCache implements Cache {
    private final File dir;
    private final long limit;

    public DiskCache(File dir, long limit) {
        this.dir = dir;
        this.limit = limit;
        dir.mkdirs();
    }

    private File fileOf(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "-" + Integer.toHexString(key.length()));
    }

    @Override
    public synchronized byte[] get(String key) {
        File f = fileOf(key);
        try {
            return f.exists() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void put(String key, byte[] data) {
        try {
            Files.write(fileOf(key).toPath(), data);
        } catch (IOException e) {
            return;
        }
        File[] files = dir.listFiles();
        long total = 0;
        if (files != null) {
            java.util.Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                total += f.length();
                if (total > limit) {
                    f.delete();
                }
            }
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
