/*
 * A ruler element whose behaviour is picked by its type code. setParent builds a fixed set of
 * children for each handled type. initChildren and updateLayout turn the ruler's RulerInfo into
 * per-child offsets and widths and place each child's x. draw then hands off to a painter for the
 * type. The group elements made by initChildren (types 19 and 22) cast their parent to
 * RulerElement and read its offsets and widths at their own level, so the parent's layout must run
 * before they draw. initChildren, initTicks, initLabelTicks, layoutTicks and layoutLabels replace
 * children, offsets and widths together, leaving them equal in length or all null.
 */
package emo.wp.ruler;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.x;
import com.android.a.a.ae;

import emo.display.layout.LayoutConstants;
import emo.format.tables.DisplayUnits;
import emo.ebeans.ThemeColors;

public class RulerElement extends CompositeElement
{
    /**
     * Orientation in force when initChildren last built the children; a change forces a rebuild
     * even if the count is unchanged.
     */
    private boolean vertical;
    /**
     * Start x of each child's segment, indexed by child level, read by children through getOffset.
     */
    private int[] offsets;
    /**
     * Span of each child's segment, paired with offsets by index; zero makes drawTicks and
     * drawLabelled paint a 2-pixel stub.
     */
    private int[] widths;
    /**
     * Null means no children, which getKind reports as 0.
     */
    private RulerItem[] children;
    private com.android.a.a.x cachedImage;
    
    public RulerElement(final int type, final int level) {
        super(type, level);
    }
    
    public RulerElement(final int type, final int level, final int extra) {
        super(type, level, extra);
    }
    
    private com.android.a.a.x getCachedImage() {
        return this.cachedImage;
    }
    
    /**
     * A count of 0 makes CompositeElement.findChildAt treat this element as a leaf and test it by
     * resetBounds.
     */
    @Override
    public int getKind() {
        return (this.children == null) ? 0 : this.children.length;
    }
    
    /**
     * Type 1 builds its bounds around its own x through computeRect; every other type keeps the
     * inherited result.
     */
    @Override
    public com.android.a.a.ae resetBounds(final com.android.a.a.ae rect2) {
        return (this.getType() == 1) ? this.computeRect(rect2) : super.resetBounds(rect2);
    }
    
    /**
     * No range check: index must be below getKind and children must be non-null.
     */
    @Override
    public RulerItem findChild(final int index) {
        return this.children[index];
    }
    
    /**
     * Types 22, 1 and 19 draw only themselves and do not draw their children; every other type
     * draws all children through CompositeElement.
     */
    @Override
    public void draw(final com.android.a.a.p graphics) {
        final RulerView ruler = this.getRuler();
        if (ruler.rulerInfo.locked) { // choice: the ruler's state is its RulerInfo; RulerMarker.draw returns on the same locked flag
            return;
        }
        switch (this.getType()) {
            case 22: {
                this.drawLabelled(graphics);
                break;
            }
            case 1: {
                this.drawIndicator(graphics);
                break;
            }
            case 19: {
                this.drawTicks(graphics);
                break;
            }
            default: {
                super.draw(graphics);
                break;
            }
        }
        // outline the element bounds when bounds display is enabled
        if (ruler.debugBounds) { // choice: the bounds outline flag RulerMarker.draw reads
            // A fresh ae is used here rather than shared scratch, and the previous color is
            // restored afterwards so later drawing is unaffected.
            final com.android.a.a.ae bounds = this.resetBounds(new com.android.a.a.ae());
            final com.android.a.a.g color = graphics.getColor();
            graphics.setColor(com.android.a.a.g.outlineColor);
            graphics.drawRect(bounds.a, bounds.b, bounds.c, bounds.d);
            graphics.setColor(color);
        }
    }
    
