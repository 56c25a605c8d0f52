/*
 * Supplies the localized labels of a formula options list as interface constants, each read once
 * through MainApp.getResourceString when the interface is first initialized. SummaryStrings reuses
 * sum, count, average, maximum, minimum and styleArray5 to styleArray10 by reference. Reading one
 * of those SummaryStrings fields therefore initializes this interface too, and every lookup here
 * runs.
 */
package emo.resource.option;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface FormulaStrings {
	
	/**
	 * title, field, style, replace and pageBreak are single lookups that no other shown interface
	 * reuses.
	 */
	public String title = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_title);
	public String field =MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_field);
	public String style =MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style);
	public String replace =MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_replace);
	public String pageBreak =MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_pagebreak);
	/**
	 * sum through minimum, together with styleArray5 to styleArray10, are the fields
	 * SummaryStrings copies. Renaming or removing one of them breaks SummaryStrings at compile
	 * time.
	 */
	public String sum =MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_sum);
	public String count =MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_count);
	public String average = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_average);
	public String maximum = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_maximum);
	public String minimum = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_minimum);
	/**
	 * The styleArray run starts at 5 and ends at 10, six fields with nothing numbered 0 to 4. A
	 * caller indexing from 0 must subtract 5; for example, styleArray7 is at index 2.
	 */
	public String styleArray5 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array5);
	public String styleArray6 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array6);
	public String styleArray7 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array7);
	public String styleArray8 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array8);
	public String styleArray9 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array9);
	public String styleArray10 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_style_array10);
	/**
	 * byColumn is a single label between the styleArray run and the total run.
	 */
	public String byColumn = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_bycolumn);
	/**
	 * total carries no number, and total1 to total9 follow it, ten fields in all. In a zero-based
	 * array built in this order, totalN sits at index N and total sits at 0.
	 */
	public String total = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total);
    public String total1 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total1);
	public String total2 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total2);
	public String total3 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total3);
	public String total4 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total4);
	public String total5 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total5);
	public String total6 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total6);
	public String total7 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total7);
	public String total8 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total8);
	public String total9 = MainApp.getResourceString(R.string.yozo_ui_ss_option_text_formula_item_total9);

}
