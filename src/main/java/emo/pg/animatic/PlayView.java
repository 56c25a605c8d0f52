package emo.pg.animatic;

import android.content.Context;
import android.view.View;

/**
 * The view a slide show plays on, as AnimaticController holds it: the show's sounds are played
 * with its context.
 */
public class PlayView extends View {
	public PlayView(Context context) {
		super(context);
	}
}
