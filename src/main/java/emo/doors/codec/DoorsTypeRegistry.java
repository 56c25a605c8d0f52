/*
 * Converts between Java classes, class-name strings and integer type ids, and builds empty objects
 * back from those ids. classInfoCode packs a class's id into the high 32 bits of a long and its
 * array depth into the low bits. toTypeId folds that long into one int, and typeIdOf chains the
 * two steps. typeIdOfName finds a name in classNames and returns the classTypeIds entry at the
 * same index, while newInstance and newArray go the other way, from an id to a fresh object or a
 * typed array. For example "app.doors.CellRange" gives 983040, from which newInstance builds a
 * CellRange and newArray a CellRange[].
 */
package emo.doors.codec;

import emo.commonkit.font.FontDescriptor;
import app.doors.DoorsSheet;
import app.doors.CellRange;
import emo.doors.object.FormulaCommonError;
import emo.pg.model.shape.SlideObject;
import emo.simpletext.layout.LayoutBox;
import emo.simpletext.layout.TextBlock;
import emo.simpletext.model.ComposeElement;
import emo.sheet.Cell;
import emo.sheet.data.Formula;
import app.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.SheetNode;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Static registry for constructing DoorsObject instances by type ID.
 * Contains the type ID constants, class-to-typeId mappings, and the
 * newInstance factory.
 */
public final class DoorsTypeRegistry {

