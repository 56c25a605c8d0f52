package emo.commonkit;

import android.view.View;

import com.android.a.a.g;
import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.api.chart.ChartFactory;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartObject;
import emo.chart.edit.ChartEditor;
import emo.d.formula.FormulaConstants;
import emo.commonkit.AttrKit;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import app.shape.edit.LayoutHelper;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartDialogConstantsObj;
import emo.simpletext.layout.CharStyle;
import emo.system.MessageDialog;

import java.util.Vector;

public class ChartUtils {
    public static final com.android.a.a.g LIGHT_GRAY;
    public static final com.android.a.a.g MID_GRAY;
    public static final com.android.a.a.g DARK_GRAY;
    public static final com.android.a.a.g DARKEST_GRAY;
    // Where the last found chart came from: 1 embedded object, 2 chart sheet, 3 cell value.
    private static int chartSource;
    private static boolean editingEnabled;
    public static StringBuffer sharedBuffer;
    public static com.android.a.a.ae editBounds;
    
    static {
        LIGHT_GRAY = new com.android.a.a.g(200, 200, 200);
        MID_GRAY = new com.android.a.a.g(140, 140, 140);
        DARK_GRAY = new com.android.a.a.g(125, 125, 125);
        DARKEST_GRAY = new com.android.a.a.g(75, 75, 75);
        ChartUtils.sharedBuffer = new StringBuffer();
        ChartUtils.editBounds = new com.android.a.a.ae();
    }

    public static com.android.a.a.g getTintedColor(final com.android.a.a.g obj) {
        return getTintedColor(obj, false);
    }
    
    public static com.android.a.a.g getTintedColor(final com.android.a.a.g obj, final boolean keepBlack) {
        int red;
        int green;
        int blue;
        // White and black are special-cased because halving would leave white mid-tone and black
        // unchanged.
        if (obj.equals(com.android.a.a.g.WHITE)) {
            if (keepBlack) {
                return ChartUtils.LIGHT_GRAY;
            }
            return ChartUtils.MID_GRAY;
        }
        else {
            if (obj.equals(com.android.a.a.g.BLACK)) {
                if (keepBlack) {
                    return com.android.a.a.g.BLACK;
                }
                return ChartUtils.DARKEST_GRAY;
            }
            // Other colors are halved per channel with alpha kept, e.g. (200,100,50) becomes
            // (100,50,25).
            red = Math.max((int)(obj.getRed() * 0.5), 0);
            green = Math.max((int)(obj.getGreen() * 0.5), 0);
            blue = Math.max((int)(obj.getBlue() * 0.5), 0);
        }
        return new com.android.a.a.g(red, green, blue, obj.getAlpha());
    }
    
    public static com.android.a.a.g colorForSeries(final int index, final int count, final int style, final int mode) {
        return seriesColor(index, count, style, mode, -1);
    }
    
    /**
     * The last argument is ignored.
     */
    public static com.android.a.a.g seriesColor(final int index, final int count, final int style, final int mode, final int unused) {
        // Any -1 for style or mode, or mode 0, takes the fixed palette instead of the generated
        // shades.
        if ((style == -1 || mode == -1) || mode == 0) {
            return paletteColor(index);
        }
        return generatedColor(index, count, style);
    }
    
    public static com.android.a.a.g paletteColor(int index) {
        // Wraps by length minus one, so the last palette entry is reached only by its own index;
        // e.g. length 56 sends index 60 to 5. A negative index is not wrapped.
        if (index > FormulaConstants.colorPalette.length - 1) {
            index %= (FormulaConstants.colorPalette.length - 1);
        }
        return FormulaConstants.colorPalette[index];
    }
    
    public static com.android.a.a.g fixedPaletteColor(final int index) {
        // Index wraps every 16 entries; each entry takes three values, hue in degrees up to 359
        // and saturation and brightness in percent.
        final int base = index % 16 * 3;
        return colorFromHsv(FormulaConstants.rowHeights[base] / 359.0F, FormulaConstants.rowHeights[base + 1] / 100.0F,
                FormulaConstants.rowHeights[base + 2] / 100.0F);
    }
    
    private static com.android.a.a.g colorFromHsv(final float hue, final float saturation, final float brightness) {
        return new com.android.a.a.g(hsvToRgb(hue, saturation, brightness));
    }
    
    private static com.android.a.a.g generatedColor(final int index, final int count, final int style) {
        // Style values wrap every 8; scheme 1 takes the fixed palette, and schemes above 1 move
        // down one to index the 7 base entries.
        int scheme = style % 8;
        if (scheme > 1) {
            scheme--;
        }
        else if (scheme == 1) {
            return fixedPaletteColor(index);
        }
        // Each base entry is three floats in the table: hue in degrees, saturation and brightness
        // in percent.
        final int base = scheme % 7 * 3;
        float hue = FormulaConstants.columnWidths[base];
        float saturation = FormulaConstants.columnWidths[base + 1];
        float brightness = FormulaConstants.columnWidths[base + 2];
        final int total = count + 1;
        final double totalValue = total;
        // Curves tied to the number of colors; below the middle index saturation and brightness
        // step by these amounts times ln(step).
        final float lowerSaturationStep = (float)(Math.log(totalValue) * -0.0993 / Math.log(2.718281828459045) + 1.0807);
        final float lowerBrightnessStep = (float)(Math.log(totalValue) * 3.9425 / Math.log(2.718281828459045) + -22.942);
        final float totalFloat = total;
        // Above the middle the hue, saturation and brightness steps each shrink or grow with ln of
        // the total; the divisors shift where each curve crosses zero.
        final float upperHueStep = (float)(Math.log(totalFloat / 1.0F) * -2.4451 / Math.log(2.718281828459045) + 10.182);
        final float upperSaturationStep = (float)(Math.log(totalFloat / 1.3F) * 13.142 / Math.log(2.718281828459045) - 59.558);
        final float upperBrightnessStep = (float)(Math.log(totalFloat / 4.0F) * -3.0327 / Math.log(2.718281828459045) + 16.273);
        boolean aboveMiddle = false;
        int distance;
        // An odd total (even count) has one exact middle index that keeps the base color
        // unchanged.
        if (total % 2 != 0) {
            final int middle = count / 2;
            if (index < middle) {
                distance = middle - index;
            }
            else {
                if (index <= middle) {
                    return colorFromHsv(hue / 359.0F, saturation / 100.0F, brightness / 100.0F);
                }
                distance = index - middle;
                aboveMiddle = true;
            }
        }
        else {
            // An even total has no exact middle, so even the middle index is one step away, on the
            // lower side.
            final int middle = count / 2;
            if (index <= middle) {
                distance = middle - index + 1;
            }
            else {
                distance = index - middle;
                aboveMiddle = true;
            }
        }
        // The step is never below 2, so ln(step) is positive and every non-middle index moves away
        // from the base color.
        final int step = distance + 1;
        if (aboveMiddle) {
            // From 80 colors up the log curves give way to linear steps proportional to
            // step/total, keeping far indexes in range.
            if (count > 79) {
                final float stepValue = step;
                hue -= 360.0F * stepValue / totalFloat * 5.0F / 180.0F;
                saturation -= stepValue * saturation / totalFloat;
                brightness += stepValue * (100.0F - brightness) / totalFloat;
            }
            else {
                final double stepValue = step;
                hue = (float)(upperHueStep * Math.log(stepValue) / Math.log(2.718281828459045) + hue);
                saturation = (float)(upperSaturationStep * Math.log(stepValue) / Math.log(2.718281828459045) + saturation);
                brightness = (float)(upperBrightnessStep * Math.log(stepValue) / Math.log(2.718281828459045) + brightness);
            }
        }
        else if (count > 79) {
            final float stepValue = step;
            saturation += (100.0F - saturation) * stepValue / totalFloat;
            brightness -= stepValue * brightness / totalFloat;
        }
        else {
            final double stepValue = step;
            saturation = (float)(lowerSaturationStep * Math.log(stepValue) / Math.log(2.718281828459045) + saturation);
            brightness = (float)(lowerBrightnessStep * Math.log(stepValue) / Math.log(2.718281828459045) + brightness);
        }
        // Hue and saturation are clamped to their full ranges, but brightness only to 40..90 so no
        // series color is near black or white.
        if (hue > 359.0f) {
            hue = 359.0f;
        }
        else if (hue < 0.0f) {
            hue = 0.0f;
        }
        if (saturation > 100.0f) {
            saturation = 100.0f;
        }
        else if (saturation < 0.0f) {
            saturation = 0.0f;
        }
        if (brightness > 90.0f) {
            brightness = 90.0f;
        }
        else if (brightness < 40.0f) {
            brightness = 40.0f;
        }
        return colorFromHsv(hue / 359.0F, saturation / 100.0F, brightness / 100.0F);
    }
    
