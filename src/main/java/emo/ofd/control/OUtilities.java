/*
 * Static helpers for the OFD control code: millimetre and pixel conversion, page conversion and
 * slide export for the OFD exporter, checks for OFD graphics, and lookup of the active OWord and
 * its OFDApp through one shared, lazily created manager.
 */
package emo.ofd.control;

import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.q;

import emo.layout.ColorHelper;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.MeasureUtil;
import emo.fc.ofd.OfdExporter;
import emo.i.view.ShapeView;
import emo.book.model.Sheet;
import emo.i.i.layout.LayoutView;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.ofd.oobject.ODocument;
import emo.ofd.oobject.OPage;
import emo.ofd.view.OfdGraphics;
import emo.pg.model.group.Slide;
import emo.simpletext.control.ContentTypeUtil;
import emo.wp.model.WPDocument;

import org.dom4j.Element;

/**
 * OFD 工具方法
 *
 */
public class OUtilities {
	/**
	 * ofdmanager
	 */
	protected static IOFDManager ofdmanager;
	/**
	 * 将页面对象 转换为 ODocument
	 * @param pageObject Object
	 * @param pageType int 页面的类型
	 * @return ODocument
	 */
	public static ODocument convertPage(Object pageObject, int pageType,OfdExporter exporter, Element exroot, Object[] key) {

		// A cancelled export returns null before touching the shared resolution.
		if (exporter.isCancelled()) {
			return null;
		}
		// The resolution is saved, forced to 72 on both axes for the conversion, then restored for
		// other users of ContentTypeUtil.
		float bkx = ContentTypeUtil.resolution[0];
		float bky = ContentTypeUtil.resolution[1];
		ContentTypeUtil.resolution[0] = 72;
		ContentTypeUtil.resolution[1] = 72;


		ODocument  oDocument = new ODocument();

		if(pageType == 1){
			WPDocument  document = (WPDocument)pageObject;
			ContentTypeUtil.getManager().getEWord(document);

		}else if(pageType == 0){
			((Sheet) pageObject).getParent();
		}
		ContentTypeUtil.resolution[0] = bkx;
		ContentTypeUtil.resolution[1] = bky;

		return oDocument;
	}
	public static void slideSaveAsImage(ODocument doc, Slide slide,
			OfdGraphics g, float width, float height, int op, int pageId) {

		if (slide == null) return;
		ShapeView view = ColorHelper.getSlideObject();
		view.setSlide(slide);
		view.setViewPortSize((int) width, (int) height);
		g.setRenderingHint(af.n, af.o);
		g.setRenderingHint(af.b, af.c);
		g.setRenderingHint(af.B, af.D);
		// The exporting flag is on only around beginPage, paint and endPage, and the page is
		// opened before painting and closed after it.
		ColorHelper.setExporting(true);
		doc.getContentConvert().beginPage(width, height, op+1);
		view.paint(g, 0, 0, width, height, 0, -1, 1, 1, false, pageId, true);
		doc.getContentConvert().endPage();
		ColorHelper.setExporting(false);

	}

    /**
     * With pixelsPerCm at 40, 25 mm gives 25 * 40 / 10 = 100 pixels, rounded to the nearest whole
     * pixel.
     */
    public static int mmToPixel(float mm){
    	return (int) Math.round(mm * MeasureUtil.pixelsPerCm / 10.0); 		
    }
	/**
	 * This is the inverse of mmToPixel without rounding: 100 pixels at 40 per cm gives 100000 / 40
	 * = 2500, divided by 100 to 25 mm.
	 */
	public static float pixelToMm(float pixels){
		return ((float)((pixels*1000/MeasureUtil.pixelsPerCm)))/100;
	}
	
    public static void setView(FontGraphics obj, LayoutView view) {
		setView(obj, view, null);
	}
	
	public static void setView(FontGraphics obj, LayoutView view, char[] section) {
		if (obj.getDelegate() instanceof OfdGraphics) ((OfdGraphics)obj.getDelegate()).setCurrentView(view, section);
	}

	/**
	 * @return if graphics is OfdGraphics<br>
	 */
	public static boolean isOFDGraphics(q g){
		if(g instanceof OfdGraphics)
			return true;
		else if(g instanceof FontGraphics && ((FontGraphics) g).getDelegate() instanceof OfdGraphics)
			return true;
		else return false;
	}
	public static boolean isOFDApp(int viewer){
		return viewer==38;
	}
	
	/**
	 * 获取当前活动的 OWord 对象
	 * @return
	 */
	public static OWord getActiveOWord() {
		ApplicationPane mainPane = MainApp.getInstance().getApplicationPane();
		if (mainPane != null) {
			// The pane's info for code 0 is returned as the active OWord only if it is one; no
			// pane, or another type, yields null.
			Object o = mainPane.getApplicationInfo(0, null);
			if (o instanceof OWord) {
				return (OWord) o;
			}
		}
		return null;
	}
	
	/**
	 * 获取OFDApp 对象。
	 * @return OFDApp
	 */
	public static OFDApp getOFDApp(OWord oWord){
		if(oWord==null) return null;
		return getOFDManager().getOFDApp(oWord);
	}
	
	/**
	 * 获取OFDApp 对象。
	 * @return OFDApp
	 */
	public static OFDApp getOFDApp(ODocument oDocument){
		if(oDocument==null) return null;
		return getOFDManager().getOFDApp(oDocument);
	}
	/**
	 * 获取 OFD 管理器
	 * @return
	 */
	public static IOFDManager getOFDManager(){
		if(ofdmanager==null) ofdmanager = new OFDManager();
		return ofdmanager;
	}
	
	public static int getOFDAppType(){
		
		return -1;
	}

	/**
	 * 获取当前页号码
	 * @param oWord
	 * @return
	 */
	public static int getCurrentPageIndex(OWord oWord) {
		float zoom = oWord.getZoomHandler().getZoom();
		ae vr = oWord.getVisibleRect();
		// The probe point sits a fifth of d below b, so b 100 and d 500 probe at 200.
		float visibleY = vr.b + vr.d / 5;
		ODocument doc = oWord.getDocument();
		
		OPage[] pages = doc.getPages();
		// Page i matches when the probe lies strictly between its scaled top and the next page's
		// top. With tops 0, 800 and 1600 at zoom 1, a probe of 900 gives 1, and anything that
		// matches no earlier span ends at the last index. An empty page array returns 0.
		for (int i = 0; i < pages.length; i++) {
			if (i + 1 >= pages.length) {
				return i;
			}
			if (visibleY > pages[i].getY() * zoom && visibleY < pages[i + 1].getY() * zoom) {
				return i;
			}
		}
		return 0;
	}
}
