/*
 * Converts a DrawingML text body element, with its bodyPr, lstStyle and p children, into
 * paragraphs and runs written through a ComposeBuilder, setting attributes through the document's
 * attribute style manager. convertTextBody is the entry point: it reads the list style into nine
 * level attribute sets, applies autofit scaling, then walks each paragraph, which applies its pPr
 * and hands r, br, fld and endParaRPr children to the run methods. The run methods append text,
 * and while a run carries hlinkClick or hlinkMouseOver they record start and end offsets in the
 * builder's offset list next to element pairs in the hyperlinks field; after all paragraphs these
 * pairs become click actions or hyperlinks. Typefaces, colours and picture bullets resolve through
 * ThemeFonts, the ShapeReader and the relationship resolver, so relations must be set before any
 * paragraph property is read. reset releases the builder, after which this instance can't convert
 * again.
 */
package emo.fc.html;

import emo.commonkit.format.NumberParser2;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeFonts;
import emo.fc.oox.anim.ComposeBuilder;
import emo.fc.oox.drawing.DrawingMlConverter;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * The fields carry state between the private methods (the current run's links, typefaces already
 * seen, the relations of the part and the bullet-hiding flag), so calls for two text bodies must
 * not interleave on one instance.
 */
public class TextBodyConverter {
    // pairs of (hlinkClick, hlinkMouseOver) per recorded text range
    private Vector<Element> hyperlinks;
    /**
     * Link elements of the run being read: cleared at the start of each run, filled by
     * applyCharProps when the properties hold hlinkClick or hlinkMouseOver, then read by
     * recordLineBreak.
     */
    private Element hlinkClick;
    private Element hlinkMouseOver;
    /**
     * Typefaces already sent to DocConvertUtil.mapFontName, so each name is mapped once per
     * converter until reset.
     */
    private ArrayList<String> fontFaces;
    private ComposeBuilder builder;
    /**
     * Relationship resolver of the part being converted; set by convertTextBody and used to
     * resolve picture bullets and by the run-property reader.
     */
    private RelationResolver relations;
    /**
     * Set by convertTextBody for cType 4 body placeholders and cleared after the paragraph loop;
     * while set, a paragraph whose bullet elements only format the bullet, without a buAutoNum
     * type, buChar char or buBlip embed, gets its bullet hidden.
     */
    private boolean hideFirstBullet;
    /**
     * Created on first use by getLanguageHelper; resolves "+" theme font slots for the languages
     * set by the current run properties.
     */
    private ThemeFonts languageHelper;

    /**
     * Kind of shape holding the text; the values 27 and 29 select special cases in
     * convertTextBody, applyParagraphProps and the link pass.
     */
    private int shapeType;

    /**
     * Reads colour elements into a value plus a scheme index, and creates click actions for
     * shapeType 29.
     */
    private ShapeReader colorResolver;

    private DoorsRecord owner;
    /**
     * Every attribute read and write goes through this manager; it stays null when the constructor
     * gets no document.
     */
    private STAttrStyleManager styleManager;


    /**
     * Only stores the collaborators; the relationship resolver is supplied later, on each call to
     * convertTextBody.
     */
    public TextBodyConverter(int shapeType, ShapeReader colorResolver,
                             DoorsRecord owner, WPDocument wpdoc, ComposeBuilder builder) {
        super();
        this.shapeType = shapeType;
        this.colorResolver = colorResolver;
        this.owner = owner;
        if(wpdoc != null) {
            styleManager = wpdoc.getAttributeStyleManager();
        }
        this.builder = builder;
    }

    /**
     * Maps the algn value to the paragraph alignment code: r gives 2, ctr 1, just and justlow 3,
     * dist and thaidist 4; the strings are matched exactly, and null or any other value gives 0.
     */
    private int parseAlignment(String alignStr) {
        int align;
        if ("r".equals(alignStr))
            align = 2;
        else if ("ctr".equals(alignStr))
            align = 1;
        else if ("just".equals(alignStr) || "justlow".equals(alignStr))
            align = 3;
        else if ("dist".equals(alignStr) || "thaidist".equals(alignStr))
            align = 4;
        else
            align = 0;

        return align;
    }

    /**
     * Returns the typeface of a font element, with a "+" slot replaced by the ThemeFonts lookup;
     * the result may be null or empty when the attribute is missing or the slot doesn't resolve.
     */
    private String readTypeface(Element ele) {
        String slotName = ele.attributeValue("typeface");
        if (StyleParser.hasText(slotName)) {
            if (slotName.startsWith("+"))
                slotName = getLanguageHelper().getThemeFont(slotName);

            if (StyleParser.hasText(slotName)) {
                // The first time a name is seen it is registered with its charset and pitchFamily,
                // each 0 when absent or unparsable; later sightings skip the registration but
                // still return the name.
                boolean ignore = false;
                if (fontFaces == null)
                    fontFaces = new ArrayList<>();
                else if (fontFaces.contains(slotName))
                    ignore = true;
                if (!ignore) {
                    fontFaces.add(slotName);
                    String temp = ele.attributeValue("charset");
                    int charset = 0;
                    if (StyleParser.hasText(temp))
                        charset = NumberParser2.parseInt(temp, 0);

                    temp = ele.attributeValue("pitchFamily");
                    int family = 0;
                    if (StyleParser.hasText(temp))
                        family = NumberParser2.parseInt(temp, 0);
                    DocConvertUtil.mapFontName(slotName, charset,
                            0, family, owner);
                }
            }
        }

        return slotName;
    }

