/*
 * Answers the host's numbered information queries for an OFD document and maps command group ids
 * to handler class names. Both lookups return null for any code they do not list.
 */
package emo.ofd.control;

import android.content.Context;

import app.doors.DoorsDocument;

public class OMainControl {
    
	private  DoorsDocument iBinder;
	
	private Context context;
	public OMainControl(DoorsDocument document) {
		iBinder = document;
	}

	
	
	
	public void dispose(){}
	/**
	 * 获取应用信息
	 * @param infoType 低 16 位为信息类型，高 16 位为附加索引
	 * @param param
	 * @return
	 */
	public Object getApplicationInfo(int infoType, Object param) {
		
	    // The short cast keeps only the low 16 bits, so (3 << 16) | 4164 selects case 4164, while
	    // infoType >> 16 still yields index 3.
	    short type = (short) infoType;
	    
		switch (type) {
		
			case 4096:
				return new OFDApp(context,iBinder);
			case 4097:
				return this;
			case 4098:
				return false;
			case 4113:
				return false;
			case 4162:
				return false;
			case 4164:
				
				// Index 0, 2, 3, 4 or 5 picks a string; 1 or any other index, negative ones
				// included, gives null.
				return (infoType >> 16) == 0?"ofd":
					(infoType >> 16) == 2?"语义树":
						(infoType >> 16) == 3
						?"emo.ofd.convert.docfield.SemanticPane":
							(infoType >> 16) == 4?
									"大纲":
									(infoType >> 16) == 5?
											"emo.ofd.convert.outline.OutlinePane":null;
			case 4176:
				return "/emo/ofd/rs/ofdmenudata";
			case 4177:
				return "/emo/ofd/rs/ofdbarCompose";
			case 4188:
				return 28678;
			case 4189:
				return 28678;
			case 4190:
				return 28672;
			case 4191:
				return 28677;
			case 4234:
				return this;
		}
		return null;
	}

	protected Object getMethodsClass(int id) {

		// Only the low 7 bits count, so id 129 masks to 1 and selects the edit methods.
		switch (id & 0x7F) {
		
		case 0: //文件命令
	    	return "emo.ofd.control.method.OFDFileMethods";
		
		case 1: //编辑命令
			return "emo.ofd.control.method.OFDEditMethods";
			
		case 2: // 视图命令
	    	return "emo.ofd.control.method.OFDViewMethods";
			
		case 11: //图形命令
			return "emo.ofd.control.method.OFDGraphicsMethods";
			
		case 12: // 工具栏命令
			return "emo.ofd.control.method.OFDToolbarMethods";
		}
		return null;
	}

}
