package emo.wp.layout;

import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Paragraph;
import emo.api.text.model.TextDocument;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;

public class BasePageLayouter implements LayoutEngine {
   protected long lastEndOffset;
   private boolean compactMode;
   private boolean keepTogether;
   protected long layoutOffset;
   protected AttributeStyleManager styleManager;
   protected ParagraphAttributes baseParaAttr;
   protected TextDocument doc;
   protected FragmentSource fragmentSource;
   ViewIterator viewCursor;
   /**
    * Paragraphs left unfinished by the last stop, or null when nothing is pending. pendingIndex is
    * the one to resume at.
    */
   protected Paragraph[] elements;
   protected int pendingIndex;
   protected Object lock = new Object();
   protected LayoutContext context = new LayoutContext();
   protected ParagraphAttributes paraAttr = new ParagraphAttributes();
   protected CharAttributes charAttr = new CharAttributes();
   protected Vector layoutViews = new Vector<LayoutView>();
   protected Vector extraViews = new Vector<LayoutView>();

   /**
    * Resumes the paragraphs in elements from pendingIndex and returns the height used. elements
    * must be non-null on entry. It is cleared there and set again only if this call stops early,
    * so the next call picks up where this one ended.
    */
   private float layoutPendingElements(SectionView section, float width, float height, boolean atTop) {
      Paragraph[] pending = this.elements;
      int index = this.pendingIndex;
      this.elements = null;
      this.pendingIndex = 0;
      int length = pending.length;
      // Content at the top loses twelveUnits of height.
      float remaining = height - (atTop ? ViewUtil.twelveUnits : 0.0F);
      long offset = 0L;
      // Bit 4 carries atTop, bit 19 compactMode and bit 25 keepTogether. Bit 4 is cleared once the
      // first view is placed.
      int flags = BitUtil.setBit(0, 4, atTop);
      if (this.compactMode) {
         flags = BitUtil.setBit(flags, 19, true);
      }

      if (this.keepTogether) {
         flags = BitUtil.setBit(flags, 25, true);
      }

      LayoutView previous = null;
      ManagedBorderBox previousBorder = null;
      boolean stopped = false;
      float total = 0.0F;
      for (; index < length; index++) {
         long endOffset = pending[index].getEndOffset(this.doc);
         // Elements ending before the current offset were already covered by an earlier view and
         // get no header.
         if (offset <= endOffset) {
            LayoutView header = NodeFactory.createView(pending[index], (short)9, null);
            header.setDirection((short)2);
            section.appendHeaderView(header);
            offset = pending[index].getStartOffset(this.doc);
            float position = 0.0F;
            float used = 0.0F;

            while (offset < endOffset) {
               LayoutView view = this.viewCursor.nextHead();
               Paragraph element;
               // skip views whose elements are hidden
               for (element = view.getElement();
                  ViewUtil.isHiddenRange(this.doc, this.styleManager, this.context, this.paraAttr, element);
                  element = view.getElement()
               ) {
                  view.setHidden(true);
                  view = this.viewCursor.nextHead();
                  if (view == null) {
                     break;
                  }

                  ((ParaView)view).setOffset(0);
                  // A next view starting at or after endOffset belongs to the next element, so it
                  // is handed back to the cursor and this element ends.
                  if (endOffset <= view.getStartOffset(this.doc)) {
                     this.viewCursor.setHeadPending(view);
                     view = null;
                     break;
                  }
               }

               if (view == null) {
                  break;
               }

               view.setHidden(false);
               header.appendChild(view);
               this.loadCharAttributes((TextRangeElement)element, this.charAttr);
               this.charAttr.modified = false;
               ParaView paraView = (ParaView)view;
               ManagedBorderBox border = DirectionUtil.getCellBorder(previous, paraView, this.paraAttr, this.charAttr, (short)2);
               boolean collapsed;
               float collapsedPadding;
               // collapse the spacing between the previous and the current border box
               if (previousBorder != null && border != null && previousBorder.collapsible) {
                  float gap = previousBorder.bottomPadding + previousBorder.getBottomExtent();
                  position -= gap;
                  remaining += gap;
                  used -= gap;
                  if (border.fixedSide == 0) {
                     position += border.topPadding;
                     remaining -= border.topPadding;
                     used += border.topPadding;
                     collapsedPadding = border.topPadding;
                  } else {
                     collapsedPadding = 0.0F;
                  }

                  collapsed = true;
               } else {
                  collapsedPadding = 0.0F;
                  collapsed = false;
               }

               LayoutView overflow = DirectionUtil.layoutNode(
                  this.doc, this.context, this.paraAttr, this.charAttr, paraView, this.layoutViews, this.extraViews, 0.0F, position, width, remaining, endOffset, true, flags
               );
               float span = view.getLayoutSpan((byte)1);
               remaining -= span;
               used += span;
               position += span;
               // Stops when nothing was placed, when the height ran out (exactly zero counts as
               // out), or when part of the view overflowed.
               if (span <= 0.0F || remaining <= 0.0F || overflow != null) {
                  if (overflow != null) {
                     // The whole view overflowed, so it is unlinked from its predecessor to head
                     // the next chain.
                     if (overflow == view) {
                        if (view.getPreView() != null) {
                           view.getPreView().setNextView(null);
                        }

                        view.setPreView(null);
                     } else if (collapsed) {
                        previousBorder.setBottomCollapsed(true);
                        previousBorder.bottomPadding = collapsedPadding;
                     }

                     // The header's first child overflowed, leaving the header empty here, so it
                     // is unlinked from the previous header.
                     if (overflow == header.getChildView()
                        && header.getPreView() != null) {
                        header.getPreView().setNextView(null);
                        header.setPreView(null);
                     }

                     this.viewCursor.setHeadPending(overflow);
                  } else if (view.getEndOffset(this.doc) >= endOffset) {
                     index++;
                  }

                  stopped = true;
               }

               if (atTop) {
                  flags = BitUtil.setBit(flags, 4, false);
                  atTop = false;
               }

               if (collapsed) {
                  previousBorder.setBottomCollapsed(true);
                  previousBorder.bottomPadding = collapsedPadding;
               }

               offset = view.getEndOffset(this.doc);
               // The view ran past its element's end, so views before offset are hidden and the
               // next view starts mid-fragment at offset.
               if (offset > view.getElemEnd(this.doc)) {
                  this.viewCursor.hideHeadBefore(offset);
                  LayoutView next = this.viewCursor.peekHead();
                  if (next != null) {
                     ParaView nextPara = (ParaView)next;
                     nextPara.setFragOffset(offset, this.doc);
                     nextPara.setHiddenParaStatus(3);
                  }
               } else if (overflow == null) {
                  LayoutView next = this.viewCursor.peekHead();
                  if (next != null) {
                     ((ParaView)next).setOffset(0);
                  }
               }

               previous = view;
               if (stopped) {
                  previousBorder = border;
                  break;
               }

               previousBorder = border;
            }

            // A header that received no height is unlinked from the header chain.
            if (used > 0.0F) {
               header.setSize(width, used);
               total += used;
            } else {
               if (header.getPreView() != null) {
                  header.getPreView().setNextView(null);
               }

               header.setPreView(null);
            }

            if (stopped) {
               this.elements = pending;
               this.pendingIndex = index;
               return total;
            }
         }
      }

      return total;
   }

