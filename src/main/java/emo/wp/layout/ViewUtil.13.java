package emo.wp.layout;

import com.android.a.a.g;
import com.android.a.a.d_2;
import com.android.a.a.ae;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.ViewTarget;
import emo.doc.model.Document2;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.doors.settings.AppSettings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.StyleConstants;
import emo.ui.metrics.LayoutConstants2;
import emo.wp.model.AttributeStyleManager;

public final class ViewUtil {

    /**
     * Draws strikethrough, underline, underline shadow and effect, and the input-method underline
     * for one run. It returns at once when none is set.
     */
    public static void drawTextDecoration(StyledView view, CharStyle style, FontGraphics g, CompositeFont font,
            float x, float y, float baseBottom, float baseTop, float justWidth, float fullWidth, float al, float ks,
            short blockAngle, byte shapeAngle, int showType, float scale, boolean increase) {
        byte underlineType = style.underlineType;
        // Underline types 0 and 1 mean no underline; every later test uses > 1.
        if (underlineType <= 1 && style.strikeType == 0) {
            return;
        }
        LayoutView parentView = view.getParent();
        // Font styles 1 and 3 count as bold, and they thicken the line width al by 5%, so 1.0
        // becomes 1.05.
        boolean isBold = font.fontInfo.style == 1 || font.fontInfo.style == 3;
        if (isBold) {
            al *= 1.05F;
        }
        // The direction used here comes from the grandparent, while the vertical underline
        // adjustment below reads the parent's direction.
        short direction = parentView.getParent().getDirection();
        float inputWidth = 0.0F;
        float scriptShift;
        if (style.underlineType > 1) {
            scriptShift = style.scriptType == 2
                    ? font.getFont().getPointSize() * FontFileParseKit.SCRIPT[0] / 5.0F : 0.0F;
            // A positive underlineOffset moves ks by that amount, and the sign flips when
            // direction is 1.
            if (style.underlineOffset > 0.0F) {
                float offset = style.underlineOffset;
                if (direction != 1) {
                    ks += offset;
                } else {
                    ks -= offset;
                }
            }
        } else {
            scriptShift = 0.0F;
        }
        // Block angles 2 and 3 are vertical. There the decoration runs along y, and its placement
        // is adjusted on x.
        boolean isVertical = blockAngle == 2 || blockAngle == 3;
        float gap = 2.0F;
        int lineLength;
        float underlineX;
        float underlineY;
        if (isVertical) {
            if (blockAngle == 3) {
                lineLength = (int) (fullWidth - y) + (int) y;
            } else {
                lineLength = (int) (fullWidth + y) - (int) y;
            }
            // shapeAngle holds two four-bit fields, high and low, and they are matched only as the
            // pairs (1,1), (3,3), (0,1) and (0,0). The byte is sign-extended before the shift, so
            // a value with its top bit set gives a negative high field and matches none of the
            // pairs.
            byte highAngle = (byte) (shapeAngle >> 4);
            if (highAngle == 1 && (byte) (shapeAngle & 0xf) == 1) {
                if (style.scriptType != 2) {
                    if (style.scriptType == 1) {
                        underlineX = (float) (x + ks * 1.95);
                    } else {
                        underlineX = x;
                    }
                } else {
                    underlineX = (float) (x + ks * 0.4);
                    x -= scriptShift * 2.0F;
                }
            } else if (highAngle == 3 && (byte) (shapeAngle & 0xf) == 3) {
                if (style.scriptType == 2) {
                    underlineX = x - ks;
                    x += font.getFont().getPointSize() * FontFileParseKit.SCRIPT[0] / 5.0F * 2.5F;
                } else if (style.scriptType == 1) {
                    underlineX = 3.55F * ks + x;
                    x -= font.getFont().getPointSize() * FontFileParseKit.SCRIPT[3] / 5.0F * 7.0F;
                } else {
                    underlineX = x;
                }
            } else if (highAngle != 0 || (byte) (shapeAngle & 0xf) != 1) {
                if (highAngle == 0 && (byte) (shapeAngle & 0xf) == 0) {
                    underlineX = x + 1.0F;
                } else {
                    underlineX = x;
                }
            } else if (style.scriptType != 2) {
                if (style.scriptType == 1) {
                    underlineX = ks * 1.7F + x;
                } else {
                    underlineX = x;
                }
            } else {
                underlineX = (float) (x - ks * 0.25);
                x -= scriptShift * 2.0F;
            }
            if (style.underlineType > 1) {
                if (parentView.getDirection() == 2) {
                    underlineX = underlineX - font.getDescent(style) + font.fontInfo.size / 4.5F - ks;
                } else {
                    underlineX += ks * 1.7F;
                }
            }
            underlineY = y - view.getTopInset();
            y -= view.getTopInset();
        } else {
            // Each operand is truncated on its own. With justWidth 50.6 and x 3.7, angle 1 gives
            // 46 + 3 = 49, and other angles give 54 − 3 = 51.
            lineLength = blockAngle == 1 ? (int) (justWidth - x) + (int) x : (int) (justWidth + x) - (int) x;
            if (style.underlineType > 1) {
                // The horizontal underline sits below the baseline by ks times a factor for
                // scriptType: 1.05 for type 2, 0.8 for type 1, 1.3 otherwise. With ks 2 and plain
                // text that is y + 2.6. Input-method underlines, bit 0x20, use ks unscaled.
                underlineY = y + ((style.underlineType & 0x20) == 0
                        ? ks * (style.scriptType == 2 ? 1.05F : style.scriptType == 1 ? 0.8F : 1.3F)
                        : ks);
            } else {
                underlineY = y;
            }
            underlineX = x - view.getLeftInset();
            x -= view.getLeftInset();
        }
        RootView rootView = view.getRoot();
        Object savedState = null;
        LayoutContext layoutContext = rootView != null ? rootView.getLayoutContext() : null;
        boolean isClipped;
        // The clip is widened only when a layout context exists and its layoutMode is not 2.
        // isClipped records whether savedState must be restored, and every return from here on
        // restores it. The extra room is 4 below scale 2, otherwise 3·scale truncated; at scale
        // 2.5 that is 7.
        if (layoutContext != null && layoutContext.layoutMode != 2) {
            // Widen the clip so that the decoration beside the text is not cut off.
            savedState = com.android.a.a.d_2.save(g);
            com.android.a.a.ae oldClipRect = g.getClipBounds();
            int offset = scale < 2.0F ? 4 : (int) (3.0F * scale);
            if (isVertical) {
                // Vertical text gets the extra room split across both sides. Integer halving of an
                // odd offset, such as 7, moves the left edge by 3 and leaves 4 on the right.
                GraphicsState.setClip(g, oldClipRect.a - offset / 2, oldClipRect.b, oldClipRect.c + offset,
                        oldClipRect.d);
            } else {
                com.android.a.a.d_2.setClip(g, oldClipRect.a, oldClipRect.b, oldClipRect.c,
                        oldClipRect.d + offset);
            }
            isClipped = true;
        } else {
            isClipped = false;
        }
        if (lineLength > 0) {
            // Angles 1 and 3 draw from the far end, so the start is pulled back by the full span.
            if (blockAngle == 1) {
                underlineX -= justWidth;
                x -= justWidth;
            } else if (blockAngle == 3) {
                underlineY -= fullWidth;
                y -= fullWidth;
            }
            boolean pageMode;
            boolean extendToParent;
            if (layoutContext != null) {
                pageMode = layoutContext.layoutMode == 1;
            } else {
                pageMode = false;
            }
            // Overflow past the parent is allowed unless a non-page context forbids it. Layout
            // mode 2 never extends.
            if (layoutContext != null && !pageMode && !layoutContext.allowOverflow) {
                extendToParent = false;
            } else {
                extendToParent = layoutContext.layoutMode != 2;
            }
            if (!isVertical) {
                float layoutLocation = view.getLayoutLocation((byte) 0);
                float layoutSpan = view.getLayoutSpan((byte) 0);
                float width = parentView.getWidth();
                // When the parent runs past its own parent, the usable width stretches to the
                // outer width. Outside page mode, the reserved span of a type-1 parent is
                // excluded. Example: outer 500, x 20, width 520 and reserved 60 give max(500, 480)
                // − 20 = 480.
                if (extendToParent) {
                    float outerWidth = parentView.getParent().getWidth();
                    if (width + parentView.getX() > outerWidth) {
                        float reserved = !pageMode && parentView.getType() == 1
                                ? ((CompositeView) parentView).getReservedSpan() : 0.0F;
                        width = Math.max(outerWidth, width + parentView.getX() - reserved) - parentView.getX();
                    }
                } else if (parentView.getType() == 1) {
                    width -= ((CompositeView) parentView).getReservedSpan();
                }
                // The line is cut at the available width unless increase is set. Location 400,
                // span 150 and width 500 give a length of 100.
                if (layoutLocation + layoutSpan > width && !increase) {
                    lineLength = (int) (width - layoutLocation);
                }
            } else {
                float layoutLocation = view.getLayoutLocation((byte) 1);
                view.getLayoutSpan((byte) 1);
                float height = parentView.getHeight();
                if (parentView.getDirection() == 2) {
                    if (!extendToParent) {
                        if (parentView.getType() == 1) {
                            ((CompositeView) parentView).getReservedSpan();
                        }
                    } else {
                        float outerHeight = parentView.getParent().getHeight();
                        if (parentView.getY() + height > outerHeight) {
                            float reserved = parentView.getType() == 1
                                    ? ((CompositeView) parentView).getReservedSpan() : 0.0F;
                            Math.max(outerHeight, height + parentView.getY() - reserved);
                            parentView.getY();
                        }
                    }
                } else if (!extendToParent) {
                    if (parentView.getType() == 1) {
                        ((CompositeView) parentView).getReservedSpan();
                    }
                } else {
                    parentView.getParent().getHeight();
                    if (layoutLocation + parentView.getY() < 0.0F) {
                        parentView.getY();
                        parentView.getY();
                    }
                }
            }
            // Borders on both sides of the drawing axis shorten the line, and the result is
            // truncated. Length 100 with borders of 1.5 and 1.5 becomes 97.
            ManagedBorderBox border = (ManagedBorderBox) view.getBorder();
            if (border != null) {
                float length = lineLength;
                float before;
                float after;
                if (isVertical) {
                    before = border.getTopWidth();
                    after = border.getBottomWidth();
                } else {
                    before = border.getLeftWidth();
                    after = border.getRightWidth();
                }
                lineLength = (int) (length - (before + after));
            }
            // This early return must restore the clip like every other exit.
            if (lineLength <= 0) {
                if (isClipped) {
                    com.android.a.a.d_2.restore(g, savedState);
                }
                return;
            }
            // Strikethroughs start at the text origin, not the underline position, and are drawn
            // before the underline.
            if (style.strikeType == 1) {
                g.drawSingleStrikeThrough(x, y, lineLength, direction, isVertical, scale);
            } else if (style.strikeType == 2) {
                g.drawDoubleStrikeThrough(x, y, lineLength, direction, isVertical, scale);
            }
            if (style.underlineType > 1) {
                int currentShowType = g.getShowType();
                // The shadow is drawn first, offset by size/25 with a floor of 1. Size 12 gives
                // 0.48, raised to 1, and size 50 gives 2. Bit 24 of showType picks NEUTRAL over
                // HIGHLIGHT.
                if (style.underlineShadow && currentShowType != 2) {
                    float shift = font.fontInfo.size / 25.0F;
                    if (shift < 1.0F) {
                        shift = 1.0F;
                    }
                    g.setColor(FontNameUtil.isBitSet(showType, 24) ? com.android.a.a.g.NEUTRAL : com.android.a.a.g.HIGHLIGHT);
                    g.drawUnderline(underlineX + shift, shift + underlineY, lineLength, al, underlineType, false,
                            isVertical, scale);
                }
                // Effect types 2 and 3 draw the main line in EFFECT_COLOR unless show type is 1.
                // They then redraw it in the text colour shifted by 1/scale, up-left for 2 and
                // down-right for 3, which is 0.5 at scale 2. Show type 2 forces NEUTRAL and skips
                // the second pass.
                if (style.effectType != 2 && style.effectType != 3 || currentShowType == 1) {
                    if (currentShowType == 2) {
                        g.setColor(com.android.a.a.g.NEUTRAL);
                    } else if (style.usePaint && style.paint != null) {
                        g.setPaint(style.paint);
                    } else {
                        g.setColor(style.color);
                    }
                } else {
                    g.setColor(StyleConstants.EFFECT_COLOR);
                }
                float length = lineLength;
                g.drawUnderline(underlineX, underlineY, length, al, underlineType, false, isVertical, scale);
                if (currentShowType != 2) {
                    if (style.effectType == 2) {
                        if (style.usePaint && style.paint != null) {
                            g.setPaint(style.paint);
                        } else {
                            g.setColor(style.color);
                        }
                        float step = 1.0F / scale;
                        g.drawUnderline(underlineX - step, underlineY - step, length, al, underlineType, false,
                                isVertical, scale);
                    } else if (style.effectType == 3) {
                        if (style.usePaint && style.paint != null) {
                            g.setPaint(style.paint);
                        } else {
                            g.setColor(style.color);
                        }
                        float step = 1.0F / scale;
                        g.drawUnderline(underlineX + step, step + underlineY, length, al, underlineType, false,
                                isVertical, scale);
                    }
                }
                // Underline of the text being composed by the input method.
                if ((style.underlineType & 0x20) != 0) {
                    // A negative input start means nothing is being composed. The clip is restored
                    // before returning.
                    long inputStart = getDefaultLongArray()[0];
                    if (inputStart < 0L) {
                        if (isClipped) {
                            com.android.a.a.d_2.restore(g, savedState);
                        }
                        return;
                    }
                    if (view.getType() == 0) {
                        Document2 doc = view.getDocument();
                        long startOffset = view.getStartOffset(doc);
                        boolean endOfParagraph;
                        // If the composition starts at or after this view's end, the whole run
                        // gets the input underline with the end flag set. Otherwise the text
                        // before the input start gets its own input underline as wide as the sum
                        // of its character widths, and the remainder starts after it.
                        if (inputStart >= view.getEndOffset(doc)) {
                            endOfParagraph = true;
                        } else {
                            long count = inputStart - startOffset;
                            if (count > 0L) {
                                String text = doc.getTextString(startOffset, count);
                                inputWidth = 0.0F;
                                if (text != null) {
                                    for (int i = 0; i < text.length(); i++) {
                                        inputWidth += font.charWidth(text.charAt(i), style, false, 0);
                                    }
                                }
                                if (inputWidth > 0.0F) {
                                    g.drawUnderline4Input(underlineX, underlineY, inputWidth, al, underlineType,
                                            false, isVertical, scale, true);
                                }
                            }
                            // The gap is 2 up to scale 1 and 2/scale above it, so at scale 4 it is
                            // 0.5.
                            if (!(scale <= 1.0F)) {
                                gap = 2.0F / scale;
                            }
                            // The remainder's length is cut by inputWidth and then lengthened by
                            // the gap. Horizontally it starts inputWidth plus the gap further
                            // along x; vertically it starts only inputWidth further along y.
                            if (isVertical) {
                                length = length - inputWidth + gap;
                                underlineY += inputWidth;
                            } else {
                                length = length - inputWidth + gap;
                                underlineX = underlineX + inputWidth + gap;
                            }
                            endOfParagraph = false;
                        }
                        g.drawUnderline4Input(underlineX, underlineY, length, al, underlineType, false, isVertical,
                                scale, endOfParagraph);
                    }
                }
            }
        }
        if (isClipped) {
            com.android.a.a.d_2.restore(g, savedState);
        }
    }

