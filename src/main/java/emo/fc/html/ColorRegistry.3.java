package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.util.FlagParser;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.shape.TextAnimation;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.style2.ShapeStyle;
import emo.wp.model.AttributeStyleManager;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

public class ColorRegistry {

    public int anchorRow;
    public int currentIndex;
    public int bodyStart;
    public ComposeElement composeElement;
    public int pageCount2;
    public IntArrayList actionIds;
    public char[] chunkChars;
    public char[] emptySuffix;
    public char[] parenSuffix;
    public char[] charBuf;
    public byte[] byteBuf;
    public byte[] auxByteBuffer;
    public Vector<ShapeGroup> pendingObjects;
    public HashMap<Integer, TextAnimation> shapeById;
    public Vector<ShapeGroup> shapeAttrs;
    protected DocumentLoader context;
    protected PresentationModel slideModel;
    protected DoorsRecord bodyStore;
    protected DoorsRecord doc;
    protected int colorScheme;
    protected Vector<String> names;
    private WStyleSheet styleSheet;
    protected WStyleSheet styleSheet2;
    protected short flags;
    protected char[] lineSeparators;
    private IntArrayList bodyTextStyle;
    private IntArrayList deletedIds;
    private ShapeReader elementProcessor;
    private Node firstNode;
    private Node prevMoveNode;
    private Node clickNode;
    private Node fourthNode;
    private ShapeGroup2 currentLayout;
    private HashMap<String, Integer> colorIndexMap;
    private HashMap<String, Integer> fontIndexMap;
    private IntHashtable2 slideIdMap;
    private SimpleAttributeSet bodyStyle;
    private SimpleAttributeSet baseStyle;
    private SimpleAttributeSet baseAttributes;
    private IntArrayList hiddenIds;
    private SimpleAttributeSet pendingStyle;
    private String[] dateFormatsZhCn;
    private String[] classNames;
    private String[] dateFormatsEnUs;
    private String[] dateFormatsJa;
    private Vector<Long> offsetList;
    private Vector<ShapeStyle> actionList;
    private Vector<Boolean> flagList;
    private String currentText2;
    private IntArrayList formatRecord;
    private String currentHref;
    private Vector<String> classList;
    private IntHashtable2 composeTable;
    private SimpleAttributeSet baseParaStyle;
    private SimpleAttributeSet baseStyle2;
    private SimpleAttributeSet charAttributes;
    private SimpleAttributeSet bulletAttrs;
    private AttributeStyleManager attrManager;
    private boolean hasOffset;
    private int elementCount;
    private HashMap<Integer, Integer> idMap;
    private int baseFontSize;
    private boolean adjustOffset;
    private int lengthValue;
    private int endPosition;
    private SimpleAttributeSet bodyStyle2;
    private SimpleAttributeSet bulletTemplate;
    private HashMap<String, ComposeElement> composeByName;
    private String currentBookmark;
    private IntArrayList bookmarkIds;
    private HashMap<String, IntArrayList> bookmarkMap;
    private int baseFontSize2;
    private String currentFontName;
    private boolean flagNumbered;
    private String imageName;
    private Element pendingElement;
    private int depth;
    private Vector<Integer> integerList;
    TextStyle baseAttributes2;
    private Node currentNode;
    private StringTokenizer tokenizer;
    private AttributeSet cssStyle;

