/*
 * Helpers for text frames chained through previous/next links, each frame's editor being a
 * TextObject whose FlowRootView holds the laid-out offsets. findRootAt walks along the chain from
 * a suggested root until it settles on the root for a position; findFrameAt and selectAtPosition
 * build on it to pick a frame and start editing it. getPreviousRoot and getNextRoot move one link,
 * getContainerRoot jumps to the chain's first frame, normalizeFrame skips frames with nothing laid
 * out, and relinkFrames copies chain links from one object array onto a matching one.
 */
package app.wp.control;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.commonkit.ShapeUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.wp.layout.FlowRootView;
import emo.wp.model.WpTextUtils;

public final class SelectionUtils {
    /**
     * Follows getNext from initial to the first frame whose root lays out at least one offset; if
     * the chain runs out it returns the chain's first frame, and frames without attached content
     * come back unchanged.
     */
    public static EditableObject normalizeFrame(EditableObject initial) {
        if (!ShapeUtils2.hasAttachedContent(initial)) {
            return initial;
        }
        EditableObject first = TableHelper.getFirstInChain(initial);
        Document2 document = ((TextObject) initial.getEditor()).getEWord().getDocument();

        EditableObject normal = initial;
        while (true) {
            FlowRootView root = ((TextObject) normal.getEditor()).getSimpleRoot();
            long start = root.getLayoutStartOffset(document);
            long finish = root.getLayoutEndOffset(document);
            long length = finish - start;
            if (length < 1) {
                normal = (EditableObject) normal.getNext();
                if (normal == null) {
                    normal = first;
                    break;
                }
            } else {
                break;
            }
        }
        return normal;
    }

    /**
     * Returns null for a frame without attached content; otherwise maps the root chosen by
     * findRootAt back to its text object.
     */
    public static EditableObject findFrameAt(Document2 document, long position, boolean isPrevious, EditableObject frame) {
        if (!ShapeUtils2.hasAttachedContent(frame)) {
            return null;
        }

        FlowRootView root = ((TextObject) frame.getEditor()).getSimpleRoot();
        root = findRootAt(document, position, isPrevious, root);
        return root != null ? root.getTextObject() : null;
    }

    /**
     * Returns the suggestion as is when it is null or has no attached content, and null when the
     * root has no views.
     */
    public static FlowRootView findRootAt(Document2 document, long position, boolean isPrevious, FlowRootView suggestion) {
        if (suggestion == null || !ShapeUtils2.hasAttachedContent(suggestion.getTextObject())) {
            return suggestion;
        }

        FlowRootView root = suggestion;
        if (root.viewIterator().isEmpty()) { // choice: the root's layout manager is its view iterator (field layoutManager)
            return null;
        }

        long first = root.getLayoutStartOffset(document);
        long last = root.getLayoutEndOffset(document);
        LayoutView lastLayout = root.getLastChild();
        // A last child of type 4 that reports containing the position claims it for this root at
        // once.
        if (lastLayout != null && lastLayout.getType() == 4 &&
                lastLayout.containPosition(position, isPrevious)) {
            return root;
        }

        root.getRangeElement().getStartOffset(document);
        // An empty layout moves both bounds to Long.MAX_VALUE, so any lower position takes the
        // else branch and the search goes forward.
        if (first == last) {
            first = Long.MAX_VALUE;
            last = Long.MAX_VALUE;
        }
        if (position >= first) {
            // A position exactly at the layout start belongs to this root.
            if (position == first) {
                return root;
            }
            // While the position is at or past the current root's end, the walk steps to
            // getPreviousRoot and refreshes only last; at the exact end the root keeps the
            // position only when isPrevious is set, so end 120, position 120 and isPrevious true
            // return this root.
            while (position >= last) {
                if (position == last && isPrevious) {
                    return root;
                }
                root = getPreviousRoot(root);
                if (root == null) {
                    return null;
                }
                lastLayout = root.getLastChild();
                if (lastLayout != null && lastLayout.getType() == 4 &&
                        lastLayout.containPosition(position, isPrevious)) {
                    return root;
                }
                last = root.getLayoutEndOffset(document);
            }
        } else {
            // While the position is at or before the current start, the walk steps to getNextRoot;
            // an exact start match returns the root only when isPrevious is false.
            while (position <= first) {
                if (position == first && !isPrevious) {
                    return root;
                }
                root = getNextRoot(root);
                if (root == null) {
                    return null;
                }
                first = root.getLayoutStartOffset(document);
            }
        }
        return root;
    }

