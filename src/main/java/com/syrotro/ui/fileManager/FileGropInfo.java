/*
 * Builds a group-space file entry from a JSON object, adding an id, space UID, status,
 * description, creator, creation date and a permission number to the base entry. The base
 * constructor runs first and reads the shared keys. This constructor then reads folder, name and
 * path again into its own fields, which its overriding getters and setters return. Each key is
 * read in its own try block, so a missing or mistyped key only leaves that field at its fallback
 * and never stops construction.
 */
package com.syrotro.ui.fileManager;

import java.io.Serializable;

import org.json.JSONObject;

public class FileGropInfo extends FileInfoEntity implements Serializable {

    /**
     * Stays "-1" when "id" is missing or getInt throws. Otherwise it holds the integer as text,
     * e.g. 42 becomes "42".
     */
    private String id = "-1";
    private String createDate; // 创建日期
    private String spaceUID;
    private String status;
    private String description;
    private String createrName;
    private String name;
    private String path;
    private boolean folder;
    private int groupSpacePermission;

    public FileGropInfo(JSONObject json) {
        // The base constructor calls setModifyTime and setSize, which dispatch to this class's
        // overrides, so size and modifyTime below are already filled when this line returns.
        super(json);

        try {
            id = String.valueOf(json.getInt("id"));
        } catch (Exception ex) {
        }

        // The base class keeps its own folder, name and path fields, but this class's overrides
        // never read them, so these copies must be parsed here as well.
        try {
            folder = json.getBoolean("folder");
        } catch (Exception ex) {
            folder = false;
        }

        try {
            spaceUID = json.getString("spaceUID");
        } catch (Exception ex) {
            spaceUID = null;
        }

        try {
            status = json.getString("status");
        } catch (Exception ex) {
            status = null;
        }

        try {
            description = json.getString("description");
        } catch (Exception ex) {
            description = null;
        }

        try {
            createrName = json.getString("createrName");
        } catch (Exception ex) {
            createrName = null;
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
            createDate = json.getString("createDate");
        } catch (Exception ex) {
            createDate = null;
        }

        // Falls back to -200 when the key is missing or not an int. Callers see that number in
        // place of a parsed permission.
        try {
            groupSpacePermission = json.getInt("groupSpacePermission");
        } catch (Exception e) {
            groupSpacePermission = -200;
        }

    }

    /**
     * This initializer runs after the base constructor, so checkMode is always 0 right after
     * construction.
     */
    private int checkMode = 0;
    /**
     * size and modifyTime must keep having no initializer: the base constructor stores into them
     * through the overridden setters, and an initializer would run afterwards and reset them.
     * nativePath and nativeModifyTime change only through their setters.
     */
    private String size;
    private String modifyTime;
    private String nativePath;
    private long nativeModifyTime;

    /**
     * Every override below reads or writes this class's fields, so the base class's copies go
     * stale after construction.
     */
    @Override
    public boolean isFolder() {
        return folder;
    }

    @Override
    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getSize() {
        return size;
    }

    @Override
    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public String getModifyTime() {
        return modifyTime;
    }

    @Override
    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public String getNativePath() {
        return nativePath;
    }

    @Override
    public void setNativePath(String nativePath) {
        this.nativePath = nativePath;
    }

    @Override
    public long getNativeModifyTime() {
        return nativeModifyTime;
    }

    @Override
    public void setNativeModifyTime(long nativeModifyTime) {
        this.nativeModifyTime = nativeModifyTime;
    }

    @Override
    public int getCheckMode() {
        return checkMode;
    }

    @Override
    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getGroupSpacePermission() {
        return groupSpacePermission;
    }

    public void setGroupSpacePermission(int groupSpacePermission) {
        this.groupSpacePermission = groupSpacePermission;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSpaceUID() {
        return spaceUID;
    }

    public void setSpaceUID(String spaceUID) {
        this.spaceUID = spaceUID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

}
