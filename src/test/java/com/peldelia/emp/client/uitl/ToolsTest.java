package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.peldelia.emp.client.manager.GlobalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every widget's colours and sizes come from page attributes: colour strings become ARGB ints and
 * page units become pixels scaled so that the 360-unit-wide base page fills the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class ToolsTest {

    @Test
    public void colourStringsBecomeArgb() {
        assertEquals(0xFFFF00AA, Tools.parseColor("#f0a"));
        assertEquals(0xFF336699, Tools.parseColor(" #336699 "));
        assertEquals(0x80FF0000, Tools.parseColor("#80ff0000"));
    }

    @Test
    public void pageUnitsScaleWithTheScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        // As at start-up: a 800x1600 px screen at density 2 is 400x800 dp; the base page is
        // 360 x 360*1600/800 = 720, so the scale is min(400/360, 800/720) = 10/9.
        float baseDpY = 360f * 1600 / 800;
        GlobalManager.dpProportion = Tools.calculateDpProportion(ctx, 360f, baseDpY);
        assertEquals(10f / 9f, GlobalManager.dpProportion, 1e-5f);
        // 12 * 2 * 10/9 = 26.67 rounds to 27; -1 (fill the parent) is kept as it is.
        assertEquals(27, Tools.dip2px(ctx, "12px"));
        assertEquals(27, Tools.dip2px(ctx, "12"));
        assertEquals(-1, Tools.dip2px(ctx, "-1"));
        // 27 / 2 / (10/9) = 12.15 rounds to 12.
        assertEquals(12, Tools.px2dip(ctx, 27));
        GlobalManager.dpProportion = 0;
    }
}
