/*
 * Jump target for a goto action. It holds a page given by reference or by ID, a position or
 * rectangle (left, right, top, bottom) and a zoom, tagged with one of the five string constants.
 * The three-argument constructor fixes the type to XYZ and leaves right and bottom at 0. The
 * five-argument constructor leaves type null until setType is called. page and pageID are filled
 * in only through their setters.
 */
package emo.ofd.oobject;

public class Dest {

    public static String FIT = "FIT";
    public static String FITH = "FITH";
    public static String FITR = "FITR";
    public static String FITV = "FITV";
    public static String XYZ = "XYZ";
    private float bottom;
    private float left;
    private OPage page;
    private int pageID;

    private float right;
    private float top;

    private String type;
    private float zoom ;
    
    public Dest(float left, float top, float zoom) {
        this.left = left;
        this.top = top;
        this.zoom = zoom;
        
        this.type = XYZ;
    }



    public Dest(float left, float right, float top, float bottom, float zoom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.zoom = zoom;
        
    }
    
    
   

    /**
     * Only the type and the page reference are dropped; coordinates, zoom and pageID stay readable
     * afterwards.
     */
    public void dispose() {
        type = null;
        page = null;

    }
    
    public float getBottom() {
        return bottom;
    }
    
    /**
     * @return 返回目标位置X坐标
     */
    public float getLeft() {
       return left;
    }

    public OPage getPage() {
        return page;
    }

    public int getPageID() {
        return pageID;
    }

    public float getRight() {
        return right;
    }



    public float getTop() {
        return top;
    }

    /**
     * @return FIT(适合页面)、FITH(适合宽度)、FITR(适合传输范围)、FITV(适合页高)以及XYZ(坐标)
     */
    public String getType() {

        
        return type;
    }

    /**
     * @return 返回目标缩放比
     */
    public float getZoom() {
       return zoom;
    }
  
    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    
    public void setLeft(float left) {
        this.left = left;
    }

  
    public void setPage(OPage page) {
        this.page = page;
    }

    
    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    
    public void setRight(float right) {
        this.right = right;
    }

    
    public void setTop(float top) {
        this.top = top;
    }

    
    public void setType(String type) {
        this.type = type;
    }
    
    
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
    
    
    

}
