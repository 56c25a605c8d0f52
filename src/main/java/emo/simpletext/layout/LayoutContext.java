package emo.simpletext.layout;

/**
 * The settings a layout pass runs with: the view and hiding modes, the document grid and the
 * document-wide typesetting options that the attribute manager fills in before the text is laid
 * out (see STAttrStyleManager.fillDocAttrForView).
 */
public class LayoutContext {

    /** Options that only the revision views read. */
    public static class Options {
        /** Spaces inside hidden revisions take no room. */
        public boolean hideRevisionSpace;
        /** The layout is made for printing: print-hidden text is dropped. */
        public boolean printing;
    }

    public final Options options = new Options();

    /** How the views of this layout are rendered (see RootView.getLayoutState). */
    public static class LayoutState {
        /** 0 normal painting, 2 page thumbnails (PageThumbnailer), 10 set after the document fill. */
        public int renderMode;
    }

    /** The render state of the layout, written by the page layouter and the thumbnailer. */
    public final LayoutState model = new LayoutState();

    /** 0 page view, 1 web/outline view. */
    public int viewMode;
    public byte layoutMode;
    /** 0 wraps, 1 keeps a fixed width, 2 never overflows. */
    public int overflowMode;
    public boolean overflowEnabled;
    public int lineMode;
    public int complexTextNumber;
    public int productType;
    public int endNotePositionType;

    public boolean autoCut = true;
    public boolean kashidaEnabled;
    /** The kashida a line starts with; set on each line that the horizontal bidi layout begins. */
    public KashidaRenderer decorator;
    public boolean treatVtAsBreak;
    public boolean charDistribute;
    public boolean syllableBreak;
    public boolean showRevisions = true;
    public boolean showBackground;
    public boolean hideSpace;
    public boolean widowControlEnabled = true;
    public boolean lineSpacingEnabled = true;
    public boolean charSpacingEnabled = true;
    public boolean backgroundPrintEnabled = true;

    public boolean charGridEnabled;
    public boolean lineAndCharGrid;
    public boolean gridFollowMargins;
    public byte gridCharEvery;
    public byte gridLineEvery;
    public float gridHorizontalSpace;
    public float gridVerticalSpace;
    public float gridOriginX;
    public float gridOriginY;

    public float defaultFontSize;
    public float defaultTabStop;

    public boolean useHtmlParaAutoSpace = true;
    public boolean addTabsetForHanging = true;
    public boolean snapToTableRow;
    public boolean addUnderlineForEndSpace;
    public boolean notChangeTableRowHeightToGrid;
    public boolean addNoSpaceForShift;
    public boolean adjustEnglishPunctuationSpace;
    public boolean onlyCompressPunctuationSpace;
    public boolean notAllowTableCrossPage;
    public boolean fullAngleHalfAngle;
    public boolean docCharFater;

    /**
     * Empties the context when its view is disposed (DocumentView.dispose): the settings go back
     * to their defaults.
     */
    public void clear() {
        reset();
    }

    /** Puts every setting back to its default before the attribute manager fills it again. */
    public void reset() {
        options.hideRevisionSpace = false;
        viewMode = 0;
        layoutMode = 0;
        overflowMode = 0;
        overflowEnabled = false;
        lineMode = 0;
        complexTextNumber = 0;
        productType = 0;
        endNotePositionType = 0;
        autoCut = true;
        kashidaEnabled = false;
        decorator = null;
        treatVtAsBreak = false;
        charDistribute = false;
        syllableBreak = false;
        showRevisions = true;
        showBackground = false;
        hideSpace = false;
        widowControlEnabled = true;
        lineSpacingEnabled = true;
        charSpacingEnabled = true;
        backgroundPrintEnabled = true;
        charGridEnabled = false;
        lineAndCharGrid = false;
        gridFollowMargins = false;
        gridCharEvery = 0;
        gridLineEvery = 0;
        gridHorizontalSpace = 0;
        gridVerticalSpace = 0;
        gridOriginX = 0;
        gridOriginY = 0;
        defaultFontSize = 0;
        defaultTabStop = 0;
        useHtmlParaAutoSpace = true;
        addTabsetForHanging = true;
        snapToTableRow = false;
        addUnderlineForEndSpace = false;
        notChangeTableRowHeightToGrid = false;
        addNoSpaceForShift = false;
        adjustEnglishPunctuationSpace = false;
        onlyCompressPunctuationSpace = false;
        notAllowTableCrossPage = false;
        fullAngleHalfAngle = false;
        docCharFater = false;
    }

