package emo.layout;

import android.util.Log;
import android.view.View;

import com.android.a.a.g;
import com.android.a.a.aa;
import com.android.a.a.ae;
import emo.style2.ShapeStyle; // the click/move action info that STAttrStyleManager answers
import emo.style2.ColorScheme;
import emo.doors.settings.AppSettings; // the professional-mode flag (isProMode)
import emo.commonkit.BookUndoManager;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontUtil;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController; // the editing view (getMediator, recalcTextBox) that the casts below name
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.editor.text.model.StyleCopyContext;
import emo.doc.model.UndoManager;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.i.view.CellState;
import emo.editor.control.ViewController;
import emo.interfacekit.lookup.PackedTable;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.undo.LayoutEdit;
import emo.resource.label.CommandLabels;
import app.shape.edit.ShapeLayoutAction;
import emo.simpletext.autocorrect.TextListUtil;
import emo.simpletext.autocorrect.options.AutoFitOptions;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.InputAttributeManager;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextSegment;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.layout.FlowRootView;

import java.text.BreakIterator;
import java.util.ArrayList;

public class TextUtils2 {
    // bit 1 and bit 2 select the direction of the automatic text fitting
    public static int autoFitFlags;
    // guards the recursion of fitFontSize
    public static int autoFitCount;
    public static int lastStyleIndex;
    public static DoorsRecord lastStyleSheet;
    public static boolean skipMasterAdjust;
    public static boolean stripAllOthers; // set through setFlag around PModelUtil's paste conversion
    public static boolean editFlag;

    public static void setFlag(boolean z) {
        stripAllOthers = z;
    }

    /**
     * 带超链接或动作的文本返回类型 2
     */
    public static byte adjustForHyperlink(byte type, Paragraph leaf, Paragraph paragraph, Document2 doc) {
        if (doc.getContentType() != 11) {
            STAttrStyleManager stam = doc.getAttributeStyleManager();
            FileLink hyperLink = stam.getHyperLink(leaf.getAttributes());
            ShapeStyle clickAction = stam.getClickActionInfo(leaf.getAttributes());
            ShapeStyle moveAction = stam.getMoveActionInfo(leaf.getAttributes());
            if (hyperLink != null || clickAction != null && isActionActive(clickAction)
                    || moveAction != null && isActionActive(moveAction)) {
                type = 2;
            }
        }
        return type;
    }

    public static boolean isSpecialChar(char c) {
        boolean b = c == '!' || c == '@' || c == '#' || c == '$' || c == '%'
                || c == '^' || c == '&' || c == '*' ||

                c == '(' || c == ')' || c == '_' || c == '+' || c == '|'
                ||

                c == '<' || c == '\\' || c == '=' || c == '-' ||

                c == ',' || c == '.' || c == '>' || c == '/' || c == '?'
                || c == '~' || c == '`' ||

                c == ' ' || c == '\u3000' || c == '\t' || c == '\r' || c == '\n'
                || c == '\0' || c == '\u0001' || c == '\u0002' || c == '\u0003' || c == '\u0005'
                || c == '\u0006' || c == '\b';

        return b;
    }

    public static float getFontSize(float n) {
        float f_pt = n / MeasureUtil.pixelsPerPoint;
        int i_pt = (int) (f_pt + 0.55);

        float n_size = 0;

        switch (i_pt) {
        case 200: {
            n_size = 319.00000f;
        }
            break;
        case 199: {
            n_size = 318.00000f;
        }
            break;
        case 198: {
            n_size = 316.00000f;
        }
            break;
        case 197: {
            n_size = 315.00000f;
        }
            break;
        case 196: {
            n_size = 313.00000f;
        }
            break;
        case 195: {
            n_size = 311.00000f;
        }
            break;
        case 194: {
            n_size = 310.00000f;
        }
            break;
        case 193: {
            n_size = 308.00000f;
        }
            break;
        case 192: {
            n_size = 307.00000f;
        }
            break;
        case 191: {
            n_size = 305.00000f;
        }
            break;
        case 190: {
            n_size = 303.00000f;
        }
            break;
        case 189: {
            n_size = 302.00000f;
        }
            break;
        case 188: {
            n_size = 300.00000f;
        }
            break;
        case 187: {
            n_size = 299.00000f;
        }
            break;
        case 186: {
            n_size = 297.00000f;
        }
            break;
        case 185: {
            n_size = 295.00000f;
        }
            break;
        case 184: {
            n_size = 294.00000f;
        }
            break;
        case 183: {
            n_size = 292.00000f;
        }
            break;
        case 182: {
            n_size = 290.00000f;
        }
            break;
        case 181: {
            n_size = 289.00000f;
        }
            break;
        case 180: {
            n_size = 287.00000f;
        }
            break;
        case 179: {
            n_size = 286.00000f;
        }
            break;
        case 178: {
            n_size = 284.00000f;
        }
            break;
        case 177: {
            n_size = 283.00000f;
        }
            break;
        case 176: {
            n_size = 281.00000f;
        }
            break;
        case 175: {
            n_size = 279.00000f;
        }
            break;
        case 174: {
            n_size = 278.00000f;
        }
            break;
        case 173: {
            n_size = 276.00000f;
        }
            break;
        case 172: {
            n_size = 275.00000f;
        }
            break;
        case 171: {
            n_size = 273.00000f;
        }
            break;
        case 170: {
            n_size = 271.00000f;
        }
            break;
        case 169: {
            n_size = 270.00000f;
        }
            break;
        case 168: {
            n_size = 268.00000f;
        }
            break;
        case 167: {
            n_size = 267.00000f;
        }
            break;
        case 166: {
            n_size = 265.00000f;
        }
            break;
        case 165: {
            n_size = 263.00000f;
        }
            break;
        case 164: {
            n_size = 262.00000f;
        }
            break;
        case 163: {
            n_size = 260.00000f;
        }
            break;
        case 162: {
            n_size = 259.00000f;
        }
            break;
        case 161: {
            n_size = 257.00000f;
        }
            break;
        case 160: {
            n_size = 255.00000f;
        }
            break;
        case 159: {
            n_size = 254.00000f;
        }
            break;
        case 158: {
            n_size = 252.00000f;
        }
            break;
        case 157: {
            n_size = 251.00000f;
        }
            break;
        case 156: {
            n_size = 249.00000f;
        }
            break;
        case 155: {
            n_size = 247.00000f;
        }
            break;
        case 154: {
            n_size = 246.00000f;
        }
            break;
        case 153: {
            n_size = 244.00000f;
        }
            break;
        case 152: {
            n_size = 243.00000f;
        }
            break;
        case 151: {
            n_size = 241.00000f;
        }
            break;
        case 150: {
            n_size = 239.00000f;
        }
            break;
        case 149: {
            n_size = 238.00000f;
        }
            break;
        case 148: {
            n_size = 236.00000f;
        }
            break;
        case 147: {
            n_size = 235.00000f;
        }
            break;
        case 146: {
            n_size = 233.00000f;
        }
            break;
        case 145: {
            n_size = 231.00000f;
        }
            break;
        case 144: {
            n_size = 230.00000f;
        }
            break;
        case 143: {
            n_size = 228.00000f;
        }
            break;
        case 142: {
            n_size = 227.00000f;
        }
            break;
        case 141: {
            n_size = 225.00000f;
        }
            break;
        case 140: {
            n_size = 223.00000f;
        }
            break;
        case 139: {
            n_size = 222.00000f;
        }
            break;
        case 138: {
            n_size = 220.00000f;
        }
            break;
        case 137: {
            n_size = 219.00000f;
        }
            break;
        case 136: {
            n_size = 217.00000f;
        }
            break;
        case 135: {
            n_size = 215.00000f;
        }
            break;
        case 134: {
            n_size = 214.00000f;
        }
            break;
        case 133: {
            n_size = 212.00000f;
        }
            break;
        case 132: {
            n_size = 211.00000f;
        }
            break;
        case 131: {
            n_size = 209.00000f;
        }
            break;
        case 130: {
            n_size = 207.00000f;
        }
            break;
        case 129: {
            n_size = 206.00000f;
        }
            break;
        case 128: {
            n_size = 204.00000f;
        }
            break;
        case 127: {
            n_size = 203.00000f;
        }
            break;
        case 126: {
            n_size = 201.00000f;
        }
            break;
        case 125: {
            n_size = 199.00000f;
        }
            break;
        case 124: {
            n_size = 198.00000f;
        }
            break;
        case 123: {
            n_size = 196.00000f;
        }
            break;
        case 122: {
            n_size = 195.00000f;
        }
            break;
        case 121: {
            n_size = 193.00000f;
        }
            break;
        case 120: {
            n_size = 191.00000f;
        }
            break;
        case 119: {
            n_size = 190.00000f;
        }
            break;
        case 118: {
            n_size = 188.00000f;
        }
            break;
        case 117: {
            n_size = 187.00000f;
        }
            break;
        case 116: {
            n_size = 185.00000f;
        }
            break;
        case 115: {
            n_size = 183.00000f;
        }
            break;
        case 114: {
            n_size = 182.00000f;
        }
            break;
        case 113: {
            n_size = 180.00000f;
        }
            break;
        case 112: {
            n_size = 179.00000f;
        }
            break;
        case 111: {
            n_size = 177.00000f;
        }
            break;
        case 110: {
            n_size = 175.00000f;
        }
            break;
        case 109: {
            n_size = 174.00000f;
        }
            break;
        case 108: {
            n_size = 172.00000f;
        }
            break;
        case 107: {
            n_size = 171.00000f;
        }
            break;
        case 106: {
            n_size = 169.00000f;
        }
            break;
        case 105: {
            n_size = 167.00000f;
        }
            break;
        case 104: {
            n_size = 166.00000f;
        }
            break;
        case 103: {
            n_size = 164.00000f;
        }
            break;
        case 102: {
            n_size = 163.00000f;
        }
            break;
        case 101: {
            n_size = 161.00000f;
        }
            break;
        case 100: {
            n_size = 159.00000f;
        }
            break;
        case 99: {
            n_size = 158.00000f;
        }
            break;
        case 98: {
            n_size = 156.00000f;
        }
            break;
        case 97: {
            n_size = 155.0000f;
        }
            break;
        case 96: {
            n_size = 153.0000f;
        }
            break;
        case 95: {
            n_size = 151.00000f;
        }
            break;
        case 94: {
            n_size = 150.00000f;
        }
            break;
        case 93: {
            n_size = 148.0000f;
        }
            break;
        case 92: {
            n_size = 147.0000f;
        }
            break;
        case 91: {
            n_size = 145.00000f;
        }
            break;
        case 90: {
            n_size = 143.0000f;
        }
            break;
        case 89: {
            n_size = 142.00000f;
        }
            break;
        case 88: {
            n_size = 140.00000f;
        }
            break;
        case 87: {
            n_size = 139.00000f;
        }
            break;
        case 86: {
            n_size = 137.0000f;
        }
            break;
        case 85: {
            n_size = 135.00000f;
        }
            break;
        case 84: {
            n_size = 134.00000f;
        }
            break;
        case 83: {
            n_size = 132.00000f;
        }
            break;
        case 82: {
            n_size = 131.00000f;
        }
            break;
        case 81: {
            n_size = 129.00000f;
        }
            break;
        case 80: {
            n_size = 127.00000f;
        }
            break;
        case 79: {
            n_size = 126.00000f;
        }
            break;
        case 78: {
            n_size = 124.00000f;
        }
            break;
        case 77: {
            n_size = 123.00000f;
        }
            break;
        case 76: {
            n_size = 121.00000f;
        }
            break;
        case 75: {
            n_size = 119.00000f;
        }
            break;
        case 74: {
            n_size = 118.0000f;
        }
            break;
        case 73: {
            n_size = 116.0000f;
        }
            break;
        case 72: {
            n_size = 115.00000f;
        }
            break;
        case 71: {
            n_size = 113.00000f;
        }
            break;
        case 70: {
            n_size = 111.00000f;
        }
            break;
        case 69: {
            n_size = 110.0000f;
        }
            break;
        case 68: {
            n_size = 108.00000f;
        }
            break;
        case 67: {
            n_size = 107.00000f;
        }
            break;
        case 66: {
            n_size = 105.00000f;
        }
            break;
        case 65: {
            n_size = 103.00000f;
        }
            break;
        case 64: {
            n_size = 102.00000f;
        }
            break;
        case 63: {
            n_size = 100.0000f;
        }
            break;
        case 62: {
            n_size = 99.000000f;
        }
            break;
        case 61: {
            n_size = 97.000000f;
        }
            break;
        case 60: {
            n_size = 95.000000f;
        }
            break;
        case 59: {
            n_size = 94.000000f;
        }
            break;
        case 58: {
            n_size = 92.000000f;
        }
            break;
        case 57: {
            n_size = 91.000000f;
        }
            break;
        case 56: {
            n_size = 89.000000f;
        }
            break;
        case 55: {
            n_size = 87.000000f;
        }
            break;
        case 54: {
            n_size = 86.000000f;
        }
            break;
        case 53: {
            n_size = 84.000000f;
        }
            break;
        case 52: {
            n_size = 83.000000f;
        }
            break;
        case 51: {
            n_size = 81.000000f;
        }
            break;
        case 50: {
            n_size = 79.000000f;
        }
            break;
        case 49: {
            n_size = 78.000000f;
        }
            break;
        case 48: {
            n_size = 76.000000f;
        }
            break;
        case 47: {
            n_size = 75.000000f;
        }
            break;
        case 46: {
            n_size = 73.000000f;
        }
            break;
        case 45: {
            n_size = 71.000000f;
        }
            break;
        case 44: {
            n_size = 70.000000f;
        }
            break;
        case 43: {
            n_size = 68.000000f;
        }
            break;
        case 42: {
            n_size = 67.000000f;
        }
            break;
        case 41: {
            n_size = 65.000000f;
        }
            break;
        case 40: {
            n_size = 63.000000f;
        }
            break;
        case 39: {
            n_size = 62.000000f;
        }
            break;
        case 38: {
            n_size = 60.000000f;
        }
            break;
        case 37: {
            n_size = 59.000000f;
        }
            break;
        case 36: {
            n_size = 57.000000f;
        }
            break;
        case 35: {
            n_size = 55.000000f;
        }
            break;
        case 34: {
            n_size = 54.000000f;
        }
            break;
        case 33: {
            n_size = 52.000000f;
        }
            break;
        case 32: {
            n_size = 51.000000f;
        }
            break;
        case 31: {
            n_size = 49.000000f;
        }
            break;
        case 30: {
            n_size = 47.000000f;
        }
            break;
        case 29: {
            n_size = 46.000000f;
        }
            break;
        case 28: {
            n_size = 45.000000f;
        }
            break;
        case 27: {
            n_size = 43.000000f;
        }
            break;
        case 26: {
            n_size = 41.000000f;
        }
            break;
        case 25: {
            n_size = 39.000000f;
        }
            break;
        case 24: {
            n_size = 38.000000f;
        }
            break;
        case 23: {
            n_size = 36.000000f;
        }
            break;
        case 22: {
            n_size = 35.000000f;
        }
            break;
        case 21: {
            n_size = 33.000000f;
        }
            break;
        case 20: {
            n_size = 31.000000f;
        }
            break;
        case 19: {
            n_size = 30.000000f;
        }
            break;
        case 18: {
            n_size = 28.000000f;
        }
            break;
        case 17: {
            n_size = 27.000000f;
        }
            break;
        case 16: {
            n_size = 25.000000f;
        }
            break;
        case 15: {
            n_size = 23.000000f;
        }
            break;
        case 14: {
            n_size = 22.000000f;
        }
            break;
        case 13: {
            n_size = 20.000000f;
        }
            break;
        case 12: {
            n_size = 19.000000f;
        }
            break;
        case 11: {
            n_size = 17.000000f;
        }
            break;
        case 10: {
            n_size = 15.000000f;
        }
            break;
        case 9: {
            n_size = 13.000000f;
        }
            break;
        case 8: {
            n_size = 12.000000f;
        }
            break;
        case 7: {
            n_size = 11.000000f;
        }
            break;
        case 6: {
            n_size = 9.0000000f;
        }
            break;
        default:
            n_size = n / 0.64f;
            break;
        }

        float fvar1 = 0.75f;
        n_size *= fvar1 * MeasureUtil.pixelsPerPoint;
        return n_size;

    }

