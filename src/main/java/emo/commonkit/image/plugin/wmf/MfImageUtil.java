/*
 * Static helpers that turn metafile gradient and bitmap data into calls on the graphics object
 * passed in. drawGradient builds a Paint with a LinearGradient for each rectangle or triangle and
 * hands each closed Path to drawGradientShape. drawImage branches on the raster-operation code:
 * BLACKNESS and WHITENESS fill the destination with a solid colour, SRCAND and SRCPAINT combine
 * the bitmap with a pixel buffer from getScreenPixels, SRCCOPY mirrors and draws the pixels
 * directly, and every other code is drawn through a temporary CS composite. The class keeps no
 * state between calls.
 */
package emo.commonkit.image.plugin.wmf;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.q;
import com.android.a.a.x;
import com.android.a.a.e.e;

import emo.commonkit.image.ImageKit;

import java.util.Arrays;

public final class MfImageUtil
{
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private MfImageUtil()
	{
	}

	/**
	 * The SRCAND, SRCCOPY, SRCPAINT and default branches of drawImage all build their images
	 * through this wrapper.
	 */
	static final com.android.a.a.x createImage(int pWidth, int pHeight, int[] data)
	{
		com.android.a.a.x image = ImageKit.createImage(pWidth, pHeight, data);
		return image;
	}

