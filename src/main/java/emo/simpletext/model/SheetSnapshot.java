/*
 * Holds a snapshot of copied content tied to an owning DoorsDocument. It records a start position
 * and end offset, a kind, the row counts of the source document's sheets and its name, and a
 * matrix of cell coordinates. Callers read it through getContent codes and set the owner through
 * operateContent. buildElements turns matrix rows into paragraphs cloned into a document's system
 * sheet. The owner and cache key are transient, so after deserialization the owner must be set
 * again, and the cache key reads back as 0.
 */
package emo.simpletext.model;

import emo.api.content.ContentHolder;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

import java.io.Serializable;

public class SheetSnapshot implements ContentHolder, Serializable {

    private int[][] attrsMatrix;

    private long position;

    private transient long cacheKey = -1;

    private long endOffset;

    private transient DoorsDocument ownerSheet;

    private int state;

    private short kind;

    private int sysSheetCount;

    private int auxSheetCount;

    private String sheetName;

    /**
     * Reads from sheet i of the owner. Modes 0 and 1 both return the raw cell at row k, column l;
     * mode 2 returns row k's length; any other mode returns null.
     */
    private Object getSheetValue(int i, int j, int k, int l) {
        DoorsRecord recor = this.ownerSheet.getSheet(i);
        switch(j) {
            case 0:
                return recor.getRaw(k, l);
            case 1:
                return recor.getRaw(k, l);
            case 2:
                return recor.rowLength(k);
        }
        return null;
    }

    /**
     * The sheet row counts and name are taken once here and not refreshed; position and end offset
     * start at 0.
     */
    public SheetSnapshot(short bodytype2, DoorsDocument ownerSheet2, Document2 doc) {
        this.ownerSheet = ownerSheet2;
        this.kind = bodytype2;
        this.sysSheetCount = doc.getSysSheet().rowCount();
        this.auxSheetCount = doc.getAuxSheet().rowCount();
        this.sheetName = doc.getSysSheet().getOwner().getDocName();
        this.state = 0;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setOwnerSheet(DoorsDocument ownerSheet) {
        this.ownerSheet = ownerSheet;
    }

    public void setKind(short bodytype2) {
        this.kind = bodytype2;
    }

    public void setAttrsMatrix(int[][] attrsMatrix) {
        this.attrsMatrix = attrsMatrix;
    }

    /**
     * Reads each matrix row as mode at 0, sheet at 2, row at 3 and column at 4; index 1 is not
     * read here. For example, {0, x, 3, 5, 2} fetches the cell at row 5, column 2 of sheet 3 and
     * clones it into doc's system sheet. A null or empty matrix gives null.
     */
    public Paragraph[] buildElements(Document2 doc, int[][] attrsMatrix2) {
        if (attrsMatrix2 == null || attrsMatrix2.length == 0) {
            return null;
        }
        int length = attrsMatrix2.length;
        Paragraph[] elements = new Paragraph[length];
        DoorsRecord sheet = doc.getSysSheet();
        DoorsDocument owner = getOwnerSheet();
        for (int i = 0; i < length; i++) {
            elements[i] = (Paragraph) getSheetValue(attrsMatrix2[i][2], attrsMatrix2[i][0], attrsMatrix2[i][3], attrsMatrix2[i][4]);
            elements[i] = (Paragraph) CellRangeUtils.cloneValue(elements[i], owner.getRecord(attrsMatrix2[i][2]), -1, sheet, -1, 536870912);
        }
        return elements;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    /** The length of the copied range: from the position to the end offset. */
    public long getLength() {
        return this.endOffset - this.position;
    }

    /** Sets the end offset to the position plus the length (set the position first). */
    public void setLength(long length) {
        this.endOffset = this.position + length;
    }

    /** The build state; 111 once the rows are filled in (see getContent 40). */
    public void setState(int state) {
        this.state = state;
    }

    public final int[][] getAttrsMatrix() {
        return this.attrsMatrix;
    }

    public long getBaseOffset() {
        return this.position;
    }

    public void setCacheKey(long cacheKey) {
        this.cacheKey = cacheKey;
    }

    public long getCacheKey() {
        return this.cacheKey;
    }

    public int getState() {
        return this.state;
    }

    public short getKind() {
        return this.kind;
    }

    public DoorsDocument getOwnerSheet() {
        return this.ownerSheet;
    }

    /**
     * clone copies only the outer array; the inner rows are shared with this snapshot.
     */
    public int[][] getAttrsMatrixCopy() {
        if (this.attrsMatrix == null) {
            return null;
        }
        return this.attrsMatrix.clone();
    }

    public int getSysSheetCount() {
        return this.sysSheetCount;
    }

    public int getAuxSheetCount() {
        return this.auxSheetCount;
    }

    public String getSheetName() {
        return this.sheetName;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isType(int type) {
        return false;
    }

    /**
     * Ops 0 and 1 both take args[0] as the new owner; other ops are ignored.
     */
    @Override
    public void operateContent(int op, Object... args) {
        switch(op) {
            case 0:
            case 1:
                setOwnerSheet((DoorsDocument) args[0]);
                break;
        }
    }

    /**
     * Maps read codes to getters, and unknown codes return null. Code 47 needs a Document2 in
     * params[0] and the matrix in params[1]; codes 33 and 46 both return the position.
     */
    @Override
    public Object getContent(int operate, Object... params) {
        switch(operate) {
            case 30:
                return getOwnerSheet();
            case 31:
                return getSheetName();
            case 33:
                return getPosition();
            case 32:
                return getSysSheetCount();
            case 40:
                return getState();
            case 42:
                return getAuxSheetCount();
            case 46:
                return getBaseOffset();
            case 47:
                return buildElements((Document2) params[0], (int[][]) params[1]);
            case 37:
                return getAttrsMatrixCopy();
        }
        return null;
    }
}
