/*
 * Drives the text-formatting panels of the phone and eben layouts. setAttributes receives each
 * inflated layout, wires its controls, and fills them from values read through getActionValue,
 * mostly the attribute array under key 52. User changes come back through the outer onClick or
 * through the shared inner handler, and both turn a view id into a performAction call with an
 * action number and a value. Several fill steps detach listeners before setting controls from
 * document state and reattach them afterwards, so filling a panel does not send actions back. The
 * font setting, font color and font style pages are built lazily as TabViewGetback pages pushed
 * onto the animator, and their get-back widget pops them.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.CompoundToolButton;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.ExpandSelector;
import com.syrotro.pdf.ui.widget.GridViewEx;
import com.syrotro.pdf.ui.widget.ITabView;
import com.syrotro.pdf.ui.widget.ImageAdapter;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.SingleSelectLinearLayout;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

import emo.commonkit.font.FontFileParseKit;
import emo.simpletext.model.STAttrStyleManager;

/**
 * performAction, getActionValue, getApplicationType and mAnimatorLayout are inherited from
 * Interactive; this class only maps views and layout ids onto them.
 */
public class WPTextAttributeCtl extends Interactive implements View.OnClickListener {
	/**
	 * These four bullet views are assigned by processEbenPanelTextBullet and later recolored by
	 * the grid item click handler, so that layout must be filled before any bullet grid click
	 * arrives; until then they are null.
	 */
	private TextView tv_bullet_new;
	private TextView tv_bullet_continue;
	private LinearLayout layout_bullet_new;
	private LinearLayout layout_bullet_continue;

	/**
	 * The isSetInShape flag is kept in inShape and read only by processEbenPanelTextLayout, which
	 * hides the column split and paragraph spacing controls when it is true.
	 */
	public WPTextAttributeCtl(final IFrameAction frameAction,
							  final IAppActionInterface action, final ViewAnimatorEx animatorLayout,
							  boolean isSetInShape) {
		super(frameAction, action, animatorLayout);
		this.inShape = isSetInShape;
	}

	/**
	 * One handler instance serves every panel's controls; it keeps no state of its own and reaches
	 * the outer instance's bullet views and action methods.
	 */
	private PanelTextStyleAttrHanding mPanelTextStyleAttrHanding = new PanelTextStyleAttrHanding();

	/**
	 * Listener interfaces for both widget families (eben CompoundButton and RadioGroup, phone
	 * CompoundToolButton and ToolRadioGroup) are implemented here so each panel can attach the
	 * same object.
	 */
	private class PanelTextStyleAttrHanding implements View.OnClickListener,
			AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
			RadioGroup.OnCheckedChangeListener,
			ColorPanel.OnColorChangedListener, CompoundToolButton.OnCheckedChangeListener, NumberAdjust.OnNumberChangedListener,
			SingleSelectLinearLayout.OnSelectedChangeListener, ToolRadioGroup.OnCheckedChangeListener {

		/**
		 * Used by the eben text panel's plain CompoundButtons; each effect button forwards its new
		 * checked state under its own action number, and any other id is ignored.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id._phone_pageitem_fonteffects_bold) {
				performAction(53, isChecked);
			} else if (id == R.id._phone_pageitem_fonteffects_italic) {
				performAction(54, isChecked);
			} else if (id == R.id._phone_pageitem_fonteffects_underline) {
				performAction(57, isChecked);
			} else if (id == R.id._phone_pageitem_fonteffects_strikeout) {
				performAction(56, isChecked);
			}
		}

		/**
		 * Two different RadioGroups share this callback: the alignment group sends actions 45 to
		 * 48 with an alignment index 0 to 3, while every column split button sends action 51 with
		 * its column count, so column_3 yields performAction(51, 3).
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Integer actionId = null;
			Integer alignment = null;
			if (checkedId == R.id._phone_pageitem_textalignment_left) {
				actionId = 46;
				alignment = 0;
			} else if (checkedId == R.id._phone_pageitem_textalignment_center) {
				actionId = 45;
				alignment = 1;
			} else if (checkedId == R.id._phone_pageitem_textalignment_right) {
				actionId = 47;
				alignment = 2;
			} else if (checkedId == R.id._phone_pageitem_textalignment_bothside) {
				actionId = 48;
				alignment = 3;
			} else if (checkedId == R.id._phone_pageitem_text_split_column_1) {
				actionId = 51;
				alignment = 1;
			} else if (checkedId == R.id._phone_pageitem_text_split_column_2) {
				actionId = 51;
				alignment = 2;
			} else if (checkedId == R.id._phone_pageitem_text_split_column_3) {
				actionId = 51;
				alignment = 3;
			} else if (checkedId == R.id._phone_pageitem_text_split_column_4) {
				actionId = 51;
				alignment = 4;
			}
			// An unmatched checkedId leaves actionId null, and nothing is sent in that case.
			if (null != actionId) {
				performAction(actionId, alignment);
			}
		}

		/**
		 * Same mapping as the CompoundButton version, for the phone panel's CompoundToolButtons,
		 * so bold, italic, underline and strikeout act alike on both layouts.
		 */
		@Override
		public void onCheckedChanged(CompoundToolButton buttonView, boolean isChecked) {
			final int id = buttonView.getId();
			if (id == R.id._phone_pageitem_fonteffects_bold) {
				performAction(53, isChecked);
			} else if (id == R.id._phone_pageitem_fonteffects_italic) {
				performAction(54, isChecked);
			} else if (id == R.id._phone_pageitem_fonteffects_underline) {
				performAction(57, isChecked);
			} else if (id == R.id._phone_pageitem_fonteffects_strikeout) {
				performAction(56, isChecked);
			}
		}

		/**
		 * Phone alignment group; only the four alignment buttons produce an action.
		 */
		@Override
		public void onCheckedChanged(ToolRadioGroup group, int checkedId) {
			Integer alignment = null;
			int actionId = 0;
			if (checkedId == R.id._phone_pageitem_textalignment_left) {
				actionId = 46;
				alignment = 1;
			} else if (checkedId == R.id._phone_pageitem_textalignment_center) {
				actionId = 45;
				alignment = 1;
			} else if (checkedId == R.id._phone_pageitem_textalignment_right) {
				actionId = 47;
				alignment = 1;
			} else if (checkedId == R.id._phone_pageitem_textalignment_bothside) {
				actionId = 48;
				alignment = 1;
			} else {
				return;
			}
			performAction(actionId, alignment);
		}

		/**
		 * Bullet panel indent buttons send their action with a null value; the action number alone
		 * selects the indent direction.
		 */
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			int actionId = 0;
			if (viewId == R.id._phone_panel_text_bullet_leftindent) {
				actionId = 387;
			} else if (viewId == R.id._phone_panel_text_bullet_rightindent) {
				actionId = 388;
			} else {
				return;
			}
			performAction(actionId, null);
		}

