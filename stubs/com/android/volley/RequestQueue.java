// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley;

import com.android.volley.toolbox.HttpStack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final Cache cache;
    private final HttpStack stack;
    private ExecutorService workers;

    public RequestQueue(Cache cache, HttpStack stack) {
        this.cache = cache;
        this.stack = stack;
    }

    public synchronized void start() {
        if (workers == null) {
            workers = Executors.newFixedThreadPool(4);
        }
    }

    public synchronized void stop() {
        if (workers != null) {
            workers.shutdownNow();
            workers = null;
        }
    }

    public Cache getCache() {
        return cache;
    }

    public HttpStack getStack() {
        return stack;
    }

    /** Runs work on the queue's threads (started on demand). */
    public synchronized void add(Runnable work) {
        start();
        workers.execute(work);
    }
}
