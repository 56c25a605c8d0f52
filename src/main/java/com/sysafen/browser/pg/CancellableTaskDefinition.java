package com.sysafen.browser.pg;

/**
 * A task that runs in the background and can be cancelled by its user.
 */
public interface CancellableTaskDefinition<Params, Result> {
    /**
     * Called after the task finishes or is cancelled, and not before doInBackground ends.
     */
    void doCleanup();

    /**
     * The primary operation which needs to be performed by the background
     * task.
     */
    Result doInBackground(Params... params);

    /**
     * Any cancellation logic during the background operation.
     */
    void doCancel();
};
