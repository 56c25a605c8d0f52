/*
 * Shows one local or downloaded image full-screen with one-finger panning, pinch zoom and a title
 * bar that a tap shows or hides. It can stamp a text watermark into the pixels first. onCreate
 * stores the display size in WIDTH and HEIGHT before initView reads the intent, because decodeFile
 * and setScreenMatrix use that size to fit the image. TIFF paths are handed to ImagePagerActivity
 * instead. The bitmap field is shared: drawWaterMark and makeBitmapForWaterMark read it, and
 * setScreenMatrix builds mInitMatrix from it. TouchListener uses mInitMatrix's scale as the floor
 * for panning and for snapping back.
 */
package com.syrotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tiffdecoder.TiffDecoder;
import com.syrotro.net.DownLoadListener;
import com.syrotro.net.DownloadFile;
import com.syrotro.office.R;
import com.syrotro.temp.BufferedImage;
import com.syrotro.tiffimage.view.ImagePagerActivity;

import emo.system.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ShowPicActivity extends Activity {

	private int HEIGHT, WIDTH;
	/**
	 * Fit-to-screen transform built by setScreenMatrix, used by TouchListener as the reference
	 * scale for clamping, zoom limits and snap-back.
	 */
	private Matrix mInitMatrix;
	private Bitmap bitmap;
	private ImageView mShow_pic_iv;
	private View mBack_title;
	private ImageView mIvBack;
	private TextView title;
	/**
	 * Flipped by each press released within 100 ms, and mirrors whether mBack_title was last made
	 * visible or gone.
	 */
	private boolean mIsShow;
	private String mPicPath;
	/**
	 * Watermark settings taken from the intent extras; while waterMarkText is null, no watermark
	 * is drawn.
	 */
	private String waterMarkText;
	private int waterMarkTextSize;
	private int waterMarkTextColor;
	private boolean waterMarkIsTiled;

	/**
	 * Averages the integer width and height ratios of source to target. For example, a 4000x3000
	 * image on a 1080x1920 screen gives (3 + 1) / 2 = 2. A zero reqWidth or reqHeight throws
	 * ArithmeticException.
	 */
	private int calcScaleRatio(int reqWidth, int reqHeight, int down_width,
			int down_height) {
		int inSampleSize;
		int dow_width = down_width / reqWidth;
		int dow_height = down_height / reqHeight;
		inSampleSize = (dow_height + dow_width) / 2;
		return inSampleSize;
	}
	
	/**
	 * Result code -1 equals Activity.RESULT_OK, with both extras set to Closed; this only sets the
	 * result and does not finish the activity.
	 */
	private void closeApp(){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("SignStatus","Closed");
		b.putString("OpReturn","Closed");
		intent.putExtras(b);
		setResult(-1, intent);
	}

	/**
	 * Must run after WIDTH and HEIGHT are set, since decoding and fitting read them.
	 */
	private void initView() {
		mShow_pic_iv = (ImageView) findViewById(R.id.show_pic_iv);
		mBack_title = findViewById(R.id.showpic_back);
		mIvBack = (ImageView) findViewById(R.id.showpic_back_iv);
		title = (TextView) findViewById(R.id.showpic_title);
		mInitMatrix = new Matrix();
		Intent intent = getIntent();
		mPicPath = intent.getStringExtra("File_Path");
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			waterMarkText = bundle.getString("WaterMarkText", null);
			waterMarkTextSize = bundle.getInt("WaterMarkSize", 30);
			waterMarkTextColor = bundle.getInt("WaterMarkColor", 0xff888888);
			waterMarkIsTiled = bundle.getBoolean("WaterMarkTiled", false);
		}
		// Lowercases first, so SCAN.TIFF matches as well as scan.tif; such files go to
		// ImagePagerActivity and this activity finishes.
		if(mPicPath.toLowerCase().matches(
				"^.*?\\.(tif|tiff)$")) {
			 Intent openTiffIntent = new Intent(ShowPicActivity.this,
			 ImagePagerActivity.class);
			 openTiffIntent.putExtra("File_Path", mPicPath);
			 startActivity(openTiffIntent);
			 finish();
		}
		// When File_Download is present, the image is downloaded and shown from the callback;
		// otherwise mPicPath is decoded right away.
		String oaFilePath = intent.getStringExtra("File_Download");
		
		mShow_pic_iv.setOnTouchListener(new TouchListener(ShowPicActivity.this));
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		if(oaFilePath!=null){
			openOAWebFile(oaFilePath,"image");
		}else{
			// Shows the text after the last slash; with no slash, lastIndexOf gives -1 and the
			// whole path is shown.
			title.setText(mPicPath
					.substring(mPicPath.lastIndexOf('/') + 1));
		
			bitmap = decodeFile(mPicPath, WIDTH, HEIGHT);
			if(waterMarkText != null){
				// The watermarked copy replaces bitmap, so the fit below uses the copy's size.
				bitmap = drawWaterMark();
			}
			mShow_pic_iv.setImageBitmap(bitmap);
			setScreenMatrix(bitmap.getWidth(), bitmap.getHeight());
		}

	}
	
	/**
	 * Downloads into the temp folder under fileName (initView passes "image") and, on success,
	 * decodes and shows it the same way as a local file; failure or cancel only sets the Closed
	 * result.
	 */
	private void openOAWebFile(String oaFileName,String fileName){
		String tempWritePath = StoragePaths.getPath(12);
		
		DownloadFile mDownloadFile = new DownloadFile(this,new DownLoadListener() {
				
				@Override
				public void onSuccess() {
					File file = new File(tempWritePath+"/"+fileName);
					// A missing or unreadable download leaves the view empty and sets no result.
					if(file.exists()&&file.canRead()){
						bitmap = decodeFile(file.getPath(), WIDTH, HEIGHT);
						if(waterMarkText != null){
							bitmap = drawWaterMark();
						}
						mShow_pic_iv.setImageBitmap(bitmap);
						setScreenMatrix(bitmap.getWidth(), bitmap.getHeight());
					}
				}
				
				@Override
				public void onFailure(int code, String errorMessage) {
					closeApp();
				}
				
				@Override
				public void onCancel() {
					closeApp();
				}
			}, oaFileName, tempWritePath, fileName);
		mDownloadFile.startDownload();
	}

	// 图片缩放和平移
	private void setScreenMatrix(int bitmap_width, int bitmap_height) {
		float bitmap_orl_W = bitmap.getWidth();
		float bitmap_orl_H = bitmap.getHeight();
		// Takes the smaller of the two screen-to-bitmap ratios so the whole image fits, then
		// centers it. For example, a 2000x1000 bitmap on a 1000x2000 screen gives scale 0.5 and a
		// vertical offset of (2000 - 500) / 2 = 750.
		float scale_width = WIDTH / (float) bitmap_width;
		float scale_height = HEIGHT / (float) bitmap_height;
		if (scale_width < scale_height) {
			scale_height = scale_width;
		}
		if (scale_height != 0) {
			// The scale and offset are appended to mInitMatrix rather than replacing it, so it
			// holds the fit only when this runs once.
			mInitMatrix.postScale(scale_height, scale_height);
			mInitMatrix.postTranslate(
					(float) (WIDTH - bitmap_width * scale_height) / 2f,
					(float) (HEIGHT - bitmap_height * scale_height) / 2f);
			mShow_pic_iv.setImageMatrix(mInitMatrix);
		}

	}

	/**
	 * Turns touches into the image view's matrix: one finger drags, two fingers zoom around their
	 * midpoint, and a quick tap toggles the title bar.
	 */
	private final class TouchListener implements View.OnTouchListener {
		private final static int MODE_DRAG = 1;
		private final static int MODE_ZOOM = 2;
		/**
		 * 0 means idle; both up events reset it, so moves after a lift change nothing.
		 */
		private int mode = 0;
		private PointF startPoint = new PointF();
		private Matrix matrix = new Matrix();
		/**
		 * Snapshot of the view matrix at gesture start; each move rebuilds matrix from it plus the
		 * total change since then, so small errors do not pile up.
		 */
		private Matrix currentMatrix = new Matrix();
		private float startDis;
		private PointF midPoint;

		private Activity mContext;

		public TouchListener(Activity context) {
			this.mContext = context;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// 记录按下屏幕的时间
				mCurTime = System.currentTimeMillis();
				// 开始拖拽模式
				mode = MODE_DRAG;
				currentMatrix.set(mShow_pic_iv.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				matrix.set(currentMatrix);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MODE_ZOOM;
				startDis = distance(event);
				if (startDis > 10f) {
					midPoint = mid(event);
					currentMatrix.set(mShow_pic_iv.getImageMatrix());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					// Both offsets are clamped against the snapshot; they come back 0 unless the
					// image is zoomed past the fit scale.
					dy = checkDyBound(currentMatrix, dy);
					dx = checkDxBound(currentMatrix, dx);
					matrix.set(currentMatrix);
					matrix.postTranslate(dx, dy);

				} else if (mode == MODE_ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {

						// Scale is relative to the start distance, so fingers going from 200 px to
						// 300 px apart give 1.5 times the snapshot scale.
						float scale = endDis / startDis;
						matrix.set(currentMatrix);
						if (isNeedScale(matrix, scale))
							matrix.postScale(scale, scale, midPoint.x,
									midPoint.y);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				mEndTime = System.currentTimeMillis();
				// A press held over 100 ms counts as a gesture end that may snap back; a shorter
				// one counts as a tap.
				if (mEndTime - mCurTime > 100) {
					controllPic(matrix);
				} else {

					if (mIsShow) {
						mBack_title.setVisibility(View.GONE);
						mIsShow = false;
					} else {
						mBack_title.setVisibility(View.VISIBLE);
						mIsShow = true;
					}

				}
				mode = 0;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				mode = 0;
				break;

			}
			// Runs after every event, taps included, so the view always shows matrix.
			mShow_pic_iv.setImageMatrix(matrix);

			return true;
		}

		/**
		 * Keeps the scaled image's top at or above 0 and its bottom at or below the view height.
		 * For example, a 2000 px tall image in a 1000 px view at translateY -900 with dy -300 gets
		 * dy -100, ending at -1000.
		 */
		private float checkDyBound(Matrix matrix, float dy) {
			float[] initVol = new float[9];
			mInitMatrix.getValues(initVol);
			float imgWidthScale = initVol[Matrix.MSCALE_X];
			float[] values = new float[9];
			matrix.getValues(values);

			if (imgWidthScale >= values[Matrix.MSCALE_X]) {
				return 0;
			}
			float viewHeight = mShow_pic_iv.getHeight();
			// An image shorter than the view cannot be panned vertically.
			if (((float) bitmap.getHeight() * values[Matrix.MSCALE_Y]) < viewHeight) {
				return 0;
			} else if (values[Matrix.MTRANS_Y] + dy > 0) {
				dy = -values[Matrix.MTRANS_Y];
			} else if (values[Matrix.MTRANS_Y]
					+ dy < -((float) bitmap.getHeight() * values[Matrix.MSCALE_Y] - viewHeight)) {
				dy = -((float) bitmap.getHeight() * values[Matrix.MSCALE_Y] - viewHeight)
						- values[Matrix.MTRANS_Y];
			}

			return dy;
		}

		/**
		 * Same clamp as checkDyBound on the horizontal axis, keeping translateX between -(scaled
		 * width - view width) and 0.
		 */
		private float checkDxBound(Matrix matrix, float dx) {
			float[] initVol = new float[9];
			mInitMatrix.getValues(initVol);
			float imgWidthScale = initVol[Matrix.MSCALE_Y];
			float[] values = new float[9];
			matrix.getValues(values);
			if (imgWidthScale >= values[Matrix.MSCALE_Y]) {
				return 0;
			}
			float viewWidth = mShow_pic_iv.getWidth();
			if (((float) bitmap.getWidth() * values[Matrix.MSCALE_X]) < viewWidth) {
				return 0;
			} else if (values[Matrix.MTRANS_X] + dx > 0) {
				dx = -values[Matrix.MTRANS_X];
			} else if (values[Matrix.MTRANS_X]
					+ dx < -((float) bitmap.getWidth() * values[Matrix.MSCALE_X] - viewWidth)) {
				dx = -((float) bitmap.getWidth() * values[Matrix.MSCALE_X] - viewWidth)
						- values[Matrix.MTRANS_X];
			}
			return dx;
		}

		/**
		 * Distance between pointers 0 and 1; the event must carry at least two pointers.
		 */
		private float distance(MotionEvent event) {
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(dx * dx + dy * dy);
		}

		/**
		 * For example, a fit scale of 0.5 allows X scales up to 2.5. Shrinking below the fit is
		 * allowed here and undone later by controllPic.
		 */
		private boolean isNeedScale(Matrix matrix, float scale) {
			float[] initVol = new float[9];
			mInitMatrix.getValues(initVol);
			float imgWidthScale = initVol[Matrix.MSCALE_X];
			float[] values = new float[9];
			matrix.getValues(values);
			if (values[Matrix.MSCALE_X] * scale - imgWidthScale > 2f) {
				// new scale would exceed the initial scale by more than 2
				return false;
			}

			return true;
		}

		/**
		 * 回弹效果
		 * @param currentMatrix
		 */
		private void controllPic(Matrix currentMatrix) {
			// Resets the given matrix in place to the fit when the gesture ends at or below the
			// fit scale; larger zooms are kept. Here it receives the field matrix that onTouch
			// applies next.
			float[] initVol = new float[9];
			mInitMatrix.getValues(initVol);
			float imgWidthScale = initVol[Matrix.MSCALE_X];
			float[] values = new float[9];
			currentMatrix.getValues(values);
			if(values[Matrix.MSCALE_X]<=imgWidthScale){
				currentMatrix.set(mInitMatrix);
			}
		}

		/**
		 * Pivot for pinch scaling, taken from pointers 0 and 1.
		 */
		private PointF mid(MotionEvent event) {
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}

	}

	/**
	 * For the TIFF names initView sends to the pager (.tif or .tiff, any case), the native decoder
	 * reads mPicPath and ignores path and the size arguments.
	 */
	public Bitmap decodeFile(String path, int width, int height) {
		Bitmap bitmap = null;
		if (mPicPath.toLowerCase().matches("^.*?\\.(tif|tiff)$")) {
			TiffDecoder.nativeTiffOpen(mPicPath);
			// The pixels come back as ARGB ints sized by the decoder's width and height; the
			// decoder is opened and closed around each read.
			int[] bytes = TiffDecoder.nativeTiffGetBytes();
			bitmap = Bitmap.createBitmap(bytes, TiffDecoder.nativeTiffGetWidth(), 
					TiffDecoder.nativeTiffGetHeight(), Bitmap.Config.ARGB_8888);
			TiffDecoder.nativeTiffClose();
			return bitmap;

		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight and allocates no pixels.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(path, options);

			double sampleSize = 1.0;
			if (width > 0 && height <= 0) {
				sampleSize = Math.ceil(options.outWidth / width);
			} else if (height > 0 && width <= 0) {
				sampleSize = Math.ceil(options.outHeight / height);
			} else if (width > 0 && height > 0) {
				sampleSize = Math.ceil(options.outWidth / width);
				double heightSize = Math.ceil(options.outHeight / height);
				if (!(sampleSize > heightSize)) {
					sampleSize = heightSize;
				}
			}

			if (sampleSize > 1) {
				options.inSampleSize = (int) sampleSize;
			}

			// inSampleSize ends up as calcScaleRatio's average, taking the place of the value set
			// just above; BitmapFactory treats values below 1 as 1.
			options.inSampleSize = calcScaleRatio(width, height,
					options.outWidth, options.outHeight);

			options.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel and has no alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			return BitmapFactory.decodeFile(path, options);

		}
	}

	public Bitmap drawWaterMark(){
		Paint paint = new Paint();
		// Draws bitmap onto a new RGB image and adds the mark on top, either tiled in a grid or as
		// one full-size overlay; the caller stores the result.
		BufferedImage bi = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_RGB);
		Canvas canvas = bi.getCanvas();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		Bitmap m = makeBitmapForWaterMark();
		if(waterMarkIsTiled){
			// Rows and columns are how many whole tiles fit, at least 1 each. For example, a
			// 1000x800 bitmap with a 300x200 tile gives 3 columns spaced 333 px, starting at (1000
			// - 900) / 2 = 50, and 4 rows spaced 200 px.
			int amplification = bitmap.getHeight()/m.getHeight();
			if(amplification == 0){
				amplification = 1;
			}
			int wAmplification = bitmap.getWidth()/m.getWidth();
			if(wAmplification == 0){
				wAmplification = 1;
			}
			int spaceX = bitmap.getWidth()/wAmplification;
			int spaceY = bitmap.getHeight()/amplification;
			int left = (bitmap.getWidth() - (m.getWidth()*wAmplification))/2;
			int top = 0;
			int temp = left;
			for(int i=0; i<amplification; i++){
				left = temp;
				for(int j=0; j<wAmplification; j++){
					canvas.drawBitmap(m, left, top, paint);
					left += spaceX;
				}
				top += spaceY;
			}
		}else{
			// The untiled mark is already the size of bitmap, so it is drawn at the origin.
			canvas.drawBitmap(m, 0, 0, paint);
		}
		
		return bi.getBitmap();
	}
	
	/**
	 * read the path of files stored in the normal file properties.yozo
	 */
	
	public Vector<String> getWriteFilePath(Context context){
		
		// Opening in rw mode creates the file if missing. The content is read as 16-bit chars, low
		// byte first, with lines split on newline.
		Vector<String> writeFilePathVector = new Vector<String>();
		String name = null;
		try {
			if(context.getFilesDir()==null){
				return writeFilePathVector;
			}
			name = context.getFilesDir().getAbsolutePath();
			File file=new File(name+"/"+"properties.yozo");
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			short high;
			short heightshift;
			short low ;
			StringBuffer writeFilePath = new StringBuffer();
			long index = raf.length();
			// Each pair of bytes makes one char, so bytes 0x2F 0x00 give '/'; a trailing odd byte
			// is ignored.
			for(int i=0;i<index/2;i++){
				high = raf.readByte();
				high = (short) (high&0xff);
				heightshift = raf.readByte();
				heightshift = (short) (heightshift<<8);
				low  = (short) (high+heightshift);
				if(((char)low)=='\n'||low==10){
					// Only lines that name an existing file are kept; a last line with no newline
					// is dropped.
					if(new File(writeFilePath.toString()).exists()){
						writeFilePathVector.add(writeFilePath.toString());
					}
					writeFilePath =new StringBuffer();
				}else{
				  writeFilePath.append((char)low);
				}
			}
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writeFilePathVector;
	}
	
	/**
	 * Draws waterMarkText at half alpha along a line rising from lower left to upper right on a
	 * transparent ARGB_4444 bitmap. When tiled, the bitmap is a tile sized from the text;
	 * otherwise it has bitmap's size and the text is centered.
	 */
	public Bitmap makeBitmapForWaterMark(){
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG| Paint.DEV_KERN_TEXT_FLAG);
		// Clamps the size to 20..150 and writes the clamped value back to the field.
		if(waterMarkTextSize > 150){
			waterMarkTextSize = 150;
		}else if(waterMarkTextSize < 20){
			waterMarkTextSize = 20;
		}
		boolean isTiled = waterMarkIsTiled;
		paint.setTextSize(waterMarkTextSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		final Paint.FontMetrics fm = paint.getFontMetrics();
		int bitmapWidth = 0, bitmapHeight = 0;
		// Text longer than 19 chars is cut to 19 and sized as 19.
		int textLength = waterMarkText.length();
		if(textLength > 19){
			waterMarkText  = waterMarkText.substring(0, 19);
			textLength = 19;
		}
		// Padding width by length and size: up to 9 chars gives 300 or 400, 10 to 14 gives 400 or
		// 500, and 15 to 19 gives 500 or 600, with the larger value from size 70 up.
		if(textLength > 9){
			if(textLength >= 10 && textLength <= 14){
				if(waterMarkTextSize < 70){
					bitmapWidth = 400;
				}else{
					bitmapWidth = 500;
				}
			}else if(textLength >= 15 && textLength <= 19){
				if(waterMarkTextSize < 70){
					bitmapWidth = 500;
				}else{
					bitmapWidth = 600;
				}
			}
		}else{
			if(waterMarkTextSize < 70){
				bitmapWidth = 300;
			}else{
				bitmapWidth = 400;
			}
		}

		// Height is one text line plus the padding, and width is the padding plus the measured
		// text. Both are raised to at least width times sin 45 degrees. For example, 300 padding
		// plus 200 px of text gives width 500 and bit 353.
		bitmapHeight = (int) (fm.descent - fm.ascent)+bitmapWidth;
		bitmapWidth += (int)paint.measureText(waterMarkText);

		int bit = (int) (bitmapWidth*Math.sin(Math.PI/4));
		int height = bitmapHeight<=bit?bit:bitmapHeight;
		int width = bitmapWidth<=bit?bit:bitmapWidth;
		Bitmap bitmap = null;
		if(isTiled){
			bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
		}else{
			bitmap = Bitmap.createBitmap(this.bitmap.getWidth(), 
					this.bitmap.getHeight(),Bitmap.Config.ARGB_4444);
		}
		Canvas canvas = new Canvas(bitmap);

		paint.setDither(true); 
		paint.setFilterBitmap(true);
		paint.setColor(waterMarkTextColor);
		paint.setAlpha(128);
		paint.setAntiAlias(true);
		// LEFT starts the tiled text at the path's start; CENTER puts the single mark in the
		// middle of the path.
		paint.setTextAlign(isTiled? Paint.Align.LEFT : Paint.Align.CENTER);
		Path path = new Path();
		if(isTiled){
			path.moveTo(bitmap.getWidth()/4, 
					(bitmap.getHeight()/4)*3);
			path.lineTo((bitmap.getWidth()/4)*3, bitmap.getHeight()/4);
		}else{
			path.moveTo(bitmap.getWidth()/3, 
					(bitmap.getHeight()/3)*2);
			path.lineTo((bitmap.getWidth()/3)*2, bitmap.getHeight()/3);
		}
		
		canvas.drawTextOnPath(waterMarkText, path, 0, 0, paint);
		canvas.save();
		canvas.restore();
		
		return bitmap;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen size in pixels is read before setContentView and initView, which depend on it.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		setContentView(R.layout.activity_showpic);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Only the bitmap last assigned to the field is recycled; the checks skip a null or
		// already recycled one.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 按下与抬起的时间，用于区分点击和拖动
	private long mCurTime;
	private long mEndTime;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
