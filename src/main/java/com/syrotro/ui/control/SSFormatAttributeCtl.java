/*
 * Runs the phone spreadsheet format panels: cell text and alignment, number format, and table
 * display options. The outer setAttributes receives a layout id and its inflated panel, reads
 * current values through getActionValue, fills the widgets, and wires them to one of three nested
 * Interactive listeners that are created on first use and then reused. Each listener turns widget
 * events into performAction calls with numeric action ids. Sub-pages are built once as
 * TabViewGetback views, cached in fields and pushed onto the shared ViewAnimatorEx with pageNext,
 * and their back widget pops with pageBack. Document state is copied into listener fields before
 * their setup or setAttributes runs, and later events compare against those fields.
 */
package com.syrotro.ui.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.CompoundItemSelector;
import com.syrotro.pdf.ui.widget.CompoundItemSelector2;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.ExpandSelector;
import com.syrotro.pdf.ui.widget.ITabView;
import com.syrotro.pdf.ui.widget.ImageCompoundButton;
import com.syrotro.pdf.ui.widget.ImageGridAdapter;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.SingleSelectLinearLayout;
import com.syrotro.pdf.ui.widget.SwitchAdjust;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

import emo.resource.object.ss.SSResourceObjectCons;

public class SSFormatAttributeCtl extends Interactive implements NumberAdjust.OnNumberChangedListener, SwitchAdjust.OnSwitchChangedListener {
	/**
	 * Icons for the border style selector; the eleventh entry is a transparent color, and the cell
	 * format branch of setAttributes shows index 10, so the selector starts with that transparent
	 * entry.
	 */
	private static final int[] CELL_BORDER_STYLE_ICON_IDS =
			{
					R.drawable._phone_cell_border_style01,
					R.drawable._phone_cell_border_style02,
					R.drawable._phone_cell_border_style03,
					R.drawable._phone_cell_border_style04,
					R.drawable._phone_cell_border_style05,
					R.drawable._phone_cell_border_style06,
					R.drawable._phone_cell_border_style07,
					R.drawable._phone_cell_border_style08,
					R.drawable._phone_cell_border_style09,
					R.drawable._phone_cell_border_style10,
					android.R.color.transparent,
			};

	/**
	 * The three nested listeners copy the frame action, action interface and animator layout from
	 * this owner, so every sub-page they open goes onto the same animator.
	 */
	public SSFormatAttributeCtl(IFrameAction frameAction, IAppActionInterface appActionInterface,ViewAnimatorEx layout) {
		super(frameAction, appActionInterface, layout);
	}

	/**
	 * Handles the number format page and its detail pages. It keeps the format values it has read
	 * or chosen in fields, so it can fill preview rows, skip repeated selections and re-check rows
	 * when a cached page is shown again.
	 */
	private static class FormatPanelListener extends Interactive implements CompoundItemSelector2.OnItemNextStepListener, NumberAdjust.OnNumberChangedListener, SingleSelectLinearLayout.OnSelectedChangeListener, SwitchAdjust.OnSwitchChangedListener, AdapterView.OnItemClickListener, View.OnClickListener {
		/**
		 * The four style rows on the number detail page, in the same order as the four strings
		 * from buildNumberStyleText and the indexes 0 to 3 that onSelectedChanged sends with
		 * action 194.
		 */
		private static final int[] FORMAT_NUMBER_STYLES_IDS =
				{
						R.id._phone_ss_number_format_number_detail_number_style_01,
						R.id._phone_ss_number_format_number_detail_number_style_02,
						R.id._phone_ss_number_format_number_detail_number_style_03,
						R.id._phone_ss_number_format_number_detail_number_style_04
				};
		/**
		 * The four style rows on the currency detail page, in the same order as the preview
		 * strings and the indexes 0 to 3 sent with action 203.
		 */
		private static final int[] FORMAT_CURRENCY_STYLES_IDS =
				{
						R.id._phone_ss_number_format_currency_detail_number_style_01,
						R.id._phone_ss_number_format_currency_detail_number_style_02,
						R.id._phone_ss_number_format_currency_detail_number_style_03,
						R.id._phone_ss_number_format_currency_detail_number_style_04
				};

		/**
		 * Values of action 294 that setup treats as the scientific and fraction cases; every other
		 * value goes to the general decimal branch.
		 */
		int SCIENTIFIC = 8;
		int FRACTION = 7;
		/**
		 * Decimal places used by the number and currency pages and by their previews. setup
		 * defaults it to 2, and the currency page resets and reloads it each time it is filled, so
		 * the two pages write the same field.
		 */
		private int fraction;
		/**
		 * Decimal places for the scientific page. It is read from action 304 only when the current
		 * format is scientific, and otherwise stays at the default of 2.
		 */
		private int notationFraction;

		/**
		 * Position in the fraction list and index into SSResourceObjectCons.stringFractionFormat;
		 * it is 0 when the current format text matches no entry.
		 */
		private int fractionStyle;
		/**
		 * Index into the currency text array. The currency page, the accounting page and the
		 * currency options list in both modes all read and write it.
		 */
		private int currency;
		/**
		 * Checked row, 0 to 3, of the currency style group; the currency page defaults it to 1.
		 */
		private int currencyStyle;
		/**
		 * Grouping flag written by all three separator switches; setListText uses it to choose
		 * between the "###,###" and "#" patterns.
		 */
		private boolean separator;
		/**
		 * Checked row, 0 to 3, of the number style group; setup defaults it to 1.
		 */
		private int numberStyle;
		/**
		 * 0 for decimal, 1 for scientific and 2 for fraction, as set by setup; it is passed to the
		 * number format tab when that tab is built.
		 */
		private int numberCase;
		/**
		 * Positions in the date and time lists, matched against CHN_DATE_FORMAT and
		 * CHN_TIME_FORMAT each time those pages are filled.
		 */
		private int dateStyle;
		private int timeStyle;
		/**
		 * Detail tabs built on first open and kept for the life of this listener; later opens call
		 * setPageAttirbutes on the cached tab instead of building it again.
		 */
		private TabViewGetback mTabNumberFormat = null;
		private TabViewGetback mTabCurrencyFormat = null;
		private TabViewGetback mTabAccountingFormat = null;
		private TabViewGetback mTabPrecentFormat = null;
		private TabViewGetback mTabDateFormat = null;
		private TabViewGetback mTabTimeFormat = null;
		/**
		 * Option lists for currency and accounting. Both use the same layout and are told apart by
		 * the options id given when they are built.
		 */
		private TabViewGetback mTabCurrencyStyles = null;
		private TabViewGetback mTabAccountingStyles = null;


		/**
		 * Shares the owner's frame action, action interface and animator layout, so actions and
		 * page changes go through the same objects as the outer control.
		 */
		private FormatPanelListener(Interactive owner) {
			super(owner.mFrameAction, owner.mActionInterface,owner.mAnimatorLayout);
		}

		/**
		 * Builds four sample strings of 12345.21 for the style rows. For example, fraction 2 with
		 * separator on gives the pattern "###,###.00", so the samples are "-12,345.21" twice,
		 * "12,345.21" and "(12,345.21)" where the default locale groups with commas. Fraction 0
		 * with separator off gives "#" and the samples "-12345", "12345" and "(12345)". A fraction
		 * of 0 or less adds no decimal part.
		 */
		private static String[] buildNumberStyleText(int fraction, boolean separator) {
			String prefix = separator ? "###,###" : "#";
			if (fraction > 0) {
				char[] chars = new char[fraction];
				Arrays.fill(chars, '0');
				prefix += ".".concat(String.valueOf(chars));
			}
			// The minus sign and the brackets are written into the pattern itself, so every sample
			// is formatted from the same positive value.
			DecimalFormat red = new DecimalFormat("-" + prefix);
			DecimalFormat black = new DecimalFormat(prefix);
			DecimalFormat bracket = new DecimalFormat("(" + prefix + ")");
			String text = red.format(12345.210);
			// Entries 0 and 1 get the same minus-sign text, entry 2 the plain text and entry 3 the
			// bracketed text, matching the four style rows in order.
			return new String[]{text, text, black.format(12345.210), bracket.format(12345.210)};
		}

		/**
		 * Writes the previews for the current fraction and separator into the rows listed in ids.
		 * Each id must name a CompoundItemSelector under parent, and ids may hold at most four
		 * entries because only four strings are built.
		 */
		private void setListText(View parent, int[] ids) {
			String[] text = buildNumberStyleText(this.fraction, this.separator);
			for (int i = 0; i < ids.length; ++i) {
				((CompoundItemSelector) parent.findViewById(ids[i])).setText(text[i]);
			}
		}

