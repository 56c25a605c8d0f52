/*
 * Supplies localized text for filter and comparison choices as interface constants, each read once
 * through MainApp.getResourceString when the interface is first initialized. It covers list
 * entries for all, custom, blank and non-blank, thirteen comparison operators numbered 0 to 12,
 * and the two sort directions.
 */
package emo.resource.option;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface CompareStrings {
	public String allText = MainApp.getResourceString(R.string.a0000_ALL_STR);
	public String customText = MainApp.getResourceString(R.string.a0000_CUSTOM_STR);
	public String blankText = MainApp.getResourceString(R.string.a0000_BLANK_STR);
	/**
	 * BLANKS, just below, copies the reference held in blankText, so the two fields are the same
	 * String and no second lookup runs.
	 */
	public String noBlankText = MainApp.getResourceString(R.string.a0000_NO_BLANK_STR);
	/** The blanks entry of an auto filter list (see blankText). */
	public String BLANKS = blankText;
	/**
	 * The operators run from 0 to 12 with no gap, so an array built from them in order puts
	 * compareOperatorN at index N and has thirteen entries.
	 */
	public String compareOperator0 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR0);
	public String compareOperator1 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR1);
	public String compareOperator2 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR2);
	public String compareOperator3 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR3);
	public String compareOperator4 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR4);
	public String compareOperator5 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR5);
	public String compareOperator6 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR6);
	public String compareOperator7 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR7);
	public String compareOperator8 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR8);
	public String compareOperator9 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR9);
	public String compareOperator10 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR10);
	public String compareOperator11 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR11);
	public String compareOperator12 = MainApp.getResourceString(R.string.a0000_COMPARE_OPR12);
	/**
	 * sortAscending and sortDescending come from their own ids and sit outside the operator run;
	 * they are not operators 13 and 14.
	 */
	public String sortAscending = MainApp.getResourceString(R.string.a0000_SORT_ASCENDING);
	public String sortDescending = MainApp.getResourceString(R.string.a0000_SORT_DECENDING);
}
