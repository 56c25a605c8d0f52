/*
 * Holds the text before and after a replacement. Redo calls replaceText with startOffset,
 * endOffset and newText, and undo calls it with startOffset, the length of newText and
 * originalText.
 */
package emo.simpletext.model.undo;

import emo.doc.model.Document2;
import emo.doors.undo.PasteResult;
import emo.simpletext.model.STDocument;

/**
 * 某一范围
 */
public class ReplaceTextEdit extends PasteResult {

	/*
	 * 要修改位置所在的文档
	 */
	private Document2 document;
	/*
	 * 起始位置
	 */
	private long startOffset;

	private long endOffset;

	private String originalText;

	private String newText;

	public ReplaceTextEdit(Document2 document, long startOffset, long endOffset, String originalText, String newText) {
		this.document = document;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.originalText = originalText;
		this.newText = newText;
	}

	@Override
	public void die() {
		document = null;
		originalText = null;
		newText = null;
	}

	@Override
	public boolean redo() {
		super.redo();
		( (STDocument) document).replaceText(startOffset, endOffset, newText);
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		( (STDocument) document).replaceText(startOffset, newText == null ? 0 : newText.length(), originalText);
		return true;
	}

}
