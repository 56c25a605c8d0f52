/*
 * Recolours an image by mode. Mode 0 scales a fixed, strongly saturated tint of the base colour by
 * each pixel's luminance. Mode 1 blends from a darkened base colour at black to white. Mode 2,
 * also the default, maps each channel linearly from the base colour to the second colour. The HSL
 * helpers use 0..255 for hue, saturation and lightness. tmpRGB and tmpHSL are shared scratch
 * arrays, and setColor2 forces mode 2, so a later setMode overrides it.
 */
package emo.commonkit.image.effect;

import com.android.a.a.e.e;

public class RecolorFilter extends AbstractBufferedImageOp{
	
	private int mode;
	private int[] tmpHSL = new int[3];
	private int[] tmpRGB = new int[3];
	private int colorR, colorG, colorB;
	private int secondRed, secondGreen, secondBlue;
	
	/**
	 * Saturation is scaled and clamped to 0..255; only on overflow is lightness reworked to 1.06*l
	 * - 15, so 100 becomes 91 and 255 becomes 255.3, rounded to 255 and capped at 254.
	 */
	private int[] getSatModeRGB(int red, int green, int blue, float satScaleFactor, int[] rgb){
		int[] hsl = rgbToHLS(red, green, blue, tmpHSL);
		hsl[1] = (int)(satScaleFactor * hsl[1]);
		if(hsl[1] > 255){
			//本类中的饱和度是从0到255，所以此处作变动
			hsl[1] = 255;
			double lumScale = -0.06;
			hsl[2] = (int)Math.round((double)hsl[2] - ((double)hsl[2] * lumScale + (double)15));
			if(hsl[2] >= 128)
				if(hsl[2] >= 255)
					hsl[2] = 254;
		}
		else if (hsl[1] < 0)
			hsl[1] = 0;

		rgb = hslToRGB(hsl[0],hsl[1],hsl[2],rgb);
		return rgb;
	}
	
	private int[] getShadeRGB(int red, int green, int blue, float shadeScaleFactor, int[] rgb){
		// Each channel is multiplied by factor^0.45; for 0.45 that is about 0.698, turning 200
		// into 139. Only the upper bound is clamped.
		red = (int)(red * Math.pow(shadeScaleFactor, 0.45F));
		green = (int)(green * Math.pow(shadeScaleFactor, 0.45F));
		blue = (int)(blue * Math.pow(shadeScaleFactor, 0.45F));
		int r = red > 255 ? 255 : red;
		int g = green > 255 ? 255 : green;
		int b = blue > 255 ? 255 : blue;
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		return rgb;
	}
	
	private int getTintRGB(int color, float factor){
		// The channel is raised to 1/0.45, blended toward 1 by factor, then raised to 0.45; with
		// factor 0.45, 0 becomes 195 and 255 stays 255.
		return (int)(Math.pow(Math.pow((double)color / 255.0D, 2.2222222222222223D) * (double)factor + (double)(1.0F - factor), 0.45D) * 255.0D + 0.5D);
	}
	
	private int[] hslToRGB(int h, int s, int l, int[] rgb){
		int r;
		int g;
		int b;
		// Zero saturation yields grey at the lightness value.
		if(s == 0){
			r = l * 255 / 255;
			g = r;
			b = r;
		}
		else{
			int temp1 = 0;
			if(l <= 127)
				temp1 = (l * (255 + s) + 127) / 255;
			else
				temp1 = (l + s) - (l * s + 127) / 255;
			// temp1 and temp2 are the two levels hueToRGB ramps between, and the three channels
			// use hue shifted by +85, 0 and -85.
			int temp2 = 2 * l - temp1;
			r = (hueToRGB(temp2, temp1, h + 85) * 255 + 127) / 255;
			g = (hueToRGB(temp2, temp1, h) * 255 + 127) / 255;
			b = (hueToRGB(temp2, temp1, h - 85) * 255 + 127) / 255;
		}
		b = b > 255 ? 255 : b;
		g = g > 255 ? 255 : g;
		r = r > 255 ? 255 : r;
		rgb[0] = r;
		rgb[1] = g;
		rgb[2] = b;
		return rgb;
	}
	
	private int hueToRGB(int m1, int m2, int h){
		// h is wrapped by one 255 step each way. It then rises over 0..42, holds m2 up to 127,
		// falls over 127..170 and holds m1 after; m1 0, m2 200 and h 21 give 100.
		if(h < 0)
			h += 255;
		if(h > 255)
			h -= 255;
		if(h < 42)
			return m1 + (((m2 - m1) * h + 21) / 42);
		if(h < 127)
			return m2;
		if(h >= 170)
			return m1;
		else
			return m1 + (((m2 - m1) * (170 - h) + 21) / 42);
	}
	
