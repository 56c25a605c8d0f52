/*
 * Holds the data parsed from a pivot table's source cache until it is used. The parser fills rows
 * into data, sets the field names and index matrix through setters, and collects grouping, min/max
 * and item-formula information in the other collections. Most collection getters create their
 * collection on the first call, so callers can add to the result without a null check. disPose()
 * clears and nulls the collections so the parsed data can be collected once the model is no longer
 * needed.
 */
package emo.fc.oox.xlsx;

import emo.style.IntArrayList;
import emo.doors.object.NamedDoorsObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 数据源的model,读取PivotTable时暂时存放解析得到的数据源数据
 */
public class PivotDataModel {
	
	//存放解析得到的缓存数据
	private Vector<Vector<Object>> data = new Vector<Vector<Object>>();
	/**
	 * A two-dimensional index table supplied whole by setIndexArray. Unlike the collections it is
	 * never created lazily, so getIndexArray returns null until it has been set.
	 */
	private int indexArray[][];
	//存放各项的公式
	private Hashtable<Integer,String[]> itemsFormula;
	//存放数据源的地址
	private Vector<NamedDoorsObject> address;
	//存放地址名
	private String addressName;
	//存放数据源每个字段名字
	private String fieldName[];
	//存放分组数据
	private Vector<Object> groupData;
	//日期分组数据及临时的最大最小值
	private Vector<String[]> groupDateData,tempMaxMin;
	//分组依据的id号
	private IntArrayList groupid;
	//各字段的最大最小值
	private Vector<double[]> maxMin;
	//分组的字段名
	private String groupFieldName[];
	//分组的对应关系
	private Vector<int[]> groupRelater;
	public PivotDataModel(){
		super();	
	}
	
	/**
	 * 清空并置空集合变量,方便gc回收
	 * */
	public void disPose(){
	// data is the only collection created eagerly, and after disPose getData returns null rather
	// than a fresh list, while the other getters rebuild an empty collection. addressName,
	// fieldName and groupFieldName are left untouched here.
	if (data!=null){
		data.clear();
		data=null;
	}
	indexArray=null;
	if (address!=null){
		address.clear();
		address=null;
	}
	if (groupData!=null){
		groupData.clear();
		groupData=null;
	}
	if (groupDateData!=null){
		groupDateData.clear();
		groupDateData=null;
	}
	if (groupid!=null){
		groupid.clear();
		groupid=null;
	}
	if (maxMin!=null){
		maxMin.clear();
		maxMin=null;
	}
	if (tempMaxMin!=null){
		tempMaxMin.clear();
		tempMaxMin=null;
	}
	if (groupRelater!=null){
		groupRelater.clear();
		groupRelater=null;
	}
	if (itemsFormula!=null){
		itemsFormula.clear();
		itemsFormula=null;
	}
	}
	
	/**
	 * Lazily created; later calls return the same Vector, so anything added through it accumulates
	 * in this model.
	 */
	public Vector<NamedDoorsObject> getAddress() {
		if (address==null){
			address=new Vector<NamedDoorsObject>();
		}
		return address;
	}

	public String getAddressName() {
		return addressName;
	}

	public Vector<Vector<Object>> getData() {
		return data;
	}

	public String[] getFieldName() {
		return fieldName;
	}

	public Vector<Object> getGroupData() {
		if (groupData==null){
			groupData=new Vector<Object>();
		}
		return groupData;
	}

	public Vector<String[]> getGroupDateData() {
		if (groupDateData==null){
			groupDateData=new Vector<String[]>();
		}
		return groupDateData;
	}

	public String[] getGroupFieldName() {
		return groupFieldName;
	}

	public Vector<int[]> getGroupRelater() {
		if (groupRelater==null){
			groupRelater=new Vector<int[]>();
		}
		return groupRelater;
	}

	public IntArrayList getGroupid() {
		if (groupid==null){
			groupid=new IntArrayList();
		}
		return groupid;
	}

	public int[][] getIndexArray() {
		return indexArray;
	}

	public Hashtable<Integer, String[]> getItemsFormula() {
		if (itemsFormula==null){
			itemsFormula=new Hashtable<Integer, String[]>();
		}
		return itemsFormula;
	}

	public Vector<double[]> getMaxMin() {
		if (maxMin==null){
			maxMin=new Vector<double[]>();
		}
		return maxMin;
	}

	public Vector<String[]> getTempMaxMin() {
		if (tempMaxMin==null){
			tempMaxMin=new Vector<String[]>();
		}
		return tempMaxMin;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	
	public void setFieldName(String[] fieldName) {
		this.fieldName = fieldName;
	}

	public void setGroupFieldName(String[] groupFieldName) {
		this.groupFieldName = groupFieldName;
	}

	public void setIndexArray(int[][] indexArray) {
		this.indexArray = indexArray;
	}


}
