package emo.doors.codec;

import app.doors.DoorsObject;
import app.doors.Host;

import java.io.File;

/**
 * Document object for a file path; the hooks do nothing and both clone methods return null.
 */
public class FileRef implements DoorsObject {

    String path = null;
    File file = null;
    String name = null;

    public FileRef() {
    }

    public FileRef(String path) {
        this.file = new File(path);
        this.path = path;
    }

    @Override
    public void prepareMove(Host targetDat, int tindex, Host sourceDat, int sindex, int cnt, int action) {
    }

    @Override
    public void clear(Host theDat, int rind, int cind) {
    }

    @Override
    public void adjustAfterOpen(Host theDat, int rind, int cind) {
    }

    @Override
    public void adjustBeforeSave(Host theDat, int rind, int cind) {
    }

    @Override
    public void adjustAfterSave(Host theDat, int rind, int cind) {
    }

    @Override
    public int getInternalType() {
        // Returns the same value as getDoorsObjectType.
        return 15;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public byte[] getBytes(Host theDat, int rind) {
        return null;
    }

    @Override
    public DoorsObject clone(Host theDat, int rind, Host theOldDat, int roldind, int level) {
        return null;
    }

    @Override
    public int getDoorsObjectType() {
        return 15;
    }

    @Override
    public Object clone() {
        return null;
    }

}
