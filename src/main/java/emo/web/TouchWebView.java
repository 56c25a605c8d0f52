/*
 * A WebView that turns raw touches into down, up, single-tap and double-tap callbacks for one
 * listener, and still passes every event to the WebView's own handling. A down records the time
 * and position. An up is a double tap when it comes within the system double-tap timeout of the
 * previous up. Otherwise a quick press that does not move schedules a delayed single tap, which a
 * later double tap cancels through the shared doubleTapped flag.
 */
package emo.web;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class TouchWebView extends WebView {
    private TouchScreenListener listener;
    private  long downTime;
    private  int downX;
    private  int downY;
    private long lastUpTime;
    private Handler handler = new Handler();
    /**
     * Cleared on each down and set by a double tap; the delayed single-tap runnable reads it to
     * decide whether to fire.
     */
    private boolean doubleTapped = false;
    public TouchWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            doubleTapped = false;
            downTime = System.currentTimeMillis();
            downX = (int)event.getX();
            downY = (int)event.getY();
            if(listener != null) {
                listener.onTouchDown();
            }
        }
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(listener != null) {
                listener.onTouchUp();
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastUpTime < ViewConfiguration.getDoubleTapTimeout()) {
                doubleTapped = true;
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return super.onTouchEvent(event);
            }
            // A single tap needs a press under 300 ms that ends on the same integer pixel where it
            // began. The 350 ms delay gives a second tap time to set doubleTapped and suppress
            // this callback.
            if (currentTime - downTime < 300) {
                if ((int) (event.getX()) == downX && (int) (event.getY()) == downY) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!doubleTapped && listener != null) {
                                listener.onSingleTap();
                            }
                        }
                    }, 350);
                }
            }
            lastUpTime = currentTime;
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchScreenListener(TouchScreenListener l) {
        listener = l;
    }

    public interface TouchScreenListener {
        void onTouchDown();
        void onTouchUp();
        void onSingleTap();
        void onDoubleTap();
    }
}
