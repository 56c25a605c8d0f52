package emo.graphics.core;

/**
 * Helps a view render its content to a canvas.
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class RenderHelper {
}
