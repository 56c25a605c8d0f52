/*
 * Loads page thumbnails and URI images into ImageViews off the main thread and caches them in a
 * memory LruCache keyed by the page index or URI as a string. loadImage tags the view with that
 * key and returns a cached bitmap at once when there is one; otherwise it queues a Runnable
 * through addTask, which sends one message per task to a looper thread. That thread takes one task
 * per message from mTasks, in FIFO or LIFO order, and hands it to the fixed pool. It then blocks
 * on mPoolSemaphore until a running task releases a permit, so pending work stays in mTasks, where
 * ordering and the mMaxTask trim apply. Finished tasks post an ImgBeanHolder to mHandler, which
 * sets the bitmap only if the view's tag still equals the key, so a view reused for another item
 * keeps its newer image.
 */
package emo.main.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysafen.browser.BrowserKit;
import com.syrotro.office.base.R;

import emo.image.ImageUtils;
import emo.main.MainApp;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 图片加载类
 */
public class ImageLoader {

	/**
	 * Lazily created singleton; whichever getInstance overload runs first fixes the thread count
	 * and order, and later arguments are ignored.
	 */
	private static ImageLoader mInstance;
	/**
	 * Upper bound on queued tasks, shared by every instance since it is static; getTask drops the
	 * oldest entries above it.
	 */
	private static int mMaxTask = 10000;

	/**
	 * 图片缓存的核心对象
	 */
	private LruCache<String, Bitmap> mLruCache;
	/**
	 * 线程池
	 */
	private ExecutorService mThreadPool;
	/**
	 * 队列的调度方式
	 */
	private Type mType = Type.LIFO;
	/**
	 * 任务队列
	 */
	private LinkedList<Runnable> mTasks;
	/**
	 * 后台轮询线程
	 */
	private Thread mPoolThread;
	/**
	 * Bound to the looper thread's Looper and assigned from that thread; addTask waits on
	 * mSemaphore until it is set.
	 */
	private Handler mPoolThreadHandler;

	/**
	 * UI Handler
	 */
	private Handler mHandler;

	/**
	 * 初始值为0的信号量，防止mPoolThreadHandler未初始化完成
	 */
	private volatile Semaphore mSemaphore = new Semaphore(0);

	/**
	 * 值为线程数的信号量，限制同时执行的任务数
	 */
	private volatile Semaphore mPoolSemaphore;

	public enum Type {
		FIFO, LIFO
	}

	/**
	 * Double-checked creation with one worker thread and LIFO order, so the most recently
	 * requested views load first.
	 */
	public static ImageLoader getInstance()
	{
		if (mInstance == null)
		{
			synchronized (ImageLoader.class)
			{
				if (mInstance == null)
				{
					mInstance = new ImageLoader(1, Type.LIFO);

					// The cap of 30 is set only when the instance is made through this overload.
					setMaxTask(30);
				}


			}
		}
		return mInstance;
	}

