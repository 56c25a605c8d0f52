package emo.editor.text.view;

import emo.i.i.layout.ErrorPainter;

/**
 * The painting side of a document checker: it marks the errors it found (setCheckFlag,
 * paintError) over the laid-out text. A root view hands it out as its ErrorPainter.
 */
public interface CheckerView extends ErrorPainter {
}
