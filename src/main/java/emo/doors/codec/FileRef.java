/*
 * Implements DoorsObject to refer to a file by path, keeping both the path string and a File built
 * from it. The record hooks have empty bodies, both type getters return 15, and getBytes and the
 * clone methods return null, so the object carries only what its constructor set.
 */
package emo.doors.codec;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;

import java.io.File;

public class FileRef implements DoorsObject {

    String path = null;
    File file = null;
    String name = null;

    /**
     * The no-argument form leaves path and file null.
     */
    public FileRef() {
    }

    public FileRef(String path) {
        // The File is made from the path exactly as given, without resolving it or checking that
        // it exists.
        this.file = new File(path);
        this.path = path;
    }

    @Override
    public void prepareMove(DoorsRecord targetDat, int tindex, DoorsRecord sourceDat, int sindex, int cnt, int action) {
    }

    @Override
    public void clear(DoorsRecord theDat, int rind, int cind) {
    }

    @Override
    public void adjustAfterOpen(DoorsRecord theDat, int rind, int cind) {
    }

    @Override
    public void adjustBeforeSave(DoorsRecord theDat, int rind, int cind) {
    }

    @Override
    public void adjustAfterSave(DoorsRecord theDat, int rind, int cind) {
    }

    @Override
    public int getInternalType() {
        return 15;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public byte[] getBytes(DoorsRecord theDat, int rind) {
        return null;
    }

    @Override
    public DoorsObject clone(DoorsRecord theDat, int rind, DoorsRecord theOldDat, int roldind, int level) {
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

    /** The file the reference names (the path it was made with). */
    public File getFile() {
        return this.file;
    }

}
