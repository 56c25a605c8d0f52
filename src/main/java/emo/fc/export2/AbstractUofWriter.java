/*
 * Builds the XML parts of a UOF 2.0 package with dom4j from an in-memory document: the package
 * root, styles, common rules, metadata, bookmarks, hyperlinks and extension parts. The export mode
 * (0, 1 or 2) is set in the constructor and steers many branches. writeParagraph is the main path
 * for body text. It writes paragraph properties, then passes each leaf to writeContent, which
 * opens or closes hyperlink ranges and revisions before the text goes through writeRun,
 * writeParagraphSegment (field boundaries) or writeTextWithMarks (pending comment, revision and
 * format marks). Tables go through writeTable and writeTableCell, which recurse into
 * writeParagraph for cell text. Much state lives in shared fields, so nested content such as notes
 * and comments is written between pushState and popState, and initialize must run before any
 * writing.
 */
package emo.fc.export2;

import com.android.a.a.g;

import emo.style2.ColorScheme;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.MeasureUtil;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.PageState;
import emo.fc.export.UofConstants;
import emo.fc.export.NodeInfo;
import emo.fc.i.export.BaseShapeWriter;
import emo.fc.para.CellUtil;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.table.model.FTModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttrUtil;
import emo.wp.model.AttributeStyleManager;

import java.io.File;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import emo.commonkit.FillAttrKit;
import app.doors.CellRange;
import emo.fc.i.export.CellWriter;
import emo.fc.i.export.ShapeExporter;
import emo.editor.control.EditableObject;
import emo.simpletext.model.AttributeUtils;
import emo.wp.model.AttributeTextBuilder;
import emo.interfacekit.table.TableUtils;
import java.io.IOException;
import org.dom4j.DocumentHelper;
import emo.simpletext.layout.LayoutSettings;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.ComposeElement;
import emo.book.model.CellAttribute;
import app.table.model.TableModel;
import emo.interfacekit.lookup.PackedTable;
import emo.ss.style.StyleRecord;
import orge.dom4j.io.EXMLWriter;
import emo.commonkit.font.FontNameUtil;
import emo.doc.attr.common.DefaultAttrs;
import emo.fc.para.FileUtil2;
import emo.drawing.shape.ShapeObject;
import emo.book.model.SheetObject;
import emo.wp.model.WPDocument;
import emo.style2.ShapeStyle;
import emo.commonkit.link.FileLink;
import emo.layout.ColorHelper;
import app.doors.DocumentRecord;
import app.doors.DocumentRegistry;
import emo.doors.settings.PropertyWriter;
import emo.fc.html.StyleParser;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.wp.count.WordCounter;
import java.io.FileOutputStream;
import java.util.List;
import orge.dom4j.io.OutputFormat;
import emo.wp.model.AttributeStyleManager;
import emo.fc.util.ExceptionLogger;
import emo.simpletext.style.RangeStyle;
import emo.commonkit.ImageFileHelper;
import emo.doc.attr.common.DefaultAttrs;
import emo.fc.codec.ByteUtil;
import emo.commonkit.format.DateFormatter;
import emo.fc.export.ColorUtil;
import emo.system.ErrorLog;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2; // was emo.interfaces.text.model.IDocument (unused here): the text document
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.system.StoragePaths;
import app.wp.control.TextObject;
import emo.wp.model.AttrUtil;
import emo.fc.data.cache.ExportCache;
import emo.fc.util.FileUtil;
import emo.fc.util.ExceptionLogger;

public abstract class AbstractUofWriter{
	public Element bookmarkRoot;
	public Namespace bookmarkNamespace;
	public Document settingsDocument;
	public Element settingsRoot;
	public Element commentsRoot;
	public Element revisionsElement;
	public Namespace fontNamespace;
	public Document chartDocument;
	public Element chartRoot;
	public Namespace shapeNamespace;
	public Document hyperlinkDocument;
	public Document ruleDocument;
	public Element ruleRoot;
	public Document objectDocument;
	public Element objectRoot;
	/** The chart part, saved as chart.xml by DocumentExporter when set (null: no chart part). */
	public Document shapeDocument;
	public Namespace objectNamespace;
	protected boolean revisionOpen;
	/**
	 * Offsets at which writeRevisionEnd opens a range while hasEndTags is set. The id comes from
	 * endTags and the name from insertAuthors at the same index. removeItemAt(0, i, true) removes
	 * the entry from all three lists at once, so the lists stay parallel.
	 */
	protected Vector<Long> insertIds;
	/**
	 * Offsets at which writeRevisionEnd and writeMarksAt write a 区域结束 that references
	 * deleteAuthors at the same index. removeItemAt(0, i, false) drops both entries together, and
	 * hasEndTags is cleared when this list becomes empty.
	 */
	protected Vector<Long> deleteIds;
	protected Vector<String> endTags;
	protected Vector<String> insertAuthors;
	protected Vector<String> deleteAuthors;
	protected boolean fieldPending;
	/**
	 * Start offsets of the third mark group, parallel to formatDates, which supplies the range ids
	 * written as 区域开始 with annotation type entry 3. blockEnds and formatAuthors form the matching
	 * end side. Both sides are read only while formatPending is set.
	 */
	protected Vector<Long> blockStarts;
	protected Vector<Long> blockEnds;
	private Element currentParagraph;
	private Element currentRun;
	private boolean fieldActive;
	/**
	 * Field boundary offsets for the range chosen by filterRange, in document order. attrWriter,
	 * fieldCodes and fieldFlags hold the boundary kind (19, 20 or 21), the field code and the lock
	 * flag at the same index. The four lists are copied and restored together by pushState and
	 * popState.
	 */
	private Vector<Long> fieldBoundaries;
	private IntArrayList fieldCodes;
	private IntArrayList fieldRefs;
	private Vector<Boolean> fieldFlags;
	/**
	 * Index of the next boundary in fieldBoundaries that writeParagraphSegment waits for. When it
	 * reaches the list size, fieldActive is turned off and later text is written as plain runs.
	 */
	private int boundaryIndex;
	private int currentLevel;
	private NodeInfo currentEntry;
	/**
	 * Open fields, innermost last. writeParagraphSegment pushes a NodeInfo on kind 19 and removes
	 * it on kind 21, and fieldDepth counts the entries. writeFieldText and writeTopFieldCode read
	 * the top entry through fieldDepth - 1.
	 */
	private Vector<NodeInfo> entryStack;
	private Vector<Long> rangeOffsets;
	private IntArrayList rangeTags;
	private IntArrayList rangeRefs;
	private Vector<Boolean> rangeFlags;
	private boolean tableOpen;
	private int nestLevel;
	private int listLevel;
	private Vector<FontDescriptor> fontList;
	private Vector<FontDescriptor> fontDescriptors;
	private AttributeSet2 currentAttributes;
	/**
	 * Set by writeParagraph while the last leaf of a paragraph is written. writeText then drops a
	 * trailing \n, \r or \f instead of escaping it, and writeTextWithMarks clears the flag for
	 * every piece but the last.
	 */
	private boolean hasBorder;
	/**
	 * Set by writeComposeElementXml only while the last paragraph of a composed element is
	 * written. In mode 2, with a range open, it lets writeText close that range at the paragraph
	 * mark.
	 */
	private boolean hasShading;
	protected Vector<String> formatDates;
	protected Vector<String> formatAuthors;
	protected int columnCount;
	protected boolean trackingEnabled;
	protected Vector<Long> insertStarts;
	protected Vector<Long> insertEnds;
	protected Vector<String> insertValues;
	protected IntArrayList styleRefs;
	protected SimpleAttributeSet pageStyle;
	/**
	 * Base attribute set of the current paragraph's style, set by writeParagraphProperties. Color
	 * resolution, tab cancels, hidden numbering checks and the base for character styles all read
	 * it. initialize starts it as DefaultAttrs.DEFAULT.
	 */
	protected AttributeSet2 attrCollector;
	/**
	 * When true, writeCharProperties in mode 1 adds no character style reference, and no
	 * double-line element is written in any mode.
	 */
	protected boolean autoSize;
	protected int[] defaultMargins;
	/**
	 * Style attribute sets by style id. writeParagraphProperties and writeCharProperties fill it
	 * lazily in mode 1, so each style array is wrapped in a SimpleAttributeSet at most once.
	 */
	protected IntHashtable2 styleCache;
	public boolean overlapAllowed;
	protected Vector<Long> annotationOffsets;
	protected Vector<Long> bookmarkOffsets;
	/**
	 * Comment range ids, at the same index as commentStartOffsets. writeComments adds the same id
	 * here and to commentRefIds, so the start mark and the end mark of a comment each consume
	 * their own copy.
	 */
	protected Vector<String> commentRefs;
	protected Vector<String> commentRefIds;
	public ColorScheme colorScheme;
	public int colorIndex;
	/**
	 * Style references copied into every hyperlink's 式样 element: prefix is written as the
	 * unvisited reference and suffix as the visited one. When both are null the element is left
	 * out.
	 */
	protected String prefix;
	protected String suffix;
	private Stack<PageState> elementStack;
	/**
	 * Mode of the nested export set by pushState (3 or 4 for notes, 5 for comments). It is 0 at
	 * top level, and writeNoteRuns writes note bodies only in that case.
	 */
	private int footnoteMode;
	protected Element hyperlinkRoot;
	/**
	 * Counter behind the hyperId ids handed out by addLinkForRange and writeHyperlink. It only
	 * grows, so ids stay unique across nested exports.
	 */
	private int hyperIdCounter;
	private IntArrayList tableAttrs;
	/**
	 * Counter for generated double-line ids in writeCharProperties. It also advances for runs
	 * without double-line text in modes 1 and 2.
	 */
	private int doublelineCounter;
	private boolean hasRangeFlag;
	/**
	 * True while a hyperlink range opened by writeContent is open. currentFile then holds its id
	 * and currentRevisionIds its three action values. pushState saves the flag and clears it for
	 * nested content.
	 */
	private boolean autoColorUnderline;
	private IntArrayList backgroundRefs;
	private int bulletSeqCounter;
	/**
	 * Number of revisions opened by writeRevisions that are still open. revisionRanges holds the
	 * four ints of each, and elementWriter holds the level number used in each start tag, all at
	 * the same index.
	 */
	private int activeRevisionCount;
	private Vector<int[]> revisionRanges;
	private IntArrayList activeRevisions;
	private GrowableCharBuffer textBuffer;
	private boolean inNestedRange;
	private boolean hasTableFlag;
	private TreeSet<Long> fieldPositions;
	private Vector<Float> columnWidths;
	private int elementCount;
	private IntArrayList colorRefs;
	/**
	 * Document model used to turn stored positions into offsets and to read attribute arrays and
	 * note bodies.
	 */
	public Document2 layoutContext;
	public STAttrStyleManager styleManager;
	/**
	 * Document record whose object (19, 0) holds the user names that writeUsers writes.
	 */
	public DoorsRecord docAccess;
	/**
	 * Object rows of the document, read by row number: 29 and 30 by addLinkForRange, 49 for
	 * autoshapes, 50 for based styles, 52 and 53 onward for numbering, 64 for field ranges, 65 for
	 * comments, 89 for tables and 91 for work tables.
	 */
	public DoorsRecord attrSet;
	public Namespace uofNamespace;
	public Namespace drawingNamespace;
	public Namespace textNamespace;
	public Namespace tableNamespace;
	public Namespace styleNamespace;
	public Namespace presentationNamespace;
	/**
	 * Package folder path, set by initDocuments from uofDir; meta.xml is saved under it in a _meta
	 * subfolder.
	 */
	public String docName;
	/**
	 * Path prefix for temporary files of streamed composed elements, set by initResources to the
	 * work folder plus a separator.
	 */
	protected String namePrefix;
	public Document contentDocument;
	public Element contentBody;
	public Document metaDocument;
	public Namespace metaNamespace;
	public Document stylesDocument;
	public Element stylesRoot;
	public Namespace revisionNamespace;
	public Namespace hyperlinkNamespace;
	public Document bookmarkDocument;
	/**
	 * Scratch triple filled by hasActions, or by the autoshape width branch of writeContent, then
	 * compared with currentRevisionIds. A copy is kept when a range opens, so refilling the triple
	 * does not change the values of the open range.
	 */
	private int[] cellAttrs = new int[3];
	/**
	 * Bracket type last seen by the double-line id counter in writeCharProperties. It is -1 until
	 * one is seen, and pushState resets it to -1.
	 */
	private int lastIndex = -1;
	/**
	 * Selects the package mime subtype in initialize and many branches while writing. Only 0, 1
	 * and 2 are tested.
	 */
	public int exportMode;
	public DoorsDocument context;
	public String entryName;
	public String fileName;
	/**
	 * Record cache of the source document, used for fills, stored revision styles and pinyin runs.
	 * writeCellShading returns early when it is null.
	 */
	public AttributeTable attributeStore;

	/**
	 * Keeps only what initialize and the writers need later; nothing is created on disk here.
	 */
	public AbstractUofWriter(int exportMode, DoorsDocument context, File file, String entryName) {
		this.exportMode = exportMode;
		this.context = context;
		this.entryName = entryName;
		// Only the bare file name is kept. initialize uses it as the work folder name under the
		// shared temp root.
		fileName = file.getName();
		attributeStore = context.getRecordCache();
	}

	// Returns the text width of the autoshape bound to the attributes, or Integer.MAX_VALUE when it has none.
	private int getAutoshapeWidth(AttributeSet2 attributes, long offset) {
		try {
			// getAutoshape returns -2 when the attributes carry no autoshape, so only other values
			// are looked up in row 49.
			int autoshape = styleManager.getAutoshape(attributes);
			if (autoshape != -2) {
				EditableObject shape = (EditableObject) attrSet.getObject(49, autoshape);
				if (shape != null) {
					// A shape with a content object is treated as having no width limit.
					if (shape.getContentObject() != null) {
						return Integer.MAX_VALUE;
					}
					int type = shape.getShapeType();
					// Only layout type 6 yields a width. Every other layout falls through to
					// Integer.MAX_VALUE at the end.
					if (shape.getLayoutType() == 6) {
						// The shape type decides the result. Types 7, 18, 21, 22 and 28 never
						// limit. Types 0, 8, 24, 1, 15 and 27 limit depending on rotation. Type 2
						// and unlisted types return getTextWidth truncated to int, e.g. 1234.7
						// gives 1234.
						switch (type) {
							case 0:
							case 8:
							case 24:
								// A rotated type 0, 8 or 24 shape is unlimited only while the
								// offset is below the constant; at or above it the text width
								// applies even under rotation.
								if (shape.getRotation() != 0.0F && offset < 3458764513820540928L) {
									return Integer.MAX_VALUE;
								}
								return (int) shape.getTextWidth();
							case 1:
								// Type 1 limits only when unrotated and ShapeUtil puts it in
								// category 3.
								if (shape.getRotation() == 0.0F && ShapeUtil.getShapeCategory(shape) == 3) {
									return (int) shape.getTextWidth();
								}
								return Integer.MAX_VALUE;
							case 7:
							case 18:
							case 21:
							case 22:
							case 28:
								return Integer.MAX_VALUE;
							case 15:
							case 27:
								if (shape.getRotation() != 0.0F) {
									return Integer.MAX_VALUE;
								}
								return (int) shape.getTextWidth();
							case 2:
							default:
								return (int) shape.getTextWidth();
						}
					}
				}
			}
		} catch (Exception e) {
			// failures count as no width limit
		}
		return Integer.MAX_VALUE;
	}

	private g resolveBorderColor(AttributeSet2 txtSize, AttributeSet2 cell, boolean supUnderline) {
		// Looks in three places in order: the run's own attributes, the cell set passed second,
		// then the style the cell set is based on. supUnderline switches between the underline
		// keys (-299, -266) and the font keys (-303, -7). A null first argument, or no match,
		// returns null.
		if (txtSize != null) {
			if ((supUnderline && (AttrUtil.hasAttribute(txtSize, -299, layoutContext)
							|| AttrUtil.hasAttribute(txtSize, -266, layoutContext)))
					|| (!supUnderline && (AttrUtil.hasAttribute(txtSize, -303, layoutContext)
							|| AttrUtil.hasAttribute(txtSize, -7, layoutContext)))) {
				// A scheme index from 0 to 7 wins when a scheme is set, e.g. 3 returns
				// colorScheme.getColor(3). Otherwise the run's direct underline or font value is
				// returned.
				int dot = (supUnderline ? styleManager.getUnderlineColorScheme(txtSize)
						: styleManager.getFontColorScheme(txtSize));
				// scheme indices 0..7 are taken from the color scheme
				if (colorScheme != null && dot >= 0 && dot <= 7) {
					return colorScheme.getColor(dot);
				}
				return supUnderline
						? styleManager.getUnderlineColor(txtSize)
						: styleManager.getFontColor(txtSize);
			}
			else if ((supUnderline && AttrUtil.hasAttribute(cell, -266, layoutContext))
						|| (!supUnderline && AttrUtil.hasAttribute(cell, -7, layoutContext))) {
				int dot = (supUnderline 
						? styleManager.getUnderlineColorScheme(cell)
						: styleManager.getFontColorScheme(cell));
				if (colorScheme != null && dot >= 0 && dot <= 7) {
					return colorScheme.getColor(dot);
				}
			}
			// fall back to the based style
			else if ((supUnderline && !AttrUtil.hasAttribute(cell, -299, layoutContext))
					|| (!supUnderline && !AttrUtil.hasAttribute(cell, -303, layoutContext))) {
				int attr = styleManager.getBasedStyle(cell);	
				if (attr > 0) {
					// Row 50 keeps based styles as raw short arrays. A based style id of 0 or less
					// skips the lookup.
					short[] based = (short[]) attrSet.getObject(50, attr);
					if (based != null) {
						SimpleAttributeSet set = new SimpleAttributeSet(based);
						if ((supUnderline && AttributeTextBuilder.containsAttribute(based, -266))
								|| (!supUnderline && AttributeTextBuilder.containsAttribute(based, -7))) {
							int dot = (supUnderline
									? styleManager.getUnderlineColorScheme(set)
									: styleManager.getFontColorScheme(set)); 
							if (colorScheme != null && dot >= 0 && dot <= 7) {
								return colorScheme.getColor(dot);
							}
						}
					}
				}
			}
		}
		return null;
	}

	private Element writeTableAttributes(Element parent, DoorsRecord record, SheetView sheetView, int[] margins,
			AttributeSet2 attributes, FTModel wrap, TextStyle tableStyle, int columns, int borderStyleA,
			float borderWidthA, g borderColorA, int borderStyleB, float borderWidthB, g borderColorB,
			Integer cellSpacing) {
		try {
			// Adds one 文字表属性 under parent, filled from record row 203: width, column widths,
			// wrapping or alignment, borders, shading, auto-fit, default cell margins and spacing.
			// Any exception is logged and null returned, so the partly filled element stays in the
			// tree.
			Element tableAttr = parent.addElement(new QName("文字表属性_41CC", textNamespace));
			// Width slot 5 is written only when positive. Slot 8 equal to 1 marks the width as
			// relative.
			Integer width = (Integer) record.getObject(203, 5);
			if (width != null && width.intValue() > 0) {
				Element widthEl = tableAttr.addElement(new QName("宽度_41A1", textNamespace));
				Object widthType = record.getObject(203, 8);
				String attrName;
				String attrValue;
				if (widthType != null && ((Integer) widthType).intValue() == 1) {
					// Relative widths are stored times 1000 and capped at 600, e.g. 150000 gives
					// 150.0 and 700000 gives 600.0. Absolute widths are rounded with
					// roundToTwipStep, divided by 1000 and capped at 1584.
					float relative = width.intValue() / 1000.0F;
					attrName = "相对宽度_41C0";
					attrValue = Float.toString(relative > 600.0F ? 600.0F : relative);
				} else {
					float absolute = CellUtil.roundToTwipStep(width) / 1000.0F;
					attrName = "绝对宽度_41BF";
					attrValue = Float.toString(absolute > 1584.0F ? 1584.0F : absolute);
				}
				widthEl.addAttribute(attrName, attrValue);
			}
			float[] widths = new float[columns];
			for (int col = 0; col < columns; col++) {
				// A column without a set width (Integer.MAX_VALUE) falls back to 25000, written as
				// 25.0. One 列宽 is written per column, whether or not its width was set.
				int value = sheetView.getColumnAttr(col, 16263);
				if (Integer.MAX_VALUE == value) {
					value = 25000;
				}
				widths[col] = value / 1000.0F;
			}
			Element widthSet = tableAttr.addElement(new QName("列宽集_41C1", textNamespace));
			for (int col = 0; col < columns; col++) {
				widthSet.addElement(new QName("列宽_41C2", textNamespace)).addText(Float.toString(widths[col]));
			}
			// The wrap branch needs both isNeedRaoPai on the paragraph attributes and slot 11
			// equal to 1. Otherwise alignment and a left indent are written instead of wrap and
			// position.
			if (styleManager.isNeedRaoPai(attributes) && Integer.valueOf(1).equals(record.getObject(203, 11))) {
				tableAttr.addElement(new QName("绕排_41C5", textNamespace)).addText("around");
				Element wrapMargin = tableAttr.addElement(new QName("绕排边距_41C6", textNamespace));
				// Each wrap margin is converted from layout units to points and written only when
				// not negative, so a negative margin leaves that side out.
				float levelLeft = wrap.getLevelLeft();
				if (levelLeft >= 0.0F) {
					wrapMargin.addAttribute("左_C608", Float.toString(levelLeft / MeasureUtil.UNIT_PER_POINT));
				}
				float levelUp = wrap.getLevelUp();
				if (levelUp >= 0.0F) {
					wrapMargin.addAttribute("上_C609", Float.toString(levelUp / MeasureUtil.UNIT_PER_POINT));
				}
				float levelRight = wrap.getLevelRight();
				if (levelRight >= 0.0F) {
					wrapMargin.addAttribute("右_C60A", Float.toString(levelRight / MeasureUtil.UNIT_PER_POINT));
				}
				float levelDown = wrap.getLevelDown();
				if (levelDown >= 0.0F) {
					wrapMargin.addAttribute("下_C60B", Float.toString(levelDown / MeasureUtil.UNIT_PER_POINT));
				}
				Element position = tableAttr.addElement(new QName("位置_41C7", textNamespace));
				Element horizontal = position.addElement(new QName("水平_4106", drawingNamespace));
				byte horAlignTo = wrap.getHorAlignTo();
				// Anchor values other than 0 and 1 use entry 2 of the relative-to table, so an
				// unknown anchor still writes a valid name.
				horizontal.addAttribute("相对于_410C",
						horAlignTo != 0 && horAlignTo != 1
								? UofConstants.horizontalRelativeTo[2]
								: UofConstants.horizontalRelativeTo[horAlignTo]);
				byte horAlignType = wrap.getHorAlignType();
				// Alignment types 0 to 4 are written as a relative reference point. Any other
				// value writes the absolute X in points; Y is handled the same way below.
				if (horAlignType != 0 && horAlignType != 1 && horAlignType != 2 && horAlignType != 3
						&& horAlignType != 4) {
					horizontal.addElement(new QName("绝对_4107", drawingNamespace))
							.addAttribute("值_4108", Float.toString(wrap.getX() / MeasureUtil.UNIT_PER_POINT));
				} else {
					horizontal.addElement(new QName("相对_4109", drawingNamespace))
							.addAttribute("参考点_410A", UofConstants.horizontalPositions[horAlignType]);
				}
				Element vertical = position.addElement(new QName("垂直_410D", drawingNamespace));
				byte verAlignTo = wrap.getVerAlignTo();
				vertical.addAttribute("相对于_C647",
						verAlignTo != 0 && verAlignTo != 1
								? UofConstants.verticalRelativeTo[2]
								: UofConstants.verticalRelativeTo[verAlignTo]);
				byte verAlignType = wrap.getVerAlignType();
				if (verAlignType != 0 && verAlignType != 1 && verAlignType != 2 && verAlignType != 3
						&& verAlignType != 4) {
					vertical.addElement(new QName("绝对_4107", drawingNamespace))
							.addAttribute("值_4108", Float.toString(wrap.getY() / MeasureUtil.UNIT_PER_POINT));
				} else {
					vertical.addElement(new QName("相对_4109", drawingNamespace))
							.addAttribute("参考点_410B", UofConstants.verticalPositions[verAlignType]);
				}
				if (wrap.isAllowOverlap()) {
					tableAttr.addElement(new QName("是否允许重叠_4231", textNamespace)).addText("true");
				}
			} else {
				// Alignment outside 0 to 2 is clamped to 0. Only alignment 0 writes the left
				// indent from slot 10, rounded and divided by 1000.
				int alignment = CellUtil.resolveParaAlign(attributes, record, styleManager.getDirection(attributes) == 1,
						layoutContext, (AttributeStyleManager) styleManager);
				if (alignment < 0 || alignment > 2) {
					alignment = 0;
				}
				tableAttr.addElement(new QName("对齐_41C3", textNamespace)).addText(UofConstants.horizontalAlignments[alignment]); // choice: the left/center/right table for alignments 0..2
				if (alignment == 0) {
					Integer leftIndent = (Integer) record.getObject(203, 10);
					if (leftIndent != null) {
						tableAttr.addElement(new QName("左缩进_41C4", textNamespace))
								.addText(Float.toString(CellUtil.roundToTwipStep(leftIndent.intValue()) / 1000.0F));
					}
				}
			}
			// Borders and shading are added after the position data, so their order in the element
			// follows these calls.
			writeTableBorders(tableAttr, tableStyle, borderStyleA, borderWidthA, borderColorA, borderStyleB,
					borderWidthB, borderColorB);
			writeCellShading(tableAttr, tableStyle);
			// A missing slot 6 counts the same as 1 and writes auto-fit true; any other stored
			// value writes nothing.
			Object autoFit = record.getObject(203, 6);
			if (autoFit == null || Integer.valueOf(1).equals(autoFit)) {
				tableAttr.addElement(new QName("是否自动调整大小_41C8", textNamespace))
						.addText("true");
			}
			// Margin indices map as 1 to 左, 0 to 上, 3 to 右 and 2 to 下, and non-positive values
			// become "0". E.g. {1000, 1800, 0, 1800} gives 左 1.8, 上 1.0, 右 1.8, 下 0. An array of
			// another length writes no margin element.
			if (margins != null && margins.length == 4) {
				Element cellMargin = tableAttr.addElement(new QName("默认单元格边距_41CA", textNamespace));
				cellMargin.addAttribute("左_C608", margins[1] > 0 ? Float.toString(margins[1] / 1000.0F) : "0");
				cellMargin.addAttribute("上_C609", margins[0] > 0 ? Float.toString(margins[0] / 1000.0F) : "0");
				cellMargin.addAttribute("右_C60A", margins[3] > 0 ? Float.toString(margins[3] / 1000.0F) : "0");
				cellMargin.addAttribute("下_C60B", margins[2] > 0 ? Float.toString(margins[2] / 1000.0F) : "0");
			}
			// A positive spacing is rounded and written in thousandths, and -1 writes "0". Zero
			// and other negatives write nothing.
			if (cellSpacing != null) {
				if (cellSpacing.intValue() > 0) {
					tableAttr.addElement(new QName("默认单元格间距_41CB", textNamespace))
							.addText(Float.toString(CellUtil.roundToTwipStep(cellSpacing.intValue()) / 1000.0F));
				} else if (cellSpacing.intValue() == -1) {
					tableAttr.addElement(new QName("默认单元格间距_41CB", textNamespace)).addText("0");
				}
			}
			return tableAttr;
		} catch (Exception e) {
			ShapeUtil.logException(e);
			return null;
		}
	}

