/*
 * A clickable vertical tile that shows a template's preview image and, when tapped, opens that
 * template in another app's activity. setContent stores the image, file name and relative path,
 * and onClick reads them back. The click maps appType to a template folder and a file-type code
 * and passes them as intent extras. An appType outside 0 to 2 makes the click do nothing.
 */
package com.syrotro.ui.template;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageTextView extends LinearLayout implements View.OnClickListener {
	private ImageView imageView;
	private FrameLayout layoutImage;
	private String fileName;
	private String filePath;
	private int appType;

	public ImageTextView(Context context, int appType) {
		super(context);
		this.appType = appType;
		// The values are raw pixels, not density-scaled.
		setPadding(20, 20, 20, 20);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		layoutImage = new FrameLayout(context);
		layoutImage.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		imageView = new ImageView(context);
		setOnClickListener(this);
		layoutImage.addView(imageView);
		addView(layoutImage);
		// The tile's pressed and focused drawable state also includes its children's states, so
		// the whole tile highlights together.
		setAddStatesFromChildren(true);
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void onClick(View v) {
		int type = 2;
		String strFilePath = null;
		// For example, appType 1 with filePath "a.doc" gives "template/word/a.doc" and type 2,
		// while 0 and 2 select the excel and ppt folders with types 1 and 3.
		switch (appType) {
		case 0:
		{
			strFilePath = "template/excel/" + filePath;
			type = 1;
		}
		
			break;
		case 1:
		{
			strFilePath = "template/word/" + filePath;
			type = 2;
		}
			break;
		case 2:
		{
			strFilePath = "template/ppt/" + filePath;
			type = 3;
		}
			break;
		default:
			return;
		}
		if(strFilePath == null)
			return;
		Intent intent = new Intent();
	    intent.setClassName("com.syrotro.office", "com.syrotro.AppFrameActivity");
	    intent.putExtra("isNew", true);
		intent.putExtra("File_Type", type);
		intent.putExtra("File_Name", fileName);
		intent.putExtra("File_Path", strFilePath);
		intent.putExtra("Template_Flag", false);
		getContext().startActivity(intent);
	}

	/**
	 * Call this before the tile can be clicked, since onClick concatenates filePath as it is
	 * stored.
	 */
	public void setContent(int id, String fileName, String filePath) {
		imageView.setBackgroundResource(id);
		this.fileName = fileName;
		this.filePath = filePath;
	}
}
