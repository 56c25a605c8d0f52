/*
 * Holds one cell entry of a type code, row, column and payload, and moves it to and from a
 * RecordStream. Both write and readRecord keep the order type code, row, column, payload, with
 * ObjectSerializer handling the payload and receiving this record as well.
 */
package emo.autosave;

import java.io.IOException;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

/**
 * 将类型码、行列号与实体内容包装为一条记录进行输入输出
 */
class CellRecord implements Record {
    // 行号与列号
    protected int rowIndex;
    protected int columnIndex;
    // 实体内容，由类型助手负责读写
    protected Object payload;
    protected int typeCode;

    @Override
    public DoorsRecord getStub(DoorsDocument document) {
        // The sheet stub is looked up by the type code alone; the document argument is not
        // consulted.
        int cellType = this.typeCode;
        return DocumentRegistry.getSheet(cellType);
    }

    @Override
    public void write(RecordStream recordStream) throws IOException {
        // 首先写入类型码
        recordStream.writeChar(this.typeCode);
        // 其次写入行号与列号
        recordStream.writeChar(this.rowIndex);
        recordStream.writeChar(this.columnIndex);
        // 最后调用类型助手写入实体内容
        ObjectSerializer.instance.write(this.payload, recordStream, this);
    }

    @Override
    public void writeExtra(RecordStream recordStream) {
    }

    @Override
    public int getType() {
        return this.rowIndex;
    }

    @Override
    public int getSize() {
        return this.columnIndex;
    }

    @Override
    public int getExtraSize() {
        return this.typeCode;
    }

    public Record readRecord(RecordStream recordStream) {
        this.typeCode = recordStream.readInt();
        this.rowIndex = recordStream.readInt();
        this.columnIndex = recordStream.readInt();
        // The payload is read last, so the serializer is handed this record with its type code,
        // row and column already filled in.
        this.payload = ObjectSerializer.instance.read(recordStream, this);
        return this;
    }

    @Override
    public void readExtra(RecordStream recordStream) {
    }

    /** Sets the type code (table id), the row and column, and the value the record carries. */
    public void set(int tableId, int row, int column, Object value) {
        this.typeCode = tableId;
        this.rowIndex = row;
        this.columnIndex = column;
        this.payload = value;
    }
}
