package emo.pg.ptext;

import com.android.a.a.d.p;
import com.android.a.a.g;
import com.android.a.a.k;

import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;

/**
 * 单字信息，用于暂时存储文字的相关属性，为一个单字图形化效果提供所需的相关属性
 */
public final class WordInfo {
	private String text; // 文字
	private char charValue; // 字符

	private g charColor; // 颜色

	private float fontSize; // 字号
	private k font; // 字体

	private long startoffset;// 开始位置
	private long endoffset;// 结束位置
	private p wordrect; // 单字矩形 [x, y, w, h]
	private float x, y;// 单字坐标
	private float x2, y2;// 路径基准点
	private p wordrect2; // 单字基准

	private boolean isSpanLine; // 是否占跨越一行以上
	private boolean isParaFirstPos; // 是否为所在段首位置

	private float[] posX; // 路径位置，基准点为x2，y2
	private float[] posY;

	private int referPointType; // 基准点。
	private float bnX, bnY; // 背景位置

	private float transX3D; // 3D时其偏移量
	private float transY3D;

	private LayoutView leaf;

	private int paraindex;
	private int lineindex;

	private TextObject textObject; // 文字图形对象
	private STAttrStyleManager asm; // 属性管理类

	/**
	 * 构造函数
	 */
	public WordInfo() {

	}

	/**
	 * 3D调整.
	 * 
	 * @param pointType
	 *            基点类型
	 * @param flagY
	 *            是否调整Y方向
	 * @param flagX
	 *            是否调整X方向
	 * @param y
	 *            调整比例
	 */
	public void adjustFor3D(int pointType, boolean flagY, boolean flagX, double y) {
		setReferPointType(pointType);
		if (!(flagY || flagX)) {
			return;
		}

		float px;
		float py;

		// When both axes are adjusted, both offsets are reset to zero instead of scaled.
		if (flagY && flagX) {
			py = px = 0;
			this.transY3D = py;
			this.transX3D = px;
		} else if (flagY) {
			switch (pointType) {
			case 1:
			case 2:
			case 3: // 顶边
				// Base points 1 to 3 scale the top edge, 0, 4 and 5 scale p(), and 6 to 8 scale
				// top plus c(). Any other type leaves transY3D as it was.
				py = (float) (getWordrect2().b() * y);
				break;
			case 0:
			case 4:
			case 5: // 水平中线
				py = (float) (getWordrect2().p() * y);
				break;
			case 6:
			case 7:
			case 8: // 底边
				py = (float) ((getWordrect2().b() + getWordrect2().c()) * y);
				break;
			default:
				return;
			}

			this.transY3D = py;
			return;
		} else if (flagX) {
			switch (pointType) {
			case 1:
			case 4:
			case 6: // 左边
				// Base points 1, 4 and 6 use the left edge, 0, 2 and 7 use o(), and 3, 5 and 8 use
				// left plus d(); other types return with no change.
				px = (float) (getWordrect2().a() * y);
				break;
			case 2:
			case 0:
			case 7: // 垂直中线
				px = (float) (getWordrect2().o() * y);
				break;
			case 3:
			case 5:
			case 8: // 右边
				px = (float) ((getWordrect2().a() + getWordrect2().d()) * y);
				break;
			default:
				return;
			}
			this.transX3D = px;
		}
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
		wordrect = null;
		posX = posY = null; // 路径位置

		charColor = null;

		font = null;

		textObject = null;
		leaf = null;
		asm = null;
	}

	/**
	 * 取属性管理器.
	 */
	public STAttrStyleManager getAttrStylemanager() {
		// The manager is found lazily through the text object's editor, and stays null while any
		// link in that chain is null.
		if (asm == null) { // 延迟获取属性管理器
			TextObject to = this.textObject;
			if (to != null) {
				STWord ew = to.getEWord();
				if (ew != null) {
					Document2 doc = ew.getDocument();
					if (doc != null) {
						asm = doc.getAttributeStyleManager();
					}
				}
			}
		}
		return asm;
	}

	/**
	 * 取X背景偏移
	 */
	public float getBNX() {
		return bnX;
	}

	/**
	 * 取Y背景偏移
	 */
	public float getBNY() {
		return bnY;
	}

