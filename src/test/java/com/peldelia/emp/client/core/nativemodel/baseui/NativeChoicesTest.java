/*
 * Builds a page with one choice widget, either check boxes or a radio group, fires item and value
 * methods on it through the bridge, and then counts or clicks the child views of its native
 * widget. The shared helper shows the widget with two items and then sets the same two items
 * again, so each such test starts from a widget whose items have already been replaced. Change
 * events are caught under the model id followed by the event name.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A page's check boxes and radio buttons: items set again replace the shown ones; a radio choice
 * tells the page the value it left and the one it took, in the page's text color.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeChoicesTest {

    /**
     * Two items; their values 1 and 2 are what removeItem and the change event use.
     */
    static final String ITEMS = "[{\"text\":\"甲\",\"value\":\"1\"},{\"text\":\"乙\",\"value\":\"2\"}]";

    private static ViewGroup showAndSetItemsAgain(String model) throws Exception {
        StartUpActivity activity = Pages.start();
        activity.createPageOnStart(Pages.model("_page", "NativePanel", Pages.props("width", "100%", "height", "100%"),
                Pages.model("choice", model, Pages.props("items", ITEMS))));
        ShadowLooper.idleMainLooper();
        new EmpBridge(activity).fireModelMethod("choice", call("setItems", ITEMS));
        // The widget is fetched from the activity's object map by model id, and its native view is
        // the group whose children are counted.
        return (ViewGroup) ((BaseWidgetModel) activity.getObjects().get("choice")).getNativeWidget();
    }

    @Test
    public void checkBoxesSetAgainAreShownAgain() throws Exception {
        // Two children after setting two items again means the old items were replaced; appending
        // would give four.
        assertEquals(2, showAndSetItemsAgain("NativeCheckBox").getChildCount());
    }

    @Test
    public void radioButtonsSetAgainAreShownAgain() throws Exception {
        assertEquals(2, showAndSetItemsAgain("NativeRadioGroup").getChildCount());
    }

    @Test
    public void anItemRemovedCanBeAddedAgain() throws Exception {
        for (String model : new String[] {"NativeCheckBox", "NativeRadioGroup"}) {
            ViewGroup shown = showAndSetItemsAgain(model);
            // The widget's context is the activity, which is cast back to build a bridge for it.
            EmpBridge bridge = new EmpBridge((StartUpActivity) shown.getContext());
            // Removal is by value, not by text or position.
            bridge.fireModelMethod("choice", call("removeItem", "2"));
            bridge.fireModelMethod("choice", call("addItem", "{\"text\":\"乙\",\"value\":\"2\"}"));
            assertEquals(model, 2, shown.getChildCount());
        }
    }

    @Test
    public void aRadioChoiceTellsThePageTheOldAndNewValueInThePagesColor() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        activity.createPageOnStart(Pages.model("_page", "NativePanel", Pages.props("width", "100%", "height", "100%"),
                Pages.model("choice", "NativeRadioGroup", Pages.props("items", ITEMS, "value", "1", "color", "#FF0000"))));
        ShadowLooper.idleMainLooper();
        Pages.listen(activity, "choiceonChange");
        ViewGroup group = (ViewGroup) ((BaseWidgetModel) activity.getObjects().get("choice")).getNativeWidget();
        RadioButton second = (RadioButton) group.getChildAt(1);
        // The color prop must reach each radio button's text before any click.
        assertEquals(Color.RED, second.getCurrentTextColor());
        second.performClick();
        ShadowLooper.idleMainLooper();
        // The event carries the value that was left first and the value that was taken second.
        assertEquals("[\"1\",\"2\"]", Pages.heard(bridge, "choiceonChange"));
    }
}
