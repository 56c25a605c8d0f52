/*
 * Reads one embedded object entry from the primary stream and acts on the type value in its
 * header. Type 0xF000 hands the records to a new DrawingReader. Type 0xF002 builds or reuses a
 * RecordParser bound to the target ShapeGroup2 and parses the entry into it. Any other type moves
 * the stream back to where the entry began. After parsing into a group, applyColorIndices copies
 * seven attribute values from two of the group's slides into the MasterPage or BackgroundSettings
 * it must be.
 */
package emo.fc.convert;

import java.io.IOException;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.EditableObject;
import emo.fc.d.writer.WpRecordReader;
import emo.i.build.DataStream;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;

/**
 * Holds the two streams, the document record and the shared FileContext for a series of readEntry
 * calls, until release drops them.
 */
public class ObjectReader {


    private DataStream primary;
    private DataStream secondary;

    private DoorsRecord document;

    /**
     * Created on the first 0xF002 entry and reused after that through reset and initStream;
     * release frees it.
     */
    private RecordParser subReader;

    private FileContext context;

    public ObjectReader(DataStream primary, DataStream secondary, DoorsRecord w, FileContext context) {
        this.primary = primary;
        this.secondary = secondary;
        this.document = w;
        this.context = context;
    }

    /**
     * Kind 1 reads slides 3 and 10, kind 0 slides 1 and 2, and kind 3 slides 4 and 5; the first of
     * each pair goes to setShapeIds and the second to setTextIds. A missing slide falls back to
     * ShapeHelper.createDefaultAttrs on the context's stream. Kinds 0 and 1 cast the group to
     * MasterPage and kind 3 to BackgroundSettings, so another group class throws
     * ClassCastException; any other kind does nothing.
     */
    public static void applyColorIndices(ShapeGroup2 group, int kind, FileContext ctx) {
        if (kind == 1) {
            EditableObject source = group.getSlide(3);
            // The seven values are packed in the same fixed order for every slide below: level,
            // depth, bottom index, top index, shared attribute index, checked state, aux type.
            int[] fillValues = source == null ? ShapeHelper.createDefaultAttrs(ctx.getStream())
                    : new int[]{
                    source.getLevelValue(),
                    source.getDepthValue(),
                    source.getBottomIndex(),
                    source.getTopIndex(),
                    source.getSharedAttrIndex(),
                    source.getCheckedState(),
                    source.getAuxType()};

            MasterPage master = (MasterPage) group;
            master.setShapeIds(fillValues);

            source = group.getSlide(10);
            fillValues = source == null ? ShapeHelper.createDefaultAttrs(ctx.getStream())
                    : new int[]{
                    source.getLevelValue(),
                    source.getDepthValue(),
                    source.getBottomIndex(),
                    source.getTopIndex(),
                    source.getSharedAttrIndex(),
                    source.getCheckedState(),
                    source.getAuxType()};

            master.setTextIds(fillValues);
        } else if (kind == 0) {

            EditableObject source = group.getSlide(1);
            int[] fillValues = source == null ? ShapeHelper.createDefaultAttrs(ctx.getStream())
                    : new int[]{
                    source.getLevelValue(),
                    source.getDepthValue(),
                    source.getBottomIndex(),
                    source.getTopIndex(),
                    source.getSharedAttrIndex(),
                    source.getCheckedState(),
                    source.getAuxType()};

            MasterPage master = (MasterPage) group;
            master.setShapeIds(fillValues);

            source = group.getSlide(2);
            fillValues = source == null ? ShapeHelper.createDefaultAttrs(ctx.getStream())
                    : new int[]{
                    source.getLevelValue(),
                    source.getDepthValue(),
                    source.getBottomIndex(),
                    source.getTopIndex(),
                    source.getSharedAttrIndex(),
                    source.getCheckedState(),
                    source.getAuxType()};

            master.setTextIds(fillValues);

        } else if (kind == 3) {

            EditableObject source = group.getSlide(4);
            int[] fillValues = source == null ? ShapeHelper.createDefaultAttrs(ctx.getStream())
                    : new int[]{
                    source.getLevelValue(),
                    source.getDepthValue(),
                    source.getBottomIndex(),
                    source.getTopIndex(),
                    source.getSharedAttrIndex(),
                    source.getCheckedState(),
                    source.getAuxType()};

            BackgroundSettings background = (BackgroundSettings) group;
            background.setShapeIds(fillValues);

            source = group.getSlide(5);
            fillValues = source == null ? ShapeHelper.createDefaultAttrs(ctx.getStream())
                    : new int[]{
                    source.getLevelValue(),
                    source.getDepthValue(),
                    source.getBottomIndex(),
                    source.getTopIndex(),
                    source.getSharedAttrIndex(),
                    source.getCheckedState(),
                    source.getAuxType()};

            background.setTextIds(fillValues);
        }
    }

    /**
     * Releases the parser before resetting the context, then drops every reference; a later
     * readEntry would dereference the nulled primary stream.
     */
    public void release() {
        if (subReader != null) {
            subReader.release();
            subReader = null;
        }
        if (context != null) {
            context.reset();
            context = null;
        }
        primary = null;
        secondary = null;
        document = null;
    }

    public void readEntry(ShapeGroup2 target, boolean modelBuilt, WpRecordReader writerReader) throws IOException {
        // The entry's start position; both the fallback branch and the parse branch seek back to
        // it.
        int stream = primary.available();
        primary.truncate(2);

        int objectType = primary.readInt();

        int endPos;
        // The record cache is bound into the context only if no stream is bound yet, and the
        // length byte read here is passed straight to readRecords.
        if (objectType == 0xF000) {
            if (context.getStream() == null) {
                context.bindStream(document.getDocument().getRecordCache());
            }
            DrawingReader drawingReader = new DrawingReader();
            drawingReader.readRecords(primary, secondary, primary.readUnsignedByte(), context.getObjects(), context);
        } else if (objectType == 0xF002) {
            // The group's zoom value is read before parsing and later picks the kind passed to
            // applyColorIndices.
            int kind = target.getZoom();
            // The first parsed entry binds the record cache and creates the parser; later entries
            // reinitialise the same parser on the primary stream.
            if (subReader == null) {
                context.bindStream(document.getDocument().getRecordCache());
                subReader = new RecordParser(primary, (byte) 3, document, context);
            } else {
                subReader.reset();
                subReader.initStream(primary, (byte) 3, document, context);
            }
            writerReader.forceFlag = false;
            subReader.setModel(target, modelBuilt, writerReader);

            // Clears items by id before each parse so ids from an earlier entry do not carry over.
            context.clearItemsById();
            // endPos is the length byte plus the start position minus 8; the finally block seeks
            // there even if parsing fails.
            endPos = primary.readUnsignedByte() + stream - 8;

            // Moves back to the entry's start so the parser reads the entry from its header.
            primary.setFlags(stream);
            // Parse errors are logged, not rethrown; the finally block still compacts the group,
            // applies color indices for kinds other than 4 and 5, and seeks to endPos, so the next
            // entry starts at a known position.
            try {
                subReader.parseRecords();
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }finally {
                target.compact();
                if (kind != 4 && kind != 5) { // 往ShapeGroup2传了颜色等
                    applyColorIndices(target, kind, context);
                }
                primary.setFlags(endPos);
            }

        } else {
            // Any other type leaves the entry unread by returning to its start.
            primary.setFlags(stream);
        }

    }

}
