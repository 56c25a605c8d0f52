package emo.ofd.oobject;

/**
 * 可以附带ID号的类
 * 
 */
public interface IBase {
    /**
     * 得到ID号
     * 
     * @return ID号
     */
    public int getID();

    /**
     * 设置ID号
     * 
     * @param id
     *            ID号
     */
    public void setID(int id);
}
