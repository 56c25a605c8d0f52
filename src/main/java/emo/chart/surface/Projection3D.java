/*
 * Builds a box centred on the origin from the series layout's total width, scale height and gap
 * width, then projects its eight corners through ChartGeometry.transformPoints using values from
 * the layout's ChartMetrics. It also computes a scale that fits the projected box into the
 * layout's maximum size. The constructor runs initCorners before computeScale because computeScale
 * transforms the model corners and replaces the array with the result. The edge getters choose
 * corner pairs by chart type, subtype and data label offset, and return new points with scaled
 * screen coordinates. The alignment getters reduce each chosen edge to one of three codes.
 */
package emo.chart.surface;

/**
 * 3D效果投影
 * 
 */
public class Projection3D {
	// 球心与原点距离
	private double radius;

	// 视线与中心点之间的距离
	private double depthOffset;

	// 变换比例
	private double scale;

	//投影八点
	private Point3D[] corners = new Point3D[8];
	
	//线图模型
	private SeriesLayout chartModel;
	
	public Projection3D(SeriesLayout chartModel) {
		this.chartModel = chartModel;
		
		// Corners must exist in model space before computeScale projects them and derives radius,
		// depthOffset and scale.
		initCorners();
		
		computeScale();
	}
	
	/**
	 * 标签围绕边线的不同对齐方式
	 */
    private int getLabelAlignment(Point3D[] p, int n){

        // Fits y = kx + b through the two screen points; a vertical edge uses slope 100000 to
        // avoid division by zero. Steep slopes (|k| > 0.66) give 53 when the signs of k and b
        // differ and 51 when they match; anything else gives 54. For example, (0,-10) and (10,10)
        // give k = 2 and b = -10, so the result is 53.
        double k = 0;
        if(p[1].getScreenX() - p[0].getScreenX() == 0){
            k = 100000;
        }else{
            k = (p[1].getScreenY() - p[0].getScreenY()) / (p[1].getScreenX() - p[0].getScreenX());
        }
        double b = p[0].getScreenY() - k * p[0].getScreenX();

        double diff = 0.66;

        if((k < -diff && b > 0) || (k > diff && b < 0)){
            return 53;
        }else if((k < -diff && b < 0) || (k > diff && b > 0)){
            return 51;
        }else {
            return 54;
        }
    }
    
    private void initCorners() {
		double[] x, y, z;
		
		x = new double[8];
		y = new double[8];
		z = new double[8];

		
		for(int i = 0; i < 4; i++){
			// Corners 0–3 sit at y = -H/2 and 4–7 at y = +H/2. Each group runs (-W,-D), (+W,-D),
			// (+W,+D), (-W,+D) in x and z, so corner i and i+4 form a vertical edge.
			y[i] = - chartModel.getScaleHeight() / 2.0;
		}
		x[0] = - chartModel.getTotalWidth() / 2.0;
		z[0] = - chartModel.getGapWidth() / 2.0;

		x[1] =  chartModel.getTotalWidth() / 2.0;
		z[1] = - chartModel.getGapWidth() / 2.0;

		x[2] =  chartModel.getTotalWidth() / 2.0;
		z[2] =  chartModel.getGapWidth() / 2.0;

		x[3] = - chartModel.getTotalWidth() / 2.0;
		z[3] =  chartModel.getGapWidth() / 2.0;

        for(int i = 4; i < 8; i++){
			y[i] =  chartModel.getScaleHeight() / 2.0;
		}

		x[4] = - chartModel.getTotalWidth() / 2.0;
		z[4] = - chartModel.getGapWidth() / 2.0;

		x[5] =  chartModel.getTotalWidth() / 2.0;
		z[5] = - chartModel.getGapWidth() / 2.0;

		x[6] =  chartModel.getTotalWidth() / 2.0;
		z[6] =  chartModel.getGapWidth() / 2.0;
        
		x[7] = - chartModel.getTotalWidth() / 2.0;
		z[7] =  chartModel.getGapWidth() / 2.0;

		for(int i = 0; i < 8; i++){
			corners[i] = new Point3D();
			corners[i].setPosition(x[i], y[i], z[i]);
		}
	}
	