	private Element writeContent(Element element, Paragraph paragraph, long offset, String label) {
		// Decides what goes before and around one leaf: the hyperlink range, link-field parts,
		// revision starts and ends, then the text. It returns the element that later leaves must
		// be added to, which differs from the argument after writeParagraphSegment opens a field
		// code container.
		AttributeSet2 attributes = paragraph.getAttributes();
		// hasActions fills cellAttrs when the run has click, move or hyperlink info. In mode 1 an
		// autoshape width limit fills the same triple instead, with the width as the third value,
		// e.g. width 3000 gives {a, b, 3000}.
		boolean hasCellAttrs = hasActions(attributes, cellAttrs);
		if (!hasCellAttrs && exportMode == 1) {
			int width = getAutoshapeWidth(attributes, offset);
			// Integer.MAX_VALUE means no limit here, so such runs open no range.
			if (width > -1 && width != Integer.MAX_VALUE) {
				cellAttrs[0] = styleManager.getAttribute(attributes.getOtherAttr(), 32727);
				cellAttrs[1] = styleManager.getAttribute(attributes.getOtherAttr(), 32726);
				cellAttrs[2] = width;
				hasCellAttrs = true;
			}
		}
		// Hyperlink ranges are written as a start and end pair around the paragraphs that share the
		// same three action values. The range is closed when the values disappear, and closed then
		// reopened under a new id when they change.
		// choice: the range flag, action triple and id are the fields writeText, writeRangeEnd and pushState use (pieces 3, 6)
		if (autoColorUnderline) {
			if (!hasCellAttrs) {
				writeRangeEnd(element, true, currentFile);
				autoColorUnderline = false;
				currentFile = null;
				currentRevisionIds = null;
			} else if (!sameIntArray(currentRevisionIds, cellAttrs)) {
				// the attributes changed: close the open range and start a new one
				writeRangeEnd(element, true, currentFile);
				currentFile = nextRangeId();
				currentRevisionIds = copyArray(cellAttrs);
				autoColorUnderline = true;
				writeRangeStart(element, currentFile, UofConstants.annotationTypes[2], UofConstants.annotationTypes[2]); // choice: 区域开始/类型 names are the annotationTypes that AbstractDocumentLoader.parseBookmarkDef reads back
			}
		} else if (hasCellAttrs) {
			currentFile = nextRangeId();
			currentRevisionIds = copyArray(cellAttrs);
			autoColorUnderline = true;
			writeRangeStart(element, currentFile, UofConstants.annotationTypes[2], UofConstants.annotationTypes[2]);
		}
		if (fieldPending) { // choice: the paste-link flag UofWordWriter.initRulesDocument sets with insertStarts/insertEnds and writeLinkField clears (piece 2's fieldPending sits in trackingEnabled's slot before insertStarts); trackingEnabled is set nowhere
			// Link-field ends are handled before starts at the same offset, so a field that ends
			// where another begins is closed first.
			removeRevision(element, attributes, offset, 1);
			removeRevision(element, attributes, offset, 0);
		}
		int[] revision = styleManager.getRevision(attributes);
		if (revision != null) {
			writeRevisions(element, revision);
		} else if (activeRevisionCount != 0) {
			// close all still open revisions, innermost first
			for (int i = activeRevisionCount - 1; i >= 0; i--) {
				addRevisionEnd(element, elementWriter.get(i)); // choice: elementWriter holds the levels writeRevisions pushes with activeRevisionCount and revisionRanges, as the UOF 1.1 twin closes from composeBuffer, the list its revision pass fills; activeRevisions is filled nowhere
			}
			// The count and both lists are reset together, so the next run starts with no open
			// revision.
			activeRevisionCount = 0;
			elementWriter.clear();
			revisionRanges.clear();
		}
		// Text takes the field-boundary path only while filterRange found boundaries and the run
		// is marked as field text; otherwise it is written as one plain run.
		if (fieldActive && styleManager.isField(attributes)) {
			element = writeParagraphSegment(element, paragraph, offset, label);
		} else {
			writeRun(element, attributes, offset, label);
		}
		return element;
	}
 
	private void removeItemAt(int index, int pos, boolean end) {
		// index picks the list group: 0 for the insert/delete lists, 1 for the comment lists, 2
		// for the block/format lists. Callers pass end as true after writing a 区域开始 and false
		// after a 区域结束. The entry at pos is removed from every list of that side so the lists stay
		// parallel, and any other index throws IllegalArgumentException.
		switch (index) {
			case 0:
				if (end) {
					endTags.remove(pos);
					insertIds.remove(pos);
					insertAuthors.remove(pos);
				} else {
					deleteIds.remove(pos);
					deleteAuthors.remove(pos);
				}
				break;
			case 1:
				if (end) {
					commentRefs.remove(pos);
					commentStartOffsets.remove(pos); // choice: the comment start/end lists writeComments fills with commentRefs/commentRefIds (pieces' slots: annotationOffsets = commentStartOffsets, bookmarkOffsets = commentEndOffsets)
				} else {
					commentRefIds.remove(pos);
					commentEndOffsets.remove(pos);
				}
				break;
			case 2:
				if (end) {
					blockStarts.remove(pos);
					formatDates.remove(pos);
				} else {
					blockEnds.remove(pos);
					formatAuthors.remove(pos);
				}
				break;
			default:
				throw new IllegalArgumentException("参数错误！");
		}
		
	}

	/**
	 * The color argument is written as an author index with the same "auth" prefix writeUsers
	 * uses, and the third argument as the date. writeRevisionStart passes the revision's first int
	 * and a formatted time.
	 */
	private void addRevisionInfo(String revId, int color, String date) {
		Element e = revisionsElement.addElement(new QName("修订信息_B60F", revisionNamespace));
		e.addAttribute("标识符_B610", revId);
		e.addAttribute("作者_B611", ColorUtil.makeId("auth", color));
		e.addAttribute("日期_B612", date);
	}
	
