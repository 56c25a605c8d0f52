/*
 * Builds one row of an option or bookmark list as a horizontal LinearLayout of child views, and
 * swaps their images on touch or when the row is marked current. Two constructors make option
 * rows: an optional leading image, a label and a check icon, with background ids taken from bgIds.
 * The BookmarkDialog constructor makes a bookmark row: an on/off icon, a label, a divider and a
 * delete IconButton whose click asks the dialog to delete the bookmark named by the label. Whether
 * lineImage is set tells the later methods which kind of row they handle.
 */
package com.syrotro.ui.cmcc;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.SystemConfig;

/**
 * 选项列表项。
 */
class OptionListItemView extends LinearLayout implements View.OnClickListener{

	public final static int STYLE_TOP = 0;
	public final static int STYLE_MIDDLE = 1;
	public final static int STYLE_BOTTOM = 2;
	public final static int STYLE_SINGLE = 3;
	
	/**
	 * Index 0 is the normal background and index 1 the pressed one. For the four named styles both
	 * stay 0, so setBackgroundResource(0) leaves the row without a background.
	 */
	private int[] bgIds = new int[2];

	private ImageView imageView; // 左边的图片
	private TextView textView; // 左边的文本
	private ImageView selectedImage; // 已选中的图片
	private IconButton delImage; //删除按钮，只有在书签中才有
	BookmarkDialog bookmarkDialog; //书签对话框
	/**
	 * Resource ids of the check image in its normal and pressed states.
	 */
	int selectIcon1, selectIcon2;
	private ImageView lineImage; // 分隔线

	public OptionListItemView(Context context, int style) {
		super(context);
		
		this.setGravity(Gravity.CENTER_VERTICAL);

		imageView = new ImageView(context);
		imageView.setPadding(10, 0, 0, 0);
		addView(imageView);

		switch (style) {
			case STYLE_TOP:
			case STYLE_MIDDLE:
			case STYLE_BOTTOM:
			case STYLE_SINGLE:
				break;
			default:
				bgIds[0] = R.drawable.a0000_list_line;
				bgIds[1] = R.drawable.a0000_list_line;
				break;
		}

		
		setBackgroundResource(bgIds[0]);

		textView = new TextView(context);
		
		textView.setPadding(10, 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemConfig.FONT_SIZE);
		
		textView.setTextColor(Color.BLACK);
		textView.setMinWidth(220);

		addView(textView);
		selectIcon1 = R.drawable.a0000_select;
		selectIcon2 = R.drawable.a0000_select_sel;
		
		selectedImage = new ImageView(context);
		selectedImage.setImageResource(selectIcon1);
		// The check icon takes a fixed 32x32-pixel slot after the label.
		addView(selectedImage, 32, 32);
	}
	
	public OptionListItemView(Context context, int style, boolean isBrow) {
		super(context);
		
		this.setGravity(Gravity.CENTER_VERTICAL);

		
		// Rows built with isBrow set have no leading image, so setImage cannot be used on them.
		if(!isBrow){
		imageView = new ImageView(context);
		imageView.setPadding(10, 0, 0, 0);
		addView(imageView);
		}

		switch (style) {
			case STYLE_TOP:
			case STYLE_MIDDLE:
			case STYLE_BOTTOM:
			case STYLE_SINGLE:
				break;
			default:
				bgIds[0] = R.drawable.a0000_list_line;
				bgIds[1] = R.drawable.a0000_list_line;
				break;
		}

		
		this.setBackgroundResource(bgIds[0]);

		this.textView = new TextView(context);
		
		this.textView.setPadding(10, 0, 0, 0);
		this.textView.setGravity(Gravity.CENTER_VERTICAL);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemConfig.FONT_SIZE);
		
		this.textView.setTextColor(Color.BLACK);
		if(!isBrow){
			this.textView.setMinimumWidth(250);
			textView.setMaxWidth(getWidth()-40);
		}else{
			this.textView.setMinWidth(220);
		}
		addView(textView);
		selectIcon1 = R.drawable.a0000_select;
		selectIcon2 = R.drawable.a0000_select_sel;
		
		selectedImage = new ImageView(context);
		selectedImage.setImageResource(selectIcon1);
		addView(selectedImage, 32, 32);
	}
	
	public OptionListItemView(BookmarkDialog dialog) {
		super(dialog.getContext());
		bookmarkDialog = dialog;
		this.setGravity(Gravity.CENTER_VERTICAL);

		selectIcon1 = R.drawable.a0000_item_off;
		selectIcon2 = R.drawable.a0000_item_on;
		
		selectedImage = new ImageView(dialog.getContext()); 
		selectedImage.setPadding(10, 0, 15, 0);
		selectedImage.setImageResource(R.drawable.a0000_item_off);
		addView(selectedImage,43, LayoutParams.WRAP_CONTENT);
		
		textView = new TextView(dialog.getContext());
		textView.setPadding(10, 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SystemConfig.FONT_SIZE);
		
		textView.setTextColor(Color.BLACK);
		textView.setMinWidth(220);
		// Weight 1 makes the label take the spare width, which pushes the divider and the delete
		// button to the right edge.
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1));
		
		lineImage = new ImageView(dialog.getContext());
		lineImage.setImageResource(R.drawable.a0000_div_line);
		addView(lineImage, 2, 60);
		
		delImage = new IconButton(dialog.getContext(), R.drawable.a0000_item_del1, R.drawable.a0000_item_del2);
		delImage.setOnClickListener(this);
		setBackgroundResource(R.drawable.a0000_list_line);
		delImage.setPadding(14, 14, 14, 14);
		addView(delImage, 60, 60);
	}
	
	public void dispose(){
		imageView = null;textView = null;selectedImage = null;lineImage = null;
		removeAllViewsInLayout();
	}

	@Override
	public void onClick(View v) {
		// The visible label text is what the dialog uses to find the bookmark to delete.
		if(bookmarkDialog!=null)
			bookmarkDialog.deleteBookmark(textView.getText().toString());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Only option rows swap their background and check icon on press and release.
        if(lineImage == null)
        switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setBackgroundResource(bgIds[1]);
				selectedImage.setImageResource(selectIcon2);
				break;
			case MotionEvent.ACTION_UP:
				setBackgroundResource(bgIds[0]);
				selectedImage.setImageResource(selectIcon1);
				break;
		}
        
        // Clears the delete button's pressed look on every touch event of the row.
        if(delImage != null)
        delImage.setDownFlag(false);

		return super.onTouchEvent(event);
	}

	public void setCurrent(boolean b) {
		// Option rows hide the check icon with INVISIBLE, so its space is kept. Bookmark rows
		// switch between the on and off images instead.
		if(lineImage == null)
		selectedImage.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		else 
		selectedImage.setImageResource(b?R.drawable.a0000_item_on : R.drawable.a0000_item_off);	
	}

	public void setImage(int id) {
		imageView.setImageResource(id);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}
}
