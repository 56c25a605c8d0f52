/*
 * Turns a statistics array or the active cell's value into one line of text in valueView, and
 * keeps a separate status text in statusLabel. setCalcData stores the data and calls refresh. With
 * statistics, refresh lists the non-NaN entries while they fit in the width cached by
 * onLayoutChange; without them, it renders a large cell value in one of three modes. Status
 * strings pass through updateStatus and setBarStatus, which may add a circular-reference or
 * calculation suffix from appendStatusSuffix. refreshBarStatus later strips that suffix and
 * recomputes it. BorderedTextView draws the lines around the labels.
 */
package emo.ss.embed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.a.a.b.b;
import com.android.a.a.j;
import com.android.a.a.k;

import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.CellTextInfos;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.format.NumberFormatter2;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.font.ScaledFontMetrics;
import app.doors.DefaultAttrs;
import emo.doors.settings.AppSettings;
import emo.ebeans.ETimer;
import emo.main.MainApp;
import emo.resource.object.format.CellsConstantsObj;
import emo.resource.object.view.BarConstantObj;
import emo.simpletext.layout.CharStyle;
import emo.ss.beans.selection.CellSelector;
import emo.ss.recalc.FormulaRecalc;
import emo.ss1.attr.CellValueCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;

public class StatusBarBase extends RelativeLayout implements View.OnLayoutChangeListener, b {
    /**
     * Holds the last status given to setBarStatus. It is used to skip unchanged updates and is
     * read back by refreshBarStatus.
     */
    private String barText = "";
    /**
     * This is the view's width, copied in onLayoutChange. It stays 0 before the first layout, so
     * refresh then finds no room for any statistic.
     */
    private int width;
    /**
     * Entries are indexed like BarConstantObj.FUNC, and NaN marks an entry that is not shown. The
     * array is shared with subclasses, set by reference in setCalcData and overwritten with NaN in
     * place by setSum.
     */
    protected double[] values;
    ETimer blinkTimer;
    // 单值显示方式：0 中文数字单位，1 自定义格式，2 特殊格式，-1 不显示
    private int mode;
    /**
     * Field initialisers run after the RelativeLayout constructor has set the context, so
     * createLabel can already call getContext() here. This class never adds these labels as
     * children.
     */
    protected BorderedTextView recordLabel = createLabel("录制");
    protected BorderedTextView revisionLabel = createLabel("修订");
    protected BorderedTextView extLabel = createLabel(" ");
    protected BorderedTextView capsLabel = createLabel(" ");
    protected BorderedTextView numLabel = createLabel(" ");
    protected BorderedTextView scrollLabel = createLabel(" ");
    protected BorderedTextView insertTypeLabel = createLabel(" ");
    protected BorderedTextView decimalLabel = createLabel(" ");
    protected BorderedTextView valueView;
    protected BorderedTextView statusLabel;

    public StatusBarBase(Context context) {
        super(context);
        // decimalLabel is the only label with a top border. Its top line stops at the right line
        // instead of running two pixels past it.
        decimalLabel.setTopBorder(true);
        valueView = createLabel("", false);
        statusLabel = createLabel(" " + "就绪");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        addView(valueView, params);
        addOnLayoutChangeListener(this);
    }

