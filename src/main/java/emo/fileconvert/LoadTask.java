package emo.fileconvert;

import emo.i.build.Builder;
import app.doors.DoorsDocument;

import java.io.File;

/**
 * Loads a document on a worker thread and synchronizes with the owner
 * DoorsDocument.
 */

public class LoadTask implements Runnable {

	/**
	 * Listener that performs the actual load.
	 */
	private DocumentLoader2 listener;

	Builder loader;

	File file;

	/**
	 * Worker thread; set to null once the listener has finished.
	 */

	private Thread worker;

	private DoorsDocument owner;

	/**
	 * Current loading state: 0 stopped, 1 loading, -1 halted.
	 */
	public byte state;

	/**
	 * Set when loading has been cancelled.
	 */
	public boolean cancelled;
	/**
	 * Passed unchanged to runLoad. Any value other than 1 makes run halt the state when the
	 * listener returns.
	 */
	int mode;

	/**
	 * Sets the stop-request flag on the owner document's status, if there is an
	 * owner.
	 */
	private void setOwnerVisible(boolean vis) {
		if (owner != null) {
			owner.getStatus().stopRequested = vis;
		}
	}

	public LoadTask(DocumentLoader2 list, int loadProcess) {

		listener = list;
		mode = loadProcess;
	}

	/**
	 * Activates loading and wakes the thread waiting in startLoading.
	 */
	public synchronized void begin() {

		// Acts only from the stopped state, so repeated calls neither notify twice nor replace the
		// owner.
		if (state == 0) {
			state = 1;
			owner = loader.getDocument();
			setOwnerVisible(true);
			notify();
		}
	}

	/**
	 * Waits while the worker thread is still running.
	 */
	public void awaitWorker(long millis) {
		// millis never changes inside the loop, so this sleeps in steps of millis until run clears
		// worker. With zero or a negative value it returns at once.
		while (millis > 0 && worker != null) {
			try {
				Thread.sleep(millis);
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Starts the worker thread and waits until loading is activated.
	 */
	public void startLoading(Builder loader) throws InterruptedException {
		this.loader = loader;
		worker = new Thread(this);
		// The thread is started before this method takes the monitor. If begin runs and notifies
		// before wait starts, the notify is lost and wait blocks.
		worker.start();
		synchronized (this) {
			wait();
		}
	}

	/**
	 * Marks loading as cancelled, or activates it and then halts it.
	 */
	public void setCancelled(boolean cancelled) {

		synchronized (this) {
			if (cancelled) {
				this.cancelled = true;
				// Checks whether loading was already halted; refresh is skipped in that case.
				boolean found = state < 0;
				// Dereferences owner without a null check, so this needs begin to have run and set
				// it.
				owner.setViewState(17);
				owner.notifyTask(17);
				if (!found) {
					owner.refresh(false); // 刷新
				}
			} else {

				// Wakes a thread still blocked in startLoading before the state is forced to
				// halted.
				begin(); // activate in case blocked

				state = -1;
				setOwnerVisible(false);
				owner.refresh(true); // 刷新
				owner.setViewState(17);
				owner.notifyTask(17);
			}
		}
	}

	/**
	 * Thread routine.
	 */
	@Override
	public void run() {
		// With no worker thread, which is always true after a previous run cleared it, this loads
		// directly on the caller's thread.
		if (worker == null) {
			loader.load();
			return;
		}

		listener.loadInBackground(this, mode);

		// Cleared so that awaitWorker stops waiting.
		worker = null;
		if (mode != 1) {
			state = -1;
			setOwnerVisible(false);
		}
	}

	/**
	 * Marks the owner document as loading (true) or done (false), as begin and run do.
	 */
	public void setLoading(boolean loading) {
		setOwnerVisible(loading);
	}

}
