/*
 * Stores rules by name and resolves a widget's style into a new rule by copying the global "*"
 * rule, then its class-type rule, then its named rule, with each later layer overriding properties
 * of the earlier ones.
 */
package com.peldelia.emp.client.manager.css;

import java.util.HashMap;

public class CssSheet {

	static final String GOLBOL = "*";
	private HashMap<String, CssRule> rules = new HashMap<String, CssRule>();
	
	public CssRule getCssRule(String classType,String cssName){
		CssRule out = new CssRule(cssName);
		// 先按“*”全局样式设定赋值
		mergeCssRule(out,this.rules.get(GOLBOL));
		// 再按自定义css样式名称进行赋值
		if(classType != null)
			mergeCssRule(out,this.rules.get(classType));
		mergeCssRule(out,this.rules.get(cssName));
		return out;
	}
	
	public void setCssRule(String cssName,CssRule rule){
		this.rules.put(cssName, rule);
	}
		
	private void mergeCssRule(CssRule target,CssRule source){
		if(source == null)
			return;			
		// A background color or image in a layer first clears the target's background properties,
		// so a global background-image plus a named background-color yields only the color.
		if(source.hasProperty("background-color") || source.hasProperty("background-image")){
			this.resetBackground(target);
		}
		for(String pn : source.getPropertyNames())
			target.setPropertyValue(pn, source.getPropertyValue(pn));
	}
	
	// 重置背景(图片、图片、颜色)属性
	private void resetBackground(CssRule rule){
		rule.reomvePropertyValue("background-color");
		rule.reomvePropertyValue("background-image-press");				
		rule.reomvePropertyValue("background-image");
	}
}