    /**
     * Type-4 children are visited; all others get updateColumnWidths.
     */
    private static void layoutChildren(LayoutView parent, int script, DocumentView rootView, OffsetAware paraContainer) {
        LayoutView child = parent.getChildView();
        while (child != null) {
            if (child.getType() == 4) {
                ViewUtil.visitViews(child, script, rootView, paraContainer);
            } else {
                ViewUtil.updateColumnWidths(child, script, rootView, paraContainer);
            }
            child = child.getNextView();
        }
    }

    /**
     * Only sibling links change. The chain is cut just before targetView, so targetView and its
     * followers stay linked to each other but become unreachable from view. A null target, or a
     * target that is the first child, clears the whole child list.
     */
    public static void detachChildrenAfter(LayoutView view, LayoutView targetView) {
        if (targetView == null || view.getChildView() == targetView) {
            view.setChildView(null);
        } else {
            if (targetView.getPreView() != null) {
                targetView.getPreView().setNextView(null);
                targetView.setPreView(null);
            }
        }
    }

    protected static void onLayoutBounds(LayoutView view, LayoutView targetView, ViewBounds boundsInfo, byte axis) {
    }

    /**
     * Everything after prevView is dropped and replaced by newView's chain, and the old tail is
     * not reattached. A null prevView makes newView the first child and replaces the list. Every
     * view in the new chain gets parent as its parent.
     */
    public static void insertChildView(LayoutView parent, LayoutView prevView, LayoutView newView) {

        if (prevView != null) {
            LayoutView lastView = prevView.getNextView();
            prevView.setNextView(null);
            if (lastView != null) {
                lastView.setPreView(null);
            }
        }
        if (prevView == null) {
            parent.setChildView(newView);
        } else {
            prevView.setNextView(newView);
            newView.setPreView(prevView);
        }
        while (newView != null) {
            newView.setParent(parent);
            newView = newView.getNextView();
        }
    }

