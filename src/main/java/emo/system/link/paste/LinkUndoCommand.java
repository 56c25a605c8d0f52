/*
 * Records one link-related change and replays it on redo or undo, on top of the base paste result.
 * Each constructor fixes a type code, and the switch statements in redo and undo dispatch on it.
 * Type 1 writes a record value, 2 a fill, 3 the pending object ids of a link, 4 a fill together
 * with a position, and 6 re-sends an item to events. Some cases return at once. The cases that
 * break fall through to a shared tail, which sets paste-link suppression from whether another
 * linked door exists. Both redo and undo do nothing and return false when the base class refuses.
 */
package emo.system.link.paste;

import emo.chart.attr.ChartObject;
import emo.commonkit.image.ImageToFile;
import emo.chart.control.ApplicationUtil;
import emo.main.MainTool;
import emo.style.PictureObject;
import emo.ss.model.data.RangeObject;
import emo.wp.pastelink.BookmarkRangeLink;
import emo.wp.pastelink.PasteLinkRange;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;

import java.io.File;
import java.util.Vector;

/**
 * 链接命令
 */
public class LinkUndoCommand extends PasteResult {
    /**
     * Chooses the switch branch; this field is set only by the constructors, to 1, 2, 3, 4 or 6.
     */
    private int type;
    private DoorsRecord door;
    private DocLink link;
    private int row, column;
    private Object oldValue, newValue;
    private boolean add;
    private boolean fill;
    private EditableObject o;
    private int oldFillType, newFillType;
    private Vector<Integer> oldIds, newIds;
    private int oldPos, newPos;
    private Vector<Link> events;
    private int oldItem, newItem;

    /**
     * Type 3: swaps the link's pending ids between oldIds and newIds.
     */
    public LinkUndoCommand(DoorsRecord door, DocLink link, Vector<Integer> oldIds, Vector<Integer> newIds) {
        this.type = 3;
        this.door = door;
        this.link = link;
        this.oldIds = oldIds;
        this.newIds = newIds;
    }

