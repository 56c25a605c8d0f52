/*
 * Builds a list whose tag holds a temporary folder and whose adapter is a FileListAdapter over
 * that folder's files. It opens the new-folder dialog on that list, types a name and clicks
 * create, then checks the folder on disk and the list's second row.
 */
package com.syrotro.pdf.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.office.R;
import com.syrotro.ui.FileListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The new-folder dialog of the local file list makes the folder in the list's folder and adds it
 * to the list, whose row shows its name without an extension.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CreateFloderDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createdFolderIsMadeAndShownInTheList() throws Exception {
        // The existing file takes row 0, so the new folder is read from row 1 below.
        tmp.newFile("report.doc");
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(activity);
        // The dialog is given only the list, so the folder it creates in is set here as the list's
        // tag before the dialog exists.
        list.setTag(tmp.getRoot());
        list.setAdapter(new FileListAdapter(tmp.getRoot().listFiles()));
        activity.setContentView(list);

        CreateFloderDialog dialog = new CreateFloderDialog(activity,
                R.style._no_title_transparent_dialog_nofullscreen, list);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.edit_new_floder)).setText("notes");
        dialog.findViewById(R.id.btn_create_floder).performClick();

        assertTrue(new File(tmp.getRoot(), "notes").isDirectory());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("notes", ((TextView) row.findViewById(R.id._text_file_list_item_file_name)).getText().toString());
        // "notes" has no extension, so the dot separator in its row must be hidden rather than
        // shown empty.
        assertEquals(View.GONE, row.findViewById(R.id._text_file_list_item_dot).getVisibility());
    }
}