    /**
     * Builds the per-level paragraph sets of a list style: defPPr seeds a default set, then each
     * lvl1pPr to lvl9pPr child fills slot 0 to 8. Each slot starts from a copy of the existing
     * base entry, else a copy of the default, else an empty set; other children are skipped.
     * Returns base, or a new nine-slot vector when base is null and a level was found.
     */
    private Vector<SimpleAttributeSet> readListStyles(Element ele, Vector<SimpleAttributeSet> base) {
        SimpleAttributeSet def = null;
        Vector<SimpleAttributeSet> base_list = base;
        Element ele1;
        List<Element> eles = ele.elements();
        if (eles != null) {
            // defPPr is looked up by name before the loop, so its values seed every level wherever
            // it sits among the children; the loop itself skips it as lvl -1.
            ele1 = ele.element("defPPr");
            if (ele1 != null) {
                def = new SimpleAttributeSet();
                applyParagraphProps(ele1, def, false);
            }

            int count = eles.size();
            for (int i = 0; i < count; i++) {
                ele1 = eles.get(i);
                String lvlName = ele1.getName();
                int lvl = -1;
                if ("lvl1pPr".equalsIgnoreCase(lvlName))
                    lvl = 0;
                else if ("lvl2pPr".equalsIgnoreCase(lvlName))
                    lvl = 1;
                else if ("lvl3pPr".equalsIgnoreCase(lvlName))
                    lvl = 2;
                else if ("lvl4pPr".equalsIgnoreCase(lvlName))
                    lvl = 3;
                else if ("lvl5pPr".equalsIgnoreCase(lvlName))
                    lvl = 4;
                else if ("lvl6pPr".equalsIgnoreCase(lvlName))
                    lvl = 5;
                else if ("lvl7pPr".equalsIgnoreCase(lvlName))
                    lvl = 6;
                else if ("lvl8pPr".equalsIgnoreCase(lvlName))
                    lvl = 7;
                else if ("lvl9pPr".equalsIgnoreCase(lvlName))
                    lvl = 8;

                if (lvl == -1) {
                    continue;
                }

                SimpleAttributeSet attrs = null;
                // The slot vector is created on the first matched level and always holds nine
                // entries, null until set.
                if (base_list == null) {
                    base_list = new Vector<>(9);
                    for (int k = 0; k <= 8; k++) {
                        base_list.add(null);
                    }
                } else if (base_list.size() > lvl)
                    attrs = base_list.get(lvl);


                if (attrs == null) {
                    if (def == null) {
                        attrs = new SimpleAttributeSet();
                    } else {
                        // Cloning keeps the default and any base entry unchanged, so one level's
                        // properties don't leak into another.
                        attrs = (SimpleAttributeSet) def.clone();
                    }
                } else {
                    attrs = (SimpleAttributeSet) attrs.clone();
                }

                // Example: lvl3pPr gets index 2 and is based on builder.getBaseStyle() + 2 before
                // its own properties are applied.
                styleManager.setBasedStyle(attrs, builder.getBaseStyle() + lvl);
                applyParagraphProps(ele1, attrs, false);
                // A base vector no longer than the level index keeps its size and the new set is
                // dropped.
                if (lvl < base_list.size()) {
                    base_list.remove(lvl);
                    base_list.add(lvl, attrs);
                }
            }
        }

        return base_list;
    }