    /**
     * Type 1: add selects insertValue over setValue at the given row and column of the door.
     */
    public LinkUndoCommand(DoorsRecord door, boolean add, int row, int column, Object oldValue, Object newValue) {
        this.type = 1;
        this.door = door;
        this.add = add;
        this.row = row;
        this.column = column;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Type 2: the two ints are stored as the fill types that get restored, and add becomes the
     * fill flag that picks setSolidEditor over a data store write.
     */
    public LinkUndoCommand(EditableObject editableObject, Object oldValue, Object newValue, int oldPos, int newPos, boolean add) {
        this.type = 2;
        this.o = editableObject;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.oldFillType = oldPos;
        this.newFillType = newPos;
        this.fill = add;
    }

    /**
     * Type 4: the same as type 2, but it also restores the object's position id.
     */
    public LinkUndoCommand(EditableObject editableObject, Object oldValue, Object newValue, int oldFillType, int newFillType, int oldPos, int newPos, boolean add) {
        this.type = 4;
        this.o = editableObject;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.oldPos = oldPos;
        this.newPos = newPos;
        this.oldFillType = oldFillType;
        this.newFillType = newFillType;
        this.fill = add;
    }

    /**
     * Type 6: re-sends newItem on redo and oldItem on undo to each event.
     */
    public LinkUndoCommand(Vector<Link> events, int oldItem, int newItem) {
    	type = 6;
        this.events = events;
        this.oldItem = oldItem;
        this.newItem = newItem;
    }

    @Override
    public void clear() {
        // Drops object references after the base clear; type and the int fields are kept.
        super.clear();
        this.door = null;
        this.oldValue = null;
        this.newValue = null;
        this.o = null;
        this.link = null;
        this.oldIds = null;
        this.newIds = null;
    }

    /**
     * 执行重做命令
     *
     * @return boolean 如果改变了文档，返回true，否则false
     */
    @Override
    public boolean redo() {
        if(!super.redo()) {
            return false;
        }

        switch(type) {
        case 1 :
        {
            // A door with no document skips the write but still reports a change.
            if(door.getDocument() == null) {
                return true;
            }
            if(add) {
                door.insertValue(row, column, newValue);
            } else {
                door.setValue(row, column, newValue);
            }
            // Plain values end here; only when either value is a DocLink does control reach the
            // suppression tail.
            if( !(oldValue instanceof DocLink) && !(newValue instanceof DocLink)) {
                return true;
            }
        }
        break;

        case 2 : {
            // When fill is false, the value goes to column 48 of the data store, and only if the
            // object has a store and a non-negative index.
            if(fill) {
                o.setSolidEditor((SolidObjectEditor) newValue);
            } else if(o.getDataStore() != null && o.getDataIndex() >= 0) {
                o.getDataStore().setValue(48, o.getDataIndex(), newValue);
            }
            o.setFillType(newFillType);
            return true;
        }
        case 6: {
            if (events != null) {
                for (int i = 0; i < events.size(); i++) {
                    events.get(i).handleEvent(0, new Object[]{newItem});
                }
            }
            return true;
        }
        case 3 : {
            // The ids are set before the size check, so null or empty ids are recorded too; empty
            // ids break to the tail instead of forcing suppression.
            link.setPendingIds(newIds);
            if(newIds != null && newIds.size() > 0) {
                if(door.getDocument() != null) {
                    door.setValue(79, link.getRecordIndex(), link);
                }
                PasteLinkUtil.setSuppressed(true);
                return true;
            }
            break;
        }
        case 4 : {
            o.setFillType(newFillType);
            o.setPositionID(newPos); // choice: the int position is the object's position id
            // Fill type and position are applied before this branch, so they are set even when the
            // solid editor path returns early.
            if(fill) {
                o.setSolidEditor((SolidObjectEditor) newValue);
                return true;
            }

            if(o.getDataStore() != null && o.getDataIndex() >= 0) {
                // For a picture with a previous editor, that editor is rendered to an image and
                // given to the picture. The image overwrites the picture's existing file;
                // otherwise it is saved as a temp file and that path is stored.
                if(newValue instanceof PictureObject && oldValue != null) {
                    com.android.a.a.e.e img = PasteLinkUtil.renderToImage(MainTool.getCanvas(), o, (SolidObjectEditor)oldValue, false);
                    ((PictureObject)newValue).setImage(img, false);
                    boolean fe = new File(((PictureObject)newValue).getImagePath()).exists();
                    if(fe) {
                        ImageToFile.imageToFile(img, ((PictureObject)newValue).getImagePath());
                    } else {
                        String path = ImageToFile.saveTempImage(img);
                        ((PictureObject)newValue).setImagePath(path);
                    }
                }

                o.getDataStore().setValue( 48, o.getDataIndex(), newValue);
            }
            return true;
        }
        case 7 : {
            Vector<Integer> objectIds = link.getPendingIds();
            if(objectIds != null && objectIds.size() > 0) {
                for(int i = 0; i < objectIds.size(); i++) {
                    // Each pending id is looked up in the link's target; o ends up holding the
                    // last lookup, which may be null.
                    EditableObject obj = PasteLinkUtil.findObjectInDoor(link.getTargetName(), link.getSheetId(), objectIds.get(i).intValue());
                    o = obj;
                    if(obj != null) {
                        obj.setSolidEditor((SolidObjectEditor) newValue);
                    }
                }
                return true;
            }
            return true;
        }
        default :
            return true;
        }

        // Shared tail: suppression stays on only while another linked door exists.
        PasteLinkUtil.setSuppressed(PasteLinkUtil.hasOtherLinkedDoor());
        return true;
    }

    /**
     * 执行赶回滚命令
     *
     * @return boolean 如果改变了文档，返回true，否则false
     */
    @Override
    public boolean undo() {

        if(!super.undo()) {
            return false;
        }

        switch(type) {
        case 1 :
        {
            if(door.getDocument() == null) {
                return true;
            }
            if(add) {
                door.insertValue(row, column, oldValue);
            } else {
                door.setValue(row, column, oldValue);
            }
            // Plain values end here as in redo; link values go on to the suppression tail.
            if( !(oldValue instanceof DocLink) && !(newValue instanceof DocLink)) {
                return true;
            }
        }
        break;

        case 2 : {
            if(fill) {
                o.setSolidEditor((SolidObjectEditor) oldValue);
            } else if(o.getDataStore() != null && o.getDataIndex() >= 0) {
                o.getDataStore().setValue(48, o.getDataIndex(), oldValue);
            }
            o.setFillType(oldFillType);
            return true;
        }
        case 6: {
            if (events != null) {
                for (int i = 0; i < events.size(); i++) {
                    events.get(i).handleEvent(0, new Object[]{oldItem});
                    // Besides the event call, bookmark and range links also get oldItem back as
                    // their shape id or object index.
                    if(events.get(i) instanceof BookmarkRangeLink){
                        ((BookmarkRangeLink)events.get(i)).setShapeId(oldItem);
                    }
                    if(events.get(i) instanceof PasteLinkRange){
                        ((PasteLinkRange)events.get(i)).setObjectIndex(oldItem);
                    }
                }
            }
            return true;
        }
        case 3 : {
            // Mirrors redo, but uses oldIds; empty or null ids fall through to the tail.
            link.setPendingIds(oldIds);
            if(oldIds != null && oldIds.size() > 0) {
                if(door.getDocument() != null) {
                    door.setValue(79, link.getRecordIndex(), link);
                }
                PasteLinkUtil.setSuppressed(true);
                return true;
            }
            break;
        }
        case 7 : {
            Vector<Integer> objectIds = link.getPendingIds();
            if(objectIds != null && objectIds.size() > 0) {
                for(int i = 0; i < objectIds.size(); i++) {
                    EditableObject obj = PasteLinkUtil.findObjectInDoor(link.getTargetName(), link.getSheetId(), objectIds.get(i).intValue());
                    o = obj;
                    if(obj != null) {
                        obj.setSolidEditor((SolidObjectEditor) oldValue);
                    }
                }
                return true;
            }
            return true;
        }
        case 4 : {
            // Unlike redo, the data store is restored before the fill type and position.
            if(o.getDataStore() != null && o.getDataIndex() >= 0) {
                o.getDataStore().setValue(48, o.getDataIndex(), oldValue);
            }
            // The old solid editor is put back only with the fill flag set, and only when the old
            // value is null, a range object, or a chart object whose object has a link source.
            if(oldValue == null || ((oldValue instanceof ChartObject && ApplicationUtil.getLinkSource(o) != null) || oldValue instanceof RangeObject)) {
                if(fill) {
                    o.setSolidEditor((SolidObjectEditor) oldValue);
                }
            }
            o.setFillType(oldFillType);
            o.setPositionID(oldPos); // choice: the int position is the object's position id
            return true;
        }
        default :
            return true;
        }
        PasteLinkUtil.setSuppressed(PasteLinkUtil.hasOtherLinkedDoor());
        return true;
    }
}
