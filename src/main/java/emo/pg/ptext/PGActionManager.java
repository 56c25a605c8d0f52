package emo.pg.ptext;

import android.widget.Toast;

import com.syrotro.office.base.R;

import emo.style2.ShapeStyle;
import app.ui.widget.FormatAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import app.layout.AutoFit;
import app.doors.CellRangeUtils;
import app.doors.Host;
import app.shape.edit.CellChange;
import emo.text.attr.TextAttributes;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.PresentationModel;
import emo.pg.undo.WordCaretEdit;
import emo.presentation.view.PresentationController;
import emo.presentation.view.PresentationView;
import emo.resource.label.CommandLabels;
import emo.resource.slide.HyperlinkStrings;
import emo.resource.error.SelectionStrings;
import emo.simpletext.control.CharStyleWriter;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ChangeEvent;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.ActionManager;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.WPCaretControl;
import app.wp.control.WPLayoutControl;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.FloatView;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;
import emo.wp.model.WpTextUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 幻灯片formatting action的管理类
 */
public final class PGActionManager extends ActionManager
{
    /**
    * @param editor WordEditor
    * @param flag 列表类型
    */
    private void createListObject(STWord editor, int flag)
    {
        actionBegin(editor, 1023);
        long[] selection = editor.getSelectionArray2();
        Document2 doc = editor.getDocument();
        int nodeType = PListHandler.getSelectListType(editor);

        if ((nodeType == 1 && flag == 1) || (nodeType == 2 && flag == 8))
        {
            ListHandler.removeListNode(editor);
        }
        else
        {
            ListHandler listHandler = (ListHandler) doc.getHandler(5);

            TextStyle[] textStyles = new TextStyle[1];
            RangeStyle rangeStyle = new RangeStyle();
            int level = (flag - 1) / 7;
            if (flag == 1)
            {
                textStyles[0] = listHandler.getBulletSetting();
                listHandler.setBulletSetting(textStyles[0]);
            }
            else
            {
                textStyles[0] = listHandler.getNumberSetting();
                listHandler.setNumberSetting(textStyles[0]);
            }
            textStyles[0].setKind((byte) 2); // choice: the level's style type is its kind (bitFlags low bits), as DefaultAttributes sets kind 2
            rangeStyle.setPriority((byte) 4); // choice: the range's type byte is RangeStyle's low four flag bits (getListType reads them), set to 4 for a bulleted or numbered list as WListHandler:547 and DefaultAttributes:56 do
            rangeStyle.setTabbed(true); // choice: the one-level list flag (isSingleLevel reads it) set after type 4, as the first-commit twins DefaultAttributes:57 and PListHandler:118 do
            listHandler.createList(editor, selection, rangeStyle, textStyles);
        }
        actionEnd(editor, 15);
    }

    /**
     * 判断是否为打开链接对话
     */
    private boolean isOpenHyperlinkDialog(ShapeStyle clickStyle, ShapeStyle moveStyle)
    {
        // choice: "plain" read as ShapeStyle.isDefault (no action set), "highlight" as isAnimated (highlight on click)
        boolean isHyperlink = false;
        if (moveStyle.isDefault())
        {
            if (clickStyle.isDefault())
                isHyperlink = true;
            else if (clickStyle.getState() == 1 && !clickStyle.hasSound() && !clickStyle.isAnimated() && clickStyle.getState() != 4)
                isHyperlink = true;
        }
        return isHyperlink;
    }

    /**
     * 重新设置落点
     */
    private void resetDotMark(STWord editor)
    {
        Document2 doc = editor.getDocument();

        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        long[] range = new long[2];
        int sectionIndexStart = TextUtils2.getSectionIndexFor(doc, markStart);
        long invalidIndex = markEnd - 1;
        int sectionIndexEnd = TextUtils2.getSectionIndexFor(doc, invalidIndex);

        Paragraph para = doc.getParagraph(markStart);
        while (TextUtils2.isCollapsedChild(para, attributeStyleManager))
        {
            para = doc.getParagraph(para.getStartOffset(doc) - 1);
        }
        long paraEnd = para.getEndOffset(doc) - 1;
        long newStart;

        if (sectionIndexStart == sectionIndexEnd)
        {
            if (paraEnd < markStart)
            {
                editor.getCaret().moveTo(paraEnd);
                return;
            }
            newStart = markStart;
        }
        else
        {
            TextUtils2.getSectionBounds(doc, sectionIndexStart, range);
            newStart = range[0];
        }
        long newEnd = markEnd;
        if (markEnd > markStart)
        {
            para = doc.getParagraph(invalidIndex);
            while (TextUtils2.isCollapsedChild(para, attributeStyleManager))
            {
                invalidIndex = para.getStartOffset(doc) - 1;
                para = doc.getParagraph(invalidIndex);
            }

            if (markEnd > para.getEndOffset(doc) - 1)
            {
                TextUtils2.getSectionBounds(doc, sectionIndexEnd, range);
                if (markEnd != range[1])
                {
                    newEnd = range[1];
                }
            }
        }
        if (newStart != markStart || newEnd != markEnd)
        {
            editor.getCaret().moveTo(newStart);
            if (newStart < newEnd)
                editor.getCaret().moveDot(newEnd);
        }
    }

    /**
     * 设置展开收拢
     */
    private void setExpandCollapse(STWord editor, int type)
    {
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        long markStart = editor.getCaret().getDot();
        long markEnd = editor.getCaret().getMark();
        if (markStart > markEnd)
        {
            long temp = markStart;
            markStart = markEnd;
            markEnd = temp;
        }
        PModelUtil.setSelectExpand(doc, markStart, markEnd, type);
        editor.startViewEvent();

        if (type == 0)
        {
            if (((PresentationView) ColorHelper.getModel(doc).getView3()).getCurrentFocusView() == 1)
            {
                resetDotMark(editor);
                editor.fireStatusEvent();
            }
        }

        TextUtils2.refreshCollapseState(editor);
    }

    /**
     * 改变字号，动作条上的增大、减小按钮
     *
     * @param bigger true为增大字号，false为减小字号
     */
    @Override
    public void barChangeFontSize(STWord editor, boolean bigger)
    {
        editor.fireActiveCompoundEdit(WordCaretEdit.create(editor));
        actionBegin(editor, 325);
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        Document2 document = editor.getDocument();

        if (markStart == markEnd)
        {
            long temStart = TextUtils2.getWordStart(document, markStart);
            long temEnd = TextUtils2.getWordEnd(document, markEnd);
            if (temEnd != markEnd && temStart != markStart)
            {
                TextUtils2.changeFontSize(document, temStart, temEnd, bigger);
            }
            else
            {
                AttributeStyleManager attr = (AttributeStyleManager) document.getAttributeStyleManager();
                SimpleAttributeSet sas = (SimpleAttributeSet) editor.getInputAttributes();
                float currentSize = 0;
                if (sas.contains(-304))
                {
                    currentSize = attr.getFontSize(sas);
                }
                else
                {
                    currentSize = attr.getFontSize(document.getLeaf(markStart), document.getParagraph(markStart));
                }

                float changed = AutoFit.stepFontSize(currentSize, bigger);
                SimpleAttributeSet temp = new SimpleAttributeSet(editor.getInputAttributes(), document);
                attr.setFontSize(temp, changed);
                attr.setFontSizeComplexText(temp, changed);
                editor.getInputAttrManager().setCurrentAttrs(temp);
                if (document.getParagraph(markStart).getEndOffset(document) == markStart + 1)
                    document.setLeafAttributes(markStart, 1, temp);
                else
                    editor.repaint(((WPCaretControl) editor.getCaret()).getCaretBounds());
                actionEnd(editor, 4);
                if (document.getLength(markStart) == 1)
                {
                    if (bigger)
                        editor.fireUndoableEditUpdate("增大字号");
                    else
                        editor.fireUndoableEditUpdate("减小字号");
                }
                return;
            }
        }
        else
        {
            long[] noBlankRanges = editor.getSelectionArray();
            if (noBlankRanges != null)
            {
                int count = (int) (noBlankRanges[0]);
                for (int i = 0; i < count; i++)
                {
                    TextUtils2.changeFontSize(document, noBlankRanges[2 + 2 * i], noBlankRanges[3 + 2 * i], bigger);
                }
            }
        }
        editor.getInputAttrManager().updateCurrentAttrs();
        actionEnd(editor, 4);
        if (bigger)
            editor.fireUndoableEditUpdate("增大字号");
        else
            editor.fireUndoableEditUpdate("减小字号");
    }

