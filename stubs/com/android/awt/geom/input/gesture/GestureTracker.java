/*
 * Stand-in for the graphics port's gesture tracker (outside code that no registry serves).
 * The text selection controller keeps one (SelectionMouseController.gestureTracker) and calls
 * none of its members, so the stand-in holds nothing.
 */
package com.android.awt.geom.input.gesture;

public class GestureTracker {
}