	/**
	 * 取字符颜色。
	 */
	public g getCharColor() {
		return charColor;
	}

	/**
	 * 取字符值.
	 */
	public char getCharValue() {
		return charValue;
	}

	/**
	 * 取相对位置X值
	 * 
	 * @param index
	 *            路径索引
	 */
	public float getCurrentPosX(int index) {
		// The index wraps, so with 5 points index 7 reads point 2. Throws if initPosition has not
		// run.
		return posX[index % posX.length];
	}

	/**
	 * 取相对位置Y值
	 * 
	 * @param index
	 *            路径索引
	 */
	public float getCurrentPosY(int index) {
		// Wraps by the length of posX; this relies on posY having the same length.
		return posY[index % posX.length];
	}

	/**
	 * 取结束位置
	 */
	public long getEndoffset() {
		return endoffset;
	}

	/**
	 * 取字体。
	 */
	public k getFont() {
		return font;
	}

	/**
	 * 取字号
	 */
	public float getFontSize() {
		return fontSize;
	}

	/**
	 * 取最后X值
	 */
	public float getLastPosX() {
		return posX[posX.length - 1];
	}

	/**
	 * 取最后Y值
	 */
	public float getLastPosY() {
		return posY[posX.length - 1];
	}

	/**
	 * 获得叶子节点
	 */
	public LayoutView getLeaf() {
		return leaf;
	}

	public int getLineindex() {
		return lineindex;
	}

	public int getParaindex() {
		return paraindex;
	}

	/**
	 * 取路径上的点数组
	 */
	public float[] getPosXs() {
		return posX;
	}

	/**
	 * 取路径上的点数组
	 */
	public float[] getPosYs() {
		return posY;
	}

	/**
	 * 取基点类型。
	 */
	public int getReferPointType() {
		return referPointType;
	}

	/**
	 * 取起始位置
	 */
	public long getStartoffset() {
		return startoffset;
	}

	/**
	 * 取文字
	 */
	public String getText() {
		return text;
	}

	/**
	 * 取文字图形对象.
	 */
	public TextObject getTextObject() {
		return textObject;
	}

	/**
	 * 取3D变化量
	 */
	public float getTransX3D() {
		return transX3D;
	}

	/**
	 * 取3D Y变化量
	 */
	public float getTransY3D() {
		return transY3D;
	}

	/**
	 * 取单字矩形。
	 */
	public p getWordrect() {
		if (wordrect == null) {
			wordrect = new p.b();
		}
		return wordrect;
	}

	/**
	 * 取单字基准矩形。
	 */
	public p getWordrect2() {
		if (wordrect2 == null) { // 由单字矩形复制生成。
			final p r1 = getWordrect();
			wordrect2 = new p.b();
			// Arguments are given as a(), b(), d(), c(), so this assumes b(x, y, w, h) order with
			// d() the width and c() the height.
			wordrect2.b(r1.a(), r1.b(), r1.d(), r1.c());
		}
		return wordrect2;
	}

	/**
	 * 取单字矩形X值
	 */
	public float getX() {
		return x;
	}

	/**
	 * 取得基准点X
	 */
	public float getX2() {
		return x2;
	}

	/**
	 * 取单字矩形Y值
	 */
	public float getY() {
		return y;
	}

	/**
	 * 取Y2
	 */
	public float getY2() {
		return y2;
	}

	/**
	 * 初始化路径。
	 * 
	 * @param sx
	 *            目标终点X
	 * @param sy
	 *            目标终点Y
	 * @param n
	 *            路径长度
	 * @param round
	 *            是否环绕
	 */
	public void initPosition(float sx, float sy, int n, boolean round) {
		// Splits the distance into n-1 even steps, so point 0 is (x2, y2) and point n-1 is (sx,
		// sy). For example, x2=0, sx=10, n=6 gives a step of 2. With n=1 the step divides by zero.
		final float fi = (sx - x2) / (n - 1); // 步长。
		final float fi2 = (sy - y2) / (n - 1);
		posX = new float[n];
		posY = new float[n];
		for (int i = 0; i < n; i++) {
			posX[i] = x2 + fi * i;
			posY[i] = y2 + fi2 * i;
		}
		// With round set, the last point goes back to the start so the path closes.
		if (round) // 环绕，目标点和起点连接
		{
			posX[n - 1] = posX[0];
			posY[n - 1] = posY[0];
		}
	}

