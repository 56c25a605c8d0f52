/*
 * Confirmation dialog shown before deleting a comment. onCreate inflates the layout and lets the
 * user toggle a check option by tapping its row. It also tints the confirm button by app type. On
 * confirm it passes the current check state to the CommentClickListener and then closes; cancel
 * only closes.
 */
package com.syrotro.ui.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 批注删除提示dialog
 */
public class CommentDeleteTipDialog extends Dialog {

   /**
    * Receives the confirm result; it stays null with the first two constructors, in which case
    * confirm only dismisses the dialog.
    */
   private CommentClickListener mCommentClickListener = null;

   /**
    * Option state handed to sure(); it starts true and flips on each tap of the row, so an even
    * number of taps leaves it true.
    */
   private boolean mCheck = true;
   private LinearLayout mChoseLayout = null;
   private ImageView mChoseImage = null;


   public CommentDeleteTipDialog(Context context, int theme) {
      super(context, theme);
   }

   public CommentDeleteTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
      super(context, cancelable, cancelListener);
   }

   public CommentDeleteTipDialog(Context context, CommentClickListener commentClickListener) {
      super(context);
      this.mCommentClickListener = commentClickListener;


   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      this.setContentView(R.layout.comment_delete_tip_dialog);

      mChoseLayout = (LinearLayout) this.findViewById(R.id.chose_layout);
      mChoseImage = (ImageView) this.findViewById(R.id.chose);
      this.mChoseLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mCheck = !mCheck;
            // The drawable follows the flipped value: false shows checkbox_select and true shows
            // checkbox_unselect.
            if(!mCheck){
               mChoseImage.setBackgroundResource(R.drawable.checkbox_select);
            }else{
               mChoseImage.setBackgroundResource(R.drawable.checkbox_unselect);
            }
         }
      });
      TextView viewById = this.findViewById(R.id.sure);
      // Only app types 0, 1 and 2 get a color; any other value keeps the text color from the
      // layout.
      if (viewById != null) {
         int appType = MainApp.getInstance().getAppType();
         if (appType == 0) {
            viewById.setTextColor(this.getContext().getResources().getColor(R.color.yozo_ui_ss_style_color));
         } else if (appType == 1) {
            viewById.setTextColor(this.getContext().getResources().getColor(R.color.yozo_ui_wp_style_color));
         } else if (appType == 2) {
            viewById.setTextColor(this.getContext().getResources().getColor(R.color.yozo_ui_pg_style_color));
         }
      }
      this.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             if(mCommentClickListener != null){
                 // mCheck is read at click time, and the listener runs before dismiss, while the
                 // dialog is still showing.
                 mCommentClickListener.sure(mCheck);
             }
             dismiss();
         }
      });

      this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dismiss();
         }
      });
   }

   /**
    * Callback for the confirm button; check is the toggle state at the moment of the click.
    */
   public interface CommentClickListener{
        void sure(boolean check);

   }
}
