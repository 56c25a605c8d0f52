/*
 * Module lifecycle: initialized with a configuration, later disposed.
 */
package emo.commonkit.image;

public interface IModule {

	public void init(IConfig config);
	
	public void dispose();
	
}
