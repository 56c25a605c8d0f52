/*
 * A single release call, dispose, which several interfaces here extend.
 */
package app.table.action;

public interface Disposable {
	
	void dispose();
	
}
