/*
 * Translates WordprocessingML property elements, read as dom4j trees, into the editor's attribute
 * records: paragraph pPr, run rPr, section sectPr, the settings part with its compat options, and
 * the web-settings divs. The pPr and rPr parsers gather values into the shared scratch record
 * sectionProps. Outside a style definition they flush that record into the caller's attribute set
 * and clear it before handling nested sectPr, rPr or change elements, which reuse the same record;
 * inside a style they leave it filled for the caller. parseSectionPr flushes each section into
 * sectionStyle, counts sections to place header and footer part names, and derives the body and
 * content widths from paper, margins and zoom. parseDocumentSettings sets gutterMode and
 * gutterAtTopFlag, which parseSectionPr reads when sizing pages and columns, so they only affect
 * sections parsed after it.
 */
package emo.fc.oox.notes;

import com.android.a.a.g;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.AttributeTable2;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.doors.settings.PropertyWriter;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.d.charfmt.TextStyle;
import emo.fc.compound.style.ParagraphStyleEntry;
import emo.fc.convert.ShapeUtil;
import emo.fc.util.ValueUtil;
import emo.fc.html.StyleParser;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.fc.ooxml.ThemeFonts;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.fc.para.ParaAttributes;
import emo.ole.convert.PageSettings;
import emo.wp.funcs.list.BNUtility;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import app.ui.widget.CharFormat;
import emo.wp.border.BorderShadingUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * One instance carries state across a whole document's parse: the section count, header and footer
 * part names, used style and list ids, compat bits and the gutter mode all build up over calls. No
 * method here resets them, so reusing an instance for a second document would carry them over.
 */
public class WmlPropertyReader {
   /**
    * Set to true by parseRunPr when a w:fitText has a non-zero id and a positive val; nothing here
    * sets it back to false.
    */
   protected boolean fitTextEnabled;
   /**
    * Last w:fitText id read by parseRunPr. It is assigned as soon as the id attribute has text,
    * even when it parses to zero and the run's width is then ignored.
    */
   protected int fitTextId;
   /**
    * parseSectionPr writes the current section's content width into the first value of each record
    * held here and then empties the vector, so records added before a sectPr is parsed pick up
    * that section's width.
    */
   protected Vector<short[]> deferredCharSpans;
   /**
    * Paper width minus the left and right margins, in points, left by computeBodyWidth for the
    * deferred records; when a gutter mode halved the paper, this is the width of a single page.
    */
   private float paperContentWidth;
   /**
    * Page-layout mode chosen in parseDocumentSettings from entries 1 to 4 of
    * OoxConstants.gutterModes, 0 otherwise. Modes 2 to 4 make parseSectionPr store a doubled paper
    * size and computeBodyWidth halve the width again.
    */
   private int gutterMode;
   /**
    * Set by getRevisionInfo whenever an ins, del, rPrChange or pPrChange is parsed.
    */
   protected boolean revisionsFound;
   /**
    * True after a documentProtection element whose edit mode is forms was applied.
    */
   protected boolean formsOnly;
   /**
    * True after a section's formProt element switched form protection on.
    */
   protected boolean formProtected;
   /**
    * Holds the latest pgMar right margin in points while a section is parsed, then is replaced at
    * the end of parseSectionPr by computeBodyWidth's result, which is a pixel width rather than a
    * margin.
    */
   protected float rightMarginValue;
   /**
    * Header part names per section: element sectionCount - 1 holds a three-slot array with the
    * even, default and first-page part names at 0, 1 and 2. A section without header references
    * leaves its element null.
    */
   protected Vector<String[]> headerRefs;
   /**
    * Same layout as headerRefs, for the footer parts of each section.
    */
   protected Vector<String[]> footerRefs;
   /**
    * Maps a numbering w:numId string to the editor's list id. While it is null, numId elements are
    * ignored and only the SmartArt bullet path or a list id already in sectionProps can give a
    * paragraph a list.
    */
   protected Hashtable<String, Integer> numIdMap;
   /**
    * Flags indexed by list id for the lists that paragraphs refer to. parseParagraphPr marks the
    * list's own id and the base list id from its RangeStyle, and reallocates the array when the
    * SmartArt bullet list is created.
    */
   protected boolean[] usedListIds;
   protected IntHashtable2 tabStops;
   /**
    * Web-settings divs by their w:id, filled by parseDiv and walked upward for a paragraph's
    * w:divId.
    */
   protected HashMap<String, ListTree> divStyles;
   /**
    * Set once any sectPr has been parsed.
    */
   protected boolean sectionOpen;
   /**
    * Number of sectPr elements parsed so far. It is incremented before a section's children are
    * read, so the header and footer slots use a 1-based section index.
    */
   protected int sectionCount;
   /**
    * Upper bound for the style indexes parseParagraphPr looks up in paragraphStyles; indexes at or
    * above it are not looked up.
    */
   protected int styleCount;
   /**
    * When true, parseRunPr records each distinct font name it assigns, explicit or from the theme,
    * in fontNames.
    */
   protected boolean revisionTracking;
   // compatibility option bits collected from <w:compat>
   protected byte[] compatFlags = new byte[17];
   /**
    * Receives each section's full attribute array at the end of parseSectionPr; computeBodyWidth
    * then reads its margins and paper from here.
    */
   protected SimpleAttributeSet sectionStyle = new SimpleAttributeSet(DefaultAttrs.empty);
   /**
    * Becomes 1 when the settings contain gutterAtTop and is handed to the equal-width column
    * calculation in parseSectionPr.
    */
   private byte gutterAtTopFlag = 0;
   /**
    * Default font size in points, added to charSpace / 4096 to get a section grid's character
    * pitch.
    */
   protected float defaultFontSize = 10.5F;
   /**
    * Style indexes named by pStyle or rStyle, each appended once, in order of first use.
    */
   protected IntArrayList usedStyleIds = new IntArrayList();
   /**
    * Keyed by String.hashCode of a style id as written in the file; a negative or missing value
    * counts as an unknown style.
    */
   protected IntHashtable2 styleIdMap = new IntHashtable2(12);
   /**
    * Cached paragraph frame styles keyed like styleIdMap; parseParagraphPr copies an entry before
    * changing it, so the cached frame keeps its values.
    */
   protected IntHashtable2 styleCache = new IntHashtable2(12);
   /**
    * Paragraph style entries by style index, consulted for a type 2 special indent when a
    * first-line indent moves the left edge.
    */
   protected IntHashtable2 paragraphStyles = new IntHashtable2(12);
   protected Vector<String> fontNames = new Vector<>();
   /**
    * -1 until initBulletStyles allocates the shared SmartArt bullet list; afterwards it is the
    * list's id.
    */
   private int bulletListId = -1;
   /**
    * Scratch record the pPr, rPr and sectPr parsers fill and then flush. Whoever flushes it must
    * clear it, because the next parse starts from whatever it still holds.
    */
   protected ParaAttributes sectionProps;
   /**
    * Scratch record for one border, run border or shading value at a time; each helper clears it
    * right after taking its array.
    */
   private ParaAttributes tempProps;
   private DoorsRecord host;
   protected STAttrStyleManager styleManager;
   protected AttributeTable revisionAttrFactory;
   private WPDocument document;
   private OoxmlDocument context;
   private ThemeColorParser themeColorMapper;
   private ThemeFonts themeFontMapper;
   private RelationResolver relationships;
   /**
    * Default run style of the document; the rPr inside a paragraph's pPr, which formats the
    * paragraph mark, is parsed into this set rather than into the paragraph's own set.
    */
   protected SimpleAttributeSet rootStyle;

   /**
    * Copies the collaborators out of the settings bundle and binds sectionProps to the document,
    * the attribute table and the note target's sheet index; tempProps is created without that
    * binding.
    */
   public WmlPropertyReader(SettingsContext settings) {
      (this.sectionProps = new ParaAttributes()).init(settings.document, settings.attributeTable, settings.noteTarget.getSheetIndex(), 0); // the document record's id, as StyleParser:116 and StyleParser2:404 pass it
      this.tempProps = new ParaAttributes();
      this.host = settings.host;
      this.styleManager = settings.attrManager;
      this.revisionAttrFactory = settings.attributeTable;
      this.document = settings.document;
      this.context = settings.ooxDocument;
      // The theme mappers come from the OOXML context; parseDocumentSettings loads the color
      // scheme mapping and theme font languages into them, and parseRunPr later queries them for
      // theme colors and fonts.
      this.themeColorMapper = this.context.getRelationshipHelper();
      this.themeFontMapper = this.context.getAuxHelper();
      this.relationships = settings.relations;
      this.rootStyle = settings.defaults.runStyle;
      this.divStyles = new HashMap<>();
   }

   /**
    * Multiplies the record's -304 value by its -290 value and adds twice its -293 value; callers
    * multiply a character count by this to get points. For 10.5, 1.0 and 0 the result is 10.5. A
    * zero, negative or NaN result gives 0, because the test is written as !(x > 0).
    */
   private float computeLineHeight(ParaAttributes paraAttributes) {
      float lineSpacing = paraAttributes.getFloat304() * paraAttributes.getFloat290() + paraAttributes.getFloat293() * 2.0F;
      return !(lineSpacing > 0.0F) ? 0.0F : lineSpacing;
   }

   /**
    * Computes the body width in pixels for a section's attributes and, as a side effect, stores
    * the paper content width in paperContentWidth; a null section gives the fixed 176.5 and leaves
    * paperContentWidth unchanged.
    */
   private float computeBodyWidth(SimpleAttributeSet sectionStyle) {
      if (sectionStyle == null) {
         return 176.5F;
      }
      short[] sectionMargin = this.styleManager.getSectionMargin(sectionStyle);
      short[] sectionPaper = this.styleManager.getSectionPaper(sectionStyle);
      int marginDirection = this.styleManager.getMarginDirection(sectionMargin);
      float paperWidth = this.styleManager.getPaperWidth(sectionPaper);
      int mode = this.gutterMode;
      // Mode 2 halves the width only when the margin direction is 0, which parseSectionPr sets for
      // landscape pages, matching the width it doubled there; modes 3 and 4 halve it
      // unconditionally, matching their unconditional doubling.
      if (mode != 2 ? mode == 3 || mode == 4 : marginDirection == 0) {
         paperWidth /= 2.0F;
      }
      float rightMargin = this.styleManager.getRightMargin(sectionMargin);
      // Content width is the possibly halved paper width less both margins, e.g. 595.35 - 90 - 90
      // = 415.35 points for an A4-width page with 90-point margins.
      this.paperContentWidth = paperWidth - this.styleManager.getLeftMargin(sectionMargin) - rightMargin;
      float zoomScale = this.styleManager.getPageViewZoom(this.document).getValue() / 100.0F; // choice: the document's zoom percent is the page-view zoom (key 129, which parseDocumentSettings writes from w:zoom via setBorder), read as EmbeddedTextObject:116 reads it
      // The paper width is grown by the zoom fraction, reduced by the right margin, then scaled by
      // the zoom and by pixels per point, with an 80-pixel floor: at 100 percent, a 595.35-point
      // page with a 90-point right margin gives (1190.7 - 90) x pixelsPerPoint.
      return Math.max((paperWidth + paperWidth * zoomScale - rightMargin) * zoomScale * MeasureUtil.pixelsPerPoint, 80.0F);
   }

   /**
    * Resolves a header or footer relationship id to a part name under word/ and records it in the
    * section's slot. An id that does not resolve, or whose part is absent, leaves the vector as it
    * was; the vector may be created here, so callers must store the returned reference.
    */
   private Vector<String[]> addHeaderFooterPart(Vector<String[]> parts, String type, String relationId, int sectionIndex) {
      RelationResolver resolver = this.relationships;
      if (resolver != null && resolver.hasRelationships()) {
         String relTarget = this.relationships.getTargetById(relationId);
         if (relTarget != null) {
            String partName = "word/" + relTarget;
            if (this.context.partExists(partName)) {
               if (parts == null) {
                  parts = new Vector<>();
               }
               // Grows the vector with null elements so that index sectionIndex - 1 exists;
               // sectionIndex must be at least 1, which parseSectionPr ensures by counting the
               // section first. For section 3 with one element stored, the size becomes 3 and
               // index 1 stays null.
               if (parts.size() < sectionIndex) {
                  parts.setSize(sectionIndex);
               }
               int slotIndex = 1;
               int slot = sectionIndex - 1;
               String[] pageSlots = parts.get(slot);
               if (pageSlots == null) {
                  pageSlots = new String[3];
                  parts.set(slot, pageSlots);
               }
               // Type even goes to slot 0 and first to slot 2; default, a missing type and any
               // other value go to slot 1. A second reference of the same type in the same section
               // replaces the first.
               if ("even".equalsIgnoreCase(type)) {
                  slotIndex = 0;
               } else if ("first".equalsIgnoreCase(type)) {
                  slotIndex = 2;
               }
               pageSlots[slotIndex] = partName;
            }
         }
      }
      return parts;
   }

   /**
    * Builds the single bullet list used for SmartArt paragraphs: a list range style in the next
    * free column of slot 52 and nine level styles in slots 53 to 61 at that column, each showing
    * the character 'l' in the symbol font set on bulletFont. parseParagraphPr calls it only while
    * bulletListId is still negative.
    */
   private void initBulletStyles() {
      RangeStyle listStyle = new RangeStyle();
      listStyle.setTabbed(false);
      listStyle.setPriority((byte) 0);
      this.bulletListId = this.host.usedLength(52); // choice: a new list id is the next free column of slot 52 (as ColorRegistry allocates it)
      listStyle.setStart(this.bulletListId);
      this.host.setValue(52, this.bulletListId, listStyle);
      SimpleAttributeSet bulletFont = new SimpleAttributeSet(DefaultAttrs.empty);
      this.styleManager.setLatinName(bulletFont, "Wingdings");
      short[] attributes = bulletFont.getAttributes(this.document);
      char[] bulletChars = {'l'};
      byte[] flags = new byte[9];
      for (int level = 0; level < 9; level++) {
         emo.simpletext.style.TextStyle levelStyle = new emo.simpletext.style.TextStyle();
         levelStyle.setDataBytes(flags); // choice: the nine data bytes of a list level, as DefaultAttributes builds a bullet style
         levelStyle.setType((byte) 23);
         levelStyle.setChars(bulletChars);
         levelStyle.setRanges(attributes); // choice: the bullet font's attributes are the level's ranges, as in DefaultAttributes
         // The indent grows by 9 points per level, so level 0 has none and level 8 has 72; the
         // left and right indents get the same value.
         float indent = level * 9;
         levelStyle.setLeftIndentValue(indent);
         levelStyle.setRightIndentValue(indent);
         levelStyle.setWrapped(true);
         // Level styles go to slot 53 + level, keyed by the same list id as the range style, so
         // slot 53 holds level 0 and slot 61 level 8.
         this.host.setValue(level + 53, this.bulletListId, levelStyle);
      }
   }

   /**
    * Reads a w:shd into tempProps: the val pattern (0 when val is missing), the foreground color
    * and the fill, then stores the array as run shading for kind 0 or paragraph shading for kind
    * 1. Any other kind discards the values; tempProps is cleared afterwards either way.
    */
   private void parseShadingSpec(Element element, ParaAttributes target, int kind) {
      String val = element.attributeValue("val");
      int pattern = val != null ? this.getShadingPattern(val) : 0;
      this.tempProps.setInt230(pattern);
      com.android.a.a.g foreground = ColorUtil.parseColor(element.attributeValue("color"));
      this.tempProps.setColor229(foreground);
      com.android.a.a.g background = ColorUtil.parseColor(element.attributeValue("fill"));
      this.tempProps.setColor212(background); // -212, the shading background (STAttrStyleManager.getShadingBackground), as StyleParser.parseShading
      if (kind == 0) {
         target.setShorts62(this.tempProps.toArray()); // choice: 62, the character shading (kind 0 is the rPr shd), as StyleParser
      } else if (kind == 1) {
         target.setTabsS(this.tempProps.toArray()); // choice: 154, the paragraph shading (kind 1 is the pPr shd), as StyleParser
      }
      this.tempProps.clear();
   }

