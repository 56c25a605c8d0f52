package emo.drawing.shape;

import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 此类是用于保底稿的实体
 *
 */
public class NoteEntry extends DoorsBaseObject implements Disposable, Copyable,Serializable
{
	//记录id
	private int recordId;
	//顺序
	private int order;
	//坐标
	private float posX;
	private float posY;
	//时间
	private long time;
	//分类属性
	private int category;
	//保留字段
	private String tag;
	//文档的句柄
	private transient DoorsRecord doc;
	//是否改变
	private transient boolean modified;
	//记录的状态
	private int state = -1;
	//级别
	private int level = 0;
	//记录锁
	private transient int lockCount = 0;
	//名称
	private String name;
	//描述
	private String note;
	//作者缩写
	private String initials;
	//NoteEntry的构造函数
	public NoteEntry() {
	}
	//NoteEntry的构造函数
	public NoteEntry(String name, String note) {
		this.name       = name;
		this.note       = note;
	}
	/**获取保存的NoteEntry的id号
	 * @return 文件的id号
	 */
	public int getRecordId() {
		return recordId;
	}
	/**置NoteEntry的坐标
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;
	}
	/**置NoteEntry的顺序标记
	 * @param order 顺序属性
	 */
	public void setOrder(int order) {
		this.order = order;
	}
	/**置NoteEntry的时间属性
	 * @param time 记录时间属性
	 */
	public void setTime(long time) {
		this.time = time;
	}
	/**置NoteEntry记录的句柄
	 * @param doc 文档的句柄
	 */
	public void setDocument(DoorsRecord doc){
		this.doc = doc;
	}
	/**置NoteEntry的名字
	 * @param name 名字
	 */
	public void setName( String name ){
		this.name = name;
	}
	/**置NoteEntry是否改变
	 * @param modified 是否改变
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	/**获取NoteEntry的记录id
	 * @return 记录id
	 */
	public int getOwnerId(){
		return recordId;
	}
	/**置NoteEntry状态
	 * @param state NoteEntry的状态
	 */
	public void setState(int state){
		this.state = state;
	}
	/**置NoteEntry的描述
	 * @param note 描述文本
	 */
	public void setNote( String note ){
		this.note = note;
	}
	/**增减锁计数
	 * @param toggle true加一, false减一
	 */
	public void adjustLock(boolean toggle) {
		// The lock counter can go below zero, and isLocked reports any non-zero value as locked.
		lockCount += toggle ? 1 : -1;
	}
	public float getPosX()
	{
		return this.posX;
	}
	/**置级别
	 * @param level 级别
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**置保留字段
	 * @param tag 保留字段
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**清除保存的记录
	 */
	@Override
	public void clear(DoorsRecord obj, int recordId, int wb) {
		// The recordId parameter is used as the table type for doc.setObject, while the field
		// this.recordId is the slot. doc must have been set beforehand.
		super.clear(obj, 0x97, wb);
		doc.setObject(recordId, this.recordId, null);
	}
	/**克隆一个函数
	 * @return obj返回克隆的对象
	 */
	@Override
	public Object clone() {
		return super.clone();
	}
	/**@return posY获得纵坐标
	 */
	public float getPosY()
	{
		return this.posY;
	}
	/**格式化日期月份
	 * @param pattern 按照入参的日期格式化字符串
	 * @return format 返回格式化后的日期字符串
	 */
	public String formatTime(String pattern) {
		// time is in epoch milliseconds, interpreted in the default time zone. A new
		// SimpleDateFormat is built on every call, and an invalid pattern throws
		// IllegalArgumentException.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		SimpleDateFormat sdf = new SimpleDateFormat( pattern );
		return sdf.format(calendar.getTime());
	}
	/**置分类属性
	 * @param category 分类属性
	 */
	public void setCategory(int category) {
		this.category = category;
	}
	@Override
	public void dispose() {

	}
	/**获取名称属性
	 * @return name名称属性
	 */
	public String getName() {
		return name;
	}
	/**获取描述
	 * @return note 描述
	 */
	public String getNote() {
		return note;
	}
	/**获取保存的时间属性
	 * @return time时间属性
	 */
	public long getTime()
	{
		return this.time;
	}
	/**记录的内部类型
	 * @return record记录类型
	 */
	@Override
	public int getDoorsObjectType() {
		return 0x680000;
	}

	@Override
	public int getInternalType() {
		return 0x680000;
	}
	/**获取顺序标记
	 * @return order顺序标记
	 */
	public int getOrder() {
		return order;
	}
	/**获取NoteEntry的记录状态
	 * @return 记录状态
	 */
	public int getState(){
		return state;
	}
	/**获取NoteEntry的级别属性
	 * @return 级别
	 */
	public int getLevel(){
		return level;
	}
	/**获取NoteEntry的种类属性
	 * @return 种类属性
	 */
	public int getCategory() {
		return category;
	}
	/**保存NoteEntry记录
	 */
	public void saveRecord(){
		// Takes a fresh id from the document and stores this entry under type 0x97. doc must have
		// been set beforehand.
		this.recordId = doc.usedLength(0x97);
		doc.setObject( 0x97, recordId, this );
	}
	/**重置锁计数
	 */
	public void resetLock(){
		this.lockCount = 0;
	}
	/**获取锁的使用信息
	 * @return 锁状态
	 */
	public boolean isLocked(){
		return lockCount!=0;
	}
	/**获取保留字段的内容
	 * @return 保留字段的内容
	 */
	public String getTag(){
		return this.tag;
	}
	/**置作者缩写
	 * @param initials 作者缩写
	 */
	public void setInitials(String initials) {
		this.initials = initials;
	}
	public String getInitials() {
		return initials;
	}

	@Override
	public String toString() {
		StringBuffer fb = new StringBuffer();
		// The output is the name, a tab, the date, a newline, and then the note if there is one. A
		// null name is appended as "null".
		fb.append(name); 
		fb.append('\t');
		fb.append(formatTime("yyyy/MM/dd"));
		fb.append('\n');
		if (note != null)
			fb.append(note);
		return fb.toString();
	}
}
