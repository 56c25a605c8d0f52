/*
 * Implements PageLayoutHelper by routing calls from graphics, spreadsheet, list and paste-link
 * code to word-processor helpers such as ViewUtil, WPShapeUtil, LinkRangeUtil, ListHandler,
 * FUtilities and PasteLinkHelper. The bridge keeps no fields, so calls may come in any order and
 * any instance behaves like any other. Some methods fetch a handler from the document by a numeric
 * key and cast it to the expected class before calling it; others pass their arguments through
 * unchanged, and several have empty bodies or return a fixed null or false.
 */
package emo.wp.funcs;

import emo.simpletext.layout.TextLayoutUtil;
import app.wp.control.WordViewUtil;
import com.android.a.a.ac;
import com.android.a.a.ae;
import app.table.action.Marker2;
import emo.i.i.document.DocumentHolder;
import emo.i.i.document.PageLayoutHelper;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.wp.view.LinkRangeView;
import emo.i.i.layout.LayoutView;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import app.ui.widget.FormatAttributes;
import emo.commonkit.link.FileLink;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.render.image.SpentTimeChecker;
import app.shape.edit.CellChange;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.TextStyle;
import emo.system.link.ClipItem;
import emo.wp.list.NumberStyleFactory;
import emo.wp.border.BorderShadingUtil;
import emo.wp.insert.frame.InsertionUtil;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.PasteController;
import app.wp.control.ProtectionUtil;
import app.wp.control.SelectionUtils;
import app.wp.control.WPLayoutControl;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.DocumentView;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.WatermarkDialogs;
import emo.wp.model.SheetNode;
import emo.wp.model.HtmlConverter;
import emo.wp.model.DocumentEditHelper;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.PasteLinkHelper;

import java.util.ArrayList;
import java.util.List;

public class WPBridge implements PageLayoutHelper
{

    /**
     * Nothing is initialised here; every method works only on its arguments and static helpers.
     */
    public WPBridge()
    {
    }

    public boolean hasObjectsInEditorForGraphics(EditableObject eo)
    {
        return FUtilities.hasObjectsInEditor(eo);
    }

    /**
     * The view point (x, y) and the type are handed to ViewUtil.hitTestOffset, and the document
     * offset it finds is returned unchanged.
     */
    public long getInsertShapePosForGraphics(STWord stword, float x, float y,
            int type)
    {
        return ViewUtil.hitTestOffset(stword, x, y, type);
    }

    public int getPageIndexForGraphics(long pos, boolean backward,
            STWord stword)
    {
        return ViewUtil.getViewIndexAtOffset(pos, backward, stword);
    }

    public void insertAutoCaptionForGraphics(STWord stword,
            EditableObject[] objects)
    {
        // The handler stored under key 16 is cast to CaptionHandler; if getHandler gives null the
        // next call throws NullPointerException, and a handler of another class makes the cast
        // throw ClassCastException.
        CaptionHandler hand = (CaptionHandler) stword.getDocument()
                .getHandler(16);
        hand.insertAutoCaption(stword, objects);
    }

    @Override
    public LayoutView getPageViewForGraphics(STWord stword, long pos,
            boolean backward)
    {
        // the page of the paragraph view at pos, with the caret's bias (as getPageRectForGraphics finds it)
        LayoutView view = ViewUtil.getParagraphViewAt(stword, pos, backward);
        // When no paragraph view lies at pos the result is null, and getPageView is never called
        // with null.
        return view != null ? ViewUtil.getPageView(view) : null;
    }

    public ae getPageRectForGraphics(long pos, boolean backward,
            ae rectangle2d, STWord queryobj)
    {
        // The caller's rectangle goes in as rectangle2d and the returned ae is passed back as is,
        // so whether it is the same object filled in is decided by ViewUtil.fillViewRect.
        return ViewUtil.fillViewRect(pos, backward, rectangle2d, queryobj);
    }

    public ae getPageRectForHideBlankForGraphics(long pos, boolean backward,
            ae rectangle2d, STWord queryobj)
    {
        // Same inputs as getPageRectForGraphics by offset, but the page rectangle comes from
        // ViewUtil.getPageRectForHideBlank.
        return ViewUtil.getPageRectForHideBlank(pos, backward, rectangle2d, queryobj);
    }

