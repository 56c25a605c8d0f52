/*
 * Paints a document's text for an editor at a given size and zoom, and returns the default layout
 * view for that size.
 */
package emo.i.view;

import com.android.a.a.q;

import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;

public abstract interface ShapePainter
{
  public abstract LayoutView getDefaultTextView(TextEditor editor, Document2 doc, float width, float height);
  
  public abstract void paint(TextEditor editor, Document2 doc, float param, float scale, int pad, q g, float width, float height, float zoom);
}
