/*
 * Holds the display state of one shape: level, label, visibility, selection, fill colour and
 * stroke colour. dispose drops both colours.
 */
package emo.style;

import com.android.a.a.g;
import app.doors.Disposable;
import emo.ebeans.ThemeColors;

public class ShapeStyle implements Disposable {
    private int level; // 等级
    private boolean visible;
    private boolean selected;
    private String label;
    private com.android.a.a.g fill;
    
    /**
     * Starts as ThemeColors.dividerColor, so a style never given setStroke still has a line colour
     * until dispose sets it to null.
     */
    private com.android.a.a.g stroke = ThemeColors.dividerColor;

    public ShapeStyle(){}
    
    /**
     * visible and selected start false and fill starts null; the no-argument constructor also
     * leaves level at 0 and label null.
     */
    public ShapeStyle(int level, String label)
    {
        this.level = level;
        this.label = label;
    }
    
    
    /* 将指定颜色填充形状 */
    public void setFill(com.android.a.a.g c)
    {
        this.fill = c;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    
    /* 设置线条颜色 */
    public void setStroke(com.android.a.a.g stroke)
    {
        this.stroke = stroke;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean getVisible()
    {
        return visible;
    }
    
    public boolean getSelected(){
        return selected;
    }
    
    public int getLevel(){
        return level;
    }

    @Override
    public void dispose()
    {
        fill = stroke = null;
    }
    
    public String getLabel(){
        return label;
    }
    
    public com.android.a.a.g getFill(){
        return fill;
    }

    /* 线条颜色 */
    public com.android.a.a.g getStroke()
    {
        return stroke;
    }
}
