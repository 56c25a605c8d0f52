/*
 * A file that cannot be decoded leaves the image null here, where javax.swing.ImageIcon keeps an
 * image whose size reads -1.
 */
package com.javax.swing;

/*
 * Stands in for the Swing port's image icon (javax.swing.ImageIcon): a picture read from a file
 * (through android.graphics.BitmapFactory) or given, with a description.
 */
public class ImageIcon implements java.io.Serializable {

    private static final long serialVersionUID = 532615968316031794L;

    /**
     * The image is lost on serialization here, whereas javax.swing.ImageIcon writes its pixels out
     * and reads them back.
     */
    private transient com.android.a.a.x image;
    private String description;

    public ImageIcon() {
    }

    public ImageIcon(String filename) {
        this(filename, filename);
    }

    public ImageIcon(String filename, String description) {
        android.graphics.Bitmap bm = filename == null ? null : android.graphics.BitmapFactory.decodeFile(filename);
        image = bm != null ? new com.android.a.a.e.e(bm) : null;
        this.description = description;
    }

    public ImageIcon(com.android.a.a.x image) {
        this.image = image;
    }

    public com.android.a.a.x getImage() {
        return image;
    }

    public void setImage(com.android.a.a.x image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIconWidth() {
        return image == null ? -1 : image.getWidth(null);
    }

    public int getIconHeight() {
        return image == null ? -1 : image.getHeight(null);
    }

    public synchronized void paintIcon(com.android.a.a.e.w c, com.android.a.a.p g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, c);
        }
    }
}