    private void readPageElement(Element pageElement) {
        List<Node> children = pageElement.content();
        String oleId = pageElement.attributeValue("", true);
        this.currentBookmark = oleId;
        if (!StyleParser.hasText(oleId)) {
            return;
        }
        Object background = this.bodyStore.getValue(103, 0);
        if (background == null) {
            return;
        }
        this.currentLayout = new SlidePlaceholder();
        this.currentLayout.setPresentation(slideModel);
        this.currentLayout.setDocument(this.doc);
        SlidePlaceholder placeholder = (SlidePlaceholder) this.currentLayout;
        BackgroundSettings bkgSetting = (BackgroundSettings) background;
        placeholder.setLayout(bkgSetting);
        this.colorScheme = bkgSetting.getColorSchemeIndex();
        if (this.composeTable == null) {
            this.composeTable = new IntHashtable2(27);
        }
        this.composeTable.put(NumberParser2.parseKey(this.currentBookmark), this.currentLayout);
        this.elementProcessor.scanOleObjects(children);
        if (!StyleParser.isNotEmpty(children)) {
            walkShapeTree(this.currentLayout, 5, pageElement);
            return;
        }
        int childCount = children.size();
        for (int i = 0; i < childCount; ++i) {
            Node child = children.get(i);
            if (child.getNodeType() != 1) continue;
            Element childElement = (Element) child;
            String tagName = childElement.getName();
            if (!StyleParser.hasText(tagName)) continue;
            if (ShapeReader.isShapeTag(tagName, false)) {
                this.elementProcessor.setModel(this.currentLayout);
                this.elementProcessor.parseShape(childElement, 7, false);
                continue;
            }
            if (!"COLORSCHEME".equals(tagName)) continue;
            String colorsAttr = childElement.attributeValue("colors", true);
            if (!StyleParser.hasText(colorsAttr)) continue;
            this.colorScheme = this.currentLayout.addColorScheme(parseColorList(colorsAttr));
        }
        walkShapeTree(this.currentLayout, 5, pageElement);
    }