    @Override
    public void barCollapse(STWord editor)
    {
        setExpandCollapse(editor, 0);
    }

    /**
     * 收拢所有文本
     *
     * @param editor
     *            word编辑器
     */
    @Override
    public void barCollapseAll(STWord editor)
    {
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        PModelUtil.setAllExpand(doc, true);
        editor.startViewEvent();
        if (((PresentationView) ColorHelper.getModel(editor.getDocument()).getView3()).getCurrentFocusView() == 1)
        {
            resetDotMark(editor);
            editor.fireStatusEvent();
        }
        MainApp.getInstance().getMainControl().getAutoShapeManager().fireExpandAction(0);
    }

    /**
     * 动作条中改变颜色功能
     */
    @Override
    public void barColorProject(STWord editor, int fontColorScheme, com.android.a.a.g fontColor)
    {
        editor.initActiveCompoundEdit();
        actionBegin(editor, 322);
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        long[] mark = editor.getSelectionArray();
        SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        attributeStyleManager.setFontColorScheme(attributeSet, fontColorScheme);
        attributeStyleManager.setFontColor(attributeSet, fontColor);

        FillAttrKit.setStyleInt518(attributeSet, -1);
        FillAttrKit.setStyleColor527(attributeSet, null);
        FillAttrKit.setStyleInt612(attributeSet, -1);

        setLeafAttributes(editor, mark, attributeSet, false);

        AttrApplier.updateCurrentAttributes(editor, (SimpleAttributeSet) null);
        editor.startViewEvent();
        actionEnd(editor, mark != null && mark.length >= (mark[0] * 2 + 2) ? 15 : 4);
        editor.fireUndoableEditUpdate(CommandLabels.FONT_COLOR);
    }

    /**
     * 降级按钮
     */
    @Override
    public void barDeomote(STWord editor)
    {
        barDeomote(editor, "降级");
    }

    /**
     * 降级按钮
     *
     * @param editor
     *            WordEditor
     * @param label
     *            撤销记录的名称
     */
    public void barDeomote(STWord editor, String label)
    {
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();
        Document2 doc = editor.getDocument();
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        if (doc.getContentType() == 8)
        {
            PModelUtil2.promoteDemoteOutline(doc, markStart, markEnd, 1, false);
        }
        else
        {
            PModelUtil2.promoteDemoteText(doc, markStart, markEnd, 1, false);
        }
        editor.startViewEvent();
        editor.getCaret().moveTo(markStart);
        editor.getCaret().moveDot(markEnd);
        editor.fireUndoableEditUpdate(label);
        actionEnd(editor, 15);
    }

    public void barEffectRowSpac(STWord word, EditorController p, boolean increase)
    {
        if (!this.actionBegin(word, 1023))
        {
            return;
        }
        word.stopViewEvent();
        word.initActiveCompoundEdit();
        Document2 doc = word.getDocument();
        long markStart = word.getSelectionStart();
        long markEnd = word.getSelectionEnd();
        long[] start = word.getSelectionArray();
        TableModel model = TableUtils.getTableContaining(markStart, doc);
        if (model == null || start == null)
        {
            ApplyAttrToShape.adjustRowSpac(doc, markStart, markEnd, increase);
        }
        else
        {
            long nstart = start[2];
            long nend = start[3];
            int count = (int) start[0];
            for (int i = count; i > 0; i--)
            {
                ApplyAttrToShape.adjustRowSpac(doc, start[2 * i], start[2 * i + 1], increase);
            }
        }
        word.fireUndoableEditUpdate(increase ? "增加行间距" : "减少行间距");
        word.startViewEvent();
        this.actionEnd(word, word.getSelectionStart() != word.getSelectionEnd() ? 15 : 4);
    }

    /**
     * 展开文本
     *
     * @param editor
     *            word编辑器
     */
    @Override
    public void barExpand(STWord editor)
    {
        setExpandCollapse(editor, 1);
    }

    /**
     * 展开所有文本
     *
     * @param editor
     *            word编辑器
     */
    @Override
    public void barExpandAll(STWord editor)
    {
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        PModelUtil.setAllExpand(doc, false);
        editor.startViewEvent();
        if (((PresentationView) ColorHelper.getModel(editor.getDocument()).getView3()).getCurrentFocusView() == 1)
        {
            editor.fireStatusEvent();
        }
        MainApp.getInstance().getMainControl().getAutoShapeManager().fireExpandAction(1);
    }

    /**
     * 格式刷按钮
     */
    @Override
    public void barFormatBrush(STWord editor, int flag)
    {
        try
        {
            ((PresentationView) ColorHelper.getModel(editor.getDocument()).getView3()).prepareFormatPainter();
        }
        catch (Exception e)
        {
            // 忽略
        }
        actionBegin(editor, 16);
        editor.getWordInfo();
        WordLayoutContext.setSuspended(false);
        editor.getWordInfo().setBrushMode(flag);
        if (flag == 1 || flag == 2)
        {
            WPLayoutControl.setStyleArray(PModelUtil.getDocFormatPainter(editor, editor.getSelectionStart(), editor.getSelectionEnd()));
        }
        actionEnd(editor, 0);
    }

    /**
     * 右键菜单中增大段落缩进量
     */
    @Override
    public void barIncreaseIndent(STWord editor, boolean increase)
    {
        barDeomote(editor, "增加缩进量");
    }

    /**
     * 列表符号项目按钮
     */
    @Override
    public void barItemSymbol(STWord editor)
    {
        editor.initActiveCompoundEdit();
        createListObject(editor, 1);
        editor.fireUndoableEditUpdate("默认项目符号");
    }

    /**
     * 移动段落，将所选段落下移并替换下一段落。
     */
    @Override
    public void barMoveDown(STWord editor)
    {
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();
        Document2 doc = editor.getDocument();
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        Paragraph para = doc.getParagraph(markEnd > markStart ? markEnd - 1 : markEnd);
        long offset = para.getEndOffset(doc);
        para = doc.getParagraph(offset);
        if (para == null)
        {
            return;
        }
        long paraLength = para.getLength(doc);
        long[] mark = { markStart + paraLength, markEnd + paraLength };
        boolean flag = false;
        int upLevel = WpTextUtils.getParaIndex(doc, markStart); // the paragraph rows: moveText moves to row rowEntryS + count, the row after the selection
        int currentLevel = markEnd > markStart ? WpTextUtils.getParaIndex(doc, markEnd - 1) : upLevel;
        int count = currentLevel - upLevel + 1;
        if (TextUtils2.isTableComponent(editor))
            flag = PModelUtil2.moveOutline(doc, markStart, markEnd, 1, false, mark);
        else
            flag = PModelUtil2.moveText(doc, markStart, markEnd, count);
        editor.startViewEvent();
        if (flag)
        {
            para = doc.getParagraph0(mark[0]);
            mark[0] = para.getStartOffset(doc);
            para = doc.getParagraph0(mark[1] - (mark[1] > mark[0] ? 1 : 0));
            mark[1] = para.getEndOffset(doc);
            editor.getCaret().moveTo(mark[0]);
            editor.getCaret().moveDot(mark[1]);
            editor.fireUndoableEditUpdate("下移");
        }
        else
        {
            if (editor.getUndoManager() != null)
                editor.getUndoManager().clearActiveEdit();

        }
        actionEnd(editor, 4);

    }

    /**
     * 向上移动段落，将所选段落替换上一段落
     */
    @Override
    public void barMoveUp(STWord editor)
    {
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();
        Document2 doc = editor.getDocument();
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        Paragraph para = doc.getParagraph(markStart);
        long offset = para.getStartOffset(doc) - 1;
        para = doc.getParagraph(offset);
        if (para == null)
        {
            return;
        }

        long paraLength = para.getLength(doc);
        markStart -= paraLength;
        markEnd -= paraLength;
        long[] mark = { markStart, markEnd };
        boolean flag = false;
        if (TextUtils2.isTableComponent(editor))
            flag = PModelUtil2.moveOutline(doc, markStart + paraLength, markEnd + paraLength, -1, false, mark);
        else
            flag = PModelUtil2.moveText(doc, markStart + paraLength, markEnd + paraLength, -1);
        editor.startViewEvent();
        if (flag)
        {
            para = doc.getParagraph0(mark[0]);
            mark[0] = para.getStartOffset(doc);
            para = doc.getParagraph0(mark[1] - (mark[1] > mark[0] ? 1 : 0));
            mark[1] = para.getEndOffset(doc);
            editor.getCaret().moveTo(mark[0]);
            editor.getCaret().moveDot(mark[1]);
            editor.getCaret().setSelectionVisible(true);
            editor.fireUndoableEditUpdate("上移");
        }
        else
        {
            if (editor.getUndoManager() != null)
                editor.getUndoManager().clearActiveEdit();

        }
        actionEnd(editor, 4);
    }

