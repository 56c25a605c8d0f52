/*
 * Palette entry with type code 2; selecting it changes nothing.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class GdiPalette implements GdiObject
{
	private int[] paletteArray;

	public GdiPalette()
	{

	}

	public GdiPalette(int palVersion, int[] paletteArray)
	{
		// Keeps a cloned array only when palVersion equals both the array length and 236;
		// otherwise paletteArray stays null.
		if(palVersion == paletteArray.length && palVersion == 236)
			this.paletteArray = paletteArray.clone();

	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares paletteArray.
	 */
	public GdiPalette clone()
	{
		try
		{
			return (GdiPalette)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public int getGdiType()
	{
		return 2;
	}

	public int[] getPaletteArray()
	{
		return paletteArray;
	}

	public void selectObject(com.android.a.a.q g, IDCEnvironment ide)
	{

	}

}
