/*
 * Holds a name, a value and a visibility flag, of which only visibility has a setter.
 */
package emo.ss.filter;

public class FilterInfo
{
	private String name;
	private String value;
	private boolean visible;
	
	public void setVisible(boolean visible) {
		this.visible=visible;
	}
	public String getValue() {
		return value;
	}
	public boolean isVisible() {
		return visible;
	}
	public String getName() {
		return name;
	}

}