	/**
	 * The radius is half the box diagonal; for example, width 300, height 400 and gap width 0 give
	 * 250.
	 */
	private void computeScale() {
		//外接球半径
		radius = Math.sqrt(chartModel.getTotalWidth() * chartModel.getTotalWidth() + 
				chartModel.getScaleHeight() * chartModel.getScaleHeight() + 
				chartModel.getGapWidth() * chartModel.getGapWidth()) / 2;

		//自动调整深度，以使绘图区至少在x轴或者y轴方向充满整个控件
		double h, w;
		// With a positive bar gap, h = √3·200·radius/(gap·1.92). Otherwise the divisor 0.00192
		// keeps h finite. For example, gap 15 with radius 250 gives h ≈ 3007.
		if(chartModel.getContext().getBarGap() > 0){
			h = Math.sqrt(3) * 200 * radius / (chartModel.getContext().getBarGap() * 1.92);
			w =  radius;
		}else{
			h = Math.sqrt(3) * 200 * radius / 0.00192;
			w = radius;
		}
		// Because w equals radius, adding radius afterwards leaves depthOffset = h - radius/√3, so
		// 3007 - 144.3 ≈ 2863 in the example above.
		depthOffset = h - w - radius / Math.sqrt(3);

		//视点到z轴负半轴的距离
		depthOffset += radius;

        // The returned points replace the model corners; later getX, getY, getZ and screen values
        // all come from this array.
        corners = ChartGeometry.transformPoints(corners, radius, depthOffset, chartModel.getContext().getDataLabelOffset(), chartModel.getContext().getSeriesGap(), true, chartModel.getContext().isCompactLayout());

		// Starts from corner 0 and keeps the largest absolute screen x and y over all eight
		// projected corners.
		double right = Math.abs(corners[0].getScreenX());
		double top = Math.abs(corners[0].getScreenY());
		for(int i = 0; i < 8; i++){
			if(Math.abs(corners[i].getScreenX()) > Math.abs(right)){
				right = Math.abs(corners[i].getScreenX());
			}
			if(Math.abs(corners[i].getScreenY()) > Math.abs(top)){
				top = Math.abs(corners[i].getScreenY());
			}
		}
		
		// Scale becomes the smaller of maxHeight/(2·right) and maxWidth/(2·top). For example,
		// right 100, top 50, max height 400 and max width 300 give 2 and 3, so the scale is 2.
		h = (double) right * 2 / chartModel.getMaxHeight();
		w = (double) top * 2 / chartModel.getMaxWidth();

        right = 1 / h;
        top = 1 / w;
		
        if(right <= top){
            scale = right;
        }else{
            scale = top;
        }
	}
	
	public double getRadius() {
		return radius;
	}
	
	public double getDepthOffset() {
		return depthOffset;
	}
	
	public double getScale() {
		return scale;
	}
	
	/**
	 * Subtype above 2 (not 6) with type other than 0, 5 and 13 takes corners 0 and 4. Otherwise,
	 * an offset in [0,90) or at least 270 takes 0 and 1, and any other offset takes 3 and 2. Each
	 * point is a new object whose screen coordinates are multiplied by scale.
	 */
	public Point3D[] getEdgeStart() {
        Point3D[] frontofFrame = new Point3D[2];
        int chartType = chartModel.getChart().getChartType();
        int subType = chartModel.getChart().getChartSubType();
        if(subType > 2 && subType != 6 && chartType != 0 && chartType != 5 && chartType != 13) {
        	
            frontofFrame[0] = new Point3D(corners[0].getX(), corners[0].getY(), corners[0].getZ());
            frontofFrame[0].setScreen(corners[0].getScreenX() * scale, corners[0].getScreenY() * scale);
            frontofFrame[1] = new Point3D(corners[4].getX(), corners[4].getY(), corners[4].getZ());
            frontofFrame[1].setScreen(corners[4].getScreenX() * scale, corners[4].getScreenY() * scale);;
        }
        else if(chartModel.getContext().getDataLabelOffset() >= 0 && chartModel.getContext().getDataLabelOffset()  < 90 || chartModel.getContext().getDataLabelOffset()  >=270 ) {
        	
        	frontofFrame[0] = new Point3D(corners[0].getX(), corners[0].getY(), corners[0].getZ());
            frontofFrame[0].setScreen(corners[0].getScreenX() * scale, corners[0].getScreenY() * scale);;
            frontofFrame[1] = new Point3D(corners[1].getX(), corners[1].getY(), corners[1].getZ());
            frontofFrame[1].setScreen(corners[1].getScreenX() * scale, corners[1].getScreenY() * scale);;
        }
        else {
        	
        	frontofFrame[0] = new Point3D(corners[3].getX(), corners[3].getY(), corners[3].getZ());
            frontofFrame[0].setScreen(corners[3].getScreenX() * scale, corners[3].getScreenY() * scale);;
            frontofFrame[1] = new Point3D(corners[2].getX(), corners[2].getY(), corners[2].getZ());
            frontofFrame[1].setScreen(corners[2].getScreenX() * scale, corners[2].getScreenY() * scale);;
        }
        return frontofFrame;
    }
	
