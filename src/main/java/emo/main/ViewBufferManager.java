/*
 * Keeps, for each of several views, two off-screen bitmaps that cache a window of content, so the
 * UI thread only copies pixels while a background HandlerThread does the drawing. draw() blits the
 * front bitmap and, when the visible region leaves the cached window or a full repaint is pending,
 * posts a throttled message. handleMessage() then renders the back bitmap through
 * Callback.drawContentToBuffer, swaps the pair and calls notifyInvalidate. Each bitmap is a
 * wrap-around ring, so after a scroll only the newly exposed bands are redrawn. The manager's
 * monitor and each buffer array's monitor order the work of the two threads.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Handler.Callback so that the worker thread's Handler delivers its messages to
 * handleMessage. The expected sequence is: construct, then setSize and setContentPos, then
 * repeated draw calls (with pause/resume in between as needed), then dispose to stop the thread
 * and free the bitmaps.
 */
public class ViewBufferManager
    implements Handler.Callback
{
    private static final boolean log = false;
    private static final String TAG = "ViewBufferManager";
    /**
     * ARGB_8888 takes four bytes per pixel, so one 1080x1920 bitmap costs 1080*1920*4 = 8,294,400
     * bytes, and every ViewBuffer holds two of them.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int THREAD_PRIORITY = 14;
    /**
     * This is the only message type handled here. draw removes any queued message of this type
     * before posting a new one, so at most one prepare request waits in the queue.
     */
    private static final int MESSAGE_PREPARE_BUFFER = 0x7b;
    /**
     * This is the minimum gap between the end of a buffer repaint (lastPaintTime) and the start of
     * the next one that draw schedules.
     */
    private static final int PAINT_TIME_DURATION = 50;//ms
    private Callback callback;
    private HandlerThread handlerThread;
    private Handler threadHandler;
    /**
     * Indexed by bufferId, with its length fixed by the constructor. setSize and repaintAll ignore
     * ids outside 0..length-1, but draw indexes the array directly.
     */
    private ViewBuffer[] viewBuffers;
    /**
     * Holds the lower bound for the top-left corner of every cached window. It is written by
     * setContentPos and read by prepareBuffer on the worker thread.
     */
    private int[] contentPos = new int[2];
    /**
     * While true, draw returns without painting anything, and handleMessage consumes prepare
     * messages without rendering.
     */
    private boolean paused;
    /**
     * Set to true by the worker for the whole time it is inside prepareBuffer. While it is set,
     * draw removes pending requests and does not post a new one.
     */
    private boolean drawingBuffer;
    /**
     * The worker thread starts right away and lives until dispose. Bitmaps are not allocated here:
     * each BitmapBuffer starts at width and height zero, and allocation happens in draw once
     * bufferCreated reports that a bitmap is missing or too small.
     */
    public ViewBufferManager( Context context, int bufferCount, Callback callback ){
        if( callback == null ) {
            throw new NullPointerException( "callback param can not be null." );
        }
        this.callback = callback;
        handlerThread = new HandlerThread( "view_buffer_thread", THREAD_PRIORITY );
        handlerThread.start();
        threadHandler = new Handler( handlerThread.getLooper(), this );
        viewBuffers = new ViewBuffer[ bufferCount ];
        for( int i = 0; i < bufferCount; i++ ) {
            viewBuffers[ i ] = new ViewBuffer( this, i );
        }
    }

    /**
     * Tests overlap of two half-open rectangles, so rectangles that only share an edge do not
     * count. For example, [0,100) and [100,200) on x fail the check because 100 < 100 is false.
     */
    private static boolean boundsIntersects( int aLeft, int aTop, int aRight, int aBottom,
                                             int bLeft, int bTop, int bRight, int bBottom ){
        return ( ( aLeft < bRight ) && ( bLeft < aRight ) && ( aTop < bBottom ) && ( bTop < aBottom ) );
    }
    /**
     * Holding the manager lock makes dispose wait for any prepare already running in
     * handleMessage. Quitting the looper discards messages that have not been delivered yet.
     * Afterwards handleMessage returns false, because handlerThread is null.
     */
    public void dispose(){
        synchronized( this ) {
            if( handlerThread != null ) {
                handlerThread.quit();
                handlerThread = null;
            }
            threadHandler = null;
            callback = null;
            if( viewBuffers != null ) {
                for( ViewBuffer buffer : viewBuffers ) {
                    buffer.dispose();
                }
                viewBuffers = null;
            }
        }
    }

    /**
     * Paints the given region of buffer bufferId onto canvas. The region uses the same coordinate
     * space as the buffers' viewOffset. When force is true, or the bitmaps are missing or
     * undersized, the front bitmap is rebuilt synchronously before painting. The call then
     * schedules an asynchronous refresh if the window no longer covers the region.
     */
    public void draw( int bufferId, Canvas canvas, int region_x0, int region_y0, int region_x1, int region_y1, boolean force ){
        if( paused ) {
            return;
        }
        ViewBuffer viewBuffer = viewBuffers[ bufferId ];
        // This synchronous path runs on the calling thread under the manager lock, so it cannot
        // interleave with a worker prepare. Passing moves of 0,0 centres the new window on the
        // region.
        if( !viewBuffer.bufferCreated() || force ) {
            synchronized( this ) {
                viewBuffer.createBuffer();
                // Both bitmaps are flagged, but prepareBuffer clears the flag only on the back
                // one. The other bitmap stays flagged, so needRepaintAll remains true until it too
                // has been through a full repaint.
                viewBuffer.setRepaintAll();
                viewBuffer.prepareBuffer( region_x0, region_y0, region_x1, region_y1, 0, 0 );
                // The bitmap just drawn becomes buffers[0], which is the one drawBufferToView
                // reads.
                viewBuffer.swapBuffer();
            }
        }

        int save = canvas.save();
        // The background fill shows through wherever the cached window does not cover the canvas.
        canvas.drawColor( callback.getBackgroundColor() );
        boolean contains;
        // Holding the buffers array's lock keeps the worker's swapBuffer from replacing the front
        // bitmap while it is being blitted.
        synchronized( viewBuffer.buffers ) {
            contains = viewBuffer.drawBufferToView( canvas, region_x0, region_y0, region_x1, region_y1 );
        }
        canvas.restoreToCount( save );

        // The trackers are fed on every draw, even when nothing is scheduled. They return a
        // non-zero sign only after a steady run of positions, and that sign then biases where
        // prepareBuffer places the next window.
        int moveVerX = viewBuffer.tracker.addPointHor( region_x0 );
        int moveVerY = viewBuffer.tracker.addPointVer( region_y0 );
        // A refresh is scheduled when the front window does not fully contain the region, or when
        // a full repaint is pending and this call did not already force one.
        if( !contains || ( viewBuffer.needRepaintAll() && !force ) ){
            // Dropping the older pending request means the worker always renders the latest
            // region, not a stale one.
            threadHandler.removeMessages( MESSAGE_PREPARE_BUFFER );
            // While the worker is still preparing, nothing is posted, and the pending request was
            // removed just above. A later draw call has to schedule the refresh again.
            if( !drawingBuffer ) {
                int[] drawInfo = new int[]{ bufferId, region_x0, region_y0, region_x1, region_y1, moveVerX, moveVerY };
                Message message = threadHandler.obtainMessage( MESSAGE_PREPARE_BUFFER, drawInfo );
                // Throttles repaints against lastPaintTime. For example, if the last repaint ended
                // 20 ms ago, the message is delayed by 50 - 20 = 30 ms; if it ended 70 ms ago, the
                // message is sent at once.
                long margin = SystemClock.uptimeMillis() - viewBuffer.lastPaintTime;
                if( margin >= PAINT_TIME_DURATION ) {
                    threadHandler.sendMessage( message );
                }else{
                    threadHandler.sendMessageDelayed( message, PAINT_TIME_DURATION - margin );
                }
            }
        }
    }
    @Override
    public boolean handleMessage( Message msg ){
        if( handlerThread == null ) {
            return false;
        }
        if( msg.what != MESSAGE_PREPARE_BUFFER ) {
            return false;
        }
        // While paused, the request is consumed and its region is not kept, so a draw after resume
        // has to post a new one.
        if( paused ) {
            return true;
        }

        // The manager lock keeps dispose, pause and draw's forced rebuild out while the back
        // bitmap is being rendered. The callback null check covers a dispose that finished before
        // this lock was taken.
        synchronized( this ) {
            if( callback != null ) {
                drawingBuffer = true;
                // The payload array is laid out by draw as id, x0, y0, x1, y1, moveX, moveY.
                int[] drawInfo = (int[]) msg.obj;
                final int bid = drawInfo[ 0 ];
                final int region_x0 = drawInfo[ 1 ];
                final int region_y0 = drawInfo[ 2 ];
                final int region_x1 = drawInfo[ 3 ];
                final int region_y1 = drawInfo[ 4 ];
                final int moveVerX = drawInfo[ 5 ];
                final int moveVerY = drawInfo[ 6 ];
                ViewBuffer viewBuffer = viewBuffers[ bid ];
                // Rendering runs outside the buffers lock because the UI thread only reads
                // buffers[0], and this call writes only buffers[1].
                viewBuffer.prepareBuffer( region_x0, region_y0, region_x1, region_y1, moveVerX, moveVerY );
                synchronized( viewBuffer.buffers ) {
                    viewBuffer.swapBuffer();
                }
                // The swap has already happened, so a redraw triggered from here sees the new
                // bitmap.
                callback.notifyInvalidate( bid );
                drawingBuffer = false;
            }
            return true;
        }
    }

    /**
     * Taking the manager lock makes pause wait until any prepare in progress has finished and been
     * swapped in.
     */
    public void pause(){
        if( !paused ) {
            synchronized( this ) {
                paused = true;
            }
        }
    }

    /**
     * Only sets the flags. The real repaint happens when a later draw sees needRepaintAll and
     * posts a prepare request.
     */
    public void repaintAll( int bufferId ){
        if( bufferId < 0 || bufferId >= viewBuffers.length ) {
            return;
        }
        viewBuffers[ bufferId ].setRepaintAll();
    }

    /**
     * Clears the flag without the lock. Requests dropped while paused are not replayed.
     */
    public void resume(){
        paused = false;
    }

    /**
     * Copies exactly two ints, so the array must have at least two entries or arraycopy throws.
     */
    public void setContentPos( int[] contentSize ){
        System.arraycopy( contentSize, 0, contentPos, 0, 2 );
    }

    /**
     * Sets the logical size of both bitmaps without reallocating them. If a bitmap is now too
     * small, bufferCreated turns false and the next draw recreates it.
     */
    public void setSize( int bufferId, int w, int h ){
        if( bufferId < 0 || bufferId >= viewBuffers.length ) {
            return;
        }
        viewBuffers[ bufferId ].setSize( w, h );
    }

    /**
     * Methods are called from both threads. getBackgroundColor is called from draw and from the
     * worker. drawContentToBuffer is called from the worker, or from draw on a forced rebuild.
     * notifyInvalidate is called from the worker after each swap.
     */
    public interface Callback
    {
        Object getSynchronizedObject();

        void notifyInvalidate( int bufferId );

        void drawContentToBuffer( int bufferId, Canvas canvas, int left, int top, int right, int bottom );

        int getBackgroundColor();
    }

    /**
     * One bitmap used as a torus. Content at (viewOffsetX + dx, viewOffsetY + dy) is stored at
     * bitmap pixel ((bitmapOffsetX + dx) mod width, (bitmapOffsetY + dy) mod height). This lets a
     * scroll move the offsets instead of copying pixels.
     */
    private static class BitmapBuffer
    {
        private final int id;
        private Bitmap bitmap;
        private Canvas canvas;
        /**
         * Content coordinates of the top-left corner of the cached window; the window spans width
         * by height from here.
         */
        private int viewOffsetX;
        private int viewOffsetY;
        /**
         * Bitmap pixel that holds the content at viewOffset. prepareBuffer's wrap steps keep it in
         * [0, width) and [0, height).
         */
        private int bitmapOffsetX;
        private int bitmapOffsetY;
        private int width;
        private int height;
        /**
         * Guarded by this object's monitor in setRepaintAll and prepareBuffer. When set, the next
         * prepare ignores the old contents and redraws everything.
         */
        private boolean repaintAll;

        BitmapBuffer( int bufId ){
            id = bufId;
        }

        /**
         * Returns true only if the whole region lies inside the cached window. For example, a
         * window at (100,100) of size 500x500 contains [150,150,600,600] but not
         * [150,150,601,600].
         */
        boolean contains( int left, int top, int right, int bottom ){
            return viewOffsetX <= left && viewOffsetY <= top && viewOffsetX + width >= right && viewOffsetY + height >=
                    bottom;
        }

        /**
         * Reuses an existing bitmap that is at least width by height, even if it is larger. A
         * smaller one is recycled and replaced. Returns true only when a new bitmap was allocated.
         */
        public boolean create(){
            if( bitmap != null && ( bitmap.getWidth() < width || bitmap.getHeight() < height ) ) {
                bitmap.recycle();
                bitmap = null;
                canvas = null;
            }
            if( bitmap == null ) {
                bitmap = Bitmap.createBitmap( width, height, BITMAP_CONFIG );
                canvas = new Canvas( bitmap );
                return true;
            }
            return false;
        }

        /**
         * Mirrors create's rule, so created() turns false exactly when create would allocate.
         */
        public boolean created(){
            return bitmap != null && bitmap.getWidth() >= width && bitmap.getHeight() >= height;
        }

        public void dispose(){
            if( bitmap != null ) {
                bitmap.recycle();
                bitmap = null;
            }
            canvas = null;
        }
    }

    /**
     * Keeps the last few positions on each axis so that a scroll direction is reported only when
     * the motion has been steady.
     */
    private static class MoveTracker
    {
        /**
         * This is the number of past positions kept for each axis.
         */
        private static int limit = 3;
        private List<Integer> horTracker = new ArrayList<Integer>();
        private List<Integer> verTracker = new ArrayList<Integer>();

        /**
         * Until the history is full, the value is stored and 0 is returned. After that, the result
         * is the sign of value minus the last value. It is reset to 0 if any stored consecutive
         * pair moved differently, and the oldest entry is dropped. For example, with [10,20,30]
         * and value 40, every step rises, so the call returns positive and the history becomes
         * [20,30,40]. With [10,30,20] and value 25, the call returns 0, because 30 to 20 fell.
         */
        private static int addPoint( List<Integer> tracker, int value ){
            int dirX = 0;
            if( tracker.size() < limit ) {
                tracker.add( value );
            } else {
                dirX = Integer.compare( value, tracker.get( tracker.size() - 1 ) );
                for( int i = tracker.size() - 1; i > 0; i-- ) {
                    int prev = Integer.compare( tracker.get( i ), tracker.get( i - 1 ) );
                    // Each consecutive pair must move the same way as the new step; for a zero
                    // step, every pair must be equal.
                    if( dirX > 0 && prev <= 0 || dirX < 0 && prev >= 0 || dirX == 0 && prev != 0 ) {
                        dirX = 0;
                        break;
                    }
                }
                tracker.add( value );
                tracker.remove( 0 );
            }
            return dirX;
        }

        public int addPointHor( int x0 ){
            return addPoint( horTracker, x0 );
        }

        public int addPointVer( int y0 ){
            return addPoint( verTracker, y0 );
        }

        /**
         * Empties both histories, so each axis returns 0 again until it has three stored points.
         */
        public void reset(){
            horTracker.clear();
            verTracker.clear();
        }
    }

    /**
     * A front/back pair for one view. buffers[0] is blitted by the UI thread and buffers[1] is
     * rendered by prepareBuffer, then swapBuffer exchanges them. The buffers array also serves as
     * the lock for that exchange.
     */
    private static class ViewBuffer
    {
        private final int id;
        private ViewBufferManager manager;
        private MoveTracker tracker = new MoveTracker();
        private final BitmapBuffer[] buffers = new BitmapBuffer[ 2 ];
        /**
         * These two Rects are reused on every blit, and each drawBitmap call overwrites them.
         */
        private Rect srcBounds = new Rect();
        private Rect dstBounds = new Rect();
        /**
         * Set at the end of each prepareBuffer; draw uses it for throttling.
         */
        private long lastPaintTime;

        ViewBuffer( ViewBufferManager manager, int id ){
            this.manager = manager;
            this.id = id;
            for( int i = 0; i < buffers.length; i++ ) {
                buffers[ i ] = new BitmapBuffer( i );
            }
        }

        /**
         * Fills the bitmap rectangle of size width by height at bitmap position (offsetX, offsetY)
         * with content whose bounds start at (x, y). It translates and clips the bitmap canvas,
         * paints the background, then hands the content bounds to the callback.
         */
        private void drawContentToBuffer( BitmapBuffer buffer, int width, int height, int x, int y, int offsetX, int
                offsetY ){
            final Canvas canvas = buffer.canvas;
            final int save = canvas.save();
            try {
                final Callback callback = manager.callback;
                if( callback != null ) {
                    canvas.translate( offsetX, offsetY );
                    canvas.clipRect( 0, 0, width, height );
                    canvas.drawColor( callback.getBackgroundColor() );
                    callback.drawContentToBuffer( id, canvas, x, y, x + width, y + height );
                }
            } catch( Exception e ) {
                e.printStackTrace();
            } finally {
                canvas.restoreToCount( save );
            }
        }

        /**
         * Returns true only if both bitmaps exist and are large enough, so a resize affecting
         * either one forces draw's rebuild path.
         */
        boolean bufferCreated(){
            for( BitmapBuffer bitmapBuffer : buffers ) {
                if( !bitmapBuffer.created() ) {
                    return false;
                }
            }
            return true;
        }

        void createBuffer(){
            for( BitmapBuffer buffer : buffers ) {
                buffer.create();
            }
        }

        /**
         * Clears every reference, so any later use of this ViewBuffer fails.
         */
        void dispose(){
            manager = null;
            for( BitmapBuffer buffer : buffers ) {
                if( buffer != null ) {
                    buffer.dispose();
                }
            }
            Arrays.fill( buffers, null );
            tracker = null;
        }

        /**
         * Unwraps the ring into up to four drawBitmap calls, placed in the canvas translated to
         * viewOffset. Bitmap columns from bitmapOffsetX to the right edge land at the left, and
         * columns 0..bitmapOffsetX land at the right, and likewise for rows. The return value
         * tells draw whether the cached window covers the requested region.
         */
        boolean drawBufferToView( Canvas canvas, final int region_x0, final int region_y0, final int region_x1, final int
                region_y1 ){
            BitmapBuffer buffer = buffers[ 0 ];
            canvas.translate( buffer.viewOffsetX, buffer.viewOffsetY );
            srcBounds.left = buffer.bitmapOffsetX;
            srcBounds.top = buffer.bitmapOffsetY;
            srcBounds.right = buffer.width;
            srcBounds.bottom = buffer.height;
            dstBounds.left = 0;
            dstBounds.top = 0;
            dstBounds.right = dstBounds.left + srcBounds.width();
            dstBounds.bottom = dstBounds.top + srcBounds.height();
            // Main quadrant: bitmap [bitmapOffsetX..width) x [bitmapOffsetY..height) goes to the
            // window's top-left, sized (width - bitmapOffsetX) by (height - bitmapOffsetY).
            canvas.drawBitmap( buffer.bitmap, srcBounds, dstBounds, null );
            // Wrapped columns: bitmap x 0..bitmapOffsetX fills the right edge of the window, for
            // the rows that did not wrap.
            if( buffer.bitmapOffsetX > 0 ) {
                srcBounds.left = 0;
                srcBounds.top = buffer.bitmapOffsetY;
                srcBounds.right = buffer.bitmapOffsetX;
                srcBounds.bottom = buffer.height;
                dstBounds.right = buffer.width;
                dstBounds.top = 0;
                dstBounds.left = dstBounds.right - srcBounds.width();
                dstBounds.bottom = dstBounds.top + srcBounds.height();
                canvas.drawBitmap( buffer.bitmap, srcBounds, dstBounds, null );
            }

            // Wrapped rows: bitmap y 0..bitmapOffsetY fills the bottom edge of the window, for the
            // columns that did not wrap.
            if( buffer.bitmapOffsetY > 0 ) {
                srcBounds.left = buffer.bitmapOffsetX;
                srcBounds.top = 0;
                srcBounds.right = buffer.width;
                srcBounds.bottom = buffer.bitmapOffsetY;
                dstBounds.left = 0;
                dstBounds.bottom = buffer.height;
                dstBounds.right = dstBounds.left + srcBounds.width();
                dstBounds.top = dstBounds.bottom - srcBounds.height();
                canvas.drawBitmap( buffer.bitmap, srcBounds, dstBounds, null );
            }

            // Wrapped corner: pixels that wrapped on both axes go to the window's bottom-right.
            if( buffer.bitmapOffsetX > 0 && buffer.bitmapOffsetY > 0 ) {
                srcBounds.left = 0;
                srcBounds.top = 0;
                srcBounds.right = buffer.bitmapOffsetX;
                srcBounds.bottom = buffer.bitmapOffsetY;
                dstBounds.right = buffer.width;
                dstBounds.bottom = buffer.height;
                dstBounds.left = dstBounds.right - srcBounds.width();
                dstBounds.top = dstBounds.bottom - srcBounds.height();
                canvas.drawBitmap( buffer.bitmap, srcBounds, dstBounds, null );
            }
            // Undoes the translation, so the canvas returns to the same state it had on entry.
            canvas.translate( -buffer.viewOffsetX, -buffer.viewOffsetY );
            return buffer.contains( region_x0, region_y0, region_x1, region_y1 );
        }

        boolean needRepaintAll(){
            for( BitmapBuffer bitmapBuffer : buffers ) {
                if( bitmapBuffer.repaintAll ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Picks a new window position for the back bitmap from the region and the move signs. It
         * then either repaints the whole bitmap or shifts the ring offsets and repaints only the
         * bands the shift exposed. It ends by storing the new offsets and the paint time.
         */
        void prepareBuffer( final int region_x0, final int region_y0, final int region_x1, final int region_y1,
                            int moveVerX, int moveVerY ){
            final BitmapBuffer buffer = buffers[ 1 ];
            final int bufWidth = buffer.width;
            final int bufHeight = buffer.height;
            final int regionWidth = region_x1 - region_x0;
            final int regionHeight = region_y1 - region_y0;
            final int viewOffsetX = buffer.viewOffsetX;
            final int viewOffsetY = buffer.viewOffsetY;
            final int bitmapOffsetX = buffer.bitmapOffsetX;
            final int bitmapOffsetY = buffer.bitmapOffsetY;
            int newOffsetX, newOffsetY;
            int newX, newY;
            final int panelPosX = manager.contentPos[ 0 ];
            final int panelPosY = manager.contentPos[ 1 ];

            // With a zero move the region is centred in the buffer, with a negative move the spare
            // room goes before it, and with a positive move the spare room goes after it. For
            // example, with bufWidth 1200, region width 400 and x0 1000, newX is 600, 200 or 1000.
            if( moveVerX <= 0 ) {
                newX = region_x0 - ( moveVerX >= 0 ? ( bufWidth - regionWidth ) / 2 : ( bufWidth -
                        regionWidth ) );
            } else {
                newX = region_x0;
            }
            // The window never starts before contentPos on either axis.
            newX = Math.max( panelPosX, newX );
            if( moveVerY <= 0 ) {
                newY = region_y0 - ( moveVerY >= 0 ? ( bufHeight - regionHeight ) / 2 : ( bufHeight -
                        regionHeight ) );
            } else {
                newY = region_y0;
            }
            newY = Math.max( panelPosY, newY );

            //判断新的绘制位置在旧的区域内还是外
            boolean repaintAll = true;
            // Locked so that a concurrent setRepaintAll is either seen here or survives for the
            // next prepare; it is never lost between the test and the clear.
            synchronized( buffer ) {
                if( !buffer.repaintAll && boundsIntersects( newX, newY, newX + bufWidth, newY +
                        bufHeight, viewOffsetX, viewOffsetY, viewOffsetX + bufWidth, viewOffsetY +
                        bufHeight ) ) {
                    repaintAll = false;
                }
                if( repaintAll ) {
                    buffer.repaintAll = false;
                }
            }
            // A full repaint places the window at bitmap offset 0,0, so the ring starts out
            // unwrapped.
            if( repaintAll ) {
                drawContentToBuffer( buffer, bufWidth, bufHeight, newX, newY, 0, 0 );
                newOffsetX = 0;
                newOffsetY = 0;
            } else {
                // 缓冲区为环形位图，只重绘移动后新露出的部分
                int offsetX = newX - viewOffsetX;
                // Reaching this branch means the windows intersect, so |offsetX| < bufWidth and
                // |offsetY| < bufHeight. With bitmapOffset already in range, newOffset lies in
                // (-buf, 2*buf), and one add or subtract of the size per axis brings it back into
                // range.
                int offsetY = newY - viewOffsetY;
                newOffsetX = bitmapOffsetX + offsetX;
                newOffsetY = bitmapOffsetY + offsetY;
                int width, height;
                // Each branch below draws the exposed column band (|offsetX| wide) and row band
                // (|offsetY| high), split wherever they cross the bitmap's right or bottom edge.
                // Each call therefore fills one unwrapped rectangle, and any piece with zero or
                // negative size is skipped.
                if( offsetX < 0 && offsetY >= 0 ) {//向左下移动
                    if( newOffsetX >= 0 ) {
                        if( newOffsetY < bufHeight ) {
                            // Example for this no-wrap case: with buffer 100x100, viewOffset
                            // (50,50), bitmapOffset (40,30) and a move of (-10,+20), newOffset is
                            // (30,50). The four calls fill content x 40..50 at y 120..150 into
                            // bitmap (30,0), x 110..140 at y 150..170 into (0,30), x 40..110 at y
                            // 150..170 into (30,30), and x 40..50 at y 70..120 into (30,50).
                            width = bitmapOffsetX - newOffsetX;
                            height = bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = newOffsetX;
                            height = newOffsetY - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, viewOffsetY + bufHeight, 0, bitmapOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = newOffsetY - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, viewOffsetY + bufHeight, newOffsetX, bitmapOffsetY );
                            }
                            width = bitmapOffsetX - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        } else {
                            // The row offset passed the bottom edge, so it wraps to the top. The
                            // new bottom rows then split between bitmap rows
                            // bitmapOffsetY..bufHeight and 0..newOffsetY.
                            newOffsetY -= bufHeight;
                            width = newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = bufWidth - newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = bitmapOffsetX - newOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                            width = newOffsetX;
                            height = bufHeight - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, viewOffsetY + bufHeight, 0, bitmapOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, viewOffsetY + bufHeight, newOffsetX, bitmapOffsetY );
                            }
                        }
                    } else {
                        // The column offset went below 0, so it wraps to the right side. The newly
                        // exposed left columns are stored at bitmap x newOffsetX..bufWidth and
                        // 0..bitmapOffsetX.
                        newOffsetX += bufWidth;
                        if( newOffsetY < bufHeight ) {
                            width = bitmapOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = bitmapOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = newOffsetX - bitmapOffsetX;
                            height = newOffsetY - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX, viewOffsetY + bufHeight, bitmapOffsetX, bitmapOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        } else {
                            // Both axes wrapped, so both bands split on both axes. This gives five
                            // pieces, including the corner piece at bitmap (0,0).
                            newOffsetY -= bufHeight;
                            width = newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = bufWidth - newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = bitmapOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = newOffsetX;
                            height = bufHeight - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, viewOffsetY + bufHeight, 0, bitmapOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        }
                    }
                } else if( offsetX >= 0 && offsetY < 0 ) {//向右上移动
                    // The column offset grows here and wraps only if it reaches bufWidth. The row
                    // offset shrinks and wraps only if it drops below 0.
                    if( newOffsetX < bufWidth ) {
                        if( newOffsetY >= 0 ) {
                            width = newOffsetX - bitmapOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY + bufHeight - newOffsetY, bitmapOffsetX, 0 );
                            }
                            width = newOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                            width = newOffsetX - bitmapOffsetX;
                            height = bufHeight - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, viewOffsetY, bitmapOffsetX, bitmapOffsetY );
                            }
                        } else {
                            // Row offset went negative, so it wraps to the bottom. The new top
                            // rows occupy bitmap rows newOffsetY..bufHeight and 0..bitmapOffsetY.
                            newOffsetY += bufHeight;
                            width = newOffsetX;
                            height = bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = bufWidth - newOffsetX;
                            height = bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = newOffsetX - bitmapOffsetX;
                            height = newOffsetY - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, viewOffsetY, bitmapOffsetX, bitmapOffsetY );
                            }
                            width = newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        }
                    } else {
                        // Column offset passed the right edge, so it wraps to the left. The new
                        // right-hand columns occupy bitmap x bitmapOffsetX..bufWidth and
                        // 0..newOffsetX.
                        newOffsetX -= bufWidth;
                        if( newOffsetY >= 0 ) {
                            width = newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = bitmapOffsetX - newOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                            width = bufWidth - bitmapOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY + bufHeight - newOffsetY, bitmapOffsetX, 0 );
                            }
                            width = bufWidth - bitmapOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY, bitmapOffsetX, newOffsetY );
                            }
                        } else {
                            newOffsetY += bufHeight;
                            width = newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = bufWidth - bitmapOffsetX;
                            height = newOffsetY - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, viewOffsetY, bitmapOffsetX, bitmapOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        }
                    }
                } else if( offsetX < 0 && offsetY < 0 ) {//向左上移动
                    // Both offsets shrink here, so each axis wraps only by going below 0, and then
                    // it is moved up by the buffer size.
                    if( newOffsetX >= 0 ) {
                        if( newOffsetY >= 0 ) {
                            width = bitmapOffsetX - newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = newOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                            width = bitmapOffsetX - newOffsetX;
                            height = bufHeight - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, viewOffsetY, newOffsetX, bitmapOffsetY );
                            }
                        } else {
                            newOffsetY += bufHeight;
                            width = newOffsetX;
                            height = bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = bufWidth - newOffsetX;
                            height = bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = bitmapOffsetX - newOffsetX;
                            height = newOffsetY - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, viewOffsetY, newOffsetX, bitmapOffsetY );
                            }
                            width = newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        }
                    } else {
                        // The column offset went below 0 and wraps by +bufWidth. The row band is
                        // still checked separately for its own wrap.
                        newOffsetX += bufWidth;
                        if( newOffsetY >= 0 ) {
                            width = bitmapOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = bitmapOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = newOffsetX - bitmapOffsetX;
                            height = bitmapOffsetY - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, viewOffsetX, newY, bitmapOffsetX, newOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        } else {
                            newOffsetY += bufHeight;
                            width = newOffsetX;
                            height = bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                            }
                            width = bitmapOffsetX;
                            height = newOffsetY - bitmapOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, viewOffsetY, 0, bitmapOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                            }
                            width = newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                            }
                            width = bufWidth - newOffsetX;
                            height = bufHeight - newOffsetY;
                            if( width > 0 && height > 0 ) {
                                drawContentToBuffer( buffer, width, height, newX, newY, newOffsetX, newOffsetY );
                            }
                        }
                    }
                } else if( newOffsetX >= bufWidth ) {//向右下移动
                    newOffsetX -= bufWidth;
                    if( newOffsetY < bufHeight ) {
                        width = newOffsetX;
                        height = newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                        }
                        width = newOffsetX;
                        height = bufHeight - newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                        }
                        width = bitmapOffsetX - newOffsetX;
                        height = newOffsetY - bitmapOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, newX, viewOffsetY + bufHeight, newOffsetX, bitmapOffsetY );
                        }
                        width = bufWidth - bitmapOffsetX;
                        height = newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY + bufHeight - newOffsetY, bitmapOffsetX, 0 );
                        }
                        width = bufWidth - bitmapOffsetX;
                        height = bufHeight - newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY, bitmapOffsetX, newOffsetY );
                        }
                    } else {
                        newOffsetY -= bufHeight;
                        width = newOffsetX;
                        height = newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                        }
                        width = bufWidth - newOffsetX;
                        height = newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                        }
                        width = newOffsetX;
                        height = bufHeight - newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY, 0, newOffsetY );
                        }
                        width = bufWidth - bitmapOffsetX;
                        height = bitmapOffsetY - newOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY, bitmapOffsetX, newOffsetY );
                        }
                        width = bufWidth - newOffsetX;
                        height = bufHeight - bitmapOffsetY;
                        if( width > 0 && height > 0 ) {
                            drawContentToBuffer( buffer, width, height, newX, viewOffsetY + bufHeight, newOffsetX, bitmapOffsetY );
                        }
                    }
                } else if( newOffsetY < bufHeight ) {
                    width = bufWidth - newOffsetX;
                    height = newOffsetY - bitmapOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, newX, viewOffsetY + bufHeight, newOffsetX, bitmapOffsetY );
                    }
                    width = newOffsetX - bitmapOffsetX;
                    height = bufHeight - newOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY, bitmapOffsetX, newOffsetY );
                    }
                    width = newOffsetX - bitmapOffsetX;
                    height = bitmapOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, viewOffsetY + bufHeight - bitmapOffsetY, bitmapOffsetX, 0 );
                    }
                    width = newOffsetX;
                    height = newOffsetY - bitmapOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, viewOffsetY + bufHeight, 0, bitmapOffsetY );
                    }
                } else {
                    // The row offset passed the bottom edge and wraps by -bufHeight, while the
                    // columns stay unwrapped.
                    newOffsetY -= bufHeight;
                    width = newOffsetX;
                    height = newOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, newY + bufHeight - newOffsetY, 0, 0 );
                    }
                    width = bufWidth - newOffsetX;
                    height = newOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, newX, newY + bufHeight - newOffsetY, newOffsetX, 0 );
                    }
                    width = newOffsetX - bitmapOffsetX;
                    height = bitmapOffsetY - newOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, viewOffsetX + bufWidth, newY, bitmapOffsetX, newOffsetY );
                    }
                    width = newOffsetX;
                    height = bufHeight - bitmapOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, newX + bufWidth - newOffsetX, viewOffsetY + bufHeight, 0, bitmapOffsetY );
                    }
                    width = bufWidth - newOffsetX;
                    height = bufHeight - bitmapOffsetY;
                    if( width > 0 && height > 0 ) {
                        drawContentToBuffer( buffer, width, height, newX, viewOffsetY + bufHeight, newOffsetX, bitmapOffsetY );
                    }
                }
            }
            // The new window and ring offsets take effect only here, after all drawing.
            // drawBufferToView reads them once this bitmap has been swapped to the front.
            buffer.viewOffsetX = newX;
            buffer.viewOffsetY = newY;
            buffer.bitmapOffsetX = newOffsetX;
            buffer.bitmapOffsetY = newOffsetY;
            // draw throttles the next request by measuring from this point.
            lastPaintTime = SystemClock.uptimeMillis();
        }

        /**
         * Each flag is set under its buffer's own monitor, matching the test-and-clear in
         * prepareBuffer.
         */
        void setRepaintAll(){
            for( BitmapBuffer buffer : buffers ) {
                synchronized( buffer ) {
                    buffer.repaintAll = true;
                }
            }
        }

        /**
         * Both bitmaps always share one logical size, which prepareBuffer and drawBufferToView
         * rely on when mapping one window onto the other.
         */
        void setSize( int w, int h ){
            for( BitmapBuffer buffer : buffers ) {
                buffer.width = w;
                buffer.height = h;
            }
        }

        /**
         * Callers hold the buffers lock (the worker) or the manager lock (draw's rebuild), so the
         * UI thread's blit never sees a half-finished exchange.
         */
        void swapBuffer(){
            BitmapBuffer buffer = buffers[ 0 ];
            buffers[ 0 ] = buffers[ 1 ];
            buffers[ 1 ] = buffer;
        }
    }
}
