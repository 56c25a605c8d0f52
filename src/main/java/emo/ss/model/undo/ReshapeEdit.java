/*
 * Holds a cell position and eleven properties of the picture layout found there, so a reshape of
 * that picture can be undone and redone. The constructor copies the properties through set.
 * undoOrRedo finds the layout in the cell, swaps each live property with the stored one, writes
 * any wrapper value back and marks the sheet changed. Because every call swaps, undo and redo
 * share one method and alternate.
 */
package emo.ss.model.undo;

import emo.commonkit.link.ChainValue;
import emo.commonkit.media.MediaObject;
import app.doors.DocumentRegistry;
import emo.doors.undo.PasteResult;
import emo.iface.book.PictureLayout;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.style.PictureObject;

public class ReshapeEdit extends PasteResult {

    private int bookID;
    private int sheetID;
    private int row;
    private int column;

    /**
     * Stored layout values; after each swap they hold what the layout had before it.
     */
    private int horizontalAlign;
    private int leftMargin;
    private int rotation;
    private int topMargin;
    private int verticalAlign;

    private boolean isBoth;
    private boolean isDisplay;
    private boolean isFitToCell;

    private float bothScale;
    private float horiScale;
    private float vertScale;

    public ReshapeEdit(int bookID, int sheetID, int row, int column, PictureLayout pictureLayout){
        this.bookID = bookID;
        this.sheetID = sheetID;
        this.row = row;
        this.column = column;
        set(pictureLayout);
    }

    /**
     * Copies the layout's current properties; only the constructor calls it.
     */
    private void set(PictureLayout pictureLayout){
        horizontalAlign = pictureLayout.getHorizontalAlign();
        bothScale = pictureLayout.getBothScale();
        horiScale = pictureLayout.getHoriScale();
        leftMargin = pictureLayout.getLeftMargin();
        rotation = pictureLayout.getRotation();
        topMargin = pictureLayout.getTopMargin();
        verticalAlign = pictureLayout.getVerticalAlign();
        vertScale = pictureLayout.getVertScale();

        isBoth = pictureLayout.isBoth();
        isDisplay = pictureLayout.isDisplay();
        isFitToCell = pictureLayout.isFitToCell();
    }

    private void undoOrRedo() {
        Workbook book = DocumentRegistry.findBinderById(this.bookID).getWorkBook();
        SheetView table = book.getSheet(sheetID);
        // The cell data is unwrapped in layers: a ChainValue gives its value, then a ValueWrapper
        // gives its inner value; any other object is used as it is.
        Object ds = table.getCellData(row, column);
        boolean b = ds instanceof ChainValue;
        if(b){
            ds = ((ChainValue)ds).getValue();
        }
        boolean t = ds instanceof ValueWrapper;
        Object value;
        if(t){
            value =((ValueWrapper)ds).getValue();
        } else {
            value = ds;
        }
        // A PictureObject that is not a MediaObject is not used directly; the layout is fetched
        // instead with getCellOrDefault for the same cell.
        boolean chart = value instanceof PictureObject && !(value instanceof MediaObject);
        if(chart){
            value = table.getCellOrDefault(row, column);
        }
        // When no PictureLayout is found, nothing is swapped and the stored values stay as they
        // were, but the sheet is still marked changed.
        boolean p = value instanceof PictureLayout;
        if(p){
            PictureLayout pictureLayout = (PictureLayout)value;
            // The current values are read into locals first, so the stored ones can be written and
            // the old ones kept afterward.
            int hA = pictureLayout.getHorizontalAlign();
            float bS = pictureLayout.getBothScale();
            float hS = pictureLayout.getHoriScale();
            int lM = pictureLayout.getLeftMargin();
            int r = pictureLayout.getRotation();
            int tM = pictureLayout.getTopMargin();
            int vA = pictureLayout.getVerticalAlign();
            float vS = pictureLayout.getVertScale();

            boolean isB = pictureLayout.isBoth();
            boolean isD = pictureLayout.isDisplay();
            boolean isF = pictureLayout.isFitToCell();

            pictureLayout.setHorizontalAlign(horizontalAlign);
            pictureLayout.setBothScale(bothScale);
            pictureLayout.setHoriScale(horiScale);
            pictureLayout.setLeftMargin(leftMargin);
            pictureLayout.setRotation(rotation);
            pictureLayout.setTopMargin(topMargin);
            pictureLayout.setVerticalAlign(verticalAlign);
            pictureLayout.setVertScale(vertScale);

            pictureLayout.setBoth(isBoth);
            pictureLayout.setDisplay(isDisplay);
            pictureLayout.setFitToCell(isFitToCell);

            horizontalAlign = hA;
            bothScale = bS;
            horiScale = hS;
            leftMargin = lM;
            rotation = r;
            topMargin = tM;
            verticalAlign = vA;
            vertScale = vS;

            isBoth = isB;
            isDisplay = isD;
            isFitToCell = isF;
        }
        // A wrapped cell gets the value written back into its wrapper, and after the replacement
        // above that value may be the getCellOrDefault result.
        if(t){
            ((ValueWrapper)ds).setValue(value);
        }
        table.markChanged(16777216L);
    }

    /**
     * Holds only numbers and ids, so there is nothing to release.
     */
    public void clear() {

    }

    public boolean redo(){
        if(!super.redo()){
            return false;
        }
        undoOrRedo();
        return true;
    }

    public boolean undo(){
        if(!super.undo()){
            return false;
        }
        undoOrRedo();
        return true;
    }
}
