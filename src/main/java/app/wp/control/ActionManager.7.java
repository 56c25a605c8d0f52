package app.wp.control;

import android.util.Log;
import android.util.SparseArray;

import com.syrotro.bean.CommentRange;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.ChartUtils;
import emo.commonkit.ShapeUtils;
import emo.doors.settings.AppSettings;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.ss.embed.EmbedTable;
import emo.style.TableDefaults;
import emo.system.MessageDialog;
import emo.table.control.TableControlUtil;
import emo.table.model.TableModelOps;
import emo.table.util.TableCellUtil;
import emo.table.view.TableViewFactory;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.layout.FloatTableView;
import app.shape.edit.LayoutHelper;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;

public class ActionManager extends DrawingState {

    public CommentRange mCommentRange = null;
    private SparseArray<EmbedTable> embedTables = new SparseArray<>();

    public void insertBreakSign(STWord word, int type) {
        if(!actionBegin(word, 1023)){
            return;
        }
        if(!word.checkInsert(word.getSelectionStart(), word.getSelectionEnd() - word.getSelectionStart())){
            return;
        }
        word.initActiveCompoundEdit();
        word.stopViewEvent();
        long[] marks = word.getSelectionArray2();

        long eStart = WpTextUtils.getLockState(word.getCaret().getPosition());
        if(eStart != 0){
            word.startViewEvent();
            return;
        }

        Document2 doc = word.getDocument();
        long start = marks[2];
        long end = marks[3];
        AttributeSet2 attr = word.getInputAttributes();
        if(FTControlUtil.isInFTTable(word) && type != 2) {
            long beginPos = start;
            if(type == 0) {
                TableModel table = TableUtils.getTableAtOffset(start, doc);
                RowElement row = table.getRow(start, doc);
                beginPos = row.getStartOffset();
                beginPos = TableModelOps.getNextRowOffset(doc, beginPos, true);
                FUtilities.adjustKeySeleForComment(word, beginPos, false);
                doc.insertBreak(beginPos, attr, type, -1);
                beginPos++;
            } else if (type == 1){
                beginPos = TableControlUtil.getSuitedOffset(word, true);
            }
            word.startViewEvent();
            word.getCaret().moveTo(beginPos, false);
            word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_BREAK);
            return;
        }

        if((type == 0 || type == 1)){
            if( start != doc.getParagraph(start).getStartOffset(doc)){
                if(!ControlUtil.isBreakChar(word.getText(start - 1, 1).charAt(0))){
                    if(start == end){
                        start = AttrApplier.adjustOffset(word, start);
                        end = start;
                    }
                    word.insertString(start, "\n", attr);
                    start += 1;
                }
            }
        }else if(type != 2 && start == end){
            start = AttrApplier.adjustOffset(word, start);
            end = start;
        }
        int selectionType = FTControlUtil.getSelection(word);
        boolean inFTTable = FTControlUtil.isInFTTable(word);
        if(inFTTable
                && (selectionType == 2 || selectionType == 4)
                && type == 2){
            end = TableUtils.getTableContaining(start, doc).getCell(start, doc).getEndOffset();
        } else if(inFTTable || type == 3){
            end = start;
        }
        word.remove(start, end - start);

