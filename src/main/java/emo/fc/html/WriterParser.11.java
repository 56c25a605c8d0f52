package emo.fc.html;

import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.constants.DefaultAttrs;
import emo.data.attr.constants.ExportConstants;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.CellUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 * HTML document importer that converts parsed HTML input into the Writer
 * document model.
 */
public class WriterParser {

	private WPDocument document;
	private AttributeStyleManager attrModel;
	private DoorsRecord charTable;

	private int defaultLevel = 111;
	private DocumentState stateStack = new DocumentState();
	private IntArrayList indentStack = new IntArrayList();
	private StringBuffer textBuffer = new StringBuffer();
	private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
	private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

	private WStyleSheet styleSheet;
	private MsoStyleImporter styler;

	private int baseStyleId = -1;
	private int lastBlockId = -1;

	private Vector<Boolean> flagStack = new Vector<>();
	private Vector<String> nameStack = new Vector<>();

	private int mode;
	private boolean isPowerPoint;
	private boolean flushing;

	private DocumentLoader context;
	private String currentFilePath;
	private Vector<ShapeContentWriter> fontEntries = new Vector<>(30);
	private Vector<TextSegment> fieldList = new Vector<>();
	private int blockquoteDepth;
	private String tagName;

	private long currentOffset;

	private EditableObject currentShape;
	private boolean escapeText;

	private int commentDepth;
	private Calendar calendar;
	private int elementIndex;
	private boolean inTable;
	private ParaState current;
	private TextSegment currentBlock;
	private int blockIndex;
	private int pendingBreaks;
	private boolean percentSize;

	private Vector<TextSegment> blocks = new Vector<>();
	private Hashtable<TextSegment, ParaState> blockParagraphs = new Hashtable<>();
	private IntArrayList listStack;

	private ShapeReader excludedShapes;
	private WStyleSheet cssSheet = new WStyleSheet();

	private int listDepth = 0;

	private boolean hasRevision;
	private SimpleAttributeSet revisionAttrs;

	// '\0' marks the place of the number between its surrounding characters.
	private static char[] getEscapeChars(int tagId) {
		switch (tagId) {
		case 2:
		case 5:
		case 9:
			return new char[] { 0x00, 0x29 };
		case 8:
		case 10:
		case 12:
			return new char[] { 0x28, 0x00, 0x29 };
		case 13:
		case 16:
		case 18:
		case 19:
		case 26:
			return new char[] { 0x00 };
		default:
			return new char[] { 0x00, 0x2e };
		}
	}

	private float maxLineWidth(SimpleAttributeSet attrs) {
		if (attrs == null)
			return 80;
		byte mpt = (byte) attrModel.getMultiPageType(document);
		short[] margins = attrModel.getSectionMargin(attrs);
		short[] paper = attrModel.getSectionPaper(attrs);
		int direction = attrModel.getMarginDirection(margins);
		float paperWidth = attrModel.getPaperWidth(paper) * MeasureUtil.pixelsPerPoint;
		// Type 2 halves the width only when the margin direction is 0; types 3 and 4 always halve
		// it.
		switch (mpt) {
		case 2 -> {
			if (direction == 0)
				paperWidth /= 2f;
		}
		case 3, 4 -> paperWidth /= 2f;
		}
		float rightMargin = attrModel.getRightMargin(margins) * MeasureUtil.pixelsPerPoint;
		float scale = document.getDocInfo().getZoom() / 100f;
		// The result is never below 80. With zoom 100, paper 600 and right margin 100, this gives
		// (600 + 600 - 100) * 1 = 1100.
		return Math.max((paperWidth + paperWidth * scale - rightMargin) * scale, 80);
	}

	/**
	 * Linear scan from start. A key matches an entry by its name, its suffix or its alternate
	 * suffix, or by the name joined with either suffix; "Arial" plus " Bold" matches "Arial Bold".
	 * Returns -1 when no entry from start on matches.
	 */
	private int findEntry(String key, int start) {
		int len = fontEntries.size();
		for (int i = start; i < len; i++) {
			ShapeContentWriter e = fontEntries.get(i);
			if (key.equals(e.name))
				return i;
			if (e.suffix != null && (key.equals(e.suffix) || (key.equals(e.name + e.suffix))))
				return i;
			if (e.altSuffix != null && (key.equals(e.altSuffix) || (key.equals(e.name + e.altSuffix))))
				return i;
		}
		return -1;
	}

