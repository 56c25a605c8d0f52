package emo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The word view scrolls through a ring-buffered bitmap that is only partly repainted on each
 * move; whatever the buffer shows must still be the document content at that place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ViewBufferManagerTest {

    private static final int SIZE = 1000;

    /** A colour unique to each content pixel. */
    private static int color(int x, int y, int salt) {
        return 0xFF000000 | ((x & 255) << 16) | ((y & 255) << 8) | ((x >> 8) << 5 | (y >> 8) << 2 | salt);
    }

    private final Bitmap[] content = new Bitmap[1];
    private final ViewBufferManager manager = new ViewBufferManager(RuntimeEnvironment.getApplication(), 1,
            new ViewBufferManager.Callback() {
                public Object getSynchronizedObject() { return this; }
                public void notifyInvalidate(int bufferId) { }
                public int getBackgroundColor() { return 0xFFFAFAFA; }
                // as EWord draws: the content shifted so that (left, top) lands on the canvas origin
                public void drawContentToBuffer(int bufferId, Canvas canvas, int left, int top, int right, int bottom) {
                    canvas.translate(-left, -top);
                    canvas.drawBitmap(content[0], 0, 0, null);
                    canvas.translate(left, top);
                }
            });
    private final Bitmap view = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);

    private void paintContent(int salt) {
        int[] px = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                px[y * SIZE + x] = color(x, y, salt);
            }
        }
        content[0] = Bitmap.createBitmap(px, SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }

    @After
    public void dispose() {
        manager.dispose();
    }

    /** Draws the region twice, letting the buffer thread refill in between, and checks it. */
    private void showAndCheck(int x, int y, int salt) {
        Looper worker = null;
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if ("view_buffer_thread".equals(l.getThread().getName())) {
                worker = l;
            }
        }
        Canvas canvas = new Canvas(view);
        manager.draw(0, canvas, x, y, x + 200, y + 120, false);
        shadowOf(worker).idleFor(Duration.ofMillis(100));
        view.eraseColor(0);
        manager.draw(0, canvas, x, y, x + 200, y + 120, false);
        for (int j = y; j < y + 120; j += 3) {
            for (int i = x; i < x + 200; i += 3) {
                assertEquals("pixel " + i + "," + j + " of region " + x + "," + y,
                        Integer.toHexString(color(i, j, salt)), Integer.toHexString(view.getPixel(i, j)));
            }
        }
    }

    @Test
    public void scrollingInEveryDirectionShowsTheContentAtTheNewPlace() {
        paintContent(0);
        manager.setContentPos(new int[]{0, 0});
        manager.setSize(0, 300, 200);
        int[][] directions = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        int x = 400, y = 400;
        int step = 0;
        for (int[] d : directions) {
            // several steps one way, so the buffer also leaves its spare room ahead of the move
            for (int n = 0; n < 6; n++, step++) {
                int by = 7 + (step * 37) % 60;
                x = Math.max(0, Math.min(SIZE - 200, x + d[0] * by));
                y = Math.max(0, Math.min(SIZE - 120, y + d[1] * by));
                showAndCheck(x, y, 0);
            }
        }
    }

    @Test
    public void repaintAllShowsChangedContent() {
        paintContent(0);
        manager.setSize(0, 300, 200);
        showAndCheck(100, 100, 0);
        paintContent(1);
        manager.repaintAll(0);
        showAndCheck(110, 105, 1);
    }
}
