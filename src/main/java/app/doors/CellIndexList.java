/*
 * Holds a kind code and an array of cell indexes, and carries the referenced cells through clear,
 * clone, move and serialization by handing each index to CellRangeUtils. The clear, clone,
 * getBytes and prepareMove methods work on table.getSubHost() rather than on the record passed in.
 * clone(DoorsRecord,...) first deep-copies the index array through clone(), then rewrites each
 * copied index for the target record; when some entries were marked -1 it runs the array through
 * AttrHelper.cleanArray. The three adjust hooks do nothing.
 */
package app.doors;

import emo.commonkit.AttrHelper;
import emo.doors.codec.ByteBuf;
import emo.editor.control.EditableObject;

public final class CellIndexList implements DoorsObject {

    private int[] indexes;
    /**
     * Kind code passed to every CellRangeUtils and getObject call; the no-arg constructor leaves
     * it at -1, and getBytes then returns null.
     */
    private int kind;

    public CellIndexList() {
        kind = -1;
    }

    public CellIndexList(int kind, int[] indexes) {
        this.kind = kind;
        this.indexes = indexes;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public void adjustAfterOpen(DoorsRecord table, int flags, int depth) {}

    public void adjustAfterSave(DoorsRecord table, int flags, int depth) {}

    public void adjustBeforeSave(DoorsRecord table, int flags, int depth) {}

    public void clear(DoorsRecord table, int refKey, int depth) {
        // With no indexes there is nothing to clear; otherwise each referenced cell in the
        // sub-host is cleared, while this list's own indexes stay as they are.
        if (indexes == null) {
            return;
        }
        DoorsRecord realTable = table.getSubHost();
        int num = indexes.length;
        for(int i = 0; i < num; i++) {
            CellRangeUtils.clearCell(realTable, kind, indexes[i], -1);
        }
    }

    public DoorsObject clone(DoorsRecord source, int sourceKey, DoorsRecord table, int key,
            int flags) {
        // 当前对象
        CellIndexList clone = (CellIndexList) clone();
        // When DoorsBaseObject.getFlag gives 3, remapping is skipped and the clone keeps the
        // copied source indexes unchanged.
        if (indexes != null && DoorsBaseObject.getFlag(flags) != 3) {
            DoorsRecord sourceTable = source.getSubHost();
            DoorsRecord realTable = table.getSubHost();
            int num = indexes.length;
            boolean clean = false;

            for (int i = 0; i < num; i++) {
                boolean delete = false;
                // An entry is dropped only under the sheet-chart-autoshape clone flag, only for
                // kind 49, and only when the source object is deleted or has at least one deleted
                // child.
                if(DoorsBaseObject.isSheetChartAutoshapeClone(flags)){
                    if (kind == 49) {
                        EditableObject object = (EditableObject)sourceTable.getObject(kind, indexes[i]); 
                        if (object != null) {
                            if(object.isDeleted()) {
                                delete = true;
                            }
                            else if(object.hasChildren()) {
                                EditableObject[] children = object.getChildren();
                                if(children != null) {
                                    for(int j = 0, child_num = children.length; j < child_num; j++) {
                                        if(children[j] != null && children[j].isDeleted()) {
                                            delete = true;
                                            break;
                                        }                                     
                                    }
                                }
                            }
                        }
                    }
                }

                // Dropped entries become -1 placeholders, so the loop index still matches
                // positions in clone.indexes; every other entry is remapped into realTable by
                // moveCellRef.
                if(delete){
                    clone.indexes[i] = -1;
                    clean = true;
                }
                else
                    clone.indexes[i] = CellRangeUtils.moveCellRef(sourceTable, kind, indexes[i],
                            realTable, kind, -1, flags);
            }
            // cleanArray is called once after the loop, and only if at least one -1 placeholder
            // was written.
            if(clean) {
                
                clone.setIndexes(AttrHelper.cleanArray(clone.getIndexes()));
            }
        }
        return clone;
    }

    /**
     * Copies the index array so the clone's edits in clone(DoorsRecord,...) do not touch the source.
     */
    public Object clone() {
        CellIndexList clone = null;
        try {
            // If super.clone fails, a fresh list with the same kind is built instead; in both
            // cases the index array is copied afterwards, so edits to the clone's indexes leave
            // this list untouched.
            clone = (CellIndexList) super.clone();
        } catch (CloneNotSupportedException e) {
            clone = new CellIndexList();
            clone.setKind(kind);
        }
        if (indexes != null) {
            clone.setIndexes((int[]) indexes.clone());
        }
        return clone;
    }

    public byte[] getBytes(DoorsRecord table, int flags) {
        byte[] data = null;
        // Returns null when kind is negative or there are no indexes; otherwise it writes the
        // value of each referenced object, in index order, into one buffer.
        if (kind >= 0 && indexes != null) {
            DoorsRecord realTable = table.getSubHost();
            ByteBuf buf = new ByteBuf();
            int num = indexes.length;
            for (int i = 0; i < num; i++) {
                Object obj = realTable.getObject(kind, indexes[i]);
                CellRangeUtils.writeValue(obj, realTable, buf, flags);
            }
            data = buf.toByteArray();
        }
        return data;
    }

    public int getDoorsObjectType() {
        return 5111808;
    }

    public int getInternalType() {
        return getDoorsObjectType();
    }

    public int getSharedAttrIndex() {
        return 0;
    }

    public void prepareMove(DoorsRecord source, int sourceKey, DoorsRecord table, int key,
            int offsetX, int offsetY) {
        // A move within the same record leaves the indexes alone. Otherwise each index is
        // overwritten in place with the result of CellRangeUtils.moveCell, so unlike clone this
        // changes the list itself.
        if (indexes == null || source == table) {
            return;
        }
        DoorsRecord sourceTable = source.getSubHost();
        DoorsRecord realTable = table.getSubHost();
        int num = indexes.length;

        for (int i = 0; i < num; i++) {
            indexes[i] = CellRangeUtils.moveCell(sourceTable, kind, indexes[i],
                    realTable, kind, -1, -1, -1);
        }

    }

}
