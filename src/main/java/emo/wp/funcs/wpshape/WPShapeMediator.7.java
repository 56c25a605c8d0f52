package emo.wp.funcs.wpshape;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.n;

import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.api.text.model.Caret;
import app.table.action.EditorState;
import emo.i.i.layout.LayoutItem;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.doc.model.Paragraph;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ink.StrokeRenderer;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.MediaTypeDetector;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.ebeans.ThemeColors;
import emo.interfacekit.table.TableUtils;
import emo.layout.LayoutUpdater;
import emo.main.MainApp;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.resource.label.CommandLabels;
import emo.graphics.ShapeSelectionEvent;
import emo.g.style.BulletAttrs;
import app.shape.edit.CellChange;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.system.MessageDialog;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Members used here and declared in other parts of this class:
//   private long checkShapeOffset(long offset)
//   private float getCanvasWidth(EditableObject object, long offset)
//   private void revertPasteNum()
//   public void addLayer(int layer)
//   public void copy(EditableObject object)
//   public int[][] copy(Document2 document, long start, long end, CopyContext context)
//   public void remove(long start, long end)
//   public void setObjectLocation(EditableObject object, long offset)
//   public void synchronizeState(EditableObject[] objects)
/**
 * 文字处理模块中Shape，textBox功能处理
 */

