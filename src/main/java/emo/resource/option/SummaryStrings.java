/*
 * Gives the labels of a summary field. Only sumFieldNameLabel has its own resource lookup; the
 * other eleven fields copy references from FormulaStrings. Reading any of those eleven makes the
 * JVM initialize FormulaStrings first.
 */
package emo.resource.option;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface SummaryStrings {
	
	public String sumFieldNameLabel = MainApp.getResourceString(R.string.a0000_SUMFIELD_NAME_STRING_LABEL);
	/**
	 * Each label from here down is the same String object as its FormulaStrings source, so the two
	 * always show identical text.
	 */
	public String sumLabel = FormulaStrings.sum;
	public String countLabel = FormulaStrings.count;
	public String averageLabel = FormulaStrings.average;
	public String maximumLabel = FormulaStrings.maximum;
	public String minimumLabel = FormulaStrings.minimum;
	public String styleArray5Label = FormulaStrings.styleArray5;
	public String styleArray6Label = FormulaStrings.styleArray6;
	public String styleArray7Label = FormulaStrings.styleArray7;
	public String styleArray8Label = FormulaStrings.styleArray8;
	public String styleArray9Label = FormulaStrings.styleArray9;
	public String styleArray10Label = FormulaStrings.styleArray10;

}
