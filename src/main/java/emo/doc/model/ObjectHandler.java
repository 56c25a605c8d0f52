/*
 * DocumentHolder that removes, filters, copies, cuts and pastes by offset; copy and cut take a
 * CopyContext and return int tables, and paste takes a CopyContext with an offset and a length.
 */
package emo.doc.model;

import emo.i.i.document.DocumentHolder;

public  interface ObjectHandler extends DocumentHolder
{

	void remove(long offset, long startOffset);

	long filter(long startOffset, long start);


	int[][] copy(Document2 doc, long offset, long startOffset, CopyContext context);

	int[][] cut(Document2 doc, long startOffset, long start, CopyContext context);

	void paste(Document2 doc, long offset, long length, CopyContext context);

}