	/**
	 * 返回是否为段首位置。
	 */
	public boolean isParaFirstPos() {
		return isParaFirstPos;
	}

	/**
	 * 是否为跨行
	 * 
	 * @return true:跨行 false: 非跨行
	 */
	public boolean isSpanLine() {
		return isSpanLine;
	}

	/**
	 * 设置属性管理器.
	 * 
	 * @param asm
	 *            属性管理器
	 */
	public void setAsm(AttributeStyleManager asm) {
		this.asm = asm;
	}

	/**
	 * 设置背景位置
	 * 
	 * @param bnX
	 *            背景X
	 * @param bnY
	 *            背景Y
	 */
	public void setBNPos(float bnX, float bnY) {
		this.bnX = bnX;
		this.bnY = bnY;
	}

	/**
	 * 设置文字颜色。
	 */
	public void setCharColor(g charColor) {
		this.charColor = charColor;
	}

	/**
	 * 字符值。
	 */
	public void setCharValue(char charValue) {
		this.charValue = charValue;
	}

	/**
	 * 设置结束偏移
	 */
	public void setEndoffset(long endoffset) {
		this.endoffset = endoffset;
	}

	/**
	 * 设置字体。
	 */
	public void setFont(k font) {
		this.font = font;
	}

	/**
	 * 设置字号
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * 设置叶子节点
	 */
	public void setLeaf(LayoutView leaf) {
		this.leaf = leaf;
	}

	public void setLineindex(int lineindex) {
		this.lineindex = lineindex;
	}

	/**
	 * 设置是否为段首位置。
	 */
	public void setParaFirstPos(boolean isParaFirstPos) {
		this.isParaFirstPos = isParaFirstPos;
	}

	public void setParaindex(int paraindex) {
		this.paraindex = paraindex;
	}

	/**
	 * 设置基点。
	 * 
	 * @param point
	 *            基点类型
	 */
	public void setReferPointType(int point) {
		this.referPointType = point;
	}

	/**
	 * 是否为跨行
	 * 
	 * @param isSpanLine
	 *            Indicates whether the word is belong spans a line
	 */
	public void setSpanLine(boolean isSpanLine) {
		this.isSpanLine = isSpanLine;
	}

	/**
	 * 设置起始偏移
	 */
	public void setStartoffset(long startoffset) {
		this.startoffset = startoffset;
	}

	/**
	 * 设置文字
	 * 
	 * @param str
	 *            文字字符串
	 */
	public void setText(String str) {
		text = str;
	}

	/**
	 * 设置文字图形对象.
	 * 
	 * @param tobj
	 *            文字图形对象
	 */
	public void setTextObject(TextObject tobj) {
		textObject = tobj;
	}

	/**
	 * 设置3D变化
	 */
	public void setTransX3D(float transX3D) {
		this.transX3D = transX3D;
	}

	/**
	 * 设置3D变化
	 */
	public void setTransY3D(float transY3D) {
		this.transY3D = transY3D;
	}

	/**
	 * 设置单字矩形。
	 * 
	 * @param rect
	 *            单字矩形
	 */
	public void setWordrect(p rect) {
		wordrect = rect;
	}

	/**
	 * 设置单字基准矩形。
	 * 
	 * @param rect
	 *            单字基准矩形
	 */
	public void setWordrect2(p rect) {
		wordrect2 = rect;
	}

	/**
	 * 设置单字矩形X值
	 */
	public void setX(float x) {
		this.x = x;
		// Setting x also resets the path base x2; call setX2 after this to use a different base
		// point.
		this.x2 = x;
	}

	/**
	 * 设置X2
	 */
	public void setX2(float x2) {
		this.x2 = x2;
	}

	/**
	 * 设置单字矩形Y值
	 */
	public void setY(float y) {
		this.y = y;
		// Setting y also resets the path base y2 in the same way, so setY2 must come after it.
		this.y2 = y;
	}

	/**
	 * 设置Y2
	 */
	public void setY2(float y2) {
		this.y2 = y2;
	}

}
