/*
 * Reads a stream of nested binary animation records and builds TextAnimation effects from them,
 * filing each effect into a ShapeGroup or under a trigger shape's id on the ShapeGroup2 passed to
 * load. Each parser reads a header into the shared context.header array (type in header[1], body
 * length in header[2], end position in header[3]), handles the record types it knows and then
 * moves the stream to the record's end with setFlags, so records it does not know are passed over.
 * load walks the outer containers: applyShapeStyle leads through parseTextRecords and
 * parseShapeRecords to readShape, which fans out to the property, timing, level, color and
 * transform parsers, and a later build list goes to parseTableStyle. Fields such as pendingMode,
 * currentShapeId, targetId, currentElement and shapeGroup carry values from records read by one
 * method to shapes finished by another, and reset clears them.
 */
package emo.fc.d.writer;

import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.media.MediaObject;
import app.doors.DoorsModel;
import emo.doc.attr.constants.ClassIdConstants;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ShapeRecordReader; // ObjectLinker.link (first-commit emo.fc.common) is the new-shape defaults step: ShapeRecordReader.applyDefaults(shape, ctx)
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import app.shape.edit.OverlayPainter; // was emo.graphics.create.ObjectFactory: the motion path shape is made by OverlayPainter.createTextShape
import app.shape.edit.OverlayPainter;
import emo.graphics.shape.animation.AnimationObject;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.TextObject;
import emo.wp.model.WPDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ShapeRecordParser {
    /**
     * Maps each effect filed by parseShapeRecords to the currentShapeId it animates.
     * parseTableStyle and applyShapeStyle match shapes by these ids, so an effect missing here
     * never receives build-list or media settings.
     */
    private HashMap<TextAnimation, Integer> shapeIds;
    /**
     * Every effect readShape returns, in reading order, whether or not it is also mapped in
     * shapeIds. load creates or clears it only when the first shape container is longer than 300
     * bytes.
     */
    private List<TextAnimation> shapeList;
    /**
     * Level per effect from the 304 property read in parseShapeProps. parseTableStyle needs both
     * this level and the shapeIds entry to match an effect to a build-list row.
     */
    private HashMap<TextAnimation, Integer> shapeLevels;

    /**
     * After-animation mode for the effect being read. parseOutlineRecord sets 0 or 1,
     * parseHiddenFlag 3 and parseVisibility 4. parseShapeRecords copies it onto the finished
     * effect and puts it back to 2, so it does not carry over to the next effect.
     */
    private int pendingMode = 2;
    /**
     * Element id from the most recent text range record (parseTextRange). It keeps its value
     * across effects until another range or reset replaces it, so an effect without its own range
     * reuses the previous id.
     */
    private int currentShapeId = -1;

    /**
     * Group being filled by parseShapeRecords. A new one is started when an effect has build level
     * 0 or when none exists yet, so consecutive deeper-level effects collect in the same group.
     */
    private ShapeGroup shapeGroup;

    /**
     * Path shape created by parseRunProperties. parseLevelRecord, parseTransform and
     * parseClientData later mark, lock, rotate and attach it as a child. Only reset clears it.
     */
    private EditableObject currentElement;
    /**
     * Id of the trigger shape read by parseTargetId. While it is not -1, parseShapeRecords files
     * new effects under that shape instead of into groups, and nothing in parseShapeRecords clears
     * it.
     */
    private int targetId = -1;

    private DataStream stream;
    private WPDocument document;
    /**
     * Id-to-element lookup used by every parser, taken from the document passed to the
     * constructor.
     */
    private FileContext elementTable;
    /**
     * Holds the shared header array, the bullet cache, the file-name list and the group vectors
     * that the parsers read and write.
     */
    private PptDocument context;

    /**
     * Receives trigger effects and supplies the slide size for path shapes. load sets it, so
     * parsing must go through load.
     */
    private ShapeGroup2 layoutModel;

    /**
     * Every parser moves the position of this one stream, so one parse must finish before another
     * starts on the same instance.
     */
    public ShapeRecordParser(DataStream stream, WPDocument document,
            PptDocument ppt) {
        this.stream = stream;
        this.document = document;
        elementTable = ppt.getFileContext();
        this.context = ppt;
    }

    /**
     * Turns the kind code read from the 176 property into the effect kind passed to setEffect: 3
     * gives 1, 2 gives 2, 4 gives 3, 5 to 7 give 4 and anything else 0. For example, code 6 yields
     * 4.
     */
    public static byte mapCodeToKind(int code) {
        byte result;
        switch (code) {
        case 2:
            result = 2;
            break;
        case 3:
            result = 1;
            break;
        case 4:
            result = 3;
            break;
        case 5:
        case 6:
        case 7:
            result = 4;
            break;
        default:
            result = 0;
        }
        return result;
    }

    /**
     * Looks up an effect option in a two-level table. byProperty picks the table and byValue the
     * entry, and unlisted pairs give 0. parseShapeProps passes the 176, 144 and 160 property
     * values in that order. For example, byProperty 17 with byValue 8 gives 2.
     */
    public static byte mapPropertyValue(int propertyId, int byProperty,
            int byValue) {
        byte code;
        switch (byProperty) {
        case 2:
            switch (byValue) {
            case 1:
                code = 3;
                break;
            case 2:
                code = 2;
                break;
            case 3:
                code = 7;
                break;
            case 6:
                code = 5;
                break;
            case 12:
                code = 4;
                break;
            case 8:
                code = 1;
                break;
            case 9:
                code = 6;
                break;
            default:
                code = 0;
            }
            break;
        case 3:
        case 5:
        case 14:
        case 19:
            switch (byValue) {
            case 5:
                code = 1;
                break;
            default:
                code = 0;
            }
            break;
        case 4:
        case 6:
        case 8:
        case 13:
            switch (byValue) {
            case 32:
                code = 1;
                break;
            default:
                code = 0;
            }
            break;
        case 7:
        case 12:
        case 22:
            switch (byValue) {
            case 1:
                code = 3;
                break;
            case 2:
                code = 2;
                break;
            case 8:
                code = 1;
                break;
            default:
                code = 0;
            }
            break;
        case 16:
            switch (byValue) {
            case 21:
                code = 2;
                break;
            case 37:
                code = 3;
                break;
            case 42:
                code = 1;
                break;
            default:
                code = 0;
            }
            break;
        case 17:
            switch (byValue) {
            case 1:
                code = 4;
                break;
            case 2:
                code = 3;
                break;
            case 4:
                code = 1;
                break;
            case 8:
                code = 2;
                break;
            default:
                code = 0;
            }
            break;
        case 18:
            switch (byValue) {
            case 3:
                code = 3;
                break;
            case 6:
                code = 2;
                break;
            case 9:
                code = 1;
                break;
            default:
                code = 0;
            }
            break;
        case 21:
            switch (byValue) {
            case 2:
                code = 1;
                break;
            case 3:
                code = 2;
                break;
            case 4:
                code = 3;
                break;
            case 8:
                code = 4;
                break;
            default:
                code = 0;
            }
            break;
        case 23:
            // Only this table depends on propertyId, so the same byValue can map two ways: 272
            // gives 2 when propertyId is 1 and 5 otherwise.
            if (propertyId == 1) {
                switch (byValue) {
                case 32:
                    code = 3;
                    break;
                case 36:
                    code = 4;
                    break;
                case 272:
                    code = 2;
                    break;
                case 288:
                    code = 5;
                    break;
                case 528:
                    code = 1;
                    break;
                default:
                    code = 0;
                }
            } else {
                switch (byValue) {
                case 16:
                    code = 3;
                    break;
                case 20:
                    code = 4;
                    break;
                case 272:
                    code = 5;
                    break;
                case 288:
                    code = 2;
                    break;
                case 544:
                    code = 1;
                    break;
                default:
                    code = 0;
                }
            }
            break;
        default:
            code = 0;
        }
        return code;
    }

    /**
     * Finds the position of animationId in the id table for types 1 to 4, or uses animationId
     * minus one for types 5 to 7. Any other type, and an id missing from its table, gives 0, which
     * is the same result as a match at position 0. For example, type 6 with id 3 gives 2.
     */
    public static int indexOfTableValue(int type, int animationId) {
        int index = 0;
        switch (type) {
        case 1:
            // The break keeps the first match, so if an id appears twice the lower position is
            // returned.
            for (int i = 0; i < ClassIdConstants.ids1.length; i++) {
                if (animationId == ClassIdConstants.ids1[i]) {
                    index = i;
                    break;
                }
            }
            break;
        case 2:
            for (int i = 0; i < ClassIdConstants.ids2.length; i++) {
                if (animationId == ClassIdConstants.ids2[i]) {
                    index = i;
                    break;
                }
            }
            break;
        case 3:
            for (int i = 0; i < ClassIdConstants.ids3.length; i++) {
                if (animationId == ClassIdConstants.ids3[i]) {
                    index = i;
                    break;
                }
            }
            break;
        case 4:
            for (int i = 0; i < ClassIdConstants.ids4.length; i++) {
                if (animationId == ClassIdConstants.ids4[i]) {
                    index = i;
                    break;
                }
            }
            break;

        case 5:
        case 6:
        case 7:
            index = animationId - 1;
            break;
        }
        return index;
    }

    /**
     * Returns the paragraph row, counted from the element's first row, whose start offset measured
     * from the start of the element's range equals lineFeed. Both bounds below are the same
     * difference, so a row matches only on equality. Returns -1 when the element, its range or a
     * matching row is missing.
     */
    private int rowIndexAt(TextObject element, int lineFeed) {
        // 这里先单纯以段落作为行的计算
        int index = -1;
        do {
            if (element != null) {
                ComposeElement composeElement = element.getRangeForFC();
                if (composeElement != null) {
                    // Editor type 10 reads rows from the main document and any other type reads
                    // them from docInfo. The row span always comes from the element's own range.
                    boolean paratext = element.getEditorType() == 10;
                    long offset = composeElement.getStartOffset(document);
                    int from = composeElement.getStartParaRow(null);
                    int to = composeElement.getEndParaRow(null);
                    TextRangeElement tre;
                    // to is exclusive, so a range whose start and end rows are equal finds nothing
                    // and returns -1.
                    for (int i = from; i < to; i++) {
                        tre = (TextRangeElement) (paratext ? this.context.document
                                : this.context.docInfo).getRaw(i, 0);
                        if (tre != null) {
                            long referencedOffset = tre
                                    .getStartOffset(document) - offset;
                            long relativeOffset = tre.getStartOffset(document)
                                    - offset;
                            if (lineFeed >= referencedOffset
                                    && lineFeed <= relativeOffset) {
                                index = i - from;
                                break;
                            }
                        }
                    }
                }

            }
        } while (false);
        return index;
    }

    /**
     * Reads the property container of one effect and sets its direction, effect kind, effect id
     * and effect option. Property 144 (default 1) feeds the effect id, 160 (default 0) the option
     * value and 176 (default 0) the kind code. The lookups run after the loop because all three
     * values are needed together, so the order of these property records does not matter. Returns
     * the same shape object.
     */
    private TextAnimation parseShapeProps(TextAnimation shape, int dataLength,
            int end) {
        int propertyValueofRec1 = 0;
        int propertyValue = 1;
        int propertyValueofRec2 = 0;
        try {
            while (dataLength > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                // The end position is saved before anything else because every later readHeader,
                // including those in nested parsers, overwrites the shared context.header.
                int offset = context.header[3];
                // Property records are told apart by header[4] combined with header[0], not by
                // their record type alone.
                int left = context.header[4] | context.header[0];
                // A header whose header[4] is 15 acts as a container. Only its 8 header bytes are
                // counted and the stream is not moved to its end below, so this loop reads its
                // children next as if they were siblings.
                if (context.header[4] == 15) {
                    dataLength -= 8;
                } else {
                    dataLength -= context.header[2] + 8;
                }
                if (context.header[1] == 61762 && left == 320) {
                    stream.truncate(1);
                    // The stored direction is one less than the raw value, so raw 1 gives
                    // direction 0.
                    shape.setDirection(stream.readUnsignedByte() - 1);
                } else if (context.header[1] == 61762 && left == 144) {
                    stream.truncate(1);
                    propertyValue = stream.readUnsignedByte();
                } else if (context.header[1] == 61762 && left == 160) {
                    stream.truncate(1);
                    propertyValueofRec1 = stream.readUnsignedByte();
                } else if (context.header[1] == 61762 && left == 176) {
                    stream.truncate(1);
                    propertyValueofRec2 = stream.readUnsignedByte();
                } else if (context.header[1] == 61762 && left == 304) {
                    stream.truncate(1);
                    int num = stream.readUnsignedByte();
                    // The level is kept in shapeLevels rather than on the shape, so
                    // parseTableStyle can later pair it with the shape's id.
                    shapeLevels.put(shape, num);
                }

                if (context.header[4] != 15) {
                    stream.setFlags(offset);
                }
            }
            // With no 176 record the kind code stays 0, so indexOfTableValue returns 0 and
            // mapCodeToKind also gives kind 0.
            int animationId = indexOfTableValue(propertyValueofRec2,
                    propertyValue);
            shape.setEffect(mapCodeToKind(propertyValueofRec2), animationId);
            shape.setEffectOption(mapPropertyValue(propertyValueofRec2,
                    propertyValue, propertyValueofRec1));
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        // The stream is left at the container's end even when an exception cut the loop short.
        stream.setFlags(end);

        return shape;
    }

    /**
     * Derives the effect's duration from the nested timing record that readShape chose. The 61735
     * value times scale is in thousandths of a second and defaults to 500, and for table
     * animations the 61733 value is added. The duration in seconds is stored as is and also mapped
     * to a speed index: 5, 3, 2, 1 and 0.5 give 0 to 4, and anything else gives -1. Image-type
     * children go to parseImageRecords for their text ranges.
     */
    private void parseStyleSize(TextAnimation shape, int dataLength, int end,
            float scale, boolean typeFlag, boolean isTableAnim) {
        // With no 61735 record the duration is 0.5 s, which gives speed index 4.
        float x = 500.0f;
        float y = 0.0f;

        try {
            while (dataLength > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLength -= context.header[2] + 8;
                if (context.header[1] == 61735) {

                    // Example: raw 1000 with scale 2 gives 2000, so x becomes 2 after the division
                    // below and the speed index is 2.
                    stream.truncate(24);
                    x = stream.readUnsignedByte() * scale;

                } else if (context.header[1] == 61741
                        || context.header[1] == 61739
                        || context.header[1] == 61744
                        || context.header[1] == 61745) {

                    // These records can hold a text range, which sets paragraph or whole-text
                    // indexes on the shape and updates currentShapeId.
                    parseImageRecords(shape, context.header[2],
                            context.header[3]);

                } else if (context.header[1] == 61733) {
                    stream.truncate(20);
                    y = stream.readUnsignedByte();
                }
                stream.setFlags(offset);
            }
            // Example: with tableAnim, x 2000 and y 1000 add up to 3000, which gives 3 s and speed
            // index 1. Without tableAnim, y is read but not used.
            x = isTableAnim ? x + y : x;
            x /= 1000f;
            int scaleFrom;

            // The tests use exact float equality, so only these five factors get a preset index.
            // Anything else gives -1 while still storing the raw duration through setCustomDuration.
            if (x == 5f) {
                scaleFrom = 0;
            } else if (x == 3f) {
                scaleFrom = 1;
            } else if (x == 2f) {
                scaleFrom = 2;
            } else if (x == 1f) {
                scaleFrom = 3;
            } else if (x == 1f / 2) {
                scaleFrom = 4;
            } else {
                scaleFrom = -1;
            }
            // A raw value of -1 with scale 1 and no added y ends up here. It replaces the -1 index
            // with 6, or with 5 when readShape saw the 44-byte 61733 record (typeFlag).
            if (x == -0.001f) {
                scaleFrom = 6;
                if (typeFlag) {
                    scaleFrom = 5;
                }
            }
            shape.setCustomDuration(x); // the time node duration (s) that DocumentWriter writes from shapeScale
            shape.setSpeed(scaleFrom);

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(end);
    }

    /**
     * Handles one nested level record for an effect type other than 0 and 2. styleLevelValue is
     * the record's 1-based position from readShape, so only the first level may set the duration
     * through parseSizeAttr. Later levels still supply run properties, rotation, scale and the
     * marker flag.
     */
    private void parseLevelRecord(TextAnimation shape, int dataLen,
            int position, boolean typeFlag, int styleLevelValue) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                // A 61735 record in any level other than the first is read past without effect.
                if (context.header[1] == 61735
                        && styleLevelValue == 1) {
                    parseSizeAttr(shape, typeFlag);
                } else if (context.header[1] == 61745
                        || context.header[1] == 61746
                        || context.header[1] == 61739
                        || context.header[1] == 61742
                        || context.header[1] == 61740) {
                    parseRunProperties(shape, context.header[2],
                            context.header[3]);
                } else if (context.header[1] == 61737) {
                    stream.truncate(6);
                    int value = stream.readInt();
                    // This value marks currentElement. That element exists only after
                    // parseRunProperties has created a path shape, so otherwise the value has no
                    // effect.
                    if (value == 49024) {
                        if (currentElement != null) {
                            currentElement.setMarked(true);
                        }
                    }
                } else if (context.header[1] == 61743) {
                    parseRotation(shape, context.header[2], context.header[3]);
                } else if (context.header[1] == 61744) {
                    parseScale(shape, context.header[2], context.header[3]);
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        // Moves to the level record's end so readShape can continue with the next saved header.
        stream.setFlags(position);
    }

    /**
     * Reads the duration of a first-level effect as the raw value divided by 1000. Values 0 and
     * 0.001 leave the shape untouched. For effect type 1, some shape types rescale the value
     * before it is stored and turned into a speed index, as parseStyleSize does. Example: raw 1000
     * for shape type 13 doubles to 2, which gives index 2. For shape type 23 it becomes 10, which
     * gives index -1.
     */
    private void parseSizeAttr(TextAnimation shape, boolean typeFlag) {
        try {
            float grow;
            stream.truncate(24);
            grow = stream.readUnsignedByte() / 1000.0f;
            if (grow != 0 && grow != 0.001f) {
                if (shape.getEffectType() == 1) {
                    int shapeType = shape.getShapeType();
                    // True when shapeType is 13, 14, 24, 25 or 27. The double negation lists the
                    // types whose value is doubled.
                    if (!(shapeType != 13 && shapeType != 14
                            && shapeType != 24 && shapeType != 25
                            && shapeType != 27)) {
                        grow *= 2;
                    } else if (shapeType == 23) {
                        grow *= 10;
                    } else if (shapeType == 26) {
                        grow = grow * 20f / 19f;
                    }
                }
                shape.setCustomDuration(grow); // the time node duration (s), as in parseStyleSize
                int scaleFrom;
                if (grow == 5f) {
                    scaleFrom = 0;
                } else if (grow == 3f) {
                    scaleFrom = 1;
                } else if (grow == 2f) {
                    scaleFrom = 2;
                } else if (grow == 1f) {
                    scaleFrom = 3;
                } else if (grow == 1f / 2) {
                    scaleFrom = 4;
                } else {
                    scaleFrom = -1;
                }
                // Reached with a raw -1 for shape types that are not rescaled. typeFlag then
                // chooses 5 over 6, as in parseStyleSize.
                if (grow == -0.001f) {
                    scaleFrom = 6;
                    if (typeFlag) {
                        scaleFrom = 5;
                    }
                }
                shape.setSpeed(scaleFrom);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    // Approximates the float value stored in the given raw bits
    private float readFloatBits(int bits) {
        // Estimates the value as the distance of bits above the fixed offset divided by 2^23. Its
        // whole part serves as a base-2 exponent and the rest as a fraction, so the result is
        // 2^exp times (1 + value - exp). Example with the 100.0f pattern named in parseScale:
        // value 6.5625, exp 6, result 64 × 1.5625 = 100.
        float value = (bits - 1065353216) / 8.388608E06F;
        // For a negative estimate, the exponent is taken one below the truncated value, so -0.5
        // gives exp -1.
        int exp = value < 0 ? (int) (value - 1) : (int) value;
        return (float) (Math.pow(2, exp) * (value + 1 - exp));
    }

    /**
     * Applies one build-list container to effects that were already read. An 11011 record supplies
     * the level and row that the following 11017 records refer to, so it must come first. Each
     * 11017 record updates every effect whose stored id equals row and whose stored level equals
     * level. Direction 0 sets align index 1. Direction 1 uses the read delay as the align index
     * and may move the start time. Any other direction changes nothing.
     */
    private void parseTableStyle(int dataLen, int position) {
        int row = -1;
        int level = -1;

        while (dataLen > 0) {
            try {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;

                if (context.header[1] == 11011) {
                    stream.truncate(4);
                    // level and row come from two consecutive reads, with level first.
                    level = stream.readUnsignedByte();

                    row = stream.readUnsignedByte();
                } else if (context.header[1] == 11017) {
                    int direction = stream.readUnsignedByte();
                    if (direction == 3) {
                        continue;
                    }
                    // One is added, so a raw 0 becomes align index 1, the same index that
                    // direction 0 always sets.
                    int delay = stream.readUnsignedByte() + 1;
                    byte b1 = stream.readByte();
                    byte b2 = stream.readByte();
                    byte b3 = stream.readByte();
                    byte b4 = stream.readByte();
                    // Converts thousandths to seconds, so raw 1500 moves the start by 1.5.
                    float value = stream.readUnsignedByte() / 1000.0f;
                    boolean afterFlag = b2 != 0;
                    boolean pause = b1 != 0 || b3 != 0;
                    boolean hasValue = b4 != 0;

                    int count = shapeList.size();
                    TextAnimation ta;
                    if (direction == 0) {
                        for (int i = 0; i < count; i++) {
                            ta = shapeList.get(i);
                            // The null checks come first because comparing an Integer with an int
                            // unboxes it, which would throw for an effect missing from either map.
                            if (shapeIds.get(ta) != null
                                    && shapeLevels.get(ta) != null
                                    && shapeIds.get(ta) == row
                                    && shapeLevels.get(ta) == level) {
                                ta.setHighlightIndex(level);
                                // Only shapes that already have a paragraph or a preset speed get
                                // the pause and timing settings. The highlight level is set on
                                // every match.
                                if (ta.getParagraphIndex() != -1
                                        || ta.getSpeed() != -1) {
                                    ta.setAnimateBackground(pause); // choice: the paragraph build atom (11017) flags fAnimBackground/fUserSetAnimBackground (b1, b3): the effect animates the shape behind the text, setAnimateBackground as the UOF twins (SlideshowParser, SlideXmlLoader) store it
                                    ta.setAlignIndex(1);
                                    ta.setBoolAttrI(afterFlag);
                                }
                            }
                        }
                    } else if (direction == 1) {
                        for (int i = 0; i < count; i++) {
                            ta = shapeList.get(i);
                            if (shapeIds.get(ta) != null
                                    && shapeLevels.get(ta) != null
                                    && shapeIds.get(ta) == row
                                    && shapeLevels.get(ta) == level) {
                                ta.setHighlightIndex(level);
                                if (ta.getParagraphIndex() != -1
                                        || ta.getSpeed() != -1) {
                                    ta.setAnimateBackground(pause);
                                    ta.setAlignIndex(delay);
                                    ta.setBoolAttrI(afterFlag);
                                    if (hasValue) {
                                        ta.setBoolAttrG(true);
                                        ta.moveStartTime(value); // choice: 11017 value/1000 is the build delay; RecordReader sets it with moveStartTime, DocumentWriter writes getStartTime()*1000
                                    }
                                }
                            }
                        }
                    }

                }
                stream.setFlags(offset);
            } catch (Exception e) {
                ShapeUtil.logException(e);
                // A failure ends the whole list. The position restore below still runs because it
                // sits outside the loop.
                break;
            }
        }
        stream.setFlags(position);
    }

    /**
     * Reads a text property container. A 61756 link sets sound 0 when the id is 0, when
     * there is no bullet cache, or when the id has no cached string. Otherwise the cached string
     * is added to the shared file-name list.
     */
    private void parseTextProps(TextAnimation shape, int dataLen,
            int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                // The length and end position are taken before any nested call, since nested
                // readers overwrite context.header.
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61757) {
                    parseVisibility(shape, context.header[2], context.header[3]);
                } else if (context.header[1] == 61745) {
                    // The hidden flag sets pendingMode only while no other mode is pending. A dim
                    // color from a 61740 record or a 61757 visibility record that came earlier in
                    // the container wins over it.
                    parseHiddenFlag(context.header[2], context.header[3]);
                } else if (context.header[1] == 61746) {
                    // A 61746 record sets sound id 1. A later 61756 record in the same container
                    // can still set it back to 0.
                    shape.setSoundId(1);
                } else if (context.header[1] == 61740) {
                    parseOutlineRecord(shape, context.header[2],
                            context.header[3]);
                } else if (context.header[1] == 61756) {
                    int bookmarkId = readLinkedId(context.header[2],
                            context.header[3]);
                    if (bookmarkId == 0 || context.bulletCache == null) {
                        shape.setSoundId(0);
                    } else {
                        String word = (String) context.bulletCache.get(bookmarkId);
                        if (word != null) {
                            context.fileNames = DocConvertUtil.addUniqueString(
                                    shape, word, context.fileNames);
                        } else {
                            shape.setSoundId(0);
                        }
                    }
                }

                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Handles one top-level effect container. Nested 61764 content goes through parseTextRecords,
     * which builds the effects, and from then on flag is false, so media settings in later records
     * are ignored. A container without nested effects instead collects media options and a linked
     * id from a 61756 record (randomAQ). It then applies them to every effect-type-4 effect
     * already filed under that id and to a media element with that id. Such containers therefore
     * have to come after the ones that built the effects.
     */
    private void applyShapeStyle(int dataLen, int position) {
        boolean flag = true;
        int randomAQ = -1;
        // The spacing stays 50 unless a 352 property supplies a fraction between 0 and 1.
        float endTimeS = 50;
        int speed = 0;
        float speedValue = 0;
        int charSpacing = 1;
        int textSize = 0;
        boolean wholeTextAnim = false;
        boolean autoPlay = false;
        boolean repeatTimes = false;
        boolean burst = false;
        boolean loopFlag = false;

        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61764) {
                    parseTextRecords(context.header[2], context.header[3]);
                    flag = false;
                } else if (context.header[1] == 61733
                        && context.header[2] == 60) {
                    // This record is read regardless of flag. Only effects built after this point
                    // see the new targetId.
                    parseTargetId(context.header[2], context.header[3]);
                } else if (flag && context.header[1] == 61756) {
                    randomAQ = readLinkedId(context.header[2],
                            context.header[3]);
                } else if (flag && context.header[1] == 61757
                        && context.header[2] >= 26) {
                    // Only property containers with a body of at least 26 bytes are scanned here.
                    int len = context.header[2];
                    while (len > 0) {
                        try {
                            DocConvertUtil.readHeader(stream, context.header);
                            int offset2 = context.header[3];
                            len -= context.header[2] + 8;
                            int left = context.header[4] | context.header[0];
                            if (context.header[1] == 61762 && left == 240) {
                                stream.truncate(1);
                                int value = stream.readUnsignedByte();
                                if (value > 0) {
                                    // A positive size also switches char spacing mode to 2, which
                                    // is what makes setTextSize apply below.
                                    textSize = value;
                                    charSpacing = 2;
                                }
                            } else if (context.header[1] == 61762
                                    && left == 352) {
                                stream.truncate(1);
                                float value = readFloatBits(stream.readUnsignedByte());
                                // Example: a decoded 0.25 gives spacing 25, while values outside 0
                                // to 1 keep the previous spacing.
                                endTimeS = 0.0f <= value && value <= 1.0f
                                        ? value * 100.0f : endTimeS;
                            } else if (context.header[1] == 61762
                                    && left == 368) {
                                stream.truncate(1);
                                if (stream.readByte() == 1) {
                                    autoPlay = true;
                                }
                            } else if (context.header[1] == 61762
                                    && left == 416) {
                                stream.truncate(1);
                                if (stream.readByte() == 1) {
                                    wholeTextAnim = true;
                                }
                            } else if (context.header[1] == 61762
                                    && left == 288) {
                                stream.truncate(1);
                                if (stream.readByte() == 1) {
                                    burst = true;
                                }
                            }
                            stream.setFlags(offset2);
                        } catch (Exception ex) {
                            ShapeUtil.logException(ex);
                            break;
                        }
                    }
                } else if (flag && context.header[1] == 61733
                        && context.header[2] == 44
                        && (context.header[4] | context.header[0]) == 47) {
                    stream.truncate(12);
                    // This counts only while no custom speed value has been read, so a 61737
                    // record with an unlisted pattern placed before it prevents loop mode.
                    if (stream.readUnsignedByte() == 9 && speedValue == 0.0f) {
                        charSpacing = 0;
                        loopFlag = true;
                    }
                } else if (flag && context.header[1] == 61735) {
                    stream.truncate(12);
                    if (stream.readUnsignedByte() == 1) {
                        repeatTimes = true;
                    }
                } else if (flag && context.header[1] == 61737) {
                    // readUnsignedByte results are compared here with values far beyond a byte, so
                    // in this stream the method returns full ints. The same holds in the other
                    // parsers.
                    int kind = stream.readUnsignedByte();
                    int value = stream.readUnsignedByte();

                    if (kind == 0) {
                        switch (value) {
                        case 1065353216:
                            speed = 0;
                            break;
                        case 1073741824:
                            speed = 1;
                            break;
                        case 1077936128:
                            speed = 2;
                            break;
                        case 1082130432:
                            speed = 3;
                            break;
                        case 1084227584:
                            speed = 4;
                            break;
                        case 1092616192:
                            speed = 5;
                            break;
                        case 2139095039:
                            // loopFlag comes from an earlier 61733 record, so 6 is chosen only
                            // when that record comes before this one.
                            speed = loopFlag ? 6 : 7;
                            break;
                        default:
                            // Any unlisted pattern is decoded and kept as a repeat count. speed -1
                            // tells the apply step below to store it.
                            speedValue = readFloatBits(value);
                            speed = -1;
                            break;
                        }
                    }
                }

                stream.setFlags(offset);
            }

            // Runs only for containers that built no effects themselves and named a linked id.
            if (flag && randomAQ != -1) {
                if (shapeList != null) {
                    int count = shapeList.size();
                    TextAnimation ta;
                    for (int i = 0; i < count; i++) {
                        ta = shapeList.get(i);
                        // Only effect-type-4 effects filed under this id receive the settings. The
                        // null check avoids unboxing an id that is missing.
                        if (shapeIds.get(ta) != null && shapeIds.get(ta) == randomAQ
                                && ta.getEffectType() == 4) {
                            ta.setReverseOrder(repeatTimes);
                            ta.setCharSpacing(charSpacing);

                            if (charSpacing == 2) {
                                ta.setTextSize(textSize);
                            }
                            ta.setReversed(wholeTextAnim);
                            ta.setBoolAttrE(burst);
                            ta.setSpacing((int) endTimeS);
                            ta.setBoolAttrJ(autoPlay);
                            ta.setRepeatType(speed);
                            if (speed == -1) {
                                ta.setRepeatCount((int) speedValue);
                            }
                        }
                    }
                }
                EditableObject element = elementTable.getItemById(Integer.valueOf(randomAQ));
                if (element != null && element.getContent() instanceof MediaObject) {
                    MediaObject mo = (MediaObject) element.getContent();
                    // Auto start follows speed 6 or 7, and only the last listed pattern produces
                    // those speeds.
                    mo.setAutoStart(speed == 6 || speed == 7);
                    mo.setEmbedded(repeatTimes);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }

        stream.setFlags(position);
    }

    /**
     * Reads the dim color of an effect from 61749 records. Type 2 gives a palette index, and any
     * other type gives three further values whose combined result is stored with setDimColorValue.
     * The method also sets pendingMode to 0 or 1, which parseShapeRecords copies to the effect as
     * its after-animation.
     */
    private void parseOutlineRecord(TextAnimation shape, int dataLen,
            int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61749) {
                    stream.truncate(36);

                    int type = stream.readUnsignedByte();
                    int color = stream.readUnsignedByte();
                    if (type == 0x02) {
                        pendingMode = 0;
                        shape.setDimColorIndex(color);
                    } else {
                        pendingMode = 1;
                        shape.setDimColorIndex(-1);
                        shape.setDimColorValue(new com.android.a.a.g(color,
                                stream.readUnsignedByte(),
                                stream.readUnsignedByte()).d());
                    }
                }
                stream.setFlags(offset);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        stream.setFlags(position);
    }

    /**
     * Finds the first 61756 child and stores the id it links to as targetId, reading no later
     * children. readLinkedId restores its own position, and the final setFlags moves to the
     * container's end.
     */
    private void parseTargetId(int dataLen, int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61756) {
                    targetId = readLinkedId(context.header[2], context.header[3]);
                    break;
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Reads visibility properties. Property 368 with a 2-byte body sets attribute J from its byte.
     * Property 80 with a 5-byte body sets pendingMode 4 when its short is 2.
     */
    private void parseVisibility(TextAnimation shape, int dataLen,
            int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int var = context.header[4] | context.header[0];
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61762 && var == 368
                        && context.header[2] == 2) {
                    stream.truncate(1);
                    shape.setBoolAttrJ(stream.readByte() == 1);
                } else if (context.header[1] == 61762 && var == 80
                        && context.header[2] == 5) {
                    stream.truncate(1);
                    if (stream.readShort() == 2) {
                        pendingMode = 4;
                    }
                }
                stream.setFlags(offset);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        stream.setFlags(position);
    }

    /**
     * Returns the id stored in the first 11003 child, or -1 when there is no such child or reading
     * fails. The stream is always returned to position, which is the container's end.
     */
    private int readLinkedId(int dataLen, int position) {
        int returnShapeId = -1;
        while (dataLen > 0) {

            try {

                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 11003) {
                    stream.truncate(8);
                    // The id sits after the first 8 body bytes of the 11003 record.
                    returnShapeId = stream.readUnsignedByte();
                    break;
                }

                stream.setFlags(offset);
            } catch (Exception ex) {
                ShapeUtil.logException(ex);
                break;
            }
        }
        stream.setFlags(position);
        return returnShapeId;
    }

    /**
     * Looks three levels down, through 61738 and then 61756, for 11003 text ranges and hands each
     * one to parseTextRange, which sets paragraph indexes on the shape and updates currentShapeId.
     */
    private void parseImageRecords(TextAnimation shape, int dataLen,
            int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                if (context.header[1] == 61738) {
                    int len = context.header[2];
                    while (len > 0) {
                        DocConvertUtil.readHeader(stream, context.header);
                        int offset2 = context.header[3];
                        if (context.header[1] == 61756) {
                            int len2 = context.header[2];
                            while (len2 > 0) {
                                DocConvertUtil.readHeader(stream, context.header);
                                if (context.header[1] == 11003) {
                                    parseTextRange(shape, context.header[2],
                                            context.header[3]);
                                }
                                len2 -= context.header[2] + 8;
                                stream.setFlags(context.header[3]);
                            }
                        }
                        len -= context.header[2] + 8;
                        stream.setFlags(offset2);
                    }
                }
                dataLen -= context.header[2] + 8;
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Passes each nested 61764 child to parseShapeRecords and passes over other child types.
     */
    private void parseTextRecords(int dataLen, int position) {
        try {
            while (dataLen > 0) {

                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61764) {
                    parseShapeRecords(context.header[2], context.header[3]);
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Reads one text range: the range type, then the target element id into currentShapeId, then
     * the start and end character offsets. For a text element it chooses between a paragraph index
     * (setParagraphIndex) and a whole-text align index (setAlignIndex). When no paragraph can be
     * resolved, both are cleared to -1. dataLen is not used, and the stream is left at position.
     */
    private void parseTextRange(TextAnimation shape, int dataLen, int position) {
        int rangeType = stream.readUnsignedByte();
        stream.truncate(4);
        currentShapeId = stream.readUnsignedByte();
        int start = stream.readUnsignedByte();
        int end = stream.readUnsignedByte();
        EditableObject element = elementTable.getItemById(Integer.valueOf(currentShapeId));
        boolean docFlag = false;
        if (element != null) {
            SolidObjectEditor object = elementTable.getItemById(
                    Integer.valueOf(currentShapeId)).getContent();
            if (object != null && object instanceof TextObject) {
                TextObject paraText = (TextObject) object;
                ComposeElement ceNew = paraText.getRangeForFC();
                long length = ceNew.getLength(document);
                int v2;
                // The range covers the whole text. Type 2 picks the paragraph that starts at
                // offset 0 of the range, type 8 animates the text as a whole, and other types
                // clear both indexes.
                if (start == 0 && end == length) {
                    switch (rangeType) {
                    case 2:
                        v2 = rowIndexAt(paraText, start);
                        if (v2 < 0) {
                            docFlag = true;
                        } else {
                            shape.setParagraphIndex(v2);
                            shape.setAlignIndex(-1);
                            shape.setAnimateBackground(false);
                        }
                        break;
                    case 8:
                        shape.setAlignIndex(0);
                        shape.setParagraphIndex(-1);
                        shape.setAnimateBackground(false);
                        break;
                    default:
                        docFlag = true;
                        break;
                    }
                } else if (start >= 0 && end <= length) {
                    v2 = rowIndexAt(paraText, start);
                    if (v2 < 0) {
                        docFlag = true;
                    } else {
                        shape.setParagraphIndex(v2);
                        shape.setAlignIndex(-1);
                        shape.setAnimateBackground(false);
                    }
                } else {
                    // A range that reaches past the text: type 6 clears both indexes, and other
                    // types fall back to the whole-text align index 0.
                    if (rangeType == 6) {
                        shape.setParagraphIndex(-1);
                        shape.setAlignIndex(-1);
                    } else {
                        shape.setAlignIndex(0);
                        shape.setParagraphIndex(-1);
                    }
                }

            } else {
                docFlag = true;
            }
        } else {
            docFlag = true;
        }
        if (docFlag) {
            shape.setAlignIndex(-1);
            shape.setParagraphIndex(-1);
        }
        stream.setFlags(position);

    }

    /**
     * Builds each nested 61764 child into an effect and files it. Every effect goes into
     * shapeList, but it is mapped and filed only when currentShapeId names a known element, and an
     * effect of type 4 also needs that element's type to be non-zero. With a trigger id the effect
     * goes under the trigger shape on layoutModel. Otherwise it joins shapeGroup in the masters
     * vector.
     */
    private void parseShapeRecords(int dataLen, int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61764) {
                    TextAnimation shape = readShape(context.header[2],
                            context.header[3]);
                    if (shape != null) {
                        shapeList.add(shape);
                        // pendingMode was set by records inside readShape. Copying it here and
                        // resetting it to 2 limits it to this effect.
                        shape.setAfterAnimation(pendingMode);
                        pendingMode = 2;
                        if (elementTable.getItemById(Integer.valueOf(currentShapeId)) != null
                                && (shape.getEffectType() != 4 || elementTable
                                        .getItemById(Integer.valueOf(currentShapeId)).getType() != 0)) {
                            shapeIds.put(shape, currentShapeId);
                            int id = elementTable.getItemById(
                                    Integer.valueOf(currentShapeId)).getId();
                            // targetId is not cleared here, so every later effect is also filed
                            // under the trigger until reset.
                            if (targetId != -1) {
                                shape.setNodeId(id);
                                shape.setSourceId(id);
                                EditableObject target = elementTable
                                        .getItemById(Integer.valueOf(targetId));
                                if (target != null) {
                                    layoutModel.addEffect(target.getId(), shape); // choice: files the effect under the target shape's id, as PresentationController files click-triggered effects (GroupEditor.insertShape -> addEffect)
                                }
                            } else {
                                Vector<ShapeGroup> groups;
                                DoorsModel model;
                                // An element id of -1 puts nothing into a group but still switches
                                // currentGroups and refreshes the other vector through
                                // updateGroups.
                                if (id != -1) {
                                    // Build level 0 starts a new group, and deeper levels join the
                                    // current one at its end.
                                    if (shape.getBuildLevel() == 0 || shapeGroup == null) {
                                        shapeGroup = new ShapeGroup(context.docInfo);
                                        context.masters.add(shapeGroup);
                                    }
                                    ShapeGroup group = shapeGroup;
                                    group.insertShapeAt(id, shape, group.shapeCount(), false);
                                    // currentGroups points at masters when a group was filled and
                                    // at layouts otherwise, and the other vector is the one passed
                                    // to updateGroups.
                                    context.currentGroups = context.masters;
                                    groups = context.layouts;
                                    model = context.docInfo;
                                } else {
                                    context.currentGroups = context.layouts;
                                    groups = context.masters;
                                    model = context.docInfo;
                                }
                                DocConvertUtil.updateGroups(groups, model);
                            }
                        }
                    }
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Reads run-level properties of an effect. A 61762 string is interpreted by effect and shape
     * type: a motion path after a 61751 or 61754 record, a number, a text style, a play command
     * for media effects, or a color starting with '#'. A 61749 record sets the color index or
     * value in the same way parseOutlineRecord sets the dim color, and a 61738 record leads to
     * parseTransform.
     */
    private void parseRunProperties(TextAnimation shape, int dataLen,
            int position) {
        // Set by a 61751 or 61754 record and kept for the rest of this container, so that record
        // must come before the string it applies to.
        boolean hasTrigger = false;
        while (dataLen > 0) {
            try {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61751 || context.header[1] == 61754) {
                    hasTrigger = true;
                } else if (context.header[1] == 61762) {
                    stream.truncate(1);
                    // The character count comes from the body length: a 17-byte body gives (17 -
                    // 3) / 2 = 7 characters.
                    String str = stream.readStringAt(
                            (context.header[2] - 3) / 2, 1);
                    if (!"visible".equalsIgnoreCase(str)) {
                        int effectType = shape.getEffectType();
                        int shapeType = shape.getShapeType();
                        // For effect type 3 the string is the path. A path shape sized to the
                        // slide is created, becomes currentElement and gets default settings,
                        // which later transform and client-data records rely on. Without a
                        // presentation on layoutModel, no shape is created.
                        if (hasTrigger && effectType == 3) {
                            PresentationModel page = layoutModel.getPresentation();
                            if (page != null) {
                                ShapeRecordReader.applyDefaults(currentElement = OverlayPainter.createTextShape( // choice: the motion path shape from its path string, as the twin path loaders SlideshowParser and SlideXmlLoader.loadMotionPath create it; link(shape, FileContext) = the settled new-shape defaults step applyDefaults(shape, ctx)
                                        context.docInfo, str,
                                        (int) (page.getSlideWidth() / 1000 * MeasureUtil.unitScale),
                                        (int) (page.getSlideHeight() / 1000 * MeasureUtil.unitScale),
                                        null, shape.getShapeType()), context.getFileContext());
                                ShapeUtil.applyDefaultOthers(currentElement); // choice: the twin motion-path passages (SlideshowParser:384-387 first-commit prepareShape, SlideXmlLoader.loadMotionPath first-commit initShape) take this same step after the new path shape's defaults, joined to applyDefaultOthers tree-wide
                            }
                        } else if (str.length() > 0 && str.charAt(0) >= '0'
                                && str.charAt(0) <= '9') {
                            // Shape type 3 of effect type 1: the number is stored, falling back to
                            // 1.5 when it cannot be parsed. 0.25, 0.5, 1.5 and 4 give presets 0 to
                            // 3, so "2" gives -1.
                            if (effectType == 1 && shapeType == 3) {
                                float value = NumberParser2.parseFloat(str, 1.5f);
                                shape.setFloatAttrC(value);
                                double dValue = value;
                                int frame = 3;
                                if (dValue == 0.25) {
                                    frame = 0;
                                } else if (dValue == 0.5) {
                                    frame = 1;
                                } else if (dValue == 1.5) {
                                    frame = 2;
                                } else if (value != 4.0f) {
                                    frame = -1;
                                }
                                shape.setPresetIndex(frame);
                            } else if (effectType == 1 && shapeType == 7) {
                                float value = NumberParser2.parseFloat(str, 0.5f);
                                // Shape type 7 accepts only values from 0 to 1, falling back to
                                // 0.5. 0.25, 0.5, 0.75 and 1 give presets 0 to 3, so 0.4 gives -1.
                                // Values out of range leave the shape unchanged.
                                if (value >= 0.0f && value <= 1.0f) {
                                    shape.setFloatAttrC(value);
                                    double dValue = value;
                                    int frame = 3;
                                    if (dValue == 0.25) {
                                        frame = 0;
                                    } else if (dValue == 0.5) {
                                        frame = 1;
                                    } else if (dValue == 0.75) {
                                        frame = 2;
                                    } else if (value != 1.0f) {
                                        frame = -1;
                                    }
                                    shape.setPresetIndex(frame);
                                }
                            }
                        } else if (str.length() <= 0 || str.charAt(0) != '#'
                                || str.length() < 7) {
                            // Strings that are neither numbers nor colors: style flags for shape
                            // type 6 (bold 1, italic 2, "true" 4), text for shape type 4 and play
                            // commands for effect type 4.
                            if (effectType == 1 && shapeType == 6) {
                                if ("italic".equalsIgnoreCase(str)) {
                                    shape.addHighlightFlags(2);
                                } else if ("bold".equalsIgnoreCase(str)) {
                                    shape.addHighlightFlags(1);
                                } else if ("true".equalsIgnoreCase(str)) {
                                    shape.addHighlightFlags(4);
                                }
                            } else if (effectType == 1 && shapeType == 4) {
                                shape.setText(str);
                            } else if (effectType == 4) {
                                if ("playFrom(0.0)".equals(str)) {
                                    shape.setPlayMode(0);
                                } else if ("play".equals(str)) {
                                    shape.setPlayMode(1);
                                } else if (str.length() >= 11) {
                                    // text between "playFrom(" and ")"
                                    String number = str.substring(9, str.length() - 1);
                                    try {
                                        float start = Float.parseFloat(number);
                                        // Example: "playFrom(12.5)" gives the number text "12.5",
                                        // play mode 2 and start 12 after truncation. Text that is
                                        // not a number falls back to mode 0.
                                        shape.setPlayMode(2);
                                        shape.setPlayStart((int) start);
                                    } catch (NumberFormatException e) {
                                        shape.setPlayMode(0);
                                    }
                                } else {
                                    shape.setPlayMode(0);
                                }
                            }
                        } else {
                            // Only the first 7 characters are parsed, so "#ff0000ab" is read as
                            // "#ff0000". Strings starting with a digit never reach this branch,
                            // because the numeric branch comes first.
                            shape.setColorIndex(-1);
                            int color = ColorUtil.parseColor(str.substring(0, 7)).d();
                            shape.setColorValue(color);
                        }
                    }
                } else if (context.header[1] == 61749) {
                    stream.truncate(36);
                    int kind = stream.readUnsignedByte();
                    int value = stream.readUnsignedByte();
                    // Same layout as the dim color in parseOutlineRecord: type 2 gives a palette
                    // index, and other types give three values combined into setColorValue.
                    if (kind == 2) {
                        shape.setColorIndex(value);
                    } else {
                        shape.setColorIndex(-1);
                        int color = new com.android.a.a.g(value,
                                stream.readUnsignedByte(),
                                stream.readUnsignedByte()).d();
                        shape.setColorValue(color);
                    }
                } else if (context.header[1] == 61738) {
                    parseTransform(shape, context.header[2], context.header[3]);
                }
                stream.setFlags(offset);
            } catch (Exception ex) {
                ShapeUtil.logException(ex);
                break;
            }
        }
        stream.setFlags(position);
    }

    /**
     * Builds one effect from a 61764 container. Direct children set reverse order, start time,
     * repeat and smoothing, word delay and text properties, while nested 61764 children are only
     * collected during this first pass. Afterwards, the effect and shape types decide which nested
     * record supplies the duration through parseStyleSize. For effect types other than 0 and 2,
     * every nested record goes to parseLevelRecord in order instead. The shape is returned even if
     * reading failed part way.
     */
    private TextAnimation readShape(int dataLen, int position) {
        TextAnimation shape = new TextAnimation(context.docInfo);
        // Smooth start, smooth end and auto reverse start off, so only matching 61737 records
        // switch them on.
        shape.setSmoothStart(false);
        shape.setSmoothEnd(false);
        shape.setAutoReverse(false);
        ArrayList<int[]> headers = null;
        boolean typeFlag = false;
        try {
            headers = new ArrayList<int[]>();
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61764) {
                    headers.add(new int[] { context.header[0],
                            context.header[1], context.header[2],
                            context.header[3], context.header[4] }); // 存起来遍历
                } else {
                    // A short of 1 after 12 bytes turns on reverse order, and other values leave
                    // it off.
                    if (context.header[1] == 61735) {
                        stream.truncate(12);
                        short wise = stream.readShort();
                        if (wise == 1) {
                            shape.setReverseOrder(true);
                        }
                    } else if (context.header[1] == 61757) {
                        shape = parseShapeProps(shape, context.header[2],
                                context.header[3]);
                    } else if (context.header[1] == 61733
                            && context.header[2] == 24) {
                        // The 24-byte 61733 record is expected to begin with a 61736 header, whose
                        // value in thousandths becomes the start time, so raw 500 moves it by 0.5.
                        // Only this one inner header is read, and the outer setFlags below passes
                        // over the rest.
                        try {
                            DocConvertUtil.readHeader(stream, context.header);
                            if (context.header[1] == 61736) {
                                stream.truncate(12);
                                shape.moveStartTime(
                                        stream.readUnsignedByte() / 1000f);
                            }
                        } catch (Exception e) {
                            ShapeUtil.logException(e);
                        }
                    } else if (context.header[1] == 61733
                            && context.header[2] == 44) {
                        // typeFlag is read by later 61737 records and by the duration step, so
                        // this record must come before a 61737 record to change that record's
                        // step.
                        typeFlag = true;
                    } else if (context.header[1] == 61737) {
                        try {
                            // Type 0 sets the repeat pattern, types 3 and 4 set smooth start and
                            // end, and type 5 sets auto reverse. Every type other than 0 forces
                            // step 0, so the repeat type is left alone for them.
                            int type = stream.readUnsignedByte();
                            int value = stream.readUnsignedByte();
                            // 5 is the default step, and a value of 1092616192 keeps it. Every
                            // path that sets step to 0 leaves the repeat type untouched, because
                            // of the step != 0 check below.
                            int step = 5;
                            switch (type) {
                            case 0:
                                switch (value) {
                                case 1065353216:
                                    step = 0;
                                    break;
                                case 1073741824:
                                    step = 1;
                                    break;
                                case 1077936128:
                                    step = 2;
                                    break;
                                case 1082130432:
                                    step = 3;
                                    break;
                                case 1084227584:
                                    step = 4;
                                    break;
                                case 1092616192:
                                    break;
                                case 2139095039:
                                    step = 6;
                                    break;
                                default:
                                    // For an unlisted value, the explicit repeat count is stored and step
                                    // is set to 0, so the index -1 set here is not overwritten.
                                    shape.setRepeatType(-1);
                                    shape.setRepeatCount((int) readFloatBits(value));
                                    step = 0;
                                }
                                break;
                            case 3:
                                if (value == 1056964608) {
                                    shape.setSmoothStart(true);
                                }
                                step = 0;
                                break;
                            case 4:
                                if (value == 1056964608) {
                                    shape.setSmoothEnd(true);
                                }
                                step = 0;
                                break;
                            case 5:
                                if (value == 1065353216) {
                                    shape.setAutoReverse(true);
                                }
                                step = 0;
                                break;
                            default:
                                step = 0;
                            }
                            // Without the 44-byte 61733 record, step 6 is stored as 7, the same
                            // 6-or-7 choice that applyShapeStyle makes with loopFlag.
                            if (!typeFlag && step == 6) {
                                step = 7;
                            }
                            if (step != 0) {
                                shape.setRepeatType(step);
                            }
                        } catch (Exception e) {
                            ShapeUtil.logException(e);
                        }
                    } else if (context.header[1] == 61760) {
                        // The word delay is decoded from its bits and multiplied by 100 for the
                        // listed combinations, so a decoded 0.1 becomes 10. The check reads effect
                        // and shape types that an earlier 61757 record set on the shape.
                        float k = readFloatBits(stream.readUnsignedByte());
                        if ((shape.getEffectType() == 0
                                && shape.getShapeType() == 2)
                                || (shape.getAfterAnimation() == 2 && shape
                                        .getShapeType() == 17)) {
                            k *= 100;
                        }
                        shape.setWordDelayPercent(k);
                        shape.setWordMode(stream.readShort());
                    } else if (context.header[1] == 61765) {
                        parseTextProps(shape, context.header[2], context.header[3]);
                    }
                }
                stream.setFlags(offset);

            }
            // Nested records are picked by position. When fewer exist than a shape type expects,
            // the first one is used. Example: effect 0 with shape 35 reads the 15th record (index
            // 14) when at least 15 exist, and the first otherwise.
            if (headers.size() > 0) {
                int headerCount = headers.size();
                int type = shape.getShapeType();
                int v = shape.getEffectType();
                int index;
                float scale = 1.0f;
                boolean tableAnim = false;
                // Effect type 0 also sets scale 2 for shape types 37 and 39 and tableAnim for
                // several types. These make parseStyleSize double the main value or add the second
                // one.
                if (v == 0) {
                    switch (type) {
                    case 2:
                    case 12:
                        index = 0;
                        break;
                    case 42:
                    case 38:
                        index = headerCount < 6 ? 0 : 5;
                        tableAnim = true;
                        break;
                    case 43:
                        index = headerCount < 4 ? 0 : 3;
                        break;
                    case 34:
                        index = headerCount < 5 ? 0 : 4;
                        tableAnim = true;
                        break;
                    case 35:
                        index = headerCount < 15 ? 0 : 14;
                        tableAnim = true;
                        break;
                    case 36:
                        index = headerCount < 4 ? 0 : 3;
                        tableAnim = true;
                        break;
                    case 37:
                        index = headerCount < 3 ? 0 : 2;
                        scale = 2.0f;
                        break;
                    case 39:
                        index = headerCount < 3 ? 0 : 2;
                        scale = 2.0f;
                        tableAnim = true;
                        break;
                    default:
                        index = headerCount < 2 ? 0 : 1;
                        break;
                    }
                } else if (v == 2) {
                    // Effect type 2 always reads the first nested record, and only the scale and
                    // tableAnim flags differ by shape type.
                    switch (type) {
                    case 43:
                        index = 0;
                        scale = 2.0f;
                        tableAnim = true;
                        break;
                    case 34:
                        index = headerCount < 6 ? 0 : 5;
                        tableAnim = true;
                        break;
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        index = 0;
                        tableAnim = true;
                        break;
                    default:
                        index = 0;
                        break;
                    }
                } else {
                    // For other effect types, every nested record is parsed as a level numbered
                    // from 1, and no single duration record is chosen (index -1).
                    int size = headers.size();
                    int b = 1; // 确定level
                    for (int indx = 0; indx < size; indx++) {
                        int[] nextHeaders = headers.get(indx);
                        int nextOffset = nextHeaders[3];
                        // header[3] is the record's end and header[2] its body length, so their
                        // difference is where the body starts, and the stream is placed there
                        // before the body is read.
                        stream.setFlags(
                                nextHeaders[3] - nextHeaders[2]);
                        parseLevelRecord(shape, nextHeaders[2], nextHeaders[3],
                                typeFlag, b);
                        b++;
                        stream.setFlags(nextOffset);
                    }
                    index = -1;
                }
                if (index >= 0) {
                    int[] headers2 = headers.get(index);
                    int nextOffset = headers2[3];
                    stream.setFlags(headers2[3] - headers2[2]);
                    parseStyleSize(shape, headers2[2], headers2[3], scale,
                            typeFlag, tableAnim);
                    stream.setFlags(nextOffset);
                }
            }

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        // Restoring position lets the caller go on with the next sibling after the nested seeks
        // above.
        stream.setFlags(position);
        return shape;
    }

    /**
     * Reads a spin amount from a 61752 record. The sign bit of the raw value gives the spin
     * direction and is cleared before decoding, and the decoded degrees become attribute C. 90,
     * 180, 360 and 720 map to presets 0 to 3, and other values map to -1. 61738 children go to
     * parseTransform.
     */
    private void parseRotation(TextAnimation shape, int dataLen, int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61752) {
                    stream.truncate(4);
                    int value = stream.readUnsignedByte();
                    if (value < 0) {
                        // Adding Integer.MIN_VALUE to a negative int wraps around to the same bits
                        // without the sign bit, so 0x80000005 becomes 5.
                        value = value + Integer.MIN_VALUE;
                        shape.setSpinDirection(1);
                    } else {
                        shape.setSpinDirection(0);
                    }
                    // The degrees are truncated to whole numbers before the preset check, so a
                    // decoded 89.9 counts as 89 and gets preset -1.
                    int by = (int) readFloatBits(value);
                    shape.setFloatAttrC((float) by);
                    if (by == 90) {
                        by = 0;
                    } else if (by == 180) {
                        by = 1;
                    } else if (by == 360) {
                        by = 2;
                    } else if (by == 720) {
                        by = 3;
                    } else {
                        by = -1;
                    }
                    shape.setPresetIndex(by);
                } else if (context.header[1] == 61738) {
                    parseTransform(shape, context.header[2], context.header[3]);
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Sets pendingMode 3 when a 61762 string reads "hidden" and no other mode is pending. The
     * first such match ends the scan.
     */
    private void parseHiddenFlag(int dataLen, int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61762) {
                    stream.truncate(1);
                    String type = stream.readStringAt(
                            (context.header[2] - 3) / 2, 1);
                    if ("hidden".equals(type) && pendingMode == 2) {
                        pendingMode = 3;
                        break;
                    }
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Reads a height/width scale pair and derives three things from it: which axis is scaled
     * (setColorStep), a preset index (setPresetIndex), and the factor as a fraction (setFloatAttrC).
     */
    private void parseScale(TextAnimation shape, int dataLen, int position) {

        int scale;
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61753) {
                    stream.truncate(4);
                    int hv = stream.readUnsignedByte();
                    int wv = stream.readUnsignedByte();
                    // Both factors are decoded, multiplied by 100 and rounded, so a decoded 150
                    // becomes 15000.
                    int vh = Math.round(readFloatBits(hv) * 100);
                    int vw = Math.round(readFloatBits(wv) * 100);
                    int output; // 0->x   1->y   2->xy
                    int size;
                    // 1120403456 is the bit pattern of 100.0f
                    if (hv != 1120403456 && wv == 1120403456) {
                        // Only height differing from 100 gives axis 0 and only width gives axis 1.
                        // Both or neither give axis 2, with the width value as the size.
                        output = 0;
                        size = vh;
                    } else if (hv == 1120403456 && wv != 1120403456) {
                        output = 1;
                        size = vw;
                    } else {
                        output = 2;
                        size = vw;
                    }
                    shape.setScaleAxis(output);
                    // Either factor can match: 25, 50, 150 and 400 give presets 0 to 3, and other
                    // values give -1.
                    if (vh == 2500 || vw == 2500)
                        scale = 0;
                    else if (vh == 5000 || vw == 5000)
                        scale = 1;
                    else if (vh == 15000 || vw == 15000)
                        scale = 2;
                    else if (vh == 40000 || vw == 40000)
                        scale = 3;
                    else
                        scale = -1;
                    shape.setPresetIndex(scale);
                    // size / 100 is the factor in percent, rounded to two decimals and divided by
                    // 100 into a fraction, so 15000 becomes 150.00 and then 1.5.
                    shape.setFloatAttrC(new BigDecimal(size / 100f).setScale(2,
                            BigDecimal.ROUND_HALF_UP).floatValue() / 100f);
                } else if (context.header[1] == 61738) {
                    parseTransform(shape, context.header[2], context.header[3]);
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Reads the transform data of an effect. 61756 children go to parseClientData, which may
     * attach the path shape, and 61757 properties lock or rotate currentElement. Without a path
     * shape, these values are read and dropped.
     */
    private void parseTransform(TextAnimation shape, int dataLen, int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                dataLen -= context.header[2] + 8;
                if (context.header[1] == 61756) {
                    parseClientData(shape, context.header[2], context.header[3]);
                } else if (context.header[1] == 61757) {
                    int len = context.header[2];
                    while (len > 0) {
                        DocConvertUtil.readHeader(stream, context.header);
                        int offset2 = context.header[3];
                        len -= context.header[2] + 8;
                        if (context.header[1] == 61762
                                && context.header[2] == 2) {
                            // A 2-byte property value of 0 locks currentElement, and any other
                            // value unlocks it.
                            short val = stream.readShort();
                            if (currentElement != null) {
                                currentElement.setLocked(val == 0);
                            }
                        } else if (context.header[1] == 61762
                                && context.header[2] == 5) {
                            int left2 = context.header[0] | context.header[4];

                            if (left2 == 112) { // 旋转角度
                                stream.truncate(1);
                                // The raw bits are turned into a float, then divided by 65536 and
                                // truncated to int. The element's animation gets the negated
                                // value, while the element's own setAngle gets the positive one, so the two signs
                                // are opposite on purpose.
                                int v = (int) readFloatBits(
                                        stream.readUnsignedByte()) / 65536;
                                // Example: a decoded 5898240 gives 90 after the integer division,
                                // so the animation angle is -90 and the element's own angle is 90.
                                if (currentElement != null) {
                                    ((AnimationObject) currentElement
                                            .getAnimation()).setAngle((double) -v);
                                    ((AnimationObject) currentElement
                                            .getAnimation()).apply();
                                    currentElement.setAngle((float) v);
                                }
                            }
                        }
                        stream.setFlags(offset2);
                    }
                }
                stream.setFlags(offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
        stream.setFlags(position);
    }

    /**
     * Reads text ranges from client data, which sets currentShapeId. It then hangs currentElement
     * under the element with that id and records currentElement's id on the shape as its path
     * object. Containers whose header[4] is 15 are read into in place, as in parseShapeProps.
     */
    private void parseClientData(TextAnimation shape, int dataLen,
            int position) {
        try {
            while (dataLen > 0) {
                DocConvertUtil.readHeader(stream, context.header);
                int offset = context.header[3];
                if (context.header[4] == 15) {
                    dataLen -= 8;
                } else {
                    dataLen -= context.header[2] + 8;
                }
                if (context.header[1] == 11003) {
                    parseTextRange(shape, context.header[2], context.header[3]);
                }
                if (context.header[4] != 15) {
                    stream.setFlags(offset);
                }
            }
            // Attaching happens only when currentElement has no children yet and a range id is
            // known. The path object id is set even when no element has that id.
            if (currentElement != null && currentShapeId != -1
                    && currentElement.getChildren() == null) {
                EditableObject object = elementTable
                        .getItemById(Integer.valueOf(currentShapeId));
                if (object != null) {
                    object.addChild(currentElement);
                }

                shape.setPathObjectId(currentElement.getId()); // choice: the id of the path object just added as the target's child; PresentationController finds a type-3 effect's linked object as the target's getSubObject(getPathObjectId())
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }

        stream.setFlags(position);
    }

    /**
     * Clears the state that parsers share within one block. The effect collections stay as they
     * are, and load clears them instead.
     */
    public void reset() {
        pendingMode = 2;
        currentShapeId = -1;
        targetId = -1;
        currentElement = null;
        shapeGroup = null;
    }

    /**
     * Entry point for one animation block. It expects a 5003 container and passes over its
     * children up to the first 61764 record, which may reset the collections, then hands that
     * record's 61764 children to applyShapeStyle. It then reads the next header and, for an 11010
     * container, passes its 11016 children to parseTableStyle, so build-list settings apply to
     * effects already read. The stream position is not restored at the end.
     */
    public void load(ShapeGroup2 layoutModel) {
        this.layoutModel = layoutModel;
        try {
            DocConvertUtil.readHeader(stream, context.header);
            if (context.header[1] == 5003) {
                int len = context.header[2];
                DocConvertUtil.readHeader(stream, context.header);
                while (context.header[1] != 61764) {
                    if (len <= 0) {
                        break;
                    }
                    if (context.header[4] == 15) {
                        len -= 8;
                    } else {
                        len -= context.header[2] + 8;
                    }
                    // Calling truncate with the body length steps over the passed record.
                    stream.truncate(context.header[2]);
                    DocConvertUtil.readHeader(stream, context.header);
                }
                if (context.header[1] == 61764) {
                    // The collections are created or cleared only for a container longer than 300
                    // bytes, and a shorter one keeps the previous contents.
                    if (context.header[2] > 300) {
                        if (context.masters == null) {
                            context.masters = new Vector<ShapeGroup>();
                        } else {
                            context.masters.clear();
                        }
                        if (shapeIds == null) {
                            shapeIds = new HashMap<TextAnimation, Integer>();
                        } else {
                            shapeIds.clear();
                        }

                        if (shapeLevels == null) {
                            shapeLevels = new HashMap<TextAnimation, Integer>();
                        } else {
                            shapeLevels.clear();
                        }
                        if (shapeList == null) {
                            shapeList = new ArrayList<>();
                        } else {
                            shapeList.clear();
                        }

                    }
                    len = context.header[2];
                    while (len > 0) {
                        DocConvertUtil.readHeader(stream, context.header);
                        int offset = context.header[3];
                        len -= context.header[2] + 8;
                        if (context.header[1] == 61764) {
                            applyShapeStyle(context.header[2], context.header[3]);
                        }
                        stream.setFlags(offset);
                    }
                }
                // The build list is expected right after the 5003 container's shape record. This
                // header is read from wherever the loops above left the stream.
                DocConvertUtil.readHeader(stream, context.header);
                if (context.header[1] == 11010) {
                    len = context.header[2];
                    while (len > 0) {
                        // The walk stops once the current header's end position is greater than
                        // the value readVersion returns.
                        if (context.header[3] > stream.readVersion()) {
                            break;
                        }
                        DocConvertUtil.readHeader(stream, context.header);
                        int offset = context.header[3];
                        len -= context.header[2] + 8;
                        if (context.header[1] == 11016) {
                            parseTableStyle(context.header[2], context.header[3]);
                        }
                        stream.setFlags(offset);
                    }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

}
