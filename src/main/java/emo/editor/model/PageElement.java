package emo.editor.model;

import emo.i.view.CellState;

/**
 * A page of a presentation model (slide, slide placeholder, master, notes page): the shape
 * container that the model hands out by index and finds the index of.
 */
public interface PageElement extends CellState {
}
