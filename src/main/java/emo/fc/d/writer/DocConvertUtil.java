/*
 * Maps presentation data to and from numeric codes and builds parts of a presentation model. Fixed
 * tables cover number formats, bullets, animation directions, paper sizes, locales and font names.
 * A second group finds placeholder shapes on a slide by kind and link index: findFirstField and
 * findMatchingField scan the slide, findPreferredField and findSlotField pick a kind per slot, and
 * isActiveField, isPrimaryField and countMatchingSlots judge and number what they find. Other
 * helpers create slides, text shapes, hyperlinks and a default model, storing them in a
 * DoorsRecord by row and column. writeContainer and writeObjectList write nested records to a
 * DataStream and patch each record's length after its body is written. All methods are static and
 * the class has no fields, so any shared state lives in the records and models passed in.
 */
package emo.fc.d.writer;

import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.CharUtil;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ShapeObject;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.layout.ColorHelper;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.NotesPage;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.group.TitleSlide;
import emo.pg.model.shape.TextAnimation;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.resource.slide.HyperlinkStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.style2.LayoutInfo;
import emo.style2.ShapeStyle;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.util.Vector;

public class DocConvertUtil {

    /**
     * Sorts placeholder kinds into three groups: 13, 15 and 17 give 0, 16 gives 1, 14 and 18 give
     * 2, and any other kind gives -1. The first group is the set findPreferredField tries for slot
     * 0. Kind 16 is kept apart from 14 and 18 here, although slot 1 tries all three.
     */
    public static byte mapKindCode(int n) {
        return n == 13 || n == 15 || n == 17 ? (byte)0 :
            (n == 16 ? (byte)1 :
            (n == 14 || n == 18 ? (byte)2 : (byte)-1));
    }

    /**
     * Turns a code produced by classifyNumberFormat back into its number format. For most formats
     * mapShortToCode(classifyNumberFormat(f, chars)) gives f again: format 4 with chars "(n)"
     * classifies as 8, and 8 maps back to 4. Some codes are shared. Codes 26 and 27 come back as
     * 10 whether they started from format 10, 17 or 36, codes 21 and 22 come back as 35 from 33 or
     * 35, and codes 16 and 17 come back as 39 from 37 or 39.
     */
    public static byte mapShortToCode(short n) {
        switch (n) {
        case 0:
        case 8:
        case 9:
            return (byte)4;

        case 1:
        case 10:
        case 11:
            return (byte)3;

        case 15:
        case 14:
            return (byte)1;

        case 16:
        case 17:
            return (byte)39;

        case 5:
        case 6:
        case 4:
            return (byte)2;

        case 7:
            return (byte)1;

        case 18:
            return (byte)28;

        case 26:
        case 27:
            return (byte)10;

        case 28:
        case 29:
            return (byte)14;

        case 23:
            return (byte)46;

        case 24:
            return (byte)48;

        case 38:
            return (byte)10;

        case 33:
        case 34:
        case 35:
            return (byte)54;

        case 25:
            return (byte)47;

        case 30:
        case 31:
        case 32:
            return (byte)53;

        case 39:
        case 37:
            return (byte)51;

        case 36:
            return (byte)50;

        case 40:
            return (byte)49;

        case 19:
        case 20:
            return (byte)18;

        case 21:
        case 22:
            return (byte)35;
        }

        // Codes 2, 3, 12 and 13, which are the codes format 0 classifies to, have no case of their
        // own, so they land here together with every unlisted code and give format 0.
        return (byte)0;
    }

    /**
     * Maps a source format code to a target code, choosing the table by the id that toLocaleId
     * returns for locale. Locales 0 and 2 give 2052 and use its table. Locale 1 gives 1033 and any
     * other locale gives 0, and both of those use the last table. A code with no case in the
     * chosen table gives 0. Example: code 16 gives 1 for locale 0 (2052 table) and also 1 for
     * locale 1 (last table).
     */
    public static int mapFormatCode(int sourceCode, int locale) {
        int convertedLanguage = toLocaleId(locale);

        if (convertedLanguage == 1041) {
            switch (sourceCode) {
            case 1:
            case 3:
                return 3;

            case 2:
            case 4:
                return 1;

            case 6:
                return 8;

            case 5:
                return 7;

            case 7:
            case 9:
                return 11;

            case 8:
            case 10:
                return 12;

            case 14:
                return 6;

            case 11:
            case 12:
                return 2;

            case 13:
                return 5;

            case 15:
                return 2;
            }

            return 0;
        }

        if (convertedLanguage == 1028) {
            switch (sourceCode) {
            case 1:
                return 1;

            case 3:
                return 8;

            case 2:
                return 7;

            case 4:
                return 4;

            case 0:
            default:
                return 0;

            case 5:
                return 12;
            }
        }

        // Grouped cases share one target: codes 19, 20 and 21 all give 9, and codes 23, 24, 26 and
        // 27 all give 11.
        if (convertedLanguage == 2052) {
            switch (sourceCode) {
            case 8:
            case 15:
                return 5;

            case 9:
            case 14:
            case 16:
                return 1;

            case 10:
            case 13:
            case 17:
                return 2;

            case 11:
                return 7;

            case 12:
                return 8;

            case 18:
            case 22:
                return 10;

            case 19:
            case 21:
            case 20:
                return 9;

            case 24:
            case 26:
                return 11;

            case 23:
            case 27:
                return 11;

            case 25:
                return 12;

            case 5:
                return 4;

            case 4:
                return 6;

            case 1:
            case 2:
                return 4;

            case 0:
                return 1;
            }

            return 0;
        }


        // Reached for id 1033 and for the 0 that toLocaleId returns for an unknown locale.
        // Example: code 8 gives 4 and code 21 gives 11.
        switch (sourceCode) {
        case 4:
        case 8:
            return 4;

        case 5:
        case 9:
            return 4;

        case 2:
            return 5;

        case 14:
            return 3;

        case 15:
            return 3;

        case 3:
        case 12:
        case 13:
            return 6;

        case 16:
            return 1;

        case 11:
            return 6;

        case 17:
            return 7;

        case 18:
            return 8;

        case 7:
            return 6;

        case 10:
            return 3;

        case 21:
            return 11;

        case 22:
            return 12;

        case 19:
            return 9;

        case 20:
            return 10;
        }

        return 0;
    }

    /**
     * Matches a width and height pair, in either orientation, to a page-size code and returns -1
     * when nothing matches. Several pairs accept a value one unit off (8064 or 8065, 6479 or 6480,
     * 6238 to 6240), so a size rounded either way still matches. Example: 4320 by 6239 gives 4,
     * and so does 6240 by 4320.
     */
    public static int mapPaperSizeCode(int widthEmu, int heightEmu, int paperCode, String tag) {
        // This pair is the only one shared by several codes, so paperCode or tag decides. Code 0
        // or tag "screen" gives 0, code 1 or "letterPaper" gives 1, code 4 or "overhead" gives 8,
        // and anything else falls back to 0. The tests run in that order, so paperCode 1 with tag
        // "screen" gives 0. A null tag is allowed because equals is called on the literals.
        if (widthEmu == 5760 && heightEmu == 4320 || widthEmu == 4320 && heightEmu == 5760) {
            return (paperCode == 0 || "screen".equals(tag)) ? 0 :
                ((paperCode == 1 || "letterPaper".equals(tag)) ? 1 :
                ((paperCode == 4 || "overhead".equals(tag)) ? 8 : 0));
        }

        if (widthEmu == 7672 && heightEmu == 5754 || widthEmu == 5754 && heightEmu == 7672) {
            return 2;
        }

        if ((widthEmu == 8064 || widthEmu == 8065) && heightEmu == 6048 ||
            widthEmu == 6048 && (heightEmu == 8064 || heightEmu == 8065)) {
            return 3;
        }

        if (widthEmu <= 6240 && widthEmu >= 6238 && heightEmu == 4320 ||
            widthEmu == 4320 && heightEmu <= 6240 && heightEmu >= 6238) {
            return 4;
        }

        if (widthEmu == 6820 && (heightEmu == 5115 || heightEmu == 5114) ||
            (widthEmu == 5115 || widthEmu == 5114) && heightEmu == 6820) {
            return 5;
        }

        if ((widthEmu == 4515 || widthEmu == 4516) && (heightEmu == 3387 || heightEmu == 3386) ||
            (widthEmu == 3387 || widthEmu == 3386) && (heightEmu == 4515 || heightEmu == 4516)) {
            return 6;
        }

        if ((widthEmu == 6480 || widthEmu == 6479) && heightEmu == 4320 ||
            widthEmu == 4320 && (heightEmu == 6480 || heightEmu == 6479)) {
            return 7;
        }

        if (widthEmu == 4608 && heightEmu == 576 ||
            widthEmu == 576 && heightEmu == 4608) {
            return 9;
        }

        return -1;
    }

