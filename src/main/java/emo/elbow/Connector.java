/*
 * Holds a shape's adjust-handle description as up to five formula pairs, reached by index 0 to 4
 * through getPoint: the handle point, an x range, a y range, a polar center and a radius range.
 * The setters parse text into those slots and set dirty, and refreshPoints then evaluates every
 * present formula against the shape once per change. computeX and computeY turn the evaluated
 * handle into a position, either directly or as radius and angle around the center. computePath
 * goes the other way, turning a drag position into clamped adjust values written back to the
 * shape. mode stays -1 until resetMode sets it to 0, which turns on scaling by the shape's
 * normalized size.
 */
package emo.elbow;

/**
 * 调整柄的位置与取值范围信息
 */
public class Connector implements Cloneable {
    /** 关联调整值的点（有中心点时为半径和角度） */
    Formula2 startPoint;
    /** x 方向的取值范围 */
    Formula2 endPoint;
    /** y 方向的取值范围 */
    Formula2 midPoint;
    /** 极坐标的中心点 */
    Formula2 center;
    /** 极坐标半径的取值范围 */
    Formula2 radiusRange;
    /**
     * When xSwap differs from ySwap in mode 0, updateFlip's comparison of min and max is reversed;
     * both are set together by setFlagged.
     */
    boolean xSwap;  // swap x axis
    boolean ySwap;  // swap y axis
    /**
     * Set by every setter and by updateFlip; refreshPoints evaluates the formulas only while this
     * is true and then clears it.
     */
    boolean dirty;
    /**
     * When true, updateFlip returns at once and never swaps the ranges.
     */
    boolean horizontal;
    /**
     * Only resetMode changes this, to 0, and isModeDefault tests for exactly 0, so until then
     * every scaling branch takes the non-default path.
     */
    private int mode = -1;

    /**
     * Stores one "primary,secondary" text into slot index, creating the Formula2 on first use so a
     * later call for the same slot reuses it. An index outside 0 to 4 leaves point null.
     */
    final void parseInto(String formula, int index){
        // If the text has no separator, commaIdx is -1 and substring(0, -1) below throws
        // StringIndexOutOfBoundsException.
        int commaIdx = formula.indexOf(44);
        Formula2 point = getPoint(index);
        
        if(point == null){
            switch(index){
                case 0:
                    point = new Formula2();
                    startPoint = point;
                    break;
                case 1:
                    point = new Formula2();
                    endPoint = point;
                    break;
                case 2:
                    point = new Formula2();
                    midPoint = point;
                    break;
                case 3:
                    point = new Formula2();
                    this.center = point;
                    break;
                case 4:
                    point = new Formula2();
                    this.radiusRange = point;
                    break;
            }
        }

        // 根据逗号分割
        point.primary = formula.substring(0, commaIdx);
        // The part after the separator goes to secondary; with "a,b" primary is "a" and secondary
        // is "b".
        point.secondary = formula.substring(commaIdx + 1);
    }

    /**
     * Without a center the evaluated primary value of the handle is the x position itself. With a
     * center, the handle's primary value is a radius and its secondary value an angle.
     */
    public double computeX(ShapeObject shape) {
        if(center == null)
            return getPoint(0).primaryValue;
        // The angle is stored as degrees times 65536, so it is divided by 65536 and then converted
        // to radians; a stored 5898240 is 90 degrees, giving cos 0 and an x equal to centerX.
        double centerX = getPoint(3).primaryValue, tr = getPoint(0).primaryValue, det = getPoint(0).secondaryValue / 65536.0 * Math.PI / 180.0;
        if(isModeDefault())
            return (centerX + tr * Math.cos(det))  * shape.getNormalizedWidth();
        return centerX + tr * Math.cos(det);
    }

