package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.d_2;
import com.android.a.a.x;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.b.a;
import com.android.a.a.b.b;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.e;
import com.java.awt.TexturePaint;
import com.javax.swing.event.EventListenerList;

import emo.editor.control.EditableObject;
import emo.i.view.ShapeView;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.doc.model.AttributeSet2;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ErrorPainter;
import emo.commonkit.spell.check.SpellChecker;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.ViewTarget;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.border.Border;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.image.PictureUtil;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.DoorsSheet;
import app.doors.ImagePictureObject;
import emo.ebeans.ETimer;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutBox;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphInfo;
import emo.simpletext.layout.RangeEvent;
import emo.simpletext.layout.TextBlock;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.table.zoom.ZoomData2;
import emo.wp.view.HeaderFooterView;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.SelectionUtils;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.List;
import java.util.Vector;

public class DocumentView extends BaseView implements com.android.a.a.b.b, ContainerView2 {
    // Area bits of a document offset.
    private static final long HEADER_AREA = 0x1000000000000000L;
    private static final long FOOTER_AREA = 0x2000000000000000L;
    private static final long FOOTNOTE_AREA = 0x3000000000000000L;
    private static final long ENDNOTE_AREA = 0x4000000000000000L;
    /**
     * In this area, the value WpTextUtils.getHighBits takes from an offset indexes the editables
     * array, which leads to a text object's own root view.
     */
    private static final long TEXT_BOX_AREA = 0x5000000000000000L;

    /**
     * Scale the saved pages were recorded at. initLayout reads it from record 84, entry 0, and
     * restoreObjectPositions divides pixelsPerPoint by it to rescale the stored object positions.
     */
    protected float scale;
    /**
     * Background layout worker. actionPerformed and updateViewportSize resume it while layout is
     * unfinished, and close and dispose dispose of it.
     */
    LayoutThread layoutThread;
    /**
     * True while the timer may keep laying out. update, resetLayout, pauseLayoutTimer, close and
     * dispose clear it; actionPerformed and resumeLayoutTimer set it; isLayoutValid requires it.
     */
    protected boolean layoutValid;
    StyleCache styleCache;
    /**
     * Set when initLayout builds fresh paragraph views. The next updateViewportSize then runs one
     * full layout pass before it places the pages, and clears this flag.
     */
    protected boolean layoutNeeded;
    /**
     * Set at the end of updateViewportSize; until then paint and paintFormatted draw nothing.
     */
    protected boolean contentReady;
    /**
     * Set whenever update or a rebuild changes the paragraph views or marks the iterator dirty.
     */
    protected boolean changed;
    protected int pendingIndex;
    protected LayoutView startView;
    protected int startIndex;
    protected LayoutView endView;
    protected int endIndex;
    protected boolean rangeSelected;
    protected int rangeLength;
    protected boolean rangeDirty;
    protected Paragraph[] pendingParagraphs;
    protected int firstRow;
    protected int lastRow;
    protected LayoutView anchorView;
    protected boolean anchorValid;
    protected long startTime;
    protected long endTime;
    protected PageView lastPage;
    /**
     * Earliest page touched by the paragraph changes since the last afterChange. update keeps
     * whichever page has the lower page index, and afterChange clears it.
     */
    protected PageView headView;
    /**
     * Set by update when a change needs the pages refreshed (relayout flags, or a table change of
     * kind 7); afterChange clears it.
     */
    protected boolean refreshPending;
    /**
     * Event object reused for ViewTarget listeners by refreshPageView and notifyLayoutFinished. It
     * is created on first use, with the given page as its source.
     */
    private RangeEvent rangeEvent;
    /**
     * Created by the first addLayoutListener; the fire methods skip notification while it is null.
     */
    private EventListenerList listeners;
    /**
     * Page count at the last full arrangement, with a spread counting twice. A different count
     * triggers a line-number offset update; afterChange sets it to -1 so the next full arrangement
     * always updates them.
     */
    private int lastChildCount;
    /**
     * Last non-zero size passed to updateViewportSize. The arrangement methods fall back on these
     * values when the container reports an empty rectangle.
     */
    private float cachedWidth;
    private float cachedHeight;
    /**
     * Set by setFixedSize. When layout is partial, ensureVisibleAt uses fixedHeight as a cap on
     * the number of layout steps.
     */
    private int fixedWidth;
    private int fixedHeight;
    private boolean fixedLayout;
    /**
     * Inverse of the container's allow-multipage setting, as last applied by syncMultipage; a
     * difference triggers a re-layout at the visible size.
     */
    private boolean multipageOff;
    /**
     * Reset to 0 before every layout step. setLayoutCounter and getLayoutCount let the layouter
     * write and read it between steps.
     */
    private int layoutCount;
    /**
     * Set in initView from the system sheet's document type. When set, the timer, background steps
     * and saved-page restore are skipped, and range events report whole areas instead of the
     * iterator's position.
     */
    private boolean staticView;
    /**
     * True while invalidateLayout runs a step on the caller's thread; layoutUntil does nothing
     * meanwhile.
     */
    protected boolean inAsyncCall;
    /**
     * Set by pauseLayoutTimer so that timer ticks are ignored; layoutArea and resumeLayoutTimer
     * clear it.
     */
    protected boolean suspended;
    /** Set when the page view is taking updates again (PageView2.fireEndLayout), cleared by endUpdate and while a selection runs. */
    protected boolean active;
    /** Set once the page view's layout has ended (PageView2.fireEndLayout). */
    protected boolean layoutEnded;
    /**
     * View kind passed to NodeFactory.createView for the first page and returned by getType3; the
     * one-argument constructor uses 7.
     */
    protected short viewKind;
    /**
     * Set at the start of initLayout. updateViewportSize or invalidateLayout clears it once the
     * iterator has finished.
     */
    public boolean isReady;
    private LayoutCallback layoutCallback;
    /**
     * Last event changedUpdate laid out. getDocumentModel returns it, and setAllocation and
     * clearLastChange drop it.
     */
    private DocumentEvent lastChange;
    /**
     * Bounds to repaint after a layout pass. setDirtyBounds sets them, and each changedUpdate
     * drops them.
     */
    private ViewBounds cachedBounds;
    /** The bounds last passed to setAllocation. */
    private ViewBounds allocation;
    /**
     * Text objects that have their own root view. Each sits at the slot given by the high bits of
     * its range start offset; slots may be null, and addEditable only ever grows the array, adding
     * five spare slots.
     */
    private EditableObject[] editables;
    /**
     * Last event update handled; an equal event arriving again is ignored.
     */
    private Object infoObject;
    /**
     * Last event changedUpdate handled; an equal event arriving again is ignored.
     */
    private Object sourceObject;
    /**
     * Running record indices used by layoutIncrementally as it writes section, footnote, endnote,
     * header and footer infos (records 85 to 89). They are reset to 0 before each save.
     */
    private int sectionInfoIndex;
    private int footNoteInfoIndex;
    private int endNoteInfoIndex;
    private int headerInfoIndex;
    private int footerInfoIndex;
    /**
     * Save-walk positions in the main, footnote and endnote areas. Everything before them has
     * already been written to a record, so hidden paragraphs that own no line view are still
     * stored, and are not added twice.
     */
    private long mainCursor;
    private long footNoteCursor;
    private long endNoteCursor;
    /**
     * Page background built by updateDocFill: a TexturePaint for a tiled picture, a dimmable fill
     * otherwise, and null when the document has no fill.
     */
    private com.android.a.a.aa fillPaint;
    /**
     * Fill index that updateDocFill last read; update compares against it to skip rebuilding an
     * unchanged fill.
     */
    private int docFillCache;
    private com.android.a.a.x fillImage;
    private int fillType;
    /**
     * Timer with this view as its listener. Each tick lands in actionPerformed, which resumes the
     * layout thread; layoutArea and resumeLayoutTimer restart it.
     */
    private ETimer blinkTimer;
    /**
     * Layouter that advances the shared iterator. Several methods cast it to BasePageLayouter, the
     * type getOrCreateRenderer creates.
     */
    protected LayoutEngine renderer;
    /**
     * Second layouter, built by getPaintEngine over the same fragment lists but with its own
     * iterator.
     */
    protected LayoutEngine paintEngine;
    /**
     * Paragraph views of the main area in paragraph order; their indexes match
     * WpTextUtils.getParaIndex for main-area offsets.
     */
    protected FragmentSource pageFragments;
    /**
     * Paragraph views of the FOOTNOTE_AREA offsets; this list is the iterator's head container.
     */
    protected FragmentSource shapeFragments;
    /**
     * Paragraph views of the ENDNOTE_AREA offsets; this list is the iterator's tail container.
     */
    protected FragmentSource textFragments;
    /**
     * Layout progress over the three lists. Its body, head and tail indexes and offsets mark how
     * far layout has got, and isFinished ends the stepping loops.
     */
    protected ViewIterator viewIterator;
    /**
     * Header and footer frame views, looked up by their frame element rather than by index.
     */
    protected FragmentSource frameFragments;
    protected boolean paintBorders;
    /**
     * Origin that afterChange passes to layoutArea; setAnchor and setOffset set it.
     */
    protected float offsetX;
    protected float offsetY;
    protected LayoutContext context;
    /**
     * Set by initLayout when the saved scale differs from the current pixelsPerPoint.
     */
    protected boolean hasPages;
    /**
     * Fill effect index read by updateDocFill; it stays -2 until the first fill with a positive
     * index is read.
     */
    private int fillEffect = -2;
    /**
     * Offset of the last pending edit in each area, -1 when there is none. hasPendingLayoutAt
     * treats text from these offsets on as not yet laid out, and afterChange resets all five.
     */
    protected long mainChangeOffset = -1L;
    protected long footNoteChangeOffset = -1L;
    protected long endNoteChangeOffset = -1L;
    private long headerChangeOffset = -1L;
    private long footerChangeOffset = -1L;
    private long lastLayoutTime = -1L;
    /**
     * View mode. 43 switches off page mode and hidden space (setViewMode), and it is the only mode
     * syncMultipage acts in.
     */
    private int viewMode = 10;
    // choice: the layout mode set by initView (2); no reader of it is written yet.
    private int layoutMode;

    public DocumentView() {}

    /**
     * Creates a view of kind 7 under parent.
     */
    public DocumentView(LayoutView parent) {
        this(parent, (short) 7);
    }

    /**
     * All set-up, including restoring saved pages, happens in initView.
     */
    public DocumentView(LayoutView parent, short kind) {
        initView(parent, true, kind);
    }

    /**
     * Listener entries are stored as class/listener pairs. Walking from the end in steps of two
     * calls endLayout on each ViewTarget, last added first; fireBeginLayout and fireLayoutChanged
     * use the same walk.
     */
    private void fireEndLayout() {
        EventListenerList listeners = this.listeners;
        if (listeners != null) {
            Object[] listenerList = listeners.getListenerList();
            for (int i = listenerList.length - 2; i >= 0; i -= 2) {
                if (listenerList[i] == ViewTarget.class) {
                    ((ViewTarget) listenerList[i + 1]).endLayout();
                }
            }
        }
    }

    // Maps a move direction when the text direction changes between two views.
    private byte mapDirection(byte dir, short fromDirection, short toDirection) {
        // Example: a move with dir 0 from a view of direction 2 into one of direction 0 becomes 3.
        // Any pair not listed returns dir unchanged.
        if (dir == 0) {
            if (fromDirection == 2) {
                if (toDirection == 0) {
                    return 3;
                }
            } else if (fromDirection == 0 && toDirection == 2) {
                return 2;
            }
        } else if (dir == 2) {
            if (fromDirection == 2) {
                if (toDirection == 1) {
                    return 3;
                }
                if (toDirection == 0) {
                    return 1;
                }
            } else if (fromDirection == 0 && toDirection == 2) {
                return 0;
            }
        } else if (dir == 3) {
            if (fromDirection == 2) {
                if (toDirection == 1) {
                    return 1;
                }
            } else if (fromDirection == 1) {
                if (toDirection == 2) {
                    return 2;
                }
                if (toDirection == 0) {
                    return 1;
                }
            }
        } else if (dir == 1) {
            if (fromDirection == 2) {
                if (toDirection == 1) {
                    return 3;
                }
            } else if (fromDirection == 1) {
                if (toDirection == 2) {
                    return 0;
                }
                if (toDirection == 0) {
                    return 3;
                }
            } else if (fromDirection == 0) {
                if (toDirection == 2) {
                    return 2;
                }
                if (toDirection == 1) {
                    return 3;
                }
            }
        }
        return dir;
    }

    /**
     * Finds the paragraph-level view for a main, footnote, endnote or text-box offset. Header and
     * footer offsets are handled by findFrameView, so they give null here.
     */
    private LayoutView findAreaView(Document2 doc, long offset, long area, boolean bias) {
        if (area == TEXT_BOX_AREA) {
            if (this.editables != null) {
                int index = WpTextUtils.getHighBits(offset);
                EditableObject[] editables = this.editables;
                // An index past the array's end falls through to the final null, as does a slot
                // without a root.
                if (index < editables.length) {
                    if (editables[index] != null && editables[index].getContent() != null) {
                        FlowRootView simpleRoot = ((TextObject) this.editables[index].getContent()).getSimpleRoot();
                        if (simpleRoot != null) {
                            return simpleRoot.findViewAt(doc, offset, bias);
                        }
                    }
                    return null;
                }
            }
        } else {
            // With bias true, or at the area's end, the character before offset decides which view
            // is found. At the area start, bias true takes no step back.
            if (bias && offset > doc.getAreaStartOffset(offset) || offset == doc.getAreaEndOffset(offset)) {
                offset -= 1L;
            }
            if (area == 0L) {
                return pageFragments.getView(offset, doc);
            }
            if (area == FOOTNOTE_AREA) {
                FragmentSource shapeFragments = this.shapeFragments;
                if (shapeFragments != null) {
                    return shapeFragments.getView(offset, doc);
                }
            } else if (area == ENDNOTE_AREA) {
                FragmentSource textFragments = this.textFragments;
                if (textFragments != null) {
                    return textFragments.getView(offset, doc);
                }
            }
        }
        return null;
    }

    /**
     * Finds a header or footer view. Without a point, the frame element holding offset leads to
     * its frame view; with a point, the page under the point is used. Either way the result is
     * then taken one more level down, at offset.
     */
    private LayoutView findFrameView(Document2 doc, long offset, boolean bias, com.android.a.a.d.n.b point) {
        LayoutView view;
        if (point == null) {
            Paragraph frame = WpTextUtils.getFrameElement(doc,
                    bias && offset > doc.getAreaStartOffset(offset) || offset == doc.getAreaEndOffset(offset)
                    ? offset - 1L : offset);
            if (frame != null) {
                FragmentSource frames = frameFragments;
                if (frames != null) {
                    view = frames.getViewForElement(frame, doc);
                } else {
                    view = null;
                }
            } else {
                view = null;
            }
        } else {
            // The page under the point decides which page's copy of the header or footer is meant.
            PageView page = ViewUtil.findPageAt(this, point.a, point.b);
            view = page;
            if (view != null) {
                view = page.getChildView(offset, bias);
            }
        }
        // A missing frame or page gives null.
        return view != null ? view.getChildView(offset, bias) : view;
    }

    /**
     * Builds the stored record for one page. Boxes go in a fixed order: header (if any), footer,
     * one box per section, then floating object boxes and extra object boxes, so that readers find
     * each group by its position.
     */
    private ParagraphInfo buildPageInfo(Document2 doc, DoorsRecord sysSheet, DoorsRecord auxSheet, LayoutView view) {
        PageView page = (PageView) view;
        ParagraphInfo info = new ParagraphInfo();
        LayoutView child = page.getChildView();
        int count = 0;
        // The counted child views are the page's sections; the header and the footer each add one
        // slot.
        while (child != null) {
            child = child.getNextView();
            count++;
        }
        if (page.getHeaderView() != null) {
            count++;
        }
        if (page.getFooterView() != null) {
            count++;
        }
        if (count > 0) {
            LayoutBox[] boxes = new LayoutBox[count];
            HeaderFooterView header = page.getHeaderView();
            int index;
            if (header != null) {
                boxes[0] = header.createLayoutBox();
                // Records the header's slot (0). restoreObjectPositions skips one slot when
                // getColumns is non-negative.
                info.setColumns(0);
                // Only a header owned by this page writes its text record (88); a header borrowed
                // from another page gets its box but no new record.
                if (header.getParent() == page) {
                    boxes[0].setObjectIndex(headerInfoIndex);
                    AuxSheetUtil.setValue(doc, sysSheet, 88, headerInfoIndex, buildHeaderInfo(doc, header));
                    headerInfoIndex++;
                }
                index = 1;
            } else {
                index = 0;
            }
            HeaderFooterView footer = page.getFooterView();
            if (footer != null) {
                boxes[index] = footer.createLayoutBox();
                // Records the footer's slot, which is 0 or 1 depending on whether a header comes
                // before it.
                info.setRows(index);
                if (footer.getParent() == page) {
                    boxes[index].setObjectIndex(footerInfoIndex);
                    AuxSheetUtil.setValue(doc, sysSheet, 89, footerInfoIndex, buildHeaderInfo(doc, footer));
                    footerInfoIndex++;
                }
                index++;
            }
            // Each section writes record 85 at the running sectionInfoIndex, and its box keeps
            // that index so the two can be matched on reload.
            LayoutView section = page.getChildView();
            while (section != null) {
                boxes[index] = ((SectionView) section).createLayoutBox();
                AuxSheetUtil.setValue(doc, sysSheet, 85, sectionInfoIndex, buildSectionInfo(doc, section));
                boxes[index].setObjectIndex(sectionInfoIndex);
                sectionInfoIndex++;
                section = section.getNextView();
                index++;
            }
            info.setWItems(boxes);
        }
        // Object boxes are appended after the header, footer and section boxes.
        List<LayoutBox> objectBoxes = page.getObjectBoxes(doc, auxSheet);
        int size;
        if (objectBoxes != null) {
            size = objectBoxes.size();
        } else {
            size = 0;
        }
        if (size > 0) {
            LayoutBox[] oldBoxes = info.getWItems();
            LayoutBox[] addedBoxes = new LayoutBox[size];
            objectBoxes.toArray(addedBoxes);
            LayoutBox[] allBoxes;
            if (oldBoxes != null) {
                allBoxes = new LayoutBox[oldBoxes.length + size];
                System.arraycopy(oldBoxes, 0, allBoxes, 0, oldBoxes.length);
            } else {
                allBoxes = new LayoutBox[size];
            }
            // The new boxes go at the tail. Example: with 3 existing boxes and 2 objects, the
            // array has 5 slots and the objects fill slots 3 and 4.
            System.arraycopy(addedBoxes, 0, allBoxes, allBoxes.length - size, size);
            info.setWItems(allBoxes);
        }
        List<Object> extraObjects = page.getExtraObjects();
        int extraSize;
        if (extraObjects != null) {
            extraSize = extraObjects.size();
        } else {
            extraSize = 0;
        }
        if (extraSize > 0) {
            LayoutBox[] oldBoxes = info.getWItems();
            LayoutBox[] addedBoxes = new LayoutBox[extraSize];
            for (int i = 0; i < extraSize; i++) {
                addedBoxes[i] = page.getExtraObjectBox(doc, auxSheet, i);
            }
            LayoutBox[] allBoxes;
            if (oldBoxes != null) {
                allBoxes = new LayoutBox[oldBoxes.length + extraSize];
                System.arraycopy(oldBoxes, 0, allBoxes, 0, oldBoxes.length);
            } else {
                allBoxes = new LayoutBox[extraSize];
            }
            System.arraycopy(addedBoxes, 0, allBoxes, allBoxes.length - extraSize, extraSize);
            info.setWItems(allBoxes);
        }
        info.setPadding(page.getElement().getAddress(doc));
        info.setDirection(page.getDirection());
        info.setPageFlags(page.getPageFlags());
        info.setLeftMargin(page.leftMargin);
        info.setRightMargin(page.rightMargin);
        info.setTopMargin(page.topMargin);
        info.setBottomMargin(page.bottomMargin);
        info.setSpread(page.isSpread());
        info.setWidth(page.getWidth());
        info.setHeight(page.getHeight());
        info.setContentHeight(page.getContentHeight());
        return info;
    }

