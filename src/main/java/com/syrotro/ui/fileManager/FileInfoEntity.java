/*
 * Holds one file-list entry parsed from a JSON object: name, folder flag, path, display path,
 * shared flag, and modification time and size as text. Each key is read in its own try block, and
 * a missing or wrongly typed key falls back to null or false. Native path and native modification
 * time are not read from JSON and only change through setters. The list adapter reads name, size,
 * modifyTime and the folder flag to draw and sort rows.
 */
package com.syrotro.ui.fileManager;

import java.io.Serializable;

import org.json.JSONObject;

public class FileInfoEntity implements Serializable {

    /**
     * Starts at 0 and changes only through setCheckMode.
     */
    private int checkMode = 0;

    public int getCheckMode() {
        return checkMode;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;

    }

    private String name;
    private boolean folder;
    private String path;
    private String size;
    private String modifyTime;
    private String nativePath;
    private long nativeModifyTime;
    private String displayPath;
    private boolean isShared; // 文件是否被共享

    public FileInfoEntity(JSONObject json) {
        super();
        try {
            folder = json.getBoolean("folder");
        } catch (Exception ex) {
            folder = false;
        }

        try {
            name = json.getString("name");
        } catch (Exception ex) {
            name = null;
        }

        try {
            path = json.getString("path");
        } catch (Exception ex) {
            path = null;
        }
        try {
            displayPath = json.getString("displayPath");
        } catch (Exception ex) {
            displayPath = null;
        }
        try {
            isShared = json.getBoolean("isShared");
        } catch (Exception e) {
            isShared = false;
        }
        try {
            // The setter call after the assignment passes the value to a subclass override, which
            // keeps its own field. For a plain entry it just stores the same value again.
            modifyTime = json.getString("modifyTime");
            setModifyTime(modifyTime);
        } catch (Exception ex) {
            // On failure only this class's field is set to null. A subclass copy keeps its default
            // null because the setter was never reached.
            modifyTime = null;
        }

        try {
            size = json.getString("size");
            setSize(size);
        } catch (Exception ex) {
            size = null;
        }

    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getNativePath() {
        return nativePath;
    }

    public void setNativePath(String nativePath) {
        this.nativePath = nativePath;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    /**
     * Returns false when "isShared" was missing or not a boolean.
     */
    public boolean getShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public long getNativeModifyTime() {
        return nativeModifyTime;
    }

    public void setNativeModifyTime(long nativeModifyTime) {
        this.nativeModifyTime = nativeModifyTime;
    }

}
