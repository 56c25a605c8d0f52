package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

/**
 * Use to draw string
 * 
 *
 */
public class TextOutRecord extends Record
{
	/** 
	 * The logical x-coordinate of the start of the string.
	 */
	private int outX;
	
	/** 
	 * The logical y-coordinate of the start of the string. The ordinate specifies the 
	 * y-coordinate of the point where drawing is to begin
	 */
	private int outY;
	
	private String defaultEncodingName;
	
	byte[] byteStr;
	
	private int[] charWidth;
	
	/**
	 * initialize the drawText record
	 * @param y the y to start the text
	 * @param x the x to start the text
	 * @param stringValue
	 */
	public TextOutRecord(int y, int x, byte[] stringValue)
	{
		this.outY = y;
		this.outX = x;
		this.byteStr = stringValue;
	}
	
	/**
	 * initialize the drawText record
	 * @param y the y to start the text
	 * @param x the x to start the text
	 * @param stringValue
	 */
	public TextOutRecord(int y, int x, byte[] stringValue, String charSet, int[] charWidth)
	{
		this.outY = y;
		
		this.outX = x;
		
		this.byteStr = stringValue;
		
		this.defaultEncodingName = charSet;
		
		this.charWidth = charWidth;
	}

	@Override
	public void paint(q graphics, DCEnvironment env)
	{
		// The current font must be selected before measuring and drawing.
		GdiFont gdiFnt = env.getCurrentFont();
		
		// The text is sized by the ratio of the viewport d field to the window d field. For
		// example, lfHeight 12 with d values of 600 and 300 gives 24.
		gdiFnt.selectObject(graphics, env);
		
		// font scaled from window to viewport height
		TextUtil.paint(graphics, env, gdiFnt,
				TextUtil.getViewFont(gdiFnt, gdiFnt.getFont(env.getHeight(gdiFnt.getLfHeight())))
						.a((float)(gdiFnt.getLfHeight() * env.getViewport().d) / env.getWindow().d),
				byteStr, defaultEncodingName, charWidth, this.outX, this.outY);
	}
}
