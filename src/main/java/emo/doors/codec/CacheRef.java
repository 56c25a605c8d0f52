/*
 * Implements DoorsObject to name a cached item, optionally backed by a local file, and decides
 * through isValid whether it can still be used. The constructor classifies the name. isValid then
 * checks the owning document, the keep-alive flag, the marker in the name and finally the file.
 * The record hooks have empty bodies, and getBytes and the clone methods return null.
 */
package emo.doors.codec;

import app.doors.ColorScheme;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.Document2;
import app.doors.Host;
import emo.doors.settings.AppSettings;

import java.io.File;
import java.util.Random;

public class CacheRef implements DoorsObject {

    private boolean keepAlive;
    private File file;
    /**
     * Transient, so it is not serialized; it is set only by the two-argument constructor.
     */
    private transient Document2 owner;
    private static transient Random random = new Random();

    private long maxAgeMillis() {
        // The 1000L operand makes the product a long; a setting of 30 gives 30000.
        return AppSettings.getTimeoutMillis() * 1000L;
    }

    private String name = null;

    public CacheRef() {
    }

    public CacheRef(String name, app.doors.DoorsDocument owner) {
        this.owner = (Document2) owner;
        // A name containing | is kept as a name only, with no file.
        int i = name.indexOf("|");
        if (i >= 0) {
            this.name = name;
        } else {
            int j = name.lastIndexOf(".");
            // With a dot after the first character, the part before the last dot decides:
            // 12345.tmp parses as a long and gets no file, while report.txt does not parse and
            // gets a File.
            if (j > 0) {
                String sDate = name.substring(0, j);
                try {
                    Long.valueOf(sDate);
                    this.name = name;
                } catch (Exception exx) {
                    this.name = name;
                    this.file = new File(name);
                }
            } else {
                // A name with no dot, or only a leading one as in .cfg, also gets a File.
                this.name = name;
                this.file = new File(name);
            }

        }
    }

    public void setName(String name) {
        this.name = name;
    }

    void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    boolean isValid() {
        // A ready owner or the keep-alive flag makes the reference usable without checking the
        // name or file.
        if ((owner != null && owner.isReady()) || keepAlive) {
            return true;
        }

        if (name != null) {
            int i = name.indexOf(Delimiters.MARKER);
            if (i >= 0) {
                return true;
            }
        }

        // a local file is only usable while it is not larger than the limit
        if (file != null && file.exists()) {
            long lm = file.length();
            if (lm > maxAgeMillis()) {
                return false;
            }
            return true;
        }
        // A missing file, or no file at all, makes the reference invalid.
        return false;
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
        // The same code is returned by getDoorsObjectType.
        return 16;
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
        return 16;
    }

    @Override
    public Object clone() {
        return null;
    }

}