    /**
     * Builds a section's record: the text blocks of its paragraphs in document order, then its
     * note boxes. mainCursor is shared with earlier sections, so paragraphs already stored by an
     * earlier page or section are not added again.
     */
    private ParagraphInfo buildSectionInfo(Document2 doc, LayoutView view) {
        SectionView section = (SectionView) view;
        ParagraphInfo info = new ParagraphInfo();
        LayoutView child = section.getChildView();
        Vector vector = new Vector<>();
        for (; child != null; child = child.getNextView()) {
            long elemStart = child.getElemStart(doc);
            // Hidden paragraphs before this child are stored too.
            while (true) {
                long cursor = mainCursor;
                if (elemStart <= cursor) {
                    break;
                }
                int paraIndex = WpTextUtils.getParaIndex(doc, cursor);
                LayoutView hidden = pageFragments.get(paraIndex);
                if (hidden == null || !hidden.isHidden()) {
                    break;
                }
                vector.add(((ParaView) hidden).getTextBlock(doc));
                mainCursor = hidden.getElemEnd(doc);
            }
            vector.add(((ParaView) child).getTextBlock(doc));
            long elemEnd = child.getElemEnd(doc);
            long endOffset = child.getEndOffset(doc);
            // A child whose element ends inside its own range has finished its paragraph, so the
            // cursor moves past it. A paragraph that continues onto a later page leaves the cursor
            // where it was.
            if (elemEnd <= endOffset) {
                mainCursor = elemEnd;
            }
            // A child view that covers several paragraphs adds each following paragraph that ends
            // inside it. Example: element end 40, view end 100; paragraphs ending at 70 and 100
            // are added, and one ending at 120 stops the loop.
            while (elemEnd < endOffset) {
                int paraIndex = WpTextUtils.getParaIndex(doc, elemEnd);
                LayoutView next = pageFragments.get(paraIndex);
                elemEnd = next.getElemEnd(doc);
                if (elemEnd > endOffset) {
                    break;
                }
                vector.add(((ParaView) next).getTextBlock(doc));
                mainCursor = elemEnd;
            }
        }
        // Hidden paragraphs after the last child, up to the area's end, are swept into this
        // section as well.
        long areaEndOffset = doc.getAreaEndOffset(mainCursor);
        while (true) {
            long cursor = mainCursor;
            if (cursor >= areaEndOffset) {
                break;
            }
            int paraIndex = WpTextUtils.getParaIndex(doc, cursor);
            LayoutView hidden = pageFragments.get(paraIndex);
            if (hidden == null || !hidden.isHidden()) {
                break;
            }
            vector.add(((ParaView) hidden).getTextBlock(doc));
            mainCursor = hidden.getElemEnd(doc);
        }
        int size = vector.size();
        if (size > 0) {
            TextBlock[] blocks = new TextBlock[size];
            vector.toArray(blocks);
            info.setXItems(blocks);
            vector.clear();
        }
        // Counts the views from getHeaderViews and getFooterViews. Both groups share one box
        // array, with the getHeaderViews group first.
        LayoutView footNote = section.getHeaderViews();
        int footNoteCount = 0;
        int noteCount = 0;
        while (footNote != null) {
            footNote = footNote.getNextView();
            footNoteCount++;
            noteCount++;
        }
        LayoutView endNote = section.getFooterViews();
        int endNoteCount = 0;
        while (endNote != null) {
            endNote = endNote.getNextView();
            endNoteCount++;
            noteCount++;
        }
        if (noteCount > 0) {
            LayoutBox[] boxes = new LayoutBox[noteCount];
            LayoutView note = section.getHeaderViews();
            if (note != null) {
                // setSpan(0) and setGap give the first group's start slot and its length.
                info.setSpan(0);
                info.setGap(footNoteCount);
            }
            int index = 0;
            while (note != null) {
                boxes[index] = ((ShapeHelper) note).getBox(); // choice: the box SectionView hands the note view through buildChildViews when it reads the page record back
                boxes[index].setObjectIndex(footNoteInfoIndex);
                AuxSheetUtil.setValue(doc, doc.getSysSheet(), 86, footNoteInfoIndex,
                        buildNoteInfo(doc, note, shapeFragments, true));
                footNoteInfoIndex++;
                note = note.getNextView();
                index++;
            }
            LayoutView endNoteView = section.getFooterViews();
            if (endNoteView != null) {
                // setOffset and setMargin give the second group's start slot, right after the
                // first group, and its length. Example: 2 and 3 views fill slots 0-1 and 2-4, with
                // offset 2 and margin 3.
                info.setOffset(index);
                info.setMargin(endNoteCount);
            }
            while (endNoteView != null) {
                boxes[index] = ((ShapeHelper) endNoteView).getBox();
                boxes[index].setObjectIndex(endNoteInfoIndex);
                AuxSheetUtil.setValue(doc, doc.getSysSheet(), 87, endNoteInfoIndex,
                        buildNoteInfo(doc, endNoteView, textFragments, false));
                endNoteInfoIndex++;
                endNoteView = endNoteView.getNextView();
                index++;
            }
            info.setWItems(boxes);
        }
        // A lineType of -1 leaves the record's align unset.
        if (section.lineType != -1) {
            info.setAlign(section.lineType);
        }
        info.setPadding(section.getElement().getAddress(doc));
        return info;
    }

    /**
     * Builds a note's record in the same way as buildSectionInfo, but with footNoteCursor or
     * endNoteCursor as the shared position and source as the paragraph list.
     */
    private ParagraphInfo buildNoteInfo(Document2 doc, LayoutView view, FragmentSource source, boolean isFootNote) {
        ParagraphInfo info = new ParagraphInfo();
        LayoutView child = view.getChildView();
        Vector vector = new Vector<>();
        long cursor;
        if (isFootNote) {
            cursor = this.footNoteCursor;
        } else {
            cursor = endNoteCursor;
        }
        for (; child != null; child = child.getNextView()) {
            long elemStart = child.getElemStart(doc);
            LayoutView skipped;
            // Each paragraph between the cursor and this child's start is added before the child's
            // own block.
            for (; elemStart > cursor; cursor = skipped.getElemEnd(doc)) {
                skipped = source.get(WpTextUtils.getParaIndex(doc, cursor));
                vector.add(((ParaView) skipped).getTextBlock(doc));
            }
            vector.add(((ParaView) child).getTextBlock(doc));
            long elemEnd = child.getElemEnd(doc);
            long endOffset = child.getEndOffset(doc);
            if (elemEnd <= endOffset) {
                cursor = elemEnd;
            }
            for (; elemEnd < endOffset; elemEnd = cursor) {
                LayoutView next = source.get(WpTextUtils.getParaIndex(doc, elemEnd));
                long nextEnd = next.getElemEnd(doc);
                if (nextEnd > endOffset) {
                    break;
                }
                vector.add(((ParaView) next).getTextBlock(doc));
                cursor = nextEnd;
            }
        }
        long areaEndOffset = doc.getAreaEndOffset(cursor);
        LayoutView hidden;
        for (; cursor < areaEndOffset; cursor = hidden.getElemEnd(doc)) {
            hidden = source.get(WpTextUtils.getParaIndex(doc, cursor));
            if (hidden == null || !hidden.isHidden()) {
                break;
            }
            vector.add(((ParaView) hidden).getTextBlock(doc));
        }
        // The cursor is stored back so that the next note of the same kind continues from here.
        if (isFootNote) {
            this.footNoteCursor = cursor;
        } else {
            endNoteCursor = cursor;
        }
        int size = vector.size();
        if (size > 0) {
            TextBlock[] blocks = new TextBlock[size];
            vector.toArray(blocks);
            info.setXItems(blocks);
            vector.clear();
        }
        info.setPadding(view.getElement().getAddress(doc));
        return info;
    }

    /**
     * Tells each ViewTarget which offset range a layout pass is about to cover, walking the list
     * as fireEndLayout does.
     */
    private void fireBeginLayout(long start, long end) {
        EventListenerList listeners = this.listeners;
        if (listeners != null) {
            Object[] listenerList = listeners.getListenerList();
            for (int i = listenerList.length - 2; i >= 0; i -= 2) {
                if (listenerList[i] == ViewTarget.class) {
                    ((ViewTarget) listenerList[i + 1]).beginLayout(start, end);
                }
            }
        }
    }