    /**
     * Fully qualified names in Class.getName form, with $ for a nested class as at index 119; only
     * typeIdOfName reads them. The index is the only link to classTypeIds: the name at index i
     * pairs with classTypeIds[i]. An entry inserted here must therefore go in at the same index
     * there, or every later name would map to its neighbour's id.
     */
    public static String[] classNames = {
            "app.doors.CellRange",                        // 0
            "app.doors.DoorsSheet",                       // 1
            "emo.drawing.shape.ShapeObject",               // 2
            "emo.doors.SolidGeneralObject",                // 3
            "emo.elbow.ShapeObject",                       // 4
            "app.wp.control.TextObject",                   // 5
            "emo.elbow.ElbowConnector",                    // 6
            "emo.elbow.AdjustableShape",                   // 7
            "emo.cpt.Line",                                // 8
            "emo.shape.bezier.AnimationObject",            // 9
            "emo.elbow.Connector2",                        // 10
            "emo.elbow.ArcShape",                          // 11
            "emo.ole.embed.EmbeddedPicture",                // 12
            "emo.shape.TextArtShape",                      // 13
            "emo.graphics.shapes.Pipe",                    // 14
            "emo.style.PictureObject",                     // 15
            "emo.table.model.FTModel",                     // 16
            "emo.commonkit.barcode.BarcodeObject",          // 17
            "emo.ss.embed.EmbedTable",                      // 18
            "emo.net.onlinediscussion.SSRangeCells",        // 19
            "emo.commonkit.font.FontDescriptor",            // 20
            "emo.equ.control.EquationContent",             // 21
            "emo.drawing.shape.GroupShape2",               // 22
            "emo.drawing.shape.ObjectContainer",           // 23
            "emo.equ.funcgraph.object.FuncAxis",           // 24
            "emo.equ.funcgraph.object.FuncCoordinates",    // 25
            "emo.equ.funcgraph.object.FuncGraph",          // 26
            "emo.simpletext.model.TextRangeElement",       // 27
            "emo.simpletext.model.ComposeElement",         // 28
            "emo.simpletext.model.TextLeafElement",        // 29
            "emo.doors.GeneralTextObject",                 // 30
            "emo.simpletext.segment.TextSegment",          // 31
            "emo.simpletext.layout.ParagraphInfo",         // 32
            "emo.simpletext.layout.TextBlock",             // 33
            "emo.simpletext.layout.LayoutBox",             // 34
            "emo.wp.funcs.bookmark.Bookmark",              // 35
            "emo.simpletext.style.RangeStyle",             // 36
            "emo.simpletext.style.TextStyle",              // 37
            "emo.simpletext.edit.TextRun",                 // 38
            "app.ui.widget.FloatingLayout",                // 39
            "emo.simpletext.table.zoom.ZoomData2",         // 40
            "app.ui.widget.CharFormat",                    // 41
            "emo.wp.pastelink.BookmarkRangeLink",          // 42
            "emo.wp.pastelink.PasteLinkRange",             // 43
            "emo.system.link.paste.CellRef",               // 44
            "app.ui.widget.TextEffectStyle",               // 45
            "emo.ss.model.data.RangeObject",               // 46
            "emo.ss.link.MultiRangeLink",                  // 47
            "emo.ss.link.CellRangeLink",                   // 48
            "emo.system.link.paste.ShapeLink",             // 49
            "emo.system.link.paste.ShapeLinkAction",       // 50
            "emo.pg.model.PresentationModel",              // 51
            "emo.style2.NamedIndexList",                    // 52
            "emo.style2.LayoutInfo",                       // 53
            "emo.pg.model.group.ShapeGroup",               // 54
            "emo.pg.model.shape.TextAnimation",            // 55
            "emo.style2.ShapeStyle",                       // 56
            "emo.commonkit.link.FileLink",                 // 57
            "emo.commonkit.media.MediaObject",             // 58
            "emo.commonkit.media.PlayableMedia",           // 59
            "emo.commonkit.media.PlaceholderMediaObject",  // 60
            "emo.tools.formatinfo.InfoPicture",            // 61
            "emo.pg.model.shape.SlideObject",              // 62
            "emo.style2.ColorScheme",                      // 63
            "emo.pg.model.group.Slide",                    // 64
            "emo.pg.model.group.MasterSlide",              // 65
            "emo.pg.model.group.TitleSlide",               // 66
            "emo.pg.model.group.BackgroundSettings",       // 67
            "emo.pg.model.group.SelectableShapes",         // 68
            "emo.pg.model.group.SlidePlaceholder",         // 69
            "emo.sheet.Cell",                              // 70
            "emo.sheet.MergeMarker",                       // 71
            "emo.sheet.StyledCell",                        // 72
            "emo.sheet.data.Formula",                      // 73
            "emo.ss.model.data.ProtectedRange",            // 74
            "emo.sheet.data.CellAttribute",                // 75
            "emo.doors.object.NamedDoorsObject",           // 76
            "emo.ss.model.data.DefinedName",               // 77
            "emo.ss.model.data.DoorsSheetItem",            // 78
            "emo.style.DoorRecord",                        // 79
            "emo.doors.object.FormulaCommonError",         // 80
            "emo.attr.ShapeStyleAttr",                     // 81
            "emo.attr.DefaultOptionAttr",                  // 82
            "emo.attr.FlagAttr",                           // 83
            "emo.attr.LinkIndexAttr",                      // 84
            "emo.attr.OpacityAttr",                        // 85
            "emo.attr.PlaceholderAttr",                    // 86
            "emo.attr.ScaleAttr",                          // 87
            "emo.attr.RotationAttr",                       // 88
            "emo.attr.LinkAttr",                           // 89
            "emo.attr.OffsetAttr",                         // 90
            "emo.attr.LayerAttr",                          // 91
            "emo.attr.ClipItemAttr",                       // 92
            "emo.chart.attr.ChartObject",                  // 93
            "emo.equ.model.RootNode",                      // 94
            "emo.equ.model.FaucetNode",                    // 95
            "emo.equ.model.ObjectNode",                    // 96
            "emo.equ.model.MonoTemplate",                  // 97
            "emo.equ.model.SpecialTemplate",               // 98
            "emo.equ.model.SingleTemplate",                // 99
            "emo.equ.model.ShapeTemplate",                 // 100
            "emo.equ.model.Element",                       // 101
            "emo.eiobeans.com.MacroComponentContainer",     // 102
            "emo.doors.codec.CacheRef",                    // 103
            "emo.doors.codec.FileRef",                     // 104
            "emo.macro.model.EIOComponent",                // 105
            "emo.macro.model.MacroBean",                   // 106
            "emo.macro.model.MacroClass",                  // 107
            "emo.macro.model.ProjectInfo",                 // 108
            "emo.macro.model.SaveJavaFileClass",           // 109
            "emo.macro.model.SaveUserFormClass",           // 110
            "emo.macro.model.UserForm",                    // 111
            "emo.macro.model.FormClass",                   // 112
            "emo.macro.model.ProductClass",                // 113
            "emo.macro.model.ProductElement",              // 114
            "emo.macro.model.OtherComponent",              // 115
            "emo.macro.model.SSComponent",                 // 116
            "emo.macro.model.ComponentClass",              // 117
            "emo.wp.model.SheetNode",                      // 118
            "emo.wp.model.SheetNode$SubNode",              // 119
            "emo.table.model.copy.FTClipInfo",             // 120
            "emo.simpletext.model.SimpleAttributeSet",     // 121
            "emo.doors.codec.NullDoorsObject",             // 122
            "app.doors.ImagePictureObject",                // 123
            "emo.doors.DataPath",                          // 124
            "app.doors.CellIndexList",                     // 125
            "emo.doors.DoorsRefArray",                     // 126
            "emo.neiobeans.EIOBean",                       // 127
            "emo.ss.model.FieldSchema"                     // 128
    };

