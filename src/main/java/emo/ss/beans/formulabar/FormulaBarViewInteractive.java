/*
 * Hosts the formula-editing view in an inflated phone or desktop layout, with cancel, confirm and
 * expand/collapse buttons, and keeps the view's visibility and size in step with cell editing.
 * Clicks go through onClick to cancelFormulaBar, submitFormulaBar or a size toggle. Cancel and
 * submit both end editing on the active SheetView, clear the text, hide the message panel and soft
 * keyboard, and then hide the bar. isUsingFormulaBar becomes true when the buttons appear and
 * false when editing ends. After any change to height or visibility, resetSize posts a task that
 * fits the static FormulaBar.formula to the container once layout has run.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

import app.doors.Disposable;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.embed.StatusBarBase;
import emo.ss.embed.SheetView;
import emo.ss.layout.InputStateController;

public class FormulaBarViewInteractive implements View.OnClickListener, Disposable {

	/**
	 * Tag values stored on the drop-down view: SMALL means the bar is at normal height, LARGE
	 * means it is expanded. The click handlers read the tag and flip it.
	 */
	private static final int TAG_SIZE_SMALL = 0;

	private static final int TAG_SIZE_LARGE = 1;

	private Context mContext;
	private FormulaBar mFormulaBar;
	private ViewGroup rootView;
	private LinearLayout container;
	private ImageView mCancel, mOk;

	private ImageView mDropDown;

	private TextView textViewFx;

	/**
	 * When true, hide() leaves the root view visible and hides only the button row, and showBtn
	 * re-shows the root view on phone and mini-pad.
	 */
	private boolean mIsShowFormulaBar = false;
	/**
	 * True while an edit goes through the bar. showBtn and showFormulaBarView set it; cancel and a
	 * successful submit clear it.
	 */
	private boolean isUsingFormulaBar = false;
	private View btnLayout;

	public FormulaBarViewInteractive(Context context, FormulaBar formulaBar) {
		this.mContext = context;
		this.mFormulaBar = formulaBar;
		createView();
	}

	/**
	 * Desktop toggle. The tag on the clicked drop-down view decides the direction: 0 switches to
	 * the expanded height and the up icon, 1 switches back. Any other tag leaves the height as it
	 * was but still reapplies the params. The tag must be an Integer, as set in createView, or the
	 * cast throws. resetSize follows because the formula view is sized explicitly, not by layout.
	 */
	private void changeFormulaBarSize(View v) {
		int tag = ((Integer) v.getTag()).intValue();
		ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
		if (tag == TAG_SIZE_SMALL) {
			v.setTag(TAG_SIZE_LARGE);
			mDropDown.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_drop_up);
			params.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_desk_expand_height);
		} else if (tag == TAG_SIZE_LARGE) {
			v.setTag(TAG_SIZE_SMALL);
			mDropDown.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_drop_down);
			params.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_desk_height);
		}

		rootView.setLayoutParams(params);

		this.resetSize();
	}

	/**
	 * Phone toggle. On top of the height change it moves two buttons: when expanded, the drop-down
	 * sits below the button row and OK sits below cancel with vertical margins. When collapsed,
	 * both sit to the right again with 12dp horizontal margins. Each branch removes the opposite
	 * rule first, so a button is never anchored by both rules at once.
	 */
	private void changeFormulaBarSizePhone(View v) {
		int tag = ((Integer) v.getTag()).intValue();
		ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mDropDown.getLayoutParams();
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mOk.getLayoutParams();
		if (tag == TAG_SIZE_SMALL) {
			v.setTag(TAG_SIZE_LARGE);
			mDropDown.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_drop_up);
			params.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_phone_expand_height);
			lp2.removeRule(RelativeLayout.RIGHT_OF);
			lp2.addRule(RelativeLayout.BELOW, R.id.ll_formula_btn);
			lp3.removeRule(RelativeLayout.RIGHT_OF);
			lp3.addRule(RelativeLayout.BELOW, R.id.formulabar_cancel);
			lp3.topMargin = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_btn_margin);
			lp3.bottomMargin = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_btn_margin);
			lp3.leftMargin = 0;
			lp3.rightMargin = 0;
		} else if (tag == TAG_SIZE_LARGE) {
			v.setTag(TAG_SIZE_SMALL);
			mDropDown.setImageResource(R.drawable.yozo_office_ss_icon_formula_bar_drop_down);
			params.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_phone_height);
			lp2.removeRule(RelativeLayout.BELOW);
			lp2.addRule(RelativeLayout.RIGHT_OF, R.id.ll_formula_btn);
			lp3.removeRule(RelativeLayout.BELOW);
			lp3.addRule(RelativeLayout.RIGHT_OF, R.id.formulabar_cancel);
			lp3.topMargin = 0;
			lp3.bottomMargin = 0;
			lp3.leftMargin = Utils.dip2px(mContext, 12.0F);
			lp3.rightMargin = Utils.dip2px(mContext, 12.0F);
		}
		mDropDown.setLayoutParams(lp2);
		mOk.setLayoutParams(lp3);

		rootView.setLayoutParams(params);

		resetSize();
	}

	/**
	 * Inflates with a null parent, so rootView has no layout params until a caller attaches it.
	 * initFormulaBarSize and the size toggles read getLayoutParams and therefore need rootView to
	 * be attached first.
	 */
	private void createView() {
		if (SystemConfig.PHONE) {
			rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.yozo_office_ss_formulabar_layout_phone, null);
		} else {
			rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.yozo_office_ss_formulabar_layout, null);
		}
		mCancel = (ImageView) rootView.findViewById(R.id.formulabar_cancel);
		mOk = (ImageView) rootView.findViewById(R.id.formulabar_ok);
		btnLayout = rootView.findViewById(R.id.ll_formula_btn);
		mDropDown = (ImageView) rootView.findViewById(R.id.iv_ss_formula_drop_down);
		container = (LinearLayout) rootView.findViewById(R.id.formulabar_edit_container);
		container.addView(mFormulaBar.getFormula(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		textViewFx = (TextView) rootView.findViewById(R.id.tv_ss_formula_bar);

		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mDropDown.setOnClickListener(this);

		// The starting tag marks the normal height; both toggles cast this tag.
		mDropDown.setTag(Integer.valueOf(TAG_SIZE_SMALL));
	}

	private void showFormulaDetailView() {
		YozoApplication.getInstance().performActionFromApplication(683, rootView);
	}

	/**
	 * If no editing sheet is set, the active sheet stands in, the ids match and nothing fires.
	 * Otherwise action 397 is sent with the editing sheet's name; activeIndex actually holds the
	 * editing sheet's index.
	 */
	private void switchEditingSheet(SheetView table) {
		int activeSheetId = table.getActiveSheet().getSheetId();
		int editingSheetId = (table.getEditingSheet() == null ? table.getActiveSheet() : table.getEditingSheet()).getSheetId();
		if (activeSheetId != editingSheetId) {
			int activeIndex = table.getModel().getSheetIndex(editingSheetId);
			YozoApplication.getInstance().performActionEvent(397, table.getSheetTabBar().getSheetsName()[activeIndex]);
		}
	}

	/**
	 * Does nothing, not even hiding, when there is no active table. The sheet switch runs before
	 * stopCellEditing, so editing stops on the sheet that owns the edit.
	 */
	public void cancelFormulaBar() {
		SheetView table = MainApp.getInstance().getActiveTable();
		if (table != null) {

			switchEditingSheet(table);

			table.stopCellEditing();
			table.refreshView();

			isUsingFormulaBar = false;
			setText("");
			mFormulaBar.refreshBarStatus(0);
			mFormulaBar.getMessagePanel().setVisible(false);
			mFormulaBar.getFormula().hideSoftInput();
			hide();
			resetSize();

			if (SystemConfig.PHONE || SystemConfig.MINI_PAD) {
				StatusBarBase chartEing = ((InputStateController) MainApp.getInstance().getMainControl().getSsMainControl()).inputView;
				chartEing.refreshAll();
			}
		}
	}

	/**
	 * Only the child views are removed; rootView and its listeners stay. Anything that later
	 * reaches mFormulaBar or mContext needs this not to have run yet.
	 */
	@Override
	public void dispose() {
		rootView.removeAllViews();
		mFormulaBar = null;
		mContext = null;
	}

	public View getFormulaContainerView() {
		return container;
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Returns early, leaving the buttons as they are, when rootView has not been added to a
	 * parent.
	 */
	public void hide() {
		if (rootView.getParent() == null) {
			return;
		}
		if (!mIsShowFormulaBar && rootView.getVisibility() == View.VISIBLE) {
			rootView.setVisibility(View.GONE);
		}
		hideBtn();
	}

	/**
	 * resetSize runs only when the row was actually visible, because hiding changes the container
	 * width.
	 */
	public void hideBtn() {
		if (btnLayout.getVisibility() == View.VISIBLE) {
			btnLayout.setVisibility(View.GONE);
			resetSize();
		}
	}

	/**
	 * Changes the height on the attached params object in place, so rootView must already have a
	 * parent.
	 */
	public void initFormulaBarSize() {
		ViewGroup.LayoutParams params = this.rootView.getLayoutParams();
		if (SystemConfig.PHONE) {
			params.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_phone_height);
		} else {
			params.height = rootView.getResources().getDimensionPixelSize(R.dimen.ss_formula_bar_desk_height);
		}
		resetSize();
	}

	public boolean isBtnShowing() {
		return btnLayout.getVisibility() == View.VISIBLE;
	}

	public boolean isShowFormulaBar() {
		return mIsShowFormulaBar;
	}

	/**
	 * Counts as showing only while both the bar and its button row are visible.
	 */
	public boolean isShowing() {
		return rootView.getVisibility() == View.VISIBLE && this.isBtnShowing();
	}

	public boolean isUsingFormulaBar() {
		return isUsingFormulaBar;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.formulabar_cancel) {
			cancelFormulaBar();
		} else if (id == R.id.formulabar_ok) {
			submitFormulaBar();
		} else if (id == R.id.iv_ss_formula_drop_down) {
			if (SystemConfig.PHONE) {
				changeFormulaBarSizePhone(v);
			} else {
				changeFormulaBarSize(v);
			}
		} else if (id == R.id.tv_ss_formula_bar) {
			showFormulaDetailView();
		}
	}

	/**
	 * Posting defers the work until after the pending layout pass, when the container has real
	 * dimensions. Example: container width 400 with 8px padding on each side gives a formula width
	 * of 384 and the container's full height.
	 */
	public void resetSize() {
		rootView.post(new Runnable() {

			@Override
			public void run() {
				FormulaBar.formula.setSize(container.getWidth() - container.getPaddingLeft() - container.getPaddingRight(), container.getHeight());
				FormulaBar.formula.requestLayout();
				mFormulaBar.resetFunctionTipLocation();
			}
		});

	}

	/**
	 * On phone and mini-pad, showing happens only while the status input view is hidden. If that
	 * view is visible, the request returns with only the flag recorded. Hiding always hides. Other
	 * devices follow isShow directly.
	 */
	public void setIsShowFormulaBar(boolean isShow) {
		mIsShowFormulaBar = isShow;
		if (SystemConfig.PHONE || SystemConfig.MINI_PAD) {
			StatusBarBase chartInput = ((InputStateController) MainApp.getInstance().getMainControl().getSsMainControl()).inputView;
			if (isShow && chartInput.getVisibility() != View.VISIBLE) {
				setVisible(true);
			} else if (isShow) {
				return;
			} else {
				setVisible(false);
			}
		} else {
			setVisible(isShow);
		}
	}

	public void setText(String txt) {
		mFormulaBar.setFormula(txt, true);
	}

	public void setUsingFormulaBar(boolean isUsing) {
		isUsingFormulaBar = isUsing;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
			resetSize();
		} else {
			rootView.setVisibility(View.GONE);
		}
	}

	/**
	 * A no-op when the buttons are already visible, so the flag and size are touched only on a
	 * real transition. On phone and mini-pad the status input view is hidden first, and the bar is
	 * re-shown if the flag says it should stay visible.
	 */
	public void showBtn() {
		if (btnLayout.getVisibility() != View.VISIBLE) {
			if (SystemConfig.PHONE || SystemConfig.MINI_PAD) {
				StatusBarBase chartInput = ((InputStateController) MainApp.getInstance().getMainControl().getSsMainControl()).inputView;
				if (chartInput.getVisibility() == View.VISIBLE) {
					chartInput.setVisibility(View.GONE);
				}
				if (mIsShowFormulaBar && rootView.getVisibility() != View.VISIBLE) {
					rootView.setVisibility(View.VISIBLE);
				}
			}
			btnLayout.setVisibility(View.VISIBLE);
			resetSize();
			isUsingFormulaBar = true;
		}
	}

	/**
	 * The static formula view is added back only when the container is empty, sized to its word
	 * width and the current container height.
	 */
	public void showFormulaBarView() {
		rootView.setVisibility(View.VISIBLE);
		btnLayout.setVisibility(View.VISIBLE);
		isUsingFormulaBar = true;

		if (container.getChildCount() == 0) {
			container.addView(FormulaBar.formula, FormulaBar.formula.getWordWidth(), container.getHeight());
		}
		resetSize();
		FormulaBar.formula.setInitText(true);
	}

	public void submitFormulaBar() {
		submitFormulaBar(false);
	}

	/**
	 * The sheet switch always happens first. A long click then stops there, with no commit and no
	 * reset. If commitEditing fails, the bar stays open with its text. With no active table, the
	 * commit is skipped and the bar is still reset.
	 */
	public void submitFormulaBar(boolean isFromLongClick) {
		SheetView table = MainApp.getInstance().getActiveTable();
		if (table != null) {

			switchEditingSheet(table);
			if (isFromLongClick)
				return;
			if (!table.commitEditing()) {
				return;
			}
		}
		isUsingFormulaBar = false;
		setText("");
		mFormulaBar.refreshBarStatus(0);
		mFormulaBar.getMessagePanel().setVisible(false);
		mFormulaBar.getFormula().hideSoftInput();
		hide();
		resetSize();
	}

}