    /**
     * Turns an animation's current flag and effect type into a direction code for one shape kind.
     * Most kinds read only the flag; kinds 4, 5 and 23 also branch on the effect type. Unknown
     * kinds and flags with no case give 0. Both getters run before the switch, so animation must
     * not be null. mapStyleIndex holds a parallel table keyed by a plain index.
     */
    public static int mapShapeCode(int shapeKind, TextAnimation animation) {

        int effectState = animation.getCurrentFlag();
        int effectType = animation.getEffectType();

        switch (shapeKind) {

        // Kind 2 maps eight states to single bits and to pairs of them. States 0 to 3 give 4, 8, 2
        // and 1. States 4 to 7 give 12 (8|4), 6 (4|2), 9 (8|1) and 3 (2|1).
        case 2: {

            switch (effectState) {

            case 0:
                return 4;

            case 1:
                return 8;

            case 2:
                return 2;

            case 3:
                return 1;

            case 4:
                return 12;

            case 5:
                return 6;

            case 6:
                return 9;

            case 7:
                return 3;
            }

            return 0;
        }

        case 3: {
            return effectState == 0 ? 10 : 5;
        }

        // Kind 4 reads the state only for effect type 0: state 0 gives 0x10 and any other state
        // gives 0x20. Type 1 always gives 2, and any other type gives 0.
        case 4: {

            if (effectType == 0) {
                return effectState == 0 ? 0x10 : 0x20;
            }

            return effectType == 1 ? 2 : 0;
        }

        // For effect type 1, kind 5 passes the animation's highlight flags through unchanged, so
        // that result is not limited to the values in this table.
        case 5: {

            switch (effectType) {

            case 0:
            case 2: {
                return effectState == 0 ? 10 : 5;
            }

            case 1: {
                return animation.getHighlightFlags();
            }

            default:
                return 0;
            }
        }

        case 6: {
            return effectState == 0 ? 0x10 : 0x20;
        }

        // Kinds 8 and 13 test for state 1 instead of state 0, so every state other than 1 gives
        // 0x10. Kind 6 does the reverse: every state other than 0 gives 0x20.
        case 8:
        case 13: {
            return effectState == 1 ? 0x20 : 0x10;
        }

        case 22:
        case 12: {

            switch (effectState) {

            case 0:
                return 4;

            case 1:
                return 8;

            case 2:
                return 2;

            case 3:
                return 1;
            }

            return 0;
        }

        // Kinds 14 and 19 give 10 for every state except 1, while kind 3 gives 5 for every state
        // except 0. The two rules agree only on states 0 and 1; for state 2, kind 3 gives 5 and
        // kind 14 gives 10.
        case 14:
        case 19: {
            return effectState == 1 ? 5 : 10;
        }

        case 17: {

            switch (effectState) {

            case 0:
                return 10;

            case 1:
                return 4;

            case 2:
                return 8;

            case 3:
                return 2;

            case 4:
                return 1;
            }

            return 0;
        }

        case 18: {

            switch (effectState) {

            case 0:
                return 12;

            case 1:
                return 9;

            case 2:
                return 6;

            case 3:
                return 3;
            }

            return 0;
        }

        case 21: {

            switch (effectState) {

            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            case 4:
                return 8;
            }

            return 0;
        }

        // Each kind 16 value joins a high digit of 0x10 or 0x20 with a low digit of 0xa or 0x5:
        // 0x1a, 0x2a, 0x15 and 0x25.
        case 16: {

            switch (effectState) {

            case 0:
                return 0x1a;

            case 1:
                return 0x2a;

            case 2:
                return 0x15;

            case 3:
                return 0x25;
            }

            return 0;
        }

        case 7: {

            switch (effectState) {

            case 0:
                return 4;

            case 1:
                return 8;

            case 2:
                return 2;

            case 3:
                return 1;
            }

            return 0;
        }

        // Kind 23 adds 0x100 or 0x200, or 0x4 for state 4, to a base of 0x10 or 0x20. Effect type
        // 2 swaps the two bases throughout, so state 1 gives 0x210 for type 0 and 0x220 for type
        // 2. Every other effect type gives 0.
        case 23: {

            switch (effectType) {

            case 0: {

                switch (effectState) {

                case 0:
                    return 0x10;

                case 1:
                    return 0x210;

                case 2:
                    return 0x110;

                case 3:
                    return 0x20;

                case 4:
                    return 0x24;

                case 5:
                    return 0x120;
                }

                return 0;
            }

            case 2: {

                switch (effectState) {

                case 0:
                    return 0x20;

                case 1:
                    return 0x220;

                case 2:
                    return 0x120;

                case 3:
                    return 0x10;

                case 4:
                    return 0x14;

                case 5:
                    return 0x110;
                }

                return 0;
            }
            }

            return 0;
        }

        default:
            return 0;
        }

    }

    /**
     * Returns an entry picked by locale and index. The index must lie in 0 to 12, otherwise the
     * result is 0. The locale decides which literal the index is applied to.
     */
    public static int lookupTableValue(int index, short locale) {

        // Locales 0 and 1031 are folded into 2052 before the tests below, so they take the 2052
        // branch.
        if (locale == 0 || locale == 1031) {
            locale = 2052;
        }

        if (locale == 1028) {

            if (index >= 0 && index <= 12) {
                return (new int[] {

                })[index];
            }

            return 0;
        }

        if (locale == 1041) {

            if (index >= 0 && index <= 12) {
                return (new int[] {

                })[index];
            }

            return 0;
        }

        if (locale == 2052) {

            if (index >= 0 && index <= 12) {
                return (new int[] {

                })[index];
            }

            return 0;
        }

        // Every locale other than 1028, 1041 and 2052 (after folding) ends here. These are exactly
        // the locales for which isCustomLocale returns 1.
        if (index >= 0 && index <= 12) {
            return (new int[] {

            })[index];
        }

        return 0;
    }

    /**
     * Copies a field's link index into its anchor mode and returns it, but only when flag is set
     * and the index is positive. Otherwise the anchor mode is reset to -1 and -1 is returned, so
     * flag true with index 0 still gives -1. A null field changes nothing and returns 0, a value
     * callers can tell apart from -1.
     */
    public static int updateFieldIndex(EditableObject field, boolean flag) {

        if (field == null) {
            return 0;
        }

        if (flag && field.getLinkIndex() > 0) {
            field.setAnchorMode(field.getLinkIndex());
            return field.getLinkIndex();
        }

        field.setAnchorMode(-1);
        return -1;
    }

    /**
     * Numbers a field among the slide's three placeholder slots. The result is the count of
     * earlier slots that are filled before the slot holding the field; it is 0 when the field is
     * in slot 0 or in no slot at all. A slot counts when its shape is found and active, or when no
     * shape is found but the layout declares the slot; a found but inactive shape does not count.
     * Example: slot 0 holds another active shape, slot 1 has no shape but hasBodySlot() is true,
     * and the field is the active slot 2 shape, so the result is 2.
     */
    public static int countMatchingSlots(Slide slide, EditableObject field) {

        int count = 0;

        // findSlotField with preferPrimary true passes over shapes with a negative link index.
        // Such a shape therefore counts as absent, and the layout's hasTitleSlot() decides
        // instead.
        EditableObject slotA = findSlotField(slide, 0, true);

        if (slotA != null && isActiveField(slotA, slide, false)) {

            // Shapes are matched by object id. A match in slot 0 returns 0 because no slot comes
            // before it.
            if (slotA.getObjectId() == field.getObjectId()) {
                return 0;
            }

            count++;

        } else if (slotA == null && slide.getFillStyle().hasTitleSlot()) {
            count++;
        }

        EditableObject slotB = findSlotField(slide, 1, true);

        if (slotB != null && isActiveField(slotB, slide, false)) {

            if (slotB.getObjectId() == field.getObjectId()) {
                return count;
            }

            count++;

        } else if (slotB == null && slide.getFillStyle().hasBodySlot()) {
            count++;
        }

        EditableObject slotC = findSlotField(slide, 2, true);

        // Slot 2 is judged with allowSubtitleOnly true, so it can match only a body shape with
        // link index 2 on a layout whose usesBodyIndex() holds. If the field is not found here,
        // the result is 0 even when earlier slots were counted.
        if (slotC != null && isActiveField(slotC, slide, true)) {

            if (slotC.getObjectId() == field.getObjectId()) {
                return count;
            }
        }

        return 0;
    }