    /**
     * Applies a pPr-like element (pPr, defPPr or a level element) to attrs: based style,
     * alignment, default tab, line-break flags and indents from attributes, then spacing, default
     * run properties, tabs and bullets from children. With appliedType true, defTabSz is skipped,
     * an absent hangingPunct turns punctuation overflow on, and a paragraph with no bullet element
     * gets its bullet hidden.
     */
    private Element applyParagraphProps(Element ele,
                                                       SimpleAttributeSet attrs, boolean appliedType) {
        String temp;
        List<Element> eles = null;
        Element ele1 = null;

        temp = ele.attributeValue("lvl");
        // An explicit lvl selects based style base + lvl capped at 7, so lvl 8 uses base + 7;
        // without lvl the base style is set only when attrs lacks attribute -307 and appliedType
        // is false.
        if (StyleParser.hasText(temp)) {
            int lvl = NumberParser2.parseInt(temp, 0);
            if (lvl > 7)
                lvl = 7;
            styleManager.setBasedStyle(attrs, builder.getBaseStyle() + lvl);
        } else if (!AttributeTextBuilder.hasAttribute(attrs, -307) && !appliedType) {
            styleManager.setBasedStyle(attrs, builder.getBaseStyle());
        }

        temp = ele.attributeValue("algn");
        if (StyleParser.hasText(temp))
            styleManager.setParaAlignType(attrs, parseAlignment(temp));

        if (!appliedType) {
            // Example: defTabSz 914400 becomes 72 points.
            temp = ele.attributeValue("defTabSz");
            if (StyleParser.hasText(temp)) {
                // EMU to points
                float defTab = NumberParser2.parseFloat(temp, 0f) / 12700f;
                styleManager.setDocTab(attrs, defTab);
            }
        }

        // fontAlgn shares the value table of parseVerticalAnchor, so ctr gives 1 and base gives 2.
        temp = ele.attributeValue("fontAlgn");
        if (StyleParser.hasText(temp))
            styleManager.setChineseAlignType(attrs, parseVerticalAnchor(temp));

        // These three flags are true only for the exact value "1"; any other present value sets
        // them false.
        temp = ele.attributeValue("eaLnBrk");
        if (StyleParser.hasText(temp))
            styleManager.setControlStartEndChar(attrs, "1".equals(temp));
        temp = ele.attributeValue("latinLnBrk");
        if (StyleParser.hasText(temp))
            styleManager.setAllowEnglishNewLineInWord(attrs, "1".equals(temp));
        temp = ele.attributeValue("hangingPunct");
        if (StyleParser.hasText(temp))
            styleManager.setAllowPunctuationOverflow(attrs, "1".equals(temp));
        else if (appliedType || shapeType == 27)
            styleManager.setAllowPunctuationOverflow(attrs, true);

        String marL = ele.attributeValue("marL");
        String indent = ele.attributeValue("indent");
        // Only when marL or indent is present: the current indent is first read back into a left
        // margin and a signed first-line offset, so an attribute that is left out keeps its
        // inherited value.
        if (StyleParser.hasText(marL) || StyleParser.hasText(indent)) {
            int type = styleManager.getParaSpecialIndentType(attrs);
            float left = 0f;
            float firstLine;
            if (type == 0) {
                left = styleManager.getParaLeftIndent(attrs);
                firstLine = 0f;
            } else if (type == 1) {
                left = styleManager.getParaLeftIndent(attrs);
                firstLine = styleManager.getParaSpecialIndentValue(attrs);
            } else {
                // In hanging mode the stored left indent is where the first line starts, so the
                // margin is recovered by adding the hang back: stored 9 with hang 27 gives left 36
                // and first line -27.
                left = styleManager.getParaLeftIndent(attrs) - (firstLine = -styleManager.getParaSpecialIndentValue(attrs));
            }

            if (StyleParser.hasText(marL))
                left = NumberParser2.parseFloat(marL, 0f) / 12700f;

            if (StyleParser.hasText(indent))
                firstLine = NumberParser2.parseFloat(indent, 0f) / 12700f;

            // A positive first line is stored as type 1 with left unchanged; zero or negative
            // becomes type 2 with left indent left + firstLine. Example: marL 457200 and indent
            // -342900 give 36 and -27, stored as left 9 and hang 27.
            float total = left + firstLine;
            if (firstLine > 0) {
                styleManager.setParaLeftIndent(attrs, (left));
                styleManager.setParaSpecialIndentType(attrs, 1);
                styleManager.setParaSpecialIndentValue(attrs, (firstLine));
            } else {
                styleManager.setParaLeftIndent(attrs, (total));
                styleManager.setParaSpecialIndentType(attrs, 2);
                styleManager.setParaSpecialIndentValue(attrs, (-firstLine));
            }
        }


        eles = ele.elements();
        if (eles != null) {
            // Bullet state in the builder is cleared for each element, so a bullet built for an
            // earlier paragraph or level isn't carried over.
            builder.clearBullet();
            boolean userDef = false;
            boolean noBu = false;
            boolean has_bullet = false;
            // set by bullet elements other than buNone and buChar
            boolean hasBulletFormat = false;

            int count = eles.size();
            for (int i = 0; i < count; i++) {
                ele1 = eles.get(i);
                String eleName = ele1.getName();
                // readSpacing gives a positive multiple for spcPct and a negative point value for
                // spcPts: 1, 1.5 and 2 map to types 0, 1 and 2, another multiple to type 5 with
                // its value, points to type 4 with the absolute value. Example: spcPct 150000
                // gives 1.5 and type 1; spcPts 1800 gives -18, so type 4 with 18.
                if ("lnSpc".equalsIgnoreCase(eleName)) {
                    float lineSpace = readSpacing(ele1);
                    if (lineSpace != Float.MIN_VALUE) {
                        if (lineSpace > 0) {
                            if (lineSpace == 1f)
                                styleManager.setParaLineSpaceType(attrs, 0);
                            else if (lineSpace == 1.5f)
                                styleManager.setParaLineSpaceType(attrs,1);
                            else if (lineSpace == 2)
                                styleManager.setParaLineSpaceType(attrs, 2);
                            else {
                                styleManager.setParaLineSpaceType(attrs, 5);
                                styleManager.setParaLineSpaceValue(attrs, lineSpace);
                            }
                        } else {
                            // A spcPct of 0 also lands here, giving type 4 with value 0.
                            styleManager.setParaLineSpaceType(attrs, 4);
                            styleManager.setParaLineSpaceValue(attrs, Math.abs(lineSpace));
                        }
                    }
                } else if ("spcBef".equalsIgnoreCase(eleName)) {
                    // Same sign rule as line spacing: a multiple goes to setParaBeforeSpaceByChar,
                    // a point value to setParaBeforeSpace; spcAft below follows it too.
                    float spaceBefore = readSpacing(ele1);
                    if (spaceBefore != Float.MIN_VALUE) {
                        if (spaceBefore > 0) {
                            styleManager.setParaBeforeSpaceByChar(attrs, spaceBefore);
                        } else {
                            styleManager.setParaBeforeSpace(attrs,Math.abs(spaceBefore));
                        }
                    }
                } else if ("spcAft".equalsIgnoreCase(eleName)) {
                    float spaceAfter = readSpacing(ele1);
                    if (spaceAfter != Float.MIN_VALUE) {
                        if (spaceAfter > 0) {
                            styleManager.setParaAfterSpaceByChar(attrs, spaceAfter);
                        } else {
                            styleManager.setParaAfterSpace(attrs, Math.abs(spaceAfter));
                        }
                    }
                } else if ("defRPr".equalsIgnoreCase(eleName)) {
                    // defRPr writes its run properties straight onto the paragraph set, so runs
                    // inherit them through their copies.
                    applyCharProps(ele1, attrs);
                } else if ("tabLst".equalsIgnoreCase(eleName)) {
                    // A tab list with no usable tab gives null and leaves the paragraph's tabs as
                    // they are.
                    short[] tabs = readTabStops(ele1);
                    if (tabs != null)
                        styleManager.setTabset(attrs, tabs);
                } else if ("buNone".equalsIgnoreCase(eleName)) {
                    // buNone forces the bullet hidden after the loop, whatever other bullet
                    // elements appear.
                    noBu = true;
                    if (!has_bullet)
                        has_bullet = true;
                } else if ("buAutoNum".equalsIgnoreCase(eleName)) {
                    if (!has_bullet)
                        has_bullet = true;
                    // An explicit bullet element undoes a hidden flag inherited from the base set.
                    if (styleManager.isHideBulletNumber(attrs))
                        styleManager.setHideBulletNumber(attrs, false);

                    // Without type the element only counts as formatting; with type the named
                    // scheme is set and startAt, 1 when absent and 0 when unparsable, becomes the
                    // start level.
                    temp = ele1.attributeValue("type");
                    if (StyleParser.hasText(temp)) {
                        builder.initBulletNumber(attrs);
                        DocConvertUtil.setBulletByName(
                                builder.getBulletNumber(), temp);

                        temp = ele1.attributeValue("startAt");
                        int startAt = 1;
                        if (StyleParser.hasText(temp))
                            startAt = NumberParser2.parseInt(temp, 0);

                        builder.getBulletNumber().setLevel(startAt);
                        userDef = true;
                    }
                    hasBulletFormat = true;
                } else if ("buChar".equalsIgnoreCase(eleName)) {
                    if (!has_bullet)
                        has_bullet = true;
                    if (styleManager.isHideBulletNumber(attrs))
                        styleManager.setHideBulletNumber(attrs, false);


                    temp = ele1.attributeValue("char");
                    if (StyleParser.hasText(temp)) {
                        builder.initBulletNumber(attrs);
                        // Only the first character of char is used.
                        char[] c = new char[]{temp.charAt(0)};
                        DocConvertUtil.setBulletChars(builder
                                .getBulletNumber(), c);
                        userDef = true;
                    }
                } else if ("buBlip".equalsIgnoreCase(eleName)) {
                    if (!has_bullet)
                        has_bullet = true;
                    if (styleManager.isHideBulletNumber(attrs))
                        styleManager.setHideBulletNumber(attrs, false);

                    // ele1 now points at the blip; the loop reloads ele1 from eles on the next
                    // step, so later children are unaffected.
                    ele1 = ele1.element("blip");
                    if (ele1 != null) {
                        temp = ele1.attributeValue("embed");

                        if (StyleParser.hasText(temp)) {
                            // A relationship id with no target leaves name null, so no picture is
                            // set, though userDef still becomes true.
                            String name = relations.getTargetById(temp);
                            if (name != null) {
                                String basePath = relations.getPath();
                                if (basePath.indexOf(File.separatorChar) != -1)
                                    basePath = basePath.replace(File.separatorChar, '/');
                                // resolve "../" parts against the base folder
                                while (name.startsWith("../")) {
                                    // Example: base a/b/c and target ../media/x.png give
                                    // a/b/media/x.png.
                                    name = name.substring(3);
                                    int slash = basePath.lastIndexOf('/');
                                    if (slash != -1)
                                        basePath = basePath.substring(0, slash);
                                }
                                name = basePath + "/" + name;
                            }

                            if (StyleParser.hasText(name)) {
                                builder.initBulletNumber(attrs);
                                DocConvertUtil.resetBulletByName(builder
                                        .getBulletNumber(), name);
                            }
                            userDef = true;
                        }
                    }
                    hasBulletFormat = true;
                } else {
                    // These remaining elements only format the bullet and set hasBulletFormat;
                    // buFontTx drops attribute 106 and buClrTx drops -303 and -7 from the bullet
                    // attributes.
                    if ("buFontTx".equalsIgnoreCase(eleName)) {
                        builder.initBulletNumber(attrs);
                        builder.getBulletAttrs().removeAttribute(
                                106);
                        hasBulletFormat = true;
                    } else if ("buClrTx".equalsIgnoreCase(eleName)) {
                        builder.initBulletNumber(attrs);
                        builder.getBulletAttrs()
                                .removeAttribute(-303);
                        builder.getBulletAttrs()
                                .removeAttribute(-7);
                        hasBulletFormat = true;
                    } else if ("buClr".equalsIgnoreCase(eleName)) {
                        builder.initBulletNumber(attrs);
                        colorResolver.getColorState().setSchemeIndex(
                                -1);
                        com.android.a.a.g bufAttr = colorResolver.parseColor(ele1); // choice: readColor and ShapeStyleConverter's parseColor are one job (reset the scheme index, read the colour element, test the index), written once as ShapeReader.parseColor
                        // A scheme colour sets the bullet's colour scheme and drops -303; an
                        // explicit colour sets the colour and drops -7, so only one of the two
                        // stays on the bullet.
                        int schemeIndex = colorResolver.getColorState().getSchemeIndex();
                        if (schemeIndex != -1) {
                            styleManager.setFontColorScheme(builder
                                    .getBulletAttrs(), schemeIndex);
                            builder.getBulletAttrs()
                                    .removeAttribute(
                                            -303);

                        } else {
                            styleManager.setFontColor(builder.getBulletAttrs(), bufAttr);
                            builder.getBulletAttrs()
                                    .removeAttribute(-7);
                        }
                        hasBulletFormat = true;
                    } else if ("buSzTx".equalsIgnoreCase(eleName)) {
                        builder.initBulletNumber(attrs);
                        builder.getBulletNumber().setSizePercent(100);
                        hasBulletFormat = true;
                    } else if ("buSzPct".equalsIgnoreCase(eleName)) {
                        // buSzPct val is in thousandths of a percent: 75000 gives 75, and an
                        // unparsable value gives 100.
                        temp = ele1.attributeValue("val");
                        if (StyleParser.hasText(temp)) {
                            builder.initBulletNumber(attrs);
                            builder.getBulletNumber().setSizePercent(
                                    NumberParser2.parseInt(temp,
                                            100000) / 1000);
                        }
                        hasBulletFormat = true;
                    } else if ("buSzPts".equalsIgnoreCase(eleName)) {
                        // A point size turns the percentage off with -1 and sets a bullet font
                        // size of val / 100, so 1400 gives 14 and an unparsable value gives 24.
                        temp = ele1.attributeValue("val");
                        if (StyleParser.hasText(temp)) {
                            builder.initBulletNumber(attrs);
                            if (builder.getBulletNumber().getSizePercent() != -1)
                                builder.getBulletNumber().setSizePercent(
                                        -1);

                            float fontSize = NumberParser2.parseInt(
                                    temp, 2400) / 100f;
                            styleManager.setFontSize(builder.getBulletAttrs(), fontSize);
                        }
                        hasBulletFormat = true;
                    }
                }
            }

            // The bullet is hidden for buNone, or under hideFirstBullet when bullet formatting
            // came without a user-defined type, character or picture; with appliedType a paragraph
            // without any bullet element is hidden too.
            if (((hideFirstBullet && !userDef && hasBulletFormat) || noBu)
                    && !styleManager.isHideBulletNumber(attrs))
                styleManager.setHideBulletNumber(attrs, true);
            else if (!has_bullet && appliedType)
                styleManager.setHideBulletNumber(attrs, true);

            if (!styleManager.isHideBulletNumber(attrs)) {
                // buFont is looked up by name after the loop, so its position among the children
                // doesn't matter; its face is applied to the first bullet character only, and only
                // when characters are set.
                ele1 = ele.element("buFont");
                if (ele1 != null) {
                    temp = readTypeface(ele1);
                    if (StyleParser.hasText(temp)) {
                        builder.initBulletNumber(attrs);
                        char[] c = builder.getBulletNumber().getBulletChars();
                        if (c != null && c.length > 0)
                            DocConvertUtil.setFontNameForChar(
                                    c[0],
                                    (AttributeStyleManager) styleManager,
                                    temp, builder.getBulletAttrs());
                    }
                }


                if (builder.getBulletNumber() != null) {
                    // Bullet types other than -1 and 23 clear the bullet-font flag and drop
                    // attribute 106 before the list is set up.
                    if (builder.getBulletNumber().getType() != -1 &&
                            builder.getBulletNumber().getType() != 23) {
                        builder.getBulletNumber()
                                .setUseBulletFont(false);
                        builder.getBulletAttrs().removeAttribute(
                                106);

                    }

                    builder.setupBulletList(attrs, builder.getBulletNumber(), builder.getBulletAttrs());
                }
            }

        }


        return null;
    }

