/*
 * Holds the OWord for an outline tree; clearReference drops it so the tree stops keeping that
 * OWord reachable.
 */
package emo.ofd.convert.outline;

import com.android.a.a.ae;
import com.android.a.a.p;

import emo.ofd.control.OWord;

public class OutlineTree {

    private OWord oWord;

    public OutlineTree(OWord oWord) {
        this.oWord = oWord;
    }

    protected void fillBackground(p g, ae rect, int dx, int dy) {
    }

    public void clearReference() {
        oWord = null;
    }
}