    /**
     * Reads the date picture from a field code, adds a language id to formatRef and returns a
     * format code; the code and id together are the result. The token is the text after the first
     * '@', cut before the first '|' when that '|' follows the '@'. The nested tests compare the
     * token with known pictures, and an unmatched token falls through to code 17 with id 0.
     * Example: the token yyyy-M-d fails the first test and gives 0 with id 2052. The token must
     * not be empty after trimming, because its first char is read.
     */
    public static int parseDateFormat(String pattern, IntArrayList formatRef) {

        String token;

        // indexOf(124) finds '|' and indexOf(64) finds '@'. With neither present, the whole
        // pattern is the token. With only a '|', the text before it is used, because indexOf(64) +
        // 1 is then 0.
        int hashIndex = pattern.indexOf(124);
        int atIndex = pattern.indexOf(64);

        if (hashIndex == -1) {
            token = pattern.substring(atIndex + 1);
        } else if (atIndex < hashIndex) {
            token = pattern.substring(pattern.indexOf(64) + 1, pattern.indexOf(124));
        } else {
            // A '|' before the '@' ends the method at once with code 17 and id 0, the same pair an
            // unrecognised token gets. Example: a|b@c has '|' at 1 and '@' at 3, so it lands here.
            formatRef.add(0);
            return 17;
        }

        // A token that starts with '@', or that is wrapped in double quotes, loses its first and
        // last characters. Both strips can apply in turn, so "yyyy/M/d" in quotes becomes
        // yyyy/M/d. The '@' strip drops the last character whatever it is.
        token = token.trim();

        if ('@' == token.charAt(0)) {
            token = token.substring(1, token.length() - 1);
        }

        if (token.charAt(0) == '\"') {
            token = token.substring(1, token.length() - 1);
        }

        if (!"".equals(token) && !"yyyy-M-d".equals(token) && !"".equals(token)) {
            // d/M/yyyy, yyyy/M/d and yyyy/MM/dd all give 4 with id 2052.
            if (!"d/M/yyyy".equals(token) && !"yyyy/M/d".equals(token) && !"yyyy/MM/dd".equals(token)) {
                if ("".equals(token)) {
                    formatRef.add(2052);
                    return 6;
                } else if (!"".equals(token) && !"".equals(token) && !"".equals(token)) {
                    // The [DBNum1] year-month token gives 5 with id 2052. The year-month-day
                    // token, tested further down, gives 2 with the same id.
                    if ("[DBNum1]yyyy\u5e74M\u6708".equals(token) || "".equals(token)) {
                        formatRef.add(2052);
                        return 5;
                    } else if (!"aaaa".equals(token) && !"".equals(token)) {
                        if ("".equals(token)) {
                            formatRef.add(2052);
                            return 7;
                        } else if (!"[DBNum1]yyyy\u5e74M\u6708d\u65e5".equals(token) && !"".equals(token)) {
                            if ("".equals(token)) {
                                formatRef.add(2052);
                                return 8;
                            } else if (!"".equals(token) && !"".equals(token)) {
                                if ("".equals(token)) {
                                    formatRef.add(2052);
                                    return 8;
                                } else if (!"".equals(token) && !"".equals(token) && !"".equals(token)) {
                                    if (!"".equals(token) && !"".equals(token) && !"".equals(token) && !"".equals(token)) {
                                        if ("".equals(token)) {
                                            formatRef.add(1028);
                                            return 11;
                                        } else if ("".equals(token)) {
                                            formatRef.add(1028);
                                            return 12;
                                        } else if (!"".equals(token) && !"".equals(token)) {
                                            if (!"".equals(token) && !"".equals(token)) {
                                                if (!"".equals(token) && !"".equals(token) && !"".equals(token) && !"".equals(token)) {
                                                    if (!"".equals(token) && !"".equals(token) && !"".equals(token)) {
                                                        if ("".equals(token)) {
                                                            formatRef.add(2052);
                                                            return 12;
                                                        } else if ("".equals(token)) {
                                                            formatRef.add(1028);
                                                            return 12;
                                                        } else if ("".equals(token)) {
                                                            formatRef.add(1033);
                                                            return 9;
                                                        } else if ("".equals(token)) {
                                                            formatRef.add(1033);
                                                            return 10;
                                                        } else if (!"M/d/yyyy".equals(token) && !"".equals(token) && !"M.d.yyyy".equals(token) && !"yyyy-MM-d".equals(token)) {
                                                            // d-MMM and MMM-yy give 6 with id 1033.
                                                            if (!"".equals(token) && !"d-MMM".equals(token) && !"MMM-yy".equals(token) && !"".equals(token)) {
                                                                if ("".equals(token)) {
                                                                    formatRef.add(1033);
                                                                    return 5;
                                                                } else if (!"".equals(token) && !"".equals(token) && !"dd-MMM-yy".equals(token) && !"".equals(token) && !"d-MMM-yy".equals(token)) {
                                                                    // MMM. d, yy gives 3 with id 1033.
                                                                    if (!"".equals(token) && !"MMM. d, yy".equals(token) && !"".equals(token)) {
                                                                        if ("".equals(token)) {
                                                                            formatRef.add(1033);
                                                                            return 2;
                                                                        } else if ("".equals(token)) {
                                                                            formatRef.add(1033);
                                                                            return 1;
                                                                        } else if (!"".equals(token) && !"".equals(token)) {
                                                                            if (!"".equals(token) && !"".equals(token)) {
                                                                                if ("".equals(token)) {
                                                                                    formatRef.add(1033);
                                                                                    return 11;
                                                                                } else if ("".equals(token)) {
                                                                                    formatRef.add(1033);
                                                                                    return 12;
                                                                                } else if ("[$-411]yyyy/m/d".equals(token)) {
                                                                                    formatRef.add(1041);
                                                                                    return 0;
                                                                                } else if ("[$-411]yyyy\u5e74m\u6708d\u65e5".equals(token)) {
                                                                                    formatRef.add(1041);
                                                                                    return 3;
                                                                                } else if ("".equals(token)) {
                                                                                    formatRef.add(1041);
                                                                                    return 1;
                                                                                } else if ("".equals(token)) {
                                                                                    formatRef.add(1041);
                                                                                    return 7;
                                                                                } else if ("".equals(token)) {
                                                                                    formatRef.add(1041);
                                                                                    return 8;
                                                                                } else if (!"".equals(token) && !"".equals(token)) {
                                                                                    if (!"".equals(token) && !"".equals(token)) {
                                                                                        // The longer [$-411]ggge token gives 2 with id 1041.
                                                                                        // The shorter one, tested next, gives 5.
                                                                                        if (!"[$-411]ggge\u5e74m\u6708d\u65e5".equals(token) && !"".equals(token) && !"".equals(token)) {
                                                                                            if ("[$-411]ggge\u5e74m\u6708".equals(token)) {
                                                                                                formatRef.add(1041);
                                                                                                return 5;
                                                                                            } else if ("".equals(token)) {
                                                                                                formatRef.add(1041);
                                                                                                return 6;
                                                                                            } else {
                                                                                                // Reached only after every known token has been
                                                                                                // ruled out. The result matches the early exit for a
                                                                                                // '|' before the '@'.
                                                                                                formatRef.add(0);
                                                                                                return 17;
                                                                                            }
                                                                                        } else {
                                                                                            formatRef.add(1041);
                                                                                            return 2;
                                                                                        }
                                                                                    } else {
                                                                                        formatRef.add(1041);
                                                                                        return 12;
                                                                                    }
                                                                                } else {
                                                                                    formatRef.add(1041);
                                                                                    return 11;
                                                                                }
                                                                            } else {
                                                                                formatRef.add(1033);
                                                                                return 8;
                                                                            }
                                                                        } else {
                                                                            formatRef.add(1033);
                                                                            return 7;
                                                                        }
                                                                    } else {
                                                                        formatRef.add(1033);
                                                                        return 3;
                                                                    }
                                                                } else {
                                                                    formatRef.add(1033);
                                                                    return 4;
                                                                }
                                                            } else {
                                                                formatRef.add(1033);
                                                                return 6;
                                                            }
                                                        } else {
                                                            formatRef.add(1033);
                                                            return 0;
                                                        }
                                                    } else {
                                                        formatRef.add(1028);
                                                        return 11;
                                                    }
                                                } else {
                                                    formatRef.add(2052);
                                                    return 11;
                                                }
                                            } else {
                                                formatRef.add(1028);
                                                return 10;
                                            }
                                        } else {
                                            formatRef.add(2052);
                                            return 10;
                                        }
                                    } else {
                                        formatRef.add(1028);
                                        return 9;
                                    }
                                } else {
                                    formatRef.add(2052);
                                    return 9;
                                }
                            } else {
                                formatRef.add(1028);
                                return 8;
                            }
                        } else {
                            formatRef.add(1028);
                            return 7;
                        }
                    } else {
                        formatRef.add(2052);
                        return 2;
                    }
                } else {
                    formatRef.add(2052);
                    return 1;
                }
            } else {
                formatRef.add(2052);
                return 4;
            }
        } else {
            formatRef.add(2052);
            return 0;
        }
    }

    /**
     * Splits a number format into finer codes by the layout of its bullet chars. For a format with
     * three variants, a three-char code such as "(n)" picks the first variant, a two-char code
     * whose second char is ')' (41) picks the second, and anything else picks the third. Example:
     * format 4 gives 8 for "(n)", 9 for "n)" and 0 for "n.". Only the length and code[1] are read,
     * so the char in the number's place does not matter. A null code throws before the switch.
     */
    public static int classifyNumberFormat(short format, char[] code) {

        int length = code.length;

        switch (format) {

        case 0:
            // Format 0 has a fourth variant: a one-char code gives 13. So "n." gives 3 but a bare
            // "n" gives 13.
            return length == 3 ? 12 : (length == 2 && code[1] == 41 ? 2 : (length == 1 ? 13 : 3));

        case 1:
            return length == 3 ? 14 : (length == 2 && code[1] == 41 ? 15 : 7);

        case 4:
            return length == 3 ? 8 : (length == 2 && code[1] == 41 ? 9 : 0);

        case 2:
            return length == 3 ? 4 : (length == 2 && code[1] == 41 ? 5 : 6);

        case 3:
            return length == 3 ? 10 : (length == 2 && code[1] == 41 ? 11 : 1);

        case 33:
            return length == 1 ? 21 : 22;

        case 35:
            return length == 1 ? 21 : 22;

        case 28:
            return 18;

        case 14:
            return length == 1 ? 28 : 29;

        case 18:
            return 19;

        case 17:
            return length == 1 ? 26 : 27;

        case 37:
            return length == 1 ? 16 : 17;

        case 39:
            return length == 1 ? 16 : 17;

        case 53:
            return length == 3 ? 32 : (length == 2 && code[1] == 41 ? 31 : 30);

        case 54:
            return length == 3 ? 35 : (length == 2 && code[1] == 41 ? 34 : 33);

        case 46:
            return 23;

        case 48:
            return 24;

        case 47:
            return 25;

        case 10:
            return length == 1 ? 26 : 27;

        case 36:
            return length == 1 ? 26 : 27;

        case 50:
            return 36;

        case 51:
            return length == 2 && code[1] == 41 ? 39 : 37;

        case 49:
            return 40;
        }

        // Formats with no case get 3, the same as format 0's last fallback.
        return 3;
    }

    /**
     * Sums getLength over the elements of one row, walking columns upward from 1 until the first
     * null. Column 0 is never read, and a gap ends the sum, so elements after it are not counted.
     * Each stored object must be a TextLeafElement or the cast throws. The sum is kept in a long,
     * so many int lengths do not wrap.
     */
    public static long totalElementLength(int rowIndex, DoorsRecord records) {

        long total = 0L;

        for (int colIndex = 1; ; ++colIndex) {

            Object element = records.getRaw(rowIndex, colIndex);

            if (element == null) {
                break;
            }

            total += ((TextLeafElement) element).getLength(null);
        }

        return total;
    }

