/*
 * Walks a run of child records for one shape, reading each header and acting on its tag until the
 * given length is used up, then seeks to the run's end. Depending on the tag it fills a
 * PictureObject's list of colour pairs, applies a style from parseHyperlink, builds a
 * TextAnimation registered by id in the writer context, sets a fill flag, attaches media or sound,
 * or maps a command code onto the shape's placeholder type. State shared across records is the
 * target object, the pending mode that one tag sets for the next, and the last opcode; attach
 * resets the last two.
 */
package emo.fc.convert;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import com.android.a.a.g;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.d.writer.WpRecordReader;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.PictureObject;
import emo.style2.ShapeStyle;

/**
 * readRecords drives all the private helpers and sets target, which they use, before any of them
 * runs.
 */
public class RecordReader {

    private DataStream stream;

    /**
     * Set from the third field of each tag-3011 record; -1 until one is read and again after
     * attach.
     */
    protected int lastOpcode = -1;

    private EditableObject target;

    /**
     * Bits 4..15 of a tag-4082 header, consumed by the next tag-4083 record: 0 applies its style
     * as the shape style, any other value as the attributes.
     */
    private int pendingMode;

    protected RecordReader(DataStream input) {
        this.attach(input);
    }

    private void reset(){
        pendingMode = 0;
        lastOpcode = -1;
    }

