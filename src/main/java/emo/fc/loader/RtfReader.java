package emo.fc.loader;

import com.android.a.a.g;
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
import emo.wp.model.AttributeTextBuilder;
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

	/** Character format that the words read set since the last run; the next run takes it (applyPendingFormat). */
	public SimpleAttributeSet pendingFormat = new SimpleAttributeSet();
	/** Paragraph format that the words read set since it was last applied (applyPendingParagraphFormat). */
	public SimpleAttributeSet pendingParagraphFormat = new SimpleAttributeSet();
	/** \fi and \li (twips) of the paragraph format, applied together. */
	public int firstIndent;
	public int leftIndent;
	/** True once \fi or \li changed since the indents were applied. */
	public boolean indentPending;
	/** \sl and \slmult of the paragraph format, applied together. */
	public int lineSpacing;
	public int lineMultiple;
	/** True once \sl or \slmult changed since the line spacing was applied. */
	public boolean lineSpacingPending;
	/** Tab kind (\tqc 1, \tqr 2, \tqdec 3) and leader (\tldot 1 to \tlmdot 4) read for the next \tx or \tb. */
	public int tabKind;
	public int tabLeader;
	/** Tab stops of the paragraph format read since \pard. */
	public short[] tabStops;
	/** Font names of the font table (\fonttbl), by font number. */
	private HashMap<Integer, String> fontTable = new HashMap<Integer, String>();
	/** Colours of the colour table (\colortbl), by index; null is the automatic colour. */
	private ArrayList<g> colorTable = new ArrayList<g>();
	/** The last of \loch, \hich and \dbch read: which font \f and \af name. */
	private int fontRange;
	/** Character format (currentAttributes, pendingFormat) of each open group, given back when it closes. */
	private LinkedList<SimpleAttributeSet[]> groupFormats = new LinkedList<SimpleAttributeSet[]>();
	/** The stand-in count (word uc) of each open group, given back when it closes (RTF 1.9.1: uc is scoped like a character property). */
	private LinkedList<Integer> groupSkipCounts = new LinkedList<Integer>();
	/** True after \*: a destination word that nothing reads is skipped with its group (RTF 1.9.1). */
	private boolean ignorableGroup;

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

	/**
	 * Ends the section being read (\sect): ends its last paragraph with the section mark (the char
	 * 12 that RtfWriter.writeChar writes as \sect, as FieldCodeConverter ends a section) and gives
	 * the section the attributes.
	 */
	public void endSection(SimpleAttributeSet attr) {
		insertText(currentAttributes, ExportConstants.sectionMark);
		control.setParagraphAttributes(paragraphStart, textOffset - paragraphStart, paragraphAttributes);
		parseState.reset();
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
			if (pendingFlush && skipCount > 0) {
				// plain characters standing in for the last Unicode word's character: as many as the uc word gives are dropped
				pendingFlush = false;
				s = s.length() > skipCount ? s.substring(skipCount) : "";
				if (s.length() == 0) {
					return;
				}
			}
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
			boolean ignorable = ignorableGroup;
			ignorableGroup = false;
			return h != null && h.onAttribute(word, param) || readWord(word, param, true, ignorable);
		}

		@Override
		public boolean onControlWord(int word) {
			PropertyHandler h = at();
			boolean ignorable = ignorableGroup;
			ignorableGroup = false;
			// choice: a word without parameter reads as parameter 1 (a toggle word turns on)
			return h != null && h.accept(word) || readWord(word, 1, false, ignorable);
		}

		@Override
		public void flushBuffer() {
			// A group opens: its character format is given back when it closes (RTF 1.9.1).
			groupFormats.addLast(new SimpleAttributeSet[] {currentAttributes.copy(), pendingFormat.copy()});
			groupSkipCounts.addLast(skipCount);
		}

		/**
		 * A control word that no destination handler took, read as RTF 1.9.1 gives it: the
		 * destinations this reader opens or skips, the character and paragraph format words, the
		 * code page of the text and Unicode characters. Returns false for a word it does not read;
		 * a word after \* that nothing reads is skipped with its group.
		 */
		private boolean readWord(int word, int param, boolean hasParam, boolean ignorable) {
			if (word == 42) {	// \*
				ignorableGroup = true;
				return true;
			}
			if (readDestination(word) || readCharacterWord(word, param, hasParam)
					|| readParagraphWord(word, param)) {
				return true;
			}
			switch (word) {
				case -847817865:	// \ansicpg
					// choice: through the parser's code page -> \fcharset table (1252 and unlisted pages give
					// 0, ANSI, which setCharset decodes as Windows-1252); setCodePage keeps the state for 1252
					setCharset(codePageToCharset(param));
					return true;
				case 117:	// word u with N: one Unicode character (signed 16 bits), followed by uc stand-in characters
					if (hasParam) {
						pendingFlush = false;
						emitChar((char) param);
						pendingFlush = true;
					}
					return true;
				case 3726:	// word uc with N: the number of stand-in characters after each Unicode character
					skipCount = param;
					return true;
				case -1621193378:	// \emspace, \enspace and \qmspace: the em, en and quarter-em spaces (RTF 1.9.1 special characters)
					emitChar('\u2003');
					return true;
				case -1592564227:
					emitChar('\u2002');
					return true;
				case 438916202:
					emitChar('\u2005');
					return true;
				default:
					break;
			}
			if (ignorable) {
				startSkip();
				return true;
			}
			return false;
		}

		/**
		 * Destination words: \rtf opens the document's text, \fonttbl and \colortbl their
		 * tables, the shape and picture words the first-commit handlers (as FrameShapeBuilder and
		 * EmbeddedObjectLoader push them for nested ones) and the shape property groups they read; a
		 * field's result is read as text, and the groups whose text is not body text (style sheet,
		 * information, notes, headers and footers, field instructions, the stand-ins for readers
		 * without shapes, old numbering) are skipped.
		 */
		private boolean readDestination(int word) {
			switch (word) {
				case 113252:	// \rtf
					if (handlers.isEmpty()) {
						pushDestination(new BodyText());
					}
					return true;
				case -680911601:	// \fonttbl
					pushDestination(new FontTable());
					return true;
				case -628805253:	// \colortbl
					colorTable.clear();
					pushDestination(new ColorTable());
					return true;
				case 113851:	// \shp
				case 3440682:	// \pict
				case 2068014949:	// \shppict
				case -1023368385:	// \object
				case -1332194002:	// \background
					pushDestination(new EmbeddedObjectLoader(RtfReader.this, word, null));
					return true;
				case -903129526:	// \shpgrp
					pushDestination(new FrameShapeBuilder(RtfReader.this, false, null));
					return true;
				case 97427706:	// \field
				case -776094489:	// \fldrslt
				case 2067811713:	// \shpinst: the shape's properties, which the shape handlers read
				case -577863699:	// \picprop: the picture's shape properties
					return true;
				case 158213710:	// \stylesheet
				case 3237038:	// \info
				case 395040096:	// \footnote
				case -1221270899:	// \header
				case 795307903:	// \headerl
				case 795307909:	// \headerr
				case 795307897:	// \headerf
				case -1268861541:	// \footer
				case -680001999:	// \footerl
				case -680001993:	// \footerr
				case -680002005:	// \footerf
				case -776367196:	// \fldinst
				case 1597991928:	// \nonshppict
				case 2068084420:	// \shprslt: the shape as readers without shapes draw it
				case 3582:	// \pn: the numbering of old files (its text is in \pntext)
				case 3821:	// \xe
				case 3695:	// \tc
				case -1555043537:	// \annotation
				case 93146358:	// \atnid
				case -1264274690:	// \ftnsep
				case -537809627:	// \ftnsepc
				case 97763787:	// \ftncn
				case -1075763553:	// \aftnsep
				case 1011068324:	// \aftnsepc
				case -1420175862:	// \aftncn
					startSkip();
					return true;
				default:
					return false;
			}
		}

		/**
		 * Character format words (RTF 1.9.1), into pendingFormat with the setters whose getters
		 * RtfWriter.writeCharAttrs writes the same words from.
		 */
		private boolean readCharacterWord(int word, int param, boolean hasParam) {
			SimpleAttributeSet f = pendingFormat;
			boolean on = param != 0;
			switch (word) {
				case 106748362:	// \plain: the default character format
					currentAttributes = new SimpleAttributeSet();
					pendingFormat = new SimpleAttributeSet();
					fontRange = 0;
					return true;
				case 98:	// \b
					styles.setBold(f, on);
					return true;
				case 105:	// \i
					styles.setItalic(f, on);
					return true;
				case 3105:	// \ab
					styles.setBoldComplexText(f, on);
					return true;
				case 3112:	// \ai
					styles.setItalicComplexText(f, on);
					return true;
				case -891985998:	// \strike
					styles.setStrikeType(f, on ? 1 : 0);
					return true;
				case -1881762062:	// \striked
					styles.setStrikeType(f, on ? 2 : 0);
					return true;
				case 3046113:	// \caps
					styles.setCapsType(f, on ? 2 : 0);
					return true;
				case 109251028:	// \scaps
					styles.setCapsType(f, on ? 1 : 0);
					return true;
				case 118:	// \v
					styles.setHidden(f, on);
					return true;
				case 3422942:	// \outl
					styles.setHollow(f, on);
					return true;
				case 3529016:	// \shad
					styles.setShadow(f, on);
					return true;
				case 3116789:	// \embo
					styles.setEmboss(f, on);
					return true;
				case 3236390:	// \impr
					styles.setEngrave(f, on);
					return true;
				case 109801339:	// \super
					styles.setScriptType(f, on ? 1 : 0);
					return true;
				case 114240:	// \sub
					styles.setScriptType(f, on ? 2 : 0);
					return true;
				case -578906714:	// \nosupersub
					styles.setScriptType(f, 0);
					return true;
				case 3739:	// word up with N (half points, 6 when not given)
				case 3210:	// \dnN
					int shift = hasParam ? param : 6;
					styles.setCharPositionType(f, shift == 0 ? 0 : word == 3739 ? 1 : 2);
					styles.setCharPosition(f, shift / 2.0F);
					return true;
				case 96961683:	// \expndN (quarter points)
				case -1309099434:	// \expndtwN (twips)
					float space = word == 96961683 ? param / 4.0F : param / 20.0F;
					styles.setCharSpaceType(f, space > 0 ? 1 : space < 0 ? 2 : 0);
					styles.setCharSpace(f, Math.abs(space));
					return true;
				case 1760189252:	// \charscalexN (percent)
					styles.setCharZoom(f, param / 100.0F);
					return true;
				case -821146868:	// \kerningN (half points: kern fonts at or above this size; RtfWriter.writeCharAttrs writes it from getAutoSpaceFontSize)
					styles.setAutoSpaceFontSize(f, param / 2.0F);
					return true;
				case 3277:	// \fsN (half points, 24 when not given)
					styles.setFontSize(f, (hasParam ? param : 24) / 2.0F);
					return true;
				case 96494:	// \afsN
					styles.setFontSizeComplexText(f, (hasParam ? param : 24) / 2.0F);
					return true;
				case 3171:	// \cfN
					styles.setFontColor(f, colorAt(param));
					return true;
				case -681210700:	// \highlightN
					if (colorAt(param) != null) {
						styles.setHighlightColor(f, colorAt(param));
					} else {	// \highlight0: no highlight (RTF 1.9.1); the null color's MIN_VALUE is skipped by the merge
						f.removeAttr(-287);
						currentAttributes.removeAttr(-287);
					}
					return true;
				case 115884:	// word ulc with N
					styles.setUnderlineColor(f, colorAt(param));
					return true;
				case 3327272:	// \loch
				case 3202342:	// \hich
				case 3076451:	// \dbch
					fontRange = word;
					return true;
				case 102:	// \fN: the font of the double-byte text after \dbch, else the Latin font
					setFont(f, fontRange == 3076451, param);
					return true;
				case 3109:	// \afN: after \dbch the double-byte font, after \hich the Latin font
					if (fontRange == 3076451 || fontRange == 3202342) {
						setFont(f, fontRange == 3076451, param);
					}
					return true;
				default:
					break;
			}
			// choice: the underline words, hashed in the order of RtfConstants.underlineStyles, the
			// underline type RtfWriter.writeCharAttrs writes them by (ulnone, and ul with 0, are 0)
			int[] underlines = CharsetTables.FONT_CHARSET_HASHES;
			for (int i = 0; i < underlines.length; i++) {
				if (word == underlines[i]) {
					styles.setUnderlineType(f, on ? i : 0);
					return true;
				}
			}
			return false;
		}

		/**
		 * Paragraph format words (RTF 1.9.1), into pendingParagraphFormat with the setters whose
		 * getters RtfWriter.writeParaAttrs writes the same words from; \fi, \li, \sl and
		 * \slmult are kept as read and applied together (applyPendingParagraphFormat).
		 */
		private boolean readParagraphWord(int word, int param) {
			SimpleAttributeSet f = pendingParagraphFormat;
			boolean on = param != 0;
			switch (word) {
				case 3433443:	// \pard: the default paragraph format
					paragraphAttributes = new SimpleAttributeSet();
					pendingParagraphFormat = new SimpleAttributeSet();
					firstIndent = 0;
					leftIndent = 0;
					indentPending = false;
					lineSpacing = 0;
					lineMultiple = 0;
					lineSpacingPending = false;
					tabKind = 0;
					tabLeader = 0;
					tabStops = null;
					return true;
				case 3716:	// \txN (twips): a tab stop of the kind and leader read before it
				case 3694:	// \tbN: a bar tab, kind 4 as RtfWriter.writeTabs writes it
					tabStops = AttributeTextBuilder.appendAttributes(tabStops, param / 20.0F, word == 3694 ? 4 : tabKind, tabLeader);
					styles.setTabset(f, tabStops);
					tabKind = 0;
					tabLeader = 0;
					return true;
				case 3267:	// \fiN (twips)
					firstIndent = param;
					indentPending = true;
					return true;
				case 3453:	// \liN
					leftIndent = param;
					indentPending = true;
					return true;
				case 3639:	// \riN
					styles.setParaRightIndent(f, param / 20.0F);
					return true;
				case 3663:	// \sbN
					styles.setParaBeforeSpace(f, param / 20.0F);
					return true;
				case 3662:	// \saN
					styles.setParaAfterSpace(f, param / 20.0F);
					return true;
				case 3673:	// \slN
					lineSpacing = param;
					lineSpacingPending = true;
					return true;
				case -899511543:	// \slmultN
					lineMultiple = param;
					lineSpacingPending = true;
					return true;
				case 3287941:	// \keep
					styles.setNoNewPageInPara(f, on);
					return true;
				case 101926281:	// \keepn
					styles.setInSamePageWithNextPara(f, on);
					return true;
				case -995752177:	// \pagebb
					styles.setNewPageBeforePara(f, on);
					return true;
				case -526427400:	// \widctlpar
					styles.setIsolatedParaControl(f, true);
					return true;
				case -960743849:	// \nowidctlpar
					styles.setIsolatedParaControl(f, false);
					return true;
				case -1092383625:	// \ltrpar
					styles.setDirection(f, 0);
					return true;
				case -920787465:	// \rtlpar
					styles.setDirection(f, 1);
					return true;
				default:
					break;
			}
			// choice: the alignment words, hashed in the order of RtfConstants.paragraphAlignments
			// (ql, qc, qr, qj, qd), the alignment type RtfWriter.writeParaAttrs writes them by
			int[] alignments = CharsetTables.CODEPAGE_KEYS_1;
			for (int i = 0; i < alignments.length; i++) {
				if (word == alignments[i]) {
					styles.setParaAlignType(f, i);
					return true;
				}
			}
			// choice: the tab kind and leader words, hashed in the order of RtfConstants.tabAlignments
			// and tabLeaderTypes (slot 0 is no word), the codes RtfWriter.writeTabs writes them by
			for (int i = 1; i < CharsetTables.LANG_HASHES_1.length; i++) {
				if (word == CharsetTables.LANG_HASHES_1[i]) {
					tabKind = i;
					return true;
				}
			}
			for (int i = 1; i < CharsetTables.LANG_HASHES_2.length; i++) {
				if (word == CharsetTables.LANG_HASHES_2[i]) {
					tabLeader = i;
					return true;
				}
			}
			return false;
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
			if (!groupFormats.isEmpty()) {
				SimpleAttributeSet[] format = groupFormats.removeLast();
				currentAttributes = format[0];
				pendingFormat = format[1];
			}
			if (!groupSkipCounts.isEmpty()) {
				skipCount = groupSkipCounts.removeLast();
			}
		}
	}

	/** The colour of the colour table at index; null (the automatic colour) outside it. */
	private g colorAt(int index) {
		return index >= 0 && index < colorTable.size() ? colorTable.get(index) : null;
	}

	/** Names the font of the font table numbered number as the Asian or the Latin font of format. */
	private void setFont(SimpleAttributeSet format, boolean asian, int number) {
		String name = fontTable.get(number);
		if (name == null) {
			return;
		}
		if (asian) {
			styles.setAsiaName(format, name);
		} else {
			styles.setLatinName(format, name);
		}
	}

	/**
	 * The document's own text (the \rtf group): FieldCommandBase reads its breaks, special
	 * characters and runs, the reader its format words. When the group ends, a last paragraph
	 * that no \par closed takes its paragraph format.
	 */
	private class BodyText extends FieldCommandBase {

		BodyText() {
			super(RtfReader.this);
		}

		@Override
		public void finishObject() {
			applyPendingParagraphFormat();
			if (parseState.pendingCount > 0) {
				control.setParagraphAttributes(paragraphStart, textOffset - paragraphStart, paragraphAttributes);
			}
		}
	}

	/** The font table (\fonttbl): each entry's \f number and its name, which a semicolon ends. */
	private class FontTable extends PropertyHandler {
		private int number;
		private StringBuilder name = new StringBuilder();

		FontTable() {
			super(RtfReader.this);
		}

		@Override
		public boolean onAttribute(int keyword, int value) {
			if (keyword == 102) {	// \f
				storeName();
				number = value;
				return true;
			}
			// choice: the other words of an entry (\fcharset, \fprq, \*\panose, \*\falt) go on to the reader, which skips the ignorable groups
			return super.onAttribute(keyword, value);
		}

		@Override
		public void writeText(String text) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == ';') {
					storeName();
				} else {
					name.append(c);
				}
			}
		}

		/** At a group end: an entry whose semicolon is missing keeps the name read. */
		@Override
		public void flushBuffer() {
			storeName();
		}

		private void storeName() {
			String s = name.toString().trim();
			if (s.length() > 0) {
				fontTable.put(number, s);
			}
			name.setLength(0);
		}

		@Override
		public void finishObject() {
			storeName();
		}
	}

	/**
	 * The colour table (\colortbl): the \red, \green and \blue of each entry, which a
	 * semicolon ends; an entry without them is the automatic colour (RtfWriter.writeColorTable
	 * writes it as the bare first semicolon).
	 */
	private class ColorTable extends PropertyHandler {
		private int red;
		private int green;
		private int blue;
		private boolean given;

		ColorTable() {
			super(RtfReader.this);
		}

		@Override
		public boolean onAttribute(int keyword, int value) {
			switch (keyword) {
				case 112785:	// \red
					red = value;
					break;
				case 98619139:	// \green
					green = value;
					break;
				case 3027034:	// \blue
					blue = value;
					break;
				default:
					return super.onAttribute(keyword, value);
			}
			given = true;
			return true;
		}

		@Override
		public void writeText(String text) {
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == ';') {
					colorTable.add(given ? new g(red, green, blue) : null);
					red = 0;
					green = 0;
					blue = 0;
					given = false;
				}
			}
		}

		@Override
		public void finishObject() {
			// each entry was stored at its semicolon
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
