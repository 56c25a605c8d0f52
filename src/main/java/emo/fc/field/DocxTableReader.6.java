package emo.fc.field;

import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.document.attr.constants.DefaultAttrs;
import emo.document.attr.constants.ExportConstants;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.ParaState;
import emo.fc.html.StyleParser;
import emo.fc.model.format.TextStyle;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.para.CellUtil;
import emo.fc.para.TextBuffer;
import emo.iface.text.content.Paragraph;
import emo.simpletext.model.BookmarkState;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.style.IntArrayList;
import emo.style.StyleSet;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class DocxTableReader {

	private StyleAttrCache styleAttrCache;
	private int depth;
	private DoorsRecord attrStore;
	private StyleSet styleSet;
	private TextStyle colorMap;
	private boolean inHeader;
	// Field currently being processed.
	private ParaState curState;
	// Ruby properties while a <w:ruby> element is open.
	private FormatInfo anchorInfo;
	// Created on the first drawing element.
	private DrawingReader ooxEntry;
	private int baseOffset;
	private int footnoteCount;
	private int commentCount;
	private FileLink autoShapeRef;
	private int autoShapeValue;
	private boolean fieldHidden;
	// Number of open fields in fieldResults.
	private int fieldDepth;
	protected DoorsDocument docModel;
	protected DoorsRecord sink;
	public DoorsRecord docAttributes;
	public WPDocument document;
	protected AttributeStyleManager attrManager;
	protected AttributeTable docContext;
	protected StyleParser2 builder;
	// Current position in the output text.
	protected long baseOffset2;
	protected int blockType;
	protected int pendingEnd = 111;
	protected int pendingStart = 111;
	protected ShapeSnapshot formatState = new ShapeSnapshot();
	private Vector<BookmarkState> elements = new Vector<>();
	// Character attributes applied to the text being appended.
	protected BookmarkState cursor = new BookmarkState(DefaultAttrs.DEFAULT_TYPE);
	private IntArrayList attrCache = new IntArrayList();
	private boolean firstRowFlag = false;
	private Vector<Boolean> boolList = new Vector<>();
	private IntArrayList attrA = new IntArrayList();
	private IntArrayList attrB = new IntArrayList();
	private Vector<SheetView> savedSheets = new Vector<>();
	private int threshold = 251;
	private IntArrayList attrC = new IntArrayList();
	// Footnote and endnote elements and their positions in the output.
	private Vector<Element> endnoteRefs = new Vector<>();
	private Vector<Element> footerElements = new Vector<>();
	private Vector<Long> endnoteIds = new Vector<>();
	private Vector<Long> footerTimes = new Vector<>();
	// Comments by id, with their start and end positions.
	private Hashtable<String, Element> commentById = new Hashtable<>();
	private Hashtable<String, Long> commentCreated = new Hashtable<>();
	private Hashtable<String, Long> commentEnds = new Hashtable<>();
	private Vector<String> commentIds = new Vector<>();
	public Vector<ShapeObject> frames = new Vector<>();
	// Revision ranges, 4 ints each.
	private Vector<int[]> elementRanges = new Vector<>();
	// Bookmarks and their start and end positions.
	private Vector<String> bookmarkIds = new Vector<>();
	private Vector<String> bookmarkNames = new Vector<>();
	private Hashtable<String, Long> bookmarkStart = new Hashtable<>();
	private Hashtable<String, Long> bookmarkEnd = new Hashtable<>();
	protected TextBuffer textBuffer = new TextBuffer();
	// OLE_LINK bookmarks referenced by hyperlinks.
	private Vector<String> oleLinks = new Vector<>();
	// Stack of open fields.
	private Vector<ParaState> fieldResults = new Vector<>();
	protected XmlImporter owner;
	private String basePath;

	private void parseChildren(Element element) {
		List children = element.elements();
		if (children == null) {
			return;
		}
		pushFormat();
		int count = children.size();
		int i = 0;
		while (i < count) {
			Element child = (Element) children.get(i);
			parseElement(child);
			i++;
		}
		popFormat();
	}

	/**
	 * Stores a "dxa" width from the element under attribute 203; other width types are ignored.
	 */
	private void applyIndent(Element element, int type) {
		String widthType = element.attributeValue("type");
		if (StyleParser.hasText(widthType)) {
			if ("dxa".equalsIgnoreCase(widthType)) {
				String charsStr = element.attributeValue("w");
				if (StyleParser.hasText(charsStr)) {
					int caret = NumberParser2.parseInt(charsStr, 0);
					// Clamps the parsed width to 0..31680 before scaling, so an out-of-range "w"
					// never overflows the stored value; an unparseable "w" becomes 0.
					if (caret > 31680) {
						caret = 31680;
					} else if (caret < 0) {
						caret = 0;
					}
					// Scales dxa by 50 to the stored unit; for example w="1440" is stored as
					// 72000, and the clamp caps any width at 1584000.
					caret *= 50;
					// Type 0..3 map to keys 1, 3, 2 and 4 of attribute 203; any other type parses
					// the width but stores nothing.
					if (type == 0) {
						attrStore.setValue(203, 1, Integer.valueOf(caret));
					} else if (type == 1) {
						attrStore.setValue(203, 3, Integer.valueOf(caret));
					} else if (type == 2) {
						attrStore.setValue(203, 2, Integer.valueOf(caret));
					} else if (type == 3) {
						attrStore.setValue(203, 4, Integer.valueOf(caret));
					}
				}
			}
		}
	}

	private void handleRun(Element text, int index, int baseIndex, BookmarkState state) {
		if (text != null) {
			parseChildren(text);
			// A pending paragraph range is only written when start is below end; both start at
			// 111, so nothing is written until they are moved apart.
			if (pendingStart < pendingEnd) {
				Paragraph paragraph = WpTextUtils.createParagraph(document, pendingStart, pendingEnd);
				// Each base index owns three consecutive slots under key 103; index picks the slot
				// within that group.
				sink.setValue(103, baseIndex * 3 + index, paragraph);
				// Collapses the range so the same text is not turned into a paragraph twice.
				pendingStart = pendingEnd;
			}
		} else if (baseIndex == 0) {
			insertRange(index, state);
		}
	}

	// --- Note references and comment placement ---

	private void handleNote(Element element, boolean footnote) {
		if (footnote) {
			attrManager.setNoteType(cursor, 2);
			// Footnotes go to the endnote lists and endnotes to the footer lists; each entry keeps
			// its element and the output position it was seen at, in matching order.
			endnoteIds.addElement(Long.valueOf(baseOffset2));
			endnoteRefs.addElement(element);
			baseOffset = baseOffset + 1;
		} else {
			attrManager.setNoteType(cursor, 1);
			footerTimes.addElement(Long.valueOf(baseOffset2));
			footerElements.addElement(element);
			footnoteCount = footnoteCount + 1;
		}
		String suppress = element.attributeValue("suppressRef");
		// With suppressRef="on" no reference mark is written; the note type is still set on the
		// cursor.
		boolean needV26 = "on".equals(suppress);
		if (needV26) {
			attrManager.setNoteTextType(cursor, 2);
		} else {
			attrManager.setNoteTextType(cursor, 1);
			importText(ExportConstants.NOTE_REFERENCE);
		}
	}

	// Marks the reference as a footnote (true) or an endnote (false).
	private void markNoteType(boolean footnote) {
		// Footnote maps to note type 2 and endnote to 1, the same values handleNote uses.
		int i = footnote ? 2 : 1;
		attrManager.setNoteType(cursor, i);
		attrManager.setNoteTextType(cursor, 1);
		importText(ExportConstants.NOTE_REFERENCE);
	}

	// Records the width; returns false when it differs from the stored value.
	private boolean matchIndent(Element element, int index, boolean same) {
		String widthType = element.attributeValue("type");
		if (StyleParser.hasText(widthType)) {
			if ("dxa".equalsIgnoreCase(widthType)) {
				String charsStr = element.attributeValue("w");
				if (StyleParser.hasText(charsStr)) {
					int caret = NumberParser2.parseInt(charsStr, 0);
					// Uses the same clamp and scale as applyIndent, so a value written there
					// compares equal here.
					if (caret > 31680) {
						caret = 31680;
					} else if (caret < 0) {
						caret = 0;
					}
					caret *= 50;
					// Index 0..3 reads keys 1, 3, 2 and 4 of attribute 203, the same mapping
					// applyIndent writes, so the comparison checks the matching side.
					if (index == 0) {
						styleSet.hasKerning = true;
						styleSet.kerning = caret;
						// Once a mismatch is found, same stays false; later calls only update
						// styleSet and skip the lookup.
						if (same) {
							Object xp = attrStore.getValue(203, 1);
							// Compares boxed values with equals, so a missing stored value (null)
							// counts as a difference.
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					} else if (index == 1) {
						styleSet.hasRotation = true;
						styleSet.rotation = caret;
						if (same) {
							Object xp = attrStore.getValue(203, 3);
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					} else if (index == 2) {
						styleSet.hasOffset = true;
						styleSet.offset = caret;
						if (same) {
							Object xp = attrStore.getValue(203, 2);
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					} else if (index == 3) {
						styleSet.hasScale = true;
						styleSet.scale = caret;
						if (same) {
							Object xp = attrStore.getValue(203, 4);
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					}
				}
			}
		}
		return same;
	}

	private void addFieldSeparator(int kind) {
		String ch;
		// Kind 0 opens a field, 1 separates code from result, and any other value closes it.
		if (kind == 0) {
			ch = "{";
		} else if (kind == 1) {
			ch = "|";
		} else {
			ch = "}";
		}
		// The brace is marked as field text before it is appended, so it carries the field
		// attribute rather than plain text formatting.
		markAsField(cursor, 0);
		appendText(cursor, ch);
	}

	// Sets the collected revision ranges (4 ints each) after any revisions the
	// attributes already hold.
	private void writeRevisions(BookmarkState state) {
		int rangeCount = elementRanges.size();
		if (rangeCount > 0) {
			// Flattens the ranges into one array; for example two ranges give 8 ints, with range i
			// at offset i*4.
			int[] curRevisions = new int[rangeCount * 4];
			for (int i = 0; i < rangeCount; i++) {
				System.arraycopy(elementRanges.get(i),
						0, curRevisions, i * 4, 4);
			}
			int[] prevRevisions = attrManager.getRevision(state);
			// Earlier revisions stay at the front and the new ranges follow them; with 4 old ints
			// and 8 new, the result holds 12.
			if (prevRevisions != null) {
				int[] curCopy = (int[]) curRevisions.clone();
				curRevisions = new int[
						curCopy.length + prevRevisions.length];
				System.arraycopy(prevRevisions,
						0, curRevisions, 0, prevRevisions.length);
				System.arraycopy(curCopy, 0, curRevisions, prevRevisions.length,
						curCopy.length);
			}
			attrManager.setRevision(state, curRevisions);
		}
	}

	// --- Generic element dispatcher ---

	private void parseElement(Element parent) {
		if (parent == null) {
			return;
		}
		String localName = parent.getName();
		int tagLen = localName.length();
		String text;
		// Dispatches on name length first so each tag is compared only against names of that
		// length; unknown names fall through to parsing their children.
		if (tagLen == 1) {
			if ("p".equals(localName)) {
				parseChildren(parent);
				// The header flag is cleared only after a paragraph closes while depth is above
				// zero.
				if (inHeader) {
					if (depth > 0) {
						inHeader = false;
					}
				}
				applyParagraphStyle();
				return;
			} else if ("r".equals(localName)) {
				pushIndex();
				parseChildren(parent);
				popIndex();
				return;
			} else if ("t".equals(localName)) {
				text = parent.getText();
				// Line breaks inside a text element are dropped; only explicit tab and break
				// elements add layout characters.
				text = text.replaceAll("\n", "");
				importText(text);
				return;
			}
		} else if (tagLen == 2) {
			// "rt" and "rubyBase" only set the ruby part and then fall through, so their children
			// are still parsed.
			if ("rt".equals(localName)) {
				if (anchorInfo != null) {
					anchorInfo.kind = 1;
				}
			} else if ("br".equals(localName)) {
				parseSectionType(parent);
				return;
			}
		} else if (tagLen == 3) {
			if ("tbl".equals(localName)) {
				parseTable(parent);
				return;
			} else if ("pPr".equals(localName)) {
				ShapeSnapshot state = formatState;
				TextStyle shape = builder.parseParagraphProperties(parent, state.attrs, null,
						false);
				state.shapeRef = shape;
				formatState.sectionDefaults = builder.sectionDefaults;
				if (inHeader) {
					if (depth > 0) {
						// Inside a header with depth above zero, the paragraph style just parsed
						// is kept in colorMap.
						colorMap = formatState.shapeRef;
					}
				}
				return;
			} else if ("rPr".equals(localName)) {
				builder.parseRunProperties(parent, cursor, false);
				return;
			} else if ("tab".equals(localName)) {
				text = "\t";
				importText(text);
				return;
			} else if ("sym".equals(localName)) {
				parseSymbolChar(parent);
				return;
			}
		} else if (tagLen == 4) {
			if ("pict".equals(localName)) {
				parseDrawing(parent);
				return;
			} else if ("ruby".equals(localName)) {
				anchorInfo = new FormatInfo();
				parseChildren(parent);
				// The ruby properties must stay set until the ruby text box is added; afterwards
				// they are cleared so later "rt" or "rubyPr" elements outside a ruby do nothing.
				addTextBox();
				anchorInfo = null;
				return;
			}
		} else if (tagLen == 5) {
			if ("hlink".equals(localName)) {
				if (parseHyperlink(parent)) {
					parseChildren(parent);
					// The hyperlink element is popped only when parseHyperlink returned true; when
					// it returns false, neither its children nor the pop are handled here.
					popElement();
				}
				return;
			}
		} else if (tagLen == 6) {
			if ("object".equals(localName)) {
				parseDrawing(parent);
				return;
			} else if ("sectPr".equals(localName)) {
				builder.parseSectionProperties(parent);
				return;
			} else if ("rubyPr".equals(localName)) {
				if (anchorInfo != null) {
					parseRubyProps(parent);
				}
				return;
			}
		} else if (tagLen == 7) {
			if ("fldChar".equals(localName)) {
				// fldChar has no return, so after handling it falls through and parses its
				// children too.
				parseFieldChar(parent);
			} else if ("endnote".equals(localName)) {
				handleNote(parent, false);
				return;
			} else if ("drawing".equals(localName)) {
				parseDrawing(parent);
				return;
			} else if ("delText".equals(localName)) {
				text = parent.getText();
				importText(text);
				return;
			} else if ("fldData".equals(localName)) {
				// fldData attaches only to the innermost open field; with none open it is ignored.
				if (fieldDepth > 0) {
					ParaState raw = fieldResults.elementAt(fieldDepth - 1);
					(curState = raw).dataElement = parent;
				}
				return;
			}
		} else if (tagLen == 8) {
			if ("rubyBase".equals(localName)) {
				if (anchorInfo != null) {
					anchorInfo.kind = 2;
				}
			} else if ("footnote".equals(localName)) {
				handleNote(parent, true);
				return;
			}
		} else if (tagLen == 9) {
			if ("fldSimple".equals(localName)) {
				pushFormat();
				parseFieldSimple(parent);
				popFormat();
				return;
			} else if ("instrText".equals(localName)) {
				text = parent.getText();
				importText(text);
				return;
			}
		} else if (tagLen == 10) {
			if ("annotation".equals(localName)) {
				parseAnnotation(parent);
				return;
			} else if ("endnoteRef".equals(localName)) {
				markNoteType(false);
				return;
			} else if ("softHyphen".equals(localName)) {
				text = "\u001f";
				importText(text);
				return;
			}
		} else if (tagLen == 11) {
			if ("footnoteRef".equals(localName)) {
				markNoteType(true);
				return;
			}
		} else {
			if ("delInstrText".equals(localName)) {
				text = parent.getText();
				importText(text);
				return;
			} else if ("noBreakHyphen".equals(localName)) {
				text = "\u001e";
				importText(text);
				return;
			}
		}
		parseChildren(parent);
	}

	// Adds the layers of the shapes collected by the drawing reader, then clears them.
	private void flushShapeLayers() {
		// Does nothing until the first drawing has created the reader.
		if (ooxEntry != null) {
			ArrayList<Integer> shapeIds = ooxEntry.getShapeIds();
			IntHashtable2 autoshapeMap = ooxEntry.getHost();
			if (shapeIds != null) {
				int count = shapeIds.size();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						int idx = shapeIds.get(i).intValue();
						// Ids with no entry in the host map are skipped, as are lookups that find
						// no shape.
						Object mapObj = autoshapeMap.get(idx);
						ShapeObject shape = null;
						if (mapObj != null) {
							shape = (ShapeObject) ooxEntry.importer.getShapeTable().getShape((Integer) mapObj);
						}
						if (shape != null) {
							int layer = shape.getAttrValue();
							WPShapeMediator mediator = (WPShapeMediator) document
									.getHandler(2);
							mediator.addLayer(layer);
						}
					}
					// Both collections are cleared only when they held ids, so each shape's layer
					// is added once.
					shapeIds.clear();
					autoshapeMap.clear();
				}
			}
		}
	}

	// --- Fields (<w:fldChar>) ---

	private void parseFieldChar(Element element) {
		try {
			String type = element.attributeValue("fldCharType");
			if ("begin".equalsIgnoreCase(type)) {
				// begin opens a field, separate ends the instruction and starts the result, and
				// end closes it; errors are logged so one bad field does not stop the import.
				pushState(true);
			} else if ("separate".equalsIgnoreCase(type)) {
				flushInstruction();
				onFieldSeparate();
			} else if ("end".equalsIgnoreCase(type)) {
				endField();
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void onFieldSeparate() {
		if (fieldDepth > 0) {
			ParaState ctx = fieldResults.elementAt(fieldDepth - 1);
			curState = ctx;
			ParaState af = curState;
			// Stage 20 marks that the result part has started; separatorPos records where it
			// begins.
			af.stage = 20;
			af = curState;
			af.separatorPos = baseOffset2;
			af = curState;
			if (af.active) {
				// Fields that are emitted get their separator element here; otherwise only a
				// visible hyperlink field (code 66) opens a hyperlink.
				if (shouldEmitField()) {
					openElement(1);
					return;
				}
			}
			if (!fieldHidden) {
				af = curState;
				if (af.code == 66) {
					openHyperlink();
				}
			}
		}
	}

	// Imports a picture, drawing or object as a shape anchored at the current position.
	private void parseDrawing(Element pict) {
		String baseName = basePath;
		if (ooxEntry == null) {
			ooxEntry = new DrawingReader(
					baseName, docAttributes, document, docContext, this);
		}
		// The cursor attributes are saved before the drawing is parsed and restored at the end, so
		// the autoshape mark does not carry over to following text.
		BookmarkState curAttrs = cursor.copy();
		ShapeObject autoShape = ooxEntry.parseDrawing(pict);
		if (autoShape != null && autoShape.getTag() == null) {
			int type = autoShape.getContentType();
			// In block types other than 0, 2 and 7, type 1 or 7 content, and any shape whose
			// layout is not 6, is dropped without an anchor.
			if (blockType != 0 && blockType != 2 && blockType != 7
					&& (type == 1 || type == 7 || autoShape.getLayoutType() != 6)) {
				return;
			}
			int attrId = autoShape.getAttrValue();
			if (attrId > -1) {
				attrManager.setAutoshape(cursor, attrId);
				// Char 8 is the anchor character; its position, one before the new offset, becomes
				// the shape's position id.
				appendText(cursor, String.valueOf((char) 8));
				int posId = textBuffer.positionOf(baseOffset2 - 1, true);
				autoShape.setPositionID(posId);
				// Types 21 and 22 also push the position id to their child shapes.
				if (type == 22 || type == 21) {
					ShapeUtil.setPositionRecursive(autoShape, posId);
				}
				if (autoShape.getLayoutType() == 6) {
					if (autoShapeRef != null) {
						int saveCursor = autoShapeValue;
						autoShape.setSheetAttr(saveCursor);
					}
				}
			}
		}
		cursor = curAttrs;
	}

	private void endField() {
		if (fieldDepth > 0) {
			// Pops the innermost field; it is removed from fieldResults at the same index after
			// handling.
			ParaState ctx = fieldResults.elementAt(--fieldDepth);
			curState = ctx;
			if (curState.active && shouldEmitField()) {
				// A field still at stage 19 never reached its separator, so one is added here
				// unless its code is special.
				if (curState.stage == 19 && !CellUtil.isSpecialCode(curState.code)) {
					if (curState.code == 132) {
						applyCheckBoxField();
					} else if (curState.code == 133) {
						applyDropDownField();
					} else {
						startFieldResult();
					}
				}
				curState.endPos = baseOffset2;
				if (curState.code == 86) {
					// Closing a code 86 field ends the hidden-field mode.
					fieldHidden = false;
				} else if (curState.code == 131) {
					applyTextFormField();
				} else if (curState.code == 134) {
					applyAddinData();
				}
				openElement(2);
				popParagraph();
			} else if (!fieldHidden && curState.code == 66) {
				popElement();
			} else if (curState.code == 69) {
				recordOleLink();
			} else if (curState.code == 62) {
				dispatchField();
			} else if (curState.code == 107) {
				rebuildMacroField();
			} else if (isFieldHidden()) {
				writeHiddenField();
			}
			int idx = fieldDepth;
			fieldResults.removeElementAt(idx);
		}
		// popNode runs even with no open field.
		popNode();
	}

	private void parseFieldSimple(Element element) {
		try {
			String instr = element.attributeValue("instr");
			// An empty or missing instr attribute means the element and its children are skipped.
			if (instr == null || instr.length() == 0) {
				return;
			}
			String ref = instr;
			BookmarkState startNode = cursor.copy();
			pushState(false);
			// Record where the field starts in the output.
			curState.startPos = baseOffset2;
			// When the field is emitted, the instruction is written as field text and the result
			// starts after it; otherwise the instruction is only kept for endField.
			if (applyStyleKey(instr) && shouldEmitField()) {
				cursor = startNode.copy();
				// Emit the raw instruction text as a field.
				markAsField(cursor, 0);
				appendText(cursor, instr);
				curState.stage = 20;
				curState.separatorPos = baseOffset2;
				cursor = startNode.copy();
				openElement(1);
			} else {
				curState.instr = ref;
				curState.stage = 20;
				curState.separatorPos = baseOffset2;
			}
			cursor = startNode.copy();
			parseChildren(element);
			// Close the field.
			cursor = startNode;
			endField();
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	// --- Annotations (bookmarks, comments, insertions/deletions) ---

	private void parseAnnotation(Element element) {
		String id = element.attributeValue("id");
		if (StyleParser.hasText(id)) {
			String type = element.attributeValue("type");
			Hashtable<String, Long> map;
			if ("Word.Bookmark.Start".equals(type)) {
				String name = element.attributeValue("name");
				if (!StyleParser.hasText(name)) {
					return;
				}
				bookmarkIds.add(id);
				bookmarkNames.add(name);
				map = bookmarkStart;
			} else if ("Word.Bookmark.End".equals(type)) {
				map = bookmarkEnd;
			} else if ("Word.Comment.Start".equals(type)) {
				map = commentCreated;
			} else if ("Word.Comment.End".equals(type)) {
				map = commentEnds;
			} else {
				if ("Word.Comment".equals(type)) {
					// A point comment with no start or end marks gets both at the current
					// position; existing marks are kept.
					if (!commentCreated.containsKey(id)) {
						commentCreated.put(id, Long.valueOf(baseOffset2));
					}
					if (!commentEnds.containsKey(id)) {
						commentEnds.put(id, Long.valueOf(baseOffset2));
					}
					commentIds.addElement(id);
					commentById.put(id, element);
					commentCount++;
					BookmarkState saveCursor = cursor.copy();
					// The comment mark is written as hidden text and the cursor is restored
					// afterwards.
					attrManager.setCommentHidden(cursor, true);
					importText(ExportConstants.COMMENT_MARK);
					cursor = saveCursor;
					return;
				} else if ("Word.Insertion".equals(type)) {
					addElementRange(element, 1);
				} else if (!"Word.Deletion".equals(type)) {
					return;
				} else {
					addElementRange(element, 2);
				}
				parseChildren(element);
				popRange();
				return;
			}
			// Bookmark and comment markers record the current output position under their id; a
			// repeated id replaces the earlier position.
			long l = Long.valueOf(baseOffset2);
			Long obj = Long.valueOf(l);
			map.put(id, obj);
		}
	}

	// True for PRIVATE, RD, TA, TC and XE fields, whose codes are kept as hidden text.
	private boolean isFieldHidden() {
		String code = curState.instr.trim();
		code = code.toUpperCase();
		return code.startsWith("PRIVATE")
				|| code.startsWith("RD")
				|| code.startsWith("TA")
				|| code.startsWith("TC")
				|| code.startsWith("XE");
	}

	// Writes the field code as hidden text between "{" and "}".
	private void writeHiddenField() {
		String firstArg;
		int count = curState.argTexts.size();
		// With no arguments recorded, nothing is written, not even the braces.
		if (count > 0) {
			BookmarkState startArg = curState.argRefs
					.elementAt(0).copy();
			attrManager.setHidden(startArg, true);
			firstArg = "{";
			appendText(startArg, firstArg);
			int i = 0;
			while (i < count) {
				BookmarkState curArgs = curState.argRefs.elementAt(i);
				attrManager.setHidden(curArgs, true);
				String firstString = curState.argTexts.elementAt(i);
				appendText(curArgs, firstString);
				i++;
			}
			startArg = curState.argRefs.elementAt(0).copy();
			attrManager.setHidden(startArg, true);
			String endText = "}";
			appendText(startArg, endText);
		}
	}

	// --- Hyperlinks (<w:hlink>) ---

	private boolean parseHyperlink(Element element) {
		try {
			String archiveEntry = element.attributeValue("dest");
			if (StyleParser.hasText(archiveEntry)) {
				String tip = element.attributeValue("screenTip");
				int type;
				// A dest containing "mailto:" is type 3; otherwise a file: prefix is stripped,
				// "%20" becomes a space, and the type is 0.
				if (archiveEntry.indexOf("mailto:") >= 0) {
					type = 3;
				} else {
					if (archiveEntry.startsWith("file:///")) {
						archiveEntry = archiveEntry.substring(8);
					} else if (archiveEntry.startsWith("file://")) {
						archiveEntry = archiveEntry.substring(7);
					} else if (archiveEntry.startsWith("file:/")) {
						archiveEntry = archiveEntry.substring(6);
					}
					archiveEntry = archiveEntry.replaceAll("%20", " ");
					type = 0;
				}
				addHyperlinkField(type, archiveEntry, tip);
			}
			String bookmark = element.attributeValue("bookmark");
			if (StyleParser.hasText(bookmark)) {
				String tip = element.attributeValue("screenTip");
				// In hidden-field mode a bookmark link is written as a HYPERLINK field instruction
				// and false is returned so the caller skips its children.
				if (fieldHidden) {
					String instr = "Hyperlink \\l \"" + bookmark + "\"";
					if (StyleParser.hasText(tip)) {
						instr = instr + " \\o \"" + tip + "\"";
					}
					importParagraph(instr, element);
					return false;
				}
				String upper = bookmark.toUpperCase();
				// OLE_LINK bookmarks are remembered, matched without regard to case.
				if (upper.startsWith("OLE_LINK")) {
					oleLinks.addElement(bookmark);
				}
				addHyperlinkField(1, bookmark, tip);
			}
		} catch (Exception err) {
		}
		return true;
	}

	// --- Ruby properties (<w:rubyPr>) ---

	private void parseRubyProps(Element element) {
		try {
			List children = element.elements();
			if (children == null) {
				return;
			}
			int size = children.size();
			Element node;
			String name;
			String value;
			for (int index = 0; index < size; index++) {
				node = (Element) children.get(index);
				if (node == null) {
					continue;
				}
				name = node.getName();
				if ("rubyAlign".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.name = value;
					}
				} else if ("hps".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.text = value;
					}
				} else if ("hpsRaise".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.value = value;
					}
				} else if ("hpsBaseText".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.label = value;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private boolean shouldEmitField() {
		// Codes 62, 69 and 107 are never emitted, and 66 only while fields are hidden; all other
		// codes are.
		int stage = curState.code;
		if (stage != 62) {
			if (stage != 66) {
				if (stage == 69) {
					return false;
				}
				if (stage == 107) {
					return false;
				}
			} else {
				if (!fieldHidden) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void startFieldResult() {
		curState.separatorPos = baseOffset2;
		curState.stage = 20;
		openElement(1);
	}

}
