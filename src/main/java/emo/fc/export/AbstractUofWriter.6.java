package emo.fc.export;

import emo.api.common.ComposeItem;
import emo.api.graphics.AttributeFactory;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.api.text.model.Paragraph;
import emo.commonkit.font.FontDescriptor;
import emo.data.attr.core.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

public abstract class AbstractUofWriter {

    protected int elementCount;

    protected int mode;

    protected Element bodyElement;

    protected Element headElement;

    protected AttributeTable docHandle;

    protected IntHashtable2 styleCache;

    protected int[] sectionIndexes;

    private Vector<String> annotationTexts;
    private IntArrayList annotationStore;
    private Vector<Long> annotationIds;
    private Vector<Long> bookmarkEndIds;
    private Vector<String> annotationNames;
    private Vector<String> bookmarkEndNames;
    private boolean defaultStyle;
    private String currentAuthor;
    private int[] pendingAttrs;
    protected Element ownerElement;
    protected Element colorSchemeRoot;
    protected String currentName;
    private AttributeSet2 paraAttributes;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkStartNames;
    private Vector<String> bookmarkEndNames2;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private Vector<String> bookmarkNames;
    private Vector<String> bookmarkNames2;
    private Vector<String> bookmarkRefList;
    private boolean closeRequested;
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds3;
    private AttributeFactory attrFactory;
    private IntArrayList bulletSet;
    private int pendingRevisionCount;
    private IntArrayList bulletIndexMap;
    private Element headerElement;
    protected Document2 context;
    protected STAttrStyleManager styleManager;
    protected DoorsDocument attrSet;
    protected DoorsDocument document2;
    protected boolean inGraphicBlock;
    protected AttributeSet2 defaultAttr;
    protected boolean isDirty;
    protected Vector<Long> fieldPositions;
    protected IntArrayList fieldTypes;
    protected IntArrayList fieldArgs;
    protected Vector<Boolean> fieldFlags;
    protected int fieldIndex;
    protected int columnCount;
    protected FieldEntry currentEntry;
    protected Vector<FieldEntry> fieldStack;
    protected Vector<Long> offsetList;
    protected IntArrayList fieldTypeBuffer;
    protected IntArrayList endBuffer;
    protected Vector<Boolean> flagList;
    protected int footerLimit;

    private int[] lastStyleIds = new int[3];
    private Vector<String> styleNames = new Vector<String>();
    private Vector<FontDescriptor> fontList = new Vector<FontDescriptor>();

    protected SimpleAttributeSet layoutStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

    protected AttributeSet2 currentStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

    protected EXMLWriter xmlWriter;

    private IntArrayList doublelineIdPool;
    public ArrayList<ComposeItem> composeList;
    private Vector<int[]> intArrayList;
    private IntArrayList composeBuffer;
    protected DoorsRecord docContext;
    protected String langCode;
    protected Element docRoot;
    protected Element bookmarkParent;
    protected Element objectSetElement;
    protected Element styleSetElement;
    protected Element userDataElement;
    protected AuxiliaryWriter auxiliaryWriter;
    protected Element ruleElement;
    protected Element autoNumRoot;
    protected Element extensionParent;

    /**
     * Adds an extension block and returns its content element for the caller to fill. When
     * applicationName is null or empty, the path text is chosen by mode: 0, 2, or any other value.
     */
    public Element addExtension(String applicationName) {
        Element ext = XmlElementUtil.addChildElement(extensionParent, "\u6269\u5c55", "u0051");
        Element elementApplicationName = XmlElementUtil.addChildElement(ext, "\u8f6f\u4ef6\u540d\u79f0", "u0052");
        elementApplicationName.addText("Acme Suite");
        Element elementVersion = XmlElementUtil.addChildElement(ext, "\u8f6f\u4ef6\u7248\u672c", "u0053");
        elementVersion.addText("2013");
        Element extension = XmlElementUtil.addChildElement(ext, "\u6269\u5c55\u5185\u5bb9", "u0054");
        Element path = null;
        if (applicationName != null && applicationName.length() > 0) {
            path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
            path.addText(applicationName);
        } else {
            // without an explicit path, the document kind decides it
            if (this.mode == 0) {
                path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
                path.addText("\u7535\u5b50\u8868\u683c");
            } else if (this.mode == 2) {
                path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
                path.addText("\u6f14\u793a\u6587\u7a3f");
            } else {
                path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
                path.addText("\u6587\u5b57\u5904\u7406");
            }
        }

        return XmlElementUtil.addChildElement(extension, "\u5185\u5bb9", "u0056");
    }