    /**
     * 多级符号按钮
     */
    @Override
    public void barMultiSymbol(STWord editor)
    {
        editor.initActiveCompoundEdit();
        createListObject(editor, 1);
        editor.fireUndoableEditUpdate("按默认值设置多级符号");
    }

    /**
     * 默认编号按钮
     */
    @Override
    public void barNumber(STWord editor)
    {
        editor.initActiveCompoundEdit();
        createListObject(editor, 8);
        editor.fireUndoableEditUpdate("默认编号");
    }

    /**
     * 升级按钮
     */
    @Override
    public void barPromote(STWord editor)
    {
        barPromote(editor, "升级");
    }

    /**
     * 提升大纲及段落级别（大纲升级按钮）
     *
     * @param editor
     *            WordEditor
     * @param label
     *            撤销记录的名称
     */
    public void barPromote(STWord editor, String label)
    {
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();
        Document2 doc = editor.getDocument();
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        if (doc.getContentType() == 8)
        {
            PModelUtil2.promoteDemoteOutline(doc, markStart, markEnd, 1, true);
        }
        else
        {
            PModelUtil2.promoteDemoteText(doc, markStart, markEnd, 1, true);
        }
        editor.startViewEvent();
        editor.getCaret().moveTo(markStart);
        editor.getCaret().moveDot(markEnd);
        editor.fireUndoableEditUpdate(label);
        actionEnd(editor, 15);
    }

    /**
     * 减少段落缩进量
     */
    @Override
    public void barReduceIndent(STWord editor, boolean increase)
    {
        barPromote(editor, "减少缩进量");
    }

    @Override
    public void barShowFormatting(STWord editor)
    {
        editor.stopViewEvent();
        WPDocument doc = (WPDocument) editor.getDocument();
        ChangeEvent event = null;
        long markStart = 0;
        long markLength = 0;
        if (doc.getContentType() == 8)
        {
            markStart = 0;
            markLength = doc.getLength(markStart);
            event = doc.createSpecialEvent(doc, markStart, markLength, 4, 0);
        }
        else if (doc.getContentType() == 11)
        {
            PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
            if (model.clearElements().getNormalView() != null && model.getScaleX() != 1.0)
            {
                ComposeElement compose = model.getActiveSlide2().getOrCreateComposeElement();
                markStart = compose.getStartOffset(doc);
                markLength = compose.getLength(doc);
                event = doc.createSpecialEvent(doc, markStart, markLength, 4, 0);
            }
        }
        if (event != null)
        {
            doc.fireChangedUpdate(event);
        }
        editor.startViewEvent();
    }

    @Override
    public void barShowFormatting(STWord editor, boolean showEndFlag)
    {
        this.barShowFormatting(editor);
    }

