/*
 * Builds a page holding a 300 by 300 drawing board with no picture and sets its line width and
 * colour through the bridge. It then presses one finger on the board's widget, saves the board and
 * checks one pixel of the saved file.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** A page's drawing board without a picture: the default background, drawn on with the marker pen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeImageGraffitiTest {

    @Test
    public void aBoardWithoutAPictureTakesThePagesPen() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        activity.createPageOnStart(Pages.model("_page", "NativePanel", Pages.props("width", "100%", "height", "100%"),
                Pages.model("board", "NativeImageGraffiti", Pages.props("width", "300", "height", "300"))));
        ShadowLooper.idleMainLooper();
        // Width and colour are both set before the touch, so the mark the press leaves is drawn
        // with them.
        bridge.fireModelMethod("board", call("setLineWidth", "5"));
        bridge.fireModelMethod("board", call("setLineColor", "#0000FF"));
        Pages.touch(((NativeImageGraffiti) activity.getObjects().get("board")).getNativeWidget(), MotionEvent.ACTION_DOWN, 50, 50);
        // The save call returns the path of the written image, which BitmapFactory then decodes
        // straight from disk.
        String saved = bridge.fireModelMethod("board", call("save", null));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(saved).getPixel(56, 50));
    }
}