    /**
     * A root without a text object is its own container; null comes back when the chain has no
     * first frame or that frame has no editor.
     */
    public static FlowRootView getContainerRoot(FlowRootView root) {
        if (root == null) {
            return null;
        }
        EditableObject initial = root.getTextObject();
        if (initial == null) {
            return root;
        }
        EditableObject first = TableHelper.getFirstInChain(initial);
        if (first == null) {
            return null;
        }
        SolidObjectEditor editor = first.getEditor();
        if (editor != null) {
            return ((TextObject) editor).getSimpleRoot();
        } else {
            return null;
        }
    }

    /**
     * The arrays are parallel: after[i] stands for before[i]. Nothing happens unless some object,
     * or a direct child of a group, has attached content; otherwise each before[i] whose previous
     * link is some before[j] gets after[j] and after[i] linked both ways when both editors are
     * TextObject.
     */
    public static void relinkFrames(EditableObject[] before, EditableObject[] after) {
        if (before == null || after == null) {
            return;
        }
        int linkage = before.length;
        boolean linked = false;
        for (int i = 0; i < linkage; i++) {
            if (before[i].hasChildren()) {
                EditableObject[] children = before[i].getChildren();
                if (children == null) {
                    continue;
                }
                for (int j = 0; j < children.length; j++) {
                    if (ShapeUtils2.hasAttachedContent(children[j])) {
                        linked = true;
                        break;
                    }
                }
            } else if (ShapeUtils2.hasAttachedContent(before[i])) {
                linked = true;
                break;
            }
        }
        if (!linked) {
            return;
        }

        before = TableHelper.flattenObjects(before);
        after = TableHelper.flattenObjects(after);
        linkage = before.length;
        // A single object has no partner to link.
        if (linkage > 1) {
            EditableObject previous;
            for (int i = 0; i < linkage; i++) {
                previous = before[i].getPrevious();
                if (previous != null && after[i].getEditor() instanceof TextObject) {
                    for (int j = 0; j < linkage; j++) {
                        if (previous == before[j]) {
                            if (after[j].getEditor() instanceof TextObject) {
                                after[i].setPrevious(after[j]);
                                after[j].setNext(after[i]);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when editing was switched to a different frame in the chain.
     */
    public static boolean selectAtPosition(STWord word, EditableObject frame, long begin, long mouse, boolean upstream) {
        if (!ShapeUtils2.hasAttachedContent(frame)) {
            return false;
        }
        // Proceeds only when the area mask of the mouse position equals this constant.
        if (WpTextUtils.getAreaMask(mouse) != 5764607523034234880L) {
            return false;
        }
        EditableObject candidate = findFrameAt(word.getDocument(), mouse, upstream, frame);
        // No candidate, or the same frame, leaves the selection untouched.
        if (candidate == null || candidate == frame) {
            return false;
        }
        // Clears any current selection before the candidate is selected.
        if (frame.isShapeSelected() || frame.isTextSelected()) {
            word.getMediator().deSelectAll();
        }
        candidate.setSelected(word.getMediator().getView(), true);
        // start editing the object
        ContentTypeUtil.setActive(true);
        // beginEdit runs while the ContentTypeUtil flag is true, and the flag goes back to false
        // straight after.
        word.getMediator().getView().beginEdit(candidate, true);
        ContentTypeUtil.setActive(false);
        return true;
    }

    /**
     * A null root also counts, because getContainerRoot(null) returns null and null == null.
     */
    public static boolean isContainerRoot(FlowRootView root) {
        return root == getContainerRoot(root);
    }

    /**
     * Steps one link back; null at the chain start or for a root without a text object, and the
     * neighbour's editor is cast to TextObject.
     */
    public static FlowRootView getPreviousRoot(FlowRootView root) {
        if (root == null) {
            return null;
        }
        EditableObject current = root.getTextObject();
        if (current == null) {
            return null;
        }
        EditableObject candidate = current.getPrevious();
        return candidate != null ? ((TextObject) candidate.getEditor()).getSimpleRoot() : null;
    }

    /**
     * Same as getPreviousRoot but follows getNext.
     */
    public static FlowRootView getNextRoot(FlowRootView root) {
        if (root == null) {
            return null;
        }
        EditableObject current = root.getTextObject();
        if (current == null) {
            return null;
        }
        EditableObject candidate = (EditableObject) current.getNext();
        return candidate != null ? ((TextObject) candidate.getEditor()).getSimpleRoot() : null;
    }

}
