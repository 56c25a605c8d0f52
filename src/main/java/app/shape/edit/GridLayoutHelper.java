/*
 * Creates a new shape object, gives it a position and size, and inserts it as one undoable step.
 * insertNewObject drives the path: createShapeObject builds the object, layoutObject places a
 * zero-sized object, applyObjectAttributes sets its line and fill flags, and insertObject records,
 * selects and announces it. To place the object, layoutObject calls placeNewObjects, which steps
 * the start point down a diagonal past objects already sitting on it. One shared instance comes
 * from getInstance, and its occupiedSlots list is reused across calls, cleared each time the model
 * returns an object array.
 */
package app.shape.edit;

import android.view.ViewGroup;

import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.graphics.ShapeFactory;
import emo.graphics.ShapeSelectionEvent;
import emo.elbow.AdjustableShape;
import emo.elbow.ShapeObject;
import emo.drawing.shape.ObjectContainer;
import emo.util.ShapeTypes;
import emo.pg.ptext.PModelUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.autoshape.SheetViewTouchHandler;
import app.wp.control.EWord;
import app.wp.control.TextObject;

import java.util.ArrayList;

public class GridLayoutHelper {
    /**
     * This is the diagonal step between slots. placeNewObjects also uses the literal 20 when
     * sorting objects into slots, so a change here must be matched there.
     */
    private final int spacing = 20;
    private static GridLayoutHelper instance;
    private ArrayList<Boolean> occupiedSlots = new ArrayList<>();

    public static GridLayoutHelper getInstance() {
        if (instance == null) {
            instance = new GridLayoutHelper();
        }
        return instance;
    }

    private GridLayoutHelper() {
    }

    private EditableObject createShapeObject(DoorsRecord host,
            int[] data, int shapeType, int cellType, int n, ViewController controller) {
        ShapeObject shapeImpl;

        // Shape type 7 always builds shape 202 and ignores cellType. Type 1 builds cellType, and
        // every other type builds shape 1. n is passed through in each case.
        switch (shapeType) {
            case 7:
                cellType = 202;
                shapeImpl = ShapeFactory.createShape(cellType, n);
                break;
            case 1:
                shapeImpl = ShapeFactory.createShape(cellType, n);
                break;
            default:
                shapeImpl = ShapeFactory.createShape(1, n);
        }
        EditableObject obj = null;
        // For shape type 27 the built shape is dropped and null is returned, so insertNewObject
        // inserts nothing.
        if (shapeType != 27) {
            obj = new emo.drawing.shape.ShapeObject(host, shapeType, shapeImpl, data, controller.getMediator());
            if (obj.getObjectType() == 7 || emo.drawing.shape.ShapeHelper.isGraphicTypeChecked(obj.getShapeType(), true, false)) { // choice: the (type, true, false) test of the callout kinds, the shapes made holding text (as isLineShape went to ShapeHelper)
                // A fresh TextObject is attached only when none exists. This means every type 7
                // object leaves here with text, which applyObjectAttributes relies on when it
                // casts getTextObject.
                if (obj.getTextObject() == null) {
                    TextObject textObj = new TextObject(obj.getSheet(), controller.getComponent());

                    obj.setTextObject(textObj);
                }
            }
        }
        return obj;
    }

