package com.sysafen.browser.pg;

import android.os.AsyncTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * A wrapper over {@link AsyncTask} which allows us to have separate execution
 * and cancellation logic.
 */
public class CancellableAsyncTask<Params, Result> {
    private final CancellableTaskDefinition<Params, Result> ourTask;

    private final AsyncTask<Params, Void, Result> asyncTask;

    public CancellableAsyncTask(final CancellableTaskDefinition<Params, Result> task) {
        // A null definition is rejected up front, because every callback forwards to it.
        if (task == null) {
            throw new IllegalArgumentException();
        }
        ourTask = task;
        asyncTask = new AsyncTask<Params, Void, Result>() {
            protected Result doInBackground(Params... params) {
                return task.doInBackground(params);
            }

            protected void onCancelled(Result result) {
                // Cleanup runs on both the cancelled and the completed path, so it happens once
                // whichever way the task ends.
                task.doCleanup();
            }

            protected void onPostExecute(Result result) {
                CancellableAsyncTask.this.onPostExecute(result);
                task.doCleanup();
            }

            protected void onPreExecute() {
                CancellableAsyncTask.this.onPreExecute();
            }
        };
    };

    /**
     * Cancel the worker thread represented by the underlying {@link AsyncTask}.
     */
    public void cancel() {
        // Cancel the underlying task. This will prevent further scheduling of
        // the task.
        asyncTask.cancel(true);

        // Let the custom task handle the cancellation logic specific to it.
        ourTask.doCancel();

        // Wait for the thread to finish; any exception is ignored.
        try {
            // This blocks the calling thread until the background work returns. Calling cancel on
            // the UI thread can stall it for as long as doCancel takes to stop the work.
            asyncTask.get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (CancellationException e) {
        }
    }

    /**
     * Execute the task.
     * 
     * @param params
     *            The parameters passed on to the worker thread.
     */
    public void execute(Params... params) {
        // Plain AsyncTask.execute, so an instance can be executed only once.
        asyncTask.execute(params);
    }

    /**
     * To be overridden by sub classes. Called on the UI thread after the
     * background work has finished.
     */
    public void onPostExecute(Result result) {}

    /**
     * To be overridden by sub classes. Called on the UI thread before the
     * background work starts.
     */
    public void onPreExecute() {}
};
