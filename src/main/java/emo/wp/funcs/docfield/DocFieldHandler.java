/*
 * Manages document fields, stored as type 8 bookmarks whose names carry the "@" prefix, by handing
 * storage, lookup and navigation to the document's BookmarkHandler. Name-based methods normalise
 * names through a shared buffer, offset lookups pick the innermost field, and getSuitedSelection
 * widens selections so read-only fields are taken whole. Hit testing maps a mouse point to thin
 * boxes at a field's start or end, and paintDocField draws markers after a cached existence scan.
 * Setters mark the document modified and post undo edits when undo is on, while the static
 * inputMode, shared by every instance, steers creation and repositioning.
 */
package emo.wp.funcs.docfield;

import emo.simpletext.layout.TextLayoutUtil;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.ac;
import com.android.a.a.d.n;

import app.ui.widget.FormatAttributes;
import emo.doors.settings.AppSettings;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;

import emo.commonkit.font.FontConstants;
import emo.i.i.document.DocumentHolder;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.FTControlUtil;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ElementTreeUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.bookmark.DocFieldPosUndoEdit;
import emo.wp.funcs.bookmark.DocFieldRenameUndoEdit;
import emo.wp.funcs.bookmark.DocFieldValeUndoEdit;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.simpletext.model.CodeClassifier;
import emo.wp.model.WPDocumentTextUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Instances are looked up as handler 23 of their document, the value getHandlerType reports, which
 * is how the static createCustomField reaches the per-document buffer.
 */
public class DocFieldHandler implements DocumentHolder {
    private Document2 doc;
    /**
     * Taken from handler slot 0 at construction; every name, offset and selection lookup below
     * goes through it, so the cast requires that slot to hold a BookmarkHandler.
     */
    private BookmarkHandler bookHandler;
    /**
     * getShowTest strips exactly one leading character with substring(1), so the prefix must stay
     * one character long for its output to drop the whole prefix.
     */
    public static String symbol = "@";//文档域始终前缀
    public static String symbol_2 = "_";
    /**
     * Static, so one setting is shared by every handler in the process; createDocField and
     * setReadOnlyDocFieldPos read it live through getInputMode.
     */
    private static boolean inputMode = true;
    /**
     * Per-document snapshot of inputMode, copied in the constructor and in updateDirection, and
     * otherwise changed only through its setter.
     */
    private boolean inputMode_docLevel = true;
    /**
     * foundMark and preMarkTime cache, across paintDocField calls, whether the aux sheet holds any
     * type 8 bookmark and when painting last ran.
     */
    private boolean foundMark=false;
    private long preMarkTime=0;
    /**
     * Static value handed to FUtilities.paintLeft and paintRight for every marker, shared by all
     * handlers.
     */
    private static final com.android.a.a.g docFieldColor = new com.android.a.a.g(255, 255, 128);
    /**
     * Offsets whose start (leftList) or end (rigthtList) marker has already been painted in the
     * current paintDocField call; both are cleared at the end of that call, so they only stop
     * duplicates within one pass.
     */
    private ArrayList<Long> leftList = new ArrayList();
    private ArrayList<Long> rigthtList = new ArrayList();
    /**
     * Scratch space for building prefixed names; each user calls setLength(0) first, otherwise the
     * previous name would remain in front of the new one.
     */
    StringBuffer buffer = new StringBuffer(); 
    /**
     * Together with AppSettings.isIconsVisible this gates the marker drawing in paintDocField; the
     * existence scan there still runs when it is false.
     */
    private boolean isPaint = true;

    public DocFieldHandler(Document2 doc) {
        this.doc = doc;
        this.bookHandler = (BookmarkHandler) doc.getHandler(0);
        inputMode_docLevel=inputMode;
    }

    public static Bookmark createCustomField(Document2 doc, String fieldName, int id, int fieldType) {
        DocFieldHandler handler = (DocFieldHandler) doc.getHandler(23);
        handler.buffer.setLength(0);
        if (!fieldName.startsWith(symbol)) {
            handler.buffer.append(symbol);
        }
        handler.buffer.append(fieldName);
        Bookmark book = new Bookmark(-1, -1, handler.buffer.toString(), 8, 0L);
        book.setFieldType(fieldType);
        book.setId(id);
        book.setFontAttr(getCustomFieldFontAttr(fieldType));
        return book;
    }

    /**
     * Overlays onto fontAttr, creating one if null, each font setting that attrs actually carries:
     * keys are tested with AttributeUtils.hasAttribute and only present ones overwrite the target,
     * so absent keys leave the existing values in place.
     */
    public static FormatAttributes getCustomFieldAttrs(Document2 doc, AttributeSet2 attrs, FormatAttributes fontAttr) {
        if (fontAttr == null) {
            fontAttr = new FormatAttributes(true);
        }
        AttributeStyleManager attrSM = (AttributeStyleManager) doc.getAttributeStyleManager();
        if (AttributeUtils.hasAttribute(attrs, 107, doc)) {
            fontAttr.setFontName(attrSM.getAsiaName(attrs));
        }
        if (AttributeUtils.hasAttribute(attrs, -302, doc)) {
            fontAttr.setPointSize(attrSM.getFontSizeComplexText(attrs));
        }
        // Both the complex-text size (-302) and the plain size (-304) write the single point size,
        // and this later check wins: when both are present the result is getFontSize.
        if (AttributeUtils.hasAttribute(attrs, -304, doc)) {
            fontAttr.setPointSize(attrSM.getFontSize(attrs));
        }
        if (AttributeUtils.hasAttribute(attrs, -306, doc) || AttributeUtils.hasAttribute(attrs, -305, doc)) {
            fontAttr.setBoldItalicType(attrSM.getBoldItalicType(attrs));
        }
        if (AttributeUtils.hasAttribute(attrs, -303, doc)) {
            fontAttr.setFontColor(attrSM.getFontColor(attrs));
        }
        return fontAttr;
    }