    /**
     * Scans the slide's children in order for shapes whose border value equals kind, looking one
     * level into groups. With allowDuplicates false, the first match is returned. With true, the
     * first match is only remembered and the second is returned, so a slide with a single match
     * gives null. A group's children are tested before any later top-level shape.
     */
    public static EditableObject findFirstField(ShapeGroup2 slide, int kind, boolean allowDuplicates) {

        boolean hasMatch = false;

        for (int i = 0; i < slide.getChildCount(); ++i) {

            EditableObject slideObject = slide.getSlideAt(i);

            // Only a group's children are compared, never the group itself, and a group nested
            // inside a group is compared as one shape without being opened.
            if (slideObject.isGroup()) {

                EditableObject[] items = ((GroupShape) slideObject).getChildren2();

                for (EditableObject item : items) {
                    if (item.getBorderValue() == kind) {
                        if (!allowDuplicates) {
                            return item;
                        } else if (hasMatch) {
                            return item;
                        } else {
                            hasMatch = true;
                        }
                    }
                }

            } else {

                if (slideObject.getBorderValue() == kind) {
                    if (!allowDuplicates) {
                        return slideObject;
                    } else if (hasMatch) {
                        return slideObject;
                    } else {
                        hasMatch = true;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Picks the shape for a placeholder slot by trying kinds in a fixed order, and the first match
     * wins. Slot 0 tries 13, then 15, then 17; slot 1 tries 14, then 16, then 18. Slot 2 exists
     * only when the slide's fill style reports usesBodyIndex(); it is then the second kind-14
     * shape, the one after slot 1's when slot 1 resolved to kind 14. Any other slot number gives
     * null.
     */
    public static EditableObject findPreferredField(ShapeGroup2 slide, int slotIndex) {

        EditableObject field;

        switch (slotIndex) {

        case 0:
            field = findFirstField(slide, 13, false);
            // The assignment inside the condition keeps each kind to one lookup: field holds the
            // kind 15 result for both the null test and the return.
            return field != null ? field : (field = findFirstField(slide, 15, false)) != null ? field : findFirstField(slide, 17, false);

        case 1:
            field = findFirstField(slide, 14, false);
            return field != null ? field : (field = findFirstField(slide, 16, false)) != null ? field : findFirstField(slide, 18, false);

        case 2: {

            if (slide.getFillStyle() != null && slide.getFillStyle().usesBodyIndex()) {
                return findFirstField(slide, 14, true);
            }

            return null;
        }

        default:
            return null;
        }
    }

    /**
     * Uses the same kind order and slot 2 rule as findPreferredField, but each lookup goes through
     * findMatchingField. With preferPrimary true, shapes with a negative link index are passed
     * over. Example: if the only kind 13 shape has index -1, slot 0 moves on to kind 15.
     */
    public static EditableObject findSlotField(ShapeGroup2 slide, int slotIndex, boolean preferPrimary) {

        EditableObject field;

        switch (slotIndex) {

        case 0:
            field = findMatchingField(slide, 13, false, preferPrimary);
            return field != null ? field : (field = findMatchingField(slide, 15, false, preferPrimary)) != null ? field : findMatchingField(slide, 17, false, preferPrimary);

        case 1:
            field = findMatchingField(slide, 14, false, preferPrimary);
            return field != null ? field : (field = findMatchingField(slide, 16, false, preferPrimary)) != null ? field : findMatchingField(slide, 18, false, preferPrimary);

        case 2: {

            if (slide.getFillStyle() != null && slide.getFillStyle().usesBodyIndex()) {
                return findMatchingField(slide, 14, true, preferPrimary);
            }

            return null;
        }

        default:
            return null;
        }
    }

    /**
     * Works like findFirstField with one more filter. When preferPrimary is true, a shape must
     * also have a link index of 0 or more to count, both as the returned match and as the first
     * match that allowDuplicates skips. With preferPrimary false, every shape passes the filter
     * and both methods return the same shape.
     */
    public static EditableObject findMatchingField(ShapeGroup2 slide, int kind, boolean allowDuplicates, boolean preferPrimary) {

        boolean hasMatch = false;

        for (int i = 0; i < slide.getChildCount(); ++i) {

            EditableObject slideObject = slide.getSlideAt(i);

            if (slideObject.isGroup()) {

                EditableObject[] children = ((GroupShape) slideObject).getChildren2();

                for (EditableObject child : children) {
                    if (child.getBorderValue() == kind && ((preferPrimary && child.getLinkIndex() >= 0) || !preferPrimary)) {
                        if (!allowDuplicates) {
                            return child;
                        } else if (hasMatch) {
                            return child;
                        } else {
                            hasMatch = true;
                        }
                    }
                }

            } else {
                if (slideObject.getBorderValue() == kind && ((preferPrimary && slideObject.getLinkIndex() >= 0) || !preferPrimary)) {
                    if (!allowDuplicates) {
                        return slideObject;
                    } else if (hasMatch) {
                        return slideObject;
                    } else {
                        hasMatch = true;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds a new text shape from a composed element and links the two both ways. The int array
     * given to the shape comes from a master placeholder when loadMasterSlide() and that
     * placeholder both exist; otherwise null is passed. The text object uses the model's record
     * cache and getDocument6() record.
     */
    public static EditableObject createTextObjectField(ComposeElement element, PresentationModel model) {

        int[] data = null;
        BackgroundSettings metadata = model.loadMasterSlide();

        if (metadata != null) {
            EditableObject item = metadata.getSlide(5); // choice: the notes master's placeholder of type 5, found with getSlide(type) as BackgroundSettings.attachToModel finds placeholder 4
            if (item != null) {
                data = item.getIntArray();
            }
        }

        DoorsRecord document = model.getDocument6();

        // The text object is built first without its shape, because the ShapeObject constructor
        // takes the text object. setSolidObject closes the link once the shape exists.
        TextObject textObject = new TextObject(element, null, model.getModel().getDocument().getRecordCache(), document, 14);
        EditableObject field = new ShapeObject(document, textObject, 1, data, null);
        field.setCreatedFromText(true);
        textObject.setSolidObject(field);
        field.setPlaceholderType(12); // the first commit's setShapeTypeCode(12): the notes body placeholder, which DocFormatWriter.writeDocument reads with getPlaceholderType() == 12 (notes compact mode, mapObjectType 12 -> notes text type 2)

        return field;
    }

    /**
     * Creates the slide-level group for typeCode and stores it in the record at column layoutCode.
     * The row depends on the type: 101 for types 0 and 1, 100 for 2, 103 for 3, 105 for 5, and 104
     * for every other type, which also gets a plain Slide. The group then receives the model, the
     * record's main sheet and layoutCode as its open index.
     */
    public static ShapeGroup2 createModelElement(DoorsRecord document, PresentationModel model, int layoutCode, int typeCode, boolean detachParts, MasterSlide master) {

        ShapeGroup2 slide;

        switch (typeCode) {

        case 0: {
            slide = new MasterSlide(master);
            document.setValue(101, layoutCode, slide);
            break;
        }

        case 1: {

            slide = new TitleSlide(master);
            ((TitleSlide) slide).setMaster(master); // choice: the title master is linked both ways to its slide master by MasterPage.setMaster
            document.setValue(101, layoutCode, slide);
            break;
        }

        case 2: {
            slide = new SelectableShapes();
            document.setValue(100, layoutCode, slide);
            break;
        }

        case 3: {

            slide = new BackgroundSettings();

            // detachParts is read only for type 3 and has no effect on the other types.
            if (detachParts) {

                slide.setEnabled(false);
                slide.setClosed(false);
                slide.setDisplayed(false);
                slide.setRenderable(true);
            }

            document.setValue(103, layoutCode, slide);
            break;
        }

        case 5: {

            slide = new NotesPage(); // choice: PptImporter (its only caller) casts a kind 5 part to NotesPage (getNotesMaster), as the twins SlideXmlLoader, SlideshowParser and StyleLoader build notes pages
            document.setValue(105, layoutCode, slide);
            break;
        }

        default: {
            slide = new Slide();
            document.setValue(104, layoutCode, slide);
            break;
        }
        }

        slide.setModel(model);
        slide.setDocument(document.getMainSheet()); // choice: the record's main sheet, as twins SlideXmlLoader.loadNotesMaster and SlideshowParser give their slides
        slide.setOpenIndex(layoutCode);

        // A notes page takes its layout from the type 3 element stored at row 103, column 0. That
        // element must therefore be created with layoutCode 0 before any type 5 element. If it is
        // absent, no layout is set, and a cell holding anything other than BackgroundSettings
        // fails the cast.
        if (typeCode == 5) {

            Object layout = document.getRaw(103, 0);

            if (layout != null) {
                ((SlidePlaceholder) slide).setLayout((BackgroundSettings) layout);
            }
        }

        return slide;
    }

    /**
     * Builds a presentation model on the record and sets its default zooms, ruler, grid and
     * orientation. resetLayout runs after all of these defaults are set.
     */
    public static PresentationModel createDefaultModel(DoorsRecord document) {

        PresentationModel model = new PresentationModel((app.doors.Host) document); // choice: the opened record is the Host (CellGrid); cast as the twins PptDocument:366 and SlideshowParser:2423 pass it

        model.setNotesZoom(100); // choice: twin RecordReader default passage sets 100 with setNotesZoom (record 1043)
        model.setCharSpacing(33); // choice: twin RecordReader default passage (100, 33, 66, fit, fit, 1) sets the outline zoom 33 with setCharSpacing (record 1031)
        model.setSorterZoom(66); // choice: twin RecordReader default passage sets 66 with setSorterZoom (record 1032)
        model.setShowRuler(true);
        model.setShowGrid(true);
        model.setOrientation(1); // choice: twin RecordReader default passage (100, 33, 66, fit, fit, 1) ends with setOrientation(1), the view layout (record 1045)
        model.resetLayout();

        return model;
    }

    /**
     * Creates a WPDocument on the record, sets its default attributes and attaches it to the model
     * with setDocument2 before returning it.
     */
    public static WPDocument createDocument(DoorsRecord document, PresentationModel model) {

        WPDocument textDocument = new WPDocument(document, 8);
        // The cast expects the document's style manager to be an AttributeStyleManager, which is
        // the type initDocumentAttributes takes.
        AttributeStyleManager styleManager = (AttributeStyleManager) textDocument.getAttributeStyleManager();
        initDocumentAttributes(textDocument, styleManager);
        model.setDocument2(textDocument);

        return textDocument;
    }

    /**
     * Gives text a position in a list of distinct strings and stores that position on the
     * animation. A string already in the list keeps its first position; a new one is appended.
     * Example: with [a, b], text b gives 1 and leaves the list unchanged, while text c is appended
     * and gives 2. A null list is replaced by a new one, so callers must keep the returned vector.
     */
    public static Vector<String> addUniqueString(TextAnimation animation, String text, Vector<String> list) {

        if (list == null) {
            list = new Vector<>();
        }

        int position;

        if (list.contains(text)) {
            position = list.indexOf(text);
        } else {
            list.add(text);
            position = list.size() - 1;
        }

        animation.setCustomSound(position); // the own-sound pair, as SlideXmlLoader.applySoundEffect stores it
        animation.setSoundId(-1);

        return list;
    }

    /**
     * Stores fontName in the slot for the script that ch belongs to. An Asian char sets the Asian
     * name, and a complex-script or right-to-left char sets the complex name. The Asian test comes
     * first, so a char passing both tests never sets the complex name. The Latin name is set in
     * every case, so an Asian char ends with fontName in both its Asian and Latin slots.
     */
    public static void setFontNameForChar(char ch, AttributeStyleManager styleManager, String fontName, SimpleAttributeSet attributes) {

        if (CharUtil.isAsianChar(ch, false, 65)) { // choice: DocFormatWriter:1810 tests the bullet char the same way before taking the Asian font name
            styleManager.setAsiaName(attributes, fontName);
        } else if (FontNameUtil.isComplexScript(ch) || FontNameUtil.isRtlChar(ch)) {
            styleManager.setComplexTextName(attributes, fontName);
        }

        styleManager.setLatinName(attributes, fontName);
    }

    /**
     * Stores the result of getAttributes(null) from the set in row 50 of the record at column
     * index.
     */
    public static void saveAttributes(DoorsRecord document, int index, SimpleAttributeSet attributes) {
        document.setValue(50, index, attributes.getAttributes(null));
    }

    /**
     * Applies a click action to a shape style. State and name are always set. A FileLink is built
     * for the action types that need one and is then given the main sheet and display text, and
     * actionLevel is applied last. For actionType 1, subType decides: 0 to 5 are named slide
     * jumps, where 4 makes no link; 6 is a named type 1 link; 7 has an empty path; 9 is a type 0
     * link to the main sheet; 8 is type 0, or type 3 for mailto: targets. actionType 4 renames the
     * target and makes no link. actionType 8 links to actionTargetName. Any other type makes no
     * link.
     */
    public static void applyHyperlink(DoorsRecord document, ShapeStyle targetObject, int actionType, int subType, String actionTargetName, int actionLevel, String contentText, String displayText) {

        DoorsRecord documentAttributeTable = document.getMainSheet(); // choice: the links belong to the main sheet, as the twin ElementLoader:1436 sets link.setDocument(host.bodyContainer)
        FileLink hyperlink = null;

        targetObject.setState(actionType);
        targetObject.setName(actionTargetName);

        if (actionType == 1) {

            targetObject.setMode(subType);

            // Negative subTypes and subTypes of 6 and above come here. Values other than 6 to 9,
            // such as -1 or 10, leave hyperlink null, so no paint is set.
            if (subType < 0 || subType > 5) {

                if (subType == 6) {

                    hyperlink = new FileLink();
                    hyperlink.setAnchor(actionTargetName);
                    hyperlink.setTypeAndPath(1, actionTargetName);
                    hyperlink.setMode(2);
                    hyperlink.setSubType(1);
                    hyperlink.setBorderStyle(32);
                    hyperlink.setSize(document.nextId()); // choice: twin slide-link builders (ColorRegistry, UOF AbstractDocumentImporter setSize(bodyTree.getNextId())) set the size from the document record's next id

                } else if (subType == 7) {

                    hyperlink = new FileLink();
                    targetObject.setLayer(0);
                    hyperlink.setCount(0);
                    hyperlink.setTypeAndPath(1, "");
                    hyperlink.setMode(2);
                    hyperlink.setSubType(0);
                    hyperlink.setBorderStyle(7);
                    hyperlink.setSize(document.nextId()); // choice: twin slide-link builders (ColorRegistry, UOF AbstractDocumentImporter setSize(bodyTree.getNextId())) set the size from the document record's next id

                } else if (subType == 9) {

                    hyperlink = new FileLink();
                    hyperlink.setAnchor(actionTargetName);
                    hyperlink.setTypeAndPath(0, actionTargetName);
                    hyperlink.setDocument(documentAttributeTable);
                    // Subtype 9 sets the paint here and again at the end with the same link, after
                    // the main sheet and any display text have been applied.
                    targetObject.setPaint(hyperlink);

                } else if (subType == 8) {

                    hyperlink = new FileLink();
                    hyperlink.setAnchor(actionTargetName);

                    boolean emailLink = false;

                    // Only a target starting with mailto: counts as mail. The 7-char prefix is cut
                    // off, so mailto:x becomes x with path type 3. The anchor keeps the full text
                    // because it was set before the cut.
                    if (StyleParser.hasText(actionTargetName) && actionTargetName.startsWith("mailto:")) {
                        actionTargetName = actionTargetName.substring(7);
                        emailLink = true;
                    }

                    hyperlink.setTypeAndPath(emailLink ? 3 : 0, actionTargetName);
                }

            } else {

                if (subType == 4) {
                    hyperlink = null;
                } else {

                    hyperlink = new FileLink();

                    // Subtype 5 takes the name at index 4, while setBorderStyle below still
                    // receives 5. Subtype 4 itself never reaches this point.
                    int linkIndex = subType == 5 ? 4 : subType;

                    hyperlink.setAnchor(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[linkIndex]);
                    hyperlink.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[linkIndex]);
                    hyperlink.setMode(2);
                    hyperlink.setSubType(2);
                    hyperlink.setBorderStyle(subType);
                    hyperlink.setSize(document.nextId()); // choice: twin slide-link builders (ColorRegistry, UOF AbstractDocumentImporter setSize(bodyTree.getNextId())) set the size from the document record's next id
                }
            }

        } else if (actionType == 4) {

            // Action type 4 overwrites the name set above with a fixed title string and links
            // nothing.
            targetObject.setName(HyperlinkStrings.objectComboboxTitle);
            hyperlink = null;

        } else if (actionType == 8) {

            hyperlink = new FileLink();
            hyperlink.setMode(2);
            hyperlink.setSubType(2);
            hyperlink.setSize(document.nextId()); // choice: twin slide-link builders (ColorRegistry, UOF AbstractDocumentImporter setSize(bodyTree.getNextId())) set the size from the document record's next id
            hyperlink.setTypeAndPath(0, actionTargetName);
            hyperlink.setAnchor(actionTargetName);
        }

        // Every link built above gets the main sheet as its document. A null displayText leaves
        // the link's display name untouched.
        if (hyperlink != null) {

            hyperlink.setDocument(documentAttributeTable);

            if (displayText != null) {
                hyperlink.setDisplayName(displayText);
            }

            targetObject.setPaint(hyperlink);
        }

        // A positive actionLevel locks the target and stores the level. Only levels above 1 also
        // set contentText as the description, so level 1 leaves the description as it was.
        if (actionLevel > 0) {

            targetObject.setLocked(true);
            targetObject.setLevel(actionLevel);

            if (actionLevel > 1) {
                targetObject.setDescription(contentText);
            }
        }

    }

    /**
     * Replaces one of a shape's two style entries with lineStyle, then makes sure the other entry
     * exists. isLayoutPosition picks the side: true replaces the shape style reached through the
     * border index, and false replaces the attributes reached through the style index.
     * Integer.MAX_VALUE in either index means no entry. The old entry is removed from the sheet's
     * row 29 before the new one is set.
     */
    public static void applyBoundary(ShapeObject shapeObject, boolean isLayoutPosition, ShapeStyle lineStyle) {

        int fillIndex;

        if (isLayoutPosition) {
            fillIndex = shapeObject.getBorderIndex();
        } else {
            fillIndex = shapeObject.getStyleIndex();
        }

        if (fillIndex != Integer.MAX_VALUE) {
            shapeObject.getSheetRef().removeObject(29, fillIndex); // choice: the same missing setAttribute(29, index) of the first-commit twin fc.convert.RecordReader.applyTextRecord is joined to removeObject (the entry is released before it is replaced)
        }

        if (isLayoutPosition) {

            shapeObject.setShapeStyle(lineStyle);
            fillIndex = shapeObject.getBorderIndex();

            // The style's paint id is copied to the shape's sheet attribute only when it is a real
            // index. For negative values and Integer.MAX_VALUE, setSheetAttr is not called.
            int boundaryIndex = lineStyle.getPaintId();

            if (boundaryIndex >= 0 && boundaryIndex != Integer.MAX_VALUE) {
                shapeObject.setSheetAttr(boundaryIndex);
            }

        } else {

            shapeObject.setAttributes(lineStyle);

            fillIndex = shapeObject.getStyleIndex();
        }

        // Only the side opposite the one just replaced is checked. Example: after a layout
        // replacement, a shape with no style index receives new ShapeStyle(sheet, 1) through
        // setAttributes; after the other kind of replacement, a missing border entry receives new
        // ShapeStyle(sheet, 0).
        if (isLayoutPosition && shapeObject.getStyleIndex() == Integer.MAX_VALUE) {
            shapeObject.setAttributes(new ShapeStyle(shapeObject.getSheetRef(), 1));
        } else if (!isLayoutPosition && shapeObject.getBorderIndex() == Integer.MAX_VALUE) {
            shapeObject.setShapeStyle(new ShapeStyle(shapeObject.getSheetRef(), 0));
        }

    }

    /**
     * Writes record 5000. Inside it is record 5002, which holds a 4026 record, a string, and
     * record 5003 with the object list. available() is read as the current write position just
     * before each of the three outer headers. Each length is the distance from the record's start
     * to the end of the content minus 8, written 4 bytes into its header. Example: a 5003 record
     * starting at 100 whose content ends at 150 gets 42. All three records end at the same offset,
     * so each outer length covers the inner records.
     */
    public static void writeContainer(DataStream targetStream, Vector containerData) throws IOException {

        int startOffset = targetStream.available();

        ShapeUtil.writeRecord(5000, 15, 0, targetStream);

        int containerStartOffset = targetStream.available();

        ShapeUtil.writeRecord(5002, 15, 0, targetStream);
        ShapeUtil.writeRecord(4026, 0, 14, targetStream);

        targetStream.writeString("");

        int recordStartOffset = targetStream.available();

        ShapeUtil.writeRecord(5003, 0, 0, targetStream);

        writeObjectList(targetStream, containerData);

        int recordEndOffset = targetStream.available();

        // the record lengths are only known once the nested content is written
        targetStream.writeShortAt(recordStartOffset + 4, recordEndOffset - recordStartOffset - 8);
        targetStream.writeShortAt(containerStartOffset + 4, recordEndOffset - containerStartOffset - 8);
        targetStream.writeShortAt(startOffset + 4, recordEndOffset - startOffset - 8);
    }

    /**
     * Splits a record header read from sourceStream into headerInfo, which must have at least five
     * slots. Slot 0 keeps bits 4 to 15 of the first int (mask 0xFFF0) and slot 4 keeps its low 4
     * bits. Slot 1 is the next int, slot 2 is an unsigned byte, and slot 3 is available() plus
     * that byte, read after the byte. Example: a first int of 0x12345678 gives slot 0 = 0x5670 and
     * slot 4 = 8; bits 16 and up are dropped.
     */
    public static void readHeader(DataStream sourceStream, int[] headerInfo) {

        int headerValue = sourceStream.readInt();

        headerInfo[0] = 65520 & headerValue;
        headerInfo[1] = sourceStream.readInt();
        headerInfo[2] = sourceStream.readUnsignedByte();
        headerInfo[3] = sourceStream.available() + headerInfo[2];
        headerInfo[4] = headerValue & 15;
    }

    /**
     * Clamps the start and end to 1 to maxRows each, then shifts both by getRow() - 1 before
     * storing them as the show range. Example: maxRows 10, startRow 0, endRow 15 and getRow() 3
     * give a start of 3 and an end of 12. The two values are clamped separately, so a start above
     * the end stays above it. With maxRows below 1, a value under 1 still becomes 1 because that
     * test comes first.
     */
    public static void clampRange(PresentationModel model, int maxRows, int startRow, int endRow) {

        if (startRow < 1) {
            startRow = 1;
        } else if (startRow > maxRows) {
            startRow = maxRows;
        }

        startRow += model.getRow() - 1;
        model.setShowStartSlide(startRow); // choice: twin RecordReader.readPageLayout clamps and sets the show range with setShowStartSlide(index + getFirstIndex() - 1)

        if (endRow < 1) {
            endRow = 1;
        } else if (endRow > maxRows) {
            endRow = maxRows;
        }

        endRow += model.getRow() - 1;
        model.setShowEndSlide(endRow); // choice: as RecordReader.readPageLayout (setShowEndSlide)
    }

    /**
     * Moves up to two integer lists into the model as float arrays, dividing each value by 8 with
     * >> 3, which rounds toward negative infinity: 100 becomes 12 and -1 stays -1. direction 0
     * fills the A and B arrays, and any other value fills C and D. Each list is cleared once
     * copied. A null or empty list leaves the matching model array unchanged.
     */
    public static void applyTabStops(PresentationModel model, int direction, IntArrayList tabStopsA, IntArrayList tabStopsB) {

        if (tabStopsA != null) {

            int count = tabStopsA.size();

            if (count > 0) {

                float[] stops = new float[count];

                for (int i = 0; i < count; ++i) {
                    stops[i] = tabStopsA.at(i) >> 3;
                }

                if (direction == 0) {
                    model.setFloatsA(stops); // choice: guide list 0 of view 0, as RecordReader.applyTabStops; DocumentWriter.writeFillColors writes it from resetAttrs (FloatsA)
                } else {
                    model.setFloatsC(stops); // choice: list 0 of view 1, written from getLayoutWidth (FloatsC)
                }

                tabStopsA.clear();
            }
        }

        if (tabStopsB != null) {

            int count = tabStopsB.size();

            if (count > 0) {

                float[] stops = new float[count];

                for (int i = 0; i < count; ++i) {
                    stops[i] = tabStopsB.at(i) >> 3;
                }

                if (direction == 0) {
                    model.setFloatsB(stops); // choice: list 1 of view 0, written from getChildIds (FloatsB)
                } else {
                    model.setFloatsD(stops); // choice: list 1 of view 1, written from getKind (FloatsD)
                }

                tabStopsB.clear();
            }
        }
    }

    /**
     * Copies the strings in order into a new array and hands it to the model. A null vector leaves
     * the model untouched, while an empty one sets an empty array.
     */
    public static void setStringArray(PresentationModel model, Vector<String> strings) {

        if (strings != null) {

            int count = strings.size();
            String[] list = new String[count];

            for (int i = 0; i < count; ++i) {
                list[i] = strings.get(i);
            }

            model.setSlideNames(list); // choice: the sound file names by index; RecordReader:842-850 and SlideXmlLoader:4093-4100 copy the same Vector<String> into an array and hand it to setSlideNames
        }
    }

    /**
     * Sets a style's bullet from a name, matched case-insensitively against the entries of
     * OoxConstants.AUTO_NUMBER_TYPES in order, so the first equal entry wins. chars gives the
     * characters around a 0 char, for example {'(', 0, ')'}. dataBytes[0] is always one more than
     * the position of that 0: 2 for the three-char layouts and 1 for all others. type uses the
     * codes classifyNumberFormat takes, so entry 0 gives type 4 with "(n)", which classifies as 8.
     * Entries 6 to 9 and an unmatched name keep type 0.
     */
    public static void setBulletByName(TextStyle textStyle, String bulletName) {

        int type = 0;
        char[] chars;
        // Only the first of the nine data bytes is set here; the rest stay 0.
        byte[] dataBytes = new byte[9];

        if (OoxConstants.AUTO_NUMBER_TYPES[0].equalsIgnoreCase(bulletName)) {
            chars = new char[] { '(', 0, ')' };
            dataBytes[0] = 2;
            type = 4;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[1].equalsIgnoreCase(bulletName)) {
            chars = new char[] { '(', 0, ')' };
            dataBytes[0] = 2;
            type = 3;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[2].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
            type = 4;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[3].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
            type = 3;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[4].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '\uff0e' };
            dataBytes[0] = 1;
            type = 4;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[5].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '\uff0e' };
            dataBytes[0] = 1;
            type = 3;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[6].equalsIgnoreCase(bulletName)) {
            chars = new char[] { '(', 0, ')' };
            dataBytes[0] = 2;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[7].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[8].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[9].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[10].equalsIgnoreCase(bulletName)) {
            chars = new char[] { '(', 0, ')' };
            dataBytes[0] = 2;
            type = 2;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[11].equalsIgnoreCase(bulletName)) {
            chars = new char[] { '(', 0, ')' };
            dataBytes[0] = 2;
            type = 1;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[12].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
            type = 2;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[13].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
            type = 1;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[14].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 2;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[15].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 1;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[16].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
            type = 28;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[17].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
            type = 18;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[18].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
            type = 18;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[19].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '\uff0e' };
            dataBytes[0] = 1;
            type = 14;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[20].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
            type = 14;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[21].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 37;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[22].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
            type = 39;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[23].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 35;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[24].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
            type = 35;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[25].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '\uff0e' };
            dataBytes[0] = 1;
            type = 36;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[26].equalsIgnoreCase(bulletName)) {
            chars = new char[1];
            dataBytes[0] = 1;
            type = 36;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[27].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 17;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[28].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '-' };
            dataBytes[0] = 1;
            type = 46;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[29].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '-' };
            dataBytes[0] = 1;
            type = 48;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[30].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '-' };
            dataBytes[0] = 1;
            type = 47;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[31].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '\uff0e' };
            dataBytes[0] = 1;
            type = 53;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[32].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
            type = 53;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[33].equalsIgnoreCase(bulletName)) {
            chars = new char[] { '(', 0, ')' };
            dataBytes[0] = 2;
            type = 53;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[34].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 54;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[35].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
            type = 54;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[36].equalsIgnoreCase(bulletName)) {
            chars = new char[] { '(', 0, ')' };
            dataBytes[0] = 2;
            type = 54;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[37].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 50;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[38].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 51;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[39].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, ')' };
            dataBytes[0] = 1;
            type = 51;
        } else if (OoxConstants.AUTO_NUMBER_TYPES[40].equalsIgnoreCase(bulletName)) {
            chars = new char[] { 0, '.' };
            dataBytes[0] = 1;
            type = 49;
        } else {
            // An unmatched name gets a 0 char followed by the digit '0'.
            chars = new char[] { '\0', '0' };
            dataBytes[0] = 1;
        }

        textStyle.setType((byte) type);
        textStyle.setChars(chars);
        textStyle.setDataBytes(dataBytes);
    }

