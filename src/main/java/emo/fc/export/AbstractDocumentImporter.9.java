package emo.fc.export;

import emo.book.model.SheetView;
import emo.book.text.range.TextRange;
import emo.commonkit.link.FileLink;
import emo.data.attr.constant.ExportConstants;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.html.DocumentState;
import emo.fc.common.StringUtil;
import emo.fc.para.CellUtil;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.run.TextRun;
import emo.style.IntArrayList;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import orge.dom4j.Element;
import orge.html.sax.IProcessor;

public abstract class AbstractDocumentImporter implements IProcessor {

	protected WPDocument document2;

	protected AttributeStyleManager styleManager;

	protected HashMap<String, String> fontNames2;
	private HashMap<String, String> fontFamilies;
	private HashMap<String, String> fontAltNames;

	protected SimpleAttributeSet currentModel;

	protected int importMode;

	private int lastIndex;

	private String basedStyleName;

	private String[] names6;

	protected HashMap<String, Object> attributeMap;
	protected ShapeLoader converter;
	protected HashMap<String, Integer> nameIndex;

	private SimpleAttributeSet firstRoot;

	private SimpleAttributeSet lastParagraph;

	protected SimpleAttributeSet baseParaStyle;

	protected HashMap<String, Element> elementLookup;

	protected DoorsRecord dataStore;

	protected DoorsDocument context;

	protected String[] colorNames;
	private Hashtable<String, String> attributeMap2;
	protected Vector<String> attributeNames;
	protected int charCount;

	protected int fontSizeHalfPoints;

	protected DoorsRecord bodyTree;

	protected String[] fontNameArray;

	protected DocumentState composeContext;

	protected HashMap<Integer, SimpleAttributeSet> indexToParagraph;

	protected Vector<String> bookmarkTargets;

	protected Vector<String> bookmarkSources;
	protected Hashtable<String, Long> bookmarkStartOffsets;
	protected Hashtable<String, Long> bookmarkEndOffsets;
	protected long fieldSerial;

	private boolean fieldPending;

	private Hashtable<String, Bookmark> bookmarkTable;
	private Hashtable<String, Long> bookmarkStartsA;
	private Hashtable<String, Long> bookmarkStartsB;
	private Vector<String> oleLinkNames;

	private Hashtable<String, String> bookmarkAliases;

	protected HashMap<String, Long> nameToLong;

	protected HashMap<String, Element> clonedElements;

	protected HashMap<String, Long> endOffsets;

	protected ArrayList<String> nameList;

	protected IntArrayList bodyBuffer;
	private IntArrayList cachedPositions;

	protected Hashtable<String, FileLink> nameToAttribute;
	protected int bulletKind;
	protected Hashtable<String, Integer> bulletNameIndexes;
	protected Hashtable<Integer, String> positionToName;

	private ArrayList<String> insertedNames;
	private ArrayList<int[]> insertedStyles;

	private int bookmarkCounter;
	private NodeInfo currentField;
	private Vector<NodeInfo> fieldStack;
	private TextRun currentSegment;
	private boolean dirtyFlag;

	private Stack<SimpleAttributeSet> modelStack;

