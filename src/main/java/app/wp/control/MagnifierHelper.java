/*
 * Shows a loupe popup that floats above a touch point on a target view. One shared instance is
 * kept: getInstance builds it on first use and afterwards only swaps the view it follows, while
 * the magnifier widget and the popup size come from a bitmap decoded once at construction.
 * setPosition filters out small moves before updatePosition turns view coordinates into screen
 * coordinates, points the magnifier at the scrolled content position, and shows or moves the
 * popup. dismiss hides the popup and resets the remembered point.
 */
package app.wp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.syrotro.office.base.R;

import emo.pg.animatic.magnifier.Magnifier;

public class MagnifierHelper extends PopupWindow
{
    protected static MagnifierHelper instance;
    protected Magnifier magnifier;
    protected int width, height;
    protected Context context;
    protected int lastX = -1;
    protected int lastY = -1;
    protected int[] location = new int[2];
    protected View view;

    public MagnifierHelper(View targetView)
    {
        super(targetView.getContext());
        context = targetView.getContext();
        view = targetView;
        initView(context);
    }

    public static MagnifierHelper getInstance(View targetView)
    {
        // The bitmap and magnifier are built with the first view's context; later calls only
        // replace the view used for positioning and targeting.
        if (instance == null)
            instance = new MagnifierHelper(targetView);
        else
            instance.view = targetView;
        return instance;
    }

    private void initView(Context context)
    {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.a0000_magnifier);
        width = bmp.getWidth();
        height = bmp.getHeight();
        this.magnifier = new Magnifier(context, bmp, view);
        setContentView(magnifier);

        setClippingEnabled(false);
        setBackgroundDrawable(null);
    }
    private void updatePosition(int x, int y)
    {
        view.getLocationOnScreen(location);
        final int fx = x - width / 2;
        // Centres the popup horizontally on x and puts its bottom edge 10 pixels above y.
        final int fy = y - height - 10;
        int xLoc = fx + location[0];
        int yLoc = fy + location[1];
        magnifier.updateTarget(view, x + view.getScrollX(), y + view.getScrollY());
        if (!isShowing())
            showAtLocation(view.getRootView(), Gravity.NO_GRAVITY, xLoc, yLoc);
        update(xLoc, yLoc, width, height);
    }

    public float getScale()
    {
        return magnifier.getScale();
    }

    public void setPosition(int x, int y)
    {
        // Moves under 5 pixels on both axes are ignored; e.g. going from (100,200) to (103,204)
        // leaves the popup where it is.
        if (Math.abs(x - lastX) < 5 && Math.abs(y - lastY) < 5)
            return;
        lastX = x;
        lastY = y;
        updatePosition(x, y);
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Resetting to -1 keeps a new session from being filtered against the last point of the
        // previous one.
        lastX = -1;
        lastY = -1;
        view.setDrawingCacheEnabled(false);
    }
}
