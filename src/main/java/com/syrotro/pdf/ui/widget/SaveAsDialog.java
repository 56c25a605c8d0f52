/*
 * Lets the user pick a file name and format for saving a copy into the directory passed in, then
 * hands the full path to the activity's saveAsFile. The constructor splits the activity's current
 * file name into a base name and an extension, sets the global SystemConfig.WORD_SAVEAS_PDF flag
 * from isPdf, shows format radio buttons that depend on the app type, and preselects the one
 * matching the old extension. Every edit of the name runs confirmFileName, which turns the Save
 * button on or off. onClick builds the extension from the app type and chosen radio, asks before
 * overwriting an existing file, and finally passes the stored name to TitleRename.
 */
package com.syrotro.pdf.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrotro.AppFrameActivity;
import com.syrotro.office.R;

import emo.main.SystemConfig;

import java.io.File;

public class SaveAsDialog extends Dialog implements TextWatcher,View.OnClickListener{
	
	private AppFrameActivity activity;
	/**
	 * Directory to save into, shown in the notice and used as the parent of the new File.
	 */
	private CharSequence savePath;

	private TextView notice;
	private EditText saveName;
	private RadioGroup fileTypeRadioGroup;
	private RadioButton fileType2003, fileType2010,fileTypePdf;
	private Button save,cancel;
	/**
	 * Last built file name, kept for a later save-as; stays null until a save click stores one.
	 */
	private String FileNameother;

	private boolean isFinish = false;//是否关闭文档
	
