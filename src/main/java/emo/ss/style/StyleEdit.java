/*
 * Undo entry for a style change that holds the styles manager and one StyleRecord snapshot. Undo
 * and redo run the same swap, so each call toggles between the two versions.
 */
package emo.ss.style;

import emo.doors.undo.PasteResult;

public class StyleEdit extends PasteResult {

    private StylesManager manager;

    private StyleRecord style;

    public StyleEdit(StylesManager manager, StyleRecord styleRecord) {
        this.manager = manager;
        this.style = styleRecord;
    }

    public void clear() {
        super.clear();
        if (manager != null) {
            manager = null;
        }
        if (style != null) {
            style = null;
        }
    }

    /**
     * Fetches the record now at the snapshot's resolved index, lets the manager replace it with
     * the snapshot, and keeps the replaced record for the next call.
     */
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }

        StyleRecord stylerecord = manager.getStyleFromIndex(style.getResolvedIndex());
        manager.fixed(stylerecord, style, null);
        style = stylerecord;
        return true;

    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            StyleRecord stylerecord = manager.getStyleFromIndex(style.getResolvedIndex());
            manager.fixed(stylerecord, style, null);
            style = stylerecord;
            return true;
        }
    }
}
