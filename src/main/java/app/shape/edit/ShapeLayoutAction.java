/*
 * Records the geometry, attribute indexes and extra short data of a set of shapes so that an undo
 * or redo can put them back. The constructor reads each shape's values, chosen by mode, into the
 * saved* arrays, the attribute index arrays and otherValues. While doing so it copies the
 * referenced cells and attribute entries into docContext's record and table through CellRangeUtils
 * and AttributeTable. Each undo or redo that the superclass accepts calls restoreState.
 * restoreState first captures the shapes' current values into a second set of arrays, then writes
 * the stored values back with source and target swapped, and reattaches and relays out the shapes.
 * Last, it moves the captured values into the stored arrays, so successive calls alternate between
 * the two states. The static LayoutHelper.workbookHolder flag is set for the length of a restore.
 */
package app.shape.edit;

import emo.commonkit.ShapeHelper2;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import app.doors.DoorsDocument;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.TextEditor;
import emo.graphics.ShapeSelectionEvent;
import emo.elbow.ElbowConnector;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeHelper;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;

import java.util.Vector;

public class ShapeLayoutAction extends PasteResult {

    /**
     * Attribute indexes captured from the shapes' current state inside restoreState. At the end of
     * a restore they replace fillAttrs and the other index arrays of matching name. They are
     * allocated on the first restore in an attribute mode and reused afterwards.
     */
    private int[] cachedFillAttrs;
    private int[] cachedBorderAttrs;
    private int[] cachedTextAttrs;
    private int[] cachedShadowAttrs;
    private int[] cachedShadowOffsetAttrs;
    private int[] cachedShadowBlurAttrs;
    private int[] cachedArrowAttrs;
    private int[] cachedArrowSizeAttrs;
    private int[] cachedOutlineAttrs;
    /**
     * Horizontal and vertical cell copies taken from the current shapes during restoreState. They
     * are moved into savedHorizAttrs and savedVertAttrs once the write back is done.
     */
    private int[] savedHorizBackup;
    private int[] savedVertBackup;
    /**
     * Copies of each shape's extra data taken during restoreState and cloned into otherValues at
     * the end of the restore.
     */
    private short[][] savedOthers;
    /**
     * Current id, name, size, position, type, status and layout mode captured during restoreState
     * before the stored values are written back. They become the savedShape* values when the
     * restore ends.
     */
    int[] savedIds;
    /**
     * Per-shape getAttrState values recorded next to savedOthers during restoreState and passed to
     * setAttrState in the write back.
     */
    private int[] savedCoordStates;
    String[] savedNames;
    float[] savedScaleX;
    float[] savedScaleY;
    float[] savedOffsetX;
    float[] savedOffsetY;
    int[] savedTypes;
    int[] savedFlagsB;
    int[] savedLayers;
    /**
     * References read with getReference during restoreState, moved into savedRefs at the end.
     */
    private com.android.a.a.d.n[] savedMatrices;
	/**
	 * Controller the shapes are attached to during a restore and whose view is reset and notified
	 * afterwards.
	 */
	private EditorController editor;
	/**
	 * Selects which groups of values are saved and restored. -1, 1 and 3 through 11 cover
	 * geometry; -1, 0, 3, 7, 8, 9, 10 and 11 cover attribute indexes; -1, 2 and 10 cover the extra
	 * data. Any other value saves and restores none of these groups.
	 */
	private int mode;
	
	/**
	 * Never null; a null argument becomes an empty array.
	 */
	private EditableObject[] shapes;
	/**
	 * When true, shapes with a TextEditor are laid out again after their values are restored.
	 */
	private boolean autoLayout;
	private boolean editorMode;
	/**
	 * When true, a restore ends by firing a ShapeSelectionEvent through the editor's model.
	 */
	private boolean fireEvents;
	/**
	 * Record of the first shape. Its owner supplies docContext and sourceAttrs, and the same
	 * record is passed for every shape in the array.
	 */
	private DoorsRecord sourceDoc;
	/**
	 * Binder found through DocumentRegistry.getBinderRaw for the source owner; the saved cell,
	 * attribute and extra-data copies are placed here.
	 */
	private DoorsDocument docContext;
	/**
	 * Index of the source record. It is used to find targetDoc in docContext and is passed to
	 * every copy and merge call; it is -1 when there are no shapes.
	 */
	int docIndex;
	/**
	 * Record in docContext matching docIndex. After the swap in restoreState it takes the place of
	 * sourceDoc, so values flow from docContext back to the shape's record.
	 */
	private DoorsRecord targetDoc;
	/**
	 * Attribute caches of the source owner and of docContext; restoreState reassigns them at its
	 * start and then swaps them for the write back.
	 */
	private AttributeTable sourceAttrs;
	private AttributeTable targetAttrs;
	/**
	 * Stored geometry written back by restoreState. For an unsuspended shape of type 20, left and
	 * top include the parent's origin.
	 */
	private int[] savedShapeIds;
	private String[] savedShapeNames;
	private float[] savedWidths;
	private float[] savedHeights;
	private float[] savedLefts;
	private float[] savedTops;
	private com.android.a.a.d.n[] savedRefs;
	private int[] savedShapeTypes;
	private int[] savedStates;
	private int[] savedLayerIndices;
	/**
	 * Indexes returned by CellRangeUtils.copyCell for the horizontal reference, copied with 26,
	 * and the vertical reference, copied with 48. Each array exists only in the modes that copy
	 * that reference.
	 */
	private int[] savedHorizAttrs;
	private int[] savedVertAttrs;
	/**
	 * Indexes in targetAttrs returned by AttributeTable.mergeAndSync, one array per attribute
	 * kind; restoreState merges them back into the shape's own table.
	 */
	private int[] fillAttrs;
	private int[] textAttrs;
	private int[] shadowAttrs;
	private int[] borderAttrs;
	private int[] shadowOffsetAttrs;
	private int[] shadowBlurAttrs;
	private int[] arrowAttrs;
	private int[] arrowSizeAttrs;
	private int[] outlineAttrs;
	/**
	 * Each shape's extra short data after copyWithFlag and repacking, or null for a shape that has
	 * none.
	 */
	private short[][] otherValues;
	
