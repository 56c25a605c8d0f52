/*
 * Parses the icon directory from the file start: it skips the four reserved and type bytes, reads
 * the image count, then builds one ICODirEntry per image in stream order, each consuming 16 bytes.
 */
package emo.commonkit.image.plugin.ico;

import emo.commonkit.image.plugin.common.PICDateInputStream;

import java.io.IOException;

public class ICODir {

    // 资源图像数目
    private int idCount;
    // 资源图像目录入口
    private ICODirEntry[] iconDirEntries;

    /**
     * 读取ICO图像目录信息
     *
     */
    public ICODir(PICDateInputStream din) throws IOException {
        // Reserved字段，保留
        din.skipBytes(4);
        // 图像数目
        idCount = din.readShort();
        // 创建图像目录入口
        iconDirEntries = new ICODirEntry[idCount];
        for(int i=0; i<idCount; i++){
            iconDirEntries[i] = new ICODirEntry(din);
        }
    }

    protected void dispose() {
        if(iconDirEntries != null){
            for(int i=0,ii=iconDirEntries.length; i<ii; i++){
                iconDirEntries[i].dispose();
                iconDirEntries[i] = null;
            }
            iconDirEntries = null;
        }
    }

    protected int getCount() {
        return idCount;
    }

    /**
     * There is no bounds check, so an index outside 0 to count-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected ICODirEntry getEntry(int index) {
        return iconDirEntries[index];
    }
}
