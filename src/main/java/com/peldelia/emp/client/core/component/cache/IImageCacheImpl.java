/*
 * Loads images for views from HTTP URLs, base64 strings, local files and asset paths, and sets
 * them as image content or view backgrounds, including rounded-corner and state-based backgrounds.
 * The constructor records the screen size and builds a started Volley request queue whose disk
 * cache size comes from client config. Network images go through a Volley ImageLoader that shares
 * the in-memory BitmapCache with local decoding. Local decoding first calls calculateInSampleSize,
 * which sets the static inSampleSize, and then getImageBitmap, which reads it through
 * Bitmap_process. Because inSampleSize and the screen sizes are static, every instance and thread
 * shares them, and calculateInSampleSize must run after a constructor has set the screen size.
 */
package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.android.volley.config.BitmapCache;
import com.android.volley.config.VolleyCacheConfig;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * imageCache 实现类
 * 
 */
public class IImageCacheImpl implements IImageCache {

	/**
	 * 单张Bitmap占用内存的上限，20M
	 */
	private static final int MAX_IMAGE_MEMARY_SIZE = 20971520;
	/**
	 * 图片的采样率
	 */
	private static int inSampleSize = 1;
	/**
	 * 屏幕宽，高
	 */
	private static int screenHeight;
	/**
	 * Set only by the constructor; calculateInSampleSize divides image dimensions by these.
	 */
	private static int screenWidth;
	/**
	 * Overwritten from the view's layout params by the short overloads before they delegate.
	 */
	private static int viewWidth = 1;
	private static int viewHeight = 1;
	/**
	 * bitmap缓存处理
	 */
	private BitmapCache memoryCache = new BitmapCache();

	/**
	 * Built and started in the constructor; it supplies the disk cache that removeImage and clear
	 * use and the queue for network loads.
	 */
	private RequestQueue requestQueue;

	/**
	 * Its size is set to the configured megabyte count converted to bytes before the queue is
	 * created from it.
	 */
	private VolleyCacheConfig fileCacheConfig = new VolleyCacheConfig();

	private String TAG = "IImageCacheImpl";

	@SuppressWarnings("deprecation")
	public IImageCacheImpl(Context context) {
		screenWidth = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		screenHeight = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();

		// Falls back to 50 MB when the config value is not a number; with 50 the cache gets 50 *
		// 1024 * 1024 = 52,428,800 bytes.
		int MaxImageCacheSize = 50;
		try {
			MaxImageCacheSize = Integer.parseInt(ConfigManager.getClientConfig()
					.getMaxImageCache());
		} catch (NumberFormatException e) {
		}
		MaxImageCacheSize = MaxImageCacheSize * 1024 * 1024;
		fileCacheConfig.setCacheSize(MaxImageCacheSize);
		requestQueue = Volley.newRequestQueue(context, fileCacheConfig,
				new HttpClientStack(HttpUtil.getHttpsClient()));
		requestQueue.start();
	}

	@Override
	public void loadImage(NetworkImageView imageView, String path,
			int imageType, boolean isSetMemoryCache, JSONArray filter) {
		imageView.setTag(path);
		// Only a path whose first four characters are "http" takes the network branch; a shorter
		// path leaves header empty and is decoded locally.
		int flag = 3;
		String header = "";
		if (path.length() >= 4) {
			header = path.substring(0, 4);
		}
		if ("http".equals(header)) {
			flag = 1;
		} else {
			flag = 3;
		}
		if (flag != 0) {
			switch (flag) {
			case 1:
				// Clearing the old image container before setImageUrl keeps a recycled view from
				// showing its previous request's result.
				imageView.setNetImage(true);
				imageView.setmImageContainer(null);
				loadNetImage(path, imageView, isSetMemoryCache, filter);
				break;
			case 2:
				break;
			case 3:
			default:
				Log.e(TAG, "flag == 3");
				 // Local decoding runs synchronously on the caller's thread, and a null result
				 // leaves the view with no bitmap.
				 Bitmap bit = getBitmapFromLocal(path,
				 imageView.getContext(), isSetMemoryCache);
				imageView.setNetImage(false);
				imageView.setImageBitmap(bit);
				break;
			}
		}
	}