    /**
     * Records the range appended since offset, up to the current length, when the run carried a
     * link. Example: a first link run over 0..5 gives offsets [0, 5]; a next run over 5..9 with
     * equal links removes 5 and adds 9, giving [0, 9], so one link covers both runs.
     */
    private void recordLineBreak(long offset) {
        long end = builder.getTextLength();
        if (hlinkClick != null || hlinkMouseOver != null) {
            if (hyperlinks == null) {
                hyperlinks = new Vector<>();
                // The builder's offset list is reset once, when this converter records its first
                // range.
                builder.resetOffsetList();
            }
            // Both lists grow by two per range, so index size is the last end offset and the last
            // link pair sits at size - 1 and size.
            int size = hyperlinks.size() - 1;
            if (size > 0) {
                Element a = hyperlinks.get(size);
                Element b = hyperlinks.get(size - 1);
                // extend the previous range when the same links continue
                if (((Long) builder.getOffsetList().get(size)).longValue() == offset
                        && isSameElement(b, hlinkClick)
                        && isSameElement(a, hlinkMouseOver)) {
                    builder.getOffsetList().remove(size);
                } else {
                    hyperlinks.add(hlinkClick);
                    hyperlinks.add(hlinkMouseOver);
                    builder.getOffsetList().add((offset));
                }
            } else {
                hyperlinks.add(hlinkClick);
                hyperlinks.add(hlinkMouseOver);
                builder.getOffsetList().add((offset));
            }
            builder.getOffsetList().add((end));
        }
    }