    private void applyDrawRecord(int recordLen, int tag, ShapeGroup2 group, WpRecordReader writerReader) {
        int[] animSlots = new int[4];

        DoorsRecord document = group.getModel2().getDocument6(); // choice: the record a TextAnimation is made on, as PresentationController builds it from getDocument6()
        TextAnimation anim = new TextAnimation(document);

        int currentPos = stream.available();

        // The first three bytes are an RGB triple used only for the dim colour; the fourth
        // (startPos) either picks a scheme colour index 0..7 or, beyond that, selects the RGB
        // triple.
        int colorR = stream.readByte() & 0xFF;
        int colorG = stream.readByte() & 0xFF;
        int colorB = stream.readByte() & 0xFF;
        int startPos = stream.readByte() & 0xFF;

        int flags = stream.readByte() & 0xFF;
        if (((flags) & 1) == 1) {
            anim.setBoolAttrI(true);
            animSlots[1] = 1;
        }
        if (((flags >> 2) & 1) == 1) {
            anim.setBoolAttrG(true);
            animSlots[0] = 1;
            anim.setDirection(2);
        } else {
            anim.setDirection(0);
        }

        // Bit 4 of mode drives attribute E; bit 2 of the same byte is tested later for the char
        // spacing.
        int mode = (stream.readByte() & 0xFF);
        if (((mode >> 4) & 1) == 1) {
            anim.setBoolAttrE(true);
        } else {
            anim.setBoolAttrE(false);
        }

        stream.truncate(2);

        // A nonzero code found in bulletCache adds its name to fileNames through addUniqueString;
        // a zero code, a missing cache or a missing name sets sound id 0.
        int fontCode = stream.readUnsignedByte();
        if (fontCode != 0 && writerReader.context.bulletCache != null) { // choice: the sound names by sound id, as the twin ShapeRecordParser.parseTextProps reads context.bulletCache and adds to context.fileNames
            String fontName = (String) writerReader.context.bulletCache.get(fontCode);
            if (fontName != null) {
                writerReader.context.fileNames = DocConvertUtil.addUniqueString(anim, fontName, writerReader.context.fileNames);
            } else
                anim.setSoundId(0);
        } else
            anim.setSoundId(0);

        // The duration byte goes to slot 3 and, for direction 2, is divided by 1000 before
        // moveStartTime, so 250 gives 0.25.
        int durationVal = stream.readUnsignedByte();
        animSlots[3]=durationVal;
        if (durationVal != Integer.MAX_VALUE && anim.getDirection() == 2) {
            float duration = durationVal / 1000f;
            anim.moveStartTime(duration);
        }

        // With bit 2 of mode set, char spacing is 0 whatever idB holds; otherwise idB above 0
        // gives spacing 2 with text size idB, and 0 or less gives spacing 1. idA becomes the
        // shapesById key.
        int idA = stream.readInt();
        int idB = stream.readInt();
        // choice: stop mode and slide count as the twin d/writer/ShapeRecordParser reads them (setCharSpacing, and setTextSize for mode 2); DocumentWriter writes them back from getBoundsIndex/getTextSize
        if (((mode >> 2) & 1) == 1) {
            anim.setCharSpacing(0);
        } else {
            if (idB > 0) {
                anim.setCharSpacing(2);
                anim.setTextSize(idB);
            } else
                anim.setCharSpacing(1);
        }
        // With a target, the record is kept if animMode is nonzero or the target type is 5, 6 or
        // 12; with no target, only a nonzero animMode keeps it. Rejected records return before
        // slotMap or shapesById are touched.
        int animMode = stream.readStatus();

        if (target != null) {
            int type = target.getType();
            if (animMode != 0 || (type == 5) || (type == 6) || type == 12) {
            } else {
                return;
            }
        } else if (target == null && animMode == 0) {
            return;
        }

        if(writerReader.context.slotMap==null)
            writerReader.context.slotMap = new HashMap<>();
        // slotMap keeps the raw animMode, before the mapping below.
        animSlots[2] = animMode;
        writerReader.context.slotMap.put(tag,animSlots);
        // The animation gets 1 mapped to -1, anything above 1 mapped to 0, and 0 left as 0.
        if (animMode == 1) {
            animMode = -1;
        } else if (animMode > 1) {
            animMode = 0;
        }
        anim.setAlignIndex(animMode);
        anim.setSpeed(4);

        // The input hint is read before the style hint, since Java evaluates arguments left to
        // right.
        applyShapeMapping(anim, stream.readStatus(), stream.readStatus());

        // rdType 1 dims: a fourth byte of 0..7 is used as a scheme colour index, anything else
        // gives index -1 with the RGB triple; 2 gives after-animation 4, 3 gives 3, and any other
        // value 2.
        int rdType = stream.readStatus();
        if (rdType == 1) {
            if (startPos >= 0 && startPos <= 7) {
                anim.setAfterAnimation(0); // animAfterEffect: 0/1 dim (scheme/RGB), 2 none, 3/4 hide, as the twin ShapeRecordParser stores it (setAfterAnimation) and both writers read it (getAfterAnimation)
                anim.setDimColorIndex(startPos);
            } else {
                anim.setAfterAnimation(1);
                anim.setDimColorIndex(-1);
                anim.setDimColorValue(new g(colorR, colorG, colorB).d());
            }
        } else {
            if (rdType == 2) {
                anim.setAfterAnimation(4);
            } else if (rdType == 3) {
                anim.setAfterAnimation(3);
            } else
                anim.setAfterAnimation(2);
        }
        anim.setWordMode(stream.readByte());

        anim.setNodeId(tag);

        // Moves to recordLen past the body start, skipping any bytes after the word mode.
        stream.setFlags(recordLen + currentPos);

        if(writerReader.context.shapesById==null) // choice: the animations by id that PptDocument.buildShapeGroups groups, for ids 0..maxSlideIndex
            writerReader.context.shapesById = new HashMap<>();
        // With ids 3 and 4 already taken and idA 3, the animation is stored under 5 and
        // maxSlideIndex is set to 5.
        if(idA>writerReader.context.maxSlideIndex){
            writerReader.context.maxSlideIndex = idA;
        }
        while (writerReader.context.shapesById.get(idA) != null) {
            ++idA;
            writerReader.context.maxSlideIndex = idA;
        }
        writerReader.context.shapesById.put(idA, anim);

    }

