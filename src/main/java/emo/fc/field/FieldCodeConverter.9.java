package emo.fc.field;

import emo.base.ItemList;
import emo.commonkit.ConstantPool;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.TextStyle;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.html.ParaState;
import emo.fc.html.TextCheck;
import emo.fc.ooxml.Relation;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaTracker;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.sheet.LayoutSettings;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * 将 Word 文档包中的 XML 部件加载到文档模型中。
 */
public class FieldCodeConverter {

	private RelationResolver commentsPart;

	private boolean alternateIds;

	private int nestedLevel;

	private LayoutSettings prevLayout;

	private DoorsRecord host;

	private Vector<CellRange> cellRanges;

	protected RelationResolver currentPart;

	private FileLink currentElement;

	private ParaState fieldInfo;

	private TextSegment currentAttr;

	private FormatInfo fieldRange;

	private DrawingReader oxEquationInfo;

	private boolean skipText;

	private TextStyle fontInfoHolder;

	private int columnCount;

	private int footerCount;

	private boolean commentPending;

	private String commentHeader;

	private int bookmarkCount;

	private FileContext fieldFormat;

	private int formatIndex;

	protected boolean hasMainPart;

	protected List parts;

	protected DoorsDocument context;

	protected DoorsRecord docWriter;

	public DoorsRecord docModel;

	public WPDocument wpDocument;

	protected AttributeStyleManager attrStyleManager;

	protected AttributeTable elementAccess;

	protected StyleParser fieldAccess;

	protected long currentPosition;

	protected long altStartOffset;

	protected int columnCount2;

	private RelationResolver baseStyle;

	private RelationResolver charStyle;

	private RelationResolver endnotesRels;

	protected int defaultCharSet = 111;

	protected int baseIndex = 111;

	protected long mainOffset = 5764607523034234880L;

	protected int bodyIndex = 251;

	protected ShapeSnapshot fontDefaults = new ShapeSnapshot();

	private Vector<SimpleAttributeSet> pendingAttrs = new Vector<>();

	protected SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

	private ItemList bodyRanges = new ItemList();

	private ItemList bufferO = new ItemList();

	private ItemList bufferP = new ItemList();

	private Vector<LayoutSettings> fieldList = new Vector<>();

	private int defaultSize = 251;

	private ItemList bufferU = new ItemList();

	private Vector<Vector<CellRange>> columnRanges = new Vector<>();

	private Vector<ItemList> bufferList = new Vector<>();

	private Hashtable<String, Element> commentElements = new Hashtable<>();

	private Hashtable<String, Element> elementsByKey = new Hashtable<>();

	private Vector<Element> commentNodes = new Vector<>();

	private Vector<Element> elementListAlt = new Vector<>();

	private Vector<Long> commentPositions = new Vector<>();

	private Vector<Long> footerOffsets = new Vector<>();

	private Hashtable<String, Element> commentElements2 = new Hashtable<>();

	private Hashtable<String, Long> bookmarks = new Hashtable<>();

	private Hashtable<String, Long> commentEndOffsets = new Hashtable<>();

	private Vector<String> bookmarkIdList = new Vector<>();

	public Vector<ShapeObject> commentObjects = new Vector<>();

	private Vector<Element> elementVector = new Vector<>();

	private Vector<RelationResolver> docVector = new Vector<>();

	private Vector<int[]> intArrayList = new Vector<>();

	private Vector<String> bookmarkIds = new Vector<>();

	private Vector<String> bookmarkNames = new Vector<>();

	private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();

	private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();

	protected ParaTracker positionMapper = new ParaTracker();

	private Vector<FileLink> elementStack = new Vector<>();

	private ItemList bookmarkList = new ItemList();

	private Vector<String> headerTexts = new Vector<>();

	private Vector<ParaState> cellList = new Vector<>();

	private Vector<TextSegment> attrList = new Vector<>();

	private Vector<TextSegment> attrListAlt = new Vector<>();

	private Hashtable<TextSegment, ParaState> attrInfoMap = new Hashtable<>();

	private Vector<String> linkTexts = new Vector<>();

	private Vector<Long> linkStarts = new Vector<>();

	private Vector<Long> endOffsets = new Vector<>();

	private Hashtable<String, Integer> bookmarkIndexes = new Hashtable<>();

	private ItemList bufferX = new ItemList();

	private ItemList bufferY = new ItemList();

	private boolean[] listFlags = new boolean[7];

	protected ConvertSession session;

	private String baseName;

