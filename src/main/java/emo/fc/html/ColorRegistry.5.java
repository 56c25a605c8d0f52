package emo.fc.html;

import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.shape.TextAnimation;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.resource.slide.HyperlinkStrings;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style2.ShapeStyle;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.AttributeStyleManager;

import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.html.css.WStyleSheet;

public class ColorRegistry {
    private WStyleSheet styleSheet;
    protected WStyleSheet baseStyleSheet;
    protected PresentationModel slideModel;
    private IntHashtable2 slideIdMap;
    public IntArrayList actionIds;
    private SimpleAttributeSet baseAttributes;
    public Vector<ShapeGroup> shapeAttrs;
    private AttributeStyleManager attrManager;
    protected DrawingState context;
    protected DoorsRecord bodyStore;
    protected DoorsRecord doc;
    private String docPath;

    private boolean inList;
    public boolean clickPending;
    private boolean hasOffset;
    public boolean hasBody;

    protected Vector<String> names;
    public HashMap<Integer, TextAnimation> shapeById;

    public byte[] auxByteBuffer, byteBuf;

    public char[] chunkChars, emptySuffix, parenSuffix, charBuf;
    public int count, layoutMode;
    protected int level;

    /**
     * Fills a ShapeStyle from one element's action attributes; href must be non-null when
     * hyperlinktype is otherFile, otherPresentation or url, since its length is read. Later blocks
     * overwrite state, name and paint set by earlier ones, so their order decides which wins.
     */
    protected ShapeStyle parseHyperlink(Element element, int mode, String href) {
        if (element == null) {
            return null;
        }
        // The style is bound to bodyStore when hasOffset is set, otherwise to doc.
        ShapeStyle style = new ShapeStyle(hasOffset ? bodyStore
                : doc, mode);
        // Mode 0 reports through clickPending and any other mode through hasBody; both start
        // cleared so a stale flag from a prior call is not carried over.
        if (mode == 0) {
            clickPending = false;
        } else {
            hasBody = false;
        }

        // jump="nextSlide|previousSlide|firstSlide|lastSlide|lastSlideViewed|endShow|none"
        String jump = element.attributeValue("jump", true);
        // The index into ACTIONSLIDE_NAMES differs from the style mode: endShow is mode 5 but
        // index 4.
        int jumpIndex = -1;
        if (StyleParser.hasText(jump)) {
            style.setState(1);
            if (jump.equals("nextSlide")) {
                style.setMode(0);
                jumpIndex = 0;
            } else if (jump.equals("previousSlide")) {
                style.setMode(1);
                jumpIndex = 1;
            } else if (jump.equals("firstSlide")) {
                style.setMode(2);
                jumpIndex = 2;
            } else if (jump.equals("lastSlide")) {
                style.setMode(3);
                jumpIndex = 3;
            } else if (jump.equals("endShow")) {
                style.setMode(5);
                jumpIndex = 4;
            } else if (jump.equals("lastSlideViewed")) {
                style.setMode(4);
            }

            if (jumpIndex <= 4 && jumpIndex >= 0) {
                FileLink fl = new FileLink();
                fl.setAnchor(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[jumpIndex]);
                fl.setTypeAndPath(1,
                        ActionSlideConstanceObj.ACTIONSLIDE_NAMES[jumpIndex]);
                fl.setMode(2);
                fl.setSubType(2);
                fl.setBorderStyle(style.getMode());
                fl.setSize(bodyStore.getSize());
                fl.setDocument(doc);
                style.setPaint(fl);
            }
        }

        String hyperlinkType = element.attributeValue("hyperlinktype", true);
        if (StyleParser.hasText(hyperlinkType)) {
            style.setState(1);
            if (hyperlinkType.equals("slideNumber")) {
                style.setMode(7);
                String relatedId = element.attributeValue("location", true);
                if (StyleParser.hasText(relatedId)) {
                    // location needs at least three comma-separated tokens: the first is the slide
                    // value, the second is skipped, the third is the title.
                    StringTokenizer stk = new StringTokenizer(relatedId, ",");
                    if (stk.countTokens() >= 3) {
                        String value = stk.nextToken();
                        stk.nextToken();
                        String title = stk.nextToken();
                        FileLink fl = new FileLink();
                        // The value is offset by 255, so "258" gives 3.
                        int num = ConstantPool.parseInteger(value)
                                .intValue() - 255;
                        Integer temp;
                        // Without a slide id map the number is decremented and used directly (258
                        // gives layer 2), and the pending flag is raised.
                        if (slideIdMap == null) {
                            if (mode == 0) {
                                clickPending = true;
                            } else {
                                hasBody = true;
                            }
                            style.setLayer(--num);
                            fl.setCount(num);
                        } else {

                            Object mapped = slideIdMap.get(num);
                            if (mapped != null) {
                                temp = (Integer) mapped;
                                style.setLayer(temp.intValue());
                                fl.setCount(temp.intValue());
                            } else {
                                if (mode == 0) {
                                    clickPending = true;
                                } else {
                                    hasBody = true;
                                }
                                style.setLayer(num);
                                fl.setCount(num);
                            }
                        }
                        style.setName(title);
                        fl.setAnchor(title);
                        fl.setTypeAndPath(1, title);
                        fl.setMode(2);
                        fl.setSubType(0);
                        fl.setBorderStyle(7);
                        fl.setSize(bodyStore.getSize());
                        fl.setDocument(doc);
                        style.setPaint(fl);
                    }
                }

            } else if (hyperlinkType.equals("otherFile")
                    || hyperlinkType.equals("otherPresentation")) {
                style.setMode(9);
                if (hyperlinkType.equals("otherPresentation")) {
                    // An empty href argument falls back to the element's own href attribute.
                    if (href.length() <= 0)
                        href = element.attributeValue("href");
                    if (StyleParser.hasText(href)) {
                        // Cuts off the "#..." part but keeps ".ppt": "a.ppt#3" becomes "a.ppt".
                        int idx = href.indexOf(".ppt#");
                        if (idx != -1) {
                            href = LinkHandler.normalizeUrl(href.substring(0,
                                    idx + 4), DocumentRegistry.getActiveBinderName());
                        }
                    }
                } else {
                    if (href.length() <= 0)
                        href = element.attributeValue("href");
                }
                if (StyleParser.hasText(href)) {
                    // A leading "../" is dropped before normalizing against the active binder
                    // name.
                    href = LinkHandler.normalizeUrl(href.startsWith("../")?href.substring(3):href, DocumentRegistry.getActiveBinderName());
                    FileLink fl = new FileLink();
                    fl.setAnchor(href);
                    fl.setTypeAndPath(0, href);
                    fl.setDocument(doc);
                    style.setName(href);
                    style.setPaint(fl);
                }

            } else if (hyperlinkType.equals("url")) {
                if (href.length() <= 0)
                    href = element.attributeValue("href", true);
                style.setMode(8);
                if (StyleParser.hasText(href)) {
                    boolean isEmail = false;
                    // The "mailto:" prefix (7 chars) is stripped and the link type is then
                    // switched from 0 to 3.
                    if (href.startsWith("mailto:")) {
                        href = href.substring(7, href.length());
                        isEmail = true;
                    }
                    FileLink fl = new FileLink();
                    fl.setAnchor(href);
                    fl.setTypeAndPath(0, href);
                    fl.setDocument(doc);
                    if (isEmail) {
                        fl.setTypeAndPath(3, href);
                    }
                    style.setName(href);
                    style.setPaint(fl);
                }
            }

        } else {
            // With no hyperlinktype, a non-empty href alone is treated as a URL link (mode 8).
            if (StyleParser.hasText(href)) {
                style.setState(1);
                style.setMode(8);
                FileLink fl = new FileLink();
                fl.setAnchor(href);
                fl.setTypeAndPath(0, href);
                fl.setDocument(doc);
                style.setName(href);
                style.setPaint(fl);
            }
        }
        String action = element.attributeValue("action", true);
        if (StyleParser.hasText(action)) {
            if ("playMedia".equals(action)) {
                style.setState(4);
                style.setName(HyperlinkStrings.objectComboboxTitle);
            } else if ("runProgram".equals(action)) {
                // runProgram ignores the href argument and reads the element's own href.
                href = element.attributeValue("href", true);
                if (StyleParser.hasText(href)) {
                    href = LinkHandler.normalizeUrl(href, "");
                    style.setState(2);
                    style.setName(href);
                    FileLink fileLink = new FileLink();
                    fileLink.setMode(2);
                    fileLink.setSubType(2);
                    fileLink.setSize(bodyStore.getSize());
                    fileLink.setDocument(doc);
                    fileLink.setTypeAndPath(0, href);
                    fileLink.setAnchor(href);
                    style.setPaint(fileLink);
                }
            }
        }

        // Any oleverb value forces state 4, overriding the link states set above.
        if (StyleParser
                .hasText(element.attributeValue("oleverb", true))) {
            style.setState(4);
        }

        // customshow
        String customshow = element.attributeValue("customshow", true);
        if (StyleParser.hasText(customshow)) {
            style.setState(1);
            style.setMode(6);
            style.setName(customshow);
            FileLink fl = new FileLink();
            fl.setAnchor(customshow);
            fl.setTypeAndPath(1, customshow);
            fl.setMode(2);
            fl.setSubType(1);
            fl.setSize(bodyStore.getSize());
            fl.setDocument(doc);
            // Border style 32 (bit 5) marks the custom-show link.
            fl.setBorderStyle(1 << 5);
            style.setPaint(fl);
        }

        // flag: 0 隐藏状体位添加 , 1: 是否锁定状体位添加
        String flag = element.attributeValue("flag", true);
        if (StyleParser.hasText(flag)) {
            int num = NumberParser2.parseInt(flag, 0);
            // Bit 0 sets hidden; bit 1 sets locked with level 1. A flag of "3" sets both.
            if (FileUtil2.isBitSet(num, 0))
                style.setHidden(true);
            if (FileUtil2.isBitSet(num, 1)) {
                style.setLocked(true);
                style.setLevel(1);
            }
        }

        // A SOUND first child replaces the level with 21, overriding the level set by flag bit 1.
        Element child = (Element) element.node(0);
        if (child != null && "SOUND".equals(child.getName())) {
            href = child.attributeValue("href", true);
            if (StyleParser.hasText(href)) {
                style.setLocked(true);
                style.setLevel(21);
                // In MHT input the path is resolved by the mail parser; otherwise it is joined to
                // basePath with the platform separator.
                style.setDescription(context.isMht() ? context.getMailParser()
                        .resolvePath(href) : context.basePath + File.separator
                        + href);
            }
        }

        return style;
    }