	private int[] rgbToHLS(int r, int g, int b, int[] hls){
		int max = Math.max(Math.max(r, g), b);
		int min = Math.min(Math.min(r, g), b);
		int hue = 170;
		int satuation = 0;
		// Lightness is the rounded midpoint of max and min; pure red 255,0,0 gives 128, saturation
		// 255 and hue 0, while greys keep hue 170 and saturation 0.
		int intensity = (((max + min) * 255 + 255) / 510);
		int maxLessMin = max - min;
		if(!(max == min)){
			if(intensity <= 127)
				satuation = (maxLessMin * 255 + ((max + min) / 2)) / (max + min);
			else
				satuation = (maxLessMin * 255 + ((510 - max - min) / 2)) / (510 - max - min);
			int rr = ((max - r) * 42 + (maxLessMin / 2)) / maxLessMin;
			int gg = ((max - g) * 42 + (maxLessMin / 2)) / maxLessMin;
			int bb = ((max - b) * 42 + (maxLessMin / 2)) / maxLessMin;
			if(r == max)
				hue = bb - gg;
			else if(g == max)
				hue = 85 + rr - bb;
			else
				hue = 170 + gg - rr;
			if(hue < 0)
				hue += 255;
			if(hue > 255)
				hue -= 255;
		}
		if(hls == null)
			hls = new int[3];
		hls[0] = hue;
		hls[1] = satuation;
		hls[2] = intensity;
		return hls;
	}
	
	public e filter(e src, e dest){
		int width = src.j();
		int height = src.n();
		if(dest == null)
			 dest = createCompatibleDestImage(src, null);
		// The whole image is read into one array; every mode keeps each pixel's top byte and
		// rebuilds the lower three.
		int[] pixels = new int[width * height];
		getRGB(src, 0, 0, width, height, pixels);
		switch(mode){
		case 0:
			// The tint is computed once per call; the luminance weights sum to 1, so a white pixel
			// keeps the full tint and a black one becomes 0.
			tmpRGB = getSatModeRGB(getTintRGB(colorR,0.45F), getTintRGB(colorG,0.45F), getTintRGB(colorB,0.45F), 4F, tmpRGB);
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					int index = y * width + x;
					int pixel = pixels[index];
					float lum = ((float)(pixel >> 16 & 0xff) * 0.2125F + (float)(pixel >> 8 & 0xff) * 0.7154F + (float)(pixel & 0xff) * 0.072100000000000003F) * 1.0F;
					int red = (int)((float)tmpRGB[0] * lum / 255F);
					int green = (int)((float)tmpRGB[1] * lum / 255F);
					int blue = (int)((float)tmpRGB[2] * lum / 255F);
					pixels[index] = (pixel & 0xff000000 | red << 16 | green << 8) | blue;
				}
			}
			break;
		case 1:
			tmpRGB = getShadeRGB(colorR, colorG, colorB, 0.45F, tmpRGB);
			tmpRGB = getSatModeRGB(tmpRGB[0], tmpRGB[1], tmpRGB[2], 1.35F, tmpRGB);
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					int index = y * width + x;
					int pixel = pixels[index];
					float lum = (float)(pixel >> 16 & 0xff) * 0.2125F + (float)(pixel >> 8 & 0xff) * 0.7154F + (float)(pixel & 0xff) * 0.072100000000000003F;
					// Luminance 0 gives the shaded colour and 255 gives white.
					int red = (int)((float)(255F - (float)tmpRGB[0]) * lum / 255F + (float)tmpRGB[0]);
					int green = (int)((float)(255F - (float)tmpRGB[1]) * lum / 255F + (float)tmpRGB[1]);
					int blue = (int)((float)(255F - (float)tmpRGB[2]) * lum / 255F + (float)tmpRGB[2]);
					pixels[index] = (pixel & 0xff000000 | red << 16 | green << 8) | blue;
				}
			}
			break;
		case 2:
		default:
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					int index = y * width + x;
					int pixel = pixels[index];
					// Each channel is interpolated on its own: colorR 0, secondRed 255 and pixel
					// red 128 give red 128.
					int red = (int)((float)(secondRed - colorR) * ((float)(pixel >> 16 & 0xff) * 1.0F / 255F) + (float)colorR);
					int green = (int)((float)(secondGreen - colorG) * ((float)(pixel >> 8 & 0xff) * 1.0F / 255F) + (float)colorG);
					int blue = (int)((float)(secondBlue - colorB) * ((float)(pixel & 0xff) * 1.0F / 255F) + (float)colorB);
					pixels[index] = (pixel & 0xff000000 | red << 16 | green << 8) | blue;
				}
			}
			break;
		}
		setRGB(dest, 0, 0, width, height, pixels);
		return dest;
	}
		
	public void setColor(int r, int g, int b) {
		this.colorR = r;
		this.colorG = g;
		this.colorB = b;
	}

	public void setColor2(int colorEnd2) {
		// Unpacks bits 16-23, 8-15 and 0-7 and switches to mode 2.
		secondRed = colorEnd2 >> 16 & 0xff;
		secondGreen = colorEnd2 >> 8 & 0xff;
		secondBlue = colorEnd2 & 0xff;
		mode = 2;
	}

	public void setMode(int i) {
		mode = i;
	}

}