    public static float setFontSizeAsPs(float n, boolean b_add) {
        if (b_add) {
            float fVar = 1;
            if (n >= 1.00 && n < 10.00) {
                n = n + fVar;
            } else if (n >= 10.00 && n < 20.00) {
                n = n + 2 * fVar;
            } else if (n >= 20.00 && n < 48.00) {
                n = n + 4 * fVar;
            } else if (n >= 48.00 && n < 72.00) {
                n = n + 6 * fVar;
            } else if (n >= 72.00 && n < 96.00) {
                n = n + 8 * fVar;
            } else if (n >= 96.00 && n < 106.00) {
                n = n + 10 * fVar;
            } else if (n >= 106.00 && n < 117.00) {
                n = n + 11 * fVar;
            } else if (n >= 117.00 && n < 129.00) {
                n = n + 12 * fVar;
            } else if (n >= 129.00 && n < 142.00) {
                n = n + 13 * fVar;
            } else if (n >= 142.00 && n < 156.00) {
                n = n + 14 * fVar;
            } else if (n >= 156.00) {
                n = n + 16 * fVar;
            }
            if (n > 1638) {
                n = 1638;
            }
        } else {
            if (n > 1.00 && n <= 10.00) {
                n = n - 1.00f;
            } else if (n > 10.00 && n <= 20.00) {
                n = n - 2.00f;
            } else if (n > 20.00 && n <= 48.00) {
                n = n - 4.00f;
            } else if (n > 48.00 && n <= 72.00) {
                n = n - 6.00f;
            } else if (n > 72.00 && n <= 96.00) {
                n = n - 8.00f;
            } else if (n > 96.00 && n <= 106.00) {
                n = n - 10.00f;
            } else if (n > 106.00 && n <= 117.00) {
                n = n - 11.00f;
            } else if (n > 117.00 && n <= 129.00) {
                n = n - 12.00f;
            } else if (n > 129.00 && n <= 142.00) {
                n = n - 13.00f;
            } else if (n > 142.00 && n <= 156.00) {
                n = n - 14.00f;
            } else if (n > 156.00) {
                n = n - 16.00f;
            }
        }
        return n;
    }

    public static int extractLocation(long pos) {
        return (int) ((pos & 0x0fffffffffffffffl) >> 32);
    }

    /**
     * 0 : 所有一级段落都折叠, 1 : 都展开, 2 : 混合
     */
    public static int getCollapseState(Document2 doc) {
        int count = doc.getParagraphCount0(0L);
        AttributeSet2 attrs = doc.getParagraph0(0L, 0).getAttributes();
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        int collapse = stam.isParaCollapse(attrs) ? 1 : 0;
        for (int i = 1; i < count; i++) {
            AttributeSet2 attrs1 = doc.getParagraph0(0L, i).getAttributes();
            if (stam.getParaLevel(attrs1) == 0
                    && collapse != (stam.isParaCollapse(attrs1) ? 1 : 0)) {
                return 2;
            }
        }
        return collapse ^ 1;
    }

    /**
     * 得到位置所在的一级段落的序号
     */
    public static int getTopLevelIndex(Document2 doc, long offset, boolean inclusive) {
        int sectionCount = doc.getSectionCount(0L);
        DoorsRecord sysSheet = doc.getSysSheet();
        int vectorId = ColorHelper.getPresentationOf(sysSheet).getSelectionStart();
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        int index = -1;
        for (int i = 0; i < sectionCount; i++) {
            Paragraph para = AuxSheetUtil.getElement(sysSheet,
                    ((ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId, i)).getStartRow(), 0);
            if (para == null) {
                break;
            }
            int topLevel = stam.getParaLevel(para) == 0 ? 1 : 0;
            if (topLevel != 0) {
                index++;
            }
            long startOffset = para.getStartOffset(doc);
            if (inclusive ? offset <= startOffset : offset < startOffset) {
                return index > 0 ? index - topLevel : index;
            }
        }
        return index;
    }

    public static int getFontColorScheme(Document2 doc, Paragraph para) {
        if (doc != null && para != null) {
            int scheme = doc.getAttributeStyleManager().getFontColorScheme(para.getAttributes());
            if (scheme == Integer.MIN_VALUE) {
                CellState state;
                if (doc.getContentType() != 10 && doc.getContentType() != 8) {
                    if (doc.getContentType() != 14) {
                        return scheme;
                    }
                    long startOffset = para.getStartOffset(doc);
                    EditableObject obj = findTextObject(doc.getAuxSheet(), startOffset);
                    if (obj == null) {
                        return scheme;
                    }
                    state = obj.getEditInfo(); // choice: the view state is the page state that owns the object (getEditInfo, read for its colour scheme as SelectionAttrs does)
                    if (state == null) {
                        return scheme;
                    }
                } else {
                    int index = getTopLevelIndex(doc, para.getStartOffset(doc));
                    state = ColorHelper.getModel(doc).getSlideAt(index);
                    if (state == null) {
                        return scheme;
                    }
                }
                scheme = state.getColorSchemeIndex(); // choice: an unset paragraph scheme falls back to the page's colour scheme index
            }
            return scheme;
        }
        return 0;
    }

    public static int getRootPageIndex(LayoutView table) {
        int index = -1;
        RootView root = table.getRoot();
        EditableObject o = null;
        if (root != null && root.getType() == 18) {
            FlowRootView frv = (FlowRootView) root;
            o = frv.getTextObject();
            if (o == null) {
                return index;
            }

            CellState vs = o.getEditInfo();
            if (vs == null) {
                return index;
            }

            if (vs.getFillIndex() == -1) {
                com.android.a.a.aa paint = vs.getPaint(null, 0);
                if ((paint instanceof com.android.a.a.g) && ((com.android.a.a.g) paint).getValue() != -1)
                    index = 0;
            }
        }

        return index;
    }

