/*
 * Defines integer status codes for biometric operations, with OK as 0 and every other constant a
 * five-digit failure code. The first two digits of a code pick a module family and the last three
 * number the failure inside it, so 11019 is the nineteenth code of the 11xxx face-quality family.
 * The visible-light face families use 10xxx to 16xxx, the FACENIR families 20xxx to 26xxx, finger
 * vein 31xxx to 35xxx and fingerprint 41xxx to 45xxx. Families for the same kind of operation
 * often reuse the same last three digits, but not always, so a code has to be read against its own
 * family's list.
 */
package com.syrirex.android.constant;

/**
 * Holds only public static final int fields with constant initializers, so every value is a
 * compile-time constant that Java copies into each class file that reads it; changing a number
 * here leaves already-compiled callers holding the old value until they are rebuilt. No
 * constructor is declared, so Java supplies the default public one, but an instance carries no
 * data.
 */
public class AEReturnCode {
	
	/**
	 * Zero is the single success value shared by every family; all failure codes below are 10001
	 * or higher, so one comparison against OK separates success from failure for face, vein and
	 * fingerprint results alike.
	 */
	public static final int OK = 0;
	//人脸活体 检测  start
	public static final int FACEVIS_CHECK_PARUNINIT = 10001;// 配置参数未初始化
	/**
	 * The 10xxx liveness family runs 10001 to 10009 with no gaps. In every family except the 26xxx
	 * tool family, 001 means the configuration was not initialised and 002 means it has the wrong
	 * size.
	 */
	public static final int FACEVIS_CHECK_PARUNERROR = 10002;// 配置参数尺寸错误
	public static final int FACEVIS_CHECK_NOCONFIGFILE = 10003;// 无配置文件
	public static final int FACEVIS_CHECKK_NOMODELFILE = 10004;// 无检测模型文件
	public static final int FACEVIS_CHECK_INPUTIMGILG = 10005; // 输入图像不合法
	/**
	 * Unlike the quality and 1:1 families, this family has no area code, so 10008 follows the
	 * height code directly and reports that no face was found.
	 */
	public static final int FACEVIS_CHECK_INPUTIMGWIDEILG = 10006;// 输入图像宽度太小或太大,输入参考返回值结构的成员参数parInfo.minWide；最大宽度无参考值
	public static final int FACEVIS_CHECK_INPUTIMGHEIGHTILG = 10007;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight, 最大高度无参考值
	public static final int FACEVIS_CHECK_NOTFINDFACE = 10008;// 未检测到人脸
	public static final int FACEVIS_CHECK_FEATPOINTCHECKFAIL = 10009;// 人脸特征点检测失败
	//人脸活体 检测  end
	
	//人脸质量 检测  start
	public static final int FACEVIS_QLT_PARUNINIT = 11001;// 配置参数未初始化
	/**
	 * The 11xxx quality family runs 11001 to 11022 with no gaps, and the 21xxx family uses the
	 * same last three digits for the same checks, so 11019 and 21019 both report an over-large
	 * face angle.
	 */
	public static final int FACEVIS_QLT_PARUNERROR = 11002;// 配置参数尺寸错误
	public static final int FACEVIS_QLT_PARZXDILG = 11003;// 配置参数尺寸校验失败
	public static final int FACEVIS_QLT_NOCONFIGFILE = 11004;// 无配置文件
	public static final int FACEVIS_QLT_NOMODELFILE = 11005;// 无模型文件
	public static final int FACEVIS_QLT_INPUTIMGILG = 11006;// 输入图像不合法
	public static final int FACEVIS_QLT_INPUTIMGWIDEILG = 11007;// 输入图像宽度太小或太大, 输入参考返回值结构的成员参数parInfo.minWide, 最大宽度无参考值
	public static final int FACEVIS_QLT_INPUTIMGHEIGHTILG = 11008;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight, 最大高度无参考值
	/**
	 * The area bound is the product of the two minimums: with minWide 100 and minHeight 120 it
	 * comes to 12000 pixels.
	 */
	public static final int FACEVIS_QLT_INPUTIMGAREAINILG = 11009;// 输入图像面积太小,输入参考返回值结构的成员参数parInfo.minWide * parInfo.minHeight
	/**
	 * 11010 and 11014 carry the same description, as do 11011 and 11015, yet they are separate
	 * values, so code that treats an over-bright or over-dark face as one case has to match both
	 * values of the pair.
	 */
	public static final int FACEVIS_QLT_TOOBRIGHT = 11010;// 人脸太亮
	public static final int FACEVIS_QLT_TOODIM = 11011;// 人脸太暗
	public static final int FACEVIS_QLT_LIGHTUNEVEN = 11012;// 光线不均
	public static final int FACEVIS_QLT_IMGFUZZY = 11013;// 图像太模糊
	public static final int FACEVIS_QLT_FACETOOBRIGHT = 11014;// 人脸太亮
	public static final int FACEVIS_QLT_FACETOODIM = 11015;// 人脸太暗
	public static final int FACEVIS_QLT_YINYANGFACE = 11016;// 阴阳脸
	public static final int FACEVIS_QLT_FACEMOTIONBLUR = 11017;// 脸部运动虚焦
	public static final int FACEVIS_QLT_FACECLOSEEDGE = 11018; // 人脸过于接近边缘
	/**
	 * By the stated limit, a yaw of 35 degrees exceeds 30 and falls under this code, while exactly
	 * 30 does not exceed it.
	 */
	public static final int FACEVIS_QLT_FACEANGLETOOBIG = 11019; //(pitch，yaw，roll超过30度，activedetection返回角度值>30度)
	public static final int FACEVIS_QLT_FACEOBSCURED = 11020;// 人脸有遮挡
	public static final int FACEVIS_QLT_FACEDISTTOOCLOSE = 11021; // 人脸过近
	public static final int FACEVIS_QLT_FACEDISTTOOFAR = 11022; // 人脸过远
	//人脸质量 检测  end
	
