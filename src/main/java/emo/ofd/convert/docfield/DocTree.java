/*
 * Holds the OWord for a document tree; clearReference drops it so the tree stops keeping that
 * OWord reachable.
 */
package emo.ofd.convert.docfield;

import com.android.a.a.ae;
import com.android.a.a.p;

import emo.ofd.control.OWord;

public class DocTree {

    private OWord oWord;

    public DocTree(OWord oWord) {
        this.oWord = oWord;
    }

    protected void fillBackground(p g, ae rect, int dx, int dy) {
    }

    public void clearReference() {
        oWord = null;
    }
}