    /**
     * 得到位置所在单词的起始位置
     */
    public static final long getWordStart(Document2 doc, long offset) {
        Paragraph paragraph = doc.getParagraph(offset);
        if (paragraph == null) {
            return offset;
        }
        long startOffset = paragraph.getStartOffset(doc);
        if (startOffset < 0L) {
            startOffset = 0L;
        }
        long length = Math.min(paragraph.getEndOffset(doc), doc.getAreaEndOffset(offset) - 1L) - startOffset;
        TextSegment text = doc.getText(startOffset, length >= 0L ? length : 0L);
        if (text != null && text.length() > 0) {
            BreakIterator wordInstance = BreakIterator.getWordInstance();
            wordInstance.setText(text);
            long pos = offset - startOffset;
            wordInstance.following((int) (pos >= wordInstance.last() ? wordInstance.last() - 1 : pos));
            offset = startOffset + wordInstance.previous();
        }
        return offset;
    }

    public static com.android.a.a.g getUnderlineColor(StyledView leafView, LayoutView lineView, Document2 doc) {
        AttributeSet2 attrs = leafView.getElement().getAttributes();
        AttributeSet2 paraAttrs = lineView.getElement().getAttributes();
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        FileLink hyperLink = stam.getHyperLink(attrs);
        ShapeStyle clickAction = stam.getClickActionInfo(attrs);
        ShapeStyle moveAction = stam.getMoveActionInfo(attrs);
        boolean isLink;
        boolean visited = false;
        if (hyperLink == null && (clickAction == null || !isActionActive(clickAction))
                && (moveAction == null || !isActionActive(moveAction))) {
            isLink = false;
        } else {
            if (hyperLink != null) {
                visited = hyperLink.isModified();
            }
            if (clickAction != null && !visited && clickAction.getPaint() != null) {
                visited = clickAction.getPaint().isModified();
            }
            if (moveAction != null && !visited && moveAction.getPaint() != null) {
                visited = moveAction.getPaint().isModified();
            }
            isLink = true;
        }
        int index = getFontColorScheme(doc, (ComposeElement) lineView.getParent().getElement());
        ColorScheme scheme = (ColorScheme) ColorHelper.getModel(doc).getSlideSheet().getObject(36, index); // choice: the data sheet is the presentation's slide sheet (getSheet/getElementRecord return it)
        int colorIndex = -2147483647;
        if (isLink) {
            if (visited) {
                colorIndex = 7;
            } else {
                colorIndex = 6;
            }
        }
        if (colorIndex < 0 || colorIndex > 7) {
            colorIndex = stam.getUnderlineColorScheme(attrs);
        }
        com.android.a.a.g underlineColor;
        if (colorIndex < 0 || colorIndex > 7) {
            underlineColor = stam.getUnderlineColor(attrs);
            if (underlineColor == null) {
                int basedStyle = stam.getBasedStyle(paraAttrs);
                int attribute;
                if (basedStyle >= 0) {
                    short[] style = stam.getStyle(basedStyle);
                    if (style == null) {
                        underlineColor = stam.getUnderlineColorForView2(attrs, paraAttrs);
                    } else if (AttributeUtils.containsAttrSafe(style, -266)) {
                        attribute = stam.getAttribute(style, -266);
                        if (attribute < 0 || attribute > 11 || scheme == null) {
                            underlineColor = stam.getUnderlineColorForView2(attrs, paraAttrs);
                        } else {
                            underlineColor = scheme.getColor(attribute);
                        }
                    } else if (AttributeUtils.containsAttrSafe(style, -299)) {
                        underlineColor = stam.getUnderlineColorForView2(attrs, paraAttrs);
                    } else {
                        attribute = stam.getUnderlineColorScheme(attrs, paraAttrs);
                        if (attribute < 0 || attribute > 11 || scheme == null) {
                            underlineColor = stam.getUnderlineColorForView2(attrs, paraAttrs);
                        } else {
                            underlineColor = scheme.getColor(attribute);
                        }
                    }
                } else {
                    attribute = stam.getUnderlineColorScheme(attrs, paraAttrs);
                    if (attribute < 0 || attribute > 11 || scheme == null) {
                        underlineColor = stam.getUnderlineColorForView2(attrs, paraAttrs);
                    } else {
                        underlineColor = scheme.getColor(attribute);
                    }
                }
            }
        } else if (scheme != null) {
            underlineColor = scheme.getColor(colorIndex);
        } else {
            underlineColor = stam.getUnderlineColorForView2(attrs, paraAttrs);
        }
        return underlineColor == null ? ColorHelper.resolveElementColor(leafView, lineView, doc) : underlineColor; // choice: an underline without its own colour takes the text colour
    }

    /**
     * The style with this id as stored in the sheet's table 50 (slot 0 names, slot 1 used ids, style
     * n at slot n + 2), as AttributeStyleManager.getStyle reads it; null when the slot holds no style.
     */
    public static short[] getStyleArray(DoorsRecord sheet, int id) {
        if (sheet == null) {
            return null;
        }
        Object value = sheet.getValue(50, id + 2);
        return value instanceof short[] ? (short[]) value : null;
    }

    public static com.android.a.a.g getFontColor(SimpleAttributeSet attrs, Paragraph para, Document2 doc) {
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        int index = getFontColorScheme(doc,
                (ComposeElement) WpTextUtils.getSectionElement(doc, para.getStartOffset(doc)));
        PresentationModel controller = ColorHelper.getModel(doc);
        ColorScheme scheme;
        if (controller != null) {
            scheme = (ColorScheme) controller.getSlideSheet().getObject(36, index); // choice: the data sheet is the presentation's slide sheet
        } else {
            scheme = null;
        }
        int fontColorScheme = stam.getFontColorScheme(attrs);
        if (scheme == null) {
            EditableObject obj = getTextObject(doc, para.getStartOffset(doc));
            if (obj != null && obj.getEditInfo() != null) {
                scheme = obj.getEditInfo().getColorScheme();
            }
        }
        com.android.a.a.g color;
        if (scheme != null && fontColorScheme >= 0 && fontColorScheme <= 11) {
            color = scheme.getColor(fontColorScheme);
        } else {
            color = stam.getFontColor(attrs);
        }
        return color == null ? ColorHelper.resolveFontColor(doc.getLeaf(para.getStartOffset(doc)), para, doc, true)
                : color;
    }

    public static FontFamilyGroup applyFontAttributes(FontFamilyGroup font, Document2 doc, SimpleAttributeSet attrs) {
        return applyFontAttributes(font, doc, attrs, 0);
    }

    public static FontFamilyGroup applyFontAttributes(FontFamilyGroup font, Document2 doc, SimpleAttributeSet attrs, int mode) {
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        if (attrs == null) {
            return font;
        }
        String name = null;
        if (attrs.contains(106) && mode != 1) {
            name = stam.getLatinName(attrs);
        }
        if (name != null) {
            if (name.equals("Symbol")) {
                font = FontUtil.withSymbolFont(font, name);
            } else {
                font = FontUtil.withFontName(font, name);
            }
        }
        float size = -1.0F;
        if (attrs.contains(-304)) {
            size = stam.getFontSize(attrs);
        }
        if (size > 0.0F) {
            font = (FontFamilyGroup) font.a(size);
        }
        int style = -1;
        if (attrs.contains(-306) || attrs.contains(-305)) {
            style = stam.getBoldItalicType(attrs);
        }
        return style >= 0 ? (FontFamilyGroup) font.a(style) : font;
    }

    /**
     * 查找包含该位置的文本框对象
     */
    public static EditableObject findTextObject(DoorsRecord sheet, long offset) {
        Paragraph range = AuxSheetUtil.getElement(sheet, 23, extractLocation(offset));
        if (range != null) {
            int count = sheet.rowLength(48);
            for (int i = 0; i < count; i++) {
                Object obj = sheet.getObject(48, i);
                if (obj instanceof TextEditor) {
                    TextEditor editor = (TextEditor) obj;
                    if (editor.getRangeForFC() == range) {
                        EditableObject solidObject = editor.getSolidObject();
                        // choice: a linked text box is one with a linked parent or child in the chain (ShapeUtils2.hasAttachedContent)
                        if (!ShapeUtils2.hasAttachedContent(solidObject)) {
                            return solidObject;
                        }
                        // 链接文本框: 逐个查找包含该位置的文本框
                        do {
                            EditableObject current = editor.getSolidObject();
                            LayoutView rootView = editor.getRootView();
                            if (rootView != null) {
                                LayoutView lastChild = rootView.getLastChild();
                                if (lastChild != null && lastChild.getType() == 4
                                        && lastChild.containPosition(offset, false)) {
                                    return current;
                                }
                            }
                            long startOffset = editor.getStartOffset();
                            long endOffset = editor.getEndOffset();
                            if (offset >= startOffset && offset < endOffset) {
                                return current;
                            }
                            editor = TextListUtil.getNextEditor(current);
                        } while (editor != null);
                    }
                }
            }
        }
        return null;
    }

    // choice: the word of a slide model is its notes pane (the only caller, ShapeGroup2, puts the notes prompt in it)
    public static STWord getWord(emo.pg.model.SlideModel controller) {
        if (controller != null) {
            return controller.getNotePane();
        }
        return null;
    }

    public static String getEditorText(DoorsRecord sheet, TextEditor editor) {
        TextSegment text = null;
        try {
            Paragraph range = editor.getRange();
            Document2 document = ContentTypeUtil.getManager().getTextEditor(sheet, editor.getEditorType())
                    .getDocument();
            text = document.getText(range.getStartOffset(document), range.getStartOffset(document) + range.getLength(document));
        } catch (Exception e) {
        }
        return text == null ? "" : text.toString();
    }

    public static StringBuffer convertLineBreaks(Document2 doc, long offset, String s) {
        Paragraph paragraph = doc.getParagraph(offset);
        StringBuffer buffer;
        if (doc.getAttributeStyleManager().getParaLevel(paragraph) == 0) {
            String s1 = String.valueOf(replaceControlChars(s.toCharArray(), true));
            buffer = new StringBuffer(s1);
        } else {
            String s1 = String.valueOf(replaceControlChars(s.toCharArray(), false));
            buffer = new StringBuffer(s1);
        }
        return buffer;
    }

    public static void deleteSelection() {
        MainApp app = MainApp.getInstance();
        EditorController controller = app.getActiveMediator();
        controller.getView().stopEdit();
        controller.fireUndoableEditUpdate(controller.deleteSelectObjects(), CommandLabels.DELETE_TABLE);
    }

