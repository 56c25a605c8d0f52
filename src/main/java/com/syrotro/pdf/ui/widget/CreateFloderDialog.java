/*
 * Dialog that reads a folder name from its text field and creates that folder inside the directory
 * stored as the tag of the list view it was given. On the create button, onClick refuses the mount
 * root, validates the trimmed name with checkFileName, then calls createNewFloder. createNewFloder
 * makes the directory, appends it to the list's FileListAdapter and scrolls to the end. The
 * IsExeit flag, set only after a successful creation, decides whether a create click closes the
 * dialog or leaves it open.
 */
package com.syrotro.pdf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.syrotro.office.R;
import com.syrotro.ui.FileListAdapter;

import java.io.File;

public class CreateFloderDialog extends Dialog implements android.view.View.OnClickListener
{

    private EditText  newFloderEdit;
    private Button    cancel;
    private Button    createFloder;
    private ListView  fileListView;
    /**
     * Becomes true on the first successful creation and is not reset in this class; onClick
     * returns without dismissing only while it is still false.
     */
    private Boolean   IsExeit           = false;

    /**
     * fileListView must carry a File as its tag and a FileListAdapter as its adapter, because
     * onClick and createNewFloder cast both without checks.
     */
    public CreateFloderDialog(Context context, int theme, ListView fileListView)
    {
        super(context, theme);
        this.setContentView(R.layout._phone_dialog_create_floder);
        this.cancel = (Button) this.findViewById(R.id.btn_cancel);
        this.cancel.setOnClickListener(this);
        this.createFloder = (Button) this.findViewById(R.id.btn_create_floder);
        this.createFloder.setOnClickListener(this);
        this.newFloderEdit = (EditText) this.findViewById(R.id.edit_new_floder);
        this.fileListView = fileListView;
    }

    /**
     * 验证新文件夹命名
     */
    private boolean checkFileName(String fileName)
    {

        // Rejects null or empty names, names starting with a dot, and names containing any of / *
        // ? \ : | " < >; for example "a:b" fails at the colon test, while "notes" passes every
        // test and returns true.
        if (fileName == null || fileName.length() <= 0)
        {
            return false;
        }
        else if (fileName.startsWith("."))
        {
            return false;
        }
        else if (fileName.indexOf("/") != -1)
        {
            return false;
        }
        else if (fileName.indexOf("*") != -1)
        {
            return false;
        }
        else if (fileName.indexOf("?") != -1)
        {
            return false;
        }
        else if (fileName.indexOf("\\") != -1)
        {
            return false;
        }
        else if (fileName.indexOf(":") != -1)
        {
            return false;
        }
        else if (fileName.indexOf("|") != -1)
        {
            return false;
        }
        else if (fileName.indexOf("\"") != -1)
        {
            return false;
        }
        else if (fileName.indexOf("<") != -1)
        {
            return false;
        }
        else if (fileName.indexOf(">") != -1)
        {
            return false;
        }
        return true;
    }

    private void createNewFloder(String newFloderPath)
    {
        // Only a path that does not yet exist is created; if a file or folder of that name exists,
        // the only effect is the exists toast, and IsExeit is left unchanged.
        File newFloder = new File(newFloderPath);
        if (!newFloder.exists())
        {
            newFloder.mkdir();
            ((FileListAdapter) fileListView.getAdapter()).addItem(newFloder);
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string._create_new_floder_success),
                    Toast.LENGTH_SHORT).show();
            this.IsExeit = true;
            // Passing the item count moves the selection past the last index, so the list scrolls
            // to the end, where the new folder was appended.
            fileListView.setSelection(fileListView.getCount());
        }
        else
        {
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string._floder_exists),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_create_floder:
                // Leading and trailing spaces are trimmed, so "  docs " becomes "docs", and a name
                // made only of spaces becomes empty and fails checkFileName.
                String newFloderName = newFloderEdit.getText().toString().trim();
                File currentFolder = (File) (fileListView.getTag());
                // Only the exact path /mnt is refused with a toast; the comparison is on the path
                // string.
                if (currentFolder.getPath().equals("/mnt"))
                {
                    Toast.makeText(
                            getContext(),
                            getContext().getResources().getString(
                                    R.string._dir_can_not_create_new_floder), Toast.LENGTH_SHORT)
                            .show();
                }
                else
                {
                    if (checkFileName(newFloderName))
                    {
                        createNewFloder(currentFolder.getPath() + "/" + newFloderName);
                        // If this click created nothing and no earlier click set IsExeit, return
                        // keeps the dialog open; otherwise control falls through into the cancel
                        // case.
                        if (!IsExeit)
                        {
                            return;
                        }
                    }
                    else
                    {
                        Toast.makeText(
                                getContext(),
                                getContext().getResources().getString(R.string._floder_name_illegal),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            // Reached by the cancel button and by fall-through from the create case, including
            // after the /mnt and illegal-name toasts, so those paths also dismiss the dialog.
            case R.id.btn_cancel:
                this.dismiss();
        }

    }

}