    /**
     * Clamps value into the x range (endPoint) when swap is true or the y range (midPoint) when
     * swap is false. If neither range exists, value is returned unchanged.
     */
    double clampCoord(ShapeObject shape, double value, boolean swap) {
        // 根据mode来转化成规范值
        if(this.endPoint != null || this.midPoint != null){
            // In mode 0 the stored bounds are rescaled by frameWidth / width before comparing; in
            // other modes they are used as stored.
            boolean isModeDefault = this.isModeDefault();
            double rawMin, rawMax;
            if(swap && this.endPoint != null)
            {
                rawMin = this.endPoint.primaryValue;
                if(isModeDefault)
                    rawMin = rawMin / shape.width * shape.frameWidth;
                if(isModeDefault)
                    rawMax = this.endPoint.secondaryValue / shape.width * shape.frameWidth;
                else
                    rawMax = this.endPoint.secondaryValue;
            }
            else if(!swap && midPoint != null)
            {
                if(isModeDefault){
                    // With width 200 and frameWidth 100 the factor is 0.5, so a y range of 0 to 40
                    // becomes 0 to 20.
                    double delta = 1.0f / shape.width * shape.frameWidth;
                    rawMin = this.midPoint.primaryValue * delta;
                    rawMax = delta * this.midPoint.secondaryValue;
                }else{
                    rawMin = this.midPoint.primaryValue;
                    rawMax = this.midPoint.secondaryValue;
                }
            }
            else
            {
                rawMin = Double.MIN_VALUE;
                rawMax = Double.MAX_VALUE;
            }

            // Below the lower bound returns the lower bound, above the upper returns the upper;
            // with bounds 0 and 20, a value of 25 comes back as 20.
            if(value < rawMin)
                return rawMin;
            if(value > rawMax)
                return rawMax;
        }
        return value;
    }

    /**
     * Maps slot index to field, the same mapping parseInto, refreshPoints and clone rely on; any
     * other index returns null.
     */
    public final Formula2 getPoint(int index){
        switch(index){
        case 0: return startPoint;
        case 1: return endPoint;
        case 2: return midPoint;
        case 3: return center;
        case 4: return radiusRange;
        }
        return null;
    }

    public void resetMode(){
        mode = 0;
    }

    /**
     * Only in mode 0 is xSwap recomputed from min and max. If it changes, the handle's pair is
     * swapped, the x and y ranges change places and dirty is set so the formulas are evaluated
     * again.
     */
    void updateFlip(float min, float max){
        if(horizontal)
            return;
        boolean xChange = xSwap;
        // With ySwap false, min 2 and max 5 gives xSwap true; with ySwap true the same values give
        // false.
        if(mode == 0){
            if(ySwap)
                xSwap = ((int)min >= (int)max);
            else
                xSwap = ((int)max > (int)min);
        }
        if(xChange != xSwap){
            getPoint(0).swap();
            Formula2 p = endPoint;
            endPoint = midPoint;
            midPoint = p;
            dirty = true;
        }
    }

    /**
     * Converts a drag position of width by height into adjust values on the shape. The formulas
     * are refreshed first so the ranges and center hold current numbers.
     */
    void computePath(ShapeObject shape, double width, double height){

        // 根据图形更新p
        refreshPoints(shape);

        double normH, revScale;
        // Outside mode 0 x and y are divided by the normalized width and height. In mode 0 both
        // are divided by one value, the normalized height when the shape is wider than tall and
        // the normalized width otherwise.
        if(!isModeDefault()){
            revScale = width / shape.getNormalizedWidth();
            normH = shape.getNormalizedHeight();
        }else{
            if(shape.width > shape.height)
                normH = shape.getNormalizedHeight();
            else
                normH = shape.getNormalizedWidth();
            revScale = width / normH;
        }

        height /= normH;

        // 获得起点从连接区到调整点的引用index
        int idx = startPoint.resolveReference(true);
        int idx2 = startPoint.resolveReference(false);
        if(center == null){
            if(idx != -1){
                // The clamped value is rounded and stored plus 1: a revScale of 10.4 within a
                // range of 0 to 20 becomes 10 and is stored as 11.
                shape.setAdjustValue(idx, (int) Math.round(clampCoord(shape, revScale, true)) + 1);
            }
            if(idx2 != -1){
                shape.setAdjustValue(idx2, (int) Math.round(clampCoord(shape, height, false)) + 1);
            }
        }else{
            // 计算椭圆角度
            double centerX = center.primaryValue, centerY = center.secondaryValue;
            // Both coordinates are made relative to the center before the angle and radius are
            // taken.
            revScale -= centerX;
            height -= centerY;
            // The angle is kept in degrees times 65536 to match computeX and computeY; a point
            // straight above the center gives 90 degrees, stored as 5898240. It is saved on the
            // handle and truncated into the adjust value.
            double tanDegree = Math.atan2(height, revScale) * 180 / Math.PI * 65536.0f;
            this.startPoint.secondaryValue = tanDegree;
            shape.setAdjustValue(idx2, (int)tanDegree);
            if(radiusRange != null){
               // The radius is the distance from the center, clamped to radiusRange; 3 and 4 give
               // 5, which a range of 0 to 4 clamps to 4.
               double diff = Math.sqrt(revScale * revScale + height * height);
               if(diff < radiusRange.primaryValue)
                   diff = radiusRange.primaryValue;
               else if(diff > radiusRange.secondaryValue)
                   diff = radiusRange.secondaryValue;
               startPoint.primaryValue = diff;
               shape.setAdjustValue(idx, (int)diff);
            }
        }
    }