	protected void applyAttribute(Element element) {
		String[] attrs = LayoutContext.splitNames(element.attributeValue("attrList"));
		if (attrs.length != 3) {
			return;
		}
		String name = element.attributeValue(attrs[0]);
		if (name == null || name.length() <= 0)
			return;
		String value = element.attributeValue(attrs[2]);
		// Only names of a known type (not -1) are remembered; applyHiddenAttribute looks the type
		// up again by name when the mark ends.
		int ordinal = getMarkType(value);
		if (ordinal != -1) {
			attributeMap2.put(name, value);
		}
		if (ordinal == 1) {
			if (importMode != 0) {
				if (nameToLong == null) {
					nameToLong = new HashMap<String, Long>();
				}
				nameToLong.put(name, fieldSerial);

			}
		} else if (ordinal == 0) {
			recordPosition(name);
		} else if (ordinal == 2) {

			// Replaced before any early return, so even an unresolved name leaves currentModel as
			// a new object.
			currentModel = currentModel.copy();
			if (importMode == 0) {
				if (clonedElements == null)
					return;
				Element clone = clonedElements.get(name);
				if (clone == null)
					return;
				DoorsRecord doors = dataStore;
				FileLink styleString = processObjectElement(clone, doors, ((SheetView) doors.getOwner()).getSheetIndex());
				if (styleString != null) {
					styleString.setDocument(dataStore);
					// Mode 0 builds the link from the cloned element and takes a new slot in table
					// 30; mode 2 reuses an index assigned earlier.
					int styleIndex = dataStore.allocateIndex(30);
					lastIndex = styleIndex;
					dataStore.setEntry(30, styleIndex, styleString);
					if (bulletKind == 6) {
						AttributeUtils.updateStyles(document2);
						AttributeUtils.updateParagraphs(document2);
					}
				}
			} else {
				if (importMode == 1) {
					if (nameToAttribute == null || nameToAttribute.get(name) == null){
						return;
					}
					FileLink styleString = nameToAttribute.get(name);
					// With dirtyFlag set, a type 1 link is inserted directly and neither lastIndex
					// nor basedStyleName changes.
					if (dirtyFlag && styleString.getLinkType() == 1) {
						insertHyperlink(styleString);
						return;
					} else {
						int styleIndex = dataStore.nextIndex(30);
						lastIndex = styleIndex;
						dataStore.setEntry(30, styleIndex, styleString);
					}
				} else {
					if (nameIndex == null || nameIndex.get(name) == null) {
						return;
					}
					lastIndex = nameIndex.get(name);
				}
				basedStyleName = bookmarkAliases.get(name);
			}
		} else if (ordinal == 3) {
			// Only the first start for a name is kept, so a repeated start mark cannot move the
			// bookmark later; the matching end in applyHiddenAttribute overwrites instead, so the
			// last end wins.
			Long position = bookmarkStartsA.get(name);
			if (position == null) {
				bookmarkStartsA.put(name, fieldSerial);
			}
		}
	}

	protected void applyDefaults() {
		styleManager
				.setBasedStyle(
						composeContext.primaryModel,
						0);
		setFieldFlags(currentModel.copy(), ExportConstants.DEFAULT_FLAGS);
		advance();
	}

	protected String unitName;
	protected double zoomFactor;

	protected void setUnit(String unitName) {
		this.unitName = unitName;
		// pt is matched ignoring case and leaves zoomFactor unchanged; the other units match
		// exactly, so "MM" throws.
		if (!"pt".equalsIgnoreCase(this.unitName)) {
			// points per unit
			if ("mm".equals(unitName)) {
				this.zoomFactor = 2.834627813368105d;
			} else if ("cm".equals(unitName)) {
				this.zoomFactor = 28.34627813368105d;
			} else if ("inch".equals(unitName)) {
				this.zoomFactor = 71.99424046076314d;
			} else {
				// Thrown for any other unit; the message lists pt, cm, mm and inch.
				throw new IllegalArgumentException("参数错误，允许的参数有:pt(磅) cm（厘米) mm(毫米) inch(英寸)，请检查");
			}
		}

	}

	protected void applyHiddenAttribute(Element element) {
		String[] values = LayoutContext.splitNames(element.attributeValue("attrList"));
		if (values.length != 1) {
			return;
		}
		String id = element.attributeValue(values[0]);
		if (id == null || id.length() <= 0) {
			return;
		}
		// Ends whose name was never seen by applyAttribute with a known type are ignored.
		String typeId = attributeMap2.get(id);
		if (typeId == null) {
			return;
		}
		int type = getMarkType(typeId);
		if (type == 1) {
			if (importMode != 0) {
				if (endOffsets == null) {
					endOffsets = new HashMap<String, Long>();
					nameList = new ArrayList<String>();
				}
				// The end is stored one past the current serial, e.g. a mark closed at serial 40
				// records 41.
				endOffsets.put(id, (fieldSerial + 1));
				nameList.add(id);
				if (nameToLong == null) {
					nameToLong = new HashMap<String, Long>();
				}
				Long offset = nameToLong.get(id);
				// A start is filled in only when none was recorded, so an end with no start
				// becomes an empty range at this serial.
				if (offset == null)
					nameToLong.put(id, fieldSerial);
				// The model is saved before it is marked hidden and restored after pushContext, so
				// only the pushed context carries the hidden flag.
				SimpleAttributeSet tempAttr = currentModel.copy();
				styleManager
						.setCommentHidden(currentModel, true);
				pushContext(ExportConstants.HIDDEN_FLAGS);
				currentModel = tempAttr;
			}
		} else if (type == 0) {
			recordPosition(id);
		} else if (type == 2) {
			SimpleAttributeSet set = currentModel.copy();
			set.removeAttr(32728);

			if (importMode == 1) {
				if (StringUtil.hasText(basedStyleName)
						&& lookupIndex(basedStyleName)
						== styleManager
						.getBasedStyle(set)) {
					set.removeAttr(-307);
				}
				if (nameToAttribute != null && nameToAttribute.get(id) != null) {
					FileLink styleString = nameToAttribute
							.get(id);
					// Matches the early return in applyAttribute, which inserted a hyperlink
					// instead of filling a table entry.
					if (dirtyFlag && styleString.getLinkType() == 1) {
						popItem();
					}
				}
			}
			currentModel = set;
			// These are replaced only if already set; a null one stays null.
			if (firstRoot != null) {
				firstRoot = set;
			}
			if (lastParagraph != null) {
				lastParagraph = set;
			}
			// Cleared so the next mark does not inherit this one's table index or style name.
			lastIndex = -1;
			basedStyleName = null;
		} else if (type == 3) {
			bookmarkStartsB.put(id, fieldSerial);
		}
	}