	/**
	 * isfinish is passed on to saveAsFile as its last argument; path is the target directory, not
	 * a file.
	 */
	public SaveAsDialog(AppFrameActivity activity,CharSequence path,boolean isPdf,boolean isfinish){
		super(activity);
		
		this.isFinish = isfinish;
		this.activity = activity;
		setContentView(R.layout._phone_dialog_save_as);
		
		notice = (TextView)findViewById(R.id.text_notice);
		saveName = (EditText)findViewById(R.id.edit_save_name);
		saveName.addTextChangedListener(this);
		
		this.savePath = path;
		notice.setText(this.activity.getResources().getString(R.string._file_path) + savePath);

		cancel=(Button)findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		save = (Button)findViewById(R.id.btn_save);
		save.setOnClickListener(this);
		
		fileTypeRadioGroup =(RadioGroup)findViewById(R.id.radio_group);
		fileType2003 = (RadioButton)findViewById(R.id.radio_type_2003);
		fileType2010 = (RadioButton)findViewById(R.id.radio_type_2010);
		
		fileTypePdf = (RadioButton)findViewById(R.id.radio_pdf);
		
		String fileName = activity.getFileName();
		String primaryName = "";

			// Splits at the last dot, e.g. "report.DOCX" gives base "report" and extension "DOCX"
			// (lowercased below); "notes" gives base "notes" and an empty extension; ".cfg" gives
			// an empty base.
			int pos = fileName.lastIndexOf('.');
			if(pos >=0){
				primaryName = fileName.substring(0, pos);
				fileName = fileName.substring(pos+1);
			}else{
				primaryName = fileName;
				fileName = "";
			}
		fileName = fileName.toLowerCase();
		//用于设置是否另存PDF，如果为另存PDF，格式固定为PDF，如果为另存其他，显示对应格式选项
		SystemConfig.WORD_SAVEAS_PDF = isPdf;
		if(isPdf == false){
		switch(activity.getAppType()){
			case 1://Word
					fileType2003.setText("doc");
					fileType2010.setText("docx");
					fileType2003.setVisibility(View.VISIBLE);
					fileType2010.setVisibility(View.VISIBLE);
					fileTypePdf.setVisibility(View.GONE);
					if(SystemConfig.WORD_SAVEAS_PDF){
						fileTypePdf.setVisibility(View.VISIBLE);
					}

				break;
			case 0://Excel
					fileType2003.setText("xls");
					fileType2010.setText("xlsx");
					fileType2003.setVisibility(View.VISIBLE);
					fileType2010.setVisibility(View.VISIBLE);
					fileTypePdf.setVisibility(View.GONE);
					break;
			case 2://PPT
					fileType2003.setText("ppt");
					fileType2010.setText("pptx");
					fileType2003.setVisibility(View.VISIBLE);
					fileType2010.setVisibility(View.VISIBLE);
					fileTypePdf.setVisibility(View.GONE);
					if(SystemConfig.WORD_SAVEAS_PDF){
						fileTypePdf.setVisibility(View.VISIBLE);
					}
					break;
			// Any other app type hides the whole radio group, so no format choice is offered.
			default:
					fileType2003.setVisibility(View.GONE);
					fileType2010.setVisibility(View.GONE);
					fileTypeRadioGroup.setVisibility(View.GONE);

			}
		}else{
			fileType2003.setVisibility(View.GONE);
			fileType2010.setVisibility(View.GONE);
			fileTypePdf.setVisibility(View.VISIBLE);
			// Forces the PDF radio to be preselected below, whatever the original extension was.
			fileName = "pdf";
		}

		saveName.setText(primaryName);
		
		// An extension matching none of these leaves no radio checked, which onClick treats like
		// the 2010 choice.
		if("docx".equals(fileName) || "xlsx".equals(fileName) || "pptx".equals(fileName)){
			fileTypeRadioGroup.check(R.id.radio_type_2010);
		}else if("doc".equals(fileName) || "xls".equals(fileName) || "ppt".equals(fileName)){
			fileTypeRadioGroup.check(R.id.radio_type_2003);
		}else if("pdf".equals(fileName)){
			fileTypeRadioGroup.check(R.id.radio_pdf);
		}
		
		setTitle(activity.getString(R.string._save));
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	public void confirmFileName(String name){
		boolean filterName = true;		
		// A name is rejected when null, empty, starting with a dot, or containing any of / * ? \ :
		// | " < >.
		if(name == null || name.length() <=0 || name.startsWith(".")){
			filterName = false;
		}else if(name.indexOf("/")!=-1 || name.indexOf("*")!=-1|| name.indexOf("?")!=-1 ||
				name.indexOf("\\")!=-1|| name.indexOf(":")!=-1|| name.indexOf("|")!=-1 ||
				name.indexOf("\"")!=-1|| name.indexOf("<")!=-1|| name.indexOf(">")!=-1){
			filterName = false;
		}	
		
		if(filterName){
			notice.setTextColor(Color.BLACK);
			save.setEnabled(true);
			
			notice.setText(activity.getResources().getString(R.string._file_path) + savePath);
		}else{
			notice.setTextColor(Color.RED);
			
			// Picks the message by cause: leading dot, bad characters, or empty name.
			if(name != null && name.length() > 0){
				if(name.startsWith(".")){
					notice.setText(getContext().getResources().getString(R.string._savemsg4));
				}else{
					notice.setText(getContext().getResources().getString(R.string._savemsg2));
				}
			}else{
				notice.setText(getContext().getResources().getString(R.string._savemsg3));
			}
			
			// Save stays disabled until a later edit produces a valid name.
			save.setEnabled(false);
		}
	}

//二次另存用
	public String getFileNameother() {
		return FileNameother;
	}

//二次另存用
	public void setFileNameother(String fileNameother) {
		FileNameother = fileNameother;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			cancel();
			break;
		case R.id.btn_save:
			// Despite its name this is the target directory taken from savePath.
			String primaryName = savePath.toString().trim();
			String fileName = saveName.getText().toString().trim();
			int id = fileTypeRadioGroup.getCheckedRadioButtonId();
			// Only the 2003 radio gives 1; the 2010 radio, the PDF radio or no selection all give
			// 0, i.e. the newer format.
			int fileType = (id == R.id.radio_type_2003) ? 1 : 0;
			String ext = "";
			switch(activity.getAppType()){
				case 1://Word
							ext = (fileType == 0) ? ".docx" : ".doc";
							if(SystemConfig.WORD_SAVEAS_PDF && id == R.id.radio_pdf){
								ext = ".pdf";
							}
							break;
				case 0://Excel
							ext = (fileType == 0) ? ".xlsx" : ".xls";
							break;
				case 2://PPT
							ext = (fileType == 0) ? ".pptx" : ".ppt";
							if(SystemConfig.WORD_SAVEAS_PDF && id == R.id.radio_pdf){
								ext = ".pdf";
							}
							break;
				case 10000://PDF
							ext = ".pdf";
							break;
				case 10001://图片
							ext = ".png";
							break;
				default:
					break;
			}

			// Appends only when missing, case-insensitively: for Excel with 2003 chosen, "budget"
			// becomes "budget.xls" and "budget.XLS" is kept as is. With an empty ext the name is
			// left unchanged.
			if(!fileName.toLowerCase().endsWith(ext)){
				fileName += ext;
			}

			// A PDF export does not replace the remembered name used for a later save-as.
			if(!(SystemConfig.WORD_SAVEAS_PDF && id == R.id.radio_pdf && fileName.endsWith(".pdf"))){
				setFileNameother(fileName);//二次另存用
			}
			final File file = new File(primaryName,fileName);
			// An existing file needs confirmation; choosing cancel in the alert only closes the
			// alert and leaves this dialog open.
			if(file.exists()){
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == AlertDialog.BUTTON_POSITIVE){
							SaveAsDialog.this.dismiss();
							activity.saveAsFile(file.getAbsolutePath(),false,isFinish);//决定是否保存之后关闭文档
						}
					}
				};
				
				alert.setMessage(R.string.a0000_w50041)
					.setPositiveButton(R.string._phone_ok,listener)
					.setNegativeButton(R.string._phone_cancel,null)
					.show();
			}else{
				SaveAsDialog.this.dismiss();
				activity.saveAsFile(file.getAbsolutePath(),false,isFinish);
			}
			
			break;
		}
		
		// Runs after every click, including cancel and before any overwrite confirmation, passing
		// the last stored name or null.
		activity.TitleRename(getFileNameother());		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String name = saveName.getText().toString().trim();
		
		// Strips the last extension only when the dot is not the first character, so ".abc" keeps
		// its dot and fails the leading-dot check.
		int pos = name.lastIndexOf(".");
		if(pos > 0){
			name = name.substring(0,pos);
		}
		confirmFileName(name);
	}

}
