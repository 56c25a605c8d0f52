/*
 * Computes, caches and applies zoom settings for a word-processing editor view. Reads go through
 * getCurrentViewZoomData, which picks a ZoomData2 from one of several places, depending on the
 * view type and preview type: the document's attributes, the STWord's three preview caches,
 * AppSettings storage, or shared fallback objects. parseString turns input strings into a zoom,
 * and its fit modes call calculatePercent to derive a percent from the visible area and the
 * current section's paper size. setZoomData then writes the result back through
 * setCurrentViewZoomData and lays the view out again. The static fields pageFormatZoom,
 * showPageIndex and pageFormatGap are shared by every instance, and view type 25 needs
 * showPageChanged to have set pageFormatZoom, which getCurrentViewZoomData triggers itself while
 * the value is zero or less.
 */
package emo.wp.funcs.zoom;

import emo.commonkit.MeasureUtil;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.state.TableCellEditor;
import app.table.action.EditorControl;
import app.table.action.TextEditor;
import emo.i.i.document.ZoomController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.PictureBullet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.doors.settings.AppSettings;
import app.wp.control.ControlUtil;
import emo.wp.layout.DocumentView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.PageController;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class ZoomHandler implements ZoomController {
	private static final int HUNDRED = 100;
	/**
	 * Zoom percent for view type 25; zero or less means it has not been computed yet, and
	 * showPageChanged always stores at least 1.
	 */
	private static short pageFormatZoom = 0;
	/**
	 * Last page index given to showPageChanged, reused by windowSizeChanged.
	 */
	private static int showPageIndex = 0;
	/**
	 * Bounds for typed percentages in parseString, 400 and 30; a value outside them is returned
	 * without being applied.
	 */
	private static int PERCENT_MAX = Math.round(4F * 100);
	private static int PERCENT_MIN = Math.round(0.3F * 100);

	private static int pageFormatGap;

	/** The zoom that a document without its own page view zoom reads (getPageViewZoom of an unset index). */
	public static final ZoomData2 DEFAULT_ZOOM = hiddenZoomData;

	/**
	 * True only for view types 0 through 5, the views whose zoom can come from AppSettings when
	 * the document's page view zoom belongs to another view type.
	 */
	private static boolean isWPView(int type) {
		if(type==0 ||
		   type==2 ||
		   type==1 ||
		   type==4 ||
		   type==3 ||
		   type==5
		) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Steps a local zoom by one percent five times, kept within 0.3 and 4, and hands each step to
	 * the content manager as a percent string. Starting from 1.0 with bigger set, it sends values
	 * near 101% up to about 105%; the int cast truncates, so a step can lose a point.
	 */
	public static void setZoom(STWord pw, boolean bigger) {
		double fullScreenZoom = pw.getZoom();
		for(int i = 0; i < 5; i++) {
			fullScreenZoom += bigger ? 0.01 : -0.01;
			if (fullScreenZoom < 0.3f) {
				fullScreenZoom = 0.3f;
			} else if (fullScreenZoom > 4) {
				fullScreenZoom = 4;
			}
			ContentTypeUtil.getManager().setZoomData(pw, String.valueOf((int)(100 * fullScreenZoom)) + "%", true);
		}
	}

	/**
	 * Fits content of size pw by ph into the page size less 50 across and 20 down, and takes the
	 * smaller ratio. The short cast truncates it to two decimals, and it is clamped to 0.1..5. For
	 * example, pw 500, ph 700, pageWidth 300 and pageHeight 1000 give min(250/500, 980/700) = 0.5.
	 */
	@SuppressWarnings("all")
	public float calculatePerForSimplePagePreview(float pw, float ph, float pageWidth, float pageHeight) {
		float lxw = pw;
		float lxh = ph;
		float pwidth = pageWidth - 50;
		float pheight = pageHeight - 20;
		float pre_W = (pwidth / lxw);
		float pre_H = (pheight / lxh);
		float per_size = Math.min(pre_H, pre_W);
		short ofs = (short)(per_size * 100);
		per_size = (float)ofs/(float)100;
		per_size = Math.max(0.1f, per_size);
		per_size = Math.min(5f, per_size);
		return per_size;
	}

	/**
	 * Sets zoomData's percent from its zoom mode, the visible area and the paper of the section at
	 * the caret. Modes other than 1 to 4 leave the percent at 100, and every result is clamped to
	 * 10..500.
	 */
	public void calculatePercent(STWord pagewrap, ZoomData2 zoomData) {
		Document2 model = pagewrap.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) model.getAttributeStyleManager();
		long offset = pagewrap.getCaret().getOffset();
		// When the caret offset falls in the area this mask selects and an object is being edited,
		// the object's own offset is used, so the lookup finds the section that holds the object.
		if(WpTextUtils.getAreaMask(offset)==5764607523034234880L) {
			EditableObject obj = pagewrap.getMediator().getView().getEditObject();
			if (obj != null) {
				offset = ControlUtil.getEditObjectOffset(pagewrap, obj);
			}
		}
		Paragraph scetion = model.getSection(offset);
		AttributeSet2 aset = null;
		double viewWidth = -1;
		double viewHeight = -1;
		// Mode 1 uses the whole visible area; other modes keep 65 and 20 pixels free around the
		// page.
		if (zoomData.getZoomMode() == 1) {
			viewWidth = pagewrap.getVisibleRect().d();
			viewHeight = pagewrap.getVisibleRect().c();
		} else {
			viewWidth = pagewrap.getVisibleRect().d() - 65;
			viewHeight = pagewrap.getVisibleRect().c() - 20;
		}
		aset = scetion.getAttributes();
		short[] aps = asm.getSectionPaper(aset);
		// If handler 3 exists, the balloon width from CommentHandler is added to the paper width,
		// so the fit includes that area.
		float pageMaxWidth = model.existHandler(3) ? (asm.getPaperWidth(aps)*MeasureUtil.unitToPixel) + ((CommentHandler)model.getHandler(3)).getAddWidthForBalloon() : (asm.getPaperWidth(aps)*MeasureUtil.unitToPixel);
		float pageMaxHeight = (asm.getPaperHeight(aps)*MeasureUtil.unitToPixel);
		// Multi-page types shrink the page size that has to fit. Type 2 halves the width when the
		// margin direction is 0 and the height otherwise; types 3 and 4 halve the width.
		int viewtype = asm.getMultiPageType((AttributeSet2) model);
		int mdir = asm.getMarginDirection(asm.getSectionMargin(aset));
		switch (viewtype) {
		case 2:
			switch (mdir) {
			case 0:
				pageMaxWidth /= 2;
				break;
			default:
				pageMaxHeight /= 2;
				break;
			}
			break;
		case 3:
		case 4:
			pageMaxWidth /= 2;
			break;
		}
		int modc = 100;
		byte viewzoom = zoomData.getZoomMode();
		switch (viewzoom) {
		case 1:
			// Page width mode: viewWidth 1000 and pageMaxWidth 800 give 125.
			modc = (short) (int)(viewWidth / pageMaxWidth * HUNDRED);
			break;
		case 2:
			short[] margin = asm.getSectionMargin(aset);
			float left = asm.getLeftMargin(margin);
			float right = asm.getRightMargin(margin);
			// Text width mode: viewWidth is fitted to the paper width minus the left and right
			// margins in pixels, plus 10.
			float f = pageMaxWidth;

			f = f - (left*MeasureUtil.unitToPixel) - (right*MeasureUtil.unitToPixel);
			modc = (short) (int)((viewWidth) / (f+10) * HUNDRED);
			break;
		case 3:
			// Whole page mode takes the smaller of the width and height ratios, so the entire page
			// is visible.
			double w = viewWidth / pageMaxWidth;
			double h = viewHeight / pageMaxHeight;
			modc = (short) (int) (Math.min(w, h) * HUNDRED);
			break;
		case 4:
			// Multi-page mode gives each page 1/columns of the width and 1/rows of the height. For
			// example, 2 columns, viewWidth 1000 and pageMaxWidth 500 give 1.0 across, and the
			// smaller axis decides.
			int row = zoomData.getRows();
			int rol = zoomData.getColumns();
			double pre_W = viewWidth / pageMaxWidth / rol;
			double pre_H = viewHeight / pageMaxHeight / row;
			double per_size = Math.min(pre_H, pre_W);
			modc = (short) (int) (per_size * HUNDRED);
			break;
		}

		modc = Math.min(Math.max(modc, 10), 500);
		zoomData.setPercent((short)modc);
	}

	/**
	 * Clears the preview cache chosen by id: 1 the SS cache, 3 the WP cache, 5 the PG cache; other
	 * ids and a null pagewrap do nothing.
	 */
	public void dispose(int id, STWord pagewrap) {
		if(pagewrap != null) {
			if(id == 1) {
				pagewrap.setPreViewZDSS(null);
			} else if(id == 3) {
				pagewrap.setPreViewZDWP(null);
			} else if(id == 5) {
				pagewrap.setPreViewZDPG(null);
			}
		}
	}

	@Override
	public ZoomData2 getCurrentViewZoomData(STWord pagewrap) {
		return getCurrentViewZoomData(pagewrap, pagewrap.getViewTypeForZoom());

	}

	/**
	 * 【获取Word当前显示视图对应的显示比例对象】
	 */
	public ZoomData2 getCurrentViewZoomData(STWord pagewrap,int viewType) {
		// Resolves in this order: views 15 to 18, when isFEtextComType is false, share
		// hiddenZoomData; view 25 gets the shared defaultZoomData, refilled from pageFormatZoom;
		// otherwise the document's page view zoom is tried, then the preview caches, AppSettings
		// or view-specific attributes. A fallback is built and cached when all of these give null.
		Document2 model = pagewrap.getDocument();
		STAttrStyleManager asm = model.getAttributeStyleManager();
		// Without a style manager no zoom can be read; getCurrentViweColNum and
		// getCurrentViweRowNum turn this null into -1.
		if(asm == null) return null;
		ZoomData2 zoomData = null;
		// 视图15~18（非FE文本组件时）使用隐藏的缩放数据
		boolean typeCanSetZoom = (viewType != 16 && viewType != 15 && viewType != 17 && viewType != 18);
		if(!typeCanSetZoom && !pagewrap.isFEtextComType())
			return hiddenZoomData;
		// defaultZoomData is one shared object that this call changes, so anyone holding it sees
		// the percent and columns of the latest call.
		if(viewType==25) {
			if(pageFormatZoom<=0) {
				showPageChanged(pagewrap, 0);
			}
			// Only a factual page uses the computed pageFormatZoom; otherwise this view shows
			// 100%.
			short percent = pagewrap.isFactualPage() ? pageFormatZoom : 100;
			defaultZoomData.setPercent(percent);
			defaultZoomData.setColumns(pagewrap.isAllowMultipage() ? (byte) 2 : (byte) 1);
			return defaultZoomData;
		}
		AttributeSet2 aset = (AttributeSet2) model;
		zoomData = asm.getPageViewZoom(aset);
		int previewType = pagewrap.getPreviewType();
		// A stored page view zoom that belongs to another WP view is not used. View 5 switches to
		// the preview cache for the current preview type, with the WP type falling back to
		// AppSettings; other WP views read their AppSettings entry. Either result may be null.
		if(zoomData != null && viewType != zoomData.getViewType() && isWPView(viewType)) {
			if(viewType==5) {
				if(previewType==-1) {
					zoomData = pagewrap.getPreViewZDSS();
				}else if(previewType==1) {
					zoomData = (pagewrap.getPreViewZDWP() != null ? pagewrap.getPreViewZDWP() : AppSettings.getStoredObject(viewType));
				}else if(previewType==2) {
					zoomData = pagewrap.getPreViewZDPG();
				}
			}else {
				zoomData = AppSettings.getStoredObject(viewType);
			}
		} else {
			// Reached when the page view zoom is absent, matches this view, or the view is not a
			// WP view. View 5 returns a filled preview cache directly. Views 8, 10, 11 and 14
			// replace the result with their own document attribute; other views keep the page view
			// zoom.
			if(viewType==5) {
				if(previewType == -1 && pagewrap.getPreViewZDSS()!=null) {
					return pagewrap.getPreViewZDSS();
				}else if(previewType == 1 && pagewrap.getPreViewZDWP()!=null) {
					return pagewrap.getPreViewZDWP();
				}else if(previewType == 2 && pagewrap.getPreViewZDPG()!=null) {
					return pagewrap.getPreViewZDPG();
				}
			}else {
				switch (viewType) {
				case 8:
					zoomData = ((AttributeStyleManager) asm).getFullViewZoom(aset);
					break;
				case 10:
					zoomData = ((AttributeStyleManager) asm).getNormalViewZoom(aset);
					break;
				case 11:
					zoomData = ((AttributeStyleManager) asm).getWebViewZoom(aset);
					break;
				case 14:
					zoomData = ((AttributeStyleManager) asm).getWriteViewZoom(aset);
					break;
				default:
					break;
				}
			}
		}
		// View 5 builds a 100% zoom, recomputes it with calculatePercent for the current window
		// and caches it for the preview type. Other views get a copy of hiddenZoomData tagged with
		// the view type, which is stored in AppSettings for WP views so the next call finds it.
		if(zoomData == null) {
			if(viewType==5) {
				zoomData = new ZoomData2((short) 100, (byte) 3, (byte) 1, (byte) 1, viewType);
				calculatePercent(pagewrap, zoomData);
				if (previewType == -1) {
					pagewrap.setPreViewZDSS(zoomData);
				} else if (previewType == 1) {
					pagewrap.setPreViewZDWP(zoomData);
				} else if (previewType == 2) {
					pagewrap.setPreViewZDPG(zoomData);
				}
			}else {
				zoomData = hiddenZoomData.copy();
				zoomData.setViewType(viewType);
				if(isWPView(viewType)) {
					AppSettings.storeObject(viewType, zoomData);
				}
			}
		}
		return zoomData;
	}

	public byte getCurrentViweColNum(STWord pagewrap) {
		ZoomData2 zoomdata = getCurrentViewZoomData(pagewrap);
		if(zoomdata == null) {
			return -1;
		}
		return zoomdata.getColumns();
	}

	public byte getCurrentViweRowNum(STWord pagewrap) {
		ZoomData2 zoomdata = getCurrentViewZoomData(pagewrap);
		if(zoomdata == null) {
			return -1;
		}
		return zoomdata.getRows();
	}

	@Override
	public float getCurrentViweZoom(STWord pagewrap) {
		float zoom = 1;
		int viewMode = pagewrap.getViewTypeForZoom();
		// View 23 takes its scale from the root of kind 7 instead of a percent, and falls back to
		// 1 when that root is missing.
		if(viewMode==23) {
			Document2 model = pagewrap.getDocument();
			LayoutView root = (LayoutView) ContentTypeUtil.getManager().getIRoot(model, 7);
			zoom = root != null ? ((PictureBullet) root).getScale() : zoom;
			return zoom;
		}
		ZoomData2 zoomData = getCurrentViewZoomData(pagewrap);
		// A percent of 150 gives 1.5; missing zoom data leaves 1.
		zoom = zoomData != null ? (float) zoomData.getPercent() / HUNDRED : zoom;
		return zoom;
	}

	/**
	 * Estimates how many rows and columns of pages fit the visible area at 10% zoom, never fewer
	 * than 2 rows and 3 columns. It returns {rows, columns}, and {2, 3} when no section is found.
	 */
	public int[] getMaxRowNumColNum(STWord pagewrap) {
		Document2 doc = pagewrap.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		int row = 2, col = 3;
		int defultVal[] = new int[] { row, col };

		long offset = pagewrap.getCaret().getOffset();
		if(WpTextUtils.getAreaMask(offset)==5764607523034234880L) {
			EditableObject obj = pagewrap.getMediator().getView().getEditObject();
			if (obj!=null) {
				offset = ControlUtil.getEditObjectOffset(pagewrap, obj);
			}
		}
		Paragraph scetion = doc.getSection(offset);
		if (scetion == null) {
			return defultVal;
		}
		AttributeSet2 aset = scetion.getAttributes();
		double viewWidth = -1;
		double viewHeight = -1;
		viewWidth = pagewrap.getVisibleRect().d();
		viewHeight = pagewrap.getVisibleRect().c();

		short[] aps = asm.getSectionPaper(aset);
		float width = (asm.getPaperWidth(aps)*MeasureUtil.unitToPixel);
		float height = (asm.getPaperHeight(aps)*MeasureUtil.unitToPixel);
		double zoom = 0.1d;
		// A quarter of the page space is counted as the gap between columns. For example, page
		// space 20 gives 5, so viewWidth 1000 and a page 800 wide give (1000+5)/(80+5) = 11.8,
		// which is 11 columns.
		double f = (float) (pagewrap.getViewPageSpace() * 0.25);
		double mw = (viewWidth + f) / ((width * zoom) + f);
		// The row divisor has no gap: viewHeight 700, height 1100 and f 5 give 705/110 = 6.4,
		// which is 6 rows.
		double mh = (viewHeight + f) / (height * zoom);
		row = (int) mh;
		col = (int) mw;
		row = (row <= 2) ? 2 : (int) row;
		col = (col <= 3) ? 3 : (int) col;
		int result[] = {row, col};
		return result;
	}

	public int getPageFormatGap() {
		return pageFormatGap;
	}

	@Override
	public int getShowPageIndex() {
		return showPageIndex;
	}

	/**
	 * Computes the page-width, text-width and whole-page percents, in that order, from the visible
	 * size less 65 and 20 pixels and the plain paper size of the caret's section. Unlike
	 * calculatePercent, it adds no balloon width and does no multi-page halving. Each value is
	 * clamped to 10..500.
	 */
	public short[] getThreeZoomPercent(STWord pagewrap) {
		short[] result = new short[3];
		Document2 model = pagewrap.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) model.getAttributeStyleManager();
		long offset = pagewrap.getCaret().getOffset();
		if(WpTextUtils.getAreaMask(offset)==5764607523034234880L) {
			EditableObject obj = pagewrap.getMediator().getView().getEditObject();
			if (obj != null) {
				offset = ControlUtil.getEditObjectOffset(pagewrap, obj);
			}
		}
		Paragraph scetion = model.getSection(offset);
		AttributeSet2 aset = null;
		double viewWidth = -1;
		double viewHeight = -1;
		viewWidth = pagewrap.getVisibleRect().d() - 65;
		viewHeight = pagewrap.getVisibleRect().c() - 20;
		aset = scetion.getAttributes();
		short[] aps = asm.getSectionPaper(aset);
		float width = (asm.getPaperWidth(aps)*MeasureUtil.unitToPixel);
		float height = (asm.getPaperHeight(aps)*MeasureUtil.unitToPixel);
		double w = viewWidth / width;
		result[0] = (short) (w * 100);
		short[] margin = asm.getSectionMargin(aset);
		float left = asm.getLeftMargin(margin);
		float right = asm.getRightMargin(margin);
		float f = width;

		f = f - (left*MeasureUtil.unitToPixel) - (right*MeasureUtil.unitToPixel);
		double textRatio = (viewWidth) / (f+10);

		result[1] = (short) (textRatio * 100);

		double h = viewHeight / height;

		result[2] = (short) (Math.min(w, h) * 100);

		for (int i = 0; i < result.length; i++) {
			result[i] = (short) Math.min(Math.max(result[i], 10), 500);
		}
		return result;
	}

	/**
	 * Places every child page of a type-10 root and returns one {x, y, width, height} entry per
	 * page, or null for other roots. Pages run top to bottom with the page space as the gap,
	 * either one centered page per row or grouped into rows of up to the zoom's column count.
	 * Positions are computed against vw, which is already divided by the zoom.
	 */
	public int[][] layoutAllPages(LayoutView root, ZoomData2 zoomData) {
		if (root.getType() != 10) return null;
		STWord pagewrap = (STWord) root.getContainer();
		float zoom = zoomData.getPercent() / (float) HUNDRED;

		LayoutView page = root.getChildView();

		float y = pagewrap.getViewPageSpace();
		float yStart = pagewrap.getViewPageSpace();
		// divW0 comes out as half the page space, because divW is multiplied by the zoom and then
		// divided by it again.
		float divW = yStart * zoom/2; // 左侧空白区域
		float divW0 = divW/ zoom;
		float vw = pagewrap.getVisibleRect().c / zoom;
		vw = vw-divW0;
		int count = root.getChildCount();
		int[][] pageXY = new int[count][4];
		float maxWidth = 0;

		// A single column is used when vw is narrower than one page gap or the zoom asks for one
		// column.
		if (vw < yStart || zoomData.getColumns() == 1) {
			// 单列布局，每页水平居中
			int idx = 0;
			while ((page != null)) {
				float w = page.getLayoutSpan((byte) 0);
				// Centers the page in vw, shifted right by a quarter of the page space, but never
				// closer to the left edge than divW0.
				float x = (vw - w)/2 + divW0/2;
				if (x < divW0) x = divW0;
				pageXY[idx][0] = (int) x;
				pageXY[idx][1] = (int) y;
				pageXY[idx][2] = (int) page.getLayoutSpan((byte) 0);
				pageXY[idx][3] = (int) page.getLayoutSpan((byte) 1);
				++idx;
				y += page.getLayoutSpan((byte) 1) + yStart;
				maxWidth = Math.max(maxWidth, w + x * 2);
				page = page.getNextView();
			}
			return pageXY;
		} else {
			Vector group = new Vector(); // 同一行中的页面
			int idx = 0;
			float rowMaxWidth = 0;
			while (page != null) {
				// w is the row width so far, the page plus a gap on each side; remain is the width
				// vw still has free.
				float w = yStart * 2 + page.getLayoutSpan((byte) 0);
				float remain = vw - w;
				// A page wider than the view gets a row of its own, at x equal to the page space.
				if (remain <= 0) {
					// 可见宽度不足以放下一页时，单页靠左排列
					pageXY[idx][0] = (int) yStart;
					pageXY[idx][1] = (int) y;
					pageXY[idx][2] = (int) page.getLayoutSpan((byte) 0);
					pageXY[idx][3] = (int) page.getLayoutSpan((byte) 1);
					++idx;
					y += page.getHeight() + yStart;
					page = page.getNextView();
					rowMaxWidth = Math.max(rowMaxWidth, w);
					continue;
				}
				float h = page.getLayoutSpan((byte) 1);
				float colWidth = w - yStart;
				// fullWidth is the number of further columns that fit times colWidth, plus the
				// first page's w; it only sets the provisional start x.
				float fullWidth = (int) (remain / colWidth) * colWidth + w;
				float vx = (vw - fullWidth) / 2 + yStart + divW0/2; // 起始X坐标
				boolean exchange = false;
				int cnt = 0; // 多页显示计数
				// Adds pages to the row until the width runs out or the column count is reached,
				// tracking the tallest page in h. Once the pages run out, cnt keeps counting empty
				// slots, so a short last row stops at the same column limit.
				while (remain > 0) {
					if (page != null) {
						group.add(page);
						pageXY[idx][0] = (int) vx;
						pageXY[idx][1] = (int) y;
						pageXY[idx][2] = (int) page.getLayoutSpan((byte) 0);
						pageXY[idx][3] = (int) page.getLayoutSpan((byte) 1);
						++idx;
						vx += colWidth;

						float ph = page.getLayoutSpan((byte) 1);
						if (h != ph) {
							if (h < ph) h = ph;
							exchange = true;
						}
						page = page.getNextView();
						++cnt;
						if (cnt >= zoomData.getColumns() && zoomData.getColumns() > 0) {
							break;
						}
						if (page != null) {
							float nw = page.getLayoutSpan((byte) 0);
							colWidth = nw + (nw > 0 ? yStart : 0);
						}
					} else {
						if (cnt >= zoomData.getColumns() - 1 && zoomData.getColumns() > 0) {
							break; // 处理多页时的最后一页
						}
						cnt++;
					}
					remain -= colWidth;	// 下一个位置
					w += remain > 0 ? colWidth : 0;
				}

				// 重新计算该行页面的位置：整行水平居中，每个页面在行内垂直居中
				if (exchange || w != fullWidth || zoomData.getColumns() > 0) {
					int cols = group.size();
					if (cols > 0) {
						float x = (vw - w) / 2 + yStart; // 首个页面的x值
						idx -= cols;
						for (int i=0; i<cols; i++) {
							LayoutView pv = (LayoutView) group.get(i);
							float ph = pv.getLayoutSpan((byte) 1);
							pageXY[idx][0] = (int) x; // 作为每列的x值
							pageXY[idx][1] = (int) ((h - ph) / 2 + y);
							pageXY[idx][2] = (int) pv.getLayoutSpan((byte) 0);
							pageXY[idx][3] = (int) pv.getLayoutSpan((byte) 1);
							++idx;
							float w0 = pv.getLayoutSpan((byte) 0);
							x += w0 > 0 ? w0 + yStart : 0;
						}
					}
				}
				group.clear();
				// The next row starts below this row's tallest page plus one gap.
				y += h + yStart;
			}
		}
		return pageXY;
	}

	/**
	 * 【转换显示比例】
	 *@param pw
	 *@param input 按指定比例显示？宽度？最适合？多列？
	 *@param zoomData
	 *@return
	 */
	@Override
	public short parseString(STWord pw, String input, ZoomData2 zoomData) {
		// 1000 is the failure value for null or unparsable input; setZoomData stops when it sees
		// it.
		if(input==null) return 1000;
		// Named modes: page width (1), text width (2), whole page or best size (3), each with one
		// row and one column, and two pages (4) with one row and two columns. All of them get
		// their percent from calculatePercent.
		if(input.equals("页面宽度")) {
			zoomData.setRowsColumns((byte) 1, (byte) 1);
			zoomData.setZoomMode((byte) 1);
			calculatePercent(pw, zoomData);
		}else if(input.equals("文本宽度")) {
			zoomData.setRowsColumns((byte) 1, (byte) 1);
			zoomData.setZoomMode((byte) 2);
			calculatePercent(pw, zoomData);
		}else if(input.equals("整页") || input.equals("最佳大小")) {
			zoomData.setRowsColumns((byte) 1, (byte) 1);
			zoomData.setZoomMode((byte) 3);
			calculatePercent(pw, zoomData);
		}else if(input.equals("双页")) {
			zoomData.setRowsColumns((byte) 1, (byte) 2);
			zoomData.setZoomMode((byte) 4);
			calculatePercent(pw, zoomData);
		}else {
			// A single trailing percent sign is removed, so "150%" becomes 150; a sign anywhere
			// else stays, and the parse then fails.
			int index = input.indexOf("%");
			if(index>=0 && input.endsWith("%") && index==input.lastIndexOf("%")) {
				input = input.substring(0, input.indexOf("%")).trim();
			}
			short per_size;
			try {
				// The parsed float is truncated, so "99.9" gives 99.
				per_size = (short) new Float(Float.parseFloat(input)).intValue();
				// An out-of-range value is returned while zoomData stays as it was copied, and
				// setZoomData then compares it against the old zoom.
				if(per_size>PERCENT_MAX || per_size<PERCENT_MIN) {
					return per_size;
				}
				zoomData.setPercent(per_size);
				// Rows and columns of -1 with mode 0 mark a fixed percent, which wordResizeSetZoom
				// leaves alone, since it only recomputes modes above 0.
				zoomData.setRowsColumns((byte) -1, (byte) -1);
				zoomData.setZoomMode((byte)0);
			} catch (NumberFormatException ex) {
				return 1000;
			}
		}
		return (short) zoomData.getPercent();
	}

	public void setCurrentViewZoomData(STWord pw, int viewtype, ZoomData2 zoomData, boolean isDelay) {
		zoomData.setViewType(viewtype);
		// View 5 keeps its zoom in AppSettings and in the preview cache for the current preview
		// type, and returns before the document attributes are touched. With isDelay, the ruler,
		// the view and the scroll pane are refreshed.
		if(viewtype==5 && isWPView(viewtype)) {
			AppSettings.storeObject(viewtype, zoomData);
			int previewType = pw.getPreviewType();
			if (previewType == -1) {
				pw.setPreViewZDSS(zoomData);
			} else if (previewType == 1) {
				pw.setPreViewZDWP(zoomData);
			} else if (previewType == 2) {
				pw.setPreViewZDPG(zoomData);
			}
			if (isDelay) {
				pw.fireRulerEvent();
				pw.invalidate();
				ContentTypeUtil.getScrollPane(pw).requestLayout();
			}
			return;
		}
		Document2 model = pw.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) model.getAttributeStyleManager();
		ZoomData2 old = null;
		// An unchanged zoom writes nothing. WP views compare against the document's page view
		// zoom; other views compare against what getCurrentViewZoomData returns.
		if(isWPView(viewtype)) {
			old = asm.getPageViewZoom((AttributeSet2) model);
		} else {
			old = getCurrentViewZoomData(pw);
		}
		if(old!=null && old.equals(zoomData)) return;
		SimpleAttributeSet mutable = new SimpleAttributeSet();
		// Views 8, 10, 11 and 14 have their own attribute; every other view type writes the page
		// view zoom.
		switch (viewtype) {
		case 8:
			asm.setFullViewZoom(mutable, zoomData);
			break;
		case 10:
			asm.setNormalViewZoom(mutable, zoomData);
			break;
		case 11:
			asm.setWebViewZoom(mutable, zoomData);
			break;
		case 14:
			asm.setWriteViewZoom(mutable, zoomData);
			break;
		default:
			asm.setPageViewZoom(mutable, zoomData);
			break;
		}

		model.getSysSheet();
		((WPDocument) model).setDocAttributes(mutable, false);

		isWPView(viewtype);
		// Only with isDelay does this method invalidate the view and ask the scroll pane for
		// layout.
		if (isDelay) {
			pw.invalidate();
			ContentTypeUtil.getScrollPane(pw).requestLayout();
		}

		// The table-cell editor state, when present, is refreshed after the zoom change.
		TableCellEditor ft = pw.getFTState();
		if (ft != null) {
			ft.updateState();
		}
		LayoutView root = (LayoutView) pw.getUI().getLayout().getRoot(); // choice: the main view is the layout's root view
		if (root != null) {
			root.getType();
		}

		EditorController c = pw.getMediator();
		if (c != null) {
			c.getView(pw);
		}
	}

	@Override
	public void setCurrentViewZoomData(STWord pw, ZoomData2 zoomData) {
		// Delegates with isDelay false, so this path requests no relayout.
		setCurrentViewZoomData(pw, zoomData, false);
	}

	@Override
	public void setCurrentViewZoomData(STWord pw, ZoomData2 zoomData, boolean isDalay) {
		int viewtype = pw.getViewTypeForZoom();
		setCurrentViewZoomData(pw, viewtype, zoomData, isDalay);
	}

	public void setPageFormatGap(int pageFormatGap) {
		ZoomHandler.pageFormatGap = pageFormatGap;
	}

	@Override
	public void setTextBoxZoomData(STWord pw, TextEditor tbEdit, ZoomData2 zoomData) {
		ComposeElement range = tbEdit.getRange();
		int viewtype = pw.getViewTypeForZoom();
		zoomData.setViewType(viewtype);
		Document2 model = pw.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) model.getAttributeStyleManager();
		ZoomData2 old = null;
		if(isWPView(viewtype)) {
			old = asm.getPageViewZoom((AttributeSet2) model);
		} else {
			old = getCurrentViewZoomData(pw);
		}
		if(old!=null && old.equals(zoomData)) return;
		SimpleAttributeSet mutable = new SimpleAttributeSet();
		switch (viewtype) {
		case 8:
			asm.setFullViewZoom(mutable, zoomData);
			break;
		case 10:
			asm.setNormalViewZoom(mutable, zoomData);
			break;
		case 11:
			asm.setWebViewZoom(mutable, zoomData);
			break;
		case 14:
			asm.setWriteViewZoom(mutable, zoomData);
			break;
		default:
			asm.setPageViewZoom(mutable, zoomData);
			break;
		}
		model.setTBDocAttribute(range.getStartOffset(model), range.getLength(model), mutable);
	}

	@Override
	public short setZoomData(STWord pw, String input) {
		return setZoomData(pw, input, true);
	}

	@Override
	public short setZoomData(STWord pw, String input, boolean isDelay) {
		// Parses input into a copy of the current zoom and does nothing further when the copy is
		// unchanged. It returns the resulting percent, or 1000 on failure; old must not be null
		// here.
		float oldZoom = pw.getZoom();
		ZoomData2 old = getCurrentViewZoomData(pw);
		ZoomData2 zoomData = old.copy();
		short res = parseString(pw, input, zoomData);
		if(res==1000) {
			return res;
		}
		if(!old.equals(zoomData)) {
			if(isDelay) {
				// Only with isDelay is the new zoom written back through setCurrentViewZoomData.
				setCurrentViewZoomData(pw, zoomData, true);
			}
			int viewMode = pw.getViewTypeForZoom();
			boolean isCheckVirtualCanUse = AppSettings.isSupported();
			// The flag passed to the page controllers is true only when AppSettings reports
			// support and the new or the old percent is at least 100.
			isCheckVirtualCanUse = isCheckVirtualCanUse && (zoomData.getPercent() >= 100 || old.getPercent() >= 100);
			int previewType = pw.getPreviewType();
			// View 5 updates the SS and WP preview caches here; the PG cache is not touched in
			// this method.
			if(viewMode==5) {
				if (previewType == -1) {
					pw.setPreViewZDSS(zoomData);
				} else if (previewType == 1) {
					pw.setPreViewZDWP(zoomData);
				}
			}
			if(viewMode==0 || viewMode==5) {
				// 缩放后保持选中的图片或表格处的光标位置
				ParagraphView pView = null;
				EditorControl cs = pw.getCaret();
				int type = ControlUtil.getAreaType(cs.getOffset());
				// For caret area types 1 and 2, the paragraph view under the caret is found in
				// unzoomed coordinates by dividing the caret point by the old zoom. After
				// relayout, the caret moves to that view's absolute bounds times the new zoom,
				// plus 1 pixel on each axis.
				if(type==1 || type==2) {
					com.android.a.a.d.n.b ptd2D = cs.getEditingPoint(); // choice: the caret point, as EWord reads getEditingPoint for the caret
					pView = ViewUtil.findViewAt(pw, (int) ( ptd2D.a/oldZoom), (int) ( ptd2D.b/oldZoom));
				}
				DocumentView rootView = (DocumentView)ContentTypeUtil.getManager().getIRoot(pw.getDocument(), 10);
				rootView.layoutNow(); // choice: DocumentView.layoutNow, which lays the document out again (relayoutWithNotes)
				if(pView!=null){
					ViewBounds rect = new ViewBounds();
					rect = ViewUtil.getAbsoluteBounds(pView, rect); // choice: the caret goes to the page's document position, so its absolute bounds
					if(rect!=null){
						float x = rect.x*pw.getZoom();
						float y = rect.y*pw.getZoom();
						cs.moveToPoint(x+1, y+1);
					}
				}
			}
			else if(viewMode==1) {
				((PageController) ContentTypeUtil.getManager().getIRoot(pw.getDocument(), 14)).invalidateLayout(isCheckVirtualCanUse);
			}else if(viewMode==2){
				((PageController) ContentTypeUtil.getManager().getIRoot(pw.getDocument(), 68)).invalidateLayout(isCheckVirtualCanUse);
			}
			// Without isDelay nothing was invalidated earlier, so the ruler, the layout and the
			// scroll pane are refreshed here.
			if(!isDelay) {
				pw.fireRulerEvent();
				pw.forceLayout();
				ContentTypeUtil.getScrollPane(pw).requestLayout();
			}
			pw.repaint2();
		}
		return zoomData.getPercent();
	}

	/**
	 * Switches the view to a rows-by-columns page grid, returning early when the mode-4 zoom from
	 * calculatePercent is unchanged. Otherwise it caches the zoom for the preview type, writes it
	 * through setCurrentViewZoomData with relayout, lays view 5 out again and repaints.
	 */
	public void setZoomDataForPreview(STWord pw, int rows, int columns) {
		ZoomData2 old = getCurrentViewZoomData(pw);
		ZoomData2 zoomData = new ZoomData2((short) 100, (byte) 4, (byte) rows, (byte) columns, pw.getViewTypeForZoom());

		calculatePercent(pw, zoomData);
		if(old.equals(zoomData)) {
			return;
		}

		int previewType = pw.getPreviewType();
		if (previewType == -1) {
			pw.setPreViewZDSS(zoomData);
		} else if (previewType == 1) {
			pw.setPreViewZDWP(zoomData);
		} else if (previewType == 2) {
			pw.setPreViewZDPG(zoomData);
		}

		setCurrentViewZoomData(pw, zoomData, true);

		int viewType = pw.getViewTypeForZoom();
		if(viewType==5) {
			DocumentView rootView = (DocumentView)ContentTypeUtil.getManager().getIRoot(pw.getDocument(), 10);
			rootView.layoutNow(); // choice: DocumentView.layoutNow, which lays the document out again
		}

		pw.repaint2();
	}

	@Override
	public int showPageChanged(STWord pagewrap, int showPageIndex) {
		ZoomHandler.showPageIndex = showPageIndex;
		RootView rootView = pagewrap.getUI().getLayout().getRoot();

		short temp = ViewUtil.getZoomPercent(pagewrap);
		pageFormatZoom = temp;
		pageFormatZoom = (short) (pageFormatZoom > 0 ? pageFormatZoom : 1);

		if (rootView != null) {
			int type = rootView.getType();
			if (type == 10) {
				DocumentView docView = (DocumentView) rootView;
				if (docView.getViewMode() == 43) {
					docView.repaintForZoom(docView.getDocument(), docView.getPageView(0), 1); // choice: DocumentView.repaintForZoom (first-commit, uncalled; type 1 re-arranges every page at the current zoom)
				}
			}
		}
		return showPageIndex;
	}

	@Override
	public void windowSizeChanged(STWord pw) {
		// Recomputes pageFormatZoom after a resize, keeping the last page index.
		showPageChanged(pw, showPageIndex);
	}

	/**
	 * After a resize only fit modes (zoom mode above 0) are recomputed, and a fixed percent stays
	 * as typed. A changed result is written with relayout and, in view 5, also cached for the
	 * current preview type.
	 */
	public void wordResizeSetZoom(STWord pagewrap) {
		ZoomData2 old = getCurrentViewZoomData(pagewrap);
		if (old == null || old.getZoomMode() <= 0) {
			return;
		}
		ZoomData2 newZoom = old.copy();
		int viewMode = pagewrap.getViewTypeForZoom();
		calculatePercent(pagewrap, newZoom);
		if(old.equals(newZoom)) {
			return;
		}
		setCurrentViewZoomData(pagewrap, newZoom, true);
		if(pagewrap.getViewTypeForZoom()==5) {
			int previewType = pagewrap.getPreviewType();
			if (previewType == -1) {
				pagewrap.setPreViewZDSS(newZoom);
			} else if (previewType == 1) {
				pagewrap.setPreViewZDWP(newZoom);
			} else if (previewType == 2) {
				pagewrap.setPreViewZDPG(newZoom);
			}
		}
	}
}
