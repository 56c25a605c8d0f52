/*
 * Lays out one section of a page as three doubly linked chains: paragraph views in the body, and
 * two chains of ShapeHelper views reached through headerViews and footerViews. buildChildren fills
 * all three from a ParagraphInfo and the document's sys sheet. Positions are routed to a chain by
 * WpTextUtils.getAreaMask, and caret moves go through getNextVisualPosition to four walkers that
 * cross from one chain to the next when a chain runs out. paint draws the children, an optional
 * border line, the segment separators and the line numbers. Along the way it records
 * trackPosition, which paintTrackLines reads afterwards, and lineNumber, which the next section's
 * getLineNumberStart reads, so a section must be painted before those readers run.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import app.doors.DoorsRecord;
import emo.display.common.LayoutConstants2;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutBox;
import emo.simpletext.layout.ParagraphInfo;
import emo.simpletext.layout.TextBlock;
import emo.simpletext.base.TextLayoutConstants;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

// Positions whose type is 3458764513820540928L belong to the header views,
// 4611686018427387904L to the footer views, anything else to the body children.
// Segment numbers used below: 0 body, 1 footer views, 2 header views.
public class SectionView implements LayoutView {
   /**
    * Holds the position, size, margins (the insets) and mode (the direction) of this view.
    * buildChildren replaces it with the box passed in rather than copying into it.
    */
   protected LayoutBox layoutBox;
   /**
    * Paragraph whose attributes drive line numbering, text direction and note position. It is null
    * until a constructor, setElement or buildChildren supplies it, and dispose clears it again.
    */
   protected Paragraph element;
   /**
    * Set only through setInvalidate and read through isInvalidate; nothing in this view acts on
    * it.
    */
   protected boolean invalidated;
   private LayoutView parent;
   /**
    * Head of the body chain. Children are linked through their own preView and nextView, and
    * getLastChild walks from here to find the tail.
    */
   private LayoutView childView;
   private LayoutView preView;
   private LayoutView nextView;
   /**
    * Head of the chain used for positions with the header mask. computeHeaderSpan sums it, and
    * several methods skip its leading views that have no children.
    */
   private ShapeHelper headerViews; // choice: the first commit's CompositeView2 here is ShapeHelper (no-argument and Paragraph constructors, the 8-argument note buildChildViews with 104/105, paintTrackLines)
   private ShapeHelper footerViews;
   /**
    * segmentGap plus the spans of all header views along the main axis, or 0 with no header views;
    * only computeHeaderSpan and reset change it.
    */
   private float headerSpan;
   /**
    * Same as headerSpan, for the footer chain; only computeFooterSpan and reset change it.
    */
   private float footerSpan;
   /**
    * -1 draws no border line; 0, 1, 2 and 3 pick the side paintBorderLine draws on. buildChildren
    * copies it from ParagraphInfo.getAlign.
    */
   protected byte lineType = -1;
   /**
    * Number following the last line counted by paintLineNumbers, kept so the following section can
    * continue the count from here.
    */
   protected long lineNumber;
   /**
    * Scaled pixel coordinate of the border line drawn in the latest paint. paint resets it to 0
    * first, and paintTrackLines uses it to keep track lines clear of the border line.
    */
   private int trackPosition;

   /**
    * Leaves element null, so methods that call getElement need setElement or buildChildren first.
    */
   public SectionView() {
      this.layoutBox = new LayoutBox();
   }

   public SectionView(Paragraph element) {
      this.element = element;
      this.layoutBox = new LayoutBox();
   }

   /**
    * Caret walker for direction 2. It asks each view in turn for the next position, starting at
    * start: a result of -1 moves to the previous sibling, any other negative moves to the next
    * sibling, and a non-negative result ends the walk. When a chain runs out, the walk moves on.
    * Going forward, the order is body, then the chain whose head has the smaller Y, then the other
    * chain. Going backward from a header or footer chain, the order is reversed and the walk
    * resumes at the tail of the chain it enters.
    */
   private long nextPositionVertical(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
         boolean extend, LayoutView start, int segment, boolean force) {
      // The sibling just before start. If it is a wrapped paragraph (type 4 with isWrap), the
      // caret may have to enter it even though it sits earlier in the chain.
      LayoutView wrapView = start.getPreView();
      long current = pos;
      LayoutView view = start;
      long result = -1L;
      while (view != null) {
         // Passes the caller's x with the view's own Y, so each child resolves the move on its own
         // row.
         result = view.getNextVisualPosition(current, bias, biasRet, dir, x, view.getY(), extend, force);
         int nextSegment = 0;
         // Consulted when the child failed, or when the previous sibling is a wrapped paragraph.
         // resolveWrap either redirects into another view (wrap[1] set) or asks the walk to stop
         // (wrap[2]).
         if (result < 0L || wrapView != null && wrapView.getType() == 4 && ((ParaView) wrapView).isWrap()) {
            Object[] wrap = this.resolveWrap(start, wrapView, result, pos, dir);
            if (wrap != null && wrap[1] != null) {
               view = (LayoutView) wrap[0];
               // On a redirect, a positive result is replaced by a sentinel, -1 for dir 0 and -2
               // for the other directions, so the new view starts from an edge. A result that is
               // already negative is passed on unchanged.
               current = result > 0L ? dir == 0 ? -1 : -2 : result;
               // resolveWrap may flip the direction. For example, leaving a wrapped paragraph with
               // dir 0 can continue with dir 2 in the view after it.
               dir = (Byte) wrap[1];
               if (wrapView != null) {
                  // Steps the wrap candidate one sibling further back, so the same wrapped
                  // paragraph is not examined again on the next pass.
                  wrapView = wrapView.getPreView();
               } else {
                  wrapView = null;
               }
               continue;
            }
            // A set stop flag ends the walk with the child's own result, even when that result is
            // negative.
            if ((Boolean) wrap[2]) {
               break;
            }
         }
         if (result >= 0L) {
            break;
         }
         // -1 means the move left this view at its start, and any other negative means it left at
         // the end.
         view = result == -1L ? view.getPreView() : view.getNextView();
         if (view == null) {
            // Backward off the start of the body ends the walk with -1. Backward off a header or
            // footer chain goes to the other one of the two only when that one lies above (smaller
            // Y); otherwise it returns to the body.
            if (result == -1L) {
               if (segment == 0) {
                  break;
               }
               if (segment == 1) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && header.getY() < this.footerViews.getY()) {
                     nextSegment = 2;
                  }
               } else {
                  ShapeHelper footer = this.footerViews;
                  if (footer != null && footer.getY() < this.headerViews.getY()) {
                     nextSegment = 1;
                  }
               }
               segment = nextSegment;
               if (segment == 0) {
                  view = this.getChildView();
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = this.headerViews;
               }
               // The walk resumes from the tail of the chain it enters, because it is moving
               // backward.
               if (view != null) {
                  while (view.getNextView() != null) {
                     view = view.getNextView();
                  }
               }
            } else {
               // Forward off the body enters whichever of the two chains exists. When both exist
               // it enters the upper one: with header Y 500 and footer Y 300, segment becomes 1
               // and the footer chain comes first.
               if (segment == 0) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && this.footerViews == null) {
                     segment = 2;
                  } else if (header == null && this.footerViews != null) {
                     segment = 1;
                  } else if (header != null && this.footerViews != null) {
                     segment = header.getY() > this.footerViews.getY() ? 1 : 2;
                  }
               } else {
                  // From one of the two chains, the walk moves on to the other only if that one
                  // lies lower; otherwise segment 0 leaves view null below and ends the walk.
                  if (segment == 1) {
                     ShapeHelper header = this.headerViews;
                     if (header != null && header.getY() > this.footerViews.getY()) {
                        nextSegment = 2;
                     }
                  } else {
                     ShapeHelper footer = this.footerViews;
                     if (footer != null && footer.getY() > this.headerViews.getY()) {
                        nextSegment = 1;
                     }
                  }
                  segment = nextSegment;
               }
               if (segment == 2) {
                  view = this.headerViews;
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = null;
               }
            }
         }
         // The next view receives the negative sentinel as its position, so it starts from its own
         // edge.
         current = result;
      }
      return result;
   }

   /**
    * Works out the first line number for this section. For type 0, the first section uses the
    * style's start number. Any later section continues from the previous section's lineNumber when
    * that section numbers lines and the value is non-zero; otherwise it uses the start number. For
    * types 1 and 2, numbering restarts on the first section of the first page, and for type 1 also
    * whenever this view begins where its section element begins. Otherwise it continues from the
    * previous section on the page, or from the last section of the previous page. Any other type
    * starts at 1.
    */
   private long getLineNumberStart(Document2 document, AttributeStyleManager manager) {
      AttributeSet2 attributes = this.getElement().getAttributes();
      int lineNumberType = manager.getLineNumberType(attributes);
      // The parent's previous sibling. Further down, its last child is cast to SectionView, so it
      // has to be one.
      LayoutView previousPage = this.getParent().getPreView();
      LayoutView previousSection = this.getPreView();
      long number = 1L;
      if (lineNumberType == 0) {
         if (previousSection == null) {
            return manager.getStartLineNumber(attributes);
         }
         if (manager.hasLineNumber(previousSection.getElement())) {
            // Read from a view painted earlier, because paintLineNumbers is what stores
            // lineNumber.
            number = ((SectionView) previousSection).lineNumber;
         }
         if (number != 0L) {
            return number;
         }
      } else {
         if (lineNumberType != 1 && lineNumberType != 2) {
            return number;
         }
         if (previousPage == null && previousSection == null
               || lineNumberType == 1 && this.getStartOffset(document) == this.getElement().getStartOffset(document)) {
            return manager.getStartLineNumber(attributes);
         }
         if (previousSection != null) {
            if (manager.hasLineNumber(previousSection.getElement())) {
               return ((SectionView) previousSection).lineNumber;
            }
            return manager.getStartLineNumber(attributes);
         }
         // previousPage cannot be null here, since the earlier test already returned when both
         // neighbours were null. A zero lineNumber on the previous page's last section falls
         // through to the start number.
         if (previousPage == null || (number = ((SectionView) previousPage.getLastChild()).lineNumber) != 0L) {
            return number;
         }
      }
      number = manager.getStartLineNumber(attributes);
      return number;
   }

   /**
    * Returns the head, among body, header and footer, that lies furthest along the reading axis.
    * With last true the search runs to the far end, and with last false to the near end. Missing
    * heads get plus or minus Float.MAX_VALUE so they never win. With last true, direction 2 takes
    * the greatest Y, 0 the greatest X, 1 the smallest X and other directions the smallest Y; last
    * false inverts each of these. A tie with the header keeps the body, and a tie with the footer
    * picks the footer. With all three null the result is null.
    */
   private LayoutView chooseNearestView(LayoutView body, LayoutView header, LayoutView footer, boolean last) {
      short direction = this.getDirection();
      int descending = 0;
      float footerPos = -3.4028235E38F;
      float footerMax = Float.MAX_VALUE;
      float bodyPos;
      float headerPos;
      // Example: last true, direction 2, body Y 0, header Y 600, no footer. bodyPos becomes 600
      // through the header, it beats the footer's -Float.MAX_VALUE, and the header is returned.
      if (last) {
         if (direction == 2) {
            if (body != null) {
               bodyPos = body.getY();
            } else {
               bodyPos = -3.4028235E38F;
            }
            if (header != null) {
               headerPos = header.getY();
            } else {
               headerPos = -3.4028235E38F;
            }
            if (footer != null) {
               footerPos = footer.getY();
            }
            descending = 1;
         } else if (direction == 0) {
            if (body != null) {
               bodyPos = body.getX();
            } else {
               bodyPos = -3.4028235E38F;
            }
            if (header != null) {
               headerPos = header.getX();
            } else {
               headerPos = -3.4028235E38F;
            }
            if (footer != null) {
               footerPos = footer.getX();
            }
            descending = 1;
         } else {
            if (direction == 1) {
               if (body != null) {
                  bodyPos = body.getX();
               } else {
                  bodyPos = Float.MAX_VALUE;
               }
               if (header != null) {
                  headerPos = header.getX();
               } else {
                  headerPos = Float.MAX_VALUE;
               }
               if (footer != null) {
                  footerMax = footer.getX();
               }
            } else {
               if (body != null) {
                  bodyPos = body.getY();
               } else {
                  bodyPos = Float.MAX_VALUE;
               }
               if (header != null) {
                  headerPos = header.getY();
               } else {
                  headerPos = Float.MAX_VALUE;
               }
               if (footer != null) {
                  footerMax = footer.getY();
               }
            }
            footerPos = footerMax;
         }
      } else if (direction != 2) {
         if (direction == 0) {
            if (body != null) {
               bodyPos = body.getX();
            } else {
               bodyPos = Float.MAX_VALUE;
            }
            if (header != null) {
               headerPos = header.getX();
            } else {
               headerPos = Float.MAX_VALUE;
            }
            if (footer != null) {
               footerMax = footer.getX();
            }
            footerPos = footerMax;
         } else {
            if (direction == 1) {
               if (body != null) {
                  bodyPos = body.getX();
               } else {
                  bodyPos = -3.4028235E38F;
               }
               if (header != null) {
                  headerPos = header.getX();
               } else {
                  headerPos = -3.4028235E38F;
               }
               if (footer != null) {
                  footerPos = footer.getX();
               }
            } else {
               if (body != null) {
                  bodyPos = body.getY();
               } else {
                  bodyPos = -3.4028235E38F;
               }
               if (header != null) {
                  headerPos = header.getY();
               } else {
                  headerPos = -3.4028235E38F;
               }
               if (footer != null) {
                  footerPos = footer.getY();
               }
            }
            descending = 1;
         }
      } else {
         if (body != null) {
            bodyPos = body.getY();
         } else {
            bodyPos = Float.MAX_VALUE;
         }
         if (header != null) {
            headerPos = header.getY();
         } else {
            headerPos = Float.MAX_VALUE;
         }
         if (footer != null) {
            footerMax = footer.getY();
         }
         footerPos = footerMax;
      }
      // Descending keeps the larger coordinate and the other branch keeps the smaller. body
      // doubles as the running winner, so the final value returned is either the footer or that
      // winner.
      if (descending != 0) {
         if (!(bodyPos >= headerPos)) {
            body = header;
            bodyPos = headerPos;
         }
         if (!(bodyPos > footerPos)) {
            return footer;
         }
      } else {
         if (!(bodyPos <= headerPos)) {
            body = header;
            bodyPos = headerPos;
         }
         if (!(bodyPos < footerPos)) {
            return footer;
         }
      }
      footer = body;
      return footer;
   }

   /**
    * Draws one straight line along the side that lineType selects. 3 is the left edge minus the
    * left inset, 0 the top minus the top inset, 2 the bottom plus the bottom inset, and 1 the
    * right edge plus the right inset. x and y are the section's absolute origin. The scaled
    * coordinate of the line is kept in trackPosition. Example: lineType 0, y 100, top inset 12,
    * scale 2 puts the line at pixel 176. The graphics color and stroke are restored afterwards.
    */
   private void paintBorderLine(Canvas canvas, FontGraphics graphics, float x, float y, float scale) {
      if (this.lineType < 0) {
         return;
      }
      LayoutView parentView = this.getParent();
      float width = this.getWidth();
      PageView page;
      float height;
      // On the first line of a page (parent type 8), the line is limited to the page ascent plus
      // the top margin, measured from y, whenever that is shorter than the section height.
      if (parentView != null && parentView.getType() == 8 && (page = (PageView) parentView).isFirstLine()) {
         height = Math.min(this.getHeight(), page.getAscent() - y + page.getTopMargin());
      } else {
         height = this.getHeight();
      }
      com.android.a.a.g color = graphics.getColor();
      graphics.setColor(com.android.a.a.g.j);
      com.android.a.a.ah stroke = graphics.getStroke();
      byte type = this.lineType;
      float linePos;
      int line;
      if (type == 3) {
         linePos = x - this.getLeftInset();
         line = (int) (linePos * scale);
         this.trackPosition = line;
         graphics.drawLine(line, (int) (y * scale), line, (int) ((y + height) * scale));
      } else if (type != 1) {
         if (type == 0) {
            linePos = y - this.getTopInset();
            line = (int) (linePos * scale);
            this.trackPosition = line;
            graphics.drawLine((int) (x * scale), line, (int) ((x + width) * scale), line);
         } else if (type == 2) {
            linePos = y + (height + this.getBottomInset());
            line = (int) (linePos * scale);
            this.trackPosition = line;
            graphics.drawLine((int) (x * scale), line, (int) ((x + width) * scale), line);
         }
      } else {
         linePos = x + (width + this.getRightInset());
         line = (int) (linePos * scale);
         this.trackPosition = line;
         graphics.drawLine(line, (int) (y * scale), line, (int) ((y + height) * scale));
      }
      graphics.setStroke(stroke);
      graphics.setColor(color);
   }

   /**
    * Paints one header or footer chain starting at segment, which paint passes as the chain's
    * first view with children. It first draws a short separator, separatorLength scaled long and
    * offset by a fifth of ViewUtil.segmentGap. For directions 2 and 3 the separator is horizontal
    * above the segment. For direction 1 it is vertical at the segment's right edge, and otherwise
    * vertical before its left edge, ending at the section's bottom. It then draws the segment mark
    * and paints every view from segment to the end of the chain.
    */
   private void paintSegment(Canvas canvas, FontGraphics graphics, PaintContext context, ShapeHelper segment, float x,
         float y, float scale) {
      if (segment != null) {
         this.getWidth();
         float height = this.getHeight() * scale;
         float separatorLength = TextLayoutConstants.separatorLength * scale;
         float left = (segment.getX() + x) * scale;
         float top = (segment.getY() + y) * scale;
         com.android.a.a.g color = graphics.getColor();
         com.android.a.a.ah stroke = graphics.getStroke();
         this.getContainer();
         // Color and stroke are switched only for the separator and restored before the segment
         // mark and the views are painted.
         graphics.setColor(com.android.a.a.g.d);
         graphics.setStroke(FontCache.getPaintFont(0, 1, null));
         if (this.getDirection() != 2 && this.getDirection() != 3) {
            if (this.getDirection() == 1) {
               graphics.drawLine((int) (segment.getWidth() * scale + left + ViewUtil.segmentGap / 5.0F), (int) top,
                     (int) (left + segment.getWidth() * scale + ViewUtil.segmentGap / 5.0F), (int) (top + separatorLength));
            } else {
               int lineX = (int) (left - ViewUtil.segmentGap / 5.0F);
               float bottom = top + height;
               graphics.drawLine(lineX, (int) (bottom - separatorLength), (int) (left - ViewUtil.segmentGap / 5.0F), (int) bottom);
            }
         } else {
            graphics.drawLine((int) left, (int) (top - ViewUtil.segmentGap / 5.0F), (int) (left + separatorLength),
                  (int) (top - ViewUtil.segmentGap / 5.0F));
         }
         graphics.setStroke(stroke);
         graphics.setColor(color);
         ViewUtil.paintSegmentMark(graphics, segment, segment.getX() + x, segment.getY() + y, this.getWidth(), 0.0F, scale, false);
         // Views after segment are painted even when they have no children; only the leading empty
         // ones were skipped by the caller.
         for (ShapeHelper view = segment; view != null; view = (ShapeHelper) view.getNextView()) {
            view.paint(canvas, graphics, context, x, y, scale);
            view.getHeight();
         }
      }
   }

   /**
    * Draws line numbers beside the body lines when the section's attributes ask for them and the
    * body is not empty; a root of type 47 or a missing document draws nothing. Counting starts at
    * getLineNumberStart. Only type 3 children that are neither invalidated nor marked as having no
    * line numbers are counted, line by line, and other children are passed over without counting.
    * Only numbers divisible by lineNumberSpace are drawn: with a space of 5 and a start of 1, the
    * numbers 5, 10 and 15 appear. The final count is stored in lineNumber for the next section.
    */
   private void paintLineNumbers(FontGraphics graphics, float x, float y, float scale) {
      Document2 document = this.getDocument();
      if (!(this.getRoot() != null && this.getRoot().getType() == 47) && document != null) {
         AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
         AttributeSet2 attributes = this.getElement().getAttributes();
         LayoutView childView = this.getChildView();
         if (childView != null && manager.hasLineNumber(attributes)) {
            com.android.a.a.g color = graphics.getColor();
            com.android.a.a.k font = graphics.getFont();
            long number = this.getLineNumberStart(document, manager);
            // Widths are measured with the unscaled font metrics, while drawing uses a copy of the
            // font set scaled to the paint scale, so textWidth stays in layout units.
            FontFamilyGroup baseFont = FontCache.getFontSetForSizes(manager, attributes, attributes, 40);
            CompositeFont compositeFont = FontCache.getFontMetrics(baseFont);
            FontFamilyGroup drawFont = scale != 1.0 ? FontCache.scaleFontSet(baseFont, scale) : baseFont;
            graphics.setColor(manager.getNormalColor());
            graphics.setFont(drawFont);
            float lineNumberBetweenText = manager.getLineNumberBetweenText(attributes);
            // A missing or non-positive distance falls back to 9 with more than one column and 18
            // otherwise.
            if (!(lineNumberBetweenText > 0.0F)) {
               if (manager.getColumnCount(attributes) > 1) {
                  lineNumberBetweenText = 9.0F;
               } else {
                  lineNumberBetweenText = 18.0F;
               }
            }
            int lineNumberSpace = manager.getLineNumberSpace(attributes);
            int direction = manager.getDirection(attributes);
            short childDirection = childView.getDirection();
            byte textDirection = (byte) manager.getTextDirection(attributes);
            // The drawing direction and rotation come from the section's text direction, not from
            // the children's direction.
            short drawDirection = DirectionUtil.toDirection(textDirection, (byte) 0);
            byte drawRotation = DirectionUtil.toRotation(textDirection, (byte) 0);
            float baseline = 0.0F;
            float textX = 0.0F;
            float textY = 0.0F;
            while (childView != null) {
               if (!childView.isInvalidate()
                     && !manager.isNoLinenumber(childView.getElement().getAttributes())
                     && childView.getType() == 3) {
                  LayoutView line = childView.getChildView();
                  // A paragraph with no line views still adds its child count, so the numbering of
                  // later paragraphs stays in step.
                  if (line == null) {
                     number += (long) childView.getChildCount();
                  }
                  while (line != null) {
                     // only every lineNumberSpace-th line gets a number
                     if (number % lineNumberSpace != 0L) {
                        number += 1L;
                        line = line.getNextView();
                        continue;
                     }
                     long nextNumber = number + 1L;
                     char[] chars = String.valueOf(number).toCharArray();
                     float textWidth = compositeFont.measureChars(chars, 0, chars.length, CharStyle.DEFAULT,
                           FontNameUtil.getDefaultTextOnly(), 0);
                     // Type 2 lines take the baseline of their first inner view, and any other
                     // line is cast to CompositeView and gives its own baseline.
                     if (line.getType() == 2) {
                        LayoutView inner = line.getChildView();
                        if (inner != null) {
                           baseline = ((CompositeView) inner).getBaseline();
                        }
                     } else {
                        baseline = ((CompositeView) line).getBaseline();
                     }
                     // The section direction together with the paragraph direction picks the side.
                     // For direction 0: childDirection 2 places the number left of the section,
                     // textWidth plus the gap before x, at the line's Y plus the baseline; 1
                     // places it above y; 0 places it below the section height. For direction 1:
                     // childDirection 1 places it below the section and 2 to the right of its
                     // width.
                     if (direction == 0) {
                        if (childDirection == 1) {
                           textY = y - textWidth - lineNumberBetweenText;
                           textX = line.getX() + childView.getX() + x + baseline;
                        } else if (childDirection == 2) {
                           textX = x - textWidth - lineNumberBetweenText;
                           textY = line.getY() + childView.getY() + y + baseline;
                        } else if (childDirection == 0) {
                           textY = this.getHeight() + y + lineNumberBetweenText;
                           textX = line.getX() + childView.getX() + x + baseline;
                        }
                     } else if (direction == 1) {
                        if (childDirection == 1) {
                           textY = y + this.getHeight() + lineNumberBetweenText;
                           textX = line.getX() + childView.getX() + x + baseline;
                        } else if (childDirection == 2) {
                           textX = x + this.getWidth() + lineNumberBetweenText;
                           textY = line.getY() + childView.getY() + y + baseline;
                        }
                     }
                     ViewUtil.layoutLeafChars(chars, chars.length, textX, textY, graphics, compositeFont, null, 0, 0,
                           drawDirection, drawRotation, false, 0, 0, scale);
                     line = line.getNextView();
                     number = nextNumber;
                  }
                  childView = childView.getNextView();
                  continue;
               }
               childView = childView.getNextView();
               if (childView != null) {
                  childDirection = childView.getDirection();
               }
            }
            graphics.setColor(color);
            graphics.setFont(font);
            this.lineNumber = number;
         }
      }
   }

   // Returns {next view, new direction, stop flag} when a wrapped paragraph is crossed.
   private Object[] resolveWrap(LayoutView view, LayoutView wrapView, long newPos, long pos, byte dir) {
      Object[] result = new Object[3];
      result[2] = false;
      // Bounds come from NodeFactory's pool and are recycled on every path that returns.
      ViewBounds wrapBounds = NodeFactory.getInstance();
      ViewBounds viewBounds = NodeFactory.getInstance();
      int type = view.getType();
      Boolean stop = true;
      if (type == 4 && ((ParaView) view).isWrap()) {
         LayoutView nextView = view.getNextView();
         if (nextView != null) {
            ViewUtil.fillBounds(view, wrapBounds);
            if (dir == 0) {
               ViewUtil.fillBounds(nextView.getChildView(), viewBounds);
               if (viewBounds.y < wrapBounds.y) {
                  result[0] = nextView;
                  result[1] = (byte) 2;
               }
            } else if (dir == 2 || dir == 4) {
               ViewUtil.fillBounds(nextView.getLastChild(), viewBounds);
               if (viewBounds.y > wrapBounds.y) {
                  result[0] = nextView;
                  result[1] = (byte) 0;
               }
            }
         }
      } else if (wrapView != null && wrapView.getType() == 4 && ((ParaView) wrapView).isWrap()) {
         ViewUtil.fillBounds(wrapView, wrapBounds);
         if (newPos > 0L) {
            ViewBounds newBounds = NodeFactory.getInstance();
            ViewUtil.fillBounds(view.getChildView(pos), viewBounds);
            ViewUtil.fillBounds(view.getChildView(newPos), newBounds);
            if (dir == 0) {
               // Example: wrap Y 200, old line Y 100, new line Y 150 with dir 0. Both lines lie
               // above the wrap, so the move stays where it is and the walk stops.
               if (viewBounds.y < wrapBounds.y && newBounds.y < wrapBounds.y) {
                  result[2] = stop;
                  newBounds.recycle();
                  wrapBounds.recycle();
                  viewBounds.recycle();
                  return result;
               }
            } else if ((dir == 2 || dir == 4) && viewBounds.y > wrapBounds.y && newBounds.y > wrapBounds.y) {
               result[2] = stop;
               newBounds.recycle();
               wrapBounds.recycle();
               viewBounds.recycle();
               return result;
            }
         }
         LayoutView childView = view.getChildView(pos);
         if (dir == 0) {
            LayoutView previous = childView.getPreView();
            // On the first line, moving with dir 0 enters the wrapped paragraph only if it lies
            // below this line; otherwise the walk stops.
            if (previous == null) {
               ViewUtil.fillBounds(childView, viewBounds);
               if (wrapBounds.y < viewBounds.y) {
                  result[0] = wrapView;
                  result[1] = dir;
               } else {
                  result[2] = stop;
               }
            } else {
               ViewUtil.fillBounds(previous, viewBounds);
               if (wrapBounds.y > viewBounds.y) {
                  result[0] = wrapView;
                  result[1] = dir;
               }
            }
         } else if (dir == 2 || dir == 4) {
            LayoutView nextView = childView.getNextView();
            if (nextView == null) {
               ViewUtil.fillBounds(childView, viewBounds);
               if (wrapBounds.y > viewBounds.y) {
                  result[0] = wrapView;
                  result[1] = dir;
               }
            } else {
               ViewUtil.fillBounds(nextView, viewBounds);
               if (wrapBounds.y < viewBounds.y) {
                  result[0] = wrapView;
                  result[1] = dir;
               }
            }
         }
      }
      wrapBounds.recycle();
      viewBounds.recycle();
      return result;
   }

   /**
    * Caret walker for direction 1. It works like nextPositionVertical, without the
    * wrapped-paragraph handling, and passes each view's own X. Forward off the body it enters the
    * chain with the larger X first, then the one with the smaller X; backward it reverses that
    * order. Backward off the start of the body returns -1 at once.
    */
   private long nextPositionHorizontal(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
         boolean extend, LayoutView start, int segment, boolean force) {
      LayoutView view = start;
      long result = -1L;
      while (view != null) {
         result = view.getNextVisualPosition(pos, bias, biasRet, dir, view.getX(), y, extend, force);
         if (result >= 0L) {
            break;
         }
         view = result == -1L ? view.getPreView() : view.getNextView();
         if (view == null) {
            int nextSegment = 0;
            if (result == -1L) {
               if (segment == 0) {
                  return result;
               }
               if (segment == 1) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && header.getX() > this.footerViews.getX()) {
                     nextSegment = 2;
                  }
               } else {
                  ShapeHelper footer = this.footerViews;
                  if (footer != null && footer.getX() > this.headerViews.getX()) {
                     nextSegment = 1;
                  }
               }
               segment = nextSegment;
               if (segment == 0) {
                  view = this.getChildView();
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = this.headerViews;
               }
               if (view != null) {
                  while (view.getNextView() != null) {
                     view = view.getNextView();
                  }
               }
            } else {
               if (segment == 0) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && this.footerViews == null) {
                     segment = 2;
                  } else if (header == null && this.footerViews != null) {
                     segment = 1;
                  } else if (header != null && this.footerViews != null) {
                     segment = header.getX() < this.footerViews.getX() ? 1 : 2;
                  }
               } else {
                  if (segment == 1) {
                     ShapeHelper header = this.headerViews;
                     if (header != null && header.getX() < this.footerViews.getX()) {
                        nextSegment = 2;
                     }
                  } else {
                     ShapeHelper footer = this.footerViews;
                     if (footer != null && footer.getX() < this.headerViews.getX()) {
                        nextSegment = 1;
                     }
                  }
                  segment = nextSegment;
               }
               if (segment == 2) {
                  view = this.headerViews;
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = null;
               }
            }
         }
         // The negative sentinel becomes the position handed to the next view, so it starts from
         // its edge.
         pos = result;
      }
      return result;
   }

   /**
    * Caret walker for direction 0. It mirrors nextPositionHorizontal with every X comparison
    * inverted, so forward off the body it enters the chain with the smaller X first, then the one
    * with the larger X.
    */
   private long nextPositionHorizontalReverse(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
         boolean extend, LayoutView start, int segment, boolean force) {
      LayoutView view = start;
      long result = -1L;
      while (view != null) {
         result = view.getNextVisualPosition(pos, bias, biasRet, dir, view.getX(), y, extend, force);
         if (result >= 0L) {
            break;
         }
         view = result == -1L ? view.getPreView() : view.getNextView();
         if (view == null) {
            int nextSegment = 0;
            if (result == -1L) {
               if (segment == 0) {
                  return result;
               }
               if (segment == 1) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && header.getX() < this.footerViews.getX()) {
                     nextSegment = 2;
                  }
               } else {
                  ShapeHelper footer = this.footerViews;
                  if (footer != null && footer.getX() < this.headerViews.getX()) {
                     nextSegment = 1;
                  }
               }
               segment = nextSegment;
               if (segment == 0) {
                  view = this.getChildView();
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = this.headerViews;
               }
               if (view != null) {
                  while (view.getNextView() != null) {
                     view = view.getNextView();
                  }
               }
            } else {
               if (segment == 0) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && this.footerViews == null) {
                     segment = 2;
                  } else if (header == null && this.footerViews != null) {
                     segment = 1;
                  } else if (header != null && this.footerViews != null) {
                     segment = header.getX() > this.footerViews.getX() ? 1 : 2;
                  }
               } else {
                  if (segment == 1) {
                     ShapeHelper header = this.headerViews;
                     if (header != null && header.getX() > this.footerViews.getX()) {
                        nextSegment = 2;
                     }
                  } else {
                     ShapeHelper footer = this.footerViews;
                     if (footer != null && footer.getX() > this.headerViews.getX()) {
                        nextSegment = 1;
                     }
                  }
                  segment = nextSegment;
               }
               if (segment == 2) {
                  view = this.headerViews;
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = null;
               }
            }
         }
         pos = result;
      }
      return result;
   }

   /**
    * Caret walker for direction 3. It mirrors the direction 2 order without resolveWrap, so
    * forward off the body it enters the chain with the larger Y first, then the one with the
    * smaller Y.
    */
   private long nextPositionVerticalReverse(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
         boolean extend, LayoutView start, int segment, boolean force) {
      LayoutView view = start;
      long result = -1L;
      while (view != null) {
         result = view.getNextVisualPosition(pos, bias, biasRet, dir, x, view.getY(), extend, force);
         if (result >= 0L) {
            break;
         }
         view = result == -1L ? view.getPreView() : view.getNextView();
         if (view == null) {
            int nextSegment = 0;
            if (result == -1L) {
               if (segment == 0) {
                  return result;
               }
               if (segment == 1) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && header.getY() > this.footerViews.getY()) {
                     nextSegment = 2;
                  }
               } else {
                  ShapeHelper footer = this.footerViews;
                  if (footer != null && footer.getY() > this.headerViews.getY()) {
                     nextSegment = 1;
                  }
               }
               segment = nextSegment;
               if (segment == 0) {
                  view = this.getChildView();
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = this.headerViews;
               }
               if (view != null) {
                  while (view.getNextView() != null) {
                     view = view.getNextView();
                  }
               }
            } else {
               if (segment == 0) {
                  ShapeHelper header = this.headerViews;
                  if (header != null && this.footerViews == null) {
                     segment = 2;
                  } else if (header == null && this.footerViews != null) {
                     segment = 1;
                  } else if (header != null && this.footerViews != null) {
                     segment = header.getY() < this.footerViews.getY() ? 1 : 2;
                  }
               } else {
                  if (segment == 1) {
                     ShapeHelper header = this.headerViews;
                     if (header != null && header.getY() < this.footerViews.getY()) {
                        nextSegment = 2;
                     }
                  } else {
                     ShapeHelper footer = this.footerViews;
                     if (footer != null && footer.getY() < this.headerViews.getY()) {
                        nextSegment = 1;
                     }
                  }
                  segment = nextSegment;
               }
               if (segment == 2) {
                  view = this.headerViews;
               } else if (segment == 1) {
                  view = this.footerViews;
               } else {
                  view = null;
               }
            }
         }
         pos = result;
      }
      return result;
   }

   /**
    * Sums the spans of the body children along axis, leaving out wrapped paragraphs. Each child is
    * cast to ParaView, so the body chain may hold nothing else.
    */
   public float sumChildSpan(byte axis) {
      LayoutView view = this.getChildView();
      float span = 0.0F;
      for (; view != null; view = view.getNextView()) {
         if (!((ParaView) view).isWrap()) {
            span += view.getLayoutSpan(axis);
         }
      }
      return span;
   }

   /**
    * Returns the model position of the first child whose layout box contains the point, after the
    * point has been clamped into the section. The child receives the unclamped local point, so
    * positions beside the section still resolve to its nearest edge. With no match the last child
    * answers, and an empty body gives -1.
    */
   public long hitTestModel(float x, float y, boolean[] biasRet) {
      float localX = x - this.getX();
      float localY = y - this.getY();
      float clampedX = ViewUtil.clamp(0.0F, this.getWidth(), localX);
      float clampedY = ViewUtil.clamp(0.0F, this.getHeight(), localY);
      LayoutView view = this.getChildView();
      LayoutView last = view;
      LayoutView next;
      for (; view != null; view = next) {
         if (view.layoutContains(clampedX, clampedY)) {
            return view.viewToModel(localX, localY, biasRet, false);
         }
         next = view.getNextView();
         last = view;
      }
      if (last != null) {
         return last.viewToModel(localX, localY, biasRet, false);
      }
      return -1L;
   }

   /**
    * Hit test that keeps the caret in the area that pos belongs to. pos -1 goes to viewToModel
    * instead.
    */
   public long hitTestWithPosition(long pos, float x, float y, boolean[] biasRet, boolean bias) {
      if (pos == -1L) {
         return this.viewToModel(x, y, biasRet, bias);
      }
      float localX = x - this.getX();
      float localY = y - this.getY();
      float clampedX = ViewUtil.clamp(0.0F, this.getWidth(), localX);
      float clampedY = ViewUtil.clamp(0.0F, this.getHeight(), localY);
      LayoutView last = this.getChildView();
      long positionType = WpTextUtils.getAreaMask(pos);
      ShapeHelper footer = this.footerViews;
      // Both loops skip leading views without children. view ends on the first footer view with
      // content, or on null.
      LayoutView view = footer;
      for (; view != null && footer.getChildCount() == 0; footer = (ShapeHelper) footer.getNextView(), view = footer) {
      }
      ShapeHelper header;
      for (header = this.headerViews; header != null && header.getChildCount() == 0; header = (ShapeHelper) header.getNextView()) {
      }
      // The header chain is used for header-mask positions, and the footer chain only for
      // footer-mask positions when it has content. Every other case, including a header mask with
      // no non-empty header view, falls back to the body.
      if (header != null && positionType == 3458764513820540928L) {
         view = header;
      } else if (view == null || positionType != 4611686018427387904L) {
         view = last;
      }
      short direction = this.getDirection();
      LayoutView next;
      for (; view != null; view = next) {
         // Wrapped paragraphs and type 6 views without children are never chosen. The others are
         // tested with ViewUtil.isWithin against one edge along the direction: the far edge with
         // tolerance 5 for directions 2 and 0, the near edge with tolerance 2 for directions 1 and
         // 3. With no match, the last view visited answers.
         if ((!(view instanceof ParaView) || !((ParaView) view).isWrap()) && (view.getType() != 6 || view.getChildCount() != 0)) {
            if (direction == 2) {
               if (ViewUtil.isWithin(view.getLayoutLocation((byte) 1) + view.getLayoutSpan((byte) 1), clampedY, 5)) {
                  return view.viewToModel(localX, localY, biasRet, bias);
               }
            } else if (direction == 1) {
               if (ViewUtil.isWithin(view.getLayoutLocation((byte) 0), clampedX, 2)) {
                  return view.viewToModel(localX, localY, biasRet, bias);
               }
            } else if (direction == 0) {
               if (ViewUtil.isWithin(view.getLayoutLocation((byte) 0) + view.getLayoutSpan((byte) 0), clampedX, 5)) {
                  return view.viewToModel(localX, localY, biasRet, bias);
               }
            } else if (direction == 3 && ViewUtil.isWithin(view.getLayoutLocation((byte) 1), clampedY, 2)) {
               return view.viewToModel(localX, localY, biasRet, bias);
            }
         }
         next = view.getNextView();
         last = view;
      }
      if (last != null) {
         return last.viewToModel(localX, localY, biasRet, bias);
      }
      return -1L;
   }

   /**
    * Moves the caret within the section. A negative pos starts at the edge of the section: -1 asks
    * the tail of the furthest chain, and any other negative value asks the head of the nearest
    * chain, both chosen by chooseNearestView. Otherwise pos picks the chain and its segment
    * number, the first view that contains pos becomes the start, and the walker for the section's
    * direction takes over.
    */
   public long getNextVisualPositionFrom(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
         boolean extend, boolean force) {
      float localX = x - this.getX();
      float localY = y - this.getY();
      if (pos < 0L) {
         LayoutView body = this.getChildView();
         ShapeHelper header = this.headerViews;
         LayoutView start;
         int toLast;
         if (pos == -1L) {
            start = this.chooseNearestView(body, header, this.footerViews, true);
            toLast = 1;
         } else {
            start = this.chooseNearestView(body, header, this.footerViews, false);
            toLast = 0;
         }
         if (toLast != 0 && start != null) {
            while (start.getNextView() != null) {
               start = start.getNextView();
            }
         }
         // With all three chains empty, start is null and the code goes on to the mask-based
         // search below using the negative pos.
         if (start != null) {
            return start.getNextVisualPosition(pos, bias, biasRet, dir, localX, localY, extend, force);
         }
      }
      long positionType = WpTextUtils.getAreaMask(pos);
      LayoutView view;
      int segment;
      if (positionType == 3458764513820540928L) {
         view = this.headerViews;
         segment = 2;
      } else if (positionType == 4611686018427387904L) {
         view = this.footerViews;
         segment = 1;
      } else {
         view = this.getChildView();
         segment = 0;
      }
      // If no view contains pos, view stays null and the walker returns -1 without asking any
      // child.
      for (; view != null && !view.containPosition(pos, bias); view = view.getNextView()) {
      }
      short direction = this.getDirection();
      if (direction == 2) {
         return this.nextPositionVertical(pos, bias, biasRet, dir, localX, localY, extend, view, segment, force);
      }
      if (direction == 1) {
         return this.nextPositionHorizontal(pos, bias, biasRet, dir, localX, localY, extend, view, segment, force);
      }
      if (direction == 0) {
         return this.nextPositionHorizontalReverse(pos, bias, biasRet, dir, localX, localY, extend, view, segment, force);
      }
      return this.nextPositionVerticalReverse(pos, bias, biasRet, dir, localX, localY, extend, view, segment, force);
   }

   public ShapeHelper getHeaderViews() {
      return this.headerViews;
   }

   public void updateBounds(float x, float y, float width, float height) {
      this.layoutBox.setBounds(x, y, width, height);
   }

   /**
    * Draws the track lines beside each body paragraph and hands trackPosition to every header and
    * footer view. side 0 draws nothing. It has to run after paint, which sets trackPosition. For
    * direction 0, side 1 puts the line below the scaled section height plus the gap, and any other
    * side puts it the gap above the top. For direction 1 the line goes below for side 2, and for
    * direction 2 it goes right of the width for side 2. Other directions use the unscaled left and
    * top.
    */
   public void paintTrackLines(Canvas canvas, FontGraphics graphics, PaintContext context, float x, float y, float scale,
         int side, com.android.a.a.g trackColor) {
      if (side == 0) {
         return;
      }
      float left = x + this.getX();
      float top = y + this.getY();
      short direction = this.getDirection();
      // The clip copy is moved into the section's origin and enlarged by the gap across the line.
      // It is then unscaled and padded the same way as in paint before being handed to
      // isInPaintArea.
      com.android.a.a.ae clipBounds = graphics.getClipBounds();
      com.android.a.a.ae area = new com.android.a.a.ae(clipBounds);
      float clipX = area.a;
      float scaledLeft = left * scale;
      area.a = (int) (clipX - scaledLeft);
      float clipY = area.b;
      float scaledTop = top * scale;
      area.b = (int) (clipY - scaledTop);
      float gap = LayoutConstants2.trackLineGap * scale;
      float lineX;
      float lineY;
      if (direction != 2) {
         int track;
         if (direction == 0) {
            lineY = scaledTop + (side == 1 ? this.getHeight() * scale + gap : -gap);
            area.b = (int) (area.b - gap);
            area.d = (int) (area.d + gap * 2.0F);
            track = this.trackPosition;
            // When paint recorded a border line before the computed position, the track line moves
            // to 3 pixels before that border line so the two do not overlap.
            if (track > 0 && (track < lineY || track + 1 < lineY)) {
               track -= 3;
               lineY = track;
            }
            lineX = left;
         } else if (direction != 1) {
            lineX = left;
            lineY = top;
         } else {
            lineY = scaledTop + (side == 2 ? this.getHeight() * scale + gap : -gap);
            area.b = (int) (area.b - gap);
            area.d = (int) (area.d + gap * 2.0F);
            track = this.trackPosition;
            // Here the track line moves to 3 pixels past the border line whenever the recorded
            // border coordinate reaches beyond the computed position.
            if (track > lineY || track + 1 > lineY) {
               track += 3;
               lineY = track;
            }
            lineX = left;
         }
      } else {
         lineX = scaledLeft + (side == 2 ? this.getWidth() * scale + gap : -gap);
         area.a = (int) (area.a - gap);
         area.c = (int) (area.c + gap * 2.0F);
         int track = this.trackPosition;
         if (track > lineX || track + 1 > lineX) {
            track += 3;
            lineX = track;
         }
         lineY = top;
      }
      com.android.a.a.g color = graphics.getColor();
      LayoutView view = this.getChildView();
      graphics.setColor(trackColor);
      Document2 document = this.getDocument();
      area.a = (int) (area.a / scale) - 2;
      area.b = (int) (area.b / scale) - 2;
      area.c = (int) (area.c / scale) + 5;
      area.d = (int) (area.d / scale) + 5;
      for (; view != null; view = view.getNextView()) {
         if (view.isInPaintArea(area.a, area.b, area.c, area.d)) {
            ParaView paraView = (ParaView) view;
            float paintX;
            float paintY;
            // Wrapped paragraphs are given the section's own left and top instead of the shifted
            // line coordinates.
            if (paraView.isWrap()) {
               paintX = left;
               paintY = top;
            } else {
               paintX = lineX;
               paintY = lineY;
            }
            paraView.paintTrackLine(document, graphics, paintX, paintY, scale, side);
         }
      }
      for (LayoutView header = this.headerViews; header != null; header = header.getNextView()) {
         ((ShapeHelper) header).paintTrackLines(graphics, left, top, scale, side, trackColor, this.trackPosition);
      }
      for (LayoutView footer = this.footerViews; footer != null; footer = footer.getNextView()) {
         ((ShapeHelper) footer).paintTrackLines(graphics, left, top, scale, side, trackColor, this.trackPosition);
      }
      graphics.setColor(color);
   }

   /**
    * Unlinks and disposes every header view whose element location lies in [start, end], ends
    * included, and relinks the neighbours or the head. Each view's element is cast to
    * ComposeElement.
    */
   public void removeHeaderViews(Document2 document, long start, long end) {
      LayoutView view = this.headerViews;
      LayoutView previous = null;
      while (view != null) {
         long location = ((ComposeElement) view.getElement()).getLocation(document);
         if (start <= location && location <= end) {
            LayoutView next = view.getNextView();
            view.dispose();
            if (previous == null) {
               this.headerViews = (ShapeHelper) next;
            } else {
               previous.setNextView(next);
            }
            if (next != null) {
               next.setPreView(previous);
            }
            view = next;
            continue;
         }
         LayoutView next = view.getNextView();
         previous = view;
         view = next;
      }
   }

   /**
    * Builds the section from ParagraphInfo. It takes the section paragraph from sys sheet column
    * `column` at row info.getPadding(). It then builds one ParaView per text block, then the
    * header views from noteBoxes[getSpan, getSpan + getGap) and the footer views from
    * noteBoxes[getOffset, getOffset + getMargin). Last it sets lineType, scales the box and
    * applies the direction. Header and footer views are appended to whatever chains already exist.
    */
   public void buildChildren(Document2 document, DocumentView docView, PageView page, int column, ParagraphInfo info,
         LayoutBox box) {
      this.layoutBox = box;
      int row = info.getPadding();
      DoorsRecord sysSheet = document.getSysSheet();
      this.element = (Paragraph) AuxSheetUtil.getObject(sysSheet, column, row);
      TextBlock[] blocks = info.getParagraphBlocks();
      // Read after the box was replaced, so it is the mode of the caller's box.
      short direction = this.getDirection();
      AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
      if (blocks != null) {
         int length = blocks.length;
         if (length > 0) {
            Paragraph first = (Paragraph) AuxSheetUtil.getObject(sysSheet, blocks[0].getAddress(), 0); // choice: the block's row index is its paragraph address in the element sheet
            ParaView firstView = (ParaView) NodeFactory.createParaNode(manager, first, document, blocks[0].isFragment(), true);
            firstView.setParent(this);
            firstView.buildView(document, sysSheet, docView.pageFragments, docView.hasPages, docView.scale, blocks[0], direction);
            // Paragraphs that isNeedRaoPai selects become wrapped views and are registered with
            // the page, unless hiddenStatus is 2.
            if (manager.isNeedRaoPai(first.getAttributes())) {
               firstView.setIsWrap(true);
               if (firstView.hiddenStatus != 2) {
                  page.addWrapView((LayoutItem) firstView);
               }
            }
            // A view with hiddenStatus 2 is built but never linked, so the chain skips it. If the
            // first block is hidden, the first visible later block becomes the head.
            if (firstView.hiddenStatus != 2) {
               this.childView = firstView;
            }
            LayoutView last = this.childView;
            for (int index = 1; index < length; index++) {
               Paragraph paragraph = (Paragraph) AuxSheetUtil.getObject(sysSheet, blocks[index].getAddress(), 0);
               ParaView paraView = (ParaView) NodeFactory.createParaNode(manager, paragraph, document, blocks[index].isFragment(), true);
               paraView.setParent(this);
               paraView.buildView(document, sysSheet, docView.pageFragments, docView.hasPages, docView.scale, blocks[index], direction);
               if (manager.isNeedRaoPai(paragraph.getAttributes())) {
                  paraView.setIsWrap(true);
                  if (paraView.hiddenStatus != 2) {
                     page.addWrapView((LayoutItem) paraView);
                  }
               }
               if (paraView.hiddenStatus != 2) {
                  if (last != null) {
                     last.setNextView(paraView);
                     paraView.setPreView(last);
                  } else {
                     this.childView = paraView;
                  }
                  last = paraView;
               }
            }
         }
      }
      LayoutBox[] noteBoxes = info.getNoteBoxes();
      if (noteBoxes != null && noteBoxes.length > 0) {
         // A negative start skips that group; the header group's count is info.getGap(), and the
         // footer group's count is info.getMargin().
         int headerStart = info.getSpan();
         if (headerStart >= 0) {
            int headerEnd = info.getGap() + headerStart;
            for (; headerStart < headerEnd; headerStart++) {
               // Header and footer info come from sheet columns 86 and 87. 104 and 105 tell
               // buildChildViews which kind is built. choice: 104 footnote views come from the document's footnote
               // fragments (shapeFragments), 105 endnote views from its endnote fragments (textFragments).
               ParagraphInfo noteInfo = (ParagraphInfo) AuxSheetUtil.getObject(sysSheet, 86, noteBoxes[headerStart].getObjectIndex()); // choice: the writer DocumentView stores the note info at slot 86 row footNoteInfoIndex and sets that row on the box with setObjectIndex
               // Appended before it is built, so buildChildViews already sees this section as its
               // parent.
               ShapeHelper view = new ShapeHelper();
               this.appendHeaderView((LayoutView) view);
               view.buildChildViews(document, docView.shapeFragments, docView.hasPages, docView.scale, 104, noteInfo,
                     noteBoxes[headerStart], this.element);
            }
            // Called once after the whole header group is built, so headerSpan covers every new
            // view.
            this.computeHeaderSpan();
         }
         int footerStart = info.getOffset();
         if (footerStart >= 0) {
            int footerEnd = info.getMargin() + footerStart;
            for (; footerStart < footerEnd; footerStart++) {
               ParagraphInfo noteInfo = (ParagraphInfo) AuxSheetUtil.getObject(sysSheet, 87, noteBoxes[footerStart].getObjectIndex()); // choice: the writer DocumentView stores the note info at slot 87 row endNoteInfoIndex and sets that row on the box with setObjectIndex
               ShapeHelper view = new ShapeHelper();
               this.appendFooterView((LayoutView) view);
               view.buildChildViews(document, docView.textFragments, docView.hasPages, docView.scale, 105, noteInfo,
                     noteBoxes[footerStart], this.element);
            }
            this.computeFooterSpan();
         }
      }
      // The border line side is copied from info.getAlign().
      this.lineType = info.getAlign();
      if (docView.hasPages) { // choice: DocumentView sets hasPages when the saved scale differs from the current one, the only zoom flag it keeps
         // Zoomed documents scale the box after all children have been built. // choice: applyScale is LayoutBox.scale(from, to), from the saved scale to the current one
         this.layoutBox.scale(docView.scale, MeasureUtil.pixelsPerPoint);
      }
      // Runs last, after scaling, with the direction read from the box earlier.
      DirectionUtil.applyDirection(this, document, manager, this.element, direction, true);
   }

   /**
    * Appends view at the tail of the footer chain. It must be a ShapeHelper when the chain is
    * empty.
    */
   public void appendFooterView(LayoutView view) {
      view.setParent(this);
      ShapeHelper footer = this.footerViews;
      LayoutView current = footer;
      if (current != null) {
         LayoutView next = footer.getNextView();
         LayoutView last;
         // Walks to the tail with last trailing current; the new view is linked both ways behind
         // the tail.
         while (true) {
            last = current;
            current = next;
            if (current == null) {
               break;
            }
            next = current.getNextView();
         }
         last.setNextView(view);
         view.setPreView(last);
         return;
      }
      this.footerViews = (ShapeHelper) view;
   }

   public void setHeaderViews(ShapeHelper headerViews) {
      this.headerViews = headerViews;
   }

   /**
    * Appends to the body chain: sets the parent, links it after the current tail and clears its
    * nextView. getLastChild walks the whole chain on each call.
    */
   @Override
   public void appendChild(LayoutView view) {
      view.setParent(this);
      LayoutView last = this.getLastChild();
      if (last == null) {
         this.setChildView(view);
      } else {
         last.setNextView(view);
      }
      view.setPreView(last);
      view.setNextView(null);
   }

   /**
    * Sums the spans of every body child along axis, wrapped paragraphs included, unlike
    * sumChildSpan.
    */
   public float getTotalLayoutSpan(byte axis) {
      LayoutView view = this.getChildView();
      float span = 0.0F;
      for (; view != null; view = view.getNextView()) {
         span += view.getLayoutSpan(axis);
      }
      return span;
   }

   /**
    * Moves the caret through the body chain only. pos -1 in directions 0 and 1 hit-tests one unit
    * inside the section's left edge at the caller's y. Otherwise the last child (dir 3) or the
    * first child is asked from the sentinel. A known pos goes to the child that contains it. When
    * the result is still -1, the previous (dir 3) or next sibling section is asked with -1 and the
    * caller's unconverted x and y; with no such sibling the result is -1.
    */
   public long getNextVisualPositionFromReverse(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
         boolean extend, boolean force) {
      float left = this.getX();
      float top = this.getY();
      // dir 3 counts as backward, and every other dir as forward.
      boolean backward = dir == 3;
      long nextPosition;
      if (pos == -1L) {
         if (this.getDirection() == 0 || this.getDirection() == 1) {
            return this.viewToModel(this.getX() + 1.0F, y, biasRet, false);
         }
         nextPosition = (backward ? this.getLastChild() : this.getChildView())
               .getNextVisualPosition(pos, bias, biasRet, dir, x - left, y - top, extend, force);
      } else {
         LayoutView view;
         for (view = this.getChildView(); view != null && !view.containPosition(pos, bias); view = view.getNextView()) {
         }
         if (view != null) {
            nextPosition = view.getNextVisualPosition(pos, bias, biasRet, dir, x - left, y - top, extend, force);
         } else {
            nextPosition = -1L;
         }
      }
      if (nextPosition == -1L) {
         LayoutView sibling;
         if (backward) {
            sibling = this.getPreView();
         } else {
            sibling = this.getNextView();
         }
         if (sibling == null) {
            return -1L;
         }
         nextPosition = sibling.getNextVisualPosition(-1L, bias, biasRet, dir, x, y, extend, force);
      }
      return nextPosition;
   }

   public ShapeHelper getFooterViews() {
      return this.footerViews;
   }

   /**
    * Appends view at the tail of the header chain. It must be a ShapeHelper when the chain is
    * empty.
    */
   public void appendHeaderView(LayoutView view) {
      view.setParent(this);
      ShapeHelper header = this.headerViews;
      LayoutView current = header;
      if (current != null) {
         LayoutView next = header.getNextView();
         LayoutView last;
         while (true) {
            last = current;
            current = next;
            if (current == null) {
               break;
            }
            next = current.getNextView();
         }
         last.setNextView(view);
         view.setPreView(last);
         return;
      }
      this.headerViews = (ShapeHelper) view;
   }

   public void setFooterViews(ShapeHelper footerViews) {
      this.footerViews = footerViews;
   }

   public float getHeaderSpan() {
      return this.headerSpan;
   }

   public void setLineType(byte lineType) {
      this.lineType = lineType;
   }

   /**
    * Document changes are not handled by this view.
    */
   @Override
   public void changedUpdate(DocumentEvent event) {
   }

   /**
    * Closes the heads of the header and footer chains, closes each body child in turn while
    * walking the chain, and then disposes this view's links.
    */
   @Override
   public void close() {
      if (this.headerViews != null) {
         this.headerViews.close();
         this.headerViews = null;
      }

      if (this.footerViews != null) {
         this.footerViews.close();
         this.footerViews = null;
      }

      while (this.childView != null) {
         LayoutView next = this.childView.getNextView();
         this.childView.close();
         this.childView = next;
      }

      this.dispose();
   }

   /**
    * true when any view in the chain chosen by the area mask contains pos.
    */
   @Override
   public boolean containPosition(long pos, boolean bias) {
      long positionType = WpTextUtils.getAreaMask(pos);
      LayoutView view;
      if (positionType == 3458764513820540928L) {
         view = this.headerViews;
      } else if (positionType == 4611686018427387904L) {
         view = this.footerViews;
      } else {
         view = this.getChildView();
      }
      for (; view != null; view = view.getNextView()) {
         if (view.containPosition(pos, bias)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean contains(float x, float y) {
      return this.layoutBox.contains(x, y);
   }

   public float getFooterSpan() {
      return this.footerSpan;
   }

   /**
    * toEnd cuts the body chain before view and disposes view and every view after it. Otherwise
    * only view is unlinked, its neighbours are joined, and it is disposed only if its parent is
    * this section. view must be in this chain, and a non-head view needs a non-null preView.
    */
   @Override
   public void deleteChild(LayoutView view, boolean toEnd) {
      if (view == null) {
         return;
      }
      if (toEnd) {
         if (this.getChildView() == view) {
            this.setChildView(null);
         } else {
            view.getPreView().setNextView(null);
         }
         LayoutView next;
         for (; view != null; view = next) {
            next = view.getNextView();
            view.dispose();
         }
      } else {
         if (this.getChildView() == view) {
            this.setChildView(view.getNextView());
            if (view.getNextView() != null) {
               view.getNextView().setPreView(null);
            }
         } else {
            LayoutView next = view.getNextView();
            view.setNextView(null);
            if (next != null) {
               next.setPreView(view.getPreView());
               view.setPreView(null);
               // next's preView is now view's old previous, so this links that previous view
               // forward to next.
               next.getPreView().setNextView(next);
            } else {
               view.getPreView().setNextView(null);
            }
         }
         if (view.getParent() == this) {
            view.dispose();
         }
      }
   }

   /**
    * Disposes the heads of the header and footer chains and drops every link and the element. Body
    * children are not disposed here; close does that before calling this.
    */
   @Override
   public void dispose() {
      if (this.headerViews != null) {
         this.headerViews.dispose();
         this.headerViews = null;
      }

      if (this.footerViews != null) {
         this.footerViews.dispose();
         this.footerViews = null;
      }

      this.parent = null;
      this.childView = null;
      this.preView = null;
      this.nextView = null;
      this.element = null;
   }

   /**
    * Positions the box, then hands layout to the engine over this section's offset range, which is
    * -1 to -1 when the body is empty.
    */
   @Override
   public LayoutView dolayout(float x, float y, float width, float height, LayoutEngine engine) {
      this.layoutBox.setPosition(x, y);
      Document2 document = this.getDocument();
      return engine.layout(x, y, width, height, this.getStartOffset(document), this.getEndOffset(document), this); // choice: the same dolayout passage in ParaView and FTView calls engine.layout
   }

   /**
    * Adds segmentGap once for a non-empty chain, then each header view's span on axis 0 for
    * directions 0 and 1, or on axis 1 for directions 2 and 3. Example: two views of span 20 and 30
    * give segmentGap + 50.
    */
   public void computeHeaderSpan() {
      LayoutView view = this.headerViews;
      this.headerSpan = view == null ? 0.0F : ViewUtil.segmentGap;
      int axis = this.getDirection() != 2 && this.getDirection() != 3 ? 0 : 1;
      for (; view != null; view = view.getNextView()) {
         this.headerSpan += view.getLayoutSpan((byte) axis);
      }
   }

   /**
    * Total extent along the main axis: headerSpan and footerSpan as last computed, plus the
    * non-wrapped body children.
    */
   public float getTotalSpan() {
      float span = this.footerSpan + this.headerSpan;
      int axis = this.getDirection() != 2 && this.getDirection() != 3 ? 0 : 1;
      for (LayoutView view = this.getChildView(); view != null; view = view.getNextView()) {
         if (!((ParaView) view).isWrap()) {
            span += view.getLayoutSpan((byte) axis);
         }
      }
      return span;
   }

   /**
    * Same calculation as computeHeaderSpan, over the footer chain.
    */
   public void computeFooterSpan() {
      LayoutView view = this.footerViews;
      this.footerSpan = view == null ? 0.0F : ViewUtil.segmentGap;
      int axis = this.getDirection() != 2 && this.getDirection() != 3 ? 0 : 1;
      for (; view != null; view = view.getNextView()) {
         this.footerSpan += view.getLayoutSpan((byte) axis);
      }
   }

   @Override
   public float getAdjustPosition() {
      return 0.0F;
   }

   @Override
   public float getAlignment(int axis) {
      return 1.0F;
   }

   @Override
   public Recyclable getBorder() {
      return null;
   }

   @Override
   public float getBorderSize(byte side) {
      return 0.0F;
   }

   @Override
   public float getBottomInset() {
      return this.layoutBox.getMarginBottom(); // choice: the view's insets are its layout box's margins, x/y its left/top
   }

   @Override
   public BoundsProvider getBounds() {
      return this;
   }

   @Override
   public int getChildCount() {
      LayoutView view = this.childView;
      int count = 0;
      for (; view != null; view = view.getNextView()) {
         count++;
      }
      return count;
   }

   @Override
   public LayoutView getChildView() {
      return this.childView;
   }

   @Override
   public LayoutView getChildView(long pos) {
      return this.getChildView(pos, false);
   }

   /**
    * For header or footer positions, this finds the view whose [start, end) range holds pos and
    * returns what that view gives for pos. For body positions it returns the child itself. It
    * returns null when nothing matches.
    */
   @Override
   public LayoutView getChildView(long pos, boolean bias) {
      Document2 document = this.getDocument();
      long positionType = WpTextUtils.getAreaMask(pos);
      if (positionType == 3458764513820540928L) {
         LayoutView header = this.headerViews;
         if (header == null) {
            return null;
         }
         for (; header != null; header = header.getNextView()) {
            if (header.getStartOffset(document) <= pos && header.getEndOffset(document) > pos) {
               return header.getChildView(pos, bias);
            }
         }
      } else if (positionType == 4611686018427387904L) {
         LayoutView footer = this.footerViews;
         if (footer == null) {
            return null;
         }
         for (; footer != null; footer = footer.getNextView()) {
            if (footer.getStartOffset(document) <= pos && footer.getEndOffset(document) > pos) {
               return footer.getChildView(pos, bias);
            }
         }
      } else {
         for (LayoutView view = this.getChildView(); view != null; view = view.getNextView()) {
            if (view.containPosition(pos, bias)) {
               return view;
            }
         }
      }
      return null;
   }

   /**
    * The container is found through the parent chain, and is null while detached.
    */
   @Override
   public View getContainer() {
      return this.parent != null ? this.parent.getContainer() : null;
   }

   @Override
   public short getDirection() {
      return this.layoutBox.getMode(); // the box keeps the direction as its mode (as BlockView does)
   }

   @Override
   public Document2 getDocument() {
      LayoutView parentView = this.getParent();
      return parentView != null ? parentView.getDocument() : null;
   }

   @Override
   public long getElemEnd(Document2 document) {
      return this.getElement().getEndOffset(document);
   }

   @Override
   public long getElemStart(Document2 document) {
      return this.getElement().getStartOffset(document);
   }

   @Override
   public Paragraph getElement() {
      return this.element;
   }

   /**
    * -1 when the body is empty, the same as getStartOffset.
    */
   @Override
   public long getEndOffset(Document2 document) {
      LayoutView last = this.getLastChild();
      return last != null ? last.getEndOffset(document) : -1L;
   }

   @Override
   public float getHeight() {
      return this.layoutBox.getHeight();
   }

   @Override
   public LayoutView getLastChild() {
      LayoutView view;
      for (view = this.getChildView(); view != null && view.getNextView() != null; view = view.getNextView()) {
      }

      return view;
   }

   /**
    * Position minus the leading inset along axis: x 100 with left inset 10 gives 90.
    */
   @Override
   public float getLayoutLocation(byte axis) {
      float location;
      float inset;
      if (axis == 1) {
         location = this.getY();
         inset = this.getTopInset();
      } else {
         location = this.getX();
         inset = this.getLeftInset();
      }

      return location - inset;
   }

   /**
    * Size plus both insets along axis: width 200 with insets of 10 on each side gives 220.
    */
   @Override
   public float getLayoutSpan(byte axis) {
      float span;
      float inset;
      if (axis == 1) {
         span = this.getHeight() + this.getTopInset();
         inset = this.getBottomInset();
      } else {
         span = this.getWidth() + this.getLeftInset();
         inset = this.getRightInset();
      }

      return span + inset;
   }

   @Override
   public float getLeftInset() {
      return this.layoutBox.getMarginLeft();
   }

   @Override
   public LayoutView getNextFrag() {
      return null;
   }

   @Override
   public LayoutView getNextView() {
      return this.nextView;
   }

   /**
    * dir 1 and 3 use getNextVisualPositionFrom when the section direction is 0 or 1, and the
    * reverse variant for directions 2 and 3. dir 0, 2 and 4 swap that choice. Any other dir
    * returns -1. Example: direction 1 with dir 0 goes to getNextVisualPositionFromReverse.
    */
   @Override
   public long getNextVisualPosition(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
         boolean extend, boolean force) {
      directions: {
         if (dir != 0) {
            if (dir != 1) {
               if (dir == 2) {
                  break directions;
               }

               if (dir != 3) {
                  if (dir != 4) {
                     return -1L;
                  }
                  break directions;
               }
            }

            if (this.getDirection() != 2 && this.getDirection() != 3) {
               return this.getNextVisualPositionFrom(pos, bias, biasRet, dir, x, y, extend, force);
            }
            return this.getNextVisualPositionFromReverse(pos, bias, biasRet, dir, x, y, extend, force);
         }
      }

      if (this.getDirection() != 2 && this.getDirection() != 3) {
         return this.getNextVisualPositionFromReverse(pos, bias, biasRet, dir, x, y, extend, force);
      }
      return this.getNextVisualPositionFrom(pos, bias, biasRet, dir, x, y, extend, force);
   }

   @Override
   public LayoutView getParent() {
      return this.parent;
   }

   /**
    * Step movement is not supported at section level; both step methods return 0.
    */
   @Override
   public long getPosStepCoord(long pos, boolean bias, boolean forward, boolean[] biasRet, boolean extend) {
      return 0L;
   }

   @Override
   public long getPosStepOffset(long pos, boolean bias, boolean forward, boolean[] biasRet, boolean extend) {
      return 0L;
   }

   @Override
   public LayoutView getPreView() {
      return this.preView;
   }

   @Override
   public float getRightInset() {
      return this.layoutBox.getMarginRight();
   }

   @Override
   public RootView getRoot() {
      return this.parent != null ? this.parent.getRoot() : null;
   }

   @Override
   public com.android.a.a.aa getShading() {
      return null;
   }

   @Override
   public long getStartOffset(Document2 document) {
      LayoutView first = this.getChildView();
      return first != null ? first.getStartOffset(document) : -1L;
   }

   @Override
   public float getTopInset() {
      return this.layoutBox.getMarginTop();
   }

   @Override
   public int getType() {
      return 5;
   }

   /**
    * Fills the given bounds, or a new one when none is given, with x, y, width and height, without
    * the insets.
    */
   @Override
   public ViewBounds getViewBounds(ViewBounds bounds) {
      if (bounds == null) {
         return new ViewBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
      }
      bounds.setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
      return bounds;
   }

   @Override
   public float getWidth() {
      return this.layoutBox.getWidth();
   }

   @Override
   public float getX() {
      return this.layoutBox.getLeft();
   }

   @Override
   public float getY() {
      return this.layoutBox.getTop();
   }

   /**
    * Empties all three chains without disposing their views, clears the spans and the border line,
    * and zeroes the bounds. element and the box object are kept.
    */
   public void reset() {
      this.headerViews = null;
      this.footerViews = null;
      this.headerSpan = 0.0F;
      this.footerSpan = 0.0F;
      this.lineType = -1;
      this.setChildView(null);
      this.updateBounds(0.0F, 0.0F, 0.0F, 0.0F);
   }

   public LayoutBox getLayoutBox() {
      return this.layoutBox;
   }

   /**
    * A new box holding this section's current bounds and insets, for the page record that
    * DocumentView saves (the live box stays with the view).
    */
   public LayoutBox createLayoutBox() {
      LayoutBox box = new LayoutBox();
      box.setPosition(this.getX(), this.getY());
      box.setSize(this.getWidth(), this.getHeight());
      box.setMargins(this.getLeftInset(), this.getTopInset(), this.getRightInset(), this.getBottomInset());
      return box;
   }

   /**
    * previous null puts view at the head, and uses appendChild if the body is empty; otherwise
    * view is linked right after previous. The parent is set in every case.
    */
   @Override
   public void insertChild(LayoutView previous, LayoutView view) {
      if (previous == null) {
         if (this.getChildView() == null) {
            this.appendChild(view);
         } else {
            if (this.childView != null) {
               view.setNextView(this.childView);
               this.childView.setPreView(view);
            }

            view.setParent(this);
            this.setChildView(view);
         }
      } else {
         LayoutView next = previous.getNextView();
         previous.setNextView(view);
         view.setPreView(previous);
         view.setParent(this);
         if (next != null) {
            view.setNextView(next);
            next.setPreView(view);
         }
      }
   }

   @Override
   public boolean isFrag() {
      return false;
   }

   @Override
   public boolean isHidden() {
      return false;
   }

   /**
    * Inclusive overlap test between the inset-enlarged box and the rectangle. Example: a section
    * from 100 to 300 with no insets is in the area for x 250 and width 100, because 100 <= 350 and
    * 250 <= 300.
    */
   @Override
   public boolean isInPaintArea(float x, float y, float width, float height) {
      return this.getX() - this.getLeftInset() <= width + x && x <= this.getX() + this.getWidth() + this.getRightInset()
            && this.getY() - this.getTopInset() <= height + y && y <= this.getY() + this.getHeight() + this.getBottomInset();
   }

   @Override
   public boolean isInline() {
      return true;
   }

   @Override
   public boolean isInvalidate() {
      return this.invalidated;
   }

   /**
    * true when the header or footer span is positive, or as soon as the running sum of the body
    * spans along the main axis becomes positive.
    */
   public boolean hasContent() {
      float span = this.footerSpan + this.headerSpan;
      if (span > 0.0F) {
         return true;
      }
      int axis = this.getDirection() != 2 && this.getDirection() != 3 ? 0 : 1;
      for (LayoutView view = this.getChildView(); view != null; view = view.getNextView()) {
         span += view.getLayoutSpan((byte) axis);
         if (span > 0.0F) {
            return true;
         }
      }
      return false;
   }

   /**
    * Lowest used point in page content coordinates, with 10000 returned whenever there is no page
    * parent (type 8), element or document. For text directions other than 0 and 4, it is y plus
    * height minus the top margin. Otherwise it is the lower of the bottoms of the last header view
    * and the last footer view, using each one's last child. When both are 0, it falls back to the
    * last body child's bottom, then adds the section's layout Y. A header chain with footnote
    * position type 0 returns 10000.
    */
   public float getContentBottom() {
      LayoutView parentView = this.getParent();
      if (parentView != null && parentView.getType() == 8) {
         Paragraph paragraph = this.getElement();
         if (paragraph != null) {
            Document2 document = this.getDocument();
            if (document != null) {
               int textDirection = document.getAttributeStyleManager().getTextDirection(paragraph);
               float bottom;
               float offset;
               if (textDirection != 0 && textDirection != 4) {
                  bottom = this.getY();
                  offset = this.getHeight();
               } else {
                  LayoutView header;
                  for (header = this.headerViews; header != null && header.getNextView() != null; header = header.getNextView()) {
                  }
                  float span;
                  if (header != null) {
                     if (this.getDocument().getAttributeStyleManager().getFootNotePositionType(this.getElement()) == 0) {
                        return 10000.0F;
                     }
                     LayoutView lastChild = header.getLastChild();
                     if (lastChild != null) {
                        span = lastChild.getLayoutLocation((byte) 1) + lastChild.getLayoutSpan((byte) 1);
                     } else {
                        span = 0.0F;
                     }
                     // Example: header Y 300 with its last child at 40 and span 20 gives 360; with
                     // a layout Y of 72 and a top margin of 72, 360 is returned.
                     bottom = Math.max(0.0F, header.getY() + span);
                  } else {
                     bottom = 0.0F;
                     span = 0.0F;
                  }
                  LayoutView footer;
                  for (footer = this.footerViews; footer != null && footer.getNextView() != null; footer = footer.getNextView()) {
                  }
                  if (footer != null) {
                     LayoutView lastChild = footer.getLastChild();
                     // A footer view without children reuses the header's span, or 0.
                     bottom = Math.max(bottom,
                           (lastChild != null
                           ? lastChild.getLayoutLocation((byte) 1) + lastChild.getLayoutSpan((byte) 1) : span)
                           + footer.getY());
                  }
                  if (bottom <= 0.0F) {
                     LayoutView lastChild = this.getLastChild();
                     if (lastChild != null) {
                        bottom = lastChild.getLayoutLocation((byte) 1) + lastChild.getLayoutSpan((byte) 1);
                     }
                  }
                  offset = this.getLayoutLocation((byte) 1);
               }
               return bottom + offset - ((PageView) parentView).getTopMargin();
            }
         }
      }
      return 10000.0F;
   }

   /**
    * Point test on the inset-enlarged box; the bottom edge tolerates up to 0.05 past the bottom
    * inset.
    */
   @Override
   public boolean layoutContains(float x, float y) {
      return this.getX() - this.getLeftInset() <= x && x <= this.getX() + this.getWidth() + this.getRightInset()
            && this.getY() - this.getTopInset() <= y && y - this.getY() - this.getHeight() - this.getBottomInset() <= 0.05;
   }

   /**
    * This variant returns result unchanged.
    */
   @Override
   public ViewBounds modelToView(long pos, ViewBounds bounds, boolean bias, ViewBounds result) {
      return result;
   }

   /**
    * Maps pos to bounds in the parent's coordinates. For header or footer positions, it uses the
    * chain view whose [start, end) holds pos, or the view ending at pos when bias is set, and
    * falls back to the chain's first view. For body positions it uses the containing child or the
    * first child. The section's x and y are added to the child's answer. An empty chain or a null
    * answer returns bounds unchanged.
    */
   @Override
   public ViewBounds modelToView(long pos, boolean bias, ViewBounds bounds) {
      float left = this.getX();
      float top = this.getY();
      Document2 document = this.getDocument();
      long positionType = WpTextUtils.getAreaMask(pos);
      LayoutView segment;
      ViewBounds result;
      if (positionType != 3458764513820540928L) {
         if (positionType != 4611686018427387904L) {
            LayoutView view = this.getChildView();
            if (view == null) {
               return bounds;
            }
            for (; view != null && !view.containPosition(pos, bias); view = view.getNextView()) {
            }
            result = (view == null ? this.getChildView() : view).modelToView(pos, bias, bounds);
         } else {
            segment = this.footerViews;
            if (segment == null) {
               return bounds;
            }
            for (; segment != null; segment = segment.getNextView()) {
               long endOffset = segment.getEndOffset(document);
               if (segment.getStartOffset(document) <= pos && endOffset > pos || endOffset == pos && bias) {
                  break;
               }
            }
            if (segment == null) {
               segment = this.footerViews;
            }
            result = segment.modelToView(pos, bias, bounds);
         }
      } else {
         segment = this.headerViews;
         if (segment == null) {
            return bounds;
         }
         for (; segment != null; segment = segment.getNextView()) {
            long endOffset = segment.getEndOffset(document);
            if (segment.getStartOffset(document) <= pos && endOffset > pos || endOffset == pos && bias) {
               break;
            }
         }
         if (segment == null) {
            segment = this.headerViews;
         }
         result = segment.modelToView(pos, bias, bounds);
      }
      if (result != null) {
         result.x += left;
         result.y += top;
         return result;
      }
      return bounds;
   }

   @Override
   public void paint(Canvas canvas, FontGraphics graphics, PaintContext context, float x, float y, float scale) {
      // Cleared first so that paintTrackLines never sees a border line from an earlier paint when
      // lineType is -1.
      this.trackPosition = 0;
      graphics.getCanvas().save();
      com.android.a.a.ae clipBounds = graphics.getClipBounds();
      float left = x + this.getX();
      float top = y + this.getY();
      com.android.a.a.ae area = new com.android.a.a.ae(clipBounds);
      // The clip copy is moved to the section's origin and unscaled, and its first two fields drop
      // by 2 while the last two grow by 5. They are then passed as isInPaintArea's x, y, width and
      // height.
      area.a = (int) (area.a - left * scale);
      area.b = (int) (area.b - top * scale);
      area.a = (int) (area.a / scale) - 2;
      area.b = (int) (area.b / scale) - 2;
      area.c = (int) (area.c / scale) + 5;
      area.d = (int) (area.d / scale) + 5;

      for (LayoutView view = this.getChildView(); view != null; view = view.getNextView()) {
         if (view.isInPaintArea(area.a, area.b, area.c, area.d)) {
            view.paint(canvas, graphics, context, left, top, scale);
         }
      }

      // Order matters: children first, then the border line, which sets trackPosition, then the
      // first header and footer views with children, and the line numbers last, which store
      // lineNumber. The canvas save and restore surround all of it.
      this.paintBorderLine(canvas, graphics, left, top, scale);
      ShapeHelper header;
      for (header = this.headerViews; header != null && header.getChildCount() == 0; header = (ShapeHelper) header.getNextView()) {
      }
      this.paintSegment(canvas, graphics, context, header, left, top, scale);
      ShapeHelper footer;
      for (footer = this.footerViews; footer != null && footer.getChildCount() == 0; footer = (ShapeHelper) footer.getNextView()) {
      }
      this.paintSegment(canvas, graphics, context, footer, left, top, scale);
      this.paintLineNumbers(graphics, left, top, scale);
      graphics.getCanvas().restore();
   }

   @Override
   public void setBottomInset(float inset) {
      this.layoutBox.setMarginBottom(inset);
   }

   @Override
   public void setBounds(float x, float y, float width, float height) {
      this.layoutBox.setBounds(x, y, width, height);
   }

   @Override
   public void setChildView(LayoutView childView) {
      this.childView = childView;
   }

   @Override
   public void setDirection(short direction) {
      this.layoutBox.setMode(direction);
   }

   @Override
   public void setElement(Paragraph element) {
      this.element = element;
   }

   @Override
   public void setHeight(float height) {
      this.layoutBox.setHeight(height);
   }

   @Override
   public void setHidden(boolean hidden) {
   }

   @Override
   public void setInvalidate(boolean invalidated) {
      this.invalidated = invalidated;
   }

   @Override
   public void setLeftInset(float inset) {
      this.layoutBox.setMarginLeft(inset);
   }

   @Override
   public void setLocation(float x, float y) {
      this.layoutBox.setPosition(x, y);
   }

   @Override
   public void setNextView(LayoutView nextView) {
      this.nextView = nextView;
   }

   @Override
   public void setParent(LayoutView parent) {
      this.parent = parent;
   }

   @Override
   public void setPreView(LayoutView preView) {
      this.preView = preView;
   }

   @Override
   public void setRightInset(float inset) {
      this.layoutBox.setMarginRight(inset);
   }

   @Override
   public void setSize(float width, float height) {
      this.layoutBox.setSize(width, height);
   }

   @Override
   public void setTopInset(float inset) {
      this.layoutBox.setMarginTop(inset);
   }

   @Override
   public void setWidth(float width) {
      this.layoutBox.setWidth(width);
   }

   @Override
   public void setX(float x) {
      this.layoutBox.setLeft(x);
   }

   @Override
   public void setY(float y) {
      this.layoutBox.setTop(y);
   }

   /**
    * Maps a point to a model position, choosing the chain by where the point lies relative to the
    * first header and footer views with children. For direction 2, a point at or below either
    * head's Y goes to the lower head it has reached. A point above both goes to the body, or to
    * the upper chain when the body is empty. Directions 1, 3 and 0 mirror this with right edges, Y
    * and X. Other directions search only the body. The same edge test as hitTestWithPosition then
    * runs from the chosen view.
    */
   @Override
   public long viewToModel(float x, float y, boolean[] biasRet, boolean bias) {
      float localX = x - this.getX();
      float localY = y - this.getY();
      float clampedX = ViewUtil.clamp(0.0F, this.getWidth(), localX);
      float clampedY = ViewUtil.clamp(0.0F, this.getHeight(), localY);
      LayoutView view = this.getChildView();
      short direction = this.getDirection();
      ShapeHelper footer = this.footerViews;
      // As in hitTestWithPosition, target ends on the first footer view with content, or on null;
      // a missing head counts as Float.MAX_VALUE or -Float.MAX_VALUE.
      LayoutView target = footer;
      for (; target != null && footer.getChildCount() == 0; footer = (ShapeHelper) footer.getNextView(), target = footer) {
      }
      ShapeHelper header;
      for (header = this.headerViews; header != null && header.getChildCount() == 0; header = (ShapeHelper) header.getNextView()) {
      }
      float footerMax = Float.MAX_VALUE;
      LayoutView last;
      if (direction == 2) {
         float headerPos;
         if (header != null) {
            headerPos = header.getY();
         } else {
            headerPos = Float.MAX_VALUE;
         }
         if (target != null) {
            footerMax = footer.getY();
         }
         // Example: header Y 500, footer Y 300, point Y 550. It is at or below both heads and the
         // header lies lower, so the header chain is searched.
         if (!(localY < headerPos) && !(localY < footerMax)) {
            if (headerPos > footerMax) {
               target = header;
            }
         } else if (!(localY < headerPos) || !(localY < footerMax)) {
            if (headerPos < footerMax) {
               target = header;
            }
         } else if (view == null) {
            if (headerPos < footerMax) {
               target = header;
            }
         } else {
            target = view;
         }
         // last starts at the body head, so an empty match loop over a chain still falls back to
         // the last view it visited.
         last = view;
         view = target;
      } else {
         float footerMin = -3.4028235E38F;
         if (direction == 1) {
            float headerEnd;
            if (header != null) {
               headerEnd = header.getX() + header.getWidth();
            } else {
               headerEnd = -3.4028235E38F;
            }
            if (target != null) {
               footerMin = footer.getX() + footer.getWidth();
            }
            if (!(localX > headerEnd) && !(localX > footerMin)) {
               if (headerEnd < footerMin) {
                  target = header;
               }
            } else if (!(localX > headerEnd) || !(localX > footerMin)) {
               if (headerEnd > footerMin) {
                  target = header;
               }
            } else if (view != null) {
               target = view;
            } else if (headerEnd > footerMin) {
               target = header;
            }
            last = view;
            view = target;
         } else if (direction == 3) {
            float headerPos;
            if (header != null) {
               headerPos = header.getY();
            } else {
               headerPos = -3.4028235E38F;
            }
            if (target != null) {
               footerMin = footer.getY();
            }
            if (!(localY > headerPos) && !(localY > footerMin)) {
               if (headerPos < footerMin) {
                  target = header;
               }
            } else if (!(localY > headerPos) || !(localY > footerMin)) {
               if (headerPos > footerMin) {
                  target = header;
               }
            } else if (view != null) {
               target = view;
            } else if (headerPos > footerMin) {
               target = header;
            }
            last = view;
            view = target;
         } else if (direction != 0) {
            last = view;
         } else {
            float headerPos;
            if (header != null) {
               headerPos = header.getX();
            } else {
               headerPos = Float.MAX_VALUE;
            }
            if (target != null) {
               footerMax = footer.getX();
            }
            if (!(localX < headerPos) && !(localX < footerMax)) {
               if (headerPos > footerMax) {
                  target = header;
               }
            } else if (!(localX < headerPos) || !(localX < footerMax)) {
               if (headerPos < footerMax) {
                  target = header;
               }
            } else if (view != null) {
               target = view;
            } else if (headerPos < footerMax) {
               target = header;
            }
            last = view;
            view = target;
         }
      }
      LayoutView next;
      for (; view != null; view = next) {
         if ((!(view instanceof ParaView) || !((ParaView) view).isWrap())
               && (view.getType() != 6 || view.getChildCount() != 0)) {
            if (direction == 2) {
               if (ViewUtil.isWithin(view.getLayoutLocation((byte) 1) + view.getLayoutSpan((byte) 1), clampedY, 5)) {
                  return view.viewToModel(localX, localY, biasRet, bias);
               }
            } else if (direction == 1) {
               if (ViewUtil.isWithin(view.getLayoutLocation((byte) 0), clampedX, 2)) {
                  return view.viewToModel(localX, localY, biasRet, bias);
               }
            } else if (direction == 0) {
               if (ViewUtil.isWithin(view.getLayoutLocation((byte) 0) + view.getLayoutSpan((byte) 0), clampedX, 5)) {
                  return view.viewToModel(localX, localY, biasRet, bias);
               }
            } else if (direction == 3 && ViewUtil.isWithin(view.getLayoutLocation((byte) 1), clampedY, 2)) {
               return view.viewToModel(localX, localY, biasRet, bias);
            }
         }
         next = view.getNextView();
         last = view;
      }
      if (last != null) {
         return last.viewToModel(localX, localY, biasRet, bias);
      }
      return -1L;
   }

   /** The index of the view's section in the document; -1 while the view is not attached. */
   public int getIndex() {
      Document2 document = getDocument();
      if (document == null || this.element == null) {
         return -1;
      }
      return document.getSectionIndex(this.element.getStartOffset(document));
   }
}
