/*
 * Exports a word-processing document model as UOF XML parts. usesExtension drives the run:
 * writeMetadata gathers bookmarks, paste-link ranges and the style table, then each section from
 * row 101 gets its properties and paragraphs under a new content document, and numbering, fonts,
 * graphics and content.xml are written last. Some state crosses methods: the first section's
 * document settings set protectMode and fillElement, which every later writeSectionProperties call
 * reads, and writeStyle stores defaultStyle for writePageGrid. The constructor records the lengths
 * of rows 48 and 26 so that release can remove cells added during export.
 */
package emo.fc.i.docload;

import com.android.a.a.g;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.export2.AbstractUofWriter;
import emo.fc.i.export.ShapeExporter;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.zoom.ZoomData2;
import emo.style.IntArrayList;
import app.ui.widget.CharFormat;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;

/**
 * Most of the writer's working state (bookmark vectors, namespaces, style cache, root and style
 * elements) is inherited and shared across the methods below, so one instance serves exactly one
 * export.
 */
public class UofWordWriter extends  AbstractUofWriter {
    /**
     * Container for character styles, created by initStyleTable before any writeStyle call appends
     * to it.
     */
    private Element sentenceStylesElement;
    /**
     * Container for paragraph styles, created together with sentenceStylesElement; writeStyle
     * fails if either is still null.
     */
    private Element paragraphStylesElement;
    /**
     * Document-level fill built once in writeDocumentSettings; it stays null when the fill
     * produced no children, and otherwise a copy is added to every section's properties.
     */
    private Element fillElement;
    /**
     * Extension element created on the first section written while protectMode is 3 or 4; each
     * later such section adds one more protection flag to it.
     */
    private Element sectionPropsElement;
    /**
     * Extension element created on the first bookmark whose document field list is non-null, then
     * shared by all later ones.
     */
    private Element userDataElement;
    // the single 用户数据 container of the user-data document, made with it on the first relation
    private Element tableElement;
    /**
     * Set in writeDocumentOptions, which runs while the first section is exported and before that
     * section's properties are written, so every section sees the final value.
     */
    private int protectMode;
    /**
     * Becomes the largest usable style index plus one in initStyleTable; base and follow style
     * indices outside 0..styleCount-1 are treated as absent.
     */
    private int styleCount; // 样式的个数

    /**
     * Style at index 0, captured while styles are written; writePageGrid takes its font size as
     * the default character span.
     */
    private AttributeSet2 defaultStyle;

    /**
     * Same object as layoutContext but kept with its concrete type for the document-level style
     * manager calls; cleared in release.
     */
    private WPDocument document3;

    /**
     * Wires the base writer to the document's system sheet, auxiliary sheet and style manager
     * before any export method runs.
     */
    public UofWordWriter(int type, WPDocument doc, File targetFile, String namespace) {
        super(type, doc.getAuxSheet().getOwner(), targetFile, namespace);
        layoutContext = doc;
        this.document3 = doc;
        docAccess = doc.getSysSheet();
        attrSet = doc.getAuxSheet();
        styleManager = doc.getAttributeStyleManager();
        // Row lengths are captured before initialize(), so cells that initialize or the export
        // append to rows 48 and 26 sit at or above these counts and are removed by release.
        initialCount48 = attrSet.getRowLength(48);
        initialCount26 = attrSet.getRowLength(26);
        initialize();
    }

    /**
     * Baselines for release; cells below these indices belonged to the document before the writer
     * existed and are never removed.
     */
    private int initialCount48;
    private int initialCount26;

    /**
     * 创建页眉、页脚，并返回其Element对象
     *
     * @param name   相应元素的标签名称，如奇数页、偶数页、首页的页眉或页脚
     * @param holder 所要访问的容器，即页眉页脚的容器
     * @param index  当前所要导出的节的索引
     * @param type   所要获取的页眉页脚的位置索引
     * @param isHead true为页眉false为页脚
     * @return 创建好的Element对象
     */
    private Element createHeaderFooterElement(String name, Object[] holder, int index, int type, boolean isHead) {

        // The holder keeps three slots per section, chosen by type (0 even, 1 odd, 2 first page),
        // so section 2 with type 1 reads slot 2*3+1 = 7.
        int pos = index * 3 + type;
        if (pos < holder.length && holder[pos] != null) {
            // Only for section 0 is an area flag on row 102 (headers) or 103 (footers) checked at
            // that slot; when it is set the entry is skipped, while slots of later sections are
            // always written.
            if (index != 0 || !WpTextUtils.isAreaFlagSet(layoutContext, isHead ? 102 : 103, pos)) {

                // The element is built detached; writeHeaderFooter attaches it only when it is
                // non-null.
                Element headFoot = DocumentHelper.createElement(new QName(name, docNamespace));
                // Content type 1 is passed for headers and 2 for footers.
                exportComposeElement(headFoot, (ComposeElement) holder[pos], isHead ? 1 : 2, null);
                return headFoot;
            }
        }
        // Null when the slot lies past the holder, is empty, or is skipped by the flag.
        return null;
    }

