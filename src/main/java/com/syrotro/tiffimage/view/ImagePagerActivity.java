/*
 * Decodes every page of the TIFF named by the File_Path extra into bitmaps in onCreate, then hands
 * the list to a ViewPager. The pager's adapter makes one full-size ImageView for each page it
 * shows. When TiffImageUtils returns no pages, the native decoder is tried once for a single page.
 * Every bitmap stays in the list while the activity lives; only the image views are created and
 * removed as pages scroll.
 */
package com.syrotro.tiffimage.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrotro.tiffimage.TiffImageUtils;
import com.tiffdecoder.TiffDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of a TIFF file (File_Path) one per screen, swiped left and right.
 */
public class ImagePagerActivity extends Activity {

    private final List<Bitmap> pages = new ArrayList<Bitmap>();
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("File_Path");
        // With no path the pager is still shown, but with no pages.
        if (path != null) {
            pages.addAll(TiffImageUtils.decodeTIFF(path, 0, Integer.MAX_VALUE));
            // The native fallback runs only when nativeTiffOpen returns 0; any other result leaves
            // the list empty.
            if (pages.isEmpty() && TiffDecoder.nativeTiffOpen(path) == 0) {
                // The createBitmap overload used here takes an array of ARGB colours with the
                // width and height; the decoder is closed right after the page is copied out.
                pages.add(Bitmap.createBitmap(TiffDecoder.nativeTiffGetBytes(), TiffDecoder.nativeTiffGetWidth(),
                        TiffDecoder.nativeTiffGetHeight(), Bitmap.Config.ARGB_8888));
                TiffDecoder.nativeTiffClose();
            }
        }
        pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so identity is
                // enough to match a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(pages.get(position));
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }

    public int getPageCount() {
        return pages.size();
    }
}
