/*
 * Reuses ByteBufs: acquire pops the last released buffer or creates one and records it in the
 * registry by identity, and release empties it, drops it from the registry and pushes it back.
 */
package emo.doors.codec;

import app.doors.IntHashtable2;

import java.util.ArrayList;

public class BufferPool {

    private static IntHashtable2 registry = new IntHashtable2();

    private static ArrayList<ByteBuf> pool = new ArrayList<ByteBuf>();

    synchronized
    public static ByteBuf acquire() {
        ByteBuf buf;
        if (pool.size() == 0) {
            buf = new ByteBuf();
            registry.put(buf.identity, buf);
        } else {
            buf = pool.remove(pool.size() - 1);
        }
        return buf;
    }

    synchronized
    public static void release(ByteBuf buf) {
        // Only size is reset; the possibly grown array is kept for the next user.
        buf.size = 0;
        registry.remove(buf.identity);
        pool.add(buf);
    }
}
