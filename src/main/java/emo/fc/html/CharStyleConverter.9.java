package emo.fc.html;

import emo.api.model.attr.AttributeSet2;
import emo.fc.convert.ShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import orge.dom4j.Element;
import orge.dom4j.tree.DefaultIValue;

/**
 * Converts character and paragraph attribute sets into CSS-style attributes on a DefaultIValue,
 * reading every value through the style manager.
 */
public class CharStyleConverter {
	protected boolean autoSpacing;
	protected AttributeSet2 charElement;
	protected boolean baselineAlign;
	protected float charWidth;

	private WPDocument document;
	
	protected float lineSpacing;
	// 最小行距输出的下限
	protected float charIndentSize;
	protected boolean inTable2;
	
	protected AttributeSet2 currentAttributes;
	/**
	 * 样式管理器对象
	 */
	private AttributeStyleManager pageModel;

	
	/*
	 * 字符属性转CSS
	 */
	protected void writeCharStyle2(AttributeSet2 set, DefaultIValue tree, int headerLen){
		
		// Any exception is only logged, so attributes added before the failure stay on the tree
		// and the rest are skipped.
		try {
			// 1.字符大小
			tree.addAttribute("font-size", Float.toString(pageModel.getFontSize(set))+"pt");
			// 2.字体
			tree.addAttribute("font-family", pageModel.getLatinNameForFC(set));
			
			// 3.字符颜色
			String color = StyleParser.colorToString(pageModel.getFontColor(set), "windowtext");
			// The default text colour maps to "windowtext" and is left out, so only explicit
			// colours produce a color attribute.
			if(!"windowtext".equals(color)){
				tree.addAttribute("color", color);
			}
			
			// 4.隐藏文字
			if(pageModel.isHidden(set)){
				tree.addAttribute("display", "none");
			}
			
			// 5.大小写
			int capsType = pageModel.getCapsType(set);
			if(capsType==1){
				// 小型大写字母
				tree.addAttribute("font-variant", "small-caps");
			}else if(capsType==2){
				// 全部大写
				tree.addAttribute("text-transform", "uppercase");
			}
			
			// 6. 字符间距
			float spacing = pageModel.getCharSpace(set);
			// Zero or negative spacing writes nothing. Type 2 condenses the text by negating the
			// value, e.g. 1.5 becomes "-1.5pt".
			if(spacing>0){
				int spacingType = pageModel.getCharSpaceType(set);
				if(spacingType==2){ //字符紧缩
					 spacing = -spacing;
				}
				tree.addAttribute("letter-spacing", Float.toString(spacing)+"pt");
			}
			
			// 7.文本效果
			int textType = pageModel.getDecorateType(set);
			if(textType==1){
				// 阴影
				tree.addAttribute("text-shadow", "auto");
			}else if(textType==2){//轮廓
				tree.addAttribute("text-effect", "outline");
			}else if(textType==3){//阴影加轮廓
				tree.addAttribute("text-shadow", "auto");
				tree.addAttribute("text-effect", "outline");
			}else if(textType==4){//凸起
				tree.addAttribute("text-effect", "emboss");
			}else if(textType==8){//凹陷
				tree.addAttribute("text-effect", "engrave");
			}
			
			// 8. 贴紧网格
			boolean isCharSnapToGrid = pageModel.isCharSnapToGrid(set);
			if(!isCharSnapToGrid){
				tree.addAttribute("layout-grid-mode", "line");
			}
			
			// 9. 着重号标记
			int emphasisType = pageModel.hasEmphasisMark(set);
			if(emphasisType==1 || emphasisType==2){
				tree.addAttribute("font-emphasize", "dot");
			}else if(emphasisType==3){
				tree.addAttribute("font-emphasize", "accent");
			}
			
			
			// 加粗, 标题 h1-h6 不输出 bold
			if(pageModel.isBold(set) ){
				// Bold is left out only for heading levels 1 to 6, and headerLen 0 counts as no
				// heading. Non-bold text always writes "normal", headings included.
				if((headerLen<1 || headerLen>6))
					tree.addAttribute("font-weight", "bold");
			}else{
				tree.addAttribute("font-weight", "normal");
			}
			
			// 斜体
			if(pageModel.isItalic(set)){
				tree.addAttribute("font-style", "italic");
			}
			
			
			
			// 下划线颜色
			String css = StyleParser.colorToString(pageModel.getUnderlineColor(set), "windowtext");
			// The underline colour alone switches underline on: a non-default colour makes
			// underline true before the underline type is read.
			boolean isDefaultColor = "windowtext".equals(css);
			String decoration = "";
			if(isDefaultColor){
				css = "";
			}
			// When underline is already true here, css holds just the colour and the style name is
			// appended after it.
			boolean underline = !isDefaultColor;
			
			// 删除线
			String lineThrough = "";
			boolean hasDecoration = false;
			boolean doubleStrike = false;
			int delType = pageModel.getStrikeType(set);
			if(delType == 1){
				decoration = "line-through";
				hasDecoration = true;
			}else if(delType==2){
				lineThrough = "double"; // 双线删除线
				decoration = "line-through";
				doubleStrike = true;
				hasDecoration = true;
			}
			
			// 下划线
			int underlineSytle = pageModel.getUnderlineType(set);
			// Type 0 and any index past the end of underlineStyles add no underline style.
			if(underlineSytle>0 && underlineSytle<PresetTables.underlineStyles.length){
				if(underline){
					css = css + " " + PresetTables.underlineStyles[underlineSytle];
				}else{
					css = PresetTables.underlineStyles[underlineSytle];
				}
				
				// 可以同时取2种， 如：line-through underline
				decoration = hasDecoration ? decoration + " underline" : "underline";
				underline = true;
				hasDecoration = true;
			}
			
			
			if(underline){
				tree.addAttribute("text-underline", css);
			}
			if(hasDecoration){
				tree.addAttribute("text-decoration", decoration);
			}
			// text-line-through is written only for the double strike. A single strike relies on
			// text-decoration alone.
			if(doubleStrike){
				tree.addAttribute("text-line-through", lineThrough);
			}
			
			
			// 上标、下标
			int subSuperScriptType = pageModel.getScriptType(set);
			if(subSuperScriptType==1){
				tree.addAttribute("vertical-align", "super");
			}else if(subSuperScriptType==2){
				tree.addAttribute("vertical-align", "sub");
			}
		
			
			/**
			 * 背景颜色
			 */
			short[] shading = pageModel.getCharShading(set);
			addShadingOutput(tree, shading);

		} catch (Exception e) {
		    ShapeUtil.logException(e);
		}
	}
	
	
	/**
	 * 段落属性转CSS
	 */
	protected void writeParaStyle(AttributeSet2 as, DefaultIValue tree, Element ptr, long ref){
		
		try {
			writeBulletNumber(as, ptr, ref);
			
			// The keys returned here decide which paragraph properties are written. contains and
			// hasFlag test this array, not the resolved values.
			short[] tabs = as.getAttributes(document);
			
			// 0.段前距（磅值）
			if(!pageModel.getParaIsBeforeSpaceAuto(as)){
				float space = pageModel.getParaBeforeSpace(as);
				// Negative spacing is clamped to 0. Spacing given in lines is multiplied by the
				// grid line span, e.g. 0.5 × 15.6 = 7.8pt, and a result of 0 writes nothing.
				if(space<0){
					space = 0;
				}
				if(pageModel.isParaBeforeSpaceByChar(as)){ 
					space = getGridLineSpan()*space;
				}
				if(Math.abs(space)>0){
					tree.addAttribute("margin-top", Float.toString(space)+"pt");
				}
			}
			
			// 1.段落右缩进
			float rightIndent = pageModel.getParaRightIndent(as);
			
			if(pageModel.isParaRightIndentByChar(as)){ 
				// Right indent given in characters is scaled by the character height and may stay
				// negative. Only 0 is skipped.
				rightIndent = getCharHeight()*rightIndent;
			}
			
			if(Math.abs(rightIndent)>0){
				tree.addAttribute("margin-right", Float.toString(rightIndent)+"pt");
			}
			
			// 2.段后距（磅值）
			if(!pageModel.getParaIsAfterSpaceAuto(as)){
				float space = pageModel.getParaAfterSpace(as);
				if(space<0){
					space = 0;
				}
				
				if(pageModel.isParaAfterSpaceByChar(as)){ 
					space = getGridLineSpan()*space;
				}
				
				if(Math.abs(space)>0){
					tree.addAttribute("margin-bottom", Float.toString(space)+"pt");
				}
			}
			
			// 3.段落对齐
			if(AttributeTextBuilder.contains(tabs, -329)){
				// 对齐方式
				int alignType = pageModel.getParaAlignType(as);
				if(alignType==1){
					tree.addAttribute("text-align", "center"); // left center right,justify
				}else if(alignType==2){//右对齐
					tree.addAttribute("text-align", "right");
				}else if(alignType==3){// 两端对齐
					tree.addAttribute("text-align", "justify");
					tree.addAttribute("text-justify", "inter-ideograph");
				}else if(alignType==4){//分散对齐
					tree.addAttribute("text-align", "justify");
					tree.addAttribute("text-justify", "distribute-all-lines");
				}else{//左对齐
					tree.addAttribute("text-align", "left");
				}
			}
			
			// 4.段落缩进
			// 首行缩进/悬挂缩进,段落的左缩进
			float leftIndent = pageModel.getParaLeftIndent(as);
			if(pageModel.isParaLeftIndentByChar(as)){ 
				leftIndent = getCharHeight()*leftIndent;
			}
			
			float paraSpecialIndentValue = pageModel.getParaSpecialIndentValue(as);
			if(pageModel.isParaSpecialIndentByChar(as)){ 
				// The special indent is scaled by the paragraph height, while the left indent uses
				// the character height.
				paraSpecialIndentValue = paraSpecialIndentValue*getParagraphHeight();
			}
			
			// 悬挂缩进
			if(pageModel.getParaSpecialIndentType(as)==2){
				// 悬挂缩进值为负数,左边距相应加大
				paraSpecialIndentValue = -paraSpecialIndentValue;
				// A hanging indent is negated and then subtracted, so the left margin grows by the
				// same amount. For example, left 10 with hanging 20 gives margin-left 30pt and
				// text-indent -20pt.
				leftIndent -= paraSpecialIndentValue;
			}
			
			// margin-left is also written as "0.0pt" when only a first-line or hanging indent
			// exists, so it always sits next to text-indent.
			if(Math.abs(leftIndent)>0 || Math.abs(paraSpecialIndentValue)>0){
				tree.addAttribute("margin-left", Float.toString(leftIndent)+"pt");
			}
			
			if(Math.abs(paraSpecialIndentValue)>0){
				tree.addAttribute("text-indent", Float.toString(paraSpecialIndentValue)+"pt");
			}
			
			// 5, 行距
			if(AttributeTextBuilder.contains(tabs, -322) || AttributeTextBuilder.contains(tabs, -321)){
				int spaceType = pageModel.getParaLineSpaceType(as);
				if(spaceType==0){// 单倍行距
					tree.addAttribute("line-height", "normal");
				}else if(spaceType==1){
					tree.addAttribute("line-height", "150%");
				}else if(spaceType==2){
					tree.addAttribute("line-height", "200%");
				}else if(spaceType==5){ // 多倍行距
					// A multiple is written as a whole percentage. 1.25 becomes 125%, and the cast
					// drops any fraction, so 1.255 also gives 125%.
					int v = (int) (pageModel.getParaLineSpaceValue(as) * 100);
					tree.addAttribute("line-height", v+"%");
				}else if(spaceType==3){ // 行距最小值
					float v = pageModel.getParaLineSpaceValue(as);
					// Minimum spacing below charIndentSize writes no line-height, so the default
					// applies.
					if(v>=charIndentSize){
						tree.addAttribute("line-height", v+"pt");
					}
				}else if(spaceType==4){ // 固定值磅值
					float v = pageModel.getParaLineSpaceValue(as);
					// A fixed value is written in points without any lower bound.
					tree.addAttribute("line-height", v+"pt");
				}
			}
			
			
			// 6，分页与分节
			// 段前分页
			if(AttributeTextBuilder.hasFlag(tabs,-319, 512)){
				if(pageModel.isNewPageBeforePara(as)){
					tree.addAttribute("page-break-before", "always");
				}else{
					tree.addAttribute("page-break-before", "auto");
				}
			}	
			
			// 与下一段同页
			if( AttributeTextBuilder.hasFlag(tabs,-319, 256) ){
				if(pageModel.isInSamePageWithNextPara(as)){
					// always , avoid,  auto ,left
					tree.addAttribute("page-break-after", "avoid");
				}else{
					tree.addAttribute("page-break-after", "auto");
				}
			}
			
			//　7.贴紧网格
			if(AttributeTextBuilder.hasFlag(tabs,-320, 32)){
				if(pageModel.isParaSnapToGrid(as)){
					tree.addAttribute("layout-grid-mode", "both");
				}else{
					tree.addAttribute("layout-grid-mode", "char");
				}
			}
			
			// 8.行首标点压缩
			if(AttributeTextBuilder.hasFlag(tabs,-318, 512)){ 
				if(pageModel.isAllowLineStartPuncuationCompress(as)){
					tree.addAttribute("punctuation-trim", "leading"); // start ,none, adjacent
				}else{
					tree.addAttribute("punctuation-trim", "none");
				}
			}
			
			// 10.标点溢出
			if(AttributeTextBuilder.hasFlag(tabs,-318, 512)){
				if(pageModel.isAllowPunctuationOverflow(as)){
					tree.addAttribute("punctuation-wrap", "hanging");
				}else{
					tree.addAttribute("punctuation-wrap", "simple");
				}
			}
			
			// 11.中文字、数字、英文 自动调整间距
			boolean apply = false;
			boolean space1 = false;
			boolean space2 = false; 
			if(AttributeTextBuilder.hasFlag(tabs,-318, 2048)){ // 中文和数字
				apply = true;
				space1 = pageModel.isAutoFitChineseNumberSpace(as);
			}
			
			if(AttributeTextBuilder.hasFlag(tabs,-318, 1024)){ // 中文和英文
				apply = true;
				space2 = pageModel.isAutoFitChineseEnglishSpace(as);
			}
			
			// The value is "none" when both flags are present but both settings are off. With only
			// one setting on, only that keyword is written.
			if(apply){
				String spaceValue = "none";
				
				if(space1 && space2){
					spaceValue = "ideograph-numeric ideograph-other";
				}else{
					if(space1){
						spaceValue = "ideograph-numeric";
					}
					
					if(space2){
						spaceValue = "ideograph-other";
					}
				}
				tree.addAttribute("text-autospace", spaceValue);
			}
			
			// 13.文字对齐方式  top 顶端对齐,middle 居中,baseline 基线,bottom 底端
			if(baselineAlign){
				tree.addAttribute("vertical-align", "baseline");
			}else if(AttributeTextBuilder.contains(tabs, -317)){
				int alignType =pageModel.getChineseAlignType(as);
				if(alignType==0){
					tree.addAttribute("vertical-align", "top");
				}else if(alignType==1){
					tree.addAttribute("vertical-align", "middle");
				}else if(alignType==2){
					tree.addAttribute("vertical-align", "baseline");
				}else if(alignType==3){
					tree.addAttribute("vertical-align", "bottom");
				}
			}
			
			// 14.英文单词间换行
			if( AttributeTextBuilder.hasFlag(tabs,-318, 128) ){
				if(pageModel.isAllowEnglishNewLineInWord(as)){
					tree.addAttribute("word-break", "break-all");
				}else{
					tree.addAttribute("word-break", "normal");
				}
			} 
			
			// 15.从右到左 
			if(AttributeTextBuilder.contains(tabs, -8)){
				// Any direction other than 1 is written as ltr.
				if(pageModel.getDirection(as)==1){ // rtl ltr
					tree.addAttribute("direction", "rtl");
				}else{
					tree.addAttribute("direction", "ltr");
				}
			}
			
			/**
			 * 边框与底纹
			 */
			writeBorderPadding(as, tree);

			// 底纹
			short[] shading = pageModel.getParaShading(as);
			addShadingOutput(tree, shading);

		} catch (Exception e) {
		    ShapeUtil.logException(e);
		}
	}
	