    /**
     * Builds the document from the package's part elements. rowStart 1 creates a template record;
     * any other value creates a normal record. Returns null only when no part list, package
     * relations, main document target or valid main part is found. Once the record exists, an
     * exception is logged and the partly loaded document is still returned.
     */
    public DoorsDocument parseDocument(int rowStart, Element footnotedRelation) {
        try {
            this.parts = footnotedRelation.elements();
            if (this.parts == null) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            // The empty name looks up the package-level relationships, which give the target of
            // the main document part.
            this.baseStyle = findPartRelations("");
            if (this.baseStyle == null || !this.baseStyle.isValid()) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            String docBackground = this.baseStyle.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
            if (!TextCheck.hasText(docBackground)) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            this.currentPart = findPartRelations(docBackground);
            this.hasMainPart = this.currentPart != null && this.currentPart.isValid();
            if (!this.hasMainPart) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            // Everything before this returns null without creating a record. From here on, context
            // is set, so later failures return a document.
            this.docWriter = rowStart == 1 ? DocumentRegistry.createTemplateRecord(this.baseName) : DocumentRegistry.createRecord(this.baseName);
            this.docModel = this.docWriter.getModelRecord();
            // Auto update is off on both records while content is loaded in bulk.
            this.docWriter.setAutoUpdate(false);
            this.docModel.setAutoUpdate(false);
            this.context = this.docWriter.getDocument();
            this.elementAccess = this.context.getAttributeTable();
            this.wpDocument = (WPDocument) ContentTypeUtil.getInstance().getDocument(this.docWriter, -1);
            ContentTypeUtil.getInstance().registerdocSheetForWP(this.wpDocument, this.docWriter);
            this.attrStyleManager = (AttributeStyleManager) this.wpDocument.getAttributeStyleManager();
            this.fieldAccess = new StyleParser(this);
            this.fieldAccess.init();
            this.fieldFormat = new FileContext();
            this.fieldFormat.init(this.elementAccess);
            // Body text is read in state 0, which starts writing at offset 0.
            setState(0);
            // Fonts, numbering and styles are parsed before the body, so runs can resolve the
            // fonts, lists and styles they refer to. The font table path gets the word/ prefix
            // with no empty-text check, unlike the parts that follow.
            String relationTarget = this.currentPart.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable");
            if (relationTarget != null) {
                Element fontElement = findPart("word/" + relationTarget, "fonts");
                if (fontElement != null) {
                    this.fieldAccess.parseFonts(fontElement);
                }
            }

            relationTarget = this.currentPart.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering");
            if (TextCheck.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element numberingElement = findPart(relationTarget, "numbering");
                if (numberingElement != null) {
                    // The numbering part's own relationships are handed to the parser before
                    // parsing, so references inside numbering can be resolved.
                    this.fieldAccess.relations = findPartRelations(relationTarget);
                    this.fieldAccess.parseNumbering(numberingElement);
                }
            }

            relationTarget = this.currentPart.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");
            if (TextCheck.hasText(relationTarget)) {
                Element stylesElement = findPart("word/" + relationTarget, "styles");
                if (stylesElement != null) {
                    this.fieldAccess.parseStyles(stylesElement);
                }
            }

            // Runs after styles are parsed and before settings and content are read.
            AttributeTextBuilder.prepare(this.wpDocument);
            relationTarget = this.currentPart.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings");
            if (TextCheck.hasText(relationTarget)) {
                Element settingsElement = findPart("word/" + relationTarget, "settings");
                if (settingsElement != null) {
                    this.fieldAccess.parseSettings(settingsElement);
                }
            }

            relationTarget = this.currentPart.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes");
            if (TextCheck.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element footnotesElement = findPart(relationTarget, "footnotes");
                if (footnotesElement != null) {
                    // Footnotes, endnotes and comments each keep their own relationship set, so
                    // ids inside those parts resolve against their own part.
                    this.charStyle = findPartRelations(relationTarget);
                    collectFootnotes(footnotesElement);
                }
            }

            relationTarget = this.currentPart.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes");
            if (TextCheck.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element endnotesElement = findPart(relationTarget, "endnotes");
                if (endnotesElement != null) {
                    this.endnotesRels = findPartRelations(relationTarget);
                    collectEndnotes(endnotesElement);
                }
            }

            relationTarget = this.currentPart.getTargetByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
            if (TextCheck.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element commentsElement = findPart(relationTarget, "comments");
                if (commentsElement != null) {
                    this.commentsPart = findPartRelations(relationTarget);
                    collectComments(commentsElement);
                }
            }

            Element docElement = findPart(docBackground, "document");
            if (docElement != null) {
                Element bodyElement = docElement.element("body");
                if (bodyElement != null) {
                    readChildren(bodyElement);
                }
            }

            loadExtendedProperties();
            loadCoreProperties();
            loadCustomProperties();
            // The flag is set only when the document is both forms-only and form-protected.
            if (this.fieldAccess.formsOnly && this.fieldAccess.formProtected) {
                this.fieldAccess.documentSettings.setFlag(4);
            }

            // The document settings go into the attribute pool, and the returned id is stored on
            // both docWriter and wpDocument.
            int defularAttrsID = this.attrStyleManager.addAttrToPool(this.fieldAccess.documentSettings.getAttributes(), 268435467);
            this.docWriter.setValue(1, 0, ConstantPool.internInteger(defularAttrsID));
            this.wpDocument.setAttrsID(defularAttrsID);
            if (this.fieldAccess.revisionFound) {
                SimpleAttributeSet defualtDocAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                this.attrStyleManager.setDocFC(defualtDocAttrs, true);
                this.wpDocument.setDocAttributes(defualtDocAttrs);
            }

            // If defaultCharSet still holds its start value 111, no paragraph has been written to
            // docWriter, so one paragraph mark is added to keep the body from being empty.
            if (this.defaultCharSet == 111) {
                addInitialParagraph();
            }

            flushRange();
            // Cleared before finishParts and the header and note passes run.
            this.fieldAccess.pageSetupParsed = false;
            finishParts();
            applyHeaderFormats();
            applyNoteFormats();
            // Each of these passes runs only if its counter shows that something was collected.
            // For example, formatIndex counts the calls to addShape.
            if (this.columnCount > 0) {
                loadHeaders();
            }

            if (this.footerCount > 0) {
                loadFooters();
            }

            if (this.bookmarkCount > 0) {
                loadComments();
            }

            if (this.formatIndex > 0) {
                loadNotes();
            }

            this.fieldAccess.completeLists();
            this.fieldAccess.completeStyles();
            CellUtil.applyLists(this.docModel, this.wpDocument, this.fieldAccess.listUsedFlags, this.listFlags);
            // Bookmarks are built before positionMapper applies its changes to docModel, and are
            // applied to the document after it.
            Vector<Bookmark> bookmarks = buildBookmarks();
            this.positionMapper.apply(this.docModel);
            CellUtil.applySegments(this.attrListAlt, this.wpDocument);
            if (bookmarks != null && bookmarks.size() > 0) {
                CellUtil.applyBookmarks(bookmarks, this.wpDocument, this.docModel);
            }

            applyPendingLinks();
            ShapeUtil.resetDisplayFlags(this.docModel);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        } finally {
            // Runs on success and on failure, so every field is cleared or nulled after loading.
            // The converter cannot be reused afterwards.
            release();
        }
        // 出错时也返回已加载的部分文档
        return this.context;
    }

