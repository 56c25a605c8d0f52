/*
 * A node over an OutlineElem with a children-loaded flag that goes from false to true once and
 * never resets. The constructor calls getCount on elem, so a null element throws
 * NullPointerException.
 */
package emo.ofd.convert.outline;

import emo.ofd.oobject.OutlineElem;

public class OutlineTreeNode {

    private boolean loadedChildren = false;

    public OutlineTreeNode(OutlineElem elem) {
        elem.getCount();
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
