/*
 * Draws a line from the environment's current position to the stored point, passing both ends
 * through adjustX_ and adjustY_, then moves the current position to that point. Antialiasing is
 * switched on for the draw and set off afterwards.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ac;
import com.android.a.a.af;
import com.android.a.a.d.k;
import com.android.a.a.q;

public class LineToRecord extends Record {

    private int x;
    private int y;

    public LineToRecord(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void paint(com.android.a.a.q g, DCEnvironment env) {
        g.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
        com.android.a.a.ac cp = env.getCurrentPos();
        com.android.a.a.d.k.a pathline = new com.android.a.a.d.k.a(env.adjustX_(cp.x),
                env.adjustY_(cp.y),
                env.adjustX_(x),
                env.adjustY_(y));
        drawShape(pathline, g, env);
        // Stores the unadjusted coordinates, because the next record adjusts the current position
        // itself when it reads it.
        env.moveTo(x, y);
        g.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_OFF);
    }

}
