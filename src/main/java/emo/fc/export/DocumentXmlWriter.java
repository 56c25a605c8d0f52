/*
 * Builds the UOF word-processing XML for a WPDocument, with element and attribute names taken from
 * the document's Chinese schema. finish() drives the export in a fixed order: document statistics,
 * then styles, then links, bookmarks and flags. After that come the shared settings (view,
 * protection, authors, revisions, comments) and then one 分节 element per section. Each section's
 * paragraphs are streamed into a temporary file, and the tree only holds a "#RefFile@noEncode"
 * marker pointing to it. Shared state flows through inherited fields and this class's protectMode,
 * maxStyleIndex and elementList. Empty container elements are detached at the end.
 */
package emo.fc.export;

import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.zoom.ZoomData2;
import app.ui.widget.CharFormat;
import emo.wp.count.WordCounter;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

/**
 * Concrete writer for word documents. protectMode is set while the shared settings are written and
 * read later by each section, so finish() must call addFieldCodeParagraph before any writeSection.
 */
public class DocumentXmlWriter extends AbstractUofWriter {
   /**
    * Document protection mode read in addFieldCodeParagraph; writeSectionProperties adds
    * per-section protection only when it is 3 or 4.
    */
   private int protectMode;
   /**
    * One past the highest style index used by any section, computed in convertHyperlink; it bounds
    * the style flag array and the base and follow style references.
    */
   private int maxStyleIndex;
   /**
    * Holds paragraph-style elements built without a parent, so that convertHyperlink can append
    * them to the style set after all character styles.
    */
   private Vector<Element> elementList = new Vector<>();

   /**
    * Caches the document's sheets, style manager and record cache in inherited fields so that
    * later writers read them directly; path is kept in currentText.
    */
   public DocumentXmlWriter(WPDocument wp, String path) {
      super(1, wp.getAuxSheet().getOwner());
      this.context = wp;
      this.attrSet = wp.getSysSheet();
      this.document2 = wp.getAuxSheet();
      this.styleManager = wp.getAttributeStyleManager();
      this.currentText = path;
      this.docHandle = this.docContext.getRecordCache();
      this.footerLimit = this.document2.rowLength(48);
      this.elementCount = this.document2.rowLength(26);
   }

   /**
    * Maps a built-in style id to its English style name and otherwise returns the given name. For
    * example, id 1 gives "heading 1", while 92, 93, 105 or 200 return name unchanged. writeStyle
    * passes the style alias as name, so user styles keep their own names.
    */
   public static String appendRevisionInfo(int index, String name) {
      switch(index) {
      case 0:
         return "Normal";
      case 1:
         return "heading 1";
      case 2:
         return "heading 2";
      case 3:
         return "heading 3";
      case 4:
         return "heading 4";
      case 5:
         return "heading 5";
      case 6:
         return "heading 6";
      case 7:
         return "heading 7";
      case 8:
         return "heading 8";
      case 9:
         return "heading 9";
      case 10:
         return "index 1";
      case 11:
         return "index 2";
      case 12:
         return "index 3";
      case 13:
         return "index 4";
      case 14:
         return "index 5";
      case 15:
         return "index 6";
      case 16:
         return "index 7";
      case 17:
         return "index 8";
      case 18:
         return "index 9";
      case 19:
         return "toc 1";
      case 20:
         return "toc 2";
      case 21:
         return "toc 3";
      case 22:
         return "toc 4";
      case 23:
         return "toc 5";
      case 24:
         return "toc 6";
      case 25:
         return "toc 7";
      case 26:
         return "toc 8";
      case 27:
         return "toc 9";
      case 28:
         return "Normal Indent";
      case 29:
         return "footnote text";
      case 30:
         return "annotation text";
      case 31:
         return "header";
      case 32:
         return "footer";
      case 33:
         return "index heading";
      case 34:
         return "caption";
      case 35:
         return "table of figures";
      case 36:
         return "envelope address";
      case 37:
         return "envelope return";
      case 38:
         return "footnote reference";
      case 39:
         return "annotation reference";
      case 40:
         return "line number";
      case 41:
         return "page number";
      case 42:
         return "endnote reference";
      case 43:
         return "endnote text";
      case 44:
         return "table of authorities";
      case 45:
         return "macro";
      case 46:
         return "toa heading";
      case 47:
         return "List";
      case 48:
         return "List Bullet";
      case 49:
         return "List Number";
      case 50:
         return "List 2";
      case 51:
         return "List 3";
      case 52:
         return "List 4";
      case 53:
         return "List 5";
      case 54:
         return "List Bullet 2";
      case 55:
         return "List Bullet 3";
      case 56:
         return "List Bullet 4";
      case 57:
         return "List Bullet 5";
      case 58:
         return "List Number 2";
      case 59:
         return "List Number 3";
      case 60:
         return "List Number 4";
      case 61:
         return "List Number 5";
      case 62:
         return "Title";
      case 63:
         return "Closing";
      case 64:
         return "Signature";
      case 65:
         return "Default Paragraph Font";
      case 66:
         return "Body Text";
      case 67:
         return "Body Text Indent";
      case 68:
         return "List Continue";
      case 69:
         return "List Continue 2";
      case 70:
         return "List Continue 3";
      case 71:
         return "List Continue 4";
      case 72:
         return "List Continue 5";
      case 73:
         return "Message Header";
      case 74:
         return "Subtitle";
      case 75:
         return "Salutation";
      case 76:
         return "Date";
      case 77:
         return "Body Text First Indent";
      case 78:
         return "Body Text First Indent 2";
      case 79:
         return "Note Heading";
      case 80:
         return "Body Text 2";
      case 81:
         return "Body Text 3";
      case 82:
         return "Body Text Indent 2";
      case 83:
         return "Body Text Indent 3";
      case 84:
         return "Block Text";
      case 85:
         return "Hyperlink";
      case 86:
         return "FollowedHyperlink";
      case 87:
         return "Strong";
      case 88:
         return "Emphasis";
      case 89:
         return "Document Map";
      case 90:
         return "Plain Text";
      case 91:
         return "E-mail Signature";
      case 92:
      case 93:
      default:
         return name;
      case 94:
         return "Normal (Web)";
      case 95:
         return "HTML Acronym";
      case 96:
         return "HTML Address";
      case 97:
         return "HTML Cite";
      case 98:
         return "HTML Code";
      case 99:
         return "HTML Definition";
      case 100:
         return "HTML Keyboard";
      case 101:
         return "HTML Preformatted";
      case 102:
         return "HTML Sample";
      case 103:
         return "HTML Typewriter";
      case 104:
         return "HTML Variable";
      case 106:
         return "annotation subject";
      case 153:
         return "Balloon Text";
      }
   }

