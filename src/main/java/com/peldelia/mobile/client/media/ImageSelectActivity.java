/*
 * Lets the user pick images from the device's media store in a grid and returns the chosen file
 * paths to the caller. onCreate reads the limit and preview flag from the launching intent, loads
 * every image path into a static list, then binds a grid adapter that shows thumbnails and adds or
 * removes paths in a static set of selected paths. The static list, set and limit are read and
 * edited directly by PreviewGalleryActivity, so both screens work on one selection. Confirming
 * puts the selected paths into the result under KEY_RESULT, clears the shared state and finishes.
 */
package com.peldelia.mobile.client.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 多图片选择
 * </p>
 */
public class ImageSelectActivity extends Activity implements View.OnClickListener {
	
	public final static String ACTION_NAME = "multiImageSelect";
	/**
	 * Intent extra keys read in onCreate; KEY_RESULT carries the selected paths as a String array
	 * in the result intent.
	 */
	public final static String KEY_MAX_NUMBER = "maxNumber";
	public final static String KEY_PREVIEW = "canPreview";
	public final static String KEY_RESULT = "selectedImages";
	/**
	 * Result code that finishSelect passes to setResult when a selection is returned.
	 */
	public final static int RESULT_CODE = 1024; 
	
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;
    private Button confirmButton = null;
    
    /** 所有的图片路径 */
    private static List<String> allImagePaths = new ArrayList<String>();
	/** 已经被选中的图片 */
	private static Set<String> checkedList = new HashSet<String>();
    private GridView mGridview = null;
    /** 最大可选张数, 默认9张 */
    private static int maxNumber = 9;
    /** 屏幕信息 */
    private DisplayMetrics outMetrics = null;
    /** 是否可以预览图片 */
    private boolean canPreview = false;
    /** 是否选择原图 */
    private boolean isOriginalMode = false;

