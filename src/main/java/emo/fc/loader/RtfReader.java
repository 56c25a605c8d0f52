package emo.fc.loader;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doc.attr.common.ExportConstants;
import emo.editor.control.EditableObject;
import emo.fc.convert.FileContext;
import emo.fc.d.charfmt.TextProps;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads an RTF file: its RtfParser splits it into groups, control words (with their optional
 * numeric parameter) and runs of text, and each is handed to the destination handler on top of
 * the stack. Control words are passed as the String.hashCode of the word without its backslash,
 * as the handlers compare them.
 */
public class RtfReader extends AbstractBuilder implements Builder {

	/** Table state the cell and row keywords update. */
	public static class TableContext {
		/** The row being read, null before the first cell end. */
		public TextProps currentRow;
		/** True while the reader is inside a table row. */
		public boolean inTable;
		/** Nesting depth of the current table (1 for a top-level table). */
		public int nestingLevel;
	}

	private File file;
	private byte[] data;
	/** Path or name of the file read. */
	public String sourceFileName;

	/** The record the document is built into. */
	public DoorsRecord altSheet;
	/** The word document of altSheet; its handler 2 takes the shape layers. */
	public WPDocument control;
	private DoorsDocument target;

	/** Document-wide attributes (\info, view settings) read so far. */
	public SimpleAttributeSet docAttributes = new SimpleAttributeSet();
	/** Paragraph attributes of the paragraph being read. */
	public SimpleAttributeSet paragraphAttributes = new SimpleAttributeSet();
	public TableContext tableContext = new TableContext();
	/** Definition of the table row being read. */
	public TextProps rowProps = new TextProps();
	/** Left indent (twips) of the table read last, from its row's left edge. */
	public float anchorIndent;
	/** Character attributes of the run being read. */
	public SimpleAttributeSet currentAttributes = new SimpleAttributeSet();
	/** Attribute manager of the document being built (set once the document exists). */
	public STAttrStyleManager styles;
	/** True once the first row definition of the table set the row's start and inset. */
	public boolean rowStartComputed;

	/** Id given to the last shape read. */
	public int shapeCounter;
	/** When true, the picture files the shapes refer to are kept in pictureFiles. */
	public boolean collectPictures;
	public Vector<String> pictureFiles;
	/** Embedded objects read (\object groups): input offsets of start and end, class name, link index (-1 none), kind. */
	public ArrayList<Long> objectStarts = new ArrayList<Long>();
	public ArrayList<Long> objectEnds = new ArrayList<Long>();
	public ArrayList<String> objectNames = new ArrayList<String>();
	public ArrayList<Integer> objectLinks = new ArrayList<Integer>();
	public ArrayList<Integer> objectKinds = new ArrayList<Integer>();

	private FileContext fileContext = new FileContext();

	/** Handlers of the open destinations; the last is current. */
	private ArrayList<PropertyHandler> handlers = new ArrayList<PropertyHandler>();
	/** Group depth at which each handler of handlers was pushed. */
	private ArrayList<Integer> handlerDepths = new ArrayList<Integer>();
	/** Depth of the group being read. */
	public int groupDepth;
	/** Byte offset in the input of the control word or text being handed on. */
	public long position;

	public RtfReader(File f) {
		this.file = f;
		this.sourceFileName = f.getAbsolutePath();
	}

	public RtfReader(byte[] bs, String name) {
		this.data = bs;
		this.sourceFileName = name;
	}

	/** Offset in the document where the next text goes. */
	private long textOffset;
	/** Offset where the paragraph being read starts. */
	private long paragraphStart;

	// choice: text is taken once the document exists and the run is not empty.
	public boolean canInsertText(String text) {
		return control != null && text != null && text.length() > 0;
	}

	/** Appends a run of text with the given character attributes. */
	public void insertText(SimpleAttributeSet attr, String text) {
		control.insertString(textOffset, text, attr, false);
		textOffset += text.length();
	}

	/** Starts a paragraph with the given paragraph attributes. */
	public void startParagraph(SimpleAttributeSet attr) {
		paragraphAttributes = attr;
		paragraphStart = textOffset;
	}