    // moves the start point along the diagonal to the first slot not taken by an existing object
    private void placeNewObjects(com.android.a.a.d.n.b startPoint, EditModel model) {
        EditableObject[] eobj = model.getCurrentObjects();
        if (eobj != null) {
            int n = eobj.length;
            occupiedSlots.clear();
            for (int i = 0; i < n; i++) {
                // An object counts toward slot x only when its offsets from startPoint.a and
                // startPoint.b are both non-negative, both within 0.01 of x*20, and fall in the
                // same slot. Example: with startPoint.a and startPoint.b both 100, an object at
                // (140.005, 140) gives dx 40.005, x 2 and a remainder of 0.005, so slot 2 is
                // marked. An object at (125, 125) leaves a remainder of 5 and is ignored.
                float dx = eobj[i].getX() - startPoint.a;
                int x = (int) Math.floor(dx);
                x = x / 20;
                if (dx >= 0 && (dx - x * 20 < 0.01)) {
                    float dy = eobj[i].getY() - startPoint.b;
                    int y = (int) Math.floor(dy);
                    y = y / 20;
                    if (dy >= 0 && y == x && (dy - x * 20 < 0.01)) {
                        occupiedSlots.ensureCapacity(x + 1);
                        for (int j = occupiedSlots.size(); j <= x; j++) {
                            occupiedSlots.add(false);
                        }
                        occupiedSlots.set(x, true);
                    }
                }
            }

            n = occupiedSlots.size();
            // The first free slot wins. Example: slots [false, true] give i 0, so the offset is
            // zero. Slots [true, true] have no gap and fall through to the line below.
            for (int i = 0; i < n; i++) {
                if (!occupiedSlots.get(i)) {
                    startPoint.a(startPoint.a + i * spacing, startPoint.b + i * spacing);
                    return;
                }
            }

            // Every recorded slot is taken, so the offset goes one step past the last: with two
            // slots it is 2 * spacing, or 40 on each axis. An empty object array also reaches this
            // point, with n 0 and no offset.
            startPoint.a(startPoint.a + n * spacing, startPoint.b + n * spacing);
        }
    }


    private void applyObjectAttributes(EditableObject eobj,
            ShapeObject shape, boolean preserve, int layer, int objectType) {
        // Layers 8 and 17 keep their attributes untouched. insertNewObject passes the shape type
        // in this parameter.
        if (layer != 8 && layer != 17) {
            AttributeTable attrs = eobj.getAttributeTable();
            int id = eobj.getTypeCodeB();
            int id0 = eobj.getLineColorIndex();
            // The line flag is written unless attribute -233 already exists and the shape is
            // stroked. With preserve set, the written value is false; otherwise it follows
            // isStroked. An empty line colour is then given a default paint on the same row, id0.
            if (!attrs.hasAttr(id, id0, -233) || !shape.isStroked()) {
                eobj.setLineFillIndex(eobj.getHandlerSet().setFillFlag(attrs, id, id0, preserve ? false : shape.isStroked())); // choice: the line flag (-233) on the line painter, as ShapeObject:1457
            }

            if (FillAttrKit.isEmptyColor(attrs, id, id0)) {
                eobj.setLineFillIndex(eobj.getHandlerSet().setFillPaint(attrs, id, id0, (com.android.a.a.aa) com.android.a.a.g.c)); // choice: the default paint on the line painter
            }

            int id1 = eobj.getFillColorIndex();
            // The fill row id1 follows the same rule as the line flag, using isFilled, and the
            // result is stored through setLevelValue.
            if (!attrs.hasAttr(id, id1, -233) || !shape.isFilled()) {
                eobj.setLevelValue(eobj.getListenerSet().setFillFlag(attrs, id, id1, preserve ? false : shape.isFilled())); // choice: as ShapeObject:1458
            }
        }

        // This runs only when objectType is 1 and the object is type 7. insertNewObject passes the
        // app type here, so for app type 1 a type 7 object gets paragraph attributes read from its
        // EWord with argument 0.
        if (objectType == 1 && eobj.getObjectType() == 7) {
            TextObject child = (TextObject) eobj.getTextObject();

            child.setParaAttrs(ContentTypeUtil.getParagraphAttributes(child.getEWord(), 0));
        }
    }