    /**
     * 删除文本.
     *
     * @param editor
     *            编辑器对象.
     * @param noBlankRange
     *            不连续区域.
     * @param addtoSet
     *            是否加入记录(撤消功能类里用).
     */
    @Override
    public void delete(STWord editor, long[] noBlankRange, boolean addtoSet, boolean isDoc)
    {
        Document2 doc = editor.getDocument();
        editor.stopViewEvent();
        long markStart = editor.getCaret().getDot();
        long areaend = doc.getAreaEndOffset(markStart);
        if (noBlankRange == null)
        { // 删除连续范围.
            long lastPos = areaend - 1;
            if (markStart == lastPos)
            {
                editor.getInputAttrManager().updateCurrentAttrs();
                return;
            }
            if (editor.checkRemove(markStart, 1) == 1)
            {
                if (FUtilities.hasField(doc)) // choice: guards the FieldHandler cast below; getOutsideField(markStart) null-checks the position
                {
                    TextSegment outsideField = ((FieldHandler) doc.getHandler(4)).getOutsideField(markStart);
                    if (outsideField != null)
                    {
                        editor.getCaret().moveTo(outsideField.getStartOffset(doc));
                        editor.getCaret().moveDot(outsideField.getEndOffset(doc));
                    }
                }
                editor.getInputAttrManager().updateCurrentAttrs();
                return;
            }
            AttributeSet2 attributes = doc.getLeaf(markStart).getAttributes();
            AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
            if (attributeStyleManager.isUnitedChar(attributes)
                    || attributeStyleManager.getCircledCharStyle(attributes) > 0)
            {
                editor.getCaret().moveTo(doc.getLeafStartOffset(markStart));
                editor.getCaret().moveDot(doc.getLeafEndOffset(markStart));
                return;
            }
            if (attributeStyleManager.getPinYin(attributes) != null)
            {
                editor.getCaret().moveTo(doc.getLeafStartOffset(markStart));
                editor.getCaret().moveDot(doc.getLeafEndOffset(markStart));
                return;
            }
            TableModel table = TableUtils.getTableContaining(markStart, doc);
            if (table != null)
            {
                if (TableUtils.isAtCellEndOf(table, markStart, doc))
                {
                    markStart += 1;
                    if (markStart == lastPos)
                    {
                        return;
                    }
                    TableModel nextTable = TableUtils.getTableContaining(markStart, doc);
                    if (nextTable != null && TableUtils.isRowEnd(nextTable, markStart + 1, doc))
                    {
                        return;
                    }
                }
                else if (TableUtils.isRowEnd(table, markStart + 1, doc))
                {
                    return;
                }
            }
            Paragraph subPara = doc.getLeaf(markStart);
            int type = attributeStyleManager.getNodeType(subPara);
            if (type > 0 && subPara != null)
            {
                if (type == 10001)
                {
                    editor.select(markStart, doc.getPosition(attributeStyleManager.getEndPosition(subPara)));
                    return;
                }
                if (type == 10003)
                {
                    long cellEnd = doc.getPosition(attributeStyleManager.getEndPosition(subPara));
                    if (doc.getPosition(attributeStyleManager.getParentPosition(subPara)) > 0)
                    {
                        markStart += 1;
                        cellEnd -= 1;
                    }
                    editor.select(markStart, cellEnd);
                    return;
                }
            }
            if (addtoSet)
            {
                editor.initActiveCompoundEdit();
            }
            long removePos;
            if (editor.getComponentType() == 8)
            {
                Paragraph section = doc.getSection(markStart);
                Paragraph para = doc.getParagraph(markStart);
                if (markStart + 1 == section.getEndOffset(doc) && attributeStyleManager.getParaLevel(para) > 0
                        && markStart == para.getStartOffset(doc) && markStart > section.getStartOffset(doc))
                {
                    removePos = markStart - 1;
                }
                else
                {
                    removePos = markStart;
                }
            }
            else
            {
                removePos = markStart;
            }
            editor.remove(removePos, 1, true, false, false);
            PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
            model.getSpanX().setSyncSuppressed(true);
            editor.startViewEvent();
            model.getSpanX().setSyncSuppressed(false);
            editor.getCaret().moveTo(markStart);
            editor.getInputAttrManager().updateCurrentAttrs();

            if (!addtoSet)
            {
                return;
            }

            TextEditor textObject = editor.getTextObject();
            if (textObject != null)
            {
                EditableObject solidObject = textObject.getSolidObject();
                if (solidObject != null && model != null)
                {
                    PresentationController s = model.getSpanX();
                    Vector<EditableObject> eos = new Vector<>();
                    eos.add(solidObject);
                    s.applyAnimationObjects(model.getCurrentGroup(), eos);
                }
            }
        }
        else
        { // 删除不连续范围.
            long mark1 = noBlankRange[2];
            long mark2 = noBlankRange[3];
            long length = mark2 - mark1;
            if (editor.checkRemove(mark1, length) == 1)
            {
                editor.getInputAttrManager().updateCurrentAttrs();
                return;
            }
            long[] ranges;
            if (editor.getComponentType() == 8)
            {
                Paragraph section = doc.getSection(mark1);
                Paragraph ppa = doc.getParagraph0(mark1);
                int paraLevel = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(ppa.getAttributes());
                if (mark2 == section.getEndOffset(doc))
                {
                    if (paraLevel > 0)
                    {
                        if (length <= 1)
                        {
                            if (mark1 == ppa.getStartOffset(doc) && mark1 > section.getStartOffset(doc))
                            {
                                mark1 -= 1;
                                mark2 -= 1;
                            }
                        }
                        else
                        {
                            mark2 -= 1;
                        }
                    }
                    else if (mark2 < areaend)
                    {
                        ppa = doc.getParagraph0(mark2);
                        if (((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(ppa) > 0 && length > 1)
                        {
                            mark2 -= 1;
                        }
                    }
                    ranges = noBlankRange;
                }
                else if (((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(ppa) > 0
                        && mark1 == ppa.getStartOffset(doc) && mark1 > section.getStartOffset(doc))
                {
                    ppa = doc.getParagraph(mark2 - 1);
                    if (mark2 != ppa.getEndOffset(doc)
                            && ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(ppa) == 0)
                    {
                        long paraStart = ppa.getStartOffset(doc);
                        ranges = new long[] { 2, 0, mark1 - 1, paraStart - 1, paraStart, mark2 };
                    }
                    else
                    {
                        ranges = noBlankRange;
                    }
                }
                else
                {
                    ranges = noBlankRange;
                }
                if (mark2 == doc.getLength(0L) && mark1 > ppa.getStartOffset(doc))
                {
                    mark2 -= 1;
                }
            }
            else
            {
                if (mark2 == areaend)
                {
                    mark2 -= 1;
                }
                ranges = noBlankRange;
            }
            if (addtoSet)
            {
                editor.initActiveCompoundEdit();
            }
            if (ranges[0] == 1)
            {
                editor.remove(mark1, mark2 - mark1, true, false, false);
            }
            else
            {
                for (int i = (int) ranges[0]; i > 0; i--)
                {
                    mark1 = ranges[i * 2];
                    long end = ranges[i * 2 + 1];
                    if (end == areaend)
                    {
                        end -= 1;
                    }
                    editor.remove(mark1, end - mark1, true, false, false);
                }
            }
            PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
            model.getSpanX().setSyncSuppressed(true);
            editor.startViewEvent();
            model.getSpanX().setSyncSuppressed(false);
            editor.getCaret().moveTo(mark1);
            editor.getCaret().getDot();
            editor.getInputAttrManager().updateCurrentAttrs();

            if (!addtoSet)
            {
                return;
            }

            TextEditor textObject = editor.getTextObject();
            if (textObject != null)
            {
                EditableObject solidObject = textObject.getSolidObject();
                if (solidObject != null && model != null)
                {
                    PresentationController s = model.getSpanX();
                    Vector<EditableObject> eos = new Vector<>();
                    eos.add(solidObject);
                    s.applyAnimationObjects(model.getCurrentGroup(), eos);
                }
            }
        }
        editor.fireUndoableEditUpdate(CommandLabels.CLEAR);
    }

    @Override
    public void editClearContent(STWord editor)
    {
        editor.initActiveCompoundEdit();
        long[] noBlankRange = editor.getSelectionArray();
        delete(editor, noBlankRange);
        actionEnd(editor, 15);
    }

    /**
     * 清除格式
     */
    @Override
    public void editClearFormat(STWord editor)
    {
        actionBegin(editor, 0);
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        editor.initActiveCompoundEdit();
        SimpleAttributeSet textAttr = new SimpleAttributeSet(new short[] { -9, 0, 0 });
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        long[] noBlank = editor.getSelectionArray2();
        long noblankStart = 0;
        long noblankEnd = 0;
        int count = (int) (noBlank[0]);
        for (int i = count; i > 0; i--)
        {
            noblankStart = noBlank[i * 2];
            noblankEnd = noBlank[i * 2 + 1];
            doc.setLeafAttributes(noblankStart, noblankEnd - noblankStart, textAttr);
        }

        Paragraph npara = doc.getParagraph(markStart);

        if (markStart == npara.getStartOffset(doc) && markEnd >= npara.getEndOffset(doc) - 1 || markEnd > npara.getEndOffset(doc))
        {
            SimpleAttributeSet paraAttr = new SimpleAttributeSet(new short[] { -313, 0, 0 });
            long length = markEnd - markStart;
            doc.setParagraphAttributes(markStart, length, paraAttr);
            PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
            if (model != null && model.getSpanX() != null && model.getSpanX().getView() != null)
            {
                model.getSpanX().getView().changeEditorBackground();
            }
            if (doc.getContentType() == 14)
            {
                EditableObject eo = ColorHelper.getModel(doc).getController().getView().getEditObject();
                if (eo != null && eo.isPlaceholder())
                {
                    SimpleAttributeSet attr = new SimpleAttributeSet();
                    ((AttributeStyleManager) doc.getAttributeStyleManager()).setHideBulletNumber(attr, true);
                    ((AttributeStyleManager) doc.getAttributeStyleManager()).setParaSpecialIndentValue(attr, 0.0F);
                    doc.setParagraphAttributes(markStart, length, attr);
                }
            }
        }
        editor.startViewEvent();
        editor.fireUndoableEditUpdate("清除格式");
        actionEnd(editor, 15);
        doc.getUpdatemanager().checkRange(markStart, markEnd, 2);
        if (SystemConfig.DESK)
            YozoApplication.getInstance().performActionFromApplication(439, new Object[] { -1, -1, null });
    }

    /**
     * 编辑批注
     */
    @Override
    public void editComment(STWord editor, long start, long end)
    {
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();
        CommentHandler commentHandler = (CommentHandler) editor.getDocument().getHandler(3);
        commentHandler.editComment(editor, start, start + end);
    }

    /**
     * 编辑超链接.
     *
     * @param editor
     *            RunEditor.
     */
    @Override
    public void editHyperlink(STWord editor)
    {

        insertHyperlink(editor, null);
    }

    /**
     * 选定全部.
     *
     * @param editor
     *            RunEditor
     */
    @Override
    public void editSelectAll(STWord editor)
    {
        Document2 document = editor.getDocument();
        long markPos = editor.getSelectionStart();
        long areaEnd = document.getAreaEndOffset(markPos);
        long areaStart = document.getAreaStartOffset(markPos);

        if (document.getContentType() == 8)
        {

        }
        else
        {
            if (areaStart == areaEnd - 1)
                return;
            CommentHandler handler = (CommentHandler) document.getHandler(3);
            if (handler != null)
            {
                EditableObject[] eos = handler.getWordComments(areaStart, areaEnd);
                if (eos != null && eos.length == (areaEnd - areaStart - 1))
                {
                    return;
                }

            }
            else
            {
                int nodeType = ((AttributeStyleManager) document.getAttributeStyleManager()).getParaLevel(document.getParagraph(areaStart).getAttributes());
                if (nodeType == 0)
                    areaEnd = areaEnd - 1;
            }
        }
        WPCaretControl caret = (WPCaretControl) editor.getCaret();
        caret.resetSelection();
        caret.setDot(areaStart, false);
        caret.moveDot(areaEnd, true);
        actionEnd(editor, 15);
    }

    @Override
    public void formatFont(STWord editor, EditorController scrollview, Object value)
    {
        if (!actionBegin(editor, 1023))
        {
            return;
        }
        SimpleAttributeSet temp = new SimpleAttributeSet();
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();
        boolean isK = value instanceof FormatAttributes;
        if (isK)
        {
            FormatAttributes result = (FormatAttributes) value;
            Document2 doc = editor.getDocument();
            SimpleAttributeSet input = CharStyleWriter.toAttributeSet((AttributeStyleManager) doc.getAttributeStyleManager(), temp, result); // choice: the twin formatFont of SimpleTextEditActions builds the font set from the dialog format with CharStyleWriter.toAttributeSet(asm, newAttr, attrs)
            InsertionUtil.applyFont(editor, (CellChange) scrollview, result, 1);

            if (isK)
            {
                TextAttributes textAttributes = result.getShape();
                if (textAttributes != null && textAttributes.hasTextEffect())
                {
                    InsertionUtil.updateTextEffect(textAttributes, false);
                }
            }
            editor.fireUndoableEditUpdate("设置字体格式");
            editor.startViewEvent();
            AttrApplier.updateCurrentAttributes(editor, input); // choice: the font set is laid over the input attributes at the caret, the job AttrApplier.updateCurrentAttributes does (first-commit ActionManager:1898 calls it, and ActionManager:7174's applyAttributes was joined to it)
            actionEnd(editor, editor.getSelectionStart() != editor.getSelectionEnd() ? 15 : 4);
        }
    }

    /**
     * 段落对齐设置
     *
     * @param flag
     *            对齐方式：顶端、居中、底端、罗马方式
     */
    public void formatFontAlign(STWord editor, EditorController scrollview, int flag)
    {
        if (!actionBegin(editor, 1023))
        {
            return;
        }
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();

        Document2 doc = editor.getDocument();
        AttributeStyleManager attr = (AttributeStyleManager) doc.getAttributeStyleManager();
        SimpleAttributeSet sas = new SimpleAttributeSet();

        attr.setChineseAlignType(sas, flag);

        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        long length = markEnd - markStart;
        if (markStart >= markEnd)
            length = 1;
        doc.setParagraphAttributes(markStart, length, sas);

        editor.fireUndoableEditUpdate(flag == 0 ? "顶端对齐" : flag == 1 ? "居中对齐" : flag == 3 ? "底端对齐" : "罗马方式对齐");
        editor.startViewEvent();
        actionEnd(editor, editor.getSelectionStart() != editor.getSelectionEnd() ? 15 : 4);
    }

    /**
     * 段落格式设置.
     *
     * @param editor
     *            WordEditor.
     * @param format
     *            段落格式.
     */
    public void formatPara(STWord editor, Object format)
    {

        if (!actionBegin(editor, 139))
        {
            return;
        }
        editor.stopViewEvent();
        editor.fireActiveCompoundEdit(WordCaretEdit.create(editor));
        InsertionUtil.applyParagraphFormat(editor, format);
        editor.fireUndoableEditUpdate("设置段落格式");
        editor.startViewEvent();
        actionEnd(editor, 15);

    }

    /**
     * 制表符设置.
     *
     * @param editor
     *            Word编辑器.
     * @param tabInfo
     *            制表符信息.
     * @param nobalnkRange
     *            不连续区域.
     */
    @Override
    public void formatTab(STWord editor, Object tabInfo, long[] nobalnkRange)
    {

        if (!actionBegin(editor, 0))
        {
            return;
        }
        editor.stopViewEvent();
        editor.fireActiveCompoundEdit(WordCaretEdit.create(editor));
        Vector temp = (Vector) tabInfo;
        Hashtable newTabStop = (Hashtable) temp.get(0);
        Hashtable removeTabStop = (Hashtable) temp.get(1);
        Hashtable removeDefTabStop = (Hashtable) temp.get(4);
        Document2 doc = editor.getDocument();
        AttributeStyleManager attr = (AttributeStyleManager) doc.getAttributeStyleManager();
        SimpleAttributeSet sas = new SimpleAttributeSet();
        if (((Integer) temp.get(2)).intValue() == 1)
            attr.setWillDeletedTabset(sas, new float[] { Float.MIN_VALUE });

        if (newTabStop != null && newTabStop.size() > 0)
        {
            short[] tabBuffer = null;
            Enumeration e = newTabStop.elements();
            while (e.hasMoreElements())
            {
                short[] arr = (short[]) e.nextElement();
                tabBuffer = AttributeTextBuilder.mergeRecords(tabBuffer, arr);
            }
            attr.setTabset(sas, tabBuffer);
        }
        if (removeTabStop != null && removeTabStop.size() > 0)
        {
            float[] removeDelay = new float[removeTabStop.size()];
            Enumeration e = removeTabStop.keys();
            int index = 0;
            while (e.hasMoreElements())
            {
                float d = (Float) e.nextElement();
                removeDelay[index] = d;
                index++;
            }
            attr.setWillDeletedTabset(sas, removeDelay);
        }

        if (removeDefTabStop != null && removeDefTabStop.size() > 0)
        {
            Enumeration e = removeDefTabStop.keys();
            while (e.hasMoreElements())
            {
                attr.setDeletedTabset(sas, new float[] { (Float) e.nextElement() });
            }
        }
        if (temp.get(3) != null)
        {
            attr.setDocTab(sas, (Float) temp.get(3));
        }
        long len = nobalnkRange[3] - nobalnkRange[2];
        if (len == 0)
            len = 1;
        doc.setParagraphAttributes(nobalnkRange[2], len, sas);
        editor.startViewEvent();
        actionEnd(editor, 15);
        editor.fireUndoableEditUpdate("制表符");

    }

    @Override
    public void formatTextDirect(STWord editor, int type, EditableObject eo)
    {
        super.formatTextDirect(editor, type, eo);
        PasteLinkUtil.removeLinkObject(eo);
    }

    @Override
    public EditorController getMeditor(STWord editor)
    {
        return MainApp.getInstance().getActiveMediator();
    }

    /**
     * 插入自动文集.
     *
     * @param editor
     *            WordEditor
     * @param name
     *            自动文集名字，自动文集的唯一标识.
     */
    @Override
    public void insertAutoText(STWord editor, String name)
    {

        int podtType = FTControlUtil.getSelection(editor);
        if (podtType == 10 || podtType == 8 || podtType == 9
                || podtType == 2 || podtType == 3 || podtType == 4)
        {
            return;
        }

        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();
        editor.initActiveCompoundEdit();
        editor.stopViewEvent();
        AttributeSet2 temp = editor.getInputAttributes();

        Document2 doc = editor.getDocument();
        if (markStart != markEnd)
        {
            long ssend = markEnd;
            long tempareEnd = doc.getSection(markEnd - 1).getEndOffset(doc);
            if (markEnd == tempareEnd)
                ssend--;
            editor.remove(markStart, ssend - markStart);
        }
        AutoTextHandler autoTextHandler = ((AutoTextHandler) editor.getDocument().getHandler(11));
        long pos = autoTextHandler.insert(markStart, name, temp);
        editor.startViewEvent();
        editor.getCaret().moveTo(pos);
        editor.fireUndoableEditUpdate("插入自动文集");
        actionEnd(editor, 15);
    }

    /**
     * 插入批注
     */
    @Override
    public void insertComment(STWord editor, long start, long length)
    {
        editor.stopViewEvent();
        editor.initActiveCompoundEdit();
        Document2 doc = editor.getDocument();

        CommentHandler commentHandler = (CommentHandler) doc.getHandler(3);
        long end = start + length;
        if (length > 0)
        {
            end--;
            if (doc.getParagraph(end).getEndOffset(doc) != end + 1)
            {
                end = start + length;
            }
        }
        commentHandler.creatWordComment(editor, start, end);
        doc.getUpdatemanager().checkRange(start, start + length, 2);

        editor.fireUndoableEditUpdate("插入批注");
    }

    /**
     * 插入超链接.
     *
     * @param editor
     *            RunEditor
     * @param link
     *            超链接对象.
     */
    @Override
    public void insertHyperlink(STWord editor, Object link)
    {
        boolean showDialog = true;
        if (link != null)
        {
            showDialog = false;
        }
        Document2 doc = editor.getDocument();
        Host sheet = (Host) doc.getAuxSheet();
        AttributeStyleManager attributeStyleManager = ((AttributeStyleManager) doc.getAttributeStyleManager());
        long[] noBlankRange = editor.getSelectionArray2();
        long markStart = noBlankRange[2];
        long makrEnd = noBlankRange[3];
        String defaultShowText = SelectionStrings.selectedText;
        Paragraph para1 = doc.getParagraph(markStart);
        Paragraph para = doc.getLeaf(markStart);
        SimpleAttributeSet attributeSet = new SimpleAttributeSet();
        if (para1 == doc.getParagraph(makrEnd))
        { // 只对选区在同一叶子段落下进行处理

            if (markStart == makrEnd)
            {
                if (attributeStyleManager.isField(para))
                {
                    defaultShowText = SelectionStrings.selectedText;
                }
                else
                {
                    long linkStart;
                    long linkEnd;
                    if (PUtilities.isValidateActioninfo(para, attributeStyleManager))
                    {
                        linkStart = PUtilities.getHyperlinkstart(editor, markStart);
                        linkEnd = PUtilities.getHyperlinkend(editor, makrEnd);
                    }
                    else
                    { // 对于没有超链接或者面板动作，而是一般性的文字替换进行选区的查找
                        long pstart = para1.getStartOffset(doc);
                        if (pstart < markStart)
                        {
                            long temps = markStart - 1;
                            Paragraph pTemp = doc.getLeaf(temps);
                            if (PUtilities.isValidateActioninfo(pTemp, attributeStyleManager))
                            {
                                linkStart = PUtilities.getHyperlinkstart(editor, temps);
                                linkEnd = PUtilities.getHyperlinkend(editor, temps);
                                para = doc.getLeaf(temps);
                            }
                            else
                            {
                                linkStart = TextUtils2.getWordStart(doc, markStart);
                                linkEnd = TextUtils2.getWordEnd(doc, makrEnd);
                                if (para1.getEndOffset(doc) - 1 == markStart)
                                {
                                    linkEnd = para1.getEndOffset(doc);
                                    linkStart = markStart;
                                }
                            }
                        }
                        else
                        {
                            linkStart = markStart;
                            linkEnd = makrEnd;
                            defaultShowText = null;
                        }
                    }
                    if (linkStart < linkEnd)
                        defaultShowText = WPDocumentTextUtil.getTextOfRanges(doc, new long[] { linkStart, linkEnd }).toString();
                }
            }
            else
            {
                boolean isField = false;
                long temp = markStart;
                while (temp < makrEnd)
                {
                    if (attributeStyleManager.isField(doc.getLeaf(temp)))
                        isField = true;
                    temp = doc.getLeafEndOffset(temp);
                }
                if (isField)
                    defaultShowText = SelectionStrings.selectedText;
                else
                {
                    defaultShowText = WPDocumentTextUtil.getTextOfRanges(doc, new long[] { markStart, makrEnd }).toString();
                }
            }
            if (defaultShowText != null)
            {
                char[] cs = defaultShowText.toCharArray();
                if (PUtilities.isallspecialchar(cs))
                {
                    defaultShowText = null;
                }
                else
                {
                    // 将里面的回车符替代为其他字符
                    for (int i = 0; i < cs.length; i++)
                    {
                        if (cs[i] == '\u000B')
                        {
                            defaultShowText = SelectionStrings.selectedText;
                            cs = null;
                            break;
                        }
                        if (cs[i] == '\r' || cs[i] == '\n')
                            cs[i] = ' ';
                    }
                    if (cs != null)
                        defaultShowText = String.valueOf(cs);
                }
            }
        }
        ShapeStyle clickactioninfo = attributeStyleManager.getClickActionInfo(para);
        ShapeStyle moveactioninfo = attributeStyleManager.getMoveActionInfo(para);
        FileLink dataFile;
        String linkText;
        if (clickactioninfo != null && moveactioninfo != null && isOpenHyperlinkDialog(clickactioninfo, moveactioninfo))
        {
            FileLink currentLink = clickactioninfo.getPaint();
            if (showDialog)
            {
                currentLink.caption = defaultShowText;
                if (currentLink.getLinkType() == 0)
                {
                    YozoApplication.getInstance().performActionFromApplication(653, currentLink);
                }
                else
                {
                    Toast.makeText(editor.getContext(), R.string.yozo_ui_text_hyperlink_edit_not_support, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            dataFile = (FileLink) link;
            clickactioninfo = (ShapeStyle) CellRangeUtils.cloneValue(clickactioninfo, clickactioninfo.getDocument(), 29, clickactioninfo.getDocument(), 29, 1);
            if (clickactioninfo.getPaint() != null)
            {
                CellRangeUtils.clearCell(sheet, 30, clickactioninfo.getPaintId(), sheet.getSheetId());
            }
            if (dataFile == null)
            {
                clickactioninfo.setState(0);
                clickactioninfo.setPaint((FileLink) null);
                clickactioninfo.setName("");
                linkText = null;
            }
            else
            {
                if (dataFile.getLinkType() == 1 && dataFile.getMode() == 2)
                {

                    int mode = dataFile.getBorderStyle();

                    if (mode != 4)
                    {
                        clickactioninfo.setMode(mode);
                        if (dataFile.getSubType() == 0)
                        {
                            clickactioninfo.setLayer(dataFile.getCount());
                        }
                    }
                    else
                    {
                        clickactioninfo.setMode(5);
                    }

                }
                else
                {
                    if (!dataFile.getPath().equals(HyperlinkStrings.hyperlinkComboboxTitle))
                        clickactioninfo.setMode(11);
                    else
                        clickactioninfo.setMode(4);
                }
                clickactioninfo.setState(1);
                clickactioninfo.setName(dataFile.getPath());
                clickactioninfo.setPaint(dataFile);
                linkText = dataFile.getAnchor();
            }
        }
        else if (clickactioninfo != null && moveactioninfo != null && !isOpenHyperlinkDialog(clickactioninfo, moveactioninfo)
                || clickactioninfo != null || moveactioninfo != null)
        {
            dataFile = null;
            linkText = null;
        }
        else
        {
            FileLink hyperLink = attributeStyleManager.getHyperLink(para);
            if (showDialog)
            {
                if (hyperLink == null)
                {
                    Object[] aobj = { sheet, defaultShowText };
                    YozoApplication.getInstance().performActionFromApplication(654, aobj);
                }
                else
                {
                    hyperLink.caption = defaultShowText;
                    if (hyperLink.getLinkType() == 0)
                    {
                        YozoApplication.getInstance().performActionFromApplication(653, hyperLink);
                    }
                    else
                    {
                        Toast.makeText(editor.getContext(), R.string.yozo_ui_text_hyperlink_edit_not_support, Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            dataFile = (FileLink) link;
            linkText = (dataFile == null) ? null : dataFile.getAnchor();
        }
        if (clickactioninfo != null && moveactioninfo != null || dataFile != null)
        {
            actionBegin(editor, 0);
            editor.initActiveCompoundEdit();
            editor.stopViewEvent();
            markStart = editor.getSelectionStart();
            makrEnd = editor.getSelectionEnd();
            if ((clickactioninfo != null && moveactioninfo != null) && clickactioninfo.getPaint() != null)
            {
                attributeStyleManager.setClickActionInfo(attributeSet, clickactioninfo);
                attributeStyleManager.setMoveActionInfo(attributeSet, moveactioninfo);
                AttributeTextBuilder.setAttribute(attributeSet, 32728, clickactioninfo.getPaintId()); // choice: a SimpleAttributeSet's other attributes are its attributes (getOtherAttr); read back at :1930 with getAttribute(getOtherAttr(), 32728)
            }
            else if (clickactioninfo != null && moveactioninfo != null)
            {
                attributeStyleManager.setHyperLink(attributeSet, null);
                attributeStyleManager.setClickActionInfo(attributeSet, clickactioninfo);
                attributeStyleManager.setMoveActionInfo(attributeSet, moveactioninfo);
            }
            else
            {
                HyperlinkHandler.createBookmarkForDestdoc(dataFile, doc.getSysSheet());
                attributeStyleManager.setHyperLink(attributeSet, dataFile);
            }
            if (defaultShowText == null)
            {
                String temp = dataFile.getAnchor();
                if (markStart != makrEnd && (doc.getAreaEndOffset(markStart) != makrEnd || makrEnd - 1 != markStart))
                {
                    doc.remove(markStart, makrEnd - markStart);
                }
                long len = temp != null ? temp.length() : 0;
                doc.insertString(markStart, temp, attributeSet);
                editor.getCaret().moveTo(len + markStart);
            }
            else
            {
                long length;
                if (markStart == makrEnd)
                {
                    long hyperlinkStart = PUtilities.getHyperlinkstart(editor, noBlankRange[2]);
                    if (hyperlinkStart == -1)
                    {
                        hyperlinkStart = TextUtils2.getWordStart(doc, noBlankRange[2]);
                    }
                    makrEnd = PUtilities.getHyperlinkend(editor, noBlankRange[3]);
                    if (makrEnd == -1)
                    {
                        makrEnd = TextUtils2.getWordEnd(doc, noBlankRange[2]);
                    }

                    if (doc.getContentType() == 14)
                    {
                        TextEditor textObject = editor.getTextObject();
                        if (textObject != null && textObject.getSolidObject() != null
                                && textObject.getSolidObject().getObjectType() == 23)
                        {
                            int textOffset = textObject.getTextString().indexOf(7) + 1;
                            markStart = doc.getAreaStartOffset(hyperlinkStart) + textOffset;
                            if (hyperlinkStart < markStart)
                            {
                                if (markStart > makrEnd)
                                    markStart = makrEnd;
                            }
                            else
                            {
                                markStart = hyperlinkStart;
                            }
                        }
                        else
                        {
                            markStart = hyperlinkStart;
                        }
                    }
                    else
                    {
                        markStart = hyperlinkStart;
                    }
                    if (linkText != null && !defaultShowText.equals(linkText))
                    {
                        doc.remove(markStart, makrEnd - markStart);
                        doc.insertString(markStart, linkText, attributeSet);
                        EditorControl caret = editor.getCaret();
                        caret.moveTo(markStart);
                        caret.moveDot(linkText.length() + markStart);
                    }
                    else
                    {
                        length = makrEnd - markStart;
                        doc.setLeafAttributes(markStart, length, attributeSet);
                    }

                }
                else
                {
                    if (linkText != null && !defaultShowText.equals(linkText))
                    {
                        long tempend = makrEnd - 1;
                        long lineend = doc.getAreaEndOffset(tempend);
                        if (lineend == makrEnd)
                            makrEnd = tempend;
                        doc.remove(markStart, makrEnd - markStart);

                        doc.insertString(markStart, linkText, editor.getInputAttributes());
                        EditorControl caret = editor.getCaret();
                        caret.moveTo(markStart);
                        caret.moveDot(linkText.length() + markStart);

                        length = linkText.length();
                    }
                    else
                    {
                        length = makrEnd - markStart;
                    }
                    doc.setLeafAttributes(markStart, length, attributeSet);

                }
            }
            doc.getUpdatemanager().checkRange(markStart, makrEnd, 2);

            editor.startViewEvent();
            actionEnd(editor, 15);
            editor.fireUndoableEditUpdate("插入超链接");
        }
        PresentationModel model = (PresentationModel) ColorHelper.getModel(editor.getDocument());
        if (model != null && model.getSpanX() != null && model.getSpanX().getView() != null)
        {
            model.getSpanX().getView().changeEditorBackground();
        }
    }

    /**
     * 打开超链接
     */
    @Override
    public void openHyperlink(STWord editor)
    {
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();

        AttributeStyleManager attributeStyleManager = ((AttributeStyleManager) doc.getAttributeStyleManager());
        if (markStart < markEnd)
        {
            long markEndT = markEnd - 1;
            Paragraph para = doc.getParagraph(markEndT);
            if (markEnd == para.getEndOffset(doc))
            {
                markEndT--;
            }
            if (markEndT < markStart)
            {// 此时markStart与markEnd实际上是同一个字符
                markEnd = markStart;
            }
            else
            {
                markEnd = markEndT;
            }
        }
        else if (markStart == markEnd)
        {// 为防止跨越两个面板域，进行这些操作
            Paragraph para = doc.getLeaf(markStart);
            long paraStart = doc.getParagraph(markStart).getStartOffset(doc);
            if (attributeStyleManager.getHyperLink(para) == null && attributeStyleManager.getClickActionInfo(para) == null
                    && attributeStyleManager.getMoveActionInfo(para) == null && markStart > paraStart)
            {
                markStart -= 1;
            }
        }
        long hyperlinkStart = PUtilities.getHyperlinkstart(editor, markStart);
        long hyperlinkEnd = PUtilities.getHyperlinkend(editor, markStart != markEnd ? markEnd - 1 : markStart);
        if (hyperlinkStart != -1 && hyperlinkEnd == -1 && markEnd > doc.getLeafEndOffset(hyperlinkStart))
            hyperlinkEnd = PUtilities.getHyperlinkend(editor, doc.getLeafEndOffset(hyperlinkStart) - 1);
        if (hyperlinkStart != -1 && hyperlinkEnd != -1)
        {
            Paragraph leaf = doc.getLeaf(hyperlinkStart);
            FileLink linkInfo;
            ShapeStyle aoInfo = attributeStyleManager.getClickActionInfo(leaf.getAttributes());
            if (aoInfo != null)
            {
                aoInfo.setVisited(true);
                linkInfo = aoInfo.getPaint();
                if (linkInfo != null)
                {
                    linkInfo.setModified(true);
                    LinkHandler.handleLink(editor.getContext(), linkInfo);
                }

            }
            else
            {
                linkInfo = attributeStyleManager.getHyperLink(leaf.getAttributes());
                if (linkInfo != null)
                {
                    linkInfo.setModified(true);
                    LinkHandler.handleLink(editor.getContext(), linkInfo);
                }
            }

            WPDocument wdoc = (WPDocument) doc;
            ChangeEvent event = wdoc.createSpecialEvent(doc, hyperlinkStart, hyperlinkEnd - hyperlinkStart, 65536, 0);
            wdoc.fireChangedUpdate(event);
            actionEnd(editor, 15);
        }
    }

    /**
     * 选区删除超链接。
     */
    @Override
    public void removeHyperlink(STWord editor)
    {
        if (!actionBegin(editor, 0))
        {
            return;
        }

        Document2 doc = editor.getDocument();
        long markStart = editor.getSelectionStart();
        long markEnd = editor.getSelectionEnd();

        if (markStart == markEnd)
        {
            long paraStart = doc.getAreaStartOffset(markStart);
            Paragraph para = doc.getLeaf(markStart);
            if (!PUtilities.isValidateActioninfo(para, (AttributeStyleManager) doc.getAttributeStyleManager()))
            {
                if (paraStart < markStart)
                {
                    markStart -= 1;
                }
            }
        }
        else if (markStart < markEnd)
        {
            long markEndT = markEnd - 1;
            Paragraph para = doc.getParagraph(markEndT);
            if (markEnd == para.getEndOffset(doc))
            {
                markEndT--;
            }
            if (markEndT < markStart)
            {// 此时markStart与markEnd实际上是同一个字符
                markEnd = markStart;
            }
            else
            {
                markEnd = markEndT;
            }
        }
        long tempStart = PUtilities.getHyperlinkstart(editor, markStart);
        long tempEnd = PUtilities.getHyperlinkend(editor, markEnd);
        if (tempEnd != -1)
        {
            markEnd = tempEnd;
        }
        markStart = tempStart;
        if (markStart != -1)
        {
            editor.initActiveCompoundEdit();
            editor.stopViewEvent();
            AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
            SimpleAttributeSet tempSa = new SimpleAttributeSet();
            attributeStyleManager.setHyperLink(tempSa, null);
            ShapeStyle clickActionInfo = attributeStyleManager.getClickActionInfo(tempSa);
            if (clickActionInfo != null)
                clickActionInfo.setState(0);
            attributeStyleManager.setClickActionInfo(tempSa, null);
            attributeStyleManager.setMoveActionInfo(tempSa, null);
            doc.setLeafAttributes(markStart, markEnd - markStart, tempSa);
            doc.getUpdatemanager().checkRange(markStart, markEnd, 2);
            PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
            if (model != null && model.getSpanX() != null && model.getSpanX().getView() != null)
            {
                model.getSpanX().getView().changeEditorBackground();
            }
            editor.startViewEvent();
            editor.fireStatusEvent();
            editor.fireUndoableEditUpdate("删除超链接");
            actionEnd(editor, 15);
        }
    }

    /**
     * 处理不完备的超链接属性
     */
    public void setActionInfo(STWord editor)
    {
        Document2 doc = editor.getDocument();
        Host sheet = (Host) doc.getAuxSheet();
        AttributeStyleManager attributeStyleManager = ((AttributeStyleManager) doc.getAttributeStyleManager());
        new SimpleAttributeSet();
        long[] noBlankRange = editor.getSelectionArray2();
        long markStart = noBlankRange[2];
        long makrEnd = noBlankRange[3];
        long lineStart = doc.getAreaStartOffset(markStart);
        Paragraph para = doc.getLeaf(markStart);
        ShapeStyle clickactioninfo = attributeStyleManager.getClickActionInfo(para);
        ShapeStyle moveactioninfo = attributeStyleManager.getMoveActionInfo(para);
        FileLink dataFile = attributeStyleManager.getHyperLink(para);
        if (dataFile == null && markStart == makrEnd && markStart > lineStart)
        {
            para = doc.getLeaf(markStart - 1);
            clickactioninfo = attributeStyleManager.getClickActionInfo(para);
            moveactioninfo = attributeStyleManager.getMoveActionInfo(para);
            dataFile = attributeStyleManager.getHyperLink(para);
        }
        if (dataFile != null && clickactioninfo == null && moveactioninfo == null)
        {
            clickactioninfo = new ShapeStyle(sheet, 0);
            moveactioninfo = new ShapeStyle(sheet, 1);
            if (dataFile.getLinkType() == 1 && dataFile.getMode() == 2)
            {

                int mode = dataFile.getBorderStyle();

                if (mode != 4)
                {
                    clickactioninfo.setMode(mode);
                    if (dataFile.getSubType() == 0)
                    {
                        clickactioninfo.setLayer(dataFile.getCount());
                    }
                }
                else
                {
                    clickactioninfo.setMode(5);
                }

            }
            else
            {
                if (!dataFile.getPath().equals(HyperlinkStrings.hyperlinkComboboxTitle))
                    clickactioninfo.setMode(11);
                else
                    clickactioninfo.setMode(4);
            }
            clickactioninfo.setState(1);
            clickactioninfo.setName(dataFile.getPath());
            clickactioninfo.setPaintId(attributeStyleManager.getAttribute(para.getOtherAttr(), 32728));
        }
        if (clickactioninfo != null)
        {
            clickactioninfo.getState();
        }
        if (moveactioninfo != null)
        {
            moveactioninfo.getState();
        }

    }

    /**
     * 对选区设置属性信息.
     *
     * @param editor
     *            RunEditor
     * @param noBlankRange
     *            不连续区域.
     * @param attrSet
     *            属性.
     */
    public void setLeafAttributes(STWord editor, long[] noBlankRange, AttributeSet2 attrSet)
    {
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        long selectionStart = editor.getSelectionStart();
        long markStart = noBlankRange != null && noBlankRange[0] == 1 ? noBlankRange[2] : selectionStart;
        AttributeStyleManager attributeStyleManager = ((AttributeStyleManager) doc.getAttributeStyleManager());
        long[] ranges;
        if (((AttributeStyleManager) doc.getAttributeStyleManager()).isMaster(doc.getSection(markStart).getAttributes()))
        {
            // 母版页及模板编辑，不考虑不连续区域
            long markEnd = editor.getSelectionEnd();
            if (noBlankRange != null && noBlankRange[0] == 1)
                markEnd = noBlankRange[3];
            Paragraph para = doc.getParagraph(markStart);
            long nAreaStart = para.getStartOffset(doc);
            long nAreaEnd = para.getEndOffset(doc);
            ranges = new long[] { 1, 0, nAreaStart,
                    nAreaEnd < markEnd ? doc.getParagraph(markEnd - 1).getEndOffset(doc) : nAreaEnd };
        }
        else
        {
            ranges = noBlankRange;
        }

        long[] rangeTypes = null;
        if (ranges != null && ranges.length >= ranges[0] * 2 + 2)
        {// 对不连续区域的设置

            if (ranges[0] == 1 && ranges[2] == ranges[3])
            {
                long pos = ranges[2];
                short[] arr = attributeStyleManager.addAttrToShortArray(((SimpleAttributeSet) editor.getInputAttributes()).getAttributes(doc), attrSet);
                editor.setInputAttrbutes(new SimpleAttributeSet(arr));
                if (doc.getParagraph(pos).getLength(doc) == 1)
                    doc.setLeafAttributes(pos, 1, attrSet);
                editor.startViewEvent();
                return;
            }
            long[][] split = FloatView.getFloatPositions(editor, attrSet, ranges); // choice: twin WordControlAdapter:712 splits the ranges with FloatView.getFloatPositions in the same passage
            if (split != null && split[0].length > 0)
            {
                ranges = split[0];
                rangeTypes = split[1];
            }
            SimpleAttributeSet sas = ControlUtil.copyAttributes((WPDocument) doc, attrSet);
            SimpleAttributeSet sas2 = sas.copy();
            sas.removeAttribute(107); // choice: twin SimpleTextEditActions.setLeafAttributes drops 107 from the type-1 set and 106 from the type-2 set
            sas2.removeAttribute(106);
            int count = (int) (ranges[0]);
            for (int i = count; i > 0; i--)
            {
                long noblankStart = ranges[i * 2];
                long noblankEnd = ranges[i * 2 + 1];
                Paragraph npara = doc.getParagraph(noblankEnd - 1);
                if (noblankEnd > noblankStart && npara != null && noblankEnd + 1 == npara.getEndOffset(doc))
                {
                    noblankEnd += 1;
                }
                AttributeSet2 tempSet;
                if (rangeTypes != null)
                {
                    long rangeType = rangeTypes[i - 1];
                    if (rangeType == 0)
                    {
                        tempSet = attrSet;
                    }
                    else if (rangeType == 1)
                    {
                        tempSet = sas;
                    }
                    else if (rangeType == 2)
                    {
                        tempSet = sas2;
                    }
                    else
                    {
                        continue;
                    }
                }
                else
                {
                    tempSet = attrSet;
                }
                doc.setLeafAttributes(noblankStart, noblankEnd - noblankStart, tempSet);
            }
        }
        else
        {
            // 对从markStart开始的单词设置属性
            long[] wrr = PUtilities.getWordStartAndEnd(doc, markStart, new long[2]);
            long nAreaStart = wrr[0];
            long nAreaEnd = wrr[1];
            if (nAreaStart <= markStart && nAreaEnd > markStart && nAreaEnd > nAreaStart)
            {
                Paragraph para = doc.getParagraph(nAreaEnd);
                long wordEnd = nAreaEnd;
                if (nAreaEnd > nAreaStart && para != null && nAreaEnd + 1 == para.getEndOffset(doc))
                {
                    wordEnd = nAreaEnd + 1;
                }
                long[][] split = FloatView.getFloatPositions(editor, attrSet, new long[] { 1, 0, nAreaStart, wordEnd }); // choice: as above (WordControlAdapter:712 twin)
                if (split != null && split[0].length > 0)
                {
                    ranges = split[0];
                    rangeTypes = split[1];
                }
                SimpleAttributeSet addSet = ControlUtil.copyAttributes((WPDocument) doc, attrSet);
                SimpleAttributeSet addSet2 = addSet.copy();
                addSet.removeAttribute(107); // choice: as above (SimpleTextEditActions.setLeafAttributes twin)
                addSet2.removeAttribute(106);
                int count = (int) (ranges[0]);
                for (int i = count; i > 0; i--)
                {
                    AttributeSet2 tempSet;
                    if (rangeTypes != null)
                    {
                        long rangeType = rangeTypes[i - 1];
                        if (rangeType == 0)
                        {
                            tempSet = attrSet;
                        }
                        else if (rangeType == 1)
                        {
                            tempSet = addSet;
                        }
                        else if (rangeType == 2)
                        {
                            tempSet = addSet2;
                        }
                        else
                        {
                            continue;
                        }
                    }
                    else
                    {
                        tempSet = attrSet;
                    }
                    doc.setLeafAttributes(nAreaStart, wordEnd - nAreaStart, tempSet);
                }
                editor.getInputAttrManager().updateCurrentAttrs();
            }
            else
            {
                short[] arr = attributeStyleManager.addAttrToShortArray(((SimpleAttributeSet) editor.getInputAttributes()).getAttributes(doc), attrSet);
                editor.setInputAttrbutes(new SimpleAttributeSet(arr));
                if (doc.getParagraph(markStart).getLength(doc) == 1)
                    doc.setLeafAttributes(markStart, 1, attrSet);
            }
        }

        PresentationModel model = (PresentationModel) ColorHelper.getModel(editor.getDocument());
        if (model != null && model.getSpanX() != null && model.getSpanX().getView() != null)
        {
            model.getSpanX().getView().changeEditorBackground();
        }

        editor.startViewEvent();
    }

    /**
     * 对选择区域段落设置属性.
     *
     * @param editor
     *            RunEditor
     * @param noblankRange
     *            不连续区域.
     * @param attrSet
     *            属性.
     */
    @Override
    public void setParagraphAttributes(STWord editor, long[] noblankRange, AttributeSet2 attrSet)
    {
        editor.stopViewEvent();
        Document2 doc = editor.getDocument();
        if (noblankRange == null || noblankRange.length < noblankRange[0] * 2 + 2)
        {
            long markPos = editor.getCaret().getDot();
            doc.setParagraphAttributes(markPos, 1, attrSet);
        }
        else
        {
            long noblankStart = 0;
            long noblankEnd = 0;
            int count = (int) (noblankRange[0]);
            for (int i = count; i > 0; i--)
            {
                noblankStart = noblankRange[i * 2];
                noblankEnd = noblankRange[i * 2 + 1];
                if (noblankStart == noblankEnd)
                {
                    doc.setParagraphAttributes(noblankStart, 1, attrSet);
                }
                else
                {
                    while (noblankStart < noblankEnd)
                    {
                        doc.setParagraphAttributes(noblankStart, 1, attrSet);
                        Paragraph para = doc.getParagraph(noblankStart);
                        noblankStart = para.getEndOffset(doc);
                    }
                }
            }
        }
        editor.startViewEvent();
    }

}
