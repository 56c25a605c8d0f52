package emo.resource.object.slide;

/**
 * 动作类型列表
 */
public interface ActionSlideConstanceObj{
	/**链接到幻灯片动画中的动作列表*/
	static final String[] ACTIONSLIDE_NAMES =
	{
		"下一张幻灯片", 
		"上一张幻灯片", 
		"第一张幻灯片", 
		"最后一张幻灯片", 
		"结束放映", 
	};
}
