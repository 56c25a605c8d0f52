/*
 * Converts WordprocessingML style, numbering, font, settings and section elements, read as dom4j
 * trees, into the attribute arrays and tables of the word-processing model. Most parse methods
 * write into one scratch ParaAttributes, currentAttrs; the method that owns a unit of input takes
 * a toArray snapshot and then clears it, so parses must not be interleaved. parseStyles gathers
 * every style under the hash of its styleId, resolves each one after its basedOn or linked style,
 * and ends with writeStyleSheet. Parsing numbering, settings and fonts first lets styles and
 * paragraphs reach list slots, lets sections use the layout mode, and turns on font-name
 * collection for loadFonts.
 */
package emo.fc.field;

import android.util.Base64;

import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.doors.settings.PropertyWriter;
import emo.fc.common.StringUtil;
import emo.fc.util.ValueUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.doc.attr.FrameProperties;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.loader.RunState; // choice: StyleDefinition joined to the style entry: pendingBreak = character style, visible = autoRedefine, start = next-style hash, model = attributes (as DocumentSettingsLoader reads it)
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.Relation;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.oox.notes.PropertySet;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.fc.para.ParaAttributes;
import emo.fc.convert.ShapeUtil;
import emo.ole.convert.PageSettings;
import emo.simpletext.style.TextStyle;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.api.table.model.CellAttributes;
import emo.style.IntArrayList;
import app.ui.widget.CharFormat;
import emo.wp.border.BorderShadingUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * An instance holds per-document state across its parse calls: style and list indexes, scratch
 * attribute sets and per-section header references. Two calls running at once would share the
 * scratch sets and corrupt each other's snapshots. No parse method may run after release, because
 * release drops the collaborators and the scratch sets.
 */
public class StyleParser {
    /**
     * Style indexes that pStyle or rStyle name in the body, each kept once. applyDefaultStyles
     * adds index 0 and writes this list to slot 1 of table 50.
     */
    private IntArrayList usedStyleIds = new IntArrayList();
    /**
     * Maps the String.hashCode of a styleId to the style index it received. Several hashes can
     * share one index: a linked character style, or a style whose built-in index was already
     * defined. findStyleId, writeStyleSheet and the basedOn handling all read it.
     */
    private IntHashtable2 styleIdByHash = new IntHashtable2(12);
    /**
     * Style indexes that have a definition, each kept once. writeStyleSheet and applyDefaultStyles
     * add 0, 1, 2, 3 and 10 and write the list to record 19, slot 4.
     */
    private IntArrayList definedStyleIds = new IntArrayList();
    /**
     * Next free style index for styles that do not keep a fixed index from 0 to 10. It starts at
     * 15, and resolveStyle increments it for each allocation.
     */
    private int nextStyleId = 15;
    /**
     * Frame properties of each style, keyed by styleId hash. Derived styles and paragraphs work on
     * a FrameProperties.copy, so their own framePr changes never reach the stored frame.
     */
    private IntHashtable2 paraPropsByHash = new IntHashtable2(12);
    /**
     * Style elements still waiting to be resolved, keyed by styleId hash; only parseStyles creates
     * the table. resolveStyle returns at once for a hash with no entry and removes the entry when
     * it finishes. A style reached both from the main loop and through basedOn or link is
     * therefore built only once.
     */
    private IntHashtable2 styleElementsById;
    /**
     * RunState definition for each assigned style index; writeStyleSheet turns these into the
     * style sheet.
     */
    private IntHashtable2 styleDefsById = new IntHashtable2(12);
    /**
     * PropertyGroups parsed from each table style, keyed by its styleId hash.
     */
    protected IntHashtable2 tableStyleProps = new IntHashtable2(12);
    /**
     * Built-in table index for each table style hash, taken from builtinTableIndex.
     */
    private IntHashtable2 tableStyleIds = new IntHashtable2(12);
    /**
     * Document-wide settings filled by parseSettings and parseCompatSettings. They are kept apart
     * from currentAttrs, so style and paragraph snapshots never pick them up.
     */
    protected ParaAttributes documentSettings = new ParaAttributes();
    /**
     * Attributes of the most recently parsed section; each parseSectionProps call replaces them.
     */
    protected SimpleAttributeSet defaultStyle = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
    /**
     * Set once docDefaults holds an rPr or a pPr. Paragraph styles with no usable basedOn then
     * start from defaultStyleAttrs.
     */
    private boolean hasDocDefaults;
    /**
     * Snapshot of the docDefaults attributes taken by parseDocDefaults. setEntries loads it back
     * into currentAttrs for each base-less paragraph style.
     */
    private short[] defaultStyleAttrs;
    /**
     * One past the highest style index assigned. It sizes the names array in writeStyleSheet and
     * bounds the style lookup in parseParaProps.
     */
    private int styleCount;
    /**
     * Font size in points of style index 0 once that style is resolved, and 10.5 until then.
     * parseSectionProps adds the docGrid charSpace to it, so styles should be parsed before
     * sections.
     */
    private float defaultFontSize = 10.5F;
    /**
     * Scratch set for one border line or one shading. It is cleared on each use and handed out
     * only as a toArray copy, so a caller may keep the array while the set is reused.
     */
    private ParaAttributes borderAttrs = new ParaAttributes(9);
    /**
     * Scratch set for the border settings shared by all sides of one border group. parseBorderLine
     * adds each side's spacing and shadow to it. The caller that owns the group clears it first
     * and stores it under 151 last.
     */
    private ParaAttributes borderSpacingAttrs = new ParaAttributes(27);
    /**
     * 1 after gutterAtTop in settings, otherwise 0; the even-width column computation receives it.
     */
    private byte gutterPosition;
    /**
     * Font names seen in rFonts while collectFonts is set, each kept once, in order of first use.
     */
    protected Vector<String> usedFontNames = new Vector<>();
    /**
     * FontDescriptor for each font-table entry, keyed by the name with its first letter
     * upper-cased; the first entry for a name wins.
     */
    private Hashtable<String, FontDescriptor> fontTable = new Hashtable<>();
    /**
     * Scratch buffer that parseLevelText edits level text in.
     */
    protected GrowableCharBuffer textBuffer = new GrowableCharBuffer();
    /**
     * Main scratch attribute set. Style, paragraph, run and section parsing accumulate entries
     * here, and the owner of each unit snapshots and clears it.
     */
    private ParaAttributes currentAttrs;
    /**
     * Document record; receives the defined style list at record 19, slot 4.
     */
    private DoorsRecord docAttrWriter;
    private DoorsRecord styleWriter;
    private DoorsDocument docContext;
    private AttributeStyleManager styleModel;
    private AttributeTable attrFactory;
    private WPDocument document;
    /**
     * Turns color attribute values into color objects through getBorderColor, for borders,
     * shading, underline, highlight and text color.
     */
    private DocumentLoader colorResolver;
    /**
     * Header targets of the section being parsed: index 0 is even, 2 is first, and 1 is default or
     * any other type. parseSectionProps makes fresh arrays per section and files them by
     * sectionIndex.
     */
    private String[] headerRefs;
    /**
     * Footer targets, indexed the same way as headerRefs.
     */
    private String[] footerRefs;
    /**
     * Resolves header and footer relationship ids to part targets; release clears it.
     */
    private RelationResolver partResolver;
    /**
     * Next free slot in the list tables, shared by abstractNum and num definitions. Levels parsed
     * for a definition are written under the slot that definition is about to take, so the counter
     * must not move until the definition itself is stored.
     */
    private int numberingCount;
    /**
     * Slot of each abstractNum, keyed by its abstractNumId text.
     */
    private Hashtable<String, Integer> abstractNumIndex;
    /**
     * List slot for each numId. A num with no overrides shares its abstract's slot; otherwise it
     * gets the slot of its own cloned definition.
     */
    private Hashtable<String, Integer> numIdIndex;
    /**
     * For each pStyle named inside a list level, maps the hash of that name to {slot, level}.
     * resolveStyle later writes the style's index into that level.
     */
    private IntHashtable2 pStyleLevels;
    /**
     * Start number of the lvlOverride being parsed, or -1 when it has none. parseLevel applies it
     * only when called with withOverride.
     */
    private int startOverride;
    /**
     * pict elements of the numPicBullet entries, keyed by numPicBulletId, for lookups from
     * lvlPicBulletId.
     */
    private Hashtable<String, Element> pictureBullets;
    /**
     * Layout mode from settings, from 0 to 4. parseSectionProps doubles a page dimension for modes
     * 2, 3 and 4, so settings must be parsed before sections.
     */
    private int punctuationMode;
    protected boolean pageSetupParsed;
    /**
     * Set by a fitText run with a non-zero id and a positive width; fitTextId holds the id of the
     * latest fitText read.
     */
    protected boolean fitTextUsed;
    protected int fitTextId;
    /**
     * Becomes true once parseFontEntry stores a font. Before that, parseRunProps records no font
     * names.
     */
    protected boolean collectFonts;
    /**
     * Run attribute set that a paragraph's own rPr is parsed into, after the paragraph snapshot is
     * taken.
     */
    protected SimpleAttributeSet defaultRunAttrs;
    /**
     * Style index of the last non-character style whose default attribute isFalseValue accepts.
     */
    protected int defaultParaStyleId;
    /**
     * When false, header and footer references are not resolved and headerRefs and footerRefs stay
     * empty.
     */
    private boolean headersEnabled;
    /**
     * Package part elements searched for the binary data of picture bullets.
     */
    private List partList;
    /**
     * Slot under which parseSectionProps files the header and footer references of the current
     * section.
     */
    protected int sectionIndex;
    /**
     * Header target arrays per section, indexed by sectionIndex; the vector grows as needed.
     */
    protected Vector<String[]> headerRefsBySection;
    protected Vector<String[]> footerRefsBySection;
    /**
     * One flag per list slot, created by parseNumbering when any slot exists. A paragraph sets the
     * flag of the slot it uses and of the abstract slot behind it.
     */
    protected boolean[] listUsedFlags;
    /**
     * Set by every parseRevisionIds call.
     */
    protected boolean revisionFound;
    /**
     * Set when documentProtection enforces editing of forms only.
     */
    protected boolean formsOnly;
    /**
     * Set by a section formProt whose val has text that isFalseValue rejects.
     */
    protected boolean formProtected;
    /**
     * Relationships used to find picture bullet images; savePictureBullet returns null while this
     * is unset.
     */
    public RelationResolver relations;

    /**
     * Takes its collaborators from the converter. Both attribute sets are initialised against the
     * same document, element access and sheet index, so snapshots from either can go into that
     * document's tables.
     */
    public StyleParser(FieldCodeConverter converter) {
        (this.currentAttrs = new ParaAttributes()).init(converter.wpDocument, converter.elementAccess, converter.docWriter.getSheetIndex(), 0);
        this.documentSettings.init(converter.wpDocument, converter.elementAccess, converter.docWriter.getSheetIndex(), 0);
        this.docAttrWriter = converter.docWriter;
        this.styleWriter = converter.docModel; // choice: styleWriter read as the model record (styles 50, lists 52/53), docAttrWriter as the document record
        this.docContext = converter.context;
        this.styleModel = converter.attrStyleManager;
        this.attrFactory = converter.elementAccess;
        this.document = converter.wpDocument;
        this.colorResolver = converter.colorResolver;
        this.defaultRunAttrs = converter.fontDefaults.secondaryModel; // choice: the paragraph-mark run attributes are the state's secondaryModel, the set FieldCodeConverter appends the paragraph mark with
        this.partResolver = converter.currentPart; // choice: the main part resolver, current when the parser is made
        this.headersEnabled = converter.hasMainPart; // choice: header/footer references resolve through partResolver (converter.currentPart), usable when hasMainPart says that part has its relationships
        this.partList = converter.parts;
    }

    /**
     * Returns getFloat304 times getFloat290 plus twice getFloat293, or 0 when that is not positive
     * (NaN also gives 0). For example, 12 × 1.0 + 2 × 0.5 gives 13. parseParaProps multiplies
     * character counts by this value to get points.
     */
    private float getBorderWidth(ParaAttributes attrs) {
        float width = attrs.getFloat304() * attrs.getFloat290() + attrs.getFloat293() * 2.0F; // choice: -290 the character scale and -293 the character spacing, as STAttrStyleManager.getCharZoom reads them
        return !(width > 0.0F) ? 0.0F : width;
    }

    /**
     * Subtracts '0' for characters below 'a' and 'W' (87) otherwise, so '7' gives 7, 'a' gives 10
     * and 'f' gives 15. The result is only right for digits and lowercase a to f, which is why
     * parseFontEntry lowercases the panose text first.
     */
    private int hexDigitValue(char digit) {
        return digit - (digit < 'a' ? '0' : 'W');
    }

    /**
     * Builds the style at position index of styleHashes, after first building any base or linked
     * style it names, so a base's index and frame exist before a derived style reads them.
     * Attributes gather in currentAttrs (docDefaults or base marker, then pPr and rPr) and are
     * snapshotted once. The style gets a style index, a RunState in styleDefsById and attributes
     * at table 50, slot id + 2. Table styles go to parseTableStyle, and numbering styles are
     * skipped.
     */
    private void resolveStyle(int index, int count, IntArrayList styleHashes) {
        if (index < 0 || index >= count) {
            return;
        }

        try {
            // hash is the String.hashCode of the styleId, the key used in every style table here.
            int hash = styleHashes.get(index);
            Element style = (Element) this.styleElementsById.get(hash);
            // No pending element means this hash was already resolved, or its element was removed
            // as an alias.
            if (style == null) {
                return;
            }

            // The RunState fields are reused: pendingBreak marks a character style, visible marks
            // autoRedefine, start holds the hash of the next style (-1 by default is assumed by
            // writeStyleSheet), and model holds the attributes.
            RunState definition = new RunState();
            String type = style.attributeValue("type");
            if (StringUtil.hasText(type)) {
                if ("character".equalsIgnoreCase(type)) {
                    definition.pendingBreak = true;
                } else {
                    // Table styles return before an index is assigned, so they never enter
                    // styleIdByHash or styleDefsById; their properties live in tableStyleProps.
                    if ("table".equalsIgnoreCase(type)) {
                        this.parseTableStyle(style, hash);
                        return;
                    }

                    if ("numbering".equalsIgnoreCase(type)) {
                        return;
                    }
                }
            }

            String custom = style.attributeValue("customStyle");
            boolean isCustom = StringUtil.hasText(custom) && ValueUtil.isFalseValue(custom);
            String isDefaultValue = style.attributeValue("default");
            boolean isDefault = StringUtil.hasText(isDefaultValue) && ValueUtil.isFalseValue(isDefaultValue);

            int styleId = this.nextStyleId;
            List children = style.elements();
            short[] attrs;
            if (children != null) {
                int size = children.size();
                // A character style linked to another style takes no index of its own. The linked
                // style is built first and its index is shared through styleIdByHash.
                if (definition.pendingBreak) {
                    for (int i = 0; i < size; ++i) {
                        Element child = (Element) children.get(i);
                        if (child != null && "link".equalsIgnoreCase(child.getName())) {
                            String link = child.attributeValue("val");
                            if (StringUtil.hasText(link)) {
                                int linkHash = link.hashCode();
                                // A link to itself is ignored, so the recursion below cannot call
                                // this method again on the same hash.
                                if (linkHash != hash) {
                                    // A link to a styleId missing from this styles part falls
                                    // through, and the style is built normally.
                                    int linkIndex = styleHashes.indexOf(linkHash);
                                    if (linkIndex >= 0) {
                                        this.resolveStyle(linkIndex, count, styleHashes);
                                        this.styleIdByHash.put(hash, this.styleIdByHash.get(linkHash));
                                        // The alias is done, so the pending entry goes; later
                                        // visits return at once.
                                        this.styleElementsById.remove(hash);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

                FrameProperties frame = null;
                boolean hasAttrs = false;
                // Only the first basedOn entry is considered.
                for (int i = 0; i < size; ++i) {
                    Element child = (Element) children.get(i);
                    if (child == null || !"basedOn".equalsIgnoreCase(child.getName())) {
                        continue;
                    }

                    String basedOn = child.attributeValue("val");
                    if (StringUtil.hasText(basedOn)) {
                        int baseHash = basedOn.hashCode();
                        // A basedOn that names the style itself, or a styleId not in the list, is
                        // ignored and the style is treated as having no base.
                        if (baseHash != hash) {
                            int baseIndex = styleHashes.indexOf(baseHash);
                            if (baseIndex >= 0) {
                                this.resolveStyle(baseIndex, count, styleHashes);
                                // The base contributes only its index through -307, not a copy of
                                // its attributes; its frame is the one thing copied, so this
                                // style's framePr can change it freely.
                                this.currentAttrs.setInt307((Integer) this.styleIdByHash.get(baseHash));
                                frame = (FrameProperties) this.paraPropsByHash.get(baseHash);
                                if (frame != null) {
                                    frame = FrameProperties.copy(frame);
                                }
                                hasAttrs = true;
                            }
                        }
                    }
                    break;
                }

                // With no usable base, a paragraph or other non-character style starts from the
                // docDefaults snapshot; character styles never do.
                if (!hasAttrs && !definition.pendingBreak && this.hasDocDefaults) {
                    this.currentAttrs.setEntries(this.defaultStyleAttrs); // choice: setEntries loads a short[] entry table, the inverse of the toArray() snapshot taken at line 2419
                    hasAttrs = true;
                }

                boolean hasName = false;
                boolean hasAliases = false;
                String aliases = null;

                // Child order matters only through currentAttrs: pPr and rPr write into it in
                // document order, after the base or default entries set above.
                for (int i = 0; i < size; ++i) {
                    Element child = (Element) children.get(i);
                    if (child != null) {
                        String name = child.getName();
                        if ("name".equalsIgnoreCase(name)) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                definition.name = value;
                                if (isCustom) {
                                    // A custom style never takes a built-in index; 4094 falls to
                                    // the else branch below and allocates a fresh index.
                                    styleId = 4094;
                                } else {
                                    styleId = this.builtinStyleIndex(value.hashCode());
                                }

                                // Built-in index rules. The built-in number goes to -271. Built-in
                                // 65 takes fixed index 10, 0 to 9 keep their number, and any other
                                // number gets a fresh index. For example, built-in 3 stays 3,
                                // while built-in 40 becomes 15 on the first allocation and -271
                                // holds 40.
                                if (styleId >= 0 && styleId < 4094) {
                                    this.currentAttrs.put(-271, styleId);
                                    if (styleId == 65) {
                                        styleId = 10;
                                    } else if (styleId < 0 || styleId > 9) {
                                        styleId = this.nextStyleId++;
                                    }

                                    // A second style mapping to a fixed index that is already
                                    // defined becomes an alias of it. The attributes gathered so
                                    // far are dropped, and the first style's definition stays.
                                    if (this.definedStyleIds.contains(styleId)) {
                                        this.currentAttrs.clear();
                                        this.styleIdByHash.put(hash, Integer.valueOf(styleId));
                                        this.styleElementsById.remove(hash);
                                        return;
                                    }

                                    hasAttrs = true;
                                } else {
                                    // Unknown names, with builtinStyleIndex giving 4094, get a
                                    // fresh index and no -271 entry.
                                    styleId = this.nextStyleId++;
                                }

                                hasName = true;
                            }
                        } else if ("aliases".equalsIgnoreCase(name)) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                // Aliases are kept with a leading comma so that appending them to
                                // the name gives "Name,alias1,alias2".
                                aliases = "," + value;
                                hasAliases = true;
                            }
                        } else if ("next".equalsIgnoreCase(name)) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                // Only the hash of the next style is stored; writeStyleSheet
                                // resolves it to an index once every style is known.
                                definition.start = value.hashCode();
                            }
                        } else if ("autoRedefine".equalsIgnoreCase(name)) {
                            definition.visible = true;
                        } else if ("pPr".equalsIgnoreCase(name)) {
                            // pPr is parsed in style mode: its entries stay in currentAttrs and
                            // the returned frame carries the base frame forward with this style's
                            // framePr changes.
                            frame = this.parseParaProps(child, null, frame, true);
                            hasAttrs = true;
                        } else if ("rPr".equalsIgnoreCase(name)) {
                            // A null attribute set is allowed because, in style mode,
                            // parseRunProps only adds to currentAttrs.
                            this.parseRunProps(child, (SimpleAttributeSet) null, true);
                            hasAttrs = true;
                        }
                    }
                }

                // A style with no usable name still gets a fresh index and the placeholder name
                // "Style".
                if (!hasName) {
                    definition.name = "Style";
                    styleId = this.nextStyleId++;
                }

                // The frame is encoded into the style's own attributes and also stored for styles
                // and paragraphs that refer to this hash.
                if (frame != null) {
                    this.currentAttrs.setPageSetup(CellUtil.encodeFrame(frame));
                    this.paraPropsByHash.put(hash, frame);
                    hasAttrs = true;
                }

                if (hasAttrs) {
                    // Snapshot then clear, so the next style starts from an empty currentAttrs.
                    attrs = this.currentAttrs.toArray();
                    definition.model.setAttributes(attrs);
                    this.currentAttrs.clear();
                    // Index 0 is the style whose size parseSectionProps uses as the grid font
                    // size.
                    if (styleId == 0) {
                        this.defaultFontSize = this.styleModel.getFontSize(definition.model);
                    }
                } else {
                    attrs = null;
                }

                if (hasAliases) {
                    definition.name = definition.name + aliases;
                }
            } else {
                attrs = null;
            }

            // Character styles are never taken as the default paragraph style.
            if (!definition.pendingBreak && isDefault) {
                this.defaultParaStyleId = styleId;
            }

            if (attrs != null) {
                // Storing the attributes in the values table lets attribute lookups that follow
                // -307 find this style while later styles are still being parsed.
                this.currentAttrs.values.put(styleId, attrs); // choice: the style table that findInt follows through -307
                this.styleWriter.setValue(50, styleId + 2, attrs);
            }

            this.styleIdByHash.put(hash, Integer.valueOf(styleId));
            // If a list level named this style in its pStyle, that level receives the style index;
            // this needs numbering to be parsed first.
            if (this.pStyleLevels != null) {
                int[] levels = (int[]) this.pStyleLevels.get(hash);
                if (levels != null) {
                    ((TextStyle) this.styleWriter.getRaw(levels[1] + 53, levels[0])).setIntValue(styleId);
                }
            }

            // Index bookkeeping: every index that gets a definition is listed once in
            // definedStyleIds, and styleCount grows to cover it.
            this.styleDefsById.put(styleId, definition);
            if (!this.definedStyleIds.contains(styleId)) {
                this.definedStyleIds.add(styleId);
            }

            if (this.styleCount < styleId + 1) {
                this.styleCount = styleId + 1;
            }

            this.styleElementsById.remove(hash);
        } catch (Exception e) {
            // An exception is logged and this style is left unfinished; parseStyles carries on
            // with the next one.
            ShapeUtil.logException(e);
        }

    }


