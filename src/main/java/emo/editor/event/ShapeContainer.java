package emo.editor.event;

import emo.i.view.CellState;

/**
 * A page that holds shapes (slide, master, layout): the page a shape is drawn on and takes its
 * header and footer texts from.
 */
public interface ShapeContainer extends CellState {
}