    /**
     * Handles an fld child: reads its rPr onto base, creating a set when absent, as field
     * attributes, then inserts doc-info field 3 for slidenum, a number field for date types, or
     * else the field's t text, and records any link range.
     */
    private void applyRunProps(Element ele,
                               SimpleAttributeSet base) {
        Element ele1 = null;
        // Link fields are cleared first so a field whose properties carry no links records
        // nothing.
        hlinkClick = null;
        hlinkMouseOver = null;
        builder.setFieldAttrs(null);
        ele1 = ele.element("rPr");
        if (ele1 != null) {
            if (base == null)
                base = new SimpleAttributeSet();
            applyCharProps(ele1, base);

            builder.setFieldAttrs(base);
        } else if (base != null) {
            builder.setFieldAttrs(base);
        }

        long offset = builder.getTextLength();
        String fieldType = ele.attributeValue("type");
        int type = 1;
        boolean isDatetime = false;
        if (StyleParser.hasText(fieldType)) {
            // datetimeFigureOut and datetime with a numeric suffix insert a number field whose
            // format is the suffix, so datetime4 gives 4; a suffix that isn't a number, as in
            // plain datetime, keeps 1. This startsWith test is case-sensitive, unlike the tests
            // around it.
            if (!fieldType.equalsIgnoreCase("datetimeFigureOut")) {
                if (fieldType.equalsIgnoreCase("slidenum")) {
                    // Returns early, recording the link range first.
                    builder.insertDocInfoField(3);
                    recordLineBreak(offset);
                    return;
                } else if (fieldType.startsWith("datetime")) {
                    isDatetime = true;

                    try {
                        type = Integer.parseInt(fieldType
                                .substring(8));
                    } catch (NumberFormatException e) {
                        // keep the default date format
                    }
                }
            } else {
                isDatetime = true;
            }
        }
        if (isDatetime) {
            // The language mark of the field attributes is passed along with the format.
            builder.insertNumberField(styleManager.getLanguageMark(base), type);
        } else {
            ele1 = ele.element("t");
            if (ele1 != null) {
                fieldType = ele1.getText();
                builder.appendText(fieldType.toCharArray(), false, false);
            }
        }

        recordLineBreak(offset);
    }

    /**
     * Handles r, br and endParaRPr: reads properties onto attrs, which the caller already copied,
     * appends the t text, then character 0x0B for br or builder.text for endParaRPr, and records
     * the link range of all that was appended.
     */
    private void applyRun(Element ele,
                          SimpleAttributeSet attrs, boolean isEndRun, EditableObject sobj) {
        Element ele1 = null;
        hlinkClick = null;
        hlinkMouseOver = null;
        long offset = builder.getTextLength();
        String temp;
        String tagName = ele.getName();

        builder.setFieldAttrs(null);
        // endParaRPr is its own property element; other runs keep their properties in an rPr
        // child.
        if ("endParaRPr".equalsIgnoreCase(tagName))
            ele1 = ele;
        else
            ele1 = ele.element("rPr");
        if (ele1 != null) {
            // applyCharProps runs first, filling the link fields and handling language; the
            // run-property reader then reads the same element onto the same set.
            SimpleAttributeSet newAttrs = attrs == null ? new SimpleAttributeSet() : attrs;
            applyCharProps(ele1, newAttrs);

            ShapeStyleConverter rd = new ShapeStyleConverter(colorResolver); // choice: ShapeStyleConverter(ShapeReader) is the run-property reader of this package (constructed nowhere else); its convertRunProperties reads rPr/endParaRPr/defRPr with the same four arguments
            rd.convertRunProperties(ele1, styleManager, newAttrs, relations); // choice: as above
            builder.setFieldAttrs(newAttrs);
            rd.clear(); // choice: clear() is its release (释放资源)
        } else if (attrs != null) {
            builder.setFieldAttrs(attrs);
        }

        ele1 = ele.element("t");
        if (ele1 != null) {
            temp = ele1.getText();
            builder.appendText(temp.toCharArray(), false, false);
        }

        if ("br".equalsIgnoreCase(tagName)) {
            char[] c = new char[]{(char) 0x0000b};
            builder.appendText(c, false, false);
        } else if ("endParaRPr".equalsIgnoreCase(tagName)) {
            // isEndRun is true only for the last paragraph's endParaRPr and is passed with the
            // paragraph text.
            builder.appendText(builder.text, false, isEndRun);
        }

        // offset was taken before any text was appended, so the range covers the run's whole
        // output.
        recordLineBreak(offset);
    }

    /**
     * Converts one p element inside a builder element: picks paragraph attributes from pPr and the
     * list-style levels, hands each child to applyRun or applyRunProps with a copy of them, makes
     * sure a paragraph mark is appended, then commits. isLastPara and fieldType matter only for an
     * endParaRPr that is the only child of the last paragraph.
     */
    private void applyParagraph(Element para, Vector<SimpleAttributeSet> base, boolean isLastPara, int fieldType, EditableObject sobj, Element txbody) {
        SimpleAttributeSet attrs;
        List<Element> eles = null;
        Element ele = null;
        boolean endParaRPr = false;

        builder.beginElement();
        eles = para.elements();
        if (eles != null) {
            ele = para.element("pPr");
            if (ele != null) {
                String temp = ele.attributeValue("lvl");
                // The pPr lvl picks the list-style level, 0 when absent; a level past the vector
                // gives a fresh set, so lvl 2 with nine slots clones slot 2.
                if (base != null && base.size() > 0) {
                    int lvl = 0;
                    if (StyleParser.hasText(temp))
                        lvl = NumberParser2.parseInt(temp, 0);
                    if (lvl < base.size())
                        attrs = base.get(lvl);
                    else
                        attrs = null;
                } else {
                    attrs = null;
                }

                if (attrs == null) {
                    attrs = new SimpleAttributeSet();
                } else {
                    // Cloned so pPr values don't change the shared list-style entry.
                    attrs = (SimpleAttributeSet) attrs.clone();
                }

                applyParagraphProps(ele, attrs, false);
                builder.setParaAttrs(attrs);
            } else if (base != null && base.size() > 0) {
                // Without pPr the level-0 set is used as is; runs below get clones of it. Without
                // pPr or base, attrs stays null and runs get null.
                attrs = base.get(0);
                if (attrs != null) {
                    builder.setParaAttrs(attrs);
                }
            } else {
                attrs = null;
            }

            int count = eles.size();
            for (int i = 0; i < count; i++) {
                ele = eles.get(i);
                String tagName = ele.getName();
                SimpleAttributeSet newAttrs;
                if ("r".equalsIgnoreCase(tagName)
                        || "br".equalsIgnoreCase(tagName)) {

                    // Each run gets its own copy without attribute -307, so run properties don't
                    // alter the paragraph set.
                    if (attrs != null) {
                        newAttrs = (SimpleAttributeSet) attrs.clone();
                        newAttrs.removeAttribute(-307);
                    } else {
                        newAttrs = null;
                    }
                    applyRun(ele, newAttrs, false, sobj);
                } else if ("endParaRPr".equalsIgnoreCase(tagName)) {

                    if (attrs != null) {
                        newAttrs = (SimpleAttributeSet) attrs.clone();
                        newAttrs.removeAttribute(-307);
                    } else {
                        newAttrs = null;
                    }
                    // An empty last paragraph with fieldType above 0 turns its end mark into a
                    // field of that type, with the endParaRPr properties as field attributes.
                    if (isLastPara && count == 1 && fieldType > 0) {
                        applyCharProps(ele, newAttrs);
                        builder.setFieldAttrs(newAttrs);
                        builder.setFieldType(fieldType);
                    }
                    applyRun(ele, newAttrs, isLastPara, sobj);
                    endParaRPr = true;
                } else if ("fld".equalsIgnoreCase(tagName)) {
                    if (attrs != null) {
                        newAttrs = (SimpleAttributeSet) attrs.clone();
                        newAttrs.removeAttribute(-307);
                    } else {
                        newAttrs = null;
                    }

                    applyRunProps(ele, newAttrs);
                }
            }
        }

        // Without endParaRPr the mark is appended here, so every paragraph ends with builder.text.
        if (!endParaRPr) {
            // a link range ending at the paragraph end also covers the paragraph mark
            if (builder.getOffsetList() != null
                    && builder.getOffsetList().size() > 0
                    && ((Long) builder.getOffsetList().lastElement()).longValue() == builder
                    .getTextLength()) {
                builder.getOffsetList().remove(
                        builder.getOffsetList().size() - 1);
                // Example: a link range ending at length 20 is moved to 21 before the mark is
                // appended.
                builder.getOffsetList().add(builder.getTextLength() + 1);
            }
            builder.appendText(builder.text, false, false);
        }

        // commitParagraph follows the mark and precedes endElement, which closes the element
        // opened by beginElement.
        builder.commitParagraph();
        builder.endElement();
    }