	/**
	 * Draws triNumber shapes. Each order[i] holds indices into the parallel vertex and colour
	 * arrays: two opposite corners per rectangle for fillType 0 and 1, and three vertices per
	 * triangle for fillType 2. Any other fillType draws nothing. One Paint is reused, and its
	 * shader is replaced on every pass. Every colour is built with alpha 255.
	 */
	public static void drawGradient(com.android.a.a.q g, int fillType, int triNumber, int[] vertex_x, int[] vertex_y, int[] r, int[] g_span, int[] b, int[] a, int[][] order)
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		if (fillType == 0)// 水平方向填充的形状详见系统文档 GradientFill
		{
			for (int i = 0; i < triNumber; i++)
			{
				int colorStart = Color.argb(255, r[order[i][0]],
						g_span[order[i][0]], b[order[i][0]]);
				int colorEnd = Color.argb(255, r[order[i][1]],
						g_span[order[i][1]], b[order[i][1]]);
				// The gradient line runs from the first corner's x to the second corner's x at the
				// first corner's y, so colour changes only left to right. CLAMP holds the end
				// colours outside that span. Example: corners (0,0) and (100,50) give a gradient
				// from x 0 to x 100 across the whole rectangle.
				paint.setShader(new LinearGradient(vertex_x[order[i][0]],
						vertex_y[order[i][0]], vertex_x[order[i][1]],
						vertex_y[order[i][0]], colorStart, colorEnd,
						Shader.TileMode.CLAMP));
				// The axis-aligned rectangle is traced through all four corners derived from the
				// two opposite corners order[i][0] and order[i][1].
				Path triPath = new Path();
				triPath.moveTo(vertex_x[order[i][0]], vertex_y[order[i][0]]);
				triPath.lineTo(vertex_x[order[i][1]], vertex_y[order[i][0]]);
				triPath.lineTo(vertex_x[order[i][1]], vertex_y[order[i][1]]);
				triPath.lineTo(vertex_x[order[i][0]], vertex_y[order[i][1]]);
				triPath.close();
				g.drawGradientShape(triPath, paint);
			}

		} else if (fillType == 1) // 垂直方向填充的形状详见系统文档 GradientFill
		{
			for (int i = 0; i < triNumber; i++)
			{
				int colorStart = Color.argb(255, r[order[i][0]],
						g_span[order[i][0]], b[order[i][0]]);
				int colorEnd = Color.argb(255, r[order[i][1]],
						g_span[order[i][1]], b[order[i][1]]);
				// Here the gradient line runs from the first corner's y to the second corner's y
				// at constant x, so colour changes only top to bottom.
				paint.setShader(new LinearGradient(vertex_x[order[i][0]],
						vertex_y[order[i][0]], vertex_x[order[i][0]],
						vertex_y[order[i][1]], colorStart, colorEnd,
						Shader.TileMode.CLAMP));
				Path triPath = new Path();
				triPath.moveTo(vertex_x[order[i][0]], vertex_y[order[i][0]]);
				triPath.lineTo(vertex_x[order[i][1]], vertex_y[order[i][0]]);
				triPath.lineTo(vertex_x[order[i][1]], vertex_y[order[i][1]]);
				triPath.lineTo(vertex_x[order[i][0]], vertex_y[order[i][1]]);
				triPath.close();
				g.drawGradientShape(triPath, paint);
			}
		} else if (fillType == 2)// 按照三角形填充的形状详见系统文档 GradientFill
		{
			for (int i = 0; i < triNumber; i++)
			{
				int colorStart = Color.argb(255, r[order[i][0]],
						g_span[order[i][0]], b[order[i][0]]);
				int colorStart2 = Color.argb(255, r[order[i][1]],
						g_span[order[i][1]], b[order[i][1]]);
				int colorEnd = Color.argb(255, r[order[i][2]],
						g_span[order[i][2]], b[order[i][2]]);
				// A single linear gradient runs from vertex 0 to vertex 2 with those two vertices'
				// colours, while the path joins all three vertices.
				paint.setShader(new LinearGradient(vertex_x[order[i][0]],
						vertex_y[order[i][0]], vertex_x[order[i][2]],
						vertex_y[order[i][2]], colorStart, colorEnd,
						Shader.TileMode.CLAMP));
				Path triPath = new Path();
				triPath.moveTo(vertex_x[order[i][0]], vertex_y[order[i][0]]);
				triPath.lineTo(vertex_x[order[i][1]], vertex_y[order[i][1]]);
				triPath.lineTo(vertex_x[order[i][2]], vertex_y[order[i][2]]);
				triPath.close();
				g.drawGradientShape(triPath, paint);
			}
		}
	}

	public static void drawImage(com.android.a.a.q graph, BitMap bmp, int rop, IDCEnvironment env, int destX, int destY, int destW, int destH)
	{
		// Passes trans as false, so a bitmap made of a single zero pixel is still drawn.
		drawImage(graph, bmp, rop, env, destX, destY, destW, destH, false);
	}

	/**
	 * When trans is true, every branch that reads the bitmap returns early if the pixel data is
	 * one pixel of value 0. Only BLACKNESS and WHITENESS break out of the switch to the solid fill
	 * at the end; every other branch returns inside the switch.
	 */
	public static void drawImage(com.android.a.a.q graph, BitMap bmp, int rop, IDCEnvironment env, int destX, int destY, int destW, int destH, boolean trans)
	{
		com.android.a.a.g color;
		com.android.a.a.x img;
		int[] px;
		switch (rop)
		{
		case (0x00000042): // BLACKNESS，填充黑色
			color = com.android.a.a.g.BLACK;
			break;
		case (0x008800C6): // SRCAND
		{
			// 位图与目标像素位取与，结果存入目标
			int[] mpx = bmp.readBitMapBits();
			if (trans && (mpx.length == 1) && (mpx[0] == 0))
			{
				return;
			}
			// Nothing is drawn unless the bitmap's width times height equals its pixel count. That
			// keeps the index-by-index loop below inside both arrays, because getScreenPixels is
			// sized from the same dimensions.
			if (!matchesArea(bmp.getBmpWidth(), bmp.getBmpHeight(), mpx.length))
			{
				return;
			}
			px = getScreenPixels(destX, destY, bmp.getBmpWidth(), bmp.getBmpHeight());
			// The first bitmap pixel acts as the transparent key. Pixels equal to it become 0,
			// which is fully transparent. Other pixels are ANDed with the buffer and forced
			// opaque. Example: 0x40FFFFFF AND 0xFF336699 gives 0x40336699, and OR 0xFF000000 then
			// gives 0xFF336699.
			int first = mpx[0];
			for (int i = 0, size = mpx.length; i < size; i++)
			{
				if (mpx[i] == first)
				{
					px[i] = 0;
				} else
				{
					px[i] = px[i] & mpx[i];
					px[i] = 0xFF000000 | px[i];
				}
			}

			img = createImage(bmp.getBmpWidth(), bmp.getBmpHeight(), px);
			graph.drawImage(img, destX, destY, destW, destH, null);
			return;
		}
		case (0x00CC0020): // SRCCOPY
		{
			// 源矩形区域直接拷贝到目标矩形区域，宽高为负时翻转位图
			px = bmp.readBitMapBits();
			// A negative destination height flips rows and a negative width flips columns. Both
			// flips happen in place on the pixel array before the image is built.
			flip(px, Math.abs(bmp.getBmpWidth()), Math.abs(bmp.getBmpHeight()), destH < 0, destW < 0);
			if (trans && (px.length == 1) && (px[0] == 0))
			{
				return;
			}

			img = createImage(bmp.getBmpWidth(), bmp.getBmpHeight(), px);
			// For a negative extent the origin moves to the opposite edge and the absolute size is
			// passed. Example: destX 100 and destW -40 draw at x 60 with width 40.
			graph.drawImage(img, destW > 0 ? destX : destX + destW, destH > 0 ? destY : destY + destH,
					Math.abs(destW), Math.abs(destH), null);
			((com.android.a.a.e.e) img).getBitmap().recycle();

			return;
		}
		case (0x00EE0086): // SRCPAINT
		{
			// 位图与目标像素位取或，结果存入目标
			int[] pxs = bmp.readBitMapBits();
			if (trans && (pxs.length == 1) && (pxs[0] == 0))
			{
				return;
			}
			// Unlike SRCAND, the size check and the pixel buffer use the destination extents, so
			// the bitmap's pixel count must equal |destW| times |destH|.
			if (!matchesArea(destW, destH, pxs.length))
			{
				return;
			}
			px = getScreenPixels(destX, destY, destW, destH);
			// The first pixel is again the transparent key, and other pixels are ORed onto the
			// buffer and made opaque. Example: 0x40FFFFFF OR 0x00112233 gives 0x40FFFFFF, and OR
			// 0xFF000000 then gives 0xFFFFFFFF.
			int transColorValue = pxs[0];
			int len = pxs.length;
			for (int i = 0; i < len; i++)
			{
				if (pxs[i] != transColorValue)
				{
					px[i] = px[i] | pxs[i];
					px[i] = px[i] | 0xFF000000;
				} else
				{
					px[i] = 0x00000000;
				}
			}
			// Only this branch creates the image at destination size rather than bitmap size.
			img = createImage(destW, destH, px);
			graph.drawImage(img, destX, destY, destW, destH, null);
			return;
		}
		case (0x00FF0062): // WHITENESS，全变成白色
			color = com.android.a.a.g.WHITE;
			break;
		default:
			{
				// 其它光栅操作交给合成器处理
				px = bmp.readBitMapBits();
				if (trans && (px.length == 1) && (px[0] == 0))
				{
					return;
				}
				img = createImage(bmp.getBmpWidth(), bmp.getBmpHeight(), px);

				// The current composite is saved and put back right after the draw, so the CS
				// composite built from rop and env affects only this bitmap.
				com.android.a.a.h cps = graph.getComposite();
				graph.setComposite(new CS(rop, env));
				graph.drawImage(img, destX, destY, destW, destH, null);
				graph.setComposite(cps);

				return;
			}
		}
		// Only BLACKNESS and WHITENESS reach this point, and they fill the destination rectangle
		// with the colour chosen above.
		graph.setPaint(color);
		graph.fillRect(destX, destY, destW, destH);
	}

	/**
	 * Mirrors a row-major w by h pixel array in place, and the array must hold at least w times h
	 * entries. Rows y and h-1-y are swapped, then columns x and w-1-x. Integer halving leaves the
	 * middle row or column of an odd size untouched. Example: h 3 swaps only rows 0 and 2.
	 */
	private static void flip(int[] pixel, int w, int h, boolean topBottom, boolean leftRight)
	{

		int temp;
		int index1, index2;

		if (topBottom)
		{
			for (int y = 0; y < (h / 2); y++)
			{
				int yW = y * w;
				int yh_y1w = (h - y - 1) * w;
				for (int x = 0; x < w; x++)
				{
					index1 = x + yW;
					temp = pixel[index1];
					index2 = x + yh_y1w;
					pixel[index1] = pixel[index2];
					pixel[index2] = temp;
				}
			}
		}
		if (leftRight)
		{
			for (int y = 0; y < h; y++)
			{
				int yW = y * w;
				for (int x = 0; x < (w / 2); x++)
				{
					index1 = x + yW;
					temp = pixel[index1];
					index2 = yW + w - x - 1;
					pixel[index1] = pixel[index2];
					pixel[index2] = temp;
				}
			}
		}
	}

	private static boolean matchesArea(int w, int h, int length)
	{
		// The product is computed in long so a large width times height cannot wrap around in int
		// and match by accident. Absolute values let negative extents pass.
		return Math.abs((long) w) * Math.abs((long) h) == length;
	}

	// 以半透明白色代替目标区域的像素
	private static int[] getScreenPixels(int destX, int destY, int destW, int destH)
	{
		// The buffer is sized from absolute extents, so a negative width or height gives the same
		// pixel count as a positive one.
		int[] px = new int[(destW < 0 ? -destW : destW) * (destH < 0 ? -destH : destH)];
		Arrays.fill(px, 0x40FFFFFF);
		return px;
	}
}