    private void readViewSettings(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element viewElement = (Element) node;
            if (viewElement.attributeCount() <= 0) {
                return;
            }
            boolean isNormalView = false;
            String viewType = viewElement.attributeValue("type", true);
            if (StyleParser.hasText(viewType)) {
                this.slideModel.setViewType(0);
                this.slideModel.setViewOption(1);
                if (PresetTables.viewTypeNames[0].equals(viewType)) {
                    this.slideModel.setViewType(0);
                } else if (PresetTables.viewTypeNames[2].equals(viewType)) {
                    this.slideModel.setViewType(9);
                    isNormalView = true;
                } else if (PresetTables.viewTypeNames[3].equals(viewType)) {
                    this.slideModel.setViewType(3);
                } else if (PresetTables.viewTypeNames[4].equals(viewType) || PresetTables.viewTypeNames[5].equals(viewType)) {
                    this.slideModel.setViewType(5);
                    String slideId = viewElement.attributeValue("slidehref", true);
                    if (StyleParser.hasText(slideId)) {
                        Object pageNum = this.fontIndexMap.get(slideId);
                        if (pageNum != null) {
                            this.slideModel.setViewSlideIndex(((Integer) pageNum).intValue());
                        }
                    }
                } else if (PresetTables.viewTypeNames[6].equals(viewType)) {
                    this.slideModel.setViewType(8);
                    isNormalView = true;
                } else if (PresetTables.viewTypeNames[7].equals(viewType)) {
                    this.slideModel.setViewType(7);
                    isNormalView = true;
                }
            }
            String scaleStr = viewElement.attributeValue("scale", true);
            if (StyleParser.hasText(scaleStr)) {
                int scale = Integer.valueOf(scaleStr);
                if (scale < 10) {
                    scale = 10;
                } else if (scale > 200) {
                    scale = 200;
                }
                if (isNormalView) {
                    this.slideModel.setNormalZoom(scale);
                    this.slideModel.setNormalZoomToFit(false);
                } else {
                    this.slideModel.setSlideZoom(scale);
                    this.slideModel.setSlideZoomToFit(false);
                }
            } else if (isNormalView) {
                this.slideModel.setNormalZoomToFit(true);
            } else {
                this.slideModel.setSlideZoomToFit(true);
            }
            String outlineScaleStr = viewElement.attributeValue("outlinescale", true);
            if (StyleParser.hasText(outlineScaleStr)) {
                int scale = Integer.valueOf(outlineScaleStr);
                if (scale < 20) {
                    scale = 20;
                } else if (scale > 100) {
                    scale = 100;
                }
                this.slideModel.setOutlineZoom(scale);
            }
            String sorterScaleStr = viewElement.attributeValue("sorterscale", true);
            if (StyleParser.hasText(sorterScaleStr)) {
                int scale = Integer.valueOf(sorterScaleStr);
                if (scale < 30) {
                    scale = 30;
                } else if (scale > 100) {
                    scale = 100;
                }
                this.slideModel.setSorterZoom(scale);
            }
            String notesScaleStr = viewElement.attributeValue("notestextscale", true);
            if (StyleParser.hasText(notesScaleStr)) {
                int scale = Integer.valueOf(notesScaleStr);
                if (scale < 20) {
                    scale = 20;
                } else if (scale > 200) {
                    scale = 200;
                }
                this.slideModel.setNotesZoom(scale);
            } else {
                this.slideModel.setNotesZoom(100);
            }
            String manualLeft = viewElement.attributeValue("manualadjustleft", true);
            if (StyleParser.hasText(manualLeft) && "".equals(manualLeft)) {
                String restoredLeft = viewElement.attributeValue("restoredleft", true);
                if (StyleParser.hasText(restoredLeft)) {
                    this.slideModel.setLeftPaneRatio(((float)NumberParser2.parseInt(restoredLeft, 0)) / 1000.0f);
                }
            }
            String manualTop = viewElement.attributeValue("manualadjusttop", true);
            if (StyleParser.hasText(manualTop) && "".equals(manualTop)) {
                String restoredTop = viewElement.attributeValue("restoredtop", true);
                if (StyleParser.hasText(restoredTop)) {
                    this.slideModel.setTopPaneRatio(((float)NumberParser2.parseInt(restoredTop, 0)) / 1000.0f);
                }
            }
            String vertBarState = viewElement.attributeValue("vertbarstate", true);
            if (StyleParser.hasText(vertBarState)) {
                int state = Integer.valueOf(vertBarState);
                if (state == 0) {
                    this.slideModel.setVerticalBarState(2);
                } else if (state == 2) {
                    this.slideModel.setVerticalBarState(0);
                    this.slideModel.setLeftPaneRatio(0.267f);
                }
            }
            String horizBarState = viewElement.attributeValue("horizbarstate", true);
            if (StyleParser.hasText(horizBarState)) {
                int state = Integer.valueOf(horizBarState);
                if (state == 0) {
                    this.slideModel.setTopPaneRatio(0.335f);
                } else if (state == 2) {
                    this.slideModel.setTopPaneRatio(0.995f);
                }
            }
            String preferViewset = viewElement.attributeValue("preferviewset", true);
            if (StyleParser.hasText(preferViewset) && "".equals(preferViewset)) {
                if (this.slideModel.getViewLayout() == 0) {
                    this.slideModel.setHorizontalBarState(1);
                    this.slideModel.setBottomPaneRatio(0.995f);
                } else {
                    this.slideModel.setVerticalBarState(1);
                    this.slideModel.setTopPaneRatio(0.995f);
                }
            }
            String noSnapStr = viewElement.attributeValue("nosnaptogrid", true);
            if (StyleParser.hasText(noSnapStr) && "".equals(noSnapStr)) {
                this.slideModel.setSnapToGrid(false);
            } else {
                this.slideModel.setSnapToGrid(true);
            }
            String snapShapeStr = viewElement.attributeValue("snaptoshape", true);
            if (StyleParser.hasText(snapShapeStr) && "".equals(snapShapeStr)) {
                this.slideModel.setSnapToShape(true);
            } else {
                this.slideModel.setSnapToShape(false);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private boolean isBoundsSet() {
        boolean forwardMatch;
        if (this.firstNode == null && this.clickNode == null) {
            forwardMatch = true;
        } else {
            forwardMatch = this.isSameHyperlink(true);
        }
        boolean reverseMatch;
        if (this.prevMoveNode == null && this.fourthNode == null) {
            reverseMatch = true;
        } else {
            reverseMatch = this.isSameHyperlink(false);
        }
        return forwardMatch && reverseMatch;
    }

    private boolean isNotEnclosed(String str) {
        return !str.startsWith("") && !str.startsWith("") && !str.startsWith("") || !str.endsWith("");
    }

    private int parseOneBased(String str) {
        if (!StyleParser.hasText(str)) {
            return 1;
        }
        return Integer.parseInt(str) + 1;
    }

    private void initDefaultStyles() {
        this.baseAttributes2 = new TextStyle();
        this.baseAttributes2.setChars(new char[0]);
        this.baseAttributes = new SimpleAttributeSet();
        this.baseAttributes2.setAttributes(this.baseAttributes.getAttributes(null));
        this.baseStyle = new SimpleAttributeSet();
        this.attrManager.setText_22font_flag(this.baseStyle, 2);
        this.attrManager.setHideBulletNumber(this.baseStyle, true);
        this.attrManager.setParaAlignType(this.baseStyle, 0);
        this.attrManager.setParaLineSpaceType(this.baseStyle, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.baseStyle, 0.0f);
        this.attrManager.setParaAfterSpaceByChar(this.baseStyle, 0.0f);
        this.attrManager.setParaLeftIndent(this.baseStyle, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.baseStyle, 2);
        this.attrManager.setParaSpecialIndentValue(this.baseStyle, 27.0f);
        this.attrManager.setLatinName(this.baseStyle, this.attrManager.getLatinName(this.bulletAttrs));
        this.attrManager.setAsiaName(this.baseStyle, this.attrManager.getAsiaName(this.bulletAttrs));
        this.attrManager.setFontSize(this.baseStyle, 18.0f);
        this.attrManager.setFontColorScheme(this.baseStyle, 3);
        this.attrManager.setScriptType(this.baseStyle, 0);
        this.attrManager.setControlStartEndChar(this.baseStyle, false);
        this.attrManager.setAllowEnglishNewLineInWord(this.baseStyle, false);
        this.attrManager.setAllowPunctuationOverflow(this.baseStyle, false);
        this.attrManager.setHyperlinkFontColorScheme(this.baseStyle, 6);
        this.attrManager.setTouchedHyperlinkFontColorScheme(this.baseStyle, 7);
        this.bodyStyle2 = (SimpleAttributeSet)this.baseStyle.clone();
        this.attrManager.setHideBulletNumber(this.bodyStyle2, true);
        this.attrManager.setParaAlignType(this.bodyStyle2, 1);
        this.attrManager.setParaLineSpaceType(this.bodyStyle2, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.bodyStyle2, 0.0f);
        this.attrManager.setParaAfterSpaceByChar(this.bodyStyle2, 0.0f);
        this.attrManager.setParaLeftIndent(this.bodyStyle2, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.bodyStyle2, 0);
        this.attrManager.setFontSize(this.bodyStyle2, 44.0f);
        this.attrManager.setFontColorScheme(this.bodyStyle2, 3);
        this.bulletTemplate = (SimpleAttributeSet)this.baseStyle.clone();
        this.attrManager.setParaAlignType(this.bulletTemplate, 0);
        this.attrManager.setParaLineSpaceType(this.bulletTemplate, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.bulletTemplate, 0.2f);
        this.attrManager.setParaAfterSpaceByChar(this.bulletTemplate, 0.0f);
        this.attrManager.setParaLeftIndent(this.bulletTemplate, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.bulletTemplate, 2);
        this.attrManager.setParaSpecialIndentValue(this.bulletTemplate, 27.0f);
        this.attrManager.setFontSize(this.bulletTemplate, 32.0f);
        this.attrManager.setFontColorScheme(this.bulletTemplate, 1);
        this.bodyStyle = (SimpleAttributeSet)this.baseStyle.clone();
        this.attrManager.setParaAlignType(this.bodyStyle, 0);
        this.attrManager.setParaLineSpaceType(this.bodyStyle, 0);
        this.attrManager.setParaBeforeSpaceByChar(this.bodyStyle, 0.3f);
        this.attrManager.setParaAfterSpaceByChar(this.bodyStyle, 0.0f);
        this.attrManager.setParaLeftIndent(this.bodyStyle, 0.0f);
        this.attrManager.setParaSpecialIndentType(this.bodyStyle, 0);
        this.attrManager.setFontSize(this.bodyStyle, 12.0f);
        this.attrManager.setFontColorScheme(this.bodyStyle, 1);
        this.hiddenIds = new IntArrayList(10);
        this.hiddenIds.add(0);
        this.hiddenIds.add(27);
        this.hiddenIds.add(36);
        this.hiddenIds.add(58);
        this.hiddenIds.add(72);
        this.hiddenIds.add(90);
        this.hiddenIds.add(108);
        this.hiddenIds.add(126);
        this.hiddenIds.add(144);
        this.hiddenIds.add(162);
    }

    private void readClassStyle(Element classElement) {
        String className = classElement.attributeValue("class", true);
        Node anchor = classElement.node(0);
        if (anchor == null) {
            return;
        }
        String styleName = classElement.attributeValue("STYLE", true);
        if ("NOBR".equalsIgnoreCase(anchor.getName())) {
            classElement = (Element)anchor;
        }
        if (!StyleParser.isNotEmpty(classElement.content())) {
            return;
        }
        if (StyleParser.hasText(className)) {
            this.parseStyleSpec(className);
            this.baseStyle2 = new SimpleAttributeSet();
            this.attrManager.setBasedStyle(this.baseStyle2, this.endPosition);
            if (StyleParser.hasText(styleName)) {
                this.cssStyle = this.styleSheet2.getDeclaration(styleName);
                this.applyParagraphStyle(this.baseStyle2, false);
            }
        }
        if (this.baseParaStyle == null && this.baseStyle2 != null) {
            this.baseParaStyle = (SimpleAttributeSet)this.baseStyle2.clone();
        }
        this.parseParagraphs(classElement, false, false, false, true, false, className);
        int count = this.elementCount;
        if (count > 1) {
            boolean flag = this.hasOffset;
            TextLeafElement element = (TextLeafElement)(flag ? this.bodyStore : this.doc).getValue(flag ? (this.adjustOffset ? this.pageCount2 : this.bodyStart) : this.currentIndex, count - 1);
            if (element != null) {
                char[] chars = element.getCharsRaw();
                // close the last paragraph with a line break when it has none
                if (chars[chars.length - 1] != '\r' && chars[chars.length - 1] != '\n') {
                    if (this.baseParaStyle == null && this.baseStyle2 != null) {
                        this.baseParaStyle = (SimpleAttributeSet)this.baseStyle2.clone();
                    }
                    this.appendText(this.lineSeparators);
                }
            }
        }
    }

    private void readShowOptions(Node node) {
        try {
            if (!this.isElementNode(node)) {
                return;
            }
            Element showElement = (Element) node;
            if (showElement.attributeCount() <= 0) {
                return;
            }
            String penColor = showElement.attributeValue("pencolor", true);
            if (StyleParser.hasText(penColor)) {
                if (penColor.startsWith("rgb")) {
                    int rgb = StyleParser.parseRgbTriple(penColor);
                    this.slideModel.setPenColor(rgb);
                    this.slideModel.setPenColorIndex(-1);
                } else if (penColor.charAt(0) != '#') {
                    for (int i = 0; i < PresetTables.schemeColorNames.length; ++i) {
                        if (!PresetTables.schemeColorNames[i].equals(penColor)) {
                            continue;
                        }
                        this.slideModel.setPenColorIndex(i);
                        break;
                    }
                } else {
                    int rgb = StyleParser.parseHexColor(penColor);
                    this.slideModel.setPenColor(rgb);
                    this.slideModel.setPenColorIndex(-1);
                }
            }
            String startSlide = showElement.attributeValue("startslide", true);
            if (StyleParser.hasText(startSlide)) {
                this.slideModel.setShowRangeType(1);
                this.slideModel.setShowStartSlide(NumberParser2.parseInt(startSlide, 1) + this.slideModel.getFirstSlideNumber() - 1);
            }
            String endSlide = showElement.attributeValue("endslide", true);
            if (StyleParser.hasText(endSlide)) {
                this.slideModel.setShowRangeType(1);
                this.slideModel.setShowEndSlide(NumberParser2.parseInt(endSlide, 1) + this.slideModel.getFirstSlideNumber() - 1);
            }
            String skipBuilds = showElement.attributeValue("skipbuilds", true);
            if (StyleParser.hasText(skipBuilds) && FlagParser.parseBooleanFlag(skipBuilds, false)) {
                this.slideModel.setShowAnimations(false);
            }
            String skipNarration = showElement.attributeValue("skipnarration", true);
            if (StyleParser.hasText(skipNarration) && FlagParser.parseBooleanFlag(skipNarration, false)) {
                this.slideModel.setShowNarration(false);
            }
            String loopStr = showElement.attributeValue("loop", true);
            if (StyleParser.hasText(loopStr) && FlagParser.parseBooleanFlag(loopStr, false)) {
                this.slideModel.setLoopShow(true);
            }
            String manualAdvance = showElement.attributeValue("manualadvance", true);
            if (StyleParser.hasText(manualAdvance) && FlagParser.parseBooleanFlag(manualAdvance, false)) {
                this.slideModel.setManualAdvance(true);
            }
            String browseStr = showElement.attributeValue("browse", true);
            if (StyleParser.hasText(browseStr) && FlagParser.parseBooleanFlag(browseStr, false)) {
                this.slideModel.setShowType(0);
            }
            String kioskStr = showElement.attributeValue("kiosk", true);
            if (StyleParser.hasText(kioskStr) && FlagParser.parseBooleanFlag(kioskStr, false)) {
                this.slideModel.setShowType(1);
            }
            String namedShow = showElement.attributeValue("namedshow", true);
            if (StyleParser.hasText(namedShow)) {
                this.currentHref = namedShow;
            }
        } catch (Exception e) {
            // malformed show settings are ignored
        }
    }

    private String getElementText(Element element) {
        List<Node> children = element.content();
        if (!StyleParser.isNotEmpty(children)) {
            return null;
        }
        int childCount = children.size();
        String result = "";
        for (int i = 0; i < childCount; ++i) {
            Node child = children.get(i);
            if (child.getNodeType() != 3) continue;
            String text = child.getText();
            if (text == null) continue;
            result = result + text;
        }
        return result;
    }

    private void releaseResources() {
        this.attrManager.isFc = false;
        ShapeUtil.resetDisplayFlags(this.doc);
        if (this.elementProcessor != null) {
            this.elementProcessor.release();
            this.elementProcessor = null;
        }
        if (this.shapeById != null) {
            this.shapeById.clear();
            this.shapeById = null;
        }
        if (this.shapeAttrs != null) {
            this.shapeAttrs.clear();
            this.shapeAttrs = null;
        }
        if (this.pendingObjects != null) {
            this.pendingObjects.clear();
            this.pendingObjects = null;
        }
        if (this.bodyTextStyle != null) {
            this.bodyTextStyle.clear();
            this.bodyTextStyle = null;
        }
        if (this.deletedIds != null) {
            this.deletedIds.clear();
            this.deletedIds = null;
        }
        if (this.idMap != null) {
            this.idMap.clear();
            this.idMap = null;
        }
        if (this.slideIdMap != null) {
            this.slideIdMap.clear();
            this.slideIdMap = null;
        }
        if (this.composeTable != null) {
            this.composeTable.clear();
            this.composeTable = null;
        }
        if (this.actionIds != null) {
            this.actionIds.clear();
            this.actionIds = null;
        }
        if (this.names != null) {
            this.names.clear();
            this.names = null;
        }
        if (this.hiddenIds != null) {
            this.hiddenIds.clear();
            this.hiddenIds = null;
        }
        this.pendingStyle = null;
        this.dateFormatsZhCn = null;
        this.classNames = null;
        this.dateFormatsEnUs = null;
        this.dateFormatsJa = null;
        this.cssStyle = null;
        this.tokenizer = null;
        this.firstNode = null;
        this.prevMoveNode = null;
        this.clickNode = null;
        this.fourthNode = null;
        this.currentLayout = null;
        this.baseParaStyle = null;
        this.charAttributes = null;
        this.bulletAttrs = null;
        this.attrManager = null;
        this.composeElement = null;
        this.lineSeparators = null;
        this.offsetList = null;
        this.flagList = null;
        this.actionList = null;
        this.currentText2 = null;
        this.currentHref = null;
        this.currentFontName = null;
        this.currentBookmark = null;
        this.imageName = null;
        this.pendingElement = null;
        this.currentNode = null;
        if (this.bookmarkIds != null) {
            this.bookmarkIds.clear();
            this.bookmarkIds = null;
        }
        if (this.bookmarkMap != null) {
            this.bookmarkMap.clear();
            this.bookmarkMap = null;
        }
        if (this.fontIndexMap != null) {
            this.fontIndexMap.clear();
            this.fontIndexMap = null;
        }
        if (this.colorIndexMap != null) {
            this.colorIndexMap.clear();
            this.colorIndexMap = null;
        }
        if (this.composeByName != null) {
            this.composeByName.clear();
            this.composeByName = null;
        }
        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }
        if (this.classList != null) {
            this.classList.clear();
            this.classList = null;
        }
        if (this.formatRecord != null) {
            this.formatRecord.clear();
            this.formatRecord = null;
        }
        if (this.integerList != null) {
            this.integerList.clear();
            this.integerList = null;
        }
        if (this.styleSheet2 != null) {
            this.styleSheet2.dispose();
            this.styleSheet2 = null;
        }
        if (this.styleSheet != null) {
            this.styleSheet.dispose();
            this.styleSheet = null;
        }
        this.depth = 0;
        this.context = null;
        this.chunkChars = null;
        this.emptySuffix = null;
        this.parenSuffix = null;
        this.charBuf = null;
        this.byteBuf = null;
        this.auxByteBuffer = null;
    }

    private void parseStyleSpec(String spec) {
        if (this.flagNumbered) {
            this.flagNumbered = false;
        }
        if (this.baseFontSize2 != -1) {
            this.baseFontSize2 = -1;
        }
        if (spec.startsWith("")) {
            this.lengthValue = this.parseOneBased(spec.substring(1));
            this.endPosition = this.lengthValue;
        } else if (!spec.startsWith("")) {
            if (spec.equals("")) {
                this.lengthValue = 0;
                this.endPosition = this.baseFontSize;
            } else if (spec.startsWith("")) {
                this.lengthValue = this.parseOneBased(spec.substring(2));
                this.endPosition = this.baseFontSize + this.lengthValue;
            } else if (spec.equals("")) {
                this.lengthValue = 0;
                this.endPosition = this.baseFontSize + 9;
            } else if (spec.startsWith("")) {
                this.lengthValue = this.parseOneBased(spec.substring(1));
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            } else if (spec.startsWith("")) {
                String remainder = spec.substring(2);
                this.lengthValue = this.parseOneBased(remainder);
                this.updateFontIndex(false);
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            } else if (spec.startsWith("")) {
                this.lengthValue = this.parseOneBased(spec.substring(2));
                this.updateFontIndex(true);
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            } else if (spec.startsWith("")) {
                this.flagNumbered = true;
                String remainder = spec.substring(3);
                this.lengthValue = this.parseOneBased(remainder);
                this.updateFontIndex(false);
                this.endPosition = this.baseFontSize + 9 + this.lengthValue;
            }
        } else {
            this.lengthValue = this.parseOneBased(spec.substring(1));
            this.endPosition = this.lengthValue + 9;
        }
    }

}