    protected static int hsvToRgb(final float hue, final float saturation, final float brightness) {
        // Quantizes hue to steps of 1/170, so nearby hues collapse to the same value before sector
        // selection.
        final float quantizedHue = (int)(hue * 170.0F) * (1.0F / 170);
        // Quantizes saturation to steps of 1/158; a saturation below 1/158 becomes exactly 0 and
        // takes the gray branch.
        final float quantizedSaturation = 1.0F - (float)(158 - (int)(saturation * 158.0F)) / 158;
        int red;
        int green;
        int blue;
        // With no saturation every channel equals brightness scaled to 0..255, e.g. brightness 0.5
        // gives gray 127.
        if (quantizedSaturation == 0.0F) {
            red = (int)(brightness * 255.0F);
            green = red;
            blue = green;
        }
        else {
            final double scaled = brightness * 255.0;
            double fraction;
            // Only the fractional part of the hue is used, so hue 1.25 and 0.25 pick the same
            // sector; negative hues wrap upward through floor.
            if (quantizedHue >= 0.0F) {
                fraction = quantizedHue - (int) quantizedHue;
            }
            else {
                final double hueValue = quantizedHue;
                fraction = hueValue - Math.floor(hueValue);
            }
            // Six sectors of 60 degrees each; offset is the position inside the sector, from 0 up
            // to just below 1.
            final double sector = fraction * 6.0;
            final int sectorIndex = (int) sector;
            final double offset = sector - sectorIndex;
            final double satValue = quantizedSaturation;
            final int top = (int) scaled;
            final int bottom = (int)((1.0 - satValue) * scaled);
            final int falling = (int)((1.0 - satValue * offset) * scaled);
            // Channel values are truncated, not rounded, so a channel can come out one below its
            // exact value.
            final int rising = (int)(scaled * (1.0 - satValue * (1.0 - offset)));
            switch (sectorIndex) {
                case 0: {
                    red = top;
                    green = rising;
                    blue = bottom;
                    break;
                }
                case 1: {
                    red = falling;
                    green = top;
                    blue = bottom;
                    break;
                }
                case 2: {
                    red = bottom;
                    green = top;
                    blue = rising;
                    break;
                }
                case 3: {
                    red = bottom;
                    green = falling;
                    blue = top;
                    break;
                }
                case 4: {
                    red = rising;
                    green = bottom;
                    blue = top;
                    break;
                }
                case 5: {
                    red = top;
                    green = bottom;
                    blue = falling;
                    break;
                }
                // Reached only if the sector index leaves 0..5, which the fractional hue keeps
                // from happening for finite input.
                default: {
                    red = 0;
                    green = 0;
                    blue = 0;
                    break;
                }
            }
        }
        // Packs the color as opaque ARGB with alpha forced to 0xFF, red in bits 16-23, green 8-15,
        // blue 0-7.
        return red << 16 | 0xFF000000 | green << 8 | blue << 0;
    }
    
    public static com.android.a.a.d.p.b getMediatorBounds(final ViewController viewController) {
        if (viewController != null && viewController.getMediator() != null) {
            return (com.android.a.a.d.p.b) viewController.getMediator().call(8, null);
        }
        return null;
    }
    
    public static ChartContext findActiveChartOrNull() {
        return findActiveChart(false, false);
    }
    
    /**
     * Returns the chart context for the current selection and records its origin in chartSource;
     * null when none is found.
     */
    public static ChartContext findActiveChart(final boolean excludeLinked, final boolean exclusive) {
        final DoorsDocument document = DocumentRegistry.getActiveBinder();
        ChartContext chartContext = null;
        if (document == null) {
            return null;
        }
        final Workbook workbook = DocumentRegistry.getActiveBinder().getWorkBook();
        if (workbook != null) {
            // Reset for each workbook search so a stale source never outlives a failed lookup.
            chartSource = 0;
            final SheetView sheet = workbook.getSheet();
            final PivotModel activeTable = MainApp.getInstance().getActiveTable();
            // App types 1 and 2 look only at the active mediator's selection; other types search
            // selected objects, then chart sheets, then the active cell.
            if (MainApp.getInstance().getAppType() != 2 && MainApp.getInstance().getAppType() != 1) {
                if (activeTable == null) {
                    return null;
                }
                // In exclusive mode a workbook tracking changes yields no chart.
                if (exclusive && ((Workbook) activeTable.getPivotValue(23, null)).isTrackChangeFlag()) {
                    return null;
                }
                final EditableObject[] selected = ShapeUtils.filterSelectable(((EditorController) activeTable.getPivotValue(21, null)).getSelectedObjects());
                ChartContext embeddedChart;
                // A single selected object of type 3 is taken as an embedded chart; otherwise the
                // chart sheet or the active cell is tried.
                if (selected == null || selected.length != 1 || selected[0].getObjectType() != 3) {
                    if (sheet == null || !sheet.isChartSheet()) {
                        if (sheet != null) {
                            final Object cellValue = workbook.getCellValue(sheet.getSheetIndex(), sheet.getActiveRow(), sheet.getActiveColumn());
                            if (cellValue instanceof ChartElement) {
                                chartContext = ((ChartElement) cellValue).getDrawView();
                                chartSource = 3;
                                return chartContext;
                            }
                        }
                        return chartContext;
                    }
                    final ChartElement chartElement = workbook.getIApplicationChart(sheet.getSheetIndex());
                    if (!(chartElement instanceof ChartElement)) {
                        return chartContext;
                    }
                    final ChartContext sheetChart = chartElement.getDrawView();
                    chartSource = 2;
                    final EditableObject[] chartSelection = ShapeUtils.filterSelectable(sheetChart.getChartMediator().getSelectedObjects());
                    // In exclusive mode a chart sheet counts only when nothing on it is selected,
                    // or when exactly one embedded chart is selected with nothing selected inside
                    // it.
                    if (exclusive) {
                        if (chartSelection == null) {
                            chartContext = sheetChart;
                            return chartContext;
                        }
                        if (chartSelection.length != 1 || chartSelection[0].getObjectType() != 3 || !chartSelection[0].isSolidObject()) {
                            return chartContext;
                        }
                        // A linked embedded object (when excluded) or a non-chart solid falls back
                        // to the sheet's own chart.
                        if (excludeLinked && chartSelection[0].getLinkedObject() != null || !(chartSelection[0].getSolidObject() instanceof ChartElement)) {
                            chartContext = sheetChart;
                            return chartContext;
                        }
                        embeddedChart = ((ChartElement) chartSelection[0].getSolidObject()).getDrawView();
                        chartSource = 1;
                        // Any selection inside the embedded chart, or a linked object, makes the
                        // exclusive lookup give no chart.
                        if (ShapeUtils.filterSelectable(embeddedChart.getChartMediator().getSelectedObjects()) != null
                                || activeTable.getPivotValue(20, null) != null
                                && ((ChartContext) activeTable.getPivotValue(20, null)).getChartMediator().isObjectSelect()
                                || chartSelection[0].getLinkedObject() != null) {
                            return chartContext;
                        }
                    }
                    else {
                        if (chartSelection == null || chartSelection.length != 1 || chartSelection[0].getObjectType() != 3 || !chartSelection[0].isSolidObject()
                                || excludeLinked && chartSelection[0].getLinkedObject() != null || !(chartSelection[0].getSolidObject() instanceof ChartElement)) {
                            chartContext = sheetChart;
                            return chartContext;
                        }
                        embeddedChart = ((ChartElement) chartSelection[0].getSolidObject()).getDrawView();
                        chartSource = 1;
                    }
                }
                else {
                    if (!selected[0].isSolidObject() || !(selected[0].getSolidObject() instanceof ChartElement)) {
                        return chartContext;
                    }
                    embeddedChart = ((ChartElement) selected[0].getSolidObject()).getDrawView();
                    chartSource = 1;
                    // Exclusive mode rejects an embedded chart that has inner selections, an
                    // editor-level object selection or a link.
                    if (exclusive && (ShapeUtils.filterSelectable(embeddedChart.getChartMediator().getSelectedObjects()) != null
                            || ((EditorController) activeTable.getPivotValue(21, null)).isObjectSelect() || selected[0].getLinkedObject() != null)) {
                        return chartContext;
                    }
                }
                chartContext = embeddedChart;
            }
            else {
                final EditableObject[] selected = LayoutHelper.getSelectableObjects(MainApp.getInstance().getActiveMediator().getSelectedObjects());
                if (selected != null && selected.length == 1 && (selected[0].getObjectType() == 3 || selected[0].getObjectType() == 14)
                        && selected[0].isSolidObject() && selected[0].getSolidObject() instanceof ChartObject) {
                    chartContext = ((ChartObject) selected[0].getSolidObject()).getDrawView();
                }
            }
        }
        return chartContext;
    }
    
