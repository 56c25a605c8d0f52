/*
 * Lets a component expose the TextView it uses as its title.
 */
package emo.ss.beans.formulabar;

import android.widget.TextView;

public interface Titleable {
	TextView getTitleLabel();
}