    /**
     * Turns the style into a fixed-character bullet: dynamic off, first data byte cleared, type
     * 23, then the given chars. Each flag is written only when it differs, and a null data array
     * stays null. resetBulletByName sets the same type but turns dynamic on.
     */
    public static void setBulletChars(TextStyle textStyle, char[] chars) {

        if (textStyle.isDynamic()) {
            textStyle.setDynamic(false);
        }

        if (textStyle.getDataBytes() != null && textStyle.getDataBytes()[0] != 0) {
            textStyle.getDataBytes()[0] = 0;
        }

        if (textStyle.getType() != 23) {
            textStyle.setType((byte) 23);
        }

        textStyle.setChars(chars);
    }

    /**
     * Sets the style manager's isFc flag and turns add-no-space-for-shift off. The change is made
     * on a SimpleAttributeSet built from the document's attributes, and that set is then stored
     * back with setDocAttributes.
     */
    public static void initDocumentAttributes(WPDocument document, AttributeStyleManager styleManager) {

        styleManager.isFc = true;

        SimpleAttributeSet attributes = new SimpleAttributeSet(document.getAttributes(null));
        styleManager.setAddNoSpaceForShift(attributes, false);

        document.setDocAttributes(attributes);
    }

    /**
     * Registers a font descriptor under requestedName with a substitute name taken from fixed
     * lists, passing charset and the bytes {family, fontStyle}. Names are compared exactly and
     * case-sensitively, which is why both "Times" and "times new roman" appear, and the first
     * matching branch wins. A name on no list is still registered, with a null substitute.
     */
    public static void mapFontName(String requestedName, int family, int charset, int fontStyle, DoorsRecord document) {

        String fallbackName;

        if ("Monotype Sorts".equals(requestedName)) {

            // Monotype Sorts is resolved by the font's other fields. Family 2 with charset 4 or 6,
            // or with fontStyle 0 or 2, gives Wingdings. Family 0 with fontStyle 0 and charset 0
            // gives Arial. Anything else gives Times New Roman; for example, family 2, charset 0
            // and fontStyle 1 give Times New Roman.
            if ((family == 2 && (charset == 4 || charset == 6 || fontStyle == 2 || fontStyle == 0))) {
                fallbackName = "Wingdings";
            } else if (family == 0 && (fontStyle == 0) && charset == 0) {
                fallbackName = "Arial";
            } else {
                fallbackName = "Times New Roman";
            }

        } else if ("MT Extra".equals(requestedName) || "Wingdings 2".equals(requestedName) || "".equals(requestedName)) {

            fallbackName = "Symbol";

        } else if ("".equals(requestedName) || "".equals(requestedName) || "".equals(requestedName)) {

            fallbackName = "";

        } else if ("".equals(requestedName) || "".equals(requestedName)) {

            fallbackName = "";

            if ("".equals(requestedName)) {
                FontNameUtil.registerFont(document.getDocument(), new FontDescriptor(null, "", (byte) charset, "", new byte[] { (byte) family, (byte) fontStyle }));
            } else {
                FontNameUtil.registerFont(document.getDocument(), new FontDescriptor(null, "", (byte) charset, "", new byte[] { (byte) family, (byte) fontStyle }));
            }

            FontNameUtil.registerFont(document.getDocument(), new FontDescriptor(null, "", (byte) 0, "Arial Unicode MS", new byte[] { 0, 0 }));

        } else if ("FrizQuadrata BT".equals(requestedName) || "Times".equals(requestedName) || "Siemens Sans".equals(requestedName) || "".equals(requestedName) || "Goudy".equals(requestedName) || "times new roman".equals(requestedName) || "".equals(requestedName) || "Goudy Old Style".equals(requestedName) || "pinyin".equals(requestedName)) {

            fallbackName = "Times New Roman";

        } else if ("OpenSymbol".equals(requestedName) || "Arial MT Black".equals(requestedName) || "Staccato222 BT".equals(requestedName) || "Anastasia".equals(requestedName) || "Times-Roman".equals(requestedName) || "Helvetica-Bold".equals(requestedName) || "Helvetica 55 Roman".equals(requestedName) || "MS UI Gothic".equals(requestedName)) {

            fallbackName = "Arial";

        } else if ("CourierPS".equals(requestedName) || "Courier (W1)".equals(requestedName) || "Andale Mono".equals(requestedName)) {

            fallbackName = "Courier New";

        } else if ("Arial OUP".equals(requestedName) || "Math B".equals(requestedName) || "Sports".equals(requestedName) || "Map Symbols".equals(requestedName) || "Legend".equals(requestedName) || "CommonBullets".equals(requestedName) || "ScriptBlack".equals(requestedName) || "ZapfDingbats".equals(requestedName) || "Zapf Dingbats".equals(requestedName) || "MS Outlook".equals(requestedName)) {

            fallbackName = "Wingdings";

        } else if ("".equals(requestedName)) {

            fallbackName = "";

        } else if ("".equals(requestedName) || "".equals(requestedName)) {

            fallbackName = "Arial Unicode MS";

        } else if ("".equals(requestedName) || "STKaiti".equals(requestedName)) {

            fallbackName = "";

        } else if ("\u65b9\u6b63\u9b4f\u7891\u7b80\u4f53".equals(requestedName) || "".equals(requestedName) || "".equals(requestedName) || "".equals(requestedName) || "Arial Unicode MS".equals(requestedName) || "".equals(requestedName) || "\u65b9\u6b63\u5f69\u4e91\u7b80\u4f53".equals(requestedName) || "Shruti".equals(requestedName) || "\u65b9\u6b63\u5c0f\u6807\u5b8b\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u7c97\u5b8b\u7b80\u4f53".equals(requestedName) || "".equals(requestedName) || "\u7ecf\u5178\u7a7a\u53e0\u5706\u7b80".equals(requestedName) || "\u65b9\u6b63\u7efc\u827a\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u5927\u9ed1\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u7425\u73c0\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u51c6\u5706\u7b80\u4f53".equals(requestedName) || "".equals(requestedName) || "\u6587\u9f0e\u7279\u7c97\u5b8b\u7b80".equals(requestedName) || "\u6c49\u9f0e\u7b80\u4e2d\u884c\u4e66".equals(requestedName) || "\u65b9\u6b63\u8d85\u7c97\u9ed1\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u7c97\u5706\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u65b0\u8212\u4f53\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u884c\u6977\u7b80\u4f53".equals(requestedName) || "\u65b9\u6b63\u5eb7\u4f53\u7b80\u4f53".equals(requestedName) || "".equals(requestedName) || "\u65b9\u6b63\u9ec4\u8349\u7b80\u4f53".equals(requestedName) || "".equals(requestedName) || "Segoe Light".equals(requestedName) || "Segoe Semibold".equals(requestedName) || "Arial Euro".equals(requestedName) || "Segoe".equals(requestedName)) {

            fallbackName = "";

        } else if ("\uac00\ub294\uac01\uc9c4\uc81c\ubaa9\uccb4".equals(requestedName) || "".equals(requestedName)) {

            fallbackName = "Batang";

        } else if ("CordiaUPC".equals(requestedName)) {

            fallbackName = "Tahoma";

        } else if ("Arial MT Black".equals(requestedName)) {

            fallbackName = family == 0 && fontStyle == 0 && charset == 0 ? "MS Mincho" : "Arial";

        } else {

            if ("".equals(requestedName)) {
                fallbackName = "MS PMincho";
            } else if ("Papyrus".equals(requestedName)) {
                fallbackName = "Comic Sans MS";
            } else if ("".equals(requestedName)) {
                fallbackName = "Gulim";
            } else if ("Benguiat Bk BT".equals(requestedName)) {
                fallbackName = "Book Antiqua";
            } else {
                fallbackName = null;
            }

        }

        // Every branch ends here, so requestedName is registered exactly once, even by branches
        // that registered other descriptors above.
        FontNameUtil.registerFont(document.getDocument(), new FontDescriptor(null, requestedName, (byte) charset, fallbackName, new byte[] { (byte) family, (byte) fontStyle }));
    }

