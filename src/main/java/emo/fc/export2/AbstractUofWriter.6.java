package emo.fc.export2;

import emo.api.model.content.AttributeSet2;
import emo.api.model.content.Document2;
import emo.style.IntArrayList;
import emo.style2.ShapeStyle;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.link.FileLink;
import emo.layout.ColorHelper;
import app.doors.DocumentRecord;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.settings.PropertyWriter;
import emo.fc.html.StyleParser;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.NodeInfo;
import emo.fc.export.PageState;
import emo.fc.export.UofConstants;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.wp.count.WordCounter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

// Holds the export state and writes the metadata, font, bookmark, hyperlink and line-style XML.
public abstract class AbstractUofWriter {

    private int[] currentRevisionIds = null;

    public Element bodyElement;
    private Vector <Long> fieldBoundaries;
    private IntArrayList attrWriter;
    private IntArrayList fieldCodes;
    private Vector <Boolean> fieldFlags;
    private int boundaryIndex;
    private int fieldDepth;
    private NodeInfo currentEntry;
    private Vector <NodeInfo> entryStack;
    private Vector <Long> allOffsets;
    private IntArrayList positionMapA;
    private IntArrayList colorWriter;
    private Vector <Boolean> allFlags;
    private boolean autoColorUnderline;
    public String currentFile;
    protected String prefix;
    protected String suffix;
    private int lastIndex = -1;
    private int elementCount;
    private int activeRevisionCount;
    private IntArrayList elementWriter;
    public Namespace contentNamespace;
    public Document hyperlinkDocument;
    public Namespace hyperlinkNs;
    public String entryName;