    private void layoutObject(EditableObject eobj, ViewController controller, boolean aligned) {
        ShapeObject shape = eobj.getShape();

        // Only a zero-by-zero object gets a computed position and size. An object that already has
        // a size keeps its geometry and goes straight to updateBounds.
        if (eobj.getWidth() == 0 && eobj.getHeight() == 0) {
            com.android.a.a.d.n.b startPoint = new com.android.a.a.d.n.b();
            double zoom = controller.getViewScale();
            // zz is the view scale divided by getWHScale. For example, zoom 2 with getWHScale 2
            // gives 1.
            double zz = zoom / controller.getWHScale();

            com.android.a.a.d.n currentViewLoc;
            if (controller instanceof SheetDrawView) {
                currentViewLoc = ((SheetDrawView)controller).getCenterViewLocation();
            } else {
                currentViewLoc = controller.getViewLocation();
            }

            double cx = 0.0;
            double cy = 0.0;
            if (currentViewLoc != null) {
                cx = currentViewLoc.a();
                cy = currentViewLoc.b();
            }

            if (!aligned) {
                com.android.a.a.ae r1 = controller.getMediator().getViewPortSize();

                if (r1 != null) {
                    // Example: r1.a 0, r1.c 800, handle size 100 and zoom 2 give an x value of 0 +
                    // (800 - 200) / 2 = 300. The y value is worked out the same way from r1.b,
                    // r1.d and zz.
                    startPoint.a(r1.a + (r1.c - shape.getHandleSize() * zoom) / 2.0,
                            r1.b + (r1.d - shape.getHandleSize() * zz) / 2.0);
                }

                // This subtracts the view location and divides by the zoom. Continuing the example
                // with cx 100 gives (300 - 100) / 2 = 100. placeNewObjects then shifts the point
                // past any object already on its diagonal.
                startPoint.a((startPoint.a() - cx) / zoom, (startPoint.b() - cy) / zz);
                placeNewObjects(startPoint, controller.getMediator().getModel());
            }

            // Line shapes and point shapes get a handle-sized square starting at the start point.
            // All other shapes are sized by resizeAt at scale 1.
            if (emo.drawing.shape.ShapeHelper.isLineType(eobj.getShapeType(), true)) {
                shape.setBounds(startPoint.a, startPoint.b, startPoint.a + shape.getHandleSize(), startPoint.b + shape.getHandleSize());
                shape.rescale(1.0, 1.0, null);
            } else if (ShapeTypes.isPointShape(eobj.getShapeType())) {
                shape.setTopLeft(startPoint.a, startPoint.b);
                shape.setBottomRight(startPoint.a + shape.getHandleSize(), startPoint.b + shape.getHandleSize());
            } else {
                shape.resizeAt(startPoint.a, startPoint.b, 1.0, 1.0, null);
            }
        }

        eobj.updateBounds();
        // In app type 2, a type 1 object whose shape is not an AdjustableShape loses its text
        // wrap, with wrap type set to 0.
        if (controller.getAppType() == 2) {
            if (eobj.getObjectType() == 1 && !(shape instanceof AdjustableShape)) {
                if (eobj.hasWrapText()) {
                    eobj.setWrapTextType((byte) 0);
                }
            }
        }
    }

