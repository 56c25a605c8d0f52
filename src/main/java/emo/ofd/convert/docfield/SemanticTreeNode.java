/*
 * A node over an ODocElement with a children-loaded flag that goes from false to true once and
 * never resets. The constructor calls getChilds on elem, so a null element throws
 * NullPointerException.
 */
package emo.ofd.convert.docfield;

import emo.ofd.oobject.ODocElement;

public class SemanticTreeNode {

    private boolean loadedChildren = false;

    public SemanticTreeNode(ODocElement elem) {
        elem.getChilds();
    }

    private void ensureChildrenLoaded() {
        if (!loadedChildren) {
            loadedChildren = true;
        }
    }

    public void recursivelyClearOutlineItems() {
    }

    public String getNodeName() {
        return "";
    }
}
