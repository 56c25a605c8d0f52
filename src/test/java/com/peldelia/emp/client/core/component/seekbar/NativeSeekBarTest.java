package com.peldelia.emp.client.core.component.seekbar;

import static com.peldelia.emp.client.Pages.find;
import static com.peldelia.emp.client.Pages.model;
import static com.peldelia.emp.client.Pages.props;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.MotionEvent;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The seek bar lets a page pick a number between its minValue and maxValue: the thumb must sit
 * where the value lies on the track, and a touch must give back the value at that point, snapped
 * to the step.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSeekBarTest {

    private EmpBridge bridge;

    private SeekBarView show(String... kv) throws Exception {
        StartUpActivity activity = Pages.start();
        bridge = new EmpBridge(activity);
        Pages.listen(activity, "baronChange");
        activity.createPageOnStart(model("_page", "NativePanel", props("width", "100%", "height", "100%"),
                model("bar", "NativeSeekBar", props(kv))));
        idle();
        return find(activity.getWindow().getDecorView(), SeekBarView.class);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lifts the finger on the thumb at the point a fraction of the way along the track. */
    private String release(SeekBarView bar, float fraction) {
        float x = bar.getThumbView().getRadius() + bar.getLineView().getLineWidth() * fraction;
        Pages.touch(bar.getThumbView(), MotionEvent.ACTION_UP, x, 10);
        idle();
        return Pages.heard(bridge, "baronChange");
    }

    @Test
    public void thumbSitsWhereTheValueLiesBetweenMinAndMax() throws Exception {
        SeekBarView bar = show("width", "220", "thumbRadius", "10", "minValue", "10", "maxValue", "20",
                "progress", "15", "step", "1");
        int r = bar.getThumbView().getRadius();
        int track = bar.getLineView().getLineWidth();
        // 15 is half way from 10 to 20, so the thumb centre is half way along the track.
        assertEquals(r + track / 2, bar.getThumbView().getCurrentX());
        assertEquals("15", bar.getThumbView().getHintText());
        // The right end of the track is maxValue, the left end minValue.
        assertEquals("[15,20]", release(bar, 1f));
        assertEquals(r + track, bar.getThumbView().getCurrentX());
        assertEquals("[20,10]", release(bar, 0f));
        assertEquals(r, bar.getThumbView().getCurrentX());
    }

    @Test
    public void touchIsSnappedToTheNearestStep() throws Exception {
        SeekBarView bar = show("width", "220", "thumbRadius", "10", "minValue", "-10", "maxValue", "90",
                "progress", "0", "step", "25");
        // 0.3 of -10..90 is 20: the steps from -10 around it are 15 and 40, and 20 is nearer 15.
        assertEquals("[0,15]", release(bar, 0.3f));
        assertEquals("15", bar.getThumbView().getHintText());
        // 0.4 is 30, nearer 40.
        assertEquals("[15,40]", release(bar, 0.4f));
    }

    @Test
    public void progressAboveOneHundredIsKeptWhenMaxValueAllowsIt() throws Exception {
        SeekBarView bar = show("width", "220", "thumbRadius", "10", "minValue", "0", "maxValue", "200",
                "progress", "150", "step", "1");
        // 150 lies three quarters of the way from 0 to 200.
        assertEquals("150", bar.getThumbView().getHintText());
        int track = bar.getLineView().getLineWidth();
        assertEquals(bar.getThumbView().getRadius() + track * 3 / 4, bar.getThumbView().getCurrentX());
    }
}