    /**
     * Grows boundsInfo, in document coordinates, to the region covered by the view between its
     * neighbours. A fixed 17 is added on each side along one axis. The margin is added on both
     * sides unless the parent is type 5.
     */
    protected static void computeViewBounds(LayoutView view, LayoutView prevView, LayoutView nextView,
            ViewBounds boundsInfo, LayoutContext layoutContext, short axis, byte axisIndex, float textLength) {
        ManagedBorderBox border = (ManagedBorderBox) view.getBorder();
        ViewUtil.translateBoundsToDocument(view, boundsInfo);
        LayoutView parent = view.getParent();
        float margin = LayoutConstants2.scaledWidth;
        float borderSpan = 0.0F;
        if (axisIndex == 0) {
            if (parent != null) {
                boundsInfo.x -= view.getX() + parent.getX() - parent.getLayoutLocation((byte) 0);
                if (parent.getType() == 7) {
                    LayoutView grandParent = parent.getParent();
                    if (grandParent != null) {
                        boundsInfo.width = grandParent.getLayoutSpan((byte) 0);
                    }
                } else {
                    boundsInfo.width = parent.getType() == 18
                            ? ((FlowRootView) parent).getAxisSpan((byte) 0) : parent.getLayoutSpan((byte) 0);
                }
                if (parent.getType() != 5) {
                    boundsInfo.x -= margin;
                    boundsInfo.width += margin * 2.0F;
                }
            }
            float layoutLocation;
            // A prevView that is the first child counts as none, so the range starts above the top
            // inset and the top border.
            if (prevView != null && view.getChildView() != prevView) {
                layoutLocation = prevView.getLayoutLocation((byte) 1);
            } else {
                layoutLocation = -view.getTopInset()
                        - (border != null ? border.getTopWidth() + border.topSpace : 0.0F);
            }
            boundsInfo.y += layoutLocation;
            // The range ends at the far edge of nextView when nextView has a successor. Otherwise
            // it uses the larger of the view's span and text plus insets and border. Span 40
            // against 30 + 4 + 4 gives 40.
            boundsInfo.height += nextView != null && nextView.getNextView() != null
                    ? nextView.getLayoutLocation((byte) 1) - layoutLocation + nextView.getLayoutSpan((byte) 1)
                    : Math.max(view.getLayoutSpan((byte) 1),
                    textLength + view.getTopInset() + view.getBottomInset()
                    + (border != null
                    ? border.getTopWidth() + border.topSpace + border.getBottomWidth() + border.bottomSpace
                    : borderSpan));
            boundsInfo.y -= 17.0F;
            boundsInfo.height += 34.0F;
            // The bounds are clamped to the content of the nearest type-8 ancestor, when one
            // exists.
            if (layoutContext.limitToPage) {
                LayoutView parentPara;
                for (parentPara = view.getParent(); parentPara != null && parentPara.getType() != 8;
                        parentPara = parentPara.getParent()) {
                }
                if (parentPara != null) {
                    OffsetAware paraContainer = (OffsetAware) parentPara;
                    boundsInfo.height = Math.min(paraContainer.getContentBottom(), boundsInfo.height);
                    boundsInfo.y = Math.max(boundsInfo.y, paraContainer.getContentTop() + parentPara.getY());
                }
            }
        } else {
            float startWidth;
            float span;
            // Axis 0 spans from prevView to nextView; any other axis swaps their roles.
            if (axis == 0) {
                float layoutLocation;
                if (prevView != null && view.getChildView() != prevView) {
                    layoutLocation = prevView.getLayoutLocation((byte) 0);
                } else {
                    layoutLocation = -view.getLeftInset()
                            - (border != null ? border.getLeftWidth() + border.leftSpace : 0.0F);
                }
                boundsInfo.x += layoutLocation;
                startWidth = boundsInfo.width;
                if (nextView == null || nextView.getNextView() == null) {
                    float layoutSpan = view.getLayoutSpan((byte) 0);
                    float contentSpan = textLength + view.getLeftInset() + view.getRightInset();
                    if (border != null) {
                        borderSpan = border.getLeftWidth() + border.leftSpace + border.getRightWidth()
                                + border.rightSpace;
                    }
                    span = Math.max(layoutSpan, contentSpan + borderSpan);
                } else {
                    span = nextView.getLayoutLocation((byte) 0) - layoutLocation
                            + nextView.getLayoutSpan((byte) 0);
                }
            } else {
                float layoutLocation;
                if (nextView != null && nextView.getNextView() != null) {
                    layoutLocation = nextView.getLayoutLocation((byte) 0);
                } else {
                    layoutLocation = -view.getLeftInset()
                            - (border != null ? border.getLeftWidth() + border.leftSpace : 0.0F);
                }
                boundsInfo.x += layoutLocation;
                startWidth = boundsInfo.width;
                if (prevView == null || view.getChildView() == prevView) {
                    float layoutSpan = view.getLayoutSpan((byte) 0);
                    float contentSpan = textLength + view.getLeftInset() + view.getRightInset();
                    if (border != null) {
                        borderSpan = border.getLeftWidth() + border.leftSpace + border.getRightWidth()
                                + border.rightSpace;
                    }
                    span = Math.max(layoutSpan, contentSpan + borderSpan);
                } else {
                    span = prevView.getLayoutLocation((byte) 0) - layoutLocation
                            + prevView.getLayoutSpan((byte) 0);
                }
            }
            boundsInfo.width = startWidth + span;
            if (parent != null) {
                boundsInfo.y -= view.getY() + parent.getY() - parent.getLayoutLocation((byte) 1);
                boundsInfo.height = parent.getLayoutSpan((byte) 1);
                if (parent.getType() != 5) {
                    boundsInfo.y -= margin;
                    boundsInfo.height += margin * 2.0F;
                }
            }
            boundsInfo.x -= 17.0F;
            boundsInfo.width += 34.0F;
        }
    }

