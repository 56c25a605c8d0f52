/*
 * Places a dialog window just below an anchor view of an activity, centred on the anchor
 * horizontally but pushed back inside the activity's visible bounds. setup() registers the helper
 * as the dialog's show listener and sets the window offsets from a size the caller supplies, so it
 * has to run before the dialog is shown. onShow() then measures the dialog as it is actually laid
 * out and moves the view R.id.dialog_arrow so it points at the anchor's centre. The activity is
 * held only weakly, and both methods read it back each time they run.
 */
package com.syrotro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.syrotro.office.R;

import java.lang.ref.WeakReference;

public class DialogPositionHelper implements DialogInterface.OnShowListener {
	/**
	 * A WeakReference does not by itself keep the activity from being garbage collected while the
	 * dialog lives.
	 */
	private WeakReference<Activity> activityRef;
	private int anchorViewId;

	public DialogPositionHelper(Activity activity, int anchorViewId) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.anchorViewId = anchorViewId;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Activity activity = this.activityRef.get();
		Window activtyWindow = activity.getWindow();
		Dialog d = (Dialog)dialog;
		Window dw = d.getWindow();
		Rect dialogRect = new Rect();
		// Unlike setup(), this uses the dialog's real on-screen size, which is known only once it
		// is shown.
		dw.getDecorView().getGlobalVisibleRect(dialogRect);
		Rect actRect = new Rect();
		activtyWindow.getDecorView().getGlobalVisibleRect(actRect);
		Rect anchorRect = new Rect();
		activity.findViewById(this.anchorViewId).getGlobalVisibleRect(anchorRect);
		// Example: anchor centre 650, dialog width 400, activity spanning 0..720 gives 450; 450 +
		// 400 exceeds 720, so the next line moves it to 320.
		int dialogX = anchorRect.centerX() - dialogRect.width() / 2;
		if(dialogX < actRect.left) dialogX = actRect.left;
		if(dialogX + dialogRect.width() > actRect.right) dialogX = actRect.right - dialogRect.width();
		// Point the arrow at the centre of the anchor view
		View arrow = d.findViewById(R.id.dialog_arrow);
		if(arrow != null) {
			// The margin is relative to the dialog's left edge: with anchor centre 650, dialogX
			// 320 and arrow width 40 this gives 310.
			int arrowX = anchorRect.centerX() - dialogX - arrow.getWidth() / 2;
			((ViewGroup.MarginLayoutParams)arrow.getLayoutParams()).leftMargin = arrowX;
			// Changing the layout params alone does not move the view; a new layout pass applies
			// the margin.
			arrow.requestLayout();
		}
	}

	/**
	 * Only the width and height of dialogRect are used, as the expected size of the dialog before
	 * it has been measured.
	 */
	public void setup(Dialog dialog, Rect dialogRect) {
		dialog.setOnShowListener(this);
		Activity activity = this.activityRef.get();
		Window actWindow = activity.getWindow();
		Window dialogWindow = dialog.getWindow();
		Rect actRect = new Rect();
		actWindow.getDecorView().getGlobalVisibleRect(actRect);
		int actWidth = actRect.width();
		int actHeight = actRect.height();
		int dialogWidth = dialogRect.width();
		int dialogHeight = dialogRect.height();
		// Top-left of a dialog centred in the activity, measured from the activity's own origin,
		// e.g. (720 - 400) / 2 = 160.
		int actLeft = (actWidth - dialogWidth) / 2;
		int actTop = (actHeight - dialogHeight) / 2;
		Rect anchorRect = new Rect();
		activity.findViewById(this.anchorViewId).getGlobalVisibleRect(anchorRect);
		int dialogX = anchorRect.centerX() - dialogRect.width() / 2;
		if(dialogX < actRect.left) dialogX = actRect.left;
		if(dialogX + dialogRect.width() > actRect.right) dialogX = actRect.right - dialogRect.width();
		// Vertical position is the anchor's bottom edge measured from the top of the activity's
		// visible area.
		int dialogY = anchorRect.bottom - actRect.top;
		// Window offsets are relative to the centred default position
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.x = dialogX - actLeft;
		// Continuing the example, params.x = 320 - 160 = 160; the more_dialog_top dimension is
		// subtracted from y after the centring offset.
		params.y = dialogY - actTop - dialog.getContext().getResources().getDimensionPixelSize(R.dimen.more_dialog_top);
		dialogWindow.setAttributes(params);
	}
}