    /**
     * Read by typeIdOfName at the same index as the matching classNames entry. Many of these ids
     * are also case labels in newInstance, so changing one here without changing its case breaks
     * the trip from name to object. Index 122 holds 65535, the same value NullDoorsObject reports
     * from getDoorsObjectType.
     */
    public static int[] classTypeIds = {
            983040, 1245184, 1769472, 1794048, 1835008,
            3670016, 1847296, 1847552, 1851392, 4849664,
            1843200, 1839104, 1708032, 1855488, 1859584,
            1703936, 4521984, 4587520, 4653056, 4718592,
            4784128, 1376256, 1777664, 1773568, 1781760,
            1789952, 1785856, 4259840, 995328, 4325376,
            4329472, 3801088, 3342336, 3473408, 3407872,
            3735552, 3932160, 3866624, 4063232, 4128768,
            4194304, 3997696, 3604480, 3538944, 2031616,
            917504, 4390912, 3211264, 3276800, 2097152,
            2162688, 2686976, 2621440, 2555904, 2424832,
            2293760, 2228224, 1966080, 1716224, 1716480,
            1716736, 1720320, 2359296, 2490368, 3358720,
            3362816, 3366912, 3350528, 3346432, 3354624,
            2818048, 2822144, 2822400, 2883584, 991232,
            2949120, 987136, 3014656, 3145728, 3080192,
            2752512, 196608, 262144, 393216, 131072,
            786432, 458752, 524288, 655360, 720896,
            327680, 851968, 589824, 65536, 1572864,
            1441792, 1511424, 1507328, 1638400, 1519616,
            1515520, 1114112, 1, 16, 15,
            2, 5, 6, 10, 11,
            12, 13, 7, 8, 14,
            3, 4, 9, 17, 18,
            36865, 4915200, 65535, 4980736, 5046272,
            5111808, 5242880, 5308416
    };