    /**
     * Returns null when a file-backed source is missing or any exception occurs; releaseResources
     * runs in every case, including the early return.
     */
    public DoorsDocument read(Document document) {
        try {
            if (!context.inMemory && (docPath == null || !new File(docPath).exists())) {
                return null;
            }
            styleSheet = document.getWStyleSheet();
            styleSheet.setIsMHTFile(context.isMht());
            styleSheet.setMailParser(context.getMailParser());
            styleSheet.setEncode(context.encoding);
            init();

            // PRESENTATION根绊点
            readPresentation(StyleParser.getChildByName(document.node(0), "PRESENTATION"));

            // Collected names are copied into an array in list order for the slide model.
            if (names != null) {
                int size = names.size();
                String[] ss = new String[size];
                for (int i = 0; i < size; i++) {
                    ss[i] = names.get(i);
                }
                slideModel.setNames(ss);
            }

            return doc.getDocument();

        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            this.releaseResources();
        }
        return null;
    }

    /**
     * Returns null when attribute -312 equals 1 or when the slide has no layout attribute (-10
     * reads as Integer.MIN_VALUE).
     */
    protected TextStyle getSlideByIndex(int slideIdx) {
        short[] as = (short[]) doc.getObject(50, slideIdx);
        if (attrManager.getAttribute(as, -312) == 1)
            return null;

        int layoutIdx = attrManager.getAttribute((short[]) doc.getObject(50, slideIdx), -10);
        if (layoutIdx == Integer.MIN_VALUE)
            return null;

        return (TextStyle) doc.getObject(53, layoutIdx);
    }