    /**
     * 将颜色设置到对象列表中
     *
     * @param view
     * @param arr
     * @param controller
     * @param color
     * @param schemeIndex
     */
    public static void applyFontColorToObjects(View view, EditableObject[] arr, EditorController controller, com.android.a.a.g color,
            int schemeIndex, CompoundEdit ce) {
        STWord word = WordHelper.findWordInFields(arr);
        STAttrStyleManager stam;
        boolean handleSelect = false;
        if (word == null) {
            if (arr.length == 1) {
                if (arr[0].getEditType() == 0) { // choice: the editable type is the edit (content) type of the object
                    return;
                }
                handleSelect = TextUtils2.handleSelectionEdit(arr[0], (ViewController) controller.getModel());
                word = WordHelper.findWordInFields(arr);
                if (word == null) {
                    return;
                }
                stam = word.getDocument().getAttributeStyleManager();
            } else {
                return;
            }
        } else {
            stam = app.wp.control.ControlUtil.getStyleManager(controller); // choice: ControlUtil.getStyleManager(EditorController) gives the style manager of the mediator's word's document
        }

        SimpleAttributeSet attrs = new SimpleAttributeSet();
        stam.setFontColorScheme(attrs, schemeIndex);
        if (schemeIndex < 0 || schemeIndex > 7) {
            stam.setFontColor(attrs, color);
        } else {
            stam.setFontColor(attrs, null);
        }
        // choice: the text fill kind (-518), the text outline colour (-527) and the alpha override (-612) are the three cleared
        FillAttrKit.setStyleInt518(attrs, -1);// 清除填充
        FillAttrKit.setStyleColor527(attrs, null);// 清除线条颜色
        FillAttrKit.setStyleInt612(attrs, -1);
        ContentTypeUtil.applyAttributes(view, arr, attrs, 0, ContentTypeUtil.getAttributeTarget(controller), "字体颜色",
                false, false, ce);
        if (controller.getModel() instanceof PresentationModel) {
            ((PresentationModel) controller.getModel()).clearElements();
        }

        if (handleSelect) {
            controller.getView().beginEdit(false);
        }
        controller.fireChangeEvent(arr, -1);

        if (handleSelect) {
            controller.getView().stopEdit(arr[0]);
        }
    }

    /**
     *
     * @param view
     * @param arr
     * @param attrs
     * @param bReplace
     */
    public static void applyParaAttrs(View view, EditableObject[] arr, AttributeSet2 attrs, int bReplace, UndoManager undo,
            String undoName) {
        applyAttrsWithUndo(view, arr, attrs, bReplace, undo, undoName, null);
    }

    public static void applyAttrsWithUndo(View view, EditableObject[] arr, AttributeSet2 attrs, int bReplace, UndoManager undo,
            String undoName, CompoundEdit ce) {
        if (arr == null) // 没有选中任何的文本框/图, 则不作任何操作
        {
            return;
        }
        DoorsRecord sysSheet = arr[0].getSheet();
        PresentationModel viewController = null; // choice: the slide model LayoutEdit takes (getPresentationOf returns it; getMediator below is its ViewController side)
        if (sysSheet.getSheetType() == 2) {
            viewController = ColorHelper.getPresentationOf(sysSheet);
        }

        String name = sysSheet.getOwner().getDocName();
        name = name.intern();
        int sheetno = sysSheet.getMainRecord().getSheetIndex();
        String bookFlagName = BookUndoManager.nameFlagPrefix + ((char) sheetno + name).intern();
        String[] flagName = { bookFlagName };

        CompoundEdit edit = new LayoutEdit(viewController, arr);
        if (undo != null) {
            undo.initActiveEdit(edit);
            EditorController editorController = ((ViewController) view).getMediator();
            ShapeLayoutAction layoutAction = new ShapeLayoutAction(editorController, arr, 10, false, false, true);
            edit.addEdit(layoutAction);
        }
        edit.setBookSheetFlag(flagName);
        for (int n = 0; n < arr.length; n++) {
            if (arr[n].isGroup()) // 是一个组合对象
            {
                EditableObject[] groupMems = arr[n].getChildren();
                if (groupMems == null) {
                    groupMems = arr[n].getMembers();
                }
                for (int x = 0; x < groupMems.length; x++) {
                    SolidObjectEditor ed = groupMems[x].getEditor();
                    if (ed instanceof TextEditor) {
                        TextEditor txedit = (TextEditor) ed;
                        ContentTypeUtil.applyTextAttributes(txedit, attrs, bReplace); // choice: bReplace is the target of applyTextAttributes (callers pass 0 for font attributes, 1 for paragraph ones: ActionManager.setTextBoxAttr)
                        ((ViewController) view).recalcTextBox(groupMems[x], 1);
                    }
                }
            } else // 是个单个对象
            {
                SolidObjectEditor ed = arr[n].getEditor();
                if (ed instanceof TextEditor) {
                    TextEditor txedit = (TextEditor) ed;
                    ContentTypeUtil.applyTextAttributes(txedit, attrs, bReplace);
                    txedit.dolayout();
                    ((ViewController) view).recalcTextBox(arr[n], 1);
                }
            }
            PasteLinkUtil.removeLinkObject(arr[n]);
        }

        if (viewController != null) {
            viewController.getMediator().fireChangeEvent(arr, -1);
        }

        ((ViewController) view).getMediator().synchronizeState(arr);

        if (undo != null) {
            if (ce == null) {
                undo.fireUndoActionName(undoName);
                MainApp.getInstance().updateUndo((emo.doors.undo.UndoManager) undo);
            }
        }
    }

    /**
     * 把选区中段落的样式复制到目标文档
     */
    public static final void copyParagraphStyles(DoorsDocument target, Document2 doc, long start, long length,
            StyleCopyContext context) {
        long end = start + (length > 0L ? length - 1L : 0L);
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        ArrayList<Integer> copiedStyles = context.getSourceStyles();
        ArrayList<Integer> newStyles = context.getTargetStyles();
        ArrayList<Integer> listIds = context.getSourceLists();
        ArrayList<Integer> newListIds = context.getTargetLists();
        while (start <= end) {
            Paragraph paragraph = doc.getParagraph(start);
            start = paragraph.getEndOffset(doc);
            int basedStyle = stam.getBasedStyle(paragraph.getAttributes());
            if (!copiedStyles.contains(basedStyle)) {
                short[] style = stam.getStyle(basedStyle);
                if (style != null) {
                    // 合并所有父样式的属性
                    int parent = stam.getAttribute(style, -307);
                    while (parent != Integer.MIN_VALUE) {
                        short[] parentStyle = stam.getStyle(parent);
                        if (parentStyle != null) {
                            style = AttributeUtils.mergeAttrArray(parentStyle, style);
                            parent = stam.getAttribute(parentStyle, -307);
                            continue;
                        }
                        parent = Integer.MIN_VALUE;
                    }
                    short[] ss = AttributeUtils.removeAttr(style, -307);
                    int noList = PackedTable.lookup(ss, -312);
                    int listId;
                    if (noList == 1) {
                        listId = -1;
                    } else {
                        listId = PackedTable.lookup(ss, -10);
                    }
                    int size = listIds.size();
                    int found = 0;
                    while (true) {
                        if (found >= size) {
                            found = -1;
                            break;
                        }
                        if (listIds.get(found).intValue() == listId) {
                            break;
                        }
                        found++;
                    }
                    listIds.add(Integer.valueOf(listId));
                    int newListId = -1;
                    Integer mapped;
                    if (found != -1) {
                        mapped = newListIds.get(found);
                    } else {
                        if (TextListUtil.isStyleDefined(doc, listId)) {
                            newListId = ContentTypeUtil.getManager().copyStyleForPG(doc, listId, context);
                        }
                        mapped = newListId;
                    }
                    newListIds.add(mapped);
                    int attrIndex = doc.getSharedAttrLib().addAttributes(ss, 268435469);
                    int copied = AttributeTable.mergeAtRange(doc.getSharedAttrLib(),
                            target.getSharedAttrLib(), 268435469, attrIndex, -1, 268435456);
                    copiedStyles.add(Integer.valueOf(basedStyle));
                    newStyles.add(Integer.valueOf(copied));
                }
            }
        }
        int basedStyle = stam.getBasedStyle(doc.getParagraph(end).getAttributes());
        if (stam.getStyle(basedStyle) != null) {
            context.setCurrentStyle(basedStyle);
        }
    }


    public static void disposeDefaultRanges(DoorsRecord sheet) {
        if (sheet == null) {
            return;
        }
        int count = sheet.rowLength(48);
        for (int i = 0; i < count; i++) {
            Object obj = sheet.getObject(48, i);
            if (obj instanceof TextEditor) {
                TextEditor editor = (TextEditor) obj;
                ComposeElement pgDefaultRange = editor.getPgDefaultRange();
                if (pgDefaultRange != null && pgDefaultRange != editor.getRangeForFC()) {
                    pgDefaultRange.dispose();
                    editor.setPgDefaultRange(null);
                }
            }
        }
    }

    /**
     * 文本适应文本框: 按需要放大或缩小字号
     */
    public static void autoFitText(EditableObject obj, com.android.a.a.ae contentBounds, STWord word, boolean vertical) {
        int shapeType = obj.getShapeType();
        if (ColorHelper.isTitleType(shapeType) && AutoFitOptions.isTitleAutoFit()
                || ColorHelper.isBodyType(shapeType) && AutoFitOptions.isBodyAutoFit()) {
            int flags = autoFitFlags;
            if ((flags & 1) == 0 && (flags & 2) == 0 || (flags & 1) != 0 && (flags & 2) != 0) {
                return;
            }
            autoFitCount = 0;
            if (fitFontSize(obj, contentBounds, flags, 0, vertical)) {
                word.fireStatusEvent();
                long dot = word.getCaret().getDot();
                long areaEndOffset = word.getDocument().getAreaEndOffset(dot);
                InputAttributeManager inputAttrManager = word.getInputAttrManager();
                if (dot < areaEndOffset) {
                    inputAttrManager.resetAttrState();
                } else {
                    inputAttrManager.setCurrentAttrs( // choice: the input attributes are the manager's current attrs (getCurrentAttrs)
                            (SimpleAttributeSet) inputAttrManager.getAttributesAt(areaEndOffset - 1L));
                }
            }
        }
    }

    public static void restoreEditingRange(TextEditor editor, DoorsRecord sheet, int vectorId) {
        if (editor != null && sheet != null && editor.getEditorType() != 14) {
            int rangeAddr = editor.getRangeAddr();
            int count = sheet.rowLength(vectorId);
            for (int i = 0; i < count; i++) {
                ComposeElement element = (ComposeElement) sheet.getRaw(vectorId, i);
                if (element != null && rangeAddr == element.getStartParaRow(null)) {
                    editor.setEditingRange(element, null);
                    return;
                }
            }
        }
    }

    /**
     * 得到第 index 个一级段落(含下级段落)的起止位置, 存入 range
     */
    public static void getTopLevelRange(Document2 doc, int index, long[] range) {
        int vectorId = ColorHelper.getModel(doc).getSelectionStart();
        int sectionCount = doc.getSectionCount(0L);
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        ComposeElement element = null;
        int current = -1;
        for (int i = 0; i < sectionCount; i++) {
            element = (ComposeElement) AuxSheetUtil.getElement(doc.getSysSheet(), vectorId, i);
            int startRow = element.getStartRow();
            Paragraph para = AuxSheetUtil.getElement(doc.getSysSheet(), startRow, 0);
            if (current < index && stam.getParaLevel(para) == 0 && ++current == index) {
                range[0] = para.getStartOffset(doc);
            } else if (current == index && stam.getParaLevel(para) == 0) {
                range[1] = para.getStartOffset(doc);
                return;
            }
        }
        range[1] = element.getEndOffset(doc);
    }