    /**
     * Stores the edited text and the offsets through setChars and setDataBytes. A '%' followed by
     * 1 to 9 is replaced in place; any other '%' is kept and its next character is skipped. Each
     * offset is the position just after the replaced placeholder in the edited text. For example,
     * "%1.%2." becomes the characters 0, '.', 1, '.' with offsets 1 and 3. Only the first nine
     * placeholders record an offset.
     */
    private void parseLevelText(TextStyle level, String text) {
        this.textBuffer.clear();
        this.textBuffer.append(text);
        byte[] offsets = new byte[9];
        int length = text.length();
        int pos = 0;
        int count = 0;

        // Replaces each "%n" placeholder by the level index n - 1 and records its offset.
        while (pos < length) {
            // pos < length - 1 makes sure a character follows the '%' before it is read.
            if ('%' == this.textBuffer.charAt(pos) && pos < length - 1) {
                int next = pos + 1;
                int digit = this.textBuffer.charAt(next);
                if (digit > 48 && digit <= 57) {
                    // Removing the '%' shortens the text by one, which is why length is decreased;
                    // the digit then moves to pos and is overwritten.
                    this.textBuffer.delete(pos, next);
                    --length;
                    digit -= 49;
                    this.textBuffer.setCharAt(pos, (char) digit);
                    if (count > -1 && count < 9) {
                        offsets[count] = (byte) next;
                        ++count;
                    }
                    // pos is not advanced. The next pass sees the replaced character, a value from
                    // 0 to 8 that is never '%', and steps past it.
                    continue;
                }

                pos = next;
                continue;
            }
            ++pos;
        }

        level.setChars(this.textBuffer.toCharArray());
        level.setDataBytes(offsets);
    }


