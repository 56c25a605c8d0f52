/*
 * Controls how editable objects are drawn and edited in a view. It starts and stops in-place
 * editing through the beginEdit and stopEdit variants and repaints objects. It keeps the
 * rubber-band shapes shown while moving or rotating. It holds mode flags for insert marks, ink
 * marks, ISF marks, line edits, picture clipping and chart editing. It also reports its
 * EditorController through getMediator, its scale and location, and its Android component and
 * editor view.
 */
package emo.editor.control;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.ag;
import com.android.a.a.d.n;

import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.doc.model.Document2;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;

/**
 * 接口:控制视图绘制的控制器
 */
public interface ViewController {
    public boolean isInsertMark();

    public void setInsertMark(boolean b);

    public double getWHScale();

    public void setInkMark(boolean b);

    public boolean isInkMark();

    public TextDocumentListener getViewChangeListener();

    public boolean isNeedInsertLink();

    public n getViewLocation();

    public double getViewScale();

    public EditableObject getEditObject();

    public EditorController getMediator();

    public void setNeedInsertLink(boolean b);

    public boolean isEditing();

    public boolean isSelected();

    public void paintSlideViewRuler(int w, int h, STWord word);

    public boolean isLineEdit();

    public void setLineEdit(boolean flag);

    public void setPictureClip(boolean flag);

    public void setRotateShape(ag shape[]);

    /**
     * Pairs with getMoveRubbers, just as setRotateShape pairs with getRotateRubbers.
     */
    public void setMoveRubbers(EditableObject editObjects[]);

    public void recalcTextBox(EditableObject object, int dir);

    public boolean isDrawAbsorb();

    public ViewGroup getComponent();

    public void changeEditorBackground();

    public void insertInkMarkNow();

    public boolean isNeedInsertInkMarkLater();

    public EditableObject[] getMoveRubbers();

    public ag[] getRotateRubbers();

    public void stopEdit(EditableObject object);

    public void processEscAction();

    public void resetEditorBounds();

    public void stopEdit(boolean updateTextBox, boolean updateContent);

    public void repaint(EditableObject objs[], boolean dirty);

    public void beginEdit();

    public void beginEdit(EditableObject object, boolean selectAll);

    public void beginEdit(EditableObject object);

    public int getEditMode();

    public void beginEdit(boolean clearText);

    public void beginEditWP(EditableObject object, boolean selectAll, boolean init);

    public void stopEdit();

    public View getEditor();

    public void recalcView(Document2 doc, long count, long recalCount);

    public boolean isPictureClip();

    public boolean isIsfMark();

    public void setChartEdit(boolean b);

    public void setChanged(boolean changed);

    /**
     * Overload that places the view for a pivot model within a sheet view at the given layer
     * index.
     */
    public n getViewLocation(PivotModel pivot, SheetView sheetView, int layerIndex);

    public void stopChartEdit();

    public int getAppType();

    /**
     * Declared without public, but interface methods are public anyway.
     */
    void setIsfMark(boolean isfMark);
}
