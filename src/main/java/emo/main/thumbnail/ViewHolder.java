/*
 * Wraps one inflated list-row view together with a cache of its child views, so an adapter can
 * recycle rows. get either inflates a new layout and stores the holder in the root view's tag, or
 * takes the holder back from a recycled view's tag and updates its position. The setters find
 * children through getView, which calls findViewById once per id and then reuses the result. Most
 * setters return the holder for chaining, while the image-by-index setters return the image
 * loader's boolean result.
 */
package emo.main.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.base.R;

public class ViewHolder
{

    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private Context context;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
            int position)
    {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // With attachToRoot false, the parent only supplies layout parameters, and the caller is
        // left to add the returned view.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // setTag
        mConvertView.setTag(this);
        this.context=context;

    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView,
            ViewGroup parent, int layoutId, int position)
    {

        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        }
        else
        {
            // Precondition: convertView must have been created by this class, or its tag is not a
            // ViewHolder and the cast fails.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A recycled row can now show a different item, so the stored position is overwritten
            // on every reuse.
            holder.mPosition = position;
            return holder;
        }

    }

    public View getConvertView()
    {
        return mConvertView;
    }

    public int getPosition()
    {
        return mPosition;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            // A null lookup result is also cached, but SparseArray.get returns null for it, so
            // later calls search the layout again.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type surfaces as a ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm)
    {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }
    public boolean setImageByIndex(int viewId, int index)
    {
        ImageView view = getView(viewId);
        return ImageLoader.getInstance(2, ImageLoader.Type.LIFO).loadImage(index, view);
    }

    public boolean setImageByIndex(int viewId, int index, int type)
    {
        ImageView view = getView(viewId);
        view.setTag(R.id.tag_first, type);
        return ImageLoader.getInstance(2, ImageLoader.Type.LIFO).loadImage(index, view);
    }
    public ViewHolder setImageResource(int viewId, int resId)
    {
        ImageView view = getView(viewId);
        // Unlike the other setters, this one returns null when the id is absent from the layout,
        // so a chained call after it must check for null.
        if(view==null) return null;
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setText(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

}