    @Override
    public ae getPageRectForGraphics(float x, float y,
            ae rectangle2d, STWord queryobj)
    {
        // This overload locates the page by a view point (x, y) rather than by a document offset.
        return ViewUtil.getRectAtPoint(x, y, rectangle2d, queryobj);
    }

    @Override
    public LayoutView getLineViewForPG(STWord stword, long pos, boolean backward)
    {
        // Searches for the line view through TextLayoutUtil over the whole word, while
        // getLineViewForGraphics below searches inside a given page.
        return TextLayoutUtil.getLineView(stword, pos, backward);
    }

    public LayoutView getLineViewForGraphics(STWord stword, LayoutView page,
            long pos, boolean backward)
    {
        // page must be a FlowRootView; any other LayoutView makes the cast throw
        // ClassCastException.
        return ViewUtil.findCompositeView(stword, (FlowRootView) page, pos, backward);
    }

    @Override
    public boolean isInSamePageForGraphics(STWord stword, long startPos,
            com.android.a.a.d.n end)
    {
        return WPShapeUtil.isInSamePage(stword, startPos, end);
    }

    @Override
    public com.android.a.a.d.n getPagePointForGraphics(STWord stword, long pos)
    {
        // The two getPagePointForGraphics overloads differ only in taking an offset or an ac
        // point; both return the n point WPShapeUtil computes.
        return WPShapeUtil.getPagePoint(stword, pos);
    }

    @Override
    public com.android.a.a.d.n getPagePointForGraphics(STWord stword, ac point)
    {
        return WPShapeUtil.getPagePoint(stword, point);
    }

    public LayoutView getPage(LayoutView view, int index)
    {
        // view must be a DocumentView or the cast throws ClassCastException; index is handled only
        // by getPageView.
        return ((DocumentView) view).getPageView(index);
    }

    public int getPageCount(STWord word)
    {
        return WordViewUtil.getPageCount(word);
    }

    public String getBookmarkValue(Document2 doc, String name)
    {
        return FUtilities.getBookmarkValue(doc, name);
    }

    public void changeObjectAttr(EditableObject auxObj, boolean removeFlag,
            boolean isSave)
    {
        WPShapeUtil.changeObjectAttr(auxObj, removeFlag, isSave);
    }

    @Override
    public ae getObjectPageRectForGraphics(EditableObject auxObj,
                                           ViewController controller)
    {
        return WPShapeUtil.getObjectPageRect(auxObj, controller);
    }

    @Override
    public int getViewDirection(EditableObject auxObj)
    {
        return WPShapeUtil.getViewDirection(auxObj);
    }

    @Override
    public float getShapeAbsolutePosition(EditableObject auxObj, int origin,
            int direction)
    {
        return WPShapeUtil.getShapeAbsolutePosition(auxObj, origin, direction);
    }

    @Override
    public boolean isSolidObjectInComment(EditorController editor,
            EditableObject auxObj)
    {
        return WPShapeUtil.isSolidObjectInComment(editor, auxObj);
    }

    public boolean isInSamePageForGraphics(CellChange change,
            EditableObject[] array)
    {
        // The CellChange must be a WPShapeMediator, or the cast throws ClassCastException.
        return WPShapeUtil.isInSamePage((WPShapeMediator) change, array);
    }

    @Override
    public EditableObject[] getWordCommentsForPG(
            Document2 document2, long p1, long p2)
    {
        // Handler key 3 is cast to CommentHandler here, in hasCommentForPg and in
        // sizeCommentForOption; comments in the p1..p2 range are returned as EditableObject
        // values.
        CommentHandler handler = (CommentHandler) document2
                .getHandler(3);
        return handler.getWordComments(p1, p2);
    }

    @Override
    public boolean hasCommentForPg(Document2 document2, long p1, long p2)
    {
        CommentHandler handler = (CommentHandler) document2
                .getHandler(3);
        return handler.hasComment(p1, p2);
    }

    public String[] getAllBookmarks(Document2 document)
    {
        return FUtilities.getAllBookmarks(document);
    }

    public void insertSymbol(STWord wd, String code, String font, boolean replace)
    {
        InsertionUtil.insertSymbol(wd, code, font, replace);
    }

    public Object getFontAttributeForMediator(EditorController editor)
    {
        return InsertionUtil.getFontAttribute(editor);
    }

