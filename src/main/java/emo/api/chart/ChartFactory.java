/*
 * Builds an EditableObject chart from a raw Vector of arguments.
 */
package emo.api.chart;

import emo.editor.control.EditableObject;

import java.util.Vector;

public interface ChartFactory {

	public EditableObject createChart(Vector v);
}
