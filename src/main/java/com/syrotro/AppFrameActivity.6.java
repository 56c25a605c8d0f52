package com.syrotro;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.BookmarkDialog;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.ui.MorePup;
import com.syrotro.ui.control.IFrameAction;
import com.syrotro.ui.launchui.FileManagerUtility;
import emo.main.YozoApplication;

public class AppFrameActivity extends AppCompatActivity implements IAppActionInterface,
        View.OnClickListener, View.OnTouchListener,
        IYozoApplication.OpenCallback,
        IYozoApplication.SaveCallback, ToolRadioGroup.OnCheckedChangeListener,
        com.syrotro.temp.IYozoApplication.AppActionListener,
        IFrameAction, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private MorePup moreDialog;
    private int reviseStatus = -2;
    private boolean showReviseButton = false;
    private boolean hideInk;
    private YozoApplication mYozoApplication = null;

    private int mAppType = 1;
    private String mTitle = "";

    private View mTitleBar;
    private View mWpBarRevise;
    private ViewAnimator mToolbarAni;
    private ImageButton mPGPlayer;

    private Button mWpRevise;

    private Button mBtnSplit;
    private boolean isNewFile;
    private ImageView mImageAppBack;
    private View exitFullScreen = null;
    private boolean isOA = true;

    public void onToolbarClick(View v) {
        int action;
        Object value;
        int id = v.getId();
        if (id == R.id.button_font_bold) {
            action = 53;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_font_italic) {
            action = 54;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_font_underline) {
            action = 57;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_font_strike) {
            action = 56;
            value = ((Checkable) v).isChecked();
        } else if (id == R.id.button_hor_align_left) {
            action = 46;
            value = 0;
        } else if (id == R.id.button_hor_align_center) {
            action = 45;
            value = 1;
        } else if (id == R.id.button_hor_align_right) {
            action = 47;
            value = 2;
        } else if (id == R.id.button_text_color) {
            panelPopup(processFontColor(), R.id.button_text_color);
            return;
        } else if (id == R.id.button_text_size) {
            hideSoftInput();
            showFontSizeDialog(R.id.button_text_size);
            return;
        } else if (id == R.id.button_insert_object) {
            hideSoftInput();
            showInsertDialog(R.id.button_insert_object);
            return;
        } else if (id == R.id.button_object_format) {
            hideSoftInput();
            showObjectFormatDialog();
            return;
        } else if (id == R.id.button_play) {
            if (moreDialog != null) {
                moreDialog.dismiss();
            }
            mYozoApplication.startPlay(true);
            return;
        } else if (id == R.id.button_saveas) {
            panelHide();

            showSaveDialog(false, false);
            return;
        } else if (id == R.id.button_close) {
            onBackPressed();
            return;
        } else if (id == R.id.button_bookmark) {
            panelHide();
            // Action 590 returns an Object array whose second element is passed to BookmarkDialog
            // as its top offset; the cast throws if the result is not an array of at least two
            // elements.
            int top = (int) ((Object[]) getActionValue(590))[1];
            new BookmarkDialog(this, R.layout._phone_dialog_book_mark, top);
            return;
        } else if (id == R.id.button_goto) {
            panelHide();
            showGotoPageDialog();
            return;
        } else if (id == R.id.button_wp_background) {
            panelHide();

            panelBackgroundPopup(processBackgroundColor());
            return;
        } else if (id == R.id.button_revise_on) {

            // Action 480 toggles revise mode rather than setting it, so the current state from 479
            // is read first; without this check, tapping "on" while already revising would switch
            // it off.
            boolean reviseMode = (boolean) getActionValue(479);
            if (!reviseMode) {
                performAction(480, 0);
                mWpRevise.setText(getResources().getString(R.string.a0000_revise_quit));
            }

            panelHide();

            return;
        } else if (id == R.id.button_revise_off) {
            // Same toggle rule as the "on" branch: 480 is sent only when revise mode is active, so
            // "off" never turns it back on.
            boolean reviseMode = (boolean) getActionValue(479);
            if (reviseMode) {
                performAction(480, 0);
                mWpRevise.setText(getResources().getString(R.string.a0000_revise_enter));
            }

            panelHide();
            return;
        } else if (id == R.id.enter_sign) {
            // Enter-sign and eraser are kept mutually exclusive: exactly one of the two is
            // enabled, showing which mode is not active.
            findViewById(R.id.enter_sign).setEnabled(false);
            findViewById(R.id.sign_eraser).setEnabled(true);
            performAction(451, null);

            return;
        } else if (id == R.id.sign_eraser) {
            findViewById(R.id.enter_sign).setEnabled(true);
            findViewById(R.id.sign_eraser).setEnabled(false);
            performAction(446, null);

            return;
        } else if (id == R.id.sign_eraser_all) {
            performAction(447, null);

            return;
        } else if (id == R.id.sign_attribute) {
            panelPopupSign(R.id.sign_attribute);
            findViewById(R.id.enter_sign).setEnabled(false);
            findViewById(R.id.sign_eraser).setEnabled(true);
            return;

        } else if (id == R.id.sign_split) {
            // Split also forces sign mode back on, then flips the split flag so the button's
            // selected state and the application flag always match.
            findViewById(R.id.enter_sign).setEnabled(false);
            findViewById(R.id.sign_eraser).setEnabled(true);
            if (!mBtnSplit.isSelected()) {
                mBtnSplit.setSelected(true);
                mYozoApplication.setSplitControlFlag(true);
            } else {
                mBtnSplit.setSelected(false);
                mYozoApplication.setSplitControlFlag(false);
            }
            return;
        } else if (id == R.id.button_export_pdf) {
            panelHide();
            showSaveDialog(false, true);
            return;
        } else if (id == R.id.button_print) {
            panelHide();
            // Action 411 is sent before printing starts, with no value.
            performAction(411, null);
            pdfPrint(1);
            return;
        } else {
            return;
        }
        // Reached only by the bold, italic, underline, strike and alignment branches; every other
        // id returns early, so action and value are always assigned here.
        performAction(action, value);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (exitFullScreen != null) {
            exitFullScreen.removeCallbacks(hideExitFullScreen);
            exitFullScreen.setAnimation(null);
            exitFullScreen.setVisibility(View.VISIBLE);
            exitFullScreen.postDelayed(hideExitFullScreen, 2000);

        }
        return false;
    }


    @Override
    public void openCompleted(int type) {
        // The opened path is recorded before the frame is rebuilt for the new type.
        FileManagerUtility.WriteFilePath(AppFrameActivity.this, getFilePath(), true);

        mAppType = type;
        setTitleFileName(mTitle);
        setFrameTheme(mAppType);
        switch (mAppType) {
            case 1: {
                mWpRevise.setVisibility(View.VISIBLE);
                // When ink is hidden, the revise button is left visible but its label is not
                // updated; only action 504 is sent.
                if (!hideInk) {
                    boolean reviseMode = (boolean) getActionValue(479);
                    if (!isOA) {
                        if (showReviseButton) {
                            mWpRevise.setVisibility(View.GONE);
                        }
                        // A revise status above 1 means the button shows or hides revisions;
                        // otherwise it enters or leaves revise mode. The initial value of -2 falls
                        // into the second case.
                        if (reviseStatus > 1) {
                            if (reviseMode) {
                                //修订模式 修订状态
                                mWpRevise.setText(mWpRevise.getResources().getString(R.string.a0000_revise_hide));
                            } else {
                                //修订模式 非修订状态
                                mWpRevise.setText(mWpRevise.getResources().getString(R.string.a0000_revise_display));
                            }

                        } else {
                            if (!reviseMode) {
                                mWpRevise.setText(R.string.a0000_revise_enter);
                            } else {
                                mWpRevise.setText(R.string.a0000_revise_quit);
                            }
                        }

                    } else {//OA协同中的修订
                        // In OA mode the revise bar in the title bar mirrors the revise button, so
                        // both labels are always set together.
                        if (showReviseButton) {
                            if (mWpBarRevise != null)
                                mWpBarRevise.setVisibility(View.VISIBLE);
                        }
                        // mTitleBar must already be inflated; there is no null check, unlike
                        // mWpBarRevise.
                        TextView tvReviseText = (TextView) mTitleBar.findViewById(R.id.title_bar_revise_text);
                        if (reviseStatus > 1) {
                            if (reviseMode) {
                                //修订模式 修订状态
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_hide));
                                mWpRevise.setText(R.string.a0000_revise_hide);
                            } else {
                                //修订模式 非修订状态
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_display));
                                mWpRevise.setText(R.string.a0000_revise_display);
                            }

                        } else {
                            if (!reviseMode) {
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_enter));
                                mWpRevise.setText(R.string.a0000_revise_enter);
                            } else {
                                tvReviseText.setText(getResources().getString(R.string.a0000_revise_quit));
                                mWpRevise.setText(R.string.a0000_revise_quit);
                            }
                        }

                    }
                } else {
                    performAction(504, hideInk);
                }
                break;
            }

            case 2: {
                mPGPlayer.setVisibility(View.VISIBLE);
                // The strike-through button is hidden for type 2 documents.
                mToolbarAni.findViewById(R.id.button_font_strike).setVisibility(View.GONE);
                break;
            }


            default:
                break;
        }

        if (isNewFile) {
            // Posted so the edit view is entered after the current layout pass, once the frame
            // changes above have been applied.
            mImageAppBack.post(new Runnable() {
                @Override
                public void run() {
                    enterEditView(true);
                }
            });
        }
    }

    @Override
    public void openDownloadFile(String filePath) {
    }

}