		/**
		 * Only the panel with id _color_panel is acted on, and the chosen argb value is passed
		 * through unchanged.
		 */
		@Override
		public void onColorChanged(ColorPanel cp, int argb) {
			int viewId = cp.getId();
			if (viewId == R.id._color_panel) {
				performAction(58, argb);
			}
		}

		/**
		 * Click handler for the eben bullet grid whose adapter holds the fourteen bullet
		 * drawables.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's checked position is updated and redrawn right away, so the grid
			// highlights the picked bullet without waiting for the panel to be refilled.
			ImageAdapter ada = (ImageAdapter) parent.getAdapter();
			ada.setCheckedPosition(position);
			ada.notifyDataSetChanged();
			int actionId = 59;
			if(position == 13){
				performAction(actionId, position + 1);
			}else{
				performAction(actionId, position);
			}
			// State 458 is read again after the bullet action so the new and continue rows reflect
			// the state after the change; a null result leaves their color and enabled state as
			// they were.
			Object obj = getActionValue(458);
			if(obj != null){
				boolean switchBtn = (Boolean) obj;
				// True gives black text and an enabled row, false gives gray text and a disabled
				// row; both rows always move together.
				tv_bullet_new.setTextColor(switchBtn? Color.BLACK: Color.GRAY);
				layout_bullet_new.setEnabled(switchBtn);
				tv_bullet_continue.setTextColor(switchBtn? Color.BLACK: Color.GRAY);
				layout_bullet_continue.setEnabled(switchBtn);
			}
		}

		/**
		 * Each NumberAdjust reports a generic Number, so it is converted to the boxed type its
		 * action is handed: Float for font size, line spacing and paragraph spacing, Integer for
		 * the column count.
		 */
		@Override
		public void onNumberChanged(View view, Number n) {
			int actionId = 0;
			final int id = view.getId();
			if (id == R.id._phone_panel_text_fontsetting_fontsize) {
				actionId = 124;
				n = n.floatValue();
			} else if (id == R.id._phone_pageitem_column) {
				actionId = 51;
				n = n.intValue();
			} else if (id == R.id._phone_pageitem_linespace) {
				actionId = 75;
				n = n.floatValue();
			} else if (id == R.id._phone_pageitem_paragraph_before) {
				actionId = 673;
				n = n.floatValue();
			} else if (id == R.id._phone_pageitem_paragraph_back) {
				actionId = 674;
				n = n.floatValue();
			} else {
				return;
			}
			performAction(actionId, n);
		}

