/*
 * Creates layout views. createView builds a general view from the document, layout context,
 * paragraph and character attributes, parent, caches and sizes, and createTableView builds a
 * TableView under a RowView with a second table view pv.
 */
package app.table.view.node;

import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;

import java.util.Vector;

public interface ViewFactory {
	LayoutView createView(Document2 doc, LayoutContext cxt, ParagraphAttributes paragraphStyle,
							   CharAttributes charStyle, LayoutView parent, Vector viewCache,
							   Vector cells, float point, float f, float availWidth, float f2, boolean isPara,
							   int pSize, short dirty);
	
	public TableView createTableView(RowView parent, TableView pv, Document2 doc, LayoutContext cxt, ParagraphAttributes paragraphStyle, int isFrag, float borderSize);
}
