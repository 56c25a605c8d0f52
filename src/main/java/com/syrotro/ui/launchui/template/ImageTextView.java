/*
 * A vertical tile shows a template thumbnail and, when tapped, starts an external activity that
 * creates a new document from that template. setContent supplies the image, name and relative
 * path. onClick joins that path to a folder chosen from the app type given at construction.
 * Clicking before setContent sends a null name and a path ending in "null".
 */
package com.syrotro.ui.launchui.template;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageTextView extends LinearLayout implements View.OnClickListener {

    private FrameLayout layoutImage;
    private ImageView imageView;
    private String fileName;
    private String filePath;

    /**
     * Selects the template folder and file type in onClick: 0, 1 or 2 are handled, and any other
     * value makes taps do nothing.
     */
    private int appType;

    public ImageTextView(Context context, int type) {
        super(context);

        appType = type;

        setPadding(20, 20, 20, 20);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        layoutImage = new FrameLayout(context);
        layoutImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView = new ImageView(context);


        setOnClickListener(this);

        layoutImage.addView(imageView);

        addView(layoutImage);

        // Lets the tile's pressed and focused drawable state include that of its children.
        setAddStatesFromChildren(true);
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void onClick(View v) {
        // Opens the template as a new document in the office editor
        String path = null;
        // Example: appType 1 with filePath "a.docx" yields path "template/word/a.docx" and
        // File_Type 2.
        int type = 2;
        switch (appType) {
            case 0:
                path = "template/excel/" + filePath;
                type = 1;
                break;
            case 1:
                path = "template/word/" + filePath;
                type = 2;
                break;
            case 2:
                path = "template/ppt/" + filePath;
                type = 3;
                break;
        }

        // Reached only when appType is outside 0 to 2, so no intent is sent.
        if (path == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClassName("com.syrotro.office", "com.syrotro.AppFrameActivity");
        intent.putExtra("isNew", true);
        intent.putExtra("File_Type", type);
        intent.putExtra("File_Name", fileName);
        intent.putExtra("File_Path", path);
        intent.putExtra("Template_Flag", false);

        getContext().startActivity(intent);
    }

    /**
     * Must run before a click for onClick to build a real path; resId becomes the image's
     * background, not its source drawable.
     */
    public void setContent(int resId, String fileName, String filePath) {
        imageView.setBackgroundResource(resId);
        this.fileName = fileName;
        this.filePath = filePath;
    }
}
