package com.peldelia.emp.client.core.nativemodel.baseui;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's progress bar started on its simulated run climbs by 5 a second and ends full. */
@RunWith(RobolectricTestRunner.class)
public class NativeProgressTest {

    @Test
    public void aStartedRunEndsOnAFullBar() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.listen(activity, "baronChange");
        // Made and driven by the page's script, as Emp's scripts make native objects.
        Pages.createObject(bridge, "bar", "NativeProgress", null);
        bridge.fireModelMethod("bar", call("setProgressBarType", "progressBar"));
        bridge.fireModelMethod("bar", call("setProgress", "90"));
        bridge.fireModelMethod("bar", call("start", null));
        NativeProgress bar = (NativeProgress) activity.getObjects().get("bar");
        // Two ticks a second apart: 90 to 95, then 95 to 100, which ends the run.
        assertTrue("bar filled", Pages.waitFor(() -> "[95,100]".equals(Pages.heard(bridge, "baronChange"))));
        assertEquals("100", bar.getProgress());
    }
}