		// 读取当前选区的数字格式
		private void setup() {
			// Defaults kept when action 296 is not true: decimal case, 2 places, no grouping,
			// style row 1, 2 scientific places and the first fraction style.
			this.numberCase = 0;
			this.fraction = 2;
			this.separator = false;
			this.numberStyle = 1;
			notationFraction =2;
			this.fractionStyle = 0;
			// Action 296 gates every other read in this method; a null or false result leaves all
			// the defaults in place.
			Boolean b = ((Boolean) this.getActionValue(296));
			if (b != null && b) {
				// The cast unboxes directly, so action 294 must return a non-null Integer whenever
				// 296 is true; in the scientific branch action 304 must be non-null as well.
				int valCase = (Integer) this.getActionValue(294);
				if (valCase == SCIENTIFIC) {
					this.numberCase = 1;
					notationFraction=((Integer)this.getActionValue(304)).intValue();
				} else if (valCase == FRACTION) {
					this.numberCase = 2;
					// The format text from action 295 is compared case-insensitively with each
					// known fraction pattern, from the last entry down. The first match found from
					// the end is kept, and no match leaves fractionStyle at 0.
					String temp = this.getActionValue(295).toString();
					for (int i = SSResourceObjectCons.stringFractionFormat.length; --i >= 0; ) {
						if (SSResourceObjectCons.stringFractionFormat[i].equalsIgnoreCase(temp)) {
							this.fractionStyle = i;
							break;
						}
					}
				} else {
					// In the decimal branch each of 304, 305 and 306 is optional; a null result
					// keeps that field's default.
					if (this.getActionValue(304) != null) {
						this.fraction = ((Integer) this.getActionValue(304));
					}
					if (this.getActionValue(305) != null) {
						this.separator = ((Boolean) this.getActionValue(305)).booleanValue();
					}
					if (this.getActionValue(306) != null) {
						this.numberStyle = ((Integer) this.getActionValue(306)).intValue();
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Handles the currency and accounting option selectors on the detail pages, and the
			// back widget of the tabs this listener builds.
			Context context = v.getContext();
			int id = v.getId();
			if (id == R.id._phone_text_number_format_currency) {
				// cellID becomes the tab's id. setAttributes reads it back as tab.getId() and tags
				// the shared list view with it, which is how onItemClick picks action 202 or 207.
				int cellID = R.id._phone_text_number_format_currency_options;
				if (this.mAnimatorLayout == null) {
					return;
				}
				// The tab is built only on the first click and cached; later clicks call
				// setPageAttirbutes on the cached tab and push it again.
				if (mTabCurrencyStyles == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_money)};
					int[] pageIds = {R.layout._phone_dialog_ss_number_format_currency_styles};
					String title = context.getResources().getString(R.string.a0000_money_option);
					mTabCurrencyStyles = new TabViewGetback(v.getContext(), this, cellID, title, titles, pageIds);
					final View tackView = mTabCurrencyStyles.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
					tackView.setTag(cellID);
				} else {
					mTabCurrencyStyles.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabCurrencyStyles);
			} else if (id == R.id._phone_text_number_format_accounting) {
				// Same page layout as the currency options, but built with the accounting options
				// id and title so the list reports into the accounting branch.
				int cellID = R.id._phone_text_number_format_accounting_options;
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabAccountingStyles == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_money)};
					int[] pageIds = {R.layout._phone_dialog_ss_number_format_currency_styles};
					String title = context.getResources().getString(R.string.a0000_accountant_option);
					mTabAccountingStyles = new TabViewGetback(v.getContext(), this, cellID, title, titles, pageIds);
					final View tackView = mTabAccountingStyles.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
					tackView.setTag(cellID);
				} else {
					mTabAccountingStyles.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabAccountingStyles);
			} else if (id == R.id._phone_tabpage_getback_widget) {
				// Pops one page off the animator; when the page now shown is an ITabView its
				// attributes are applied again, so it picks up values changed on the page just
				// left.
				if (this.mAnimatorLayout != null) {
					this.mAnimatorLayout.pageBack();
					View currentView = this.mAnimatorLayout.getCurrentView();
					if (currentView instanceof ITabView) {
						((ITabView) currentView).setPageAttirbutes();
					}
				}
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For each list, tapping the row that is already current does nothing, so an action is
			// sent only when the selection changes, and the field is updated before the action.
			int viewId = parent.getId();
			if (viewId == R.id._phone_dialog_ss_number_format_fraction_detail) {
				if (this.fractionStyle == position) {
					return;
				}
				this.fractionStyle = position;
				this.performAction(198, position);
			} else if (viewId == R.id._phone_dialog_ss_number_format_date_detail) {
				if (this.dateStyle == position) {
					return;
				}
				this.dateStyle = position;
				this.performAction(213, position);
			} else if (viewId == R.id._phone_dialog_ss_number_format_time_detail) {
				if (this.timeStyle == position) {
					return;
				}
				this.timeStyle = position;
				this.performAction(215, position);
			} else if (viewId == R.id._phone_dialog_ss_number_format_currency_styles_list_view) {
				// The list's tag was set in setAttributes from the options tab id, so it must be
				// an Integer. Both modes compare against the same currency field, so the repeat
				// check uses the last currency chosen in either mode.
				int mode = (Integer) parent.getTag();
				if (mode == R.id._phone_text_number_format_currency_options) {
					if (this.currency == position) {
						return;
					}
					this.currency = position;
					this.performAction(202, position);
				} else if (mode == R.id._phone_text_number_format_accounting_options) {
					if (this.currency == position) {
						return;
					}
					this.currency = position;
					this.performAction(207, position);
				}
			}
		}

