/*
 * String keys that identify the items of a form data file. Each value is the constant's own name
 * in lower case, and interface fields are implicitly static, so callers use them as
 * DocumentID.NAME. Keys are compared as exact strings, so adding an item means choosing a value
 * that no existing constant already uses.
 */
package emo.ofd.consts;

public interface DocumentID {//表单数据文件的项ID
	public final String FAWENJIGUANDAIZI = "fawenjiguandaizi";	//发文机关代字
	public final String NIANFEN = "nianfen";		//年份
	public final String FAWENSHUNXUHAO = "fawenshunxuhao";		//发文顺序号
	public final String CHENGWENRIQI = "chengwenriqi";		//成文日期
	public final String YINFAJIGUAN = "yinfajiguan";		//印发机关
	public final String YINFARIQI = "yinfariqi";		//印发日期
	public final String FAWENJIGUANMINGCHENG = "fawenjiguanmingcheng";		//发文机关名称
	public final String FAWENJIGUANSHUMING = "fawenjiguanshuming";		//发文机关署名
	public final String FUJIANSHUOMING = "fujianshuoming";		//附件说明
	
	public final String ZHUSONGJIGUAN = "zhusongjiguan";		//主送机关
	public final String CHAOSONGJIGUAN = "chaosongjiguan";		//抄送机关
	/**
	 * This key is separate from ZHUSONGJIGUAN, so the two items are stored and looked up
	 * independently.
	 */
	public final String BANJI_ZHUSONGJIGUAN = "banji_zhusongjiguan";		//版记——主送机关
	public final String QIANFAREN = "qianfaren";		//签发人
	public final String QIANFARENZHIWU = "qianfarenzhiwu";		//签发人职务
	public final String MIJI = "miji";					//密级
	public final String JINJICHENGDU = "jinjichengdu";		//紧急程度
	public final String FENHAO = "fenhao";		//份号
	public final String BIAOZHI = "biaozhi";		//标志
	public final String BAOMIQIXIAN = "baomiqixian";		//保密期限
	public final String ZHENGWEN = "zhengwen";					//正文
	public final String FUJIAN_BIAOTI = "fujian_biaoti";			//附件——标题
	public final String FUJIAN_ZHENGWEN = "fujian_zhengwen";		//附件——正文
	
	public final String BIAOTI = "biaoti";		//标题
	public final String FUZHU = "fuzhu";		//附注
	
	public final String GONGWENBIAOSHI = "gongwenbiaoshi";		//公文标识
}
