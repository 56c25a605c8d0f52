/*
 * Holds an outline pane's view, its OutlineTree and an OWord field. updateOutline acts only when
 * contentUpdate is false, resetting through removeTree, which clears both the OWord field and the
 * tree's reference. willBeRemoved resets the same way and also drops the view.
 */
package emo.ofd.convert.outline;

import android.view.View;

import app.doors.DoorsDocument;
import emo.ofd.control.OWord;

public class OutlinePane {

    private OWord oWord;
    private View pane;
    private OutlineTree outlineTree;

    public OutlinePane(DoorsDocument document) {
    }

    public View getComponent() {
        return pane;
    }

    public void updateOutline(OWord oWord, boolean contentUpdate) {
        // A content-only update leaves the existing tree in place. Any other update discards the
        // tree and checks the OWord argument, not the field just cleared; a null argument skips
        // the root outline lookup.
        if (!contentUpdate) {
            removeTree();
            if (oWord != null && oWord.getDocument().getRootOutline() != null
                    && oWord.getDocument().getRootOutline() != null) {
                oWord.getDocument().getRootOutline();
            }
        }
    }

    private void removeTree() {
        oWord = null;
        if (outlineTree != null) {
            outlineTree.clearReference();
            outlineTree = null;
        }
    }

    public void hasBeenAdded() {
    }

    public void willBeRemoved() {
        removeTree();
        if (pane != null) {
            pane = null;
        }
    }

    public int getMinHeight(int width) {
        return 0;
    }

    public Object checkInfo(int index, Object info) {
        return null;
    }
}
