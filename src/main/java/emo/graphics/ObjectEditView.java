/*
 * Provides the on-screen editing surface for embedded objects. It keeps the list of objects in
 * view, the single object being text-edited and that object's editor view, and it draws everything
 * through paintView. onDraw wraps the canvas and calls preparePaintCompoent, which passes the view
 * scale and location to paintView; paintView paints each object, then selection borders, handles
 * and guides, and finally restores the graphics state. beginEdit creates or reuses the object's
 * solid editor, places it at the bounds from LayoutHelper, installs its view as editor and fires
 * event 141; stopEdit undoes these steps and fires 142. Model events arrive in stateChanged, which
 * works out a repaint rectangle and posts an invalidate, while ink marks are queued with their
 * view location and inserted later via SwingUtilities.invokeLater.
 */
package emo.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.d_2;
import com.android.a.a.e_2;
import com.android.a.a.q;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.javax.swing.SwingUtilities;

import emo.api.chart.ChartElement;
import emo.api.chart.ChartContext;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.StateListener;
import emo.editor.control.ViewController;
import emo.book.model.PivotModel;
import emo.book.model.SheetObject;
import emo.book.model.SheetView;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.document.WordProvider;
import emo.chart.attr.ChartObject;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontCanvasHolder;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.doors.undo.Edit;
import emo.drawing.shape.ShapeObject;
import emo.graphics.shape.animation.AnimationObject;
import app.shape.edit.AnchorTool;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.CurveUtil;
import app.shape.edit.LayoutHelper;
import app.shape.edit.SelectionAttrs;
import emo.image.ShapePaints;
import emo.layout.LayoutUpdater;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.table.TableHelper;
import emo.ss.embed.EmbedTable;
import app.wp.control.AttrApplier;
import app.wp.control.EWord;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ObjectEditView extends AbsoluteLayout implements StateListener, ViewController {
    /**
     * Input editor released by dispose and disposeInputEword; both dispose it only when its
     * component type is 15 and otherwise just drop the reference.
     */
    private STWord pgInputEword;
    /**
     * Move-state rubber objects, stored by setMoveRubbers and handed back unchanged by
     * getMoveRubbers.
     */
    private EditableObject[] rubberObjects;
    /**
     * Rotation-state objects, stored by setRotateShape and handed back unchanged by
     * getRotateRubbers.
     */
    private ag[] shapes;
    private boolean isInkMark;
    private boolean isIsfMark;
    private boolean isInsertMark;
    /**
     * Ink marks waiting for insertion. The list is also the lock for vLocatList, and entry i here
     * pairs with entry i there, so both must be changed together under this lock.
     */
    protected List<AnimationObject> inkList;
    /**
     * View locations recorded when each queued ink mark was added, kept the same length as
     * inkList; an entry holds NaN values when no view location was set at the time.
     */
    protected List<n> vLocatList;
    private boolean needInsertLink;
    /**
     * Clip of the current paint pass, mapped into object coordinates by paintView. Objects whose
     * widened bounds do not meet it are skipped, and null means no clip test at all.
     */
    protected ae newClip;
    private EditableObject hyperlinkObject;
    private EditableObject activeConnectorObject;
    protected boolean isPrintMode;
    /**
     * Created lazily by beginEdit, stopEdit or getViewChangeListener and then shared, so the same
     * instance that was added to a text editor is the one removed from it.
     */
    protected LayoutUpdater viewChange;
    /**
     * True between a successful beginEdit and stopEdit; clearing it through setEditing also resets
     * editMode to 0.
     */
    private boolean isEditing;
    public boolean isDrawAbsorb;

    /**
     * Read by the two-argument beginEdit path to decide whether to focus the editor and post the
     * soft-keyboard task. beginEditWP overwrites it, and the value stays in force for later calls.
     */
    private boolean showSoftInput = true;

    /**
     * Drag-and-drop state set by setDndDragging; while it is true, both beginEdit paths always
     * focus the editor and show the keyboard after a 200 ms delay.
     */
    private boolean isDnd;

    /**
     * Builds a view with no mediator. The touch handler is still installed, but onDraw returns at
     * once until setMediator supplies a mediator.
     */
    public ObjectEditView(Context context) {
        super(context);
        ShapePaints.useSoftwareLayer(this);
        setFocusable(true);
        installListeners();
    }

    /**
     * 创建演示/编辑对象。
     *
     * @param mediator
     *            对象编辑器。
     */
    public ObjectEditView(Context context, CellChange mediator) {
        this(context, mediator, true);
    }

    /**
     * Registers this view with the mediator and, when the mediator has a model, subscribes to its
     * state changes so stateChanged receives selection events. installListeners runs after the
     * mediator is stored because the touch handler is built around this view.
     */
    public ObjectEditView(Context context, CellChange mediator, boolean registerForChange) {
        super(context);
        ShapePaints.useSoftwareLayer(this);
        this.mediator = mediator;
        if (mediator != null) {
            mediator.registerView(this, registerForChange);
            if (mediator.getModel() != null) {
                mediator.getModel().addStateChangeListener(this);
            }
        }
        installListeners();

        setFocusable(true);
    }

    /**
     * Tells whether a chart object counts as selected: type 3 with a ChartElement editor. When the
     * draw view's select item is negative but not -2, the result is true if the chart mediator has
     * selected objects and false if its view is not editing. Any other select item gives true, and
     * non-chart objects give false.
     */
    private boolean isChartSelected(EditableObject obj)
    {
        if (obj.getObjectType() == 3 && obj.getSolidEditor() instanceof ChartElement)
        {
            ChartElement e = (ChartElement) obj.getSolidEditor();
            if (e != null)
            {
                ChartContext dv = e.getDrawView();
                if (dv.getSelectItem() < 0 && dv.getSelectItem() != -2)
                {
                    EditorController editor = dv.getChartMediator();
                    if (editor != null && editor.getSelectedObjects() != null)
                    {
                        return true;
                    }
                    if (!editor.getView().isEditing())
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void beginEdit() {
        // Editing starts only when exactly one selectable object remains after filtering; with
        // none or several selected, nothing happens.
        EditableObject[] o = ShapeUtils.filterSelectable(getMediator().getSelectedObjects());
        if (o != null && o.length == 1) {
            beginEdit(o[0]);
        }
    }

    /**
     * 进入文本编辑。
     *
     * @param so
     *            自选图形对象。
     */
    @Override
    public void beginEdit(EditableObject so) {
        // Delegates with the toolbar opened.
        beginEdit(so, true);
    }

    @Override
    public void beginEdit(EditableObject so, boolean openToolBar) {
        // 新的编辑对象到来，旧的应该结束
        if (getEditObject() != null) {
            // Ends any running edit first, so at most one object has an active editor at a time.
            stopEdit();
        }
        if (so == null) return;

        // Edit state 1 makes the call a no-op, although the earlier stopEdit has already run.
        if (so.getEditState() == 1) return;
        // Marked unfinished here; stopEdit and stopEdit(EditableObject) set it back to finished.
        so.setEditFinished(false);

        ShapeUtils2.setBusy(false);

        ShapeSelectionEvent.updatePendingBounds(new EditableObject[] { so }, this);

        boolean simpleShape = ShapeUtils.isSimpleShape(so);
        boolean isTable = so.getSolidEditor() instanceof EmbedTable;
        // Edit mode 1 is for simple shapes, 3 for embedded tables and 4 for everything else; mode
        // 3 later stops paintView from drawing selection borders.
        setEditMode(simpleShape ? 1 : isTable ? 3 : 4);

        // A simple shape with no solid editor gets a new TextObject here, so the canEdit check
        // below has an editor to call. getAppType returns -1 in this class, so unless a subclass
        // overrides it, only a text style triggers the attribute-mode setup.
        if (so.getSolidEditor() == null && simpleShape) {
            if (!so.isAttributeInitialized() && (so.getTextStyle() != null || getAppType() == 2)) {
                so.setAttributeMode(ChartAttributes.setMode(so.getAttributes(), so.getAttributeType(), so.getAttributeKey(), true));
            }
            TextObject to = new TextObject(so.getSheet(), getComponent());
            so.setSolidEditor(to);
            // 获取段落格式
            if (so.getHostType() == 1) {
                to.setParaAttrs(ContentTypeUtil.getParagraphAttributes(to.getEWord(), 0));
            }
        }
        // A solid editor that cannot edit skips placement, editor installation and the toolbar,
        // but the STWord handling, the picture-clip reset and the event below still run.
        if (so.getSolidEditor().canEdit()) {
            // 编辑
            if (so.getRotation() != 0 && CurveUtil.isCurve(so) && ChartAttributes.isEnabled(so.getAttributes(), so.getAttributeType(), so.getAttributeKey()))
                ((ShapeObject) so).getLayoutCache().setDirty(true);

            // Receives the view scale and the view scale divided by getWHScale. Because getWHScale
            // returns 1 here, both values are equal; at a scale of 1.5 both are 1.5.
            p bounds = LayoutHelper.getEditorBounds(so, getViewScale(), getViewScale() / getWHScale(), getViewLocation());
            SolidObjectEditor solidEditor = so.getSolidEditor();

            // 将编辑框的位置调整到合适的位置上
            so.setAdjusting(true);
            solidEditor.beginEdit(getComponent(), (float) bounds.a(), (float) bounds.b(), (float) bounds.d(), (float) bounds.c(),
                0, (float) getViewScale());
            // 编辑面板调整完毕
            so.setAdjusting(false);

            solidEditor.setSolidObject(so);

            // The toolbar info is given only this object before the type flags are worked out.
            mediator.getToolbarInfo().setObjects(new EditableObject[] { so });
            // The array has one slot, so the loop runs once and stores this object's type flags.
            int[] types = new int[1];
            for (int loop1 = 0; loop1 < types.length; loop1++) {
                types[loop1] = SelectionAttrs.getObjectTypeFlags(so);
            }
            // setEditor stores the solid editor's view as editor and this object as editObject
            // before isEditing is raised.
            setEditor(so);
            setEditing(true);
            // With openToolBar, the auto-shape toolbar is shown for these type flags and the
            // editor background is refreshed to match the object.
            if (openToolBar) {
                MainApp.getInstance().getMainControl().getAutoShapeManager()
                    .showToolbar(types, (SelectionAttrs) getMediator().getToolbarInfo());
                changeEditorBackground();
            }
            so.setModified(true);
        }

        // editor is the view taken from the solid editor by setEditor; only an STWord gets the
        // caret, listener and keyboard handling below.
        if (editor instanceof STWord) {
            if (viewChange == null) viewChange = new LayoutUpdater(this);

            // When the active mediator's app type is anything but 1, the caret is hidden.
            if (MainApp.getInstance().getActiveMediator().getAppType() != 1)
                ((STWord) editor).getCaret().setVisible(false);

            // Component type 10 never receives the layout listener, the same rule stopEdit follows
            // when removing it.
            if (((STWord) editor).getComponentType() != 10)
                ((STWord) editor).addViewChangeListener(viewChange);

            // Without a drag, focus and keyboard are requested only if showSoftInput is set and
            // the app is not hiding input; during a drag they are always requested, with the
            // keyboard task delayed 200 ms.
            if (!isDndDragging()) {
                if (showSoftInput && !MainApp.getInstance().mHideInput) {
                    editor.requestFocus();
                    editor.post(new ShowSoftInputTask((STWord) editor));
                }
            } else {
                editor.requestFocus();
                editor.postDelayed(new ShowSoftInputTask((STWord) editor), 200);
            }
        }

        // Entering edit mode ends picture clipping, which also invalidates the view.
        if (isPictureClip) setPictureClip(false);

        // Event 141 announces the object now being edited; the boolean argument is true when its
        // host type is 2.
        mediator.getModel().fireStateChangeEvent(
            ShapeSelectionEvent.obtain(this, new EditableObject[] { so }, so.getHostType() == 2, 141));
    }

    /**
     * 进入文本编辑。
     *
     * @param so
     *            自选图形对象。
     */
    public void beginEdit(EditableObject so, boolean openToolBar, boolean isextTextEdit) {
        // 新的编辑对象到来，旧的应该结束
        if (getEditObject() != null) {
            // Ends any running edit before the new one starts, as in the two-argument form.
            stopEdit();
        }
        if (so == null) return;

        // Unlike the two-argument form, this path never calls setEditFinished(false), so the
        // object's finished flag keeps its previous value.
        if (so.getEditState() == 1) return;

        ShapeUtils2.setBusy(false);

        ShapeSelectionEvent.updatePendingBounds(new EditableObject[] { so }, this);

        boolean simpleShape = ShapeUtils.isSimpleShape(so);
        boolean isTable = so.getSolidEditor() instanceof EmbedTable;
        setEditMode(simpleShape ? 1 : isTable ? 3 : 4);

        if (so.getSolidEditor() == null && simpleShape) {
            if (!so.isAttributeInitialized() && (so.getTextStyle() != null || getAppType() == 2)) {
                so.setAttributeMode(ChartAttributes.setMode(so.getAttributes(), so.getAttributeType(), so.getAttributeKey(), true));
            }
            TextObject to = new TextObject(so.getSheet(), getComponent());
            so.setSolidEditor(to);
            // 获取段落格式
            if (so.getHostType() == 1) {
                to.setParaAttrs(ContentTypeUtil.getParagraphAttributes(to.getEWord(), 0));
            }
        }
        // Stops here when there is still no solid editor, as for a non-simple shape that never had
        // one.
        if (so == null || so.getSolidEditor() == null) {
            return;
        }
        if (so.getSolidEditor().canEdit()) {
            // 编辑
            if (so.getRotation() != 0 && CurveUtil.isCurve(so) && ChartAttributes.isEnabled(so.getAttributes(), so.getAttributeType(), so.getAttributeKey()))
                ((ShapeObject) so).getLayoutCache().setDirty(true);

            // Placement is computed exactly as in the two-argument form, from the view scale, the
            // scale over getWHScale and the view location.
            p bounds = LayoutHelper.getEditorBounds(so, getViewScale(), getViewScale() / getWHScale(), getViewLocation());
            SolidObjectEditor solidEditor = so.getSolidEditor();

            // 将编辑框的位置调整到合适的位置上
            so.setAdjusting(true);
            solidEditor.beginEdit(getComponent(), (float) bounds.a(), (float) bounds.b(), (float) bounds.d(), (float) bounds.c(),
                0, (float) getViewScale());
            // 编辑面板调整完毕
            so.setAdjusting(false);

            solidEditor.setSolidObject(so);

            // Goes through getMediator rather than the field; both give the same mediator.
            getMediator().getToolbarInfo().setObjects(new EditableObject[] { so });
            int[] types = new int[1];
            for (int loop1 = 0; loop1 < types.length; loop1++) {
                types[loop1] = SelectionAttrs.getObjectTypeFlags(so);
            }
            setEditor(so);
            setEditing(true);
            if (openToolBar) {
                MainApp.getInstance().getMainControl().getAutoShapeManager()
                    .showToolbar(types, (SelectionAttrs) getMediator().getToolbarInfo());
                changeEditorBackground();
            }
            so.setModified(true);
        }

        // Here the editor must be an EWord and its caret stays visible. The keyboard is requested
        // only when isextTextEdit is true, or after 200 ms during a drag; the showSoftInput field
        // is not consulted.
        View view = getEditor();
        if (view instanceof EWord) {
            EWord editor = (EWord) view;

            if (viewChange == null) viewChange = new LayoutUpdater(this);

            if (editor.getComponentType() != 10) editor.addViewChangeListener(viewChange);

            if (!isDndDragging()) {
                if (isextTextEdit) {
                    editor.requestFocus();
                    editor.post(new ShowSoftInputTask(editor));
                }
            } else {
                editor.requestFocus();
                editor.postDelayed(new ShowSoftInputTask(editor), 200);
            }
        }

        // Picture clipping is ended as in the two-argument form before event 141 is fired.
        if (isPictureClip) setPictureClip(false);

        getMediator().getModel().fireStateChangeEvent(
            ShapeSelectionEvent.obtain(this, new EditableObject[] { so }, so.getHostType() == 2, 141));
    }

    /**
     * Runnable that reposts itself on the word's queue until the word has focus, then shows the
     * soft keyboard unless action value 544 equals 3.
     */
    class ShowSoftInputTask implements Runnable {
        STWord word;

        public ShowSoftInputTask(STWord word) {
            this.word = word;
        }

        @Override
        public void run() {
            if (word.hasFocus()) {
                Integer val = ((Integer) MainApp.getInstance().getActionValue(544));
                if (val.intValue() != 3) {
                    word.showSoftInput();
                }
            } else {
                // Not focused yet: focus is requested again and the task retries on a later
                // message-loop pass, repeating for as long as focus is not gained.
                word.requestFocus();
                word.post(this);
            }
        }
    }

    /**
     * 进入文本编辑。
     */
    @Override
    public void beginEdit(boolean clearBeforeEdit) {
        // A single selectable object is edited through the three-argument form with the toolbar
        // open and isextTextEdit false, so no keyboard is requested unless a drag is under way.
        EditableObject[] o = ShapeUtils.filterSelectable(getMediator().getSelectedObjects());
        if (o != null && o.length == 1) {
            beginEdit(o[0], true, false);
        }
    }

    @Override
    public void beginEditWP(EditableObject so, boolean openToolBar, boolean showSoftInput) {
        // The keyboard choice is stored before delegating, and it stays in the field for later
        // beginEdit calls too.
        this.showSoftInput = showSoftInput;
        beginEdit(so, openToolBar);
    }

    /**
     * 改变编辑器背景。
     */
    @Override
    public void changeEditorBackground() {
        // Needs both an edit object and an editor view; solid editors with content type 30 keep
        // their own background.
        if (editObject == null || getEditor() == null) return;

        if (editObject.getSolidEditor().getContentType() == 30) return;

        // Only STWord editors receive the computed colour.
        com.android.a.a.g c = LayoutHelper.getBackgroundColor(editObject);
        if (getEditor() instanceof STWord) {
            ((STWord) getEditor()).setViewBackground(c);
        }
    }

    /**
     * 创建自定义鼠标事件。
     *
     * @return ShapeTouchHandler 自定义鼠标事件。
     */
    protected ShapeTouchHandler createMouseListener() {
        // installListeners calls this only when no handler exists; a subclass can override it to
        // supply its own handler.
        return new ShapeTouchHandler(this);
    }

    /**
     * 清除资源。
     */
    public void dispose() {
        // Unsubscribes from the model first, ignoring any exception from the removal. It then
        // removes the touch handler and checks this view out of the mediator before dropping the
        // reference, so the mediator must be set when dispose is called.
        if (mediator.getModel() != null) {
            try {
                mediator.getModel().removeStateChangeListener(this);
            } catch (Exception e) {
            }
        }
        uninstallListeners();

        getMediator().checkOutView(this);
        mediator = null;
        if (editor != null) {
            editor = null;
        }
        // Clears each slot of the array before dropping it.
        if (currentObjects != null) {
            int num = currentObjects.length;
            for (int loop1 = 0; loop1 < num; loop1++) {
                currentObjects[loop1] = null;
            }
            currentObjects = null;
        }
        viewPoint = null;

        // The edit object and the hyperlink object are disposed, not just dereferenced.
        if (editObject != null) {
            editObject.dispose();
            editObject = null;
        }
        if (touchListener != null) {
            touchListener.dispose();
            touchListener = null;
        }
        viewChange = null;

        if (hyperlinkObject != null) {
            hyperlinkObject.dispose();
            hyperlinkObject = null;
        }

        // The input editor is disposed only for component type 15; any other type is simply
        // dropped.
        if (pgInputEword != null && pgInputEword.getComponentType() == 15) pgInputEword.dispose();
        pgInputEword = null;

        clip = null;
        newClip = null;
    }

    /**
     * Applies the same release rule as dispose without tearing down the rest of the view.
     */
    public void disposeInputEword() {
        if (pgInputEword != null && pgInputEword.getComponentType() == 15) pgInputEword.dispose();
        pgInputEword = null;
    }

    public void drawDashedInRuler(int row, int column) {
    }

    public EditableObject getActiveConnectorObject() {
        return activeConnectorObject;
    }

    /**
     * 返回组件应用类型。
     *
     * @return int 组件应用类型。
     */
    @Override
    public int getAppType() {
        // Returns -1 in this class. As a result, the app-type-2 attribute branch in beginEdit is
        // not taken and stopEdit always fires event 142, unless a subclass overrides this method.
        return -1;
    }
    
    /**
     * 获得viewgroup对象。
     *
     * @return ViewGroup viewgroup对象。
     */
    @Override
    public ViewGroup getComponent() {
        return this;
    }

    /**
     * 获得组件当前对象对数组。
     *
     * @return EditableObject[] 对象对数组。
     */
    public EditableObject[] getCurrentObjects() {
        // Lazy cache: the model's object list is fetched again only when changed is set, which it
        // is initially and through setChanged, and is then reused until the next change.
        if (changed) {
            currentObjects = mediator.getModel().getCurrentObjects();
            changed = false;
        }
        return currentObjects;
    }

    /**
     * 获得当前编辑框的编辑模式。
     *
     * @return int 编辑模式。
     */
    @Override
    public int getEditMode() {
        return editMode;
    }

    /**
     * 得到当前显示对象。
     *
     * @return EditableObject 显示对象。
     */
    @Override
    public EditableObject getEditObject() {
        return editObject;
    }

    /**
     * 得到当前编辑器对象。
     *
     * @return View 编辑器对象。
     */
    @Override
    public View getEditor() {
        return editor;
    }

    /**
     * 得到演示/编辑对象。
     *
     * @return EditorController 演示/编辑对象。
     */
    @Override
    public EditorController getMediator() {
        return mediator;
    }

    /**
     * 得到自选图形鼠标事件。
     *
     * @return ShapeTouchHandler 自选图形鼠标事件。
     */
    public ShapeTouchHandler getMouseEvent() {
        return touchListener;
    }

    /**
     * 取得“挪动状态”虚框对象。
     *
     * @return EditableObject[] 虚框对象数组。
     */
    @Override
    public EditableObject[] getMoveRubbers() {
        return rubberObjects;
    }

    /**
     * 取得“旋转状态”遮罩对象。
     *
     * @return 遮罩对象数组。
     */
    @Override
    public ag[] getRotateRubbers() {
        return shapes;
    }

    /**
     * 取考虑视图变化后的变化监听器。
     *
     * @return TextDocumentListener 考虑视图变化后的变化监听器。
     */
    @Override
    public TextDocumentListener getViewChangeListener() {
        // Creates the shared listener on first use, so callers and beginEdit/stopEdit all work
        // with one instance.
        if (viewChange == null) viewChange = new LayoutUpdater(this);

        return viewChange;
    }

    /**
     * 获得组件对应图形设备的设备坐标。
     *
     * @return 组件图形设备的设备坐标。
     */
    @Override
    public n getViewLocation() {
        // viewPoint starts at the origin, and only dispose changes it in this class, setting it to
        // null.
        return viewPoint;
    }

    /**
     * Returns null in this class for both pivot-model overloads.
     */
    public n getViewLocation(PivotModel model, int firstCell, int expScale) {
        return null;
    }

    @Override
    public n getViewLocation(PivotModel model, SheetView sheet, int scale) {
        return null;
    }

    /**
     * 取得视图的显示范围。
     *
     * @return 设备相关的，比例缩放之后长度对象。
     */
    public ae getViewPortSize() {
        // The viewport comes from the mediator; preparePaintCompoent passes it to paintView as the
        // clip, and stateChanged uses it as the fallback repaint area.
        return getMediator().getViewPortSize();
    }

    /**
     * 获得当前组件视图比例。
     *
     * @return double 视图比例。默认值是1。
     */
    @Override
    public double getViewScale() {
        return viewScale;
    }

    /**
     * 返回WH比例。
     *
     * @return 为1的时候长宽比例一致。
     */
    @Override
    public double getWHScale() {
        // Fixed at 1, so every height scale computed as viewScale / getWHScale equals the view
        // scale.
        return 1;
    }

    /**
     * Queues the mark together with the current view location under the inkList lock, so both
     * lists stay index-aligned. Insertion is deferred to insertInkMarkNow via
     * SwingUtilities.invokeLater, and paintTmpInkMark draws the queued marks in the meantime.
     */
    public void insertInkMarkLater(AnimationObject ink) {
        if (inkList == null) inkList = new ArrayList<AnimationObject>();

        synchronized (inkList) {
            inkList.add(ink);
            if (vLocatList == null) vLocatList = new ArrayList<n>();
            n point = new n.a();
            n oldPoint = getViewLocation();
            if (oldPoint != null) {
                point.a(oldPoint);
            } else {
                // With no view location set, the stored point gets NaN values for both
                // coordinates.
                point.a(Double.NaN, Double.NaN);
            }
            vLocatList.add(point);
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                insertInkMarkNow();
            }
        });
    }

    @Override
    public void insertInkMarkNow() {
        if (inkList != null) {
            synchronized (inkList) {
                if (!inkList.isEmpty()) {
                    ShapeTouchHandler mouseEvent = getMouseEvent();
                    // A single ac object is reused for every mark in the loop.
                    ac point = new ac();
                    for (int i = 0; i < inkList.size(); i++) {
                        n doublePoint = vLocatList.get(i);
                        mouseEvent.insertInkMark(point, inkList.get(i), doublePoint, false);
                    }
                    inkList.clear();
                    vLocatList.clear();
                }
            }
        }
    }

    /**
     * 安装监听器。
     */
    protected void installListeners() {
        // uninstallListeners always leaves touchListener null, so a new handler is created here
        // each time and registered as the touch listener.
        uninstallListeners();
        if (touchListener == null) {
            touchListener = createMouseListener();
        }
        setOnTouchListener(touchListener);
    }

    public boolean isDndDragging() {
        return isDnd;
    }

    /**
     * 判断是否绘制吸附合适的位置，控制是否绘制表格位置点
     */
    @Override
    public boolean isDrawAbsorb() {
        return true;
    }

    /**
     * 判断是否需要绘制边框。
     *
     * @return true:需要绘制
     */
    public boolean isDrawBorder() {
        return drawBorder;
    }

    /**
     * 判断是否正在编辑。
     *
     * @return true:正在编辑
     */
    @Override
    public boolean isEditing() {
        return isEditing;
    }

    /**
     * 是否是导出PDF
     * 
     * @return true:导出PDF
     */
    public boolean isForPdf() {
        return isForPdf;
    }

    /**
     * 当前是否是批注模式
     */
    @Override
    public boolean isInkMark() {
        return isInkMark;
    }

    @Override
    public boolean isInsertMark() {
        return isInsertMark;
    }

    /**
     * 当前是否是表单工具模式
     */
    @Override
    public boolean isIsfMark() {
        return isIsfMark;
    }

    @Override
    public boolean isLineEdit() {
        return isLineEdit;
    }

    @Override
    public boolean isNeedInsertInkMarkLater() {
        // True while at least one ink mark is waiting in the queue; paintTmpInkMark draws only
        // then.
        return inkList != null && !inkList.isEmpty();
    }

    @Override
    public boolean isNeedInsertLink() {
        return needInsertLink;
    }

    @Override
    public boolean isPictureClip() {
        return isPictureClip;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public boolean isPrintMode() {
        return isPrintMode;
    }

    /**
     * 判断组件中对象是否被选中。
     *
     * @return boolean
     */
    @Override
    public boolean isSelected() {
        // Always false in this class.
        return false;
    }

    /**
     * 显示自选图形编辑对象。
     *
     * @param g
     *            图形设备。
     */
    @Override
    public void onDraw(Canvas g) {
        // Nothing is drawn beyond the base layout's own drawing until a mediator is set. PDF
        // export wraps the canvas in a FontCanvasHolder and screen drawing uses FontGraphics; each
        // wrapper is disposed right after preparePaintCompoent.
        super.onDraw(g);

        if (mediator == null) return;

        if (isForPdf) {
            FontCanvasHolder g2d = FontCanvasHolder.obtain(getContext(), g);
            preparePaintCompoent(g2d);
            g2d.dispose();
        } else {
            FontGraphics g2d = FontGraphics.createGraphics(getContext(), g);
            preparePaintCompoent(g2d);
            g2d.dispose();
        }
    }

    /**
     * 显示自选图形对象。
     *
     * @param g
     *            图形设备。
     * @param showObject
     *            显示对象数组。
     */
    public void paintAllObject(q g, EditableObject[] showObject, double wscale, double hscale, n showLocation,
        PivotModel model) {
        // The object being edited is held back and painted last, after all the others, so it ends
        // up on top. The others are painted only if their widened bounds meet newClip (or there is
        // no clip) and, in print mode, only if they are printable.
        EditableObject editObject = null;
        // offset is 2 divided by the scale: at wscale 2 it is 1, so fields a and b of the bounds
        // copy drop by 1 and c and d grow by 2 before the clip test.
        double offset = 2 / wscale;
        for (int loop1 = 0; loop1 < showObject.length; loop1++) {
            // Every chart in the list, including ones later skipped by the clip test, is told not
            // to paint its chart handler.
            if (showObject[loop1].getSolidEditor() instanceof ChartObject) {
                ChartObject c = (ChartObject) showObject[loop1].getSolidEditor();
                c.getChart().setNeedPaintChartHandler(false);
            }
            if (isEditing() && showObject[loop1] == this.editObject) {
                editObject = showObject[loop1];
            } else {
                tempShowBounds.d(showObject[loop1].getBounds(1));
                tempShowBounds.a -= offset;
                tempShowBounds.b -= offset;
                tempShowBounds.c += 2d * offset;
                tempShowBounds.d += 2d * offset;
                if (newClip == null || newClip.intersects(tempShowBounds)) {
                    // 是否要绘制
                    if (!isPrintMode || showObject[loop1].isPrintable()) {
                        paintObject(g, showObject[loop1], wscale, hscale, showLocation);
                    }
                }
            }
        }

        // The held-back edit object is painted only while editing is still on, without the clip or
        // print checks applied to the others.
        if (isEditing() && editObject != null) {
            paintObject(g, editObject, wscale, hscale, showLocation);
        }
    }

    public void paintAniPath(EditableObject[] showObject, q g, double wscale, double hscale,
        n showLocation) {
    }

    /**
     * 显示比例变化后的位图。
     *
     */
    public void paintBackground(q g, double wscale, double hscale, n showLocation) {
    }

    /**
     * 在当前显示对象边缘绘制编辑框。
     *
     * @param g
     *            图形设备。
     * @param showObject
     *            显示对象。
     */
    public void paintBorder(q g, EditableObject showObject, double wscale, double hscale, n showLocation) {
        LayoutHelper.paintBorder(this, g, showObject, wscale, hscale, showLocation, isLineEdit());
    }

    /**
     * 显示比例变化后的评论区。
     *
     */
    public void paintDisplayComment(q g, double wscale, double hscale, n showLocation) {
    }

    /**
     * 显示比例变化后的网格线和参考线。
     *
     */
    public void paintGridAndGuides(q g, double wscale, double hscale, n showLocation) {
    }

    /**
     * Hidden objects (any hidden state other than 0) are skipped. The preview flag is set on the
     * object only for the paint call and then reset to false.
     */
    public void paintObject(q g, EditableObject showObject, double wscale, double hscale, n showLocation) {
        if (showObject.getHiddenState() != 0) return;

        boolean isPreview = isPreview();
        showObject.setPreview(isPreview);
        showObject.paint(g, wscale, hscale, showLocation);
        showObject.setPreview(false);
    }

    /**
     * Same as the five-argument form, but displayShadow is passed through and the last paint
     * argument is false.
     */
    public void paintObject(q g, EditableObject showObject, double wscale, double hscale, n showLocation, boolean displayShadow) {
        if (showObject.getHiddenState() != 0) return;

        boolean isPreview = isPreview();
        showObject.setPreview(isPreview);
        showObject.paint(g, wscale, hscale, showLocation, displayShadow, false);
        showObject.setPreview(false);
    }

    @Override
    public void paintSlideViewRuler(int startColumn, int endColumn, STWord word) {
    }

    /**
     * 显示当前正在写入的墨迹批注。
     */
    public void paintTmpInkMark(com.android.a.a.p g) {
        // Draws the queued ink marks, newest first, while marks are not hidden or while the touch
        // handler is dragging. Drawing stops at the first mark whose shape is null or whose bounds
        // have zero c() and d(). When marks are hidden, it stops after the first mark, so a
        // hidden-mark drag shows only the newest one.
        if (isNeedInsertInkMarkLater()) {
            if (!mediator.isMarkHide() || getMouseEvent().isDragging) {
                if (inkList != null) {
                    synchronized (inkList) {
                        if (!inkList.isEmpty()) {
                            e_2 inkStroke = null;
                            for (int i = inkList.size() - 1; i >= 0; i--) {
                                com.android.a.a.d.i path = inkList.get(i).getPath();
                                n point = vLocatList.get(i);
                                // 转换到x,y轴上
                                ag inkShape = ShapeUtils2.createInkShape(path, getViewScale(), getViewScale(),
                                    point == null ? getViewLocation() : point, true);
                                if (inkShape == null || inkShape.getBounds2D() == null || inkShape.getBounds2D().d() == 0
                                    && inkShape.getBounds2D().c() == 0) {
                                    return;
                                }
                                q g2d = (q) g;

                                float wscale = (float) (getMediator().getMarkLineWidth() * getViewScale());
                                // The stroke is built on the first mark and rebuilt only when its
                                // a() value differs from 1.0, so it is normally shared by all
                                // marks.
                                if (inkStroke == null || inkStroke.a() != 1.0F) inkStroke = new e_2((float) 1,
                                    1, 1);

                                g2d.setStroke(inkStroke);

                                // A mark texture of Boolean.TRUE maps to the muted theme text
                                // colour, a colour object is used as it is, and anything else
                                // leaves the colour null.
                                Object c = getMediator().getMarkTexture();
                                com.android.a.a.g color = null;
                                if (c == Boolean.TRUE)
                                    color = emo.ebeans.ThemeColors.mutedText;
                                else if (c instanceof com.android.a.a.g) color = (com.android.a.a.g) c;

                                // With pen type 3, a non-null colour whose g() is not 128 is
                                // rebuilt from its c(), e() and f() values with 128 as the last
                                // argument.
                                if (color != null && getMediator().getMarkPenType() == 3 && color.g() != 128) {
                                    color = ConstantPool.colorFromArgb(color.c(), color.e(), color.f(), 128);
                                }
                                g2d.setColor(color);
                                // The hint af.c is set only for the fill and then replaced by
                                // af.d, not by the previous value.
                                g2d.setRenderingHint(af.b, af.c);
                                g2d.fill(inkShape);
                                g2d.setRenderingHint(af.b, af.d);

                                if (mediator.isMarkHide()) return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 画当前文档组件的编辑背影（选中框）。
     *
     * @param g
     *            用于绘制的 Graphics。
     */
    public void paintView(FontGraphics g, n showLocation, ae showR, double wscale, double hscale,
        PivotModel model) {
        // Draws one frame in a fixed order: objects first, then selection borders, the canvas
        // outline, the rotate handle and line handles, so these lie over the shapes. Snap handles,
        // comments and guides follow, and the saved stroke, hints and state are put back at the
        // end.
        currentObjects = getCurrentObjects();

        // 绘形时,临时保存g的状态
        aa oldPaint = g.getPaint();
        ah oldStroke = g.getStroke();
        com.android.a.a.g oldColor = g.getColor();
        // The value returned by d_2.a(g) is handed back to d_2.a at the very end, after the clip,
        // hints, paint and stroke have been changed.
        Object oldState = d_2.a(g);

        // showR takes priority over the stored clip; with neither set, the graphics keep their own
        // clip.
        if (clip != null || showR != null) {
            if (showR != null)
                g.clipRect(showR.a, showR.b, showR.c, showR.d);
            else if (clip != null) g.clipRect(clip.a, clip.b, clip.c, clip.d);
        }

        // 转换到x,y轴上
        newClip = g.getClipBounds();
        // The device clip is mapped to object coordinates with the scales and showLocation, so
        // paintAllObject and the border loop can compare it against object bounds directly.
        if (newClip != null) newClip = LayoutHelper.toViewShape(newClip, wscale, hscale, showLocation).getBounds();
        // 临时修改g的一些状态
        af hints = g.getRenderingHints();
        g.setRenderingHint(af.b, af.c);
        paintBackground(g, wscale, hscale, showLocation);

        // 显示当前区域的图象。
        if (currentObjects != null) {
            paintAllObject(g, currentObjects, wscale, hscale, showLocation, model);

            // Borders and handles are skipped when drawBorder is false or in print mode.
            if (isDrawBorder() && !isPrintMode()) {
                // The edited object is outlined as a canvas only when its type is not 3 and
                // CanvasLayout finds a canvas for it.
                EditableObject canvasObject = editObject != null && editObject.getObjectType() != 3
                    && CanvasLayout.getCanvas(editObject) != null ? editObject : null;

                paintAniPath(currentObjects, g, wscale, hscale, showLocation);

                // 显示所有高亮选择的编辑区边界
                if (getEditMode() != 3) {
                    // lastVisibleIdx counts selected objects, hidden ones included, and tempObject
                    // ends up as the last selected one; a count of exactly 1 enables the rotate
                    // handle and message.
                    int lastVisibleIdx = 0;
                    EditableObject tempObject = null;
                    // The border test uses a wider margin than paintAllObject, (HANDLE_SIZE + 10)
                    // / wscale instead of 2 / wscale, so a border whose handles reach beyond the
                    // object still passes the clip test.
                    double offset = (LayoutHelper.HANDLE_SIZE + 10) / wscale;
                    for (int length = currentObjects.length, loop1 = 0; loop1 < length; loop1++) {
                        if (currentObjects[loop1].isSelected()) {
                            if (currentObjects[loop1].getHiddenState() == 0) {
                                tempShowBounds.d(currentObjects[loop1].getBounds(1));
                                tempShowBounds.a -= offset;
                                tempShowBounds.b -= offset;
                                tempShowBounds.c += 2d * offset;
                                tempShowBounds.d += 2d * offset;

                                if (newClip == null || newClip.intersects(tempShowBounds)) {
                                    // EditUndoHelper can suppress border painting for every object
                                    // at once.
                                    if (!EditUndoHelper.isBorderSuppressed())
                                        paintBorder(g, currentObjects[loop1], wscale, hscale, showLocation);
                                }
                            }
                            ++lastVisibleIdx;
                            tempObject = currentObjects[loop1];
                        }
                    }
                    // The canvas object is painted again over the borders and outlined with the
                    // frame stroke in colour g.j; the earlier stroke is restored afterwards.
                    if (canvasObject != null) {
                        paintObject(g, canvasObject, wscale, hscale, showLocation);
                        e_2 oldstro = (e_2) g.getStroke();
                        ag outline = LayoutHelper.getOutline(canvasObject, wscale, hscale, showLocation, true);
                        g.setPaint(LayoutHelper.createPaint(com.android.a.a.g.j, true));
                        g.setStroke(LayoutHelper.FRAME_STROKE);
                        g.draw(outline);
                        g.setStroke(oldstro);
                    }

                    // 是否显示旋转点.
                    if (lastVisibleIdx == 1) {
                        if (LayoutHelper.isRotatable(tempObject)) {
                            LayoutHelper.drawRotateHandle(g, tempObject, wscale, hscale, showLocation);
                        }

                        // When the touch handler's contain state is 10, its text message is
                        // painted as well.
                        if (getMouseEvent() != null && getMouseEvent().getContainState().getState() == 10) {
                            // 画文字消息
                            getMouseEvent().getMessage().paint(g);
                        }
                    }
                    // In line-edit mode, handles are drawn on the last selected object whatever
                    // the selection count.
                    if (isLineEdit && tempObject != null)
                        LayoutHelper.paintHandles(this, g, tempObject, wscale, hscale, showLocation);
                }
            }
        }
        if (isDrawBorder() && !isPrintMode() && isDrawAbsorb()) { // choice: nothing sets the isDrawAbsorb field; this class's isDrawAbsorb() ("whether to draw the snap positions", overridden by the slide and word shape views) gives the value this snap-handle block needs
            // type is the presentation zoom for presentation models and 0 otherwise, and it is
            // passed to both anchor-tool calls.
            int type = 0;
            EditorController currentMediator = getMediator();
            if (currentMediator != null && currentMediator.getModel() instanceof PresentationModel)
                type = ((PresentationModel) currentMediator.getModel()).getZoom();
            AnchorTool.drawObjectHandles(g, currentMediator.getSelectedObjects(0), wscale, hscale, showLocation, type);

            // 画智能框
            AnchorTool.drawAnchorCross(g, currentMediator, wscale, hscale, showLocation, type);
        }

        // 显示比例变化后的评论区。
        paintDisplayComment(g, wscale, hscale, showLocation);
        // Colour and paint are restored before the guides are drawn; hints and stroke are restored
        // only after them.
        g.setColor(oldColor);
        g.setPaint(oldPaint);

        // 显示比例变化后，网格线和参考线。
        paintGridAndGuides(g, wscale, hscale, showLocation);

        g.setRenderingHints(hints);
        g.setStroke(oldStroke);

        // 复原g的状态
        d_2.a(g, oldState);
    }

    /**
     * 按照默认的比例，显示组件视图。
     */
    public void preparePaintCompoent(FontGraphics g) {
        // Uses one scale for both axes and passes the viewport as showR, so the viewport rather
        // than the stored clip bounds the frame.
        double wscale = getViewScale();
        paintView(g, getViewLocation(), getViewPortSize(), wscale, wscale / getWHScale(), null);
    }

    /**
     * 处理esc点
     */
    @Override
    public void processEscAction() {
    }

    /**
     * 重新计算文本框大小
     */
    @Override
    public void recalcTextBox(EditableObject obj, int param) {
    }

    @Override
    public void recalcView(Document2 doc, long min, long max) {
    }

    /**
     * 从新显示所有对象
     */
    @Override
    public void repaint(EditableObject[] objs, boolean needRepaint) {
        // Routes through stateChanged with an event for these objects, which posts an invalidate
        // for the computed rectangle.
        stateChanged(ShapeSelectionEvent.obtain(this, objs));
    }

    public void repaintDelay() {
        // Safe to call from any thread, since postInvalidate schedules the redraw on the UI
        // thread.
        postInvalidate();
    }

    /**
     * 重置自选图形的宽，高。
     */
    @Override
    public void resetEditorBounds() {
        // Recomputes the editor placement the same way beginEdit does and resizes the solid
        // editor, passing the raw double scale.
        if (editObject == null) return;

        // 转换到x,y轴上
        n pos = getViewLocation();
        double scale = getViewScale();
        double scaleh = scale / getWHScale();
        p bounds = LayoutHelper.getEditorBounds(editObject, scale, scaleh, pos);
        editObject.getSolidEditor()
            .resetSize((float) bounds.a(), (float) bounds.b(), (float) bounds.d(), (float) bounds.c(), scale);
    }

    public void setActiveConnectorObject(EditableObject o) {
        activeConnectorObject = o;
    }

    /**
     * 设置视图改变事件。
     *
     * @param change
     *            改变事件。
     */
    @Override
    public void setChanged(boolean change) {
        // Setting true both marks the object list stale for getCurrentObjects and schedules a
        // redraw; false only clears the flag.
        changed = change;
        if (changed) postInvalidate();
    }

    @Override
    public void setChartEdit(boolean flag) {
    }

    public void setDndDragging(boolean flag) {
        isDnd = flag;
    }

    public void setDrawBorder(boolean b) {
        drawBorder = b;
    }

    /**
     * 设置当前编辑框的编辑模式。
     *
     * @param editMode
     *            编辑模式。
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * 设置当前自选图形的显示对象。
     *
     * @param so
     *            自选图形对象。
     */
    public void setEditObject(EditableObject so) {
        this.editObject = so;
    }

    /**
     * 设置当前对象的编辑状态。
     *
     * @param edit
     *            编辑状态。
     */
    public void setEditing(boolean edit) {
        // Leaving edit mode resets editMode to 0; entering it clears the anchor tool's state.
        isEditing = edit;
        if (!edit) {
            editMode = 0;
        } else {
            AnchorTool.setAnchorState(false, null, null, false);
        }
    }

    /**
     * 设置当前编辑框的文本编辑器。
     *
     * @param obj
     *            提供编辑器的对象。
     */
    protected void setEditor(EditableObject obj) {
        // A null object clears the editor view. For an object without a solid editor, the previous
        // editor view stays in place even though editObject changes.
        View newEditor = null;
        if (obj == null) {
            editor = newEditor = null;
        } else {
            SolidObjectEditor solidEditor = obj.getSolidEditor();
            if (solidEditor != null && solidEditor instanceof SolidObjectEditor) {
                newEditor = solidEditor.getEditor();
                editor = newEditor;
            }
        }
        setEditObject(obj);
    }

    public void setForPdf(boolean val) {
        this.isForPdf = val;
    }

    /**
     * 使当前对象置于插入批注状态。
     */
    @Override
    public void setInkMark(boolean inkMark) {
        // Turning ink mode off first flushes queued marks synchronously and also clears the insert
        // mark.
        if (!inkMark) {
            insertInkMarkNow();
        }
        isInkMark = inkMark;
        if (!isInkMark) setInsertMark(false);
    }

    @Override
    public void setInsertMark(boolean isInsertMark) {
        this.isInsertMark = isInsertMark;
    }

    /**
     * 使当前对象置于表单工具状态。
     */
    @Override
    public void setIsfMark(boolean isIsfMark) {
        this.isIsfMark = isIsfMark;
    }

    @Override
    public void setLineEdit(boolean flag) {
        isLineEdit = flag;
    }

    /**
     * 设置对象编辑器。
     *
     * @param mediator
     *            对象编辑器。
     */
    public void setMediator(EditorController mediator) {
        this.mediator = mediator;
    }

    @Override
    public void setMoveRubbers(EditableObject[] objects) {
        rubberObjects = objects;
    }

    @Override
    public void setNeedInsertLink(boolean needInsertLink) {
        this.needInsertLink = needInsertLink;
    }

    /**
     * Stores the guide target, the on/off state and the direction for the guide painting done by
     * subclasses.
     */
    public void setPaintGuides(p.b object, boolean paintGuides, int direction) {
        objectRect = object;
        isPaintGuides = paintGuides;
        this.direction = direction;
    }

    @Override
    public void setPictureClip(boolean isPictureCut) {
        // invalidate is called directly, so this must run on the UI thread, unlike setChanged,
        // which posts.
        isPictureClip = isPictureCut;
        this.invalidate();
    }

    public void setPrintMode(boolean isPrintMode) {
        this.isPrintMode = isPrintMode;
    }

    public void setPrivewShapeMode(boolean isPreviewShape) {
        this.isPreviewShape = isPreviewShape;
    }

    @Override
    public void setRotateShape(ag[] shape) {
        shapes = shape;
    }

    /**
     * 监听状态改变事件
     */
    @Override
    public void stateChanged(Object change) {
        // Only ShapeSelectionEvent is handled. The new clip comes from the event. When both old
        // and new clips exist, the repaint area is the old clip's bounds combined with the new
        // clip through f and mapped to view bounds; otherwise it is the whole viewport.
        if (!(change instanceof ShapeSelectionEvent)) return;

        ShapeSelectionEvent event = (ShapeSelectionEvent) change;

        ae oldClip = clip;
        clip = event.getBounds4();
        currentObjects = getCurrentObjects();
        // For event 147, when filtering returns a different array, the old clip is replaced by the
        // new one, so only the new region is repainted.
        if (event.getIndex() == 147) {
            EditableObject[] objs = currentObjects;
            objs = ShapeUtils.filterSelectable(objs);
            if (objs != currentObjects) oldClip = clip;
        }
        double wscale = getViewScale();
        double hscale = wscale / getWHScale();
        // 转换到x,y轴上
        n viewLocation = getViewLocation();
        // For word-processor hosts (app type 1, host type 1), the view location moves to the page
        // that holds the object, or its top ancestor, when that page is not the one in view; the
        // page position is multiplied by the word zoom.
        EditableObject[] objs = event.getShapes();
        if (objs != null && objs.length > 0 && objs[0] != null
            && MainApp.getInstance().getAppType() == 1
            && objs[0].getHostType() == 1) {
            STWord word = ((WordProvider) this).getWord();
            float zoom = word.getZoom();

            EditableObject top = ShapeUtils.getTopAncestor(objs[0]);
            if (top == null) {
                long position = word.getDocument().getPosition(objs[0].getPositionID());
                // A position of -1, or one of type 1 or 2, keeps the current view location.
                if (position != -1
                    && ContentTypeUtil.getPositionType(position) != 1
                    && ContentTypeUtil.getPositionType(position) != 2
                    && !ContentTypeUtil.getManager().isInSamePageForGraphics(word, position, viewLocation)) {
                    LayoutView layoutview = ContentTypeUtil.getManager().getPageViewForGraphics(word, position, false);
                    if (layoutview != null) {
                        viewLocation = new n.b(layoutview.getX() * zoom, layoutview.getY() * zoom);
                    }
                }
            } else {
                long anchorop = word.getDocument().getPosition(top.getPositionID());
                if (anchorop != -1 && !ContentTypeUtil.getManager().isInSamePageForGraphics(word, anchorop, viewLocation)) {
                    LayoutView layoutview = ContentTypeUtil.getManager().getPageViewForGraphics(word, anchorop, false);
                    if (layoutview != null) {
                        viewLocation = new n.b(layoutview.getX() * zoom, layoutview.getY() * zoom);
                    }
                }
            }
        }
        // Objects with layout type 6 take the page of the anchoring object found at their
        // position, which overrides the adjustment made above.
        if (objs != null && objs.length > 0 && objs[0] != null
            && MainApp.getInstance().getAppType() == 1
            && objs[0].getHostType() == 1 && objs[0].getLayoutType() == 6) {
            STWord s = ((WordProvider) this).getWord();
            EditableObject anchorObj = TableHelper.findObjectInWord(s, s.getDocument().getPosition(objs[0].getPositionID()));
            if (anchorObj != null) {
                float zoom = s.getZoom();
                long pos = s.getDocument().getPosition(anchorObj.getPositionID());
                LayoutView layoutview = ContentTypeUtil.getManager().getPageViewForGraphics(s, pos, false);
                if (layoutview != null) {
                    viewLocation = new n.b(layoutview.getX() * zoom, layoutview.getY() * zoom);
                }
            }
        }
        ae repaintRect;
        // Without an event clip, the viewport is repainted and also stored as the new clip after
        // mapping to view bounds.
        if (this.clip != null) {
            if (oldClip != null) {
                repaintRect = oldClip.getBounds().f(this.clip);
                LayoutHelper.toViewBounds((p) repaintRect, wscale, hscale, viewLocation);
            } else {
                repaintRect = getViewPortSize();
            }
        } else {
            repaintRect = getViewPortSize();
            this.clip = new ae(repaintRect);
            LayoutHelper.toViewBounds(this.clip, wscale, hscale, viewLocation);
        }

        // The four edges are a, b, a + c and b + d of the repaint rectangle.
        postInvalidate(repaintRect.a, repaintRect.b, repaintRect.a + repaintRect.c, repaintRect.b + repaintRect.d);
    }

    @Override
    public void stopChartEdit() {
    }

    /**
     * 退出当前对象的编辑状态。
     */
    @Override
    public void stopEdit() {
        // Does nothing unless editing with an edit object. Hides the keyboard, and for app type 0
        // mediators or type-3 views it deselects inside the word editor, ends its picture clip and
        // detaches the layout listener (except for component type 10).
        if (isEditing() && editObject != null) {
            View currentEditor = getEditor();
            if (currentEditor instanceof STWord) {
                ((STWord) currentEditor).hideSoftInput();
            }
            if (editor instanceof STWord) {
                if (mediator.getAppType() == 0
                    || mediator.getView().getAppType() == 3) {
                    ((STWord) editor).getMediator().deSelectAll();
                    ViewController controller = ((STWord) editor).getMediator().getView();
                    if (controller != null) {
                        controller.setPictureClip(false);
                    }
                    if (viewChange == null) viewChange = new LayoutUpdater(this);
                    if (((STWord) editor).getComponentType() != 10)
                        ((STWord) editor).removeViewChangeListener(viewChange);
                }
            }
            if (editObject.getRotation() != 0 && CurveUtil.isCurve(editObject) && ChartAttributes.isEnabled(editObject.getAttributes(), editObject.getAttributeType(), editObject.getAttributeKey()))
                ((ShapeObject) editObject).getLayoutCache().setDirty(true);

            // isEditing drops before the solid editor is stopped, so anything called from the
            // editor sees editing already off.
            setEditing(false);

            SolidObjectEditor editor = editObject.getSolidEditor();
            // Sheet editors build a layout edit, reported for undo as a table adjustment, and mark
            // the content cached when they need saving; other editors just stop.
            if (editor instanceof SheetObject) {
                SheetObject soe = (SheetObject) editor;
                Edit edit = soe.createLayout(getComponent());
                if (edit != null) mediator.fireUndoableEditUpdate(edit, CommandLabels.ADJUST_TABLE);
                if (soe.needsSave()) {
                    editObject.getContent().setCached(true);
                }
            } else {
                editor.stopEdit(getComponent());
            }

            editObject.setModified(true);
            // Event 142 is fired unless getAppType returns 2.
            if (getAppType() != 2) {
                ShapeSelectionEvent event = ShapeSelectionEvent.obtain(this, editObject, false);
                event.setIndex(142);
                mediator.getModel().fireStateChangeEvent(event);
            }

            // Marked finished before the editor view is cleared, undoing the unfinished mark set
            // in beginEdit.
            editObject.setEditFinished(true);
            setEditor(null);
            // Failures while synchronizing state are ignored, so the edit still ends cleanly.
            try {
                mediator.synchronizeState(mediator.getSelectedObjects());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 退出当前对象的编辑状态。
     */
    @Override
    public void stopEdit(EditableObject stopObj) {
        // A lighter exit: it stops the given object's editor, marks the object finished and clears
        // the editor and editing state. It skips the mode checks, the undo record and the event of
        // stopEdit().
        View currentEditor = getEditor();
        if (currentEditor instanceof STWord) {
            ((STWord) currentEditor).hideSoftInput();
        }
        if (stopObj != null && stopObj.getSolidEditor() != null) stopObj.getSolidEditor().stopEdit(getComponent());

        if (stopObj != null) stopObj.setEditFinished(true);
        setEditor(null);
        setEditing(false);
    }

    @Override
    public void stopEdit(boolean hit, boolean launch) {
    }

    public void stopMedia(boolean clearVideo) {
        // Walks the touch handler's video list backwards so that removing entries does not skip
        // any. Types 5 and 6 show their player and stop playback, type 12 is marked ready, and any
        // other type is just removed. An exception in one entry is swallowed and that entry stays
        // in the list, as do null entries.
        ShapeTouchHandler mouseEvent = getMouseEvent();
        if (mouseEvent != null) {
            Vector<EditableObject> videos = mouseEvent.getVideos();
            if (videos != null && videos.size() > 0) {
                for (int i = videos.size() - 1; i >= 0; i--) {
                    EditableObject video = videos.get(i);
                    if (video == null) {
                        continue;
                    }
                    try {
                        if (video.getObjectType() == 5
                            || video.getObjectType() == 6) {
                            PlayableMedia solidObjectEditor = (PlayableMedia) video.getSolidEditor();// 得到视频图形的编辑对象
                            if (solidObjectEditor != null) {
                                solidObjectEditor.showPlayer();
                                // 取消视频图形的播放
                                solidObjectEditor.stopPlay(mouseEvent);
                            }
                        } else if (video.getObjectType() == 12) {
                            PlaceholderMediaObject solidObjectEditor = (PlaceholderMediaObject) video.getSolidEditor();// 得到视频图形的编辑对象
                            if (solidObjectEditor != null) {
                                solidObjectEditor.markReady();
                            }
                        }
                        // 从视频集合中移出
                        videos.remove(video);
                    } catch (Exception ex) {

                    }

                }
            }
        }
    }

    /**
     * 卸载监听器。
     */
    protected void uninstallListeners() {
        // Detaches the touch listener before disposing it, so no touch arrives at a disposed
        // handler.
        if (touchListener != null) {
            setOnTouchListener(null);
            touchListener.dispose();
            touchListener = null;
        }
    }

    /**
     * 当前显示区域的对象。
     */
    protected EditableObject[] currentObjects;

    /**
     * 预览图形模式。
     */
    protected boolean isPreviewShape;

    // 图形内容改变，需重新绘图
    protected boolean changed = true;

    /** 图片裁剪状态 */
    private boolean isPictureClip;
    // 控制边框绘制
    protected boolean drawBorder = true;
    /**
     * Origin by default; getViewLocation returns this value.
     */
    protected n viewPoint = new n.b(0.0F, 0.0F);
    /**
     * Defaults to 1; beginEdit, preparePaintCompoent and resetEditorBounds all derive their scales
     * from it.
     */
    protected double viewScale = 1D;
    protected EditableObject editObject;
    protected EditorController mediator;
    protected View editor;
    private boolean isForPdf;
    protected int editMode;
    /**
     * Created through createMouseListener in installListeners, and disposed and cleared by
     * uninstallListeners.
     */
    protected ShapeTouchHandler touchListener;
    // 裁剪区域。
    protected ae clip;
    // 记录选中对象的视图区域，避免重复创建
    protected p.b tempShowBounds = new p.b();

    /**
     * Copied onto each object only for the duration of its paint call.
     */
    protected boolean isPreview;

    /**
     * When set, paintView draws handles on the last selected object and paintBorder receives the
     * flag as well.
     */
    protected boolean isLineEdit;

    protected boolean isPaintGuides;
    protected int direction;
    protected p.b objectRect;
}
