package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Graphics2;

public class DeleteObjectRecord extends Record
{
	private int indx;

	public DeleteObjectRecord(int indx){
		this.indx = indx;
	}

	public void paint(Graphics2 g, DCEnvironment env)
	{
		env.deleteObject(indx);
	}

}