    /**
     * For each handled type the init method calls super.setParent first and builds children only
     * for a non-null parent. Detaching with null therefore leaves any existing children and arrays
     * in place.
     */
    @Override
    public void setParent(final RulerItem rulerItem) {
        switch (this.getType()) {
            case 1: {
                this.initTypeThreeChildren(rulerItem);
                break;
            }
            case 19: {
                this.initPairChildren(rulerItem);
                break;
            }
            case 22: {
                this.initTripleChildren(rulerItem);
                break;
            }
            case 26: {
                this.initLabelTicks(rulerItem);
                break;
            }
            case 27: {
                this.initTicks(rulerItem);
                break;
            }
            default: {
                super.setParent(rulerItem);
                break;
            }
        }
    }
    
    /**
     * Called by children with their own level; the index must be within the arrays built by the
     * last layout.
     */
    protected int getOffset(final int index) {
        return this.offsets[index];
    }
    
    protected int getWidth(final int index) {
        return this.widths[index];
    }
    
    /**
     * The half-width is the larger of DisplayUnits.fullSize / 18 and RulerIcons.offsetY. Field a
     * gets x minus it and c gets twice it, so the pair is centred on x. For example, fullSize 360
     * gives 20; with offsetY 12, max is 20 and x = 100 gives a = 80, c = 40. Fields b and d come
     * from constants only. The argument is mutated and returned.
     */
    public com.android.a.a.ae computeRect(final com.android.a.a.ae rect2) {
        final int max = Math.max((int)(DisplayUnits.fullSize / 18.0f), RulerIcons.offsetY);
        rect2.a = (int)this.x - max;
        rect2.b = LayoutConstants.rulerY + LayoutConstants.markerOffset - RulerIcons.markerWidth;
        rect2.d = RulerIcons.tabOffset;
        rect2.c = max * 2;
        return rect2;
    }
    
    /**
     * Requires the ruler's UI to be a RulerTouchController, or the cast throws ClassCastException.
     */
    public void drawIndicator(final com.android.a.a.p graphics) {
        final RulerView ruler = this.getRuler();
        final RulerTouchController rulerTouchController = (RulerTouchController)ruler.getUI();
        // Drawing is skipped only while a drag item exists. It is skipped when that item is at or
        // left of the anchor in mode 3, in mode 2, or while indentHidden is set. With no drag item
        // the marker is always drawn. anchorItem is read whenever dragItem is non-null, so both
        // must be set together.
        if (rulerTouchController.dragItem != null && (rulerTouchController.dragItem.x <= rulerTouchController.anchorItem.x && ruler.state.mode == 3 || ruler.state.mode == 2 || ruler.state.indentHidden)) {
            return;
        }
        RulerIcons.drawBottomMarker(graphics, RulerPainter.roundToInt(this.x), RulerView.computeLength(ruler, ruler.getOrientation()) + LayoutConstants.markerOffset, ruler.rulerInfo.markerStyle); // choice: the hanging indent marker is the bottom marker that RulerMarker draws, in the style RulerMarker passes
    }
    
    /**
     * Builds exactly two children, of factory types 3 and 4, each parented to this element.
     */
    public void initTypeThreeChildren(final RulerItem parent) {
        super.setParent(parent);
        if (parent != null) {
            (this.children = new RulerItem[2])[0] = RulerItemFactory.createItem(3);
            this.children[0].setParent(this);
            (this.children[1] = RulerItemFactory.createItem(4)).setParent(this);
        }
    }
    
    /**
     * Paints this element's segment from its parent's offset and width at this element's level.
     */
    public void drawTicks(final com.android.a.a.p graphics) {
        final RulerElement rulerElement = (RulerElement)this.getParent();
        final com.android.a.a.g color = graphics.getColor();
        int y = LayoutConstants.barY;
        graphics.setColor(ThemeColors.bodyColor);
        final int offset = rulerElement.getOffset(this.getLevel());
        if (rulerElement.getWidth(this.getLevel()) == 0) {
            graphics.fillRect(offset, y, 2, LayoutConstants.barHeight);
        }
        else {
            graphics.fillRect(offset, y, rulerElement.getWidth(this.getLevel()), LayoutConstants.barHeight);
        }
        // Grips appear only when the width exceeds 6. Each grip is 2 by 8, centred vertically in
        // the bar, and inset 1 pixel from each end. For example, offset 100 and width 20 put grips
        // at x 101 and 117.
        if (rulerElement.getWidth(this.getLevel()) - 6 > 0) {
            y += (LayoutConstants.barHeight - 8) / 2;
            graphics.setColor(com.android.a.a.g.gripColor);
            graphics.fillRect(offset + 1, y, 2, 8);
            graphics.fillRect(offset + rulerElement.getWidth(this.getLevel()) - 1 - 2, y, 2, 8);
        }
        graphics.setColor(color);
    }
    
