/*
 * Holds a semantic pane's view and its DocTree. Both updateSemanticTree and willBeRemoved go
 * through removeTree, which clears the tree's OWord reference before dropping the tree.
 * willBeRemoved also releases the view.
 */
package emo.ofd.convert.docfield;

import android.view.View;

import app.doors.DoorsDocument;
import emo.ofd.control.OWord;

public class SemanticPane {

    private View component;
    private DocTree semanticTree;

    public SemanticPane(DoorsDocument document) {
    }

    public View getComponent() {
        return component;
    }

    public void updateSemanticTree(OWord oWord, boolean semanticPanelVisible) {
        removeTree();
    }

    /**
     * Does nothing when no tree is set. Otherwise it calls clearReference first, so the OWord link
     * is cut even if the tree object is still referenced elsewhere.
     */
    private void removeTree() {
        if (semanticTree != null) {
            semanticTree.clearReference();
            semanticTree = null;
        }
    }

    public void hasBeenAdded() {
    }

    public void willBeRemoved() {
        removeTree();
        if (component != null) {
            component = null;
        }
    }

    public int getMinHeight(int width) {
        return 0;
    }

    public Object checkInfo(int index, Object model) {
        return null;
    }
}
