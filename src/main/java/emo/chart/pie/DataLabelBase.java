/*
 * Builds, measures and paints the data labels of a chart's series group, and provides the shared
 * lookups its renderers use for fonts, rotation, alignment, number formats and colours. A renderer
 * is bound with setChart and setSeriesIndex; initSeries, which layout also runs, then loads the
 * visible series into seriesIndexes and picks the axis set. allocArrays creates the labelRects,
 * showFlags and textSizes tables, which subclass layout fills using measureLabel for the text and
 * measureLabelInto for its size. drawLabels walks those tables and, for each label, clamps the box
 * to the view and paints its background, border, key and text. Points are addressed by ids of the
 * form (series << 16) + point, and many attributes are read first for the point, then the series,
 * then the whole chart. measureLabel, measureLabelInto and getPixelRect return shared buffers that
 * the next call overwrites, and after release, layout does nothing.
 */
package emo.chart.pie;

import emo.chart.attr.ChartDataUtil;
import emo.chart.attr.ChartEditUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VAxis;
import emo.chart.control.VChart;
import emo.chart.control.VChartArea;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.fc.common.StringUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.format.NumberFormatParser;
import emo.d.formula.FormulaConstants;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import emo.ebeans.ThemeColors;
import emo.gradient.TexturePatterns;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.api.text.view.RootView2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.EmptyDocumentListener;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ContainerView2;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.style.TextStyle;
import app.ui.widget.FormatAttributes;

import java.util.Calendar;

/**
 * Extends EmptyDocumentListener and overrides only changedUpdate, which keeps an edited label's
 * editor box centred and inside the view as its text changes.
 */
public abstract class DataLabelBase extends EmptyDocumentListener
{
    /**
     * Measured line spans per series position and point, written by the plain-text path of
     * measureLabelInto and later handed to ChartUtils.buildLabelText by drawLabels. The table
     * exists only when allocArrays found labels, and its inner entries stay null until measured.
     */
    protected float[][][] textSizes;
    /**
     * Placed label boxes in model units, indexed [series position][point]. A null entry means the
     * point has no label and drawLabels skips it; a null table makes drawLabels return at once.
     */
    protected com.android.a.a.ae[][] labelRects;
    /**
     * Per series position and point, whether the key is painted before the label text; when true,
     * drawLabels calls drawLabel and moves the text right by the key size.
     */
    protected boolean[][] showFlags;
    /**
     * Marks labels moved by a manual offset (updateLabelRect sets them); drawLabels calls
     * drawLabelHook for marked labels on type 3 charts whose data labels are enabled.
     */
    protected boolean[][] offsetFlags;
    /**
     * Set by measureLabel when bit 5 of the label flags is on, and reset to false by every
     * measureLabel call that gets past the labelAttr check.
     */
    protected boolean customFormat;
    public boolean showLabels;
    /**
     * True after initSeries found no visible series; isInSeries then answers false without reading
     * seriesIndexes.
     */
    protected boolean emptySeries;
    /**
     * Set by setChart; code here reads it both directly and through getChartType2, so an override
     * of getChartType2 affects only the second kind of read.
     */
    protected int chartType;
    protected int chartSubType;
    /**
     * Bit 0 is read by hasFirstFlag and bit 1 by hasSecondFlag; nothing shown here writes it.
     */
    protected int styleFlags;
    /**
     * Returned by getTextObject when a point has no editor object of its own.
     */
    private TextEditor defaultTextObject;
    private boolean dirty;
    /**
     * lastLeft and lastWidth keep the editor box from the previous changedUpdate so the next one
     * can keep its horizontal centre; a lastLeft of 0 counts as no earlier box.
     */
    private int lastLeft;
    private int lastWidth;
    private int initialWidth;
    private int lastTop;
    /**
     * Top of the editor box after the latest changedUpdate.
     */
    private int currentTop;
    /**
     * Number of visible series, copied from seriesIndexes.length by initSeries.
     */
    protected int seriesCount;
    /**
     * Group number handed to ChartEditUtil.getVisibleIndexesAt; set it with setSeriesIndex before
     * initSeries runs.
     */
    protected int seriesIndex;
    /**
     * Visible series numbers in drawing order. Positions in this array index labelRects, showFlags
     * and textSizes, while the numbers themselves go into point ids; toSeriesIndex converts a
     * number back to a position.
     */
    protected int[] seriesIndexes;
    protected VChart chart;
    /**
     * drawLabels divides category text values by its scale unit on type 4 charts, and
     * getAxisValues reads its annotation method and base unit.
     */
    protected VAxis valueAxis;
    /**
     * When set, drawLabels divides point values by its scale unit before formatting them; when
     * null, the divisor is 1.
     */
    protected VAxis categoryAxis;
    protected boolean visible;
    protected boolean reversed;
    /**
     * Marker for a missing value: getPixelRect leaves the shared point unchanged and isInRange
     * answers false when either coordinate equals it. The constructor sets it to Double.MAX_VALUE,
     * which is also the marker accumulateValues writes for skipped entries.
     */
    protected double nullValue;
    /**
     * 58 selects axis set 0 and makes isHorizontal true; 59 selects axis set 1. The constructor
     * starts at 58 and initSeries recomputes it.
     */
    protected int axisType;
    /** The value axis runs vertically (the labels of bars sit above or below the bar ends). */
    protected boolean enabled;
    /** The label being laid out uses its own number format. */
    protected boolean customFormatFlag;
    /** Set by release: the renderer holds no data and lays nothing out any more. */
    protected boolean released;
    private int cachedIndex;
    /**
     * Point id of the label being edited, or -1 for none; drawLabels leaves that one label to its
     * editor. With -1, toSeriesIndex(-1 >> 16) gives -1, so no label is skipped.
     */
    private int lastIndex;
    /**
     * Two-slot result shared by every measureLabelInto call, width then height. Callers must copy
     * it before the next measurement; release sets it to null.
     */
    private int[] labelSize;
    
    /**
     * Plain array read that drawLabels uses for each point's value, so a subclass can override it
     * to label a derived value. Throws when index lies outside values.
     */
    public double valueAt(final int index, final double[] values) {
        return values[index];
    }
    
    /**
     * Combines chart-, series- and point-level label flag words. Bit 6 on the point word returns
     * it unchanged. Otherwise the series word either adds to the defaults (bit 6 clear) or
     * replaces them (bit 6 set), and the result is ORed into the point word. Example: defaults 5,
     * series 2, point 0 gives 7; series 66 gives 66 because its bit 6 drops the defaults.
     */
    protected int mergeFlags(int defaultFlags, final int seriesFlags, int pointFlags) {
        // bit 6 marks flags that replace the inherited ones instead of adding to them
        if ((pointFlags >> 6 & 0x1) == 0x0) {
            if ((seriesFlags >> 6 & 0x1) == 0x0) {
                defaultFlags = (seriesFlags | defaultFlags);
            }
            else {
                defaultFlags = seriesFlags;
            }
            pointFlags |= defaultFlags;
        }
        return pointFlags;
    }
    
