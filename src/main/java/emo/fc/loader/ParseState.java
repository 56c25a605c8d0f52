/*
 * Bundles loader parsing state into protected fields with no behaviour of its own: nesting
 * counters, flags for ignored text, paragraphs, pictures and objects, the current frame, chart and
 * page models, and index counters.
 */
package emo.fc.loader;

import emo.commonkit.link.FileLink;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.style.IntArrayList;
import emo.wp.model.PageSetup;

import java.util.Vector;
import emo.fc.para.Layout2;

public class ParseState {

	protected boolean active;

	protected int fieldDepth;
	protected int depth;
	protected boolean ignoreText;

	protected boolean hasParagraph;
	protected Paragraph frameModel;
	protected FileLink frameStyle;
	protected boolean inPicture;
	protected AttributeSet2 chartModel;

	protected boolean hasObject;
	protected PageSetup page;

	protected int count;
	protected int index;
	protected int limit;

	/**
	 * Growable lists of longs, strings, layouts and ints, each created empty along with the state.
	 */
	protected Vector<Long> positions = new Vector<>();
	protected IntArrayList textBuffer = new IntArrayList();
	protected IntArrayList tempBuffer = new IntArrayList();
	protected Vector<Layout2> elements = new Vector<>();
	protected Vector<Long> sizes = new Vector<>();
	protected Vector<Long> offsets = new Vector<>();
	protected Vector<Long> ids = new Vector<>();
	protected Vector<Long> lengths = new Vector<>();
	protected Vector<String> names = new Vector<>();
	protected Vector<String> labels = new Vector<>();

	public ParseState() {
	}
}
