/*
 * Fills and outlines one polygon. Before that, it draws the segments where the outline retraces
 * itself, using the brush colour and pen width 0. Points equal to the point two places earlier
 * mark such a segment, and a final check looks for a spike between the last and first points. The
 * pen is changed for that pass and restored before filling. The fill is not gated by canFill,
 * while the final outline is drawn only when canDraw allows.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.ad;
import com.android.a.a.d.i;

import java.util.Vector;

public class PolygonRecord extends Record
{
	private com.android.a.a.ad polygon;

	public PolygonRecord(com.android.a.a.ad ppt)
	{

		polygon = ppt;
	}

	@Override
	public void paint(com.android.a.a.q g, DCEnvironment dc)
	{
		com.android.a.a.d.i fillPath = new com.android.a.a.d.i();
		com.android.a.a.d.i outLinePath = new com.android.a.a.d.i();
		
		Vector tempX = new Vector();
		Vector tempY = new Vector();
		float lastX = 0;
		float lastY = 0;
		float firstX = 0;
		float firstY = 0;
		for (int j = 0; j < polygon.a; j++)
		{
			final float x = (float) dc.adjustX_(polygon.b[j]);
			final float y = (float) dc.adjustY_(polygon.c[j]);
			tempX.add(x);
			tempY.add(y);
			
			if (j == 0){
				fillPath.moveTo(x, y);
				firstX = x;
				firstY = y;
			}
			else{
				fillPath.lineTo(x, y);
				
				if(j>1){
					// Point j equal to point j-2 means the path went out to j-1 and came straight
					// back, so that segment joins the outline path. Example: (0,0), (5,5), (0,0)
					// adds the segment from (5,5) to (0,0).
					if(x ==(float) dc.adjustX_(polygon.b[j-2])&&y == (float) dc.adjustY_(polygon.c[j-2])){										
						outLinePath.moveTo((float) dc.adjustX_(polygon.b[j-1]), (float) dc.adjustY_(polygon.c[j-1]));
						outLinePath.lineTo(x, y);
					}
				}
				
				// With fewer than two points, lastX and lastY stay 0.
				lastX = x;
				lastY = y;
			}
		}
		fillPath.closePath();
		
		// deal with a line between the last point and the first point
		for(int i=1;i<tempX.size()-1;i++){
			float tempXValue = ((Float)tempX.get(i)).floatValue();
			float tempYValue = ((Float)tempY.get(i)).floatValue();
			float preTempXValue = ((Float)tempX.get(i-1)).floatValue();
			float preTempYValue = ((Float)tempY.get(i-1)).floatValue();
			float nextTempXValue = ((Float)tempX.get(i+1)).floatValue();
			float nextTempYValue = ((Float)tempY.get(i+1)).floatValue();
			
			// An inner point equal to the last point, next to a point equal to the first, means
			// the closing edge retraces a drawn segment, so last-to-first joins the outline path.
			if(tempXValue ==lastX&&tempYValue == lastY &&((preTempXValue ==firstX&&preTempYValue ==firstY)||(nextTempXValue ==firstX&&nextTempYValue ==firstY)) ){
				
				outLinePath.moveTo(lastX, lastY);
				outLinePath.lineTo(firstX, firstY);
			}
		}
		
		//draw these lines with the brush color and pen width 0, then fill the shape
		com.android.a.a.g  tempOutLineColor = dc.getCurrentPen().getColor();
		// The pen is only borrowed. It must be restored before the fill and the final outline, or
		// later records would inherit the brush colour and zero width.
		dc.getCurrentPen().setColor(dc.getCurrentBrush().getLbColor());
		float tempLineWidth = dc.getCurrentPen().getPenWidth();
		dc.getCurrentPen().setPenWidth(0);
		drawShape(outLinePath, g, dc);
		
		//restore the pen color and the pen width
		dc.getCurrentPen().setColor(tempOutLineColor);
		dc.getCurrentPen().setPenWidth(tempLineWidth);
		
		if (dc.getPolyFillMode() == 1)
			fillPath.setWindingRule(1);
		else
			fillPath.setWindingRule(0);
		fillShape(fillPath, g, dc);
		if (canDraw(dc))
			drawShape(fillPath, g, dc);
	}
}