	//人脸 1：N 匹配 start
	public static final int FACEVIS_FACEIN_PARUNINIT = 13001;// 配置参数未初始化
	/**
	 * The face 1:N family spans 13001 to 13009; 13007 is declared in its own block further down,
	 * so this block alone shows a gap that the class as a whole does not have.
	 */
	public static final int FACEVIS_FACEIN_PARUNERROR = 13002;// 配置参数尺寸错误
	public static final int FACEVIS_FACEIN_LIMITPARILG = 13003;// 输入的限制参数错误
	public static final int FACEVIS_FACEIN_NOCONFIGFILE = 13004;// 无配置文件
	public static final int FACEVIS_FACEIN_FEATDATASOURCEILG = 13005;// 底库类型参数值超出范围
	public static final int FACEVIS_FACEIN_INPUTFEATDATAILG = 13006;// 输入的特征数据不合法
	/**
	 * The 23xxx and 33xxx 1:N families keep this same layout, with 006 for feature data, 007 for
	 * group data, 008 for the top-N ranking and 009 for the comparison itself.
	 */
	public static final int FACEVIS_FACEIN_FAILEDMATCHTOPN = 13008;// 分值排序前N数据产生失败
	public static final int FACEVIS_FACEIN_THANFAILURE = 13009;// 比对失败
	//人脸 1：N 匹配 end
	
	//人脸 1：N 匹配 start
	public static final int FACEVIS_FACEIN_INPUTFEATGROUPDATAILG = 13007;// 输入的特征组数据不合法
	//人脸 1：N 匹配  end
	
	//人脸 1:1 数据匹配 start
	public static final int FACEVIS_RECOG_PARUNINIT = 12001;// 配置参数未初始化
	/**
	 * The 12xxx family is declared after the 13xxx one and runs 12001 to 12011; the 22xxx family
	 * uses the same layout, while the fingerprint 42xxx and vein 32xxx 1:1 families insert a
	 * collection-limit code at 003 and shift the codes after it.
	 */
	public static final int FACEVIS_RECOG_PARUNERROR = 12002;// 配置参数尺寸错误
	public static final int FACEVIS_RECOG_NOCONFIGFILE = 12003;// 无模型配置文件
	public static final int FACEVIS_RECOG_NOMODELFILE = 12004;// 无模型文件
	public static final int FACEVIS_RECOG_INPUTIMGILG = 12005;// 输入图像数据不合法
	public static final int FACEVIS_RECOG_INPUTIMGWIDEILG = 12006;// 输入图像宽度太小或太大, 输入参考返回值结构的成员参数parInfo.minWide,最大宽度无参考值
	public static final int FACEVIS_RECOG_INPUTIMGHEIGHTILG = 12007;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight, 最大高度无参考值
	public static final int FACEVIS_RECOG_INPUTIMGAREAINILG = 12008;// 输入图像面积太小,输入参考返回值结构的成员参数parInfo.minWide * parInfo.minHeight
	public static final int FACEVIS_RECOG_INPUTFEATDATAINILG = 12009;// 输入的特征数据不合法
	/**
	 * Getting features fails with 010 here and in the 22xxx and 42xxx families, but with 32011 in
	 * the vein family, because that family places an extra input-data code at 32010.
	 */
	public static final int FACEVIS_RECOG_GETFEATFAIL = 12010;// 获取图像特征失败
	public static final int FACEVIS_RECOG_FEATMATCHFAIL = 12011;// 特征比对失败
	//人脸 1:1 数据匹配 end
	
	
	
	//人脸视频流初始化 start
	public static final int FACEVIS_DV_PARUNINIT = 14001;// 配置参数未初始化
	/**
	 * Face video-stream codes run 14001 to 14014, but 14012 to 14014 are declared in a later
	 * block; the 24xxx family lists the same fourteen meanings in one place and in the same order.
	 */
	public static final int FACEVIS_DV_PARUNERROR = 14002;// 配置参数尺寸错误
	public static final int FACEVIS_DV_NOCONFIGFILE = 14003;// 无配置文件
	public static final int FACEVIS_DV_FAILEDOPENDV = 14004;// 打开视频流失败
	public static final int FACEVIS_DV_INPUTDVIDILG = 14005;// 视频流编号不合法
	public static final int FACEVIS_DV_INPUTIMGWIDEILG = 14006;// 输入图像宽度不合法
	public static final int FACEVIS_DV_INPUTIMGHEIGHTILG = 14007;// 输入图像高度不合法
	public static final int FACEVIS_DV_CLOSEDVFAIL = 14008;// 待关闭视频流读取未启动，关闭失败
	public static final int FACEVIS_DV_GETIMGFAIL = 14009;// 未读取到视频图像
	public static final int FACEVIS_DV_DVSTATABNORMAL = 14010;// 视频流状态不正常
	public static final int FACEVIS_DV_STARTVIDEOFAILED = 14011;// 启动视频流数据产生失败
	//人脸视频流初始化 end
	
	// start 人脸活体检测仪表类
	
	public static final int FACEVIS_DET_ACTIONNUMPARILG = 15006;// 业务类型参数值超出范围
	/**
	 * The 15xxx constants are declared out of numeric order, starting with 15006 and counting down
	 * to 15001. The family uses 15001 to 15013 and 15016 to 15019, and no constant in this class
	 * has the value 15014 or 15015.
	 */
	public static final int FACEVIS_DET_FIRSTACTIONPARILG = 15005;// 初始化图像数目参数值超出范围
	public static final int FACEVIS_DET_SINGLEACTIONCHECKTIMEILG = 15004;// 单个特征识别时间过短或过长
	public static final int FACEVIS_DET_OVERALLCHECKTIMEILG = 15003;// 整体识别时间过短或过长
	public static final int FACEVIS_DET_PARUNINIT = 15001;// 配置参数未初始化
	public static final int FACEVIS_DET_PARUNERROR = 15002;// 配置参数尺寸错误(实际长度与整型长度不一致)
	
	
	public static final int FACEVIS_DET_NOCONFIGFILE = 15008;// 无配置文件
	public static final int FACEVIS_DET_NOMODELFILE = 15009;// 无模型文件
	
	
	public static final int FACEVIS_DET_INPUTDVIDILG = 15010;// 视频流编号不合法
	/**
	 * Width is 15011 and height 15012 here, while the 25xxx detection family puts its width and
	 * height at 25014 and 25015; 013 and 016 to 019 do match across the two families.
	 */
	public static final int FACEVIS_DET_INPUTIMGWIDEILG = 15011;// 输入图像宽度太小或太大,输入参考返回值结构的成员参数parInfo.minWide, 最大宽度无参考值
	public static final int FACEVIS_DET_INPUTIMGHEIGHTILG= 15012;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight, 最大高度无参考值
	public static final int FACEVIS_DET_INPUTIMGILG = 15013;// 输入图像不合法
	