    public static boolean hasChartShapeSelection() {
        boolean hasSelection = false;
        final ChartContext chartContext = findActiveChart(false, false);
        if (chartContext != null) {
            final EditModel chartShapeModel = chartContext.getChartShapeModel();
            if (chartShapeModel != null && chartShapeModel.getCurrentObjects() != null) {
                hasSelection = true;
            }
        }
        return hasSelection;
    }
    
    public static String chartLabel(EditableObject filterSelectable) {
        // A grouped object is first swapped for the first selectable object found inside it.
        if (filterSelectable.isGrouped()) {
            filterSelectable = ShapeUtils.filterSelectable(new EditableObject[] { filterSelectable })[0];
        }
        String s;
        // Auto-named objects get the first word of their name plus their number, written back,
        // e.g. "Chart 3 old" with number 5 becomes "Chart 5".
        if (filterSelectable.isAutoNamed()) {
            s = firstWord(filterSelectable.getName()) + " " + filterSelectable.getNumber();
            filterSelectable.setName(s);
        }
        else {
            s = filterSelectable.getName();
        }
        return s;
    }
    
    /**
     * Fills the rectangle with the largest 200x120-point (plus 10 pixels) aspect box that fits in
     * the view less the margin, centered, inset 5 pixels on each side. Always returns 1.
     */
    public static float fitChartToView(final com.android.a.a.ae rect2, final PivotModel pivotModel, final boolean skip) {
        if (rect2 != null && pivotModel != null && !skip) {
            final View view = (View) pivotModel;
            final int height = view.getHeight();
            final int width = view.getWidth();
            // The value for key 12 is passed as the default for key 50.
            final int margin = (Integer) pivotModel.getPivotValue(50, (Integer) pivotModel.getPivotValue(12, null));
            final float chartWidth = MeasureUtil.pixelsPerPoint * 200.0f + 10.0f;
            final float chartHeight = MeasureUtil.pixelsPerPoint * 120.0f + 10.0f;
            int fitHeight = height - margin;
            final double heightValue = chartHeight;
            final double heightRatio = fitHeight * 1.0 / heightValue;
            int fitWidth = width - margin;
            final double widthValue = chartWidth;
            final double widthRatio = fitWidth * 1.0 / widthValue;
            int left = 0;
            int top;
            // The tighter ratio wins; the other dimension is scaled to keep the aspect and the
            // spare space is split evenly.
            if (heightRatio <= widthRatio) {
                fitWidth = (int)(heightRatio * widthValue);
                left = (width - fitWidth - margin) / 2;
                top = 0;
            }
            else {
                fitHeight = (int)(widthRatio * heightValue);
                top = (height - fitHeight - margin) / 2;
            }
            rect2.a = left + 5;
            rect2.b = top + 5;
            rect2.c = fitWidth - 10;
            rect2.d = fitHeight - 10;
        }
        return 1.0f;
    }
    
    public static CharStyle createChartStyle(final FormatAttributes formatAttributes) {
        if (formatAttributes == null) {
            return null;
        }
        final CharStyle charStyle = new CharStyle();
        charStyle.underline = (byte) formatAttributes.getColumnIndexRaw(); // choice: the column index slot holds the underline type (first-commit twin ChartXmlReader.loadFontStyle: setColumnIndex(underline format))
        charStyle.color = formatAttributes.getFontColorValue(); // choice: the underline colour (fontColor slot, as FindUtility.getFontAttrInfo reads it) goes into CharStyle's one colour slot, which the painters draw the lines with
        byte lineType;
        // Each pair of style flags maps to one byte code, the first flag taking precedence over
        // the second.
        if (formatAttributes.getLineStyle() > 0) {
            lineType = 1;
        }
        else if (formatAttributes.getFillStyle() > 0) {
            lineType = 2;
        }
        else {
            lineType = 0;
        }
        charStyle.strike = lineType; // choice: line/fill style are the single/double strike pair (ChartXmlReader.loadFontStyle, underlineStyles none/single/double); strike 1 single, 2 double
        byte shadowType;
        if (formatAttributes.getShadowType() > 0) {
            shadowType = 1;
        }
        else if (formatAttributes.getOutlineStyle() > 0) {
            shadowType = 2;
        }
        else {
            shadowType = 0;
        }
        charStyle.strikeMode = shadowType; // choice: shadow type/outline style are the sup/sub pair (ChartXmlReader.loadFontStyle, superscriptStyles); strikeMode 1 superscript, 2 subscript
        charStyle.shadow = formatAttributes.getAlignStyle() > 0; // choice: the align style slot is the text shadow flag (first-commit FindUtility:718 reads getAlignStyle as 阴影 for setShadow); CharStyle.shadow is the shadow FontGraphics draws
        byte wrapType;
        if (formatAttributes.getWrapStyle() > 0) {
            wrapType = 2;
        }
        else if (formatAttributes.getTabStyle() > 0) {
            wrapType = 3;
        }
        else {
            wrapType = 0;
        }
        charStyle.effectType = wrapType; // choice: wrap/tab style are the emboss/engrave pair (ChartXmlReader.loadFontStyle, reliefEffects); effectType 2 emboss, 3 engrave
        byte bulletType;
        if (formatAttributes.getBulletStyle() > 0) {
            bulletType = 1;
        }
        else if (formatAttributes.getNumberStyle() > 0) {
            bulletType = 2;
        }
        else {
            bulletType = 0;
        }
        charStyle.smallCaps = bulletType; // choice: bullet/number style are the small-caps/capital pair (ChartXmlReader.loadFontStyle, capitalizationStyles); smallCaps 1 small caps as FontGraphics draws it
        return charStyle;
    }
    
