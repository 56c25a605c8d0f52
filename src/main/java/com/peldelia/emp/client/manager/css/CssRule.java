/*
 * Holds one named style rule as a map from CSS property name to value, which CssSheet reads and
 * writes while layering rules.
 */
package com.peldelia.emp.client.manager.css;

import java.util.HashMap;
import java.util.Map;

public class CssRule {
	
	String cssName = null;
	/**
	 * getProperies returns this map itself and setProperies stores the given map itself, so later
	 * changes to either map show up in the rule.
	 */
	Map<String,String> properies = new HashMap<String,String>();

	public CssRule(String cssName){
		this.cssName = cssName;
	}
	
	public String[] getPropertyNames(){
		String[] out = new String[this.properies.keySet().size()];
		return this.properies.keySet().toArray(out);
	}
	
	public String getPropertyValue(String pName){
		return this.properies.get(pName);
	}
	
	public void setPropertyValue(String pName,String value){
		this.properies.put(pName, value);
	}

	public void reomvePropertyValue(String pName){
		this.properies.remove(pName);
	}

	public boolean hasProperty(String pName){
		return this.properies.containsKey(pName);
	}
	
	public Map<String, String> getProperies() {
		return properies;
	}

	public void setProperies(Map<String, String> properies) {
		this.properies = properies;
	}
}
