/*
 * Shows an image on a drawing board that the user can draw on with a marker brush, and saves the
 * result as a PNG. render builds the layout and the board, then applies src, lineWidth and
 * lineColor; each of these setters rebuilds the board through compressed(). render then starts a
 * timer that posts a message every second. On the first tick where the layout has a nonzero width
 * and a path is set, the handler cancels the timer and rebuilds once more. save writes the scrawl
 * tools' current bitmap to external storage.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.mobile.client.drawpicture.js.photosdk.operate.OperateUtils;
import com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl.DrawAttribute;
import com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl.DrawingBoardView;
import com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl.ScrawlTools;
import com.peldelia.mobile.client.drawpicture.js.photosdk.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NativeImageGraffiti extends BaseWidgetModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private LinearLayout drawLayout;
	
	private DrawingBoardView drawView;
	
	/**
	 * Replaced on every compressed() call, and save reads whichever instance is current, so save
	 * needs at least one rebuild to have run first.
	 */
	ScrawlTools casualWaterUtil = null;
	
	private String path;
	
	/**
	 * Kept as text and parsed with Integer.valueOf in compressed(), so a non-numeric value throws
	 * there.
	 */
	private String lineWidth = "1";
	
	/**
	 * Passed to Color.parseColor, so it must be a form that method accepts, such as "#rrggbb".
	 */
	private String lineColor = "#ff0000";
	

	public NativeImageGraffiti() {
		super();
	}

	public NativeImageGraffiti(BaseActivity context) {
		super(context);

	}


	@Override
	public void render() {
		drawLayout = new LinearLayout(getContext());
		drawView = new DrawingBoardView(getContext(), null); 
		
		// Each of these setters calls compressed(), which uses drawLayout and drawView, so both
		// must be created above before these calls.
		setSrc(getProperty("src"));
		setLineWidth(getProperty("lineWidth"));
		setLineColor(getProperty("lineColor"));
		setNativeWidget(drawView);
		
		// The first message fires after 10 ms and then every 1000 ms until the handler sees a
		// measured layout and cancels the timer.
		timer.schedule(task, 10, 1000);
		super.render();
	}


	public void setSrc(String src){
		this.path = ResourceManager.getResourcePathFormRes(src);
		compressed();
	}
	
	public String getSrc(){
		return path;
	}
	
	public void setLineColor(String lineColor){
		if(lineColor == null || "".equals(lineColor)){
			return;
		}
		this.lineColor = lineColor;
		compressed();
	}
	
	public String getLineColor(){
		return lineColor;
	}
	
	public void setLineWidth(String lineWidth){
		if(lineWidth== null || "".equals(lineWidth)){
			return;
		}
		this.lineWidth = lineWidth;
		compressed();
	}
	
	
	public String getLineWidth(){
		return lineWidth;
	}


	/**
	 * Loads the source bitmap, falling back to the default drawable when there is no path. It fits
	 * the bitmap to drawLayout, sizes the board to the result, and then builds new scrawl tools
	 * and a marker brush in the current colour.
	 */
	private void compressed(){
		OperateUtils utils = new OperateUtils(getContext());
		Bitmap bitmap = null;
		
		if(getSrc() == null || "".equals(getSrc())){
			bitmap = BitmapFactory.decodeResource(getContext().getResources(), ResourceUtil.getDrawableId(getContext(), "default_background"));
		} else {
			bitmap = BitmapFactory.decodeFile(path);
		}
		bitmap = utils.compressionFiller(bitmap, drawLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		drawView.setLayoutParams(params);
		casualWaterUtil = new ScrawlTools(getContext(), drawView, bitmap);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The line width is inverted into a sample size: 1→5, 2→4, 3→3, 4→2, 5→1, and anything
		// else →3. A larger sample size decodes a smaller marker, so a wider line gives a bigger
		// brush. The decoder rounds sample sizes down to a power of two, so 5 and 4 both decode at
		// a quarter size, and 3 and 2 both decode at half size.
		int wid = Integer.valueOf(getLineWidth());
		switch (wid) {
			case 1:
				wid= 5;
			break;
			case 2:
				wid= 4;
			break;
			case 3:
				wid= 3;
			break;
			case 4:
				wid= 2;
			break;
			case 5:
				wid= 1;
			break;
			default:
				wid= 3;
		}
		options.inSampleSize = wid;
		Bitmap brush = BitmapFactory.decodeResource(getContext().getResources(), ResourceUtil.getDrawableId(getContext(), "marker"),options);
		casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER, brush, Color.parseColor(getLineColor()));
		
		setNativeWidget(drawView);
	}

	 /**
	  * The no-argument Handler binds to the looper of the thread that builds this object. The
	  * Timer's messages therefore move the rebuild off the timer thread and onto that looper.
	  */
	 final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					// A width of 0 means the layout has not been measured yet, so the fit in
					// compressed() would have no size to work with. The handler keeps waiting
					// until then.
					if(drawLayout.getWidth() != 0 && path!=null && !"".equals(path)){ 
						timer.cancel();
						compressed();
					}
				}
			}
			
		};
		
	 Timer timer = new Timer();
	 
	 TimerTask task = new TimerTask() {

		    @Override
		    public void run() {
		        Message message = new Message();
		        message.what = 1;
		        myHandler.sendMessage(message);
		    }
		    
		};
		
		
		
	/**
	 * Names the file from a yy-MM-dd-HH-mm-ss stamp plus epoch milliseconds, so two saves within
	 * the same second still get distinct names. It writes the file at quality 100 and returns the
	 * path it built.
	 */
	public String save(){
		Bitmap bitmap = casualWaterUtil.getBitmap();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
		Date curDate = new Date();
		String filePath = Environment.getExternalStorageDirectory()+File.separator + "DCIM"+File.separator + "EMP"+File.separator
				+ "draw-" + dateFormat.format(curDate)+"-"+ curDate.getTime() + ".png";
		FileUtils.writeImage(bitmap, filePath, 100);
		return filePath;
	}
}
