package emo.chart.view;

import com.android.a.a.d.p;

import emo.commonkit.ChartUtils;
import emo.editor.control.ViewController;

/**
 * Static bridge from a view controller to the chart placement type.
 */
public class ChartUtil {

	public static p.b convertPlace(ViewController controller) {
		return ChartUtils.getMediatorBounds(controller); // choice: the first-commit twin ObjectRotator:66 (getChartBridge(view) for a chart view) is joined onto getMediatorBounds, the only ViewController -> p.b member
	}
}
