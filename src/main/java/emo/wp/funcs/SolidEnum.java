/*
 * Collects objects from a DoorsRecord sheet into a Vector at construction, then walks that list
 * with a cursor that moves forward and back. getAllSolidObjects reads each non-null object of one
 * sheet type and addObject decides what, if anything, is stored; objects added to the sheet later
 * are not picked up.
 */
package emo.wp.funcs;

import emo.doc.model.Document2;
import emo.doc.model.ObjectEnumerator;
import emo.editor.control.EditableObject;
import app.doors.DoorsRecord;
import app.wp.control.TextObject;
import emo.wp.model.AuxSheetUtil;

import java.util.Vector;

/**
 * 文档中固有元素的遍历器
 */
public class SolidEnum<E> implements ObjectEnumerator<E>
{
    private DoorsRecord auxSheet;
    private Vector<E> allObjects;
    private int index;

    private SolidEnum(Document2 document, DoorsRecord auxSheet, int dataType)
    {
        // A null sheet or one whose resolveStyleId() is not 1 is refused with
        // IllegalArgumentException before any field is set.
        if (auxSheet == null || auxSheet.resolveStyleId() != 1) {
            throw new IllegalArgumentException("sheet:" + auxSheet);
        }

        this.auxSheet = auxSheet;
        this.allObjects = new Vector<E>();
        // collects from both sheets 49 and 65
        getAllSolidObjects(allObjects, document, 49, 49, dataType);
        getAllSolidObjects(allObjects, document, 65, 65, dataType);
        this.index = 0;
    }

    private SolidEnum(Document2 document, DoorsRecord auxSheet, int dataType,
            int sheetType)
    {
        if (auxSheet == null || auxSheet.resolveStyleId() != 1) {
            throw new IllegalArgumentException("sheet:" + auxSheet);
        }
        if ((dataType != 49)
                && (dataType != 65)) {
            throw new IllegalArgumentException("dataType应该是自选图形或注释框:"
                    + dataType);
        }

        this.auxSheet = auxSheet;
        this.allObjects = new Vector<E>();
        getAllSolidObjects(allObjects, document, sheetType, dataType,
                sheetType);
        this.index = 0;
    }

    // the filter type decides whether the object itself, its text object
    // or the text object's range is collected
    private boolean addObject(Vector allObjects, EditableObject object,
            int dataType)
    {
        // Deleted objects are never collected; the boolean result is ignored by
        // getAllSolidObjects.
        if (object.isDeleted()) {
            return false;
        }

        if (dataType == 1769472) {
            allObjects.add(object);
            return true;
        }

        // Only type 7 objects are checked for the two text codes.
        if (object.getObjectType() == 7) {
            TextObject textObject = (TextObject) object.getDataObject();
            if (dataType == 3670016) {
                allObjects.add(textObject);
                return true;
            } else if (dataType == 995328 && textObject != null) {
                allObjects.add(textObject.getRange());
                return true;
            }
        }

        return false;
    }

    public static ObjectEnumerator createEnclaveEnum(Document2 document,
            DoorsRecord auxSheet, int dataType)
    {
        return new SolidEnum(document, auxSheet, dataType);
    }

    public static ObjectEnumerator createEnclaveEnum(Document2 document,
            DoorsRecord auxSheet, int dataType, int sheetType)
    {
        return new SolidEnum(document, auxSheet, dataType, sheetType);
    }

    private void getAllSolidObjects(Vector allObjects, Document2 document,
            int sheetType, int auxType, int dataType)
    {
        // Indexes 0..count-1 from AuxSheetUtil.getObjectCount are read in order, so list order
        // follows the sheet; null slots are skipped.
        int sheetCount = AuxSheetUtil.getObjectCount(auxSheet, sheetType);
        for (int i = 0; i < sheetCount; ++i) {
            EditableObject object = (EditableObject) auxSheet.getObject(sheetType, i);
            if (object != null) {
                addObject(allObjects, object, dataType);
            }
        }
    }

    public static boolean isRange(EditableObject auxObject)
    {
        // True when the data object is a non-null TextObject; a data object of another class makes
        // the cast throw ClassCastException.
        TextObject textObject = (TextObject) auxObject.getDataObject();
        return textObject != null;
    }

    public void dispose()
    {
        allObjects.clear();
        auxSheet = null;
    }

    public E get()
    {
        // Reads the element at the cursor without moving it; Vector.get throws
        // ArrayIndexOutOfBoundsException when index equals size().
        return get(index);
    }

    public E get(int index)
    {
        return allObjects.get(index);
    }

    @Override
    public boolean hasMoreElements()
    {
        return allObjects != null && size() > index;
    }

    public boolean hasPrevElements()
    {
        return allObjects != null && index <= size() && index > 0;
    }

    @Override
    public E nextElement()
    {
        // Returns then advances: with index 0 it returns element 0 and leaves index at 1.
        return get(index++);
    }

    public E prevElement()
    {
        // Steps back then reads: after three nextElement calls index is 3, and prevElement returns
        // element 2 with index left at 2.
        return get(--index);
    }

    public void setIndex(E object)
    {
        if (object == null) {
            throw new IllegalArgumentException("SolidObject:" + object);
        }
        // Matches by identity (==), not equals; the first match sets the cursor, and an object not
        // in the list leaves index unchanged.
        for (int i = 0; i < size(); i++) {
            E tmp = get(i);
            if (tmp == object) {
                index = i;
                return;
            }
        }
    }

    public int size()
    {
        return allObjects.size();
    }
}