    /**
     * Creates count type-29 children at levels 0 to count - 1. layoutTicks uses count + 1 handles,
     * so its first run with a non-zero count rebuilds these arrays.
     */
    public void initTicks(final RulerItem parent) {
        super.setParent(parent);
        if (parent != null) {
            final int count = this.getRuler().getERulerInfo().getTabStopCount(); // choice: the type-27 element edits tabStops (RulerView.applyTabs(27) sends its count + 1 values), so its handles are the tab stops
            this.children = new RulerItem[count];
            this.offsets = new int[count];
            this.widths = new int[count];
            for (int i = 0; i < count; ++i) {
                (this.children[i] = RulerItemFactory.createItemWithLevel(29, i)).setParent(this);
            }
        }
    }
    
    public void drawLabelled(final com.android.a.a.p graphics) {
        final RulerElement rulerElement = (RulerElement)this.getParent();
        final com.android.a.a.g color = graphics.getColor();
        int barY = LayoutConstants.barY;
        graphics.setColor(ThemeColors.bodyColor);
        final int offset = rulerElement.getOffset(this.getLevel());
        if (rulerElement.getWidth(this.getLevel()) == 0) {
            graphics.fillRect(offset, barY, 2, LayoutConstants.barHeight);
        }
        else {
            graphics.fillRect(offset, barY, rulerElement.getWidth(this.getLevel()), LayoutConstants.barHeight);
        }
        // With a cached image, space is the width left after the image plus 2; without one it is
        // 8. For example, width 30 and image width 20 give 12, so both grips and the image are
        // drawn. Width 15 gives -3, so only the segment is painted.
        final int segmentWidth = rulerElement.getWidth(this.getLevel());
        int space;
        if (this.getCachedImage() == null) {
            space = 8;
        }
        else {
            space = segmentWidth - (this.getCachedImage()).getWidth(null) + 2;
        }
        if (space >= 0) {
            final int gripX = offset + 1;
            int markY = barY + (LayoutConstants.barHeight - 8) / 2;
            // Grips need at least 6 pixels of space; between 0 and 5 only the image is centred on
            // the segment.
            if (space >= 6) {
                graphics.setColor(com.android.a.a.g.gripColor);
                graphics.fillRect(gripX, markY, 2, 8);
                graphics.fillRect(rulerElement.getWidth(this.getLevel()) + offset - 1 - 2, markY, 2, 8);
            }
            final int centerX = offset + rulerElement.getWidth(this.getLevel()) / 2;
            if (this.getCachedImage() != null) {
                final int imageWidth = this.getCachedImage().getWidth(null);
                final int imageHeight = this.getCachedImage().getHeight(null);
                markY = barY + (LayoutConstants.barHeight - imageHeight) / 2;
                graphics.drawImage(this.getCachedImage(), centerX - imageWidth / 2, markY, null);
            }
        }
        graphics.setColor(color);
    }
    
    /**
     * Like initTicks but with type-28 children. layoutLabels likewise rebuilds these to count + 1
     * entries.
     */
    public void initLabelTicks(final RulerItem parent) {
        super.setParent(parent);
        if (parent != null) {
            final int count = this.getRuler().getERulerInfo().countTabPositions(); // choice: the type-26 element edits tabPositions (RulerView.applyTabs(26) sends them after base, align, active index)
            this.children = new RulerItem[count];
            this.offsets = new int[count];
            this.widths = new int[count];
            for (int i = 0; i < count; ++i) {
                (this.children[i] = RulerItemFactory.createItemWithLevel(28, i)).setParent(this);
            }
        }
    }
    