		@Override
		public void onItemNextStep(CompoundItemSelector2 view) {
			// Opens the detail page for type rows 1 to 6; rows 7 and 8 have no branch here and
			// open nothing.
			Context context = view.getContext();
			int viewID = view.getId();
			if (viewID == R.id._phone_dialog_ss_number_format_type1) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				// The number tab is the only one with several pages: its indicator titles and page
				// layout ids come from two resource arrays.
				if (this.mTabNumberFormat == null) {
					String[] stringArray = context.getResources().getStringArray(R.array._phone_tabview_ss_number_format_indicators);
					String tabTitle = context.getResources().getString(R.string.a0000_number_option);
					// 各页的布局id
					TypedArray array = context.getResources().obtainTypedArray(R.array._phone_tabview_ss_number_format_pageids);
					int[] pageArray = new int[array.length()];
					for (int i = 0; i < pageArray.length; i++) {
						// getResourceId returns the default 0 for an entry that is not a resource
						// reference.
						pageArray[i] = array.getResourceId(i, 0);
					}
					// A TypedArray must be recycled once read; the layout ids were copied into
					// pageArray first.
					array.recycle();
					String title = context.getResources().getString(R.string.a0000_format);
					// setup runs only when the tab is first built, and before construction because
					// numberCase is a constructor argument; later opens reuse the values read here
					// and do not read the document again.
					this.setup();
					mTabNumberFormat = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_number_format_number_detail, title, stringArray, pageArray, this.numberCase, tabTitle
					);

					final View tackView = mTabNumberFormat.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabNumberFormat.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabNumberFormat);
			} else if (viewID == R.id._phone_dialog_ss_number_format_type2) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				// The remaining five tabs each have one page, and their view id matches the page
				// layout's detail view; setAttributes picks the branch by the layout resource id.
				if (mTabCurrencyFormat == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_money_option)};
					int[] pageIds = {R.layout._phone_dialog_ss_number_format_currency_detail};
					String title = context.getResources().getString(R.string.a0000_format);
					mTabCurrencyFormat = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_number_format_currency_detail, title, titles, pageIds);
					final View tackView = mTabCurrencyFormat.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabCurrencyFormat.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabCurrencyFormat);
			} else if (viewID == R.id._phone_dialog_ss_number_format_type3) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabAccountingFormat == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_accountant_option)};
					int[] pageIds = {R.layout._phone_dialog_ss_number_format_accounting_detail};
					String title = context.getResources().getString(R.string.a0000_format);
					mTabAccountingFormat = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_number_format_accounting_detail, title, titles, pageIds);
					final View tackView = mTabAccountingFormat.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabAccountingFormat.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabAccountingFormat);
			} else if (viewID == R.id._phone_dialog_ss_number_format_type4) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabPrecentFormat == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_percent_option)};
					int[] pageIds = {R.layout._phone_dialog_ss_number_format_precent_detail};
					String title = context.getResources().getString(R.string.a0000_format);
					mTabPrecentFormat = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_number_format_precent_detail, title, titles, pageIds);
					final View tackView = mTabPrecentFormat.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabPrecentFormat.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabPrecentFormat);
			} else if (viewID == R.id._phone_dialog_ss_number_format_type5) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabDateFormat == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_date_select)};
					int[] pageIds = {R.layout._phone_dialog_ss_number_format_date_detail};
					String title = context.getResources().getString(R.string.a0000_format);
					mTabDateFormat = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_number_format_date_detail, title, titles, pageIds);
					final View tackView = mTabDateFormat.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabDateFormat.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabDateFormat);
			} else if (viewID == R.id._phone_dialog_ss_number_format_type6) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabTimeFormat == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_time_select)};
					int[] pageIds = {R.layout._phone_dialog_ss_number_format_time_detail};
					String title = context.getResources().getString(R.string.a0000_format);
					mTabTimeFormat = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_number_format_time_detail, title, titles, pageIds);
					final View tackView = mTabTimeFormat.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabTimeFormat.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabTimeFormat);
			}
		}

		@Override
		public void onNumberChanged(View adjust, Number value) {
			// Dispatches on which adjuster changed. The number and currency adjusters also refresh
			// their preview rows, the scientific one updates notationFraction, and accounting and
			// percent only send their action.
			int viewId = adjust.getId();
			if (viewId == R.id._phone_number_adjust_number_detail) {
				this.fraction = value.intValue();
				// Preview rows are looked up under the adjuster's direct parent, so the style rows
				// must sit below that parent.
				this.setListText((View) adjust.getParent(), FORMAT_NUMBER_STYLES_IDS);
				this.performAction(192, this.fraction);
			} else if (viewId == R.id._phone_number_adjust_notation_detail) {
				notationFraction = value.intValue();
				this.performAction(196, this.notationFraction);
			} else if (viewId == R.id._phone_number_adjust_currency_detail) {
				this.fraction = value.intValue();
				this.setListText((View) adjust.getParent(), FORMAT_CURRENCY_STYLES_IDS);
				this.performAction(200, this.fraction);
			} else if (viewId == R.id._phone_number_adjust_accounting_detail) {
				// Accounting and percent precision are not stored; their pages read action 304
				// again each time they are filled.
				this.performAction(205, value.intValue());
			} else if (viewId == R.id._phone_number_adjust_precent_detail) {
				this.performAction(209, value.intValue());
			}
		}

		@Override
		public void onSelectedChanged(SingleSelectLinearLayout layout, int checkedId) {
			// index is the checked child's position. In the type list it is compared with the
			// Integer tag set by the outer setAttributes, so that tag must be set before any
			// selection event or the unboxing throws.
			int index = layout.getCheckedIndex();
			int id = layout.getId();
			// Type rows 1 to 8 send actions 191, 199, 204, 208, 212, 214, 216 and 217, each with a
			// null value.
			if (id == R.id._phone_dialog_ss_number_format_type) {
				if (checkedId == R.id._phone_dialog_ss_number_format_type1) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					// Storing the new index in the tag makes a second event for the same row do
					// nothing.
					layout.setTag(Integer.valueOf(index));
					this.performAction(191, null);
				} else if (checkedId == R.id._phone_dialog_ss_number_format_type2) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					layout.setTag(Integer.valueOf(index));
					this.performAction(199, null);
				} else if (checkedId == R.id._phone_dialog_ss_number_format_type3) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					layout.setTag(Integer.valueOf(index));
					this.performAction(204, null);
				} else if (checkedId == R.id._phone_dialog_ss_number_format_type4) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					layout.setTag(Integer.valueOf(index));
					this.performAction(208, null);
				} else if (checkedId == R.id._phone_dialog_ss_number_format_type5) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					layout.setTag(Integer.valueOf(index));
					this.performAction(212, null);
				} else if (checkedId == R.id._phone_dialog_ss_number_format_type6) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					layout.setTag(Integer.valueOf(index));
					this.performAction(214, null);
				} else if (checkedId == R.id._phone_dialog_ss_number_format_type7) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					layout.setTag(Integer.valueOf(index));
					this.performAction(216, null);
				} else if (checkedId == R.id._phone_dialog_ss_number_format_type8) {
					if ((Integer) layout.getTag() == index) {
						return;
					}
					layout.setTag(Integer.valueOf(index));
					this.performAction(217, null);
				}
			} else if (id == R.id._phone_ss_number_format_number_detail_number_style) {
				// In the style groups the index is taken from which row id is checked, and the
				// field mirrors it, so the value sent with 194 or 203 is always one of 0 to 3. A
				// checked id outside the four rows sends nothing.
				if (checkedId == R.id._phone_ss_number_format_number_detail_number_style_01) {
					this.numberStyle = 0;
					index = 0;
					this.performAction(194, index);
				} else if (checkedId == R.id._phone_ss_number_format_number_detail_number_style_02) {
					this.numberStyle = 1;
					index = 1;

					this.performAction(194, index);
				} else if (checkedId == R.id._phone_ss_number_format_number_detail_number_style_03) {
					this.numberStyle = 2;
					index = 2;
					this.performAction(194, index);
				} else if (checkedId == R.id._phone_ss_number_format_number_detail_number_style_04) {
					this.numberStyle = 3;
					index = 3;
					this.performAction(194, index);
				}
			} else if (id == R.id._phone_ss_number_format_currency_detail_number_style) {
				if (checkedId == R.id._phone_ss_number_format_currency_detail_number_style_01) {
					this.currencyStyle = 0;
					index = 0;
					this.performAction(203, index);
				} else if (checkedId == R.id._phone_ss_number_format_currency_detail_number_style_02) {
					this.currencyStyle = 1;
					index = 1;
					this.performAction(203, index);
				} else if (checkedId == R.id._phone_ss_number_format_currency_detail_number_style_03) {
					this.currencyStyle = 2;
					index = 2;
					this.performAction(203, index);
				} else if (checkedId == R.id._phone_ss_number_format_currency_detail_number_style_04) {
					this.currencyStyle = 3;
					index = 3;
					this.performAction(203, index);
				}
			}
		}

		@Override
		public void onSwitchChanged(View adjust, boolean on) {
			// All three separator switches write the same field. The number and currency switches
			// rebuild their previews with the new grouping before sending the action; the
			// accounting switch only sends it.
			int viewId = adjust.getId();
			if (viewId == R.id._phone_switch_adjust_ss_number_format_number_detail_number_separator) {
				this.separator = on;
				this.setListText((View) adjust.getParent(), FORMAT_NUMBER_STYLES_IDS);
				this.performAction(193, on);
			} else if (viewId == R.id._phone_switch_adjust_number_format_currency_separator) {
				this.separator = on;
				this.setListText((View) adjust.getParent(), FORMAT_CURRENCY_STYLES_IDS);
				this.performAction(201, on);
			} else if (viewId == R.id._phone_switch_adjust_number_format_accounting_separator) {
				this.separator = on;
				this.performAction(206, on);
			}
		}

		@Override
		public void setAttributes(int resource, View panel, View tab) {
			// Receives each page's layout id and panel, fills that page's widgets from the fields
			// or from fresh document reads, and then registers this object for the page's events.
			if (resource == R.layout._phone_dialog_ss_number_format_number_detail) {
				NumberAdjust adjust = (NumberAdjust) panel.findViewById(R.id._phone_number_adjust_number_detail);
				// The minimum is 0 places. The listener is attached after setValue, so on a
				// freshly inflated adjuster filling in the value is not reported back as a change.
				adjust.setMinValue(Integer.valueOf(0));
				adjust.setValue(Integer.valueOf(this.fraction));
				adjust.setOnNumberChangedListener(this);
				SwitchAdjust sAdjust = (SwitchAdjust) panel.findViewById(R.id._phone_switch_adjust_ss_number_format_number_detail_number_separator);
				sAdjust.setSwitchOn(this.separator);
				sAdjust.setOnSwitchChangedListener(this);
				SingleSelectLinearLayout singleLayout = (SingleSelectLinearLayout) panel.findViewById(R.id._phone_ss_number_format_number_detail_number_style);
				// Previews are written before the stored row is checked; getChildID turns the
				// numberStyle child index into the view id that check expects.
				this.setListText(panel, FORMAT_NUMBER_STYLES_IDS);
				singleLayout.check(singleLayout.getChildID(this.numberStyle));
				singleLayout.setOnSelectedChangeListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_notation_detail) {
				NumberAdjust adjust = (NumberAdjust) panel.findViewById(R.id._phone_number_adjust_notation_detail);
				adjust.setMinValue(Integer.valueOf(0));
				adjust.setValue(Integer.valueOf(this.notationFraction));

				adjust.setOnNumberChangedListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_fraction_detail) {
				CustomListView view = (CustomListView) panel.findViewById(R.id._phone_dialog_ss_number_format_fraction_detail);
				// Checks and scrolls to the stored fraction row, which setup found by matching the
				// format text.
				view.setItemChecked(this.fractionStyle, true);
				view.setSelection(this.fractionStyle);
				view.setOnItemClickListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_currency_detail) {
				// The currency page resets its own defaults on every fill (2 places, grouping on,
				// currency 0, style row 1) and then takes the document's values when action 296 is
				// true. This overwrites the fraction and separator that the number page also uses.
				this.fraction = 2;
				this.separator = true;
				this.currency = 0;
				this.currencyStyle = 1;
				String[] currencies = panel.getContext().getResources().getStringArray(R.array._phone_dialog_ss_number_format_currency_styles_text);
				Boolean b = ((Boolean) this.getActionValue(296));

				if (b != null && b) {
					if (this.getActionValue(304) != null) {
						this.fraction = ((Integer) this.getActionValue(304));
					}
					if (this.getActionValue(305) != null) {
						this.separator = ((Boolean) this.getActionValue(305)).booleanValue();
					}
					if (this.getActionValue(307) != null) {
						// Action 307 is used directly as an index into currencies, so it must be
						// below that array's length.
						this.currency = ((Integer) this.getActionValue(307));
					}
					if (this.getActionValue(306) != null) {
						this.currencyStyle = ((Integer) this.getActionValue(306));
					}
				}
				NumberAdjust adjust = (NumberAdjust) panel.findViewById(R.id._phone_number_adjust_currency_detail);
				adjust.setMinValue(Integer.valueOf(0));
				adjust.setValue(Integer.valueOf(this.fraction));
				adjust.setOnNumberChangedListener(this);
				SwitchAdjust sAdjust = (SwitchAdjust) panel.findViewById(R.id._phone_switch_adjust_number_format_currency_separator);
				sAdjust.setSwitchOn(this.separator);
				sAdjust.setOnSwitchChangedListener(this);
				ExpandSelector selector = (ExpandSelector) panel.findViewById(R.id._phone_text_number_format_currency);
				selector
						.setText(currencies[this.currency]);
				selector.setOnClickListener(this);
				SingleSelectLinearLayout singleLayout = (SingleSelectLinearLayout) panel.findViewById(R.id._phone_ss_number_format_currency_detail_number_style);
				this.setListText(panel, FORMAT_CURRENCY_STYLES_IDS);
				singleLayout.check(singleLayout.getChildID(this.currencyStyle));
				singleLayout.setOnSelectedChangeListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_accounting_detail) {
				// The accounting defaults are grouping on and currency index 17, which requires
				// the currency text array to hold at least 18 entries.
				this.separator = true;
				this.currency = 17;
				String[] currencies = panel.getContext().getResources().getStringArray(R.array._phone_dialog_ss_number_format_currency_styles_text);
				// Accounting precision stays in the local v, starting at 2, and never touches
				// fraction.
				int v = 2;
				Boolean b = ((Boolean) this.getActionValue(296));
				if (b != null && b) {
					if (this.getActionValue(304) != null) {
						v = ((Integer) this.getActionValue(304));
					}
					if (this.getActionValue(305) != null) {
						this.separator = ((Boolean) this.getActionValue(305)).booleanValue();
					}
					if (this.getActionValue(307) != null) {
						this.currency = ((Integer) this.getActionValue(307));
					}
				}
				NumberAdjust adjust = (NumberAdjust) panel.findViewById(R.id._phone_number_adjust_accounting_detail);
				adjust.setMinValue(Integer.valueOf(0));
				adjust.setValue(Integer.valueOf(v));
				adjust.setOnNumberChangedListener(this);
				SwitchAdjust sAdjust = (SwitchAdjust) panel.findViewById(R.id._phone_switch_adjust_number_format_accounting_separator);
				sAdjust.setSwitchOn(this.separator);
				sAdjust.setOnSwitchChangedListener(this);
				ExpandSelector selector = (ExpandSelector) panel.findViewById(R.id._phone_text_number_format_accounting);
				selector
						.setText(currencies[this.currency]);
				selector.setOnClickListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_precent_detail) {
				// Percent precision defaults to 2 and is replaced by action 304 only when 296 is
				// true and 304 is non-null.
				int precision = 2;
				Boolean b = ((Boolean) this.getActionValue(296));
				if (b != null && b && this.getActionValue(304) != null) {
					precision = ((Integer) this.getActionValue(304));
				}
				NumberAdjust adjust = (NumberAdjust) panel.findViewById(R.id._phone_number_adjust_precent_detail);
				adjust.setMinValue(Integer.valueOf(0));
				adjust.setValue(Integer.valueOf(precision));
				adjust.setOnNumberChangedListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_date_detail) {
				Boolean b = ((Boolean) this.getActionValue(296));
				// dateStyle is reset to 0 on every fill. The format text from action 295 is
				// matched case-insensitively against CHN_DATE_FORMAT from the last entry down, and
				// no match keeps row 0.
				this.dateStyle = 0;
				if (b != null && b && this.getActionValue(295) != null) {
					String stringFormat = this.getActionValue(295).toString();
					for (int i = SSResourceObjectCons.CHN_DATE_FORMAT.length; --i >= 0; ) {
						if (stringFormat.equalsIgnoreCase(SSResourceObjectCons.CHN_DATE_FORMAT[i])) {
							this.dateStyle = i;
							break;
						}
					}
				}
				final CustomListView view = (CustomListView) panel.findViewById(R.id._phone_dialog_ss_number_format_date_detail);
				view.setItemChecked(this.dateStyle, true);
				view.setSelection(this.dateStyle);
				view.setOnItemClickListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_time_detail) {
				Boolean b = ((Boolean) this.getActionValue(296));
				// Time works like the date page but matches against CHN_TIME_FORMAT, and the
				// list's texts are set from CHN_TIME before the row is checked.
				this.timeStyle = 0;
				if ((b != null && b) && this.getActionValue(295) != null) {
					String stringFormat = this.getActionValue(295).toString();
					for (int i = SSResourceObjectCons.CHN_TIME_FORMAT.length; --i >= 0; ) {
						if (stringFormat.equalsIgnoreCase(SSResourceObjectCons.CHN_TIME_FORMAT[i])) {
							this.timeStyle = i;
							break;
						}
					}
				}
				final CustomListView view = (CustomListView) panel.findViewById(R.id._phone_dialog_ss_number_format_time_detail);
				view.setText(SSResourceObjectCons.CHN_TIME);
				view.setItemChecked(this.timeStyle, true);
				view.setSelection(this.timeStyle);
				view.setOnItemClickListener(this);
			} else if (resource == R.layout._phone_dialog_ss_number_format_currency_styles) {
				// Only the currency and accounting options tabs fill this layout; any other tab
				// that uses it gets no list setup.
				int mode = tab.getId();
				if (mode == R.id._phone_text_number_format_currency_options || mode == R.id._phone_text_number_format_accounting_options) {
					CustomListView listView = (CustomListView) panel.findViewById(R.id._phone_dialog_ss_number_format_currency_styles_list_view);
					listView.setTag(tab.getId()); // options viewID
					// The stored currency index is checked and scrolled to in both modes.
					listView.setItemChecked(this.currency, true);
					listView.setSelection(this.currency);
					listView.setOnItemClickListener(this);
				}
			}
		}

		@Override
		public void setImageRes(int resource) {
		}
	}

	/**
	 * Handles the cell format page: text style and alignment buttons, merge and wrap buttons,
	 * font, fill and border sub-pages, and the auto-format grid. The outer setAttributes fills its
	 * fields and calls setup before any event can reach it.
	 */
	private static class CellPanelListener extends Interactive implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ColorPanel.OnColorChangedListener, SwitchAdjust.OnSwitchChangedListener {
		/**
		 * Views that open sub-pages; the outer setAttributes passes them with this listener to
		 * setupClickableViewListener, and onClick has a branch for each.
		 */
		private static final int[] CELL_CLICKABLE_VIEW_IDS =
				{
						R.id._phone_panel_cell_fontsetting_fontstyle,
						R.id._phone_panel_cell_fontsetting_fontcolor,
						R.id._phone_panel_cell_fontsetting_fillcolor,
						R.id._phone_panel_cell_fontsetting_borderstyle,
						R.id._phone_panel_cell_fontsetting_autoformat
				};
		/**
		 * Compound buttons passed with this listener to setupCheckableViewListener;
		 * onCheckedChanged has a branch for each id.
		 */
		private static final int[] CELL_CHECKABLE_VIEW_IDS =
				{
						R.id._phone_button_cell_format_text_style_bold,
						R.id._phone_button_cell_format_text_style_italic,
						R.id._phone_button_cell_format_text_style_underline,
						R.id._phone_button_cell_format_text_style_strikeout,
						R.id._phone_button_cell_format_hor_align_left,
						R.id._phone_button_cell_format_hor_align_center,
						R.id._phone_button_cell_format_hor_align_right,
						R.id._phone_button_cell_format_hor_align_both_side,
						R.id._phone_button_cell_format_ver_align_top,
						R.id._phone_button_cell_format_ver_align_center,
						R.id._phone_button_cell_format_ver_align_bottom,
						R.id._phone_button_cell_merge_type1,
						R.id._phone_button_cell_merge_type2,
						R.id._phone_button_cell_merge_type3,
						R.id._phone_button_cell_merge_type4
				};
		/**
		 * Preview images for the auto-format grid; onItemClick maps their positions 0 to 5 to the
		 * values sent with action 126.
		 */
		private static final int[] CELL_AUTO_FORMAT_IDS =
				{
						R.drawable._phone_custom_table1,
						R.drawable._phone_custom_table2,
						R.drawable._phone_custom_table3,
						R.drawable._phone_custom_table4,
						R.drawable._phone_custom_table5,
						R.drawable._phone_custom_table6
				};

		/**
		 * Cell values copied in by the outer setAttributes before setup runs. textName must be
		 * non-null when the font page is filled, because it is compared with each font name there.
		 */
		String textName;
		int fillColor;
		int textColor;
		int borderIndex;
		boolean wrap;
		boolean bold;
		boolean italic;
		boolean underline;
		boolean strikeout;
		int horAlign;
		int verAlign;
		/**
		 * Panel given to setup; resetHV and setSelected look up their buttons in it, so setup must
		 * run before either is called.
		 */
		private View v;
		/**
		 * Sub-pages built on first open and reused; the two color tabs share a layout and differ
		 * only by their options id.
		 */
		private TabViewGetback mTabFillColor = null;
		private TabViewGetback mTabBorderStyle = null;
		private TabViewGetback mTabAutoFormat = null;
		private TabViewGetback mTabFontColor = null;
		private TabViewGetback mTabFontStyle = null;

		private CellPanelListener(Interactive owner) {
			super(owner.mFrameAction, owner.mActionInterface, owner.mAnimatorLayout);
		}

		/**
		 * Reads action 485 as a flag; a null result counts as false.
		 */
		private boolean checkColumnSelect() {
			Boolean value = (Boolean) super.getActionValue(485);
			if (value == null) {
				return false;
			}
			return value;
		}

		private void resetHV() {
			// Horizontal values 0 and 1 both check the left button, 2 checks center, 3 right and 7
			// both sides. Any other value checks no horizontal button.
			if (this.horAlign == 1) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_hor_align_left)).setChecked(true);
			}
			if (this.horAlign == 2) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_hor_align_center)).setChecked(true);
			}
			if (this.horAlign == 3) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_hor_align_right)).setChecked(true);
			}
			if (this.horAlign == 0) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_hor_align_left)).setChecked(true);
			}
			if (this.horAlign == 7) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_hor_align_both_side)).setChecked(true);
			}

			// Vertical values 0, 1 and 2 check top, center and bottom; any other value checks no
			// vertical button.
			if (this.verAlign == 0) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_ver_align_top)).setChecked(true);
			}
			if (this.verAlign == 1) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_ver_align_center)).setChecked(true);
			}

			if (this.verAlign == 2) {
				((RadioButton) this.v.findViewById(R.id._phone_button_cell_format_ver_align_bottom)).setChecked(true);
			}

		}

		/**
		 * Reads alignment from entries 13 and 14 of the action 291 vector, the same slots the
		 * outer setAttributes uses. With no vector both fall back to 0, which resetHV shows as
		 * left and top.
		 */
		private void resetHVData() {
			Vector data = (Vector) super.getActionValue(291);
			if (data != null) {
				this.horAlign = (Integer) data.get(13);
				this.verAlign = (Integer) data.get(14);
			} else {
				this.horAlign = 0;
				this.verAlign = 0;
			}
			resetHV();
		}

		/**
		 * Sets the merge checkbox, which is the first merge button, without sending an action from
		 * here.
		 */
		private void setSelected(boolean isSelected) {
			((CheckBox) this.v.findViewById(R.id._phone_button_cell_merge_type1)).setChecked(isSelected);
		}

		/**
		 * Keeps the panel for later lookups and checks the style, wrap and alignment buttons from
		 * the fields.
		 */
		private void setup(View panel) {
			this.v = panel;

			// The outer setAttributes runs this before attaching the checkable listeners.
			// CompoundButton.setChecked notifies an attached OnCheckedChangeListener, so once
			// listeners were attached, loading the state here would send it back as actions.
			CheckBox checkBox = (CheckBox) panel.findViewById(R.id._phone_button_cell_format_text_style_bold);
			checkBox.setChecked(this.bold);

			checkBox = (CheckBox) panel.findViewById(R.id._phone_button_cell_format_text_style_italic);
			checkBox.setChecked(this.italic);

			checkBox = (CheckBox) panel.findViewById(R.id._phone_button_cell_format_text_style_underline);
			checkBox.setChecked(this.underline);

			checkBox = (CheckBox) panel.findViewById(R.id._phone_button_cell_format_text_style_strikeout);
			checkBox.setChecked(this.strikeout);

			ImageCompoundButton button = (ImageCompoundButton) panel.findViewById(R.id._phone_button_cell_merge_type4);
			// The wrap flag is shown on the fourth merge button, which onCheckedChanged maps to
			// action 287.
			button.setChecked(this.wrap);

			this.resetHV();
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			int id = button.getId();
			int value;
			// Text style toggles only choose an action id here; the call at the end sends it with
			// the button's current checked state.
			if (id == R.id._phone_button_cell_format_text_style_bold) {
				value = 53;
			} else if (id == R.id._phone_button_cell_format_text_style_italic) {
				value = 54;
			} else if (id == R.id._phone_button_cell_format_text_style_underline) {
				value = 57;
			} else if (id == R.id._phone_button_cell_format_text_style_strikeout) {
				value = 56;
			} else if (id == R.id._phone_button_cell_format_hor_align_left) {
				// Alignment buttons send their action only when they become checked, so the button
				// losing its check sends nothing.
				if (isChecked) {
					this.performAction(46, 1);
				}
				return;
			} else if (id == R.id._phone_button_cell_format_hor_align_center) {
				if (isChecked) {
					this.performAction(45, 1);
				}
				return;
			} else if (id == R.id._phone_button_cell_format_hor_align_right) {
				if (isChecked) {
					this.performAction(47, 1);
				}
				return;
			} else if (id == R.id._phone_button_cell_format_hor_align_both_side) {
				if (isChecked) {
					this.performAction(48, 1);
				}
				return;
			} else if (id == R.id._phone_button_cell_format_ver_align_top) {
				if (isChecked) {
					this.performAction(121, 1);
				}
				return;
			} else if (id == R.id._phone_button_cell_format_ver_align_center) {
				if (isChecked) {
					this.performAction(122, 1);
				}
				return;
			} else if (id == R.id._phone_button_cell_format_ver_align_bottom) {
				if (isChecked) {
					this.performAction(123, 1);
				}
				return;
			} else if (id == R.id._phone_button_cell_merge_type1) {
				// While a column selection is active, the merge checkbox sends nothing.
				if (this.checkColumnSelect()) {
					return;
				}
				if (isChecked) {
					// Checking the merge box first asks for confirmation. Only OK sends action 285
					// with true and then re-reads alignment from the document to update the radio
					// buttons; Cancel only closes the dialog.
					AlertDialog.Builder builderFinish = new AlertDialog.Builder(button.getContext());
					builderFinish.setTitle(R.string.dialog_hint);
					builderFinish.setMessage(R.string.merge_cells);
					builderFinish.setPositiveButton(R.string.TEXT_OK, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CellPanelListener.this.performAction(285, true);
							CellPanelListener.this.resetHVData();
						}

					});
					builderFinish.setNegativeButton(R.string.TEXT_CANCEL, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					final AlertDialog dlg = builderFinish.create();
					dlg.show();
					return;
				} else {
					// Unchecking the merge box sends action 285 with false at once, with no
					// dialog, and reloads alignment.
					this.performAction(285, false);
					this.resetHVData();
					return;
				}
			} else if (id == R.id._phone_button_cell_merge_type2) {
				// During a column selection the second and third merge buttons send action 484
				// with the context instead of merging.
				if (this.checkColumnSelect()) {
					this.performAction(484, button.getContext());
					return;
				}
				// Unchecks itself so it acts as a one-shot button, then checks the merge box and
				// sends action 286 with true.
				button.setChecked(false);
				this.setSelected(true);
				this.performAction(286, true);
				return;
			} else if (id == R.id._phone_button_cell_merge_type3) {
				if (this.checkColumnSelect()) {
					this.performAction(484, button.getContext());
					return;
				}
				// Unchecks itself, clears the merge box, sends action 285 with false and reloads
				// alignment, the same as unchecking the merge box.
				button.setChecked(false);
				this.setSelected(false);
				this.performAction(285, false);
				this.resetHVData();
				return;
			} else if (id == R.id._phone_button_cell_merge_type4) {
				value = 287;
			} else {
				return;
			}
			this.performAction(value, button.isChecked());
		}

		@Override
		public void onClick(View view) {
			// Each option opens a cached sub-page. The fill and font color tabs use the same color
			// layout and carry their own options id, which setAttributes reads back as
			// tab.getId().
			Context context = view.getContext();
			int id = view.getId();
			if (id == R.id._phone_panel_cell_fontsetting_fillcolor) {
				int cellID = R.id._phone_panel_cell_fontsetting_fillcolor_options;
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabFillColor == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_fill_color)};
					int[] pageIds = {R.layout._phone_panel_color_selector2};
					String title = context.getResources().getString(R.string.a0000_cell);
					mTabFillColor = new TabViewGetback(view.getContext(), this, cellID, title, titles, pageIds);
					final View tackView = mTabFillColor.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
					tackView.setTag(cellID);
				} else {
					mTabFillColor.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabFillColor);
			} else if (id == R.id._phone_panel_cell_fontsetting_borderstyle) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabBorderStyle == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_border_style)};
					int[] pageIds = {R.layout._phone_panel_freetable_cell_border_style};
					String title = context.getResources().getString(R.string.a0000_cell);
					// The border tab's id differs from its page layout; setAttributes matches this
					// page by the layout id.
					mTabBorderStyle = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_table_cell_border_style, title, titles, pageIds);
					final View tackView = mTabBorderStyle.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabBorderStyle.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabBorderStyle);
			} else if (id == R.id._phone_panel_cell_fontsetting_autoformat) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabAutoFormat == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_auto_apply_format)};
					int[] pageIds = {R.layout._phone_dialog_ss_custom_table};
					String title = context.getResources().getString(R.string.a0000_cell);
					mTabAutoFormat = new TabViewGetback(view.getContext(), this, R.id._phone_dialog_ss_custom_table, title, titles, pageIds);
					final View tackView = mTabAutoFormat.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabAutoFormat.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabAutoFormat);
			} else if (id == R.id._phone_panel_cell_fontsetting_fontcolor) {
				int cellID = R.id._phone_panel_cell_fontsetting_fontcolor_options;
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabFontColor == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_font_color)};
					int[] pageIds = {R.layout._phone_panel_color_selector2};
					String title = context.getResources().getString(R.string.a0000_text);
					mTabFontColor = new TabViewGetback(view.getContext(), this, cellID, title, titles, pageIds);
					final View tackView = mTabFontColor.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
					tackView.setTag(cellID);
				} else {
					mTabFontColor.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabFontColor);
			} else if (id == R.id._phone_panel_cell_fontsetting_fontstyle) {
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabFontStyle == null) {
					String[] stringArray = context.getResources().getStringArray(R.array._phone_tabview_fontstyle_indicators);
					// 各页的布局id
					TypedArray array = context.getResources().obtainTypedArray(R.array._phone_tabview_fontstyle_pageids);
					int[] pageArray = new int[array.length()];
					for (int i = 0; i < pageArray.length; i++) {
						pageArray[i] = array.getResourceId(i, 0);
					}
					array.recycle();
					String title = context.getResources().getString(R.string.a0000_text);
					// The font style tab is built without an id; its titles and pages come from
					// the fontstyle resource arrays.
					mTabFontStyle = new TabViewGetback(view.getContext(), this, title, stringArray, pageArray);
					final View tackView = mTabFontStyle.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
				} else {
					mTabFontStyle.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabFontStyle);
			} else if (id == R.id._phone_tabpage_getback_widget) {
				if (this.mAnimatorLayout != null) {
					this.mAnimatorLayout.pageBack();
					View currentView = this.mAnimatorLayout.getCurrentView();
					if (currentView instanceof ITabView) {
						((ITabView) currentView).setPageAttirbutes();
					}
				}
			}
		}

		@Override
		public void onColorChanged(ColorPanel panel, int color) {
			// The panel's tag was set in setAttributes to the options id, so it must be an
			// Integer. Fill sends 233 and text sends 58, and the color is kept so the page reopens
			// with it selected.
			int viewId = (Integer) panel.getTag();
			int value;
			if (viewId == R.id._phone_panel_cell_fontsetting_fillcolor_options) {
				this.fillColor = color;
				value = 233;
			} else if (viewId == R.id._phone_panel_cell_fontsetting_fontcolor_options) {
				this.textColor = color;
				value = 58;
			} else {
				return;
			}
			this.performAction(value, color);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int viewId = parent.getId();
			int value;
			if (viewId == R.id._phone_table_cell_border_style_list_view) {
				// Tapping the current border row does nothing; otherwise the row position is kept
				// and sent with action 125.
				if (this.borderIndex == position) {
					return;
				}
				this.borderIndex = position;
				this.performAction(125, position);
			} else if (viewId == R.id._phone_ss_custom_table_grid_view) {
				// Grid positions 0 to 5 map to the values 0, 2, 4, 5, 6 and 3; for example, the
				// fourth image, position 3, sends action 126 with 5. Each case first marks the
				// tapped image as selected in the adapter and redraws it.
				switch (position) {
					case 0:
						((ImageGridAdapter) parent.getAdapter()).setSelectItem(position);
						((ImageGridAdapter) parent.getAdapter()).notifyDataSetChanged();
						value = 0;
						break;
					case 1:
						((ImageGridAdapter) parent.getAdapter()).setSelectItem(position);
						((ImageGridAdapter) parent.getAdapter()).notifyDataSetChanged();
						value = 2;
						break;
					case 2:
						((ImageGridAdapter) parent.getAdapter()).setSelectItem(position);
						((ImageGridAdapter) parent.getAdapter()).notifyDataSetChanged();
						value = 4;
						break;
					case 3:
						((ImageGridAdapter) parent.getAdapter()).setSelectItem(position);
						((ImageGridAdapter) parent.getAdapter()).notifyDataSetChanged();
						value = 5;
						break;
					case 4:
						((ImageGridAdapter) parent.getAdapter()).setSelectItem(position);
						((ImageGridAdapter) parent.getAdapter()).notifyDataSetChanged();
						value = 6;
						break;
					case 5:
						((ImageGridAdapter) parent.getAdapter()).setSelectItem(position);
						((ImageGridAdapter) parent.getAdapter()).notifyDataSetChanged();
						value = 3;
						break;
					default:
						return;
				}
				this.performAction(126, value);
			}
		}

		@Override
		public void onSwitchChanged(View adjust, boolean on) {
		}

		@Override
		public void setAttributes(int resource, View panel, View tab) {
			if (resource == R.layout._phone_panel_freetable_cell_border_style) {
				// The border page's root view is itself the list, so panel is cast directly
				// instead of searched.
				CustomListView view = (CustomListView) panel;
				view.setItemChecked(this.borderIndex, true);
				view.setSelection(this.borderIndex);
				view.setOnItemClickListener(this);
			} else if (resource == R.layout._phone_panel_color_selector2) {
				// The tab id decides which stored color is shown and is stored as the panel's tag
				// for onColorChanged; a tab with any other id leaves the panel untouched.
				int viewId = tab.getId();
				ColorPanel colorPanel;
				int color;
				if (viewId == R.id._phone_panel_cell_fontsetting_fillcolor_options) {
					colorPanel = (ColorPanel) panel.findViewById(R.id._color_panel);
					colorPanel.setOnColorChangedListener(this);
					colorPanel.setTag(tab.getId()); // options viewID
					color = this.fillColor;
				} else if (viewId == R.id._phone_panel_cell_fontsetting_fontcolor_options) {
					colorPanel = (ColorPanel) panel.findViewById(R.id._color_panel);
					colorPanel.setOnColorChangedListener(this);
					colorPanel.setTag(tab.getId()); // options viewID
					color = this.textColor;
				} else {
					return;
				}
				colorPanel.setSelectedColor(color);
			} else if (resource == R.layout._phone_format_fontstyle) {
				final CustomListView listView = (CustomListView) panel.findViewById(R.id._phone_panel_fontgroup);
				// The list shows the system fonts from WPTextAttributeCtl, and the click handler
				// below indexes the same array.
				final String[] fonts_family = WPTextAttributeCtl.getSystemFonts();
				listView.setText(fonts_family);

				// Action 52 returns an array whose second entry is the font name; when present it
				// replaces the name copied from the cell attributes.
				Object[] attributes = (Object[]) this.getActionValue(52);
				if (attributes != null && attributes[1] != null) {
					this.textName = (String) attributes[1];
				}
				// Every case-insensitive match is checked and scrolled to, with no break, so with
				// duplicate names the last match ends up selected.
				for (int i = 0; i < fonts_family.length; i++) {
					if (this.textName.compareToIgnoreCase(fonts_family[i]) == 0) {
						listView.setSelection(i);
						listView.setItemChecked(i, true);
					}
				}
				// A font tap updates textName before sending action 60, so the next fill checks
				// the new font.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						CellPanelListener.this.textName = fonts_family[position];
						CellPanelListener.this.performAction(60, fonts_family[position]);
					}
				});
			} else if (resource == R.layout._phone_dialog_ss_custom_table) {
				final GridView table = (GridView) panel.findViewById(R.id._phone_ss_custom_table_grid_view);
				// The adapter is created only for a grid that has none, so a grid's selection
				// survives refills; the item listener is set every time.
				if (table.getAdapter() == null) {
					ImageGridAdapter adapter = new ImageGridAdapter(CELL_AUTO_FORMAT_IDS);
					adapter.setBg(R.drawable._eben_ss_auto_format_bg);
					adapter.setDefaultbg(R.drawable._eben_ss_auto_format_bg_default);
					table.setAdapter(adapter);
				}
				table.setOnItemClickListener(this);
			}
		}

		@Override
		public void setImageRes(int resource) {
		}
	}

	/**
	 * Handles the grid border color sub-page of the table options page; the switches on that page
	 * are handled by the outer class.
	 */
	private static class TablePanelListener extends Interactive implements View.OnClickListener, ColorPanel.OnColorChangedListener {
		/**
		 * Switches passed with the outer object, not this listener, to setupSwitchAdjustListener,
		 * so the outer onSwitchChanged handles all four.
		 */
		private static final int[] TABLE_OPTIONS_SWITCH_ADJUST_IDS =
				{
						R.id._phone_switch_adjust_ss_table_attribute_border_visible,
						R.id._phone_switch_adjust_ss_table_attribute_row_column_head,

						R.id._phone_switch_adjust_ss_table_attribute_zero,
						R.id._phone_switch_adjust_ss_table_attribute_formula
				};
		private static final int[] TABLE_OPTIONS_CLICKABLE_VIEW_IDS =
				{
						R.id._phone_color_adjust_ss_table_attribute_border_color
				};
		/**
		 * Last color picked through onColorChanged. It starts at 0 and is the color selected when
		 * the color page is filled.
		 */
		private int borderColor;
		private TabViewGetback mTabBorderColor = null;

		private TablePanelListener(Interactive owner) {
			super(owner.mFrameAction, owner.mActionInterface, owner.mAnimatorLayout);
		}

		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			int id = view.getId();
			if (id == R.id._phone_color_adjust_ss_table_attribute_border_color) {
				// The options id becomes the tab's id and the back widget's tag; setAttributes
				// here fills any color selector page without checking it.
				int cellID = R.id._phone_color_adjust_ss_table_attribute_border_color_options;
				if (this.mAnimatorLayout == null) {
					return;
				}
				if (mTabBorderColor == null) {
					String[] titles = {context.getResources().getString(R.string.a0000_gridding_color)};
					int[] pageIds = {R.layout._phone_panel_color_selector2};
					String title = context.getResources().getString(R.string.a0000_table_option);
					mTabBorderColor = new TabViewGetback(view.getContext(), this, cellID, title, titles, pageIds);
					final View tackView = mTabBorderColor.findViewById(R.id._phone_tabpage_getback_widget);
					tackView.setOnClickListener(this);
					tackView.setTag(cellID);
				} else {
					mTabBorderColor.setPageAttirbutes();
				}
				this.mAnimatorLayout.pageNext(mTabBorderColor);
			} else if (id == R.id._phone_tabpage_getback_widget) {
				if (this.mAnimatorLayout != null) {
					this.mAnimatorLayout.pageBack();
					View currentView = this.mAnimatorLayout.getCurrentView();
					if (currentView instanceof ITabView) {
						((ITabView) currentView).setPageAttirbutes();
					}
				}
			}
		}

		@Override
		public void onColorChanged(ColorPanel panel, int color) {
			// Keeps the color so the page reopens on it, then sends action 137.
			this.borderColor = color;
			this.performAction(137, color);
		}

		@Override
		public void setAttributes(int resource, View panel, View tab) {
			if (resource == R.layout._phone_panel_color_selector2) {
				ColorPanel colorPanel = (ColorPanel) panel.findViewById(R.id._color_panel);
				colorPanel.setOnColorChangedListener(this);
				colorPanel.setSelectedColor(this.borderColor);
			}
		}

		@Override
		public void setImageRes(int resource) {
		}
	}

	/**
	 * Table options decoded from action 292 when the table attribute page is filled, then kept in
	 * step by onSwitchChanged.
	 */
	private boolean border;
	private int borderColor;
	private boolean isheader;
	private boolean iszero;
	private boolean formulas;
	/**
	 * Font size shown on the cell page; it defaults to 11 and is updated by onNumberChanged before
	 * action 124 is sent.
	 */
	private int textSize;
	/**
	 * Border color selector from the table page. It is assigned in setAttributes and enabled or
	 * disabled by the border switch, so that page must be filled before its switch fires.
	 */
	private ExpandSelector expandSelector;
	/**
	 * Listeners created on first use by setAttributes and reused for later fills.
	 */
	private CellPanelListener cellPanelListener;
	private FormatPanelListener formatPanelListener;
	private TablePanelListener tablePanelListener;

	@Override
	public void onNumberChanged(View adjust, Number value) {
		int viewId = adjust.getId();
		// Only the cell page's font size adjuster is handled; other adjusters reporting here are
		// ignored.
		if (viewId == R.id._phone_panel_cell_fontsetting_fontsize) {
			this.textSize = value.intValue();
			this.performAction(124, this.textSize);
		}
	}

	@Override
	public void onSwitchChanged(View adjust, boolean on) {
		int viewId = adjust.getId();
		int value;
		// Besides sending action 136, the border switch enables the color selector only while
		// borders are on.
		if (viewId == R.id._phone_switch_adjust_ss_table_attribute_border_visible) {
			this.border = on;
			this.performAction(136, on);
			this.expandSelector.setEnabled(this.border);
			return;
		} else if (viewId == R.id._phone_switch_adjust_ss_table_attribute_row_column_head) {
			this.isheader = on;
			value = 150;
		} else if (viewId == R.id._phone_switch_adjust_ss_table_attribute_zero) {
			this.iszero = on;
			value = 151;
		} else if (viewId == R.id._phone_switch_adjust_ss_table_attribute_formula) {
			this.formulas = on;
			value = 152;
		} else {
			return;
		}
		this.performAction(value, on);
	}

	@Override
	public void setAttributes(int resource, View panel, View tab) {
		if (resource == R.layout._phone_dialog_ss_table_cell_format) {
			// Entries of the action 291 vector used here: 0 size, 1 font name, 2 text color, 3 to
			// 5 fill, 6 wrap, 7 bold, 8 italic, 9 and 10 strikeout, 11 and 12 underline, 13 and 14
			// alignment.
			Vector attr = (Vector) super.getActionValue(291);
			boolean bold = false;
			boolean italic = false;
			boolean wrap = false;
			boolean underline = false;
			boolean strikeout = false;
			int horAlign = 0;
			int verAlign = 0;
			// Defaults shown when action 291 returns no vector: the default font name, size 11,
			// fill -1 and opaque black text.
			String textName = "宋体";
			this.textSize = 11;
			int fillColor = -1;
			int textColor = 0xff000000;
			if (attr != null) {
				wrap = (Boolean) attr.get(6);

				bold = (Boolean) attr.get(7);

				italic = (Boolean) attr.get(8);

				// Underline and strikeout each need their flag and a count above 0. The &
				// evaluates both sides, so both entries must be present and non-null.
				underline = (Boolean) attr.get(11) & (Integer) attr.get(12) > 0;

				strikeout = (Boolean) attr.get(9) & (Integer) attr.get(10) > 0;

				this.textSize = ((Number) attr.get(0)).intValue();

				textName = (String) attr.get(1);

				// The text color falls back to -1 when the vector is too short or entry 2 is null,
				// which differs from the opaque black used with no vector.
				textColor = attr.size() > 2 && (attr.get(2) != null) ? (Integer) attr.get(2) : -1;

				horAlign = (Integer) attr.get(13);

				verAlign = (Integer) attr.get(14);

				// Fill is taken from entry 5 only when entry 3 is true and entry 4 equals -1; for
				// example, true, -1 and a color in entry 5 show that color, while false or any
				// other entry 4 shows -1.
				fillColor = ((Boolean) attr.get(3) && ((Integer) attr.get(4)) == -1) ? (Integer) attr.get(5) : -1;
			}
			NumberAdjust fontAdjust = (NumberAdjust) panel.findViewById(R.id._phone_panel_cell_fontsetting_fontsize);
			// The font size adjuster allows 1 to 1638.
			fontAdjust.setMaxValue(1638);
			fontAdjust.setMinValue(1);
			fontAdjust.setValue(this.textSize);
			fontAdjust.setOnNumberChangedListener(this);
			ExpandSelector fontstyle = (ExpandSelector) panel.findViewById(R.id._phone_panel_cell_fontsetting_fontstyle);
			fontstyle.setText(textName);
			ExpandSelector fontColor = (ExpandSelector) panel.findViewById(R.id._phone_panel_cell_fontsetting_fontcolor);
			fontColor.setColor(textColor);
			ExpandSelector fillingColor = (ExpandSelector) panel.findViewById(R.id._phone_panel_cell_fontsetting_fillcolor);
			fillingColor.setColor(fillColor);
			ExpandSelector border_style = (ExpandSelector) panel.findViewById(R.id._phone_panel_cell_fontsetting_borderstyle);
			int defaultBorder = 10;
			// The guard keeps the default index inside the icon table; with eleven entries index
			// 10 is the transparent one.
			if (defaultBorder < CELL_BORDER_STYLE_ICON_IDS.length) {
				border_style.setIconResource(CELL_BORDER_STYLE_ICON_IDS[defaultBorder]);
			}
			if (this.cellPanelListener == null) {
				this.cellPanelListener = new CellPanelListener(this);
			}
			// Fields are copied before setup, which reads them to check the buttons; borderIndex
			// starts at the same default as the icon shown.
			this.cellPanelListener.wrap = wrap;
			this.cellPanelListener.bold = bold;
			this.cellPanelListener.italic = italic;
			this.cellPanelListener.underline = underline;
			this.cellPanelListener.strikeout = strikeout;
			this.cellPanelListener.textName = textName;
			this.cellPanelListener.textColor = textColor;
			this.cellPanelListener.horAlign = horAlign;
			this.cellPanelListener.verAlign = verAlign;
			this.cellPanelListener.borderIndex = defaultBorder;
			this.cellPanelListener.fillColor = fillColor;
			this.cellPanelListener.setup(panel);

			// Only bit 0 of action 285 is read as the merged flag; the unboxing needs a non-null
			// Integer.
			boolean merge = ((Integer) this.getActionValue(285) & 1) == 1;
			this.cellPanelListener.setSelected(merge);

			// Listeners are attached after all buttons have been set from the document state.
			this.setupClickableViewListener(panel, CellPanelListener.CELL_CLICKABLE_VIEW_IDS, this.cellPanelListener);
			this.setupCheckableViewListener(panel, CellPanelListener.CELL_CHECKABLE_VIEW_IDS, this.cellPanelListener);
		} else if (resource == R.layout._phone_dialog_ss_number_format) {
			if (this.formatPanelListener == null) {
				this.formatPanelListener = new FormatPanelListener(this);
			}
			// The type list reports selections to the format listener, and its rows report
			// next-step taps to the same listener through the loop below.
			SingleSelectLinearLayout formatView = (SingleSelectLinearLayout) panel.findViewById(R.id._phone_dialog_ss_number_format_type);
			formatView.setOnSelectedChangeListener(this.formatPanelListener);
			// Row index 7 is used when action 296 is null or false, and for any format type the
			// switch does not list.
			int type = 7;

			Boolean b = (Boolean) this.getActionValue(296);
			if (b == null ? true : !b) {
				// The tag is set before check, so if check notifies the listener just registered,
				// onSelectedChanged sees the tag equal to the index and sends nothing.
				formatView.setTag(type);
				formatView.check(formatView.getChildID(type));
			} else {
				// For type 11 the real type is read from action 303. The switch maps types to row
				// indexes: 1 to 3 become 0 to 2, 4 and 5 stay, 6 becomes 3, 7 and 8 become 0, and
				// 9 becomes 6; for example, type 3 checks row 2.
				type = (Integer) this.getActionValue(294);
				if (type == 11) {
					type = (Integer) this.getActionValue(303);
				}
				switch (type) {
					case 9:
						type = 6;
						break;
					case 1:
					case 2:
					case 3:
						type -= 1;
						break;
					case 4:
					case 5:
						break;
					case 6:
						type = 3;
						break;
					case 7:
					case 8:
						type = 0;
						break;
					default:
						type = 7;
						break;
				}
				formatView.setTag(type);
				formatView.check(formatView.getChildID(type));
			}

			int i = 0;
			int len = formatView.getChildCount();
			// Every CompoundItemSelector2 child gets the format listener, which opens the detail
			// pages in onItemNextStep.
			while (i < len) {
				View child = formatView.getChildAt(i);
				if (child instanceof CompoundItemSelector2) {
					((CompoundItemSelector2) child).SetItemNextStepListener(this.formatPanelListener);
				}
				++i;
			}
		} else if (resource == R.layout._phone_dialog_ss_table_attribute) {
			// With no value the table word is 0, so all switches are off and the color is opaque
			// black.
			Object tableValue = super.getActionValue(292);
			int table = tableValue != null ? (Integer) tableValue : 0;

			// Bits 24 to 27 hold the border, header, zero and formula flags, and the low 24 bits
			// the color with alpha forced to opaque. For example, 0x0B00FF00 gives border on,
			// header on, zeros off, formulas on and color 0xFF00FF00.
			this.border = ((table >> 24) & 1) == 1;

			this.borderColor = 0xff000000 | (table & 0x00FFFFFF);

			this.isheader = ((table >> 25) & 1) == 1;

			this.iszero = ((table >> 26) & 1) == 1;

			this.formulas = ((table >> 27) & 1) == 1;


			SwitchAdjust switchAdjust = (SwitchAdjust) panel.findViewById(R.id._phone_switch_adjust_ss_table_attribute_border_visible);
			switchAdjust.setSwitchOn(this.border);
			this.expandSelector = (ExpandSelector) panel.findViewById(R.id._phone_color_adjust_ss_table_attribute_border_color);
			this.expandSelector.setColor(this.borderColor);
			switchAdjust = (SwitchAdjust) panel.findViewById(R.id._phone_switch_adjust_ss_table_attribute_row_column_head);

			switchAdjust.setSwitchOn(this.isheader);
			switchAdjust = (SwitchAdjust) panel.findViewById(R.id._phone_switch_adjust_ss_table_attribute_zero);

			switchAdjust.setSwitchOn(this.iszero);
			switchAdjust = (SwitchAdjust) panel.findViewById(R.id._phone_switch_adjust_ss_table_attribute_formula);

			switchAdjust.setSwitchOn(this.formulas);
			// Only the border color selector goes to the table listener; the switches report to
			// this object.
			if (this.tablePanelListener == null) {
				this.tablePanelListener = new TablePanelListener(this);
			}
			this.setupClickableViewListener(panel, TablePanelListener.TABLE_OPTIONS_CLICKABLE_VIEW_IDS, this.tablePanelListener);
			this.setupSwitchAdjustListener(panel, TablePanelListener.TABLE_OPTIONS_SWITCH_ADJUST_IDS, this);
		}
	}

	@Override
	public void setImageRes(int resource) {
	}
}