   /**
    * Writes one style, and first its based-on style, using b as a per-index written flag.
    * Paragraph styles go into elementList; character styles are added straight under
    * styleSetElement. Any exception is logged and that style is skipped.
    */
   private void writeStyle(int ir, byte[] b, String[] styleNames) {
      try {
         // The flag is set before any recursion, so a based-on cycle ends. If style 2 is based on
         // 5 and 5 is based on 2, the call for 2 marks b[2]=1 and recurses into 5, and 5 sees b[2]
         // != 0 and does not recurse back.
         if (b[ir] <= 0) {
            b[ir] = 1;
            short[] attrArray = (short[])this.document2.getRaw(50, ir + 2);
            SimpleAttributeSet att = new SimpleAttributeSet(attrArray);
            this.styleCache.put(ir, att);
            // Style 0 becomes defaultAttr, and its language marks are written once as the
            // document's Western and Chinese language tags, falling back to "EN-US" and "ZH-CN"
            // for unknown ids.
            if (ir == 0) {
               this.defaultAttr = att;
               Element macroSpace = XmlElementUtil.addChildElementWithAttr(this.ownerElement, "语言标识", "w0001", "西文语言标识 中文语言标识 阿拉伯语言标识");
               XmlElementUtil.addAttribute(macroSpace, "w0001", "西文语言标识", this.languageCode(this.styleManager.getNoFareastLanguageMark(att), "EN-US"));
               XmlElementUtil.addAttribute(macroSpace, "w0001", "中文语言标识", this.languageCode(this.styleManager.getLanguageMark(att), "ZH-CN"));
            }

            // Each style name carries a one-character type prefix that the alias below drops. For
            // example, "1Title" gives alias "Title" and is a paragraph style, because '1' - 48 = 1
            // is odd.
            String name = styleNames[ir];
            int sty = 0;
            // An odd leading digit marks a paragraph style.
            int m = (name.charAt(0) - 48) % 2;
            if (m != 0) {
               sty = 1;
            }

            // 4095 stands for "no based style".
            int basedStyleName = this.styleManager.getBasedStyle(att);
            // A style that names itself as its base is treated as having no base.
            if (basedStyleName == ir) {
               basedStyleName = 4095;
            }

            // The base is written first so that its attributes sit in styleCache. currentStyle
            // then holds the base attributes, or layoutStyle when the base is outside
            // 0..maxStyleIndex-1; in that case the base is reset to 4095 and no base reference is
            // written.
            if (basedStyleName > -1 && basedStyleName < this.maxStyleIndex) {
               if (b[basedStyleName] == 0) {
                  this.writeStyle(basedStyleName, b, styleNames);
               }

               this.currentStyle = (AttributeSet2)this.styleCache.get(basedStyleName);
            } else {
               this.currentStyle = this.layoutStyle;
               basedStyleName = 4095;
            }

            int followedStyle = this.styleManager.getFollowStyle(att);
            // A missing or out-of-range follow style points back at the style itself. For example,
            // -1 for style 7 gives "id7".
            if (followedStyle < 0 || followedStyle >= this.maxStyleIndex) {
               followedStyle = ir;
            }

            int styleID = this.styleManager.getStyleID(attrArray);
            String alias = styleNames[ir].substring(1);
            Element rParprVal;
            if (sty != 0) {
               // The null parent keeps this element out of the tree until convertHyperlink appends
               // every collected paragraph style.
               rParprVal = XmlElementUtil.addChildElementWithAttr(null, "段落式样", "u0044", "标识符 名称 类型 别名 基式样引用 后继式样引用");
               XmlElementUtil.addAttribute(rParprVal, "t", "标识符", "id" + ir);
               XmlElementUtil.addAttribute(rParprVal, "t", "名称", this.appendRevisionInfo(styleID, alias));
               XmlElementUtil.addAttribute(rParprVal, "t", "类型", UofConstants.sizeModes[1]);
               XmlElementUtil.addAttribute(rParprVal, "t", "别名", alias);
               if (basedStyleName < 4095) {
                  XmlElementUtil.addAttribute(rParprVal, "t", "基式样引用", "id" + basedStyleName);
               }

               XmlElementUtil.addAttribute(rParprVal, "t", "后继式样引用", "id" + followedStyle);
               this.writeParaProperties(rParprVal, att, "id" + ir);
               this.writeStyleRef(rParprVal, att);
               this.elementList.addElement(rParprVal);
            } else {
               rParprVal = XmlElementUtil.addChildElementWithAttr(this.styleSetElement, "句式样", "u0043", "标识符 名称 类型 别名 基式样引用 后继式样引用");
               XmlElementUtil.addAttribute(rParprVal, "t", "标识符", "id" + ir);
               XmlElementUtil.addAttribute(rParprVal, "t", "名称", this.appendRevisionInfo(styleID, alias));
               XmlElementUtil.addAttribute(rParprVal, "t", "类型", UofConstants.sizeModes[1]);
               XmlElementUtil.addAttribute(rParprVal, "t", "别名", alias);
               if (basedStyleName < 4095) {
                  XmlElementUtil.addAttribute(rParprVal, "t", "基式样引用", "id" + basedStyleName);
               }

               XmlElementUtil.addAttribute(rParprVal, "t", "后继式样引用", "id" + followedStyle);
               // Character styles get only character formatting, resolved against the base
               // attributes held in currentStyle.
               this.writeCharFormat(rParprVal, att, this.currentStyle);
            }
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }

   /**
    * Writes page-number settings for a section and does nothing when format is null. The format
    * attribute appears only when the field switch is recognised. The start number appears only for
    * non-continuous numbering with a start of 0 or more.
    */
   private void writePageNumbers(CharFormat format, Element parent) {
      if (format != null) {
         Element pageNumberValue = XmlElementUtil.addChildElementWithAttr(parent, "页码设置", "t0042", "首页显示 格式 包含章节号 章节起始样式引用 分隔符 起始编号");
         boolean isShow = format.isEnabled();
         boolean isPre = format.isIncludeChapter();
         // The chapter style is stored zero-based but referenced one-based. For example, chapter
         // style 0 is written as "id1".
         int method = format.getChapterStyle() + 1;
         int separator = format.getSeparator();
         boolean isContinue = format.isContinuous();
         int startIndex = format.getStartNumber();
         XmlElementUtil.addAttribute(pageNumberValue, "t0042", "首页显示", isShow ? "true" : "false");
         String formatName = this.normalizeFieldCode(format.getFormat().trim());
         if (formatName.length() > 0) {
            XmlElementUtil.addAttribute(pageNumberValue, "t0042", "格式", formatName);
         }

         XmlElementUtil.addAttribute(pageNumberValue, "t0042", "包含章节号", isPre ? "true" : "false");
         if (isPre) {
            XmlElementUtil.addAttribute(pageNumberValue, "t0042", "章节起始样式引用", "id" + method);
            XmlElementUtil.addAttribute(pageNumberValue, "t0042", "分隔符", UofConstants.noteSeparatorMarks[separator]);
         }

         if (!isContinue && startIndex > -1) {
            XmlElementUtil.addAttribute(pageNumberValue, "t0042", "起始编号", Integer.toString(startIndex));
         }
      }

   }

   /**
    * Adds a 填充 element for the document fill and detaches it again when writeColorFill reports
    * that nothing was written, so no empty fill element stays in the section.
    */
   private void wrapSentence(Element parent) {
      Element sentence = XmlElementUtil.addChildElement(parent, "填充", "t0048");
      if (!this.shapeExporter.writeColorFill(this.docHandle, 268435479, this.styleManager.getDocFill((WPDocument)this.context), sentence)) {
         sentence.detach();
      }

   }

   /**
    * The section's properties go under a new 分节 element, while its paragraph content is attached
    * to parent itself through writeSectionBody.
    */
   private void writeSection(Element parent, int index, ComposeElement data) {
      Element macroSpace = XmlElementUtil.addChildElementWithAttr(parent, "分节", "t0017", "名称");
      this.writeSectionProperties(macroSpace, index, data);
      this.writeSectionBody(parent, data);
   }

   /**
    * Writes the column layout only when both arrays are present. writeSectionProperties fetches
    * them only for more than one column, so single-column sections emit nothing here.
    */
   private void writeColumns(Element parent, AttributeSet2 att, float[] colWidth, float[] colSpace, int colCount) {
      if (colWidth != null && colSpace != null) {
         Element cols = XmlElementUtil.addChildElementWithAttr(parent, "分栏", "t0049", "栏数 等宽 分隔线线型 分隔线虚实 分隔线宽度 分隔线颜色");
         boolean isSameWidth = this.styleManager.getColumnIsSameWidth(att);
         com.android.a.a.g color = com.android.a.a.g.j;
         XmlElementUtil.addAttribute(cols, "t0049", "栏数", Integer.toString(colCount));
         float spaceWidth;
         int i;
         // Equal-width, divider-line and colour attributes are written only for multi-column
         // layouts; the divider width is fixed at 0.25.
         if (colCount != 1) {
            XmlElementUtil.addAttribute(cols, "t0049", "等宽", isSameWidth ? "true" : "false");
            XmlElementUtil.addAttribute(cols, "t0049", "分隔线线型", this.styleManager.getColumnHasLines(att) ? UofConstants.borderStyles[1] : "none");
            XmlElementUtil.addAttribute(cols, "t0049", "分隔线宽度", "0.25");
            XmlElementUtil.addAttribute(cols, "t0049", "分隔线颜色", ColorUtil.toColorString(color));
         }

         for(i = 0; i < colCount; ++i) {
            Element colValue = XmlElementUtil.addChildElementWithAttr(cols, "栏", "t0050", "宽度 间距");
            float width;
            // With equal widths every column reuses entry 0. For three equal columns, all three 栏
            // elements carry colWidth[0] and colSpace[0].
            if (isSameWidth) {
               width = colWidth[0];
               spaceWidth = colSpace[0];
            } else {
               width = colWidth[i];
               spaceWidth = colSpace[i];
            }

            XmlElementUtil.addAttribute(colValue, "t0050", "宽度", Float.toString(width));
            XmlElementUtil.addAttribute(colValue, "t0050", "间距", Float.toString(spaceWidth));
         }
      }

   }

   /**
    * Maps a numeric language id to a language tag and returns language for ids without a case. For
    * example, 2052 gives "ZH-CN", 1033 gives "EN-US", and 1085 or 9999 return the fallback.
    */
   public static String languageCode(int lcid, String language) {
      switch(lcid) {
      case 1026:
         return "BG";
      case 1027:
         return "CA";
      case 1028:
         return "ZH-TW";
      case 1029:
         return "CS";
      case 1030:
         return "DA";
      case 1031:
         return "DE";
      case 1032:
         return "EL";
      case 1033:
         return "EN-US";
      case 1034:
         return "ES-TRAD";
      case 1035:
         return "FI";
      case 1036:
         return "FR";
      case 1037:
         return "HE";
      case 1038:
         return "HU";
      case 1039:
         return "IS";
      case 1040:
         return "IT";
      case 1041:
         return "JA";
      case 1042:
         return "KO";
      case 1043:
         return "NL";
      case 1044:
         return "NO-BOK";
      case 1045:
         return "PL";
      case 1046:
         return "PT-BR";
      case 1047:
         return "RM";
      case 1048:
         return "RO";
      case 1049:
         return "RU";
      case 1050:
         return "HR";
      case 1051:
         return "SK";
      case 1052:
         return "SQ";
      case 1053:
         return "SV";
      case 1054:
         return "TH";
      case 1055:
         return "TR";
      case 1056:
         return "ER";
      case 1057:
         return "IN";
      case 1058:
         return "UK";
      case 1059:
         return "BE";
      case 1060:
         return "SL";
      case 1061:
         return "ET";
      case 1062:
         return "LV";
      case 1063:
         return "LT";
      case 1064:
         return "TG";
      case 1065:
         return "FA";
      case 1066:
         return "VI";
      case 1067:
         return "HY";
      case 1068:
         return "AZ-LATIN";
      case 1069:
         return "EU";
      case 1070:
         return "SB";
      case 1071:
         return "MK";
      case 1072:
         return "SX";
      case 1073:
         return "TS";
      case 1074:
         return "TN";
      case 1075:
         return "VEN";
      case 1076:
         return "XH";
      case 1077:
         return "ZU";
      case 1078:
         return "AF";
      case 1079:
         return "GEO\\/KAT";
      case 1080:
         return "FO";
      case 1081:
         return "HI";
      case 1082:
         return "MT";
      case 1083:
         return "I-SAMI-NO";
      case 1084:
         return "GD";
      case 1085:
      case 1114:
      case 1115:
      case 1116:
      case 1117:
      case 1118:
      case 1119:
      default:
         return language;
      case 1086:
         return "MS";
      case 1087:
         return "KZ";
      case 1088:
         return "KY";
      case 1089:
         return "SW";
      case 1090:
         return "TK";
      case 1091:
         return "UZ";
      case 1092:
         return "TT";
      case 1093:
         return "BN";
      case 1094:
         return "PA";
      case 1095:
         return "GU";
      case 1096:
         return "OR";
      case 1097:
         return "TA";
      case 1098:
         return "TE";
      case 1099:
         return "KN";
      case 1100:
         return "ML";
      case 1101:
         return "AS";
      case 1102:
         return "MR";
      case 1103:
         return "SA";
      case 1104:
         return "MN";
      case 1105:
         return "BO";
      case 1106:
         return "CY";
      case 1107:
         return "KHM";
      case 1108:
         return "LAO";
      case 1109:
         return "MY";
      case 1110:
         return "GL";
      case 1111:
         return "KOK";
      case 1112:
         return "MNI";
      case 1113:
         return "SD";
      case 1120:
         return "KS";
      case 1121:
         return "NE";
      case 1122:
         return "FY";
      case 2049:
         return "AR-IQ";
      case 2052:
         return "ZH-CN";
      case 2055:
         return "DE-CH";
      case 2057:
         return "EN-GB";
      case 2058:
         return "ES-MX";
      case 2060:
         return "FR-BE";
      case 2064:
         return "IT-CH";
      case 2067:
         return "NL-BE";
      case 2068:
         return "NO-NYN";
      case 2070:
         return "PT";
      case 2072:
         return "RO-MO";
      case 2073:
         return "RU-MO";
      case 2074:
         return "SR";
      case 2077:
         return "SV-FI";
      case 2092:
         return "AZ-CYR";
      case 2108:
         return "GA";
      case 2110:
         return "MS-BN";
      case 2115:
         return "UZ-CYR";
      case 3073:
         return "AR-EG";
      case 3076:
         return "ZH-HK";
      case 3079:
         return "DE-AT";
      case 3081:
         return "EN-AU";
      case 3082:
         return "ES";
      case 3084:
         return "FR-CA";
      case 3098:
         return "SR-CYR";
      case 4097:
         return "AR-LY";
      case 4100:
         return "ZH-SG";
      case 4103:
         return "DE-LU";
      case 4105:
         return "EN-CA";
      case 4106:
         return "ES-GT";
      case 4108:
         return "FR-CH";
      case 5121:
         return "AR-DZ";
      case 5124:
         return "ZH-MO";
      case 5127:
         return "DE-LI";
      case 5129:
         return "EN-NZ";
      case 5130:
         return "ES-CR";
      case 5132:
         return "FR-LU";
      case 6145:
         return "AR-MA";
      case 6153:
         return "EN-IE";
      case 6154:
         return "ES-PA";
      case 6156:
         return "FR-MC";
      case 7169:
         return "AR-TN";
      case 7177:
         return "EN-ZA";
      case 7178:
         return "ES-DO";
      case 7180:
         return "FR-WINDIES";
      case 8193:
         return "AR-OM";
      case 8201:
         return "EN-JM";
      case 8202:
         return "ES-VE";
      case 8204:
         return "FR-RE";
      case 9217:
         return "AR-YE";
      case 9225:
         return "EN-CARRIBEAN";
      case 9226:
         return "ES-CO";
      case 9228:
         return "FR-CD";
      case 10241:
         return "AR-SY";
      case 10249:
         return "EN-BZ";
      case 10250:
         return "ES-PE";
      case 10252:
         return "FR-SN";
      case 11265:
         return "AR-JO";
      case 11273:
         return "EN-TT";
      case 11274:
         return "ES-AR";
      case 11276:
         return "FR-CM";
      case 12289:
         return "AR-LB";
      case 12297:
         return "EN-ZW";
      case 12298:
         return "ES-EC";
      case 12300:
         return "FR-CI";
      case 13313:
         return "AR-KW";
      case 13321:
         return "EN-PH";
      case 13322:
         return "ES-CL";
      case 13324:
         return "FR-ML";
      case 14337:
         return "AR-AE";
      case 14346:
         return "ES-UY";
      case 15361:
         return "AR-BH";
      case 15370:
         return "ES-PY";
      case 16385:
         return "AR-QA";
      case 16394:
         return "ES-BO";
      case 17418:
         return "ES-SV";
      case 18442:
         return "ES-HN";
      case 19466:
         return "ES-NI";
      case 20490:
         return "ES-PR";
      }
   }

   /**
    * Writes the document-wide settings under 文档设置: view, zoom, default tab, revision tracking,
    * unit, punctuation rules, endnote position and spacing flags. It also stores protectMode, and
    * for modes 1 to 6 it adds a 文档保护 element to ownerElement.
    */
   private void addFieldCodeParagraph(Element altType) {
      Element settings = XmlElementUtil.addChildElement(altType, "文档设置", "t0001");
      Element ptext = XmlElementUtil.addChildElement(settings, "当前视图", "t0002");
      int viewType = this.styleManager.getDocViewType((WPDocument)this.context);
      // View type 2 is written as "normal" and 1 as "outline"; any other value is written as
      // "page".
      XmlElementUtil.addText(ptext, viewType == 2 ? "normal" : (viewType == 1 ? "outline" : "page"));
      ZoomData2 data = ((AttributeStyleManager)this.styleManager).getPageViewZoom((WPDocument)this.context);
      if (data != null) {
         ptext = XmlElementUtil.addChildElement(settings, "缩放", "t0003");
         // Zoom is rounded to a whole number. For example, 87.6 is written as "88".
         XmlElementUtil.addText(ptext, Integer.toString(Math.round(data.getValue())));
      }

      float defaultTabWidth = this.styleManager.getDocTab((WPDocument)this.context);
      ptext = XmlElementUtil.addChildElement(settings, "默认制表位位置", "t0004");
      XmlElementUtil.addText(ptext, Float.toString(defaultTabWidth));
      XmlElementUtil.addBooleanAttr(settings, "修订", "t0005", "值", this.styleManager.isTrackRevisions((WPDocument)this.context));
      ptext = XmlElementUtil.addChildElement(settings, "度量单位", "t0006");
      XmlElementUtil.addText(ptext, "pt");
      // Punctuation rules are written only when custom rules are enabled, and each list only when
      // it is non-null.
      if (this.styleManager.isFirstCharCustom((WPDocument)this.context)) {
         Element symbol = XmlElementUtil.addChildElement(settings, "标点禁则", "t0007");
         String symbolStrs = this.styleManager.getEndPunctuation((WPDocument)this.context);
         if (symbolStrs != null) {
            ptext = XmlElementUtil.addChildElement(symbol, "行首字符", "t0008");
            XmlElementUtil.addText(ptext, symbolStrs);
         }

         symbolStrs = this.styleManager.getStartPunctuation((WPDocument)this.context);
         if (symbolStrs != null) {
            ptext = XmlElementUtil.addChildElement(symbol, "行尾字符", "t0009");
            XmlElementUtil.addText(ptext, symbolStrs);
         }
      }

      Element position = XmlElementUtil.addChildElementWithAttr(settings, "尾注位置", "t0210", "位置");
      XmlElementUtil.addAttribute(position, "t0210", "位置", UofConstants.noteNumberingScopes[this.styleManager.getEndNotePositionType((WPDocument)this.context)]);
      XmlElementUtil.addBooleanAttr(settings, "标点压缩", "t0212", "值", this.styleManager.isOnlyCompressPunctuationSpace((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(settings, "字距调整", "t0213", "值", this.styleManager.isAdjustEnglishPunctuationSpace((WPDocument)this.context));
      this.protectMode = this.styleManager.getDocProtectMode((WPDocument)this.context);
      if (this.protectMode > 0 && this.protectMode <= 6) {
         Element protectGroup = XmlElementUtil.addChildElementWithAttr(this.ownerElement, "文档保护", "w0035", "类型 密码");
         XmlElementUtil.addAttribute(protectGroup, "w0035", "类型", UofConstants.protectionModes[this.protectMode]);
         String code = this.styleManager.getDocProtectCode((WPDocument)this.context);
         // The password attribute is added only for a non-empty code.
         if (code != null && code.length() > 0) {
            XmlElementUtil.addAttribute(protectGroup, "w0035", "密码", code);
         }
      }

   }

   /**
    * Writes the 节属性 element for section ir. This covers section type, margins, paper, header and
    * footer placement, binding line, page and note settings, grid, alignment, direction, borders,
    * fill, columns and draft settings.
    */
   private void writeSectionProperties(Element parent, int ir, ComposeElement data) {
      Element prop = XmlElementUtil.addChildElement(parent, "节属性", "t0018");
      AttributeSet2 sectionAtts = data.getAttributes();
      int type = this.styleManager.getSectionType(sectionAtts);
      int typeValue = 0;
      // Remaps the section type to an index into sectionStartTypes: 0→0, 1→2, 2→3, 3→4, 4→1. Any
      // other type falls to index 0.
      switch(type) {
      case 0:
         typeValue = 0;
         break;
      case 1:
         typeValue = 2;
         break;
      case 2:
         typeValue = 3;
         break;
      case 3:
         typeValue = 4;
         break;
      case 4:
         typeValue = 1;
      }

      Element protectIds = XmlElementUtil.addChildElement(prop, "节类型", "t0020");
      XmlElementUtil.addText(protectIds, UofConstants.sectionStartTypes[typeValue]);
      short[] margin = this.styleManager.getSectionMargin(sectionAtts);
      short[] paper = this.styleManager.getSectionPaper(sectionAtts);
      Element protectCode = XmlElementUtil.addChildElementWithAttr(prop, "页边距", "t0021", "左 上 右 下");
      float top = this.styleManager.getAboveMargin(margin);
      float right = this.styleManager.getRightMargin(margin);
      float bottom = this.styleManager.getBelowMargin(margin);
      float left = this.styleManager.getLeftMargin(margin);
      XmlElementUtil.addAttribute(protectCode, "u", "左", Float.toString(left));
      XmlElementUtil.addAttribute(protectCode, "u", "上", Float.toString(top));
      XmlElementUtil.addAttribute(protectCode, "u", "右", Float.toString(right));
      XmlElementUtil.addAttribute(protectCode, "u", "下", Float.toString(bottom));
      parent = XmlElementUtil.addChildElementWithAttr(prop, "纸张", "t0022", "纸型 宽度 高度");
      float w = this.styleManager.getPaperWidth(paper);
      float h = this.styleManager.getPaperHeight(paper);
      XmlElementUtil.addAttribute(parent, "u", "宽度", Float.toString(w));
      XmlElementUtil.addAttribute(parent, "u", "高度", Float.toString(h));
      if (this.styleManager.getSectionOddEvenPage((AttributeSet2)this.context)) {
         XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(prop, "奇偶页页眉页脚不同", "t0023", "值"), "t0023", "值", "true");
      }

      if (this.styleManager.getSectionFirstPage(sectionAtts)) {
         XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(prop, "首页页眉页脚不同", "t0024", "值"), "t0024", "值", "true");
      }

      XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(prop, "页眉位置", "t0025", "距边界 距版芯"), "t0025", "距边界", Float.toString(this.styleManager.getHeaderSpace(margin)));
      XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(prop, "页脚位置", "t0026", "距边界 距版芯"), "t0026", "距边界", Float.toString(this.styleManager.getFooterSpace(margin)));
      // Header and footer content is written only when CellUtil.hasBorderInRowRange reports
      // something for this section.
      if (CellUtil.hasBorderInRowRange(this.attrSet, ir, (WPDocument)this.context, 2)) {
         this.writeHeaderFooter(prop, ir);
      }

      int lineStyle = this.styleManager.getBindingLinePosition((WPDocument)this.context);
      float bindLine = this.styleManager.getBindingLine(margin);
      // A binding line is written only for a positive width. Position 1 maps to
      // legendPositions[1], and every other position maps to legendPositions[3].
      if (bindLine > 0.0F) {
         protectCode = XmlElementUtil.addChildElementWithAttr(prop, "装订线", "t0035", "位置 距边界");
         String value = UofConstants.legendPositions[3];
         XmlElementUtil.addAttribute(protectCode, "t0035", "位置", lineStyle == 1 ? UofConstants.legendPositions[1] : value);
         XmlElementUtil.addAttribute(protectCode, "t0035", "距边界", Float.toString(bindLine));
      }

      int multiType = this.styleManager.getMultiPageType((WPDocument)this.context);
      if (multiType == 1) {
         protectCode = XmlElementUtil.addChildElementWithAttr(prop, "对称页边距", "t0036", "值");
         XmlElementUtil.addAttribute(protectCode, "t0037", "值", "true");
      } else if (multiType == 2) {
         protectCode = XmlElementUtil.addChildElementWithAttr(prop, "拼页", "t0037", "值");
         XmlElementUtil.addAttribute(protectCode, "t0037", "值", "true");
      }

      protectCode = XmlElementUtil.addChildElement(prop, "纸张方向", "t0038");
      XmlElementUtil.addText(protectCode, this.styleManager.getMarginDirection(margin) == 1 ? "portrait" : "landscape");
      int systemPaperID = this.styleManager.getSectionPaperFirst(sectionAtts);
      int otherPaperID = this.styleManager.getSectionPaperOther(sectionAtts);
      if (systemPaperID > 0 || otherPaperID > 0) {
         protectCode = XmlElementUtil.addChildElementWithAttr(prop, "纸张来源", "t0039", "首页 其他页");
         if (systemPaperID > 0) {
            XmlElementUtil.addAttribute(protectCode, "t0039", "首页", Integer.toString(systemPaperID));
         }

         if (otherPaperID > 0) {
            XmlElementUtil.addAttribute(protectCode, "t0039", "其他页", Integer.toString(otherPaperID));
         }
      }

      this.writeNotes(prop, sectionAtts, CellUtil.getRangeFlags(data, this.context));
      // A page-number format is read only when the section's attribute 144 is non-negative;
      // otherwise null is passed and writePageNumbers writes nothing.
      CharFormat format = this.styleManager.getAttribute(sectionAtts, 144) >= 0 ? ((AttributeStyleManager)this.styleManager).getPageNumberFormat(sectionAtts) : null;
      this.writePageNumbers(format, prop);
      int styleType = this.styleManager.getTextDirection(sectionAtts);
      this.writeLineNumbering(prop, sectionAtts);
      int colCount = this.styleManager.getColumnCount(sectionAtts);
      float[] colWidth = null;
      float[] colSpace = null;
      float totalColSpace = 0.0F;
      int o;
      // Sums the gaps of all columns so that the grid width below excludes them. A section with
      // zero or one column is normalised to one column with no arrays.
      if (colCount > 1) {
         colWidth = this.styleManager.getColumnWidth(sectionAtts);
         colSpace = this.styleManager.getColumnSpace(sectionAtts);

         for(o = 0; o < colCount; ++o) {
            totalColSpace += colSpace[o];
         }
      } else {
         colCount = 1;
      }

      // Grid area is paper size minus margins. The binding line is subtracted from the width when
      // its position is 0 and from the height when it is 1. For example, width 595 with left and
      // right margins of 90, no binding line and one column gives 415.
      this.writeGridSettings(prop, sectionAtts, w - left - right - (lineStyle == 0 ? bindLine : 0.0F) - totalColSpace, h - top - bottom - (lineStyle == 1 ? bindLine : 0.0F), colCount);
      int vAlign = this.styleManager.getSectionAlignType(sectionAtts);
      // Index 0 and out-of-range values are skipped, so only explicit alignments and text
      // directions are written.
      if (vAlign > 0 && vAlign < UofConstants.pageVerticalAlignments.length) {
         XmlElementUtil.addText(XmlElementUtil.addChildElement(prop, "垂直对齐方式", "t0045"), UofConstants.pageVerticalAlignments[vAlign]);
      }

      if (styleType > 0 && styleType < UofConstants.textDirectionCodes.length) {
         XmlElementUtil.addText(XmlElementUtil.addChildElement(prop, "文字排列方向", "t0046"), UofConstants.textDirectionCodes[styleType]);
      }

      this.writeBorders(prop, sectionAtts, 0);
      this.wrapSentence(prop);
      this.writeColumns(prop, sectionAtts, colWidth, colSpace, colCount);
      this.writeDraftSettings(prop, sectionAtts, styleType);
      // Section protection is recorded only in protect modes 3 and 4, which addFieldCodeParagraph
      // has already stored.
      if (this.protectMode == 3 || this.protectMode == 4) {
         XmlElementUtil.addBooleanAttr(this.ownerElement, "节保护", "w0036", "是否保护", this.styleManager.isSectionProtected(sectionAtts));
      }

   }

   /**
    * Converts a page-number field switch to an entry of pageNumberFormats, and returns "" when
    * nothing matches. Matching is exact and case-sensitive, which is why callers trim first. For
    * example, "\* ROMAN" gives index 1 and "\* roman" gives 2. DBNUM1 and CHINESENUM3 share index
    * 18.
    */
   public static String normalizeFieldCode(String name) { // choice: static (reads no state) so that UofWordWriter.writePageNumber calls it as its toPageNumberFormat
      int ix;
      if ("\\* Arabic".equals(name)) {
         ix = 0;
      } else if ("\\* ROMAN".equals(name)) {
         ix = 1;
      } else if ("\\* roman".equals(name)) {
         ix = 2;
      } else if ("\\* ALPHABETIC".equals(name)) {
         ix = 3;
      } else if ("\\* alphabetic".equals(name)) {
         ix = 4;
      } else if ("\\* Ordinal".equals(name)) {
         ix = 5;
      } else if ("\\* CardText".equals(name)) {
         ix = 6;
      } else if ("\\* OrdText".equals(name)) {
         ix = 7;
      } else if ("\\* DBCHAR".equals(name)) {
         ix = 9;
      } else if ("\\* SBCHAR".equals(name)) {
         ix = 10;
      } else if ("\\* GB1".equals(name)) {
         ix = 12;
      } else if ("\\* GB2".equals(name)) {
         ix = 13;
      } else if ("\\* GB3".equals(name)) {
         ix = 14;
      } else if ("\\* GB4".equals(name)) {
         ix = 15;
      } else if ("\\* ZODIAC1".equals(name)) {
         ix = 16;
      } else if ("\\* ZODIAC2".equals(name)) {
         ix = 17;
      } else if ("\\* DBNUM1".equals(name)) {
         ix = 18;
      } else if ("\\* CHINESENUM3".equals(name)) {
         ix = 18;
      } else if ("\\* CHINESENUM2".equals(name)) {
         ix = 19;
      } else {
         ix = -1;
      }

      return ix != -1 ? UofConstants.pageNumberFormats[ix] : "";
   }

   /**
    * Adds page, word, Western-character, Chinese-character, line and paragraph counts to docRoot
    * from the default word statistics. It reads entries 1, 2, 7, 8, 6 and 5 of the list and
    * requires at least ten entries. Any exception is logged and the counts are skipped.
    */
   private void initDocument() {
      try {
         STWord word = ContentTypeUtil.getManager().getEWord(this.context);
         if (word != null) {
            List list = WordCounter.collectDefaultStats(word);
            if (list != null && list.size() > 9) {
               String text = list.get(1).toString();
               Element children = XmlElementUtil.addChildElement(this.docRoot, "页数", "u0020");
               XmlElementUtil.setOrRemoveText(this.docRoot, children, text);
               text = list.get(2).toString();
               children = XmlElementUtil.addChildElement(this.docRoot, "字数", "u0021");
               XmlElementUtil.setOrRemoveText(this.docRoot, children, text);
               text = list.get(7).toString();
               children = XmlElementUtil.addChildElement(this.docRoot, "英文字符数", "u0022");
               XmlElementUtil.setOrRemoveText(this.docRoot, children, text);
               text = list.get(8).toString();
               children = XmlElementUtil.addChildElement(this.docRoot, "中文字符数", "u0023");
               XmlElementUtil.setOrRemoveText(this.docRoot, children, text);
               text = list.get(6).toString();
               children = XmlElementUtil.addChildElement(this.docRoot, "行数", "u0024");
               XmlElementUtil.setOrRemoveText(this.docRoot, children, text);
               text = list.get(5).toString();
               children = XmlElementUtil.addChildElement(this.docRoot, "段落数", "u0025");
               XmlElementUtil.setOrRemoveText(this.docRoot, children, text);
            }
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }

   /**
    * Streams the section's paragraph rows, from the start row up to but not including the end row,
    * into a new temporary UTF-8 file.
    */
   private void writeSectionBody(Element parent, ComposeElement data) {
      try {
         String htmlPath = FileUtil2.createTempPathInFcDir(".tmp");
         EXMLWriter xmlWriter = new EXMLWriter(new FileOutputStream(htmlPath), "UTF-8");
         int rs = data.getStartParaRow(this.context);
         int re = data.getEndParaRow(this.context);

         while(rs < re) {
            Object[] objs = this.attrSet.getRow(rs);
            // A lone form feed in the last paragraph is the section break itself.
            if (rs == re - 1 && this.attrSet.rowLength(rs) == 2 && objs[1] != null) {
               String s = ((Paragraph)objs[1]).getText();
               if (s.length() == 1 && s.charAt(0) == '\f') {
                  break;
               }
            }

            this.writeParagraphs(parent, objs, this.attrSet.rowLength(rs), xmlWriter, null);
            ++rs;
         }

         // Only a reference to the temporary file goes into the tree. The writer is flushed and
         // closed afterwards, so the file holds every paragraph written above.
         parent.addText("#RefFile@noEncode" + htmlPath);
         xmlWriter.flush();
         xmlWriter.close();
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }

   /**
    * Writes note settings selected by bit flags in type: bit 1 adds footnote settings and bit 2
    * adds endnote settings. For example, type 3 writes both and type 0 writes neither.
    */
   private void writeNotes(Element navigate, AttributeSet2 data, int type) {
      Element value;
      if ((type & 1) == 1) {
         value = XmlElementUtil.addChildElementWithAttr(navigate, "脚注设置", "t0040", "位置 格式 起始编号 编号方式");
         XmlElementUtil.addAttribute(value, "t0040", "位置", UofConstants.footnotePlacements[this.styleManager.getFootNotePositionType(data)]);
         String format = this.getPatternName(this.styleManager.getFootNoteNumberFormat(data));
         // The number format attribute is omitted when getPatternName returns an empty string.
         if (format.length() > 0) {
            XmlElementUtil.addAttribute(value, "t0040", "格式", format);
         }

         XmlElementUtil.addAttribute(value, "t0040", "起始编号", Integer.toString(this.styleManager.getFootNoteBeginNumber(data)));
         XmlElementUtil.addAttribute(value, "t0040", "编号方式", UofConstants.sectionBreakTypes[this.styleManager.getFootNoteNumberType(data)]);
      }

      if ((type & 2) == 2) {
         value = XmlElementUtil.addChildElementWithAttr(navigate, "尾注设置", "t0041", "格式 起始编号 编号方式");
         String formatx = this.getPatternName(this.styleManager.getEndNoteNumberFormat(data));
         if (formatx.length() > 0) {
            XmlElementUtil.addAttribute(value, "t0041", "格式", formatx);
         }

         XmlElementUtil.addAttribute(value, "t0041", "起始编号", Integer.toString(this.styleManager.getEndNoteBeginNumber(data)));
         XmlElementUtil.addAttribute(value, "t0041", "编号方式", UofConstants.sectionBreakTypes[this.styleManager.getEndNoteNumberType(data)]);
      }

   }

   /**
    * Writes the styles used by the sections' style indexes. Indexes at or beyond the number of
    * style names are left out of maxStyleIndex, so they are never written. For example, indexes
    * {0, 3, 7} with 10 names give maxStyleIndex 8, a cache capacity of 32/3+1 = 11 and an 8-entry
    * flag array.
    */
   private void convertHyperlink() {
      this.inGraphicBlock = true;
      String[] styleNames = (String[])this.document2.getRaw(50, 0);
      this.sectionIndexes = (int[])this.attrSet.getRaw(19, 4);
      int n = this.sectionIndexes.length;
      int m = styleNames.length;

      for(int i = 0; i < n; ++i) {
         if (this.sectionIndexes[i] < m && this.maxStyleIndex < this.sectionIndexes[i]) {
            this.maxStyleIndex = this.sectionIndexes[i];
         }
      }

      ++this.maxStyleIndex;
      this.styleCache = new IntHashtable2((this.maxStyleIndex << 2) / 3 + 1);
      byte[] flags = new byte[this.maxStyleIndex];

      // Visits indexes in ascending order. An index that appears several times in sectionIndexes
      // is written once, because writeStyle checks the flag array.
      for(int i = 0; i < this.maxStyleIndex; ++i) {
         for(int j = 0; j < n; ++j) {
            if (i == this.sectionIndexes[j]) {
               this.writeStyle(i, flags, styleNames);
            }
         }
      }

      // Paragraph styles collected in elementList are appended only now, so in the style set they
      // follow all character styles.
      int size = this.elementList.size();

      for(int i = 0; i < size; ++i) {
         this.styleSetElement.add(this.elementList.elementAt(i));
      }

      this.inGraphicBlock = false;
   }

   /**
    * Clears and drops elementList after the inherited release; convertHyperlink cannot run after
    * this.
    */
   @Override
   public void release() {
      super.release();
      if (this.elementList != null) {
         this.elementList.clear();
         this.elementList = null;
      }

   }

   /**
    * Writes drawing-grid and compatibility options under ownerElement, plus the official-document
    * mark and type. finish calls it once, with the first section's metadata.
    */
   public void writeDrawingGrid(Paragraph para) {
      Element grid = this.ownerElement;
      Element paths = XmlElementUtil.addChildElement(grid, "绘图网格", "w0008");
      XmlElementUtil.addBooleanAttr(paths, "对象与网格对齐", "w0009", "值", this.styleManager.getObjectAlignType((WPDocument)this.context) == 1);
      Element value = XmlElementUtil.addChildElementWithAttr(paths, "水平间距", "w0010", "值");
      float horizontalSpace = this.styleManager.getGridHorizontalSpace((WPDocument)this.context);
      // Float.MIN_VALUE marks an unset horizontal spacing. In that case half the line character
      // span of the section grid is used; for example, a span of 21 gives 10.5.
      XmlElementUtil.addAttribute(value, "水平间距", "值", Float.toString(horizontalSpace == Float.MIN_VALUE ? this.styleManager.getLineCharSpan(this.styleManager.getSectionGrid(para)) / 2.0F : horizontalSpace));
      value = XmlElementUtil.addChildElementWithAttr(paths, "垂直间距", "w0011", "值");
      XmlElementUtil.addAttribute(value, "垂直间距", "值", Float.toString(this.styleManager.getGridVerticalSpace((WPDocument)this.context)));
      XmlElementUtil.addBooleanAttr(paths, "是否使用页边距", "w0012", "值", this.styleManager.isGridUseMargin((WPDocument)this.context));
      value = XmlElementUtil.addChildElementWithAttr(paths, "水平起点", "w0013", "值");
      // Start positions fall back to 90 (horizontal) and 72 (vertical) when the document does not
      // carry the matching attribute.
      XmlElementUtil.addAttribute(value, "水平起点", "值", Float.toString(AttributeTextBuilder.containsAttrSafe(((AttributeSet2)this.context).getAttributes(this.context), -401) ? this.styleManager.getGridHorizontalStart((WPDocument)this.context) : 90.0F));
      value = XmlElementUtil.addChildElementWithAttr(paths, "垂直起点", "w0014", "值");
      XmlElementUtil.addAttribute(value, "垂直起点", "值", Float.toString(AttributeTextBuilder.containsAttrSafe(((AttributeSet2)this.context).getAttributes(this.context), -400) ? this.styleManager.getGridVerticalStart((WPDocument)this.context) : 72.0F));
      int type = this.styleManager.getShowGridType((WPDocument)this.context);
      // Grid lines count as drawn for every show type except 0 and 1.
      XmlElementUtil.addBooleanAttr(paths, "是否绘制网格线", "w0015", "值", type != 0 && type != 1);
      value = XmlElementUtil.addChildElementWithAttr(paths, "垂直间隔", "w0016", "值");
      // Without the matching attributes, the vertical interval defaults to 0 and the horizontal
      // interval to 1.
      XmlElementUtil.addAttribute(value, "垂直间隔", "值", Integer.toString(AttributeTextBuilder.containsAttrSafe(((AttributeSet2)this.context).getAttributes(this.context), -397) ? this.styleManager.getGridVerticalSpan((WPDocument)this.context) : 0));
      value = XmlElementUtil.addChildElementWithAttr(paths, "水平间隔", "w0017", "值");
      XmlElementUtil.addAttribute(value, "兼容性选项", "值", Integer.toString(AttributeTextBuilder.containsAttrSafe(((AttributeSet2)this.context).getAttributes(this.context), -398) ? this.styleManager.getGridHorizontalSpan((WPDocument)this.context) : 1));
      grid = XmlElementUtil.addChildElement(grid, "兼容性选项", "w0018");
      XmlElementUtil.addBooleanAttr(grid, "在表格中将行高调至网格高度", "w0019", "值", this.styleManager.isDocNotChangeTableRowHeightToGrid((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(grid, "独立对齐表格行", "w0020", "值", this.styleManager.isDocSnapToTableRow((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(grid, "区分半角字符和全角字符", "w0021", "值", this.styleManager.isDocFullAngleHalfAngle((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(grid, "不为悬挂式缩进添加自动制表位", "w0022", "值", this.styleManager.isDocNotAddTabsetForHanging((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(grid, "不允许表格跨页分段", "w0023", "值", this.styleManager.isDocNotAllowTableCrossPage((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(grid, "不扩展以ShiftEnter结尾的行中的字符间距", "w0024", "值", this.styleManager.isAddNoSpaceForShift((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(grid, "不使用HTML段落自动间距", "w0025", "值", this.styleManager.isDocNotUseHtmlParaAutoSpace((WPDocument)this.context));
      XmlElementUtil.addBooleanAttr(grid, "为尾部空格添加下划线", "w0026", "值", this.styleManager.isDocAddUnderlineForEndSpace((WPDocument)this.context));
      AttributeStyleManager aManager = (AttributeStyleManager)this.styleManager;
      String gbMark = aManager.getDocMark((WPDocument)this.context);
      Element gbt = XmlElementUtil.addChildElement(this.ownerElement, "公文标识", "w0037");
      XmlElementUtil.setOrRemoveText(this.ownerElement, gbt, gbMark);
      gbMark = aManager.getDocType((WPDocument)this.context);
      // The document type is written only when it is non-empty; the mark is always passed to
      // setOrRemoveText.
      if (gbMark != null && gbMark.length() > 0) {
         gbt = XmlElementUtil.addChildElement(this.ownerElement, "公文种类", "w0038");
         XmlElementUtil.setOrRemoveText(this.ownerElement, gbt, gbMark);
      }

   }

   /**
    * Runs the whole export. ownerElement must exist before statistics and styles are written,
    * because style 0 and the settings add children to it. Shared settings precede the sections
    * because sections read protectMode. Exceptions are logged, not rethrown.
    */
   @Override
   public void finish() {
      try {
         // Embedded objects are written to a temporary "object.xml" file through the inherited
         // xmlWriter. When the document is encrypted, the object set receives a reference marker
         // to that file.
         String writeTransformer = FileUtil2.createTempPathInFcDir("object.xml");
         FileOutputStream output = new FileOutputStream(new File(writeTransformer));
         this.xmlWriter.setOutputStream(output);
         this.ownerElement = this.addExtension((String)null);
         this.initDocument();
         this.convertHyperlink();
         this.initLinkLists();
         this.loadOleLinks();
         this.applyBookmarks();
         this.initDataStructures();
         this.readFlags();
         Element textProcess = XmlElementUtil.addChildElement(this.bodyElement, "文字处理", "u0047");
         Element elementC = XmlElementUtil.addChildElement(textProcess, "公用处理规则", "t0000");
         this.addFieldCodeParagraph(elementC);
         this.writeAuthors(elementC);
         this.headElement = XmlElementUtil.addChildElement(elementC, "修订信息集", "t0012");
         this.writeComments(elementC);
         elementC = XmlElementUtil.addChildElement(textProcess, "主体", "t0016");
         this.selectRange(0L, 1152921504606846976L);
         Object[] sectionMetas = this.attrSet.getRow(101);
         int sectionCount = this.context.getSectionCount();

         // Sections are written in order until sectionCount is reached or a null section entry
         // appears. The first section also supplies the drawing grid.
         for(int ir = 0; ir < sectionCount && sectionMetas[ir] != null; ++ir) {
            if (ir == 0) {
               this.writeDrawingGrid((Paragraph)sectionMetas[ir]);
            }

            this.writeSection(elementC, ir, (ComposeElement)sectionMetas[ir]);
         }

         this.bodyElement.add(this.extensionParent);
         if (this.isEncrypted) {
            this.objectSetElement.addText("#RefFile@noEncode" + writeTransformer);
         }

         // Container elements that ended up empty are detached so that they do not appear in the
         // output. The object set is kept when the document is encrypted, because it holds the
         // file reference.
         if (this.headElement.elements().size() == 0) {
            this.headElement.detach();
         }

         this.writeNumbering();
         this.writeFontTable();
         if (this.bookmarkParent.elements().size() == 0) {
            this.bookmarkParent.detach();
         }

         if (this.autoNumRoot.elements().size() == 0) {
            this.autoNumRoot.detach();
         }

         if (this.linkSetElement.elements().size() == 0) { // choice: the one set element (链接集) not detached elsewhere
            this.linkSetElement.detach();
         }

         if (!this.isEncrypted && this.objectSetElement.elements().size() == 0) {
            this.objectSetElement.detach();
         }

         // When rootElement has no children, userDataParent is detached together with it.
         if (this.rootElement != null && this.rootElement.elements().size() == 0) {
            this.rootElement.detach();
            this.userDataParent.detach();
         }

         output.close();
         this.xmlWriter.close();
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }
}
