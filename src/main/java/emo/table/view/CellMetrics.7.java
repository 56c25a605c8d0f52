package emo.table.view;

import emo.commonkit.border.BorderLine;
import app.table.view.node.LayoutStrategy;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.model.TextModel;
import emo.style.BorderStyle;

public class CellMetrics {
	/**
	 * One shared instance for the whole program: getDefaultBorderAttr hands out this same object,
	 * so any change made through it is seen by every caller until resetBorderDefaults runs.
	 */
	private static final TextModel borderDefaults = new TextModel();

	static ElementContainer makeRectView(final TableCellView2 cell, final RowView row, final float f1, final float f2, final float f3, final float f4) {
		return locateViewByRange(cell, row, f1, f2, f3, f4);
	}

	/**
	 * Returns the cell's own left and top border lines where they differ from the
	 * table's borders, or null if neither differs.
	 */
	static BorderLine[] getBorderLines(TableCellView2 cv) {
		final int display = cv.getType1();
		// Type 36 returns before any element, node or table lookup.
		if (display == 36) {
			return null;
		}

		final ElementContainer erc = cv.getElement();

		if (erc == null) return null;

		final LayoutStrategy n = cv.layoutNode;

		if (n == null) return null;

		final TableModel t = n.getTable();

		if (t == null) {
			return null;
		}

		final BorderStyle bs = t.getTableAttr().getBorderStyle();
		final BorderStyle tcBS = erc.getAttributes().getBorderStyle();

		BorderLine b1 = null;
		BorderLine b2 = null;

		// For type 32 both lines stay null, so the method returns null below whatever the cell's
		// style holds.
		if (display != 32) {
			// Each call passes three of the cell's style values, then the table's matching three
			// in the same order.
			b1 = createBorderLine(tcBS.z, tcBS.B, tcBS.A, bs.z, bs.B, bs.A);
			b2 = createBorderLine(tcBS.w, tcBS.y, tcBS.x, bs.w, bs.y, bs.x);
		}

		if (b1 == null && b2 == null) {
			return null;
		}

		// The array always has two slots: index 0 holds the direction-2 line and index 1 the
		// direction-3 line. Either slot may be null when only one line was created, so callers
		// must check each slot.
		final BorderLine[] bl = new BorderLine[2];

		if (b1 != null) b1.setDirection(2);
		bl[0] = b1;

		if (b2 != null) b2.setDirection(3);
		bl[1] = b2;

		return bl;

	}

	static ElementContainer makeRectView2(final TableCellView2 view, final RowView row, final float left, final float right, final float right2, final float bottom) {
		return hitTestViewBefore(view, row, left, right, right2, bottom);
	}


	static TextModel getDefaultBorderAttr() {
		return borderDefaults;
	}

	/** Restores the shared attribute flags to their default values. */
	static void resetBorderDefaults() {

		// Every flag is written explicitly. A field not listed here keeps whatever value a caller
		// last gave it.
		borderDefaults.a = false;
		borderDefaults.b = false;
		borderDefaults.c = false;
		borderDefaults.d = false;
		borderDefaults.e = false;
		borderDefaults.f = false;
		borderDefaults.g = false;
		borderDefaults.h = false;
		borderDefaults.i = true;
		borderDefaults.j = false;
		borderDefaults.k = false;
		borderDefaults.l = false;
		borderDefaults.m = false;
		borderDefaults.n = false;
		borderDefaults.o = false;
		borderDefaults.p = false;
		borderDefaults.T = true;
		borderDefaults.r = false;
		borderDefaults.s = false;
		borderDefaults.t = false;
		borderDefaults.u = false;
		borderDefaults.v = false;
		borderDefaults.y = false;
		borderDefaults.z = true;
		borderDefaults.A = false;
		borderDefaults.B = false;
		borderDefaults.C = false;
		borderDefaults.D = false;
		borderDefaults.E = false;
		borderDefaults.F = false;
		borderDefaults.G = false;
		borderDefaults.H = false;
		borderDefaults.I = false;
		borderDefaults.J = false;
		borderDefaults.K = false;
		borderDefaults.M = false;
		borderDefaults.N = false;
		borderDefaults.O = false;
		borderDefaults.P = false;
		borderDefaults.Q = false;
		borderDefaults.R = false;
		borderDefaults.S = false;
		borderDefaults.T = false;
		borderDefaults.U = false;
		borderDefaults.V = false;
		borderDefaults.W = false;
		borderDefaults.X = false;
		borderDefaults.Y = false;
		borderDefaults.Z = false;
		borderDefaults.aa = false;
		borderDefaults.ab = false;
		borderDefaults.ac = false;
		borderDefaults.ad = false;
		borderDefaults.ae = false;
		borderDefaults.af = false;
		borderDefaults.ag = false;
		borderDefaults.ah = false;
		borderDefaults.ai = false;
		borderDefaults.aj = false;
		borderDefaults.ak = false;
		borderDefaults.al = false;
		borderDefaults.am = false;
		borderDefaults.an = false;
		borderDefaults.ao = false;
		borderDefaults.ap = false;
		borderDefaults.aq = false;
		borderDefaults.ar = false;
		borderDefaults.as = false;
		borderDefaults.at = false;
		borderDefaults.au = false;
		borderDefaults.av = false;
		borderDefaults.aw = false;
		borderDefaults.ax = false;
		borderDefaults.ay = false;
		borderDefaults.az = false;
		borderDefaults.aA = false;
		borderDefaults.aB = false;
		borderDefaults.aC = false;
		borderDefaults.aD = false;
		borderDefaults.aE = false;
		borderDefaults.aF = false;
		borderDefaults.aG = false;
		borderDefaults.aH = false;
		borderDefaults.aI = false;
		borderDefaults.aJ = false;
		borderDefaults.aK = false;
		borderDefaults.aL = false;
		borderDefaults.aM = false;
		borderDefaults.aN = false;
		borderDefaults.aO = false;
		borderDefaults.aP = false;
		borderDefaults.aQ = false;
		borderDefaults.aR = false;
		borderDefaults.aS = false;
	}

	public static void clearTableFlag() {
		// This is a static field, so the reset applies to every table, not just one.
		TableUtils2.baseOffset=0;		
	}

}
