/*
 * A daemon thread holding stroke-tracking state for path marks, along with static geometry
 * helpers. run loops until setFlag(true) sets exit, which is volatile so a change made on another
 * thread is seen. onTouchDown seeds every previous-point field with the touch point. insert
 * converts a screen point to page-relative document coordinates for the page index reported by the
 * OWord's path mark handler.
 */
package emo.ofd.funcs.inkmark;

import com.android.a.a.ac;
import com.android.a.a.d.i;

import emo.ofd.control.OWord;
import emo.ofd.oobject.OPage;

public class PathMarkTask extends Thread {

    private volatile boolean exit = false;

    private OWord oWord;

    private i shape;
    private i shapepath;

    private ac compAbsLoc;

	private transient float curDownX;
    private transient float curDownY;
	private transient float curUpX;
    private transient float curUpY;   
    private transient float preLastUpX;
	private transient float preLastUpY;
	private transient float preLastDownX;
	private transient float preLastDownY;
    private transient float lastUpX;
    private transient float lastUpY;
    private transient float lastDownX;
	private transient float lastDownY;
	private transient float curX;
	private transient float curY;
	private transient float lastX;
	private transient float lastY;
	private float pressure;
	private float lastXX;
	private float lastYY;
	private float lastP;
	private float endP;

	public PathMarkTask(OWord oWord) {
        this.oWord = oWord;
        setDaemon(true);
    }
    
    @Override
    public void run() {
        while (!exit) {
        }
    }
    
    /**
     * Returns the x of the point at distance m from the centre at an angle in radians: centre 10,
     * m 5, angle 0 gives 15.
     */
    protected static float getOnCerclePointX(float circleX_, float m,
			double angle) {
		return circleX_ + (float) (m * Math.cos(angle));
	}

	protected static float getOnCerclePointY(float circleY_, float m,
			double angle) {
		return circleY_ + (float) (m * Math.sin(angle));
	}
	
	/**
	 * Takes the acos of the normalised x step and negates it when y2 < y1, giving a range of about
	 * -pi..pi; coincident points give 0. From (0,0) to (0,1), d is 0 and the result is pi/2. From
	 * (0,0) to (1,0), d is held at 0.99 and the result is about 0.1415.
	 */
	public static double getPairPointsRad(float x1, float y1, float x2,
			float y2) {
		double rad = 0d;
		float fmap = x2 - x1;
		float fmap1 = y2 - y1;

		if (fmap == 0 && fmap1 == 0) {
			return rad;
		}
		double d = fmap / Math.sqrt(Math.pow(fmap, 2) + Math.pow(fmap1, 2));
		if (d >= 1) {
			d = 0.99f;
		} else if (d <= -1) {
			d = -0.99f;
		}
		rad = Math.acos(d);
		return y2 < y1 ? -rad : rad;
	}
    
    /**
     * Positive products of m and insetms below 0.2 are raised to 0.2 before scaling by y, so m
     * 0.5, insetms 0.2 and y 3 give 0.6. Zero or negative products are not raised.
     */
    protected static float getRealWidth(float m, float insetms, float y) {
		float ms = m * insetms;
		if (ms < 0.2f && ms > 0) {
			ms = 0.2f;
		}
		ms *= y;
		return ms;
	}

	private void resetCompAbsLoc(){
    	if (compAbsLoc == null){
    		compAbsLoc = new ac(0, 0);
    	}else{
    		compAbsLoc.a(0, 0);
    	}
    }
    
    public boolean getFlag() {
        return exit;
    }
    
    public void setFlag(boolean flag) {
        exit = flag;
    }
    
    public i getShape(){
    	return shapepath;
    }
    
    public void onTouchDown(float x_, float y_, float p) {
		this.lastX = x_;
		this.lastY = y_;
		preLastUpX = x_;
		preLastUpY = y_;
		preLastDownX = x_;
		preLastDownY = y_;
		lastUpX = x_;
		lastUpY = y_;
		lastDownX = x_;
		lastDownY = y_;
	}
    
    public void insert(float x_, float y_, float p) {
		OPage[] pages = oWord.getDocument().getPages();
		float z = oWord.getZoomHandler().getZoom();
		int index = oWord.getPathMarkHandler().getPageIndex();
		// Divides by the zoom, then subtracts the page origin: zoom 2, x 500 and page x 100 give
		// curX 150.
		curX = x_ / z - pages[index].getX();
		curY = y_ / z - pages[index].getY();
		pressure = p;
	}
    
    public boolean isAbleMark(){
		return true;
    }
    
    public i getHandShape(i path, float m, float lineWidth_, float m1)
	{
    	return null;
    }
}
