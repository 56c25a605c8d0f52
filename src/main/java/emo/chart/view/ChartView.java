/*
 * Draws the objects placed on a chart and ends their editing, as an ObjectEditView driven by a
 * CellChange mediator. paintAllObject paints each object with the link box, print and color
 * settings kept in fields, and leaves the object being edited to be drawn last. exitChartSelection
 * stops the edit of each selected chart object, and the scale fields feed getViewScale and
 * getWHScale.
 */
package emo.chart.view;

import android.content.Context;

import com.android.a.a.ac;
import com.android.a.a.d.n;
import com.android.a.a.q;

import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontGraphics;
import emo.book.model.PivotModel;
import emo.editor.control.EditableObject;
import emo.doc.model.DocumentEvent;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeState;
import app.shape.edit.CellChange;
import emo.simpletext.control.TextDocumentListener;

public class ChartView extends ObjectEditView implements TextDocumentListener {
	public ChartView(Context ctx, CellChange mediator) {
		super(ctx, mediator);
		// Drag and drop of objects is turned off for this view.
		setDndDragging(false);
	}

	private float widthScale = 1.0f;
	private float heightScale = 1.0f;
	private ac origin = new ac();
	private ShapeState cellRange = ShapeState.create(null, -1, null);
	private int hoverIndex = -1;
	private int pressIndex = -1;

	private boolean linkBox;
	private boolean printMode;
	private int colorModel;

	public void setupPaint(FontGraphics fg) {
		preparePaintCompoent(fg);
	}

	public void paintAllObject(q g, EditableObject[] objects, double left, double top, n off, PivotModel pivotModel) {
        // Painting goes ahead only when AppSettings reports a read-only document.
        if (!emo.doors.settings.AppSettings.isReadOnlyDoc()) {
            return;
        }
		int viewScale = 1;
		EditableObject trackObject = null;
		int len = objects.length;
		boolean isSetBorder = false;
		for (int i = 0; i < len; i++) {
			if (!isPrintMode || objects[i].getPrintFlag() == 1) {
				// 正在编辑的对象留到最后绘制
				if (isEditing() && objects[i] == editObject) {
					trackObject = objects[i];
                } else {
                    // In link box mode each object is flagged for link box painting and chart
                    // objects drop their border; both are reset right after the object is painted.
                    if (linkBox) {
                        objects[i].setLinkBoxPaint(true);
                        isSetBorder = objects[i].isChartObject();
                        if (isSetBorder && objects[i].getElement() instanceof ChartObject) {
                            ((ChartObject) objects[i].getElement()).setNoBorder(true);
                        }
                    }
                    if (objects[i].isChartObject() && objects[i].getElement() instanceof ChartObject) {
                        ((ChartObject) objects[i].getElement()).getChart().setChildChart(true);
                    }
                    viewScale = this.colorModel;
                    // The color model is used as the view scale unless it equals
                    // CellTextUtil.defaultIndex. In that case type 0 objects get 1 and all others
                    // get 2.
                    if (viewScale == CellTextUtil.defaultIndex) {
                        viewScale = objects[i].getObjectType() == 0 ? 1 : 2;
                    }
                    objects[i].paint(g, left, top, off, false, false, -1, viewScale, printMode, isDrawAbsorb());
                    objects[i].setLinkBoxPaint(false);
                    if (objects[i].isChartObject() && objects[i].getElement() instanceof ChartObject) {
                        ((ChartObject) objects[i].getElement()).setNoBorder(false);
                    }
				}
			}
		}
        // The held object is painted last, and only when the edit mode is not 0.
        if (getEditMode() != 0 && trackObject != null) {
            this.paintObject(g, trackObject, left, top, off, printMode);
        }
	}

	public EditableObject[] getCurrentObjects() {
		return currentObjects = mediator.getModel().getCurrentObjects();
	}

	public double getViewScale() {
		return widthScale;
	}

	public double getWHScale() {
		// Width scale over height scale, so 1.5 and 0.75 give 2.0.
		return widthScale / heightScale;
	}

	public void processEscAction() {
		mediator.escAction();
	}

	public void updateStructure(DocumentEvent d) {
	}

	public void changedUpdate(DocumentEvent d) {
	}

	public int getAppType() {
		return 3;
	}

	public void setColorModel(int i) {
		colorModel = i;
	}

	public void setHeightScale(float p) {
		this.heightScale = p;
	}

	public void setLinkBox(boolean b) {
		linkBox = b;
	}

	public void setPrint(boolean b) {
		this.printMode = b;
	}

	public void setWidthScale(float p) {
		widthScale = p;
	}

	public void stopChartEdit() {
		exitChartSelection(false);
	}

	public void exitChartSelection(boolean isDeleteChart) {
		// Only selected objects of type 3 that hold a ChartObject are handled. With isDeleteChart
		// they are also deselected and their chart's item is set to -1.
		EditableObject[] editObjects = mediator.getSelectedObjects();
		if (editObjects != null) {
			int len = editObjects.length;
			for (int i = 0; i < len; i++) {
				if (editObjects[i].getObjectType() == 3) {
					EditableObject obj = editObjects[i];
					if (obj != null && obj.getElement() instanceof ChartObject) {
						ChartObject element = (ChartObject) obj.getElement();
						VChart chart = element.getChart();
						element.stopEdit(this);
						chart.hideTip();
						if (isDeleteChart) {
							obj.setSelected(false);
							chart.setSelectedItem(-1);
						}
					}
				}
			}
		}
	}
}
