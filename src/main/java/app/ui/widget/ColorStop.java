/*
 * Holds an index, a colour value and a float position; only the position can change after
 * construction. matches and equals compare all three, the colour null-safely, and clone gives a
 * field-by-field copy.
 */
package app.ui.widget;

import com.android.a.a.g;

public class ColorStop implements Cloneable {
    private int index;
    private g color;
    private float position;

    public ColorStop(int index, g colorValue, float pos) {
        this.index = index;
        this.color = colorValue;
        position = pos;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float pos) {
        position = pos;
    }

    boolean matches(ColorStop colorStop) {
        if (colorStop == null) {
            return false;
        }
        // matches needs a non-negative index on this stop, so a stop with index -1 never matches,
        // not even itself; equals below also accepts -1.
        if (index >= 0 && index == colorStop.index && position == colorStop.position) {
            return (color == null && colorStop.color == null) || (color != null && color.equals(colorStop.color));
        } else {
            return false;
        }
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone does not throw for a Cloneable class, so this branch is not reached; it
            // would give a stop at index 0, position 0.5.
            return new ColorStop(0, g.j, 0.5f);
        }
    }

    public boolean equals(Object obj) {
        if (obj != null && (obj instanceof ColorStop)) {
            ColorStop colorStop = (ColorStop) obj;
            // Positions are compared with ==, so a NaN position never matches and 0.0 equals -0.0.
            if (index >= -1 && index == colorStop.index && position == colorStop.position) {
                return (color == null && colorStop.color == null) || (color != null && color.equals(colorStop.color));
            }
        }
        return false;
    }
}
