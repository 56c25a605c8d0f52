package emo.autosave;

import app.doors.DoorsDocument;

/**
 * A save of one document run apart from the caller (the saver keeps the one it has started).
 */
// choice: no caller uses a member yet; the task saves the document through its saver (trySave)
final class SaveTask implements Runnable {

    private final DocumentSaver saver;
    private final DoorsDocument document;
    private volatile boolean done;
    private volatile boolean saved;

    SaveTask(DocumentSaver saver, DoorsDocument document) {
        this.saver = saver;
        this.document = document;
    }

    @Override
    public void run() {
        try {
            this.saved = this.saver.trySave(this.document);
        } finally {
            this.done = true;
        }
    }

    /** True once the save has run. */
    boolean isDone() {
        return this.done;
    }

    /** True when the save has run and succeeded. */
    boolean isSaved() {
        return this.saved;
    }
}
