/*
 * Text widget model that applies its model properties to a NativeTextView. render calls the base
 * rendering first, then runs each property setter. Most setters ignore null and write the value
 * back with setProperty. The value is set near the end and fontStyle last, so a styled span
 * replaces the plain text just set. setDisabled also handles EditText and Button widgets that
 * subclasses may install.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeLabel extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = -431378169482014379L;
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;

	public NativeLabel(BaseActivity context) {
		super(context);
		this.setType("emp-label");
	}

	@Override
	public void creatUi() {
		NativeTextView nativeTextView = new NativeTextView(context);
		nativeTextView.setEllipsize(TextUtils.TruncateAt.END);
		setNativeWidget(nativeTextView);
	}

	@Override
	public void render() {
		// fontBold and fontWeight re-set the text from getValue before setValue runs. That matters
		// because they need the paint change to show on the current text.
		super.render();
		setMaxWidth(getProperty("maxWidth"));
		setMaxLines(getFinalProperty("numberOfLines"));
		processAlign();
		setFontSize(getFinalProperty("fontSize"));
		setColor(getFinalProperty("color"));
		setFontBold(getFinalProperty("fontBold"));
		setFontWeight(getFinalProperty("fontWeight"));
		setDisabled(getFinalProperty("disabled"));
		setReadonly(getFinalProperty("readonly"));
	
		setFontFamily(getFinalProperty("fontFamily"));
		setSingleLine(this.getFinalProperty("singleLine"));
		setTextLineSpace(getFinalProperty("textlineSpacing"));
		setValue(this.getProperty("value"));
		// Runs after setValue, so a valid fontStyle replaces the plain text with a coloured span.
		setFontStyle(this.getProperty("fontStyle"));
	}

	public void setMaxLines(String lines) {
		if(Tools.isStrEmpty(lines)){
			return;
		}
		TextView view = (TextView) getNativeWidget();
		// Integer.valueOf throws for non-numeric input.
		view.setMaxLines(Integer.valueOf(lines));
	}

	public void setTextLineSpace(String textlineSpacing) {
		if (Tools.isStrEmpty(textlineSpacing)) {
			return;
		}
		((TextView) getNativeWidget()).setLineSpacing(
				Tools.dip2px(context, textlineSpacing), 1.0f);
	}

	public void setText(String value) {
		TextView view = (TextView) getNativeWidget();
		view.setText(value);
	}

	/**
	 * @param isSingleLine
	 * @see android.widget.TextView#setSingleLine(boolean)
	 */
	public void setSingleLine(String isSingleLine) {
		if (Tools.isStrEmpty(isSingleLine)) {
			return;
		}
		TextView view = (TextView) getNativeWidget();
		if ("true".equals(isSingleLine)) {
			view.setSingleLine();
		}
		if ("false".equals(isSingleLine)) {
			view.setSingleLine(false);
		}
	}

	@Override
	public void setValue(String value) {
		// Null is ignored, and a value equal to the current displayed text is skipped. The
		// comparison happens before the language lookup.
		if (value == null)
			return;
		if (value.equals(getValue()))
			return;
		// 处理国际化
		if (value.startsWith("$M.values")) {
			value = ValuesManager.getLanguageValue(
					AppManager.getCurrentAppId(), value);
		}
		setText(value);
		super.setValue(value);
	}

	@Override
	public String getValue() {
		// Reads the text currently shown in the widget, not a stored property.
		TextView etText = (TextView) getNativeWidget();
		return etText.getText().toString();

	}

	public void setMaxWidth(String maxWidth) {
		if (maxWidth == null) {
			return;
		}
		if ("100%".equals(maxWidth)) {
			maxWidth = "-1";
		}
		((TextView) getNativeWidget()).setMaxWidth(Tools.dip2px(context, maxWidth));
	}

	public void setFontSize(String fontSize) {
		if (fontSize == null) {
			return;
		}
		((TextView) getNativeWidget()).setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Tools.adapterSP(Integer.parseInt(fontSize)));
		this.setProperty("fontSize", fontSize);
	}

	public void setColor(String color) {
		if (color == null){
			return;
		}
		((TextView) getNativeWidget()).setTextColor(Color.parseColor(color));
		this.setProperty("color", color);
	}

	public void setFontStyle(String fontStyle){
		if(Tools.isStrEmpty(fontStyle)){
			return;
		}
		// For example, {"start":0,"end":3,"color":"#ff0000"} colours the first three characters of
		// the value property. Missing text or colour falls back to the value and color properties,
		// and a missing start or end reads as 0. Malformed JSON is ignored and leaves the text as
		// it was.
		try{
			JSONObject json = JSON.parseObject(fontStyle);
			int start = json.getIntValue("start");
			int end = json.getIntValue("end");
			String thisdText = JsonUtil.getString(json, "text");
			thisdText = Tools.isStrEmpty(thisdText) ? getProperty("value") : thisdText;
			String thiscolor = JsonUtil.getString(json, "color");
			thiscolor = Tools.isStrEmpty(thiscolor) ? getProperty("color") : thiscolor;
			setSpan(start, end, thisdText, thiscolor);
		}catch (JSONException e) {
		}
	}

	public void setSpan(int start, int end  , String text, String color){
		SpannableStringBuilder stylesBuilder = new   SpannableStringBuilder(text);
        // end must not exceed the text length, or the builder rejects the span.
        stylesBuilder.setSpan( new   ForegroundColorSpan(Tools.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) getNativeWidget()).setText(stylesBuilder);
	}

	public void setFontFamily(String fontFamily) {
		if (fontFamily == null){
			return;
		}
		// Names are compared ignoring case. An unknown family leaves the typeface unchanged but is
		// still recorded.
		if ("serif"
				.equalsIgnoreCase(fontFamily)) {
			((TextView) getNativeWidget()).setTypeface(Typeface.SERIF);
		}
		if ("sans-serif"
				.equalsIgnoreCase(fontFamily)) {
			((TextView) getNativeWidget()).setTypeface(Typeface.SANS_SERIF);
		}
		if ("Monospace"
				.equalsIgnoreCase(fontFamily)) {
			((TextView) getNativeWidget()).setTypeface(Typeface.MONOSPACE);
		}
		this.setProperty("fontFamily", fontFamily);
	}

	public void setFontBold(String fontBlod) {
		if (fontBlod == null) {
			return;
		}
		// The text is re-set after the paint change so the widget redraws with fake bold.
		if ("true"
				.equals(fontBlod)) {
			((TextView) getNativeWidget()).getPaint().setFakeBoldText(true);
			((TextView) getNativeWidget()).setText(getValue());
		}
		if ("false"
				.equals(fontBlod)) {
			((TextView) getNativeWidget()).getPaint().setFakeBoldText(false);
		}
		this.setProperty("fontBold", fontBlod);
	}

	public void setFontWeight(String fontWeight) {
		if (fontWeight == null) {
			return;
		}
		// Any non-null weight turns fake bold on and sets the stroke width from the value. For
		// example, "2" strokes glyph outlines 2 px wide.
		TextPaint paint = ((TextView) getNativeWidget()).getPaint();
		// 设置粗体
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setFakeBoldText(true);
		paint.setStrokeWidth(Float.parseFloat(fontWeight));
		((TextView) getNativeWidget()).setText(getValue());
		this.setProperty("fontWeight", fontWeight);
	}

	public void setDisabled(String disabled) {
		if (disabled == null){
			return;
		}
		// Only EditText and Button widgets are affected. Any value other than "true" re-enables
		// them, and a plain TextView is left as it is.
		if ("true".equals(disabled)) {// 禁止
			View weidget = getNativeWidget();
			if (weidget instanceof EditText) {
				weidget.setFocusable(false);
				weidget.setFocusableInTouchMode(false);
				weidget.setLongClickable(false);
			} else if (weidget instanceof Button) {
				((Button) weidget).setClickable(false);
			}
		} else {// 取消禁止
			View weidget = getNativeWidget();
			if (weidget instanceof EditText) {
				weidget.setFocusable(true);
				weidget.setFocusableInTouchMode(true);
				weidget.setLongClickable(true);
			} else if (weidget instanceof Button) {
				((Button) weidget).setClickable(true);
			}
		}

	}

	/**
	 * 此功能和setdisabled重复，那么只设置在setdisabled
	 * */
	public void setReadonly(String readonly) {
		if (readonly == null){
			return;
		}
		// Records readonly as its own property after delegating to setDisabled.
		this.setDisabled(readonly);
		this.setProperty("readonly", readonly);
	}

	/**
	 * hAlign accepts center, left and right; vAlign accepts middle, bottom and top. A missing or
	 * unknown value keeps the default field, and the two gravities are combined with a bitwise OR.
	 */
	public void processAlign() {
		int gravity = 0;
		// 处理水平居中
		gravity = default_hAlign;
		String halign = this.getFinalProperty("hAlign");
		if (halign != null && "center".equals(halign)) {
			gravity = Gravity.CENTER_HORIZONTAL;
		}
		if ("left".equals(halign)) {
			gravity = Gravity.LEFT;
		}
		if ("right".equals(halign)) {
			gravity = Gravity.RIGHT;
		}
		// 处理垂直居中
		int vGravity = default_vAlign;
		String valign = this.getFinalProperty("vAlign");
		if (valign != null && "middle".equals(valign)) {
			vGravity = Gravity.CENTER_VERTICAL;
		}
		if ("bottom".equals(valign)) {
			vGravity = Gravity.BOTTOM;
		}

		if ("top".equals(valign)) {
			vGravity = Gravity.TOP;
		}

		((TextView) getNativeWidget()).setGravity(gravity | vGravity);
	}

}