	/**
	 * The type test matches getEdgeStart but yields corners 0 and 1. Offset ranges then map to
	 * pairs: [90,135)→1,5; [135,180)→3,7; [180,225)→2,6; [225,270)→0,4; [270,315)→3,7;
	 * [315,360)→1,5.
	 */
	public Point3D[] getEdgeMid(){
        Point3D[] midofFrame = new Point3D[2];
        int chartType = chartModel.getChart().getChartType();
        int subType = chartModel.getChart().getChartSubType();
        if(subType > 2 && subType != 6 && chartType != 0 && chartType != 5 && chartType != 13) {
        	
            midofFrame[0] = new Point3D(corners[0].getX(), corners[0].getY(), corners[0].getZ());
            midofFrame[0].setScreen(corners[0].getScreenX() * scale, corners[0].getScreenY() * scale);;
            midofFrame[1] = new Point3D(corners[1].getX(), corners[1].getY(), corners[1].getZ());
            midofFrame[1].setScreen(corners[1].getScreenX() * scale, corners[1].getScreenY() * scale);;
        } 
        else if(chartModel.getContext().getDataLabelOffset() >=90 && chartModel.getContext().getDataLabelOffset() != 360) {
        	
            if(chartModel.getContext().getDataLabelOffset() < 180 && chartModel.getContext().getDataLabelOffset() >= 90) {
            	
                if(chartModel.getContext().getDataLabelOffset() >= 135){
                	
                	midofFrame[0] = new Point3D(corners[3].getX(), corners[3].getY(), corners[3].getZ());
                    midofFrame[0].setScreen(corners[3].getScreenX() * scale, corners[3].getScreenY() * scale);;
                    midofFrame[1] = new Point3D(corners[7].getX(), corners[7].getY(), corners[7].getZ());
                    midofFrame[1].setScreen(corners[7].getScreenX() * scale, corners[7].getScreenY() * scale);;
                }
                else{
                	
                    midofFrame[0] = new Point3D(corners[1].getX(), corners[1].getY(), corners[1].getZ());
                    midofFrame[0].setScreen(corners[1].getScreenX() * scale, corners[1].getScreenY() * scale);;
                    midofFrame[1] = new Point3D(corners[5].getX(), corners[5].getY(), corners[5].getZ());
                    midofFrame[1].setScreen(corners[5].getScreenX() * scale, corners[5].getScreenY() * scale);;
                }
            }
            else{
            	
                if(chartModel.getContext().getDataLabelOffset() < 270 && chartModel.getContext().getDataLabelOffset()>=180) {
                	
                    if(chartModel.getContext().getDataLabelOffset() >= 225){
                    	
                    	midofFrame[0] = new Point3D(corners[0].getX(), corners[0].getY(), corners[0].getZ());
                        midofFrame[0].setScreen(corners[0].getScreenX() * scale, corners[0].getScreenY() * scale);;
                        midofFrame[1] = new Point3D(corners[4].getX(), corners[4].getY(), corners[4].getZ());
                        midofFrame[1].setScreen(corners[4].getScreenX() * scale, corners[4].getScreenY() * scale);;
                    }
                    else{
                    	
                        midofFrame[0] = new Point3D(corners[2].getX(),corners[2].getY(),corners[2].getZ());
                        midofFrame[0].setScreen(corners[2].getScreenX() * scale,corners[2].getScreenY() * scale);
                        midofFrame[1] = new Point3D(corners[6].getX(),corners[6].getY(),corners[6].getZ());
                        midofFrame[1].setScreen(corners[6].getScreenX() * scale,corners[6].getScreenY() * scale);
                    }
                }
                else{   //chartModel.getContext().getRotation() >= 270 && chartModel.getContext().getRotation() < 360
                	
                    // Offsets above 360 reach this check and return the array with both entries
                    // null.
                    if(chartModel.getContext().getDataLabelOffset() >= 360 || chartModel.getContext().getDataLabelOffset() < 270) {
                        return midofFrame;
                    }
                    
                    if(chartModel.getContext().getDataLabelOffset() >= 315){
                    	midofFrame[0] = new Point3D(corners[1].getX(),corners[1].getY(),corners[1].getZ());
                        midofFrame[0].setScreen(corners[1].getScreenX() * scale,corners[1].getScreenY() * scale);
                        
                        midofFrame[1] = new Point3D(corners[5].getX(),corners[5].getY(),corners[5].getZ());
                        midofFrame[1].setScreen(corners[5].getScreenX() * scale,corners[5].getScreenY() * scale);
                    }
                    else{
                    	
                    	midofFrame[0] = new Point3D(corners[3].getX(),corners[3].getY(),corners[3].getZ());
                        midofFrame[0].setScreen(corners[3].getScreenX() * scale,corners[3].getScreenY() * scale);
                        
                        midofFrame[1] = new Point3D(corners[7].getX(),corners[7].getY(),corners[7].getZ());
                        midofFrame[1].setScreen(corners[7].getScreenX() * scale,corners[7].getScreenY() * scale);
                    }
                }
            }
        }
        else {
        	
            // Covers offsets below 90 and exactly 360: [45,90) takes corners 2 and 6, and
            // everything else, including negatives and 360, takes 0 and 4.
            if(chartModel.getContext().getDataLabelOffset() >= 45 && chartModel.getContext().getDataLabelOffset() < 90){
            	
                midofFrame[0] = new Point3D(corners[2].getX(),corners[2].getY(),corners[2].getZ());
                midofFrame[0].setScreen(corners[2].getScreenX() * scale,corners[2].getScreenY() * scale);
                
                midofFrame[1] = new Point3D(corners[6].getX(),corners[6].getY(),corners[6].getZ());
                midofFrame[1].setScreen(corners[6].getScreenX() * scale,corners[6].getScreenY() * scale);
            }
            else{
                midofFrame[0] = new Point3D(corners[0].getX(),corners[0].getY(),corners[0].getZ());
                midofFrame[0].setScreen(corners[0].getScreenX() * scale,corners[0].getScreenY() * scale);
                
                midofFrame[1] = new Point3D(corners[4].getX(),corners[4].getY(),corners[4].getZ());
                midofFrame[1].setScreen(corners[4].getScreenX() * scale,corners[4].getScreenY() * scale);
            }
        }
        return midofFrame;
    }
	
