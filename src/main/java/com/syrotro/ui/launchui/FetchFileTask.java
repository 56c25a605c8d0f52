/*
 * Scans one directory in the background for non-hidden subfolders and office or PDF documents,
 * reporting in batches of 200 names. Only one scan runs at a time: startFetch cancels the previous
 * task, keeps the new one in a static field and wraps the caller's callback so that field is
 * cleared when the scan ends. onFetchBegin and onFetchEnd arrive on the main thread through
 * AsyncTask's hooks. onFileFetched is called directly from the worker thread.
 */
package com.syrotro.ui.launchui;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FetchFileTask extends AsyncTask<File, Object, Void> {
	/**
	 * Names are lowercased first, so "Report.DOCX" passes; directories pass unless their name
	 * starts with a dot.
	 */
	public static final FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File f) {
			String fname = f.getName().toLowerCase();
			if (f.isDirectory() && !fname.startsWith("."))
				return true;
			if (fname.endsWith(".doc")
					|| fname.endsWith(".docx")
					|| fname.endsWith(".xls")
					|| fname.endsWith(".xlsx")
					|| fname.endsWith(".ppt")
					|| fname.endsWith(".pptx")
					|| fname.endsWith(".csv")
					|| fname.endsWith(".wps"))
				return true;
			if(fname.endsWith(".pdf")) return  true;
			return false;
		}
	};
	private static final int FETCH_ONE_TIME = 200;

	private static FetchFileTask taskInstance = null;

	private Callback callback;

	public static synchronized void startFetch(File dir, Callback callback) {
		// Cancels any running scan before the static reference is replaced.
		stopFetch();
		taskInstance = new FetchFileTask();
		taskInstance.setCallback(new CallbackWrap(callback) {
			// Clearing the static field here cannot remove a newer task. stopFetch nulls an old
			// task's callback before cancelling it, so a stale task never reaches this wrapper.
			@Override
			public void onFetchEnd() {
				if (taskInstance != null) {
					taskInstance = null;
				}
				super.onFetchEnd();
			}
		});
		taskInstance.execute(dir);
	}

	public static void stopFetch() {
		if (taskInstance != null) {
			// Detaching the callback first means the cancelled task's remaining batches and its
			// onCancelled report nothing.
			taskInstance.setCallback(null);
			taskInstance.cancel(true);
			taskInstance = null;
		}
	}

	@Override
	protected Void doInBackground(File... dir) {
		File root = dir[0];
		String[] names = root.list();
		if (names != null) {
			// Sorted once, so batches walk the names alphabetically before filtering.
			Arrays.sort(names);
		}
		if (names != null && names.length != 0) {
			int size = names.length;
			List<File> documents = new ArrayList<>(size);
			// The loop makes cnt + 1 passes. For 450 names cnt is 2, giving batches 0-199, 200-399
			// and 400-449. For exactly 400 names the third pass adds nothing but still reports
			// again.
			int cnt = size / FETCH_ONE_TIME;
			// isCancelled is checked only between batches, so a batch that has started always
			// finishes.
			for (int index = 0; index <= cnt && !isCancelled(); ++index) {
				for (int i = 0; i < FETCH_ONE_TIME; ++i) {
					int index2 = index * FETCH_ONE_TIME + i;
					if (index2 >= size)
						break;
					File f = new File(root, names[index2]);
					if (fileFilter.accept(f))
						documents.add(f);
				}
				// documents accumulates across batches, so each callback receives every match
				// found so far, freshly sorted, not just the newest batch.
				File[] documentsInArray = new File[documents.size()];
				documents.toArray(documentsInArray);
				FileManagerUtility.sortFiles(documentsInArray);
				Callback callback = getCallback();
				if (callback != null) {
					callback.onFileFetched(documentsInArray);
				}
				// cancel(true) interrupts this sleep; the exception is swallowed, and the loop
				// condition then sees the cancellation.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		} else {
			// A missing, unreadable or empty directory is reported once, as a null array.
			Callback callback = getCallback();
			if (callback != null) {
				callback.onFileFetched(null);
			}
		}
		return null;
	}

	public Callback getCallback() {
		return callback;
	}

	@Override
	protected void onCancelled(Void aVoid) {
		Callback callback = getCallback();
		if (callback != null) {
			callback.onFetchEnd();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		Callback callback = getCallback();
		if (callback != null) {
			callback.onFetchEnd();
		}
	}

	@Override
	protected void onPreExecute() {
		Callback callback = getCallback();
		if (callback != null) {
			callback.onFetchBegin();
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		void onFetchBegin();

		void onFetchEnd();

		void onFileFetched(File[] files);
	}

	private static class CallbackWrap implements Callback {
		private Callback callback;

		private CallbackWrap(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void onFetchBegin() {
			if (callback != null) {
				callback.onFetchBegin();
			}
		}

		@Override
		public void onFetchEnd() {
			if (callback != null) {
				callback.onFetchEnd();
			}
		}

		@Override
		public void onFileFetched(File[] files) {
			if (callback != null) {
				callback.onFileFetched(files);
			}
		}
	}

}