    /**
     * Reads the sum of two header counts as entries, each 44 bytes long. For each entry whose
     * first int is 1 it appends a pair to the list: the replacement colour, then either the scheme
     * colour for codes 0..7 or the entry's own RGB. The pairs reach the object's editor only if it
     * is a PictureObject. The stream is returned to its position on entry, so the caller's own
     * skip of the body still applies.
     */
    private void readColorTable(DataStream s, ShapeGroup2 group, EditableObject object) {
        int currentPos = s.available();
        s.truncate(2);
        int countR = s.readInt();
        int count_ = s.readInt();
        int count = countR + count_;

        s.truncate(6);
        ArrayList<g> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            g schemeColor = null;
            int postion = s.available();
            int replaceColor = s.readInt();

            // Each channel combines two status values as high<<8|low, and only the low 8 bits are
            // kept when the colour is built: 0x01 and 0xFF give 0x1FF, stored as 255.
            int colorR = s.readStatus()<<8|s.readStatus();
            int colorG = s.readStatus()<<8|s.readStatus();
            int colorB = s.readStatus()<<8|s.readStatus();

            // The cast to byte makes codes 128..255 negative, so they fall outside 0..7 and get no
            // scheme colour.
            byte schemeCode = (byte) (s.readStatus());

            if (schemeCode >= 0 && schemeCode <= 7) {
                schemeColor = ShapeUtil.getColorAt(group, schemeCode);
            }
            s.truncate(3);

            int replaceR = s.readStatus()<<8|s.readStatus();
            int replaceG = s.readStatus()<<8|s.readStatus();
            int replaceB = s.readStatus()<<8|s.readStatus();

            // Each entry ends 44 bytes after its start, whatever the reads above consumed.
            postion = postion + 44;
            s.setFlags(postion);
            if (replaceColor == 1) {
                list.add(new g(replaceR&0xff,replaceG&0xff,replaceB&0xff));
                int R = colorR&0xff;
                int G = colorG&0xff;
                int B = colorB&0xff;
                if (schemeColor != null)
                    list.add(schemeColor);
                else
                    list.add(new g(R,G,B));

            }
        }
        if (list.size() > 0) {
            SolidObjectEditor e = object.getEditor();
            if (e instanceof PictureObject)
                ((PictureObject) e).setColors(list.toArray(new g[list.size()]));
        }
        s.setFlags(currentPos);
    }


    // map the two record codes to an animation type and sub-type
    private void applyShapeMapping(TextAnimation anim, int inputHint, int styleHint) {
        // Starts at type 3, subtype 1; an unlisted input keeps type 3 with subtype 0. For example
        // input 9 with style 5 gives type 6, subtype 3, and input 12 with style 27 gives type 49,
        // subtype 0 and also sets speed 0.
        int shapeType = 3;
        int subType = 1;
        switch (inputHint) {
            case 0:
                shapeType = 2;
                subType = 0;
                break;
            case 1:
                shapeType = 16;
                subType = 0;
                break;
            case 2:
                shapeType = 0;
                if (styleHint != 0)
                    subType = 0;
                break;
            case 3:
                subType = styleHint;
                shapeType = 10;
                break;
            case 5:
                shapeType = 17;
                subType = 0;
                break;
            case 8:
                shapeType = 15;
                subType = styleHint;
                break;
            case 9:
                shapeType = 6;
                if (styleHint == 4) {
                    subType = 1;
                } else if (styleHint == 5) {
                    subType = 3;
                } else if (styleHint == 6) {
                    subType = 0;
                } else {
                    subType = 2;
                }
                break;
            case 10:
                shapeType = 1;
                if (styleHint == 0) {
                    subType = 2;
                } else if (styleHint == 1) {
                    subType = 0;
                } else if (styleHint == 2) {
                    subType = 1;
                } else {
                    subType = 3;
                }
                break;
            case 11:
                shapeType = 4;
                if (styleHint != 0)
                    subType = 0;
                break;
            case 12:
                // Style 0 matches no test here and keeps type 3, subtype 1; style 8 changes only
                // the type to 11; styles above 28 give type 0, subtype 0.
                if (styleHint == 1) {
                    subType = 3;
                } else if (styleHint == 2) {
                    subType = 2;
                } else if (styleHint == 3) {
                    subType = 0;
                } else if (styleHint == 4) {
                    subType = 6;
                } else if (styleHint == 5) {
                    subType = 7;
                } else if (styleHint == 6) {
                    subType = 4;
                } else if (styleHint == 7) {
                    subType = 5;
                } else if (styleHint == 8) {
                    shapeType = 11;
                } else if (styleHint == 9) {
                    shapeType = 11;
                    subType = 0;
                } else if (styleHint == 10) {
                    shapeType = 11;
                    subType = 2;
                } else if (styleHint == 11) {
                    subType = 3;
                    shapeType = 11;
                } else if (styleHint == 12) {
                    shapeType = 5;
                } else if (styleHint == 13) {
                    shapeType = 5;
                    subType = 3;
                } else if (styleHint == 14) {
                    shapeType = 5;
                    subType = 2;
                } else if (styleHint == 15) {
                    shapeType = 5;
                    subType = 0;
                } else if (styleHint == 16) {
                    shapeType = 29;
                    subType = 0;
                } else if (styleHint == 17) {
                    shapeType = 29;
                    subType = 2;
                } else if (styleHint == 18) {
                    subType = 3;
                    shapeType = 29;
                } else if (styleHint == 19) {
                    subType = 5;
                    shapeType = 29;
                } else if (styleHint == 20) {
                    shapeType = 29;
                } else if (styleHint == 21) {
                    shapeType = 29;
                    subType = 4;
                } else if (styleHint == 22) {
                    shapeType = 27;
                    subType = 0;
                } else if (styleHint == 23) {
                    shapeType = 27;
                    subType = 2;
                } else if (styleHint == 24) {
                    shapeType = 27;
                    subType = 4;
                } else if (styleHint == 25) {
                    shapeType = 27;
                    subType = 3;
                } else if (styleHint == 26) {
                    shapeType = 27;
                } else if (styleHint == 27) {
                    shapeType = 49;
                    subType = 0;
                    anim.setSpeed(0);
                } else if (styleHint == 28) {
                    shapeType = 44;
                    subType = 0;
                } else if (styleHint != 0) {
                    shapeType = 0;
                    subType = 0;
                }
                break;
            case 13:
                shapeType = 9;
                subType = 0;
                break;
            case 14:
                shapeType = 12;
                subType = 0;
                break;
            default:
                subType = 0;
        }
        // For targets of type 5 or 6 the computed type and subtype are not used at all.
        if (target != null && (target.getType() == 5 || target.getType() == 6)) {
            anim.setAlignIndex(-1);
            anim.setEffect(4, 0);
        } else {
            anim.setEffect(0, shapeType);
            anim.setEffectOption(subType);
        }
    }

    /**
     * isHeader chooses which of the target's two style slots is replaced: the shape style, indexed
     * by getBorderIndex, or the attributes, indexed by getStyleIndex. When hasIdMapping is on, the
     * new index is recorded in pendingFields against mappedId. Afterwards the other slot gets a
     * default ShapeStyle (kind 1 for attributes, 0 for shape style) if it is still unset.
     */
    private void applyTextRecord(boolean isHeader, ShapeStyle style, WpRecordReader writerReader) {
        int index = isHeader ? target.getBorderIndex() : target.getStyleIndex(); // click 32727, mouse-over 32726, as the twin DocConvertUtil.applyBoundary
        if (index != Integer.MAX_VALUE) {
            target.getDocument().removeObject(29, index); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject
        }
        int newIndex;

        if (isHeader) {
            target.setShapeStyle(style);
            newIndex = target.getBorderIndex();

            // The paint id reaches setSheetAttr only when it is non-negative and not
            // Integer.MAX_VALUE, the value this class treats as unset.
            int style2 = style.getPaintId();
            if(style2 >=0 && style2 != Integer.MAX_VALUE)
                target.setSheetAttr(style2);
        } else {
            target.setAttributes(style);
            newIndex = target.getStyleIndex();
        }

        if (writerReader.hasIdMapping) {
            if (writerReader.pendingFields == null) {
                writerReader.pendingFields = new IntHashtable2();
            }
            writerReader.pendingFields.put(newIndex, writerReader.mappedId);
        }

        if (isHeader && target.getStyleIndex() == Integer.MAX_VALUE) {
            target.setAttributes(new ShapeStyle(target.getDocument(), 1));
        } else if ((!isHeader) && target.getBorderIndex() == Integer.MAX_VALUE) {
            target.setShapeStyle(new ShapeStyle(target.getDocument(), 0));
        }
    }

    /**
     * Works on target, which readRecords sets before calling it.
     */
    private void handleCommand(int[] animSlots, int commandCode, int targetId, ArrayList filePaths, emo.fc.convert.ShapeStyle styleParam, ShapeGroup2 group) {
        int mappedMode = 1;

        // pageIndex is 1-based, so pageIndex 2 needs at least two entries and reads index 1; a
        // String entry is the path itself, an Object[] gives its first element, and anything else
        // falls back to the literal path "null_text".
        if (animSlots[1] == 75) {
            Object fileEntry = null;
            if (styleParam.pageIndex > 0) {
                if (filePaths != null && filePaths.size() >= styleParam.pageIndex) {
                    fileEntry = filePaths.get(styleParam.pageIndex - 1);
                }
            }
            String mediaPath;
            if (fileEntry instanceof String) {
                mediaPath = (String) fileEntry;
            } else if (fileEntry instanceof Object[]) {
                mediaPath = (String) ((Object[]) fileEntry)[0];
            } else {
                mediaPath = "null_text";
            }

            File mediaFile = new File(mediaPath);
            // Commands 13..18 are changed only when the file is missing on disk, absent from
            // PictureLoader.cache and without a link URL: both slots become 1, go to the target,
            // and its content entry is removed.
            if (!mediaFile.exists() && PictureLoader.cache.get(mediaPath) == null && styleParam.linkUrl == null) {
                if (commandCode >= 13 && commandCode <= 18) {
                    animSlots[0] = 1;
                    animSlots[1] = 1;
                    target.setObjectType(animSlots[0]); // choice: slot 0 of the record attributes is the object type and slot 1 the shape type (75 the picture frame, tested above), as RecordParser sets them with setObjectType/setShapeType
                    target.setShapeType(animSlots[1]);

                    target.getDocument().removeObject(48, target.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject
                }
            }
        }

        // A shade index above 6 ends the method for any positive command except 21 with script
        // index 3; commands of 0 or less go on.
        if (styleParam.shadeIndex > 6 && commandCode > 0) {
            if (styleParam.scriptIndex == 3 && commandCode == 21) { // choice: tableProperties (0x039F), as RecordDecoder case 927 stores it
                commandCode = 21;
            } else
                return;
        }

        // Because && binds tighter than ||, this reads as (slot 1 not 75, not 201 and slot 0 not
        // 2) or (slot 1 is 75 and command 22).
        if (animSlots[1] != 75 && animSlots[1] != 201 && animSlots[0] != 2 || animSlots[1] == 75 && commandCode == 22) {
            // map the action command code onto the object's render mode
            if (commandCode == 1) {

            } else if (commandCode == 2) {
                mappedMode = 2;
            } else if (commandCode == 3) {
                mappedMode = 3;
            } else if (commandCode == 4) {
                mappedMode = 10;
            } else if (commandCode == 5) {
                mappedMode = 4;
            } else if (commandCode == 6) {
                mappedMode = 5;
            } else if (commandCode == 7) {
                mappedMode = 6;
            } else if (commandCode == 8) {
                mappedMode = 7;
            } else if (commandCode == 9) {
                mappedMode = 8;
            } else if (commandCode == 10) {
                mappedMode = 9;
            } else if (commandCode == 11) {
                // Command 11 becomes mode 11 except in a group whose zoom is 3, where it becomes
                // 4.
                if(group.getZoom()!=3){
                    mappedMode = 11;
                }else{
                    mappedMode = 4;
                }
            } else if (commandCode == 12) {
                mappedMode = 12;
            } else if (commandCode == 13) {
                mappedMode = 13;
            } else if (commandCode == 14) {
                mappedMode = 14;
            } else if (commandCode == 15) {
                mappedMode = 15;
            } else if (commandCode == 16) {
                mappedMode = 16;
            } else if (commandCode == 17) {
                mappedMode = 17;
            } else if (commandCode == 18) {
                mappedMode = 18;
            } else if (commandCode == 20) {
                mappedMode = 20;
            } else if (commandCode == 21) {
                mappedMode = 21;
            } else if (commandCode == 22) {
                mappedMode = 22;
            } else if (commandCode == 23) {
                // Command 23 maps to 0; 19 and any value below 1 or above 24 pass through
                // unchanged, and 1 keeps the initial mode 1.
                mappedMode = 0;
            } else if (commandCode == 24) {
                mappedMode = 24;
            } else {
                mappedMode = commandCode;
            }

            // A missing or frozen target keeps its layer index and placeholder type.
            if (target != null && !target.isCurrentlyFrozen()) {
                target.setLayerIndex(targetId);
                target.setPlaceholderType(mappedMode); // choice: mappedMode is the model placeholder type of the OEPlaceholderAtom placementId (MS-PPT PlaceholderEnum 1-24 -> 1,2,3,10,4,5,6-9,11-24, as ColorUtil.resolvePlaceholder and the UOF twin ShapeLoader:2276 setPlaceholderType store them); readStyleRecord (RecordParser:1100) and DocFormatWriter:2015 read it back with getPlaceholderType
            }
        }
    }


    /**
     * Consumes records while length stays above zero; each header takes 8 off it, and most records
     * also take their body length. Then it seeks to the start position plus the original length,
     * however much was actually read. Returns the id from the last tag-3009 record, or -1 if none.
     * Each case either skips its own body and continues, or breaks to the common tail, which skips
     * the body unless the header type is 15. In that case the following headers are read from
     * inside its body.
     */
    protected int readRecords(ShapeGroup2 group, WpRecordReader writerReader, EditableObject object, int[] animSlots, int length, ArrayList filePaths, emo.fc.convert.ShapeStyle styleParam) {
        target = object;
        int recordLengh = 8;
        int nextStartPos = stream.available() + length;
        int result = -1;
        do {
            // The low 4 bits of the flag are the type and bits 4..15 the instance value; the tag
            // and body length follow.
            int flag = stream.readInt();
            int type = (flag) & 0xF;
            int buildLen = (flag & 0xFFF0) >> 4;
            int tag = stream.readInt();
            int recordLen = stream.readUnsignedByte();
            int currentPos = stream.available();

            length -= recordLengh;
            switch (tag) {
                // readColorTable returns the stream to the body start, so the common tail then
                // skips the body.
                case 4071:
                    if (type != 15) {
                        readColorTable(stream, group, object);
                    }
                    break;
                // A style is parsed only when there is an object, and both branches then skip
                // exactly the body; the mode left by a previous 4082 decides which style slot
                // receives it.
                case 4083:
                    ShapeStyle linkStyle = null;
                    if (object != null) {
                        linkStyle = writerReader.parseHyperlink(object.getDocument(), pendingMode,  currentPos+recordLen , currentPos+recordLen);
                    }
                    if (linkStyle != null) {
                        if (pendingMode == 0) {
                            applyTextRecord(true, linkStyle, writerReader);
                            length -= recordLen;
                            stream.setFlags(currentPos + recordLen);
                            continue;
                        } else {
                            applyTextRecord(false, linkStyle, writerReader);
                        }
                    }
                    length -= recordLen;
                    stream.setFlags(currentPos + recordLen);
                    continue;
                // The animation is built unless FileUtil2.isBitSet reports bit 1 of slot 3, and it
                // is registered with slot 2 as its tag.
                case 4081:
                    if (!FileUtil2.isBitSet(animSlots[3], 1)) {
                        applyDrawRecord(recordLen, animSlots[2], group, writerReader);
                    }
                    length -= recordLen;
                    stream.setFlags(currentPos + recordLen);
                    continue;
                // Only records the instance value for the next 4083; the common tail then skips or
                // enters this body.
                case 4082:
                    pendingMode = buildLen;
                    break;
                // A first byte of 1 sets the fill flag to 1, or to 0 when skipFlag is on; the
                // remaining recordLen-1 bytes are skipped.
                case 3035:
                    int contentId = stream.readByte();
                    if(contentId ==1)
                        object.setFillFlag(!writerReader.context.skipFlag ? 1 : 0);
                    length -= recordLen;
                    recordLen-=1;
                    stream.truncate(recordLen);
                    continue;
                // The id read here becomes the return value. A MediaObject in styleCache is
                // attached when it has a resolved file name or is a placeholder. An Integer is
                // looked up in bulletCache, and the name found is loaded into a looping
                // PlayableMedia of kind 5. The remaining recordLen-4 bytes are then skipped.
                case 3009:
                    int refId = stream.readUnsignedByte();
                    result = refId;
                    if(writerReader.context.styleCache !=null){ // choice: the external objects by id (MediaObject, or the sound id as an Integer) that RecordReader.readCellRecords stores in styleCache
                        Object obj = writerReader.context.styleCache.get(refId);
                        if(obj instanceof MediaObject) {
                            MediaObject mediaObj = (MediaObject) obj;
                            if (mediaObj.getResolvedFileName() != null || mediaObj instanceof PlaceholderMediaObject) {
                                object.getDocument().removeObject(48, object.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject
                                object.setMedia(mediaObj);
                            }
                        }else if(obj instanceof Integer && writerReader.context.bulletCache!=null){
                            Object str = writerReader.context.bulletCache.get((Integer) obj);
                            if(str instanceof String){
                                PlayableMedia audioPlayer = new PlayableMedia();
                                audioPlayer.setMediaKind(5);
                                audioPlayer.setLoop(true);
                                // A failed load keeps the player with just the file name set, so
                                // the shape still gets its sound media.
                                try {
                                    audioPlayer.load((String) str,false);
                                }catch (Exception e){
                                    audioPlayer.setFileName((String) str);
                                    ShapeUtil.logException(e);
                                }
                                object.getDocument().removeObject(48, object.getContentIndex()); // choice: the entry is released before it is replaced, as RecordParser:1121 (first-commit removeData(48, ...)) does with DoorsRecord.removeObject
                                object.setMedia(audioPlayer);
                            }
                        }
                    }
                    length -= recordLen;
                    recordLen-=4;
                    stream.truncate(recordLen);
                    continue;
                // Reads the id, command code and opcode in that order, then skips recordLen-6
                // bytes.
                case 3011:
                    int mediaId = stream.readUnsignedByte();
                    int commandCode = stream.readStatus();
                    lastOpcode = stream.readStatus();
                    handleCommand(animSlots, commandCode, mediaId, filePaths, styleParam, group);
                    length -= recordLen;
                    recordLen-=6;
                    stream.truncate(recordLen);
                    continue;
                // A type-15 header falls to the common tail and is entered; otherwise
                // readNumberingTable reads it and the stream moves to the body end.
                case 5003:
                    if (type == 15) {
                        break;
                    }
                    writerReader.readNumberingTable();
                    length -= recordLen;
                    stream.setFlags(currentPos+recordLen);
                    continue;
            }
            if (type != 15) {
                length -= recordLen;
                stream.truncate(recordLen);
            }
        } while (length > 0);
        // The final seek uses the length passed in, so the run always ends at the same place
        // whatever the records consumed.
        stream.setFlags(nextStartPos);
        return result;
    }

    /**
     * Points the reader at another stream and clears pending mode and last opcode; target stays
     * until the next readRecords.
     */
    protected void attach(DataStream input) {
        stream = input;
        reset();
    }
}