	/**
	 * 输出背景色
	 */
	protected void writeBackground(DefaultIValue tree, com.android.a.a.g foreground, com.android.a.a.g background, int shadePer){
		String mainStyle;
		
		// 无底纹比例时直接输出背景色
	 	if(shadePer<=0){
	 		// Without a shade percentage the background colour is used as is, and a missing colour
	 		// falls back to "transparent".
	 		mainStyle = StyleParser.colorToString(background , "transparent");
	 	}else{
			// The zoomed value is read in thousandths, so per 250 weights the foreground 0.25 and
			// the background 0.75 in the blend.
			int per = toZoomPercent( shadePer);
			float v = per/1000.0f;
			
			// 前景与背景色混合
			com.android.a.a.g bgcolor = blendColor(v, foreground, 1-v, background);
			mainStyle =  StyleParser.colorToString(bgcolor, "auto");
	 	}
	 	
	 	tree.addAttribute("background", mainStyle);
	}
	
	
	/**
	 * 输出线条
	 * @param v
	 * @param tree
	 * @param side
	 * @param isPara
	 * @param styleName
	 */
	protected void writeBorder(short[] v, DefaultIValue tree, int side, boolean isPara, String styleName){
		pageModel.getBorderWidth(v);
		pageModel.getBorderLineType(v);
		pageModel.getBorderColor(v);
		// Colour, line type and width all come from the same border array v.
		addBorderAttr(pageModel.getBorderColor(v), pageModel.getBorderLineType(v), pageModel.getBorderWidth(v), tree, styleName, side, isPara);
	}
	
	
	/**
	 * 获取某个ID的CSS样式名称
	 * 
	 * @param ID
	 *            样式的id
	 * @return 样式名称,未知的id返回null
	 */
	protected String getStyleName(int ID) {
		
		// Unknown ids return null. Id 94 returns an empty string, so callers must tell null and ""
		// apart.
		switch (ID) {
		case 0:
			return "MsoNormal";
		case 1:
			return "h1";
		case 2:
			return "h2";
		case 3:
			return "h3";
		case 4:
			return "h4";
		case 5:
			return "h5";
		case 6:
			return "h6";
		case 7:
			return "MsoHeading7";
		case 8:
			return "MsoHeading8";
		case 9:
			return "MsoHeading9";

		case 10:
			return "MsoIndex1";
		case 11:
			return "MsoIndex2";
		case 12:
			return "MsoIndex3";
		case 13:
			return "MsoIndex4";
		case 14:
			return "MsoIndex5";
		case 15:
			return "MsoIndex6";
		case 16:
			return "MsoIndex7";
		case 17:
			return "MsoIndex8";
		case 18:
			return "MsoIndex9";

		case 19:
			return "MsoToc1";
		case 20:
			return "MsoToc2";
		case 21:
			return "MsoToc3";
		case 22:
			return "MsoToc4";
		case 23:
			return "MsoToc5";
		case 24:
			return "MsoToc6";
		case 25:
			return "MsoToc7";
		case 26:
			return "MsoToc8";
		case 27:
			return "MsoToc9";

		case 28:
			return "MsoNormalIndent";
		case 29:
			return "MsoFootnoteText";
		case 30:
			return "MsoCommentText";

		case 31:
			return "MsoHeader";
		case 32:
			return "MsoFooter";
		case 33:
			return "MsoIndexHeading";

		case 34:
			return "MsoCaption";

		case 35:
			return "MsoTof";

		case 36:
			return "MsoEnvelopeAddress";
		case 37:
			return "MsoEnvelopeReturn";

		case 38:
			return "MsoFootnoteReference";
		case 39:
			return "MsoCommentReference";

		case 40:
			return "MsoLineNumber";
		case 41:
			return "MsoPageNumber";
		case 42:
			return "MsoEndnoteReference";
		case 43:
			return "MsoEndnoteText";
		case 44:
			return "MsoToa";

		case 45:
			return "MsoMacroText";
		case 46:
			return "MsoToaHeading";

		case 47:
			return "MsoList";
		case 48:
			return "MsoListBullet";
		case 49:
			return "MsoListNumber";
		case 50:
			return "MsoList2";
		case 51:
			return "MsoList3";
		case 52:
			return "MsoList4";
		case 53:
			return "MsoList5";
		case 54:
			return "MsoListBullet2";
		case 55:
			return "MsoListBullet3";
		case 56:
			return "MsoListBullet4";
		case 57:
			return "MsoListBullet5";
		case 58:
			return "MsoListNumber2";
		case 59:
			return "MsoListNumber3";
		case 60:
			return "MsoListNumber4";
		case 61:
			return "MsoListNumber5";

		case 62:
			return "MsoTitle";

		case 63:
			return "MsoClosing";
		case 64:
			return "MsoSignature";

		case 66:
			return "MsoBodyText";
		case 67:
			return "MsoBodyTextIndent";
		case 68:
			return "MsoListContinue";
		case 69:
			return "MsoListContinue2";
		case 70:
			return "MsoListContinue3";
		case 71:
			return "MsoListContinue4";
		case 72:
			return "MsoListContinue5";
		case 73:
			return "MsoMessageHeader";
		case 74:
			return "MsoSubtitle";
		case 75:
			return "MsoSalutation";
		case 76:
			return "MsoDate";
		case 77:
			return "MsoBodyTextFirstIndent";
		case 78:
			return "MsoBodyTextFirstIndent2";

		case 79:
			return "MsoNoteHeading";

		case 80:
			return "MsoBodyText2";
		case 81:
			return "MsoBodyText3";
		case 82:
			return "MsoBodyTextIndent2";
		case 83:
			return "MsoBodyTextIndent3";
		case 84:
			return "MsoBlockText";

		case 85:
			return "MsoHyperlink";

		case 86:
			return "MsoHyperlinkFollowed";

		case 87:
			return "strong";
		case 88:
			return "em";

		case 89:
			return "MsoDocumentMap";
		case 90:
			return "MsoPlainText";
		case 91:
			return "MsoAutoSig";

		case 94:
			return "";
		case 95:
			return "acronym";
		case 96:
			return "address";
		case 97:
			return "cite";
		case 98:
			return "code";
		case 99:
			return "dfn";
		case 100:
			return "kbd";
		case 101:
			return "pre";
		case 102:
			return "samp";
		case 103:
			return "tt";
		case 104:
			return "var";

		case 106:
			return "MsoCommentSubject";

		case 153:
			return "MsoAcetate";
		}

		
		return null;
		
	}
	