	private void collectRanges(Vector<Long> offsets, IntArrayList tags,
			IntArrayList refs, Vector<Boolean> flags, int rangeType) {
		// Adds each well-formed range object of row rangeType with its start, body and end
		// offsets, tagged 19, 20 and 21, the range's low flags as ref and its span flag. All four
		// lists stay the same length. Ranges of a numbered field type with no body contribute only
		// start and end. Exceptions are logged and keep what was already added.
		try {
			if (attrSet == null) {
				return;
			}
			int i, b, insertPos;
			int count = attrSet.rowLength(rangeType);
			if (count < 1) {
				return;
			}
			long startPos, bodyStart, endPos;
			Object o[] = attrSet.getObjects(rangeType);
			TextSegment r;
			for (b = 0; b < count; b++) {
				r = (TextSegment) o[b];
				if (r != null) {
					int group = r.getLowFlags();
					boolean isSpan = r.isSpanFlag();
					startPos = layoutContext.getPosition(r.getStartPosition());
					// Body and end positions are moved back one, so each boundary offset points at
					// the separator or end character itself.
					bodyStart = layoutContext.getPosition(r.getBodyPosition()) - 1;
					endPos = layoutContext.getPosition(r.getEndPosition())-1;
					// Only ordered ranges are taken: start at 0 or more, body after start, end
					// after body. A range whose body maps to -1 goes to the second branch.
					if(endPos > bodyStart && bodyStart > startPos && startPos >= 0) {
						int size = offsets.size();
						insertPos = -1;
						// Looks for a slot that keeps offsets ordered: before the first entry when
						// the range ends before it, or between two neighbours that enclose it. For
						// offsets {10, 20, 30}, a range 22..27 goes in at index 2, while 40..50
						// finds no slot and is appended. With fewer than two entries the loop does
						// not run and the range is appended.
						for (i = 0; i < size - 1; i++) {
							long cur = offsets.elementAt(i).longValue();
							long next = offsets.elementAt(i + 1).longValue();
							if (i == 0 && endPos < cur) {
								insertPos = i;
								break;
							} else if (startPos > cur && endPos < next) {
								insertPos = i+1;
								break;
							}
						}
						if (insertPos >= 0) {
							int index = insertPos;
							// The three entries go in at consecutive indices, each list advanced
							// with index, so start, body and end stay adjacent and aligned.
							offsets.insertElementAt(startPos, insertPos);
							tags.insert(19, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
							offsets.insertElementAt(bodyStart, ++index);
							tags.insert(20, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
							offsets.insertElementAt(endPos, ++index);
							tags.insert(21, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
						} else {
							offsets.addElement(startPos);
							offsets.addElement(bodyStart);
							offsets.addElement(endPos);
							tags.append(19);
							tags.append(20);
							tags.append(21);
							refs.append(group);
							refs.append(group);
							refs.append(group);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
						}
					}else if (CellUtil.isNumberedFieldType(group) && bodyStart<0&& endPos > startPos && startPos >= 0){ // choice: the twin TableWriter.insertFieldRanges takes ranges without a body position for isNumberedFieldType
						// range without a body position: only start and end are recorded
						int size = offsets.size();
						insertPos = -1;
						for (i = 0; i < size - 1; i++) {
							long cur = offsets.elementAt(i).longValue();
							long next = offsets.elementAt(i + 1).longValue();
							if (i == 0 && endPos < cur) {
								insertPos = i;
								break;
							} else if (startPos > cur && endPos < next) {
								insertPos = i+1;
								break;
							}
						}
						if (insertPos >= 0) {
							int index = insertPos;
							offsets.insertElementAt(startPos, index);
							tags.insert(19, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
							offsets.insertElementAt(endPos, ++index);
							tags.insert(21, index);
							refs.insert(group, index);
							flags.insertElementAt(isSpan, index);
						} else {
							offsets.addElement(startPos);
							offsets.addElement(endPos);
							tags.append(19);
							tags.append(21);
							refs.append(group);
							refs.append(group);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
							flags.addElement(isSpan?Boolean.TRUE:Boolean.FALSE);
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Writes the characters gathered by writeText as one 文本串 and empties the buffer. Nothing is
	 * added when the buffer is empty, so callers may flush freely before each special character.
	 */
	private void flushComments(Element root) {
		if (charBuffer.length() > 0) {
			addTextElement(root, charBuffer.toString());
			charBuffer.clear();
		}
	}
	
	/**
	 * A width of zero or less, or style -2, writes line type entry 0 without a dash; otherwise
	 * writeLineAndDash maps the style. Width and color are written in both cases, e.g. width 0.5
	 * gives "0.5".
	 */
	private void writeLineStyle(Element styleEl, int style1, g color1, float width) {
		if ((width<=0|| style1==-2)) {
			styleEl.addAttribute("线型_C60D", UofConstants.borderLineStyles[0]);
		}else{
			writeLineAndDash(styleEl, style1);
		}
		styleEl.addAttribute("宽度_C60F", Float.toString(width));
		styleEl.addAttribute("颜色_C611", ColorUtil.toColorString(color1));
	}

   /**
    * Shape writer created in initFlags. writeShape casts it to ShapeExporter in mode 1 and to
    * CellWriter in mode 0, and writeNumbering uses it to register picture bullet files.
    */
   public BaseShapeWriter frameHelper;

   /**
    * Set while deleteIds still holds pending end offsets. writeRevisionEnd clears it when the last
    * one is written, and writeTextWithMarks checks the first mark group only while it is set.
    */
   protected boolean hasEndTags;

   /**
    * Set while blockEnds holds pending offsets. writeRevisionEnd clears it when the last end is
    * written, and writeTextWithMarks checks the third mark group only while it is set.
    */
   protected boolean formatPending;
   protected IntArrayList fieldIds;
   private boolean groupPending;
   /**
    * Positions writeTabStops has already written as cancelled for the current paragraph. It is
    * cleared at the start of each call, so a position is cancelled at most once per paragraph.
    */
   private Vector<Float> tabPositions;
   public Namespace borderNamespace;
   public Namespace docNamespace;
   public Namespace colorNamespace;

   private void writeRowProperties(Element rowObj, int row, SheetView sheetView) {
		Element rowPro = rowObj.addElement(new QName("表行属性_41BD", docNamespace));

		// Writes one 表行属性 per row from sheet row properties: 16260 is the height, 16269 the height
		// rule, and 16261 and 16262 are flags written as true when equal to 1.
		int rowType = 0;
		int height = sheetView.getRowProperty(row, 16260);
		if (height == Integer.MAX_VALUE)
			height = 0;

		// Integer.MAX_VALUE means unset and becomes 0, so no 高度 is written. A height of 15000 is
		// written as "15.0".
		if (height > 0) {
			Element rowHeight = rowPro.addElement(new QName("高度_41B8", docNamespace));
			String attrVal = Float.toString(height / 1000f);
			int heightType = sheetView.getRowProperty(row, 16269);
			if (heightType == 1)
				rowHeight.addAttribute("固定值_41B9", attrVal); // 1 for exact value
			else
				rowHeight.addAttribute("最小值_41BA", attrVal);
		}

		String newPage = null;
		rowType = sheetView.getRowProperty(row, 16261);
		if (rowType == 1) {
			newPage = Boolean.toString(true);
			rowPro.addElement(new QName("是否跨页_41BB", docNamespace)).addText(newPage);
		}

		rowType = sheetView.getRowProperty(row, 16262);
		if (rowType == 1) {
			newPage = Boolean.toString(true);
			rowPro.addElement(new QName("是否表头行_41BC", docNamespace)).addText(newPage);
	   }

	}

   private void writeRevisionStart(Element parent, int paraOffset, String author, int annoType) {
		// Each call raises currentLevel by one and uses the new value in both ids, e.g. level 3
		// becomes 4 and the start and its 修订信息 both use 4. addRevisionEnd must be given that same
		// number. annoType 2 writes delete, 12 writes format, and any other value writes insert.
		Element revisionElem = parent.addElement(new QName("修订开始_421F", docNamespace));

		String id = ColorUtil.makeId("xd", ++currentLevel);
		revisionElem.addAttribute("标识符_4220", id);

		String revType = null;
		if (annoType == 2)
			revType = "delete";
		else if (annoType == 12)
			revType = "format";
		else
			revType = "insert";
		revisionElem.addAttribute("类型_4221", revType);

		String refId = ColorUtil.makeId("rev", currentLevel);
		revisionElem.addAttribute("修订信息引用_4222", refId);

		addRevisionInfo(refId, paraOffset, author);
	}

   private void writeRevisionEnd(Element parent, long posOCP) {
	   // Writes every mark pending at exactly this offset and removes it from its lists. In the
	   // comment and format groups, ends are written before starts, so a range closing here is
	   // closed before one opening here; in the first group, starts from insertIds come first.
	   // Each group is checked only while its flag is set, and an exception prints the stack trace
	   // and skips the remaining groups.
	   try {
		   // a matched entry is removed from the lists, so the index only advances on a miss
		   int i = 0;
		   if (hasEndTags) {
			   i = 0;
			   while (i < insertIds.size()) {
				   if (insertIds.get(i).longValue() == posOCP) {
					   writeRangeStart(parent, endTags.get(i),
							   insertAuthors.get(i),
							   UofConstants.annotationTypes[0]);
					   removeItemAt(0, i, true);
					   continue;
				   }
				   i++;
			   }

			   i = 0;
			   while (i < deleteIds.size()) {
				   if (deleteIds.get(i).longValue() == posOCP) {
					   writeRangeEnd(parent, false, deleteAuthors.get(i));
					   removeItemAt(0, i, false);
					   if (deleteIds.size() == 0)
						   hasEndTags = false;
					   continue;
				   }
				   i++;
			   }
		   }
		   if (hasComments) { // choice: the flag writeComments sets with commentStartOffsets/commentEndOffsets (groupPending's slot after currentLevel in piece 9); ends close 区域结束 by commentRefIds, starts open 区域开始 "annotation" by commentRefs, as AbstractDocumentLoader.parseBookmarkDef/Ref read them
			   i = 0;
			   while (i < commentEndOffsets.size()) {
				   if (commentEndOffsets.get(i).longValue() == posOCP) {
					   writeRangeEnd(parent, false, commentRefIds.get(i));
					   removeItemAt(1, i, false);
					   if (commentEndOffsets.size() == 0)
						   hasComments = false;
					   continue;
				   }
				   i++;
			   }
			   i = 0;
			   while (i < commentStartOffsets.size()) {
				   if (commentStartOffsets.get(i).longValue() == posOCP) {
					   writeRangeStart(parent, commentRefs.get(i), null,
							   UofConstants.annotationTypes[1]);
					   removeItemAt(1, i, true);
					   continue;
				   }
				   i++;
			   }
		   }
		   if (formatPending) {
			   i = 0;
			   while (i < blockEnds.size()) {
				   if (posOCP == blockEnds.get(i).longValue()) {
					   writeRangeEnd(parent, false, formatAuthors.get(i));
					   removeItemAt(2, i, false);
					   if (blockEnds.size() == 0)
						   formatPending = false;
					   continue;
				   }
				   i++;
			   }
			   i = 0;
			   while (i < blockStarts.size()) {
				   if (posOCP == blockStarts.get(i).longValue()) {
					   writeRangeStart(parent, formatDates.get(i), null,
							   UofConstants.annotationTypes[3]);
					   removeItemAt(2, i, true);
					   continue;
				   }
				   i++;
			   }
		   }
	   } catch (Exception e) { e.printStackTrace(); }
	}

   private void writeCellShading(Element rowPro, TextStyle cellAttr2) {
	   // Writes fill from the style's tabs value, which indexes fill data in the record cache. 0
	   // writes auto color. A transparent fill with effect index 2 and a pattern type in 0..60
	   // writes a pattern with its background, and with a foreground only for types above 0.
	   // Nothing is written without the cache or when hasTabs is false.
	   if(attributeStore == null)return;

	   if(!cellAttr2.hasTabs)return;
	   
	   if(cellAttr2.tabs == 0){
		   rowPro.addElement(new QName("填充_4134", docNamespace)).addElement(new QName("颜色_8004", colorNamespace)).addText("auto");
		   return;
	   }
	   
	   // Fills that are not transparent, or have another effect index, write nothing at all.
	   if(FillAttrKit.isFillTransparent(this.attributeStore, 0x10000017, cellAttr2.tabs)
			   && FillAttrKit.getFillEffectIndex(this.attributeStore, 0x10000017, cellAttr2.tabs) == 2){
		   int fillTypeIndex = FillAttrKit.getFillTypeIndex(this.attributeStore, 0x10000017, cellAttr2.tabs);
		   if(fillTypeIndex<0 || fillTypeIndex>60) return;
		   
		   Element fillPro = rowPro.addElement(new QName("填充_4134", docNamespace));
		   Element texFill = fillPro.addElement(new QName("图案_800A", colorNamespace));
		   
		   String strType = ColorUtil.getPatternType(fillTypeIndex);
		   
		   if(strType!=null)texFill.addAttribute("类型_8008",strType);
		   
		   if(fillTypeIndex > 0){
			   texFill.addAttribute("前景色_800B", ColorUtil.toColorString(
					   FillAttrKit.getFillColor(this.attributeStore, 0x10000017, cellAttr2.tabs)));
		   }
		   
		   texFill.addAttribute("背景色_800C", ColorUtil.toColorString(
				   FillAttrKit.getFillColor2(this.attributeStore, 0x10000017, cellAttr2.tabs)));
	   }
   }

   private void writeTableBorders(Element tableBody, TextStyle tableInfo, int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) {

	   // The four outer sides are written only when the style sets them with an index other than
	   // -1. The inner horizontal and vertical lines are written whenever their style is not -2,
	   // whatever their width.
	   Element tableProperties = tableBody.addElement(new QName("文字表边框_4227", docNamespace));

	   //left
	   if(tableInfo.hasFlagTwo && tableInfo.flagTwoIndex!=-1)
			writeLineStyle(	
					tableProperties.addElement(new QName("左_C613",
							borderNamespace)), tableInfo.flagTwoIndex,
					tableInfo.flagTwoColor, tableInfo.flagTwoRatio);
	   //top
	   if(tableInfo.hasFlagOne && tableInfo.flagOneIndex!=-1)
		   writeLineStyle(
				   tableProperties.addElement(new QName("上_C614",
						   borderNamespace)), tableInfo.flagOneIndex,
						   tableInfo.flagOneColor, tableInfo.flagOneRatio);
	   //right
	   if(tableInfo.hasFlagThree && tableInfo.flagThreeIndex!=-1)
		   writeLineStyle(
				   tableProperties.addElement(new QName("右_C615",
						   borderNamespace)), tableInfo.flagThreeIndex, 
						   tableInfo.flagThreeColor, tableInfo.flagThreeRatio);
	   //bottom
	   if(tableInfo.hasFlagFour && tableInfo.flagFourIndex!=-1)
		   writeLineStyle(
				   tableProperties.addElement(new QName("下_C616",
						   borderNamespace)), tableInfo.flagFourIndex, 
						   tableInfo.flagFourColor, tableInfo.flagFourRatio);
	   
	   //不去判断有没有值，只要上了就得导出一条
	   if(lineValue != -2)
		   writeLineStyle(
				   tableProperties.addElement(new QName("内部横线_C619",
						   borderNamespace)), lineValue,
						   	lineColor, lineWidth);

	   if(lineslValue != -2)
		   writeLineStyle(
				   tableProperties.addElement(new QName("内部竖线_C61A",
						   borderNamespace)), lineslValue,
						   	linesColor, linesWidth);
   }

   private void writeCellBorders(Element rowPro, TextStyle cellAttr1,
		   TextStyle tableAttr, int topborder, int leftborder, int rowAdd,
		   int colAdd, int rowLimit, int colLimit, boolean bMerge, int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) {
	   // Picks each side from three sources: the cell's own style, the table's outer border when
	   // the cell sits on that table edge, or the table's inner lines. Left and top use the outer
	   // border only at column 0 or row 0 with bMerge false. Right and bottom use it only when the
	   // cell's end column or row equals colLimit or rowLimit with bMerge false. For a 3-column
	   // table, a one-column cell at column 2 ends at 3, so its right side takes the table's right
	   // border.
	   Element cellBorders = rowPro.addElement(new QName("边框_4133",
			   docNamespace));
	   
	   //left
	   if (cellAttr1.hasFlagTwo && cellAttr1.flagTwoIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("左_C613", borderNamespace)),
				   cellAttr1.flagTwoIndex, cellAttr1.flagTwoColor, cellAttr1.flagTwoRatio );

	   } else if (leftborder == 0 && !bMerge) {
		   if(tableAttr.hasFlagTwo && tableAttr.flagTwoIndex!=-2)
			   writeLineStyle(
					   cellBorders.addElement(new QName("左_C613",
							   borderNamespace)), tableAttr.flagTwoIndex,
							   tableAttr.flagTwoColor, tableAttr.flagTwoRatio );
	   }else{
		   // Reached off the left edge, or when bMerge is set; the inner vertical line is written
		   // unless its style is -2.
		   if(lineslValue != -2)
			   writeLineStyle(
					   	cellBorders.addElement(new QName("左_C613",
					   		borderNamespace)), lineslValue,
					   			linesColor, linesWidth);
	   }
	   
	   //top
	   if (cellAttr1.hasFlagOne && cellAttr1.flagOneIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("上_C614", borderNamespace)),
				   cellAttr1.flagOneIndex, cellAttr1.flagOneColor, cellAttr1.flagOneRatio);

	   } else if (topborder == 0 && !bMerge) {
		   if(tableAttr.hasFlagOne && tableAttr.flagOneIndex!=-2)
			   writeLineStyle(
				   cellBorders.addElement(new QName("上_C614",
						   borderNamespace)), tableAttr.flagOneIndex, 
						   	tableAttr.flagOneColor, tableAttr.flagOneRatio);
		   
	   }else{
		   if(lineValue != -2)
			   writeLineStyle(
					   	cellBorders.addElement(new QName("上_C614",
					   		borderNamespace)), lineValue,
					   			lineColor, lineWidth);
	   }
	   
	   //right
	   if (cellAttr1.hasFlagThree && cellAttr1.flagThreeIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("右_C615",
						   borderNamespace)), cellAttr1.flagThreeIndex, 
						   	cellAttr1.flagThreeColor, cellAttr1.flagThreeRatio);

	   } else if (colAdd != colLimit || bMerge) {
		   // This branch writes the inner vertical line directly; writeLineStyle turns a -2 style
		   // into line type entry 0.
		   writeLineStyle(
				   cellBorders.addElement(new QName("右_C615",
						   borderNamespace)), lineslValue, linesColor, linesWidth);

	   } else if (tableAttr.hasFlagThree && tableAttr.flagThreeIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("右_C615",
						   borderNamespace)), tableAttr.flagThreeIndex, 
						   	tableAttr.flagThreeColor, tableAttr.flagThreeRatio);
	   }
	   
	   //bottom
	   if (cellAttr1.hasFlagFour && cellAttr1.flagFourIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("下_C616",
						   borderNamespace)), cellAttr1.flagFourIndex, 
						   cellAttr1.flagFourColor, cellAttr1.flagFourRatio);

	   } else if (rowAdd != rowLimit || bMerge) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("下_C616",
						   		borderNamespace)), lineValue,
						   			lineColor, lineWidth);
	   } else if (tableAttr.hasFlagFour && tableAttr.flagFourIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("下_C616",
						   borderNamespace)), tableAttr.flagFourIndex, 
						   	tableAttr.flagFourColor, tableAttr.flagFourRatio);
	   }
	   
	   // The diagonals have no inner-line fallback: the cell's line wins, then the table's, and
	   // nothing is written otherwise.
	   if (cellAttr1.hasFlagFive && cellAttr1.flagFiveIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线1_C617",
						   borderNamespace)), cellAttr1.flagFiveIndex, 
						   cellAttr1.flagFiveColor, cellAttr1.flagFiveRatio);

	   } else if (tableAttr.hasFlagFive && tableAttr.flagFiveIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线1_C617",
						   borderNamespace)), tableAttr.flagFiveIndex, 
						   tableAttr.flagFiveColor, tableAttr.flagFiveRatio);
	   }
	   
	   if (cellAttr1.hasFlagSix && cellAttr1.flagSixIndex!=-1) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线2_C618",
						   borderNamespace)), cellAttr1.flagSixIndex, 
						   cellAttr1.flagSixColor, cellAttr1.flagSixRatio);

	   } else if (tableAttr.hasFlagSix && tableAttr.flagSixIndex!=-2) {
		   writeLineStyle(
				   cellBorders.addElement(new QName("对角线2_C618",
						   borderNamespace)), tableAttr.flagSixIndex, 
						   tableAttr.flagSixColor, tableAttr.flagSixRatio);
	   }
   }

   private void writeTableCell(Element rowData, DoorsRecord docInfo,
		   SheetView sheetView, int rowNum, int colNum, int rowLimit, int colLimit,
		   int rowAdd, int colAdd, TextStyle cellAttr1, // the callers pass the table's row count and content column count, then the cell's row and column spans (as the UOF 1.1 twin writes its spans from the range)
		   boolean bRelative, boolean bMerge, int[] margin, TextStyle cellAttr2 ,  int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) throws IOException {
	   // Adds one 单元格 with its properties, then writes each paragraph row of the cell's CellRange
	   // from docInfo into the cell. A value that is not a CellRange, or a null docInfo, gives a
	   // cell with properties only.
	   Element cell = rowData.addElement(new QName("单元格_41BE", docNamespace));
	   writeCellProperties(cell, sheetView, rowNum, colNum, rowAdd, colAdd, rowLimit, colLimit, cellAttr1, bRelative,
			   bMerge, margin, cellAttr2 , lineValue, lineWidth, lineColor, lineslValue, linesWidth, linesColor);
	   	Element content = cell;
	   	Object obj=TableUtils.getCellValue(sheetView, rowNum, colNum);
	   	if(obj instanceof CellRange && docInfo!=null){
	   		CellRange range = (CellRange)obj;
	   		int count=range.getStartRow();
	   		int limit=count+range.getRowCount();
			// Rows run from the range's start row for getRowCount rows, e.g. start 4 and count 2
			// write rows 4 and 5. No sink is passed, so the paragraphs stay in the tree until the
			// row is written.
			while(count < limit)
			{
				writeParagraph(content, docInfo.getRow(count), docInfo.rowLength(count), null, null) ;
				count++;
			}
	   	}
   }

   
   private void writeShape(Element para, EditableObject obj) {
	   try{
	   // Exports the object through frameHelper in modes 1 and 0 only, first exportShape and then
	   // writeGroup under the given element. Other modes and a null object write nothing, and
	   // errors are logged, not rethrown.
	   if(obj!=null){
		   if(exportMode == 1){
			   ((ShapeExporter)frameHelper).exportShape(obj); // choice: CellWriter/ShapeWriter call exportShape(x) then writeGroup(parent, x)
			   ((ShapeExporter)frameHelper).writeGroup(para, obj);
		   }else if(exportMode == 0){
			   ((CellWriter)frameHelper).exportShape(obj); // choice: same first-commit passage as CellWriter:100-101
			   ((CellWriter)frameHelper).writeGroup(para, obj);
		   }
	   }
	   }catch (Exception e){
		   	ShapeUtil.logException(e);
	   }
   }

   private void writeCellProperties(Element rowData, SheetView sheetView,
		   int rowNum, int colNum, int rowAdd, int colAdd, int rowLimit,
		   int colLimit, TextStyle cellAttr1, boolean bRelative, boolean bMerge,
		   int[] margin, TextStyle cellAttr2, int lineValue, float lineWidth,
		   g lineColor, int lineslValue, float linesWidth, g linesColor) {

	   try{
		   Element rowPro = rowData.addElement(new QName("单元格属性_41B7",
			docNamespace));

		   String attrVal = null;

		   // Width from extended attribute 16265 is written only when set and positive. Absolute
		   // widths are rounded and capped at 1584000 (written 1584.0); relative ones are capped
		   // at 100000 (written 100.0).
		   int width = sheetView.getExtAttrValue(rowNum, colNum, 16265);

		   if (width != Integer.MAX_VALUE && width > 0) {
			   Element cellWidth = rowPro.addElement(new QName("宽度_41A1", docNamespace));
			   String attrId = null;
			   if (!bRelative) {
				   int val = CellUtil.roundToTwipStep(width);
				   if (val > 1584000)
					   val = 1584000;
				   attrId = "绝对值_41A2";
				   attrVal = Float.toString(val / 1000f);
			   } else {
				   attrId = "相对值_41A3";
				   if (width > 100000)
					   width = 100000;
				   attrVal = Float.toString(width / 1000f);
			   }
			   cellWidth.addAttribute(attrId, attrVal);
		   }

		   Element margins = rowPro.addElement(new QName("单元格边距_41A4", docNamespace));

		   // Margin mode 0 takes the style's rotation, kerning, scale and offset values as left,
		   // top, right and bottom, each rounded, with unset ones written as "0". Other modes copy
		   // the table's default margins, using the same index order as writeTableAttributes.
		   int marginMode = sheetView.getExtAttrValue(rowNum, colNum, 16267);
		   if(marginMode == 0){
			   margins.addAttribute("左_C608", (cellAttr1.hasRotation ? Float
						.toString(CellUtil.roundToTwipStep(cellAttr1.rotation) /
										1000f) : "0"));
			   margins.addAttribute("上_C609", (cellAttr1.hasKerning ? Float
						.toString(CellUtil.roundToTwipStep(cellAttr1.kerning) /
										1000f) : "0"));
			   margins.addAttribute("右_C60A", (cellAttr1.hasScale ? Float
						.toString(CellUtil.roundToTwipStep(cellAttr1.scale) /
										1000f) : "0"));
			   margins.addAttribute("下_C60B", (cellAttr1.hasOffset ? Float
						.toString(CellUtil.roundToTwipStep(cellAttr1.offset) /
										1000f) : "0"));
		   }else{
			   // A null or empty margin array leaves the 单元格边距 element without attributes.
			   if(margin!=null && margin.length>0){
			   		margins.addAttribute("左_C608", (Float.toString(margin[1] / 1000f)));
					margins.addAttribute("上_C609", (Float.toString(margin[0] / 1000f)));
					margins.addAttribute("右_C60A", (Float.toString(margin[3] / 1000f)));
					margins.addAttribute("下_C60B", (Float.toString(margin[2] / 1000f)));
						
	            	}
		   }
		   // The cell's end row and end column are passed as start plus span, which is what
		   // writeCellBorders compares with the limits.
		   writeCellBorders(rowPro, cellAttr1, cellAttr2, rowNum, colNum,
				rowNum + rowAdd, colNum + colAdd, rowLimit, colLimit, bMerge,
				lineValue, lineWidth, lineColor, lineslValue, linesWidth, linesColor);
		   writeCellShading(rowPro, cellAttr1);
		   // Vertical alignment prefers the cell style, then the table style, and an out-of-range
		   // value becomes 0. The element is written even when neither style sets it.
		   int align = 0;
		   if(cellAttr1.hasTextDirection)
		   {
			   align = cellAttr1.textDirection;
			   if(align >= UofConstants.verticalAlignments.length || align < 0)
					align = 0;
		   }
		   else if(cellAttr2.hasTextDirection)
		   {
			   align = cellAttr2.textDirection;
			   if(align >= UofConstants.verticalAlignments.length || align < 0)
					align = 0;
		   }
		   rowPro.addElement(new QName("垂直对齐方式_41A5", docNamespace)).addText(
			   UofConstants.verticalAlignments[align]);
		   // Spans of 1 are left out, e.g. a 2x3 merged cell writes 跨行 2 and 跨列 3.
		   if (rowAdd > 1) {
			   rowPro.addElement(new QName("跨行_41A6", docNamespace)).addText(
				   Integer.toString(rowAdd));
		   }
		   if (colAdd > 1) {
			   rowPro.addElement(new QName("跨列_41A7", docNamespace)).addText(
				   Integer.toString(colAdd));
		   }
		   // Both flags are written as true or false even when the style leaves them unset; unset
		   // counts as false.
		   boolean wrap = cellAttr1.hasKeepTogether && cellAttr1.keepTogether;
		   rowPro.addElement(new QName("是否自动换行_41A8", docNamespace)).addText(
			   Boolean.toString(wrap));

		   wrap = cellAttr1.hasHideFlag && cellAttr1.hidden; // choice: the cell fit-text flag, which FieldCodeConverter and DocxTableReader store as hidden (twin export/AbstractUofWriter 适应文字)
		   rowPro.addElement(new QName("是否适应文字_41A9", docNamespace)).addText(
			   Boolean.toString(wrap));

		   // Text direction is written only for charset values 0 to 4, which index
		   // textDirectionCodes.
		   if (cellAttr1.hasCharset && cellAttr1.charset >= 0 &&
				  cellAttr1.charset < 5) {
			   rowPro.addElement(new QName("文字排列方向_41AA", docNamespace)).addText(
				   UofConstants.textDirectionCodes[cellAttr1.charset]);
		   }
	   }catch(Exception e){
		   ShapeUtil.logException(e);
	   }
   }

   private void writeTabStops(Element paraBody, AttributeSet2 attr) {
		// Collects three kinds of stops into one 制表位设置, which is added only if at least one stop
		// was written. First come tabs deleted by tracked changes, then tabs of attrCollector that
		// the paragraph lacks, both marked 取消制表位, then every tab the paragraph has. tabPositions
		// keeps the first two kinds from repeating.
		tabPositions.clear();
		Element tabStops = DocumentHelper.createElement(new QName("制表位设置_418F",
				docNamespace));

		boolean hasTabsStop = false;

		// Deleted tabs are written with alignment entry 0 and no leader, since this array holds
		// positions only.
		float[] trackTabs = styleManager.getDeletedTabset(attr);
		if (trackTabs != null && trackTabs.length > 0) {
			int size = trackTabs.length;
			for (int i = 0; i < size; i++) {
				if (!tabPositions.contains(trackTabs[i])) {
					tabPositions.addElement(trackTabs[i]);
					Element singleTab = tabStops.addElement(new QName("制表位_4171",
							docNamespace));
					singleTab.addAttribute("位置_4172", Float
							.toString(trackTabs[i]));

					singleTab.addAttribute("类型_4173",
							UofConstants.tabAlignments[0]);
					singleTab.addAttribute("取消制表位_4245", "true");
					hasTabsStop = true;
				}
			}
		}

		// The base-style cancels are computed only when the paragraph has its own tabset. So a
		// base tab at 36.0 missing from the paragraph's tabs is cancelled, but a paragraph with no
		// tabset cancels nothing.
		short[] tabs = styleManager.getTabset(attr);
		if (tabs != null) {
			int attnum = AttributeUtils.countAttrs(tabs);
			boolean flag = false;

			// tabs of the collected attributes that the paragraph no longer has are written as cleared
			short[] curTabs = styleManager.getTabset(attrCollector);
			if (curTabs != null) {
				int num = AttributeUtils.countAttrs(curTabs);
				for (int i = 0; i < num; i++) {
					float curTab = AttributeUtils.getFloatAttr(curTabs, i);

					flag = true;
					for (int j = 0; j < attnum; j++) {
						float tab = AttributeUtils.getFloatAttr(tabs, j);
						if (curTab == tab) {
							flag = false;
							break;
						}
					}

					if (flag && !tabPositions.contains(curTab)) {
						tabPositions.addElement(curTab);
						Element singleTab = tabStops.addElement(new QName("制表位_4171",
								docNamespace));
						singleTab.addAttribute("位置_4172", Float.toString(curTab));

						int x = AttributeTextBuilder.getByteAttr(curTabs, i);
						// Alignment bytes outside the table fall back to entry 0. The high byte
						// gives the leader name, which is left out when ColorUtil returns null.
						if(x>=0 && x < UofConstants.tabAlignments.length){
							singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[x]);
						}else{
							singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[0]);
						}
						
						String predefinitionType = ColorUtil.getLeaderName(AttributeTextBuilder.getHighByteAttr(curTabs, i));
						if (predefinitionType != null) {
							singleTab.addAttribute("前导符_4174", predefinitionType);
						}
						singleTab.addAttribute("取消制表位_4245", "true");
						hasTabsStop = true;
					}
				}
			}

			for (int i = 0; i < attnum; i++) {
				Element singleTab = tabStops.addElement(new QName("制表位_4171",
						docNamespace));
				singleTab.addAttribute("位置_4172", Float
						.toString(AttributeUtils.getFloatAttr(tabs, i)));
				int x = AttributeTextBuilder.getByteAttr(tabs, i);
				if(x>=0 && x < UofConstants.tabAlignments.length){
					singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[x]);
				}else{
					singleTab.addAttribute("类型_4173", UofConstants.tabAlignments[0]);
				}

				String predefinitionType = ColorUtil.getLeaderName(AttributeTextBuilder.getHighByteAttr(tabs, i));
				if (predefinitionType != null) {
					singleTab.addAttribute("前导符_4174", predefinitionType);
				}
				hasTabsStop = true;
			}
		}

		if (hasTabsStop)
			paraBody.add(tabStops);
	}

   private void writeLinkField(Element content, AttributeSet2 attr,
		   int container, int fieldPart) {
		// fieldPart 0 opens a link field and writes its code; 1 closes it. container is the index
		// removeRevision found in insertStarts, and the same index takes the id from insertValues
		// and the state from fieldIds, so these lists must stay parallel with insertStarts.
		String refId;
		if (fieldPart == 0) {
			writeDomainStart(content, "link", false);
			Element content2 = addFieldCodeContainer(content);
			refId = insertValues.elementAt(container);
			int state = fieldIds.get(container);
			insertValues.removeElementAt(container);
			fieldIds.removeAt(container);
			// field code with the entry name's backslashes doubled
			StringBuffer fullName=new StringBuffer("LINK Word.Document.8 \"");
			StringBuffer tRefName=new StringBuffer();
			int strlen=entryName.length();
			for(int i=0;i<strlen;i++){
				char c=entryName.charAt(i);
				if(c == '\\'){
					tRefName.append('\\');
				}
				tRefName.append(c);
			}
			// Backslashes in the entry name are doubled, so C:\dir\a.doc is quoted as
			// C:\\dir\\a.doc. The id follows, then " \a \r" for state 1 or " \a \t" for any other
			// state.
			fullName.append(tRefName).append('\"').append(' ').append(refId).append(state==1?" \\a \\r":" \\a \\t");
			content2 = content2.addElement(new QName("句_419D", docNamespace));
			addTextElement(content2, fullName.toString());
		} else if (fieldPart == 1) {
			// The end part writes only the field end. fieldPending is cleared once no link-field
			// end offsets remain, which stops writeContent from checking them.
			addFieldEnd(content);
			if (insertEnds.size() == 0)
				fieldPending = false;
		}
	}

   private void removeRevision(Element revisionElem, AttributeSet2 attr,
		   long revId, int revTag) {
	   // Finds the first pending link-field start (revTag 0) or end (revTag 1) equal to revId,
	   // removes that offset and writes the part with its index. At most one entry is handled per
	   // call, and other tags do nothing.
	   int size = 0, i = 0;
	   if (revTag == 0) {
		   size = insertStarts.size();
		   for (i = 0; i < size; i++) {
			   if (revId == insertStarts.elementAt(i).longValue()) {
				   insertStarts.removeElementAt(i);
				   writeLinkField(revisionElem, attr, i, 0);
				   return;
			   }
		   }
	   } else if (revTag == 1) {
		   size = insertEnds.size();
		   for (i = 0; i < size; i++) {
			   if (revId == insertEnds.elementAt(i).longValue()) {
				   insertEnds.removeElementAt(i);
				   writeLinkField(revisionElem, attr, i, 1);
				   return;
			   }
		   }
	   }
   }
    protected boolean hasRevisions;
    protected Vector<Long> formatEndOffsets;
    protected Vector<Long> formatStartOffsets;
    private int mIndex;
    private boolean hyperlinkPending;
    /**
     * Copy of the three action values of the open hyperlink range. sameIntArray compares it with
     * the next leaf's values to decide whether the range continues; null when no range is open.
     */
    private int[] currentRevisionIds;
    /**
     * Id of the open range, used as the 区域开始 id, as the source name of hyperlink entries and in
     * the closing 区域结束.
     */
    public String currentFile;
    protected IntHashtable2 intTable;
    protected Vector<Long> groupEndOffsets;
    protected Vector<Long> groupStartOffsets;
    private int sentenceCount;
    /**
     * Level numbers of open revisions, parallel to revisionRanges. The numbers are passed to
     * addRevisionEnd so each end references its own start.
     */
    private IntArrayList elementWriter;
    /**
     * Plain characters gathered by writeText between special characters; flushComments writes them
     * as one 文本串.
     */
    private GrowableCharBuffer charBuffer;
    /**
     * Distinct mark offsets inside the text being written, kept sorted by the TreeSet so
     * writeTextWithMarks can cut pieces in order.
     */
    private TreeSet<Long> sortedOffsets;

    private void writeRun(Element parent, AttributeSet2 para, long offset, String text) {
        // Pinyin, circled and combined characters are written as Eq fields and take precedence in
        // that order. Each of those first writes the marks pending at the run's offset;
        // writeTextRun handles marks itself.
        if (this.styleManager.getPinYin(para) != null) {
            writeRevisionEnd(parent, offset);
            writePinYin(parent, para, text);
            return;
        }
        int circledStyle = this.styleManager.getCircledCharStyle(para);
        if (circledStyle > 0) {
            writeRevisionEnd(parent, offset);
            writeEquation(parent, para, text, 0);
        } else if (this.styleManager.isUnitedChar(para)) {
            writeRevisionEnd(parent, offset);
            writeEquation(parent, para, text, 1);
        } else {
            writeTextRun(parent, para, offset, text);
        }
    }

    private void writePinYin(Element parent, AttributeSet2 para, String text) {
        TextRun textRun;
        try {
            textRun = this.styleManager.getPinYin(para);
            String pinYinContent = textRun.getTextString();
            int alignment = textRun.getStyleIndex();
            float offset = textRun.getRawSize();
            g txtColor = textRun.getColor(this.attributeStore);
            // A ruby run without its own color takes the paragraph's font color, read against
            // currentAttributes when those are set.
            if (txtColor == null) {
                AttributeSet2 attrs = this.currentAttributes;
                if (attrs != null) {
                    txtColor = this.styleManager.getFontColor(para, attrs);
                } else {
                    txtColor = this.styleManager.getFontColor(para);
                }
            }
            String fontName = textRun.getFontName(this.attributeStore);
            float fontSize = textRun.getSpacing(this.attributeStore);
            StringBuffer code = new StringBuffer().append("EQ \\").append("* jc").append(alignment == 0 ? 0 : alignment + 2).append(" \\* \"").append("Font:").append(fontName).append("\"").append(" \\* hps").append((int) (2.0f * fontSize)).append(" \\o\\ad(\\s\\up ").append((int) ((this.styleManager.getFontSize(para, this.currentAttributes) + offset) - 1.0f)).append("(");
            writeDomainStart(parent, "Eq", false);
            Element fieldCode = addFieldCodeContainer(parent);
            Element lead = fieldCode.addElement(new QName("句_419D", this.docNamespace));
            this.sentenceCount++;
            writeRevisionMark(lead, para);
            addTextElement(lead, code.toString());
            Element ruby = fieldCode.addElement(new QName("句_419D", this.docNamespace));
            this.sentenceCount++;
            SimpleAttributeSet rubyAttrs = new SimpleAttributeSet(para, this.layoutContext);
            this.styleManager.setFontColor(rubyAttrs, txtColor);
            // In mode 2 the scheme index of the copied set is set to -1 after the direct value is
            // stored.
            if (this.exportMode == 2) {
                this.styleManager.setFontColorScheme(rubyAttrs, -1);
            }
            writeRevisionMark(ruby, rubyAttrs);
            addTextElement(ruby, pinYinContent);
            String trailer = ")," + text + ")";
            Element tail = fieldCode.addElement(new QName("句_419D", this.docNamespace));
            this.sentenceCount++;
            writeRevisionMark(tail, para);
            addTextElement(tail, trailer);
            addFieldEnd(parent);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    // Writes the code of the innermost open field, or its hyperlink when one is pending.
    private void writeTopFieldCode(Element parent, Paragraph para, long offset) {
        int depth = this.fieldDepth; // choice: the open-field count the boundary pass keeps with entryStack (mIndex's slot before currentEntry/entryStack; pieces 5, 6 name it fieldDepth); mIndex is set nowhere
        if (depth > 0) {
            Vector<NodeInfo> stack = this.entryStack;
            depth--;
            // a NodeInfo keeps the field type in ordinal and the gathered code in text (start boundary below; twin export.AbstractUofWriter.writeStackedEntry)
            if (CellUtil.isFormFieldType((this.currentEntry = stack.elementAt(depth)).ordinal)) {
                // For a form field the gathered code is normalized and written as a run placed
                // back by its length, e.g. a 12-character code ending at offset 100 is written at
                // 88. Empty codes write nothing.
                String code = normalizeFieldCode(this.currentEntry.text);
                if (code.length() > 0) {
                    writeRun(parent, (AttributeSet2) para, offset - code.length(), code);
                }
            } else if (this.inNestedRange && this.currentEntry.ordinal == 66) { // choice: the boundary pass's own test for a hyperlink (66) inside a type-86 range, whose end branch closes the 区域 writeHyperlink opens (hyperlinkPending's slot after entryStack; piece 5 inNestedRange); hyperlinkPending is set nowhere
                writeHyperlink();
            }
        }
    }

    private void writeText(Element parent, String text) {
        QName name;
        boolean autoColorHit = false;
        // Turns a string into child elements. Plain characters gather in charBuffer. A run of
        // spaces becomes one 空格符 with a count. Tabs and characters 11, 14 and 15 get their own
        // elements, other control characters below 32 become 转义序列 with their code, and character 7
        // is dropped. For "a  b" this writes 文本串 a, 空格符 with 个数 2, then 文本串 b.
        int len = text.length();
        int spaceRun = 0;
        int idx = 0;
        while (idx < len) {
            char ch = text.charAt(idx);
            // A trailing paragraph mark is not written as text
            if (this.hasBorder && idx == len - 1 && (ch == '\n' || ch == '\r' || ch == '\f')) {
                // In mode 2, the last paragraph of a composed element with a range open closes
                // that range after its text.
                if (this.exportMode == 2 && this.hasShading && this.autoColorUnderline) {
                    autoColorHit = true;
                }
                break;
            }
            if (ch != 7) {
                if (ch == ' ') {
                    flushComments(parent);
                    spaceRun++;
                } else if (ch == '\t') {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushComments(parent);
                    }
                    name = new QName("制表符_415E", this.docNamespace);
                    parent.addElement(name);
                } else if (ch == 11) {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushComments(parent);
                    }
                    name = new QName("换行符_415F", this.docNamespace);
                    parent.addElement(name);
                } else if (ch == 14) {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushComments(parent);
                    }
                    name = new QName("分栏符_4160", this.docNamespace);
                    parent.addElement(name);
                } else if (ch == 15) {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    } else {
                        flushComments(parent);
                    }
                    name = new QName("分页符_4163", this.docNamespace);
                    parent.addElement(name);
                } else if (ch < ' ' && ch >= 0) {
                    name = new QName("转义序列_4250", this.docNamespace);
                    Element esc = parent.addElement(name);
                    esc.addAttribute("值_4251", Integer.toString(ch));
                } else {
                    if (spaceRun > 0) {
                        addSpaceElement(parent, spaceRun);
                        spaceRun = 0;
                    }
                    this.charBuffer.append(ch);
                }
            }
            idx++;
        }
        // A trailing space run is flushed here; otherwise the buffered text (charBuffer) is written so the text
        // ends in a consistent state.
        if (spaceRun > 0) {
            addSpaceElement(parent, spaceRun);
        } else {
            flushComments(parent);
        }
        if (autoColorHit) {
            writeRangeEnd(parent, true, this.currentFile);
            this.autoColorUnderline = false;
            this.currentFile = null;
            this.currentRevisionIds = null;
        }
    }

    // Splits the text at every marked offset inside it and writes each piece.
    private void writeTextWithMarks(Element parent, String text, long start) {
        long end = text.length() + start;
        // Gathers the distinct mark offsets strictly inside (start, end) from the three groups
        // whose flags are set. A mark at start itself is handled by the writeRevisionEnd call made
        // before the first piece.
        this.sortedOffsets.clear();
        int total = 0;
        if (this.hasEndTags) { // choice: the mark lists and flags of writeRevisionEnd, matched in declaration order (hasEndTags, insertIds, deleteIds; hasComments, commentStartOffsets, commentEndOffsets as writeComments fills them; blockStarts, blockEnds)
            int size = this.deleteIds.size();
            for (int i = 0; i < size; i++) {
                long mark = this.deleteIds.get(i).longValue();
                if (mark > start && mark < end && !this.sortedOffsets.contains(mark)) {
                    this.sortedOffsets.add(mark);
                    total++;
                }
            }
            int size2 = this.insertIds.size();
            for (int i2 = 0; i2 < size2; i2++) {
                long mark2 = this.insertIds.get(i2).longValue();
                if (mark2 > start && mark2 < end && !this.sortedOffsets.contains(mark2)) {
                    this.sortedOffsets.add(mark2);
                    total++;
                }
            }
        }
        if (this.hasComments) {
            int size3 = this.commentEndOffsets.size();
            for (int i3 = 0; i3 < size3; i3++) {
                long mark3 = this.commentEndOffsets.get(i3).longValue();
                if (mark3 > start && mark3 < end && !this.sortedOffsets.contains(mark3)) {
                    this.sortedOffsets.add(mark3);
                    total++;
                }
            }
            int size4 = this.commentStartOffsets.size();
            for (int i4 = 0; i4 < size4; i4++) {
                long mark4 = this.commentStartOffsets.get(i4).longValue();
                if (mark4 > start && mark4 < end && !this.sortedOffsets.contains(mark4)) {
                    this.sortedOffsets.add(mark4);
                    total++;
                }
            }
        }
        if (this.formatPending) {
            int size5 = this.blockEnds.size();
            for (int i5 = 0; i5 < size5; i5++) {
                long mark5 = this.blockEnds.get(i5).longValue();
                if (mark5 > start && mark5 < end && !this.sortedOffsets.contains(mark5)) {
                    this.sortedOffsets.add(mark5);
                    total++;
                }
            }
            int size6 = this.blockStarts.size();
            for (int i6 = 0; i6 < size6; i6++) {
                long mark6 = this.blockStarts.get(i6).longValue();
                if (mark6 > start && mark6 < end && !this.sortedOffsets.contains(mark6)) {
                    this.sortedOffsets.add(mark6);
                    total++;
                }
            }
        }
        // With no inner marks, the whole text is written after the marks at start. In mode 2 with
        // overlapAllowed, nothing at all is written, not even the marks.
        if (total <= 0) {
            if (this.exportMode == 2 && this.overlapAllowed) {
                return;
            }
            writeRevisionEnd(parent, start);
            writeText(parent, text);
            return;
        }
        // hasBorder is cleared for the inner pieces so only the last piece may drop a trailing
        // paragraph mark. For "abcdef" at 100 with a mark at 103: marks at 100, then "abc", then
        // marks at 103, then "def".
        boolean span = this.hasBorder;
        this.hasBorder = false;
        Long[] longs = this.sortedOffsets.toArray(new Long[total]);
        int nextIdx = 0;
        int ti = 0;
        while (ti < total) {
            int segLen = (int) (longs[ti] - start);
            writeRevisionEnd(parent, start);
            int nextMark = nextIdx + segLen;
            writeText(parent, text.substring(nextIdx, nextMark));
            start += segLen;
            ti++;
            nextIdx = nextMark;
        }
        this.hasBorder = span;
        writeRevisionEnd(parent, start);
        text = text.substring(nextIdx);
        writeText(parent, text);
    }

    private void writeNoteRuns(Element parent, String text, long start, AttributeSet2 parentParaAttrs, boolean isFootNote) {
        int textLen = text.length();
        // Splits the text at note reference boundaries from CellUtil.findBoundaryOffset and writes
        // each piece. With footnoteMode 0 a piece with a note body becomes a 脚注 or 尾注 holding the
        // body, exported in a nested state of type 3 or 4. Without a body, or when already nested,
        // it is written as text, or as 引文符号 when the note text type is 1. The loop stops when the
        // next boundary is 0 or beyond the remaining length.
        boolean mergeRuns = this.footnoteMode == 0;
        int textAttr = this.styleManager.getNoteTextType(parentParaAttrs);
        int idx = CellUtil.findBoundaryOffset(this.layoutContext, textAttr, start, textLen, isFootNote);
        while (textLen > 0 && idx > 0 && idx <= textLen) {
            long runLen = idx;
            String sub = this.layoutContext.getTextString(start, runLen);
            writeRevisionEnd(parent, start);
            if (mergeRuns) {
                Paragraph bodyPara;
                if (isFootNote) {
                    bodyPara = this.layoutContext.getFootNote(start);
                } else {
                    bodyPara = this.layoutContext.getEndNote(start);
                }
                if (bodyPara != null) {
                    Element refElem;
                    int resType;
                    if (isFootNote) {
                        refElem = parent.addElement(new QName("脚注_4159", this.docNamespace));
                        resType = 3;
                    } else {
                        refElem = parent.addElement(new QName("尾注_415A", this.docNamespace));
                        resType = 4;
                    }
                    exportComposeElement(refElem, (ComposeElement) bodyPara, resType, null);
                    if (textAttr != 1) {
                        // The reference text is kept as an attribute unless the note text type is
                        // 1.
                        refElem.addAttribute("引文体_4157", sub);
                    }
                } else if (textAttr != 1) {
                    writeTextWithMarks(parent, sub, start);
                } else {
                    parent.addElement(new QName("引文符号_4164", this.docNamespace));
                }
            } else if (textAttr != 1) {
                writeTextWithMarks(parent, sub, start);
            } else {
                parent.addElement(new QName("引文符号_4164", this.docNamespace));
            }
            start += runLen;
            textLen -= idx;
            idx = CellUtil.findBoundaryOffset(this.layoutContext, textAttr, start, textLen, isFootNote);
        }
    }

    private void writeRangeStart(Element parent, String handle, String skName, String title) {
        // Range marks inside a bare 段落 get their own 句 from wrapInSentence; inside a 句 they are
        // added directly. skName is optional and left out when null.
        Element rs = wrapInSentence(parent).addElement(new QName("区域开始_4165", this.docNamespace));
        rs.addAttribute("标识符_4100", handle);
        if (skName != null) {
            rs.addAttribute("名称_4166", skName);
        }
        rs.addAttribute("类型_413B", title);
    }

    private void writeDomainStart(Element element, String type, boolean locked) {
        Element domainStart = element.addElement(new QName("域开始_419E", this.docNamespace));
        // locked writes entry 1 of booleanTexts and unlocked entry 0. The type is the lower-case
        // field name or Eq.
        domainStart.addAttribute("类型_416E", type);
        String[] values = UofConstants.booleanTexts;
        domainStart.addAttribute("是否锁定_416F", locked ? values[1] : values[0]);
    }

    private void writeRangeEnd(Element parent, boolean flag, String type) {
        // With flag set, the hyperlink for the open range's action values is registered first
        // through addLinkForRange, using currentFile as its source, before the mark is written.
        if (flag) {
            addLinkForRange(this.currentRevisionIds);
        }
        wrapInSentence(parent).addElement(new QName("区域结束_4167", this.docNamespace))
                .addAttribute("标识符引用_4168", type);
    }

    // Closes open revisions missing from revArray and opens the new insert/delete ones.
    private void writeRevisions(Element el, int[] revArray) {
        // Works on quads of four ints per revision in revArray. Open revisions are scanned from
        // the innermost: one whose quad appears in revArray is kept and its index noted; one that
        // does not is closed and dropped. Then each revision not kept is opened from last to
        // first, but only types 1 and 2. E.g. with open {A, B} and run revisions {B, C}: A closes,
        // B stays, C opens.
        int revCount = this.styleManager.getRevisionCount(revArray);
        IntArrayList keepIndices = new IntArrayList();
        int stackSize = this.activeRevisionCount;
        if (stackSize > 0) {
            int si = stackSize - 1;
            while (true) {
                if (si < 0) {
                    break;
                }
                int[] stored = this.revisionRanges.get(si);
                int ei = revCount - 1;
                boolean kept = false;
                while (true) {
                    if (ei >= 0) {
                        if (matchesQuadAt(stored, revArray, ei)) {
                            keepIndices.add(ei);
                            kept = true;
                            break;
                        }
                        ei--;
                    } else {
                        break;
                    }
                }
                if (!kept) {
                    int p = this.elementWriter.take(si);
                    addRevisionEnd(el, p);
                    this.revisionRanges.removeElementAt(si);
                    this.activeRevisionCount--;
                }
                si--;
            }
        }
        for (int ri = revCount - 1; ri >= 0; ri--) {
            if (!keepIndices.contains(ri)) {
                int typeCode = this.styleManager.getRevisionType(revArray, ri);
                if (typeCode == 2 || typeCode == 1) {
                    // The first int of the quad is passed as the author index and the time is
                    // formatted as an ISO date-time. The level writeRevisionStart just used is
                    // pushed, so the revision can later be closed with that same number.
                    int startSlot = ri * 4;
                    int xh = revArray[startSlot];
                    String timestamp = CellUtil.formatIsoDateTime(this.styleManager.getRevisionTime(revArray, ri));
                    writeRevisionStart(el, xh, timestamp, typeCode);
                    this.elementWriter.add(this.currentLevel);
                    int[] entry = {revArray[startSlot], revArray[startSlot + 1], revArray[startSlot + 2], revArray[startSlot + 3]};
                    this.revisionRanges.add(entry);
                    this.activeRevisionCount++;
                }
            }
        }
    }
    protected Vector<Long> longValues;
    protected StyleRecord styleRecord;
    /**
     * Style table of the workbook, fetched on the first table and reused for later ones; release
     * drops it.
     */
    private TableCursor borderStyle;
    protected String name;

    private void writeTable(Element container, Object[] argv,
                            EXMLWriter writer) {
        try {
            // The paragraph's attribute 16048 gives the table index in row 89. A negative index or
            // one above the row length, a value that is not a TableModel, or a missing workbook,
            // sheet or record writes nothing.
            int map = PackedTable.lookup(((Paragraph) argv[0])
                    .getOtherAttr(), 16048);
            if (map < 0 || map > attrSet.rowLength(89))
                return;

            Object table = attrSet.getValue(89, map);
            if (!(table instanceof TableModel))
                return;

            TableModel model = (TableModel) table;
            if ((context == null) || (context.getWorkBook() == null))
                return;

            int id = model.getSheetID();
            SheetView sview = context.getWorkBook().getSheet(id);
            if (sview == null)
                return;

            DoorsRecord data = sview.getRecord();
            if (data == null)
                return;
            if (borderStyle == null)
                borderStyle = context.getWorkBook().getLibSet();

            Vector<CellRange> mergers = sview.getMergedRanges();
            // Merged ranges are cloned because the loop removes a range once its last row is
            // written, which must not change the sheet's own list.
            if (mergers != null)
                mergers = (Vector<CellRange>) mergers.clone();
            int rowCount = model.getRowCount();
            // The model's column count minus one is the number of content columns handled here.
            int colCount = model.getColCount() - 1;

            Element tableElement = container.addElement(new QName("文字表_416C"
                    , docNamespace));
            // With a writer, the table is streamed: the start tag, the properties and each
            // finished row are written and detached, so the tree holds at most one row at a time.
            if (writer != null)
                writer.writeBeginElement(tableElement);

            AttributeSet2 attrs = ((Paragraph) argv[0]).getAttributes();

            int[] fourClrs = CellUtil.getCellMargins(data); // choice: the array is writeTableAttributes' cell margins; the UOF 1.1 twin (emo.fc.export.AbstractUofWriter:2255) reads it with getCellMargins
            TextStyle paraProp = borderStyle.cellAt(sview.getTableAttrIndex()); // choice: the table's style index, as the twin at emo.fc.export.AbstractUofWriter:2256 reads it
            if (paraProp == null)
                paraProp = CellUtil.createDefaultCellFormat(data); // choice: the default table format, as emo.fc.export.AbstractUofWriter:645 takes it when no style is given

            // Slots 18 to 20 of row 203 give style, color and width of the line writeTableBorders
            // writes as 内部横线, and slots 21 to 23 those of 内部竖线. A missing slot or -2 leaves the
            // style at -2, which skips that line.
            int tableAlignLeft = -2;
            Integer tableAlignLeft0 = (Integer) data.getValue(203, 18);
            float leftOuterBorderWidth = 0;
            g leftOuterBorderColor = null;
            if (tableAlignLeft0 != null && tableAlignLeft0 != -2) {
                tableAlignLeft = tableAlignLeft0.intValue();
                Integer clr0 = (Integer) data.getValue(203, 19);
                if (clr0 != null)
                    leftOuterBorderColor = TableUtils
                            .toColor(clr0.intValue());

                Float flt0 = (Float) data.getValue(203, 20);
                if (flt0 != null)
                    leftOuterBorderWidth = (float) flt0;
            }
            Integer tmpVal = (Integer) data.getValue(203, 21);
            int indentSpan = -2;
            float preferRowHeight = 0;
            g preferRowHeightRuleColor = null;
            if (tmpVal != null && tmpVal != -2) {
                indentSpan = tmpVal.intValue();
                Integer clr0 = (Integer) data.getValue(203, 22);
                if (clr0 != null)
                    preferRowHeightRuleColor = TableUtils
                            .toColor(clr0.intValue());
                Float flt0 = (Float) data.getValue(203, 23);
                if (flt0 != null)
                    preferRowHeight = flt0;
            }
            Integer isVisible = (Integer) data.getValue(203, 0);
            // A nonzero slot 0 is passed to every cell as bMerge and to writeTableAttributes as
            // the cell spacing value.
            boolean indent = isVisible != null && isVisible.intValue() != 0;

            Element properties = writeTableAttributes(tableElement, data, sview, fourClrs, attrs, // choice: writeTableAttributes writes the table's properties element (文字表属性) from these 15 arguments; called nowhere else
                    (FTModel) model, paraProp, colCount, tableAlignLeft,
                    leftOuterBorderWidth, leftOuterBorderColor, indentSpan,
                    preferRowHeight, preferRowHeightRuleColor, isVisible);
            if (writer != null) {
                writer.write(properties);
                properties.detach();
            }

            // Slot 12 equal to 1 makes every cell width relative.
            boolean fall0 = Integer.valueOf(1).equals(data.getValue(203, 12));

            int i = 0;

            while (i < rowCount) {
                Element rowElement = tableElement.addElement(new QName("行_41CD"
                        , docNamespace));
                writeRowProperties(rowElement, i, sview);

                // Leading columns without content become one empty cell spanning j - start
                // columns, where start counts leading cells whose style sets indent. After the
                // first content cell, a column with a cell but no content inside realColumnCnt is
                // skipped, while a column with no cell or past realColumnCnt ends the row with one
                // empty cell spanning the rest.
                int realColumnCnt = CellUtil.findLastRowWithCell(i, colCount, sview);
                boolean isBorder = false;
                int j = 0;
                int start = 0;

                while (j < colCount) {
                    CellAttribute cattr = sview.getCell(i, j);
                    if (cattr != null
                            && TableUtils.getCellValue(sview, i, j) instanceof ComposeElement && j < realColumnCnt) {
                        if (!isBorder) {
                            int cnt = j - start;
                            if (cnt > 0)
                                addTableCell(rowElement, cnt);
                            isBorder = true;
                        }

                        TextStyle style = borderStyle.cellAt(cattr.getAttrIndex());
                        if (style == null)
                            style = new TextStyle();

                        if (mergers != null && style.hasIndent && style.indent) {
                            // a merged range is written once, in its first row; later rows skip its columns
                            boolean handled = false;
                            int size = mergers.size();
                            for (int k = 0; k < size; k++) {
                                CellRange range = mergers.get(k);
                                if (range == null || j != range.getStartColumn())
                                    continue;
                                int columnCount = range.getColumnCount();
                                int startRow = range.getStartRow();
                                int endRow = range.getEndRow();

                                // For a range over rows 2 to 4 and two columns starting here: row
                                // 2 writes one cell spanning 3 rows and 2 columns, row 3 skips
                                // both columns, and row 4 skips them and removes the range.
                                if (i == startRow) {
                                    // The range's bottom border comes from the cell in its last
                                    // row, copied into a clone so the shared style in the table is
                                    // not changed.
                                    CellAttribute sa = sview.getCell(endRow, j);
                                    if (sa != null) {
                                        TextStyle tmpty = borderStyle.cellAt(sa.getAttrIndex());
                                        if (tmpty != null) {
                                            style = (TextStyle) style.clone();
                                            style.hasFlagFour = tmpty.hasFlagFour; // choice: the set flag of the four fields copied here, as CellUtil.applyCellStyle copies hasFlagThree with its colour, index and ratio
                                            style.flagFourColor = tmpty.flagFourColor;
                                            style.flagFourIndex = tmpty.flagFourIndex;
                                            style.flagFourRatio = tmpty.flagFourRatio;
                                        }
                                    }
                                    style = CellUtil.applyCellStyle(style, borderStyle, sview, i, range.getEndColumn());
                                    writeTableCell(rowElement, data, sview, i, j, rowCount, realColumnCnt,
                                            range.getRowCount(), columnCount, style, fall0, indent, fourClrs,
                                            paraProp, tableAlignLeft, leftOuterBorderWidth, leftOuterBorderColor,
                                            indentSpan, preferRowHeight, preferRowHeightRuleColor);
                                    j += columnCount;

                                    if (startRow == endRow)
                                        mergers.remove(k);
                                } else if (i > startRow && i < endRow) {
                                    j += columnCount;
                                } else if (i == endRow) {
                                    j += columnCount;
                                    mergers.remove(k);
                                } else {
                                    // A range that does not cover this row is passed over, and the
                                    // search goes on with the next range.
                                    continue;
                                }
                                handled = true;
                                break;
                            }

                            // No range starts here, so the indent flag is cleared on a copy and
                            // the cell is written as 1x1.
                            if (!handled) {
                                TextStyle cloned = (TextStyle) style.clone();
                                cloned.indent = false;
                                cloned.hasIndent = false;
                                writeTableCell(rowElement, data, sview, i, j, rowCount, realColumnCnt, 1, 1, cloned,
                                        fall0, indent, fourClrs, paraProp, tableAlignLeft, leftOuterBorderWidth,
                                        leftOuterBorderColor, indentSpan, preferRowHeight, preferRowHeightRuleColor);
                                j++;
                            }
                        } else {
                            writeTableCell(rowElement, data, sview, i, j, rowCount, realColumnCnt, 1, 1, style,
                                    fall0, indent, fourClrs, paraProp, tableAlignLeft, leftOuterBorderWidth,
                                    leftOuterBorderColor, indentSpan, preferRowHeight, preferRowHeightRuleColor);
                            j++;
                        }
                        continue;
                    }

                    if (!isBorder) {
                        j++;
                        if (cattr != null) {
                            TextStyle style = borderStyle.cellAt(cattr.getAttrIndex());
                            if (style != null && style.indent) {
                                start++;
                            }
                        }
                        continue;
                    }

                    if (cattr != null && j < realColumnCnt) {
                        j++;
                        continue;
                    }

                    int cnt = colCount - j;
                    addTableCell(rowElement, cnt);
                    break;
                }

                // A row holding only its 表行属性 gets one empty cell, so each 行 has at least one 单元格.
                if (rowElement.nodeCount() < 2)
                    addTableCell(rowElement, 1);

                if (writer != null) {
                    writer.write(rowElement);
                    rowElement.detach();
                }

                i++;
            }

            if (writer != null) {
                writer.writeEndElement(tableElement);
                writer.flush();
                tableElement.detach();
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }


    private void writeShading(Element parent, short[] attr) {
        // Nothing is written for a null or empty array. Otherwise 填充 gets a pattern whose
        // foreground appears only for shading index above 0 and whose background is always
        // written.
        if (attr == null || attr.length == 0)
            return;

        Element element = parent.addElement(new QName("填充_4134", docNamespace));
        element = element.addElement(new QName("图案_800A", colorNamespace));
        int type = styleManager.getShadingIndex(attr);
        String value = ColorUtil.getPatternType(type); // choice: the pattern name of the shading index, written to the same 图案/类型 attribute as writeCellShading's getPatternType and as the UOF 1.1 twin (getPatternType(getShadingIndex(...)))
        if (value != null)
            element.addAttribute("类型_8008", value);
        if (type > 0)
            element.addAttribute("前景色_800B", ColorUtil.toColorString(
                    styleManager.getShadingForeground(attr)));
        element.addAttribute("背景色_800C", ColorUtil.toColorString(
                styleManager.getShadingBackground(attr)));
    }

    private void writeFont(Element parent, short[] attr, Element container,
                           int indentSpan) {
        try {
            // Writes font settings for a numbering level from a raw attribute array. 字体 is added
            // only when a Latin or East Asian name, the script flag, size, color or relative size
            // is present. The other elements follow the same keys as writeCharProperties.
            SimpleAttributeSet charAttr = new SimpleAttributeSet(attr);
            String latinEname = null, asiaEname = null, eastEastExt = null, fontSize = null, fontScale = null, fontColor = null;
            boolean flag = false;
            if (AttributeTextBuilder.containsAttrSafe(attr, 106)) {
                latinEname = styleManager.getLatinNameForFC(charAttr);
                flag = true;
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, 107)) {
                asiaEname = styleManager.getAsiaNameForFC(charAttr);
                flag = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(attr, -58)) {
                eastEastExt = Boolean.toString(!styleManager
                        .isFarEastScript(charAttr));
                flag = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(attr, -304)) {
                fontSize = Float.toString(styleManager.getFontSize(charAttr));
                flag = true;
            }

            // In mode 2 the color comes from resolveBorderColor against attrCollector, and
            // indentSpan (the level's size percent) becomes 相对字号 when positive. Other modes write
            // only an explicit -303 color.
            if (exportMode == 2) {
                g color_top = resolveBorderColor(charAttr, attrCollector, false);
                if (color_top != null) {
                    fontColor = ColorUtil.toColorString(color_top);
                    flag = true;
                }
                if (indentSpan > 0) {
                    fontScale = Integer.toString(indentSpan);
                    flag = true;
                }

            } else {

                if (AttributeTextBuilder.containsAttrSafe(attr, -303)) {
                    fontColor = ColorUtil.toColorString(styleManager
                            .getFontColor(charAttr));
                    flag = true;
                }

            }
            Element characterElement;
            if (flag) {
                characterElement = parent.addElement(new QName("字体_4128", docNamespace));

                if (latinEname != null)
                    characterElement.addAttribute("西文字体引用_4129",
                            getFontResourceId(latinEname));
                if (asiaEname != null)
                    characterElement.addAttribute("中文字体引用_412A",
                            getFontResourceId(asiaEname));
                if (eastEastExt != null)
                    characterElement.addAttribute("是否西文绘制_412C", eastEastExt);
                if (fontSize != null)
                    characterElement.addAttribute("字号_412D", fontSize);
                if (fontScale != null)
                    characterElement.addAttribute("相对字号_412E", fontScale);
                if (fontColor != null)
                    characterElement.addAttribute("颜色_412F", fontColor);

            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -306)) {
                characterElement = parent.addElement(new QName("是否粗体_4130", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isBold(charAttr)));
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -305)) {
                characterElement = parent.addElement(new QName("是否斜体_4131", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isItalic(charAttr)));
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -298)) {
                int type = styleManager.getStrikeType(charAttr);
                if (type < 0 || type > 2) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("删除线_4135", docNamespace));
                characterElement.addText(UofConstants.underlineTypes[type]);
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -301)) {
                int type = styleManager.getUnderlineType(charAttr);
                // Underline types 0 to 17 are written; any other type writes no underline element
                // here.
                if (type < 0 || type >= 18)
                    type = -1;

                if (type != -1) {
                    characterElement = parent.addElement(new QName("下划线_4136", docNamespace));
                    applyLineStyle(characterElement, type);

                    String fontCol = null;
                    if ((exportMode == 2) && (AttributeTextBuilder.containsAttrSafe(attr, -299) || AttributeTextBuilder.containsAttrSafe(attr, -266))) {
                        g color_bottom = resolveBorderColor(charAttr, attrCollector, true);
                        if (color_bottom != null) {
                            fontCol = ColorUtil.toColorString(color_bottom);
                            characterElement.addAttribute("颜色_412F", fontCol);
                        }
                    } else if (AttributeTextBuilder.containsAttrSafe(attr, -299)) {
                        fontCol = ColorUtil.toColorString(styleManager.getUnderlineColor(charAttr));
                        characterElement.addAttribute("颜色_412F", fontCol);
                    }

                    if (type == 1)
                        characterElement.addAttribute("是否字下划线_4139", "true");
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -279)) {
                int type = styleManager.hasEmphasisMark(charAttr);
                if (type < 0 || type > 1) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("着重号_413A", docNamespace));
                characterElement.addAttribute("类型_413B", UofConstants.emphasisMarks[type]);
                characterElement.addAttribute("是否字着重号_413C", "true");
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -294)) {
                characterElement = parent.addElement(new QName("是否隐藏文字_413D", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isHidden(charAttr)));
            }

            // Decoration types map to fixed triples of hollow, relief entry and shadow: 3 gives
            // true, 2, true; 2 gives true, 2, false; 1 gives false, 2, true; 8 gives false, 1,
            // false; 4 gives false, 0, false; others give false, 2, false.
            if (AttributeTextBuilder.containsAttrSafe(attr, -296)) {
                int type = styleManager.getDecorateType(charAttr);
                if (type == 3) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("true");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("true");
                } else if (type == 2) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("true");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                } else if (type == 1) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("true");
                } else if (type == 8) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[1]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                } else if (type == 4) {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[0]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                } else {
                    characterElement = parent.addElement(new QName("是否空心_413E", docNamespace));
                    characterElement.addText("false");
                    characterElement = parent.addElement(new QName("浮雕_413F", docNamespace));
                    characterElement.addText(UofConstants.reliefEffects[2]);
                    characterElement = parent.addElement(new QName("是否阴影_4140", docNamespace));
                    characterElement.addText("false");
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -295)) {
                int type = styleManager.getCapsType(charAttr);
                if (type < 0 || type > 2) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("醒目字体类型_4141", docNamespace));
                characterElement.addText(UofConstants.fontCaseModes[type]);
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -292)) {
                int type = styleManager.getCharPositionType(charAttr);
                float pos = styleManager.getCharPosition(charAttr);

                // Position type 2 negates the offset, e.g. 3.0 becomes -3.0. Scaling is written as
                // a fixed 100.
                if (type == 2) {
                    pos = -pos;
                }

                characterElement = parent.addElement(new QName("位置_4142", docNamespace));
                Element detailElement = characterElement.addElement(new QName("偏移量_4126", docNamespace));
                detailElement.addText(Float.toString(pos));
                detailElement = characterElement.addElement(new QName("缩放量_4127", docNamespace));
                detailElement.addText("100");
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -297)) {
                int type = styleManager.getScriptType(charAttr);
                if (type < 0 || type > 2) {
                    type = 0;
                }

                characterElement = parent.addElement(new QName("上下标类型_4143", docNamespace));
                characterElement.addText(UofConstants.scriptPositions[type]);
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -290)) {
                characterElement = parent.addElement(new QName("缩放_4144", docNamespace));
                // Zoom is stored as a fraction and written as a whole percent, e.g. 0.8 gives 80.
                characterElement.addText(Integer.toString((int) (styleManager
                        .getCharZoom(charAttr) * 100.0F)));
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -293)) {
                int type = styleManager.getCharSpaceType(charAttr);
                float point = styleManager.getCharSpace(charAttr);

                if (type == 2) {
                    point = -point;
                }

                characterElement = parent.addElement(new QName("字符间距_4145", docNamespace));
                characterElement.addText(Float.toString(point));
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -288)) {
                characterElement = parent.addElement(new QName("调整字间距_4146", docNamespace));
                characterElement.addText(Float.toString(styleManager
                        .getAutoSpaceFontSize(charAttr)));
            }

            if (AttributeTextBuilder.containsAttrSafe(attr, -289)) {
                characterElement = parent.addElement(new QName("是否字符对齐网格_4147", docNamespace));
                characterElement.addText(Boolean.toString(styleManager
                        .isCharSnapToGrid(charAttr)));
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private boolean hasActions(AttributeSet2 attrs, int[] action) {
        // The three slots are filled from other-attribute keys 32727, 32726 and 32728 only when
        // the run has click, move or hyperlink info. Otherwise the array keeps its old values and
        // false is returned.
        boolean result = styleManager.getClickActionInfo(attrs) != null
                || styleManager.getMoveActionInfo(attrs) != null;
        result = result || styleManager.getHyperLink(attrs) != null;
        if (result) {
            action[0] = this.styleManager.getAttribute(
                    attrs.getOtherAttr(), 32727);
            action[1] = this.styleManager.getAttribute(
                    attrs.getOtherAttr(), 32726);
            action[2] = this.styleManager.getAttribute(
                    attrs.getOtherAttr(), 32728);
        }
        return result;
    }
	/**命名空间*/
	public Namespace xsiNamespace;
	/**命名空间*/
	public Namespace borderNamespace2;
	/**生成的document对象*/
	public Document bodyDocument;
	/**生成的document对象*/
	public Document rulesDocument;
	/**生成的式样集Element*/
	public Element styleElement;
	/**生成的自动编号集Element*/
	public Element numberingElement;
	/**生成的字体集Element*/
	protected Element fontElement;
	/**uof的根元素*/
	public Element settingsElement;
	/**生成的规则公用处理规则集Element*/
	public Element rootElement;
	/**域边界的类型(19开始,20分隔,21结束)*/
	private IntArrayList attrWriter;
	/**当前嵌套域的个数*/
	private int fieldDepth;
	/**式样集的命名空间*/
	public Namespace bodyNamespace;



	
	private boolean sameIntArray(int[] values, int[] others) {
		// Only two non-null arrays of length 3 with equal elements match. A null or empty copy
		// from copyArray never matches, so a new range always opens.
		if (values == null || others == null) {
			return false;
		} else if (values.length != 3 || others.length != 3) {
			return false;
		}
		int length = values.length; 
		for (int i = 0; i < length; i++) {
			if (values[i] != others[i]) {
				return false;
			}
		}
		return true;
	}

	private boolean matchesQuadAt(int[] values, int[] entries, int intValue) {
		// Compares a stored quad with quad number intValue of entries, i.e. elements 4*intValue to
		// 4*intValue+3; index 2 reads elements 8 to 11.
		return values[0] == entries[4 * intValue] && values[1] == entries[4 * intValue + 1]
				&& values[2] == entries[4 * intValue + 2] && values[3] == entries[4 * intValue + 3];
	}

	private String appendQuoted(String result, String value) {
		// Returns result unchanged for an empty value. Otherwise the first "aaaa" is replaced by
		// 星期W and the value is appended in double quotes, e.g. ("X ", "yyyy aaaa") gives X "yyyy
		// 星期W".
		if (value.length() < 1) {
			return result;
		}

		int i = value.indexOf("aaaa");
		if (i >= 0) {
			value = value.substring(0, i) + "星期W" + value.substring(i + 4);
		}
		return result + "\"" + value + "\"";
	}

	private Element wrapInSentence(Element arg0) {
		// A 段落 gets a new 句 with an empty 句属性, which is returned; any other element is returned as
		// is. Each call on a 段落 makes another 句.
		if ("段落_416B".equals(arg0.getName())) {
			arg0 = arg0.addElement(new QName("句_419D", docNamespace));
			arg0.addElement(new QName("句属性_4158", docNamespace));
		}
		return arg0;
	}

	private Element writeParagraphSegment(Element arg0, Paragraph arg1, long arg2, String arg3) {
		// Writes text that may hold field boundaries, one boundary per pass, recursing on the
		// rest. At a boundary the boundary character is consumed: 19 opens and pushes a field, 20
		// switches back to the field's element for the result, 21 closes and pops it. Text before
		// the boundary goes to writeFieldText. Returns the element later text goes into, which is
		// the field code container after a start.
		long l = 0L;
		Element localElement = arg0;
		String str;
		int i;

		// All boundaries are used up, so field mode ends and the text is written as a plain run.
		if (this.boundaryIndex >= this.fieldBoundaries.size()) {
			this.fieldActive = false;
			writeRun(arg0, (AttributeSet2) arg1, arg2, arg3);
			return arg0;
		}

		l = this.fieldBoundaries.elementAt(this.boundaryIndex).longValue();

		if (arg2 == l) {
			writeRevisionEnd(arg0, arg2);

			int j = this.attrWriter.get(this.boundaryIndex);
			int k = this.fieldCodes.get(this.boundaryIndex);
			boolean bool = this.fieldFlags.elementAt(this.boundaryIndex).booleanValue();

			if (j == 19) {
				this.fieldDepth += 1;
				this.currentEntry = new NodeInfo();
				this.currentEntry.ordinal = k;
				this.currentEntry.type = 19;
				this.currentEntry.startPos = arg2;
				this.entryStack.addElement(this.currentEntry);
				// Only supported field types and the listed extra types open a 域开始. Other types
				// are still pushed, so the matching 21 pops them.
				if ((!CellUtil.isSupportedFieldType(this.currentEntry.ordinal))
						&& (this.currentEntry.ordinal != 87)
						&& (this.currentEntry.ordinal != 124)
						&& (this.currentEntry.ordinal != 125)
						&& (this.currentEntry.ordinal != 126)
						&& (this.currentEntry.ordinal != 46)) {
				}else{
					this.currentEntry.element = arg0;
	
					// A type 66 field inside a type 86 field writes no 域开始; its code is gathered
					// by writeFieldText and turned into a hyperlink range at the separator.
					if ((this.inNestedRange) && (this.currentEntry.ordinal == 66)) {
					}else{
						if (this.currentEntry.ordinal == 86) {
							this.inNestedRange = true;
						}
						// The field name comes from FieldUtility in lower case, and the boundary's
						// flag is written as 是否锁定.
						str = emo.wp.funcs.field.FieldUtility.getFieldName(this.currentEntry.ordinal).toLowerCase();
						
						writeDomainStart(arg0, str, bool);
						localElement = addFieldCodeContainer(arg0);
					}
				}
			} else if (j == 20) {
				// At the separator the gathered code is written, and output goes back to the
				// element the field was opened in, so the result follows the 域代码 instead of
				// sitting inside it.
				writeTopFieldCode(arg0, arg1, arg2);
				if (this.fieldDepth > 0) {
					this.currentEntry = this.entryStack.elementAt(this.fieldDepth - 1);
					this.currentEntry.type = 20;
					if ((this.currentEntry.element != null)
							&& ((CellUtil.isSupportedFieldType(this.currentEntry.ordinal))
									|| (this.currentEntry.ordinal == 87)
									|| (this.currentEntry.ordinal == 124)
									|| (this.currentEntry.ordinal == 125)
									|| (this.currentEntry.ordinal == 126) || (this.currentEntry.ordinal == 46))) {
						localElement = this.currentEntry.element;
					}
				}
			} else if (j == 21) {
				if (this.fieldDepth > 0) {
					this.currentEntry = this.entryStack.elementAt(this.fieldDepth - 1);
					// The nested hyperlink case closes the range writeHyperlink opened under
					// currentFile. Supported types get a 域结束 in the field's element, and type 86
					// also ends the nested-range mode.
					if ((this.inNestedRange) && (this.currentEntry.ordinal == 66)) {
						wrapInSentence(arg0).addElement(new QName("区域结束_4167", docNamespace))
								.addAttribute("标识符引用_4168", this.currentFile);
					} else if ((CellUtil.isSupportedFieldType(this.currentEntry.ordinal))
							|| (this.currentEntry.ordinal == 87)
							|| (this.currentEntry.ordinal == 124)
							|| (this.currentEntry.ordinal == 125)
							|| (this.currentEntry.ordinal == 126) || (this.currentEntry.ordinal == 46)) {
						if (this.currentEntry.ordinal == 86) {
							this.inNestedRange = false;
						}

						if ((this.currentEntry.element != null)
								&& (CellUtil.isSupportedFieldType(this.currentEntry.ordinal))) {
							localElement = this.currentEntry.element;
						}
						addFieldEnd(localElement);
					}

					this.entryStack.removeElementAt(--this.fieldDepth);
					this.currentEntry = null;
				}
			}

			// The boundary character itself is never written as text; the offset and the text both
			// advance by one.
			this.boundaryIndex += 1;
			arg2 += 1L;
			arg3 = arg3.substring(1);
			if (this.boundaryIndex == this.fieldBoundaries.size())
				this.fieldActive = false;
		} else if (arg2 < l) {
			if (arg3.length() + arg2 <= l) {
				writeFieldText(arg0, arg1, arg2, arg3);
				return arg0;
			}

			// With a boundary at 105 and 10 characters at 100, this pass writes 5 characters
			// through writeFieldText. The recursion at 105 consumes the boundary character, and
			// the last 4 characters go through the next pass.
			i = (int) (l - arg2);
			writeFieldText(arg0, arg1, arg2, arg3.substring(0, i));
			arg2 += i;
			arg3 = arg3.substring(i);
		} else if (arg2 > l) {
			int j = this.boundaryIndex;
			int k = this.fieldBoundaries.size() - 1;

			writeRun(arg0, (AttributeSet2) arg1, arg2, arg3);

			if (j >= k) {
				this.fieldActive = false;
				return arg0;
			}
			this.boundaryIndex += 1;
			return arg0;
		}

		return arg3.length() > 0 ? writeParagraphSegment(localElement, arg1, arg2, arg3) : localElement;
	}

	/** 写出位于该位置的所有标记 */
	private void writeMarksAt(Element arg0, long arg1) {
		// Only the deleteIds group is checked here. A match is written as 区域结束 and removed from
		// both lists, so the index is not advanced after a match.
		if ((this.deleteIds != null) && (this.deleteIds.size() > 0)) {
			int i = 0;
			while (i < this.deleteIds.size()) {
				if (arg1 != this.deleteIds.elementAt(i).longValue()) {
					i++;
				} else {
					writeRangeEnd(arg0, false, this.deleteAuthors.get(i));
					removeItemAt(0, i, false);
				}
			}
		}
	}

	private void writeRevisionMark(Element arg0, AttributeSet2 arg1) {
		// Writes the 句属性 for a run. For each format-change revision (type 12) it writes the old
		// properties from the stored style, a format revision start, the properties that differ
		// from the old set, then the revision end. A run without one gets its own properties once.
		boolean bool = true;
		int[] arrayOfInt1 = this.styleManager.getRevision(arg1);

		if (arrayOfInt1 != null) {
			for (int i = this.styleManager.getRevisionCount(arrayOfInt1) - 1; i >= 0; i--) {
				int j = this.styleManager.getRevisionType(arrayOfInt1, i);
				if (j == 12) {
					int k = PackedTable.lookup(arg1.getOtherAttr(), 16362);
					short[] arrayOfShort = this.attributeStore.getShorts(268435470, k);
					SimpleAttributeSet localSimpleAttributeSet = (arrayOfShort == null) || (arrayOfShort.length <= 0) ? new SimpleAttributeSet(
							DefaultAttrs.DEFAULT) : new SimpleAttributeSet(arrayOfShort);
					writeCharProperties(arg0, localSimpleAttributeSet, false);
					writeRevisionStart(arg0, arrayOfInt1[(i * 4)], CellUtil.formatIsoDateTime(this.styleManager.getRevisionTime(
							arrayOfInt1, i)), 12);

					short[] arrayOfShort1 = arg1.getAttributes(this.layoutContext);
					if ((arg1 instanceof Paragraph))
						arrayOfShort1 = ((Paragraph) arg1).getAttributesForFC(this.layoutContext);
					SimpleAttributeSet localSimpleAttributeSet1 = new SimpleAttributeSet(AttributeUtils.diffAttributes(
							arrayOfShort1, arrayOfShort, this.currentAttributes.getAttributes(this.layoutContext),
							this.layoutContext));
					writeCharProperties(arg0, localSimpleAttributeSet1, false);
					addRevisionEnd(arg0, this.currentLevel);

					bool = false;
				}
			}
		}

		if (bool)
			writeCharProperties(arg0, arg1, false);
	}

	private void writeTextRun(Element arg0, AttributeSet2 arg1, long arg2, String arg3) {
		// Every run gets its own 句 with properties, then one of: an autoshape, note text, or text
		// preceded by an optional linked object or work table.
		Element localElement = arg0.addElement(new QName("句_419D", docNamespace));
		this.elementCount += 1;
		Object localObject1;
		int i;
		Object localObject3;

		writeRevisionMark(localElement, arg1);

		i = -2;
		// Autoshapes are looked up only in modes 0 and 1. A shape that has a container is skipped,
		// and nothing more is written for the run.
		if ((this.exportMode == 1) || (this.exportMode == 0)) {
			i = this.styleManager.getAutoshape(arg1);
		}
		if (i != -2) {
			writeRevisionEnd(localElement, arg2);

			localObject1 = (EditableObject) this.attrSet.getObject(49, i);
			if ((localObject1 != null) && (((EditableObject) localObject1).getContainer() != null)) {
				return;
			}
			writeShape(localElement, (EditableObject) localObject1);
		} else {
			boolean bool = false;
			// Flag 2 of attribute 16040 sends the run to writeNoteRuns with isFootNote true, and
			// flag 1 with false.
			if (AttributeUtils.hasAttrFlags(arg1, 16040, 2, this.layoutContext)) {
				bool = true;
				writeNoteRuns(localElement, arg3, arg2, arg1, bool);
			} else if (AttributeTextBuilder
					.hasAttrFlags(arg1, 16040, 1, this.layoutContext)) { // choice: as the line above and TableWriter:2720, the 16040 kinds read as bits by hasAttrFlags
				writeNoteRuns(localElement, arg3, arg2, arg1, bool);
			} else {
				// With row 86 non-empty, a positive target writes the linked shape before the
				// text, then the delete marks at the next offset.
				if (this.hasRangeFlag) {
					int j = this.styleManager.getTarget(arg1);
					if (j > 0) {
						writeRevisionEnd(localElement, arg2);
						writeShape(localElement, CellUtil.createLinkedShape(this.attrSet, // choice: the linked object at the run's target index is built by createLinkedShape and written as a shape, as the -48 branch below writes its sheet shape and HtmlExporter's twin passage writes this one
								(WPDocument) this.layoutContext, j, arg2));

						writeMarksAt(localElement, arg2 + 1L);
					}
				}

				// With row 91 non-empty, a paragraph of special type -48 places its work table in
				// a new type 17 shape sized to the table. The shape is inline (layout 6) unless
				// the paragraph needs wrapping (layout 0).
				if (this.hasTableFlag) {
					if (this.currentAttributes != null) {
						int k = this.styleManager.getParaSpecialType(this.currentAttributes);
						if ((k == -48)) {
							int m = this.styleManager.getParaWorkTable(this.currentAttributes);
							if (m >= 0) {
								localObject3 = (SheetObject) this.attrSet.getObject(91, m);
								if (localObject3 != null) {
									EditableObject localEditableObject = new ShapeObject(this.attrSet, 17, 1, null, null);
									localEditableObject.setContent((SheetObject) localObject3); // choice: first-commit twin TableWriter.3:593 puts the work-table SheetObject (slot 91) into its 17-type ShapeObject with setContent
									localEditableObject.setSize(((SheetObject) localObject3).getWidth(),
											((SheetObject) localObject3).getHeight());
									localEditableObject.setLayoutType(this.styleManager
											.isNeedRaoPai(this.currentAttributes) ? (byte) 0 : (byte) 6);

									writeRevisionEnd(localElement, arg2);

									writeShape(localElement, localEditableObject);

									writeMarksAt(localElement, arg2 + 1L);
								}
							}
						}
					}
				}
				writeTextWithMarks(localElement, arg3, arg2);
			}
		}
	}

	private void writeEquation(Element arg0, AttributeSet2 arg1, String arg2, int arg3) {
		// Writes a circled character (arg3 0) or a combined character (arg3 1) as an Eq field with
		// its code in three or one 句 elements. Errors are logged and may leave the field without
		// its end.
		try {
			writeDomainStart(arg0, "Eq", false);
			Element localElement = addFieldCodeContainer(arg0);
			if (arg3 == 0) {
				// 带圈字符
				String str1 = this.styleManager.getCircle(arg1);
				float f1 = this.styleManager.getFontSize(arg1, this.currentAttributes);
				Element localElement1 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				writeRevisionMark(localElement1, arg1);
				addTextElement(localElement1, "eq \\o\\ac(");
				Element localElement2 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				// Style 2 gives the circle symbol position type 2 with value -2.0 and a size of
				// circle size times base size, e.g. 1.5 x 10 = 15. Style 1 instead shrinks the
				// enclosed text to base size divided by circle size.
				if (this.styleManager.getCircledCharStyle(arg1) == 2) {
					SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet(arg1, this.layoutContext);
					this.styleManager.setCharPositionType(localSimpleAttributeSet, 2);
					this.styleManager.setCharPosition(localSimpleAttributeSet, -2.0F);
					float f2 = this.styleManager.getCircleSize(arg1) * f1;
					this.styleManager.setFontSize(localSimpleAttributeSet, f2);
					writeRevisionMark(localElement2, localSimpleAttributeSet);
				} else {
					writeRevisionMark(localElement2, arg1);
				}
				addTextElement(localElement2, str1);
				StringBuffer localStringBuffer = new StringBuffer().append(",").append(arg2).append(")");
				Element localElement3 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				if (this.styleManager.getCircledCharStyle(arg1) == 1) {
					SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet(arg1, this.layoutContext);
					float f2 = f1 / this.styleManager.getCircleSize(arg1);
					this.styleManager.setFontSize(localSimpleAttributeSet, f2);
					writeRevisionMark(localElement3, localSimpleAttributeSet);
				} else {
					writeRevisionMark(localElement3, arg1);
				}
				addTextElement(localElement3, localStringBuffer.toString());
			} else if (arg3 == 1) {
				// 合并字符
				int j = (int) this.styleManager.getUnitedCharAboveLength(arg1);
				String str2;
				// The text is split at the upper length, with the first part on the upper line and
				// the rest below. A length outside 1 to text length minus one keeps the whole text
				// above and puts an ideographic space below.
				if (j < arg2.length() && j > 0) {
					String str3 = arg2.substring(0, j);
					str2 = arg2.substring(j);
					arg2 = str3;
				} else {
					str2 = "\u3000";
				}
				float f1 = this.styleManager.getUnitedCharFontSize(arg1);
				int k = (int) f1;
				StringBuffer localStringBuffer = new StringBuffer().append("eq \\o(\\s\\up ").append(k).append("(").append(arg2)
						.append("),\\s\\do ").append(k % 3 == 0 ? k / 3 : k / 3 + 1).append("(").append(str2)
						.append(")").append(")");
				Element localElement1 = localElement.addElement(new QName("句_419D", docNamespace));
				this.elementCount += 1;
				SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet(arg1, this.layoutContext);
				// The first character decides whether the combined East Asian font or the Latin
				// font is applied, along with the matching script flag.
				if (FontNameUtil.isFarEastChar(arg2.charAt(0))) {
					this.styleManager.setAsiaName(localSimpleAttributeSet,
							this.styleManager.getUnitedAsiaFontName(arg1));
					this.styleManager.setFarEastScript(localSimpleAttributeSet, true);
				} else {
					this.styleManager.setLatinName(localSimpleAttributeSet,
							this.styleManager.getUnitedLatinFontName(arg1));
					this.styleManager.setFarEastScript(localSimpleAttributeSet, false);
				}
				this.styleManager.setFontSize(localSimpleAttributeSet, f1);
				this.styleManager.setCharZoom(localSimpleAttributeSet, this.styleManager.getUnitedCharZoom(arg1));
				writeRevisionMark(localElement1, localSimpleAttributeSet);
				addTextElement(localElement1, localStringBuffer.toString());
			}
			addFieldEnd(arg0);
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
	}

	private void writeParagraphProperties(Element arg0, AttributeSet2 arg1, boolean arg2) {
		String str = "";

		Element localElement = arg0.addElement(new QName("段落属性_419B", docNamespace));
		// Picks the based style, sets attrCollector to it and adds 式样引用. Mode 2 uses style 1 when
		// none is set, and a negative id becomes 0 unless arg2 is true. Mode 1 caches style sets
		// by id; other modes rebuild from getStyle, with DefaultAttrs.DEFAULT for a missing style,
		// and only mode 2 writes the reference. A negative id with arg2 true leaves attrCollector
		// unchanged.
		int i = this.styleManager.getBasedStyle(arg1);
		if ((i <= 0) && (this.exportMode == 2)) {
			i = 1;
		}

		if (!arg2 && (i < 0)) {
			i = 0;
		}

		if ((i >= 0)) {
			if (this.exportMode == 1) {
				this.attrCollector = (AttributeSet2) styleCache.get(i);
				if (this.attrCollector == null) {
					this.attrCollector = new SimpleAttributeSet(this.styleManager.getStyle(i));
					this.styleCache.put(i, (SimpleAttributeSet) this.attrCollector);
				}
				localElement.addAttribute("式样引用_419C", ColorUtil.makeId("id", i));
			} else {
				short[] arrayOfShort = this.styleManager.getStyle(i);
				arrayOfShort = arrayOfShort == null ? DefaultAttrs.DEFAULT : arrayOfShort;
				this.attrCollector = new SimpleAttributeSet(arrayOfShort);
				if (this.exportMode == 2) {
					str = UofConstants.idAttributeNames[5];
					localElement.addAttribute("式样引用_419C", ColorUtil.makeId(str, i));
				}
			}
		}
		// Properties are written after attrCollector is updated, since writeParaProperties
		// compares hidden numbering and tabs with it.
		writeParaProperties(localElement, arg1, null, -1);
	}

	private void addTextElement(Element arg0, String arg1) {
		arg0.addElement(new QName("文本串_415B", docNamespace)).addText(arg1);
	}

	private int[] copyArray(int[] arg0) {

		// Null gives an empty array, which sameIntArray never matches because its length is not 3.
		if (arg0 == null) {
			return new int[0];
		}
		int i = arg0.length;
		int[] arrayOfInt = new int[i];
		System.arraycopy(arg0, 0, arrayOfInt, 0, i);
		return arrayOfInt;
	}

	/** 将域代码中\@后的格式串加上引号；没有\@时返回原串 */
	private String normalizeFieldCode(String arg1) {
		try {
			// A trailing \* MERGEFORMAT, in any case, is removed first, but only the rebuilt form
			// is returned. Without \@ the input is returned unchanged, switch included. E.g. DATE
			// \@ "yyyy-MM-dd" \* MERGEFORMAT becomes DATE \@ "yyyy-MM-dd".
			String str0 = arg1.trim();
			String str1 = "\\* MERGEFORMAT";
			String str2 = str0.toUpperCase();
			if ((str2.endsWith(str1))){
					str0 = str0.substring(0, str0.length() - str1.length()).trim();
			}
			
			StringBuffer localStringBuffer = new StringBuffer();
			String str3 = "\\@";
			
			int m = str0.indexOf(str3);
			
			while ((m >= 0)) {
				if (m == 0) {
					localStringBuffer.append(" ");
				}
				String str4 = str0.substring(0, m + 2) + " ";
				String str5 = str0.substring(m + 2).trim();
				if (str5.startsWith("\"")) {
					str5 = str5.substring(1);
				}
				if (str5.endsWith("\""))
					str5 = str5.substring(0, str5.length() - 1);
				arg1 = appendQuoted(localStringBuffer.append(str4).toString(), str5.trim());

				
				break;
			}
			return arg1;
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
		return arg1;
	}
	
	private Element addFieldCodeContainer(Element arg0) {
		// Returns the inner 段落 of a new 域代码, which callers fill with 句 elements holding the code.
		return arg0.addElement(new QName("域代码_419F", docNamespace)).addElement(new QName("段落_416B", docNamespace));
	}

	private void addSpaceElement(Element arg0, int arg1) {
		// A single space writes no count attribute, while three spaces write 个数 3.
		Element localElement = arg0.addElement(new QName("空格符_4161", docNamespace));
		if (arg1 > 1) {
			localElement.addAttribute("个数_4162", Integer.toString(arg1));
		}
	}

	private void writeFieldText(Element arg0, Paragraph arg1, long arg2, String arg3) {
		String str = "";
		// Routes text inside fields. For supported types, code text (type 19) is gathered into the
		// entry for form fields and nested hyperlinks, rewritten for types 92 and 86, and written
		// whole for the rest. Result text (type 20) is written as is. Unsupported fields write
		// only their result text, and text outside any field is dropped when hidden.
		AttributeSet2 localAttributeSet2 = arg1.getAttributes();

		if (this.fieldDepth > 0) {
			this.currentEntry = this.entryStack.elementAt(this.fieldDepth - 1);
			long l1 = this.currentEntry.startPos;
		    
			if ((CellUtil.isSupportedFieldType(this.currentEntry.ordinal))
					|| (this.currentEntry.ordinal == 87)
					|| (this.currentEntry.ordinal == 124)
					|| (this.currentEntry.ordinal == 125)
					|| (this.currentEntry.ordinal == 126)) {
				if (this.currentEntry.type != 19){
					if ((this.currentEntry.type != 20)) {
						return;
					}
				}else{
					str = arg3;
					if (CellUtil.isFormFieldType(this.currentEntry.ordinal)){
						// A form field's first code text right after its start splits off its
						// first word as a visible run, or its first character when no space
						// follows later, e.g. " FORMTEXT x" writes FORMTEXT and gathers " x". The
						// remainder is appended to the entry's text.
						if ((arg2 == l1 + 1L) && (arg3.length() > 0)) {
						    String localObject1 = FileUtil2.trimLeadingSpaces(arg3);
						    int j = localObject1.length();
						    if (j > 0){
							    int k = localObject1.indexOf(" ");
							    if (k > 0) {
									writeRun(arg0, (AttributeSet2) arg1, arg2, localObject1.substring(0, k));
									str = localObject1.substring(k);
								} else {
									writeRun(arg0, (AttributeSet2) arg1, arg2, localObject1.substring(0, 1));
									str = localObject1.substring(1);
								}
						    }else{
						    	return;
						    }
						}
						this.currentEntry.text = this.currentEntry.text.concat(str);
						this.currentEntry.content = localAttributeSet2;
						return;
					}else if (this.currentEntry.ordinal == 92) {
						// FILENAMEPATH is replaced by FileName \p, keeping what follows, e.g.
						// FILENAMEPATH \* x gives FileName \p \* x. Without it the whole text is
						// written.
						int k = arg3.toUpperCase().indexOf("FILENAMEPATH");
						if (k >= 0) {
							k += 12;
							str = "FileName \\p" + arg3.substring(k);
						}
						writeRun(arg0, (AttributeSet2) arg1, arg2, str);
						return;
					}else if (this.currentEntry.ordinal == 86) {
						// For type 86 the text before \l is kept, and when the rest starts with a
						// quote its characters from index 3 on are appended. An empty result
						// writes nothing.
						int k = arg3.toLowerCase().indexOf("\\l");
						if (k >= 0) {
							String str1 = arg3.substring(k + 2).trim();
							str = arg3.substring(0, k);
							if (str1.startsWith("\""))
								str = str.concat(str1.substring(3).trim());
						}
						if (str.length() <= 0) {
							return;
						}
						writeRun(arg0, (AttributeSet2) arg1, arg2, str);
						return;
					}if ((this.inNestedRange) && (this.currentEntry.ordinal == 66)) {
						this.currentEntry.text = this.currentEntry.text.concat(str);
						this.currentEntry.content = localAttributeSet2;
						return;
					}
				}
			} else if (this.currentEntry.type != 20) {
				return;
			}
		} else if (this.styleManager.isFieldHidden(localAttributeSet2)) {
			return;
		}

		str = arg3;
		writeRun(arg0, (AttributeSet2) arg1, arg2, str);
	}

	private void createUofDocument(String arg0) {
		try {
			// Creates the package root UOF_0000 with the mime subtype, language entry 0 and
			// version 2.0, declaring xsi and the schema location. Errors are logged and leave
			// settingsElement unset.
			this.settingsElement = (this.settingsDocument = DocumentHelper.createDocument())
					.addElement(new QName("UOF_0000", uofNamespace));
			this.settingsElement.addAttribute("mimetype_0001", arg0);
			this.settingsElement.addAttribute("language_0002", UofConstants.languageCodes[0]);
			this.settingsElement.addAttribute("version_0003", "2.0");

			this.settingsElement.add(this.xsiNamespace);
			this.settingsElement.addAttribute(new QName("schemaLocation", this.xsiNamespace),
					"http://schemas.uof.org/cn/2009/uof D:\\UOF\\uof2_schema\\uof.xsd");
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
	}

	private void addFieldEnd(Element arg0) {
		arg0.addElement(new QName("域结束_41A0", docNamespace));
	}

	private void addTableCell(Element arg0, int arg1) {
		// Adds an empty cell holding only its properties; a span above 1 writes 跨列, so
		// addTableCell(row, 3) covers three columns.
		Element localElement = arg0.addElement(new QName("单元格_41BE", docNamespace))
				.addElement(new QName("单元格属性_41B7", docNamespace));
		if (arg1 > 1)
			localElement.addElement(new QName("跨列_41A7", docNamespace)).addText(Integer.toString(arg1));
	}

	private void addRevisionEnd(Element arg0, int arg1) {
		// Uses the same "xd" prefix as writeRevisionStart, so arg1 must be the level number that
		// start was written with.
		arg0.addElement(new QName("修订结束_4223", docNamespace)).addAttribute("开始标识引用_4224",
				ColorUtil.makeId("xd", arg1));
	}

	private void writeHyperlink() {
		// Turns the code gathered for a nested type 66 field into a hyperlink. The text after \l,
		// without surrounding quotes, becomes the bookmark anchor, e.g. HYPERLINK \l "sec1" gives
		// sec1. A new id goes into currentFile and a range start is written in the field's
		// element. Blank code, or \l missing or first, writes nothing.
		try {
			String str1 = "";
			String str3 = "";
			String str4 = "\\l";
			String str5 = "";
			str5 = currentEntry.text.trim();

			if (str5.length() < 1)
				return;
			int i = str5.indexOf(str4);
			if (i > 0) {
				str1 = str5.substring(i + str4.length()).trim();
				if (str1.startsWith("\""))
					str1 = str1.substring(1);
				if (str1.endsWith("\"")) {
					str3 = str1.substring(0, str1.length() - 1);
				} else {
					str3 = str1;
				}
			} else {
				return;
			}

			this.currentFile = nextHyperlinkId();
			addHyperlinkElement(ColorUtil.makeId("hyperId", this.hyperIdCounter++), this.currentFile, null, null, null,
					null, null, false, false, false, str3);
			writeRangeStart(this.currentEntry.element, this.currentFile, UofConstants.annotationTypes[2],
					UofConstants.annotationTypes[2]);
		} catch (Exception localException) {
			ShapeUtil.logException(localException);
		}
	}

	private void initStylesDocument() {
		// Creates the 式样集 root in a new 式样 namespace with the border, text, font, color and xsi
		// namespaces declared. It adds the empty 字体集 and 自动编号集 that writeFonts and writeNumbering
		// fill later.
		bodyNamespace = new Namespace("式样", "http://schemas.uof.org/cn/2009/styles");
		this.styleElement = (this.bodyDocument = DocumentHelper.createDocument())
				.addElement(new QName("式样集_990B", bodyNamespace));

		this.styleElement.add(borderNamespace);
		this.styleElement.add(docNamespace);
		this.styleElement.add(fontNamespace);
		this.styleElement.add(colorNamespace);
		this.styleElement.add(xsiNamespace);

		this.styleElement.addAttribute(new QName("schemaLocation", xsiNamespace),
				"http://schemas.uof.org/cn/2009/styles D:\\UOF\\uof2_schema\\式样集.xsd");
		this.fontElement = this.styleElement.addElement(new QName("字体集_990C", bodyNamespace));

		this.numberingElement = this.styleElement.addElement(new QName("自动编号集_990E", bodyNamespace));
	}

	private void initRulesDocument() {
		// Creates the 公用处理规则 root with its namespaces and a 长度单位 of pt; writeUsers and
		// writeComments add their sets under rootElement.
		this.rootElement = (this.rulesDocument = DocumentHelper.createDocument()).addElement(new QName(
				"公用处理规则_B665", revisionNamespace));
		this.rootElement.add(borderNamespace);

		this.rootElement.add(docNamespace);
		this.rootElement.add(borderNamespace2);
		this.rootElement.add(colorNamespace);
		this.rootElement.add(xsiNamespace);

		this.rootElement.addAttribute(new QName("schemaLocation", xsiNamespace),
				"http://schemas.uof.org/cn/2009/rules D:\\UOF\\uof2_schema\\公用处理规则.xsd");

		this.rootElement.addElement(new QName("长度单位_B666", revisionNamespace)).addText("pt");
	}

    public Element bodyElement;
    private Vector <Long> allOffsets;
    private IntArrayList positionMapA;
    private IntArrayList colorWriter;
    private Vector <Boolean> allFlags;
    public Namespace contentNamespace;
    public Namespace hyperlinkNs;


    private void writeMetadata() {
        // Builds meta.xml from the document properties and saves it under docName/_meta. Text
        // properties are written only when StyleParser.hasText accepts them, while edit count,
        // edit time, application and template are always written. Mode 1 adds word statistics when
        // the count list has more than 9 entries. An error before saving is logged and skips the
        // save.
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
            // The author is written twice, as creator and as author.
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
            str = PropertyWriter.getDescription(context);
            if (StyleParser.hasText(str)) {
                Element element = ele_root.addElement(new QName("摘要_5206",ns));
                element.addText(str);
            }

            //创建日期
            str = CellUtil.formatIsoDateTime(PropertyWriter.getCreateTime(context));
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
            element.addText(ColorUtil.formatEditTime(date));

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

            String [] names = context.getCustomPropNames();
            if (names != null && names.length > 0) {
                Element elementkey = ele_root.addElement(new QName("用户自定义元数据集_520F",ns));
                int len = names.length;
                // A custom property is written only when its value has text. Its type is looked up
                // in TYPE_ARRAY, and an unknown type or an index above 3 is written as data type
                // entry 0.
                for (int i = 0; i < len; i++) {
                    String type = (String) context.getProperty(names[i] + ".type");
                    String value = (String) context.getProperty(names[i] + ".value");

                    if (StyleParser.hasText(value)) {
                        element = elementkey.addElement(new QName("用户自定义元数据_5210",ns));
                        element.addAttribute("名称_5211", names[i]);
                        id = ColorUtil.indexOf(PropertiesConstantsObj.TYPE_ARRAY, type);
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

                STWord word = ContentTypeUtil.getManager().getEWord(layoutContext);

                if (word != null) {
                    List list = WordCounter.collectDefaultStats(word);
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

            // The _meta folder is created before saveXml opens the file, since the writer does not
            // create folders.
            FileUtil2.ensureDirectory(meta_name);
            meta_name = meta_name + File.separator + "meta.xml";

            saveXml(meta_name, document);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    public String getFontResourceId(String font) {
        // Returns an id for a font name and, on first use, adds the name to fontNames and a
        // descriptor to fontList. The id index then matches the position writeFonts reads: the
        // first font gets index 0 and a repeated name gets the same id. Null or empty names give
        // null.
        if (font == null || font.length() == 0) {
            return null;
        }
        int index = fontNames.indexOf(font);
        if (index == -1) {
            fontNames.addElement(font);
            fontList.addElement(CellUtil.getFontOrDefault(context,font));
            index = fontNames.size() - 1;
        }

        return ColorUtil.makeId("font_", index);
    }
    private Vector <String> fontNames ;

    public String addLinkForRange(int[] v) {
        // Registers a hyperlink for a range's action triple and returns its id, or null. In mode
        // 2, v[0] names a row 29 action and v[2] a row 30 link; the action's state and mode choose
        // the target, and v[1] is a fallback action when there is no link and the state is 0.
        // Other modes use v[2] only and resolve the link against entryName.
        String address = " ";
        if (exportMode == 2) {
            ShapeStyle style;
            FileLink fileLink;
            String text;

            // An index below 0, or equal to Integer.MAX_VALUE, means the slot is empty.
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
                style = ColorHelper.createHyperlinkAction(attrSet,fileLink);
                text = fileLink.getDisplayName();
            }
            int reserve1 = style.getState();

            int action = style.getMode();


            if (fileLink == null) {
                fileLink = style.getPaint();
            }
            String link = style.getName();
            int protocol = fileLink != null ? fileLink.getLinkType(): -1;

            if (fileLink == null && reserve1 == 0 && v[1] >= 0 && v[1] != Integer.MAX_VALUE) {
                style = (ShapeStyle) attrSet.getObject(29, v[1]);
                if (style != null) {
                    reserve1 = style.getState();
                    action = style.getMode();
                    fileLink = style.getPaint();
                    if (fileLink != null) {
                        protocol = fileLink.getLinkType();
                    }
                    link = style.getName();
                }
            }

            // State 1 with mode 11 and a type 1 link in link mode 2 takes its action from the
            // link's subtype: 2 reads the border style, 0 gives action 7 and 1 gives action 6.
            if (reserve1 == 1 && action == 11 && fileLink != null) {
                int i = fileLink.getMode();
                if (protocol == 1 && i == 2) {
                    int method = fileLink.getSubType();
                    if (method == 2) {
                        action = fileLink.getBorderStyle();
                    } else if (method == 0) {
                        action = 7;
                    } else if (method == 1) {
                        action = 6;
                    }
                }
            }

            // 前八种动作按点击触发方式输出
            boolean click = false;
            // State 1 maps actions 0 to 7 to entries of hyperlinkActions and marks them as
            // click-triggered; actions 4 and 5 map to entries 5 and 4. Action 6 appends the name.
            // Action 7 appends an id from the layer, the link's count or 0. Actions 8 to 11 use
            // the name, prefixed with entry 8 for type 3 links, and action 10 cuts the name after
            // .eio. Unknown actions give null.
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
                    int ic = style.getLayer();
                    if (ic == -1 && fileLink != null) {
                        ic = fileLink.getCount();
                    }

                    if (ic == -1) {
                        ic = 0;
                    }

                    String ids = ColorUtil.makeId(UofConstants.idAttributeNames[0], ic);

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
            // A type 3 link always ends up as entry 8 plus the name, overriding whatever the
            // action chose, null included.
            if (fileLink != null && protocol == 3) {
                address = UofConstants.hyperlinkActions[8] + link;
            }
            if (address != null) {
                String id =  ColorUtil.makeId("hyperId", hyperIdCounter++);

                this.addHyperlinkElement(id, currentFile, address, null,
                        text, null, null, false, false, click, null);
                return id;
            }

        } else if (v[2] >= 0 && v[2] != Integer.MAX_VALUE) {
            FileLink fileLink = (FileLink) attrSet.getObject(30, v[2]);
            if (fileLink == null) {
                return null;
            }
            String linkAddress = fileLink.resolveAgainst(entryName);

            //ftp:/sit报文,这里加个空格
            if(linkAddress ==null) {
                linkAddress = " ";
            }

            int protocol = fileLink.getLinkType();

            // In mode 1, a type 0 or 2 link whose path starts with # and has no dot is handled as
            // type 1.
            if (exportMode == 1 && (protocol == 0 || protocol == 2)) {
                String fileName = fileLink.getPath();// 得到文件名称
                if (fileName.startsWith("#") && fileName.indexOf(".") < 0) {
                    protocol = 1; //文件链接
                }
            }
            String target;
            // For type 1 in mode 1, link mode 1 uses the tooltip, or _Top when it is null and the
            // width is 0; modes other than 0 and 2 use a single space. The result becomes the
            // bookmark anchor with no target, and a null or empty result falls back to the single
            // space.
            if (protocol == 1 && exportMode == 1) {
                int op = fileLink.getMode();
                if (op == 1) {
                    linkAddress = fileLink.getTooltip();
                    if (linkAddress == null && fileLink.getWidth() == 0) {
                        linkAddress = "_Top";
                    }
                } else if (op != 0 && op != 2) {
                    linkAddress = " ";
                }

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

            String text = fileLink.getDisplayName();

            //'目标'必须存在
            if ((linkAddress != null && linkAddress.length() > 0) || target != null) {
                String id =  ColorUtil.makeId("hyperId", hyperIdCounter++);
                addHyperlinkElement(id, currentFile, linkAddress, null, text, null, null, false, false, false, target);
                return id;
            }
        }
        return null;
    }


    public Namespace bookmarkNs;


    /**
     * 将当前输出状态压入栈中,并以新的模式重置状态.
     */
    public void pushState(int mode) {
        // Saves everything a nested export changes: range state, revision stack, field boundaries
        // and the current paragraph attributes. The boundary lists are copied because they are
        // cleared below; the revision lists are saved by reference and replaced with new ones.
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
        stateStack.push(state); // choice: the saved-state stack initialize creates and release clears (stateStack, Stack<PageState>)
        // The mode becomes footnoteMode, which writeNoteRuns tests for 0 to decide whether note
        // bodies are written.
        this.footnoteMode = mode;
        autoColorUnderline = false;
        currentRevisionIds = null;
        currentFile = null;
        lastIndex = -1;
        elementCount = 0;
        hasBorder = false;
        hasShading = false;
        activeRevisionCount = 0;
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
     * Pops the state saved by the matching pushState and puts every field it saved back; the
     * field lists are refilled from the saved copies. An empty stack throws EmptyStackException.
     */
    public void popState() {
        PageState state = stateStack.pop();
        this.footnoteMode = state.size;
        autoColorUnderline = state.visible;
        currentRevisionIds = state.margins;
        currentFile = state.name;
        lastIndex = state.bottom;
        elementCount = state.depth;
        hasBorder = state.hidden;
        hasShading = state.locked;
        activeRevisionCount = state.mode;
        // The revision lists come back as the saved objects, so revisions opened during the nested
        // export are dropped with the replacement lists.
        elementWriter = state.defaultStyle;
        revisionRanges = state.ranges;
        fieldActive = state.landscape;

        fieldBoundaries.clear();
        attrWriter.clear();
        fieldCodes.clear();
        fieldFlags.clear();
        int num = state.offsets.size();
        for (int i = 0; i < num; i++) {
            fieldBoundaries.addElement(state.offsets.elementAt(i));
            attrWriter.append(state.leftStyle.get(i));
            fieldCodes.append(state.rightStyle.get(i));
            fieldFlags.addElement(state.flags.elementAt(i));
        }

        boundaryIndex = state.columns;
        fieldDepth = state.rows;
        currentEntry = state.header;

        entryStack.clear();
        num = state.children.size();
        for (int i = 0; i < num; i++) {
            entryStack.addElement(state.children.elementAt(i));
        }
        currentAttributes = state.content;
    }


    /**
     * 筛选位置在[start, end)范围内的表项,至少有两项时置为有效.
     */
    public void filterRange(long start, long end) {

        try {
            fieldActive = false;
            // Fewer than two known boundaries returns before the lists are cleared, so field mode
            // is off even if an older selection remains.
            int num = allOffsets.size();
            if (num < 2) {
                return;
            }
            this.fieldBoundaries.clear();
            this.attrWriter.clear();
            this.fieldCodes.clear();
            this.fieldFlags.clear();
            this.fieldDepth = 0;
            this.boundaryIndex = 0;
            this.entryStack.clear();
            long offset = 0;
            for (int i = 0; i < num; i++) {
                offset = allOffsets.elementAt(i);
                // E.g. with boundaries 5, 9 and 40, the range [0, 20) keeps 5 and 9 and turns
                // field mode on, while [30, 50) keeps only 40 and leaves it off.
                if (offset >= start && offset < end) {
                    fieldBoundaries.addElement(offset);
                    attrWriter.append(allStarts.get(i));
                    fieldCodes.append(allEnds.get(i));
                    fieldFlags.addElement(allFlags.elementAt(i));
                }
            }
            if (fieldBoundaries.size() >= 2) {
                fieldActive = true;
                return;
            }
        } catch (Exception e) {
            fieldActive = false;
            ShapeUtil.logException(e);
        }

    } //书签文档对象

    public void addBookmark(String name, String id) {
        try {
            // Creates the bookmark part on first use. Each call adds one 书签 that names the region
            // id used by the range marks.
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
        // Adds one 超级链接, creating the part on first use. Only non-null pieces are written. A sound
        // id wins over a path. The trigger element appears only when highlighting or click is set,
        // and the bookmark element only for a non-null anchor.
        try {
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

        // Writes UTF-8 without added newlines and with untrimmed text, so spaces inside 文本串
        // survive. Null arguments do nothing, and errors are logged.
        if (xmlName == null || document == null) {
            return;
        }
        try {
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

    /*
     * 根据线条样式设置线型与虚实属性
     */
    public void applyLineStyle(Element element, int style) {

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
        if (w >= 0 && w < 7) {
            element.addAttribute("线型_4137",
                    UofConstants.borderStyles[w]);
        }

        if (d >= 0 && d < 9) {
            element.addAttribute("虚实_4138", UofConstants.dashStyles[d]);
        }
    }
	private IntArrayList cellWriter = null;

    /**
     * 为字符节点添加标签
     */
    public void writeCharProperties(Element node, AttributeSet2 attrSet, AttributeSet2 lineAttrSet, boolean ignoreBdrLine) {
        // Writes the character elements of one attribute set into node, mostly only for keys the
        // set contains. lineAttrSet is the base set: mode 2 resolves colors against it, and
        // decoration and the underline fallback read its values, so it must not be null when those
        // keys are present. ignoreBdrLine leaves out border key 151.
        try {
            short[] attrs = attrSet.getAttributes(layoutContext);
            String attr;
            boolean needAdd = false;
            QName elemName;
            String latinFontName = null;
            String asiaFontName = null;
            String compFontName = null;
            String writeForLatin = null;
            String fontsize = null;
            String fontColor = null;
            if (AttributeTextBuilder.containsAttrSafe(attrs, 106)) {
                latinFontName = styleManager.getLatinNameForFC(attrSet);
                needAdd = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, 107)) {
                asiaFontName = styleManager.getAsiaNameForFC(attrSet);
                needAdd = true;
            }
            // A substitute font alone creates the 字体 element only when FontNameUtil accepts the
            // name.
            if (AttributeTextBuilder.containsAttrSafe(attrs, 109)) {
                compFontName = styleManager.getReplaceFontName(attrSet);
                if (FontNameUtil.isValidFontName(compFontName))
                    needAdd = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -58)) {
                writeForLatin = Boolean.toString(!styleManager.isFarEastScript(attrSet));
                needAdd = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -304)) {
                fontsize = Float.toString(styleManager.getFontSize(attrSet));
                needAdd = true;
            }
            // Font color: mode 2 resolves scheme colors. Otherwise an explicit -303 value is
            // written, or auto in mode 0 while a hyperlink range is open.
            if (exportMode == 2) {
                com.android.a.a.g uofColor = resolveBorderColor(attrSet, lineAttrSet, false);
                if (uofColor != null) {
                    fontColor = ColorUtil.toColorString(uofColor);
                    needAdd = true;
                }
            } else if (AttributeTextBuilder.containsAttrSafe(attrs, -303)) {
                com.android.a.a.g color = styleManager.getFontColor(attrSet);
                fontColor = ColorUtil.toColorString(color);
                needAdd = true;
            } else if (exportMode == 0 && autoColorUnderline) {
                fontColor = ColorUtil.toColorString(com.android.a.a.g.AUTO);
                needAdd = true;
            }
            if (needAdd) {
                attr = "\u5B57\u4F53_4128";
                elemName = new QName(attr, docNamespace);
                Element fontElem = node.addElement(elemName);
                if (latinFontName != null) {
                    attr = "\u897F\u6587\u5B57\u4F53\u5F15\u7528_4129";
                    fontElem.addAttribute(attr, getFontResourceId(latinFontName));
                }
                if (asiaFontName != null) {
                    attr = "\u4E2D\u6587\u5B57\u4F53\u5F15\u7528_412A";
                    fontElem.addAttribute(attr, getFontResourceId(asiaFontName));
                }
                if (compFontName != null) {
                    attr = "\u7279\u6B8A\u5B57\u4F53\u5F15\u7528_412B";
                    fontElem.addAttribute(attr, getFontResourceId(compFontName));
                }
                if (writeForLatin != null) {
                    attr = "\u662F\u5426\u897F\u6587\u7ED8\u5236_412C";
                    fontElem.addAttribute(attr, writeForLatin);
                }
                if (fontsize != null) {
                    attr = "\u5B57\u53F7_412D";
                    fontElem.addAttribute(attr, fontsize);
                }
                if (fontColor != null) {
                    attr = "\u989C\u8272_412F";
                    fontElem.addAttribute(attr, fontColor);
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -306)) {
                attr = "\u662F\u5426\u7C97\u4F53_4130";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isBold(attrSet)));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -305)) {
                attr = "\u662F\u5426\u659C\u4F53_4131";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isItalic(attrSet)));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -287)) {
                attr = "\u7A81\u51FA\u663E\u793A\u989C\u8272_4132";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(ColorUtil.toColorString(styleManager.getHighlightColor(attrSet)));
            }
            // A border is written for key 51, or for key 151 unless ignoreBdrLine is set. Its
            // distance is left out (-1) and its shadow is right-bottom when the border setting has
            // one.
            if (AttributeTextBuilder.containsAttrSafe(attrs, 51) ||
                    !ignoreBdrLine && AttributeTextBuilder.containsAttrSafe(attrs, 151)) {
                attr = "\u8FB9\u6846\u7EBF_4226";
                elemName = new QName(attr, docNamespace);
                Element border = node.addElement(elemName);
                writeBorder(border, styleManager.getCharBorder(attrSet), -1.0F);
                boolean shad = styleManager.getBorderHasShadow(styleManager.getBorderSetting(attrSet));
                attr = "\u9634\u5F71\u7C7B\u578B_C645";
                border.addAttribute(attr, shad ? "right-bottom" : "none");
            }
            // Shading is passed to writeShading whatever the keys above, and writeShading returns
            // early when the set has none.
            writeShading(node, styleManager.getCharShading(attrSet));
            if (AttributeTextBuilder.containsAttrSafe(attrs, -298)) {
                attr = "\u5220\u9664\u7EBF_4135";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getStrikeType(attrSet);
                if (type < 0 || type > 2)
                    type = 0;
                node.addElement(elemName).addText(UofConstants.underlineTypes[type]);
            }
            // A run's own underline adds the element even when its type is outside 0 to 17, with
            // no line attributes then. With only color keys, the type comes from lineAttrSet. In
            // mode 0 with an open range, a single auto-colored underline is written.
            if (AttributeTextBuilder.containsAttrSafe(attrs, -301)) {
                attr = "\u4E0B\u5212\u7EBF_4136";
                elemName = new QName(attr, docNamespace);
                Element underline = node.addElement(elemName);
                int type = styleManager.getUnderlineType(attrSet);
                if (type >= 0 && type < 18)
                    applyLineStyle(underline, type);
                if (exportMode == 2 && (AttributeTextBuilder.containsAttrSafe(attrs, -299)
                        || AttributeTextBuilder.containsAttrSafe(attrs, -266))) {
                    com.android.a.a.g uofColor = resolveBorderColor(attrSet, lineAttrSet, true);
                    if (uofColor != null) {
                        attr = "\u989C\u8272_412F";
                        underline.addAttribute(attr, ColorUtil.toColorString(uofColor));
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(attrs, -299)) {
                    com.android.a.a.g color = styleManager.getUnderlineColor(attrSet);
                    attr = "\u989C\u8272_412F";
                    underline.addAttribute(attr, ColorUtil.toColorString(color));
                }
                if (type == 1) {
                    attr = "\u662F\u5426\u5B57\u4E0B\u5212\u7EBF_4139";
                    underline.addAttribute(attr, "true");
                }
            } else if (AttributeTextBuilder.containsAttrSafe(attrs, -299)
                    || AttributeTextBuilder.containsAttrSafe(attrs, -266)) {
                Element underline = node.addElement(new QName("\u4E0B\u5212\u7EBF_4136", docNamespace));
                int type = styleManager.getUnderlineType(lineAttrSet);
                if (type >= 0 && type < 18)
                    applyLineStyle(underline, type);
                if (exportMode == 2) {
                    com.android.a.a.g uofColor = resolveBorderColor(attrSet, lineAttrSet, true);
                    if (uofColor != null) {
                        attr = "\u989C\u8272_412F";
                        underline.addAttribute(attr, ColorUtil.toColorString(uofColor));
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(attrs, -299)) {
                    com.android.a.a.g color = styleManager.getUnderlineColor(attrSet);
                    attr = "\u989C\u8272_412F";
                    underline.addAttribute(attr, ColorUtil.toColorString(color));
                }
                if (type == 1) {
                    attr = "\u662F\u5426\u5B57\u4E0B\u5212\u7EBF_4139";
                    underline.addAttribute(attr, "true");
                }
            } else if (exportMode == 0 && autoColorUnderline) {
                Element underline = node.addElement(new QName("\u4E0B\u5212\u7EBF_4136", docNamespace));
                underline.addAttribute("\u7EBF\u578B_4137", UofConstants.borderStyles[1]);
                underline.addAttribute("\u865A\u5B9E_4138", UofConstants.dashStyles[0]);
                underline.addAttribute("\u989C\u8272_412F", "auto");
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -279)) {
                int type = styleManager.hasEmphasisMark(attrSet);
                if (type < 0 || type > 1)
                    type = 0;
                attr = "\u7740\u91CD\u53F7_413A";
                elemName = new QName(attr, docNamespace);
                Element emphasis = node.addElement(elemName);
                attr = "\u7C7B\u578B_413B";
                emphasis.addAttribute(attr, UofConstants.emphasisMarks[type]);
                attr = "\u662F\u5426\u5B57\u7740\u91CD\u53F7_413C";
                emphasis.addAttribute(attr, "true");
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -294)) {
                attr = "\u662F\u5426\u9690\u85CF\u6587\u5B57_413D";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isHidden(attrSet)));
            }
            // 文字修饰：结合行属性中的修饰类型输出空心、浮雕、阴影
            if (AttributeTextBuilder.containsAttrSafe(attrs, -296)) {
                // Decoration combines the run's type with the base set's type and writes only the
                // properties that differ from it. E.g. run type 2 over base type 1 writes hollow
                // true and shadow false, while the same run over a base without decoration writes
                // hollow true only.
                short[] lineAttrs = lineAttrSet.getAttributes(layoutContext);
                int type1 = styleManager.getDecorateType(attrSet);
                if (type1 == 2) {
                    if (AttributeTextBuilder.containsAttrSafe(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 1) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                        } else {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                        }
                    } else {
                        node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                    }
                } else if (type1 == 1) {
                    if (AttributeTextBuilder.containsAttrSafe(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        }
                    } else {
                        node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                    }
                } else if (type1 == 3) {
                    if (AttributeTextBuilder.hasAttribute(lineAttrSet, -296, layoutContext)) {
                        int type2 = this.styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        }
                    } else {
                        node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                        node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                    }
                } else if (type1 == 8) {
                    if (AttributeTextBuilder.containsAttrSafe(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                        }
                    } else {
                        node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                    }
                } else if (type1 == 4) {
                    if (AttributeTextBuilder.containsAttrSafe(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                        }
                    } else {
                        node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                    }
                } else {
                    if (AttributeTextBuilder.containsAttrSafe(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                        }
                    }
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -295)) {
                attr = "\u9192\u76EE\u5B57\u4F53\u7C7B\u578B_4141";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getCapsType(attrSet);
                if (type < 0 || type > 2)
                    type = 0;
                node.addElement(elemName).addText(UofConstants.fontCaseModes[type]);
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -292)) {
                int type = styleManager.getCharPositionType(attrSet);
                float nPos = styleManager.getCharPosition(attrSet);
                if (type == 2)
                    nPos = -nPos;
                attr = "\u4F4D\u7F6E_4142";
                elemName = new QName(attr, docNamespace);
                Element position = node.addElement(elemName);
                attr = "\u504F\u79FB\u91CF_4126";
                position.addElement(new QName(attr, docNamespace)).addText(Float.toString(nPos));
                attr = "\u7F29\u653E\u91CF_4127";
                position.addElement(new QName(attr, docNamespace)).addText(Integer.toString(100));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -297)) {
                attr = "\u4E0A\u4E0B\u6807\u7C7B\u578B_4143";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getScriptType(attrSet);
                if (type < 0 || type > 2)
                    type = 0;
                node.addElement(elemName).addText(UofConstants.scriptPositions[type]);
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -290)) {
                attr = "\u7F29\u653E_4144";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Integer.toString((int) (styleManager.getCharZoom(attrSet) * 100)));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -293)) {
                attr = "\u5B57\u7B26\u95F4\u8DDD_4145";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getCharSpaceType(attrSet);
                float nSpace = styleManager.getCharSpace(attrSet);
                if (type == 2)
                    nSpace = -nSpace;
                node.addElement(elemName).addText(Float.toString(nSpace));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -288)) {
                attr = "\u8C03\u6574\u5B57\u95F4\u8DDD_4146";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Float.toString(styleManager.getAutoSpaceFontSize(attrSet)));
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -289)) {
                attr = "\u662F\u5426\u5B57\u7B26\u5BF9\u9F50\u7F51\u683C_4147";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isCharSnapToGrid(attrSet)));
            }
            String chinaID = null;
            String weastID = null;
            String arabID = null;

            needAdd = false;
            // Language ids use DocumentXmlWriter.languageCode with zh-CN, en-US and ar-SA as
            // defaults for the three marks. The element appears only when one of the keys is
            // present.
            if (AttributeTextBuilder.containsAttrSafe(attrs, -268)) {
                chinaID = emo.fc.export.DocumentXmlWriter.languageCode(styleManager.getLanguageMark(attrSet), "zh-CN");
                needAdd = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(attrs, -371)) {
                weastID = emo.fc.export.DocumentXmlWriter.languageCode(styleManager.getNoFareastLanguageMark(attrSet), "en-US");
                needAdd = true;
            }
            if(AttributeTextBuilder.containsAttrSafe(attrs, -507)) {
                arabID = emo.fc.export.DocumentXmlWriter.languageCode(((AttributeStyleManager) styleManager).getBidiLanguageMark(attrSet), "ar-SA"); // choice: the Arabic (complex script) language mark is key -507, read by getBidiLanguageMark
                needAdd = true;
            }
            if (needAdd) {
                attr = "\u8BED\u8A00\u6807\u8BC6_414C";
                elemName = new QName(attr, docNamespace);
                Element language = node.addElement(elemName);
                if (chinaID != null) {
                    attr = "\u4E2D\u6587\u8BED\u79CD\u6807\u8BC6_414D";
                    language.addAttribute(attr, chinaID);
                }
                if (weastID != null) {
                    attr = "\u897F\u6587\u8BED\u79CD\u6807\u8BC6_414E";
                    language.addAttribute(attr, weastID);
                }
                if (arabID != null) {
                    attr = "\u963F\u62c9\u4f2f\u8bed\u79cd\u6807\u8bc6_414F";
                    language.addAttribute(attr, arabID);
                }
            }

			// Double-line text is written only when autoSize is off and the mode is 1 or 2.
			if (!autoSize) {
				if (exportMode == 1 || exportMode == 2) {
					int dbLineWidth = styleManager.getDoubleline(attrSet);
					if (dbLineWidth > 0) {
						Element dbElem = node.addElement(new QName("\u53CC\u884C\u5408\u4E00_4148", docNamespace));
						int kuoHao = styleManager.getKuoHaoType(attrSet);
						// 双行合一：已有标识符则沿用，否则按括号类型分配一个未被占用的标识符
						if (AttributeTextBuilder.containsAttrSafe(attrs, -489)) {
							int id = styleManager.getDoublelineID(attrSet);
							dbElem.addAttribute("标识符_4149", Integer.toString(id));
							// Explicit IDs are recorded here so later generated identifiers avoid
							// them (cellWriter is the list initialize creates, piece 10's writtenIds).
							cellWriter.append(id);
						} else {
							// Without a stored id, a new bracket type advances the counter, then
							// ids already used explicitly are skipped. E.g. counter 3, explicit
							// ids {4} and a new bracket type give 5.
							if (kuoHao != lastIndex) {
								doublelineCounter++;
								lastIndex = kuoHao;
							}
							while (cellWriter.contains(doublelineCounter)) {
								doublelineCounter++;
							}
							dbElem.addAttribute("标识符_4149", Integer.toString(doublelineCounter));
						}
						if (kuoHao >= 0 && kuoHao <= 4) {
							dbElem.addAttribute("前置字符_414A", UofConstants.openingBrackets[kuoHao]);
							dbElem.addAttribute("后置字符_414B", UofConstants.closingBrackets[kuoHao]);
						}
					} else {
						// Runs without double-line text also advance the counter, so two
						// double-line runs split by plain text get different ids.
						doublelineCounter++;
					}
				}
			}
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

	/**
	 * 写段落属性
	 * @param p		段落 XML 父节点
	 * @param attr	段落属性
	 */
	public void writeParaProperties(Element p, AttributeSet2 attr, String paraId, int level)  {
		// Writes paragraph elements in a fixed order: outline level, alignment, indents, line
		// spacing, spacing, numbering, page flow flags, borders, shading, tabs, then grid and
		// typography flags. Most appear only when the paragraph has the key. Mode 2 always writes
		// the outline level (level when 0 or more, else the paragraph's), and mode 0 always writes
		// horizontal alignment. Errors are logged and stop the rest.
		try {
			STAttrStyleManager m = this.styleManager;
			short[] attrID = null;
			attrID = attr.getAttributes(this.layoutContext);
			
			// 大纲级别
			if (exportMode == 2) { // 模式 2 下，所有的段落都写出大纲级别属性
				Element outlineLevel = p.addElement(new QName("大纲级别_417C", this.docNamespace));
				String v = Integer.toString(level >= 0?level:m.getParaLevel(attr));
				outlineLevel.addText(v);
		
			} else if(AttributeTextBuilder.containsAttrSafe(attrID, -328)) {
				Element outlineLevel = p.addElement(new QName("大纲级别_417C", this.docNamespace));
				String v = Integer.toString(m.getParaLevel(attr));
				outlineLevel.addText(v);
			}
		
			// 段落对齐方式		
			int parAlign = -1;	// 水平对齐
			int chineseAlign = -1;	// 中文标点对齐
			if(exportMode == 0) { // 模式 0 下，所有的段落都写出段落对齐属性
				parAlign = m.getParaAlignType(attr);
			} else if (AttributeTextBuilder.containsAttrSafe(attrID, -329)) {
				parAlign = m.getParaAlignType(attr);
			}

			if(AttributeTextBuilder.containsAttrSafe(attrID, -317)) {
				chineseAlign = m.getChineseAlignType(attr);
			}

			if (parAlign != -1 || chineseAlign != -1){			// 对齐
				Element alignElement = p.addElement(new QName("对齐_417D", this.docNamespace));
				if (parAlign >= 0 && parAlign <= 4)
					alignElement.addAttribute("水平对齐_421D",UofConstants.distributedAlignments[parAlign]);
				if (chineseAlign >= 0 && chineseAlign <= 4)
					alignElement.addAttribute("文字对齐_421E",UofConstants.textAnchors[chineseAlign]);
			}

			// flagHideBullet forces the left indent, first-line indent and numbering blocks below
			// even when their keys are missing.
			boolean flagHideBullet = false;
			if(AttributeTextBuilder.containsAttrSafe(attrID, -312) && m.isHideBulletNumber(attrID)) {
				if(!m.isHideBulletNumber(attrCollector)){	//基准属性中编号未隐藏
					flagHideBullet = true;
				}
			}
			// 段落左缩进，可能是因为需要写 hideBullet 属性而必须需要处理
			Element paraLeftIndent = null;
			if (AttributeTextBuilder.containsAttrSafe(attrID, -327) || flagHideBullet == true) {
				paraLeftIndent = DocumentHelper.createElement(new QName("左_410E", this.docNamespace));
				float indent = m.getParaLeftIndent(attr);
				if (m.isParaLeftIndentByChar(attr)) {
					Element reletiveElement = paraLeftIndent.addElement(new QName("相对_4109", this.docNamespace));
					String v = Float.toString(indent);
					reletiveElement.addAttribute("值_4108",v);
				} else {
					Element absoluteElement = paraLeftIndent.addElement(new QName("绝对_4107", this.docNamespace));
					String v = Float.toString(indent);
					absoluteElement.addAttribute("值_410F",v);
				}
			}

			// 段落右缩进
			Element paraRightIndent = null;
			if (AttributeTextBuilder.containsAttrSafe(attrID, -326)) {
				paraRightIndent = DocumentHelper.createElement(new QName("右_4110", this.docNamespace));
				float indent = m.getParaRightIndent(attr);
				if (m.isParaRightIndentByChar(attr)) {
					Element reletiveElement = paraRightIndent.addElement(new QName("相对_4109", this.docNamespace));
					String v = Float.toString(indent);
					reletiveElement.addAttribute("值_4108",v);
				} else {
					Element absoluteElement = paraRightIndent.addElement(new QName("绝对_4107", this.docNamespace));
					String v = Float.toString(indent);
					absoluteElement.addAttribute("值_410F",v);
				}
			}

			// 段落首行缩进
			Element paraFirstLineIndent = null;
			if (AttributeTextBuilder.containsAttrSafe(attrID, -325) || flagHideBullet == true) {
				paraFirstLineIndent = DocumentHelper.createElement(new QName("首行_4111", this.docNamespace));
				int type = m.getParaSpecialIndentType(attr);
				float indent = m.getParaSpecialIndentValue(attr);
				if (type == 2) indent = -indent;	// 类型 2 写为负值

				if (m.isParaSpecialIndentByChar(attr)) {
					Element reletiveElement = paraFirstLineIndent.addElement(new QName("相对_4109", this.docNamespace));
					String v = Float.toString(indent);
					reletiveElement.addAttribute("值_4108",v);
				} else {
					Element absoluteElement = paraFirstLineIndent.addElement(new QName("绝对_4107", this.docNamespace));
					String v = Float.toString(indent);
					absoluteElement.addAttribute("值_410F",v);
				}
			}
			if (paraLeftIndent != null || paraRightIndent != null || paraFirstLineIndent != null){
				Element indentElement = p.addElement(new QName("缩进_411D", this.docNamespace));
				if (paraLeftIndent != null) indentElement.add(paraLeftIndent);
				if (paraRightIndent != null) indentElement.add(paraRightIndent);
				if (paraFirstLineIndent != null) indentElement.add(paraFirstLineIndent);
			}
		
			// 段落行距
			if (AttributeTextBuilder.containsAttrSafe(attrID, -322) || AttributeTextBuilder.containsAttrSafe(attrID, -321)){
				int type = m.getParaLineSpaceType(attr);
				float a = m.getParaLineSpaceValue(attr);
				String av = null;
				Element LineSpaceElement = p.addElement(new QName("行距_417E", this.docNamespace));
				if (type == 1){			// 1.5倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = "1.5";
				}else if (type == 2){	// 2倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = "2";
				}else if (type == 3){			// 最小值
					LineSpaceElement.addAttribute("类型_417F","at-least");
					av = Float.toString(a);
				}else if (type == 4){		// 固定值
					LineSpaceElement.addAttribute("类型_417F","fixed");
					av = Float.toString(a);
				}else if(type == 5){		// 多倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = Float.toString(a);
				}else{							// 单倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = "1";
				}
				LineSpaceElement.addAttribute("值_4108",av);
			}
	
			// 段前距
			Element beforeElement = null;
			if (AttributeTextBuilder.containsAttrSafe(attrID, -324)){
				beforeElement = DocumentHelper.createElement(new QName("段前距_4181", this.docNamespace));
				// Auto spacing needs both key -309 and getParaIsBeforeSpaceAuto; otherwise a
				// negative value is written as 0. The after spacing below follows the same rule
				// with key -308.
				if (AttributeTextBuilder.containsAttrSafe(attrID, -309) && m.getParaIsBeforeSpaceAuto(attr)) {
					beforeElement.addElement(new QName("自动_4182", this.docNamespace));
				} else {
					float v = m.getParaBeforeSpace(attr);
					if (v < 0.0f) v = 0.0f;

					String value = null;
					Element beforeValueElement = null;
					if (m.isParaBeforeSpaceByChar(attr)) {
						beforeValueElement = beforeElement.addElement(new QName("相对值_4184", this.docNamespace));
						value = Float.toString(v);
					} else {
						beforeValueElement = beforeElement.addElement(new QName("绝对值_4183", this.docNamespace));
						value = Float.toString(v);
					}
					beforeValueElement.addText(value);
				}
			}
			
			// 段后距
			Element afterElement = null;
			if(AttributeTextBuilder.containsAttrSafe(attrID, -323)){
				afterElement = DocumentHelper.createElement(new QName("段后距_4185", this.docNamespace));
				if(AttributeTextBuilder.containsAttrSafe(attrID, -308) && m.getParaIsAfterSpaceAuto(attr)){
					afterElement.addElement(new QName("自动_4182", this.docNamespace));
				} else {
					float v = m.getParaAfterSpace(attr);
					if (v < 0.0f) v = 0.0f;
					
					String value = null;
					Element afterValueElement = null;
					if(m.isParaAfterSpaceByChar(attr)){
						afterValueElement = afterElement.addElement(new QName("相对值_4184", this.docNamespace));
						value = Float.toString(v);
					} else {
						afterValueElement = afterElement.addElement(new QName("绝对值_4183", this.docNamespace));
						value = Float.toString(v);
					}
					afterValueElement.addText(value);
				}
			}
	
			if (beforeElement != null || afterElement != null) {
				Element spaceElement = p.addElement(new QName("段间距_4180", this.docNamespace));
				if (beforeElement != null) spaceElement.add(beforeElement);
				if (afterElement != null) spaceElement.add(afterElement);
			}

			// 自动编号信息
			int seqNum = -1;
			int bulletLevel = -1;
			int startNum = -1;
			// A visible, existing list at level 0 to 8 sets bulletLevel. A compact list also
			// records its restart value from row 53 plus level, once per list index. A hidden or
			// missing list falls back to the base set's list when the base does not hide it. A
			// level out of range is written as level 0.
			if (AttributeTextBuilder.containsAttrSafe(attrID, -10) || AttributeTextBuilder.containsAttrSafe(attrID, -54) || flagHideBullet == true) {
				int index = m.getBNIndex(attr);
				// 类型 52 为编号定义
				RangeStyle bulletStyle = (RangeStyle) this.attrSet.getObject(52, index);
				if (index > -1 && bulletStyle != null && !(m.isHideBulletNumber(attrID))) {
					bulletLevel = m.getBNLevel(attrID);
					if (bulletLevel >= 0 && bulletLevel <= 8) {
						if (bulletStyle.isCompact()) {
							if (backgroundWriter == null) backgroundWriter = new IntArrayList();

							if (!backgroundWriter.contains(index)) {
								backgroundWriter.add(index);

								// 类型 53 起为各级编号的起始信息
								emo.simpletext.style.TextStyle ts = (emo.simpletext.style.TextStyle) this.attrSet.getObject(53 + bulletLevel, index);
								if (ts != null) {
									startNum = ts.getLevel();
									if (startNum < 0) startNum = 0;
								}
							}
						}
						
						seqNum = index;
					} else {
						bulletLevel = -1;
					}
				} else {	// 使用基准属性中的编号
					if (!m.isHideBulletNumber(attrCollector)) {
						index = m.getBNIndex(attrCollector);
						if (index > -1 && this.attrSet.getObject(52, index) == null) {
							index = -1;
						}
					}
				}
				
				seqNum = index;
			}
			
			// refNum is the list's position in bulletRefSet, so the nth distinct list gets bn n,
			// e.g. lists 7, 3, 7 give bn0, bn1, bn0. writeNumbering writes the definitions in that
			// order.
			if (seqNum > -1) {
				if (this.bulletSeqCounter == 0) {
					this.bulletRefSet = new IntArrayList();
				}
				
				
				int refNum = this.bulletRefSet.indexOf(seqNum);
				if (refNum == -1) {
					this.bulletRefSet.add(seqNum);
					refNum = this.bulletSeqCounter++;
				}

				Element bnElement = p.addElement(new QName("自动编号信息_4186", this.docNamespace));
				String v = ColorUtil.makeId("bn", refNum);
				bnElement.addAttribute("编号引用_4187", v); // 编号引用

				v = Integer.toString(bulletLevel + 1);
				bnElement.addAttribute("编号级别_4188", v); // 多级符号的级别，从 1 开始
				
				if (startNum > -1) {
					bnElement.addAttribute("是否重新编号_4189", "true");
					bnElement.addAttribute("起始编号_4152", Integer.toString(startNum));					
				}
			}
			
			// 孤行控制
			if (AttributeTextBuilder.hasAttrMask(attrID, -319, 64)) {
				Element isIsolatedControl = p.addElement(new QName("孤行控制_418A", this.docNamespace));
				String v = m.isIsolatedParaControl(attr) ? "1" : "0";
				isIsolatedControl.addText(v);
			}
				
			// 是否段中不分页
			if(AttributeTextBuilder.hasAttrMask(attrID, -319, 128)){
				Element isNoNewPageInParaControl = p.addElement(new QName("是否段中不分页_418C", this.docNamespace));
				String v = Boolean.toString(m.isNoNewPageInPara(attr));
				isNoNewPageInParaControl.addText(v);
			}
	
			// 是否与下段同页
			if(AttributeTextBuilder.hasAttrMask(attrID, -319, 256)){
				Element isInSamePageWithNextParaControl = p.addElement(new QName("是否与下段同页_418D", this.docNamespace));
				String v = Boolean.toString(m.isInSamePageWithNextPara(attr));
				isInSamePageWithNextParaControl.addText(v);
			}

			// 是否段前分页
			if(AttributeTextBuilder.hasAttrMask(attrID, -319, 512)){
				Element isNewPageBeforeParaControl = p.addElement(new QName("是否段前分页_418E", this.docNamespace));
				String v = Boolean.toString(m.isNewPageBeforePara(attr));
				isNewPageBeforeParaControl.addText(v);
			}
		
			// 段落的边框、边距信息
			short[] setting = m.getBorderSetting(attr);
			Element paraLeftBorder = null, paraAboveBorder = null, paraRightBorder = null, paraBelowBorder = null;
			
			// Borders set one by one (keys 49, 47, 50, 48) are written left, top, right, bottom
			// with their distances. Without any of them, key 151 writes all four sides.
			boolean hasBorder = false;
			if(AttributeTextBuilder.containsAttrSafe(attrID, 49)){
				hasBorder = true;
				paraLeftBorder = DocumentHelper.createElement(new QName("左_C613", this.borderNamespace));
				writeBorder(paraLeftBorder, m.getParaLeftBorder(attr), m.getBorderDistanceLeft(setting, true)); 
			}
			if(AttributeTextBuilder.containsAttrSafe(attrID, 47)){
				hasBorder = true;
				paraAboveBorder = DocumentHelper.createElement(new QName("上_C614", this.borderNamespace));
				writeBorder(paraAboveBorder, m.getParaAboveBorder(attr), m.getBorderDistanceTop(setting, true)); 
			}
			if(AttributeTextBuilder.containsAttrSafe(attrID, 50)){
				hasBorder = true;
				paraRightBorder = DocumentHelper.createElement(new QName("右_C615", this.borderNamespace));
				writeBorder(paraRightBorder, m.getParaRightBorder(attr), m.getBorderDistanceRight(setting, true)); 
			}
			if(AttributeTextBuilder.containsAttrSafe(attrID, 48)){
				hasBorder = true;
				paraBelowBorder = DocumentHelper.createElement(new QName("下_C616", this.borderNamespace));
				writeBorder(paraBelowBorder, m.getParaBelowBorder(attr), m.getBorderDistanceBottom(setting, true));
			}
			
			if (hasBorder) {
				Element borderElement = p.addElement(new QName("边框_4133", this.docNamespace));
				String shadowType = m.getBorderHasShadow(setting)?"right-bottom":"none";
				borderElement.addAttribute("阴影类型_C645",shadowType);
				if(paraLeftBorder != null)borderElement.add(paraLeftBorder);
				if(paraAboveBorder != null)borderElement.add(paraAboveBorder);
				if(paraRightBorder != null)borderElement.add(paraRightBorder);
				if(paraBelowBorder != null)borderElement.add(paraBelowBorder);
			} else if(AttributeTextBuilder.containsAttrSafe(attrID, 151)) {
				Element borderElement = p.addElement(new QName("边框_4133", this.docNamespace));
				String shadowType = m.getBorderHasShadow(setting)?"right-bottom":"none";
				borderElement.addAttribute("阴影类型_C645",shadowType);
				
				writeBorder(borderElement.addElement(new QName("左_C613", this.borderNamespace)),					 
					m.getParaLeftBorder(attr), m.getBorderDistanceLeft(setting, true));
				writeBorder(borderElement.addElement(new QName("上_C614", this.borderNamespace)),
					m.getParaAboveBorder(attr), m.getBorderDistanceTop(setting, true));
				writeBorder(borderElement.addElement(new QName("右_C615", this.borderNamespace)),
					m.getParaRightBorder(attr), m.getBorderDistanceRight(setting, true));
				writeBorder(borderElement.addElement(new QName("下_C616", this.borderNamespace)),
					m.getParaBelowBorder(attr), m.getBorderDistanceBottom(setting, true));
			}
			
			// Shading and tabs are handled for every paragraph and write nothing when empty.
			writeShading(p, m.getParaShading(attr)); 
			writeTabStops(p, attr);

			// 是否对齐网格
			if (AttributeTextBuilder.hasAttrMask(attrID, -320, 32)) {
				Element isSnap2GridControl = p.addElement(new QName("是否对齐网格_4190", this.docNamespace));
				String w = Boolean.toString(m.isParaSnapToGrid(attr));
				isSnap2GridControl.addText(w);
			}
			// 是否取消断字
			if(AttributeTextBuilder.hasAttrMask(attrID, -319, 2048)){
				Element isIsolatedParaControl = p.addElement(new QName("是否取消断字_4192", this.docNamespace));
				String v = Boolean.toString(m.isNoDispartWord(attr));
				isIsolatedParaControl.addText(v);
			}
			// 是否取消行号
			if(AttributeTextBuilder.hasAttrMask(attrID, -319, 1024)) {
				Element isNoLinenumber = p.addElement(new QName("是否取消行号_4193", this.docNamespace));
				String v = Boolean.toString(m.isNoLinenumber(attr));
				isNoLinenumber.addText(v);
			}
			// 是否允许单词断字
			if(AttributeTextBuilder.hasAttrMask(attrID, -318, 128)){
				Element allowEnglishNewLineInWord = p.addElement(new QName("是否允许单词断字_4194", this.docNamespace));
				String v = Boolean.toString(m.isAllowEnglishNewLineInWord(attr));
				allowEnglishNewLineInWord.addText(v);

			}
			// 是否行首尾标点控制
			if(AttributeTextBuilder.hasAttrMask(attrID, -318, 256)){
				Element isPunctationControl = p.addElement(new QName("是否行首尾标点控制_4195", this.docNamespace));
				String v = Boolean.toString(m.isAllowPunctuationOverflow(attr));
				isPunctationControl.addText(v);
			}

			// 是否行首标点压缩
			if(AttributeTextBuilder.hasAttrMask(attrID, -318, 512)){
				Element isStartPunctationCut = p.addElement(new QName("是否行首标点压缩_4196", this.docNamespace));
				String v = Boolean.toString(m.isAllowLineStartPuncuationCompress(attr));
				isStartPunctationCut.addText(v);
			}
			// 是否采用中文习惯首尾字符
			if(AttributeTextBuilder.hasAttrMask(attrID, -318, 64)){
				Element isControlHeadAndEndChar =  p.addElement(new QName("是否采用中文习惯首尾字符_4197", this.docNamespace));
				String v = Boolean.toString(m.isControlStartEndChar(attr));
				isControlHeadAndEndChar.addText(v);
			}
			// 是否自动调整中英文字符间距
			if(AttributeTextBuilder.hasAttrMask(attrID, -318, 1024)){
				Element isAdjustCnulnSpace = p.addElement(new QName("是否自动调整中英文字符间距_4198", this.docNamespace));
				String v = Boolean.toString(m.isAutoFitChineseEnglishSpace(attr));
				isAdjustCnulnSpace.addText(v);
			}
			// 是否自动调整中文与数字间距
			if(AttributeTextBuilder.hasAttrMask(attrID, -318, 2048)){
				Element isAutoFixCnNumberInterval = p.addElement(new QName("是否自动调整中文与数字间距_4199", this.docNamespace));
				String v = Boolean.toString(m.isAutoFitChineseNumberSpace(attr));
				isAutoFixCnNumberInterval.addText(v);
			}
			// 是否有网格自动调整右缩进
			if(AttributeTextBuilder.hasAttrMask(attrID, -320, 16)){
				Element isFixRightIndent = p.addElement(new QName("是否有网格自动调整右缩进_419A", this.docNamespace));
				String v = Boolean.toString(m.isAutoFitRightIndentToGrid(attr));
				isFixRightIndent.addText(v);
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	/**
	 * 写字符属性
	 */
	public void writeCharProperties(Element parent, AttributeSet2 attr, boolean isInRunCell) {
		// Adds the 句属性 and picks the base set for comparisons: attrCollector, or in mode 1 outside
		// autoSize the run's own character style (cached in styleCache) together with a 式样引用 to
		// it.
		Element e = parent.addElement(new QName("句属性_4158", this.docNamespace));
		AttributeSet2 base = attrCollector;
		if (exportMode == 1 && !autoSize) {
			if (AttributeUtils.hasAttribute(attr, -307, this.layoutContext)) {
				int id = this.styleManager.getBasedStyle(attr);
				if (id > -1) {
					base = (AttributeSet2) this.styleCache.get(id);
					if (base == null) {
						base = new SimpleAttributeSet(this.styleManager.getStyle(id));
						this.styleCache.put(id, base);
					}
					
					e.addAttribute("式样引用_417B", ColorUtil.makeId("id", id));
				}
			}
		}

		writeCharProperties(e, attr, base, isInRunCell);
	}

	public void exportComposeElement(Element parent, ComposeElement elem, int elemType, String shapeId) {
		// Writes a composed element such as a note body or comment between pushState and popState,
		// so its ranges, revisions and field boundaries do not leak into the surrounding text.
		// filterRange limits the boundaries to the element's offsets.
		this.pushState(elemType);		
		this.filterRange(elem.getStartOffset(this.layoutContext), elem.getEndOffset(this.layoutContext));
		this.writeComposeElementXml(parent, elem, shapeId);
		this.popState();
	}

	public void writeComposeElementXml(Element parent, ComposeElement elem, String shapeId) {
		try {
			// Streams the element's paragraphs to a temporary file in the work folder and adds a
			// #RefFile@noEncode text holding its path to parent instead of the content. With a
			// shapeId, paragraphs get ids shapeId + p + n, e.g. s1p0, s1p1.
			File f = FileUtil2.createTempFile(this.namePrefix, ".tmp");
			EXMLWriter xmlWriter = new EXMLWriter(new FileOutputStream(f), "UTF-8");
			int start = elem.getStartParaRow(this.layoutContext);
			int end = elem.getEndParaRow(this.layoutContext);
			DoorsRecord rec = elem.getSheet();
			int shapeCount = 0;

			for (int i = start; i < end; i++) {
				// The last paragraph is written with hasShading set, which writeText uses to close
				// an open range at its mark.
				if (i == end - 1) {
					this.hasShading = true;
				}
				
				if (shapeId == null) {
					this.writeParagraph(parent, rec.getRow(i), rec.rowLength(i), null, xmlWriter);
				} else {
					StringBuffer sb = new StringBuffer(shapeId).append("p").append(shapeCount++);
					this.writeParagraph(parent, rec.getRow(i), rec.rowLength(i), sb.toString(), xmlWriter);
				}
			}
			
			this.hasShading = false;

			String ref = "#RefFile@noEncode" + f.getPath();
			parent.addText(ref);
			xmlWriter.flush();
			xmlWriter.close();

		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}
	/** 已写出重新编号信息的编号索引 */
	private IntArrayList backgroundWriter;
	
	/** 已引用的编号索引 */
	private IntArrayList bulletRefSet;
    public Element styleSetElement;
    public Namespace extensionNamespace;
    public Document document;
    private Element fontSetElement;
    private Element extensionRoot;
    private IntArrayList fieldStarts;
    private IntArrayList allStarts;
    private IntArrayList allEnds;
    protected int[] exportedStyleIds;
    protected Vector<Long> commentStartOffsets;
    protected Vector<Long> commentEndOffsets;
    private int paragraphCount;
    /**
     * Set by writeComments when it recorded comment offsets; writeRevisionEnd clears it when the
     * last comment end is written.
     */
    private boolean hasComments;
    /**
     * Set by writeComments around each comment export so writeParagraph skips the comment's first
     * leaf.
     */
    private boolean skipCommentMark;
    private int numberingCount;
    private IntArrayList numberingIds;

    public void writeParagraph(Element parentElement, Object[] stmt, int tot, String pid, EXMLWriter sink) throws IOException {
        // Writes one paragraph row. stmt[0] is the Paragraph and stmt[1] to stmt[tot-1] are its
        // leaves, up to the first null. A paragraph with a table marker is written as a table
        // instead. With a sink, the finished 段落 is written to it and detached.
        if (stmt == null || stmt[0] == null) {
            return;
        }

        if (TableUtils.hasTableMarker((Paragraph) stmt[0], this.layoutContext)) {
            writeTable(parentElement, stmt, sink);
            return;
        }

        Element paragrahpElement = parentElement.addElement(new QName("段落_416B", this.docNamespace));
        if (pid != null) {
            paragrahpElement.addAttribute("标识符_4169", pid);
        }

        Paragraph p = (TextRangeElement) stmt[0];
        this.currentAttributes = p.getAttributes();

        boolean flag = true; //是否要保存段落属性
        int[] revision = this.styleManager.getRevision(p);
        if (revision != null) {
            short[] attrs2 = p.getAttributesForFC(this.layoutContext); //取非默认属性
            // A paragraph format revision (second int 17) writes the old properties from the
            // stored style, a format revision start, the merged new properties and the end; the
            // plain properties are then skipped.
            if (revision[1] == 17) {
                int styleId = AttrUtil.getAttr(this.currentAttributes.getOtherAttr(), 16362);
                short[] attrs = this.attributeStore.getShorts(268435469, styleId);
                SimpleAttributeSet styleAttr;
                if (attrs != null && attrs.length > 0) {
                    styleAttr = new SimpleAttributeSet(attrs);
                } else {
                    styleAttr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                }
                writeParagraphProperties(paragrahpElement, styleAttr, false);
                writeRevisionStart(paragrahpElement, revision[0],
                        CellUtil.formatIsoDateTime(this.styleManager.getRevisionTime(revision, 0)), 12);
                short[] inline = AttrUtil.mergeAttrArray(attrs2,
                        AttributeUtils.diffAttributes(attrs2, attrs, this.attrCollector.getAttributes(this.layoutContext), this.layoutContext));
                SimpleAttributeSet s = new SimpleAttributeSet(inline);
                writeParagraphProperties(paragrahpElement, s, true);
                addRevisionEnd(paragrahpElement, this.currentLevel); // choice: closes the revision writeRevisionStart numbered, as writeRevisionMark does
                flag = false;
            }
        }

        if (flag) writeParagraphProperties(paragrahpElement, this.currentAttributes, false);
        // elementCount restarts for each paragraph.
        this.elementCount = 0;

        this.paragraphCount++;
        int length;
        long last;
        last = p.getStartOffset(this.layoutContext);
        Element pre = paragrahpElement;
        // last tracks the document offset of each leaf so writeContent can match pending marks;
        // the last leaf sets hasBorder for the paragraph mark.
        for (int j = 1; j < tot && stmt[j] != null; j++) {
            if (j == tot - 1 || stmt[j + 1] == null) {
                this.hasBorder = true;
            }
            final TextLeafElement lel = (TextLeafElement) stmt[j];
            // In a comment export the first leaf is not written, and its length plus one is added
            // to the offset.
            if (this.skipCommentMark) {
                // while exporting a comment the first leaf is skipped instead of written
                j = 2;
                this.skipCommentMark = false;
                length = (int) lel.getLength(this.layoutContext) + 1;
            } else {
                pre = writeContent(pre, lel, last, lel.getText());
                length = (int) lel.getLength(this.layoutContext);
            }
            last += length;
        }
        this.hasBorder = false;
        if (sink != null) {
            sink.write(paragrahpElement);
            sink.flush();
            paragrahpElement.detach();
        }
    }

    public void writeBorder(Element parentElement, short[] attags, float maxExtent) {
        // No border data writes line type none only. Otherwise line and dash come from
        // writeLineAndDash, width and distance are written when not negative (so -1 leaves the
        // distance out), and the color is always written.
        if (attags == null || attags.length == 0) {
            parentElement.addAttribute("线型_C60D", "none");
            return;
        }
        this.writeLineAndDash(parentElement, this.styleManager.getBorderLineType(attags));
        float b_W = this.styleManager.getBorderWidth(attags);
        if (b_W >= 0) parentElement.addAttribute("宽度_C60F", Float.toString(b_W));
        if (maxExtent >= 0) parentElement.addAttribute("边距_C610", Float.toString(maxExtent));
        g rgb = this.styleManager.getBorderColor(attags);
        parentElement.addAttribute("颜色_C611", ColorUtil.toColorString(rgb));
    }

    public abstract boolean usesExtension();

    public Element createExtensionElement(String fname) {

        // Creates the extension part on first use, then adds one 扩展 with software name, version
        // and a 扩展内容 holding 路径 fname. The returned 内容 element is where callers put the extension
        // data.
        if (this.document == null) {
            this.extensionNamespace = new Namespace("扩展", "http://schemas.uof.org/cn/2009/extend");
            this.document = DocumentHelper.createDocument();

            this.extensionRoot = this.document.addElement(new QName("扩展区_B200", this.extensionNamespace));
            this.extensionRoot.add(this.xsiNamespace);
            this.extensionRoot.addAttribute(new QName("schemaLocation", this.xsiNamespace), "http://schemas.uof.org/cn/2009/extend D:\\UOF\\uof2_schema\\扩展区.xsd");
        }
        Element e = this.extensionRoot.addElement(new QName("扩展_B201", this.extensionNamespace));
        Element ext = e.addElement(new QName("软件名称_B202", this.extensionNamespace));
        ext.addText("Sample Suite");
        ext = e.addElement(new QName("软件版本_B203", this.extensionNamespace));
        ext.addText("2013");
        ext = e.addElement(new QName("扩展内容_B204", this.extensionNamespace));

        e = ext;
        ext = e.addElement(new QName("路径_B205", this.extensionNamespace));
        ext.addText(fname);
        e = e.addElement(new QName("内容_B206", this.extensionNamespace));
        return e;
    }

    public void initFlags() {
        // Must run after attrSet is set. Rows 86 and 91 decide whether writeTextRun looks for
        // linked objects and work tables, and the shape writer is created with this writer.
        this.hasRangeFlag = this.attrSet.rowLength(86) > 0;
        this.hasTableFlag = this.attrSet.rowLength(91) > 0;
        this.frameHelper = new ShapeExporter(this);
    }

    /*
     * Maps a border line type to the indexes of "线型" and "虚实"; -1 leaves the attribute out.
     */
    public void writeLineAndDash(Element pe, int type) {
        int line, dash;

        if (type >= 0) {
            switch (type) {
                case 1:
                    line = 1;
                    dash = 2;
                    break;
                case 2:
                    line = 6;
                    dash = 2;
                    break;
                case 3:
                    line = 1;
                    dash = 3;
                    break;
                case 4:
                    line = 1;
                    dash = 4;
                    break;
                case 5:
                    line = 1;
                    dash = 7;
                    break;
                case 6:
                case 7:
                    line = 2;
                    dash = -1;
                    break;
                case 8:
                case 11:
                case 14:
                    line = 4;
                    dash = -1;
                    break;
                case 9:
                case 12:
                case 15:
                    line = 3;
                    dash = -1;
                    break;
                case 10:
                case 13:
                case 16:
                    line = 5;
                    dash = -1;
                    break;
                case 17:
                    line = 1;
                    dash = 8;
                    break;
                case 18:
                    line = 2;
                    dash = 8;
                    break;
                default:
                    line = 1;
                    dash = -1;
                    break;
            }
        } else {
            line = 0;
            dash = -1;
        }
        //线型
        if (line >= 0 && line < 7) {
            pe.addAttribute("线型_C60D", UofConstants.borderStyles[line]);
        }
        //虚实
        if (dash >= 0 && dash < 9) {
            pe.addAttribute("虚实_C60E", UofConstants.dashStyles[dash]);
        }
    }

    public void initCollections() {
        // Creates the boundary lists and fills the all-* lists once from row 64; filterRange later
        // copies the part that falls inside a range.
        this.fieldBoundaries = new Vector<Long>();
        this.attrWriter = new IntArrayList(); // choice: the boundary-kind list beside fieldBoundaries/fieldCodes/fieldFlags (pushState, popState, filterRange)
        this.fieldCodes = new IntArrayList();
        this.fieldFlags = new Vector<Boolean>();
        this.allOffsets = new Vector<Long>();
        this.allStarts = new IntArrayList();
        this.allEnds = new IntArrayList();
        this.allFlags = new Vector<Boolean>();
        this.entryStack = new Vector<NodeInfo>();
        this.collectRanges(this.allOffsets, this.allStarts, this.allEnds, this.allFlags, 64); // choice: collectRanges reads the field ranges of object row 64 into these four lists (same parameters, called nowhere else), as TableWriter's twin insertFieldRanges(..., 64)
    }

    public void writeFonts() {
        // Declares each font in fontList as a 字体声明 in 字体集, in index order so ids match
        // getFontResourceId, and adds its panose and signature data to an extension element for
        // 式样集/字体集. The similar family is written only when it differs from the name.
        Element fontsetElemet = this.createExtensionElement("式样集/字体集");

        String alias = "名称_9903";
        for (int i = 0, n = this.fontList.size(); i < n; i++) {
            FontDescriptor fonts = this.fontList.get(i);
            String name = fonts.getFamilyName();
            String ref = ColorUtil.makeId("font_", i);

            Element fontElementFactory = this.fontSetElement;
            fontElementFactory = fontElementFactory.addElement(new QName("字体声明_990D", this.bodyNamespace));
            fontElementFactory.addAttribute("标识符_9902", ref);
            fontElementFactory.addAttribute(alias, name);
            String s = fonts.getSimilarFamily();
            if (s != null && !s.equals(name)) {
                fontElementFactory.addAttribute("替换字体_9904", s);
            }
            byte familyCode = fonts.getFamily();
            fontElementFactory = fontElementFactory.addElement(new QName("字体族_9900", this.bodyNamespace));
            fontElementFactory.addText(ColorUtil.fontFamilyName(familyCode));
            byte panose[] = fonts.getPanose();
            byte signature[] = fonts.getExtraData();
            fontElementFactory = fontsetElemet.addElement(new QName("字体信息_F001", this.extensionNamespace));
            fontElementFactory.addAttribute("标识符引用_F002", ref);
            // The first signature byte is written unsigned, since the 0xFF mask drops sign
            // extension: -1 gives 255.
            if (signature != null && signature.length > 0) {
                fontElementFactory.addAttribute("编码集_F003", Integer.toString(0xFF & (int) signature[0]));
            }

            if (panose != null && panose.length >= 10) {
                Element fa = fontElementFactory.addElement(new QName("panose信息_F004", this.extensionNamespace));
                fa.addAttribute("族类_F005", Byte.toString(panose[0]));
                fa.addAttribute("线型_F006", Byte.toString(panose[1]));
                fa.addAttribute("粗细度_F007", Byte.toString(panose[2]));
                fa.addAttribute("比例_F008", Byte.toString(panose[3]));
                fa.addAttribute("对比度_F009", Byte.toString(panose[4]));
                fa.addAttribute("笔画变化_F00A", Byte.toString(panose[5]));
                fa.addAttribute("笔画类型_F00B", Byte.toString(panose[6]));
                fa.addAttribute("字形_F00C", Byte.toString(panose[7]));
                fa.addAttribute("中线_F00D", Byte.toString(panose[8]));
                fa.addAttribute("水平高度_F00E", Byte.toString(panose[9]));
            }
            // More than 24 signature bytes are read as six four-byte groups starting at index 1.
            if (signature != null && signature.length > 24) {
                Element as = fontElementFactory.addElement(new QName("signature信息_F00F", this.extensionNamespace));

                as.addAttribute("编码范围1_F010", Integer.toString(ByteUtil.toInt(signature[1], signature[2], signature[3], signature[4])));
                as.addAttribute("编码范围2_F011", Integer.toString(ByteUtil.toInt(signature[5], signature[6], signature[7], signature[8])));
                as.addAttribute("编码范围3_F012", Integer.toString(ByteUtil.toInt(signature[9], signature[10], signature[11], signature[12])));
                as.addAttribute("编码范围4_F013", Integer.toString(ByteUtil.toInt(signature[13], signature[14], signature[15], signature[16])));
                as.addAttribute("代码页1_F014", Integer.toString(ByteUtil.toInt(signature[17], signature[18], signature[19], signature[20])));
                as.addAttribute("代码页2_F015", Integer.toString(ByteUtil.toInt(signature[21], signature[22], signature[23], signature[24])));

            }
        }
    }

    /**
     * 写用户集
     */
    protected void writeUsers() {
        // Writes a 用户 for each non-null name in object (19, 0) with id auth plus its index. Null
        // entries leave gaps, so ids keep matching the author indices used by revisions and
        // comments.
        String users[] = (String[]) this.docAccess.getObject(19, 0);
        if (users == null || users.length == 0) return;

        Element userset = this.rootElement.addElement(new QName("用户集_B667", this.revisionNamespace));

        String ID = "标识符_4100", name = "姓名_41DC";
        for (int i = 0, n = users.length; i < n; i++) {
            if (users[i] == null) continue;
            Element user = userset.addElement(new QName("用户_B668", this.revisionNamespace));
            user.addAttribute(ID, ColorUtil.makeId("auth", i));
            user.addAttribute(name, users[i]);
        }
    }

    /**
     * 写批注集
     */
    protected void writeComments() {

        // Writes the comment set and records each comment's id, start and end offsets, which
        // writeTextWithMarks and writeRevisionEnd later turn into range marks around the commented
        // text. Each body is exported in a nested state of type 5 with its first leaf skipped.
        Object comments[] = this.attrSet.getObjects(65);
        if (comments == null) return;

        Element commentSet = this.rootElement.addElement(new QName("批注集_B669", this.revisionNamespace));
        this.commentStartOffsets = new Vector<Long>();
        this.commentEndOffsets = new Vector<Long>();
        this.commentRefs = new Vector<String>();
        this.commentRefIds = new Vector<String>();

        int commentCount = 0;
        for (int i = 0, n = comments.length; i < n; i++) {
            if (comments[i] == null) continue;
            final EditableObject commentInfo = (EditableObject) comments[i];
            final SolidObjectEditor content = commentInfo.getContent();
            if (content == null || !(content instanceof TextObject)) continue;

            final ComposeElement field = ((TextObject) content).getRange();
            if (field == null) continue;

            final Element commentElement = commentSet.addElement(new QName("批注_B66A", this.revisionNamespace));
            // The id uses the comment's index in the object row, not the count written, so skipped
            // entries leave gaps.
            final String rf = ColorUtil.makeId("cmt_", i);
            this.commentRefs.add(rf);
            this.commentRefIds.add(rf);
            commentElement.addAttribute("区域引用_41CE", rf);
            commentElement.addAttribute("作者_41DD", ColorUtil.makeId("auth", commentInfo.getAuthorIndex()));
            commentElement.addAttribute("日期_41DE", CellUtil.formatIsoDateTime(commentInfo.getDate()));
            commentCount++;
            final Object paragraphObj = this.attrSet.getObject(field.getStartParaRow(layoutContext), 1);
            if (paragraphObj != null) {
                final String text = ((Paragraph) paragraphObj).getText();
                if (text != null) {
                    // Initials are taken between [ and the last two characters, and in mode 1 the
                    // digits of the running count are cut as well. E.g. "[AB1]x" with count 1 in
                    // mode 1 gives start 1 and end 4 - 1 = 3, so AB.
                    int start = text.indexOf("[") + 1;
                    if (start > 0) {
                        int end = text.length() - 2;
                        if (this.exportMode == 1) end -= Integer.toString(commentCount).length();
                        if (start < end && end <= text.length()) {
                            commentElement.addAttribute("作者缩写_41DF", text.substring(start, end));
                        }
                    }
                }
            }
            long st = this.layoutContext.getPosition(commentInfo.getStartPosition()), ed = this.layoutContext.getPosition(commentInfo.getEndPosition());
            // Reversed positions are swapped, and a negative start is clamped to 0, followed by a
            // negative end.
            if (ed < st) {
                long temp = st;
                st = ed;
                ed = temp;
            }
            if (st < 0) {
                st = 0;
                if (ed < 0) ed = 0;
            }
            this.commentStartOffsets.add(st); //批注在文档中的起始位
            this.commentEndOffsets.add(ed); //批注在文档中的终止位
            this.skipCommentMark = true;
            this.exportComposeElement(commentElement, field, 5, null);
            this.skipCommentMark = false;
        }
        if (this.commentStartOffsets.size() > 0) this.hasComments = true;
    }

    /**
     * 写自动编号
     */
    public void writeNumbering() {
        try {
            if (this.bulletSeqCounter == 0) return; // choice: writeParaProperties hands out the "bn" references from bulletRefSet/bulletSeqCounter
            // bulletSeqCounter is read again on every pass, so a parent appended inside the loop is
            // also written in this same call.
            for (int i = 0; i < this.bulletSeqCounter; i++) {
                // Writes one 自动编号 per list reference handed out by writeParaProperties, with id bn
                // plus its position. A parent list not yet referenced is appended and gets the
                // next position.
                int index = this.bulletRefSet.at(i);

                final RangeStyle sty = (RangeStyle) this.attrSet.getObject(52, index);
                if (sty == null) continue;

                Element newBulletElement = this.styleSetElement.addElement(new QName("自动编号_4124", this.docNamespace));
                String id = ColorUtil.makeId("bn", i);
                newBulletElement.addAttribute("标识符_4100", id);
                newBulletElement.addAttribute("名称_4122", id); //与标识符一致

                int parentIndex = sty.getIndex();
                if (parentIndex >= 0 && this.attrSet.getObject(52, parentIndex) != null) {
                    // k is the parent's position in bulletRefSet, and that position gives the
                    // parent's "bn" id. An appended parent takes the next free position.
                    int k = this.bulletRefSet.indexOf(parentIndex);
                    if (k == -1) {
                        // the parent is appended, so this loop writes it as well
                        this.bulletRefSet.append(parentIndex);
                        k = this.bulletSeqCounter++;
                    }
                    newBulletElement.addAttribute("父编号引用_4123", ColorUtil.makeId("bn", k));
                }

                newBulletElement.addAttribute("是否多级编号_4125", Boolean.toString(sty.getPriority() == 0)); // choice: the value the UOF 1.1 writer tests for 多级编号 (bullet.getPriority() == 0)

                // A tabbed list writes level 1 only; others write nine levels. Each level falls
                // back to the level 0 style and is skipped when neither exists.
                int maxLevel = (sty.isTabbed() ? 1 : 9);
                for (int k = 0; k < maxLevel; k++) {
                    //级别没有样式时用0级的样式
                    emo.simpletext.style.TextStyle levelStyle = (emo.simpletext.style.TextStyle) this.attrSet.getObject(k + 53, index);
                    if (levelStyle == null)
                        levelStyle = (emo.simpletext.style.TextStyle) this.attrSet.getObject(53, index);
                    if (levelStyle == null) continue;
                    Element levelElement = newBulletElement.addElement(new QName("级别_4112", this.docNamespace));
                    levelElement.addAttribute("级别值_4121", Integer.toString(k + 1)); //第几级别

                    byte a = levelStyle.getSpacingMode(); // choice: the loader keeps 编号对齐方式 in the spacing mode and 尾随字符 in the kind
                    // Out-of-range alignment and follow-character codes fall back to entry 0.
                    if (a < 0 || a >= UofConstants.cellHorizontalAlignments.length) a = 0;
                    levelElement.addElement(new QName("编号对齐方式_4113", this.docNamespace))
                            .addText(UofConstants.cellHorizontalAlignments[a]);

                    a = levelStyle.getKind(); //后随字符
                    if (a < 0 || a >= UofConstants.followCharacters.length) a = 0;
                    levelElement.addElement(new QName("尾随字符_4114", this.docNamespace))
                            .addText(UofConstants.followCharacters[a]);

                    boolean symbol = levelStyle.getType() == 23; //项目符号
                    if (symbol && !levelStyle.isPictureBullet()) {
                        levelElement.addElement(new QName("项目符号_4115", this.docNamespace))
                                .addText(String.valueOf(levelStyle.getChars()));
                    }

                    // The size percent goes to writeFont as relative size. Without font ids, mode
                    // 2 still writes the size alone when positive.
                    int size = levelStyle.getSizePercent();
                    short fnts[] = levelStyle.getStyleIds(); // choice: where this writer's loader (AbstractDocumentLoader 符号字体_4116) keeps the symbol font
                    if (fnts != null && fnts.length > 0) {
                        Element fe = levelElement.addElement(new QName("符号字体_4116", this.docNamespace));
                        this.writeFont(fe, fnts, null, size);
                    } else if (this.exportMode == 2 && size > 0) {
                        levelElement.addElement(new QName("符号字体_4116", this.docNamespace))
                                .addElement(new QName("字体_4128", this.docNamespace))
                                .addAttribute("相对字号_412E", Integer.toString(size));
                    }

                    int styleId = levelStyle.getSequence();
                    if (this.exportMode == 1 && styleId != -1) {
                        int[] ids = this.defaultMargins; // choice: the exported style index list (19, 4) that UofWordWriter.initStyleTable stores in defaultMargins; the UOF 1.1 twin reads sectionIndexes here, which DocumentXmlWriter sets from the same (19, 4); exportedStyleIds is set nowhere
                        if (ids != null) {
                            for (int j = 0, m = ids.length; j < m; j++) {
                                if (styleId == ids[j]) {
                                    levelElement.addElement(new QName("链接式样引用_4118", this.docNamespace))
                                            .addText(ColorUtil.makeId("id", styleId));
                                }
                            }
                        }
                    }

                    if (symbol) {
                        if (levelStyle.isPictureBullet()) {
                            String pic = levelStyle.getPicturePath();
                            if (pic != null && pic.length() > 0) {
                                // A relative picture path is resolved against the default storage
                                // path, and a missing file is replaced by ImageFileHelper's image
                                // for the level before it is registered.
                                if (!levelStyle.isAbsolutePath()) {
                                    pic = StoragePaths.getDefaultPath().concat(pic);
                                }
                                if (!ImageFileHelper.fileExists(pic)) {
                                    pic = ImageFileHelper.getImagePath(levelStyle, 2);
                                }
                                String ref = this.frameHelper.registerResource(pic);
                                levelElement.addElement(new QName("图片符号_411B", this.docNamespace))
                                        .addAttribute("引用_411C", ref);
                            }
                        }
                    } else {
                        byte format = levelStyle.getType();
                        // Formats -1 and 127 write no 编号格式, and an empty pattern name falls back
                        // to page number format entry 0.
                        if (format > -1 && format != 127) {
                            String dat = emo.fc.export.AbstractUofWriter.getPatternName(format);
                            if (dat.length() == 0) dat = UofConstants.pageNumberFormats[0];
                            levelElement.addElement(new QName("编号格式_4119", this.docNamespace)).addText(dat);
                        }
                        char bulletChars[] = levelStyle.getChars();
                        if (bulletChars != null && bulletChars.length > 0) {
                            // E.g. chars {0, '.', 1, ')'} give %1.%2).
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0, m = bulletChars.length; j < m; j++) {
                                // characters 0..8 stand for the level numbers %1..%9
                                if (bulletChars[j] < 0 || bulletChars[j] > 8)
                                    sb.append(bulletChars[j]);
                                else sb.append("%" + (bulletChars[j] + 1));
                            }
                            levelElement.addElement(new QName("编号格式表示_411A", this.docNamespace))
                                    .addText(sb.toString());
                        }

                    }
                    Element indentElement = levelElement.addElement(new QName("缩进_411D", this.docNamespace));
                    // E.g. left 36.0 and text indent 18.0 write 左 36.0 and 首行 18.0.
                    float value = levelStyle.getLeftIndentValue();
                    indentElement.addElement(new QName("左_410E", this.docNamespace))
                            .addElement(new QName("绝对_4107", this.docNamespace))
                            .addAttribute("值_410F", Float.toString(value));
                    indentElement.addElement(new QName("首行_4111", this.docNamespace))
                            .addElement(new QName("绝对_4107", this.docNamespace))
                            .addAttribute("值_410F", Float.toString(value - levelStyle.getRightIndentValue())); // left minus the text indent (right indent), which the loader's 首行_4111 reads back as left minus the value
                    if (!levelStyle.isFlagged()) { // the loader clears the flag when it reads 制表符位置_411E and sets it when that element is missing
                        levelElement.addElement(new QName("制表符位置_411E", this.docNamespace))
                                .addText(Float.toString(levelStyle.getFirstLineIndentValue()));
                    }
                    // A negative start number is written as 1.
                    int start = levelStyle.getLevel();
                    if (start < 0) start = 1;
                    levelElement.addElement(new QName("起始编号_411F", this.docNamespace))
                            .addText(Integer.toString(start));
                    if (levelStyle.isWrapped()) { // choice: the flag the UOF 1.1 writer writes as 正规格式
                        levelElement.addElement(new QName("是否使用正规格式_4120", this.docNamespace))
                                .addText("true");
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }
    public Document styleDocument;
    public Element styleRoot;
    public Element paragraphStyleSet;
    public Element characterStyleSet;
    public Element metaRoot;
    public Document extendDocument;
    public Element extendRoot;
    public Element contentRoot;
    public Namespace extendNamespace;
    protected Vector<String> insertDates;
    protected Vector<Long> deleteStarts;
    protected Vector<Long> deleteEnds;
    private Element fontSetRoot;
    private boolean inField;
    private IntArrayList fieldTypes;
    private IntArrayList fieldLevels;
    private int fieldCount;
    private NodeInfo currentNode;
    private Vector<NodeInfo> nodeStack;
    private Vector<Long> outerFieldStarts;
    private IntArrayList outerFieldTypes;
    private IntArrayList outerFieldLevels;
    private Vector<Boolean> outerFieldFlags;
    private int[] tableCell;
    private boolean tableMode;
    private int hyperlinkCounter;
    private AttributeSet2 stateAttrs;
    private boolean startPending;
    private boolean endPending;
    protected Vector<String> deleteDates;
    protected Vector<Long> formatStarts;
    protected Vector<Long> formatEnds;
    protected IntArrayList formatAttrIds;
    public String currentName;
    protected IntHashtable2 tempDataMap;
    protected Vector<Long> commentStarts;
    protected Vector<Long> commentEnds;
    protected Vector<String> commentAuthors;
    protected Vector<String> commentTexts;
    /** 保存的写入状态栈 */
    private Stack<PageState> stateStack;
    private int stateLevel;
    private int currentCount;
    private IntArrayList pendingIds;
    private int rangeIndex;
    private ExportCache exportCache;
    private TreeSet<Long> offsetSet;
    private Vector<Float> tabStops;
    private IntArrayList linkIds;
    public Document2 textDocument;
    /** 文档文本访问器 */
    public DoorsRecord textAccessor;
    public DoorsRecord entryAccessor;
    public Namespace wordprocNamespace;
    public Namespace spreadsheetNamespace;
    /** 图形命名空间（图 前缀） */
    public Namespace graphNamespace;
    /** 临时工作目录 */
    public String workDir;
    /** uof 临时目录，以路径分隔符结尾 */
    protected String uofDir;
    public Element rulesRoot;
    /** 规则命名空间（规则 前缀） */
    public Namespace rulesNamespace;
    private int currentIndex = -1;
    /** 文档标识 */
    public DoorsDocument entryDocument;
    /** 当前文档文件名 */
    public String currentFileName;
    /** 工作目录名 */
    public String dirName;
    /** 图形原语表 */
    public AttributeTable graphicsTable;

    /**
     * 创建临时目录和命名空间，并初始化写入所需的集合。
     */
    protected void initialize() {
        try {
            // Must run before any writing. It creates the shared temp root once, the work and uof
            // folders, the namespaces, the package root for the mode, the styles and rules parts,
            // and the collections the writers rely on. An error is logged and leaves later fields
            // unset.
            if (FileUtil.tempRoot == null) {
                FileUtil.tempRoot = FileUtil.createTempRoot();
            }
            FileUtil.createDir(workDir = FileUtil.tempRoot + fileName); // choice: the work folder name (dirName, never set) is the constructor's file.getName(): declared beside currentFileName as fileName beside entryName
            // uofDir gets a trailing separator so names can be appended; initDocuments removes it
            // again to form docName.
            FileUtil.createDir(uofDir = FileUtil.tempRoot + "uof");
            uofDir = uofDir + File.separator;
            xsiNamespace = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            uofNamespace = new Namespace("uof", "http://schemas.uof.org/cn/2009/uof");
            // 按导出模式选择文档类型
            if (exportMode == 1) {
                createUofDocument(UofConstants.mimeSubtypes[0]); // choice: uof.xml with the UOF mime subtype that UOTFile.detectFormat reads back (mimetype_0001); mode 0 spreadsheet and 2 presentation as in emo.fc.export.AbstractUofWriter
            } else if (exportMode == 0) {
                createUofDocument(UofConstants.mimeSubtypes[1]); // choice: uof.xml with the UOF mime subtype that UOTFile.detectFormat reads back (mimetype_0001); mode 0 spreadsheet and 2 presentation as in emo.fc.export.AbstractUofWriter
            } else if (exportMode == 2) {
                createUofDocument(UofConstants.mimeSubtypes[2]); // choice: uof.xml with the UOF mime subtype that UOTFile.detectFormat reads back (mimetype_0001); mode 0 spreadsheet and 2 presentation as in emo.fc.export.AbstractUofWriter
            }
            wordprocNamespace = new Namespace("\u5b57", "http://schemas.uof.org/cn/2009/wordproc");
            spreadsheetNamespace = new Namespace("\u8868", "http://schemas.uof.org/cn/2009/spreadsheet");
            presentationNamespace = new Namespace("\u6f14", "http://schemas.uof.org/cn/2009/presentation");
            hyperlinkNamespace = new Namespace("\u8d85\u94fe", "http://schemas.uof.org/cn/2009/hyperlinks");
            rulesNamespace = new Namespace("\u89c4\u5219", "http://schemas.uof.org/cn/2009/rules");
            graphNamespace = new Namespace("\u56fe", "http://schemas.uof.org/cn/2009/graph");
            // initDocuments needs the namespaces above, and initRoots needs the documents it
            // creates, so these three calls must run in this order.
            initDocuments();
            initRoots();
            initResources();
            stateStack = new Stack<>();
            pageStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            attrCollector = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            fontNames = new Vector<>();
            fontDescriptors = new Vector<>();
            cellWriter = new IntArrayList();
            revisionRanges = new Vector<>();
            elementWriter = new IntArrayList();
            exportCache = new ExportCache();
            sortedOffsets = new TreeSet<>();
            tabPositions = new Vector<>();
            charBuffer = new GrowableCharBuffer();
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * 设置包目录，并创建式样集 (styles.xml) 与公用处理规则 (rules.xml) 文档。
     */
    private void initDocuments() {
        // The package folder is the uof directory without its trailing separator: DocumentExporter
        // saves each part as docName + separator + name and zips docName by names relative to it.
        docName = uofDir.substring(0, uofDir.length() - 1);
        // The writers' names for the namespaces made in initialize, by the element codes written
        // in them: 41xx 字 (wordproc), UOF_0000 and C6xx uof, E7xx 表 (spreadsheet, as
        // SpreadsheetXmlWriter writes 水平对齐方式_E700 with spreadsheetNamespace), 80xx 图 (graph),
        // B6xx 规则 (rules), AAxx 超链 (hyperlinks).
        docNamespace = wordprocNamespace;
        textNamespace = wordprocNamespace;
        drawingNamespace = uofNamespace; // choice: slot 100, piece 10's uofNamespace (uof), the namespace GraphicsXmlBuilder writes 水平_4106/绝对_4107/垂直_410D in
        borderNamespace = uofNamespace;
        fontNamespace = spreadsheetNamespace;
        borderNamespace2 = presentationNamespace; // choice: declared between the 表 and 图 namespaces, in the order initialize makes 字, 表, 演; only declared on the rules root
        colorNamespace = graphNamespace;
        revisionNamespace = rulesNamespace;
        hyperlinkNs = hyperlinkNamespace;
        // styles.xml: 式样集_990B with 字体集_990C and 自动编号集_990E; rules.xml: 公用处理规则_B665
        // with 长度单位_B666 (the root rootElement the writers add their rules to), as the
        // loaders read them back.
        initStylesDocument();
        initRulesDocument();
    }

    /**
     * 设置写入器以其他名称使用的式样集根元素。
     */
    private void initRoots() {
        // addCellStyleSet adds 单元格式样集_9915 under the styles root (WorkbookXmlLoader reads it
        // there), writeFonts declares fonts in 字体集_990C and writeNumbering adds 自动编号_4124 to
        // 自动编号集_990E.
        styleRoot = styleElement;
        styleNamespace = bodyNamespace;
        fontSetElement = fontElement;
        styleSetElement = numberingElement;
    }

    /**
     * 初始化字体资源表和临时文件前缀。
     */
    private void initResources() {
        // getFontResourceId adds a descriptor per new font name; writeFonts declares them.
        fontList = new Vector<>();
        // Section and text box contents are streamed to temporary files in the writer's own work
        // folder, which release deletes.
        namePrefix = workDir + File.separator;
    }

    /**
     * 生成下一个超链接标识。
     */
    public String nextHyperlinkId() {
        // Ids count up per writer from 0 (hlk_0, hlk_1, and so on); pushState does not reset the
        // counter.
        return "hlk_" + hyperlinkCounter++;
    }

    /**
     * 生成下一个单元格区域标识（区域开始/区域结束成对使用）。
     */
    private String nextRangeId() {
        // choice: "rng_" and the writer's range counter (rangeIndex, kept with the saved state),
        // in the form of nextHyperlinkId
        return "rng_" + rangeIndex++;
    }

    /**
     * 在样式根元素下添加单元格式样集元素，失败时返回 null。
     */
    public Element addCellStyleSet() {
        try {
            return styleRoot.addElement(new QName("\u5355\u5143\u683c\u5f0f\u6837\u96c6_9915", styleNamespace));
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return null;
        }
    }

    /**
     * 从状态栈中弹出并恢复之前保存的写入状态。
     */
    public void restoreState() {
        // Pops a saved state and restores the table, range and field fields. It shares the stack
        // with popState, so each pushState is matched by one of the two.
        PageState state = stateStack.pop();
        stateLevel = state.size; // choice: PageState keeps a writer's level in size, as the UOF 1.1 writer restores it
        tableMode = state.tableMode;
        tableCell = state.tableCell;
        currentName = state.name;
        currentIndex = state.index;
        currentCount = state.count;
        startPending = state.startPending;
        endPending = state.endPending;
        rangeIndex = state.rangeIndex;
        elementWriter = state.rangeIds;
        revisionRanges = state.ranges;
        inField = state.inField;
        fieldStarts = state.fieldStarts;
        fieldTypes = state.leftStyle; // choice: field types are PageState.leftStyle, as in the UOF 1.1 writer
        fieldLevels = state.fieldLevels;
        fieldFlags = state.flags; // choice: the flag list is PageState.flags, as in the UOF 1.1 writer's restoreState
        fieldDepth = state.fieldDepth;
        fieldCount = state.fieldCount;
        currentNode = state.header; // choice: the current node is PageState.header, as in the UOF 1.1 writer
        nodeStack = state.children;
        stateAttrs = state.content;
    }

    /**
     * 删除临时目录并释放所有文档、命名空间和集合。
     */
    public void release() {
        // Drops references and deletes the work and uof folders. Namespaces are detached and
        // collections cleared before being set to null.
        entryDocument = null;
        textDocument = null;
        textAccessor = null;
        entryAccessor = null;
        styleManager = null;
        graphicsTable = null;
        if (workDir != null) {
            FileUtil.delete(new File(workDir));
        }
        currentFileName = null;
        fileName = null;
        workDir = null;
        if (uofDir != null) {
            FileUtil.delete(new File(uofDir));
        }
        uofDir = null;
        if (xsiNamespace != null) {
            xsiNamespace.detach();
            xsiNamespace = null;
        }
        if (uofNamespace != null) {
            uofNamespace.detach();
            uofNamespace = null;
        }
        if (wordprocNamespace != null) {
            wordprocNamespace.detach();
            wordprocNamespace = null;
        }
        if (spreadsheetNamespace != null) {
            spreadsheetNamespace.detach();
            spreadsheetNamespace = null;
        }
        if (presentationNamespace != null) {
            presentationNamespace.detach();
            presentationNamespace = null;
        }
        if (graphNamespace != null) {
            graphNamespace.detach();
            graphNamespace = null;
        }
        if (extensionNamespace != null) {
            extensionNamespace.detach();
            extensionNamespace = null;
        }
        rulesDocument = null;
        if (rootElement != null) {
            rootElement.clearContent();
            rootElement = null;
        }
        if (rulesNamespace != null) {
            rulesNamespace.detach();
            rulesNamespace = null;
        }
        settingsDocument = null;
        if (settingsElement != null) {
            settingsElement.clearContent();
            settingsElement = null;
        }
        hyperlinkDocument = null;
        if (hyperlinkRoot != null) {
            hyperlinkRoot.clearContent();
            hyperlinkRoot = null;
        }
        if (hyperlinkNamespace != null) {
            hyperlinkNamespace.detach();
            hyperlinkNamespace = null;
        }
        bookmarkDocument = null;
        if (bodyElement != null) {
            bodyElement.clearContent();
            bodyElement = null;
        }
        if (bookmarkNs != null) {
            bookmarkNs.detach();
            bookmarkNs = null;
        }
        styleDocument = null;
        if (styleRoot != null) {
            styleRoot.clearContent();
            styleRoot = null;
        }
        if (styleNamespace != null) {
            styleNamespace.detach();
            styleNamespace = null;
        }
        if (fontSetRoot != null) {
            fontSetRoot.clearContent();
            fontSetRoot = null;
        }
        if (paragraphStyleSet != null) {
            paragraphStyleSet.clearContent();
            paragraphStyleSet = null;
        }
        if (characterStyleSet != null) {
            characterStyleSet.clearContent();
            characterStyleSet = null;
        }
        metaDocument = null;
        if (metaNamespace != null) {
            metaNamespace.detach();
            metaNamespace = null;
        }
        if (metaRoot != null) {
            metaRoot.clearContent();
            metaRoot = null;
        }
        objectDocument = null;
        if (objectNamespace != null) {
            objectNamespace.detach();
            objectNamespace = null;
        }
        if (objectRoot != null) {
            objectRoot.clearContent();
            objectRoot = null;
        }
        pageStyle = null;
        attrCollector = null;
        stateAttrs = null;
        defaultMargins = null;
        if (stateStack != null) {
            stateStack.clear();
            stateStack = null;
        }
        if (tempDataMap != null) {
            tempDataMap.clear();
            tempDataMap = null;
        }
        if (fontNames != null) {
            fontNames.clear();
            fontNames = null;
        }
        if (fontDescriptors != null) {
            fontDescriptors.clear();
            fontDescriptors = null;
        }
        if (cellWriter != null) {
            cellWriter.clear();
            cellWriter = null;
        }
        if (insertStarts != null) {
            insertStarts.clear();
            insertStarts = null;
        }
        if (insertEnds != null) {
            insertEnds.clear();
            insertEnds = null;
        }
        if (insertAuthors != null) {
            insertAuthors.clear();
            insertAuthors = null;
        }
        if (insertDates != null) {
            insertDates.clear();
            insertDates = null;
        }
        if (insertIds != null) {
            insertIds.clear();
            insertIds = null;
        }
        if (deleteStarts != null) {
            deleteStarts.clear();
            deleteStarts = null;
        }
        if (deleteEnds != null) {
            deleteEnds.clear();
            deleteEnds = null;
        }
        if (deleteAuthors != null) {
            deleteAuthors.clear();
            deleteAuthors = null;
        }
        if (deleteDates != null) {
            deleteDates.clear();
            deleteDates = null;
        }
        if (formatStarts != null) {
            formatStarts.clear();
            formatStarts = null;
        }
        if (formatEnds != null) {
            formatEnds.clear();
            formatEnds = null;
        }
        if (formatAuthors != null) {
            formatAuthors.clear();
            formatAuthors = null;
        }
        if (formatAttrIds != null) {
            formatAttrIds.clear();
            formatAttrIds = null;
        }
        if (fieldStarts != null) {
            fieldStarts.clear();
            fieldStarts = null;
        }
        if (fieldTypes != null) {
            fieldTypes.clear();
            fieldTypes = null;
        }
        if (fieldLevels != null) {
            fieldLevels.clear();
            fieldLevels = null;
        }
        if (fieldFlags != null) {
            fieldFlags.clear();
            fieldFlags = null;
        }
        currentNode = null;
        if (nodeStack != null) {
            nodeStack.clear();
            nodeStack = null;
        }
        if (outerFieldStarts != null) {
            outerFieldStarts.clear();
            outerFieldStarts = null;
        }
        if (outerFieldTypes != null) {
            outerFieldTypes.clear();
            outerFieldTypes = null;
        }
        if (outerFieldLevels != null) {
            outerFieldLevels.clear();
            outerFieldLevels = null;
        }
        if (outerFieldFlags != null) {
            outerFieldFlags.clear();
            outerFieldFlags = null;
        }
        currentName = null;
        // After this, cellAttrs and every cleared collection are null, so the writer cannot be
        // reused without calling initialize again.
        cellAttrs = null;
        tableCell = null;
        document = null;
        if (extensionRoot != null) {
            extensionRoot.clearContent();
            extensionRoot = null;
        }
        contentDocument = null;
        if (contentRoot != null) {
            contentRoot.clearContent();
            contentRoot = null;
        }
        borderStyle = null; // choice: slot 80, the one TableCursor (piece 4's borderStyle)
        if (pendingIds != null) {
            pendingIds.clear();
            pendingIds = null;
        }
        if (revisionRanges != null) {
            revisionRanges.clear();
            revisionRanges = null;
        }
        if (elementWriter != null) {
            elementWriter.clear();
            elementWriter = null;
        }
        if (commentStartOffsets != null) { // choice: the comment lists writeComments fills (piece 10's commentStarts/commentEnds/commentAuthors/commentTexts hold the slots of commentStartOffsets/commentEndOffsets/commentRefs/commentRefIds, between the style cache and colorScheme); they are filled nowhere
            commentStartOffsets.clear();
            commentStartOffsets = null;
        }
        if (commentEndOffsets != null) {
            commentEndOffsets.clear();
            commentEndOffsets = null;
        }
        if (commentRefs != null) {
            commentRefs.clear();
            commentRefs = null;
        }
        if (commentRefIds != null) {
            commentRefIds.clear();
            commentRefIds = null;
        }
        if (sortedOffsets != null) {
            sortedOffsets.clear();
            sortedOffsets = null;
        }
        if (tabPositions != null) {
            tabPositions.clear();
            tabPositions = null;
        }
        if (frameHelper != null) {
            // The shape writer is disposed and dropped here, so it must not be used after
            // dispose.
            frameHelper.dispose(); // choice: BaseShapeWriter.dispose is its release step (releases the element writer and resource writer, drops the caches)
            frameHelper = null;
        }
        if (linkIds != null) {
            linkIds.clear();
            linkIds = null;
        }
        exportCache = null;
        colorScheme = null;
        prefix = null;
        suffix = null;
    }
}
