/*
 * ListView that accepts only its private adapter and builds it from XML attributes: a text array,
 * an icon array, a style code and a bold flag. init reads those attributes, maps the style to a
 * choice mode, then hands the arrays to setupAdapter. setupAdapter creates the adapter once and
 * afterwards only swaps its content. getView picks a row layout per style and marks the checked
 * row. Callers work with data positions. setSelection and setItemChecked add the header count
 * before reaching ListView. The item-click wrapper and the detail-click listener subtract or
 * re-add headers so listeners see data positions.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.office.R;
import com.syrotro.widget.EbenCheckableRelativeLayout;

public class CustomListView extends ListView {
	/**
	 * Style codes read from the style_yozo attribute; in init the three checkable codes select
	 * single choice mode and the two uncheckable codes select no choice mode, and in getView each
	 * code picks a row layout.
	 */
	private static final int STYLE_CHECKABLE = 0;
	private static final int STYLE_UNCHECKABLE = 1;
	private static final int STYLE_UNCHECKABLE_WITH_DETAIL = 2;
	private static final int STYLE_CHECKABLE_ONLY_IMAGE = 3;
	private static final int STYLE_CHECKABLE_WITH_BACK = 4;


	/**
	 * Message for the exception that setAdapter throws when given any other adapter type.
	 */
	private static final String NOT_ONLY_ADAPTER = "此ListView仅使用自己的Adapter，不接受其他类型的Adapter。";

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Turns a typed array resource into resource ids; entries that are not resources become 0,
	 * which getView treats as no icon.
	 */
	private static int[] getIdArray(Resources res, int id) {
		TypedArray array = res.obtainTypedArray(id);
		int length = array.length();
		int[] result = new int[length];
		for (int i = 0; i < length; i++) {
			result[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		return result;
	}
	/**
	 * Resolves the ids in order, so texts[i] is the string for ids[i].
	 */
	private static String[] getTextArray(Resources res, int[] ids) {
		int length = ids.length;
		String[] texts = new String[length];
		for (int i = 0; i < length; i++)
			texts[i] = res.getString(ids[i]);
		return texts;
	}
	private OnItemDetailClickListener onItemDetailClickListener;
	private int style;
	private boolean textBold;

	/**
	 * Reads only the attributes actually present in XML, so an absent attribute keeps its default:
	 * no text, no icon, style -1, not bold.
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.custom_adapter_view);
		int indexCount = a.getIndexCount();
		int textId = 0, imageId = 0;
		boolean hasText = false, hasIcon = false;
		// -1 marks that no style attribute was read; this local shadows the field until it is
		// stored after the switch.
		int style = -1;
		boolean textBold = false;
		for (int i = 0; i < indexCount; i++) {
			int index = a.getIndex(i);
			if (index == R.styleable.custom_adapter_view_textArray) {
				textId = a.getResourceId(index, 0);
				hasText = true;
			} else if (index == R.styleable.custom_adapter_view_iconArray) {
				imageId = a.getResourceId(index, 0);
				hasIcon = true;
			} else if (index == R.styleable.custom_adapter_view_style_yozo) {
				style = a.getInt(index, -1);
			} else if (index == R.styleable.custom_adapter_view_textBold) {
				textBold = a.getBoolean(index, false);
			}
		}
		a.recycle();
		setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
		setSelector(android.R.color.transparent);
		switch (style) {
		case STYLE_CHECKABLE:
		case STYLE_CHECKABLE_ONLY_IMAGE:
		case STYLE_CHECKABLE_WITH_BACK:
			this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			break;
		case STYLE_UNCHECKABLE:
		case STYLE_UNCHECKABLE_WITH_DETAIL:
			this.setChoiceMode(ListView.CHOICE_MODE_NONE);
			break;
		default:
			// no valid style given: derive it from the current choice mode
			if(this.getChoiceMode()==ListView.CHOICE_MODE_NONE){
				style = STYLE_UNCHECKABLE;
			}else{
				style = STYLE_CHECKABLE;
			}
			break;
		}
		this.style = style;
		this.textBold = textBold;
		// Text and icon arrays together go through setTextAndIcon, which throws if their lengths
		// differ; with neither attribute, init creates no adapter.
		if (hasIcon && hasText)
			setTextAndIcon(textId, imageId);
		else if (hasIcon && !hasText)
			setIcon(imageId);
		else if (!hasIcon && hasText)
			setText(textId);
	}
	/**
	 * The first call builds the adapter with the current style, bold flag and, for the detail
	 * style, the detail listener; later calls only swap texts, icons and style, so bold and the
	 * detail listener keep the values from the first call.
	 */
	private void setupAdapter(String[] texts, int[] iconIds) {
		// getAdapter unwraps a header wrapper, so this cast still reaches the custom adapter after
		// header views are added.
		CustomListViewAdapter adapter = (CustomListViewAdapter) getAdapter();
		if (adapter == null) {
			adapter = new CustomListViewAdapter(texts, iconIds, style);
			adapter.setTextBold(textBold);
			if (style == STYLE_UNCHECKABLE_WITH_DETAIL)
				adapter.setOnDetailClickListener(new OnDetailClickListener());
			setAdapter(adapter);
		}
		else {
			adapter.setContent(texts, iconIds, style);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public android.widget.ListAdapter getAdapter() {
		android.widget.ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		else {
			return adapter;
		}
	}
	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// Every adapter, including the one built in setupAdapter, must be a CustomListViewAdapter;
		// any other type throws before ListView sees it.
		if (!(adapter instanceof CustomListViewAdapter)) {
			throw new IllegalArgumentException(NOT_ONLY_ADAPTER);
		}
		super.setAdapter(adapter);
	}
	public void setIcon(int IconsArrayId) {
		setupAdapter(null, getIdArray(getResources(), IconsArrayId));
	}
	public void setIcon(int[] iconsIds) {
		setupAdapter(null, iconsIds);
	}
	@Override
	public void setItemChecked(int position,
			boolean value) {
		// Callers pass a data position; the adapter records it unshifted, whether value is true or
		// false, while ListView gets it shifted past the headers, so position 2 with one header
		// checks list row 3.
		int headerCount = getHeaderViewsCount();
		if(getAdapter() instanceof CustomListViewAdapter) {
			((CustomListViewAdapter)getAdapter()).setSelectItem(position);
			((CustomListViewAdapter)getAdapter()).notifyDataSetChanged();
		}
		super.setItemChecked(position + headerCount, value);
	}
	@Override
	public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
		// Wrapping makes the listener receive positions without headers; null is passed through
		// unchanged so the listener can be cleared.
		if (listener != null)
			listener = new WrapOnItemClickListener(listener);
		super.setOnItemClickListener(listener);
	}
	public void setOnItemDetailClickListener(OnItemDetailClickListener l) {
		onItemDetailClickListener = l;
	}
	@Override
	public void setSelection(int position) {
		int headerCount = getHeaderViewsCount();
		// Positions are data-relative: with 2 headers, setSelection(0) selects list row 2.
		super.setSelection(position + headerCount);
	}
	public void setText(int textsArrayId) {
		setText(getIdArray(getResources(), textsArrayId));
	}
	public void setText(int[] textsIds) {
		setupAdapter(getTextArray(getResources(), textsIds), null);
	}
	public void setText(String[] texts) {
		setupAdapter(texts, null);
	}
	public void setTextAndIcon(int textArrayId, int iconsArrayId) {
		Resources res = getResources();
		setTextAndIcon(getIdArray(res, textArrayId), getIdArray(res, iconsArrayId));
	}
	public void setTextAndIcon(int[] textsIds, int[] iconsIds) {
		// Texts and icons must pair one to one; for example 3 texts with 2 icons throws here
		// before the adapter is touched.
		if (textsIds.length != iconsIds.length) {
			throw new IllegalArgumentException("文本和图标数量不等");
		}
		setupAdapter(getTextArray(getResources(), textsIds), iconsIds);
	}
	private static class CustomListViewAdapter extends BaseAdapter {
		private CustomListViewAdapter(String[] texts, int[] iconIds, int style) {
			this.texts = texts;
			this.iconIds = iconIds;
			this.style = style;
		}
		private int[] iconIds;
		private View.OnClickListener onDetailClickListener;
		private String[] texts;
		private int style;
		private boolean textBold;
		private int selectItem = -1;
		@Override
		public int getCount() {
			// Texts take priority for the count; icons count only when there are no texts, as
			// after setIcon, which passes null texts.
			if (texts != null) {
				return texts.length;
			} else {
				if (iconIds != null) {
					return iconIds.length;
				} else {
					return 0;
				}
			}
		}
		@Override
		public Object getItem(int position) {
			// Item and id are both the position itself, so getItemIdAtPosition in the detail
			// listener yields the data position.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView,
				android.view.ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A layout is chosen only when inflating; a recycled convertView keeps the layout and
			// holder it was built with.
			if (convertView == null) {
				int layoutId;
				switch (style) {
				case STYLE_CHECKABLE_ONLY_IMAGE:
					layoutId = R.layout._eben_widget_image_item_checkable;
					break;
				case STYLE_CHECKABLE_WITH_BACK:
					layoutId = R.layout._eben_wiget_image_item_checked_with_background;
					break;
				case STYLE_CHECKABLE:
					layoutId = R.layout._phone_widget_list_item_selector_checkable;
					break;
				case STYLE_UNCHECKABLE:
					layoutId = R.layout._phone_widget_list_item_selector_uncheckable;
					break;
				case STYLE_UNCHECKABLE_WITH_DETAIL:
					layoutId = R.layout._phone_widget_list_item_selector_uncheckable_with_detail;
					break;
				default:
					layoutId = R.layout._phone_widget_list_item_selector_checkable;
					break;
				}
				view = View.inflate(parent.getContext(), layoutId, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) view
						.findViewById(R.id._image_list_item_selector_image);
				holder.text = (TextView) view
						.findViewById(R.id._text_list_item_selector_text);
				holder.detail = view
						.findViewById(R.id._image_list_item_selector_pointer);
				view.setTag(holder);
				// The detail view's tag holds its row, and the row id is set to its position
				// below, which lets OnDetailClickListener recover the position from the clicked
				// view.
				if (holder.detail != null
						&& style == STYLE_UNCHECKABLE_WITH_DETAIL) {
					holder.detail.setOnClickListener(onDetailClickListener);
					holder.detail.setTag(view);
				}
				if(holder.text!=null&&textBold){
					holder.text.getPaint().setFakeBoldText(true);
				}
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			if (holder.text != null) {
				if (texts != null) {
					holder.text.setVisibility(View.VISIBLE);
					holder.text.setText(texts[position]);
				} else {
					holder.text.setVisibility(View.GONE);
				}
			}
			if (holder.icon != null) {
				if (iconIds != null) {
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(iconIds[position]);
					// An icon id of 0, as getIdArray produces for a non-resource entry, hides the
					// icon again right after it was shown.
					if (iconIds[position] == 0) {
						holder.icon.setVisibility(View.GONE);
					}
				} else {
					holder.icon.setVisibility(View.GONE);
				}
			}
			// Row id equals the data position; OnDetailClickListener reads it back from here.
			view.setId(position);
			if (view instanceof EbenCheckableRelativeLayout) {
				EbenCheckableRelativeLayout layout = (EbenCheckableRelativeLayout) view;
				// Row position picks the segment shape: a lone row gets setSingle, row 0 setFirst,
				// the last row setLast, others setMiddle; with 3 rows that gives first, middle,
				// last.
				int count = getCount();
				if (position == 0 && position == count - 1)
					layout.setSingle();
				else if (position == 0)
					layout.setFirst();
				else if (position == count - 1)
					layout.setLast();
				else
					layout.setMiddle();
				// Only the row matching selectItem, which setItemChecked sets, is checked and
				// given the selected colour; every other row is explicitly reset, because a
				// recycled view may carry the selected look.
				if(style==STYLE_CHECKABLE_WITH_BACK){
					int color;
					if(this.selectItem==position){
						layout.setChecked(true);
						color = R.color.autofunction_selected;
					}else{
						layout.setChecked(false);
						color = R.color._phone_listview_bg_color;
					}
					layout.setBackgroundResource(color);
				}
				// In the image-only style the detail view marks the selected row and is hidden on
				// the rest.
				if(style==STYLE_CHECKABLE_ONLY_IMAGE){
					if(this.selectItem==position){
						layout.setChecked(true);
						holder.detail.setVisibility(View.VISIBLE);
					}else{
						layout.setChecked(false);
						holder.detail.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}
		public void setContent(String[] texts, int[] iconIds,
				int style) {
			this.texts = texts;
			this.iconIds = iconIds;
			this.style = style;
		}
		public void setOnDetailClickListener(View.OnClickListener li) {
			onDetailClickListener = li;
		}
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
		public void setTextBold(boolean textBold) {
			this.textBold = textBold;
		}
	}
	private static class ViewHolder {
		ImageView icon;
		TextView text;
		View detail;
	}
	public interface OnItemDetailClickListener {
		public void onItemDetailClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3);
	}
	class OnDetailClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (onItemDetailClickListener != null) {
				// Recovers the row and its data position from the clicked detail view, then looks
				// up the id with headers added: with one header and row position 2 it queries list
				// position 3 but reports position 2.
				int headerCount = getHeaderViewsCount();
				v = (View) v.getTag();
				int position = v.getId();
				long id = getItemIdAtPosition(headerCount + position);
				onItemDetailClickListener.onItemDetailClick(CustomListView.this,
						v, position, id);
			}
		}
	}
	class WrapOnItemClickListener implements OnItemClickListener {
		private OnItemClickListener wrapped;
		private WrapOnItemClickListener(OnItemClickListener listener) {
			// Unwrapping an already wrapped listener keeps headers subtracted only once, for
			// example when the result of getOnItemClickListener is set again.
			if (listener instanceof WrapOnItemClickListener) {
				listener = ((WrapOnItemClickListener) listener).wrapped;
			}
			wrapped = listener;
		}
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
				long id) {
			if (wrapped != null) {
				int headerCount = getHeaderViewsCount();
				// With one header, a click on list row 1 reaches the wrapped listener as position
				// 0; a click on the header itself arrives as a negative position.
				wrapped.onItemClick(parent, view, position - headerCount, id);
			}
		}
	}
}