	/**
	 * The arguments matter only if this call creates the instance; after that the existing one is
	 * returned unchanged.
	 */
	public static ImageLoader getInstance(int threadCount, Type type)
	{

		if (mInstance == null)
		{
			synchronized (ImageLoader.class)
			{
				if (mInstance == null)
				{
					mInstance = new ImageLoader(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 初始化
	 *
	 * @param threadCount 使用的线程数
	 */
	private ImageLoader(int threadCount, Type type)
	{
		init(threadCount, type);
	}

	/**
	 * 初始化
	 *
	 * @param threadCount 使用的线程数
	 */
	private void init(int threadCount, Type type)
	{

		// Looper thread that moves tasks from mTasks into mThreadPool, one task per message
		// received.
		mPoolThread = new Thread() {
			@Override
			public void run()
			{
				// Looper.prepare must run before the Handler is constructed, so the handler binds
				// to this thread's queue.
				Looper.prepare();
				mPoolThreadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg)
					{
						// 线程池去取出一个任务进行执行
						Runnable poll = getTask();
						// A message can find the queue empty after clearTask or a trim in getTask;
						// it is then ignored.
						if (poll == null)
							return;

						mThreadPool.execute(poll);
						try
						{
							// Taken after the hand-off: with one thread, the first task takes the
							// only permit, and the next message blocks here until that task
							// releases it.
							mPoolSemaphore.acquire();
						}
						catch (InterruptedException e)
						{
						}
					}

				};
				// 释放一个信号量
				mSemaphore.release();
				// Processes messages until the thread is stopped, as clearCache does.
				Looper.loop();
			}

		};
		mPoolThread.start();

		// 获取应用程序的最大内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Cache limit in bytes, a 32nd of the heap limit; e.g. a 256 MB heap gives an 8 MB cache.
		int cacheMemory = maxMemory / 32;
		mLruCache = new LruCache<String, Bitmap>(cacheMemory / 1)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				// Byte size of the bitmap, matching the byte-based limit; e.g. a 1080×1920 RGB_565
				// bitmap has 2160 row bytes, about 4.1 MB in total.
				return (value.getRowBytes() * value.getHeight());
			}

		};

		// 创建线程池
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		// Permits equal the pool size, pairing with the acquire in the looper handler and the
		// release at the end of each task.
		mPoolSemaphore = new Semaphore(threadCount);
		mTasks = new LinkedList<Runnable>();
		// A null order falls back to LIFO.
		if (type == null)
			type = Type.LIFO;
		mType = type;

	}

	/**
	 * 从任务队列取出一个方法
	 *
	 * @return
	 */
	private synchronized Runnable getTask()
	{
		// Synchronized with addTask, so the list is never changed from two threads at once.
		if (mTasks.size() > 0)
		{
			// Drops from the front, which holds the oldest requests; e.g. 35 queued with a cap of
			// 30 discards the first 5 added.
			while (mTasks.size() > mMaxTask)
			{
				mTasks.removeFirst();
			}

			if (mType == Type.FIFO)
			{
				return mTasks.removeFirst();
			}
			else if (mType == Type.LIFO)
			{
				return mTasks.removeLast();
			}

		}
		return null;
	}

	/**
	 * Takes effect the next time getTask runs; it is static, so it applies to the shared queue
	 * regardless of instance.
	 */
	public static void setMaxTask(int maxTask)
	{
		mMaxTask = maxTask;
	}

	public static int getMaxTask()
	{
		return mMaxTask;
	}

	/**
	 * Carries a finished bitmap, its target view and its key from a worker thread to mHandler.
	 */
	private class ImgBeanHolder {
		Bitmap bitmap;
		ImageView imageView;
		String path;
	}

	/**
	 * 加载图片 根据页索引为imageview设置图片
	 *
	 * @param index 图片索引
	 * @param imageView
	 */
	public boolean loadImage(final int index, ImageView imageView)
	{
		// set tag
		imageView.setTag(String.valueOf(index));

		// The no-argument Handler binds to the calling thread's Looper, so the first loadImage
		// call decides which thread applies the bitmaps.
		if (mHandler == null)
		{
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
					ImageView imageView = holder.imageView;
					Bitmap bitmap = holder.bitmap;
					String path = holder.path;

					// Skips views whose tag was replaced by a newer loadImage call while this task
					// ran.
					if (imageView.getTag().toString().equals(path))
					{
						imageView.setImageBitmap(bitmap);
					}
				}
			};
		}

