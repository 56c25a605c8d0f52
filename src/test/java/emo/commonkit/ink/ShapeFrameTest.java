package emo.commonkit.ink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An ink drawing is placed in a document by the frame of its group: StrokeRenderer and InkCanvas
 * give setBounds the left, top, width and height of the drawing, and InkController reads the
 * frame's width and height back to size the ink object and to find its right edge.
 */
public class ShapeFrameTest {

    @Test
    public void widthAndHeightAreTheSizeGivenToSetBounds() {
        // as StrokeRenderer.addShape frames an ink object at (10, 20), 30 by 40
        ShapeFrame frame = new ShapeFrame(null, 0, 0f);
        frame.setBounds(10, 20, 30, 40);
        assertEquals(30f, frame.getWidth(), 0f);
        assertEquals(40f, frame.getHeight(), 0f);
        // InkController: right edge = left + width
        assertEquals(40f, frame.getLeft() + frame.getWidth(), 0f);
    }

    @Test
    public void theOffsetMovesTheLeftEdgeButNotTheSize() {
        // as InkCanvas frames a stroke 50 wide at x = 130 inside a geometry that starts at 100
        ShapeFrame frame = new ShapeFrame(null, 1, 100f);
        frame.setBounds(130 - 100, 60, 50, 25);
        assertEquals(130f, frame.getLeft(), 0f);
        assertEquals(180f, frame.getLeft() + frame.getWidth(), 0f);
        assertEquals(25f, frame.getHeight(), 0f);
    }
}
