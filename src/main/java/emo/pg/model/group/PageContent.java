package emo.pg.model.group;

import emo.editor.control.EditableObject;

/**
 * What a slide view paints for one page: its shapes, in painting order.
 */
public interface PageContent {

    /** The shapes of the page, bottom first. */
    EditableObject[] getObjects();
}