		// 先从缓存获取图片
		Bitmap bm = getBitmapFromLruCache(String.valueOf(index));
		if (bm != null)
		{
			imageView.setImageBitmap(bm);
			return true;
		}
		else
		{
			// 加入任务
			System.out.println("loadImage " + index);
			// Renders the page through BrowserKit in a pool thread and caches the result under the
			// index.
			addTask(new Runnable() {
				@Override
				public void run()
				{
					try {


						// Measured once from the first task's view and reused for every later page
						// and URI.
						if (imageSize == null) {
							imageSize = getImageViewWidth(imageView);
						}


						// Returns early when the app or its BrowserKit is not available.
						if (MainApp.getInstance() == null || MainApp.getInstance().getBrowserKit() == null) {
							return;
						}
						// 保存导读图结果
						BrowserKit browserKit = MainApp.getInstance().getBrowserKit();
						int imageWidth = imageSize.width;
						int imageHeight = imageSize.height;
						int pageWidth;
						int pageHeight;
						pageWidth = browserKit.getPageWidth();
						pageHeight = browserKit.getPageHeight();

						// Scales the view size to the page ratio; e.g. view 200×300 with page
						// 600×800 gives height 200*800/600 = 266, and view height 300 with page
						// 800×600 gives width 300*800/600 = 400.
						if (pageWidth <= pageHeight) {
							// 竖图
							imageHeight = imageWidth * pageHeight / pageWidth;
						} else {
							// 横图
							imageWidth = imageHeight * pageWidth / pageHeight;
						}

						//狭长页面
						Bitmap bitmap;
						// For app type 1 with a landscape page, the render target is exactly the
						// view size instead of the scaled size.
						if (pageWidth > pageHeight && MainApp.getInstance().getAppType() == 1) {
							bitmap = Bitmap.createBitmap(imageSize.width, imageSize.height, Bitmap.Config.RGB_565);

						} else
							bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);

						if (MainApp.getInstance().getAppType() == 2)
							browserKit.drawPgPage(bitmap, index);

						int type = 1;
						// For app type 1, the view's tag_first tag, parsed as an int, picks the
						// output width below; it defaults to 1.
						if (MainApp.getInstance().getAppType() == 1) {
							if (imageView.getTag(R.id.tag_first) != null) {
								type = Integer.parseInt(imageView.getTag(R.id.tag_first).toString());
							}

							browserKit.drawWpPage(bitmap, index);
						}

						Bitmap bitmap1 = null;
						if (MainApp.getInstance().getAppType() == 1 && type == 0) {
							// Type 0 width is imageHeight squared over the view width; e.g.
							// 266*266/200 = 353.
							bitmap1 = Bitmap.createBitmap(imageHeight * imageHeight / imageSize.width, imageHeight, Bitmap.Config.ARGB_8888);
						} else {
							bitmap1 = Bitmap.createBitmap(imageSize.width, imageHeight, Bitmap.Config.ARGB_8888);
						}

						if (MainApp.getInstance().getAppType() == 0) {

							// For app type 0, the map pairs the tag_first string with the
							// tag_second Object[], and drawSSpage returns the bitmap that is used
							// from then on.
							HashMap maps = new HashMap<>();
							maps.put(imageView.getTag(R.id.tag_first).toString(), (Object[]) imageView.getTag(R.id.tag_second));
							bitmap = browserKit.drawSSpage(bitmap, index, maps);

						}

						Canvas canvas1 = new Canvas(bitmap1);


						// Portrait pages, and landscape pages in app type 1, are drawn at the
						// origin; other landscape pages are centred by shifting left half the
						// overflow, e.g. (400-200)/2 = 100 pixels.
						if (pageWidth <= pageHeight  ||
								(pageWidth > pageHeight && MainApp.getInstance().getAppType() == 1)
								) {

							canvas1.drawBitmap(bitmap, 0, 0, null);
						} else if (MainApp.getInstance().getAppType() != 0) {
							canvas1.drawBitmap(bitmap, -(imageWidth - imageSize.width) / 2, 0, null);
						}

						// Detaches the canvas from bitmap1 before bitmap1 is cached and shown.
						canvas1.setBitmap(null);
						// App type 0 caches the drawSSpage result; the other types cache the
						// composed bitmap1 and recycle the intermediate page bitmap, which nothing
						// else holds.
						if (MainApp.getInstance().getAppType() == 0){
							addBitmapToLruCache(String.valueOf(index), bitmap);
						}else {
							addBitmapToLruCache(String.valueOf(index), bitmap1);
							bitmap.recycle();
						}




						ImgBeanHolder holder = new ImgBeanHolder();

						// Reads back from the cache, so if another task cached this key first,
						// that bitmap is shown.
						holder.bitmap = getBitmapFromLruCache(String.valueOf(index));
						// For app types 0 and 1, a cache miss (e.g. an entry larger than the whole
						// cache, which LruCache evicts at once) falls back to the bitmap just
						// made.
						if (holder.bitmap == null && MainApp.getInstance().getAppType() == 0) {
							holder.bitmap = bitmap;
						}



						if (holder.bitmap == null && MainApp.getInstance().getAppType() == 1) {
							holder.bitmap = bitmap1;
						}

						holder.imageView = imageView;
						holder.path = String.valueOf(index);
						Message message = Message.obtain();
						message.obj = holder;
						mHandler.sendMessage(message);
						// Returns the permit so the looper thread can hand off the next queued
						// task.
						mPoolSemaphore.release();
					}catch (Exception e)
					{
						Log.e("e","exception"+e.toString());
					}
				}

			});

