/*
 * Shows a two-condition custom filter dialog for one sheet cell position and passes the result to
 * AutoFilter.applyFilterData. Four buttons each open a popup list. Buttons 1 and 3 list the
 * thirteen compare labels for the first and second operator, and buttons 2 and 4 list entries of
 * values from index 4 onward. The mode field records which button opened the popup and is read by
 * the list adapter and by onItemClick. OK builds a FilterRule from the picked operator indexes,
 * the typed values and the and/or buttons.
 */
package emo.filter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.book.model.Sheet;
import emo.image.ZoomRatio;
import emo.resource.option.CompareStrings;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.model.data.FilterRule;

public class FilterDialog
        extends Dialog
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    AutoFilter model;
    emo.book.model.SheetView target;
    Object anchor;
    int row;
    int column;
    /**
     * 1 to 4 once a popup button is clicked (first operator, first value, second operator, second
     * value), 0 before that.
     */
    private int mode;
    private String[] args;
    private LinearLayout panel;
    private EditText fieldEdit1;
    private EditText fieldEdit2;
    private EditText valueEdit1;
    private EditText valueEdit2;
    private int limit;
    private Dialog popup;
    private TextView[] itemViews;
    /**
     * Indexes into options of the picked operators, 0 until an item is chosen from the matching
     * operator popup.
     */
    private int firstIndex;
    private int secondIndex;
    private String[] options;

    public FilterDialog(Context context, String[] values, emo.book.model.SheetView sheet, AutoFilter autoFilter, Object anchor, int row, int column, FilterRule filterRule) {
        super(context);
        this.model = autoFilter;
        this.target = sheet;
        this.anchor = anchor;
        this.row = row;
        this.column = column;
        // Feature 1 is Window.FEATURE_NO_TITLE; Android requires it to be requested before
        // setContentView.
        this.requestWindowFeature(1);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.args = values;
        // The first four entries of values are not list items, and when the last entry is
        // CompareStrings.noBlankText two more are left off. Example: 12 entries ending in
        // noBlankText give 12 - 4 - 2 = 6 items, values[4] to values[9]. values must not be empty,
        // since its last entry is read.
        this.limit = values.length - 4;
        if (values[values.length - 1].equals(CompareStrings.noBlankText)) {
            this.limit -= 2;
        }

        // The order of this array is the compare code stored in FilterRule, so entries must not be
        // reordered.
        // choice: the thirteen compare codes are the labels compareOperator0 to 12, in that order
        this.options = new String[]{CompareStrings.compareOperator0, CompareStrings.compareOperator1, CompareStrings.compareOperator2, CompareStrings.compareOperator3,
                CompareStrings.compareOperator4, CompareStrings.compareOperator5, CompareStrings.compareOperator6, CompareStrings.compareOperator7,
                CompareStrings.compareOperator8, CompareStrings.compareOperator9, CompareStrings.compareOperator10, CompareStrings.compareOperator11,
                CompareStrings.compareOperator12};
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService("layout_inflater");
        this.panel = (LinearLayout) layoutInflater.inflate(R.layout.a0000_filter_layout, null);
        ((Button) this.panel.findViewById(R.id.a0000_button1)).setOnClickListener(this);
        ((Button) this.panel.findViewById(R.id.a0000_button2)).setOnClickListener(this);
        ((Button) this.panel.findViewById(R.id.a0000_button3)).setOnClickListener(this);
        ((Button) this.panel.findViewById(R.id.a0000_button4)).setOnClickListener(this);
        ((Button) this.panel.findViewById(R.id.a0000_ok)).setOnClickListener(this);
        ((Button) this.panel.findViewById(R.id.a0000_cancel)).setOnClickListener(this);
        ((RadioButton) this.panel.findViewById(R.id.a0000_and)).setOnCheckedChangeListener(this);
        ((RadioButton) this.panel.findViewById(R.id.a0000_or)).setOnCheckedChangeListener(this);
        this.fieldEdit1 = (EditText) this.panel.findViewById(R.id.a0000_textView1);
        this.fieldEdit2 = (EditText) this.panel.findViewById(R.id.a0000_textView2);
        this.valueEdit1 = (EditText) this.panel.findViewById(R.id.a0000_editText1);
        this.valueEdit2 = (EditText) this.panel.findViewById(R.id.a0000_editText2);
        if (filterRule != null) {
            ((RadioButton) this.panel.findViewById(R.id.a0000_and)).setChecked(!filterRule.isAndOrOr());
            ((RadioButton) this.panel.findViewById(R.id.a0000_or)).setChecked(filterRule.isAndOrOr());
            // Stored compare codes index options directly, so they must lie in 0 to 12.
            this.fieldEdit1.setText(this.options[filterRule.getCompare1()]);
            this.valueEdit1.setText(filterRule.getComData1());
            this.fieldEdit2.setText(this.options[filterRule.getCompare2()]);
            this.valueEdit2.setText(filterRule.getComData2());
        }
        this.setContentView(this.panel);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // The dialog is two thirds of the display width, divided before multiplying: 1080 gives
        // 720, while 1000 gives 333 * 2 = 666.
        layoutParams.width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 3 * 2;
        window.setAttributes(layoutParams);
    }

    /**
     * Keeps the two radio buttons opposite. Setting the other button fires this listener again for
     * it, but that call sets this button to the state it already has. CompoundButton does not
     * report an unchanged state, so the exchange stops after one round.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton.getId() == R.id.a0000_and) {
            ((RadioButton) this.panel.findViewById(R.id.a0000_or)).setChecked(!checked);
        } else {
            ((RadioButton) this.panel.findViewById(R.id.a0000_and)).setChecked(!checked);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.a0000_ok) {
            FilterRule filterRule = new FilterRule();
            String text = this.valueEdit1.getText().toString().trim();
            int compare = this.firstIndex;
            // An empty value is replaced by the wildcard
            if (text.length() == 0 && compare >= 7) {
                text = "*";
                // The code is also narrowed by parity: an empty first value with code 8 is stored
                // as 2, with code 7 as 1.
                compare = (compare & 1) == 0 ? 2 : 1;
            }
            filterRule.setCompare1(compare);
            filterRule.setComData1(text);
            text = this.valueEdit2.getText().toString().trim();
            compare = this.secondIndex;
            if (text.length() == 0 && compare >= 7) {
                text = "*";
            }
            // The second operator is stored as picked, even when its empty text was just replaced
            // by the wildcard.
            filterRule.setCompare2(this.secondIndex);
            filterRule.setComData2(text);
            if (((RadioButton) this.panel.findViewById(R.id.a0000_and)).isChecked()) {
                filterRule.setAndOrOr(true);
            } else {
                filterRule.setAndOrOr(false);
            }
            // The numeric argument follows the stored flag: 1 when the and button is checked,
            // because that stores true, otherwise 4.
            this.model.applyFilterData(this.target, this.row, this.column, filterRule.isAndOrOr() ? 1 : 4, filterRule);
            this.dismiss();
            return;
        }
        if (view.getId() == R.id.a0000_cancel) {
            this.dismiss();
            return;
        }
        Rect rect = new Rect(0, 0, 0, 0);
        this.panel.requestRectangleOnScreen(rect);
        int right = rect.left + this.panel.getWidth();
        int bottom = rect.top + this.panel.getHeight();
        int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // offsetX and offsetY are half the space between the panel's far edges and the screen
        // edges. Example: a 1080-pixel screen, rect.left 0 and a 720-pixel panel give (1080 - 720)
        // / 2 = 180.
        int offsetX = (screenWidth - right) / 2;
        int offsetY = (screenHeight - bottom) / 2;
        Rect fieldRect = new Rect(0, 0, 0, 0);
        // Each popup button records its mode and measures the field the popup is placed against.
        if (view.getId() == R.id.a0000_button1) {
            this.mode = 1;
            this.fieldEdit1.requestRectangleOnScreen(fieldRect);
        } else if (view.getId() == R.id.a0000_button2) {
            this.mode = 2;
            this.valueEdit1.requestRectangleOnScreen(fieldRect);
        } else if (view.getId() == R.id.a0000_button3) {
            this.mode = 3;
            this.fieldEdit2.requestRectangleOnScreen(fieldRect);
        } else if (view.getId() == R.id.a0000_button4) {
            this.mode = 4;
            this.valueEdit2.requestRectangleOnScreen(fieldRect);
        }
        // A new popup and adapter are built on every click, after mode is set, because the
        // adapter's count and rows depend on mode.
        this.popup = new Dialog(this.getContext());
        this.popup.setCancelable(true);
        this.popup.setCanceledOnTouchOutside(true);
        this.popup.requestWindowFeature(1);
        ListView listView = new ListView(this.getContext());
        listView.setDivider(null);
        FilterListAdapter filterListAdapter = new FilterListAdapter(this.getContext());
        listView.setAdapter(filterListAdapter);
        listView.setBackgroundColor(-1);
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(this);
        this.popup.setContentView(listView);
        Window window = this.popup.getWindow();
        // Gravity 51 is Gravity.TOP | Gravity.LEFT, so x and y below are offsets from the screen's
        // top-left corner.
        window.setGravity(51);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.0f;
        layoutParams.x = offsetX + fieldRect.left - 45;
        layoutParams.y = offsetY + fieldRect.top + 12;
        int listHeight = filterListAdapter.computeListHeight();
        // The height is capped so the popup ends at least 70 pixels above the screen bottom. With
        // a 1920-pixel screen and y at 1500, it becomes at most 350.
        if (listHeight > screenHeight - layoutParams.y - 70) {
            listHeight = screenHeight - layoutParams.y - 70;
        }
        layoutParams.width = this.valueEdit1.getWidth() + view.getWidth() + 50;
        layoutParams.height = listHeight;
        window.setAttributes(layoutParams);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(500);
        listView.setAnimation(alphaAnimation);
        this.popup.show();
    }

    /**
     * For the operator popups, position indexes options and is also kept as the picked code. For
     * the value popups it reads values[4 + position], matching the rows built in getView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.mode == 1) {
            this.fieldEdit1.setText(this.options[position]);
            this.firstIndex = position;
        } else if (this.mode == 2) {
            this.valueEdit1.setText(this.args[4 + position]);
        } else if (this.mode == 3) {
            this.fieldEdit2.setText(this.options[position]);
            this.secondIndex = position;
        } else if (this.mode == 4) {
            this.valueEdit2.setText(this.args[4 + position]);
        }
        this.popup.dismiss();
    }

    /**
     * Row source for the popup list: it reads the dialog's mode, options, values and limit, and
     * caches each built row in itemViews.
     */
    class FilterListAdapter
            extends BaseAdapter {
        Context context;

        public FilterListAdapter(Context context) {
            this.context = context;
            // The cache has at least 30 slots, or getCount() slots if more, so every position the
            // list asks for has one.
            itemViews = new TextView[Math.max(30, getCount())];
        }

        /**
         * Reserves room for at least five rows of the height getView gives each row, 30 scaled by
         * ZoomRatio.ratio and truncated. Example: ratio 1.5 gives 45 pixels per row, so 3 items
         * still give 225 and the 13 operators give 585.
         */
        public int computeListHeight() {
            int rows = this.getCount() >= 5 ? this.getCount() : 5;
            return (int) (30.0f * ZoomRatio.ratio) * rows;
        }

        @Override
        public int getCount() {
            if (mode == 1 || mode == 3) {
                return options.length;
            }
            return FilterDialog.this.limit;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are cached by position and the recycled view argument is ignored, so each
            // position is built once per adapter.
            if (itemViews[position] != null) {
                return FilterDialog.this.itemViews[position];
            }
            itemViews[position] = new TextView(this.context);
            itemViews[position].setLines(1);
            itemViews[position].setEnabled(true);
            itemViews[position].setBackgroundColor(-1);
            itemViews[position].setTextColor(-16777216);
            itemViews[position].setTextSize(15.0f);
            itemViews[position].setSingleLine();
            // Gravity 16 is Gravity.CENTER_VERTICAL.
            itemViews[position].setGravity(16);
            itemViews[position].setPadding(10, 0, 10, 0);
            if (mode == 1 || mode == 3) {
                itemViews[position].setText(options[position]);
            } else if (args.length > 4 + position) {
                itemViews[position].setText(args[4 + position]);
            }
            itemViews[position].setHeight((int) (30.0f * ZoomRatio.ratio));
            return FilterDialog.this.itemViews[position];
        }
    }
}
