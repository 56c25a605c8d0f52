package emo.fc.oox.notes;

import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.compound.style.ParagraphStyleEntry;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.TextStyle;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.loader.RunState;
import emo.fc.para.ParaAttributes;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.IntArrayList;
import emo.wp.model.WPDocument;

import java.util.List;

import org.dom4j.Element;

/**
 * Reads the style part (styles.xml) of a WordprocessingML package into the document's style
 * sheet, the way the DOCX twin emo.fc.field.StyleParser does (parseStyles, resolveStyle,
 * parseDocDefaults, writeStyleSheet, applyDefaultStyles). The w:docDefaults and each w:style's
 * pPr and rPr are read with WmlPropertyReader (in style mode, into its shared ParaAttributes);
 * basedOn becomes the style's base style (-307), link joins a character style to its linked
 * style's index, next becomes the follow style, name picks the built-in style index (Word's
 * style identifiers) and default the style paragraphs without pStyle take. Each style's
 * attributes go to table 50 of the style sheet record at index + 2, the prefixed names to
 * (50, 0), the defined indexes to (19, 4) of the document record and, once the text is read,
 * the used ones to (50, 1). The style indexes, frames and paragraph styles are kept in the
 * property reader's tables (styleIdMap, styleCache, paragraphStyles), where pStyle and rStyle
 * look them up; numbering levels that name a style in their pStyle get its index.
 * Table styles are not kept: they only format tables, and the main reader does not build table
 * formats. Numbering styles get no index, as in the twin. A style's frame (framePr) is kept
 * for the paragraphs that name the style but not written into the style's attributes: no
 * encoder of this frame type exists.
 */
public class WmlStyleReader {

    /** The property reader whose shared ParaAttributes and style tables are filled. */
    private WmlPropertyReader properties;
    /** The record that holds the style sheet (table 50) and the list levels (53...). */
    private DoorsRecord styleSheet;
    /** The document record: (19, 4) lists the defined style indexes. */
    private DoorsRecord documentRecord;
    private STAttrStyleManager styleManager;
    private WPDocument document;
    /** The style elements not yet resolved, by the hash of their styleId. */
    private IntHashtable2 styleElements;
    /** The resolved styles (name, kind, next style, attributes), by style index. */
    private IntHashtable2 definitions = new IntHashtable2(12);
    private IntArrayList definedStyleIds = new IntArrayList();
    /** Indexes below 15 are kept for built-in styles; other styles are numbered from 15. */
    private int nextStyleId = 15;
    private boolean hasDocDefaults;
    private short[] defaultStyleAttrs;
    /** The paragraph style marked default; paragraphs without pStyle are based on it. */
    private int defaultParaStyleId;

    public WmlStyleReader(SettingsContext settings, DoorsRecord documentRecord) {
        this.properties = settings.propertyReader;
        this.styleSheet = settings.host;
        this.documentRecord = documentRecord;
        this.styleManager = settings.attrManager;
        this.document = settings.document;
    }