    /**
     * Parses the handle point into slot 0 and marks the formulas for evaluation.
     */
    public void setStartText(String startText){
        parseInto(startText, 0);
        dirty = true;
    }

    void setOrientation(String orientation, int index){
        // Sets horizontal when the character at index is 't' in either case; the index must lie
        // inside the string.
        horizontal = Character.toLowerCase(orientation.charAt(index)) == 't';
    }

    /**
     * A start value goes into slot 1, the x range, and sets both swap flags true; otherwise slot
     * 2, the y range, and both false.
     */
    public void setFlagged(String val, boolean start){
        parseInto(val,  start ? 1 : 2);
        dirty = true;
        xSwap = start;
        ySwap = start;
    }

    void setDirtyFlag(boolean flag){
        dirty = flag;
    }

    /**
     * Same scheme as computeX: the secondary value directly without a center, else center y plus
     * radius times the sine of the stored angle, scaled by the normalized height in mode 0.
     */
    public double computeY(ShapeObject shape) {
        if(center == null)
            return this.getPoint( 0 ).secondaryValue;
        double torsion = getPoint( 3 ).secondaryValue, pr = this.getPoint( 0 ).primaryValue, s = this.getPoint( 0 ).secondaryValue;
        if( isModeDefault() )
            return (torsion + pr * java.lang.Math.sin( s / 65536.0 * Math.PI / 180.0 )) * shape.getNormalizedHeight();
        return torsion + pr * java.lang.Math.sin( s / 65536.0 * Math.PI / 180.0 );
    }

    /**
     * The end text fills slot 3, the polar center, so computeX and computeY switch to the polar
     * form once it is set.
     */
    public void setEndText(String endText){
        parseInto(endText, 3);
        dirty = true;
    }

    boolean isModeDefault(){
        return mode == 0;
    }

//======================================================================================================================
//  ... 内部方法
//======================================================================================================================

    void refreshPoints(ShapeObject shape){
        // The shape geometry is updated on every call, even when the formulas are already current.
        shape.updateGeometry();
        if(!dirty)
            return;

        // Only present slots are evaluated; the loop bound 5 matches the indices getPoint knows.
        for(int i = 0; i < 5; i++){
            Formula2 point = getPoint(i);
            if(point != null)
                point.evaluate(shape);
        }
        dirty = false;
    }

    /**
     * The label text fills slot 4, the radius range used to clamp the polar radius in computePath.
     */
    public void setLabelText(String text){
        parseInto(text, 4);
        dirty = true;
    }

    /**
     * True when a handle point or polar center has been parsed.
     */
    public boolean hasPoints() {
        return this.startPoint != null || center != null;
    }

    /**
     * Gives the copy its own Formula2 objects for every present slot, so evaluating or swapping on
     * one object does not touch the other. Since Connector implements Cloneable, super.clone does
     * not throw here and the null return is not reached.
     */
    @Override
    public Object clone() {
        try {
            Connector c =  (Connector)super.clone();
            if(this.startPoint != null) {
                c.startPoint = (Formula2)this.startPoint.clone();
            }
            if(this.endPoint != null) {
                c.endPoint = (Formula2)this.endPoint.clone();
            }
            if(this.midPoint != null) {
                c.midPoint = (Formula2)this.midPoint.clone();
            }
            if(this.center != null) {
                c.center = (Formula2)this.center.clone();
            }
            if(this.radiusRange != null) {
                c.radiusRange = (Formula2)this.radiusRange.clone();
            }
            return c;
        } catch(CloneNotSupportedException ex){

        }
        return null;
    }

}