	@Override
	public void setViewsBackGround(View view, String path,
			boolean isSetMemoryCache) {
		if (Tools.isStrEmpty(path)) {
			BitmapFactory.decodeResource(view.getContext().getResources(),
					ResourceUtil.getDrawableId(view.getContext(), "nofound"));
		}
		// When no bitmap can be decoded the background is left as it was.
		Bitmap bitmap = getBitmapFromLocal(path, view.getContext(),
				isSetMemoryCache);
		if (bitmap == null) {
			return;
		} else {
			// setBackground exists from API level 16; older devices use the deprecated
			// setBackgroundDrawable.
			if(android.os.Build.VERSION.SDK_INT>=16 ){
				view.setBackground(getDrawable(bitmap));
			}else{
				
				view.setBackgroundDrawable(getDrawable(bitmap));
			}
		}

	}

	public void setViewsBackGround(View view, String path,
			boolean isSetMemoryCache, int view_width, int view_height,
			int corner, int strokewidth) {
		if (Tools.isStrEmpty(path)) {
			BitmapFactory.decodeResource(view.getContext().getResources(),
					ResourceUtil.getDrawableId(view.getContext(), "nofound"));
		}
		Bitmap bitmap = null;
		// Base64 input is decoded straight from the string and never stored in the memory cache.
		if (path.startsWith("base64://")) {
			byte[] imageByte = Base64.decode(
					path.substring("base64://"
							.length()), Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0,
					imageByte.length);
		} else {
			bitmap = getBitmapFromLocal(path, view.getContext(),
					isSetMemoryCache);
		}

		if (bitmap == null) {

		} else {
			// With corner <= 0 setBackgroundCorner returns the bitmap untouched, so no resize is
			// done; otherwise the bitmap is scaled to the view size and rounded with half the
			// stroke width, e.g. strokewidth 5 gives an inset of 2 by integer division.
			if(corner<=0){
				bitmap=setBackgroundCorner(bitmap, corner,strokewidth/2);
			}else{
				
				bitmap=setBackgroundCorner(resizeImage(bitmap,view_width,view_height,path),corner,strokewidth/2);
			}
			view.setBackgroundDrawable(getDrawable(bitmap));
		}
		 

	}

	private Bitmap resizeImage(Bitmap bitmap,int view_width,int view_height,String path){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix(); 
		// Width and height scale separately, so aspect ratio is not kept: a 100x50 bitmap for a
		// 200x200 view scales by 2.0 and 4.0.
		matrix.postScale((float)view_width/width,(float)view_height/height);
		// The cache key joins the path with the source width and height, e.g. "a.png" at 100x50
		// gives "a.png10050".
		Bitmap bt= memoryCache.getBitmap(path+width+height);
		if(bt==null){
			bt=Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 
			memoryCache.putBitmap(path+width+height, bt);
		}
		return bt;

     }
	
	
	
