/*
 * Shows a list of image URLs as swipeable full-screen pages, with a row of indicator dots that
 * follows the current page. onCreate reads the URL list and start index from the intent extras,
 * attaches the adapter and builds one dot per URL. The page listener then keeps the dots and the
 * adapter's selectedIndex in step with the visible page. A long press offers to download the image
 * at selectedIndex and save it as a JPEG in the gallery folder, and a tap closes the screen with a
 * fade.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativemodel.photoview.PhotoView;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片浏览界面
 */
public class ImagesBrowseActivity extends AppCompatActivity {

    /**
     * One indicator view per URL, in URL order, so the index of a dot matches the page index.
     */
    private ArrayList<View> imageList = null;
    private ImageView imageView = null;

    /**
     * The intent must carry extras with an ArrayList of URL strings under "urlArray" and an int
     * "currentItem". Without extras, the getExtras() calls fail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_browse);
        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        ViewGroup vg = (ViewGroup) findViewById(R.id.view_Group);
        // The unchecked cast assumes the Serializable extra really is an ArrayList of String.
        final ArrayList<String> arrayList = (ArrayList<String>) getIntent().getExtras().getSerializable("urlArray");
        // The adapter starts with selectedIndex set to the start page. A long press before any
        // swipe therefore saves the page that was first shown.
        SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(arrayList, getIntent().getExtras().getInt("currentItem"));
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(getIntent().getExtras().getInt("currentItem"));
        imageList = new ArrayList<>();
        // Builds the dot row with 5px side margins. Only the dot whose index equals currentItem
        // gets the focused drawable.
        for (int i = 0; i < arrayList.size(); i++) {
            imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            imageList.add(imageView);
            setImageBackground(imageView, i, getIntent().getExtras().getInt("currentItem"));
            vg.addView(imageView);
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Guards the modulo below. With an empty list, arg0 % 0 would throw
                // ArithmeticException.
                if (arrayList.size() == 0) {

                } else {
                    // With a non-empty list, the pager only reports positions below size, so the
                    // modulo leaves them unchanged (3 % 5 = 3).
                    int i = arg0 % arrayList.size();
                    setImageBackground(i);
                    // This is the only place selectedIndex changes after construction. The save
                    // action reads it to choose which URL to download.
                    pagerAdapter.setSelectedIndex(i);
                }
            }
        });
    }

    /**
     * Repaints every dot so that exactly the one at selectItems is focused and the rest are
     * unfocused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < imageList.size(); i++) {
            setImageBackground(imageList.get(i), i, selectItems);
        }
    }

    /**
     * The drawables are looked up by name, "page_focused" and "page_unfocused", through
     * ResourceUtil.
     */
    private void setImageBackground(View view, int i, int selectItems) {
        if (i == selectItems) {
            view.setBackgroundResource(ResourceUtil.getDrawableId(this, "page_focused"));
        } else {
            view.setBackgroundResource(ResourceUtil.getDrawableId(this, "page_unfocused"));
        }
    }

    class SamplePagerAdapter extends PagerAdapter {

        public SamplePagerAdapter(ArrayList<String> arrayList, int selectItems) {
            this.urlArray = arrayList;
            this.selectedIndex = selectItems;
        }

        private ArrayList<String> urlArray;
        /**
         * Read by the save handler instead of the page's own position. The saved image is the one
         * onPageSelected last reported.
         */
        public int selectedIndex;

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override
        public int getCount() {
            return urlArray.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each call builds a fresh PhotoView with its own long-press and tap handlers.
            // destroyItem removes it again when the pager drops the page.
            PhotoView photoView = new PhotoView(container.getContext());
            //实现长按手势
            photoView.setShowModel("scroll");
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Builds a new dialog on every long press, with a "save to album" choice and a
                    // cancel choice.
                    final Dialog savePicDialog = new Dialog(ImagesBrowseActivity.this, R.style.Select_Picture_Dialog_NoTitle);
                    View myView = LayoutInflater.from(ImagesBrowseActivity.this).inflate(R.layout.webview_dialog_save_pictrue, null);
                    // 保存到手机或取消保存
                    TextView tv_save_album = (TextView) myView.findViewById(R.id.tv_save_pictrue_album);
                    TextView tv_save_cancel = (TextView) myView.findViewById(R.id.tv_select_pictrue_cancel);
                    tv_save_album.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            savePicDialog.dismiss();
                            Toast.makeText(ImagesBrowseActivity.this, "正在保存图片，请稍后", Toast.LENGTH_SHORT).show();
                            // Creates a new OkHttp client for each save and issues a plain GET for
                            // the URL at selectedIndex.
                            OkHttpClient okHttpClient = new OkHttpClient();
                            final Request request = new Request.Builder()
                                    .get()
                                    .url(urlArray.get(selectedIndex))
                                    .build();
                            Call call = okHttpClient.newCall(request);
                            // enqueue runs the request off the main thread, so both callbacks
                            // below run on an OkHttp worker thread.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // The worker thread has no Looper of its own. prepare() gives
                                    // it one so that Toast can be created there.
                                    Looper.prepare();
                                    Toast.makeText(ImagesBrowseActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                                    Looper.loop();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                    // 首先保存图片
                                    File appDir = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SampleApp/"));
                                    if (!appDir.exists()) {
                                        appDir.mkdirs();
                                    }
                                    // Names the file IMG_yyyyMMdd_HHmmss.jpg from the current
                                    // time. Two saves within the same second get the same name,
                                    // and the second one overwrites the first.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                    String date = sdf.format(new Date());
                                    String fileName = "IMG_" + date + ".jpg";
                                    File file = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/SampleApp/" + fileName));
                                    FileOutputStream fos = new FileOutputStream(file);
                                    // Re-encodes the decoded bitmap as JPEG at quality 100,
                                    // whatever format the server sent.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    // Recycled only after it has been written out, because the
                                    // bitmap's pixels are not needed after compress.
                                    bitmap.recycle();
                                    // 最后通知图库更新
                                    Uri uri = Uri.fromFile(file);
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                    // The media-scan broadcast makes the gallery index the new
                                    // file, so it shows up in the album.
                                    sendBroadcast(intent);
                                    Looper.prepare();
                                    Toast.makeText(ImagesBrowseActivity.this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                                    Looper.loop();
                                    Log.d("baseauth", "最终路径：" + file.getAbsolutePath());
                                }
                            });
                        }
                    });
                    tv_save_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            savePicDialog.dismiss();
                        }
                    });
                    savePicDialog.setContentView(myView);
                    savePicDialog.show();
                    return false;
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A tap closes the viewer and replaces the default exit animation with the
                    // "pm_fade_in" and "pm_fade_out" animations.
                    finish();
                    overridePendingTransition(ResourceUtil.getAnimId(container.getContext(), "pm_fade_in"), ResourceUtil.getAnimId(container.getContext(), "pm_fade_out"));
                }
            });
            DisplayMetrics dm = new DisplayMetrics();
            // Replaces the freshly made DisplayMetrics with the resources' metrics, which hold the
            // real screen size.
            dm = ImagesBrowseActivity.this.getResources().getDisplayMetrics();
            // Bypasses Glide's memory cache but caches on disk. The target size is the screen
            // width by twice the screen height, for example 1080×3840 on a 1080×1920 display.
            Glide.with(container.getContext())
                    .load(urlArray.get(position))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(dm.widthPixels,dm.heightPixels*2)
                    .into(photoView);
            // The page must be added to the container here, because the pager only gets the
            // returned object as its key.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, so a view belongs to a key only when it is that
            // same object.
            return arg0 == arg1;
        }

    }

}