	public static final int FACEVIS_DET_SINGLELIMITVALUEILG = 15007;// 单个特征识别输入的限制值不合法
	
	public static final int FACEVIS_DET_INPUTIMGAREAILG = 15016;// 输入图像面积太小,输入参考返回值结构的成员参数parInfo.minWide * parInfo.minHeight
	public static final int FACEVIS_DET_INPUTFACEFEATPOINTILG = 15017;// 输入的人脸特征点坐标数据不合法
	public static final int FACEVIS_DET_INPUTACTIONILG = 15018;// 输入活体类型值不合法
	public static final int FACEVIS_DET_INPUTCHECKTIMEILG = 15019;// 输入的单个动作的检测时长不合法
	// end 人脸活体检测仪表类
	
	// start 视频流接口类
	public static final int FACEVIS_DV_INPUTVIDEOFILEPATHILG = 14013; // 输入生成及存放视频的路径为空
	public static final int FACEVIS_DV_INPUTVIDEOTIMEILG = 14012; // 输入生成视频的时长不合法
	public static final int FACEVIS_DV_VIDEOFILESAVEFAILED = 14014;// 视频存储进行失败
	// end 视频流接口类
	
	//人脸信息转化工具包 接口类  start
	
	public static final int FACENIR_TOOLSDK_INPUTIMGILG = 26001;// 输入图像不合法
	public static final int FACENIR_TOOLSDK_INPUTIMGWIDEILG = 26002;// 输入图像宽度太小或太大,输入参考返回值结构的成员参数parInfo.minWide,最大宽度无参考值
	public static final int FACENIR_TOOLSDK_INPUTIMGHEIGHTILG = 26003;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight, 最大高度无参考值
	/**
	 * A width of 642 leaves a remainder of 2 when divided by 8 and so falls under this code, while
	 * 640 leaves 0 and does not; 26005 applies the same rule to height.
	 */
	public static final int FACENIR_TOOLSDK_INPUTIMGCJWIDEILG = 26004;// 输入图像宽度非8的整数倍.
	public static final int FACENIR_TOOLSDK_INPUTIMGCJHEIGHTILG = 26005;// 输入图像高度非8的整数倍
	public static final int FACENIR_TOOLSDK_IMGSWITCHFAIL = 26006;// 图像格式转换失败
	/**
	 * 26007 to 26009 cover the decoding direction and 26010 to 26012 the encoding direction, each
	 * in the same order: invalid input, input too short, then a failed conversion.
	 */
	public static final int FACENIR_TOOLSDK_INPUTBASE64ILG = 26007;// 输入的BASE64数据不合法
	public static final int FACENIR_TOOLSDK_INPUTBASE64LENTHILG = 26008;// 输入的BASE64原始数据长度太短
	public static final int FACENIR_TOOLSDK_BASE64DECODEFAIL = 26009;// BASE64解码失败
	public static final int FACENIR_TOOLSDK_INPUTORIGDATAILG = 26010;// 输入的原数据不合法
	public static final int FACENIR_TOOLSDK_INPUTORIGLENTHILG = 26011;// 输入的原始数据长度太短
	public static final int FACENIR_TOOLSDK_BASE64FAIL = 26012;// BASE64转换失败
	
	//人脸信息转化工具包 接口类  end
	
	//人脸祛除眼镜   start
	
	public static final int FACENIR_CHECK_PARUNINIT = 20001;// 配置参数未初始化
	/**
	 * The 20xxx family matches 10xxx at 001 to 009, except that 20008 describes face detection
	 * failing where 10008 describes no face being found; its width and height descriptions name
	 * both a minimum and a maximum bound.
	 */
	public static final int FACENIR_CHECK_PARUNERROR = 20002;// 配置参数尺寸错误
	public static final int FACENIR_CHECK_NOCONFIGFILE = 20003;// 无配置文件
	public static final int FACENIR_CHECK_NOMODELFILE = 20004;// 无模型文件
	public static final int FACENIR_CHECK_INPUTIMGILG = 20005;// 输入图像不合法
	public static final int FACENIR_CHECK_INPUTIMGWIDEILG = 20006;// 输入图像宽度太小或太大, 输入参考返回值结构的成员参数parInfo.minWide和 parInfo.maxWide
	public static final int FACENIR_CHECK_INPUTIMGHEIGHTILG = 20007;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight和 parInfo.maxHeight
	public static final int FACENIR_CHECK_FACECHECKFAILED = 20008;// 人脸检测失败
	public static final int FACENIR_CHECK_FEATPOINTCHECKFAIL = 20009;// 人脸特征点检测定位失败
	
	//人脸祛除眼睛   end
	
