/*
 * Copies every font file found under the "ft" asset folder into the directory named by
 * StoragePaths.fontsDir as soon as an instance is constructed. The constructor first makes a
 * system/fonts folder under the app's private files directory and then calls copyAssets.
 * copyAssets lists the assets, opens each one and writes it out only when no same-sized copy is
 * already present. ensureWritable guards each copy by creating the target directory if needed and
 * checking that it can be written. An I/O error on one asset is logged and the loop moves on to
 * the next.
 */
package emo.commonkit.font;

import android.content.Context;
import android.content.res.AssetManager;

import emo.system.ErrorLog;
import emo.system.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/*
 *字体复制工具类
*/
public class AssetFontCopier {
    private File fontDir;
    private Context context;

    /**
     * Copying runs synchronously inside the constructor, so construction returns only after every
     * listed asset has been checked or copied.
     */
    public AssetFontCopier(Context context) {
        this.context = context;
        fontDir = new File(context.getFilesDir().getAbsolutePath(),
                "/system/fonts");
        if (!fontDir.exists()) {
            fontDir.mkdirs();
        }
        copyAssets("ft");
    }

    private void copyAssets(String path) {
        AssetManager assetManager = context.getAssets();
        ArrayList<String> fontNames = new ArrayList<String>();
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (files != null) {
            for (String filename : files) {
                InputStream in = null;
                try {
                    File outFile = new File(path + File.separator + filename);

                    in = assetManager.open(path + File.separator + filename);
                    String sdStatus = StoragePaths.fontsDir;
                    if (ensureWritable(sdStatus)) {
                        // The target path is the fontsDir string joined directly to the file name,
                        // so it lands inside that directory only if fontsDir ends with a
                        // separator.
                        File file = new File(sdStatus + filename);
                        // 判断目标目录字体和Asset中的字体大小是否一样，不一样删除目标目录字体
                        if (in.available() != file.length()) {
                            file.delete();
                        }
                        // A missing file, or one just deleted because the sizes differed, is
                        // written again; an existing file of equal size is kept and not copied.
                        if (!file.exists()) {
                            OutputStream out = new FileOutputStream(file);

                            // Copies in 1 KB chunks until read returns -1 at the end of the asset
                            // stream.
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            out.flush();
                            out.close();
                        }
                    }

                } catch (IOException e) {
                    ErrorLog.logException(e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            ErrorLog.logException(e);
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns true only when the directory already exists or mkdirs creates it, and File.canWrite
     * then reports it writable; a failed mkdirs gives false without checking write access.
     */
    private boolean ensureWritable(String storageState) {
        File path = new File(storageState);
        boolean mkDirsSucc = true;
        if (!(path.exists() || path.mkdirs())) {
            mkDirsSucc = false;
        }

        boolean isCan;
        if (mkDirsSucc) {
            isCan = path.canWrite();
        } else {
            isCan = false;
        }

        return isCan;
    }
}
