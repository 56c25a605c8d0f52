/*
 * Drawable view of a shape or slide. It paints itself with a scale, scroll offsets, and fill, dash
 * and print settings, gives a preview rectangle and a copy image, and takes the slide it shows as
 * either a permanent or a temporary slide.
 */
package emo.i.view;

import com.android.a.a.ae;
import com.android.a.a.p;
import com.android.a.a.x;

public abstract interface ShapeView  {
    public abstract int getType();
    
    void paint(p g, float scale, float item,float page, float document, float width, int rrr, float scrollx, float scrolly, boolean fill, int dashs, boolean isPrinting);
    public abstract void dispose();
    
    
    public abstract ae getPreviewRect();
    
    public x getCopyImage();

    public void setViewPortSize(int width, int height);
    
    public abstract boolean isLink();

  
    public abstract void setTempSlide(CellState eo);

   

	void setSlide(CellState slide);

}