    /**
     * The reverse direction: writes the FormatAttributes settings into attrs and returns that same
     * set, or null without touching attrs when fontAttr is null.
     */
    public static SimpleAttributeSet getCustomFieldAttrs(Document2 doc, FormatAttributes fontAttr, SimpleAttributeSet attrs) {
        if (fontAttr == null) {
            return null;
        }
        AttributeStyleManager attrSM = (AttributeStyleManager) doc.getAttributeStyleManager();
        if (fontAttr.getFontName() != null && !fontAttr.getFontName().isEmpty()) {
            attrSM.setAsiaName(attrs, fontAttr.getFontName());
        }
        // -1.0f for the point size and -1 for the bold/italic type act as unset markers, so those
        // settings are skipped; an empty or null font name is skipped as well.
        if (fontAttr.getPointSize() != -1.0f) {
            attrSM.setFontSize(attrs, fontAttr.getPointSize());
        }
        if (fontAttr.getBoldItalicType() != -1) {
            attrSM.setBoldItalicType(attrs, fontAttr.getBoldItalicType());
        }
        // The font colour is copied only when isVisible() is false and a colour is set.
        if (!fontAttr.isVisible() && fontAttr.getFontColor() != null) {
            attrSM.setFontColor(attrs, fontAttr.getFontColor());
        }
        return attrs;
    }

    /**
     * Copies from source to attrs only the font settings source has, testing the same keys as the
     * first overload, but keeps the complex-text size separate from the plain size instead of
     * folding both into one value.
     */
    public static SimpleAttributeSet getCustomFieldAttrs(Document2 doc, AttributeSet2 source, SimpleAttributeSet attrs) {
        AttributeStyleManager attrSM = (AttributeStyleManager) doc.getAttributeStyleManager();
        if (AttributeUtils.hasAttribute(source, 107, doc)) {
            attrSM.setAsiaName(attrs, attrSM.getAsiaName(source));
        }
        if (AttributeUtils.hasAttribute(source, -302, doc)) {
            attrSM.setFontSizeComplexText(attrs, attrSM.getFontSizeComplexText(source));
        }
        if (AttributeUtils.hasAttribute(source, -304, doc)) {
            attrSM.setFontSize(attrs, attrSM.getFontSize(source));
        }
        if (AttributeUtils.hasAttribute(source, -306, doc) || AttributeUtils.hasAttribute(source, -305, doc)) {
            attrSM.setBoldItalicType(attrs, attrSM.getBoldItalicType(source));
        }
        if (AttributeUtils.hasAttribute(source, -303, doc)) {
            attrSM.setFontColor(attrs, attrSM.getFontColor(source));
        }
        return attrs;
    }