	//戴眼镜人脸质量检测  start
	public static final int FACENIR_QLT_PARUNINIT = 21001;// 配置参数未初始化
	public static final int FACENIR_QLT_PARUNERROR = 21002;// 配置参数尺寸错误
	public static final int FACENIR_QLT_PARZXDILG = 21003;// 配置参数尺寸校验失败
	public static final int FACENIR_QLT_NOCONFIGFILE = 21004;// 无配置文件
	public static final int FACENIR_QLT_NOMODELFILE = 21005;// 无模型文件
	public static final int FACENIR_QLT_INPUTIMGILG = 21006;// 输入图像不合法
	public static final int FACENIR_QLT_INPUTIMGWIDEILG = 21007;// 输入图像宽度太小或太大
	public static final int FACENIR_QLT_INPUTIMGHEIGHTILG = 21008;// 输入图像高度太小或太大
	public static final int FACENIR_QLT_INPUTIMGAREAILG = 21009;// 输入图像面积太小
	public static final int FACENIR_QLT_TOOBRIGHT = 21010;// 图像太亮
	public static final int FACENIR_QLT_TOODIM = 21011;// 图像太暗
	public static final int FACENIR_QLT_LIGHTUNEVEN = 21012;// 光线不均
	public static final int FACENIR_QLT_IMGFUZZY = 21013;// 图像太模糊
	public static final int FACENIR_QLT_FACETOOBRIGHT = 21014;// 人脸太亮
	public static final int FACENIR_QLT_FACETOODIM = 21015;// 人脸太暗
	public static final int FACENIR_QLT_YINYANGFACE = 21016;// 阴阳脸
	public static final int FACENIR_QLT_FACEMOTIONBLUR = 21017;// 脸部运动虚焦
	public static final int FACENIR_QLT_FACECLOSEEDGE = 21018;// 人脸过于接近边缘
	public static final int FACENIR_QLT_FACEANGLETOOBIG = 21019;// 人脸角度过大
	public static final int FACENIR_QLT_FACEOBSCURED = 21020;// 人脸有遮挡
	public static final int FACENIR_QLT_FACEDISTTOOCLOSE = 21021;// 人脸过近
	public static final int FACENIR_QLT_FACEDISTTOOFAR = 21022;// 人脸过远
	//戴眼镜人脸质量检测  end
	
	
	//戴眼镜人脸视频流检测开始--启动视频流的标签错误码定义  start
	public static final int FACENIR_DV_PARUNINIT = 24001;// 配置参数未初始化
	public static final int FACENIR_DV_PARUNERROR = 24002;// 配置参数尺寸错误
	public static final int FACENIR_DV_NOCONFIGFILE = 24003;// 无配置文件
	public static final int FACENIR_DV_FAILEDOPENDV = 24004;// 打开视频流失败
	public static final int FACENIR_DV_INPUTDVIDILG = 24005;// 视频流编号不合法
	public static final int FACENIR_DV_INPUTIMGWIDEILG = 24006;// 输入图像宽度太小或太大, 输入参考返回值结构的成员参数parInfo.minWide和 parInfo.maxWide
	public static final int FACENIR_DV_INPUTIMGHEIGHTILG = 24007;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight和 parInfo.maxHeight
	public static final int FACENIR_DV_CLOSEDVFAIL = 24008;// 待关闭视频流读取未启动，关闭失败
	public static final int FACENIR_DV_GETIMGFAIL = 24009;// 未读取到视频图像
	public static final int FACENIR_DV_DVSTATABNORMAL = 24010;// 视频流状态不正常
	public static final int FACENIR_DV_STARTVIDEOFAILED = 24011;// 启动视频流数据产生失败
	public static final int FACENIR_DV_INPUTVIDEOTIMEILG = 24012; // 输入生成视频的时长不合法
	public static final int FACENIR_DV_INPUTVIDEOFILEPATHILG = 24013; // 输入生成及存放视频的路径为空
	/**
	 * Of the save-failure codes, only this description names a missing storage path as the cause;
	 * 14014 gives no cause.
	 */
	public static final int FACENIR_DV_VIDEOFILESAVEFAILED = 24014;// 视频存储进行失败(视频存储路径不存在)
	//戴眼镜人脸视频流检测结束--启动视频流的标签错误码定义  end
	
	//人脸识别过程错误码定义---接口包中所有错误 start
	public static final int FACENIR_RECOG_PARUNINIT = 22001;// 配置参数未初始化
	public static final int FACENIR_RECOG_PARUNERROR = 22002;// 配置参数尺寸错误
	public static final int FACENIR_RECOG_NOCONFIGFILE = 22003;// 无配置文件
	public static final int FACENIR_RECOG_NOMODELFILE = 22004;// 无模型文件
	public static final int FACENIR_RECOG_INPUTIMGILG = 22005;// 输入图像不合法
	public static final int FACENIR_RECOG_INPUTIMGWIDEILG = 22006;// 输入图像宽度太小或太大, 输入参考返回值结构的成员参数parInfo.minWide和 parInfo.maxWide
	public static final int FACENIR_RECOG_INPUTIMGHEIGHTILG = 22007;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight和 parInfo.maxHeight
	public static final int FACENIR_RECOG_INPUTIMGAREAILG = 22008; // 输入图像面积太小，输入参考返回值结构的成员参数parInfo.minWide* parInfo.minHeight
	public static final int FACENIR_RECOG_INPUTFEATDATAILG = 22009;// 输入的特征数据不合法
	public static final int FACENIR_RECOG_GETFEATFAIL = 22010;// 获取图像特征失败
	public static final int FACENIR_RECOG_FEATMATCHFAIL = 22011;// 特征比对失败
	//人脸识别过程错误码定义---接口包中所有错误 end
	
	
	//人脸1:N错误码定义---接口包中所有错误 start
	public static final int FACENIR_FACE1N_PARUNINIT = 23001;// 配置参数未初始化
	public static final int FACENIR_FACE1N_PARUNERROR = 23002;// 配置参数尺寸错误
	public static final int FACENIR_FACE1N_LIMITPARILG = 23003;// 输入的限制参数错误
	public static final int FACENIR_FACE1N_NOCONFIGFILE = 23004;// 无配置文件
	public static final int FACENIR_FACE1N_FEATDATASOURCEILG = 23005;// 底库类型参数值超出范围
	public static final int FACENIR_FACE1N_INPUTFEATDATAILG = 23006;// 输入的特征数据不合法
	public static final int FACENIR_FACE1N_INPUTFEATGROUPDATAILG = 23007;// 输入的特征组数据不合法
	public static final int FACENIR_FACE1N_FAILEDMATCHTOPN = 23008;// 分值排序前N数据产生失败
	public static final int FACENIR_FACE1N_THANFAILURE = 23009;// 比对失败
	
