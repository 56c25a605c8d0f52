package com.syrotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The picture viewer's job: given File_Path, it shows the picture and its file name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ShowPicActivityTest {

    @Test
    public void showsThePictureAndItsName() throws Exception {
        File png = File.createTempFile("picture", ".png");
        png.deleteOnExit();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Files.write(png.toPath(), bytes.toByteArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPicActivity.class);
        intent.putExtra("File_Path", png.getAbsolutePath());
        ShowPicActivity activity = Robolectric.buildActivity(ShowPicActivity.class, intent).setup().get();

        assertEquals(png.getName(), ((TextView) activity.findViewById(R.id.showpic_title)).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.show_pic_iv)).getDrawable();
        assertNotNull(shown);
        assertEquals(Color.RED, shown.getBitmap().getPixel(20, 15));
    }
}