    /**
     * Compares elements by structure: two nulls are equal; attributes must match in order by
     * qualified name, with values equal ignoring case, and children must match in order,
     * recursively. Text content isn't compared.
     */
    private boolean isSameElement(Element a, Element b) {
        if (a == null || b == null) {
            return a == b;
        }

        int count = a.attributeCount();
        if (count != b.attributeCount())
            return false;

        Attribute attr1, attr2;
        for (int i = 0; i < count; i++) {
            attr1 = a.attribute(i);
            attr2 = b.attribute(i);
            if (!attr1.getQualifiedName().equals(attr2.getQualifiedName())
                    || !attr1.getValue().equalsIgnoreCase(attr2.getValue()))
                return false;
        }

        List<Element> eles1 = a.elements();
        List<Element> eles2 = b.elements();
        if (eles1 == null || eles2 == null)
            return eles1 == eles2;
        count = eles1.size();
        if (count != eles2.size())
            return false;
        Element e1, e2;
        for (int i = 0; i < count; i++) {
            e1 = eles1.get(i);
            e2 = eles2.get(i);
            if (!isSameElement(e1, e2))
                return false;
        }

        return true;
    }

    /**
     * Lazily creates the ThemeFonts shared by readTypeface and applyCharProps.
     */
    private ThemeFonts getLanguageHelper() {
        if (languageHelper == null) {
            languageHelper = new ThemeFonts();
        }
        return languageHelper;
    }

    /**
     * Applies an rPr-like element to attrs: language, size, bold, italic, underline, strike,
     * kerning, caps, spacing and baseline from attributes, then colour, underline colour, fonts
     * and link elements from children.
     */
    private void applyCharProps(Element ele,
                                SimpleAttributeSet attrs) {
        String temp;
        List<Element> cChats = null;
        Element celm = null;
        String eleName = null;
        int childCount = 0;
        boolean writeNorth = false;

        temp = ele.attributeValue("lang");
        // A lang attribute switches ThemeFonts to its languages while the child fonts are read, so
        // "+" slots resolve for that language; the saved fonts are restored at the end.
        if (StyleParser.hasText(temp)) {
            getLanguageHelper().saveFonts();
            getLanguageHelper().setLanguages(temp,
                    ele.attributeValue("altLang"));

            int lcid = FileUtil2.localeToLcid(temp);
            if (lcid > -1) {
                styleManager.setLanguageMark(attrs, lcid);
                // 0x0409 is the LCID of English (United States); for it the far-east script flag
                // is cleared.
                if (lcid == 0x0409)
                    styleManager.setFarEastScript(attrs, false);
            }
            writeNorth = true;
        }
        temp = ele.attributeValue("sz");
        // sz is in hundredths of a point and clamped to 100..163800, i.e. 1 to 1638 points, so
        // 1800 gives 18; the same size goes to complex-script text. An unparsable value gives -1
        // and is skipped.
        if (temp != null) {
            int size = NumberParser2.parseInt(temp, -1);
            if (size != -1) {
                size = FileUtil2.clamp(size, 100, 163800);
                float fontSize = size / 100f;
                styleManager.setFontSize(attrs, fontSize);
                styleManager.setFontSizeComplexText(attrs, fontSize);
            }
        }

        temp = ele.attributeValue("b");
        if (temp != null) {
            // Only "1" and "0" change the flag; any other value leaves the inherited one.
            if ("1".equals(temp))
                styleManager.setBold(attrs, true);
            else if ("0".equals(temp))
                styleManager.setBold(attrs, false);
        }

        temp = ele.attributeValue("i");
        if (temp != null) {
            if ("1".equals(temp))
                styleManager.setItalic(attrs, true);
            else if ("0".equals(temp))
                styleManager.setItalic(attrs, false);
        }

        temp = ele.attributeValue("u");
        if (temp != null) {
            // Underline, strike and caps values are looked up in OoxConstants tables; a value not
            // found gives -1 and changes nothing.
            int style = ColorUtil
                    .indexOf(
                            OoxConstants.TEXT_UNDERLINE_TYPES,
                            temp,
                            true);
            if (style != -1)
                styleManager.setUnderlineType(attrs, style);
        }

        temp = ele.attributeValue("strike");
        if (temp != null) {
            int style = ColorUtil
                    .indexOf(
                            OoxConstants.STRIKE_TYPES,
                            temp, true);
            if (style != -1)
                styleManager.setStrikeType(attrs, style);
        }

        temp = ele.attributeValue("kern");
        if (temp != null) {
            // kern 0, also the result of an unparsable value, stays 0; other values are clamped to
            // 100..158400 and divided by 100, so kern 1200 gives 12.
            int size = NumberParser2.parseInt(temp, 0);
            if (size == 0)
                size = 0;
            else {
                size = FileUtil2.clamp(size, 100, 158400);
            }

            styleManager.setAutoSpaceFontSize(attrs,
                    size / 100f);
        }

        temp = ele.attributeValue("cap");
        if (temp != null) {
            int capType = ColorUtil
                    .indexOf(
                            OoxConstants.CAPS_TYPES,
                            temp, true);
            if (capType != -1)
                styleManager.setCapsType(attrs, capType);
        }

        temp = ele.attributeValue("spc");
        if (temp != null) {
            // spc is clamped to plus or minus 158400 and stored undivided as attribute -293.
            int spacing = NumberParser2.parseInt(temp, 0);
            spacing = FileUtil2.clamp(spacing, -158400,
                    158400);
            AttributeTextBuilder.setAttrValue(attrs, -293, spacing);
        }

        temp = ele.attributeValue("baseline");
        if (temp != null) {
            // Only the sign of baseline is kept: positive gives script type 1, negative 2, zero 0.
            int baseline = NumberParser2.parseInt(temp, 0);
            if (baseline > 0)
                styleManager.setScriptType(attrs, 1);
            else if (baseline < 0)
                styleManager.setScriptType(attrs, 2);
            else
                styleManager.setScriptType(attrs, 0);
        }

        cChats = ele.elements();
        if (cChats != null) {
            childCount = cChats.size();
            // Set when an ea font gives no name; the Asian name then copies the Latin name after
            // the loop, so a latin element after ea still counts.
            boolean setSame = false;
            for (int i = 0; i < childCount; i++) {
                celm = cChats.get(i);
                eleName = celm.getName();
                if ("solidFill".equalsIgnoreCase(eleName)) {
                    colorResolver.getColorState()
                            .setSchemeIndex(-1);
                    com.android.a.a.g color = colorResolver.parseColor(celm); // choice: one job with ShapeStyleConverter's parseColor (see buClr above)
                    int colorIndex = colorResolver.getColorState()
                            .getSchemeIndex();
                    // A non-negative scheme index stores the scheme colour; otherwise the explicit
                    // colour is stored and an inherited scheme cleared with -1.
                    if (colorIndex >= 0) {
                        styleManager.setFontColorScheme(attrs, colorIndex);
                    } else {
                        styleManager.setFontColor(attrs, color);
                        styleManager.setFontColorScheme(attrs, -1);
                    }
                } else if ("uFill".equalsIgnoreCase(eleName)) {
                    celm = celm.element("solidFill");
                    if (celm != null) {
                        colorResolver.getColorState()
                                .setSchemeIndex(-1);
                        com.android.a.a.g uColor = colorResolver.parseColor(celm); // choice: one job with ShapeStyleConverter's parseColor (see buClr above)
                        int colorIndex = colorResolver.getColorState()
                                .getSchemeIndex();
                        // The underline takes the scheme when the index isn't -1, else the
                        // explicit colour; no inherited scheme is cleared here.
                        if (colorIndex != -1) {
                            styleManager.setUnderlineColorScheme(attrs, colorIndex);
                        } else {
                            styleManager.setUnderlineColor(attrs, uColor);
                        }
                    }

                } else if ("latin".equalsIgnoreCase(eleName)) {
                    temp = readTypeface(celm);
                    if (StyleParser.hasText(temp)) {

                        styleManager.setLatinName(attrs, temp);

                    }
                } else if ("ea".equalsIgnoreCase(eleName)) {
                    temp = readTypeface(celm);
                    if (StyleParser.hasText(temp))
                        styleManager
                                .setAsiaName(attrs, temp);
                    else
                        setSame = true;
                } else if ("cs".equalsIgnoreCase(eleName)) {
                    temp = readTypeface(celm);
                    if (StyleParser.hasText(temp))
                        styleManager.setComplexTextName(attrs, temp);
                } else if ("sym".equalsIgnoreCase(eleName)) {
                    temp = readTypeface(celm);
                    if (StyleParser.hasText(temp))
                        styleManager
                                .setReplaceFontName(attrs, temp);
                } else if ("hlinkClick".equalsIgnoreCase(eleName)) {
                    // Kept for recordLineBreak, which runs after the run's text has been appended.
                    hlinkClick = celm;
                } else if ("hlinkMouseOver".equalsIgnoreCase(eleName)) {
                    hlinkMouseOver = celm;
                }
            }

            if (setSame) {
                styleManager.setAsiaName(attrs, styleManager.getLatinName(attrs));

            }
        }

        // Restores only when lang saved the fonts above, keeping save and restore paired.
        if (writeNorth)
            getLanguageHelper().restoreFonts();
    }

