package emo.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.awt.geom.Rect2;
import com.android.awt.geom.listener.PaneEventListener;
import com.android.awt.geom.Dimension;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.cyvelia.OfdDocumentView;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.base.R;
import emo.book.model.ControlObject;
import emo.editor.control.EditableObject;
import emo.api.text.layout.ViewNode;
import app.doors.DoorsDocument;
import app.shape.edit.CellChange;
import emo.ofd.oobject.ODocument;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationView;
import emo.presentation.view.SlideView;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.embed.SheetView;
import emo.system.StoragePaths;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import app.wp.control.WordProcessor;
import emo.wp.layout.PageView;
import emo.i.i.layout.RootView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.ParagraphView;
import emo.wp.model.TextExtractor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MainApp extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, PaneEventListener,
        DocumentViewEventListener {

	private int SStoPdfType;
	private String returnValue;
	private BrowserKit browserKit;
	private int iHeight;
	private int iWidth;
	private emo.commonkit.ink.IsfKit isfKit;
	private ODocument oDoc;
	private Rect2 pgPlayRectangle;
	public Dimension screenSize;
	private boolean scrollFlag;
	protected int shapeMode;
	private int toolbarHeight;
	private boolean pgPlay = false;
	private boolean isNewFile = false;
	private int[] shapeType = {-1, -1, -1};
	private final Hashtable serviceTable = new Hashtable<>();
	private OfdDocumentView ofdDocumentView = null;
	private emo.web.WebDocumentView htmlReadView = null;
	private boolean isOA = false;
	private Drawable mCommentDrawable = null;
	private Drawable mCommentMultiDrawable = null;
	private boolean canUndo = false;
	private Bitmap mTempDrawingCache = null;
	private MainControl mainControl;

	public int getSStoPdfType() {
		return SStoPdfType;
	}

    public Dimension getScreenSize() {
        // Built from the size known at the first call and then kept, so later size changes are not
        // reflected; getPGPlayRectangle behaves the same way.
        if (screenSize == null) {
            screenSize = new Dimension(iWidth, iHeight);
        }
        return screenSize;
    }

    public ODocument getODoc() {
        return oDoc;
    }

    public OfdDocumentView getOfdDocumentView() {
        return ofdDocumentView;
    }

    public emo.web.WebDocumentView getHtmlReadView() {
        return htmlReadView;
    }

	public emo.commonkit.ink.IsfKit getIsfKit() {
		return isfKit;
	}

	public Drawable getCommentDrawable() {
		if (mCommentDrawable == null) {
			mCommentDrawable = getResources().getDrawable(R.drawable.yozo_comment, null);
		}
		return mCommentDrawable;
	}

	public Drawable getCommentMultiDrawable() {
		// The drawable is chosen by the application type at the first call and then reused.
		if (mCommentMultiDrawable == null) {
			if (getAppType() == 0) {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_ss_chose, null);
			} else if (getAppType() == 1) {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_wp_chose, null);
			} else if (getAppType() == 2) {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_pg_chose, null);
			} else {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_chose, null);
			}
		}
		return mCommentMultiDrawable;
	}

    public boolean getCanUndo() {
        return canUndo;
    }

    /**
     * Only schedules a capture on the UI thread and returns the bitmap stored by an earlier
     * capture, so the first call returns null and each later call returns the previous frame.
     */
    @Override
    public Bitmap getDrawingCache() {
        post(new Runnable() {
            @Override
            public void run() {
                mTempDrawingCache = getDrawingCacheDefault();
            }
        });
        return mTempDrawingCache;
    }

	public String getReturnValue() {
		// Outside OA mode this always returns null.
		if (!isOA())
			return null;
		return returnValue;
	}

	private List<Integer> selectLongPicList = new ArrayList<Integer>();
	
	public List getSelectLongPicList(){
		
		return selectLongPicList;
	}

    public Rect2 getPGPlayRectangle() {
        if (pgPlayRectangle == null) {
            pgPlayRectangle = new Rect2(0, 0, getViewWidth(),
                    getIHeight());
        }
        return pgPlayRectangle;
    }

    public int getIHeight() {
        return iHeight;
    }

    public int getBarHeight() {
        return toolbarHeight + getStatusBarHeight();
    }

	private int applicationType = -1;

	public int getAppType() {
		return this.applicationType;
	}
	
	private ApplicationPane iControl;

    public ApplicationPane getApplicationPane() {
        return iControl;
    }

	public EWord getEWord() {
		return iControl instanceof WordProcessor ? (EWord) iControl.getView() : null;
	}

	public STWord getCellEditView() {
		ControlObject cObject = getMainControl().getSsMainControl().getControlObject();
		if (cObject != null) {
			return cObject.getWordModel();
		}
		return null;
	}


    private PresentationView pview;

    public MainControl getMainControl() {
        return mainControl;
    }

    public PresentationView getPresentationView() {
        return pview;
    }

    public View getActivePane() {
        return this.activeView;
    }

	private String CDKey1;
	private String CDKey2;

	public String getCDKey1() {
		return CDKey1;
	}

	public String getCDKey2() {
		return CDKey2;
	}
	
	/**
	 * 墨迹是否隐藏
	 */
	private boolean hideInk;

    public boolean getHideInkFlag() {
        return hideInk;
    }
	
	public View getFocusView() {
		// Edit state 1 with a cell editor present gives the cell editor focus; otherwise the
		// active table does, which may be null.
		if (this.getMainControl().getSsMainControl().getEditState() == 1 && this.getCellEditView() != null) {
			return this.getCellEditView();
		} else {
			return this.getActiveTable();
		}
	}
	
	/** 文件类型 */
	private int msFileType;

	private String openFilePath;

	/** 文件类型 */
	public int getMsFileType() {
		return msFileType;
	}

	public int getFileType() {
		return msFileType;
	}

	public String getOpenFilePath() {
		return openFilePath;
	}
	
	/**
	 * 根据文件后缀名获取文档类型
	 * 
	 * @param filename
	 */
	public int getFileTypeByName(String filename) {
		// "ppt" cannot match a name ending in "pptx", so these checks do not shadow each other.
		if (filename.endsWith("ppt") )
			return 6;
		if (filename.endsWith("pptx") )
			return 29;
		if (filename.endsWith("xls") )
			return 5;
		if (filename.endsWith("xlsx"))
			return 27;
		if (filename.endsWith("doc"))
			return 4;
		if (filename.endsWith("docx"))
			return 28;
		if (filename.endsWith("dps")) 
			return 6;
		if (filename.endsWith("dpt")) 
			return 29;
		if (filename.endsWith("et")) 
			return 5;
		if (filename.endsWith("ett")) 
			return 27;
		if (filename.endsWith("wps"))
			return 4;
		if (filename.endsWith("wpt"))
			return 28;
		if (filename.endsWith("csv"))
			return 5;
		return msFileType;
	}

	private BrowserViewInterFace browserView;

	/**
	 * Returns -1 when the pane is neither a word view nor a spreadsheet; getScrollViewY follows
	 * the same rule.
	 */
	public int getScrollViewX() {
		if (this.iControl.getView() instanceof EWord)
			return ((EWord) this.iControl.getView()).getScrollX();
		else if (applicationType == 0)
			return this.getActiveTable().getScrollX();
		return -1;
	}

	public int getScrollViewY() {
		if (this.iControl.getView() instanceof EWord)
			return ((EWord) this.iControl.getView()).getScrollY();
		else if (applicationType == 0)
			return this.getActiveTable().getScrollY();
		return -1;
	}
	
	public boolean getScrollFlag () {
		return this.scrollFlag;
	}

	/**
	 * Returns {application type, current page, page count}. Slide numbers are made 1-based by
	 * adding 1, and null is returned for types other than word and presentation.
	 */
	public Object getGotoPageNumber() {
		Object page[] = new Object[3];
		page[0] = applicationType;
		if (browserView != null) {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				page[1] = browserView.getPageIndex();
				page[2] = view.getPageCount();
				return page;
			} else if (applicationType == 2) {
				page[1] = browserView.getPageIndex() + 1;
				page[2] = ((PresentationView) iControl).getPresentation()
						.getPage();
				return page;
			}

		} else {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				// Without a browser view, -1 asks the view for its own current page.
				page[1] = view.getPageIndex(-1);
				page[2] = view.getPageCount();
				return page;
			} else if (applicationType == 2) {

				page[1] = ((PresentationView) iControl).getPresentation()
						.getColumn() + 1;
				page[2] = ((PresentationView) iControl).getPresentation()
						.getPage();
				return page;
			}
		}
		return null;
	}

	/**
	 * Same cases as getGotoPageNumber, formatted as "current/total"; other types give the empty
	 * string.
	 */
	public String getShowPageNumber() {

		if (browserView != null) {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				String text = view.getPageIndex(browserView.getPageIndex())
						+ "/" + view.getPageCount();
				return text;
			} else if (applicationType == 2) {
				String text = (browserView.getPageIndex() + 1)
						+ "/"
						+ ((PresentationView) iControl).getPresentation()
								.getPage();
				return text;
			}

		} else {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				String text = view.getPageIndex(-1) + "/"
						+ view.getPageCount();
				return text;
			} else if (applicationType == 2) {

				String text = (((PresentationView) iControl).getPresentation()
						.getColumn() + 1)
						+ "/"
						+ ((PresentationView) iControl).getPresentation()
								.getPage();
				return text;
			}
		}
		return "";
	}

	/**
	 * 获取当前页的序号，表格返回当前工作表的序号
	 */
	public int getCurrentPageIndex() {
		if (applicationType == 1) {
			WordProcessor pane = (WordProcessor) getApplicationPane();
			if (pane != null) {
				STWord eWord = pane.getEWord();
				float zoom = eWord.getZoom();
				Rect2 visibleRect = eWord.getVisibleRect();
				// The center is in zoomed scroll coordinates and is divided by zoom to reach
				// layout coordinates. For example, scrollY 1000, height 800 and zoom 2 give
				// centerY 1400 and layout y 700.
				int centerX = eWord.getScrollX() + visibleRect.width / 2;
				int centerY = eWord.getScrollY() + visibleRect.height / 2;
				ParagraphView view = ViewUtil.getViewAt(eWord, centerX / zoom, centerY / zoom);
				if (view == null) {
					ViewNode lastPage = ViewUtil.getPageView(eWord, getPageCount() - 1, true);
					ViewNode firstPage = ViewUtil.getPageView(eWord, 0, true);
					int lastTop = (int) (lastPage.getY() * zoom);
					int firstTop = (int) (firstPage.getY() * zoom);
					// The lower part of the document is tested first, so a center below the top of
					// the last page yields the last index.
					if (centerY < lastTop) {
						return getPageCount() - 1;
					}
					if (centerY < firstTop) {
						return 0;
					}
				}
				return ((PageView) view).getPageIndex();
			}
		} else if (applicationType == 2) {
			if (browserView != null && isReadOnlyView()) {
				return browserView.getPageIndex();
			}
			return pview.getPresentation().getColumn();
		} else if (applicationType == 0) {
			SheetView table = getActiveTable();
			if (table != null) {
				SheetTabBar tabBar = table.getSheetTabBar();
				String sheetName = table.getActiveSheet().getName();
				String[] sheetsName = tabBar.getSheetsName();
				if (sheetsName != null && sheetName != null) {
					for (int index = 0; index < sheetsName.length; index++) {
						if (sheetName.equals(sheetsName[index])) {
							return index + 1;
						}
					}
				}
				return table.getActiveSheetIndex();
			}
		}
		return -1;
	}

	public int getPageCount() {
		if (applicationType == 1) {
			WordProcessor pane = (WordProcessor) getApplicationPane();
			if (pane != null) {
				return ViewUtil.getPageCount(pane.getEWord());
			}
		} else if (applicationType == 2) {
			return ((PresentationView) getApplicationPane()).getPresentation().getPage();
		} else if (applicationType == 0) {
			SheetView table = getActiveTable();
			if (table != null) {
				String[] sheetsName = table.getSheetTabBar().getSheetsName();
				if (sheetsName != null) {
					return sheetsName.length;
				}
			}
		}
		return -1;
	}

	public String getCurrentPageText() {
		return getPageText(-1);
	}

	public String getNextPageText() {
		return getPageText(getCurrentPageIndex() + 1);
	}

	/**
	 * 获取某一页的文字，页码小于0时取当前页
	 */
	public String getPageText(int pageIndex) {
		int pageCount = getPageCount();
		String text = "";
		// Only indexes above the page count are rejected here. Types other than word and
		// presentation get -1 as the count, so any index from 0 up returns the empty string.
		if (pageIndex > pageCount) {
			return "";
		}
		if (applicationType == 1) {
			int index = pageIndex < 0 ? getCurrentPageIndex() : pageIndex;
			STWord eWord = ((WordProcessor) iControl).getEWord();
			ParagraphView view = ViewUtil.getPageView(eWord, index, false);
			if (view == null) {
				return "";
			}
			text = TextExtractor.getText(eWord, view.getStartOffset(eWord.getDocument()),
					view.getEndOffset(eWord.getDocument()));
		} else if (applicationType == 2) {
			PresentationModel model = ((PresentationView) iControl).getPresentation();
			EditableObject[] shapes;
			if (pageIndex >= 0) {
				shapes = model.getSlide(pageIndex).getShapes();
			} else {
				shapes = model.getCurrentSlide().getShapes();
			}
			if (shapes != null) {
				for (int index = 0; index < shapes.length; index++) {
					if (shapes[index].getDataObject() instanceof TextObject) {
						// Slide text is joined in shape order with no separator between shapes.
						text = text + ((TextObject) shapes[index].getDataObject()).getTextString();
					}
				}
			}
		}
		return text;
	}

	/**
	 * 获取文字文档每一页的区域
	 */
	public RectF[] getPageInfos() {
		if (iControl != null && iControl instanceof WordProcessor) {
			ArrayList list = new ArrayList<>();
			ViewNode iRoot = (ViewNode) ContentTypeUtil.getInstance()
					.getIRoot(((WordProcessor) this.iControl).getEWord().getDocument(), 10);
			if (iRoot != null) {
				ViewNode childView = ((RootView) iRoot).getChildView();
				while (true) {
					PageView page = (PageView) childView;
					if (page == null) {
						break;
					}
					list.add(new RectF(page.getX(), page.getY(), page.getX() + page.getWidth(),
							page.getY() + page.getHeight()));
					childView = page.getNextView();
				}
				if (list.size() > 0) {
					return (RectF[]) list.toArray(new RectF[0]);
				}
				return null;
			}
		}
		return null;
	}

    public BrowserKit getBrowserKit() {
        if (browserKit == null && iControl != null) {
            browserKit = new BrowserKit(iControl);
        }
        return browserKit;
    }

    private SimpleDateFormat dateFormat;

	/**
	 * 以文件名和日期生成图片文件，保存在图片目录中
	 */
	public File getImageFileName(String name) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			try {
				// Only the last directory level is created, and a failure is ignored;
				// createTempFile then reports it through the IOException below.
				dir.mkdir();
			} catch (Exception e) {
			}
		}
		String fileName = getFName();
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex >= 0) {
			fileName = fileName.substring(0, dotIndex);
		}
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyyMMdd");
		}
		String date = dateFormat.format(new Date());
		int slashIndex = name.lastIndexOf("/");
		if (slashIndex >= 0) {
			name = name.substring(slashIndex + 1);
		}
		int extIndex = name.lastIndexOf(".");
		if (extIndex >= 0) {
			name = name.substring(extIndex + 1);
		}
		String ext = name.equals("wmf") ? "png" : name;
		try {
			// The prefix is the document name without extension, "_", the eight-digit date and
			// "_"; createTempFile puts a unique part before the suffix, so repeated saves on the
			// same day do not collide.
			return File.createTempFile(fileName + "_" + date + "_", "." + ext, dir);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 生成斜向文字的水印图片，返回图片路径，失败时返回空串
	 */
	public String getMarkPath(String text, int textSize, int color) {
		Paint paint = new Paint(257);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int width = (int) paint.measureText(text) + 300;
		int height = (int) (fontMetrics.descent - fontMetrics.ascent) + 300;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(-1);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0.0F, 0.0F, width, height, paint);
		paint.setColor(color);
		// Set after setColor, because setColor replaces the alpha with the one in the color.
		paint.setAlpha(128);
		Path path = new Path();
		// Integer division picks the point first: for a 700 x 360 bitmap the text runs from (175,
		// 270) up to (525, 90), rising from lower left to upper right.
		path.moveTo(bitmap.getWidth() / 4, bitmap.getHeight() / 4 * 3);
		path.lineTo(bitmap.getWidth() / 4 * 3, bitmap.getHeight() / 4);
		canvas.drawTextOnPath(text, path, 0.0F, 0.0F, paint);
		canvas.save();
		canvas.restore();
		// Every call writes the same file, so a previous watermark image is overwritten.
		File file = new File(StoragePaths.tempPath + "/temp.png");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (FileNotFoundException e) {
		} finally {
			// The path is returned only when the stream opened and flush and close both succeeded;
			// any other outcome ends in the empty string below.
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
					return file.getPath();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}

    public SlideView getPptSlideView() {
		if (shapeMediator == null){
			return null;
		}
		return (SlideView) shapeMediator.getView();
	}

	/**
	 * 获得某一张幻灯片的标题名称
	 * 
	 * @param slideIndex
	 *            当前的幻灯片序号
	 * @return 标题名称
	 */
	public String getSildeNote(int slideIndex) {
		String note = "";
		if (getActivePane() instanceof PresentationView) {
			note = ((PresentationView) getActivePane()).getSlideTitle(slideIndex);
		}
		return note;
	}

	/**
	 * 获取幻灯片张数
	 * 
	 * @return 幻灯片的张数
	 */
	public int getSlideCount() {
		// Stays 0 unless the application is a presentation with a loaded model.
		int count = 0;
		if (applicationType == 2 && getActivePane() != null
				&& ((PresentationView) getActivePane()).getPresentation() != null) {
			count = ((PresentationView) getActivePane()).getPresentation().getPage();
		}
		return count;
	}

	public boolean getTableEditFlag() {
		boolean flag = false;
		if (applicationType == 0) {
			flag = getActiveTable() != null && getActiveTable().showDialogAtSelection();
		}
		return flag;
	}

	/**
	 * 获取是否播放的flag
	 * 
	 * @return 是否播放的标记
	 */
	public boolean getPlayFlag() {
		boolean flag = false;
		if (applicationType == 2) {
			PresentationModel model = ((PresentationView) iControl)
					.getPresentation();
			// Reports playing unless the last slide is shown and its content is at its end.
			if (model.getColumn() != model.getPage() - 1
					|| !model.compact().isAtEnd()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 获取当前演示模式播放的状态
	 * 
	 * @return 播放的状态
	 */
	public boolean getPgPlayStatus() {
		return pgPlay;
	}

	public String getFilePath() {
		// Types 8 and 38 use the path given at open; other files take the path of the active
		// document, with "x" appended for a new file.
		if ((msFileType == 8 || msFileType == 38)&& openFilePath!=null) {
			return openFilePath;
		}else {
			DoorsDocument interfaceDoc = getActiveBinder();
			String path = "";
			if (interfaceDoc != null && interfaceDoc.getFileInfo() != null
					&& interfaceDoc.getFileInfo().getFile() != null) {
				path = interfaceDoc.getFileInfo().getFile().getPath();
			}
			return this.isNewFile()?path+"x":path;
		}
	}

	public File getOpenFile() {
		// Unlike getFilePath, only type 8 takes the open path here.
		if (msFileType == 8 && openFilePath!=null) {
			return new File(openFilePath);
		}else {
			DoorsDocument interfaceDoc = getActiveBinder();
			if (interfaceDoc != null) {
				return interfaceDoc.getFileInfo().getFile();
			}
			return null;
		}
	}

	public String getFName() {
		String name;
		DoorsDocument interfaceDoc = this.getActiveBinder();
		if (interfaceDoc != null) {
			name = interfaceDoc.getName();
			/*
			 * 打开文件的名称为空, 则设置为文件名
			 */
			if (name.length() == 0) {
				if (interfaceDoc.getFileInfo() != null
						&& interfaceDoc.getFileInfo().getFile() != null) {
					name = interfaceDoc.getFileInfo().getFile().getName();
				}
			}
			/** 保护共享打开的文档名称 */
			if (interfaceDoc.isReadOnly()&&name.length()>0) {
				name = name + " " + getResources().getString(R.string.a0000_read_only);
			}
			if (this.isNewFile()) {
				name = name + "x";
			}
		} else {
			name = "";
		}
		return name;
	}

	public DoorsDocument getActiveBinder() {
		return activeBinder;
	}

	private DoorsDocument activeBinder;

	public CellChange getActiveMediator() {
		return shapeMediator;
	}

	public final Activity getActivity() {
		return activity;
	}

	private CellChange shapeMediator;
	private View activeView;
	private Activity activity;

	public int getShapeMode() {
		CellChange mediator = getActiveMediator();
		if (mediator != null) {
			int yutongMode = mediator.getYutongMode();
			// Odd yutong modes switch to shape mode 1 only while bit 0 of shapeMode is clear; once
			// an odd mode is stored, this block leaves it and shapeType unchanged.
			if ((yutongMode == 1 || yutongMode == 3 || yutongMode == 5 || yutongMode == 7)
					&& (shapeMode & 1) == 0) {
				shapeMode = 1;
				shapeType = new int[]{1, 0, 5};
			}
		}
		return shapeMode;
	}

	public int[] getShapeType() {
		return shapeType;
	}

	public Object getService(Object key) {
		// Hashtable throws on a null key, so the null check returns null instead.
		if (serviceTable != null && key != null && serviceTable.containsKey(key)) {
			return serviceTable.get(key);
		}
		return null;
	}

	/**
	 * When the active pane is not a sheet, this falls back to the table embedded in the current
	 * slide or in the word view.
	 */
	public SheetView getActiveTable() {
		SheetView view = null;
		if (getActivePane() instanceof SheetView) {
			view = (SheetView) getActivePane();
		}
		if (view == null) {
			if (getAppType() == 2)  {
				SlideView slideView = getPptSlideView();
				if (slideView != null) {
					view = (SheetView) slideView.findViewById(
							R.id.a0000_pg_chart_embedtable_table);
				}
			} else if (getAppType() == 1 && this.activeView  instanceof EWord)  {
				view = (SheetView) ((EWord)activeView).findViewById(
						R.id.a0000_pg_chart_embedtable_table);
			}
		}
		return view;
	}
}