		/**
		 * Handles both the paragraph style selector and the phone bullet selector, told apart by
		 * the container id.
		 */
		@Override
		public void onSelectedChanged(SingleSelectLinearLayout container, int checkedViewId) {
			// The valid style names are fetched before the container is checked, so the cast and
			// call on the value under key 42 happen for bullet selections as well; the style
			// branch reads indexes 0 to 3, so the array needs at least four names.
			String styleName[] = ((STAttrStyleManager) getActionValue(42)).getValidStyleNames();
			final int id = container.getId();
			if (id == R.id._phone_pageitem_paragraphstyle) {
				String selectedStyle;
				// Headings map to names 1, 2 and 3 and body text to name 0; the chosen name
				// itself, not an index, is sent with action 61.
				if (checkedViewId == R.id._phone_pageitem_paragraphstyle_title1) {
					selectedStyle = styleName[1];
				} else if (checkedViewId == R.id._phone_pageitem_paragraphstyle_title2){
					selectedStyle = styleName[2];
				} else if (checkedViewId == R.id._phone_pageitem_paragraphstyle_title3){
					selectedStyle = styleName[3];
				} else if (checkedViewId == R.id._phone_pageitem_paragraphstyle_text){
					selectedStyle = styleName[0];
				} else {
					return;
				}
				performAction(61, selectedStyle);
			} else if (id == R.id._phone_pageitem_bullet) {
				if (checkedViewId == R.id._phone_text_bullet01) {
					checkedViewId = 0;
				} else if (checkedViewId == R.id._phone_text_bullet02) {
					checkedViewId = 1;
				} else if (checkedViewId == R.id._phone_text_bullet03) {
					checkedViewId = 2;
				} else if (checkedViewId == R.id._phone_text_bullet04) {
					checkedViewId = 3;
				} else if (checkedViewId == R.id._phone_text_bullet05) {
					checkedViewId = 4;
				} else if (checkedViewId == R.id._phone_text_bullet06) {
					checkedViewId = 5;
				} else if (checkedViewId == R.id._phone_text_bullet07) {
					checkedViewId = 6;
				} else if (checkedViewId == R.id._phone_text_bullet08) {
					checkedViewId = 7;
				} else if (checkedViewId == R.id._phone_text_bullet09) {
					checkedViewId = 8;
				} else if (checkedViewId == R.id._phone_text_bullet10) {
					checkedViewId = 9;
				} else if (checkedViewId == R.id._phone_text_bullet11) {
					checkedViewId = 10;
				} else if (checkedViewId == R.id._phone_text_bullet12) {
					checkedViewId = 11;
				} else if (checkedViewId == R.id._phone_text_bullet13) {
					checkedViewId = 12;
				} else if (checkedViewId == R.id._phone_text_bullet14) {
					checkedViewId = 13;
				} else {
					checkedViewId = 0;
				}
				performAction(59, checkedViewId);
			}
		}
	}

	/**
	 * Sub-pages are built on first use and cached for the life of this controller, so later visits
	 * reuse the same view.
	 */
	private TabViewGetback mTabFontSetting = null;
	private TabViewGetback mTabFontColor = null;
	private TabViewGetback mTabFontStyle = null;
	private boolean inShape;

	@Override
	public void setImageRes(int id) {

	}

	/**
	 * Handles navigation into the font sub-pages, the back widget, and the eben bullet rows.
	 */
	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		int id = v.getId();
		if (id == R.id._phone_pageitem_font_setting) {
			// Without an animator there is no place to push the page, so the click does nothing.
			if (null == mAnimatorLayout) {
				return;
			}
			// On first use the page is built with one tab title and one layout, and its back
			// widget is routed to this listener so the get-back branch below handles it.
			if (null == mTabFontSetting) {
				String[] tables = new String[]{context.getString(R.string.a0000_text_options)};
				int[] resource = new int[]{R.layout.phone_panel_text_fontsetting};
				String backButtonText = context.getResources().getString(R.string.a0000_style);
				mTabFontSetting = new TabViewGetback(context, this, backButtonText, tables, resource);
				mTabFontSetting.setId(R.id._phone_tabview_text_fontsetting);
				mTabFontSetting.findViewById(R.id._phone_tabpage_getback_widget)
						.setOnClickListener(this);
			} else {
				// On later visits the cached page is asked to refresh its attributes instead of
				// being rebuilt, so it shows the current document state.
				mTabFontSetting.setPageAttirbutes();
			}
			mAnimatorLayout.pageNext(mTabFontSetting);
		} else if (id == R.id._phone_panel_text_fontsetting_fontcolor) {
			if (null == mAnimatorLayout) {
				return;
			}
			if (null == mTabFontColor) {
				String[] tables = new String[]{context.getString(R.string.a0000_font_color)};
				int[] resource = new int[]{R.layout.eben_panel_color_selector};
				String backButtonText = context.getResources().getString(R.string.a0000_return_layout);
				mTabFontColor = new TabViewGetback(context, this, backButtonText, tables, resource);
				mTabFontColor.setId(R.id._phone_tabview_text_fontcolor);
				mTabFontColor.findViewById(R.id._phone_tabpage_getback_widget)
						.setOnClickListener(this);
			} else {
				mTabFontColor.setPageAttirbutes();
			}
			mAnimatorLayout.pageNext(mTabFontColor);
		} else if (id == R.id._phone_panel_text_fontsetting_fontstyle) {
			if (null == mAnimatorLayout) {
				return;
			}
			if (null == mTabFontStyle) {
				String[] tables = new String[]{context.getString(R.string.a0000_font_style)};
				int[] resource = new int[]{R.layout.eben_format_fontstyle};
				String backButtonText = context.getResources().getString(R.string.a0000_return_layout);
				mTabFontStyle = new TabViewGetback(context, this, backButtonText, tables, resource);
				mTabFontStyle.setId(R.id._phone_tabview_text_fontstyle);
				mTabFontStyle.findViewById(R.id._phone_tabpage_getback_widget)
						.setOnClickListener(this);
			} else {
				mTabFontStyle.setPageAttirbutes();
			}
			mAnimatorLayout.pageNext(mTabFontStyle);
		} else if (id == R.id._phone_tabpage_getback_widget) {
			if (null != mAnimatorLayout) {
				mAnimatorLayout.pageBack();
				View view = mAnimatorLayout.getCurrentView();
				if (view instanceof ITabView) {
					((ITabView) view).setPageAttirbutes();
				}
			}
		} else if (id == R.id.layout_bullet_new){
			performAction(457, 1);
		} else if (id == R.id.layout_bullet_continue){
			performAction(458, 1);
		} else if (id == R.id.layout_bullet_left){
			performAction(388, null);
		} else if (id == R.id.layout_bullet_right){
			performAction(387, null);
		}
	}

	/**
	 * Dispatches by layout id to the matching fill method; the color and font style pages each
	 * accept both an eben and a phone layout, and unknown layout ids are ignored.
	 */
	@Override
	public void setAttributes(int layoutId, View contentView, View v) {
		if (layoutId == R.layout.eben_panel_text) {
			processEbenPanelText(contentView);
		} else if (layoutId == R.layout.eben_panel_text_style) {
			processEbenPanelTextStyle(contentView);
		} else if (layoutId == R.layout.eben_panel_text_bullets) {
			processEbenPanelTextBullet(contentView);
		} else if (layoutId == R.layout.eben_panel_text_layout) {
			processEbenPanelTextLayout(contentView);
		} else if (layoutId == R.layout.eben_panel_color_selector || layoutId == R.layout._phone_panel_color_selector) {
			processPanelFontColor(contentView);
		} else if (layoutId == R.layout.eben_format_fontstyle || layoutId == R.layout._phone_format_fontstyle) {
			processPanelFontStyle(contentView);
		} else if (layoutId == R.layout.phone_panel_text_style) {
			processPanelTextStyleAttr(contentView);
		} else if (layoutId == R.layout.phone_panel_text_bullet) {
			processPanelTextBulletAttr(contentView);
		} else if (layoutId == R.layout.phone_panel_text_layout) {
			processPanelTextLayoutAttr(contentView);
		} else if (layoutId == R.layout.phone_panel_text_fontsetting) {
			processPanelFontSetting(contentView);
		}
	}

	/**
	 * Fills the phone font setting page: font style and color selectors open sub-pages through
	 * onClick, and the size adjuster reports through the shared handler.
	 */
	private void processPanelFontSetting(View contentView) {
		ExpandSelector mFontStyle = (ExpandSelector) contentView.findViewById(R.id._phone_panel_text_fontsetting_fontstyle);
		mFontStyle.setOnClickListener(this);

		ExpandSelector mFontColor = (ExpandSelector) contentView.findViewById(R.id._phone_panel_text_fontsetting_fontcolor);
		mFontColor.setOnClickListener(this);

		NumberAdjust mFontSize = (NumberAdjust) contentView.findViewById(R.id._phone_panel_text_fontsetting_fontsize);
		// Font size is limited to 1 through 1638.
		mFontSize.setMaxValue(1638);
		mFontSize.setMinValue(1);
		mFontSize.setOnNumberChangedListener(mPanelTextStyleAttrHanding);

		// Element 0 of the attribute array is read as the font size, 1 as the font name and 2 as
		// the color; the same layout is assumed by every fill method that reads key 52.
		Object obj = getActionValue(52);
		if (null != obj) {
			Object[] tempAry = (Object[]) obj;
			// The Integer plus 0.5f is truncated back to int, so a stored size of 12 becomes 12.5f
			// and then 12.
			mFontSize.setValue((int) ((Integer) tempAry[0] + 0.5f));
			String fName = (String) tempAry[1];
			if (null != fName) {
				mFontStyle.setText(fName);
			}
			// A missing color falls back to black.
			int color = Color.BLACK;
			if (null != tempAry[2]) {
				color = (Integer) tempAry[2];
			}
			mFontColor.setColor(color);
		}
	}

	/**
	 * Fills the phone layout page: a column adjuster limited to 1 through 4 and a line spacing
	 * adjuster stepping by 0.25 between 0.25 and 132.
	 */
	private void processPanelTextLayoutAttr(View contentView) {
		NumberAdjust m = (NumberAdjust)contentView.findViewById(R.id._phone_pageitem_column);
		m.setMinValue(1);
		m.setMaxValue(4);
		m.setOnNumberChangedListener(mPanelTextStyleAttrHanding);

		NumberAdjust lineSpace = (NumberAdjust) contentView.findViewById(R.id._phone_pageitem_linespace);
		lineSpace.setStepValue(0.25f);
		lineSpace.setMinValue(0.25f);
		lineSpace.setMaxValue(132f);
		lineSpace.setOnNumberChangedListener(mPanelTextStyleAttrHanding);
		// Element 8 is read as the column count and element 10 as the line spacing.
		Object[] obj = (Object[]) getActionValue(52);
		if (null != obj) {
			if (null != obj[8]) {
				int count = (Integer) obj[8];
				// A count of zero or below hides the whole column row instead of showing an
				// out-of-range value.
				if(count > 0){
					m.setValue(count);
				}else{
					View limiteColumn = contentView.findViewById(R.id._phone_column_layout);
					limiteColumn.setVisibility(View.GONE);
				}
			}
			if (null != obj[10]) {
				lineSpace.setValue((Float) obj[10]);
			}
		}
	}

	/**
	 * Fills the phone bullet page: indent buttons go to the shared handler, and the bullet
	 * selector is set to the current shape.
	 */
	private void processPanelTextBulletAttr(View contentView) {
		View m = contentView.findViewById(R.id._phone_panel_text_bullet_leftindent);
		m.setOnClickListener(mPanelTextStyleAttrHanding);
		m = contentView.findViewById(R.id._phone_panel_text_bullet_rightindent);
		m.setOnClickListener(mPanelTextStyleAttrHanding);

		SingleSelectLinearLayout mBullets = (SingleSelectLinearLayout) contentView.findViewById(R.id._phone_pageitem_bullet);
		// The selector's listener is removed while it is checked programmatically so that showing
		// the current bullet does not send action 59 back.
		mBullets.setOnSelectedChangeListener(null);
		Object obj = getActionValue(59);
		if (null != obj) {
			int shape = (Integer) obj;
			// The reverse of the mapping in onSelectedChanged, shape 0 to bullet01 up to shape 13
			// to bullet14; any other value checks nothing.
			switch (shape) {
				case 0:
					mBullets.check(R.id._phone_text_bullet01);
					break;
				case 1:
					mBullets.check(R.id._phone_text_bullet02);
					break;
				case 2:
					mBullets.check(R.id._phone_text_bullet03);
					break;
				case 3:
					mBullets.check(R.id._phone_text_bullet04);
					break;
				case 4:
					mBullets.check(R.id._phone_text_bullet05);
					break;
				case 5:
					mBullets.check(R.id._phone_text_bullet06);
					break;
				case 6:
					mBullets.check(R.id._phone_text_bullet07);
					break;
				case 7:
					mBullets.check(R.id._phone_text_bullet08);
					break;
				case 8:
					mBullets.check(R.id._phone_text_bullet09);
					break;
				case 9:
					mBullets.check(R.id._phone_text_bullet10);
					break;
				case 10:
					mBullets.check(R.id._phone_text_bullet11);
					break;
				case 11:
					mBullets.check(R.id._phone_text_bullet12);
					break;
				case 12:
					mBullets.check(R.id._phone_text_bullet13);
					break;
				case 13:
					mBullets.check(R.id._phone_text_bullet14);
					break;
			}
		}
		// Reattached only after the current shape is shown, so later taps are forwarded.
		mBullets.setOnSelectedChangeListener(mPanelTextStyleAttrHanding);
	}

	/**
	 * Fills the phone style page: the font summary selector, the four effect buttons, the
	 * alignment group and the paragraph style selector.
	 */
	private void processPanelTextStyleAttr(View contentView) {
		SingleSelectLinearLayout mStyle = null;
		ToolRadioGroup mAlignment = null;
		ExpandSelector mFontSetting = null;
		mFontSetting = (ExpandSelector) contentView.findViewById(R.id._phone_pageitem_font_setting);
		mFontSetting.setOnClickListener(this);

		CompoundToolButton mButton = (CompoundToolButton) contentView.findViewById(R.id._phone_pageitem_fonteffects_bold);
		CompoundToolButton mButtonItalic = (CompoundToolButton) contentView.findViewById(R.id._phone_pageitem_fonteffects_italic);
		CompoundToolButton mButtonUnderline = (CompoundToolButton) contentView.findViewById(R.id._phone_pageitem_fonteffects_underline);
		CompoundToolButton mButtonStrikeout = (CompoundToolButton) contentView.findViewById(R.id._phone_pageitem_fonteffects_strikeout);
		// Listeners are cleared before setChecked and check are called, so restoring the document
		// state does not fire performAction.
		mButton.setOnCheckedChangeListener(null);
		mButtonItalic.setOnCheckedChangeListener(null);
		mButtonUnderline.setOnCheckedChangeListener(null);
		mButtonStrikeout.setOnCheckedChangeListener(null);

		mAlignment = (ToolRadioGroup) contentView.findViewById(R.id._phone_pageitem_textalignment);
		mAlignment.setOnCheckedChangeListener(null);

		// Application type 0 hides alignment, and any type other than 1 hides paragraph styles;
		// the controls are still filled and wired either way.
		if(getApplicationType() == 0){
			mAlignment.setVisibility(View.GONE);
		}

		mStyle = (SingleSelectLinearLayout) contentView.findViewById(R.id._phone_pageitem_paragraphstyle);
		mStyle.setOnSelectedChangeListener(null);
		if(getApplicationType() != 1){
			mStyle.setVisibility(View.GONE);
		}

		Object obj = getActionValue(52);

		if (null != obj) {
			Object[] tempAry = (Object[]) obj;
			// Elements 3 to 6 are read as the bold, italic, underline and strikeout flags.
			mButton.setChecked((Boolean) tempAry[3]);
			mButtonItalic.setChecked((Boolean) tempAry[4]);
			mButtonUnderline.setChecked((Boolean) tempAry[5]);
			mButtonStrikeout.setChecked((Boolean) tempAry[6]);
			// The summary reads size, then the a0000_pound string, then three spaces and the font
			// name when there is one, for example size 12 gives "12" followed by that string.
			int fontSize = (int) ((Integer) tempAry[0] + 0.5f);
			String fName = (String) tempAry[1];
			Context context = contentView.getContext();
			String str = context.getResources().getString(com.syrotro.office.R.string.a0000_pound);
			String w_string = fontSize + "";
			w_string = w_string + str;
			if (null != fName) {
				w_string = w_string + "   " + fName;
			}
			mFontSetting.setText(w_string);
			// Element 7 is the alignment index: 0 left, 1 center, 2 right, 3 justified; other
			// values check nothing.
			int alignment = (Integer) tempAry[7];
			switch (alignment) {
				case 0:

						mAlignment.check(R.id._phone_pageitem_textalignment_left);

					break;
				case 1:

						mAlignment.check(R.id._phone_pageitem_textalignment_center);

					break;
				case 2:

						mAlignment.check(R.id._phone_pageitem_textalignment_right);

					break;
				case 3:
						mAlignment.check(R.id._phone_pageitem_textalignment_bothside);


					break;
			}
			if (null != tempAry[9]) {
				String styleName = (String) tempAry[9];
				if (styleName.equals("")) {

						mStyle.check(R.id._phone_pageitem_paragraphstyle_title1);


				} else if (styleName.equals("")) {

						mStyle.check(R.id._phone_pageitem_paragraphstyle_title2);

				} else if (styleName.equals("")) {

						mStyle.check(R.id._phone_pageitem_paragraphstyle_title3);


				} else if (styleName.equals("")) {

						mStyle.check(R.id._phone_pageitem_paragraphstyle_text);

				}
			}
		}

		// All listeners are attached again once the controls hold the document state.
		mButton.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
		mButtonItalic.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
		mButtonUnderline.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
		mButtonStrikeout.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);

		mAlignment = (ToolRadioGroup) contentView.findViewById(R.id._phone_pageitem_textalignment);
		mAlignment.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);

		mStyle = (SingleSelectLinearLayout) contentView.findViewById(R.id._phone_pageitem_paragraphstyle);
		mStyle.setOnSelectedChangeListener(mPanelTextStyleAttrHanding);

	}

	/**
	 * Fills the font family list from getSystemFonts and marks the current font.
	 */
	private void processPanelFontStyle(View contentView) {
		final String[] fontFamilies = getSystemFonts();

		CustomListView listView = (CustomListView) contentView
				.findViewById(R.id._phone_panel_fontgroup);
		listView.setText(fontFamilies);
		Object[] objarray = (Object[]) getActionValue(52);
		if (null != objarray && null != objarray[1]) {
			String tempStr = (String) objarray[1];

			// Names are compared ignoring case, and each matching entry is scrolled to and
			// checked.
			for (int i = 0; i < fontFamilies.length; ++i) {
				if (tempStr.compareToIgnoreCase(fontFamilies[i]) == 0) {
					listView.setSelection(i);
					listView.setItemChecked(i, true);
				}
			}
		}

		// The listener captures the same array that was given to the list, so position always
		// indexes the name shown at that row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performAction(60, fontFamilies[position]);
			}
		});
	}

	/**
	 * Fills the color page; with no array or no color the panel shows black.
	 */
	private void processPanelFontColor(View contentView) {
		ColorPanel cp = null;
		cp = (ColorPanel) contentView.findViewById(R.id._color_panel);
		cp.setOnColorChangedListener(mPanelTextStyleAttrHanding);

		Object[] objarray = (Object[]) getActionValue(52);
		int color = Color.BLACK;
		if (null != objarray && null != objarray[2]) {
			color = (Integer) objarray[2];
		}
		cp.setSelectedColor(color);
	}

	/**
	 * Fills the eben text panel with the same effect flags, size and font data as the phone pages,
	 * detaching the effect buttons' listeners while they are set.
	 */
	private void processEbenPanelText(View contentView) {

		CompoundButton mButton = (CompoundButton) contentView
				.findViewById(R.id._phone_pageitem_fonteffects_bold);
		CompoundButton mButtonItalic = (CompoundButton) contentView
				.findViewById(R.id._phone_pageitem_fonteffects_italic);
		CompoundButton mButtonUnderline = (CompoundButton) contentView
				.findViewById(R.id._phone_pageitem_fonteffects_underline);
		CompoundButton mButtonStrikeout = (CompoundButton) contentView
				.findViewById(R.id._phone_pageitem_fonteffects_strikeout);
		mButton.setOnCheckedChangeListener(null);
		mButtonItalic.setOnCheckedChangeListener(null);
		mButtonUnderline.setOnCheckedChangeListener(null);
		mButtonStrikeout.setOnCheckedChangeListener(null);

		// 设置字号的值及变化接口
		NumberAdjust fontSize = (NumberAdjust) contentView.findViewById(R.id._phone_panel_text_fontsetting_fontsize);
		// Same 1 through 1638 range as the phone font size adjuster.
		fontSize.setMaxValue(1638);
		fontSize.setMinValue(1);
		fontSize.setOnNumberChangedListener(mPanelTextStyleAttrHanding);

		// 字体
		ExpandSelector mFontStyle = (ExpandSelector) contentView.findViewById(R.id._phone_panel_text_fontsetting_fontstyle);
		mFontStyle.setOnClickListener(this);
		ExpandSelector mFontColor = (ExpandSelector) contentView.findViewById(R.id._phone_panel_text_fontsetting_fontcolor);
		mFontColor.setOnClickListener(this);
		Object obj = getActionValue(52);

		if (null != obj) {
			Object[] tempAry = (Object[]) obj;
			mButton.setChecked((Boolean) tempAry[3]);
			mButtonItalic.setChecked((Boolean) tempAry[4]);
			mButtonUnderline.setChecked((Boolean) tempAry[5]);
			mButtonStrikeout.setChecked((Boolean) tempAry[6]);

			// 设置字号
			fontSize.setValue((int) ((Integer) tempAry[0] + 0.5f));
			// 设置字体名字
			String fName = (String) tempAry[1];
			mFontStyle.setText(fName);
			// 设置字体颜色
			int color = Color.BLACK;
			if (null != tempAry[2]) {
				color = (Integer) tempAry[2];
			}
			mFontColor.setColor(color);

		}

		mButton.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
		mButtonItalic.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
		mButtonUnderline
				.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
		mButtonStrikeout
				.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);

	}

	/**
	 * Fills the eben paragraph style selector from element 9, with its listener removed while it
	 * is checked.
	 */
	private void processEbenPanelTextStyle(View contentView) {
		SingleSelectLinearLayout mStyle = null;

		mStyle = (SingleSelectLinearLayout) contentView
				.findViewById(R.id._phone_pageitem_paragraphstyle);
		mStyle.setOnSelectedChangeListener(null);
		// The selector is hidden for any application type other than 1.
		if(getApplicationType() != 1){
			mStyle.setVisibility(View.GONE);
		}
		Object obj = getActionValue(52);
		if (null != obj) {
			Object[] tempAry = (Object[]) obj;
			if (null != tempAry[9]) {
				String styleName = (String) tempAry[9];
				if (styleName.equals("")) {
					mStyle.check(R.id._phone_pageitem_paragraphstyle_title1);
				} else if (styleName.equals("")) {
					mStyle.check(R.id._phone_pageitem_paragraphstyle_title2);
				} else if (styleName.equals("")) {
					mStyle.check(R.id._phone_pageitem_paragraphstyle_title3);
				} else if (styleName.equals("")) {
					mStyle.check(R.id._phone_pageitem_paragraphstyle_text);
				}
			}
		}

		// Reattached after filling so user picks reach onSelectedChanged.
		mStyle.setOnSelectedChangeListener(mPanelTextStyleAttrHanding);

	}

	/**
	 * Fills the eben bullet panel and stores the new and continue views in fields for the grid
	 * click handler.
	 */
	private void processEbenPanelTextBullet(View contentView) {

		tv_bullet_new = (TextView) contentView.findViewById(R.id.tv_bullet_new);
		tv_bullet_continue = (TextView) contentView.findViewById(R.id.tv_bullet_continue);
		layout_bullet_new  = (LinearLayout)contentView.findViewById(R.id.layout_bullet_new);
		layout_bullet_continue  = (LinearLayout)contentView.findViewById(R.id.layout_bullet_continue);

		LinearLayout leftLayout = (LinearLayout) contentView.findViewById(R.id.layout_bullet_left);
		LinearLayout rightLayout = (LinearLayout) contentView.findViewById(R.id.layout_bullet_right);

		layout_bullet_new.setOnClickListener(this);
		layout_bullet_continue.setOnClickListener(this);

		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);

		LinearLayout bullet = (LinearLayout) contentView.findViewById(R.id.layout_bullet);
		LinearLayout retract = (LinearLayout) contentView.findViewById(R.id.layout_bullet_retract);
		// Type 2 hides the bullet and indent sections and type 1 shows them; other types keep the
		// visibility from the layout file.
		if(getApplicationType() == 2){
			bullet.setVisibility(View.GONE);
			retract.setVisibility(View.GONE);
		}else if(getApplicationType() == 1){
			bullet.setVisibility(View.VISIBLE);
			retract.setVisibility(View.VISIBLE);
		}

		GridViewEx g = (GridViewEx) contentView.findViewById(R.id.eben_bullets_gridview);
		// Fourteen drawables in the order of the shape index, so grid position 0 to 13 lines up
		// with the value read from key 59.
		int mShapes[] = new int[]{R.drawable.eben_text_bullet01, R.drawable.eben_text_bullet02, R.drawable.eben_text_bullet03, R.drawable.eben_text_bullet04, R.drawable.eben_text_bullet05, R.drawable.eben_text_bullet06, R.drawable.eben_text_bullet07, R.drawable.eben_text_bullet08, R.drawable.eben_text_bullet09, R.drawable.eben_text_bullet10, R.drawable.eben_text_bullet11, R.drawable.eben_text_bullet12, R.drawable.eben_text_bullet13, R.drawable.eben_text_bullet14,};
		ImageAdapter ada = new ImageAdapter(contentView.getContext(), mShapes);
		g.setAdapter(ada);
		// The current shape selects the highlighted cell; with no value nothing is highlighted.
		Object o = getActionValue(59);
		if (null != o) {
			int shape = (Integer) o;
			ada.setCheckedPosition(shape);
		}
		g.setOnItemClickListener(mPanelTextStyleAttrHanding);
		// Same enable rule as in onItemClick: true shows black enabled rows, false gray disabled
		// ones.
		Object obj = getActionValue(458);
		if(obj != null){
			boolean switchBtn = (Boolean) obj;
			tv_bullet_new.setTextColor(switchBtn? Color.BLACK: Color.GRAY);
			layout_bullet_new.setEnabled(switchBtn);
			tv_bullet_continue.setTextColor(switchBtn? Color.BLACK: Color.GRAY);
			layout_bullet_continue.setEnabled(switchBtn);
		}
	}

	/**
	 * Fills the eben layout panel: line spacing, paragraph spacing before and after, alignment and
	 * column split.
	 */
	private void processEbenPanelTextLayout(View contentView) {

		// 行距
		NumberAdjust m = (NumberAdjust) contentView
				.findViewById(R.id._phone_pageitem_linespace);
		m.setStepValue(0.25f);
		m.setMinValue(0.25f);
		m.setMaxValue(132f);
		m.setOnNumberChangedListener(mPanelTextStyleAttrHanding);

		// 段前
		NumberAdjust before = (NumberAdjust) contentView.findViewById(R.id._phone_pageitem_paragraph_before);
		// Paragraph spacing steps by 0.1 between 0 and 132, while line spacing steps by 0.25 from
		// 0.25.
		before.setStepValue(0.1f);
		before.setMinValue(0f);
		before.setMaxValue(132f);
		before.setOnNumberChangedListener(mPanelTextStyleAttrHanding);

		// 段后
		NumberAdjust back = (NumberAdjust) contentView.findViewById(R.id._phone_pageitem_paragraph_back);
		back.setStepValue(0.1f);
		back.setMinValue(0f);
		back.setMaxValue(132f);
		back.setOnNumberChangedListener(mPanelTextStyleAttrHanding);

		RadioGroup rd = (RadioGroup) contentView.findViewById(R.id._phone_pageitem_textalignment);
		// Both radio groups have their listeners removed while they are checked from document
		// state.
		rd.setOnCheckedChangeListener(null);

		RadioGroup column = (RadioGroup) contentView.findViewById(R.id._phone_pageitem_text_split_column);
		column.setOnCheckedChangeListener(null);
		// Inside a shape the column split title and group and both paragraph spacing adjusters are
		// hidden.
		if(inShape){
			TextView mTitle = (TextView) contentView.findViewById(R.id._phone_pageitem_text_split_column_titile);
			mTitle.setVisibility(View.GONE);
			column.setVisibility(View.GONE);
			before.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
		}
		// The value under key 675 is read as a float array holding space before at index 0 and
		// space after at index 1.
		Object obj = getActionValue(675);
		if (null != obj) {
			float[] temaAry = (float[]) obj;
			before.setValue(temaAry[0]);
			back.setValue(temaAry[1]);
		}
		obj = getActionValue(52);
		if (null != obj) {
			Object[] tempAry = (Object[]) obj;
			int alignment = (Integer) tempAry[7];
			if (null != tempAry[7]) {
				switch (alignment) {
					case 0:
						rd.check(R.id._phone_pageitem_textalignment_left);
						break;
					case 1:
						rd.check(R.id._phone_pageitem_textalignment_center);
						break;
					case 2:
						rd.check(R.id._phone_pageitem_textalignment_right);
						break;
					case 3:
						rd.check(R.id._phone_pageitem_textalignment_bothside);
						break;
				}
			}
			if (null != tempAry[8]) {
				int columnCount = (Integer) tempAry[8];
				// Column counts 1 to 4 check the matching button; other counts check none.
				switch (columnCount) {
					case 1:
						column.check(R.id._phone_pageitem_text_split_column_1);
						break;
					case 2:
						column.check(R.id._phone_pageitem_text_split_column_2);
						break;
					case 3:
						column.check(R.id._phone_pageitem_text_split_column_3);
						break;
					case 4:
						column.check(R.id._phone_pageitem_text_split_column_4);
						break;
				}
			}
			if (null != tempAry[10]) {
				m.setValue((Float) tempAry[10]);
			}

			rd.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
			column.setOnCheckedChangeListener(mPanelTextStyleAttrHanding);
		}

	}

	/**
	 * Builds the font list with the entries of MDEFAULT_FAMILY first and the user font names after
	 * them, so a user font at list index i comes from userFontNames at i minus 4, for example
	 * index 5 gives user font 1.
	 */
	public static String[] getSystemFonts() {
			int size = MainSSResourceObjectCons.MDEFAULT_FAMILY.length
					+ FontFileParseKit.userFontNames.size();
			String[] fontNames = new String[size];
			for (int i = 0; i < size; ++i) {
				if (i < 4) {
					fontNames[i] = MainSSResourceObjectCons.MDEFAULT_FAMILY[i];
				} else {
					fontNames[i] = FontFileParseKit.userFontNames.get(i - 4);
				}
			}
			return fontNames;
	}
}
