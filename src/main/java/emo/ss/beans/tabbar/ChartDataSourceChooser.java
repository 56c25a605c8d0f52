package emo.ss.beans.tabbar;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import emo.main.MainApp;

/**
 * The bar under a sheet that edits a chart's data range: the range text (filled in as cells are
 * picked, action 568), whether the series run along rows or columns, and OK / Cancel. OK ends
 * the edit with the range (action 567 with false); Cancel drops it (action 569).
 */
public class ChartDataSourceChooser implements View.OnClickListener {

    private final MainApp app;
    private final LinearLayout barView;
    private final EditText sourceText;
    private final RadioButton rowButton;
    private final RadioButton columnButton;
    private final Button okButton;
    private final Button cancelButton;

    public ChartDataSourceChooser(Activity activity, MainApp app) {
        this.app = app;
        barView = new LinearLayout(activity);
        barView.setOrientation(LinearLayout.HORIZONTAL);

        sourceText = new EditText(activity);
        sourceText.setSingleLine(true);
        sourceText.setInputType(InputType.TYPE_CLASS_TEXT);
        barView.addView(sourceText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        RadioGroup group = new RadioGroup(activity);
        group.setOrientation(RadioGroup.HORIZONTAL);
        rowButton = new RadioButton(activity);
        rowButton.setId(View.generateViewId());
        rowButton.setText("\u884c");
        columnButton = new RadioButton(activity);
        columnButton.setId(View.generateViewId());
        columnButton.setText("\u5217");
        group.addView(rowButton);
        group.addView(columnButton);
        barView.addView(group);

        okButton = new Button(activity);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        barView.addView(okButton);
        cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(this);
        barView.addView(cancelButton);
        reset();
    }

    public View getView() {
        return barView;
    }

    /** True when the series run along rows. */
    public boolean isRowChecked() {
        return rowButton.isChecked();
    }

    public String getSourceText() {
        return sourceText.getText().toString();
    }

    public void setSourceText(String text) {
        sourceText.setText(text == null ? "" : text);
        sourceText.setSelection(sourceText.getText().length());
    }

    /**
     * Back to series along columns as each new edit starts. The range text is kept: action 568
     * fills it in with the chart's range just before the bar is shown.
     */
    public void reset() {
        columnButton.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            app.actionEvent(567, Boolean.FALSE);
        } else if (v == cancelButton) {
            app.actionEvent(569, null);
        }
    }
}