	//人脸1:N错误码定义---接口包中所有错误 end
	
	
	//人脸检测仪表类--检测接口类 错误码定义---接口包中所有错误 start
	public static final int FACENIR_DET_PARUNINIT = 25001;// 配置参数未初始化
	/**
	 * Declared as 25001 to 25010, then 25014, 25015, 25013 and 25016 to 25019; no constant in this
	 * class has the value 25011 or 25012.
	 */
	public static final int FACENIR_DET_PARUNERROR = 25002;// 配置参数尺寸错误(实际长度与整型长度不一致)
	public static final int FACENIR_DET_OVERALLCHECKTIMEILG = 25003;// 整体识别时间过短或过长
	public static final int FACENIR_DET_SINGLEACTIONCHECKTIMEILG = 25004;// 单个特征识别时间过短或过长
	public static final int FACENIR_DET_FIRSTACTIONPARILG = 25005;// 初始化图像数目参数值超出范围
	public static final int FACENIR_DET_ACTIONNUMPARILG = 25006;// 业务类型参数值超出范围
	public static final int FACENIR_DET_SINGLELIMITVALUEILG = 25007;// 单个特征识别输入的限制值不合法
	public static final int FACENIR_DET_NOCONFIGFILE = 25008;// 无配置文件
	public static final int FACENIR_DET_NOMODELFILE = 25009;// 无模型文件
	public static final int FACENIR_DET_INPUTDVIDILG = 25010;// 视频流编号不合法
	public static final int FACENIR_DET_INPUTIMGWIDEILG = 25014;// 输入图像宽度太小或太大,输入参考返回值结构的成员参数parInfo.minWide, 最大宽度无参考值
	public static final int FACENIR_DET_INPUTIMGHEIGHTILG= 25015;// 输入图像高度太小或太大,输入参考返回值结构的成员参数parInfo.minHeight, 最大高度无参考值
	public static final int FACENIR_DET_INPUTIMGILG = 25013;// 输入图像不合法
	public static final int FACENIR_DET_INPUTIMGAREAILG = 25016;// 输入图像面积太小,输入参考返回值结构的成员参数parInfo.minWide * parInfo.minHeight
	public static final int FACENIR_DET_INPUTFACEFEATPOINTILG = 25017;// 输入的人脸特征点坐标数据不合法
	public static final int FACENIR_DET_INPUTACTIONILG = 25018;// 输入活体类型值不合法
	public static final int FACENIR_DET_INPUTCHECKTIMEILG = 25019;// 输入的单个动作的检测时长不合法
	//人脸检测仪表类--检测接口类 错误码定义---接口包中所有错误 end
	