    /**
     * Uses mode -1, which saves geometry, both cell references, attribute indexes and extra data.
     */
    public ShapeLayoutAction(EditorController editor, EditableObject[] shapes) {
        this(editor, shapes, -1);
    }

    /**
     * Auto layout, container locking and events stay off.
     */
    public ShapeLayoutAction(EditorController editor, EditableObject[] shapes, int mode) {
        this(editor, shapes, mode, false);
    }

    /**
     * editorMode and fireEvents default to false.
     */
    public ShapeLayoutAction(EditorController editor, EditableObject[] shapes, int mode, boolean autoLayout) {
        this(editor, shapes, mode, autoLayout, false);
    }

    /**
     * fireEvents defaults to false.
     */
    public ShapeLayoutAction(EditorController editor, EditableObject[] shapes, int mode, boolean autoLayout,boolean editorMode) {
        this(editor, shapes, mode, autoLayout, editorMode, false);
    }

    /**
     * 
     * @param editor
     *            图形所在的编辑器
     * @param shapes
     *            需要执行操作的图形列表
     * @param mode
     *            执行操作的模式
     * @param autoLayout
     *            指示是否为自动排版
     * @param editorMode
     *            为true时在恢复位置期间锁定容器对象
     * @param fireEvents
     *            是否触发状态改变事件
     */
    public ShapeLayoutAction(EditorController editor, EditableObject[] shapes, int mode, boolean autoLayout,boolean editorMode, boolean fireEvents) {
        this.editor = editor;
        this.mode = mode;
        this.shapes = shapes != null ? shapes : new EditableObject[0];
        this.autoLayout = autoLayout;
        this.editorMode = editorMode;
        this.fireEvents = fireEvents;

        // With null or empty shapes the document fields end up null, docIndex is -1, and the loop
        // below does nothing.
        int length = shapes != null ? shapes.length : 0;
        sourceDoc = shapes != null && shapes.length > 0 ? shapes[0].getDocument() : null;
        // Each lookup depends on the one before. A missing binder therefore leaves targetDoc and
        // targetAttrs null, while sourceAttrs still comes from the source owner.
        docContext = sourceDoc != null ? DocumentRegistry.getBinderRaw(sourceDoc.getOwner()) : null;
        docIndex = sourceDoc != null ? sourceDoc.getIndex() : -1;
        targetDoc = docContext != null ? docContext.findRecord(docIndex) : null;
        sourceAttrs = sourceDoc != null ? sourceDoc.getOwner().getRecordCache() : null;
        targetAttrs = docContext != null ? docContext.getRecordCache() : null;

        // Allocates geometry arrays for modes -1, 1 and 3 through 11. The horizontal array is
        // skipped for 4, 5, 7 and 8 and the vertical one for 4, 6, 7, 9, 10 and 11. The loop below
        // uses the same tests, so an array is indexed only when it exists.
        if (mode == 1 || mode == -1 || mode == 3
                || mode == 7
                || mode == 9
                || mode == 8
                || mode == 4
                || mode == 6
                || mode == 5
                || mode == 10
                || mode == 11) {
            savedShapeIds = new int[length];
            savedShapeNames = new String[length];
            savedWidths = new float[length];
            savedHeights = new float[length];
            savedLefts = new float[length];
            savedTops = new float[length];
            savedRefs = new com.android.a.a.d.n[length];
            savedShapeTypes = new int[length];
            savedStates = new int[length];
            savedLayerIndices = new int[length];
            if (mode != 4
                    && mode != 5
                    && mode != 7
                    && mode != 8) {
                savedHorizAttrs = new int[length];
            }
            if (mode != 4
                    && mode != 6
                    && mode != 7
                    && mode != 9
                    && mode != 10
                    && mode != 11) {
                savedVertAttrs = new int[length];
            }
        }

        // Attribute index arrays for modes -1, 0, 3, 7, 8, 9, 10 and 11.
        if (mode == 0 || mode == -1 || mode == 3
                || mode == 7
                || mode == 9
                || mode == 8
                || mode == 10
                || mode == 11) {           
            fillAttrs = new int[length];
            textAttrs = new int[length];
            shadowAttrs = new int[length];
            borderAttrs = new int[length];
            shadowOffsetAttrs = new int[length];
            shadowBlurAttrs = new int[length];
            arrowAttrs = new int[length];
            arrowSizeAttrs = new int[length];
            outlineAttrs = new int[length];
        }

        // Only the outer array is created here; each row is set per shape in the loop.
        if (mode == 2 || mode == -1 || mode == 10) {
            otherValues = new short[length][];
        }

        int count = shapes != null ? shapes.length : 0;
        // Set when a suspended shape of type 20 is met. While it is true, the horizontal reference
        // of the shape being read is copied with its geometry shifted by the parent's scaled
        // offset.
        boolean setHFlip = false;
        for (int i = 0; i < count; i++) {
            if (mode == 1 || mode == -1 || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8
                    || mode == 4
                    || mode == 6
                    || mode == 5
                    || mode == 10
                    || mode == 11) {
                savedShapeIds[i] = shapes[i].getShapeId();
                savedShapeNames[i] = shapes[i].getShapeName();
                savedWidths[i] = shapes[i].getWidth();
                savedHeights[i] = shapes[i].getHeight();
                float activeOffsetX = 0f;
                float activeOffsetY = 0f;
                // For an unsuspended type-20 shape, the values a() and b() of the parent
                // geometry's origin are added to left and top. For example, an origin of 100 and
                // 50 with left 10 and top 5 stores 110 and 55. A suspended one adds nothing and
                // sets setHFlip.
                if (shapes[i].getShapeType() == 20) {
                    if (!shapes[i].isSuspended()) {
                        com.android.a.a.d.n point = ((EditableObject) shapes[i].getParentObject())
                                .getGeometry().getOrigin();
                        activeOffsetX = (float) point.a();
                        activeOffsetY = (float) point.b();
                    } else {
                        setHFlip = true;
                    }
                }
                savedLefts[i] = shapes[i].getLeft() + activeOffsetX;
                savedTops[i] = shapes[i].getTop() + activeOffsetY;
                // A suspended shape can hold a negative width or height. It is normalised to a
                // positive size with the start moved back. For example, left 10 and width -4
                // become left 6 and width 4, so setFrame later gets a normal rectangle.
                if (shapes[i].isSuspended()) {
                    // 负的宽高转换为正值,并相应移动起点
                    if (savedWidths[i] < 0.0f) {
                        savedLefts[i] += savedWidths[i];
                        savedWidths[i] = -savedWidths[i];
                    }
                    if (savedHeights[i] < 0.0f) {
                        savedTops[i] += savedHeights[i];
                        savedHeights[i] = -savedHeights[i];
                    }
                }
                // Reference, type, status and layout mode are stored as read and put back with
                // their setters in restoreState.
                savedRefs[i] = shapes[i].getReference();
                savedShapeTypes[i] = shapes[i].getShapeType();
                savedStates[i] = shapes[i].getStatus();
                savedLayerIndices[i] = shapes[i].getLayoutMode();
               
                if (mode != 4 
                        && mode != 5 
                        && mode != 7 
                        && mode != 8) {
                	
                    // The geometry is moved by minus the parent's scaled offset before the copy
                    // and by plus the same offset after it. copyCell therefore sees the shifted
                    // geometry while the shape ends where it started. A null parent skips both
                    // moves.
                    if(setHFlip){
                        EditableObject control = (EditableObject) shapes[i].getParentObject();
                        if (control != null) {
                            com.android.a.a.d.n p = control.getScaledOffset(1.0, 1.0, null);
                            shapes[i].getGeometry().moveBy(-(float) p.a(), -(float) p.b(), -(float) p.a(), -(float) p.b(), 0);    
                        }
                    }
                    
                    // Copies the cell the horizontal reference points to from the shape's record
                    // into docContext under docIndex. The returned index is what restoreState
                    // moves back with moveCell.
                    savedHorizAttrs[i] = CellRangeUtils.copyCell(sourceDoc, 26, shapes[i].getHorizontalRef(), docContext, 26, -1, docIndex);
                    
                    if(setHFlip){
                        EditableObject control = (EditableObject) shapes[i].getParentObject();
                        if (control != null) {
                            com.android.a.a.d.n p = control.getScaledOffset(1.0, 1.0, null);
                            shapes[i].getGeometry().moveBy((float) p.a(), (float) p.b(), (float) p.a(), (float) p.b(), 0);    
                        }
                    }
                }
                if (mode != 4 
                        && mode != 6 
                        && mode != 7 
                        && mode != 9
                        && mode != 10
                        && mode != 11) {
                    
                    // The vertical reference is copied the same way, with 48 in place of 26.
                    savedVertAttrs[i] = CellRangeUtils.copyCell(sourceDoc, 48, shapes[i].getVerticalRef(), docContext, 48, -1, docIndex);
                }
            }

            if (mode == 0 || mode == -1 || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8
                    || mode == 10
                    || mode == 11) {
                // Needs targetAttrs, so in attribute modes docContext must have been found.
                saveAttributeIndexes(i, shapes);
            }

            if (mode == 2 || mode == -1 || mode == 10) {
                // The extra data is copied into docContext with copyWithFlag and then cloned, so
                // the stored row is an array of its own.
                if (((DoorsBaseObject) shapes[i]).getOthers() != null) {
                    short[] oldOthers = ((DoorsBaseObject) shapes[i]).getOthers();
                    otherValues[i] = (short[]) CellRangeUtils.copyWithFlag(
                            ((DoorsBaseObject) shapes[i]).getOthers(),
                            sourceDoc, docContext, docIndex).clone();
                    // Scans the original data in steps of three and stops at the first group whose
                    // first short is 16429. The next two shorts are packed with packRef and
                    // written with setInt at the same position in the copy. For a match at j = 6,
                    // shorts 7 and 8 are packed and written from index 7.
                    for (int j = 0; j < oldOthers.length; j += 3) {
                        if (oldOthers[j] == 16429) {
                            int index = j + 1;
                            short xData = oldOthers[index];
                            short yData = oldOthers[index + 1];
                            int newElXY = CellRangeUtils.packRef(xData, yData);
                            CellRangeUtils.setInt(otherValues[i], index, newElXY);
                            break;
                        }
                    }
                } else {
                	// restoreState later passes this null row to updateRefs.
                	otherValues[i] = null;
                }
            }
        }
    }