    /** The attribute filter the paragraph and page attributes are filled with. */
    public emo.simpletext.model.TextModel textModel = new emo.simpletext.model.TextModel();

    // ---- view settings the word processor's attribute manager and views keep here
    public boolean printPreview;
    public boolean printBackground;
    public boolean tooltipEnabled;
    /** One more than the cell limit of the settings. */
    public int cellLimit;
    public boolean readOnlyMode;
    public boolean allTextShown;
    public boolean objectAnimation;
    public boolean showObjects;
    public boolean fullSelect;
    public boolean instantImageRefresh;
    public boolean textDynamicRefresh;
    public boolean showRevisionColors;
    public int viewSetting;
    public boolean splitPageBreakAndParaMark;
    public boolean usePuncOver2003;
    public boolean notUseHanging;
    /** Proprietary formatting is hidden and all text shown. */
    public boolean hideProprietaryFormat;
    /** Revisions are shown in their final (reviewed) form. */
    public boolean reversionView;
    /** The markup mode (AppSettings.getMarkupMode), 0 none. */
    public int revisionState;
    public boolean revisionActive;
    public boolean pageMode;
    public boolean compactMode;
    public boolean hideSpaceAllowed;
    public boolean showFormatMarks;
    public boolean showBarTabs;
    public boolean showHiddenMark;
    public boolean hideHiddenText;
    public boolean alignToTabStop = true;
    public boolean paraAutoAlign;
    public byte alignment;
    public int viewFlags;

    // Layout state that the cell, row and line layouts set and read while they lay out text.
    public boolean preserveState;
    public boolean keepFormat;
    public boolean keepCarryOver;
    public boolean keepLineState;
    public boolean keepLineFlags;
    public boolean keepBreakBefore;
    public boolean collapseSpacing;
    public boolean measureOnly;
    public boolean fastMeasure;
    public boolean measureContent;
    public boolean measureCells;
    public boolean measureAll;
    public boolean measureHidden;
    public boolean allowTrim;
    public boolean highlightAllowed;
    public boolean trimCellSpacing;
    public boolean trimParaSpacing;
    public int layoutFlag;
    /** Revision marks are not tracked while the revision layout lays out a deleted or moved range (RevisionLayoutHelper). */
    public boolean trackingSuspended;
    /** The offsets of the range the page layouter is laying out now, -1 when none (PageLayouter). */
    public long layoutStart = -1;
    public long layoutEnd = -1;
    /** The offsets of the range a caret search lays out, -1 when none (BasePageLayouter.findCaretView). */
    public long rangeStart = -1;
    public long rangeEnd = -1;
    /** The view is not an outline view (PageController sets it from its view type). */
    public boolean notOutline;
    /** Page view switches a page preview sets (PageView2): frame, fit to window, header/footer, page breaks, margins. */
    public boolean showPageFrame = true;
    public boolean fitWindow;
    public boolean showHeaderFooter = true;
    public boolean showPageBreak = true;
    public boolean showMargins = true; // choice: shown by default; the preview turns them off

    /** Switches that a layout pass turns off for a while and then puts back. */
    public static class Settings {
        /** Automatic numbering of lists is applied. */
        public boolean autoNumber = true;
        /** Bullets and numbers of lists are laid out. */
        public boolean bulletNumber = true;
        /** Comment marks take no room. */
        public boolean excludeComments;
        /** Number formats of fields are applied. */
        public boolean numberFormat = true;
        /** The text is being laid out inside a table. */
        public boolean inTableLayout;
        /** Compatibility: space after a paragraph is kept in cells. */
        public boolean afterParaSpacing = true;
        /** Compatibility: every font of a line takes the same height. */
        public boolean fontHeightEqual;
        /** Compatibility: line spacing follows the style. */
        public boolean lineSpacingStyle = true;
        /** Compatibility: list paragraphs follow the list style. */
        public boolean paraListStyle = true;
    }

    public final Settings settings = new Settings();

    /** Page settings of the view. */
    public static class PageAttr {
        /** The gap between pages; the page preview (PageView2) sets 10. */
        public int spacing;
    }

    public final PageAttr pageAttr = new PageAttr();
}