	//人脸辨识AppSDK接口类--参数设置接口 错误码定义---接口包中所有错误 start
	public static final int FACEVIS_APPSDK_PARUNINIT = 16001; // 配置参数未初始化
	/**
	 * Codes in the 16xxx family are not declared in numeric order; for example 16026 comes before
	 * 16025 and the last two constants carry 16017 and 16016. Check every value in the block
	 * before picking a number for a new code.
	 */
	public static final int FACEVIS_APPSDK_PARUNERROR = 16002; // 配置参数尺寸错误(实际长度与整型长度不一致)
	public static final int FACEVIS_APPSDK_TEMPUPTHRESHPARILG = 16003; // 模板更新阈值参数值不合法或不在默认范围内
	/**
	 * The same 0-or-1 rule is stated for 16008 and for the fingerprint and vein switches 45004,
	 * 45007, 35004 and 35007; by these descriptions a value such as 2 falls under the matching
	 * code.
	 */
	public static final int FACEVIS_APPSDK_TEMPUPENABLEPARILG = 16004; // 模板更新开关参数值不合法(只能为0或1)
	public static final int FACEVIS_APPSDK_MODELTIMEOUTPARILG = 16005; // 建模超时参数值不合法或不在默认范围内
	public static final int FACEVIS_APPSDK_CERTIFTIMEOUTPARILG = 16006; // 认证超时参数值不合法或不在默认范围内
	public static final int FACEVIS_APPSDK_CERTIFPASSPARILG = 16007; // 认证通过参数值不合法
	public static final int FACEVIS_APPSDK_QUAASSESSSWITCHPARILG = 16008; // 质量评估参数值不合法(只能为0或1)
	public static final int FACEVIS_APPSDK_PARZXDILG = 16009; // 配置参数尺寸校验失败
	public static final int FACEVIS_APPSDK_MOREFACECHECKPARILG = 16010;// 多张人脸校验开关数据不合法
	public static final int FACEVIS_APPSDK_NOCHECKFACEMOREPARILG =16011; // 不做活体检测开关数据不合法
	public static final int FACEVIS_APPSDK_DETSWITCHPARILG = 16012; // 是否开启实时仪表检测参数不合法
	public static final int FACEVIS_APPSDK_FIRSTACTIONPARILG = 16013; // 初始化图像数目参数不合法
	public static final int FACEVIS_APPSDK_ACTIONNUMPARILG = 16014; // 业务类型参数不合法
	public static final int FACEVIS_APPSDK_SINGLEDETTIMEOUTPARILG = 16015; // 单个特征检测最长等待时间参数不合法 
	public static final int FACEVIS_APPSDK_SINGLELIMITVALUEILG = 16016; // 单个特征识别时输入的限制值参数不合法
	public static final int FACEVIS_APPSDK_TEMPNUMMAXLIMITILG = 16017; // 模板数量上线限制参数值不合法
	public static final int FACEVIS_APPSDK_VOICESWITCHPARILG = 16018; // 是否采用语音提示开关数据不合法
	public static final int FACEVIS_APPSDK_MODELMOREANGLEPARILG = 16018; // 建模过程通过多角度验证开关数据不合法
	public static final int FACEVIS_APPSDK_CERTIFMOREANGLEPARILG = 16015; // 认证过程通过多角度类型数据不合法
	public static final int FACEVIS_APPSDK_INPUTINTERFACEILG = 16019; // 传入接口方法类型数据不合法
	public static final int FACEVIS_APPSDK_INPUTFEATGROUPDATAILG = 16020; // 输入的特征组数据不合法
	public static final int FACEVIS_APPSDK_INPUTBIOLOGTYPEILG = 16021; // 输入的生物特征类型数据不合法
	public static final int FACEVIS_APPSDK_STARTMODELFAILED = 16022; // 开始人脸建模失败
	public static final int FACEVIS_APPSDK_STARTCERTIFFAILED = 16023; // 开始人脸认证失败
	public static final int FACEVIS_APPSDK_STARTCOLLECTFAILED = 16024; // 开始人脸采集失败
	public static final int FACEVIS_APPSDK_PHOTOFAILED = 16026; // 获取人脸光亮度失败
	public static final int FACEVIS_APPSDK_NOFACEPHOTO = 16025; // 未获取到人脸图片
	public static final int FACEVIS_APPSDK_FUNPARFAILED = 16027; // 人脸验证失败
	public static final int FACEVIS_APPSDK_FUNIDINPARFAILED = 16028; // 通过功能编号获取功能失败
	public static final int FACEVIS_APPSDK_FUNINFUNPARFAILED = 16029; // 传入的功能块合并数据不合法
	public static final int FACEVIS_APPSDK_NOMATCHFUN = 16030; // 未配置此项功能
	public static final int FACEVIS_APPSDK_COMPRESSSWITCHPARILG = 16017; // 生物建模模板压缩开关数据不合法
	public static final int FACEVIS_APPSDK_FIRSTMODELNUMPARILG = 16016;// 初始多模板个数限制参数不合法
	//人脸辨识AppSDK接口类--参数设置接口 错误码定义---接口包中所有错误 end
	
	
	//指纹AppSDK接口类--方法返回定义 错误码定义---接口包中所有错误 start
	public static final int FPR_APPSDK_PARUNINIT = 45001; // 配置参数未初始化
	/**
	 * The 45xxx family runs 45001 to 45022 with no gaps. The vein 35xxx family matches it through
	 * 009, then inserts a posture code at 35010, so from the compression switch on each vein code
	 * is one higher, for example 45010 against 35011 and 45022 against 35023.
	 */
	public static final int FPR_APPSDK_PARUNERROR = 45002; // 配置参数尺寸错误
	public static final int FPR_APPSDK_TEMPUPTHRESHPARILG = 45003; // 模板更新阈值参数值不合法或不在默认范围内
	public static final int FPR_APPSDK_TEMPUPENABLEPARILG = 45004; // 模板更新开关参数值不合法(只能为0或1)
	public static final int FPR_APPSDK_MODELTIMEOUTPARILG = 45005; // 建模超时参数值不合法或不在默认范围内
	public static final int FPR_APPSDK_CERTIFTIMEOUTPARILG = 45006; // 认证超时参数值不合法或不在默认范围内
	public static final int FPR_APPSDK_QUAASSESSSWITCHPARILG = 45007; // 质量评估参数值不合法(只能为0或1)
	public static final int FPR_APPSDK_PARZXDILG = 45008; // 配置参数尺寸校验失败
	public static final int FPR_APPSDK_COLLECTLIMITVALUEILG = 45009;// 单个指纹采集输入限制值数据不合法    
	public static final int FPR_APPSDK_COMPRESSSWITCHPARILG = 45010;// 模板压缩参数值不合法(只能为0或1)
	public static final int FPR_APPSDK_MODEFINGSEQPARILG = 45011;// 指纹建模顺序参数值不合法(只能为0或1)
	/**
	 * By this description, a count of 11 is out of range, and a single template with a limit-level
	 * count of 9 is rejected while a count of 8 is allowed; 35013 states the same rule for vein.
	 */
	public static final int FPR_APPSDK_MODELFINNUMPARILG = 45012;// 指纹采集个数为0到10,若设1个模板时，限制等级特征个数不能大于等于9
	public static final int FPR_APPSDK_VOICESWITCHPARILG = 45013;// 是否采用语音提示开关数据不合法
	public static final int FPR_APPSDK_INPUTINTERFACEILG = 45014;// 传入接口方法类型数据不合法
	public static final int FPR_APPSDK_INPUTFEATGROUPDATAILG = 45015;// 输入模板组数据不合法
	public static final int FPR_APPSDK_STARTMODELFAILED = 45016;// 开始指纹建模失败
	public static final int FPR_APPSDK_STARTCERTIFFAILED = 45017;// 指纹认证获取内存失败
	public static final int FPR_APPSDK_STARTCOLLECTFAILED = 45018;// 指纹采集获取内存失败
	public static final int FPR_APPSDK_FUNPARFAILED = 45019; // 指纹处理调用内核失败 
	public static final int FPR_APPSDK_FUNIDINPARFAILED = 45020;// 通过功能代号找不到对应编号的功能
	public static final int FPR_APPSDK_FUNINFUNPARFAILED = 45021;// 功能块合并传入数据不合法
	public static final int FPR_APPSDK_NOMATCHFUN = 45022;// 未找到对应编号功能
	//指纹AppSDK接口类--方法返回定义 错误码定义---接口包中所有错误 end

	
	//指纹1:N接口类--方法返回定义 错误码定义---接口包中所有错误 start
	public static final int FPR_1N_PARUNINIT = 43001; // 配置参数未初始化
	/**
	 * Unlike the 13xxx, 23xxx and 33xxx families, this one has no plain feature-data code, so
	 * group data, top-N ranking and comparison sit at 006, 007 and 008, one lower than in those
	 * families; matching codes across families by their last three digits misreads them here.
	 */
	public static final int FPR_1N_PARUNERROR = 43002; // 配置参数尺寸错误(实际长度与整型长度不一致)
	public static final int FPR_1N_LIMITPARILG = 43003; // 输入的限制参数错误
	public static final int FPR_1N_NOCONFIGFILE = 43004; // 无配置文件
	public static final int FPR_1N_FEATDATASOURCEILG = 43005; // 底库类型参数值超出范围
	public static final int FPR_1N_INPUTFEATGROUPDATAILG = 43006; // 输入的特征组数据不合法
	public static final int FPR_1N_FAILEDMATCHTOPN = 43007; // 分值排序前N数据产生失败
	public static final int FPR_1N_THANFAILURE = 43008; // 比对失败
	//指纹1:N接口类--方法返回定义 错误码定义---接口包中所有错误 end
	
	
	//指纹1:1接口类--方法返回定义 错误码定义---接口包中所有错误 start
	public static final int FPR_RECOG_PARUNINIT = 42001; // 配置参数未初始化
	/**
	 * The collection-limit code at 42003 pushes the configuration, model and image codes one
	 * higher than in 12xxx, and the lack of an area code brings them back in line, so 42009 to
	 * 42011 match 12009 to 12011.
	 */
	public static final int FPR_RECOG_PARUNERROR = 42002; // 配置参数尺寸错误(实际长度与整型长度不一致)
	public static final int FPR_RECOG_COLLECTLIMITVALUEILG = 42003; // 单个指纹采集输入的限制值不合法
	public static final int FPR_RECOG_NOCONFIGFILE = 42004; // 无配置文件
	public static final int FPR_RECOG_NOMODELFILE = 42005; // 无模型文件
	public static final int FPR_RECOG_INPUTIMGILG = 42006; // 输入图像没有输入
	public static final int FPR_RECOG_INPUTIMGWIDEILG = 42007; // 输入图像宽度不一致
	public static final int FPR_RECOG_INPUTIMGHEIGHTILG = 42008; // 输入图像高度不一致
	public static final int FPR_RECOG_INPUTFEATDATAILG = 42009; // 输入的特征数据不合法
	public static final int FPR_RECOG_GETFEATFAIL = 42010; // 获取图像特征失败
	public static final int FPR_RECOG_FEATMATCHFAIL = 42011; // 特征比对失败
	//指纹1:1接口类--方法返回定义 错误码定义---接口包中所有错误 end
	
	
	//指纹视频流接口类--方法返回定义 错误码定义---接口包中所有错误 start
	public static final int FPR_DV_PARUNINIT = 44001; // 配置参数未初始化
	/**
	 * The posture code at 44003 shifts the later codes one higher than in 14xxx, so a failure to
	 * open the stream is 44005 rather than 14004; the vein 34xxx family uses this fingerprint
	 * layout through 011.
	 */
	public static final int FPR_DV_PARUNERROR = 44002; // 配置参数尺寸错误(实际长度与整型长度不一致)
	public static final int FPR_DV_EXPPARSETILG = 44003; // 输入的指纹姿态参数值不合法
	public static final int FPR_DV_NOCONFIGFILE = 44004; // 无配置文件
	public static final int FPR_DV_FAILEDOPENDV = 44005; // 打开视频流失败
	public static final int FPR_DV_INPUTDVIDILG = 44006; // 视频流编号不合法
	public static final int FPR_DV_INPUTIMGWIDEILG = 44007; // 输入图像宽度不一致，请检查图片宽度
	public static final int FPR_DV_INPUTIMGHEIGHTILG = 44008; // 输入图像高度不一致，请检查图片高度
	public static final int FPR_DV_CLOSEDVFAIL = 44009; // 待关闭的视频流读取未启动,关闭失败
	public static final int FPR_DV_GETIMGFAIL = 44010; // 未读取到视频图像
	public static final int FPR_DV_DVSTATABNORMAL = 44011; // 视频流状态不正常
	//指纹视频流接口类--方法返回定义 错误码定义---接口包中所有错误 end
	
	
	//指纹质量检测接口类--方法返回定义 错误码定义---接口包中所有错误 start
	public static final int FPR_QLT_PARUNINIT = 41001; // 配置参数未初始化
	/**
	 * The 41xxx and 31xxx quality families share the layout 001 to 012, and their 009 and 010
	 * report whole-image brightness, whereas 11009 is the area check.
	 */
	public static final int FPR_QLT_PARUNERROR = 41002; // 配置参数尺寸错误(实际长度与整型长度不一致)
	public static final int FPR_QLT_PARZXDILG = 41003; // 配置参数尺寸校验失败
	public static final int FPR_QLT_NOCONFIGFILE = 41004; // 无配置文件
	public static final int FPR_QLT_NOMODELFILE = 41005; // 无模型文件
	public static final int FPR_QLT_INPUTIMGILG = 41006; // 输入图像没有输入
	public static final int FPR_QLT_INPUTIMGWIDEILG = 41007; // 输入图像宽度不一致
	public static final int FPR_QLT_INPUTIMGHEIGHTILG = 41008; // 输入图像高度不一致
	/**
	 * By the stated bounds, a brightness of 240 falls under 41009 and 90 under 41010, while any
	 * value from 100 to 230 passes both checks.
	 */
	public static final int FPR_QLT_IMGTOOBRIGHT = 41009; //图像太亮 （图像整体亮度值>230）
	public static final int FPR_QLT_IMGTOODIM = 41010; // 图像太暗 （图像整体亮度值<100）
	public static final int FPR_QLT_NOIMG = 41011;  // 没有图像
	/**
	 * A sharpness of 95 is under the stated 100 and falls under this code.
	 */
	public static final int FPR_QLT_IMGFUZZY = 41012; // 图像太模糊，RGB图像清晰度值小于100
	//指纹质量检测接口类--方法返回定义 错误码定义---接口包中所有错误 end
	
	
	// start 指静脉1:N
	public static final int VEIN_1N_PARUNINIT = 33001; // 配置参数未初始化
	public static final int VEIN_1N_PARUNERROR = 33002; // 配置参数尺寸错误
	public static final int VEIN_1N_LIMITPARILG = 33003; // 输入的限制参数错误
	public static final int VEIN_1N_NOCONFIGFILE = 33004; // 无配置文件
	public static final int VEIN_1N_FEATDATASOURCEILG = 33005; // 底库类型参数值超出范围
	public static final int VEIN_1N_INPUTFEATDATAILG = 33006; // 输入特征数据不合法
	public static final int VEIN_1N_INPUTFEATGROUPDATAILG = 33007; // 输入特征组数据不合法
	public static final int VEIN_1N_FAILEDMATCHTOPN = 33008; // 分值排序前N数据产生失败
	public static final int VEIN_1N_THANFAILURE = 33009; // 比对失败
	// end 指静脉1:N
	
