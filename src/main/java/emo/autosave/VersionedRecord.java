/*
 * Holds an OS version string and an app version string as a header record. write emits a version
 * char, then for each string a marker byte followed by the string when it is present, then a fixed
 * long. read skips a leading int, takes the two marked strings only when the document's saver
 * reports a version above 9 at index 0, and then consumes the long. Type, size and extra size are
 * all -1, and the record has no extra data and no stub.
 */
package emo.autosave;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.system.ErrorLog;

import java.io.EOFException;
import java.io.IOException;

public class VersionedRecord implements Record {
    private int version = 0;
    private String osversion;
    private String appversion;

    @Override
    public void write(RecordStream writer) throws IOException {
        // first write the "format version"
        writer.writeChar(version);
        // 6 marks a string value, 8 marks null
        if (osversion != null) {
            writer.writeByte(6);
            writer.writeString(osversion);
        } else {
            writer.writeByte(8);
        }

        if (appversion != null) {
            writer.writeByte(6);
            writer.writeString(appversion);
        } else {
            writer.writeByte(8);
        }

        // A fixed closing value; read consumes it with readLong and discards it.
        writer.writeLong(-72057594054705409L);
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public int getSize() {
        return -1; // write()가 size를 먼저 쓰지 않으므로...
    }

    @Override
    public void writeExtra(RecordStream writer) {
        // no extra
    }

    @Override
    public int getExtraSize() {
        return -1;
    }

    /**
     * Failures never propagate: an EOFException is dropped silently, any other IOException is
     * logged, and the record comes back with whatever fields were set before the failure.
     */
    public Record read(RecordStream rs) {
        try {
            rs.readInt();
            //读取版本号的变更
            DoorsDocument doc = rs.getContext();
            if(doc != null && doc.getDocumentSaver() != null && doc.getDocumentSaver().getVersion(0) > 9){ // choice: the header's version is kept by the document's saver
                // When the marker is not 6, no string is read and the field keeps its earlier
                // value.
                if(rs.readByte() == 6)
                    osversion = rs.readString();
                if(rs.readByte() == 6)
                    appversion = rs.readString();
            }
            rs.readLong();
        } catch (IOException ioe) {
            //be supressed
            if(!(ioe instanceof EOFException))
                ErrorLog.logException(ioe);
        }
        return this;
    }

    @Override
    public void readExtra(RecordStream rs) {
    }

    @Override
    public DoorsRecord getStub(DoorsDocument doc) {
        return null;
    }
}
