/*
 * Holds two chart strings, looked up once when the interface first initializes.
 */
package emo.resource.chart;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface ChartKeys {

	 String key212Text = MainApp.getResourceString(R.string.a0000_key212);

	 String key0Text208 = MainApp.getResourceString(R.string.a0000_KEY0_208);

}
