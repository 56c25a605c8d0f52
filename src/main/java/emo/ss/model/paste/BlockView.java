/*
 * Holds one block of pasted content, with its value, text style, border link and origin
 * coordinates, plus row and column spans that setValue recomputes from the value. A ComposeElement
 * spans one row and one column. A Vector adds one row per ComposeElement and the row count of each
 * nested BlockView grid, and takes the widest grid's first row as its column span.
 */
package emo.ss.model.paste;

import emo.commonkit.link.FileLink;
import emo.simpletext.model.ComposeElement;
import emo.style.TextStyle;

import java.util.Vector;

public class BlockView {
	private int spanRows;
	private int spanCols;
	private Object value;
	private TextStyle style;
	private FileLink border;
	private int originX;
	private int originY;

	/**
	 * Example: a Vector of two ComposeElements and one 3 by 4 grid gives 5 rows and 4 columns. Any
	 * other value type leaves the earlier spans unchanged.
	 */
	private void updateSpans(Object val) {
		if (val instanceof ComposeElement) {
			spanRows = 1;
			spanCols = 1;
		} else if (val instanceof Vector) {
			spanRows = 0;
			spanCols = 0;
			Vector vec = (Vector) val;
			int count = vec.size();
			for (int i = 0; i < count; i++) {
				Object elem = vec.get(i);
				if (elem instanceof ComposeElement) {
					spanRows++;
				} else if (elem instanceof BlockView[][]) {
					BlockView[][] blocks = (BlockView[][]) elem;
					spanRows += blocks.length;
					spanCols = Math.max(spanCols, blocks[0].length);
				}
			}
		}
	}

	protected int getSpanRows() {
		return spanRows;
	}

	protected void setOriginX(int x) {
		originX = x;
	}

	protected void setStyle(TextStyle st) {
		style = st;
	}

	protected void setBorder(FileLink b) {
		border = b;
	}

	protected void setValue(Object o) {
		value = o;
		updateSpans(o);
	}

	protected int getSpanCols() {
		return spanCols;
	}

	protected void setOriginY(int y) {
		originY = y;
	}

	protected Object getValue() {
		return value;
	}

	protected TextStyle getStyle() {
		return style;
	}

	protected FileLink getBorder() {
		return border;
	}

	protected int getOriginX() {
		return originX;
	}

	protected int getOriginY() {
		return originY;
	}
}