    // Default font settings for each custom field type; null when the type has none.
    public static FormatAttributes getCustomFieldFontAttr(int fieldType) {
        FormatAttributes fontAttr = new FormatAttributes(true);
        // Types 9 and 17, and any value outside 1 to 23, reach the default and return null, which
        // the static createCustomField passes straight on to setFontAttr.
        switch (fieldType) {
            case 1:
                fontAttr.setPointSize(16.0f);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 19:
                fontAttr.setPointSize(16.0f);
                fontAttr.setFontName(FontConstants.DEFAULT_HEADER_FONT);
                break;
            // Type 6 is the only case that also fixes a colour and turns bold off, at 36 points;
            // type 1 sets only the size and leaves the font name unset.
            case 6:
                fontAttr.setPointSize(36.0f);
                fontAttr.setFontName("\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
                fontAttr.setFontColor(com.android.a.a.g.RED);
                fontAttr.setBold(false);
                break;
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
                fontAttr.setPointSize(16.0f);
                fontAttr.setFontName(FontConstants.DEFAULT_BODY_FONT);
                break;
            case 10:
                fontAttr.setPointSize(22.0f);
                fontAttr.setFontName("\u65b9\u6b63\u5c0f\u6807\u5b8b_GBK");
                break;
            default:
                return null;
        }
        return fontAttr;
    }

    /**
     * Returns -1 when no paragraph is found at pos or the component type is 8, 1, 2 or 11.
     * Otherwise a table direction from FTControlUtil is tried first, only when the paragraph's
     * draft type is at most 0, and the paragraph's own direction is used when that yields -1 or is
     * not asked.
     */
    private byte getTextDirection(STWord word, long pos) {
        Document2 doc = word.getDocument();
        Paragraph para = AttrApplier.getParagraph(word, pos, true);
        byte textDir = -1;
        if (para != null) {
            if (word.getComponentType() == 8 || word.getComponentType() == 1 || word.getComponentType() == 2 || word.getComponentType() == 11) {
                return textDir;
            }
            STAttrStyleManager attrSM = doc.getAttributeStyleManager();
            byte tempDir = -1;
            boolean paintFlag = false;
            if (attrSM.getDraftType(para) <= 0) {
                paintFlag = doc.isSupportFt(); // choice: the table direction comes from FTControlUtil, asked only when the document supports its tables (isSupportFt, as WPDocument loads tables only then)
            }
            if (paintFlag) {
                tempDir = FTControlUtil.getTableTextDirection(word, pos);
            }
            if (tempDir == -1) {
                tempDir = (byte) attrSM.getTextDirection(para);
            }
            return tempDir;
        } else {
            return textDir;
        }
    }

    /**
     * True whenever ContentTypeUtil reports an active word, independent of this handler's
     * document.
     */
    public static boolean hasWP() {
        return ContentTypeUtil.getActiveWord() != null;
    }

    /**
     * Decides whether the mouse hits the end marker of a field at offset: the point is divided by
     * zoom into model coordinates, the offset must be a field end, and the mapped view box is
     * narrowed to a small hit area by text direction, scaled back by zoom and tested against the
     * raw mouse point. A hit also sets the view's cursor to 80.
     */
    private boolean isMouseInDocFieldEnd(STWord word, long offset, com.android.a.a.ac mousePoint) {
        Paragraph para = AttrApplier.getParagraph(word, offset, true);
        float zoom = word.getZoom();
        if (para == null) {
            return false;
        }
        if (word.getViewState() == null) {
            return false;
        }
        ViewBounds allocation = NodeFactory.getInstance();
        boolean mv = word.getViewState().getMVInfo().getBias();
        com.android.a.a.d.n.b point = new com.android.a.a.d.n.b(); // choice: the float point that ContainerView2.modelToView takes
        point.a = (int) (mousePoint.x / zoom); // choice: n.b keeps x and y in its fields a and b
        point.b = (int) (mousePoint.y / zoom);
        boolean inFieldEnd = false;
        // Checked before mapModelToView, so offsets that are not field ends return without asking
        // the layout.
        if (isDocFieldEndOffset(doc, offset)) {
            inFieldEnd = true;
        }
        if (!inFieldEnd) {
            return false;
        }
        allocation = word.getUI().getLayout().mapModelToView(offset, mv, point, allocation);
        if (allocation != null && (allocation.width != 0 || allocation.height != 0)) {
            ViewBounds tempBounds = NodeFactory.getInstance();
            tempBounds = ViewUtil.getCaretBounds(word, offset, point.a, point.b, mv, 1.0f, tempBounds); // choice: the caret box at offset, found from the point (same arguments)
            if (tempBounds != null && tempBounds.width != 0 && tempBounds.height != 0) {
                byte textDir = this.getTextDirection(word, offset);
                // Directions 0 and 4: a strip 4 units wide starting 2 left of the mapped x,
                // beginning two thirds down the caret box and as tall as that box. With caret y
                // 100 and height 30 the strip runs from y 120 to 150, below the start marker's
                // strip of 100 to 130.
                if (textDir == 0 || textDir == 4) {
                    allocation.x -= 2;
                    // Adding 0.5 before the int cast rounds the caret box to the nearest whole
                    // unit.
                    allocation.y = (int) (tempBounds.getY() + 0.5);
                    allocation.height = (int) (tempBounds.getHeight() + 0.5);
                    allocation.y += (2 * allocation.height) / 3.0f;
                    allocation.width = 4;
                } else {
                    // Other directions: a strip 4 high starting 2 above the mapped y and a third
                    // as wide as the caret box, the left third for 1 and 3 and the right third
                    // otherwise. With caret x 60 and width 30 that is 60 to 70 or 80 to 90.
                    if (textDir == 1 || textDir == 3) {
                        allocation.x = (int) (tempBounds.getX() + 0.5);
                        allocation.width = (int) (tempBounds.getWidth() + 0.5);
                    } else {
                        allocation.x = (int) (tempBounds.getX() + 0.5);
                        allocation.width = (int) (tempBounds.getWidth() + 0.5);
                        allocation.x += (2 * allocation.width) / 3.0f;
                    }
                    allocation.width /= 3;
                    allocation.y -= 2;
                    allocation.height = 4;
                }
            }
            // Scaling by zoom brings the box back to the coordinates of mousePoint; with zoom 2 a
            // mouse x of 200 became model x 100 above and the box is doubled here.
            allocation.x *= zoom;
            allocation.y *= zoom;
            allocation.height *= zoom;
            allocation.width *= zoom;
            // Both ViewBounds come from NodeFactory.getInstance and are handed back with recycle
            // once the test is done.
            tempBounds.recycle();

            boolean inside = allocation.contains(mousePoint.x, mousePoint.y);
            if (inside) {
                word.getViewState().getMVInfo().setCursor(80);
            }
            allocation.recycle();
            return inside;
        } else {
            return false;
        }
    }

    /**
     * Mirror of isMouseInDocFieldEnd for the start marker: it skips the paragraph check, keeps the
     * strip at the caret's own height in directions 0 and 4, takes the opposite third in the other
     * directions, and sets cursor 79 on a hit.
     */
    private boolean isMouseInDocFieldStart(STWord word, long offset, com.android.a.a.ac mousePoint) {
        if (word.getViewState() == null) {
            return false;
        }
        float zoom = word.getZoom();
        ViewBounds allocation = NodeFactory.getInstance();
        boolean mv = word.getViewState().getMVInfo().getBias();
        com.android.a.a.d.n.b point = new com.android.a.a.d.n.b(); // choice: the float point that ContainerView2.modelToView takes
        point.a = (int) (mousePoint.x / zoom);
        point.b = (int) (mousePoint.y / zoom);
        boolean inFieldStart = false;
        if (isDocFieldStartOffset(doc, offset)) {
            inFieldStart = true;
        }
        if (!inFieldStart) {
            return false;
        }
        allocation = word.getUI().getLayout().mapModelToView(offset, mv, point, allocation);
        if (allocation != null && (allocation.width != 0 || allocation.height != 0)) {
            ViewBounds tempBounds = NodeFactory.getInstance();
            tempBounds = ViewUtil.getCaretBounds(word, offset, point.a, point.b, mv, 1.0f, tempBounds); // choice: the caret box at offset, found from the point (same arguments)
            if (tempBounds != null && tempBounds.width != 0 && tempBounds.height != 0) {
                byte textDir = this.getTextDirection(word, offset);
                if (textDir == 0 || textDir == 4) {
                    allocation.x -= 2;
                    allocation.y = (int) (tempBounds.getY() + 0.5);
                    allocation.height = (int) (tempBounds.getHeight() + 0.5);
                    allocation.width = 4;
                } else {
                    if (textDir == 1 || textDir == 3) {
                        allocation.x = (int) (tempBounds.getX() + 0.5);
                        allocation.width = (int) (tempBounds.getWidth() + 0.5);
                        allocation.x += (2 * allocation.width) / 3.0f;
                    } else {
                        allocation.x = (int) (tempBounds.getX() + 0.5);
                        allocation.width = (int) (tempBounds.getWidth() + 0.5);
                    }
                    allocation.width /= 3;
                    allocation.y -= 2;
                    allocation.height = 4;
                }
            }
            allocation.x *= zoom;
            allocation.y *= zoom;
            allocation.height *= zoom;
            allocation.width *= zoom;
            tempBounds.recycle();
            boolean inside = allocation.contains(mousePoint.x, mousePoint.y);
            if (inside) {
                word.getViewState().getMVInfo().setCursor(79);
            }
            allocation.recycle();
            return inside;
        } else {
            return false;
        }
    }

    /**
     * Renames by setting the prefixed name directly; unlike setDocFieldName it neither marks the
     * document modified nor posts an undo edit.
     */
    public void chaneFieldName(Bookmark mark, String fieldName) {
        buffer.setLength(0);
        if (!fieldName.startsWith(symbol)) {
            buffer.append(symbol);
        }
        buffer.append(fieldName);
        mark.setName(buffer.toString());
    }

    public void changeDFPosDirectForCaret(long anchor) {

    }

    public void changeDFPosDirectForMouse(long beginP, int i) {

    }

    /**
     * Creates a pair of bookmarks sharing name, id, type and font attributes: the start bookmark
     * spans start to end, and the end bookmark gets end + 1 for both positions because ++end is
     * evaluated before the second argument reads end. With start 10 and end 20 the pair is 10..20
     * and 21..21; only the start bookmark is returned.
     */
    public Bookmark createCustomField(long start, long end, String name, int id, int fieldType, FormatAttributes attrs) {
        Bookmark fieldStart = bookHandler.createCustomFieldBookmark(start, end, name);
        fieldStart.setId(id);
        fieldStart.setFieldType(fieldType);
        fieldStart.setFontAttr(this.doc, attrs);
        Bookmark fieldEnd = bookHandler.createCustomFieldBookmark2(++end, end, name);
        fieldEnd.setId(id);
        fieldEnd.setFieldType(fieldType);
        fieldEnd.setFontAttr(this.doc, attrs);
        return fieldStart;
    }

    /**
     * Single-bookmark variant: no end bookmark is created and the start bookmark is always set to
     * print.
     */
    public Bookmark createCustomField3(long start, long end, String name, int id, int fieldType, FormatAttributes attrs) {
        Bookmark fieldStart = bookHandler.createCustomFieldBookmark(start, end, name);
        fieldStart.setId(id);
        fieldStart.setFieldType(fieldType);
        fieldStart.setFontAttr(this.doc, attrs);
        fieldStart.setPrint(true);
        return fieldStart;
    }

    /**
     * The enable flag passed to createDocFieldBookmark is true for read-only fields and otherwise
     * the opposite of the global input mode; a writable field created while inputMode is true gets
     * false.
     */
    public void createDocField(long start, long end, String fieldName, boolean isHide, boolean isPrint, boolean isReadolny) {
        buffer.setLength(0);
        if (!fieldName.startsWith(symbol)) {
            buffer.append(symbol);
        }
        buffer.append(fieldName);
        boolean enable=false;
        if(isReadolny){
            enable=true;
        } else {
            enable=!getInputMode();
        }       
        Bookmark tmp = bookHandler.createDocFieldBookmark(start, end, buffer.toString(), enable);
        tmp.setHide(isHide);
        tmp.setPrint(isPrint);
        tmp.setReadonly(isReadolny, doc);
    }

    /**
     * Same as the previous overload, then stores fileds as the field's list through
     * setDocFieldList.
     */
    public void createDocField(long start, long end, String fieldName, boolean isHide, boolean isPrint, boolean isReadolny, String[] fileds) {
        buffer.setLength(0);
        if (!fieldName.startsWith(symbol)) {
            buffer.append(symbol);
        }
        buffer.append(fieldName);
        boolean enable=false;
        if(isReadolny){
            enable=true;
        } else {
            enable=!getInputMode();
        }        
        Bookmark tmp = bookHandler.createDocFieldBookmark(start, end, buffer.toString(), enable);
        tmp.setHide(isHide);
        tmp.setPrint(isPrint);
        tmp.setReadonly(isReadolny, doc);
        tmp.setDocFieldList(doc, fileds);
    }

    public void deleteDocField(String fieldName) {
        buffer.setLength(0);
        if (!fieldName.startsWith(symbol)) {
            buffer.append(symbol);
        }
        buffer.append(fieldName);
        bookHandler.deleteBookMark(buffer.toString());
    }

    /**
     * Drops the document and bookmark handler and releases both offset lists; the handler is not
     * usable afterwards since the instance methods read these fields.
     */
    @Override
    public void dispose() {
        doc = null;
        if (leftList != null) {
            leftList.clear();
            leftList = null;
        }
        if (rigthtList != null) {
            rigthtList.clear();
            rigthtList = null;
        }
        bookHandler = null;
    }

    /**
     * Scans the aux sheet 63 entries for type 8 bookmarks of the given fieldType. Returns null
     * when the sheet holds no entries at all, but an empty list when entries exist and none match.
     */
    public ArrayList<Bookmark> getAllBookmarksCustom(int fieldType) {
        int count = AuxSheetUtil.getCount(doc.getAuxSheet(), 63);
        if (count <= 0) {
            return null;
        } else {
            ArrayList<Bookmark> retArray = new ArrayList();
            for (int i = 0; i < count; i++) {
                Bookmark myBm = (Bookmark) AuxSheetUtil.getElement(doc.getAuxSheet(), 63, i);
                if (myBm.getType() == 8 && myBm.getFieldType() == fieldType) {
                    retArray.add(myBm);
                }
            }
            return retArray;
        }
    }

    public Bookmark[] getAllDocField() {
        return bookHandler.getAllBookmark(8);
    }

    /**
     * For fieldType 18 the text comes from the enclosing field that FieldHandler (handler 4) finds
     * at the bookmark's start, or an empty string when that range yields nothing; when no
     * enclosing field exists, and for every other type, it is the document text between the
     * bookmark's start and end.
     */
    public String getBookmarkText(Document2 doc, Bookmark bookmark) {
        if (bookmark.getFieldType() == 18) {
            FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
            TextSegment ts = fieldHandler.getOutsideField(bookmark.getStart(doc));
            if (ts != null) {
                String showText = "";
                emo.simpletext.model.TextSegment showRange = ElementTreeUtil.getTextRange(doc, ts.getStartOffset(doc), ts.getEndOffset(doc) - ts.getStartOffset(doc));
                if (showRange != null) {
                    showText = showRange.toString();
                }
                return showText;
            }
        }
        return doc.getTextString(bookmark.getStart(doc), bookmark.getEnd(doc) - bookmark.getStart(doc));
    }

    /**
     * Returns the first type 8 bookmark of fieldType, in aux sheet order, whose show text equals
     * text exactly; null when none matches or the sheet is empty.
     */
    public Bookmark getBookmarksCustom(String text, int fieldType) {
        int count = AuxSheetUtil.getCount(doc.getAuxSheet(), 63);
        if (count <= 0) {
            return null;
        } else {
            for (int i = 0; i < count; i++) {
                Bookmark myBm = (Bookmark) AuxSheetUtil.getElement(doc.getAuxSheet(), 63, i);
                if (myBm.getType() == 8 && myBm.getFieldType() == fieldType) {
                    if (myBm.getShowText().equals(text)) {
                        return myBm;
                    }
                }
            }
            return null;
        }
    }

    public boolean getCanPaint() {
        return isPaint;
    }

    /**
     * Plain lookup through BookmarkHandler.getBookmark, the same call isInDocField,
     * isInReadOnlyDocField and isSpanDocField use.
     */
    public Bookmark getDocField(long offset) {
        return bookHandler.getBookmark(offset, 8);
    }

    /**
     * Scans every bookmark and returns the type 8 field containing offset with the smallest end,
     * the innermost one when fields nest. With includeFirstOffset a non-empty field counts on
     * [start, end); otherwise, and for empty fields, on [start, end]. Given an outer field 10..50
     * and an inner 20..30, offset 25 yields the inner one, and offset 30 yields the outer one with
     * includeFirstOffset but the inner one without it.
     */
    public Bookmark getDocField(long offset, boolean includeFirstOffset) {
        Bookmark startBook = null;
        int bmCount = bookHandler.getBookmarkCount();
        if (bmCount == 0) {
            return null;
        }
        long start, end;
        for (int i = 0; i < bmCount; i++) {
            Bookmark tmp = bookHandler.bookmarkAt(i);
            start = tmp.getStart(doc);
            end = tmp.getEnd(doc);
            if (tmp.getType() != 8) {
                continue;
            }
            if (includeFirstOffset && !(start == end)) {
                if (offset >= start && offset < end) {
                    // A later match replaces the current one only when its end is strictly
                    // smaller, so on equal ends the first bookmark in handler order is kept.
                    if (startBook != null && end >= startBook.getEnd(doc)) {
                        continue;
                    }
                    startBook = tmp;
                }
            } else {
                if (offset >= start && offset <= end) {
                    if (startBook != null && end >= startBook.getEnd(doc)) {
                        continue;
                    }
                    startBook = tmp;
                }
            }
        }
        return startBook;
    }

    /**
     * Looks up by prefixed name, so callers may pass the name with or without the prefix.
     */
    public Bookmark getDocField(String fieldName) {
        buffer.setLength(0);
        if (!fieldName.startsWith(symbol)) {
            buffer.append(symbol);
        }
        buffer.append(fieldName);
        return bookHandler.getDocField(buffer.toString());
    }

    /**
     * Keeps only the type 8 entries of the bookmarks the handler reports for the range; null when
     * the handler returns null, an empty array when none are type 8.
     */
    public Bookmark[] getDocFields(long start, long end) {
        Bookmark[] tmp = bookHandler.getAllBookmarks(start, end);
        if (tmp != null) {
            Vector<Bookmark> vt = new Vector();
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].getType() == 8) {
                    vt.add(tmp[i]);
                }
            }
            return vt.toArray(new Bookmark[0]);
        }
        return null;
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    /**
     * The same value the static createCustomField passes to getHandler to find this handler.
     */
    public int getHandlerType() {
        return 23;
    }

    public static boolean getInputMode() {
        return inputMode;
    }

    public boolean getInputMode_docLevel() {
        return inputMode_docLevel;
    }

    /**
     * Returns a copy of the custom field found at anchor (half-open lookup) only when the
     * selection starts exactly at the field's start and dot reaches at least its end; a negative
     * fieldType or a partial selection gives null. With a field 10..20 and anchor 10, a dot of 25
     * returns the copy and a dot of 15 returns null.
     */
    public Bookmark getSelectCustomField(Document2 doc, long anchor, long dot, boolean isNew) {
        Bookmark mark = getDocField(anchor, true);
        if (mark == null) {
            return null;
        }
        if (mark.getFieldType() < 0) {
            return null;
        }
        long start = mark.getStart(doc);
        long end = mark.getEnd(doc);
        if (start == anchor && end <= dot) {
            Bookmark ret = (Bookmark) mark.clone();
            // With isNew, a clone of the font attributes is overlaid with the formatting of the
            // leaf at anchor and set on the returned copy, so it reflects how the text looks now.
            if (isNew) {
                if (ret.getFontAttr() != null) {
                    FormatAttributes fa = (FormatAttributes) ret.getFontAttr().clone();
                    AttributeSet2 attr = doc.getLeaf(anchor).getAttributes();
                    SimpleAttributeSet attrs = new SimpleAttributeSet(attr.getAttributes(doc));
                    fa = getCustomFieldAttrs(doc, attrs, fa);
                    ret.setFontAttr(fa);
                }
            }
            return ret;
        } else {
            return null;
        }
    }

    public Bookmark getSelectedDocField(long anchor, long dot) {
        Bookmark myBook = bookHandler.getSelectedBookmark(anchor, dot, 8);
        return myBook;
    }

    public String getShowTest(long offset, boolean isStart) {
        String showText = "";
        Bookmark mark = getDocField(offset, isStart);
        if (mark == null) {
            return "";
        }
        String fieldName = mark.getName();
        if (fieldName.startsWith(symbol)) {
            showText = fieldName.substring(1, fieldName.length());
            showText = showText + (isStart ? " 域开始" : " 域结束");
        } else {
            return "";
        }
        return showText;
    }

    /**
     * Widens a selection so read-only fields are never partly selected, returning it untouched
     * when no field exists. The ends are ordered first, the near end is looked up half-open and
     * the far end closed, and fields that are not read-only are ignored. The result is written
     * back into the same array in the original direction.
     */
    public long[] getSuitedSelection(STWord word, long[] selection) {
        Bookmark[] myBooks = bookHandler.getAllBookmark(8);
        if (myBooks == null || myBooks.length <= 0) {
            return selection;
        }
        Document2 doc = word.getDocument();
        boolean forward = true;
        if(selection[0] <= selection[1]){
            forward = true;
        }
        else{
            forward = false;
        }
        long startPos = forward ? selection[0] : selection[1];
        long endPos = forward ? selection[1] : selection[0];
        Bookmark startMark = getDocField(startPos, true);
        if (startMark != null && !startMark.getReadonly()) {
            startMark = null;
        }
        Bookmark endMark = getDocField(endPos, false);
        if (endMark != null && !endMark.getReadonly()) {
            endMark = null;
        }
        long start, end;
        if (startMark == null && endMark == null) {
            return selection;
        } else if (startMark == null && endMark != null) {
            if (endMark.getStart(doc) == endPos) {
                return selection;
            } else if (endMark.getStart(doc) < endPos) {
                start = startPos;
                end = endMark.getEnd(doc);
            } else {
                start = startPos;
                end = endPos;
            }
        } else if (startMark != null && endMark == null) {
            if (startPos == startMark.getStart(doc)) {
                return selection;
            } else {
                start = startMark.getStart(doc);
                end = endPos;
            }
        } else {
            // Both ends in the same field: a selection starting inside it becomes the whole field,
            // so 12..18 gives 10..20. Different fields: the start moves to the first field's start
            // and, if the far end is past the second field's start, the end becomes the larger of
            // the two field ends.
            if (startMark == endMark) {
                if (startPos != startMark.getStart(doc)) {
                    start = startMark.getStart(doc);
                    end = startMark.getEnd(doc);
                } else {
                    start = startPos;
                    end = endPos;
                }
            } else {
                if (endMark.getStart(doc) < endPos) {
                    start = startMark.getStart(doc);
                    end = Math.max(startMark.getEnd(doc), endMark.getEnd(doc));
                } else {
                    start = startMark.getStart(doc);
                    end = endPos;
                }
            }
        }
        selection[0] = forward ? start : end;
        selection[1] = forward ? end : start;
        // The caret bias is set false only when the far end lands exactly on the start of its line
        // view, and true otherwise; the early returns above leave the bias untouched.
        LayoutView v = TextLayoutUtil.getLineView(word, selection[1], false);
        if (v != null && selection[1] == v.getStartOffset(doc)) {
            word.getCaret().setBias(false);
        } else {
            word.getCaret().setBias(true);
        }
        return selection;
    }

    public void gotoDocField(STWord word, String fieldName, boolean isShowAddress) {
        buffer.setLength(0);
        if (!fieldName.startsWith(symbol)) {
            buffer.append(symbol);
        }
        buffer.append(fieldName);
        bookHandler.gotoBookmark(word, buffer.toString(), isShowAddress);
    }

    /**
     * Matches on exact, case-sensitive name equality with any type 8 bookmark, whereas
     * isSameCustomField compares names ignoring case.
     */
    public boolean hasDocFieldBookmark(Bookmark mark) {
        ArrayList<Bookmark> allBooks = bookHandler.getAllBookmarks(8);
        int n = allBooks == null ? 0 : allBooks.size();
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                if (allBooks.get(i).getName().equals(mark.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the mouse hits a field start marker, 1 for an end marker and -1 otherwise,
     * including a null word, a negative offset or no paragraph. The offset is first refined from
     * the mouse point by ControlUtil, and start is tested first, so a position that is both a
     * start and an end reports 0.
     */
    public int inDocFieldStartOrEnd(STWord word, long offset, com.android.a.a.ac mousePoint) {
        if (word != null && offset >= 0) {
            long position = ControlUtil.getOffsetAtPoint(word, offset, mousePoint);
            Paragraph para = AttrApplier.getParagraph(word, position, true);
            if (para != null) {
                if (isMouseInDocFieldStart(word, position, mousePoint)) {
                    return 0;
                } else if (isMouseInDocFieldEnd(word, position, mousePoint)) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Uses the closed lookup so the field's end offset itself is found; true only when the
     * innermost field there ends exactly at offset. For field 10..20, offset 20 gives true and 15
     * gives false.
     */
    public boolean isDocFieldEndOffset(Document2 doc, long offset) {
        Bookmark mark = getDocField(offset, false);
        if (mark != null) {
            return mark.getEnd(doc) == offset;
        } else {
            return false;
        }
    }

    /**
     * Uses the half-open lookup, so for a non-empty field only its start and interior are found;
     * true only when that field starts exactly at offset, and an empty field lying at offset also
     * counts.
     */
    public boolean isDocFieldStartOffset(Document2 doc, long offset) {
        Bookmark mark = getDocField(offset, true);
        if (mark == null) {
            return false;
        }
        return !(mark.getStart(doc) != offset);
    }

    public boolean isInDocField(Document2 doc, long offset) {
        return bookHandler.getBookmark(offset, 8) != null;
    }

    /**
     * True only for offsets strictly inside a read-only field; the field's own start and end
     * offsets return false.
     */
    public boolean isInReadOnlyDocField(Document2 doc, long offset) {
        Bookmark mark = bookHandler.getBookmark(offset, 8);
        if (mark == null) {
            return false;
        }
        if (mark.getReadonly()) {
            if (offset > mark.getStart(doc) && offset < mark.getEnd(doc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two nulls are equal and one null is not. Otherwise names are compared ignoring case, then id
     * and bookmark type, then font attributes, where a null on one side matches only a null on the
     * other; fieldType and positions are not compared.
     */
    public static boolean isSameCustomField(Bookmark myBook, Bookmark temp) {
        if (myBook == null || temp == null) {
            if (myBook == temp) {
                return true;
            } else {
                return false;
            }
        }
        if (!myBook.getName().equalsIgnoreCase(temp.getName())) {
            return false;
        }
        if (myBook.getId() != temp.getId()) {
            return false;
        }
        if (myBook.getType() != temp.getType()) {
            return false;
        }
        FormatAttributes myFontAttr = myBook.getFontAttr();
        FormatAttributes tempFontAttr = temp.getFontAttr();
        if (myFontAttr == null) {
            return tempFontAttr == null;
        }
        return myFontAttr.equals(tempFontAttr);
    }

    /**
     * True when the fields found at offset and at offset + length differ, including when only one
     * end is inside a field; two ends outside any field, or in the same field, give false.
     */
    public boolean isSpanDocField(Document2 doc, long offset, long length) {
        Bookmark mark1 = bookHandler.getBookmark(offset, 8); // choice: the false flag (end not counted?) has no written form
        Bookmark mark2 = bookHandler.getBookmark(offset + length, 8);
        if (mark1 == mark2) {
            return false;
        }
        return true;
    }

    /**
     * Paints start and end markers of the fields that begin or end between startOffset and
     * endOffset. A scan of aux sheet 63 first decides whether any type 8 bookmark exists and
     * returns early if not; nothing is drawn unless isPaint is set and AppSettings reports icons
     * visible. The current colour of g is saved and restored around the drawing.
     */
    public void paintDocField(com.android.a.a.p g, long startOffset, long endOffset, STWord word, ViewBounds bounds, LayoutView v, float documentX, float Y, float pageEndY) {
        int count = AuxSheetUtil.getCount(doc.getAuxSheet(), 63);
        // With fewer than 50 aux sheet entries flag stays true, so the existence scan runs on
        // every call.
        boolean flag=true;
        if(count>=50){
            // with many bookmarks, rescan at most once every 1500 ms
            if(System.currentTimeMillis()-preMarkTime>1500){
                flag=true;
            } else {
                flag=false;
            }
        }
        if(flag) {
           foundMark=false;
           for(int i=0;i<count;i++){
               if(((Bookmark)AuxSheetUtil.getElement(doc.getAuxSheet(), 63, i)).getType()==8){
                   foundMark=true;
                   break;
               }
           }
        }
        // preMarkTime is updated on every call, not just after a scan, so the 1500 ms gap counts
        // from the previous paint and a steady stream of paints keeps reusing the cached
        // foundMark.
        preMarkTime=System.currentTimeMillis();
        if(!foundMark){
            return;
        }
        boolean b = isPaint && AppSettings.isIconsVisible();
        if (b) {
            com.android.a.a.g color = g.getColor();
            if (bookHandler.getBookmarkCount() > 0) {
                Bookmark[] markLeft = bookHandler.findBookmark(startOffset, endOffset, true);
                if (markLeft != null && markLeft.length > 0) {
                    for (int k = 0; k < markLeft.length; k++) {
                        Bookmark myBm = markLeft[k];
                        long offset = myBm.getStart(doc);
                        if (myBm.getType() != 8) {
                            continue;
                        }
                        // A start offset already drawn in this call is skipped, so two fields
                        // beginning at the same offset get one marker; ends are handled the same
                        // way below.
                        if (leftList.contains(offset)) {
                            continue;
                        }
                        leftList.add(offset);
                        if (myBm.getType() == 8) {
                            FUtilities.paintLeft(false, 23, docFieldColor, g, offset, word, bounds, v, documentX, Y, pageEndY);
                        }
                    }
                }
                Bookmark[] markRight = bookHandler.findBookmark(startOffset, endOffset, false);
                if (markRight != null && markRight.length > 0) {
                    for (int k = 0; k < markRight.length; k++) {
                        Bookmark myBm = markRight[k];
                        long offset = myBm.getEnd(doc);
                        if (myBm.getType() != 8) {
                            continue;
                        }
                        if (rigthtList.contains(offset)) {
                            continue;
                        }
                        rigthtList.add(offset);
                        if (myBm.getType() == 8) {
                            FUtilities.paintRight(false, 23, docFieldColor, g, offset, word, bounds, v, documentX, Y, pageEndY);
                        }
                    }
                }
            }
            g.setColor(color);
            leftList.clear();
            rigthtList.clear();
        }
    }
    /**
     * Makes count passes over aux sheet 63, each reading the entry at index 0 and, when it is type
     * 8, removing it with CodeClassifier.setRangeValues on one cell at column 0.
     */
    public void removeAllDocField(){
        int count = AuxSheetUtil.getCount(doc.getAuxSheet(), 63);
        for (int i = 0; i < count; i++) {
            Bookmark myBm = (Bookmark) AuxSheetUtil.getElement(doc.getAuxSheet(), 63,0);
            if(myBm.getType()==8){
                CodeClassifier.setRangeValues(doc, myBm.getStart(doc), doc.getAuxSheet(), 63, 0, 1, null); // choice: removeElements is setRangeValues with no data (removes the count cells from col on), the form the first-commit ElementStore.removeElements calls took (AuxSheetUtil.fillRange)
            }
        }        
    }
    /**
     * Turns the marker drawing in paintDocField on or off for this handler.
     */
    public void setCanPaint(boolean canPaint) {
        this.isPaint = canPaint;
    }

    /**
     * Moves the field's end using the int positions of getEnd()/setEnd, not the document-resolved
     * getEnd(doc). An unchanged value returns without effect; otherwise the document is marked
     * modified and, if undo is on, an edit with the old and new end and an unchanged start is
     * posted.
     */
    public void setDocEnd(Bookmark mark, int end) {
        if (mark == null) {
            return;
        }
        int oldEnd = mark.getEnd();
        if (oldEnd == end) {
            return;
        }
        mark.setEnd(end);
        doc.getSysSheet().setModified(true);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new DocFieldPosUndoEdit(mark, mark.getStart(), mark.getStart(), oldEnd, end));
        }
    }

    /**
     * Sets the name as given, without adding the prefix, marks the document modified and posts a
     * rename undo edit holding the old and new names when undo is on.
     */
    public void setDocFieldName(Bookmark mark, String fieldName) {
        if (mark == null) {
            return;
        }
        String oldName = mark.getName();
        mark.setName(fieldName);
        doc.getSysSheet().setModified(true);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new DocFieldRenameUndoEdit(mark, oldName, fieldName));
        }
    }

    /**
     * The old hide, print and read-only values are read before any setter runs so the undo edit
     * can restore them; the document is marked modified even when nothing changes.
     */
    public void setDocFieldValue(Bookmark bookmark, boolean ishide, boolean isAlwaysPrint, boolean isReadonly) {
        if (bookmark == null) {
            return;
        }
        boolean oldHide = bookmark.getHide();
        boolean oldPrint = bookmark.getPrint();
        boolean oldReadonly = bookmark.getReadonly();
        bookmark.setHide(ishide);
        bookmark.setPrint(isAlwaysPrint);
        bookmark.setReadonly(isReadonly, doc);
        doc.getSysSheet().setModified(true);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new DocFieldValeUndoEdit(doc, bookmark, oldHide, ishide, oldPrint, isAlwaysPrint, oldReadonly, isReadonly));
        }
    }

    /**
     * Same as the previous overload, and additionally replaces the field's list through
     * setDocFieldList.
     */
    public void setDocFieldValue(Bookmark bookmark, boolean isHide, boolean isAlwaysPrint, boolean isReadonly, String[] myList) {
        if (bookmark == null) {
            return;
        }
        boolean oldHide = bookmark.getHide();
        boolean oldPrint = bookmark.getPrint();
        boolean oldReadonly = bookmark.getReadonly();
        bookmark.setHide(isHide);
        bookmark.setPrint(isAlwaysPrint);
        bookmark.setReadonly(isReadonly, doc);
        bookmark.setDocFieldList(doc, myList);
        doc.getSysSheet().setModified(true);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new DocFieldValeUndoEdit(doc, bookmark, oldHide, isHide, oldPrint, isAlwaysPrint, oldReadonly, isReadonly));
        }
    }

    /**
     * Counterpart of setDocEnd for the start, recording the unchanged end in the undo edit.
     */
    public void setDocStart(Bookmark mark, int start) {
        if (mark == null) {
            return;
        }
        int oldStart = mark.getStart();
        if (oldStart == start) {
            return;
        }
        mark.setStart(start);
        doc.getSysSheet().setModified(true);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new DocFieldPosUndoEdit(mark, oldStart, start, mark.getEnd(), mark.getEnd()));
        }
    }

    /**
     * Changes the mode for every handler at once; an instance's inputMode_docLevel only follows
     * after updateDirection.
     */
    public static void setInputMode(boolean isInputMode) {
        DocFieldHandler.inputMode = isInputMode;
    }

    public void setInputMode_docLevel(boolean inputMode) {
        this.inputMode_docLevel = inputMode;
    }
    
    /**
     * 根据只读状态和输入模式调整文档域的起止位置
     */
    public void setReadOnlyDocFieldPos(Bookmark mark) {
        if (mark==null){
            return;
        }
        if (!mark.getReadonly()&&getInputMode()||mark.getStart()>=0){
            if (mark.getReadonly()&&!getInputMode()||mark.getStart()<=0){
                return;
            }
            setDocStart(mark, doc.getPM().findPosition(mark.getStart(), false, mark.getStart(doc)));
            setDocEnd(mark, doc.getPM().findPosition(mark.getEnd(), true, mark.getEnd(doc)));
        } else {
            setDocStart(mark, doc.getPM().findPosition(mark.getStart(), true, mark.getStart(doc)));
            setDocEnd(mark, doc.getPM().findPosition(mark.getEnd(), false, mark.getEnd(doc)));
        }
    }
    
    /**
     * Resyncs inputMode_docLevel with the global mode, then reapplies setReadOnlyDocFieldPos to
     * every field; each changed position goes through setDocStart or setDocEnd, so it marks the
     * document modified and can post undo edits.
     */
    public void updateDirection(){
        inputMode_docLevel=inputMode;
        Bookmark[] bs=getAllDocField();
        if(bs!=null){
            for(Bookmark b:bs){
               setReadOnlyDocFieldPos(b); 
            }
        }
    }
    
}