	// 图片圆角处理
	private Bitmap setBackgroundCorner(Bitmap bitmap, float myroundpx,int strokewidth) {
		// Returns the bitmap unchanged for a non-positive radius.
		if (myroundpx <= 0) {
			return bitmap;
		}
		Bitmap newBitmap = null;
		if(bitmap==null)
		{
			return null;
		}
		try{
			newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
					.getHeight(), Config.ARGB_8888);
			Canvas c = new Canvas(newBitmap);
			final Paint paint = new Paint();
			// The rounded shape is inset by strokewidth on each side; for a 200x100 bitmap with
			// inset 4 the rect is (4,4,196,96), and pixels outside it stay transparent.
			Rect rect = new Rect(strokewidth, strokewidth, bitmap.getWidth()-strokewidth, bitmap.getHeight()-strokewidth);
			RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			c.drawARGB(0, 0, 0, 0);
			paint.setColor(0xFF424242);
			c.drawRoundRect(rectF, myroundpx,myroundpx, paint);
			// SRC_IN keeps the source bitmap only where the rounded rect was painted, so the grey
			// fill never shows and only its shape counts.
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			c.drawBitmap(bitmap, rect, rect, paint);
		}catch(java.lang.OutOfMemoryError e){
			Log.d("iamge","图片加载异常");
			// On out-of-memory the caller gets null rather than a partly drawn bitmap.
			return null;
		}
		return newBitmap;
	}
	
	
	public Drawable getDrawable(Bitmap bitmap) {
		
		byte[] chunk = bitmap.getNinePatchChunk();
        // A bitmap carrying a valid nine-patch chunk becomes a stretchable NinePatchDrawable; any
        // other goes through ImageUtil.
        if (NinePatch.isNinePatchChunk(chunk)) {
            NinePatch np = new NinePatch(bitmap, chunk, bitmap.toString());
            return new NinePatchDrawable(np);
        }
        else{
			return ImageUtil.bitmap2Drawable(bitmap);
        }
		
	}

	@Override
	public void removeImage(String path, int imageType) {
		// 清除缓存
		if (imageType == 1) {

			requestQueue.getCache().remove(path);

		} else if (imageType == 2) {

			requestQueue.getCache().remove(path);
			memoryCache.remove(path);

		} else {
			memoryCache.remove(path);
		}
	}

	@Override
	public void setMemoryCacheSize(int size) {
		memoryCache.setMaxSize(size);
	}

	@Override
	public void setFileCacheSize(int size) {
		fileCacheConfig.setCacheSize(size);
	}

	@Override
	public void clear(int imageType, String path) {
		// 清除缓存
		if (Tools.isStrEmpty(path)) {
			// An empty path clears the whole chosen cache; otherwise only that key is removed,
			// using the same imageType mapping as removeImage.
			if (imageType == 1) {
				requestQueue.getCache().clear();
			} else if (imageType == 2) {
				requestQueue.getCache().clear();
				memoryCache.clear();
			} else {
				memoryCache.clear();
			}
		} else {
			if (imageType == 1) {
				requestQueue.getCache().remove(path);
			} else if (imageType == 2) {
				requestQueue.getCache().remove(path);
				memoryCache.remove(path);
			} else {
				memoryCache.remove(path);
			}
		}
	}
	
	public RequestQueue getRequestQueue(){
		return requestQueue;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param url
	 * @param imageView
	 * @param isSetMemoryCache
	 */
	private void loadNetImage(String url, NetworkImageView imageView,
			boolean isSetMemoryCache, final JSONArray filter) {

		// The loader shares memoryCache with local decoding, so an entry cached by either path can
		// be reused by the other.
		ImageLoader imageLoader = new ImageLoader(requestQueue, memoryCache);
		imageView.setImageUrl(url,
					imageLoader,isSetMemoryCache,filter);
	}

	@Override
	public void loadImage(NetworkImageView imageView, String path, int imageType) {
		viewWidth = imageView.getLayoutParams().width;
		viewHeight = imageView.getLayoutParams().height;
		loadImage(imageView, path, imageType, true, null);
	}

	@Override
	public void setViewsBackGround(View view, String path) {
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		setViewsBackGround(view, path, true);
	}

	@Override
	public void setViewsBackGround(View view, String path, int view_width,
			int view_height, int corner, int strokewidth) {
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		setViewsBackGround(view, path, true, view_width, view_height, corner,strokewidth);
	}

	/**
	 * 按状态设置背景 Button
	 */

	@Override
	public void setViewsBackGround(View view, String normalPath,
			String pressPath, String focusPath) {

		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		
				
		@SuppressWarnings("deprecation")
		StateListDrawable drable = getDrawableByState(view.getContext(),
				normalPath, pressPath, focusPath);
		view.setBackgroundDrawable(drable);

	}

	/**
	 * 获取图片通过路径
	 * 
	 * @param ctx
	 * @param normalPath
	 * @param pressPath
	 * @param focusPath
	 * @return
	 */
	public StateListDrawable getDrawableByState(Context ctx,
			String normalPath, String pressPath, String focusPath) {

		Drawable normalDrable = null;
		Drawable pressDrable = null;
		Drawable focusDrable = null;

		// State images are decoded without being put in the memory cache; a null press or focus
		// path leaves that state out.
		normalDrable = ImageUtil.bitmap2Drawable(getBitmapFromLocal(
				normalPath, ctx, false));
		if (pressPath != null) {
			pressDrable = ImageUtil.bitmap2Drawable(getBitmapFromLocal(pressPath,
					ctx, false));
		}
		if (focusPath != null) {
			focusDrable = ImageUtil.bitmap2Drawable(getBitmapFromLocal(focusPath,
					ctx, false));
		}

		return getDrawableByState(ctx, normalDrable, pressDrable, focusDrable);
	}

	/**
	 * 获取图片的多种状态
	 * 
	 * @param context
	 * @param bg_normal
	 * @param bg_press
	 * @param bg_focus
	 * @return
	 */
	public StateListDrawable getDrawableByState(Context context,
			Drawable bg_normal, Drawable bg_press, Drawable bg_focus) {

		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable picks the first state set matching the view's state, so the specific
		// focused and pressed entries must come before the plain enabled entry.
		if (bg_focus != null) {
			drawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, bg_focus);
		}
		if (bg_press != null) {
			drawable.addState(new int[] { android.R.attr.state_pressed,
					android.R.attr.state_enabled }, bg_press);
		}
		if (bg_focus != null) {
			drawable.addState(new int[] { android.R.attr.state_focused },
					bg_focus);
		}
		if (bg_press != null) {
			drawable.addState(new int[] { android.R.attr.state_pressed },
					bg_press);
		}
		if (bg_normal != null) {
			drawable.addState(new int[] { android.R.attr.state_enabled },
					bg_normal);
		}
		// An empty state set matches every state, so normal is the fallback for disabled or
		// unmatched states.
		drawable.addState(new int[] {}, bg_normal);

		return drawable;
	}

	@Override
	public Bitmap getBitmapFromLocal(String url, Context context,
			boolean isSetMemoryCache) {
		if (Tools.isStrEmpty(url)) {
			return null;
		}
		Bitmap bitmap = null;

		if (url.startsWith("base64://")) {
			byte[] imageByte = Base64.decode(
					url.substring("base64://"
							.length()), Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0,
					imageByte.length);
			return bitmap;
		}
		// The path is resolved through ResourceManager before the http check, so a resource name
		// may resolve to a URL, which is then fetched synchronously at half size.
		url = ResourceManager.getResourcePathFormRes(url);
		if (url.startsWith("http")) {
			return getHttpBitmap(url);
		}

		// A path that is not an existing file is rewritten to an asset path, and that rewritten
		// path is also the cache key.
		if (!FileUtil.isFileExist(url)) {
			url = ResourceManager.convertToAssetPath(url);
			Log.e(TAG, "url:" + url);
		}

		bitmap = memoryCache.getBitmap(url);
		if (bitmap == null) {
			try {
				calculateInSampleSize(url);
				bitmap = getImageBitmap(url);
				if (isSetMemoryCache) {
					if (memoryCache != null && url != null && bitmap != null) {
						memoryCache.putBitmap(url, bitmap);
					}
				}
			} catch (IOException e) {
				// On a read failure the "nofound" drawable is decoded once and cached under the
				// key "wutupian", so later failures reuse the same bitmap.
				bitmap = memoryCache.getBitmap("wutupian");
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(
							context.getResources(),
							ResourceUtil.getDrawableId(context, "nofound"));
					memoryCache.putBitmap("wutupian", bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 获取网络的图片信息 getHttpBitmap();
	 */
	public static Bitmap getHttpBitmap(String url) {
		// A sample size of 2 halves each dimension, e.g. 800x600 decodes as 400x300.
		return getHttpBitmap(url, 2);
	}

	/**
	 * 获取网络的图片信息 getHttpBitmap();
	 */
	public static Bitmap getHttpBitmap(String url, int inSampleSize) {
		Bitmap bitmap = null;
		try {
			URL pictureUrl = new URL(url);
			URLConnection connection;
			connection = pictureUrl.openConnection();
			// Only connecting is limited to 6000 ms; any exception is printed and null is
			// returned.
			connection.setConnectTimeout(6000);
			connection.setDoInput(true);
			connection.setUseCaches(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			Options opts = new Options();
			opts.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 根据路径获取 返回 Bitmap
	 */
	public static Bitmap getImageBitmap(String url) throws IOException {
		Bitmap bitmap;
		// Asset paths are streamed through FileUtil and decoded with default options, so no
		// downsampling applies; an out-of-memory error yields null, and the stream is closed in
		// finally.
		if (url.startsWith("assets://")) {
			InputStream fis = null;
			try {
				fis = FileUtil.getFileInputStream(url);
				Options opts = new Options();

				bitmap = BitmapFactory.decodeStream(fis, null, opts);
				return bitmap;
			} catch (OutOfMemoryError e) {
				Log.d("image","图片加载异常");
			}finally {
				if (fis != null) {
					fis.close();
				}
			}
			return null;
		}

		File file = new File(url);
		// The whole file is read into one heap buffer and decoded from the buffer's backing array.
		RandomAccessFile rfile = new RandomAccessFile(file, "rws");
		FileChannel fc = rfile.getChannel();
		byte[] BufferBytes = new byte[(int) fc.size()];

		// 将文件读取到缓冲区域
		ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
		byte[] bufferArray = buffer.array();
		// 直接操作的缓冲区数组
		int offset = buffer.arrayOffset();
		fc.position(0);
		fc.read(buffer);
		buffer.flip();
		buffer.get(BufferBytes);
		bitmap = Bitmap_process(bufferArray);
		// Downsampling grows by one step until the pixel memory falls below 20 MB; a 4000x3000
		// ARGB_8888 image at sample 1 needs 16000 * 3000 = 48,000,000 bytes, so it decodes again
		// at sample 2, giving 2000x1500 and 12,000,000 bytes. The raised static value stays until
		// calculateInSampleSize runs again.
		while ((bitmap.getRowBytes() * bitmap.getHeight()) >= MAX_IMAGE_MEMARY_SIZE) {
			inSampleSize += 1;
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = Bitmap_process(bufferArray);
		}
		rfile.close();
		return bitmap;
	}

	public static Bitmap Bitmap_process(byte[] BufferBytes) {

		Options options = new Options();
		options.inDither = false;
		// inPurgeable and inInputShareable let BitmapFactory keep purgeable pixel memory that may
		// reference the input array instead of copying it.
		options.inPurgeable = true;
		options.inInputShareable = true;

		options.inTempStorage = new byte[32 * 1024];
		options.inSampleSize = inSampleSize;

		return BitmapFactory.decodeByteArray(BufferBytes, 0,
				BufferBytes.length, options);
	}

	public static void calculateInSampleSize(String bitStream) {
		Options options = new Options();
		// Only the bounds are read, so no pixels are allocated for this pass.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitStream, options);
		float height = options.outHeight;
		float width = options.outWidth;

		// The larger rounded ratio of image to screen wins; on a 1080x1920 screen a 4000x3000
		// image gives round(3.70) = 4 against round(1.56) = 2, so 4.
		if ((Math.round(width / screenWidth)) > Math.round(height
				/ screenHeight)) {
			inSampleSize = Math.round(width / screenWidth);
		} else {
			inSampleSize = Math.round(height / screenHeight);
		}
		// An image smaller than the screen rounds both ratios to 0, e.g. 500x800 on 1080x1920,
		// which is raised to 1 so it decodes at full size.
		inSampleSize = (0 == inSampleSize) ? 1 : inSampleSize;
	}

	@Override
	public Map<String, Bitmap> getMemoryCache() {
		// Returns the cache's snapshot map rather than the live cache.
		if (memoryCache != null) {
			return memoryCache.getSnapshot();
		}
		return null;
	}

	@Override
	public Bitmap getImage(String url) {
		return null;
	}

}
