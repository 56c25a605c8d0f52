package emo.wp.layout;

import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;

/**
 * A root view that also holds a single child view and can insert further children after a given
 * sibling.
 */
public interface ContainerView2 extends RootView {

    public short getType3();

    public LayoutView getChildView();

    public void insertChild(LayoutView newChild, LayoutView preView);

    /** The engine that lays the root's views out (RootView hands it on as getLayoutEngine). */
    public LayoutEngine getRenderer();

    /** The engine that painting uses, apart from the layout one. */
    public LayoutEngine getPaintEngine();

    /** The container's checker, which paints the errors it found. */
    public app.table.action.DocumentChecker getChecker();

    /** The view object of the last change (RootView hands it on as getViewObject). */
    public Object getSourceObject();

    /** The model object of the last change (RootView hands it on as getModelObject). */
    public Object getInfoObject();

    /** The fill effect of the root's background. */
    public int getFillEffect();
}