    /**
     * Reads the styles part root: first every style element is indexed by the hash of its
     * styleId and docDefaults is read, then the styles are resolved (so basedOn and link may
     * point forward) and written into the style sheet.
     */
    public void readStyles(Element root) {
        try {
            List list = root.elements();
            if (list == null) {
                return;
            }
            int size = list.size();
            IntArrayList styleHashes = new IntArrayList(size);
            this.styleElements = new IntHashtable2(size, 1.0F);
            for (int i = 0; i < size; i++) {
                Element child = (Element) list.get(i);
                String name = child.getName();
                if ("style".equalsIgnoreCase(name)) {
                    String styleId = child.attributeValue("styleId");
                    if (StyleParser.hasText(styleId)) {
                        int hash = styleId.hashCode();
                        styleHashes.add(hash);
                        this.styleElements.put(hash, child);
                    }
                } else if ("docDefaults".equalsIgnoreCase(name)) {
                    readDocDefaults(child);
                }
            }
            // Every listed style is visited; a repeated styleId is resolved once, from its last element.
            int count = styleHashes.size();
            for (int i = 0; i < count; i++) {
                resolveStyle(i, count, styleHashes);
            }
            writeStyleSheet();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /** The paragraph style marked default (0, Normal, when none is). */
    public int getDefaultParagraphStyle() {
        return this.defaultParaStyleId;
    }

    /**
     * The end-of-document step: style 0 is listed as used, and 0, 1, 2, 3 and 10 as defined;
     * both lists are written out (the used ones are complete only once the text is read).
     */
    public void finishStyles() {
        IntArrayList used = this.properties.usedStyleIds;
        if (!used.contains(0)) {
            used.add(0);
        }
        addDefaultIds();
        this.documentRecord.setValue(19, 4, this.definedStyleIds.toArray());
        this.styleSheet.setValue(50, 1, used.toArray());
    }

    private void addDefaultIds() {
        int[] ids = {0, 1, 2, 3, 10};
        for (int id : ids) {
            if (!this.definedStyleIds.contains(id)) {
                this.definedStyleIds.add(id);
            }
        }
    }

    /**
     * Reads rPrDefault and pPrDefault in style mode; their attributes are kept and given to the
     * paragraph styles that have no basedOn.
     */
    private void readDocDefaults(Element element) {
        ParaAttributes props = this.properties.sectionProps;
        Element runDefault = element.element("rPrDefault");
        Element runProps = runDefault != null ? runDefault.element("rPr") : null;
        if (runProps != null) {
            this.hasDocDefaults = true;
            this.properties.parseRunPr(runProps, null, true);
        }
        Element paraDefault = element.element("pPrDefault");
        Element paraProps = paraDefault != null ? paraDefault.element("pPr") : null;
        if (paraProps != null) {
            this.hasDocDefaults = true;
            this.properties.parseParagraphPr(paraProps, null, null, true, false);
        }
        if (this.hasDocDefaults) {
            this.defaultStyleAttrs = props.toArray();
            props.clear();
        }
    }

    /**
     * Resolves one style into its index and definition, the linked or base style first. A
     * resolved style leaves styleElements, so a later visit returns at once.
     */
    private void resolveStyle(int index, int count, IntArrayList styleHashes) {
        if (index < 0 || index >= count) {
            return;
        }
        try {
            int hash = styleHashes.get(index);
            Element style = (Element) this.styleElements.get(hash);
            if (style == null) {
                return;
            }
            ParaAttributes props = this.properties.sectionProps;
            RunState definition = new RunState();
            String type = style.attributeValue("type");
            if (StyleParser.hasText(type)) {
                if ("character".equalsIgnoreCase(type)) {
                    definition.pendingBreak = true;
                } else if ("table".equalsIgnoreCase(type) || "numbering".equalsIgnoreCase(type)) {
                    this.styleElements.remove(hash);
                    return;
                }
            }
            boolean isCustom = ColorUtil.isTrue(style.attributeValue("customStyle"));
            boolean isDefault = ColorUtil.isTrue(style.attributeValue("default"));
            int styleId = this.nextStyleId;
            short[] attrs = null;
            List children = style.elements();
            int size = children == null ? 0 : children.size();
            // A character style linked to a paragraph style shares that style's index.
            if (definition.pendingBreak) {
                Element link = style.element("link");
                String linked = link != null ? link.attributeValue("val") : null;
                if (StyleParser.hasText(linked) && linked.hashCode() != hash) {
                    int linkIndex = styleHashes.indexOf(linked.hashCode());
                    if (linkIndex >= 0) {
                        resolveStyle(linkIndex, count, styleHashes);
                        Object linkedId = this.properties.styleIdMap.get(linked.hashCode());
                        if (linkedId != null) {
                            this.properties.styleIdMap.put(hash, linkedId);
                            this.styleElements.remove(hash);
                            return;
                        }
                    }
                }
            }
            TextStyle frame = null;
            boolean hasAttrs = false;
            // Only the first basedOn counts; the base is resolved first and inherited by index.
            Element basedOn = style.element("basedOn");
            String base = basedOn != null ? basedOn.attributeValue("val") : null;
            if (StyleParser.hasText(base) && base.hashCode() != hash) {
                int baseIndex = styleHashes.indexOf(base.hashCode());
                if (baseIndex >= 0) {
                    resolveStyle(baseIndex, count, styleHashes);
                    Integer baseId = (Integer) this.properties.styleIdMap.get(base.hashCode());
                    if (baseId != null) {
                        props.setInt307(baseId.intValue());
                        frame = (TextStyle) this.properties.styleCache.get(base.hashCode());
                        if (frame != null) {
                            frame = frame.copy();
                        }
                        hasAttrs = true;
                    }
                }
            }
            // The document defaults go to the paragraph styles that inherit nothing.
            if (!hasAttrs && !definition.pendingBreak && this.hasDocDefaults) {
                props.setEntries(this.defaultStyleAttrs);
                hasAttrs = true;
            }
            boolean hasName = false;
            String aliases = null;
            for (int i = 0; i < size; i++) {
                Element child = (Element) children.get(i);
                String name = child.getName();
                if ("name".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        definition.name = value;
                        styleId = isCustom ? 4094 : builtinStyleIndex(value);
                        if (styleId >= 0 && styleId < 4094) {
                            // The built-in identifier is kept; 0..9 are used as indexes, 65
                            // (Default Paragraph Font) as 10, the others get the next index.
                            props.put(-271, styleId);
                            if (styleId == 65) {
                                styleId = 10;
                            } else if (styleId > 9) {
                                styleId = this.nextStyleId++;
                            }
                            // A second style of the same built-in name shares the first one.
                            if (this.definedStyleIds.contains(styleId)) {
                                props.clear();
                                this.properties.styleIdMap.put(hash, Integer.valueOf(styleId));
                                this.styleElements.remove(hash);
                                return;
                            }
                            hasAttrs = true;
                        } else {
                            styleId = this.nextStyleId++;
                        }
                        hasName = true;
                    }
                } else if ("aliases".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        aliases = "," + value;
                    }
                } else if ("next".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StyleParser.hasText(value)) {
                        definition.start = value.hashCode();
                    }
                } else if ("autoRedefine".equalsIgnoreCase(name)) {
                    definition.visible = true;
                } else if ("pPr".equalsIgnoreCase(name)) {
                    frame = this.properties.parseParagraphPr(child, null, frame, true, false);
                    hasAttrs = true;
                } else if ("rPr".equalsIgnoreCase(name)) {
                    this.properties.parseRunPr(child, null, true);
                    hasAttrs = true;
                }
            }
            if (!hasName) {
                definition.name = "Style";
                styleId = this.nextStyleId++;
            }
            if (frame != null) {
                this.properties.styleCache.put(hash, frame);
            }
            if (hasAttrs) {
                attrs = props.toArray();
                definition.model.setAttributes(attrs);
                // The font size of style 0 is the document's base character pitch.
                if (styleId == 0) {
                    this.properties.defaultFontSize = this.styleManager.getFontSize(definition.model);
                }
            }
            props.clear();
            if (aliases != null) {
                definition.name = definition.name + aliases;
            }
            if (!definition.pendingBreak && isDefault) {
                this.defaultParaStyleId = styleId;
            }
            if (attrs != null) {
                props.values.put(styleId, attrs); // choice: the style table that findInt follows through -307, as the twin
                this.styleSheet.setValue(50, styleId + 2, attrs);
            }
            this.properties.styleIdMap.put(hash, Integer.valueOf(styleId));
            if (!definition.pendingBreak) {
                this.properties.paragraphStyles.put(styleId, new ParagraphStyleEntry(styleId, definition.model));
            }
            // A numbering level that named this style in its pStyle gets the style's index.
            if (this.properties.tabStops != null) {
                int[] level = (int[]) this.properties.tabStops.get(hash);
                Object levelStyle = level != null ? this.styleSheet.getRaw(level[1] + 53, level[0]) : null;
                if (levelStyle instanceof emo.simpletext.style.TextStyle) {
                    ((emo.simpletext.style.TextStyle) levelStyle).setIntValue(styleId);
                }
            }
            this.definitions.put(styleId, definition);
            if (!this.definedStyleIds.contains(styleId)) {
                this.definedStyleIds.add(styleId);
            }
            if (this.properties.styleCount < styleId + 1) {
                this.properties.styleCount = styleId + 1;
            }
            this.styleElements.remove(hash);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Writes the resolved styles: each name with its kind digit (0 character, 1 paragraph, 2
     * and 3 the same with autoRedefine), the follow style (itself when next is unknown), the
     * attributes at index + 2, the names at (50, 0) and the defined indexes at (19, 4).
     */
    private void writeStyleSheet() {
        int[] ids = this.definitions.keys();
        if (ids.length == 0) {
            return;
        }
        String[] names = new String[this.properties.styleCount];
        for (int id : ids) {
            RunState definition = (RunState) this.definitions.get(id);
            int kind = definition.pendingBreak ? (definition.visible ? 2 : 0) : (definition.visible ? 3 : 1);
            definition.name = Integer.toString(kind) + definition.name;
            names[id] = definition.name;
            Integer next = definition.start != -1 ? (Integer) this.properties.styleIdMap.get(definition.start) : null;
            if (next != null && next.intValue() >= 0 && this.definitions.containsKey(next.intValue())) {
                this.styleManager.setFollowStyle(definition.model, next.intValue());
            } else {
                this.styleManager.setFollowStyle(definition.model, id);
            }
            this.styleSheet.setValue(50, id + 2, definition.model.getAttributes(this.document));
        }
        this.styleSheet.setValue(50, 0, names);
        addDefaultIds();
        this.documentRecord.setValue(19, 4, this.definedStyleIds.toArray());
    }

    /**
     * Word's built-in style identifier (sti) of a style name, as the twins' name tables give
     * them; 4094 for a name that is not built in.
     */
    private static int builtinStyleIndex(String name) {
        switch (name) {
            case "Normal": return 0;
            case "heading 1": return 1;
            case "heading 2": return 2;
            case "heading 3": return 3;
            case "heading 4": return 4;
            case "heading 5": return 5;
            case "heading 6": return 6;
            case "heading 7": return 7;
            case "heading 8": return 8;
            case "heading 9": return 9;
            case "index 1": return 10;
            case "index 2": return 11;
            case "index 3": return 12;
            case "index 4": return 13;
            case "index 5": return 14;
            case "index 6": return 15;
            case "index 7": return 16;
            case "index 8": return 17;
            case "index 9": return 18;
            case "toc 1": return 19;
            case "toc 2": return 20;
            case "toc 3": return 21;
            case "toc 4": return 22;
            case "toc 5": return 23;
            case "toc 6": return 24;
            case "toc 7": return 25;
            case "toc 8": return 26;
            case "toc 9": return 27;
            case "Normal Indent": return 28;
            case "footnote text": return 29;
            case "annotation text": return 30;
            case "header": return 31;
            case "footer": return 32;
            case "index heading": return 33;
            case "caption": return 34;
            case "table of figures": return 35;
            case "envelope address": return 36;
            case "envelope return": return 37;
            case "footnote reference": return 38;
            case "annotation reference": return 39;
            case "line number": return 40;
            case "page number": return 41;
            case "endnote reference": return 42;
            case "endnote text": return 43;
            case "table of authorities": return 44;
            case "macro": return 45;
            case "toa heading": return 46;
            case "List": return 47;
            case "List Bullet": return 48;
            case "List Number": return 49;
            case "List 2": return 50;
            case "List 3": return 51;
            case "List 4": return 52;
            case "List 5": return 53;
            case "List Bullet 2": return 54;
            case "List Bullet 3": return 55;
            case "List Bullet 4": return 56;
            case "List Bullet 5": return 57;
            case "List Number 2": return 58;
            case "List Number 3": return 59;
            case "List Number 4": return 60;
            case "List Number 5": return 61;
            case "Title": return 62;
            case "Closing": return 63;
            case "Signature": return 64;
            case "Default Paragraph Font": return 65;
            case "Body Text": return 66;
            case "Body Text Indent": return 67;
            case "List Continue": return 68;
            case "List Continue 2": return 69;
            case "List Continue 3": return 70;
            case "List Continue 4": return 71;
            case "List Continue 5": return 72;
            case "Message Header": return 73;
            case "Subtitle": return 74;
            case "Salutation": return 75;
            case "Date": return 76;
            case "Body Text First Indent": return 77;
            case "Body Text First Indent 2": return 78;
            case "Note Heading": return 79;
            case "Body Text 2": return 80;
            case "Body Text 3": return 81;
            case "Body Text Indent 2": return 82;
            case "Body Text Indent 3": return 83;
            case "Block Text": return 84;
            case "Hyperlink": return 85;
            case "FollowedHyperlink": return 86;
            case "Strong": return 87;
            case "Emphasis": return 88;
            case "Document Map": return 89;
            case "Plain Text": return 90;
            case "E-mail Signature": return 91;
            case "Normal (Web)": return 94;
            case "HTML Acronym": return 95;
            case "HTML Address": return 96;
            case "HTML Cite": return 97;
            case "HTML Code": return 98;
            case "HTML Definition": return 99;
            case "HTML Keyboard": return 100;
            case "HTML Preformatted": return 101;
            case "HTML Sample": return 102;
            case "HTML Typewriter": return 103;
            case "HTML Variable": return 104;
            case "annotation subject": return 106;
            case "Balloon Text": return 153;
            default: return 4094;
        }
    }
}