    /**
     * The target is set only when the root found has the requested type, and the cast relies on
     * that check.
     */
    public static final void notifyRootView(STWord word, ViewTarget viewTarget) {
        int rootType = ViewUtil.getRootViewType(word, 0);
        RootView iRoot = ContentTypeUtil.getInstance().getIRoot(word.getDocument(), rootType);
        if (iRoot != null && iRoot.getType() == rootType) {
            ((DocumentView) iRoot).setViewTarget(viewTarget);
        }
    }

    /**
     * Acts only in forced landscape with no selection, and never inside a paragraph whose level is
     * above 0. A caret at or past the first child's end moves to the next paragraph's start unless
     * that paragraph is collapsed. With no next paragraph, it moves to the child's end.
     */
    public static void skipCollapsedCaret(PageController pageController, AttributeStyleManager attributeStyleManager,
            STWord stWord) {
        if (AppSettings.isForceLandscape() && stWord.getSelectionArray() == null) {
            Document2 document = pageController.getDocument();
            long offset = stWord.getCaret().getPosition();
            if (attributeStyleManager.getParaLevel(document.getParagraph0(offset).getAttributes()) > 0) {
                return;
            }
            LayoutView paraView = ViewUtil.findViewAtOffset(document, offset, true, pageController);
            if (paraView != null) {
                LayoutView childView = paraView.getChildView();
                if (childView != null && offset >= childView.getEndOffset(document)) {
                    LayoutView nextView = paraView.getNextView();
                    if (nextView != null
                            && !attributeStyleManager.isParaCollapse(nextView.getElement().getAttributes())) {
                        stWord.getCaret().setPosition(nextView.getStartOffset(document), false);
                    } else if (nextView == null
                            && !attributeStyleManager.isParaCollapse(childView.getElement().getAttributes())) {
                        stWord.getCaret().setPosition(childView.getEndOffset(document), true);
                    }
                }
            }
        }
    }

