/*
 * Mediator between the object model, its views and the text host. It creates, selects, deletes and
 * formats editable objects, and routes generic commands through call and handleLink. Changes are
 * reported as undoable edits through fireUndoableEditUpdate. It gives access to the EditModel that
 * holds the objects and to the ViewController that paints and edits them. It also carries
 * ink-mark, format-painter and custom attribute library settings. Its one default method finds the
 * object under a view point by going from the current word through its mouse manager to the shape
 * touch handler.
 */
package emo.editor.control;

import com.android.a.a.ae;

import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.doors.undo.MultiEdit;
import emo.doors.undo.UndoEdit;
import emo.simpletext.control.STWord;

import java.util.Vector;

/**
 * It extends the empty BaseListener, so a controller can be passed wherever a listener mediator is
 * expected, as in ActionHandler.attach.
 */
public abstract interface EditorController extends BaseListener
{
	public Object call(int code, Object obj);
	public Object handleLink(int event, Object... obj);
    public void fireUndoableEditUpdate(Edit edit, String name);
	
	public Edit addObject(int type);
    public Edit addObject(EditableObject object);
    public UndoEdit getAddTextUndo(EditableObject object);
    
    public EditModel getModel();
    
    public ae getViewPortSize();
    
    public Edit clearContent(EditableObject object);
    public void clearContent();
    public MultiEdit clearFormat(EditableObject object);
    
	public EditableObject getSolidObject(DoorsRecord template, SolidObjectEditor callback);
    public EditableObject getSolidObject(int type);
    public EditableObject getSolidObject(SolidObjectEditor callback);
    public UndoEdit getSolidObjectUndoEdit(EditableObject[] stats, int command);
    public EditableObject getCurrentCanvas();
    public boolean removeAutoCanvas();

    public Edit deleteSelectObjects();
    public Edit deleteSelectObjects(boolean b);

    public void addOrganization(EditableObject object);
    
	public void changeTextAction(EditableObject object);

    public void checkOutView(ViewController viewController);
    
    public ViewController getView();
    public ViewController getView(STWord stWord);
    public STWord getWord();

    public int getAppType();
    
    public boolean isMouseInEditor();

    public void nudgeObjects(int layoutCode, boolean shiftPress);
    
    public int getDocFieldCount();
    
    public void resetCursor();
    
	/**
	 * The short select form takes an activation flag. The long form controls scrolling to the
	 * object, touch checks and extending the current selection.
	 */
	public void select(final EditableObject object, final boolean bActive);
	public void select(final EditableObject object, final boolean scrollToObject, final boolean checkTouch, final boolean extending);

	public void selectAll();
    public void deSelect(EditableObject object);
	public void deSelectAll();
	public void deSelectAll(EditableObject object);
	public void deSelectAll(boolean scrollToObject);
	public void deSelectAll(boolean byTab, EditableObject objectToExempt);
	
	public int getTextBoxState();
    public EditableObject[] deleteLinkAction(Vector<EditableObject> objs,
                                             MultiEdit multiEdit);
	
    /**
     * Returns the SelectionState that describes the current selection for the toolbar.
     */
    public SelectionState getToolbarInfo();
    
	public void escAction();

	public void resetEditorBounds();

	public void setDefaultOthers(EditableObject object);
    public void setNodeDefaultColor(EditableObject node);

    public EditableObject[] getSelectedObjects();
    public boolean isObjectSelect();

    public void copyFormatInfo();
    public void pasteFormatInfo();
    public int getFormatPainterMode();

    public void setMarkRubberMode(boolean rubberMode);

    public int getYutongMode();


    public boolean getMarkRubberMode();
    
    public int getMarkPenType();
    
    public double getMarkLineWidth();
    
    public void synchronizeState(EditableObject object);
    
    public void synchronizeState(EditableObject[] objects);

	public void insertPicture(String uri);

    public Object getMarkTexture();
	
    public void startInkMark();
    
    public void endInkMark();
    
    public void stopAll();
    
    public void changeEditorBackground();

    public boolean isMarkHide();

    public void focusNext(boolean up);
    
    public void setObjectSelected(boolean value);
    
    public void stopMedia();
    
    /**
     * Returns an int array; the brackets after the parameter list are Java's older array-return
     * syntax.
     */
    public int getActiveMasterLibs()[];
    /**
     * Each getCustom...Lib getter returns an int for one kind of custom attribute library: 3-D,
     * word art, auto shape, solid object, shadow, line, reflection, shine or fill.
     */
    public int getCustomThreeDLib();
    public int getCustomWordArtLib();
    public int getCustomAutoShapeLib();
    public int getCustomSolidObjectLib();
    public int getCustomShadowLib();
    public int getCustomLineLib();
    public int getCustomReflectLib();
    public int getCustomShineLib();
    public int getCustomFillLib();
    public DoorsRecord getActiveCellSheet();
    public void stopEditingView();
    
    public void updateHolder(EditableObject[] objs, int type);
    
    public EditableObject[] getSelectedObjects(int type);
    
	public EditableObject[] getSelectedObjectsAndComment(int type);
	
	public void fireChangeEvent(EditableObject obj);
	
	public void fireChangeEvent(EditableObject[] objs, int itemType);

	/**
	 * The object under point (view pixels): the shape of the contain state the word's shape touch
	 * handler finds there (as EWord.setMousePoint looks it up), or null.
	 */
	default EditableObject getContainStateObject(com.android.a.a.ac point) {
		// If there is no word or no mouse manager, the listener is null, and the method then
		// returns null.
		STWord word = getWord();
		Object listener = word == null || word.getMouseManager() == null ? null : word.getMouseManager().getShapeMouse();
		// Only a ShapeTouchHandler listener is queried; any other listener gives null. The result
		// of getContainState is dereferenced directly, so for a ShapeTouchHandler it has to be
		// non-null here.
		return listener instanceof emo.graphics.ShapeTouchHandler
				? ((emo.graphics.ShapeTouchHandler) listener).getContainState(point).getShape() : null;
	}
}
