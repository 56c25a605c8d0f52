/*
 * Shows a save-as prompt for the current document in a chosen folder. It fills the name field with
 * the document's name minus its extension, checks each edit against file-name rules, and on save
 * appends ".pdf", asks before overwriting, then hands the full path to PDFActivity.saveAsFile. The
 * constructor stores the savePdf flag in the static DrawingState.saveAsPdf, which onClick reads
 * back, and it shows only the PDF radio button, checked. confirmFileName sets both the notice text
 * and whether Save is enabled, so the button state follows the last edit.
 */
package com.syrotro.pdf.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.config.DrawingState;
import com.syrotro.pdf.PDFActivity;

import java.io.File;

/**
 * 另存为对话框
 */
public class SaveAsDialog extends Dialog implements TextWatcher,
        View.OnClickListener {

	private EditText saveName;
    private TextView notice;
    private PDFActivity activity;
    /**
     * Folder the file goes into; shown in the notice and used as the parent directory in onClick.
     */
    private CharSequence savePath;
    private Button cancel, save;
    /**
     * Name recorded by onClick and handed to TitleRename; it stays null until a save click sets
     * it.
     */
    private String FileNameother;
    private RadioGroup fileTypeRadioGroup;
    private RadioButton fileType2003, fileType2010,fileTypePdf;
    public SaveAsDialog(PDFActivity activity, CharSequence savePath,boolean savePdf) {
        super(activity);

        this.activity = activity;
        setContentView(R.layout.pdf_phone_dialog_save_as);

        notice = (TextView) findViewById(R.id.text_notice);
        saveName = (EditText) findViewById(R.id.edit_save_name);

        /**
		 * 添加EditText的text方法
		 */
		saveName.addTextChangedListener(this);

        this.savePath = savePath;
        notice.setText(this.activity.getResources().getString(R.string._file_path)
                + savePath);
        cancel = (Button) findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);
        save = (Button) findViewById(R.id.btn_save);
        save.setOnClickListener(this);

        fileTypeRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        fileType2003 = (RadioButton) findViewById(R.id.radio_type_2003);
        fileType2010 = (RadioButton) findViewById(R.id.radio_type_2010);
        fileTypePdf = (RadioButton) findViewById(R.id.radio_pdf);
        int pos = -1;
        //拆分当前文件名和扩展名
        String fileName = this.activity.getFileName();
        String name , ext;
        // Splits at the last dot, so "a.b.pdf" gives name "a.b"; a name with no dot is kept whole.
        pos = fileName.lastIndexOf('.');

        if ( pos >= 0 ) {
            name = fileName.substring(0, pos);
            ext = fileName.substring(pos+1);
        }
        else {
            name = fileName;
            ext = "";
        }
        ext=ext.toLowerCase();
        // Kept in static shared state, so it outlives this dialog and is read again in onClick.
        DrawingState.saveAsPdf = savePdf;
        // Only the PDF choice is shown; the two other types are hidden and the PDF one is checked
        // below.
        fileType2003.setVisibility(View.GONE);
        fileType2010.setVisibility(View.GONE);
        fileTypePdf.setVisibility(View.VISIBLE);

        // The text watcher is already registered, so this setText runs onTextChanged and validates
        // the prefilled name, setting Save's enabled state before the user types.
        saveName.setText(name);
        fileTypeRadioGroup.check(R.id.radio_pdf);
        setTitle(activity.getString(R.string._save));
    }
/** 
     * 检查文件名称是否合法
     * 
     * @param text
     *            文件名称
     */
    public void confirmFileName(String text) {
        // Rejects null or empty text, a leading dot, and any of / * ? \ : | " < >; for example
        // "a:b" shows _savemsg2 in red and disables Save.
        if (text == null || text.length() <= 0 || text.startsWith(".")
                || text.indexOf("/") != -1 || text.indexOf("*") != -1
                || text.indexOf("?") != -1 || text.indexOf("\\") != -1
                || text.indexOf(":") != -1 || text.indexOf("|") != -1
                || text.indexOf("\"") != -1 || text.indexOf("<") != -1
                || text.indexOf(">") != -1) {
            notice.setTextColor(0xffff0000);
            // Message priority is empty first, then leading dot, then bad characters.
            if (text == null || text.length() <= 0) {
				notice.setText(getContext().getResources().getString(
						R.string._savemsg3));
            } else if (text.startsWith(".")) {
				notice.setText(getContext().getResources().getString(
						R.string._savemsg4));
            } else {
				notice.setText(getContext().getResources().getString(
						R.string._savemsg2));
            }
            save.setEnabled(false);
        } else {
            // A valid name restores the black notice with the target folder, replacing any earlier
            // error text.
            notice.setTextColor(0xff000000);
            save.setEnabled(true);
            notice.setText(activity.getResources().getString(R.string._file_path)
                    + savePath);
        }
    }

	@Override
	public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            cancel();

        } else if (id == R.id.btn_save) {
            // Both values are trimmed, so spaces around the typed name never reach the file name.
            final String path = savePath.toString().trim();
            String name = saveName.getText().toString().trim();
            final int id_filetype = fileTypeRadioGroup.getCheckedRadioButtonId();
			int type = R.id.radio_type_2003;
            final String fileType = ".pdf";

            // The lowercase check keeps "Report.PDF" unchanged, while "report" becomes
            // "report.pdf".
            if(name.toLowerCase().endsWith(fileType) == false) name = name + fileType;
            // FileNameother is set only when PDF saving is off, another radio button is checked,
            // or the name ends in ".pdf" with some capital letters, such as "Report.PDF".
            if(DrawingState.saveAsPdf == false || fileTypeRadioGroup.getCheckedRadioButtonId() != R.id.radio_pdf || name.endsWith(".pdf") == false){
                setFileNameother(name);
            }
            final File file = new File(path, name);
            // An existing file needs confirmation; only the positive button dismisses and saves,
            // while cancel leaves this dialog open for another name.
            if (file.exists()) {
                    new AlertDialog.Builder(activity).setMessage(R.string.pdf_w50041).setPositiveButton(R.string._phone_ok, new  DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                dismiss();
                                activity.saveAsFile(file.getAbsolutePath(), false);
                            }
                        }
                    }).setNegativeButton(R.string._phone_cancel, null).show();




            } else {
                // With no clash, the dialog closes first and then the save starts with the
                // absolute path.
                dismiss();
                activity.saveAsFile(file.getAbsolutePath(), false);
            }
        }

        // Runs for both buttons and before the overwrite prompt is answered; after cancel the
        // name is still null, which TitleRename ignores.
        activity.TitleRename(getFileNameother());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
        
    }

	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the field, not s, and trims it, so leading or trailing spaces never fail the
		// check.
		String text = saveName.getText().toString().trim();

		// The extension is dropped before checking only when the dot is past the start:
		// "report.pdf" checks "report", while ".pdf" is checked whole and fails as a leading dot.
		int index = text.lastIndexOf(".");
		if(index > 0) {
			confirmFileName(text.substring(0, index));
		}
		else {

			confirmFileName(text);
		}
    }

	@Override
	public void afterTextChanged(Editable s) {
	   
	}
	public String getFileNameother() {
	return FileNameother;
	}
	public void setFileNameother(String fileNameother) {
	FileNameother = fileNameother;
	}

}