    /**
     * A null root or a script ≤ 0 does nothing. Every child of the root is cast to OffsetAware.
     * For each box, left then right, its own children are handled before the children of its
     * content view.
     */
    public static void updateLineNumberOffsets(DocumentView root, int script) {
        if (root == null) return;
        if (script <= 0) return;
        LayoutView layoutView = root.getChildView();
        OffsetAware paraContainer = (OffsetAware) layoutView;
        while (paraContainer != null) {
            BlockView leftBox = paraContainer.getLeftBox();
            if (leftBox != null) {
                boolean baseLeft = leftBox.hasOwnContent();
                if (baseLeft) {
                    ViewUtil.layoutChildrenOfBox(leftBox, script, root, paraContainer);
                }
            }
            if (leftBox != null) {
                LayoutView leftView = leftBox.getContentView();
                ViewUtil.layoutChildren(leftView, script, root, paraContainer);
            }
            BlockView rightBase = paraContainer.getRightBox();
            if (rightBase != null) {
                boolean baseRight = rightBase.hasOwnContent();
                if (baseRight) {
                    ViewUtil.layoutChildrenOfBox(rightBase, script, root, paraContainer);
                }
            }
            if (rightBase != null) {
                LayoutView rightView = rightBase.getContentView();
                ViewUtil.layoutChildren(rightView, script, root, paraContainer);
            }
            LayoutView nextView = paraContainer.getNextView();
            paraContainer = (OffsetAware) nextView;
        }
    }

