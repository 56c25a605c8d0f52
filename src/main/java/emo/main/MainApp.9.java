package emo.main;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.android.office.common.event.AppEventListener;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.cyvelia.PGDocumentView;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import app.doors.DoorsDocument;
import app.shape.edit.CellChange;
import emo.main.thumbnail.MyAdapter;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.beans.tabbar.SheetTabBar2;
import emo.ss.beans.tabbar.SheetTabBarPhone;
import emo.ss.embed.SheetView;
import app.wp.control.EWord;
import app.wp.control.WordProcessor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 作为doc、pg、ss主窗口
 */
public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, AppEventListener, DocumentViewEventListener {


	 private int viewMode;
	// 0:浏览
	// 1:编辑
	private List<Integer> selectLongPicList = new ArrayList<>();
	private MyAdapter myAdapter;
	private String openFilePath;
	private BrowserKit browserKit;
	private boolean saveFile;
	private CellChange shapeMediator;
	private IYozoApplication.OpenCallback openCallback;
	private boolean closed;
	private BrowserViewInterFace browserView;
	private ApplicationPane iControl;
	private FrameLayout viewContainer;
	private boolean isNewFile = false;
	private boolean isLongPicViewShow;
	private int applicationType = -1;// -1:未打开, 0:ss, 1:doc, 2:pg
	private PGDocumentView pgBrowserView = null;
	private boolean isOA = false;
	private SheetTabBarPhone sheetTabBarPhone = null;
	private SheetTabBar2 sheetTabBarPadPro = null;

	private DoorsDocument activeBinder;
	private int initialHeight = 0;
	private boolean configurationChanged = false;
	private WeakReference<Toast> toastRef;
	private AutoSaveHandle mAutoSaveHandle;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Consumed by onSizeChanged, which then resets the baseline height.
		configurationChanged = true;
		if (applicationType == -1)
			return;

		if (getAppType() == 1) {
			if (iControl != null) {
				// A document view whose state type is 28 returns here, skipping the delayed
				// relayout below.
				if (((EWord) iControl.getView()).getViewState().getType() == 28) {
					return;
				}
			}
		} else if (getAppType() == 0) {
			if (sheetTabBarPhone != null) {
				sheetTabBarPhone.onPopupDismissed();
			}
			if (sheetTabBarPadPro != null)
				sheetTabBarPadPro.onDismissPopup();
		} else if (getAppType() == 2) {
			if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
				if (viewMode == 0) {
					// The reading position is saved before the phone browse view is disposed and
					// removed; a new view is built later.
					if (pgBrowserView != null) {
						pgBrowserView.stopScroller();
						savePgReadViewInfo();
						pgBrowserView.prepareConfigChange();
						pgBrowserView.dispose();
						viewContainer.removeView(pgBrowserView);
						pgBrowserView = null;
					}

				}
			}
		}

		// While the long picture view is shown, no relayout is posted.
		if (isLongPicViewShow) {
			return;
		}

		// Posted so the relayout runs in a later message, at least 10 ms after this callback.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				ConfigurationChanged();
			}
		},10);

	}

	/**
	 * Sheets and slides treat pageNumber as 1-based, so 3 picks index 2; documents use it directly
	 * as an index into the page rectangles.
	 */
	public void onConfirmForGoto(final int pageNumber) {
		int i;
		int type = applicationType;

		switch (type) {
			case 0:

				SheetView activeTable = getActiveTable();
				String[] sheetsName;

				if (activeTable == null) {
					return;
				}

				SheetTabBar sheetTabBar = activeTable.getSheetTabBar();
				sheetsName = sheetTabBar.getSheetsName();
				if (sheetsName == null) {
					return;
				}
				if (pageNumber > 0 && pageNumber < sheetsName.length)
					sheetTabBar.setActiveSheet(sheetsName[pageNumber - 1]);
				break;
			case 1:
				if (iControl == null) {
					return;
				}
				RectF[] pageInfos = getPageInfos();
				if (pageInfos == null)
					break;

				if(pageInfos.length > pageNumber) {
					STWord eWord = ((WordProcessor)iControl).getEWord();
					// The page top is scaled by the zoom, so a top of 1000 at zoom 1.5 scrolls to
					// 1500; the horizontal scroll is kept.
					eWord.scrollTo(eWord.getScrollX(), (int)(pageInfos[pageNumber].top * eWord.getZoom()));
				}
				break;
			case 2:
				if (viewMode == 0) {
					if (SystemConfig.PHONE
							&& SystemConfig.PG_PHONE_BROWSER_VIEW) {
						if (pgBrowserView != null) {
							pgBrowserView.goToPage(pageNumber > 0 ? pageNumber	- 1 : 0);
						}
					} else {
						if (browserView != null && isReadOnlyView()) {
							browserView.setPageIndex((pageNumber > 0 ? pageNumber - 1 : 0));
						}
					}
				} else {
					i = pageNumber - 1;
					PUtilities.changeSlideNo(((PresentationView) iControl).getPresentation(), i);
				}
				break;
		}
	}

	@Override
	public void onCurrentPageIndex(int currentIndex) {

	}

	@Override
	public void onDocumentViewDisposed() {

	}

	@Override
	public void onDocumentViewNoteIndex(int index) {

	}

	@Override
	public void onDocumentViewPageLayout(int index) {

	}

	@Override
	public void onDocumentViewSingleTapConfirmed() {

	}

	/**
	 * 监听手指的离开事件，只读浏览模式下已读到文件末尾时通知应用
	 * */
	@Override
	public void onDocumentViewSingleTapUp() {
		// Reports action 441 with false on tap up, while dragging sends true.
		if (getInstance().isReadOnlyViewMode() && isReadfileEnd()) {
				YozoApplication.getInstance().performActionFromApplication(441, false);
		}
	}

	@Override
	public boolean onDragging(int dis) {
		if (getInstance().isReadOnlyViewMode() && isReadfileEnd()) {
			YozoApplication.getInstance().performActionFromApplication(441,true);
		}
		return true;
	}

	@Override
	public void onDraggingEnd() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Tapping a thumbnail toggles its position in the long picture selection.
		if (myAdapter != null) {
			if (selectLongPicList.contains(position)) {
				for (int i = 0; i < selectLongPicList.size(); i++) {
					if (selectLongPicList.get(i) == position) {
						selectLongPicList.remove(i);
					}
				}
			} else {
				selectLongPicList.add(position);
			}
			myAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns false on every path; an exception from unselect is printed and ignored.
	 */
	public boolean onLongClick(int actionId) {
		CopyPasteDialog.closeCopyPasteInstance();
		if (actionId == 309) {
			try {
				if(!iControl.unselect()){
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (actionId == 310) {
			SheetView activeTable = getActiveTable();
			if (activeTable != null) {
				SheetTabBar sheetTabBar = activeTable.getSheetTabBar();
				sheetTabBar.commitEdit();
			}
		}
		return false;
	}

	@Override
	public void onPageNumberDismiss() {

	}

	public void onSaveInstance() {
		if (mAutoSaveHandle != null) {
			boolean netFile = true;
			// netFile stays true unless the file is not new, has a path, and that path lacks
			// either the external storage root or "mouldDownLoad".
			if(!isNewFile() && (openFilePath != null) && ((openFilePath.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath()) < 0) ||
					(openFilePath.indexOf("mouldDownLoad") < 0))) {
				netFile = false;
			}
			mAutoSaveHandle.reStartNow(netFile, saveFile);
		}
	}


	@Override
	public void onScrolling(final int distance) {

	}

	@Override
	public void onScrollingStopped() {

	}

	@Override
	public void onScrollingTopOrBottom(final boolean isTopOrBottom) {
		switch (applicationType) {
			case 2:
				// Action 677 is sent only for presentations of at least 10 pages, away from the
				// top or bottom.
				if (browserKit != null
				&& browserKit.getPageSum() >= 10 && !isTopOrBottom) {
					YozoApplication.getInstance()
					.performActionFromApplication(
							677, true);
				}
				break;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The first layout pass, with no previous size and no baseline yet, records the starting
		// height as the baseline.
		if(oldw == 0 && oldh == 0 && initialHeight == 0) {
			initialHeight = h;
		}

		// After a configuration change the new height becomes the baseline even if it is smaller;
		// otherwise the baseline only grows, so a shrinking view never lowers it.
		if (configurationChanged) {
			initialHeight = h;
			configurationChanged = false;
		} else if (h > initialHeight) {//适应屏幕变大
			initialHeight = h;
		}

		// Any toast still shown is cancelled on every size change, and the weak reference is
		// dropped either way.
		Toast toast = null;
		if(toastRef != null) {
			toast = toastRef.get();
		}
		if (toast != null) {
			toast.cancel();
		}
		toastRef = null;
	}

	public void onToolBarClick(int actionId, Rect param) {
		// Once closed or without an active document, only 308 still acts, closing with any
		// exception swallowed.
		if (closed || activeBinder == null) {
			if (actionId == 308) {
				try {
					closeApp();
				} catch (Exception e) {

				}
			}
			return;
		}
		CopyPasteDialog.closeCopyPasteInstance();
		// A pending sheet tab edit must commit first; if it fails, the action is dropped.
		if (actionId == 310) {
			SheetView activeTable = getActiveTable();
			if (activeTable != null) {
				SheetTabBar sheetTabBar = activeTable.getSheetTabBar();
				if (!sheetTabBar.commitEdit())
					return;

			}
		}
		switch (actionId) {
			case 320:
				if (applicationType == 2)
					playPG(true);
				else
					FullScreen();
				break;
				// 返回主界面
				case 308:
					if (isOA()) {
						// In OA mode the return value "Closed" is set before closing.
						SetReturnValue("Closed");
						closeApp();
					} else {
						if (shapeMediator != null) {
							shapeMediator.stopRubberWindow(false);
						}
						closeApp();
					}
				break;
			case 309:
				shapeMediator.stopRubberWindow(false);
				onLongClick(actionId);
				break;
			case 310:
				onLongClick(actionId);
				break;
				case 311:
					return;
				case 317:
					return;
				case 313:
					// Action 313 is ignored while the active sheet is being edited.
					if (iControl.getView() instanceof SheetView) {
						if (((SheetView) iControl.getView()).getActiveSheet().isEditing()) {
							return;
						}
					}
					dialogHide();
				break;
				case 318:
					return;
				case 275:
					actionEvent(275, null);
					break;
				case 245:
					actionEvent(245, 0);
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is consumed here.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	public void openDownloadFile(String path) {
		if (openCallback != null) {
			openCallback.openDownloadFile(path);
		}
	}

}
