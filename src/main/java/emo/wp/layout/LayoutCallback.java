/*
 * Declares callbacks for point-to-layout conversion, finding and adding views, a count, a text
 * model and word matching.
 */
package emo.wp.layout;

import emo.simpletext.control.STWord;
import emo.simpletext.model.TextModel;

public interface LayoutCallback 
{
	public float toLayoutValue(float valueInPt);

	public float findView(emo.i.i.layout.LayoutView containerView, int index);

	public int getCount();

	public void addView(emo.i.i.layout.LayoutView view);

	public void setModel(TextModel feature);

	public boolean matchWord(STWord word);

}
