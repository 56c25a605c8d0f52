package emo.wp.ruler;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import emo.doc.model.Document2;
import emo.drawing.shape.ShapeObject;

/**
 * Screen rectangle for one comment, plus any extra comments added to it.
 */
public class CommentRect {
	/**
	 * addComment does not change this flag; only setMultiComment does here.
	 */
	boolean multiComment = false;
	Rect rect;
	private ShapeObject comment = null;
	private int position = -1;
	private List<ShapeObject> multiComments = new ArrayList<ShapeObject>();

	public CommentRect(Rect rect, ShapeObject comment, int position) {
		this.rect = rect;
		this.comment = comment;
		this.position = position;
	}

	public Rect getRect() {
		return rect;
	}

	public void addComment(ShapeObject comment) {
		multiComments.add(comment);
	}

	public void setMultiComment(boolean multi) {
		this.multiComment = multi;
	}

	/**
	 * True when the main comment or any added comment spans exactly start to end. Each range is
	 * read from the start and end position handles through doc.getPosition. The main comment is
	 * read first, so it must be non-null.
	 */
	public boolean containsPosition(long start, long end, Document2 doc) {
		long localStart = doc.getPosition(comment.getStartPosition());
		long localEnd = doc.getPosition(comment.getEndPosition());
		if (localStart == start && localEnd == end) {
			return true;
		}

		boolean contains = false;
		// 在个批注列表里查询
		for (ShapeObject multiComment : multiComments) {
			long mutliStart = doc.getPosition(multiComment.getStartPosition());
			long multiEnd = doc.getPosition(multiComment.getEndPosition());
			if (mutliStart == start && multiEnd == end) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public ShapeObject getComment() {
		return comment;
	}

	@Override
    public String toString() {
		return "CommentRect{" +
				"rect=[" + rect.left +"\t"
				+ rect.top +"\t" + rect.right +"\t" + rect.bottom + "], "
				+ "multiComment=" + multiComment +
				'}';
	}
}
