/*
 * Content access and mutation keyed by an int operation code, plus type queries.
 */
package emo.api.content;

/**
 * <内容接口>
 */
public interface ContentHolder {
	public Object getContent(int opr,Object...objs);
	public void operateContent(int opr,Object...objs);

	public int getType();
	public boolean isType(int type);
}