	/**
	 * 字符边框
	 * @param as
	 * @param tree
	 */
	protected void writeCharBorder(AttributeSet2 as, DefaultIValue tree){
		short[] box1 = pageModel.getCharBorder(as);
		
		// A character border with a shadow uses mode 6, with a second border mode 5, and otherwise
		// mode 7. All of them write to "border" with the "mso-border-alt" alternative.
		if(box1!=null && box1.length>0){
			short[] box2 = pageModel.getCharBorderTwo(as);
			if(pageModel.getBorderHasShadow(pageModel.getBorderSetting(as))){
				addBorderLine(box1, tree, 6, 0, "border", "mso-border-alt",null);
			}else{
				if(box2!=null && box2.length>0){// 双边框
					addBorderLine(box1, tree, 5, 0, "border", "mso-border-alt",null);
				}else{
					addBorderLine(box1, tree, 7, 0, "border", "mso-border-alt",null);
				}
			}
			
		}else{
			// The set has no border of its own but carries the border attribute. When charElement
			// has a border, "border: none" is written to cancel it.
			if(AttributeTextBuilder.hasAttribute(as,-307, document)){
				box1 = pageModel.getCharBorder(charElement);
				
				if(box1!=null && box1.length>0){
					tree.addAttribute("border", "none");
				}
			}
		}
	}
	
	
	/**
	 * 编号格式，如：arabic, roman-upper
	 * @param v
	 * @return 格式名称,未知时返回空串
	 */
	protected String getNumberFormat(int v){
		// Values not listed, such as 8, 15 or 17 to 19, return an empty string rather than null.
		switch( v ){
		
		case 0:		
			return "arabic"; // 十进制数字(如 1, 2, 3, ...)
			
		case 1:		
			return "roman-upper";
		
		case 2:		
			return "roman-lower";
		
		case 3:		
			return "alpha-upper";
		
		
		case 4:		
			return "alpha-lower";
		
		case 5:		
			return "ordinal"; // 序数标志的合写形式（如 1st, 2nd, 3rd, 4th, ...
		
		case 6:		
			return "cardinal-text"; // 基数词的综合形式（如 one, two, three, ...)

		case 7:		
			return  "ordinal-text";// 序数词的合成形式（如 first, second, third, ...）
		
		
		case 9:		
			return "chicago";// 芝加哥风格
		
		// 中文、日文
		case 10:
			return "ideograph-digital";
		
		case 11:			
			return "japanese-counting";

		case 12:			
			return "aiueo"; // 日本假名条目表示法（如 ア、イ 、ウ、エ、オ ... ）-半角
		
		case 13:			
			return "iroha"; // 日本假名条目表示法（如 イ、ロ、ハ、ニ、ホ ... ） -半角
		
		case 14:			
			return "decimal-full-width"; // 全角数字
		
		case 16:			
			return "japanese-legal"; // 日本法律数字标记表示法
		
		case 20:			
			return "aiueo-full-width"; // 日本假名条目表示法（如 ア、イ、ウ、エ、オ ... ）-全角
		
		case 21:			
			return "iroha-full-width"; // 日本假名条目表示法（如 イ、ロ、ハ、ニ、ホ ... ）-全角
		case 22:			
			return "arabic-leading-zero"; // 十进制数字(前导 0，如 01、02、03 ... )
		
		
		case 23:			
			return "bullet";  // 项目符号
		
		case 27:			
			return "decimal-enclosed-paren";//  数字(带括号）
		
		case 28:			
			return "decimal-enclosed-circle-chinese"; //  带圈十进制数字
		
		case 29:			
			return "ideograph-enclosed-circle"; //  带圈汉字数字（如㊀、㊁、㊂、㊃、 ... )
		
		case 30:			
			return "ideograph-traditional"; //  天干(如 甲、乙、丙、丁、... )
		
		case 31:			
			return "ideograph-zodiak"; //  十二地支（如 子、丑、寅、卯、... ）
		
		case 32:			
			return "ideograph-zodiak-traditional";
		
		case 34:			
			return "ideograph-legal-traditional"; //  中文大写数字（如 壹、贰、叁、肆、 ... ）
		
		case 35:			
			return "taiwanese-counting-thousand"; //  中文数字（如 一、二、三、四、 ...）
		
		case 38:			
			return "chinese-legal-simplified";
		
		case 39:			
			return "chinese-counting-thousand";
		}
		
		return "";
	}
}