	protected byte toStyleCode(String type) {
		// Formats 0 and 10 share code 0, and codes after 8 are not consecutive; an unmatched or
		// null type returns -1.
		if (AttributeConstants.pageNumberFormats[0].equals(type)
				|| AttributeConstants.pageNumberFormats[10].equals(type)) {
			return (byte) 0;
		} else if (AttributeConstants.pageNumberFormats[1].equals(type)) {
			return (byte) 1;
		} else if (AttributeConstants.pageNumberFormats[2].equals(type)) {
			return (byte) 2;
		} else if (AttributeConstants.pageNumberFormats[3].equals(type)) {
			return (byte) 3;
		} else if (AttributeConstants.pageNumberFormats[4].equals(type)) {
			return (byte) 4;
		} else if (AttributeConstants.pageNumberFormats[5].equals(type)) {
			return (byte) 5;
		} else if (AttributeConstants.pageNumberFormats[6].equals(type)) {
			return (byte) 6;
		} else if (AttributeConstants.pageNumberFormats[7].equals(type)) {
			return (byte) 7;
		} else if (AttributeConstants.pageNumberFormats[8].equals(type)) {
			return (byte) 8;
		} else if (AttributeConstants.pageNumberFormats[9].equals(type)) {
			return (byte) 14;
		} else if (AttributeConstants.pageNumberFormats[11].equals(type)) {
			return (byte) 18;
		} else if (AttributeConstants.pageNumberFormats[12].equals(type)) {
			return (byte) 26;
		} else if (AttributeConstants.pageNumberFormats[13].equals(type)) {
			return (byte) 27;
		} else if (AttributeConstants.pageNumberFormats[14].equals(type)) {
			return (byte) 28;
		} else if (AttributeConstants.pageNumberFormats[15].equals(type)) {
			return (byte) 29;
		} else if (AttributeConstants.pageNumberFormats[16].equals(type)) {
			return (byte) 30;
		} else if (AttributeConstants.pageNumberFormats[17].equals(type)) {
			return (byte) 31;
		} else if (AttributeConstants.pageNumberFormats[18].equals(type)) {
			return (byte) 39;
		} else if (AttributeConstants.pageNumberFormats[19].equals(type)) {
			return (byte) 38;
		}
		return -1;
	}

	private Vector<Element> annotationElements;

	private Vector<Long> offsetsA;

	protected void commitSections() {
		setMode(3);
		int index;
		TextRange range;
		int position;
		for (index = 0; index < annotationCount; index++) {
			processRows(annotationElements.get(index));
			// Entries whose content already reached the end get no range; the slot at this index
			// stays unset.
			if (charCount >= fontSizeHalfPoints) {
				continue;
			}
			position = document2.createPosition(offsetsA.get(index).longValue(), true);
			range = emo.wp.model.WpTextUtils.createSectionRange(document2, charCount,
					fontSizeHalfPoints, position);
			bodyTree.setEntry(104, index, range);
			// Advancing charCount makes the next range start where this one ended.
			charCount = fontSizeHalfPoints;
		}
	}

	public void processElement2(Element paramElement) {
	}

	private Vector<Element> elementsB;
	private Vector<Long> offsetsB;
	protected int depthLevel;

	protected void commitTables() {
		setMode(4);
		int i, position;
		for (i = 0; i < depthLevel; i++) {
			processRows(elementsB.get(i));
			if (charCount >= fontSizeHalfPoints) {
				continue;
			}
			position = document2.createPosition(offsetsB.get(i).longValue(), true);
			TextRange range = emo.wp.model.WpTextUtils.createTableRange(document2,
					charCount, fontSizeHalfPoints, position);
			bodyTree.setEntry(105, i, range);
			charCount = fontSizeHalfPoints;
		}
	}