	/**
	 * Makes a one-paragraph snapshot holding a single newline run with the given attributes, based
	 * on style 0.
	 */
	protected ShapeSnapshot createNewLine(SimpleAttributeSet attrSet) {
		ShapeSnapshot obj = new ShapeSnapshot();
		this.attrStyleManager.setBasedStyle(obj.paragraphAttrs, 0);
		obj.texts.add(String.valueOf('\n'));
		obj.attrs.add(attrSet);
		obj.count = 1;
		return obj;
	}

	/**
	 * Returns null only when the element has no child list. Entries whose name is not
	 * Relationship, or that lack any of Id, Type or Target, are skipped. TargetMode is passed on
	 * and may be null.
	 */
	public RelationResolver readRelationships(Element paramElement) {
		List children = paramElement.elements();
		if (children == null)
			return null;
		RelationResolver rel = new RelationResolver();

		int i = 0;
		for (int count = children.size(); i < count; ++i) {
			Element child;
			if ((child = (Element) children.get(i)) != null)
				if ("Relationship".equalsIgnoreCase(child.getName())) {
					String id = child.attributeValue("Id");
					String type = child.attributeValue("Type");
					String target = child.attributeValue("Target");
					if ((TextCheck.hasText(id)) && (TextCheck.hasText(type)) && (TextCheck.hasText(target)))
						rel.addRelation(id, type, target, child.attributeValue("TargetMode"));
				}
		}
		return rel;
	}

