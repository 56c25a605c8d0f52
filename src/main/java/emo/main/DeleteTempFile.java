/*
 * Removes the app's temporary directories, including the directories themselves. It runs either
 * when started as a Service or through the static DeleteTempFile method, which performs the same
 * steps. deleteAllFile walks a tree depth-first, deleting files and emptied subdirectories before
 * the directory itself.
 */
package emo.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import emo.fc.para.FileUtil2;
import emo.system.StoragePaths;

import java.io.File;

public class DeleteTempFile extends Service{
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
        // 清空各个临时目录
        File aux3 = new File(FileUtil2.getTempDir());
        deleteAllFile(aux3);
        File aux = new File(StoragePaths.officeTempDir);
        deleteAllFile(aux);
        File aux2 = new File(StoragePaths.pdfTempDir);
        deleteAllFile(aux2);
        File aux4 = new File(FileUtil2.getTempDir());
        deleteAllFile(aux4);
        File aux5 = new File(StoragePaths.cachePdfDir);
        deleteAllFile(aux5);
	}
	public static void DeleteTempFile() {
		File aux3 = new File(FileUtil2.getTempDir());
        deleteAllFile(aux3);
        File aux = new File(StoragePaths.officeTempDir);
        deleteAllFile(aux);
        File aux2 = new File(StoragePaths.pdfTempDir);
        deleteAllFile(aux2);
        File aux4 = new File(FileUtil2.getTempDir());
        deleteAllFile(aux4);
        File aux5 = new File(StoragePaths.cachePdfDir);
        deleteAllFile(aux5);
	}
	/**
	 * A path that is neither a file nor a directory, such as a missing one, is ignored. Children
	 * are removed from the last listed to the first, and a null listing skips straight to deleting
	 * the directory itself.
	 */
	public static void deleteAllFile(File file) {
		        
    	if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
            	for (int i = files.length; i > 0; i--){
            		if (files[i-1] != null) {
                		if (files[i-1].isFile())
                			files[i-1].delete();
                		else if (files[i-1].isDirectory()) {
                			deleteAllFile(files[i-1]);
                			files[i-1].delete();
                		}	
                	}	
				}
            }
        } else if (!file.isFile()) {
            return;
        }
        	 
        file.delete();
    }

}
