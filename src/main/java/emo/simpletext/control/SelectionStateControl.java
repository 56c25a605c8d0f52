/*
 * Works out, for the current selection of the STWord held in word, which commands are enabled and
 * which character and paragraph formatting the selection shares, and passes each result to
 * setButtonState or to the state fields. updateIfReady takes the document read lock and runs
 * updateWPStatus. That method refreshes the cached document, style manager and selection through
 * updateFromDocument, fills the stateFlags array in updateSelectionFlags, and then calls the
 * button-group updaters, all of which read those flags. A caret is resolved by
 * updateSelectionState from the leaf and paragraph at one logical offset. A range goes through
 * setSelectTextFormat, which clears the state with resetState and lets walkLeaves feed each leaf
 * to updateLeafState for merging. One shared instance comes from getInstance, and dispose drops
 * the references it holds.
 */
package emo.simpletext.control;

import emo.editor.control.EditableObject;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.api.table.state.FTState;
import app.table.action.Disposable;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.doors.settings.AppSettings;
import emo.g.style.CharAttrs;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.shape.ShapeFinder;
import emo.system.ViewSettings;
import app.wp.control.ControlUtil;
import app.wp.control.WPStatusControl;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.util.Vector;

/**
 * Most formatting attributes are kept as a triple of value, Changed flag and Pending flag.
 * resetState sets Pending, and the first leaf merged by updateLeafState stores its value and
 * clears Pending. A later leaf with a different value writes a "mixed" marker (-1, an empty
 * string, null, false or Boolean.FALSE, depending on the type) and sets Changed, after which that
 * attribute is no longer compared.
 */
public class SelectionStateControl implements Disposable {
    /**
     * Shared instance created lazily by getInstance as a WPStatusControl; dispose clears the
     * fields of the object but leaves this reference in place.
     */
    public static SelectionStateControl instance;
    /**
     * Per-selection condition flags, indexed by the idx* fields and by viewTypeIndex; indices up
     * to idxTableMode (29) are written by updateSelectionFlags, so the array needs at least 30
     * entries before that method or any can* check runs.
     */
    protected boolean[] stateFlags;
    protected STWord word;
    protected Document2 document;
    protected STAttrStyleManager styleManager;
    /**
     * Caret or selection bounds copied from word by updateFromDocument; equal values mean a caret,
     * which switches updateSelectionText to the single-offset path.
     */
    protected long selectionStart;
    protected long selectionEnd;
    /**
     * Range list read by setSelectTextFormat: ranges[0] is the pair count and pair i sits at
     * indices 2i and 2i+1, so index 1 is never read.
     */
    protected long[] selectionArray;
    /**
     * Passed as the ranges argument of updateSelectionFlags, which hands it to hasHiddenRanges to
     * set the idxSpecialMode flag.
     */
    protected long[] selectionArray2;
    /**
     * Cached from word in updateFromDocument; updateWPStatus compares it with 12, 13 and 19 and
     * with the word-processor test in ContentTypeUtil.isWPType to pick which updates run.
     */
    protected int componentType;
    /**
     * -1 after resetState and when merged paragraphs disagree; otherwise the value from the style
     * manager for the first paragraph.
     */
    protected int chineseAlignType;
    protected boolean chineseAlignChanged;
    protected boolean chineseAlignPending;
    protected int paraLineSpaceType;
    protected float paraLineSpaceValue;
    /**
     * Position in stateFlags of the print-view flag (view type 2); it is never assigned here, so
     * it keeps the int default 0 and the flag lives at index 0.
     */
    protected int viewTypeIndex;
    protected boolean boldState;
    protected boolean boldChanged;
    protected boolean boldPending;
    protected boolean italicState;
    protected boolean italicChanged;
    protected boolean italicPending;
    /**
     * Font colour of the selection; null after resetState, and set back to null once two leaves
     * give different colour objects.
     */
    protected com.android.a.a.g fontColor;
    protected boolean fontColorChanged;
    protected boolean fontColorPending;
    protected com.android.a.a.g extraColor;
    protected boolean extraFlag;
    protected boolean extraPending;
    protected int fontColorScheme;
    protected boolean fontColorSchemeChanged;
    protected boolean fontColorSchemePending;
    /**
     * Boolean.FALSE stands for "no shading" when the leaf has no character shading and also marks
     * a mixed range; otherwise it holds what getShadingForeground returned.
     */
    protected Object shadingForeground;
    protected boolean shadingForegroundChanged;
    protected boolean shadingForegroundPending;
    /**
     * Same convention as shadingForeground: Boolean.FALSE for no border or mixed borders,
     * otherwise the border colour from getBorderColor.
     */
    protected Object borderColor;
    protected boolean borderColorChanged;
    protected boolean borderColorPending;
    /**
     * Shading background taken from the leaf at selectionStart only, by setSelectTextFormat and
     * updateCharAttrs, and not merged over the range.
     */
    protected com.android.a.a.g shadingBackground;
    protected boolean underlineTypeChanged;
    protected boolean underlineTypePending;
    protected com.android.a.a.g underlineColor;
    protected boolean paraLineSpaceChanged;
    protected boolean paraLineSpacePending;
    /**
     * Paragraph style name: null when the style manager returns none, an empty string once
     * paragraphs disagree.
     */
    protected String styleName;
    protected boolean styleNameChanged;
    protected boolean styleNamePending;
    protected int paraAlignType;
    protected boolean paraAlignChanged;
    protected boolean paraAlignPending;
    protected int paraLevel;
    protected boolean paraLevelChanged;
    protected boolean paraLevelPending;
    protected int direction;
    protected boolean directionChanged;
    protected boolean directionPending;
    protected String basedStyleName;
    protected boolean basedStyleChanged;
    protected boolean basedStylePending;
    /**
     * Character zoom: -1 after resetState and when leaves disagree.
     */
    protected float charZoom;
    protected boolean charZoomChanged;
    protected boolean charZoomPending;
    /**
     * Font name chosen by chooseFontName for the selected characters; resetState puts "Times New
     * Roman" here and a mixed range leaves an empty string.
     */
    protected String latinFontName;
    protected boolean latinFontChanged;
    protected boolean latinFontPending;
    /**
     * Font size in points: 10.5 after resetState, -1 when leaves disagree.
     */
    protected float fontSize;
    protected boolean fontSizeChanged;
    protected boolean fontSizePending;
    protected boolean capsAll;
    protected boolean capsAllChanged;
    protected boolean capsAllPending;
    protected boolean capsSmall;
    protected boolean capsSmallChanged;
    protected boolean capsSmallPending;
    protected boolean hidden;
    protected boolean hiddenChanged;
    protected boolean hiddenPending;
    /**
     * Becomes true once any merged leaf carries a revision, and stays true until resetState.
     */
    protected boolean revisionFlag;
    /**
     * Sticky across the scan: set once any paragraph has a special type other than -48 and 1, and
     * read by canEditSpecialPara to enable the special-paragraph commands.
     */
    protected boolean specialParaFlag;
    protected boolean emphasisMark;
    protected boolean emphasisMarkChanged;
    protected boolean emphasisMarkPending;
    protected boolean spareFlag;
    protected float spareSpacing;
    /**
     * Cleared at the start of each walkLeaves call when it is not null.
     */
    protected Vector leafBuffer;
    /**
     * Set true by updateWPStatus; while false, getFontNameForRange counts every leaf, including
     * those it would otherwise skip.
     */
    protected boolean selectionActive;
    /**
     * True after resetState, and cleared whenever updateLeafState merges a leaf;
     * setSelectTextFormat uses a still-true value to fall back to reading the attributes at
     * selectionStart.
     */
    protected boolean textChanged;
    /**
     * Enables console tracing in walkLeaves, toLogicalOffset and updateSelectionText.
     */
    protected boolean debugEnabled;
    /**
     * Enables the elapsed-time prints around updateWPStatus and setSelectTextFormat, using
     * startTime and endTime.
     */
    protected boolean timingEnabled;
    protected long startTime;
    protected long endTime;
    /**
     * Bit set maintained through BitUtil; isUpdateSuspended reports true whenever any bit is set.
     */
    private int bitFlags;
    protected boolean underlineColorChanged;
    protected boolean underlineColorPending;
    protected boolean strikeDouble;
    protected boolean strikeDoubleChanged;
    protected boolean strikeDoublePending;
    protected boolean strikeSingle;
    protected boolean strikeSingleChanged;
    protected boolean strikeSinglePending;
    protected boolean superscript;
    protected boolean superscriptChanged;
    protected boolean superscriptPending;
    protected boolean subscript;
    protected boolean subscriptChanged;
    protected boolean subscriptPending;
    protected boolean decorated;
    protected boolean decoratedChanged;
    protected boolean decoratedPending;
    protected boolean decorateFlag4;
    protected boolean decorateFlag4Changed;
    protected boolean decorateFlag4Pending;
    protected boolean decorateFlag8;
    protected boolean decorateFlag8Changed;
    protected boolean decorateFlag8Pending;
    protected boolean decorateFlag23;
    protected boolean decorateFlag23Changed;
    protected boolean decorateFlag23Pending;
    /**
     * Positions in stateFlags for each condition; positions 19, 22 and 23 have no name here, and
     * the fields are not final, so the layout can be changed per instance.
     */
    protected int idxView1 = 1;
    protected int idxMultiSelect = 2;
    protected int idxMode3 = 3;
    protected int idxParaType4 = 4;
    protected int idxParaType5 = 5;
    protected int idxParaType6 = 6;
    protected int idxParaType7 = 7;
    protected int idxParaType8 = 8;
    protected int idxDiagonal = 9;
    protected int idxCellA = 10;
    protected int idxCellB = 11;
    protected int idxCellC = 12;
    protected int idxCellD = 13;
    protected int idxTable = 14;
    protected int idxOther15 = 15;
    protected int idxFlag16 = 16;
    protected int idxFlag17 = 17;
    protected int idxSpan = 18;
    protected int idxFlag20 = 20;
    protected int idxFlag21 = 21;
    /**
     * Read-only flag for the selection, written from isSameFootOrEndNote and tested by most edit,
     * cut and paste checks.
     */
    public int idxReadOnly = 24;
    /**
     * Mirrors word.isMultiSelectMode() after updateSelectionFlags; nearly every can* check returns
     * false while it is set.
     */
    public int idxMultiSelectMode = 25;
    protected int idxSpecialMode = 26;
    protected int idxLocked = 27;
    protected int idxHeader = 28;
    protected int idxTableMode = 29;
    protected int idxFlag30 = 30;
    protected int idxFlag31 = 31;
    protected int idxFlag32 = 32;
    protected int idxFlag33 = 33;
    protected int idxFlag34 = 34;
    protected int idxFlag35 = 35;
    protected int idxFlag36 = 36;
    protected int idxFlag37 = 37;
    protected int idxFlag38 = 38;
    protected int idxFlag39 = 39;
    /**
     * -1 means no single underline type, both initially and after a mixed range.
     */
    protected int underlineType = -1;
    /**
     * View settings singleton, refreshed by updateFromDocument and dropped by dispose.
     */
    protected ViewSettings systemState = ViewSettings.instance;

    private void applyWordState(STWord word, int type, boolean flag) {
    }

    private boolean isSpecialLeaf(Paragraph element) {
        return false;
    }

    private boolean hasHiddenRanges(long[] arr) {
        return false;
    }

    private boolean canApplyLayout() {
        return true;
    }

    private boolean isUnlocked() {
        // Only the locked-cell flag matters here; read-only and multi-select do not disable the
        // command this governs.
        return !this.stateFlags[this.idxLocked];
    }

    /**
     * Multi-select in any of its two forms blocks table-cell editing; outside table mode, or with
     * no table at selectionStart, editing is allowed. In a protected table only a caret passes, so
     * a caret at 40 passes while a range 40–45 fails.
     */
    private boolean canEditTableCell() {
        if (this.stateFlags[this.idxMultiSelectMode] || this.word.isMultiSelectMode() || this.stateFlags[this.idxMultiSelect]) {
            return false;
        }
        if (!this.stateFlags[this.idxTableMode]) {
            return true;
        }
        TableModel t = TableUtils.getTableContaining(this.selectionStart, this.document);
        if (t == null) {
            return true;
        }
        return !t.getTableAttr().isProtected() || this.selectionStart == this.selectionEnd;
    }

    private boolean canEditFrame() {
        return true;
    }

    private boolean canEditRuler() {
        return true;
    }