    /**
     * Builds the metadata XML and writes it to "_meta/meta.xml" under the document folder; any
     * failure is logged and no exception leaves this method.
     */
    private void writeMetadata() {
        try {
            DocumentRegistry.prepareProperties(context);
            Namespace ns = new Namespace("元",
                    "http://schemas.uof.org/cn/2009/metadata");
            Document document = DocumentHelper.createDocument();
            Element ele_root = document.addElement(new QName("元数据_5200",ns));
            ele_root.add(xsiNamespace);
            ele_root.addAttribute(new QName("schemaLocation",xsiNamespace),
                    "http://schemas.uof.org/cn/2009/metadata D:\\UOF\\uof2_schema\\元数据.xsd");
            String str;
            //标题
            str = PropertyWriter.getTitle(context);
            if (StyleParser.hasText(str)) {
                Element element = ele_root.addElement(new QName("标题_5201",ns));
                element.addText(str);
            }

            //主题
            str = PropertyWriter.getSubject(context);
            if (StyleParser.hasText(str)) {
                Element element = ele_root.addElement(new QName("主题_5202",ns));
                element.addText(str);
            }

            //作者
            str = PropertyWriter.getAuthor(context);
            // The author fills both the creator and the author elements.
            if (StyleParser.hasText(str)) {
                Element element = ele_root.addElement(new QName("创建者_5203",ns));
                element.addText(str);
                element = ele_root.addElement(new QName("作者_5204",ns));
                element.addText(str);
            }

            //最后作者
            str=  PropertyWriter.getLastAuthor();
            if (StyleParser.hasText(str)) {
                Element element = ele_root.addElement(new QName("最后作者_5205",ns));
                element.addText(str);
            }

            //摘要
            str = PropertyWriter.getSummary(context);
            if (StyleParser.hasText(str)) {
                Element element = ele_root.addElement(new QName("摘要_5206",ns));
                element.addText(str);
            }

            //创建日期
            str = CellUtil.formatDate(PropertyWriter.getCreatedDate(context));
            if (StyleParser.hasText(str)) {
                Element element = ele_root.addElement(new QName("创建日期_5207",ns));
                element.addText(str);
            }

            //编辑次数
            int id = PropertyWriter.getEditCount(context);
            Element element = ele_root.addElement(new QName("编辑次数_5208",ns));
            element.addText(Integer.toString(id));

            //编辑时间
            long date = PropertyWriter.getEditTime(context);

            element = ele_root.addElement(new QName("编辑时间_5209",ns));
            element.addText(ColorUtil.formatTime(date));

            //应用程序
            element = ele_root.addElement(new QName("创建应用程序_520A",ns));
            element.addText("Example Suite" + " 2013");

            //分类
            str = PropertyWriter.getCategory(context);
            if (StyleParser.hasText(str)) {
                element = ele_root.addElement(new QName("分类_520B",ns));
                element.addText(str);
            }

            //文档模板
            element = ele_root.addElement(new QName("文档模板_520C",ns));
            element.addText("Normal.eit");

            //关键字
            str = PropertyWriter.getKeywords(context);

            if (StyleParser.hasText(str)) {
                element = ele_root.addElement(new QName("关键字集_520D",ns));
                Element element1 = element.addElement(new QName("关键字_520E",ns));
                element1.addText(str);
            }

            String [] names = context.getCustomPropertyNames();
            if (names != null && names.length > 0) {
                Element elementkey = ele_root.addElement(new QName("用户自定义元数据集_520F",ns));
                int len = names.length;
                for (int i = 0; i < len; i++) {
                    String type = (String) context.getProperty(names[i] + ".type");
                    String value = (String) context.getProperty(names[i] + ".value");

                    // A custom property without a value is skipped entirely, along with its name
                    // and type.
                    if (StyleParser.hasText(value)) {
                        element = elementkey.addElement(new QName("用户自定义元数据_5210",ns));
                        element.addAttribute("名称_5211", names[i]);
                        id = ColorUtil.indexOf(PropertiesConstantsObj.TYPE_ARRAY, type);
                        // Type indexes outside 0 to 3 fall back to entry 0 of the type table.
                        if (id < 0 || id > 3) {
                            id = 0;
                        }
                        element.addAttribute("类型_5212", UofConstants.dataTypes[id]);
                        element.addText(value);
                    }
                }
            }

            //公司名称
            str = PropertyWriter.getCompany(context);
            if (StyleParser.hasText(str)) {
                element = ele_root.addElement(new QName("公司名称_5213",ns));
                element.addText(str);
            }

            //经理名称
            str = PropertyWriter.getManager(context);
            if (StyleParser.hasText(str)) {
                element = ele_root.addElement(new QName("经理名称_5214",ns));
                element.addText(str);
            }

            if (exportMode == 1) {

                STWord word = ContentTypeUtil.getInstance().getEWord(layoutContext);

                if (word != null) {
                    List list = WordCounter.collectDefaultStats(word);
                    // The statistics list must hold at least ten entries; items 1, 2, 5, 6, 7 and
                    // 8 are read by position.
                    if (list != null && list.size() > 9) {
                        //页数
                        str = list.get(1).toString();
                        if (StyleParser.hasText(str)) {
                            element = ele_root.addElement(new QName("页数_5215",ns));
                            element.addText(str);
                        }

                        //字数
                        str = list.get(2).toString();
                        if (StyleParser.hasText(str)) {
                            element = ele_root.addElement(new QName("字数_5216",ns));
                            element.addText(str);
                        }

                        //英文字符数
                        str = list.get(7).toString();
                        if (StyleParser.hasText(str)) {
                            element = ele_root.addElement(new QName("英文字符数_5217",ns));
                            element.addText(str);
                        }

                        //中文字符数
                        str = list.get(8).toString();
                        if (StyleParser.hasText(str)) {
                            element = ele_root.addElement(new QName("中文字符数_5218",ns));
                            element.addText(str);
                        }

                        //行数
                        str = list.get(6).toString();
                        if (StyleParser.hasText(str)) {
                            element = ele_root.addElement(new QName("行数_5219",ns));
                            element.addText(str);
                        }

                        //段落数
                        str = list.get(5).toString();
                        if (StyleParser.hasText(str)) {
                            element = ele_root.addElement(new QName("段落数_521A",ns));
                            element.addText(str);
                        }
                    }
                }
            }

            String meta_name = docName + File.separator + "_meta";

            // The folder must exist before the file is opened, or the stream cannot be created.
            FileUtil2.ensureDirectory(meta_name);
            meta_name = meta_name + File.separator + "meta.xml";

            saveXml(meta_name, document);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Returns an id such as "font_0" for the first new name; a name already seen keeps its first
     * index, and the name and its descriptor lists grow together. Null or empty names give null.
     */
    public String getFontResourceId(String font) {
        if (font == null || font.length() == 0) {
            return null;
        }
        int index = fontNames.indexOf(font);
        if (index == -1) {
            fontNames.addElement(font);
            fontList.addElement(CellUtil.createFontDescriptor(context,font));
            index = fontNames.size() - 1;
        }

        return ColorUtil.appendIndex("font_", index);
    }//end getFontResourceId(String)

    private int hyperIdCounter;
    private Vector <String> fontNames ;
    private Vector <FontDescriptor> fontList;
    private AttributeSet2 currentAttributes;
    private boolean hasBorder;
    private boolean hasShading;

    public String addLinkForRange(int[] v) {
        String address = " ";
        if (exportMode == 2) {
            ShapeStyle style;
            FileLink fileLink;
            String text;

            // Integer.MAX_VALUE and negative values both mean "no entry" for each slot of v; slot
            // 0 is tried first, then slot 2.
            if (v[0] >= 0 && v[0] != Integer.MAX_VALUE) {
                style = (ShapeStyle) attrSet.getObject(29, v[0]);
                if (style == null) {
                    return null;
                }
                fileLink = null;
                text = null;
            } else {
                if (v[2] < 0 || v[2] == Integer.MAX_VALUE) {
                    return null;
                }
                //超级链接对象check
                fileLink = (FileLink) attrSet.getObject(30, v[2]);
                if (fileLink == null) {
                    return null;
                }
                //转换
                style = ColorHelper.toShapeStyle(attrSet,fileLink);
                text = fileLink.getTip();
            }
            int reserve1 = style.getKind();

            int action = style.getAction();


            if (fileLink == null) {
                fileLink = style.getFileLink();
            }
            String link = style.getLink();
            int protocol = fileLink != null ? fileLink.getProtocol(): -1;

            // When neither a file link nor a kind is found, the style at slot 1 is used as a
            // fallback and replaces all values read so far.
            if (fileLink == null && reserve1 == 0 && v[1] >= 0 && v[1] != Integer.MAX_VALUE) {
                style = (ShapeStyle) attrSet.getObject(29, v[1]);
                if (style != null) {
                    reserve1 = style.getKind();
                    action = style.getAction();
                    fileLink = style.getFileLink();
                    if (fileLink != null) {
                        protocol = fileLink.getProtocol();
                    }
                    link = style.getLink();
                }
            }

            // For kind 1, action 11 with protocol 1 and link mode 2, the action is replaced:
            // method 2 takes the link's own action, method 0 becomes 7 and method 1 becomes 6.
            if (reserve1 == 1 && action == 11 && fileLink != null) {
                int i = fileLink.getLinkMode();
                if (protocol == 1 && i == 2) {
                    int method = fileLink.getMethod();
                    if (method == 2) {
                        action = fileLink.getAction();
                    } else if (method == 0) {
                        action = 7;
                    } else if (method == 1) {
                        action = 6;
                    }
                }
            }

            // 前八种动作按点击触发方式输出
            boolean click = false;
            if (reserve1 == 1) {
                switch (action) {
                case 0:
                    address = UofConstants.hyperlinkActions[0];
                    click = true;
                    break;
                case 1:
                    address = UofConstants.hyperlinkActions[1];
                    click = true;
                    break;
                case 2:
                    address = UofConstants.hyperlinkActions[2];
                    click = true;
                    break;
                case 3:
                    address = UofConstants.hyperlinkActions[3];
                    click = true;
                    break;
                case 4:
                    address = UofConstants.hyperlinkActions[5];
                    click = true;
                    break;
                case 5:
                    address = UofConstants.hyperlinkActions[4];
                    click = true;
                    break;
                case 6:
                    address = UofConstants.hyperlinkActions[6];
                    address += link;
                    click = true;
                    break;

                case 7:
                    int ic = style.getTargetIndex();
                    if (ic == -1 && fileLink != null) {
                        ic = fileLink.getTargetIndex();
                    }

                    // When neither the style nor the file link gives a target index, index 0 is
                    // used, so the id always ends in a number, e.g. the first name followed by 0.
                    if (ic == -1) {
                        ic = 0;
                    }

                    String ids = ColorUtil.appendIndex(UofConstants.idAttributeNames[0], ic);

                    address = UofConstants.hyperlinkActions[7];
                    address = address + ids;
                    click = true;
                    break;
                case 8:
                    if (fileLink != null && protocol == 3) {
                        address = (UofConstants.hyperlinkActions[8] + link);
                    } else {
                        address = link;
                    }
                    break;
                case 9:
                case 10:
                case 11:
                  if (fileLink != null && protocol == 3) {
                      address = (UofConstants.hyperlinkActions[8] + link);
                  } else {
                      if(action == 10) {
                          // For action 10 everything after the first ".eio" suffix found from the
                          // end is cut off, e.g. "a.eio#x" becomes "a.eio".
                          int index = link.lastIndexOf(".eio");
                          if(index !=-1) {
                              link = link.substring(0, index+4);
                          }
                      }
                      address = link;
                  }
                  break;

                default:
                    address = null;
                    break;
                }
            } else if (reserve1 == 2) {
                address = link;
            } else if (reserve1 != 4) {
                address = null;
            }
            // Protocol 3 always wins: the address is rebuilt from the prefix and the link,
            // whatever the switch chose.
            if (fileLink != null && protocol == 3) {
                address = UofConstants.hyperlinkActions[8] + link;
            }
            if (address != null) {
                // Ids are numbered from one counter per writer, so each hyperlink id is used only
                // once.
                String id =  ColorUtil.appendIndex("hyperId", hyperIdCounter++);

                this.addHyperlinkElement(id, currentFile, address, null,
                        text, null, null, false, false, click, null);
                return id;
            }

        } else if (v[2] >= 0 && v[2] != Integer.MAX_VALUE) {
            FileLink fileLink = (FileLink) attrSet.getObject(30, v[2]);
            if (fileLink == null) {
                return null;
            }
            String linkAddress = fileLink.getAddress(entryName);

            //ftp:/sit报文,这里加个空格
            if(linkAddress ==null) {
                linkAddress = " ";
            }

            int protocol = fileLink.getProtocol();

            if (exportMode == 1 && (protocol == 0 || protocol == 2)) {
                String fileName = fileLink.getFileName();// 得到文件名称
                // In mode 1 a file name starting with "#" and holding no dot is treated as
                // protocol 1.
                if (fileName.startsWith("#") && fileName.indexOf(".") < 0) {
                    protocol = 1; //文件链接
                }
            }
            String target;
            if (protocol == 1 && exportMode == 1) {
                int op = fileLink.getLinkMode();
                if (op == 1) {
                    linkAddress = fileLink.getTarget();
                    if (linkAddress == null && fileLink.getFrameType() == 0) {
                        linkAddress = "_Top";
                    }
                } else if (op != 0 && op != 2) {
                    linkAddress = " ";
                }

                // For protocol 1 in mode 1 the value goes to the anchor argument and the target is
                // left out; when empty, the blank starting address is used.
                target = linkAddress != null && linkAddress.length() != 0 ? linkAddress : address;
                linkAddress = null;
            } else if (protocol == 3) {
                linkAddress = (UofConstants.hyperlinkActions[8] + linkAddress);
                target = null;
            } else if (exportMode == 0 && protocol == 1 && linkAddress.indexOf('!') < 0) {
                target = linkAddress;
            } else {
                target = null;
            }

            String text = fileLink.getTip();

            //'目标'必须存在
            if ((linkAddress != null && linkAddress.length() > 0) || target != null) {
                String id =  ColorUtil.appendIndex("hyperId", hyperIdCounter++);
                addHyperlinkElement(id, currentFile, linkAddress, null, text, null, null, false, false, false, target);
                return id;
            }
        }
        return null;
    }

    private boolean fieldActive;

    private Stack <PageState> elementStack;


    private Element hyperlinkRoot;


    private Vector <int[]> revisionRanges;

    public Document2 layoutContext;

    public String docName;

    public Namespace xsiNamespace;


    public Namespace bookmarkNs;


    /**
     * 将当前输出状态压入栈中,并以新的模式重置状态.
     */
    public void pushState(int mode) {
        PageState state = new PageState();
        state.visible = autoColorUnderline;
        state.margins = currentRevisionIds;
        state.size = footnoteMode;
        state.name = currentFile;
        state.bottom = lastIndex;
        state.depth = elementCount;
        state.hidden = hasBorder;
        state.locked = hasShading;
        state.mode = activeRevisionCount;
        state.defaultStyle = elementWriter;
        state.ranges = revisionRanges;
        state.landscape = fieldActive;

        //对象集合clear() & 申请
        if (fieldBoundaries == null || exportMode == 0) {
            this.initCollections();
        }

        // The boundary lists are copied element by element into the saved state, because the
        // working lists are cleared below and reused for the new mode.
        int num = fieldBoundaries.size();
        state.offsets = new Vector <Long> (num);
        state.leftStyle = new IntArrayList(num);
        state.rightStyle = new IntArrayList(num);
        state.flags = new Vector <Boolean> (num);
        for(int i = 0; i< num; i++) {
            state.offsets.addElement(fieldBoundaries.elementAt(i));
            state.leftStyle.append(attrWriter.get(i));
            state.rightStyle.append(fieldCodes.get(i));
            state.flags.addElement(fieldFlags.elementAt(i));
        }

        state.columns = boundaryIndex;
        state.rows = fieldDepth;
        state.header = currentEntry;

        num = entryStack.size();
        state.children = new Vector <NodeInfo> (num);
        for(int i = 0; i< num; i++) {
            state.children.addElement(entryStack.elementAt(i));
        }

        state.content = currentAttributes;
        // The saved state must be pushed before any field is reset; after this point every field
        // is set back to its starting value for the new mode.
        elementStack.push(state);
        this.footnoteMode = mode;
        autoColorUnderline = false;
        currentRevisionIds = null;
        currentFile = null;
        // -1 marks that no index has been seen yet in the new state, matching the field's initial
        // value.
        lastIndex = -1;
        elementCount = 0;
        hasBorder = false;
        hasShading = false;
        activeRevisionCount = 0;
        // New list objects are made here rather than cleared, because the saved state still holds
        // the old ones.
        elementWriter = new IntArrayList();
        revisionRanges = new Vector <int[]> ();
        fieldActive = false;
        fieldBoundaries.clear();
        attrWriter.clear();
        fieldCodes.clear();
        fieldFlags.clear();
        boundaryIndex = 0;
        fieldDepth = 0;
        currentEntry = null;
        entryStack.clear();
        currentAttributes = null;
    }//end pushState(int)


    /**
     * 筛选位置在[start, end)范围内的表项,至少有两项时置为有效.
     */
    public void filterRange(long start, long end) {

        try {
            fieldActive = false;
            int num = allOffsets.size();
            if (num < 2) {
                return;
            }
            this.fieldBoundaries.clear();
            // Every filter pass starts from empty working lists, so entries from an earlier range
            // never leak into this one; on fewer than two source entries the old working lists are
            // left untouched.
            this.attrWriter.clear();
            this.fieldCodes.clear();
            this.fieldFlags.clear();
            this.fieldDepth = 0;
            this.boundaryIndex = 0;
            this.entryStack.clear();
            long offset = 0;
            // The five parallel source collections share one index, so each entry copied keeps its
            // offset, its two int codes and its flag aligned in the working lists.
            for (int i = 0; i < num; i++) {
                offset = allOffsets.elementAt(i);
                // The range is half-open: an entry at exactly start is kept and one at end is
                // dropped, e.g. with start 10 and end 20 offsets 10 and 19 pass, 20 does not.
                if (offset >= start && offset < end) {
                    fieldBoundaries.addElement(offset);
                    attrWriter.append(positionMapA.get(i));
                    fieldCodes.append(colorWriter.get(i));
                    fieldFlags.addElement(allFlags.elementAt(i));
                }
            }
            // One boundary alone cannot enclose anything, so the range only counts as active once
            // it holds at least two entries.
            if (fieldBoundaries.size() >= 2) {
                fieldActive = true;
                return;
            }
        } catch (Exception e) {
            // Any failure leaves the range inactive, so callers never act on a half-built list.
            fieldActive = false;
            ShapeUtil.logException(e);
        }

    }//end filterRange(long, long)

    public DocumentRecord attrSet;

    public Document bookmarkDocument; //书签文档对象

    public void addBookmark(String name, String id) {
        try {
            // The bookmark document and its root are made on the first call only; later bookmarks
            // are appended to the same root.
            if(bookmarkDocument == null) {
                bookmarkNs = new Namespace("书签",
                        "http://schemas.uof.org/cn/2009/bookmarks");

                this.bookmarkDocument = DocumentHelper.createDocument();
                this.bodyElement = bookmarkDocument.addElement(new QName("书签集_9104",bookmarkNs));
                bodyElement.add(xsiNamespace);
                bodyElement.addAttribute(new QName("schemaLocation",xsiNamespace),
                        "http://schemas.uof.org/cn/2009/bookmarks D:\\UOF\\uof2_schema\\书签集.xsd");
            }
            Element ele_bookmark = this.bodyElement.addElement(new QName("书签_9105",bookmarkNs));
            ele_bookmark.addAttribute("名称_9103", name);
            Element ele_area = ele_bookmark.addElement(new QName("区域_9100",bookmarkNs));
            ele_area.addAttribute("区域引用_41CE", id);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    public void addHyperlinkElement(String id,
                                    String name,
                                    String target,
                                    String checkStr,
                                    String tip,
                                    String soundId,
                                    String soundPath,
                                    boolean hasSound,
                                    boolean showColor,
                                    boolean click,
                                    String anchor) {
        try {
            // The hyperlink document is created lazily on the first link; hyperlinkNs must already
            // be set by then.
            if (hyperlinkDocument == null) {
                this.hyperlinkDocument = DocumentHelper.createDocument();
                this.hyperlinkRoot = hyperlinkDocument.addElement(new QName("链接集_AA0B",hyperlinkNs));
                hyperlinkRoot.add(xsiNamespace);
                hyperlinkRoot.addAttribute(new QName("schemaLocation",xsiNamespace),
                        "http://schemas.uof.org/cn/2009/hyperlinks D:\\UOF\\uof2_schema\\链接集.xsd");
            }
            Element ele_hyperlink = hyperlinkRoot.addElement(new QName("超级链接_AA0C",hyperlinkNs));
            ele_hyperlink.addAttribute("标识符_AA0A", id);

            if(name !=null ) {
                Element ele_source =  ele_hyperlink.addElement(new QName("链源_AA00",hyperlinkNs));
                ele_source.addText(name);
            }

            if(target !=null) {
                Element ele_target =  ele_hyperlink.addElement(new QName("目标_AA01",hyperlinkNs));
                ele_target.addText(target);
            }

            // The style element appears only when at least one of the visited or unvisited style
            // references is set.
            if (this.prefix != null || this.suffix != null) {
                Element ele_style = ele_hyperlink.addElement(new QName("式样_AA02",hyperlinkNs));

                String prefix = this.prefix;
                if (prefix != null) {
                    ele_style.addAttribute("未访问式样引用_AA03", prefix);
                }

                String suffix = this.suffix;
                if (suffix != null) {
                    ele_style.addAttribute("已访问式样引用_AA04", suffix);
                }
            }

            //提示
            if (tip != null && tip.length() > 0) {
                Element ele_tip =  ele_hyperlink.addElement(new QName("提示_AA05",hyperlinkNs));
                ele_tip.addText(tip);
            }
            //声音
            if (soundId != null || soundPath != null) {
                Element ele_sound = ele_hyperlink.addElement(new QName("声音_AA06",hyperlinkNs));
                // A predefined sound takes priority; the custom path is written only when no sound
                // id is given.
                if (soundId != null) {
                    ele_sound.addAttribute("预定义声音_C631", soundId);
                } else {
                    ele_sound.addAttribute("自定义声音_C632", soundPath);
                }

                if (hasSound) {
                    ele_sound.addAttribute("是否循环播放_C633", UofConstants.booleanTexts[1]);
                }
            }
            //触发方式
            if (showColor || click) {

                Element ele_trigger =   ele_hyperlink.addElement(new QName("触发方式_AA07",hyperlinkNs));
                if (showColor) {
                    ele_trigger.addAttribute("是否高亮显示_AA08", UofConstants.booleanTexts[1]);
                }

                if (click) {
                    ele_trigger.addAttribute("是否点击触发_AA09", UofConstants.booleanTexts[1]);
                }
            }

            if(anchor !=null) {
                Element ele_anchor =  ele_hyperlink.addElement(new QName("书签_AA0D",hyperlinkNs));
                ele_anchor.addText(anchor);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    public void saveXml(String xmlName, Document document) {

        if (xmlName == null || document == null) {
            return;
        }
        try {
            // Output is UTF-8 with no added newlines and untrimmed text, so whitespace in text
            // nodes is kept as is. The writer is only closed on success.
            EXMLWriter writer = new  EXMLWriter(new FileOutputStream(new File(xmlName)),"UTF-8");
            OutputFormat fmt = writer.getOutputFormat();
            fmt.setNewlines(false);
            fmt.setTrimText(false);

            writer.write(document);
            writer.close();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
    public int exportMode;

    public DoorsDocument context;

    private int footnoteMode;

    /*
     * 根据线条样式设置线型与虚实属性
     */
    public void applyLineStyle(Element element, int style) {

        // Defaults are line type 2 and dash 4; cases override one or both, and -1 means the
        // attribute is left out.
        int d = 4;
        int w = 2;

        switch (style) {
        case 0:
            w = 0;
            d = -1;
            break;
        case 3:
            d = -1;
            break;
        case 4:
            w = 6;
            d = -1;
            break;
        case 5:
            w = 1;
            d = 2;
            break;
        case 6:
            w = 6;
            d = 2;
            break;
        case 7:
            w = 1;
            d = 3;
            break;
        case 8:
            w = 6;
            d = 3;
            break;
        case 9:
            w = 1;
            d = 5;
            break;
        case 10:
            w = 6;
            d = 5;
            break;
        case 11:
            w = 1;
            break;
        case 12:
            w = 6;
            break;
        case 13:
            w = 1;
            d = 7;
            break;
        case 14:
            w = 6;
            d = 7;
            break;
        case 15:
            w = 1;
            d = 8;
            break;
        case 16:
            w = 6;
            d = 8;
            break;
        case 17:
            d = 8;
            break;
        default:
            w = 1;
            d = -1;
            break;
        }
        // Index checks guard the lookup tables: only line types 0 to 6 and dash values 0 to 8 are
        // written.
        if (w >= 0 && w < 7) {
            element.addAttribute("线型_4137",
                    UofConstants.borderStyles[w]);
        }

        if (d >= 0 && d < 9) {
            element.addAttribute("虚实_4138", UofConstants.dashStyles[d]);
        }
    }
}
