package emo.fc.export;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.style.IntArrayList;
import emo.commonkit.link.FileLink;
import emo.fc.convert.FileContext;
import emo.fc.convert.OleEmbedExtractor;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.fc.html.IDocumentLayout;
import emo.fc.html.StyleParser;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.TextStyle;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.pastelink.LinkRangeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

/**
 * Base for importers that walk a parsed dom4j document section by section and build a WPDocument
 * from it. State lives in fields and is filled during parser(); reset() releases it so the
 * instance can be used again.
 */
public abstract class AbstractDocumentImporter implements IProcessor {

	protected IDocumentLayout composeContext;

	protected String unitName;

	private Vector<Element> annotationElements;

	private Hashtable<String, Bookmark> bookmarkTable;

	private Hashtable<String, Long> bookmarkStartsA;

	private Hashtable<String, Long> bookmarkStartsB;
	
	private Vector<String> attributeNames;
	
	private Hashtable<String, String> attributeMap2;

	protected boolean continueFlag;

	
	protected Hashtable<String, Long> bookmarkStartOffsets;

	protected Hashtable<String, Long> bookmarkEndOffsets;

	protected Vector<String> bookmarkTargets;

	protected Vector<String> bookmarkSources;

	private Hashtable<TextSegment, NodeInfo> rangeItems;

	protected Vector<TextSegment> rangeList;


	protected boolean[] flagArray;

	private boolean dirtyFlag;

	protected SimpleAttributeSet baseParaStyle;

	protected ShapeLoader converter;

	protected HashMap<String, Integer> nameIndex;

	protected HashMap<String, Object> attributeMap;

	protected Hashtable<String, FileLink> nameToAttribute;

	protected HashMap<Integer, String> idToName;

	protected String[] fontNames;

	protected String[] attrNames;

	protected String[] colorNames;

	protected String recordName;

	protected Hashtable<String, Integer> hiddenIndex;

	protected Hashtable<String, IntHashtable2> nameToStyle;

	protected IntHashtable2 currentStyle;

	protected Element currentElement;

	protected HashMap<String, String> attributeValues;

	protected HashMap<TextStyle, String> attrTexts;

	protected HashMap<Integer, SimpleAttributeSet> indexToParagraph;

	public ShapeUtil errorHandler;

	private int bookmarkCounter;

	private NodeInfo currentNode;

	private TextSegment currentSegment;

	protected HashMap<String, Element> autoshapeElements;

	protected HashMap<String, Long> nameToLong;

	protected HashMap<String, Long> endOffsets;

	protected ArrayList<String> nameList;

	protected HashMap<String, Element> anchorElements;

	protected ArrayList<Float> floatValues;

	protected Vector<String> bulletNames;

	protected IntArrayList bulletLevelList;

	protected IntArrayList bulletIndexList;

	protected int bulletKind;

	protected Hashtable<String, Integer> bulletNameIndexes;

	protected Hashtable<Integer, String> positionToName;

	protected DoorsRecord auxTable;

	protected int importMode;

	private String bookmarkName;

	private ArrayList<String> insertedNames;

	private ArrayList<int[]> insertedStyles;

	private SimpleAttributeSet firstModel;

	private SimpleAttributeSet endParagraph;

	private IntArrayList cachedPositions;

	private FileContext fieldRecord;

	private OleEmbedExtractor fieldResult;

	private Vector<String> bookmarkNameList;

	private Vector<Long> bookmarkStarts;

	private Vector<Long> bookmarkEnds;

	private IntArrayList oleLinkFlags;

	private Hashtable<String, Integer> bookmarkPositions;

	private IntArrayList bookmarkRanges;

	private int lastIndex;

	private String[] alignAttrNames;

	private String[] attrNames2;

	private String[] fontAttrNames;

	private String[] names4;

	private String[] kuohaoAttrNames;

	private String[] names6;

	private String basedStyleName;

	private SimpleAttributeSet firstRoot;

	private SimpleAttributeSet lastParagraph;

	protected Document document;

	protected String documentName;