    /**
     * The high word of the code holds the type id, the low word the array depth,
     * which is folded into bits 28..30 of the result.
     */
    public static int toTypeId(long classInfoCode) {
        // The arithmetic shift and the cast keep exactly the upper 32 bits, where classInfoCode
        // put the id, so a negative id such as a primitive's constant comes back as the same
        // negative int.
        int hi = (int)(classInfoCode >> 32);
        // The cast keeps the lower 32 bits, which classInfoCode uses as the array depth: 0 for a
        // plain class and n for n levels of array.
        int lo = (int) classInfoCode;
        // A non-array class leaves hi untouched, so the result for a plain class is just its id.
        if (lo != 0) {
            // Worked example: a class with id X used as a two-level array has code (X << 32) + 2.
            // 2 << 28 is 0x20000000, the mask keeps it, and the result is X | 0x20000000. Only the
            // low three bits of the depth survive the mask, so a depth of 8 adds nothing and a
            // depth of 9 looks like 1. The OR only sets bits, so any bits X already has in that
            // range stay set.
            hi |= 0x70000000 & (lo << 28);
        }
        return hi;
    }

    /**
     * The one path from a Class to its int id. For example typeIdOf(Vector.class) is 268369921,
     * because Vector's constant goes into the high word and the depth is 0.
     */
    public static int typeIdOf(Class<?> clazz) {
        long code = classInfoCode(clazz);
        return toTypeId(code);
    }

    /**
     * Linear scan using exact, case-sensitive String.equals, so every call walks the table again
     * from the start. A null name throws NullPointerException at the first comparison.
     */
    public static int typeIdOfName(String name) {
        for (int i = 0; i < classNames.length; i++) {
            if (name.equals(classNames[i])) {
                return classTypeIds[i];
            }
        }
        // An unknown name gives 0, the same value typeIdOf returns for a class that classInfoCode
        // does not recognise, so 0 means an unregistered type on both paths.
        return 0;
    }

