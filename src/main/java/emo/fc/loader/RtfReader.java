package emo.fc.loader;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doc.attr.common.ExportConstants;
import emo.editor.control.EditableObject;
import emo.fc.convert.FileContext;
import emo.fc.d.charfmt.TextProps;
import emo.fc.d.charfmt.TextStyle;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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

	/** State of the paragraph being read, that a shape's text scope saves and gives back. */
	public static class ParagraphState {
		/** Style of the text being read. */
		public TextStyle textStyle;
		/** Style flag kept with textStyle. */
		public boolean styleFlag;
		/** Nesting depth of the text being read (0 in the document's own flow). */
		public int nestLevel;
		/** Row definition the text being read belongs to. */
		public TextProps textProps;
		/** Runs of text written into the paragraph since it started (0 when it holds none). */
		public int pendingCount;

		/** Forgets the text written into the paragraph. */
		public void reset() {
			pendingCount = 0;
		}
	}

	/** A paragraph read inside a shape's text (\shptxt): its range in the document and its attributes. */
	public static class TextRegion {
		public long start;
		public long end;
		public SimpleAttributeSet attributes;

		public TextRegion(long start, long end, SimpleAttributeSet attributes) {
			this.start = start;
			this.end = end;
			this.attributes = attributes;
		}
	}

	public ParagraphState parseState = new ParagraphState();

	/**
	 * Kind of text being read: 5 inside a shape's text (enterMode(5)); the margin width of
	 * autosized shapes depends on it (0, 1, 2, 4 and 7 take the text width of the page).
	 */
	public int docType; // choice: enterMode/setMode set this kind (ItemScope enters 5 and computeMarginWidth treats the kinds other than 0, 1, 2, 4, 7 as shape text)
	/** Kind of text to go back to when a shape's text ends (setMode(baseMode)). */
	public int baseMode;
	/** Page setup and margins of the section being read; null reads the defaults. */
	public short[] pageAttr;
	public short[] sectionAttr;

	/** Paragraphs read in the shape text being read, not yet given to their shape. */
	public LinkedList<TextRegion> pendingRegions;
	/** Keys (shape counters) of the shapes that took text paragraphs, in reading order. */
	public LinkedList<String> regionKeys;
	/** The paragraphs of each shape's text, by key. */
	public HashMap<String, LinkedList<TextRegion>> regionMap;
	/** The shape of each key. */
	public HashMap<String, EditableObject> regionShapes;

	/** Paragraph border waiting for the next run of text. */
	public short[] pendingBorder;
	/** 1 while text is awaited, 2 once a run was written. */
	public int textState;
	/** Position word of the shape texts read: the high 32 bits step by one for each shape text that held paragraphs. */
	public long flags;
	/** Position marked when a shape's text ended. */
	public long markPosition;

	/** Shapes read with a z-order (\shpz), by z-order; their layers are added once the file is read. */
	private TreeMap<Integer, List<EditableObject>> zOrderedShapes = new TreeMap<Integer, List<EditableObject>>();
	/** States saved by saveState, the last on top. */
	private LinkedList<Object[]> savedStates = new LinkedList<Object[]>();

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
		parseState.pendingCount++;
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
		// A paragraph of a shape's text waits in pendingRegions until its shape takes it.
		if (docType == 5 && pendingRegions != null) {
			pendingRegions.add(new TextRegion(paragraphStart, textOffset, attr));
		}
		parseState.reset();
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

	/** Starts reading text of the given kind; setMode(baseMode) goes back to the kind read before. */
	public void enterMode(int mode) {
		baseMode = docType;
		docType = mode;
	}

	/** Sets the kind of text being read (see docType). */
	public void setMode(int mode) {
		docType = mode;
	}

	/**
	 * Keeps the attributes of the run and paragraph being read and the table state, for
	 * restoreState to give back once a nested text (a picture's shape text) ends.
	 */
	public void saveState() {
		savedStates.addLast(new Object[] {currentAttributes.copy(), paragraphAttributes.copy(),
				tableContext.currentRow, Boolean.valueOf(tableContext.inTable),
				Integer.valueOf(tableContext.nestingLevel), Integer.valueOf(docType)});
	}

	/** Gives back the state kept by the last saveState. */
	public void restoreState() {
		if (savedStates.isEmpty()) {
			return;
		}
		Object[] state = savedStates.removeLast();
		currentAttributes = (SimpleAttributeSet) state[0];
		paragraphAttributes = (SimpleAttributeSet) state[1];
		tableContext.currentRow = (TextProps) state[2];
		tableContext.inTable = ((Boolean) state[3]).booleanValue();
		tableContext.nestingLevel = ((Integer) state[4]).intValue();
		docType = ((Integer) state[5]).intValue();
	}

	/**
	 * Gives a floating shape its layout from the RTF wrapping words, as ShapeRtfWriter.writeWrapping
	 * writes them: \shpwr 1 top and bottom (3), 2 square (0), 4 tight (1), 5 through (2); \shpwr 3
	 * is no wrapping, behind the text (4) when \shpfblwtxt is 1 or fBehindDocument is set, else in
	 * front of it (5), and inline (6) when it carries fLockPosition and fLockRotation without being
	 * behind, as the writer marks inline pictures. Other values leave the layout as it is.
	 */
	public void applyShapeWrap(EditableObject shape, int wrap, int belowText, boolean behindDocument,
			boolean lockPosition, boolean lockRotation) {
		byte layout;
		switch (wrap) {
			case 1:
				layout = 3;
				break;
			case 2:
				layout = 0;
				break;
			case 4:
				layout = 1;
				break;
			case 5:
				layout = 2;
				break;
			case 3:
				if (belowText == 1) {
					layout = 4;
				} else if (lockPosition && lockRotation && !behindDocument) {
					layout = 6;
				} else {
					layout = behindDocument ? (byte) 4 : (byte) 5;
				}
				break;
			default:
				return;
		}
		shape.setLayoutType(layout);
	}

	/**
	 * Keeps a shape read with a z-order (\shpz); its layer is added with the others in z-order,
	 * lowest first, once the file is read. Returns false (the caller adds the layer at once) when
	 * no document takes layers.
	 */
	public boolean addToGroup(int zOrder, EditableObject shape) {
		if (control == null || shape == null) {
			return false;
		}
		List<EditableObject> list = zOrderedShapes.get(zOrder);
		if (list == null) {
			list = new ArrayList<EditableObject>();
			zOrderedShapes.put(zOrder, list);
		}
		list.add(shape);
		return true;
	}

	/** Adds the layers of the shapes kept by addToGroup, lowest z-order first. */
	private void addShapeLayers() {
		if (zOrderedShapes.isEmpty()) {
			return;
		}
		WPShapeMediator mediator = (WPShapeMediator) control.getHandler(2);
		for (Map.Entry<Integer, List<EditableObject>> entry : zOrderedShapes.entrySet()) {
			for (EditableObject shape : entry.getValue()) {
				mediator.addLayer(shape.getId());
			}
		}
		zOrderedShapes.clear();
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
		addShapeLayers();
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
		zOrderedShapes.clear();
		savedStates.clear();
	}
}
