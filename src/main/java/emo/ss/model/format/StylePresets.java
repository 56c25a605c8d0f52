/*
 * Holds shared TextStyle presets as static instances. selectStyle maps 1..9 to its preset and any
 * other index to the current defaultStyle.
 */
package emo.ss.model.format;

import emo.style.TextStyle;

public class StylePresets extends TextStyle {

	public static StylePresets defaultStyle = new StylePresets();
	public static StylePresets style1 = new StylePresets();
	public static StylePresets style2 = new StylePresets();
	public static StylePresets style3 = new StylePresets();
	public static StylePresets style4 = new StylePresets();
	public static StylePresets style5 = new StylePresets();
	public static StylePresets style6 = new StylePresets();
	public static StylePresets style7 = new StylePresets();
	public static StylePresets style8 = new StylePresets();
	public static StylePresets style9 = new StylePresets();
	public static StylePresets style10 = new StylePresets();
	public static StylePresets style11 = new StylePresets();

	public static TextStyle selectStyle(int index){
		StylePresets st;
		switch(index){
			case 1:st = style1;break;
			case 2:st = style2;break;
			case 3:st = style3;break;
			case 4:st = style4;break;
			case 5:st = style5;break;
			case 6:st = style6;break;
			case 7:st = style7;break;
			case 8:st = style8;break;
			case 9:st = style9;break;
			default:
				st = defaultStyle;
		}
		// The chosen preset becomes defaultStyle and is reset, so selectStyle(3) followed by
		// selectStyle(0) returns style3 both times.
		defaultStyle = st;
		defaultStyle.resetAll();
		return defaultStyle;
	}

}