    /**
     * Reads tab children into the short array built by AttributeTextBuilder.appendAttributes: algn
     * l or absent gives 0, ctr 1, r 2, dec 3, and pos goes from EMU to points, so 914400 gives 72.
     * A tab without pos is skipped, and no usable tab returns null.
     */
    private short[] readTabStops(Element ele) {
        List<Element> eles = ele.elements();
        short[] tabs = null;
        if (eles != null) {
            float pos = 0;
            // set per tab: an omitted or "l" algn is a left tab (0)
            int style = 0;
            int count = eles.size();
            for (int i = 0; i < count; i++) {
                ele = eles.get(i);
                if ("tab".equalsIgnoreCase(ele.getName())) {
                    style = 0;
                    String temp = ele.attributeValue("algn");
                    if (StyleParser.hasText(temp)) {
                        if ("ctr".equalsIgnoreCase(temp))
                            style = 1;
                        else if ("r".equalsIgnoreCase(temp))
                            style = 2;
                        else if ("dec".equalsIgnoreCase(temp))
                            style = 3;
                    }

                    temp = ele.attributeValue("pos");
                    if (StyleParser.hasText(temp)) {
                        pos = NumberParser2.parseFloat(temp, 0f) / 12700f;
                        if (pos != -1)
                            tabs = AttributeTextBuilder.appendAttributes(tabs,
                                    pos, style, -1);
                    }
                }
            }
        }

        return tabs;
    }

    /**
     * Maps fontAlgn values: t gives 0, ctr 1, b 3, auto 4, and base or anything else 2.
     */
    private int parseVerticalAnchor(String val) {
        int an;

        if ("ctr".equals(val))
            an = 1;
        else if ("t".equals(val))
            an = 0;
        else if ("b".equals(val))
            an = 3;
        else if ("auto".equals(val))
            an = 4;
        else
            an = 2;

        return an;
    }

    // percentages come back positive, point values negative; Float.MIN_VALUE when absent
    private float readSpacing(Element ele) {
        // spcPct wins when present; with an empty val, spcPts isn't tried and the absent marker is
        // returned.
        Element pct = ele.element("spcPct");
        if (pct != null) {
            String temp = pct.attributeValue("val");
            if (StyleParser.hasText(temp)) {
                // Example: val 150000 gives 1.5; an unparsable value gives 1.
                float size = NumberParser2.parseFloat(temp, 100000f);
                return size / 100000f;
            }
        } else {
            ele = ele.element("spcPts");
            if (ele != null) {

                String temp = ele.attributeValue("val");
                if (StyleParser.hasText(temp)) {
                    // val is in hundredths of a point, capped at 526 points: 1800 gives -18, an
                    // unparsable value gives -44.
                    float size = NumberParser2.parseFloat(temp, 4400f) / 100f;
                    if (size > 526)
                        size = 526;
                    return -Math.abs(size);
                }
            }
        }

        return (Float.MIN_VALUE);
    }

    /**
     * Drops per-conversion state and releases the builder; because builder becomes null,
     * convertTextBody can't be called on this instance afterwards.
     */
    public void reset() {
        if (hyperlinks != null) {
            hyperlinks.clear();
            hyperlinks = null;
        }
        hlinkClick = hlinkMouseOver = null;

        if (fontFaces != null) {
            fontFaces.clear();
            fontFaces = null;
        }
        relations = null;
        if (builder != null) {
            builder.release();
            builder = null;
        }
    }