   /**
    * Types 4 and 66 go to their own layouters. Any other view is laid out in passes over its
    * children and cut into a fragment where the height runs out. Returns the content height used.
    */
   private float layoutView(SectionView section, LayoutView view, float width, float height, boolean atTop, boolean spanNext, long start, boolean firstPart) {
      if (view.getType() == 4) {
         return this.layoutParaView(section, (ParaView)view, width, height, atTop);
      } else if (view.getType() == 66) {
         return this.layoutGroupView(section, view, width, height, atTop, spanNext, start, firstPart);
      } else {
         this.elements = null;
         this.pendingIndex = 0;
         float available = height - (atTop ? ViewUtil.twelveUnits : 0.0F);
         float remaining = available - view.getTopInset();
         LayoutView child = view.getChildView();
         if (child == null) {
            return 0.0F;
         } else {
            float span = child.getLayoutSpan((byte)1);
            int flags = BitUtil.setBit(0, 4, firstPart);
            if (this.compactMode) {
               flags = BitUtil.setBit(flags, 19, true);
            }

            if (this.keepTogether) {
               flags = BitUtil.setBit(flags, 25, true);
            }

            LayoutView last;
            // Except for type 3, children ending before start are skipped with their spans
            // counted, and spanNext is turned off.
            if (view.getType() != 3) {
               last = child;
               long childEnd = child.getEndOffset(this.doc);

               while (start > childEnd) {
                  last = last.getNextView();
                  if (last == null) {
                     return 0.0F;
                  }

                  span += last.getLayoutSpan((byte)1);
                  childEnd = last.getEndOffset(this.doc);
               }

               spanNext = false;
            } else {
               last = child;
            }

            if (spanNext && !firstPart) {
               last = last.getNextView();
               if (last == null) {
                  last = child;
               } else {
                  LayoutView nextView = last.getNextView();
                  // Pairing rule: the next child is taken along, and if exactly one more child
                  // follows it, that one is absorbed too, so no single child is left for a later
                  // pass. With children A, B, C the span becomes A+B+C and last is C; with A, B,
                  // C, D it becomes A+B and last is B.
                  if (nextView != null && nextView.getNextView() == null) {
                     span += last.getLayoutSpan((byte)1);
                     last = nextView;
                  }

                  span += last.getLayoutSpan((byte)1);
               }
            }

            long endOffset = last.getEndOffset(this.doc);
            LayoutView previous = null;
            ManagedBorderBox previousBorder = null;
            long offset = 0L;
            float consumed = 0.0F;
            float total = 0.0F;
            boolean stopped = false;
            boolean exhausted = false;

            while (true) {
               // Each pass first reserves its children's span, then lays out the paragraphs
               // between start and endOffset.
               consumed += span;
               remaining -= span;
               Paragraph[] paragraphs = DirectionUtil.getParagraphs(this.doc, start, endOffset);
               int length = paragraphs.length;
               int index = 0;
               boolean firstEmptied = false;

               while (index < length) {
                  long paraEnd = paragraphs[index].getEndOffset(this.doc);
                  // offset is not reset between passes, so paragraphs ending before the last
                  // laid-out view are skipped.
                  if (offset > paraEnd) {
                     index++;
                     continue;
                  }

                  LayoutView header = NodeFactory.createView(paragraphs[index], (short)9, null);
                  header.setDirection((short)2);
                  section.appendHeaderView(header);
                  offset = paragraphs[index].getStartOffset(this.doc);
                  // hiddenStart is kept only while a hidden run is open, so a run crossing a
                  // paragraph boundary keeps its first offset.
                  if (!this.charAttr.inHiddenRange) {
                     this.charAttr.hiddenStart = -1L;
                  }

                  // These paragraphs come from offsets rather than from the cursor's position, so
                  // the cursor is moved to the paragraph start.
                  this.viewCursor.seekHeadOffset(offset);
                  float position = 0.0F;
                  float used = 0.0F;

                  while (offset < paraEnd) {
                     LayoutView current = this.viewCursor.nextHead();
                     Paragraph element = current.getElement();

                     // skip views whose elements are hidden, remembering the hidden range
                     while (ViewUtil.isHiddenRange(this.doc, this.styleManager, this.context, this.paraAttr, element)) {
                        // The run stays open after a visible view ends it. It is closed only when
                        // the cursor runs out or the next view lies at or past paraEnd.
                        this.charAttr.inHiddenRange = true;
                        if (this.charAttr.hiddenStart == -1L) {
                           this.charAttr.hiddenStart = element.getStartOffset(this.doc);
                        }

                        this.charAttr.hiddenEnd = element.getEndOffset(this.doc);
                        current.setHidden(true);
                        current = this.viewCursor.nextHead();
                        if (current == null) {
                           this.charAttr.inHiddenRange = false;
                           this.charAttr.hiddenStart = -1L;
                           this.charAttr.hiddenEnd = -1L;
                           break;
                        }

                        ((ParaView)current).setOffset(0);
                        if (paraEnd > current.getStartOffset(this.doc)) {
                           element = current.getElement();
                           continue;
                        }

                        this.charAttr.inHiddenRange = false;
                        this.charAttr.hiddenStart = -1L;
                        this.charAttr.hiddenEnd = -1L;
                        current = null;
                        break;
                     }

                     if (current == null) {
                        break;
                     }

                     current.setHidden(false);
                     header.appendChild(current);
                     this.loadCharAttributes((TextRangeElement)element, this.charAttr);
                     this.charAttr.modified = false;
                     ParaView paraView = (ParaView)current;
                     ManagedBorderBox border = DirectionUtil.getCellBorder(previous, paraView, this.paraAttr, this.charAttr, (short)2);
                     boolean collapsed;
                     float collapsedPadding;
                     // collapse the spacing between the previous and the current border box
                     if (previousBorder != null && border != null && previousBorder.collapsible) {
                        float gap = previousBorder.bottomPadding + previousBorder.getBottomExtent();
                        position -= gap;
                        remaining += gap;
                        used -= gap;
                        if (border.fixedSide == 0) {
                           position += border.topPadding;
                           remaining -= border.topPadding;
                           used += border.topPadding;
                           collapsedPadding = border.topPadding;
                        } else {
                           collapsedPadding = 0.0F;
                        }

                        collapsed = true;
                     } else {
                        collapsedPadding = 0.0F;
                        collapsed = false;
                     }

                     LayoutView overflow = DirectionUtil.layoutNode(
                        this.doc, this.context, this.paraAttr, this.charAttr, paraView, this.layoutViews, this.extraViews, 0.0F, position, width, remaining, paraEnd, true, flags
                     );
                     float viewSpan = current.getLayoutSpan((byte)1);
                     remaining -= viewSpan;
                     used += viewSpan;
                     position += viewSpan;
                     // Unlike the pending path, remaining reaching exactly zero does not stop
                     // here; only a negative value does.
                     if (viewSpan <= 0.0F || remaining < 0.0F || overflow != null) {
                        if (overflow != null) {
                           if (overflow == current) {
                              if (current.getPreView() != null) {
                                 current.getPreView().setNextView(null);
                              }

                              current.setPreView(null);
                           } else if (collapsed) {
                              previousBorder.setBottomCollapsed(true);
                              previousBorder.bottomPadding = collapsedPadding;
                           }

                           if (overflow == header.getChildView()) {
                              // Set only for the first paragraph of the pass; it makes the cut
                              // fall before child.
                              firstEmptied = index == 0;
                              if (header.getPreView() != null) {
                                 header.getPreView().setNextView(null);
                                 header.setPreView(null);
                              }

                              // If the emptied header is the section's first header, the header
                              // list is cleared so the section does not start with an empty
                              // header.
                              if (header == section.getHeaderViews()) {
                                 section.setHeaderViews(null);
                              }
                           }

                           this.viewCursor.setHeadPending(overflow);
                        } else if (current.getEndOffset(this.doc) >= paraEnd) {
                           index++;
                           if (index >= length) {
                              exhausted = true;
                           }
                        }

                        stopped = true;
                     }

                     if (collapsed) {
                        previousBorder.setBottomCollapsed(true);
                        previousBorder.bottomPadding = collapsedPadding;
                     }

                     offset = current.getEndOffset(this.doc);
                     if (offset > current.getElemEnd(this.doc)) {
                        this.viewCursor.hideHeadBefore(offset);
                        LayoutView next = this.viewCursor.peekHead();
                        if (next != null) {
                           ParaView nextPara = (ParaView)next;
                           nextPara.setFragOffset(offset, this.doc);
                           nextPara.setHiddenParaStatus(3);
                        }
                     } else if (overflow == null) {
                        LayoutView next = this.viewCursor.peekHead();
                        if (next != null) {
                           ((ParaView)next).setOffset(0);
                        }
                     }

                     previous = current;
                     previousBorder = border;
                     if (stopped) {
                        break;
                     }

                     // Bit 4 stays set only for the first view laid out.
                     if (firstPart) {
                        flags = BitUtil.setBit(flags, 4, false);
                        firstPart = false;
                     }
                  }

                  if (used > 0.0F) {
                     header.setSize(width, used);
                     total += used;
                  } else {
                     if (header.getPreView() != null) {
                        header.getPreView().setNextView(null);
                     }

                     header.setPreView(null);
                  }

                  if (!stopped) {
                     index++;
                     continue;
                  }

                  // exhausted means the last paragraph ended exactly at the stop. Otherwise the
                  // paragraphs and index are saved for layoutPendingElements to resume.
                  if (!exhausted) {
                     this.elements = paragraphs;
                     this.pendingIndex = index;
                  }

                  break;
               }

               // Inside a group view (type 66) a stop is not turned into a cut here; the pass
               // falls through to the next child instead.
               if (stopped && view.getParent() != null && view.getParent().getType() == 66) {
                  stopped = false;
               }

               if (stopped) {
                  // Nothing was placed before this pass and nothing in it, so the view shrinks to
                  // zero size and lastEndOffset is set to its start.
                  if (total == 0.0F && consumed - span == 0.0F) {
                     this.lastEndOffset = view.getStartOffset(this.doc);
                     view.setSize(0.0F, 0.0F);
                     view.setBottomInset(0.0F);
                  }

                  long cut;
                  // The first child of the first paragraph overflowed, so this pass's span is
                  // given back and the cut moves to before child. The pending paragraphs are
                  // dropped since layout resumes at child itself.
                  if (firstEmptied) {
                     consumed -= span;
                     this.lastEndOffset = child.getStartOffset(this.doc);
                     this.elements = null;
                     this.pendingIndex = 0;
                     last = child.getPreView();
                     cut = this.lastEndOffset;
                  } else {
                     // With no later child there is nothing to move into a fragment, so the view
                     // is returned unsplit.
                     if (last.getNextView() == null) {
                        return total;
                     }

                     cut = last.getEndOffset(this.doc);
                     this.lastEndOffset = cut;
                  }

                  this.replaceWithFragment(this.doc, view, last, cut, available - total, consumed, 2);
                  view.setInvalidate(false);
               } else {
                  child = last.getNextView();
                  if (child != null) {
                     start = child.getStartOffset(this.doc);
                     span = child.getLayoutSpan((byte)1);
                     if (spanNext) {
                        last = child.getNextView();
                        if (last != null) {
                           LayoutView nextView = last.getNextView();
                           if (nextView != null && nextView.getNextView() == null) {
                              span += last.getLayoutSpan((byte)1);
                              last = nextView;
                           }

                           span += last.getLayoutSpan((byte)1);
                           endOffset = last.getEndOffset(this.doc);
                        } else {
                           endOffset = child.getEndOffset(this.doc);
                           last = child;
                        }
                     } else {
                        endOffset = child.getEndOffset(this.doc);
                        last = child;
                     }

                     // Space left once the next pass is reserved. If it is negative, the view is
                     // cut before child; if it is positive, another pass runs. Exactly zero, like
                     // a missing next child, ends layout here with no cut.
                     float rest = remaining - span;
                     if (rest < 0.0F) {
                        this.lastEndOffset = child.getStartOffset(this.doc);
                        this.replaceWithFragment(this.doc, view, child.getPreView(), this.lastEndOffset, available - total, consumed, 2);
                        view.setInvalidate(false);
                     } else if (rest > 0.0F) {
                        continue;
                     }
                  }
               }

               return total;
            }
         }
      }
   }
}
