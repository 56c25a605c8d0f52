/*
 * Swaps the characters of adjoining document segments with stored characters and keeps the
 * replaced ones, so undo and redo run the same replaceText each time. offsets holds
 * start/size-change pairs whose starts bound the segments. Each run updates leaf characters,
 * document offsets and the pairs themselves, then fires one changed update over the whole span.
 */
package emo.wp.model.edit;

import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.WPDocument;

public class TextReplaceEdit extends AbstractEdit {
	private Document2 doc;
	private char[] text;
	private long[] offsets;

	public TextReplaceEdit(Document2 doc, char[] text, long[] offsets) {
		this.doc = doc;
		this.text = text;
		this.offsets = offsets;
	}

	private void replaceText() {
		StringBuffer buf = new StringBuffer();
		char[] text = this.text;
		long[] offsets = this.offsets;
		int count = (offsets.length / 2) - 1;
		long start0 = offsets[0];
		for (int i = 0; i < count; i++) {
			// offsets={10,2,20,0} gives one segment 10..20 that shrinks by 2: removeOffset(10,2)
			// runs and end becomes 18. Afterwards the pairs read {10,-2,18,0}, so the next run
			// grows the segment back by 2.
			long length = offsets[2 * i + 1];
			long start = offsets[2 * i];
			long end = offsets[2 * i + 2];
			ElementCursor path = doc.getLeafPath(start);
			ElementCursor startPath = path;
			while ((path != null) && (path.getStartOffset2() < end)) {
				Paragraph leaf = path.getElement();
				long leafStart = path.getStartOffset2();
				int leafLen = (int) leaf.getLength(null);
				long textStart = Math.max(leafStart, start);
				long textEnd = Math.min(leafStart + leafLen, end);
				int textLen = (int) (textEnd - textStart);
				int startOffset = (int) (textStart - leafStart);
				LeafElement wb = (LeafElement) leaf;
				if (textLen == leafLen) {
					buf.append(wb.toChars());
				} else {
					buf.append(wb.subChars(startOffset, textLen));
				}
				// 写入新文本，并按长度差调整文档偏移
				wb.replaceChars(startOffset, textLen, text, (int) (textStart - start0), (int) (textLen - length));
				if (length > 0) {
					doc.removeOffset(textStart, length, false);
				} else if (length < 0) {
					doc.insertOffset(textStart, -length, false);
				}
				end -= length;
				// Only the first leaf of a segment carries the size change.
				length = 0;
				path = path.next();
				if (path != null) {
					startPath = path;
				}
			}
			path = startPath;
			// Recycles the last non-null cursor the walk reached.
			ElementCursor.recycle(path);
			// Negating the change and shifting later starts by it makes the pairs describe the
			// reverse replacement.
			if (offsets[2 * i + 1] != 0) {
				offsets[2 * i + 1] = -offsets[2 * i + 1];
				for (int k = i + 1; k < count + 1; k++) {
					offsets[2 * k] += offsets[2 * i + 1];
				}
			}
		}
		// 保存被替换掉的原文本，供下一次撤销或重做使用
		this.text = new char[buf.length()];
		buf.getChars(0, buf.length(), this.text, 0);

		// Change type 4 matches fireChangedUpdate in UpdateEdit; the span ends at the last start
		// after it was shifted.
		ChangeEvent ce = new ChangeEvent(doc, offsets[0], offsets[count * 2] - offsets[0], 4, 0);
		WPDocument wd = (WPDocument) doc;
		wd.fireChangedUpdate(ce);
	}

	@Override
	public void die() {
		doc = null;
		text = null;
		offsets = null;
	}

	@Override
	public boolean redo() {
		super.redo();
		doc.getPM().setEnabled(false);
		replaceText();
		doc.getPM().setEnabled(true);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		doc.getPM().setEnabled(false);
		replaceText();
		doc.getPM().setEnabled(true);
		return true;
	}
}
