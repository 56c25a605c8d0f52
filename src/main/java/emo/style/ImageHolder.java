/*
 * Holds an ImageLib and raises its dirty flag whenever setImage replaces it.
 */
package emo.style;

import emo.commonkit.image.ImageLib;

public class ImageHolder
{
    private ImageLib image;
    private boolean dirty;

    public void setImage(ImageLib image)
    {
        this.image = image;
        dirty = true;
    }


}