    public ComposeElement createComposeElement(Document2 document2, DoorsRecord doc, int start, int end) {
        int modelID = ((AttributeStyleManager) document2.getAttributeStyleManager()).createElementAttrs(-1, 268435468);

        ComposeElement element = new ComposeElement(doc, start, end, modelID, (short) 350);
        // Inside a list the element's attributes are replaced by a master-marked set, and the
        // manager's attribute memory is reset afterwards.
        if (inList) {
            AttributeStyleManager attrManager = (AttributeStyleManager) document2.getAttributeStyleManager();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            attrManager.setisMaster(attr, true);
            modelID = attrManager.addAttrToElement(element, null, attr);
            element.setAttrsID(modelID, document2);
            attrManager.resetAttrMemory();
        }
        element.setDataByPointer(document2);
        return element;
    }

    /**
     * Second pass over recorded action shapes: each layer is remapped through slideIdMap, and
     * unmapped layers and their links fall back to slide 0. slideIdMap must be non-null whenever
     * actionIds has entries.
     */
    protected void resolveSlideIds() {
        if (actionIds != null) {
            int sz = actionIds.size();
            for (int i = 0; i < sz; i++) {
                ShapeStyle spa = (ShapeStyle) doc.getObject(29, actionIds.at(i));
                if (spa != null) {
                    int temp = spa.getLayer();
                    Object obj = slideIdMap.get(temp);
                    FileLink hl = spa.getPaint();
                    if (obj != null) {
                        Integer ig = (Integer) obj;
                        spa.setLayer(ig.intValue());
                        if (hl != null)
                            hl.setCount(ig.intValue());
                    } else {
                        spa.setLayer(0);
                        if (hl != null)
                            hl.setCount(0);
                    }
                }

            }
        }
    }
    /**
     * Consumes shapeById: it is cleared and nulled at the end, so a second call does nothing.
     */
    public void buildShapeGroups(FileContext fc, DoorsRecord doc) {
        if (shapeById != null && shapeById.size() > 0) {
            shapeAttrs = new Vector<ShapeGroup>();
            ShapeGroup group = null;
            // Keys are visited from 0 through layoutMode inclusive; missing keys are skipped.
            for (int i = 0; i <= layoutMode; i++) {
                TextAnimation sa = shapeById.get(i);
                if (sa != null) {
                    EditableObject editableObject = fc.getItemById(sa.getColorIndex());
                    if (editableObject != null) {
                        SolidObjectEditor solidObjectEditor = editableObject.getSolidEditor();
                        // Content type 7 with no start index gets align index 0.
                        if (solidObjectEditor != null && solidObjectEditor.getContentType() == 7 &&
                                sa.getStartIndex() == -1){
                            sa.setAlignIndex(0);
                        }

                        int groupIndex = editableObject.getGroupIndex();
                        if (groupIndex != -1) {
                            // Direction 0, or no group yet, starts a new group; otherwise the
                            // shape is appended to the current group.
                            if (sa.getDirection() == 0 || group == null) {
                                group = new ShapeGroup(doc);
                                shapeAttrs.add(group);
                            }
                            group.insertShapeAt(groupIndex,
                                    sa, group.shapeCount(),
                                    false);
                        }
                    }
                }
            }
            shapeById.clear();
            shapeById = null;
        }
    }



