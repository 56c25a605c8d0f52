package emo.fc.d.writer;

import emo.i.build.BuildStore;
import app.doors.Host;
import emo.fc.compound.VbaExtractor;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;
import java.util.Vector;

/**
 * 幻灯片写器
 *
 */
public class DocumentWriter implements BuildStore {
    private PresentationModel model;
    private Host document;
    private boolean allowAny;
    
    private BackgroundSettings background;
    private SelectableShapes animations;

    private DocFormatWriter context3;
    private RecordWriter recordWriter2; // 写记录

    public Vector slides;
    public IntArrayList context2;
    public IntArrayList attributeTable;
    public int count;
    public boolean dirty;

    private void writeShapes(int max) throws IOException {
        // The allowAny flag is set to true only while this loop runs, and it is cleared once the
        // loop finishes.
        allowAny = true;
        int oldPs; // 原位置
        int next;
        // The counter starts at 256 and goes up by one for each placeholder-like slide. A
        // non-placeholder slide is written with id 0, and the count stays where it was, so the
        // next placeholder takes the value that was saved. For example, a placeholder, then a
        // non-placeholder, then a placeholder are written as 256, 0 and 257.
        for (int i = 256, k = 0; k < max; k++) {
            // 得到对象
            Slide slide = model.getSlide(k);

            // 非占位符的对象以 0 写入, 计数保持不变
            if (model.getPlaceholder(k) == null && !WriterSupport.isPlaceholderLike(slide, document)) {
                next = i;
                i = 0;
            } else {
                next = i + 1;
            }

            oldPs = recordWriter2.getPosition();
            // The offset is recorded before the element is written, so each entry in
            // attributeTable points to the start of its own record.
            attributeTable.add(oldPs);
            
            writeElement(slide, i);
            i = next;
        }
        allowAny = false;
    }

    /**
     * 图形数据
     *
     * @param offset
     * @param shapeNumber
     */
    private void writeHeader(int offset, int shapeNumber) {
        recordWriter2.writeHeader(offset, 0, 61762, 2);
        recordWriter2.writeChar(0);
        recordWriter2.writeChar(shapeNumber);
    }

    /**
     * 写入页面
     *
     * @param os
     */
    private void writeContent(RecordWriter os) throws IOException {
        int oldPs = os.getPosition(); // 前地址
        os.writeHeader(0, 15, 2000, 0);

        // 写入各项细节
        writeRuler(os);
        // 对象
        writeStreamBlock(0, os);
        writeDocumentInfo(os);
        writeEnd(os);
        // The second stream block is written only when a background or animations are present.
        if (background != null || animations != null) {
            writeStreamBlock(1, os);
        }
        writeViewInfo(os);

        os.writeHeader(1, 15, 1023, 20);
        os.writeHeader(0, 2, 1024, 12);

        byte[] vbas = new VbaExtractor().read(document.getStorage(), document.getName(), "VBA_PG");

        if (vbas != null) {
            // The count written here includes the VBA record that is appended to attributeTable
            // just below.
            os.writeInt(attributeTable.size() + 1);
            os.writeInt(1);
            os.writeInt(2);

            // The VBA bytes go into recordWriter2, not into os, and are sized from the position
            // taken here.
            int position = recordWriter2.getPosition();
            attributeTable.add(position);

            recordWriter2.writeHeader(1, 0, 4113, 0);
            recordWriter2.writeBytes(vbas);
            recordWriter2.finishRecord(position);
        } else {
            os.writeAlign(4);
            os.writeAlign(4);
            os.writeInt(2);
        }
        writeSection(os);

        // 清除缓存
        if (context3.imageNames != null) {
            context3.imageNames.clear();
        }
        context3.imageNames = null;
        
        // This must come last so the outer record's length covers everything written since oldPs.
        os.finishRecord(oldPs);
    }

    /**
     * 写页面属性
     *
     * @param group
     */
    private void writePageBody(ShapeGroup2 group) throws IOException {
        int oldPs = recordWriter2.getPosition();

        int distanceToTextSize = WriterSupport.packTextMetrics(group.getCharSpacing(), group.getTextSize());
        int fix = group.getMode() ? 1 : 0;

        boolean hasUnderLine = group.isAutoFit();
        String unde = null;
        String tool = null;

        if (hasUnderLine) {
            fix |= 2;
        } else {
            tool = group.getTool();
            fix |= 4;
        }

        if (group.getSelectionStart()) {
            fix |= 32;
            unde = group.getSelectionEnd();
        }

        fix = group.getCurrentIndex() ? fix | 8 : fix;

        // 写入
        recordWriter2.writeLink(fix, distanceToTextSize);
        // The record is closed before the text entries, so tool and unde are written after it and
        // are not counted in it.
        recordWriter2.finishRecord(oldPs);

        // Empty or null strings are skipped.
        if (tool != null && tool.length() > 0) {
            recordWriter2.writeTextAt(0, tool);
        }

        if (unde != null && unde.length() > 0) {
            recordWriter2.writeTextAt(2, unde);
        }
    }

    private void writeShapeBody(ShapeGroup2 group, TextAnimation animation) throws IOException {
        int oldPs = recordWriter2.getPosition(); // 前地址

        beginShape();

        writeRotation(animation, 1f, 3);

        recordWriter2.writeHeader(0, 15, 61757, 0);
        int prezIdPosition = recordWriter2.getPosition();
        recordWriter2.writeInt(-248840177);
        recordWriter2.writeAlign(4);
        recordWriter2.writeBytes(new byte[]{0x00, 0x00, 0x34, (byte) 0xF1, 0x0C, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
                0x2C, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00});
        // 写文本
        writeTextRecord(3, (String) null);
        writeLayoutEntry(group, animation, 4, true, "");
        // The inner record is finished before the outer one, because the inner one is nested
        // inside the outer one.
        recordWriter2.finishRecord(prezIdPosition);
        recordWriter2.finishRecord(oldPs);
    }
}
