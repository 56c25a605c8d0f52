/*
 * Measures, draws and edits one chart or axis title, picked by titleIndex, whose text, alignment,
 * rotation, fill, border and scale are all kept in chart attributes read and written through
 * AttrHelper. layoutElement calls getPreferredSize, which measures or lays out the stored text
 * within maxWidth and maxHeight, caches a wrapped label, and stores the size either in model units
 * or as a fraction of the chart's model size. draw clamps the box inside the chart, paints shadow,
 * fill and border, then renders the text either line by line from label or through the chart's
 * shared text editor. beginEdit floats an editor over the title and listens for document changes
 * so changedUpdate keeps it sized and inside the chart frame. stopEdit writes the text back, or
 * removes the title when it is empty, then re-lays out and refreshes the chart.
 */
package emo.chart.control;

import android.view.View;

import com.android.a.a.g;
import com.android.a.a.j;
import com.android.a.a.q;

import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.api.text.view.RootView2;
import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.fc.common.StringUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import app.doors.DoorsBaseObject;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.ShapeObject;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ContainerView2;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.ss.embed.SheetView;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.model.AttributeTextBuilder;

/***
 * 图表标题及坐标轴标题区域：负责标题尺寸的计算、绘制以及文字编辑。
 * */
public class VTitle extends ChartInteriorRegion implements TextDocumentListener {
    /**
     * Selects which title's attributes every AttrHelper call reads; index 0 gets its own max
     * bounds in getPreferredSize and placement in layoutElement, while other indexes are
     * positioned relative to the chart area. getText returns null when it is -1.
     */
    private int titleIndex;       //标题索引
    /**
     * Layout bound for the title text; for index 0 getPreferredSize recomputes it from the model
     * width, for other indexes it must be set through setMaxWidth before layout.
     */
    private int maxWidth;         //标题的最大宽度
    /**
     * Height bound; recomputed for index 0 in getPreferredSize, otherwise supplied through
     * setMaxHeight.
     */
    private int maxHeight;

    /**
     * Edit session object created by beginEdit and cleared by stopEdit; stopEdit dereferences it
     * without a null check, so stopEdit must follow a beginEdit.
     */
    private TextObject obj;
    /**
     * While true, draw returns at once so the static rendering is not painted under the live
     * editor.
     */
    private boolean isEdit;
    /**
     * Text cached by getPreferredSize; draw's line-by-line path splits it on line breaks and only
     * runs when it is non-null, so layout has to run before that path can draw anything.
     */
    private String label;

    /**
     * 参数：
     *     VChart 图表对象
     **/
    public VTitle(VChart chart) {
        super(chart);
    }


