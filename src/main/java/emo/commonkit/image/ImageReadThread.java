/*
 * Runs one background Looper thread that loads images and then asks the current view to redraw.
 * The constructor starts the thread, run creates the Handler, and getHandler sleeps in 100 ms
 * steps until that Handler exists. Message 1 calls ImageKit.getImage. Message 3 returns at once on
 * an ImageLib hit; otherwise it decodes through PictureService and stores the result. Both then
 * post message 2, which refreshes only while sum is at most 1, so among overlapping loads only the
 * last completion redraws.
 */
package emo.commonkit.image;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.a.a.e.e;

import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.system.ErrorLog;
import app.wp.control.EWord;

/**
 * 图片读取线程
 * 
 */
public class ImageReadThread extends Thread {
	public class Params {
		public String srcPath;
		public int width;
		public int height;
		public int scanType;
		public boolean noAlpha;

		public PictureService picService;
		public int picHashCode;
		public double[] crop;
		public boolean isPreview;
		public ImageLib lib;
	}

	private static ImageReadThread instance; // 本类单例对象
	private Handler handler; // 线程消息对象
	private Looper loop; // 循环对象
	/**
	 * 正在执行的任务数目
	 */
	private int sum;

	private ImageReadThread() {
		setName("ImageReadThread");
		// Starting here means run may not have created the handler yet when getInstance returns,
		// which is why getHandler waits.
		start();
	}

	public static ImageReadThread getInstance() {
		if (instance == null) {
			instance = new ImageReadThread();
		}
		return instance;

	}

	public void dispose() {
		if (loop != null) {
			loop.quit();
			loop = null;
		}
		handler = null;
		instance = null;
	}

	public Handler getHandler() {
		while (handler == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				ErrorLog.logException(e);
			}
		}
		return handler;
	}

	public void run() {
		Looper.prepare(); // 创建消息循环队列
		loop = Looper.myLooper();
		handler = new Handler(loop) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:  // 读取图片
					sum++;
					Params param = (Params) msg.obj;
					ImageKit.getImage(param.srcPath, false, param.width,
							param.height, -1, false,null);
					break;

				case 2: // 刷新
                    if (sum <= 1){
                        MainApp m = MainApp.getInstance();
                        if (m == null) {
                            return;
                        }
                        ApplicationPane ap = m.getApplicationPane();
                        if (ap == null) {
                            return;
                        }
                        View v = ap.getView();
                        if (v instanceof EWord) {
                            ((EWord) v).refresh();
                        } else if (v != null) {
                            v.postInvalidate();
                        }
                    }
					sum--;
					return;

				case 3:
					Params param2 = (Params) msg.obj;
					com.android.a.a.e.e im = null;
					// A cache hit returns without counting a task or posting a refresh.
					if (param2.lib != null) {
						im = param2.lib.getImage(param2.srcPath, param2.width,
								param2.height, param2.picHashCode,
								param2.isPreview ? 2 : 1);
					}
					if (im != null) {
						return;
					}
					++sum;
					// The PictureService mode is 1 for preview and 0 otherwise.
					im = param2.picService.getImage(param2.srcPath,
							param2.width, param2.height, param2.isPreview ? 1
									: 0, param2.crop);
					if (im != null) {
						if (param2.lib != null) {
							param2.lib.putImage(param2.srcPath, param2.width,
									param2.height, im, param2.picHashCode,
									param2.isPreview ? 2 : 1);
						}
					}
					break;

				default:
					return;
				}
				// Posted to this same thread, so the refresh runs after the current message and
				// after any messages already queued.
				this.sendMessage(handler.obtainMessage(2)); // 通知画布刷新
			}
		};
		Looper.loop(); // 进入消息循环
	}
}
