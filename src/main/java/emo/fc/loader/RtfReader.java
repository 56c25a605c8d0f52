package emo.fc.loader;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doc.attr.common.ExportConstants;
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
 * Reads an RTF file: splits it into groups, control words (with their optional numeric
 * parameter) and runs of text, and hands each to the destination handler on top of its stack.
 * Control words are passed as the String.hashCode of the word without its backslash, as the
 * handlers compare them.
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
	/** Text of the current run not yet handed to the handler. */
	private StringBuilder text = new StringBuilder();
	/** Bytes of \'hh escapes not yet decoded. */
	private java.io.ByteArrayOutputStream pendingBytes = new java.io.ByteArrayOutputStream();
	// choice: \'hh bytes are decoded as Windows-1252, the RTF default code page (\ansi).
	private String charset = "Cp1252";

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

	public FileContext getFileContext() {
		return fileContext;
	}

	/**
	 * Makes handler the current destination until the group it was pushed in closes.
	 */
	public void pushDestination(PropertyHandler handler) {
		flushText();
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
		parse(data);
		target = altSheet.getDocument();
		progress = 100;
	}

	/** Splits the bytes into groups, control words and text and dispatches them. */
	private void parse(byte[] in) {
		int n = in.length;
		int i = 0;
		while (i < n && !cancelled) {
			position = i;
			int c = in[i] & 0xFF;
			if (c == '{') {
				flushText();
				groupDepth++;
				i++;
			} else if (c == '}') {
				flushText();
				PropertyHandler h = current();
				if (h != null) {
					h.flushBuffer();
				}
				// A destination ends with the group it was pushed in.
				while (!handlers.isEmpty() && handlerDepths.get(handlerDepths.size() - 1) >= groupDepth) {
					PropertyHandler top = handlers.remove(handlers.size() - 1);
					handlerDepths.remove(handlerDepths.size() - 1);
					top.finishObject();
					top.reset();
				}
				groupDepth--;
				i++;
			} else if (c == '\\') {
				i = readControl(in, i + 1);
			} else if (c == '\r' || c == '\n') {
				i++;
			} else {
				appendByte(c);
				i++;
			}
		}
		flushText();
	}

	/** Reads the control word or symbol after a backslash at i; returns the index after it. */
	private int readControl(byte[] in, int i) {
		int n = in.length;
		if (i >= n) {
			return i;
		}
		int c = in[i] & 0xFF;
		if (!isLetter(c)) {
			if (c == '\'' && i + 2 < n) {
				int hi = Character.digit(in[i + 1], 16);
				int lo = Character.digit(in[i + 2], 16);
				if (hi >= 0 && lo >= 0) {
					pendingBytes.write((hi << 4) | lo);
				}
				return i + 3;
			}
			flushText();
			if (c == '\r' || c == '\n') {
				// "\" before a line end is a paragraph end
				dispatch("par".hashCode(), false, 0);
			} else {
				// control symbols (\\, \{, \}, \~, \_, \-, \*) go to the handler as the hash of the symbol
				dispatch(String.valueOf((char) c).hashCode(), false, 0);
			}
			return i + 1;
		}
		int start = i;
		while (i < n && isLetter(in[i] & 0xFF)) {
			i++;
		}
		String word = new String(in, start, i - start, java.nio.charset.StandardCharsets.US_ASCII);
		boolean hasValue = false;
		int value = 0;
		boolean negative = false;
		if (i < n && in[i] == '-') {
			negative = true;
			i++;
		}
		while (i < n && in[i] >= '0' && in[i] <= '9') {
			hasValue = true;
			value = value * 10 + (in[i] - '0');
			i++;
		}
		if (negative) {
			value = -value;
		}
		if (i < n && in[i] == ' ') {
			i++;
		}
		if (word.equals("bin") && hasValue) {
			// binary data: skipped, as no handler takes it as text
			return Math.min(n, i + Math.max(0, value));
		}
		flushText();
		dispatch(word.hashCode(), hasValue, value);
		return i;
	}

	private void dispatch(int keyword, boolean hasValue, int value) {
		PropertyHandler h = current();
		if (h == null) {
			return;
		}
		if (hasValue) {
			h.onAttribute(keyword, value);
		} else {
			h.accept(keyword);
		}
	}

	private static boolean isLetter(int c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private void appendByte(int c) {
		pendingBytes.write(c);
	}

	private void decodePending() {
		if (pendingBytes.size() > 0) {
			try {
				text.append(pendingBytes.toString(charset));
			} catch (java.io.UnsupportedEncodingException e) {
				text.append(pendingBytes.toString());
			}
			pendingBytes.reset();
		}
	}

	/** Hands the run of text read so far to the current handler. */
	private void flushText() {
		decodePending();
		if (text.length() > 0) {
			PropertyHandler h = current();
			if (h != null) {
				h.writeText(text.toString());
			}
			text.setLength(0);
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