    /**
     * Create a new DoorsObject instance by type ID.
     */
    public static Object newInstance(int typeId) {
        // Each case calls a no-argument constructor and returns the empty object, and the caller
        // fills in its state afterwards. Several ids can share one class, and an id that matches
        // no case falls to the default instead of returning null.
        switch (typeId) {
            // Ids 15 and 17 both build a SheetNode, and 17 is the id typeIdOfName gives for
            // emo.wp.model.SheetNode.
            case 15:
            case 17:       return new SheetNode();
            case 16:       return new emo.doors.codec.CacheRef();
            case 18:       return new SheetNode.SubNode();
            // These five ids and the table id 2818048 all build a plain Cell. The two groups that
            // follow do the same for MergeMarker and Formula, so any id of a group gives the same
            // class.
            case 38913:
            case 38915:
            case 38917:
            case 38919:
            case 38924:
            case 2818048:  return new Cell();
            case 38914:
            case 38916:
            case 38918:
            case 38920:
            case 38925:
            case 2822144:  return new emo.sheet.MergeMarker();
            case 38921:
            case 38922:
            case 38923:
            case 2883584:  return new Formula();
            case 65536:    return new emo.chart.attr.ChartObject();
            case 131072:   return new emo.attr.LinkIndexAttr();
            case 196608:   return new emo.attr.ShapeStyleAttr();
            case 262144:   return new emo.attr.DefaultOptionAttr();
            case 327680:   return new emo.attr.OffsetAttr();
            case 393216:   return new emo.attr.FlagAttr();
            case 458752:   return new emo.attr.PlaceholderAttr();
            case 524288:   return new emo.attr.ScaleAttr();
            case 589824:   return new emo.attr.ClipItemAttr();
            case 655360:   return new emo.attr.RotationAttr();
            case 720896:   return new emo.attr.LinkAttr();
            case 786432:   return new emo.attr.OpacityAttr();
            case 851968:   return new emo.attr.LayerAttr();
            case 917504:   return new app.ui.widget.TextEffectStyle();
            case 983040:   return new CellRange();
            case 987136:   return new emo.doors.object.NamedDoorsObject();
            case 991232:   return new emo.ss.model.data.ProtectedRange();
            case 995328:   return new ComposeElement();
            case 1245184:  return new DoorsSheet();
            case 1376256:
            case 1777664:  return new emo.drawing.shape.GroupShape2();
            case 1703936:  return new emo.style.PictureObject(); // choice: the cell picture (ShapeUtil.createShapeObject takes type 1703936 as a PictureObject)
            case 1708032:  return new emo.ole.embed.EmbeddedPicture();
            case 1716224:  return new emo.commonkit.media.MediaObject();
            case 1716480:  return new emo.commonkit.media.PlayableMedia();
            case 1716736:  return new emo.commonkit.media.PlaceholderMediaObject();
            case 1769472:  return new emo.drawing.shape.ShapeObject();
            case 1773568:  return new emo.drawing.shape.ObjectContainer();
            case 1835008:  return new emo.elbow.ShapeObject();
            case 1839104:  return new emo.elbow.ArcShape();
            case 1843200:  return new emo.elbow.Connector2();
            case 1847296:  return new emo.elbow.ElbowConnector();
            case 1847552:  return new emo.elbow.AdjustableShape();
            case 1855488:  return new emo.shape.TextArtShape();
            case 1859584:  return new emo.graphics.shapes.Pipe();
            case 1966080:  return new emo.commonkit.link.FileLink();
            case 2031616:  return new emo.system.link.paste.CellRef();
            case 2097152:  return new emo.system.link.paste.ShapeLink();
            case 2162688:  return new emo.system.link.paste.ShapeLinkAction();
            case 2228224:  return new emo.style2.ShapeStyle();
            case 2293760:  return new emo.pg.model.shape.TextAnimation();
            case 2359296:  return new SlideObject();
            case 2424832:  return new emo.pg.model.group.ShapeGroup();
            case 2490368:  return new emo.style2.ColorScheme();
            case 2555904:  return new emo.style2.LayoutInfo();
            case 2621440:  return new emo.style2.NamedIndexList();
            case 2686976:  return new emo.pg.model.PresentationModel();
            case 2752512:  return new FormulaCommonError();
            case 2822400:  return new emo.sheet.StyledCell();
            case 2949120:  return new emo.sheet.data.CellAttribute();
            case 3014656:  return new emo.ss.model.data.DefinedName();
            case 3080192:  return new emo.style.DoorRecord();
            case 3145728:  return new emo.ss.model.data.DoorsSheetItem();
            case 3211264:  return new emo.ss.link.MultiRangeLink();
            case 3276800:  return new emo.ss.link.CellRangeLink();
            case 3342336:  return new emo.simpletext.layout.ParagraphInfo();
            case 3346432:  return new emo.pg.model.group.SelectableShapes();
            case 3350528:  return new emo.pg.model.group.BackgroundSettings();
            case 3354624:  return new emo.pg.model.group.SlidePlaceholder();
            case 3358720:  return new emo.pg.model.group.Slide();
            case 3362816:  return new emo.pg.model.group.MasterSlide();
            case 3366912:  return new emo.pg.model.group.TitleSlide();
            case 3407872:  return new LayoutBox();
            case 3473408:  return new TextBlock();
            case 3538944:  return new emo.wp.pastelink.PasteLinkRange();
            case 3604480:  return new emo.wp.pastelink.BookmarkRangeLink();
            case 3670016:  return new TextObject();
            case 3735552:  return new Bookmark();
            case 3801088:  return new emo.simpletext.segment.TextSegment();
            case 3866624:  return new emo.simpletext.style.TextStyle();
            case 3932160:  return new emo.simpletext.style.RangeStyle();
            case 3997696:  return new app.ui.widget.CharFormat();
            case 4063232:  return new emo.simpletext.edit.TextRun();
            case 4128768:  return new app.ui.widget.FloatingLayout();
            case 4194304:  return new emo.simpletext.table.zoom.ZoomData2();
            case 4259840:  return new emo.simpletext.model.TextRangeElement();
            case 4325376:  return new emo.simpletext.model.TextLeafElement();
            case 4390912:  return new emo.ss.model.data.RangeObject();
            case 4521984:  return new emo.table.model.FTModel();
            case 4653056:  return new emo.ss.embed.EmbedTable();
            case 4784128:  return new FontDescriptor();
            case 4849664:  return new emo.shape.bezier.AnimationObject();
            case 4915200:  return new emo.simpletext.model.SimpleAttributeSet();
            case 4980736:  return new app.doors.ImagePictureObject();
            case 5111808:  return new app.doors.CellIndexList();
            // Any id without a case falls here, and the result is an empty object whose methods do
            // nothing. That covers 0 from an unknown class or name, 65535, and table ids with no
            // case such as 1794048, which is paired with SolidGeneralObject.
            default:
                return new NullDoorsObject();
        }
    }

