/*
 * Carries a String array through a RecordStream as a count followed by each string, and readItems
 * rebuilds it in the same order. The type and size getters return -1, getStub returns null and the
 * extra-data hooks do nothing.
 */
package emo.autosave;

import java.io.IOException;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

/**
 * 将字符串数组包装为一条记录进行输入输出
 */
public class StringArrayRecord implements Record {
    // 数组内容
    private String[] items;

    public StringArrayRecord() {
    }

    public StringArrayRecord(String[] items) {
        this.items = items;
    }

    @Override
    public DoorsRecord getStub(DoorsDocument document) {
        return null;
    }

    @Override
    public void write(RecordStream recordStream) throws IOException {
        // 首先写入数组大小
        int length = this.items.length;
        recordStream.writeChar(length);
        // 依序写入字符串
        for (int i = 0; i < length; i++) {
            recordStream.writeString(this.items[i]);
        }
    }

    @Override
    public void writeExtra(RecordStream recordStream) {
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public int getSize() {
        return -1;
    }

    @Override
    public int getExtraSize() {
        return -1;
    }

    public Record readItems(RecordStream recordStream) {
        // 首先读取数组大小，负数按0处理
        int length = recordStream.readInt();
        if (length < 0) {
            length = 0;
        }
        // Capping by the bytes left keeps a corrupt count from sizing a huge array: 1000 claimed
        // with 40 bytes left gives 40 slots.
        length = boundedCount(length, recordStream);
        this.items = new String[length];
        // 依序读入字符串
        for (int i = 0; i < length; i++) {
            this.items[i] = recordStream.readString();
        }
        // The returned record shares the same array that this record now also holds.
        return new StringArrayRecord(this.items);
    }

    @Override
    public void readExtra(RecordStream recordStream) {
    }

    /**
     * Same cap as in DocumentHeader: count 50 with length 100 and position 80 gives 20, and the
     * count is returned unchanged if length or position cannot be obtained.
     */
    private static int boundedCount(int count, RecordStream recordStream) {
        long available;
        try {
            available = recordStream.getFileLength() - recordStream.getPosition();
        } catch (Exception e) {
            return count;
        }
        if (available < 0) {
            available = 0;
        }
        return count > available ? (int) available : count;
    }

}