public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator {

    protected WPDocument doc;

    private int[] shapeLayers;

    private int layerSize;

    private List<Object> list;
    private STWord textEditor;
    private Hashtable viewCollection;

    @Override
    public void cut(EditableObject object) {
        STWord word = getWord();
        if (word != null)
            word.getActionManager().editCut(word);
    }

    @Override
    public int[][] cut(Document2 doc, long start, long end, CopyContext ctx) {
        // The range is copied before it is removed, because the copy has to read content that the
        // remove deletes.
        int[][] attrs = copy(doc, start, end, ctx);
        remove(start, end);
        revertPasteNum();
        return attrs;
    }

    @Override
    public void deSelectAll(boolean updatePage) {
        if (view == null) return;
        STWord word = ((WPShapeView) view).getWord();

        if(word.isClipItemToPic())
            return;

        getSelectedObjects();

        int state = word.getComponentType();
        // Only component types 14 and 12 and multi-word types clear the selection; other types
        // keep it.
        if (state == 14 || state == 12 || ContentTypeUtil.isMultiWordType(state)) {
            super.deSelectAll(updatePage);
        }

        // The shape mouse flag is kept while shape mode 4 is active.
        if(MainApp.getInstance().getShapeMode() != 4)
            word.setShapeMouseFlag(false);
    }

    @Override
    public void delete(EditableObject obj) {
        STWord word = getWord();
        if (word != null) {
            EditableObject[] objects = word.getMediator().getSelectedObjects();
            if (objects == null) return;
            word.initActiveCompoundEdit();
            long off = ControlUtil.getObjectsOffset(doc, objects);
            boolean isInSGComment = WPShapeUtil.isObjectInEditor(objects[0]);
            boolean isInText = AttrApplier.isInText(word, off);
            boolean isInComment = WPShapeUtil.isInComment(doc, off);

            Edit edit = word.getMediator().deleteSelectObjects(doc.isStructureFlag());
            // The offset is read again after the delete because removing the objects can move the
            // anchor; the earlier value is used only for the text and comment checks.
            long off1 = ControlUtil.getObjectsOffset(doc, objects);
            // The caret is moved to the new offset only when the objects are outside comments and
            // text, and not inside an editor while revisions are tracked.
            if ((!isInSGComment || !doc.isTrackRevisions()) && !isInComment && !isInText) {
                EditableObject textBox = WPShapeUtil.getTextBoxByOffset(WPShapeUtil.getShapeOffset(word.getDocument(), objects[0]));
                if (textBox != null) {
                    textBox.setChanged(true);
                    word.getMediator().synchronizeState(textBox);
                }
                // Events are switched off so moving and hiding the caret does not notify caret
                // listeners; they are switched back on before leaving.
                word.getCaret().setEventEnabled(false);
                word.getCaret().setDot(off1, false);
                word.getCaret().setVisible(false);
                word.getCaret().setEventEnabled(true);
            }
            word.setAdjustVisible(true);
            doc.fireUndoableEditUpdate(edit);
            word.startViewEvent();
            word.fireUndoableEditUpdate(CommandLabels.CLEAR);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        shapeLayers = null;
        textEditor = null;
        viewCollection = null;
    }

    protected void doBeforeRemove(Vector<EditableObject> vector) {
    }

    @Override
    public void endInkMark() {
        // Yutong modes 2 and 6 keep the ink mark running.
        if (view.isInkMark() && getYutongMode() != 2 && getYutongMode() != 6) {
            getView().setInsertMark(false);
            setSelectMarkMode(false);
            setMarkRubberMode(false, false);
            if (getWord() != null) {
                getWord().setShapeMouseFlag(false);
            }
            synchronizeState(getSelectedObjects());
        }
    }

    @Override
    public void endMark() {
        getView().setInkMark(false);
        if (getView().isInsertMark())
            endInkMark();
        if (isSelectMarkMode())
            setSelectMarkMode(false, false);
        if(getMarkRubberMode())
            setMarkRubberMode(false, false);
        STWord word = getWord();
        if (word != null) {
            Caret caret = word.getCaret();
            // Collapsing to the dot drops any selection range that marking left behind.
            caret.collapseTo(caret.getDot());
        }
        synchronizeState(getSelectedObjects());
    }

    @Override
    public long filter(long startOff, long endOff) {
        return 0L;
    }

    public void fireStateChangeEvent(ShapeSelectionEvent e) {
        model.fireStateChangeEvent(e);
        // The event is recycled after it is fired, so callers must not use it afterwards.
        ShapeSelectionEvent.recycle(e);
    }

    public void fireStateChangeEvent2(ShapeSelectionEvent e, boolean focus) {
        ((WPShapeModel) model).fireStateChangeEvent(e, focus);
        ShapeSelectionEvent.recycle(e);
    }

    @Override
    public DoorsRecord getActiveCellSheet() {
        return getDocument().getAuxSheet();
    }

    @Override
    public int getAppType() {
        return 1;
    }

    protected float getCanvasWidth(EditableObject object) {
        long off = getWord().getCaret().getDot();
        return getCanvasWidth(object, off);
    }

    @Override
    public int getDefaultColumn() {
        return 11;
    }

    public int getDefaultTextAttr(Document2 doc) {
        short[] styles = new short[0];
        return AuxSheetUtil.getStyleSheet(doc).getAttribute(styles, 268435470);
    }

    @Override
    public int getDocFieldCount() {
        int count = 0;
        DoorsRecord sheet = getActiveCellSheet();

        Object value = sheet.getBook().getRecord(600001).getValue(4, 200);
        // No stored value counts as zero fields.
        if (value == null)
            return count;
        else
            count = ((Integer) value).intValue();
        return count;
    }

    @Override
    public Document2 getDocument() {
        // A document set on this mediator takes precedence over the model's.
        if (doc != null) return doc;
        return ((WPShapeModel) getModel()).getDocument();
    }

    public int getFlag() {
        return (0x2);
    }

    public int getHandlerType() {
        return 2;
    }

    public long getInsertObjectOffset(EditableObject obj) {
        STWord word = getWord();
        Document2 doc = word.getDocument();
        float zoom = word.getZoom();
        float coordX = obj.getPageX(),
                coordY = obj.getPageY();
        // Without a page position, the view location stands in as the base point.
        if (Float.isNaN(coordX) || Float.isNaN(coordY)) {
            com.android.a.a.d.n p = view.getViewLocation();
            coordX = (float) p.getX();
            coordY = (float) p.getY();
        }

        float xOff = obj.getShapeX();
        float yOff = obj.getShapeY();

        // Page coordinates are zoomed and shape coordinates are not, so only the page part is
        // divided. Example: zoom 2, page x 400 and shape x 30 give a hit test at 230.
        float scaledX = coordX / zoom;
        float scaledY = coordY / zoom;
        long off = ViewUtil.getOffset(word, xOff + scaledX, yOff + scaledY);
        if (off < 0)
            off = 0;

        com.android.a.a.ac p = new com.android.a.a.ac();
        p.setLocation(coordX, coordY);
        // When the hit lands on another page than the point, the test is repeated: at the shape's
        // right edge for component type 47 with an active sub word, otherwise at the start of the
        // paragraph 5 units below the point.
        if (!WPShapeUtil.isInSamePage(word, off, p)) {
            ParagraphView par = ViewUtil.getParagraphViewAt(word, (float) p.getX() / zoom, (float) p.getY() / zoom + 5);

            if (par != null) {
                if (ViewUtil.getComponentType(word, 0) == 47 && ControlUtil.hasActiveSubWord(word)) {
                    long tempOff = ViewUtil.getOffset(word, obj.getShapeX() + obj.getShapeWidth() + scaledX, obj.getShapeY() + scaledY);

                    // The new offset is kept only if it lies in the same story as the first hit;
                    // these early returns skip checkShapeOffset and adjustOffset.
                    if (tempOff != -1 && WpTextUtils.getStoryType(off) == WpTextUtils.getStoryType(tempOff))
                        return tempOff;
                } else {
                    long start = par.getStartOffset();

                    if (start != -1 && WpTextUtils.getStoryType(off) == WpTextUtils.getStoryType(start))
                        return start;
                }
            }
        }

        off = checkShapeOffset(off);
        off = WPShapeUtil.adjustOffset(doc, off);
        return off;
    }
    

    /**
     * Same as getInsertObjectOffset, but the base point is always the view location, whatever the
     * object's page position.
     */
    public long getInsertObjectOffset1(EditableObject obj) {
        STWord word = getWord();
        Document2 doc = word.getDocument();
        float zoom = word.getZoom();
        com.android.a.a.d.n p = view.getViewLocation();
        long off = ViewUtil.getOffset(word, obj.getShapeX() + (float) p.getX() / zoom,
                obj.getShapeY() + (float) p.getY() / zoom);
        if (off < 0)
            off = 0;

        com.android.a.a.ac point = new com.android.a.a.ac();
        point.setLocation(p.getX(), p.getY());
        if (!WPShapeUtil.isInSamePage(word, off, point)) {
            ParagraphView par = ViewUtil.getParagraphViewAt(word, (float) point.getX() / zoom, (float) point.getY() / zoom + 5);
            if (par != null) {
                if (ViewUtil.getComponentType(word, 0) == 47 && ControlUtil.hasActiveSubWord(word)) {
                    // 插入点，再次于SGWord进行命中测试
                    long tempOff = ViewUtil.getOffset(word, obj.getShapeX() + obj.getShapeWidth() + (float) p.getX() / zoom,
                            obj.getShapeY() + (float) p.getY() / zoom);
                    if (tempOff != -1 && WpTextUtils.getStoryType(off) == WpTextUtils.getStoryType(tempOff))
                        return tempOff;
                } else {
                    long start = par.getStartOffset();
                    if (start != -1 && WpTextUtils.getStoryType(off) == WpTextUtils.getStoryType(start))
                        return start;
                }
            }
        }

        off = checkShapeOffset(off);
        off = WPShapeUtil.adjustOffset(doc, off);
        return off;
    }

    public int getLayerIndex(int layer) {
        DoorsRecord sh = getDocument().getAuxSheet();
        // The layer array and its count are reloaded from aux keys 77 and 78 on every call,
        // replacing the cached fields. Only the first layerSize entries are searched; -1 means no
        // layer or no stored array.
        shapeLayers = (int[]) sh.getData(77, 1);
        if (shapeLayers == null) {
            return -1;
        }
        layerSize = (Integer) sh.getData(78, 1);
        for (int i = 0; i < layerSize; i++) {
            if (shapeLayers[i] == layer)
                return i;
        }
        return -1;
    }

    public List<Object> getList() {
        if (list == null) {
            // The list is built only on the first call by walking the paragraph views from offset
            // 0; later calls return the same list.
            list = new ArrayList<Object>();
            STWord word = ((WPShapeView) view).getWord();
            ParagraphView p = ViewUtil.getParagraphView(word, 0, false);
            while (p != null) {
                List<LayoutItem> layoutItems = p.getLayoutItems();
                if (layoutItems != null) {
                    for (LayoutItem layoutItem : layoutItems) {
                        Object object = layoutItem.getObject();
                        if (object instanceof ShapeObject) {
                            ShapeObject shape = (ShapeObject) object;
                            if (StrokeRenderer.isSelectableItem(shape)) {
                                StrokeRenderer.addShapeWithOffset(list, shape, p.getRowCount(), p.getX(), p.getY());
                            }
                        }
                    }
                }
                p = (ParagraphView) p.getNextView();
            }
        }
        return list;
    }

    protected long getPictureOffset(EditableObject object, int type, float posX, float posY) {
        STWord word = getWord();
        long off;
        if (type == 0) {
            Document2 doc = word.getDocument();
            off = word.getSelectionStart();
            long endOff = word.getSelectionEnd();
            //当前点击位置所在的图片进行删除，
            if (!view.isEditing()) {
                EditableObject[] objs = getSelectedObjects(2);
                objs = ShapeUtils.filterSelection(objs);
                if (objs != null && objs.length == 1) {
                    SolidObjectEditor editor = objs[0].getContent();
                    if (editor instanceof TextObject) {
                        TextObject bpe = (TextObject) editor;
                        off = bpe.getStartOffset();
                        endOff = bpe.getEndOffset();
                        // A text object without a valid range falls back to its shape anchor, with
                        // an empty range.
                        if (off == -1L || endOff == -1L) {
                            off = WPShapeUtil.getShapeOffset(doc, bpe.getSolidObject());
                            endOff = off;
                        }
                    } else if (objs[0].getLayoutType() == 6) {
                        off = WPShapeUtil.getShapeOffset(doc, objs[0]);
                        // An object with layout type 6 occupies one character at its anchor, so
                        // the range covers just that character.
                        endOff = off + 1;    //only one object, so add one
                    }

                }
            }
            if (!word.checkInsert(off, endOff - off)) return -1;
            if (off != endOff) {
                TableModel table = TableUtils.getTable(off, doc);
                if (table != null) {
                    ElementContainer ec1 = table.getCell(off, doc);
                    ElementContainer ec2 = table.getCell(endOff, doc);
                    // A range that spans two table cells is clipped to the first cell so the
                    // remove stays inside one cell.
                    if (ec1 != ec2) {
                        off = ec1.getStartOffset();
                        endOff = ec1.getEndOffset();
                    }
                }
                //如果是objectcontainer对象，则在objectcontainer外插入图片对象，删除原objectcontainer
                EditableObject[] obj = this.getSelectedObjects(0);
                boolean hasContainer = false;
                // A selected ObjectContainer is not removed; the picture goes in beside it.
                if (obj != null && obj[0] instanceof ObjectContainer)
                    hasContainer = true;
                if (!hasContainer)
                    word.remove(off, endOff - off, true, true, false);
                obj = this.getSelectedObjects(4);
                if (obj != null && doc.isTrackRevisions()) {
                    for (int i = 0; i < obj.length; i++) {
                        // Under revision tracking, selected objects keep their selection only when
                        // their operation is 7.
                        if(obj[i].getOperation() != 7) {
                            obj[i].setSelected(view, false);
                        }
                    }
                }
                word.getCaret().refresh();
            }
            off = WPShapeUtil.adjustOffset(doc, off);
        } else {
            Document2 doc = word.getDocument();
            off = word.getSelectionStart();
            if (view.isEditing()) {
                EditableObject editObject = view.getEditObject();
                off = WPShapeUtil.getShapeOffset(doc, editObject);
            } else {
                off = checkShapeOffset(off);
            }
            off = WPShapeUtil.adjustShapeOffset1(doc, off);
            setObjectLocation(object, off);
        }

        return off;
    }

    @Override
    public EditableObject[] getSelectedObjects(int keepSelectState) {
        if (getModel() == null) return null;

        // Bit 4 of keepSelectState includes sub-objects and bit 2 passes the result through
        // convertSelect. The result is null when nothing is selected, never an empty array.
        boolean includeSubObj = (keepSelectState & 4) != 0;
        EditableObject[] obj = ((WPShapeModel) getModel()).getAllObjects(includeSubObj);
        if (obj == null) return obj;
        EditableObject[] ret = null;
        // select is a shared buffer: it is filled and emptied under its own lock so concurrent
        // calls do not mix results.
        synchronized(select) {
            for (int i = 0; i < obj.length; i++) {
                if (obj[i] != null && obj[i].isSelected()) {
                    select.add(obj[i]);
                }
            }
            if (select.size() < 1) return null;
            if ((keepSelectState & 2) != 0) {
                ret = convertSelect(select);
            }
            if (ret == null) {
                ret = new EditableObject[select.size()];
                select.toArray(ret);
            }
            select.clear();
        }
        return ret;
    }

    @Override
    public EditableObject[] getSelectedObjectsAndComment(int keepSelectState) {
        Document2 doc = getWord().getDocument();
        boolean isAutoshape = FUtilities.hasAutoshape(doc, -1);
        boolean isComment = FUtilities.hasComments(doc, -1);
        if (!isAutoshape && !isComment)
            return null;
        EditableObject[] selects = getSelectedObjects(keepSelectState);
        // With no selected shapes, the comment shape being edited counts as the selection.
        if (selects == null) {
            if (isComment) {
                CommentHandler commentHandler = (CommentHandler) getWord().getDocument().getHandler(3);
                EditableObject obj = commentHandler.getEditCommentShape(getWord());
                if (obj != null) {
                    selects = new EditableObject[]{obj};
                }
            }
        }
        return selects;
    }

    public int[] getShapeLayers() {
        return shapeLayers;
    }

    @Override
    public int getTextBoxState() {
        STWord word = getWord();
        int type = word.getViewType();
        // View types 1 and 2 always report text box state 2.
        if (type != 1 && type != 2){
            return super.getTextBoxState();
        }else
            return 2;
    }

    public STWord getTextEditor() {
        // The editor is created once and reused.
        if (textEditor == null) {
            textEditor = ControlUtil.createTextEditor(getDocument().getSysSheet(),
                    13);
        }
        return textEditor;
    }

    @Override
    public WPShapeView getView(STWord word) {
        return (WPShapeView)viewCollection.get(word);
    }

    @Override
    public com.android.a.a.ae getViewPortSize() {
        STWord word = getWord();
        com.android.a.a.ae rect = word.getVisibleRect();
        return rect;
    }

    @Override
    public STWord getWord() {
        if (view == null) {
            return null;
        }
        STWord word = (STWord) view.getComponent();
        //编辑面板的editarea有可能为编辑页背景
        if(!ContentTypeUtil.isMultiWordType(word.getComponentType()))
            return word;
        EditorState state = ContentTypeUtil.getEditorState(word);
        if(state != null)
            return state.getActiveWord();
        return word;
    }

    @Override
    protected Edit group(EditModel model, int groupType, EditableObject prototype, EditableObject[] objs) {
        // With a current canvas, grouping is left to the superclass and the prototype is not
        // reselected.
        if (getCurrentCanvas() != null) {
            Edit result = super.group(model, groupType, prototype, objs);
            return result;
        }
        Edit ce = ((WPShapeModel) model).group(model, groupType,
                prototype, objs);
        if(getWord() != null)
            select(prototype, true, true, true);
        return ce;
    }

    public boolean hasPageNum(Paragraph par) {

        Document2 doc = getWord().getDocument();
        EditableObject[] objs = ((WPShapeModel) model)
                .getRangeObjects(par.getStartOffset(doc), par.getLength(doc));
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                SolidObjectEditor editor = objs[i].getContent();
                if (editor instanceof TextObject) {
                    TextObject obj = (TextObject) editor;
                    if (ViewUtil.isPageNumber(obj)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void initLayer() {
        if (shapeLayers == null) {
            Document2 doc = getDocument();
            // Only the first call creates the table: 100 slots with two base layers, -100 and -50,
            // counted in layerSize and stored under aux keys 77 and 78.
            shapeLayers = new int[100];
            shapeLayers[0] = -100;
            layerSize++;
            shapeLayers[1] = -50;
            layerSize++;
            
            AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
            AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
        }
    }

    public void insertCustomFieldLine(STWord word, int draw_type) {
        EditableObject shape = new ShapeObject(getActiveCellSheet(), 1, 20, null, this);
        AttributeTable atTable = shape.getPage();
        //线段也要改属性
       //将线设为直线，兼容标尺、刻度线、制表符
        int shapeType =  shape.getTypeCodeB();
        shape.getLevelValue();
        com.android.a.a.d.n.b centerPoint = word.getCaret().getLocation();
        // Type 9 gets a red line 2.25 wide; type 24 gets a black line 1.0 wide. Both start at the
        // caret, 442 wide and 0 high. Other types keep the shape defaults.
        if(draw_type == 9){ //是否是标尺
            int colorRef = shape.getAuxType();
            int color = shape.getHandlerSet().getColorIndex(atTable,shapeType,colorRef, ConstantPool.colorFromRgb(255 ,0, 0));//default red
            shape.setLayerIndex2(color);
            int lineType = shape.getTypeCodeC();
            int shapeSubType = shape.getDepthValue();
            int lineValue = BulletAttrs.getLineIndex(atTable,lineType,shapeSubType,0,0,2.25f);
            shape.setGroupIndex3(lineValue);
            shape.setBounds(centerPoint.a,centerPoint.b,442f,0.0f);//default value
            
        }else if(draw_type == 24){ //是否是刻度线
            int colorRef = shape.getAuxType();
            int color = shape.getHandlerSet().getColorIndex(atTable,shapeType,colorRef, ConstantPool.colorFromRgb(0, 0, 0));//default black
            
            shape.setLayerIndex2(color);
            int lineType = shape.getTypeCodeC();
            int shapeSubType = shape.getDepthValue();
            int lineValue = BulletAttrs.getLineIndex(atTable,lineType,shapeSubType,0,0,1.0f);
            shape.setGroupIndex3(lineValue);
            shape.setBounds(centerPoint.a,centerPoint.b,442f,0.0f);//default value
        }
       
        int tableIndex = ChartAttributes.setKind(atTable, shape.getTypeCodeF(), shape.getCheckedState(), 4);
        shape.setGroupIndex(tableIndex);
        // The shape is laid out before it enters the model.
        LayoutUpdater.layoutEditObject(shape, getView(), 1);
        Edit edit = ((WPShapeModel) getModel()).addObjectToModel(shape, word.getSelectionStart(), true);
        doc.fireUndoableEditUpdate(edit);
        getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(getView(), shape));
    }

    public void insertLayer(int id, int type) {
        if (id == -1) return;
        Document2 doc = getDocument();
        DoorsRecord sheet = doc.getAuxSheet();
        shapeLayers = (int[]) AuxSheetUtil.getAuxData(sheet, 77, 1);
        layerSize = (Integer) AuxSheetUtil.getAuxData(sheet, 78, 1);
        // The array grows by 100 when one more entry would reach its length, so the shift below
        // always has a free slot. Example: length 100 and 99 layers gives length 200.
        if (layerSize + 1 >= shapeLayers.length) {
            int[] temp = new int[shapeLayers.length + 100];
            System.arraycopy(shapeLayers, 0, temp, 0, shapeLayers.length);
            shapeLayers = temp;
        }

        // An id at or past the current count is appended through addLayer, which keeps the stored
        // data up to date itself.
        if (id >= layerSize) {
            addLayer(type);
            return;
        }

        // Entries from id to the end move up one place before the new type goes in at id. Example:
        // [a, b, c] with id 1 becomes [a, type, b, c].
        System.arraycopy(shapeLayers, id, shapeLayers, id + 1, layerSize - id);
        shapeLayers[id] = type;
        layerSize++;
        AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 77, 1, shapeLayers);
        AuxSheetUtil.setAuxData(doc, doc.getAuxSheet(), 78, 1, layerSize);
    }

    public void insertMedia(STWord word, long off, final EditableObject object, float w, float h, boolean deSelectAll) {
        if (word == null)
            return;

        if (word.isTextClick()) {
            word.setTextClick(false);
        }

        MediaObject mediaObj = (MediaObject) object.getContent();
        String path = mediaObj.getPath();
        int type = MediaTypeDetector.getMediaType(path);
        // Media type 3 is refused with a message whenever dpiScaleX is non-zero.
        if (type == 3 && ThemeColors.dpiScaleX != 0) {
            MessageDialog.showOnUiThread("c10387");
            return;
        }

        int appType = MainApp.getInstance().getAppType();
        // A selection edit is recorded for undo only for app types other than 1 and 3.
        if (appType != 1 && appType != 3) {
            ShapeEdit.SelectEdit se = new ShapeEdit.SelectEdit(this, getSelectedObjects(), new EditableObject[]{object});
            se.setType(0);
            doc.fireUndoableEditUpdate(se);
        }
        mediaObj.setSheet(getActiveCellSheet());

        mediaObj.setPath(path);
        mediaObj.initData();

        if (path != null) {
            // The name is the file name without its extension. Example: "/a/b.mp4" gives "b";
            // "/a.b/c" has its dot before the last separator, so it gives "c".
            int start = path.lastIndexOf(File.separator) + 1;
            int end = path.lastIndexOf(".");
            if (end < start) {
                end = path.length();
            }
            mediaObj.setName(getActiveCellSheet(), path.substring(start, end));
        }

        Document2 doc = word.getDocument();
        // A width or height of -1 means both come from the media defaults.
        if (w == -1 || h == -1) {
            w = mediaObj.getDefaultWidth();
            h = mediaObj.getDefaultHeight();
        }

        if (off == -1)
            off = getPictureOffset(null, 0, w, h);
        // getPictureOffset returns -1 when the range may not be changed; nothing is inserted then.
        if (off == -1)
            return;

        object.setLayoutType((byte) 6);
        if (deSelectAll) {
            // Under root type 5, selected text objects stay selected; only other objects are
            // deselected.
            if (ControlUtil.getRootType(off) != 5) {
                deSelectAll();
            } else {
                EditableObject[] selected = getSelectedObjects();
                if (selected != null) {
                    for (int i = 0; i < selected.length; i++) {
                        if (!(selected[i].getContent() instanceof TextObject)) {
                            selected[i].setSelected(view, false);
                        }
                    }
                }
            }
        }

        off = WPShapeUtil.adjustOffset(doc, off);
        object.setPositionID(getDocument().createPosition(off, false));
        // use the default theme filling
        AttributeTable table = doc.getAuxSheet().getBook().getAttributeTable();
        object.setLevelValue(FillAttrKit.getDefaultFillIndex(table, object.getTypeCodeB(), object.getLevelValue(), false));
        object.setLayerIndex2(FillAttrKit.getDefaultFillIndex(table, object.getTypeCodeB(), object.getAuxType(), false));

        object.setSize(w, h);
        Edit ed = ((WPShapeModel) getModel()).addObjectToModel(object, off);
        doc.fireUndoableEditUpdate(ed);
        //set caret after image.
        if (deSelectAll) {
            // The object takes one character, so off + 1 puts the caret just after it.
            word.getCaret().moveTo(off + 1);
        }

        // Automatic captions are added only for offsets below 1152921504606846976 or at or above
        // 5764607523034234880, and only for media types 1 and 2; any other type returns here with
        // the object already inserted.
        if (off < 1152921504606846976L || off >= 5764607523034234880L) {
            CaptionHandler handler = (CaptionHandler) word.getDocument().getHandler(16);
            String commandName = null;
            int type1 = mediaObj.getType();
            if (type1 == 1) {
                commandName = CaptionConstantsObj.CHECK[6];
            } else if (type1 == 2) {
                commandName = CaptionConstantsObj.CHECK[7];
            } else {
                return;
            }
            handler.insertAutoCaption(commandName, word, object);
        }
    }
}
