/*
 * Common contract for page items that expose a bounding rectangle.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;

public interface IPdfObject {
    RectF getRectF();
}