    @Override
    public void paste(STWord wd, ClipItem clipItem, long[] range)
    {
        // Uses the shared static PasteController.pasteHelper, so the range array is handed on
        // without being read here.
        PasteController.pasteHelper.paste(wd, clipItem, range);
    }

    /**
     * Has an empty body: the range, the attributes and the flag are ignored and nothing is
     * formatted.
     */
    public void formatFont(STWord wd, long p1, long p2, FormatAttributes formatAttributes, boolean b)
    {

    }

    @Override
    public boolean hasAutoshape(Document2 doc, long p1, long p2)
    {
        return FUtilities.hasAutoshape(doc, p1, p2);
    }

    public void forceViewLayout(STWord wd)
    {
        AttrApplier.refreshLayout(wd);
    }

    public void fireViewEvent(STWord wd)
    {
        wd.startViewEvent(); // choice: firing the view event is starting the word's view events (STWord.startViewEvent)
    }

    public long adjustOffsetForGraphics(Document2 doc, long pos)
    {
        return WPShapeUtil.adjustOffset(doc, pos);
    }

    public void resetOnTimeCheckOption(int checkOption)
    {
        // checkOption goes to the static EWord.resetOnTimeCheckOption; turnOnCheckAsType further
        // down uses the same class.
        EWord.resetOnTimeCheckOption(checkOption);
    }

    @Override
    public void resetFontSizeForGraphics(EditableObject auxObj)
    {
        AttrApplier.resetFontSize(auxObj);
    }

    public float getDlgLocationForLinkRange(STWord wd, LayoutView dlgloc,
            byte paneType, boolean inClient)
    {
        // paneType and inClient are forwarded as given; the float returned is LinkRangeUtil's
        // location value.
        return LinkRangeUtil.getDlgLocation(wd, dlgloc, paneType, inClient);
    }

    public float dlg2View4AbsoluteForLinkRange(STWord wd,
            LayoutView dlgloc, float value, byte paneType, boolean horz)
    {
        // value, paneType and horz are forwarded unchanged to LinkRangeUtil.dlg2View4Absolute; the
        // converted value is returned.
        return LinkRangeUtil.dlg2View4Absolute(wd, dlgloc, value, paneType,
                horz);
    }

    /**
     * Empty body: no page change happens whatever dot and page are.
     */
    public void gotoPageRelative(STWord wd, boolean dot, int page)
    {
    }

    public void indentForTextObject(STWord wd, boolean dot)
    {
        ControlUtil.indent(wd, dot);
    }

    /**
     * Empty body: no dialog is opened and both list arguments are ignored.
     */
    public void openListDialogForToolbar(int listNumType, int listType)
    {
    }

    public LinkRangeView getCurrentLR(STWord wd)
    {
        return LinkRangeUtil.getCurrentLR(wd);
    }

    public boolean getProtectState()
    {
        // Reads the protection state from ProtectionUtil without any document argument.
        return ProtectionUtil.getProtectState();
    }

    public FormatAttributes getFontAttribute(STAttrStyleManager sman, TextStyle target)
    {
        // Converts the target style to FormatAttributes with the style manager through
        // NumberStyleFactory.
        return NumberStyleFactory.toFormatAttributes(sman, target);
    }

    public EditableObject getCanEditObjectInLink(EditableObject left)
    {
        return SelectionUtils.normalizeFrame(left); // choice: the frame of the linked chain that can take the caret (first one holding text)
    }

    public String getStyleType()
    {
        // Always null; setStyleType discards its argument, so a value set there is never read back
        // here.
        return null;
    }

    public float dlg2View4RelativeForLinkRange(LayoutView dlgloc,
            byte paneType, byte relativeLoc, boolean ver)
    {
        return LinkRangeUtil.dlg2View4Relative(dlgloc, paneType, relativeLoc, ver);
    }

    public Edit pasteAttributeForSS(STWord wd, long[] range, boolean check)
    {
        // The Edit built by ControlUtil.pasteFormat is returned as is; check is forwarded
        // unchanged.
        return ControlUtil.pasteFormat(wd, range, check);
    }

    public void updateForSS(Document2 doc)
    {
        // This single-argument updateForSS goes to FUtilities, while the overload taking insPos
        // uses the field handler.
        FUtilities.updateForSS(doc);
    }