    // Moves floating objects of a cached page back to their stored positions.
    private void restoreObjectPositions(Document2 doc, int pageInfoIndex) {
        DoorsRecord sysSheet = doc.getSysSheet();
        float savedScale = scale;
        int boxIndex = 0;
        // A scale of 0 means initLayout has not set it yet, so record 84, entry 0, or the current
        // pixelsPerPoint is used instead.
        if (savedScale == 0.0F) {
            Object value;
            if (sysSheet != null) {
                value = AuxSheetUtil.getValue(sysSheet, 84, 0);
            } else {
                value = null;
            }
            scale = value != null ? ((Float) value).floatValue() : MeasureUtil.pixelsPerPoint;
        }
        ParagraphInfo info = (ParagraphInfo) AuxSheetUtil.getValue(sysSheet, 84, pageInfoIndex);
        if (info == null) {
            return;
        }
        LayoutBox[] boxes = info.getWItems();
        if (boxes == null) {
            return;
        }
        // Header and footer boxes come first in a page record (see buildPageInfo) and are skipped.
        if (info.getColumns() >= 0) {
            boxIndex = 1;
        }
        if (info.getRows() >= 0) {
            boxIndex++;
        }
        int length = boxes.length;
        int index = boxIndex;
        // Leading boxes of kind -1 are skipped next.
        while (boxIndex < length && boxes[boxIndex].getKind() == -1) {
            boxIndex++;
            index++;
        }
        DoorsRecord auxSheet = doc.getAuxSheet();
        // Stored positions are in the saved scale. Example: a saved scale twice pixelsPerPoint
        // gives a ratio of 0.5, so a box left of 200 becomes 100.
        float ratio = MeasureUtil.pixelsPerPoint / scale;
        for (; index < length; index++) {
            LayoutBox box = boxes[index];
            if (box == null) {
                break;
            }
            // Only boxes of kind 5 and 11 refer to an EditableObject, which is found in aux-sheet
            // record 49 by the box's object index.
            if (box.getKind() == 5 || box.getKind() == 11) {
                EditableObject object = (EditableObject) AuxSheetUtil.getValue(auxSheet, 49, box.getObjectIndex());
                // Once isPositioned is set, the object is not moved again, even if several records
                // refer to it.
                if (object != null && !object.isPositioned()) {
                    object.setPositioned(true);
                    // choice: the anchor test reads EditableObject.getAnchors() (the object's anchor points)
                    if (object.getAnchors() != null) {
                        float boxX = box.getLeft() * ratio;
                        float boxY = box.getTop() * ratio;
                        com.android.a.a.d.p bounds = object.getBounds(3);
                        if (bounds != null) {
                            // The new location is the box position, minus the object's bounds
                            // origin, plus its stored offset.
                            float newX = (float) (boxX - bounds.getX());
                            float newY = (float) (boxY - bounds.getY());
                            com.android.a.a.d.n offset = new com.android.a.a.d.n.b(object.getOffsetX(), object.getOffsetY());
                            if (offset != null) {
                                newX = (float) (newX + offset.getX());
                                newY = (float) (newY + offset.getY());
                            }
                            object.setLocation(newX, newY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the views of removed note elements with fresh views for the added ones at index.
     * Removal counts every paragraph under each removed element; for example, elements of 3 and 1
     * paragraphs remove 4 views.
     */
    private void updateNoteViews(Document2 doc, LayoutView parent, Paragraph[] added, Paragraph[] removed,
            FragmentSource source, int index, AttributeStyleManager manager) {
        int removedCount = removed != null ? removed.length : 0;
        int removedParagraphs = 0;
        for (int i = 0; i < removedCount; i++) {
            removedParagraphs += doc.getParagraphs0(removed[i]).length;
        }
        if (removedParagraphs > 0) {
            source.removeRange(index, removedParagraphs);
        }
        int length;
        if (added != null) {
            length = added.length;
        } else {
            length = 0;
        }
        // New views start invalid so that the next layout pass measures them.
        if (length > 0) {
            Vector vector = new Vector<>();
            for (int i = 0; i < length; i++) {
                Paragraph[] paragraphs = doc.getParagraphs0(added[i]);
                for (int j = 0; j < paragraphs.length; j++) {
                    LayoutView view = NodeFactory.createDefaultParaNode(manager, paragraphs[j], doc);
                    view.setParent(parent);
                    view.setInvalidate(true);
                    vector.add(view);
                }
            }
            LayoutView[] views = new LayoutView[vector.size()];
            vector.copyInto(views);
            // Insertion comes after removal, so index refers to the same position in both steps.
            source.insert(index, views);
            vector.clear();
        }
    }

    private void fireLayoutChanged(RangeEvent event) {
        EventListenerList listeners = this.listeners;
        if (listeners != null) {
            Object[] listenerList = listeners.getListenerList();
            for (int i = listenerList.length - 2; i >= 0; i -= 2) {
                if (listenerList[i] == ViewTarget.class) {
                    ((ViewTarget) listenerList[i + 1]).layoutChanged(event);
                }
            }
        }
    }

    // True for the first paragraph of a keep-with-next chain.
    private boolean isKeepWithNextStart(Document2 doc, AttributeStyleManager manager, Paragraph paragraph) {
        // A keep-with-next paragraph counts as a chain start only when the paragraph before it is
        // not keep-with-next. One at offset 0, or without a previous paragraph, gives false.
        if (paragraph == null) {
            return false;
        }
        if (manager.isInSamePageWithNextPara(paragraph)) {
            long startOffset = paragraph.getStartOffset(doc);
            if (startOffset > 0L) {
                Paragraph previous = doc.getParagraph0(startOffset - 1L);
                if (previous != null) {
                    return !manager.isInSamePageWithNextPara(previous);
                }
            }
        }
        return false;
    }

    /**
     * Stores the text block of every paragraph view in a header or footer, in order, together with
     * the element address.
     */
    private ParagraphInfo buildHeaderInfo(Document2 doc, LayoutView view) {
        ParagraphInfo info = new ParagraphInfo();
        LayoutView child = view.getChildView();
        int index = 0;
        int count = 0;
        for (; child != null; child = child.getNextView()) {
            count++;
        }
        if (count > 0) {
            TextBlock[] blocks = new TextBlock[count];
            LayoutView current = view.getChildView();
            for (; index < count; index++) {
                blocks[index] = ((ParaView) current).getTextBlock(doc);
                current = current.getNextView();
            }
            info.setXItems(blocks);
        }
        info.setPadding(view.getElement().getAddress(doc));
        return info;
    }

    /**
     * For a plain document view (type 10) in partial layout, lets a type 47 first sibling move its
     * caret to match the event. The result is true in every case.
     */
    private boolean notifyParentPage(DocumentEvent event) {
        if (getType() == 10) {
            com.android.a.a.ae bounds = getScaledParentBounds();
            if (ViewUtil.isPartialLayout(this) && bounds != null) {
                LayoutView parent = getParent();
                LayoutView first;
                if (parent != null) {
                    first = parent.getChildView();
                } else {
                    first = null;
                }
                if (first != null && first.getType() == 47) {
                    ((PageView2) first).updateCaretPosition(this, event, bounds);
                }
            }
        }
        return true;
    }

    /**
     * Picks the paragraph list for an offset's area. The footnote or endnote list is created and
     * registered with the iterator on first use; header, footer and text-box offsets get null.
     */
    private FragmentSource getFragmentSourceFor(long offset) {
        long area = WpTextUtils.getAreaMask(offset);
        FragmentSource source;
        if (area == 0L) {
            source = this.pageFragments;
        } else if (area == FOOTNOTE_AREA) {
            if (shapeFragments == null) {
                ViewList list = new ViewList();
                shapeFragments = list;
                viewIterator.setHeadContainer(list);
            }
            source = shapeFragments;
        } else if (area == ENDNOTE_AREA) {
            if (textFragments == null) {
                ViewList list = new ViewList();
                textFragments = list;
                viewIterator.setTailContainer(list);
            }
            source = textFragments;
        } else {
            source = null;
        }
        return source;
    }

    /**
     * Finds the page whose range holds offset. Inside a range, any page matches. At a boundary,
     * bias decides: false takes the page starting there, true takes the page ending there, and the
     * main area's end offset matches the page ending there either way.
     */
    LayoutView findChildAtOffset(long offset, boolean bias) {
        LayoutView child = getChildView();
        Document2 doc = getDocument();
        if (doc == null) {
            return null;
        }
        long areaEndOffset = doc.getAreaEndOffset(0L);
        for (; child != null; child = child.getNextView()) {
            long startOffset = child.getStartOffset(doc);
            long endOffset = child.getEndOffset(doc);
            if (startOffset < offset && offset < endOffset || startOffset == offset && !bias
                    || offset == endOffset && (bias || endOffset == areaEndOffset)) {
                PageView page = (PageView) child;
                // A page that matches but is not valid gives null rather than the next candidate.
                if (page.isValidPage()) {
                    return page;
                }
                return null;
            }
        }
        return null;
    }

    public FragmentSource getPageFragments() {
        return pageFragments;
    }

    public FragmentSource getTextFragments() {
        return textFragments;
    }

    public FragmentSource getShapeFragments() {
        return shapeFragments;
    }

    /** The paragraph-level view that holds offset (see ViewUtil.findViewAtOffset); null if none. */
    public LayoutView getLeafView(long offset, boolean forward) {
        return ViewUtil.findViewAtOffset(getDocument(), offset, forward, this);
    }

    /** The number of pages laid out, a spread page counting as two (as the page arrangement counts them). */
    @Override
    public int getRowCount() {
        // choice: a document view's rows are its laid-out pages
        int count = 0;
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            count++;
            if (child instanceof PageView && ((PageView) child).isSpread()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Discards every paragraph view and lays the document out from scratch: the lists are refilled
     * with fresh invalid views and layoutArea runs over everything. It is synchronized on this
     * view like the other layout methods.
     */
    public synchronized void resetLayout() {
        ETimer blinkTimer = this.blinkTimer;
        if (blinkTimer != null && blinkTimer.isRunning()) {
            this.blinkTimer.stop();
        }
        layoutValid = false;
        Document2 doc = getDocument();
        AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
        pageFragments.clear();
        shapeFragments.clear();
        textFragments.clear();
        FragmentSource frames = frameFragments;
        if (frames != null) {
            frames.clear();
        }
        // Integer.MAX_VALUE is the same starting value initLayout gives the iterator.
        viewIterator.setBodyIndex(Integer.MAX_VALUE);
        viewIterator.setStartState(null);
        Object savedCount = AuxSheetUtil.getValue(doc.getSysSheet(), 84, 1);
        int pageCount = savedCount instanceof Integer ? ((Integer) savedCount).intValue() : 0;
        // Page count thresholds, each followed by the view cache size to use below it.
        int[] cacheSizes = {50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000};
        // Example: 300 saved pages fails the 50 and 100 thresholds and meets 500, so 200 views are
        // cached; 6000 pages meets none of the thresholds.
        for (int i = 0; i < 5; i++) {
            int threshold = i * 2;
            if (pageCount < cacheSizes[threshold]) {
                initViewCache(cacheSizes[threshold + 1]);
                break;
            }
        }
        // The largest size, 1000, is used only when no cache exists yet.
        if (viewCache == null) {
            initViewCache(cacheSizes[9]);
        }
        Paragraph section = doc.getSection(0L);
        LayoutView child = getChildView();
        LayoutView sectionView;
        // With no page yet, one page holding one section view is made so that the first paragraphs
        // have a parent.
        if (child == null) {
            LayoutView page = NodeFactory.createView(section, viewKind, null);
            appendChild(page);
            page.setInvalidate(true);
            ((PageView) page).setPageIndex(0);
            sectionView = NodeFactory.createView(section, (short) 6, null);
            page.appendChild(sectionView);
        } else {
            sectionView = child.getChildView();
        }
        // Main-area views are parented to the first section view.
        int mainIndex = WpTextUtils.getFirstParaIndex(doc, 0L);
        int mainEnd = WpTextUtils.getEndParaIndex(doc, 0L);
        for (; mainIndex < mainEnd; mainIndex++) {
            LayoutView view = NodeFactory.createDefaultParaNode(manager, doc.getElement(mainIndex, 0), doc);
            pageFragments.add(view);
            view.setInvalidate(true);
            view.setParent(sectionView);
        }
        // Footnote and endnote views get no parent here.
        int footNoteIndex = WpTextUtils.getFirstParaIndex(doc, FOOTNOTE_AREA);
        int footNoteEnd = WpTextUtils.getEndParaIndex(doc, FOOTNOTE_AREA);
        for (; footNoteIndex < footNoteEnd; footNoteIndex++) {
            LayoutView view = NodeFactory.createDefaultParaNode(manager, doc.getElement(footNoteIndex, 0), doc);
            shapeFragments.add(view);
            view.setInvalidate(true);
        }
        int endNoteIndex = WpTextUtils.getFirstParaIndex(doc, ENDNOTE_AREA);
        int endNoteEnd = WpTextUtils.getEndParaIndex(doc, ENDNOTE_AREA);
        for (; endNoteIndex < endNoteEnd; endNoteIndex++) {
            LayoutView view = NodeFactory.createDefaultParaNode(manager, doc.getElement(endNoteIndex, 0), doc);
            textFragments.add(view);
            view.setInvalidate(true);
        }
        viewIterator.setDirty(true);
        changed = true;
        updateDocFill(doc);
        // Lays out the whole document from origin 0,0 with no size limit.
        layoutArea(0.0F, 0.0F, Float.MAX_VALUE, Float.MAX_VALUE, 0L, 0L);
    }

    protected void clearLastChange() {
        lastChange = null;
    }

    public boolean isHideSpaceEnabled() {
        return context.hideSpace;
    }

    public int getLayoutCount() {
        return layoutCount;
    }

    /**
     * Creates the layouter on first use; initView calls this method once.
     */
    protected LayoutEngine getOrCreateRenderer() {
        if (renderer == null) {
            renderer = new BasePageLayouter();
        }
        return renderer;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * Pages are re-laid out at the visible size only in view mode 43, on a container showing real
     * pages, and only when its allow-multipage setting has changed since the last call.
     */
    protected void syncMultipage() {
        STWord container = (STWord) getContainer();
        if (viewMode == 43 && container != null && container.isFactualPage()
                && multipageOff != !container.isAllowMultipage()) {
            multipageOff = !container.isAllowMultipage();
            com.android.a.a.ae visibleRect = container.getVisibleRect();
            layoutForSize(container, visibleRect.c, visibleRect.d);
        }
    }

    protected int getFixedWidth() {
        return fixedWidth;
    }

    protected int getFixedHeight() {
        return fixedHeight;
    }

    protected boolean isFixedLayout() {
        return fixedLayout;
    }

    /**
     * Reads the index stored on the page instead of searching the child list, so view has to be a
     * PageView.
     */
    @Override
    public int indexOfChild(LayoutView view) {
        return ((PageView) view).getPageIndex();
    }

    /**
     * Same as viewToModelPosition.
     */
    public long hitTestPosition(long offset, float x, float y, boolean[] biasRet, boolean end) {
        return viewToModelPosition(offset, x, y, biasRet, end);
    }

    /**
     * Moves a caret position one step in direction dir. Annotation balloons and text boxes have
     * their own handlers; otherwise the move runs across page or line views, remapping dir where
     * the text direction changes. Returns -1 when no container, page or view is found.
     */
    public long nextVisualPosition(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
            boolean rightAlign, com.android.a.a.d.n.b point, boolean caretMove) {
        EWord container = (EWord) getContainer();
        if (container == null) {
            return -1L;
        }
        EditorControl caret = container.getCaret();
        PageView page = ViewUtil.findPageAt(this, x, y);
        if (page == null) {
            return -1L;
        }
        // A balloon under the position takes the move; isBalloonLock is passed through to the
        // lookup.
        Balloon balloon = RevisionLayoutHelper.getInstance().findAnnotationAt(page, pos, caret.isBalloonLock());
        if (balloon != null) {
            return balloon.getNextVisualPosition(pos, bias, biasRet, dir, x, y, rightAlign, caretMove);
        }
        if (WpTextUtils.getAreaMask(pos) == TEXT_BOX_AREA) {
            return nextVisualPositionInTable(pos, bias, biasRet, dir, x, y, rightAlign, point, caretMove);
        }
        // A position beyond the laid-out text is returned unchanged.
        if (!hasPendingLayoutAt(pos, bias)) {
            return pos;
        }
        Document2 doc = getDocument();
        long area = WpTextUtils.getAreaMask(pos);
        long areaEndOffset = doc.getAreaEndOffset(pos);
        boolean inHeaderFooter = area == HEADER_AREA || area == FOOTER_AREA;
        LayoutView view;
        // In a header or footer with a point, the page under the point is followed two levels
        // down, so that page's copy is used.
        if (point != null && inHeaderFooter) {
            view = ViewUtil.findPageAt(this, point.a, point.b);
            if (view != null) {
                view = view.getChildView(pos, bias);
                if (view != null) {
                    view = view.getChildView(pos, bias);
                }
            }
        } else {
            view = viewAt(pos, bias);
        }
        if (view == null) {
            return -1L;
        }
        long startOffset;
        // Unless a view of type 4 or 66 holds pos itself, the start is clamped to the found view.
        // A pos after the view's end moves to the next view's start, with bias set to false.
        if (view.getType() != 4 && view.getType() != 66 || !view.containPosition(pos, bias)) {
            startOffset = view.getStartOffset(doc);
            if (pos >= startOffset) {
                // At the view's end, with bias false and dir 3, pos is kept as the start.
                if (pos != view.getEndOffset(doc) || bias || dir != 3) {
                    if (pos <= view.getEndOffset(doc)) {
                        startOffset = pos;
                    } else {
                        view = view.getNextView();
                        if (view == null) {
                            startOffset = pos;
                        } else {
                            pos = view.getStartOffset(doc);
                            startOffset = pos;
                            bias = false;
                        }
                    }
                } else {
                    startOffset = pos;
                    bias = false;
                }
            } else {
                bias = false;
            }
        } else {
            startOffset = pos;
        }
        if (view == null) {
            return -1L;
        }
        short direction = view.getDirection();
        // Non-zero when the move leaves the current line.
        int moveKind;
        // moveKind depends on the view's text direction and on dir. Example: for direction 0, dir
        // 1 gives 2, dir 3 gives 1, and dir 0 or 2 gives 0.
        if (direction != 2) {
            if (direction == 1) {
                if (dir != 3) {
                    if (dir == 1) {
                        moveKind = 1;
                    } else {
                        moveKind = 0;
                    }
                } else {
                    moveKind = 2;
                }
            } else if (direction != 3) {
                if (dir == 1) {
                    moveKind = 2;
                } else if (dir == 3) {
                    moveKind = 1;
                } else {
                    moveKind = 0;
                }
            } else if (dir != 2) {
                if (dir == 0) {
                    moveKind = 1;
                } else {
                    moveKind = 0;
                }
            } else {
                moveKind = 2;
            }
        } else if (dir != 2 && dir != 4) {
            if (dir == 0) {
                moveKind = 1;
            } else {
                moveKind = 0;
            }
        } else {
            moveKind = 2;
        }
        // Coordinates become relative to the page found under x, y.
        float localX = x - page.getX();
        float localY = y - page.getY();
        caret.setAdjusting(false);
        long result;
        // Line-changing moves walk page by page. Each page either answers or returns -1 to ask for
        // the previous page, or any other negative value to ask for the next one.
        if (moveKind != 0) {
            biasRet[1] = false;
            boolean byPoint = inHeaderFooter && point != null;
            if (byPoint) {
                view = ViewUtil.findPageAt(this, point.a, point.b);
            } else {
                // Without a point, climbs from the found view to its page.
                for (; view != null && !(view instanceof PageView); view = view.getParent()) {}
            }
            LayoutView current = view;
            long offset = startOffset;
            result = -1L;
            while (current != null) {
                // When the page's direction differs, dir is remapped from the direction of the
                // first line (type 3) of the last page to the direction of the new page's first
                // line.
                if (current.getDirection() != view.getDirection()) {
                    LayoutView line;
                    for (line = view.getChildView(); line != null && line.getType() != 3; line = line.getChildView()) {}
                    short fromDirection = line == null ? view.getDirection() : line.getDirection();
                    LayoutView currentLine;
                    for (currentLine = current.getChildView(); currentLine != null && currentLine.getType() != 3;
                            currentLine = currentLine.getChildView()) {}
                    dir = mapDirection(dir, fromDirection,
                            currentLine == null ? current.getDirection() : currentLine.getDirection());
                    view = current;
                }
                result = current.getNextVisualPosition(offset, bias, biasRet, dir, localX, localY, rightAlign,
                        caretMove);
                if (result >= 0L) {
                    break;
                }
                current = result == -1L ? current.getPreView() : current.getNextView();
                // With no neighbouring page, the caret stays at the start with its old bias.
                if (current == null) {
                    biasRet[0] = bias;
                    return startOffset;
                }
                // With a point, the move ends on the neighbouring page. Its edge position is
                // returned, and the point is rewritten to that page's position plus this view's,
                // plus the footer's offset when going back or the header's offset otherwise.
                if (byPoint) {
                    PageView nextPage = (PageView) current;
                    long nextPos = nextPage.nextPositionFromEdge(result, bias, biasRet, dir, localX, localY,
                            rightAlign, caretMove);
                    point.a = current.getX() + this.x;
                    point.b = current.getY() + this.y;
                    LayoutView edge;
                    if (result == -1L) {
                        edge = nextPage.getFooterView();
                    } else {
                        edge = nextPage.getHeaderView();
                    }
                    if (edge != null) {
                        point.a += edge.getX();
                        point.b += edge.getY();
                    }
                    return nextPos;
                }
                offset = result;
            }
            return result;
        }
        // Moves within lines walk the line views of the area: a positive result ends the walk, -2
        // continues forward, and anything else goes backward.
        biasRet[1] = true;
        LayoutView current = view;
        long offset = startOffset;
        result = -1L;
        while (current != null) {
            if (current.getDirection() != view.getDirection()) {
                dir = mapDirection(dir, view.getDirection(), current.getDirection());
                view = current;
            }
            float viewLocalX;
            float viewLocalY;
            // A view of type 4 is asked with the offsets of its ancestors below the page
            // subtracted from the coordinates.
            if (current.getType() == 4) {
                LayoutView parent = current.getParent();
                viewLocalX = localX;
                viewLocalY = localY;
                for (; parent != null && !(parent instanceof PageView); parent = parent.getParent()) {
                    viewLocalX -= parent.getX();
                    viewLocalY -= parent.getY();
                }
            } else {
                viewLocalX = localX;
                viewLocalY = localY;
            }
            result = current.getNextVisualPosition(offset, bias, biasRet, dir, viewLocalX, viewLocalY, rightAlign,
                    caretMove);
            if (result > 0L) {
                return result;
            }
            if (result == -2L) {
                offset = current.getEndOffset(doc);
                // Example: a one-character view with dir 1 in direction 2 returns its end offset
                // at once.
                if (startOffset + 1L == offset && dir == 1 && direction == 2) {
                    return offset;
                }
                // In a header or footer, the walk stops at a frame start or at the last view, and
                // reports bias true.
                if (inHeaderFooter) {
                    Paragraph frame = WpTextUtils.getFrameElement(doc, offset);
                    if (frame != null && frame.getStartOffset(doc) == offset || current.getNextView() == null) {
                        biasRet[0] = true;
                        break;
                    }
                }
                // The next view is the one at the end offset. If that is still the same view, the
                // walk jumps from paragraph end to paragraph end until another view appears;
                // reaching the area's end stops the walk.
                LayoutView next = viewAt(offset, false);
                while (true) {
                    if (next != current) {
                        current = next;
                        break;
                    }
                    Paragraph paragraph = doc.getParagraph(offset);
                    if (paragraph == null) {
                        current = null;
                        break;
                    }
                    if (offset < areaEndOffset) {
                        offset = paragraph.getEndOffset(doc);
                        next = viewAt(offset, false);
                        continue;
                    }
                    next = null;
                }
                bias = false;
                continue;
            }
            // Going backward, the previous view is the one holding the start offset with bias
            // true; getting the same view again ends the walk.
            offset = current.getStartOffset(doc);
            if (inHeaderFooter) {
                Paragraph frame = WpTextUtils.getFrameElement(doc, offset);
                if (frame != null && frame.getStartOffset(doc) == offset || current.getPreView() == null) {
                    biasRet[0] = false;
                    break;
                }
            }
            LayoutView previous = viewAt(offset, true);
            if (previous != current) {
                current = previous;
            } else {
                current = null;
            }
            bias = true;
        }
        return result;
    }

    /**
     * Gives the bounds of pos, filling bounds and shifting them by this view's position. Text-box
     * offsets use the active word's page cache, then the text object's root; other offsets use the
     * page's cache, falling back to the page's own model-to-view.
     */
    public ViewBounds modelToViewAt(long pos, boolean bias, com.android.a.a.d.n.b point, ViewBounds bounds) {
        if (WpTextUtils.getAreaMask(pos) == TEXT_BOX_AREA) {
            STWord word = ContentTypeUtil.getActiveWord();
            if (word == null) {
                return bounds;
            }
            PageView page = ViewUtil.findPageForOffset(word, pos);
            if (page == null) {
                return bounds;
            }
            if (page.isValidPage() && page.getType() == 8) {
                ViewBounds result = ((PageView) page).modelToViewCached(pos, bias, bounds);
                // A 0 by 0 result means the cache had no entry.
                if (result.width == 0.0F && result.height == 0.0F) {
                    return modelToViewInTable(pos, bias, point, bounds);
                }
                // This view's position is added to the page's result.
                result.x += this.x;
                result.y += this.y;
                return result;
            }
            return modelToViewInTable(pos, bias, point, bounds);
        }
        // If pos is not yet laid out, bounds comes back untouched.
        if (!hasPendingLayoutAt(pos, bias)) {
            return bounds;
        }
        Document2 doc = getDocument();
        long areaStartOffset = doc.getAreaStartOffset(pos);
        boolean adjustedBias = false;
        boolean viewBias;
        // At an area's start there is no character before pos, so bias is dropped.
        if (areaStartOffset == pos) {
            viewBias = false;
        } else {
            viewBias = bias;
        }
        long area = WpTextUtils.getAreaMask(pos);
        LayoutView view;
        long viewPos;
        // A header or footer with a point is measured on the page under the point.
        if (point != null && (area == HEADER_AREA || area == FOOTER_AREA)) {
            view = ViewUtil.findPageAt(this, point.a, point.b);
            viewPos = pos;
        } else {
            view = viewAt(pos, viewBias);
            // When pos falls after the found view, or at its end with bias false, the next view is
            // used. With no next view, the page comes from findChildAtOffset and pos is used as it
            // is.
            if (view != null && (view.getType() != 4 || !view.containPosition(pos, viewBias))) {
                viewPos = view.getStartOffset(doc);
                if (pos >= viewPos) {
                    viewPos = view.getEndOffset(doc);
                    if (pos > viewPos || pos == viewPos && !viewBias) {
                        view = view.getNextView();
                        if (view != null) {
                            if (view.getType() != 66) {
                                viewPos = view.getStartOffset(doc);
                            }
                        } else {
                            view = findChildAtOffset(pos, viewBias);
                            if (view == null) {
                                return bounds;
                            }
                            viewPos = pos;
                            adjustedBias = viewBias;
                        }
                    } else {
                        viewPos = pos;
                        adjustedBias = viewBias;
                    }
                }
            } else {
                viewPos = pos;
                adjustedBias = viewBias;
            }
            // Climbs to the page (type 8) holding the view; the page does the measuring.
            for (; view != null && view.getType() != 8; view = view.getParent()) {}
            viewBias = adjustedBias;
        }
        if (view != null) {
            ViewBounds result;
            if (((PageView) view).isValidPage() && view.getType() == 8) {
                result = ((PageView) view).modelToViewCached(pos, bias, bounds);
                if (result.width == 0.0F && result.height == 0.0F) {
                    result = view.modelToView(viewPos, viewBias, bounds);
                }
            } else {
                result = view.modelToView(viewPos, viewBias, bounds);
            }
            if (result == null) {
                return bounds;
            }
            result.x += this.x;
            result.y += this.y;
            return result;
        }
        // With no view at all, BaseView's model-to-view is used.
        return super.modelToView(viewPos, viewBias, bounds);
    }

    /**
     * Returns the paragraph view at index in the list for offset's area; header, footer and
     * text-box offsets give null. The note lists are created on first use, as in
     * getFragmentSourceFor.
     */
    @Override
    public LayoutView getViewAt(int index, long offset) {
        long area = WpTextUtils.getAreaMask(offset);
        FragmentSource source;
        if (area == 0L) {
            source = this.pageFragments;
        } else if (area == FOOTNOTE_AREA) {
            if (shapeFragments == null) {
                ViewList list = new ViewList();
                shapeFragments = list;
                viewIterator.setHeadContainer(list);
            }
            source = shapeFragments;
        } else {
            if (area != ENDNOTE_AREA) {
                return null;
            }
            if (textFragments == null) {
                ViewList list = new ViewList();
                textFragments = list;
                viewIterator.setTailContainer(list);
            }
            source = textFragments;
        }
        return source.get(index);
    }

    @Override
    public LayoutView getViewByOffset(long offset) {
        return findViewAt(offset, false, null);
    }

    @Override
    public LayoutView getViewByPosition(long offset, boolean bias) {
        return findViewAt(offset, bias, null);
    }

    /**
     * Finds the view holding offset, using frames for the header and footer areas; a negative
     * offset gives null.
     */
    public LayoutView findViewAt(long offset, boolean bias, com.android.a.a.d.n.b point) {
        Document2 doc = getDocument();
        if (offset < 0L) {
            return null;
        }
        long area = WpTextUtils.getAreaMask(offset);
        LayoutView view;
        if (area == HEADER_AREA || area == FOOTER_AREA) {
            view = findFrameView(doc, offset, bias, point);
        } else {
            view = findAreaView(doc, offset, area, bias);
        }
        // A hidden view of type 66 is replaced by the nearest earlier view that is not hidden, or
        // by null if there is none.
        if (view != null && view.getType() == 66 && view.isHidden()) {
            do {
                view = view.getPreView();
            } while (view != null && view.isHidden());
            return view;
        }
        return view;
    }

    public PageView getPageView(int index) {
        LayoutView view = getViewByIndex(index);
        if (view != null) {
            return (PageView) view;
        }
        return null;
    }

    @Override
    public short getType3() {
        return viewKind;
    }

    @Override
    public void setDocumentSize(float x, float y) {
        View container = getContainer();
        layoutUntil(container instanceof STWord ? (STWord) container : null, x, y, false);
    }

    /**
     * Lays out the range from start to end through the renderer, telling listeners before the pass
     * and, if the iterator has finished, after it. Then it clears suspended and starts or restarts
     * the timer so the remaining pages follow in the background; without an STWord container it
     * does nothing.
     */
    public void layoutArea(float x, float y, float width, float height, long startOffset, long endOffset) {
        if ((STWord) getContainer() == null) {
            return;
        }
        fireBeginLayout(startOffset, endOffset);
        renderer.layout(x, y, width, height, startOffset, endOffset, this);
        // Listeners hear the end only once the iterator has finished.
        if (viewIterator.isFinished()) {
            fireEndLayout();
        }
        suspended = false;
        if (staticView) {
            return;
        }
        if (blinkTimer.isRunning()) {
            blinkTimer.restart();
        } else {
            blinkTimer.start();
        }
    }

    protected void setFixedSize(int fixedWidth, int fixedHeight) {
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
    }

    /**
     * Replaces views in the list for offset's area: removedViews.length views are dropped at
     * index, then insertedViews go in. Only the length of removedViews is read.
     */
    public void spliceViews(long offset, int index, LayoutView[] insertedViews, LayoutView[] removedViews) {
        long area = WpTextUtils.getAreaMask(offset);
        FragmentSource source;
        if (area == 0L) {
            source = this.pageFragments;
        } else if (area == FOOTNOTE_AREA) {
            if (shapeFragments == null) {
                shapeFragments = new ViewList();
            }
            source = shapeFragments;
        } else if (area == ENDNOTE_AREA) {
            if (textFragments == null) {
                textFragments = new ViewList();
            }
            source = textFragments;
        } else {
            source = null;
        }
        if (source == null) {
            return;
        }
        if (removedViews != null && removedViews.length > 0) {
            source.removeRange(index, removedViews.length);
        }
        if (insertedViews != null && insertedViews.length > 0) {
            source.insert(index, insertedViews);
        }
    }

    @Override
    public synchronized void updateRange(long mainEnd, long footNoteEnd, long endNoteEnd) {
        if (!staticView && !viewIterator.isFinished()) {
            Document2 doc = getDocument();
            doc.readLock();
            viewIterator.layoutRunning = true;
            while (true) {
                boolean behind = false;
                try {
                    layoutCount = 0;
                    ((BasePageLayouter) renderer).relayoutWithNotes();
                    // A negative end means that area is not asked about; note ends count only when
                    // their note list exists.
                    if (mainEnd >= 0L && viewIterator.getBodyOffset() < mainEnd) {
                        behind = true;
                    }
                    if (!behind && footNoteEnd >= 0L && shapeFragments != null
                            && viewIterator.getHeadOffset() < footNoteEnd) {
                        behind = true;
                    }
                    if (!behind && endNoteEnd >= 0L && textFragments != null
                            && viewIterator.getTailOffset() < endNoteEnd) {
                        behind = true;
                    }
                    // Still behind and not finished, so another step runs.
                    if (!viewIterator.isFinished() && behind) {
                        continue;
                    }
                } catch (Exception e) {
                } catch (Throwable e) {
                    // Any Throwable other than an Exception releases the read lock before it is
                    // rethrown; an Exception ends the loop, and the lock is released below.
                    doc.readUnlock();
                    throw e;
                }
                doc.readUnlock();
                return;
            }
        }
    }

    /**
     * Paints the pages for the hidden-space layout; paint delegates here when isHideSpaceEnabled
     * is true. The clip is moved to this view's origin in zoomed units and widened by 5 above and
     * by 10 in height.
     */
    public void paintFormatted(Canvas canvas, FontGraphics graphics, PaintContext paintContext, float x, float y,
            float zoom) {
        if (!contentReady) {
            return;
        }
        Object state = com.android.a.a.d_2.save(graphics);
        if (context.showFormatMarks) {
            graphics.setShowFormatMark(true, true, true);
        }
        float left = x + this.x;
        float top = y + this.y;
        com.android.a.a.ae clipBounds = graphics.getClipBounds();
        clipBounds.a = (int) (clipBounds.a - left * zoom);
        clipBounds.b = (int) (clipBounds.b - (5.0F + top) * zoom);
        clipBounds.d = (int) (clipBounds.d + 10.0F * zoom);
        // Page rectangles are scaled by the zoom to match the zoomed clip, and only intersecting
        // pages paint.
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            if (clipBounds.intersects(child.getLayoutLocation((byte) 0) * zoom,
                    child.getLayoutLocation((byte) 1) * zoom, child.getLayoutSpan((byte) 0) * zoom,
                    child.getLayoutSpan((byte) 1) * zoom)) {
                ((PageView) child).paintPage(canvas, graphics, paintContext, left, top, zoom, paintBorders);
            }
        }
        // Restores the graphics state saved above.
        com.android.a.a.d_2.restore(graphics, state);
    }

    /**
     * Registers a text object that has its own root view at the slot given by the high bits of its
     * range start. Adding the same object again, or one without a range, changes nothing.
     */
    public void addEditable(EditableObject object) {
        if (object == null) {
            return;
        }
        EditableObject[] editables = this.editables;
        if (editables != null && editables.length > 0) {
            for (int i = editables.length - 1; i >= 0; i--) {
                EditableObject[] current = this.editables;
                if (current[i] != null && current[i] == object) {
                    return;
                }
            }
        }
        Document2 doc = getDocument();
        Paragraph range = ((TextObject) object.getContent()).getRangeForFC();
        if (range == null) {
            return;
        }
        int index = WpTextUtils.getHighBits(range.getStartOffset(doc));
        EditableObject[] current = this.editables;
        if (current == null) {
            this.editables = new EditableObject[index + 5];
            this.editables[index] = object;
        } else {
            int length = current.length;
            // Growing copies the old slots. Example: index 7 in a 4-slot array makes a 12-slot
            // array.
            if (length <= index) {
                this.editables = new EditableObject[index + 5];
                System.arraycopy(current, 0, this.editables, 0, length);
                this.editables[index] = object;
            } else {
                current[index] = object;
            }
        }
        // A type 47 view also registers the object with its master view.
        if (getType() == 47) {
            DocumentView master = ((PageView2) this).getMasterView();
            if (master != null) {
                master.addEditable(object);
            }
        }
    }

    /**
     * Takes in a document edit ahead of layout: it splices paragraph views for the changed areas,
     * records the change offset, and winds the iterator back to the earliest page that must be
     * laid out again. The layout itself is left to later steps.
     */
    @Override
    public void update(DocumentEvent event) {
        // Change types 32, 64 and 2048, and events whose flags equal 8388608, are not handled
        // here.
        if (event.getChangeType() != 32 && event.getChangeType() != 64 && event.getChangeType() != 2048
                && event.getFlags() != 8388608) {
            long offset = event.getOffset();
            long area = WpTextUtils.getAreaMask(offset);
            // A type 47 view leaves header and footer edits alone.
            if (getType() == 47 && (area == FOOTER_AREA || area == HEADER_AREA)) {
                return;
            }
            // The event is stored as the info object, so an event delivered twice is handled only
            // once.
            if (event.equals(getInfoObject())) {
                return;
            }
            setInfoObject(event);
            Document2 doc = getDocument();
            // Text-box edits go to the text object's root view only.
            if (area == TEXT_BOX_AREA) {
                int index = WpTextUtils.getHighBits(offset);
                EditableObject[] editables = this.editables;
                if (editables != null && index < editables.length && editables[index] != null) {
                    FlowRootView simpleRoot = ((TextObject) editables[index].getContent()).getSimpleRoot();
                    if (simpleRoot != null) {
                        simpleRoot.changedUpdate(event);
                    }
                }
                return;
            }
            // Cleared under this view's monitor, which the synchronized layout methods also hold.
            synchronized (this) {
                layoutValid = false;
            }
            // Records where the edit begins in its area. hasPendingLayoutAt treats text from here
            // on as not laid out until afterChange runs.
            if (area == 0L) {
                mainChangeOffset = offset;
            } else if (area == FOOTNOTE_AREA) {
                footNoteChangeOffset = offset;
            } else if (area == ENDNOTE_AREA) {
                endNoteChangeOffset = offset;
            } else if (area == HEADER_AREA) {
                headerChangeOffset = offset;
            } else if (area == FOOTER_AREA) {
                footerChangeOffset = offset;
            }
            AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
            NodeInfo footNoteChange = event.getFootNoteChange();
            boolean notesChanged;
            // For footnote element changes, the view at the changed index becomes the parent of
            // the new views; this view is used when the list has none there.
            if (footNoteChange != null) {
                int index = WpTextUtils.queryAreaAt(doc, footNoteChange.getStartIndex());
                LayoutView view = shapeFragments.get(index);
                LayoutView parent = view == null ? this : view;
                updateNoteViews(doc, parent, footNoteChange.getSpans(), footNoteChange.getChildren(), shapeFragments,
                        index, manager);
                this.viewIterator.setDirty(true);
                if (!changed) {
                    changed = true;
                }
                notesChanged = true;
            } else {
                notesChanged = false;
            }
            NodeInfo endNoteChange = event.getEndNoteChange();
            if (endNoteChange != null) {
                // Endnote changes follow the same steps with the endnote list.
                int index = WpTextUtils.queryNoteLength(doc, endNoteChange.getStartIndex());
                LayoutView view = textFragments.get(index);
                LayoutView parent = view == null ? this : view;
                updateNoteViews(doc, parent, endNoteChange.getSpans(), endNoteChange.getChildren(), textFragments,
                        index, manager);
                this.viewIterator.setDirty(true);
                if (!changed) {
                    changed = true;
                }
                notesChanged = true;
            }
            NodeInfo headerChange = event.getHeaderChange();
            // For header changes, the frame views of removed elements are dropped from
            // frameFragments and the iterator is marked dirty.
            if (headerChange != null) {
                Paragraph[] removed = headerChange.getChildren();
                if (removed != null) {
                    for (int i = removed.length - 1; i >= 0; i--) {
                        if (removed[i] != null) {
                            FragmentSource frames = frameFragments;
                            if (frames != null) {
                                frames.removeElement(removed[i], doc);
                            }
                        }
                    }
                }
                this.viewIterator.setDirty(true);
                if (!changed) {
                    changed = true;
                }
            }
            NodeInfo footerChange = event.getFooterChange();
            if (footerChange != null) {
                Paragraph[] removed = footerChange.getChildren();
                if (removed != null) {
                    for (int i = removed.length - 1; i >= 0; i--) {
                        if (removed[i] != null) {
                            FragmentSource frames = frameFragments;
                            if (frames != null) {
                                frames.removeElement(removed[i], doc);
                            }
                        }
                    }
                }
                this.viewIterator.setDirty(true);
                if (!changed) {
                    changed = true;
                }
            }
            // -1 means the edit is not a table change. Positive values mark the iterator dirty,
            // and refreshPending becomes true only for 7.
            int tableChange = TableUtils2.getSelectionType(event, this, notesChanged);
            if (tableChange != -1) {
                ViewUtil.updateStructures(tableChange, event, this);
                refreshPending = tableChange == 7;
                if (tableChange > 0) {
                    this.viewIterator.setDirty(true);
                }
                if (!changed) {
                    changed = true;
                }
            }
            NodeInfo paragraphChange = event.getParagraphChange();
            // Ordinary paragraph changes are handled only when no table change was found: new
            // default views replace the removed ones at the change index.
            if (paragraphChange != null && tableChange == -1) {
                int index = paragraphChange.getStartIndex();
                Paragraph[] removed = paragraphChange.getChildren();
                Paragraph[] added = paragraphChange.getSpans();
                long changeOffset = event.getOffset();
                // removedViews stays empty; only its length tells spliceViews how many views to
                // drop.
                LayoutView[] removedViews = new LayoutView[removed.length];
                LayoutView[] addedViews = new LayoutView[added.length];
                FragmentSource source = getFragmentSourceFor(changeOffset);
                if (source != null) {
                    // New views take the parent of the view before the change index (the first
                    // view when index is 0), so they join the same section.
                    LayoutView previous = source.get(index > 0 ? index - 1 : 0);
                    LayoutView parent;
                    if (previous != null) {
                        parent = previous.getParent();
                    } else {
                        parent = null;
                    }
                    // headView keeps the earlier of the old and new pages. Example: an old page
                    // index of 2 and a new page of 5 keep page 2.
                    PageView oldHead = headView;
                    if ((headView = ViewUtil.getPageView(parent)) != null && oldHead != null
                            && oldHead.getPageIndex() < headView.getPageIndex()) {
                        headView = oldHead;
                    }
                    for (int i = 0; i < added.length; i++) {
                        addedViews[i] = NodeFactory.createDefaultParaNode(manager, added[i], doc);
                        addedViews[i].setParent(parent);
                        addedViews[i].setInvalidate(true);
                    }
                    spliceViews(changeOffset, index, addedViews, removedViews);
                }
                if (!changed) {
                    changed = true;
                }
                this.viewIterator.setDirty(true);
            }
            int flags = event.getFlags();
            // A type 47 view clears its pending refresh and sets it again only for a full
            // relayout.
            if (getType() == 47) {
                ((PageView2) this).setPendingRefresh(false);
            }
            // Flag 0x100000 asks for layout from the first paragraph. Every text-box root is
            // invalidated, then in a second pass its layout timer is paused, and the iterator
            // restarts at body index 0; change type 4096 skips the root passes.
            if ((0x100000 & flags) != 0) {
                if (getType() == 47) {
                    ((PageView2) this).setPendingRefresh(true);
                }
                this.viewIterator.setDirty(true);
                EditableObject[] editables = this.editables;
                if (editables != null && editables.length > 0 && event.getChangeType() != 4096) {
                    for (int pass = 0; pass < 2; pass++) {
                        for (int i = this.editables.length - 1; i >= 0; i--) {
                            EditableObject[] current = this.editables;
                            if (current[i] != null && current[i].getContent() instanceof TextObject) {
                                FlowRootView simpleRoot = ((TextObject) this.editables[i].getContent()).getSimpleRoot();
                                if (simpleRoot != null) {
                                    if (pass == 0) {
                                        simpleRoot.invalidateAll();
                                    } else if (pass == 1) {
                                        simpleRoot.pauseLayoutTimer();
                                    }
                                }
                            }
                        }
                    }
                }
                this.viewIterator.setBodyIndex(0);
                this.viewIterator.setStartState(null);
                this.viewIterator.setLastView(null);
                if (!changed) {
                    changed = true;
                }
                refreshPending = true;
                return;
            }
            long startOffset;
            // Flag 0x40000 restarts layout from the section holding the edit.
            if ((0x40000 & flags) != 0) {
                Paragraph section = doc.getSection(offset);
                if (section != null) {
                    startOffset = section.getStartOffset(doc);
                    // A section not at the area start restarts one past its start, unless
                    // getSectionType is 1; one at the area start restarts at the area start.
                    // Example: a section of another type starting at 120 restarts at 121.
                    if (startOffset > doc.getAreaStartOffset(startOffset)) {
                        if (manager.getSectionType((ComposeElement) section) != 1) {
                            startOffset += 1L;
                        }
                    } else {
                        startOffset = doc.getAreaStartOffset(startOffset);
                    }
                } else {
                    startOffset = offset;
                }
                this.viewIterator.setDirty(true);
                EditableObject[] editables = this.editables;
                if (editables != null && editables.length > 0) {
                    for (int i = editables.length - 1; i >= 0; i--) {
                        EditableObject[] current = this.editables;
                        if (current[i] != null && (TextObject) current[i].getContent() != null) {
                            FlowRootView simpleRoot = ((TextObject) this.editables[i].getContent()).getSimpleRoot();
                            if (simpleRoot != null) {
                                simpleRoot.getLayoutCount();
                            }
                        }
                    }
                }
                if (!changed) {
                    changed = true;
                }
                refreshPending = true;
            } else {
                startOffset = offset;
            }
            // Flags 0x20000 and 0x80000 mark the pages for refresh, except for change type 1024;
            // 0x20000 also selects the keep-with-next walk below.
            int pageLayoutFlag = 0x20000 & flags;
            if ((pageLayoutFlag != 0 || (0x80000 & flags) != 0) && event.getChangeType() != 1024) {
                if (!changed) {
                    changed = true;
                }
                this.viewIterator.setDirty(true);
                refreshPending = true;
            }
            // With flag 0x400000, the page fill is rebuilt only when the document's fill index has
            // changed.
            if ((flags & 0x400000) != 0) {
                AttributeSet2 styledDocument = (AttributeSet2) doc;
                if (manager.getDocFill(styledDocument) != docFillCache) {
                    updateDocFill(doc);
                    getContainer();
                }
                if (fillPaint != null) {
                    manager.fillDocAttrForView(styledDocument, context);
                }
            }
            // Offsets outside the main area are mapped to a main-area start: a footnote or endnote
            // goes to its anchor location, a header or footer to its section's start, and any
            // other area one position back.
            if (area != 0L) {
                Paragraph note;
                if (area == FOOTNOTE_AREA) {
                    note = doc.getFootNote(startOffset);
                    if (note != null) {
                        startOffset = ((ComposeElement) note).getLocation(doc);
                    }
                } else if (area != ENDNOTE_AREA) {
                    Paragraph section;
                    if (area == HEADER_AREA) {
                        section = doc.getSection(startOffset);
                        if (section != null) {
                            startOffset = section.getStartOffset(doc);
                        }
                    } else if (area != FOOTER_AREA) {
                        startOffset -= 1L;
                    } else {
                        section = doc.getSection(startOffset);
                        if (section != null) {
                            startOffset = section.getStartOffset(doc);
                        }
                    }
                } else {
                    note = doc.getEndNote(startOffset);
                    if (note != null) {
                        startOffset = ((ComposeElement) note).getLocation(doc);
                    }
                }
            } else if (pageLayoutFlag != 0) {
                // An offset at or after the main area's end is clamped to its last character.
                if (startOffset >= doc.getAreaEndOffset(area)) {
                    startOffset = doc.getAreaEndOffset(area) - 1L;
                }
                Paragraph paragraph = doc.getParagraph0(startOffset);
                if (paragraph != null) {
                    startOffset = paragraph.getStartOffset(doc);
                }
                // page becomes the page before the edited paragraph's page; the walk back stops on
                // reaching a paragraph laid out on that page.
                LayoutView page = ViewUtil.getPageView(pageFragments.getView(startOffset, doc));
                if (page != null) {
                    page = page.getPreView();
                }
                // Walk back over paragraphs kept with the next one while they stay on the same page.
                Paragraph previous;
                for (; startOffset > 0L; startOffset = previous.getStartOffset(doc)) {
                    startOffset -= 1L;
                    previous = doc.getParagraph0(startOffset);
                    if (!manager.isInSamePageWithNextPara(previous)
                            || page == ViewUtil.getPageView(pageFragments.getView(startOffset, doc))) {
                        break;
                    }
                }
            } else {
                // Otherwise the restart is one character before the edited position, or one before
                // its paragraph.
                if (startOffset >= doc.getAreaEndOffset(area)) {
                    startOffset = doc.getAreaEndOffset(area) - 1L;
                }
                Paragraph paragraph = doc.getParagraph0(startOffset);
                if (paragraph != null) {
                    // Paragraphs with isNoNewPageInPara or isIsolatedParaControl restart one
                    // before their start. Other paragraphs do the same when their view is the
                    // first in its parent; otherwise the restart is one before the edit itself.
                    if (!manager.isNoNewPageInPara(paragraph) && !manager.isIsolatedParaControl(paragraph)) {
                        int paraIndex = WpTextUtils.getParaIndex(doc, startOffset);
                        LayoutView view = pageFragments.get(paraIndex);
                        if (view == null || view.getPreView() != null) {
                            startOffset -= 1L;
                        } else {
                            startOffset = paragraph.getStartOffset(doc);
                            startOffset -= 1L;
                        }
                    } else {
                        startOffset = paragraph.getStartOffset(doc);
                        startOffset -= 1L;
                    }
                } else {
                    startOffset -= 1L;
                }
            }
            int paraIndex;
            // A negative start (an edit at offset 0 stepped back) uses the paragraph of the edit
            // itself.
            if (startOffset < 0L) {
                paraIndex = WpTextUtils.getParaIndex(doc, offset);
            } else {
                paraIndex = WpTextUtils.getParaIndex(doc, startOffset);
            }
            LayoutView page = ViewUtil.getPageView(pageFragments.get(paraIndex));
            // Revision tracking may move the restart. A positive result is rounded to its
            // paragraph's start, and 0 or less restarts layout from the first paragraph.
            long adjusted = RevisionLayoutHelper.getInstance().trackFindOffset((EWord) getContainer(), startOffset, offset,
                    this.viewIterator, page, doc);
            if (adjusted > 0L) {
                Paragraph paragraph = doc.getParagraph0(adjusted);
                if (paragraph != null) {
                    adjusted = paragraph.getStartOffset(doc);
                }
            }
            if (adjusted <= 0L) {
                this.viewIterator.setBodyIndex(0);
                this.viewIterator.setStartState(null);
                this.viewIterator.setLastView(null);
                return;
            }
            // If the iterator already restarts at or before this paragraph, it is left as it is.
            if (paraIndex >= this.viewIterator.getBodyIndex()) {
                return;
            }
            if (page != null && page.getPreView() != null) {
                // Find the nearest earlier page whose first line is laid out and can be a restart point.
                LayoutView firstLine = page.getChildView().getChildView();
                while (firstLine != null && (firstLine.isInvalidate() || firstLine.isFrag()
                        || isKeepWithNextStart(doc, manager, firstLine.getElement()))) {
                    page = page.getPreView();
                    if (page != null && page.getChildView() != null) {
                        firstLine = page.getChildView().getChildView();
                    } else {
                        firstLine = null;
                    }
                }
                // Pages whose first line is invalid, a fragment or a keep-with-next chain start
                // are skipped, and the first other page becomes the restart. The body index moves
                // back only if that page is earlier, and the page's element is reset to the
                // section at its first line.
                if (firstLine != null) {
                    long lineStart = firstLine.getStartOffset(doc);
                    int lineIndex = WpTextUtils.getParaIndex(doc, lineStart);
                    if (lineIndex < this.viewIterator.getBodyIndex()) {
                        this.viewIterator.setBodyIndex(lineIndex);
                        PageView restartPage = (PageView) page;
                        this.viewIterator.setLastView(restartPage);
                        restartPage.setElement(doc.getSection(lineStart));
                    }
                    return;
                }
            } else {
                // On the first page, with no page before it, layout restarts from paragraph 0.
                this.viewIterator.setBodyIndex(0);
                this.viewIterator.setStartState(null);
            }
            this.viewIterator.setLastView(null);
        }
    }

    @Override
    public void setDocument(Document2 doc) {}

    /**
     * Same as refreshPageView with firstMode true.
     */
    public void refreshPage(Document2 doc, PageView page, int type) {
        refreshPageView(doc, page, type, true);
    }

    /**
     * Updates the screen and listeners after the layouter produced page: type 2 only repaints,
     * type 1 re-arranges every page, and other types re-arrange from page. Then a RangeEvent with
     * the laid-out ends and the page's header and footer ranges goes to each ViewTarget.
     */
    public void refreshPageView(Document2 doc, PageView page, int type, boolean firstMode) {
        EWord container = (EWord) getContainer();
        // Reports the page's rectangle and its index to the application.
        MainApp.getInstance()
                .changePageInfo(new float[]{page.getX(), page.getY(), page.getX() + page.getWidth(),
                page.getY() + page.getHeight(), page.getPageIndex()});
        if (this.rangeEvent == null) {
            this.rangeEvent = new RangeEvent(page);
        }
        // Line numbers are refreshed when the page's section has them, except in a static view.
        if (!staticView && doc.getAttributeStyleManager().hasLineNumber(page.getElement())) {
            ViewUtil.refreshLineNumbers(this, page);
        }
        if (container != null) {
            ZoomData2 zoomData = ContentTypeUtil.getManager().getCurrentViewZoomData(container);
            float zoom = zoomData.getValue() / 100.0F;
            if (type != 2) {
                com.android.a.a.ae visibleRect = container.getVisibleRect();
                float rectHeight = (float) visibleRect.getHeight();
                float availHeight = rectHeight <= 0.0F ? cachedWidth : rectHeight;
                float rectWidth = (float) visibleRect.getWidth();
                float availWidth = rectWidth <= 0.0F ? cachedHeight : rectWidth;
                // Type 1 arranges all pages (a null start page); other types start the arrangement
                // at page.
                PageView target = type == 1 ? null : page;
                PageArranger.arrange(this, target, container.getViewPageSpace(), (float) visibleRect.getX(),
                        (float) visibleRect.getY(), availHeight, availWidth, zoomData.getLead(),
                        zoomData.getTrail(), zoomData.getStyle(), type == 1);
                getParent().setSize(this.width, this.height);
                // A full arrangement resizes the container, and updates the line-number offsets
                // when the page count has changed (spread pages count as two).
                if (type == 1) {
                    container.resetSize(this.width, this.height);
                    LayoutView child = getChildView();
                    int count = 0;
                    for (; child != null; child = child.getNextView()) {
                        count++;
                        if (((PageView) child).isSpread()) {
                            count++;
                        }
                    }
                    if (lastChildCount != count) {
                        ViewUtil.updateLineNumberOffsets(this, count);
                        lastChildCount = count;
                    }
                    container.repaint2();
                } else {
                    // The container is resized only near the end: when page is second to last,
                    // when it is the last page and the height differs, or when the width differs.
                    LayoutView nextView = page.getNextView();
                    if (nextView != null && nextView.getNextView() == null
                            || ViewUtil.isLastPage(page) && this.height != container.getHeight()
                            || this.width != container.getWidth()) {
                        container.resetSize(this.width, this.height);
                    }
                    // Page bounds in absolute coordinates, scaled by the zoom; they are recycled
                    // at the end.
                    ViewBounds bounds = ViewUtil.getAbsoluteBounds(page, NodeFactory.getInstance());
                    bounds.height = page.getLayoutSpan((byte) 1);
                    bounds.width = page.getLayoutSpan((byte) 0);
                    bounds.x *= zoom;
                    bounds.y *= zoom;
                    bounds.width *= zoom;
                    bounds.height *= zoom;
                    if (bounds.intersects(visibleRect.a, visibleRect.b, visibleRect.c, visibleRect.d)) {
                        float minX = Math.min(visibleRect.a, bounds.x);
                        Math.min(visibleRect.b, bounds.y);
                        float spanX = bounds.x + bounds.width - minX;
                        float boundsY = bounds.y;
                        float boundsHeight = bounds.height;
                        if (visibleRect.c + visibleRect.a - bounds.width < spanX) {
                            int rectW = visibleRect.c;
                            int rectX = visibleRect.a;
                        }
                    }
                    bounds.recycle();
                }
            } else {
                container.repaint();
            }
        }
        // A static view reports whole areas, using the main area's end and the footnote and
        // endnote area masks as its ends.
        if (staticView) {
            this.rangeEvent.init(page, type, doc.getAreaEndOffset(0L), FOOTNOTE_AREA, ENDNOTE_AREA);
        } else {
            this.rangeEvent.init(page, type, viewIterator.getBodyOffset(),
                    shapeFragments != null ? viewIterator.getHeadOffset() : FOOTNOTE_AREA,
                    textFragments != null ? viewIterator.getTailOffset() : ENDNOTE_AREA);
            LayoutCallback layoutCallback = this.layoutCallback;
            // Type 2 steps also call the layout callback when one is set.
            if (layoutCallback != null && type == 2) {
                layoutCallback.onLayoutStep();
            }
        }
        // startPos and endPos carry the header range and startLine and endLine the footer range;
        // each is -1 when the page has none.
        HeaderFooterView header = page.getHeaderView();
        if (header != null) {
            this.rangeEvent.startPos = header.getStartOffset(doc);
            this.rangeEvent.endPos = header.getEndOffset(doc);
        } else {
            this.rangeEvent.startPos = -1L;
            this.rangeEvent.endPos = -1L;
        }
        HeaderFooterView footer = page.getFooterView();
        if (footer != null) {
            this.rangeEvent.startLine = footer.getStartOffset(doc);
            this.rangeEvent.endLine = footer.getEndOffset(doc);
        } else {
            this.rangeEvent.startLine = -1L;
            this.rangeEvent.endLine = -1L;
        }
        RangeEvent rangeEvent = this.rangeEvent;
        // Flags are 0 for a first-mode event and 1 otherwise.
        if (firstMode) {
            rangeEvent.setFlags(0);
        } else {
            rangeEvent.setFlags(1);
        }
        fireLayoutChanged(this.rangeEvent);
        // A type 47 view then attaches itself to the word.
        if (getType() == 47) {
            ((PageView2) this).onWordAttached(container);
        }
        // End of layout is announced when the iterator has finished, or after a full arrangement.
        if (viewIterator.isFinished() || type == 1) {
            fireEndLayout();
        }
    }

    /**
     * Repaints the zoomed area of bounds in the word, one pixel larger on each side. Example:
     * bounds 10, 20, 100, 50 at 150% repaint 14, 29, 152, 77.
     */
    @Override
    public void setAllocation(ViewBounds bounds) {
        allocation = bounds; // choice: kept for getAllocation, which RootView asks for
        EWord container = (EWord) getContainer();
        // A word that has stopped taking repaints returns here, and lastChange is kept.
        if (container != null && !container.getIsNeedRepaint()) {
            return;
        }
        if (container != null) {
            // Null bounds repaint the whole word, and only for a type 10 view.
            if (bounds != null) {
                float zoom = ContentTypeUtil.getManager().getCurrentViewZoomData(container).getValue() / 100.0F;
                container.repaint2((int) (bounds.x * zoom) - 1, (int) (bounds.y * zoom) - 1,
                        (int) (bounds.width * zoom) + 2, (int) (bounds.height * zoom) + 2);
            } else if (getType() == 10) {
                container.repaint2();
            }
        }
        // After a repaint request, the last change is dropped.
        lastChange = null;
    }

    /**
     * Set-up shared by the constructors. staticView and the context are set first; attach runs
     * after initLayout because initLayout creates the fragment lists and iterator that it hands to
     * the layouter.
     */
    protected void initView(LayoutView parent, boolean restore, short kind) {
        viewKind = kind;
        setParent(parent);
        layoutMode = 2;
        layoutThread = new LayoutThread(this);
        blinkTimer = new ETimer(200, this);
        layoutValid = true;
        styleCache = new StyleCache();
        this.context = new LayoutContext();
        Document2 doc = getDocument();
        // staticView is decided before initLayout, which reads it.
        staticView = doc.getSysSheet().getDocType() == 265537;
        renderer = getOrCreateRenderer();
        // Document-level view attributes fill the context before layout starts.
        doc.getAttributeStyleManager().fillDocAttrForView((AttributeSet2) doc, this.context);
        LayoutContext context = this.context;
        context.hideSpace = true & context.hideSpace;
        initLayout(restore);
        ((BasePageLayouter) renderer).attach(this, pageFragments, shapeFragments, textFragments, frameFragments,
                viewIterator);
    }

    /**
     * Adds a ViewTarget; the listener list is created on first use.
     */
    public void addLayoutListener(ViewTarget listener) {
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        listeners.add(ViewTarget.class, listener);
    }

    /**
     * Components of type 25 report the size change to the manager; for other components, the
     * layouter places the pages in width and height using the current zoom's lead, trail and
     * style.
     */
    protected void layoutForSize(STWord word, float width, float height) {
        if (word.getComponentType() == 25) {
            ContentTypeUtil.getManager().windowSizeChanged(word);
        } else {
            ZoomData2 zoomData = ContentTypeUtil.getManager().getCurrentViewZoomData(word);
            ((BasePageLayouter) renderer)
                    .layoutPages(this, (PageView) getChildView(), word.getViewPageSpace(), width, height,
                    zoomData.getLead(), zoomData.getTrail(), zoomData.getStyle());
        }
    }

    /**
     * Lays out step by step until the page before the current one reaches y, or the iterator
     * finishes. It is skipped when layout is finished, during invalidateLayout, or in a static
     * view; it holds the read lock and this view's monitor, and an Exception ends it quietly.
     */
    public void layoutUntil(STWord word, float x, float y, boolean limited) {
        if (!viewIterator.isFinished() && !inAsyncCall && !staticView) {
            getX();
            getParent().getX();
            // y relative to this view and its parent.
            float localY = y - (getY() + getParent().getY());
            Document2 doc = getDocument();
            doc.readLock();
            try {
                synchronized (this) {
                    int count = 0;
                    do {
                        if (limited) {
                            count++;
                        }
                        layoutCount = 0;
                        ((BasePageLayouter) renderer).relayoutWithNotes();
                        LayoutView current = viewIterator.getCurrentPage();
                        // No current page means there is nothing further to lay out.
                        if (current == null) {
                            break;
                        }
                        LayoutView previous = current.getPreView();
                        // The page before the current one is complete, so once its bottom reaches
                        // y the point is covered.
                        if (previous != null && localY <= previous.getY() + previous.getHeight()) {
                            break;
                        }
                        if (limited && count >= 3 && word != null) {
                            limited = false;
                        }
                    } while (!viewIterator.isFinished());
                }
            } catch (Exception e) {
            } finally {
                doc.readUnlock();
            }
        }
    }

    public void setSourceObject(Object sourceObject) {
        this.sourceObject = sourceObject;
    }

    /**
     * Builds the fragment lists and the iterator, then either restores the pages saved in the
     * system sheet or creates fresh paragraph views for a full layout.
     */
    protected void initLayout(boolean restore) {
        isReady = true;
        Document2 doc = getDocument();
        AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
        int mainCount = doc.getParagraphCount0(0L);
        int footNoteCount = doc.getParagraphCount0(FOOTNOTE_AREA);
        int endNoteCount = doc.getParagraphCount0(ENDNOTE_AREA);
        // Each list is sized from the paragraph count of its area.
        pageFragments = new ViewList(mainCount);
        shapeFragments = new ViewList(footNoteCount);
        textFragments = new ViewList(endNoteCount);
        frameFragments = new ViewList();
        (viewIterator = new ViewIterator(pageFragments, textFragments, shapeFragments, doc))
                .setBodyIndex(Integer.MAX_VALUE);
        DoorsRecord sysSheet = doc.getSysSheet();
        // Record 84, entry 1, holds the saved page count. It is read and then set to 0, with
        // recording switched off around the write and the old setting restored afterwards.
        Object savedCount = AuxSheetUtil.getValue(sysSheet, 84, 1);
        int pageCount;
        if (savedCount instanceof Integer) {
            pageCount = (Integer) savedCount;
            boolean recording = sysSheet.isRecording();
            sysSheet.setRecording(false);
            AuxSheetUtil.setValue(doc, sysSheet, 84, 1, new Integer(0));
            sysSheet.setRecording(recording);
        } else {
            pageCount = 0;
        }
        // A static view stops here, with no cache, no restore and no views.
        if (staticView) {
            return;
        }
        // Page count thresholds, each followed by the view cache size to use below it.
        int[] cacheSizes = {50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000};
        for (int i = 0; i < 5; i++) {
            int threshold = i * 2;
            if (pageCount < cacheSizes[threshold]) {
                initViewCache(cacheSizes[threshold + 1]);
                break;
            }
        }
        if (viewCache == null) {
            initViewCache(cacheSizes[9]);
        }
        STWord container = (STWord) getContainer();
        if (container == null) {
            return;
        }
        DoorsDocument activeDocument = DocumentRegistry.getActiveBinder();
        boolean rebuild;
        // Saved pages are used only with an active binder, a restore request, saved pages, a sheet
        // not marked loaded, an unmodified and writable document, no font substitution and no
        // auto-shape layout.
        if (activeDocument != null && restore && pageCount > 0 && !((DoorsSheet) doc.getSysSheet()).loaded
                && !((WPDocument) doc).isDirty() && !activeDocument.isReadOnly()
                && !FontNameUtil.needsFontSubstitution(activeDocument) && !hasAutoShapeLayout(doc, manager)) {
            rebuild = false;
        } else {
            rebuild = true;
        }
        // Entries 0 and 1 of record 84 hold the scale and the page count, so page records start at
        // entry 2.
        int pageInfoIndex = 2;
        if (!rebuild) {
            // Restore the pages saved with the document instead of laying them out again.
            Object savedScale = AuxSheetUtil.getValue(doc.getSysSheet(), 84, 0);
            if (savedScale != null) {
                // A saved scale that differs from the current pixelsPerPoint sets hasPages.
                if ((scale = ((Float) savedScale).floatValue()) != MeasureUtil.pixelsPerPoint) {
                    hasPages = true;
                }
            } else {
                scale = MeasureUtil.pixelsPerPoint;
            }
            // Example: 3 saved pages are entries 2, 3 and 4, restored as page indexes 0, 1 and 2.
            pageCount += 2;
            int index = 2;
            PageView previous = null;
            PageView cached = null;
            while (index < pageCount) {
                try {
                    cached = new PageView();
                    cached.setPageIndex(index - 2);
                    insertChild(previous, cached);
                    // A page that fails to restore, or throws, ends the loop and switches to a
                    // rebuild.
                    rebuild = !cached.restore(doc, this, index);
                    if (!rebuild) {
                        // Pages whose content height is not positive, or exceeds the space between
                        // the margins, get setLastPage, which is true only for the last saved
                        // page.
                        float contentHeight = cached.getContentHeight();
                        if (cached.getContentHeight() <= 0.0F
                                || contentHeight > cached.getHeight() - cached.getTopMargin() - cached.getBottomMargin()) {
                            cached.setLastPage(index == pageCount - 1);
                        }
                        index++;
                        previous = cached;
                        continue;
                    }
                } catch (Exception e) {
                    rebuild = true;
                }
                break;
            }
            // Restored views are kept only when every list has exactly the document's paragraph
            // count for its area; otherwise all lists are cleared and rebuilt.
            if (!rebuild && pageFragments.size() == mainCount && shapeFragments.size() == footNoteCount
                    && textFragments.size() == endNoteCount) {
                if (container == null) {
                    return;
                }
                container.setOffFinishLayout(true);
                // Marks the iterator as restored and skips the first full layout in
                // updateViewportSize.
                viewIterator.markRestored();
                layoutNeeded = false;
                ViewUtil.finishRestore(this, cached);
            } else {
                pageFragments.clear();
                shapeFragments.clear();
                textFragments.clear();
                frameFragments.clear();
                rebuild = true;
            }
        }
        if (rebuild) {
            // Before rebuilding, floating objects are moved to their saved places page by page;
            // the first failure stops this.
            if (restore && pageCount > 0) {
                int end = pageCount + 2;
                while (pageInfoIndex < end) {
                    try {
                        restoreObjectPositions(doc, pageInfoIndex);
                        pageInfoIndex++;
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            // Same view creation as in resetLayout.
            Paragraph section = doc.getSection(0L);
            LayoutView child = getChildView();
            LayoutView sectionView;
            if (child == null) {
                LayoutView page = NodeFactory.createView(section, viewKind, null);
                appendChild(page);
                page.setInvalidate(true);
                ((PageView) page).setPageIndex(0);
                sectionView = NodeFactory.createView(section, (short) 6, null);
                page.appendChild(sectionView);
            } else {
                sectionView = child.getChildView();
            }
            int mainIndex = WpTextUtils.getFirstParaIndex(doc, 0L);
            int mainEnd = WpTextUtils.getEndParaIndex(doc, 0L);
            for (; mainIndex < mainEnd; mainIndex++) {
                LayoutView view = NodeFactory.createDefaultParaNode(manager, doc.getElement(mainIndex, 0), doc);
                pageFragments.add(view);
                view.setInvalidate(true);
                view.setParent(sectionView);
            }
            int footNoteIndex = WpTextUtils.getFirstParaIndex(doc, FOOTNOTE_AREA);
            int footNoteEnd = WpTextUtils.getEndParaIndex(doc, FOOTNOTE_AREA);
            for (; footNoteIndex < footNoteEnd; footNoteIndex++) {
                LayoutView view = NodeFactory.createDefaultParaNode(manager, doc.getElement(footNoteIndex, 0), doc);
                shapeFragments.add(view);
                view.setInvalidate(true);
            }
            int endNoteIndex = WpTextUtils.getFirstParaIndex(doc, ENDNOTE_AREA);
            int endNoteEnd = WpTextUtils.getEndParaIndex(doc, ENDNOTE_AREA);
            for (; endNoteIndex < endNoteEnd; endNoteIndex++) {
                LayoutView view = NodeFactory.createDefaultParaNode(manager, doc.getElement(endNoteIndex, 0), doc);
                textFragments.add(view);
                view.setInvalidate(true);
            }
            // Makes updateViewportSize run a full layout.
            layoutNeeded = true;
            viewIterator.setDirty(true);
            changed = true;
        }
        // The page fill is read whenever the view is not static.
        updateDocFill(doc);
    }

    /**
     * Sets whether borders are painted and the origin that afterChange lays out from.
     */
    public void setAnchor(boolean paintBorders, float x, float y) {
        this.paintBorders = paintBorders;
        offsetX = x;
        offsetY = y;
    }

    /**
     * Makes sure page index has been laid out. Returns true when layout is finished, when the
     * current page or the one before it has an index of at least index, or after waiting; without
     * wait, it restarts the timer and returns false. Exceptions count as done.
     */
    public synchronized boolean ensureLayoutAtIndex(int index, boolean wait) {
        if (viewIterator.isFinished()) {
            return true;
        }
        Document2 doc = getDocument();
        doc.readLock();
        try {
            PageView current = viewIterator.getCurrentPage();
            LayoutView previous;
            if (current != null) {
                previous = current.getPreView();
            } else {
                previous = null;
            }
            // Example: for index 3, a current page with index 3 passes the test (3 + 1 > 3).
            if (current != null && current.getPageIndex() + 1 > index
                    || previous != null && ((PageView) previous).getPageIndex() + 1 > index) {
                return true;
            }
            if (wait) {
                boolean behind;
                do {
                    ((BasePageLayouter) renderer).relayoutWithNotes();
                    PageView page = viewIterator.getCurrentPage();
                    LayoutView pagePrevious;
                    if (page != null) {
                        pagePrevious = page.getPreView();
                    } else {
                        pagePrevious = null;
                    }
                    behind = !(page != null && page.getPageIndex() + 1 > index
                            || pagePrevious != null && ((PageView) pagePrevious).getPageIndex() + 1 > index);
                } while (!viewIterator.isFinished() && behind);
                return true;
            }
            resumeLayoutTimer();
        } catch (Exception e) {
            return true;
        } finally {
            doc.readUnlock();
        }
        return false;
    }

    /**
     * True when the document was opened in view type 25 and has auto shapes; initLayout then lays
     * the document out afresh.
     */
    protected boolean hasAutoShapeLayout(Document2 doc, AttributeStyleManager manager) {
        return manager != null && manager.getOpenDocViewType() == 25 && WPShapeUtil.hasAutoShape(doc);
    }

    /**
     * Timer tick: unless the view is suspended or static, stops the timer and lets the layout
     * thread continue while layout is unfinished.
     */
    @Override
    public void actionPerformed(com.android.a.a.b.a event) {
        if (!suspended && !staticView) {
            layoutValid = true;
            blinkTimer.stop();
            if (!viewIterator.isFinished()) {
                layoutThread.resume();
            }
        }
    }

    /**
     * Converts a point to a document offset. The point is clamped into the page under it and the
     * page's cache is asked first; a negative answer falls back to the text-box root or the page's
     * own conversion. No page under the point gives 0.
     */
    public long viewToModelPosition(long offset, float x, float y, boolean[] biasRet, boolean end) {
        PageView page = ViewUtil.findPageAt(this, x, y);
        float localX = x - this.x;
        float localY = y - this.y;
        if (page == null) {
            return 0L;
        }
        if (page instanceof PageView) {
            float left = page.getLayoutLocation((byte) 0);
            localX = ViewUtil.clamp(left, page.getLayoutSpan((byte) 0) + left, localX);
            float top = page.getLayoutLocation((byte) 1);
            localY = ViewUtil.clamp(top, page.getLayoutSpan((byte) 1) + top, localY);
            long result;
            if (page instanceof PageView) {
                PageView cached = (PageView) page;
                float pageX = localX - page.getX();
                float pageY = localY - page.getY();
                result = cached.viewToModelCached(pageX, pageY, biasRet, end, page.getTextFlow());
            } else {
                result = -1L;
            }
            if (result >= 0L) {
                return result;
            }
        }
        // Text-box offsets go to the text object's root.
        if (WpTextUtils.getAreaMask(offset) == TEXT_BOX_AREA) {
            return viewToModelSimpleRoot(offset, localX, localY, biasRet, end);
        }
        return viewToModelChild(offset, localX, localY, biasRet, end);
    }

    /**
     * Moves the caret inside a text box through its root. For linked boxes, the root in the chain
     * holding pos answers, and pos is kept when none does.
     */
    public long nextVisualPositionInTable(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
            boolean rightAlign, com.android.a.a.d.n.b point, boolean caretMove) {
        if (this.editables == null) {
            return pos;
        }
        int index = WpTextUtils.getHighBits(pos);
        EditableObject[] editables = this.editables;
        if (index < editables.length && editables[index] != null) {
            FlowRootView simpleRoot = ((TextObject) editables[index].getContent()).getSimpleRoot();
            if (simpleRoot != null) {
                if (ShapeUtils2.hasAttachedContent(simpleRoot.getTextObject())) {
                    FlowRootView linked = SelectionUtils.findRootAt(getDocument(), pos, bias, simpleRoot);
                    if (linked != null) {
                        return linked.getNextVisualPosition(pos, bias, biasRet, dir, x, y, rightAlign, caretMove);
                    }
                    return pos;
                }
                return simpleRoot.getNextVisualPosition(pos, bias, biasRet, dir, x, y, rightAlign, caretMove);
            }
        }
        return pos;
    }

    /**
     * Gives text-box bounds from its root, using the linked root holding pos when the box has
     * attached content. With no such root it returns bounds, or a new ViewBounds when bounds is
     * null.
     */
    public ViewBounds modelToViewInTable(long pos, boolean bias, com.android.a.a.d.n.b point, ViewBounds bounds) {
        if (this.editables == null) {
            return bounds;
        }
        int index = WpTextUtils.getHighBits(pos);
        EditableObject[] editables = this.editables;
        if (index < editables.length && editables[index] != null) {
            FlowRootView simpleRoot = ((TextObject) editables[index].getContent()).getSimpleRoot();
            if (simpleRoot != null) {
                if (ShapeUtils2.hasAttachedContent(simpleRoot.getTextObject())) {
                    simpleRoot = SelectionUtils.findRootAt(getDocument(), pos, bias, simpleRoot);
                    if (simpleRoot == null) {
                        return bounds == null ? new ViewBounds() : bounds;
                    }
                }
                return simpleRoot.modelToViewWithOffset(pos, bias, point, bounds);
            }
        }
        return bounds;
    }

    // Finishes the layout and stores the page infos in the system sheet.
    public void layoutIncrementally() {
        Document2 doc = getDocument();
        STWord container = (STWord) getContainer();
        // Type 25 components finish the layout but do not write records.
        boolean skipSave = container != null && container.getComponentType() == 25;
        int pageInfoIndex = 2;
        // Each step may end the layout, and notifyLayoutFinished is sent once it has.
        doc.readLock(2);
        try {
            while (!isLayoutFinished()) {
                layoutCount = 0;
                ((BasePageLayouter) renderer).relayoutWithNotes();
                if (isLayoutFinished()) {
                    notifyLayoutFinished();
                }
            }
        } catch (Exception e) {
            // A failed layout leaves the records cleared but unwritten.
            skipSave = true;
        } finally {
            doc.readUnlock(2);
        }
        // Counters and cursors restart because buildPageInfo and the helpers it calls advance them
        // page by page.
        sectionInfoIndex = 0;
        footNoteInfoIndex = 0;
        endNoteInfoIndex = 0;
        headerInfoIndex = 0;
        footerInfoIndex = 0;
        mainCursor = 0L;
        footNoteCursor = FOOTNOTE_AREA;
        endNoteCursor = ENDNOTE_AREA;
        DoorsRecord sysSheet = doc.getSysSheet();
        try {
            boolean recording = sysSheet.isRecording();
            sysSheet.setRecording(false);
            DoorsRecord auxSheet = doc.getAuxSheet();
            // Records 84 to 89 are cleared, with recording off, before the new infos are written.
            AuxSheetUtil.fillRange(doc, sysSheet, 84, 0, AuxSheetUtil.getCount(sysSheet, 84), null);
            AuxSheetUtil.fillRange(doc, sysSheet, 85, 0, AuxSheetUtil.getCount(sysSheet, 85), null);
            AuxSheetUtil.fillRange(doc, sysSheet, 86, 0, AuxSheetUtil.getCount(sysSheet, 86), null);
            AuxSheetUtil.fillRange(doc, sysSheet, 87, 0, AuxSheetUtil.getCount(sysSheet, 87), null);
            AuxSheetUtil.fillRange(doc, sysSheet, 88, 0, AuxSheetUtil.getCount(sysSheet, 88), null);
            AuxSheetUtil.fillRange(doc, sysSheet, 89, 0, AuxSheetUtil.getCount(sysSheet, 89), null);
            if (skipSave) {
                sysSheet.setRecording(recording);
                return;
            }
            LayoutView page = getChildView();
            while (page != null) {
                // One page record per page, starting at entry 2.
                AuxSheetUtil.setValue(doc, sysSheet, 84, pageInfoIndex, buildPageInfo(doc, sysSheet, auxSheet, page));
                page = page.getNextView();
                pageInfoIndex++;
            }
            // Entry 1 gets the page count. Example: 5 pages fill entries 2 to 6 and store 5.
            pageInfoIndex -= 2;
            AuxSheetUtil.setValue(doc, sysSheet, 84, 0, new Float(MeasureUtil.pixelsPerPoint));
            AuxSheetUtil.setValue(doc, sysSheet, 84, 1, new Integer(pageInfoIndex));
            sysSheet.setRecording(recording);
        } catch (Exception e) {
            // On failure, the page count is set to null, so initLayout will not restore.
            AuxSheetUtil.setValue(doc, sysSheet, 84, 1, null);
        }
    }

    public void setLayoutCounter(int layoutCount) {
        this.layoutCount = layoutCount;
    }

    /**
     * Lays out until the visible bottom is covered and the iterator has passed offset in its area.
     * After the page before the current one first reaches the bottom, one more step may run; with
     * partial layout and fixedHeight above 0, at most fixedHeight steps run.
     */
    protected void ensureVisibleAt(long offset) {
        STWord container = (STWord) getContainer();
        if (container != null) {
            float zoom = ContentTypeUtil.getManager().getCurrentViewZoomData(container).getValue() / 100.0F;
            com.android.a.a.ae visibleRect = container.getVisibleRect();
            boolean partial = ViewUtil.isPartialLayout(this);
            int count = 0;
            boolean limited = partial && fixedHeight > 0;
            if (visibleRect != null) {
                Document2 doc = getDocument();
                long area = WpTextUtils.getAreaMask(offset);
                long laidOut = 1L + offset;
                // Visible bottom in unzoomed units, relative to this view.
                float bottom = (visibleRect.b + visibleRect.d) / zoom - (getY() + getParent().getY());
                doc.readLock();
                boolean reached = false;
                try {
                    do {
                        ((BasePageLayouter) renderer).relayoutWithNotes();
                        LayoutView current = viewIterator.getCurrentPage();
                        count++;
                        if (current == null || limited && count >= fixedHeight) {
                            break;
                        }
                        LayoutView previous = current.getPreView();
                        if (previous != null) {
                            float top;
                            float height;
                            // With hidden space, the page's content area is measured instead of
                            // the whole page.
                            if (isHideSpaceEnabled()) {
                                top = previous.getY() + ((PageView) previous).getTopMargin();
                                height = ((PageView) previous).getContentHeight();
                            } else {
                                top = previous.getY();
                                height = previous.getHeight();
                            }
                            if (bottom <= top + height) {
                                // Past the bottom a second time: stop.
                                if (reached) {
                                    break;
                                }
                                if (area == 0L) {
                                    laidOut = viewIterator.getBodyOffset();
                                } else if (area == FOOTNOTE_AREA) {
                                    laidOut = viewIterator.getHeadOffset();
                                } else if (area == ENDNOTE_AREA) {
                                    laidOut = viewIterator.getTailOffset();
                                }
                                if (laidOut > offset) {
                                    break;
                                }
                                reached = true;
                            }
                        }
                    } while (!viewIterator.isFinished());
                } catch (Exception e) {
                } finally {
                    doc.readUnlock();
                }
            }
        }
    }

    /**
     * Clears the text object's slot, found as in addEditable, and for a type 47 view removes the
     * object from the master view too.
     */
    public void removeEditable(EditableObject object) {
        if (object != null && this.editables != null) {
            Document2 doc = getDocument();
            ComposeElement range = ((TextObject) object.getContent()).getRangeForFC();
            if (range == null) {
                return;
            }
            int index = WpTextUtils.getHighBits(range.getStartOffset(doc));
            EditableObject[] editables = this.editables;
            if (index < editables.length) {
                editables[index] = null;
            }
            if (getType() == 47) {
                DocumentView master = ((PageView2) this).getMasterView();
                if (master != null) {
                    master.removeEditable(object);
                }
            }
        }
    }

    /**
     * Lays out the edited range and clears the per-edit state that update recorded.
     */
    protected void afterChange(DocumentEvent event) {
        long offset = event.getOffset();
        // Change type 2 counts the length backwards: offset 100 with length 5 gives an end of 95,
        // and other types give 105.
        long endOffset = offset + event.getLength() * (event.getChangeType() != 2 ? 1 : -1);
        notifyParentPage(event);
        layoutCount = 0;
        layoutArea(offsetX, offsetY, Float.MAX_VALUE, Float.MAX_VALUE, offset, endOffset);
        // Per-edit marks are cleared so the next update starts fresh and hasPendingLayoutAt falls
        // back to the iterator.
        headView = null;
        refreshPending = false;
        mainChangeOffset = -1L;
        footNoteChangeOffset = -1L;
        endNoteChangeOffset = -1L;
        headerChangeOffset = -1L;
        footerChangeOffset = -1L;
        lastChildCount = -1;
    }

    /**
     * Builds the page background from the document's fill index (0 or less means none). A picture
     * fill keeps an image, a tiled texture becomes a TexturePaint, and anything else becomes a
     * dimmable paint.
     */
    public void updateDocFill(Document2 doc) {
        int docFill = doc.getAttributeStyleManager().getDocFill((AttributeSet2) doc);
        docFillCache = docFill;
        com.android.a.a.e.e image = null;
        if (docFill > 0) {
            AttributeTable attributes = AuxSheetUtil.getSysSheetDefaults(doc);
            fillEffect = FillAttrKit.getFillEffectIndex(attributes, 268435479, docFill);
            int type = FillAttrKit.getFillType(attributes, 268435479, docFill);
            fillType = type;
            // Fill type 3 with effect 3: the picture is loaded into fillImage, or, for a type 47
            // view, the fill type becomes 2 and no image is loaded. fillPaint is then still built
            // by buildDimmablePaint.
            if (type == 3 && fillEffect == 3) {
                if (getType() == 47) {
                    fillType = 2;
                } else {
                    ImagePictureObject picture = FillAttrKit.getFillImageRef2(attributes, 268435479, docFill);
                    if (picture != null) {
                        fillImage = picture.getImage2(doc.getAuxSheet().getOwner());
                    } else {
                        String path = FillAttrKit.getFillImagePath2(attributes, 268435479, docFill);
                        if (path != null) {
                            fillImage = ImageKit.getImage(path, false, null, false);
                        }
                    }
                }
            } else if (type == 3 && fillEffect == 1) {
                // Fill type 3 with effect 1: a tiled picture, sized to the screen's dpi.
                ImagePictureObject picture = FillAttrKit.getFillImageRef(attributes, 268435479, docFill);
                String path;
                if (picture != null) {
                    path = picture.getPath();
                } else {
                    path = FillAttrKit.getFillImagePath(attributes, 268435479, docFill);
                }
                if (path != null) {
                    IMetedata metedata = PictureUtil.getPictureService().getMetedata(path);
                    if (metedata != null) {
                        int width = metedata.getWidth();
                        int height = metedata.getHeight();
                        float physicalWidthDpi = metedata.getPhysicalWidthDpi();
                        float physicalHeightDpi = metedata.getPhysicalHeightDpi();
                        // A dpi of -1 means unknown and is taken as the screen dpi.
                        if (physicalWidthDpi == -1.0F) {
                            physicalWidthDpi = MeasureUtil.screenDpi;
                        }
                        if (physicalHeightDpi == -1.0F) {
                            physicalHeightDpi = MeasureUtil.screenDpi;
                        }
                        // Example: a 300-pixel-wide picture at 300 dpi on a 96 dpi screen becomes
                        // 300 × 96 / 300 + 0.5, so 96 pixels.
                        if (physicalWidthDpi != MeasureUtil.screenDpi || physicalHeightDpi != MeasureUtil.screenDpi) {
                            width = (int) (width * MeasureUtil.screenDpi / physicalWidthDpi + 0.5F);
                            height = (int) (height * MeasureUtil.screenDpi / physicalHeightDpi + 0.5F);
                        }
                        image = PictureUtil.getPictureService().getImage(path, width, height, 0);
                        // A missing image, or one of another size, is zoomed to the target size.
                        if (image == null || image.getWidth() != width || image.getHeight() != height) {
                            image = ImageRenderer.getZoomImage(image, width, height);
                        }
                    }
                    if (image != null) {
                        // The texture covers the whole image, and the method returns without
                        // building the dimmable paint.
                        fillPaint = new TexturePaint(image, new com.android.a.a.ae(0, 0, image.getWidth(), image.getHeight()));
                        return;
                    }
                }
            }
            fillPaint = FillAttrKit.buildDimmablePaint(attributes, 268435479, docFill, null, false, null, 0, false, 0, false);
        } else {
            // No fill clears both the image and the paint.
            fillImage = null;
            fillPaint = null;
        }
    }

    /**
     * Works like the arrangement in refreshPageView, but measured against the container's parent
     * bounds. A partial arrangement repaints from the smaller corner of page and parent to the
     * page's far corner, narrowed to the parent's right edge when the page would go past it.
     */
    public void repaintForZoom(Document2 doc, PageView page, int type) {
        STWord container = (STWord) getContainer();
        if (container == null) {
            return;
        }
        if (container != null) {
            ZoomData2 zoomData = ContentTypeUtil.getManager().getCurrentViewZoomData(container);
            float zoom = zoomData.getValue() / 100.0F;
            if (type != 2) {
                com.android.a.a.ae parentBounds = container.getParentBounds();
                float rectHeight = (float) parentBounds.getHeight();
                float availHeight = rectHeight <= 0.0F ? cachedWidth : rectHeight;
                float rectWidth = (float) parentBounds.getWidth();
                float availWidth = rectWidth <= 0.0F ? cachedHeight : rectWidth;
                PageView target = type == 1 ? null : page;
                PageArranger.arrange(this, target, container.getViewPageSpace(), (float) parentBounds.getX(),
                        (float) parentBounds.getY(), availHeight, availWidth, zoomData.getLead(),
                        zoomData.getTrail(), zoomData.getStyle(), type == 1);
                getParent().setSize(this.width, this.height);
                if (type == 1) {
                    container.resetSize(this.width, this.height);
                    LayoutView child = getChildView();
                    int count = 0;
                    for (; child != null; child = child.getNextView()) {
                        count++;
                        if (((PageView) child).isSpread()) {
                            count++;
                        }
                    }
                    if (lastChildCount != count) {
                        ViewUtil.updateLineNumberOffsets(this, count);
                        lastChildCount = count;
                    }
                    container.repaint2();
                } else {
                    LayoutView nextView = page.getNextView();
                    if (nextView != null && nextView.getNextView() == null
                            || ViewUtil.isLastPage(page) && this.height != container.getHeight()) {
                        container.resetSize(this.width, this.height);
                    }
                    ViewBounds bounds = ViewUtil.getAbsoluteBounds(page, NodeFactory.getInstance());
                    bounds.height = page.getLayoutSpan((byte) 1);
                    bounds.width = page.getLayoutSpan((byte) 0);
                    bounds.x *= zoom;
                    bounds.y *= zoom;
                    bounds.width *= zoom;
                    bounds.height *= zoom;
                    if (bounds.intersects(parentBounds.a, parentBounds.b, parentBounds.c, parentBounds.d)) {
                        float minX = Math.min(parentBounds.a, bounds.x);
                        float minY = Math.min(parentBounds.b, bounds.y);
                        float spanX = bounds.x + bounds.width - minX;
                        float spanY = bounds.y + bounds.height - minY;
                        container.repaint2((int) minX, (int) minY,
                                (int) (parentBounds.c + parentBounds.a - bounds.width < spanX
                                ? parentBounds.c + parentBounds.a - minX : spanX), (int) spanY);
                    }
                    bounds.recycle();
                }
            }
        }
    }

    public void removeLayoutListener(ViewTarget listener) {
        EventListenerList listeners = this.listeners;
        if (listeners != null) {
            listeners.remove(ViewTarget.class, listener);
        }
    }

    public void setInfoObject(Object infoObject) {
        this.infoObject = infoObject;
    }

    public void setPaintBorders(boolean paintBorders) {
        this.paintBorders = paintBorders;
    }

    /**
     * True when layout is unfinished and y lies below the last complete page (the one before the
     * current page), or when there is no such page; false once layout has finished. isLayoutBehind
     * runs the same test.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        if (viewIterator.isFinished()) {
            return false;
        }
        getX();
        getParent().getX();
        float localY = y - (getY() + getParent().getY());
        LayoutView current = viewIterator.getCurrentPage();
        LayoutView previous;
        if (current != null) {
            previous = current.getPreView();
        } else {
            previous = null;
        }
        return previous == null || !(localY <= previous.getY() + previous.getHeight());
    }

    /**
     * True when the iterator has not yet reached one of the non-negative ends; note ends count
     * only when their list exists, and a finished layout gives false.
     */
    @Override
    public boolean isPositionInRange(long mainEnd, long footNoteEnd, long endNoteEnd) {
        if (viewIterator.isFinished()) {
            return false;
        }
        if (mainEnd >= 0L && viewIterator.getBodyOffset() < mainEnd) {
            return true;
        }
        if (footNoteEnd >= 0L && shapeFragments != null && viewIterator.getHeadOffset() < footNoteEnd) {
            return true;
        }
        return endNoteEnd >= 0L && textFragments != null && viewIterator.getTailOffset() < endNoteEnd;
    }

    /**
     * Like ensureLayoutAtIndex, but by offset: done once the current page or the one before it is
     * not invalidated and starts after offset. Example: with wait, an offset of -1 lays out to the
     * end, since the check in the loop needs a non-negative offset.
     */
    public synchronized boolean ensureLayoutForOffset(long offset, boolean wait) {
        if (viewIterator.isFinished()) {
            return true;
        }
        Document2 doc = getDocument();
        doc.readLock();
        try {
            PageView current = viewIterator.getCurrentPage();
            LayoutView previous;
            if (current != null) {
                previous = current.getPreView();
            } else {
                previous = null;
            }
            if (current != null && current.getStartOffset(doc) > offset && !current.isInvalidate()
                    || previous != null && previous.getStartOffset(doc) > offset && !previous.isInvalidate()) {
                return true;
            }
            if (wait) {
                boolean behind;
                do {
                    ((BasePageLayouter) renderer).relayoutWithNotes();
                    PageView page = viewIterator.getCurrentPage();
                    LayoutView pagePrevious;
                    if (page != null) {
                        pagePrevious = page.getPreView();
                    } else {
                        pagePrevious = null;
                    }
                    behind = !(offset >= 0L && (page != null && !page.isInvalidate() && page.getStartOffset(doc) > offset
                            || pagePrevious != null && !pagePrevious.isInvalidate()
                            && pagePrevious.getStartOffset(doc) > offset));
                } while (!viewIterator.isFinished() && behind);
                return true;
            }
            resumeLayoutTimer();
        } catch (Exception e) {
            return true;
        } finally {
            doc.readUnlock();
        }
        return false;
    }

    /**
     * True when view overlaps the parent bounds converted to unzoomed units, with view placed by
     * adding the offsets of its ancestors up to and including the first one of type 11. Gives
     * false without a container, a positive zoom or non-empty bounds.
     */
    protected boolean isVisibleInContainer(LayoutView view) {
        STWord container = (STWord) getContainer();
        boolean visible = false;
        if (container != null) {
            float zoom = ContentTypeUtil.getManager().getCurrentViewZoomData(container).getValue() / 100.0F;
            com.android.a.a.ae parentBounds = container.getParentBounds();
            if (parentBounds != null && zoom > 0.0F && parentBounds.c > 0 && parentBounds.d > 0) {
                parentBounds.a = (int) (parentBounds.a / zoom);
                parentBounds.b = (int) (parentBounds.b / zoom);
                parentBounds.c = (int) (parentBounds.c / zoom);
                parentBounds.d = (int) (parentBounds.d / zoom);
                float left = view.getX();
                float top = view.getY();
                float width = view.getWidth();
                float height = view.getHeight();
                do {
                    view = view.getParent();
                    if (view == null) {
                        break;
                    }
                    left += view.getX();
                    top += view.getY();
                } while (view.getType() != 11);
                if (width + left > parentBounds.a && height + top > parentBounds.b
                        && parentBounds.a + parentBounds.c > left && parentBounds.b + parentBounds.d > top) {
                    visible = true;
                }
                return visible;
            }
        }
        return visible;
    }

    /**
     * Converts a point to an offset through the page under it, with the point clamped into that
     * page's layout rectangle; no page gives 0.
     */
    public long viewToModelChild(long offset, float x, float y, boolean[] biasRet, boolean end) {
        PageView page = ViewUtil.findPageAt(this, x, y);
        float localX = x - this.x;
        float localY = y - this.y;
        if (page == null) {
            return 0L;
        }
        float left = page.getLayoutLocation((byte) 0);
        float clampedX = ViewUtil.clamp(left, page.getLayoutSpan((byte) 0) + left, localX);
        float top = page.getLayoutLocation((byte) 1);
        float clampedY = ViewUtil.clamp(top, page.getLayoutSpan((byte) 1) + top, localY);
        if (page instanceof PageView) {
            return page.viewToModelInPage(offset, clampedX, clampedY, biasRet, end, paintBorders);
        }
        return page.viewToModel(clampedX, clampedY, biasRet, end);
    }

    @Override
    public LayoutEngine getRenderer() {
        return renderer;
    }

    /**
     * Root view of the text object at offset's slot, or null when there is none; linked boxes are
     * not followed (see getSimpleRootAt).
     */
    public FlowRootView getSimpleRoot(long offset) {
        int index = WpTextUtils.getHighBits(offset);
        EditableObject[] editables = this.editables;
        if (editables != null && index < editables.length && editables[index] != null) {
            return ((TextObject) editables[index].getContent()).getSimpleRoot();
        }
        return null;
    }

    /**
     * Mode 43 turns page mode and the hidden-space option off; every other mode turns them on.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        LayoutContext context;
        boolean enabled;
        if (viewMode == 43) {
            context = this.context;
            enabled = false;
        } else {
            context = this.context;
            enabled = true;
        }
        context.pageMode = enabled;
        this.context.hideSpaceAllowed = enabled;
    }

    /**
     * Cuts view and every later sibling off the page list, frees their frame fragments, then
     * closes them.
     */
    protected void removeChildren(LayoutView view) {
        if (view == null) {
            return;
        }
        // The first page is detached by emptying the child list; any other page by ending the list
        // at its previous sibling.
        if (getChildView() == view) {
            setChildView(null);
        } else {
            view.getPreView().setNextView(null);
        }
        LayoutView next;
        for (LayoutView current = view; current != null; current = next) {
            next = current.getNextView();
            ((PageView) current).releaseFragments(frameFragments, getDocument());
        }
        releaseViews(view, true);
    }

    /**
     * Closes view and, when toEnd, every later sibling of it as well (views already cut from the
     * page list).
     */
    private void releaseViews(LayoutView view, boolean toEnd) {
        if (view == null) {
            return;
        }
        if (toEnd) {
            ViewUtil.closeViews(view, null);
        } else {
            view.close();
        }
    }

    public void setCompactMode(boolean compactMode) {
        context.compactMode = compactMode;
    }

    /**
     * True when offset lies in laid-out text: before the recorded change offset if there is one,
     * otherwise before the iterator's position in that area. Example: with the body at 500 and no
     * change, 499 gives true, and 500 gives true only with bias true.
     */
    protected boolean hasPendingLayoutAt(long offset, boolean bias) {
        long area = WpTextUtils.getAreaMask(offset);
        if (area == 0L) {
            long laidOut = mainChangeOffset;
            if (laidOut < 0L) {
                laidOut = viewIterator.getBodyOffset();
            }
            return laidOut > offset || laidOut == offset && bias;
        }
        if (area == FOOTNOTE_AREA) {
            if (shapeFragments != null) {
                long laidOut = footNoteChangeOffset;
                return (laidOut < 0L ? viewIterator.getHeadOffset() : laidOut) > offset;
            }
        } else if (area == ENDNOTE_AREA) {
            if (textFragments != null) {
                long laidOut = this.endNoteChangeOffset;
                return (laidOut < 0L ? viewIterator.getTailOffset() : laidOut) > offset;
            }
        } else {
            // Header and footer offsets count as laid out unless a change in them is recorded at
            // or before offset.
            if (area == HEADER_AREA) {
                long laidOut = this.headerChangeOffset;
                if (laidOut >= 0L) {
                    return laidOut > offset;
                }
                return true;
            }
            if (area == FOOTER_AREA) {
                long laidOut = this.footerChangeOffset;
                if (laidOut >= 0L) {
                    return laidOut > offset;
                }
                return true;
            }
        }
        // Note offsets without their list, and text-box offsets, give false.
        return false;
    }

    /**
     * Lays out after an edit. It holds read lock mode 2, resets the revision finder, skips the
     * same change types as update, hands multipage changes to syncMultipage and text-box edits to
     * their root, re-lays out changed text objects, then calls afterChange.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
        Document2 doc = getDocument();
        try {
            doc.readLock(2);
            ((TrackHandler) doc.getHandler(22)).getTrackerFind().reset();
            if (event.getChangeType() == 32 || event.getChangeType() == 64 || event.getChangeType() == 2048) {
                return;
            }
            long offset = event.getOffset();
            long area = WpTextUtils.getAreaMask(offset);
            if (getType() == 47 && (area == FOOTER_AREA || area == HEADER_AREA)) {
                return;
            }
            if (event.getFlags() == 8388608) {
                syncMultipage();
                return;
            }
            // The event is kept as the source object, so a second delivery of the same event is
            // ignored.
            if (event.equals(getSourceObject())) {
                return;
            }
            setSourceObject(event);
            if (WpTextUtils.getAreaMask(offset) == TEXT_BOX_AREA) {
                int index = WpTextUtils.getHighBits(offset);
                EditableObject[] editables = this.editables;
                if (editables != null && index < editables.length && editables[index] != null) {
                    LayoutView simpleRoot = ((TextObject) editables[index].getContent()).getSimpleRoot();
                    if (simpleRoot != null) {
                        simpleRoot.changedUpdate(event);
                    }
                }
                return;
            }
            // Change bits 0x2000 and 0x4000 re-lay out each changed text object.
            int objectChange = event.getChangeType() & 0x2000;
            int i = 0;
            if (objectChange != 0) {
                EditableObject[] objects = event.getComponents();
                if (objects != null) {
                    for (; i < objects.length; i++) {
                        if (objects[i] != null) {
                            ((TextObject) objects[i].getContent()).dolayout();
                        }
                    }
                }
            } else if ((event.getChangeType() & 0x4000) != 0) {
                EditableObject[] objects = event.getComponents();
                if (objects != null) {
                    for (; i < objects.length; i++) {
                        if (objects[i] != null) {
                            ((TextObject) objects[i].getContent()).dolayout();
                        }
                    }
                }
            } else if ((event.getChangeType() & 0x100) != 0 || (event.getChangeType() & 0x200) != 0) {
                EditableObject[] objects = event.getComponents();
                if (objects != null) {
                    for (; i < objects.length; i++) {
                        if (objects[i] != null) {
                            TextObject object = (TextObject) objects[i].getContent();
                            if (object.getSimpleRoot() != null) {
                                // For bits 0x100 and 0x200, each linked chain is reset from its
                                // first root and laid out again from there.
                                FlowRootView head = object.getSimpleRoot().getFirstLinkedRoot();
                                if (head != null) {
                                    head.resetLayout(); // choice: clearing the chain's layout is resetLayout (clears the linked views)
                                    PageArranger.relayout(head, -1L, -1L);
                                }
                            }
                        }
                    }
                }
            }
            // Kept for getDocumentModel; the dirty bounds are dropped so the next pass can set new
            // ones.
            lastChange = event;
            cachedBounds = null;
            // Change bit 4 together with flag 0x100000 re-reads the document's view attributes
            // into the context.
            if ((event.getChangeType() & 4) != 0 && (event.getFlags() & 0x100000) != 0) {
                doc.getAttributeStyleManager().fillDocAttrForView((AttributeSet2) doc, context);
                context.hideSpace &= true;
            }
            afterChange(event);
        } finally {
            doc.readUnlock(2);
        }
    }

    /**
     * Stops and unhooks the timer before disposing of the layout thread, so a later tick cannot
     * reach the disposed thread; BaseView then closes the rest.
     */
    @Override
    public void close() {
        ETimer blinkTimer = this.blinkTimer;
        if (blinkTimer != null) {
            if (blinkTimer.isRunning()) {
                this.blinkTimer.stop();
            }
            this.blinkTimer.removeListener(this);
            this.blinkTimer = null;
        }
        layoutValid = false;
        LayoutThread thread = layoutThread;
        if (thread != null) {
            thread.dispose();
            layoutThread = null;
        }
        super.close();
    }

    /**
     * Offset for a point inside a text box, from the root holding offset. The offset comes back
     * unchanged when there is no text object or root, and -1 comes back when a linked chain has no
     * root for it.
     */
    public long viewToModelSimpleRoot(long offset, float x, float y, boolean[] biasRet, boolean end) {
        if (this.editables == null) {
            return offset;
        }
        int index = WpTextUtils.getHighBits(offset);
        EditableObject[] editables = this.editables;
        if (index < editables.length && editables[index] != null) {
            TextObject object = (TextObject) editables[index].getContent();
            if (object == null) {
                return offset;
            }
            FlowRootView simpleRoot = object.getSimpleRoot();
            if (simpleRoot != null) {
                if (ShapeUtils2.hasAttachedContent(simpleRoot.getTextObject())) {
                    simpleRoot = SelectionUtils.findRootAt(getDocument(), offset, false, simpleRoot);
                    if (simpleRoot == null) {
                        return -1L;
                    }
                }
                offset = simpleRoot.viewToModel(x, y, biasRet, end);
            }
        }
        return offset;
    }

    /**
     * Returns a layouter over the same lists with its own iterator, created on first use; while
     * that layouter is busy, each call builds a new one that is not stored.
     */
    @Override
    public LayoutEngine getPaintEngine() {
        LayoutEngine engine = paintEngine;
        if (engine == null) {
            paintEngine = new BasePageLayouter();
            ViewIterator iterator = new ViewIterator(pageFragments, textFragments, shapeFragments, getDocument());
            ((BasePageLayouter) paintEngine).attach(this, pageFragments, shapeFragments, textFragments, frameFragments,
                    iterator);
            return paintEngine;
        }
        if (engine.isBusy()) {
            BasePageLayouter layouter = new BasePageLayouter();
            ViewIterator iterator = new ViewIterator(pageFragments, textFragments, shapeFragments, getDocument());
            layouter.attach(this, pageFragments, shapeFragments, textFragments, frameFragments, iterator);
            return layouter;
        }
        return paintEngine;
    }

    /**
     * Root view for offset's text box, following linked boxes to the one that holds offset.
     */
    public FlowRootView getSimpleRootAt(long offset, boolean bias) {
        int index = WpTextUtils.getHighBits(offset);
        EditableObject[] editables = this.editables;
        if (editables != null && index < editables.length && editables[index] != null) {
            FlowRootView simpleRoot = ((TextObject) editables[index].getContent()).getSimpleRoot();
            if (simpleRoot != null) {
                return ShapeUtils2.hasAttachedContent(simpleRoot.getTextObject())
                        ? SelectionUtils.findRootAt(getDocument(), offset, bias, simpleRoot) : simpleRoot;
            }
        }
        return null;
    }

    /**
     * Applies a new viewport size. It runs the first full layout if needed, places the pages for
     * the size (the visible rect when width is 0), resumes background layout and marks the content
     * ready to paint; exceptions are swallowed and the read lock is released.
     */
    public void updateViewportSize(float width, float height) {
        Document2 doc = getDocument();
        try {
            // A width of 0 keeps the last stored size.
            if (width != 0.0F) {
                this.cachedWidth = width;
                this.cachedHeight = height;
            }
            doc.readLock(2);
            STWord container = (STWord) getContainer();
            if (container == null) {
                return;
            }
            context.hideSpace = doc.getAttributeStyleManager().isDocHideSpace((AttributeSet2) doc)
                    && context.hideSpaceAllowed;
            // First layout pass after initLayout built fresh views: type 47 views rebuild their
            // pages, and other views reset the revision finder and lay out the whole main area.
            if (layoutNeeded) {
                if (getType() == 47) {
                    ((PageView2) this).initLayout(false); // choice: the page view re-lays out by rebuilding its pages
                } else {
                    ((TrackHandler) doc.getHandler(22)).getTrackerFind().reset();
                    renderer.layout(0.0F, 0.0F, 0.0F, 0.0F, 0L, getDocument().getAreaEndOffset(0L), this);
                }
            }
            if (width == 0.0F) {
                com.android.a.a.ae visibleRect = container.getVisibleRect();
                width = visibleRect.c;
                height = visibleRect.d;
            }
            layoutForSize(container, width, height);
            layoutNeeded = false;
            if (!viewIterator.isFinished()) {
                layoutThread.resume();
            }
            // With auto shapes, an editor in mode 2, 4 or 5 gets its bounds recomputed for the new
            // layout.
            if (FUtilities.hasAutoshape(container.getDocument())) {
                emo.editor.control.ViewController view = ((WPShapeMediator) container.getMediator()).getView();
                if (view.getEditMode() == 2 || view.getEditMode() == 4 || view.getEditMode() == 5) {
                    view.resetEditorBounds();
                }
            }
            // Painting is allowed from here on.
            contentReady = true;
            if (viewIterator.isFinished()) {
                isReady = false;
            }
        } catch (Exception e) {
        } finally {
            doc.readUnlock(2);
        }
    }

    protected void setFixedLayout(boolean fixedLayout) {
        this.fixedLayout = fixedLayout;
    }

    /**
     * Releases everything in order: timer; layout thread, taken under this view's monitor so it
     * waits for a running synchronized layout step; BaseView; both layouters; caches; lists; range
     * event; text-box roots, whose layout timers are resumed first; listeners; and iterator. The
     * fields are null afterwards.
     */
    @Override
    public void dispose() {
        ETimer blinkTimer = this.blinkTimer;
        if (blinkTimer != null) {
            if (blinkTimer.isRunning()) {
                this.blinkTimer.stop();
            }
            this.blinkTimer.removeListener(this);
            this.blinkTimer = null;
        }
        layoutValid = false;
        if (layoutThread != null) {
            synchronized (this) {
                layoutThread.dispose();
                layoutThread = null;
            }
        }
        super.dispose();
        LayoutEngine renderer = this.renderer;
        if (renderer != null) {
            renderer.dispose();
            this.renderer = null;
        }
        StyleCache styleCache = this.styleCache;
        if (styleCache != null) {
            styleCache.clear();
            this.styleCache = null;
        }
        LayoutEngine paintEngine = this.paintEngine;
        if (paintEngine != null) {
            paintEngine.dispose();
            this.paintEngine = null;
        }
        FragmentSource pageFragments = this.pageFragments;
        if (pageFragments != null) {
            pageFragments.release();
            this.pageFragments = null;
        }
        FragmentSource shapeFragments = this.shapeFragments;
        if (shapeFragments != null) {
            shapeFragments.release();
            this.shapeFragments = null;
        }
        FragmentSource textFragments = this.textFragments;
        if (textFragments != null) {
            textFragments.release();
            this.textFragments = null;
        }
        FragmentSource frameFragments = this.frameFragments;
        if (frameFragments != null) {
            frameFragments.release();
            this.frameFragments = null;
        }
        RangeEvent rangeEvent = this.rangeEvent;
        if (rangeEvent != null) {
            rangeEvent.clearSource();
            this.rangeEvent = null;
        }
        EditableObject[] editables = this.editables;
        if (editables != null) {
            for (int i = editables.length - 1; i >= 0; i--) {
                EditableObject[] current = this.editables;
                if (current[i] != null && current[i].getContent() instanceof TextObject) {
                    FlowRootView simpleRoot = ((TextObject) this.editables[i].getContent()).getSimpleRoot();
                    if (simpleRoot != null) {
                        simpleRoot.resumeLayoutTimer();
                    }
                    this.editables[i] = null;
                }
            }
            this.editables = null;
        }
        EventListenerList listeners = this.listeners;
        if (listeners != null) {
            Object[] listenerList = listeners.getListenerList();
            for (int i = listenerList.length - 2; i >= 0; i -= 2) {
                listenerList[i] = null;
                listenerList[i + 1] = null;
            }
            this.listeners = null;
        }
        startView = null;
        endView = null;
        pendingParagraphs = null;
        lastPage = null;
        anchorView = null;
        fillPaint = null;
        fillImage = null;
        headView = null;
        ViewIterator viewIterator = this.viewIterator;
        if (viewIterator != null) {
            viewIterator.clearAll();
            this.viewIterator = null;
        }
        LayoutContext context = this.context;
        if (context != null) {
            context.clear();
            this.context = null;
        }
        lastChange = null;
    }

    @Override
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * True when there is background layout to do: a container exists, no ink mark is waiting,
     * layoutValid is set and the iterator is unfinished.
     */
    @Override
    public boolean isLayoutValid() {
        STWord container = (STWord) getContainer();
        if (container == null) {
            return false;
        }
        emo.editor.control.ViewController view = container.getMediator().getView();
        if (view != null && view.isNeedInsertInkMarkLater()) {
            return false;
        }
        return layoutValid && !viewIterator.isFinished();
    }

    /**
     * Runs one layout step now, on the caller's thread, if isLayoutValid allows it; if that step
     * finishes the layout, the layouter's state is reset and isReady is cleared. Without a usable
     * container it only clears layoutValid.
     */
    @Override
    public void invalidateLayout() {
        if (staticView) {
            return;
        }
        STWord container = (STWord) getContainer();
        if (container != null && !container.isBeginDispose()) {
            Document2 doc = getDocument();
            doc.readLock();
            try {
                synchronized (this) {
                    // Set for the whole step so that layoutUntil does not run meanwhile; cleared
                    // in finally.
                    inAsyncCall = true;
                    if (!isLayoutValid()) {
                        return;
                    }
                    layoutCount = 0;
                    ((BasePageLayouter) renderer).relayoutWithNotes();
                    if (viewIterator.isFinished()) {
                        ((BasePageLayouter) renderer).resetState();
                        isReady = false;
                    }
                }
            } catch (Exception e) {
            } finally {
                inAsyncCall = false;
                doc.readUnlock();
            }
            return;
        }
        layoutValid = false;
    }

    @Override
    public app.table.action.DocumentChecker getChecker() {
        return ((STWord) getContainer()).getChecker();
    }

    @Override
    public Border getBorder() {
        return null;
    }

    /**
     * The end and start offsets come from the last and first pages, so at least one page must
     * exist.
     */
    @Override
    public long getEndOffset(Document2 doc) {
        return getLastChild().getEndOffset(doc);
    }

    @Override
    public long getNextVisualPosition(long pos, boolean bias, boolean[] biasRet, byte dir, float x, float y,
            boolean rightAlign, boolean caretMove) {
        return nextVisualPosition(pos, bias, biasRet, dir, x, y, rightAlign, null, caretMove);
    }

    @Override
    public RootView getRoot() {
        return this;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return getChildView().getStartOffset(doc);
    }

    /**
     * 10 marks a plain document view; code here tests for 47 to act as PageView2.
     */
    @Override
    public int getType() {
        return 10;
    }

    @Override
    public Object getSourceObject() {
        return sourceObject;
    }

    @Override
    public Object getInfoObject() {
        return infoObject;
    }

    /** The container's checker, which paints the errors it found (as FlowRootView does). */
    @Override
    public ErrorPainter getErrorPainter() {
        return ((STWord) getContainer()).getChecker();
    }

    /** Same as {@link #getSourceObject}, under the name RootView gives it. */
    @Override
    public Object getViewObject() {
        return getSourceObject();
    }

    /** Same as {@link #getInfoObject}, under the name RootView gives it. */
    @Override
    public Object getModelObject() {
        return getInfoObject();
    }

    /** The last change update took in (kept in the info object); a second call skips it. */
    @Override
    public DocumentEvent getIgnoredEvent() {
        return infoObject instanceof DocumentEvent ? (DocumentEvent) infoObject : null;
    }

    /** The last change changedUpdate laid out (kept in the source object); only listeners need it again. */
    @Override
    public DocumentEvent getListenerOnlyEvent() {
        return sourceObject instanceof DocumentEvent ? (DocumentEvent) sourceObject : null;
    }

    /** Same as {@link #update}, under the name RootView gives it. */
    @Override
    public void handleEdit(DocumentEvent event) {
        update(event);
    }

    /** Same as {@link #getRenderer}, under the name RootView gives it. */
    @Override
    public LayoutEngine getLayoutEngine() {
        return getRenderer();
    }

    /** The second engine (first commit: DocumentView's other @Override LayoutEngine member). */
    @Override
    public LayoutEngine getDefaultLayoutEngine() {
        return getPaintEngine();
    }

    /** Same as {@link #getLayoutContext}, under the name RootView gives it. */
    @Override
    public LayoutContext getAttributeSet() {
        return getLayoutContext();
    }

    @Override
    public LayoutView getRootView() {
        if (getParent() != null) {
            return (WordComponentView) getParent();
        }
        return null;
    }

    /**
     * The page fill paint built by updateDocFill.
     */
    @Override
    public com.android.a.a.aa getBorderInfo() {
        return fillPaint;
    }

    @Override
    public com.android.a.a.x getShadingArea() {
        return fillImage;
    }

    @Override
    public int getFillEffect() {
        return fillEffect;
    }

    @Override
    public ViewBounds modelToView(long offset, boolean bias, ViewBounds bounds) {
        return modelToViewAt(offset, bias, null, bounds);
    }

    @Override
    public int getFillType() {
        return fillType;
    }

    @Override
    public ViewBounds getDirtyBounds() {
        return cachedBounds;
    }

    /** The bounds setAllocation was last given (the area it asked the container to repaint). */
    @Override
    public ViewBounds getAllocation() {
        return allocation;
    }

    /** The pages are the children of this view (see getPageView). */
    @Override
    public int getPageCount() {
        return getChildCount();
    }

    @Override
    public DocumentEvent getDocumentModel() {
        return lastChange;
    }

    /**
     * Paints the pages that meet the clip. The clip is turned into unzoomed view coordinates with
     * a margin of 2 before and 5 beyond; because pages are in order, the first page outside the
     * clip after a visible run ends the loop.
     */
    @Override
    public void paint(Canvas canvas, FontGraphics graphics, PaintContext paintContext, float x, float y, float zoom) {
        if (!contentReady) {
            return;
        }
        PaintContext rendererContext = renderer.getPaintContext();
        // Hidden-space layouts paint through paintFormatted.
        if (isHideSpaceEnabled()) {
            paintFormatted(canvas, graphics, rendererContext, x, y, zoom);
            return;
        }
        Object state = com.android.a.a.d_2.save(graphics);
        if (context.showFormatMarks) {
            graphics.setShowFormatMark(true, true, true);
        }
        float left = x + this.x;
        float top = y + this.y;
        com.android.a.a.ae clipBounds = graphics.getClipBounds();
        clipBounds.a = (int) (clipBounds.a - left * zoom);
        clipBounds.b = (int) (clipBounds.b - top * zoom);
        clipBounds.a = (int) (clipBounds.a / zoom) - 2;
        clipBounds.b = (int) (clipBounds.b / zoom) - 2;
        clipBounds.c = (int) (clipBounds.c / zoom) + 5;
        clipBounds.d = (int) (clipBounds.d / zoom) + 5;
        LayoutView child = getChildView();
        boolean painted = false;
        for (; child != null; child = child.getNextView()) {
            if (child.isInPaintArea(clipBounds.a, clipBounds.b, clipBounds.c, clipBounds.d)) {
                int save = canvas.save();
                ((PageView) child).paintPage(canvas, graphics, rendererContext, left, top, zoom, paintBorders);
                canvas.restoreToCount(save);
                painted = true;
            } else if (painted) {
                break;
            }
        }
        com.android.a.a.d_2.restore(graphics, state);
    }

    @Override
    public LayoutContext getLayoutContext() {
        return context;
    }

    /**
     * Sends listeners the end-of-layout event. The viewport is refreshed first, then a type 3
     * event goes out with the laid-out ends and the whole header and footer area ranges.
     */
    public void notifyLayoutFinished() {
        // A width of 0 makes updateViewportSize use the visible rect.
        updateViewportSize(0.0F, 0.0F);
        LayoutView child = getChildView();
        if (this.rangeEvent == null) {
            this.rangeEvent = new RangeEvent(child);
        }
        Document2 doc = getDocument();
        RangeEvent rangeEvent;
        long mainEnd;
        long footNoteEnd;
        long endNoteEnd;
        if (staticView) {
            rangeEvent = this.rangeEvent;
            mainEnd = doc.getAreaEndOffset(0L);
            footNoteEnd = FOOTNOTE_AREA;
            endNoteEnd = ENDNOTE_AREA;
        } else {
            rangeEvent = this.rangeEvent;
            mainEnd = viewIterator.getBodyOffset();
            footNoteEnd = shapeFragments != null ? viewIterator.getHeadOffset() : FOOTNOTE_AREA;
            if (textFragments != null) {
                endNoteEnd = viewIterator.getTailOffset();
            } else {
                endNoteEnd = ENDNOTE_AREA;
            }
        }
        rangeEvent.init(child, 3, mainEnd, footNoteEnd, endNoteEnd);
        this.rangeEvent.startPos = doc.getAreaStartOffset(HEADER_AREA);
        this.rangeEvent.endPos = doc.getAreaEndOffset(HEADER_AREA);
        this.rangeEvent.startLine = doc.getAreaStartOffset(FOOTER_AREA);
        this.rangeEvent.endLine = doc.getAreaEndOffset(FOOTER_AREA);
        this.rangeEvent.setFlags(0);
        fireLayoutChanged(this.rangeEvent);
    }

    /**
     * Parent bounds converted to unzoomed units; null when there is no container, the zoom is 0 or
     * less, or the bounds are empty.
     */
    protected com.android.a.a.ae getScaledParentBounds() {
        STWord container = (STWord) getContainer();
        if (container != null) {
            float zoom = ContentTypeUtil.getManager().getCurrentViewZoomData(container).getValue() / 100.0F;
            com.android.a.a.ae parentBounds = container.getParentBounds();
            if (parentBounds != null && zoom > 0.0F && parentBounds.c > 0 && parentBounds.d > 0) {
                parentBounds.a = (int) (parentBounds.a / zoom);
                parentBounds.b = (int) (parentBounds.b / zoom);
                parentBounds.c = (int) (parentBounds.c / zoom);
                parentBounds.d = (int) (parentBounds.d / zoom);
                return parentBounds;
            }
        }
        return null;
    }

    /**
     * One layout step under the read lock, with exceptions swallowed; does nothing in a static
     * view.
     */
    public synchronized void layoutNow() {
        if (staticView) {
            return;
        }
        Document2 doc = getDocument();
        doc.readLock();
        try {
            layoutCount = 0;
            ((BasePageLayouter) renderer).relayoutWithNotes();
        } catch (Exception e) {
        } finally {
            doc.readUnlock();
        }
    }

    public boolean isLayoutFinished() {
        return viewIterator.isFinished();
    }

    /**
     * No reference offset is passed on (-1).
     */
    @Override
    public long viewToModel(float x, float y, boolean[] biasRet, boolean end) {
        return viewToModelChild(-1L, x, y, biasRet, end);
    }

    /**
     * Stops background layout: ticks are ignored and isLayoutValid is false until
     * resumeLayoutTimer runs.
     */
    public void pauseLayoutTimer() {
        if (staticView) {
            return;
        }
        suspended = true;
        layoutValid = false;
        ETimer blinkTimer = this.blinkTimer;
        if (blinkTimer != null && blinkTimer.isRunning()) {
            this.blinkTimer.stop();
        }
    }

    /**
     * Restarts background layout and the timer; static views are left alone.
     */
    public void resumeLayoutTimer() {
        if (staticView) {
            return;
        }
        suspended = false;
        layoutValid = true;
        ETimer blinkTimer = this.blinkTimer;
        if (blinkTimer != null) {
            if (blinkTimer.isRunning()) {
                this.blinkTimer.restart();
            } else {
                this.blinkTimer.start();
            }
        }
    }

    public boolean isCompactMode() {
        return context.compactMode;
    }

    /**
     * Called by refreshPageView after each type 2 layout step.
     */
    public interface LayoutCallback {
        void onLayoutStep();
    }

    /** Same as {@link #getViewByOffset}, under the name this class's callers use. */
    public LayoutView viewAt(long offset) {
        return getViewByOffset(offset);
    }

    /** Same as {@link #getViewByPosition}, under the name this class's callers use. */
    public LayoutView viewAt(long offset, boolean bias) {
        return getViewByPosition(offset, bias);
    }

    /** Same as {@link #getType3}, under the name this class's callers use. */
    public short getViewKind() {
        return getType3();
    }

    /** Same as {@link #setDocumentSize}, under the name this class's callers use. */
    public void layoutUntil(float x, float y) {
        setDocumentSize(x, y);
    }

    /** The root is bound to its document: a change of document is handled as {@link #setDocument}. */
    @Override
    public void onDocumentChange(Document2 doc) {
        setDocument(doc);
    }

    /** Same as {@link #containsPoint}, under the name this class's callers use. */
    public boolean isLayoutBehind(float x, float y) {
        return containsPoint(x, y);
    }

    /** Same as {@link #getRootView}, under the name this class's callers use. */
    public LayoutView getParentView() {
        return getRootView();
    }

    /** Same as {@link #getBorderInfo}, under the name this class's callers use. */
    public com.android.a.a.aa getFillPaint() {
        return getBorderInfo();
    }

    /** Same as {@link #getShadingArea}, under the name this class's callers use. */
    public com.android.a.a.x getFillImage() {
        return getShadingArea();
    }

    /*
     * The page layouter's position when it stopped laying out this document, so that the next pass
     * resumes there: body, endnote (tail) and head iterator places, the section's column count, the
     * page number, pending footnote paragraphs and the start view.
     */
    public int savedIndex;
    public LayoutView savedView;
    public int savedTailIndex;
    public LayoutView savedTailView;
    public int savedColumns;
    public boolean savedDeleting;
    public int savedPageNumber;
    public boolean savedContinued;
    public Paragraph[] savedElements;
    public int savedPendingIndex;
    public int savedHeadIndex;
    public LayoutView savedHeadView;
    public boolean savedKeepTogether;
    public long savedNoteOffset;
    public long savedPageLimit;
    public ParagraphView savedStartState;

    /**
     * Keeps the page layouter's page limit with this document's saved position (layoutSection
     * sets it up for a section; layoutNextView reads savedPageLimit back when it resumes).
     */
    public void setPageLimit(long limit) { // choice: the limit layoutNextView restores from savedPageLimit
        this.savedPageLimit = limit;
    }

    /*
     * The page layouter's state saved by layoutPageAt while it lays out one page out of turn, and
     * reinstalled by layoutPage2 when the pass resumes: the paragraph in progress, the main, split
     * and over-table fragments, the layout mode and direction, pending over-table paragraphs, the
     * page info and the layout range.
     */
    public ParagraphView savedParagraph;
    public int savedFragIndex;
    public LayoutView savedFragView;
    public int savedSplitFragIndex;
    public LayoutView savedSplitFragment;
    public int savedLayoutMode;
    public boolean savedDirty;
    public int savedLayoutDirection;
    public boolean savedOverTableWrap;
    public Paragraph[] savedOverTables;
    public int savedPageInfo;
    public int savedOverTableIndex;
    public LayoutView savedOverTableView;
    public boolean savedLayoutFragment;
    public long savedLimitOffset;
    public long savedLayoutOffset;

    /** Sets the bounds to repaint after the layout pass; null for none. */
    public void setDirtyBounds(ViewBounds bounds) {
        this.cachedBounds = bounds;
    }

    /** The index-th page container of the document view (see getViewByIndex). */
    public ParagraphView getParagraphAt(int index) {
        return (ParagraphView) getViewByIndex(index);
    }

    /** The child view (page) at index, counted from 0; null outside the children. */
    public LayoutView getViewByIndex(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /** The paragraph view cache, sized by initViewCache from the document's saved page count. */
    protected emo.commonkit.pool.LruCache2 viewCache;

    /** Sizes the shared paragraph view cache for a document of this many pages. */
    protected void initViewCache(int size) {
        // viewCache then refers to ParaView's shared cache; resetLayout and initLayout treat a
        // non-null viewCache as the sign to skip the fallback size.
        ParaView.extendCache(size);
        viewCache = ParaView.paraCache;
    }

    /** Whether pages are kept in the page pool; cleared when no pooled page remains. */
    private boolean pooling;
    /** Child index of the first pooled page, -1 when none. */
    private int pooledStart = -1;
    /** How many pages from pooledStart on are pooled. */
    private int pooledCount;

    /** The number of pooled pages (see setPooledRange). */
    public int getPooledCount() {
        return pooledCount;
    }

    /** The child index of the first pooled page, -1 when none is pooled. */
    public int getPooledStart() {
        return pooledStart;
    }

    /** Switches the page pool on or off; switching it off forgets the pooled range. */
    public void setPooling(boolean pooling) {
        this.pooling = pooling;
        if (!pooling) {
            pooledStart = -1;
            pooledCount = 0;
        }
    }

    /**
     * Keeps pooled the count pages from child index start on. A count above 0 switches pooling
     * on; a count of 0 or less leaves no page pooled.
     */
    public void setPooledRange(int start, int count) {
        if (count > 0) {
            pooledStart = start;
            pooledCount = count;
            pooling = true;
        } else {
            pooledStart = -1;
            pooledCount = 0;
        }
    }

    /** Whether pooling is on and at least one page is pooled. */
    public boolean hasPooledPages() {
        return pooling && pooledCount > 0;
    }

    /** Whether the word holding this view still takes repaints (the same test as setAllocation). */
    public boolean needsRepaint() {
        EWord container = (EWord) getContainer();
        return container != null && container.getIsNeedRepaint();
    }

    /** Repaints the whole word holding this view (as setAllocation does for a view of type 10). */
    public void repaint() {
        EWord container = (EWord) getContainer();
        if (container != null) {
            container.repaint2();
        }
    }

    /** Whether the word shows the document in the draft (normal) view (ControlUtil.isDraftView). */
    public boolean isDraftLayout() {
        return ControlUtil.isDraftView((STWord) getContainer());
    }
}
