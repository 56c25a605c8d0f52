package emo.resource.format;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Resolved once, on first access, like the other resource interfaces.
 */
public interface WatermarkStrings {
	
	public String setWatermark = MainApp.getResourceString(R.string.a0000_SET_WATERMARK);

}
