/*
 * Record that, when played, frees one object-table slot through DCEnvironment.deleteObject.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class DeleteObjectRecord extends Record
{
	private int indx;

	public DeleteObjectRecord(int indx){
		this.indx = indx;
	}

	public void paint(com.android.a.a.q g, DCEnvironment env)
	{
		env.deleteObject(indx);
	}

}