    /**
     * Children are of types 21 then 20. initChildren places child 0 at the segment start and child
     * 1 at its end.
     */
    public void initPairChildren(final RulerItem parent) {
        super.setParent(parent);
        if (parent != null) {
            (this.children = new RulerItem[2])[0] = RulerItemFactory.createItem(21);
            this.children[0].setParent(this);
            (this.children[1] = RulerItemFactory.createItem(20)).setParent(this);
        }
    }
    
    /**
     * Children are of types 24, 23 and 25. initChildren places them at the segment start, the
     * segment end and the integer midpoint.
     */
    public void initTripleChildren(final RulerItem parent) {
        super.setParent(parent);
        if (parent != null) {
            (this.children = new RulerItem[3])[0] = RulerItemFactory.createItem(24);
            this.children[0].setParent(this);
            (this.children[1] = RulerItemFactory.createItem(23)).setParent(this);
            (this.children[2] = RulerItemFactory.createItem(25)).setParent(this);
        }
    }
    
    /**
     * Only types 26 and 27 have a layout step; for every other type this does nothing.
     */
    public void updateLayout() {
        switch (this.getType()) {
            case 26: {
                this.layoutLabels();
                break;
            }
            case 27: {
                this.layoutTicks();
                break;
            }
        }
    }
    
    /**
     * Throws if children is null or empty, or if the first child is not a RulerElement.
     */
    public RulerElement getFirstChild() {
        return (RulerElement)this.children[0];
    }
    
    public RulerElement getSecondChild() {
        return (RulerElement)this.children[1];
    }
    
    /**
     * Lays out count + 1 handles from RulerInfo. With no RulerInfo all arrays become null; with
     * zero tab stops they become empty.
     */
    public void layoutTicks() {
        final RulerView ruler = this.getRuler();
        final RulerInfo erulerInfo = this.getRuler().getERulerInfo();
        if (erulerInfo == null) {
            this.children = null;
            this.offsets = null;
            this.widths = null;
        }
        else {
            final int count = erulerInfo.getTabStopCount(); // choice: type 27 handles are the tabStops (RulerView.applyTabs(27), count + 1 values as size here); spans are getTabStop
            if (count == 0) {
                this.children = new RulerItem[0];
                this.offsets = new int[0];
                this.widths = new int[0];
            }
            else {
                final int size = count + 1;
                // Existing children are kept when the size matches, so only their offsets, widths
                // and x values are refreshed.
                if (this.children == null || size != this.children.length) {
                    this.children = new RulerItem[size];
                    for (int i = 0; i < size; ++i) {
                        (this.children[i] = RulerItemFactory.createItemWithLevel(29, i)).setParent(this);
                    }
                    this.offsets = new int[this.children.length];
                    this.widths = new int[this.children.length];
                }
                // Positions are scaled only when the ruler is zoomed.
                float scale = 1.0f;
                if (ruler.zoomed) {
                    scale = erulerInfo.scale;
                }
                final int markerHeight = LayoutConstants.markerHeight;
                // Handle positions accumulate from tickStart by getTabStop. tickMargins holds, for
                // handle j, the margin before it at 2j - 1 and the one after at 2j, so it needs 2
                // * count entries. Offsets truncate with a cast; widths round by adding 0.5.
                float position = erulerInfo.tickStart;
                this.offsets[0] = (int)(position * scale);
                this.widths[0] = (int)(scale * erulerInfo.tickMargins[0] + 0.5f);
                ((RulerElement)this.children[0]).setX(this.offsets[0]);
                for (int j = 1; j < size - 1; ++j) {
                    position += erulerInfo.getTabStop(j - 1);
                    this.offsets[j] = (int)((position - erulerInfo.tickMargins[j * 2 - 1]) * scale);
                    this.widths[j] = (int)(scale * (erulerInfo.tickMargins[j * 2 - 1] + erulerInfo.tickMargins[j * 2]) + 0.5f);
                    // Interior widths are clamped to at least markerHeight; the first handle's
                    // width is not clamped.
                    if (this.widths[j] < markerHeight) {
                        this.widths[j] = markerHeight;
                    }
                    ((RulerElement)this.children[j]).setX((int)(position * scale));
                }
                // Traced with scale 1, tickStart 10, stops 50 and 40 and margins 5, 3, 4, 6:
                // handle 0 has offset 10 and width 5. Handle 1 sits at 60 with offset 57 and width
                // 7, before the markerHeight clamp. The end is 100 with width 6, so offset is 94.
                final float end = position + erulerInfo.getTabStop(size - 2);
                float lastWidth = erulerInfo.tickMargins[(size - 1) * 2 - 1] * scale;
                if (lastWidth < LayoutConstants.minMarkerWidth) {
                    lastWidth = LayoutConstants.minMarkerWidth;
                }
                // The last segment ends at the handle: its start is the scaled end minus
                // lastWidth, which is at least minMarkerWidth.
                this.offsets[size - 1] = (int)(end * scale - lastWidth);
                this.widths[size - 1] = (int)(lastWidth + 0.5f);
                if (this.widths[size - 1] < markerHeight) {
                    this.widths[size - 1] = markerHeight;
                }
                ((RulerElement)this.children[size - 1]).setX((int)(end * scale));
            }
        }
    }
    