    /**
     * Adds up each character's full width from the metrics of the cached entry font for the given
     * style, truncating each width to int before adding. It then rounds the total to the nearest
     * int.
     */
    private int measureTextWidth(String text, k font) {

        ScaledFontMetrics fmentry = FontCache.getFontInfo(FontCache.getEntryFont(font)); // choice: cached entry font, then its metrics (as FontCache:1333)

        int width = 0;
        CharStyle v = CharStyle.DEFAULT;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            width += (int) fmentry.measureCharFull(ch, v, FontNameUtil.getDefaultTextOnly(), 0);
        }
        return (int) (width * MeasureUtil.scale / MeasureUtil.scale + 0.5);
    }

    private BorderedTextView createLabel(String str) {
        return createLabel(str, true);
    }

    private BorderedTextView createLabel(String str, boolean hasBorder) {
        return new BorderedTextView(getContext(), str, hasBorder);
    }

    /**
     * Rewrites a plain number string with Chinese units. The digits above the last eight of the
     * integer part form an 亿 group, the next four a 万 group, the point becomes 点 and a leading
     * minus becomes 负. s must be non-empty, and value must be the same number, since it decides
     * which groups are zero. Example: "123456789.5" has len 9 and gives "1亿". Its 万 group 2345 is
     * non-zero, giving "1亿2345万". 6789 is also non-zero, giving "1亿2345万6789", and the fraction
     * then adds "点5".
     */
    private String formatWithUnits(String s, double value) {
        boolean negtive = false;
        char c = s.charAt(0);
        if (c == '-') {
            negtive = true;
            s = s.substring(1);
        }
        StringBuilder sb = null;
        int pos = s.indexOf('.');
        int len = pos > 0 ? pos : s.length();
        s = s.replace('.', '点');

        if (len > 8) {
            sb = new StringBuilder(s.substring(0, len - 8)).append('亿');
            // A whole multiple of 10^8 stops after the 亿 group, so "300000000" gives "3亿".
            if (value % 100000000 == 0) {
                return negtive ? ("负" + sb.toString()) : sb.toString();
            }
        }
        if (len > 4) {
            if (sb != null) {
                if ((Math.abs((long) value) - ((Math.abs((long) value) / 100000000) * 100000000)) / 10000 != 0)// 万位段不全为0才显示
                {
                    sb.append(s.substring(len - 8, len - 4));
                    sb.append('万');
                }
            } else {
                // Below 10^8 the leading digits form the 万 group. For example, "50000" gives "5万",
                // and its last four digits are left out because 50000 % 10000 is 0.
                sb = new StringBuilder(s.substring(0, len - 4));
                sb.append('万');
            }
            if (((long) value) % 10000 != 0) {
                sb.append(s.substring(len - 4, len));
            }
            if (pos > 0) {
                sb.append(s.substring(pos));
            }
            s = sb.toString();
        }
        return negtive ? ("负" + s) : s;
    }

    /**
     * Appends twelve spaces and then either "计算", when the vertical bar flag is set, or a
     * circular-reference note for the active cell. It returns null when there is no active table
     * or when the cell state is negative and not -1.
     */
    private String appendStatusSuffix(String barText) {
        SheetView sv = MainApp.getInstance().getActiveTable();
        if (sv == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(barText);
        CellSelector sel = sv.getSelectBorder();
        long status = FormulaRecalc.getCellState(sv.getActiveSheet(),
                sel.getActiveRow(), sel.getActiveColumn());
        if (status >= 0 || status == -1) {
            String loopflag = null;
            if (AppSettings.getVerticalBarFlag()) {
                loopflag = "计算";
            } else {
                if (status >= 0) {
                    // A non-negative state packs a cell: the low 32 bits are the row, and the high
                    // 32 bits are the index passed as both column bounds to formatRange. For
                    // example, (3L << 32) | 7 gives row 7 and index 3. A state of -1 gives the
                    // note without a location.
                    int row = (int) status;
                    int index = (int) (status >> 32);
                    loopflag = "循环引用:" + sv.formatRange(index, row, index, row);
                } else if (status == -1) {
                    loopflag = "循环引用";
                }
            }
            if(loopflag == null) {
                return null;
            }
            sb.append("            ").append(loopflag);
        } else {
            return null;
        }


        return sb.toString();
    }

    /**
     * Only a changed text updates the label. It then starts a non-repeating 400 timer, unless the
     * previous timer is still running.
     */
    private void setBarStatus(String s) {
        if (!s.equals(barText)) {
            barText = s;
            statusLabel.setText(s);
            if (blinkTimer == null || !blinkTimer.isRunning()) {
                blinkTimer = new ETimer(400, this);
                blinkTimer.setRepeating(false);
                blinkTimer.start();
            }
        }
    }

    /**
     * With statistics, entries are appended as "name=value  " in the order 0, 1, 2, 4, 3, 5 and so
     * on. valueText keeps the longest prefix whose measured width still leaves room, and the first
     * entry that leaves no room ends the loop. Without statistics, and with mode not -1, the
     * active cell's value is shown only when 10000 <= |value| < 10^10. So 9999 shows nothing,
     * while 12345 is formatted.
     */
    public void refresh() {
        k fs = valueView.getStyle();
        String valueText = "";
        boolean shouldClear = false;

        int availableWidth = width;
        if (values != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < (values.length); i++) {
                // 第4项与第5项交换显示顺序
                int idx = i == 3 ? 4 : (i == 4 ? 3 : i);
                if (Double.isNaN(values[idx])) {
                    continue;
                }
                String v = NumberFormatter2.format(values[idx]);
                // 其余项按当前单元格的格式显示
                if (idx != 1 && idx != 2) {
                    // Entries other than 1 and 2 use the active cell's format type and text,
                    // falling back to type 0 and "General" when the cell has no style. They are
                    // skipped when there is no active table or row.
                    SheetView sheetView = MainApp.getInstance().getActiveTable();
                    if (sheetView == null || sheetView.getActiveRow() < 0) {
                        continue;
                    }
                    TextStyle style = null;
                    if (sheetView != null) {
                        Sheet sh = sheetView.getActiveSheet();
                        style = sh.getCellStyle(sheetView.getActiveRow(), sheetView.getActiveColumn());
                    }
                    boolean r1c1Flag = false;
                    r1c1Flag = AppSettings.isAllTextShown(sheetView.getModel().getParent());

                    int type = 0x00;
                    if (style != null) {
                        type = style.frameType;
                    }
                    String name = "General";
                    if (style != null) {
                        name = style.frameText;
                    }

                    CellFormatInfo dt = FormatterFactory.renderObjectWithContext(
                            0X00, ConstantPool.internDouble(values[idx]), type, name,
                            CellTextInfos.resolveFont(sheetView.getActiveSheet(), style),
                            CellTextInfos.resolveParagraph(style),
                            5000,
                            r1c1Flag);

                    if (dt != null) {
                        v = dt.getName();
                    }

                    //尝试去掉全是#的格式
                    boolean hasNonReSign = false;
                    // A rendered text made only of '#' characters after trimming, or an empty one,
                    // is skipped.
                    for (int ai = 0; ai < v.trim().length(); ai++) {
                        if (v.trim().charAt(ai) != '#') {
                            hasNonReSign = true;
                            break;
                        }
                    }
                    if (!hasNonReSign) {
                        continue;
                    }

                }
                sb.append(BarConstantObj.FUNC[idx]).append('=').append(v).append("  ");
                String text = sb.toString();
                // availableWidth is what is left after the whole text built so far, not just this
                // entry. It is compared again below with the short status width.
                availableWidth = width - measureTextWidth(text, fs);
                if (availableWidth <= 0) {
                    shouldClear = true;
                    break;
                }
                valueText = text;
            }
        } else if (mode != -1) {
            SheetView sv = MainApp.getInstance().getActiveTable();
            if (sv != null) {
                emo.book.model.SheetView sheet = sv.getActiveSheet();
                double d = CellValueCalc.getValue(sheet, sv.getActiveRow(), sv.getActiveColumn());

                if (!Double.isNaN(d) && Math.abs(d) - 10000 >= 0 && Math.abs(d) - 1E10 < 0) {
                    TextStyle s = new TextStyle();
                    String v = "";
                    int type = 0;
                    boolean r1c1Flag = false;
                    r1c1Flag = AppSettings.isAllTextShown(sv.getModel().getParent());

                    // Mode 0 renders with type 0 and an empty format, then adds units through
                    // formatWithUnits. Mode 1 uses custom format 3 for whole numbers and format 4
                    // otherwise, with type 11. Mode 2 uses special format 3 with type 10. Any
                    // other mode returns without changing valueView.
                    switch (mode) {
                        case 0:
                            break;
                        case 1:
                            v = (d - (int) d) == 0 ? CellsConstantsObj.stringCustom[3] : CellsConstantsObj.stringCustom[4];
                            type = 11;
                            break;
                        case 2:
                            v = CellsConstantsObj.stringSpecialFormat[3];
                            type = 10;
                            break;
                        default:
                            return;
                    }
                    CellFormatInfo dt = FormatterFactory.renderObjectWithContext(
                            0X00, Double.valueOf(d), type, v,
                            CellTextInfos.resolveFont(sheet, s),
                            CellTextInfos.resolveParagraph(s),
                            1000,
                            r1c1Flag);
                    if (dt != null) {
                        valueText = dt.getName();
                    }
                    if (mode == 0) {
                        valueText = formatWithUnits(valueText, d);
                    }
                }
            }
        }
        // The fit check uses the width of a space, the first character of the status and "...".
        // For example, a status of " 就绪" becomes " 就...".
        String statusBarText = statusLabel.getText().toString().trim();
        if (statusBarText.length() > 0) {
            statusBarText = " " + statusBarText.substring(0, 1);
        }
        statusBarText += "...";
        int statusLabelwidth = measureTextWidth(statusBarText, fs);
        // If the statistics overflowed, or the leftover width is narrower than that short status,
        // valueView gets j(1000, 20) and is redrawn. Otherwise its style is reset with null.
        if (shouldClear || availableWidth < statusLabelwidth) {
            valueView.applyStyle(new j(1000, 20));
            valueView.invalidate();
        } else {
            valueView.applyStyle(null);
        }
        valueView.setText(valueText);
    }

    public void setCalcData(int m, double[] values) {
        mode = m;
        this.values = values;
        refresh();
    }

    /**
     * For the input, ready and edit states: if the sheet has an automatic status, ready becomes
     * the filter-mode text, while input and edit return early and keep the old status. Otherwise
     * the circular-reference or calculation suffix is appended when appendStatusSuffix returns
     * one. Every status that is set gets a leading space.
     */
    public void updateStatus(Sheet sheet, String s) {
        if ("输入".equals(s) || "就绪".equals(s) || "编辑".equals(s)) {
            if (sheet != null && CellTextUtil.hasAutoStatus(sheet.getWorkbook(), sheet)) {
                if ("就绪".equals(s)) {
                    s = "“筛选”模式";
                } else {
                    return;
                }
            } else {
                String text = appendStatusSuffix(s);
                if (text != null) {
                    s = text;
                }
            }
        }
        setBarStatus(" " + s);
    }

    @Override
    public void actionPerformed(com.android.a.a.b.a event) {

    }

    /**
     * The revision label turns black only when the active workbook's sheet is tracking and
     * SheetRangeHelper.isUnitEnabled also returns true. A missing table, workbook or sheet leaves
     * it gray.
     */
    public void updateRevisionColor() {
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        boolean traceEnable = false;
        if (sheetView != null) {
            Workbook wb = sheetView.getModel();
            if (wb != null) {
                Sheet sheet = wb.getSheet();
                if (sheet != null && sheet.isTracking()) {
                    //判断修订追踪是否开启
                    traceEnable = SheetRangeHelper.isUnitEnabled(wb);
                }
            }
        }
        revisionLabel.setTextColor(traceEnable ? Color.BLACK : Color.GRAY);
    }


    /**
     * Applies only to an input, ready or edit status. Text from "循环引用" or "计算" onward is cut off
     * and trimmed, then appendStatusSuffix adds the current suffix. When there is no suffix, the
     * stripped text is kept.
     */
    public void refreshBarStatus() {
        if (barText.contains("输入")
                || barText.contains("就绪")
                || barText.contains("编辑")) {
            String loopFlag = barText;
            int index = loopFlag.indexOf("循环引用");
            if (index >= 0) {
                loopFlag = loopFlag.substring(0, index).trim();
            }

            index = loopFlag.indexOf("计算");
            if (index >= 0) {
                loopFlag = loopFlag.substring(0, index).trim();
            }
            String text = appendStatusSuffix(loopFlag);
            if (text != null) {
                setBarStatus(text);
            } else {
                setBarStatus(loopFlag);
            }
        }
    }

    /** Refreshes both the statistics label and the status text. */
    public void refreshAll() {
        refresh();
        refreshBarStatus();
    }

    public void updateDecimalLabel() {
        decimalLabel.setText(AppSettings.isReopenLast() ? "小数定位" : " ");
    }

    public String getExt() {
        return extLabel.getText().toString();
    }

    public String getInsertType() {
        return insertTypeLabel.getText().toString();
    }

    public String getStatus() {
        return statusLabel.getText().toString();
    }

    @Override
    public void onLayoutChange(View v, int left, int top,
                               int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        width = v.getWidth();
    }

    public void setExt(String text) {
        if (text == null) {
            text = "";
        }
        extLabel.setText(text);
    }

    public void setInsertType(String text) {
        insertTypeLabel.setText(text);
    }

    /**
     * k works as a bit set: 1 shows caps, 2 number and 4 scroll, so 3 shows caps and number. Any
     * value outside 0 to 6, including 7 and negatives, shows all three.
     */
    public void setKey(int k) {
        switch (k) {
            case 0:
                capsLabel.setText("");
                numLabel.setText("");
                scrollLabel.setText("");
                break;
            case 1:
                capsLabel.setText("大写");
                numLabel.setText("");
                scrollLabel.setText("");
                break;
            case 2:
                capsLabel.setText("");
                numLabel.setText("数字");
                scrollLabel.setText("");
                break;
            case 3:
                capsLabel.setText("大写");
                numLabel.setText("数字");
                scrollLabel.setText("");
                break;
            case 4:
                capsLabel.setText("");
                numLabel.setText("");
                scrollLabel.setText("滚动");
                break;
            case 5:
                capsLabel.setText("大写");
                numLabel.setText("");
                scrollLabel.setText("滚动");
                break;
            case 6:
                capsLabel.setText("");
                numLabel.setText("数字");
                scrollLabel.setText("滚动");
                break;
            default:
                capsLabel.setText("大写");
                numLabel.setText("数字");
                scrollLabel.setText("滚动");
        }
    }

    /**
     * Passes a null sheet, so the suffix logic applies but the filter-mode check never does.
     */
    public void setStatus(String text) {
        updateStatus(null, text);
    }

    /**
     * Blank or null text resets every statistic to NaN in place and refreshes. Any other text is
     * written straight into valueView, and values is left unchanged.
     */
    public void setSum(String text) {
        if (text == null) {
            text = "";
        }
        if (text.trim().length() == 0) {
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = Double.NaN;
                }
            }
            refresh();
        } else {
            valueView.setText(text);
        }
    }

    public void setVisible(boolean b) {
        setVisibility(b ? VISIBLE : INVISIBLE);
    }

    /**
     * When showBorder is set, draws a white right line and a gray left line and top line inside
     * the padding, then draws the text.
     */
    static class BorderedTextView extends AppCompatTextView {
        Paint borderPaint;
        boolean showBorder;
        boolean topBorder;

        @SuppressLint("Range")
        public BorderedTextView(Context context, String str, boolean showBorder) {
            super(context);
            super.setText(str);
            this.showBorder = showBorder;
            borderPaint = new Paint();
        }

        private com.android.a.a.z getPaddingInsets() {
            return new com.android.a.a.z(super.getPaddingTop(),
                    super.getPaddingBottom(),
                    super.getPaddingLeft(),
                    super.getPaddingRight());
        }

        public k getStyle() {
            return DefaultAttrs.DEFAULT_FONT;
        }

        public void applyStyle(j scaleRangeDim) {

        }

        protected void setTopBorder(boolean topBorder) {
            this.topBorder = topBorder;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (showBorder) {
                com.android.a.a.z insets = getPaddingInsets();
                int leftLine = insets.b;
                int rightLine = getWidth() - insets.d - 2;
                int topLine = insets.a;
                int bottomLine = getHeight() - insets.c;
                borderPaint.setColor(Color.WHITE);
                borderPaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(rightLine, topLine, rightLine, bottomLine, borderPaint);
                borderPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
                canvas.drawLine(leftLine, topLine, leftLine, bottomLine, borderPaint);
                if (topBorder) {
                    canvas.drawLine(leftLine, topLine, rightLine, topLine, borderPaint);
                } else {
                    canvas.drawLine(leftLine, topLine, rightLine + 2, topLine, borderPaint);
                }
            }
            super.onDraw(canvas);
        }
    }

}
