/*
 * Builds an axial gradient from an XML element. The constructor reads ID, MapType, MapUnit,
 * Extend, the start and end coordinates and the Segment children, and converts the coordinates
 * from millimetres to pixels as it reads them. Drawing code reads these values back through the
 * getters, and getMapUnit converts the stored millimetre step on each call.
 */
package emo.ofd.oobject;

import com.android.a.a.d.n;

import emo.commonkit.format.NumberParser2;
import emo.fc.export.ColorUtil;
import emo.ofd.control.OUtilities;

import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

public class OAxialShd {

	private String id;
	private com.android.a.a.d.n startPoint;	//轴的开始点坐标，单位像素
	private com.android.a.a.d.n endPoint;	//轴的结束点坐标，单位像素
	
	private int extend;	//轴开始点和结束点 之外的 颜色扩展
	private float mapUnit; //渐变的步长，单位毫米
	private Vector<OSegment> segments; //所有的颜色节点
	private String mapType;
	
	
	public OAxialShd(Element e){
		this.setId(e.attributeValue("ID"));
		this.setMapType(e.attributeValue("MapType"));
		this.setMapUnit(NumberParser2.parseFloat(e.attributeValue("MapUnit"), 0.0f));
		String startPS=e.attributeValue("StartPoint");
		String endPS=e.attributeValue("EndPoint");
		String[] driven=ColorUtil.splitNumbers(startPS);
		String[] sp=ColorUtil.splitNumbers(endPS);
		// A point is set only when splitting its attribute yields exactly two numbers; otherwise
		// the point stays null.
		if(driven.length==2)
			this.setStartPoint(new com.android.a.a.d.n.b(
					OUtilities.mmToPixel(NumberParser2.parseFloat(driven[0])),
					OUtilities.mmToPixel(NumberParser2.parseFloat(driven[1]))));
		if(sp.length==2)
			this.setEndPoint(new com.android.a.a.d.n.b(OUtilities.mmToPixel(NumberParser2.parseFloat(sp[0])),
					OUtilities.mmToPixel(NumberParser2.parseFloat(sp[1]))));
		// A missing Extend gives 0, and a missing MapUnit above gives 0.0f.
		this.setExtend(NumberParser2.parseInt(e.attributeValue("Extend"), 0));		
		List segs=e.elements("Segment");
		int size=segs.size();
		// Segments are kept only when there are at least two, since each position is i/(size-1).
		// Three segments sit at 0, 0.5 and 1. With fewer than two segments the field stays null.
		if(size>=2){
			Vector<OSegment> s=new Vector<OSegment>();
			for (int i = 0; i < size; i++) {
				s.add(new OSegment((Element)segs.get(i),i*1.0f/(size-1)));
			}
			this.setSegments(s);
		}
	}


	public com.android.a.a.d.n getEndPoint() {
		return endPoint;
	}


	public int getExtend() {
		return extend;
	}


	public String getId() {
		return id;
	}


	public String getMapType() {
		return mapType;
	}


	/**
	 * mapUnit is stored in millimetres as parsed and converted to pixels on every read, so
	 * setMapUnit expects millimetres.
	 */
	public float getMapUnit() {
		return OUtilities.mmToPixel(mapUnit);
	}


	public Vector<OSegment> getSegments() {
		return segments;
	}


	public com.android.a.a.d.n getStartPoint() {
		return startPoint;
	}


	public void setEndPoint(com.android.a.a.d.n endPoint) {
		this.endPoint = endPoint;
	}


	public void setExtend(int extend) {
		this.extend = extend;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setMapType(String mapType) {
		this.mapType = mapType;
	}


	public void setMapUnit(float mapUnit) {
		this.mapUnit = mapUnit;
	}


	public void setSegments(Vector<OSegment> segments) {
		this.segments = segments;
	}


	public void setStartPoint(com.android.a.a.d.n startPoint) {
		this.startPoint = startPoint;
	}
	
	public String toString(){
		StringBuilder desc = new StringBuilder();
		desc.append("OAxialShd--- id = ").append(id).append("\n");
		desc.append(", startPoint=")
			.append(startPoint.getX()).append("\t").append(startPoint.getY());
		desc.append(", endPoint = ")
			.append(endPoint.getX()).append(endPoint.getY());
		desc.append(", mapType = ").append(mapType);
		desc.append("\t,mapUnit = ").append(mapUnit);
		desc.append(", extend = ").append(extend);
		desc.append("\t, segments = ");
		for(OSegment seg : segments){
			desc.append(seg.getColor()).append("\tposition = ").append(seg.getPosition());
		}
		return desc.toString();
	}
}