	private String encodeText(String text) {
		int len = text.length();
		GrowableCharBuffer sb = new GrowableCharBuffer(len);
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			// Moves Latin-1 characters into the 0xF000 symbol range.
			if (ch >= 32 && ch <= 255)
				ch += 0xf000;
			sb.append(ch);
		}
		return sb.toString();
	}

	private void flushShapes() {
		if (excludedShapes != null && excludedShapes.indexList != null) {
			int size = excludedShapes.indexList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					EditableObject shape = null;
					int index = excludedShapes.indexList.get(i).intValue();
					Object shapeId = excludedShapes.background.get(index);
					// Entries with no id are skipped.
					if (shapeId != null)
						shape = context.getStore().getItemById((Integer) shapeId);
					if (shape != null) {
						WPShapeMediator mediator = (WPShapeMediator) document.getHandler(2);
						mediator.addLayer(shape.getLayer());
					}
				}
				// The lists are dropped after one pass, so later calls do nothing.
				excludedShapes.indexList.clear();
				excludedShapes.indexList = null;
				excludedShapes.background.clear();
				excludedShapes.background = null;
			}
		}
	}

	/**
	 * Types 0, 1 and 2 write the field start, separator and end markers. Exceptions are logged and
	 * swallowed so the import goes on.
	 */
	private void markBlock(int markType) {
		try {
			if (markType == 0) {
				writeBlockMarker(0);
				currentBlock = new TextSegment();
				currentBlock.setSpanFlag(false);
				currentBlock.setAuxFlag(false);
				currentBlock.setLowFlags(current.level);
				fieldList.add(currentBlock);
				blockParagraphs.put(currentBlock, current);
				currentBlock.setIndex(blockIndex);
				charTable.putObject(64, blockIndex++, currentBlock);
				currentBlock.setStartPosition(document.createPosition(current.createdAt, true));
				// Only the first open field is added to the top-level block list; later ones are
				// attached as nested nodes.
				if (fieldList.size() == 1)
					blocks.addElement(currentBlock);
				else
					attachPendingNode();
			} else if (markType == 1) {
				writeBlockMarker(1);
				currentBlock = peekParent();
				if (currentBlock != null)
					currentBlock.setBodyPosition(document.createPosition(current.modifiedAt + 1L, false));
			} else if (markType == 2) {
				writeBlockMarker(2);
				currentBlock = peekParent();
				if (currentBlock != null)
					currentBlock.setEndPosition(document.createPosition(current.accessedAt + 1L, false));
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void applyShapeLayout(EditableObject shape) {
		FileContext state = context.getStore();
		int posId = state.getPictureId();
		// Ids are copied only when a picture id is set and a shape is given.
		if (posId > 0 && shape != null) {
			shape.setPictureId(posId);
			shape.setWidthId(state.getWidthId());
			shape.setHeightId(state.getHeightId());
			shape.setColorId(state.getColorId());
			shape.setStyleId(state.getStyleId());
			shape.setTextId(state.getTextId());
			shape.setMarkId(state.getMarkId());
		}
	}

	private void applyDocumentStyles(Document doc) {
		this.styleSheet = doc.getWStyleSheet();
		styler.collectStyles(styleSheet);
	}

	private void processChildren(Element el) {
		@SuppressWarnings("unchecked")
		List<Node> children = el.content(false);
		if (!StyleParser.isNotEmpty(children))
			return;
		int len = children.size();
		for (int i = 0; i < len; i++) {
			Node node = children.get(i);
			// Only element nodes are processed.
			if (node.getNodeType() != 1)
				continue;
			processTopElement((Element) node);
		}
	}

	private void processBody(Element el, boolean isTableBody) {
		try {
			int listSize = listStack != null && listStack.size() > 0 ? 1 : 0;
			if (stateStack.counter > 0 && listSize != 0)
				flushParagraph();
			if (!isTableBody && listSize != 0) {
				// Each list level indents 36; two levels give 72.
				attrModel.setParaLeftIndent(alignTarget, listStack.size() * 36);
				attrModel.setBNIndex(alignTarget, -1);
			}
			@SuppressWarnings("unchecked")
			List<Node> children = el.content(false);
			if (StyleParser.isNotEmpty(children)) {
				int len = children.size();
				for (int i = 0; i < len; i++) {
					Node node = children.get(i);
					// In a table body, each later p child closes the pending paragraph.
					// alignTarget is replaced by a copy before its bullet and indent change, so
					// the set used so far is not modified.
					if (isTableBody && i > 0 && stateStack.counter > 0 && "p".equalsIgnoreCase(node.getName())) {
						flushParagraph();
						alignTarget = alignTarget.copy();
						attrModel.setBNIndex(alignTarget, -1);
						attrModel.setParaLeftIndent(alignTarget, listStack == null ? 0 : listStack.size() * 36);
					}
					convertNode(children, node, i, len);
				}
			} else {
				flushParagraph();
			}
			if (stateStack.counter > 0)
				flushParagraph();
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private float parseSize(String value) {
		float size = StyleParser.parseCssFloat(value);
		// The percent flag is only ever set here, never cleared.
		if (value.trim().endsWith("%"))
			percentSize = true;
		return size;
	}

	private void flushParagraph() {
		stateStack.primaryModel = alignTarget.copy();
		// Without an explicit value for -307, the paragraph is based on style 0. Alignment and
		// direction are then reset to 0 where the paragraph leaves them unset but the default
		// style has them nonzero.
		if (!AttributeTextBuilder.hasAttribute(stateStack.primaryModel, -307, document)) {
			attrModel.setBasedStyle(stateStack.primaryModel, 0);
			if (styler.defaultStyle != null) {
				if (!AttributeTextBuilder.hasAttribute(stateStack.primaryModel, -329, document)
						&& attrModel.getParaAlignType(styler.defaultStyle) != 0)
					attrModel.setParaAlignType(stateStack.primaryModel, 0);
				if (!AttributeTextBuilder.hasAttribute(stateStack.primaryModel, -8, document)
						&& attrModel.getDirection(styler.defaultStyle) != 0)
					attrModel.setDirection(stateStack.primaryModel, 0);
			}
		}
		if (elementIndex > 0)
			attrModel.setParaLeftIndent(stateStack.primaryModel, elementIndex * 36
					+ attrModel.getParaLeftIndent(stateStack.primaryModel));
		// Blockquotes indent both sides by 36 per level, and only outside lists; depth 2 adds 72
		// to each side.
		if (listDepth == 0 && blockquoteDepth > 0) {
			attrModel.setParaLeftIndent(stateStack.primaryModel, blockquoteDepth * 36
					+ attrModel.getParaLeftIndent(stateStack.primaryModel));
			attrModel.setParaRightIndent(stateStack.primaryModel, blockquoteDepth * 36
					+ attrModel.getParaRightIndent(stateStack.primaryModel));
		}
		if (stateStack.modified) {
			SimpleAttributeSet src = stateStack.secondaryModel;
			appendText(src, ExportConstants.PARA_END);
		} else {
			String s;
			// In PowerPoint input during a flush, no paragraph end is added when the last pending
			// string already ends with a break mark, so the text does not get two breaks.
			if (!isPowerPoint || !flushing || stateStack.counter <= 0
					|| !StyleParser.hasText(s = stateStack.stringList.lastElement())
					|| !s.endsWith(ExportConstants.BREAK_MARK)) {
				SimpleAttributeSet src = currentRun;
				appendText(src, ExportConstants.PARA_END);
			}
		}
		emitRun();
	}

	private void writeBlockMarker(int markType) {
		String marker = markType == 0 ? "{" : (markType == 1 ? "|" : "}");
		// Markers are written as hidden text in the current run.
		markFieldHidden(currentRun, 0);
		appendText(currentRun, marker);
	}

	private void processTopElement(Element el) {
		String name = el.getName();
		if ("META".equals(name)) {
			String n = el.attributeValue("name", false);
			// Either attribute name is accepted.
			if (StyleParser.hasText(n) && "Generator".equals(n) || "Originator".equals(n)) {
				String content = el.attributeValue("content", false);
				if (content == null)
					return;
				// The version is read from the text after the first 15 characters. A version that
				// does not parse counts as 0 and leaves the styler unchanged.
				if (content.length() > 15 && content.startsWith("Microsoft Word")) {
					String ver = content.substring(15).trim();
					int v = NumberParser2.parseInt(ver, 0);
					if (v > 9)
						styler.changed = true;
				} else if (context.mhtmlMode && content.length() > 21 && content.startsWith("Microsoft PowerPoint"))
					isPowerPoint = true;
			}
		} else if ("LINK".equals(name)) {
			importStylesheet(el);
		} else if ("XML".equals(name)) {
			@SuppressWarnings("unchecked")
			List<Node> children = el.content(false);
			if (!StyleParser.isNotEmpty(children))
				return;
			int len = children.size();
			for (int i = 0; i < len; i++) {
				Node node = children.get(i);
				if (node.getNodeType() != 1)
					continue;
				Element child = (Element) node;
				String childName = child.getName();
				if ("WORDDOCUMENT".equals(childName))
					readSettings(child);
				else if ("SHAPELAYOUT".equals(childName)) {
					ShapeLayoutParser shapeState = context.getState();
					shapeState.parse(child);
				}
			}
		} else if ("COMMENT".equals(name)) {
		}
	}

	private void processElements(Element el, boolean isTableContext) {
		@SuppressWarnings("unchecked")
		List<Node> children = el.content(false);
		if (!StyleParser.isNotEmpty(children))
			return;
		int len = children.size();
		boolean isEmptyTable = false;

		for (int i = 0; i < len; i++) {
			Node node = children.get(i);
			if (node.getNodeType() != 1) {
				if (node.getNodeType() == 8) {
					String comment = node.getText();
					if (comment != null) {
						int clen = comment.length();
						// Only comments of the two lengths that can match StartFragment (13) or
						// EndFragment (11) are compared. The start offset is kept from the first
						// StartFragment only.
						if (clen == 13 || clen == 11) {
							if ("StartFragment".equalsIgnoreCase(comment)) {
								if (context.timestamp < 0)
									context.timestamp = currentOffset;
							} else if ("EndFragment".equalsIgnoreCase(comment))
								context.contentLength = currentOffset;
						}
					}
				} else if (node.getNodeType() == 3) {
					String text = node.getText();
					if (!StyleParser.hasText(text))
						continue;
					pushRun();
					// Loose text gets a trailing space and is written in its own pushed run.
					appendText(currentRun, text + " ");
					popRun();
				}
				continue;
			}
			Element child = (Element) node;
			String name = child.getName();
			// Tags are split by name length before comparing names. Each push is paired with a pop
			// in reverse order, and addSection with popStyle.
			switch (name.length()) {
			case 1 -> {
				if ("P".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 0);
					popPara();
					popRun();
					popStyle();
				} else if ("A".equals(name)) {
					pushRun();
					addSection(child);
					if (processSpecialSpan(child))
						processAnchor(child);
					popStyle();
					popRun();
				} else
					processElements(child, false);
			}
			case 2 -> {
				if ("TR".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					isEmptyTable = convertChildren(child, true, isTableContext, isEmptyTable);
					pushAlign(-1, false);
					popPara();
					popRun();
					popStyle();
				} else if ("H1".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 1);
					popPara();
					popRun();
					popStyle();
				} else if ("H2".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 2);
					popPara();
					popRun();
					popStyle();
				} else if ("H3".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 3);
					popPara();
					popRun();
					popStyle();
				} else if ("H4".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 4);
					popPara();
					popRun();
					popStyle();
				} else if ("H5".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 5);
					popPara();
					popRun();
					popStyle();
				} else if ("H6".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					importElement(child, 6);
					popPara();
					popRun();
					popStyle();
				} else if ("BR".equals(name))
					processPageBreak(child);
				else
					processElements(child, false);
			}
			case 3 -> {
				if ("IMG".equals(name))
					importImage(child);
				else if ("DIV".equals(name)) {
					// The div's content is flushed before and after, so it starts and ends its own
					// paragraphs.
					pendingBreaks = 0;
					pushAttributes();
					addSection(child);
					pushRun();
					pushPara();
					if (stateStack.counter > 0)
						flushParagraph();
					processDiv(child);
					processElements(child, false);
					if (stateStack.counter > 0)
						flushParagraph();
					if (indentStack.size() > 0)
						indentStack.dropLast();
					pushAlign(-1, false);
					pushAlign(-1, false);
					popPara();
					popRun();
					popStyle();
					popAttributes();
				} else
					processElements(child, false);
			}
			case 5 -> {
				if ("THEAD".equals(name)) {
					processElements(child, true);
				} else if ("TFOOT".equals(name))
					processElements(child, false);
				else if ("TABLE".equals(name)) {
				} else
					processElements(child, false);
			}
			case 6 -> {
				if ("SCRIPT".equals(name)) {
				} else if ("CENTER".equals(name)) {
					pushPara();
					if (stateStack.counter > 0)
						flushParagraph();
					pushAlign(1, true);
					attrModel.setParaAlignType(alignTarget, 1);
					processElements(child, false);
					if (stateStack.counter > 0)
						flushParagraph();
					pushAlign(-1, false);
					popPara();
				} else
					processElements(child, false);
			}
			case 7 -> {
				if ("CAPTION".equals(name)) {
					addSection(child);
					pushRun();
					pushPara();
					attrModel.setParaAlignType(alignTarget, 1);
					applyElementAttrs(child);
					isEmptyTable = convertChildren(child, true, false, isEmptyTable);
					pushAlign(-1, false);
					popPara();
					popRun();
					popStyle();
					// After a caption the table is treated as empty.
					isEmptyTable = true;
				} else
					processElements(child, false);
			}
			default -> {
				if ("[IF !SUPPORTMISALIGNEDCOLUMNS]".equals(name)) {
					applyCellWidths(child);
				} else {
					try {
						processElements(child, false);
					} catch (Throwable th) {
						throw th;
					}
				}
			}
			}
		}
	}

	private void updateShapeLayer() {
		if (excludedShapes == null) {
			// The reader is built on first use and reset on later calls. The tag name is used for
			// depths 1 and 4, and for depth 5 when the current shape sits below the position
			// limit; otherwise the file path is used.
			excludedShapes = new ShapeReader(
					commentDepth == 1 || commentDepth == 4
							|| (commentDepth == 5 && currentShape != null
									&& document.getPosition(currentShape.getPositionID()) < 1152921504606846976L)
											? tagName
											: currentFilePath,
					cssSheet, context, commentDepth);
			excludedShapes.setContext(charTable, document);
		} else
			excludedShapes.reset(commentDepth == 1 || commentDepth == 4
					|| (commentDepth == 5 && currentShape != null
							&& document.getPosition(currentShape.getPositionID()) < 1152921504606846976L)
									? tagName
									: currentFilePath,
					cssSheet, context, commentDepth);
	}

	private void setHeadingFont(int level) {
		// Levels 3 and 4 share 13.5; other levels keep the current size.
		if (level == 1)
			attrModel.setFontSize(currentRun, 24f);
		else if (level == 2)
			attrModel.setFontSize(currentRun, 18f);
		else if (level == 3 || level == 4)
			attrModel.setFontSize(currentRun, 13.5f);
		else if (level == 5)
			attrModel.setFontSize(currentRun, 10f);
		else if (level == 6)
			attrModel.setFontSize(currentRun, 7.5f);
	}

	private void parseRevision(String value) {
		hasRevision = true;
		int p1 = value.indexOf(":");
		int p2 = value.lastIndexOf(" ");
		// Returns early unless the value has a colon, then at least one character, then a last
		// space with text after it; hasRevision stays set even on that early return.
		if (p1 < 0 || p2 <= 1 || p1 >= p2 - 1 || p1 >= value.length() - 1 || p2 >= value.length() - 1)
			return;
		String author = value.substring(p1 + 1, p2);
		if (author == null || author.length() <= 0)
			author = "Unknown";
		String time = value.substring(p2 + 1);
		long date = System.currentTimeMillis();
		if (time.length() > 0) {
			if (calendar == null)
				calendar = Calendar.getInstance();
			date = CellUtil.parseIsoDateMillis(time, calendar);
		}
		int[] revision = document.getDocInfo().addRevision(false, attrModel.getRevision(currentRun), author, 12, date);
		if (revisionAttrs == null)
			revisionAttrs = currentRun.copy();
		// The run attributes from before the revision is set are pooled, their hash is stored on
		// the run, and revisionAttrs is reset so the next call copies afresh.
		int hash = charTable.getAttrManager().getAttrPool().addAttributes(revisionAttrs.getAttributes(document),
				268435470);
		AttributeTextBuilder.setAttribute(currentRun, 16362, hash);
		attrModel.setRevision(currentRun, revision);
		revisionAttrs = null;
	}

}
