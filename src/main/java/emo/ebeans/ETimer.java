/*
 * Runs a java.util.Timer on a thread named threadName that hands one fixed event object to a
 * single listener after period milliseconds, once or repeatedly. start, restart and stop each
 * create or cancel the Timer, so setPeriod and setRepeating only take effect at the next start or
 * restart.
 */
package emo.ebeans;

import java.util.Timer;
import java.util.TimerTask;

public class ETimer {
	private Timer timer;
	private com.android.a.a.b.b listener;
	private boolean repeating = true;
	private boolean running;
	private int period;
	private com.android.a.a.b.a task;

	private String threadName = "etimer";

	public ETimer(int vt, com.android.a.a.b.b listener) {
		this.listener = listener;
		this.period = vt;
		task = new com.android.a.a.b.a(this, 1, null);
	}

	public ETimer(int vt, com.android.a.a.b.b listener, String threadName) {
		this.listener = listener;
		this.period = vt;
		this.threadName = threadName;

		task = new com.android.a.a.b.a(this, 1, null);
	}

	public void setPeriod(int vt) {
		period = vt;
	}

	public void fireAction(com.android.a.a.b.a event) {
		// Copied to a local so that a removeListener on another thread between the check and the
		// call cannot cause a NullPointerException.
		com.android.a.a.b.b listener = this.listener;
		if (listener != null) {
			listener.actionPerformed(event);
		}
	}

	public void removeListener(com.android.a.a.b.b listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void setRepeating(boolean repeat) {
		this.repeating = repeat;
	}

	public boolean isRunning() {
		return this.running;
	}

	/**
	 * Unlike start, this runs even when already running, cancelling the old Timer thread and
	 * scheduling afresh.
	 */
	public void restart() {
		if (this.timer != null) {
			this.timer.cancel();
		}

		this.timer = new Timer(this.threadName);

		if (this.repeating) {
			this.timer.schedule(new TickTask(this), this.period, this.period);
		} else {
			this.timer.schedule(new TickTask(this), this.period);
		}

		this.running = true;
	}

	public void start() {
		if (this.running) {
			return;
		}

		this.running = true;
		this.timer = new Timer(this.threadName);

		if (this.repeating) {
			this.timer.schedule(new TickTask(this), this.period, this.period);
		} else {
			this.timer.schedule(new TickTask(this), this.period);
		}
	}

	public void stop() {
		this.running = false;

		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	class TickTask extends TimerTask {
		ETimer owner;

		public TickTask(ETimer t) {
			this.owner = t;
		}

		@Override
		public void run() {
			// Every tick passes the same task object built in the constructor.
			this.owner.fireAction(task);
		}
	}
}