    /**
     * Converts one text body only when builder.prepare accepts the object and part. Relations are
     * stored first since list styles and runs resolve picture bullets and run properties through
     * them; finishElement closes the builder work on this path only.
     */
    public void convertTextBody(EditableObject sobj,
                                Element txbody, DoorsRecord parentPart,
                                RelationResolver resolver, boolean isLayout,
                                boolean isVertical, int cType) {
        if (builder.prepare(sobj, parentPart, isLayout)) {
            Element ele1;

            relations = resolver;
            List<Element> eles;
            eles = txbody.elements();
            if (eles != null) {
                // lstStyle is looked up by name, so its levels are ready before the first p
                // wherever it sits.
                ele1 = txbody.element("lstStyle");
                Vector<SimpleAttributeSet> base = null;
                if (ele1 != null) {
                    base = readListStyles(ele1, null);
                }

                Element spLocks = txbody.element("bodyPr");
                if (spLocks != null) {
                    spLocks = spLocks.element("normAutofit");
                    if (spLocks != null) {
                        // fontScale and lnSpcReduction are in thousandths of a percent: 62500
                        // gives 0.625 and 20000 gives 0.2.
                        String temp = spLocks.attributeValue("fontScale");
                        if (StyleParser.hasText(temp))
                            builder.setFontScale(NumberParser2.parseFloat(temp,
                                    -1f) / 100000f);
                        temp = spLocks
                                .attributeValue("lnSpcReduction");
                        if (StyleParser.hasText(temp))
                            builder.setLineSpacing(NumberParser2
                                    .parseFloat(temp, -1f) / 100000f);
                    }
                }

                int fieldType = 0;
                // For shapeType 29 the field type starts at 2; with cType 0, 2 or 3 the
                // placeholder type decides: 8 gives 1, 6 keeps 2, 9 gives 4, others 0. Any other
                // cType or a null object gives 0, so 2 is reached only through placeholder 6.
                if (shapeType == 29) {
                    fieldType = 2;
                    if (sobj != null
                            && (cType == 0 || cType == 3 || cType == 2)) {
                        switch (sobj.getPlaceholderType()) {
                            case 8:
                                fieldType = 1;
                                break;
                            case 6:
                                break;
                            case 9:
                                fieldType = 4;
                                break;
                            case -1:
                            case 0:
                            default:
                                fieldType = 0;
                                break;
                        }
                    } else {
                        fieldType = 0;
                    }

                    // cType 4 body placeholders (type 0 or -1) of object type 1 holding a
                    // TextObject hide bullets that only carry formatting.
                    if (sobj != null
                            && cType == 4) {
                        if ((sobj.getPlaceholderType() == 0 || sobj
                                .getPlaceholderType() == -1)
                                && sobj.getObjectType() == 1) {

                            if (sobj.getDataObject() instanceof TextObject)
                                hideFirstBullet = true;
                        }
                    }
                }
                Element bodyPr = null;
                int childCount = eles.size();
                // Children are handled in document order; bodyPr reaches later paragraphs only
                // once it has been seen, and only when sobj exists.
                for (int i = 0; i < childCount; i++) {
                    ele1 = eles.get(i);

                    String tagName = ele1.getName();
                    if ("p".equalsIgnoreCase(tagName)) {
                        // Only the body's last child counts as the last paragraph, so a trailing
                        // child that isn't p leaves no paragraph flagged.
                        applyParagraph(ele1, base, i == childCount - 1,
                                fieldType, sobj, bodyPr);
                    } else if ("bodyPr".equalsIgnoreCase(tagName)) {
                        if (sobj != null) {
                            sobj.setGroupIndex(DrawingMlConverter.readBodyProperties(sobj, // choice: the reader takes the shape's text box row from getCheckedState and answers the new row, which setGroupIndex stores (as the first-commit DiagramLoader bodyPr step and TextBodyParser)
                                    ele1,
                                    isVertical,
                                    shapeType,
                                    false, null));
                            bodyPr = ele1;
                        }

                    }
                }

                // Cleared so the flag applies to this body only.
                hideFirstBullet = false;

                // Applies to shapeType 27, or 29 with placeholder 0 or -1, when the object is of
                // type 1 and holds a TextObject.
                if ((shapeType == 27 && sobj != null || shapeType == 29
                        && sobj != null
                        && (sobj.getPlaceholderType() == 0 || sobj.getPlaceholderType() == -1))
                        && sobj.getObjectType() == 1
                        && sobj.getDataObject() instanceof TextObject) {
                    // a single paragraph without runs or fields
                    boolean singleLine = true;
                    int count = eles.size();
                    int paraCount = 0;
                    // A body with no p at all also stays singleLine.
                    for (int i = 0; i < count && singleLine; i++) {
                        ele1 = eles.get(i);
                        if ("p".equalsIgnoreCase(ele1.getName())) {
                            paraCount++;

                            if (paraCount > 1) {
                                singleLine = false;
                                break;
                            }
                            List<Element> runs = ele1.elements();
                            if (runs != null) {
                                int runCount = runs.size();
                                for (int j = 0; j < runCount; j++) {
                                    String runName = runs.get(j).getName();
                                    if ("r".equalsIgnoreCase(runName) || "fld".equalsIgnoreCase(runName)) {
                                        singleLine = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (singleLine) {
                        sobj.getRecord().removeObject(48, sobj.getDataIndex()); // choice: the first-commit twin TextBodyParser (same 27/29 test, single paragraph without r/fld) removes the text row 48 of the shape's data index before dropping the editor
                        sobj.setEditor((SolidObjectEditor) null);
                    }
                }
            }

            // Turns recorded link pairs into actions: even indices hold hlinkClick and odd ones
            // hlinkMouseOver. shapeType 29 adds click actions of kind 0 or 1 through the colour
            // resolver, other shapes add hyperlinks from DrawingMlConverter.createLink; a null
            // element adds null, so each list position matches its range in the offset list.
            if (hyperlinks != null) {
                int count = hyperlinks.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        ele1 = hyperlinks.get(i);
                        DoorsBaseObject linkAttr = null;
                        if (shapeType == 29) {
                            Vector acts = builder.getClickActions(); // choice: a raw Vector as the twin TextBodyParser passage holds these lists
                            if (ele1 != null) {
                                linkAttr = colorResolver.createAction(ele1,
                                        i % 2 == 0 ? 0 : 1, resolver);
                                acts.add(linkAttr);
                            } else
                                acts.add(null);
                        } else {
                            Vector links = builder.getHyperLinks(); // choice: a raw Vector as the twin TextBodyParser passage holds these lists
                            if (ele1 != null) {
                                linkAttr = DrawingMlConverter.createLink(29,
                                        ele1,
                                        resolver,
                                        owner);

                                links.add(linkAttr);
                            } else
                                links.add(null);
                        }
                    }

                    // Cleared so a later conversion doesn't repeat these links; the vector itself
                    // stays, so recordLineBreak won't reset the builder's offset list again.
                    hyperlinks.clear();
                }
            }

            builder.finishElement();
        }
    }
}
