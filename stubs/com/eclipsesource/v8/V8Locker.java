// Stand-in for J2V8's com.eclipsesource.v8.V8Locker: which thread may use a runtime.
package com.eclipsesource.v8;

public class V8Locker {
    private Thread thread;

    V8Locker() {
        thread = Thread.currentThread();
    }

    public synchronized Thread getThread() {
        return thread;
    }

    public synchronized boolean hasLock() {
        return thread == Thread.currentThread();
    }

    public synchronized void acquire() {
        if (thread != null && thread != Thread.currentThread()) {
            throw new Error("Invalid V8 thread access: current thread is " + Thread.currentThread()
                    + " while the locker has thread " + thread);
        }
        thread = Thread.currentThread();
    }

    /**
     * Releasing a second time throws an Error in this stub, since the thread is then null, while
     * J2V8's locker returns quietly.
     */
    public synchronized void release() {
        if (thread != Thread.currentThread()) {
            throw new Error("Invalid V8 thread access");
        }
        thread = null;
    }
}