    /**
     * Same handle scheme as layoutTicks, driven by labelStart, getTabPosition and labelMargins,
     * with different end segments.
     */
    public void layoutLabels() {
        final RulerView ruler = this.getRuler();
        final RulerInfo erulerInfo = this.getRuler().getERulerInfo();
        if (erulerInfo == null) {
            this.children = null;
            this.offsets = null;
            this.widths = null;
        }
        else {
            final int count = erulerInfo.countTabPositions(); // choice: type 26 handles are the tabPositions (RulerView.applyTabs(26)); spans are getTabPosition
            if (count == 0) {
                this.children = new RulerItem[0];
                this.offsets = new int[0];
                this.widths = new int[0];
            }
            else {
                final int size = count + 1;
                if (this.children == null || size != this.children.length) {
                    this.children = new RulerItem[size];
                    for (int i = 0; i < size; ++i) {
                        (this.children[i] = RulerItemFactory.createItemWithLevel(28, i)).setParent(this);
                    }
                    this.offsets = new int[this.children.length];
                    this.widths = new int[this.children.length];
                }
                float scale = 1.0f;
                if (ruler.zoomed) {
                    scale = erulerInfo.scale;
                }
                final int markerHeight = LayoutConstants.markerHeight;
                float position = erulerInfo.labelStart;
                // The first segment starts markerHeight before the handle. With labelStart 20,
                // markerHeight 8, labelMargins[0] 6, minMarkerWidth 4 and scale 1, that gives
                // offset 12, width 18 and x 20.
                this.offsets[0] = (int)((position - markerHeight) * scale);
                this.widths[0] = (int)(scale * (erulerInfo.labelMargins[0] + markerHeight + LayoutConstants.minMarkerWidth) + 0.5f);
                ((RulerElement)this.children[0]).setX((int)(position * scale));
                for (int j = 1; j < size - 1; ++j) {
                    position += erulerInfo.getTabPosition(j - 1);
                    this.offsets[j] = (int)((position - erulerInfo.labelMargins[j * 2 - 1]) * scale);
                    this.widths[j] = (int)(scale * (erulerInfo.labelMargins[j * 2 - 1] + erulerInfo.labelMargins[j * 2]) + 0.5f);
                    if (this.widths[j] < markerHeight) {
                        this.widths[j] = markerHeight;
                    }
                    ((RulerElement)this.children[j]).setX((int)(position * scale));
                }
                final float end = position + erulerInfo.getTabPosition(size - 2);
                // The last segment starts its leading margin before the end and spans that margin
                // plus markerHeight, all scaled. Unlike layoutTicks, no minimum width is applied.
                this.offsets[size - 1] = (int)((end - erulerInfo.labelMargins[(size - 1) * 2 - 1]) * scale);
                this.widths[size - 1] = (int)(scale * (erulerInfo.labelMargins[(size - 1) * 2 - 1] + markerHeight) + 0.5f);
                ((RulerElement)this.children[size - 1]).setX((int)(end * scale));
            }
        }
    }
    
