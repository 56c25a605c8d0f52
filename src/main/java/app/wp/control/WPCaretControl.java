/*
 * Places, measures, draws and scrolls the text caret of an STWord, and keeps the mark and dot of
 * its selection on top of CaretControl. updateCaretBounds turns the layout's rectangle for the
 * dot, font metrics, zoom, script type and the visible rectangle into caretX, caretY, caretWidth,
 * caretHeight, italicOffset and caretPath, then stores the result through setCaretBounds;
 * drawCaret paints only from those fields, so an update has to come before a paint. moveCaretTo,
 * setSelectionArray and moveDot change mark and dot, clear a pending find highlight and refresh
 * field, track and object highlights; moveCaretTo and moveDot end in notifyCaretUpdate. Scrolling
 * goes through scrollCaretIntoView, which measures with computeCaretRect and, while the dot is not
 * laid out yet, waits on a layout listener and retries. visibleRect, touchPoint, pointMetrics and
 * scrollRect are inherited fields that these methods overwrite on every call, so their values
 * belong to whichever method ran last.
 */
package app.wp.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;

import com.javax.swing.SwingUtilities;

import emo.editor.control.EditorController;
import emo.editor.control.EditableObject;
import app.table.view.node.CellView;
import app.table.view.node.TableView;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.ViewTarget;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontCache;
import emo.commonkit.i18n.BidiUtils;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableRepaint;
import emo.interfacekit.table.TableUtils2;
import emo.presentation.view.SlideView;
import emo.commonkit.ink.ShapeFrame;
import emo.layout.WordHelper;
import emo.simpletext.table.TableHelper;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.WordCaret;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextUI;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.RangeEvent;
import emo.simpletext.model.AttributeUtils;
import emo.wp.model.WpTextUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.DocumentView;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldUtility;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.AreaUtil;


public class WPCaretControl extends CaretControl {

    /**
     * Holds the last caret rectangle given to setCaretBounds and is returned as is by
     * refreshCaret. Its four values go through Android's Rect.set, so they are read as left, top,
     * right and bottom; updateCaretBounds passes two corner points, not a size.
     */
    private Rect caretBounds = new Rect();


    /**
     * Passed to WPCaretHelper.updateCaretAttributes on every update; a false result from that call
     * hides the caret. dispose sets this field to null.
     */
    private com.android.a.a.ae caretRect = new com.android.a.a.ae();
    // The character before the caret, for the right-to-left test of BidiUtils.
    private final char[] charBuffer = new char[1];

    LayoutContext layoutBounds = new LayoutContext();

    /**
     * 页序，非零时用于取模型偏移
     */
    private int pageIndex;

    /**
     * 表格浮动或段落区域的光标范围
     */
    private ViewBounds cachedBox = new ViewBounds();

    /**
     * Only a word whose component type is the main document turns documentMode on. That makes
     * isRootViewMovable false, so scrollCaretIntoView treats the flow root as already moved and
     * scrolls the word itself.
     */
    public WPCaretControl(STWord word) {
        super(word);
        if (ContentTypeUtil.isMainDocument(word.getComponentType())) {
            setDocumentMode(true);
        }
    }

    /**
     * When the new bottom value differs from the stored one, the caret has moved to another line
     * or changed height, and the method walks up from word's parent to the first SlideView and
     * asks it to scroll the caret into view. The loop steps to the parent before testing, so word
     * itself is never taken as the SlideView. A move that keeps the same bottom only stores the
     * rectangle.
     */
    private void setCaretBounds(int x, int y, int aWidth, int aHeight) {
        if(aHeight != caretBounds.bottom){
            caretBounds.set(x, y, aWidth, aHeight);
            ViewParent parent = word;
            SlideView slideView = null;
            while (parent != null){
                parent = parent.getParent();
                if(parent instanceof SlideView){
                    slideView = (SlideView) parent;
                    break;
                }
            }
            if(slideView != null){
                slideView.scrollCaretIntoView();
            }
            return;
        }
        caretBounds.set(x, y, aWidth, aHeight);
    }



    /**
     * 判断两个偏移是否都在这两类区域之内
     * @param offset1
     * @param offset2
     * @return
     */
    public static boolean isSameRange(final long offset1, final long offset2){
        // Calls AreaUtil.getArea on each offset and compares the result with the two constants;
        // the result is true only when both offsets fall in one of them, not necessarily the same
        // one. Any other area for either offset gives false.
        return (AreaUtil.getArea(offset1) == 1152921504606846976L
                || AreaUtil.getArea(offset1) == 2305843009213693952L)
                && (AreaUtil.getArea(offset2) == 1152921504606846976L
                || AreaUtil.getArea(offset2) == 2305843009213693952L);
    }

    /** Whether a caret is shown at all (isCaretShown). */
    protected void setCaretShown(boolean shown) {
        // Writes only the inherited showCaret flag, which computeSelectionOffsets later hands to
        // WPCaretHelper.adjustSelectionOffsets.
        showCaret = shown;
    }

    /**
     * 判断是否能绘制光标
     * @return 如果返回false，同时删除光标占用的空间
     */
    @Override
    protected boolean canDrawCaret() {
        // The checks run in this order and the first failing one decides. Read mode and the
        // revision view return false but leave showCaret as it was; suspension, a disabled,
        // read-only or invisible word, a selected object, an active word-selection mark and a
        // caret inside a text-box selection also set showCaret to false. updateCaretBounds and
        // drawCaret both start with this test.
        if (word.isReadMode()) {
            return false;
        }
        if (isSuspended()) {
            setCaretShown(false);
            return false;
        }
        // 处于显示修订内容模式
        if (WPCaretHelper.isRevisionView(word)) {
            return false;
        }
        if(!word.isEnabled() || !word.isEditable() || !word.isVisible()){
            setCaretShown(false);
            return false;
        }
        // getActiveObject returns the first selected object, so any selection in the mediator
        // hides the caret; a highlighter mark index other than -1 does the same.
        if(getActiveObject() != null || word.getHighlighter().getMarkIndex() != -1) {
            setCaretShown(false);
            return false;
        }
        // 文本框内容被选择不画
        if(ViewUtil.isInTextBoxSelection(word, getCaretOffset())){
            setCaretShown(false);
            return false;
        }
        return true;
    }

