/*
 * Drives an AudioPlay object through the EmpBridge the way a page script does. Two media URLs are
 * registered with Robolectric's shadow media player under different durations. The first sound is
 * started and stopped, then the second is started. The duration the object reports tells which
 * source is loaded, and its state must be running.
 */
package com.peldelia.emp.client.baseauth;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** A page that stops one sound and then starts another hears the one it asked for. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {

    /**
     * Neither URL is fetched; the shadow player answers from the media info registered for it.
     */
    private static final String FIRST = "http://media.example/first.mp3";
    private static final String SECOND = "http://media.example/second.mp3";

    private static String start(EmpBridge bridge, String url) {
        JSONObject v = new JSONObject();
        v.put("url", url);
        v.put("isLooping", false);
        // The value is itself a JSON string inside the call JSON, with looping turned off.
        String r = bridge.fireModelMethod("audio", call("start", v.toJSONString()));
        // Idling 100 ms of main looper time lets the shadow player's posted callbacks run before
        // the result is returned.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return r;
    }

    private static String read(EmpBridge bridge, String method) {
        // The bridge answers with JSON whose "data" field holds the value, returned here as a
        // string.
        return JSONObject.parseObject(bridge.fireModelMethod("audio", call(method, null))).getString("data");
    }

    @Test
    public void startingAnotherSoundAfterStopPlaysThatSound() throws Exception {
        // Durations of 1000 and 2000 ms, with no preparation delay, make the two sources tell
        // apart through getDuration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SECOND), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.createObject(bridge, "audio", AudioPlay.class.getName(), null);

        start(bridge, FIRST);
        assertEquals("1000", read(bridge, "getDuration"));
        bridge.fireModelMethod("audio", call("stop", null));
        start(bridge, SECOND);
        // the second sound is loaded and playing, not the first one rewound
        assertEquals("2000", read(bridge, "getDuration"));
        // The state is compared as the ordinal of MEDIA_RUNNING, written as a decimal string.
        assertEquals(String.valueOf(AudioPlay.STATE.MEDIA_RUNNING.ordinal()), read(bridge, "getState"));
    }
}