	public void processChildAndDetach(Element element) {
		Element child = XmlElementUtil.findChildByLocId(element,
				"u0040");
		if (child != null) {
			readAttributeMappings(child);
			// Detached after reading so later passes over the element do not see it again.
			child.detach();
		}
	}

	@Override
	public void handleError() {
		// Without a context there is nothing to release.
		if (context != null) {
			context.dispose();
			DocumentRegistry.removeBinder(this.context);
		}
	}

	public void applyBasedStyle(Element element) {
		String[] attrs = LayoutContext.splitNames(element.attributeValue("attrList"));
		if (attrs.length == 1) {
			String name = element.attributeValue(attrs[0]);
			if (StringUtil.hasText(name)) {
				int index = lookupIndex(name);
				if (importMode == 2) {
					// In mode 2 index 0 is raised to 1.
					if (index == 0) {
						index = 1;
					}
					// A negative index falls back to a paragraph set keyed by the name's hash; the
					// model gets a clone while baseParaStyle keeps the original.
					if (index < 0 && indexToParagraph != null) {
						SimpleAttributeSet set = indexToParagraph.get(name.hashCode());
						if (set != null) {
							composeContext.primaryModel = (SimpleAttributeSet) set
									.clone();
							baseParaStyle = set;
						}
					}
				}
				if (index > -1) {
					styleManager.setBasedStyle(
							composeContext.primaryModel,
							index);
					// Each style index is recorded once.
					if (!bodyBuffer.contains(index)) {
						bodyBuffer.append(index);
					}
				}
			}
		}
		// Paragraph attributes are parsed even when the attribute list is not a single name.
		parseParaAttributes(element, composeContext.primaryModel,
				false, -1, false);
	}

	protected boolean isSupported() {
		return true;
	}

	public void pushStyle() {
		modelStack.push(currentModel);
		currentModel = currentModel.copy();
	}

	protected void readAttributeMappings(Element element) {
		List<Element> elements = element.elements();
		int size = elements.size();
		String wordName, name = null, webName;
		Element child;
		for (int index = 0; index < size; index++) {
			child = elements.get(index);
			if (!"u0041".equals(child.attributeValue("locID"))) {
				continue;
			}
			name = child.attributeValue("attrList");
			// The cached names are reused for later children; a layout with other than three or
			// four names clears the cache so the next child parses its own.
			if (this.names6 == null) {
				this.names6 = LayoutContext.splitNames(name);
			}
			if (this.names6.length == 4) {
				wordName = child.attributeValue(this.names6[0]);
				webName = child.attributeValue(this.names6[1]);
				// A mapping needs both names non-empty; four names also carry family and alternate
				// name.
				if (StringUtil.hasText(wordName)
						&& StringUtil.hasText(webName)) {
					fontNames2.put(wordName, webName);
					fontFamilies.put(wordName,
							child.attributeValue(this.names6[2]));
					fontAltNames.put(wordName,
							child.attributeValue(this.names6[3]));
				}
			} else if (this.names6.length == 3) {
				wordName = child.attributeValue(this.names6[0]);
				webName = child.attributeValue(this.names6[1]);
				if (StringUtil.hasText(wordName)
						&& StringUtil.hasText(webName)) {
					fontNames2.put(wordName, webName);
				}
			} else {
				this.names6 = null;
			}
		}
		readFontTable();
	}

	public void popStyle() {
		// An unmatched pop leaves the current model as it is.
		if (modelStack.size() > 0) {
			currentModel = (SimpleAttributeSet) modelStack.pop();
		}
	}

	public void beginItem(Element element) {
		bookmarkCounter++;
		currentField = new NodeInfo();
		currentField.type = 19;
		fieldStack.addElement(currentField);
		String clz = element.attributeValue("类型");
		String edit = element.attributeValue("锁定");
		if (AttributeConstants.booleanTexts[1].equalsIgnoreCase(edit)) {
			currentField.hasChildren = true;
		}
		// The kind matches case-insensitively; an unknown kind gives -1, and such a field is never
		// marked empty, so finishItem and popItem fire no events for it.
		if (clz.equalsIgnoreCase("XE")) {
			currentField.ordinal = 87;
		} else if (clz.equalsIgnoreCase("Option")) {
			currentField.ordinal = 124;
		} else {
			currentField.ordinal = CellUtil
					.getFieldTypeCode(clz);
		}
		if (currentField.ordinal != -1) {
			currentField.isEmpty = true;
			currentField.startPos = fieldSerial;
			if (isVisibleItem()) {
				handleEvent(0);
			}
		}
	}