	/**
	 * Resolves the id against the main part's relationships and returns the part element named
	 * "/word/" plus the target. Returns null if the id, the target or a matching part is missing.
	 */
	public Element findPartByRelationId(String id) {
		Relation relation = this.currentPart.getRelation(id);
		if (relation == null)
			return null;
		String target = relation.getTarget();
		if (!TextCheck.hasText(target))
			return null;
		// Part names here carry a leading slash, while findPart elsewhere is called with "word/"
		// and no slash.
		target = "/word/" + target;
		int i = 0;
		for (int count = this.parts.size(); i < count; ++i) {
			Element part;
			if (((part = (Element) this.parts.get(i)) != null) &&
					("part".equals(part.getName())) &&
					(target.equals(part.attributeValue("name")))) {
				return part;
			}
		}
		return null;
	}

	/**
	 * 提交当前缓存的段落，并推进当前区域的写入位置。
	 */
	protected void advanceOffset() {
		// With nestedLevel above zero, paragraphs go to host and number from defaultSize, whatever
		// columnCount2 is. alternateIds picks which of the two offsets advances, so it must match
		// the last setState call.
		long offset;
		if (this.nestedLevel > 0) {
			if (this.alternateIds) {
				this.altStartOffset = 
					writeTextRuns(this.host, 
						this.defaultSize, 
						this.altStartOffset);
				offset = this.altStartOffset;
			} else {
				this.mainOffset = 
					writeTextRuns(this.host, 
						this.defaultSize, 
						this.mainOffset);
				offset = this.mainOffset;
			}
			this.currentPosition = offset;
			this.defaultSize += 1;
		} else
		switch (this.columnCount2) {
		case 0:
		case 1:
		case 2:
			this.altStartOffset = writeTextRuns(this.docWriter, 
					this.defaultCharSet, this.altStartOffset);
			this.currentPosition = this.altStartOffset;
			this.defaultCharSet += 1;
			break;
		// A pending comment header is inserted at index 0 three times, so the final order is the
		// styled header text, then the hidden comment mark, then the buffered runs. The attrs list
		// gets only two inserts against three texts, so its entries no longer pair with texts by
		// index.
		case 3:
			// commentPending is cleared first, so the header is added only to the first paragraph
			// written after it was set.
			if (this.commentPending) {
				this.commentPending = false;
				this.fontDefaults.texts.insertElementAt(ExportConstants.COMMENT_MARK, 0);
				this.fontDefaults.count += 1;
				SimpleAttributeSet attrSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
				this.attrStyleManager.setCommentHidden(attrSet, true);
				this.fontDefaults.attrs.insertElementAt(attrSet, 0);
				this.fontDefaults.texts.insertElementAt(this.commentHeader, 0);
				this.fontDefaults.count += 1;
				attrSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
				this.attrStyleManager.setBasedStyle(attrSet, this.attrStyleManager
						.getStyleIndexByID(106));
				this.fontDefaults.attrs.insertElementAt(attrSet, 0);
			}
			// In states 3 and 5 paragraphs go to docModel and number from bodyIndex; in states 0,
			// 1, 2, 4 and 7 they go to docWriter and number from defaultCharSet.
			this.mainOffset = writeTextRuns(this.docModel, this.bodyIndex, this.mainOffset);
			this.currentPosition = this.mainOffset;
			this.bodyIndex += 1;
			break;
		case 4:
			this.altStartOffset = writeTextRuns(this.docWriter, 
					this.defaultCharSet, this.altStartOffset);
			this.currentPosition = this.altStartOffset;
			this.defaultCharSet += 1;
			break;
		case 5:
			this.mainOffset = writeTextRuns(this.docModel, this.bodyIndex, this.mainOffset);
			this.currentPosition = this.mainOffset;
			this.bodyIndex += 1;
			break;
		// State 6 and unknown states write nothing and advance no counter, but the commit below
		// still runs on the buffer.
		case 6:
		default:
			break;
		case 7:
			this.altStartOffset = writeTextRuns(this.docWriter, 
					this.defaultCharSet, this.altStartOffset);
			this.currentPosition = this.altStartOffset;
			this.defaultCharSet += 1;
		}

		// Runs on every path, including state 6, so the buffered paragraph is always committed
		// after writing.
		this.fontDefaults.commit();
	}

