package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.e_2;

import emo.i.view.TextAnimator;
import app.table.view.node.CellView;
import app.table.view.node.RowView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.api.text.view.TextLeafView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.Border;
import emo.commonkit.border.BorderCorner;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.Recyclable;
import emo.commonkit.pool.LruCache2;
import emo.commonkit.font.FontEx;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontNameUtil;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.gradient.TexturePatterns;
import emo.resource.object.wpconstants.WpviewObj;
import emo.resource.label.PageLayoutStrings;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.LayoutResources;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextBlock;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.BorderStyle;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;
import emo.wp.border.ShadingRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import emo.wp.view.TextBoxView;

public class ParaView
        implements TextAnimator, LayoutView, emo.wp.view.AbstractView {
    protected short direction;
    protected Paragraph elem;
    protected TextBlock textBlock;
    private byte textDirection;
    protected Border border;
    protected com.android.a.a.aa shading;
    protected int hiddenStatus;
    private long endOffset;
    private ParaView nextFrag;
    protected boolean isWrap;
    private float fontSize;
    private PooledCacheEntry paraObj;
    private transient int slideIndex = -1;
    protected boolean isDispose;
    private LayoutView parent;
    private LayoutView next;
    private LayoutView pre;
    private LayoutView child;
    protected boolean invalidate;
    private TextRun bnView;
    boolean hasRevisionView;
    private byte paraType;
    public static LruCache2 paraCache = new LruCache2(20000);
    private transient boolean isCollaborateShading;
    private transient boolean isCollaborateComments;
    protected boolean isRebuildLine = false;

    boolean isFakePara = false;

    public static final void extendCache(int paramInt) {
        if (paraCache != null) {
            paraCache.setMaxSize(paramInt);
        }
    }

    public ParaView() {
        this.textBlock = new TextBlock();
    }

    public ParaView(Paragraph paramElement) {
        this.elem = paramElement;
        this.textBlock = new TextBlock();
    }

    public void clone(Document2 paramDocument2, ParaView paramParaView, Paragraph paramParagraph) {
        if (this.getCacheObj() == null) {
            PooledCacheEntry localPooledCacheEntry1 = PooledCacheEntry.obtain(this);
            paraCache.add(localPooledCacheEntry1);
            this.setCacheObj(localPooledCacheEntry1);
        }
        this.getCacheObj().lock();
        if (this.child != null) {
            this.child.close();
        }
        this.direction = paramParaView.direction;
        this.textBlock.copyFrom(paramParaView.textBlock);
        this.textDirection = paramParaView.textDirection;
        this.border = paramParaView.border;
        this.shading = paramParaView.shading;
        this.slideIndex = paramParaView.slideIndex;
        this.fontSize = paramParaView.fontSize;
        this.disposeBNView();
        LayoutView localLayoutView1 = paramParaView.getChildView();
        if (localLayoutView1 != null) {
            CompositeView localObject = (CompositeView) NodeFactory.createView(this.elem, (short) 2, null);
            localObject.setParent(this);
            this.setChildView(localObject);
            localObject.setStartIndex(0);
            localObject.setEndIndex(1);
            localObject.copyFrom((CompositeView) localLayoutView1);
            LayoutView localLayoutView2 = localLayoutView1.getChildView();
            if ((localLayoutView2 != null) && (paramParagraph != null)) {
                ParagraphView localLayoutView3 = (ParagraphView) NodeFactory.createView(
                        paramParagraph, (short) 1, paramDocument2);
                localLayoutView3.setParent(localObject);
                localObject.setChildView(localLayoutView3);
                localLayoutView3.copyFrom((ParagraphView) localLayoutView2);
            }
        }
        this.getCacheObj().unlock();
    }

    public void setHasRevisionView(boolean paramBoolean) {
        this.hasRevisionView = paramBoolean;
    }

    public boolean hasRevisionView() {
        return this.hasRevisionView;
    }

    @Override
    public View getContainer() {
        if (this.parent != null) {
            return this.parent.getContainer();
        }
        return null;
    }

    public void buildView(Document2 paramDocument2, DoorsRecord paramElementsRecord, FragmentSource paramFragStore, boolean paramBoolean, float paramFloat, TextBlock paramTextBlock, short paramShort) {
        this.textBlock = paramTextBlock;
        this.direction = paramShort;
        this.elem = ((Paragraph) AuxSheetUtil.findElement(paramElementsRecord, paramTextBlock.getAddress(), 0));
        int i = this.getOffset();
        if (paramFragStore != null) {
            if (i == 0) {
                paramFragStore.addChild(this);
            } else if (i != -1) {
                if ((this.getType() == 3) || (!paramTextBlock.isLinked())) {
                    ParaView localParaView = (ParaView) paramFragStore.getChildByOffset(WpTextUtils.getParagraphStart(paramDocument2, this.elem.getStartOffset(paramDocument2)), paramDocument2);
                    if (localParaView == null) {
                        paramFragStore.addChild(this);
                        this.hiddenStatus = 3;
                    } else {
                        while (localParaView.nextFrag != null) {
                            localParaView = localParaView.nextFrag;
                        }
                        localParaView.nextFrag = this;
                    }
                }
            } else {
                paramFragStore.addChild(this);
                this.hiddenStatus = 2;
                this.setOffset(0);
            }
        } else if (i != -1) {
            if (i > 0) {
                this.hiddenStatus = 3;
            }
        } else {
            this.hiddenStatus = 2;
            this.setOffset(0);
        }
        if (this.getType() == 3) {
            int j = this.textBlock.getHiddenEndLow();
            int k = this.textBlock.getHiddenEndHigh();
            if ((j != 0) || (k != 0)) {
                this.hiddenStatus = 1;
                // the hidden end offset is stored as two int halves
                this.endOffset = ((long) k << 32) + (j & 0xffffffffL);
                this.textBlock.setHiddenEndLow(0);
                this.textBlock.setHiddenEndHigh(0);
            }
        }
        if (paramBoolean) {
            this.textBlock.scale(paramFloat, MeasureUtil.pixelsPerPoint);
        }
        AttributeStyleManager localAttributeStyleManager = (AttributeStyleManager) paramDocument2.getAttributeStyleManager();
        AttributeSet2 localAttributeSet1 = this.elem.getAttributes();
        this.isWrap = localAttributeStyleManager.isNeedRaoPai(localAttributeSet1);
        this.textDirection = ((byte) localAttributeStyleManager.getDirection(localAttributeSet1));
    }

    public TextRun getBNView() {
        return this.bnView;
    }

    @Override
    public long getElemStart(Document2 paramDocument2) {
        return this.getElement().getStartOffset(paramDocument2);
    }

    @Override
    public long getElemEnd(Document2 paramDocument2) {
        return this.getElement().getEndOffset(paramDocument2);
    }

    @Override
    public void appendChild(LayoutView paramLayoutView) {
        paramLayoutView.setParent(this);
        LayoutView localLayoutView = this.getLastChild();
        if (localLayoutView == null) {
            this.setChildView(paramLayoutView);
        } else {
            localLayoutView.setNextView(paramLayoutView);
        }
        paramLayoutView.setPreView(localLayoutView);
        paramLayoutView.setNextView(null);
    }

    @Override
    public void insertChild(LayoutView paramLayoutView1, LayoutView paramLayoutView2) {
        if (paramLayoutView1 == null) {
            if (this.getChildView() == null) {
                this.appendChild(paramLayoutView2);
            } else {
                if (this.child != null) {
                    paramLayoutView2.setNextView(this.child);
                    this.child.setPreView(paramLayoutView2);
                }
                paramLayoutView2.setParent(this);
                this.setChildView(paramLayoutView2);
            }
        } else {
            LayoutView localLayoutView = paramLayoutView1.getNextView();
            paramLayoutView1.setNextView(paramLayoutView2);
            paramLayoutView2.setPreView(paramLayoutView1);
            paramLayoutView2.setParent(this);
            if (localLayoutView != null) {
                paramLayoutView2.setNextView(localLayoutView);
                localLayoutView.setPreView(paramLayoutView2);
            }
        }
    }

    public void moveChild(LayoutView view, LayoutView target) {
        if ((view == null) || (target == null)) {
            return;
        }
        LayoutView pre = view.getPreView();
        if (pre != null) {
            pre.setNextView(null);
        } else if (view.getParent() != null) {
            view.getParent().setChildView(null);
        }
        view.setParent(target);
        LayoutView child = target.getChildView();
        if (child != null) {
            LayoutView last = view;
            LayoutView next = view.getNextView();
            while (next != null) {
                next.setParent(target);
                last = next;
                next = next.getNextView();
            }
            while (child != null) {
                if (child.getStartOffset(this.getDocument()) >= last.getEndOffset(this.getDocument())) {
                    last.setNextView(child);
                    child.setPreView(last);
                    break;
                }
                child = child.getNextView();
            }
        }
        target.setChildView(view);
    }

    @Override
    public synchronized void deleteChild(LayoutView view, boolean all) {
        if (view == null) {
            return;
        }
        if (all) {
            if (this.getChildView() == view) {
                this.setChildView(null);
            } else {
                view.getPreView().setNextView(null);
            }
            while (view != null) {
                LayoutView layoutView = view.getNextView();
                view.close();
                view = layoutView;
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
                    next.getPreView().setNextView(next);
                } else {
                    view.getPreView().setNextView(null);
                }
            }
            if (view.getParent() == this) {
                view.close();
            }
        }
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext pc, float x, float y, float zoom) {
        if ((this.elem == null) || (this.invalidate)) {
            return;
        }
        if (this.paraType == 3) {
            if ((this.pre != null) && (this.pre.getType() == 4) &&
                    (this.parent != null) && (getY() + getHeight() > this.parent.getHeight())) {
                return;
            }
        }
        if ((zoom < 0.2D) && (this.fontSize * zoom <= 8.0F)) {
            LayoutView singleParent = getParent();
            while ((singleParent != null) && (singleParent.getType() != 10)) {
                singleParent = singleParent.getParent();
            }
            if (singleParent != null) {
                paintForSmallZoom(g, x, y, zoom);
                return;
            }
        }
        float absLeft = this.getX();
        float absTop = this.getY();
        float width = this.getWidth();
        float height = this.getHeight();
        if (getCacheObj() == null) {
            buildLine();
        }
        if (getCacheObj() != null) {
            getCacheObj().lock();
            paraCache.promote(this.paraObj);
            g.getCanvas().save();
            final com.android.a.a.ae clip = g.getClipBounds();
            float realX = x + absLeft;
            float realY = y + absTop;
            com.android.a.a.ae r3 = new com.android.a.a.ae(clip);
            r3.a = ((int) (r3.a - realX * zoom));
            r3.b = ((int) (r3.b - realY * zoom));
            r3.a = ((int) ViewUtil.clamp(0.0F, width, r3.a / zoom));
            r3.b = ((int) ViewUtil.clamp(0.0F, height, r3.b / zoom));
            r3.c = ((int) (r3.c / zoom + 0.5F));
            r3.d = ((int) (r3.d / zoom + 0.5F));
            LayoutView parent = this.getParent();
            Document2 singleDoc = this.getDocument();
            boolean isNeedSeek = (parent.getType() == 29) && (((CellView) parent).isFirstCell());
            realX += 0;
            width -= 0;
            paintShading(canvas, g, realX, realY, width, height, zoom);
            if (this.bnView != null) {
                LayoutView para = getParent();
                float bnY = realY;
                if ((para != null) && ((para.getType() == 16) || (para.getType() == 14))) {
                    LayoutView view = getChildView();
                    while ((view != null) && (!((CompositeView) view).hasBullet())) {
                        bnY += view.getLayoutSpan((byte) 1);
                        view = view.getNextView();
                    }
                }
                this.bnView.paint(canvas, g, pc, realX, bnY, zoom);
            }
            paintBorder(canvas, g, realX, realY, width, height, zoom, clip);
            LayoutView layoutView = getChildView();
            STWord word = (STWord) getContainer();
            while (layoutView != null) {
                if ((isNeedSeek) || (layoutView.isInPaintArea(r3.a, r3.b, r3.c, r3.d))) {
                    layoutView.paint(canvas, g, pc, realX, realY, zoom);
                    emo.wp.funcs.find.FindAllHighlighter.paintFindAll(g, layoutView, realX, realY, zoom);
                    if (word != null) {
                        long lineStart = layoutView.getStartOffset(singleDoc), lineEnd = layoutView.getEndOffset(singleDoc);
                        word.getHighlighter().paintRange(g, lineStart, lineEnd, null, layoutView, realX, realY, zoom);
                        word.paintError(canvas, singleDoc, g, layoutView, realX, realY, lineStart, lineEnd, zoom);
                    }
                }
                layoutView = layoutView.getNextView();
            }
            RootView root = this.getRoot();
            LayoutContext lc = null;
            if (root != null) {
                lc = root.getLayoutContext();
            }
            if ((lc != null) && (lc.showBarTabs)) {
                AttributeStyleManager sm = (AttributeStyleManager) singleDoc.getAttributeStyleManager();
                short tabItems[] = sm.getTabset(this.getElement().getAttributes());
                if (tabItems != null) {
                    int tabcount = AttributeUtils.getTabCount(tabItems);
                    com.android.a.a.g c2 = g.getColor();
                    g.setColor(com.android.a.a.g.k);
                    int tabIndex = 0;
                    while (tabIndex < tabcount) {
                        // tab type 4 is drawn as a line across the paragraph
                        if (AttributeTextBuilder.getByteAttr(tabItems, tabIndex) == 4) {
                            float value = AttributeUtils.getFloatAttr(tabItems, tabIndex) * MeasureUtil.pixelsPerPoint;
                            if ((this.direction != 2) && (this.direction != 3)) {
                                int lintY = (int) ((realY - absTop + value) * zoom);
                                g.drawLine((int) (realX * zoom), lintY,
                                        (int) ((realX + width) * zoom), lintY);
                            } else {
                                int lintX = (int) ((realX - absLeft + value) * zoom);
                                g.drawLine(lintX, (int) (realY * zoom), lintX,
                                        (int) ((realY + height) * zoom));
                            }
                        }
                        tabIndex++;
                    }
                    g.setColor(c2);
                }
            }
            g.getCanvas().restore();
            getCacheObj().unlock();
        }
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float zoom,
                                   long start, long end, SimpleAttributeSet attr) {
    }

    @Override
    public void paintTextAnimation(FontGraphics g, float x, float y, float zoom,
                                   SimpleAttributeSet attr) {
        LayoutView layoutView = getChildView();
        while ((layoutView != null) && (layoutView instanceof TextAnimator)) {
            ((TextAnimator) layoutView).paintTextAnimation(g, x + layoutView.getX(), y + layoutView.getY(), zoom, attr);
            layoutView = layoutView.getNextView();
        }
    }

    private void paintForSmallZoom(FontGraphics g, float x, float y, float zoom) {
        float absLeft = getX();
        float absTop = getY();
        float width = getWidth();
        float height = getHeight();
        float realX = x + absLeft;
        float realY = y + absTop;
        short lineCount = getLineCount();
        boolean one = false;
        if (lineCount == 1) {
            Document2 singleDoc = getDocument();
            if (getEndOffset(singleDoc) - getStartOffset(singleDoc) == 1L) {
                one = true;
            }
        }
        com.android.a.a.g c2 = g.getColor();
        g.setColor(com.android.a.a.g.j);
        short direction = getDirection();
        if ((direction == 2) || (direction == 3)) {
            float step = height / lineCount;
            int lintX = (int) (realX * zoom);
            int lintX1 = (int) ((realX + width) * zoom);
            if (one) {
                int lint = (int) ((realY + step / 2.0F) * zoom);
                g.drawLine(lintX, lint, lintX + 2, lint);
            } else {
                for (int i3 = 1; i3 <= lineCount; i3++) {
                    int lint = (int) ((step / 2.0F + realY) * zoom);
                    if (i3 == lineCount) {
                        lintX1 = (int) ((width / 2.0F + realX) * zoom);
                    }
                    g.drawLine(lintX, lint, lintX1, lint);
                    realY += step;
                }
            }
        } else if ((direction == 1) || (direction == 0)) {
            float step = width / lineCount;
            int lintY = (int) (realY * zoom);
            int lintY1 = (int) ((realY + height) * zoom);
            if (one) {
                int lint = (int) ((realX + step / 2.0F) * zoom);
                g.drawLine(lint, lintY, lint, lintY + 2);
            } else {
                for (int i3 = 1; i3 <= lineCount; i3++) {
                    int lint = (int) ((step / 2.0F + realX) * zoom);
                    if (i3 == lineCount) {
                        lintY1 = (int) ((height / 2.0F + realY) * zoom);
                    }
                    g.drawLine(lint, lintY, lint, lintY1);
                    realX += step;
                }
            }
        }
        g.setColor(c2);
    }

    protected void paintBorder(Canvas canvas, FontGraphics g, float realX, float realY, float w, float h, float zoom, com.android.a.a.ag clip) {
        Border border = this.border;
        getContainer();
        if (border == null) {
            return;
        }
        w = getWidth();
        PageView pageView = ViewUtil.getPageView(this);
        float lineTopWidth0 = border.getLineWidth(2, zoom) / zoom;
        realY = realY - border.topSpace + lineTopWidth0;
        float lineTopBottom = lineTopWidth0 + border.getLineWidth(3, zoom) / zoom;
        float realY2 = h + border.topSpace + border.bottomSpace - lineTopBottom;
        int dir = getDirection();
        boolean horiz = (dir == 2) || (dir == 3);
        if ((border.joinTop) || ((horiz) && (border.getTopLine() == null) && (this.shading == null))) {
            realY -= getTopInset();
            realY2 += getTopInset();
        }
        if ((border.joinBottom) || ((horiz) && (border.getBottomLine() == null) && (this.shading == null))) {
            realY2 += getBottomInset();
        }
        float lineLeftWidth0 = border.getLineWidth(0, zoom) / zoom;
        realX = realX - border.leftSpace + lineLeftWidth0;
        float lineLeftRight = lineLeftWidth0 + border.getLineWidth(1, zoom) / zoom;
        float realX2 = w + border.leftSpace + border.rightSpace - lineLeftRight;
        if ((border.joinLeft) || ((!horiz) && (border.getLeftLine() == null) && (this.shading == null))) {
            realX -= getLeftInset();
            realX2 += getLeftInset();
        }
        if ((border.joinRight) || ((!horiz) && (border.getRightLine() == null) && (this.shading == null))) {
            realX2 += getRightInset();
        }
        Border preBorder = null;
        if ((pageView != null) && (pageView.getBorder() != null) &&
                (((Border) pageView.getBorder()).snapToPage)) {
            Border pageBorder = (Border) pageView.getBorder();
            preBorder = (Border) border.clone();
            // snap the paragraph border to the page border when they are close
            float localX = pageView.getLeftMargin() - pageBorder.leftSpace;
            if ((int) (Math.abs(realX - border.getLeftLineWidth() - localX) + 0.5F) <= 14.0F) {
                realX2 += realX - localX;
                border.setLeftSnapped(true);
                realX = localX;
            }
            float localW = pageView.getWidth() - pageView.getRightMargin() + pageBorder.rightSpace;
            if ((int) (Math.abs(realX + realX2 + border.getRightLineWidth() - localW) + 0.5F) <= 14.0F) {
                realX2 = localW - realX;
                border.setRightSnapped(true);
            }
            float localY = pageView.getTopMargin() - pageBorder.topSpace;
            if ((pageBorder.snapHeader) && (pageView.getHeaderView() != null) && (pageView.getHeaderView().isShown())) {
                localY = pageView.getHeaderView().getY();
            }
            if ((int) (Math.abs(realY - border.getTopLineWidth() - localY) + 0.5F) <= 14.0F) {
                realY2 += realY - localY;
                border.setTopSnapped(true);
                realY = localY;
            }
            float localH = pageView.getHeight() - pageView.getBottomMargin() + pageBorder.bottomSpace;
            if ((pageBorder.snapFooter) && (pageView.getFooterView() != null) && (pageView.getFooterView().isShown())) {
                localH = pageView.getFooterView().getY() + pageView.getFooterOffset();
            }
            if ((int) (Math.abs(realY + realY2 + border.getBottomLineWidth() - localH) + 0.5F) <= 14.0F) {
                border.setBottomSnapped(true);
                realY2 = localH - realY;
            }
        }
        border.paint(g, realX, realY, realX2, realY2, zoom, clip);
        if (preBorder != null) {
            border.setLeftLine(preBorder.getLeftLine());
            border.setLeftSnapped(preBorder.isLeftSnapped());
            border.leftSpace = preBorder.leftSpace;
            border.setRightLine(preBorder.getRightLine());
            border.setRightSnapped(preBorder.isRightSnapped());
            border.rightSpace = preBorder.rightSpace;
            border.setTopLine(preBorder.getTopLine());
            border.setTopSnapped(preBorder.isTopSnapped());
            border.topSpace = preBorder.topSpace;
            border.setBottomLine(preBorder.getBottomLine());
            border.setBottomSnapped(preBorder.isBottomSnapped());
            border.bottomSpace = preBorder.bottomSpace;
        }
    }

    private void paintShading(Canvas canvas, FontGraphics g, float realX, float realY, float w, float h, float zoom) {
        com.android.a.a.aa sh = this.shading;
        getContainer();
        this.isCollaborateShading = false;
        this.isCollaborateComments = false;
        if (sh == null) {
            return;
        }
        float width = getWidth();
        Border border = this.border;
        if (border != null) {
            h = h + border.topSpace + border.bottomSpace;
            realY = realY - border.topSpace;
            if (border.joinTop) {
                realY -= getTopInset();
                h += getTopInset();
            }
            if (border.joinBottom) {
                h += getBottomInset();
            }
            realX = realX - border.leftSpace;
            w = width + border.leftSpace + border.rightSpace;
            if (border.joinLeft) {
                realX -= getLeftInset();
                w += getLeftInset();
            }
            if (border.joinRight) {
                w += getRightInset();
            }
        } else {
            if ((getPreView() != null) && (getPreView().getShading() != null)) {
                if (getDirection() == 2) {
                    realY -= getTopInset();
                    h += getTopInset();
                } else if (getDirection() == 1) {
                    w += getRightInset();
                } else {
                    realX -= getLeftInset();
                    w += getLeftInset();
                }
            }
            if ((getNextView() != null) && (getNextView().getShading() != null)) {
                if (getDirection() == 2) {
                    h += getBottomInset();
                } else if (getDirection() == 1) {
                    realX -= getLeftInset();
                    w += getLeftInset();
                } else {
                    w += getRightInset();
                }
            }
        }
        ShadingRenderer.drawShading(canvas, g, realX, realY, w, h, zoom, sh);
    }

    public void print(Canvas canvas, FontGraphics g, PaintContext pc, float x, float y, float zoom) {
        paint(canvas, g, pc, x, y, zoom);
    }

    @Override
    public synchronized long viewToModel(float x, float y, boolean[] paramArrayOfBoolean, boolean paramBoolean) {
        if ((this.elem == null) || (this.invalidate)) {
            return -2L;
        }
        if (getCacheObj() == null) {
            buildLine();
        }
        paraCache.promote(this.paraObj);
        this.paraObj.lock();
        LayoutView localLayoutView2 = null;
        x -= this.getX();
        y -= this.getY();
        float localWidth = this.getWidth();
        float localHeight = this.getHeight();
        short direction = this.getDirection();
        float tempTotal = 0.0F;
        if ((direction == 2) || (this.getDirection() == 3)) {
            if (y <= 0.0F) {
                localLayoutView2 = this.getChildView();
            } else if (y > localHeight) {
                localLayoutView2 = this.getLastChild();
            } else {
                localLayoutView2 = this.getChildView();
                while (localLayoutView2 != null) {
                    tempTotal += localLayoutView2.getLayoutSpan((byte) 1);
                    if (y < tempTotal) {
                        break;
                    }
                    localLayoutView2 = localLayoutView2.getNextView();
                }
                if (localLayoutView2 == null) {
                    localLayoutView2 = this.getLastChild();
                }
            }
        } else {
            if (this.getDirection() == 0) {
                if (x <= 0.0F) {
                    localLayoutView2 = this.getChildView();
                } else if (x >= localWidth) {
                    localLayoutView2 = this.getLastChild();
                } else {
                    localLayoutView2 = this.getChildView();
                    while (localLayoutView2 != null) {
                        tempTotal += localLayoutView2.getLayoutSpan((byte) 0);
                        if (x < tempTotal) {
                            break;
                        }
                        localLayoutView2 = localLayoutView2.getNextView();
                    }
                }
            } else {
                if (x > localWidth) {
                    localLayoutView2 = this.getChildView();
                } else if (x <= 0.0F) {
                    localLayoutView2 = this.getLastChild();
                } else {
                    localLayoutView2 = this.getChildView();
                    while (localLayoutView2 != null) {
                        localWidth -= localLayoutView2.getLayoutSpan((byte) 0);
                        if (x > localWidth) {
                            break;
                        }
                        localLayoutView2 = localLayoutView2.getNextView();
                    }
                }
            }
            if (localLayoutView2 == null) {
                localLayoutView2 = this.getLastChild();
            }
        }
        long l = localLayoutView2.viewToModel(x, y, paramArrayOfBoolean, paramBoolean);
        this.paraObj.unlock();
        return l;
    }

    protected void buildLine() {
        RootView rootview = getRoot();
        if (rootview == null) {
            return;
        }
        LayoutEngine engine = rootview.getLayoutEngine();

        if (engine != null) {
            engine.setRebuilding(true);
            Document2 document = getDocument();
            document.readLock();
            try {
                isRebuildLine = true;
                float layoutLocationX = getLayoutLocation((byte) 0);
                float layoutLocationY = getLayoutLocation((byte) 1);

                float layoutSpanX = getLayoutSpan((byte) 0);
                float layoutSpanY = getLayoutSpan((byte) 1);
                short direction = this.getDirection();
                if ((direction == 3) || (direction == 2)) {
                    layoutSpanY += 0.0001f;
                } else {
                    layoutSpanX += 0.0001f;
                }
                engine.layout(layoutLocationX, layoutLocationY, layoutSpanX, layoutSpanY, 0x0l, 0x0l, this);
            } catch (Exception exception) {
            } finally {
                isRebuildLine = false;
                document.readUnlock();
            }
            engine.setRebuilding(false);
        }
    }

    public void removeUpdate(DocumentEvent paramDocumentEvent) {
    }

    @Override
    public void changedUpdate(DocumentEvent paramDocumentEvent) {
    }

    public void insertUpdate(DocumentEvent paramDocumentEvent) {
    }

    @Override
    public void setNextView(LayoutView paramLayoutView) {
        this.next = paramLayoutView;
    }

    @Override
    public void setPreView(LayoutView paramLayoutView) {
        this.pre = paramLayoutView;
    }

    protected void setFakePara(boolean f) {
        isFakePara = f;
    }

    public boolean isFakePara() {
        return isFakePara;
    }

    @Override
    public LayoutView getNextView() {
        return this.next;
    }

    @Override
    public LayoutView getPreView() {
        return this.pre;
    }

    @Override
    public LayoutView getParent() {
        return this.parent;
    }

    @Override
    public void setParent(LayoutView paramLayoutView) {
        this.parent = paramLayoutView;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public float getBorderSize(byte paramByte) {
        return 0.0F;
    }

    @Override
    public float getLeftInset() {
        return this.textBlock.getMarginLeft();
    }

    @Override
    public float getTopInset() {
        return getTopInset(true);
    }

    public float getTopInset(boolean paramBoolean) {
        if ((paramBoolean) && (getParent() != null) && (getParent().getType() == 14)) {
            return 0.0F;
        }
        return this.textBlock.getMarginTop();
    }

    @Override
    public float getRightInset() {
        return this.textBlock.getMarginRight();
    }

    @Override
    public float getBottomInset() {
        return this.textBlock.getMarginBottom();
    }

    @Override
    public void setWidth(float paramFloat) {
        this.textBlock.setWidth(paramFloat);
    }

    @Override
    public void setHeight(float paramFloat) {
        this.textBlock.setHeight(paramFloat);
    }

    @Override
    public void setX(float paramFloat) {
        this.textBlock.setLeft(paramFloat);
    }

    @Override
    public void setY(float paramFloat) {
        this.textBlock.setTop(paramFloat);
    }

    @Override
    public float getWidth() {
        return this.textBlock.getWidth();
    }

    @Override
    public float getHeight() {
        return this.textBlock.getHeight();
    }

    @Override
    public float getX() {
        return this.textBlock.getLeft();
    }

    @Override
    public float getY() {
        return this.textBlock.getTop();
    }

    @Override
    public float getLayoutSpan(byte paramByte) {
        if (paramByte == 1) {
            float dx1 = getHeight() + getTopInset() + getBottomInset();
            if (this.border != null) {
                if (this.direction == 2) {
                    dx1 += this.border.getTopLineWidth() + this.border.topSpace + this.border.getBottomLineWidth() + this.border.bottomSpace;
                }
            }
            return dx1;
        }
        float dx = getWidth() + getLeftInset() + getRightInset();
        if (this.border != null) {
            if ((this.direction == 0) || (this.direction == 1)) {
                dx += this.border.getLeftLineWidth() + this.border.leftSpace + this.border.getRightLineWidth() + this.border.rightSpace;
            }
        }
        return dx;
    }

    @Override
    public float getLayoutLocation(byte paramByte) {
        if (paramByte == 1) {
            float dy1 = getY() - getTopInset();
            if (this.border != null) {
                if (this.direction == 2) {
                    dy1 -= this.border.getTopLineWidth() + this.border.topSpace;
                }
            }
            return dy1;
        }
        float dx = getX() - getLeftInset();
        if (this.border != null) {
            if ((this.direction == 0) || (this.direction == 1)) {
                dx -= this.border.getLeftLineWidth() + this.border.leftSpace;
            }
        }
        return dx;
    }

    @Override
    public float getAlignment(int paramInt) {
        return 1.0F;
    }

    @Override
    public float getAdjustPosition() {
        return 0.0F;
    }

    @Override
    public void setLocation(float x, float y) {
        this.textBlock.setPosition(x, y);
    }

    public void setBounds(ViewBounds paramViewBounds) {
        this.textBlock.setBounds(paramViewBounds.x, paramViewBounds.y, paramViewBounds.width, paramViewBounds.width);
    }

    @Override
    public void setSize(float w, float h) {
        this.textBlock.setSize(w, h);
    }

    @Override
    public void setBounds(float x, float y, float w, float h) {
        this.textBlock.setBounds(x, y, w, h);
    }

    @Override
    public boolean contains(float x, float y) {
        return this.textBlock.contains(x, y);
    }

    @Override
    public boolean layoutContains(float x, float y) {
        float dx = getLayoutLocation((byte) 0);
        float dy = getLayoutLocation((byte) 1);
        float dw = getLayoutSpan((byte) 0);
        float dh = getLayoutSpan((byte) 1);
        int xx = (int) (x + 0.95F);
        if ((((int) (dx + 0.95F) > xx) || (xx > (int) (dx + dw + 0.95F)))) {
            return false;
        }
        int yy = (int) (y + 0.95F);
        if ((((int) (dy + 0.95F) > yy) || (yy > (int) (dy + dh + 0.95F)))) {
            return false;
        }
        return true;
    }

    @Override
    public ViewBounds modelToView(long paramReplaceEdit, ViewBounds paramViewBounds, boolean paramBoolean, ViewBounds paramViewBounds1) {
        return paramViewBounds1;
    }

    @Override
    public synchronized ViewBounds modelToView(long offset, boolean paramBoolean, ViewBounds viewbounds) {
        if ((this.elem == null) || (this.invalidate)) {
            return viewbounds;
        }
        if (getCacheObj() == null) {
            if (Thread.currentThread().getName().compareToIgnoreCase("STCaretTimer") == 0) {
                return null;
            }
            buildLine();
        }
        paraCache.promote(this.paraObj);
        this.paraObj.lock();
        LayoutView localLayoutView = getChildView();
        while (localLayoutView != null) {
            if (localLayoutView.containPosition(offset, paramBoolean)) {
                break;
            }
            localLayoutView = localLayoutView.getNextView();
        }
        if (localLayoutView == null)
            localLayoutView = getChildView();
        ViewBounds localViewBounds = null;
        if (localLayoutView == null) {
            localViewBounds = new ViewBounds();
        } else {
            localViewBounds = localLayoutView.modelToView(offset, paramBoolean, viewbounds);
        }
        if (localViewBounds == null) {
            localViewBounds = new ViewBounds();
        }
        ViewBounds v = localViewBounds;
        v.x += getX();
        v.y += getY();
        this.paraObj.unlock();
        return v;
    }

    @Override
    public long getPosStepOffset(long paramLong, boolean paramBoolean1, boolean paramBoolean2, boolean[] paramArrayOfBoolean, boolean paramBoolean3) {
        return 0x0l;
    }

    public long getPosStepOffset(long paramLong, boolean paramBoolean, boolean paramArrayOfBoolean[], byte paramByte, float paramFloat1, float paramFloat2, boolean paramBoolean1, boolean paramBoolean2) {
        LayoutView preview;
        if (paramLong == -2L) {
            preview = getChildView();
        } else if (paramLong == -1L) {
            preview = getLastChild();
        } else {
            preview = getChildView();
            while (preview != null) {
                if (preview.containPosition(paramLong, paramBoolean)) {
                    break;
                }
                preview = preview.getNextView();
            }
        }
        long l = -1L;
        while (preview != null) {
            l = preview.getNextVisualPosition(paramLong, paramBoolean, paramArrayOfBoolean, paramByte, paramFloat1, paramFloat2, paramBoolean1, paramBoolean2);
            if (l >= 0L) {
                break;
            }
            boolean bool = false;
            if (this.textDirection == 0) {
                bool = paramByte == 3;
            } else {
                bool = paramByte == 1;
            }
            if (bool) {
                preview = preview.getPreView();
                l = -1L;
                paramLong = l;
            } else {
                preview = preview.getNextView();
                l = -2L;
                paramLong = l;
            }
        }
        return l;
    }

    @Override
    public long getPosStepCoord(long paramReplaceEdit, boolean paramArrayOfBoolean, boolean paramBoolean1, boolean[] paramBoolean2, boolean paramBoolean3) {
        return 0x0l;
    }

    public long getPosStepCoord(long paramLong, boolean paramArrayOfBoolean1, boolean[] paramArrayOfBoolean2, byte paramByte, float paramFloat1, float paramFloat2, boolean paramBoolean2, boolean bRevision) {
        float f5 = this.getX();
        float f6 = this.getY();
        float localWidth = this.getWidth();
        float localHeight = this.getHeight();
        boolean bool3;
        if (this.getDirection() == 2) {
            bool3 = paramByte == 0;
            paramFloat2 = paramLong == -1L ? f6 + localHeight : f6 + 1.0F;
        } else if (this.getDirection() == 1) {
            bool3 = paramByte == 1;
            paramFloat1 = paramLong == -1L ? f5 + 1.0F : f5 + localWidth;
        } else if (this.getDirection() == 3) {
            bool3 = paramByte == 2;
            paramFloat2 = paramLong == -1L ? f6 + 1.0F : f6 + localHeight;
        } else {
            bool3 = paramByte == 3;
            paramFloat1 = paramLong == -1L ? f5 + localWidth : f5 + 1.0F;
        }
        if (paramLong < 0L) {
            return viewToModel(paramFloat1, paramFloat2, paramArrayOfBoolean2, paramByte == 4);
        }
        LayoutView localLayoutView = getChildView();
        while (localLayoutView != null) {
            if (localLayoutView.containPosition(paramLong, paramArrayOfBoolean1)) {
                break;
            }
            localLayoutView = localLayoutView.getNextView();
        }
        if (localLayoutView != null) {
            LayoutView localObject = bool3 ? localLayoutView.getPreView() : localLayoutView.getNextView();
            if (localObject != null) {
                return localObject.viewToModel(paramFloat1 - f5, paramFloat2 - f6, paramArrayOfBoolean2, paramByte == 4);
            }
        }
        return bool3 ? -1L : -2L;
    }

    @Override
    public ViewBounds getViewBounds(ViewBounds paramViewBounds) {
        paramViewBounds.setBounds(getX(), getY(), getWidth(), getHeight());
        return paramViewBounds;
    }

    @Override
    public long getStartOffset(Document2 paramDocument2) {
        if (this.elem == null) {
            return -1L;
        }
        long l = this.elem.getStartOffset(paramDocument2);
        l += getOffset();
        return l;
    }

    @Override
    public long getEndOffset(Document2 paramDocument2) {
        if (this.elem == null) {
            return -1L;
        }
        if (this.nextFrag != null)
            return this.elem.getStartOffset(paramDocument2) + this.nextFrag.getOffset();
        if (this.hiddenStatus == 1) {
            return this.elem.getStartOffset(paramDocument2) + this.endOffset;
        }
        return this.elem.getEndOffset(paramDocument2);
    }

    @Override
    public synchronized void dispose() {
        if ((this.paraObj != null) && (this.paraObj.isLocked())) {
            return;
        }
        if (this.isDispose) {
            return;
        }
        if (this.paraObj != null) {
            paraCache.remove(this.paraObj);
        }
        this.isDispose = true;
        this.invalidate = true;
        this.parent = null;
        this.child = null;
        this.pre = null;
        this.next = null;
        this.elem = null;
        if (this.textBlock != null) {
            this.textBlock.reset();
        }
        disposeBNView();
        this.hiddenStatus = 0;
        setOffset(0);
        this.endOffset = 0L;
        this.nextFrag = null;
        if (this.border != null) {
            this.border.recycle();
            this.border = null;
        }
        this.shading = null;
        this.isWrap = false;
        hasRevisionView = false;
    }

    @Override
    public void close() {
        if ((this.paraObj != null) && (this.paraObj.isLocked())) {
            return;
        }
        while (this.child != null) {
            LayoutView next = this.child.getNextView();
            this.child.close();
            this.child = next;
        }
        dispose();
    }

    public void deleteNextFrag() {
        if (this.nextFrag == null) {
            return;
        }
        this.nextFrag.deleteNextFrag();
        this.nextFrag.close();
        this.nextFrag = null;
    }

    @Override
    public LayoutView dolayout(float x, float y, float w, float h, LayoutEngine engine) {
        setLocation(x, y);
        Document2 document = getDocument();
        return engine.layout(x, y, w, h, getStartOffset(document), getEndOffset(document), this);
    }

    @Override
    public boolean containPosition(long offset, boolean paramBoolean) {
        if (this.invalidate) {
            return false;
        }
        Document2 document = getDocument();
        if (document == null)
            return false;
        long startOffset = getStartOffset(document);
        long endOffset = getEndOffset(document);
        if (((startOffset < offset) && (offset < endOffset)) || ((startOffset == offset) && (!paramBoolean)) || ((offset == endOffset) && ((paramBoolean) || (endOffset == document.getAreaEndOffset(startOffset))))) {
            return true;
        }
        return false;
    }

    @Override
    public LayoutView getChildView() {
        if ((this.child == null) && (this.elem != null) &&
                (getWidth() > 0.0F) && (getCacheObj() == null)) {
            buildLine();
        }
        return this.child;
    }

    public LayoutView getChildViewForCache() {
        return this.child;
    }

    public LayoutView getFirstView() {
        if (this.child == null) {
            if (getCacheObj() == null) {
                buildLine();
            }
            paraCache.promote(this.paraObj);
            this.paraObj.lock();
            this.paraObj.unlock();
        }
        return this.child;
    }

    @Override
    public void setChildView(LayoutView paramLayoutView) {
        this.child = paramLayoutView;
    }

    @Override
    public Document2 getDocument() {
        LayoutView layoutView = getParent();
        if (layoutView != null) {
            return layoutView.getDocument();
        }
        return null;
    }

    @Override
    public RootView getRoot() {
        if (this.parent != null) {
            return this.parent.getRoot();
        }
        return null;
    }

    public int getOffset() {
        return this.textBlock.getOffset();
    }

    @Override
    public void setElement(Paragraph paramReplaceEdit) {
        this.elem = paramReplaceEdit;
    }

    @Override
    public Paragraph getElement() {
        return this.elem;
    }

    public boolean isWrap() {
        return this.isWrap;
    }

    public void setIsWrap(boolean paramBoolean) {
        this.isWrap = paramBoolean;
    }

    public void setCacheObj(PooledCacheEntry paramCacheEntry) {
        synchronized (this) {
            this.paraObj = paramCacheEntry;
            if (paramCacheEntry == null) {
                disposeBNView();
                clearBorderValue();
            }
        }
    }

    public PooledCacheEntry getCacheObj() {
        return this.paraObj;
    }

    public void setEndOffset(long paramLong) {
        this.endOffset = paramLong;
    }

    public void setHiddenParaStatus(int paramInt) {
        this.hiddenStatus = paramInt;
    }

    @Override
    public short getDirection() {
        return this.direction;
    }

    @Override
    public void setDirection(short paramShort) {
        this.direction = paramShort;
    }

    @Override
    public void setTopInset(float paramFloat) {
        this.textBlock.setMarginTop(paramFloat);
    }

    @Override
    public void setBottomInset(float paramFloat) {
        this.textBlock.setMarginBottom(paramFloat);
    }

    @Override
    public void setRightInset(float paramFloat) {
        this.textBlock.setMarginRight(paramFloat);
    }

    @Override
    public void setLeftInset(float paramFloat) {
        this.textBlock.setMarginLeft(paramFloat);
    }

    public void setInset(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        this.textBlock.setMarginLeft(paramFloat1);
        this.textBlock.setMarginRight(paramFloat2);
        this.textBlock.setMarginTop(paramFloat3);
        this.textBlock.setMarginBottom(paramFloat4);
    }

    @Override
    public int getChildCount() {
        int i = this.textBlock.getLineCount();
        if ((this.hiddenStatus != 2) &&
                (i == -1)) {
            i = 0;
            LayoutView localLayoutView = getChildView();
            if ((localLayoutView == null) && (this.elem != null) && (getWidth() > 0.0F)) {
                if (getCacheObj() == null) {
                    buildLine();
                }
                localLayoutView = getChildView();
            }
            while (localLayoutView != null) {
                i++;
                localLayoutView = localLayoutView.getNextView();
            }
            this.textBlock.setLineCount(i);
        }
        return i;
    }

    public short getLineCount() {
        if (this.textBlock.getLineCount() == -1) {
            getChildCount();
        }
        return (short) this.textBlock.getLineCount();
    }

    public short getLineCountbyHandlerFT() {
        if (getType() == 4) {
            short lineCount = 0;
            LayoutView child = getChildView();
            while (child != null) {
                if ((child instanceof RowView)) {
                    LayoutView uIcolView = ((RowView) child).getChildView();
                    do {
                        if (uIcolView == null) {
                            break;
                        }
                        LayoutView tempView = uIcolView.getChildView();
                        while ((tempView instanceof ParaView)) {
                            lineCount += ((ParaView) tempView).getLineCountbyHandlerFT();
                            tempView = tempView.getNextView();
                        }
                        uIcolView = uIcolView.getNextView();
                    } while (!(uIcolView instanceof CellView) || (uIcolView.getNextView() != null));
                }
                child = child.getNextView();
            }
            return lineCount;
        }
        return (short) (this.textBlock.getLineCount() == -1 ? this.getChildCount() : this.textBlock.getLineCount());
    }

    public void setOffset(int paramInt) {
        this.textBlock.setOffset(paramInt);
    }

    @Override
    public Recyclable getBorder() {
        return this.border;
    }

    @Override
    public com.android.a.a.aa getShading() {
        return this.shading;
    }

    @Override
    public BoundsProvider getBounds() {
        return this;
    }

    @Override
    public void setInvalidate(boolean paramBoolean) {
        this.invalidate = paramBoolean;
        if (paramBoolean) {
            this.textBlock.setLineCount(-1);
        }
        if (!paramBoolean) {
            this.isDispose = false;
        }
    }

    @Override
    public boolean isInvalidate() {
        return this.invalidate;
    }

    public boolean getInvalidate() {
        return this.invalidate;
    }

    public void setValue(LayoutView paramLayoutView1, LayoutView paramLayoutView2, LayoutView paramLayoutView3, LayoutView paramLayoutView4) {
        this.parent = paramLayoutView1;
        this.child = paramLayoutView2;
        this.pre = paramLayoutView3;
        this.next = paramLayoutView4;
    }

    public boolean isBorderAttributeSame4Normal(AttributeSet2 paramAttributeSet, BorderStyle paramBorderStyle, float paramFloat1, float paramFloat2) {
        return isBorderAttributeSame(paramAttributeSet, paramBorderStyle, paramFloat1, paramFloat2);
    }

    private boolean isBorderAttributeSame(AttributeSet2 paramAttributeSet, BorderStyle paramBorderStyle, float paramFloat1, float paramFloat2) {
        Document2 document2 = getDocument();
        AttributeStyleManager localAttributeStyleManager = (AttributeStyleManager) document2.getAttributeStyleManager();
        short[] border = localAttributeStyleManager.getBorderSetting(paramAttributeSet);
        short[] paraBorder = localAttributeStyleManager.getParaAboveBorder(paramAttributeSet);
        if ((paraBorder != null) && (paramBorderStyle.xValues != null)) {
            com.android.a.a.g color = localAttributeStyleManager.getBorderColor(paraBorder);
            if (color == null) {
                color = ThemeColors.mutedText;
            }
            if (localAttributeStyleManager.getBorderLineType(paraBorder) != paramBorderStyle.line1Index) {
                return false;
            }
            if (color.d() != paramBorderStyle.line1Color.d()) {
                return false;
            }
            if ((int) (localAttributeStyleManager.getBorderWidth(paraBorder) * 20.0F + 0.5D) !=
                    (int) (paramBorderStyle.line1Width / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
                return false;
            }
        } else if (((paraBorder == null) && (paramBorderStyle.xValues != null) && (paramBorderStyle.xValues.length > 0)) || ((paraBorder != null) && (paramBorderStyle.xValues == null))) {
            return false;
        }
        paraBorder = localAttributeStyleManager.getParaBelowBorder(paramAttributeSet);
        if ((paraBorder != null) && (paramBorderStyle.yValues != null)) {
            com.android.a.a.g color = localAttributeStyleManager.getBorderColor(paraBorder);
            if (color == null) {
                color = ThemeColors.mutedText;
            }
            if (localAttributeStyleManager.getBorderLineType(paraBorder) != paramBorderStyle.line1Style) {
                return false;
            }
            if (color.d() != paramBorderStyle.line2Color.d()) {
                return false;
            }
            if ((int) (localAttributeStyleManager.getBorderWidth(paraBorder) * 20.0F + 0.5D) !=
                    (int) (paramBorderStyle.line2Width / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
                return false;
            }
        } else if (((paraBorder == null) && (paramBorderStyle.yValues != null) && (paramBorderStyle.yValues.length > 0)) || ((paraBorder != null) && (paramBorderStyle.yValues == null))) {
            return false;
        }
        paraBorder = localAttributeStyleManager.getParaLeftBorder(paramAttributeSet);
        if ((paraBorder != null) && (paramBorderStyle.zValues != null)) {
            com.android.a.a.g color = localAttributeStyleManager.getBorderColor(paraBorder);
            if (color == null) {
                color = ThemeColors.mutedText;
            }
            if (localAttributeStyleManager.getBorderLineType(paraBorder) != paramBorderStyle.line2Style) {
                return false;
            }
            if (color.d() != paramBorderStyle.line3Color.d()) {
                return false;
            }
            if ((int) (localAttributeStyleManager.getBorderWidth(paraBorder) * 20.0F + 0.5D) !=
                    (int) (paramBorderStyle.line3Width / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
                return false;
            }
        } else if (((paraBorder == null) && (paramBorderStyle.zValues != null) && (paramBorderStyle.zValues.length > 0)) || ((paraBorder != null) && (paramBorderStyle.zValues == null))) {
            return false;
        }
        paraBorder = localAttributeStyleManager.getParaRightBorder(paramAttributeSet);
        if ((paraBorder != null) && (paramBorderStyle.indexValues != null)) {
            com.android.a.a.g color = localAttributeStyleManager.getBorderColor(paraBorder);
            if (color == null) {
                color = ThemeColors.mutedText;
            }
            if (localAttributeStyleManager.getBorderLineType(paraBorder) != paramBorderStyle.line3Style) {
                return false;
            }
            if (color.d() != paramBorderStyle.line4Color.d()) {
                return false;
            }
            if ((int) (localAttributeStyleManager.getBorderWidth(paraBorder) * 20.0F + 0.5D) !=
                    (int) (paramBorderStyle.line4Width / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
                return false;
            }
        } else if (((paraBorder == null) && (paramBorderStyle.indexValues != null) && (paramBorderStyle.indexValues.length > 0)) || ((paraBorder != null) && (paramBorderStyle.indexValues == null))) {
            return false;
        }
        boolean bool = false;
        float f1 = 0.0F;
        float f2 = 0.0F;
        float f3 = 0.0F;
        float f4 = 0.0F;
        if (border != null) {
            bool = localAttributeStyleManager.getBorderHasShadow(border);
            f1 = localAttributeStyleManager.getBorderDistanceLeft(border, true);
            f2 = localAttributeStyleManager.getBorderDistanceTop(border, true);
            f3 = localAttributeStyleManager.getBorderDistanceRight(border, true);
            f4 = localAttributeStyleManager.getBorderDistanceBottom(border, true);
        }
        if (bool != paramBorderStyle.filled) {
            return false;
        }
        if ((int) (f1 * 20.0F + 0.5D) !=
                (int) (paramBorderStyle.offsetRight / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
            return false;
        }
        if ((int) (f2 * 20.0F + 0.5D) !=
                (int) (paramBorderStyle.offsetLeft / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
            return false;
        }
        if ((int) (f3 * 20.0F + 0.5D) !=
                (int) (paramBorderStyle.offsetBottom / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
            return false;
        }
        if ((int) (f4 * 20.0F + 0.5D) !=
                (int) (paramBorderStyle.offsetTop / MeasureUtil.pixelsPerPoint * 20.0F + 0.5D)) {
            return false;
        }

        boolean bool1 = localAttributeStyleManager.isParaLeftIndentByChar(paramAttributeSet);
        float f5 = localAttributeStyleManager.getParaLeftIndent(paramAttributeSet) * 100.0F;

        Document2 document = getDocument();
        long sePos = this.getStartOffset(document);
        if (bool1) {
            f5 *= TextLayoutUtil.measureSectionSpan(document, sePos);
        }
        boolean bool2 = localAttributeStyleManager.isParaRightIndentByChar(paramAttributeSet);
        float f6 = localAttributeStyleManager.getParaRightIndent(paramAttributeSet) * 100.0F;
        if (bool2) {
            f6 *= TextLayoutUtil.measureSectionSpan(document, sePos);
        }
        if ((int) (f5 / 100.0F) != (int) (paramFloat1 / MeasureUtil.pixelsPerPoint)) {
            return false;
        }
        if ((int) (f6 / 100.0F) != (int) (paramFloat2 / MeasureUtil.pixelsPerPoint)) {
            return false;
        }
        return true;
    }

    public void disposeBNView() {
        if (this.bnView != null) {
            this.bnView.dispose();
            this.bnView = null;
        }
    }

    public synchronized void clearBorderValue() {
        if (this.border != null) {
            this.border.clear();
            this.border = null;
        }
    }

    public TextRun createBNView(Document2 document, Paragraph paragraph, float leftoffset, float y, float maxwdith, short textdirection,
                                byte aligntype, CharAttributes chattr, ParagraphAttributes parattr, LayoutContext lc, int layoutattribute) {
        if (!TextLayoutUtil.isBitSet(layoutattribute, 30)) {
            STAttrStyleManager asm = document.getAttributeStyleManager();
            if (asm.isHideBulletNumber(paragraph)) {
                disposeBNView();
                return null;
            }
            int BNIndex = asm.getBNIndex(paragraph);
            byte startlevel = asm.getBNLevel(paragraph);
            //检查当前部件的状况，判断列表是否显示
            boolean f = false;
            if (FUtilities.hasList(document)) {
                f = BNUtility.isShowBN(document, paragraph, (STWord) getContainer(), lc, BNIndex, startlevel);
            }
            if (!f) {
                disposeBNView();
                return null;
            }
            Object BNStrs = BNUtility.getListText(document, BNIndex, startlevel, asm.getParaListSequences(paragraph, startlevel));

            if (BNStrs == null) {
                disposeBNView();
                return null;
            }
            if (this.bnView != null) {
                this.bnView.reset();
            } else {
                this.bnView = ((TextRun) NodeFactory.createView(paragraph, (short) 10, null));
            }
            this.bnView.setParent(this);
            this.bnView.layoutRun(document, paragraph, BNStrs, BNIndex, startlevel, leftoffset, y, maxwdith, textdirection, aligntype, chattr, parattr, lc);
        } else {
            this.bnView = ((TwoLineView) NodeFactory.createView(paragraph, (short) 20, null));
            this.bnView.setParent(this);

            LayoutView balloView = this.getParent();
            while (balloView != null && balloView.getType() != 54) {
                balloView = balloView.getParent();
            }

            Balloon balloon = (Balloon) balloView;
            byte layoutType = balloon.getBalloonType();
            AttributeStyleManager attributeStyle = (AttributeStyleManager) document.getAttributeStyleManager();
            Document2 singleDoc = balloon.getSourceDoc();
            Paragraph singHiddenpara = singleDoc.getLeaf(balloon.getStartOffset(singleDoc));
            String str = "[ " + attributeStyle.getRevisionAuthor(attributeStyle.getRevision(singHiddenpara.getAttributes()), 0)
                    + " : " + getTimeString(attributeStyle.getRevisionTime(
                    attributeStyle.getRevision(singHiddenpara.getAttributes()), 0)) + " ]";
            TwoLineView revisonView = (TwoLineView) this.bnView;
            revisonView.setup(singleDoc, paragraph, chattr, layoutType, lc, str);
        }
        return this.bnView;
    }

    public String getTimeString(long value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(value));
    }

    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return this.hiddenStatus == 2;
    }

    @Override
    public void setHidden(boolean paramBoolean) {
        this.hiddenStatus = (paramBoolean ? 2 : 0);
        if (paramBoolean) {
            RevisionLayoutHelper.getInstance().clearRevisionViews(this); // choice: a hidden paragraph releases its annotation views (the helper's only one-view member)
        }
    }

    public int getHiddenParaStatus() {
        return this.hiddenStatus;
    }

    public void setNextFrag(ParaView paraView) {
        this.nextFrag = paraView;
    }

    @Override
    public LayoutView getNextFrag() {
        return this.nextFrag;
    }

    @Override
    public boolean isFrag() {
        return getOffset() != 0;
    }

    public void setFragOffset(long offset, Document2 document) {
        setOffset((int) (offset - getElemStart(document)));
    }

    public void setMaxFontSize(float paramFloat) {
        if (paramFloat == -1.0F) {
            this.fontSize = -1.0F;
        } else {
            this.fontSize = Math.max(this.fontSize, paramFloat);
        }
    }

    public int getParaType() {
        return this.paraType;
    }

    public int getSlideIndex() {
        return this.slideIndex;
    }

    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }

    public byte getTextDirection() {
        return this.textDirection;
    }

    public void setTextDirection(byte textDirection) {
        this.textDirection = textDirection;
    }

    public TextBlock getTextBlock(Document2 document) {
        TextBlock block = new TextBlock();
        block.copyFrom(this.textBlock);
        block.setAddress(this.elem.getAddress(document));
        block.setOffset(this.hiddenStatus == 2 ? -1 : this.textBlock.getOffset());
        if ((getType() == 3) && (this.hiddenStatus == 1)) {
            block.setHiddenEndLow((int) (this.endOffset & ~0L));
            block.setHiddenEndHigh((int) (this.endOffset >> 32 & ~0L));
        }
        return block;
    }

    public void handleLayoutEnd() {
        Document2 document = this.getDocument();
        if (document == null) {
            return;
        }
        LayoutView child = this.getChildView();
        int i = 0;
        while (child != null) {
            i++;
            child = child.getNextView();
        }
        this.paraType = 0;
        if (this.hiddenStatus != 2) {
            this.textBlock.setLineCount(i);
            if ((!this.isWrap) &&
                    (this.getType() == 3)) {
                child = this.getChildView();
                if (child != null) {
                    if (child.getType() == 2) {
                        if (child.getNextView() == null) {
                            child = child.getChildView();
                        } else {
                            child = null;
                        }
                    }
                }
                if ((child != null) && (child.getNextView() == null)) {
                    child = child.getChildView();
                    if ((child != null) && (child.getNextView() == null)) {
                        long start = child.getStartOffset(document);
                        if (start + 1L == child.getEndOffset(document)) {
                            char c = document.getChar(start);
                            if (c == '\017') {
                                this.paraType = 1;
                            } else if (c == '\016') {
                                this.paraType = 2;
                            } else if (c == '\f') {
                                this.paraType = 3;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isInPaintArea(float paramLong1, float paramLong2, float paramLong3, float paramBoolean) {
        if ((this.elem == null) || (paramLong3 <= 0.0F) || (paramBoolean <= 0.0F)) {
            return false;
        }
        short direction = this.getDirection();
        paramLong3 += paramLong1;
        paramBoolean += paramLong2;
        float f1 = getX();
        float f2 = getY();
        float f3 = getWidth();
        float f4 = this.getHeight();
        if ((direction != 2) && (direction != 3)) {
            float f5 = f1 - this.getLeftInset();
            float f6 = f1 + f3 + this.getRightInset();
            if (this.border != null) {
                float f9 = this.border.leftSpace + this.border.getLeftLineWidth();
                f5 -= f9;
                f6 = f6 + f9 + (this.border.rightSpace + this.border.getRightLineWidth());
            }
            return (f5 < paramLong3) && (paramLong1 < f6);
        }
        float f7 = f2 - this.getTopInset();
        float f8 = f2 + f4 + this.getBottomInset();
        if (this.border != null) {
            float f9 = this.border.topSpace + this.border.getTopLineWidth();
            f7 -= f9;
            f8 = f8 + f9 + (this.border.bottomSpace + this.border.getBottomLineWidth());
        }
        return (f7 < paramBoolean) && (paramLong2 < f8);
    }

    @Override
    public long getNextVisualPosition(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean isReverseText, boolean printing) {
        if (this.invalidate) {
            return -1L;
        }
        if (this.getCacheObj() == null) {
            buildLine();
        }
        paraCache.promote(this.paraObj);
        this.paraObj.lock();
        long ret = this.getDirection() == 2 ? isReverseText ? this.getPositionTTD_Logical(offset, paricur, paraBackward, logicalDir, x, y, printing) : this.getPositionTTD_Visual(offset, paricur, paraBackward, logicalDir, x, y, printing) : (this.getDirection() == 1 ? (isReverseText ? this.getPositionRTL_Logical(offset, paricur, paraBackward, logicalDir, x, y, printing) : this.getPositionRTL_Visual(offset, paricur, paraBackward, logicalDir, x, y, printing)) : (this.getDirection() == 0 ? (isReverseText ? this.getPositionLTR_Logical(offset, paricur, paraBackward, logicalDir, x, y, printing) : this.getPositionLTR_Visual(offset, paricur, paraBackward, logicalDir, x, y, printing)) : (isReverseText ? this.getPositionDTT_Logical(offset, paricur, paraBackward, logicalDir, x, y, printing) : this.getPositionDTT_Visual(offset, paricur, paraBackward, logicalDir, x, y, printing))));
        this.paraObj.unlock();
        return ret;
    }

    private long getNextParaPosition(long offset, long defaultValue, boolean forward) {
        Document2 document = getDocument();
        if (document != null) {
            long startOffset = getStartOffset(document);
            long endOffset = getEndOffset(document);
            if (offset >= endOffset) {
                if ((endOffset - startOffset > 1L) && (!forward)) {
                    defaultValue = endOffset - 1L;
                } else if (forward) {
                    defaultValue = -2L;
                }
            } else if (offset < startOffset) {
                if (forward) {
                    defaultValue = startOffset;
                } else {
                    defaultValue = -1L;
                }
            }
        }
        return defaultValue;
    }

    private long getPositionTTD_Logical(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView child = null;
        LayoutView localObject = null;
        float preViewX = this.getX();
        float preViewY = this.getY();
        float h = this.getHeight();
        boolean right = false;
        boolean isChangeChild = false;
        if (logicalDir == 0) {
            if (offset < 0L) {
                return this.viewToModel(x, preViewY + h, paraBackward, false);
            }
            isChangeChild = true;
        } else if ((logicalDir != 2) && (logicalDir != 4)) {
            right = logicalDir == 3 ? this.textDirection != 0 : this.textDirection == 0;
        } else {
            if (offset < 0L) {
                return this.viewToModel(x, preViewY, paraBackward, logicalDir == 4);
            }
            right = true;
            isChangeChild = true;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                child.getType();
                localObject = right ? child.getNextView() : child.getPreView();
                if (localObject != null) {
                    return localObject.viewToModel(x - preViewX, localObject.getY(), paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }
        if (offset == -1L) {
            paraBackward[0] = false;
            return this.getEndOffset(this.getDocument()) - 1L;
        }
        if (offset == -2L) {
            paraBackward[0] = false;
            return this.getStartOffset(this.getDocument());
        }

        child = this.getChildView(offset, paricur);
        if (child == null) {
            return this.getNextParaPosition(offset, offset, right);
        }
        long l3 = offset;
        while (child != null) {
            l3 = child.getPosStepOffset(offset, right, paricur, paraBackward, printing);
            if (l3 >= 0L) {
                break;
            }
            child = right ? child.getNextView() : child.getPreView();
            offset = right ? -2L : -1L;
        }
        return l3 < 0L ? (right ? -2L : -1L) : l3;
    }

    private long getPositionDTT_Logical(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        float preViewX = this.getX();
        float preViewY = this.getY();
        float h = this.getHeight();
        boolean right = false;
        boolean left = false;
        boolean isChangeChild = false;
        if (logicalDir == 0) {
            if (offset < 0L) {
                return this.viewToModel(x, preViewY + h, paraBackward, false);
            }
            isChangeChild = true;
        } else if (logicalDir != 2) {
            right = logicalDir == 3 ? this.textDirection != 0 : this.textDirection == 0;
            left = !right;
        } else {
            if (offset < 0L) {
                return this.viewToModel(x, preViewY, paraBackward, logicalDir == 4);
            }
            right = true;
            isChangeChild = true;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                child.getType();
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(x - preViewX, preview.getY(), paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }
        if (offset == -1L) {
            paraBackward[0] = false;
            return this.getEndOffset(this.getDocument()) - 1L;
        }
        if (offset == -2L) {
            paraBackward[0] = false;
            return this.getStartOffset(this.getDocument());
        }

        child = this.getChildView(offset, paricur);
        if (child == null) {
            return this.getNextParaPosition(offset, offset, right);
        }

        long l3 = offset;
        while (child != null) {
            l3 = child.getPosStepOffset(offset, right, paricur, paraBackward, printing);
            if (l3 >= 0L) {
                break;
            }
            child = left ? child.getNextView() : child.getPreView();
            offset = left ? -1L : -2L;
        }
        return l3 < 0L ? (right ? -2L : -1L) : l3;
    }

    private long getPositionRTL_Logical(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        float viewX = this.getX();
        float viewY = this.getY();
        float viewWidth = this.getWidth();
        boolean right = false;
        boolean isChangeChild = false;
        if (logicalDir == 3) {
            if (offset < 0L) {
                return this.viewToModel(viewX + viewWidth, y, paraBackward, false);
            }
            right = true;
            isChangeChild = true;
        } else if (logicalDir == 1) {
            if (offset < 0L) {
                return this.viewToModel(viewX, y, paraBackward, logicalDir == 4);
            }
            isChangeChild = true;
        } else {
            right = logicalDir == 0 ? this.textDirection != 0 : this.textDirection == 0;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                child.getType();
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(preview.getX(), y - viewY, paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }

        if (offset == -1L) {
            paraBackward[0] = false;
            return this.getEndOffset(this.getDocument()) - 1L;
        }
        if (offset == -2L) {
            paraBackward[0] = false;
            return this.getStartOffset(this.getDocument());
        }
        child = this.getChildView(offset, paricur);
        if (child == null) {
            return this.getNextParaPosition(offset, offset, right);
        }
        long val = offset;
        while (child != null) {
            val = child.getPosStepOffset(offset, right, paricur, paraBackward, printing);
            if (val >= 0L) {
                break;
            }
            child = right ? child.getNextView() : child.getPreView();
            if (right) {
                offset = -2L;
                continue;
            }
            offset = -1L;
        }
        return val < 0L ? (right ? -2L : -1L) : val;
    }

    private long getPositionLTR_Logical(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        float viewX = this.getX();
        float viewY = this.getY();
        float viewWidth = this.getWidth();
        boolean right = false;
        boolean isChangeChild = false;
        if (logicalDir == 3) {
            if (offset < 0L) {
                return this.viewToModel(viewX + viewWidth, y, paraBackward, false);
            }
            isChangeChild = true;
        } else if (logicalDir == 1) {
            if (offset < 0L) {
                return this.viewToModel(viewX, y, paraBackward, logicalDir == 4);
            }
            right = true;
            isChangeChild = true;
        } else {
            right = logicalDir == 0 ? this.textDirection == 0 : this.textDirection != 0;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                child.getType();
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(preview.getX(), y - viewY, paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }

        if (offset == -1L) {
            paraBackward[0] = false;
            return this.getEndOffset(this.getDocument()) - 1L;
        }
        if (offset == -2L) {
            paraBackward[0] = false;
            return this.getStartOffset(this.getDocument());
        }
        child = this.getChildView(offset, paricur);
        if (child == null) {
            return this.getNextParaPosition(offset, offset, right);
        }
        long val = offset;

        while (child != null) {
            val = child.getPosStepOffset(offset, right, paricur, paraBackward, printing);
            if (val >= 0L) {
                break;
            }
            child = right ? child.getNextView() : child.getPreView();
            if (right) {
                offset = -2L;
                continue;
            }
            offset = -1L;
        }
        return val < 0L ? (right ? -2L : -1L) : val;
    }

    private long getPositionTTD_Visual(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        float viewX = this.getX();
        float viewY = this.getY();
        float viewHeight = this.getHeight();
        boolean right = false;
        boolean isNext = false;
        boolean isChangeChild = false;

        if (logicalDir == 0) {
            if (offset < 0L) {
                return this.viewToModel(x, viewY + viewHeight, paraBackward, false);
            }
            isChangeChild = true;
        } else if ((logicalDir != 2) && (logicalDir != 4)) {
            if (logicalDir == 3) {
                isNext = this.textDirection != 0;
            } else {
                isNext = this.textDirection == 0;
                right = true;
            }
        } else {
            if (offset < 0L) {
                return this.viewToModel(x, viewY, paraBackward, logicalDir == 4);
            }
            right = true;
            isChangeChild = true;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(x - viewX, y - viewY, paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }

        if (offset == -1L) {
            child = this.getLastChild();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -1L : -2L, right, paricur, paraBackward, printing);
            }
        } else if (offset == -2L) {
            child = this.getChildView();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -2L : -1L, right, paricur, paraBackward, printing);
            }
        }
        child = this.getChildView(offset, paricur);
        long val = offset;

        while (child != null) {
            val = child.getPosStepCoord(offset, right, paricur, paraBackward, printing);
            if (val >= 0L) {
                break;
            }
            child = isNext ? child.getNextView() : child.getPreView();
            if (right) {
                offset = -2L;
                continue;
            }
            offset = -1L;
        }
        return val < 0L ? (isNext ? -2L : -1L) : val;
    }

    private long getPositionDTT_Visual(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        float viewX = this.getX();
        float viewY = this.getY();
        float viewHeight = this.getHeight();
        boolean right = false;
        boolean isNext = false;
        boolean isChangeChild = false;
        if (logicalDir == 0) {
            if (offset < 0L) {
                return this.viewToModel(x, viewY + viewHeight, paraBackward, false);
            }
            isChangeChild = true;
        } else if (logicalDir != 2) {
            if (logicalDir == 3) {
                isNext = this.textDirection == 0;
            } else {
                isNext = this.textDirection != 0;
                right = true;
            }
        } else {
            if (offset < 0L) {
                return this.viewToModel(x, viewY, paraBackward, logicalDir == 4);
            }
            right = true;
            isChangeChild = true;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(x - viewX, y - viewY, paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }

        if (offset == -1L) {
            child = this.getLastChild();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 1 ? -1L : -2L, right, paricur, paraBackward, printing);
            }
        } else if (offset == -2L) {
            child = this.getChildView();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 1 ? -2L : -1L, right, paricur, paraBackward, printing);
            }
        }
        child = this.getChildView(offset, paricur);
        long val = offset;

        while (child != null) {
            val = child.getPosStepCoord(offset, right, paricur, paraBackward, printing);
            if (val >= 0L) {
                break;
            }
            child = isNext ? child.getNextView() : child.getPreView();
            if (right) {
                offset = -2L;
                continue;
            }
            offset = -1L;
        }
        return val < 0L ? (isNext ? -2L : -1L) : val;
    }

    private long getPositionRTL_Visual(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        float viewX = this.getX();
        float viewY = this.getY();
        float viewWidth = this.getWidth();
        boolean right = false;
        boolean isNext = false;
        boolean isChangeChild = false;
        if (logicalDir == 3) {
            if (offset < 0L) {
                return this.viewToModel(viewX + viewWidth, y, paraBackward, false);
            }
            right = true;
            isChangeChild = true;
        } else if (logicalDir != 1) {
            if (logicalDir == 0) {
                isNext = this.textDirection != 0;
            } else {
                isNext = this.textDirection == 0;
                right = true;
            }
        } else {
            if (offset < 0L) {
                return this.viewToModel(viewX, y, paraBackward, logicalDir == 4);
            }
            isChangeChild = true;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(x - viewX, y - viewY, paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }

        if (offset == -1L) {
            child = this.getLastChild();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -1L : -2L, right, paricur, paraBackward, printing);
            }
        } else if (offset == -2L) {
            child = this.getChildView();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -2L : -1L, right, paricur, paraBackward, printing);
            }
        }
        child = this.getChildView(offset, paricur);
        long val = offset;
        while (child != null) {
            val = child.getPosStepCoord(offset, right, paricur, paraBackward, printing);
            if (val >= 0L) {
                break;
            }
            child = isNext ? child.getNextView() : child.getPreView();
            if (right) {
                offset = -2L;
                continue;
            }
            offset = -1L;
        }
        return val < 0L ? (isNext ? -2L : -1L) : val;
    }

    private long getPositionLTR_Visual(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir, float x, float y, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        float viewX = this.getX();
        float viewY = this.getY();
        float viewWidth = this.getWidth();
        boolean right = false;
        boolean isNext = false;
        boolean isChangeChild = false;
        if (logicalDir == 3) {
            if (offset < 0L) {
                return this.viewToModel(viewX + viewWidth, y, paraBackward, false);
            }
            isChangeChild = true;
        } else if (logicalDir != 1) {
            if (logicalDir == 0) {
                isNext = this.textDirection != 0;
            } else {
                isNext = this.textDirection == 0;
                right = true;
            }
        } else {
            if (offset < 0L) {
                return this.viewToModel(viewX, y, paraBackward, logicalDir == 4);
            }
            right = true;
            isChangeChild = true;
        }

        if (isChangeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null) {
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(x - viewX, y - viewY, paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }

        if (offset == -1L) {
            child = this.getLastChild();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -1L : -2L, right, paricur, paraBackward, printing);
            }
        } else if (offset == -2L) {
            child = this.getChildView();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -2L : -1L, right, paricur, paraBackward, printing);
            }
        }
        child = this.getChildView(offset, paricur);
        long val = offset;

        while (child != null) {
            val = child.getPosStepCoord(offset, right, paricur, paraBackward, printing);
            if (val >= 0L) {
                break;
            }
            child = isNext ? child.getNextView() : child.getPreView();
            if (right) {
                offset = -2L;
                continue;
            }
            offset = -1L;
        }
        return val < 0L ? (isNext ? -2L : -1L) : val;
    }

    public long getNextVisualPositionForOuline(long offset, boolean paricur, boolean[] paraBackward, byte logicalDir,
                                               float x, float y, AttributeStyleManager asm, boolean printing) {
        LayoutView preview = null;
        LayoutView child = null;
        boolean right = false;
        boolean isNext = false;
        boolean changeChild = false;
        long val = 0;
        float viewX = this.getX();
        float viewY = this.getY();
        float viewHeight = this.getHeight();
        if (logicalDir == 0) {
            if (offset < 0L) {
                return this.viewToModel(x, viewY + (asm.getParaLevel(getElement().getAttributes()) == 0 ? 0.0F : viewHeight),
                        paraBackward, false);
            }
            changeChild = true;
        } else if ((logicalDir != 2) && (logicalDir != 4)) {
            if (logicalDir == 3) {
                isNext = this.textDirection != 0;
            } else {
                isNext = this.textDirection == 0;
                right = true;
            }
        } else {
            if (offset < 0L) {
                return this.viewToModel(x, viewY, paraBackward, logicalDir == 4);
            }
            right = true;
            changeChild = true;
        }

        if (changeChild) {
            child = this.getChildView(offset, paricur);
            if (child != null && (offset < 0L || (asm.getParaLevel(getElement().getAttributes()) != 0))) {
                preview = right ? child.getNextView() : child.getPreView();
                if (preview != null) {
                    return preview.viewToModel(x - viewX, y - viewY, paraBackward, logicalDir == 4);
                }
            }
            return right ? -2L : -1L;
        }

        if (offset == -1L) {
            child = this.getChildView();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -1L : -2L, right, paricur, paraBackward, printing);
            }
        } else if (offset == -2L) {
            child = this.getChildView();
            if (child != null) {
                return child.getPosStepCoord(this.textDirection == 0 ? -2L : -1L, right, paricur, paraBackward, printing);
            }
        }
        child = this.getChildView(offset, paricur);
        if (child == null) {
            return this.getNextParaPosition(offset, offset, right);
        }
        val = child.getPosStepCoord(offset, right, paricur, paraBackward, printing);
        return val < 0L ? (isNext ? -2L : -1L) : val;
    }

    public float getContentHeight() {
        LayoutView paraView = this.getChildView();
        float rowHeight = 0;
        while (paraView != null) {
            float span = paraView.getLayoutSpan((byte) 1);
            if (paraView.getType() == 1) {
                span -= ((CompositeView) paraView).getExtraSpan();
            }
            rowHeight = Math.max(rowHeight, span);
            paraView = paraView.getNextView();
        }
        rowHeight += getTopInset() > 0 ? getTopInset() : 0;
        rowHeight += getBottomInset() > 0 ? getBottomInset() : 0;
        if (border != null) {
            rowHeight += this.border.getTopLineWidth() + this.border.topSpace + this.border.getBottomLineWidth() + this.border.bottomSpace;
        }
        if (bnView != null) {
            rowHeight += bnView.getLayoutSpan((byte) 1);
        }
        return rowHeight;
    }

    public float getContentHeight(CharAttributes ca, boolean inLock) {
        if (!inLock) {
            return getContentHeight();
        }
        LayoutView paraView = this.getLockChildView();
        float rowHeight = 0;
        while (paraView != null) {
            float span = paraView.getLayoutSpan((byte) 1);
            if (paraView.getType() == 1) {
                span -= ((CompositeView) paraView).getExtraHeight(ca);
            }
            rowHeight = Math.max(rowHeight, span);
            paraView = paraView.getNextView();
        }
        this.unlockChild();
        rowHeight += getTopInset() > 0 ? getTopInset() : 0;
        rowHeight += getBottomInset() > 0 ? getBottomInset() : 0;
        if (border != null) {
            rowHeight += this.border.getTopLineWidth() + this.border.topSpace + this.border.getBottomLineWidth() + this.border.bottomSpace;
        }
        if (bnView != null) {
            rowHeight += bnView.getLayoutSpan((byte) 1);
        }
        return rowHeight;
    }

    public float getContentWidth() {
        LayoutView paraView = this.getChildView();
        float colWidth = 0;
        while (paraView != null) {
            float span = paraView.getLayoutSpan((byte) 0);
            if (paraView.getType() == 1) {
                span -= ((CompositeView) paraView).getExtraSpan();
            }
            colWidth = Math.max(colWidth, span);
            paraView = paraView.getNextView();
        }
        colWidth += getLeftInset() > 0 ? getLeftInset() : 0;
        colWidth += getRightInset() > 0 ? getRightInset() : 0;

        if (border != null) {
            colWidth += border.getLeftLineWidth() + border.leftSpace + border.getRightLineWidth() + border.rightSpace;
        }
        return colWidth;
    }

    public float getContentWidth(CharAttributes ca, boolean inLock, boolean mustCompute) {
        if (!inLock && !mustCompute) {
            return this.getContentWidth();
        }
        LayoutView paraView = this.getLockChildView();
        float colWidth = 0;
        while (paraView != null) {
            float span = paraView.getLayoutSpan((byte) 0);
            if (paraView.getType() == 1 && !mustCompute) {
                span -= ((CompositeView) paraView).getExtraWidth(ca);
            }
            colWidth = Math.max(colWidth, span);
            paraView = paraView.getNextView();
        }
        this.unlockChild();
        colWidth += getLeftInset() > 0 ? getLeftInset() : 0;
        colWidth += getRightInset() > 0 ? getRightInset() : 0;
        if (border != null) {
            colWidth += border.getLeftLineWidth() + border.leftSpace + border.getRightLineWidth() + border.rightSpace;
        }
        return colWidth;
    }

    @Override
    public LayoutView getLastChild() {
        LayoutView child = this.getChildView();
        if ((child == null) && (this.elem != null) &&
                (getWidth() > 0.0F)) {
            if (getCacheObj() == null) {
                buildLine();
            }
            child = getChildView();
        }
        while ((child != null) &&
                (child.getNextView() != null)) {
            child = child.getNextView();
        }
        return child;
    }

    public void unlockChild() {
        synchronized (this) {
            if (this.paraObj != null) {
                this.paraObj.unlock();
            }
        }
    }

    public LayoutView getLockChildView() {
        if ((this.child == null) && (this.elem != null) &&
                (getWidth() > 0.0F) && (getCacheObj() == null)) {
            buildLine();
        }
        synchronized (this) {
            if (this.paraObj == null) {
                return null;
            }
            this.paraObj.lock();
            return this.child;
        }
    }

    @Override
    public LayoutView getChildView(long x) {
        return getChildView(x, false);
    }

    @Override
    public LayoutView getChildView(long offset, boolean paramBoolean) {
        LayoutView localLayoutView = getChildView();
        if ((localLayoutView == null) && (this.elem != null) && (getWidth() > 0.0F)) {
            if (getCacheObj() == null) {
                buildLine();
            }
            localLayoutView = getChildView();
        }
        while (localLayoutView != null) {
            if (localLayoutView.containPosition(offset, paramBoolean)) {
                break;
            }
            localLayoutView = localLayoutView.getNextView();
        }
        return localLayoutView;
    }

    public char getLastChar() {
        Document2 document = getDocument();
        if (document == null) {
            return '\000';
        }
        return document.getChar(getEndOffset(document) - 1L);
    }

    public char getLast2Char() {
        Document2 document = getDocument();
        if (document == null) {
            return '\000';
        }
        long start = getStartOffset(document);
        long end = getEndOffset(document);
        if (end - start > 1L) {
            return document.getChar(end - 2L);
        }
        return getLastChar();
    }

    public boolean canMerge(float height, CharAttributes attr) {
        if (getCacheObj() == null) {
            buildLine();
        }
        paraCache.promote(this.paraObj);
        this.paraObj.lock();
        boolean canMerge = false;
        for (LayoutView view = getChildView(); view != null; view = view.getNextView()) {
            height -= view.getHeight();
            if (height < 0.0F) {
                break;
            }
            canMerge = true;
        }
        this.paraObj.unlock();
        return canMerge;
    }

    protected void initShading(short[] shadingValues, com.android.a.a.g foreColor, com.android.a.a.g backColor, int pattern) {
        this.shading = null;
        if (shadingValues != null) {
            this.shading = TexturePatterns.getPatternPaint(pattern, foreColor, backColor, true); // choice: foreground then background, as ViewUtil passes them
        }
    }

    protected void initBorders(LayoutView refView, BorderStyle style, float leftIndent, float rightIndent, boolean checkFrag, boolean usePreView) {
        Document2 document = getDocument();
        if ((document == null) || (style == null)) {
            clearBorderValue();
            return;
        }
        boolean frag = isFrag();
        if (checkFrag) {
            int fragState = LayoutUtil.compareWithStart(document, this); // choice: the uncalled compareWithStart gives the 0/1/2 states this check reads
            if (fragState == 1) {
                return;
            }
            frag = frag && fragState != 0;
        }
        short direction = getDirection();
        AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
        Border preBorder = refView != null ? (Border) refView.getBorder() : null;
        Paragraph preElement = refView != null ? refView.getElement() : null;
        Paragraph nextElement = null;
        if (usePreView) {
            LayoutView preView = getPreView();
            while ((preView != null) && (preView.isHidden())) {
                preView = preView.getPreView();
            }
            if (preView != null) {
                preElement = preView.getElement();
                preBorder = (Border) preView.getBorder();
            } else {
                preBorder = null;
                preElement = null;
            }
            LayoutView nextView = getNextView();
            while ((nextView != null) && (nextView.isHidden())) {
                nextView = nextView.getNextView();
            }
            if (nextView != null) {
                nextElement = nextView.getElement();
            }
        }
        // a shared border with the previous paragraph draws its centre line on top
        BorderLine topLine = null;
        boolean sameAsPre = false;
        if ((!frag) && (preElement != null)) {
            AttributeSet2 attributes = preElement.getAttributes();
            short[] paraCentreBorder = asm.getParaCentreBorder(attributes);
            if (paraCentreBorder != null) {
                com.android.a.a.g borderColor = asm.getBorderColor(paraCentreBorder);
                com.android.a.a.g lineColor = borderColor == null ? ThemeColors.mutedText : borderColor;
                topLine = BorderFactory.createLine(asm.getBorderLineType(paraCentreBorder), lineColor,
                        asm.getBorderWidth(paraCentreBorder) * MeasureUtil.pixelsPerPoint);
            }
            if (asm.getParaSpecialType(attributes) == Integer.MIN_VALUE) {
                sameAsPre = isBorderAttributeSame(attributes, style, leftIndent, rightIndent);
            }
        }
        boolean sameAsNext = nextElement != null ? isBorderAttributeSame(nextElement.getAttributes(), style, leftIndent, rightIndent) : false;
        if ((sameAsNext && getNextView() == null && getEndOffset(document) == getElemEnd(document))
                || (sameAsNext && getNextView() != null && LayoutUtil.compareWithStart(document, getNextView()) == 1)) {
            sameAsNext = false;
        }
        int lineIndex = 2;
        if (direction == 2) {
            if (preBorder != null) {
                preBorder.joinBottom = sameAsPre;
            }
            int centreIndex;
            if (!sameAsPre) {
                topLine = ((!frag) && (style.xValues != null))
                        ? BorderFactory.createLine(style.line1Index, style.line1Color, style.line1Width) : null;
                centreIndex = -1;
            } else if (topLine != null) {
                centreIndex = 0;
            } else {
                centreIndex = -1;
            }
            BorderLine bottomLine = ((style.yValues != null) && (!sameAsNext))
                    ? BorderFactory.createLine(style.line1Style, style.line2Color, style.line2Width) : null;
            BorderLine leftLine = null;
            if (style.zValues != null) {
                leftLine = BorderFactory.createLine(style.line2Style, style.line3Color, style.line3Width);
                if (leftLine != null) {
                    leftLine.setDirection(1);
                }
            }
            BorderLine rightLine = null;
            if (style.indexValues != null) {
                rightLine = BorderFactory.createLine(style.line3Style, style.line4Color, style.line4Width);
                if (rightLine != null) {
                    rightLine.setDirection(1);
                }
            }
            if ((topLine != null) || (rightLine != null) || (leftLine != null) || (bottomLine != null)) {
                float leftSpace = (leftLine != null ? style.offsetRight : 0.0F) + 2.0F;
                float topSpace = topLine != null ? style.offsetLeft : 0.0F;
                float rightSpace = 2.0F + (rightLine != null ? style.offsetBottom : 0.0F);
                float bottomSpace = bottomLine != null ? style.offsetTop : 0.0F;
                BorderCorner topLeft = BorderFactory.createCorner(sameAsPre ? leftLine : null, topLine, leftLine, null);
                BorderCorner topRight = BorderFactory.createCorner(sameAsPre ? rightLine : null, null, rightLine, topLine);
                BorderCorner bottomLeft = BorderFactory.createCorner(leftLine, bottomLine, null, null);
                BorderCorner bottomRight = BorderFactory.createCorner(rightLine, null, null, bottomLine);
                (this.border = Border.obtain()).setLines(topLine, rightLine, bottomLine, leftLine);
                this.border.setSpacing(style.filled, leftSpace, topSpace, rightSpace, bottomSpace);
                this.border.setCorners(topLeft, topRight, bottomRight, bottomLeft);
                this.border.setOutsets(-1.0F, 0.0F, 0.0F, -1.0F);
                this.border.joinTop = sameAsPre;
                this.border.joinBottom = sameAsNext;
                this.border.innerLineIndex = centreIndex;
            }
            return;
        }
        if (direction == 1) {
            boolean shadow = style.filled;
            if (preBorder != null) {
                preBorder.joinLeft = sameAsPre;
            }
            if (!sameAsPre) {
                topLine = ((!frag) && (style.xValues != null))
                        ? BorderFactory.createLine(style.line1Index, style.line1Color, style.line1Width) : null;
                lineIndex = -1;
            } else if (topLine != null) {
                shadow = false;
                lineIndex = 3;
            } else {
                lineIndex = -1;
            }
            if (topLine != null) {
                topLine.setDirection(1);
            }
            BorderLine bottomLine = null;
            if ((style.yValues != null) && (!sameAsNext)) {
                bottomLine = BorderFactory.createLine(style.line1Style, style.line2Color, style.line2Width);
                if (bottomLine != null) {
                    bottomLine.setDirection(1);
                }
            }
            BorderLine leftLine = style.zValues != null
                    ? BorderFactory.createLine(style.line2Style, style.line3Color, style.line3Width) : null;
            BorderLine rightLine = style.indexValues != null
                    ? BorderFactory.createLine(style.line3Style, style.line4Color, style.line4Width) : null;
            if ((leftLine == null) && (topLine == null) && (bottomLine == null) && (rightLine == null)) {
                return;
            }
            float bottomSpace = bottomLine != null ? style.offsetTop : 0.0F;
            float leftSpace = (leftLine != null ? style.offsetRight : 0.0F) + 2.0F;
            float topSpace = topLine != null ? style.offsetLeft : 0.0F;
            float rightSpace = 2.0F + (rightLine != null ? style.offsetBottom : 0.0F);
            BorderCorner topLeft = BorderFactory.createCorner(null, leftLine, bottomLine, null);
            BorderCorner topRight = BorderFactory.createCorner(null, sameAsPre ? leftLine : null, topLine, leftLine);
            BorderCorner bottomLeft = BorderFactory.createCorner(bottomLine, rightLine, null, null);
            BorderCorner bottomRight = BorderFactory.createCorner(topLine, sameAsPre ? rightLine : null, null, rightLine);
            (this.border = Border.obtain()).setLines(leftLine, topLine, rightLine, bottomLine);
            this.border.setSpacing(style.filled, bottomSpace, leftSpace, topSpace, rightSpace);
            this.border.setCorners(topLeft, topRight, bottomRight, bottomLeft);
            this.border.setOutsets(-1.0F, 0.0F, 0.0F, -1.0F);
            this.border.joinRight = sameAsPre;
            this.border.joinLeft = sameAsNext;
            this.border.setShadow(shadow);
        } else {
            if (direction != 0) {
                return;
            }
            if (preBorder != null) {
                preBorder.joinRight = sameAsPre;
            }
            if (!sameAsPre) {
                topLine = ((!frag) && (style.xValues != null))
                        ? BorderFactory.createLine(style.line1Index, style.line1Color, style.line1Width) : null;
                lineIndex = -1;
            } else if (topLine == null) {
                lineIndex = -1;
            }
            if (topLine != null) {
                topLine.setDirection(1);
            }
            BorderLine bottomLine = null;
            if ((style.yValues != null) && (!sameAsNext)) {
                bottomLine = BorderFactory.createLine(style.line1Style, style.line2Color, style.line2Width);
                if (bottomLine != null) {
                    bottomLine.setDirection(1);
                }
            }
            BorderLine leftLine = style.zValues != null
                    ? BorderFactory.createLine(style.line2Style, style.line3Color, style.line3Width) : null;
            BorderLine rightLine = style.indexValues != null
                    ? BorderFactory.createLine(style.line3Style, style.line4Color, style.line4Width) : null;
            if ((rightLine == null) && (bottomLine == null) && (topLine == null) && (leftLine == null)) {
                return;
            }
            float leftSpace = (leftLine != null ? style.offsetRight : 0.0F) + 2.0F;
            float topSpace = topLine != null ? style.offsetLeft : 0.0F;
            float rightSpace = 2.0F + (rightLine != null ? style.offsetBottom : 0.0F);
            float bottomSpace = bottomLine != null ? style.offsetTop : 0.0F;
            BorderCorner topLeft = BorderFactory.createCorner(null, rightLine, topLine, sameAsPre ? rightLine : null);
            BorderCorner topRight = BorderFactory.createCorner(null, null, bottomLine, rightLine);
            BorderCorner bottomLeft = BorderFactory.createCorner(topLine, leftLine, null, sameAsPre ? leftLine : null);
            BorderCorner bottomRight = BorderFactory.createCorner(bottomLine, null, null, leftLine);
            (this.border = Border.obtain()).setLines(rightLine, bottomLine, leftLine, topLine);
            this.border.setSpacing(style.filled, topSpace, rightSpace, bottomSpace, leftSpace);
            this.border.setCorners(topLeft, topRight, bottomRight, bottomLeft);
            this.border.setOutsets(-1.0F, 0.0F, 0.0F, -1.0F);
            this.border.joinLeft = sameAsPre;
            this.border.joinRight = sameAsNext;
        }
        this.border.innerLineIndex = lineIndex;
    }

    public ViewBounds layout(Document2 document, LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr,
                             Vector lines, Vector objects, ViewBounds bounds, long startOffset, long endOffset, long stopOffset,
                             short layoutDirection, int flags, float span) {
        if (layoutDirection == 2) {
            return ParaLayouter.layoutTopDown(document, context, paraAttr, charAttr, this, lines, objects, bounds, getLayoutLocation((byte) 0),
                    getLayoutLocation((byte) 1), getLayoutSpan((byte) 0), span, flags, startOffset, endOffset, stopOffset);
        }
        float layoutLocation = getLayoutLocation((byte) 0);
        float layoutLocation1 = getLayoutLocation((byte) 1);
        float layoutSpan = getLayoutSpan((byte) 1);
        if (layoutDirection == 1) {
            return ParaLayouter.layoutRightToLeft(document, context, paraAttr, charAttr, this, lines, objects, bounds, layoutLocation,
                    layoutLocation1, span, layoutSpan, flags, startOffset, endOffset, stopOffset);
        }
        return ParaLayouter.layoutDefault(document, context, paraAttr, charAttr, this, lines, objects, bounds, layoutLocation,
                layoutLocation1, span, layoutSpan, flags, startOffset, endOffset, stopOffset);
    }

    public void paintBreakSymbol(FontGraphics g, float x, float y, float span, byte breakType, short lineDirection,
                                 byte textFlag, float zoom, CompositeView line) {
        int type = getParent().getType();
        boolean inBox = (type == 16) || (type == 14);
        if ((type == 27) || (type == 29)) {
            return;
        }
        Document2 document = getDocument();
        RootView root = getRoot();
        LayoutContext context = root != null ? root.getLayoutContext() : null;
        boolean showMarks = context != null ? context.showFormatMarks : false;
        LayoutView parent = getParent();
        if ((parent != null) && (parent.getType() == 18) ? !((TextBoxView) parent).isShowParaMarks() : !showMarks) {
            return;
        }
        com.android.a.a.k font = g.getFont();
        com.android.a.a.g color = g.getColor();
        short direction = getDirection();
        boolean topDown = (direction == 2) || (direction == 3);
        float size = ((inBox || topDown) ? line.getLayoutSpan((byte) 1) : line.getLayoutSpan((byte) 0)) * zoom;
        com.android.a.a.k symbolFont = LayoutResources.breakFont;
        CompositeFont metrics = LayoutResources.breakMetrics;
        if (size < metrics.getHeight()) {
            symbolFont = FontCache.deriveFont(LayoutResources.breakBaseFont, 0, size / MeasureUtil.pixelsPerPoint);
            metrics = FontCache.getFontMetrics(symbolFont);
        }
        g.setFont(zoom < 1.0F ? FontCache.getScaledFont(symbolFont, zoom) : symbolFont);
        g.setColor(com.android.a.a.g.j);
        Paragraph section = WpTextUtils.getSectionElement(document, getStartOffset(document));
        AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
        byte textDir = inBox ? (byte) 0 : (byte) asm.getTextDirection((ComposeElement) section);
        short rotation;
        if (inBox) {
            rotation = 0;
        } else {
            rotation = ParaLayouter.resolveTextDirection(textDir, ViewUtil.isBidiEnabled() ? (byte) 1 : (byte) 0);
        }
        if (inBox) {
            span = ((STWord) getContainer()).getVisibleRect().c;
        }
        com.android.a.a.ah stroke = g.getStroke();
        char[] cs;
        e_2 breakStroke;
        if (breakType == 0) {
            cs = PageLayoutStrings.pageBreakString.toCharArray();
            breakStroke = LayoutResources.pageBreakStroke;
            g.setStroke(breakStroke);
        } else if (breakType == 1) {
            cs = PageLayoutStrings.columnBreakString.toCharArray();
            breakStroke = LayoutResources.columnBreakStroke;
            g.setStroke(breakStroke);
        } else if (breakType == 2) {
            g.setStroke(LayoutResources.pageBreakStroke);
            Paragraph sectionElem = WpTextUtils.getSectionElement(document, getStartOffset(document));
            int docProtectMode = asm.getDocProtectMode((AttributeSet2) document);
            int index;
            if (((docProtectMode == 4) || (docProtectMode == 3))
                    && asm.isSectionProtected((ComposeElement) sectionElem)) {
                index = 5;
            } else {
                long endOffset = getEndOffset(document);
                byte sectionType = (byte) asm.getSectionType((ComposeElement) WpTextUtils.getSectionElement(document,
                        document.getAreaEndOffset(endOffset) == endOffset ? endOffset - 1L : endOffset));
                if (sectionType == 1) {
                    index = 1;
                } else if (sectionType == 2) {
                    index = 2;
                } else if (sectionType == 3) {
                    index = 3;
                } else if (sectionType == 4) {
                    index = 4;
                } else {
                    index = 0;
                }
            }
            cs = WpviewObj.SECTIONBREAK_STR[index].toCharArray();
        } else {
            cs = null;
        }
        int length = cs.length;
        boolean centered = false;
        FontNameUtil.reorderChars(cs, 0, length, 0, false); // choice: the written shaping step of the same (char[],int,int,int,boolean) form, as TextLayoutUtil:162 and TextRunView3:901
        float textWidth = metrics.charsWidth(cs, 0, cs.length);
        // leave room for the label in the middle of the break line
        if (span > 3.0F + textWidth) {
            span = (span - textWidth) / 2.0F;
            centered = true;
        }
        if (topDown) {
            if (inBox) {
                x = -25.0F;
            }
            if (lineDirection == 1) {
                float startX = x - 2.0F;
                int x1 = (int) (startX * zoom);
                float zoomedY = y * zoom;
                int lineY = (int) zoomedY;
                float endX = startX - span;
                float zoomedEndX = endX * zoom;
                int x2 = (int) zoomedEndX;
                g.drawLine(x1, lineY, x2, lineY);
                if (breakType == 2) {
                    int lineY2 = (int) ((y - 2.0F) * zoom);
                    g.drawLine(x1, lineY2, x2, lineY2);
                }
                if (centered) {
                    float textEnd;
                    if (zoom >= 1.0F) {
                        ViewUtil.layoutLeafChars(cs, cs.length, rotation == 0 ? zoomedEndX - textWidth : zoomedEndX, zoomedY, g, metrics, null, 0, 0,
                                rotation, textFlag, false, 0, 0, 1.0F);
                        textEnd = endX - textWidth / zoom;
                    } else {
                        ViewUtil.layoutLeafChars(cs, cs.length, rotation == 0 ? endX - textWidth : endX, y, g, metrics, null, 0, 0,
                                rotation, textFlag, false, 0, 0, zoom);
                        textEnd = endX - textWidth;
                    }
                    int x3 = (int) (textEnd * zoom);
                    int x4 = (int) ((textEnd - span) * zoom);
                    g.drawLine(x3, lineY, x4, lineY);
                    if (breakType == 2) {
                        int lineY2 = (int) ((y - 2.0F) * zoom);
                        g.drawLine(x3, lineY2, x4, lineY2);
                    }
                }
            } else {
                float startX = x + 2.0F;
                int x1 = (int) (startX * zoom);
                float zoomedY = y * zoom;
                int lineY = (int) zoomedY;
                float endX = startX + span;
                float zoomedEndX = endX * zoom;
                int x2 = (int) zoomedEndX;
                g.drawLine(x1, lineY, x2, lineY);
                if (breakType == 2) {
                    int lineY2 = (int) ((y - 2.0F) * zoom);
                    g.drawLine(x1, lineY2, x2, lineY2);
                }
                if (centered) {
                    float textEnd;
                    if (zoom >= 1.0F) {
                        ViewUtil.layoutLeafChars(cs, cs.length, rotation == 1 ? zoomedEndX + textWidth : zoomedEndX, zoomedY, g, metrics, null, 0, 0,
                                rotation, textFlag, false, 0, 0, 1.0F);
                        textEnd = endX + textWidth / zoom;
                    } else {
                        ViewUtil.layoutLeafChars(cs, cs.length, rotation == 1 ? endX + textWidth : endX, y, g, metrics, null, 0, 0,
                                rotation, textFlag, false, 0, 0, zoom);
                        textEnd = endX + textWidth;
                    }
                    int x3 = (int) (textEnd * zoom);
                    float lineEnd = textEnd + span;
                    g.drawLine(x3, lineY, (int) ((lineEnd - 2.0F) * zoom), lineY);
                    if (breakType == 2) {
                        int lineY2 = (int) ((y - 2.0F) * zoom);
                        g.drawLine(x3, lineY2, (int) (lineEnd * zoom), lineY2);
                    }
                }
            }
        } else {
            if (lineDirection == 2) {
                float startY = y + 2.0F;
                float lineX = x - metrics.getAscent() / 2;
                int x1 = (int) (lineX * zoom);
                int y1 = (int) (startY * zoom);
                float endY = startY + span;
                float zoomedEndY = endY * zoom;
                int y2 = (int) zoomedEndY;
                g.drawLine(x1, y1, x1, y2);
                if (breakType == 2) {
                    int x2 = (int) ((lineX - 2.0F) * zoom);
                    g.drawLine(x2, y1, x2, y2);
                }
                if (centered) {
                    float textEnd;
                    if (zoom >= 1.0F) {
                        ViewUtil.layoutLeafChars(cs, cs.length, x * zoom, rotation == 3 ? zoomedEndY + textWidth : zoomedEndY, g, metrics, null, 0, 0,
                                rotation, textFlag, false, 0, 0, 1.0F);
                        textEnd = endY + textWidth / zoom;
                    } else {
                        ViewUtil.layoutLeafChars(cs, cs.length, x, rotation == 3 ? endY + textWidth : endY, g, metrics, null, 0, 0,
                                rotation, textFlag, false, 0, 0, zoom);
                        textEnd = endY + textWidth;
                    }
                    int y3 = (int) (textEnd * zoom);
                    int y4 = (int) ((textEnd + span) * zoom);
                    g.drawLine(x1, y3, x1, y4);
                    if (breakType == 2) {
                        int x2 = (int) ((lineX - 2.0F) * zoom);
                        g.drawLine(x2, y3, x2, y4);
                    }
                }
            } else {
                float endY = y - 2.0F;
                float zoomedX = x * zoom;
                int x1 = (int) zoomedX;
                float startY = endY - span;
                float zoomedStartY = startY * zoom;
                int y1 = (int) zoomedStartY;
                int y2 = (int) (endY * zoom);
                g.drawLine(x1, y1, x1, y2);
                if (breakType == 2) {
                    int x2 = (int) ((x - 2.0F) * zoom);
                    g.drawLine(x2, y1, x2, y2);
                }
                if (centered) {
                    float textEnd;
                    if (zoom >= 1.0F) {
                        ViewUtil.layoutLeafChars(cs, cs.length, zoomedX, rotation == 2 ? zoomedStartY - textWidth : zoomedStartY, g, metrics, null, 0, 0,
                                rotation, textFlag, true, 0, 0, 1.0F);
                        textEnd = startY - textWidth / zoom;
                    } else {
                        ViewUtil.layoutLeafChars(cs, cs.length, x, rotation == 2 ? startY - textWidth : startY, g, metrics, null, 0, 0,
                                rotation, textFlag, true, 0, 0, zoom);
                        textEnd = startY - textWidth;
                    }
                    int y3 = (int) ((textEnd - span) * zoom);
                    int y4 = (int) (textEnd * zoom);
                    g.drawLine(x1, y3, x1, y4);
                    if (breakType == 2) {
                        int x2 = (int) ((x - 2.0F) * zoom);
                        g.drawLine(x2, y3, x2, y4);
                    }
                }
            }
        }
        g.setPaintMode();
        g.setFont(font);
        g.setColor(color);
        g.setStroke(stroke);
    }

    public void paintForOutline(Canvas canvas, FontGraphics g, PaintContext pc, float x, float y, float zoom,
                                AttributeStyleManager asm) {
        if (this.elem == null) {
            return;
        }
        float absLeft = getX();
        float absTop = getY();
        float width = getWidth();
        float height = getHeight();
        if (getCacheObj() == null) {
            buildLine();
        }
        paraCache.promote(this.paraObj);
        this.paraObj.lock();
        com.android.a.a.ae clip = g.getClipBounds();
        float realX = x + absLeft;
        float realY = y + absTop;
        if (this.bnView != null) {
            this.bnView.paint(canvas, g, pc, realX, realY, zoom);
        }
        com.android.a.a.ae area = new com.android.a.a.ae(clip);
        area.a = (int) (area.a - realX * zoom);
        area.b = (int) (area.b - realY * zoom);
        area.a = (int) ViewUtil.clamp(0.0F, width, (float) area.a);
        area.b = (int) ViewUtil.clamp(0.0F, height, (float) area.b);
        LayoutView childView = getChildView();
        childView.paint(canvas, g, pc, realX, realY, zoom);
        float lineEnd = childView.getWidth() + childView.getLeftInset() + childView.getX();
        while ((childView != null) && (childView.getType() != 1)) {
            childView = childView.getChildView();
        }
        TextLeafView lastChild = (TextLeafView) childView.getLastChild();
        char firstChar = getDocument().getText(getStartOffset(getDocument()), 1L).charAt(0);
        // collapsed outline paragraphs get a trailing mark
        if ((lastChild != null) && ((lineEnd >= getWidth()) || (getChildCount() > 1)) && (firstChar != '\u000f') && (firstChar != '\u000e')) {
            com.android.a.a.g color = g.getColor();
            com.android.a.a.k font = g.getFont();
            FontEx leafFont = (FontEx) lastChild.getTextStyle().getFont();
            com.android.a.a.k paintFont = leafFont;
            CompositeFont metrics = FontCache.getFontMetrics(paintFont);
            if (zoom != 1.0F) {
                leafFont = FontCache.getScaledFont(leafFont, zoom);
                paintFont = leafFont;
            }
            g.setFont(leafFont.getFontStyle() != 1
                    ? FontCache.deriveFont(leafFont.getFontInfo().getBaseFont(), 1, leafFont.getFontInfo().getPointSize() / MeasureUtil.pixelsPerPoint)
                    : paintFont);
            g.setColor(com.android.a.a.g.j);
            ViewUtil.layoutLeafChars(ViewConstants.OUTLINE_MARK, ViewConstants.OUTLINE_MARK.length, realX + lineEnd + lastChild.getTrailingWidth(),
                    realY + ((CompositeView) childView).getBaseline(), g, metrics, null, 0, 0, (short) 0, (byte) 0, false, 0, 0, zoom);
            g.setColor(color);
            g.setFont(font);
        }
        this.paraObj.unlock();
    }

    public void paintTrackLine(Document2 document, FontGraphics g, float x, float y, float zoom, int type) {
        if ((this.invalidate) || (this.elem == null)) {
            return;
        }
        if (zoom < 0.2) {
            LayoutView parent = getParent();
            while ((parent != null) && (parent.getType() != 10)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                return;
            }
        }
        LayoutView childView = getChildView();
        long elemStart = getElemStart(document);
        long elemEnd = getElemEnd(document);
        short direction = this.direction;
        if (direction == 2) {
            float realY = y + getY();
            float lineWidth = zoom > 1.0F ? zoom : 1.0F;
            for (; childView != null; childView = childView.getNextView()) {
                if (((CompositeView) childView).hasTrackChange()) {
                    long startOffset = childView.getStartOffset(document);
                    long endOffset = childView.getEndOffset(document);
                    float layoutLocation = childView.getLayoutLocation((byte) 1);
                    float layoutSpan = childView.getLayoutSpan((byte) 1);
                    if (startOffset == elemStart) {
                        float topExtra = getTopInset() + (this.border != null ? this.border.getTopLineWidth() + this.border.topSpace : 0.0F);
                        layoutLocation -= topExtra;
                        layoutSpan += topExtra;
                    }
                    if (endOffset == elemEnd) {
                        layoutSpan = layoutSpan + getBottomInset()
                                + (this.border != null ? this.border.getBottomLineWidth() + this.border.bottomSpace : 0.0F);
                    }
                    int rectTop = (int) ((layoutLocation + realY) * zoom);
                    g.fillRect((int) x, rectTop, (int) lineWidth, (int) ((layoutSpan + layoutLocation + realY) * zoom) - rectTop);
                }
            }
        } else if (direction == 0) {
            float realX = x + getX();
            float lineHeight = zoom > 1.0F ? zoom : 1.0F;
            for (; childView != null; childView = childView.getNextView()) {
                if (((CompositeView) childView).hasTrackChange()) {
                    long startOffset = childView.getStartOffset(document);
                    long endOffset = childView.getEndOffset(document);
                    float layoutLocation = childView.getLayoutLocation((byte) 0);
                    float layoutSpan = childView.getLayoutSpan((byte) 0);
                    if (startOffset == elemStart) {
                        float leftExtra = getLeftInset() + (this.border != null ? this.border.getLeftLineWidth() + this.border.leftSpace : 0.0F);
                        layoutLocation -= leftExtra;
                        layoutSpan += leftExtra;
                    }
                    if (endOffset == elemEnd) {
                        layoutSpan = layoutSpan + getRightInset()
                                + (this.border != null ? this.border.getRightLineWidth() + this.border.rightSpace : 0.0F);
                    }
                    g.fillRect((int) ((layoutLocation + realX) * zoom), (int) y, (int) (layoutSpan * zoom + 1.0F),
                            (int) lineHeight);
                }
            }
        } else if (direction == 1) {
            float realX = x + getX();
            float lineHeight = zoom > 1.0F ? zoom : 1.0F;
            for (; childView != null; childView = childView.getNextView()) {
                if (((CompositeView) childView).hasTrackChange()) {
                    long startOffset = childView.getStartOffset(document);
                    long endOffset = childView.getEndOffset(document);
                    float layoutLocation = childView.getLayoutLocation((byte) 0);
                    float layoutSpan = childView.getLayoutSpan((byte) 0);
                    if (endOffset == elemEnd) {
                        float leftExtra = getLeftInset() + (this.border != null ? this.border.getLeftLineWidth() + this.border.leftSpace : 0.0F);
                        layoutLocation -= leftExtra;
                        layoutSpan += leftExtra;
                    }
                    if (startOffset == elemStart) {
                        layoutSpan = layoutSpan + getRightInset()
                                + (this.border != null ? this.border.getRightLineWidth() + this.border.rightSpace : 0.0F);
                    }
                    g.fillRect((int) ((layoutLocation + realX) * zoom), (int) y, (int) (layoutSpan * zoom + 1.0F),
                            (int) lineHeight);
                }
            }
        }
    }
}