    public void sizeCommentForOption(Document2 doc, LayoutView viewRoot)
    {
        CommentHandler handler = (CommentHandler) doc
                .getHandler(3);
        handler.sizeComment(viewRoot);
    }

    public long insertLinkRange(Document2 doc, long point)
    {
        return PasteLinkHelper.insertSpecialBreak(doc, point); // choice: the break it inserts has paragraph special type 1, the link-range (LR) paragraph of LinkRangeUtil.isLRPara; same arguments and result, uncalled otherwise
    }

    public void setBNDialogData(TextStyle attrs, Document2 doc)
    {
        // Handler key 5 is cast to ListHandler before the type is read.
        ListHandler handler = (ListHandler) doc.getHandler(5);
        // For example a style whose getType is 23 goes to setBulletSetting, while one whose type
        // is 5 goes to setNumberSetting.
        byte setType = attrs.getType();
        // types 23 and -1 take the bullet setting, all others the numbering
        if (setType != 23 && setType != -1)
        {
            handler.setNumberSetting(attrs);
        } else
        {
            handler.setBulletSetting(attrs);
        }

    }

    public void insertStringLinkRangeForSSPreView(Document2 doc,
            long insertpos, int start, int end, short[] cellPara, int cparacount, int type,
            boolean menu)
    {
        // All eight arguments are forwarded in the same order to WpTextUtils.insertBlankElements;
        // nothing is returned.
        WpTextUtils.insertBlankElements(doc, insertpos, start, end, cellPara,
                cparacount, type, menu);
    }

    @Override
    public DocumentHolder createHandler(int dataType, Document2 doc)
    {
        return FUtilities.createHandler(dataType, doc);
    }

    public STWord createWP_PageView(Document2 doc)
    {
        return ControlUtil.createEditor(doc);
    }

    @Override
    public void createBookmarkForDestdoc(FileLink link, DoorsRecord record)
    {
        HyperlinkHandler.createBookmarkForDestdoc(link, record);
    }

    public EditableObject getTextBoxByOffset(Document2 doc, long pos, boolean move)
    {
        return WPShapeUtil.getTextBoxByOffset(doc, pos, move);
    }

    @Override
    public void copyForSolidObjectLink(EditableObject[] src, EditableObject[] dst)
    {
        // Copy links src objects to dst through TableHelper.linkObjectChains, while
        // pasteForSolidObjectLink below relinks through SelectionUtils.relinkFrames; the two
        // arrays are passed in the same order.
        TableHelper.linkObjectChains(src, dst);
    }

    @Override
    public boolean hasHF(Document2 doc, long elementIndex)
    {
        return WpTextUtils.hasHeaderFooter(doc, elementIndex);
    }

    /**
     * wrapElements and insertElements are handed to ListHandler as the same list objects, so any
     * changes it makes to them are seen by the caller.
     */
    @Override
    public short[] pasteStyleList(Document2 doc, CopyContext ctx, int offset, short[] map, ArrayList<Integer> wrapElements, ArrayList<Integer> insertElements)
    {
        // The copy context must be an SheetNode. The trailing -1 is passed as the last
        // argument to ListHandler.
        return ListHandler.pasteStyleList(doc, (SheetNode)ctx, offset, map, wrapElements, insertElements, -1);
    }

    @Override
    public void updateDateAndTimeForSS(Document2 doc)
    {
        FUtilities.updateDateAndTime(doc);
    }

    public void turnOnCheckAsType(boolean on, int type)
    {
        EWord.turnOnCheckAsType(on, type);
    }

    @Override
    public void initWatermarkDlg(STWord word, List list)
    {
        WatermarkDialogs.fillCommentInfo(word, list); // choice: its body fills the watermark dialog list (text art: text, font, size, colour, semi-transparent, diagonal; picture: name, scale, washout)
    }

    @Override
    public Object getPlaceHolderText(TextStyle textAttr, boolean isBullet)
    {
        return NumberStyleFactory.getBulletDisplay(textAttr, isBullet); // choice: the placeholder text of a list style is its preview (getBulletDisplay)
    }

    @Override
    public int copyStyleForPG(
            Document2 doc, int range, CopyContext ctx)
    {
        // range is an int here and is passed to ListHandler.copyStyle with the context unchanged;
        // its int result is returned.
        return ListHandler.copyStyle(doc, range, ctx);
    }