    public void insertObject(CellChange controller, EditableObject eobj, ObjectContainer canvas) {
        ViewController view = controller.getView();
        int appType = view.getAppType();
        if (appType == 0) {
            InsertSupport.prepare(SheetViewTouchHandler.from(view), eobj);
        }
        ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(controller, null, new EditableObject[]{eobj});
        ViewGroup component;
        long caretPos;
        // The caret is read before the insert edit is added. -1 marks that there is no caret to
        // adjust.
        if (appType == 1 && (component = view.getComponent()) instanceof EWord) {
            caretPos = ((EWord) component).getCaret().getDot();
        } else {
            caretPos = -1L;
        }
        edit.addEdit(InsertSupport.createInsertEdit(controller, eobj, canvas));
        // Selection is skipped for type 20 objects, while ink marking or rubber mode is on, and
        // whenever getYutongMode is above -1.
        if (eobj.getObjectType() != 20 && !view.isInkMark() && !view.getMediator().getMarkRubberMode()
                && view.getMediator().getYutongMode() <= -1) {
            controller.select(eobj, true, false, false);
        }
        if (view.getMediator().getYutongMode() > -1 && view.getMediator().getSelectedObjects() == null && appType == 1
                && caretPos != -1L) {
            ViewGroup viewComponent = view.getComponent();
            if (viewComponent instanceof EWord) {
                EWord word = (EWord) viewComponent;
                // keep the caret behind the inserted object
                if (word.getDocument().getPosition(eobj.getPositionID()) <= caretPos) {
                    // Example: with the caret at 10 and the object's position at 10, the caret
                    // moves to 11. An object after the caret leaves it where it is.
                    word.getCaret().setDot(caretPos + 1L);
                }
            }
        }
        if (eobj.getObjectType() != 20) {
            controller.synchronizeState(eobj);
        }
        // Type 18 objects skip this block, so their group edit is never ended or sent to undo
        // listeners. For other types, the edit is reported only if it holds something.
        if (eobj.getObjectType() != 18) {
            if (appType != 3 && appType != 2
                    && (eobj.getObjectType() == 7 || emo.drawing.shape.ShapeHelper.isGraphicTypeChecked(eobj.getShapeType(), true, false))) { // choice: callout kinds, as at line 71
                edit.addEdit(new ObjectEditor.ChartInsertEdit(eobj, controller));
            }
            edit.end();
            if (!edit.isEmpty()) {
                controller.fireUndoableEditUpdate(edit, "");
            }
        }
        int objectType = eobj.getObjectType();
        // In app type 2, a type 1 object gets text attribute value 1 and, if it has linked text,
        // wrap type 0. A type 7 object gets a PG text box and enters text editing.
        if (appType == 2) {
            if (objectType == 1) {
                eobj.setTextAttrIndex(ChartAttributes.putAttribute(eobj.getAttributeTable(), eobj.getTextAttrRow(), eobj.getTextAttrIndex(), 1)); // choice: the new text box's 1, as ShapeObject's new-editor putAttribute
                if (eobj.getLinkedText() != null) {
                    eobj.setWrapTextType((byte) 0);
                }
            } else if (eobj.getObjectType() == 7) {
                PModelUtil.insertPGTextBox(eobj, view, true);
                view.beginEdit();
                ShapeHelper.startTextEdit(eobj, view);
            }
        } else if (objectType == 7) {
            view.beginEdit();
        }
        if (appType == 2 && ShapeTypes.needsPostInsert(eobj.getShapeType())) {
            controller.postInsert(eobj);
        }
        view.setPictureClip(false);
        if (eobj.getShapeType() == 49) {
            eobj.setAutoSize(true);
            eobj.getShape().setAutoSize(true, false);
        }
        // The state change event is fired last, after selection, undo recording and auto-size.
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(view, eobj, false, 1);
        controller.getModel().fireStateChangeEvent(event);
    }

    public boolean insertNewObject(CellChange controller, int shapeType, int cellType, int n) {
        ViewController view = controller.getView();
        EditableObject eobj = createShapeObject(controller.getActiveCellSheet(), controller.getActiveMasterLibs(),
                shapeType, cellType, n, view);
        // The method returns true even when createShapeObject gave null and nothing was inserted.
        if (eobj != null) {
            ((emo.drawing.shape.ShapeObject) eobj).setNew(true);
            int appType = view.getAppType();
            ShapeObject shape = eobj.getShape();
            // Layout must come before insertObject, so that the object is already placed and sized
            // when it is recorded and selected.
            layoutObject(eobj, view, false);
            // shapeType is passed as the layer argument and appType as the objectType argument.
            applyObjectAttributes(eobj, shape, false, shapeType, appType);
            insertObject(controller, eobj, controller.getCurrentCanvas());
        }
        return true;
    }
}
