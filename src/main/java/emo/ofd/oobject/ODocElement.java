/*
 * Node of a document tag tree: each element has a name, child elements, OObjectRef values and
 * attributes, with each list created on its first add. dispose walks the tree depth-first,
 * disposing values and children before clearing its own lists.
 */
package emo.ofd.oobject;

import emo.wp.funcs.bookmark.Bookmark;

import java.util.Iterator;
import java.util.Vector;

public class ODocElement {
	private String name;
	private Vector<ODocElement> childs;
	private Vector<OObjectRef> value;
	/**
	 * attrs is a flat list of alternating keys and values, as addAttrs appends them, so index 2k
	 * holds a key and 2k+1 holds its value.
	 */
	private Vector<String> attrs;
	
	/**
	 * expand and docField are transient, so they are not serialized with the tree; dispose clears
	 * docField but leaves expand.
	 */
	private transient int expand;
	private transient Bookmark docField;

	public static int ZHENGWEN=1;
	public static int BIAOTI=0;
	public static int FUJIAN_BIAOTI=2;	//附件表题
	public static int FUJIAN_ZHENGWEN=3;	//附件正文
	
	public ODocElement(){}
	
	public void addAttrs(String key, String value){
		if(attrs==null)
			attrs=new Vector<String>();
		this.attrs.add(key);
		this.attrs.add(value);
	}
	public void addChild(ODocElement e){
		// Null children are ignored here, so addChild never puts null into the child list.
		if(e!=null){
			if(childs==null){
				childs=new Vector<ODocElement>();
			}
			childs.add(e);
		}
	}
	
	public void addValue(OObjectRef v){
		if(value==null)
			value=new Vector<OObjectRef>();
		value.add(v);
	}
	public void dispose(){
		if(value!=null){
			Iterator it=value.iterator();
			while (it.hasNext()) {
				OObjectRef o = (OObjectRef) it.next();
				o.dispose();
			}
			value.clear();
			value=null;
		}
		name=null;
		if(childs!=null){
			Iterator it=childs.iterator();
			while (it.hasNext()) {
				ODocElement t = (ODocElement) it.next();
				t.dispose();
			}
			childs.clear();
			childs=null;
		}
		if(attrs!=null){
			attrs.clear();
			attrs=null;
		}
		docField=null;
	}
	
	public Vector<String> getAttrs() {
		return attrs;
	}

	public Vector<ODocElement> getChilds() {
		return childs;
	}

	public Bookmark getDocField() {
		return docField;
	}
	public int getExpand() {
		return expand;
	}

	public String getName() {
		return name;
	}

	public Vector<OObjectRef> getValue() {
		return value;
	}

	public void setAttrs(Vector<String> attrs) {
		this.attrs = attrs;
	}

	/**
	 * Replaces the whole child list by assignment.
	 */
	public void setChild(Vector<ODocElement> child) {
		this.childs = child;
	}
	public void setDocField(Bookmark docField) {
		this.docField = docField;
	}

	public void setExpand(int expand) {
		this.expand = expand;
	}

	public void setName(String name) {
		this.name = name;
	}
}
