package emo.simpletext.layout;

import emo.i.i.layout.LayoutView;

/**
 * A view that holds and places lines or other views of a paragraph block: the layout view that
 * the bidi and block layouts fill, size and inset.
 */
public interface ContainerView extends LayoutView {
}
