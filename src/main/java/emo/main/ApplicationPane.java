/*
 * Contract for an application pane that exposes its View, handles and answers integer-coded
 * actions, resizes, unselects and is disposed.
 */
package emo.main;

import android.view.View;

public interface ApplicationPane
{
    public View getView();

    public void actionEvent(int id, Object para);

    public Object getActionValue(int id, Object... para);

    public Object getApplicationInfo(int id, Object para);

    public void dispose();

    public boolean unselect();

    public void resizeView(int width, int height);
}
