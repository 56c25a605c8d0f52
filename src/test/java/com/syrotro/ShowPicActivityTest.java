/*
 * Exercises the picture viewer activity through intents that carry File_Path and, in one test,
 * watermark extras. Each test writes a small image to a temp file, either a PNG encoded from an
 * Android Bitmap or a TIFF written with javax.imageio. It then launches the activity with
 * Robolectric and reads back what the image view shows, pixel by pixel. The .tif test follows the
 * intent the viewer started to the pager activity and builds that activity from the same intent.
 * Native graphics mode lets the decoded bitmaps hold real pixel values for these checks.
 */
package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.syrotro.office.R;
import com.syrotro.tiffimage.view.ImagePagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The picture viewer's job: given File_Path, it shows the picture and its file name; a TIFF goes on
 * to the registered TIFF pager, which shows its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ShowPicActivityTest {

    @Test
    public void showsThePictureAndItsName() throws Exception {
        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        // A 40 x 30 bitmap filled with red; the later probe at (20, 15) is its centre, so the red
        // that is read back must come from this file.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Files.write(png.toPath(), bytes.toByteArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPicActivity.class);
        intent.putExtra("File_Path", png.getAbsolutePath());
        ShowPicActivity activity = Robolectric.buildActivity(ShowPicActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.showpic_title);
        assertEquals(png.getName(), title.getText().toString());
        // getLocationInWindow puts x in at[0] and y in at[1]; the name must have a height, and its
        // bottom edge (at[1] plus that height) must not pass the bottom of the decor view.
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue("the name is on screen", title.getHeight() > 0
                && at[1] + title.getHeight() <= activity.getWindow().getDecorView().getHeight());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.show_pic_iv)).getDrawable();
        assertNotNull(shown);
        assertEquals(Color.RED, shown.getBitmap().getPixel(20, 15));
    }

    @Test
    public void aTiffGoesToTheTiffPagerWhichShowsIt() throws Exception {
        File tif = File.createTempFile("scan", ".tif");
        tif.deleteOnExit();
        // The TIFF comes from ImageIO on the JVM side, because Android's Bitmap.compress cannot
        // write TIFF.
        java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(8, 6,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        // One blue pixel at (3, 2) on an otherwise black 8 x 6 page. TYPE_INT_RGB has no alpha, so
        // 0x0000FF reads back from the Android bitmap as opaque 0xFF0000FF, and an untouched pixel
        // reads back as Color.BLACK.
        page.setRGB(3, 2, 0x0000FF);
        ImageIO.write(page, "tiff", tif);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPicActivity.class);
        intent.putExtra("File_Path", tif.getAbsolutePath());
        ShowPicActivity activity = Robolectric.buildActivity(ShowPicActivity.class, intent).setup().get();

        // For a .tif the viewer starts another activity. The shadow keeps that intent, so the test
        // can check its target class and that the package manager resolves it, which means the
        // pager is declared in the manifest.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(activity.getPackageManager().resolveActivity(next, 0));
        // The pager is built from exactly the intent the viewer sent, so the extras the viewer put
        // on it must be enough for the pager to open the file.
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
        assertEquals(1, pager.getPageCount());
        // The first child of the content view is taken as the view pager, and its first child as
        // the page's image view; this depends on the pager's view hierarchy staying that way.
        android.view.ViewGroup viewPager = (android.view.ViewGroup)
                ((android.view.ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewPager.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(0xFF0000FF, shown.getPixel(3, 2));
        assertEquals(Color.BLACK, shown.getPixel(0, 0));
    }

    @Test
    public void aTiffNamedTiffInAnyCaseIsDecodedAsATiff() throws Exception {
        // The suffix is upper-case .TIFF, and the pixel is read from the viewer's own show_pic_iv
        // rather than from a started pager, so a file named this way is decoded and shown in
        // place.
        File tif = File.createTempFile("scan", ".TIFF");
        tif.deleteOnExit();
        java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(8, 6,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        page.setRGB(3, 2, 0x0000FF);
        ImageIO.write(page, "tiff", tif);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPicActivity.class);
        intent.putExtra("File_Path", tif.getAbsolutePath());
        ShowPicActivity activity = Robolectric.buildActivity(ShowPicActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.show_pic_iv)).getDrawable()).getBitmap();
        assertEquals(0xFF0000FF, shown.getPixel(3, 2));
    }

    /**
     * Launches the viewer on the given file with black, tiled watermark text and returns the
     * bitmap its image view shows, so the results for two texts can be compared.
     */
    private static Bitmap shownWithWatermark(File picture, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPicActivity.class);
        intent.putExtra("File_Path", picture.getAbsolutePath());
        intent.putExtra("WaterMarkText", text);
        intent.putExtra("WaterMarkColor", Color.BLACK);
        intent.putExtra("WaterMarkTiled", true);
        ShowPicActivity activity = Robolectric.buildActivity(ShowPicActivity.class, intent).setup().get();
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.show_pic_iv)).getDrawable()).getBitmap();
    }

    /** The watermark extras draw their text over the picture; a text over 19 characters shows its first 19. */
    @Test
    public void aWatermarkIsDrawnOverThePicture() throws Exception {
        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Files.write(png.toPath(), bytes.toByteArray());

        Bitmap shown = shownWithWatermark(png, "ABCDEFGHIJKLMNOPQRSTUVWXY");
        int marked = 0;
        // Sampling every second pixel in both directions covers a quarter of the 600 x 400 image;
        // a single non-white sample is enough to show that text was drawn on the white picture.
        for (int x = 0; x < shown.getWidth(); x += 2) {
            for (int y = 0; y < shown.getHeight(); y += 2) {
                marked += shown.getPixel(x, y) != Color.WHITE ? 1 : 0;
            }
        }
        assertTrue("the text is drawn", marked > 0);
        // Bitmap.sameAs compares size, config and every pixel, so the 25-letter text must render
        // exactly as its first 19 letters, A to S; this is how the cut at 19 characters is
        // checked.
        assertTrue(shown.sameAs(shownWithWatermark(png, "ABCDEFGHIJKLMNOPQRS")));
    }
}
