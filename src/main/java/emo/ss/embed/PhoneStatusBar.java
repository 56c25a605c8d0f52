/*
 * Shows the inherited statistics as up to three tappable tabs in a phone layout, and copies a
 * tab's bare value to the clipboard when it is tapped. refresh() only posts message 1 to a handler
 * on the main looper. The handler then runs updateTabs, which formats the entries the same way the
 * base class does, fills the tabs and calls updateVisibility to show or hide the bar and trade
 * places with the formula bar. Data arrives through the inherited setCalcData, which stores values
 * and then calls the overridden refresh().
 */
package emo.ss.embed;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;

import emo.book.model.Sheet;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.CellTextInfos;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.format.NumberFormatter2;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.resource.object.view.BarConstantObj;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.selection.CellSelector;
import emo.style.TextStyle;

import java.util.ArrayList;
import java.util.List;

/***
 * 手机模式下状态栏
 */
public class PhoneStatusBar extends StatusBarBase implements View.OnClickListener {

    private TextView tv_status_tab1;
    private TextView tv_status_tab2;
    private TextView tv_status_tab3;
    private Handler refreshHandler;


    private Toast toast;

    public PhoneStatusBar(Context context) {
        super(context);
        // The base constructor has already added valueView as a child. Clearing the children first
        // leaves only the inflated phone layout, so valueView stays as a field but is not on
        // screen.
        removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.phone_status_bar, this, true);
        tv_status_tab1 = findViewById(R.id.tv_status_tab1);
        tv_status_tab2 = findViewById(R.id.tv_status_tab2);
        tv_status_tab3 = findViewById(R.id.tv_status_tab3);
        tv_status_tab1.setOnClickListener(this);
        tv_status_tab2.setOnClickListener(this);
        tv_status_tab3.setOnClickListener(this);

        // The handler is bound to the context's main looper, so updateTabs runs on the UI thread
        // whichever thread calls refresh.
        refreshHandler = new RefreshHandler(context.getMainLooper());
    }

    @SuppressLint("WrongConstant")
    private void updateVisibility(boolean b) {
        // The bar can appear only after file reading has finished; a true request before then is
        // treated as false.
        b = b && MainApp.getInstance().isReadfileEnd();
        int visibility = b ? VISIBLE : GONE;

        setVisibility(visibility);

        SheetView sheetView = MainApp.getInstance().getActiveTable();
        if (sheetView == null) {
            return;
        }
        CellSelector sb = sheetView.getSelectBorder();

        FormulaBarViewInteractive fb = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive();

        // 如果编辑栏隐藏，并且不显示单元格状态，则不更新
        if ((!fb.isShowFormulaBar()) && (!sb.isActive())) {
            return;
        }

        View fbView = fb.getView();
        // The status bar and the formula bar alternate. When the bar is hidden and the formula bar
        // is enabled, the formula bar view is made visible again. When the bar is shown and the
        // formula bar view is also VISIBLE, the formula bar is hidden.
        if (b == false && fb.isShowFormulaBar()) {
            if (fbView.getVisibility() != VISIBLE) {
                fb.setVisible(true);
            }
        } else if (b && fbView.getVisibility() == visibility) {
            fb.setVisible(false);
        }
    }

    @Override
    public void refresh() {
        // Removing any pending message first merges a burst of refresh calls into one updateTabs
        // run.
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessage(1);
    }

    private class RefreshHandler extends Handler {

        RefreshHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // Normal dispatch runs first, then message 1 triggers updateTabs. Any exception thrown
            // there is caught and dropped, so it does not propagate into the looper.
            try {
                super.dispatchMessage(msg);
                if (msg.what == 1) {
                    updateTabs();
                }
            } catch (Exception e){
                //ignore
            }
        }
    }

    /**
     * Entries are visited in the order 0, 1, 2, 4, 3, 5 and so on, and NaN entries are skipped.
     * Entries 1 and 2 keep the plain NumberFormatter2 text. Every other entry is re-rendered with
     * the active cell's format, and is skipped when there is no active table or row. For example,
     * if only entries 1, 2 and 4 are non-NaN and entry 4 renders to visible text, the tabs show 1,
     * 2 and 4 in that order.
     */
    public void updateTabs() {
        valueView.getStyle();

        if (values != null) {
            List<String> captions = new ArrayList<>();
            List<String> valueArr = new ArrayList<>();

            for (int i = 0; i < (values.length); i++) {
                // 第4项与第5项交换显示顺序
                int idx = i == 3 ? 4 : (i == 4 ? 3 : i);
                if (Double.isNaN(values[idx])) {
                    continue;
                }
                String v = NumberFormatter2.format(values[idx]);
                // 其余项按当前单元格的格式显示
                if (idx != 1 && idx != 2) {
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
                    // A rendered text that is only '#' characters after trimming, such as "####",
                    // is dropped. A text that trims to empty is dropped too, because the loop
                    // never finds another character.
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
                // The caption includes the function name, while the tag keeps only the value,
                // which is what onClick copies.
                captions.add(BarConstantObj.FUNC[idx] + ":" + v);
                valueArr.add(v);
            }
            int count = captions.size();
            updateVisibility(count > 0);

            // The first three surviving captions fill the tabs in order. Later captions are not
            // shown, and unused tabs are set to GONE.
            if (count >= 1) {
                tv_status_tab1.setText(captions.get(0));
                tv_status_tab1.setTag(valueArr.get(0));
                tv_status_tab1.setVisibility(VISIBLE);
            } else {
                tv_status_tab1.setVisibility(GONE);
            }

            if (count >= 2) {
                tv_status_tab2.setText(captions.get(1));
                tv_status_tab2.setTag(valueArr.get(1));
                tv_status_tab2.setVisibility(VISIBLE);
            } else {
                tv_status_tab2.setVisibility(GONE);
            }

            if (count >= 3) {
                tv_status_tab3.setText(captions.get(2));
                tv_status_tab3.setTag(valueArr.get(2));
                tv_status_tab3.setVisibility(VISIBLE);
            } else {
                tv_status_tab3.setVisibility(GONE);
            }

        } else {
            updateVisibility(false);
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        /**复制行为**/
        String text = (String) v.getTag();
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            //创建一个新的文本clip对象
            ClipData clip = ClipData.newPlainText(null, text);
            //把clip对象放在剪贴板中
            clipboard.setPrimaryClip(clip);
        }

        // The toast is created on the first tap and the same instance is reused for later taps.
        if (toast == null) {
            toast = Toast.makeText(getContext(), getResources().getText(R.string.yozo_ui_ss_status_bar_copy), Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
