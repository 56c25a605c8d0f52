/*
 * Callback that receives a ColorScheme each time an event is delivered.
 */
package emo.api.chart;

import app.doors.ColorScheme;

/**
 * <图表事件监听>
 */
public interface SheetEventListener
{
    void onEvent(ColorScheme scheme);
}
