/*
 * Keeps an ordered list of OPC relationships for one part and looks targets up by id or by
 * relationship type. Ids are either generated or supplied by the caller. count tracks how many
 * entries were added and bounds every lookup loop. path and modified are plain values kept for
 * callers.
 */
package emo.fc.ooxml;

import java.util.Vector;

/**
 * OPC关系管理器
 * 
 * 
 * 
 */
public class RelationResolver {

	private Vector<Relation> relationships = new Vector<Relation>();
	private int count;
	private String path;//关系所在路径
	private boolean modified;
	
    public String getPath() {
        return path;
    }

    /**
     * 添加一个OPC关系
     * @param relationshipType 关系类型
     * @param target 关系的目标
     * @param mode 关系的模式
     * @return 关系部分的ID
     */
	public String addRelationship(String relationshipType, String target, String mode) {
		count ++;
		// Ids come from the incremented count, so the first call returns "rId1".
		// addRelationshipWithId also bumps count, so after an explicit "rId7" the next generated
		// id is "rId2".
		String id = "rId"+count;
		Relation r = new Relation(id, relationshipType, target,mode);
		relationships.addElement(r);
		return id;
	}
	
    public void setPath(String p) {
        path = p;
    }
    /**
     * 添加一个OPC关系
     * @param id 关系部分的ID
     * @param relType 关系类型
     * @param target 关系的目标
     * @param mode 关系的模式
     */
    public void addRelationshipWithId(String id, String relType, String target, String mode) {
        Relation r = new Relation(id, relType, target,mode);
        relationships.addElement(r);
        count++;
    }
    
    public void setModified(boolean b){
        modified = b;
    }
    
    /**
     * 根据ID获取关系对象
     * @param id 关系部分的ID
     * @return 关系对象
     */
    public Relation findById(String id){
        Relation r;
        // Linear scan in insertion order; the first match wins.
        for (int i=0; i<count;i++){
            r = relationships.get(i);
            if (r.getId().equals(id)){
                return r;
            }
        }
        return null;
    }
	/**
	 * 检查该关系集是否为空
	 * @return 如果有关系, 返回true
	 */
	public boolean hasRelationships() {
		return count > 0;
	}

	/**
	 * 找出指定关系类型的关系的目标
	 * @param relationshipType 关系类型
	 * @return 关系的目标(路径)
	 */
	public String findTarget(String relationshipType) {
		String url = null;
		Relation r;
		String type;
		// The loop never stops early, so the last entry with a matching type supplies the target.
		for (int i=0; i<count;i++){
			r = relationships.get(i);
			type = r.getType();
			if (type.equals(relationshipType)){
				url = r.getTarget();
			}
		}
		// 找不到时, 将关系类型的命名空间替换为purl.oclc.org的命名空间后再查找
		if (url == null && relationshipType!=null){
            // Everything before the last '/' is swapped for the purl namespace and the search is
            // retried. For example, a type ending in "/theme" is retried as purl + "/theme", again
            // keeping the last match.
            int pos = relationshipType.lastIndexOf("/");
		    String exp = relationshipType.substring(0,pos);
            String purl = "http://purl.oclc.org/ooxml/officeDocument/relationships";
            relationshipType = relationshipType.replace(exp,purl);
            for (int i=0; i<count;i++){
                r = relationships.get(i);
                type = r.getType();
                if (type.equals(relationshipType)){
                    url = r.getTarget();
                }
            }
		}
		return url;
	}
	/** 获取该关系集中的关系对象
	 * @return 关系集对象
	 */
	public Vector<Relation> getRelationships(){
	    return relationships;
	}
	public boolean getModified(){
	    return modified;
	}
	/**
	 * 找出指定关系类型的所有关系的目标
	 * @param relationshipType 关系类型
	 * @return 关系的目标数组
	 */
	public String[] getTargetsByType(String relationshipType) {
		Relation r;
		String type;
		Vector<String> v = new Vector<String>();
		// Targets are returned in insertion order, and an empty array is returned when none match.
		for (int i=0; i<count;i++){
			r = relationships.get(i);
			type = r.getType();
			if (type.equals(relationshipType)){
				v.addElement(r.getTarget());
			}
		}
		String[] t = new String[v.size()];
		v.toArray(t);
		return t;
	}

	/**
	 * 根据关系的ID找到目标
	 * @param id 关系的ID
	 * @return 关系的目标
	 */
	public String getTargetById(String id) {
		String url = null;
		Relation r;
		for (int i=0; i<count;i++){
			r = relationships.get(i);
			if (r.getId().equals(id)){
				url = r.getTarget();
				break;
			}
		}
		return url;
	}
    public void clear() {
        path = null;
        if (relationships != null) {
            relationships.clear();
            relationships = null;
        }
    }

    /**
     * 
     * @param id
     * @return 关系集中id对应关系的模式
     */
    public String getTypeById(String id) {
        // Returns the target mode, not the type, of the first entry whose id matches.
        for (int i = 0; i < count; i++) {
            Relation r = relationships.get(i);
            if(r.getId().equals(id)) {
                return r.getTargetMode();
            }
        }
        return null;
    }
}
