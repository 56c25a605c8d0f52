/*
 * Paints a cell editor's paragraphs by passing every paintView call unchanged to ContainerView2.
 */
package emo.ss.layout.line;

import android.graphics.Canvas;

import com.android.a.a.p;

import app.table.action.EditorHost;
import emo.i.i.layout.PaintContext;
import emo.simpletext.layout.ContainerView2;

public class ParagraphPainterView extends ContainerView2
{
	public ParagraphPainterView(EditorHost cellEditor) {
		super(cellEditor);
	}

	@Override
	public void paintView(Canvas canvas, p g, PaintContext rc,
			float x, float y, float allocation) {
		super.paintView(canvas, g, rc, x, y, allocation);
	}
}
