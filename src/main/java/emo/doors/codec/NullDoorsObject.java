/*
 * Empty DoorsObject that DoorsTypeRegistry.newInstance returns for any type id without a case, so
 * callers always receive an object. Its open, save, clear and move hooks do nothing. Both clone
 * methods and getBytes return null, so code holding one must accept null where another object
 * would give a copy or bytes.
 */
package emo.doors.codec;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;

public class NullDoorsObject implements DoorsObject {

    @Override
    public void adjustAfterOpen(DoorsRecord doorsRecord, int range, int oldRange) {

    }

    @Override
    public void adjustAfterSave(DoorsRecord doorsRecord, int range, int oldRange) {

    }

    @Override
    public void adjustBeforeSave(DoorsRecord doorsRecord, int range, int oldRange) {

    }

    @Override
    public void clear(DoorsRecord doorsRecord, int range, int oldRange) {

    }

    @Override
    public DoorsObject clone(DoorsRecord doorsRecord, int range, DoorsRecord doorsRecord2, int range2, int oldRange) {
        return null;
    }

    @Override
    public Object clone() {
        return null;
    }

    @Override
    public byte[] getBytes(DoorsRecord doorsRecord, int range) {
        return null;
    }

    @Override
    public int getDoorsObjectType() {
        // 0xFFFF, which is 65535, is also the id that classTypeIds pairs with this class's name.
        return 0xFFFF;
    }

    @Override
    public int getInternalType() {
        return 0xFFFF;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public void prepareMove(DoorsRecord doorsRecord, int range, DoorsRecord doorsRecord2, int range2, int oldRange, int count) {

    }
}
