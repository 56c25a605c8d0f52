/*
 * Configuration for modules as string properties, with a reserved class-name key and disposal.
 */
package emo.commonkit.image;

public interface IConfig {
	public static final String CLASS_NAME = "class-name";
	
	public String getProperty(String name);
	
	public void setProperty(String name, String value);
	
	public void dispose();
}
