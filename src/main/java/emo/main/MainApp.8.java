package emo.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.a.a.b.b;
import com.sysafen.browser.BrowserViewInterFace;
import com.cyvelia.OfdDocumentView;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ink.InkController;
import app.doors.DoorsDocument;
import emo.editor.control.EditableObject;
import app.table.state.TableCellEditor;
import emo.i.i.layout.LayoutView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.IDocumentListener;
import emo.doc.model.Paragraph;
import emo.graphics.ObjectEditView;
import app.shape.edit.CellChange;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.ss.beans.tabbar.SheetTabBarPhone;
import emo.ss.embed.SheetHost;
import emo.ss.embed.SheetView;
import emo.system.StoragePaths;
import app.wp.control.EWord;
import app.wp.control.WPManager;
import app.wp.control.WordProcessor;
import emo.wp.funcs.find.WpGoto;
import emo.wp.layout.DocumentView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MainApp extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener, b, DocumentViewEventListener {
	/**
	 * iControl , 各套件处理对象，指的是对"数据模块"(Mediator)的访问,如果数据模块为空，则指的是视图对象View<br>
	 */
	WordProcessor wordProcessor;
	private ApplicationPane iControl;
	/**
	 * 应用类型文字/表格/演示/信签/纸质
	 */
	private int applicationType = -1;
	/**
	 * 视图类型编辑视图/阅读视图/签章视图
	 */
	private int viewMode;
	/**
	 * 拆分控件
	 */
	public int is_split_control = -1;

	private int initialHeight = 0;

	private boolean isOA = false;

	private boolean fullScreen = false;

	private boolean isNewFile = false;
	private DoorsDocument activeBinder;
	private boolean canUndo = false;
	private boolean canRedo = false;
	private BrowserViewInterFace browserView;
	private OfdDocumentView ofdDocumentView = null;
	private PresentationView pview;

	private int msFileType;// 文档类型

	private boolean hasBeginRead;
	private boolean readfileEnd;
	private boolean isOpen = false;
	private boolean mPgCommentEdit = false;

	private boolean enterEdit;

	// 签章墨迹绘制的控制类
	private InkController isfKit;

	private boolean inkUpdateFlag = true;

	private boolean configurationChanged = false;

	/** 文档标题位置 */
	private int titleIndex = -1;

	/** 外部传入的回调供各引擎调用 */
	private IYozoApplication.OpenCallback openCallback = null;
	private String uploadURL;
	private boolean isLongPicViewShow;

	private int iWidth;
	private int viewHeight;
	private boolean isAutoSaving;
	private boolean isSaveAsPDFProcessing;
	private boolean saveFile;
	private boolean scaleFlag;
	private SheetTabBarPhone sheetTabBarPhone = null;
	private final List<WPDocumentStructureParam> wpDocumentStructureNodeList = new ArrayList<>();
	private boolean bSetDocumentListener = false;
	// 文档结构变化后重新获取文档结构
	private final Handler documentChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			getWPDocumentStructureText();
		}
	};
	private boolean isSaveasPdf = false;
	private boolean noThreadLoadImage = true;
	private boolean isExportSingleImg = false;
	private boolean isHmScanToApp = false;
	private boolean isHmConnect = false;
	private Activity activity;

	public String getTempFilePath() {
		return StoragePaths.getPath(6);
	}

	public int getTitleIndex() {
		return titleIndex;
	}

	/**
	 * 获得当前所查看的文档的数据总高度
	 * 
	 * @return 数据模块的总高度（像素）
	 */
	public int getTotalHeight() {
		int totalHeight;
		int zoomScale;

		if (iControl instanceof WordProcessor) {
			totalHeight = ((EWord) ((WordProcessor) iControl).getView())
					.getWordHeight();
		} else if (iControl instanceof SheetHost) {
			SheetHost host = (SheetHost) iControl;
			SheetView view = (SheetView) host.getView();

			// The sheet extent is the larger of the last used row and the bottom row of any
			// drawing object. It is never less than 1.3 times the view height, so a small sheet
			// can still scroll.
			int cellHeight = view.getActiveSheet().getUsedRange()
					.getLastRow();
			int totalHeight_fix = cellHeight;

			ObjectEditView objView = (ObjectEditView) getActiveMediator()
					.getView();
			EditableObject[] objs = objView.getCurrentObjects();
			if (objs != null) {
				for (int i = 0; i < objs.length; ++i) {
					totalHeight_fix = Math.max(objs[i].getBottomRow(),
							totalHeight_fix);
				}
			}
			totalHeight = (int) Math.max(view.getRowsHeight(0, totalHeight_fix),
					1.3 * getViewHeight());

		} else {
			// Only word-processing and sheet panes have a measurable extent; any other type
			// returns -1.
			return -1;
		}

		zoomScale = getZoom();
		// The multiply comes before the divide to keep integer precision; for example, 500 px at
		// zoom 150 gives 750.
		totalHeight = totalHeight * zoomScale / 100;
		return totalHeight;
	}

	/**
	 * 获得当前文档的数据总宽度
	 * 
	 * @return 当前文档的数据总宽度
	 */
	public int getTotalWidth() {
		int totalWidth;
		int zoomScale;

		if (iControl instanceof WordProcessor) {
			totalWidth = ((EWord) ((WordProcessor) iControl).getView())
					.getWordWidth();
		} else if (iControl instanceof SheetHost) {

			SheetHost host = (SheetHost) iControl;
			SheetView view = (SheetView) host.getView();

			// Same rule as the height: the used range widened by drawing objects, at least 1.3
			// times the view width, then scaled by zoom.
			int cellWidth = view.getActiveSheet().getUsedRange()
					.getLastColumn();
			int totalWidth_fix = cellWidth;

			ObjectEditView objView = (ObjectEditView) getActiveMediator()
					.getView();
			EditableObject[] objs = objView.getCurrentObjects();
			if (objs != null) {
				for (int i = 0; i < objs.length; ++i) {
					totalWidth_fix = Math.max(objs[i].getRightColumn(),
							totalWidth_fix);
				}
			}

			totalWidth = (int) Math.max(view.getColumnsWidth(0, totalWidth_fix),
					1.3 * getViewWidth());
		} else {
			return -1;
		}

		zoomScale = getZoom();
		totalWidth = totalWidth * zoomScale / 100;
		return totalWidth;
	}

	public String getUploadURL() {
		return uploadURL;
	}

	/**
	 * 获得当前显示存取器的视图窗口的宽度（像素）
	 */
	public int getViewWidth() {
		return iWidth;
	}

	/**
	 * 获得当前显示存取器的视图窗口的高度（像素）
	 */
	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * 获取文字文档文档结构
	 */
	public void getWPDocumentStructureText() {
		int wpdocumentStructureLevel;// 标题的级别
		String totalText = "";
		int wpdocumentStructureNodeNum;// 标题的顺序
		long wpdocumentStructureStart;// 标题的开始
		// The list is rebuilt from scratch on every call, so repeated structure updates never
		// duplicate headings.
		if (wpDocumentStructureNodeList.size() > 0) {
			wpDocumentStructureNodeList.clear();
		}
		if(iControl == null){
			return;
		}
		// This cast requires a word-processing pane; callers must not reach this with another
		// application type.
		EWord eWord = (EWord) ((WordProcessor) iControl)
				.getView();
		WPDocument model = (WPDocument) eWord
				.getDocument();
		// The listener is registered only once per MainApp. Structure changes are posted to
		// documentChangeHandler, which reruns this method later rather than inside the model
		// callback.
		if (!(bSetDocumentListener)) {
			model.addDocumentListener(new IDocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
				}

				@Override
				public void updateStructure(DocumentEvent e) {
					Message msg = new Message();
					documentChangeHandler.sendMessage(msg);
				}
			});
			bSetDocumentListener = true;
		}
		AttributeStyleManager attrsm;
		attrsm = (AttributeStyleManager) model.getAttributeStyleManager();
		LayoutContext lc = new LayoutContext();

		ParagraphAttributes decoder = new ParagraphAttributes();
		AttributeSet2 attrs;
		int count;
		int level;
		wpdocumentStructureNodeNum = 0;
		count = model.getParagraphCount0(0L);
		for (int pindex = 0; pindex < count; pindex++) {
			Paragraph paragraph = model.getParagraph0(0L, pindex);
			attrs = paragraph.getAttributes();
			level = attrsm.getParaLevel(attrs);
			// Only paragraph levels 1 to 9 count as headings, and only those whose special type is
			// unset (Integer.MIN_VALUE).
			if (level > 0 && level < 10) {
				boolean b = attrsm.getParaSpecialType(attrs) == Integer.MIN_VALUE;
				if (b && !ViewUtil.getFirstBreakKind(model, attrsm, lc, decoder, paragraph)) {
					wpdocumentStructureLevel = level;
					wpdocumentStructureStart = paragraph.getStartOffset(model);
					totalText = model.getTextString(wpdocumentStructureStart,
							paragraph.getEndOffset(model) - wpdocumentStructureStart);
					// Empty headings, whose text is just the paragraph mark, are skipped. pos
					// therefore counts only the headings actually kept, starting at 0.
					if (!totalText.equals("\n")) {
						WPDocumentStructureParam param2 = new WPDocumentStructureParam(wpdocumentStructureLevel,
								totalText, wpdocumentStructureNodeNum, wpdocumentStructureStart);
						wpDocumentStructureNodeList.add(param2);
						wpdocumentStructureNodeNum++;
					}
				}
			}
		}

		// The result is published only when at least one heading was found, so a document without
		// headings sends no update.
		if (wpDocumentStructureNodeList.size() > 0) {
			YozoApplication.getInstance().performActionFromApplication(492,
					wpDocumentStructureNodeList);
		}
	}

	/**
	 * 获取WordProessor
	 */
	public WordProcessor getWordProcessor() {
		if (applicationType == 1) {
			return wordProcessor;
		} else {
			return null;
		}
	}

	public List<WPDocumentStructureParam> getWpDocumentStructureNodeList() {
		return wpDocumentStructureNodeList;
	}

	public short getWpFitZoom(boolean fitWidth) {
		float wh[] = (float[]) iControl
				.getActionValue(76);
		int wpViewWH = fitWidth ? iWidth : viewHeight;
		// The paper size is in centimetres and is converted to pixels. For example, a 1080 px view
		// and a 21 cm page at 40 px/cm gives 1080*100/840 = 128.57, and adding 0.5 before
		// truncation rounds it to 129.
		float paperWH = (fitWidth ? wh[0] : wh[1]) * MeasureUtil.pixelsPerCm;
		return (short) (wpViewWH * 100 / paperWH + 0.5);
	}

	/**
	 * 获取可编辑文件存取的路径
	 */
	public Vector<String> getWriteFilePath(Context con) {
		Vector<String> vector = new Vector<String>();
		try {
			File file;
			StringBuffer temp;
			if (con.getFilesDir() == null) {
				return vector;
			}
			String path = con.getFilesDir().getAbsolutePath();
			file = new File(path + "/properties.yozo");
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			temp = new StringBuffer();
			// 每个字符占两个字节，低字节在前
			long num = raf.length() / 2;
			for (int i = 0; i < num; i++) {
				short c = raf.readByte();
				// The low byte is masked to 0–255 so its sign does not spill into the high byte;
				// the high byte needs no mask because only the low 16 bits reach the char. For
				// example, bytes 0x41, 0x00 give 'A'.
				c = (short) (c & 0x000000FF);
				short c2 = raf.readByte();
				short c3 = (short) (c + (short) (c2 << 8));
				char d = (char) c3;
				// A line is emitted only when a newline is read, so a last line without a trailing
				// newline is never added. Lines naming paths that no longer exist are dropped.
				if (d == '\n' || c3 == 10) {
					String str = temp.toString();
					File fff = new File(str);
					if (fff.exists()) {
						vector.add(temp.toString());
					}
					temp = new StringBuffer();
				} else {
					temp.append(d);
				}
			}

			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * 获取当前的显示比率（%）
	 */
	public int getZoom() {
		if (getAppType() == 2) {
			// When the browser view is showing, its zoom takes precedence over the engine's own
			// zoom.
			if (browserView != null && browserView.isShown()) {
				return (int) browserView.getZoomValue();
			}
			PresentationModel model = pview.getManager().getPresentationModel();
			return model.getComposeElement() * 100;
		} else if (getAppType() == 1) {
			if (browserView != null && browserView.isShown()) {
				return (int) browserView.getZoomValue();
			}

			WordProcessor wordProcessor = (WordProcessor) iControl;
			return (int) (100 * wordProcessor.getEWord().getZoom());

		} else if (getAppType() == 0) {
			SheetView table = getActiveTable();
			return (int) (100 * table.getZoom());
		}
		return 100;
	}

	/**
	 * 获取当前的显示比率（%）或自适应 或 最大最小
	 * 
	 * @param zoom
	 * @return String
	 */
	public String getZoom(int zoom) {
		String percent;
		if (getAppType() == 2) {
			PresentationModel model = pview.getManager().getPresentationModel();
			// Fit screen is tested before the max and min bounds, so a fit value lying at a bound
			// still reads as fit screen.
			if (zoom == 77800 / (model.getScrollY())) {
				percent = getResources()
						.getString(R.string.a0000_fit_screen);
			} else if ((float) zoom >= model.getMaxZoom() * 100) {
				percent = getResources().getString(R.string.a0000_max_value);
			} else if ((float) zoom <= model.getMinZoom() * 100) {
				percent = getResources().getString(R.string.a0000_min_value);
			} else {
				percent = zoom + "%";
			}
		} else {
			// For other application types, 0 means fit screen, and values from 400 up or from
			// about 30 down are shown as the max or min label.
			if (zoom == 0) {
				percent = getResources()
						.getString(R.string.a0000_fit_screen);
			} else if ((float) zoom >= 400) {
				percent = getResources().getString(R.string.a0000_max_value);
			} else if ((float) zoom <= 30.000002f) {
				percent = getResources().getString(R.string.a0000_min_value);
			} else {
				percent = zoom + "%";
			}
		}
		return percent;
	}

	/**
	 * 通过页码序号进行跳转
	 */
	public int goToPage(int pageNum) {
		// Sheets skip the range check. Other types accept 0 through getPageCount() inclusive and
		// return -1 otherwise.
		if (applicationType == 0) {
		} else if (pageNum < 0 || pageNum > getPageCount()) {
			return -1;
		}

		onConfirmForGoto(pageNum);
		return 0;
	}

	/**
	 * 跳到下一个动画对象
	 */
	public void gotoNextAni() {
		PresentationView pView2 = ((PresentationView) getApplicationPane());
		pView2.getProjector().playNext();
	}

	/**
	 * 跳到下一页
	 */
	public int gotoNextPage() {
		if (applicationType == 0) {
			return 0;
		}
		int currPage = getCurrentPageIndex();
		if (currPage < getPageCount() - 1) {
			// Presentations request currPage + 2 and other types currPage + 1. For example,
			// presentation index 0 asks for page 2.
			if (applicationType == 2) {
				return goToPage(currPage + 2);
			} else {
				return goToPage(currPage + 1);
			}
		}
		return -1;
	}

	/**
	 * 跳到下一张幻灯片
	 */
	public int gotoNextPgPlaySlide() {
		PresentationView pView = ((PresentationView) getApplicationPane());
		pView.getProjector().playNext();
		return 0;
	}

	/**
	 * 文档页面跳转
	 * 
	 * @param pagePosition
	 */
	public void gotoPage(int pagePosition) {
		int applicationType = this.applicationType;
		if (applicationType == 1) {
			WordProcessor presentationProcessor = (WordProcessor) iControl;
			STWord eWord = presentationProcessor.getEWord();
			emo.wp.funcs.find.WpGoto.wpGoto(eWord, 0, 2,
					pagePosition, "");
			ParagraphView targetPgElement = emo.wp.layout.ViewUtil.getLeafAt(
					eWord, eWord.getCaret().getDot(), eWord.getCaret()
							.getBias());
			if (targetPgElement != null) {
				int pg_num = targetPgElement.getStartIndex();
				// Scrolling happens only when the caret's paragraph view starts at the requested
				// position. The view's y is in unzoomed units, so it is scaled by the current
				// zoom.
				if (pagePosition == pg_num) {
					int scrollY = (int) (targetPgElement.getY() * eWord
							.getZoom());
					eWord.scrollTo(eWord.getScrollX(), scrollY);
				}
			}
		} else if (applicationType == 2) {
			if (isEditView()) {
				PresentationView presentationProcessor = (PresentationView) iControl;
				PUtilities.changeSlideNo(presentationProcessor.getPresentation(), pagePosition - 1);
			} else {
				// The browser view takes zero-based indices; a position of 0 or less is clamped to
				// the first page.
				browserView.setPageIndex(pagePosition > 0 ? (pagePosition - 1)
						: 0);
			}

		}
	}

	/**
	 * 跳到上一个动画对象
	 */
	public void gotoPreviousAni() {
		PresentationView pView2 = ((PresentationView) getApplicationPane());
		pView2.getProjector().playPrevious();
	}
	
	/**
	 * 跳到上一页
	 */
	public int gotoPreviousPage() {
		if (applicationType == 0) {
			return 0;
		}
		int currPage = getCurrentPageIndex();
		if (currPage > 0) {
			// Mirrors gotoNextPage: presentation index 3 requests page 3, while other types
			// request currPage - 1.
			if (applicationType == 2) {
				return goToPage(currPage );
			} else {
				return goToPage(currPage - 1);
			}
		}
		return -1;
	}

	/**
	 * 跳到前一张幻灯片
	 */
	public int gotoPreviousPgPlaySlide() {
		PresentationView pView = ((PresentationView) getApplicationPane());
		pView.getProjector().playPrevious();
		return 0;
	}
	/**
	 * 判断是否已经进入可编辑页面
	 * 
	 * @return true:已经进入可编辑的页面
	 */
	public boolean hasEnterEdit() {
		return enterEdit;
	}

	/**
	 * 检查文本框中是否有东西
	 * 
	 * @return boolean 文本框中有东西, 返回 true；文本框中无东西, 返回 false
	 */
	public boolean hasInShape() {
		CellChange mediator = getActiveMediator();
		if (mediator != null) {
			EditableObject[] objects = mediator.getSelectedObjects();
			// Only the first selected object is checked for text.
			if (objects != null && objects.length > 0) {
				if ((objects[0].hasText())) {
					return true;
				}
			}
		}
		return false;
	}

	public void hasSlide(boolean Slide) {

		YozoApplication.getInstance().performActionFromApplication(414, Slide);

	}

	public void hideSheetTabBar() {
		if (sheetTabBarPhone != null) {
			sheetTabBarPhone.hide();
		}
	}

	public void hideSoftInput(Object... objs) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getInstance().getWindowToken(), 0);
	}


	public boolean inkUpdateFlag() {
		return inkUpdateFlag;
	}

	/**
	 * 判断是否是自动保存
	 * 
	 * @return
	 */
	public boolean isAutoSaving() {
		return isAutoSaving;
	}

	/**
	 * 判断是否可Redo
	 */
	public boolean isCanRedo() {
		return canRedo;
	}

	/**
	 * 判断是否可Undo
	 */
	public boolean isCanUndo() {
		return canUndo;
	}

	public boolean isConfigurationChanged() {
		return configurationChanged;
	}

	/**
	 * 是否编辑视图
	 */
	public boolean isEditView() {
		return viewMode == 1;
	}

	/**
	 * 判断当前对象是否处于编辑状态
	 */
	public boolean isEditingObject() {
		return getActiveMediator().getView().isEditing();
	}

	/**
	 * 是不是单张图片保存
	 * 
	 * @return boolean
	 */
	public boolean isExportSingleImg() {
		return isExportSingleImg;
	}

	/**
	 * 判断是不是.htm文件（检测文档类型）
	 */
	public boolean isFILE_HTM() {
		return msFileType == 8;
	}

	/**
	 * 判断是否全屏
	 * 
	 * @return
	 */
	public boolean isFullScreen() {
		return fullScreen;
	}
	
	/**
	 * 判断是否是图片文件（检测文档类型）
	 */
	public boolean isImageFile() {
		return msFileType == 10001;
	}

	public boolean isHasBeginRead() {
		return hasBeginRead;
	}

	public boolean isHmConnect() {
		return isHmConnect;
	}

	public boolean isHmScanToApp() {
		return isHmScanToApp;
	}

	/**
	 * 是否水平排环
	 */
	public boolean isHorizontal;

	public boolean isHorizontal() {
		return isHorizontal;
	}

	/**
	 * 当前光标是否在表格中
	 * 
	 * @return boolean 位于表格中,返回 true；不位于表格中,返回 false
	 */
	public boolean isInFTable() {
		if (applicationType == 1) {
			// getWordProcessor returns null for other types; the applicationType check above keeps
			// this call non-null.
			TableCellEditor ftState = getWordProcessor().getEWord().getFTState();
			if (ftState != null) {
				int currentFlow = ftState.getCurrentFlow();
				if (currentFlow == 27 || currentFlow == 28
						|| currentFlow == 102
						|| currentFlow == 103
						|| currentFlow == 24
						|| currentFlow == 25
						|| currentFlow == 23
						|| currentFlow == 22) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * 检查墨迹是否有修改
	 * 
	 * @return
	 */
	public boolean isInkModify() {
		// When a browser view exists, its answer is used even if an OFD view also has an ink
		// session.
		if (browserView != null) {
			return browserView.isInkModify();
		}
		if (ofdDocumentView != null && isfKit != null && isfKit.getSession() != null) {
			return isfKit.getSession().isModified();
		}
		return false;
	}

	public boolean isLongPicViewShow() {
		return isLongPicViewShow;
	}

	/**
	 * 是否是新建文档
	 * 
	 * @return
	 */
	public boolean isNewFile() {
		return isNewFile;
	}

	public boolean isNoThreadLoadImage() {
		return noThreadLoadImage;
	}

	public boolean isOA() {
		return isOA;
	}

	/**
	 * 文档是否打开
	 * 
	 * @return
	 */
	public boolean isOpenFile() {
		return isOpen;
	}

	/**
	 * 判断演示界面是否处于播放状态
	 */
	public boolean isPlay() {
		if (getApplicationPane() instanceof PresentationView) {
			return ((PresentationView) getApplicationPane()).isProjecting();
		}
		return false;
	}

	/**
	 * 判断文档是否只读
	 * 
	 * @return
	 */
	public boolean isReadOnlyFile() {
		DoorsDocument binder = getActiveBinder();
		return binder == null ? false : binder.isReadOnly();
	}


	/**
	 * 是否阅读视图
	 */
	public boolean isReadOnlyView() {
		// The sign view counts as read-only only when is_split_control is 1.
		return (viewMode == 0 || (is_split_control == 1 && viewMode == 2)) ? true
				: false;
	}

	/**
	 * 阅读视图不要处理按键事件 （阅读模式不需要处理按键事件--安卓）
	 * 
	 * @return
	 */
	public boolean isReadOnlyViewMode() {
		return (viewMode == 0) ? true : false;
	}

	/**
	 * 文档是否读取完毕
	 * 
	 * @return
	 */
	public boolean isReadfileEnd() {
		return readfileEnd;
	}

	public boolean isSaveAsPDFProcessing() {
		return isSaveAsPDFProcessing;
	}

	public boolean isSaveasPdf() {
		return isSaveasPdf;
	}

	/**
	 * 是否正在存盘
	 * 
	 * @return
	 */
	public boolean isSavingFile() {
		return saveFile;
	}

	public boolean isScaleFlag() {
		return scaleFlag;
	}

	public boolean isShowSoftInput() {
		View decorView = activity.getWindow().getDecorView();
		int rootBottom = decorView.getHeight();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int contentHeight = rect.height(); 
		int gap = rootBottom - contentHeight ;
		// The keyboard counts as shown when the visible frame is more than a quarter shorter than
		// the decor view. For example, a 2000 px root with 1400 px visible gives a gap of 600,
		// which exceeds 500, so it returns true.
		int j = rootBottom / 4;
		return gap > ( j);
	}

	public boolean isSignView() {
		return viewMode == 2;
	}

	/**
	 * 检查是否软键盘
	 * 
	 * @return
	 */
	public boolean isSoftInputPopup() {
		// While initialHeight is still 0 this always returns false.
		return (getHeight() < initialHeight) ? true : false;
	}

	/**
	 * 判断文档是否处于修订状态且修订不可见
	 */
	public boolean isTrackRevisions() {
		if (applicationType == 1) {
			// 判断是否开启修订
			Document2 document = ((EWord) ((WordProcessor) iControl).getView())
					.getDocument();
			// Returns true only when tracking is on and the revision view mode is 0.
			if (document.isTrackRevisions()) {
				// 判断修订是否可见
				int mode = document.getRevisionViewMode();
				if (mode == 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isUsingFormulaBar() {

		if (applicationType == 0) {
			SheetView view = (SheetView) iControl.getView();
			return getMainControl().getFormulaBar()
					.getFormulaBarViewInteractive().isUsingFormulaBar();
		} else {
			return false;
		}
	}

	public boolean isWpFitScreenView() {
		if (applicationType == 1) {
			if (viewMode == 0) {
				return getWordProcessor().getEWord().isFitScreenView();
			}
		}
		return false;
	}

	public boolean isWpLayoutEnd() {
		boolean layoutEnd = false;
		if (iControl != null && iControl instanceof WordProcessor) {
			LayoutView layout = (LayoutView) WPManager.getIRoot2(
					((WordProcessor) iControl).getEWord().getDocument(), 10);
			if (layout != null) {
				DocumentView docview = (DocumentView) layout;
				// Layout counts as finished only after the file is fully read; a finished layout
				// of a partial read does not count.
				if (isReadfileEnd() && docview.isLayoutFinished()) {
					layoutEnd = true;
				}
			}
		}
		return layoutEnd;
	}

	public boolean isWpReadOnlyView() {
		if (applicationType == 1) {
			if (viewMode == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 调用文档结构，获取文档
	 */
	public void loadWpStructureText() {
		if (iControl != null) {
			Handler handler = new Handler();
			// The one-second delay gives the document time to load. iControl is checked only when
			// the task is posted, but getWPDocumentStructureText checks it again when it runs.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getWPDocumentStructureText();
				}
			}, 1000);
		}

	}


	/**
	 * 信签保存
	 */
	public void manuscriptSaveComplete(String path) {
		if(openCallback!=null)
			openCallback.manuscriptSaveComplete(path);
	}

	/**
	 * 是否需要保存（文档的DoorsDocument model 是否有修改之处）
	 */
	public boolean needAlertSave() {
		boolean bChange = false;

		// Nothing is reported before editing has started and reading has finished. Without a
		// binder, no flag can make this return true.
		if (hasEnterEdit() && isReadfileEnd()) {
			DoorsDocument binder = activeBinder;
			if (binder != null
					&& (binder.isModified() || canUndo || canRedo
							|| isInkModify() || mPgCommentEdit)) {
				bChange = true;
			}
		}
		return bChange;
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * One heading of the document structure. pos is its order among the collected headings, and
	 * startOffset is where its text starts in the document.
	 */
	public class WPDocumentStructureParam {

		/**
		 * 标题站第几个位置
		 */
		private int pos;
		/**
		 * 文档结构标题级别
		 */
		private int level;
		/**
		 * 文档结构标题内容
		 */
		private String text;
		/**
		 * 文档结构标题在文档的位置
		 */
		private long startOffset;

		public WPDocumentStructureParam(int level, String text, int pos, long startOffset) {
			super();
			this.level = level;
			this.text = text;
			this.pos = pos;
			this.startOffset = startOffset;
		}

		public int getLevel() {
			return level;
		}

		public int getPos() {
			return pos;
		}

		public long getStartOffset() {
			return startOffset;
		}

		public String getText() {
			return text;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}

		public void setStartOffset(long startOffset) {
			this.startOffset = startOffset;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

}
