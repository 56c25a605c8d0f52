/*
 * Holds two float sequences, x values and y values, that grow by one slot per add. After each add
 * the whole array goes to the listener: x values into A and y values into B when mode is 0,
 * otherwise into C and D.
 */
package emo.pg.model;

//浮点数据序列
public final class FloatSeries {
	
	float[] ys;
	float[] xs;
	int mode;
	
	private PresentationModel listener;
	
	private void notifyChanged(){
		listener.setChanged(true);
	}

	public FloatSeries()
	{
	}
	
	public void addX(float x)
	{
		if (getXs() == null)
		{
			xs = new float[1];
			xs[0] = x;
		}
		else
		{
			// Each append copies into an array one longer, so three values become four with the
			// new one at index 3. Only these later appends, not the first value, mark the listener
			// changed.
			float[] xs2 = new float[xs.length + 1];
			System.arraycopy(xs, 0, xs2, 0, xs.length);
			xs2[xs.length] = x;
			xs = xs2;
			notifyChanged();
		}
		if (mode == 0)
		  listener.setFloatsA(xs);
		else
		  listener.setFloatsC(xs);
	}
	
	public float[] getXs()
	{
		return xs;
	}
	
	public void addY(float y){
		if (getYs() == null)
		{
			ys = new float[1];
			ys[0] = y;
		}
		else
		{
			float[] ys2 = new float[ys.length + 1];
			System.arraycopy(ys, 0, ys2, 0, ys.length);
			ys2[ys.length] = y;
			ys = ys2;
      notifyChanged();
		}
		if (mode == 0)
		  listener.setFloatsB(ys);
		else
		  listener.setFloatsD(ys);
	}
	
	public float[] getYs()
	{
		return ys;
	}

	public int countY(){
		if (ys == null) return 0;
		return ys.length;
	}
	
	public int countX(){
		if (xs == null) return 0;
		return xs.length;
	}

}