    /**
     * Font commands are off inside span (type 1) or -48 special paragraphs, in any of the four
     * cell selection kinds, in multi-select mode or in a locked cell.
     */
    private boolean canEditFont() {
        return !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxTable] && !this.stateFlags[this.idxSpan] && !this.stateFlags[this.idxCellA] && !this.stateFlags[this.idxCellC] && !this.stateFlags[this.idxCellB] && !this.stateFlags[this.idxCellD] && !this.stateFlags[this.idxLocked];
    }

    private boolean isCharStyleOn() {
        return false;
    }

    private boolean isParaStyleOn() {
        return false;
    }

    /**
     * Same exclusions as canEditFont plus the read-only flag, so footnote or endnote ranges that
     * isSameFootOrEndNote marks read-only also block paragraph commands.
     */
    private boolean canEditParagraph() {
        return !this.stateFlags[this.idxTable] && !this.stateFlags[this.idxSpan] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxCellD] && !this.stateFlags[this.idxCellC] && !this.stateFlags[this.idxCellA] && !this.stateFlags[this.idxCellB] && !this.stateFlags[this.idxLocked];
    }

    private boolean isExtraModeOn() {
        return false;
    }

    private boolean canEditSpacing() {
        return true;
    }

    /**
     * Only for area type 0 (idxParaType4) does the section at selectionStart matter: a grid type
     * of 3 or a draft type of 1 disables alignment regardless of the lock flag.
     */
    private boolean canEditAlignment() {
        if (this.stateFlags[this.idxParaType4]) {
            short[] attrs = this.document.getSection(this.selectionStart).getAttributes(this.document);
            STAttrStyleManager manager = this.styleManager;
            int doctype = manager.getGridType(manager.getSectionGrid(attrs));
            int draftType = this.styleManager.getDraftType(attrs);
            if (doctype == 3 || draftType == 1) {
                return false;
            }
        }
        return !this.stateFlags[this.idxLocked];
    }

    /**
     * Gates the border and shading commands; they stay off inside a type-1 special paragraph or a
     * locked cell.
     */
    private boolean canEditOutsideSpan() {
        return !this.stateFlags[this.idxSpan] && !this.stateFlags[this.idxLocked];
    }

    /**
     * True when all 21 listed Changed flags are set, meaning every one of these attributes is
     * already mixed and scanning more leaves cannot change them; setSelectTextFormat stops its
     * range loop on it. The font name, zoom, level, direction and border triples are not part of
     * the test.
     */
    private boolean isAllStatesSet() {
        return this.paraLineSpaceChanged && this.paraAlignChanged && this.styleNameChanged && this.fontColorChanged && this.strikeDoubleChanged && this.emphasisMarkChanged && this.strikeSingleChanged && this.fontSizeChanged && this.boldChanged && this.italicChanged && this.underlineTypeChanged && this.underlineColorChanged && this.superscriptChanged && this.subscriptChanged && this.decoratedChanged && this.decorateFlag4Changed && this.decorateFlag8Changed && this.decorateFlag23Changed && this.capsAllChanged && this.capsSmallChanged && this.hiddenChanged;
    }

    private void logCaretState() {
    }

    /**
     * Creates the subclass WPStatusControl on first use and returns that same object on every
     * later call, with no locking around the check.
     */
    public static SelectionStateControl getInstance() {
        if (instance == null) {
            instance = new WPStatusControl();
        }
        return instance;
    }

    private void updateSpanButtons() {
        // Both commands share one enable state, so they switch together.
        boolean enabled = this.canEditOutsideSpan();
        this.setButtonState(445, enabled);
        this.setButtonState(312, enabled);
    }

    private void updateWholeSelectionButtons() {
        // One test drives seven commands; command 365 alone uses the diagonal-cell check instead.
        boolean enabled = this.canEditWholeSelection();
        this.setButtonState(360, enabled);
        this.setButtonState(361, enabled);
        this.setButtonState(362, enabled);
        this.setButtonState(363, enabled);
        this.setButtonState(365, this.canEditDiagonalSelection());
        this.setButtonState(349, enabled);
        this.setButtonState(350, enabled);
        this.setButtonState(351, enabled);
    }

    private void updateNoteButtons() {
        // Disabled in area types 3 and 4, the footnote and endnote areas that isSameFootOrEndNote
        // also tests.
        this.setButtonState(9, !this.stateFlags[this.idxParaType7] && !this.stateFlags[this.idxParaType8]);
    }

    /**
     * Each command gets the result of its own check; all of them read stateFlags, so
     * updateSelectionFlags must already have run for this selection.
     */
    private void updateParagraphButtons() {
        this.setButtonState(138, this.isUnlocked());
        this.setButtonState(139, this.canEditSpan());
        this.setButtonState(818, this.canEditSectionRange());
        this.setSpecialParaButtons(this.canEditSpecialPara());
        this.setButtonState(141, this.canEditNonContainer());
        this.setButtonState(150, this.canApplyLayout());
        this.setButtonState(155, this.canEditRuler());
        this.setButtonState(156, this.canEditTableCell());
        this.setButtonState(292, this.canEditTableCell());
        this.setButtonState(157, this.canEditFrame());
        this.setButtonState(158, this.isCharStyleOn());
        this.setButtonState(160, this.canEditTextInTable());
        this.setButtonState(578, this.isParaStyleOn());
        boolean paragraphEditable = this.canEditParagraph();
        this.setButtonState(143, paragraphEditable);
        this.setButtonState(144, paragraphEditable);
        this.setButtonState(583, this.isExtraModeOn());
        this.setButtonState(142, this.canEditSpacing());
    }

    private void updateStatusBar() {
        // Also asks the word's status control to refresh itself after the two enable states are
        // set.
        this.setButtonState(166, this.canEditFont());
        this.setButtonState(163, true);
        this.word.getStatusControl().updateStatus(this.word);
    }

    private boolean isStylePanelOpen() {
        return false;
    }

    private boolean hasCopyableSelection() {
        // A caret (start equals end) is never copyable; a range is copyable unless the cell is
        // locked.
        if (this.selectionStart != this.selectionEnd) {
            return !this.stateFlags[this.idxLocked];
        }
        return false;
    }

    private boolean hasCuttableSelection() {
        // Cutting additionally needs a writable selection, so a read-only footnote range can be
        // copied but not cut.
        return this.selectionStart != this.selectionEnd && !this.stateFlags[this.idxLocked] && !this.stateFlags[this.idxReadOnly];
    }

    private boolean canEditOutline() {
        return true;
    }

    private boolean canEditWithoutInk() {
        // Depends on the view's ink-mark mode as well as on multi-select.
        return !this.word.getMediator().getView().isInkMark() && !this.stateFlags[this.idxMultiSelectMode];
    }

    private boolean canEditUnlocked() {
        return !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    private boolean canEditWritable() {
        return !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked] && !this.stateFlags[this.idxReadOnly];
    }

    /**
     * Lock wins; otherwise the result is the sticky specialParaFlag gathered while merging
     * paragraphs.
     */
    private boolean canEditSpecialPara() {
        if (this.stateFlags[this.idxLocked]) {
            return false;
        }
        return this.specialParaFlag;
    }

    private void setButtonState(int index, boolean isEnabled) {
    }

    private void setSpecialParaButtons(boolean isEnabled) {
        // The five special-paragraph commands always share one enable state.
        this.setButtonState(140, isEnabled);
        this.setButtonState(310, isEnabled);
        this.setButtonState(313, isEnabled);
        this.setButtonState(314, isEnabled);
        this.setButtonState(311, isEnabled);
    }

    private void setTextDirection(int type) {
    }

    private void onRangeChanged(long startOffset, long endOffset) {
    }

    /**
     * Merges the formatting of every leaf that starts before end into the state fields, starting
     * from the leaf that holds start; setSelectTextFormat calls it once per range, after
     * resetState.
     */
    private void walkLeaves(long start, long end) {
        // With line spacing, alignment, style name and level all already mixed, the range is
        // skipped without visiting any leaf.
        if (this.paraLineSpaceChanged && this.paraAlignChanged && this.styleNameChanged && this.paraLevelChanged) {
            return;
        }
        ElementCursor pos1 = this.document.getLeafPath(start);
        // No leaf path at start means there is nothing to merge for this range.
        if (pos1 == null) {
            return;
        }
        Paragraph pa1 = pos1.getLeaf();
        Vector buffer = this.leafBuffer;
        if (buffer != null) {
            buffer.clear();
        }
        ElementCursor prevPos = pos1;
        int paraCount = 0;
        int leafCount;
        // Caps bound the walk on huge selections: it stops at the first leaf starting at or after
        // end, once more than 10000 paragraph starts have been counted, or after 50001 leaves
        // (leafCount 0 to 50000).
        for (leafCount = 0; pos1 != null && pos1.getStartOffset() < end && paraCount <= 10000 && leafCount <= 50000; leafCount++) {
            if (this.debugEnabled && pos1 != null) {
                String aisaName = this.styleManager.getAsiaName(pos1.getLeaf());
                String latinName = this.styleManager.getLatinName(pos1.getLeaf());
                System.out.print("\nleaf[" + leafCount + "]: " + pos1.getStartOffset() + "--" + pos1.getEndOffset() + "  aisaName: " + aisaName + " latinName: " + latinName);
            }
            Paragraph leaf = pos1.getLeaf();
            Paragraph para = pos1.element;
            boolean isParagraphContinue;
            // Paragraph attributes are merged only for the first leaf of the walk and for leaves
            // that begin their paragraph. Example: leaves 20–50 and 50–70, with start 25: 20–50 is
            // the first leaf and counts, and 50–70 counts if its paragraph starts at 50.
            if (pa1 != leaf && para.getStartOffset(this.document) != pos1.getStartOffset()) {
                isParagraphContinue = false;
            } else {
                isParagraphContinue = true;
            }
            if (isParagraphContinue) {
                ++paraCount;
            }
            // updateLeafState returns true once all 21 tracked character and paragraph attributes
            // are mixed, so the walk ends there.
            if (this.updateLeafState(para, isParagraphContinue, leaf, pos1, start, end, false)) {
                return;
            }
            // prevPos keeps the last non-null cursor so that it can be handed back to the
            // ElementCursor pool after the loop.
            pos1 = pos1.next();
            if (pos1 != null) {
                prevPos = pos1;
            }
        }
        ElementCursor.recycle(prevPos);
        // Debug output only: prints how many paragraphs and leaves were visited and whether the
        // caps stopped the walk.
        if (this.debugEnabled) {
            String s = null;
            String s1 = null;
            if (paraCount == 10000) {
                s = "\n para遍历个数 " + paraCount + " 没有全部遍历";
            } else if (paraCount >= 10000) {
                s = null;
            } else {
                s = "\n para遍历个数 " + paraCount + " 全部遍历";
            }
            if (leafCount >= 50000) {
                s1 = "\n leaf遍历个数 " + leafCount + " 没有全部遍历";
            } else if (leafCount < 50000) {
                s1 = "\n leaf遍历个数 " + leafCount + " 全部遍历";
            }
            System.out.println("" + s + s1);
        }
    }

    /**
     * Returns true outside table mode or when no table contains selectionStart; in a protected
     * table only a caret qualifies. Table (-48), span, multi-select mode and lock make it false
     * before the table is looked at.
     */
    public boolean canEditTableRow() {
        boolean stats = false;
        if (!this.stateFlags[this.idxTable] && !this.stateFlags[this.idxSpan] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked]) {
            if (!this.stateFlags[this.idxTableMode]) {
                return true;
            }
            TableModel t = TableUtils.getTableContaining(this.selectionStart, this.document);
            if (t == null) {
                return true;
            }
            if (!t.getTableAttr().isProtected() || this.selectionStart == this.selectionEnd) {
                stats = true;
            }
        }
        return stats;
    }

    public boolean isWritable() {
        return !this.stateFlags[this.idxReadOnly];
    }

    /**
     * Blocks all four cell-selection kinds plus read-only, multi-select mode and lock;
     * canApplyOutsideCells below applies the same test.
     */
    protected boolean canEditOutsideCells() {
        return !this.stateFlags[this.idxCellA] && !this.stateFlags[this.idxCellC] && !this.stateFlags[this.idxCellB] && !this.stateFlags[this.idxCellD] && !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean isSingleSelection() {
        return !this.stateFlags[this.idxMultiSelectMode];
    }

    protected boolean canApplyOutsideCells() {
        return !this.stateFlags[this.idxCellA] && !this.stateFlags[this.idxCellC] && !this.stateFlags[this.idxCellB] && !this.stateFlags[this.idxCellD] && !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canFormatSelection() {
        return !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canEditSingle() {
        return !this.stateFlags[this.idxMultiSelectMode];
    }

    protected boolean canEditWritableSingle() {
        return !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canEditCellsWritable() {
        return !this.stateFlags[this.idxCellA] && !this.stateFlags[this.idxCellC] && !this.stateFlags[this.idxCellB] && !this.stateFlags[this.idxCellD] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canEditOutsideCellRange() {
        return !this.stateFlags[this.idxCellA] && !this.stateFlags[this.idxCellC] && !this.stateFlags[this.idxCellB] && !this.stateFlags[this.idxCellD] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canInsertOutsideTable() {
        // The header flag comes from FTControlUtil.isDiagonalHeader and only excludes insertion,
        // copy and the outside-diagonal commands.
        return !this.stateFlags[this.idxSpan] && !this.stateFlags[this.idxTable] && !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxLocked] && !this.stateFlags[this.idxHeader];
    }

    protected boolean canEditDiagonal() {
        // A caret inside a diagonal cell disables the command only when the diagonal flag
        // (selection type 0 or 1) is set.
        if (this.stateFlags[this.idxDiagonal] && FTControlUtil.isInsideDiagonalCell(this.word, this.selectionStart)) {
            return false;
        }
        return !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canInsertOutsideSpan() {
        return !this.stateFlags[this.idxMultiSelect] && !this.stateFlags[this.idxSpan] && !this.stateFlags[this.idxTable] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canModifySelection() {
        return !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canEditOutsideDiagonal() {
        if (this.stateFlags[this.idxDiagonal] && FTControlUtil.isInsideDiagonalCell(this.word, this.selectionStart)) {
            return false;
        }
        // Net effect: true only when the cell is not locked, the selection is not read-only, it is
        // not in a diagonal header, and the diagonal-cell test above passed.
        if (!this.stateFlags[this.idxLocked] || !AppSettings.isLoggingEnabled()) {
            if (!this.stateFlags[this.idxReadOnly]) {
                return !this.stateFlags[this.idxLocked] && !this.stateFlags[this.idxHeader];
            }
        }
        return false;
    }

    protected boolean canCompile() {
        return !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    public boolean canCopy() {
        // Copy here also excludes idxMultiSelect (draft section) and idxFlag17, which
        // updateSelectionFlags always clears.
        return !this.stateFlags[this.idxMultiSelect] && !this.stateFlags[this.idxFlag17] && !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked] && !this.stateFlags[this.idxReadOnly] && !this.stateFlags[this.idxHeader];
    }

    public boolean canEditDiagonalCell() {
        if (!this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked] && !this.stateFlags[this.idxHeader]) {
            // A diagonal cell only matters when the diagonal flag is set; otherwise multi-select
            // mode, lock and header decide.
            return !this.stateFlags[this.idxDiagonal] || !FTControlUtil.isInsideDiagonalCell(this.word, this.selectionStart);
        }
        return false;
    }

    public boolean isFeatureSupported() {
        return false;
    }

    public boolean canPaste() {
        return !this.stateFlags[this.idxMultiSelectMode] && !this.stateFlags[this.idxLocked];
    }

    protected boolean canEditDiagonalSelection() {
        // Unlike canEditDiagonal, this tests the table-mode flag before checking the diagonal cell
        // at selectionStart.
        if (this.stateFlags[this.idxTableMode] && FTControlUtil.isInsideDiagonalCell(this.word, this.selectionStart)) {
            return false;
        }
        return !this.stateFlags[this.idxLocked];
    }

    protected boolean canEditWholeSelection() {
        // A locked cell still allows these commands when AppSettings reports logging disabled.
        return !this.stateFlags[this.idxMultiSelectMode] && (!this.stateFlags[this.idxLocked] || !AppSettings.isLoggingEnabled());
    }

    protected boolean canEditInput() {
        return !this.stateFlags[this.idxLocked];
    }

    protected boolean canEditAll() {
        return this.canEditDiagonalCell();
    }

    protected boolean canEditOutsideHeader() {
        return !this.stateFlags[this.idxHeader];
    }

    protected boolean canEditNonContainer() {
        return !this.stateFlags[this.idxMultiSelect] && !this.stateFlags[this.idxLocked];
    }

    /**
     * The boolean is the followed-hyperlink flag computed by callers from
     * getHyperLink(...).isModified().
     */
    public float getFontSizeFromAttrs(short[] result, short[] t, boolean hyper) {
        return this.styleManager.getFontSize(result, t, hyper);
    }

    /**
     * Boolean.FALSE, not null, marks "no shading", matching the marker used when merged leaves
     * disagree.
     */
    protected Object getShadingForegroundObj(short[] shading) {
        if (shading == null) {
            return Boolean.FALSE;
        }
        return this.styleManager.getShadingForeground(shading);
    }

    /**
     * Picks the font name the characters in chars would render with. Mode 1 reads the united names
     * from the character attributes alone; any other mode resolves each name through character
     * attributes, paragraph attributes and the link flag. updateLeafState compares the two modes
     * to detect a mismatch.
     */
    protected String chooseFontName(Document2 doc, short[] charAttrs, short[] paraAttrs, boolean followed, char[] chars, int mode) {
        String latinName;
        String asiaName;
        String complexName;
        if (mode == 1) {
            latinName = this.styleManager.getUnitedLatinFontName(charAttrs);
            asiaName = this.styleManager.getUnitedAsiaFontName(charAttrs);
            complexName = this.styleManager.getComplexTextName(charAttrs);
        } else {
            latinName = this.styleManager.getLatinName(charAttrs, paraAttrs, followed);
            asiaName = this.styleManager.getAsiaName(charAttrs, paraAttrs, followed);
            complexName = this.styleManager.getComplexTextName(charAttrs, paraAttrs, followed);
        }
        // An empty string stands for "no single font": either the characters' script differs from
        // the attributes' far-east setting while the Asian and Latin names differ, or there are no
        // characters.
        if (!ContentTypeUtil.isSameScript(chars, this.styleManager.isFarEastScript(charAttrs, paraAttrs, followed)) && !asiaName.equals(latinName) || chars == null
                || chars.length == 0) {
            return "";
        }
        char ch = chars[0];
        // Stops at the first character that isLatinChar rejects. For "ab中" ch ends on '中' and the
        // far-east test decides; for "abc" every character passes, so ch is 'c' and the Latin name
        // is returned.
        for (int i = 0; i < chars.length; i++) {
            ch = chars[i];
            if (!ContentTypeUtil.isLatinChar(ch)) {
                break;
            }
        }
        if (ContentTypeUtil.isLatinChar(ch)) {
            return latinName;
        }
        // The far-east test gets 1 for word-processor documents and 0 for the others, from the
        // document's content type.
        if (FontNameUtil.isFarEastChar(ch, this.styleManager.isFarEastScript(charAttrs, paraAttrs, followed), ContentTypeUtil.isWPType(doc.getContentType()) ? 1 : 0)) {
            return asiaName;
        }
        if (FontNameUtil.isComplexScript(ch)) {
            return complexName;
        }
        return latinName;
    }

    /**
     * Refreshes every cached reference from word; callers such as updateWPStatus and isSpecialPara
     * run it first so the later reads see the current document and selection.
     */
    public void updateFromDocument() {
        this.document = this.word.getDocument();
        this.styleManager = this.document.getAttributeStyleManager();
        this.selectionStart = this.word.getSelectionStart();
        this.selectionEnd = this.word.getSelectionEnd();
        this.selectionArray = this.word.getSelectionArray();
        this.selectionArray2 = this.word.getSelectionArray2();
        this.componentType = this.word.getComponentType();
        this.systemState = ViewSettings.instance;
    }

    public void setBitFlag(int index, boolean value) {
        this.bitFlags = BitUtil.setBit(this.bitFlags, index, value);
    }

    /**
     * Caret path: clears the state, then fills the character fields from the leaf and the
     * paragraph fields from the paragraph at offset. Character attributes need both a leaf and a
     * paragraph, and onCleared runs even when neither is found.
     */
    public void updateSelectionState(long offset) {
        this.resetState();
        Paragraph leaf = this.document.getLeaf(offset);
        Paragraph paragraph = this.document.getParagraph(offset);
        if (paragraph != null) {
            short[] paraAttrs = paragraph.getAttributes(this.document);
            if (leaf != null) {
                short[] leafAttrs = leaf.getAttributes(this.document);
                FileLink hyperLink = this.styleManager.getHyperLink(leaf);
                this.updateCharAttrs(leafAttrs, paraAttrs, offset, hyperLink != null && hyperLink.isModified());
            }
            this.updateParaAttrs(paraAttrs, offset);
        }
        this.onCleared();
    }

    public void applyViewType(STWord s, int type) {
    }

    public void setStatusText(String text) {
    }

    public void setFlagBool(boolean flag) {
    }

    /**
     * Fills stateFlags for the current selection; the can* checks and isSameFootOrEndNote read
     * these flags, so this must run before any button update.
     */
    public void updateSelectionFlags(long[] ranges, long start, long end) {
        this.stateFlags[this.idxTableMode] = false;
        // ControlUtil.getAreaType(start) values 0 to 4 each set one of idxParaType4..8, and any
        // other value leaves all five false.
        int areaType = ControlUtil.getAreaType(start);
        this.stateFlags[this.viewTypeIndex] = this.isPrintView();
        this.stateFlags[this.idxView1] = this.isNormalView();
        this.stateFlags[this.idxMultiSelect] = this.isInDraftSection();
        this.stateFlags[this.idxMode3] = this.isWebView();
        boolean[] flags = this.stateFlags;
        flags[this.idxParaType4] = areaType == 0;
        flags[this.idxParaType5] = areaType == 1;
        flags[this.idxParaType6] = areaType == 2;
        flags[this.idxParaType7] = areaType == 3;
        flags[this.idxParaType8] = areaType == 4;
        // With the table-mode flag set, the cell flags come from the table selection type: 0 or 1
        // set the diagonal flag, and type 5 sets all four cell flags at once. Otherwise every
        // cell, lock and header flag is cleared, so flags from a previous selection do not
        // persist.
        if (flags[this.idxTableMode]) {
            int selectionType = FTControlUtil.getSelectionType(this.word, (byte) 0);
            boolean[] tableFlags = this.stateFlags;
            tableFlags[this.idxDiagonal] = selectionType == 0 || selectionType == 1;
            tableFlags[this.idxCellA] = selectionType == 6 || selectionType == 5 || selectionType == 8;
            tableFlags[this.idxCellB] = selectionType == 2 || selectionType == 5;
            tableFlags[this.idxCellC] = selectionType == 3 || selectionType == 5;
            tableFlags[this.idxCellD] = selectionType == 4 || selectionType == 5;
            tableFlags[this.idxLocked] = TableUtils.isLockedCell(start, this.document);
            this.stateFlags[this.idxHeader] = FTControlUtil.isDiagonalHeader(this.word, start);
        } else {
            flags[this.idxDiagonal] = false;
            flags[this.idxCellA] = false;
            flags[this.idxCellB] = false;
            flags[this.idxCellC] = false;
            flags[this.idxCellD] = false;
            flags[this.idxLocked] = false;
            flags[this.idxHeader] = false;
        }
        // Paragraph special type -48 at start sets idxTable and type 1 sets idxSpan, through
        // isParaSpecialNeg48 and isParaSpecialOne.
        this.stateFlags[this.idxTable] = this.isParaSpecialNeg48(start, end);
        this.stateFlags[this.idxOther15] = this.getDocumentMode() == 1;
        boolean[] flags1 = this.stateFlags;
        flags1[this.idxFlag16] = false;
        flags1[this.idxFlag17] = false;
        flags1[this.idxSpan] = this.isParaSpecialOne(start, end);
        boolean[] flags2 = this.stateFlags;
        flags2[this.idxFlag20] = false;
        // isSameFootOrEndNote reads idxParaType7 and idxParaType8, which were written above, so
        // this line has to stay after the area-type block.
        flags2[this.idxReadOnly] = this.isSameFootOrEndNote(start, end);
        this.stateFlags[this.idxMultiSelectMode] = this.word.isMultiSelectMode();
        this.stateFlags[this.idxSpecialMode] = this.hasHiddenRanges(ranges);
    }

    public void applyShapes(EditableObject[] arr, int index) {
    }

    public void applyItems(TextEditor[] arr) {
    }

    /**
     * Caret-only paragraph update: values are stored directly, with no Pending or Changed
     * bookkeeping, so the last call wins. A null array leaves the fields as resetState set them.
     */
    public void updateParaAttrs(short[] a2, long startOffset) {

        if (a2 == null) {
            return;
        }

        int chineseAlign = this.styleManager.getChineseAlignType(a2);
        int paraAlign = this.styleManager.getParaAlignType(a2);
        int dir = this.styleManager.getDirection(a2);
        STAttrStyleManager sastyleManager = this.styleManager;
        String name1 = sastyleManager.getStyleName(sastyleManager.getBasedStyle(a2));

        // specialParaFlag is sticky; once true, later paragraphs are not checked.
        if (!this.specialParaFlag) {
            int specialParaType = this.styleManager.getParaSpecialType(a2);
            this.specialParaFlag = specialParaType != -48 && specialParaType != 1;
        }

        this.chineseAlignType = chineseAlign;
        this.paraAlignType = paraAlign;
        this.direction = dir;
        this.styleName = name1;

        int y1 = this.styleManager.getParaLineSpaceType(a2);
        float y2 = this.styleManager.getParaLineSpaceValue(a2);
        this.paraLineSpaceType = y1;
        this.paraLineSpaceValue = y2;

        // paraLevel is read from the paragraph at selectionStart, not from a2.
        this.paraLevel = this.styleManager.getParaLevel(this.document.getParagraph(this.selectionStart).getAttributes());

    }

    /**
     * Fills the character fields for one position. Most values come from the word's input
     * attributes (arrs3), resolved against the paragraph attributes a3 and that array's own link
     * flag; the decoration type and character size come from the leaf attributes a2. Both arrays
     * must be non-null.
     */
    public void updateCharAttrs(short[] a2, short[] a3, long startOffset, boolean flag) {
        if (a2 == null || a3 == null) {
            return;
        }

        SimpleAttributeSet inputAttributes = (SimpleAttributeSet) this.word.getInputAttributes();
        STAttrStyleManager sastyleManager = this.styleManager;
        sastyleManager.getStyleName(sastyleManager.getBasedStyle(a2));
        this.styleManager.getFontSize(a2, a3, flag);
        this.styleManager.getLatinName(a2, a3, flag);
        this.styleManager.getAsiaName(a2, a3, flag);
        this.styleManager.getComplexTextName(a2, a3, flag);
        this.styleManager.isBold(a2, a3, flag);
        this.styleManager.isItalic(a2, a3, flag);
        this.styleManager.getUnderlineType(a2, a3, flag);
        this.styleManager.getUnderlineColor(a2, a3, flag);
        this.styleManager.getFontColor(a2, a3, flag);
        short[] arrs2 = this.styleManager.getCharShading(a2, a3, flag);
        this.getBorderObj(a2, a3, flag);
        this.getShadingForegroundObj(arrs2);
        this.getShadingBackgroundObj(arrs2);
        this.styleManager.getStrikeType(a2, a3, flag);
        this.styleManager.getScriptType(a2, a3, flag);
        int g15 = this.styleManager.getDecorateType(a2, a3, flag);
        int charSized = CharAttrs.getCharSize(this.styleManager, a2) > 0 ? 1 : 0;
        this.styleManager.getCapsType(a2, a3, flag);
        this.styleManager.isHidden(a2, a3, flag);
        this.styleManager.getCharZoom(a2, a3, flag);
        this.styleManager.hasEmphasisMark(a2, a3, flag);
        // A complex-script character at startOffset makes bold, italic and size use their
        // complex-text getters.
        char char1 = this.document.getChar(startOffset);
        boolean b5 = FontNameUtil.isComplexScript(char1);
        this.word.getInputAttrManager().isAttrChanged();

        short[] arrs3 = inputAttributes.getAttributes(this.document);
        FileLink hyperLink = this.styleManager.getHyperLink(inputAttributes);
        boolean inputFollowed;
        if (hyperLink != null && hyperLink.isModified()) {
            inputFollowed = true;
        } else {
            inputFollowed = false;
        }
        // Each removeAttr strips one key from the input attribute array just before the getter
        // that follows reads that array.
        AttributeUtils.removeAttr(arrs3, 106);
        String latinName = this.styleManager.getLatinName(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, 107);
        String asiaName = this.styleManager.getAsiaName(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, 108);
        String complexName = this.styleManager.getComplexTextName(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -306);
        STAttrStyleManager boldManager = this.styleManager;
        boolean b7 = b5 ? boldManager.isBoldComplexText(arrs3, a3, inputFollowed) : boldManager.isBold(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -305);
        STAttrStyleManager italicManager = this.styleManager;
        boolean b8 = b5 ? italicManager.isItalicComplexText(arrs3, a3, inputFollowed) : italicManager.isItalic(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -304);
        STAttrStyleManager sizeManager = this.styleManager;
        float v2 = b5 ? sizeManager.getFontSizeComplexText(arrs3, a3, inputFollowed)
                : sizeManager.getFontSize(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -303);
        com.android.a.a.g color = this.styleManager.getFontColor(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, 51);
        Object border = this.getBorderObj(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, 62);
        Object foreground = this.getShadingForegroundAt(arrs3, a3, inputFollowed);
        com.android.a.a.g background = this.getShadingBackgroundAt(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -301);
        int k2 = this.styleManager.getUnderlineType(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -299);
        com.android.a.a.g v23 = this.styleManager.getUnderlineColor(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -298);
        int k5 = this.styleManager.getStrikeType(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -297);
        this.styleManager.getScriptType(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -297);
        int k6 = this.styleManager.getScriptType(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -279);
        int k8 = this.styleManager.hasEmphasisMark(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -295);
        int g16 = this.styleManager.getCapsType(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -294);
        boolean isHidden2 = this.styleManager.isHidden(arrs3, a3, inputFollowed);
        AttributeUtils.removeAttr(arrs3, -290);
        float k7 = this.styleManager.getCharZoom(arrs3, a3, inputFollowed);
        STAttrStyleManager styleNameManager = this.styleManager;
        String x1 = styleNameManager.getStyleName(styleNameManager.getBasedStyle(arrs3));

        // Strike type 2 is double and 1 single; script type 1 is superscript and 2 subscript.
        // Decorate type 1 or 3, or any positive character size, counts as decorated, while 2 or 3
        // sets decorateFlag23. Caps type 1 is all caps and 2 small caps.
        this.strikeDouble = k5 == 2;
        this.strikeSingle = k5 == 1;
        this.superscript = k6 == 1;
        this.subscript = k6 == 2;
        this.decorated = g15 == 1 || g15 == 3 || charSized != 0;
        this.decorateFlag23 = g15 == 2 || g15 == 3;
        this.decorateFlag4 = g15 == 4;
        this.decorateFlag8 = g15 == 8;
        this.capsAll = g16 == 1;
        this.capsSmall = g16 == 2;
        this.hidden = isHidden2;
        this.emphasisMark = k8 == 1;
        // The font name is picked per character from the leaf and paragraph attributes, using the
        // three names read from the input attributes.
        this.latinFontName = ContentTypeUtil.getFontNameForChar(this.document, char1, a2, a3, flag, latinName, asiaName, complexName);
        this.fontSize = v2;
        this.boldState = b7;
        this.italicState = b8;
        this.underlineType = k2;
        this.underlineColor = v23;
        this.fontColor = color;
        this.shadingForeground = foreground;
        this.borderColor = border;
        this.shadingBackground = background;
        this.basedStyleName = x1;
        this.charZoom = k7;
    }

    public boolean hasBitFlag(int index) {
        return BitUtil.isBitSet(this.bitFlags, index);
    }

    /**
     * Enables the commands that need hasDiffRange, and a large block that needs the selection to
     * be outside a draft section (idxMultiSelect). Command 217 needs both; the returned value is
     * the hasDiffRange result.
     */
    protected boolean updateStateFlags(long startOffset, long endOffset) {
        boolean b = this.hasDiffRange(startOffset, endOffset);
        boolean st7 = !this.stateFlags[this.idxMultiSelect];
        this.setButtonState(820, b);
        this.setButtonState(191, b);
        this.setButtonState(569, b);
        this.setButtonState(291, st7);
        this.setButtonState(510, st7);
        this.setButtonState(192, st7);
        this.setButtonState(193, st7);
        this.setButtonState(194, st7);
        this.setButtonState(195, st7);
        this.setButtonState(196, st7);
        this.setButtonState(197, st7);
        this.setButtonState(198, st7);
        this.setButtonState(199, st7);
        this.setButtonState(200, st7);
        this.setButtonState(201, st7);
        this.setButtonState(202, st7);
        this.setButtonState(203, st7);
        this.setButtonState(204, st7);
        this.setButtonState(205, st7);
        this.setButtonState(206, st7);
        this.setButtonState(207, st7);
        this.setButtonState(208, st7);
        this.setButtonState(209, st7);
        this.setButtonState(210, st7);
        this.setButtonState(211, st7);
        this.setButtonState(212, st7);
        this.setButtonState(213, st7);
        this.setButtonState(215, st7);
        this.setButtonState(216, st7);
        this.setButtonState(217, st7 && b);
        this.setButtonState(218, st7);
        this.setButtonState(219, st7);
        this.setButtonState(220, st7);
        this.setButtonState(221, st7);
        this.setButtonState(222, st7);
        this.setButtonState(819, st7);
        this.setButtonState(520, st7);
        this.setButtonState(521, st7);
        this.setButtonState(522, st7);
        this.setButtonState(507, st7);
        this.setButtonState(509, st7);
        this.setButtonState(508, st7);
        this.setButtonState(223, st7);
        this.setButtonState(106, st7);
        // Outside table mode any active table-state type is reset to -1, so table-specific state
        // does not carry over to plain text.
        if (!this.stateFlags[this.idxTableMode]) {
            FTState fTState = this.word.getFTState();
            if (fTState.getActiveType() != -1) {
                fTState.setActiveType(-1);
            }
        }
        return b;
    }

    /**
     * Half-open test against the area that contains offset: with an area of 0–100, offsets 0 to 99
     * pass and 100 fails; negative offsets always fail.
     */
    public boolean isOffsetInArea(Document2 doc, long offset) {
        return offset >= 0L && offset < doc.getAreaEndOffset(offset) && offset >= doc.getAreaStartOffset(offset);
    }

    /**
     * Merges one leaf into the state. element is the paragraph, a3 the leaf and leaf its cursor,
     * with startpos and endpos as the scanned range; arrs2 holds leaf attributes and arrs3
     * paragraph attributes. Returns true once all 21 tracked attributes are mixed, which stops
     * walkLeaves.
     */
    protected boolean updateLeafState(Paragraph element, boolean isParagraphContinue, Paragraph a3, ElementCursor leaf, long startpos, long endpos, boolean isFlag) {

        AttributeSet2 attrSet = element.getAttributes();
        AttributeSet2 v4 = a3.getAttributes();
        boolean result = false;
        if (attrSet != null && v4 != null) {

            short[] arrs2 = v4.getAttributes(this.document);
            short[] arrs3 = attrSet.getAttributes(this.document);
            FileLink hyperLink = this.styleManager.getHyperLink(v4);
            boolean b = hyperLink != null && hyperLink.isModified();

            // Paragraph attributes are compared only on paragraph-start leaves, and only while
            // line spacing, alignment, style name and level are not all mixed.
            if (isParagraphContinue && (!this.paraLineSpaceChanged || !this.paraAlignChanged || !this.styleNameChanged || !this.paraLevelChanged)) {
                // Pending seeds the value from the first paragraph; afterwards a differing
                // paragraph writes -1 and sets Changed, so a third paragraph is no longer
                // compared.
                if (this.chineseAlignPending) {
                    this.chineseAlignType = this.styleManager.getChineseAlignType(arrs3);
                    this.chineseAlignPending = false;
                } else if (!this.chineseAlignChanged && this.chineseAlignType != this.styleManager.getChineseAlignType(arrs3)) {
                    this.chineseAlignType = -1;
                    this.chineseAlignChanged = true;
                }

                if (this.styleNamePending) {
                    STAttrStyleManager m = this.styleManager;
                    this.styleName = m.getStyleName(m.getBasedStyle(arrs3));
                    this.styleNamePending = false;
                } else if (!this.styleNameChanged) {
                    STAttrStyleManager m = this.styleManager;
                    String string = m.getStyleName(m.getBasedStyle(arrs3));
                    // Two non-null names that differ are mixed, and so is a pair where exactly one
                    // side is null; both null leaves styleName null.
                    if (this.styleName != null && string != null && !this.styleName.equals(string)) {
                        this.styleName = "";
                        this.styleNameChanged = true;
                    }
                    if (this.styleName == null && string != null || this.styleName != null && string == null) {
                        this.styleName = "";
                        this.styleNameChanged = true;
                    }
                }

                if (this.paraAlignPending) {
                    this.paraAlignType = this.styleManager.getParaAlignType(arrs3);
                    this.paraAlignPending = false;
                } else if (!this.paraAlignChanged && this.paraAlignType != this.styleManager.getParaAlignType(arrs3)) {
                    this.paraAlignType = -1;
                    this.paraAlignChanged = true;
                }

                if (this.directionPending) {
                    this.direction = this.styleManager.getDirection(arrs3);
                    this.directionPending = false;
                } else if (!this.directionChanged && this.direction != this.styleManager.getDirection(arrs3)) {
                    this.direction = -1;
                    this.paraAlignPending = true;
                }

                if (this.paraLineSpacePending) {
                    this.paraLineSpaceType = this.styleManager.getParaLineSpaceType(arrs3);
                    this.paraLineSpaceValue = this.styleManager.getParaLineSpaceValue(arrs3);
                    this.paraLineSpacePending = false;
                } else if (!this.paraLineSpaceChanged) {
                    int m5 = this.styleManager.getParaLineSpaceType(arrs3);
                    if (this.paraLineSpaceType != m5) {
                        this.paraLineSpaceType = -1;
                        this.paraLineSpaceValue = -1f;
                        this.paraLineSpaceChanged = true;
                    } else if (this.paraLineSpaceType == m5 && this.paraLineSpaceType == 5) {
                        float value = this.styleManager.getParaLineSpaceValue(arrs3);
                        if (this.paraLineSpaceValue != value) {
                            this.paraLineSpaceType = -1;
                            this.paraLineSpaceValue = -1f;
                            this.paraLineSpaceChanged = true;
                        }
                    }
                }
                if (this.paraLevelPending) {
                    this.paraLevel = this.styleManager.getParaLevel(arrs3);
                    this.paraLevelPending = false;
                } else if (!this.paraLevelChanged && this.paraLevel != this.styleManager.getParaLevel(arrs3)) {
                    this.paraLevel = -1;
                    this.paraLevelChanged = true;
                }
            }

            // Checked on every leaf, not only paragraph starts, until one paragraph with a special
            // type other than -48 and 1 is seen.
            if (!this.specialParaFlag) {
                int n1 = this.styleManager.getParaSpecialType(arrs3);
                this.specialParaFlag = n1 != -48 && n1 != 1;
            }
            if (!this.revisionFlag) {
                this.revisionFlag = this.styleManager.getRevision(arrs2) != null;
            }

            // Cuts the leaf's characters to the part inside the range so font choice sees only
            // selected text. Leaf 100–120 (20 chars) with endpos 110 keeps copyChars(0, 10); with
            // startpos 105 and endpos past 120 it keeps copyChars(5, 20).
            char[] y = ((TextLeafElement) a3).getCharsRaw();
            int len = y.length;
            long position1 = leaf.getStartOffset();
            long position2 = leaf.getEndOffset();
            if (position2 > endpos) {
                y = this.copyChars(0, (int) ((long) len - (position2 - endpos)), y);
            } else if (position1 < startpos) {
                y = this.copyChars((int) (startpos - position1), len, y);
            }
            char[] y1 = position1 < startpos && position2 > endpos ? this.copyChars((int) (startpos - position1), (int) (endpos - position1), y) : y;
            this.textChanged = false;
            // For a leaf with united character attributes, a difference between the resolved name
            // (mode 0) and the united name (mode 1) marks the font as mixed at once.
            if (!this.latinFontChanged && this.styleManager.isUnitedChar(arrs2)
                    && !this.chooseFontName(this.document, arrs2, arrs3, b, y1, 0).equals(this.chooseFontName(this.document, arrs2, arrs3, b, y1, 1))) {
                this.latinFontPending = false;
                this.latinFontChanged = true;
                this.latinFontName = "";
            }
            // Likewise a united leaf whose resolved size differs from its united size marks the
            // size as mixed.
            if (!this.fontSizeChanged && this.styleManager.isUnitedChar(a3) && this.getFontSizeFromAttrs(arrs2, arrs3, b) != this.styleManager.getUnitedCharFontSize(arrs2)) {
                this.fontSize = -1f;
                this.fontSizePending = false;
                this.fontSizeChanged = true;
            }
            // The based style name comes from the leaf attributes and follows the same null rules
            // as styleName above.
            if (this.basedStylePending) {
                STAttrStyleManager m = this.styleManager;
                this.basedStyleName = m.getStyleName(m.getBasedStyle(arrs2));
                this.basedStylePending = false;
            } else if (!this.basedStyleChanged) {
                STAttrStyleManager m = this.styleManager;
                String s2 = m.getStyleName(m.getBasedStyle(arrs2));
                if (this.basedStyleName != null && s2 != null && !this.basedStyleName.equals(s2)) {
                    this.basedStyleName = "";
                    this.basedStyleChanged = true;
                }
                if (this.basedStyleName == null && s2 != null || this.basedStyleName != null && s2 == null) {
                    this.basedStyleName = "";
                    this.basedStyleChanged = true;
                }
            }
            // Once latinFontChanged is set, the empty string stays and later leaves are not
            // compared.
            if (this.latinFontPending) {
                this.latinFontName = this.chooseFontName(this.document, arrs2, arrs3, b, y1, 0);
                this.latinFontPending = false;
            } else if (!this.latinFontChanged && !this.latinFontName.equals(this.chooseFontName(this.document, arrs2, arrs3, b, y1, 0))) {
                this.latinFontName = "";
                this.latinFontChanged = true;
            }
            if (this.fontSizePending) {
                this.fontSize = this.getFontSizeFromAttrs(arrs2, arrs3, b);
                this.fontSizePending = false;
            } else if (!this.fontSizeChanged && this.fontSize != this.getFontSizeFromAttrs(arrs2, arrs3, b)) {
                this.fontSize = -1f;
                this.fontSizeChanged = true;
            }
            if (this.boldPending) {
                this.boldState = this.isBoldAt(arrs2, arrs3, b);
                this.boldPending = false;
            } else if (!this.boldChanged && this.boldState != this.isBoldAt(arrs2, arrs3, b)) {
                this.boldState = false;
                this.boldChanged = true;
            }
            if (this.italicPending) {
                this.italicState = this.isItalicAt(arrs2, arrs3, b);
                this.italicPending = false;
            } else if (!this.italicChanged && this.italicState != this.isItalicAt(arrs2, arrs3, b)) {
                this.italicState = false;
                this.italicChanged = true;
            }
            // While fontColor is null, no later leaf can mark the colour as mixed.
            if (this.fontColorPending) {
                this.fontColor = this.styleManager.getFontColor(arrs2, arrs3, b);
                this.fontColorPending = false;
            } else if (!this.fontColorChanged && this.fontColor != null && this.fontColor != this.styleManager.getFontColor(arrs2, arrs3, b)) {
                this.fontColor = null;
                this.fontColorChanged = true;
            }
            if (this.fontColorSchemePending) {
                this.fontColorScheme = this.styleManager.getFontColorScheme(arrs2, arrs3, b);
                this.fontColorSchemePending = false;
            } else if (!this.fontColorSchemeChanged && this.fontColorScheme != this.styleManager.getFontColorScheme(arrs2, arrs3, b)) {
                this.fontColorScheme = -1;
                this.fontColorSchemeChanged = true;
            }
            // Shading and border have no Changed guard: every leaf is compared, and a mismatch
            // writes Boolean.FALSE.
            if (this.shadingForegroundPending) {
                this.shadingForeground = this.getShadingForegroundAt(arrs2, arrs3, b);
                this.shadingForegroundPending = false;
            } else if (this.shadingForeground != this.getShadingForegroundAt(arrs2, arrs3, b)) {
                this.shadingForeground = Boolean.FALSE;
                this.shadingForegroundChanged = true;
            }
            if (this.borderColorPending) {
                this.borderColor = this.getBorderObj(arrs2, arrs3, b);
                this.borderColorPending = false;
            } else if (this.borderColor != this.getBorderObj(arrs2, arrs3, b)) {
                this.borderColor = Boolean.FALSE;
                this.borderColorChanged = true;
            }
            if (this.underlineTypePending) {
                this.underlineType = this.styleManager.getUnderlineType(arrs2, arrs3, b);
                this.underlineTypePending = false;
            } else if (!this.underlineTypeChanged && this.underlineType != this.styleManager.getUnderlineType(arrs2, arrs3, b)) {
                this.underlineType = -1;
                this.underlineTypeChanged = true;
            }
            // Underline colours are compared with equals, and only while the stored colour is not
            // null.
            if (this.underlineColorPending) {
                this.underlineColor = this.styleManager.getUnderlineColor(arrs2, arrs3, b);
                this.underlineColorPending = false;
            } else if (!this.underlineColorChanged && this.underlineColor != null && !this.underlineColor.equals(this.styleManager.getUnderlineColor(arrs2, arrs3, b))) {
                this.underlineColor = null;
                this.underlineColorChanged = true;
            }
            if (this.strikeDoublePending) {
                this.strikeDouble = this.styleManager.getStrikeType(arrs2, arrs3, b) == 2;
                this.strikeDoublePending = false;
            } else if (!this.strikeDoubleChanged && this.strikeDouble != (this.styleManager.getStrikeType(arrs2, arrs3, b) == 2)) {
                this.strikeDouble = false;
                this.strikeDoubleChanged = true;
            }
            if (this.strikeSinglePending) {
                this.strikeSingle = this.styleManager.getStrikeType(arrs2, arrs3, b) == 1;
                this.strikeSinglePending = false;
            } else if (!this.strikeSinglePending && this.strikeSingle != (this.styleManager.getStrikeType(arrs2, arrs3, b) == 1)) {
                this.strikeSingle = false;
                this.strikeSingleChanged = true;
            }
            if (this.superscriptPending) {
                this.superscript = this.styleManager.getScriptType(arrs2, arrs3, b) == 1;
                this.superscriptPending = false;
            } else if (!this.superscriptChanged && this.superscript != (this.styleManager.getScriptType(arrs2, arrs3, b) == 1)) {
                this.superscript = false;
                this.superscriptChanged = true;
            }
            if (this.subscriptPending) {
                this.subscript = this.styleManager.getScriptType(arrs2, arrs3, b) == 2;
                this.subscriptPending = false;
            } else if (!this.subscriptChanged && this.subscript != (this.styleManager.getScriptType(arrs2, arrs3, b) == 2)) {
                this.subscript = false;
                this.subscriptChanged = true;
            }
            // The decorated flag also becomes true when the leaf has a positive character size,
            // matching updateCharAttrs.
            if (this.decoratedPending) {
                int g1 = this.styleManager.getDecorateType(arrs2, arrs3, b);
                int g2 = CharAttrs.getCharSize(this.styleManager, v4) > 0 ? 1 : 0;
                this.decorated = g1 == 1 || g1 == 3 || g2 != 0;
                this.decoratedPending = false;
            } else if (!this.decoratedChanged) {
                int g1 = this.styleManager.getDecorateType(arrs2, arrs3, b);
                int g2 = CharAttrs.getCharSize(this.styleManager, v4) > 0 ? 1 : 0;
                boolean d = g1 == 1 || g1 == 3 || g2 != 0;
                if (this.decorated != d) {
                    this.decorated = false;
                    this.decoratedChanged = true;
                }
            }
            if (this.decorateFlag4Pending) {
                this.decorateFlag4 = this.styleManager.getDecorateType(arrs2, arrs3, b) == 4;
                this.decorateFlag4Pending = false;
            } else if (!this.decorateFlag4Changed) {
                boolean d = this.styleManager.getDecorateType(arrs2, arrs3, b) == 4;
                if (this.decorateFlag4 != d) {
                    this.decorateFlag4 = false;
                    this.decorateFlag4Changed = true;
                }
            }
            if (this.decorateFlag8Pending) {
                this.decorateFlag8 = this.styleManager.getDecorateType(arrs2, arrs3, b) == 8;
                this.decorateFlag8Pending = false;
            } else if (!this.decorateFlag8Changed) {
                boolean d = this.styleManager.getDecorateType(arrs2, arrs3, b) == 8;
                if (this.decorateFlag8 != d) {
                    this.decorateFlag8 = false;
                    this.decorateFlag8Changed = true;
                }
            }
            if (this.decorateFlag23Pending) {
                int g2 = this.styleManager.getDecorateType(arrs2, arrs3, b);
                this.decorateFlag23 = g2 == 2 || g2 == 3;
                this.decorateFlag23Pending = false;
            } else if (!this.decorateFlag23Changed) {
                int g2 = this.styleManager.getDecorateType(arrs2, arrs3, b);
                boolean d = g2 == 2 || g2 == 3;
                if (this.decorateFlag23 != d) {
                    this.decorateFlag23 = false;
                    this.decorateFlag23Changed = true;
                }
            }
            if (this.capsAllPending) {
                this.capsAll = this.styleManager.getCapsType(arrs2, arrs3, b) == 1;
                this.capsAllPending = false;
            } else if (!this.capsAllChanged && this.capsAll != (this.styleManager.getCapsType(arrs2, arrs3, b) == 1)) {
                this.capsAll = false;
                this.capsAllChanged = true;
            }
            if (this.capsSmallPending) {
                this.capsSmall = this.styleManager.getCapsType(arrs2, arrs3, b) == 2;
                this.capsSmallPending = false;
            } else if (!this.capsSmallChanged && this.capsSmall != (this.styleManager.getCapsType(arrs2, arrs3, b) == 2)) {
                this.capsSmall = false;
                this.capsSmallChanged = true;
            }
            if (this.hiddenPending) {
                this.hidden = this.styleManager.isHidden(arrs2, arrs3, b);
                this.hiddenPending = false;
            } else if (!this.hiddenChanged && this.hidden != this.styleManager.isHidden(arrs2, arrs3, b)) {
                this.hidden = false;
                this.hiddenChanged = true;
            }
            if (this.emphasisMarkPending) {
                this.emphasisMark = this.styleManager.hasEmphasisMark(arrs2, arrs3, b) == 1;
                this.emphasisMarkPending = false;
            } else if (!this.emphasisMarkChanged && this.emphasisMark != (this.styleManager.hasEmphasisMark(arrs2, arrs3, b) == 1)) {
                this.emphasisMark = false;
                this.emphasisMarkChanged = true;
            }
            // Zoom is compared as a float; any difference, however small, marks it mixed with -1.
            if (this.charZoomPending) {
                this.charZoom = this.getCharZoomAt(arrs2, arrs3, position1, b);
                this.charZoomPending = false;
            } else if (!this.charZoomChanged && this.charZoom != this.getCharZoomAt(arrs2, arrs3, position1, b)) {
                this.charZoom = -1f;
                this.charZoomChanged = true;
            }
            // This is the same set of 21 flags that isAllStatesSet tests, so setSelectTextFormat
            // and walkLeaves stop at the same point.
            if (this.fontColorChanged && this.strikeDoubleChanged && this.emphasisMarkChanged && this.strikeSingleChanged && this.fontSizeChanged && this.boldChanged && this.italicChanged && this.underlineTypeChanged && this.underlineColorChanged && this.superscriptChanged && this.subscriptChanged && this.decoratedChanged && this.decorateFlag4Changed && this.decorateFlag8Changed && this.decorateFlag23Changed && this.capsAllChanged && this.capsSmallChanged && this.hiddenChanged && this.paraLineSpaceChanged && this.paraAlignChanged && this.styleNameChanged) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Copies src[start..end) into a new array; for example start 2 and end 5 give three
     * characters. end < start makes new char[] throw NegativeArraySizeException, and end beyond
     * src.length throws ArrayIndexOutOfBoundsException.
     */
    public char[] copyChars(int start, int end, char[] src) {
        char[] chars = new char[end - start];
        for (int i = start; i < end; i++) {
            chars[i - start] = src[i];
        }
        return chars;
    }

    protected boolean canEditSpan() {
        // Blocked by a locked cell or a draft-section selection (idxMultiSelect).
        return !this.stateFlags[this.idxLocked] && !this.stateFlags[this.idxMultiSelect];
    }

    protected boolean canEditSectionRange() {
        return !this.stateFlags[this.idxLocked];
    }

    /**
     * Outside area types 1 to 4 the command is enabled. Inside them it needs a table-mode
     * selection whose type n is non-negative and not 16 or 17, with no added table text. n stays
     * -1 outside table mode, so there the result is false.
     */
    protected boolean canEditTextInTable() {
        if (this.stateFlags[this.idxMultiSelect]) {
            return false;
        }
        int n = -1;
        if (this.stateFlags[this.idxTableMode]) {
            n = FTControlUtil.getSelection(this.word);
        }
        return (!this.stateFlags[this.idxParaType5] && !this.stateFlags[this.idxParaType6] && !this.stateFlags[this.idxParaType7] && !this.stateFlags[this.idxParaType8] || n >= 0 && !FTControlUtil.isContainTableAddText(this.word) && n != 16 && n != 17);
    }

    protected boolean isNotCopyMode() {
        return !this.stateFlags[this.idxMultiSelect];
    }

    /**
     * View types as this class reads them: 0 sets idxView1, 1 sets idxMode3, 2 sets the print flag
     * at viewTypeIndex.
     */
    protected boolean isNormalView() {
        return this.word.getViewType() == 0;
    }

    protected boolean isPrintView() {
        return this.word.getViewType() == 2;
    }

    protected boolean isWebView() {
        return this.word.getViewType() == 1;
    }

    /**
     * Tests the section at selectionEnd; for app type 1 in area type 5 the offset of the shape
     * found there is used instead.
     */
    public boolean isInDraftSection() {
        long offset = this.selectionEnd;
        if (MainApp.getInstance().getAppType() == 1 && ControlUtil.getAreaType(offset) == 5) {
            EditableObject shape = ShapeFinder.findShape(this.word, offset);
            offset = WPShapeUtil.getShapeOffset(this.document, shape);
        }
        return this.isDraftMode(offset);
    }

    public int getDocumentMode() {
        return ContentTypeUtil.getDocumentMode(this.word.getDocument());
    }

    /**
     * True only when exactly one character is selected inside an area and the paragraph at
     * selectionStart has special type 1.
     */
    public boolean isSpecialPara() {
        this.updateFromDocument();
        if (!this.isOffsetInArea(this.document, this.selectionStart)) {
            return false;
        }
        Paragraph paragraph = this.document.getParagraph(this.selectionStart);
        if (paragraph == null) {
            return false;
        }
        AttributeSet2 a2 = paragraph.getAttributes();
        boolean spec = this.styleManager.getParaSpecialType(a2) == 1;
        return spec && this.selectionEnd - this.selectionStart == 1L;
    }

    /**
     * Same test as isSpecialPara with the extra condition that isNeedRaoPai holds for the
     * paragraph.
     */
    public boolean isRaoPaiPara() {
        this.updateFromDocument();
        if (!this.isOffsetInArea(this.document, this.selectionStart)) {
            return false;
        }
        Paragraph paragraph = this.document.getParagraph(this.selectionStart);
        if (paragraph == null) {
            return false;
        }
        AttributeSet2 a2 = paragraph.getAttributes();

        int k = this.styleManager.getParaSpecialType(a2);
        boolean flag = this.styleManager.isNeedRaoPai(a2);
        boolean l = k == 1;
        return l && this.selectionEnd - this.selectionStart == 1L && flag;
    }

    /**
     * Special type -48 with a one-character selection; an exception from getParagraph yields false
     * instead of propagating.
     */
    public boolean isZeroWidthPara() {
        this.updateFromDocument();
        if (!this.isOffsetInArea(this.document, this.selectionStart)) {
            return false;
        }
        Paragraph paragraph = null;
        try {
            paragraph = this.document.getParagraph(this.selectionStart);
            if (paragraph == null) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        AttributeSet2 a2 = paragraph.getAttributes();
        boolean spec = this.styleManager.getParaSpecialType(a2) == -48;
        return spec && this.selectionEnd - this.selectionStart == 1L;
    }

    /**
     * Delegates to the style manager, resolving the zoom from character attributes, paragraph
     * attributes and the link flag.
     */
    public float getCharZoomAt(short[] x1, short[] x2, long pos, boolean b) {
        return this.styleManager.getCharZoom(x1, x2, b);
    }

    protected com.android.a.a.g getShadingBackgroundObj(short[] shading) {
        if (shading == null) {
            return null;
        }
        return this.styleManager.getShadingBackground(shading);
    }

    /**
     * Returns the single font name over the physical range, "" when leaves disagree, or null when
     * no leaf path exists at startPhysical. Leaves are trimmed to the range like in
     * updateLeafState, and the walk uses the same 10000-paragraph and 50000-leaf caps.
     */
    public String getFontNameForRange(long startPhysical, long endPhysical) {
        ElementCursor pos1 = this.document.getLeafPath(startPhysical);
        if (pos1 == null) {
            return null;
        }
        Paragraph pa1 = pos1.getLeaf();
        ElementCursor prevPos = pos1;
        String fontName = null;
        int paraCount = 0;
        int x = 0;
        int xx1 = 0;
        for (int leafCount = 0; pos1 != null && pos1.getStartOffset() < endPhysical && paraCount <= 10000 && leafCount <= 50000; leafCount++) {
            Paragraph pa2 = pos1.getLeaf();
            Paragraph aP = pos1.element;
            boolean isParagraphContinue = pa1 == pa2 || aP.getStartOffset(this.document) == pos1.getStartOffset();
            if (isParagraphContinue) {
                ++paraCount;
            }

            AttributeSet2 attrSet = aP.getAttributes();
            AttributeSet2 v4 = pa2.getAttributes();
            if (attrSet != null && v4 != null) {
                short[] arrs2 = v4.getAttributes(this.document);
                short[] arrs3 = attrSet.getAttributes(this.document);
                FileLink hyperLink = this.styleManager.getHyperLink(v4);
                boolean b = hyperLink != null && hyperLink.isModified();
                char[] y1 = ((TextLeafElement) pa2).getCharsRaw();
                int len = y1.length;
                long position1 = pos1.getStartOffset();
                long position2 = pos1.getEndOffset();
                if (position2 > endPhysical) {
                    y1 = this.copyChars(0, (int) ((long) len - (position2 - endPhysical)), y1);
                } else if (position1 < startPhysical) {
                    y1 = this.copyChars((int) (startPhysical - position1), len, y1);
                }
                if (position1 < startPhysical && position2 > endPhysical) {
                    y1 = this.copyChars((int) (startPhysical - position1), (int) (endPhysical - position1), y1);
                }
                boolean bSameLang = ControlUtil.isSkippableText(y1);
                boolean isSpecial = this.isSpecialLeaf(pa2);
                // A leaf counts when its text is not skippable and not special, when no selection
                // is active, or when it is a lone CR or LF.
                if (!bSameLang && !isSpecial || !this.selectionActive || y1.length == 1 && (y1[0] == '\r' || y1[0] == '\n')) {
                    this.textChanged = false;
                    if (!this.latinFontChanged && this.styleManager.isUnitedChar(arrs2) && !this.chooseFontName(this.document, arrs2, arrs3, b, y1, 0)
                            .equals(this.chooseFontName(this.document, arrs2, arrs3, b, y1, 1))) {
                        fontName = "";
                        break;
                    }
                    // The first counted leaf sets fontName; each later one is compared against the
                    // latinFontName field, and the first mismatch yields "" while the scan goes
                    // on.
                    if (x == 0) {
                        fontName = this.chooseFontName(this.document, arrs2, arrs3, b, y1, 0);
                        x = 1;
                    } else if (xx1 == 0 && !this.chooseFontName(this.document, arrs2, arrs3, b, y1, 0).equals(this.latinFontName)) {
                        fontName = "";
                        xx1 = 1;
                    }
                }
            }
            pos1 = pos1.next();
            if (pos1 != null) {
                prevPos = pos1;
            }
        }
        ElementCursor.recycle(prevPos);
        // When no leaf was counted, a caret resolves the font from the character at startPhysical,
        // while a non-empty range falls back to "Times New Roman".
        if (fontName == null) {
            if (startPhysical == endPhysical) {
                AttributeSet2 attrSet2 = this.document.getParagraph(startPhysical).getAttributes();
                AttributeSet2 attrSet3 = this.document.getLeaf(startPhysical);
                short[] arrs2 = attrSet3.getAttributes(this.document);
                short[] arrs3 = attrSet2.getAttributes(this.document);
                FileLink hyperLink = this.styleManager.getHyperLink(attrSet3);
                boolean b = hyperLink != null && hyperLink.isModified();
                STAttrStyleManager manager = this.document.getAttributeStyleManager();
                String string = manager.getLatinName(arrs2, arrs3, b);
                String string2 = manager.getAsiaName(arrs2, arrs3, b);
                String string3 = manager.getComplexTextName(arrs2, arrs3, b);
                char char1 = this.document.getChar(startPhysical);
                fontName = ControlUtil.getFontNameForChar(this.document, char1, arrs2, arrs3, b, string, string2, string3);
            } else {
                fontName = "Times New Roman";
            }
        }
        return fontName;
    }

    public void updateTableTextButtons() {
    }

    /**
     * Combines the text direction of the section (or of the table cell, in table mode) with the
     * paragraph direction and passes one code from 0 to 3 to setTextDirection. Example: section
     * direction 1, paragraph direction 1, outside print and web view: m becomes 1 and then 3.
     */
    public void updateSectionDirection(long sel) {

        if (this.document.getSection(sel) == null) {
            return;
        }
        AttributeSet2 sect = this.document.getSection(sel).getAttributes();
        AttributeSet2 para = this.document.getParagraph(sel).getAttributes();
        int dir_sect = this.styleManager.getTextDirection(sect);
        int dir_para = this.styleManager.getDirection(para);

        // Only when both selection ends lie in the same table does the cell's direction replace
        // the section's.
        if (this.stateFlags[this.idxTableMode]) {
            TableModel table = TableUtils.getTableContaining(sel, this.document);
            if (table != null && FTControlUtil.isInSameFTTable(this.document, this.selectionStart, this.selectionEnd)) {
                ElementContainer cell = table.getCell(sel, this.document);
                if (cell != null) {
                    dir_sect = cell.getHandler().getTextDirection();
                }
            }
        }

        // 0: horizontal, 1: vertical, 2: right-to-left, 3: vertical right-to-left
        int m;
        if (dir_sect != 0 && dir_sect != 4) {
            // In area types 1 and 2 a vertical section direction counts only when
            // canEditTextInTable allows it.
            if (((!this.stateFlags[this.idxParaType6] && !this.stateFlags[this.idxParaType5]) || this.canEditTextInTable()) && (dir_sect == 1 || dir_sect == 2 || dir_sect == 3)) {
                m = 1;
            } else {
                m = 0;
            }
        } else {
            m = 0;
        }

        // Print view (viewTypeIndex) and web view (idxMode3) always get direction 0; otherwise a
        // section direction of 2 forces 3.
        if (!this.stateFlags[this.viewTypeIndex] && !this.stateFlags[this.idxMode3]) {
            if (dir_para == 1) {
                if (m == 0) {
                    m = 2;
                } else if (m == 1) {
                    m = 3;
                }
            }
            this.setTextDirection(dir_sect != 2 ? m : 3);
        } else {
            this.setTextDirection(0);
        }
    }

    /**
     * Component types -8, 7, 108 and 109 form the set that isShapeComponentType reports.
     */
    protected boolean isSpecialCode(int type) {
        return type == -8 || type == 7 || type == 109 || type == 108;
    }

    public boolean isBoldAt(short[] charAttrs, short[] paraAttrs, boolean followed) {
        return this.styleManager.isBold(charAttrs, paraAttrs, followed);
    }

    /**
     * Maps a caret offset to the character before it, unless the caret sits at the start of its
     * paragraph or of its area. Example: paragraph 10–20, caret 15 gives 14, and caret 10 stays
     * 10.
     */
    protected long toLogicalOffset(long offset) {
        if (this.debugEnabled) {
            String s = "\u7269\u7406\u4f4d\u7f6e: " + offset + "  \u5bf9\u5e94leaf\u533a\u95f4: [" + this.document.getLeafPath(offset).getStartOffset()
                    + "," + this.document.getLeafPath(offset).getEndOffset() + "] \u5bf9\u5e94\u6bb5\u843d\u7d22\u5f15: "
                    + this.document.getParagraphIndex0(offset);
            System.out.println(s);
        }
        long startOffset = this.document.getParagraph(offset).getStartOffset(this.document);
        if (offset > this.document.getAreaStartOffset(offset) && offset != startOffset) {
            offset -= 1L;
        }
        if (this.debugEnabled) {
            System.out.println("\u903b\u8f91\u4f4d\u7f6e: " + offset);
        }
        return offset;
    }

    /**
     * Needs updateFromDocument to have set document before; the read lock is released in finally
     * even when updateWPStatus throws.
     */
    public void updateIfReady() {
        if (this.word != null) {
            Document2 doc = this.document;
            if (doc != null) {
                doc.readLock();
                try {
                    this.updateWPStatus();
                } finally {
                    this.document.readUnlock();
                }
            }
        }
    }

    /**
     * Marks a range as read-only for editing: a footnote or endnote range that ends exactly at its
     * area end, or one whose ends fall in two different footnotes (area type 3) or endnotes (area
     * type 4). A caret is never read-only here.
     */
    public boolean isSameFootOrEndNote(long startOffset, long endOffset) {
        if (startOffset != endOffset) {
            int type = ControlUtil.getAreaType(startOffset);
            int type2 = ControlUtil.getAreaType(endOffset);
            if ((this.stateFlags[this.idxParaType7] || this.stateFlags[this.idxParaType8]) && endOffset == this.document.getAreaEndOffset(endOffset)) {
                return true;
            }
            if (this.stateFlags[this.idxParaType7] && type == type2 && type == 3) {
                int index1 = this.document.getFootNoteIndex(startOffset);
                int index2 = this.document.getFootNoteIndex(endOffset);
                return index1 != index2;
            }
            if (this.stateFlags[this.idxParaType8] && type == type2 && type == 4) {
                int index1 = this.document.getEndNoteIndex(startOffset);
                int index2 = this.document.getEndNoteIndex(endOffset);
                return index1 != index2;
            }
        }
        return false;
    }

    public boolean isItalicAt(short[] charAttrs, short[] paraAttrs, boolean followed) {
        return this.styleManager.isItalic(charAttrs, paraAttrs, followed);
    }

    /**
     * Boolean.FALSE marks "no character border", matching the marker updateLeafState writes for
     * mixed borders.
     */
    protected Object getBorderObj(short[] charAttrs, short[] paraAttrs, boolean followed) {
        short[] charBorder = this.styleManager.getCharBorder(charAttrs, paraAttrs, followed);
        if (charBorder == null) {
            return Boolean.FALSE;
        }
        return this.styleManager.getBorderColor(charBorder);
    }

    /**
     * Runs only for component type 7 (live) or 19 (cached). App type 0 does the full
     * word-processor pass, app type 1 uses updateAll, and app type 2 does nothing. An early return
     * skips the closing timing print.
     */
    protected void updateWPStatus() {
        if (this.timingEnabled) {
            this.startTime = System.currentTimeMillis();
        }
        if (this.word.getComponentType() == 7 || this.componentType == 19) {
            this.updateFromDocument();
            if (!this.isOffsetInArea(this.document, this.selectionStart)) {
                return;
            }
            if (MainApp.getInstance().getAppType() != 2) {
                if (MainApp.getInstance().getAppType() == 0) {
                    if (ContentTypeUtil.isWPType(this.componentType) || this.componentType == 12 || this.componentType == 19) {
                        this.selectionActive = true;
                        // stateFlags must be filled before updateSelectionText and the button
                        // groups, because they read it.
                        this.updateSelectionFlags(this.selectionArray2, this.selectionStart, this.selectionEnd);
                        this.document.getAreaEndOffset(this.selectionStart);
                        this.document.getAreaStartOffset(this.selectionStart);
                        this.updateSelectionText();
                        this.updateClipboardButtons();
                        if (this.componentType != 19) {
                            this.updateTableButtons();
                        }
                        this.updateParagraphButtons();
                    }
                } else if (MainApp.getInstance().getAppType() == 1) {
                    this.selectionActive = true;
                    // View type 23 only refreshes the zoom, and document mode 3 skips every
                    // update.
                    if (this.word.getViewType() == 23) {
                        this.onZoomChanged();
                        return;
                    }
                    if (this.getDocumentMode() == 3) {
                        return;
                    }
                    if (ContentTypeUtil.isWPType(this.componentType) || this.componentType == 13) {
                        this.updateSelectionFlags(this.selectionArray2, this.selectionStart, this.selectionEnd);
                        this.updateAll();
                    }
                }
            }
        }
        if (this.timingEnabled) {
            this.endTime = System.currentTimeMillis();
            System.out.println("updateWPStatus()\u6d88\u8017\u65f6\u95f4: " + (this.endTime - this.startTime));
            System.out.println("");
        }
    }

    /**
     * Draft types 1 and 2 both count; no section or no attributes at offset means false.
     */
    public boolean isDraftMode(long offset) {
        Paragraph section = this.document.getSection(offset);
        if (section == null) {
            return false;
        }
        AttributeSet2 attributes = section.getAttributes();
        if (attributes == null) {
            return false;
        }
        int draftType = this.styleManager.getDraftType(attributes);
        return draftType == 2 || draftType == 1;
    }

    protected boolean hasDiffRange(long start, long end) {
        return false;
    }

    /**
     * Only stateFlags, word, styleManager and systemState are cleared; document and the static
     * instance keep their values.
     */
    @Override
    public void dispose() {
        this.stateFlags = null;
        this.word = null;
        this.styleManager = null;
        if (this.systemState != null) {
            this.systemState = null;
        }
    }

    /**
     * Same Boolean.FALSE and shading rule as getShadingForegroundObj, but it first resolves the
     * shading from character, paragraph and link state.
     */
    protected Object getShadingForegroundAt(short[] charAttrs, short[] paraAttrs, boolean followed) {
        short[] charShading = this.styleManager.getCharShading(charAttrs, paraAttrs, followed);
        if (charShading == null) {
            return Boolean.FALSE;
        }
        return this.styleManager.getShadingForeground(charShading);
    }

    /**
     * Runs every button group in a fixed order for app type 1. stateFlags must already hold this
     * selection's flags, as updateWPStatus guarantees by calling updateSelectionFlags just before.
     */
    protected void updateAll() {
        this.updateSelectionText();
        this.updateNoteButtons();
        this.updateEditButtons();
        this.updateFormatButtons();
        this.updateParagraphButtons();
        this.updateStatusBar();
        this.onAfterUpdate();
        this.updateTextButtons();
        this.updateWholeSelectionButtons();
        this.onFinish();
        this.updateHiddenRangeButtons();
        this.updateSpanButtons();
        this.onRangeChanged(this.selectionStart, this.selectionEnd);
        this.updateStateFlags(this.selectionStart, this.selectionEnd);
        this.onZoomChanged();
        this.onAfterSelection();
    }

    /**
     * Checks the area at selectionStart but reads the paragraph at startOffset; true when that
     * paragraph has special type 1.
     */
    public boolean isParaSpecialOne(long startOffset, long endOffset) {
        if (!this.isOffsetInArea(this.document, this.selectionStart)) {
            return false;
        }
        Paragraph paragraph = this.document.getParagraph(startOffset);
        if (paragraph == null) {
            return false;
        }
        AttributeSet2 attributes = paragraph.getAttributes();
        return this.styleManager.getParaSpecialType(attributes) == 1;
    }

    protected com.android.a.a.g getShadingBackgroundAt(short[] charAttrs, short[] paraAttrs, boolean followed) {
        short[] charShading = this.styleManager.getCharShading(charAttrs, paraAttrs, followed);
        if (charShading == null) {
            return null;
        }
        return this.styleManager.getShadingBackground(charShading);
    }

    public void onAfterUpdate() {
    }

    /**
     * Unlike isParaSpecialOne, the area check uses startOffset itself.
     */
    public boolean isParaSpecialNeg48(long startOffset, long endOffset) {
        if (!this.isOffsetInArea(this.document, startOffset)) {
            return false;
        }
        Paragraph paragraph = this.document.getParagraph(startOffset);
        if (paragraph == null) {
            return false;
        }
        AttributeSet2 attributes = paragraph.getAttributes();
        return this.styleManager.getParaSpecialType(attributes) == -48;
    }

    public void updateHiddenRangeButtons() {
        // Both commands are off while hasHiddenRanges set idxSpecialMode for the selection.
        this.setButtonState(134, !this.stateFlags[this.idxSpecialMode]);
        this.setButtonState(135, !this.stateFlags[this.idxSpecialMode]);
    }

    public void refreshAddType() {
        FTControlUtil.getAddType(this.word);
    }

    protected void onFinish() {
    }

    public void updateEditButtons() {
        this.setButtonState(37, this.isTrueAlways());
        this.setButtonState(38, true);
        this.setButtonState(39, this.isFalseAlways());
    }

    public void updateClipboardButtons() {
        // Copy (21) uses the lock test only, cut (20) also the read-only test.
        this.setButtonState(21, this.hasCopyableSelection());
        this.setButtonState(20, this.hasCuttableSelection());
        this.setButtonState(37, this.isTrueAlways());
        this.setButtonState(38, true);
        this.setButtonState(39, this.isFalseAlways());
    }

    /**
     * Applies the view type, the document-mode state (mode below 3) and the view-command states.
     * Comments are shown when the revision view mode is 0 or 2.
     */
    public void updateViewButtons() {
        int viewType = this.word.getViewType();
        this.applyViewType(this.word, viewType);
        STWord stWord = this.word;
        int mode = this.getDocumentMode();
        this.applyWordState(stWord, 17, mode < 3);
        // Disabled in footnote and endnote areas and in web view.
        boolean editable = !this.stateFlags[this.idxParaType7] && !this.stateFlags[this.idxParaType8] && !this.stateFlags[this.idxMode3];
        if (editable) {
            this.isStylePanelOpen();
        }
        this.setButtonState(78, editable);
        this.setButtonState(80, this.isTrueDefault());
        this.setButtonState(81, true);
        this.setFlagBool(this.isHFEditing());
        int revisionViewMode = this.document.getRevisionViewMode();
        this.word.setViewComment(revisionViewMode == 0 || revisionViewMode == 2);
    }

    public void updateTableButtons() {
        this.setButtonState(110, this.canEditCellsWritable());
        boolean diagonalCell = this.canEditDiagonalCell();
        this.setButtonState(113, diagonalCell);
        this.setButtonState(124, diagonalCell);
        this.setButtonState(125, this.canEditOutsideDiagonal());
        this.setButtonState(128, diagonalCell);
    }

    /**
     * Sets the enable state of each format command from its own check; all of them read
     * stateFlags, so the flags must match the current selection.
     */
    public void updateFormatButtons() {
        this.setButtonState(105, this.canEditTableRow());
        this.setButtonState(93, this.isSingleSelection());
        this.setButtonState(94, this.canApplyOutsideCells());
        this.setButtonState(96, this.canEditSelectionNotBody());
        boolean formattable = this.canFormatSelection();
        this.setButtonState(98, formattable);
        this.setButtonState(97, formattable);
        this.setButtonState(99, formattable);
        this.setButtonState(95, formattable);
        this.setButtonState(101, this.canEditWritableSingle());
        this.setButtonState(102, this.canEditOutline());
        this.setButtonState(110, this.canEditCellsWritable());
        this.setButtonState(112, this.canEditOutsideCellRange());
        this.setButtonState(114, this.canInsertOutsideTable());
        this.setButtonState(115, this.canEditWithoutInk());
        this.setButtonState(92, this.canEditOutsideCells());
        this.setButtonState(116, this.canInsertOutsideSpan());
        this.setButtonState(117, this.canEditUnlocked());
        this.setButtonState(118, this.canModifySelection());
        this.setButtonState(119, this.canEditWritable());
        boolean diagonalCell = this.canEditDiagonalCell();
        this.setButtonState(113, diagonalCell);
        this.setButtonState(124, diagonalCell);
        boolean outsideDiagonal = this.canEditOutsideDiagonal();
        this.setButtonState(125, outsideDiagonal);
        this.setButtonState(655, outsideDiagonal);
        boolean wholeSelection = this.canEditWholeSelection();
        this.setButtonState(126, wholeSelection);
        this.setButtonState(127, wholeSelection);
        this.setButtonState(128, diagonalCell);
        this.setButtonState(667, this.isFeatureSupported());
        boolean all = this.canEditAll();
        this.setButtonState(364, this.canEditInput());
        this.setButtonState(131, all);
        this.setButtonState(130, all);
        this.setButtonState(132, all);
        this.setButtonState(133, all);
        this.setButtonState(123, this.canEditOutsideHeader());
        this.setButtonState(120, this.canCompile());
        this.setButtonState(122, this.canPaste());
        this.setButtonState(121, this.canCopy());
        this.setButtonState(104, this.canEditWholeSelection() && !this.stateFlags[this.idxLocked]);
        this.setButtonState(103, this.canEditDiagonal());
        this.setButtonState(571, this.canEditOutsideDiagonal());
        this.setButtonState(100, this.canEditSingle());
    }

    protected void onZoomChanged() {
        this.word.getZoom();
    }

    public void onAfterSelection() {
    }

    public void updateTextButtons() {
    }

    /**
     * Command 321 is off for a one-character selection on a -48 or type-1 special paragraph. A
     * caret reads attributes at the character before it (toLogicalOffset); a range merges all its
     * leaves.
     */
    protected void updateSelectionText() {
        boolean alignment = this.canEditAlignment();
        this.setButtonState(300, alignment);
        this.setButtonState(301, alignment);
        boolean notDraft = this.isNotCopyMode();
        this.setButtonState(323, notDraft);
        this.setButtonState(324, notDraft);
        this.setButtonState(321, !this.isZeroWidthPara() && !this.isSpecialPara());
        if (this.selectionStart == this.selectionEnd) {
            if (this.debugEnabled) {
                this.logCaretState();
            }
            long logical = this.toLogicalOffset(this.selectionStart);
            this.updateSelectionState(logical);
            this.updateSectionDirection(logical);
        } else {
            if (this.timingEnabled) {
                this.startTime = System.currentTimeMillis();
            }
            this.setSelectTextFormat();
            if (this.timingEnabled) {
                this.endTime = System.currentTimeMillis();
                System.out.println("setSelectTextFormat(): " + (this.endTime - this.startTime));
            }
        }
    }

    protected void onCleared() {
    }

    /**
     * Puts every triple back to its start value with Pending true, so the next merged leaf seeds
     * it. Sticky flags are cleared and textChanged is set so setSelectTextFormat can tell whether
     * any leaf was merged.
     */
    protected void resetState() {
        this.textChanged = true;
        this.revisionFlag = false;
        this.specialParaFlag = false;
        this.chineseAlignType = -1;
        this.chineseAlignChanged = false;
        this.chineseAlignPending = true;
        this.basedStyleName = null;
        this.basedStyleChanged = false;
        this.basedStylePending = true;
        this.paraLineSpaceType = 0;
        this.paraLineSpaceChanged = false;
        this.paraLineSpacePending = true;
        this.styleName = null;
        this.styleNameChanged = false;
        this.styleNamePending = true;
        this.paraAlignType = -1;
        this.paraAlignChanged = false;
        this.paraAlignPending = true;
        this.paraLevel = -1;
        this.paraLevelChanged = false;
        this.paraLevelPending = true;
        this.latinFontName = "Times New Roman";
        this.latinFontChanged = false;
        this.latinFontPending = true;
        this.fontSize = 10.5F;
        this.fontSizeChanged = false;
        this.fontSizePending = true;
        this.boldState = false;
        this.boldChanged = false;
        this.boldPending = true;
        this.italicState = false;
        this.italicChanged = false;
        this.italicPending = true;
        this.extraColor = null;
        this.extraFlag = false;
        this.extraPending = true;
        this.fontColor = null;
        this.fontColorChanged = false;
        this.fontColorPending = true;
        this.fontColorScheme = -1;
        this.fontColorSchemeChanged = false;
        this.fontColorSchemePending = true;
        this.borderColor = null;
        this.borderColorChanged = false;
        this.borderColorPending = true;
        this.shadingForeground = null;
        this.shadingForegroundChanged = false;
        this.shadingForegroundPending = true;
        this.underlineType = -1;
        this.underlineTypeChanged = false;
        this.underlineTypePending = true;
        this.underlineColor = null;
        this.underlineColorChanged = false;
        this.underlineColorPending = true;
        this.strikeDouble = false;
        this.strikeDoubleChanged = false;
        this.strikeDoublePending = true;
        this.strikeSingle = false;
        this.strikeSingleChanged = false;
        this.strikeSinglePending = true;
        this.superscript = false;
        this.superscriptChanged = false;
        this.superscriptPending = true;
        this.subscript = false;
        this.subscriptChanged = false;
        this.subscriptPending = true;
        this.decorated = false;
        this.decoratedChanged = false;
        this.decoratedPending = true;
        this.decorateFlag4 = false;
        this.decorateFlag4Changed = false;
        this.decorateFlag4Pending = true;
        this.decorateFlag8 = false;
        this.decorateFlag8Changed = false;
        this.decorateFlag8Pending = true;
        this.decorateFlag23 = false;
        this.decorateFlag23Changed = false;
        this.decorateFlag23Pending = true;
        this.capsAll = false;
        this.capsAllChanged = false;
        this.capsAllPending = true;
        this.capsSmall = false;
        this.capsSmallChanged = false;
        this.capsSmallPending = true;
        this.hidden = false;
        this.hiddenChanged = false;
        this.hiddenPending = true;
        this.charZoom = -1.0F;
        this.charZoomChanged = false;
        this.charZoomPending = true;
        this.emphasisMark = false;
        this.emphasisMarkChanged = false;
        this.emphasisMarkPending = true;
    }

    /**
     * Range path: resets, merges every range, then reads the leaf at selectionStart for the
     * fallback and for the shading background, and finally updates the text direction.
     */
    public void setSelectTextFormat() {
        this.resetState();
        long[] ranges = this.selectionArray;
        boolean followed = false;
        // With ranges[0] = 2 the pairs at indices 2–3 and 4–5 are walked; the loop ends early once
        // isAllStatesSet reports every tracked attribute mixed.
        if (ranges != null) {
            // ranges[0] holds the pair count, followed by start/end pairs
            for (int i = 1; i <= ranges[0] && !this.isAllStatesSet(); i++) {
                int index = i * 2;
                this.walkLeaves(ranges[index], ranges[index + 1]);
            }
        }
        Paragraph leaf = this.document.getLeaf(this.selectionStart);
        Paragraph paragraph = this.document.getParagraph(this.selectionStart);
        if (leaf != null && paragraph != null) {
            short[] leafAttrs = leaf.getAttributes(this.document);
            short[] paraAttrs = paragraph.getAttributes(this.document);
            FileLink hyperLink = this.styleManager.getHyperLink(leaf);
            if (hyperLink != null && hyperLink.isModified()) {
                followed = true;
            }
            // textChanged still true means no leaf was merged, so the attributes at selectionStart
            // fill the fields instead, and the font name is taken directly from getLatinName.
            if (this.textChanged && this.isOffsetInArea(this.document, this.selectionStart)) {
                this.updateCharAttrs(leafAttrs, paraAttrs, this.selectionStart, followed);
                this.latinFontName = this.styleManager.getLatinName(leafAttrs, paraAttrs, followed);
            }
            // The shading background always comes from the leaf at selectionStart, not from the
            // merged range.
            this.shadingBackground = this.getShadingBackgroundObj(this.styleManager.getCharShading(leafAttrs, paraAttrs, followed));
        }
        this.onCleared();
        this.updateSectionDirection(this.selectionStart);
    }

    public boolean isTrueAlways() {
        return true;
    }

    /**
     * True only for a non-empty selection outside multi-select mode and outside every
     * cell-selection kind and lock, whose starting paragraph has neither special type 1 nor -48.
     */
    public boolean canEditSelectionNotBody() {
        if (!this.isParaSpecialOne(this.selectionStart, this.selectionEnd) && !this.isParaSpecialNeg48(this.selectionStart, this.selectionEnd)) {
            long start = this.selectionStart;
            long end = this.selectionEnd;
            if (start != end) {
                boolean[] flags = this.stateFlags;
                if (!flags[this.idxMultiSelectMode]) {
                    if (start != end) {
                        if (!flags[this.idxCellD] && !flags[this.idxCellA] && !flags[this.idxCellC]) {
                            boolean cellB = flags[this.idxCellB];
                            if (!(flags[this.idxLocked] | cellB)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFalseAlways() {
        return false;
    }

    protected boolean isTrueDefault() {
        return true;
    }

    protected boolean isHFEditing() {
        // Reports the header/footer editing state of word; updateViewButtons passes it to
        // setFlagBool.
        return this.word.getHFEditing();
    }

    // ---- The same steps under the names the word processor's status control
    // (app.wp.control.WPStatusControl) overrides; the base keeps the behaviour of the members above.

    public void applyTextEditors(TextEditor[] editors) {
        applyItems(editors);
    }

    public void setCharAttrsAt(short[] att, short[] attParent, long offset, boolean hasLink) {
        updateCharAttrs(att, attParent, offset, hasLink);
    }

    protected void updateWPStatus2() {
        updateWPStatus();
    }

    public void updateProcessor(STWord word, int type) {
        applyViewType(word, type);
    }

    protected void updateZoom() {
        onZoomChanged();
    }

    protected boolean isShapeComponentType(int type) {
        return isSpecialCode(type);
    }

    public void updateHyperlinkButtons() {
        updateHiddenRangeButtons();
    }

    public void updateInsertButtons() {
        updateTableButtons();
    }

    public void updateViewType() {
        updateViewButtons();
    }

    public void setEnabledState(boolean enabled) {
        setFlagBool(enabled);
    }

    public void updateExtraButtons() {
        updateTextButtons();
    }

    public void checkDocument() {
        onFinish();
    }


    // Members that the word processor's status control (app.wp.control.WPStatusControl) uses.

    /** The character shading colour of the scanned range. */
    protected com.android.a.a.g charShadingColor;

    public boolean isSuspendedFlag(int bit) {
        return hasBitFlag(bit);
    }

    public void setSuspendedFlag(int bit, boolean value) {
        setBitFlag(bit, value);
    }

    /**
     * Any nonzero bitFlags counts as suspended, whatever bit was set through setSuspendedFlag.
     */
    public boolean isUpdateSuspended() {
        return this.bitFlags != 0;
    }

    /** Merges the character attributes of the leaf at offset into the state, as for a caret. */
    public void updateCharAttrsAt(long offset) {
        Paragraph leaf = this.document.getLeaf(offset);
        Paragraph paragraph = this.document.getParagraph(offset);
        if (leaf == null || paragraph == null) {
            return;
        }
        FileLink hyperLink = this.styleManager.getHyperLink(leaf);
        this.updateCharAttrs(leaf.getAttributes(this.document), paragraph.getAttributes(this.document), offset,
                hyperLink != null && hyperLink.isModified());
    }

    /**
     * Null shading gives Boolean.FALSE for the foreground and null for the background, the same
     * markers as the other shading readers.
     */
    public void setShadingState(short[] charShading) {
        this.shadingForeground = charShading == null ? Boolean.FALSE : this.styleManager.getShadingForeground(charShading);
        this.shadingBackground = charShading == null ? null : this.styleManager.getShadingBackground(charShading);
    }

    /**
     * Null border gives Boolean.FALSE, as in getBorderObj.
     */
    public void setBorderState(short[] charBorder) {
        this.borderColor = charBorder == null ? Boolean.FALSE : this.styleManager.getBorderColor(charBorder);
    }

    public com.android.a.a.g getCharShadingColor(short[] charAttrs, short[] paraAttrs, boolean followed) {
        return this.getShadingBackgroundAt(charAttrs, paraAttrs, followed);
    }

    public int getEditState() {
        // Reads the edit state from word's caret, so word must not have been cleared by dispose.
        return this.word.getCaret().getEditState();
    }

    protected boolean checkViewType() {
        return this.isPrintView();
    }

    protected boolean checkFlag1() {
        return this.isNormalView();
    }

    protected boolean checkMode3() {
        return this.isWebView();
    }

    protected boolean isRestrictedAt(long offset) {
        // Uses the draft-section test, so draft types 1 and 2 count as restricted.
        return this.isDraftMode(offset);
    }

    protected boolean isSpanRange(long start, long end) {
        return this.isParaSpecialOne(start, end);
    }

    protected boolean isReadOnlyRange(long start, long end) {
        return this.isSameFootOrEndNote(start, end);
    }

    /** True when the paragraph at start has a special type other than none, 1 and -48. */
    protected boolean isSpecialRange(long start, long end) {
        if (!this.isOffsetInArea(this.document, start)) {
            return false;
        }
        Paragraph paragraph = this.document.getParagraph(start);
        if (paragraph == null) {
            return false;
        }
        int type = this.styleManager.getParaSpecialType(paragraph.getAttributes());
        return type != 0 && type != 1 && type != -48;
    }

    public boolean canEditSection() {
        // Delegates to canEditColumns, which holds the actual test.
        return this.canEditColumns();
    }

    // WPStatusControl.canEditSection tests this first, so it must not call canEditSection back.
    public boolean canEditColumns() {
        // Needs an unlocked cell and no multi-select mode.
        return this.canEditSectionRange() && !this.stateFlags[this.idxMultiSelectMode];
    }

    public boolean canEditList() {
        return this.canEditParagraph();
    }

    public boolean canEditListLevel() {
        // Adds the draft-section exclusion (idxMultiSelect) on top of the paragraph check.
        return this.canEditList() && !this.stateFlags[this.idxMultiSelect];
    }

    public boolean canEditBullets() {
        return this.canEditParagraph();
    }

    public boolean canCopyText() {
        return this.hasCopyableSelection();
    }

    public boolean canCopyFormat() {
        return this.canEditUnlocked();
    }

    public boolean canDeleteSelection() {
        return this.hasCuttableSelection();
    }

    public boolean isRevisionAvailable() {
        return this.canEditWritable();
    }

    protected boolean canEditTableCellHook() {
        return this.canEditTableCell();
    }

    public boolean canEditParagraphFormat() {
        return this.canEditParagraph();
    }

    public boolean canEditIndent() {
        return this.canEditParagraph();
    }

    public boolean canEditLineSpacing() {
        // canEditSpacing returns true in this class, so the paragraph check alone decides here.
        return this.canEditParagraph() && this.canEditSpacing();
    }

    public boolean canEditTabs() {
        return this.canEditParagraph();
    }

    public boolean canEditDropCap() {
        // Drop caps also need the table-mode flag to be clear.
        return this.canEditParagraph() && !this.stateFlags[this.idxTableMode];
    }

    public boolean canEditFontName() {
        return this.canEditFont();
    }

    public boolean canEditFontSize() {
        return this.canEditFont();
    }

    public boolean canEditFontStyle() {
        return this.canEditFont();
    }

    public boolean canEditCharEffects() {
        return this.canEditFont();
    }

    public boolean canEditCharSpacing() {
        // As with line spacing, the font check decides, since canEditSpacing returns true in this
        // class.
        return this.canEditFont() && this.canEditSpacing();
    }

    public boolean canEditHighlight() {
        return this.canEditFont();
    }

    public boolean canEditEmphasis() {
        return this.canEditFont();
    }

    public boolean canEditUnderline() {
        return this.canEditFont();
    }

    public boolean canChangeCase() {
        return this.canEditWritable();
    }

    public boolean canEditBorders() {
        return this.canEditOutsideSpan();
    }

    public boolean canEditShading() {
        return this.canEditOutsideSpan();
    }

    public boolean canEditHyperlink() {
        return this.canEditWritable();
    }

    public boolean canEditStyleList() {
        return this.canEditUnlocked();
    }

    public boolean canEditBackground() {
        // Only the lock flag counts; read-only and multi-select selections can still change the
        // background.
        return !this.stateFlags[this.idxLocked];
    }

    public void initCommandStates() {
        // Sets the clipboard and edit command states from the current selection and lock flags.
        this.updateClipboardButtons();
    }

    protected void updateRevisionState() {
        this.updateEditButtons();
    }

    public void updateAllButtons() {
        // Format buttons first, then the three edit commands; both groups read stateFlags only.
        this.updateFormatButtons();
        this.updateEditButtons();
    }

    public void syncWordState() {
        // Refreshes the cached document, style manager and selection from word without recomputing
        // any flags or formatting.
        this.updateFromDocument();
    }
}