	// start 指静脉1:1
	public static final int VEIN_RECOG_PARUNINIT = 32001; // 配置参数未初始化
	public static final int VEIN_RECOG_PARUNERROR = 32002; // 配置参数尺寸错误
	public static final int VEIN_RECOG_COLLECTLIMITVALUEILG = 32003; // 单个指静脉采集输入的限制值不合法
	public static final int VEIN_RECOG_NOCONFIGFILE = 32004; // 无配置文件
	public static final int VEIN_RECOG_NOMODELFILE = 32005; // 无模型文件
	public static final int VEIN_RECOG_INPUTIMGILG = 32006; // 输入图像不合法
	public static final int VEIN_RECOG_INPUTIMGWIDEILG = 32007; // 输入图像宽度不合法
	public static final int VEIN_RECOG_INPUTIMGHEIGHTILG = 32008; // 输入图像高度不合法
	public static final int VEIN_RECOG_INPUTFEATDATAILG = 32009; // 输入的特征数据不合法
	public static final int VEIN_RECOG_INPUTBDFEATDATAILG = 32010; // 输入的标定特征数据不合法
	public static final int VEIN_RECOG_GETFEATFAIL = 32011; // 获取图像特征失败
	public static final int VEIN_RECOG_FEATMATCHFAIL = 32012; // 特征比对失败
	// end 指静脉1:1
		
		
		
