/*
 * Empty abstract base with no members; CellHighlighter's Indicator extends it.
 */
package emo.ss.model.h.render;

public abstract class Painter {
}
