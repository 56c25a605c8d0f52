package emo.simpletext.control;

import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.RootView;
import emo.simpletext.layout.ContainerView2;
import emo.wp.layout.DocumentView;
import emo.wp.layout.FrameLayoutEngine;

/**
 * The layout of a text UI's laid-out views (TextUI.getBlockLayout): relayout() runs the pending
 * layout of the root view that the container holds.
 */
public class BlockLayout {

    private final ContainerView2 container;

    public BlockLayout(ContainerView2 container) {
        this.container = container;
    }

    /**
     * Continues the layout of the root view: a page document lays out under its read lock, a
     * root laid out by a frame engine takes its next layout step. Other roots are left as they are.
     */
    public void relayout() {
        RootView root = container == null ? null : container.getRoot();
        if (root instanceof DocumentView) {
            ((DocumentView) root).layoutNow();
        } else if (root != null) {
            LayoutEngine engine = root.getLayoutEngine();
            if (engine instanceof FrameLayoutEngine) {
                ((FrameLayoutEngine) engine).relayout();
            }
        }
    }
}
