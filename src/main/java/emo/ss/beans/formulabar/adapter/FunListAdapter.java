package emo.ss.beans.formulabar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the formula bar's function list: one function name a row, the row picked last
 * shown highlighted.
 */
public class FunListAdapter extends BaseAdapter {

	private final Context context;

	private final List<String> funlists = new ArrayList<>();

	/** The highlighted row, or -1 for none. */
	private int defSelect = -1;

	public FunListAdapter(Context context) {
		this.context = context;
	}

	/** Replaces the names listed; the highlight is cleared. */
	public void setListData(String[] names) {
		funlists.clear();
		if (names != null) {
			for (String name : names) {
				funlists.add(name);
			}
		}
		defSelect = -1;
	}

	public List<String> getFunlists() {
		return funlists;
	}

	/** Highlights the given row. */
	public void setDefSelect(int position) {
		defSelect = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return funlists.size();
	}

	@Override
	public Object getItem(int position) {
		return funlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row;
		if (convertView instanceof TextView) {
			row = (TextView) convertView;
		} else {
			row = new TextView(context);
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			row.setSingleLine(true);
		}
		row.setText(position < funlists.size() ? funlists.get(position) : "");
		row.setBackgroundColor(position == defSelect ? Color.LTGRAY : Color.TRANSPARENT);
		return row;
	}
}
