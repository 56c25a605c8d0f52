/*
 * Shows a single alert reporting low memory and ends the whole process when the user responds.
 * Pressing OK, pressing Back or Search, or cancelling the dialog all call System.exit(0). The
 * activity sets no content view of its own, so the alert is its only visible UI.
 */
package emo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syrotro.office.base.R;

public class OutOfMemoryActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.a0000_prompt)).setMessage(
                getResources().getString(R.string.a0000_low_memory)).setPositiveButton(getResources().getString(R.string.a0000_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only Back and Search end the process. Every other key returns false so
                        // the dialog still handles it the default way.
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            System.exit(0);
                        }
                        return false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        System.exit(0);
                    }
                }).create().show();
    }
}