    //获取标题边框的线宽
    private int getLineWidth(){
        // Reads the title's border width attribute; every caller clamps a negative result to zero
        // before using it as padding.
        int lineWidth = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 786432, titleIndex, 27, -153);
        return lineWidth;
    }

    // 段落对齐属性
    private SimpleAttributeSet getParaAttrs(STWord en) {
        // Paragraph alignment comes from the vertical alignment attribute for vertical text and
        // from the horizontal one otherwise, the reverse of getSectionAttrs, so the two values
        // trade roles when the text direction turns.
        STAttrStyleManager styleManager = en.getDocument().getAttributeStyleManager();

        SimpleAttributeSet pAttrSet = new SimpleAttributeSet();

        int verAlign;

        if(isVertical()) {
            verAlign = getVerAligmentInfo();// 获得垂直对齐方式
        } else {
            verAlign = getHorAligmentInfo();
        }

        // Values 0 to 4 pass through unchanged; any other value leaves the set with no alignment
        // type.
        if(verAlign == 0) {
            styleManager.setParaAlignType(pAttrSet, 0);
        } else if(verAlign == 1) {
            styleManager.setParaAlignType(pAttrSet, 1);
        } else if(verAlign == 2) {
            styleManager.setParaAlignType(pAttrSet, 2);
        } else if(verAlign == 3) {
            styleManager.setParaAlignType(pAttrSet, 3);
        }
        else if(verAlign == 4) {
            styleManager.setParaAlignType(pAttrSet, 4);
        }

        styleManager.setControlStartEndChar(pAttrSet, true);

        return pAttrSet;
    }

    // 节的对齐方式
    private SimpleAttributeSet getSectionAttrs(STWord en) {
        // Section alignment uses the opposite attribute from getParaAttrs: horizontal alignment
        // for vertical text, vertical alignment otherwise.
        STAttrStyleManager attrManager = en.getDocument().getAttributeStyleManager();
        SimpleAttributeSet sAttrSet = new SimpleAttributeSet();

        int horAlign;

        if(isVertical()) {
            horAlign = getHorAligmentInfo();// 获得水平对齐方式
        } else {
            horAlign = getVerAligmentInfo();
        }
        // Both 3 and 4 map to section alignment 3; any value outside 0 to 4 leaves the section
        // alignment unset.
        if(horAlign == 0) {
            attrManager.setSectionAlignType(sAttrSet, 0);
        } else if(horAlign == 1) {
            attrManager.setSectionAlignType(sAttrSet, 1);
        } else if(horAlign == 2) {
            attrManager.setSectionAlignType(sAttrSet, 2);
        } else if(horAlign == 3) {
            attrManager.setSectionAlignType(sAttrSet, 3);
        } else if(horAlign == 4) {
            attrManager.setSectionAlignType(sAttrSet, 3);
        }
        return sAttrSet;
    }
    //标题设置成纵向
    private SimpleAttributeSet getSectionAttrs(STWord en, int type) {
        // Builds a section set that carries only a text direction; every caller in this class
        // passes 5 for vertical titles.
        STAttrStyleManager attrManager = en.getDocument().getAttributeStyleManager();
        SimpleAttributeSet sAttrSet = new SimpleAttributeSet();
        //Type5为竖排
        attrManager.setTextDirection(sAttrSet, type);
        return sAttrSet;
    }

    public void beginEdit() {
    	// Resetting updateX tells the first changedUpdate to take the editor's own x and width as
    	// the anchor that later resizes stay centred on.
    	updateX = 0;
        isEdit = true;
        chart.hideTip();
        // The stored text has two forms here: a leaf element (type 4325376) is loaded with the
        // unscaled share text attribute (rate true), while any other non-null object is cast to
        // TextObject and its range copied in.
        DoorsBaseObject textObj = getText();

        float scale = chart.getWidthScale();
        // A fresh TextObject is built for each edit session; stopEdit either disposes it or links
        // it as the title object.
        obj = new TextObject(chart.isheet, 19);
        final STWord en = ControlUtil.createEditor(obj.getCellObjectSheet(), 19);
        obj.setEWord(en);
        if(textObj != null && textObj.getDoorsObjectType() == 4325376) {
            TextLeafElement text = (TextLeafElement)textObj;
            int attrIndex = getShareTextAttIndex(true);
            text.setAttrIndex(attrIndex, chart.isheet);
            obj.setTextObj(text, maxWidth, maxHeight, 0.0);
        } else if(textObj != null) {
            obj.setValue(((TextObject)textObj).getRange(), maxWidth, maxHeight, 0.0);
        }
        // The editor is always shown unrotated, even when the title has a degree attribute.
        if(obj.getView() != null) {
            obj.getView().setRotation(0.0);
        }
        if(isVertical()) {
            obj.setSectionAttrs(getSectionAttrs(en, 5));
        } else {
            obj.setDirection(0);
        }
        obj.setParaAttrs(getParaAttrs(en));

        // Only the editor form (type 3670016) gets an explicit layout pass within the max bounds
        // here.
        if(textObj != null && textObj.getDoorsObjectType() == 3670016) {
            obj.doLayout(maxWidth, maxHeight);
        }

        int viewX = 0, viewY = 0;
        // Non-chart titles store positions relative to the chart area, so the area's view offset
        // is added; negative positions are pulled in to 3, the same margin draw uses.
        if(titleIndex != 0) {
            viewX = getViewX() + chart.getChartArea().getViewX();
            viewY = getViewY() + chart.getChartArea().getViewY();
        } else {
            viewX = getViewX();
            viewY = getViewY();
        }
        if(viewX < 0) {
            viewX = 3;
        }
        if(viewY < 0) {
            viewY = 3;
        }
        // The chart shape's frame points are mapped into container view space using the view
        // scale, that scale divided by the width-height ratio, and the view location, then added
        // so the editor lands over the title on screen. Example: title at view (20,10) in a frame
        // mapped to (100,200) gives an editor at (120,210).
        ShapeObject shape = (ShapeObject)chart.getApplicatinChart().getSolidObject();
        com.android.a.a.d.p.b bord = shape.getFramePoints();
        LayoutHelper.applyViewTransform(bord,  chart.getContainer().getViewScale(),   chart.getContainer().getViewScale() / chart.getContainer().getWHScale(), chart.getContainer().getViewLocation());

        viewX += (int) bord.getX();
        viewY += (int) bord.getY();

        // The editor is shown on a white background and added to the container's component before
        // obj.beginEdit places it.
        en.setVisibility(View.VISIBLE);
        en.setBackgroundColor(com.android.a.a.g.WHITE.getRGB());
        if(chart.getContainer() != null) {
            chart.getContainer().getComponent().addView(en);
        }
        obj.beginEdit(chart.getContainer().getComponent(), viewX, viewY, maxWidth,
                maxHeight, 0, scale);
        // Registering as listener makes changedUpdate run on document changes; the direct call
        // after attaching sizes the editor once right away, with a null event that changedUpdate
        // never reads.
        en.addViewChangeListener(this);
        // The active table attaches the editor, and stopEdit detaches it again.
        SheetView sheet = MainApp.getInstance().getActiveTable();
        if(sheet != null) {
            sheet.attachEditor(en);
        }
        changedUpdate((DocumentEvent)null);
        // Focus and soft keyboard are requested last, after the editor is in the view tree and
        // sized.
        en.requestFocus();
        en.showSoftInput();
    }

    /**
     * Previous editor x and width; changedUpdate keeps the editor's centre at updateX + updateW /
     * 2 as the text grows or shrinks, and a zero updateX means no anchor has been taken yet.
     */
    private int updateX, updateW;
    @Override
    public void changedUpdate(DocumentEvent de) {
        // cmpRight and cmpBottom are the right and bottom edges of the chart frame in container
        // view space, computed with the same transform beginEdit uses.
        ShapeObject shape = (ShapeObject)chart.getApplicatinChart().getSolidObject();
        com.android.a.a.d.p.b bord = shape.getFramePoints();
        LayoutHelper.applyViewTransform(bord,  chart.getContainer().getViewScale(),   chart.getContainer().getViewScale() / chart.getContainer().getWHScale(), chart.getContainer().getViewLocation());
        int cmpRight = (int) (bord.getX() + chart.getViewWidth());
        int cmpBottom = (int) (bord.getY() + chart.getViewHeight());
        STWord en = getTextObj().getEWord();
        ContainerView2 view = en.getUI().getLayout();
        int x = (int) en.getX();
        int y = (int) en.getY();
        // The height is also scaled by the width scale, so the editor keeps the same aspect as the
        // laid-out text.
        // choice: the laid-out size is the container view's width and height.
        int w = (int) (view.getWidth() * chart.getWidthScale());
        int h = (int) (view.getHeight() * chart.getWidthScale());

        // Example: anchored at x 100 with w 80 (centre 140), a new width of 120 gives x = 100 + 40
        // - 60 = 80, so the editor grows equally on both sides.
        if(updateX == 0){
        	updateX = x;
        	updateW = w;
        }else{
        	x = updateX + updateW / 2 - w / 2;
        }

        // The right edge is pulled back to 3 inside cmpRight, then the left edge is held at 3 or
        // more; because the left clamp runs second, a box wider than the frame starts at 3 and
        // runs past the right edge.
        if(x + w > cmpRight) {
            x = cmpRight - w - 3;
        }
        if(x < 3) {
            x = 3;
        }

        // The bottom keeps a margin of ten times the width scale. Example: width scale 1.5,
        // cmpBottom 400, h 50 and y 340 give 405 > 400, so y becomes 400 - 15 - 50 = 335.
        if(y + h + (int)(chart.getWidthScale() * 10) > cmpBottom) {
            y = cmpBottom - (int)(chart.getWidthScale() * 10) - h ;
        }
        en.setBounds(x, y, w, h);

        // The clamped position becomes the anchor for the next change.
        updateX = x;
        updateW = w;
    }

    /**
     * Left empty; only changedUpdate resizes the editor.
     */
    public void removeUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
    }

    @Override
    public void updateStructure(DocumentEvent e) {
    }



    /**
     * 释放资源，清除数据。
     *
     */
    public void dispose() {
        // Drops the edit object and the cached label; draw's line-by-line path stays off until
        // getPreferredSize sets label again.
        if(obj != null) {
            obj = null;
        }
        label = null;
    }

    public boolean hasShadow() {
        // Tests bit 2 of the title's shadow attribute; draw reads the same bit inline rather than
        // calling this method.
        int shadowStyleSetter = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, -187) ;
        return  AttrHelper.testBit(shadowStyleSetter, 2);
    }

    /**
     * 绘制标题,需要填充背景，边框，绘制文字。
     * 参数：
     * g graphics
     * mode
     */
    @Override
    public void draw(final com.android.a.a.p g, boolean lasso, int mode, float xScale, float yScale ) {
        // Nothing is drawn while the editor is open.
        if(isEdit) {
            return;
        }
        // The chart type code is the upper 16 bits of an attribute on the first series of the
        // primary axis group, using series 0 when the group lookup returns null; the secondary
        // group is read the same way, and type_2 stays -1 when that lookup is null.
        int[] idexs = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, true, false, false);
        if(idexs == null) {
            idexs = new int[1];
            idexs[0] = 0;
        }
        int objIndx = idexs[0];
        int type_first = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, objIndx, 16243) >> 16 ;

        idexs = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, false, false, false);
        int type_2 = -1;
        if(idexs != null) {
            objIndx = idexs[0];
            type_2 = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, objIndx, 16243) >> 16 ;
        }

        // Skip rules: for type 3 or 6, titles 1 and 2 are hidden, and every non-zero title is
        // hidden when the secondary type is absent or also 3 or 6. For type 7, titles 1 and 2 are
        // hidden, and when the secondary type is absent or 7, every title except 0 and 6. Example:
        // type_first 7, type_2 -1, title 6 draws and title 5 does not.
        if( (titleIndex == 1 || (titleIndex == 2)) && (type_first == 3 || type_first== 6)) {
            return;
        } else if((type_first == 3 || type_first == 6) && (type_2 == -1 || (type_2 == 3 || type_2 == 6)) && titleIndex != 0) {
            return;
        } else if((titleIndex == 1 || titleIndex == 2) && type_first == 7) {
            return;
        } else if(type_first == 7  && (type_2 == -1 || type_2 == 7) && (titleIndex != 0 && titleIndex != 6)) {
            return;
        }

        com.android.a.a.q g2 = (com.android.a.a.q)g;
        g2.getPaint();
        g2.getStroke();
        // The model box is clamped into the chart with a 3-unit margin; non-chart titles are in
        // chart-area coordinates, so the area origin is added when testing and subtracted when
        // correcting. Example: chart title with max_w 400, x 350 and w 60 gives 413 > 400, so x
        // becomes 337.
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        int max_w = chart.getModelWidth();
        int max_h = chart.getModelHeight();
        if(titleIndex != 0) {
            VChartArea chartArea = chart.getChartArea();
            int chartAreaX = chartArea.getX();
            int chartAreaY = chartArea.getY();
            if(x + chartAreaX < 0) {
                x = 3 - chartAreaX;
            }
            if(y + chartAreaY < 0) {
                y = 3 - chartAreaY;
            }
            if(x + w + chartAreaX + 3 > max_w) {
                x = max_w - w - chartAreaX - 3;
            }
            if(y + h + chartAreaY + 3 > max_h) {
                y = max_h - h - chartAreaY - 3;
            }
        } else {
            if(x < 0) {
                x = 3;
            }
            if(y < 0) {
                y = 3;
            }
            if(x + w + 3 > max_w) {
                x = max_w - w - 3;
            }

            if(y + h > max_h) {
                y  = max_h - h - 3;
            }
        }

        //保存画布状态
        FontGraphics fontgra = (FontGraphics)g;
        // Saves the canvas so any clipping or transform from the fill and border is undone by the
        // restore before the text is drawn.
        fontgra.getCanvas().save();
        //绘制填充
        int fillStyleSetter = getShareFillStyleIndex();
        int type = AttrHelper.getAttr(chart.isheet, 268435479, fillStyleSetter, -210);
        //标题的阴影
        boolean hasShadow=AttrHelper.testBit( AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, -187), 2);
        if(type > 1 || hasShadow) {
            if(hasShadow){
                float sx = x * xScale;
                float sy = y * yScale;
                float sw = w * xScale;
                float sh = h * yScale;
                ChartUtils.shadowRect.setRect(sx, sy, sw, sh);
                ChartUtils.drawShadow(fontgra, ChartUtils.shadowRect, 2, (int)(3 * xScale) , mode);
                ChartUtils.fillArea(chart.isheet, -3, getShareFillStyleIndex(), g, x * xScale, y * yScale, w * xScale, h * yScale, -1, lasso, mode,false);
            } else{
                ChartUtils.fillArea(chart.isheet, -3, getShareFillStyleIndex(), fontgra, x * xScale, y * yScale, w * xScale, h * yScale, -1, lasso, mode,false);
            }
        }

        //绘制边框
        int lineStyle = getShareLineStyleIndex();
        int linetype = AttrHelper.getAttr(chart.isheet, 268435487, lineStyle, -155);
        boolean isHairLine =ChartUtils.isLineScaled(chart.isheet, lineStyle, false);
        float xScale1 = 1;
        float yScale1 = 1;
        //绘制边框
        if(linetype > 1 || hasShadow) {
            if(isHairLine==true){
                fontgra.scale(1, 1);
                float xScale2 = xScale * xScale1;
                float yScale2 = yScale * yScale1;
                ChartUtils.strokeRectWithAttr(true,chart.isheet, -3, lineStyle, g, x * xScale2, y * yScale2, w * xScale2, h * yScale2, -1, -1, null, -1, lasso, mode, xScale2);
                fontgra.scale(1/xScale1, 1/yScale1);
            }else{
                float xScale2 = xScale * xScale1;
                float yScale2 = yScale * yScale1;
                ChartUtils.strokeRectWithAttr(true,chart.isheet, -3, lineStyle, g, x * xScale2, y * yScale2, w * xScale2, h * yScale2, -1, -1, null, -1, lasso, mode, xScale2);
            }
        }

        fontgra.getCanvas().restore();

        //绘制文字部分
        DoorsBaseObject textObject = getText();
        if(textObject == null) {
            return;
        }
        int lineWidth = getLineWidth();
        if (lineWidth < 0){
            lineWidth = 0;
        }
        fontgra.getCanvas().save();
        // A leaf element is drawn in view coordinates at the given scales, clamped into the chart
        // view with the same rules as the model box above.
        if(textObject.getDoorsObjectType() == 4325376) {
            int vX = getViewX(xScale);
            int vY = getViewY(yScale);
            int vWidth = getViewWidth(xScale);
            int vHeight = getViewHeight(yScale);
            int chartW = chart.getViewWidth(xScale);
            int chartH = chart.getViewHeight(yScale);
            if(titleIndex != 0) {
                VChartArea chartArea = chart.getChartArea();
                int chartAreaX = chartArea.getViewX();
                int chartAreaY = chartArea.getViewY();
                if(vX + chartAreaX < 0) {
                    vX = 3 - chartAreaX;
                }
                if(vY + chartAreaY < 0) {
                    vY = 3 - chartAreaY;
                }
                if(vX + vWidth + chartAreaX + 3> chartW) {
                    vX = chartW - vWidth - chartAreaX - 3;
                }
                if(vY + vHeight + chartAreaY + 3 > chartH) {
                    vY = chartH - vHeight - chartAreaY - 3;
                }
            } else {
                if(vX < 0) {
                    vX = 3;
                }
                if(vY < 0) {
                    vY = 3;
                }
                if(vX + vWidth  + 3> chartW) {
                    vX = chartW - vWidth - 3;
                }
                if(vY + vHeight > chartH) {
                    vY = chartH - vHeight - 3;
                }
            }

            // The line-by-line path is used when attribute 26 reads -1, or for unrotated
            // horizontal text with horizontal alignment 1, and then only if getPreferredSize left
            // a label; otherwise the text is laid out through the chart's shared editor.
            int value = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, 26);
            if((value == -1 || (getDegree() == 0 && !isVertical() && getHorAligmentInfo() == 1)) && label != null) {
                // The font takes the smaller of the two scales, so text keeps its proportions in a
                // non-uniformly stretched chart.
                int att = getShareTextAttIndex(false,  (xScale < yScale? xScale : yScale));
                CompositeFont font = ChartUtils.getFont(att, chart.isheet);
                //按换行符逐行绘制文字,不自动换行
                fontgra.clipRect(vX, vY , vWidth + 2, vHeight);
                com.android.a.a.g color = com.android.a.a.g.BLACK;
                FormatAttributes attributes = AttributeUtils.buildStyleInto(att, chart.isheet.getOwner().getAttrLib(),ChartCommage.fontAttr);

                CharStyle charStyle=  emo.commonkit.ChartUtils.createChartStyle(attributes);
                FontFamilyGroup g2DFont = (FontFamilyGroup)font.getFont();
                fontgra.setFont(g2DFont, charStyle);
                // The colour is black unless mode is 0 and the attribute set has a back colour, in
                // which case that colour is used.
                if(mode == 0 && attributes!= null && attributes.getBackColor()!= null){
                    color = attributes.getBackColor();
                }
                fontgra.setColor(color);
                // Each line is measured, capped at the inner width w3, and centred within it;
                // lines step down by the font height. Example: w3 of 100 and a 60-wide line start
                // at vX + lineWidth + 1 + 20.
                int w3 = vWidth - lineWidth * 2;
                int f_h = font.getHeight();
                String[] lines = StringUtil.split(label, '\n');
                for(int n = 0; n < lines.length; n++) {
                    float c_w = font.measureString(lines[n], charStyle, false, g2DFont.flags);
                    if(c_w > w3) {
                        c_w = w3;
                    }
                    //每行水平居中
                    TextLayoutUtil.drawText(lines[n].toCharArray(), vX + lineWidth + 1 + (w3 - c_w) / 2.0f, vY + lineWidth + 2.0f * yScale + n * f_h, fontgra, font, null, (byte)0, false, 0, (byte)0, g2DFont.flags | 0x200, 1.0f);
                }

            } else {
                // The chart's shared editor is reconfigured for this title, so its current
                // paragraph and section attributes are copied first and put back after painting,
                // leaving its state as it was found.
                TextEditor textObj = chart.getTextObject();
                STWord en = textObj.getEWord();
                Document2 document = en.getDocument();
                SimpleAttributeSet oriParaAttrSet = new SimpleAttributeSet(textObj.getParaAttrs(textObj.getRange().getStartOffset(document)), document);
                STAttrStyleManager styleManager = document.getAttributeStyleManager();
                styleManager.setParaAlignType(oriParaAttrSet, styleManager.getParaAlignType(oriParaAttrSet));

                SimpleAttributeSet oriSectionAttrSet = new SimpleAttributeSet(chart.getTextObject().getSectionAttrs(), document);
                styleManager.setSectionAlignType(oriSectionAttrSet, styleManager.getSectionAlignType(oriSectionAttrSet));

                // The chart's shared leaf gets this title's scaled attribute and characters, and
                // the editor is sized to maxWidth and maxHeight times the chart scales, with the
                // title's rotation in radians.
                TextLeafElement text = chart.getText();
                int attrbyteSetter = getShareTextAttIndex(false,  (xScale < yScale? xScale : yScale));
                text.setAttrIndex(attrbyteSetter, chart.isheet);
                text.setChars(((TextLeafElement)textObject).getText().toCharArray());
                textObj.setTextObj(text, maxWidth * chart.getWidthScale(), maxHeight * chart.getHeightScale(), Math.toRadians(getDegree()),false);
                textObj.setParaAttrs(getParaAttrs(en));
                textObj.setSectionAttrs(getSectionAttrs(en));
                if(isVertical() ) {
                    textObj.setSectionAttrs(getSectionAttrs(en, 5));
                } else {
                    textObj.setDirection(0);
                }
                // Text is inset by the border width plus 2 on the left and top; width and height
                // shrink by twice the border width.
                float x1 = (float)(vX + lineWidth + 2);
                float y1 = (float)(vY + lineWidth + 2);
                float textW = (vWidth - lineWidth * 2);
                float textH = (vHeight - lineWidth * 2);
                textObj.paint(fontgra, x1, y1, textW, textH, (float)Math.toRadians(getDegree()), -1, 1, 1,false, mode, lasso);
                textObj.setParaAttrs(oriParaAttrSet);
                textObj.setSectionAttrs(oriSectionAttrSet);
            }
            fontgra.getCanvas().restore();
        } else {
            // Editor-form text is painted in model coordinates; the finally block restores the
            // canvas even when painting throws.
            TextEditor textObj = (TextEditor)textObject;
            try {
                STWord en = textObj.getEWord();
                textObj.setParaAttrs(getParaAttrs(en));
                textObj.setSectionAttrs(getSectionAttrs(en));
                if(isVertical() ) {
                    textObj.setSectionAttrs(getSectionAttrs(en, 5));
                } else {
                    textObj.setDirection(0);
                }

                // Dialog charts use a fixed 0.78125 scale, and linked charts multiply in the chart
                // scale, or 1 on first creation; position and size are divided by dstScale while
                // the same factor goes into xScale and yScale. Example: in a dialog chart, x +
                // lineWidth + 2 of 78 is passed as 99.84.
                float dstScaleX = 1, dstScaleY = 1;
                if(chart.isDialogChart()) {
                    dstScaleX = 0.78125f;
                    dstScaleY = 0.78125f;
                    xScale = 0.78125f;
                    yScale = 0.78125f;
                }
                if(chart.isLinkChart()) {
                    float scale_ = chart.getScale();
                    if(chart.isFirstCreate()){
                        scale_ = 1.0f;
                    }
                    xScale *= scale_;
                    yScale *= scale_;
                    dstScaleX *= scale_;
                    dstScaleY *= scale_;
                }
                ((RootView2)textObj.getRootView()).setRotation(Math.toRadians(getDegree()));
                textObj.paint(g, (x + lineWidth + 2) / dstScaleX, (y + lineWidth + 2) / dstScaleY, (w - lineWidth * 2) / dstScaleX, (h - lineWidth * 2) / dstScaleY,(float)Math.toRadians(getDegree()), -1, xScale, yScale, false,mode, lasso);
            }catch(Exception e){
                //文字绘制失败时忽略，不影响图表其他部分的绘制
            } finally{
                fontgra.getCanvas().restore();
            }
        }
    }

    public FormatAttributes getTitleFontAttribute() {
        // Uses the unscaled text attribute and falls back to the sheet default when it reads -1.
        int attr = getShareTextAttIndex(true);
        if(attr == -1) {
            attr = AttrHelper.getDefaultAttr(chart.isheet);
        }
        FormatAttributes fattr = AttributeUtils.buildStyleInto(attr, chart.isheet.getOwner().getAttrLib(),ChartCommage.fontAttr);
        return fattr;
    }

    public DoorsBaseObject getText() {
        // Returns null without a lookup when titleIndex is -1.
        if(titleIndex != -1) {
            return ChartEditUtil.getElementText(chart.isheet, chart.chartIndex, 786432, titleIndex);
        }
        return null;
    }

    public void setTitleFontAttribute(FormatAttributes fattr) {
        // Null input does nothing; otherwise the format's style index is stored in the title's
        // text attribute, the same one getShareTextAttIndex reads, and the chart is refreshed.
        if(fattr == null){
            return;
        }
        int indexValue = AttributeUtils.getStyleIndex(fattr, chart.isheet.getOwner().getAttrLib());
        AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, titleIndex, 10, indexValue);
        AttrHelper.refreshChart(chart.isheet, chart.chartIndex, true);//更新图表
    }

    public boolean isShowScaleTitle(){
        // Titles 5 and 6 are tested against the primary type and titles 7 and 8 against the
        // secondary; a missing type or type 3 or 6 never shows, and title 5 also needs type 4 or
        // 8. Each case then needs the title object to exist, a positive value in one axis
        // attribute and bit 6 set in another, on axis 0, 1, 2 or 3 for titles 5, 6, 7 or 8.
        int[] idexs = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, true, true, false);
        int type_first = -1;
        if(idexs !=null&& idexs.length > 0){
            type_first = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, idexs[0], 16243) >> 16 ;
        }
        idexs = ChartEditUtil.getSeriesByAxisGroup(chart.isheet, chart.chartIndex, false, true, false);
        int type_2 = -1;
        if(idexs != null && idexs.length > 0) {
            type_2 = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, idexs[0], 16243) >> 16 ;
        }
        if(titleIndex == 5 && type_first != -1 && type_first != 3 && type_first != 6 && (type_first == 4 || type_first == 8)){
            boolean vShow =  AttrHelper.testBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 0, 29, -140), 6);
            int scype_first = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 0, 29, -138);
            if((ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 5)) !=null && (scype_first >0 )&& vShow == true){
                return true;
            }
        }
        else if(titleIndex == 6 && type_first != -1 && type_first != 3 && type_first != 6){
            boolean valueshow =  AttrHelper.testBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 1, 29, -140), 6);
            int sctype_first = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 1, 29, -138);
            if((ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 6)) != null && sctype_first >0 && valueshow == true){
                return true;
            }
        } else if(titleIndex == 8 && type_2 != -1 && type_2 != 3 && type_2 != 6){
            boolean vshow = AttrHelper.testBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 3, 29, -140), 6);
            int scTytype = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 3, 29, -138);
            if((ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 8)) != null && scTytype > 0 && vshow == true){
                return true;
            }
        } else if(titleIndex == 7 && type_2 != -1 && type_2 != 3 && type_2 != 6){
            boolean vshow = AttrHelper.testBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 2, 29, -140), 6);
            int scTytype = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 2, 29, -138);
            if((ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, 7)) != null && scTytype > 0 && vshow == true){
                return true;
            }
        }
        return false;
    }

    /**
     * 计算坐标元素的宽高。
     */
    public com.android.a.a.j getPreferredSize() {
        // For the chart title the bounds are 80% of model width minus 8 and half the model height
        // minus 4. Example: a 500 by 300 chart gives 392 by 146.
        if(titleIndex == 0) {
            maxWidth = (int)(chart.getModelWidth() * 0.80) - 4 * 2;
            maxHeight = (int)(chart.getModelHeight() / 2 ) - 2 * 2;
        }
        int lineWidth = getLineWidth();
        if (lineWidth < 0){
            lineWidth = 0;
        }
        DoorsBaseObject textObject = getText();
        float[] xy = new float[2];
        // Editor-form text is laid out directly, and the measured size gets the same dialog and
        // linked-chart factors that draw applies.
        if(textObject != null && textObject.getDoorsObjectType() == 3670016) {
            TextEditor textObj = (TextEditor)textObject;
            if(textObj.getRootView() != null) {
                ((RootView2)textObj.getRootView()).setRotation(Math.toRadians(getDegree()));
            }
            if(isVertical() ) {
                STWord en = textObj.getEWord();
                textObj.setSectionAttrs(getSectionAttrs(en, 5));
            } else {
                textObj.setDirection(0);
            }
            xy = textObj.doLayout(maxWidth, maxHeight);
            if(chart.isDialogChart()) {
                xy[0] *= 0.78125f;
                xy[1] *= 0.78125f;
            }
            if(chart.isLinkChart()) {
                float xScale = 1.0f;
                float yScale = 1.0f;
                float scale_ = chart.getScale();
                if(chart.isFirstCreate()){
                    scale_ = 1.0f;
                }
                xScale *= scale_;
                yScale *= scale_;
                xy[0] *= xScale;
                xy[1] *= yScale;
            }

        } else if(textObject != null) {
            TextLeafElement text = (TextLeafElement)textObject;
            int value = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, 26);
            TextLeafElement text1 = chart.getText();
            int attrbyteSetter = getShareTextAttIndex(true);
            text1.setAttrIndex(attrbyteSetter, chart.isheet);
            char[] chs = text.getText().toCharArray();
            text1.setChars(chs);
            if(value == -1 || (getDegree() == 0 && !isVertical() && getHorAligmentInfo() == 1)) {
                int att = attrbyteSetter;
                CompositeFont font = ChartUtils.getFont(att, chart.isheet);
                FormatAttributes attr = AttributeUtils.buildStyleInto(att, chart.isheet.getOwner().getAttrLib(),ChartCommage.fontAttr);
                CharStyle charStyle=  emo.commonkit.ChartUtils.createChartStyle(attr);
                FontFamilyGroup g2DFont = (FontFamilyGroup)font.getFont();

                xy = TextLayoutUtil.measureLineSpans(text1.getText().toCharArray(), charStyle, font, maxWidth, maxHeight, false, 0, g2DFont.flags);
                label = ChartUtils.buildLabelText(text1.getText(), xy);
            } else {
                TextEditor textObj = chart.getTextObject();
                textObj.setTextObj(text1, maxWidth  , maxHeight, Math.toRadians(getDegree()), false);
                if(isVertical() ) {
                    STWord en = textObj.getEWord();
                    textObj.setSectionAttrs(getSectionAttrs(en, 5));
                } else {
                    textObj.setDirection(0);
                }
                xy = textObj.doLayout(maxWidth, maxHeight);
                label = ChartUtils.buildLabel(text.getText(), textObj.getLineStart());
            }
        }

        // Padding is 4 plus the border width across and 8 plus the border width down. With both
        // scales at -1 the size is stored in model units, otherwise as a fraction of the model
        // size. Example: text 100 by 20 with border 1 in a 500-wide chart gives width 105, or a
        // width scale of 0.21.
        if(getWidthScale() == -1 && getHeightScale() == -1) {
            setWidth((int)xy[0] + 4 + lineWidth);
            setHeight((int)xy[1] + 8 + lineWidth);
        } else {
            setWidthScale(((int)xy[0]  + 4 + lineWidth)  *1.0f / chart.getModelWidth());
            setHeightScale(((int)xy[1]  + 8 + lineWidth)*1.0f / chart.getModelHeight());
        }
        // Each dimension is then capped at its max bound, written in the same form, absolute or
        // scale, as above.
        if(getWidth() > maxWidth) {
            if(getWidthScale() == -1 && getHeightScale() == -1) {
                setWidth(maxWidth);
            } else {
                setWidthScale(maxWidth * 1.0f / chart.getModelWidth());
            }
        }

        if(getHeight() > maxHeight) {
            if(getWidthScale() == -1 && getHeightScale() == -1) {
                setHeight(maxHeight);
            } else {
                setHeightScale(maxHeight * 1.0f / chart.getModelHeight());
            }
        }
        return new com.android.a.a.j(getWidth(), getHeight());
    }
    /**
     * 布局元素相对图表物件的区域中。
     * (参数width和height）
     */
    public void layoutElement() {
        // Only the chart title is placed here, and only when neither x nor y scale is stored:
        // centred across and 10 units from the top. Example: model width 500 and width 120 give x
        // 190.
        com.android.a.a.j size = getPreferredSize();
        if(titleIndex == 0){
            if(getXScale() == -1 && getYScale() == -1){
                setX(chart.getModelWidth()/2 - size.a/2);
                setY(10);
                setWidth(size.a);
                setHeight(size.b);
            }
        }
    }

    public int getDegree() {
        // Rotation in degrees; draw and layout convert it with Math.toRadians.
        int value = AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -255);
        return value;
    }

    public int getHorAligmentInfo() {
        return AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -259);
    }

    public int getVerAligmentInfo() {
        return AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -258);
    }

    public boolean isVertical() {
        // Only an attribute value of 1 counts as vertical; any other value is treated as
        // horizontal.
        return AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 786432, titleIndex, 26, -256) == 1;
    }

    public int getTitleIndex() {
        return titleIndex;
    }

    public void setTitleIndex(int titleIndex) {
        this.titleIndex = titleIndex;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public int getShareFillStyleIndex() {
        // Index of the shared fill style that draw passes to ChartUtils.fillArea and reads the
        // fill type from.
        int attr = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, 19);
        return attr;
    }

    @Override
    public int getShareLineStyleIndex() {
        // Index of the shared line style whose line type decides whether draw strokes the border.
        int attr = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, 27);
        return attr;
    }

    public int getShareTextAttIndex(boolean rate) {
        // Uses the smaller of the chart's width and height scales as the font scale.
        float yScale = chart.getHeightScale();
        float xScale = chart.getWidthScale();
        return getShareTextAttIndex(rate, (xScale < yScale? xScale : yScale));
    }

    public int getShareTextAttIndex(boolean rate, float scale) {
        // With rate true the font scale is forced to 1. With no title text attribute (-1), the
        // chart-level default is used, passing 7 for the chart title and 9 otherwise. Dialog
        // charts always use 0.78125 times the chart scale, ignoring rate; otherwise auto-scale 0
        // uses fontScale alone and any other value multiplies in the chart scale. Example: rate
        // false, scale 0.5, chart scale 2 and auto-scale on give 1.0.
        float fontScale = scale;
        if(rate == true) {
            fontScale = 1;
        }
        int attr = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, 10);
        if(attr == -1) {
            return chart.getShareTextAttIndex(rate, scale,true, (titleIndex == 0? 7: 9));
        }
        if(chart.isDialogChart()) {
            return ChartCommage.getScaleFontIndex(chart, 0.78125f * chart.getScale(), attr);
        }
        if(getAutoScale() == 0) {
            return ChartCommage.getScaleFontIndex(chart, fontScale, attr);
        } else {
            return ChartCommage.getScaleFontIndex(chart, chart.getScale() * fontScale , attr);
        }
    }

    //获取标题自动缩放属性
    @Override
    public int getAutoScale() {
        // Read per title; getShareTextAttIndex treats 0 as off and any other value as on.
        int attr = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, -186);

        return attr;
    }
    //拿到文本区域编辑器
    public TextEditor getTextObj() {
        // Returns the stored editor for editor-form titles, otherwise the session's obj, which is
        // null outside an edit; changedUpdate relies on this to reach the live editor.
        DoorsBaseObject text = getText();
        if(text!=null && text.getDoorsObjectType() == 3670016){
            return (TextEditor)text;
        }else {
            return obj;
        }
    }



    @Override
    public float getXScale() {
        // Stored x scale; together with getYScale, -1 in both makes layoutElement place the chart
        // title itself.
        return AttrHelper.getFloatAttrH(chart.isheet, chart.chartIndex, 786432, titleIndex, 16215);
    }

    @Override
    public float getYScale() {
        return AttrHelper.getFloatAttrH(chart.isheet, chart.chartIndex, 786432, titleIndex, 16216);
    }

    @Override
    public float getWidthScale() {
        // Together with getHeightScale, -1 in both makes getPreferredSize store an absolute size
        // instead of a fraction.
        return AttrHelper.getFloatAttrH(chart.isheet, chart.chartIndex, 786432, titleIndex, 16217);
    }

    @Override
    public void setWidthScale(float widthScale) {
        // Written to the title's attribute, so the value is read back through getWidthScale on the
        // next layout.
        AttrHelper.setFloatAttrEx(chart.isheet, chart.chartIndex, 786432, titleIndex, 16217, widthScale);
    }

    @Override
    public void setYScale(float yScale) {
        AttrHelper.setFloatAttrEx(chart.isheet, chart.chartIndex, 786432, titleIndex, 16216, yScale);
    }

    @Override
    public float getHeightScale() {
        return AttrHelper.getFloatAttrH(chart.isheet, chart.chartIndex, 786432, titleIndex, 16218);
    }

    @Override
    public void setHeightScale(float heightScale) {
        AttrHelper.setFloatAttrEx(chart.isheet, chart.chartIndex, 786432, titleIndex, 16218, heightScale);
    }

    @Override
    public void stopEdit() {
        // Delegates to the overload with recalculate true.
        stopEdit(true);
    }

    @Override
    public void stopEdit(boolean recalculate){
        // Clears the edit flag first so draw resumes, then hides the keyboard, unregisters the
        // listener and removes the editor view.
        isEdit = false;
        STWord en = obj.getEWord();
        en.hideSoftInput();
        en.removeViewChangeListener(this);
        obj.stopEdit(chart.getContainer().getComponent());
        if(chart.getContainer() != null) {
            chart.getContainer().getComponent().removeView(en);
        }

        // isnull stays true when the title is removed, which skips the re-layout at the end.
        int attrSetter = -1;
        boolean isnull = true;
        // Plain-text edits end with a leaf element; empty text removes the title attribute and
        // zeroes the size, while non-empty text stores its attribute id when it differs from the
        // current unscaled one and, if content was inserted, links the leaf as the title object.
        if(obj.isOnlyText()) {
            TextLeafElement text = (TextLeafElement)obj.getValue();

            char[] ch = text.getChars();

            // A lone line break counts as empty, so text typed and then deleted down to the
            // trailing break removes the title.
            if(ch == null || ch.length == 0 || (ch.length == 1 && ch[0] == '\n')) {
                // For the chart title the shadow attribute is passed through setFlagBit with a
                // zero setter and written back before the removal.
                if(titleIndex == 0) {
                    int setter = 0;
                    setter = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, -187), false, setter);
                    AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, titleIndex, -187, setter);
                }
                ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, titleIndex);
                setWidth(0);
                setHeight(0);
            } else {
                attrSetter = text.getAttrsID();
                if(attrSetter != getShareTextAttIndex(true)) {
                    AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, titleIndex, 10, attrSetter);
                }
                if(obj.isContentInsert()) {
                    if(titleIndex == 0) {
                        int setter = 0;
                        setter = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, -187), false, setter);
                        AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, titleIndex, -187, setter);
                    }
                    ChartEditUtil.setLinkedObject(chart.isheet, chart.chartIndex, 786432, titleIndex, text);
                }
                isnull = false;
            }
            // Here the leaf value is what gets linked, so the TextObject itself is disposed; in
            // the other branch obj is linked as the title object and is not disposed.
            obj.dispose();
        } else {
            // Rich edits test emptiness on the editor's string with the same rule as the leaf
            // branch, and when content was inserted they link obj itself.
            String label = obj.getTextString();
            if(label == null || label.length() == 0 || (label.length() == 1 && label.equals("\n"))) {
                ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, titleIndex);
                if(titleIndex == 0) {
                    int setter = 0;
                    setter = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, -187), false, setter);
                    AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, titleIndex, -187, setter);
                }
                setWidth(0);
                setHeight(0);
            } else {
                if(obj.isContentInsert()) {
                    if(titleIndex == 0) {
                        int setter = 0;
                        setter = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, titleIndex, -187), false, setter);
                        AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, titleIndex, -187, setter);
                    }
                    ChartEditUtil.setLinkedObject(chart.isheet, chart.chartIndex, 786432, titleIndex, obj);
                }
                isnull = false;
            }
        }
        // Clearing obj makes getTextObj fall back to the stored object.
        obj = null;

        // The session's text undo history is discarded and the editor detached from the active
        // table, the counterpart of attachEditor in beginEdit.
        SheetView shts = MainApp.getInstance().getActiveTable();
        if(shts!= null) {
            if(shts.getTextUndoManger() != null) {
                shts.getTextUndoManger().discardAllEdits();
            }
            shts.detachEditor(en);
        }

        // Layout runs only when the title still exists; the refresh and the book's must-save mark
        // apply in every case.
        if( isnull == false) {
            layoutElement();
        }
        AttrHelper.refreshChart(chart.isheet, chart.chartIndex, true);//重新更新一下图表
        chart.isheet.getOwner().mustSave(); // choice: the book's change notice is its must-save mark, as ChartObjectList does after an edit
    }

    @Override
    public boolean isEditing() {
        // True from beginEdit until stopEdit.
        return isEdit;
    }
}
