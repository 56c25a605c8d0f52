/*
 * Shows the recent-files list from the paths that FileManagerUtility.getWriteFilePath returns. It
 * opens an entry on tap, and on long press or the more button it enters a select mode with a
 * bottom menu for removing records. The hasMenu flag decides what a tap does: it toggles selection
 * in select mode and opens the file otherwise. closeMenu and onResume both clear that flag.
 * Removing records rewrites the record file in the app's files directory and refreshes the adapter
 * with the remaining paths. A static field keeps the fragment whose view was created last, for
 * getFile.
 */
package com.syrotro.ui.launchui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syrotro.AppFrameActivity;
import com.syrotro.office.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class RecentOpenFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    private ListView listView;
    private Button sure,cancel;
    String destFilePath;
    private Dialog dialog;
    private File uploadFile;
    private FileListAdapter mFileListAdapter;
    private LinearLayout recent_file_menu;
    /**
     * True while select mode and the bottom menu are shown. It is set only next to initMenu and
     * cleared only in closeMenu.
     */
    private boolean hasMenu=false;
    /**
     * Set in each onCreateView, so getFile returns null until a view has been created.
     */
    private static RecentOpenFragment openFragment=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view_one = inflater.inflate(R.layout._phone_recent_file_list_view1, null);
        listView = (ListView) view_one.findViewById(R.id.recent_file_list_view);
        recent_file_menu=(LinearLayout)view_one.findViewById(R.id.recent_file_menu);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        initData();
        sureFile();
        openFragment=this;
        // Runs after initData, so a hasMenu left over from an earlier view resets the new adapter
        // and clears the new menu container.
        closeMenu();
        return view_one;
    }
    /**
     * Copies an asset to destFilePath. The open flag true appends, so any existing content stays
     * and the asset bytes go after it. read returns -1 at the end of input, which ends the loop.
     */
    private void createYozoOffice(String  fileName,String destFilePath ) throws IOException{

        InputStream in = getResources() .getAssets() .open(fileName);

        FileOutputStream out = new FileOutputStream(destFilePath,true);


        byte[] buffer = new byte[1024];

        int len = 0;

        while ((len = in . read (buffer)) >= 0) {

        //每次将读到的相应长度的字符写出

            out . write (buffer, 0, len);

        }

        out.flush ();

        out. close ();

        in . close ();

    }

    /**
     * Shows at most the first 17 stored paths. For example, with 20 stored, indices 17 to 19 are
     * gathered and removed by value, leaving 17 rows.
     */
    private void initData() {

        Vector<String> filepath = FileManagerUtility.getWriteFilePath(getActivity());

        List<String> list = new ArrayList<String>();
        List<String> list_two = new ArrayList<String>();
        if (filepath.size()>17){
            for (int i=17;i<filepath.size();i++){
                list_two.add(filepath.get(i));
            }
        }
        filepath.removeAll(list_two);
        FileManagerUtility.getDefaultPath(getActivity());

        int count = filepath.size();
        File[] files = new File[count];
        for (int i = 0; i < filepath.size(); i++) {
            files[i] = new File(filepath.get(i));
        }
        mFileListAdapter=new FileListAdapter(files, 1, RecentOpenFragment.this);
        listView.setAdapter(mFileListAdapter);
    }



    @Override

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside select mode, a tap opens the file in AppFrameActivity with its name, path and
        // IS_OA false. Entries ending in .pdf in any letter case are ignored.
        if (parent == listView && !hasMenu) {
            File file = (File) parent.getItemAtPosition(position);
            String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(".pdf")) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClass(getActivity(), AppFrameActivity.class);
            intent.putExtra("File_Name", file.getName());
            intent.putExtra("File_Path", file.getPath());
            intent.putExtra("IS_OA", false);
            startActivity(intent);

        }

        // In select mode, a tap flips that row's selection and resets the adapter so the list
        // redraws.
        if (parent == listView && hasMenu) {
            boolean isSelected = mFileListAdapter.isSelected(position);
            mFileListAdapter.setSelected(position, !isSelected);
            listView.setAdapter(mFileListAdapter);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Enters select mode only once. Returning true consumes the press, so no item click
        // follows it.
        if (!hasMenu) {
            mFileListAdapter.setSelectMode(true);
            mFileListAdapter.setSelectMore(false);
            mFileListAdapter.notifyDataSetChanged();
            initMenu();
            hasMenu = true;
        }
        return true;
    }

    public boolean hasMenu() {
        return hasMenu;
    }

    public static RecentOpenFragment getFile() {
        if (openFragment!=null){
            return openFragment;
        }
        return null;
    }

    public void closeMenu() {
        // Does nothing outside select mode. Otherwise it turns select-more back on, drops all
        // selections and removes the menu view.
        if (hasMenu) {

            mFileListAdapter.setSelectMode(false);
            mFileListAdapter.setSelectMore(true);
            mFileListAdapter.cleanAllSelected();
            mFileListAdapter.notifyDataSetChanged();
            listView.setAdapter(mFileListAdapter);
            recent_file_menu.removeAllViews();
            hasMenu = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       }
    /**
     * Sorts newest first. If file1 was modified later, diff is above 0 and -1 places file1 before
     * file2.
     */
    static class compratorByLastModify implements Comparator {
        public int compare(Object o1, Object o2) {
            File file1 = (File) o1;
            File file2 = (File) o2;
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        public boolean equals(Object obj) {
            return true;

        }
    }

    public void onClick(View v) {
        int view = v.getId();

        if (view == R.id.recent_menu_clean_record) {

            // The confirm dialog opens only when at least one row is selected.
            if(mFileListAdapter.getSelectedFile().length>0){
                dialog=new Dialog(getActivity(),R.style._no_title_transparent_dialog_nofullscreen);
                dialog.setContentView(R.layout._phone_deleteforsurel);

                sure = (Button) dialog.findViewById(R.id._phone_delete_sure);
                cancel = (Button) dialog.findViewById(R.id._phone_delete_cancel);

                sure.setOnClickListener(this);
                cancel.setOnClickListener(this);
                dialog.show();
            }
        }else if(view==R.id._phone_delete_sure){
            // removeSelectedFilePath must run before closeMenu, because closeMenu clears the
            // selection it reads.
            mFileListAdapter.setFileList(FileManagerUtility.vectorToFileArray(removeSelectedFilePath()), 0);
            dialog.dismiss();
            closeMenu();
        }else if(view==R.id._phone_delete_cancel){
            dialog.dismiss();
            closeMenu();
        } else if (view == R.id.recent_menu_file_cancel) {
            closeMenu();
        } else if (view == R.id._phone_more_img) {
            if (!hasMenu) {
                mFileListAdapter.setSelectMode(true);
                mFileListAdapter.setSelectMore(false);
                mFileListAdapter.notifyDataSetChanged();
                initMenu();
                hasMenu = true;
            }
        }
    }

    /**
     * 创建初始化menu.
     */
    private void initMenu() {
        View menuView = View.inflate(getActivity(), R.layout._phone_recent_file_menu1, null);
        menuView.findViewById(R.id.recent_menu_clean_record).setOnClickListener(this);
        menuView.findViewById(R.id.recent_menu_file_cancel).setOnClickListener(this);

        // The menu takes the parent's full width and a height taken from a dimension resource.
        int h = getResources().getDimensionPixelSize(R.dimen._phone_recent_file_menu_height);
        recent_file_menu.addView(menuView, ViewGroup.LayoutParams.MATCH_PARENT, h);
    }

    /**
     * 清除选中的文件记录，并重写记录文件
     */
    public Vector<String> removeSelectedFilePath() {
        // Reloads the stored list and removes the selected paths by string equality. It then
        // rewrites the record file and returns the remaining paths.
        File[] files = mFileListAdapter.getSelectedFile();
        Vector<String> filepath = FileManagerUtility.getWriteFilePath(getActivity());

        Vector<String> files_path = new Vector<String>();
        for (int i = 0; i < files.length; i++) {
            files_path.add(files[i].getPath());
        }
        filepath.removeAll(files_path);

        // The old file is deleted first because RandomAccessFile in "rw" mode does not truncate,
        // so a shorter list would leave stale bytes at the end.
        File file = new File(getActivity().getFilesDir().getAbsolutePath() + "/properties.yozo");
        if (file.exists()) {
            file.delete();
        }
        try {
            RandomAccessFile writeFile = new RandomAccessFile(file, "rw");
            for (int j = 0; j < filepath.size(); j++) {
                String path = filepath.elementAt(j);
                char[] c = path.toCharArray();
                for (int k = 0; k < path.length(); k++) {
                    // writeByte keeps the low 8 bits, so each char is written low byte first. For
                    // example, "ab" becomes 61 00 62 00, and the entry ends with 0A 00.
                    writeFile.writeByte(c[k]);
                    writeFile.writeByte(c[k] >>> 8);
                }

                writeFile.writeByte('\n');
                writeFile.writeByte(0);

                // The loop stops after index 19, so at most 20 entries are written.
                if (j >= 19) {
                    break;
                }
            }
            writeFile.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return filepath;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume leaves select mode and reloads the list from storage, so changes made while
        // away are shown.
        if (hasMenu) {
            closeMenu();
        }
        initData();
    }

    public void showDialog(File file) {
        DisplayMetrics dm =new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * 在默认路径下创建Documents文件夹
     *
     */
    private boolean sureFile() {

        // Creates a Documents folder under the default path. The doubled slash is folded by
        // java.io.File. It returns true only when the folder was missing and mkdirs succeeded, and
        // false when it already exists or creation fails.
        String file_path = FileManagerUtility.getDefaultPath(getActivity());

        File file = new File(file_path + "//Documents");
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return false;
        }
    }
}
