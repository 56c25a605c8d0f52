package emo.simpletext.layout;

import emo.i.i.layout.AbstractMeasurer; // choice: the view base is the measurer base that the wp paint contexts extend (it is passed as a PaintContext)

/**
 * Adds nothing to ViewBase.
 */
public class SimpleElement extends AbstractMeasurer {
}
