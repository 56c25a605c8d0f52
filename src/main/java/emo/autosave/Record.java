package emo.autosave;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

import java.io.IOException;

public interface Record {
    /**
     * save self data to writer
     *
     * @param writer target writer
     */
    void write(RecordStream writer) throws IOException;

    /**
     * return self's type
     *
     * @return Type
     */
    int getType();

    /**
     * return self's size
     *
     * @return Size
     */
    int getSize();

    /**
     * write extra data
     *
     * @param writer is the writer using
     * @throws java.io.IOException
     */
    public void writeExtra(RecordStream writer) throws IOException;

    /**
     * get extra data size
     *
     * @return int Extra data size
     */
    public int getExtraSize();

    /**
     * read extra data from reader
     *
     * @param reader is the reader using
     * @throws java.io.IOException
     */
    public void readExtra(RecordStream reader) throws IOException;

    public DoorsRecord getStub(DoorsDocument doc);


}