    /**
     * Writes one paragraph element. It first opens, switches or closes the mode-2 range, based on
     * the three ids in lastStyleIds. Then it flushes bookmark edges and revisions, and finally
     * writes the text either as a field or as a plain run. Any exception is logged and the
     * unchanged parent is returned.
     */
    public Element writeNode(Element parent, Paragraph paraElem, long offset, String type) {
        try {
            AttributeSet2 textAttr = paraElem.getAttributes();
            boolean hasAction = hasActionInfo(textAttr, lastStyleIds);
            // In mode 1, a paragraph with no action info can still open a range when
            // measureAutoshapeWidth returns a value other than -1 or Integer.MAX_VALUE; that value
            // becomes the third id.
            if (!hasAction && this.mode == 1) {
                int au = measureAutoshapeWidth(textAttr, offset);
                if (au > -1 && au != Integer.MAX_VALUE) {
                    lastStyleIds[0] = this.styleManager.getAttribute(textAttr.getOtherAttr(), 32727);
                    lastStyleIds[1] = this.styleManager.getAttribute(textAttr.getOtherAttr(), 32726);
                    lastStyleIds[2] = au;
                    hasAction = true;
                }
            }
            // defaultStyle tells whether a mode-2 range is currently open. When the ids change,
            // the open range is ended before a new one starts under a fresh name, so ranges never
            // overlap.
            if (this.defaultStyle) {
                if (!hasAction) {
                    writeRangeEnd(parent, 2, this.currentAuthor);
                    this.defaultStyle = hasAction;
                    this.currentAuthor = null;
                    this.pendingAttrs = null;
                } else if (!sameArray(this.pendingAttrs, lastStyleIds)) {
                    writeRangeEnd(parent, 2, this.currentAuthor);
                    this.currentAuthor = nextHyperlinkName();
                    // The ids are copied, because lastStyleIds is overwritten on every call and
                    // would otherwise always compare equal.
                    this.pendingAttrs = copyArray(lastStyleIds);
                    this.defaultStyle = hasAction;
                    writeRangeStart(parent, 2, getRangeTypeName(2), this.currentAuthor);
                }
            } else {
                if (hasAction) {
                    this.currentAuthor = nextHyperlinkName();
                    this.pendingAttrs = copyArray(lastStyleIds);
                    this.defaultStyle = hasAction;
                    writeRangeStart(parent, 2, getRangeTypeName(2), this.currentAuthor);
                }
            }

            // The end edge (1) is written before the start edge (0), so a mark closing at this
            // offset comes before one opening at it.
            if (this.closeRequested) {
                writeBookmarkEdge(parent, textAttr, offset, 1);
                writeBookmarkEdge(parent, textAttr, offset, 0);
            }
            int[] attrs = this.styleManager.getRevision(textAttr);
            if (attrs != null) {
                writeRevisions(parent, attrs);
            } else if (this.pendingRevisionCount != 0) {
                // Pending entries are written in reverse of their order in composeBuffer, and then
                // both buffers are cleared so they are not written again.
                int m = this.pendingRevisionCount - 1;
                while (m >= 0) {
                    writeBookmarkStart(parent, this.composeBuffer.at(m));
                    m--;
                }
                this.pendingRevisionCount = 0;
                this.composeBuffer.clear();
                this.intArrayList.clear();
            }
            // Only a range selected by selectRange with at least two field marks goes through
            // emitText, which may return a different parent for the following content.
            if (this.isDirty && this.styleManager.isField(paraElem.getAttributes())) {
                parent = emitText(parent, paraElem, offset, type);
            } else {
                writeRun(parent, paraElem, offset, type);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return parent;
    }

    /**
     * Returns the writer to an unusable state. In mode 1 it first trims the document lists 48 and
     * 26 back to footerLimit and elementCount, removing from the end so that earlier indexes stay
     * valid. Every later call that needs these fields will fail.
     */
    public void release() {
        // drop the entries appended to the document beyond the recorded limits
        if (this.mode == 1 && this.document2 != null) {
            int j = this.document2.getCount(48);
            int i;
            if (j > this.footerLimit) {
                i = j - 1;
                while (i >= this.footerLimit) {
                    this.document2.remove(48, i);
                    i--;
                }
            }
            j = this.document2.getCount(26);
            if (j > this.elementCount) {
                i = j - 1;
                while (i >= this.elementCount) {
                    this.document2.remove(26, i);
                    i--;
                }
            }
        }
        this.docContext = null;
        this.bodyElement = null;
        this.langCode = null;
        this.bookmarkParent = null;
        this.objectSetElement = null;
        this.autoNumRoot = null;
        this.styleSetElement = null;
        this.ruleElement = null;
        this.userDataElement = null;
        this.headElement = null;
        this.docRoot = null;
        this.extensionParent = null;
        this.ownerElement = null;
        this.colorSchemeRoot = null;
        this.currentName = null;

        this.context = null;
        this.attrSet = null;
        this.document2 = null;
        this.styleManager = null;
        if(this.auxiliaryWriter != null) {
			this.auxiliaryWriter.dispose();
			this.auxiliaryWriter = null;
		}
        if (this.styleNames != null) {
            this.styleNames.clear();
            this.styleNames = null;
        }
        if (this.fontList != null) {
            this.fontList.clear();
            this.fontList = null;
        }
        if (this.doublelineIdPool != null) {
            this.doublelineIdPool.clear();
            this.doublelineIdPool = null;
        }
        this.currentStyle = null;
        this.layoutStyle = null;
        this.paraAttributes = null;
        this.defaultAttr = null;

        if (this.fieldPositions != null) {
            this.fieldPositions.clear();
            this.fieldPositions = null;
        }
        if (this.fieldTypes != null) {
            this.fieldTypes.clear();
            this.fieldTypes = null;
        }
        if (this.fieldArgs != null) {
            this.fieldArgs.clear();
            this.fieldArgs = null;
        }
        if (this.fieldFlags != null) {
            this.fieldFlags.clear();
            this.fieldFlags = null;
        }
        this.currentEntry = null;
        if (this.fieldStack != null) {
            this.fieldStack.clear();
            this.fieldStack = null;
        }

        if (this.offsetList != null) {
            this.offsetList.clear();
            this.offsetList = null;
        }
        if (this.fieldTypeBuffer != null) {
            this.fieldTypeBuffer.clear();
            this.fieldTypeBuffer = null;
        }
        if (this.endBuffer != null) {
            this.endBuffer.clear();
            this.endBuffer = null;
        }

        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }

        if (this.bookmarkStarts != null) {
            this.bookmarkStarts.clear();
            this.bookmarkStarts = null;
        }
        if (this.bookmarkEnds != null) {
            this.bookmarkEnds.clear();
            this.bookmarkEnds = null;
        }
        if (this.bookmarkStartNames != null) {
            this.bookmarkStartNames.clear();
            this.bookmarkStartNames = null;
        }

        if (this.bookmarkEndNames2 != null) {
            this.bookmarkEndNames2.clear();
            this.bookmarkEndNames2 = null;
        }
        if (this.bookmarkStarts2 != null) {
            this.bookmarkStarts2.clear();
            this.bookmarkStarts2 = null;
        }
        if (this.bookmarkEnds2 != null) {
            this.bookmarkEnds2.clear();
            this.bookmarkEnds2 = null;
        }
        if (this.bookmarkNames != null) {
            this.bookmarkNames.clear();
            this.bookmarkNames = null;
        }
        if (this.bookmarkNames2 != null) {
            this.bookmarkNames2.clear();
            this.bookmarkNames2 = null;
        }
        if (bookmarkRefList != null) {
            bookmarkRefList.clear();
            bookmarkRefList = null;
        }
        if (bookmarkStarts3 != null) {
            bookmarkStarts3.clear();
            bookmarkStarts3 = null;
        }
        if (bookmarkEnds3 != null) {
            bookmarkEnds3.clear();
            bookmarkEnds3 = null;
        }

        if (annotationTexts != null) {
            annotationTexts.clear();
            annotationTexts = null;
        }
        if (annotationStore != null) {
            annotationStore.clear();
            annotationStore = null;
        }
        if (annotationIds != null) {
            annotationIds.clear();
            annotationIds = null;
        }
        if (bookmarkEndIds != null) {
            bookmarkEndIds.clear();
            bookmarkEndIds = null;
        }
        if (annotationNames != null) {
            annotationNames.clear();
            annotationNames = null;
        }
        if (bookmarkEndNames != null) {
            bookmarkEndNames.clear();
            bookmarkEndNames = null;
        }
        if (this.bulletSet != null) {
            this.bulletSet.clear();
            this.bulletSet = null;
        }

        this.attrFactory = null;
        this.docHandle = null;
        this.xmlWriter = null;
        this.sectionIndexes = null;

        if (this.composeList != null) {
            this.composeList.clear();
            this.composeList = null;
        }

        if(this.intArrayList != null) {
        	this.intArrayList.clear();
        	this.intArrayList = null;
        }

        if(this.composeBuffer != null) {
        	this.composeBuffer.clear();
        	this.composeBuffer = null;
        }
        if(this.bulletIndexMap != null) {
			this.bulletIndexMap.clear();
        	this.bulletIndexMap = null;
		}

        if(this.headerElement != null) {
        	this.headerElement.dispose();
        	this.headerElement = null;
        }
    }

    /**
     * Writes one header/footer slot, stored at index sectionId * 3 + part (section 2, part 1 gives
     * 7). The slot is skipped when index equals ids.length - 1, so the last array entry is never
     * written here.
     */
    protected void writeHeaderFooterPart(int type, Element parent, Object[] ids, int sectionId, int part) {
        int index = sectionId * 3 + part;
        if (index < ids.length - 1) {
            ComposeElement nel = (ComposeElement) ids[index];
            // State is pushed before the field range is narrowed and restored after, so the
            // caller's field selection survives this nested write.
            this.pushState(type);
            this.selectRange(nel.getStartOffset(this.context), nel.getEndOffset(this.context));
            this.writeComposeElement(parent, nel);
            this.restoreState();
        }
    }

    /**
     * Like writeHeaderFooterPart, but it accepts every index below ids.length, skips null slots,
     * and wraps the output in a new child element named by name and tagName.
     */
    protected void writeNamedComposeElement(int type, Element parent, Object[] ids, int sectionId, int part, String name, String tagName) {
        int index = sectionId * 3 + part;
        if (index < ids.length) {
        	ComposeElement element = (ComposeElement)ids[index];
        	// In section 0 a slot is skipped when the area flag for it is set; the flag key is 102
        	// for type 1 and 103 otherwise, matching the object lists read in writeHeaderFooter.
        	if(element == null || (sectionId == 0 && WpTextUtils.isAreaFlagSet(this.context, (type == 1 ? 102 : 103), index))) {
        		return;
        	}
            this.pushState(type);
            this.selectRange(element.getStartOffset(this.context), element.getEndOffset(this.context));
            this.writeComposeElement(XmlElementUtil.addChildElement(parent, name, tagName), (ComposeElement) ids[index]);
            this.restoreState();
        }
    }


    /**
     * Copies the field marks whose offsets fall in [startOffset, endOffset) into the per-range
     * lists and resets the field cursor. isDirty is set only when at least two marks fall in the
     * range. With fewer than two marks overall, the lists keep their previous contents and isDirty
     * stays false.
     */
    public void selectRange(long startOffset, long endOffset) {
        try {
            this.isDirty = false;
            int size = offsetList.size();
            if (size < 2) {
                return;
            }
            fieldPositions.clear();
            fieldTypes.clear();
            fieldArgs.clear();
            fieldFlags.clear();
            this.fieldIndex = 0;
            this.columnCount = 0;
            this.fieldStack.clear();
            // offsetList, fieldTypeBuffer, endBuffer and flagList are parallel lists, so index i
            // must be valid in all four; on any exception isDirty is cleared and the range is
            // treated as field-free.
            for (int i = 0; i < size; i++) {
                long index = offsetList.elementAt(i);
                if (index >= startOffset && index < endOffset) {
                    fieldPositions.addElement(index);
                    fieldTypes.append(this.fieldTypeBuffer.get(i));
                    fieldArgs.append(this.endBuffer.get(i));
                    fieldFlags.addElement(this.flagList.elementAt(i));
                }
            }
            if (fieldPositions.size() >= 2) {
                this.isDirty = true;
            }
        } catch (Exception e) {
            this.isDirty = false;
            ShapeUtil.logException(e);
        }
    }
    

    protected void writeBookmark(String name, String area) {
		if(name == null || area == null) {
			return;
		}
        // Throws on an empty name, since charAt(0) is read unconditionally. A name starting with
        // '0' to '9' gets the "bk_" prefix, so "2a" becomes "bk_2a".
        char ch = name.charAt(0);
        // a name starting with a digit gets a prefix
        if (ch < ':' && ch > '/') {
            name = "bk_" + name;
        }
        Element bookElem = XmlElementUtil.addChildElementWithAttr(this.bookmarkParent, "\u4e66\u7b7e", "u0028", "\u540d\u79f0");
        XmlElementUtil.addAttribute(bookElem, "u0028", "\u540d\u79f0", name);
        Element pp = XmlElementUtil.addChildElementWithAttr(bookElem, "\u6587\u672c\u4f4d\u7f6e", "u0029", "\u533a\u57df\u5f15\u7528");

        XmlElementUtil.addAttribute(pp, "t", "\u533a\u57df\u5f15\u7528", area);

    }

    /**
     * Odd (part 1), even (part 0) and first-page (part 2) slots are written in that order. A
     * header or footer container that ends up with no children is detached.
     */
    protected void writeHeaderFooter(Element parent, int idx) {
        Object[] headers = this.attrSet.getObjects(102);
        Object[] footers = this.attrSet.getObjects(103);
        Element eHeader = XmlElementUtil.addChildElement(parent, "\u9875\u7709", "t0027");
        Element eFooter = XmlElementUtil.addChildElement(parent, "\u9875\u811a", "t0031");
        writeNamedComposeElement(1, eHeader, headers, idx, 1, "\u5947\u6570\u9875\u9875\u7709", "t0028");
        writeNamedComposeElement(2, eFooter, footers, idx, 1, "\u5947\u6570\u9875\u9875\u811a", "t0032");
        writeNamedComposeElement(1, eHeader, headers, idx, 0, "\u5076\u6570\u9875\u9875\u7709", "t0029");
        writeNamedComposeElement(2, eFooter, footers, idx, 0, "\u5076\u6570\u9875\u9875\u811a", "t0033");
        writeNamedComposeElement(1, eHeader, headers, idx, 2, "\u9996\u9875\u9875\u7709", "t0030");
        writeNamedComposeElement(2, eFooter, footers, idx, 2, "\u9996\u9875\u9875\u811a", "t0034");

        if (eHeader.elements().size() == 0) {
            eHeader.detach();
        }
        if (eFooter.elements().size() == 0) {
            eFooter.detach();
        }
    }

    /**
     * Writes the range marks at exactly pos, using the one-unit range [pos, pos + 1).
     */
    protected void writeAt(Element parent, long pos) {
        this.writeRange(parent, pos, pos + 1);
    }

    /**
     * Writes the range marks whose positions fall in [start, end) and removes them from the pending lists.
     */
    protected void writeRange(Element parent, long start, long end) {
        Vector<Long> startLongs = this.selectIdList(false, 0);
        if (startLongs != null && startLongs.size() > 0) {
            long index;
            int i = 0;
            while (i < startLongs.size()) {
                index = startLongs.get(i).longValue();
                boolean closed = false;
                // Checking every m in [start, end) amounts to testing start <= index < end; an
                // empty range (end <= start) writes nothing.
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeEnd(parent, 0, this.bookmarkRefList.get(i));
                        this.removeEntry(0, i, false);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
        startLongs = this.selectIdList(false, 1);
        if (startLongs != null && startLongs.size() > 0) {
            int i = 0;
            while (i < startLongs.size()) {
                long index = startLongs.get(i).longValue();
                boolean closed = false;
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeEnd(parent, 1, this.bookmarkEndNames.get(i));
                        this.removeEntry(1, i, false);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
        startLongs = this.selectIdList(true, 0);
        if (startLongs != null && startLongs.size() > 0) {
            int i = 0;
            while (i < startLongs.size()) {
                long index = startLongs.get(i).longValue();
                boolean closed = false;
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeStart(parent, 0, this.bookmarkNames.get(i), this.bookmarkNames2.get(i));
                        this.removeEntry(0, i, true);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
        startLongs = this.selectIdList(true, 1);
        if (startLongs != null && startLongs.size() > 0) {
            int i = 0;
            while (i < startLongs.size()) {
                long index = startLongs.get(i).longValue();
                boolean closed = false;
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeStart(parent, 1, this.annotationNames.get(i), this.annotationNames.get(i));
                        this.removeEntry(1, i, true);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
    }


    protected void writeStyleRef(Element parent, AttributeSet2 attr) {

        Element newParent = XmlElementUtil.addChildElementWithAttr(parent, "\u53e5\u5c5e\u6027", "t0086", "\u5f0f\u6837\u5f15\u7528");
        AttributeSet2 session = this.currentStyle;
        // based-style attributes are cached per style index
        if (this.mode == 1 && !this.inGraphicBlock
                && AttributeTextBuilder.isAttributeSet(attr, -307, this.context)) {
            int index = this.styleManager.getBasedStyle(attr);
            if (index > -1) {
                session = (AttributeSet2) this.styleCache.get(index);
                if (session == null) {
                    session = new SimpleAttributeSet(this.styleManager.getStyle(index));
                    this.styleCache.put(index, session);
                }
                XmlElementUtil.addAttribute(newParent, "t0086", "\u5f0f\u6837\u5f15\u7528", "id" + Integer.toString(index));

            }
        }
        this.writeCharFormat(newParent, attr, session);
    }


    /**
     * Writes the document grid. Columns are width / colStep / mm, truncated; for example, width
     * 420, step 10.5 and mm 2 give 20. mm must not be zero, or the float division yields Infinity
     * or NaN before the int cast. Lines are at least 1.
     */
    protected void writeGridSettings(Element parent, AttributeSet2 attr, float width, float height, int mm) {
        short[] gridAttr = this.styleManager.getSectionGrid(attr);
        // 10.5 is used when no default attribute set exists.
        float size = 10.5f;
        if (this.defaultAttr != null) {
            size = this.styleManager.getFontSize(this.defaultAttr);
        }
        int gridType = 1;

        if (AttributeTextBuilder.containsKey(gridAttr, -36)) {
            gridType = this.styleManager.getGridType(gridAttr);
        }

        float colStep = size;
        if (AttributeTextBuilder.containsKey(gridAttr, -34)) {
            colStep = this.styleManager.getLineCharSpan(gridAttr);
        }
        int cols = (int) (width / colStep / mm);

        float lineStep = this.styleManager.getPageLineSpan(gridAttr);
        // line pitch is kept between 1.36 times the font size and 1584
        if (lineStep > 1584.0f) {
            lineStep = 1584.0f;
        } else {
            // With the 10.5 default size the lower bound is 14.28.
            float fontSize = size * 1.36f;
            if (lineStep < fontSize) {
                lineStep = fontSize;
            }
        }

        int lines = Math.max(1, (int) (height / lineStep));
        int viewType1 = this.styleManager.getShowGridType(attr);
        boolean show = true;
        // Show types 0 and 1 hide the grid; every other value shows it.
        if (viewType1 == 0 || viewType1 == 1) {
            show = false;
        }

        Element ele = XmlElementUtil.addChildElementWithAttr(parent, "\u7f51\u683c\u8bbe\u7f6e", "t0044",
                "\u7f51\u683c\u7c7b\u578b \u5bbd\u5ea6 \u9ad8\u5ea6 \u663e\u793a\u7f51\u683c \u6253\u5370\u7f51\u683c");
        // Out-of-range grid types fall back to 0 so the table lookup cannot overflow.
        if (gridType > 3 || gridType < 0) {
            gridType = 0;
        }
        XmlElementUtil.addAttribute(ele, "t0044", "\u7f51\u683c\u7c7b\u578b", UofConstants.textGridTypes[gridType]);
        XmlElementUtil.addAttribute(ele, "t0044", "\u5bbd\u5ea6", Integer.toString(cols));
        XmlElementUtil.addAttribute(ele, "t0044", "\u9ad8\u5ea6", Integer.toString(lines));
        XmlElementUtil.addAttribute(ele, "t0044", "\u663e\u793a\u7f51\u683c", Boolean.toString(show));
        XmlElementUtil.addAttribute(ele, "t0044", "\u6253\u5370\u7f51\u683c", Boolean.toString(false));
        if (MainControl.isWeb) {
            Element e = XmlElementUtil.addChildElement(ele, "\u884c\u8de8\u5ea6", "w2010");
            XmlElementUtil.addText(e, Float.toString(lineStep));

            e = XmlElementUtil.addChildElement(ele, "\u5b57\u7b26\u8de8\u5ea6", "w2011");
            XmlElementUtil.addText(e, Float.toString(colStep));
        }

    }

    protected void writeDraftSettings(Element parent, AttributeSet2 attr, int textDirection) {
        int type1 = this.styleManager.getDraftType(attr);
        int type2 = 0;
        // Only draft types 1 and 2 produce output; the paper-size table is read at type1 - 1.
        if (type1 == 1 || type1 == 2) {
            Element ele = XmlElementUtil.addChildElementWithAttr(parent, "\u7a3f\u7eb8\u8bbe\u7f6e", "t0211",
                    "\u7c7b\u578b \u683c\u5f0f \u7ebf\u578b \u989c\u8272 \u65b9\u5411");
            XmlElementUtil.addAttribute(ele, "t0211", "\u7c7b\u578b", UofConstants.paperSizes[type1 - 1]);
            type2 = this.styleManager.getDraftRowColumnType(attr);
            // Row/column type 4 is written as 2, and any other value outside 0..3 becomes 0.
            if (type2 == 4) {
                type2 = 2;
            } else {
                if (type2 < 0 || type2 > 3) {
                    type2 = 0;
                }
            }
            XmlElementUtil.addAttribute(ele, "t0211", "\u683c\u5f0f", UofConstants.gearNames[type2]);
            type2 = this.styleManager.getDraftLineType(attr);
            if (type2 < 0 || type2 > 1) {
                type2 = 0;
            }
            XmlElementUtil.addAttribute(ele, "t0211", "\u7ebf\u578b", UofConstants.lineStyleNames[type2]);
            XmlElementUtil.addAttribute(ele, "t0211", "\u989c\u8272", ColorUtil.toColorString(this.styleManager.getDraftColor(attr)));
            // Text direction outside 0..3 falls back to 0.
            if (textDirection < 0 || textDirection > 3) {
                textDirection = 0;
            }
            XmlElementUtil.addAttribute(ele, "t0211", "\u65b9\u5411", UofConstants.writingDirections[textDirection]);
        }

    }
}