	// start 指静脉视频流初始化
	public static final int VEIN_DV_PARUNINIT = 34001; // 配置参数未初始化
	public static final int VEIN_DV_PARUNERROR = 34002; // 配置参数尺寸错误
	public static final int VEIN_DV_EXPPARSETILG = 34003; // 输入的指静脉姿态参数值不合法
	public static final int VEIN_DV_NOCONFIGFILE = 34004; // 无配置文件
	public static final int VEIN_DV_FAILEDOPENDV = 34005; // 打开视频流失败
	public static final int VEIN_DV_INPUTDVIDILG = 34006; // 视频流编号不合法
	public static final int VEIN_DV_INPUTIMGWIDEILG = 34007; // 输入图像宽度不合法
	public static final int VEIN_DV_INPUTIMGHEIGHTILG = 34008; // 输入图像高度不合法
	public static final int VEIN_DV_CLOSEDVFAIL = 34009; // 待关闭的视频流读取未启动，关闭失败
	public static final int VEIN_DV_GETIMGFAIL = 34010; // 未读取到视频图像
	public static final int VEIN_DV_DVSTATABNORMAL = 34011; // 视频流状态不正常
	/**
	 * 34012 to 34019 have no counterpart in the fingerprint 44xxx family, which stops at 44011.
	 */
	public static final int VEIN_DV_GETNIRLIGHTFAIL = 34012; // 获取nir光照失败
	public static final int VEIN_DV_INPUTNIRPATAMERROR = 34013; // 输入nir参数错误
	public static final int VEIN_DV_SETNIRPARFAIL = 34014; // 设置nir参数错误
	public static final int VEIN_DV_INPUTLEDPARERROR = 34015; // 输入led参数错误
	public static final int VEIN_DV_SETLEDPARERROR = 34016; // 设置led参数错误
	/**
	 * 34017 and 34018 share one description but are separate values, so a caller treating
	 * over-pressing as a single case has to test both values.
	 */
	public static final int VEIN_DV_STOMACHPRESS = 34017; // 过度用力按压
	public static final int VEIN_DV_TIPFINGERPRESS = 34018; // 过度用力按压
	public static final int VEIN_DV_FINGERPOSEXP = 34019; // 手指位置异常
	// end 指静脉视频流初始化
		
		
	// start 指静脉质量检测
	public static final int VEIN_QLT_PARUNINIT = 31001; // 配置参数未初始化
	public static final int VEIN_QLT_PARUNERROR = 31002; // 配置参数尺寸错误
	public static final int VEIN_QLT_PARZXDILG = 31003; // 配置参数尺寸校验失败
	public static final int VEIN_QLT_NOCONFIGFILE = 31004; // 无配置文件
	public static final int VEIN_QLT_NOMODELFILE = 31005; // 无模型文件
	public static final int VEIN_QLT_INPUTIMGILG = 31006; // 输入图像不合法
	public static final int VEIN_QLT_INPUTIMGWIDEILG = 31007; // 输入图像宽度不合法
	public static final int VEIN_QLT_INPUTIMGHEIGHTILG = 31008; // 输入图像高度不合法
	/**
	 * Uses the same brightness window as 41009 and 41010: above 230 is too bright, below 100 too
	 * dark.
	 */
	public static final int VEIN_QLT_IMGTOOBRIGHT = 31009; //图像太亮 （图像整体亮度值>230）
	public static final int VEIN_QLT_IMGTOODIM = 31010; // 图像太暗 （图像整体亮度值<100）
	public static final int VEIN_QLT_NOIMG = 31011;  // 没有图像
	/**
	 * Unlike 41012, no sharpness threshold is stated for this code.
	 */
	public static final int VEIN_QLT_IMGFUZZY = 31012; // 图像太模糊
	// end 指静脉质量检测
		
		
	// start 指静脉AppSDK接口类-- 方法返回定义
	public static final int VEIN_APPSDK_PARUNINIT = 35001; // 配置参数未初始化
	public static final int VEIN_APPSDK_PARUNERROR = 35002; // 配置参数尺寸错误
	public static final int VEIN_APPSDK_TEMPUPTHRESHPARILG = 35003; // 模板更新阈值参数值不合法
	public static final int VEIN_APPSDK_TEMPUPENABLEPARILG = 35004; // 模板更新开关参数值不合法(只能为0或1)
	public static final int VEIN_APPSDK_MODELTIMEOUTPARILG = 35005; // 建模超时参数值不合法
	public static final int VEIN_APPSDK_CERTIFTIMEOUTPARILG = 35006; // 认证超时参数值不合法
	public static final int VEIN_APPSDK_QUAASSESSSWITCHPARILG = 35007; // 质量评估参数值不合法(只能为0或1)
	public static final int VEIN_APPSDK_PARZXDILG = 35008; // 配置参数尺寸校验失败
	public static final int VEIN_APPSDK_COLLECTLIMITVALUEILG = 35009;// 单个指纹采集输入限制值数据不合法    
	public static final int VEIN_APPSDK_EXPPARSETILG = 35010;// 指静脉姿态参数值不合法
	public static final int VEIN_APPSDK_COMPRESSSWITCHPARILG = 35011;// 模板压缩开关数据不合法
	public static final int VEIN_APPSDK_MODEFINGSEQPARILG = 35012;// 指静脉建模顺序参数值不合法(只能为0或1)
	public static final int VEIN_APPSDK_MODELFINNUMPARILG = 35013;// 指静脉采集个数为0到10,若设1个模板时，限制等级特征个数不能大于等于9
	public static final int VEIN_APPSDK_VOICESWITCHPARILG = 35014;// 是否采用语音提示开关数据不合法
	public static final int VEIN_APPSDK_INPUTINTERFACEILG = 35015;// 传入接口方法类型数据不合法
	public static final int VEIN_APPSDK_INPUTFEATGROUPDATAILG = 35016;// 输入模板组数据不合法
	public static final int VEIN_APPSDK_STARTMODELFAILED = 35017;// 开始指静脉建模失败
	public static final int VEIN_APPSDK_STARTCERTIFFAILED = 35018;// 指静脉认证获取内存失败
	public static final int VEIN_APPSDK_STARTCOLLECTFAILED = 35019;// 指静脉采集获取内存失败
	public static final int VEIN_APPSDK_FUNPARFAILED = 35020; // 指静脉处理调用内核失败 
	public static final int VEIN_APPSDK_FUNIDINPARFAILED = 35021;// 通过功能代号找不到对应编号的功能
	public static final int VEIN_APPSDK_FUNINFUNPARFAILED = 35022;// 功能块合并传入数据不合法
	public static final int VEIN_APPSDK_NOMATCHFUN = 35023;// 未找到对应编号功能
	// end 指静脉AppSDK接口类-- 方法返回定义
		
}
