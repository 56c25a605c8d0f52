/*
 * Static helpers for the movie player views: integer clamping and drawable loading.
 */
package emo.pg.view.movieplayer;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class MovieUtils {

    /**
     * clamp(-5, 0, 100) gives 0 and clamp(250, 0, 100) gives 100.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }


    public static Drawable loadDrawable(Resources resources, int id) {
        return resources.getDrawable(id);
    }

}