	/** Ends the paragraph being read: appends its mark and gives it the paragraph attributes. */
	public void endParagraph(SimpleAttributeSet attr) {
		insertText(currentAttributes, ExportConstants.PARAGRAPH_MARK);
		control.setParagraphAttributes(paragraphStart, textOffset - paragraphStart, attr);
	}

	/**
	 * Anchors a shape already registered in object pool 49 under its id at the place the text
	 * goes next: the anchor mark carries the shape's id as its autoshape attribute (only the mark
	 * does), and the shape keeps the position of that mark.
	 */
	public void insertShape(EditableObject shape) {
		SimpleAttributeSet saved = currentAttributes.copy();
		styles.setAutoshape(currentAttributes, shape.getId());
		insertText(currentAttributes, ExportConstants.ANCHOR_MARK);
		currentAttributes = saved;
		shape.setPositionID(control.createPosition(textOffset - 1L, true));
	}

	/** Offset where the section being read starts. */
	private long sectionStart;

	/** Ends the section being read (\sect): ends its last paragraph and gives the section the attributes. */
	public void endSection(SimpleAttributeSet attr) {
		endParagraph(paragraphAttributes);
		control.setSectionAttributes(sectionStart, textOffset - sectionStart, attr);
	}

	/** Starts the next section, and its first paragraph, where the text goes next. */
	public void startNewSection() {
		sectionStart = textOffset;
		startParagraph(paragraphAttributes.copy());
	}

	public FileContext getFileContext() {
		return fileContext;
	}

	/**
	 * Makes handler the current destination until the group it was pushed in closes.
	 */
	public void pushDestination(PropertyHandler handler) {
		handlers.add(handler);
		handlerDepths.add(groupDepth);
		handler.onStart();
	}

	private PropertyHandler current() {
		return handlers.isEmpty() ? null : handlers.get(handlers.size() - 1);
	}

	@Override
	public void buildFile(int part) throws IOException {
		if (data == null && file != null) {
			data = Files.readAllBytes(file.toPath());
		}
		altSheet = DocumentRegistry.open(sourceFileName);
		control = new WPDocument(altSheet);
		styles = control.getAttributeStyleManager();
		Dispatcher parser = new Dispatcher();
		parser.encodeStream(new java.io.ByteArrayInputStream(data));
		parser.close();
		target = altSheet.getDocument();
		progress = 100;
	}

	/**
	 * The RTF tokenizer (RtfParser) of this reader: hands each run of text, control word and
	 * group end to the destination handler on top of the stack.
	 */
	private class Dispatcher extends RtfParser {

		private PropertyHandler at() {
			groupDepth = braceDepth;
			position = charsRead;
			return current();
		}

		@Override
		public void onText(String s) {
			PropertyHandler h = at();
			if (h != null) {
				h.writeText(s);
			}
		}

		@Override
		public void onBytes(byte[] bytes) {
			// binary data (\bin): no handler takes it
		}

		@Override
		public boolean onControl(int word, int param) {
			PropertyHandler h = at();
			return h != null && h.onAttribute(word, param);
		}

		@Override
		public boolean onControlWord(int word) {
			PropertyHandler h = at();
			return h != null && h.accept(word);
		}

		@Override
		public void flushBuffer() {
		}

		@Override
		public void onGroupEnd() {
			PropertyHandler h = at();
			if (h != null) {
				h.flushBuffer();
			}
			// A destination ends with the group it was pushed in.
			while (!handlers.isEmpty() && handlerDepths.get(handlerDepths.size() - 1) >= braceDepth) {
				PropertyHandler top = handlers.remove(handlers.size() - 1);
				handlerDepths.remove(handlerDepths.size() - 1);
				top.finishObject();
				top.reset();
			}
		}
	}

	@Override
	public void finish() {
	}

	@Override
	public DoorsDocument getDocument() {
		return target;
	}

	@Override
	public void dispose() {
		data = null;
		file = null;
		handlers.clear();
		handlerDepths.clear();
		pictureFiles = null;
	}
}