    /** 
     * 当Activity被创建时调用 
     */  
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The image loader is a process-wide singleton; it is initialized here with a default
        // configuration and both caches are emptied, so thumbnails are decoded from the files
        // again each time this screen opens.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
        
        Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 9 when the extra is absent. The limit is static, so the preview screen
			// applies it too. A value of 0 or less rejects every check, because size > max - 1
			// already holds for an empty set.
			setMaxNumber(intent.getIntExtra(KEY_MAX_NUMBER, 9));
			setCanPreview(intent.getBooleanExtra(KEY_PREVIEW, false));
		}

		// 获取屏幕信息
		outMetrics = new DisplayMetrics();
		// The screen width measured here sizes every grid cell in the adapter.
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "multi_image_grid"));
        // initData must run before initGallery, because the adapter records the path count once,
        // in its constructor.
        initData();
        initGallery();
        
		// 下面的确定按钮
		confirmButton = (Button) findViewById(ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn"));
		confirmButton.setText(getFormatTip());
		confirmButton.setOnClickListener(this);
		findViewById(ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")).setOnClickListener(this);
		findViewById(ResourceUtil.getId(getApplicationContext(), "returnBackBtn")).setOnClickListener(this);
    }

    /** 
	 * 对相册数据模型进行初始化 
	 */  
    private void initData() {
    	// Both collections are static and outlive the activity, so leftovers from an earlier
    	// opening are dropped here.
    	allImagePaths.clear();
    	checkedList.clear();

		Cursor cursor = null;
		try {
			ContentResolver cr = getApplicationContext().getContentResolver();
			// Only the file path and ID columns are fetched, newest photo first, so position 0 is
			// the latest image; the preview screen indexes the same list with the same positions.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID },
						null, null, "datetaken DESC");

			// A null cursor leaves the list empty and the grid shows no items; the finally block
			// still runs.
			if (cursor == null) {
				return;
			}
			int columnIndexOrThrow_DATA = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String path = cursor.getString(columnIndexOrThrow_DATA);
				allImagePaths.add(path);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    }

	/** 
	 * 对GridView控件及适配器进行初始化 
	 */  
    private void initGallery() {
    	// The same placeholder drawable is used for an empty URI, while loading and on failure;
    	// decoded bitmaps are not kept in memory.
    	options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(ResourceUtil.getDrawableId(getApplicationContext(), "mis_default_error"))
			.showImageOnLoading(ResourceUtil.getDrawableId(getApplicationContext(), "mis_default_error"))
			.showImageOnFail(ResourceUtil.getDrawableId(getApplicationContext(), "mis_default_error"))
			.cacheInMemory(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
        mGridview = (GridView) findViewById(ResourceUtil.getId(getApplicationContext(), "imageSelectGridView"));
        mGridview.setAdapter(new ImageAdapter(ImageSelectActivity.this));
    }

    /** 
	 * 实现了 ImageView 和索引的转化 
	 */  
    class ImageAdapter
            extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private LayoutInflater mInflater;
        private ImageLoadingListener loaderListener = null;
        /**
         * Path count taken when the adapter is built; getCount returns this number, not the live
         * list size.
         */
        private int itemCount = 0;
        
        public ImageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            loaderListener = new SimpleImageLoadingListener();
            itemCount = getAllImagePaths().size();
        }

        public int getCount() {
            return itemCount;
        }

        public Object getItem(int position) {
            return getAllImagePaths().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled cell when given one. The thumbnail is tagged with its position for the
         * preview click, and the checkbox with its path for onCheckedChanged.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
            if (null == convertView) {
            	convertView = mInflater.inflate(ResourceUtil.getLayoutId(getApplicationContext(), "multi_image_item"), parent, false);
            }
            
            ImageView thumbView = (ImageView) convertView.findViewById(ResourceUtil.getId(getApplicationContext(), "imageSelectThumb"));
            thumbView.setTag(position);
            // A 1080-pixel-wide screen gives cells 1080 / 3 - 10 = 350 pixels high.
            thumbView.getLayoutParams().height = outMetrics.widthPixels / 3 - 10;

            String path = getAllImagePaths().get(position);
            imageLoader.displayImage("file://" + path, thumbView, options, loaderListener);
            
            if (canPreview) {
                thumbView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), PreviewGalleryActivity.class);
                        // The tag holds this cell's index into the shared list, and the preview
                        // screen opens on that page.
                        intent.putExtra("currentPosition", Integer.valueOf(v.getTag().toString()));
                        startActivityForResult(intent, PreviewGalleryActivity.REQUEST_PREVIEW);
                    }
                });
            }

            CheckBox checkbox = (CheckBox) convertView.findViewById(ResourceUtil.getId(getApplicationContext(), "isSelectedRadio"));
            checkbox.setTag(path);
            // A recycled checkbox still carries this adapter as its listener, so setChecked may
            // call onCheckedChanged. The path tag is set first so the handler sees the new path.
            // Because the new state matches the set, the call changes nothing: a selected path
            // hits the contains check, and an unselected one is removed from a set that lacks it.
            checkbox.setChecked(getCheckedList().contains(path));
            checkbox.setOnCheckedChangeListener(this);

            return convertView;
        }

        /**
         * Keeps the shared set in step with the checkbox, which is identified by its path tag.
         */
        public void onCheckedChanged(CompoundButton radio, boolean checked) {
        	if (!checked) {
        		getCheckedList().remove(radio.getTag().toString());
        	} else {
        		if (getCheckedList().contains(radio.getTag())) {
        			return;
        		}
        		// size > max - 1 means the set is already full. With max 9 and 9 chosen, a tenth
        		// check is undone. The setChecked(false) call re-enters this handler with checked
        		// false, which removes nothing.
        		if (getCheckedList().size() > (getMaxNumber() - 1)) {
        			radio.setChecked(false);
        			Toast.makeText(getApplicationContext(), "超过了最大可选张数", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		getCheckedList().add(radio.getTag().toString());
        	}
        	// Refreshes the count label, e.g. "确定(3/9)".
        	confirmButton.setText(getFormatTip());
        }
    }

    /** 
     * 当Activity从后台重新回到前台时被调用 
     */  
    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();
    }

	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getApplicationContext(), "returnBackBtn")) {
			// Clears the selection and finishes without calling setResult.
			getCheckedList().clear();
			finish();
		} else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "selectConfirmBtn")) {
			finishSelect();
		} else if (v.getId() == ResourceUtil.getId(getApplicationContext(), "pictureModeRadio")) {
			RadioButton radio = (RadioButton) v;
			// Clicking a checked RadioButton does not uncheck it, so the state is flipped by hand
			// from the flag. The flag is only stored here.
			radio.setChecked(!isOriginalMode);
			isOriginalMode = radio.isChecked();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// RESULT_DONE from the preview returns the selection at once. RESULT_CANCEL equals
    	// Activity.RESULT_CANCELED, so a system back press lands in the second branch too. The
    	// selection may have changed in the preview, so the label is redrawn and the grid rebinds
    	// so each checkbox reads the set again.
    	if (PreviewGalleryActivity.REQUEST_PREVIEW == requestCode 
				&& PreviewGalleryActivity.RESULT_DONE == resultCode) {
			finishSelect();
		} else if (PreviewGalleryActivity.REQUEST_PREVIEW == requestCode
				&& resultCode == PreviewGalleryActivity.RESULT_CANCEL) {
			confirmButton.setText(getFormatTip());
			mGridview.invalidateViews();
		}
    }
	
	/** 
	 * 完成图片的选择，结束图片选择界面
	 */  
	private void finishSelect() {
		// With nothing selected, a toast is shown and the screen stays open.
		if (getCheckedList().isEmpty()) {
			Toast.makeText(getApplicationContext(), "请至少选择一张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		// The set is copied into an array before it is cleared below. The order follows HashSet
		// iteration, not grid order.
		intent.putExtra(KEY_RESULT, getCheckedList().toArray(new String[0]));
		setResult(RESULT_CODE, intent);
		
		getCheckedList().clear();
		allImagePaths.clear();
		
		finish();
	}

	/** 
	 * 是否可以预览照片
	 * @return 返回是否可以预览照片
	 */  
	public boolean isCanPreview() {
		return canPreview;
	}

	/** 
	 * 设置是否预览照片
	 * @param canPreview 是否预览照片
	 */  
	protected void setCanPreview(boolean canPreview) {
		this.canPreview = canPreview;
	}

	/** 
	 * 获取可选图片的最大张数
	 * @return 返回可选图片的最大张数
	 */  
	public static int getMaxNumber() {
		return maxNumber;
	}

	/** 
	 * 设置可选图片的最大张数
	 * @param maxNumber 最大张数
	 */  
	protected static void setMaxNumber(int maxNumber) {
		// Static, so the value set by the last launch also applies to later ones.
		ImageSelectActivity.maxNumber = maxNumber;
	}

	/** 
	 * 获取手机里的图片列表
	 * @return 返回手机里的图片列表
	 */  
	public static List<String> getAllImagePaths() {
		// Returns the live list itself, which the preview screen reads by index.
		return allImagePaths;
	}

	/** 
	 * 获取选中的图片列表
	 * @return 返回选中的图片列表
	 */  
	public static Set<String> getCheckedList() {
		// Returns the live set itself; both screens add and remove paths through it.
		return checkedList;
	}

	/** 
	 * 设置被选中的图片列表
	 * @param checkedList 选中的图片列表
	 */  
	protected static void setCheckedList(Set<String> checkedList) {
		ImageSelectActivity.checkedList = checkedList;
	}
	
	/**
	 * With 2 selected and a limit of 9, this yields "确定(2/9)".
	 */
	protected static String getFormatTip() {
		return MessageFormat.format("确定({0}/{1})", 
				getCheckedList().size(), getMaxNumber());
	}
}