	public void finishItem() {
		if (bookmarkCounter > 0) {
			// Marks the separator of the innermost open field without closing it.
			currentField = fieldStack.elementAt(bookmarkCounter - 1);
			currentField.type = 20;
			currentField.endPos = fieldSerial;
			if (currentField.isEmpty) {
				if (isVisibleItem()) {
					handleEvent(1);
				}
			}
		}
	}

	protected void readSpanStyles(Element element) throws CloneNotSupportedException {
		List<Element> elements = element.elements();
		int size = elements.size();
		String[] attrNames = null;
		Element child;
		for (int index = 0; index < size; index++) {
			child = elements.get(index);
			if (!"u0032".equals(child
					.attributeValue("locID"))) {
				continue;
			}
			// The names are parsed once from the first matching child; if that list lacks seven
			// names, every child is skipped.
			if (attrNames == null) {
				attrNames = LayoutContext.splitNames(child
						.attributeValue("attrList"));
			}
			if (attrNames.length != 7) {
				continue;
			}
			registerStyle(child, attrNames);
		}
		lastIndex = -1;
		basedStyleName = null;
	}

	public void popItem() {
		if (bookmarkCounter > 0) {
			// Pre-decrement selects the innermost open field; the element is removed only after
			// its events run.
			currentField = fieldStack.elementAt(--bookmarkCounter);
			if (currentField.isEmpty && isVisibleItem()) {
				// A space is inserted only for a field still at its start stage whose type is not
				// numbered.
				if (currentField.type == 19
						&& !CellUtil.isNumberedFieldType(currentField.ordinal)) {
					insertSpaceMark();
				}
				currentField.length = fieldSerial;
				if (currentField.ordinal == 86) {
					dirtyFlag = false;
				}
				handleEvent(2);
				popRun();
			} else if (currentField.ordinal == 69) {
				recordOleLink();
			} else if (currentField.ordinal == 62) {
				processField();
			} else if (currentField.ordinal == 107) {
				applyMacroButton();
			}
			fieldStack.removeElementAt(bookmarkCounter);
		}
		// Runs even when no field is open.
		popField();
	}

	protected int annotationCount;

	public void removeIgnored(Element element) {
		if (insertedNames == null) {
			return;
		}
		String[] attrs = LayoutContext.splitNames(element.attributeValue("attrList"));
		if (attrs == null || attrs.length != 1) {
			return;
		}
		String name = element.attributeValue(attrs[0]);
		if (StringUtil.hasText(name)) {
			for (int index = 0, size = insertedNames.size(); index < size; index++) {
				// Removing from both lists at the same index keeps names and styles aligned; the
				// counters step back because later entries shift down.
				if (name.equals(insertedNames.get(index))) {
					insertedNames.remove(index);
					insertedStyles.remove(index);
					size--;
					index--;
				}
			}
		}
	}

	public void endField() {
		if (bookmarkCounter > 0) {
			currentField = fieldStack.elementAt(bookmarkCounter - 1);
			// Only the first content in a field clears isEmpty and flags the top run.
			if (currentField.isEmpty) {
				if (isVisibleItem()) {
					currentField.isEmpty = false;
					currentSegment = peekRun();
					if (currentSegment != null) {
						currentSegment.setLowFlags(2);
					}
				}
			}
		}
	}

