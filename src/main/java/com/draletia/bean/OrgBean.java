package com.draletia.bean;

/**
 * One heading of the document's outline as the tree list reads it: its id, its parent's id (0 for
 * a top heading) and its text.
 */
public class OrgBean {

    private int id;
    private int pId;
    private String name;

    public OrgBean(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }
}