    /**
     * 刷新光标
     */
    @Override
    protected void updateCaretBounds() {
        if (!canDrawCaret()) {
            return;
        }
        // With updateEnabled false nothing is recomputed and the caret fields keep the values of
        // the previous update.
        if (updateEnabled) {
            try {
                Document2 doc = word.getDocument();
                float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(word);
                // isCaretBlocked returns WPCaretHelper.isVerticalLayout for the dot. When caphead
                // is true the caret is later drawn as an upright bar caretHeight long; when false
                // it is drawn along x from caretX to caretX + caretHeight.
                boolean caphead = isCaretBlocked(word, dot);
                int contentType = word.getComponentType();
                STAttrStyleManager attrStyleMgr = doc.getAttributeStyleManager();
                TextUI ui = word.getUI();
                boolean backward = isBack;

                // 得到光标的位置坐标
                com.android.a.a.ae rect = ui.modelToRectInBounds(dot, backward, touchPoint);
                // If the layout returns no rectangle, or one whose c and d are both zero, the
                // lookup is repeated with the opposite bias. The flipped value stays in backward
                // and is used again for the font lookup and for updateCaretAttributes, so all
                // three agree on one side of the dot.
                if ((rect == null) || (rect.c == 0 && rect.d == 0)) {
                    backward = !backward;
                    rect = ui.modelToRectInBounds(dot, backward, touchPoint);
                }
                if (rect == null || (rect.c == 0 && rect.d == 0)) {
                    // 未取到光标的位置，则不画
                    setCaretShown(false);
                    return;
                }

                // forceDisplay switches caphead on whatever isCaretBlocked returned; drawCaret
                // does the same, so both methods use the same orientation.
                if (forceDisplay) caphead = true;

                caretX = (int) (rect.a());
                caretY = (int) (rect.b());
                // Both extents are kept at least 2. With caphead, c goes to caretWidth and d to
                // caretHeight; otherwise they swap. Example: c 1 and d 18 with caphead give
                // caretWidth 2 and caretHeight 18.
                caretWidth = caphead ? (rect.c > 2 ? rect.c : 2) : (rect.d > 2 ? rect.d : 2);
                caretHeight = caphead ? (rect.d > 2 ? rect.d : 2) : (rect.c > 2 ? rect.c : 2);

                AttributeSet2 attrset = word.getInputAttributes();
                long offset = word.getSelectionStart();
                long setStartOffset = doc.getAreaStartOffset(offset);
                Paragraph paragraph = doc.getParagraph(offset);
                // 光标不在文本区开始位置
                long parStartOffset = paragraph.getStartOffset(doc);
                // Attributes are read from the character before the selection start, unless that
                // start opens its area or its paragraph. Example: selection start 10 in a
                // paragraph that begins at 4 reads offset 9; a selection start of 4 reads offset
                // 4. The same offset is used again below for the right-to-left test.
                boolean isStartOffset = (((offset == setStartOffset) || (offset == parStartOffset)));
                if (!isStartOffset) {
                    offset -= 1;
                }
                AttributeSet2 sectset = doc.getLeaf(offset).getAttributes();
                // 段落的属性
                AttributeSet2 paraAttr = doc.getParagraph(offset).getAttributes();
                // 是否存在临时的字号设置
                boolean isSizeSet = AttributeUtils.containsAttr(attrset, -304, doc);
                boolean hasItalicSet = AttributeUtils.containsAttr(attrset, -305, doc);
                // When the input attributes contain the key tested by isSizeSet, the size comes
                // from those pending attributes; otherwise it comes from the leaf and paragraph at
                // the adjusted offset.
                int fontSize = (int) (isSizeSet ? attrStyleMgr.getFontSize(attrset) : attrStyleMgr.getFontSize(sectset, paraAttr));

                // isItalicForView wins outright; otherwise a pending italic setting in the input
                // attributes takes precedence over the italic of the text itself.
                boolean isItalic = attrStyleMgr.isItalicForView(sectset, paraAttr) ? true
                        : hasItalicSet ? attrStyleMgr.isItalic(attrset) : attrStyleMgr.isItalic(sectset, paraAttr);
                // 文本对象不需要斜体光标
                if (contentType == 19 || WPCaretHelper.isTextObjectType(contentType)
                        || contentType == 14 || contentType == 7
                        || contentType == 12) {
                    isItalic = false;
                }
                // 只有文本框.
                if(!WPViewHelper.isTextBox(word)){
                    // After this check and the type check above, a slanted caret is possible only
                    // for a text box whose content type is none of the listed ones.
                    isItalic = false;
                }
                int wordFontSize = (int) word.getWordInfo().getFontSizeAt(dot);
                // isSizeSet is reused here with a new meaning: where the caret does not lean
                // (AttrApplier.supportsItalicCaret false) it is always true; elsewhere it is true only
                // when the attribute size matches the size the layout reports at the dot.
                isSizeSet = !WPViewHelper.isTextBox(word) || fontSize == wordFontSize;
                // italicOffset is reset on each pass so a caret that leaned on the previous update
                // does not keep its slant.
                italicOffset = 0;
                // getFont fills charWidths: index 0 is zoomed here and added to the caret
                // position, index 1 caps caretHeight further down, and index 2 is zoomed where it
                // is used in the view-start branches.
                com.android.a.a.k font = word.getWordInfo().getFont(dot, backward, charWidths);

                if (font != null) {
                    com.android.a.a.m fm = getFontMetrics(font);
                    float ascent = fm.getAscent() * zoom;
                    float descent = fm.getDescent() * zoom;
                    // Leading is counted only for word-processing content types; every other type
                    // uses 0.
                    float leading = ContentTypeUtil.isWPType(contentType) ? fm.getLeading() * zoom : 0.0F;
                    float lineSize = descent + ascent;
                    lineHeight = (int) lineSize;
                    charWidths[0] *= zoom;
                    // With isSizeSet the height is the zoomed ascent plus descent plus 2 and is
                    // then shifted by alignment and script type; otherwise the else branch derives
                    // it from the attribute font size.
                    if (isSizeSet) {
                        caretHeight = lineHeight + 2;
                        LayoutView view = getLayoutNodeAt(word, dot, isBack);
                        int type = attrStyleMgr.getChineseAlignType(paragraph);
                        if (caphead) {
                            int temp = caretY;
                            // At an area or paragraph start, without a leaf view, or when the dot
                            // is not where its leaf view begins, the caret is only shifted by
                            // leading plus charWidths[0]. Only when the dot opens a leaf view in
                            // mid-paragraph is the font looked up again with backward true, and
                            // caretHeight recomputed from that font.
                            if (isStartOffset || view == null || view.getStartOffset(doc) != dot) {
                                caretY += (int) (leading + charWidths[0]);
                            } else {
                                com.android.a.a.k fontSpec = word.getWordInfo().getFont(dot, true, altWidths);
                                if (fontSpec != null) {
                                    com.android.a.a.m fm2 = FontCache.getFontMetrics(fontSpec);
                                    float ascent2 = fm2.getAscent() * zoom;
                                    float descent2 = fm2.getDescent() * zoom;
                                    caretHeight = (int) (ascent2 + descent2) + 2;
                                    // ty follows the paragraph's Chinese alignment type: 0 gives
                                    // no shift, 1 half of caretHeight, 3 the whole caretHeight,
                                    // and any other value the zoomed ascent. Example: caretHeight
                                    // 20 with type 1 gives ty 10, so caretY moves by leading plus
                                    // the zoomed charWidths[2] minus 10.
                                    int ty = type == 0 ? 0 : type == 1 ? caretHeight / 2 : type == 3 ? caretHeight : (int) (fm2.getAscent() * zoom);
                                    caretY += (int) ((leading + charWidths[2] * zoom - ty));
                                } else {
                                    caretY += (int) (leading + charWidths[0]);
                                }
                            }

                            int type2 = attrStyleMgr.getScriptType(attrset);
                            // Script type 1 keeps 48 percent of the height plus a pad of
                            // (int)(zoom * 2) + 1, moving down by half the pad. Example: zoom 1.0
                            // and caretHeight 20 give a pad of 3, caretY + 1 and a height of 9 + 3
                            // = 12.
                            if (type2 == 1) {
                                int tempInt = (int) (zoom * 2) + 1;
                                caretY += tempInt / 2;
                                caretHeight = (int) (caretHeight * 0.48f);
                                caretHeight += tempInt;
                            } else if (type2 == 2) {
                                int tempInt = (int) (zoom * 2);
                                float tempFloat = caretHeight * 0.52f;
                                caretY += (int) tempFloat;
                                caretY -= tempInt;
                                caretHeight -= tempFloat;
                                caretHeight += tempInt * 2;
                            }
                            // The shifts above may not move the caret before the position the
                            // layout gave; anything at or before temp is clamped back to temp.
                            if (caretY <= temp) caretY = temp;
                        } else {
                            // The non-caphead branch mirrors the one above on x, with caretHeight
                            // as the caret's extent along x.
                            int temp = caretX;
                            if (isStartOffset || view == null || view.getStartOffset(doc) != dot) {
                                caretX += (int) (leading + charWidths[0]);
                            } else {
                                com.android.a.a.k fontSpec = word.getWordInfo().getFont(dot, true, altWidths);
                                if (fontSpec != null) {
                                    com.android.a.a.m fm2 = FontCache.getFontMetrics(fontSpec);
                                    float ascent2 = fm2.getAscent() * zoom;
                                    float descent2 = fm2.getDescent() * zoom;
                                    caretHeight = (int) (ascent2 + descent2) + 2;
                                    // A leaf view of direction 2 uses its own formula, where type
                                    // 4 is treated like type 1 and caretHeight is subtracted from
                                    // the result.
                                    if (view.getDirection() == 2) {
                                        int tx = type == 0 ? 0 : type == 1 || type == 4 ? caretHeight / 2 : type == 3 ? caretHeight : (int) (fm2.getAscent() * zoom);
                                        caretX += (int) (leading + charWidths[2] * zoom + tx - caretHeight);
                                    } else {
                                        // For other directions the shifts are negative: type 1
                                        // gives minus half of caretHeight, type 3 minus all of it,
                                        // other nonzero types minus caretHeight plus the zoomed
                                        // descent.
                                        int tx = type == 0 ? 0 : type == 1 ? -caretHeight / 2 : type == 3 ? -caretHeight : -caretHeight + (int) (fm2.getDescent() * zoom);
                                        caretX += (int) (leading + charWidths[2] * zoom + tx);
                                    }
                                } else {
                                    caretX += (int) (leading + charWidths[0]);
                                }
                            }
                            // The script types swap roles compared with the caphead branch: type 2
                            // keeps 48 percent of the height, type 1 shifts by 52 percent.
                            int scriptType = attrStyleMgr.getScriptType(attrset);
                            if (scriptType == 2) {
                                int tempInt = (int) (zoom * 2) + 1;
                                caretX += tempInt / 2;
                                caretHeight = (int) (caretHeight * 0.48f);
                                caretHeight += tempInt;
                            } else if (scriptType == 1) {
                                int tempInt = (int) (zoom * 2);
                                float tempFloat = caretHeight * 0.52f;
                                caretX += (int) tempFloat;
                                caretX -= tempInt;
                                caretHeight -= tempFloat;
                                caretHeight += tempInt * 2;
                            }
                            if (caretX <= temp) caretX = temp;
                        }
                    } else {
                        int tHeight = caretHeight;
                        // fontSize * 7 / 5 is integer arithmetic before the float zoom: fontSize
                        // 12 gives 84 / 5 = 16, so the height is 16 times zoom.
                        caretHeight = (int) (fontSize * 7 / 5 * zoom);
                        if (caphead) {
                            int temp = caretY;
                            // The shift keeps the ascent's share of the shorter caret above the
                            // baseline. Example: ascent 16, lineSize 20 and caretHeight 15 add 16
                            // - 15 * 16 / 20 = 4 to leading plus charWidths[0]. If the caret does
                            // not end past temp, both the position and the height the layout gave
                            // are restored.
                            caretY += leading + charWidths[0] + (ascent - caretHeight * ascent / lineSize);
                            if (caretY <= temp) {
                                caretY = temp;
                                caretHeight = tHeight;
                            }
                        } else {
                            int temp = caretX;
                            caretX += leading + charWidths[0] + (ascent - caretHeight * ascent / lineSize);
                            if (caretX <= temp) {
                                caretX = temp;
                                caretHeight = tHeight;
                            }
                        }
                    }
                    // A positive charWidths[1] caps caretHeight at that value times zoom; zero or
                    // negative values leave the height unchanged.
                    if (charWidths[1] > 0 && caretHeight > charWidths[1] * zoom) {
                        caretHeight = (int) (charWidths[1] * zoom);
                    }
                }

                // offset is the value adjusted near the start of this method, so this is the
                // character before the selection start unless that start opens its area or
                // paragraph.
                charBuffer[0] = doc.getChar(offset);
                // 是否是需要使用复杂脚本的字符
                boolean isRTL = BidiUtils.requiresBidi(charBuffer);
                // 斜体光标
                if (isItalic && !isRTL) {
                    slanted = true;
                    // The lean is caretHeight times tan(0.16), truncated: caretHeight 20 gives
                    // (int)(20 * 0.1614) = 3. The caret width is then taken from the lean.
                    italicOffset = (int) ((caretHeight * Math.tan(0.16)));
                    caretWidth = italicOffset;
                } else {
                    slanted = false;
                }
                // caretWidth grows by 3 here unless that would leave it below italicOffset + 1;
                // minWidth then sets a floor under the result.
                if (caretWidth + 3 >= italicOffset + 1) {
                    caretWidth += 3;
                } else {
                    caretWidth = italicOffset + 2;
                }

                if (minWidth > caretWidth)
                    caretWidth = minWidth;

                // The caret's length is limited to the word: the word's height for the upright
                // bar, the word's width minus 2 for the caret drawn along x.
                if (caphead) {
                    if (caretHeight >= word.getHeight()) {
                        caretHeight = word.getHeight();
                    }
                } else {
                    if (caretHeight >= word.getWidth()) {
                        caretHeight = word.getWidth() - 2;
                    }
                }

                // 得到光标的可见范围
                visibleRect = WPViewHelper.getVisibleRect(word, visibleRect, dot, true, touchPoint, isBack);

                if ((visibleRect == null) || ((visibleRect.c == 0) && (visibleRect.d == 0))) {
                    setCaretShown(false);
                    return;
                }

                // 对于单元格需要计算边距
                if (ContentTypeUtil.isWPType(contentType)) {
                    com.android.a.a.z insets = word.getInsets();

                    // For word-processing types visibleRect is moved in and reduced by the four
                    // values of word.getInsets(), but only when its c and d both exceed the
                    // matching pairs, so neither extent can drop to zero or below.
                    if ((visibleRect.c > (insets.b + insets.d)) && (visibleRect.d > (insets.a + insets.c))) {
                        visibleRect.a += insets.b;
                        visibleRect.c -= (insets.b + insets.d);
                        visibleRect.b += insets.a;
                        visibleRect.d -= (insets.a + insets.c);
                    }
                }

                // A false result hides the caret and ends the update before any floating-table
                // clipping or right-to-left marker is built.
                if (!WPCaretHelper.updateCaretAttributes(caretRect, dot, backward, caretX, caretY, word)) {
                    setCaretShown(false);
                    return;
                }

                // 表格浮动
                boolean isOverlap = WPViewHelper.hasFloatingTable(doc);

                LayoutView lineView = getLayoutNode(word, dot, false);
                // A line view of type 66 is handled like a floating table, so the caret is clipped
                // to the cell area computed by computeFTCaretRect.
                if (lineView != null && lineView.getType() == 66) {
                    isOverlap = true;
                }

                boolean isPaintFLIG = contentType == 0;
                long key = AreaUtil.getArea(dot);
                // Clipping to the character bounds applies only to content type 0, and only when
                // the dot's area is 0 or one of the two listed constants.
                if (key != 0L && key != 3458764513820540928L && key != 4611686018427387904L) {
                    isPaintFLIG = false;
                }

                // cachedBox is set to null in both dispose and the plain path below, so it is
                // recreated before either branch can write into it.
                if(cachedBox == null){
                    cachedBox = new ViewBounds();
                }
                // forceDisplay skips the floating-table clip even when the document has one.
                if (isOverlap && !forceDisplay) {
                    // 单元格内所有表格浮动的状态
                    cachedBox = computeFTCaretRect(word, cachedBox, true, touchPoint, dot);
                } else if (isPaintFLIG) {
                    cachedBox = ViewUtil.getCharBounds(word, dot, backward, cachedBox, true);
                } else {
                    cachedBox = null;
                }

                // 把表格浮动的位置构建成一个新的显示范围
                if (cachedBox != null && cachedBox.x != 0.0f && cachedBox.y != 0.0f && cachedBox.width != 0.0f
                        && cachedBox.height != 0.0f) {
                    cachedBox.width += 1.0F;
                    cachedBox.height += 1.0F;
                    visibleRect = SwingUtilities.computeIntersection(
                            (int) cachedBox.x,
                            (int) cachedBox.y,
                            (int) cachedBox.width,
                            (int) cachedBox.height,
                            visibleRect);
                }

                // 光标超出可见范围时修正光标位置
                if (WPCaretHelper.isTableCellType(contentType) || contentType == 10 || contentType == 12
                        || contentType == 19 || WPCaretHelper.isScrollableArea(contentType, dot)) {
                    // For table cells, the listed types and scrollable areas, a caret reaching
                    // past visibleRect.a + visibleRect.c (caphead) or visibleRect.b +
                    // visibleRect.d is pulled back to one unit inside that edge, and never below
                    // 0. The non-caphead test adds caretWidth to caretY.
                    if (caphead) {
                        if (caretX + caretWidth > visibleRect.a + visibleRect.c) {
                            caretX = (visibleRect.a + visibleRect.c - 1 > 0) ? visibleRect.a + visibleRect.c - 1 : 0;
                        }
                    } else {
                        if (caretY + caretWidth > visibleRect.b + visibleRect.d) {
                            caretY = (visibleRect.b + visibleRect.d - 1 > 0) ? visibleRect.b + visibleRect.d - 1 : 0;
                        }
                    }
                }
                if(!hidden){
                    touchPoint.a(caretX, caretY);
                }
                //描绘标记显示方向
                if (isRTL) {
                    // With backward bias the run is read at the character before the dot, when
                    // that stays inside the area; an offset equal to its area end is stepped back
                    // by one so getBidiRun is asked for a position inside the area.
                    long curOffset = dot;
                    if (backward && dot - 1 >= doc.getAreaStartOffset(dot)) {
                        curOffset = dot - 1;
                    }
                    byte direction = doc.getBidiRun(curOffset == doc.getAreaEndOffset(curOffset) ? curOffset - 1 : curOffset)
                            .getBidiDirection(doc);
                    int widthTemp = (int) thickStroke.a();
                    // The marker is a triangle whose short side is one seventh of caretHeight,
                    // placed on the side given by the run's direction. Example: caretHeight 21
                    // makes it 3 long. drawCaret fills caretPath when its own character test finds
                    // right-to-left text.
                    if (caphead) {
                        xs[0] = xs[1] = caretX + (direction == 0 ? widthTemp - 1 : 0);
                        xs[2] = caretX + (direction == 0 ? caretHeight / 7 + caretWidth / 2 : -caretHeight / 7);
                        ys[0] = ys[2] = caretY;
                        ys[1] = caretY + caretHeight / 7;
                    } else {
                        xs[0] = xs[2] = caretX;
                        xs[1] = caretX + caretHeight / 7;
                        ys[0] = ys[1] = caretY + (direction == 0 ? widthTemp - 1 : 0);
                        ys[2] = caretY + (direction == 0 ? caretHeight / 7 + caretWidth / 2 : -caretHeight / 7);
                    }
                    caretPath = new Path();
                    caretPath.moveTo(xs[0], ys[0]);
                    caretPath.lineTo(xs[1], ys[1]);
                    caretPath.lineTo(xs[2], ys[2]);
                    caretPath.close();
                }
                //垂直光标
                int x1, y1, x2, y2;
                if (caphead) {
                    // visibleRect is narrowed to the caret box here, and drawCaret clips to it in
                    // the caphead case.
                    visibleRect = SwingUtilities.computeIntersection(caretX, caretY, caretWidth, caretHeight, visibleRect);
                    if (caretX + italicOffset + 1 == visibleRect.a) {
                        caretX += 1;
                    }
                    // A caret at or beyond the word's right edge is pulled in by one unit.
                    if (caretX >= word.getWidth()) {
                        caretX = caretX - 1;
                    }
                    if (forceDisplay) {
                        // forceDisplay resets the height to the layout's d extent, dropping the
                        // metric and script adjustments made above.
                        caretHeight = rect.d;
                    }
                    // Rect.set receives the top of the leaning caret (caretX + italicOffset,
                    // caretY) and its foot (caretX, caretY + caretHeight); setCaretBounds compares
                    // y2 with the stored bottom to decide whether to scroll a SlideView.
                    x1 = caretX + italicOffset;
                    y1 = caretY;
                    x2 = caretX;
                    y2 = caretY;
                    y2 += caretHeight;

                } else {
                    // Along x the stored rectangle runs from caretX to caretX + caretHeight and
                    // down by italicOffset.
                    x1 = caretX;
                    y1 = caretY;
                    x2 = caretX;
                    x2 += caretHeight;
                    y2 = caretY;
                    y2 += italicOffset;
                }

                setCaretBounds(x1, y1, x2, y2);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 光标移动时的处理
     */
    @Override
    protected void onCaretMoved() {
        // Acts only when mark and dot are exactly one apart, the word is a shape anchor of
        // component type 0 and the caret is not listening. The shape at the lower offset is then
        // selected on its own, the word repainted and the mediator's state synchronized; a shape
        // already selected is left as it is.
        if(Math.abs(mark - dot) ==1 && WPCaretHelper.isShapeAnchor(word)){
            int type = word.getComponentType();
            if(type == 0 && !isListening()){
                Document2 doc = word.getDocument();
                long offset = Math.min(mark, dot);
                EditableObject selObj = WPShapeUtil.getShapeByOffset(doc, offset);
                if(!selObj.isSelected()){
                    word.getMediator().deSelectAll(selObj);
                    selObj.setSelected(word.getMediator().getView(), true);
                    word.repaint2();
                    word.getMediator().synchronizeState(selObj);
                }
            }
        }
    }

    /**
     * 更新选择区域
     */
    @Override
    public void refreshSelection() {
        // Refreshing the selection is a scroll to the dot with the current bias, with the
        // word-level scroll on.
        scrollToCaret(dot, isBack);
    }

    /**
     * 获取模型偏移量
     */
    @Override
    public long getModelOffset() {
        // Outside the main document, or while pageIndex is 0, the dot is returned as the model
        // offset; otherwise the value is taken from the document's PM2 table under pageIndex.
        if (!ContentTypeUtil.isMainDocument(word.getComponentType())) {
            return dot;
        } else {
            if (pageIndex == 0) {
                return dot;
            } else {
                // choice: the PM2 cache keeps offsets by id, so pageIndex is read as the id of a kept position
                return ((WPDocument) word.getDocument()).getPM2().getValue(pageIndex);
            }
        }
    }

    /***
     * @return 返回当前光标矩形区域
     * */
    public Rect refreshCaret(){
        // Returns the field itself, so a caller holding it sees every later update made by
        // setCaretBounds.
        return caretBounds;
    }

    /**
     * 计算光标的位置信息，而不绘制光标
     * @return 光标占用的范围。
     */
    @Override
    public ViewBounds computeCaretRect(final long offset, boolean isBack, ViewBounds rtn){
        // The touch point is divided by zoom into pointMetrics, so the layout is asked in unzoomed
        // coordinates. As in updateCaretBounds, an empty result is retried with the bias flipped.
        // The across-line extent of the layout's box is then replaced by the one from
        // ViewUtil.getCaretBounds: y and height for a vertical layout, x and width otherwise, with
        // vertical layout judged at the dot rather than at offset.
        float zoom = word.getZoom();
        pointMetrics.a = (int) (touchPoint.a / zoom);
        pointMetrics.b = (int) (touchPoint.b / zoom);
        // 得到光标的位置坐标
        rtn = word.getUI().getLayout().mapModelToView(offset, isBack, pointMetrics, rtn);
        if ((rtn == null) || (rtn.width == 0.0f && rtn.height == 0.0f)) {
            isBack = !isBack;
            rtn = word.getUI().getLayout().mapModelToView(offset, isBack, pointMetrics, rtn);
        }
        if(rtn != null && (rtn.width != 0.0f || rtn.height != 0.0f)){
            ViewBounds bounds = ViewBounds.obtain();
            bounds = ViewUtil.getCaretBounds(word, offset, pointMetrics.a, pointMetrics.b, isBack, 1.0F, bounds);
            if(bounds!= null && bounds.width != 0 && bounds.height != 0) {
                if(WPCaretHelper.isVerticalLayout(word, this.dot) ){
                    // Adding 0.5 before the int cast rounds non-negative values to the nearest
                    // whole number: 10.6 gives 11, 10.4 gives 10.
                    rtn.y= (int) (bounds.getY() + 0.5);
                    rtn.height= (int) (bounds.getHeight() + 0.5);
                }else{
                    rtn.x= (int) (bounds.getX() + 0.5);
                    rtn.width= (int) (bounds.getWidth() + 0.5);
                }
            }
            bounds.recycle();
        }
        return rtn;
    }

    /**
     * 计算表格浮动中光标的范围
     */
    protected ViewBounds computeFTCaretRect(STWord wp, ViewBounds box, boolean needscale, com.android.a.a.d.n.b touchPoint, long offset){
        // The touch point is saved, scaled by zoom for the floating-table lookup and restored
        // right after, so the caller's touchPoint is the same on return. zoom stays 0 when
        // needscale is false, but it is then never applied.
        float x = touchPoint.a;
        float y = touchPoint.b;
        float zoom = 0;
        if (needscale) {
            zoom = wp.getZoom();
            touchPoint.a *= zoom;
            touchPoint.b *= zoom;
        }
        LayoutView rootview = wp.getUI().getLayout();
        float startX = 0;
        float startY = 0;
        if(rootview != null){
            LayoutView row = rootview.getChildView();
            // startX and startY are the origin of the root's first child when it is of type 16 or
            // 14, else 0; the result is moved to that origin, scaled and moved back, so zoom acts
            // about that child's corner.
            if(row != null && (row.getType() == 16 || row.getType() == 14)){
                startX = row.getX();
                startY = row.getY();
            }
        }
        //查找出当前的视图
        TableView fttv = FTControlUtil.getFTView(wp, offset, false, touchPoint);
        touchPoint.a = x;
        touchPoint.b = y;
        TableView rettv = null;
        // Returns null when no floating table, inner table or cell holds offset; a box passed in
        // is reused, cleared to zeros, or a new one is made when it is null.
        if (fttv != null) {
            rettv = (TableView) FTControlUtil.getInnerFTView(fttv, offset, false);
            if (rettv != null) {
                CellView cv = TableUtils2.findCell(rettv, offset, false);
                if (cv != null) {
                    if (box == null) {
                        box = new ViewBounds();
                    }else{
                        box.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                    }
                    ViewBounds ret = null;

                    long type = WpTextUtils.getAreaMask(offset);
                    // Outside the two area masks the whole cell is used; inside them the cell's
                    // content area, narrowed to the paragraph view under touchPoint when one is
                    // found there.
                    if(type != 1152921504606846976L && type != 2305843009213693952L){
                        ret = ViewUtil.getCellBounds(cv, box);
                    }else{
                        ret = ViewUtil.getCellContentBounds(cv, box);
                        ParagraphView paraview = ViewUtil.findViewAt(wp, touchPoint.a, touchPoint.b);
                        if(paraview != null){
                            ret = ViewUtil.getParagraphBounds(paraview, ret);
                        }
                    }
                    // The origin is kept in tx and ty because getContentBounds overwrites ret,
                    // whose new x and y are taken as relative to that origin.
                    float tx = ret.x;
                    float ty = ret.y;
                    ret = cv.getContentBounds(ret, needscale ? wp.getZoom() : 1.0F); // choice: the cell's content bounds, as the first-commit twin TableUtils2 (cell.getContentBounds(pt, zoom) added to the cell origin)
                    // 相对单元格的位置，还要加上单元格的位置
                    ret.setBounds(tx + ret.x, ty + ret.y, ret.width, ret.height);
                    // 先换成相对视图的坐标再缩放
                    ret.x -= startX;
                    ret.y -= startY;
                    // Example: startX 10, ret.x 30 and zoom 2 give (30 - 10) * 2 + 10 = 50.
                    if (needscale) {
                        ret.x *= zoom;
                        ret.y *= zoom;
                        ret.width *= zoom;
                        ret.height *= zoom;
                    }
                    ret.x += startX;
                    ret.y += startY;
                    return ret;
                }
            }
        }

        return null;
    }

    @Override
    public LayoutView getLayoutNode(STWord word, long offset, boolean backward) {
        // updateCaretBounds calls this with backward false and checks the found view for type 66.
        return ViewUtil.findView(word, offset, backward);
    }

    @Override
    public void setCaretOffset(final long offset) {
        // In a formula editor the leaf is looked up with backward bias when the character before
        // offset is an ASCII or full-width space. The bias passed on is true unless no leaf is
        // found or offset is where that leaf begins, so a caret in mid-view leans to the text
        // before it. The move scrolls (flag true) and is neither select-all nor select-text.
        Document2 doc = word.getDocument();
        LayoutView current = null;
        // 当光标处于公式编辑器中时
        if (word.isFormulaEditor() && doc != null && offset > 0) {
            char ins = doc.getChar(offset - 1);
            if (ins == ' ' || ins == '　') {
                // 放置光标时，若前一位置处于空格，则取光标的视图与前一位置取得的光标视图匹配
                current = getLayoutNodeAt(word, offset, true);
            } else {
                current = getLayoutNodeAt(word, offset, false);
            }
        } else {
            current = getLayoutNodeAt(word, offset, false);
        }
        boolean isBack = current == null ? false : !WPCaretHelper.isAtViewStart(current, doc, offset);
        moveCaretTo(offset, isBack, true, false, false);
    }

    @Override
    public void moveCaretTo(long offset, boolean backforward, boolean flag, boolean isSelectAll, boolean isSelectText) {
        // Negative offsets are ignored before any highlight or mode is touched.
        if (offset < 0) return;

        // 取消查找全文的高亮
        TrackHandler trackerh = (TrackHandler) word.getDocument().getHandler(22);
        if (!trackerh.getTrackerFind().isCleared()) {
            trackerh.getTrackerFind().setRanges(null);
        }
        if (word.isAltSelectMode()) {
            word.setAltSelectMode(false);
        }
        // 去除划词选择范围
        if (word.getHighlighter().getMarkIndex() != -1) {
            word.getCaret().setFrozen(true);
            word.getHighlighter().setPaused(true);
            word.getHighlighter().clearMark();
            word.getHighlighter().setMarked(false, null, -1);
            word.postInvalidate();
        }
        word.getHighlighter().setMarkMode(false);

        Document2 doc = word.getDocument();
        // An offset in the listed area type is refused unless the word is of component type 11 or
        // edits a text object.
        if (ContentTypeUtil.getAreaType(offset) == 5764607523034234880L
                && word.getComponentType() != 11 && word.getTextObject() == null) {
            return;
        }

        long startOffset = doc.getAreaStartOffset(offset);

        // setMultiLine records whether this is a select-all move; setSelectionArray and moveDot
        // read it back through isMultiLine to decide multi-select mode.
        setMultiLine(isSelectAll);

        // Outside select-all and words shown together, multi-selection ends. Otherwise it survives
        // when the new offset and the dot share an area type, with both in one owning table for
        // type 5, or when either area type is 1 or 2.
        if (!isSelectAll && !word.isDisplayTogether()) {
            word.setMultiSelectMode(false);
            clearMultiSelection();
        } else {
            // 多选只能在表格或文本之间进行
            long offset1 = ContentTypeUtil.getAreaType(offset);
            long offset2 = ContentTypeUtil.getAreaType(dot);
            if (offset1 == offset2) {
                if (offset1 == 5) {
                    EditableObject oneStartObj = TableHelper.findObjectByIndex(doc, offset);
                    EditableObject oneEndObj = TableHelper.findObjectByIndex(doc, dot);
                    // 如果起点和终点都在表内，需要判断是否在同一个表
                    if (oneStartObj != null && oneEndObj != null) {
                        if (oneStartObj.getOwnerId() != oneEndObj.getOwnerId()) {
                            word.setMultiSelectMode(false);
                            clearMultiSelection();
                        }
                    }
                }
            } else if (offset1 != 1 && offset2 != 2 && offset1 != 2 && offset2 != 1) {
                word.setMultiSelectMode(false);
                clearMultiSelection();
            }
        }
        highlightRanges = null;
        // Field highlights are cleared when there is no selection or when the move is not
        // select-all.
        if ((dot == mark) || !isSelectAll) {
            word.getFieldHighlighter().clearHighlights();
        }
        // 隐藏光标
        setHidden(true);
        // needsUpdate makes the next setSelectionArray skip removing the previous ranges, and
        // makes it and moveDot pass a full rebuild to the highlighter, after which they clear it.
        needsUpdate = true;

        // An offset at or past its paragraph end is pulled back to one before that end, so the
        // caret stays in front of the paragraph mark; an offset at or before the area start
        // becomes the area start. Example: paragraph end 50 and offset 52 give 49.
        if (offset > startOffset) {
            // 如果选择区域选择为回车符前一个位置,光标定位在前一个位置.
            offset = offset > 0 && offset >= WPViewHelper.getParagraphEnd(doc, offset)
                    ? WPViewHelper.getParagraphEnd(doc, offset) - 1 : offset;
        } else {
            offset = startOffset;
        }

        setBackward(backforward);

        long offset2 = offset;
        boolean backforward2 = backforward;

        // When complex-script handling is not bypassed and adjustOffset moves the offset, the bias
        // is set to false for the adjusted position.
        if (!ComplexScriptUtil.isBypassed() && (offset2 = ComplexScriptUtil.adjustOffset(word, offset, true)) != offset) {
            setBackward(false);
            backforward2 = false;
        }
        boolean shapeSynced = false;
        // A true result from selectAtPosition also forces the attribute refresh below, even when
        // the visible flag is off.
        if (word.getMediator().getView().isEditing() && word.getTextObject() != null) {
            EditableObject sp = word.getTextObject().getSolidObject();
            shapeSynced = SelectionUtils.selectAtPosition(word, sp, dot, offset2, backforward2); // choice: the uncalled first-commit SelectionUtils member of this form moves selection and editing to the linked text box that holds the new caret offset
        }
        // With isSelectText the mark stays put, so the dot move extends the selection; otherwise
        // mark and dot both land on offset2.
        if (!isSelectText) {
            setMark(offset2);
        }
        moveDotTo(offset2);

        // 文本域选择文本
        if (FUtilities.hasField(word.getDocument()) && ContentTypeUtil.isMainDocument(doc.getContentType())) {
            ((FieldHandler) doc.getHandler(4)).addHighlight(dot, dot, word.getFieldHighlighter());
        }

        if (WPCaretHelper.isTrackable(doc.getContentType())) {
            trackerh.addHighlight(dot, dot, word, showTrackHighlight);
        }
        //添加SP对象的框选
        WordHelper.selectRange(word, offset2, offset2);

        // 刷新属性信息
        if (isVisibleFlag() || shapeSynced) {
            word.getInputAttrManager().refreshAttributes();
        }
        if (!isBlinkPhase())
            word.postInvalidate();

        if (isCaretMagic()) {
            word.setNeedCaretMagic(true);
            updateCaretPosition();
        }

        notifyCaretUpdate();
        if (flag) {
            refreshSelection();
        }

        EditorController mediator = word.getMediator();
        // Floating-table dot and mark are reset to the dot unless the view is not editing and the
        // mediator reports selected objects of kind 2.
        boolean isPolygon = (mediator.getView().isEditing() || mediator.getSelectedObjects(2) == null) ? false
                : true;
        long[] arr = new long[]{dot, dot, dot};
        if (!isPolygon) {
            FTControlUtil.resetDotMark(word, arr);
        }
    }

    /**
     * 设置多段选择区域
     */
    @Override
    public void setSelectionArray(long[] offsets, int type, boolean flag, boolean vs) {
        // offsets holds start and end pairs. Each pair may be adjusted for complex script and is
        // written back into the caller's array, which is kept as highlightRanges, so both see the
        // adjusted values. Only pairs with a valid adjusted start are highlighted. type picks mark
        // and dot: 0 first start to last end, 1 first end to last start, 2 last start to first
        // end, 3 last end to first start, 4 only moves the dot to the first start.
        Document2 doc = ((word.getDocument()));
        // 取消查找全文的高亮
        TrackHandler trackerh = (TrackHandler) doc.getHandler(22);
        if (!trackerh.getTrackerFind().isCleared()) {
            trackerh.getTrackerFind().setRanges(null);
        }

        int length = offsets.length;
        SelectionHighlighter highlighter = (SelectionHighlighter) word.getHighlighter();
        long currentObj = dot;
        // Unless a caret move set needsUpdate, the ranges stored by the previous call are removed
        // before the new ones are kept.
        if (!needsUpdate) {
            highlighter.removeRanges(highlightRanges);
        }
        highlightRanges = offsets;
        for (int j = 0; j < length; j += 2) {
            long[] ranges = new long[2];
            ranges[0] = offsets[j];
            ranges[1] = offsets[j + 1];
            // 取得复杂脚本处理后的偏移
            if (ContentTypeUtil.getDocumentRangeType(word.getDocument()) == 6 || ComplexScriptUtil.hasComplexScript(word.getDocument())) {
                ranges = ComplexScriptUtil.adjustRange(word, ranges);
            }
            if (ComplexScriptUtil.isValidOffset(word.getDocument(), ranges[0])) {
                offsets[j] = ranges[0];
                offsets[j + 1] = ranges[1];
                highlighter.updateRange(true, offsets[j], offsets[j + 1], false, false);
            }

            if (WPCaretHelper.isTrackable(word.getDocument().getContentType())) {
                trackerh.addHighlight(offsets[j], offsets[j + 1], word, true);
            }
        }
        if (needsUpdate) {
            // Multi-select mode turns on only for a multi-line move with more than one highlighted
            // range.
            if (isMultiLine() && highlighter.getCount() > 1) {
                word.setMultiSelectMode(true);
            } else {
                word.setMultiSelectMode(false);
            }
        }
        needsUpdate = false;
        if (type == 0) {
            setMark(offsets[0]);
            setDotAllowEnd(offsets[length - 1]);
        } else if (type == 1) {
            setMark(offsets[1]);
            setDotAllowEnd(offsets[length - 2]);
        } else if (type == 2) {
            setMark(offsets[length - 2]);
            setDotAllowEnd(offsets[1]);
        } else if (type == 3) {
            setMark(offsets[length - 1]);
            setDotAllowEnd(offsets[0]);
        } else if (type == 4) {
            setDotAllowEnd(offsets[0]);
        }

        setBackward(vs);

        if (flag) {
            // The scroll goes to the dot from before this call, not to the new dot.
            scrollToCaret(currentObj, vs);
        }
    }

    @Override
    protected boolean isCaretBlocked(final STWord word, final long offset) {
        // Serves as caphead in updateCaretBounds and drawCaret, and as isOverlayMode.
        return WPCaretHelper.isVerticalLayout(word, offset);
    }

    @Override
    public LayoutView getLayoutNodeAt(STWord word, long offset, boolean backforward) {
        // Returns the leaf view at offset; setCaretOffset, updateCaretBounds and the
        // formula-editor check compare offset with its start to choose the bias.
        return ViewUtil.getLeafAt(word, offset, backforward);
    }

    /**
     * Scrolls so the caret box for offset is in view, in up to three stages: a fixed-type or
     * auto-scrolling word moves its flow root and returns; a scrollable area may move the flow
     * root that holds the caret; then, with scrollCaret, the word itself scrolls to the zoomed box
     * plus margins. The pooled box is recycled on every return path. pendingStart and dotFlag keep
     * offset and bias whenever the scroll cannot finish yet.
     */
    public void scrollCaretIntoView(final long offset, final boolean backforward, final boolean scrollCaret) {
        // While events are paused nothing scrolls and no retry is set up.
        if (word.isPauseEvent()) return;
        // While the dot is not laid out, a listener removes itself after the next finished layout
        // and retries, but only if that layout ended within one second of registering. A retry
        // that still finds the dot unfinished registers a new listener with a fresh start time, so
        // retries go on while each layout ends within a second.
        if (!word.isLegalDot(offset, backforward)) {
            pendingStart = offset;
            dotFlag = backforward;
            ViewUtil.addLayoutListener(word, new ViewTarget() {
                private final long startTime = SystemClock.uptimeMillis();

                @Override
                public void beginLayout(long start, long end) {

                }

                @Override
                public void endLayout() {
                    ViewUtil.removeLayoutListener(word, this);
                    // 布局完成后重新滚动，只在1秒之内重试
                    if ((SystemClock.uptimeMillis() - startTime < 1000L)) {
                        scrollCaretIntoView(offset, backforward, scrollCaret);
                    }
                }

                @Override
                public void layoutChanged(RangeEvent le) {
                }
            });
            return;
        }
        // 保存成员变量。
        int caX = caretX;
        int caY = caretY;
        int caW = caretWidth;
        int caH = caretHeight;
        ViewBounds tempBox = ViewBounds.obtain();
        ViewBounds box = computeCaretRect(offset, backforward, tempBox);
        // An empty caret box leaves the offset pending and scrolls nothing.
        if (box == null
                || (box.width == 0.0f && box.height == 0.0f)) {
            pendingStart = offset;
            dotFlag = backforward;
            tempBox.recycle();
            return;
        }

        // 光标的位置信息.
        int boxX = (int) box.getX();
        int boxY = (int) box.getY();
        int boxWidth = (int) (box.width <= 2.0F ? 2.0F : box.width);
        int boxHeight = (int) box.height;

        pendingStart = -1;
        dotFlag = false;
        RangeEvent layoutEvent = word.getCurrentLayoutEvent();
        // For layout events of type 1 (layout still running), the offset stays pending even after the scroll.
        if(layoutEvent != null && layoutEvent.getType() == 1) {
            pendingStart = offset;
            dotFlag = backforward;
        }
        // pointMetrics gets the touch point in unzoomed units, without the int truncation
        // computeCaretRect applies, for the visible-rectangle lookup.
        float zoom = word.getZoom();
        pointMetrics.a = touchPoint.a / zoom;
        pointMetrics.b = touchPoint.b / zoom;

        //取得光标的可见范围
        visibleRect = WPViewHelper.getScrollVisibleRect(word, visibleRect, offset, false, pointMetrics);
        // Stops with the offset pending when visibleRect is null or all four of its values are
        // zero, unless the word is an embedded type with a parent, which carries on regardless.
        if (!(visibleRect != null && (visibleRect.c != 0 || visibleRect.d != 0 || visibleRect.a != 0 || visibleRect.b != 0)
                || ContentTypeUtil.isEmbeddedType(word.getComponentType()) && word.getParent() != null)) {
            box.recycle();
            pendingStart = offset;
            dotFlag = backforward;
            return;
        }

        LayoutView rootView = word.getUI().getLayout().getChildView();
        // Only the low four bits of the layout flags count; 0 and 4 select one set of rules and
        // any other value the other set, in each of the stages below.
        int horiAlign = ContentTypeUtil.getLayoutFlags(word).intValue() & 0xf;
        int type = word.getComponentType();
        // These component types, or a word that auto-scrolls by caret, move their own flow root by
        // setOffset and return without the word-level scroll, even when scrollCaret is true.
        boolean isTable = (type == 15 || type == 17
                || type == 12 || type == 7
                || word.isAutoSrcollByCaret());
        if (isTable) {
            if (visibleRect.c == 0 || visibleRect.d == 0) {
                box.recycle();
                return;
            }
            FlowRootView view = (FlowRootView) rootView;
            float setY = view.getScrollY();
            float setX = view.getScrollX();
            int marginX = 0;
            if (type == 15 || type == 17) {
                marginX = word.getInsets().b;
            }
            if (horiAlign != 0 && horiAlign != 4) {
                if (type != 12 && type != 7) {
                    // y is adjusted unless the type is 12 or 7. Example: visibleRect.b 0,
                    // visibleRect.d 100 and boxY 130 give boxY 30, so setY drops by 30; a box at
                    // or before visibleRect.b scrolls by boxY itself.
                    if (boxY > visibleRect.b) {
                        if (boxY >= (visibleRect.b + visibleRect.d)) {
                            boxY -= visibleRect.d;
                            setY -= boxY;
                            view.setOffset(setX, setY);
                        }
                    } else {
                        setY -= boxY;
                        view.setOffset(setX, setY);
                    }
                }
                // A box whose right end reaches visibleRect.a + visibleRect.c scrolls by the
                // overhang; a box at or before visibleRect.a scrolls by boxX itself.
                if (boxX > visibleRect.a) {
                    int boxRight = boxX + boxWidth;
                    if (boxRight >= (visibleRect.a + visibleRect.c)) {
                        boxX = boxRight - visibleRect.a - visibleRect.c;
                        setX -= boxX;
                        view.setOffset(setX, setY);
                    }
                } else {
                    setX -= boxX;
                    view.setOffset(setX, setY);
                }
            } else {
                if (type != 12 && type != 7) {
                    // marginX comes from word.getInsets() for types 15 and 17 only and widens the
                    // box on both sides before it is compared with the visible rectangle.
                    int boxLeft = boxX - marginX;
                    if (boxLeft <= visibleRect.a) {
                        setX -= boxLeft;
                        view.setOffset(setX, setY);
                    } else {
                        int boxRight = boxX + marginX;
                        if (boxRight >= (visibleRect.a + visibleRect.c)) {
                            setX -= boxRight - visibleRect.c;
                            view.setOffset(setX, setY);
                        }
                    }
                }
                if (boxY > visibleRect.b) {
                    int boxBottom = boxY + boxHeight;
                    if (boxBottom >= (visibleRect.b + visibleRect.d)) {
                        boxY = boxBottom - visibleRect.b - visibleRect.d;
                        setY -= boxY;
                        view.setOffset(setX, setY);
                    }
                } else {
                    setY -= boxY;
                    view.setOffset(setX, setY);
                }
            }
            // Only the flow root moved, so the whole word is invalidated and the word itself is
            // not scrolled.
            word.postInvalidate();
            box.recycle();
            return;

        }

        // The flow-root stage gives up without any word-level scroll under forceDisplay, an empty
        // visible rectangle, a comment shape being edited, a root that is not a DocumentView, or
        // no flow root at offset.
        if (WPCaretHelper.isScrollableArea(word.getComponentType(), offset)) {
            if (forceDisplay) {
                box.recycle();
                return;
            }
            Document2 doc = word.getDocument();
            if (visibleRect.c == 0 && visibleRect.d == 0) {
                box.recycle();
                return;
            }
            if (((CommentHandler) doc.getHandler(3)).getEditCommentShape(word) != null) {
                box.recycle();
                return;
            }
            if (!(rootView instanceof DocumentView)) {
                box.recycle();
                return;
            }
            FlowRootView flowRoot = ((DocumentView) rootView).getSimpleRootAt(offset, backforward);
            if (flowRoot == null) {
                box.recycle();
                return;
            }
            TextEditor textObject = word.getTextObject();
            boolean rootMoved;
            if (isRootViewMovable()) {
                // In a text object only the flow root that belongs to it may move; a different
                // root at offset, compared by hashCode, ends the scroll.
                if (textObject != null) {
                    FlowRootView simpleRoot = ((TextObject) textObject).getSimpleRoot();
                    if (simpleRoot != null && simpleRoot.hashCode() != flowRoot.hashCode()) {
                        box.recycle();
                        return;
                    }
                }
                float setY = flowRoot.getScrollY();
                float setX = flowRoot.getScrollX();
                // For alignment other than 0 and 4 only x moves, and not at all while scroll lock
                // 0 is set. A box within 2 of visibleRect.a counts as in view even if its right
                // end overhangs. Example: visibleRect.a 0, visibleRect.c 100, boxX 120 and width 2
                // reduce setX by 22.
                if (horiAlign != 0 && horiAlign != 4) {
                    if (flowRoot.getScrollLock((byte) 0) != 0) {
                        rootMoved = false;
                    } else if (boxX < visibleRect.a) {
                        setX -= boxX - visibleRect.a;
                        flowRoot.setOffset(setX, setY);
                        rootMoved = true;
                    } else {
                        int boxRight = boxX + boxWidth;
                        if (boxRight < visibleRect.a + visibleRect.c || Math.abs(boxX - visibleRect.a) <= 2) {
                            rootMoved = false;
                        } else {
                            setX -= boxRight - visibleRect.a - visibleRect.c;
                            flowRoot.setOffset(setX, setY);
                            rootMoved = true;
                        }
                    }
                } else if (flowRoot.getScrollLock((byte) 1) != 0) {
                    rootMoved = false;
                } else if (boxY < visibleRect.b) {
                    setY -= boxY - visibleRect.b;
                    flowRoot.setOffset(setX, setY);
                    rootMoved = true;
                } else {
                    int boxBottom = boxY + boxHeight;
                    if (boxBottom < visibleRect.b + visibleRect.d || Math.abs(boxY - visibleRect.b) <= 2) {
                        rootMoved = false;
                    } else {
                        setY -= boxBottom - visibleRect.b - visibleRect.d;
                        flowRoot.setOffset(setX, setY);
                        rootMoved = true;
                    }
                }
            } else {
                // Where the root may not move, as in the main document, rootMoved is still true,
                // so the repaint and the recomputed box below are used by the word-level scroll.
                rootMoved = true;
            }
            if (!isBlinkPhase()) {
                word.postInvalidate();
            }
            if (rootMoved) {
                EditableObject solidObject;
                // The repaint covers the text object's real edit rectangle with a margin of 10
                // around it, or the whole word when there is no solid object. The box is then
                // measured again into the same pooled object because moving the root changed its
                // position.
                if (textObject != null && (solidObject = textObject.getSolidObject()) != null) {
                    com.android.a.a.d.p realEditRect = WPShapeUtil.getRealEditRect(word, solidObject, touchPoint);
                    word.repaint((int) realEditRect.a() - 10, (int) realEditRect.b() - 10,
                            (int) realEditRect.d() + 20, (int) realEditRect.c() + 20);
                } else {
                    word.postInvalidate();
                }
                box = computeCaretRect(offset, backforward, box);
                if (box != null) {
                    boxX = (int) box.getX();
                    boxY = (int) box.getY();
                    boxWidth = (int) (box.width <= 2.0F ? 2.0F : box.width);
                    boxHeight = (int) box.height;
                }
            }
        }
        box.recycle();
        // Without scrollCaret only the flow-root stages run.
        if (!scrollCaret) {
            return;
        }
        if (visibleRect == null) {
            visibleRect = new com.android.a.a.ae();
        }
        // visibleRect is refilled from the word, and the box is scaled by zoom into view units;
        // scrollRect starts at the box and is shifted by the margins chosen below.
        word.computeVisibleRect(visibleRect);
        int scrollX = (int) (boxX * zoom);
        int scrollY = (int) (boxY * zoom);
        int scrollWidth = (int) (boxWidth * zoom);
        int scrollHeight = (int) (boxHeight * zoom);
        scrollRect.a = scrollX;
        scrollRect.b = scrollY;
        /**
         * 判断是否需要移动,则当前发生X或Y方向的坐标移动，则视为需要移动
         */
        boolean isNeedSroll;
        // For alignment other than 0 and 4 a caret before visibleRect.a scrolls 80 further and one
        // past the right end 100 further, unless the box is at least as wide as visibleRect.d;
        // vertically it overshoots by 50 in either direction.
        if (horiAlign != 0 && horiAlign != 4) {
            if (scrollX <= visibleRect.a) {
                if (scrollWidth - visibleRect.d >= 0) {
                    isNeedSroll = false;
                } else {
                    scrollX -= 80;
                    scrollRect.a = scrollX;
                    isNeedSroll = true;
                }
            } else if (visibleRect.a + visibleRect.c > scrollX + scrollWidth || scrollWidth - visibleRect.d >= 0) {
                isNeedSroll = false;
            } else {
                scrollX += 100;
                scrollRect.a = scrollX;
                isNeedSroll = true;
            }
            if (visibleRect.b + visibleRect.d <= scrollY) {
                scrollY += 50;
                scrollRect.b = scrollY;
                isNeedSroll = true;
            } else if (visibleRect.b > scrollY) {
                scrollY -= 50;
                scrollRect.b = scrollY;
                isNeedSroll = true;
            }
        } else {
            // With alignment 0 or 4 a caret at or before visibleRect.a scrolls with an 80 margin.
            // In view type 2 of the main document scrollRect.a is then raised to at least the
            // zoomed sum of page space, left indent and, when getBalloonSide returns 0, the
            // paper-left width.
            if (scrollX <= visibleRect.a) {
                scrollX -= 80;
                scrollRect.a = scrollX;
                if (ContentTypeUtil.isMainDocument(word.getComponentType())) {
                    ZoomData2 data = ContentTypeUtil.getManager().getCurrentViewZoomData(word);
                    if (data != null && data.getViewType() == 2) {
                        Document2 doc = word.getDocument();
                        // The section is taken at the dot, not at offset.
                        Paragraph paraph = doc.getSection(dot);
                        AttributeStyleManager aStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                        float indentLeft = aStyleManager.getLeftMargin(aStyleManager.getSectionMargin(paraph));
                        float paperLeft;

                        if (((WPDocument) doc).getRevisionEditor().getBalloonSide() == 0) {
                            short[] sectionPaper = aStyleManager.getSectionPaper(paraph.getAttributes());
                            float aPageWidth = MeasureUtil.pixelsPerPoint * aStyleManager.getPaperWidth(sectionPaper);
                            float aPageLeftMargin = MeasureUtil.pixelsPerPoint * aStyleManager.getLeftMargin(aStyleManager.getSectionMargin(paraph.getAttributes()));
                            float aPageRightMargin = aStyleManager.getRightMargin(aStyleManager.getSectionMargin(paraph.getAttributes())) * MeasureUtil.pixelsPerPoint;

                            paperLeft = ViewUtil.wordWidth(doc, null, aPageWidth, aPageLeftMargin, aPageRightMargin, word);
                        } else {
                            paperLeft = 0.0f;
                        }

                        scrollX = (int) ((word.getViewPageSpace() + indentLeft + paperLeft) * word.getZoom());
                        if (scrollRect.a < scrollX) {
                            scrollRect.a = scrollX;
                        }
                    }
                }
                isNeedSroll = true;
            } else if (visibleRect.a + visibleRect.c > scrollX) {
                isNeedSroll = false;
            } else {
                // Component type 8 adds the 100 margin only when ViewUtil.getAdjustedOffset moves
                // the offset.
                if (word.getComponentType() == 8) {
                    if (offset != ViewUtil.getAdjustedOffset(word, offset, false)) {
                        scrollX += 100;
                    }
                    scrollRect.a = scrollX;
                } else {
                    scrollX += 100;
                    scrollRect.a = scrollX;
                    if (ContentTypeUtil.isMainDocument(word.getComponentType())) {
                        ZoomData2 data = ContentTypeUtil.getManager().getCurrentViewZoomData(word);
                        if (data != null && data.getViewType() == 2) {
                            Document2 doc = word.getDocument();
                            Paragraph paraph = doc.getSection(dot);
                            AttributeStyleManager aStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                            float indentRight = aStyleManager.getRightMargin(aStyleManager.getSectionMargin(paraph.getAttributes()));
                            float paperRight;

                            if (((WPDocument) doc).getRevisionEditor().getBalloonSide() == 1) {
                                short[] sectionPaper = aStyleManager.getSectionPaper(paraph.getAttributes());
                                float aPageWidth = MeasureUtil.pixelsPerPoint * aStyleManager.getPaperWidth(sectionPaper);
                                float aPageLeftMargin = MeasureUtil.pixelsPerPoint * aStyleManager.getLeftMargin(aStyleManager.getSectionMargin(paraph.getAttributes()));
                                float aPageRightMargin = indentRight * MeasureUtil.pixelsPerPoint;

                                paperRight = ViewUtil.wordWidth(doc, null, aPageWidth, aPageLeftMargin, aPageRightMargin, word);
                            } else {
                                paperRight = 0.0f;
                            }

                            // On the right the limit is the word's width minus the zoomed page
                            // space, right indent and, for balloon side 1, paper-right width;
                            // scrollRect.a is lowered to it.
                            scrollX = (int) (word.getWidth() - ((word.getViewPageSpace() + indentRight + paperRight) * word.getZoom()));
                            if (scrollRect.a > scrollX) {
                                scrollRect.a = scrollX;
                            }
                        }
                    }
                }
                isNeedSroll = true;
            }
            int visibleBottom = visibleRect.b + visibleRect.d;
            int caretBottom = scrollY + scrollHeight;
            // When the caret's bottom reaches the visible bottom: a word that is not a formula
            // editor, or any caret taller than visibleRect.d, scrolls only if the caret is shorter
            // than visibleRect.d or starts more than visibleRect.d below visibleRect.b, adding 50
            // in the main document. A formula-editor caret that fits scrolls directly once its
            // bottom passes the visible bottom.
            if (visibleBottom <= caretBottom) {
                if (!word.isFormulaEditor() || scrollHeight - visibleRect.d > 0) {
                    if (scrollHeight - visibleRect.d < 0 || scrollY - visibleRect.b > visibleRect.d) {
                        if (ContentTypeUtil.isMainDocument(word.getComponentType())) {
                            scrollY += 50;
                        }
                        scrollRect.b = scrollY;
                        isNeedSroll = true;
                    }
                } else if (visibleRect.b + visibleRect.d < caretBottom) {
                    scrollRect.b = scrollY;
                    isNeedSroll = true;
                }
            } else if (visibleRect.b > scrollY) {
                if (!word.isFormulaEditor() || scrollHeight - visibleRect.d > 0) {
                    if (scrollHeight - visibleRect.d < 0) {
                        if (ContentTypeUtil.isMainDocument(word.getComponentType())) {
                            scrollY -= 50;
                        }
                        scrollRect.b = scrollY;
                        isNeedSroll = true;
                    }
                } else {
                    scrollRect.b = scrollY;
                    isNeedSroll = true;
                }
            }
        }
        scrollRect.c = scrollWidth;
        scrollRect.d = scrollHeight;
        // The RS manager, when present, is locked around the scroll and unlocked after it.
        if (isNeedSroll) {
            if (word.getRSManager() != null) {
                word.getRSManager().setLocked(true);
            }
            // autoScroll is a one-shot flag: it is cleared here, and this scroll calls
            // adjustViewLocation with word.getVisibleRect().a() and screenPoint.b() minus 80
            // instead of scrollRectToVisible.
            if (autoScroll) {
                autoScroll = false;
                com.android.a.a.ae screenPoint = word.getUI().modelToRectInBounds(getCaretOffset(), false, touchPoint);
                if (screenPoint != null && (screenPoint.c != 0 || screenPoint.d != 0)) {
                    double verticalPoint = word.getVisibleRect().a();
                    // 光标宽度不能为0
                    screenPoint.c = screenPoint.c <= 2 ? 2 : screenPoint.c;
                    screenPoint.d = screenPoint.d <= 2 ? 2 : screenPoint.d;
                    word.adjustViewLocation((int) verticalPoint, (int) screenPoint.b() - 80);
                }
            } else {
                word.scrollRectToVisible(scrollRect);
            }
            if (word.getRSManager() != null) {
                word.getRSManager().setLocked(false);
            }
        }
    }

    /**
     * 绘制光标
     */
    @Override
    protected void drawCaret(Canvas canvas) {
        // The selection handle is drawn before canDrawCaret, so it appears even when the caret is
        // suppressed; it is centred on caretX and placed handleHeight below the caret's bottom.
        if(showHandle){
            Paint paint = new Paint();
            paint.setColor(new com.android.a.a.g(114, 207, 237).d());
            paint.setStyle(Paint.Style.FILL);
            int x = caretX - handle.getIntrinsicWidth()/2;
            int y = caretY + caretHeight + handleHeight;
            handle.setBounds(x, y + minWidth/2, x + handle.getIntrinsicWidth(),
                    y + handle.getIntrinsicHeight());
            handle.draw(canvas);
        }
        if (!canDrawCaret()) {
            return;
        }
        // Painting uses the fields left by updateCaretBounds and recomputes only visibleRect in
        // the non-caphead branch. The canvas is saved before clipping and restored in finally, so
        // the clip does not reach later drawing even when painting throws.
        if (updateEnabled && isPaintable() && canvas != null) {
            canvas.save();
            try {
                Document2 doc = word.getDocument();
                boolean caphead = isCaretBlocked(word, dot);
                paint.setColor(getCaretColor());//光标颜色
                if (!isBlinkPhase()) {
                    paint.setColor(-1);
                }
                if (forceDisplay) {
                    caphead = true;
                }
                if (!isBlinkPhase()) {
                    touchPoint.a(caretX, caretY);
                }
                //光标的样式
                long offset = word.getSelectionStart();
                long startOffset = doc.getAreaStartOffset(offset);
                Paragraph paraph = doc.getParagraph(offset);
                long parStartOffset = paraph.getStartOffset(doc);
                // This repeats the character test of updateCaretBounds, so caretPath is filled
                // only when the character before the selection start is right-to-left here as
                // well.
                boolean isStartOffset = (((offset == startOffset) || (offset == parStartOffset)));
                if (!isStartOffset) {
                    offset -= 1;
                }
                //取得字符，判断是否为复杂脚本
                charBuffer[0] = doc.getChar(offset);
                //描绘标记显示方向
                if (BidiUtils.requiresBidi(charBuffer)) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(caretPath, paint);
                }
                paint.setStrokeWidth(slanted ? 2 : 1.5f);
                if (caphead) {
                    //裁剪光标
                    canvas.clipRect(visibleRect.a - 1, visibleRect.b, visibleRect.a + visibleRect.c + 2, visibleRect.b + visibleRect.d);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(caretX + italicOffset, caretY, caretX + italicOffset + minWidth, caretY + caretHeight, paint);
                } else {
                    // Along x, visibleRect is first replaced by its intersection with a box whose
                    // extents are caretHeight and caretWidth; a line and a filled bar minWidth
                    // thick then run from caretX to caretX + caretHeight.
                    visibleRect = SwingUtilities.computeIntersection(caretX, caretY, caretHeight, caretWidth, visibleRect);
                    canvas.clipRect(visibleRect.a, visibleRect.b - 1, visibleRect.a + visibleRect.c, visibleRect.b + visibleRect.d + 2);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(caretX, caretY, caretX + caretHeight, caretY + italicOffset, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(caretX, caretY, caretX + caretHeight, caretY + italicOffset + minWidth, paint);
                }
                // After a paint that did not throw, showCaret follows hidden.
                setCaretShown(!hidden);
            } catch (Exception ex) {
            } finally {
                canvas.restore();
            }
        }

    }

    /**
     * 根据选择的高亮区域偏移，计算高亮选择区域
     */
    protected long[] computeSelectionOffsets(long offset1, long offset2) {
        // Fills the shared offsets array in place with mark, clamped end and current dot. An end
        // at or before its area start becomes that start; an end past its own area end becomes the
        // area end of the dot. With adjustSelection, the array returned by
        // WPCaretHelper.adjustSelectionOffsets is used instead.
        Document2 doc = word.getDocument();
        long startOffset = doc.getAreaStartOffset(offset2);
        long endOffset = doc.getAreaEndOffset(dot);
        long end = offset2;
        if (end <= startOffset) {
            end = startOffset;
        } else if (end > doc.getAreaEndOffset(end)) {
            end = endOffset;
        }
        offsets[0] = offset1;
        offsets[1] = end;
        offsets[2] = dot;
        if (adjustSelection) {
            return WPCaretHelper.adjustSelectionOffsets(word, offsets, showCaret);
        }
        return offsets;
    }

    /**
     * 如果光标不在视图的开始位置，则光标挂在前面
     */
    @Override
    public void resetBias(long offset) {
        // A missing leaf view gives bias false, as does an offset at the start of its leaf.
        Document2 doc = word.getDocument();
        LayoutView view = ViewUtil.getLeafAt(word, offset, false);
        boolean caphead = false;
        if (view != null && offset != view.getStartOffset(doc)) {
            caphead = true;
        }
        setBackward(caphead);
    }

    /**
     * 扩大选择区域
     *
     * @param newOffset 新的选择
     */
    @Override
    public void moveDot(final long newOffset, boolean backward) {
        if (newOffset == -1 || newOffset < 0) {
            return;
        }
        // 取消查找全文的高亮
        TrackHandler trackerh = (TrackHandler) word.getDocument().getHandler(22);
        if (!trackerh.getTrackerFind().isCleared()) {
            trackerh.getTrackerFind().setRanges(null);
        }
        long newOffset2 = newOffset;
        // While editing a text object with attached content and not listening, the new offset is
        // clamped to the object's range, with bias false at the start and true at the end; a start
        // or end of -1 skips the clamp. Example: range 100 to 150 and newOffset 160 give 150 with
        // bias true.
        if (!isListening() && word.getMediator().getView().isEditing()) {
            TextEditor textEditor = word.getTextObject();
            if (textEditor != null && ShapeUtils2.hasAttachedContent(textEditor.getSolidObject())) {
                long startOffset1 = textEditor.getStartOffset();
                long endOffset1 = textEditor.getEndOffset();
                if (startOffset1 != -1L && endOffset1 != -1L) {
                    if (newOffset2 < startOffset1) {
                        backward = false;
                        newOffset2 = startOffset1;
                    }

                    if (newOffset2 >= endOffset1) {
                        newOffset2 = endOffset1;
                        backward = true;
                    }
                }
            }
        }

        // Nothing happens when there is no selection and the dot would not move.
        if (dot == mark && newOffset2 == dot) {
            return;
        }
        long newMark;
        long newDot;
        // The flags given to adjustOffset for dot and mark swap depending on whether the new dot
        // lies at or before the mark.
        if (newOffset2 <= mark) {
            newDot = ComplexScriptUtil.adjustOffset(word, newOffset2, true);
            newMark = ComplexScriptUtil.adjustOffset(word, mark, false);
        } else {
            newDot = ComplexScriptUtil.adjustOffset(word, newOffset2, false);
            newMark = ComplexScriptUtil.adjustOffset(word, mark, true);
        }

        // mark is written before the area check, so a move rejected there still leaves the
        // adjusted mark.
        mark = newMark;
        SelectionHighlighter highlighter = (SelectionHighlighter) word.getHighlighter();
        // 如果不在同一范围不可
        if (WPCaretHelper.getAreaIndex(mark) != WPCaretHelper.getAreaIndex(newDot)) {
            return;
        }
        highlightRanges = null;
        if (isBlinkPhase()) {
            word.postInvalidate();
        }

        setBackward(backward);

        offsets = computeSelectionOffsets(mark, newDot);
        // editable is false only while mark and dot are rewritten from the computed offsets, then
        // set back to true.
        editable = false;
        if (offsets[0] != mark) {
            setMark(offsets[0]);
        }
        setDotAllowEnd(offsets[1]);
        editable = true;
        boolean forward = (mark > dot) ? true : false;
        // When the selection collapses the bias is reset the same way as in resetBias: true only
        // inside a leaf view, not at its start.
        if (mark == dot) {
            LayoutView view = ViewUtil.getLeafAt(word, newDot, false);
            boolean caphead = false;
            if (view != null) {
                if (newDot != view.getStartOffset(word.getDocument())) {
                    caphead = true;
                }
            }
            setBackward(caphead);
        }

        setPassThrough(forward, mark, dot);
        // Highlights are refreshed unless state is 2, though a multi-line mouse drag refreshes
        // them even then.
        if ((state != 2) || isMultiLine() && word.getMouseManager().getMouseInfo().getState().isDragging()) {
            if (needsUpdate) {
                if (isMultiLine() && highlighter.getCount() > 0) {
                    word.setMultiSelectMode(true);
                } else {
                    word.setMultiSelectMode(false);
                }
            }
            // needsUpdate, set by moveCaretTo, asks the highlighter for a full rebuild once; it is
            // cleared after the field and track highlights are added.
            highlighter.updateRange(needsUpdate, mark, dot, false, true);
            // 文本域高亮
            if (FUtilities.existHandler(4, word.getDocument()) && ContentTypeUtil.isMainDocument(word.getDocument().getContentType())) {
                ((FieldHandler) word.getDocument().getHandler(4)).addHighlight(mark, dot, word.getFieldHighlighter());
            }

            if (WPCaretHelper.isTrackable(word.getDocument().getContentType())) {
                trackerh.addHighlight(mark, dot, word, showTrackHighlight);
            }
            //添加SP对象的框选
            if (adjustSelection) WordHelper.selectRange(word, newDot, mark);
            needsUpdate = false;
        }

        onCaretMoved();
        if (isCaretMagic()) {
            word.setNeedCaretMagic(true);
            updateCaretPosition();
        }
        if (isVisibleFlag()) {
            word.getInputAttrManager().refreshAttributes();
        }
        notifyCaretUpdate();
    }

    /**
     * 滚动视图到光标的位置
     */
    @Override
    public void scrollToCaret(final long offset, final boolean isBack) {
        // Scrolls in the flow-root stages and then the word itself, since scrollCaret is true.
        scrollCaretIntoView(offset, isBack, true);
    }

    /**
     * Returns -1 outside the main document or when the caret box is empty, otherwise a bit set: 2
     * when the zoomed x is at or before visibleRect.a, 8 at or past visibleRect.a + visibleRect.c,
     * ORed with 1 when the box bottom reaches the visible bottom or 4 when it starts before
     * visibleRect.b. 0 means in view. Example: caret before and below the view gives 3.
     */
    @Override
    protected int getLineIndex(final long offset, final boolean isBack) {
        int state = -1;
        if (ContentTypeUtil.isMainDocument(word.getComponentType())) {
            state = 0;
            float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(word);
            int caX = caretX;
            int caY = caretY;
            int caH = caretHeight;
            ViewBounds tempBox = NodeFactory.getInstance();
            ViewBounds box = computeCaretRect(offset, isBack, tempBox);
            // Unlike scrollCaretIntoView, the box counts as empty only when x, y, width and height
            // are all zero.
            if (box == null || (box.width == 0.0f && box.height == 0.0f && box.x == 0.0f
                    && box.y == 0.0f)) {
                tempBox.recycle();
                return -1;
            }
            // 光标的位置信息.
            int x1 = (int) box.getX();
            int y1 = (int) box.getY();
            int y2 = (int) box.height;

            if (visibleRect == null) {
                visibleRect = new com.android.a.a.ae();
            }
            word.computeVisibleRect(visibleRect);
            x1 = (int) (x1 * zoom);
            y1 = (int) (y1 * zoom);
            y2 = (int) (y2 * zoom);
            scrollRect.a = x1;
            scrollRect.b = y1;
            if (x1 <= visibleRect.a){
                state = 2;
            }else if (visibleRect.a + visibleRect.c <= x1) {
                state = 8;
            }

            if (visibleRect.b + visibleRect.d <= y2 + y1) {
                state |= 1;
            } else if (visibleRect.b > y1) {
                state |= 4;
            }
            if (box != null) box.recycle();
        }

        return state;
    }

    /**
     * 释放内存中的数据
     */
    @Override
    public void dispose() {
        super.dispose();
        caretRect = null;
        cachedBox = null;
    }

    /**
     * Caret获得焦点时调用
     */
    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus){
            // Gaining focus in the main document clears the pending-focus flag, records that focus
            // was gained, and stops there unless the word is active.
            if (ContentTypeUtil.isMainDocument(word.getComponentType())) {
                // 获得焦点时
                WPCaretHelper.setFocusPending(false);
                WPCaretHelper.setFocusGained(true);
                if(!word.isActive()) return;
            }
            // In the signing view a hidden caret's area is repainted when focus comes back.
            if ((isSigning()) && hidden) {
                word.repaint2(caretX, caretY, caretWidth, caretHeight);
            }
            EditableObject[] objs = word.getMediator().getSelectedObjects();
            // 存在选择图形、表格、墨迹或填写表单域时不需要设置激活状态
            // choice: a selected table is an object holding table text (isTableText, content type 14)
            if (!WPShapeUtil.isSelectObjectNoNeedCaret(word)
                    && (objs == null || !objs[0].isTableText())
                    && word.getMediator().getView() != null && !word.getMediator().getView().isInkMark()
                    && !FormFieldUtility.isFillFormField(word)) {
                setActive(true);
            }
            if(FormFieldUtility.isFillFormField(word)){
                FormFieldUtility.selectFillStateFormField(word, false);
            }
        }else {
            // 失去焦点时
            if (isSigning())
                return;
            // On focus loss a hidden caret is repainted over a square of side twice caretHeight
            // starting half a caretHeight before it; the visibility before deactivation is kept in
            // focusedBackup, and an active word skips the final invalidate.
            if (hidden) {
                if (word.getUI().getLayout() != null)
                    word.repaint(caretX - caretHeight / 2, caretY - caretHeight / 2, caretHeight * 2, caretHeight * 2);
            }
            boolean isFocused = caretVisible;
            setActive(false);
            focusedBackup = isFocused;
            if(word.isActive()) return;
        }
        word.postInvalidate();
    }

    /**
     * 告知所有Caret监听器，Caret更新了
     */
    @Override
    public void notifyCaretUpdate() {
        // The WordCaret listener is made once, on the first notification, and reused afterwards.
        if (caretListener == null) {
            caretListener = new WordCaret(word);
        }
        word.fireCaretUpdate(caretListener);
        if(!WPCaretHelper.isTableCellType(word.getComponentType())){
            // Outside table cells the cell at the caret is repainted, read at dot - 1 only when a
            // selection exists and the bias is backward. The table range and text frame are then
            // updated from lastOffset to dot.
            TableRepaint.updateCell(word, dot == mark || !isBack ? dot : dot - 1);
        }
        if (word instanceof EWord) {
            word.postInvalidate();
        }
        TableRepaint.updateRange(word, lastOffset, dot, false);
        TextFrameUtil.updateTextFrame(word, lastOffset, dot);
    }

    // ---- The base caret's steps lead to this caret's own members.

    @Override
    protected void selectionChanged() {
        // Selection changes from the base class run the shape-anchor check of onCaretMoved.
        onCaretMoved();
    }

    @Override
    public ViewBounds getCaretViewBounds(long offset, boolean isBack, ViewBounds bounds) {
        return computeCaretRect(offset, isBack, bounds);
    }

    @Override
    protected boolean isOverlayMode(STWord word, long offset) {
        return isCaretBlocked(word, offset);
    }

    @Override
    protected int getCellIndex(long offset, boolean isBack) {
        // Returns getLineIndex's result: -1, 0 or a combination of the bits 1, 2, 4 and 8.
        return getLineIndex(offset, isBack);
    }

    @Override
    public void fireCaretUpdate() {
        notifyCaretUpdate();
    }

    @Override
    public long getCurrentDot() {
        // The dot reported to the base class is the model offset, which in the main document may
        // come from the PM2 table.
        return getModelOffset();
    }

    /** Set for the caret of the main document (page view); text boxes and frame text leave it off. */
    private boolean documentMode;

    /** Whether selections are adjusted to whole objects (shape anchors, frames) as they change. */
    protected boolean adjustSelection = true;

    /** Whether tracked changes under the caret are highlighted. */
    protected boolean showTrackHighlight = true;

    protected void setDocumentMode(boolean documentMode) {
        this.documentMode = documentMode;
    }

    /**
     * Whether the flow root that holds the caret may scroll inside its frame to show the caret:
     * only outside the main document, whose pages scroll with the word itself.
     */
    protected boolean isRootViewMovable() {
        return !documentMode;
    }

    /** The first object selected in the word's view, or null. */
    protected EditableObject getActiveObject() {
        // An empty selected-objects array also gives null, so canDrawCaret treats it as no
        // selection.
        if (word == null || word.getMediator() == null) {
            return null;
        }
        EditableObject[] objects = word.getMediator().getSelectedObjects();
        return objects != null && objects.length > 0 ? objects[0] : null;
    }

    /** Whether the application shows a document for signing, where the caret keeps still. */
    protected boolean isSigning() {
        // onFocusChange returns early on focus loss while this is true.
        return emo.main.MainApp.getInstance().isSignView();
    }

    /** After the caret entered another text (a text box): its level of caret moves starts again. */
    public void resetMoveLevel() {
        resetAuxState();
    }

    /** Recomputes the caret's position from its dot and shows it. */
    public void updateView() {
        updateCaretPosition();
        word.repaint();
    }

    /**
     * Whether a caret move switches the selection over to the objects it reaches (shape anchors,
     * frames); this is adjustSelection, which callers turn off while they place the caret by hand.
     */
    public boolean isAutoSwitch() {
        return adjustSelection;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.adjustSelection = autoSwitch;
    }

    /** Whether the caret was hidden through setHideCaret. */
    private boolean hideCaret;

    /** The ranges of the current multiple selection, as setSelectionArray stored them; null for none. */
    public long[] getSelectionArray() {
        // Returns the stored array itself, with pairs adjusted in place by setSelectionArray;
        // moveCaretTo and a successful moveDot set it back to null.
        return highlightRanges;
    }

    /** Moves the mark (the fixed end of the selection) to offset. */
    public void setMarkOffset(long offset) {
        setMark(offset);
    }

    /** Hides (true) or shows again (false) the caret, for example while a find moves through the text. */
    public void setHideCaret(boolean hide) {
        // hideCaret only records the request; the visibility itself goes through the inherited
        // setCaretVisible.
        this.hideCaret = hide;
        setCaretVisible(!hide);
    }

    public boolean isHideCaret() {
        return hideCaret;
    }

    /** The start of the area (main text, header, text box ...) that holds the dot. */
    public long getArea() {
        // Recomputed on each call from the current dot, so it follows the caret into another area
        // at once.
        return word.getDocument().getAreaStartOffset(getDot());
    }

    /** Whether the caret leans to the character before it (at the end of a line). */
    public boolean isTrailing() {
        return getBias();
    }
}
