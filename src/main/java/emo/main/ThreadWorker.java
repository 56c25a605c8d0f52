/*
 * Runs a dedicated background thread with its own Looper and exposes that thread's Handler, so
 * callers can post work to it. The constructor starts the thread and blocks until the Handler
 * exists, so getHandler is non-null once construction returns. quitAndWait stops the loop and
 * blocks until the thread has left it. Both hand-offs use the status array as the lock and the
 * wait/notify monitor: slot 0 marks the Handler ready, and slot 1 marks the loop running.
 */
package emo.main;

import android.os.Handler;
import android.os.Looper;

public class ThreadWorker {
    private Handler handler;
    private static final int STATUS_INITED=0;
    private static final int STATUS_RUNNING=1;
    private boolean[] status=new boolean[2];

    public ThreadWorker() {
        // Defaults to no callback and the lowest thread priority.
        this(null, Thread.MIN_PRIORITY);
    }

    public ThreadWorker(Handler.Callback callback) {
        this(callback, Thread.MIN_PRIORITY);
    }

    public ThreadWorker(Handler.Callback callback, int priority) {
        this(callback, priority, null, null);
    }

    public ThreadWorker(final Handler.Callback finalCallback, int priority, String threadName, Thread.UncaughtExceptionHandler handler) {
        status[STATUS_INITED]=false;
        status[STATUS_RUNNING]=false;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (status) {
                        Looper.prepare();
                        ThreadWorker.this.handler = new Handler(Looper.myLooper(), finalCallback);
                        status[STATUS_INITED] = true;
                        status[STATUS_RUNNING]=true;
                        status.notify();
                    }
                    // Runs outside the lock, so quitAndWait can take it; loop returns only after
                    // the looper is quit.
                    Looper.loop();
                } finally {
                    // Clears the running flag even when the loop ends with an exception, so a
                    // waiting quitAndWait is released.
                    synchronized (status){
                        status[STATUS_RUNNING]=false;
                        status.notify();
                    }
                }
            }
        };
        if(threadName!=null){
            thread.setName(threadName);
        }
        // Here handler is the constructor's exception-handler parameter, which shadows the Handler
        // field.
        if(handler!=null){
            thread.setUncaughtExceptionHandler(handler);
        }else {
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    e.printStackTrace();
                }
            });
        }
        thread.setPriority(priority);
        thread.start();
        synchronized (status){
            while (true) {
                if(status[STATUS_INITED]){
                    break;
                }
                try {
                    // Interrupts are swallowed and the wait resumes, so the constructor cannot
                    // return before the Handler is set.
                    status.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    public Handler getHandler(){
        return handler;
    }

    public void quitAndWait() {
        // Must not be called on the worker thread itself: that thread would block below and could
        // never leave the loop to clear the running flag.
        getHandler().getLooper().quit();
        synchronized (status){
            while (true) {
                if(!status[STATUS_RUNNING]){
                    break;
                }
                try {
                    status.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
    }
}