    /**
     * Returns the text before the first space, or the whole string if there is none; a null string
     * throws.
     */
    public static String firstWord(final String s) {
        if (s.indexOf(" ") < 0) {
            return s;
        }
        return s.substring(0, s.indexOf(" "));
    }
    
    /**
     * Inserts line breaks at the offsets from index 2 onward and always ends with a line break;
     * null input gives an empty string. Uses the shared buffer, so calls must not overlap.
     */
    public static String wrapText(final String s, final float[] breaks) {
        if (s == null || breaks == null) {
            return "";
        }
        if (s.length() == 0 || breaks.length < 3) {
            return s;
        }
        final int length = s.length();
        final StringBuffer sharedBuffer = ChartUtils.sharedBuffer;
        sharedBuffer.setLength(0);
        // The last offset also cuts off the text; an offset outside 1..length keeps the whole
        // string.
        final int end = (int) breaks[breaks.length - 1];
        if (end > 0 && end <= s.length()) {
            sharedBuffer.append(s.substring(0, end));
        }
        else {
            sharedBuffer.append(s);
        }
        // Working from the highest offset down keeps the lower offsets valid after each insertion.
        for (int i = breaks.length - 1; i > 1; --i) {
            final int breakAt = (int) breaks[i];
            final int previous = breakAt - 1;
            if (previous < 0 || previous >= s.length()) {
                continue;
            }
            final char previousChar = s.charAt(previous);
            // No break is added at or past the end, or just after an existing line break.
            if (breakAt >= length || previousChar == '\n' || previousChar == '\r') {
                continue;
            }
            sharedBuffer.insert(breakAt, '\n');
        }
        final String text = sharedBuffer.toString();
        // The text is not empty here, since the empty string returned earlier.
        final char lastChar = text.charAt(text.length() - 1);
        String result;
        if (lastChar == '\n' || lastChar == '\r') {
            result = text;
        }
        else {
            result = text + "\n";
        }
        return result;
    }
    
    /**
     * Flags every embedded chart in the record as changed in data and layout so it is rebuilt.
     */
    public static final void refreshCharts(final DoorsRecord doorsRecord, final int index) {
        for (int count = doorsRecord.rowLength(index), i = 0; i < count; ++i) {
            final EditableObject editableObject = (EditableObject)doorsRecord.getObject(index, i);
            if (editableObject != null && editableObject.isSolidObject() && editableObject.getObjectType() == 3) {
                final SolidObjectEditor solidObject = editableObject.getSolidObject();
                if (solidObject != null && solidObject instanceof ChartElement) {
                    final ChartElement chartElement = (ChartElement)solidObject;
                    chartElement.setDataChanged(true);
                    chartElement.setLayoutChanged(true);
                }
            }
        }
    }
    
    public static void beginChartEdit(final EditableObject editableObject, final ChartElement chartElement, final ViewController viewController, final com.android.a.a.d.n doublePoint) {
        // Editing starts only when this setting returns true.
        if (!AppSettings.isReadOnlyDoc()) {
            return;
        }
        if (chartElement == null) {
            return;
        }
        if (chartElement.isEditing()) {
            return;
        }
        final com.android.a.a.d.p bounds = editableObject.getOutlineShape().getBounds2D();
        chartElement.setEditMode(true);
        final double viewScale = viewController.getViewScale();
        com.android.a.a.d.n viewLocation;
        if (doublePoint == null) {
            viewLocation = viewController.getViewLocation();
        }
        else {
            viewLocation = doublePoint;
        }
        // Vertical scale is the view scale divided by the width-height ratio, so x and y can scale
        // differently.
        final float heightScale = (float)(viewScale / viewController.getWHScale());
        final double x = bounds.getX() * viewScale + viewLocation.getX();
        final double y = bounds.getY() * heightScale + viewLocation.getY();
        final double width = bounds.getWidth() * viewScale;
        final double height = bounds.getHeight() * heightScale;
        // Kept in the shared editBounds so the bounds in view coordinates outlast this call.
        ChartUtils.editBounds.setRect(x, y, width, height);
        final ChartContext chartContext = chartElement.getDrawView();
        if (chartContext != null) {
            chartContext.setWidthScale((float)viewScale);
            chartContext.setHeightScale(heightScale);
        }
        chartElement.beginEdit(viewController.getComponent(), (float)x, (float)y, (float)width, (float)height, 0.0, (float)viewScale);
    }
    