    /**
     * Resolves the font attribute index for a point's label. A point font (attribute 10) is used
     * first. With no point font and fontIndex -1, the series font is used, then the chart's shared
     * text index. With no point font and a given fontIndex, that index is used, recoloured by
     * series colour for chart styles 234, 259, 263 and 284. Any resolved point or series font is
     * then rescaled.
     */
    public int getTextFontIndex(final int pointId, final int fontIndex, final boolean unscaled, final float scale, final int colorSeries) {
        float fontScale;
        // unscaled pins the factor to 1, so only the chart scale can still apply below.
        if (unscaled) {
            fontScale = 1.0f;
        }
        else {
            fontScale = scale;
        }
        int attrIndex;
        if ((attrIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 10)) == -1) {
            if (fontIndex == -1) {
                // The series key is the upper 16 bits of the point id; the shared text index
                // returned here skips the rescaling below.
                if ((attrIndex = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, 10)) == -1) {
                    return this.chart.getShareTextAttIndex(unscaled, scale, true, 17);
                }
            }
            else {
                final int chartStyle = AttrHelper.getAttr16630(this.chart.isheet, this.chart.chartIndex);
                // For other styles the caller's index is returned as it is, without the scaling
                // below.
                if (chartStyle != 234 && chartStyle != 259 && chartStyle != 263 && chartStyle != 284) {
                    return fontIndex;
                }
                // With a single series the colour follows the point, counted against the chart's
                // maximum point count; otherwise it follows colorSeries, counted against the last
                // series index.
                if (this.isSingleSeries()) {
                    final VChart chart = this.chart;
                    return ChartCommage.getTextColorFont(chart, fontIndex, ChartUtils.getSeriesColor(pointId, chart.getMaxPointNum(), AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex), AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex), AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex)));
                }
                final VChart chart2 = this.chart;
                return ChartCommage.getTextColorFont(chart2, fontIndex, ChartUtils.getSeriesColor(colorSeries, ChartEditUtil.getLastSeriesIndex(chart2.isheet, this.chart.chartIndex), AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex), AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex), AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex)));
            }
        }
        // Dialog charts use the chart scale times 0.78125 and ignore scale and unscaled.
        if (this.chart.isDialogChart()) {
            final VChart chart3 = this.chart;
            return ChartCommage.getScaleFontIndex(chart3, chart3.getScale() * 0.78125f, attrIndex);
        }
        VChart chart4;
        double finalScale;
        // A point attribute of 0 (getPointAttr: -173 on the point, else -174 on the series) uses
        // fontScale alone; anything else also multiplies in the chart scale.
        if (this.getPointAttr(pointId) == 0) {
            chart4 = this.chart;
            finalScale = fontScale;
        }
        else {
            chart4 = this.chart;
            finalScale = chart4.getScale() * fontScale;
        }
        return ChartCommage.getScaleFontIndex(chart4, finalScale, attrIndex);
    }
    
    /**
     * Uses the smaller of the chart's width and height scales, so text shrinks with the tighter
     * direction: width 0.8 and height 1.2 give 0.8.
     */
    protected int getFontIndex(final int series, final boolean unscaled) {
        final float widthScale = this.chart.getWidthScale();
        final float heightScale = this.chart.getHeightScale();
        float scale;
        if (widthScale < heightScale) {
            scale = widthScale;
        }
        else {
            scale = heightScale;
        }
        return this.getScaledFontIndex(series, unscaled, scale);
    }
    
    /**
     * Series-level counterpart of getTextFontIndex. It reads the series font attribute 10 and
     * falls back to the shared text index, then applies the same dialog and getSeriesAttr scaling
     * rules.
     */
    protected int getScaledFontIndex(final int series, final boolean unscaled, final float scale) {
        float fontScale;
        if (unscaled) {
            fontScale = 1.0f;
        }
        else {
            fontScale = scale;
        }
        final int seriesType = 655360;
        final int intAttrDThird = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, seriesType, series, 10);
        if (intAttrDThird == -1) {
            return this.chart.getShareTextAttIndex(unscaled, scale, true, 17);
        }
        if (this.chart.isDialogChart()) {
            final VChart chart = this.chart;
            return ChartCommage.getScaleFontIndex(chart, chart.getScale() * 0.78125f, intAttrDThird);
        }
        VChart chart2;
        double finalScale;
        if (this.getSeriesAttr(series) == 0) {
            chart2 = this.chart;
            finalScale = fontScale;
        }
        else {
            chart2 = this.chart;
            finalScale = chart2.getScale() * fontScale;
        }
        return ChartCommage.getScaleFontIndex(chart2, finalScale, intAttrDThird);
    }
    
    /**
     * Converts a value pair to pixels and stores them in ChartUtils.sharedPoint, which is
     * returned; read it before the next call. If either value is nullValue, the point keeps
     * whatever the previous call left. swapped makes the first coordinate come from otherAxis.
     */
    protected com.android.a.a.ac getPixelRect(final VAxis axis, final VAxis otherAxis, final double value, final double otherValue, final boolean swapped, final boolean inner) {
        if (otherValue != this.nullValue && value != this.nullValue) {
            if (swapped) {
                final int pixel = otherAxis.toPixel(otherValue, inner);
                final int pixel2 = axis.toPixel(value, inner);
                ChartUtils.sharedPoint.a(pixel, pixel2);
            }
            else {
                final int pixel3 = axis.toPixel(value, inner);
                final int pixel4 = otherAxis.toPixel(otherValue, inner);
                ChartUtils.sharedPoint.a(pixel3, pixel4);
            }
        }
        return ChartUtils.sharedPoint;
    }
    
    /**
     * Offsets are fractions of the chart model size, and -1 from getOffsetX means none. Example: x
     * 100, model width 400, offset 0.05 gives 100 + 20 = 120. The new com.android.a.a.ae is then
     * pulled inside the chart by clampRect.
     */
    protected com.android.a.a.ae createLabelRect(final int pointId, final int x, final int y, final int width, final int height) {
        int rectX = x;
        int rectY = y;
        if (this.getOffsetX(pointId) != -1.0f) {
            rectX = (int)(x + this.chart.getModelWidth() * this.getOffsetX(pointId));
            rectY = (int)(y + this.chart.getModelHeight() * this.getOffsetY(pointId));
        }
        final com.android.a.a.ae rect = new com.android.a.a.ae(rectX, rectY, width, height);
        this.clampRect(rect);
        return rect;
    }
    
    /**
     * Returns a fresh attribute set that carries only the text direction; callers pass 5 for
     * vertical labels.
     */
    protected SimpleAttributeSet createDirectionStyle(final STWord word, final int textDirection) {
        final STAttrStyleManager attributeStyleManager = word.getDocument().getAttributeStyleManager();
        final SimpleAttributeSet set = new SimpleAttributeSet();
        attributeStyleManager.setTextDirection(set, textDirection);
        return set;
    }
    
    /**
     * A negative value under format type 4 or 5 (directly, through a type 11 code, or through a
     * code of type 5) yields an empty label. Everything else goes to FormatterFactory.renderNumber
     * with the default font and style.
     */
    protected String formatValue(final double value, final int formatType, final String formatCode) {
        if (value < 0.0 && (formatType == 4 || formatType == 5 || (formatType == 11 && formatCode != null && NumberFormatParser.getFormatType(formatCode) == 4) || NumberFormatParser.getFormatType(formatCode) == 5)) {
            return "";
        }
        return FormatterFactory.renderNumber(formatType, value, formatCode, FormatterFactory.getDefaultFont(), CharStyle.DEFAULT, 5000, false).getName();
    }
    
    /**
     * Returns null here; drawLabels asks for it on type 3 and 6 charts, so subclasses for those
     * types supply the text.
     */
    protected String getCategoryText(final int series, final int point, final boolean flag) {
        return null;
    }
    
    /**
     * Returns null here; drawLabels uses it instead of getCategoryText for type 3 with sub-type 2
     * or 5.
     */
    protected String getSeriesText(final int series, final int point, final boolean special, final boolean flag) {
        return null;
    }
    
    /**
     * Renders text through FormatterFactory.renderObjectWithContext. Under the same format types
     * that formatValue checks, text parsing as a negative number yields "", and text that does not
     * parse at all also yields "".
     */
    protected String formatString(final String text, final int formatType, final String formatCode) {
        String renderObjectWithContext = "";
        if (formatType == 4 || formatType == 5 || (formatType == 11 && formatCode != null && NumberFormatParser.getFormatType(formatCode) == 4) || NumberFormatParser.getFormatType(formatCode) == 5) {
            try {
                if (Double.parseDouble(text) < 0.0) {
                    return "";
                }
            }
            catch (Exception ex) {
                return renderObjectWithContext;
            }
        }
        renderObjectWithContext = FormatterFactory.renderObjectWithContext(3, text, formatType, formatCode, FormatterFactory.getDefaultFont(), CharStyle.DEFAULT, 5000, false).getName();
        return renderObjectWithContext;
    }
    
    /**
     * Builds the label text into ChartUtils.labelBuffer and returns that shared buffer, which the
     * next call clears. It returns null for a missing labelAttr or an empty flag set. Text held by
     * the point's editor object or a fixed label text replaces the assembled parts. Otherwise the
     * parts enabled by the flags are joined in order: series name (bit 0), category (bit 1), value
     * (bit 2), percent on types 3 and 6 (bit 3), and bubble size on type 8 with a positive second
     * value (bit 4).
     */
    protected StringBuffer measureLabel(final int pointId, final int labelAttr, final String seriesName, final String valueText, final String categoryText, final String separatorText, final double value, final double secondValue, final String bubbleText, final boolean other, final int formatType, final String formatCode, final int flags, final boolean useValueText, final boolean categoryString, final boolean newLine) {
        if (labelAttr == -1) {
            return null;
        }
        this.customFormat = false;
        // Only the low six bits select parts, and 32 alone means custom format with nothing to
        // show, so both give no label.
        if ((flags & 0x3F) == 0x0 || flags == 32) {
            return null;
        }
        if ((flags >> 5 & 0x1) == 0x1) {
            this.customFormat = true;
        }
        // The separator is built in a second shared buffer, ChartUtils.separatorBuffer, cleared
        // here.
        final StringBuffer separator = ChartUtils.separatorBuffer;
        separator.setLength(0);
        final DoorsBaseObject doorsObject = ChartEditUtil.getDoorsObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, pointId);
        if (doorsObject != null && doorsObject.getDoorsObjectType() == 3670016) {
            // A point editor object (type 3670016) returns its text in the separator buffer,
            // skipping every part below.
            return separator.append(((TextEditor)doorsObject).getTextString());
        }
        if (doorsObject != null && doorsObject.getDoorsObjectType() == 4325376) {
            return separator.append(((TextLeafElement)doorsObject).getCharsRaw());
        }
        // Attribute -135 equal to 0 means the label shows the fixed text of attribute 126 instead
        // of assembled parts.
        if (AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435491, labelAttr, -135) == 0) {
            return separator.append(AttrHelper.getTextAttrF(this.chart.isheet, 268435491, labelAttr, 126));
        }
        final String separatorAttr = AttrHelper.getTextAttrF(this.chart.isheet, 268435491, labelAttr, 125);
        // Circular charts showing only category and percent use a line break as the default
        // separator, putting the percent under the category.
        final boolean lineBreak = this.chart.isCircularChartType() && (flags & 0x1) == 0x0 && (flags >> 1 & 0x1) == 0x1 && (flags >> 2 & 0x1) == 0x0 && (flags >> 3 & 0x1) == 0x1;
        // Precedence: label attribute 125, then the caller's separatorText, then the line break,
        // then a comma.
        if (separatorAttr == null) {
            if (separatorText != null) {
                separator.append(separatorText);
            }
            else if (lineBreak) {
                separator.append('\n');
            }
            else {
                separator.append(",");
            }
        }
        else {
            separator.append(separatorAttr);
        }
        // Every separator except a lone '\n' gets a trailing space. Example: flags 6 with category
        // "A" and value 12 give "A, 12".
        if (separator.length() != 1 || separator.charAt(0) != '\n') {
            separator.append(' ');
        }
        final StringBuffer label = ChartUtils.labelBuffer;
        label.setLength(0);
        if ((flags & 0x1) == 0x1) {
            label.append(seriesName);
        }
        if ((flags >> 1 & 0x1) == 0x1) {
            if (label.length() > 0) {
                label.append(separator);
            }
            if (!other) {
                if (categoryText != null) {
                    label.append(categoryText);
                }
                else {
                    label.append("");
                }
            }
            else {
                // When other is set, a fixed text replaces the category text.
                label.append("\u5176\u4ed6");
            }
        }
        if ((flags >> 2 & 0x1) == 0x1) {
            if (label.length() > 0) {
                label.append(separator);
            }
            // useValueText takes the source's preformatted value text; otherwise the value is
            // formatted here.
            label.append(useValueText ? valueText : this.formatValue(value, formatType, formatCode));
        }
        if ((this.getChartType2() == 3 || this.getChartType2() == 6) && (flags >> 3 & 0x1) == 0x1) {
            if (label.length() > 0) {
                label.append(separator);
            }
            String percentText;
            // Format types other than 6 and 0 format value itself. Types 6 and 0 use secondValue:
            // with "0%" as type 6, with "General" under its own type, and with any other code as
            // type 6.
            if (formatType != 6 && formatType != 0) {
                percentText = this.formatValue(value, formatType, formatCode);
            }
            else if ("0%".equals(formatCode)) {
                percentText = this.formatValue(secondValue, 6, "0%");
            }
            else if ("General".equals(formatCode)) {
                percentText = this.formatValue(secondValue, formatType, formatCode);
            }
            else {
                percentText = this.formatValue(secondValue, 6, formatCode);
            }
            label.append(percentText);
        }
        if (this.getChartType2() == 8 && secondValue > 0.0 && (flags >> 4 & 0x1) == 0x1) {
            if (label.length() > 0) {
                label.append(separator);
            }
            label.append(bubbleText);
        }
        // newLine ends a non-empty label with '\n'; getLabelString asks for it, while drawLabels
        // does not.
        if (newLine && label.length() > 0) {
            label.append('\n');
        }
        return label;
    }
    
    /**
     * Shorter form without bubble text or trailing newline.
     */
    protected StringBuffer measureLabel(final int pointId, final int labelAttr, final String seriesName, final String valueText, final String categoryText, final String separatorText, final double value, final double secondValue, final boolean other, final int formatType, final String formatCode, final int flags, final boolean useValueText, final boolean categoryString) {
        return this.measureLabel(pointId, labelAttr, seriesName, valueText, categoryText, separatorText, value, secondValue, null, other, formatType, formatCode, flags, useValueText, categoryString, false);
    }
    
    /**
     * Loads the visible series of group seriesIndex and derives axisType from the first one. An
     * empty or null result sets emptySeries and leaves seriesCount and axisType unchanged.
     */
    public void initSeries() {
        this.seriesIndexes = ChartEditUtil.getVisibleIndexesAt(this.chart.isheet, this.chart.chartIndex, this.seriesIndex);
        if (this.seriesIndexes != null && this.seriesIndexes.length != 0) {
            this.emptySeries = false;
            // Attribute -180 equal to 1 on the first series selects axis set 58, otherwise 59.
            this.axisType = ((AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[0], -180) == 1) ? 58 : 59);
            final int intAttr = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, -197);
            final boolean testBit = AttrHelper.testBit(intAttr, 4);
            final boolean testBit2 = AttrHelper.testBit(intAttr, 5);
            final boolean testBit3 = AttrHelper.testBit(intAttr, 6);
            final boolean testBit4 = AttrHelper.testBit(intAttr, 7);
            // Chart bits 4 and 5 set with 6 and 7 clear force axis set 58 even when the series
            // asked for 59.
            if (this.axisType == 59 && testBit && testBit2 && !testBit3 && !testBit4) {
                this.axisType = 58;
            }
            this.seriesCount = this.seriesIndexes.length;
            return;
        }
        this.emptySeries = true;
    }
    
    /**
     * True when the chart group colours its points one by one (the group's vary-colours attribute
     * -458 under 196608, as the chart readers store it; 1 = vary). Unset (-1) varies for pie
     * layouts, as the chart XML writer reads it for pie and doughnut groups.
     */
    protected boolean isVaryColors() {
        int value = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -458); // choice: axisType is the group key, as the first-slice angle (-129) is read
        return value == 1 || value == -1 && (this instanceof PieChartBase || this instanceof PieChartBase2);
    }

    /**
     * Same placement as createLabelRect but into an existing com.android.a.a.ae. A manual offset
     * also sets offsetFlags[0][point], where point is the low 16 bits of the id, when the table
     * exists.
     */
    protected void updateLabelRect(final int pointId, int x, int y, final int width, final int height, final com.android.a.a.ae rect, final boolean flag) {
        if (this.getOffsetX(pointId) != -1.0f) {
            x = (int)(x + this.chart.getModelWidth() * this.getOffsetX(pointId));
            y = (int)(y + this.chart.getModelHeight() * this.getOffsetY(pointId));
            if (this.offsetFlags != null) {
                this.offsetFlags[0][pointId & 0xFFFF] = true;
            }
        }
        rect.a(x, y, width, height);
        this.clampRect(rect);
    }
    
    /**
     * Pulls the value back inside the chart model with a 3-unit margin, using chart-area-relative
     * fields a and b. Example: area X 20, width 500, c 100, a 390: 390 + 20 + 100 + 3 = 513 > 500,
     * so a becomes 500 - 100 - 20 - 3 = 377. The left and top checks run first, so a box wider
     * than the chart ends up fitted on the right.
     */
    public void clampRect(final com.android.a.a.ae rect) {
        final VChartArea chartArea = this.chart.getChartArea();
        if (rect.a + chartArea.getX() < 0) {
            rect.a = 3 - chartArea.getX();
        }
        if (rect.b + chartArea.getY() < 0) {
            rect.b = 3 - chartArea.getY();
        }
        if (rect.a + chartArea.getX() + rect.c + 3 > this.chart.getModelWidth()) {
            rect.a = this.chart.getModelWidth() - rect.c - chartArea.getX() - 3;
        }
        if (rect.b + chartArea.getY() + rect.d > this.chart.getModelHeight()) {
            rect.b = this.chart.getModelHeight() - rect.d - chartArea.getY() - 3;
        }
    }
    
    /**
     * Empty here; drawLabels calls it before painting a manually offset label on type 3 charts, so
     * subclasses can draw extra marks for such labels.
     */
    protected void drawLabelHook(final com.android.a.a.p graphics, final int series, final int point, final int seriesPosition, final int x, final int y, final int width, final int height, final com.android.a.a.d.b shape, final float scaleX, final float scaleY) {}
    
    /**
     * Paints the key beside a label at the model coordinates keyX, keyY, keyWidth and keyHeight,
     * scaled by scaleX and scaleY. Types 2 and 4, and type 7 other than sub-type 2, get a line
     * with a marker; every other type gets a filled box with an outline. Point-level attributes
     * 68, 74 and 30 override the series fill, line and marker passed in.
     */
    protected void drawLabel(final com.android.a.a.p graphics, final int x, final int y, final int width, final int height, int markerAttr, int fillAttr, int lineAttr, final int pointId, final boolean print, final int colorMode, final int colorCount, final int colorVariant, final int colorFlags, final int colorScheme, final int chartStyle, final boolean validChartType, final float keyX, final float keyY, final float keyWidth, final float keyHeight, float scaleX, float scaleY) {
        if (this.chartType != 2 && this.chartType != 4 && (this.chartType != 7 || this.chartSubType == 2)) {
            final com.android.a.a.q graphics2 = (com.android.a.a.q)graphics;
            boolean dpiScaled = false;
            float dpiRatio = 1.0f;
            // When printing with a device scale other than 1, the graphics are scaled up by 1 /
            // (72 / screen dpi) and the coordinates down by the same ratio. At 96 dpi the ratio is
            // 0.75, so the graphics scale by 1.333 and the coordinates by 0.75. The inverse scale
            // is applied again after the fill.
            if (print && ThemeColors.dpiScaleX != 1) {
                dpiRatio = 72.0f / ContentTypeUtil.screenDpi[0];
                dpiScaled = true;
            }
            float fillScaleX = scaleX;
            float fillScaleY = scaleY;
            if (dpiScaled) {
                final double inverse = 1.0f / dpiRatio;
                graphics2.scale(inverse, inverse);
                fillScaleX = scaleX * dpiRatio;
                fillScaleY = scaleY * dpiRatio;
            }
            final int pointFillAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 68);
            // Type 5 ignores the point fill attribute and keeps the series fill.
            if (this.chartType != 5) {
                fillAttr = ((pointFillAttr == -1) ? fillAttr : pointFillAttr);
            }
            // Types 3 and 6 colour the key by point index (low 16 bits); all others colour it by
            // series (upper 16 bits).
            if (this.chartType != 3 && this.chartType != 6) {
                // Type 8 fills the shared shape ChartUtils.sharedShape with the key bounds instead
                // of a rectangle.
                if (this.chartType == 8) {
                    final com.android.a.a.d.g shape = ChartUtils.sharedShape;
                    shape.b(keyX * fillScaleX, keyY * fillScaleY, fillScaleX * keyWidth, fillScaleY * keyHeight);
                    if (fillAttr == -1) {
                        ChartUtils.fillShape(pointId >> 16, graphics, shape, colorMode, colorCount, colorVariant, colorFlags, colorScheme, chartStyle, print);
                    }
                    else {
                        ChartUtils.fillShapeWithAttr(this.chart.isheet, pointId >> 16, fillAttr, graphics, shape, null, null, -1, print, colorMode, colorCount, colorVariant, colorFlags, colorScheme);
                    }
                }
                else if (fillAttr != -1) {
                    ChartUtils.fillRectWithAttr(this.chart.isheet, pointId >> 16, fillAttr, graphics, keyX * fillScaleX, keyY * fillScaleY, keyWidth * fillScaleX, keyHeight * fillScaleY, -1, print, colorMode, validChartType, false, this.chartType == 10 || this.chartType == 11, colorCount, colorVariant, colorFlags, colorScheme, null);
                }
                else {
                    final int series = pointId >> 16;
                    com.android.a.a.aa paint;
                    // In that colour mode the series number picks one of 19 patterns, and the
                    // first and last slots use the plain paints g.c and g.k; validChartType
                    // chooses between the forward and inverse index tables.
                    if (colorMode == CellTextUtil.defaultIndex) {
                        // monochrome output uses a hatch pattern per series
                        final int patternIndex = series % 19;
                        if (validChartType) {
                            if (patternIndex == 0) {
                                paint = com.android.a.a.g.c;
                            }
                            else if (patternIndex != 18) {
                                paint = TexturePatterns.getPatternPaint(FormulaConstants.forwardIndex[patternIndex], com.android.a.a.g.j, com.android.a.a.g.c);
                            }
                            else {
                                paint = com.android.a.a.g.k;
                            }
                        }
                        else if (patternIndex != 0) {
                            if (patternIndex == 1) {
                                paint = com.android.a.a.g.c;
                            }
                            else {
                                paint = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[patternIndex], com.android.a.a.g.j, com.android.a.a.g.c);
                            }
                        }
                        else {
                            paint = com.android.a.a.g.k;
                        }
                    }
                    else {
                        // Other colour modes take the style paint for the series colour over the
                        // key bounds.
                        paint = PieLabelUtil.createStylePaint(chartStyle, ChartUtils.getSeriesColor(series, colorCount, colorVariant, colorFlags, colorScheme), new com.android.a.a.ae((int)(keyX * fillScaleX), (int)(keyY * fillScaleY), (int)(keyWidth * fillScaleX), (int)(keyHeight * fillScaleY)), validChartType, this.chartType == 1);
                    }
                    ChartUtils.fillRect(series, graphics, keyX * fillScaleX, keyY * fillScaleY, keyWidth * fillScaleX, keyHeight * fillScaleY, -1, paint, colorMode);
                }
            }
            else if (fillAttr == -1) {
                // Same pattern choice as above, keyed by the point index instead of the series.
                final int point = 0xFFFF & pointId;
                com.android.a.a.aa paint2;
                if (colorMode == CellTextUtil.defaultIndex) {
                    final int patternIndex2 = point % 19;
                    if (validChartType) {
                        if (patternIndex2 == 0) {
                            paint2 = com.android.a.a.g.c;
                        }
                        else if (patternIndex2 != 18) {
                            paint2 = TexturePatterns.getPatternPaint(FormulaConstants.forwardIndex[patternIndex2], com.android.a.a.g.j, com.android.a.a.g.c);
                        }
                        else {
                            paint2 = com.android.a.a.g.k;
                        }
                    }
                    else if (patternIndex2 != 0) {
                        if (patternIndex2 == 1) {
                            paint2 = com.android.a.a.g.c;
                        }
                        else {
                            paint2 = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[patternIndex2], com.android.a.a.g.j, com.android.a.a.g.c);
                        }
                    }
                    else {
                        paint2 = com.android.a.a.g.k;
                    }
                }
                else {
                    paint2 = PieLabelUtil.createStylePaint(chartStyle, ChartUtils.getSeriesColor(point, colorCount, colorVariant, colorFlags, colorScheme), new com.android.a.a.ae((int)(keyX * fillScaleX), (int)(keyY * fillScaleY), (int)(keyWidth * fillScaleX), (int)(keyHeight * fillScaleY)), validChartType, this.chartType == 1);
                }
                ChartUtils.fillRect(point, graphics, keyX * fillScaleX, keyY * fillScaleY, keyWidth * fillScaleX, keyHeight * fillScaleY, -1, paint2, colorMode);
            }
            else {
                ChartUtils.fillRectWithAttr(this.chart.isheet, 0xFFFF & pointId, fillAttr, graphics, keyX * fillScaleX, keyY * fillScaleY, keyWidth * fillScaleX, keyHeight * fillScaleY, -1, print, colorMode, validChartType, false, this.chartType == 10 || this.chartType == 11, colorCount, colorVariant, colorFlags, colorScheme, null);
            }
            // Undoes the print scaling before the outline, which is scaled separately.
            if (dpiScaled) {
                graphics2.scale(dpiRatio, dpiRatio);
            }
            final int pointLineAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 74);
            if (this.chartType != 5) {
                lineAttr = ((pointLineAttr == -1) ? lineAttr : pointLineAttr);
            }
            // Line type below 1 uses the style's automatic outline colour, above 1 uses the line
            // attribute, and exactly 1 draws no outline.
            final int lineType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, lineAttr, -155);
            if (lineType < 1) {
                final com.android.a.a.g color = PieLabelUtil.getLineColor(chartStyle, ChartUtils.getSeriesColor(pointId >> 16, colorCount, colorVariant, colorFlags, colorScheme), validChartType);
                if (color != null) {
                    if (this.chartType == 8) {
                        final com.android.a.a.d.g shape2 = ChartUtils.sharedShape;
                        shape2.b(keyX * scaleX, keyY * scaleY, keyWidth * scaleX, keyHeight * scaleY);
                        ChartUtils.strokeShape(graphics, shape2, this.chart.getWidthScale(), colorMode, chartStyle, color, 1, 0);
                    }
                    else {
                        ChartUtils.strokeRect(true, graphics, keyX * scaleX, keyY * scaleY, keyWidth * scaleX, keyHeight * scaleY, print, this.chart.getWidthScale(), colorMode, color, 1.0f, 0);
                    }
                }
            }
            else if (lineType > 1) {
                // isLineScaled decides whether the outline gets the same print scaling as the
                // fill.
                final boolean lineScaled = ChartUtils.isLineScaled(this.chart.isheet, lineAttr, dpiScaled);
                if (lineScaled) {
                    final double inverse2 = 1.0f / dpiRatio;
                    graphics2.scale(inverse2, inverse2);
                    scaleY *= dpiRatio;
                    scaleX *= dpiRatio;
                }
                if (this.chartType == 8) {
                    final com.android.a.a.d.g shape3 = ChartUtils.sharedShape;
                    shape3.b(keyX * scaleX, keyY * scaleY, keyWidth * scaleX, scaleY * keyHeight);
                    ChartUtils.strokeShapeWithAttr(this.chart.isheet, lineAttr, graphics, shape3, print, colorMode, scaleX);
                }
                else {
                    ChartUtils.strokeRectWithAttr(true, this.chart.isheet, -8, lineAttr, graphics, keyX * scaleX, keyY * scaleY, keyWidth * scaleX, keyHeight * scaleY, -1.0f, -1, null, -1, print, colorMode, scaleX);
                }
                if (lineScaled) {
                    graphics2.scale(dpiRatio, dpiRatio);
                }
            }
        }
        else {
            // Line-and-marker key: point marker and line attributes replace the series ones when
            // set.
            final int pointMarkerAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 30);
            if (pointMarkerAttr != -1) {
                markerAttr = pointMarkerAttr;
            }
            final int pointLineAttr2 = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 74);
            if (pointLineAttr2 != -1) {
                lineAttr = pointLineAttr2;
            }
            // Attribute -153 of the line gives the marker size; when it is unset (-1), 2 is used.
            int markerSize = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, lineAttr, -153);
            if (markerSize == -1) {
                markerSize = 2;
            }
            boolean axisLineShown;
            // Outside type 7, the line is drawn only if bit 0 of the axis group's attribute -124
            // is set; type 7 always draws it.
            if (this.chartType != 7) {
                final int axisId = (AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, -180) == 1) ? 58 : 59;
                axisLineShown = AttrHelper.testBit(AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, axisId, -124), 0);
            }
            else {
                axisLineShown = true;
            }
            final int lineType2 = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, lineAttr, -155);
            int markerType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435490, markerAttr, -163);
            int lineColorMode;
            // In that colour mode some types with an unset line are treated as solid (type 4
            // sub-type 0) or as having no marker, and the line falls back to colour mode 2 unless
            // the marker is none or the line is type 2.
            if (colorMode == CellTextUtil.defaultIndex) {
                final int effectiveLineType = (lineType2 < 1 && this.chartType == 4 && this.chartSubType == 0) ? 1 : lineType2;
                if (lineType2 < 1 && ((this.chartType == 4 && (this.chartSubType == 2 || this.chartSubType == 4)) || (this.chartType == 2 && (this.chartSubType == 0 || this.chartSubType == 1 || this.chartSubType == 2)))) {
                    markerType = 1;
                }
                if (markerType != 1 && effectiveLineType != 2) {
                    lineColorMode = 2;
                }
                else {
                    lineColorMode = colorMode;
                }
            }
            else {
                lineColorMode = colorMode;
            }
            final com.android.a.a.q graphics3 = (com.android.a.a.q)graphics;
            boolean dpiScaled2 = false;
            float dpiRatio2 = 1.0f;
            if (print && ThemeColors.dpiScaleX != 1) {
                dpiRatio2 = 72.0f / ContentTypeUtil.screenDpi[0];
                dpiScaled2 = true;
            }
            final boolean lineScaled2 = ChartUtils.isLineScaled(this.chart.isheet, lineAttr, dpiScaled2);
            if (lineScaled2) {
                final double inverse3 = 1.0f / dpiRatio2;
                graphics3.scale(inverse3, inverse3);
                scaleY *= dpiRatio2;
                scaleX *= dpiRatio2;
            }
            // The line runs across the key width at keyY; automatic lines are skipped for type 4
            // sub-type 0, and explicit lines need type above 1.
            if (lineType2 < 1 && (this.chartType != 4 || this.chartSubType != 0) && axisLineShown) {
                final int lineY = (int)(keyY * scaleY);
                ChartUtils.drawLine(pointId >> 16, graphics, (int)(keyX * scaleX), lineY, (int)((keyX + keyWidth) * scaleX), lineY, lineColorMode, colorCount, colorVariant, colorFlags, colorScheme, chartStyle, this.chart.getWidthScale(), this.chart.getChartType());
            }
            else if (lineType2 > 1 && axisLineShown) {
                final int lineY2 = (int)(scaleY * keyY);
                ChartUtils.drawLineWithAttr(true, this.chart.isheet, pointId >> 16, lineAttr, graphics, (int)(keyX * scaleX), lineY2, (int)((keyX + keyWidth) * scaleX), lineY2, -1.0f, -1, null, -1, print, lineColorMode, colorCount, colorVariant, colorFlags, colorScheme, scaleX);
            }
            if (lineScaled2) {
                graphics3.scale(dpiRatio2, dpiRatio2);
            }
            // Automatic markers are drawn at the key's horizontal centre, except for the listed
            // type and sub-type pairs; explicit markers (type above 1) are drawn with their own
            // attribute.
            if (markerType < 1 && !((this.chartType == 2 && (this.chartSubType == 0 || this.chartSubType == 1 || this.chartSubType == 2)) || (this.chartType == 4 && (this.chartSubType == 2 || this.chartSubType == 4)) || (this.chartType == 7 && (this.chartSubType == 0 || this.chartSubType == 2)))) {
                ChartUtils.drawMarker(pointId >> 16, graphics, x + width / 2, y, markerSize, this.chart.getWidthScale(), colorMode, colorCount, colorVariant, colorFlags, colorScheme, chartStyle, true);
                return;
            }
            if (markerType > 1) {
                ChartUtils.drawMarkerWithAttr(this.chart.isheet, pointId >> 16, markerAttr, graphics, x + width / 2, y, false, markerSize, this.chart.getWidthScale(), colorMode, colorCount, colorVariant, colorFlags, colorScheme, chartStyle);
            }
        }
    }
    
    /**
     * Paints the series themselves; draw calls it before the labels.
     */
    public abstract void drawData(final com.android.a.a.p graphics, final boolean print, final int colorMode, final float scaleX, final float scaleY);
    
    /**
     * Binds the renderer to a chart and type pair; must run before any method that reads
     * this.chart.
     */
    public void setChart(final VChart chart, final int chartType, final int chartSubType) {
        this.chart = chart;
        this.chartType = chartType;
        this.chartSubType = chartSubType;
    }
    
    /**
     * Fills stacked[series position][point] with running sums across the visible series, one point
     * at a time. In percent mode the sums are divided by the total of absolute values and
     * multiplied by 100. Example: values 3, -2 and 5 at one point give 3, -2 and 8, or 30, -20 and
     * 80 with percent. Rows of stacked are created on first use with each series' value count.
     */
    protected void accumulateValues(final double[] positiveSums, final double[] negativeSums, final double[] totals, final double[][] stacked, final int pointCount, final boolean percent, final double skipValue, final VAxis axis) {
        final int length = this.seriesIndexes.length;
        final double[][] xValues = new double[length][];
        final double[][] yValues = new double[length][];
        final Range2 limits = axis.getLimits();
        for (int i = 0; i < length; ++i) {
            xValues[i] = ChartDataUtil.createValues(pointCount);
            yValues[i] = this.chart.getYValues(this.seriesIndexes[i]);
        }
        // The sums are reset for each point, so positiveSums, negativeSums and totals need at
        // least pointCount slots.
        for (int j = 0; j < pointCount && length != 0; ++j) {
            positiveSums[j] = 0.0;
            negativeSums[j] = 0.0;
            if (percent) {
                totals[j] = 0.0;
                for (int k = 0; k < length; ++k) {
                    if (j < yValues[k].length) {
                        stacked[k] = ((stacked[k] == null) ? new double[yValues[k].length] : stacked[k]);
                        final double xValue = xValues[k][j];
                        final double yValue = yValues[k][j];
                        if (!Double.isNaN(yValue) && !Double.isInfinite(yValue) && !Double.isInfinite(xValue) && xValue != skipValue && yValue != skipValue) {
                            if (percent) {
                                totals[j] += Math.abs(yValue);
                            }
                        }
                    }
                }
                // A zero total becomes 1 so percent division stays finite and yields 0.
                if (totals[j] == 0.0) {
                    totals[j] = 1.0;
                }
            }
            for (int l = 0; l < length; ++l) {
                if (j < yValues[l].length) {
                    stacked[l] = ((stacked[l] == null) ? new double[yValues[l].length] : stacked[l]);
                    final double xValue2 = xValues[l][j];
                    double yValue2 = yValues[l][j];
                    // NaN and infinite values count as 0, so they stack without shifting later
                    // series.
                    if (Double.isNaN(yValue2) || Double.isInfinite(yValue2)) {
                        yValue2 = 0.0;
                    }
                    if (!Double.isNaN(yValue2) && !Double.isNaN(yValue2) && xValue2 != skipValue && yValue2 != skipValue) {
                        final boolean negative = yValue2 < 0.0;
                        final int type = this.getChartType2();
                        final int subType = this.getChartSubType2();
                        // Types 2 and 5 with sub-types 1, 2, 4 or 5 add signed values into one
                        // running sum; other types keep separate positive and negative stacks.
                        if ((type == 2 || type == 5) && (subType == 1 || subType == 2 || subType == 4 || subType == 5)) {
                            positiveSums[j] += yValue2;
                            stacked[l][j] = (percent ? (positiveSums[j] / totals[j] * 100.0) : positiveSums[j]);
                        }
                        else if (!(stacked[l][j] > limits.max)) {
                            // A slot already holding a value above the axis maximum, such as the
                            // Double.MAX_VALUE marker, is left untouched.
                            if (negative) {
                                negativeSums[j] += Math.min(0.0, yValue2);
                                stacked[l][j] = (percent ? (negativeSums[j] / totals[j] * 100.0) : negativeSums[j]);
                            }
                            else {
                                positiveSums[j] += Math.max(0.0, yValue2);
                                stacked[l][j] = (percent ? (positiveSums[j] / totals[j] * 100.0) : positiveSums[j]);
                            }
                        }
                    }
                    else {
                        // Values equal to skipValue get the Double.MAX_VALUE marker, which
                        // isInRange treats as missing.
                        stacked[l][j] = Double.MAX_VALUE;
                    }
                }
            }
        }
    }
    
    /**
     * True only when both coordinates are present and inside their ranges, bounds included.
     * Double.MAX_VALUE counts as missing.
     */
    boolean isInRange(final double xValue, final double yValue, final Range2 xRange, final Range2 yRange) {
        final double min = xRange.min;
        final double max = xRange.max;
        final double min2 = yRange.min;
        final double max2 = yRange.max;
        final double x = (xValue == Double.MAX_VALUE) ? this.nullValue : xValue;
        double y;
        if (yValue == Double.MAX_VALUE) {
            y = this.nullValue;
        }
        else {
            y = yValue;
        }
        int outcode;
        if (y != this.nullValue && x != this.nullValue) {
            // Cohen–Sutherland style outcode: one bit each for left, right, below and above. For
            // example, x below min gives 1 and y above max gives 8, and only 0 counts as inside.
            outcode = ((y > max2) ? 1 : 0) << 3 | ((x < min) ? 1 : 0) | ((x > max) ? 1 : 0) << 1 | ((y < min2) ? 1 : 0) << 2;
        }
        else {
            outcode = 1;
        }
        return outcode == 0;
    }
    
    /**
     * Creates the label tables when a selection exists or any series has label attribute 31. With
     * checkPoints, any point with that attribute also counts. Otherwise it sets the tables to
     * null, which makes drawLabels do nothing. Returns whether the tables were created.
     */
    protected boolean allocArrays(final int seriesTotal, final int pointTotal, final int selected, final boolean checkPoints) {
        boolean found;
        if (selected != -1) {
            found = true;
        }
        else {
            found = false;
        }
        // Setting the loop index to the limit ends the search at the first hit.
        for (int i = 0; i < seriesTotal && !found; ++i) {
            if (AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31) != -1) {
                i = seriesTotal;
                found = true;
            }
            else if (checkPoints) {
                for (int j = 0; j < pointTotal; ++j) {
                    if (AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + j, 31) != -1) {
                        j = pointTotal;
                        found = true;
                    }
                }
            }
        }
        if (found) {
            this.labelRects = new com.android.a.a.ae[seriesTotal][pointTotal];
            this.showFlags = new boolean[seriesTotal][pointTotal];
            this.textSizes = new float[seriesTotal][pointTotal][];
        }
        else {
            this.labelRects = null;
            this.showFlags = null;
            this.textSizes = null;
        }
        return found;
    }
    
    /**
     * Subclasses decide whether a screen point hits the element at index.
     */
    public abstract boolean hitTest(final int index, final com.android.a.a.ac point, final float scaleX, final float scaleY);
    
    /**
     * Subclasses return the point indices for a series position and point.
     */
    protected abstract int[] getPointIndices(final int series, final int point);
    
    /**
     * Maps a series position to its series number and its textSizes row, then measures; textSizes
     * must already exist for that position.
     */
    protected int[] measureLabelInto(final StringBuffer text, final boolean withKey, final int pointId, final int fontIndex, final CompositeFont font, final CharStyle charStyle, final int unused, final int seriesPosition, final int point) {
        return this.measureLabelInto(text, withKey, pointId, fontIndex, font, charStyle, unused, this.seriesIndexes[seriesPosition], point, this.textSizes[seriesPosition], point);
    }
    
    /**
     * Measures a label and returns the shared labelSize pair, or null for empty text or a
     * non-positive measurement. There are three paths: the point's own editor object, plain text
     * measurement when the point has no attribute 26 or is unrotated, horizontal and with vertical
     * alignment 1, and the chart's shared text object otherwise. Only the plain path stores its
     * spans in sizes[sizeIndex], where drawLabels later reads them.
     */
    protected int[] measureLabelInto(final StringBuffer text, final boolean withKey, final int pointId, final int fontIndex, final CompositeFont font, final CharStyle charStyle, final int unused, final int series, final int point, final float[][] sizes, final int sizeIndex) {
        if (text == null || text.length() < 1) {
            return null;
        }
        // Layout bounds are a fifth of the model width and half its height, the same fractions
        // drawLabels uses in view units.
        final int defaultWidth = this.chart.getModelWidth() / 5;
        final int defaultHeight = this.chart.getModelHeight() / 2;
        final DoorsBaseObject doorsObject = ChartEditUtil.getDoorsObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, pointId);
        double toRadians = Math.toRadians(this.getRotation(pointId));
        float width;
        float height;
        if (doorsObject != null && doorsObject.getDoorsObjectType() == 3670016) {
            final TextEditor textEditor = (TextEditor)doorsObject;
            if (textEditor.getRootView() != null) {
                RootView2 rootView;
                // Rotations of 90 and -90 are done through text direction, so the view's rotation
                // angle is set to 0 for them.
                if (this.getRotation(pointId) != 90 && this.getRotation(pointId) != -90) {
                    rootView = (RootView2)textEditor.getRootView();
                }
                else {
                    rootView = (RootView2)textEditor.getRootView();
                    toRadians = 0.0;
                }
                rootView.setRotation(toRadians);
            }
            if (this.isVertical(pointId)) {
                textEditor.setSectionAttrs(this.createDirectionStyle(textEditor.getEWord(), 5));
            }
            else if (this.getRotation(pointId) == 90) {
                textEditor.setDirection(2);
            }
            else if (this.getRotation(pointId) == -90) {
                textEditor.setDirection(3);
            }
            else {
                textEditor.setDirection(0);
            }
            // Dialog charts shrink the measured size by 0.78125, and linked charts scale it by the
            // chart scale except on first creation, matching the scaling drawLabels applies when
            // painting the editor.
            final float[] doLayout = textEditor.doLayout(defaultWidth, defaultHeight);
            if (this.chart.isDialogChart()) {
                doLayout[0] *= 0.78125f;
                doLayout[1] *= 0.78125f;
            }
            if (this.chart.isLinkChart()) {
                float scale = this.chart.getScale();
                if (this.chart.isFirstCreate()) {
                    scale = 1.0f;
                }
                doLayout[0] *= scale;
                doLayout[1] *= scale;
            }
            width = doLayout[0];
            height = doLayout[1];
        }
        else if (this.getAttrIndex(series, pointId) == -1 || (this.getRotation(pointId) == 0 && !this.isVertical(pointId) && this.getVerticalAlign(pointId) == 1)) {
            // The caller's font and style are reused only when they match the point's resolved
            // font; otherwise the point's own font index (fontIndex -1) is loaded.
            final int labelFontIndex = this.getLabelFontIndex(pointId, fontIndex, true);
            final int effectiveIndex = (labelFontIndex == -1) ? fontIndex : labelFontIndex;
            CompositeFont sharedFont;
            CharStyle charStyle2;
            if (font == null) {
                final int fallbackIndex = this.getLabelFontIndex(pointId, -1, true);
                sharedFont = ChartUtils.getFont(fallbackIndex, this.chart.isheet);
                charStyle2 = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(fallbackIndex, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
            }
            else if (fontIndex == -1 || effectiveIndex != fontIndex) {
                final int fallbackIndex2 = this.getLabelFontIndex(pointId, -1, true);
                sharedFont = ChartUtils.getFont(fallbackIndex2, this.chart.isheet);
                charStyle2 = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(fallbackIndex2, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
            }
            else {
                sharedFont = font;
                charStyle2 = charStyle;
            }
            final FontFamilyGroup family = (FontFamilyGroup)sharedFont.getFont();
            final float[] measureLineSpans = TextLayoutUtil.measureLineSpans(text.toString().toCharArray(), charStyle2, sharedFont, defaultWidth, defaultHeight, false, 0, family.flags);
            if (measureLineSpans != null) {
                width = measureLineSpans[0];
                height = measureLineSpans[1];
            }
            else {
                width = -1.0f;
                height = -1.0f;
            }
            // Stores the spans even when null, so a stale entry from a previous layout does not
            // survive.
            sizes[sizeIndex] = measureLineSpans;
        }
        else {
            // The shared text object holds one label at a time; drawLabels reloads it before
            // painting.
            this.chart.getText().setChars(text.toString().toCharArray());
            this.chart.getText().setAttrIndex(this.getLabelFontIndex(pointId, -1, true), this.chart.isheet);
            if (this.getRotation(pointId) != 90 && this.getRotation(pointId) != -90) {
                this.chart.getTextObject().setTextObj(this.chart.getText(), defaultWidth, defaultHeight, toRadians, false);
            }
            else {
                this.chart.getTextObject().setTextObj(this.chart.getText(), defaultWidth, defaultHeight, 0.0, false);
            }
            if (this.isVertical(pointId)) {
                final STWord eWord = this.chart.getTextObject().getEWord();
                this.chart.getTextObject().setSectionAttrs(this.createDirectionStyle(eWord, 5));
            }
            else if (this.getRotation(pointId) == 90) {
                this.chart.getTextObject().setDirection(2);
            }
            else if (this.getRotation(pointId) == -90) {
                this.chart.getTextObject().setDirection(3);
            }
            else {
                this.chart.getTextObject().setDirection(0);
            }
            final float[] doLayout2 = this.chart.getTextObject().doLayout(defaultWidth, defaultHeight);
            width = doLayout2[0];
            height = doLayout2[1];
        }
        // A failed or empty measurement gives no label, and callers treat null as nothing to
        // place.
        if (width <= 0.0f || height <= 0.0f) {
            return null;
        }
        // Width gets 6 units of padding, plus the key width when withKey is set and 6 more at the
        // end. The height gets 8. Example: 40 by 12 text with no key gives 52 by 20, and a line
        // key adds 25, giving 77.
        float totalWidth = width + 6.0f;
        if (withKey) {
            final int labelFontIndex2 = this.getLabelFontIndex(pointId, fontIndex, true);
            CompositeFont keyFont;
            if (font == null || fontIndex == -1 || ((labelFontIndex2 == -1) ? fontIndex : labelFontIndex2) != fontIndex) {
                keyFont = ChartUtils.getFont(this.getLabelFontIndex(pointId, -1, true), this.chart.isheet);
            }
            else {
                keyFont = font;
            }
            final int halfHeight = (keyFont.getAscent() + keyFont.getDescent()) / 2;
            final int type = this.getChartType2();
            final int subType = this.getChartSubType2();
            int keyWidth = halfHeight;
            // Line-style keys are a fixed 25 units wide; box keys take half the font's ascent plus
            // descent.
            if (type == 2 || type == 4 || (type == 7 && subType != 2)) {
                keyWidth = 25;
            }
            totalWidth += keyWidth;
        }
        this.labelSize[0] = (int)totalWidth + 6;
        this.labelSize[1] = (int)height + 8;
        return this.labelSize;
    }
    
    /**
     * Same as getFontIndex's scale choice, then getTextFontIndex with series 0 for the colour.
     */
    public int getLabelFontIndex(final int pointId, final int fontIndex, final boolean unscaled) {
        final float widthScale = this.chart.getWidthScale();
        final float heightScale = this.chart.getHeightScale();
        float scale;
        if (widthScale < heightScale) {
            scale = widthScale;
        }
        else {
            scale = heightScale;
        }
        return this.getTextFontIndex(pointId, fontIndex, unscaled, scale, 0);
    }
    
    /**
     * Subclasses return the element index under a screen point, or their own no-hit value.
     */
    public abstract int getHitIndex(final int index, final com.android.a.a.ac point, final float scaleX, final float scaleY);
    
    /**
     * Builds paragraph alignment for a point's label. Vertical or ±90 rotated text uses the
     * horizontal alignment, other text the vertical one. 0 and 2 swap at rotation 90, and values
     * outside 0 to 4 set no alignment. Start and end control characters are always enabled.
     */
    protected SimpleAttributeSet createAlignStyle(final STWord word, final int pointId) {
        final STAttrStyleManager attributeStyleManager = word.getDocument().getAttributeStyleManager();
        final SimpleAttributeSet set = new SimpleAttributeSet();
        int align;
        if (this.isVertical(pointId) || this.getRotation(pointId) == 90 || this.getRotation(pointId) == -90) {
            align = this.getHorizontalAlign(pointId);
        }
        else {
            align = this.getVerticalAlign(pointId);
        }
        if (align == 0) {
            if (this.getRotation(pointId) == 90) {
                attributeStyleManager.setParaAlignType(set, 2);
            }
            else {
                attributeStyleManager.setParaAlignType(set, 0);
            }
        }
        else if (align == 1) {
            attributeStyleManager.setParaAlignType(set, 1);
        }
        else if (align == 2) {
            if (this.getRotation(pointId) != 90) {
                attributeStyleManager.setParaAlignType(set, 2);
            }
            else {
                attributeStyleManager.setParaAlignType(set, 0);
            }
        }
        else if (align == 3) {
            attributeStyleManager.setParaAlignType(set, 3);
        }
        else if (align == 4) {
            attributeStyleManager.setParaAlignType(set, 4);
        }
        attributeStyleManager.setControlStartEndChar(set, true);
        return set;
    }
    
    /**
     * Returns the text one point's label would show, or null when nothing is shown. It follows the
     * same precedence as drawLabels: label attribute 31 from point, then series, then chart;
     * separator from series, then chart; and number format from the point, then series, then
     * source cell. The result ends with '\n' because newLine is passed as true.
     */
    protected String getLabelString(final int seriesPosition, final int point) {
        final int series = this.seriesIndexes[seriesPosition];
        // Point id example: series 2, point 5 gives (2 << 16) + 5 = 131077.
        final int pointId = (this.seriesIndexes[seriesPosition] << 16) + point;
        final int intAttr = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
        final int seriesLabelAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, series, 31);
        int labelAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 31);
        if (labelAttr == -1) {
            labelAttr = ((seriesLabelAttr == -1) ? intAttr : seriesLabelAttr);
        }
        final String s = (intAttr == -1) ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, intAttr, 125);
        final String[] formatYValues = this.chart.getFormatYValues(series);
        final double[] yValues = this.chart.getYValues(series);
        final String nameValue = this.chart.getNameValue(series, 0, false, true);
        final String s2 = (seriesLabelAttr == -1) ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesLabelAttr, 125);
        final String separator = (s2 == null) ? s : s2;
        final boolean horizontal = this.isHorizontal();
        final boolean categoryString = horizontal ? this.chart.isCategoryString() : this.chart.isCategoryString2();
        final String[] labels = horizontal ? ((this.chart.getCategoryLabels() == null) ? null : this.chart.getCategoryLabels()[0]) : ((this.chart.getCategoryLabels2() == null) ? null : this.chart.getCategoryLabels2()[0]);
        final String[] formatLabels = horizontal ? ((this.chart.getFormatCategoryLabels() != null) ? this.chart.getFormatCategoryLabels()[0] : null) : ((this.chart.getFormatCategoryLabels2() != null) ? this.chart.getFormatCategoryLabels2()[0] : null);
        final int intAttrAlt = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
        final int seriesFormatAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, series, 25);
        final boolean linked = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, series, -175) == 1;
        final int seriesFlags = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, series, 31, -134);
        final double scaleUnit = this.getAxis(true).getScaleUnit();
        final double categoryScale = (this.getChartType2() == 4) ? this.valueAxis.getScaleUnit() : 1.0;
        final boolean scatter = this.getChartType2() == 4;
        int formatType;
        String formatCode;
        // A series format counts only when the series is not linked to its source; otherwise the
        // source cell's frame type and text are used, or type 0 with no code when there is none.
        if (!linked && seriesFormatAttr != -1) {
            formatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, seriesFormatAttr, -260);
            formatCode = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, seriesFormatAttr, 124);
        }
        else {
            final TextStyle cell = ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, horizontal, this.seriesIndexes[seriesPosition], true);
            if (cell != null) {
                formatType = cell.frameType;
                formatCode = cell.frameText;
            }
            else {
                formatType = 0;
                formatCode = null;
            }
        }
        final int pointFormatAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 25);
        int formatAttr;
        if (pointFormatAttr != -1) {
            formatAttr = pointFormatAttr;
        }
        else {
            formatAttr = seriesFormatAttr;
        }
        // A point format that differs from the series one replaces both type and code.
        if (formatAttr != seriesFormatAttr) {
            formatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, formatAttr, -260);
            formatCode = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, formatAttr, 124);
        }
        int pointFlags;
        // A point sharing the series label attribute also shares its flag word, so one lookup is
        // saved.
        if (labelAttr == seriesLabelAttr) {
            pointFlags = seriesFlags;
        }
        else {
            pointFlags = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 31, -134);
        }
        final boolean pointLinked = this.isShownAt(pointId, linked);
        final int flags = this.mergeFlags(intAttrAlt, seriesFlags, pointFlags);
        String categoryText = "";
        // Formatted category text comes from raw labels or X values when categories are not
        // strings and the point is not linked. Scaled scatter categories also take this path.
        // Otherwise the source's preformatted text is used.
        if (!categoryString && (!pointLinked || (scatter && categoryScale != 1.0))) {
            if (this.getChartType2() != 4 && this.getChartType2() != 8) {
                if (labels != null && point < labels.length && labels[point] != null) {
                    categoryText = this.formatString(labels[point], formatType, formatCode);
                }
            }
            else {
                // Return value unused; the call is kept before reading X values.
                this.chart.getFormatXValues(series);
                final double[] xValues = this.chart.getXValues(series);
                if (point < xValues.length) {
                    categoryText = this.formatValue(xValues[point] / categoryScale, formatType, formatCode);
                }
            }
        }
        else if (this.getChartType2() != 4 && this.getChartType2() != 8) {
            if (formatLabels != null && point < formatLabels.length) {
                categoryText = formatLabels[point];
            }
        }
        else {
            final String[] formatXValues = this.chart.getFormatXValues(series);
            final double[] xValues2 = this.chart.getXValues(series);
            if (formatXValues != null && point < formatXValues.length) {
                categoryText = formatXValues[point];
            }
            else if (point < xValues2.length) {
                categoryText = this.formatValue(xValues2[point], 0, null);
            }
        }
        double bubbleSize;
        String bubbleText;
        // Bubble charts also format the Z value, using the point's source cell format when linked.
        if (this.getChartType2() == 8) {
            final double[] zValues = this.chart.getZValues(series);
            if (zValues == null || point >= zValues.length) {
                bubbleSize = 0.0;
            }
            else {
                bubbleSize = zValues[point];
            }
            if (pointLinked) {
                final TextStyle cell2 = ChartDataUtil.getPointCell(this.chart.isheet, this.chart.chartIndex, false, horizontal, pointId, false, true);
                int frameType = 0;
                String frameText;
                if (cell2 != null) {
                    frameType = cell2.frameType;
                    frameText = cell2.frameText;
                }
                else {
                    frameText = null;
                }
                bubbleText = this.formatValue(bubbleSize, frameType, frameText);
            }
            else {
                bubbleText = this.formatValue(bubbleSize, formatType, formatCode);
            }
        }
        else {
            bubbleText = null;
            bubbleSize = 0.0;
        }
        // NaN or infinite values are labelled as 0, and others are divided by the Y axis scale
        // unit.
        final StringBuffer label = this.measureLabel(pointId, labelAttr, nameValue, (formatYValues == null) ? null : formatYValues[point], categoryText, separator, (!Double.isNaN(yValues[point]) && !Double.isInfinite(yValues[point])) ? (yValues[point] / scaleUnit) : 0.0, bubbleSize, bubbleText, false, formatType, formatCode, flags, pointLinked, categoryString, true);
        String result;
        if (label == null) {
            result = null;
        }
        else {
            result = label.toString();
        }
        return result;
    }
    
    /**
     * Marks the renderer released and drops references to chart, axes, series and label tables.
     * Entries of textSizes and labelRects are cleared first. Any later call that reads this.chart
     * fails, and layout checks released to avoid that.
     */
    public void release() {
        this.released = true;
        this.seriesIndexes = null;
        this.showFlags = null;
        this.offsetFlags = null;
        this.valueAxis = null;
        this.categoryAxis = null;
        this.chart = null;
        if (this.defaultTextObject != null) {
            this.defaultTextObject = null;
        }
        if (this.textSizes != null) {
            for (int length = this.textSizes.length, i = 0; i < length; ++i) {
                for (int length2 = this.textSizes[i].length, j = 0; j < length2; ++j) {
                    this.textSizes[i][j] = null;
                }
            }
            this.textSizes = null;
        }
        if (this.labelRects != null) {
            for (int length3 = this.labelRects.length, k = 0; k < length3; ++k) {
                for (int length4 = this.labelRects[k].length, l = 0; l < length4; ++l) {
                    this.labelRects[k][l] = null;
                }
            }
            this.labelRects = null;
        }
        this.labelSize = null;
    }
    
    public void setSeriesIndex(final int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }
    
    /**
     * Paints every placed label. For each box it clamps the box to the view, runs the hook for
     * offset labels, and skips the one being edited. It then resolves contrast colours, fills the
     * background, strokes the border and draws the key. The text is painted through the point's
     * editor, the shared text object for rotated or aligned text, or direct line drawing
     * otherwise.
     */
    public void drawLabels(final com.android.a.a.p graphics, final boolean print, final int colorMode, final float scaleX, final float scaleY) {
        if (this.seriesIndexes == null || this.labelRects == null) {
            return;
        }
        final com.android.a.a.q graphics2 = (com.android.a.a.q)graphics;
        final com.android.a.a.ah stroke = graphics2.getStroke();
        // Text layout bounds in view units, a fifth of the width and half the height, as
        // measureLabelInto uses in model units.
        final int layoutWidth = this.chart.getViewWidth(scaleX) / 5;
        final int layoutHeight = this.chart.getViewHeight(scaleY) / 2;
        final int length = this.labelRects.length;
        final int type = this.getChartType2();
        final int subType = this.getChartSubType2();
        final boolean horizontal = this.isHorizontal();
        final boolean hasSpecialObject = this.hasSpecialObject();
        final AttributeTable attrTable = this.chart.isheet.getOwner().getRecordCache();
        final AttributeTable fillTable = this.chart.isheet.getOwner().getRecordCache();
        // Only these types and sub-types look for label text that matches the fill colour.
        final boolean checkContrast = ((type == 0 || type == 1) && (this.chartSubType == 1 || this.chartSubType == 2 || this.chartSubType == 4 || this.chartSubType == 5)) || type == 5;
        final int intAttr = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
        final int intAttrAlt = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
        // Hooks for offset labels run only on type 3 with data labels enabled.
        final boolean drawHooks = this.isDataLabelEnabled() && type == 3;
        final int lastIndex = ChartEditUtil.getLastSeriesIndex(this.chart.isheet, this.chart.chartIndex);
        final int attrFlag196608 = AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex);
        final int attr16432 = AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex);
        final int attr16629 = AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex);
        final int attr16630 = AttrHelper.getAttr16630(this.chart.isheet, this.chart.chartIndex);
        final boolean validChartType = ChartEditUtil.isValidChartType(type, this.getChartSubType2());
        boolean dpiScaled = false;
        float dpiRatio = 1.0f;
        // Same print scaling rule as drawLabel: coordinates times 72 / screen dpi under an inverse
        // graphics scale.
        if (print && ThemeColors.dpiScaleX != 1) {
            dpiRatio = 72.0f / ContentTypeUtil.screenDpi[0];
            dpiScaled = true;
        }
        // Font and style for the shared text index are built once and reused for each series whose
        // font resolves to the same index.
        final int shareTextAttIndex = this.chart.getShareTextAttIndex(false, (scaleX < scaleY) ? scaleX : scaleY, true, 17);
        final CompositeFont sharedFont = ChartUtils.getFont(shareTextAttIndex, this.chart.isheet);
        final CharStyle sharedStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(shareTextAttIndex, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
        boolean categoryString;
        String[] labels;
        String[] formatLabels;
        if (horizontal) {
            categoryString = this.chart.isCategoryString();
            labels = ((this.chart.getCategoryLabels() == null) ? null : this.chart.getCategoryLabels()[0]);
            formatLabels = ((this.chart.getFormatCategoryLabels() != null) ? this.chart.getFormatCategoryLabels()[0] : null);
        }
        else {
            categoryString = this.chart.isCategoryString2();
            labels = ((this.chart.getCategoryLabels2() == null) ? null : this.chart.getCategoryLabels2()[0]);
            formatLabels = ((this.chart.getFormatCategoryLabels2() != null) ? this.chart.getFormatCategoryLabels2()[0] : null);
        }
        // Created on first use and then reused for every hook call.
        com.android.a.a.d.b.a hookShape = null;
        // pointFillColor and seriesFillColor are declared outside both loops, so a colour found
        // for one label stays in effect for later labels until replaced.
        com.android.a.a.g pointFillColor = null;
        com.android.a.a.g seriesFillColor = null;
        for (int i = 0; i < length; ++i) {
            final int textFontIndex = this.getScaledFontIndex(this.seriesIndexes[i], false, (scaleX < scaleY) ? scaleX : scaleY);
            CompositeFont seriesFont;
            CharStyle seriesStyle;
            if (textFontIndex == shareTextAttIndex) {
                seriesFont = sharedFont;
                seriesStyle = sharedStyle;
            }
            else {
                seriesFont = ChartUtils.getFont(textFontIndex, this.chart.isheet);
                seriesStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(textFontIndex, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
            }
            // Unscaled series font, later passed to getLabelFontIndex for the key.
            final int fontIndex = this.getFontIndex(this.seriesIndexes[i], true);
            final int markerAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 30);
            final int fillAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 66);
            final int lineAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 72);
            // Series frame flag, used when a point leaves attribute -176 unset.
            final int seriesFrameFlag = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], -179, false);
            // Series border attribute 73 and its derived type, style, width, colour and scaling
            // are read once per series and reused for points without their own line attribute.
            final int borderAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 73);
            final int borderType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, borderAttr, -155);
            final int borderStyle = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, borderAttr, -154);
            final float borderWidth = ChartUtils.getLineWidth(this.chart.isheet, -1, borderAttr);
            final com.android.a.a.g borderColor = ChartUtils.getLineColor(this.chart.isheet, -3, borderAttr, borderType);
            final boolean borderScaled = ChartUtils.isLineScaled(this.chart.isheet, borderAttr, dpiScaled);
            final int numberFormatAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 25);
            if (AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], -175) != 1 && numberFormatAttr != -1) {
                AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, numberFormatAttr, -260);
                AttrHelper.getTextAttrF(this.chart.isheet, 268435485, numberFormatAttr, 124);
            }
            else {
                ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, horizontal, this.seriesIndexes[i], true);
            }
            final double[] yValues = this.chart.getYValues(this.seriesIndexes[i]);
            final int seriesLabelAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31);
            AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31, -134);
            final int[] ynfInfo = this.chart.getYNFInfo(this.seriesIndexes[i]);
            final int[] xnfInfo = this.chart.getXNFInfo(this.seriesIndexes[i]);
            final int series = this.seriesIndexes[i];
            final String s = (intAttr == -1) ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, intAttr, 125);
            final String[] formatYValues = this.chart.getFormatYValues(series);
            final String nameValue = this.chart.getNameValue(series, 0, false, true);
            final String s2 = (seriesLabelAttr == -1) ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesLabelAttr, 125);
            final String separator = (s2 == null) ? s : s2;
            final int seriesFormatAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, series, 25);
            final boolean linked = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, series, -175) == 1;
            final int seriesFlags = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, series, 31, -134);
            // Point values are divided by the category axis scale unit, or by 1 without that axis.
            final double valueScale = (this.categoryAxis != null) ? this.categoryAxis.getScaleUnit() : 1.0;
            final double categoryScale = (this.valueAxis != null && this.getChartType2() == 4) ? this.valueAxis.getScaleUnit() : 1.0;
            final boolean scatter = this.getChartType2() == 4;
            int formatType;
            String formatCode;
            if (!linked && seriesFormatAttr != -1) {
                formatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, seriesFormatAttr, -260);
                formatCode = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, seriesFormatAttr, 124);
            }
            else {
                final TextStyle cell = ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, horizontal, this.seriesIndexes[i], true);
                if (cell != null) {
                    formatType = cell.frameType;
                    formatCode = cell.frameText;
                }
                else {
                    formatCode = null;
                    formatType = 0;
                }
            }
            // Each series row of labelRects may have its own point count.
            final int pointTotal = this.labelRects[i].length;
            boolean redNegative = false;
            double bubbleSize = 0.0;
            String bubbleText = null;
            for (int j = 0; j < pointTotal; ++j) {
                if (this.labelRects[i][j] == null) {
                    continue;
                }
                // Model box to view pixels, then the same 3-pixel clamp as clampRect in view
                // coordinates.
                int x = (int)(this.labelRects[i][j].a * scaleX);
                int y = (int)(this.labelRects[i][j].b * scaleY);
                final int width = (int)(this.labelRects[i][j].c * scaleX);
                final int height = (int)(this.labelRects[i][j].d * scaleY);
                final VChartArea chartArea = this.chart.getChartArea();
                if (x + chartArea.getViewX(scaleX) < 0) {
                    x = 3 - chartArea.getViewX(scaleX);
                }
                if (y + chartArea.getViewY(scaleY) < 0) {
                    y = 3 - chartArea.getViewY(scaleY);
                }
                if (x + chartArea.getViewX(scaleX) + width + 3 > this.chart.getViewWidth(scaleX)) {
                    x = this.chart.getViewWidth(scaleX) - width - chartArea.getViewX(scaleX) - 3;
                }
                if (chartArea.getViewY(scaleY) + y + height > this.chart.getViewHeight(scaleY)) {
                    y = this.chart.getViewHeight(scaleY) - height - chartArea.getViewY(scaleY) - 3;
                }
                // offsetFlags is indexed here by series position, while updateLabelRect writes
                // only its first row.
                if (drawHooks && this.offsetFlags != null && this.offsetFlags[i][j]) {
                    if (hookShape == null) {
                        hookShape = new com.android.a.a.d.b.a();
                    }
                    this.drawLabelHook(graphics, this.seriesIndexes[i], j, i, x, y, width, height, hookShape, scaleX, scaleY);
                }
                // the label being edited is painted by its editor
                if (this.toSeriesIndex(this.lastIndex >> 16) == i && (this.lastIndex & 0xFFFF) == j) {
                    continue;
                }
                final int pointId = (this.seriesIndexes[i] << 16) + j;
                // Integer.MAX_VALUE means the point has no frame flag of its own.
                int frameFlag = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 327680, pointId, -176, false);
                if (frameFlag == Integer.MAX_VALUE) {
                    frameFlag = seriesFrameFlag;
                }
                final int colorIndex = this.getColorIndex(pointId);
                // pointFillColor is a colour from the label fill (colorIndex), and seriesFillColor
                // is one from the series or point fill. Text in either colour later gets a
                // contrasting box.
                if (checkContrast) {
                    int pointFillAttr;
                    // Per-point fill attributes are read only when the chart has point-level
                    // objects; otherwise the series fill is used.
                    if (!hasSpecialObject || (pointFillAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 68)) == -1) {
                        pointFillAttr = fillAttr;
                    }
                    if (((colorIndex == -1) ? 1 : AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, colorIndex, -210)) != 1) {
                        final com.android.a.a.aa paint = FillAttrKit.buildSchemePaint(fillTable, 268435479, colorIndex, null, false, null, (colorMode == CellTextUtil.defaultIndex) ? 0 : colorMode);
                        final int fillEffectIndex = FillAttrKit.getFillEffectIndex(fillTable, 268435479, colorIndex);
                        final boolean fillTransparent = FillAttrKit.isFillTransparent(fillTable, 268435479, colorIndex);
                        // Keeps the paint only when it is a com.android.a.a.g and not a
                        // transparent fill with an effect.
                        if ((colorIndex == -1 || fillEffectIndex == Integer.MAX_VALUE || fillEffectIndex == -1 || !fillTransparent) && paint != null && paint instanceof com.android.a.a.g) {
                            pointFillColor = (com.android.a.a.g)paint;
                        }
                    }
                    int fillKind;
                    if (pointFillAttr == -1) {
                        fillKind = 0;
                    }
                    else {
                        fillKind = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, pointFillAttr, -210);
                    }
                    // Fill kind 1 keeps no colour; kind 0 takes the automatic series paint, and
                    // other kinds take the scheme paint of the fill.
                    if (fillKind != 1) {
                        Object seriesPaint;
                        if (fillKind == 0) {
                            if (colorMode == CellTextUtil.defaultIndex) {
                                if (validChartType) {
                                    if (this.seriesIndexes[i] % 19 == 0) {
                                        seriesPaint = com.android.a.a.g.c;
                                    }
                                    else if (this.seriesIndexes[i] % 19 != 18) {
                                        seriesPaint = TexturePatterns.getPatternPaint(FormulaConstants.forwardIndex[this.seriesIndexes[i] % 19], com.android.a.a.g.j, com.android.a.a.g.c);
                                    }
                                    else {
                                        seriesPaint = com.android.a.a.g.k;
                                    }
                                }
                                else if (this.seriesIndexes[i] % 19 != 0) {
                                    if (this.seriesIndexes[i] % 19 == 1) {
                                        seriesPaint = com.android.a.a.g.c;
                                    }
                                    else {
                                        seriesPaint = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[this.seriesIndexes[i] % 19], com.android.a.a.g.j, com.android.a.a.g.c);
                                    }
                                }
                                else {
                                    seriesPaint = com.android.a.a.g.k;
                                }
                            }
                            else {
                                seriesPaint = ChartUtils.paletteColor(this.seriesIndexes[i]);
                            }
                        }
                        else {
                            seriesPaint = FillAttrKit.buildSchemePaint(fillTable, 268435479, pointFillAttr, null, false, null, (colorMode == CellTextUtil.defaultIndex) ? 0 : colorMode);
                        }
                        final int fillEffectIndex2 = FillAttrKit.getFillEffectIndex(fillTable, 268435479, pointFillAttr);
                        final boolean fillTransparent2 = FillAttrKit.isFillTransparent(fillTable, 268435479, pointFillAttr);
                        if ((pointFillAttr == -1 || fillEffectIndex2 == Integer.MAX_VALUE || fillEffectIndex2 == -1 || !fillTransparent2) && seriesPaint != null && seriesPaint instanceof com.android.a.a.g) {
                            seriesFillColor = (com.android.a.a.g)seriesPaint;
                        }
                    }
                }
                // Model-unit copy of the box with the same clamp, used for the fill and border,
                // which are drawn in model units times scale.
                int modelX = this.labelRects[i][j].a;
                int modelY = this.labelRects[i][j].b;
                final int modelWidth = this.labelRects[i][j].c;
                final int modelHeight = this.labelRects[i][j].d;
                if (modelX + chartArea.getX() < 0) {
                    modelX = 3 - chartArea.getX();
                }
                if (modelY + chartArea.getY() < 0) {
                    modelY = 3 - chartArea.getY();
                }
                if (modelX + chartArea.getX() + modelWidth + 3 > this.chart.getModelWidth()) {
                    modelX = this.chart.getModelWidth() - modelWidth - chartArea.getX() - 3;
                }
                if (chartArea.getY() + modelY + modelHeight > this.chart.getModelHeight()) {
                    modelY = this.chart.getModelHeight() - modelHeight - chartArea.getY() - 3;
                }
                final int fillType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, colorIndex, -210);
                com.android.a.a.aa stylePaint;
                // Chart styles above 0 with automatic label fill take a style paint derived from
                // the series colour.
                if (attr16630 > 0 && fillType == 0) {
                    stylePaint = PieLabelUtil.getStyleColor(attr16630, ChartUtils.getSeriesColor(series, lastIndex, attr16432, attrFlag196608, attr16629));
                }
                else {
                    stylePaint = null;
                }
                // A background is painted for an explicit fill, a style paint, or frame flag 1.
                // Frame flag 1 also draws a shadow of width 3 times scaleX.
                if (fillType > 1 || stylePaint != null || frameFlag == 1) {
                    float fillScaleX;
                    float fillScaleY;
                    if (dpiScaled) {
                        final double inverse = 1.0f / dpiRatio;
                        graphics2.scale(inverse, inverse);
                        fillScaleX = scaleX * dpiRatio;
                        fillScaleY = scaleY * dpiRatio;
                    }
                    else {
                        fillScaleX = scaleX;
                        fillScaleY = scaleY;
                    }
                    if (frameFlag == 1) {
                        float outlineWidth = 3 * scaleX;
                        if (dpiScaled) {
                            outlineWidth *= dpiRatio;
                        }
                        final float frameX = modelX * fillScaleX;
                        final float frameY = modelY * fillScaleY;
                        final float frameWidth = modelWidth * fillScaleX;
                        final float frameHeight = modelHeight * fillScaleY;
                        ChartUtils.frameRect.a(frameX, frameY, frameWidth, frameHeight);
                        ChartUtils.drawShadow(graphics2, ChartUtils.frameRect, 2, (int)outlineWidth, colorMode);
                        ChartUtils.fillAreaWithAttr(this.chart.isheet, -3, colorIndex, graphics, frameX, frameY, frameWidth, frameHeight, -1, print, colorMode, false, stylePaint);
                    }
                    else {
                        ChartUtils.fillAreaWithAttr(this.chart.isheet, -3, colorIndex, graphics, modelX * fillScaleX, modelY * fillScaleY, modelWidth * fillScaleX, modelHeight * fillScaleY, -1, print, colorMode, false, stylePaint);
                    }
                    if (dpiScaled) {
                        graphics2.scale(dpiRatio, dpiRatio);
                    }
                }
                // Point border attribute 75, else the series border; a point attribute leaves
                // unset fields (Integer.MAX_VALUE) to the series values.
                int lineFormatAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 75);
                if (lineFormatAttr == -1) {
                    lineFormatAttr = borderAttr;
                }
                int lineType;
                int lineStyle;
                float lineWidth;
                boolean lineScaled;
                com.android.a.a.g lineColor;
                if (lineFormatAttr == borderAttr) {
                    lineType = borderType;
                    lineStyle = borderStyle;
                    lineWidth = borderWidth;
                    lineColor = borderColor;
                    lineScaled = borderScaled;
                }
                else {
                    lineScaled = ChartUtils.isLineScaled(this.chart.isheet, lineFormatAttr, dpiScaled);
                    lineType = AttrHelper.getIntAttrD(this.chart.isheet, 268435487, lineFormatAttr, -155, false);
                    if (lineType == Integer.MAX_VALUE) {
                        lineType = borderType;
                    }
                    lineStyle = AttrHelper.getIntAttrD(this.chart.isheet, 268435487, lineFormatAttr, -154, false);
                    if (lineStyle == Integer.MAX_VALUE) {
                        // An unset style copies the series style only for line type 2, and
                        // otherwise becomes 1; an unset width likewise copies the series width
                        // only for type 2.
                        if (lineType == 2) {
                            lineStyle = borderStyle;
                        }
                        else {
                            lineStyle = 1;
                        }
                    }
                    if (AttrHelper.getIntAttrD(this.chart.isheet, 268435487, lineFormatAttr, -153, false) == Integer.MAX_VALUE && lineType == 2) {
                        lineWidth = borderWidth;
                    }
                    else {
                        lineWidth = ChartUtils.getLineWidth(this.chart.isheet, -1, lineFormatAttr);
                    }
                    final int colorValue = AttrHelper.getIntAttrD(this.chart.isheet, 268435487, lineFormatAttr, -151, false);
                    if (colorValue == Integer.MAX_VALUE) {
                        lineColor = borderColor;
                    }
                    else {
                        // Line type 0 forces g.j whatever colour is stored.
                        lineColor = (lineType == 0) ? com.android.a.a.g.j : ConstantPool.colorFromArgbInt(colorValue);
                    }
                }
                final int formatIndex = this.getFormatIndex(pointId);
                final int frameLineType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, formatIndex, -155);
                com.android.a.a.g styleLineColor;
                // Styled charts with automatic label fill replace the border colour with the style
                // line colour.
                if (attr16630 > 0 && fillType < 1) {
                    styleLineColor = PieLabelUtil.getStyleLineColor(attr16630, ChartUtils.getSeriesColor(series, lastIndex, attr16432, attrFlag196608, attr16629));
                    lineColor = styleLineColor;
                }
                else {
                    styleLineColor = null;
                }
                // Explicit borders use strokeRectWithAttr; style colours and frame flag 1 use
                // strokeRectWithColor.
                if (frameLineType > 1 || styleLineColor != null || frameFlag == 1) {
                    float lineScaleY;
                    float lineScaleX;
                    if (lineScaled) {
                        final double inverse2 = 1.0f / dpiRatio;
                        graphics2.scale(inverse2, inverse2);
                        lineScaleY = scaleY * dpiRatio;
                        lineScaleX = scaleX * dpiRatio;
                    }
                    else {
                        lineScaleX = scaleX;
                        lineScaleY = scaleY;
                    }
                    if (styleLineColor == null && frameFlag != 1) {
                        ChartUtils.strokeRectWithAttr(true, this.chart.isheet, -3, formatIndex, graphics, modelX * lineScaleX, modelY * lineScaleY, modelWidth * lineScaleX, modelHeight * lineScaleY, lineWidth, lineStyle, lineColor, lineType, print, colorMode, lineScaleX);
                    }
                    else {
                        ChartUtils.strokeRectWithColor(true, graphics, modelX * lineScaleX, modelY * lineScaleY, modelWidth * lineScaleX, modelHeight * lineScaleY, print, dpiRatio, colorMode, styleLineColor);
                    }
                    if (lineScaled) {
                        graphics2.scale(dpiRatio, dpiRatio);
                    }
                }
                int keySize;
                // Key size is half the font's ascent plus descent, and the key sits 3 pixels in
                // from the left edge, centred on the first line for box keys. Line keys are 25
                // units wide, scaled by the chart width scale.
                if (this.showFlags[i][j]) {
                    final CompositeFont textFont = ChartUtils.getFont(this.getTextFontIndex(pointId, textFontIndex, false, (scaleX < scaleY) ? scaleX : scaleY, this.seriesIndexes[i]), this.chart.isheet);
                    keySize = (textFont.getAscent() + textFont.getDescent()) / 2;
                    final int keyX = x + 3;
                    int keyY = textFont.getAscent() + y - 3;
                    final CompositeFont keyFont = ChartUtils.getFont(this.getLabelFontIndex(pointId, fontIndex, true), this.chart.isheet);
                    final float modelKeyX = modelX + (dpiScaled ? (3.0f / scaleX) : 3.0f);
                    float modelKeyY = modelY + keyFont.getAscent() - (dpiScaled ? (3.0f / scaleX) : 3.0f);
                    float modelKeySize = (keyFont.getAscent() + keyFont.getDescent()) / 2;
                    if (type != 2 && type != 4 && (type != 7 || subType == 2)) {
                        keyY -= keySize / 2;
                        modelKeyY -= modelKeySize / 2.0f;
                    }
                    else {
                        keySize = (int)(this.chart.getWidthScale() * 25.0f);
                        modelKeySize = 25.0f;
                    }
                    // Types 3 and 6 count colours over the points of the row; other types count
                    // them over the series.
                    this.drawLabel(graphics, keyX, keyY, keySize, keySize, markerAttr, fillAttr, lineAttr, pointId, print, colorMode, (type != 3 && type != 6) ? lastIndex : (pointTotal - 1), attr16432, attrFlag196608, attr16629, attr16630, validChartType, modelKeyX, modelKeyY, modelKeySize, modelKeySize, scaleX, scaleY);
                    // The text starts after the key.
                    x += keySize;
                }
                else {
                    keySize = 0;
                }
                // Restores the stroke captured before the loop, since the fill and border calls
                // may change it.
                graphics2.setStroke(stroke);
                // A point editor object paints its own text with alignment and direction refreshed
                // from the point attributes.
                final DoorsBaseObject doorsObject = ChartEditUtil.getDoorsObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, pointId);
                if (doorsObject != null && doorsObject.getDoorsObjectType() == 3670016) {
                    final TextEditor textEditor = (TextEditor)doorsObject;
                    final STWord eWord = textEditor.getEWord();
                    textEditor.setParaAttrs(this.createAlignStyle(eWord, pointId));
                    if (this.isVertical(pointId)) {
                        textEditor.setSectionAttrs(this.createDirectionStyle(eWord, 5));
                    }
                    else if (this.getRotation(pointId) == 90) {
                        textEditor.setDirection(2);
                    }
                    else if (this.getRotation(pointId) == -90) {
                        textEditor.setDirection(3);
                    }
                    else {
                        textEditor.setDirection(0);
                    }
                    final com.android.a.a.g firstLeafColor = textEditor.getFirstLeafColor();
                    // text in the fill colour gets a contrasting background
                    if ((pointFillColor != null && firstLeafColor != null && firstLeafColor.d() == pointFillColor.d()) || (seriesFillColor != null && firstLeafColor != null && firstLeafColor.d() == seriesFillColor.d())) {
                        com.android.a.a.g color;
                        if (firstLeafColor.d() == com.android.a.a.g.c.d()) {
                            color = graphics.getColor();
                            graphics.setColor(com.android.a.a.g.k);
                            graphics.fillRect((int)((x + 5) / scaleX), (int)((y + 3) / scaleX), width - 6, height - 6);
                        }
                        else {
                            color = graphics.getColor();
                            graphics.setColor(com.android.a.a.g.c);
                            graphics.fillRect((int)((x + 5) / scaleX), (int)((y + 3) / scaleX), width - 6, height - 6);
                        }
                        graphics.setColor(color);
                    }
                    // Editor painting uses 0.78125 on dialog charts and the view scale otherwise,
                    // times the chart scale for linked charts after creation, as in
                    // measureLabelInto.
                    float paintScaleX;
                    float paintScaleY;
                    if (this.chart.isDialogChart()) {
                        paintScaleX = 0.78125f;
                        paintScaleY = 0.78125f;
                    }
                    else {
                        paintScaleX = scaleX;
                        paintScaleY = scaleY;
                    }
                    if (this.chart.isLinkChart()) {
                        float scale = this.chart.getScale();
                        if (this.chart.isFirstCreate()) {
                            scale = 1.0f;
                        }
                        paintScaleX *= scale;
                        paintScaleY *= scale;
                    }
                    float rotation;
                    if (this.getRotation(pointId) != 90 && this.getRotation(pointId) != -90) {
                        rotation = (float)Math.toRadians(this.getRotation(pointId));
                    }
                    else {
                        rotation = 0.0f;
                    }
                    x += 5;
                    textEditor.paint(graphics, x / paintScaleX, (y + 3) / paintScaleY, width / paintScaleX, height / paintScaleY, rotation, -1, paintScaleX, paintScaleY, false, colorMode, print);
                }
                else {
                    // Label attribute precedence is point, then series, then chart.
                    int labelAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 31);
                    if (labelAttr == -1) {
                        labelAttr = ((seriesLabelAttr == -1) ? intAttr : seriesLabelAttr);
                    }
                    int pointFormatType;
                    String pointFormatCode;
                    // With point-level objects, the point's flags and format are resolved. The
                    // negative colour then comes from the point format, or, when no format is set,
                    // from the source's number format info (bit 1) for the value or, on scatter
                    // charts, the X value.
                    if (hasSpecialObject) {
                        int specialPointFlags;
                        if (labelAttr == seriesLabelAttr) {
                            specialPointFlags = seriesFlags;
                        }
                        else {
                            specialPointFlags = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 31, -134);
                        }
                        final int mergedFlags = this.mergeFlags(intAttrAlt, seriesFlags, specialPointFlags);
                        int pointFormatAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + j, 25);
                        if (pointFormatAttr == -1) {
                            pointFormatAttr = seriesFormatAttr;
                        }
                        if (pointFormatAttr == seriesFormatAttr) {
                            if (seriesFormatAttr == -1) {
                                final int valueBit = mergedFlags >> 2 & 0x1;
                                if (valueBit == 1 && ynfInfo != null && j < ynfInfo.length && (ynfInfo[j] >> 1 & 0x1) == 1) {
                                    redNegative = true;
                                }
                                else if (this.getChartType2() == 4 && valueBit == 0 && (mergedFlags >> 1 & 0x1) == 1 && xnfInfo != null && j < xnfInfo.length && (xnfInfo[j] >> 1 & 0x1) == 1) {
                                    redNegative = true;
                                }
                            }
                            else {
                                redNegative = ChartUtils.hasNegativeColor(formatCode);
                            }
                            pointFormatCode = formatCode;
                            pointFormatType = formatType;
                        }
                        else {
                            pointFormatType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, pointFormatAttr, -260);
                            pointFormatCode = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, pointFormatAttr, 124);
                            redNegative = ChartUtils.hasNegativeColor(pointFormatCode);
                        }
                    }
                    else {
                        // Without point-level objects, the series flags alone decide which source
                        // info is checked.
                        final int mergedFlags2 = this.mergeFlags(intAttrAlt, seriesFlags, seriesFlags);
                        if (seriesFormatAttr != -1) {
                            redNegative = ChartUtils.hasNegativeColor(formatCode);
                        }
                        else {
                            final int valueBit2 = mergedFlags2 >> 2 & 0x1;
                            if (valueBit2 == 1 && ynfInfo != null && j < ynfInfo.length && (ynfInfo[j] >> 1 & 0x1) == 1) {
                                redNegative = true;
                            }
                            else if (this.getChartType2() == 4 && valueBit2 == 0 && (mergedFlags2 >> 1 & 0x1) == 1 && xnfInfo != null && j < xnfInfo.length && (xnfInfo[j] >> 1 & 0x1) == 1) {
                                redNegative = true;
                            }
                        }
                        pointFormatCode = formatCode;
                        pointFormatType = formatType;
                    }
                    // Negative colouring applies only to negative values.
                    if (yValues == null || j >= yValues.length || yValues[j] >= 0.0) {
                        redNegative = false;
                    }
                    final double value = this.valueAt(j, yValues);
                    // -1 from the point lookup falls back to the series font, and any other index
                    // loads its own font and style.
                    int pointFontIndex = this.getLabelFontIndex(pointId, textFontIndex, false);
                    if (pointFontIndex == -1) {
                        pointFontIndex = textFontIndex;
                    }
                    CompositeFont pointFont;
                    CharStyle pointStyle;
                    if (seriesFont != null && textFontIndex != -1 && pointFontIndex == textFontIndex) {
                        pointFont = seriesFont;
                        pointStyle = seriesStyle;
                    }
                    else {
                        final int fallbackIndex = this.getLabelFontIndex(pointId, -1, false);
                        pointFont = ChartUtils.getFont(fallbackIndex, this.chart.isheet);
                        pointStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(fallbackIndex, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
                    }
                    int pointFlags;
                    if (labelAttr == seriesLabelAttr) {
                        pointFlags = seriesFlags;
                    }
                    else {
                        pointFlags = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 31, -134);
                    }
                    final boolean pointLinked = this.isShownAt(pointId, linked);
                    final int labelFlags = this.mergeFlags(intAttrAlt, seriesFlags, pointFlags);
                    String categoryText = "";
                    // Category text follows the same rules as getLabelString, using the point's
                    // resolved format.
                    if (!categoryString && (!pointLinked || (scatter && categoryScale != 1.0))) {
                        if (this.getChartType2() != 4 && this.getChartType2() != 8) {
                            if (labels != null && j < labels.length) {
                                final String label = labels[j];
                                if (label != null) {
                                    categoryText = this.formatString(label, pointFormatType, pointFormatCode);
                                }
                            }
                        }
                        else {
                            this.chart.getFormatXValues(series);
                            final double[] xValues = this.chart.getXValues(series);
                            categoryText = (j < xValues.length) ? this.formatValue(xValues[j] / categoryScale, pointFormatType, pointFormatCode) : "";
                        }
                    }
                    else if (this.getChartType2() != 4 && this.getChartType2() != 8) {
                        if (formatLabels != null && j < formatLabels.length) {
                            categoryText = formatLabels[j];
                        }
                        else {
                            categoryText = "";
                        }
                    }
                    else {
                        final String[] formatXValues = this.chart.getFormatXValues(series);
                        final double[] xValues2 = this.chart.getXValues(series);
                        if (formatXValues != null && j < formatXValues.length) {
                            categoryText = formatXValues[j];
                        }
                        else if (j < xValues2.length) {
                            categoryText = this.formatValue(xValues2[j], 0, null);
                        }
                        else {
                            categoryText = "";
                        }
                    }
                    // bubbleSize and bubbleText stay from earlier points on non-bubble charts, and
                    // only type 8 uses them.
                    if (this.getChartType2() == 8) {
                        final double[] zValues = this.chart.getZValues(series);
                        if (zValues != null && j < zValues.length) {
                            bubbleSize = zValues[j];
                        }
                        else {
                            bubbleSize = 0.0;
                        }
                        if (pointLinked) {
                            final TextStyle cell2 = ChartDataUtil.getPointCell(this.chart.isheet, this.chart.chartIndex, false, horizontal, pointId, false, true);
                            int frameType;
                            String frameText;
                            if (cell2 != null) {
                                frameType = cell2.frameType;
                                frameText = cell2.frameText;
                            }
                            else {
                                frameText = null;
                                frameType = 0;
                            }
                            bubbleText = this.formatValue(bubbleSize, frameType, frameText);
                        }
                        else {
                            bubbleText = this.formatValue(bubbleSize, pointFormatType, pointFormatCode);
                        }
                    }
                    String labelText;
                    // Types other than 3 and 6 assemble text with measureLabel (no trailing
                    // newline) and skip the point when nothing is shown; types 3 and 6 ask the
                    // subclass for their text.
                    if (type != 3 && type != 6) {
                        final String valueText = (formatYValues == null) ? null : formatYValues[j];
                        final double scaledValue = (!Double.isNaN(value) && !Double.isInfinite(value)) ? (value / valueScale) : 0.0;
                        final StringBuffer buffer = this.measureLabel(pointId, labelAttr, nameValue, valueText, categoryText, separator, scaledValue, bubbleSize, bubbleText, false, pointFormatType, pointFormatCode, labelFlags, pointLinked, categoryString, false);
                        if (buffer == null) {
                            continue;
                        }
                        // Rotated, vertical or non-default aligned labels keep the raw text;
                        // others are wrapped to the spans measured by measureLabelInto.
                        if (this.getAttrIndex(this.seriesIndexes[i], pointId) != -1 && (this.getRotation(pointId) != 0 || this.isVertical(pointId) || this.getVerticalAlign(pointId) != 1)) {
                            labelText = buffer.toString();
                        }
                        else {
                            labelText = ChartUtils.buildLabelText(buffer.toString(), this.textSizes[i][j]);
                        }
                    }
                    else {
                        if (type == 3 && (this.chartSubType == 2 || this.chartSubType == 5)) {
                            labelText = this.getSeriesText(i, j, hasSpecialObject, false);
                        }
                        else {
                            labelText = this.getCategoryText(i, j, false);
                        }
                        if (this.getAttrIndex(this.seriesIndexes[i], pointId) == -1 || (this.getRotation(pointId) == 0 && !this.isVertical(pointId) && this.getVerticalAlign(pointId) == 1)) {
                            labelText = ChartUtils.buildLabelText(labelText, this.textSizes[i][j]);
                        }
                    }
                    // Painting takes the same two paths as measurement: the shared text object for
                    // rotated or aligned labels, and line-by-line drawing otherwise.
                    if (labelText != null && labelText.length() >= 1) {
                        if (this.getAttrIndex(this.seriesIndexes[i], pointId) != -1 && (this.getRotation(pointId) != 0 || this.isVertical(pointId) || this.getVerticalAlign(pointId) != 1)) {
                            final STWord eWord2 = this.chart.getTextObject().getEWord();
                            final Document2 document = eWord2.getDocument();
                            final long startOffset = this.chart.getTextObject().getRange().getStartOffset(document);
                            final AttributeSet2 paraAttrs = this.chart.getTextObject().getParaAttrs(startOffset);
                            // The shared text object's paragraph attributes are copied here and
                            // put back after painting, because every label reuses that object.
                            final SimpleAttributeSet savedAttrs = new SimpleAttributeSet(paraAttrs, document);
                            final STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
                            attributeStyleManager.setParaAlignType(savedAttrs, attributeStyleManager.getParaAlignType(savedAttrs));
                            this.chart.getText().setChars(labelText.toCharArray());
                            final float minScale = (scaleX < scaleY) ? scaleX : scaleY;
                            final int pointTextFont = this.getTextFontIndex(pointId, textFontIndex, false, minScale, this.seriesIndexes[i]);
                            // The index taken here is passed back to replaceInt after painting
                            // (swapped for the negative-colour index when used), so keep the two
                            // calls paired.
                            int textAttr = attrTable.replaceInt(268435470, -1, -1, 268435470, pointTextFont, -1);
                            int redAttr;
                            // Negative values swap in a text attribute whose colour (-303) is g.m.
                            if (redNegative) {
                                redAttr = AttrHelper.findAttrI(this.chart.isheet, 268435470, pointTextFont, -303, com.android.a.a.g.m.d());
                                this.chart.getText().setAttrIndex(redAttr, this.chart.isheet);
                            }
                            else {
                                this.chart.getText().setAttrIndex(textAttr, this.chart.isheet);
                                redAttr = 0;
                            }
                            final int textColorValue = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435470, this.chart.getText().getAttrsID(), -303);
                            com.android.a.a.g textColor;
                            // Colour value -2147483647 is read as g.k.
                            if (textColorValue == -2147483647) {
                                textColor = com.android.a.a.g.k;
                            }
                            else {
                                textColor = ConstantPool.colorFromArgbInt(textColorValue);
                            }
                            if ((pointFillColor != null && textColor != null && textColor.d() == pointFillColor.d()) || (seriesFillColor != null && textColor != null && textColor.d() == seriesFillColor.d())) {
                                com.android.a.a.g savedColor;
                                if (textColor.d() == com.android.a.a.g.c.d()) {
                                    savedColor = graphics.getColor();
                                    graphics.setColor(com.android.a.a.g.k);
                                    graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
                                }
                                else {
                                    savedColor = graphics.getColor();
                                    graphics.setColor(com.android.a.a.g.c);
                                    graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
                                }
                                graphics.setColor(savedColor);
                            }
                            // ±90 rotation is done by direction, and such labels are painted at a
                            // quarter-width and 6-pixel offset with no angle.
                            if (this.getRotation(pointId) != 90 && this.getRotation(pointId) != -90) {
                                this.chart.getTextObject().setTextObj(this.chart.getText(), (float)layoutWidth, (float)layoutHeight, Math.toRadians(this.getRotation(pointId)), false);
                            }
                            else {
                                this.chart.getTextObject().setTextObj(this.chart.getText(), (float)layoutWidth, (float)layoutHeight, 0.0, false);
                            }
                            this.chart.getTextObject().setParaAttrs(this.createAlignStyle(eWord2, pointId));
                            if (this.isVertical(pointId)) {
                                this.chart.getTextObject().setSectionAttrs(this.createDirectionStyle(eWord2, 5));
                            }
                            else if (this.getRotation(pointId) == 90) {
                                this.chart.getTextObject().setDirection(2);
                            }
                            else if (this.getRotation(pointId) == -90) {
                                this.chart.getTextObject().setDirection(3);
                            }
                            else if (this.chart.getTextObject().getDirection() != 0) {
                                this.chart.getTextObject().setDirection(0);
                            }
                            if (this.getRotation(pointId) != 90 && this.getRotation(pointId) != -90) {
                                y += 3;
                                this.chart.getTextObject().paint(graphics, (float)(x + 5), (float)y, (float)width, (float)height, (float)Math.toRadians(this.getRotation(pointId)), -1, 1.0f, 1.0f, false, colorMode, print);
                            }
                            else {
                                this.chart.getTextObject().paint(graphics, (float)(x + width / 4), (float)(y + 6), (float)width, (float)height, 0.0f, -1, 1.0f, 1.0f, false, colorMode, print);
                            }
                            this.chart.getTextObject().setParaAttrs(savedAttrs);
                            if (redNegative) {
                                textAttr = redAttr;
                            }
                            attrTable.replaceInt(268435470, textAttr, -1, -1, -1, -1);
                        }
                        else {
                            // Direct drawing sets the colour from the format's back colour in
                            // colour mode 0, g.l for negative values in that mode, and g.j
                            // otherwise.
                            final float minScale2 = (scaleX < scaleY) ? scaleX : scaleY;
                            final FormatAttributes formatAttributes = AttributeUtils.buildStyleInto(this.getTextFontIndex(pointId, textFontIndex, false, minScale2, this.seriesIndexes[i]), this.chart.isheet.getOwner().getRecordCache(), new FormatAttributes());
                            final FontFamilyGroup family = (FontFamilyGroup)pointFont.getFont();
                            final FontGraphics fontGraphics = FontGraphics.createGraphics(graphics2);
                            fontGraphics.setFont(family, pointStyle);
                            com.android.a.a.g drawColor;
                            if (colorMode == 0 && formatAttributes != null && formatAttributes.getBackColor() != null) {
                                if (!redNegative) {
                                    drawColor = formatAttributes.getBackColor();
                                }
                                else {
                                    drawColor = com.android.a.a.g.l;
                                }
                            }
                            else if (!redNegative || colorMode != 0) {
                                drawColor = com.android.a.a.g.j;
                            }
                            else {
                                drawColor = com.android.a.a.g.l;
                            }
                            fontGraphics.setColor(drawColor);
                            final com.android.a.a.g color2 = fontGraphics.getColor();
                            // Text matching a fill colour gets a box of g.k behind it when the
                            // text is g.c, and of g.c otherwise.
                            if ((pointFillColor != null && color2 != null && color2.d() == pointFillColor.d()) || (seriesFillColor != null && color2 != null && color2.d() == seriesFillColor.d())) {
                                com.android.a.a.g savedColor2;
                                com.android.a.a.g background;
                                if (color2.d() == com.android.a.a.g.c.d()) {
                                    savedColor2 = graphics.getColor();
                                    background = com.android.a.a.g.k;
                                }
                                else {
                                    savedColor2 = graphics.getColor();
                                    background = com.android.a.a.g.c;
                                }
                                graphics.setColor(background);
                                graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
                                graphics.setColor(savedColor2);
                            }
                            final int lineHeight = pointFont.getHeight();
                            final String[] lines = StringUtil.split(labelText, '\n');
                            final int lineCount = lines.length;
                            for (int k = 0; k < lineCount; ++k) {
                                // Lines stop once the next would pass the box height. Example: box
                                // height 30, scale 1 and line height 12 draw two lines, because a
                                // third would end at 36.
                                if ((k + 1) * lineHeight > this.labelRects[i][j].d * scaleY) {
                                    break;
                                }
                                // Each line is centred in the width left after the key and
                                // padding, and pushed 4 pixels right.
                                TextLayoutUtil.drawText(lines[k].toCharArray(), x + (width - (keySize + 6) - pointFont.measureString(lines[k], pointStyle, false, family.flags)) / 2.0f + 4.0f, y + scaleY * 3.0f + k * lineHeight, fontGraphics, pointFont, null, (byte)0, false, 0, (byte)0, family.flags | 0x200, 1.0f);
                            }
                            // The font graphics is created per label and disposed here.
                            fontGraphics.dispose();
                        }
                    }
                }
            }
        }
    }
    
    public void setReversed(final boolean reversed) {
        this.reversed = reversed;
    }
    
    /**
     * Point attribute -177 overrides defaultValue: 1 is true, any other set value is false, and -1
     * keeps the default.
     */
    protected boolean isShownAt(final int pointId, final boolean defaultValue) {
        final int intAttrDThird = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, -177);
        if (intAttrDThird == -1) {
            return defaultValue;
        }
        return intAttrDThird == 1;
    }
    
    /**
     * Point rotation (-255), else the series rotation. A point marked vertical (-256 equal to 1)
     * reports 0 because vertical text is handled by direction.
     */
    public int getRotation(final int pointId) {
        final int intAttrEx = AttrHelper.getIntAttrEx(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 26, -255, false);
        if (AttrHelper.getIntAttrEx(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 26, -256, false) == 1) {
            return 0;
        }
        return (intAttrEx == Integer.MAX_VALUE) ? AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, 26, -255) : intAttrEx;
    }
    
    /**
     * Attribute 26 of the point, else of the series; negative arguments give -1. Callers treat -1
     * as a plain label.
     */
    protected int getAttrIndex(final int series, final int pointId) {
        if (series < 0 || pointId < 0) {
            return -1;
        }
        final int intAttrDThird = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 26);
        if (intAttrDThird == -1) {
            return AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, series, 26);
        }
        return intAttrDThird;
    }
    
    /**
     * Axis set 58 takes index 0 of the chart area's axes and 59 takes index 1.
     */
    VAxis getAxis(final boolean yAxis) {
        if (yAxis) {
            if (this.axisType == 58) {
                return this.chart.getChartArea().getYAxes(0);
            }
            return this.chart.getChartArea().getYAxes(1);
        }
        else {
            if (this.axisType == 58) {
                return this.chart.getChartArea().getXAxes(0);
            }
            return this.chart.getChartArea().getXAxes(1);
        }
    }
    
    /**
     * Repositions the editor of the label being edited after its text changes. The dataIndex
     * counts series and points from 1, so a low part of 0 means no point. The new width keeps the
     * previous centre: lastLeft 100 and width 60 put the centre at 130, so a new width of 80
     * starts at 90. The box is then clamped to the view width with a 3-pixel margin, and its
     * bottom kept above the view height minus 10 times the width scale.
     */
    @Override
    public void changedUpdate(final DocumentEvent event) {
        final int dataIndex = this.chart.getDataIndex();
        final int point = (dataIndex & 0xFFFF) - 1;
        final int seriesPosition = this.toSeriesIndex((dataIndex >> 16) - 1);
        if (seriesPosition == -1 || point == -1) {
            return;
        }
        // Passes (series position << 16) + point, with the position rather than the series number
        // in the upper bits.
        final STWord eWord = this.getTextObject((seriesPosition << 16) + point).getEWord();
        final ContainerView2 view = eWord.getUI().getLayout();
        final int left = eWord.getLeft();
        final int top = eWord.getTop();
        final int width = (int)(view.getContentWidth() * this.chart.getWidthScale());
        final int height = (int)(view.getContentHeight() * this.chart.getWidthScale());
        if (this.lastLeft == 0) {
            this.lastLeft = left;
            this.lastWidth = width;
        }
        int newLeft = this.lastLeft + this.lastWidth / 2 - width / 2;
        if (newLeft + width > this.chart.getViewWidth()) {
            newLeft = this.chart.getViewWidth() - width - 3;
        }
        if (newLeft < 3) {
            newLeft = 3;
        }
        final int margin = (int)(this.chart.getWidthScale() * 10.0f);
        int newTop = top;
        if (top + height + margin > this.chart.getViewHeight()) {
            newTop = this.chart.getViewHeight() - margin - height;
        }
        eWord.setBounds(newLeft, newTop, width, height);
        this.lastLeft = newLeft;
        this.lastWidth = width;
        this.currentTop = newTop;
        // initialWidth and lastTop are recorded only while they hold -1.
        if (this.initialWidth == -1) {
            this.initialWidth = width;
        }
        if (this.lastTop == -1) {
            this.lastTop = newTop;
        }
    }
    
    /**
     * Returns 0 here; subclasses may give labels a per-point offset.
     */
    public double getOffset(final int series, final int point) {
        return 0.0;
    }
    
    /**
     * A point that sets rotation but not the vertical flag is horizontal; otherwise the point's
     * vertical flag (-256), or the series one, decides, and 1 means vertical.
     */
    protected boolean isVertical(final int pointId) {
        final int intAttrEx = AttrHelper.getIntAttrEx(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 26, -256, false);
        final int intAttrEx2 = AttrHelper.getIntAttrEx(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 26, -255, false);
        if (intAttrEx == Integer.MAX_VALUE && intAttrEx2 != Integer.MAX_VALUE) {
            return false;
        }
        final int intAttrB = (intAttrEx == Integer.MAX_VALUE) ? AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, 26, -256) : intAttrEx;
        return intAttrB == 1;
    }
    
    /**
     * Attribute 16577 of the point, else of the series.
     */
    protected int getAttrValue(final int series, final int pointId) {
        final int intAttrG = AttrHelper.getIntAttrG(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 16577);
        if (intAttrG == -1) {
            return AttrHelper.getIntAttrG(this.chart.isheet, this.chart.chartIndex, 655360, series, 16577);
        }
        return intAttrG;
    }
    
    /**
     * The point's own editor object when it has one, else defaultTextObject.
     */
    public TextEditor getTextObject(final int pointId) {
        final DoorsBaseObject doorsObject = ChartEditUtil.getDoorsObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, pointId);
        if (doorsObject != null && doorsObject.getDoorsObjectType() == 3670016) {
            return (TextEditor)doorsObject;
        }
        return this.defaultTextObject;
    }
    
    /**
     * True for exactly one visible series when ChartEditUtil.executeChartAction also agrees for
     * this orientation and type; getTextFontIndex then colours by point.
     */
    protected boolean isSingleSeries() {
        return this.seriesIndexes != null && this.seriesIndexes.length == 1 && ChartEditUtil.executeChartAction(this.chart.isheet, this.chart.chartIndex, this.isHorizontal(), this.chartType);
    }
    
    /**
     * Point attribute -173, else series attribute -174; 0 tells the font lookups not to apply the
     * chart scale.
     */
    public int getPointAttr(final int pointId) {
        final int intAttrDThird = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, -173);
        if (intAttrDThird == -1) {
            return AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, -174);
        }
        return intAttrDThird;
    }
    
    /**
     * Takes a series number, converts it to a position, and passes it to getPointIndices (-1 when
     * the series is not visible).
     */
    public int[] getSeriesPoints(final int series, final int point) {
        return this.getPointIndices(this.toSeriesIndex(series), point);
    }
    
    /**
     * Series-only form of getPointAttr, used by getScaledFontIndex.
     */
    public int getSeriesAttr(final int series) {
        return AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, series, -174);
    }
    
    /**
     * false here; subclasses may report overlay behaviour.
     */
    public boolean isOverlay() {
        return false;
    }
    
    public int getChartType2() {
        return this.chartType;
    }
    
    /**
     * Label fill attribute 69 of the point, else 67 of the series; drawLabels uses it for the
     * background and contrast checks.
     */
    protected int getColorIndex(final int pointId) {
        final int intAttrDThird = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 69);
        if (intAttrDThird == -1) {
            return AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, 67);
        }
        return intAttrDThird;
    }
    
    public int getChartSubType2() {
        return this.chartSubType;
    }
    
    /**
     * Label border attribute 75 of the point, else 73 of the series.
     */
    protected int getFormatIndex(final int pointId) {
        final int intAttrDThird = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 75);
        if (intAttrDThird == -1) {
            return AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, 73);
        }
        return intAttrDThird;
    }
    
    /**
     * Fraction of the model width to move the label by; -1 means no manual offset, as
     * createLabelRect checks.
     */
    public float getOffsetX(final int pointId) {
        return AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 16447);
    }
    
    public boolean isDirty() {
        return this.dirty;
    }
    
    /**
     * Fraction of the model height, read together with getOffsetX.
     */
    public float getOffsetY(final int pointId) {
        return AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 16448);
    }
    
    public int getLastIndex() {
        return this.lastIndex;
    }
    
    /**
     * Attribute 16226 of the point; getLabelY reads 16227.
     */
    public float getLabelX(final int pointId) {
        return AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 16226);
    }
    
    /**
     * True when any point-level object exists; drawLabels then reads per-point fills, flags and
     * formats.
     */
    public boolean hasSpecialObject() {
        return ChartEditUtil.findDoorsObject(this.chart.isheet, this.chart.chartIndex, 327680) != null;
    }
    
    public float getLabelY(final int pointId) {
        return AttrHelper.getFloatAttrH(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 16227);
    }
    
    /**
     * Only selection items 13 and 14 name a series; the series part of dataIndex counts from 1 and
     * must be visible here, else -1.
     */
    protected int getSelectedSeries() {
        final int dataIndex = this.chart.getDataIndex();
        final int selectItem = this.chart.getSelectItem();
        int selected = -1;
        if (selectItem == 13 || selectItem == 14) {
            final int series = (dataIndex >> 16) - 1;
            if (this.containsSeries(series)) {
                selected = series;
            }
        }
        return selected;
    }
    
    /**
     * Linear search from series number to position, or -1 when absent or before initSeries.
     * Example: seriesIndexes {0, 2, 5} and 5 give 2.
     */
    public int toSeriesIndex(int series) {
        final int[] seriesIndexes = this.seriesIndexes;
        int result = -1;
        if (seriesIndexes == null) {
            return -1;
        }
        final int length = seriesIndexes.length;
        boolean found = false;
        for (int i = 0; i < length; ++i) {
            if (series == this.seriesIndexes[i]) {
                series = i;
                found = true;
                i = length;
            }
        }
        if (found) {
            result = series;
        }
        return result;
    }
    
    /**
     * Types below 3 or type 5 with sub-type 2 or 5.
     */
    protected boolean isSpecialLayout() {
        final int type = this.getChartType2();
        final int subType = this.getChartSubType2();
        return (type < 3 || type == 5) && (subType == 2 || subType == 5);
    }
    
    /**
     * false for -1 or before initSeries; otherwise a linear search of seriesIndexes.
     */
    protected boolean containsSeries(final int series) {
        if (this.seriesIndexes == null || series == -1) {
            return false;
        }
        for (int length = this.seriesIndexes.length, i = 0; i < length; ++i) {
            if (series == this.seriesIndexes[i]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * On a time-scale value axis (annotation method 2), category values become offsets in the axis
     * base unit. Base unit 0 keeps whole days, and other units count from the axis minimum, with
     * infinite values treated as 0. Other axes get ChartDataUtil.createValues for the maximum
     * point count.
     */
    protected double[] getAxisValues() {
        final boolean timeScale = this.valueAxis.getAnnotationMethod() == 2;
        double[] values;
        if (timeScale) {
            final double[] categoryValues = this.chart.getCategoryValues();
            final int length = categoryValues.length;
            final int baseUnit = this.valueAxis.getBaseUnit();
            if (baseUnit == 0) {
                values = new double[length];
                for (int i = 0; i < length; ++i) {
                    double day = (int)categoryValues[i];
                    if (day > 0.0 && day < 1.0) {
                        day = 0.0;
                    }
                    values[i] = day;
                }
            }
            else {
                values = new double[length];
                final Calendar calendar = ChartUtils.getCalendar();
                if (baseUnit == 1) {
                    final int minIndex = ChartUtils.getDateUnits(this.valueAxis.getTimeMinValue(), baseUnit);
                    final int year = calendar.get(1);
                    for (int j = 0; j < length; ++j) {
                        double categoryValue = categoryValues[j];
                        if (Double.isInfinite(categoryValue)) {
                            categoryValue = 0.0;
                        }
                        values[j] = ChartUtils.getDateUnits(categoryValue, baseUnit) + (calendar.get(1) - year) * 12 - minIndex;
                    }
                }
                else {
                    final int minIndex2 = ChartUtils.getDateUnits(this.valueAxis.getTimeMinValue(), baseUnit);
                    for (int k = 0; k < length; ++k) {
                        double categoryValue2 = categoryValues[k];
                        if (Double.isInfinite(categoryValue2)) {
                            categoryValue2 = 0.0;
                        }
                        values[k] = ChartUtils.getDateUnits(categoryValue2, baseUnit) - minIndex2;
                    }
                }
            }
        }
        else {
            values = ChartDataUtil.createValues(this.chart.getMaxPointNum());
        }
        return values;
    }
    
    /**
     * The point part of dataIndex counts from 1, so this returns it minus 1; series -1 gives -1.
     */
    protected int getPointIndex(final int series) {
        final int dataIndex = this.chart.getDataIndex();
        if (series != -1) {
            return (0xFFFF & dataIndex) - 1;
        }
        return -1;
    }
    
    /**
     * True for axis set 58.
     */
    public boolean isHorizontal() {
        return this.axisType == 58;
    }
    
    /**
     * Point vertical alignment (-259), else the series value; measureLabelInto and drawLabels
     * treat 1 as the plain case.
     */
    protected int getVerticalAlign(final int pointId) {
        final int intAttrEx = AttrHelper.getIntAttrEx(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 26, -259, false);
        return (intAttrEx == Integer.MAX_VALUE) ? AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, 26, -259) : intAttrEx;
    }
    
    public boolean hasFirstFlag() {
        return (this.styleFlags & 0x1) == 0x1;
    }
    
    /**
     * Point horizontal alignment (-258), else the series value, read with getIntAttrEx at both
     * levels.
     */
    protected int getHorizontalAlign(final int pointId) {
        final int intAttrEx = AttrHelper.getIntAttrEx(this.chart.isheet, this.chart.chartIndex, 327680, pointId, 26, -258, false);
        return (intAttrEx == Integer.MAX_VALUE) ? AttrHelper.getIntAttrEx(this.chart.isheet, this.chart.chartIndex, 655360, pointId >> 16, 26, -258, false) : intAttrEx;
    }
    
    public boolean hasSecondFlag() {
        return (this.styleFlags >> 1 & 0x1) == 0x1;
    }
    
    public double getBaseValue() {
        return 0.0;
    }
    
    /**
     * The series part of dataIndex counts from 1; 0 or less, or an empty group, gives false.
     */
    public boolean isInSeries(final int dataIndex) {
        if (this.emptySeries) {
            return false;
        }
        final int series = (dataIndex >> 16) - 1;
        if (series < 0) {
            return false;
        }
        for (int length = this.seriesIndexes.length, i = 0; i < length; ++i) {
            if (series == this.seriesIndexes[i]) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isLinked() {
        return false;
    }
    
    /**
     * Reads chart attribute 16422 for axis set 58 and 16423 otherwise; any nonzero value enables
     * labels.
     */
    protected boolean isDataLabelEnabled() {
        return AttrHelper.getIntAttrNoDefault(this.chart.isheet, this.chart.chartIndex, 196608, this.isHorizontal() ? 16422 : 16423) != 0;
    }
    
    /**
     * Starts with labels shown, Double.MAX_VALUE as the missing-value marker, axis set 58, no
     * edited label, and a fresh two-slot size array.
     */
    public DataLabelBase() {
        this.showLabels = true;
        this.nullValue = Double.MAX_VALUE;
        this.axisType = 58;
        this.cachedIndex = -1;
        this.lastIndex = -1;
        this.labelSize = new int[2];
    }

    /** Draws the series of this renderer (the chart area calls it before the overlays). */
    public void draw(final com.android.a.a.p graphics, final boolean print, final int colorMode, final float scaleX, final float scaleY) {
        drawData(graphics, print, colorMode, scaleX, scaleY);
    }

    /**
     * Draws the series and, when withLabels is set, the data labels over them. The chart area
     * passes false for the first of two pie renderers of one class, whose labels the second draws.
     */
    public void draw(final com.android.a.a.p graphics, final boolean print, final int colorMode, final float scaleX, final float scaleY, final boolean withLabels) {
        // choice: the extra flag is read as "draw the labels too".
        drawData(graphics, print, colorMode, scaleX, scaleY);
        if (withLabels) {
            drawLabels(graphics, print, colorMode, scaleX, scaleY);
        }
    }

    /** Lays the renderer out for the current plot area: the base loads the series it draws. */
    public void layout() {
        // choice: the base layout step is reloading the series (initSeries); subclasses add theirs.
        if (!this.released && this.chart != null) {
            initSeries();
        }
    }

    /**
     * Reads the field directly, whereas getChartSubType2 is the form the drawing code calls and
     * subclasses may override.
     */
    public int getChartSubType() {
        return this.chartSubType;
    }
}
