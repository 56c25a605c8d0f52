/*
 * Runs layout steps on a low-priority background thread. Each pass checks the root view and, when
 * isLayoutValid reports true, calls invalidateLayout on it, sleeps, and wakes threads waiting on
 * this object. Otherwise the loop parks in wait on its own monitor. resumeLayout starts or wakes
 * the loop, and dispose stops it and drops the root view.
 */
package emo.wp.layout;

import emo.i.i.layout.RootView;
import emo.main.MainApp;

/**
 * 后台排版线程，支持将一次排版分成若干步骤进行
 */
public class LayoutThread extends Thread {

    private RootView layout;

    private boolean running;

    private boolean waiting;

    private boolean stopped;

    private long sleepMillis = 20;

    public LayoutThread(RootView layout) {
        this.layout = layout;
        stopped = false;
        waiting = false;
        setPriority(MIN_PRIORITY);
    }

    public void requestStop() {
        stopped = true;
    }

    /**
     * The first call starts the thread. A thread that has already run cannot be started again, so
     * that IllegalThreadStateException is swallowed. A loop parked in wait is woken by notifyAll
     * to check the root again.
     */
    public void resumeLayout() {
        if (!isAlive()) {
            try {
                start();
            } catch (IllegalThreadStateException e) {
            }
        } else if (waiting) {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    public void dispose() {
        if (isAlive()) {
            requestStop();
            // Setting the stop flag alone would leave a parked loop asleep, so it is woken to see
            // stopped and return.
            if (waiting) {
                synchronized (this) {
                    notifyAll();
                }
            }
        }
        layout = null;
    }

    @Override
    public void run() {
        // on any error the loop is entered again
        while (true) {
            try {
                while (!stopped && MainApp.getInstance() != null) {
                    if (layout.isLayoutValid()) {
                        running = true;
                        layout.invalidateLayout();
                        running = false;

                        try {
                            sleep(sleepMillis);
                        } catch (InterruptedException e) {
                        }

                        synchronized (this) {
                            notifyAll();
                        }
                        continue;
                    }
                    waiting = true;

                    synchronized (this) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    waiting = false;
                }
                return;
            } catch (Exception e) {
            }
        }
    }
}
