/*
 * Keeps the current view zoom in a ZoomData and changes it. A fit type (0 whole page, 1 page
 * width, 2 page height) is computed from page and view size; other changes come from a custom
 * factor or a 1.25 step. setZoom, setZoomIn and setZoomOut pass through the private
 * setZoom(float), which stores the value and asks the OWord to lay out again.
 * openCalculateZoomValue only stores the value. Factors outside minZoom..maxZoom are refused. A
 * fit type stays in force until a custom zoom or cancelZoomType sets it back to -1, so it can be
 * recomputed later.
 */
package emo.ofd.funcs.zoom;

import emo.ofd.control.OWord;
import emo.ofd.oobject.OPage;
import emo.ofd.view.OPageRoot;

public class ZoomHandler {

    private static int HUNDRED = 100;
    
    public static final float ZOOM_FACTOR = 1.25f;
    
    /**
     * 缩放范围最小值
     */
    public static float minZoom = (float) 0.1;

    /**
     * 缩放范围最大值
     */
    public static float maxZoom = 5f;
    
    
    public static float defaultZoom = (float)1;
    
    private ZoomData data;
    
    private OWord oWord;
    
    public ZoomHandler (OWord oWord) {
        this.oWord = oWord;
        data = new ZoomData(defaultZoom);
    }
    
    
    /**
     * Accepts a percent string such as "150%" or "150" and returns the factor 1.5, also writing it
     * with type -1 into zoomData. Null, unparsable or out-of-range input returns -1 and leaves
     * zoomData unchanged.
     */
    public static float parseString(OWord oWord, String zoomStr, ZoomData zoomData) {
        if (zoomStr == null) {
            return -1;
        }
        float index = zoomStr.indexOf("%");
        // The percent sign is stripped only when there is exactly one and it is last; "1%5" keeps
        // its sign and then fails to parse.
        if ((index >= 0) && ((index == zoomStr.lastIndexOf("%")) && (zoomStr.endsWith("%")))) {
            zoomStr = zoomStr.substring(0, zoomStr.indexOf("%")).trim();
        }
        try {
            // The range check runs on the factor, so accepted percents are 10 to 500; "5%" gives
            // 0.05 and is refused.
            float newZoom = (float)Float.parseFloat(zoomStr) / HUNDRED;
            // 若小于最小缩放值或大于最大缩放值不允许设定
            if ((newZoom < minZoom) || (newZoom > maxZoom)) {
                return -1;
            }
            zoomData.setType(-1);
            zoomData.setValue(newZoom);
            return newZoom;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    
    private void setCenterPoint(float newZoom) {
    }
    
    /**
     * 设置显示比例
     * 
     * @param newZoom
     *            显示比例
     */
    private boolean  setZoom(float newZoom) {
        // Returns false with no relayout when the factor is unchanged; the float comparison is
        // exact.
        if(newZoom == data.getValue())
            return false;
        float zoom = data.getValue();

        data.setValue(newZoom);
        
        oWord.fireLayout();
            setCenterPoint((float)newZoom / (float)zoom);


        return true;
    }

    /**
     * 进入打开文档状态重新计算缩放显示; true: 缩放成功 false: 缩放失败
     */
    public boolean calculateZoomValue() {
        // 获取当前缩放类型
        int type = data.getType();
        if (type < 0 || type > 2) {
            return false;
        }
        
        // The second argument is ignored for fit types, so this recomputes the fit factor from the
        // current view.
        return setZoom(type, (float)1.0);
    }

    /**
     * 取消当前缩放类型
     */
    public void cancelZoomType() {
        data.setType(-1);
        
    }

    /**
     * 释放资源
     */
    public void dispose() {
        oWord = null;
        data = null;
        
    }

    /**
     * 获取当前缩放类型参数值
     * 
     * @return 缩放参数值
     */
    public float getZoom() {
        return data.getValue();
    }

    /**
     * 获取指定缩放类型的缩放参数值
     * 
     * @param zoomType
     *            缩放类型
     * @return 缩放参数值
     */
    public float getZoom(int zoomType) {

        return getZoom(zoomType, 0 , 0);
    }

    /**
     * 获取指定缩放类型的缩放参数值
     * 
     * @param zoomType
     *            缩放类型
     * @param w  view的宽度
     * @param h  view的高度
     * @return 缩放参数值
     */
    public float getZoom(int zoomType, float w, float h) {
        
        OPageRoot pageRoot = oWord.getUI().getPageRoot(); 
        
        float maxPageWidth = 1;
        float maxPageHeight = 1;
        float rootWidth,rootHeight ;
        int pageSpace = 0;
        if(pageRoot != null) {
            pageSpace = pageRoot.getPageSpace(); 
            OPage pageView = pageRoot.getPageView(oWord.getUI().getCurrentPageIndex());
            int VScrollBarWidth = oWord.getVScrollBarWidth();
            // The page extent adds the vertical scroll bar width and page spacing on both sides.
            // Without a page root both stay 1, so the ratios equal the view size itself.
            maxPageWidth = pageView.getWidth() + (VScrollBarWidth + 2* pageSpace);
            maxPageHeight = pageView.getHeight() + 2*pageSpace;
        }
        
        if (w <= 0) {
            w = (float)oWord.getVisibleRect().d();
        }
        if(h <= 0) {
            h = (float)oWord.getVisibleRect().c();
            
        }
        
       
        rootWidth = w;
        rootHeight = h ;
        float zoom = 1;
      
        // Example: a page 800 wide with a scroll bar of 16 and spacing of 10 gives 836, and a view
        // 1045 wide yields 1.25. Fit-page takes the smaller ratio so the whole page shows; unknown
        // types return 1.
        float pageWidthZoom = rootWidth / maxPageWidth;
        float pageHeightZoom = rootHeight / maxPageHeight;
        switch (zoomType) {
            case 0:// 适合页面
                if (pageWidthZoom < pageHeightZoom)
                    zoom = pageWidthZoom;
                else
                    zoom = pageHeightZoom;
                break;
            case 1:// 页面宽度
                zoom = pageWidthZoom;
                break;
            case 2:// 页面高度
                zoom = pageHeightZoom;
                break;
            default:
                
        }
        
        return zoom;
    }
    public ZoomData getZoomData() {
        return data;
    }
    /**
     * 打开文档后 根据缩放参数重新计算缩放值
     *
     */
    public void openCalculateZoomValue(float w, float h) {

        // 获取当前缩放类型
        int type = data.getType();
        if (type < 0 || type > 2) {
            return;
        }
        
        float zoom =  getZoom(type, w, h);
        // An out-of-range fit result drops the type to custom but keeps the previous factor.
        if(zoom >= minZoom && zoom <= maxZoom)
            data.setValue(zoom);
        else {
            data.setType(-1);
        }
        
    }


    /**
     * 设置页面缩放类型并进行缩放;true:缩放成功 false:缩放失败
     * 
     * @param type
     *            缩放类型,0到2之外的值按自定义缩放值处理
     * @param w
     *            自定义缩放值
     */
    public boolean setZoom(int type, float w) {
        float zoom = w;
        if (type < 0 || type > 2) {
            type = -1;
        }
        else {
            zoom = getZoom(type);
        }
        
        // The type is stored before setZoom(float), so it changes even when that call returns
        // false for an unchanged factor. An out-of-range factor changes nothing.
        if(zoom >= minZoom && zoom <= maxZoom) {
            data.setType(type);
            return setZoom(zoom);
        }
        else {
            return false;
        }
    }

    /**
     * 放大控件显示
     */
    public void setZoomIn() {
         float zoom = getZoom() * ZOOM_FACTOR;
         // An overshoot is clamped to maxZoom only when coming from below: 4.5 gives 5.625, which
         // is stored as 5. At 5 already, the step is refused.
         if(zoom > maxZoom && getZoom() < maxZoom ) {
             zoom = maxZoom;
         }
        if (zoom < minZoom || zoom > maxZoom) {
            return;
        }
        data.setType(-1);
        setZoom(zoom);
    }

    /**
     * 缩小控件显示
     */
    public void setZoomOut() {
        float zoom = getZoom() / ZOOM_FACTOR;
        // The same rule applies downward: 0.11 divided by 1.25 is 0.088, which is clamped to 0.1.
        // At minZoom nothing happens.
        if(zoom < minZoom && getZoom() > minZoom) {
            zoom = minZoom;
        }
        if (zoom < minZoom || zoom > maxZoom) {
            return;
        }
        data.setType(-1);
        setZoom(zoom);
    }

}
