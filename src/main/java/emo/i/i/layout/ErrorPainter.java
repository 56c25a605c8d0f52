/*
 * Paints a document's errors onto a canvas for a layout view, at a scale; a byte check flag is set
 * separately.
 */
package emo.i.i.layout;

import android.graphics.Canvas;

import com.android.a.a.p;

import emo.doc.model.Document2;

public interface ErrorPainter {

    void setCheckFlag(byte flag);

    void paintError(Canvas g, Document2 doc, p gh,LayoutView par,float sx, float sy, long xmin, long xmax, float scale);

}