    /**
     * 删除文本时合并或移除相关的节
     */
    public static void removeSections(Document2 doc, long offset, long length) {
        long areaStartOffset = doc.getAreaStartOffset(offset);
        long areaEndOffset = doc.getAreaEndOffset(offset);
        if (length >= areaEndOffset - areaStartOffset) {
            return;
        }
        long end = offset + length;
        int startSection = WpTextUtils.getSectionIndexOf(doc, offset);
        int endState = end < areaEndOffset ? -1 : end == areaEndOffset ? 0 : 1;
        int endSection = WpTextUtils.getSectionIndexOf(doc, endState >= 0 ? end - 1L : end);
        int sectionCount = doc.getSectionCount(offset);
        ComposeElement sectionElement = (ComposeElement) doc.getSectionElement(offset, startSection);
        if (sectionElement == null) {
            return;
        }
        boolean startsSection = offset != 0L && sectionElement.getStartOffset(doc) == offset && endState == 0;
        if (startsSection) {
            startSection--;
        }
        if (endSection > startSection && endSection < sectionCount) {
            DoorsRecord sysSheet = doc.getSysSheet();
            STAttrStyleManager stam = doc.getAttributeStyleManager();
            int vectorId = ColorHelper.getModel(doc).getSelectionStart();
            ComposeElement first = (ComposeElement) doc.getSectionElement(offset, startSection);
            ComposeElement last = (ComposeElement) doc.getSectionElement(offset, endSection);
            int startParaRow = first.getStartParaRow(doc);
            int endParaRow = first.getEndParaRow(doc);
            int startParaRow1 = last.getStartParaRow(doc);
            int endParaRow1 = last.getEndParaRow(doc);
            int removeCount = endSection - startSection;
            Paragraph firstPara = AuxSheetUtil.getElement(sysSheet, startParaRow, 0);
            boolean atDocStart = offset == 0L || firstPara.getStartOffset(doc) == 0L;
            int paraLevel = stam.getParaLevel(firstPara);
            boolean atFirstStart = offset == firstPara.getStartOffset(doc);
            int paraLevel1 = stam.getParaLevel(AuxSheetUtil.getElement(sysSheet, endParaRow1 - 1, 0));
            boolean atLastStart = end == last.getStartOffset(doc);
            if (atLastStart && !atFirstStart
                    && (removeCount == 1 && offset == doc.getParagraph(offset).getStartOffset(doc))) {
                return;
            }
            int shift;
            if (atDocStart && !startsSection && paraLevel1 > 0) {
                if (endParaRow1 - WpTextUtils.getRowIndexAt(doc, end) > 1) {
                    int newEnd = endParaRow
                            + (WpTextUtils.getRowIndexAt(doc, end) - WpTextUtils.getRowIndexAt(doc, offset));
                    first.setEndParaRow(newEnd);
                    last.setStartParaRow(first.getEndParaRow(doc));
                    if (--removeCount == 0) {
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate((Edit) ReflectionHelper.createInstanceWithArgs("emo.pg.undo.SectionChangeEdit",
                                    new Object[]{sysSheet, Integer.valueOf(vectorId), Integer.valueOf(startSection),
                                    Integer.valueOf(first.getStartParaRow(doc)), Integer.valueOf(endParaRow),
                                    Integer.valueOf(first.getStartParaRow(doc)), Integer.valueOf(newEnd),
                                    Boolean.valueOf(false)}));
                        }
                        return;
                    }
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate((Edit) ReflectionHelper.createInstanceWithArgs("emo.pg.undo.SectionChangeEdit",
                                new Object[]{sysSheet, Integer.valueOf(vectorId), Integer.valueOf(endSection),
                                Integer.valueOf(startParaRow1), Integer.valueOf(last.getEndParaRow(doc)),
                                Integer.valueOf(newEnd), Integer.valueOf(last.getEndParaRow(doc)),
                                Boolean.valueOf(true)}));
                    }
                } else {
                    first.setEndParaRow(last.getEndParaRow(doc));
                }
                shift = 1;
            } else if (atFirstStart) {
                if (atLastStart) {
                    ComposeElement prev = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId, startSection - 1);
                    if (prev != null && (stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                            prev.getStartParaRow(doc), 0)) > 0 && paraLevel1 > 0)) {
                        startParaRow = prev.getStartParaRow(doc);
                        endParaRow = prev.getEndParaRow(doc);
                        prev.setEndParaRow(last.getEndParaRow(doc));
                        removeCount++;
                        startSection--;
                        ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId, endSection + 1);
                        if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                next.getStartParaRow(doc), 0)) > 0) {
                            prev.setEndParaRow(next.getEndParaRow(doc));
                            removeCount++;
                        }
                        shift = 1;
                    } else {
                        last.setStartParaRow(first.getStartParaRow(doc));
                        if (paraLevel1 > 0) {
                            ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                    endSection + 1);
                            if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                    next.getStartParaRow(doc), 0)) > 0) {
                                last.setStartParaRow(startParaRow1);
                                startParaRow1 = next.getStartParaRow(doc);
                                endParaRow1 = next.getEndParaRow(doc);
                                next.setStartParaRow(first.getStartParaRow(doc));
                                removeCount++;
                            }
                        }
                        shift = 0;
                    }
                } else if (paraLevel == 0 && paraLevel1 > 0) {
                    ComposeElement prev = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId, startSection - 1);
                    if (prev != null
                            && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet, prev.getStartParaRow(doc), 0)) > 0) {
                        startParaRow = prev.getStartParaRow(doc);
                        endParaRow = prev.getEndParaRow(doc);
                        prev.setEndParaRow(last.getEndParaRow(doc));
                        removeCount++;
                        startSection--;
                        ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId, endSection + 1);
                        if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                next.getStartParaRow(doc), 0)) > 0) {
                            prev.setEndParaRow(next.getEndParaRow(doc));
                            removeCount++;
                        }
                        shift = 1;
                    } else {
                        last.setStartParaRow(first.getStartParaRow(doc));
                        shift = 0;
                    }
                } else {
                    last.setStartParaRow(first.getStartParaRow(doc));
                    if (paraLevel1 > 0) {
                        ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId, endSection + 1);
                        if (next != null
                                && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet, next.getStartParaRow(doc), 0)) > 0) {
                            last.setStartParaRow(startParaRow1);
                            startParaRow1 = next.getStartParaRow(doc);
                            endParaRow1 = next.getEndParaRow(doc);
                            next.setStartParaRow(first.getStartParaRow(doc));
                            removeCount++;
                        }
                        shift = 0;
                    } else {
                        shift = 0;
                    }
                }
            } else {
                if (!startsSection) {
                    if (atLastStart) {
                        if (removeCount > 1) {
                            if (paraLevel > 0 && paraLevel1 > 0) {
                                first.setEndParaRow(last.getEndParaRow(doc));
                                ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                        endSection + 1);
                                if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                        next.getStartParaRow(doc), 0)) > 0) {
                                    first.setEndParaRow(next.getEndParaRow(doc));
                                    removeCount++;
                                }
                            } else {
                                first.setEndParaRow(last.getEndParaRow(doc));
                                if (paraLevel > 0) {
                                    if (paraLevel1 == 0 && offset == doc.getParagraph(offset).getStartOffset(doc)) {
                                        first.setEndParaRow(last.getStartParaRow(doc));
                                        removeCount--;
                                    } else {
                                        ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet,
                                                vectorId, endSection + 1);
                                        if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                                next.getStartParaRow(doc), 0)) > 0) {
                                            first.setEndParaRow(next.getEndParaRow(doc));
                                            removeCount++;
                                            ComposeElement next2 = (ComposeElement) AuxSheetUtil.getElement(sysSheet,
                                                    vectorId, endSection + 2);
                                            if (next2 != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                                    next2.getStartParaRow(doc), 0)) > 0) {
                                                first.setEndParaRow(next2.getEndParaRow(doc));
                                                removeCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (offset != doc.getParagraph(offset).getStartOffset(doc)) {
                            first.setEndParaRow(last.getEndParaRow(doc));
                            if (paraLevel > 0) {
                                ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                        endSection + 1);
                                if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                        next.getStartParaRow(doc), 0)) > 0) {
                                    first.setEndParaRow(next.getEndParaRow(doc));
                                    removeCount++;
                                    ComposeElement next2 = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                            endSection + 2);
                                    if (next2 != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                            next2.getStartParaRow(doc), 0)) > 0) {
                                        first.setEndParaRow(next2.getEndParaRow(doc));
                                        removeCount++;
                                    }
                                }
                            }
                        }
                    } else if (removeCount > 1) {
                        Paragraph paragraph = doc.getParagraph(offset);
                        if (endState != 0 && offset == paragraph.getStartOffset(doc) && paraLevel1 == 0) {
                            ComposeElement beforeLast = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                    endSection - 1);
                            removeCount--;
                            int lastRow = beforeLast.getEndParaRow(doc);
                            first.setEndParaRow(lastRow);
                        } else {
                            first.setEndParaRow(last.getEndParaRow(doc));
                            if (paraLevel > 0) {
                                ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                        endSection + 1);
                                if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                        next.getStartParaRow(doc), 0)) > 0) {
                                    first.setEndParaRow(next.getEndParaRow(doc));
                                    removeCount++;
                                }
                            }
                        }
                    } else if (paraLevel1 > 0) {
                        int lastRow = last.getEndParaRow(doc);
                        first.setEndParaRow(lastRow);
                    } else if (offset == doc.getParagraph(offset).getStartOffset(doc)) {
                        if (end != doc.getLength(offset)) {
                            return;
                        }
                        int lastRow = last.getEndParaRow(doc);
                        first.setEndParaRow(lastRow);
                    } else {
                        first.setEndParaRow(last.getEndParaRow(doc));
                        if (paraLevel > 0) {
                            ComposeElement next = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                    endSection + 1);
                            if (next != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                    next.getStartParaRow(doc), 0)) > 0) {
                                first.setEndParaRow(next.getEndParaRow(doc));
                                removeCount++;
                                ComposeElement next2 = (ComposeElement) AuxSheetUtil.getElement(sysSheet, vectorId,
                                        endSection + 2);
                                if (next2 != null && stam.getParaLevel(AuxSheetUtil.getElement(sysSheet,
                                        next2.getStartParaRow(doc), 0)) > 0) {
                                    first.setEndParaRow(next2.getEndParaRow(doc));
                                    removeCount++;
                                }
                            }
                        }
                    }
                } else {
                    int lastRow = last.getEndParaRow(doc);
                    first.setEndParaRow(lastRow);
                }
                shift = 1;
            }
            Paragraph[] elements = new Paragraph[removeCount];
            int[] startRows = new int[removeCount];
            int[] endRows = new int[removeCount];
            int[] attrIds = new int[removeCount];
            for (int i = 0; i < removeCount; i++) {
                ComposeElement section = (ComposeElement) doc.getSectionElement(offset, i + startSection + shift);
                elements[i] = section;
                startRows[i] = section.getStartParaRow(doc);
                endRows[i] = section.getEndParaRow(doc);
                attrIds[i] = section.getAttrsID();
            }
            int[] keptRows = {shift != 0 ? startParaRow : startParaRow1, shift == 0 ? endParaRow1 : endParaRow};
            int rangeRow = doc.getIterator(offset).getRangeRow(0L);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate((Edit) ReflectionHelper.createInstanceWithArgs("emo.pg.undo.RemoveSectionEdit",
                        new Object[]{doc, Long.valueOf(offset), Long.valueOf(length), startRows, endRows, attrIds,
                        keptRows, Integer.valueOf(startSection + shift), Boolean.valueOf(startsSection || shift != 0),
                        Boolean.valueOf(false), Boolean.valueOf(false)}));
            }
            AuxSheetUtil.fillRange(doc, sysSheet, rangeRow, startSection + shift, removeCount, new Paragraph[0]);
        }
    }

    /**
     * 逐段放大或缩小字号
     */
    public static void changeFontSize(Document2 doc, long start, long end, boolean increase) {
        STAttrStyleManager stam = doc.getAttributeStyleManager();
        long leafEndOffset = doc.getLeafEndOffset(start);
        long areaEndOffset = doc.getAreaEndOffset(start);
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        long pos = start;
        while (true) {
            if (leafEndOffset >= end) {
                leafEndOffset = end;
            }
            Paragraph leaf = doc.getLeaf(pos);
            Paragraph paragraph = doc.getParagraph(pos);
            float fontSize = stam.getFontSize(leaf.getAttributes(), paragraph.getAttributes());
            float newSize = setFontSizeAsPs(fontSize, increase);
            stam.setFontSize(attrs, newSize);
            stam.setFontSizeComplexText(attrs, newSize);
            if (end == paragraph.getEndOffset(doc) - 1L) {
                end += 1L;
            }
            // 合并字号相同的连续叶子
            while (true) {
                Paragraph leaf1 = doc.getLeaf(leafEndOffset);
                Paragraph paragraph1 = doc.getParagraph(leafEndOffset);
                if (leaf1 == null || paragraph1 == null || leafEndOffset >= areaEndOffset || fontSize
                        != stam.getFontSize(leaf1.getAttributes(), paragraph1.getAttributes())) {
                    break;
                }
                leafEndOffset = doc.getLeafEndOffset(leafEndOffset);
            }
            long runEnd;
            if (leafEndOffset >= end) {
                runEnd = end;
            } else {
                runEnd = leafEndOffset;
            }
            if (fontSize < 1638.0F && increase || fontSize > 1.0F && !increase) {
                doc.setLeafAttributes(pos, runEnd - pos, attrs);
            }
            if (runEnd >= end || runEnd >= areaEndOffset) {
                doc.getUpdatemanager().checkRange(start, end, 2);
                return;
            }
            leafEndOffset = doc.getLeafEndOffset(runEnd);
            pos = runEnd;
        }
    }

    /**
     * 更新评论对象的位置
     *
     * @param view
     * @param doc
     * @param start
     * @param end
     */
    public static void updateCommentPositions(LayoutView view, Document2 doc, long start, long end) {
        if (!ContentTypeUtil.isCommentSupported(doc.getContentType())) {
            return;
        }
        ViewController controller = ColorHelper.getModel(doc);
        if (controller != null) {
            if ((doc.getContentType() == 10) || (doc.getContentType() == 14)) {
                if (ContentTypeUtil.getManager().hasCommentForPg(doc, start,
                        end)) {
                    // choice: "an object is being edited" read as the shape edit mode check (an edited object of type 23 in the presentation)
                    if (ColorHelper.isInShapeEditMode()) {
                        EditableObject eo = controller.getMediator().getView().getEditObject();
                        if (eo.getObjectType() == 23) {
                            long fst = doc.getPosition(eo.getStartPosition());
                            long sec = doc.getPosition(eo.getEndPosition());
                            if (start <= fst && sec <= end) {
                                controller.getMediator().stopAll();
                            }
                        }
                    }
                    EditableObject[] objs = ContentTypeUtil.getManager().getWordCommentsForPG(doc, start, end);
                    if (objs == null) {
                        return;
                    }
                    for (int i = 0; i < objs.length; i++) {
                        ViewBounds vb = view.modelToView(
                                doc.getPosition(objs[i].getEndPosition()),
                                false, ViewBounds.obtain());
                        if (vb != null) {
                            float x = vb.getX();
                            float y = vb.getY();
                            if (x < 0) {
                                x = 0;
                            }
                            objs[i].setLocation(x, y);
                            vb.recycle();
                        }
                    }
                }
            }
        }
    }

    public static void initPageSettings(TextModel model, int type) {
        boolean pro = AppSettings.isProMode();
        model.optionA = true;
        model.optionB = false;
        model.optionC = true;
        model.optionD = true;
        model.optionE = true;
        model.optionF = pro;
        model.optionG = false;
        model.optionH = true;
        model.optionI = true;
        model.optionJ = true;
        model.optionK = true;
        model.optionM = true;
        model.optionN = true;
        model.optionO = false;
        model.optionP = false;
        model.optionR = true;
        model.optionS = true;
        model.optionT = false;
        model.optionU = pro;
        model.optionV = pro;
        if (type == 18) {
            model.optionY = true;
        } else {
            model.optionY = false;
        }
        model.optionZ = false;

        model.optionUpperA = false;
        if (type == 18) {
            model.optionUpperB = true;
        } else {
            model.optionUpperB = false;
        }
        model.optionUpperC = false;

        model.optionUpperD = true;
        model.optionUpperE = false;
        model.optionUpperF = false;
        model.optionUpperG = false;
        model.optionUpperH = false;
        model.optionUpperI = false;
        model.optionUpperJ = false;
        model.optionUpperK = false;
        model.optionUpperM = false;
        model.optionUpperN = false;
        model.optionUpperO = false;
        model.optionUpperP = false;
        model.optionUpperQ = false;
        model.optionUpperR = false;
        model.optionUpperS = false;
        model.optionUpperT = true;

        model.optionUpperU = false;
        model.optionUpperV = false;
        model.optionUpperW = false;
        model.optionUpperX = false;
        model.optionUpperY = false;
        model.optionUpperZ = false;
        model.optionAa = false;
        model.optionAb = false;
        model.optionAe = false;
        model.optionAf = false;
        model.optionAg = false;
        model.optionAh = false;
        model.optionAi = false;
        model.optionAj = false;
        model.optionAk = false;
        model.optionAl = false;
        model.optionAm = false;
        model.optionAn = false;

        if (type == 18) {
            model.optionAo = true;
        } else {
            model.optionAo = false;
        }

        if (type == 18) {
            model.optionAp = true;
        } else {
            model.optionAp = false;
        }
        model.optionAq = false;
        model.optionAr = false;
        model.optionAs = false;
        model.optionAt = false;
        model.optionAu = false;
        model.optionAv = false;
        model.optionAw = false;
        model.optionAx = false;
        model.optionAy = false;
        model.optionAz = false;
        model.optionAA = false;
        model.optionAB = false;
        model.optionAC = false;
        model.optionAD = false;
        model.optionAE = false;
        model.optionAF = false;
        model.optionAG = false;
        model.optionAH = false;
        model.optionAI = false;
        model.optionAJ = false;
        model.optionAK = false;
        model.optionAL = false;
        model.optionAM = false;
        model.optionAN = false;
        model.optionAO = false;
        model.optionAP = false;
        model.optionAQ = false;

        model.optionAR = true;
        model.optionAS = true;
        model.optionAT = type;
    }

    /**
     * 根据 view 对象的位置排序
     *
     * @param selection
     */
    public static void sortSelectionFrames(ArrayList<Object> selection, Document2 doc, long convertPos) {
        if (selection.size() > 0) {
            EditableObject[] objs = new EditableObject[selection.size()];
            for (int i = 0; i < selection.size(); i++) {
                objs[i] = (EditableObject) selection.get(i);
            }
            EditableObject[] before = objs;
            TextUtils2.sortByPosition(objs, doc, convertPos);
            selection.clear();
            for (int i = 0; i < before.length; i++) {
                selection.add(before[i]);
            }
        }
    }

    public static boolean isCertainType(int releaseid) {
        return (releaseid == 1) || (releaseid == 2) || (releaseid == 5) || (releaseid == 3);
    }

    public static boolean isActionActive(ShapeStyle info) {
        boolean active = true;
        if (info != null) {
            if (info.getState() == 0) {
                boolean target = info.hasTarget();
                if (!info.isLocked()) { // choice: the action that runs without a target is the custom one (isCustomAction)
                    active = target;
                }
            }
        } else {
            active = false;
        }
        return active;
    }

    /**
     * 按一级字号步长调整文本框中所有文字, 直到内容与文本框相适应
     */
    public static boolean fitFontSize(EditableObject obj, com.android.a.a.ae contentBounds, int flags, int mode, boolean vertical) {
        int maxLevel = ColorHelper.isTitleType(obj.getShapeType()) ? 1 : 10;
        int level = obj.getFitLevel();
        if (level >= maxLevel && (flags & 1) != 0 || level <= 0 && (flags & 2) != 0) {
            return false;
        }
        com.android.a.a.ae frameBounds = obj.getShapeBounds().getBounds(); // choice: the frame is the shape's frame rect (getShapeBounds), the box the text is fitted to
        int contentSize = (int) (vertical ? contentBounds.getHeight() : contentBounds.getWidth());
        int frameSize = (int) (vertical ? frameBounds.getHeight() : frameBounds.getWidth());
        if (contentSize == frameSize) {
            return false;
        }
        boolean enlarge;
        if (frameSize > contentSize) {
            enlarge = true;
        } else {
            enlarge = false;
        }
        if (autoFitCount++ > 20) {
            Log.e("PTextUtil", "\u6587\u672c\u9002\u5e94\u6587\u672c\u6846 " + mode + enlarge + contentSize + frameSize);
            return false;
        }
        boolean stop;
        if (mode != 1) {
            if (((flags & 1) == 0 || enlarge) && ((flags & 2) == 0 || !enlarge)) {
                return false;
            }
            stop = false;
        } else if (!enlarge) {
            stop = true;
        } else {
            stop = false;
        }
        TextEditor editor = (TextEditor) obj.getEditor();
        STWord eWord = editor.getEWord();
        eWord.getUI().getHandler().cancel();
        eWord.stopViewEvent();
        Document2 document = eWord.getDocument();
        STAttrStyleManager stam = document.getAttributeStyleManager();
        Paragraph range = editor.getRange();
        long startOffset = range.getStartOffset(document);
        long endOffset = range.getEndOffset(document);
        long leafEndOffset = document.getLeafEndOffset(startOffset);
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        boolean changed = false;
        boolean reachedOriginal = false;
        while (true) {
            long runEnd;
            if (leafEndOffset >= endOffset) {
                runEnd = endOffset;
            } else {
                runEnd = leafEndOffset;
            }
            Paragraph leaf = document.getLeaf(startOffset);
            Paragraph paragraph0 = document.getParagraph0(startOffset);
            AttributeSet2 leafAttrs = leaf.getAttributes();
            float fontSize = stam.getFontSize(leafAttrs, paragraph0.getAttributes());
            if (fontSize <= 8.0F && !enlarge) {
                if (runEnd < endOffset) {
                    leafEndOffset = document.getLeafEndOffset(runEnd);
                    startOffset = runEnd;
                    continue;
                }
            } else {
                float originalFontSize = stam.getOriginalFontSize(leafAttrs);
                boolean resize;
                if (!enlarge && (originalFontSize == 0.0F || level == 0)) {
                    // 第一次缩小时记住原始字号
                    SimpleAttributeSet original = new SimpleAttributeSet();
                    stam.setOriginalFontSize(original, fontSize);
                    document.setLeafAttributes(startOffset, runEnd - startOffset, original);
                    resize = true;
                } else if (enlarge && fontSize >= originalFontSize && originalFontSize > 0.0F) {
                    fontSize = originalFontSize;
                    resize = false;
                    reachedOriginal = true;
                } else {
                    resize = true;
                }
                if (!resize) {
                    if (runEnd < endOffset) {
                        leafEndOffset = document.getLeafEndOffset(runEnd);
                        startOffset = runEnd;
                        continue;
                    }
                } else {
                    float newSize = setFontSizeAsPs(fontSize, enlarge);
                    if (enlarge && newSize >= originalFontSize && originalFontSize > 0.0F) {
                        newSize = originalFontSize;
                        reachedOriginal = true;
                    } else {
                        reachedOriginal = false;
                    }
                    stam.setFontSize(attrs, newSize);
                    stam.setFontSizeComplexText(attrs, newSize);
                    if (runEnd == paragraph0.getEndOffset(document) - 1L) {
                        runEnd += 1L;
                    }
                    document.setLeafAttributes(startOffset, runEnd - startOffset, attrs);
                    if (runEnd < endOffset) {
                        leafEndOffset = document.getLeafEndOffset(runEnd);
                        changed = true;
                        startOffset = runEnd;
                        continue;
                    }
                    changed = true;
                }
            }
            break;
        }
        if (!changed) {
            return false;
        }
        obj.setFitLevel(enlarge ? level - 1 : level + 1);
        eWord.startViewEvent();
        if (!stop) {
            int nextMode = enlarge ? 1 : 2;
            fitFontSize(obj, obj.getTextGeometry().getBounds(), flags, nextMode, vertical); // choice: the content box is the text bounds, as SheetDrawView passes after setTextBounds
        }
        if (reachedOriginal) {
            obj.setFitLevel(0);
        }
        return true;
    }

    public static boolean handleSelectionEdit(EditableObject obj, ViewController controller) {
        int type = obj.getObjectType();
        if (type == 22) {
            EditableObject[] children = obj.getChildren();
            if (children != null && children.length == 1 && children[0].getObjectType() == 1) {
                if (children[0].getEditor() instanceof TextEditor) {
                    return false;
                }
                controller.beginEdit(children[0]);
                return true;
            }
            return false;
        }
        if (type == 1) {
            if (obj.getEditor() instanceof TextEditor) {
                return false;
            }
            controller.beginEdit(obj);
            return true;
        }
        // choice: cancelling the edit of the object is the view's stopEdit(object)
        controller.stopEdit(obj);
        return false;
    }

    public static boolean isCollapsedChild(Paragraph para, STAttrStyleManager manager) {
        return para != null && manager.isParaCollapse(para) && manager.getParaLevel(para) > 0;
    }

    public static boolean isTableComponent(STWord word) {
        return (word.getComponentType() == 8);
    }

    /**
     * 在 Word 中替换选区
     *
     * @param word
     * @return bDelete : true 说明可能删除了选区
     */
    public static boolean replaceSelection(STWord word, String text) {
        long pos1 = word.getSelectionStart();
        long pos2 = word.getSelectionEnd();
        boolean bDelete = false;
        if (pos1 == pos2 || !AppSettings.isShowNotes()) {
            word.insertString(pos1, text, word.getInputAttributes());
        } else {
            long len = pos2 - pos1;
            if (word.checkRemove(pos1, len) == 0) {
                Document2 doc = word.getDocument();
                if (doc != null) {
                    doc.replace(pos1, len, text, word.getInputAttributes());
                    bDelete = true;
                }
            }
        }
        return bDelete;
    }

    public static boolean hasContent(ComposeElement element, DoorsRecord sheet) {
        int rows = element.getEndParaRow(null) - element.getStartParaRow(null);
        if (rows != 1) {
            return element.getEndParaRow(null) - element.getStartParaRow(null) > 0;
        }
        DoorsRecord target;
        if (sheet.getMainRecord() == element.getSheet()) {
            target = sheet.getMainRecord();
        } else if (sheet.getAuxSheet() == element.getSheet()) {
            target = sheet.getAuxSheet();
        } else {
            target = element.getSheet();
        }
        int startParaRow = element.getStartParaRow(null);
        if (AuxSheetUtil.getCellCount(target, startParaRow) > 2) {
            return true;
        }
        Paragraph para = AuxSheetUtil.getElement(target, startParaRow, 1);
        return para != null && para.getLength(null) > 1L;
    }

    /**
     * 把控制字符换成空格; toLineBreak 时把回车换行换成软回车
     */
    public static char[] replaceControlChars(char[] cs, boolean toLineBreak) {
        if (cs != null) {
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] != '\u000b' && cs[i] != '\f' && cs[i] != '\u000e' && cs[i] != '\u000f') {
                    if ((cs[i] == '\r' || cs[i] == '\n') && toLineBreak) {
                        cs[i] = '\u000b';
                    }
                } else {
                    cs[i] = ' ';
                }
            }
        }
        return cs;
    }

    /**
     * 按段落调整选区的起止位置
     */
    public static long[] adjustSelection(STWord word, long[] ls) {
        Document2 document = word.getDocument();
        STAttrStyleManager stam = document.getAttributeStyleManager();
        boolean forward = ls[0] < ls[1];
        try {
            long areaEndOffset = document.getAreaEndOffset(forward ? ls[0] : ls[1]);
            if (!skipMasterAdjust && stam.isMaster(document.getSection(ls[0]).getAttributes())) {
                long first = forward ? ls[0] : ls[1];
                long last = forward ? ls[1] - 1L : ls[0];
                Paragraph paragraph = document.getParagraph(first);
                Paragraph paragraph1 = document.getParagraph(last);
                if (paragraph == paragraph1) {
                    ls[0] = paragraph.getStartOffset(document);
                    ls[1] = paragraph.getEndOffset(document);
                } else {
                    long startOffset = paragraph.getStartOffset(document);
                    long startOffset1 = paragraph1.getStartOffset(document);
                    if (startOffset < startOffset1) {
                        if (forward) {
                            ls[0] = startOffset;
                            ls[1] = paragraph1.getEndOffset(document);
                        } else {
                            ls[1] = startOffset;
                            ls[0] = paragraph1.getEndOffset(document);
                        }
                    } else if (forward) {
                        ls[1] = startOffset1;
                        ls[0] = paragraph.getEndOffset(document);
                        if (ls[0] == areaEndOffset) {
                            ls[0] -= 1L;
                        }
                    } else {
                        ls[0] = startOffset1;
                        ls[1] = paragraph.getEndOffset(document);
                        if (ls[1] == areaEndOffset) {
                            ls[1] -= 1L;
                        }
                    }
                }
                return ls;
            }
            if (ls[0] == ls[1]) {
                return ls;
            }
            if (document.getContentType() == 8 && ColorHelper.getModel(document).getSlideCount() == 0) {
                ls[0] = 0L;
                ls[1] = 0L;
                return ls;
            }
            Paragraph paragraph = document.getParagraph(forward ? ls[0] : ls[1]);
            int paraLevel = stam.getParaLevel(paragraph.getAttributes());
            if (document.getContentType() == 10 && paraLevel == 0) {
                if (paragraph.getEndOffset(document) == (forward ? ls[1] : ls[0])) {
                    if (forward) {
                        ls[1] -= 1L;
                        LayoutView lineView = ContentTypeUtil.getManager().getLineViewForPG(word, ls[1], false);
                        if (lineView != null && ls[1] == lineView.getStartOffset(document)) {
                            word.getCaret().setBack(false);
                        }
                    } else {
                        ls[0] -= 1L;
                    }
                }
                return ls;
            }
            if (document.getContentType() != 8 && document.getSection(ls[0]).getLength(document) == 1L && ls.length > 2
                    && ls[0] == ls[2]) {
                ls[1] = ls[0];
                return ls;
            }
            if (document.getContentType() == 8 && paraLevel == 0
                    && paragraph.getEndOffset(document) <= (forward ? ls[1] : ls[0])) {
                long startOffset = paragraph.getStartOffset(document);
                if (forward) {
                    if (startOffset < ls[0]) {
                        ls[0] = startOffset;
                    }
                } else if (startOffset < ls[1]) {
                    ls[1] = startOffset;
                    word.getCaret().setBack(false);
                }
            }
        } catch (Exception e) {
        }
        return ls;
    }

    /**
     * 根据pane对象的位置排序
     *
     * @param objs
     * @return
     */
    public static EditableObject[] sortByPosition(EditableObject[] objs, Document2 doc, long convertPos) {
        if (objs == null) {
            return null;
        }
        int start = 0, end = objs.length - 1;
        EditableObject temp = null;
        while (end > start) {
            if (doc.getPosition(objs[end - 1].getEndPosition()) > doc.getPosition(objs[end].getEndPosition())) {
                temp = objs[end - 1];
                objs[end - 1] = objs[end];
                objs[end] = temp;
            }

            if (end == start + 1) {
                start++;
                end = objs.length - 1;
            } else {
                end--;
            }
        }
        return objs;
    }

    public static final short[] getParaStyle(DoorsRecord sheet, int index) {
        if (index == 0) {
            index = 1;
        }
        short[] style = (short[]) AuxSheetUtil.getAuxData(sheet, 50, index);
        if (index != lastStyleIndex || sheet != lastStyleSheet) {
            lastStyleIndex = index;
            lastStyleSheet = sheet;
        }
        return style;
    }

    public static int countTopLevelParagraphs(Document2 doc) {
        int count = doc.getParagraphCount0(0L);
        int firstRow = WpTextUtils.getFirstParaIndex(doc, 0L);
        int result = 0;
        for (int i = 0; i < count; i++) {
            Paragraph para = AuxSheetUtil.getElement(doc.getSysSheet(), i + firstRow, 0);
            if (doc.getAttributeStyleManager().getParaLevel(para.getAttributes()) == 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * 得到位置所在单词的结束位置
     */
    public static final long getWordEnd(Document2 doc, long offset) {
        Paragraph paragraph = doc.getParagraph(offset);
        if (paragraph == null) {
            return offset;
        }
        long startOffset = paragraph.getStartOffset(doc);
        if (startOffset < 0L) {
            startOffset = 0L;
        }
        Paragraph range;
        long endOffset;
        if (doc.getContentType() == 14 && (range = doc.getRange(offset)) != null) {
            endOffset = range.getEndOffset(doc);
        } else {
            endOffset = doc.getAreaEndOffset(offset);
        }
        long length = Math.min(paragraph.getEndOffset(doc), endOffset - 1L) - startOffset;
        TextSegment text = doc.getText(startOffset, length >= 0L ? length : 0L);
        if (text != null && text.length() > 0) {
            BreakIterator wordInstance = BreakIterator.getWordInstance();
            wordInstance.setText(text);
            long pos = offset - startOffset;
            offset = startOffset + wordInstance.following((int) (pos >= wordInstance.last() ? wordInstance.last() - 1 : pos));
        }
        return offset;
    }

    public static View getApplicationView() {
        return (View) MainApp.getInstance().getApplicationPane().getApplicationInfo(44, null);
    }

    public static void loginSynch(PresentationModel controller) {
        Document2 doc = controller.getDocument();
        Document2 document = ContentTypeUtil.getManager().getTextEditor(doc.getAuxSheet(), 10).getDocument();
        document.loginSynch(doc);
        doc.loginSynch(document);
    }

    public static void refreshCollapseState(STWord word) {
        if (isTableComponent(word)) {
            getCollapseState(word.getDocument());
        }
    }

    public static int getTopLevelIndex(Document2 doc, long offset) {
        return getTopLevelIndex(doc, offset, false);
    }

    /**
     * Locks the view of an embedded text while a link rewrites its ranges (see PasteLinkRange.attach);
     * unlockView releases it. A missing view is left alone.
     */
    // choice: locking the view is ViewController.setLocked(true), the only lock the view keeps
    public static void lockView(emo.i.view.ViewController controller) {
        if (controller != null) {
            controller.setLocked(true);
        }
    }

    public static void unlockView(emo.i.view.ViewController controller) {
        if (controller != null) {
            controller.setLocked(false);
        }
    }

    public static void logoutSynch(PresentationModel controller) {
        Document2 doc = controller.getDocument();
        Document2 document = ContentTypeUtil.getManager().getTextEditor(doc.getAuxSheet(), 10).getDocument();
        document.logoutSynch(doc);
        doc.logoutSynch(document);
    }

    /**
     * 查找包含该位置的占位符对象
     */
    public static EditableObject findPlaceholderObject(Document2 doc, long offset) {
        if ((doc.getContentType() == 10 || doc.getContentType() == 8) && WpTextUtils.getAreaMask(offset) == 0L) {
            DoorsRecord auxSheet = doc.getAuxSheet();
            ViewController controller = ColorHelper.getModel(doc);
            int count = auxSheet.rowLength(49);
            for (int i = 0; i < count; i++) {
                Object o = auxSheet.getObject(49, i);
                if (o != null) {
                    EditableObject obj = (EditableObject) o;
                    if (obj.isPlaceholder() && obj.isVisible() && obj.getEditInfo() != null && controller != null
                            && controller.indexOf(obj.getEditInfo()) > -1) {
                        TextEditor editor = (TextEditor) obj.getEditor();
                        ComposeElement range = editor.getRange();
                        try {
                            Document2 document = editor.getEWord().getDocument();
                            long startOffset = range.getStartOffset(document);
                            long endOffset = range.getEndOffset(document);
                            if (startOffset <= offset && offset < endOffset) {
                                return obj;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return null;
    }

    public static EditableObject getTextObject(Document2 doc, long offset) {
        if (doc.getContentType() != 10 && doc.getContentType() != 8) {
            if (doc.getContentType() == 14) {
                return findTextObject(doc.getAuxSheet(), offset);
            }
            return null;
        }
        return findPlaceholderObject(doc, offset);
    }

    /**
     * 得到位置所在一级段落(含下级段落)的起止位置
     */
    public static long[] getTopLevelRangeAt(Document2 doc, long offset) {
        PresentationModel controller = ColorHelper.getModel(doc);
        DoorsRecord sheet = controller.getSlideSheet(); // choice: the data sheet is the presentation's slide sheet
        int vectorId = controller.getSelectionStart(); // choice: getSectionVectorId as at getTopLevelRange:1620 and getTopLevelIndex:1002 (the section vector row)
        int index = WpTextUtils.getSectionIndexOf(doc, offset);
        int sectionCount = doc.getSectionCount(0L);
        ComposeElement element = null;
        if (index < sectionCount && index >= 0) {
            STAttrStyleManager stam = doc.getAttributeStyleManager();
            long[] range = new long[2];
            ComposeElement next = null;
            for (int i = index; i < sectionCount; i++) {
                next = (ComposeElement) AuxSheetUtil.getElement(sheet, vectorId, i);
                if (stam.getParaLevel(AuxSheetUtil.getElement(sheet, next.getStartRow(), 0)) == 0 && i > index) {
                    range[1] = next.getStartOffset(doc);
                    next = null;
                    break;
                }
            }
            if (next != null) {
                range[1] = next.getEndOffset(doc);
            }
            for (; index >= 0; index--) {
                element = (ComposeElement) AuxSheetUtil.getElement(sheet, vectorId, index);
                Paragraph para = AuxSheetUtil.getElement(sheet, element.getStartRow(), 0);
                if (stam.getParaLevel(para) == 0) {
                    range[0] = para.getStartOffset(doc);
                    return range;
                }
            }
            if (element != null) {
                range[0] = element.getStartOffset(doc);
            }
            return range;
        }
        return null;
    }

    /** Set while the slide undo manager replays an edit; layout updates wait for it. */
    public static boolean pendingFlag;

    /** The flag bits of the layout event being handled (0 between events). */
    public static int flagBits;

    /** The index of the section (slide) that holds the offset. */
    public static int getSectionIndexFor(Document2 doc, long offset) {
        return doc.getSectionIndex(offset);
    }

    // ---- Sections (slides) of the outline text, and outline/slide synchronisation ----

    /** Depth of the outline-to-slide synchronisation in progress (0 when none). */
    private static int syncDepth;
    /** Depth of the outline changes in progress (0 when none). */
    private static int outlineChangeDepth;
    /** Depth of the model updates in progress (0 when none). */
    private static int updateDepth;

    /** The number of sections (slides) of the outline text. */
    public static int getSectionCount(Document2 doc) {
        return doc.getSectionCount();
    }

    /**
     * The index of the section that holds the offset; when the selection runs forward, an offset
     * at the start of a section belongs to the one before it.
     */
    public static int getSectionIndexAt(Document2 doc, long offset, boolean forward) {
        return doc.getSectionIndex(forward && offset > 0 ? offset - 1 : offset);
    }

    /** The slide that holds the offset. */
    public static int getSlideIndex(Document2 doc, long offset) {
        return doc.getSectionIndex(offset);
    }

    /** Fills bounds with the start and end offsets of the section at the index; returns bounds. */
    public static long[] getSectionBounds(Document2 doc, int index, long[] bounds) {
        if (bounds == null) {
            bounds = new long[2];
        }
        Paragraph section = index >= 0 && index < doc.getSectionCount() ? doc.getSectionElement(index) : null;
        if (section == null) {
            bounds[0] = bounds[1] = -1;
        } else {
            bounds[0] = section.getStartOffset(doc);
            bounds[1] = section.getEndOffset(doc);
        }
        return bounds;
    }

    /** The start and end offsets of the top-level paragraph (with its sub-paragraphs) at offset. */
    public static long[] getSectionRange(Document2 doc, long offset) {
        return getTopLevelRangeAt(doc, offset);
    }

    /** Marks the start of a change that the outline and the slides make together. */
    public static void loginSynchronize(PresentationModel model) {
        syncDepth++;
    }

    public static void logoutSynchronize(PresentationModel model) {
        if (syncDepth > 0) {
            syncDepth--;
        }
    }

    /** True while the outline and the slides are being synchronised. */
    public static boolean isSynchronizing() {
        return syncDepth > 0;
    }

    public static void beginOutlineChange(PresentationModel model) {
        outlineChangeDepth++;
    }

    public static void endOutlineChange(PresentationModel model) {
        if (outlineChangeDepth > 0) {
            outlineChangeDepth--;
        }
    }

    public static boolean isOutlineChanging() {
        return outlineChangeDepth > 0;
    }

    public static void beginUpdate(PresentationModel model) {
        updateDepth++;
    }

    public static void endUpdate(PresentationModel model) {
        if (updateDepth > 0) {
            updateDepth--;
        }
        if (updateDepth == 0 && model != null) {
            model.refreshRenderer();
        }
    }

    /** The outline text editor of the presentation. */
    public static STWord getWordOf(PresentationModel model) {
        return model.getOutlinePaneWord();
    }

    public static STWord getEditor(PresentationModel model) {
        return model.getOutlinePaneWord();
    }

    public static STWord getEditorFromModel(PresentationModel model) {
        return model.getOutlinePaneWord();
    }

    /** The notes text editor of the presentation. */
    public static STWord getNoteView(PresentationModel model) {
        return model.getNotePane();
    }

    /**
     * Prepares a presentation text range copied into the work document of proxy: the paragraph
     * styles (and their lists) of start..end are copied into work by copyParagraphStyles, and the
     * source and copied style and list ids are added to proxy's four id lists, the maps
     * PModelUtil.pasteParaStyleForPG reads back on paste. Ids proxy already holds are not copied
     * again.
     */
    public static void preprocess(DoorsDocument work, Document2 doc, long start, long end,
            emo.wp.model.SheetNode proxy) {
        if (work == null || end <= start) {
            return;
        }
        StyleCopyContext context = new StyleCopyContext(work);
        ArrayList<Integer> sourceStyles = proxy.getIdsO();
        ArrayList<Integer> targetStyles = proxy.getIdsP();
        ArrayList<Integer> sourceLists = proxy.getIdsQ();
        ArrayList<Integer> targetLists = proxy.getIdsR();
        int styleCount = sourceStyles.size();
        int listCount = sourceLists.size();
        context.getSourceStyles().addAll(sourceStyles);
        context.getTargetStyles().addAll(targetStyles);
        context.getSourceLists().addAll(sourceLists);
        context.getTargetLists().addAll(targetLists);
        copyParagraphStyles(work, doc, start, end - start, context);
        sourceStyles.addAll(context.getSourceStyles().subList(styleCount, context.getSourceStyles().size()));
        targetStyles.addAll(context.getTargetStyles().subList(styleCount, context.getTargetStyles().size()));
        sourceLists.addAll(context.getSourceLists().subList(listCount, context.getSourceLists().size()));
        targetLists.addAll(context.getTargetLists().subList(listCount, context.getTargetLists().size()));
    }
}