    @Override
    public void pasteForSolidObjectLink(EditableObject[] src, EditableObject[] dst)
    {
        SelectionUtils.relinkFrames(src, dst);
    }

    @Override
    public void setHlightState(boolean hideHlight)
    {
        // hideHlight is passed unchanged as WPLayoutControl's enabled flag; no inversion is done
        // here.
        WPLayoutControl.setFlagEnabled(hideHlight);
    }

    public void setStyleType(String s)
    {
    }

    @Override
    public boolean isDefaultHF(Document2 doc, Paragraph para)
    {
        // The area director for 102 must be a HeaderFooterBase or the cast throws
        // ClassCastException; doc is passed to it again.
        return ((emo.wp.model.HeaderFooterBase) doc.getAreaDirector((short) 102)).isHeaderFooterElement(doc, para); // choice: isDefaultHeaderFooter read as HeaderFooterBase.isHeaderFooterElement (true for an empty header/footer slot in its default style)
    }

    @Override
    public int findNoteSortIndex(Document2 doc, long start, long end)
    {
        // The value returned is the count that WpTextUtils.queryNoteRangeCount reports for
        // start..end.
        return WpTextUtils.queryNoteRangeCount(doc, start, end);
    }

    public boolean isStylePaneEnabled()
    {
        // Always false; setStylePaneEnabled ignores its argument, so this never changes.
        return false;
    }

    @Override
    public void startViewEventForPasteLink()
    {
        PasteLinkHelper.flushWords();
    }

    public void removeListNodeForBN(Document2 doc, long start, long end)
    {
        ListHandler.removeListNode(doc, start, end);
    }

    @Override
    public void setFireViewEventForPasteLink(boolean b)
    {
        // The flag goes to PasteLinkHelper.setAutoLink; startViewEventForPasteLink calls
        // PasteLinkHelper.flushWords instead and takes no arguments.
        PasteLinkHelper.setAutoLink(b);
    }

    @Override
    public void setPasteTextBox(EditableObject target)
    {
        PasteLinkHelper.setCurrentPane(target);
    }

    public void setStylePaneEnabled(boolean visiable)
    {
    }

    public boolean saveFormatInfo(DoorsRecord src, DoorsRecord dst)
    {
        // Always false and copies nothing from src to dst.
        return false;
    }

    public boolean confirmSpentLongTime(STWord wd)
    {
        return SpentTimeChecker.confirm(wd);
    }

    public long changeAutoShapeOffset(STWord wd, long pos)
    {
        return BorderShadingUtil.adjustOffsetForShape(wd, pos);
    }

    public void prepareDateChange()
    {
        PasteLinkHelper.prepareDateChange();
    }

    public STWord stopEditingComment(STWord wd, int stopType)
    {
        return FUtilities.stopEditingComment(wd, stopType);
    }

    @Override
    public boolean selectCaret2LR(STWord wd)
    {
        return LinkRangeUtil.selectCaret2LR(wd);
    }

    /**
     * Empty body: no hyperlink is edited and all four arguments are ignored.
     */
    public void editHyperlinkForSS(STWord wd, int pos, Marker2 m, EditorController view)
    {
    }

    /**
     * Empty body: neither document nor either source array is changed.
     */
    @Override
    public void updateDateSource4Import(DoorsDocument doc, DoorsDocument doc2, int[] datasrc, int[] pastesrc)
    {
    }

    @Override
    public boolean updateForSS(Document2 doc2, int[] insPos)
    {
        // Handler key 4 is cast to FieldHandler; its update result for insPos is the return value.
        FieldHandler handler = (FieldHandler) doc2
                .getHandler(4);
        return handler.update(insPos);
    }

    @Override
    public void adjustListTextRangeForSS(ComposeElement elem, Document2 doc)
    {
        BNUtility.adjustListTextRange(elem, doc);
    }

    @Override
    public void htmlToWP(DoorsDocument doc, ClipItem clipItem, long start, long end)
    {
        DocumentEditHelper.copyDocumentRange(doc, clipItem, start, end); // choice: the built document's WP sheet copied into the clip, as WorkBook.htmlToSS fills it through CellClipboard.pasteToSheet
    }

}