    protected void applyBulletList(SimpleAttributeSet set, TextStyle style) {
        // Ensures a 9-byte data buffer before the style is stored as a list style.
        if (style.getDataBytes() == null) {
            style.setDataBytes(new byte[9]);
        }
        style.setRanges(baseAttributes.getAttributes(null));
        style.setKind((byte) 2);
        RangeStyle listInfo = new RangeStyle();
        listInfo.setTabbed(true);
        listInfo.setPriority((byte) 4);
        // The same allocated id keys both the list info (slot 52) and the style (slot 53), and is
        // then written into the attribute set as the bullet index with level 0.
        int listID = doc.allocateIndex(52, 52);
        ListHandler.createListID(doc, listInfo);
        doc.setObject(52, listID, listInfo);
        doc.setObject(53, listID, style);
        attrManager.setBNLevel(set, (byte) 0);
        attrManager.setBNIndex(set, listID);
    }

    /**
     * Returns one of two cached 9-byte buffers, created on first use with first byte 1 for start
     * and 2 otherwise. The same array is returned on each call, so a write into it is seen by
     * every later caller.
     */
    public byte[] getAttrBytes(boolean start) {
        byte[] bytes;
        if (start) {
            if (byteBuf == null) {
                byteBuf = new byte[9];
                byteBuf[0] = 1;
            }
            bytes = byteBuf;
        } else {
            if (auxByteBuffer == null) {
                auxByteBuffer = new byte[9];
                auxByteBuffer[0] = 2;
            }
            bytes = auxByteBuffer;
        }
        return bytes;
    }

    public char[] getNumberSuffix(short numberFormatType) {
        switch (numberFormatType) {
            case 0:
            case 1:
            case 3:
            case 6:
            case 7:
            case 38:
                if (chunkChars == null) {
                    chunkChars = new char[2];
                    chunkChars[1] = '.';
                }
                return chunkChars;

            case 2:
            case 5:
            case 9:
                if (charBuf == null) {
                    charBuf = new char[2];
                    charBuf[1] = ')';
                }
                return charBuf;

            case 8:
            case 10:
            case 12:

                if (parenSuffix == null) {
                    parenSuffix = new char[3];
                    parenSuffix[0] = '(';
                    parenSuffix[2] = ')';
                }
                return parenSuffix;

            // These types get a single-slot array with no suffix character.
            case 13:
            case 16:
            case 18:
            case 19:
            case 26:
                if (emptySuffix == null) {
                    emptySuffix = new char[1];
                }
                return emptySuffix;
            // Unlisted types share the "." form with the first group.
            default:
                if (chunkChars == null) {
                    chunkChars = new char[2];
                    chunkChars[1] = '.';
                }
        }
        return chunkChars;
    }

}
