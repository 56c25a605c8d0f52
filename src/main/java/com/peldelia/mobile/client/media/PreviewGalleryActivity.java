/*
 * Shows the images from ImageSelectActivity's shared path list full size in a ViewPager, starting
 * at the index passed as "currentPosition". The user can check or uncheck the current image in the
 * shared selection set under the same limit. Each page change updates the position label and sets
 * the checkbox from the set. Back returns RESULT_CANCEL and confirm returns RESULT_DONE, both with
 * an empty intent. The selection itself travels only through the static set, which the grid reads
 * back in onActivityResult. It relies on the path list and the image loader that the grid screen
 * sets up.
 */
package com.peldelia.mobile.client.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.text.MessageFormat;

/**
 * <p>
 * Description: 预览组图片
 * </p>
 */
public class PreviewGalleryActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/** 当前显示的图片下标 */
	private int currentPosition = 0;
	
	/** 预览图片的请求编码 */
	public static final int REQUEST_PREVIEW = 124;
	
	/** 返回结果编码：用户点击完成按钮 */
	public static final int RESULT_DONE = Activity.RESULT_FIRST_USER;
	
	/** 返回结果编码：用户点击返回按钮 */
	public static final int RESULT_CANCEL = Activity.RESULT_CANCELED;

	private ViewPager previewPager;
	private RelativeLayout container;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	/** 当前图片位置 */
	private TextView positionIndicator = null;
	private CheckBox checkbox = null;
	private Button confirmButton = null;
	private boolean isOriginalMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "multi_image_preview"));
		
		previewPager = (ViewPager) findViewById(ResourceUtil.getId(getApplicationContext(), "previewGallery"));
		container = (RelativeLayout) findViewById(ResourceUtil.getId(getApplicationContext(), "galleryContainer"));
		
		// Gets the singleton that the grid screen has already initialized.
		imageLoader = ImageLoader.getInstance();
		// Same placeholders and scale type as the grid, but memory caching keeps the loader's
		// default.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(ResourceUtil.getDrawableId(getApplicationContext(), "mis_default_error"))
			.showImageOnLoading(ResourceUtil.getDrawableId(getApplicationContext(), "mis_default_error"))
			.showImageOnFail(ResourceUtil.getDrawableId(getApplicationContext(), "mis_default_error"))
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to the first image when the extra is missing.
			currentPosition = intent.getIntExtra("currentPosition", 0);
		}

		// 显示图片的数量和当前页
		initViewPager();
		
		positionIndicator = (TextView) findViewById(ResourceUtil.getId(getApplicationContext(), "positionIndicator"));
		// Index 4 in a list of 20 shows "5/20".
		positionIndicator.setText(MessageFormat.format("{0}/{1}", 
				(currentPosition + 1), ImageSelectActivity.getAllImagePaths().size()));
		findViewById(ResourceUtil.getId(getApplicationContext(), "returnBackBtn")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")).setOnClickListener(this);
		
		confirmButton = (Button) findViewById(ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn"));
		confirmButton.setText(ImageSelectActivity.getFormatTip());
		confirmButton.setOnClickListener(this);
		
		checkbox = (CheckBox) findViewById(ResourceUtil.getId(getApplicationContext(), "isSelectedRadio"));
		// Set before the listener is attached, so the initial state does not reach
		// onCheckedChanged.
		checkbox.setChecked(ImageSelectActivity.getCheckedList().contains(ImageSelectActivity.getAllImagePaths().get(currentPosition)));
		checkbox.setOnCheckedChangeListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getApplicationContext(), "returnBackBtn")) {
			Intent intent = new Intent();
			// RESULT_CANCEL equals Activity.RESULT_CANCELED, so the grid handles this the same way
			// as a system back press.
			setResult(RESULT_CANCEL, intent);
			finish();
		} else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn")) {
			// Same empty-selection rule as the grid's finishSelect.
			if (ImageSelectActivity.getCheckedList().isEmpty()) {
				Toast.makeText(getApplicationContext(), "请至少选择一张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent();
			setResult(RESULT_DONE, intent);
			finish();
		} else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")) {
			RadioButton radio = (RadioButton) v;
			radio.setChecked(!isOriginalMode);
			isOriginalMode = radio.isChecked();
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The path comes from currentPosition, not from a tag, so it relies on onPageSelected
		// having updated currentPosition before it changes the checkbox.
		String path = ImageSelectActivity.getAllImagePaths().get(currentPosition);
		if (!isChecked) {
			ImageSelectActivity.getCheckedList().remove(path);
		} else {
			// Reached when onPageSelected checks the box for an image that is already selected;
			// the set and label are left as they are.
			if (ImageSelectActivity.getCheckedList().contains(path)) {
				buttonView.setChecked(true);
				return;
			}
			// Same limit as the grid. setChecked(false) re-enters with isChecked false and removes
			// nothing.
			if (ImageSelectActivity.getCheckedList().size() > (ImageSelectActivity.getMaxNumber() - 1)) {
				buttonView.setChecked(false);
				Toast.makeText(getApplicationContext(), "超过了最大可选张数", Toast.LENGTH_SHORT).show();
				return;
			}
			ImageSelectActivity.getCheckedList().add(path);
		}
		confirmButton.setText(ImageSelectActivity.getFormatTip());
	}

	/**
	 * 显示预览图片
	 */
	private void initViewPager() {
		// Turning off clipping on the pager and its parent, with a 100-pixel page margin, lets
		// neighbouring pages be drawn past the pager's bounds. Two pages on each side stay built.
		previewPager.setClipChildren(false);
		container.setClipChildren(false);
		previewPager.setOffscreenPageLimit(2);
		previewPager.setPageMargin(100);
		previewPager.setAdapter(new PagerAdapter() {
			ImageLoadingListener loaderListener = new SimpleImageLoadingListener();

			@Override
			public int getCount() {
				int size = ImageSelectActivity.getAllImagePaths().size();
				return size <= 0 ? 1 : size;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a new ImageView, added to the container and returned as its key.
				// isViewFromObject compares identity, so destroyItem removes that same view.
				ImageView imageView = new ImageView(PreviewGalleryActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				final String path = ImageSelectActivity.getAllImagePaths().get(position);
				imageLoader.displayImage("file://" + path, imageView, options, loaderListener);

				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// The page change listener is attached afterwards, so onPageSelected does not run for the
		// first page; onCreate sets the label and checkbox for it instead.
		previewPager.setCurrentItem(currentPosition);
		previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPosition = position;
				positionIndicator.setText(MessageFormat.format("{0}/{1}", 
						(position + 1), ImageSelectActivity.getAllImagePaths().size()));
				
				String path = ImageSelectActivity.getAllImagePaths().get(position);
				// This setChecked may call onCheckedChanged after currentPosition is updated. The
				// state matches the set, so that call changes no selection.
				checkbox.setChecked(ImageSelectActivity.getCheckedList().contains(path));
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (container != null) {
					// Redraws the parent while scrolling so the unclipped neighbouring pages are
					// repainted.
					container.invalidate();
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

	}
}