    /**
     * 切换当前读取的区域，并设置该区域的起始写入位置。
     */
    protected void setState(int state) {
        // States 3 and 5 continue from mainOffset instead of resetting, so text from several calls
        // in those states follows on in one run; every other handled state restarts altStartOffset
        // at its own fixed start.
        long offset;
        switch (state) {
            case 0:
                offset = 0L;
                this.alternateIds = true;
                this.columnCount2 = state;
                break;
            case 1:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 3458764513820540928L;
                break;
            case 2:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 1152921504606846976L;
                break;
            case 3:
                this.alternateIds = false;
                this.columnCount2 = state;
                offset = this.mainOffset;
                break;
            case 4:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 4611686018427387904L;
                break;
            case 5:
                this.alternateIds = false;
                this.columnCount2 = state;
                offset = this.mainOffset;
                break;
            // State 6 and unknown states return before any field changes, so the previous state,
            // offsets and currentPosition all stay in force.
            case 6:
            default:
                return;
            case 7:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 2305843009213693952L;
        }

        this.currentPosition = offset;
        this.altStartOffset = offset;
        // States 1 and 4 record the current defaultCharSet in baseIndex before writing, so
        // baseIndex holds the paragraph index where that state's output began.
        if (state == 1 || state == 4) {
            this.baseIndex = this.defaultCharSet;
        }

    }

	/**
	 * The three vectors are appended together, so index i in each refers to the same shape, its
	 * element and the part that was current when it was added. formatIndex counts these entries.
	 */
	public void addShape(ShapeObject obj, Element shape) {
		this.commentObjects.addElement(obj);
		this.elementVector.addElement(shape);
		this.docVector.addElement(this.currentPart);
		this.formatIndex += 1;
	}

	/**
	 * Copies the collected section numbering values onto dest only when at least one item was
	 * recorded; otherwise dest is left as it is.
	 */
	public void applySectionProps(EditableObject dest) {
		int size = this.fieldFormat.getItemCount();
		if (size > 0) {
			dest.setItemCount(size);
			dest.setStartIndex(this.fieldFormat.getStartIndex());
			dest.setEndIndex(this.fieldFormat.getEndIndex());
			dest.setStep(this.fieldFormat.getStep());
			dest.setAlignment(this.fieldFormat.getAlignment());
			dest.setOffset(this.fieldFormat.getOffset());
			dest.setFlags(this.fieldFormat.getFlags());
		}
	}

	protected void appendRun(SimpleAttributeSet attrSet, String text) {
		// While skipText is set, runs are dropped before any style or revision handling.
		if ((this.skipText))
			return;

		applyDefaultStyle(attrSet);
		flushRevisions(attrSet);
		// With no field range, or one whose kind is -1, the run is buffered here and
		// currentPosition grows by its length in chars. For example, a 5-char run at position 100
		// moves it to 105. Any other field range sends the text to appendText, and the position is
		// not changed here.
		if ((this.fieldRange == null) || (this.fieldRange.kind == -1)) {
			this.fontDefaults.attrs.addElement(attrSet);
			this.fontDefaults.texts.addElement(text);
			this.fontDefaults.count += 1;
			this.currentPosition += text.length();
			// One fit-text id is stored per buffered run, so fitTextIds stays the same length as
			// texts and attrs.
			this.fontDefaults.fitTextIds.add(this.fieldAccess.fitTextId);
		} else {
			appendText(attrSet, text);
		}
	}

	/**
	 * Bases the buffered paragraph on style 0, adds a paragraph mark with a copy of the current
	 * run attributes, and writes it through advanceOffset.
	 */
	protected void addInitialParagraph() {
		this.attrStyleManager.setBasedStyle(this.fontDefaults.paragraphAttrs, 0);
		// A copy is used, so changes made later to this run do not reach currentRun.
		SimpleAttributeSet attrSet = this.currentRun.copy();
		appendRun(attrSet, ExportConstants.PARAGRAPH_MARK);
		advanceOffset();
	}

