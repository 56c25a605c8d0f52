package emo.fc.html;

import com.android.awt.image.Image2;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.style.IntArrayList;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRange;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {
    private boolean hasBookmarks;
    private Vector<Long> pendingPositionsA;
    private Vector<Long> pendingPositionsB;
    private Vector<Long> pendingPositionsC;
    private Vector<Long> endOffsets;
    private Vector<String> savedNames;
    private Vector<String> pendingNamesB;
    private boolean inFieldCode;
    private boolean summaryFlag;
    private FileLink currentLink;
    private boolean fieldsEnabled;
    private Vector<Long> fieldPositions;
    private IntArrayList cellBorderTop;
    private IntArrayList cellBorderBottom;
    private int fieldIndex;
    private int fieldDepth;
    private Vector<EditableObject> commentElements;
    private HashMap<Integer, String> commentLabels;
    private Element styleSheet;
    private ParaState currentField;
    private Vector<ParaState> fieldStack;
    private boolean hasPendingRuns;
    private Vector<String> pendingNames;
    private FileLink fontBorder;
    private boolean hasCaption;
    private boolean hasSummary;
    private boolean hasPendingParagraph;
    private int savedLevel;
    private int savedNestingDepth;
    private ParaState currentShape;
    private Element currentBorderSpan;
    private Element currentElms;
    private short[] rules;
    private byte droprop;
    private boolean ignoreNotesTracking;
    private WPDocument document;
    private AttributeTable attributeModel;
    private AttributeStyleManager asm;
    private ExportResources ecr;
    private String outputPath;
    private FileOutputStream outputStream;
    private byte exportFormat;
    private long rangeStart;
    private long rangeEnd;
    private long fieldStackStartPos;
    private long fieldLinkEndPos;
    private int index;
    private int fieldStackStartIndex;
    private CStyleConverter cStyleConvert;
    private boolean aborted;
    private boolean inParagraph;
    private TextRange currentRange;
    private TextRange prevTr;
    private Element body;
    private Vector<String> bookmarks = new Vector<>();
    private Vector<Long> backupPositionsA = new Vector<>();
    private Vector<Long> backupPositionsB = new Vector<>();
    private Vector<Long> backupPositionsC = new Vector<>();
    private Vector<Long> backupEndOffsets = new Vector<>();
    private Vector<String> backupNames = new Vector<>();
    private Vector<String> backupBookmarks = new Vector<>();
    private Vector<Long> pendingLongs = new Vector<>();
    private IntArrayList savedLevelCounters = new IntArrayList();
    private IntArrayList frameStyles = new IntArrayList();
    private Vector<ParaState> fieldStackCopy = new Vector<>();

    private void writeListStyles() {
        // 获取列表样式数量
        int count = attributeModel.getAttributeCount(52);
        if (count <= 0) {
            return;
        }

        // Overrides are collected per exported document: each list index maps to the start values
        // of every override that refers to it, so the lfo number of each override stays unique.
        cStyleConvert.listOverrides = new Hashtable<>();

        // 遍历所有列表样式
        for (int i = 0; i < count; ++i) {
            RangeStyle style = (RangeStyle) attributeModel
                    .getAttribute(52, i);
            if (style == null) {
                continue;
            }

            int listIndex = style.getIndex();
            String prefix = null;
            String suffix = null;

            // 列表覆盖 (>= 0)，引用已有列表
            if (listIndex >= 0) {
                // An override is named after the list index it refers to, while a definition uses
                // its own position i in the attribute table, so an override finds its definition
                // only when that definition's position equals the referenced index.
                prefix = "@list l" + listIndex + ":level";
                IntArrayList startLevels;

                if (cStyleConvert.listOverrides.containsKey(listIndex)) {
                    startLevels = cStyleConvert.listOverrides
                            .get(listIndex);
                } else {
                    startLevels = new IntArrayList();
                }

                startLevels.add(style.getStart());
                // The suffix counts overrides already recorded for this list: the first override
                // of list 3 gives level names like "@list l3:level1 lfo2", the second "lfo3".
                suffix = " lfo" + (startLevels.size() + 1);
                cStyleConvert.listOverrides.put(listIndex, startLevels);
            }
            // 列表定义 (< 0)
            else {
                String listName = "@list l" + i;
                prefix = listName + ":level";
                Element listElement = this.styleSheet.addSpeicalElement(
                        listName, (short) 20);
                listElement.addAttribute("mso-list-id",
                        Integer.toString(style.getStart()));
                if (style.getPriority() != 0) {
                    listElement.addAttribute("mso-list-type", "hybrid");
                }
                listElement.addAttribute("mso-list-template-ids",
                        Integer.toString(style.getEnd()));
            }

            // 确定列表级别数
            int levelCount;
            // A tabbed list style exports a single level; every other style exports all nine, and
            // levels whose attribute is missing are skipped.
            if (style.isTabbed()) {
                levelCount = 1;
            } else {
                levelCount = 9;
            }

            // 遍历所有级别
            for (int level = 0; level < levelCount; ++level) {
                // Level attributes sit in attribute types 53 and up, one type per level and
                // indexed by the same position as the list style.
                TextStyle textStyle = (TextStyle) attributeModel
                        .getAttribute(level + 53, i);
                if (textStyle == null) {
                    continue;
                }

                String tagName = prefix + (level + 1);
                if (listIndex >= 0) {
                    tagName += suffix;
                }

                Element subListElement = this.styleSheet.addSpeicalElement(
                        tagName, (short) 20);
                DefaultIValue styleValue = new DefaultIValue(true);
                styleValue.setEscapeText(false);
                styleValue.setQuoteStrategy(2);

                // A failure while reading one level is logged and the level is still written with
                // whatever attributes were gathered, because the finally block always attaches the
                // style.
                try {
                    // 起始编号
                    int startLevel = textStyle.getLevel();
                    // Start values of -1 and 1 are left out and fall back to the default start of
                    // 1.
                    if (startLevel != -1 && startLevel != 1) {
                        styleValue.addAttribute("mso-level-start-at",
                                Integer.toString(startLevel));
                    }

                    // 编号方式
                    if (listIndex > -1 && !style.isCompact()) {
                        styleValue.addAttribute("mso-level-numbering", "continue");
                    }

                    // 处理图片列表符号
                    if (textStyle.isDynamic()) {
                        styleValue.addAttribute("mso-level-number-format", "image");
                        String imgPath = textStyle.getPicturePath();
                        if (imgPath != null && imgPath.length() > 0) {
                            // 获取图片真实路径
                            String fullPath;
                            if (textStyle.isGrouped()) {
                                fullPath = imgPath;
                            } else {
                                fullPath = emo.system.StoragePaths
                                        .getDefaultPath().concat(imgPath);
                            }

                            // 验证图片文件是否存在
                            boolean exists = emo.commonkit.ImageFileHelper.fileExists(fullPath);

                            // 文件不存在时，由列表样式取得图片路径
                            if (!exists) {
                                fullPath = emo.commonkit.ImageFileHelper
                                        .getImagePath(textStyle, 2);
                            }

                            // 复制图片资源并添加到样式
                            String copiedPath = ecr.copyResource(fullPath, true);
                            if (copiedPath != null && copiedPath.length() > 0) {
                                StringBuffer imgUrl = new StringBuffer(copiedPath);
                                int k = 0;
                                // Doubles each lone File.separator so every separator in the
                                // copied path appears twice; a run that is already doubled is
                                // stepped over. The scan stops two characters before the end, so a
                                // separator in the last two positions is never doubled. Example:
                                // "a\b" becomes "a\\b".
                                while (k + 2 < imgUrl.length()) {
                                    if (File.separator.equalsIgnoreCase(imgUrl
                                            .substring(k, k + 1))
                                            && !File.separator
                                            .equalsIgnoreCase(imgUrl
                                                    .substring(k + 1, k + 2))) {
                                        imgUrl.insert(k + 1, File.separator);
                                        ++k;
                                    }
                                    ++k;
                                }

                                String imgUrlStr = imgUrl.toString();
                                styleValue.addAttribute("list-style-image",
                                        "url(\"" + imgUrlStr + "\")");

                                // 缓存图片 URL
                                if (cStyleConvert.attributeCache == null) {
                                    cStyleConvert.attributeCache = new Hashtable<>();
                                }
                                IMetedata metedata =
                                        PictureUtil.getPictureService()
                                                .getMetedata(fullPath);
                                // For a PNG bullet the cached URL is replaced by a JPG rendered
                                // from the bullet image; if rendering or writing fails, the copied
                                // PNG URL stays cached. Only the first reported suffix is
                                // compared.
                                if (metedata != null && "png".equalsIgnoreCase(metedata.getSuffix()[0])) {
                                    Image2 i2 = BNUtility.getBulletImage(imgPath, textStyle.isGrouped());
                                    if (i2 != null) {
                                        String filePath = ecr.nextFileName(ecr.filesDir, ".jpg");
                                        if (ImageToFile.imageToFile(i2, filePath, 0)) {
                                            String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                                            ecr.addFileLink(fileName);
                                            imgUrlStr = ecr.relativeDir.concat(fileName);
                                        }
                                    }
                                }
                                // The cache is keyed by the stored picture path, not the resolved
                                // one, so later lookups must use the same key.
                                cStyleConvert.attributeCache.put(imgPath, imgUrlStr);
                            }
                        }
                    } else {
                        // 处理文本列表符号
                        byte bType = textStyle.getType();
                        if (bType != 0) {
                            String symbol = cStyleConvert.getNumberFormat(bType);
                            // A number type with no format string is written as "none" rather than
                            // as an empty value.
                            if ("".equals(symbol)) {
                                styleValue.addAttribute("mso-level-number-format",
                                        "none");
                            } else {
                                styleValue.addAttribute("mso-level-number-format",
                                        symbol);
                            }
                        }
                    }

                    // 重新编号的级别
                    if (textStyle.isLocked()) {
                        int m = textStyle.getMarker();
                        // A reset level is written only when it refers to a higher level than the
                        // current one; otherwise no reset is written.
                        if (m < level) {
                            styleValue.addAttribute("mso-level-reset-level",
                                    "level" + (m + 1));
                        }
                    } else if (level != 0) {
                        styleValue.addAttribute("mso-level-reset-level", "level1");
                    }

                    // 关联样式
                    int styleIndex = textStyle.getSequence();
                    if (styleIndex != -1) {
                        String styleName = asm.getStyleName(styleIndex);
                        if (styleName != null) {
                            styleValue.addAttribute("mso-level-style-link",
                                    "\"" + styleName + "\"");
                        }
                    }

                    // 使用法律格式
                    if (textStyle.isWrapped()) {
                        styleValue.addAttribute("mso-level-legal-format", "yes");
                    }

                    // 编号后缀
                    byte kind = textStyle.getKind();
                    if (kind != 0) {
                        String suffixStr = "none";
                        if (kind == 1) {
                            suffixStr = "space";
                        }
                        styleValue.addAttribute("mso-level-suffix", suffixStr);
                    }

                    // 编号文本
                    char[] chars = textStyle.getChars();
                    if (chars != null) {
                        StringBuffer sb = new StringBuffer();
                        int chLen = chars.length;
                        for (int m = 0; m < chLen; ++m) {
                            // Characters 0 through 8 are level placeholders: character 0 becomes
                            // "%1" and character 8 becomes "%9".
                            if (chars[m] >= 0 && chars[m] <= '\b') {
                                sb.append("%" + (chars[m] + 1));
                            } else {
                                sb.append(chars[m]);
                            }
                        }
                        String text = DefaultIValue.escapeAttributeEntities(
                                sb.toString(), true);
                        styleValue.addAttribute("mso-level-text", "\"" + text + "\"");
                    }

                    // 遗留
                    if (textStyle.isFlagged()) {
                        styleValue.addAttribute("mso-level-legacy", "yes");
                    } else {
                        styleValue.addAttribute("mso-level-tab-stop",
                                Float.toString(textStyle.getFirstLineIndentValue()) + "pt");
                    }

                    // 符号位置
                    byte aligure = textStyle.getSpacingMode();
                    String aligstr = "right";
                    if (aligure == 0) {
                        aligstr = "left";
                    } else if (aligure == 1) {
                        aligstr = "center";
                    }
                    styleValue.addAttribute("mso-level-number-position", aligstr);

                    // 左边距
                    styleValue.addAttribute("margin-left",
                            Float.toString(textStyle.getRightIndentValue()) + "pt");

                    // 缩进
                    float findentvalue = textStyle.getLeftIndentValue()
                            - textStyle.getRightIndentValue();
                    styleValue.addAttribute("text-indent",
                            Float.toString(findentvalue) + "pt");

                    // 内嵌字符属性
                    short[] rangepa = textStyle.getRanges();
                    if (rangepa != null && rangepa.length > 0) {
                        SimpleAttributeSet ssdoor = new SimpleAttributeSet(rangepa);
                        boolean isChinese = false;
                        // Only the first character of the number text decides whether the
                        // character attributes are converted as Chinese text.
                        if (chars != null && chars.length > 0) {
                            isChinese = emo.commonkit.font.FontNameUtil.isChineseChar(chars[0]);
                        }
                        cStyleConvert.convertAttributes(ssdoor, null, styleValue,
                                true, true, isChinese, false);
                    }
                } catch (Exception ex) {
                    emo.fc.convert.ShapeUtil.logException(ex);
                } finally {
                    subListElement.add(new CompoundAttribute("style", styleValue));
                }
            }
        }
    }

    private Element addHyperlink(Element currElement) {
        try {
            // 父域类型为 19 时不生成链接
            if (fieldDepth > 0
                    && fieldStack.elementAt(fieldDepth - 1).numType == 19) {
                return currElement;
            }
            String targetPath = "";
            String targetTile = "";
            if (currentLink != null) {
                targetPath = currentLink.resolveAgainst(outputPath);
                // A single space still makes an href attribute when the target path cannot be
                // resolved.
                if (targetPath == null) {// 相对路径转换失败时用空格
                    targetPath = " ";
                }
                String tile = currentLink.getDisplayName();
                if (tile != null && tile.length() > 0) {
                    targetTile = tile;
                }
                int targetType = currentLink.getLinkType();
                if (targetType == 0 || targetType == 2) {
                    String path = currentLink.getPath();
                    // A path starting with "#" and containing no dot is treated as a jump inside
                    // the document, even when it is stored as type 0 or 2.
                    if (path.startsWith("#") && path.indexOf(".") < 0) {
                        targetType = 1;
                    } else if (targetPath.indexOf(":") < 0 && path.indexOf(":") > 0) {// 原路径带协议或盘符时用原路径
                        targetPath = path;
                    }
                }
                if (targetType == 1) {// 文档内跳转
                    int pageLinkType = currentLink.getMode();
                    if (pageLinkType == 1) {
                        targetPath = "#" + currentLink.getTooltip();
                    } else if (pageLinkType == 0 || pageLinkType == 2) {
                        targetPath = "#" + targetPath;
                    } else {
                        targetPath = "# ";
                    }
                } else if (targetType == 3) {// 邮件链接
                    // Text that already holds "mailto:" anywhere, in any case, is kept as it is.
                    if (targetPath.toLowerCase().indexOf("mailto:") < 0) {
                        targetPath = "mailto:" + targetPath;
                    }
                } else {// 本地路径问题
                    String lowerpath = targetPath.toLowerCase();
                    // Only text containing a slash or backslash is treated as a path; a bare name
                    // passes through unchanged.
                    if (lowerpath.indexOf('/') >= 0 || lowerpath.indexOf('\\') >= 0) {// 认为有路径
                        if (!lowerpath.startsWith("http:") && !lowerpath.startsWith("https:")
                                && !lowerpath.startsWith("javascript")) {// WEB链接保持不变
                            targetPath = targetPath.replaceAll(" ", "%20");// 空格URL编码
                            // Relative paths and ftp addresses keep their form; everything else is
                            // made into a file URL.
                            if (targetPath.startsWith(".") || targetPath.toLowerCase().startsWith("ftp:")) {

                            } else {// 认为是本地路径
                                targetPath = "file:///" + targetPath;
                            }
                        }
                    }
                }
                if (targetPath == null || targetPath.length() == 0) {
                    targetPath = " ";
                }
            }
            Element linkelem = currElement.addElement("a");
            if (targetPath.length() > 0) {
                linkelem.addAttribute("href", targetPath);
            }
            if (targetTile.length() > 0) {
                linkelem.addAttribute("title", targetTile);
            }
            // Setting this flag after the anchor is added marks that link content is being
            // written; it is cleared only when creating the anchor fails.
            cStyleConvert.inTable = true;
            currElement = linkelem;
        } catch (Exception e) {
            emo.fc.convert.ShapeUtil.logException(e);
            cStyleConvert.inTable = false;
        }

        return currElement;
    }

    /**
     * Returns the position to the start of the field stack and swaps the saved field and bookmark
     * state back in. Every list is cleared first so the restore never adds to stale entries.
     */
    private void restoreState() {
        index = fieldStackStartIndex;
        rangeStart = fieldStackStartPos;
        rangeEnd = fieldLinkEndPos;
        currentRange = prevTr;
        fieldsEnabled = false;
        fieldPositions.clear();
        cellBorderTop.clear();
        cellBorderBottom.clear();
        fieldIndex = 0;
        fieldDepth = 0;
        currentField = null;
        fieldStack.clear();
        hasBookmarks = false;
        pendingPositionsA.clear();
        pendingPositionsB.clear();
        pendingPositionsC.clear();
        endOffsets.clear();
        savedNames.clear();
        pendingNamesB = null;
        bookmarks.clear();
        // 恢复保存的域状态
        if (hasPendingParagraph) {
            fieldsEnabled = hasPendingParagraph;

            // The three saved lists are read together by index, so they must hold the same number
            // of entries.
            int n = pendingLongs.size();
            for (int i = 0; i < n; i++) {
                fieldPositions.add(pendingLongs.elementAt(i));
                cellBorderTop.add(savedLevelCounters.get(i));
                cellBorderBottom.add(frameStyles.get(i));
            }
            fieldIndex = savedLevel;
            fieldDepth = savedNestingDepth;
            currentField = currentShape;
            fieldStack.addAll(fieldStackCopy);
        }

        // 恢复保存的书签状态
        if (hasPendingRuns) {
            hasBookmarks = hasPendingRuns;
            pendingPositionsA.addAll(backupPositionsA);
            pendingPositionsB.addAll(backupPositionsB);
            pendingPositionsC.addAll(backupPositionsC);
            endOffsets.addAll(backupEndOffsets);
            savedNames.addAll(backupNames);
            // pendingNamesB stays null unless there were saved names to copy.
            if (pendingNames != null) {
                pendingNamesB = new Vector<>();
                pendingNamesB.addAll(pendingNames);
            }
            bookmarks.addAll(backupBookmarks);
        }

        currentLink = fontBorder;
        inFieldCode = hasCaption;
        summaryFlag = hasSummary;
        aborted = inParagraph;
        currentBorderSpan = currentElms;
        // Each saved value is moved back and its holder reset, so a second restore without a new
        // save does not bring back the same span, rules, alignment or note flag.
        currentElms = null;
        cStyleConvert.rules = rules;
        rules = null;
        cStyleConvert.alignment = droprop;
        droprop = -1;
        cStyleConvert.ignoreNotes = ignoreNotesTracking;
        ignoreNotesTracking = false;
    }

    private void clearPendingState() {
        currentBorderSpan = null;
        cStyleConvert.rules = null;
        cStyleConvert.alignment = -1;
    }

    private void writeBookmarks(Element output) {
        try {
            int n = bookmarks.size();
            for (int i = 0; i < n; ++i) {
                // 每个书签嵌套在上一层 SPAN 内
                output = output.addElement("SPAN");
                DefaultIValue iv = new DefaultIValue();
                iv.addAttribute("mso-bookmark", bookmarks.elementAt(i));
                output.add(new CompoundAttribute("style", iv));
            }
            bookmarks.clear();
        } catch (Exception e) {
            bookmarks.clear();
            emo.fc.convert.ShapeUtil.logException(e);
        }
    }

    private void writeComments(Element output) {
        Element currElement = output.addElement("DIV");
        DefaultIValue iv = new DefaultIValue();// style
        iv.setQuoteStrategy(2);
        CompoundAttribute ca = new CompoundAttribute("style", iv);
        iv.addAttribute("mso-element", "comment-list");
        currElement.add(ca);

        Element hr = currElement
                .addIFElement("[if !supportAnnotations]", (short) 15).addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");

        int count = commentElements.size();
        for (int i = 0; i < count; ++i) {
            EditableObject textbox = commentElements.get(i);
            // Comments without a text document are skipped, but the numbering still uses the list
            // position, so the ids remain tied to the anchors in the body.
            if (textbox.getTextDocument() == null) {
                continue;
            }

            String name = document.getAuthorTable().getAuthorName(textbox.getAuthorId());

            Element commentDiv = currElement.addElement("DIV");
            iv = new DefaultIValue();// style
            ca = new CompoundAttribute("style", iv);
            iv.addAttribute("mso-element", "comment");
            commentDiv.add(ca);

            Element innerElement = commentDiv.addElement("DIV");
            // Ids, names and link targets are numbered from 1 at the same position, so comment 1
            // links "_msocom_1" to "#_msoanchor_1".
            innerElement.addAttribute("id", "_com_" + Integer.toString((i + 1)));
            innerElement.addAttribute("class", "msocomtxt");

            Element elem = innerElement.addElement("SPAN");
            iv = new DefaultIValue();
            ca = new CompoundAttribute("style", iv);
            if (name == null) {
                name = "Unknown";
            }
            iv.addAttribute("mso-comment-author", name);
            elem.add(ca);

            elem = innerElement.addIFElement("[if !supportAnnotations]",
                    (short) 15);
            elem = elem.addElement("a");
            elem.addAttribute("name", "_msocom_" + (i + 1));
            elem.addAttribute("href", "#_msoanchor_" + (i + 1));
            // The label is looked up by the zero-based position while the shown number starts at
            // 1, giving text such as "[AB1]".
            elem.addText("[" + commentLabels.get(i) + (i + 1) + "]");

            writeTextObject(textbox, innerElement, true);
        }
    }
}