    /**
     * Builds and lays out one group per gap between getTabCount() segments. Groups are type 19
     * when vertical and type 22 otherwise, rebuilt only when the count or orientation changes.
     */
    public void initChildren() {
        final RulerView ruler = this.getRuler();
        final RulerInfo erulerInfo = ruler.getERulerInfo();
        if (erulerInfo != null) {
            final int oldTable = erulerInfo.getTabCount(); // choice: one group between each two segments: leftIndents n and rightIndents n - 1, as RulerView.applyChange(18) packs them
            final boolean verticalLayout = erulerInfo.isVertical();
            final int count = oldTable - 1;
            if (count > 0) {
                if (this.children == null || count != this.children.length || this.vertical != verticalLayout) {
                    this.vertical = verticalLayout;
                    this.children = new CompositeElement[count];
                    if (verticalLayout) {
                        for (int i = 0; i < count; ++i) {
                            (this.children[i] = (RulerElement) RulerItemFactory.createGroupItem(19, i)).setParent(this);
                        }
                    }
                    else {
                        for (int j = 0; j < count; ++j) {
                            (this.children[j] = (RulerElement) RulerItemFactory.createGroupItem(22, j)).setParent(this);
                        }
                    }
                    this.offsets = new int[this.children.length];
                    this.widths = new int[this.children.length];
                }
                float position = 0.0f;
                float scale = 1.0f;
                // Every offset is measured from origins[0] plus margins[1] and indents[1], scaled
                // with the rest when zoomed.
                float start = erulerInfo.origins[0] + (erulerInfo.margins[1] + erulerInfo.indents[1]);
                if (ruler.zoomed) {
                    scale = erulerInfo.scale;
                    start *= scale;
                }
                for (int k = 0; k < count; ++k) {
                    // The running position stays unscaled and advances by both indents; only the
                    // copies are scaled. With start 30, scale 1, left indents 100 and 50 and right
                    // indents 20 and 10, group 0 gets offset 130 and width 20. Group 1 gets offset
                    // 200 and width 10.
                    float markValue = position + erulerInfo.getLeftIndent(k); // choice: segment k then its gap, the leftIndents/rightIndents sum that RulerInfo.computeIndentOffset makes
                    float majorStep = erulerInfo.getRightIndent(k);
                    position = markValue + majorStep;
                    if (scale != 1.0f) {
                        markValue *= scale;
                        majorStep *= scale;
                    }
                    final float markX = markValue + start;
                    // Adding 0.5 before the cast rounds non-negative values to the nearest
                    // integer.
                    this.offsets[k] = (int)(markX + 0.5f);
                    this.widths[k] = (int)(majorStep + 0.5f);
                }
                if (verticalLayout) {
                    for (int l = 0; l < count; ++l) {
                        final RulerElement rulerElement = (RulerElement)this.children[l];
                        rulerElement.findChild(0).setX(this.offsets[l]);
                        rulerElement.findChild(1).setX(this.offsets[l] + this.widths[l]);
                    }
                }
                else {
                    for (int oldTable2 = 0; oldTable2 < count; ++oldTable2) {
                        final RulerElement rulerElement2 = (RulerElement)this.children[oldTable2];
                        rulerElement2.findChild(0).setX(this.offsets[oldTable2]);
                        rulerElement2.findChild(1).setX(this.offsets[oldTable2] + this.widths[oldTable2]);
                        rulerElement2.findChild(2).setX(this.offsets[oldTable2] + this.widths[oldTable2] / 2);
                    }
                }
                return;
            }
            // Reached when the tab count is 0 or 1. Existing children are detached before the
            // arrays are cleared; with no RulerInfo the arrays are cleared without detaching.
            for (int kind = this.getKind(), index = 0; index < kind; ++index) {
                this.findChild(index).setParent(null);
            }
        }
        this.children = null;
        this.offsets = null;
        this.widths = null;
    }
}
