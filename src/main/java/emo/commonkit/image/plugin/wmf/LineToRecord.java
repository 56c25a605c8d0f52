package emo.commonkit.image.plugin.wmf;

import com.android.graphics.core.Point2;
import com.android.graphics.core.RenderingHintKeys;
import com.android.graphics.core.geom.ColorOptions;
import com.android.graphics.core.Graphics2;

public class LineToRecord extends Record {

    private int x;
    private int y;

    public LineToRecord(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void paint(Graphics2 g, DCEnvironment env) {
        g.setRenderingHint(RenderingHintKeys.KEY_ANTIALIASING, RenderingHintKeys.VALUE_ANTIALIAS_ON);
        Point2 cp = env.getCurrentPos();
        ColorOptions.Line pathline = new ColorOptions.Line(env.adjustX_(cp.x),
                env.adjustY_(cp.y),
                env.adjustX_(x),
                env.adjustY_(y));
        drawShape(pathline, g, env);
        env.moveTo(x, y);
        g.setRenderingHint(RenderingHintKeys.KEY_ANTIALIASING, RenderingHintKeys.VALUE_ANTIALIAS_OFF);
    }

}