			return true;
		}
	}

	public boolean loadImage(final Uri uri, ImageView imageView){
		// set tag
		imageView.setTag(String.valueOf(uri));

		if (mHandler == null)
		{
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
					ImageView imageView = holder.imageView;
					Bitmap bitmap = holder.bitmap;
					String path = holder.path;

					if (imageView.getTag().toString().equals(path))
					{
						imageView.setImageBitmap(bitmap);
					}
				}
			};
		}

		// 先从缓存获取图片
		Bitmap bm = getBitmapFromLruCache(String.valueOf(uri));
		if (bm != null)
		{
			imageView.setImageBitmap(bm);
			return true;
		}
		else
		{
			// 加入任务

			addTask(new Runnable() {
				@Override
				public void run()
				{
					try{
					if(imageSize == null) {
						imageSize = getImageViewWidth(imageView);
					}
					ImgBeanHolder holder = new ImgBeanHolder();

					// Checks the cache again because an earlier queued task may already have
					// decoded the same URI, and decodes again if that bitmap was recycled.
					holder.bitmap = getBitmapFromLruCache(String.valueOf(uri));
					if (holder.bitmap == null || holder.bitmap.isRecycled())
					{
						// Decoded through ImageUtils.loadScaledBitmap; a null result is not cached
						// (see addBitmapToLruCache).
						Bitmap bm = ImageUtils.loadScaledBitmap(imageView.getContext(),uri);
						holder.bitmap = bm;
						addBitmapToLruCache(String.valueOf(uri), holder.bitmap);
					}

					holder.imageView = imageView;
					holder.path = String.valueOf(uri);
					Message message = Message.obtain();
					message.obj = holder;
					mHandler.sendMessage(message);

					// Returns the permit taken by the looper thread for this task.
					mPoolSemaphore.release();
				}catch (Exception e)
					{
						Log.e("e","exception"+e.toString());
					}


				}
			});
			return true;
		}
	}


	/**
	 * 添加一个任务
	 *
	 * @param runnable
	 */
	private synchronized void addTask(Runnable runnable)
	{
		// Synchronized, so concurrent callers wait one at a time; only a caller that finds the
		// handler still null waits for the single permit the looper thread releases.
		try
		{
			// 请求一个信号量，这里如果mPoolThreadHandler为null则阻塞，等待后台轮询线程发送信号量
			if (mPoolThreadHandler == null)
				mSemaphore.acquire();
		}
		catch (InterruptedException e)
		{
		}

		mTasks.add(runnable);

		// One message per task, so the looper handler polls exactly one task for each addTask
		// call.
		mPoolThreadHandler.sendEmptyMessage(0x110);

	}

	/**
	 * 根据view返回一个期望的宽和高
	 *
	 * @param imageView
	 * @return
	 */
	private ImageSize getImageViewWidth(ImageView imageView)
	{
		ImageSize imageSize = new ImageSize();
		final DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
		final ViewGroup.LayoutParams params = imageView.getLayoutParams();

		// WRAP_CONTENT counts as 0, and MATCH_PARENT is negative, so both fall through to the
		// maximum width and then to the screen width.
		int width = params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : params.width; // Get
		// layout
		// width
		if (width <= 0)
			width = params.width; // Get layout width parameter
		if (width <= 0)
			width = getImageViewFieldValue(imageView, "mMaxWidth"); // Check
		// maxWidth
		// parameter
		if (width <= 0) {
			width = displayMetrics.widthPixels;
		}
		// Same fallback order as the width: layout height, then the maximum height, then the
		// screen height.
		int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : params.height; // Get
		// layout
		// height
		if (height <= 0)
			height = params.height; // Get layout height parameter
		if (height <= 0)
			height = getImageViewFieldValue(imageView, "mMaxHeight"); // Check
		// maxHeight
		// parameter
		if (height <= 0) {
			height = displayMetrics.heightPixels;
		}
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;

	}

	private class ImageSize {
		int width;
		int height;
	}

	/**
	 * Reads a private int field declared on ImageView by reflection; returns 0 if the field is
	 * missing or unreadable, or its value is not positive, and excludes Integer.MAX_VALUE, so an
	 * unlimited maximum falls through to the screen size.
	 */
	private static int getImageViewFieldValue(Object object, String fieldName)
	{
		int value = 0;
		try
		{
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE)
			{
				value = fieldValue;
			}
		}
		catch (Exception e)
		{
		}
		return value;
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 */
	private Bitmap getBitmapFromLruCache(String key)
	{
		return mLruCache.get(key);
	}

	/**
	 * 往LruCache中添加一张图片
	 *
	 * @param key
	 * @param bitmap
	 */
	private void addBitmapToLruCache(String key, Bitmap bitmap)
	{
		// Keeps the first bitmap stored under a key and never replaces it; null bitmaps, such as
		// failed decodes, are not stored.
		if (getBitmapFromLruCache(key) == null)
		{
			if (bitmap != null)
				mLruCache.put(key, bitmap);
		}
	}

	/**
	 * 计算inSampleSize，用于压缩图片
	 *
	 * @param options
	 * @param width
	 * @param height
	 * @return
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int width, int height)
	{
		// 源图片的宽度
		int width1 = options.outWidth;
		int height1 = options.outHeight;
		int inSampleSize = 1;

		// Samples only when both source sides exceed the target, using the larger rounded ratio;
		// e.g. 4000×3000 into 1000×1000 gives ratios 4 and 3, so 4.
		if (width1 > width && height1 > height)
		{
			// 计算出实际宽高和目标宽高的比率
			int widthRatio = Math.round((float) width1 / (float) width);
			int heightRatio = Math.round((float) height1 / (float) height);
			inSampleSize = Math.max(widthRatio, heightRatio);
		}
		return inSampleSize;
	}

	/**
	 * 按目标宽高压缩解码文件中的图片
	 *
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	private Bitmap decodeSampledBitmapFromResource(String path, int width, int height)
	{
		// The first decode with inJustDecodeBounds only fills outWidth and outHeight; the second
		// decodes the pixels at the computed sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只读取图片尺寸
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// 清空缓存
	public void clearCache()
	{
		try
		{
			// Stops the looper thread, so no queued task is handed to the pool after this.
			if (mPoolThread != null && mPoolThread.isAlive())
			{
				mPoolThread.stop();
			}
		}
		catch (Exception e)
		{
		}
		if (mLruCache != null)
		{
			// Drops the cache's references without recycling the bitmaps, so views still showing
			// them keep working.
			mLruCache.evictAll();
		}
	}

	// 清空任务队列
	public void clearTask()
	{
		if (mTasks != null)
		{
			// Pending tasks are discarded; their already sent messages then find the queue empty
			// and do nothing.
			mTasks.clear();
		}
	}

	/**
	 * Returns the live cache, so callers can read or evict entries directly.
	 */
	public LruCache<String, Bitmap> getmLruCache()
	{
		return mLruCache;
	}


	/**
	 * Set by the first running task and shared by all later tasks of both loadImage overloads.
	 */
	private ImageSize imageSize;

}