    public static void refreshActiveTable() {
        final PivotModel activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable != null) {
            activeTable.getPivotValue(41, null);
            ((View)activeTable).postInvalidate();
        }
    }
    
    public static final void setEditingEnabled(final boolean editingEnabled) {
        ChartUtils.editingEnabled = editingEnabled;
    }
    
    public static final boolean isEditingEnabled() {
        return ChartUtils.editingEnabled;
    }
    
    public static boolean isChartRangeSelected(final DoorsRecord doorsRecord, final int index, final LinkAttr linkAttr) {
        boolean selected = false;
        final int flags = AttrHelper.getIntAttr(doorsRecord, index, 196608, -197);
        // Bit 0 of the record attribute must be set before anything else is checked.
        if (!((flags & 0x1) == 0x1 == true)) {
            return false;
        }
        final int options = AttrKit.getInt(linkAttr.getOthers(), 16240);
        // Bit 2 of the options selects the clip item path; Integer.MAX_VALUE marks a missing
        // value.
        if (options != Integer.MAX_VALUE && (options >> 2 & 0x1) != 0x0) {
            final int arrayIndex = AttrHelper.getIntAttr(doorsRecord, index, 196608, 16210);
            final int itemIndex = AttrKit.getInt(linkAttr.getOthers(), 16238);
            if (arrayIndex != -1 && itemIndex != Integer.MAX_VALUE) {
                final Object[] items = doorsRecord.getRow(arrayIndex);
                if (items != null && itemIndex >= 0 && itemIndex < items.length && items[itemIndex] != null) {
                    selected = rangeHasSelection(doorsRecord, (ClipItemAttr)items[itemIndex]);
                }
                return selected;
            }
        }
        return false;
    }
    
    /**
     * True when every range in the clip item is hidden on its sheet; a missing book, sheet or
     * range array gives false.
     */
    public static boolean rangeHasSelection(final DoorsRecord doorsRecord, final ClipItemAttr clipItemAttr) {
        final String bookName = clipItemAttr.getText();
        if (bookName == null || bookName.length() == 0 || DocumentRegistry.findBinder(bookName) == null) {
            return false;
        }
        final Workbook workbook = DocumentRegistry.findBinder(bookName).getWorkBook();
        if (workbook == null || (clipItemAttr.getFlags() & 393216) != 0x0 || clipItemAttr.getIndex() < 0) {
            return false;
        }
        final SheetView sheet = workbook.getSheet(clipItemAttr.getIndex());
        if (sheet == null) {
            return false;
        }
        final int[] startRows = clipItemAttr.getSizes();
        final int[] startColumns = clipItemAttr.getPositions();
        final int[] endRows = clipItemAttr.getOffsets();
        final int[] endColumns = clipItemAttr.getMargins();
        if (startRows == null || startColumns == null || endRows == null || endColumns == null) {
            return false;
        }
        if (startRows.length == 0) {
            return false;
        }
        // Only the first range decides the direction for all: one row means a hidden row hides it,
        // otherwise every column must be hidden; the transposed rule applies to multi-row ranges.
        final boolean singleRow = startRows[0] == endRows[0];
        final int length = startRows.length;
        if (singleRow) {
            for (int i = 0; i < length; ++i) {
                final int startRow = startRows[i];
                int column = startColumns[i];
                final int endRow = endRows[i];
                final int endColumn = endColumns[i];
                if (sheet.isRowHidden(startRow)) {
                    return true;
                }
                for (; column <= endColumn; column++) {
                    if (!sheet.isColumnVisible(column)) {
                        return false;
                    }
                }
            }
        }
        else {
            for (int i = 0; i < length; ++i) {
                int row = startRows[i];
                final int startColumn = startColumns[i];
                final int endRow = endRows[i];
                final int endColumn = endColumns[i];
                if (sheet.isColumnVisible(startColumn)) {
                    return true;
                }
                for (; row <= endRow; row++) {
                    if (!sheet.isRowHidden(row)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    public static EditableObject createChartSheet(final DoorsDocument docs, final String[] array) {
    	EditableObject ret = null;
    	// Needs exactly one name; it is replaced in the array with the name actually given to the
    	// sheet.
    	if (docs != null && array != null && array.length == 1)
    	{
    	Workbook workbook = docs.getWorkBook();
        boolean tag = false;
        // A document without a workbook gets one built by reflection, and its first sheet takes
        // the name plus "1".
        if (workbook == null) {
            tag = true;
        }
        String string;
        if (tag) {
            string = array[0] + "1";
        }
        else {
            string = workbook.getChartSheetName(array[0]);
        }
        if (tag) {
        	ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[] { docs, Integer.valueOf(1) });
        }
        workbook = docs.getWorkBook();
        // A protected book structure stops here with a message and null.
        if (workbook.isProtectBookStructure()) {
        	MessageDialog.showOnUiThread("w11414");
            return ret;
        }
        SheetView defSheet;
        if (tag) {
            defSheet = workbook.getSheet();
        }
        else {
            defSheet = workbook.addDefSheet();
        }
        workbook.setSheetName(defSheet, string);
        workbook.fireEvents(2097152L);
        array[0] = string;
        final String[] quarters = ChartDialogConstantsObj.QUARTERS;
        final String[] way = ChartDialogConstantsObj.WAY;
        final int[][] array2 = { { 35, 78, 71, 75 }, { 30, 28, 83, 73 }, { 38, 64, 70, 60 } };
        final int length = way.length;
        final int length2 = quarters.length;
        // Loops run one past each array length: row 0 and column 0 hold the labels, cell (0,0)
        // stays null, and the rest take the fixed sample values.
        for (int i = 0; i <= length; ++i) {
            for (int j = 0; j <= length2; ++j) {
                Object value = null;
                if (i != 0 && j != 0) {
                    value = Long.valueOf(array2[i - 1][j - 1]);
                }
                else if (i > 0) {
                    value = way[i - 1];
                }
                else if (j > 0) {
                    value = quarters[j - 1];
                }
                defSheet.setCellValue2(i, j, value, 1);
            }
        }
        final Vector<CellRange> dataRange = new Vector<CellRange>();
        // The data range covers the labels and the values, rows 0..length and columns 0..length2.
        dataRange.addElement(new CellRange(0, 0, length, length2));
        final ChartFactory chartFactory = (ChartFactory)ReflectionHelper.createInstanceWithArgs("emo.chart.edit.ChartEditor", new Object[] { defSheet, Boolean.valueOf(true), Boolean.valueOf(false), null });
        EditableObject createChart = chartFactory.createChart(dataRange);
        ret = createChart;
    	}
        return ret;
    }
    
    public static EditableObject buildChartFromRange(final DoorsRecord docs, final SheetView sheet, final int n) {
        final String[] quarters = ChartDialogConstantsObj.QUARTERS;
        final String[] way = ChartDialogConstantsObj.WAY;
        final int[][] array = { { 35, 78, 71, 75 }, { 30, 28, 83, 73 }, { 38, 64, 70, 60 } };
        final int length = way.length;
        final int length2 = quarters.length;
        for (int i = 0; i <= length; ++i) {
            for (int j = 0; j <= length2; ++j) {
                Object value = null;
                if (i != 0 && j != 0) {
                    value = Long.valueOf(array[i - 1][j - 1]);
                }
                else if (i > 0) {
                    value = way[i - 1];
                }
                else if (j > 0) {
                    value = quarters[j - 1];
                }
                sheet.setCellValue2(i, j, value, 1);
            }
        }
        final Vector<CellRange> dataRange = new Vector<CellRange>();
        dataRange.addElement(new CellRange(0, 0, length, length2));
        final ChartEditor builder = new ChartEditor(sheet, true, false, null);
        EditableObject create;
        // Positioned sheets place the chart at the first anchor; a record, when present, receives
        // the chart.
        if (sheet.isPositioned()) {
            final int anchorX = sheet.getAnchorX(0);
            if (docs != null) {
                create = builder.createChartAt(docs, dataRange, anchorX, sheet.getAnchorY(0), n);
            }
            else {
                create = builder.createChart(dataRange, anchorX, sheet.getAnchorY(0), n);
            }
        }
        else {
            create = builder.createChart(dataRange);
        }
        return create;
    }
    
    public static EditableObject buildChart(final SheetView sheetView, final int n) {
        return buildChartFromRange(null, sheetView, n);
    }

    /** The sample chart of type n on the sheet's data (see buildChart); null when the sheet holds no cells. */
    public static EditableObject createChart(final emo.book.model.Sheet sheet, final int n) {
        return sheet instanceof SheetView ? buildChart((SheetView) sheet, n) : null;
    }

    // ---- Drawing and data-table helpers of the chart views (VChart, VChartArea, VLegend, VTitle,
    // VTrendLine, DataLabelBase). Where emo.chart.pie.ChartUtils already does the job, these pass
    // the call on to it under the name and argument order its callers use.

    /** The attribute table of the chart's record, or null. */
    private static app.doors.AttributeTable chartAttributes(final DoorsRecord sheet) {
        return sheet != null && sheet.getParent() != null ? sheet.getParent().getAttributeTable() : null;
    }

    /**
     * Fills a chart part (a rectangle or shape) with its fill format fillIndex, or with paint when
     * the caller built one (see emo.chart.pie.ChartUtils.fillShape); attributes null takes the
     * table of the chart's record. sheetChart (a chart sheet) leaves the fill as the format gives it.
     */
    public static void drawFill(final DoorsRecord sheet, final int index, final int fillIndex, final com.android.a.a.p g,
                                final com.android.a.a.ag shape, final int kind, final int line, final int effect,
                                final int fillType, final com.android.a.a.aa paint, final app.doors.AttributeTable attributes,
                                final boolean print, final int colorMode, final boolean tilted, final boolean sheetChart) {
        // Mode -1 takes the automatic colour from the fixed palette, as fillAreaWithAttr does.
        emo.chart.pie.ChartUtils.fillShape(sheet, index, fillIndex, g, shape, kind, line, effect, fillType, paint,
                attributes != null ? attributes : chartAttributes(sheet), print, colorMode, tilted, 0, 0, -1, 0);
    }

    /** Fills the rectangle (x, y, w, h) with the fill format fillIndex (see pie ChartUtils.fillRectWithAttr). */
    public static void drawFillRect(final DoorsRecord sheet, final int index, final int fillIndex, final com.android.a.a.p g,
                                    final float x, final float y, final float w, final float h, final int fillType,
                                    final boolean print, final int colorMode, final boolean validType, final boolean keyFlag,
                                    final boolean tilted, final int count, final int style, final int mode, final int theme,
                                    final com.android.a.a.aa paint) {
        emo.chart.pie.ChartUtils.fillRectWithAttr(sheet, index, fillIndex, g, x, y, w, h, fillType, print, colorMode,
                validType, keyFlag, tilted, count, style, mode, theme, paint);
    }

    /** The colour of a drop shadow; colour mode 2 (black and white) draws it black. */
    private static com.android.a.a.g shadowColor(final int colorMode) {
        // A choice: no file names the shadow colour of a chart part; mid grey is used.
        return colorMode == 2 ? com.android.a.a.g.j : com.android.a.a.g.e;
    }

    /**
     * Draws the drop shadow of the chart area (x, y, w, h): the same box moved right and down by
     * offset pixels, with rounded corners of diameter arc when arc is not below 0. side is the
     * shadow's side; the callers only use 2, the lower right.
     */
    public static void drawShadow(final DoorsRecord sheet, final com.android.a.a.p g, final int x, final int y,
                                  final int w, final int h, final int arc, final int side, final int offset,
                                  final int colorMode) {
        if (g == null || w <= 0 || h <= 0 || offset <= 0) {
            return;
        }
        final com.android.a.a.g oldColor = g.getColor();
        g.setColor(shadowColor(colorMode));
        if (arc >= 0) {
            g.fillRoundRect(x + offset, y + offset, w, h, arc, arc);
        } else {
            g.fillRect(x + offset, y + offset, w, h);
        }
        g.setColor(oldColor);
    }

    /** Draws the drop shadow of a title or label frame rect (see drawShadow above). */
    public static void drawShadow(final com.android.a.a.q g, final com.android.a.a.ae rect, final int side,
                                  final int offset, final int colorMode) {
        if (rect != null) {
            drawShadow(null, g, rect.a, rect.b, rect.c, rect.d, -1, side, offset, colorMode);
        }
    }

    /**
     * The automatic frame of the data table, (x, y, w, h) in device pixels: the automatic outline
     * (see pie ChartUtils.drawDefaultOutline). chartStyle, scheme and element name the line as in
     * pie ChartUtils.drawLine, which draws automatic lines the same way.
     */
    public static void drawRect(final boolean whole, final com.android.a.a.p g, final int x, final int y, final int w,
                                final int h, final boolean print, final float scale, final int colorMode,
                                final int chartStyle, final int scheme, final int element) {
        emo.chart.pie.ChartUtils.drawDefaultOutline(g, new com.android.a.a.d.p.a(x, y, w, h), 1.0F, colorMode);
    }

    /** The frame (x, y, w, h) of chart part part with its line format lineIndex (see strokeRectWithAttr). */
    public static void drawStyledRect(final DoorsRecord sheet, final int part, final int lineIndex, final com.android.a.a.p g,
                                      final int x, final int y, final int w, final int h, final int kind,
                                      final boolean print, final int colorMode, final float scale) {
        emo.chart.pie.ChartUtils.strokeRectWithAttr(true, sheet, part, lineIndex, g, x, y, w, h, -1.0F, -1, null, kind,
                print, colorMode, scale);
    }

    /** A trend line path in its line format lineIndex; kind below 0 reads the line type from the format. */
    public static void drawLinePath(final DoorsRecord sheet, final int part, final int lineIndex, final com.android.a.a.p g,
                                    final com.android.a.a.ag shape, final boolean print, final int colorMode, final int kind,
                                    final int backColor, final int chartShow, final int pattern, final int backPattern,
                                    final float scale) {
        final int lineKind = kind >= 0 ? kind : emo.chart.pie.ChartUtils.getLineType(sheet, lineIndex);
        emo.chart.pie.ChartUtils.drawOutline(sheet, lineIndex, g, shape, -1.0F, -1, null, lineKind, print, colorMode, scale);
    }

    /** An automatic trend line path, in the pattern colour when one is given, else as the automatic outline. */
    public static void drawPatternPath(final com.android.a.a.p g, final com.android.a.a.ag shape, final float scale,
                                       final int colorMode, final int backPattern, final com.android.a.a.g color) {
        if (color == null) {
            emo.chart.pie.ChartUtils.drawDefaultOutline(g, shape, scale, colorMode);
        } else {
            emo.chart.pie.ChartUtils.strokeShape(g, shape, scale, colorMode, color, 1.0F, 0);
        }
    }

    /**
     * The position of series among the drawn series, which picks its pattern colour (see
     * PieLabelUtil.getPatternColor). last is the last series index; backColor, chartShow and
     * pattern are the chart's colour attributes 16432, 196608 and 16629.
     */
    public static int getDrawIndex(final int series, final int last, final int backColor, final int chartShow,
                                   final int pattern) {
        // A choice: no file shows how the colour attributes move the index, so series past the
        // last one wrap round.
        return last >= 0 && series > last ? series % (last + 1) : series;
    }

    /** Fills shape with the fill format fillIndex, or the automatic colour of index (see pie ChartUtils.fillShape). */
    public static void fillShapeWithAttr(final DoorsRecord sheet, final int index, final int fillIndex,
                                         final com.android.a.a.p g, final com.android.a.a.ag shape,
                                         final com.android.a.a.aa paint, final app.doors.AttributeTable attributes,
                                         final int fillType, final boolean print, final int colorMode, final int count,
                                         final int style, final int mode, final int theme) {
        emo.chart.pie.ChartUtils.fillShape(sheet, index, fillIndex, g, shape, paint,
                attributes != null ? attributes : chartAttributes(sheet), fillType, print, colorMode, count, style,
                mode, theme);
    }

    /** Strokes shape with the line format lineIndex, its type read from the format (see pie ChartUtils.drawOutline). */
    public static void strokeShapeWithAttr(final DoorsRecord sheet, final int lineIndex, final com.android.a.a.p g,
                                           final com.android.a.a.ag shape, final boolean print, final int colorMode,
                                           final float scale) {
        emo.chart.pie.ChartUtils.drawOutline(sheet, lineIndex, g, shape, -1.0F, -1, null,
                emo.chart.pie.ChartUtils.getLineType(sheet, lineIndex), print, colorMode, scale);
    }

    /**
     * A legend-key line from (x1, y1) to (x2, y2) in device pixels with the line format lineIndex;
     * width, style, color and kind override the format where set (below 0 or null keeps it).
     */
    public static void drawLineWithAttr(final boolean whole, final DoorsRecord sheet, final int index, final int lineIndex,
                                        final com.android.a.a.p g, final int x1, final int y1, final int x2, final int y2,
                                        final float width, final int style, final com.android.a.a.g color, final int kind,
                                        final boolean print, final int colorMode, final int count, final int colorStyle,
                                        final int mode, final int theme, final float scale) {
        final int lineKind = kind >= 0 ? kind : emo.chart.pie.ChartUtils.getLineType(sheet, lineIndex);
        emo.chart.pie.ChartUtils.drawOutline(sheet, lineIndex, g,
                emo.chart.pie.ChartUtils.createLine(x1, y1, x2, y2), width, style, color, lineKind, print, colorMode, scale);
    }

    /** Fills and outlines a square marker of side size * scale centred on (x, y). */
    private static void paintMarker(final com.android.a.a.p g, final int x, final int y, final int size, final float scale,
                                    final com.android.a.a.aa fill, final int colorMode) {
        if (g == null || size <= 0) {
            return;
        }
        // A choice: the marker shape is not known to any file here; a square is drawn.
        final float side = size * (scale > 0 ? scale : 1.0F);
        final com.android.a.a.d.p.a box = new com.android.a.a.d.p.a(x - side / 2.0F, y - side / 2.0F, side, side);
        if (fill instanceof com.android.a.a.g || fill == null) {
            emo.chart.pie.ChartUtils.fillShape(g, box, (com.android.a.a.g) fill, colorMode);
        } else if (g instanceof com.android.a.a.q) {
            final com.android.a.a.q g2 = (com.android.a.a.q) g;
            final com.android.a.a.aa oldPaint = g2.getPaint();
            g2.setPaint(fill);
            g2.fill(box);
            g2.setPaint(oldPaint);
        }
        emo.chart.pie.ChartUtils.drawDefaultOutline(g, box, 1.0F, colorMode);
    }

    /** The automatic marker of series index: its automatic colour (see pie ChartUtils.getAutoColor). */
    public static void drawMarker(final int index, final com.android.a.a.p g, final int x, final int y, final int size,
                                  final float scale, final int colorMode, final int count, final int style,
                                  final int mode, final int theme, final int chartStyle, final boolean auto) {
        paintMarker(g, x, y, size, scale,
                emo.chart.pie.ChartUtils.getSeriesColor(index, count, style, mode, theme), colorMode);
    }

    /**
     * A marker with its marker format markerIndex (a record of kind 268435490): the fill of the
     * format, or the automatic colour of series index when the format gives none.
     */
    public static void drawMarkerWithAttr(final DoorsRecord sheet, final int index, final int markerIndex,
                                          final com.android.a.a.p g, final int x, final int y, final boolean print,
                                          final int size, final float scale, final int colorMode, final int count,
                                          final int style, final int mode, final int theme, final int chartStyle) {
        final app.doors.AttributeTable attributes = chartAttributes(sheet);
        final float side = size * (scale > 0 ? scale : 1.0F);
        com.android.a.a.aa fill = null;
        if (attributes != null && markerIndex >= 0 && markerIndex != Integer.MAX_VALUE) {
            fill = FillAttrKit.buildPaint(attributes, 268435490, markerIndex,
                    new com.android.a.a.d.p.a(x - side / 2.0F, y - side / 2.0F, side, side));
        }
        if (fill == null) {
            fill = emo.chart.pie.ChartUtils.getSeriesColor(index, count, style, mode, theme);
        }
        paintMarker(g, x, y, size, scale, fill, colorMode);
    }

    /** Whether a trend line item (series in the high 16 bits) is drawn: 3-D charts draw no trend lines. */
    public static boolean isTrendLineVisible(final DoorsRecord sheet, final int chartIndex, final int item,
                                             final boolean is3D) {
        return !is3D && emo.chart.attr.ChartEditUtil.getDoorsObjectAt(sheet, chartIndex, 851968, item) != null;
    }

    /** The legend text of trend line cur (series in the high 16 bits): the name of its series. */
    public static String getTrendLineText(final emo.chart.control.VChart chart, final int cur) {
        // A choice: no file holds the trend line type names, so the legend shows the series name.
        final String name = chart.getNameValue(cur >> 16);
        return name == null ? "" : name;
    }

    /** value with at most digits decimals and no trailing zeros (see FontSizeUtil.formatNumber). */
    public static String formatNumber(final double value, final int digits) {
        return emo.simpletext.control.FontSizeUtil.formatNumber(Math.max(0, Math.min(15, digits)), value);
    }

    /** text with a line break before each line start after the first, ending with a line break. */
    public static String buildLabel(final String text, final long[] lineStarts) {
        if (text == null) {
            return "";
        }
        final StringBuffer buffer = new StringBuffer(text);
        if (lineStarts != null) {
            // From the last offset down, so the lower offsets stay valid after each insertion.
            for (int i = lineStarts.length - 1; i > 0; i--) {
                final int at = (int) lineStarts[i];
                if (at <= 0 || at >= text.length()) {
                    continue;
                }
                final char previous = text.charAt(at - 1);
                if (previous != '\n' && previous != '\r') {
                    buffer.insert(at, '\n');
                }
            }
        }
        final int n = buffer.length();
        if (n == 0 || (buffer.charAt(n - 1) != '\n' && buffer.charAt(n - 1) != '\r')) {
            buffer.append('\n');
        }
        return buffer.toString();
    }

    // ---- The data table under the plot area.

    /** Whether the data table draws none of its lines (bits 1-3 of attribute -192: rows, columns, frame). */
    public static boolean isLineStyleUnused(final emo.chart.control.VChart chart) {
        return (AttrHelper.getIntAttr(chart.isheet, chart.chartIndex, 393216, -192) & 0xE) == 0;
    }

    /** Whether the table has no text at all. */
    public static boolean isEmpty(final String[][] text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length; i++) {
            if (text[i] == null) {
                continue;
            }
            for (int j = 0; j < text[i].length; j++) {
                if (text[i][j] != null && text[i][j].length() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Width of text in device pixels in font and style. */
    public static int getStringWidth(final String text, final emo.commonkit.font.CompositeFont font,
                                     final emo.commonkit.font.FontFamilyGroup family, final CharStyle style) {
        if (text == null || font == null) {
            return 0;
        }
        return (int) Math.ceil(font.measureString(text, style, true, 0));
    }

    /** The font of text attribute attrIndex of the chart. */
    private static emo.commonkit.font.CompositeFont tableFont(final emo.chart.control.VChart chart, final int attrIndex) {
        return emo.chart.pie.ChartUtils.getFont(attrIndex, chart.isheet);
    }

    /**
     * text broken into lines no wider than width (at least one character a line); sets
     * emo.chart.pie.ChartUtils.lastTextWidth to the widest line, by which the callers centre them.
     */
    public static String[] wrapText(final String text, final int width, final emo.commonkit.font.CompositeFont font,
                                    final emo.commonkit.font.FontFamilyGroup family, final CharStyle style) {
        final Vector<String> lines = new Vector<String>();
        int widest = 0;
        final String s = text == null ? "" : text;
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < s.length(); i++) {
            final char ch = s.charAt(i);
            if (ch == '\n' || ch == '\r') {
                lines.add(s.substring(start, i));
                widest = Math.max(widest, lineWidth);
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            final int w = font == null ? 0 : (int) Math.ceil(font.measureUnicodeChar(ch, style, true, 0));
            if (i > start && width > 0 && lineWidth + w > width) {
                lines.add(s.substring(start, i));
                widest = Math.max(widest, lineWidth);
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        if (start < s.length() || lines.isEmpty()) {
            lines.add(s.substring(Math.min(start, s.length())));
            widest = Math.max(widest, lineWidth);
        }
        emo.chart.pie.ChartUtils.lastTextWidth = widest;
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * A table value cut to the column width, so that it fits on one line; sets
     * emo.chart.pie.ChartUtils.lastTextWidth to its width. format is the value's number format,
     * by which the text was already written.
     */
    public static String formatValueText(final String text, final int format, final int width,
                                         final emo.commonkit.font.CompositeFont font,
                                         final emo.commonkit.font.FontFamilyGroup family, final CharStyle style) {
        final String[] lines = wrapText(text, width, font, family, style);
        final String first = lines.length == 0 ? "" : lines[0];
        emo.chart.pie.ChartUtils.lastTextWidth = getStringWidth(first, font, family, style);
        return first;
    }

    /** Height of a legend key of the table: half the height of its font (as DataLabelBase sizes label keys). */
    public static int getLegendKeyHeight(final emo.chart.control.VChart chart, final int attrIndex) {
        final emo.commonkit.font.CompositeFont font = tableFont(chart, attrIndex);
        return font == null ? 0 : (font.getAscent() + font.getDescent()) / 2;
    }

    /** Width of a legend key: 25 for line charts, else as high as wide (as DataLabelBase sizes label keys). */
    public static int getLegendKeyWidth(final emo.chart.control.VChart chart, final int keyHeight) {
        final int type = chart.getChartType();
        final int subType = chart.getChartSubType();
        if (type == 2 || type == 4 || (type == 7 && subType != 2)) {
            return 25;
        }
        return keyHeight;
    }

    /** The names of the drawn series, in series order. */
    private static String[] seriesNames(final emo.chart.control.VChart chart) {
        final int[] series = chart.getSeriesArray();
        final String[] names = new String[series == null ? 0 : series.length];
        for (int i = 0; i < names.length; i++) {
            final String name = chart.getNameValue(series[i]);
            names[i] = name == null ? "" : name;
        }
        return names;
    }

    /** Width of the series-name column of the table: the widest series name. */
    public static int getTableFontHeight(final emo.chart.control.VChart chart, final int attrIndex,
                                         final emo.commonkit.font.FontFamilyGroup family, final CharStyle style) {
        final emo.commonkit.font.CompositeFont font = tableFont(chart, attrIndex);
        int widest = 0;
        final String[] names = seriesNames(chart);
        for (int i = 0; i < names.length; i++) {
            widest = Math.max(widest, getStringWidth(names[i], font, family, style));
        }
        return widest;
    }

    /**
     * Height of the table's text: one row for the category headers and one per series, each as
     * many lines high as its series name takes when wrapped to nameWidth.
     */
    public static int getTableTextWidth(final emo.chart.control.VChart chart, final int nameWidth, final int attrIndex,
                                        final emo.commonkit.font.FontFamilyGroup family, final CharStyle style) {
        final emo.commonkit.font.CompositeFont font = tableFont(chart, attrIndex);
        if (font == null) {
            return 0;
        }
        final int lineHeight = font.getHeight();
        final String[] names = seriesNames(chart);
        int lines = 1;
        for (int i = 0; i < names.length; i++) {
            lines += wrapText(names[i], nameWidth, font, family, style).length;
        }
        return lines * lineHeight;
    }

    /** Room for the table's lines: one pixel for each row line and the frame. */
    public static int getTableTextSpace(final emo.chart.control.VChart chart, final int attrIndex,
                                        final emo.commonkit.font.FontFamilyGroup family, final CharStyle style) {
        return seriesNames(chart).length + 2;
    }

    /** The category headers of the table, one array of lines a column, wrapped to the column width of rect. */
    public static String[][] layoutColumnTexts(final emo.chart.control.VChart chart, final int attrIndex,
                                               final emo.commonkit.font.FontFamilyGroup family, final CharStyle style,
                                               final com.android.a.a.ae rect) {
        final int columns = chart.getMaxPointNum();
        final String[][] labels = chart.getCategoryLabels();
        final String[][] text = new String[Math.max(columns, 0)][];
        final emo.commonkit.font.CompositeFont font = tableFont(chart, attrIndex);
        // The column width less the 4-pixel inset, as VChartArea lays the columns out.
        final int width = columns > 0 && rect != null ? rect.c / columns - 4 : 0;
        for (int i = 0; i < text.length; i++) {
            final Vector<String> lines = new Vector<String>();
            for (int level = 0; labels != null && level < labels.length; level++) {
                if (labels[level] != null && i < labels[level].length && labels[level][i] != null) {
                    final String[] wrapped = wrapText(labels[level][i], width, font, family, style);
                    for (int j = 0; j < wrapped.length; j++) {
                        lines.add(wrapped[j]);
                    }
                }
            }
            text[i] = lines.toArray(new String[lines.size()]);
        }
        return text;
    }

    /**
     * The series names of the table, one array of lines a series, wrapped to width; sets
     * emo.chart.pie.ChartUtils.lastTextWidth to the widest line of them all.
     */
    public static String[][] layoutSeriesNames(final emo.chart.control.VChart chart, final int width, final int attrIndex,
                                               final emo.commonkit.font.FontFamilyGroup family, final CharStyle style) {
        final emo.commonkit.font.CompositeFont font = tableFont(chart, attrIndex);
        final String[] names = seriesNames(chart);
        final String[][] text = new String[names.length][];
        int widest = 0;
        for (int i = 0; i < names.length; i++) {
            text[i] = wrapText(names[i], width, font, family, style);
            widest = Math.max(widest, emo.chart.pie.ChartUtils.lastTextWidth);
        }
        emo.chart.pie.ChartUtils.lastTextWidth = widest;
        return text;
    }

    /** Whether the table needs no name column left of the values: every series name is empty. */
    public static boolean skipsNameOffset(final emo.chart.control.VChart chart) {
        final String[] names = seriesNames(chart);
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The automatic fill of a legend key: the automatic colour of series index among count for
     * the colour style, mode and theme (see pie ChartUtils.fillAuto); chartStyle and print do not
     * change an automatic colour.
     */
    public static void fillShape(final int index, final com.android.a.a.p g, final com.android.a.a.ag shape,
                                 final int colorMode, final int count, final int style, final int mode, final int theme,
                                 final int chartStyle, final boolean print) {
        emo.chart.pie.ChartUtils.fillAuto(index, g, shape, colorMode, count, style, mode, theme, chartStyle, print);
    }

    /** An outline under a chart style (see pie ChartUtils.drawStyledOutline). */
    public static void strokeShape(final com.android.a.a.p g, final com.android.a.a.ag shape, final float scale,
                                   final int colorMode, final int chartStyle, final com.android.a.a.g color,
                                   final int width, final int lineStyle) {
        emo.chart.pie.ChartUtils.drawStyledOutline(g, shape, scale, colorMode, chartStyle, color, width, lineStyle);
    }

    /**
     * The automatic line of a legend key for series index, from (x1, y1) to (x2, y2) in device
     * pixels: one pixel wide (times scale) in the automatic colour of the series among count (see
     * pie ChartUtils.getAutoColor). chartStyle and chartType do not change an automatic line.
     */
    public static void drawLine(final int index, final com.android.a.a.p g, final int x1, final int y1, final int x2,
                                final int y2, final int colorMode, final int count, final int style, final int mode,
                                final int theme, final int chartStyle, final float scale, final int chartType) {
        emo.chart.pie.ChartUtils.strokeShape(g, emo.chart.pie.ChartUtils.createLine(x1, y1, x2, y2), scale, colorMode,
                emo.chart.pie.ChartUtils.getSeriesColor(index, count, style, mode, theme), 1.0F, 0);
    }

    /**
     * The border of chart part part, the box (x, y, w, h) in device pixels, with rounded corners of
     * diameter arc when arc is above 0, in its line format lineIndex. width, style and color
     * override the format where set (below 0 or null keeps it); kind below 0 reads the line type
     * from the format. An automatic line (type below 1) with a colour is drawn one pixel wide in
     * that colour, as VChart chooses it. element and effect name the line, which the stroke does
     * not change.
     */
    public static void drawLine(final DoorsRecord sheet, final int part, final int lineIndex, final com.android.a.a.p g,
                                final int x, final int y, final int w, final int h, final int arc, final float width,
                                final int style, final com.android.a.a.g color, final int kind, final int element,
                                final int effect, final boolean print, final int colorMode, final float scale) {
        final com.android.a.a.ag box = arc > 0
                ? new com.android.a.a.d.r.a(x, y, w, h, arc, arc)
                : new com.android.a.a.d.p.a(x, y, w, h);
        final int lineKind = kind >= 0 ? kind : emo.chart.pie.ChartUtils.getLineType(sheet, lineIndex);
        if (lineKind < 1 && color != null) {
            emo.chart.pie.ChartUtils.strokeShape(g, box, scale, colorMode, color, width >= 0 ? width : 1.0F,
                    style >= 0 ? style : 0);
            return;
        }
        emo.chart.pie.ChartUtils.drawOutline(sheet, lineIndex, g, box, width, style, color, lineKind, print, colorMode,
                scale);
    }
}
