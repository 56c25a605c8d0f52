package emo.fc.d.charfmt;

import emo.fc.util.ExceptionLogger;

/**
 * Public mutable property record; reset() returns an instance to its defaults so it can be reused.
 */
public class TextProps implements Cloneable {

   public boolean bold;
   public boolean italic;
   public boolean underline;
   public boolean strike;
   public boolean hidden;
   public float leftIndent;
   public float rightIndent;
   public float firstIndent;
   public float spaceBefore;
   public boolean visible;
   public int lineRule;
   public int spaceAfter;
   public int indentLevel;
   public boolean keepNext;
   public int count;
   /** True once the cell end of the row being read was met (set by the RTF cell keywords). */
   public boolean cellClosed;
   /** Row definition read from RTF (\trowd ... \cellx): cell formats, their count and right edges (twips). */
   public CellFormat[] cells;
   public short cellCount;
   public short[] cellEdges;
   /** Left edge of the row (twips), from the first cell edge, inset and indent. */
   public float leftEdge;
   /** Nesting depth of the table the row belongs to. */
   public int nestingLevel;
   
   public int fontSize;
   public byte align;
   public short level;
   public byte version;
   public byte kind;
   public int ownerId;
   public short flags;
   public int bidi;
   public int fontIndex;
   public int extraValue;
   public int colorIndex;
   public int styleIndex;
   public int langIndex;
   public int highlightIndex;
   public int charSetIndex;
   public int emphasisIndex;
   public short[] tabPositions;
   public CellFormat[] shadings;
   public CellBorder[] borders;

   public boolean inUse;

   // Table row settings read by CellUtil (row width, position and height, table look, alignment,
   // direction, default cell margins (-1 unset), outline level, indent, spacing, floating and
   // the distances from the text around a floating table).
   public int tableWidth;
   public int top;
   public int left;
   public int rowHeight;
   public int look = -1; // choice: -1 (unset) as the default, CellUtil writes no look for it
   public boolean lookTop;
   public boolean lookBottom;
   public boolean lookLeft;
   public boolean lookRight;
   public int paraAlign;
   public int direction;
   public float marginTop = -1;
   public float marginBottom = -1;
   public float marginRight = -1;
   public float marginLeft = -1;
   public float defaultMargin;
   public int outlineLevel;
   public int indent;
   public int indentUnit;
   public int spacing = -1; // choice: -1 (unset) as the default, CellUtil writes no spacing for it
   public boolean floating;
   public int distanceTop;
   public int distanceBottom;
   public int distanceLeft;
   public int distanceRight;
   /** List the paragraph belongs to; -1 when it is in no list (BorderPool compares it between lines). */
   public int listId = -1;
   /** Page index of the line; BorderPool takes it over as its current page index while it steps through the stories. */
   public int pageIndex;
   /** Set for a nested row; BorderPool joins a top-level table only to a first line without it. */
   public boolean nested;

   /**
    * Every index field starts at -1, with fontSize 108, bidi 1 and lineRule 2.
    */
   public TextProps() {
      fontSize = 108;
      version = 1;
      bidi = 1;
      lineRule = 2;
      fontIndex = -1;
      colorIndex = -1;
      styleIndex = -1;
      langIndex = -1;
      highlightIndex = -1;
      charSetIndex = -1;
      emphasisIndex = -1;
   }

   /**
    * Arrays are dropped rather than cleared, so holders of the old arrays keep their contents.
    */
   public void reset() {
      inUse = false;
      align = 0;
      level = 0;
      fontSize = 0;
      ownerId = 0;
      version = 1;
      kind = 0;
      flags = 0;
      tabPositions = null;
      shadings = null;
      borders = null;
      bidi = 1;
      visible = false;
      lineRule = 2;
      spaceAfter = 0;
      indentLevel = 0;
      keepNext = false;
      count = 0;
      fontIndex = -1;
      extraValue = 0;
      colorIndex = -1;
      styleIndex = -1;
      langIndex = -1;
      highlightIndex = -1;
      charSetIndex = -1;
      emphasisIndex = -1;
      bold = italic = underline = strike = hidden = false;
      leftIndent = rightIndent = firstIndent = spaceBefore = 0f;
      tableWidth = top = left = rowHeight = 0;
      look = -1;
      lookTop = lookBottom = lookLeft = lookRight = false;
      paraAlign = direction = outlineLevel = indent = indentUnit = 0;
      marginTop = marginBottom = marginRight = marginLeft = -1;
      defaultMargin = 0;
      spacing = -1;
      floating = false;
      distanceTop = distanceBottom = distanceLeft = distanceRight = 0;
      listId = -1;
      pageIndex = 0;
      nested = false;
   }

   @Override
   public Object clone() {
      TextProps src = this;
      try {
         // Object.clone copies fields shallowly, so tabPositions stays shared with the source;
         // only borders and shadings get their own arrays.
         TextProps dst = (TextProps) super.clone();
         CellBorder[] borders = src.borders;
         if (borders != null) {
            int n = borders.length;
            dst.borders = new CellBorder[n];
            for (int i = 0; i < n; i++) {
               // Null entries stay null in the copy; other elements are cloned so edits to the
               // copy never reach the source.
               if (src.borders[i] != null)
                  dst.borders[i] = (CellBorder) src.borders[i].clone();
            }
         }
         CellFormat[] shadings = src.shadings;
         if (shadings != null) {
            int n = shadings.length;
            dst.shadings = new CellFormat[n];
            for (int i = 0; i < n; i++) {
               if (src.shadings[i] != null)
                  dst.shadings[i] = (CellFormat) src.shadings[i].clone();
            }
         }
         return dst;
      } catch (CloneNotSupportedException ex) {
         ExceptionLogger.log(ex);
      }
      // Reached only if cloning fails; callers then get default values, not a copy.
      return new TextProps();
   }

   /**
    * The row definition (sprmTDefTable) LineBuilder read for this row state; BorderPool sends a
    * row end line through the table path only when it has one. LineBuilder clears it when it takes
    * a state from the pool.
    */
   public FieldConverter.RowInfo tableInfo;
}
