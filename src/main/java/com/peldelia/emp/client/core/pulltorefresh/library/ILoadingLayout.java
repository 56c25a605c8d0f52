package com.peldelia.emp.client.core.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that defines the work for the "loading" layout used by
 * pull-to-refresh.
 * 
 */
public interface ILoadingLayout {

	public void setImageShowOrHide(Boolean bl);
	public void setLabelShowOrHide(Boolean bl);
	/**
	 * Set typeface to label
	 *
	 * @param typeface
	 */
	public void setTextTypeface(Typeface typeface);

	/**
	 * Set text to display when the user has released their Pull-to-Refresh.
	 * 
	 * @param releaseLabel Label to set
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
	
	/**
	 * Set text to display when the user has pulled and then released.
	 * 
	 * @param pullLabel - Label to set
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * @param refreshingLabel - Label to set
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);
	/**
	 * Set the drawable used in the loading layout.
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * String to display when the Layout comes 'visible'.
	 * 
	 * @param lastUpdatedLabel
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);
}
