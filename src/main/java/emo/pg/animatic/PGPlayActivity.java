/*
 * Plays the active presentation pane as a full-screen slide show. onCreate removes the title bar
 * and sets the window full-screen, and the first onStart builds an AnimaticController sized to the
 * display, shows its SlideView and starts it. Back, Home and Escape keys, and onStop while the
 * show is not cancelled, all go to the controller's back(). B and W keys pass to its onKey. The
 * activity finishes when the controller reports onStart to the listener.
 */
package emo.pg.animatic;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.doors.DocumentRegistry;
import emo.main.MainApp;
import emo.presentation.view.PresentationView;

public class PGPlayActivity extends Activity {
	private PlayController playerController;
	private SlideView slideView;
	/**
	 * Set on the first onStart, so a later onStart after the activity returns to the foreground
	 * does not build a second show.
	 */
	private boolean mNeedStart = false;

	private void startSlideShow() {

		final PresentationView _view = (PresentationView) MainApp.getInstance().getActivePane();
		if (_view == null)
			return;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// The show starts at index 0 and spans the whole display in pixels; for example, a 1080 by
		// 1920 screen gives width 1080 and height 1920.
		playerController = new AnimaticController(this, _view.getPresentation(), 0, width, height );

		AnimaticController.setOverrideFlag( false );

		playerController.setListener( new AnimaticController.PlayListener() {
			@Override
			public void onStep(int step) {
			}
			@Override
			public void onPause() {
			}
			@Override
			public void onStart() {
				// The listener is cleared before finish(), so no further callback reaches this
				// finishing activity.
				playerController.setListener(null);
				finish();
			}
			@Override
			public void onCancel() {
			}
		});

		slideView = (SlideView) playerController.getView2();
		String saveKey;
		try {
			saveKey = DocumentRegistry.getKeyPrefix() + "-" + _view.getPresentation().getDocumentName();

			slideView.setSlideShowFileName(saveKey);
		} catch (NullPointerException e) {
			return;
		}

		setContentView( slideView );

		playerController.start();

	}

	@Override
	public void onBackPressed() {
		if (playerController != null) {
			playerController.back();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		slideView = null;
		playerController = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			onBackPressed();
			break;

		case KeyEvent.KEYCODE_B:
			int ge_keyCode = KeyEvent.KEYCODE_B;
			if (playerController == null)
				break;
			playerController.onKey(ge_keyCode, event);
			break;

		case KeyEvent.KEYCODE_W:
			int ge_keyCode3 = KeyEvent.KEYCODE_W;
			if (playerController == null)
				break;
			playerController.onKey(ge_keyCode3, event);
			break;
		}

		// Every key is reported as handled, including keys not listed here, so none falls through
		// to the default handling.
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!mNeedStart) {
			mNeedStart = true;
			startSlideShow();
		}
	}

	@Override
	public void onStop() {
		// The cast relies on the controller being the AnimaticController built in startSlideShow.
		if (playerController != null && !((AnimaticController) playerController).isCancelled()) {
			onBackPressed();
		}

		super.onStop();
	}

}