    /**
     * Create an array of objects for the given type ID.
     * Returns null if no array factory is registered for this type.
     */
    public static Object[] newArray(int typeId, int length) {
        // Only four ids have array factories, and each is the id newInstance uses for the same
        // class. The new array has length slots, all null, and a negative length throws
        // NegativeArraySizeException.
        switch (typeId) {
            case 983040:  return new CellRange[length];
            case 2490368: return new emo.style2.ColorScheme[length];
            case 3407872: return new LayoutBox[length];
            case 3473408: return new TextBlock[length];
        }
        // Ids that newInstance does handle, such as 2818048 for Cell, still end here.
        return null;
    }

    /**
     * Builds the long that toTypeId folds, with the id in the high 32 bits and the array depth in
     * the low 32. The checks run in a fixed order, with exact class matches first and subtype
     * tests last, so a class that is both a DoorsObject and a DataSource takes the DoorsObject
     * branch.
     */
    public static long classInfoCode(Class<?> clazz) {
        // The recursion removes one array level per call down to the element class, whose code has
        // a low word of 0, so String[][] ends as String's code plus 2.
        if (clazz.isArray()) {
            // one more array dimension in the low word
            return classInfoCode(clazz.getComponentType()) + 1L;
        }
        long typeId;
        // Primitive types, String and the boxed wrappers each get a fixed negative constant. The
        // tests compare Class objects by identity, so int and Integer get different ids.
        if (clazz == Boolean.TYPE) {
            typeId = -1879048193L;
        } else if (clazz == Byte.TYPE) {
            typeId = -1879048194L;
        } else if (clazz == Character.TYPE) {
            typeId = -1879048195L;
        } else if (clazz == Short.TYPE) {
            typeId = -1879048196L;
        } else if (clazz == Integer.TYPE) {
            typeId = -1879048197L;
        } else if (clazz == Long.TYPE) {
            typeId = -1879048198L;
        } else if (clazz == Float.TYPE) {
            typeId = -1879048199L;
        } else if (clazz == Double.TYPE) {
            typeId = -1879048200L;
        } else if (clazz == String.class) {
            typeId = -1879048201L;
        } else if (clazz == Boolean.class) {
            typeId = -1879048203L;
        } else if (clazz == Byte.class) {
            typeId = -1879048204L;
        } else if (clazz == Character.class) {
            typeId = -1879048205L;
        } else if (clazz == Short.class) {
            typeId = -1879048206L;
        } else if (clazz == Integer.class) {
            typeId = -1879048207L;
        } else if (clazz == Long.class) {
            typeId = -1879048208L;
        } else if (clazz == Float.class) {
            typeId = -1879048209L;
        } else if (clazz == Double.class) {
            typeId = -1879048210L;
        } else if (clazz == Vector.class) {
            typeId = 268369921L;
        } else if (clazz == ArrayList.class) {
            typeId = 268369922L;
        } else if (app.doors.DoorsObject.class.isAssignableFrom(clazz)) {
            typeId = ClassDescRegistry.forClass(clazz).getId();
        } else if (emo.ebeans.methods.DataSource.class.isAssignableFrom(clazz)) {
            typeId = 5046272L;
        } else {
            typeId = 0L;
        }
        // Shifting the long left by 32 moves the low 32 bits of typeId into the high word and
        // clears the low word, which the array branch then counts up.
        return typeId << 32;
    }
}
