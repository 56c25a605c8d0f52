/*
 * Extends the ImageIcon class from com.javax.swing and is built from one file path, which the
 * constructor passes to the superclass as both arguments; setPaintWH records a paint width and
 * height in the class's own fields.
 */
package emo.commonkit.image.plugin.gif;

import com.android.a.a.e.w;
import com.android.a.a.p;
import com.javax.swing.ImageIcon;

@SuppressWarnings("all")
public class GifPlayer extends ImageIcon {

    private long startTime = 0;
    private int duration = 0;
    private int frameDuration = 0;

    private int width;
    private int height;

    public GifPlayer(String filename) {
        super(filename, filename);
    }

	public synchronized void paintIcon(w c, p g, int x, int y){
	}

	public synchronized void paintIcon0(p g, int x, int y) {;
	}

	public void setPaintWH(int width,int height){
		this.width = width;
		this.height = height;
	}

}
