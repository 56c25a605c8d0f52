/*
 * Holds the settings of one external data connection read from a workbook: its id, name, refresh
 * behaviour, URL, type and refresh interval, all in protected fields with no accessors here.
 * dispose() drops only the three string references, so the flags and numbers keep their values.
 */
package emo.fc.oox.xlsx;

/**
 * 外部连接(connection)对象,用来存放一个外部数据连接的信息
 */
public class Connection {

    /**
     * connection的id号,在workbook的connections中该id号唯一
     */
    protected String id;

    /**
     * connection的连接名称
     */
    protected String name;

    /**
     * 是否为数据源
     */
    protected boolean sourceData;

    /**
     * 是否保存数据
     */
    protected boolean saveData;

    /**
     * 打开时是否刷新数据
     */
    protected boolean refreshOnLoad;

    /**
     * 是否在后台刷新数据
     */
    protected boolean background;

    /**
     * 是否连续刷新
     */
    protected boolean consecutive;

    /**
     * 查询是否预先分析
     */
    protected boolean parsePre;

    /**
     * 此连接的url地址
     */
    protected String url;

    /**
     * connection的类型
     */
    protected int type;

    /**
     * 刷新的间隔时间
     */
    protected int interval;

    /**
     * xl2000属性
     */
    protected boolean xl2000;

	public void dispose() {
        this.name = null;
        this.id = null;
        this.url = null;
    }
}
