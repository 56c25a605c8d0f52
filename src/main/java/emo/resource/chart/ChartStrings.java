/*
 * Gathers chart labels as interface constants, fetched once at initialization, with dialog button
 * labels reused from DialogStrings.
 */
package emo.resource.chart;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.resource.common.DialogStrings;

public interface ChartStrings {
	 String chartSeries = MainApp.getResourceString(R.string.yozo_chart_series);
	 String chartTitle = MainApp.getResourceString(R.string.yozo_ui_ss_option_name_chart_title);
	 /**
	  * Copies the value DialogStrings holds at initialization.
	  */
	 String okLabel = DialogStrings.ok;
	 String cancelLabel = DialogStrings.cancel;
	
	 String chartAxisTitle = MainApp.getResourceString(R.string.yozo_ui_ss_option_name_chart_axis_title);
}