    /*
     * 导出所指定的样式编号对应的样式
     * @param index 样式的索引
     */
    private void writeStyle(int index, byte[] stack, String[] styleInfo) {
        // Writes one style and, first, its base style, so every base style appears before the
        // styles derived from it.
        try {
            // A non-zero mark means the style is written or being written, which stops both
            // duplicates and endless recursion through a base-style loop.
            if (stack[index] > 0)
                return;

            SimpleAttributeSet ss = null;
            // Marked before recursing, so a chain such as 3 based on 5 based on 3 ends when it
            // returns to 3.
            stack[index] = 1;

            // Style attribute arrays sit in row 50 from cell 2 on; cell 0 holds the style info
            // strings used below.
            short[] arr = (short[]) attrSet.getCell(50, index + 2);
            ss = new SimpleAttributeSet(arr);
            // Cached so that styles based on this one can fetch it as their attribute collector.
            styleCache.put(index, ss);
            if (index == 0)
                defaultStyle = ss;

            // The first character of the info string is a digit type and the rest is the name:
            // "3X" gives type 3, which is odd and so a paragraph style, named "X".
            int type = styleInfo[index].charAt(0) - '0'; // 样式类型
            boolean paraStyle = type % 2 != 0; // 段落式样
            int type1 = styleManager.getBasedStyle(ss);
            // A style naming itself as base is treated as having no base.
            if (type1 == index)
                type1 = 4095;
            // With a base in range, the base is written first if still unmarked, then its cached
            // set becomes the collector passed to writeCharProperties for character styles.
            if (type1 > -1 && type1 < styleCount) {
                if (stack[type1] == 0)
                    writeStyle(type1, stack, styleInfo);
                // 获得基于式样
                attrCollector = (AttributeSet2) styleCache.get(type1);
            } else {
                // 4095 serves as the no-base marker, so the base reference attribute is left out
                // below.
                type1 = 4095;
                attrCollector = pageStyle;
            }

            // type is reused here: from now on it is the style ID from the attribute array, not
            // the digit from the info string.
            type = styleManager.getStyleID(arr);
            String name = styleInfo[index].substring(1);
            if (paraStyle) {
                Element style = paragraphStylesElement.addElement(new QName("段落式样_9912", bodyNamespace));
                // Ids are made from style indices, so the base and follow references built the
                // same way match the 标识符 of the styles they point to.
                String key = ColorUtil.makeId("id", index);

                style.addAttribute("标识符_4100", key);

                String displayName = emo.fc.export.DocumentXmlWriter.appendRevisionInfo(type, name);
                style.addAttribute("名称_4101", displayName);

                style.addAttribute("类型_4102", UofConstants.sizeModes[1]);

                style.addAttribute("别名_4103", name);

                if (type1 < 4095) {
                    //建立基式样引用
                    String jsy = ColorUtil.makeId("id", type1);
                    style.addAttribute("基式样引用_4104", jsy);
                }

                // A follow style outside the style range falls back to the style itself.
                int n = styleManager.getFollowStyle(ss);
                if (n < 0 || n >= styleCount)
                    n = index;
                String hjsy = ColorUtil.makeId("id", n);
                // 建立后继式样引用
                style.addAttribute("后继式样引用_4105", hjsy);
                writeCharProperties(style, ss, true); // choice: the paragraph style's 句属性_4158 child (SlideXmlLoader reads it under 段落式样_9912; writeParaProperties writes none)
                writeParaProperties(style, ss, key, -1); // choice: the style's paragraph properties, written with its key and no level
            } else {
                Element style = sentenceStylesElement.addElement(new QName("句式样_9910", bodyNamespace));
                String key = ColorUtil.makeId("id", index);
                style.addAttribute("标识符_4100", key);

                // Style IDs 85 and 86 store this style's key in the inherited prefix and suffix
                // fields.
                if (type == 85) {
                    prefix = key;
                } else if (type == 86) {
                    suffix = key;
                }

                String displayName = emo.fc.export.DocumentXmlWriter.appendRevisionInfo(type, name);
                style.addAttribute("名称_4101", displayName);

                style.addAttribute("类型_4102", UofConstants.sizeModes[1]);

                style.addAttribute("别名_4103", name);

                if (type1 < 4095) {
                    //建立基式样引用
                    String al = ColorUtil.makeId("id", type1);
                    style.addAttribute("基式样引用_4104", al);
                }
                writeCharProperties(style, ss, attrCollector, false);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Writes nothing when no page number format is given.
     */
    private void writePageNumber(CharFormat res, Element parent) {
        if (res == null)
            return;

        Element pageNumber = parent.addElement(new QName("页码设置_4205", docNamespace));
        String format = res.getFormat().trim();
        format = emo.fc.export.DocumentXmlWriter.normalizeFieldCode(format); // choice: twin passage DocumentXmlWriter:386 (normalizeFieldCode(format.getFormat().trim()) gives the 格式 page number format)
        // An empty format after trimming and normalizing omits the attribute.
        if (format.length() > 0) {
            pageNumber.addAttribute("格式_4151", format);
        }

        boolean c = res.isIncludeChapter();
        pageNumber.addAttribute("是否包含章节号_4207", Boolean.toString(c));
        // Chapter settings are written only when chapter numbers are included; the reference id
        // uses the chapter style index plus one, so style 0 gives makeId("id", 1).
        if (c) {
            String jsy = ColorUtil.makeId("id", res.getChapterStyle() + 1);
            pageNumber.addAttribute("章节起始样式引用_4208", jsy);
            pageNumber.addAttribute("分隔符_4209", UofConstants.noteSeparatorMarks[res.getSeparator()]);
        }

        int num = res.getStartNumber();
        // The start number is written only for numbering that restarts and is not negative.
        if (!res.isContinuous() && num > -1) {
            pageNumber.addAttribute("起始编号_4152", Integer.toString(num));
        }
    }

    /**
     * Records one bookmark as a relation in a separate user-data document, and its document field
     * values in an extension element.
     */
    private void writeUserDataRelation(Bookmark mark, String name, String identity) {
        // The first call creates the user-data document, its namespace and its single container;
        // later calls only append relations to that container.
        if (styleDocument == null){
            styleNamespace = new Namespace("数据", "http://schemas.uof.org/cn/2009/uds");
            styleDocument =  DocumentHelper.createDocument();
            Element root = styleDocument.addElement(new QName("用户数据集_6300", styleNamespace));
            root.add(xsiNamespace);
            root.addAttribute(new QName("schemaLocation",xsiNamespace),"http://schemas.uof.org/cn/2009/uds D:\\UOF\\uof2_schema\\用户数据集.xsd");

            tableElement = root.addElement(new QName("用户数据_6301", styleNamespace));
        }
        // One relation per document-field bookmark, named by the bookmark name with its first
        // character removed by collectBookmarks.
        Element element = tableElement.addElement(new QName("关系_6302", styleNamespace));
        //关系标识符
        String name1 = name;
        element.addAttribute("名称_630D", name1);
        //限制
        Element restrict = element.addElement(new QName("限制_6303", styleNamespace));
        // The hide and read-only flags are inverted into visible and editable; the print flag is
        // copied as is.
        restrict.addAttribute("可否显示_6304", Boolean.toString(!mark.getHide()));
        restrict.addAttribute("可否编辑_6305", Boolean.toString(!mark.getReadonly()));
        restrict.addAttribute("可否打印_6306", Boolean.toString(mark.getPrint()));
        //UOF引用
        Element uof = element.addElement(new QName("UOF_6309", styleNamespace));
        //Properties项引用
        String useID = identity;
        // identity is the df_ id collectBookmarks also records for the bookmark's range, which
        // links the relation to that range.
        uof.addAttribute("用户数据引用_630A", useID);
        //UOF引用 range固定
        String range = "range";
        uof.addAttribute("引用类型_630B", range);

        // Field values exist only for some bookmarks; when present they are listed under the same
        // identity, one text element per value in array order.
        String[] str = mark.getDocFieldList(document3);
        if (str != null){
            if (userDataElement == null) {//用户数据
                userDataElement = createExtensionElement("用户数据集/用户数据/关系/UOF");
            }
            Element ele = userDataElement.addElement(new QName("公文域内容列表_F032", extensionNamespace));
            //公文域内容
            ele.addAttribute("公文域引用标识_F033", useID);
            for (int i=0,len=str.length;i<len;i++){
                Element ele1 = ele.addElement(new QName("公文域内容_F034", extensionNamespace));
                ele1.addText(str[i]);
            }
        }
    }

    /**
     * 导出边框设置
     *
     * @param sectPropsElement 要导出到的标签
     */
    private void writeSectionBorder(Element sectPropsElement, AttributeSet2 res) {
        // borders holds the settings shared by all sides (distances, shadow, scope, measure base);
        // each side's own line data is read separately.
        short[] borders = styleManager.getBorderSetting(res);

        boolean hasBorder = false;
        // Each side is built detached and attached only after the border element exists, so a
        // section with no side borders gets no 边框 element at all.
        Element left = null;
        short[] leftborders = styleManager.getSectLeftBorder(res);
        if (leftborders != null && leftborders.length > 0) {
            left = DocumentHelper.createElement(new QName("左_C613", borderNamespace));
            writeBorder(left, leftborders, styleManager.getBorderDistanceLeft(borders, false));
            hasBorder = true;
        }

        Element ab = null;
        short[] aboveborders = styleManager.getSectAboveBorder(res);
        if (aboveborders != null && aboveborders.length > 0) {
            ab = DocumentHelper.createElement(new QName("上_C614", borderNamespace));
            writeBorder(ab, aboveborders, styleManager.getBorderDistanceTop(borders, false));
            hasBorder = true;
        }


        Element right = null;
        short[] rightborders = styleManager.getSectRightBorder(res);
        if (rightborders != null && rightborders.length > 0) {
            right = DocumentHelper.createElement(new QName("右_C615", borderNamespace));
            writeBorder(right, rightborders, styleManager.getBorderDistanceRight(borders, false));
            hasBorder = true;
        }


        Element bottom = null;
        short[] bottomborders = styleManager.getSectBelowBorder(res);
        if (bottomborders != null && bottomborders.length > 0) {
            bottom = DocumentHelper.createElement(new QName("下_C616", borderNamespace));
            writeBorder(bottom, bottomborders, styleManager.getBorderDistanceBottom(borders, false));
            hasBorder = true;
        }


        // Sides are attached in the order left, top, right, bottom whatever order they were built
        // in.
        if (hasBorder) {
            Element pbrds = sectPropsElement.addElement(new QName("边框_4133", docNamespace));

            boolean su = styleManager.getBorderHasShadow(borders);
            if (su) {
                pbrds.addAttribute("阴影类型_C645", "right-bottom");
            }

            boolean su1 = styleManager.getBorderApplyToFirstPage(borders);
            boolean suu = styleManager.getBorderApplyToOtherPage(borders);
            String appysr = "all";
            // Only-first gives "first", only-other gives "except-first", and both or neither give
            // "all".
            if (su1 && !suu) {
                appysr = "first";
            } else if (!su1 && suu) {
                appysr = "except-first";
            }
            pbrds.addAttribute("应用范围_4229", appysr);

            int f = styleManager.getBorderDistanceFrom(borders);
            // A measure base of 0 means distances count from the text; any other value means from
            // the page edge.
            pbrds.addAttribute("度量依据_4230", f == 0 ? "text" : "page-edge");

            if (left != null)
                pbrds.add(left);
            if (ab != null)
                pbrds.add(ab);
            if (right != null)
                pbrds.add(right);
            if (bottom != null)
                pbrds.add(bottom);
        }
    }

    /**
     * 页面网格
     */
    private void writePageGrid(Element sectPropsElement, AttributeSet2 res, float w, float h, int columns) {
        // w and h are the usable text width and height computed by writeSectionProperties, with w
        // already reduced by the column spacing.
        short[] arr = styleManager.getSectionGrid(res);
        // Default character size when no style 0 was written; it also bounds the line span below.
        float sc = 10.5f;
        if (defaultStyle != null)
            sc = styleManager.getFontSize(defaultStyle);
        int type;
        // Grid type defaults to 1 when attribute -36 is absent.
        if (AttributeTextBuilder.containsAttrSafe(arr, -36)) {
            type = styleManager.getGridType(arr);
        } else {
            type = 1;
        }
        //char span
        float span = sc;
        if (AttributeTextBuilder.containsAttrSafe(arr, -34)) {
            span = styleManager.getLineCharSpan(arr);
        }
        //每行个数
        int wordCount = (int) ((w / span) / columns);
        //line span
        float lineSpan = styleManager.getPageLineSpan(arr);
        // The line span is clamped between 1.36 times the character size and 1584; with size 10.5
        // anything under 14.28 becomes 14.28.
        if (lineSpan > 1584) {
            lineSpan = 1584;
        } else if (lineSpan < 1.36f * sc) {
            lineSpan = 1.36f * sc;
        }
        //行数
        int row = Math.max(1, (int) (h / lineSpan));

        //是否显示网格
        boolean paintGrid = true;
        int showType = styleManager.getShowGridType(res);
        // Show types 0 and 1 hide the grid; every other value shows it.
        if (showType == 0 || showType == 1) {
            paintGrid = false;
        }

        Element pgrid = sectPropsElement.addElement(new QName("网格设置_420E", docNamespace));
        // A grid type outside 0..3 is written as entry 0.
        type = type > 3 || type < 0 ? 0 : type;
        pgrid.addAttribute("网格类型_420F", UofConstants.textGridTypes[type]);
        pgrid.addAttribute("行跨度_4243", Float.toString(lineSpan));
        pgrid.addAttribute("列跨度_4244", Float.toString(span));
        pgrid.addAttribute("字符数_4228", Integer.toString(wordCount));
        pgrid.addAttribute("行数_4210", Integer.toString(row));
        pgrid.addAttribute("是否显示网格_4211", Boolean.toString(paintGrid));
        // Grid printing is always written as false.
        pgrid.addAttribute("是否打印网格_4212", "false");
    }

    /**
     * 导出脚注、尾注设置
     */
    private void writeNoteSettings(Element sectPropsElement, AttributeSet2 res, int where) {
        // where is a bit mask from CellUtil.getRangeFlags: bit 1 writes footnote settings and bit
        // 2 endnote settings, so 3 writes both and 0 neither.
        if ((where & 1) == 1) {
            Element footPr = sectPropsElement.addElement(new QName("脚注设置_4203", docNamespace));

            int position = styleManager.getFootNotePositionType(res);
            footPr.addAttribute("位置_4150", UofConstants.footnotePlacements[position]);

            // An empty pattern name leaves the format attribute out, for footnotes here and for
            // endnotes below.
            String format = emo.fc.export.AbstractUofWriter.getPatternName(styleManager.getFootNoteNumberFormat(res));
            if (format.length() > 0) {
                footPr.addAttribute("格式_4151", format);
            }

            int num = styleManager.getFootNoteBeginNumber(res);
            footPr.addAttribute("起始编号_4152", Integer.toString(num));

            int type = styleManager.getFootNoteNumberType(res);
            footPr.addAttribute("编号方式_4153", UofConstants.sectionBreakTypes[type]);
        }

        if ((where & 2) == 2) {
            Element footPr = sectPropsElement.addElement(new QName("尾注设置_4204", docNamespace));

            String format = emo.fc.export.AbstractUofWriter.getPatternName(styleManager.getEndNoteNumberFormat(res));
            if (format.length() > 0) {
                footPr.addAttribute("格式_4151", format);
            }

            int num = styleManager.getEndNoteBeginNumber(res);
            footPr.addAttribute("起始编号_4152", Integer.toString(num));

            int type = styleManager.getEndNoteNumberType(res);
            footPr.addAttribute("编号方式_4153", UofConstants.sectionBreakTypes[type]);

        }
    }

    private void writeColumns(Element sectPropsElement, AttributeSet2 res, float[] w, float[] sp, int columns) {
        // Both arrays are null for single-column sections, which then get no column element.
        if (w == null || sp == null)
            return;

        Element col = sectPropsElement.addElement(new QName("分栏_4215", docNamespace));

        boolean sm = styleManager.getColumnIsSameWidth(res);
        col.addElement(new QName("是否等宽_41E9", docNamespace)).addText(sm ? "true" : "false");

        Element dv = col.addElement(new QName("分隔线_41E3", docNamespace));

        boolean f = styleManager.getColumnHasLines(res);
        // The separator is a solid line of width 0.25 in a fixed color, or has line type "none"
        // when the section shows no separator.
        dv.addAttribute("分隔线线型_41E4", f ? UofConstants.borderStyles[1] : "none");

        dv.addAttribute("分隔线虚实_41E5", UofConstants.dashStyles[0]);

        String sze = "0.25";
        dv.addAttribute("分隔线宽度_41E6", sze);

        dv.addAttribute("分隔线颜色_41E7", ColorUtil.toColorString(g.k));

        col.addElement(new QName("栏数_41E8", docNamespace)).addText(Integer.toString(columns));

        // Equal-width columns write only the first width and spacing; otherwise one entry per
        // column, so both arrays must hold at least columns values.
        if (sm) {
            Element cl = col.addElement(new QName("栏_41E0", docNamespace));
            cl.addAttribute("宽度_41E1", Float.toString(w[0]));
            cl.addAttribute("间距_41E2", Float.toString(sp[0]));
        } else {
            for (int i = 0; i < columns; i++) {
                Element cl = col.addElement(new QName("栏_41E0", docNamespace));
                cl.addAttribute("宽度_41E1", Float.toString(w[i]));
                cl.addAttribute("间距_41E2", Float.toString(sp[i]));
            }
        }
    }

    /**
     * 导出文档设置
     *
     * @param res 第一节
     */
    private void writeDocumentSettings(Element rss, Paragraph res) {
        // res is the first section, cast to Paragraph by usesExtension; most values here come from
        // document-level settings.
        Element pf = rss.addElement(new QName("文档设置_B600", revisionNamespace));

        int type = styleManager.getDocViewType(document3);
        // View type 2 is normal, 1 is outline, and any other value is page view.
        String sze = type == 2 ? "normal" : (type == 1 ? "outline" : "page");
        pf.addElement(new QName("当前视图_B601", revisionNamespace)).addText(sze);

        Element plt = pf.addElement(new QName("绘图网格设置_B602", revisionNamespace));
        Element space = plt.addElement(new QName("间距_4232", docNamespace));
        float sc = styleManager.getGridHorizontalSpace(document3);
        //系统默认值
        sc = sc == Float.MIN_VALUE ? (styleManager.getLineCharSpan(styleManager.getSectionGrid(res)) / 2) : sc;
        space.addAttribute("水平_4233", Float.toString(sc));

        sc = styleManager.getGridVerticalSpace(document3);
        space.addAttribute("垂直_4234", Float.toString(sc));

        Element sp = plt.addElement(new QName("起点_4235", docNamespace));
        // Start points default to 90 horizontally and 72 vertically unless attributes -401 and
        // -400 are present in the document attributes.
        sc = 90.0f;
        if (AttributeTextBuilder.containsAttrSafe(document3.getAttributes(document3), -401))
            sc = styleManager.getGridHorizontalStart(document3);
        sp.addAttribute("水平_4236", Float.toString(sc));

        sc = 72.0f;
        if (AttributeTextBuilder.containsAttrSafe(document3.getAttributes(document3), -400))
            sc = styleManager.getGridVerticalStart(document3);
        sp.addAttribute("垂直_4237", Float.toString(sc));

        boolean useMargin = styleManager.isGridUseMargin(document3);
        plt.addElement(new QName("是否使用页边距_4238", docNamespace)).addText(Boolean.toString(useMargin));

        // As for section grids, show types 0 and 1 hide the drawing grid.
        boolean drawgrid = true;
        int val = styleManager.getShowGridType(document3);
        if (val == 0 || val == 1) {
            drawgrid = false;
        }

        plt.addElement(new QName("是否显示绘图网格_4239", docNamespace)).addText(Boolean.toString(drawgrid));

        Element divisor = plt.addElement(new QName("间隔_4240", docNamespace));
        // Intervals default to 1 horizontally and 0 vertically unless attributes -398 and -397 are
        // present.
        val = 1;
        if (AttributeTextBuilder.containsAttrSafe(document3.getAttributes(document3), -398))
            val = styleManager.getGridHorizontalSpan(document3);
        divisor.addAttribute("水平_4241", Integer.toString(val));

        val = 0;
        if (AttributeTextBuilder.containsAttrSafe(document3.getAttributes(document3), -397))
            val = styleManager.getGridVerticalSpan(document3);
        divisor.addAttribute("垂直_4242", Integer.toString(val));

        boolean fig = styleManager.getObjectAlignType(document3) == 1;
        plt.addElement(new QName("是否对象与绘图网格对齐_4248", docNamespace)).addText(Boolean.toString(fig));

        AttributeStyleManager tsc = (AttributeStyleManager) styleManager;
        ZoomData2 zd = tsc.getPageViewZoom(document3);
        if (zd != null) {
            float scale =  zd.getValue();
            // The zoom is rounded to a whole number, so 87.5 is written as 88.
            pf.addElement(new QName("缩放_B603", revisionNamespace)).addText(Integer.toString(Math.round(scale)));
        }

        float tab = styleManager.getDocTab(document3);
        pf.addElement(new QName("默认制表位位置_B604", revisionNamespace)).addText(Float.toString(tab));

        boolean binder = styleManager.isTrackRevisions(document3);
        pf.addElement(new QName("是否修订_B605", revisionNamespace)).addText(Boolean.toString(binder));

        boolean itlc = styleManager.isAdjustEnglishPunctuationSpace(document3);
        boolean wlc = styleManager.isOnlyCompressPunctuationSpace(document3);
        // With compression off the value is "none" whatever the English setting; with it on, the
        // English setting chooses between "western-and-punctuation" and "western-only".
        pf.addElement(new QName("字距调整_B606", revisionNamespace)).addText(
                wlc ? (itlc ? "western-and-punctuation" : "western-only") : "none");

        int nType = styleManager.getEndNotePositionType(document3);
        pf.addElement(new QName("尾注位置_B607", revisionNamespace)).addText(UofConstants.noteNumberingScopes[nType]);

        boolean isFirstCharCustom = styleManager.isFirstCharCustom(document3);
        // Line-break punctuation is written only for a custom setting, and each list only when it
        // is non-null.
        if (isFirstCharCustom) {
            Element p = pf.addElement(new QName("标点禁则_B608", revisionNamespace));
            String pun = styleManager.getEndPunctuation(document3);
            if (pun != null) {
                p.addElement(new QName("行首字符_B609", revisionNamespace)).addText(pun);
            }

            pun = styleManager.getStartPunctuation(document3);
            if (pun != null) {
                p.addElement(new QName("行尾字符_B60A", revisionNamespace)).addText(pun);
            }
        }

        // The fill is built detached; writeHidden fills it from the document fill value.
        fillElement = DocumentHelper.createElement(new QName("填充_4134", docNamespace));
        ((ShapeExporter) frameHelper).writeHidden(fillElement, attributeStore, 268435479, styleManager.getDocFill(document3));

        // A fill with no child elements is dropped, so sections then get no fill at all.
        if (fillElement.elements().size() == 0) {
            fillElement.detach();
            fillElement = null;
        }

        // Sets protectMode, which writeSectionProperties needs; it runs here, during the first
        // section, before any section's properties are written.
        writeDocumentOptions();
    }

    /**
     * 导出节里里面的内容
     */
    private void writeSectionContent(Element section, ComposeElement ce,
                                     int index) throws IOException {
        // Section properties come first in the section, before any paragraph.
        Element sectPropsElement = section.addElement(new QName("分节_416A", docNamespace));

        writeSectionProperties(sectPropsElement, ce, index);

        // Paragraphs are streamed to a temporary file rather than kept in the tree; the section
        // itself only gets a text marker with that file's path.
        File temp = FileUtil2.createTempFile(namePrefix, ".tmp");
        EXMLWriter writer = new EXMLWriter(new FileOutputStream(temp), "UTF-8");

        // Paragraph rows run from the section's start row up to, but not including, its end row.
        int start = ce.getStartParaRow(layoutContext);
        int over = ce.getEndParaRow(layoutContext);

        for (int i = start; i < over; i++) {
            int tag = docAccess.getRowLength(i);
            Object[] paraHolder = docAccess.getRow(i);
            // On the last row, a two-cell row whose paragraph text is a single form feed ends the
            // loop, so that page-break paragraph is not written.
            if (i == over - 1 && tag == 2) {
                Paragraph p = (Paragraph) paraHolder[1];
                if (p != null) {
                    String str = p.getText();
                    if (str.length() == 1 && str.charAt(0) == '\f')
                        break;
                }
            }
            // The section element and the temp file writer are both passed; paragraph output goes
            // through the writer.
            writeParagraph(section, paraHolder, tag, null, writer);
        }
        // 引用临时文件
        section.addText("#RefFile@noEncode" + temp.getPath());

        // The writer is flushed and closed only after all paragraphs and the marker are written.
        writer.flush();
        writer.close();
    }

    /**
     * 把此容器中的所有书签全部拿出来
     */
    private void collectBookmarks(int workbook) {
        // Fills the parallel vectors of the base writer from the bookmarks in one auxiliary row
        // (63 when called from writeHyperlink).
        try {
            if (attrSet == null)
                return;

            int len = attrSet.getRowLength(workbook);
            if (len < 1)
                return;

            Object[] arr = attrSet.getRow(workbook);
            // Entries are read up to the row length; null slots are skipped.
            for (int i = 0; i < len; i++) {
                Bookmark b = (Bookmark) arr[i];
                if (null == b)
                    continue;
                // 类型
                int type = b.getType();

                // Type 7 bookmarks are left out of the export entirely.
                if (type == 7) {
                    continue;
                }
                long begin = layoutContext.getPosition(b.getStart());
                long end = layoutContext.getPosition(b.getEnd());
                String name = b.getName();
                // Type 8 bookmarks become document-field ranges: the name loses its first
                // character and a new df_ id, numbered by the pre-incremented columnCount, is
                // recorded in the block vectors and in a user-data relation.
                if (type == 8) {
                    name = name.substring(1);
                    String pr = ColorUtil.makeId("df_", ++columnCount);

                    formatPending = true; // choice: the flag that gates the blockStarts/blockEnds (formatDates/formatAuthors) ranges in the base writer
                    blockStarts.addElement(begin);
                    blockEnds.addElement(end);
                    formatDates.addElement(pr);
                    formatAuthors.addElement(pr);
                    writeUserDataRelation(b, name, pr);
                } else {
                    // Other bookmarks keep their own name in insertAuthors and get tag "bk_" plus
                    // the row index in endTags and deleteAuthors; all five vectors grow together,
                    // so one index addresses one bookmark.
                    insertIds.addElement(begin);
                    deleteIds.addElement(end);
                    insertAuthors.addElement(name);

                    // The row index keeps tags unique within the row, even when two bookmarks
                    // share a name.
                    name = "bk_" + i;
                    endTags.addElement(name);
                    deleteAuthors.addElement(name);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 行号设置
     *
     * @param sectPropsElement 容器
     */
    private void writeLineNumbers(Element sectPropsElement, AttributeSet2 res) {
        // Defaults are written when the section has no line numbers, so the 行号设置 element is always
        // present.
        boolean addLineNumber = false;
        int lineNumberType = 0;
        int numberStart = 1;
        float lineNumberBetweenText = 0.0f;
        int lineNumberSpace = 1;

        if (styleManager.hasLineNumber(res)) {
            short[] arr = res.getAttributes(layoutContext);
            addLineNumber = true;
            int type = 0;
            // Each value replaces its default only when its attribute (-347 to -350) is present.
            if (AttributeTextBuilder.containsAttrSafe(arr, -347))
                type = styleManager.getLineNumberType(res);
            // A numbering type outside 0..2 falls back to 0.
            lineNumberType = type > 2 || type < 0 ? 0 : type;
            numberStart = 1;
            if (AttributeTextBuilder.containsAttrSafe(arr, -350))
                numberStart = styleManager.getStartLineNumber(res);
            if (AttributeTextBuilder.containsAttrSafe(arr, -349))
                lineNumberBetweenText = styleManager.getLineNumberBetweenText(res);
            lineNumberSpace = 1;
            if (AttributeTextBuilder.containsAttrSafe(arr, -348))
                lineNumberSpace = styleManager.getLineNumberSpace(res);
        }

        Element ln = sectPropsElement.addElement(new QName("行号设置_420A", docNamespace));
        ln.addAttribute("是否使用行号_420B", Boolean.toString(addLineNumber));
        ln.addAttribute("编号方式_4153", UofConstants.pageBreakTypes[lineNumberType]);
        ln.addAttribute("起始编号_420C", Integer.toString(numberStart));
        ln.addAttribute("距边界_41F0", Float.toString(lineNumberBetweenText));
        ln.addAttribute("行号间隔_420D", Integer.toString(lineNumberSpace));
    }

    /**
     * 稿纸格式设置
     */
    private void writeDraftSettings(Element sectPropsElement, AttributeSet2 res, int hintDir) {
        int draftType = styleManager.getDraftType(res);

        // Only draft types 1 and 2 are written, mapped to entries 0 and 1.
        if (draftType == 1 || draftType == 2) {
            Element dfPr = sectPropsElement.addElement(new QName("稿纸设置_4216", docNamespace));

            dfPr.addAttribute("类型_4173", UofConstants.paperSizes[draftType - 1]);

            int format = styleManager.getDraftRowColumnType(res);
            // Format 4 is mapped to 2, and any other value outside 0..3 to 0.
            format = format == 4 ? 2 : (format < 0 || format > 3 ? 0 : format);
            dfPr.addAttribute("格式_4217", UofConstants.gearNames[format]);

            int lsty = styleManager.getDraftLineType(res);
            // Line type, and direction below, are clamped by sending out-of-range values to 0.
            lsty = lsty < 0 || lsty > 1 ? 0 : lsty;
            dfPr.addAttribute("线型_4218", UofConstants.lineStyleNames[lsty]);

            g color = styleManager.getDraftColor(res);
            dfPr.addAttribute("颜色_4219", ColorUtil.toColorString(color));

            int dir = hintDir;
            dir = dir < 0 || dir > 4 ? 0 : dir;
            dfPr.addAttribute("方向_421A", UofConstants.textDirectionCodes[dir]);
        }
    }

    /**
     * 导出节属性
     *
     * @param section 要导出到的标签
     * @param ce      相应的节内容对象
     */
    private void writeSectionProperties(Element section, ComposeElement ce, int ceIndex) {
        // Adds the section's properties in a fixed element order; moving a block changes the order
        // of the output elements.
        Element sectPropsElement = section.addElement(new QName("节属性_421B", docNamespace));

        AttributeSet2 res = ce.getAttributes();
        int type = styleManager.getSectionType(res);
        // A section type outside 0..4 is written as entry 0.
        type = type < 0 || type > 4 ? 0 : type;
        sectPropsElement.addElement(new QName("节类型_41EA", docNamespace)).addText(UofConstants.sectionStartTypes[type]);

        // 页边距
        short[] margin = styleManager.getSectionMargin(res);

        float left = styleManager.getLeftMargin(margin);
        float top = styleManager.getAboveMargin(margin);
        float right = styleManager.getRightMargin(margin);
        float bottom = styleManager.getBelowMargin(margin);
        Element marginPr = sectPropsElement.addElement(new QName("页边距_41EB", docNamespace));
        marginPr.addAttribute("左_C608", Float.toString(left));
        marginPr.addAttribute("上_C609", Float.toString(top));
        marginPr.addAttribute("右_C60A", Float.toString(right));
        marginPr.addAttribute("下_C60B", Float.toString(bottom));

        //纸张
        short[] ps = styleManager.getSectionPaper(res);

        float width = styleManager.getPaperWidth(ps);
        float height = styleManager.getPaperHeight(ps);

        Element paperPr = sectPropsElement.addElement(new QName("纸张_41EC", docNamespace));
        // The 长 attribute takes the paper height and 宽 the width.
        paperPr.addAttribute("长_C604", Float.toString(height));
        paperPr.addAttribute("宽_C605", Float.toString(width));

        //是否奇偶页页眉页脚不同
        boolean odd = styleManager.getSectionOddEvenPage(document3);
        sectPropsElement.addElement(new QName("是否奇偶页页眉页脚不同_41ED", docNamespace)).addText(Boolean.toString(odd));

        //是否首页页眉页脚不同
        boolean firstpage = styleManager.getSectionFirstPage(res);
        sectPropsElement.addElement(new QName("是否首页页眉页脚不同_41EE", docNamespace)).addText(Boolean.toString(firstpage));

        // 页眉位置
        Element head = sectPropsElement.addElement(new QName("页眉位置_41EF", docNamespace));
        float head_ = styleManager.getHeaderSpace(margin);
        head.addAttribute("距边界_41F0", Float.toString(head_));

        // 页脚位置
        Element foot = sectPropsElement.addElement(new QName("页脚位置_41F2", docNamespace));
        float foot_ = styleManager.getFooterSpace(margin);
        foot.addAttribute("距边界_41F0", Float.toString(foot_));

        // 页眉页脚
        if (CellUtil.hasBorderInRowRange(docAccess, ceIndex, document3, 2)) {
            writeHeaderFooter(sectPropsElement, ceIndex);
        }

        // 装订线位置
        Element bOffset = sectPropsElement.addElement(new QName("装订线_41FB", docNamespace));
        int isfixType = styleManager.getBindingLinePosition(document3);
        // Binding position 1 selects legend position 1 and any other value position 3; the same
        // position decides below whether the gutter shortens the grid's width or height.
        bOffset.addAttribute("位置_4150", UofConstants.legendPositions[isfixType == 1 ? 1 : 3]);
        float locx = styleManager.getBindingLine(margin);
        bOffset.addAttribute("距边界_41FC", Float.toString(locx));

        //对称/拼页
        int ty = styleManager.getMultiPageType(document3);
        // Only one of the mirrored-margin and two-pages flags can be written; other multi-page
        // types write neither.
        if (ty == 1) {
            QName qn = new QName("是否对称页边距_41FD", docNamespace);
            Element twoSideEle = sectPropsElement.addElement(qn);
            twoSideEle.addText("true");
        } else if (ty == 2) {
            QName qn = new QName("是否拼页_41FE", docNamespace);
            Element twoSideEle = sectPropsElement.addElement(qn);
            twoSideEle.addText("true");
        }

        //纸张方向
        int oint = styleManager.getMarginDirection(margin);
        // Direction 0 gives "landscape" and any other value "portrait".
        sectPropsElement.addElement(new QName("纸张方向_41FF", docNamespace)).addText(
                oint == 0 ? "landscape" : "portrait");


        // 纸张来源
        int ftrayno = styleManager.getSectionPaperFirst(res);
        int rtrayno = styleManager.getSectionPaperOther(res);

        // Paper sources are written only for positive tray numbers, and the element only when at
        // least one is positive.
        if (ftrayno > 0 || rtrayno > 0) {
            Element paper = sectPropsElement.addElement(new QName("纸张来源_4200", docNamespace));
            if (ftrayno > 0)
                paper.addAttribute("首页_4201", Integer.toString(ftrayno));
            if (rtrayno > 0)
                paper.addAttribute("其他页_4202", Integer.toString(rtrayno));
        }

        //脚注、尾注设置
        writeNoteSettings(sectPropsElement, res, CellUtil.getRangeFlags(ce, layoutContext));

        //页码设置
        int index = styleManager.getAttribute(res, 144);
        if (index >= 0) {
            CharFormat res1 = ((AttributeStyleManager) styleManager).getPageNumberFormat(res);
            writePageNumber(res1, sectPropsElement);
        }

        //行号设置
        writeLineNumbers(sectPropsElement, res);

        // 分栏 
        int columns = styleManager.getColumnCount(res);
        float[] w = null;
        float[] sp = null;
        float total = 0;

        // For several columns the spacings of all columns are summed, and this total later comes
        // off the grid width; any other count is treated as one column with no arrays.
        if (columns > 1) {
            w = styleManager.getColumnWidth(res);
            sp = styleManager.getColumnSpace(res);

            for (int i = 0; i < columns; i++) {
                total += sp[i];
            }
        } else {
            columns = 1;
            w = null;
            sp = null;
            total = 0;
        }

        //页面网格
        float gridWidth = width - left - right;
        float gridHeight = height - top - bottom;
        gridWidth -= isfixType == 0 ? locx : 0;
        gridHeight -= isfixType == 1 ? locx : 0;
        writePageGrid(sectPropsElement, res, gridWidth - total, gridHeight, columns);

        //文本垂直对齐方式
        int pt = styleManager.getSectionAlignType(res);
        // Vertical alignment and text direction are written only when their index lies inside the
        // lookup table.
        if (pt >= 0 && pt < UofConstants.pageVerticalAlignments.length)
            sectPropsElement.addElement(new QName("垂直对齐方式_4213", docNamespace)).addText(UofConstants.pageVerticalAlignments[pt]);

        //版式
        int hintDir = styleManager.getTextDirection(res);
        if (hintDir >= 0 && hintDir < UofConstants.textDirectionCodes.length)
            sectPropsElement.addElement(new QName("文字排列方向_4214", docNamespace)).addText(UofConstants.textDirectionCodes[hintDir]);

        //边框
        writeSectionBorder(sectPropsElement, res);

        //填充
        if (fillElement != null)
            sectPropsElement.add(fillElement.createCopy());

        //分栏
        writeColumns(sectPropsElement, res, w, sp, columns);

        //稿纸格式设置
        writeDraftSettings(sectPropsElement, res, hintDir);

        //节保护
        int mode = protectMode;
        // Section protection is recorded only for protect modes 3 and 4.
        if (mode == 3 || mode == 4) {
            if (sectionPropsElement == null)
                sectionPropsElement = createExtensionElement("文字处理文档/分节/节属性");

            Element pr = sectionPropsElement.addElement(new QName("是否节保护_F026", extensionNamespace));
            boolean protectSection = styleManager.isSectionProtected(res);
            pr.addText(Boolean.toString(protectSection));
        }
    }

    /**
     * 导出页眉页脚
     *
     * @param sectionIndex 指定的节的编号
     */
    private void writeHeaderFooter(Element sectPropsElement, int sectionIndex) {
        // Header entries come from row 102 and footer entries from row 103, three slots per
        // section.
        Object[] holder = docAccess.getRow(102);

        //创建奇数页页眉
        Element odd = createHeaderFooterElement("奇数页页眉_41F4", holder, sectionIndex, 1, true);
        //创建偶数页页眉
        Element even = createHeaderFooterElement("偶数页页眉_41F5", holder, sectionIndex, 0, true);
        //创建首页页眉
        Element first = createHeaderFooterElement("首页页眉_41F6", holder, sectionIndex, 2, true);

        //导出页眉
        if (odd != null || even != null || first != null) {
            Element header = sectPropsElement.addElement(new QName("页眉_41F3", docNamespace));
            if (odd != null) {
                header.add(odd);
            }

            if (even != null) {
                header.add(even);
            }

            if (first != null) {
                header.add(first);
            }
        }

        holder = docAccess.getRow(103);

        //创建奇数页页脚
        odd = createHeaderFooterElement("奇数页页脚_41F8", holder, sectionIndex, 1, false);
        //创建偶数页页脚
        even = createHeaderFooterElement("偶数页页脚_41F9", holder, sectionIndex, 0, false);
        //创建首页页脚
        first = createHeaderFooterElement("首页页脚_41FA", holder, sectionIndex, 2, false);

        if (odd != null || even != null || first != null) {
            Element footer = sectPropsElement.addElement(new QName("页脚_41F7", docNamespace));
            if (odd != null) {
                footer.add(odd);
            }
            if (even != null) {
                footer.add(even);
            }
            if (first != null) {
                footer.add(first);
            }
        }
    }

    /**
     * The order matters: bookmark vectors must be filled before paste-link ranges are checked
     * against their names, and both before initStylesDocument adds the bookmarks.
     */
    private void writeMetadata() {
        // 处理超链接和书签
        writeHyperlink();
        initRulesDocument();
        initStylesDocument();

        initCollections();
        initFlags();

        // Created detached; usesExtension attaches it only if it ends up with children.
        revisionsElement = DocumentHelper.createElement(new QName("修订信息集_B60E", revisionNamespace));
        writeUsers();
        // 式样表
        initStyleTable();
        writeComments();
    }

    /**
     * 公文格式设置
     */
    private void writeDocumentOptions() {
        //公共处理
        Element pub = createExtensionElement("公用处理规则/文字处理/文档设置");

        //兼容性选项
        Element compat = pub.addElement(new QName("兼容性选项_F016", extensionNamespace));
        Element node0 = compat.addElement(new QName("在表格中将行高调至网格高度_F017", extensionNamespace));
        boolean binder = styleManager.isDocNotChangeTableRowHeightToGrid(document3);
        node0.addText(Boolean.toString(binder));

        node0 = compat.addElement(new QName("独立对齐表格行_F018", extensionNamespace));
        binder = styleManager.isDocSnapToTableRow(document3);
        node0.addText(Boolean.toString(binder));

        node0 = compat.addElement(new QName("区分半角字符和全角字符_F019", extensionNamespace));
        binder = styleManager.isDocFullAngleHalfAngle(document3);
        node0.addText(Boolean.toString(binder));

        node0 = compat.addElement(new QName("不为悬挂式缩进添加自动制表位_F01A", extensionNamespace));
        binder = styleManager.isDocNotAddTabsetForHanging(document3);
        node0.addText(Boolean.toString(binder));


        node0 = compat.addElement(new QName("不允许表格跨页分段_F01B", extensionNamespace));
        binder = styleManager.isDocNotAllowTableCrossPage(document3);
        node0.addText(Boolean.toString(binder));

        node0 = compat.addElement(new QName("不扩展以ShiftEnter结尾的行中的字符间距_F01C", extensionNamespace));
        binder = styleManager.isAddNoSpaceForShift(document3);
        node0.addText(Boolean.toString(binder));

        node0 = compat.addElement(new QName("不使用HTML段落自动间距_F01D", extensionNamespace));
        binder = styleManager.isDocNotUseHtmlParaAutoSpace(document3);
        node0.addText(Boolean.toString(binder));

        node0 = compat.addElement(new QName("为尾部空格添加下划线_F01E", extensionNamespace));
        binder = styleManager.isDocAddUnderlineForEndSpace(document3);
        node0.addText(Boolean.toString(binder));


        //文档保护
        protectMode = styleManager.getDocProtectMode(document3);
        // A protection element is written only for modes 1 to 6.
        if (protectMode > 0 && protectMode <= 6) {
            Element dp = pub.addElement(new QName("文档保护_F022", extensionNamespace));
            String val = UofConstants.protectionModes[protectMode];
            dp.addAttribute("类型_F023", val);

            String pw = styleManager.getDocProtectCode(document3);
            String source;
            // A non-empty protection code string is written as is with one source label; otherwise
            // the numeric password is written as hex with source "doc", so 1234 becomes "4d2" and
            // -1 becomes "ffffffff".
            if (pw != null && pw.length() > 0) {
                val = pw;
                source = "yozo";
            } else {
                val = Integer.toHexString(styleManager.getDocFCPassword(document3));
                source = "doc";
            }

            dp.addAttribute("密码_F024", val);
            dp.addAttribute("来源_F025", source);
        }

        AttributeStyleManager styleManager1 = (AttributeStyleManager) styleManager;

        String officialDocID = styleManager1.getDocMark(document3);
        // The official document id and category each get an extension element only when non-empty.
        if (officialDocID != null && officialDocID.length() > 0) {
            Element bof = createExtensionElement("电子公文/公文体/公文标识");
            bof.addElement(new QName("公文标识_F030", extensionNamespace)).addText(officialDocID);
        }

        String officialDocCategory = styleManager1.getDocType(document3);
        if (officialDocCategory != null && officialDocCategory.length() > 0) {
            Element bof = createExtensionElement("电子公文/公文体/公文种类");
            bof.addElement(new QName("公文种类_F031", extensionNamespace)).addText(officialDocCategory);
        }
    }

    /**
     * 初始化式样表
     */
    private void initStyleTable() {
        // The flag stays true only while styles are written and is reset at the end.
        autoSize = true;

        // One info string per style, indexed by style number.
        String[] typeInfo = (String[]) attrSet.getCell(50, 0);

        // The int array read from system sheet row 19, cell 4 is used as the list of style indices
        // to export.
        defaultMargins = (int[]) docAccess.getCell(19, 4);

        int len = defaultMargins.length;
        int stydlen = typeInfo.length;
        // styleCount becomes the largest listed index that has an info string: entries 0, 3, 7 and
        // 12 with 10 info strings skip 12 and give 7, so styleCount ends as 8.
        for (int i = 0; i < len; i++) {
            if (defaultMargins[i] < stydlen && styleCount < defaultMargins[i]) {
                styleCount = defaultMargins[i];
            }
        }

        styleCount += 1;
        // Sized at four thirds of the style count plus one, so 8 styles give 32 / 3 + 1 = 11.
        styleCache = new IntHashtable2((styleCount << 2) / 3 + 1);
        // One visit mark per style index, shared by all writeStyle calls.
        byte[] stack = new byte[styleCount];

        sentenceStylesElement = styleElement.addElement(new QName("句式样集_990F", bodyNamespace));
        paragraphStylesElement = styleElement.addElement(new QName("段落式样集_9911", bodyNamespace));

        // Listed styles are written in ascending index order; unlisted styles appear only as base
        // styles, and repeated list entries are skipped by the visit marks.
        for (int i = 0; i < styleCount; i++) {
            for (int j = 0; j < len; j++) {
                if (i == defaultMargins[j]) {
                    writeStyle(i, stack, typeInfo);
                }
            }
        }

        autoSize = false;
    }

    @Override
    public boolean usesExtension() {
        try {

            // Metadata must come first: sections need the style table, bookmark ranges and
            // paste-link ranges it prepares.
            writeMetadata();

            Document dom = DocumentHelper.createDocument();
            Element content = dom.addElement(new QName("文字处理文档_4225", docNamespace));
            content.add(borderNamespace);
            content.add(colorNamespace);
            content.add(xsiNamespace);
            content.addAttribute(new QName("schemaLocation", xsiNamespace),
                    "http://schemas.uof.org/cn/2009/wordproc D:\\UOF\\uof2_schema\\字.xsd");

            Element word = rootElement.addElement(new QName("文字处理_B66B", revisionNamespace));

            filterRange(0, 1152921504606846976L);
            // Section entries are read from row 101 and the loop stops at the first null entry.
            Object[] sec = docAccess.getRow(101);

            for (int i = 0, cnt = layoutContext.getSectionCount(); i < cnt; i++) {
                if (sec[i] == null)
                    break;

                // The first section entry is used both as a Paragraph for the document settings
                // and as a ComposeElement for its content; settings come first because they set
                // protectMode and fillElement.
                if (i == 0)
                    writeDocumentSettings(word, ((Paragraph) sec[i]));

                // 写节信息
                writeSectionContent(content, (ComposeElement) sec[i], i);
            }

            // Numbering and fonts are written only after all sections.
            writeNumbering();
            writeFonts();

            // Pending graphic output is flushed before its documents are read, and each is saved
            // only if it exists.
            if (frameHelper != null) {
                frameHelper.flushPending();

                Document json = frameHelper.getDocument();
                if (json != null)
                    saveXml(docName + File.separator + "graphics.xml", json);

                Document objp = frameHelper.getResourceDocument();
                if (objp != null)
                    saveXml(docName + File.separator + "objectdata.xml", objp);
            }

            if (revisionsElement.elements().size() > 0)
                word.add(revisionsElement);

            // An empty font list is removed from the output tree rather than written empty.
            if (fontElement.elements().size() == 0)
                fontElement.detach();

            // content.xml is saved last; any exception along the way is logged and reported as
            // false, and no content.xml is saved.
            saveXml(docName + File.separator + "content.xml", dom);

            return true;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return false;
        }
    }

    @Override
    public void release() {
        // Cells appended to rows 48 and 26 during the export are removed from the end down to the
        // recorded counts, so each removal leaves the lower indices unchanged.
        int count = attrSet.getRowLength(48);
        if(count>initialCount48){
            for(int i=count-1;i>=initialCount48;i--){
                attrSet.removeCell(48, i);
            }
        }
        count = attrSet.getRowLength(26);
        if(count>initialCount26){
            for(int i=count-1;i>=initialCount26;i--){
                attrSet.removeCell(26, i);
            }
        }
        // After release the document reference and style containers are gone, so the writer cannot
        // export again.
        super.release();
        defaultStyle = null;
        document3 = null;

        if (sentenceStylesElement != null) {
            sentenceStylesElement.clearContent();
            sentenceStylesElement = null;
        }

        if (paragraphStylesElement != null) {
            paragraphStylesElement.clearContent();
            paragraphStylesElement = null;
        }

        if (fillElement != null) {
            fillElement.clearContent();
            fillElement = null;
        }

        if (sectionPropsElement != null) {
            sectionPropsElement.clearContent();
            sectionPropsElement = null;
        }

        if (userDataElement != null) {
            userDataElement.clearContent();
            userDataElement = null;
        }
    }

    /**
     * 处理 超链接 和书签
     */
    public void writeHyperlink() {
        // Resets the five bookmark vectors and the four document-field vectors before one bookmark
        // row is collected; each group is filled in parallel.
        insertIds = new Vector<>();
        deleteIds = new Vector<>();
        insertAuthors = new Vector<>();
        endTags = new Vector<>();
        deleteAuthors = new Vector<>();

        blockStarts = new Vector<>();
        blockEnds = new Vector<>();
        formatDates = new Vector<>();
        formatAuthors = new Vector<>();

        //处理超链接, 书签
        collectBookmarks(63);
    }

    /**
     * 添加收集到的书签
     */
    public void initStylesDocument() {
        // Pairs each bookmark name with its tag by index, which holds because collectBookmarks and
        // initRulesDocument always append to insertAuthors and endTags together.
        hasEndTags = endTags.size() > 0;
        if (hasEndTags) {
            for (int i = 0, len = endTags.size(); i < len; i++) {
                addBookmark(insertAuthors.get(i), endTags.get(i));
            }
        }
    }

    /**
     * 收集粘贴链接的范围，并为其生成书签
     */
    public void initRulesDocument() {
        try {
            // Takes the document's handler 1 as a link range handler; when no spans exist, it
            // returns without allocating the insert vectors or changing fieldPending.
            LinkRangeHandler handler = (LinkRangeHandler) layoutContext.getHandler(1);
            Vector ranges = handler.collectLinkSpans();

            int count = ranges.size();
            if (count <= 0)
                return;

            insertStarts = new Vector<>(count);
            insertEnds = new Vector<>(count);
            insertValues = new Vector<>(count);
            fieldIds = new IntArrayList(count);

            // Link names count up from 1; m2 is the bookmark count before any link is added, and
            // when it is 0 names are added without a duplicate check.
            int m1 = 1, m2 = insertAuthors.size();
            for (int i = 0; i < count; i++) {
                long[] range = (long[]) ranges.elementAt(i);
                // A null range ends the whole collection, keeping ranges already added but leaving
                // fieldPending unset.
                if (range == null)
                    return;
                // A range must hold 5 values: a non-empty bookmark span in 0 and 1, a non-empty
                // link span in 2 and 3, both starting at 0 or above; other ranges are skipped
                // without using up a name number.
                if (range.length != 5 || range[1] <= range[0] || range[3] <= range[2] || range[0] <= -1 || range[2] <= -1)
                    continue;

                String name = "OLE_LINK" + (m1++);

                if (m2 == 0) {
                    insertIds.addElement(range[0]);
                    deleteIds.addElement(range[1]);
                    insertAuthors.addElement(name);

                    String bookmarkName = "bk_" + name;
                    endTags.addElement(bookmarkName);
                    deleteAuthors.addElement(bookmarkName);
                } else {
                    int end = insertAuthors.size();
                    // On a case-insensitive clash the next number is taken and the scan restarts
                    // at index 0; only a full pass without a clash adds the bookmark. With an
                    // existing "ole_link1", "OLE_LINK1" becomes "OLE_LINK2" and is checked again.
                    for (int j = 0; j < end; j++) {
                        // 名称已被占用时换下一个编号并重新检查
                        if (name.equalsIgnoreCase(insertAuthors.elementAt(j))) {
                            name = "OLE_LINK" + (m1++);
                            j = -1;
                            continue;
                        }

                        if (j == end - 1) {
                            insertIds.addElement(range[0]);
                            deleteIds.addElement(range[1]);
                            insertAuthors.addElement(name);

                            String bookmarkName = "bk_" + name;
                            endTags.addElement(bookmarkName);
                            deleteAuthors.addElement(bookmarkName);
                        }
                    }
                }

                // Each valid range also adds its link span, the bookmark name and the field id
                // (value 4 cast to int), all four at the same index.
                insertStarts.addElement(range[2]);
                insertEnds.addElement(range[3]);
                insertValues.addElement(name);
                fieldIds.append((int) range[4]);
            }

            // Field output is enabled only when at least one valid range was recorded; any
            // exception turns it off.
            if (insertStarts.size() > 0)
                fieldPending = true;
        } catch (Exception e) {
            fieldPending = false;
            ShapeUtil.logException(e);
        }
    }

}
