/*
 * Records a table-cell style change on a presentation object and replays it in either direction.
 * Undo applies styles, rowList and rowIndex, and redo applies styleMap, colList and colIndex, both
 * through the model's object index. The mode field picks the branch in undo, redo and clear.
 * isRedo remembers which direction ran last, so clear knows what to release. Each replay first
 * restores the view mode captured at construction, may switch to the owning slide, then dispatches
 * one SelectionEvent whose code depends on mode and on whether the slide changed.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.drawing.shape.NoteEntry;
import emo.i.view.event.SelectionEvent;
import emo.pg.index.ObjectIndex;
import emo.pg.model.PresentationModel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * 单元格样式Undo
 * 
 */
public class CellStyleUndo extends PasteResult {

    private PresentationModel model;
    /**
     * Record id of the entry; used to look the object up again, to decide focus and as the level
     * of every dispatched event.
     */
    private int index;
    /**
     * Category of the entry. It is compared with the active slide's id and, when they differ,
     * mapped through getSlideIndex to switch slides. It is also passed to applyStyles.
     */
    private int selected;
    /**
     * 0 when built for a row, 1 otherwise. Undo and redo also have branches for 2 (note text), 3
     * (position) and 4 (cell style tables).
     */
    private int mode;
    /**
     * Snapshot applied by undo. It is kept by reference and emptied by clear, so the caller's
     * instance is emptied too.
     */
    private Hashtable<Integer, Integer> styles;
    /**
     * Snapshot applied by redo; emptied by clear in the same way as styles.
     */
    private Hashtable<Integer, Integer> styleMap;

    private List<Integer> rowList;
    private List<Integer> colList;

    private int rowIndex;
    private int colIndex;

    /**
     * True after construction and after redo, false after undo.
     */
    private boolean isRedo;
    /**
     * View mode captured at construction and restored through clearElements().setVersion before
     * each replay.
     */
    private int version;

    /**
     * Note texts for the mode 2 branch: the old one is used by undo, the new one by redo.
     */
    private String oldText;
    private String newText;

    /**
     * Positions for the mode 3 branch: old for undo, new for redo.
     */
    private float oldX;
    private float oldY;
    private float newX;
    private float newY;

    /**
     * Tables restored by undo in mode 4. When clear runs after a redo, their style ids are removed
     * from the object index.
     */
    private Hashtable<Integer, Hashtable<Integer, Integer>> cellRowStyles;
    private Hashtable<Integer, List<Integer>> cellRowList;
    private Hashtable<Integer, Integer> cellRowDefault;
    
    /**
     * Tables restored by redo in mode 4.
     */
    private Hashtable<Integer, Hashtable<Integer, Integer>> cellColStyles;
    private Hashtable<Integer, List<Integer>> cellColList;
    private Hashtable<Integer, Integer> cellColDefault;