	/**
	 * Offsets in [0,180) or exactly 360 take corners 1 and 2 on the +W/2 side. All others,
	 * including negatives and values above 360, take 0 and 3 on the -W/2 side.
	 */
	public Point3D[] getEdgeEnd(){
        Point3D[] backofFrame = new Point3D[2];
        if(chartModel.getContext().getDataLabelOffset() >= 0 && chartModel.getContext().getDataLabelOffset() <180 || chartModel.getContext().getDataLabelOffset() == 360) {

            backofFrame[0] = new Point3D(corners[1].getX(),corners[1].getY(),corners[1].getZ());
            backofFrame[0].setScreen(corners[1].getScreenX() * scale,corners[1].getScreenY() * scale);;
            
            backofFrame[1] = new Point3D(corners[2].getX(),corners[2].getY(),corners[2].getZ());
            backofFrame[1].setScreen(corners[2].getScreenX() * scale,corners[2].getScreenY() * scale);;
        }
        else {

            backofFrame[0] = new Point3D(corners[0].getX(),corners[0].getY(),corners[0].getZ());
            backofFrame[0].setScreen(corners[0].getScreenX() * scale,corners[0].getScreenY() * scale);
            
            backofFrame[1] = new Point3D(corners[3].getX(),corners[3].getY(),corners[3].getZ());
            backofFrame[1].setScreen(corners[3].getScreenX() * scale,corners[3].getScreenY() * scale);
        }
        return backofFrame;
    }
	
	/**
	 * Each call rebuilds the edge copies, so the result tracks the current offset and type values
	 * read through the layout.
	 */
	public int getStartAlign(){
        return getLabelAlignment(getEdgeStart(),0);
    }
	
	public int getMidAlign(){
        return getLabelAlignment(getEdgeMid(),1);
    }
	
	public int getEndAlign(){
        return getLabelAlignment(getEdgeEnd(),4);
    }
	
	/**
	 * Clears the corner array and the layout reference, after which every edge and alignment
	 * getter throws NullPointerException.
	 */
	public void release() {
		for (int i = 0; i < 8; i++) {
			corners = null;
		}
		
		chartModel = null;
	}
}
