package com.syrotro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.syrotro.office.IYozoApplication;
import com.syrotro.pdf.ui.widget.RadioToolButton;
import com.syrotro.pdf.ui.widget.TabView;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;
import com.syrotro.ui.AutoPositionPup;
import com.syrotro.ui.FontSizeAdapter;
import com.syrotro.ui.MorePup;
import com.syrotro.ui.control.IFrameAction;
import com.syrotro.ui.control.InsertCtl;

import emo.interfacekit.table.FTControlUtil;
import emo.main.MainApp;
import emo.main.YozoApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class AppFrameActivity extends AppCompatActivity implements
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
		View.OnClickListener, View.OnTouchListener, IAppActionInterface,
		IYozoApplication.OpenCallback, IYozoApplication.SaveCallback, ToolRadioGroup.OnCheckedChangeListener,
		com.syrotro.temp.IYozoApplication.AppActionListener, IFrameAction {

	/**
	 * 显示界面类型
	 */
	private int view_type = 1;

	// 应用程序实例变量
    private YozoApplication mYozoApplication = null;
    private int mAppType = 1;

	// 表格、WP、幻灯片三种应用插入Dialog是差异化
	private AutoPositionPup insertDialog = null;

	// 字体大小Dialog
	private AutoPositionPup fontSizeDialog = null;


	boolean[] findFlag = new boolean[]{false, false, false};

    private String firstFileName;
    private long lastModified;
    private String openFilePath;
    private boolean submitFlag;

	private String uploadURL;

    private MorePup moreDialog;
    private boolean closeFlag;

    private ToolRadioGroup mViewSwitcher;
    private int startType = -1;
    private boolean showReviseButton = false;
    private boolean isOA = true;

    private void replaceAll(String source, String target) {
        // The soft keyboard is hidden before replace-all, but not before replaceNext.
        this.hideSoftInput();
        // The values at findFlag[1] and findFlag[2] are passed to the action ahead of the search
        // and replacement strings. findFlag[0] is not used for replace.
        this.performAction(73, new Object[]{this.findFlag[1], this.findFlag[2], source, target});
    }

    private void replaceNext(String source, String target) {
        this.performAction(72, new Object[]{this.findFlag[1], this.findFlag[2], source, target});
    }

    private boolean isNewFile;

    private void saveFile(boolean isToastHint) {
        String filePath = this.mYozoApplication.getFilePath();
        // New files, temporary files under "/.tmp", and CSV or RTF files go through the save
        // dialog so a target path and format can be chosen. Only other files are saved in place.
        if (this.isNewFile || filePath.indexOf("/.tmp") >= 0 || filePath.endsWith(".csv") || filePath.endsWith(".rtf")) {
            this.showSaveDialog(isToastHint, false);
        } else {
            // For spreadsheets, cell editing is ended first so the typed value is committed. If
            // the table is still in edit mode afterwards, the save is abandoned.
            if (this.mAppType == 0) {
                this.mYozoApplication.stopEdit();
                if (this.mYozoApplication.getTableEditFlag()) {
                    return;
                }
            }
            if (!this.checkSaveStatus()) {
                return;
            }
            // Action 411 runs before the save action 153, which takes the toast flag.
            this.performAction(411, null);
            this.performAction(153, isToastHint);
        }
    }

    private int usableHeightPortrait;

    private int usableHeightLandscape;

	private void saveUsableHeight() {
		SharedPreferences sp = getSharedPreferences("usable_height", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("portrait", usableHeightPortrait);
		editor.putInt("landscape", usableHeightLandscape);
		// apply() writes the preferences asynchronously, so the values may not be on disk yet when
		// this returns.
		editor.apply();
	}

    private boolean saveAsFlag = false;

    private String file_path_real = "";


	private boolean updateText = false;

    private void setReturnData() {
        int status = 2;
        Uri uri = null;
        boolean hasModifyed = false;
        if (this.mYozoApplication != null) {
            String filePath = this.mYozoApplication.getFilePath();
            File file = new File(filePath);
            // A file counts as modified when the path differs from the one recorded at open or its
            // timestamp has changed, for example after a save-as to a new path or a save in place.
            hasModifyed = !file.getAbsolutePath().equals(this.firstFileName) || file.lastModified() != this.lastModified;
            boolean needAlertSave = this.mYozoApplication.needAlertSave();
            // Status codes: 3 means no file was recorded at open, 0 means the file on disk
            // changed, 1 means unsaved edits are pending, and 2 means untouched. Status 2 is also
            // kept when there is no application instance.
            if (this.firstFileName == null) {
                status = 3;
            } else if (hasModifyed) {
                status = 0;
            } else {
                status = needAlertSave ? 1 : 2;
            }
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent();
        intent.setData(uri);
        Bundle bundle = new Bundle();
        // The operation is reported once: submitFlag is cleared right after it is read, so a later
        // close reports "Closed".
        String op = this.submitFlag ? "Submit" : "Closed";
        bundle.putString("OpReturn", op);
        this.submitFlag = false;
        bundle.putString("UriReturn", this.openFilePath);
        // Both 0 and 1 count as modified here, but only 0 reports a completed sign-off in
        // SignStatus below.
        bundle.putString("DocStatus", (status == 0 || status == 1) ? "Modifyed" : "Unmodified");
        // closeFlag picks the "_Type" family of labels. View mode 1 maps to Edit and 0 to Read;
        // any other value falls through to Write.
        String viewMode = !this.closeFlag ?
                            this.mYozoApplication.getViewMode() == 1 ? "Edit"
								: this.mYozoApplication.getViewMode() == 0 ? "Read" : "Write"
								: this.mYozoApplication.getViewMode() == 1 ? "Edit_Type"
								: this.mYozoApplication.getViewMode() == 0 ? "Read_Type" : "Write_Type";

        bundle.putString("ViewStatus", viewMode);
        bundle.putString("SignStatus", status == 0 ? "Done" : "None");
        // Inserted and deleted text lists are only returned for application type 1, and only when
        // updateText is set. The action result is read as a two-element array: inserted text
        // first, then deleted text.
        if (this.updateText && this.mYozoApplication.getApplicationType() == 1) {
            Object result = this.getActionValue(491);
            if (result != null) {
                Object[] o = (Object[]) result;
                bundle.putStringArrayList("InsertText", (ArrayList) o[0]);
                bundle.putStringArrayList("DeleteText", (ArrayList) o[1]);
            }
        }
        bundle.putString("UploadURL", this.uploadURL);
        bundle.putInt("FileStatus", status);
        bundle.putString("FilePath", this.mYozoApplication.getFilePath());
        // For app type 1, when action 584 reports false, the page count is sent as -1 instead of
        // the real count.
        bundle.putInt("PageCount", 1 == this.mAppType && !(Boolean) this.getActionValue(584) ? -1
                : MainApp.getInstance().getPageCount());
        intent.putExtras(bundle);
        // The result code is the status itself, so the caller gets the same 0 to 3 value as
        // FILE_STATUS in the broadcast below.
        setResult(status, intent);
        Intent intent1 = new Intent("FILE_CLOSE_STATUS");
        Bundle bundle1 = new Bundle();
        bundle1.putInt("FILE_STATUS", status);
        intent1.putExtras(bundle1);
        sendBroadcast(intent1);
    }

    private void setToolbarButtonEnabled(boolean flag) {
        int[] ids = new int[]{com.syrotro.office.R.id.button_font_bold, com.syrotro.office.R.id.button_font_italic, com.syrotro.office.R.id.button_font_underline, com.syrotro.office.R.id.button_font_strike, com.syrotro.office.R.id.button_hor_align_left, com.syrotro.office.R.id.button_hor_align_center, com.syrotro.office.R.id.button_hor_align_right, com.syrotro.office.R.id.button_text_color, com.syrotro.office.R.id.button_text_size};
        View bar = this.findViewById(com.syrotro.office.R.id._phone_application_toolbar);

        // The loop count must match the ids array length of 9. Disabled buttons are also dimmed to
        // half alpha.
        for (int i = 0; i < 9; i = i + 1) {
            int id = ids[i];
            bar.findViewById(id).setEnabled(flag);
            bar.findViewById(id).setAlpha(flag ? 1.0F : 0.5F);
        }

    }

    private void setToolbarButtonState(boolean bold, boolean italic, boolean underline, boolean strike, int alignment, int colorCode, float fontSize) {
        View bar = this.findViewById(com.syrotro.office.R.id._phone_application_toolbar);
        Checkable buttonBold = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_bold);
        buttonBold.setChecked(bold);
        Checkable buttonItalic = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_italic);
        buttonItalic.setChecked(italic);
        Checkable buttonUnderline = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_underline);
        buttonUnderline.setChecked(underline);
        Checkable buttonStrike = (Checkable)bar.findViewById(com.syrotro.office.R.id.button_font_strike);
        buttonStrike.setChecked(strike);
        RadioGroup horAlign = (RadioGroup)bar.findViewById(com.syrotro.office.R.id.radio_group_hor_align);
        switch (alignment) {
            case 0:
                horAlign.check(com.syrotro.office.R.id.button_hor_align_left);
                break;
            case 1:
                horAlign.check(com.syrotro.office.R.id.button_hor_align_center);
                break;
            case 2:
                horAlign.check(com.syrotro.office.R.id.button_hor_align_right);
                break;
            default:
                horAlign.clearCheck();
        }

        View fontColor = bar.findViewById(com.syrotro.office.R.id.font_color_view);
        fontColor.setBackgroundColor(colorCode);
        TextView textSize = (TextView)bar.findViewById(com.syrotro.office.R.id.text_text_size);
        // A font size of -1 stands for mixed or unknown size and leaves the size text blank.
        String text = fontSize == -1.0F ? "" : this.getFontSize(fontSize);
        textSize.setText(text);
    }

    private void showFontSizeDialog(int buttonId) {
        hideSoftInput();
        RecyclerView listview = (RecyclerView) LayoutInflater.from(this).inflate(com.syrotro.office.R.layout._eben_fontsize_listview, null, false);
        Resources res = getResources();
        FontSizeAdapter adapter = new FontSizeAdapter(this, res.getStringArray(com.syrotro.office.R.array._eben_font_size_text),
                res.getIntArray(com.syrotro.office.R.array._eben_font_size_number));
        listview.setLayoutManager(new LinearLayoutManager(this));

        adapter.setOnClickListener(new FontSizeAdapter.OnBtnCLickListener() {
            @Override
            public void callback(float number) {
                performAction(124, number);
            }
        });
        listview.setAdapter(adapter);
        fontSizeDialog = new AutoPositionPup(this);
        fontSizeDialog.initView(listview);
        View view = findViewById(buttonId);
        fontSizeDialog.showAsDropDownWithSize(view, getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.fontsize_dialog_width), getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.fontsize_dialog_height));
    }

    private void showInsertDialog(int buttonId) {
        this.hideSoftInput();
        this.insertDialog = new AutoPositionPup(this);
        TypedArray indicators = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_indicators1);
        TypedArray contents = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_pageids);
        // When a table selection exists in the word processor, the second set of insert tabs and
        // pages is used. Both arrays are swapped together so labels and page ids stay aligned.
        if (MainApp.getInstance().getAppType() == 1 && FTControlUtil.getSelection(MainApp.getInstance().getWordProcessor().getEWord()) != -1) {
            indicators = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_indicators2);
            contents = this.getResources().obtainTypedArray(com.syrotro.office.R.array._phone_tabview_insert_pageids2);
        }

        // Spreadsheets drop the last insert tab. Index 2 is then filled from entry 4, so it skips
        // two entries of the shared arrays.
        int length = contents.length();
        if (this.mAppType == 0) {
            --length;
        }

        String[] indicator = new String[length];
        int[] content = new int[length];
        String[] freeTableIndicator = new String[length];
        int[] freeTableContent = new int[length];
        Boolean isSlideLayout = (Boolean) this.getActionValue(254);

        for (int i = 0; i < length; i = i + 1) {
            indicator[i] = indicators.getString(i);
            content[i] = contents.getResourceId(i, 0);
            // The first four entries are also copied into the free-table arrays, which are sized
            // to the full length.
            if (i < 4) {
                freeTableIndicator[i] = indicators.getString(i);
                freeTableContent[i] = contents.getResourceId(i, 0);
            }

            if (this.mAppType == 0 && i == 2) {
                indicator[i] = indicators.getString(i + 2);
                content[i] = contents.getResourceId(i + 2, 0);
            } else if ((this.mAppType != 4 || isSlideLayout != null && !isSlideLayout) && i == 2) {
                freeTableIndicator[i] = indicators.getString(i);
                freeTableContent[i] = contents.getResourceId(i, 0);
                indicator = freeTableIndicator;
                content = freeTableContent;
            }
        }

        // The TypedArrays are recycled only after all strings and resource ids have been copied
        // out of them.
        indicators.recycle();
        contents.recycle();
        ViewAnimatorEx rootview = new ViewAnimatorEx(this);
        TabView tabview = new TabView(this, new InsertCtl(this, this, rootview), indicator, content);
        tabview.setId(com.syrotro.office.R.id._phone_tabview_insert);
        // Passing -1 for width and height makes the tab view fill the animator.
        rootview.addView(tabview, -1, -1);
        this.insertDialog.initView(rootview);
        this.insertDialog.showAsDropDownWithSize(this.findViewById(buttonId), this.getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.dialog_width), this.getResources().getDimensionPixelSize(com.syrotro.office.R.dimen.dialog_height));
    }


	private boolean isHomeKey;

    private void showMenuMore() {
        // Presentation type 4 shows no More menu at all.
        if (this.mAppType == 4) {
			return;
		}
        this.moreDialog = new MorePup(this);
        ArrayList<TextView> items = new ArrayList<>();
        if(mAppType == 4){
        	return;
		}else if (mAppType == 2) {
            addItemYhongyou(items, com.syrotro.office.R.string.a0000_PLAY, com.syrotro.office.R.id.button_play);
        }
        // Save As is offered only when saveAsFlag is set and the file is not .ofd. OFD files also
        // get no Find item.
        if (saveAsFlag && !file_path_real.toLowerCase().endsWith(".ofd")) {
            addItemYhongyou(items, com.syrotro.office.R.string.a0000_save_as, com.syrotro.office.R.id.button_saveas);
        }
        if (!file_path_real.toLowerCase().endsWith(".ofd")) {
            // Type 2 shows Find only when view_type is 2.
            if (!(this.mAppType == 2 && this.view_type != 2)) {
				addItemYhongyou(items, com.syrotro.office.R.string.a0000_find, com.syrotro.office.R.id.button_find);
			}
		}
        if (this.mAppType == 1) {
            if (!this.isOA) {
            	RadioToolButton rb_read = (RadioToolButton) mViewSwitcher.findViewById(com.syrotro.office.R.id.title_bar_read);
                // Bookmarks are hidden when reading, either with the read tab checked or when
                // started with startType 0. Go-to-page is always offered for type 1.
                if ((rb_read != null && rb_read.isChecked()) || this.startType == 0) {
					addItemYhongyou(items, getString(com.syrotro.office.R.string.go_to_page), com.syrotro.office.R.id.button_goto);
					if (this.showReviseButton) {
					}
				} else {
					addItemYhongyou(items, getString(com.syrotro.office.R.string.go_to_page), com.syrotro.office.R.id.button_goto);
					addItemYhongyou(items, "书签", com.syrotro.office.R.id.button_bookmark);
				}
			} else {
				addItemYhongyou(items, getString(com.syrotro.office.R.string.go_to_page), com.syrotro.office.R.id.button_goto);
				if (this.view_type == 2) {
					addItemYhongyou(items, "书签", com.syrotro.office.R.id.button_bookmark);
				}
				RadioToolButton rb_read = (RadioToolButton) mViewSwitcher.findViewById(com.syrotro.office.R.id.title_bar_read);
				if (rb_read != null && rb_read.isChecked()) {
				}
			}
		}
        this.moreDialog.initView(items);
        View view = this.findViewById(com.syrotro.office.R.id.title_bar_more);
        this.moreDialog.showAsDropDown(view);
        // isHomeKey is set whenever the More menu has been shown.
        this.isHomeKey = true;
    }

    private void showObjectFormatDialog() {
        Object o =  getActionValue(544);
        if (o == null) {
			return;
		}
        // This assumes action 544 returns an Integer when it is not null. Types without a matching
        // panel pass null to panelPopup.
        int type = (int) o;
        View panel = null;
        switch (type) {
			case 2:
				panel = processFreeTableAttr();
				break;
			case 3:
			case 8:
			case 9:
			case 10:
				panel = processAutoShapeAttr();
				break;
			case 4:
				panel = processChartAttr();
				break;
			case 5:
				panel = processTextAttr();
				break;
			case 12:
				panel = processCellAttr();
				break;
			case 13:
				panel = processSlideAttr();
				break;
			default:break;
		}
        panelPopup(panel);

    }

	private void updateToolbarState(int index) {
        // The toolbar state is only refreshed when view_type is 2.
        if (this.view_type != 2) {
			return;
		}
        switch (index) {
            case 2:
				Object result = getActionValue(544);
				if (result == null) {
					return;
				}
                int type = (int) result;
                switch (type) {
				// Object type 0 leaves the toolbar as it is. Types 5 and 9 enable text formatting
				// only when action 545 returns true.
				case 0:
					return;
				case 5:
				case 9:
					result = getActionValue(545);
					if(!(boolean) result){
						setToolbarButtonEnabled(false);
						break;
					}else{
						setToolbarButtonEnabled(true);
						updateToolbarStateForOther();
						break;
					}

				// Types 4, 8 and 10 always disable the formatting buttons.
				case 4:
				case 8:
				case 10:
					setToolbarButtonEnabled(false);
					break;
				default:
					setToolbarButtonEnabled(true);
					updateToolbarStateForOther();
					break;
                }
                return;
            case 3:
			// Indexes 3, 670 and 677 route spreadsheets to cell-based state and everything else to
			// text state.
			case 677:
            case 670:
                setToolbarButtonEnabled(true);
                if (this.mAppType == 0) {
                    this.updateToolbarStateForSS();
                } else {
                    this.updateToolbarStateForOther();
                }
                return;
            case 4:
                this.setToolbarButtonEnabled(false);
                return;
            default:
                this.setToolbarButtonEnabled(true);
                this.updateToolbarStateForOther();
        }
    }

    private void updateToolbarStateForOther() {
        Object status_Obj = this.getActionValue(52);
        boolean bold;
        boolean italic;
        boolean underline;
        boolean strike;
        int alignment;
        float fontSize;
        int colorCode;
        if (status_Obj != null) {
            Object[] objs = (Object[]) status_Obj;
            // The status array layout is: index 2 holds the color (may be null), indices 3 to 6
            // the bold, italic, underline and strike flags, 7 the alignment, and 11 the font size.
            bold = (boolean) objs[3];
            italic = (boolean) objs[4];
            underline = (boolean) objs[5];
            strike = (boolean) objs[6];
            alignment = (int) objs[7];
            colorCode = Color.BLACK;
            if (objs[2] != null) {
                colorCode = (int) objs[2];
            }

            fontSize = (float) objs[11];
        } else {
            bold = false;
            italic = false;
            underline = false;
            strike = false;
            alignment = -1;
            colorCode = Color.BLACK;
            fontSize = 14.0F;
        }

        this.setToolbarButtonState(bold, italic, underline, strike, alignment, colorCode, fontSize);
    }

    private void updateToolbarStateForSS() {
        Object status_Obj = this.getActionValue(29);
        // A null edit type is treated as 0, meaning not in cell text editing, so cell formatting
        // from action 291 is shown instead of text formatting.
        int editType = status_Obj == null ? 0 : (int) this.getActionValue(29);
        boolean bold = false;
        boolean italic = false;
        boolean underline = false;
        boolean strike = false;
        int alignment = 1;
        int colorCode = Color.BLACK;
        // The spreadsheet defaults are 11 pt and centered alignment. The other editors use 14 pt
        // and no alignment when no status is available.
        float size = 11.0F;
        if (editType == 1) {
            Object status_Obj2 = this.getActionValue(52);
            if (status_Obj2 != null) {
                Object[] objs = (Object[]) status_Obj2;
                bold = (boolean) objs[3];
                italic = (boolean) objs[4];
                underline = (boolean) objs[5];
                strike = (boolean) objs[6];
                alignment = (int) objs[7];
                if (objs[2] != null) {
                    colorCode = (int) objs[2];
                }

                size = (float) objs[11];
            } else {
                // Without a status, alignment -1 clears the alignment radio group.
                alignment = -1;
            }
        } else {
            Vector vector = (Vector) this.getActionValue(291);
            if (vector != null) {
                bold = (boolean) vector.get(7);
                italic = (boolean) vector.get(8);
                // Underline and strike only show as on when their flag is set and their companion
                // type value is above zero.
                underline = (boolean) vector.get(11) && (int) vector.get(12) > 0;
                strike = (boolean) vector.get(9) && (int) vector.get(10) > 0;
                // Spreadsheet alignment codes 1, 2 and 3 map to the toolbar's 0 (left), 1 (center)
                // and 2 (right). Any other code clears the alignment buttons.
                switch ((int) vector.get(13)) {
                    case 1:
                        alignment = 0;
                        break;
                    case 2:
                        alignment = 1;
                        break;
                    case 3:
                        alignment = 2;
                        break;
                    default:
                        alignment = -1;
                }

                colorCode = Color.BLACK;
                // The color entry is guarded by size and null checks. When there is no color,
                // black is used.
                if (vector.size() > 2 && vector.get(2) != null) {
                    colorCode = (int) vector.get(2);
                }

                size = (float) vector.get(0);
            } else {
                alignment = -1;
            }
        }

        this.setToolbarButtonState(bold, italic, underline, strike, alignment, colorCode, size);
    }
}