    /**
     * Reads a level's pPr: a "num" tab sets the level's first-line indent and clears the flag, and
     * ind sets the two indents below. Only the first tab child of tabs is checked.
     */
    private void parseLevelIndent(TextStyle level, Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("tabs".equalsIgnoreCase(name)) {
                    Element tab = child.element("tab");
                    if (tab != null && "num".equalsIgnoreCase(tab.attributeValue("val"))) {
                        String pos = tab.attributeValue("pos");
                        if (StringUtil.hasText(pos)) {
                            level.setFlagged(false); // choice: w:legacy flag, as first-commit NumberingParser:717/814
                            level.setFirstLineIndent(NumberParser2.parseInt(pos, 0));
                        }
                    }
                } else if ("ind".equalsIgnoreCase(name)) {
                    // The left value goes to setRightIndent, and the computed first-line position
                    // goes to setLeftIndent.
                    String left = child.attributeValue("left");
                    int leftIndent;
                    if (StringUtil.hasText(left)) {
                        leftIndent = NumberParser2.parseInt(left, 0);
                        level.setRightIndent(leftIndent);
                    } else {
                        leftIndent = 0;
                    }

                    String hanging = child.attributeValue("hanging");
                    int firstLine;
                    // hanging is taken from left and firstLine is added to it; for example, left
                    // 720 with hanging 360 gives 360. With neither attribute the level's
                    // setLeftIndent is left unchanged.
                    if (StringUtil.hasText(hanging)) {
                        firstLine = leftIndent - NumberParser2.parseInt(hanging, 0);
                    } else {
                        String firstLineValue = child.attributeValue("firstLine");
                        if (!StringUtil.hasText(firstLineValue)) {
                            continue;
                        }

                        firstLine = leftIndent + NumberParser2.parseInt(firstLineValue, 0);
                    }

                    level.setLeftIndent(firstLine);
                }
            }
        }

    }


    /**
     * Builds the section column layout in points from a cols element. Twentieths are divided by
     * 20, so space 720 becomes 36. Only 2 to 31680 columns are handled; fewer leaves the section
     * single-column. Equal-width layouts come from computeEvenSpacing with the page width,
     * margins, gutter and gutter position. Otherwise each col gives a width and a following space.
     * The last column's space is always 0, and columns without a col element copy the previous
     * width and space.
     */
    private void parseColumns(Element element, float pageWidth, float leftMargin, float rightMargin, float gutter) {
        int num = NumberParser2.parseInt(element.attributeValue("num"), 1);
        if (num > 1 && num <= 31680) {
            float[] widths = new float[num];
            float[] spaces = new float[num];
            float space = Math.abs(NumberParser2.parseInt(element.attributeValue("space"), 720) / 20.0F);
            int filled = 0;
            spaces[0] = space;
            String equalWidthValue = element.attributeValue("equalWidth");
            // equalWidth holds when the attribute is missing or isFalseValue accepts it; sep is on
            // when isFalseValue accepts it.
            boolean equalWidth = !StringUtil.hasText(equalWidthValue) || ValueUtil.isFalseValue(equalWidthValue);
            boolean separator = ValueUtil.isFalseValue(element.attributeValue("sep"));
            if (!equalWidth) {
                List list = element.elements();
                columns:
                {
                    if (list != null) {
                        int size = list.size();
                        int next = 0;
                        // Example with num 3 and two col elements, w 2880 space 720 and w 1440
                        // with no space: widths come out 144, 72, 72 and spaces 36, 1.8, 0. The
                        // second space is the default 36 / 20, and the third column copies the
                        // second's width.
                        for (int i = 0; i < size; ++i) {
                            Element child = (Element) list.get(i);
                            if (child != null && "col".equalsIgnoreCase(child.getName())) {
                                widths[next] = Math.abs(NumberParser2.parseInt(child.attributeValue("w"), 0) / 20.0F);
                                filled = next + 1;
                                // The num-th col ends the scan and gets space 0, so extra col
                                // elements are ignored.
                                if (filled == num) {
                                    spaces[next] = 0.0F;
                                    break columns;
                                }

                                spaces[next] = Math.abs(NumberParser2.parseInt(child.attributeValue("space"), 36) / 20.0F);
                                next = filled;
                            }
                        }
                        filled = next;
                    }
                }

                for (; filled < num; ++filled) {
                    int previous = filled - 1;
                    widths[filled] = widths[previous];
                    if (filled == num - 1) {
                        spaces[filled] = 0.0F;
                    } else {
                        spaces[filled] = spaces[previous];
                    }
                }
            } else {
                // computeEvenSpacing returns the single width and receives the spaces array to
                // fill.
                widths[0] = AttributeTextBuilder.computeEvenSpacing(num, pageWidth, leftMargin, rightMargin, gutter, this.gutterPosition, spaces);
            }

            CellUtil.applyColumnLayout(this.currentAttrs, num, widths, spaces, equalWidth, separator);
        }

    }


    /**
     * Fills one side of a cell or table border. val none or nil gives style -2, a missing val
     * gives 0, and any other value is its index in borderStyles. An unknown value (index -1)
     * leaves the side untouched. sz counts eighths of a point and falls back to 2, a quarter
     * point, outside 1 to 48. Sides 4 and 6 share the insideH fields and 5 and 7 the insideV
     * fields, so a cell's tl2br and tr2bl diagonals are stored there.
     */
    private void parseBorderSide(Element element, int side, CellAttributes attrs) {
        String value = element.attributeValue("val");
        int style;
        if (StringUtil.hasText(value)) {
            if (!"none".equalsIgnoreCase(value) && !"nil".equalsIgnoreCase(value)) {
                style = ColorUtil.indexOf(OoxConstants.borderStyles, value);
            } else {
                style = -2;
            }
        } else {
            style = 0;
        }

        String sizeValue = element.attributeValue("sz");
        int size;
        if (!StringUtil.hasText(sizeValue) || (size = NumberParser2.parseInt(sizeValue, 0)) < 1 || size > 48) {
            size = 2;
        }

        String colorValue = element.attributeValue("color");
        com.android.a.a.g color;
        if (StringUtil.hasText(colorValue)) {
            color = this.colorResolver.getBorderColor(colorValue);
        } else {
            color = null;
        }

        if (style == -1) {
            return;
        }

        if (side == 0) {
            attrs.hasTopBorder = true;
            attrs.topBorderStyle = style;
            attrs.topBorderWidth = size / 8.0F;
            attrs.topBorderColor = color;
        } else if (side == 1) {
            attrs.hasLeftBorder = true;
            attrs.leftBorderStyle = style;
            attrs.leftBorderWidth = size / 8.0F;
            attrs.leftBorderColor = color;
        } else if (side == 2) {
            attrs.hasBottomBorder = true;
            attrs.bottomBorderStyle = style;
            attrs.bottomBorderWidth = size / 8.0F;
            attrs.bottomBorderColor = color;
        } else if (side == 3) {
            attrs.hasRightBorder = true;
            attrs.rightBorderStyle = style;
            attrs.rightBorderWidth = size / 8.0F;
            attrs.rightBorderColor = color;
        } else if (side == 4 || side == 6) {
            attrs.hasInsideHBorder = true;
            attrs.insideHBorderStyle = style;
            attrs.insideHBorderWidth = size / 8.0F;
            attrs.insideHBorderColor = color;
        } else if (side == 5 || side == 7) {
            attrs.hasInsideVBorder = true;
            attrs.insideVBorderStyle = style;
            attrs.insideVBorderWidth = size / 8.0F;
            attrs.insideVBorderColor = color;
        }

    }


    /**
     * Reads a table-wide default cell margin into the PropertySet. Only type dxa counts. The width
     * is clamped to 0 to 31680 and multiplied by 50, so 108 becomes 5400. Negative or unparsable
     * widths become 0, and other types leave the margin as it was.
     */
    private void parseCellWidth(Element element, int side, PropertySet part) {
        String type = element.attributeValue("type");
        if (StringUtil.hasText(type) && "dxa".equalsIgnoreCase(type)) {
            String width = element.attributeValue("w");
            if (StringUtil.hasText(width)) {
                int clamped = 0;
                int value = NumberParser2.parseInt(width, 0);
                if (value > 31680) {
                    clamped = 31680;
                } else if (value >= 0) {
                    clamped = value;
                }

                int scaled = clamped * 50;
                if (side == 0) {
                    part.topMargin = scaled;
                } else if (side == 1) {
                    part.leftMargin = scaled;
                } else if (side == 2) {
                    part.bottomMargin = scaled;
                } else if (side == 3) {
                    part.rightMargin = scaled;
                }
            }
        }

    }


    /**
     * Builds one list level as a TextStyle and stores it at table 53 + levelIndex under slot
     * numberingCount. That slot is the definition being parsed, because callers increment the
     * counter only after all its levels. Levels above 0 default to restarting after level
     * levelIndex, so level 3 defaults to marker 3; lvlRestart 1 to 8 overrides this, and any other
     * value clears it. withOverride applies startOverride after the children, so it beats the
     * level's own start.
     */
    private void parseLevel(Element element, int levelIndex, boolean withOverride) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        TextStyle level = new TextStyle(0);
        level.setDataBytes(new byte[9]);
        level.setChars(new char[0]);
        level.setType((byte) 0);
        if (levelIndex > 0) {
            level.setMarker((byte) levelIndex);
            level.setLocked(true);
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("start".equalsIgnoreCase(name)) {
                    level.setLevel(NumberParser2.parseInt(child.attributeValue("val"), 0));
                } else if ("numFmt".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    byte format;
                    // "none" becomes 127, and an unknown format falls back to index 0.
                    if ("none".equalsIgnoreCase(value)) {
                        format = Byte.MAX_VALUE;
                    } else {
                        int index = ColorUtil.indexOf(OoxConstants.numberFormats, value);
                        if (index < 0) {
                            index = 0;
                        }
                        format = (byte) index;
                    }

                    level.setType(format);
                } else if ("lvlRestart".equalsIgnoreCase(name)) {
                    int restart = NumberParser2.parseInt(child.attributeValue("val"), 0);
                    if (restart > 0 && restart < 9) {
                        level.setMarker((byte) restart);
                        level.setLocked(true);
                    } else {
                        level.setMarker((byte) 0);
                        level.setLocked(false);
                    }
                } else if ("pStyle".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // Links the style named by pStyle to this slot and level; resolveStyle
                        // writes the style index into the level when it builds that style.
                        if (this.pStyleLevels == null) {
                            this.pStyleLevels = new IntHashtable2(12);
                        }

                        this.pStyleLevels.put(value.hashCode(), new int[]{this.numberingCount, levelIndex});
                    }
                } else if ("isLgl".equalsIgnoreCase(name)) {
                    level.setWrapped(true);
                } else if ("suff".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if ("space".equalsIgnoreCase(value)) {
                        level.setKind((byte) 1); // the suffix kind, as first-commit NumberingParser:678 and the writers' getKind
                    } else if ("nothing".equalsIgnoreCase(value)) {
                        level.setKind((byte) 2);
                    }
                } else if ("lvlText".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        this.parseLevelText(level, value);
                    }
                } else if ("lvlPicBulletId".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (this.pictureBullets != null && StringUtil.hasText(value)) {
                        Element picture = this.pictureBullets.get(value);
                        if (picture != null) {
                            String path = this.savePictureBullet(picture);
                            if (StringUtil.hasText(path)) {
                                level.setType((byte) 23);
                                level.setDynamic(true);
                                level.setPath(path);
                                level.setGrouped(true);
                            }
                        }
                    }
                } else if ("legacy".equalsIgnoreCase(name)) {
                    // The flag comes from the legacy attribute of the legacy element: on when
                    // isFalseValue accepts it, off otherwise.
                    String value = child.attributeValue("legacy");
                    if (StringUtil.hasText(value) && ValueUtil.isFalseValue(value)) {
                        level.setFlagged(true); // choice: w:legacy flag, as first-commit NumberingParser:717/814
                    } else {
                        level.setFlagged(false);
                    }
                } else if ("lvlJc".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Values other than center and right leave the spacing mode at its default.
                    if ("center".equalsIgnoreCase(value)) {
                        level.setSpacingMode((byte) 1);
                    } else if ("right".equalsIgnoreCase(value)) {
                        level.setSpacingMode((byte) 2);
                    }
                } else if ("pPr".equalsIgnoreCase(name)) {
                    this.parseLevelIndent(level, child);
                } else if ("rPr".equalsIgnoreCase(name)) {
                    // Level run properties go to a fresh set in non-style mode. parseRunProps then
                    // snapshots and clears currentAttrs itself, so nothing leaks into the next
                    // style or paragraph.
                    SimpleAttributeSet runAttrs = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
                    this.parseRunProps(child, runAttrs, false);
                    level.setRanges(runAttrs.getAttributes(this.document));
                }
            }
        }

        if (withOverride) {
            int override = this.startOverride;
            if (override > -1) {
                level.setLevel(override);
            }
        }

        this.styleWriter.setValue(levelIndex + 53, this.numberingCount, level);
    }


    /**
     * Copies cell-level properties into the CellAttributes. vAlign top, center and bottom map to
     * 0, 1 and 2. Shading counts only when buildCellShading returns a value above -1. nowrap
     * clears both wrapText and hasWrapText. An exception is logged and leaves the attributes
     * partly filled.
     */
    private void parseCellProps(Element element, CellAttributes attrs) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("vAlign".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            if ("top".equalsIgnoreCase(value)) {
                                attrs.hasVerticalAlign = true;
                                attrs.verticalAlign = 0;
                            } else if ("center".equalsIgnoreCase(value)) {
                                attrs.hasVerticalAlign = true;
                                attrs.verticalAlign = 1;
                            } else if ("bottom".equalsIgnoreCase(value)) {
                                attrs.hasVerticalAlign = true;
                                attrs.verticalAlign = 2;
                            }
                        }
                    } else if ("tcBorders".equalsIgnoreCase(name)) {
                        this.parseCellBorders(child, attrs, false);
                    } else if ("shd".equalsIgnoreCase(name)) {
                        attrs.shading = this.buildCellShading(child);
                        if (attrs.shading > -1) {
                            attrs.hasShading = true;
                        }
                    } else if ("tcMar".equalsIgnoreCase(name)) {
                        this.parseCellMargins(child, attrs);
                    } else if ("nowrap".equalsIgnoreCase(name)) {
                        attrs.wrapText = false;
                        attrs.hasWrapText = false;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }


    /**
     * Routes each child to parseBorderSide by name. Table borders accept insideH and insideV as
     * sides 4 and 5; cell borders accept the diagonals tl2br and tr2bl as sides 6 and 7. Any other
     * name is skipped.
     */
    private void parseCellBorders(Element element, CellAttributes attrs, boolean isTable) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                int side;
                if ("top".equalsIgnoreCase(name)) {
                    this.parseBorderSide(child, 0, attrs);
                } else {
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else if ("right".equalsIgnoreCase(name)) {
                        side = 3;
                    } else if (isTable && "insideH".equalsIgnoreCase(name)) {
                        side = 4;
                    } else if (isTable && "insideV".equalsIgnoreCase(name)) {
                        side = 5;
                    } else if (!isTable && "tl2br".equalsIgnoreCase(name)) {
                        side = 6;
                    } else {
                        if (isTable || !"tr2bl".equalsIgnoreCase(name)) {
                            continue;
                        }

                        side = 7;
                    }

                    this.parseBorderSide(child, side, attrs);
                }
            }
        }

    }


    /**
     * Fills the whole-table part and the band sizes from tblPr. Only dxa lengths are read for
     * indent and cell spacing. An exception is logged and keeps what was parsed before it.
     */
    private void parseTableProps(Element element, PropertyGroups props) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("jc".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            if ("left".equalsIgnoreCase(value)) {
                                props.wholeTable.alignment = 0;
                            } else if ("center".equalsIgnoreCase(value)) {
                                props.wholeTable.alignment = 1;
                            } else if ("right".equalsIgnoreCase(value)) {
                                props.wholeTable.alignment = 2;
                            }
                        }
                    } else if ("tblInd".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StringUtil.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String width = child.attributeValue("w");
                            if (StringUtil.hasText(width)) {
                                // The indent goes through normalizeAngle with limit 21600. 4464
                                // stays 4464, 70000 wraps to 4464, and -30000 ends outside plus or
                                // minus 21600 and becomes 0.
                                props.wholeTable.indent = NumberParser2.parseInt(width, 0);
                                props.wholeTable.indent = this.normalizeAngle(props.wholeTable.indent, 21600);
                            }
                        }
                    } else if ("tblBorders".equalsIgnoreCase(name)) {
                        this.parseCellBorders(child, props.wholeTable.borders, true);
                    } else if ("tblCellSpacing".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StringUtil.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String width = child.attributeValue("w");
                            if (StringUtil.hasText(width)) {
                                props.wholeTable.cellSpacing = NumberParser2.parseInt(width, 0);
                                // Cell spacing is clamped only at the top; negative values are
                                // kept.
                                if (props.wholeTable.cellSpacing > 31680) {
                                    props.wholeTable.cellSpacing = 31680;
                                }
                            }
                        }
                    } else if ("tblCellMar".equalsIgnoreCase(name)) {
                        this.parseTableCellMargins(child, props.wholeTable);
                    } else if ("tblLayout".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StringUtil.hasText(type) && "fixed".equalsIgnoreCase(type)) {
                            props.wholeTable.autoFit = false;
                        }
                    } else if ("tblStyleRowBandSize".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            props.rowBandSize = NumberParser2.parseInt(value, 0);
                        }
                    } else if ("tblStyleColBandSize".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            props.colBandSize = NumberParser2.parseInt(value, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }


    /**
     * Parses the children of one tblStylePr into its PropertySet: trPr gives row flags and tcPr
     * gives cell properties.
     */
    private void parseRowProps(Element element, PropertySet part) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("trPr".equalsIgnoreCase(name)) {
                    this.parseRowFlags(child, part);
                } else if ("tcPr".equalsIgnoreCase(name)) {
                    this.parseCellProps(child, part.cellAttrs);
                }
            }
        }

    }


    /**
     * Handles pPrChange. It records a revision of type 17, parses the earlier paragraph properties
     * into their own set, and stores them under 16362 with the revision ids only when they differ
     * from the current ones. It runs after parseParaProps has snapshotted and cleared
     * currentAttrs, so the nested parse starts clean.
     */
    private void parseParaRevision(Element element, SimpleAttributeSet attrs) {
        int[] ids = this.parseRevisionIds(element, 17, attrs);
        Element paraProps = element.element("pPr");
        if (paraProps != null) {
            SimpleAttributeSet previousAttrs = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
            this.parseParaProps(paraProps, previousAttrs, null, false);
            // If the earlier properties name no style, style 0 is set as their base, so both sets
            // are compared with a style present.
            if (!AttributeTextBuilder.hasAttribute(previousAttrs, -307, this.document)) {
                this.styleModel.setBasedStyle(previousAttrs, 0);
            }

            short[] current = attrs.getAttributes(this.document);
            short[] previous = previousAttrs.getAttributes(this.document);
            if (AttributeTextBuilder.computeStyleDiff(current, previous, this.document).getCount() != 0) {
                // 268435469 is the kind under which the earlier attribute array is added to the
                // attribute table.
                AttributeTextBuilder.setAttribute(attrs, 16362, this.attrFactory.addAttributes(previous, 268435469));
                this.styleModel.setRevision(attrs, ids);
            }
        }

    }


    /**
     * Builds one border line and returns it as a copy; val none or nil, an unknown style or sz not
     * above 0 give the empty attributes. The width is sz in eighths of a point, so 12 gives 1.5.
     * borderAttrs is cleared on entry, while borderSpacingAttrs is not: each side adds its
     * distance, a space in points defaulting to 1 for top and bottom and 4 for left and right,
     * plus the shared shadow flag. With several sides, the last one parsed decides the shadow.
     * Side 4 adds no distance.
     */
    private short[] parseBorderLine(Element element, int side) {
        this.borderAttrs.clear();
        String value = element.attributeValue("val");
        if (!"none".equalsIgnoreCase(value) && !"nil".equalsIgnoreCase(value)) {
            int style = ColorUtil.indexOf(OoxConstants.borderStyles, value);
            if (style == -1) {
                return DefaultAttrs.emptyAttrs;
            }

            float size = NumberParser2.parseInt(element.attributeValue("sz"), 0);
            if (size <= 0.0F) {
                return DefaultAttrs.emptyAttrs;
            }

            this.borderAttrs.setFloat203(size / 8.0F);
            String space = element.attributeValue("space");
            if (side == 0) {
                float spacing = NumberParser2.parseInt(space, 1);
                this.borderSpacingAttrs.setFloat24(spacing); // choice: -24, the top border distance (STAttrStyleManager.setBorderDistanceTop)
            } else if (side == 1) {
                float spacing = NumberParser2.parseInt(space, 4);
                this.borderSpacingAttrs.setFloat26(spacing); // choice: -26, the left border distance (STAttrStyleManager.setBorderDistanceLeft)
            } else if (side == 2) {
                float spacing = NumberParser2.parseInt(space, 1);
                this.borderSpacingAttrs.setFloat23(spacing); // choice: -23, the bottom border distance (STAttrStyleManager.setBorderDistanceBottom)
            } else if (side == 3) {
                float spacing = NumberParser2.parseInt(space, 4);
                this.borderSpacingAttrs.setFloat25(spacing); // choice: -25, the right border distance (STAttrStyleManager.setBorderDistanceRight)
            }

            String color = element.attributeValue("color");
            if (StringUtil.hasText(color)) {
                this.borderAttrs.setColor204(this.colorResolver.getBorderColor(color));
            }

            if (ValueUtil.isFalseValue(element.attributeValue("shadow"))) {
                this.borderSpacingAttrs.setFlag15(true); // choice: -15, the border shadow in the border settings (STAttrStyleManager.setBorderHasShadow)
                // With a shadow, the bottom and right lines use the line type from
                // BorderShadingUtil.toLineType instead of the plain style.
                if (side == 2 || side == 3) {
                    style = BorderShadingUtil.toLineType(style);
                }
            } else {
                this.borderSpacingAttrs.setFlag15(false); // choice: -15, the border shadow in the border settings (STAttrStyleManager.setBorderHasShadow)
            }

            this.borderAttrs.setInt205(style);
            return this.borderAttrs.toArray();
        }
        return DefaultAttrs.emptyAttrs;
    }


    /**
     * Maps the String.hashCode of a style name to a built-in style index; resolveStyle passes
     * value.hashCode() of the name element. Any hash not listed gives 4094, which resolveStyle
     * treats as no built-in match. A different name with the same hash would get the same index.
     */
    private int builtinStyleIndex(int nameHash) {
        switch (nameHash) {
            case -2065843651:
                return 80;
            case -2065843650:
                return 81;
            case -2018643632:
                return 50;
            case -2018643631:
                return 51;
            case -2018643630:
                return 52;
            case -2018643629:
                return 53;
            case -1995853768:
                return 74;
            case -1955878649:
                return 0;
            case -1930765344:
                return 65;
            case -1809176356:
                return 100;
            case -1808112969:
                return 87;
            case -1763773291:
                return 63;
            case -1653724626:
                return 95;
            case -1637944225:
                return 96;
            case -1539704762:
                return 85;
            case -1532207206:
                return 39;
            case -1504271404:
                return 79;
            case -1479679009:
                return 102;
            case -1338885629:
                return 90;
            case -1316668154:
                return 73;
            case -1310467881:
                return 89;
            case -1268861541:
                return 32;
            case -1246070876:
                return 36;
            case -1235111430:
                return 41;
            case -1221270899:
                return 31;
            case -1217415016:
                return 64;
            case -1215538364:
                return 94;
            case -1167798594:
                return 153;
            case -1124846296:
                return 46;
            case -1097120533:
                return 66;
            case -1074097888:
                return 84;
            case -970783656:
                return 35;
            case -699268981:
                return 38;
            case -692393440:
                return 43;
            case -597939690:
                return 86;
            case -565790152:
                return 42;
            case -415399567:
                return 77;
            case -178273815:
                return 68;
            case -130371167:
                return 67;
            case 2122702:
                return 76;
            case 2368702:
                return 47;
            case 80818744:
                return 62;
            case 89897965:
                return 29;
            case 103652300:
                return 45;
            case 232975683:
                return 78;
            case 318339317:
                return 40;
            case 455768046:
                return 101;
            case 552573414:
                return 34;
            case 651518660:
                return 48;
            case 732465009:
                return 104;
            case 762651192:
                return 75;
            case 905253068:
                return 97;
            case 905258338:
                return 98;
            case 995088651:
                return 49;
            case 1066631432:
                return 99;
            case 1253996956:
                return 88;
            case 1476612276:
                return 33;
            case 1542251511:
                return 91;
            case 1686875106:
                return 103;
            case 1796730750:
                return 30;
            case 1938994693:
                return 28;
            case 1971923840:
                return 37;
            case 2073378107:
                return 106;
            case 2097346794:
                return 44;
            case -1497512355:
                return 58;
            case -1497512354:
                return 59;
            case -1497512353:
                return 60;
            case -1497512352:
                return 61;
            case -955791914:
                return 54;
            case -955791913:
                return 55;
            case -955791912:
                return 56;
            case -955791911:
                return 57;
            case -732638861:
                return 82;
            case -732638860:
                return 83;
            case -209712749:
                return 1;
            case -209712748:
                return 2;
            case -209712747:
                return 3;
            case -209712746:
                return 4;
            case -209712745:
                return 5;
            case -209712744:
                return 6;
            case -209712743:
                return 7;
            case -209712742:
                return 8;
            case -209712741:
                return 9;
            case 110531417:
                return 19;
            case 110531418:
                return 20;
            case 110531419:
                return 21;
            case 110531420:
                return 22;
            case 110531421:
                return 23;
            case 110531422:
                return 24;
            case 110531423:
                return 25;
            case 110531424:
                return 26;
            case 110531425:
                return 27;
            case 477556667:
                return 69;
            case 477556668:
                return 70;
            case 477556669:
                return 71;
            case 477556670:
                return 72;
            case 1943289955:
                return 10;
            case 1943289956:
                return 11;
            case 1943289957:
                return 12;
            case 1943289958:
                return 13;
            case 1943289959:
                return 14;
            case 1943289960:
                return 15;
            case 1943289961:
                return 16;
            case 1943289962:
                return 17;
            case 1943289963:
                return 18;
            default:
                return 4094;
        }
    }


    /**
     * Parses a table style into PropertyGroups and stores it under the style hash, even when the
     * style has no children. The name gives the built-in table index. tblPr, trPr and tcPr fill
     * the whole-table part. Each known tblStylePr type gets a fresh PropertySet, so a repeated
     * type keeps only its last occurrence, and unknown types are skipped.
     */
    private void parseTableStyle(Element element, int hash) {
        PropertyGroups props = new PropertyGroups();
        List list = element.elements();
        if (list != null) {
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("name".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            this.tableStyleIds.put(hash, Integer.valueOf(this.builtinTableIndex(value.hashCode())));
                        }
                    } else if ("tblPr".equalsIgnoreCase(name)) {
                        this.parseTableProps(child, props);
                    } else if ("trPr".equalsIgnoreCase(name)) {
                        this.parseRowFlags(child, props.wholeTable);
                    } else if ("tcPr".equalsIgnoreCase(name)) {
                        this.parseCellProps(child, props.wholeTable.cellAttrs);
                    } else if ("tblStylePr".equalsIgnoreCase(name)) {
                        String type = child.attributeValue("type");
                        if (StringUtil.hasText(type)) {
                            PropertySet part;
                            if ("firstRow".equalsIgnoreCase(type)) {
                                props.firstRow = new PropertySet();
                                part = props.firstRow;
                            } else if ("lastRow".equalsIgnoreCase(type)) {
                                props.lastRow = new PropertySet();
                                part = props.lastRow;
                            } else if ("firstCol".equalsIgnoreCase(type)) {
                                props.firstCol = new PropertySet();
                                part = props.firstCol;
                            } else if ("lastCol".equalsIgnoreCase(type)) {
                                props.lastCol = new PropertySet();
                                part = props.lastCol;
                            } else if ("band1Vert".equalsIgnoreCase(type)) {
                                props.band1Vert = new PropertySet();
                                part = props.band1Vert;
                            } else if ("band2Vert".equalsIgnoreCase(type)) {
                                props.band2Vert = new PropertySet();
                                part = props.band2Vert;
                            } else if ("band1Horz".equalsIgnoreCase(type)) {
                                props.band1Horz = new PropertySet();
                                part = props.band1Horz;
                            } else if ("band2Horz".equalsIgnoreCase(type)) {
                                props.band2Horz = new PropertySet();
                                part = props.band2Horz;
                            } else if ("neCell".equalsIgnoreCase(type)) {
                                props.neCell = new PropertySet();
                                part = props.neCell;
                            } else if ("nwCell".equalsIgnoreCase(type)) {
                                props.nwCell = new PropertySet();
                                part = props.nwCell;
                            } else if ("seCell".equalsIgnoreCase(type)) {
                                props.seCell = new PropertySet();
                                part = props.seCell;
                            } else {
                                if (!"swCell".equalsIgnoreCase(type)) {
                                    continue;
                                }

                                props.swCell = new PropertySet();
                                part = props.swCell;
                            }

                            this.parseRowProps(child, part);
                        }
                    }
                }
            }
        }

        this.tableStyleProps.put(hash, props);
    }


    /**
     * Sets one side of a cell's own margin with its has-flag. Only type dxa counts. The value is
     * clamped to 0 to 31680 and multiplied by 50, so w 108 gives 5400; other types leave the side
     * unset.
     */
    private void parseMarginSide(Element element, int side, CellAttributes attrs) {
        String type = element.attributeValue("type");
        if (StringUtil.hasText(type) && "dxa".equalsIgnoreCase(type)) {
            String width = element.attributeValue("w");
            if (StringUtil.hasText(width)) {
                int clamped = 0;
                int value = NumberParser2.parseInt(width, 0);
                if (value > 31680) {
                    clamped = 31680;
                } else if (value >= 0) {
                    clamped = value;
                }

                int scaled = clamped * 50;
                if (side == 0) {
                    attrs.hasTopMargin = true;
                    attrs.topMargin = scaled;
                } else if (side == 1) {
                    attrs.hasLeftMargin = true;
                    attrs.leftMargin = scaled;
                } else if (side == 2) {
                    attrs.hasBottomMargin = true;
                    attrs.bottomMargin = scaled;
                } else if (side == 3) {
                    attrs.hasRightMargin = true;
                    attrs.rightMargin = scaled;
                }
            }
        }

    }


    /**
     * Routes top, left, bottom and right to parseMarginSide; other names are ignored.
     */
    private void parseCellMargins(Element element, CellAttributes attrs) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                int side;
                if ("top".equalsIgnoreCase(name)) {
                    this.parseMarginSide(child, 0, attrs);
                } else {
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else {
                        if (!"right".equalsIgnoreCase(name)) {
                            continue;
                        }

                        side = 3;
                    }

                    this.parseMarginSide(child, side, attrs);
                }
            }
        }

    }


    /**
     * Marks repeated header rows and rows that may not split. Only the presence of an element
     * counts; its val is not read.
     */
    private void parseRowFlags(Element element, PropertySet part) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("tblHeader".equalsIgnoreCase(name)) {
                        part.repeatHeader = true;
                    } else if ("cantSplit".equalsIgnoreCase(name)) {
                        part.canSplit = false;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }


    /**
     * Run counterpart of parseParaRevision: it records type 12 and stores the earlier run
     * properties under 16362 with kind 268435470, only when they differ from the current ones.
     */
    private void parseRunRevision(Element element, SimpleAttributeSet attrs) {
        int[] ids = this.parseRevisionIds(element, 12, attrs);
        Element runProps = element.element("rPr");
        if (runProps != null) {
            SimpleAttributeSet previousAttrs = new SimpleAttributeSet(DefaultAttrs.emptyAttrs);
            // The earlier properties go into their own set in non-style mode, which snapshots and
            // clears currentAttrs on its own; the outer parseRunProps has already cleared it.
            this.parseRunProps(runProps, previousAttrs, false);
            short[] current = attrs.getAttributes(this.document);
            short[] previous = previousAttrs.getAttributes(this.document);
            if (AttributeTextBuilder.computeStyleDiff(current, previous, this.document).getCount() != 0) {
                AttributeTextBuilder.setAttribute(attrs, 16362, this.attrFactory.addAttributes(previous, 268435470));
                this.styleModel.setRevision(attrs, ids);
            }
        }

    }


    /**
     * Maps the String.hashCode of a table style name to a built-in table index; unknown hashes
     * give 0.
     */
    private int builtinTableIndex(int nameHash) {
        switch (nameHash) {
            case -1880191843:
                return 1;
            case -1880191842:
                return 2;
            case -1880191841:
                return 3;
            case -1223407828:
                return 4;
            case -1174608043:
                return 20;
            case 1074483809:
                return 19;
            case 2105041273:
                return 32;
            case -585996644:
                return 21;
            case -585996643:
                return 22;
            case -585996642:
                return 23;
            case 439090857:
                return 24;
            case 439090858:
                return 25;
            case 439090859:
                return 26;
            case 439090860:
                return 27;
            case 439090861:
                return 28;
            case 439090862:
                return 29;
            case 439090863:
                return 30;
            case 439090864:
                return 31;
            case 574238209:
                return 12;
            case 574238210:
                return 13;
            case 574238211:
                return 14;
            case 574238212:
                return 15;
            case 574238213:
                return 16;
            case 574238214:
                return 17;
            case 574238215:
                return 18;
            case 1228721557:
                return 9;
            case 1228721558:
                return 10;
            case 1228721559:
                return 11;
            case 1551019537:
                return 5;
            case 1551019538:
                return 6;
            case 1551019539:
                return 7;
            case 1551019540:
                return 8;
            default:
                return 0;
        }
    }


    /**
     * Routes the sides of tblCellMar to parseCellWidth, which writes the PropertySet's default
     * cell margins.
     */
    private void parseTableCellMargins(Element element, PropertySet part) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                int side;
                if ("top".equalsIgnoreCase(name)) {
                    this.parseCellWidth(child, 0, part);
                } else {
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else {
                        if (!"right".equalsIgnoreCase(name)) {
                            continue;
                        }

                        side = 3;
                    }

                    this.parseCellWidth(child, side, part);
                }
            }
        }

    }


    /**
     * Returns a space followed by the field switch at the format's index in pageNumberFormats; an
     * unknown format uses index 0.
     */
    private String formatLevelSuffix(String format) {
        int index = ColorUtil.indexOf(OoxConstants.pageNumberFormats, format);
        int safeIndex = index == -1 ? 0 : index;
        return " " + DocFormatConstants.fieldSwitches[safeIndex];
    }


    /**
     * Maps the font-table family name to 1 to 5 for roman, swiss, modern, script and decorative,
     * and to 0 for anything else.
     */
    private byte parseFontFamily(String family) {
        if ("roman".equalsIgnoreCase(family)) {
            return 1;
        } else if ("swiss".equalsIgnoreCase(family)) {
            return 2;
        } else if ("modern".equalsIgnoreCase(family)) {
            return 3;
        } else if ("script".equalsIgnoreCase(family)) {
            return 4;
        } else {
            return (byte) ("decorative".equalsIgnoreCase(family) ? 5 : 0);
        }
    }


    /**
     * Writes the style sheet once every style is resolved, since a next style may name a later
     * style. Each name gets a one-digit prefix: 0 for character, 1 for other, plus 2 with
     * autoRedefine. For example, a paragraph style "Heading" with autoRedefine is stored as
     * "3Heading". The names go to table 50 slot 0, indexed by style index, and unused indexes stay
     * null. Names are changed in place, so a second call would prefix them again.
     */
    private void writeStyleSheet() {
        int[] ids = this.styleDefsById.keys();
        String[] names = new String[this.styleCount];

        for (int id : ids) {
            RunState definition = (RunState) this.styleDefsById.get(id);
            String prefixed;
            if (definition.pendingBreak) {
                if (definition.visible) {
                    prefixed = Integer.toString(2) + definition.name;
                } else {
                    prefixed = Integer.toString(0) + definition.name;
                }
            } else {
                if (definition.visible) {
                    prefixed = Integer.toString(3) + definition.name;
                } else {
                    prefixed = Integer.toString(1) + definition.name;
                }
            }

            definition.name = prefixed;
            names[id] = definition.name;
            Integer next;
            // The follow style is the index of the next style when that style exists and has a
            // definition; otherwise a style follows itself.
            if (definition.start != -1 && (next = (Integer) this.styleIdByHash.get(definition.start)) != null && next.intValue() >= 0
                    && this.styleDefsById.containsKey(next.intValue())) {
                this.styleModel.setFollowStyle(definition.model, next);
            } else {
                this.styleModel.setFollowStyle(definition.model, id);
            }

            // The attributes are written again because setFollowStyle changed the model after
            // resolveStyle stored its first copy.
            this.styleWriter.setValue(50, id + 2, definition.model.getAttributes(this.document));
        }

        this.styleWriter.setValue(50, 0, names);
        // Indexes 0, 1, 2, 3 and 10 are always listed as defined, whether or not the document has
        // them.
        if (!this.definedStyleIds.contains(0)) {
            this.definedStyleIds.add(0);
        }

        if (!this.definedStyleIds.contains(1)) {
            this.definedStyleIds.add(1);
        }

        if (!this.definedStyleIds.contains(2)) {
            this.definedStyleIds.add(2);
        }

        if (!this.definedStyleIds.contains(3)) {
            this.definedStyleIds.add(3);
        }

        if (!this.definedStyleIds.contains(10)) {
            this.definedStyleIds.add(10);
        }

        this.docAttrWriter.setValue(19, 4, this.definedStyleIds.toArray());
    }


    /**
     * Needs at least one character; the only caller passes a name that hasText accepted. For
     * example, "arial" gives "Arial".
     */
    private String capitalizeFirst(String text) {
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }


    /**
     * Returns the index for a styleId, or -1 when it is unknown or mapped to a negative value;
     * callers then leave -307 alone.
     */
    private int findStyleId(String styleName) {
        Integer id = (Integer) this.styleIdByHash.get(styleName.hashCode());
        if (id != null && id.intValue() >= 0) {
            return id;
        }
        return -1;
    }


    /**
     * Each known compat element sets its document flag on by being present; val is not read.
     */
    private void parseCompatSettings(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("adjustLineHeightInTable".equalsIgnoreCase(name)) {
                    this.documentSettings.setAdjustLineHeightInTable(true);
                } else if ("alignTablesRowByRow".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag375(true);
                } else if ("balanceSingleByteDoubleByteWidth".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag372(true);
                } else if ("noTabHangInd".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag376(true);
                } else if ("doNotBreakWrappedTables".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag68(true);
                } else if ("doNotExpandShiftReturn".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag56(true);
                } else if ("doNotUseHTMLParagraphAutoSpacing".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag374(true);
                } else if ("ulTrailSpace".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag1(true);
                }
            }
        }

    }


    /**
     * Footnote properties of a section go into currentAttrs and become part of that section's
     * snapshot. An unknown numFmt is skipped, numStart falls back to 1 when unparsable, numRestart
     * eachSect and eachPage give 1 and 2, and pos beneathText sets 1. Other values leave the
     * entries unset.
     */
    private void parseFootnoteProps(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("numFmt".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        int format = ColorUtil.indexOf(OoxConstants.numberFormats, value);
                        if (format >= 0) {
                            this.currentAttrs.setInt332(format); // choice: -332, the footnote number format (STAttrStyleManager.setFootNoteNumberFormat)
                        }
                    }
                } else if ("numStart".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        this.currentAttrs.setInt360(NumberParser2.parseInt(value, 1)); // choice: -360, the footnote start number (STAttrStyleManager.setFootNoteBeginNumber)
                    }
                } else if ("numRestart".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if ("eachSect".equalsIgnoreCase(value)) {
                        this.currentAttrs.setInt361B(1); // choice: -361 bits 1-2, the footnote restart (STAttrStyleManager.setFootNoteNumberType)
                    } else if ("eachPage".equalsIgnoreCase(value)) {
                        this.currentAttrs.setInt361B(2); // choice: -361 bits 1-2, the footnote restart (STAttrStyleManager.setFootNoteNumberType)
                    }
                } else if ("pos".equalsIgnoreCase(name)
                        && "beneathText".equalsIgnoreCase(child.attributeValue("val"))) {
                    this.currentAttrs.setInt361A(1); // choice: -361 bit 0, the footnote position (STAttrStyleManager.setFootNotePositionType)
                }
            }
        }

    }


    /**
     * Endnote counterpart of parseFootnoteProps, with no eachPage restart and no position.
     */
    private void parseEndnoteProps(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("numFmt".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        int format = ColorUtil.indexOf(OoxConstants.numberFormats, value);
                        if (format >= 0) {
                            this.currentAttrs.setInt331(format); // choice: -331, the endnote number format (STAttrStyleManager.setEndNoteNumberFormat)
                        }
                    }
                } else if ("numStart".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        this.currentAttrs.setInt358(NumberParser2.parseInt(value, 1)); // choice: -358, the endnote start number (STAttrStyleManager.setEndNoteBeginNumber)
                    }
                } else if ("numRestart".equalsIgnoreCase(name)
                        && "eachSect".equalsIgnoreCase(child.attributeValue("val"))) {
                    this.currentAttrs.setInt359B(1); // choice: -359 bits 1-2, the endnote restart (STAttrStyleManager.setEndNoteNumberType)
                }
            }
        }

    }


    /**
     * Builds a section's page borders into currentAttrs. The shared settings are display,
     * offsetFrom (page 1, else 0) and zOrder (back turns the front flag off). Each side from
     * parseBorderLine adds its spacing and shadow to borderSpacingAttrs. That set is cleared first
     * and stored under 151 last, so all four sides land in one settings array.
     */
    private void parsePageBorders(Element element) {
        this.borderSpacingAttrs.clear();
        String display = element.attributeValue("display");
        if ("firstPage".equalsIgnoreCase(display)) {
            this.borderSpacingAttrs.setFlag20(true); // choice: -20, borders on the first page (STAttrStyleManager.setBorderApplyToFirstPage)
        } else if ("notFirstPage".equalsIgnoreCase(display)) {
            this.borderSpacingAttrs.setFlag19(true); // choice: -19, borders on the other pages (STAttrStyleManager.setBorderApplyToOtherPage)
        }

        if ("page".equalsIgnoreCase(element.attributeValue("offsetFrom"))) {
            this.borderSpacingAttrs.setInt22(1); // choice: -22, the border distance origin (STAttrStyleManager.setBorderDistanceFrom)
        } else {
            this.borderSpacingAttrs.setInt22(0); // choice: -22, the border distance origin (STAttrStyleManager.setBorderDistanceFrom)
        }

        if ("back".equalsIgnoreCase(element.attributeValue("zOrder"))) {
            this.borderSpacingAttrs.setFlag18(false); // choice: -18, the border in front (STAttrStyleManager.setBorderIsInFront)
        } else {
            this.borderSpacingAttrs.setFlag18(true); // choice: -18, the border in front (STAttrStyleManager.setBorderIsInFront)
        }

        List list = element.elements();
        if (list != null) {
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("top".equalsIgnoreCase(name)) {
                        this.currentAttrs.setTabsE(this.parseBorderLine(child, 0));
                    } else if ("left".equalsIgnoreCase(name)) {
                        this.currentAttrs.setShortsG(this.parseBorderLine(child, 1));
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        this.currentAttrs.setShortsF(this.parseBorderLine(child, 2));
                    } else if ("right".equalsIgnoreCase(name)) {
                        this.currentAttrs.setShortsH(this.parseBorderLine(child, 3));
                    }
                }
            }
        }

        this.currentAttrs.setShorts151(this.borderSpacingAttrs.toArray()); // choice: 151, the border settings (STAttrStyleManager.setBorderSetting)
    }


    /**
     * Paragraph border counterpart of parsePageBorders, with the Between line (matched
     * case-insensitively) as side 4. With no children it returns before clearing, and 151 is left
     * unchanged.
     */
    private void parseParaBorders(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        this.borderSpacingAttrs.clear();
        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    this.currentAttrs.setTabsN(this.parseBorderLine(child, 0));
                } else if ("left".equalsIgnoreCase(name)) {
                    this.currentAttrs.setTabsP(this.parseBorderLine(child, 1));
                } else if ("bottom".equalsIgnoreCase(name)) {
                    this.currentAttrs.setTabsO(this.parseBorderLine(child, 2));
                } else if ("right".equalsIgnoreCase(name)) {
                    this.currentAttrs.setTabsQ(this.parseBorderLine(child, 3));
                } else if ("Between".equalsIgnoreCase(name)) {
                    this.currentAttrs.setTabsR(this.parseBorderLine(child, 4));
                }
            }
        }

        this.currentAttrs.setShorts151(this.borderSpacingAttrs.toArray()); // choice: 151, the border settings (STAttrStyleManager.setBorderSetting)
    }


    /**
     * Sets a run's main border under 51 and, when frame or shadow is on, a second border under
     * 150. An absent, none, nil, unknown or zero-size border sets both to null. The same
     * borderAttrs builds both: first with the toLineType style for the second border, then
     * overwritten with the plain style for the main one. This works because each toArray is a
     * separate copy.
     */
    private void parseRunBorder(Element element) {
        this.borderAttrs.clear();
        this.borderSpacingAttrs.clear();
        String value = element.attributeValue("val");
        if (!"none".equalsIgnoreCase(value) && !"nil".equalsIgnoreCase(value)) {
            int style = ColorUtil.indexOf(OoxConstants.borderStyles, value);
            if (style == -1) {
                this.currentAttrs.setTabsU(null); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
                this.currentAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
                return;
            }

            float size = NumberParser2.parseInt(element.attributeValue("sz"), 0);
            if (size <= 0.0F) {
                this.currentAttrs.setTabsU(null); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
                this.currentAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
                return;
            }

            this.borderAttrs.setFloat203(size / 8.0F);
            String color = element.attributeValue("color");
            if (StringUtil.hasText(color)) {
                this.borderAttrs.setColor204(this.colorResolver.getBorderColor(color));
            }

            boolean shadow = ValueUtil.isFalseValue(element.attributeValue("shadow"));
            this.borderSpacingAttrs.setFlag15(shadow); // choice: -15, the border shadow in the border settings (STAttrStyleManager.setBorderHasShadow)
            if (!ValueUtil.isFalseValue(element.attributeValue("frame")) && !shadow) {
                this.currentAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
            } else {
                this.borderAttrs.setInt205(BorderShadingUtil.toLineType(style));
                this.currentAttrs.setTabsV(this.borderAttrs.toArray()); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
            }

            this.borderAttrs.setInt205(style);
            this.currentAttrs.setTabsU(this.borderAttrs.toArray()); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
            this.currentAttrs.setShorts151(this.borderSpacingAttrs.toArray()); // choice: 151, the border settings (STAttrStyleManager.setBorderSetting)
            return;
        }
        this.currentAttrs.setTabsU(null); // choice: 51, the character border (STAttrStyleManager.setCharBorder)
        this.currentAttrs.setTabsV(null); // choice: 150, the second character border (STAttrStyleManager.setCharBorderTwo)
    }


    /**
     * Packs shading into a copy of borderAttrs: the pattern number from val, the pattern color and
     * the fill. Both colors go through getBorderColor even when the attribute is missing.
     */
    private short[] parseShading(Element element) {
        this.borderAttrs.clear();
        int pattern = this.parseShadingPattern(element.attributeValue("val"));
        this.borderAttrs.setInt230(pattern);
        com.android.a.a.g color = this.colorResolver.getBorderColor(element.attributeValue("color"));
        this.borderAttrs.setColor229(color);
        com.android.a.a.g fill = this.colorResolver.getBorderColor(element.attributeValue("fill"));
        this.borderAttrs.setColor212(fill);
        return this.borderAttrs.toArray();
    }


    /**
     * Turns a tabs element into cleared positions under 155, in points, and a packed tab set under
     * 145. Positions outside plus or minus 31680, or missing ones, are skipped. A repeated
     * position keeps its first occurrence. Stops are held as triples of position, alignment and
     * leader, and each new stop is inserted before the first larger position. The result is merged
     * with the tabs currentAttrs already holds, which may come from docDefaults.
     */
    private void parseTabStops(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        int size = list.size();
        short[] packed = null;
        IntArrayList clears = null;
        IntArrayList stops = null;
        int clearCount = 0;
        int stopCount = 0;

        // Cleared tab positions and tab stops (position, alignment, leader) are both kept sorted by position.
        tabLoop:
        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null && "tab".equalsIgnoreCase(child.getName())) {
                int pos = NumberParser2.parseInt(child.attributeValue("pos"), Integer.MIN_VALUE);
                if (pos <= 31680 && pos >= -31680) {
                    int alignment = this.parseTabAlignment(child.attributeValue("val"));
                    if (alignment == -1) {
                        // Positions past the last one are appended directly; only a position at or
                        // below the last scans for its insertion point.
                        if (clears != null && pos <= clears.get(clearCount - 1)) {
                            int j = 0;
                            while (true) {
                                if (j >= clearCount) {
                                    continue tabLoop;
                                }
                                int existing = clears.get(j);
                                if (existing > pos) {
                                    clears.insert(pos, j);
                                    break;
                                }
                                if (existing == pos) {
                                    continue tabLoop;
                                }
                                j++;
                            }
                        } else {
                            if (clears == null) {
                                clears = new IntArrayList(size);
                            }
                            clears.append(pos);
                        }
                        clearCount++;
                    } else {
                        int leader = this.parseEmphasisMark(child.attributeValue("leader"));
                        if (stops != null && pos <= stops.get(stopCount - 3)) {
                            int j = 0;
                            while (true) {
                                if (j >= stopCount) {
                                    continue tabLoop;
                                }
                                int existing = stops.get(j);
                                if (existing > pos) {
                                    // Inserting leader, then alignment, then position at the same
                                    // j leaves them in the order position, alignment, leader.
                                    stops.insert(leader, j);
                                    stops.insert(alignment, j);
                                    stops.insert(pos, j);
                                    break;
                                }
                                if (existing == pos) {
                                    continue tabLoop;
                                }
                                j += 3;
                            }
                        } else {
                            if (stops == null) {
                                stops = new IntArrayList(size * 3);
                            }
                            stops.append(pos);
                            stops.append(alignment);
                            stops.append(leader);
                        }
                        stopCount += 3;
                    }
                }
            }
        }

        short[] existingTabs = this.currentAttrs.getTabs();
        float[] clearPositions;
        if (clears != null) {
            clearPositions = new float[clearCount];
            for (int i = 0; i < clearCount; ++i) {
                clearPositions[i] = clears.get(i) / 20.0F;
            }
            this.currentAttrs.setFloats155(clearPositions); // choice: 155, the cleared tab positions (STAttrStyleManager.setDeletedTabset)
        } else {
            clearPositions = null;
        }

        if (stops != null) {
            packed = new short[stopCount];
            for (int i = 0; i < stopCount; i += 3) {
                // Each triple becomes the position in hundredths of a point at its first slot, and
                // alignment plus leader × 256 at its third. For example, pos 720, center with a
                // dot leader gives 3600 and 1 + 256 = 257.
                AttributeTextBuilder.setShortAt(packed, i, (int) (stops.get(i) * 100 / 20.0F));
                int flagsIndex = i + 2;
                packed[flagsIndex] = (short) (stops.get(i + 1) + (stops.get(flagsIndex) << 8));
            }
        }

        // Without existing tabs, the new stops are stored unmerged and the cleared positions are
        // stored only under 155.
        if (existingTabs != null && (clearPositions != null || packed != null)) {
            packed = emo.fc.oox.ColorUtil.mergeByPosition(packed, clearPositions, existingTabs);
        }

        if (packed != null) {
            this.currentAttrs.setTabsT(packed); // choice: 145, the tab set (STAttrStyleManager.setTabset)
        }

    }


    /**
     * Registers a num under its numId. A num with no lvlOverride, or with overrides that change
     * nothing, points at its abstract's slot. With overrides, the abstract's definition is cloned
     * into a new slot that remembers the abstract slot through setIndex, and each override with
     * ilvl 0 to 8 parses its lvl into that new slot. A num whose abstract is unknown is not
     * registered, so paragraphs naming it get list index -1.
     */
    private void parseNumInstance(Element element) {
        String numId = element.attributeValue("numId");
        if (!StringUtil.hasText(numId)) {
            return;
        }

        List list = element.elements();
        if (list == null) {
            return;
        }

        String abstractId = null;
        Vector overrides = new Vector<>();
        int size = list.size();
        int overrideCount = 0;

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("abstractNumId".equalsIgnoreCase(name)) {
                    abstractId = child.attributeValue("val");
                } else if ("lvlOverride".equalsIgnoreCase(name)) {
                    overrides.addElement(child);
                    ++overrideCount;
                }
            }
        }

        if (StringUtil.hasText(abstractId)) {
            Hashtable<String, Integer> index = this.abstractNumIndex;
            if (index != null) {
                Integer abstractIndex = index.get(abstractId);
                if (abstractIndex == null) {
                    return;
                }

                int baseIndex = abstractIndex;
                if (baseIndex < 0) {
                    return;
                }

                if (this.numIdIndex == null) {
                    this.numIdIndex = new Hashtable<>();
                }

                // No overrides means no new slot; both ids share the abstract's slot and levels.
                if (overrideCount == 0) {
                    this.numIdIndex.put(numId, baseIndex);
                    return;
                }

                RangeStyle definition = (RangeStyle) ((RangeStyle) this.styleWriter.getRaw(52, baseIndex)).clone();
                definition.setIndex(baseIndex);

                for (int i = 0; i < overrideCount; ++i) {
                    Element override = (Element) overrides.get(i);
                    int level = NumberParser2.parseInt(override.attributeValue("ilvl"), -1);
                    if (level >= 0 && level <= 8) {
                        // startOverride is reset for each override so one override's start never
                        // carries into the next.
                        this.startOverride = -1;
                        Element start = override.element("startOverride");
                        if (start != null) {
                            this.startOverride = NumberParser2.parseInt(start.attributeValue("val"), -1);
                        }

                        Element levelElement = override.element("lvl");
                        if (levelElement != null) {
                            this.parseLevel(levelElement, level, true);
                        }

                        if (this.startOverride > -1) {
                            definition.setCompact(true); // choice: a level start override restarts the list numbering
                        }
                    }
                }

                // Levels parsed above used numberingCount, the slot taken here, so the counter
                // moves only now.
                this.numIdIndex.put(numId, this.numberingCount);
                this.styleWriter.setValue(52, this.numberingCount++, definition);
            }
        }

    }


    /**
     * Stores one abstractNum in the next list slot. Its lvl children with ilvl 0 to 8 are written
     * first under that same slot. multilevel gives priority 0; any other multiLevelType gives 4,
     * with the tabbed flag for singleLevel only. nsid and tmpl are parsed with a "0x" prefix, and
     * an nsid that parses to 0 is not stored.
     */
    private void parseAbstractNum(Element element) {
        String abstractId = element.attributeValue("abstractNumId");
        if (!StringUtil.hasText(abstractId)) {
            return;
        }

        List list = element.elements();
        if (list == null) {
            return;
        }

        RangeStyle definition = new RangeStyle();
        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("lvl".equalsIgnoreCase(name)) {
                    int level = NumberParser2.parseInt(child.attributeValue("ilvl"), -1);
                    if (level >= 0 && level <= 8) {
                        this.parseLevel(child, level, false);
                    }
                } else if ("multiLevelType".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if ("multilevel".equalsIgnoreCase(value)) {
                        definition.setPriority((byte) 0);
                    } else {
                        boolean singleLevel = "singleLevel".equalsIgnoreCase(value);
                        definition.setPriority((byte) 4);
                        definition.setTabbed(singleLevel);
                    }
                } else if ("nsid".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        int listId = NumberParser2.parseInt("0x".concat(value), 0);
                        if (listId != 0) {
                            definition.setStart(listId);
                        }
                    }
                } else if ("tmpl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        definition.setEnd(NumberParser2.parseInt("0x".concat(value), 0)); // choice: template id kept in end, as first-commit NumberingParser:612
                    }
                }
            }
        }

        if (this.abstractNumIndex == null) {
            this.abstractNumIndex = new Hashtable<>();
        }

        this.abstractNumIndex.put(abstractId, this.numberingCount);
        this.styleWriter.setValue(52, this.numberingCount++, definition);
    }


    /**
     * Saves a picture bullet's image to a temporary file and returns its path, or null when any
     * step along pict, shape, imagedata, relationship id and target is missing. The target is
     * looked up as "/word/" + target among the part elements, and their base64 binaryData text is
     * decoded. The file extension is the part name's suffix after the last dot. A part with no
     * extension or no text is skipped, and the last matching part decides the path.
     */
    private String savePictureBullet(Element element) {
        if (this.relations == null) {
            return null;
        }

        Element shape = element.element("shape");
        if (shape == null) {
            return null;
        }

        Element imageData = shape.element("imagedata");
        if (imageData == null) {
            return null;
        }

        String relationId = imageData.attributeValue("id");
        if (!StringUtil.hasText(relationId)) {
            return null;
        }

        Relation relation = this.relations.findById(relationId);
        if (relation == null) {
            return null;
        }

        String target = relation.getTarget();
        if (!StringUtil.hasText(target)) {
            return null;
        }

        String partName = "/word/" + target;
        int size = this.partList.size();
        String path = null;

        for (int i = 0; i < size; ++i) {
            Element part = (Element) this.partList.get(i);
            if (part != null && "part".equals(part.getName())) {
                String name = part.attributeValue("name");
                if (StringUtil.hasText(name) && partName.equals(name)) {
                    int dot = name.lastIndexOf(".");
                    String extension;
                    if (dot != -1) {
                        dot++;
                        extension = name.substring(dot, name.length());
                    } else {
                        extension = null;
                    }

                    if (StringUtil.hasText(extension)) {
                        Element binaryData = part.element("binaryData");
                        if (binaryData != null) {
                            String text = binaryData.getText();
                            if (StringUtil.hasText(text)) {
                                path = FileUtil2.createTempPath("binData." + extension);
                                try {
                                    byte[] data = Base64.decode(text, 0);
                                    if (path != null) {
                                        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(path));
                                        stream.write(data, 0, data.length);
                                        stream.close();
                                    }
                                } catch (Exception e) {
                                    ShapeUtil.logException(e);
                                }
                            }
                        }
                    }
                }
            }
        }

        return path;
    }


    /**
     * Reads the first rPr under rPrDefault and the first pPr under pPrDefault in style mode, so
     * both add to currentAttrs. Their combined snapshot becomes defaultStyleAttrs. parseStyles
     * calls this while collecting styles, before any is resolved, so the element may appear
     * anywhere among the styles.
     */
    private void parseDocDefaults(Element element) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("rPrDefault".equalsIgnoreCase(name)) {
                        List defaults = child.elements();
                        if (defaults != null) {
                            int count = defaults.size();

                            for (int j = 0; j < count; ++j) {
                                Element props = (Element) defaults.get(j);
                                if (props != null && "rPr".equalsIgnoreCase(props.getName())) {
                                    this.hasDocDefaults = true;
                                    this.parseRunProps(props, (SimpleAttributeSet) null, true);
                                    break;
                                }
                            }
                        }
                    } else if ("pPrDefault".equalsIgnoreCase(name)) {
                        List defaults = child.elements();
                        if (defaults != null) {
                            int count = defaults.size();

                            for (int j = 0; j < count; ++j) {
                                Element props = (Element) defaults.get(j);
                                if (props != null && "pPr".equalsIgnoreCase(props.getName())) {
                                    this.hasDocDefaults = true;
                                    this.parseParaProps(props, null, null, true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            if (this.hasDocDefaults) {
                this.defaultStyleAttrs = this.currentAttrs.toArray();
                this.currentAttrs.clear();
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }


    /**
     * Adds one font-table entry, keyed by the capitalized name; an entry with no name is skipped,
     * and a repeated name keeps the first descriptor. panose needs at least 20 hex digits, read as
     * ten bytes; a shorter value throws and the font is not stored. The signature is 25 bytes: the
     * charset read so far, then usb0 to usb3, csb0 and csb1 as four bytes each, high byte first.
     * For example, usb0 "E0002AFF" gives E0, 00, 2A, FF.
     */
    private void parseFontEntry(Element element) {
        try {
            String name = element.attributeValue("name");
            if (StringUtil.hasText(name)) {
                String fontName = this.capitalizeFirst(name);
                byte[] panose = new byte[10];
                byte[] signature = null;
                List list = element.elements();
                if (list == null) {
                    return;
                }

                int size = list.size();
                String altName = fontName;
                byte family = 0;
                byte charset = 0;

                for (int i = 0; i < size; ++i) {
                    Element child = (Element) list.get(i);
                    if (child != null) {
                        String childName = child.getName();
                        if ("altName".equalsIgnoreCase(childName)) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                altName = value;
                            }
                        } else if ("panose1".equalsIgnoreCase(childName)) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                String hex = value.toLowerCase();

                                for (int j = 0; j < 10; ++j) {
                                    int offset = j * 2;
                                    int high = this.hexDigitValue(hex.charAt(offset)) << 4;
                                    panose[j] = (byte) (this.hexDigitValue(hex.charAt(offset + 1)) | high);
                                }
                            }
                        } else if ("charset".equalsIgnoreCase(childName)) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                charset = (byte) ColorUtil.parseHex("0x".concat(value), 0);
                            }
                        } else if ("family".equalsIgnoreCase(childName)) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                family = this.parseFontFamily(value);
                            }
                        } else if ("sig".equalsIgnoreCase(childName)) {
                            // signature[0] takes the charset parsed before the sig element; a
                            // charset element after sig does not reach it.
                            signature = new byte[25];
                            signature[0] = charset;
                            String usb0 = child.attributeValue("usb0");
                            if (StringUtil.hasText(usb0)) {
                                int bits = ColorUtil.parseHex("0x".concat(usb0), 0);
                                signature[1] = (byte) (bits >> 24 & 0xff);
                                signature[2] = (byte) (bits >> 16 & 0xff);
                                signature[3] = (byte) (bits >> 8 & 0xff);
                                signature[4] = (byte) (bits & 0xff);
                            }

                            String usb1 = child.attributeValue("usb1");
                            if (StringUtil.hasText(usb1)) {
                                int bits = ColorUtil.parseHex("0x".concat(usb1), 0);
                                signature[5] = (byte) (bits >> 24 & 0xff);
                                signature[6] = (byte) (bits >> 16 & 0xff);
                                signature[7] = (byte) (bits >> 8 & 0xff);
                                signature[8] = (byte) (bits & 0xff);
                            }

                            String usb2 = child.attributeValue("usb2");
                            if (StringUtil.hasText(usb2)) {
                                int bits = ColorUtil.parseHex("0x".concat(usb2), 0);
                                signature[9] = (byte) (bits >> 24 & 0xff);
                                signature[10] = (byte) (bits >> 16 & 0xff);
                                signature[11] = (byte) (bits >> 8 & 0xff);
                                signature[12] = (byte) (bits & 0xff);
                            }

                            String usb3 = child.attributeValue("usb3");
                            if (StringUtil.hasText(usb3)) {
                                int bits = ColorUtil.parseHex("0x".concat(usb3), 0);
                                signature[13] = (byte) (bits >> 24 & 0xff);
                                signature[14] = (byte) (bits >> 16 & 0xff);
                                signature[15] = (byte) (bits >> 8 & 0xff);
                                signature[16] = (byte) (bits & 0xff);
                            }

                            String csb0 = child.attributeValue("csb0");
                            if (StringUtil.hasText(csb0)) {
                                int bits = ColorUtil.parseHex("0x".concat(csb0), 0);
                                signature[17] = (byte) (bits >> 24 & 0xff);
                                signature[18] = (byte) (bits >> 16 & 0xff);
                                signature[19] = (byte) (bits >> 8 & 0xff);
                                signature[20] = (byte) (bits & 0xff);
                            }

                            String csb1 = child.attributeValue("csb1");
                            if (StringUtil.hasText(csb1)) {
                                int bits = ColorUtil.parseHex("0x".concat(csb1), 0);
                                signature[21] = (byte) (bits >> 24 & 0xff);
                                signature[22] = (byte) (bits >> 16 & 0xff);
                                signature[23] = (byte) (bits >> 8 & 0xff);
                                signature[24] = (byte) (bits & 0xff);
                            }
                        }
                    }
                }

                // Without sig, the signature is the single charset byte.
                byte[] signatureBytes = signature == null ? new byte[]{charset} : signature;
                if (!this.fontTable.containsKey(fontName)) {
                    // Storing any font turns on collection of the font names runs use.
                    this.collectFonts = true;
                    this.fontTable.put(fontName, new FontDescriptor(panose, fontName, family, altName, signatureBytes));
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }


    protected int getTableStyleIndex(int hash) {
        Integer index = (Integer) this.tableStyleIds.get(hash);
        return index != null ? index.intValue() : 0;
    }


    /**
     * Reduces value modulo 65536 to whichever of its two values, with or without 65536 added or
     * taken away, lies within plus or minus limit, and returns 0 when neither does. With limit
     * 31680: 40000 gives -25536, 70000 gives 4464, -40000 gives 25536, and 33000 gives 0 because
     * -32536 is past -31680.
     */
    protected int normalizeAngle(int value, int limit) {
        int wrapped = value % 65536;
        int lower = -limit;
        if (wrapped < lower) {
            wrapped += 65536;
            if (wrapped <= limit) {
                return wrapped;
            }
        } else {
            if (wrapped <= limit) {
                return wrapped;
            }
            wrapped -= 65536;
            if (wrapped >= lower) {
                return wrapped;
            }
        }

        return 0;
    }


    /**
     * Maps a shading val to a pattern number; lengths outside 4 to 21 and unknown names give 0.
     * pctN for N from 1 to 95 gives (N + 4) / 5 + (N + 35) / 25 in integer arithmetic. pct10 gives
     * 2 + 1 = 3, pct50 gives 10 + 3 = 13, and pct95 gives 19 + 5 = 24; other percentages give 0.
     * thinDiagCross and diagCross both give 53.
     */
    protected int parseShadingPattern(String pattern) {
        int length = pattern.length();
        if (length >= 4 && length <= 21) {
            if ("clear".equalsIgnoreCase(pattern)) {
                return 0;
            }
            if ("solid".equalsIgnoreCase(pattern)) {
                return 1;
            }
            if (pattern.regionMatches(true, 0, "pct", 0, 3)) {
                int percent = NumberParser2.parseInt(pattern.substring(3), -1);
                if (percent >= 1 && percent <= 95) {
                    return (percent + 4) / 5 + (percent + 35) / 25;
                }
                return 0;
            }
            if ("horzCross".equalsIgnoreCase(pattern)) {
                return 57;
            }
            if ("diagCross".equalsIgnoreCase(pattern)) {
                return 53;
            }
            if ("horzStripe".equalsIgnoreCase(pattern)) {
                return 36;
            }
            if ("vertStripe".equalsIgnoreCase(pattern)) {
                return 35;
            }
            if ("diagStripe".equalsIgnoreCase(pattern)) {
                return 28;
            }
            if ("reverseDiagStripe".equalsIgnoreCase(pattern)) {
                return 27;
            }
            if ("thinHorzStripe".equalsIgnoreCase(pattern)) {
                return 32;
            }
            if ("thinVertStripe".equalsIgnoreCase(pattern)) {
                return 31;
            }
            if ("thinReverseDiagStripe".equalsIgnoreCase(pattern)) {
                return 25;
            }
            if ("thinDiagStripe".equalsIgnoreCase(pattern)) {
                return 26;
            }
            if ("thinHorzCross".equalsIgnoreCase(pattern)) {
                return 55;
            }
            if ("thinDiagCross".equalsIgnoreCase(pattern)) {
                return 53;
            }
        }
        return 0;
    }


    /**
     * Parses a pPr and returns the frame built on baseFrame. In style mode the entries stay in
     * currentAttrs for resolveStyle to snapshot. Otherwise they are snapshotted into attrs and
     * cleared before three steps that reuse currentAttrs: the section properties, the
     * paragraph-mark rPr into defaultRunAttrs, and pPrChange. Indents are gathered during the
     * child loop and settled after it, because a value in twentieths, a value in characters and
     * inherited character indents decide together what is stored.
     */
    protected FrameProperties parseParaProps(Element element, SimpleAttributeSet attrs, FrameProperties baseFrame, boolean isStyle) {
        FrameProperties frame = baseFrame;
        try {
            List list = element.elements();
            if (list == null) {
                return frame;
            }

            // A paragraph starts with style 0 and a copy of that style's frame. -1955878649 is the
            // hash builtinStyleIndex maps to index 0. pStyle below replaces both.
            if (!isStyle) {
                this.currentAttrs.setInt307(0);
                frame = (FrameProperties) this.paraPropsByHash.get(-1955878649);
                if (frame != null) {
                    frame = FrameProperties.copy(frame);
                }
            }

            int size = list.size();
            Element sectionProps = null;
            Element tabs = null;
            Element runProps = null;
            Element change = null;
            // left, right and firstLine hold twentieths after normalizeAngle. Each hasX flag
            // records that the attribute was given, and each charsNonZero flag that a non-zero
            // character count was stored directly.
            boolean hasRight = false;
            boolean rightCharsNonZero = false;
            boolean hasRightChars = false;
            int right = 0;
            int firstLine = 0;
            boolean hasFirstLine = false;
            boolean firstLineCharsNonZero = false;
            boolean hasFirstLineChars = false;
            boolean hasNumPr = false;
            Integer listIndex = null;
            byte listLevel = -1;
            int left = 0;
            boolean hasLeft = false;
            boolean leftCharsNonZero = false;
            boolean hasLeftChars = false;
            boolean isFirstLineAttr = false;

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child == null) {
                    continue;
                }

                String name = child.getName();
                // Other jc values, such as start or end, leave the alignment unset.
                if ("jc".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        if ("left".equalsIgnoreCase(value)) {
                            this.currentAttrs.setAlignment(0);
                        } else if ("center".equalsIgnoreCase(value)) {
                            this.currentAttrs.setAlignment(1);
                        } else if ("right".equalsIgnoreCase(value)) {
                            this.currentAttrs.setAlignment(2);
                        } else if ("both".equalsIgnoreCase(value)) {
                            this.currentAttrs.setAlignment(3);
                        } else if ("distribute".equalsIgnoreCase(value)) {
                            this.currentAttrs.setAlignment(4);
                        }
                    }
                } else if ("textAlignment".equalsIgnoreCase(name)) { // choice: font alignment codes (auto 4, top 0, centre 1, baseline 2, bottom 3) go to -317 as MsoStyleImporter.setChineseAlignType
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        if ("auto".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt317(4);
                        } else if ("top".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt317(0);
                        } else if ("center".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt317(1);
                        } else if ("baseline".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt317(2);
                        } else if ("bottom".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt317(3);
                        }
                    }
                } else if ("ind".equalsIgnoreCase(name)) {
                    String leftValue = child.attributeValue("left");
                    if (StringUtil.hasText(leftValue)) {
                        // Indents use normalizeAngle with limit 31680, so 40000 becomes -25536 and
                        // 33000 becomes 0.
                        left = this.normalizeAngle(NumberParser2.parseInt(leftValue, 0), 31680);
                        hasLeft = true;
                    }

                    String leftChars = child.attributeValue("leftChars");
                    if (StringUtil.hasText(leftChars)) {
                        // Character counts are in hundredths, so leftChars 200 is two characters.
                        // A zero count stores nothing but still sets hasLeftChars, which the rules
                        // after the loop use to override an inherited character indent.
                        int chars = NumberParser2.parseInt(leftChars, 0);
                        if (chars != 0) {
                            int normalized = this.normalizeAngle(chars, 31680);
                            this.currentAttrs.setFloat327B(normalized / 100.0F); // choice: -327 with low bit 1, the left indent in characters (as the hangingChars branch packs -325)
                            leftCharsNonZero = true;
                        }
                        hasLeftChars = true;
                    }

                    String rightValue = child.attributeValue("right");
                    if (StringUtil.hasText(rightValue)) {
                        right = this.normalizeAngle(NumberParser2.parseInt(rightValue, 0), 31680);
                        hasRight = true;
                    }

                    String rightChars = child.attributeValue("rightChars");
                    if (StringUtil.hasText(rightChars)) {
                        int chars = NumberParser2.parseInt(rightChars, 0);
                        if (chars != 0) {
                            int normalized = this.normalizeAngle(chars, 31680);
                            this.currentAttrs.setFloat326B(normalized / 100.0F); // choice: -326 with low bit 1, the right indent in characters (isAutoIndent reads the bit)
                            hasRightChars = true;
                            rightCharsNonZero = true;
                        } else {
                            hasRightChars = true;
                        }
                    }

                    String hanging = child.attributeValue("hanging");
                    if (StringUtil.hasText(hanging)) {
                        // hanging is stored as a negative first-line value; firstLine counts only
                        // when hanging is absent, and isFirstLineAttr records which one was used.
                        firstLine = this.normalizeAngle(-NumberParser2.parseInt(hanging, 0), 31680);
                        hasFirstLine = true;
                    } else {
                        String firstLineValue = child.attributeValue("firstLine");
                        if (StringUtil.hasText(firstLineValue)) {
                            firstLine = this.normalizeAngle(NumberParser2.parseInt(firstLineValue, 0), 31680);
                            hasFirstLine = true;
                            isFirstLineAttr = true;
                        }
                    }

                    String hangingChars = child.attributeValue("hangingChars");
                    if (StringUtil.hasText(hangingChars)) {
                        int chars = NumberParser2.parseInt(hangingChars, 0);
                        if (chars != 0) {
                            int normalized = this.normalizeAngle(chars, 31680);
                            // -325 packs the value shifted left by one, with bit 0 set for a
                            // character count. hangingChars 200 gives -200 << 1 | 1 = -399, and
                            // firstLineChars 200 gives 401.
                            this.currentAttrs.put(-325, -normalized << 1 | 1);
                            firstLineCharsNonZero = true;
                        }
                        hasFirstLineChars = true;
                    } else {
                        String firstLineChars = child.attributeValue("firstLineChars");
                        if (StringUtil.hasText(firstLineChars)) {
                            int chars = NumberParser2.parseInt(firstLineChars, 0);
                            if (chars != 0) {
                                int normalized = this.normalizeAngle(chars, 31680);
                                this.currentAttrs.put(-325, normalized << 1 | 1);
                                firstLineCharsNonZero = true;
                            }
                            hasFirstLineChars = true;
                        }
                    }
                } else if ("outlineLvl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // outlineLvl 0 to 8 is stored as 1 to 9; any other value, including the
                        // default 9 when unparsable, stores 0.
                        int level = NumberParser2.parseInt(value, 9);
                        if (level >= 0 && level <= 8) {
                            this.currentAttrs.setOutlineLevel(level + 1);
                        } else {
                            this.currentAttrs.setOutlineLevel(0);
                        }
                    }
                } else if ("adjustRightInd".equalsIgnoreCase(name)) {
                    // Every on/off element below follows one pattern: a val with text that
                    // isFalseValue rejects calls the setter with false, and a missing val or one
                    // isFalseValue accepts calls it with true. wordWrap is the one case with the
                    // arguments reversed.
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag320B(false);
                    } else {
                        this.currentAttrs.setFlag320B(true);
                    }
                } else if ("spacing".equalsIgnoreCase(name)) {
                    String before = child.attributeValue("before");
                    if (StringUtil.hasText(before)) {
                        // before and after are clamped to 0 to 31680 twentieths and stored in
                        // points, so 240 becomes 12.
                        int value = NumberParser2.parseInt(before, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }

                        this.currentAttrs.setFloat324(value / 20.0F);
                    }

                    String after = child.attributeValue("after");
                    if (StringUtil.hasText(after)) {
                        int value = NumberParser2.parseInt(after, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }

                        this.currentAttrs.setFloat323(value / 20.0F);
                    }

                    String beforeLines = child.attributeValue("beforeLines");
                    if (StringUtil.hasText(beforeLines)) {
                        // beforeLines and afterLines are hundredths of a line, clamped the same
                        // way; 100 becomes 1.
                        int value = NumberParser2.parseInt(beforeLines, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }

                        this.currentAttrs.setFloat324B(value / 100.0F);
                    }

                    String afterLines = child.attributeValue("afterLines");
                    if (StringUtil.hasText(afterLines)) {
                        int value = NumberParser2.parseInt(afterLines, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }

                        this.currentAttrs.setFloat323B(value / 100.0F);
                    }

                    String beforeAuto = child.attributeValue("beforeAutospacing");
                    if (StringUtil.hasText(beforeAuto)) {
                        if (!ValueUtil.isFalseValue(beforeAuto)) {
                            this.currentAttrs.setFlag309(false); // choice: -309, space before is auto (STAttrStyleManager.setParaIsBeforeSpaceAuto)
                        } else {
                            this.currentAttrs.setFlag309(true); // choice: -309, space before is auto (STAttrStyleManager.setParaIsBeforeSpaceAuto)
                        }
                    }

                    String afterAuto = child.attributeValue("afterAutospacing");
                    if (StringUtil.hasText(afterAuto)) {
                        if (!ValueUtil.isFalseValue(afterAuto)) {
                            this.currentAttrs.setFlag308(false); // choice: -308, space after is auto (STAttrStyleManager.setParaIsAfterSpaceAuto)
                        } else {
                            this.currentAttrs.setFlag308(true); // choice: -308, space after is auto (STAttrStyleManager.setParaIsAfterSpaceAuto)
                        }
                    }

                    String lineRuleValue = child.attributeValue("lineRule");
                    int lineRule;
                    if (StringUtil.hasText(lineRuleValue)) {
                        // auto maps to 5, atLeast to 3, and exact or any other value to 4. A
                        // missing rule is auto (ECMA-376 17.3.1.33), as in WmlPropertyReader.
                        if ("auto".equalsIgnoreCase(lineRuleValue)) {
                            lineRule = 5;
                        } else if (!"exact".equalsIgnoreCase(lineRuleValue)
                                && "atLeast".equalsIgnoreCase(lineRuleValue)) {
                            lineRule = 3;
                        } else {
                            lineRule = 4;
                        }
                    } else {
                        lineRule = 5;
                    }

                    String lineValue = child.attributeValue("line");
                    // A negative line always means an exact or at-least height of its size, capped
                    // at 31680: type 3 when lineRule was exact or unknown (4), type 4 otherwise.
                    // For example, line -240 with lineRule exact gives type 3 and 12 points.
                    if (StringUtil.hasText(lineValue)) {
                        int line = NumberParser2.parseInt(lineValue, 0);
                        if (line < 0) {
                            if (lineRule == 4) {
                                this.currentAttrs.setInt322(3);
                            } else {
                                this.currentAttrs.setInt322(4);
                            }

                            if (line < -31680) {
                                line = -31680;
                            }

                            this.currentAttrs.setFloat321(-line / 20.0F);
                        } else {
                            int clamped = 31680;
                            if (line <= 31680) {
                                clamped = line;
                            }

                            // For auto spacing, 240, 360 and 480 map to types 0, 1 and 2; any
                            // other value is type 5 with a multiple of value / 240, so 276 gives
                            // 1.15. Exact and at-least store their rule with value / 20 points, so
                            // 300 gives 15.
                            if (lineRule != 4 && lineRule != 3) {
                                if (clamped == 240) {
                                    this.currentAttrs.setInt322(0);
                                } else if (clamped == 360) {
                                    this.currentAttrs.setInt322(1);
                                } else if (clamped != 480) {
                                    this.currentAttrs.setInt322(5);
                                    this.currentAttrs.setFloat321(clamped / 240.0F);
                                } else {
                                    this.currentAttrs.setInt322(2);
                                }
                            } else {
                                this.currentAttrs.setInt322(lineRule);
                                this.currentAttrs.setFloat321(clamped / 20.0F);
                            }
                        }
                    }
                } else if ("contextualSpacing".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag320A(false);
                    } else {
                        this.currentAttrs.setFlag320A(true);
                    }
                } else if ("snapToGrid".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag320C(false);
                    } else {
                        this.currentAttrs.setFlag320C(true);
                    }
                } else if ("widowControl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag319A(false);
                    } else {
                        this.currentAttrs.setFlag319A(true);
                    }
                } else if ("keepNext".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag319C(false);
                    } else {
                        this.currentAttrs.setFlag319C(true);
                    }
                } else if ("keepLines".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag319B(false);
                    } else {
                        this.currentAttrs.setFlag319B(true);
                    }
                } else if ("pageBreakBefore".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag319D(false);
                    } else {
                        this.currentAttrs.setFlag319D(true);
                    }
                } else if ("suppressLineNumbers".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag319E(false);
                    } else {
                        this.currentAttrs.setFlag319E(true);
                    }
                } else if ("suppressAutoHyphens".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag319F(false);
                    } else {
                        this.currentAttrs.setFlag319F(true);
                    }
                } else if ("kinsoku".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag318A(false);
                    } else {
                        this.currentAttrs.setFlag318A(true);
                    }
                } else if ("wordWrap".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag318B(true);
                    } else {
                        this.currentAttrs.setFlag318B(false);
                    }
                } else if ("overflowPunct".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag318C(false);
                    } else {
                        this.currentAttrs.setFlag318C(true);
                    }
                } else if ("topLinePunct".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag318D(false);
                    } else {
                        this.currentAttrs.setFlag318D(true);
                    }
                } else if ("autoSpaceDE".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag318E(false);
                    } else {
                        this.currentAttrs.setFlag318E(true);
                    }
                } else if ("autoSpaceDN".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag318F(false);
                    } else {
                        this.currentAttrs.setFlag318F(true);
                    }
                } else if ("bidi".equalsIgnoreCase(name)) {
                    // The same pattern as the flags above, with 0 where they pass false and 1
                    // where they pass true.
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setInt8(0);
                    } else {
                        this.currentAttrs.setInt8(1);
                    }
                } else if ("tabs".equalsIgnoreCase(name)) {
                    // Tabs are parsed after the loop, once the other properties are already in
                    // currentAttrs.
                    tabs = child;
                } else if ("numPr".equalsIgnoreCase(name)) {
                    // List numbering needs parseNumbering to have run. Once numIdIndex exists, a
                    // slot exists, and parseNumbering has then created listUsedFlags with one
                    // entry per slot.
                    if (this.numIdIndex != null) {
                        Element numId = child.element("numId");
                        if (numId != null) {
                            String value = numId.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                listIndex = this.numIdIndex.get(value);
                            }

                            Element ilvl = child.element("ilvl");
                            if (ilvl != null) {
                                listLevel = (byte) NumberParser2.parseInt(ilvl.attributeValue("val"), 0);
                            }

                            if (listIndex != null) {
                                this.currentAttrs.setInt10(listIndex.intValue()); // choice: -10, the paragraph list index (STAttrStyleManager.setBNIndex)
                                // An ilvl outside 0 to 8, or a missing ilvl, becomes level 0.
                                if (listLevel < 0 || listLevel > 8) {
                                    listLevel = 0;
                                }

                                this.currentAttrs.setByte54(listLevel); // choice: -54, the list level (STAttrStyleManager.setBNLevel)
                                // Marks both the slot used and, when the slot is a num with
                                // overrides, the abstract slot it was cloned from.
                                int baseIndex = ((RangeStyle) this.styleWriter.getRaw(52, listIndex.intValue())).getIndex();
                                if (baseIndex > -1) {
                                    this.listUsedFlags[baseIndex] = true;
                                }

                                this.listUsedFlags[listIndex.intValue()] = true;
                            } else {
                                // An unknown numId stores list index -1, which still counts as a
                                // numPr for the indent rules below.
                                listIndex = -1;
                                this.currentAttrs.setInt10(-1); // choice: -10, the paragraph list index (STAttrStyleManager.setBNIndex)
                            }

                            hasNumPr = true;
                        }
                    }
                } else if ("pBdr".equalsIgnoreCase(name)) {
                    this.parseParaBorders(child);
                } else if ("shd".equalsIgnoreCase(name)) {
                    this.currentAttrs.setTabsS(this.parseShading(child)); // choice: 154, the paragraph shading (STAttrStyleManager.setParaShading)
                } else if ("framePr".equalsIgnoreCase(name)) {
                    // framePr changes the inherited frame copy, or a new frame when there is none.
                    if (frame == null) {
                        frame = new FrameProperties();
                    }

                    String dropCap = child.attributeValue("dropCap");
                    if (StringUtil.hasText(dropCap)) {
                        if ("drop".equalsIgnoreCase(dropCap)) {
                            frame.dropCap = 1;
                        } else if ("margin".equalsIgnoreCase(dropCap)) {
                            frame.dropCap = 2;
                        }
                    }

                    String lines = child.attributeValue("lines");
                    if (StringUtil.hasText(lines)) {
                        // Drop-cap lines are clamped to 1 to 10.
                        int value = NumberParser2.parseInt(lines, 0);
                        if (value < 1) {
                            value = 1;
                        } else if (value > 10) {
                            value = 10;
                        }

                        frame.lines = (byte) value;
                    }

                    String widthValue = child.attributeValue("w");
                    if (StringUtil.hasText(widthValue)) {
                        // w 0 means an automatic width; other widths are clamped to 1 to 31680
                        // twentieths.
                        int value = NumberParser2.parseInt(widthValue, 0);
                        if (value == 0) {
                            frame.autoWidth = true;
                        } else {
                            if (value < 1) {
                                value = 1;
                            } else if (value > 31680) {
                                value = 31680;
                            }

                            frame.autoWidth = false;
                            frame.width = value;
                        }
                    }

                    String heightRule = child.attributeValue("hRule");
                    boolean exactHeight;
                    if (StringUtil.hasText(heightRule)) {
                        if ("exact".equalsIgnoreCase(heightRule)) {
                            exactHeight = true;
                        } else {
                            if ("auto".equalsIgnoreCase(heightRule)) {
                                frame.autoHeight = true;
                            }
                            exactHeight = false;
                        }
                    } else {
                        exactHeight = false;
                    }

                    String heightValue = child.attributeValue("h");
                    if (StringUtil.hasText(heightValue)) {
                        // h is reduced modulo 32768, and values above 31680 move down by 32768.
                        // Results from -1087 to 0 mean an automatic height, so h 32000 becomes
                        // -768 and is automatic. Other heights are kept positive for exact and
                        // stored negated otherwise, so h 400 is 400 with hRule exact and -400 with
                        // atLeast or no rule.
                        int height = NumberParser2.parseInt(heightValue, 0) % 32768;
                        if (height > 31680) {
                            height -= 32768;
                        }

                        if (height > -1088 && height <= 0) {
                            frame.autoHeight = true;
                        } else {
                            if (height < 0) {
                                height += 32768;
                            }

                            frame.autoHeight = false;
                            if (!exactHeight) {
                                height = -height;
                            }

                            frame.height = height;
                        }
                    }

                    String horizontalAnchor = child.attributeValue("hAnchor");
                    if (StringUtil.hasText(horizontalAnchor)) {
                        if ("margin".equalsIgnoreCase(horizontalAnchor)) {
                            frame.horizontalAnchor = 1;
                        } else if ("page".equalsIgnoreCase(horizontalAnchor)) {
                            frame.horizontalAnchor = 2;
                        }
                    }

                    String verticalAnchor = child.attributeValue("vAnchor");
                    if (StringUtil.hasText(verticalAnchor)) {
                        frame.hasVerticalAnchor = true;
                        if ("page".equalsIgnoreCase(verticalAnchor)) {
                            frame.verticalAnchor = 1;
                        } else if ("text".equalsIgnoreCase(verticalAnchor)) {
                            frame.verticalAnchor = 2;
                        }
                    }

                    String xValue = child.attributeValue("x");
                    if (StringUtil.hasText(xValue)) {
                        frame.x = (short) this.normalizeAngle(NumberParser2.parseInt(xValue, 0), 31680);
                    }

                    String yValue = child.attributeValue("y");
                    if (StringUtil.hasText(yValue)) {
                        frame.hasY = true;
                        frame.y = (short) this.normalizeAngle(NumberParser2.parseInt(yValue, 0), 31680);
                    }

                    // xAlign and yAlign are read after x and y, so an alignment keyword replaces a
                    // numeric position with its negative code.
                    String xAlign = child.attributeValue("xAlign");
                    if (StringUtil.hasText(xAlign)) {
                        if ("right".equalsIgnoreCase(xAlign)) {
                            frame.x = -8;
                        } else if ("center".equalsIgnoreCase(xAlign)) {
                            frame.x = -4;
                        } else if ("inside".equalsIgnoreCase(xAlign)) {
                            frame.x = -12;
                        } else if ("outside".equalsIgnoreCase(xAlign)) {
                            frame.x = -16;
                        }
                    }

                    String yAlign = child.attributeValue("yAlign");
                    if (StringUtil.hasText(yAlign)) {
                        frame.hasY = true;
                        if ("top".equalsIgnoreCase(yAlign)) {
                            frame.y = -4;
                        } else if ("bottom".equalsIgnoreCase(yAlign)) {
                            frame.y = -12;
                        } else if ("center".equalsIgnoreCase(yAlign)) {
                            frame.y = -8;
                        } else if ("inside".equalsIgnoreCase(yAlign)) {
                            frame.y = -16;
                        } else if ("outside".equalsIgnoreCase(yAlign)) {
                            frame.y = -20;
                        }
                    }

                    String horizontalSpace = child.attributeValue("hSpace");
                    if (StringUtil.hasText(horizontalSpace)) {
                        int value = NumberParser2.parseInt(horizontalSpace, 0);
                        if (value < 0) {
                            value = 0;
                        } else if (value > 31680) {
                            value = 31680;
                        }

                        frame.horizontalSpace = (short) value;
                    }

                    String verticalSpace = child.attributeValue("vSpace");
                    if (StringUtil.hasText(verticalSpace)) {
                        int value = NumberParser2.parseInt(verticalSpace, 0);
                        int clamped = 31680;
                        if (value < 0) {
                            clamped = 0;
                        } else if (value <= 31680) {
                            clamped = value;
                        }

                        frame.verticalSpace = (short) clamped;
                    }

                    String wrap = child.attributeValue("wrap");
                    if (StringUtil.hasText(wrap)) {
                        if ("notBeside".equalsIgnoreCase(wrap)) {
                            frame.wrap = 1;
                        } else if ("around".equalsIgnoreCase(wrap)) {
                            frame.wrap = 2;
                        }
                    }

                    String anchorLock = child.attributeValue("anchorLock");
                    if (StringUtil.hasText(anchorLock) && ValueUtil.isFalseValue(anchorLock)) {
                        frame.anchorLocked = true;
                    }

                    // A frame left with every value at its default is dropped, even when it was
                    // inherited from the style.
                    if (frame.autoWidth && frame.autoHeight && frame.wrap == 0 && frame.horizontalAnchor == 0
                            && frame.verticalAnchor == 0 && frame.x == 0 && frame.y == 0) {
                        frame = null;
                    }
                } else if ("pPrChange".equalsIgnoreCase(name)) {
                    change = child;
                } else if (!isStyle) {
                    // Only paragraph content, not styles, accepts pStyle, sectPr, rPr and
                    // textDirection.
                    if ("pStyle".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            int styleId = this.findStyleId(value);
                            if (styleId > -1) {
                                this.currentAttrs.setInt307(styleId);
                                if (!this.usedStyleIds.contains(styleId)) {
                                    this.usedStyleIds.add(styleId);
                                }

                                // The style's frame replaces whatever frame came before, and a
                                // style with no frame clears it; a framePr must come after pStyle
                                // to survive.
                                frame = (FrameProperties) this.paraPropsByHash.get(value.hashCode());
                                if (frame != null) {
                                    frame = FrameProperties.copy(frame);
                                }
                            }
                        }
                    } else if ("sectPr".equalsIgnoreCase(name)) {
                        sectionProps = child;
                    } else if ("rPr".equalsIgnoreCase(name)) {
                        runProps = child;
                    } else if (frame != null && "textDirection".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            if ("btLr".equalsIgnoreCase(value)) {
                                frame.textDirection = 2;
                            } else if ("tbRlV".equalsIgnoreCase(value)) {
                                frame.textDirection = 1;
                            } else if ("tbRl".equalsIgnoreCase(value)) {
                                frame.textDirection = 3;
                            } else if ("lrTbV".equalsIgnoreCase(value)) {
                                frame.textDirection = 4;
                            }
                        }
                    }
                }
            }

            if (tabs != null) {
                this.parseTabStops(tabs);
            }

            // A non-zero rightChars was already stored. Otherwise a right value in twentieths is
            // stored in points when rightChars was given as zero or no character indent is
            // inherited. With only a zero rightChars over an inherited character indent, the value
            // comes from getSpaceAfter times 5.
            if (!rightCharsNonZero) {
                if (hasRight && (hasRightChars || !this.currentAttrs.isAutoIndent())) { // choice: bit 0 of -326, the right indent given in characters
                    this.currentAttrs.setFloat326(right / 20.0F);
                } else if (!hasRight && hasRightChars && this.currentAttrs.isAutoIndent()) { // choice: bit 0 of -326, the right indent given in characters
                    this.currentAttrs.setFloat326(this.currentAttrs.getSpaceAfter() * 5.0F); // choice: -326 above bit 0 in hundredths, the right indent in characters
                }
            }

            boolean firstLineApplied;
            // firstLine in twentieths becomes hundredths of a point shifted left, with bit 0
            // clear: firstLine 360 gives 1800 << 1 = 3600. It is applied when no non-zero
            // character count was given, and either a zero character count was given or nothing in
            // characters is inherited.
            if (hasFirstLine && !firstLineCharsNonZero
                    && (hasFirstLineChars || !this.currentAttrs.hasSpecialIndentChars())) {
                this.currentAttrs.put(-325, firstLine * 5 << 1);
                firstLineApplied = true;
            } else if (!hasFirstLine && !firstLineCharsNonZero && hasFirstLineChars && !hasNumPr
                    && this.currentAttrs.hasSpecialIndentChars()) {
                this.currentAttrs.setFloat325(this.currentAttrs.getSpecialIndentChars() * this.getBorderWidth(this.currentAttrs)); // choice: -325, the first-line indent in points that setFloat325 stores in hundredths, keeping the stored sign
                firstLineApplied = true;
            } else {
                firstLineApplied = false;
            }

            // An explicit left in twentieths is stored in points when no non-zero leftChars was
            // given and either leftChars was zero or no character-based left indent is inherited.
            if (hasLeft && !leftCharsNonZero && (hasLeftChars || !this.currentAttrs.hasLeftIndentChars())) {
                // With indent type 2 and no character-based first line, getSpecialIndentChars is
                // subtracted from the left value in points. With one, firstLine is added back with
                // its sign taken from the attribute used; for example, left 720 with hanging 360
                // gives (720 - 360) / 20 = 18.
                if (this.currentAttrs.getIndentType() == 2) {
                    float firstLineChars = this.currentAttrs.getSpecialIndentChars();
                    if (!this.currentAttrs.hasSpecialIndentChars()) {
                        this.currentAttrs.setFloat327(left / 20.0F - firstLineChars);
                    } else if (left != 0) {
                        int adjust = isFirstLineAttr ? -firstLine : firstLine;
                        this.currentAttrs.setFloat327((left + adjust) / 20.0F);
                    }
                } else {
                    this.currentAttrs.setFloat327(left / 20.0F);
                }
            } else if (!leftCharsNonZero && (firstLineApplied || firstLineCharsNonZero)
                    && !this.currentAttrs.hasLeftIndentChars()) {
                // With no explicit left but a first-line value applied, a list paragraph takes its
                // left indent from the list level's first-line indent value. Under indent type 2,
                // the first-line value or its converted character count adjusts it.
                int indentType = this.currentAttrs.getIndentType();
                if (hasNumPr) {
                    float listIndent = 0.0F;
                    TextStyle level = BNUtility.getSysListLevel(this.document, listIndex, listLevel);
                    if (level != null) {
                        listIndent = level.getFirstLineIndentValue();
                    }

                    if (indentType == 2) {
                        if (firstLineApplied) {
                            this.currentAttrs.setFloat327(listIndent + firstLine / 20.0F);
                        } else {
                            this.currentAttrs.setFloat327(listIndent - this.currentAttrs.getSpecialIndentChars() * this.getBorderWidth(this.currentAttrs));
                        }
                    } else {
                        this.currentAttrs.setFloat327(listIndent);
                    }
                } else if (!firstLineCharsNonZero && indentType == 2) {
                    float currentLeft = this.currentAttrs.getLeftIndent();
                    int styleIndex = this.currentAttrs.getSpaceLine(); // choice: -307, the style index (STAttrStyleManager.setBasedStyle)
                    RunState definition;
                    boolean applied;
                    if (styleIndex >= 0 && styleIndex < this.styleCount
                            && (definition = (RunState) this.styleDefsById.get(styleIndex)) != null
                            && this.styleModel.getParaSpecialIndentType(definition.model) == 2) {
                        this.currentAttrs.setFloat327(this.styleModel.getParaSpecialIndentValue(definition.model) + currentLeft + firstLine / 20.0F);
                        applied = true;
                    } else {
                        applied = false;
                    }

                    if (!applied) {
                        this.currentAttrs.setFloat327(currentLeft + firstLine / 20.0F);
                    }
                }
            } else if (!hasNumPr && hasLeftChars && !leftCharsNonZero && this.currentAttrs.hasLeftIndentChars()) {
                this.currentAttrs.setFloat327(0.0F);
            }

            if (!isStyle) {
                // The snapshot has to be taken before the three steps below, because each of them
                // writes into and clears currentAttrs.
                attrs.setAttributes(this.currentAttrs.toArray());
                this.currentAttrs.clear();
                if (sectionProps != null) {
                    // Section properties go to defaultStyle, not to this paragraph's attributes.
                    this.parseSectionProps(sectionProps);
                }

                if (runProps != null) {
                    // The paragraph's own rPr applies to the paragraph-mark run set, not to attrs.
                    this.parseRunProps(runProps, this.defaultRunAttrs, false);
                }

                if (change != null) {
                    this.parseParaRevision(change, attrs);
                }
            }

            return frame;
        } catch (Exception e) {
            // An exception is logged and the frame built so far is still returned.
            ShapeUtil.logException(e);
            return frame;
        }
    }


    /**
     * Turns off a fixed set of document flags, including some that parseSettings sets and that
     * parseCompatSettings turns on.
     */
    protected void resetCompatFlags() {
        this.documentSettings.setFlag396B(false);
        this.documentSettings.setFlag65(false);
        this.documentSettings.setAdjustLineHeightInTable(false);
        this.documentSettings.setFlag56(false);
        this.documentSettings.setFlag372(false);
        this.documentSettings.setFlag1(false);
        this.documentSettings.setFlag375(false);
        this.documentSettings.setFlag374(false);
        this.documentSettings.setFlag68(false);
    }


    /**
     * Reads the settings part into documentSettings and a ZoomData2 view. That view is stored at
     * the end through setBorder, so a document with no zoom or view element still stores one. Each
     * child goes through two independent if chains; mode is reset to 3 for each child. It is only
     * used for documentProtection and the layout-mode names at the end of the second chain.
     */
    protected void parseSettings(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }

        ZoomData2 view = new ZoomData2();
        int size = list.size();

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                int mode = 3;
                if ("zoom".equalsIgnoreCase(name)) {
                    String percent = child.attributeValue("percent");
                    if (StringUtil.hasText(percent)) {
                        // The zoom percent defaults to 100 when unparsable. A missing or unknown
                        // val keeps the view's zoom mode unchanged; fullPage also sets one row and
                        // one column.
                        view.setPercent((short) NumberParser2.parseInt(percent, 100));
                    }

                    String value = child.attributeValue("val");
                    int zoomType;
                    if (StringUtil.hasText(value)) {
                        if ("bestFit".equalsIgnoreCase(value)) {
                            zoomType = 1;
                        } else if ("textFit".equalsIgnoreCase(value)) {
                            zoomType = 2;
                        } else if ("fullPage".equalsIgnoreCase(value)) {
                            view.setRowsColumns((byte) 1, (byte) 1);
                            zoomType = 3;
                        } else {
                            zoomType = 0;
                        }
                    } else {
                        zoomType = 0;
                    }

                    if (zoomType != 0) {
                        view.setZoomMode((byte) zoomType);
                    }
                } else if ("view".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    int viewType;
                    // Any view other than web or outline, including print, gives view type 0.
                    if ("web".equalsIgnoreCase(value)) {
                        viewType = 2;
                    } else if ("outline".equalsIgnoreCase(value)) {
                        viewType = 1;
                    } else {
                        viewType = 0;
                    }

                    this.documentSettings.setViewType(viewType);
                    view.setViewType(viewType);
                } else if ("gutterAtTop".equalsIgnoreCase(name)) {
                    this.gutterPosition = 1;
                    this.documentSettings.setIndentFlag(1); // choice: key -42, the binding-line (gutter) position of STAttrStyleManager.setBindingLinePosition, which setIndentFlag puts
                } else if ("evenAndOddHeaders".equalsIgnoreCase(name)) {
                    this.documentSettings.setEvenAndOddHeaders(true);
                } else if ("drawingGridHorizontalSpacing".equalsIgnoreCase(name)) {
                    // Grid values are twentieths stored as points; the defaults give 9 and 7.8 for
                    // spacing and 90 and 72 for the origin.
                    String value = child.attributeValue("val");
                    this.documentSettings.setFloat404(NumberParser2.parseInt(value, 180) / 20.0F);
                } else if ("drawingGridVerticalSpacing".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    this.documentSettings.setFloat403(NumberParser2.parseInt(value, 156) / 20.0F);
                } else if ("doNotUseMarginsForDrawingGridOrigin".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag402(false);
                } else if ("drawingGridHorizontalOrigin".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    this.documentSettings.setFloat401(NumberParser2.parseInt(value, 1800) / 20.0F);
                } else if ("drawingGridVerticalOrigin".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    this.documentSettings.setFloat400(NumberParser2.parseInt(value, 1440) / 20.0F);
                } else if ("displayHorizontalDrawingGridEvery".equalsIgnoreCase(name)) {
                    // A horizontal grid display sets the grid display type to 0 and falls back to
                    // every 0; the vertical setting falls back to every 2.
                    this.documentSettings.setInt399(0); // choice: -399, the grid display type (STAttrStyleManager.setShowGridType)
                    String value = child.attributeValue("val");
                    this.documentSettings.setGridHorizontalEvery(NumberParser2.parseInt(value, 0));
                } else if ("displayVerticalDrawingGridEvery".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    this.documentSettings.setGridVerticalEvery(NumberParser2.parseInt(value, 2));
                } else if ("endnotePr".equalsIgnoreCase(name)) {
                    Element position = child.element("pos");
                    // Only a sectEnd position changes the endnote position, to 0; other positions
                    // keep the existing setting.
                    if (position != null && "sectEnd".equalsIgnoreCase(position.attributeValue("val"))) {
                        this.documentSettings.setEndnotePosition(0);
                    }
                }

                if ("trackRevisions".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag395(true);
                } else if ("documentProtection".equalsIgnoreCase(name)) {
                    // Protection counts unless enforcement is an explicit off value. readOnly and unknown
                    // edit kinds map to 6, trackedChanges to 1, comments to 2, and forms to 3.
                    String enforcement = child.attributeValue("enforcement");
                    if (!StringUtil.hasText(enforcement) || ValueUtil.isFalseValue(enforcement)) {
                        String edit = child.attributeValue("edit");
                        if ("trackedChanges".equalsIgnoreCase(edit)) {
                            this.documentSettings.setProtectTrackedChanges(true);
                            this.documentSettings.setFlag395(true);
                            mode = 1;
                        } else if (!"readOnly".equalsIgnoreCase(edit)) {
                            if ("comments".equalsIgnoreCase(edit)) {
                                mode = 2;
                            } else if ("forms".equalsIgnoreCase(edit)) {
                                // forms keeps the initial mode of 3 and also marks formsOnly.
                                this.formsOnly = true;
                            } else {
                                mode = 6;
                            }
                        } else {
                            mode = 6;
                        }

                        this.documentSettings.setInt388(mode); // choice: -388, the document protection mode (STAttrStyleManager getDocProtectMode)
                    }
                } else if ("compat".equalsIgnoreCase(name)) {
                    this.parseCompatSettings(child);
                } else if ("defaultTabStop".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        int tabStop = NumberParser2.parseInt(value, -1);
                        // Negative or unparsable default tab stops are ignored; 720 gives 36
                        // points.
                        if (tabStop > -1) {
                            this.documentSettings.setDefaultTabStop(tabStop / 20.0F);
                        }
                    }
                } else if ("noPunctuationKerning".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.documentSettings.setFlag396A(true); // choice: punctuation kerning is -396 bit 1 (setFlag396A = STAttrStyleManager.setAdjustEnglishPunctuationSpace); HtmlExporter writes PunctuationKerning from isAdjustEnglishPunctuationSpace
                    } else {
                        this.documentSettings.setFlag396A(false);
                    }
                } else if ("characterSpacingControl".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // Only compressPunctuation turns the flag on; doNotCompress and other values
                    // turn it off.
                    if (StringUtil.hasText(value) && "compressPunctuation".equalsIgnoreCase(value)) {
                        this.documentSettings.setFlag396B(true);
                    } else {
                        this.documentSettings.setFlag396B(false);
                    }
                } else if ("noLineBreaksAfter".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    // An empty val still counts; only a missing attribute is ignored. Both lists
                    // also turn on the same -396 flag.
                    if (value != null) {
                        this.documentSettings.setFlag396C(true);
                        this.documentSettings.setNumberText(value);
                    }
                } else if ("noLineBreaksBefore".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (value != null) {
                        this.documentSettings.setFlag396C(true);
                        this.documentSettings.setBulletText(value);
                    }
                } else if ("savePreviewPicture".equalsIgnoreCase(name)) {
                    // The thumbnail flag goes to the document context, not to documentSettings.
                    PropertyWriter.setHasThumbnail(this.docContext, true);
                } else if ("alignBordersAndEdges".equalsIgnoreCase(name)) {
                    this.documentSettings.setFlag21(true);
                } else if ("bordersDoNotSurroundHeader".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.documentSettings.setFlag17(true);
                    }
                } else if ("bordersDoNotSurroundFooter".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.documentSettings.setFlag16(true);
                    }
                } else if (OoxConstants.layoutModes[1].equalsIgnoreCase(name)) {
                    this.punctuationMode = 1;
                    // choice: the multiple-pages mode is key -38 (setInt38, STAttrStyleManager.setMultiPageType); book-fold sheets -37 (setInt37, setVolumePageCount)
                    this.documentSettings.setInt38(1);
                } else if (OoxConstants.layoutModes[2].equalsIgnoreCase(name)) {
                    this.punctuationMode = 2;
                    this.documentSettings.setInt38(2);
                } else {
                    if (!OoxConstants.layoutModes[3].equalsIgnoreCase(name)) {
                        mode = 4;
                        if (!OoxConstants.layoutModes[4].equalsIgnoreCase(name)) {
                            // Names that are not layout modes stop here and never reach the
                            // assignment below.
                            if ("bookFoldPrintingSheets".equalsIgnoreCase(name)) {
                                String value = child.attributeValue("val");
                                if (StringUtil.hasText(value)) {
                                    this.documentSettings.setInt37(CellUtil.offsetToIndex(NumberParser2.parseInt(value, 0))); // choice: the sheet count as the stored book-fold index, as WriterParser reads BOOKFOLDPRINTINGSHEETS
                                }
                                continue;
                            }
                            if ("displayBackgroundShape".equalsIgnoreCase(name)) {
                                this.documentSettings.setFlag65(true);
                                continue;
                            }
                            if ("doNotShadeFormData".equalsIgnoreCase(name)) {
                                // doNotShadeFormData goes to AppSettings rather than to
                                // documentSettings.
                                AppSettings.setAutoScroll(false);
                            }
                            continue;
                        }
                    }
                    this.punctuationMode = mode;
                    this.documentSettings.setInt38(mode);
                }
            }
        }

        this.documentSettings.setBorder(view); // choice: 129, the page view zoom (STAttrStyleManager.setPageViewZoom)
    }


    /**
     * Parses an rPr. In style mode it only adds to currentAttrs; otherwise it snapshots into
     * attrs, clears, and then handles rPrChange against that snapshot. Every on/off element uses
     * the pattern described in parseParaProps: a val with text that isFalseValue rejects passes
     * false, and a missing val passes true. Only non-style runs accept rStyle, highlight, revision
     * marks, eastAsianLayout, fitText and rtl. An exception is logged and may leave entries in
     * currentAttrs.
     */
    protected void parseRunProps(Element element, SimpleAttributeSet attrs, boolean isStyle) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            Element change = null;
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child == null) {
                    continue;
                }

                String name = child.getName();
                if ("rFonts".equalsIgnoreCase(name)) {
                    String ascii = child.attributeValue("ascii");
                    if (StringUtil.hasText(ascii)) {
                        this.currentAttrs.setTextD(ascii);
                        // Font names are collected only once parseFonts has stored a font, so the
                        // font table should be parsed before any run.
                        if (this.collectFonts && !this.usedFontNames.contains(ascii)) {
                            this.usedFontNames.addElement(ascii);
                        }
                    }

                    String eastAsia = child.attributeValue("eastAsia");
                    if (StringUtil.hasText(eastAsia)) {
                        this.currentAttrs.setTextE(eastAsia);
                        if (this.collectFonts && !this.usedFontNames.contains(eastAsia)) {
                            this.usedFontNames.addElement(eastAsia);
                        }
                    }

                    String complex = child.attributeValue("cs");
                    if (StringUtil.hasText(complex)) {
                        this.currentAttrs.setTextF(complex);
                        if (this.collectFonts && !this.usedFontNames.contains(complex)) {
                            this.usedFontNames.addElement(complex);
                        }
                    }

                    // The hint is run content, not style content: eastAsia turns the script flag
                    // on and any other hint turns it off.
                    if (!isStyle) {
                        String hint = child.attributeValue("hint");
                        if (StringUtil.hasText(hint)) {
                            if ("eastAsia".equalsIgnoreCase(hint)) {
                                this.currentAttrs.setFlag58(true); // choice: -58 is the far-east script flag (STAttrStyleManager.setFarEastScript), which w:hint="eastAsia" sets
                            } else {
                                this.currentAttrs.setFlag58(false);
                            }
                        }
                    }
                } else if ("b".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setBold(false);
                    } else {
                        this.currentAttrs.setBold(true);
                    }
                } else if ("bCs".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag284(false); // choice: -284, complex-script bold (STAttrStyleManager.setBoldComplexText)
                    } else {
                        this.currentAttrs.setFlag284(true); // choice: -284, complex-script bold (STAttrStyleManager.setBoldComplexText)
                    }
                } else if ("i".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setItalic(false);
                    } else {
                        this.currentAttrs.setItalic(true);
                    }
                } else if ("iCs".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag283(false); // choice: -283, complex-script italic (STAttrStyleManager.setItalicComplexText)
                    } else {
                        this.currentAttrs.setFlag283(true); // choice: -283, complex-script italic (STAttrStyleManager.setItalicComplexText)
                    }
                } else if ("color".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        this.currentAttrs.setColor(this.colorResolver.getBorderColor(value));
                    }
                } else if ("sz".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // sz is in half-points. Values from 2 to 3276 are kept, 0 and 1 become 2,
                        // larger values become 3276, and unparsable text uses 24. For example, 21
                        // gives 10.5 points.
                        int fontSize = 3276;
                        int parsed = NumberParser2.parseInt(value, 24);
                        if (parsed >= 0 && parsed <= 3276) {
                            if (parsed < 2) {
                                fontSize = 2;
                            } else {
                                fontSize = parsed;
                            }
                        }

                        this.currentAttrs.setFontSize(fontSize / 2.0F);
                    }
                } else if ("szCs".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        int fontSize = 3276;
                        int parsed = NumberParser2.parseInt(value, 24);
                        if (parsed >= 0 && parsed <= 3276) {
                            if (parsed < 2) {
                                fontSize = 2;
                            } else {
                                fontSize = parsed;
                            }
                        }

                        this.currentAttrs.setFloat302(fontSize / 2.0F); // choice: -302, the complex-script font size (STAttrStyleManager.setFontSizeComplexText)
                    }
                } else if ("u".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        int length = OoxConstants.underlineTypes.length;

                        // The loop does not stop at a match, so the last matching index in
                        // underlineTypes wins. An unknown value leaves the underline unset; the
                        // color is read in any case.
                        for (int j = 0; j < length; ++j) {
                            if (OoxConstants.underlineTypes[j].equalsIgnoreCase(value)) {
                                this.currentAttrs.setUnderline(j);
                            }
                        }
                    }

                    String color = child.attributeValue("color");
                    if (StringUtil.hasText(color)) {
                        this.currentAttrs.setColor299(this.colorResolver.getBorderColor(color));
                    }
                } else if ("em".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        int mark;
                        // dot and comma both give mark 1, none gives 0, and any other value
                        // changes nothing.
                        if ("dot".equalsIgnoreCase(value)) {
                            mark = 1;
                        } else if ("comma".equalsIgnoreCase(value)) {
                            mark = 1;
                        } else {
                            if (!"none".equalsIgnoreCase(value)) {
                                continue;
                            }
                            mark = 0;
                        }

                        this.currentAttrs.setEmphasisMark(mark);
                    }
                } else if ("vertAlign".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        if ("superscript".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt297(1);
                        } else if ("subscript".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt297(2);
                        } else if ("baseline".equalsIgnoreCase(value)) {
                            this.currentAttrs.setInt297(0);
                        }
                    }
                } else if ("strike".equalsIgnoreCase(name)) {
                    // strike and dstrike share -298. Either element with no val sets its own kind,
                    // 1 or 2. An explicit val that isFalseValue rejects sets 0 unless the other
                    // kind is set. The same scheme applies to smallCaps and caps below with -295.
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        if (this.currentAttrs.getInt298() != 2) { // choice: -298, the strike type setStrike stores
                            this.currentAttrs.setStrike(0);
                        }
                    } else {
                        this.currentAttrs.setStrike(1);
                    }
                } else if ("dstrike".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (!StringUtil.hasText(value) || ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setStrike(2);
                    } else if (this.currentAttrs.getInt298() != 1) { // choice: -298, the strike type setStrike stores
                        this.currentAttrs.setStrike(0);
                    }
                } else if ("shadow".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag296A(false);
                    } else {
                        this.currentAttrs.setFlag296A(true);
                    }
                } else if ("outline".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag296B(false);
                    } else {
                        this.currentAttrs.setFlag296B(true);
                    }
                } else if ("emboss".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag296C(false);
                    } else {
                        this.currentAttrs.setFlag296C(true);
                    }
                } else if ("imprint".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setFlag296D(false);
                    } else {
                        this.currentAttrs.setFlag296D(true);
                    }
                } else if ("smallCaps".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        if (this.currentAttrs.getInt295() != 2) { // choice: -295, the caps type setCaps stores
                            this.currentAttrs.setCaps(0);
                        }
                    } else {
                        this.currentAttrs.setCaps(1);
                    }
                } else if ("caps".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (!StringUtil.hasText(value) || ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setCaps(2);
                    } else if (this.currentAttrs.getInt295() != 1) { // choice: -295, the caps type setCaps stores
                        this.currentAttrs.setCaps(0);
                    }
                } else if ("vanish".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setHidden(false);
                    } else {
                        this.currentAttrs.setHidden(true);
                    }
                } else if ("snapToGrid".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.currentAttrs.setCharSnapToGrid(false);
                    } else {
                        this.currentAttrs.setCharSnapToGrid(true);
                    }
                } else if ("w".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // w is a percentage clamped to 1 to 600, stored as a fraction: 150 gives
                        // 1.5, and an unparsable value gives 1.0.
                        int parsed = NumberParser2.parseInt(value, 100);
                        int scale = parsed < 1 ? 1 : parsed > 600 ? 600 : parsed;
                        this.currentAttrs.setFloat290(scale / 100.0F); // choice: -290, the run's character zoom (STAttrStyleManager.getCharZoom; CharFormatEncoder writes sprmCCharScale from it)
                    }
                } else if ("spacing".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // spacing in twentieths goes through normalizeAngle with limit 31680 and
                        // is multiplied by 5 into hundredths of a point, so 20 gives 100.
                        int spacing = this.normalizeAngle(NumberParser2.parseInt(value, 0), 31680);
                        this.currentAttrs.put(-293, spacing * 5);
                    }
                } else if ("position".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // position in half-points is limited to plus or minus 3168 and multiplied
                        // by 50 into hundredths of a point, so 6 gives 300.
                        int position = this.normalizeAngle(NumberParser2.parseInt(value, 0), 3168);
                        this.currentAttrs.put(-292, position * 50);
                    }
                } else if ("kern".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // kern in half-points: 0 stays 0, 1 and negative values become 2, and
                        // values above 3276 become 3276. The result is stored in points, so 28
                        // gives 14.
                        int kern = 3276;
                        int parsed = NumberParser2.parseInt(value, 0);
                        if (parsed < 2 && parsed != 0) {
                            kern = 2;
                        } else if (parsed <= 3276) {
                            kern = parsed;
                        }

                        this.currentAttrs.setFloat288(kern / 2.0F); // choice: -288, the kerning font size in points (STAttrStyleManager.setAutoSpaceFontSize, which TextBodyConverter fills from kern)
                    }
                } else if ("lang".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // Language tags that localeToLcid does not know, where it returns -1,
                        // leave the language unset.
                        int language = FileUtil2.localeToLcid(value);
                        if (language > -1) {
                            this.currentAttrs.setInt371(language);
                        }
                    }

                    String eastAsia = child.attributeValue("eastAsia");
                    if (StringUtil.hasText(eastAsia)) {
                        int language = FileUtil2.localeToLcid(eastAsia);
                        if (language > -1) {
                            this.currentAttrs.setInt268(language);
                        }
                    }

                    String bidi = child.attributeValue("bidi");
                    if (StringUtil.hasText(bidi)) {
                        int language = FileUtil2.localeToLcid(bidi);
                        if (language > -1) {
                            this.currentAttrs.setSize507(language);
                        }
                    }
                } else if ("bdr".equalsIgnoreCase(name)) {
                    this.parseRunBorder(child);
                } else if ("shd".equalsIgnoreCase(name)) {
                    this.currentAttrs.setShorts62(this.parseShading(child)); // choice: 62, the character shading (STAttrStyleManager.setCharShading)
                } else if ("rPrChange".equalsIgnoreCase(name)) {
                    // The change is handled after the snapshot, once the current run attributes
                    // are final.
                    change = child;
                } else if (!isStyle) {
                    if ("rStyle".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            int styleId = this.findStyleId(value);
                            if (styleId > -1) {
                                this.currentAttrs.setInt307(styleId);
                                if (!this.usedStyleIds.contains(styleId)) {
                                    this.usedStyleIds.add(styleId);
                                }
                            }
                        }
                    } else if ("highlight".equalsIgnoreCase(name)) {
                        String value = child.attributeValue("val");
                        if (StringUtil.hasText(value)) {
                            this.currentAttrs.setColor287(this.colorResolver.getBorderColor(value));
                        }
                    } else if ("del".equalsIgnoreCase(name)) {
                        // del and ins store the ids returned by parseRevisionIds with types 2 and
                        // 1.
                        this.currentAttrs.setInts16042(this.parseRevisionIds(child, 2, attrs)); // choice: 16042, the revision ids (STAttrStyleManager.setRevision)
                    } else if ("ins".equalsIgnoreCase(name)) {
                        this.currentAttrs.setInts16042(this.parseRevisionIds(child, 1, attrs)); // choice: 16042, the revision ids (STAttrStyleManager.setRevision)
                    } else if ("eastAsianLayout".equalsIgnoreCase(name)) {
                        String combine = child.attributeValue("combine");
                        // A combine is stored only when combine is accepted by isFalseValue and
                        // its id is non-zero; the brackets are optional.
                        if (StringUtil.hasText(combine) && ValueUtil.isFalseValue(combine)) {
                            String id = child.attributeValue("id");
                            if (StringUtil.hasText(id)) {
                                int combineId = NumberParser2.parseInt(id, 0);
                                if (combineId != 0) {
                                    this.currentAttrs.setInt487(2); // choice: -487, the combine (two lines in one) type (STAttrStyleManager.setDoubleline, as MsoStyleImporter sets 2)
                                    this.currentAttrs.setInt489(combineId); // choice: -489, the combine id (STAttrStyleManager.setDoublelineID)
                                    String brackets = child.attributeValue("combineBrackets");
                                    if (StringUtil.hasText(brackets)) {
                                        this.currentAttrs.setInt488(CellUtil.getBorderShapeCode(brackets)); // choice: -488, the combine brackets (STAttrStyleManager.setKuoHaoType)
                                    }
                                }
                            }
                        }
                    } else if ("fitText".equalsIgnoreCase(name)) {
                        String id = child.attributeValue("id");
                        // fitTextId keeps the parsed id even when the width is missing or not
                        // positive.
                        if (StringUtil.hasText(id) && (this.fitTextId = NumberParser2.parseInt(id, 0)) != 0) {
                            String value = child.attributeValue("val");
                            if (StringUtil.hasText(value)) {
                                int width = NumberParser2.parseInt(value, 0);
                                if (width > 0) {
                                    this.fitTextUsed = true;
                                    this.currentAttrs.setInt16428(width);
                                }
                            }
                        }
                    } else if ("rtl".equalsIgnoreCase(name)) {
                        this.currentAttrs.setInt145(1);
                    }
                }
            }

            if (!isStyle) {
                attrs.setAttributes(this.currentAttrs.toArray());
                this.currentAttrs.clear();
                if (change != null) {
                    this.parseRunRevision(change, attrs);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }


    /**
     * Records a revision and returns its ids. The date is parsed when present, and the current
     * time is used otherwise. A missing author becomes "Unknown". Any revision already on attrs is
     * passed along to addRevision.
     */
    protected int[] parseRevisionIds(Element element, int type, SimpleAttributeSet attrs) {
        this.revisionFound = true;
        long now = System.currentTimeMillis();
        String date = element.attributeValue("date");
        long time = StringUtil.hasText(date) ? CellUtil.parseDate(date) : now;
        String author = element.attributeValue("author");
        String authorName = !StringUtil.hasText(author) ? "Unknown" : author;
        return this.document.getRevisionEditor().addRevision(false, this.styleModel.getRevision(attrs), authorName, type, time);
    }


    /**
     * Maps a tab leader name to a number: dot 1, hyphen 2, underscore 3, middleDot 4, and anything
     * else or nothing 0.
     */
    protected int parseEmphasisMark(String leader) {
        if (!StringUtil.hasText(leader)) {
            return 0;
        }
        if (leader.equalsIgnoreCase("dot")) {
            return 1;
        }
        if (leader.equalsIgnoreCase("hyphen")) {
            return 2;
        }
        if (leader.equalsIgnoreCase("underscore")) {
            return 3;
        }
        if (leader.equalsIgnoreCase("middleDot")) {
            return 4;
        }
        return 0;
    }


    /**
     * Finishes the style lists once the body is parsed. Style 0 is always marked used, 0, 1, 2, 3
     * and 10 are marked defined, and both lists are written, the defined list to record 19 slot 4
     * and the used list to table 50 slot 1. Run after all pStyle and rStyle references so the used
     * list is complete.
     */
    protected void applyDefaultStyles() {
        if (!this.usedStyleIds.contains(0)) {
            this.usedStyleIds.add(0);
        }

        if (!this.definedStyleIds.contains(0)) {
            this.definedStyleIds.add(0);
        }

        if (!this.definedStyleIds.contains(1)) {
            this.definedStyleIds.add(1);
        }

        if (!this.definedStyleIds.contains(2)) {
            this.definedStyleIds.add(2);
        }

        if (!this.definedStyleIds.contains(3)) {
            this.definedStyleIds.add(3);
        }

        if (!this.definedStyleIds.contains(10)) {
            this.definedStyleIds.add(10);
        }

        this.docAttrWriter.setValue(19, 4, this.definedStyleIds.toArray());
        this.styleWriter.setValue(50, 1, this.usedStyleIds.toArray());
    }


    /**
     * Parses a sectPr into currentAttrs, snapshots it into defaultStyle and clears it. Grid,
     * margins and paper are built in their own scratch sets and stored as three arrays at the end.
     * Header and footer targets are filed under sectionIndex. Page size starts from the A4
     * defaults, 11907 by 16839 twentieths, or 595.35 by 841.95 points. Columns are built after the
     * loop so they see the final width, margins and gutter whatever the element order.
     */
    protected void parseSectionProps(Element element) {
        this.pageSetupParsed = true;
        List list = element.elements();
        if (list == null) {
            return;
        }

        ParaAttributes grid = new ParaAttributes(9);
        grid.setGridType(0);
        ParaAttributes margins = new ParaAttributes(24);
        margins.setInt39(1); // -39, the margin direction getMarginDirection reads (the DOC writer's sprmSBOrientation and RtfWriter write from it); -38 is the document's multi-page type
        ParaAttributes pageSize = new ParaAttributes(9);
        this.headerRefs = new String[3];
        this.footerRefs = new String[3];
        int size = list.size();
        // Margins default to 90 points for the column computation when the section has no pgMar.
        float leftMargin = 90.0F;
        Element columns = null;
        CharFormat pageNumbers = null;
        float pageWidth = 595.35F;
        float rightMargin = 90.0F;
        float gutter = 0.0F;
        boolean titlePage = false;

        for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("type".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    int start;
                    if (StringUtil.hasText(value)) {
                        // Section start: continuous 1, evenPage 2, oddPage 3, nextColumn 4, and
                        // nextPage, unknown or missing 0.
                        if ("continuous".equalsIgnoreCase(value)) {
                            start = 1;
                        } else if ("nextColumn".equalsIgnoreCase(value)) {
                            start = 4;
                        } else if ("evenPage".equalsIgnoreCase(value)) {
                            start = 2;
                        } else if ("oddPage".equalsIgnoreCase(value)) {
                            start = 3;
                        } else {
                            start = 0;
                        }
                    } else {
                        start = 0;
                    }

                    this.currentAttrs.setSectionType(start);
                } else if ("pgSz".equalsIgnoreCase(name)) {
                    pageWidth = NumberParser2.parseInt(child.attributeValue("w"), 11907) / 20.0F;
                    float pageHeight = NumberParser2.parseInt(child.attributeValue("h"), 16839) / 20.0F;
                    String orient = child.attributeValue("orient");
                    boolean landscape;
                    if (StringUtil.hasText(orient) && "landscape".equalsIgnoreCase(orient)) {
                        margins.setInt39(0);
                        landscape = true;
                    } else {
                        landscape = false;
                    }

                    // Layout modes double the paper. Mode 2 doubles the height in portrait and the
                    // width in landscape, and modes 3 and 4 always double the width; for example,
                    // A4 portrait in mode 3 becomes 1190.7 points wide. The doubled width also
                    // feeds the column computation.
                    int layoutMode = this.punctuationMode;
                    if (layoutMode == 2) {
                        if (landscape) {
                            pageWidth *= 2.0F;
                        } else {
                            pageHeight *= 2.0F;
                        }
                    } else if (layoutMode == 3 || layoutMode == 4) {
                        pageWidth *= 2.0F;
                    }

                    pageSize.setPaperWidth(pageWidth);
                    pageSize.setPaperHeight(pageHeight);
                    pageSize.setPaperSize(PageSettings.findPaperSizeIndex(pageWidth, pageHeight));
                } else if ("pgMar".equalsIgnoreCase(name)) {
                    // Margins are stored as absolute values in points; missing attributes give 0.
                    margins.setTopMargin(Math.abs(NumberParser2.parseInt(child.attributeValue("top"), 0) / 20.0F));
                    rightMargin = Math.abs(NumberParser2.parseInt(child.attributeValue("right"), 0) / 20.0F);
                    margins.setRightMargin(rightMargin);
                    margins.setBottomMargin(Math.abs(NumberParser2.parseInt(child.attributeValue("bottom"), 0) / 20.0F));
                    leftMargin = Math.abs(NumberParser2.parseInt(child.attributeValue("left"), 0) / 20.0F);
                    margins.setLeftMargin(leftMargin);
                    margins.setFloat41(Math.abs(NumberParser2.parseInt(child.attributeValue("header"), 0) / 20.0F)); // choice: -41 and -40 are the header and footer space STAttrStyleManager.getHeaderSpace/getFooterSpace read
                    margins.setFloat40(Math.abs(NumberParser2.parseInt(child.attributeValue("footer"), 0) / 20.0F));
                    gutter = Math.abs(NumberParser2.parseInt(child.attributeValue("gutter"), 0) / 20.0F);
                    margins.setFloat43(gutter);
                } else if ("cols".equalsIgnoreCase(name)) {
                    columns = child;
                } else if ("docGrid".equalsIgnoreCase(name)) {
                    String type = child.attributeValue("type");
                    int gridType;
                    if (StringUtil.hasText(type)) {
                        if ("lines".equalsIgnoreCase(type)) {
                            gridType = 1;
                        } else if ("linesAndChars".equalsIgnoreCase(type)) {
                            gridType = 2;
                        } else if ("snapToChars".equalsIgnoreCase(type)) {
                            gridType = 3;
                        } else {
                            gridType = 0;
                        }
                    } else {
                        gridType = 0;
                    }

                    grid.setGridType(gridType);
                    String linePitch = child.attributeValue("linePitch");
                    int pitch = 312;
                    if (StringUtil.hasText(linePitch)) {
                        // linePitch defaults to 312 twentieths, 15.6 points, and is stored as an
                        // absolute value.
                        pitch = NumberParser2.parseInt(linePitch, 312);
                    }

                    grid.setFloat32(Math.abs(pitch / 20.0F)); // choice: -32, the line pitch (STAttrStyleManager.getPageLineSpan, written as sprmSDyaLinePitch by CharFormatEncoder)
                    // Character pitch is charSpace / 4096 added to the style 0 font size, as an
                    // absolute value. charSpace -1024 with the default size gives 10.5 - 0.25 =
                    // 10.25.
                    float fontSize = this.defaultFontSize;
                    String charSpace = child.attributeValue("charSpace");
                    grid.setFloat34(Math.abs((StringUtil.hasText(charSpace) ? NumberParser2.parseInt(charSpace, 0) : 0) / 4096.0F + fontSize)); // choice: -34, the character pitch (STAttrStyleManager.getLineCharSpan, written as sprmSDxtCharSpace by CharFormatEncoder)
                } else if ("lnNumType".equalsIgnoreCase(name)) {
                    this.currentAttrs.setFlag351(true); // choice: -351, line numbers on (STAttrStyleManager.setHasLineNumber)
                    // countBy outside 1 to 100 becomes 1; start is stored one higher, so the
                    // default 0 becomes 1; distance goes from twentieths to points.
                    int countBy = NumberParser2.parseInt(child.attributeValue("countBy"), 1);
                    if (countBy < 1 || countBy > 100) {
                        countBy = 1;
                    }

                    this.currentAttrs.setInt348(countBy); // choice: -348, the count-by (read as mso-line-numbers-count-by by CharStyleConverter)
                    int start = NumberParser2.parseInt(child.attributeValue("start"), 0);
                    this.currentAttrs.setLineNumberStart(start + 1);
                    String distance = child.attributeValue("distance");
                    this.currentAttrs.setLineNumberDistance(NumberParser2.parseInt(distance, 0) / 20.0F);
                    String restart = child.attributeValue("restart");
                    int restartType;
                    if (StringUtil.hasText(restart)) {
                        if ("newSection".equalsIgnoreCase(restart)) {
                            restartType = 1;
                        } else if ("continuous".equalsIgnoreCase(restart)) {
                            restartType = 2;
                        } else {
                            restartType = 0;
                        }
                    } else {
                        restartType = 0;
                    }

                    this.currentAttrs.setInt347(restartType); // choice: -347, the restart type (1 new-section, 2 continuous, as CharStyleConverter reads it)
                } else if ("textDirection".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value)) {
                        // tbRlV and tbLrV give 2, tbRl 1, btLr 3, lrTbV 4, and any other direction
                        // 0.
                        int direction = !"tbRlV".equalsIgnoreCase(value) && !"tbLrV".equalsIgnoreCase(value)
                                ? "tbRl".equalsIgnoreCase(value) ? 1
                                : "btLr".equalsIgnoreCase(value) ? 3 : "lrTbV".equalsIgnoreCase(value) ? 4 : 0 : 2;
                        this.currentAttrs.setTextDirection(direction);
                    }
                } else if ("vAlign".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    int align;
                    if (StringUtil.hasText(value)) {
                        if ("center".equalsIgnoreCase(value)) {
                            align = 1;
                        } else if ("both".equalsIgnoreCase(value)) {
                            align = 3;
                        } else if ("bottom".equalsIgnoreCase(value)) {
                            align = 2;
                        } else {
                            align = 0;
                        }
                    } else {
                        align = 0;
                    }

                    this.currentAttrs.setInt333(align); // choice: -333, the section vertical alignment (STAttrStyleManager.setSectionAlignType)
                } else if ("titlePg".equalsIgnoreCase(name)) {
                    // titlePg also disables the page number format below for this section.
                    this.currentAttrs.setFlag365(true);
                    titlePage = true;
                } else if ("footnotePr".equalsIgnoreCase(name)) {
                    this.parseFootnoteProps(child);
                } else if ("endnotePr".equalsIgnoreCase(name)) {
                    this.parseEndnoteProps(child);
                } else if ("noEndnote".equalsIgnoreCase(name)) {
                    this.currentAttrs.setFlag334(true); // choice: -334, no endnote (STAttrStyleManager.setisNoEndNote)
                } else if ("formProt".equalsIgnoreCase(name)) {
                    String value = child.attributeValue("val");
                    if (StringUtil.hasText(value) && !ValueUtil.isFalseValue(value)) {
                        this.formProtected = true;
                        this.currentAttrs.setFlag51(false); // choice: -51, the section protection (STAttrStyleManager.setSectionProtected)
                    }
                } else if ("headerReference".equalsIgnoreCase(name)) {
                    String type = child.attributeValue("type");
                    String id = child.attributeValue("id");
                    // Without an id, a type, or header resolution enabled, the reference is
                    // dropped. An unknown type fills slot 1 like default.
                    if (this.headersEnabled && StringUtil.hasText(type) && StringUtil.hasText(id)) {
                        if ("even".equalsIgnoreCase(type)) {
                            this.headerRefs[0] = this.partResolver.getTargetById(id);
                        } else if ("first".equalsIgnoreCase(type)) {
                            this.headerRefs[2] = this.partResolver.getTargetById(id);
                        } else {
                            this.headerRefs[1] = this.partResolver.getTargetById(id);
                        }
                    }
                } else if ("footerReference".equalsIgnoreCase(name)) {
                    String type = child.attributeValue("type");
                    String id = child.attributeValue("id");
                    if (this.headersEnabled && StringUtil.hasText(type) && StringUtil.hasText(id)) {
                        if ("even".equalsIgnoreCase(type)) {
                            this.footerRefs[0] = this.partResolver.getTargetById(id);
                        } else if ("first".equalsIgnoreCase(type)) {
                            this.footerRefs[2] = this.partResolver.getTargetById(id);
                        } else {
                            this.footerRefs[1] = this.partResolver.getTargetById(id);
                        }
                    }
                } else if ("pgBorders".equalsIgnoreCase(name)) {
                    this.parsePageBorders(child);
                } else if ("pgNumType".equalsIgnoreCase(name)) {
                    pageNumbers = new CharFormat();
                    // An unknown or missing fmt uses the first switch. A negative start becomes 0,
                    // and no start means numbering continues from the previous section.
                    pageNumbers.setFormat(this.formatLevelSuffix(child.attributeValue("fmt")));
                    String start = child.attributeValue("start");
                    if (StringUtil.hasText(start)) {
                        int startNumber = NumberParser2.parseInt(start, 0);
                        pageNumbers.setStartNumber(startNumber < 0 ? 0 : startNumber);
                        pageNumbers.setContinuous(false);
                    } else {
                        pageNumbers.setContinuous(true);
                    }

                    String chapterStyle = child.attributeValue("chapStyle");
                    if (StringUtil.hasText(chapterStyle)) {
                        // chapStyle 1 to 9 becomes a zero-based level; other values become 0. The
                        // chapter is included whenever the attribute is present.
                        int chapterLevel = NumberParser2.parseInt(chapterStyle, 1);
                        if (chapterLevel > 0 && chapterLevel < 10) {
                            chapterLevel--;
                        } else {
                            chapterLevel = 0;
                        }

                        pageNumbers.setChapterStyle(chapterLevel);
                        pageNumbers.setIncludeChapter(true);
                    }

                    String chapterSeparator = child.attributeValue("chapSep");
                    if (StringUtil.hasText(chapterSeparator)) {
                        // An unknown separator gives -1 + 1 = 0.
                        pageNumbers.setSeparator(ColorUtil.indexOf(OoxConstants.chapterSeparators, chapterSeparator) + 1);
                    }
                } else if ("paperSrc".equalsIgnoreCase(name)) {
                    String first = child.attributeValue("first");
                    if (StringUtil.hasText(first)) {
                        this.currentAttrs.setDefaultTab(NumberParser2.parseInt(first, 0)); // choice: setDefaultTab puts -28 as STAttrStyleManager.setSectionPaperFirst does
                    }

                    String other = child.attributeValue("other");
                    if (StringUtil.hasText(other)) {
                        this.currentAttrs.setInt27(NumberParser2.parseInt(other, 0));
                    }
                }
            }
        }

        if (this.headerRefsBySection == null) {
            // The vectors grow with setSize so sectionIndex can be set directly, leaving any
            // skipped sections null.
            this.headerRefsBySection = new Vector<>(this.sectionIndex);
        }

        if (this.headerRefsBySection.size() <= this.sectionIndex) {
            this.headerRefsBySection.setSize(this.sectionIndex + 1);
        }

        this.headerRefsBySection.set(this.sectionIndex, this.headerRefs);
        if (this.footerRefsBySection == null) {
            this.footerRefsBySection = new Vector<>(this.sectionIndex);
        }

        if (this.footerRefsBySection.size() <= this.sectionIndex) {
            this.footerRefsBySection.setSize(this.sectionIndex + 1);
        }

        this.footerRefsBySection.set(this.sectionIndex, this.footerRefs);
        if (columns != null) {
            this.parseColumns(columns, pageWidth, leftMargin, rightMargin, gutter);
        }

        if (pageNumbers != null) {
            pageNumbers.setEnabled(!titlePage);
            // The page number format is stored only when the section has pgNumType.
            this.currentAttrs.setShading(pageNumbers);
        }

        this.currentAttrs.setShortsB(grid.toArray()); // choice: 90, the section grid (STAttrStyleManager.setSectionGrid)
        this.currentAttrs.setShortsD(margins.toArray()); // choice: 113, the section margins (STAttrStyleManager.setSectionMargin)
        this.currentAttrs.setShorts114(pageSize.toArray()); // choice: 114, the section paper (STAttrStyleManager.setSectionPaper)
        // Each section replaces defaultStyle, so after all sections it holds the last one, and
        // currentAttrs is empty again.
        this.defaultStyle.setAttributes(this.currentAttrs.toArray());
        this.currentAttrs.clear();
    }


    /**
     * Maps a tab's val: clear gives -1, which parseTabStops treats as a cleared position. center,
     * right, Decimal and Bar give 1 to 4, matched ignoring case, and left, missing or unknown
     * values give 0.
     */
    protected int parseTabAlignment(String alignment) {
        if (!StringUtil.hasText(alignment)) {
            return 0;
        }
        if ("clear".equalsIgnoreCase(alignment)) {
            return -1;
        }
        if ("center".equalsIgnoreCase(alignment)) {
            return 1;
        }
        if ("right".equalsIgnoreCase(alignment)) {
            return 2;
        }
        if ("Decimal".equalsIgnoreCase(alignment)) {
            return 3;
        }
        if ("Bar".equalsIgnoreCase(alignment)) {
            return 4;
        }
        return 0;
    }


    /**
     * Builds the cell fill through FillAttrKit with the pattern, the optional color and the
     * optional fill, with kind 268435479. A missing val gives pattern 0 and a missing color is
     * passed as null. parseCellProps takes a result above -1 as a valid shading.
     */
    protected int buildCellShading(Element element) {
        String value = element.attributeValue("val");
        int pattern = StringUtil.hasText(value) ? this.parseShadingPattern(value) : 0;
        String colorValue = element.attributeValue("color");
        com.android.a.a.g color = StringUtil.hasText(colorValue) ? this.colorResolver.getBorderColor(colorValue) : null;
        String fillValue = element.attributeValue("fill");
        com.android.a.a.g fill = StringUtil.hasText(fillValue) ? this.colorResolver.getBorderColor(fillValue) : null;
        return FillAttrKit.buildColorFill(this.attrFactory, 268435479, -1, pattern, -1, color, -1, fill, 0);
    }


    /**
     * Registers one descriptor per collected font name, in first-use order, looked up in fontTable
     * by the exact name recorded. Nothing happens unless a font entry was stored and at least one
     * name was collected.
     */
    protected void loadFonts() {
        if (this.collectFonts) {
            int size = this.usedFontNames.size();
            if (size > 0) {
                FontDescriptor[] fonts = new FontDescriptor[size];

                for (int i = 0; i < size; ++i) {
                    fonts[i] = this.fontTable.get(this.usedFontNames.get(i));
                }

                FontNameUtil.registerFonts(this.docContext, fonts);
            }
        }

    }


    /**
     * Drops every reference and clears the collections, scratch sets and both relationship
     * resolvers, so later use of this instance fails.
     */
    public void release() {
        this.docAttrWriter = null;
        this.styleWriter = null;
        this.docContext = null;
        this.styleModel = null;
        this.attrFactory = null;
        this.document = null;
        this.colorResolver = null;
        this.defaultStyle = null;
        this.defaultStyleAttrs = null;
        this.headerRefs = null;
        this.footerRefs = null;
        this.listUsedFlags = null;
        this.partList = null;
        if (this.partResolver != null) {
            this.partResolver.clear();
            this.partResolver = null;
        }

        if (this.currentAttrs != null) {
            this.currentAttrs.release();
            this.currentAttrs = null;
        }

        if (this.documentSettings != null) {
            this.documentSettings.release();
            this.documentSettings = null;
        }

        if (this.usedStyleIds != null) {
            this.usedStyleIds.clear();
            this.usedStyleIds = null;
        }

        if (this.styleIdByHash != null) {
            this.styleIdByHash.clear();
            this.styleIdByHash = null;
        }

        if (this.definedStyleIds != null) {
            this.definedStyleIds.clear();
            this.definedStyleIds = null;
        }

        if (this.styleElementsById != null) {
            this.styleElementsById.clear();
            this.styleElementsById = null;
        }

        if (this.styleDefsById != null) {
            this.styleDefsById.clear();
            this.styleDefsById = null;
        }

        if (this.tableStyleIds != null) {
            this.tableStyleIds.clear();
            this.tableStyleIds = null;
        }

        if (this.tableStyleProps != null) {
            this.tableStyleProps.clear();
            this.tableStyleProps = null;
        }

        if (this.borderAttrs != null) {
            this.borderAttrs.release();
            this.borderAttrs = null;
        }

        if (this.borderSpacingAttrs != null) {
            this.borderSpacingAttrs.release();
            this.borderSpacingAttrs = null;
        }

        if (this.usedFontNames != null) {
            this.usedFontNames.clear();
            this.usedFontNames = null;
        }

        if (this.fontTable != null) {
            this.fontTable.clear();
            this.fontTable = null;
        }

        if (this.headerRefsBySection != null) {
            this.headerRefsBySection.clear();
            this.headerRefsBySection = null;
        }

        if (this.footerRefsBySection != null) {
            this.footerRefsBySection.clear();
            this.footerRefsBySection = null;
        }

        if (this.abstractNumIndex != null) {
            this.abstractNumIndex.clear();
            this.abstractNumIndex = null;
        }

        if (this.numIdIndex != null) {
            this.numIdIndex.clear();
            this.numIdIndex = null;
        }

        if (this.pStyleLevels != null) {
            this.pStyleLevels.clear();
            this.pStyleLevels = null;
        }

        if (this.textBuffer != null) {
            this.textBuffer.dispose();
            this.textBuffer = null;
        }

        if (this.paraPropsByHash != null) {
            this.paraPropsByHash.clear();
            this.paraPropsByHash = null;
        }

        if (this.relations != null) {
            this.relations.clear();
            this.relations = null;
        }

    }


    /**
     * Parses the numbering part in a fixed order, whatever the element order. Picture bullets are
     * collected first so levels can find them, every abstractNum comes next so each num finds its
     * abstract slot, and the nums come last. listUsedFlags is sized to the final slot count. An
     * exception is logged and ends the parse.
     */
    protected void parseNumbering(Element element) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            Vector abstractNums = new Vector<>();
            Vector nums = new Vector<>();
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("abstractNum".equalsIgnoreCase(name)) {
                        abstractNums.addElement(child);
                    } else if ("num".equalsIgnoreCase(name)) {
                        nums.addElement(child);
                    } else if ("numPicBullet".equalsIgnoreCase(name)) {
                        String id = child.attributeValue("numPicBulletId");
                        if (StringUtil.hasText(id)) {
                            Element picture = child.element("pict");
                            if (picture != null) {
                                if (this.pictureBullets == null) {
                                    this.pictureBullets = new Hashtable<>();
                                }

                                this.pictureBullets.put(id, picture);
                            }
                        }
                    }
                }
            }

            int abstractCount = abstractNums.size();
            for (int i = 0; i < abstractCount; ++i) {
                this.parseAbstractNum((Element) abstractNums.get(i));
            }

            int numCount = nums.size();
            for (int i = 0; i < numCount; ++i) {
                this.parseNumInstance((Element) nums.get(i));
            }

            if (this.numberingCount > 0) {
                this.listUsedFlags = new boolean[this.numberingCount];
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }


    /**
     * Parses the styles part in two passes. The first collects each style element under its
     * styleId hash, keeps the hash order, and reads docDefaults on the spot so its snapshot exists
     * before any style is resolved. The second resolves every listed style, bases and links first,
     * and writeStyleSheet then writes names and follow styles once all indexes are known. Styles
     * with no styleId are ignored.
     */
    protected void parseStyles(Element element) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            int size = list.size();
            IntArrayList styleHashes = new IntArrayList(size);
            // The table is sized to the child count with load factor 1.0, so adding every style
            // should not make it grow.
            this.styleElementsById = new IntHashtable2(size, 1.0F);

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("style".equalsIgnoreCase(name)) {
                        String styleId = child.attributeValue("styleId");
                        if (StringUtil.hasText(styleId)) {
                            int hash = styleId.hashCode();
                            styleHashes.add(hash);
                            this.styleElementsById.put(hash, child);
                        }
                    } else if ("docDefaults".equalsIgnoreCase(name)) {
                        this.parseDocDefaults(child);
                    }
                }
            }

            // Every listed style is visited; a repeated styleId is resolved once, from its last element.
            int count = styleHashes.size();
            for (int i = 0; i < count; ++i) {
                this.resolveStyle(i, count, styleHashes);
            }

            this.writeStyleSheet();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }


    /**
     * Passes each font child to parseFontEntry; other children are ignored, and an exception is
     * logged and ends the parse.
     */
    protected void parseFonts(Element element) {
        try {
            List list = element.elements();
            if (list == null) {
                return;
            }

            int size = list.size();

            for (int i = 0; i < size; ++i) {
                Element child = (Element) list.get(i);
                if (child != null && "font".equalsIgnoreCase(child.getName())) {
                    this.parseFontEntry(child);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