	protected void readColumnDefs(Element element) {
		if (element == null) {
			return;
		}
		List<Element> elements = element.elements();
		int size = elements.size();
		if (size == 0) {
			return;
		}
		String[] names;
		String id, idList;
		Element child, child2;
		RangeStyle bullet;
		// Both tables are recreated on each call, dropping results of earlier calls.
		bulletNameIndexes = new Hashtable<String, Integer>();
		cachedPositions = new IntArrayList();
		for (int index = 0; index < size; index++) {
			child = elements.get(index);
			if (!"t0169".equals(child
					.attributeValue("locID"))) {
				continue;
			}
			names = LayoutContext.splitNames(child
					.attributeValue("attrList"));
			if (names.length != 4) {
				continue;
			}
			id = child.attributeValue(names[0]);
			if (!StringUtil.hasText(id))
				continue;
			List<Element> children2 = child.elements();
			int childrenCount = children2.size();
			bullet = new RangeStyle();
			// Indexes are positions among all children, so skipped children leave gaps in table
			// 52.
			bulletNameIndexes.put(id, index);

			int listId = nextListId();
			// Mode 2 makes every list single-level regardless of how many levels it holds;
			// otherwise only a single child does.
			if (importMode == 2) {
				bullet.setKind((byte) 4);
				bullet.setSingleLevel(true);
				bullet.setListId(listId);
				dataStore.setEntry(52, index,
						bullet);
			} else {

				if (LayoutContext.isHtmlIndex(child
						.attributeValue(names[3]))) {
					bullet.setKind((byte) 0);
				}
				if (childrenCount == 1) {
					bullet.setSingleLevel(true);
				}
				bullet.setListId(listId);
				dataStore.setEntry(52, index,
						bullet);
			}

			idList = child.attributeValue(names[2]);
			if (StringUtil.hasText(idList)) {
				if (positionToName == null) {
					positionToName = new Hashtable<Integer, String>();
				}
				positionToName.put(index, idList);
			}

			for (int childIndex = 0; childIndex < childrenCount; childIndex++) {
				child2 = (Element) children2.get(childIndex);
				if ("t0159".equals(child2
						.attributeValue("locID")))
					readParaAttrs(child2, index);
			}
		}
		applyAutoNumberStyles();
	}

	public void buildBookmarks() {
		try {

			Vector<Bookmark> bookmarks = new Vector<Bookmark>();

			String annotationId;
			long start;
			long end;
			String typeId;
			int tableIndex;
			if (bookmarkTargets.size() > 0) {
				// bookmarkTargets and bookmarkSources are parallel: entry i of one belongs to
				// entry i of the other.
				for (int i = 0, j = bookmarkTargets.size(); i < j; i++) {
					annotationId = bookmarkTargets.elementAt(i);
					if (bookmarkStartOffsets.get(annotationId) == null || bookmarkEndOffsets.get(annotationId) == null) {
						continue;
					}
					typeId = bookmarkSources.elementAt(i);
					if (typeId.toUpperCase().startsWith("OLE_LINK")) {
						boolean hasRemoved = false;
						int k = 0;
						// Every occurrence of the name is removed, so a second OLE_LINK bookmark
						// with the same name finds nothing left and is dropped.
						while (k < oleLinkNames.size()) {
							if (typeId.equals(oleLinkNames.elementAt(k))) {
								oleLinkNames.removeElementAt(k);
								hasRemoved = true;
							} else {
								k++;
							}
						}
						if (!hasRemoved) {
							continue;
						}
					}
					start = (bookmarkStartOffsets.get(annotationId))
							.longValue();
					end = (bookmarkEndOffsets.get(annotationId))
							.longValue();
					if (start > -1 && end > -1) {
						// A start past its end is clamped to the end, giving an empty bookmark
						// rather than a reversed one.
						if (start > end) {
							start = end;
						}
						Bookmark bookmark = new Bookmark();
						bookmark.setName(typeId);
						tableIndex = CellUtil
								.getBookmarkType(typeId);
						bookmark.setType(tableIndex);
						bookmark.setStart(document2.createPosition(
								start, false));
						bookmark.setEnd(document2.createPosition(end, false));
						bookmarks.add(bookmark);
					}
				}
			}
			if (fieldPending) {
				Enumeration<String> fieldNames = bookmarkTable.keys();
				Bookmark bookmark;
				while (fieldNames.hasMoreElements()) {
					typeId = fieldNames.nextElement();
					if (bookmarkStartsA.get(typeId) == null
							|| bookmarkStartsB.get(typeId) == null) {
						continue;
					}
					start = (bookmarkStartsA.get(typeId))
							.longValue();
					end = (bookmarkStartsB.get(typeId))
							.longValue();
					if (start > -1 && end > -1) {
						if (start > end) {
							start = end;
						}
						bookmark = (Bookmark) bookmarkTable
								.get(typeId);
						// The start and end use opposite readonly flags taken from the bookmark
						// itself.
						bookmark.setStart(document2.createPosition(start,
								bookmark.getReadonly()));
						bookmark.setEnd(document2.createPosition(end,
								!bookmark.getReadonly()));
						bookmarks.add(bookmark);
					}
				}
			}

			if (bookmarks.size() > 0) {
				CellUtil.sortBookmarks(bookmarks, document2, dataStore);
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

}
