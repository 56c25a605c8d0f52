/*
 * Floating hint that shows a function signature with the current argument in bold italics. It is a
 * RelativeLayout holding one padded white TextView over a shadow background. showFormula turns a
 * string array into text like NAME(a, b), sets the emphasized range with setRange, and passes the
 * text to showMessage, which applies the span. showAt later positions and reveals the view on the
 * UI thread. hide and reset clear the sheet reference and the stored state, but the label keeps
 * its text.
 */
package emo.ss.explain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.syrotro.office.base.R;

import emo.commonkit.format.CellFormatUtil;
import emo.ebeans.ThemeColors;
import emo.main.Utils;
import emo.ss.embed.SheetView;
import emo.style.IntArrayList;

/**
 * 显示函数参数提示的View
 */
public class FormulaBarView extends RelativeLayout {

	private TextView label;
	static final int SPACING = ThemeColors.roundScale(3);

	private int margin = ThemeColors.roundScale(20);

	private int colIndex;

	private char enterChar;

	private int rowIndex;

	private Object cellValue;

	private String[] parts;

	private int column;

	private Object[] values;

	private boolean forward;

	private boolean dirty;

	private String title;

	private int anchorIndex;

	/**
	 * reset restores these same 600 and 300 values.
	 */
	private int defaultHeight = 600;

	private int defaultWidth = 300;

	private boolean drag;

	private com.android.a.a.ae viewRect;

	private int startIndex;

	private int endIndex;

	private IntArrayList range;

	private String message;

	private int[] sizes;

	private SheetView sheet;

	private int locationX;

	private int locationY;

	// 构造函数
	public FormulaBarView(Context context, SheetView sheet) {
		super(context);
		this.sheet = sheet;
		label = new TextView(context);
		label.setTextAppearance(context, R.style.yozo_ui_ss_formula_bar);
		label.setBackgroundColor(Color.WHITE);
		int bigPadding = Utils.dip2px(context,5f);
		label.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
		setBackgroundResource(R.drawable.yozo_ui_common_shadow_bkg);
		// -2 is wrap-content for both sides, so the label sizes itself to its text.
		addView(label, -2, -2);
	}

	private void setViewRect(com.android.a.a.ae rect) {
		viewRect = rect;
	}

	public void setSize(int w, int h) {
		// getLayoutParams is null until the view is added to a parent, so this method, and
		// showMessage which calls it, must run after that.
		getLayoutParams().width = w;
		getLayoutParams().height = h;
	}

	public void showAt(int x, int y, final com.android.a.a.ae r) {
		final int xx = x;
		final int yy = y;
		// The Runnable runs later on the UI thread, so callers need not be on that thread. x and y
		// are copied to finals for the anonymous class.
		post(new Runnable() {

			@Override
			public void run() {
				setViewRect(r);
				setEnterChar(',');
				// Padding is subtracted so that the label's content, not the shadow edge, lands at
				// (x, y).
				setPosition(xx - getPaddingLeft(), yy - getPaddingTop());
				setVisible(true);
			}

		});
	}

	public void showMessage(SheetView sheet, String message, IntArrayList range, int styleIndex) {
		this.sheet = sheet;
		this.column = styleIndex;
		this.message = message;
		this.range = range;

		setSize(-2, -2);
		SpannableString spannable = new SpannableString(message);
		// The span covers startIndex to endIndex, so setRange must run first. An empty range
		// leaves the text plain, and indices outside the message make setSpan throw.
		spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		label.setText(spannable);

	}

	public void showFormula(SheetView sheet, String[] formulaString, IntArrayList range, int index) {
		// The array needs at least two elements; null or shorter input leaves the view unchanged.
		if (formulaString == null || formulaString.length - 1 <= 0) {
			return;
		}

		int length = formulaString.length;
		if (parts == null || parts.length != length) {
			parts = new String[formulaString.length - 1];
		}

		// 丢弃第一个元素
		System.arraycopy(formulaString, 1, parts, 0, formulaString.length - 1);

		// Element 2 is the function name and elements 3 onward are the arguments, joined by the
		// CellFormatUtil locale separator plus a space. With ',' as the separator, {"1", s, "SUM",
		// "A1", "B1"} gives SUM(A1, B1).
		String formula = formulaString[2] + "(";
		for (int i = 3; i < formulaString.length; i++) {
			formula += formulaString[i];
			if (i < formulaString.length - 1) {
				formula += CellFormatUtil.getLocalDecimalSeparator() + " ";
			}
		}
		formula += ")";

		try {
			// Element 0 is the zero-based index of the current argument, and adding 2 reaches it.
			// In the example it picks A1, which indexOf finds at 4, giving the range 4 to 6.
			// indexOf returns the first occurrence, so argument text that also appears earlier in
			// the formula is matched there.
			String s = formulaString[Integer.parseInt(formulaString[0]) + 2];
			int l = s.length();
			int start = formula.indexOf(s);
			setRange(start, start + l);
		} catch (Exception e) {
			// A non-numeric or out-of-range index ends up here, and no text is emphasized.
			setRange(0, 0);
		}

		showMessage(sheet, formula, range, index);
	}

	//隐藏
	public void hide(boolean state) {
		sheet = null;
		// GONE takes the view out of layout. Passing state as true also clears the stored fields
		// through reset.
		this.setVisible(false);
		if (state)
			reset();
	}

	//是否正被展示
	public boolean isShowing() {
		// Being visible is not enough: a view with no parent reports false.
		return getVisibility() == View.VISIBLE && getParent() != null;
	}

	//重设
	public void reset() {
		// message, range, column, parts and the label's text are left untouched.
		cellValue = null;
		values = null;
		sizes = null;
		anchorIndex = 0;
		title = null;
		dirty = false;

		rowIndex = colIndex = 0;

		defaultWidth = 300;
		defaultHeight = 600;

		startIndex = endIndex = 0;

		enterChar = 0;
		forward = false;

		drag = false;
		sheet = null;
	}

	//设置位置
	public void setPosition(int x, int y) {
		this.setX(x);
		this.setY(y);
	}

	//清除
	public void clear() {
		reset();
	}

	//设置范围
	public void setRange(int start, int end) {
		this.startIndex = start;
		this.endIndex = end;

		// forward is true only for a non-empty range whose start comes before its end.
		forward = start < end;
	}

	public boolean isDrag() {
		return drag;
	}

	protected void dispatchDraw(Canvas c) {
		super.dispatchDraw(c);
	}

	public void refresh() {
		// postInvalidate may be called from a non-UI thread.
		this.postInvalidate();
	}

	public com.android.a.a.ac getLocation() {
		// The coordinates come from getLocationOnScreen, x then y, not from the locationX and
		// locationY fields.
		int[] loc = new int[2];
		this.getLocationOnScreen(loc);
		return new com.android.a.a.ac(loc[0], loc[1]);
	}

	public int getLocationX() {
		return locationX;
	}

	public int getLocationY() {
		return locationY;
	}

	public String getMessage() {
		return message;
	}

	public void setDrag(boolean drag) {
		this.drag = drag;
	}

	public void setEnterChar(char enterChar) {
		this.enterChar = enterChar;
	}

	public void setMaxWidth(int w) {
		label.setMaxWidth(w);
	}

	public void setTitle(String s) {
		// An empty string is stored as null, so there is one form for no title.
		title = (s != null && s.length() == 0) ? null : s;
	}

	public void setVisible(boolean b) {
		// GONE rather than INVISIBLE, so the hidden view takes no layout space.
		setVisibility(b ? View.VISIBLE : View.GONE);
	}

}