    public CellStyleUndo(PresentationModel model, NoteEntry entry,
            Hashtable<Integer, Integer> styles, List<Integer> rowList,
            int rowIndex, Hashtable<Integer, Integer> styleMap,
            List<Integer> colList, int colIndex, boolean isRow) {
        this.model = model;
        this.index = entry.getRecordId();
        this.selected = entry.getCategory();
        this.mode = !isRow ? 1 : 0;
        this.styles = styles;
        this.styleMap = styleMap;
        this.rowList = rowList;
        this.colList = colList;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.version = model.getViewMode();
        this.isRedo = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see emo.doors.undo.PasteResult#clear()
     */
    @Override
    public void clear() {
        super.clear();
        // For mode 0, needClear holds only if the last call was undo. For modes 1 and 4 it holds
        // only if the last call was redo. For example, a mode 1 entry cleared after redo calls
        // clearObject on the record id, while one cleared after undo leaves the index alone.
        boolean needClear = (this.mode == 0 && !this.isRedo)
                || ((this.mode == 1 || this.mode == 4) && this.isRedo);
        ObjectIndex index = this.model.getObjectIndex();
        if (needClear && index != null) {
            if (this.mode == 0 || this.mode == 1) {
                index.clearObject(this.index, true);
            } else if (this.mode == 4) {
                if (this.isRedo) {
                    // Walks every inner table and removes each stored style id from the object
                    // index, then empties all three row tables.
                    if (this.cellRowStyles != null && this.cellRowStyles.size() > 0) {
                        Enumeration<Integer> keys1 = this.cellRowStyles.keys();
                        while(keys1.hasMoreElements()){
                            int cidx = keys1.nextElement();
                            Hashtable<Integer,Integer> cts = this.cellRowStyles.get(cidx);
                            Enumeration<Integer> keys2 = cts.keys();
                            while (keys2.hasMoreElements()) {
                                index.remove(cts.get(keys2.nextElement())); 
                            }
                            cts.clear();
                        }
                        this.cellRowStyles.clear();
                        this.cellRowList.clear();
                        this.cellRowDefault.clear();
                    }
                } else {
                    if (this.cellColStyles != null && this.cellColStyles.size() > 0) {
                        Enumeration<Integer> keys1 = this.cellColStyles.keys();
                        while(keys1.hasMoreElements()){
                            int cidx = keys1.nextElement();
                            Hashtable<Integer,Integer> cts = this.cellColStyles.get(cidx);
                            Enumeration<Integer> keys2 = cts.keys();
                            while (keys2.hasMoreElements()) {
                                index.remove(cts.get(keys2.nextElement())); 
                            }
                            cts.clear();
                        }
                        this.cellColStyles.clear();
                        this.cellColList.clear();
                        this.cellColDefault.clear();
                    }
                }
            }
        }
        // These collections came in by reference, so clearing them also empties the caller's
        // instances. The fields are then nulled so the entry holds no model data.
        if (this.styles != null) {
            this.styles.clear();
            this.styles = null;
        }
        if (this.styleMap != null) {
            this.styleMap.clear();
            this.styleMap = null;
        }
        if (this.rowList != null) {
            this.rowList.clear();
            this.rowList = null;
        }
        if (this.colList != null) {
            this.colList.clear();
            this.colList = null;
        }
        this.cellRowStyles = null;
        this.cellRowList = null;
        this.cellRowDefault = null;
        
        this.cellColStyles = null;
        this.cellColList = null;
        this.cellColDefault = null;
        
        this.model = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see emo.doors.undo.PasteResult#redo()
     */
    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.isRedo = true;
        this.model.clearElements().setVersion(this.version);
        // Stays -1 when there is no active slide, so any selected value other than -1 then forces
        // a slide switch.
        int ordId = -1;
        if (this.model.getActiveSlide2() != null) {
            ordId = this.model.getActiveSlide2().getId();
        }
        // Default event code, kept when no branch overrides it, as in mode 3 on the active slide.
        int eventValue = 353;
        if (this.mode == 2) {
            ObjectIndex index = this.model.getObjectIndex();
            // Without an object index, every branch returns true and dispatches no event.
            if (index == null) {
                return true;
            }
            eventValue = 352;
            if (this.selected != ordId) {
                this.model.setCurrentIndex(this.model.getSlideIndex(selected)); 
                eventValue = 105;
            }
            NoteEntry note = index.getObjectById(this.index);
            note.setNote(this.newText);
            index.setFocus(note);
        } else if (this.mode == 0 || this.mode == 1) {
            ObjectIndex oIndex = this.model.getObjectIndex();
            if (oIndex == null) {
                return true;
            }
            eventValue = 351;
            if (this.mode == 0) eventValue = 350;
            // In redo the slide switch comes before applyStyles; undo applies first and switches
            // afterwards. Example: mode 0 for slide id 7 while slide 3 is active sends 105 instead
            // of 350.
            if (this.selected != ordId) {
                this.model.setCurrentIndex(this.model.getSlideIndex(selected)); 
                eventValue = 105;
            }
            oIndex.applyStyles(this.selected, this.styleMap, this.colList, this.colIndex);
            // Focus returns to the object only in mode 0 with a non-negative record id; mode 1
            // clears focus.
            if (mode == 0 && this.index >= 0) {
                oIndex.setFocus(oIndex.getObjectById(this.index));
            } else {
                oIndex.setFocus(null); 
            }
        } else if (this.mode == 3) {
            ObjectIndex index = this.model.getObjectIndex();
            if (index == null) {
                return true;
            }
            if (this.selected != ordId) {
                this.model.setCurrentIndex(this.model.getSlideIndex(selected)); 
                eventValue = 105;
            }
            NoteEntry note = index.getObjectById(this.index);
            note.setPosition(this.newX, this.newY);
        } else if (this.mode == 4) {
            ObjectIndex index = this.model.getObjectIndex();
            if (index == null) {
                return true;
            }
            // Redo restores the column tables, and undo restores the row tables.
            index.restoreCellStyles(this.cellColStyles, this.cellColList, this.cellColDefault);
            index.setFocus(null);
            eventValue = 351;
        }
        // Every branch that reaches this point dispatches exactly one event, with the record id as
        // its level.
        SelectionEvent ce = new SelectionEvent(this, eventValue);
        ce.setLevel(this.index);
        this.model.dispatchModelEvent(ce);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see emo.doors.undo.PasteResult#undo()
     */
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.isRedo = false;
        this.model.clearElements().setVersion(this.version);
        int ordId = -1;
        if (this.model.getActiveSlide2() != null) {
            ordId = this.model.getActiveSlide2().getId();
        }
        int eventValue = 353;
        if (this.mode == 2) {
            ObjectIndex index = this.model.getObjectIndex();
            if (index == null) {
                return true;
            }
            eventValue = 352;
            if (this.selected != ordId) {
                this.model.setCurrentIndex(this.model.getSlideIndex(selected)); 
                eventValue = 105;
            }
            NoteEntry note = index.getObjectById(this.index);
            note.setNote(this.oldText);
            index.setFocus(note);
        } else if (this.mode == 0 || this.mode == 1) {
            ObjectIndex oIndex = this.model.getObjectIndex();
            if (oIndex == null) {
                return true;
            }
            // The codes are swapped relative to redo: here mode 1 sends 350 and mode 0 sends 351.
            eventValue = 350;
            if (this.mode == 0) eventValue = 351;
            oIndex.applyStyles(this.selected, this.styles, this.rowList, this.rowIndex);
	    if (this.selected != ordId) {
                this.model.setCurrentIndex(this.model.getSlideIndex(selected)); 
                eventValue = 105;
            }            
            // This is the reverse of redo: focus returns to the object only in mode 1 with a
            // non-negative record id, and mode 0 clears focus.
            if (this.mode != 0 && this.index >= 0) {
                oIndex.setFocus(oIndex.getObjectById(this.index));
            } else {
                oIndex.setFocus(null); 
            }
        } else if (this.mode == 3) {
            ObjectIndex index = this.model.getObjectIndex();
            if (index == null) {
                return true;
            }
            if (this.selected != ordId) {
                this.model.setCurrentIndex(this.model.getSlideIndex(selected)); 
                eventValue = 105;
            }
            NoteEntry note = index.getObjectById(this.index);
            note.setPosition(this.oldX, this.oldY);
        } else if (this.mode == 4) {
            ObjectIndex index = this.model.getObjectIndex();
            if (index == null) {
                return true;
            }
            // Mode 4 undo puts back the row tables and always sends 350, with no slide switch.
            index.restoreCellStyles(this.cellRowStyles, this.cellRowList, this.cellRowDefault);
            index.setFocus(null);
            eventValue = 350;
        }
        SelectionEvent ce = new SelectionEvent(this, eventValue);
        ce.setLevel(this.index);
        this.model.dispatchModelEvent(ce);
        return true;
    }

}