	protected DoorsRecord bodyTree;

	protected DoorsRecord dataStore;

	protected DoorsRecord docTableC;

	protected WPDocument document2;

	protected WPDocument wpDocumentCopy;

	protected AttributeStyleManager attrManager;

	protected DoorsDocument context;

	protected long fieldSerial;

	protected long endOffset;

	protected int parseType;

	protected int parseMode;

	private Vector<Element> elementsB;

	private Vector<Long> offsetsA;

	private Vector<Long> offsetsB;

	private Vector<NodeInfo> fieldStack;

	private Vector<TextSegment> openRanges;

	protected IntHashtable2 pageTemplate;

	protected SimpleAttributeSet currentModel;

	protected HashMap<String, Element> elementLookup;

	protected HashMap<String, String> fontNames2;

	private HashMap<String, String> fontFamilies;

	private HashMap<String, String> bookmarkAliases;

	protected IntArrayList bodyBuffer;

	protected IntHashtable2 indexMap;

	private Hashtable<String, String> linkTargetMap;

	private Stack<SimpleAttributeSet> modelStack;

	protected long byteOffset;

	protected Stack<DocumentState> contextStack;


	/**
	 * Links each source bookmark to the target range it names. bookmarkNameList, bookmarkStarts,
	 * bookmarkEnds and oleLinkFlags are parallel lists indexed by the same i. If any is null or
	 * their sizes differ, nothing is linked. Any exception is logged and not rethrown, so links
	 * made before it stay in place.
	 */
	public void applyPasteLinks() {
		try {
			if (bookmarkNameList == null || bookmarkStarts == null
					|| bookmarkEnds == null || oleLinkFlags == null) {
				return;
			}
			int listSize = bookmarkNameList.size();
			int startsSize = bookmarkStarts.size();
			int endsSize = bookmarkEnds.size();
			int linkFlagSize = oleLinkFlags.size();
			if (listSize != startsSize || startsSize != endsSize
					|| endsSize != linkFlagSize) {
				return;
			}
			// With no targets the size is -1, so the inner loop never runs and no link is made.
			int targetSize = (bookmarkTargets != null ? bookmarkTargets.size()
					: -1);
			LinkRangeHandler helper = (LinkRangeHandler) document2
					.getHandler(1);
			long rangeStart = -1;
			long rangeEnd = -1;
			boolean validRange = false;
			for (int i = 0; i < listSize; i++) {
				String bookmarkSourceName = bookmarkNameList.elementAt(i);
				// find the target range linked to this source bookmark
				for (int j = 0; j < targetSize; j++) {
					if (bookmarkSourceName.equalsIgnoreCase(bookmarkSources
							.elementAt(j))) {
						final String target = bookmarkTargets.elementAt(j);
						if (bookmarkStartOffsets.get(target) != null) {
							rangeStart = bookmarkStartOffsets.get(target);
						} else {
							rangeStart = -1;
						}
						if (bookmarkEndOffsets.get(target) != null) {
							rangeEnd = bookmarkEndOffsets.get(target);
							// A missing or backwards end collapses the target to an empty range at
							// its start, e.g. start 40 and end 30 gives 40..40.
							if (rangeEnd < rangeStart) {
								rangeEnd = rangeStart;
							}
						} else {
							rangeEnd = rangeStart;
						}

						// validRange stays false when no source matched, so the offsets left over
						// from an earlier bookmark are never used.
						if (rangeEnd >= rangeStart && rangeStart > -1) {
							validRange = true;
						}
						break;
					}
				}
				if (validRange) {
					long ranStart = bookmarkStarts.elementAt(i);
					long ranEnd = bookmarkEnds.elementAt(i);
					int oleLink = oleLinkFlags.get(i);
					int oleWidth = bookmarkRanges.get(i);
					// The source range must be non-empty and start at 0 or later. The target may
					// be empty, but its start must not be negative.
					if (ranEnd > ranStart && ranStart > -1 && rangeEnd >= rangeStart
							&& rangeStart > -1) {
						helper.createLinkPair(
								(bookmarkPositions != null
										&& bookmarkPositions
												.get(bookmarkSourceName) != null ? bookmarkPositions
										.get(bookmarkSourceName) : -1),
								rangeStart, rangeEnd, oleWidth, oleLink,
								ranStart, ranEnd);
					}
					// Reset here because validRange is only ever set to true inside the inner
					// loop.
					validRange = false;
				}

			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	@Override
    public void parser(Document document) {
		try {
			this.document = document;
			if(FileUtil2.fcDir == null) {
				FileUtil2.getFcDir();
			}
			this.errorHandler = new ShapeUtil();
			finishLayout();
			finishDocument();
			Element root = document.getRootElement();
			int index = 0;
			int size = root.nodeCount();
			// dispatch the top-level sections by their locID
			while (index < size) {
				Node next = root.node(index);
				// Text and other non-element nodes at the top level are skipped.
				if (next != null && next.getNodeType() == Node.ELEMENT_NODE) {
					Element current = (Element) next;
					String locIDValue = current.attributeValue("locID");
					if ("u0001".equals(locIDValue)) {
						processDoorsProperties(current);
					} else if ("u0027".equals(locIDValue)) {
						processElement(current);
					} else if ("u0031".equals(locIDValue)) {
						readSpanStyles(current);
						// The style pass resets the index so later lookups start over.
						lastIndex = -1;
					} else if ("u0033".equals(locIDValue)) {
						// The converter and its stream binding are created only once, on the first
						// graphics section.
						if (converter == null) {
							converter = new ShapeLoader(importMode,
									dataStore, this);
							getReaderHelper().bindStream(
									context.getStream());
						}
						converter.loadGraphicIndex(current);
						// The shape tree is loaded in every mode except 0. Mode 0 reads only the
						// graphic index.
						if (importMode != 0) {
							converter.loadShapeTree(current);
						}
						currentElement = current;
						// resolve the symbol texts collected before the graphics were loaded
						if (attrTexts != null) {
							for (TextStyle key : attrTexts.keySet()) {
								String value = attrTexts.get(key);
								if (StyleParser.hasText(value)) {
									String newKey = (String) converter
											.loadObject(value, false, null, false);
									if (StyleParser.hasText(newKey)) {
										key.setType((byte) 23);
										key.setDynamic(true);
										key.setPath(newKey);
										key.setGrouped(true);
									}
									char[] chars = key.getChars();
									// A symbol left with no characters gets a single 'l' so the
									// run is never empty.
									if (chars == null || chars.length == 0) {
										key.setChars(new char[] {'l'});
									}

								}

							}
							attrTexts.clear();
							// Nulled so that a later graphics section does not resolve these texts
							// a second time.
							attrTexts = null;
						}
					} else if ("u0068".equals(locIDValue)) {
						// Bookmarks are read only in mode 1. In other modes this section is
						// ignored.
						if (importMode == 1) {
							readBookmarks(current);
						}
					} else if ("u0039".equals(locIDValue)) {
						if (importMode == 0) {
							// In mode 0 the current element is taken from a named child of the
							// root, not from this section.
							currentElement = root.element("\u5bf9\u8c61\u96c6");
						}
						processChildAndDetach(current);
					}
				}
				index++;
			}
			lastIndex = -1;
			loadDocument(this.document);
			relinkStyleBindings();
			prepareLayout();

		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	@Override
	public void setValue(String key, String value) {
		// The key is matched ignoring case. Every other key is ignored.
		if ("unit".equalsIgnoreCase(key)) {
			unitName = value;
		}
	}

	public abstract DoorsDocument getDocumentContext();

	/**
	 * Created lazily and reused until reset() drops it.
	 */
	public FileContext getReaderHelper() {
		if (fieldRecord == null) {
			fieldRecord = new FileContext();
		}
		return fieldRecord;
	}

	public OleEmbedExtractor getWriterHelper() {
		if (fieldResult == null) {
			fieldResult = new OleEmbedExtractor();
		}
		return fieldResult;
	}

	/**
	 * Undoes the matching push of a DocumentState. The stack must not be empty, or pop throws
	 * EmptyStackException.
	 */
	protected void restoreState() {
		DocumentState last = contextStack.pop();
		lastIndex = last.index;
		basedStyleName = last.title;
		dirtyFlag = last.modified;
		bookmarkCounter = last.count;
		openRanges = last.styles;
		fieldStack = last.nodes;
		fieldSerial = last.startTime;
		endOffset = last.endTime;
		bulletKind = last.level;
		continueFlag = last.readOnly;
		composeContext = last.layout;
		// clear the lower 32 bits
		byteOffset &= 0xffffffff00000000L;
	}

	/**
	 * Releases everything parser() built. Collections are cleared before they are nulled, so any
	 * other holder of the same collection sees it empty too.
	 */
	public void reset() {
		documentName = null;
		unitName = null;
		document = null;
		document2 = null;
		bodyTree = null;
		dataStore = null;
		docTableC = null;
		attrManager = null;
		wpDocumentCopy = null;
		// The layout, converter caches and reader helper are released before their references are
		// dropped.
		if (composeContext != null) {
			composeContext.release();
			composeContext = null;
		}
		if (converter != null) {
			converter.releaseCaches();
			converter = null;
		}
		if (fieldRecord != null) {
			fieldRecord.reset();
			fieldRecord = null;
		}
		currentNode = null;
		currentSegment = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (openRanges != null) {
			openRanges.clear();
			openRanges = null;
		}
		if (rangeList != null) {
			rangeList.clear();
			rangeList = null;
		}
		if (rangeItems != null) {
			rangeItems.clear();
			rangeItems = null;
		}
		if (bookmarkStartOffsets != null) {
			bookmarkStartOffsets.clear();
			bookmarkStartOffsets = null;
		}
		if (bookmarkEndOffsets != null) {
			bookmarkEndOffsets.clear();
			bookmarkEndOffsets = null;
		}
		if (bookmarkTargets != null) {
			bookmarkTargets.clear();
			bookmarkTargets = null;
		}
		if (bookmarkSources != null) {
			bookmarkSources.clear();
			bookmarkSources = null;
		}

		if (bookmarkTable != null) {
			bookmarkTable.clear();
			bookmarkTable = null;
		}
		if (bookmarkStartsA != null) {
			bookmarkStartsA.clear();
			bookmarkStartsA = null;
		}

		if (bookmarkStartsB != null) {
			bookmarkStartsB.clear();
			bookmarkStartsB = null;
		}
		if (attributeMap2 != null) {
			attributeMap2.clear();
			attributeMap2 = null;
		}
		if (attributeNames != null) {
			attributeNames.clear();
			attributeNames = null;
		}
		if (bookmarkNameList != null) {
			bookmarkNameList.clear();
			bookmarkNameList = null;
		}
		if (bookmarkStarts != null) {
			bookmarkStarts.clear();
			bookmarkStarts = null;
		}
		if (bookmarkEnds != null) {
			bookmarkEnds.clear();
			bookmarkEnds = null;
		}
		if (oleLinkFlags != null) {
			oleLinkFlags.clear();
			oleLinkFlags = null;
		}
		if (bookmarkPositions != null) {
			bookmarkPositions.clear();
			bookmarkPositions = null;
		}
		if (bookmarkRanges != null) {
			bookmarkRanges.clear();
			bookmarkRanges = null;
		}
		if (offsetsA != null) {
			offsetsA.clear();
			offsetsA = null;
		}
		if (offsetsB != null) {
			offsetsB.clear();
			offsetsB = null;
		}
		if (annotationElements != null) {
			annotationElements.clear();
			annotationElements = null;
		}
		if (elementsB != null) {
			elementsB.clear();
			elementsB = null;
		}

		if (linkTargetMap != null) {
			linkTargetMap.clear();
			linkTargetMap = null;
		}

		basedStyleName = null;
		recordName = null;
		currentModel = null;
		firstRoot = null;
		lastParagraph = null;
		alignAttrNames = null;
		attrNames2 = null;
		fontAttrNames = null;
		names4 = null;
		kuohaoAttrNames = null;
		names6 = null;
		fontNames = null;
		attrNames = null;
		colorNames = null;
		if (hiddenIndex != null) {
			hiddenIndex.clear();
			hiddenIndex = null;
		}
		if (nameToStyle != null) {
			nameToStyle.clear();
			nameToStyle = null;
		}
		if (currentStyle != null) {
			currentStyle.clear();
			currentStyle = null;
		}
		if (elementLookup != null) {
			elementLookup.clear();
			elementLookup = null;
		}
		if (fontNames2 != null) {
			fontNames2.clear();
			fontNames2 = null;
		}
		if (fontFamilies != null) {
			fontFamilies.clear();
			fontFamilies = null;
		}
		if (bookmarkAliases != null) {
			bookmarkAliases.clear();
			bookmarkAliases = null;
		}
		if (pageTemplate != null) {
			pageTemplate.clear();
			pageTemplate = null;
		}
		if (bodyBuffer != null) {
			bodyBuffer.clear();
			bodyBuffer = null;
		}
		if (indexMap != null) {
			indexMap.clear();
			indexMap = null;
		}
		if (modelStack != null) {
			modelStack.clear();
			modelStack = null;
		}
		
		currentElement = null;
		if (nameIndex != null) {
			nameIndex.clear();
			nameIndex = null;
		}

		if (attributeMap != null) {
			attributeMap.clear();
			attributeMap = null;
		}

		if (nameToAttribute != null) {
			nameToAttribute.clear();
			nameToAttribute = null;
		}
		if (idToName != null) {
			idToName.clear();
			idToName = null;
		}
	
		if (contextStack != null) {
			contextStack.clear();
			contextStack = null;
		}
		if (cachedPositions != null) {
			cachedPositions.clear();
			cachedPositions = null;
		}
		if (bulletNameIndexes != null) {
			bulletNameIndexes.clear();
			bulletNameIndexes = null;
		}
		if (positionToName != null) {
			positionToName.clear();
			positionToName = null;
		}
		auxTable = null;
		if (attributeValues != null) {
			attributeValues.clear();
			attributeValues = null;
		}
		if (autoshapeElements != null) {
			autoshapeElements.clear();
			autoshapeElements = null;
		}
		if (nameToLong != null) {
			nameToLong.clear();
			nameToLong = null;
		}
		if (endOffsets != null) {
			endOffsets.clear();
			endOffsets = null;
		}
		if (nameList != null) {
			nameList.clear();
			nameList = null;
		}
		if (anchorElements != null) {
			anchorElements.clear();
			anchorElements = null;
		}
		if (insertedNames != null) {
			insertedNames.clear();
			insertedNames = null;
		}
		if (insertedStyles != null) {
			insertedStyles.clear();
			insertedStyles = null;
		}
		firstModel = null;
		endParagraph = null;
		bookmarkName = null;
		if(attrTexts!=null){
			attrTexts.clear();
			attrTexts=null;
		}
		if(floatValues!=null){
			floatValues.clear();
			floatValues=null;
		}

		if(bulletNames!=null){
			bulletNames.clear();
			bulletNames=null;
		}
    	if(bulletLevelList!=null){
    		bulletLevelList.clear();
    		bulletLevelList=null;
    	}
    	if(bulletIndexList!=null){
    		bulletIndexList.clear();
    		bulletIndexList=null;
    	}   
    	if(indexToParagraph!=null){
    		indexToParagraph.clear();
    		indexToParagraph=null;
    	}
    	baseParaStyle=null;
    	// The writer helper is only dropped here; getWriterHelper() will create a new one on next
    	// use.
    	fieldResult=null;
    	// parser() creates a new error handler, so releasing this one does not block a later
    	// import.
    	if(errorHandler!=null){
    		errorHandler.release();
    		errorHandler = null;
    	}
    	flagArray=null;
	}
}
