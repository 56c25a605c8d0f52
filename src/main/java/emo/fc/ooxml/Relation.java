package emo.fc.ooxml;

/**
 * 一个OPC关系: 关系部分的ID, 关系类型, 关系的目标和目标的模式
 */
public class Relation {

	private String id;

	private String type;

	private String target;

	private String targetMode;

	/**
	 * @param id 关系部分的ID
	 * @param type 关系类型
	 * @param target 关系的目标
	 * @param targetMode 关系的模式 (如 "External"), 没有时为null
	 */
	public Relation(String id, String type, String target, String targetMode) {
		this.id = id;
		this.type = type;
		this.target = target;
		this.targetMode = targetMode;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTarget() {
		return target;
	}

	public String getTargetMode() {
		return targetMode;
	}
}