    /**
     * For every animation in every group, empties the record's row 76 cell at the animation's
     * frame-group column. A null or empty list does nothing, and null animations are skipped.
     */
    public static void clearShapeRefs(Vector<ShapeGroup> slideGroups, DoorsRecord document) {

        if (slideGroups != null && slideGroups.size() > 0) {

            for (int i = 0; i < slideGroups.size(); ++i) {

                ShapeGroup group = slideGroups.get(i);

                for (int j = 0; j < group.shapeCount(); ++j) {

                    TextAnimation animation = group.getShape(j);

                    if (animation != null) {
                        document.setObject(76, animation.getFrameGroup(), null); // choice: the effect's row-76 slot (the id ShapeGroup.insertShapeAt stores with setFrameGroup, PresentationController:1473 reads it back as the row-76 column) is emptied as the first-commit ShapeObject empties a row-49 slot (setObject(49, id, null))
                    }
                }
            }
        }
    }

    /**
     * True only for a body-type field that is the second kind-14 shape on the slide, because
     * findFirstField with allowDuplicates true skips the first match. When usesBodyIndex() holds,
     * this is the same shape that findPreferredField returns for slot 2. Shapes are compared by
     * object id.
     */
    public static boolean isPrimaryField(EditableObject field, ShapeGroup2 slide) {

        if (!ColorHelper.isBodyType(field.getBorderValue())) {
            return false;
        }

        EditableObject titleField = findFirstField(slide, 14, true);

        return titleField != null && field.getObjectId() == titleField.getObjectId();
    }