    /**
     * Stores in each numbered section a running count taken after its lines. Starting at 1,
     * paragraphs of 3 and 4 lines give 8. Invalid or special paragraphs add nothing, and negative
     * counts add 0. Unnumbered or invalid sections are reset to 0. The walk stops at an invalid
     * child or at lastEffectedContainer.
     */
    public static void refreshLineNumbers(DocumentView rootView, OffsetAware lastEffectedContainer) {
        if (rootView == null) return;
        Document2 doc = rootView.getDocument();
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        LayoutView child = rootView.getChildView();
        long offset = child.getElemEnd(doc);
        int globalIndex = 1;
        while (child != null) {
            if (child.isInvalidate()) {
                child.getNextView();
                return;
            }
            SectionView section = (SectionView) child.getChildView();
            while (section != null) {
                if (!section.isInvalidate()
                        && attributeStyleManager.hasLineNumber(section.getElement().getAttributes())) {
                    for (LayoutView paragraph = section.getChildView(); paragraph != null;
                            paragraph = paragraph.getNextView()) {
                        if (!paragraph.isInvalidate()
                                && attributeStyleManager.getParaSpecialType(paragraph.getElement()
                                .getAttributes()) == Integer.MIN_VALUE) {
                            globalIndex += Math.max(0, ((ParaView) paragraph).getLineCount());
                        }
                    }
                    section.lineNumber = globalIndex;
                    section = (SectionView) section.getNextView();
                    if (section != null) {
                        long end = section.getElemEnd(doc);
                        // A following section restarts the count only if it ends past the furthest
                        // end seen so far and its type is 1.
                        if (end > offset) {
                            // Numbering restarts with a new section.
                            if (attributeStyleManager.getLineNumberType(section.getElement().getAttributes()) == 1) {
                                globalIndex = 1;
                            }
                            offset = end;
                        }
                    }
                    continue;
                }
                if (section.lineNumber > 0L) {
                    section.lineNumber = 0L;
                }
                section = (SectionView) section.getNextView();
            }
            child = child.getNextView();
            if (child != null) {
                if (child == lastEffectedContainer) {
                    return;
                }
                long end = child.getElemEnd(doc);
                int lineNumberType = attributeStyleManager.getLineNumberType(child.getElement().getAttributes());
                // A child ending past the furthest end seen restarts the count unless its type is
                // 2.
                if (end > offset) {
                    if (lineNumberType != 2) {
                        globalIndex = 1;
                    }
                    offset = end;
                } else if (lineNumberType == 0) {
                    // Numbering restarts on every page.
                    globalIndex = 1;
                }
            }
        }
    }

    /**
     * Same as layoutChildren, except that type-66 children are descended one level.
     */
    private static void layoutChildrenOfBox(BlockView leftBase, int script, DocumentView rootView,
            OffsetAware paraContainer) {
        LayoutView leftChild = leftBase.getChildView();
        while (leftChild != null) {
            if (leftChild.getType() == 4) {
                ViewUtil.visitViews(leftChild, script, rootView, paraContainer);
            } else if (leftChild.getType() == 66) {
                ViewUtil.layoutChildren(leftChild, script, rootView, paraContainer);
            } else {
                ViewUtil.updateColumnWidths(leftChild, script, rootView, paraContainer);
            }
            leftChild = leftChild.getNextView();
        }
    }
}
