/*
 * Shows function names in a ListView that the caller positions with showFunctions. A tap records
 * the row, calls bar.insertFunctionName and hides the list. An explain window, FormulaBarView, is
 * built on the bar's table; it is hidden along with the list and cleared on dispose. initFunctions
 * loads the names and caps the visible height at eight rows.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrotro.office.base.R;

import emo.book.model.FormulaBarListener;
import emo.ss.beans.formulabar.adapter.FunListAdapter;
import emo.ss.explain.FormulaBarView;
import emo.ss.layout.FunctionResources;

public class FunctionListPane implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private View rootView;

	private Context mContext;

	private FormulaBarListener bar;

	private FunctionResources resource;
	private ListView mListView;

	/**
	 * Stays -1 until a row is tapped, so getSelectedValue is valid only after onItemClick.
	 */
	private int selectedId = -1;


	private FormulaBarView explainWin;

	private FunListAdapter adapter;

	/**
	 * first and last are captured when a touch scroll starts.
	 */
	private int first;

	private int last;

	private boolean showing;

	private String[] currentNames;

	protected FunctionListPane(Context context, FormulaBarListener bar) {
		this.mContext = context;
		this.bar = bar;
		resource = new FunctionResources();
		this.explainWin = new FormulaBarView(context, bar.getTable());
		createView();
	}

	private void createView() {
		rootView = LayoutInflater.from(mContext)
				.inflate(R.layout.formulabar_fun_list, null);
		mListView = (ListView) rootView.findViewById(R.id.formula_bar_fun_list);
		adapter = new FunListAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setSelection(0);
	}

	public void dispose() {
		showing = false;
		if (explainWin != null) {
			explainWin.clear();
			explainWin = null;
		}
		bar = null;
		resource = null;
	}

	protected int getHeight() {
		return 0;
	}

	/**
	 * Indexes the adapter's list with the last tapped row; before any tap the index is -1.
	 */
	protected String getSelectedValue() {
		return (String) adapter.getFunlists().get(selectedId);
	}

	public View getView() {
		return rootView;
	}

	protected int getWidth() {
		return 0;
	}

	public void hideFunctions() {
		showing = false;
		if (rootView.getVisibility() == View.VISIBLE)
			rootView.setVisibility(View.GONE);
		explainWin.hide(true);
	}

	/**
	 * Measures row 0 with unspecified specs (0, 0), so names must not be empty. With 8 or more
	 * names the height becomes eight rows: a 40px row plus a 1px divider gives 8 × 41 = 328. With
	 * fewer names the height is not set here.
	 */
	protected void initFunctions(String[] names) {
		currentNames = names;
		adapter.setListData(names);
		adapter.notifyDataSetChanged();
		View view = adapter.getView(0, null, mListView);
		view.measure(0, 0);
		// show at most 8 rows before the list scrolls
		if (names.length >= 8) {
			int height = (8) * (view.getMeasuredHeight() + mListView.getDividerHeight());
			mListView.getLayoutParams().height = height;
		}
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				if (i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					first = absListView.getFirstVisiblePosition();
					last = absListView.getLastVisiblePosition();
				}

			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				int oldFirst = first;
				int posFirstVisible = absListView.getFirstVisiblePosition();
				int oldLast = last;
				int posLastVisible = absListView.getLastVisiblePosition();
			}
		});
	}

	/**
	 * The bar is called before the list hides, while the tapped row is still recorded.
	 */
	protected void insertFunctionName() {
		bar.insertFunctionName();
		hideFunctions();
	}

	protected boolean isShowing() {
		return rootView.getVisibility() == View.VISIBLE;
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		selectedId = i;
		adapter.setDefSelect(i);
		insertFunctionName();
	}

	/**
	 * Only highlights the row. Returning true consumes the long press, so no click and no
	 * insertion follow.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i,long l) {
		adapter.setDefSelect(i);
		return true;
	}

	/**
	 * Subtracting the top padding lines the list content up with y rather than the padding edge.
	 * The list scrolls back to its first row each time it opens.
	 */
	protected void showFunctions(int x, int y, boolean point) {
		showing = true;
		rootView.setX(x);
		rootView.setY(y - rootView.getPaddingTop());
		mListView.setSelection(0);
		rootView.setVisibility(View.VISIBLE);
	}
}
