package emo.wp.layout;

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
}
