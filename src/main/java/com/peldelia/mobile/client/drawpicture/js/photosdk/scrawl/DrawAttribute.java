/*
 * Names the three pen kinds a scrawl tool can draw with.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl;

/**
 * 涂鸦笔的种类
 */
public class DrawAttribute {

	public enum DrawStatus {
		/** 以笔刷图片连续盖印的水彩笔 */
		PEN_WATER,
		/** 实线笔 */
		PEN_LINE,
		/** 橡皮擦 */
		PEN_ERASER
	}
}