   /**
    * Routes the side children of a pBdr (kind 0) or pgBorders (kind 1) to target's per-side
    * setters, sides numbered 0 top, 1 left, 2 bottom, 3 right and 4 between, while parseBorder
    * writes each side's space into spacing. The between border is read only for paragraphs;
    * unknown children and non-element nodes such as whitespace text are skipped.
    */
   private void parseBorders(Element element, ParaAttributes target, ParaAttributes spacing, int kind) {
      List list = element.content();
      if (list == null) {
         return;
      }
      int size = list.size();
      for (int i = 0; i < size; i++) {
         Node node = (Node) list.get(i);
         if (node.getNodeType() == 1) {
            String name = node.getName();
            Element child = (Element) node;
            if ("top".equalsIgnoreCase(name)) {
               // Paragraph sides go to the setTabs* keys and page sides to different keys; the
               // last argument to parseBorder is true only for page sides, which allows art border
               // styles there.
               if (kind == 0) {
                  target.setTabsN(this.parseBorder(child, spacing, 0, false));
               } else {
                  target.setTabsE(this.parseBorder(child, spacing, 0, true));
               }
            } else if ("left".equalsIgnoreCase(name)) {
               if (kind == 0) {
                  target.setTabsP(this.parseBorder(child, spacing, 1, false));
               } else {
                  target.setShortsG(this.parseBorder(child, spacing, 1, true));
               }
            } else if ("bottom".equalsIgnoreCase(name)) {
               if (kind == 0) {
                  target.setTabsO(this.parseBorder(child, spacing, 2, false));
               } else {
                  target.setShortsF(this.parseBorder(child, spacing, 2, true));
               }
            } else if ("right".equalsIgnoreCase(name)) {
               if (kind == 0) {
                  target.setTabsQ(this.parseBorder(child, spacing, 3, false));
               } else {
                  target.setShortsH(this.parseBorder(child, spacing, 3, true));
               }
            } else if ("Between".equalsIgnoreCase(name) && kind == 0) {
               target.setTabsR(this.parseBorder(child, spacing, 4, false));
            }
         }
      }
   }