    /**
     * Decides whether a placeholder fits the layout through its link index. A fill style of type
     * 16 or a negative index rules the field out. A title-type field must have index 0. A
     * body-type field must have index 1 or 2 and, when a fill style exists, a body-type slot at
     * that index. With allowSubtitleOnly, only index 2 counts, and a fill style with
     * usesBodyIndex() is then required. Any other type is never active. Example: a body field at
     * index 2 on a layout without usesBodyIndex() passes with allowSubtitleOnly false and fails
     * with it true.
     */
    public static boolean isActiveField(EditableObject field, ShapeGroup2 slide, boolean allowSubtitleOnly) {

        LayoutInfo fillStyle = slide.getFillStyle();

        if (fillStyle != null && fillStyle.getType() == 16) {
            return false;
        }

        int indexValue = field.getLinkIndex();

        if (indexValue < 0) {
            return false;
        }

        int typeCode = field.getBorderValue();

        if (ColorHelper.isTitleType(typeCode)) {

            return indexValue == 0;

        } else if (ColorHelper.isBodyType(typeCode)) {

            if (fillStyle != null && !ColorHelper.isBodyType(fillStyle.getSlot(indexValue))) {
                return false;
            }

            if (allowSubtitleOnly) {
                return indexValue == 2 && fillStyle != null && fillStyle.usesBodyIndex();
            }

            return indexValue == 1 || indexValue == 2;
        }

        return false;
    }

    /**
     * A slide with no compose element is never attached. Otherwise the expression reduces to
     * !getTextStyle() || !hasEmptySpacing(...), so hasEmptySpacing runs only when the text style
     * flag is true, and the slide is attached unless it returns true.
     */
    public static boolean isShapeAttached(Slide slide, DoorsRecord document) {

        if (slide.getComposeElement() == null) {
            return false;
        }

        return !slide.getTextStyle() || slide.getTextStyle() && !hasEmptySpacing(slide.getOrCreateComposeElement(), document);
    }

    /**
     * Reads the elements at columns 0 and 1 of the compose element's start row and fetches each
     * one's shared attribute shorts from the record cache under two fixed keys. The result is true
     * only when the column 1 element has no shorts and the column 0 element has exactly 3, or
     * exactly 6 including -328. Both elements must exist and have the cast types.
     */
    public static boolean hasEmptySpacing(ComposeElement composeElement, DoorsRecord document) {

        int startParaRow = composeElement.getStartParaRow(null);
        AttributeTable attrTable = document.getDocument().getRecordCache();

        TextRangeElement paragraphRange = (TextRangeElement) document.getOwner().getElementAt(startParaRow, 0);
        short[] paraAttrs = attrTable.getShorts(268435469, paragraphRange.getSharedAttrIndex());

        TextLeafElement characterRange = (TextLeafElement) document.getOwner().getElementAt(startParaRow, 1);
        short[] charAttrs = attrTable.getShorts(268435470, characterRange.getSharedAttrIndex());

        return charAttrs.length == 0 && (paraAttrs.length == 3 || paraAttrs.length == 6 && AttributeTextBuilder.containsAttrSafe(paraAttrs, -328));
    }

    /**
     * True only when the whole text is a single carriage return or a single line feed. A "\r\n"
     * pair has length 2 and gives false, as do null and empty text.
     */
    public static boolean isLineBreak(TextObject textObject) {

        String text = textObject.getTextString();

        if (text != null && text.length() == 1) {
            return text.equals("\r") || text.equals("\n");
        }

        return false;
    }

    /**
     * The three names are compared exactly, so "arial" counts as not default. A null name throws
     * NullPointerException from equals.
     */
    public static boolean isNotDefaultFont(String fontFamilyName) {
        return !fontFamilyName.equals("Times New Roman") && !fontFamilyName.equals("Tahoma") && !fontFamilyName.equals("Arial");
    }

    /**
     * Looks up the descriptor registered for fontName and returns three bytes: the first extra
     * byte, the descriptor's char set, then the second extra byte. No descriptor, or fewer than
     * two extra bytes, gives null.
     */
    public static byte[] getFontInfo(String fontName, DoorsRecord document) {

        FontDescriptor descriptor = FontNameUtil.findFontDescriptor(document.getDocument(), fontName);

        if (descriptor == null && "".equals(fontName)) {
            descriptor = FontNameUtil.findFontDescriptor(document.getDocument(), "");
        }

        // choice: the FontEntityAtom bytes mapFontName stores as the extra data ({lfCharSet, lfPitchAndFamily}; the font type byte is the charSet slot), as BinaryRecordWriter.writeFonts reads extra[0] as the charset
        if (descriptor != null && descriptor.getExtraData() != null && descriptor.getExtraData().length > 1) {
            return new byte[] { descriptor.getExtraData()[0], descriptor.getCharSet(), descriptor.getExtraData()[1] };
        }

        return null;
    }

    /**
     * Makes a start and end relative to offset. Negative values become 0, and a range of 0 to 0 is
     * returned unchanged. Otherwise both values move down by offset - 1, and an end that falls to
     * 0 or below is replaced by the shifted start. Example: 5 and 8 with offset 3 give {3, 6}, and
     * 5 and 0 with offset 3 give {3, 3}. The shifted start can be negative: 1 with offset 5 gives
     * -3.
     */
    public static int[] computeRange(int startIndex, int endIndex, int offset) {

        if (startIndex < 0) {
            startIndex = 0;
        }

        if (endIndex < 0) {
            endIndex = 0;
        }

        if (startIndex != 0 || endIndex != 0) {

            startIndex -= offset - 1;
            endIndex -= offset - 1;

            if (endIndex <= 0) {
                endIndex = startIndex;
            }
        }

        return new int[] { startIndex, endIndex };
    }