        FUtilities.adjustKeySeleForComment(word, start, false);
        word.getCaret().setPosition(start);
        doc.insertBreak(start, word.getInputAttributes(), type, -1);
        word.startViewEvent();
        word.getCaret().moveTo(start + 1, false);
        word.getMediator().deSelectAll();
        word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_BREAK);
        AttrApplier.refreshView(word);
        actionEnd(word, 15);
    }

    @Override
    public void insertChart(STWord eWord, int[] seriesCounts) {
        if(!actionBegin(eWord, 1023)){
            return;
        }
        eWord.initActiveCompoundEdit();
        Document2 doc = eWord.getDocument();
        long start = eWord.getSelectionStart();
        eWord.getSelectionEnd();
        EditableObject object;
        ViewController controller = eWord.getMediator().getView();
        float zoom = eWord.getZoom();
        com.android.a.a.ae rect2 = eWord.getVisibleRect(); //得到显示区域
        ParagraphView paragraphView = ViewUtil.findViewAt(eWord, ((rect2.a + rect2.c/2)/zoom), ((rect2.b + rect2.d/2)/zoom));
        if(paragraphView != null) {
            ((WPShapeView)controller).setViewLocation(new com.android.a.a.d.n.b(paragraphView.getX()*zoom, paragraphView.getY()*zoom));
        }

        EmbedTable embed = new EmbedTable(doc.getAuxSheet().getWorkbook(), 10, 6, eWord.getZoom());
        int seriesRowCol = (seriesCounts[0]<<16)+seriesCounts[1];
        object = ChartUtils.createChart(embed.getSheet(), seriesRowCol);

        if(object != null) {
            ((ShapeObject)object).setCanFlip(true);
            embed.setObjectId(object.getObjectId());
            getMeditor(eWord).select(object, true, false, false);
            embedTables.put(object.getObjectId(), embed);
            object.setLayoutType((byte) 5);
            setEquObjectPosition(object, controller);
        }
        doc.fireUndoableEditUpdate(eWord.getMediator().getModel().addObject(object));
        // no auto caption for offsets in [1L << 60, 5L << 60)
        if(eWord.getMediator() != null && (start < 1152921504606846976L
                || start >= 5764607523034234880L)){
            CaptionHandler handler = (CaptionHandler) doc.getHandler(16);
            handler.insertAutoCaption(CaptionConstantsObj.CHECK[0], eWord, start);
        }
        eWord.fireUndoableEditUpdate(CommandLabels.INSERT_CHART);
        actionEnd(eWord, 15);

        //select one loaded object...
        FloatTableView[] views = LinkRangeUtil.getAllLinkRange(eWord, false);
        if(views == null || views.length == 0){
            return;
        }
        for(FloatTableView view : views){
            if(view.getWorkTable() == null){
                continue;
            }
            if(view.getWorkTable().getSheet().getId() == embed.getSheet().getId()){
                view.selected = true;
                boolean show = eWord.getCaret().isShowing();
                eWord.getCaret().setShowing(false);
                eWord.getCaret().setExtending(false);
                eWord.getCaret().setMark(view.getStartOffset(doc));
                eWord.getCaret().moveDot(view.getEndOffset(doc));
                eWord.getCaret().setShowing(show);
                LinkRangeUtil.beginTableEdit(view, eWord);
                return;
            }
        }
    }

    public void insertComment(STWord word, long start, long length, boolean showTransaction) {
        word.initActiveCompoundEdit();
        if(ControlUtil.shouldDeselect(word.getComponentType())){
            word.getMediator().deSelectAll();
        }
        actionBegin(word, EditModeUtil.getEditMode(word.getDocument()) == 2 ? 1022 : 1023);
        if(word.getComponentType() != 25){
            ControlUtil.prepareCommentInsert(word);
        }
        word.stopViewEvent();
        CommentHandler handler = (CommentHandler) word.getDocument().getHandler(3);
        handler.creatWordComment(word, start, start + length);
        word.startViewEvent();
        if(showTransaction){
            word.fireUndoableEditUpdate("\u63d2\u5165\u6279\u6ce8");
        }
        if(handler.getCommentCount() == 1){
            double zoom = word.getZoom();
            EditableObject wordComment = handler.getWordComment(0);
            if(word.getComponentType() == 0){
                ControlUtil.layoutCommentArea(word, wordComment, zoom);
            }
        }
        actionEnd(word, 15);
    }

    /**
     * 插入
     */
    public void insertComment(final STWord word, final boolean showTransaction) {
        long start = word.getSelectionStartForNote();
        long end = word.getSelectionEndForNote();
        if(start == end){
            Document2 doc = word.getDocument();
            long paraStart = doc.getParagraph(start).getStartOffset(doc);
            long startF = -1;
            long endF   = -1;
            if(isCommentIgnoreChar(doc.getChar(start))){
                for(long offset = start - 1; offset > paraStart; offset--){
                    if(isCommentIgnoreChar(word.getDocument().getChar(offset))){
                        continue;
                    }
                    startF = ControlUtil.findCommentStart(word, offset);//向左找 起始
                    endF   = ControlUtil.findCommentEnd(word, offset);//向右找 结束
                    break;
                }
            }else{
                if(start == paraStart){
                    startF = start;
                }else if(start > paraStart){
                    if(doc.getChar(start - 1) == ' '){
                        startF = start;
                    }
                }
                if(startF == -1){
                    startF = ControlUtil.findCommentStart(word, start);//向左找 起始
                }
                endF   = ControlUtil.findCommentEnd(word, start);//向右找 结束
            }
            if(startF != -1 || endF != -1) {
                if(startF != -1){
                    start = startF;
                }
                if(endF != -1){
                    end = endF;
                }
            }else{
                start = paraStart;
                end = start;
            }
            Log.d("","");
        }
        insertComment(word, start, end - start, showTransaction);
        mCommentRange = new CommentRange(start, end);
    }

    /**
     * 在选中处插入列
     * @param isAfter  在当点的前一列前插入true, 否则在当前列以后插入
     */
    @Override
    public void insertFTColumn(STWord eWord, boolean isAfter) {
        if(!actionBegin(eWord, 1023)){
            return;
        }
        Document2 doc = eWord.getDocument();
        long[] suitedRanges = FTControlUtil.getSuitedRange(eWord);
        TableModel table = FTControlUtil.getCorrectTable(doc, suitedRanges[0], suitedRanges[suitedRanges.length - 1]);
        if(table.getTableAttr().isReadOnly()){
            MessageDialog.showOnUiThread("w11070");
            return;
        }
        long offset = eWord.getSelectionStart();
        if(!AttrApplier.isEditAllowed(offset, eWord)){
            return;
        }
        //行是否需要反序
        boolean inverse = table.getTableAttr().getDirection() == 1;
        ArrayList<RowElement> rows = table.getRows();
        int colCount = rows.size();
        int[] rowAndCol = TableModelOps.getColumnRangeOfOffsets(table, doc, suitedRanges, isAfter ^ inverse);
        for(int i = 0 ; i < colCount ; i++){
            int count = rows.get(i).getChildrenCount();
            int columnEnd = rows.get(i).getCellAt(count - 1).getRange().getEndColumn() + 1;
            rowAndCol[1] = rowAndCol[1] >= columnEnd ? columnEnd - 1 : rowAndCol[1];
            if(rowAndCol[1] + count >= 64){
                MessageDialog.showOnUiThread("w10306");
                return;
            }
        }
        TableView tableView = TableUtils2.findTableView(table, eWord);
        if (tableView == null) return;

        long[] handledRanges;
        String label;
        eWord.stopViewEvent();
        eWord.initActiveCompoundEdit();

        handledRanges = FTControlUtil.filterRanges(TableModelOps.trimSelectionRange(doc, suitedRanges, isAfter ^ inverse));

        TableModelOps.fitTableWidth(table, tableView.getWindowWidth());
        if(isAfter){//实际是在前面插入一列
            label = CommandLabels.INSERT_COLUMN_LEFT;
        }else{
            label = CommandLabels.INSERT_COLUMN_RIGHT;
        }
        TableControlUtil.deselectObjects(eWord, false);
        eWord.startViewEvent();
        eWord.getCaret().setAdjusting(true);
        eWord.getCaret().placeAt(handledRanges[0], false);
        eWord.getCaret().setAdjusting(false);
        eWord.getCaret().setExtendMode(false);
        eWord.getCaret().selectRanges(handledRanges);
        eWord.fireUndoableEditUpdate(label);
        actionEnd(eWord, 15);
    }
    /**
     * 多选时认为是在多行上插入
     * @param above 若为上面插入则为true,否则为false
     */
    @Override
    public void insertFTRow(STWord eWord, boolean above) {
        if(!actionBegin(eWord, 1023)){
            return;
        }
        if(!AttrApplier.isEditAllowed(eWord.getSelectionStart(), eWord)){
            return;
        }
        eWord.initActiveCompoundEdit();
        long[] marks = eWord.getSelectionArray2();
        int selectCount = (int) marks[0];
        TableModel table;
        boolean isJustCell = false;
        int ftState = eWord.getFTState().getState();
        if(ftState == 29){
            table = FTControlUtil.getT1()[0];
            isJustCell = true;
            marks[3] = table.getEndOffset();
        }else{
            if(marks[2] == marks[3]){
                table = TableUtils.getTableContaining(marks[2], eWord.getDocument());
            }else{
                table = FTControlUtil.getCorrectTable(eWord.getDocument(), marks);
            }
        }
        if(table == null){
            return;
        }
        if(table.getTableAttr().isReadOnly()){
            MessageDialog.showOnUiThread("w11070");
            return;
        }
        eWord.stopViewEvent();
        boolean startCellOnly = ftState == 3;
        if(MainApp.getInstance().getAppType() == 2){
            int[] result = TableModelOps.computeRowsForInsert(table, eWord.getDocument(), FTControlUtil.getSuitedRange(eWord), above, startCellOnly);
            if(table.getRows().size() + result[2] >= 40) {
                MessageDialog.showOnUiThread("w10307");
                return;
            }
        }
        long start = marks[2];
        long end = marks[2] == marks[3] ? marks[2] : marks[selectCount * 2 + 1] - 1;
        int top = startCellOnly ? 0 : table.getRow(start, eWord.getDocument()).getIndex();
        int bottom = !(isJustCell || startCellOnly) ? table.getRow(end, eWord.getDocument()).getIndex() : table.getChildrenCount() - 1;
        if(isJustCell){
            TableModelOps.updateRowsAt(eWord.getDocument(), FTControlUtil.transformRange(marks[2], marks[3], table), above, startCellOnly);
        }else{
            TableModelOps.updateRowsAt(eWord.getDocument(), FTControlUtil.getSuitedRange(eWord), above, startCellOnly);
        }

        RowElement row = above ? table.getRow(top) : table.getRow(bottom+1);
        long offset = row.getStartOffset();
        if(table == null){return;}
        int end1 = above ? bottom : bottom + (bottom - top + 1);
        row = table.getRow(end1);
        end = row.getEndOffset();
        TableControlUtil.deselectObjects(eWord, false);
        eWord.startViewEvent();
        eWord.getCaret().setAdjusting(true);
        eWord.getCaret().placeAt(offset, false);
        eWord.getCaret().setAdjusting(false);
        eWord.getCaret().setExtendMode(false);
        eWord.getCaret().selectRegion(new long[]{offset, end}, 0);
        eWord.fireUndoableEditUpdate(above ? CommandLabels.INSERT_ROW_TOP : CommandLabels.INSERT_ROW_BOTTOM);
        actionEnd(eWord, 15);
    }
    public TableModel insertFTTable(STWord eWord, final long pos, TableDefaults defaultValue, boolean isInTextObject) {
        if(!actionBegin(eWord, 1023)){
            return null;
        }
        eWord.stopViewEvent();
        // inside a text object the compound edit has already been opened
        if(!isInTextObject)
        eWord.initActiveCompoundEdit();
        Document2 document = eWord.getDocument();
        long start = pos;

        // 插入 word 表格的处理逻辑
        STAttrStyleManager m = document.getAttributeStyleManager();
        boolean righHidden = m.isCommentHidden(document.getLeaf(start).getAttributes());
        if (righHidden) {//去掉批注上符将表格插到非隐藏区
            start += 1;
        }
        //不能在批注字符前添加表格，跳过批注字符.
        CommentHandler handler = (CommentHandler)document.getHandler(3);
        if(handler.hasComment(start, start)){
            document.insertString(start, "\n", null);
            start++;
        }

        AttributeSet2 attr1 = document.getParagraph(start).getAttributes();
        SimpleAttributeSet destAttr = new SimpleAttributeSet(attr1, document);
        //删除段落边框设置
        if (m.getBorderSetting(destAttr) != null)            m.setBorderSetting(destAttr, null);
        if (m.getParaAboveBorder(destAttr) != null)            m.setParaAboveBorder(destAttr, null);
        if (m.getParaBelowBorder(destAttr) != null)            m.setParaBelowBorder(destAttr, null);
        if (m.getParaLeftBorder(destAttr) != null)            m.setParaLeftBorder(destAttr, null);
        if (m.getParaRightBorder(destAttr) != null)            m.setParaRightBorder(destAttr, null);
        if (m.getParaCentreBorder(destAttr) != null)            m.setParaCentreBorder(destAttr, null);
        //去掉多余段落设置
        if (m.getParaSpecialIndentType(destAttr) != 0)            m.setParaSpecialIndentType(destAttr, 0);
        if(m.getParaSpecialIndentValue(destAttr) != 0) m.setParaSpecialIndentValue(destAttr, 0);
        if(m.getParaLeftIndent(destAttr) != 0) m.setParaLeftIndent(destAttr, 0);
        //去除段落的底纹
        m.setParaShading(destAttr, null);

        defaultValue.setRowStyle(destAttr);
        AttributeSet2 attr3 = eWord.getInputAttrManager().getAttributesAt(start);
        SimpleAttributeSet destAttr2 = new SimpleAttributeSet(attr3, document);
        destAttr2.removeAttr(51);
        destAttr2.removeAttr(150);
        destAttr2.removeAttr(16428);
        LayoutHelper.getInstance().applyDefaults(destAttr2, document);
        defaultValue.setColumnStyle(destAttr2);
        boolean continuous = false;
        TableModel prevFloatTable = null;
        TableModel existentTable = TableUtils.getTableContaining(start, document);
        if(existentTable != null){
            if(existentTable.getCell(start, document).getCellAttr().isLocked()){
                int answer = MessageDialog.showOnUiThread("w50949");
                if(answer != 0){
                    return null;
                }
            }
        }
        if(ControlUtil.getCellType(start) == 0) {
            if (existentTable != null) {
                ElementContainer prevCell = existentTable.getCell(start, document);
                if(eWord.getViewType() == 0) {
                    if(prevCell.getCellAttr().getWrapType() > 0 && prevCell.getCellAttr().getWrapType() < 4) {
                        continuous = true;
                    }
                }
            } else {
                int origin = FTControlUtil.initTableAttr(document, start);
                if(origin > 0 && origin < 4) {
                    continuous = true;//连排
                }
            }
        }

        int method = defaultValue.getWidthMode();
        float defaultW = defaultValue.getColumnWidth();
        float tableD = 0;
        int bcs = defaultValue.getColumnCount();
        if (method == 0 && defaultW > 0) {
            tableD = defaultW * bcs;
            if (!AppSettings.isDebugMode()) {
                TableUtils.roundWithScale(tableD, AppSettings.getThemeIndex());
            }
        } else {
            prevFloatTable = TableUtils.getTableContaining(start - 1, document);
            if(prevFloatTable != null){
                float _tableWidth = prevFloatTable.getWidth();
                float pageWidth = TableViewFactory.getOffsetSpan(eWord, start);
                tableD = Math.abs(_tableWidth - pageWidth) < 1 ? _tableWidth : pageWidth;
            }else {
                tableD = TableViewFactory.getOffsetSpan(eWord, start);
            }
        }

        AttributeSet2 attr2 = eWord.getInputAttributes();

        ((AWHandler) document.getHandler(21)).handlerBreak(eWord, start, String.valueOf('\u000b'), attr2);
        TableModel newTable = document.insertFreeTable(start, attr2, defaultValue, null, tableD, TableUtils.getTableContaining(start, document) != null);

        // 与前面相邻的同样式表格合并
        int[] headerBorder = defaultValue.getBorderStyle();
        boolean success = false;
        prevFloatTable = TableUtils.getTableContaining(newTable.getStartOffset() - 1, document);
        if (prevFloatTable != null
                && TableUtils.isAdjacentTable(prevFloatTable, newTable)
                && headerBorder[0] == prevFloatTable.getTableAttr().getBorderStyle()[0]) {
            newTable = TableModelOps.mergeTables(document, prevFloatTable, newTable);
            success = true;
        }
        if (headerBorder != null && headerBorder[0] != 0) {
            TableCellUtil.applyBordersToTable(eWord, headerBorder, false, newTable);
            TableModelOps.clearContents(newTable);
        }


        if (newTable != null && continuous) {
            newTable.getTableAttr().setContinuous(continuous);
            SimpleAttributeSet tableAttrs = new SimpleAttributeSet();
            document.getAttributeStyleManager().setNeedRaoPai(tableAttrs, continuous);
            TextRangeElement textRangeElement = (TextRangeElement) newTable.getElement();
            textRangeElement.applyAttributes(tableAttrs, document.getAuxSheet());
        }

        long caretPos = success ? prevFloatTable.getEndOffset(): newTable.getStartOffset();
        eWord.startViewEvent();
        eWord.getCaret().moveTo(caretPos, false);
        eWord.getCaret().setAfterTableInsert(true);
        eWord.fireUndoableEditUpdate(CommandLabels.INSERT_TABLE);
        actionEnd(eWord, 15);

        return newTable;
    }

    public void insertFTTable(STWord eWord, TableDefaults value) {
        EditableObject[] selectedObject = eWord.getMediator().getSelectedObjects();
        boolean responseBegin = false;
        if(selectedObject != null && selectedObject.length == 1 && eWord.getTextObject() == null) {
            if (selectedObject[0].getObjectType() == 22) {
                selectedObject = ShapeUtils.filterSelectable(selectedObject);
            }
            if(selectedObject != null && selectedObject[0].getContentObject() instanceof TextObject) {
                eWord.initActiveCompoundEdit();
                TextObject textObject = (TextObject) selectedObject[0].getContentObject();
                eWord.getMediator().getView().beginEdit();
                eWord = textObject.getEWord();
                responseBegin = true;
            } else {
                FTControlUtil.deSelectShape(eWord);
            }
        }
        if(!AttrApplier.isEditAllowed(eWord.getSelectionStart(), eWord)){
            return;
        }
        long start = eWord.getSelectionStart();
        Document2 doc = eWord.getDocument();
        if(TableUtils.hasTableAt(doc, start)){
            TableModel table = TableUtils.getTableContaining(start, doc);
            if(table.getParent() != null){
                return;
            }
        }
        long position = WPShapeUtil.adjustShapeOffsetBackward(doc, start, -2);
        insertFTTable(eWord, position, value, responseBegin);
    }

    @Override
    public void insertFTTable(STWord word,
                              TableDefaults defaultValue, boolean isInTextObject) {
        ((EWord) word).getTableManager().getTableActionManager().insertTable(word, defaultValue, isInTextObject);
    }

    @Override
    public void insertHyperlink(STWord word, long start, long end, Object attr) {
        if(!actionBegin(word, 1023)){
            return;
        }
        if(!word.checkInsert(start, end - start)){
            return;
        }
        word.stopViewEvent();
        long o = insertHyperlinkModel(word, start, end, attr);
        word.startViewEvent();
        word.getCaret().setPosition(o);
        AttrApplier.refreshView(word);
        actionEnd(word, 15);
    }
    /**
     * 插入超级链接
     */
    @Override
    public void insertHyperlink(STWord word, Object attr) {
        long start = word.getSelectionStart();
        long end   = word.getSelectionEnd();
        insertHyperlink(word, start, end, attr);
    }

}