   /**
    * Rebuilds the paragraph formatting from before a tracked change out of the pPr inside
    * pPrChange and compares it with target's current attributes. Only when they differ are the
    * earlier attributes stored under key 16362 and the revision attached to target.
    */
   private void parseParaPrRevision(Element element, SimpleAttributeSet target) {
      SimpleAttributeSet previous = new SimpleAttributeSet(DefaultAttrs.empty);
      // The revision, type 17, is registered with the document's revision editor before the old
      // formatting is parsed and compared.
      int[] revision = this.getRevisionInfo(element, 17, target);
      List list = element.content();
      if (list != null) {
         int size = list.size();
         for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
               Element child = (Element) node;
               if ("pPr".equalsIgnoreCase(child.getName())) {
                  // Parsing with insideStyle false makes the nested call flush sectionProps into
                  // previous and clear it, so the outer paragraph's values must already be
                  // flushed, which parseParagraphPr does before it calls this method.
                  this.parseParagraphPr(child, previous, null, false, false);
               }
            }
         }
         if (!AttributeTextBuilder.hasAttribute(previous, -307, this.document)) {
            this.styleManager.setBasedStyle(previous, 0);
         }
         short[] currentAttributes = target.getAttributes(this.document);
         short[] previousAttributes = previous.getAttributes(this.document);
         if (AttributeTextBuilder.computeStyleDiff(currentAttributes, previousAttributes, this.document).getCount() != 0) {
            AttributeTextBuilder.setAttrValue(target, 16362, this.revisionAttrFactory.setShortsAt(previousAttributes, 268435469));
            this.styleManager.setRevision(target, revision);
         }
      }
   }

   /**
    * Reads a footnotePr or endnotePr inside sectPr into sectionProps, the boolean choosing the
    * footnote or endnote key for each value. A numFmt missing from the table is skipped, numStart
    * falls back to 1 when unparsable, and restart eachPage and position beneathText are stored for
    * footnotes only.
    */
   private void parseSectionNotes(Element element, boolean footnotes) {
      List list = element.content();
      if (list != null && list.size() > 0) {
         int size = list.size();
         for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
               String name = node.getName();
               Element child = (Element) node;
               if ("numFmt".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (val != null) {
                     int format = ValueUtil.lookupIndex(OoxConstants.numberFormats, val); // choice: the footnote/endnote numFmt, which StyleParser reads from OoxConstants.numberFormats
                     if (format >= 0) {
                        if (footnotes) {
                           this.sectionProps.setInt332(format);
                        } else {
                           this.sectionProps.setInt331(format);
                        }
                     }
                  }
               } else if ("numStart".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (val != null) {
                     int start = NumberParser2.parseInt(val, 1);
                     if (footnotes) {
                        this.sectionProps.setInt360(start);
                     } else {
                        this.sectionProps.setInt358(start);
                     }
                  }
               } else if ("numRestart".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (val != null) {
                     // eachSect is stored as 1 and eachPage as 2; continuous and any other value
                     // store nothing, leaving the key as it was.
                     if ("eachSect".equalsIgnoreCase(val)) {
                        if (footnotes) {
                           this.sectionProps.setInt361B(1);
                        } else {
                           this.sectionProps.setInt359B(1);
                        }
                     } else if ("eachPage".equalsIgnoreCase(val) && footnotes) {
                        this.sectionProps.setInt361B(2);
                     }
                  }
               } else if ("pos".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (val != null && "beneathText".equalsIgnoreCase(val) && footnotes) {
                     this.sectionProps.setInt361A(1); // choice: -361 bit 0, the footnote position, as StyleParser
                  }
               }
            }
         }
      }
   }

   /**
    * Run counterpart of parseParaPrRevision: parses the rPr inside rPrChange into a fresh set,
    * compares it with target's attributes and, when they differ, stores the old attributes under
    * 16362 and attaches the type 12 revision. No based style is supplied here, and the comparison
    * runs even when the change element has no children.
    */
   private void parseRunPrRevision(Element element, SimpleAttributeSet target) {
      List list = element.content();
      SimpleAttributeSet previous = new SimpleAttributeSet(DefaultAttrs.empty);
      int[] revision = this.getRevisionInfo(element, 12, target);
      if (list != null) {
         int size = list.size();
         for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
               Element child = (Element) node;
               if ("rPr".equalsIgnoreCase(child.getName())) {
                  // The nested call flushes sectionProps into previous, so this may run only after
                  // parseRunPr has flushed the outer run's values into target, which it does
                  // before calling here.
                  this.parseRunPr(child, previous, false);
               }
            }
         }
      }
      short[] currentAttributes = target.getAttributes(this.document);
      short[] previousAttributes = previous.getAttributes(this.document);
      if (AttributeTextBuilder.computeStyleDiff(currentAttributes, previousAttributes, this.document).getCount() != 0) {
         AttributeTextBuilder.setAttrValue(target, 16362, this.revisionAttrFactory.setShortsAt(previousAttributes, 268435470));
         this.styleManager.setRevision(target, revision);
      }
   }

   /**
    * Copies each docVar with a non-empty name and val into a new table; the table reaches settings
    * only when at least one pair qualified, so an empty docVars element leaves the stored
    * attribute untouched.
    */
   private void parseDocVars(Element element, ParaAttributes settings) {
      List list = element.elements("docVar");
      AttributeTable2 docVars = new AttributeTable2(12);
      int size = list.size();
      int count = 0;
      for (int i = 0; i < size; i++) {
         Element docVar = (Element) list.get(i);
         String name = docVar.attributeValue("name");
         String value = docVar.attributeValue("val");
         if (StyleParser.hasText(name) && StyleParser.hasText(value)) {
            docVars.put(name, value);
            count++;
         }
      }
      if (count > 0) {
         settings.setStoredAttribute(docVars);
      }
   }

   /**
    * Converts a pgNumType fmt into a field switch string with a leading space; a missing or
    * unknown format uses entry 0 of the switch table.
    */
   private String getPageNumberFormat(String format) {
      int found = ValueUtil.lookupIndex(OoxConstants.pageNumberFormats, format);
      int index = found == -1 ? 0 : found;
      return " " + DocFormatConstants.fieldSwitches[index];
   }

   /**
    * Only an endnote pos of sectEnd changes settings, setting the endnote position to 0; other
    * positions and other children leave it as it was.
    */
   private void parseSectEnd(Element element, ParaAttributes settings) {
      List list = element.content();
      if (list != null && list.size() > 0) {
         int size = list.size();
         for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
               String name = node.getName();
               Element child = (Element) node;
               if ("pos".equalsIgnoreCase(name) && "sectEnd".equalsIgnoreCase(child.attributeValue("val"))) {
                  settings.setEndnotePosition(0);
               }
            }
         }
      }
   }

   /**
    * Style ids are looked up by the hash code of the name, so the map must have been filled with
    * the same String.hashCode keys; -1 means the style is unknown or mapped to a negative index.
    */
   private int lookupStyleId(String styleName) {
      Integer styleId = (Integer) this.styleIdMap.get(styleName.hashCode());
      if (styleId != null && styleId.intValue() >= 0) {
         return styleId;
      }
      return -1;
   }

   /**
    * Turns w:compat children into bits of compatFlags and a few named settings flags. Bytes 0 and
    * 2, and bytes 1 and 3, are always written as pairs. The four high bits of bytes 1 and 3 and
    * bit 0x10 of byte 4 start set, and balanceSingleByteDoubleByteWidth, ulTrailSpace,
    * doNotExpandShiftReturn, doNotLeaveBackslashAlone and spaceForUL clear them. Nothing here
    * resets the array, so repeated calls keep earlier options.
    */
   private void parseCompatSettings(Element element, ParaAttributes settings) {
      List list = element.content();
      byte[] flags = this.compatFlags;
      // These defaults are applied before the null check, so a compat element without children
      // still leaves them set.
      flags[1] |= 0xf0;
      flags[3] |= 0xf0;
      flags[4] |= 0x10;
      // Only node names are compared, without a node-type check; text nodes carry no name and
      // match nothing, and an unrecognised option is ignored.
      if (list == null) {
         return;
      }
      int size = list.size();
      for (int i = 0; i < size; i++) {
         String name = ((Node) list.get(i)).getName();
         if ("spaceForUL".equalsIgnoreCase(name)) {
            flags[4] &= 0xef;
         } else if ("adjustLineHeightInTable".equalsIgnoreCase(name)) {
            flags[9] |= 8;
            settings.setAdjustLineHeightInTable(true);
         } else if ("alignTablesRowByRow".equalsIgnoreCase(name)) {
            flags[9] |= 0x40;
            settings.setFlag375(true);
         } else if ("allowSpaceOfSameStyleInTable".equalsIgnoreCase(name)) {
            flags[15] |= 1;
         } else if ("layoutTableRowsApart".equalsIgnoreCase(name)) {
            flags[10] |= 1;
         } else if ("growAutofit".equalsIgnoreCase(name)) {
            flags[11] |= 2;
         } else if ("autoSpaceLikeWord95".equalsIgnoreCase(name)) {
            flags[9] |= 0x20;
         } else if ("balanceSingleByteDoubleByteWidth".equalsIgnoreCase(name)) {
            flags[1] &= 0x7f;
            flags[3] &= 0x7f;
            settings.setFlag372(true);
         } else if ("useSingleBorderforContiguousCells".equalsIgnoreCase(name)) {
            flags[1] |= 1;
            flags[3] |= 1;
         } else if ("doNotLeaveBackslashAlone".equalsIgnoreCase(name)) {
            flags[1] &= 0xef;
            flags[3] &= 0xef;
         } else if ("wpJustification".equalsIgnoreCase(name)) {
            flags[5] |= 0x40;
         } else if ("noTabHangInd".equalsIgnoreCase(name)) {
            flags[0] |= 1;
            flags[2] |= 1;
            settings.setFlag376(true);
         } else if ("noSpaceRaiseLower".equalsIgnoreCase(name)) {
            flags[0] |= 2;
            flags[2] |= 2;
         } else if ("noLeading".equalsIgnoreCase(name)) {
            flags[4] |= 8;
         } else if ("doNotWrapTextWithPunct".equalsIgnoreCase(name)) {
            flags[10] |= 0x40;
         } else if ("doNotAutofitConstrainedTables".equalsIgnoreCase(name)) {
            flags[15] |= 2;
         } else if ("noColumnBalance".equalsIgnoreCase(name)) {
            flags[0] |= 0x20;
            flags[2] |= 0x20;
         } else if ("doNotBreakConstrainedForcedTable".equalsIgnoreCase(name)) {
            flags[15] |= 4;
         } else if ("doNotBreakWrappedTables".equalsIgnoreCase(name)) {
            flags[10] |= 4;
            settings.setFlag68(true);
         } else if ("noExtraLineSpacing".equalsIgnoreCase(name)) {
            flags[5] |= 8;
         } else if ("doNotExpandShiftReturn".equalsIgnoreCase(name)) {
            flags[1] &= 0xdf;
            flags[3] &= 0xdf;
            settings.setFlag56(true);
         } else if ("doNotSnapToGridInCell".equalsIgnoreCase(name)) {
            flags[10] |= 8;
         } else if ("doNotUseEastAsianBreakRules".equalsIgnoreCase(name)) {
            flags[10] |= 0x80;
         } else if ("doNotUseIndentAsNumberingTabStop".equalsIgnoreCase(name)) {
            flags[15] |= 8;
            settings.setFlag634(true); // choice: key -634 is what STAttrStyleManager.setDocNotUseHanging writes, and the first-commit HtmlExporter writes DontUseIndentAsNumberingTabStop from isDocNotUseHanging
         } else if ("doNotUseHTMLParagraphAutoSpacing".equalsIgnoreCase(name)) {
            flags[9] |= 4;
            settings.setFlag374(true);
         } else if ("displayHangulFixedWidth".equalsIgnoreCase(name)) {
            flags[15] |= 0x10;
         } else if ("doNotVertAlignInTxbx".equalsIgnoreCase(name)) {
            flags[15] |= 0x20;
         } else if ("doNotVertAlignCellWithSp".equalsIgnoreCase(name)) {
            flags[15] |= 0x40;
         } else if ("ulTrailSpace".equalsIgnoreCase(name)) {
            flags[1] &= 0xbf;
            flags[3] &= 0xbf;
            settings.setFlag1(true);
         } else if ("spacingInWholePoints".equalsIgnoreCase(name)) {
            flags[4] |= 2;
         } else if ("forgetLastTabAlignment".equalsIgnoreCase(name)) {
            flags[9] |= 0x10;
         } else if ("shapeLayoutLikeWW8".equalsIgnoreCase(name)) {
            flags[9] |= 1;
         } else if ("footnoteLayoutLikeWW8".equalsIgnoreCase(name)) {
            flags[9] |= 2;
         } else if ("layoutRawTableWidth".equalsIgnoreCase(name)) {
            flags[9] |= 0x80;
         } else if ("printBodyTextBeforeHeader".equalsIgnoreCase(name)) {
            flags[4] |= 4;
         } else if ("printColBlack".equalsIgnoreCase(name)) {
            flags[0] |= 0x10;
            flags[2] |= 0x10;
         } else if ("selectFldWithFirstOrLastChar".equalsIgnoreCase(name)) {
            flags[10] |= 0x10;
         } else if ("showBreaksInFrames".equalsIgnoreCase(name)) {
            flags[1] |= 4;
            flags[3] |= 4;
         } else if ("splitPgBreakAndParaMark".equalsIgnoreCase(name)) {
            flags[15] |= 0x80;
            settings.setFlag628(true);
         } else if ("subFontBySize".equalsIgnoreCase(name)) {
            flags[5] |= 1;
         } else if ("suppressBottomSpacing".equalsIgnoreCase(name)) {
            flags[5] |= 0x10;
         } else if ("suppressTopSpacing".equalsIgnoreCase(name)) {
            flags[0] |= 0x80;
            flags[2] |= 0x80;
         } else if ("suppressSpacingAtTopOfPage".equalsIgnoreCase(name)) {
            flags[4] |= 1;
         } else if ("suppressTopSpacingWP".equalsIgnoreCase(name)) {
            flags[4] |= 0x40;
         } else if ("suppressSpBfAfterPgBrk".equalsIgnoreCase(name)) {
            flags[0] |= 4;
            flags[2] |= 4;
         } else if ("swapBordersFacingPages".equalsIgnoreCase(name)) {
            flags[1] |= 8;
            flags[3] |= 8;
         } else if ("convMailMergeEsc".equalsIgnoreCase(name)) {
            flags[0] |= 0x40;
            flags[2] |= 0x40;
         } else if ("truncateFontHeightsLikeWP6".equalsIgnoreCase(name)) {
            flags[4] |= 0x80;
         } else if ("underlineTabInNumList".equalsIgnoreCase(name)) {
            flags[16] |= 1;
         } else if ("cachedColBalance".equalsIgnoreCase(name)) {
            flags[16] |= 2;
         } else if ("mwSmallCaps".equalsIgnoreCase(name)) {
            flags[4] |= 0x20;
         } else if ("applyBreakingRules".equalsIgnoreCase(name)) {
            flags[10] |= 0x20;
         } else if ("useNormalStyleForList".equalsIgnoreCase(name)) {
            flags[16] |= 4;
         } else if ("usePrinterMetrics".equalsIgnoreCase(name)) {
            flags[5] |= 0x80;
         } else if ("useWord2002TableStyleRules".equalsIgnoreCase(name)) {
            flags[11] |= 1;
         } else if ("useAltKinsokuLineBreakRules".equalsIgnoreCase(name)) {
            flags[16] |= 8;
            settings.setAltKinsoku(true);
         } else if ("doNotSuppressIndentation".equalsIgnoreCase(name)) {
            flags[16] |= 0x10;
         } else if ("useAnsiKerningPairs".equalsIgnoreCase(name)) {
            flags[16] |= 0x20;
         } else if ("autofitToFirstFixedWidthCell".equalsIgnoreCase(name)) {
            flags[16] |= 0x40;
         } else if ("doNotSuppressParagraphBorders".equalsIgnoreCase(name)) {
            flags[5] |= 4;
         } else if ("useWord97LineBreakRules".equalsIgnoreCase(name)) {
            flags[10] |= 2;
         } else if ("lineWrapLikeWord6".equalsIgnoreCase(name)) {
            flags[5] |= 2;
         } else if ("wrapTrailSpaces".equalsIgnoreCase(name)) {
            flags[0] |= 8;
            flags[2] |= 8;
         } else {
            "useFELayout".equalsIgnoreCase(name);
         }
      }
   }

   /**
    * Converts a run's w:bdr into two border arrays: setTabsU gets the border with its own line
    * type and setTabsV either null or a copy whose line type went through
    * BorderShadingUtil.toLineType. none, nil and a non-positive sz clear both arrays.
    */
   private void parseRunBorder(Element element, ParaAttributes target) {
      String val = element.attributeValue("val");
      if (!"none".equalsIgnoreCase(val) && !"nil".equalsIgnoreCase(val)) {
         int lineType = ValueUtil.lookupIndex(OoxConstants.borderStyles, val);
         // sz is in eighths of a point, so sz 12 gives 1.5 points; an unparsable size counts as 0
         // and clears the border.
         float width = NumberParser2.parseInt(element.attributeValue("sz"), 0);
         if (width <= 0.0F) {
            target.setTabsU(null);
            target.setTabsV(null);
            return;
         }
         com.android.a.a.g color = ColorUtil.parseColor(element.attributeValue("color"));
         boolean shadow = ValueUtil.isFalseValue(element.attributeValue("shadow"));
         this.tempProps.setFlag15(shadow);
         // The shadow flag is stored as its own record first; tempProps is then cleared and
         // refilled with width and color for the two border arrays.
         target.setShorts151(this.tempProps.toArray());
         this.tempProps.clear();
         this.tempProps.setFloat203(width / 8.0F);
         this.tempProps.setColor204(color);
         if (lineType < 0) {
            lineType = 0;
         }
         // setTabsV is cleared when isFalseValue rejects the frame attribute and the shadow flag
         // is off; otherwise it gets the converted line type.
         if (!ValueUtil.isFalseValue(element.attributeValue("frame")) && !shadow) {
            target.setTabsV(null);
         } else {
            this.tempProps.setInt205(BorderShadingUtil.toLineType(lineType));
            target.setTabsV(this.tempProps.toArray());
         }
         // setInt205 overwrites the converted type, so setTabsU keeps the original line type while
         // sharing the width and color written for setTabsV.
         this.tempProps.setInt205(lineType);
         target.setTabsU(this.tempProps.toArray());
         this.tempProps.clear();
         return;
      }
      target.setTabsU(null);
      target.setTabsV(null);
   }

   // maps a value into [-limit, limit] by wrapping around 16 bits, 0 when still out of range
   protected int wrapSigned16(int value, int limit) {
      // With limit 31680: 70000 wraps to 4464; -40000 is below -31680 and becomes 25536; 40000 is
      // above and becomes -25536; 32000 becomes -33536, still outside, so the result is 0.
      int wrapped = value % 65536;
      int lowest = -limit;
      if (wrapped < lowest) {
         wrapped += 65536;
         if (wrapped <= limit) {
            return wrapped;
         }
      } else {
         if (wrapped <= limit) {
            return wrapped;
         }
         wrapped -= 65536;
         if (wrapped >= lowest) {
            return wrapped;
         }
      }
      return 0;
   }

   /**
    * Maps a tab leader to 1 dot, 2 hyphen, 3 underscore and 4 middleDot, compared ignoring case; a
    * missing value and any other value give 0.
    */
   protected int getTabLeaderType(String leader) {
      if (!StyleParser.hasText(leader)) {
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
    * Parses a w:pPr. Frame, drop-cap and frame text-direction values go into the TextStyle it
    * returns, which starts from frameStyle or, outside a style, from a copy of a cached frame;
    * everything else is gathered in sectionProps. Indents are collected in locals during the loop
    * and resolved afterwards, because character values, twip values and values already in
    * sectionProps together decide which wins. Outside a style the record is flushed into styleOut
    * and cleared before sectPr, the mark's rPr and pPrChange are handled. Any exception is logged
    * and the frame built so far returned.
    */
   protected TextStyle parseParagraphPr(Element paraPrElement, SimpleAttributeSet styleOut, TextStyle frameStyle, boolean insideStyle, boolean inTable) {
      TextStyle result = frameStyle;
      try {
         List list = paraPrElement.content();
         if (list == null) {
            return result;
         }
         if (!insideStyle) {
            // Outside a style each paragraph starts on style index 0, replaced when a pStyle names
            // a known style.
            this.sectionProps.setInt307(0);
            // Outside a style the frame cached under this fixed key is the starting frame, copied
            // so edits stay local; a pStyle later in the element replaces it.
            result = (TextStyle) this.styleCache.get(-1955878649);
            if (result != null) {
               result = TextStyle.copyOf(result);
            }
         }
         int size = list.size();
         // The *Given flags record that a character-unit attribute was present, the *Applied flags
         // that it was non-zero and already stored; the resolution after the loop depends on both,
         // and hasFirstIndent, hasLeft and hasRight record the twip forms.
         int firstIndent = 0;
         ParaAttributes borderSpacing = null;
         boolean hasRight = false;
         boolean rightCharsApplied = false;
         boolean rightCharsGiven = false;
         Element tabsElement = null;
         int rightIndent = 0;
         boolean hasFirstIndent = false;
         boolean firstCharsApplied = false;
         boolean firstCharsGiven = false;
         boolean hasNumbering = false;
         Element sectPrElement = null;
         Element runPrElement = null;
         Integer listId = null;
         byte listLevel = -1;
         int leftIndent = 0;
         boolean hasLeft = false;
         boolean leftCharsApplied = false;
         boolean leftCharsGiven = false;
         boolean isFirstLine = false;
         Element changeElement = null;
         for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
               Element child = (Element) node;
               String name = child.getName();
               // left 0, center 1, right 2, both 3 and distribute 4; any other value, start and
               // end included, leaves the alignment as it was.
               if ("jc".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val)) {
                     if ("left".equalsIgnoreCase(val)) {
                        this.sectionProps.setInt329(0);
                     } else if ("center".equalsIgnoreCase(val)) {
                        this.sectionProps.setInt329(1);
                     } else if ("right".equalsIgnoreCase(val)) {
                        this.sectionProps.setInt329(2);
                     } else if ("both".equalsIgnoreCase(val)) {
                        this.sectionProps.setInt329(3);
                     } else if ("distribute".equalsIgnoreCase(val)) {
                        this.sectionProps.setInt329(4);
                     }
                  }
               } else if ("textAlignment".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val)) {
                     // auto 4, top 0, center 1, baseline 2 and bottom 3; other values leave the
                     // setting unchanged.
                     if ("auto".equalsIgnoreCase(val)) {
                        this.sectionProps.setTextAlignment(4);
                     } else if ("top".equalsIgnoreCase(val)) {
                        this.sectionProps.setTextAlignment(0);
                     } else if ("center".equalsIgnoreCase(val)) {
                        this.sectionProps.setTextAlignment(1);
                     } else if ("baseline".equalsIgnoreCase(val)) {
                        this.sectionProps.setTextAlignment(2);
                     } else if ("bottom".equalsIgnoreCase(val)) {
                        this.sectionProps.setTextAlignment(3);
                     }
                  }
               } else if ("ind".equalsIgnoreCase(name)) {
                  String left = child.attributeValue("left");
                  if (StyleParser.hasText(left)) {
                     // Indents are in twips, wrapped into plus or minus 31680 (22 inches) by
                     // wrapSigned16 and kept until after the loop.
                     leftIndent = this.wrapSigned16(NumberParser2.parseInt(left, 0), 31680);
                     hasLeft = true;
                  }
                  String leftChars = child.attributeValue("leftChars");
                  if (StyleParser.hasText(leftChars)) {
                     int value = NumberParser2.parseInt(leftChars, 0);
                     if (value != 0) {
                        int wrapped = this.wrapSigned16(value, 31680);
                        // Character indents are hundredths of a character, so leftChars 200 stores
                        // 2.0; a zero value stores nothing but still counts as given, which
                        // changes how the twip value is resolved later.
                        this.sectionProps.setFloat327B(wrapped / 100.0F);
                        leftCharsApplied = true;
                     }
                     leftCharsGiven = true;
                  }
                  String right = child.attributeValue("right");
                  if (StyleParser.hasText(right)) {
                     rightIndent = this.wrapSigned16(NumberParser2.parseInt(right, 0), 31680);
                     hasRight = true;
                  }
                  String rightChars = child.attributeValue("rightChars");
                  if (StyleParser.hasText(rightChars)) {
                     int value = NumberParser2.parseInt(rightChars, 0);
                     if (value != 0) {
                        int wrapped = this.wrapSigned16(value, 31680);
                        this.sectionProps.setFloat326B(wrapped / 100.0F);
                        rightCharsApplied = true;
                     }
                     rightCharsGiven = true;
                  }
                  String hanging = child.attributeValue("hanging");
                  if (StyleParser.hasText(hanging)) {
                     // hanging is kept as a negative first-line indent and, when present,
                     // firstLine is not read; isFirstLine remembers which form supplied the value
                     // for the left-indent calculation.
                     firstIndent = this.wrapSigned16(-NumberParser2.parseInt(hanging, 0), 31680);
                     hasFirstIndent = true;
                  } else {
                     String firstLine = child.attributeValue("firstLine");
                     if (StyleParser.hasText(firstLine)) {
                        firstIndent = this.wrapSigned16(NumberParser2.parseInt(firstLine, 0), 31680);
                        hasFirstIndent = true;
                        isFirstLine = true;
                     }
                  }
                  String hangingChars = child.attributeValue("hangingChars");
                  if (StyleParser.hasText(hangingChars)) {
                     int value = NumberParser2.parseInt(hangingChars, 0);
                     if (value != 0) {
                        int wrapped = this.wrapSigned16(value, 31680);
                        // -325 packs the first-line indent with the low bit set for character
                        // units: hangingChars 150 stores -150 << 1 | 1 = -299 and firstLineChars
                        // 150 stores 301. The twip form after the loop stores with the low bit
                        // clear.
                        this.sectionProps.put(-325, -wrapped << 1 | 1);
                        firstCharsApplied = true;
                     }
                     firstCharsGiven = true;
                  } else {
                     String firstLineChars = child.attributeValue("firstLineChars");
                     if (StyleParser.hasText(firstLineChars)) {
                        int value = NumberParser2.parseInt(firstLineChars, 0);
                        if (value != 0) {
                           int wrapped = this.wrapSigned16(value, 31680);
                           this.sectionProps.put(-325, wrapped << 1 | 1);
                           firstCharsApplied = true;
                        }
                        firstCharsGiven = true;
                     }
                  }
               } else if ("outlineLvl".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val)) {
                     // Levels 0 to 8 are stored as 1 to 9; any other value, and an unparsable one
                     // read as 9, stores 0.
                     int level = NumberParser2.parseInt(val, 9);
                     if (level >= 0 && level <= 8) {
                        this.sectionProps.setOutlineLevel(level + 1);
                     } else {
                        this.sectionProps.setOutlineLevel(0);
                     }
                  }
               } else if ("mirrorIndents".equalsIgnoreCase(name)) {
                  // mirrored indents are not imported
               } else if ("adjustRightInd".equalsIgnoreCase(name)) {
                  // Each on/off element here uses the same test: a val with text that isFalseValue
                  // rejects passes false to the setter, while a missing val or one isFalseValue
                  // accepts passes true. wordWrap reverses the two values, and bidi stores 0 and 1
                  // in the same order.
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag320B(false);
                  } else {
                     this.sectionProps.setFlag320B(true);
                  }
               } else if ("spacing".equalsIgnoreCase(name)) {
                  String before = child.attributeValue("before");
                  if (StyleParser.hasText(before)) {
                     // Spacing before and after are twips clamped to 0..31680 and stored in
                     // points, so before 240 stores 12 and a negative value stores 0.
                     int value = NumberParser2.parseInt(before, 0);
                     if (value < 0) {
                        value = 0;
                     } else if (value > 31680) {
                        value = 31680;
                     }
                     this.sectionProps.setFloat324(value / 20.0F);
                  }
                  String after = child.attributeValue("after");
                  if (StyleParser.hasText(after)) {
                     int value = NumberParser2.parseInt(after, 0);
                     if (value < 0) {
                        value = 0;
                     } else if (value > 31680) {
                        value = 31680;
                     }
                     this.sectionProps.setFloat323(value / 20.0F);
                  }
                  String beforeLines = child.attributeValue("beforeLines");
                  if (StyleParser.hasText(beforeLines)) {
                     // Line-based spacing is in hundredths of a line after the same clamp, so
                     // beforeLines 100 stores 1.0; a zero value instead converts an inherited
                     // value when no point value was given.
                     int value = NumberParser2.parseInt(beforeLines, 0);
                     if (value < 0) {
                        value = 0;
                     } else if (value > 31680) {
                        value = 31680;
                     }
                     if (value != 0) {
                        this.sectionProps.setFloat324B(value / 100.0F);
                     } else if (!this.sectionProps.contains(-324)) {
                        this.sectionProps.setFloat324(this.sectionProps.getFloat324() * 5.0F); // choice: -324 in points from its inherited value in lines, the form of the right-indent twin at line 1348 (setFloat326(getSpaceAfter() * 5.0F)); getFloat324 is the uncalled first-commit reader of -324
                     }
                  }
                  String afterLines = child.attributeValue("afterLines");
                  if (StyleParser.hasText(afterLines)) {
                     int value = NumberParser2.parseInt(afterLines, 0);
                     if (value < 0) {
                        value = 0;
                     } else if (value > 31680) {
                        value = 31680;
                     }
                     if (value != 0) {
                        this.sectionProps.setFloat323B(value / 100.0F);
                     } else if (!this.sectionProps.contains(-323)) {
                        this.sectionProps.setFloat323(this.sectionProps.getFloat323() * 5.0F); // choice: -323 as -324 above; getFloat323 is the uncalled first-commit reader of -323
                     }
                  }
                  String beforeAutospacing = child.attributeValue("beforeAutospacing");
                  if (StyleParser.hasText(beforeAutospacing)) {
                     if (!ValueUtil.isFalseValue(beforeAutospacing)) {
                        this.sectionProps.setFlag309(false);
                     } else {
                        this.sectionProps.setFlag309(true);
                     }
                  }
                  String afterAutospacing = child.attributeValue("afterAutospacing");
                  if (StyleParser.hasText(afterAutospacing)) {
                     if (!ValueUtil.isFalseValue(afterAutospacing)) {
                        this.sectionProps.setFlag308(false);
                     } else {
                        this.sectionProps.setFlag308(true);
                     }
                  }
                  String lineRuleValue = child.attributeValue("lineRule");
                  int lineRule;
                  // exact maps to rule 4 and atLeast to 3; auto, a missing value and anything else
                  // are treated as proportional (5).
                  if (StyleParser.hasText(lineRuleValue) && !"auto".equalsIgnoreCase(lineRuleValue)) {
                     if ("exact".equalsIgnoreCase(lineRuleValue)) {
                        lineRule = 4;
                     } else if ("atLeast".equalsIgnoreCase(lineRuleValue)) {
                        lineRule = 3;
                     } else {
                        lineRule = 5;
                     }
                  } else {
                     lineRule = 5;
                  }
                  String line = child.attributeValue("line");
                  if (StyleParser.hasText(line)) {
                     int value = NumberParser2.parseInt(line, 0);
                     // A negative line value is stored by magnitude in points, with mode 3 under
                     // an exact rule and 4 otherwise, after being floored at -31680.
                     if (value < 0) {
                        if (lineRule == 4) {
                           this.sectionProps.setInt322(3);
                        } else {
                           this.sectionProps.setInt322(4);
                        }
                        if (value < -31680) {
                           value = -31680;
                        }
                        this.sectionProps.setFloat321(-value / 20.0F);
                     } else {
                        int lineValue = value <= 31680 ? value : 31680;
                        if (lineRule != 4 && lineRule != 3) {
                           // Proportional spacing is in 240ths of a line: 240, 360 and 480 map to
                           // the preset modes 0, 1 and 2, and other values to mode 5 with a
                           // multiple, e.g. 276 gives 1.15. Exact and at-least spacing store twips
                           // as points, e.g. 300 gives 15.
                           if (lineValue == 240) {
                              this.sectionProps.setInt322(0);
                           } else if (lineValue == 360) {
                              this.sectionProps.setInt322(1);
                           } else if (lineValue != 480) {
                              this.sectionProps.setInt322(5);
                              this.sectionProps.setFloat321(lineValue / 240.0F);
                           } else {
                              this.sectionProps.setInt322(2);
                           }
                        } else {
                           this.sectionProps.setInt322(lineRule);
                           this.sectionProps.setFloat321(lineValue / 20.0F);
                        }
                     }
                  }
               } else if ("contextualSpacing".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag320A(false);
                  } else {
                     this.sectionProps.setFlag320A(true);
                  }
               } else if ("snapToGrid".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag320C(false);
                  } else {
                     this.sectionProps.setFlag320C(true);
                  }
               } else if ("widowControl".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag319A(false);
                  } else {
                     this.sectionProps.setFlag319A(true);
                  }
               } else if ("keepNext".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag319C(false);
                  } else {
                     this.sectionProps.setFlag319C(true);
                  }
               } else if ("keepLines".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag319B(false);
                  } else {
                     this.sectionProps.setFlag319B(true);
                  }
               } else if ("pageBreakBefore".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag319D(false);
                  } else {
                     this.sectionProps.setFlag319D(true);
                  }
               } else if ("suppressLineNumbers".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag319E(false);
                  } else {
                     this.sectionProps.setFlag319E(true);
                  }
               } else if ("suppressAutoHyphens".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag319F(false);
                  } else {
                     this.sectionProps.setFlag319F(true);
                  }
               } else if ("textboxTightWrap".equalsIgnoreCase(name)) {
                  // tight wrapping of text boxes is not imported
               } else if ("kinsoku".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag318A(false);
                  } else {
                     this.sectionProps.setFlag318A(true);
                  }
               } else if ("wordWrap".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag318B(true);
                  } else {
                     this.sectionProps.setFlag318B(false);
                  }
               } else if ("overflowPunct".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag318C(false);
                  } else {
                     this.sectionProps.setFlag318C(true);
                  }
               } else if ("topLinePunct".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag318D(false);
                  } else {
                     this.sectionProps.setFlag318D(true);
                  }
               } else if ("autoSpaceDE".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag318E(false);
                  } else {
                     this.sectionProps.setFlag318E(true);
                  }
               } else if ("autoSpaceDN".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setFlag318F(false);
                  } else {
                     this.sectionProps.setFlag318F(true);
                  }
               } else if ("bidi".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                     this.sectionProps.setInt8(0);
                  } else {
                     this.sectionProps.setInt8(1);
                  }
               } else if ("tabs".equalsIgnoreCase(name)) {
                  tabsElement = child;
               } else if ("numPr".equalsIgnoreCase(name)) {
                  List numChildren = child.content();
                  if (numChildren != null) {
                     int numCount = numChildren.size();
                     boolean numIdFound = false;
                     boolean bulletCreated = false;
                     boolean smartArt = false;
                     for (int n = 0; n < numCount; n++) {
                        Node numNode = (Node) numChildren.get(n);
                        if (numNode.getNodeType() == 1) {
                           String numName = numNode.getName();
                           Element numElement = (Element) numNode;
                           if ("numId".equalsIgnoreCase(numName)) {
                              String val = numElement.attributeValue("val");
                              // An unknown numId makes listId null, which the check after the loop
                              // treats as no list.
                              if (this.numIdMap != null && StyleParser.hasText(val)) {
                                 listId = this.numIdMap.get(val);
                                 numIdFound = true;
                              }
                              String isSmartArt = numElement.attributeValue("isSmartArt");
                              // isSmartArt="1" replaces whatever numId gave with the shared bullet
                              // list, created on first use; hide="1" also calls setHidden(true),
                              // the same call an on vanish makes for runs.
                              if (StyleParser.hasText(isSmartArt) && "1".equals(isSmartArt)) {
                                 if (this.bulletListId < 0) {
                                    this.initBulletStyles();
                                    bulletCreated = true;
                                 }
                                 listId = this.bulletListId;
                                 String hide = numElement.attributeValue("hide");
                                 if (StyleParser.hasText(hide) && "1".equals(hide)) {
                                    this.sectionProps.setHidden(true);
                                 }
                                 numIdFound = true;
                                 smartArt = true;
                              }
                           } else if ("ilvl".equalsIgnoreCase(numName)) {
                              // ilvl is cast to a byte; values outside 0 to 8 are normalised to 0
                              // once a list is known.
                              listLevel = (byte) NumberParser2.parseInt(numElement.attributeValue("val"), 0);
                           }
                        }
                     }
                     if (!numIdFound && listLevel >= 0 && listLevel <= 8) {
                        listId = this.sectionProps.getInt10(); // choice: -10, the paragraph list index that setInt10 below stores
                     }
                     // A valid list stores its id and a level clamped to 0 when outside 0 to 8,
                     // and marks the id in usedListIds; for a list from numId the base list
                     // recorded in its RangeStyle is marked as well.
                     if (listId != null && listId.intValue() >= 0) {
                        this.sectionProps.setInt10(listId.intValue());
                        if (listLevel < 0 || listLevel > 8) {
                           listLevel = 0;
                        }
                        this.sectionProps.setByte54(listLevel);
                        if (bulletCreated) {
                           // When the bullet list was just created, the flag array is reallocated
                           // with length bulletListId + 1, keeping earlier flags, and the bullet
                           // list is marked.
                           boolean[] used = this.usedListIds;
                           if (used == null) {
                              this.usedListIds = new boolean[this.bulletListId + 1];
                              this.usedListIds[this.bulletListId] = true;
                           } else {
                              int length = used.length;
                              this.usedListIds = new boolean[this.bulletListId + 1];
                              System.arraycopy(used, 0, this.usedListIds, 0, length);
                              this.usedListIds[this.bulletListId] = true;
                           }
                        } else if (!smartArt) {
                           int baseListId = ((RangeStyle) this.host.getEntry(52, listId.intValue())).getIndex();
                           if (baseListId > -1) {
                              this.usedListIds[baseListId] = true;
                           }
                           this.usedListIds[listId.intValue()] = true;
                        }
                     } else {
                        // A numPr without a usable list writes -1 explicitly, replacing any list
                        // id already held in the record.
                        listId = -1;
                        this.sectionProps.setInt10(-1);
                     }
                     hasNumbering = true;
                  }
               } else if ("pBdr".equalsIgnoreCase(name)) {
                  // One spacing record gathers the space values of all pBdr sides; it is stored
                  // once after the loop.
                  if (borderSpacing == null) {
                     borderSpacing = new ParaAttributes(15);
                  }
                  this.parseBorders(child, this.sectionProps, borderSpacing, 0);
               } else if ("shd".equalsIgnoreCase(name)) {
                  this.parseShadingSpec(child, this.sectionProps, 1);
               } else if ("divId".equalsIgnoreCase(name)) {
                  String val = child.attributeValue("val");
                  if (val != null) {
                     // Walks from the named div up through its parents until one has at least one
                     // border side; that div's sides and its border spacing are copied, and divs
                     // further up are not consulted.
                     ListTree div = this.divStyles.get(val);
                     boolean found = false;
                     for (; !found && div != null; div = div.getParent()) {
                        if (div.indentRight != null && div.indentRight.length > 0) {
                           this.sectionProps.setTabsN(div.indentRight);
                           found = true;
                        }
                        if (div.tabStops != null && div.tabStops.length > 0) {
                           this.sectionProps.setTabsP(div.tabStops);
                           found = true;
                        }
                        if (div.spacingBefore != null && div.spacingBefore.length > 0) {
                           this.sectionProps.setTabsO(div.spacingBefore);
                           found = true;
                        }
                        if (div.indentLeft != null && div.indentLeft.length > 0) {
                           this.sectionProps.setTabsQ(div.indentLeft);
                           found = true;
                        }
                        if (found) {
                           this.sectionProps.setShorts151(div.spacingAfter);
                        }
                     }
                  }
               } else if ("framePr".equalsIgnoreCase(name)) {
                  if (result == null) {
                     result = new TextStyle();
                  }
                  String dropCap = child.attributeValue("dropCap");
                  if (StyleParser.hasText(dropCap)) {
                     // dropCap drop and margin store 1 and 2 in fontSize; other values leave it,
                     // and lines is clamped to 1..10 before going into fontFamily.
                     if ("drop".equalsIgnoreCase(dropCap)) {
                        result.fontSize = 1;
                     } else if ("margin".equalsIgnoreCase(dropCap)) {
                        result.fontSize = 2;
                     }
                  }
                  String lines = child.attributeValue("lines");
                  if (StyleParser.hasText(lines)) {
                     int value = NumberParser2.parseInt(lines, 0);
                     if (value < 1) {
                        value = 1;
                     } else if (value > 10) {
                        value = 10;
                     }
                     result.fontFamily = (byte) value;
                  }
                  String width = child.attributeValue("w");
                  if (StyleParser.hasText(width)) {
                     int value = NumberParser2.parseInt(width, 0);
                     // w of 0 marks an automatic width; otherwise the width in twips is clamped to
                     // 1..31680 and kept in rotation.
                     if (value == 0) {
                        result.showRight = true;
                     } else {
                        if (value < 1) {
                           value = 1;
                        } else if (value > 31680) {
                           value = 31680;
                        }
                        result.showRight = false;
                        result.rotation = value;
                     }
                  }
                  String heightRule = child.attributeValue("hRule");
                  boolean exactHeight;
                  if (StyleParser.hasText(heightRule)) {
                     if ("exact".equalsIgnoreCase(heightRule)) {
                        exactHeight = true;
                     } else {
                        if ("auto".equalsIgnoreCase(heightRule)) {
                           result.showLeft = true;
                        }
                        exactHeight = false;
                     }
                  } else {
                     exactHeight = false;
                  }
                  String height = child.attributeValue("h");
                  if (StyleParser.hasText(height)) {
                     // h is folded into a signed range: values from -1087 to 0 mean automatic
                     // height; others are made positive and then negated unless hRule is exact,
                     // e.g. h 400 stores 400 when exact and -400 when atLeast or absent.
                     int value = NumberParser2.parseInt(height, 0) % 32768;
                     if (value > 31680) {
                        value -= 32768;
                     }
                     if (value > -1088 && value <= 0) {
                        result.showLeft = true;
                     } else {
                        if (value < 0) {
                           value += 32768;
                        }
                        result.showLeft = false;
                        if (!exactHeight) {
                           value = -value;
                        }
                        result.wrapColumn = value;
                     }
                  }
                  String horizontalAnchor = child.attributeValue("hAnchor");
                  if (StyleParser.hasText(horizontalAnchor)) {
                     if ("margin".equalsIgnoreCase(horizontalAnchor)) {
                        // hAnchor margin stores 1, page 2 and anything else 0; a missing hAnchor
                        // leaves the value from the starting frame.
                        result.italic = 1;
                     } else if ("page".equalsIgnoreCase(horizontalAnchor)) {
                        result.italic = 2;
                     } else {
                        result.italic = 0;
                     }
                  }
                  String verticalAnchor = child.attributeValue("vAnchor");
                  if (StyleParser.hasText(verticalAnchor)) {
                     result.underline = true;
                     if ("page".equalsIgnoreCase(verticalAnchor)) {
                        result.spacing = 1;
                     } else if ("text".equalsIgnoreCase(verticalAnchor)) {
                        result.spacing = 2;
                     } else {
                        result.spacing = 0;
                     }
                  }
                  // x and y are wrapped into plus or minus 31680; xAlign and yAlign are read after
                  // them, so an alignment replaces an explicit position with a negative code.
                  String x = child.attributeValue("x");
                  if (StyleParser.hasText(x)) {
                     result.tabWidth = (short) this.wrapSigned16(NumberParser2.parseInt(x, 0), 31680);
                  }
                  String y = child.attributeValue("y");
                  if (StyleParser.hasText(y)) {
                     result.strike = true;
                     result.shadowFlag = true;
                     result.scale = (short) this.wrapSigned16(NumberParser2.parseInt(y, 0), 31680);
                  }
                  String xAlign = child.attributeValue("xAlign");
                  if (StyleParser.hasText(xAlign)) {
                     if ("right".equalsIgnoreCase(xAlign)) {
                        result.tabWidth = -8;
                     } else if ("center".equalsIgnoreCase(xAlign)) {
                        result.tabWidth = -4;
                     } else if ("inside".equalsIgnoreCase(xAlign)) {
                        result.tabWidth = -12;
                     } else if ("outside".equalsIgnoreCase(xAlign)) {
                        result.tabWidth = -16;
                     } else {
                        result.tabWidth = 0;
                     }
                  }
                  String yAlign = child.attributeValue("yAlign");
                  if (StyleParser.hasText(yAlign)) {
                     result.strike = true;
                     result.shadowFlag = false;
                     if ("top".equalsIgnoreCase(yAlign)) {
                        result.scale = -4;
                     } else if ("bottom".equalsIgnoreCase(yAlign)) {
                        result.scale = -12;
                     } else if ("center".equalsIgnoreCase(yAlign)) {
                        result.scale = -8;
                     } else if ("inside".equalsIgnoreCase(yAlign)) {
                        result.scale = -16;
                     } else if ("outside".equalsIgnoreCase(yAlign)) {
                        result.scale = -20;
                     } else {
                        result.scale = 1;
                     }
                  }
                  String horizontalSpace = child.attributeValue("hSpace");
                  if (StyleParser.hasText(horizontalSpace)) {
                     // hSpace and vSpace are twips clamped to 0..31680, kept in leftMargin and
                     // rightMargin of the frame.
                     int value = NumberParser2.parseInt(horizontalSpace, 0);
                     if (value < 0) {
                        value = 0;
                     } else if (value > 31680) {
                        value = 31680;
                     }
                     result.leftMargin = (short) value;
                  }
                  String verticalSpace = child.attributeValue("vSpace");
                  if (StyleParser.hasText(verticalSpace)) {
                     int value = NumberParser2.parseInt(verticalSpace, 0);
                     if (value < 0) {
                        value = 0;
                     } else if (value > 31680) {
                        value = 31680;
                     }
                     result.rightMargin = (short) value;
                  }
                  String wrap = child.attributeValue("wrap");
                  if (StyleParser.hasText(wrap)) {
                     if ("notBeside".equalsIgnoreCase(wrap)) {
                        // notBeside stores 1, around 2 and auto 0; other wrap values leave the
                        // frame's setting unchanged.
                        result.indent = 1;
                     } else if ("around".equalsIgnoreCase(wrap)) {
                        result.indent = 2;
                     } else if ("auto".equalsIgnoreCase(wrap)) {
                        result.indent = 0;
                     }
                  }
                  String anchorLock = child.attributeValue("anchorLock");
                  if (StyleParser.hasText(anchorLock) && ValueUtil.isFalseValue(anchorLock)) {
                     // anchorLock sets bold only when isFalseValue accepts its value; otherwise
                     // the starting frame's value stays.
                     result.bold = true;
                  }
                  // A vAnchor without an explicit y, or with a yAlign, forces the vertical anchor
                  // code to 2.
                  if (result.underline && !result.shadowFlag) {
                     result.spacing = 2;
                  }
                  // a frame that only carries default values is dropped
                  if (result.showRight && result.showLeft && result.indent == 0 && result.italic == 0 && result.spacing == 2
                        && result.tabWidth == 0 && !result.shadowFlag && result.scale == 1) {
                     result = null;
                  }
               } else if ("pPrChange".equalsIgnoreCase(name)) {
                  changeElement = child;
               } else if (!insideStyle) {
                  // Style, section, mark-run and text-direction children are read only outside
                  // style definitions.
                  if ("pStyle".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        int styleId = this.lookupStyleId(val);
                        if (styleId > -1) {
                           this.sectionProps.setInt307(styleId);
                           if (!this.usedStyleIds.contains(styleId)) {
                              this.usedStyleIds.append(styleId);
                           }
                           // The frame becomes a copy of the style's cached frame, or null when
                           // none is cached, which also replaces a frame built from a framePr that
                           // came earlier in the same pPr.
                           result = (TextStyle) this.styleCache.get(val.hashCode());
                           if (result != null) {
                              result = TextStyle.copyOf(result);
                           }
                        }
                     }
                  } else if ("sectPr".equalsIgnoreCase(name)) {
                     sectPrElement = child;
                  } else if ("rPr".equalsIgnoreCase(name)) {
                     runPrElement = child;
                  } else if (result != null && "textDirection".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        if ("btLr".equalsIgnoreCase(val)) {
                           result.alignment = 2;
                        } else if ("tbRlV".equalsIgnoreCase(val)) {
                           result.alignment = 1;
                        } else if ("tbRl".equalsIgnoreCase(val)) {
                           result.alignment = 3;
                        } else if ("lrTbV".equalsIgnoreCase(val)) {
                           result.alignment = 4;
                        }
                     }
                  }
               }
            }
         }
         if (borderSpacing != null) {
            this.sectionProps.setShorts151(borderSpacing.toArray());
         }
         if (tabsElement != null) {
            // Tab stops are parsed after the loop and merge with any tabs already present in
            // sectionProps.
            this.parseTabStops(tabsElement, this.sectionProps);
         }
         // Right indent: a non-zero rightChars already stored wins. Otherwise twips are used when
         // rightChars was present or the record has no auto indent, and a rightChars of 0 with no
         // twips and an auto indent falls back to getSpaceAfter() x 5.
         if (!rightCharsApplied) {
            if (hasRight && (rightCharsGiven || !this.sectionProps.isAutoIndent())) {
               this.sectionProps.setFloat326(rightIndent / 20.0F);
            } else if (!hasRight && rightCharsGiven && this.sectionProps.isAutoIndent()) {
               this.sectionProps.setFloat326(this.sectionProps.getSpaceAfter() * 5.0F);
            }
         }
         boolean firstIndentApplied = false;
         // First-line twips are stored as twips x 5 << 1, hundredths of a point with the low bit
         // clear: firstLine 360 stores 3600. A firstLineChars of 0 without twips, outside
         // numbering, instead converts the stored character count to points with
         // computeLineHeight.
         if (hasFirstIndent && !firstCharsApplied && (firstCharsGiven || !this.sectionProps.hasSpecialIndentChars())) {
            this.sectionProps.put(-325, firstIndent * 5 << 1);
            firstIndentApplied = true;
         } else if (!hasFirstIndent && !firstCharsApplied && firstCharsGiven && !hasNumbering && this.sectionProps.hasSpecialIndentChars()) {
            this.sectionProps.setFloat325(this.sectionProps.getSpecialIndentChars() * this.computeLineHeight(this.sectionProps));
            firstIndentApplied = true;
         }
         // Left twips apply unless a character value won; for indent type 2 the first-line amount
         // is folded in, e.g. left 720 with no special character indent stores 36 minus
         // getSpecialIndentChars(), and other types store 36.
         if (hasLeft && !leftCharsApplied && (leftCharsGiven || !this.sectionProps.hasLeftIndentChars())) {
            if (this.sectionProps.getIndentType() == 2) {
               float firstLineChars = this.sectionProps.getSpecialIndentChars();
               if (!this.sectionProps.hasSpecialIndentChars()) {
                  this.sectionProps.setFloat327(leftIndent / 20.0F - firstLineChars);
               } else if (leftIndent != 0) {
                  int first = isFirstLine ? -firstIndent : firstIndent;
                  this.sectionProps.setFloat327((leftIndent + first) / 20.0F);
               }
            } else {
               this.sectionProps.setFloat327(leftIndent / 20.0F);
            }
         } else if (!leftCharsApplied && (firstIndentApplied || firstCharsApplied) && !this.sectionProps.hasLeftIndentChars()) {
            int indentType = this.sectionProps.getIndentType();
            if (hasNumbering) {
               float listIndent = 0.0F;
               emo.simpletext.style.TextStyle sysListLevel = BNUtility.getSysListLevel(this.document, listId, listLevel);
               if (sysListLevel != null) {
                  listIndent = sysListLevel.getFirstLineIndentValue();
               }
               if (indentType == 2) {
                  if (firstIndentApplied) {
                     this.sectionProps.setFloat327(listIndent + firstIndent / 20.0F);
                  } else {
                     this.sectionProps.setFloat327(listIndent - this.sectionProps.getSpecialIndentChars() * this.computeLineHeight(this.sectionProps));
                  }
               } else {
                  this.sectionProps.setFloat327(listIndent);
               }
            } else if (!firstCharsApplied && indentType == 2) {
               float currentLeft = this.sectionProps.getLeftIndent();
               int styleIndex = this.sectionProps.getSpaceLine();
               ParagraphStyleEntry styleEntry;
               if (styleIndex >= 0 && styleIndex < this.styleCount
                     && (styleEntry = (ParagraphStyleEntry) this.paragraphStyles.get(styleIndex)) != null
                     && this.styleManager.getParaSpecialIndentType(styleEntry.attributes) == 2) {
                  this.sectionProps.setFloat327(this.styleManager.getParaSpecialIndentValue(styleEntry.attributes) + currentLeft + firstIndent / 20.0F);
               } else {
                  this.sectionProps.setFloat327(currentLeft + firstIndent / 20.0F);
               }
            }
         } else if (!hasNumbering && leftCharsGiven && !leftCharsApplied && this.sectionProps.hasLeftIndentChars()) {
            this.sectionProps.setFloat327(0.0F);
         }
         if (!insideStyle) {
            // The paragraph is flushed and sectionProps cleared before sectPr, rPr and pPrChange
            // are parsed, because each of those refills the same record and flushes it elsewhere.
            styleOut.setAttributes(this.sectionProps.toArray());
            this.sectionProps.clear();
            if (sectPrElement != null) {
               this.parseSectionPr(sectPrElement);
            }
            if (runPrElement != null) {
               // The mark's run properties go to rootStyle, and the style parser then reads the
               // same rPr again with read3DProps into styleOut.
               this.parseRunPr(runPrElement, this.rootStyle, false);
               this.context.getStyleParser().read3DProps(runPrElement, styleOut, this.styleManager); // choice: getStyleReader is getStyleParser (twin below); read3DProps is its one (Element, set, manager) member
            }
            if (changeElement != null) {
               this.parseParaPrRevision(changeElement, styleOut);
            }
         }
         return result;
      } catch (Exception e) {
         ShapeUtil.logException(e);
         return result;
      }
   }

   /**
    * Reads a sectPr. Section-wide values go into sectionProps directly, grid, margin and paper
    * values into three sub-records, and page border spacing into a fourth; all are packed into
    * sectionStyle at the end. The body width is then recomputed into rightMarginValue and the
    * content width written into the deferred records. Page width 595.35 and 90-point margins are
    * defaults that only the equal-width column calculation uses when pgSz or pgMar is absent.
    */
   protected void parseSectionPr(Element element) {
      this.sectionOpen = true;
      this.sectionCount++;
      List list = element.content();
      ParaAttributes gridProps = new ParaAttributes(9);
      gridProps.setGridType(0);
      ParaAttributes marginProps = new ParaAttributes(24);
      ParaAttributes pageProps = new ParaAttributes(9);
      // Margin direction 1 is assumed until a pgSz says landscape, which sets 0.
      marginProps.setInt39(1); // -39, the margin direction getMarginDirection reads (computeBodyWidth here, the DOC writer's sprmSBOrientation); -38 is the document's multi-page type
      int size = list.size();
      ParaAttributes pageBorders = null;
      Element colsElement = null;
      CharFormat pageNumber = null;
      float pageWidth = 595.35F;
      float leftMargin = 90.0F;
      float rightMargin = 90.0F;
      float gutter = 0.0F;
      boolean titlePage = false;
      for (int i = 0; i < size; i++) {
         Node node = (Node) list.get(i);
         if (node.getNodeType() == 1) {
            String name = node.getName();
            Element child = (Element) node;
            if ("type".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               int sectionType;
               if (val != null) {
                  // continuous 1, nextColumn 4, evenPage 2, oddPage 3; nextPage, a missing val and
                  // anything else store 0.
                  if ("continuous".equalsIgnoreCase(val)) {
                     sectionType = 1;
                  } else if ("nextColumn".equalsIgnoreCase(val)) {
                     sectionType = 4;
                  } else if ("evenPage".equalsIgnoreCase(val)) {
                     sectionType = 2;
                  } else if ("oddPage".equalsIgnoreCase(val)) {
                     sectionType = 3;
                  } else {
                     sectionType = 0;
                  }
               } else {
                  sectionType = 0;
               }
               this.sectionProps.setSectionType(sectionType);
            } else if ("pgSz".equalsIgnoreCase(name)) {
               String width = child.attributeValue("w");
               // Sizes are twips converted to points, so w 11906 gives 595.3; a non-numeric value
               // is measured by StyleParser.parseDimension instead.
               pageWidth = NumberParser2.parseInt(width, 0) / 20.0F;
               if (width != null && !StyleParser.isNumeric(width)) {
                  pageWidth = StyleParser.parseDimension(width);
               }
               String height = child.attributeValue("h");
               float pageHeight = NumberParser2.parseInt(height, 0) / 20.0F;
               if (height != null && !StyleParser.isNumeric(height)) {
                  pageHeight = StyleParser.parseDimension(height);
               }
               String orient = child.attributeValue("orient");
               boolean landscape;
               if (orient != null && "landscape".equalsIgnoreCase(orient)) {
                  marginProps.setInt39(0);
                  landscape = true;
               } else {
                  landscape = false;
               }
               // Gutter modes 2 to 4 store a doubled paper: mode 2 doubles the height for portrait
               // and the width for landscape, modes 3 and 4 double the width; computeBodyWidth
               // halves the width back.
               int mode = this.gutterMode;
               if (mode == 2) {
                  if (!landscape) {
                     pageHeight *= 2.0F;
                  } else {
                     pageWidth *= 2.0F;
                  }
               } else if (mode == 3 || mode == 4) {
                  pageWidth *= 2.0F;
               }
               pageProps.setPaperWidth(pageWidth);
               pageProps.setPaperHeight(pageHeight);
               pageProps.setPaperSize(PageSettings.findPaperSizeIndex(pageWidth, pageHeight));
            } else if ("pgMar".equalsIgnoreCase(name)) {
               String top = child.attributeValue("top");
               // Margins are stored as absolute values in points; the right margin is also kept in
               // rightMarginValue until the section ends.
               marginProps.setTopMargin(Math.abs(NumberParser2.parseInt(top, 0) / 20.0F));
               if (top != null && !StyleParser.isNumeric(top)) {
                  marginProps.setTopMargin(StyleParser.parseDimension(top));
               }
               String right = child.attributeValue("right");
               rightMargin = Math.abs(NumberParser2.parseInt(right, 0) / 20.0F);
               if (right != null && !StyleParser.isNumeric(right)) {
                  rightMargin = StyleParser.parseDimension(right);
               }
               marginProps.setRightMargin(rightMargin);
               this.rightMarginValue = rightMargin;
               String bottom = child.attributeValue("bottom");
               marginProps.setBottomMargin(Math.abs(NumberParser2.parseInt(bottom, 0) / 20.0F));
               if (bottom != null && !StyleParser.isNumeric(bottom)) {
                  marginProps.setBottomMargin(StyleParser.parseDimension(bottom));
               }
               String left = child.attributeValue("left");
               leftMargin = Math.abs(NumberParser2.parseInt(left, 0) / 20.0F);
               if (left != null && !StyleParser.isNumeric(left)) {
                  leftMargin = Math.abs(StyleParser.parseDimension(left));
               }
               marginProps.setLeftMargin(leftMargin);
               String header = child.attributeValue("header");
               marginProps.setFloat41(Math.abs(NumberParser2.parseInt(header, 0) / 20.0F));
               if (header != null && !StyleParser.isNumeric(header)) {
                  marginProps.setFloat41(Math.abs(StyleParser.parseDimension(header)));
               }
               String footer = child.attributeValue("footer");
               marginProps.setFloat40(Math.abs(NumberParser2.parseInt(footer, 0) / 20.0F));
               if (footer != null && !StyleParser.isNumeric(footer)) {
                  marginProps.setFloat40(Math.abs(StyleParser.parseDimension(footer)));
               }
               String gutterValue = child.attributeValue("gutter");
               gutter = Math.abs(NumberParser2.parseInt(gutterValue, 0) / 20.0F);
               if (gutterValue != null && !StyleParser.isNumeric(gutterValue)) {
                  gutter = Math.abs(StyleParser.parseDimension(gutterValue));
               }
               marginProps.setFloat43(gutter);
            } else if ("cols".equalsIgnoreCase(name)) {
               colsElement = child;
            } else if ("docGrid".equalsIgnoreCase(name)) {
               String type = child.attributeValue("type");
               int gridType;
               if (type != null) {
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
               gridProps.setGridType(gridType);
               String linePitch = child.attributeValue("linePitch");
               // Line pitch defaults to 312 twips, 15.6 points, when absent or unparsable.
               int pitch = 312;
               if (linePitch != null) {
                  pitch = NumberParser2.parseInt(linePitch, 312);
               }
               gridProps.setFloat32(Math.abs(pitch / 20.0F)); // -32 line pitch (getPageLineSpan)
               float fontSize = this.defaultFontSize;
               String charSpace = child.attributeValue("charSpace");
               // Character pitch is charSpace in 4096ths of a point added to the default font
               // size: charSpace 0 gives 10.5 and 4096 gives 11.5.
               gridProps.setFloat34(Math.abs((charSpace != null ? NumberParser2.parseInt(charSpace, 0) : 0) / 4096.0F + fontSize)); // -34 character pitch (getLineCharSpan)
            } else if ("lnNumType".equalsIgnoreCase(name)) {
               // Line numbering is switched on only for countBy 1 to 100; start is stored one
               // higher than written, distance in points, and restart as 1 for newSection, 2 for
               // continuous and 0 otherwise.
               int countBy = NumberParser2.parseInt(child.attributeValue("countBy"), 1);
               if (countBy >= 1 && countBy <= 100) {
                  this.sectionProps.setFlag351(true);
                  this.sectionProps.setInt348(countBy);
                  int start = NumberParser2.parseInt(child.attributeValue("start"), 0);
                  this.sectionProps.setLineNumberStart(start + 1);
                  String distance = child.attributeValue("distance");
                  this.sectionProps.setLineNumberDistance(NumberParser2.parseInt(distance, 0) / 20.0F);
                  String restart = child.attributeValue("restart");
                  int restartType;
                  if (restart != null) {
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
                  this.sectionProps.setInt347(restartType);
               }
            } else if ("textDirection".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (StyleParser.hasText(val)) {
                  // tbRlV and tbLrV map to 2, tbRl to 1, btLr to 3, lrTbV to 4 and anything else
                  // to 0.
                  int direction = !"tbRlV".equalsIgnoreCase(val) && !"tbLrV".equalsIgnoreCase(val)
                        ? "tbRl".equalsIgnoreCase(val) ? 1
                        : "btLr".equalsIgnoreCase(val) ? 3 : "lrTbV".equalsIgnoreCase(val) ? 4 : 0 : 2;
                  this.sectionProps.setTextDirection(direction);
               }
            } else if ("vAlign".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               int verticalAlign;
               if (val != null) {
                  if ("center".equalsIgnoreCase(val)) {
                     verticalAlign = 1;
                  } else if ("both".equalsIgnoreCase(val)) {
                     verticalAlign = 3;
                  } else if ("bottom".equalsIgnoreCase(val)) {
                     verticalAlign = 2;
                  } else {
                     verticalAlign = 0;
                  }
               } else {
                  verticalAlign = 0;
               }
               this.sectionProps.setInt333(verticalAlign);
            } else if ("titlePg".equalsIgnoreCase(name)) {
               // titlePg also disables the page-number format built from pgNumType when the
               // section ends.
               this.sectionProps.setFlag365(true);
               titlePage = true;
            } else if ("footnotePr".equalsIgnoreCase(name)) {
               this.parseSectionNotes(child, true);
            } else if ("endnotePr".equalsIgnoreCase(name)) {
               this.parseSectionNotes(child, false);
            } else if ("noEndnote".equalsIgnoreCase(name)) {
               // noEndnote only ever sets its flag; its absence leaves the record's value as it
               // was.
               this.sectionProps.setFlag334(true);
            } else if ("formProt".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                  // Form protection is recorded only for an on value; an off value changes
                  // nothing.
                  this.formProtected = true;
                  this.sectionProps.setFlag51(false);
               }
            } else if (!"sectPrChange".equalsIgnoreCase(name)) {
               if ("headerReference".equalsIgnoreCase(name)) {
                  String id = child.attributeValue("id");
                  if (StyleParser.hasText(id)) {
                     // Header and footer slots use the section count already raised at the start
                     // of this method.
                     this.headerRefs = this.addHeaderFooterPart(this.headerRefs, child.attributeValue("type"), id, this.sectionCount);
                  }
               } else if ("footerReference".equalsIgnoreCase(name)) {
                  String id = child.attributeValue("id");
                  if (StyleParser.hasText(id)) {
                     this.footerRefs = this.addHeaderFooterPart(this.footerRefs, child.attributeValue("type"), id, this.sectionCount);
                  }
               } else if ("pgBorders".equalsIgnoreCase(name)) {
                  if (pageBorders == null) {
                     pageBorders = new ParaAttributes(30);
                  }
                  // display firstPage and notFirstPage set two exclusive flags; offsetFrom page
                  // stores 1 and zOrder back stores false, both in the same record that collects
                  // the side spacing.
                  String display = child.attributeValue("display");
                  boolean firstPageOnly;
                  boolean notFirstPage;
                  if ("firstPage".equalsIgnoreCase(display)) {
                     firstPageOnly = true;
                     notFirstPage = false;
                  } else if ("notFirstPage".equalsIgnoreCase(display)) {
                     firstPageOnly = false;
                     notFirstPage = true;
                  } else {
                     firstPageOnly = false;
                     notFirstPage = false;
                  }
                  pageBorders.setFlag20(firstPageOnly);
                  pageBorders.setFlag19(notFirstPage);
                  if ("page".equalsIgnoreCase(child.attributeValue("offsetFrom"))) {
                     pageBorders.setInt22(1);
                  } else {
                     pageBorders.setInt22(0);
                  }
                  if ("back".equalsIgnoreCase(child.attributeValue("zOrder"))) {
                     pageBorders.setFlag18(false);
                  } else {
                     pageBorders.setFlag18(true);
                  }
                  this.parseBorders(child, this.sectionProps, pageBorders, 1);
               } else if ("pgNumType".equalsIgnoreCase(name)) {
                  pageNumber = new CharFormat();
                  // start clamps negative values to 0 and turns off continuation from the previous
                  // section; chapStyle 1 to 9 becomes 0 to 8 and other values 0; chapSep is stored
                  // as its table index plus one.
                  pageNumber.setFormat(this.getPageNumberFormat(child.attributeValue("fmt")));
                  String start = child.attributeValue("start");
                  if (start != null) {
                     int startAt = NumberParser2.parseInt(start, 0);
                     pageNumber.setStartNumber(startAt < 0 ? 0 : startAt);
                     pageNumber.setContinuous(false);
                  } else {
                     pageNumber.setContinuous(true);
                  }
                  String chapStyle = child.attributeValue("chapStyle");
                  if (chapStyle != null) {
                     int chapterStyle = NumberParser2.parseInt(chapStyle, 1);
                     if (chapterStyle > 0 && chapterStyle < 10) {
                        chapterStyle--;
                     } else {
                        chapterStyle = 0;
                     }
                     pageNumber.setChapterStyle(chapterStyle);
                     pageNumber.setIncludeChapter(true);
                  }
                  String chapSep = child.attributeValue("chapSep");
                  if (chapSep != null) {
                     pageNumber.setSeparator(ValueUtil.lookupIndex(OoxConstants.chapterSeparators, chapSep) + 1);
                  }
               } else if ("paperSrc".equalsIgnoreCase(name)) {
                  String first = child.attributeValue("first");
                  if (StyleParser.hasText(first)) {
                     // Paper tray numbers are stored as parsed integers, first to setDefaultTab
                     // and other to setInt27.
                     this.sectionProps.setDefaultTab(NumberParser2.parseInt(first, 0));
                  }
                  String other = child.attributeValue("other");
                  if (StyleParser.hasText(other)) {
                     this.sectionProps.setInt27(NumberParser2.parseInt(other, 0));
                  }
               }
            }
         }
      }
      // Page border spacing is stored only when pgBorders appeared in this section.
      if (pageBorders != null) {
         this.sectionProps.setShorts151(pageBorders.toArray());
      }
      if (colsElement != null) {
         // Columns are built only for num above 1, capped at 31680; space defaults to 720 twips,
         // 36 points, and is the first gap until a col element overrides it.
         int columnCount = NumberParser2.parseInt(colsElement.attributeValue("num"), 1);
         if (columnCount > 31680) {
            columnCount = 31680;
         }
         if (columnCount > 1) {
            float[] widths = new float[columnCount];
            float[] spaces = new float[columnCount];
            spaces[0] = Math.abs(NumberParser2.parseInt(colsElement.attributeValue("space"), 720) / 20.0F);
            String equalWidthVal = colsElement.attributeValue("equalWidth");
            // equalWidth is true when the attribute is absent or isFalseValue accepts it; only
            // otherwise are the col children read.
            boolean equalWidth = !StyleParser.hasText(equalWidthVal) || ValueUtil.isFalseValue(equalWidthVal);
            boolean separator = ValueUtil.isFalseValue(colsElement.attributeValue("sep"));
            if (!equalWidth) {
               List columns = colsElement.content();
               int columnNodes = columns.size();
               int column = 0;
               for (int i = 0; i < columnNodes; i++) {
                  Node node = (Node) columns.get(i);
                  if (node.getNodeType() == 1) {
                     String name = node.getName();
                     Element columnElement = (Element) node;
                     if ("col".equalsIgnoreCase(name)) {
                        // Each col gives a width and the gap after it, 36 twips by default; the
                        // gap after the last column is 0 and col elements beyond num are ignored.
                        widths[column] = Math.abs(NumberParser2.parseInt(columnElement.attributeValue("w"), 0) / 20.0F);
                        int next = column + 1;
                        if (next == columnCount) {
                           spaces[column] = 0.0F;
                           column = next;
                           break;
                        }
                        spaces[column] = Math.abs(NumberParser2.parseInt(columnElement.attributeValue("space"), 36) / 20.0F);
                        column = next;
                     }
                  }
               }
               // Columns without their own col copy the previous width and gap, the last gap being
               // 0: num 3 with one col of w 2880 and space 720 gives widths 144, 144, 144 and gaps
               // 36, 36, 0.
               for (; column < columnCount; column++) {
                  int previous = column - 1;
                  widths[column] = widths[previous];
                  if (column == columnCount - 1) {
                     spaces[column] = 0.0F;
                  } else {
                     spaces[column] = spaces[previous];
                  }
               }
            } else {
               // For equal columns the shared width comes from computeEvenSpacing, given the page
               // width, margins, gutter, the gutter-at-top flag and the gaps array.
               widths[0] = AttributeTextBuilder.computeEvenSpacing(columnCount, pageWidth, leftMargin, rightMargin, gutter, this.gutterAtTopFlag, spaces);
            }
            CellUtil.applyColumnLayout(this.sectionProps, columnCount, widths, spaces, equalWidth, separator);
         }
      }
      if (pageNumber != null) {
         // A title page disables the page-number format.
         pageNumber.setEnabled(!titlePage);
         this.sectionProps.setShading(pageNumber); // choice: key 144, the section page-number format, as StyleParser
      }
      this.sectionProps.setShortsB(gridProps.toArray());
      this.sectionProps.setShortsD(marginProps.toArray());
      this.sectionProps.setShorts114(pageProps.toArray());
      // The sub-records are nested into sectionProps first, so the whole section lands in
      // sectionStyle as one array before the record is cleared.
      this.sectionStyle.setAttributes(this.sectionProps.toArray());
      this.sectionProps.clear();
      // From here on rightMarginValue holds the pixel body width rather than the right margin.
      this.rightMarginValue = this.computeBodyWidth(this.sectionStyle);
      Vector<short[]> deferred = this.deferredCharSpans;
      if (deferred != null) {
         // Content width is stored as hundredths of a point: 415.35 points gives 41535.
         int contentWidth = (int) (this.paperContentWidth * 10000.0F / 100.0F);
         int count = deferred.size();
         for (int i = 0; i < count; i++) {
            AttributeTextBuilder.setRecordValue(this.deferredCharSpans.get(i), 0, contentWidth);
         }
         this.deferredCharSpans.clear();
      }
   }

   /**
    * Reads the w:divs of the web settings part into divStyles by w:id, for the paragraphs'
    * w:divId; a w:divsChild div is kept under its parent div.
    */
   public void parseWebSettings(Element element) {
      Element divs = element.element("divs");
      if (divs != null) {
         // Only top-level divs are passed here; parseDiv recurses into each divsChild.
         List list = divs.elements("div");
         int size = list.size();
         for (int i = 0; i < size; i++) {
            this.parseDiv((Element) list.get(i));
         }
      }
   }

   // the w:divBdr sides go to the fields that parseParagraphPr's w:divId passes to the setters
   // parseBorders uses for the pBdr sides (top setTabsN, left setTabsP, bottom setTabsO, right
   // setTabsQ), the border spacing to setShorts151
   private ListTree parseDiv(Element element) {
      // A div is registered under its id before its children are parsed, so nested divs are also
      // found directly by their own id; a later div with the same id replaces the entry.
      ListTree div = new ListTree();
      this.divStyles.put(element.attributeValue("id"), div);
      Element border = element.element("divBdr");
      if (border != null) {
         ParaAttributes spacing = new ParaAttributes(15);
         List list = border.content();
         int size = list.size();
         for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
               String name = node.getName();
               Element child = (Element) node;
               if ("top".equalsIgnoreCase(name)) {
                  div.indentRight = this.parseBorder(child, spacing, 0, false);
               } else if ("left".equalsIgnoreCase(name)) {
                  div.tabStops = this.parseBorder(child, spacing, 1, false);
               } else if ("bottom".equalsIgnoreCase(name)) {
                  div.spacingBefore = this.parseBorder(child, spacing, 2, false);
               } else if ("right".equalsIgnoreCase(name)) {
                  div.indentLeft = this.parseBorder(child, spacing, 3, false);
               }
            }
         }
         // Border spacing is kept only for a div with divBdr; divs without one keep null fields,
         // which the divId walk passes over to reach a parent.
         div.spacingAfter = spacing.toArray();
      }
      Element children = element.element("divsChild");
      if (children != null) {
         List list = children.elements("div");
         int size = list.size();
         for (int i = 0; i < size; i++) {
            div.addChild(this.parseDiv((Element) list.get(i)));
         }
      }
      return div;
   }

   /**
    * Applies settings-part children to the settings record and to this reader's own state. Two
    * independent name chains run for each child, so endnotePr and the view, zoom and drawing-grid
    * options are handled by the first and the rest by the second. The zoom record collects zoom
    * and view and is stored once after the loop, so their order in the file does not matter.
    */
   protected void parseDocumentSettings(Element element, ParaAttributes settings) {
      List list = element.content();
      ZoomData2 zoom = new ZoomData2();
      zoom.setViewType(0);
      int size = list.size();
      for (int i = 0; i < size; i++) {
         Node node = (Node) list.get(i);
         if (node.getNodeType() == 1) {
            String name = node.getName();
            Element child = (Element) node;
            if ("zoom".equalsIgnoreCase(name)) {
               String percent = child.attributeValue("percent");
               if (percent != null) {
                  // An unparsable percent reads as 100.
                  zoom.setPercent((short) NumberParser2.parseInt(percent, 100));
               }
               String val = child.attributeValue("val");
               int zoomKind;
               if (val != null) {
                  // bestFit 1, textFit 2 and fullPage 3 set the zoom mode, fullPage also a
                  // one-by-one page grid; other values leave the mode unset.
                  if ("bestFit".equalsIgnoreCase(val)) {
                     zoomKind = 1;
                  } else if ("textFit".equalsIgnoreCase(val)) {
                     zoomKind = 2;
                  } else if ("fullPage".equalsIgnoreCase(val)) {
                     zoom.setRowsColumns((byte) 1, (byte) 1);
                     zoomKind = 3;
                  } else {
                     zoomKind = 0;
                  }
               } else {
                  zoomKind = 0;
               }
               if (zoomKind != 0) {
                  zoom.setZoomMode((byte) zoomKind);
               }
            } else if ("view".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               int viewType;
               // web 2, outline 1 and anything else 0, written both to the settings and to the
               // zoom record.
               if ("web".equalsIgnoreCase(val)) {
                  viewType = 2;
               } else if ("outline".equalsIgnoreCase(val)) {
                  viewType = 1;
               } else {
                  viewType = 0;
               }
               settings.setViewType(viewType);
               zoom.setViewType(viewType);
            } else if ("gutterAtTop".equalsIgnoreCase(name)) {
               this.gutterAtTopFlag = 1;
               // gutterAtTop is stored in settings and kept for the column width calculation of
               // later sections.
               settings.setIndentFlag(1);
            } else if ("evenAndOddHeaders".equalsIgnoreCase(name)) {
               settings.setEvenAndOddHeaders(true);
            } else if ("drawingGridHorizontalSpacing".equalsIgnoreCase(name)) {
               // Drawing-grid values are twips stored as points, with defaults for unparsable
               // values: 180 gives 9, 156 gives 7.8, 1800 gives 90 and 1440 gives 72.
               settings.setFloat404(NumberParser2.parseInt(child.attributeValue("val"), 180) / 20.0F);
            } else if ("drawingGridVerticalSpacing".equalsIgnoreCase(name)) {
               settings.setFloat403(NumberParser2.parseInt(child.attributeValue("val"), 156) / 20.0F);
            } else if ("doNotUseMarginsForDrawingGridOrigin".equalsIgnoreCase(name)) {
               settings.setFlag402(false);
            } else if ("drawingGridHorizontalOrigin".equalsIgnoreCase(name)) {
               settings.setFloat401(NumberParser2.parseInt(child.attributeValue("val"), 1800) / 20.0F);
            } else if ("drawingGridVerticalOrigin".equalsIgnoreCase(name)) {
               settings.setFloat400(NumberParser2.parseInt(child.attributeValue("val"), 1440) / 20.0F);
            } else if ("displayHorizontalDrawingGridEvery".equalsIgnoreCase(name)) {
               settings.setInt399(0);
               settings.setGridHorizontalEvery(NumberParser2.parseInt(child.attributeValue("val"), 0));
            } else if ("displayVerticalDrawingGridEvery".equalsIgnoreCase(name)) {
               settings.setGridVerticalEvery(NumberParser2.parseInt(child.attributeValue("val"), 2));
            } else if ("endnotePr".equalsIgnoreCase(name)) {
               this.parseSectEnd(child, settings);
            }
            if ("trackRevisions".equalsIgnoreCase(name)) {
               // trackRevisions is set by presence alone, whatever its val.
               settings.setFlag395(true);
            } else if ("documentProtection".equalsIgnoreCase(name)) {
               String enforcement = child.attributeValue("enforcement");
               // Protection modes are set only when enforcement is absent or isFalseValue accepts
               // it: trackedChanges turns on revision tracking and keeps mode 1, comments gives 2,
               // forms gives 3 and sets formsOnly, readOnly and anything else give 6.
               if (!StyleParser.hasText(enforcement) || ValueUtil.isFalseValue(enforcement)) {
                  String edit = child.attributeValue("edit");
                  int protectMode = 1;
                  if ("trackedChanges".equalsIgnoreCase(edit)) {
                     settings.setProtectTrackedChanges(true); // choice: the twin StyleParser documentProtection passage calls setProtectTrackedChanges before setTrackRevisions here
                     settings.setFlag395(true);
                  } else if (!"readOnly".equalsIgnoreCase(edit)) {
                     if ("comments".equalsIgnoreCase(edit)) {
                        protectMode = 2;
                     } else if ("forms".equalsIgnoreCase(edit)) {
                        this.formsOnly = true;
                        protectMode = 3;
                     } else {
                        protectMode = 6;
                     }
                  } else {
                     protectMode = 6;
                  }
                  settings.setInt388(protectMode); // choice: -388, the document protection mode (StyleParser twin, STAttrStyleManager getDocProtectMode)
               }
               String spinCount = child.attributeValue("cryptSpinCount");
               String hash = child.attributeValue("hash");
               String salt = child.attributeValue("salt");
               // Hash, salt and spin count are copied only when all three are non-empty, and are
               // stored as found without being checked here.
               if (spinCount != null && spinCount.length() > 0 && hash != null && hash.length() > 0 && salt != null && salt.length() > 0) {
                  settings.setInt629(NumberParser2.parseInt(spinCount, 0));
                  settings.setTextH(salt);
                  settings.setTextI(hash);
               }
            } else if ("compat".equalsIgnoreCase(name)) {
               this.parseCompatSettings(child, settings);
            } else if ("defaultTabStop".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (StyleParser.hasText(val)) {
                  // Default tab stop in twips, e.g. 720 gives 36 points; unparsable values read as
                  // -1 and are skipped.
                  int tabStop = NumberParser2.parseInt(val, -1);
                  if (tabStop > -1) {
                     settings.setDefaultTabStop(tabStop / 20.0F);
                  }
               }
            } else if ("noPunctuationKerning".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                  settings.setFlag396A(true); // choice: isFalseValue is true for on values, so an off value turns kerning (-396 bit 1) on, as in StyleParser/StyleParser2
               } else {
                  settings.setFlag396A(false);
               }
            } else if ("characterSpacingControl".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               // Only the exact value compressPunctuation sets the flag, compared with case; other
               // values clear it.
               if (StyleParser.hasText(val) && "compressPunctuation".equals(val)) {
                  settings.setFlag396B(true);
               } else {
                  settings.setFlag396B(false);
               }
            } else if ("noLineBreaksAfter".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               // Both break lists set the same flag and keep their characters as text in separate
               // fields.
               if (val != null) {
                  settings.setFlag396C(true);
                  settings.setNumberText(val);
               }
            } else if ("noLineBreaksBefore".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (val != null) {
                  settings.setFlag396C(true);
                  settings.setBulletText(val);
               }
            } else if ("clrSchemeMapping".equalsIgnoreCase(name)) {
               // Loads the scheme mapping that parseRunPr later uses for themeColor.
               this.themeColorMapper.loadColorMap(child);
            } else if ("themeFontLang".equalsIgnoreCase(name)) {
               this.themeFontMapper.loadFromXml(child);
            } else if ("shapeDefaults".equalsIgnoreCase(name)) {
               Node shapeLayout = StyleParser.getChildByName(child, "shapelayout");
               if (shapeLayout != null) {
                  this.context.getLoadState().parseRules(shapeLayout); // choice: the package's LoadState reads the shapelayout rules, as the twin ElementAttributes does for the VML drawing of a sheet
               }
            } else if ("savePreviewPicture".equalsIgnoreCase(name)) {
               PropertyWriter.writeFlag(this.host.getOwner(), true); // choice: the record's document, as the first-commit DOCX settings twin StyleParser2 passes documentModel.getOwner() for savePreviewPicture
            } else if ("alignBordersAndEdges".equalsIgnoreCase(name)) {
               settings.setFlag21(true);
            } else if ("bordersDoNotSurroundHeader".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                  settings.setFlag17(true); // choice: as StyleParser/StyleParser2 for bordersDoNotSurroundHeader (the -17 flag)
               }
            } else if ("bordersDoNotSurroundFooter".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                  settings.setFlag16(true); // choice: as StyleParser/StyleParser2 (the -16 flag)
               }
            } else if (OoxConstants.gutterModes[1].equalsIgnoreCase(name)) {
               this.gutterMode = 1;
               settings.setInt38(1); // choice: the multiple-pages mode, key -38, as StyleParser
            } else if (OoxConstants.gutterModes[2].equalsIgnoreCase(name)) {
               this.gutterMode = 2;
               settings.setInt38(2); // choice: the multiple-pages mode, key -38, as StyleParser
            } else if (OoxConstants.gutterModes[3].equalsIgnoreCase(name)) {
               this.gutterMode = 3;
               settings.setInt38(3); // choice: the multiple-pages mode, key -38, as StyleParser
            } else if (OoxConstants.gutterModes[4].equalsIgnoreCase(name)) {
               this.gutterMode = 4;
               settings.setInt38(4); // choice: the multiple-pages mode, key -38, as StyleParser
            } else if ("bookFoldPrintingSheets".equalsIgnoreCase(name)) {
               String val = child.attributeValue("val");
               if (StyleParser.hasText(val)) {
                  // The sheet count goes through CellUtil.offsetToIndex before being stored.
                  settings.setInt37(CellUtil.offsetToIndex(NumberParser2.parseInt(val, 0)));
               }
            } else if ("displayBackgroundShape".equalsIgnoreCase(name)) {
               settings.setFlag65(true);
            } else if ("doNotShadeFormData".equalsIgnoreCase(name)) {
               AppSettings.setAutoScroll(false);
            } else if ("doNotDisplayPageBoundaries".equalsIgnoreCase(name)) {
               settings.setHidePageBoundaries(true);
            } else if ("docVars".equalsIgnoreCase(name)) {
               this.parseDocVars(child, settings);
            }
         }
      }
      settings.setBorder(zoom);
   }

   /**
    * Parses a w:rPr into sectionProps and, outside a style, flushes it into target, clears it,
    * lets the style parser read more run values from the same element into target, and then
    * handles rPrChange. Inside a style the values stay in sectionProps for the caller. Exceptions
    * are logged and not rethrown.
    */
   protected void parseRunPr(Element element, SimpleAttributeSet target, boolean insideStyle) {
      try {
         List list = element.content();
         if (list != null) {
            Element changeElement = null;
            int size = list.size();
            for (int i = 0; i < size; i++) {
               Node node = (Node) list.get(i);
               if (node.getNodeType() == 1) {
                  Element child = (Element) node;
                  String name = child.getName();
                  if ("rFonts".equalsIgnoreCase(name)) {
                     // Each font slot takes the explicit name first and falls back to the theme
                     // font; a theme name the mapper cannot resolve leaves the slot unset.
                     String ascii = child.attributeValue("ascii");
                     if (StyleParser.hasText(ascii)) {
                        this.sectionProps.setTextD(ascii);
                        if (this.revisionTracking && !this.fontNames.contains(ascii)) {
                           this.fontNames.addElement(ascii);
                        }
                     } else {
                        String asciiTheme = child.attributeValue("asciiTheme");
                        if (StyleParser.hasText(asciiTheme)) {
                           ascii = this.themeFontMapper.getThemeFont(asciiTheme);
                           if (ascii != null) {
                              this.sectionProps.setTextD(ascii);
                              if (this.revisionTracking && !this.fontNames.contains(ascii)) {
                                 this.fontNames.addElement(ascii);
                              }
                           }
                        }
                     }
                     String eastAsia = child.attributeValue("eastAsia");
                     if (StyleParser.hasText(eastAsia)) {
                        this.sectionProps.setTextE(eastAsia);
                        if (this.revisionTracking && !this.fontNames.contains(eastAsia)) {
                           this.fontNames.addElement(eastAsia);
                        }
                     } else {
                        String eastAsiaTheme = child.attributeValue("eastAsiaTheme");
                        if (StyleParser.hasText(eastAsiaTheme)) {
                           eastAsia = this.themeFontMapper.getThemeFont(eastAsiaTheme);
                           if (eastAsia != null) {
                              this.sectionProps.setTextE(eastAsia);
                              if (this.revisionTracking && !this.fontNames.contains(eastAsia)) {
                                 this.fontNames.addElement(eastAsia);
                              }
                           }
                        }
                     }
                     String complexScript = child.attributeValue("cs");
                     if (StyleParser.hasText(complexScript)) {
                        this.sectionProps.setTextF(complexScript);
                        if (this.revisionTracking && !this.fontNames.contains(complexScript)) {
                           this.fontNames.addElement(complexScript);
                        }
                     } else {
                        String complexScriptTheme = child.attributeValue("cstheme");
                        if (StyleParser.hasText(complexScriptTheme)) {
                           complexScript = this.themeFontMapper.getThemeFont(complexScriptTheme);
                           if (complexScript != null) {
                              this.sectionProps.setTextF(complexScript);
                              if (this.revisionTracking && !this.fontNames.contains(complexScript)) {
                                 this.fontNames.addElement(complexScript);
                              }
                           }
                        }
                     }
                     if (!insideStyle) {
                        // The script hint is read only outside styles: eastAsia sets the flag and
                        // any other hint clears it.
                        String hint = child.attributeValue("hint");
                        if (StyleParser.hasText(hint)) {
                           if ("eastAsia".equalsIgnoreCase(hint)) {
                              this.sectionProps.setFlag58(true); // choice: -58 is the far-east script flag (STAttrStyleManager.setFarEastScript), as StyleParser:3742 for w:hint="eastAsia"
                           } else {
                              this.sectionProps.setFlag58(false);
                           }
                        }
                     }
                  } else if ("b".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setBold(false);
                     } else {
                        this.sectionProps.setBold(true);
                     }
                  } else if ("bCs".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setFlag284(false);
                     } else {
                        this.sectionProps.setFlag284(true);
                     }
                  } else if ("i".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setItalic(false);
                     } else {
                        this.sectionProps.setItalic(true);
                     }
                  } else if ("iCs".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setFlag283(false);
                     } else {
                        this.sectionProps.setFlag283(true);
                     }
                  } else if ("color".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        // An explicit val wins over themeColor; a scheme color the mapper cannot
                        // resolve leaves the color unset.
                        this.sectionProps.setColor(ColorUtil.parseColor(val));
                     } else {
                        String themeColor = child.attributeValue("themeColor");
                        if (StyleParser.hasText(themeColor)) {
                           com.android.a.a.g color = this.themeColorMapper.getSchemeColor(themeColor);
                           if (color != null) {
                              this.sectionProps.setColor(color);
                           }
                        }
                     }
                  } else if ("sz".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        // Sizes are half-points, so 21 gives 10.5; 0 and 1 become 2 (1 point),
                        // negative values or values above 3276 become 3276, and an unparsable
                        // value reads as 24.
                        int halfPoints = 3276;
                        int value = NumberParser2.parseInt(val, 24);
                        if (value >= 0 && value <= 3276) {
                           halfPoints = value < 2 ? 2 : value;
                        }
                        this.sectionProps.setFontSize(halfPoints / 2.0F);
                     }
                  } else if ("szCs".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        int halfPoints = 3276;
                        int value = NumberParser2.parseInt(val, 24);
                        if (value >= 0 && value <= 3276) {
                           halfPoints = value < 2 ? 2 : value;
                        }
                        this.sectionProps.setFloat302(halfPoints / 2.0F);
                     }
                  } else if ("u".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        int length = OoxConstants.underlineTypes.length;
                        // The matching index in the underline table becomes the underline code; a
                        // value not in the table leaves it unchanged.
                        for (int u = 0; u < length; u++) {
                           if (OoxConstants.underlineTypes[u].equalsIgnoreCase(val)) {
                              this.sectionProps.setUnderline(u);
                           }
                        }
                     }
                     String color = child.attributeValue("color");
                     if (StyleParser.hasText(color)) {
                        // The underline color is stored separately from the run color and only
                        // when given.
                        this.sectionProps.setColor299(ColorUtil.parseColor(color));
                     }
                  } else if ("em".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        if ("dot".equalsIgnoreCase(val)) {
                           // dot and comma store 1 and none stores 0; other marks leave the value
                           // unchanged.
                           this.sectionProps.setEmphasisMark(1);
                        } else if ("comma".equalsIgnoreCase(val)) {
                           this.sectionProps.setEmphasisMark(1);
                        } else if ("none".equalsIgnoreCase(val)) {
                           this.sectionProps.setEmphasisMark(0);
                        }
                     }
                  } else if ("vertAlign".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        if ("superscript".equalsIgnoreCase(val)) {
                           // superscript stores 1, subscript 2 and baseline 0; other values leave
                           // it unchanged.
                           this.sectionProps.setInt297(1);
                        } else if ("subscript".equalsIgnoreCase(val)) {
                           this.sectionProps.setInt297(2);
                        } else if ("baseline".equalsIgnoreCase(val)) {
                           this.sectionProps.setInt297(0);
                        }
                     }
                  } else if ("strike".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        // strike and dstrike share one value read back through getInt298: turning
                        // one on stores 1 or 2, and turning one off stores 0 only when the other
                        // is not the current value, so an earlier dstrike survives strike off.
                        // smallCaps and caps work the same way through getInt295.
                        if (this.sectionProps.getInt298() != 2) {
                           this.sectionProps.setStrike(0);
                        }
                     } else {
                        this.sectionProps.setStrike(1);
                     }
                  } else if ("dstrike".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (!StyleParser.hasText(val) || ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setStrike(2);
                     } else if (this.sectionProps.getInt298() != 1) {
                        this.sectionProps.setStrike(0);
                     }
                  } else if ("outline".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setFlag296B(false);
                     } else {
                        this.sectionProps.setFlag296B(true);
                     }
                  } else if ("emboss".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setFlag296C(false);
                     } else {
                        this.sectionProps.setFlag296C(true);
                     }
                  } else if ("imprint".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setFlag296D(false);
                     } else {
                        this.sectionProps.setFlag296D(true);
                     }
                  } else if ("smallCaps".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        if (this.sectionProps.getInt295() != 2) {
                           this.sectionProps.setCaps(0);
                        }
                     } else {
                        this.sectionProps.setCaps(1);
                     }
                  } else if ("caps".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (!StyleParser.hasText(val) || ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setCaps(2);
                     } else if (this.sectionProps.getInt295() != 1) {
                        this.sectionProps.setCaps(0);
                     }
                  } else if ("vanish".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setHidden(false);
                     } else {
                        this.sectionProps.setHidden(true);
                     }
                  } else if ("snapToGrid".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val) && !ValueUtil.isFalseValue(val)) {
                        this.sectionProps.setCharSnapToGrid(false);
                     } else {
                        this.sectionProps.setCharSnapToGrid(true);
                     }
                  } else if ("w".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        int scale = 100;
                        // Width scale is a percentage from 1 to 600, anything else giving 100,
                        // stored as a fraction, e.g. 150 gives 1.5.
                        int value = NumberParser2.parseInt(val, 100);
                        if (value >= 1 && value <= 600) {
                           scale = value;
                        }
                        this.sectionProps.setFloat290(scale / 100.0F); // choice: -290, the run's character zoom (STAttrStyleManager.getCharZoom; CharFormatEncoder writes sprmCCharScale from it)
                     }
                  } else if ("spacing".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        // Letter spacing in twips is wrapped into plus or minus 31680 and stored
                        // under -293 as twips x 5, hundredths of a point: 20 twips stores 100.
                        int spacing = this.wrapSigned16(NumberParser2.parseInt(val, 0), 31680);
                        this.sectionProps.put(-293, spacing * 5);
                     }
                  } else if ("position".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        // Vertical position in half-points is wrapped into plus or minus 3168 and
                        // stored under -292 times 50, hundredths of a point: 6 stores 300.
                        int position = this.wrapSigned16(NumberParser2.parseInt(val, 0), 3168);
                        this.sectionProps.put(-292, position * 50);
                     }
                  } else if ("kern".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        int halfPoints = 3276;
                        // Kerning size in half-points: 0 stays 0, 1 and negative values become 2,
                        // values above 3276 become 3276, then halved into points.
                        int value = NumberParser2.parseInt(val, 0);
                        if (value < 2 && value != 0) {
                           halfPoints = 2;
                        } else if (value <= 3276) {
                           halfPoints = value;
                        }
                        this.sectionProps.setFloat288(halfPoints / 2.0F);
                     }
                  } else if ("lang".equalsIgnoreCase(name)) {
                     String val = child.attributeValue("val");
                     if (StyleParser.hasText(val)) {
                        // Language tags that localeToLcid cannot map return a negative value and
                        // are skipped.
                        int language = FileUtil2.localeToLcid(val);
                        if (language > -1) {
                           this.sectionProps.setInt371(language);
                        }
                     }
                     String eastAsia = child.attributeValue("eastAsia");
                     if (StyleParser.hasText(eastAsia)) {
                        int language = FileUtil2.localeToLcid(eastAsia);
                        if (language > -1) {
                           this.sectionProps.setInt268(language); // choice: -268, the East Asian language mark (setLanguageMark), as the UOF and HTML readers
                        }
                     }
                     String bidi = child.attributeValue("bidi");
                     if (StyleParser.hasText(bidi)) {
                        int language = FileUtil2.localeToLcid(bidi);
                        if (language > -1) {
                           // The bidi language goes to its own key, separate from the Latin and
                           // East Asian ones.
                           this.sectionProps.setSize507(language);
                        }
                     }
                  } else if ("bdr".equalsIgnoreCase(name)) {
                     this.parseRunBorder(child, this.sectionProps);
                  } else if ("shd".equalsIgnoreCase(name)) {
                     this.parseShadingSpec(child, this.sectionProps, 0);
                  } else if ("rPrChange".equalsIgnoreCase(name)) {
                     changeElement = child;
                  } else if (!insideStyle) {
                     if ("rStyle".equalsIgnoreCase(name)) {
                        String val = child.attributeValue("val");
                        if (StyleParser.hasText(val)) {
                           int styleId = this.lookupStyleId(val);
                           if (styleId > -1) {
                              this.sectionProps.setInt307(styleId);
                              if (!this.usedStyleIds.contains(styleId)) {
                                 this.usedStyleIds.append(styleId);
                              }
                           }
                        }
                     } else if ("highlight".equalsIgnoreCase(name)) {
                        String val = child.attributeValue("val");
                        if (StyleParser.hasText(val)) {
                           this.sectionProps.setColor287(emo.fc.oox.ColorUtil.toColorValue(val)); // choice: -287, the highlight colour (STAttrStyleManager.setHighlightColor; StyleParser's w:highlight sets 287, its w:u color 299)
                        }
                     } else if ("del".equalsIgnoreCase(name)) {
                        // Deletions are registered as revision type 2 and insertions as type 1,
                        // each against target's existing revision.
                        this.sectionProps.setInts16042(this.getRevisionInfo(child, 2, target));
                     } else if ("ins".equalsIgnoreCase(name)) {
                        this.sectionProps.setInts16042(this.getRevisionInfo(child, 1, target));
                     } else if ("eastAsianLayout".equalsIgnoreCase(name)) {
                        String combine = child.attributeValue("combine");
                        // A combine layout is recorded only when isFalseValue accepts combine and
                        // the id is non-zero; the bracket name is converted by
                        // CellUtil.getBorderShapeCode.
                        if (StyleParser.hasText(combine) && ValueUtil.isFalseValue(combine)) {
                           String id = child.attributeValue("id");
                           if (StyleParser.hasText(id)) {
                              int combineId = NumberParser2.parseInt(id, 0);
                              if (combineId != 0) {
                                 this.sectionProps.setInt487(2);
                                 this.sectionProps.setInt489(combineId);
                                 String brackets = child.attributeValue("combineBrackets");
                                 if (StyleParser.hasText(brackets)) {
                                    this.sectionProps.setInt488(CellUtil.getBorderShapeCode(brackets));
                                 }
                              }
                           }
                        }
                     } else if ("fitText".equalsIgnoreCase(name)) {
                        String id = child.attributeValue("id");
                        // fitTextId is assigned inside the condition, so it changes even when the
                        // run is then ignored; only a positive val stores the width and sets
                        // fitTextEnabled.
                        if (StyleParser.hasText(id) && (this.fitTextId = NumberParser2.parseInt(id, 0)) != 0) {
                           String val = child.attributeValue("val");
                           if (StyleParser.hasText(val)) {
                              int width = NumberParser2.parseInt(val, 0);
                              if (width > 0) {
                                 this.fitTextEnabled = true;
                                 this.sectionProps.setInt16428(width);
                              }
                           }
                        }
                     } else if ("rtl".equalsIgnoreCase(name)) {
                        // rtl stores 1 by presence alone, whatever its val.
                        this.sectionProps.setInt145(1);
                     }
                  }
               }
            }
            if (!insideStyle) {
               // The run is flushed and sectionProps cleared before writeCellStyle and the change
               // element are processed, because parseRunPrRevision refills the same record.
               target.setAttributes(this.sectionProps.toArray());
               this.sectionProps.clear();
               this.context.getStyleParser().writeCellStyle(element, this.styleManager, target, this.relationships); // choice: the style parser's only (Element, manager, set, relations) member; its body reads an rPr's children into the set (Word part type 28 "w" elements via applyRunPropertiesSafe)
               if (changeElement != null) {
                  this.parseRunPrRevision(changeElement, target);
               }
            }
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }
   }

   /**
    * Registers a revision with the document's revision editor: the date is parsed by
    * StyleParser.parseLongValue, or the current time is used when it is absent, and a missing
    * author becomes "unKnown". type is the caller's code (1 insert, 2 delete, 12 run change, 17
    * paragraph change), and target's existing revision is passed along.
    */
   protected int[] getRevisionInfo(Element element, int type, SimpleAttributeSet target) {
      this.revisionsFound = true;
      String date = element.attributeValue("date");
      long time = date != null ? StyleParser.parseLongValue(date) : System.currentTimeMillis();
      String author = element.attributeValue("author");
      String authorName = author == null ? "unKnown" : author;
      return this.document.getRevisionEditor().addRevision(false, this.styleManager.getRevision(target), authorName, type, time);
   }

   /**
    * Builds one border side as a short array, or DefaultAttrs.empty for none, nil or a
    * non-positive size. On pages, a style missing from borderStyles is looked up in
    * borderStylesExtra and offset by 64 as an art border whose size is kept as written; other
    * sizes are eighths of a point, so sz 4 gives 0.5. The side's space goes into spacing,
    * defaulting to 1 for top and bottom and 4 for left and right; the between side stores none.
    */
   protected short[] parseBorder(Element element, ParaAttributes spacing, int side, boolean pageBorder) {
      String val = element.attributeValue("val");
      if (!"none".equalsIgnoreCase(val) && !"nil".equalsIgnoreCase(val)) {
         int lineType = ValueUtil.lookupIndex(OoxConstants.borderStyles, val);
         boolean artBorder;
         if (pageBorder && lineType == -1 && (lineType = ValueUtil.lookupIndex(OoxConstants.borderStylesExtra, val)) >= 0 && lineType < 164) {
            lineType += 64;
            artBorder = true;
         } else {
            artBorder = false;
         }
         float width = NumberParser2.parseInt(element.attributeValue("sz"), 0);
         if (width <= 0.0F) {
            return DefaultAttrs.empty;
         }
         if (!artBorder) {
            width /= 8.0F;
         }
         String space = element.attributeValue("space");
         if (side == 0) {
            spacing.setFloat24((float) NumberParser2.parseInt(space, 1));
         } else if (side == 1) {
            spacing.setFloat26((float) NumberParser2.parseInt(space, 4));
         } else if (side == 2) {
            spacing.setFloat23((float) NumberParser2.parseInt(space, 1));
         } else if (side == 3) {
            spacing.setFloat25((float) NumberParser2.parseInt(space, 4));
         }
         com.android.a.a.g color = ColorUtil.parseColor(element.attributeValue("color"));
         if (ValueUtil.isFalseValue(element.attributeValue("shadow"))) {
            spacing.setFlag15(true);
            // With shadow, the spacing record's shadow flag is set and bottom and right sides get
            // their line type converted by BorderShadingUtil.toLineType.
            if (side == 2 || side == 3) {
               lineType = BorderShadingUtil.toLineType(lineType);
            }
         }
         // An unknown style becomes line type 0.
         this.tempProps.setInt205(lineType >= 0 ? lineType : 0);
         this.tempProps.setFloat203(width);
         this.tempProps.setColor204(color);
         short[] border = this.tempProps.toArray();
         this.tempProps.clear();
         return border;
      }
      return DefaultAttrs.empty;
   }

   /**
    * Tab alignments: clear gives -1, which parseTabStops treats as a removal, center 1, right 2,
    * decimal 3 and bar 4; left, a missing value and anything else give 0.
    */
   protected int getTabAlignment(String alignment) {
      if (!StyleParser.hasText(alignment)) {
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
    * Reads w:tabs into two position-sorted lists, cleared positions and tab triples, then stores
    * the cleared positions under 155 and the tabs as packed records through setTabsT. When target
    * already has tabs, the new ones are merged with them by position through mergeByPosition. A
    * tab at a position already seen is dropped, as is one outside plus or minus 31680 twips or
    * with an unparsable pos.
    */
   protected void parseTabStops(Element element, ParaAttributes target) {
      List list = element.content();
      if (list == null) {
         return;
      }
      int size = list.size();
      short[] tabData = null;
      IntArrayList clearPositions = null;
      // triples of position, alignment and leader, sorted by position
      IntArrayList tabs = null;
      int clearCount = 0;
      int tabCount = 0;
      nextTab:
      for (int i = 0; i < size; i++) {
         Node node = (Node) list.get(i);
         if (node.getNodeType() == 1 && "tab".equalsIgnoreCase(node.getName())) {
            Element tab = (Element) node;
            String pos = tab.attributeValue("pos");
            int position;
            try {
               // Integer.parseInt throws on a null or non-numeric pos; the catch skips that tab.
               position = Integer.parseInt(pos);
               if (position > 31680 || position < -31680) {
                  continue;
               }
            } catch (Exception e) {
               continue;
            }
            int alignment = this.getTabAlignment(tab.attributeValue("val"));
            if (alignment == -1) {
               // A position not past the last one is inserted before the first larger entry found
               // by a linear scan, or dropped when equal; later positions are appended.
               if (clearPositions != null && position <= clearPositions.get(clearCount - 1)) {
                  int index = 0;
                  while (true) {
                     if (index >= clearCount) {
                        continue nextTab;
                     }
                     int existing = clearPositions.get(index);
                     if (existing > position) {
                        clearPositions.insert(position, index);
                        break;
                     }
                     if (existing == position) {
                        continue nextTab;
                     }
                     index++;
                  }
               } else {
                  if (clearPositions == null) {
                     clearPositions = new IntArrayList(size);
                  }
                  clearPositions.add(position);
               }
               clearCount++;
            } else {
               int leader = this.getTabLeaderType(tab.attributeValue("leader"));
               if (tabs != null && position <= tabs.get(tabCount - 3)) {
                  int index = 0;
                  while (true) {
                     if (index >= tabCount) {
                        continue nextTab;
                     }
                     int existing = tabs.get(index);
                     if (existing > position) {
                        // Inserting leader, alignment and position at the same index leaves them
                        // in position, alignment, leader order.
                        tabs.insert(leader, index);
                        tabs.insert(alignment, index);
                        tabs.insert(position, index);
                        break;
                     }
                     if (existing == position) {
                        continue nextTab;
                     }
                     index += 3;
                  }
               } else {
                  if (tabs == null) {
                     tabs = new IntArrayList(size * 3);
                  }
                  tabs.add(position);
                  tabs.add(alignment);
                  tabs.add(leader);
               }
               tabCount += 3;
            }
         }
      }
      short[] existingTabs = target.getTabs();
      float[] clears;
      if (clearPositions != null) {
         clears = new float[clearCount];
         for (int i = 0; i < clearCount; i++) {
            clears[i] = clearPositions.at(i) / 20.0F;
         }
         target.setFloats155(clears); // choice: 155, the cleared tab positions, as StyleParser
      } else {
         clears = null;
      }
      if (tabs != null) {
         tabData = new short[tabCount];
         for (int i = 0; i < tabCount; i += 3) {
            // Each tab becomes three shorts: the position in hundredths of a point written at
            // index i by setRecordValue, and at i + 2 the alignment in the low byte with the
            // leader above it. pos 720 with right alignment and a dot leader gives 3600 and 2 + (1
            // << 8) = 258.
            AttributeTextBuilder.setRecordValue(tabData, i, (int) (tabs.get(i) / 20.0F * 10000.0F / 100.0F));
            int slot = i + 2;
            tabData[slot] = (short) (tabs.get(i + 1) + (tabs.get(slot) << 8));
         }
      }
      // Merging happens only when the target already has tabs; otherwise the new tabs are stored
      // as built, and cleared positions alone store nothing through setTabsT.
      if (existingTabs != null && (clears != null || tabData != null)) {
         tabData = emo.fc.oox.ColorUtil.mergeByPosition(tabData, clears, existingTabs);
      }
      if (tabData != null) {
         target.setTabsT(tabData);
      }
   }

   /**
    * Maps a shading val to a pattern code; values shorter than 4 or longer than 21 characters, and
    * unknown names, give 0.
    */
   protected int getShadingPattern(String pattern) {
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
               // pctN for N from 1 to 95 maps by (N + 4) / 5 + (N + 35) / 25 in integer division:
               // pct10 gives 2 + 1 = 3, pct50 gives 10 + 3 = 13 and pct95 gives 19 + 5 = 24; other
               // or unparsable percentages give 0.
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
}