	public void release() {
		releaseResources();
		this.docWriter = null;
		this.baseName = null;
		this.session = null;
		this.docModel = null;
		this.wpDocument = null;
		this.attrStyleManager = null;
		this.elementAccess = null;
		this.currentRun = null;
		this.parts = null;
		this.fontInfoHolder = null;
		if (this.oxEquationInfo != null) {
			this.oxEquationInfo.clear();
			this.oxEquationInfo = null;
		}
		if (this.fontDefaults != null) {
			this.fontDefaults.dispose();
			this.fontDefaults = null;
		}
		if (this.pendingAttrs != null) {
			this.pendingAttrs.clear();
			this.pendingAttrs = null;
		}
		if (this.fieldAccess != null) {
			this.fieldAccess.release();
			this.fieldAccess = null;
		}
		if (this.bodyRanges != null) {
			this.bodyRanges.clear();
			this.bodyRanges = null;
		}
		if (this.commentPositions != null) {
			this.commentPositions.clear();
			this.commentPositions = null;
		}
		if (this.footerOffsets != null) {
			this.footerOffsets.clear();
			this.footerOffsets = null;
		}
		if (this.commentNodes != null) {
			this.commentNodes.clear();
			this.commentNodes = null;
		}
		if (this.elementListAlt != null) {
			this.elementListAlt.clear();
			this.elementListAlt = null;
		}
		if (this.commentElements != null) {
			this.commentElements.clear();
			this.commentElements = null;
		}
		if (this.elementsByKey != null) {
			this.elementsByKey.clear();
			this.elementsByKey = null;
		}
		if (this.bookmarkIds != null) {
			this.bookmarkIds.clear();
			this.bookmarkIds = null;
		}
		if (this.bookmarkNames != null) {
			this.bookmarkNames.clear();
			this.bookmarkNames = null;
		}
		if (this.bookmarkStarts != null) {
			this.bookmarkStarts.clear();
			this.bookmarkStarts = null;
		}
		if (this.bookmarkEnds != null) {
			this.bookmarkEnds.clear();
			this.bookmarkEnds = null;
		}
		if (this.positionMapper != null) {
			this.positionMapper.clear();
			this.positionMapper = null;
		}
		this.currentElement = null;
		if (this.elementStack != null) {
			this.elementStack.clear();
			this.elementStack = null;
		}
		if (this.bookmarkList != null) {
			this.bookmarkList.clear();
			this.bookmarkList = null;
		}
		if (this.headerTexts != null) {
			this.headerTexts.clear();
			this.headerTexts = null;
		}
		this.fieldInfo = null;
		this.currentAttr = null;
		if (this.cellList != null) {
			this.cellList.clear();
			this.cellList = null;
		}
		if (this.attrList != null) {
			this.attrList.clear();
			this.attrList = null;
		}
		if (this.attrListAlt != null) {
			this.attrListAlt.clear();
			this.attrListAlt = null;
		}
		if (this.attrInfoMap != null) {
			this.attrInfoMap.clear();
			this.attrInfoMap = null;
		}
		this.fieldRange = null;
		if (this.linkTexts != null) {
			this.linkTexts.clear();
			this.linkTexts = null;
		}
		if (this.linkStarts != null) {
			this.linkStarts.clear();
			this.linkStarts = null;
		}
		if (this.endOffsets != null) {
			this.endOffsets.clear();
			this.endOffsets = null;
		}
		if (this.bookmarkIndexes != null) {
			this.bookmarkIndexes.clear();
			this.bookmarkIndexes = null;
		}
		if (this.bufferX != null) {
			this.bufferX.clear();
			this.bufferX = null;
		}
		if (this.bufferY != null) {
			this.bufferY.clear();
			this.bufferY = null;
		}
		if (this.baseStyle != null) {
			this.baseStyle.dispose();
			this.baseStyle = null;
		}
		if (this.currentPart != null) {
			this.currentPart.dispose();
			this.currentPart = null;
		}
		if (this.charStyle != null) {
			this.charStyle.dispose();
			this.charStyle = null;
		}
		if (this.endnotesRels != null) {
			this.endnotesRels.dispose();
			this.endnotesRels = null;
		}
		if (this.commentsPart != null) {
			this.commentsPart.dispose();
			this.commentsPart = null;
		}
		if (this.commentElements2 != null) {
			this.commentElements2.clear();
			this.commentElements2 = null;
		}
		if (this.bookmarks != null) {
			this.bookmarks.clear();
			this.bookmarks = null;
		}
		if (this.commentEndOffsets != null) {
			this.commentEndOffsets.clear();
			this.commentEndOffsets = null;
		}
		if (this.bookmarkIdList != null) {
			this.bookmarkIdList.clear();
			this.bookmarkIdList = null;
		}
		if (this.fieldFormat != null) {
			this.fieldFormat.clear();
			this.fieldFormat = null;
		}
		if (this.commentObjects != null) {
			this.commentObjects.clear();
			this.commentObjects = null;
		}
		if (this.elementVector != null) {
			this.elementVector.clear();
			this.elementVector = null;
		}
		if (this.docVector != null) {
			this.docVector.clear();
			this.docVector = null;
		}
		if (this.intArrayList != null) {
			this.intArrayList.clear();
			this.intArrayList = null;
		}
	}
}