    // Fills a 256x256 table with bytes from a fixed-seed linear congruential generator.
    public static int[][] buildNoiseTable() {

        int[][] table = new int[256][256];

        int seed = 1;

        for (int row = 0; row < 256; ++row) {
            for (int col = 0; col < 256; ++col) {

                // Each step computes seed * 214013 + 2531011 in int arithmetic, which wraps modulo
                // 2^32, and keeps bits 16 to 30, a value from 0 to 32767. From seed 1, the first
                // step is 2745024 >> 16 = 41, so cell [0][0] has 41 in its low byte.
                int step1 = (2531011 + seed * 214013) >> 16 & 0x7fff;
                int step2 = (2531011 + step1 * 214013) >> 16 & 0x7fff;
                int step3 = (2531011 + step2 * 214013) >> 16 & 0x7fff;

                // The fourth draw becomes the seed for the next cell, so each cell uses four draws
                // and every call builds the same table.
                seed = (2531011 + step3 * 214013) >> 16 & 0x7fff;

                int channel1 = step1 % 256;
                int channel2 = step2 % 256;
                int channel3 = step3 % 256;
                int channel4 = seed % 256;

                // Packs the four draws as bytes, the first in the low byte and the fourth in the
                // top byte. A top byte of 128 or more makes the int negative.
                table[row][col] = channel4 << 24 | channel3 << 16 | channel2 << 8 | channel1;
            }
        }

        return table;
    }

    /**
     * Returns 0 for locales 0, 1028, 1031, 1041 and 2052, and 1 for any other. Those five are the
     * locales that lookupTableValue sends to the 1028, 1041 or 2052 branches.
     */
    public static int isCustomLocale(int locale) {
        return locale != 0 && locale != 1028 && locale != 1031 && locale != 1041 && locale != 2052 ? 1 : 0;
    }

    /**
     * Picks an entry from one of four ClassIdConstants arrays by fontName: 0 primary, 1 secondary,
     * 2 tertiary, 3 quaternary. It returns 0 when familyCode is past the end of the chosen array.
     * fontName 4 always gives 1, and any other fontName gives 0.
     */
    public static int lookupMetric(int fontName, int familyCode) {

        int chars;

        if (fontName == 0 && familyCode < ClassIdConstants.PRIMARY_CODES.length) {
            chars = ClassIdConstants.PRIMARY_CODES[familyCode];
        } else if (fontName == 2 && familyCode < ClassIdConstants.TERTIARY_CODES.length) {
            chars = ClassIdConstants.TERTIARY_CODES[familyCode];
        } else if (fontName == 1 && familyCode < ClassIdConstants.SECONDARY_CODES.length) {
            chars = ClassIdConstants.SECONDARY_CODES[familyCode];
        } else if (fontName == 3 && familyCode < ClassIdConstants.QUATERNARY_CODES.length) {
            chars = ClassIdConstants.QUATERNARY_CODES[familyCode];
        } else if (fontName == 4) {
            chars = 1;
        } else {
            chars = 0;
        }

        return chars;
    }

    /**
     * Maps alignments 1, 2 and 3 to 0, 1 and 3. Every other value, including 0, gives 2.
     */
    public static int mapAlignment(short textAlignment) {

        switch (textAlignment) {

        case 1:
            return 0;

        case 2:
            return 1;

        case 3:
            return 3;

        default:
            return 2;
        }
    }

    /**
     * Checks a field with isActiveField, applying the strict slot 2 rule only when isPrimaryField
     * holds. The second kind-14 body shape must therefore sit at index 2 on a layout using body
     * index, while other fields follow the normal title and body rules.
     */
    public static boolean isResolvedField(EditableObject field, ShapeGroup2 slide) {
        return isActiveField(field, slide, isPrimaryField(field, slide));
    }

    /**
     * A null text throws NullPointerException from equals, so callers must pass a string.
     */
    public static boolean isNotEmpty(String text) {
        return !text.equals("");
    }

    /**
     * Makes the style a dynamic bullet of type 23 with no chars, stores bulletName as its path and
     * turns the grouped flag on. setBulletChars is the counterpart that turns dynamic off and
     * supplies chars.
     */
    public static void resetBulletByName(TextStyle textStyle, String bulletName) {

        textStyle.setChars(new char[0]);
        textStyle.setType((byte) 23);
        textStyle.setDynamic(true);
        textStyle.setPath(bulletName);
        textStyle.setGrouped(true);
    }

    /**
     * Writes record 4012, then one entry per list item, and patches the record's length at the end
     * with the same minus-8 rule as writeContainer. An Integer -2 stops the list. -1 calls
     * setMark(12). -4 writes a fixed entry between setMark(2) and setMark(10). Any other number
     * writes seek(128) and skip(value) between setMark(2) and setMark(6). An int[] writes its
     * first two values after a fixed prefix, and items of any other type write nothing.
     */
    private static void writeObjectList(DataStream targetStream, Vector objects) throws IOException {

        int startOffset = targetStream.available();

        ShapeUtil.writeRecord(4012, 0, 0, targetStream);

        for (int i = 0; i < objects.size(); ++i) {

            if (objects.get(i) instanceof Integer) {

                // -2 marks the end of the list
                if (((Integer) objects.get(i)).intValue() == -2) {
                    // Leaving the loop skips every later item, int[] ones included, while the
                    // length below is still patched.
                    break;
                }

                int objectValue = (Integer) objects.get(i);

                if (objectValue == -1) {
                    targetStream.setMark(12);
                } else {

                    // Every number other than -1 starts with setMark(2), both -4 and plain values.
                    targetStream.setMark(2);

                    if (objectValue == -4) {
                        targetStream.setPosition(32770); // choice: two bytes high first, the masks 0x02800000 (bulletBlip, bulletHasScheme) as DocumentWriter's defaultHeader {0, 0, -128, 2, -1, -1, ...} and WpRecordReader.readNumberingTable read them
                        targetStream.writeShort(65535);
                        targetStream.setMark(10);
                    } else {
                        targetStream.seek(128);
                        targetStream.skip(objectValue); // choice: four bytes low first (bulletBlipRef and two zero bytes of the TextCFException9 masks), so the entry is 14 bytes as setMark(6) completes it; DocumentWriter writes the picture index with skip too (writeHeader's length)
                        targetStream.setMark(6);
                    }
                }

            } else if (objects.get(i) instanceof int[]) {

                // Each int[] must have at least two entries. Only [0] and [1] are written, each
                // through seek, after the fixed 3 and 1 ints and before setMark(8).
                int zValue1 = ((int[]) objects.get(i))[0];
                int zValue2 = ((int[]) objects.get(i))[1];

                targetStream.setMark(3);
                targetStream.writeInt(3);
                targetStream.writeInt(1);

                targetStream.setMark(1);

                targetStream.seek(zValue1);

                targetStream.seek(zValue2);
                targetStream.setMark(8);
            }
        }

        int bodyLength = targetStream.available() - startOffset - 8;

        targetStream.writeShortAt(startOffset + 4, bodyLength);
    }

    /**
     * Maps 0 and 2 to 2052 and 1 to 1033. Any other value gives 0, which mapFormatCode handles
     * with its last table, the same as 1033.
     */
    public static int toLocaleId(int locale) {

        switch (locale) {

        case 0:
            return 2052;

        case 1:
            return 1033;

        case 2:
            return 2052;
        }

        return 0;
    }

    /**
     * Maps a plain index to a direction code per shape kind. It follows mapShapeCode's table but
     * has no effect types: kinds 4 and 6 share one rule, and kind 5 joins 14 and 19. Unknown kinds
     * and indexes give 0.
     */
    public static int mapStyleIndex(int shapeKind, int index) {

        switch (shapeKind) {

        case 2: {

            switch (index) {

            case 0:
                return 4;

            case 1:
                return 8;

            case 2:
                return 2;

            case 3:
                return 1;

            case 4:
                return 12;

            case 5:
                return 6;

            case 6:
                return 9;

            case 7:
                return 3;

            default:
                return 0;
            }
        }

        case 3: {
            return index == 0 ? 10 : 5;
        }

        case 4:
        case 6: {

            // Any non-zero index gives 32, so kinds 4 and 6 never give 0 here.
            return index != 0 ? 32 : 16;
        }

        case 7: {

            switch (index) {

            case 0:
                return 4;

            case 1:
                return 8;

            case 2:
                return 2;

            case 3:
                return 1;

            default:
                return 0;
            }
        }

        case 8:
        case 13: {

            return index == 1 ? 32 : 16;
        }

        case 12: {

            switch (index) {

            case 0:
                return 4;

            case 1:
                return 8;

            case 2:
                return 2;

            case 3:
                return 1;

            default:
                return 0;
            }
        }

        case 5:
        case 14:
        case 19: {

            return index == 1 ? 5 : 10;
        }

        // Case 16 gives 26, 42, 21 and 37, which equal mapShapeCode's 0x1a, 0x2a, 0x15 and 0x25.
        case 16: {

            switch (index) {

            case 0:
                return 26;

            case 1:
                return 42;

            case 2:
                return 21;

            case 3:
                return 37;
            }

            return 0;
        }

        case 17: {

            switch (index) {

            case 0:
                return 10;

            case 1:
                return 4;

            case 2:
                return 8;

            case 3:
                return 2;

            case 4:
                return 1;

            default:
                return 0;
            }
        }

        case 18: {

            switch (index) {

            case 0:
                return 12;

            case 1:
                return 9;

            case 2:
                return 6;

            case 3:
                return 3;

            default:
                return 0;
            }
        }

        case 21: {

            switch (index) {

            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            case 4:
                return 8;

            default:
                return 0;
            }
        }

        case 22: {

            switch (index) {

            case 0:
                return 4;

            case 1:
                return 8;

            case 2:
                return 2;

            case 3:
                return 1;

            default:
                return 0;
            }
        }

        // Kind 23 gives 16, 528 (0x210) and 272 (0x110) for indexes 0 to 2, as mapShapeCode does
        // for effect type 0. Indexes 3 to 5 give 20 (0x14), 24 (0x18) and 120 (0x78).
        case 23: {

            switch (index) {

            case 0:
                return 16;

            case 1:
                return 528;

            case 2:
                return 272;

            case 3:
                return 20;

            case 4:
                return 24;

            case 5:
                return 120;

            default:
                return 0;
            }
        }

        default:
            return 0;
        }
    }
}