    /**
     * For each attribute kind of shape i, mergeAndSync merges the source entry into targetAttrs
     * and returns its index there, which is stored. addToCount then raises that entry's count in
     * targetAttrs by one. The shadow index is merged under the line type, and restoreState writes
     * it back under the line type as well.
     */
    private void saveAttributeIndexes(int i, EditableObject[] shapes) {
        fillAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, shapes[i].getAttrType(), 
                shapes[i].getSharedAttrIndex(), docIndex);
        targetAttrs.addToCount(shapes[i].getAttrType(), fillAttrs[i], 1);
        // 获取理论的线属性索引
        borderAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, shapes[i].getLineType(), 
                shapes[i].getLineIndex(), docIndex);
        targetAttrs.addToCount(shapes[i].getLineType(), borderAttrs[i], 1);
        // 获取理论的文本属性索引
        textAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, shapes[i].getTextType(), 
                shapes[i].getTextIndex(), docIndex);
        targetAttrs.addToCount(shapes[i].getTextType(), textAttrs[i], 1);
       
        // 获取阴影[附加了线属性的]索引
        shadowAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, shapes[i].getLineType(), 
                shapes[i].getShadowIndex(), docIndex);
        targetAttrs.addToCount(shapes[i].getLineType(), shadowAttrs[i], 1);
        // 获取阴影坐标x,y
        shadowOffsetAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, 
                shapes[i].getShadowOffsetType(), shapes[i].getShadowOffsetIndex(), docIndex);
        // 获取阴影模糊宽度
        shadowBlurAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, 
                shapes[i].getShadowBlurType(), shapes[i].getShadowBlurIndex(), docIndex);
        // 获得箭头的属性
        arrowAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, shapes[i].getArrowType(),
                shapes[i].getArrowIndex(), docIndex);
        targetAttrs.addToCount(shapes[i].getShadowOffsetType(), shadowOffsetAttrs[i], 1);
        targetAttrs.addToCount(shapes[i].getShadowOffsetType(), shadowBlurAttrs[i], 1);
        targetAttrs.addToCount(shapes[i].getShadowOffsetType(), arrowAttrs[i], 1);
        // 获得箭头大小的属性
        arrowSizeAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, shapes[i].getArrowSizeType(), 
                shapes[i].getArrowSizeIndex(), docIndex);
        targetAttrs.addToCount(shapes[i].getArrowSizeType(), arrowSizeAttrs[i], 1);
        // 获得理论的外框索引
        outlineAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, shapes[i].getOutlineType(), 
                shapes[i].getOutlineIndex(), docIndex);
        targetAttrs.addToCount(shapes[i].getOutlineType(), outlineAttrs[i], 1);
    }

    /**
     * Switches the shapes between the stored state and their current state in five passes. It
     * captures the current values, swaps source and target, writes the stored values into each
     * shape and relays it out, lays out collected text chains and containers, then moves the
     * captured values into the stored arrays for the next call.
     */
    private void restoreState() {
        // Set for the whole restore and cleared as the last step.
        LayoutHelper.workbookHolder = true;

        EditableObject[] shapes = this.shapes;
        int length = shapes.length;
        if (length > 0 && shapes[0] == null)
            return;
        // Capture arrays are allocated on the first restore and, because of the null test, reused
        // on every later one.
        if ((mode == 1 || mode == -1 || mode == 3
                || mode == 7
                || mode == 9
                || mode == 8
                || mode == 4
                || mode == 6
                || mode == 5
                || mode == 10
                || mode == 11)
                && savedIds == null) {
            savedIds = new int[length];
            savedNames = new String[length];
            savedScaleX = new float[length];
            savedScaleY = new float[length];
            savedOffsetX = new float[length];
            savedOffsetY = new float[length];
            savedMatrices = new com.android.a.a.d.n[length];
            savedTypes = new int[length];
            savedFlagsB = new int[length];
            savedLayers = new int[length];
            if (mode != 4
                    && mode != 5
                    && mode != 7
                    && mode != 8) {
                savedHorizBackup = new int[length];
            }
            if (mode != 4
                    && mode != 6
                    && mode != 7
                    && mode != 9
                    && mode != 10) {
                savedVertBackup = new int[length];
            }
        }

        if ((mode == 0 || mode == -1 || mode == 3
                || mode == 7
                || mode == 9
                || mode == 8
                || mode == 10
                || mode == 11)
                && cachedFillAttrs == null) {
            cachedFillAttrs = new int[length];
            cachedBorderAttrs = new int[length];
            cachedTextAttrs = new int[length];
            cachedShadowAttrs = new int[length];
            cachedShadowOffsetAttrs = new int[length];
            cachedShadowBlurAttrs = new int[length];
            cachedArrowAttrs = new int[length];
            cachedArrowSizeAttrs = new int[length];
            cachedOutlineAttrs = new int[length];
        }

        if ((mode == 2 || mode == -1 || mode == 10) && savedOthers == null) {
            savedOthers = new short[length][];
            savedCoordStates = new int[length];
        }

        // The document fields are read again on each call because the swap further down leaves
        // them reversed after the previous restore. docContext and docIndex stay as the
        // constructor set them, so docContext must not be null here.
        sourceDoc = shapes[0].getDocument();
        targetDoc = docContext.findRecord(docIndex);
        sourceAttrs = sourceDoc.getOwner().getRecordCache();
        targetAttrs = docContext.getRecordCache();

        // Captures the current values with the same mode tests as the constructor, copying cells
        // and attributes into docContext.
        for (int i = 0; i < this.shapes.length; i++) {
            if (mode == 1 || mode == -1 || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8
                    || mode == 4
                    || mode == 6
                    || mode == 5
                    || mode == 10
                    || mode == 11) {
                savedIds[i] = this.shapes[i].getShapeId();
                savedNames[i] = this.shapes[i].getShapeName();
                savedScaleX[i] = this.shapes[i].getWidth();
                savedScaleY[i] = this.shapes[i].getHeight();

                float activeOffsetX = 0f;
                float activeOffsetY = 0f;
                com.android.a.a.d.n point;
                // The parent origin is added only for an unsuspended type-20 shape, as in the
                // constructor.
                if (this.shapes[i].getShapeType() == 20 && !this.shapes[i].isSuspended()) {
                    point = ((EditableObject) this.shapes[i].getParentObject()).getGeometry().getOrigin();
                    activeOffsetX = (float) point.a();
                    activeOffsetY = (float) point.b();
                }
                savedOffsetX[i] = this.shapes[i].getLeft() + activeOffsetX;
                savedOffsetY[i] = this.shapes[i].getTop() + activeOffsetY;

                savedMatrices[i] = this.shapes[i].getReference();
                savedTypes[i] = this.shapes[i].getShapeType();
                savedFlagsB[i] = this.shapes[i].getStatus();
                savedLayers[i] = this.shapes[i].getLayoutMode();
                if (mode != 4 
                        && mode != 5 
                        && mode != 7
                        && mode != 8 ) {
                    savedHorizBackup[i] = CellRangeUtils.copyCell(sourceDoc, 26, 
                            this.shapes[i].getHorizontalRef(), docContext, 26, -1, docIndex);
                }
                if (mode != 4
                        && mode != 6
                        && mode != 7
                        && mode != 9
                        && mode != 10
                        && mode != 11) {
                    savedVertBackup[i] = CellRangeUtils.copyCell(sourceDoc, 48, 
                            this.shapes[i].getVerticalRef(), docContext, 48, -1, docIndex);
                }
            }
            // Current attribute indexes are merged into the docContext table here and become the
            // stored indexes at the end of the restore.
            if (mode == 0 || mode == -1 || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8
                    || mode == 10
                    || mode == 11) {
                cachedFillAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getAttrType(),
                        this.shapes[i].getSharedAttrIndex(), docIndex);
                cachedBorderAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getLineType(),
                        this.shapes[i].getLineIndex(), docIndex);
                cachedTextAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getTextType(), 
                        this.shapes[i].getTextIndex(), docIndex);
                cachedShadowAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getLineType(), 
                        this.shapes[i].getShadowIndex(), docIndex);
                cachedShadowOffsetAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getShadowOffsetType(), 
                        this.shapes[i].getShadowOffsetIndex(), docIndex);
                cachedShadowBlurAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getShadowBlurType(),
                        this.shapes[i].getShadowBlurIndex(), docIndex);
                cachedArrowAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getArrowType(),
                        this.shapes[i].getArrowIndex(), docIndex);
                cachedArrowSizeAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getArrowSizeType(), 
                        this.shapes[i].getArrowSizeIndex(), docIndex);
                cachedOutlineAttrs[i] = AttributeTable.mergeAndSync(sourceAttrs, targetAttrs, this.shapes[i].getOutlineType(), 
                        this.shapes[i].getOutlineIndex(), docIndex);
            }

            // Same extra-data copy and 16429 repacking as the constructor, and the shape's
            // attribute state is recorded as well.
            if (mode == 2 || mode == -1 || mode == 10) {
                if (((DoorsBaseObject) this.shapes[i]).getOthers() != null) {
                    short[] oldOthers = ((DoorsBaseObject) this.shapes[i]).getOthers();
                    savedOthers[i] = (short[]) CellRangeUtils.copyWithFlag(((DoorsBaseObject) this.shapes[i]).getOthers(), 
                            sourceDoc, docContext, docIndex).clone();
                    for (int j = 0; j < oldOthers.length; j += 3) {
                        if (oldOthers[j] == 16429) {
                            short xData = oldOthers[j + 1];
                            short yData = oldOthers[j + 2];
                            int newElXY = CellRangeUtils.packRef(xData, yData);
                            CellRangeUtils.setInt(savedOthers[i], j + 1, newElXY);
                            break;
                        }
                    }
                } else {
                    savedOthers[i] = null;
                }
                savedCoordStates[i] = this.shapes[i].getAttrState();
            }
        }

        // 交换源与目标,把保存的值写回图形
        AttributeTable tempAttrs = sourceAttrs;
        sourceAttrs = targetAttrs;
        targetAttrs = tempAttrs;
        DoorsRecord tempDoc = sourceDoc;
        sourceDoc = targetDoc;
        targetDoc = tempDoc;

        // Collects the first shape of each text chain laid out only partially, so each chain gets
        // one full layout after the loop.
        Vector list = null;
        for (int i = 0; i < this.shapes.length; i++) {
            // Flip states are read before anything is written, so the mirror step can tell which
            // axis changed during this iteration.
            boolean horizFlip = shapes[i].isFlippedHorizontal();
            boolean vertFlip = shapes[i].isFlippedVertical();

            // Extra data is converted back with updateRefs, using docIndex for both record
            // indexes, and marked as changed.
            if (mode == 2 || mode == -1 || mode == 10) {
                // 属性设置
                ((DoorsBaseObject) this.shapes[i]).setOthers(CellRangeUtils.updateRefs(
                        otherValues[i], sourceDoc, 
                        targetDoc, docIndex, docIndex));

                this.shapes[i].setAttrState(savedCoordStates[i]);
                this.shapes[i].setOthersChanged(true);
            }
            if (mode == 0 
                    || mode == -1
                    || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8 
                    || mode == 10
                    || mode == 11) {
                // When the line type equals 201326602, the stored shorts are copied with setShorts
                // into the entry the shape already uses. Otherwise mergeAtRange brings the stored
                // entry into the shape's table and returns the index to use. The same choice is
                // made for each kind below.
                int attrIndex = this.shapes[i].getLineType() == 201326602 ? 
                		targetAttrs.setShorts(201326602, ((DoorsBaseObject) this.shapes[i]).getSharedAttrIndex(), 
                				sourceAttrs.getShorts(201326602, fillAttrs[i])) : 
                		AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getAttrType(),
                        fillAttrs[i], docIndex, docIndex);
                // The shape takes whichever index the chosen branch returns.
                this.shapes[i].setSharedAttrIndex(attrIndex);
                        
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(
                		201326602, this.shapes[i].getLineIndex(), 
                		sourceAttrs.getShorts(201326602, borderAttrs[i])) :
                		AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getLineType(),
                        borderAttrs[i], docIndex, docIndex);
                this.shapes[i].setLineIndex(attrIndex);
                // A text frame's editor view gets the background color read from the shape after
                // the line index has changed.
                if (this.shapes[i].isTextFrame()) {
                    com.android.a.a.g color = LayoutHelper.getBackgroundColor(this.shapes[i]);
                    STWord docEditor = (STWord) this.shapes[i].getSolidEditor().getEditor();
                    docEditor.setViewBackground(color);
                }
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(201326602,
                        this.shapes[i].getTextIndex(), sourceAttrs.getShorts(201326602, textAttrs[i])) :
                	AttributeTable.mergeAtRange(sourceAttrs, targetAttrs,
                        this.shapes[i].getTextType(), textAttrs[i], docIndex, docIndex);
                this.shapes[i].setTextIndex(attrIndex);
                // The geometry is refreshed after the text index, and ShapeUpdater runs with 3
                // after the shadow index, before the remaining kinds are written.
                this.shapes[i].getGeometry().refresh();
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(201326602,
                        this.shapes[i].getShadowIndex(), sourceAttrs.getShorts(201326602, shadowAttrs[i])) :
                	AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getLineType(),
                        shadowAttrs[i], docIndex, docIndex);
                this.shapes[i].setShadowIndex(attrIndex);
                ShapeUpdater.update(this.shapes[i], 3);
                // 阴影坐标x,y
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(201326602,
                        this.shapes[i].getShadowOffsetIndex(), sourceAttrs.getShorts(201326602, shadowOffsetAttrs[i])) :
                	AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getShadowOffsetType(),
                        shadowOffsetAttrs[i], docIndex, docIndex);
                this.shapes[i].setShadowOffsetIndex(attrIndex);
                // 阴影模糊宽度
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(201326602,
                        this.shapes[i].getShadowBlurIndex(), sourceAttrs.getShorts(201326602, shadowBlurAttrs[i])) :
                	AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getShadowBlurType(),
                        shadowBlurAttrs[i], docIndex, docIndex);
                this.shapes[i].setShadowBlurIndex(attrIndex);
                // 前头/尾巴
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(201326602,
                        this.shapes[i].getArrowIndex(), sourceAttrs.getShorts(201326602, arrowAttrs[i])) :
                	AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getArrowType(),
                        arrowAttrs[i], docIndex, docIndex);
                this.shapes[i].setArrowIndex(attrIndex);
                // 前头/尾巴大小
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(201326602,
                        this.shapes[i].getArrowSizeIndex(), sourceAttrs.getShorts(201326602, arrowSizeAttrs[i])) :
                	AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getArrowSizeType(),
                        arrowSizeAttrs[i], docIndex, docIndex);
                this.shapes[i].setArrowSizeIndex(attrIndex);
                // 设置外框索引
                attrIndex = this.shapes[i].getLineType() == 201326602 ? targetAttrs.setShorts(201326602,
                        this.shapes[i].getOutlineIndex(), sourceAttrs.getShorts(201326602, outlineAttrs[i])) :
                	AttributeTable.mergeAtRange(sourceAttrs, targetAttrs, this.shapes[i].getOutlineType(),
                        outlineAttrs[i], docIndex, docIndex);
                this.shapes[i].setOutlineIndex(attrIndex);
                // Marks the attributes as changed, with change type 2.
                this.shapes[i].setAttributesChanged(true);
                this.shapes[i].setChangeType(2);
            }

            if (mode == 1
                    || mode == -1
                    || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8
                    || mode == 4
                    || mode == 6
                    || mode == 5
                    || mode == 10
                    || mode == 11) {
                // Id, name and reference go back first, and the frame step below works from them.
                this.shapes[i].setShapeId(savedShapeIds[i]);
                this.shapes[i].setShapeName(savedShapeNames[i]);
                this.shapes[i].setReference(savedRefs[i]);
                // The busy state is cleared for the geometry steps and reset to its earlier value
                // once they finish.
                boolean oldBusy = ShapeUtils2.isBusy();
                ShapeUtils2.setBusy(false);
                // With editorMode, container objects are locked across the frame and mirror steps
                // and unlocked after them.
                if(editorMode){
                	if(shapes[i] instanceof ObjectContainer){
                    	((ObjectContainer)shapes[i]).setLocked(true);
                    }
                }
                // The stored bounds are applied only for the listed modes, or for shapes that are
                // fixed or carry extra flags. Other shapes keep the bounds they have after the
                // reference is restored. Notifications are off while setFrame runs and are turned
                // back on after the flip step.
                if (mode == 4 || mode == 5
                		|| mode == 7 || mode == 8
                		|| mode == 9 || mode == 10
                		|| mode == 11
                		|| shapes[i].isFixed()
                		|| shapes[i].getExtraFlags() != 0) {
                    shapes[i].setNotifying(false);
                    shapes[i].setMoving(true);
                    shapes[i].setFrame(savedLefts[i], savedTops[i], savedWidths[i],
                            savedHeights[i]);
                    shapes[i].setMoving(false);
                }
                // mirrorAcrossCenter gets true for each axis whose flip state changed since the
                // start of this iteration, for example through setFrame.
                if (this.shapes[i].isFlippable()) {
                    ObjectRotator.mirrorAcrossCenter(this.shapes[i], horizFlip != this.shapes[i].isFlippedHorizontal(),
                            vertFlip != this.shapes[i].isFlippedVertical());
                }
                shapes[i].setNotifying(true);
                if(editorMode){
                	if(shapes[i] instanceof ObjectContainer){
                		((ObjectContainer)shapes[i]).setLocked(false);
                	}
                }
                ShapeUtils2.setBusy(oldBusy);
                // The coordinate state is set to 1, and type, status and layout mode are put back;
                // the layout mode is cut to its low byte.
                shapes[i].setCoordinateState((byte) 1);
                shapes[i].setShapeType(savedShapeTypes[i]);
                shapes[i].setStatus(savedStates[i]);
                shapes[i].setLayoutMode((byte) (savedLayerIndices[i] & 0xFF));
                // moveCell copies the stored horizontal cell from docContext into the shape's
                // record at its current reference, and the returned index is set. The shape is
                // then recalculated. Its connector is reset when ShapeHelper2 reports a defined
                // entry with style 0 and kind 5 for its line type and index, and its geometry is
                // marked dirty.
                if (mode != 4 && mode != 5 
                		&& mode != 7 && mode != 8) {                 
                    int horizAttr = CellRangeUtils.moveCell(sourceDoc, 26,
                    		savedHorizAttrs[i], targetDoc, 26,
                            shapes[i].getHorizontalRef(), docIndex, docIndex);
                    shapes[i].setHorizontalRef(horizAttr);
                    shapes[i].setChangeType(0);
                    shapes[i].recalculate();
                    AttributeTable attrTable = shapes[i].getAttributeTable();
                    int fillIndex = shapes[i].getLineType();
                    int lineIndex = shapes[i].getLineIndex();
                    if (ShapeHelper2.isDefined(attrTable, fillIndex, lineIndex) 
                    		&& ShapeHelper2.getStyle(attrTable, fillIndex, lineIndex) == 0
                            && ShapeHelper2.getKind(attrTable, fillIndex, lineIndex) == 5) {
                        shapes[i].getConnector().reset();
                    }
                    shapes[i].getGeometry().markDirty();
                }
                // The vertical cell goes back the same way, and then the shape's solid editor, if
                // any, is pointed at the shape again.
                if (mode != 4 && mode != 6 
                		&& mode != 7 && mode != 9
                		&& mode != 10 && mode != 11) {
                    int vertAttr = CellRangeUtils.moveCell(sourceDoc, 48,
                    		savedVertAttrs[i], targetDoc, 48,
                            shapes[i].getVerticalRef(), docIndex, docIndex);
                    shapes[i].setVerticalRef(vertAttr);
                    SolidObjectEditor editor = shapes[i].getSolidEditor();
                    if (editor != null) {
                        SolidObjectEditor solidEditor = (SolidObjectEditor) editor;
                        editor.setSolidObject(shapes[i]);
                    }
                }
            }

            // The shape is attached to the editor while suspended, then its graphics font size is
            // reset.
            shapes[i].setSuspended(true);
            shapes[i].attach(this.editor);
            shapes[i].setSuspended(false);
            ContentTypeUtil.getManager().resetFontSizeForGraphics(shapes[i]);

            SolidObjectEditor editor = shapes[i].getSolidEditor();
            // With autoLayout and a TextEditor, a shape in layout mode 1 with attached content
            // gets dolayout(false), and its chain head is recorded once. Any other shape gets a
            // full dolayout and recalcTextBox with 2.
            if (autoLayout && editor != null && editor instanceof TextEditor) {
                if (shapes[i].getLayoutMode() == 1 && ShapeUtils2.hasAttachedContent(shapes[i])) { // choice: the chained-text twin in LayoutEdit and ShapeHelper
                    if (list == null) {
                        list = new Vector();
                    }
                    ((TextEditor) editor).dolayout(false);
                    EditableObject table = TableHelper.getFirstInChain(shapes[i]);
                    if (!list.contains(table)) {
                        list.add(table);
                    }
                } else {
                    ((TextEditor)editor).dolayout();
                    this.editor.getView().recalcTextBox(shapes[i], 2);
                }
            }

            // The subtree flag is set on the shape's group, or on the shape itself when it has
            // none, and the anchor state is cleared.
            EditableObject group = CanvasLayout.getGroup(shapes[i]);
            if (group == null) {
                group = shapes[i];
            }
            AnchorTool.setSubtreeFlag(group, true);
            AnchorTool.setAnchorState(false, null, null, false);
        }
        // Each recorded chain head gets one full layout, however many of its shapes were restored.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EditableObject table = (EditableObject) list.get(i);
                if (table.getSolidEditor() instanceof TextEditor) {
                    ((TextEditor) table.getSolidEditor()).dolayout();
                }
            }
        }

        // Container frames of restored shapes are marked for layout, and shapes without a parent
        // go through updateTopLevel.
        for (int i = 0; i < this.shapes.length; ++i) {
            if (this.shapes[i] != null) {
                GroupShape2 table = CanvasLayout.findContainerFrame(this.shapes[i]);
                if (table != null)
                    table.setNeedsLayout(true);
                if (this.shapes[i].getParentObject() == null)
                    LayoutHelper.updateTopLevel(this.shapes[i]);
            }
        }
        // Moves the values captured at the start into the stored arrays, so the next undo or redo
        // writes this state back. The mode tests match the ones used when each array was filled.
        for (int i = 0; i < this.shapes.length; i++) {
            if (mode == 0 || mode == -1 || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8
                    || mode == 10
                    || mode == 11) {
                fillAttrs[i] = cachedFillAttrs[i];
                borderAttrs[i] = cachedBorderAttrs[i];
                textAttrs[i] = cachedTextAttrs[i];
                shadowAttrs[i] = cachedShadowAttrs[i];
                shadowOffsetAttrs[i] = cachedShadowOffsetAttrs[i];
                shadowBlurAttrs[i] = cachedShadowBlurAttrs[i];
                arrowAttrs[i] = cachedArrowAttrs[i];
                arrowSizeAttrs[i] = cachedArrowSizeAttrs[i];
                outlineAttrs[i] = cachedOutlineAttrs[i];
            }
    
            if (mode == 2 || mode == -1 || mode == 10) {
                // The clone is shallow: otherValues gets a new outer array whose rows are the
                // arrays held in savedOthers. The clone is repeated for each shape and gives the
                // same result each time.
                otherValues = (short[][]) savedOthers.clone();
            }
    
            if (mode == 1 || mode == -1 || mode == 3
                    || mode == 7
                    || mode == 9
                    || mode == 8
                    || mode == 4
                    || mode == 6
                    || mode == 5
                    || mode == 10
                    || mode == 11) {
                savedShapeIds[i] = savedIds[i];
                savedShapeNames[i] = savedNames[i];
                savedWidths[i] = savedScaleX[i];
                savedHeights[i] = savedScaleY[i];
                savedLefts[i] = savedOffsetX[i];
                savedTops[i] = savedOffsetY[i];
                savedRefs[i] = savedMatrices[i];
                savedShapeTypes[i] = savedTypes[i];
                savedStates[i] = savedFlagsB[i];
                savedLayerIndices[i] = savedLayers[i];
                if (mode != 4 && mode != 5 
                		&& mode != 7  && mode != 8) {
                    savedHorizAttrs[i] = savedHorizBackup[i];
                }
                if (mode != 4 && mode != 6 
                		&& mode != 7  && mode != 9
                	    && mode != 10 && mode != 11) {
                    savedVertAttrs[i] = savedVertBackup[i];
                }
            }
            // For a shape whose status ShapeHelper.isAutoShape accepts, the geometry is cast to
            // ElbowConnector and its points are relinked to the shape.
            if (ShapeHelper.isAutoShape(this.shapes[i].getStatus())) {
                ElbowConnector conn = (ElbowConnector) this.shapes[i].getGeometry();
                conn.relinkPoints(this.shapes[i]);
            }
        }
        
        // After all shapes are done, the view's editor bounds and background are reset. With
        // autoLayout and a first shape in layout mode 2, the holder is updated with 8. With
        // fireEvents, a selection event for all shapes, built with false, is fired through the
        // model.
        if (editor != null && editor.getView() != null) {
            ViewController view = editor.getView();
            view.resetEditorBounds();
            view.changeEditorBackground();
            if(autoLayout && this.shapes[0].getLayoutMode() == 2){
            	editor.updateHolder(this.shapes, 8);
            }
            if (fireEvents) {
                ShapeSelectionEvent evt = ShapeSelectionEvent.obtain(view, this.shapes, false);
                editor.getModel().fireStateChangeEvent(evt);
            }
        }
        LayoutHelper.workbookHolder = false;
    }

    /**
     * Restores only when the superclass redo succeeds, and returns false otherwise, so each
     * accepted call switches the shapes to the other state.
     */
    @Override
    public boolean redo() {
        if (!super.redo())
            return false;
        restoreState();
        return true;
    }

    /**
     * As with redo, a refused superclass undo leaves the shapes untouched and returns false.
     */
    @Override
    public boolean undo() {
        if (!super.undo())
            return false;
        restoreState();
        return true;
    }
}
