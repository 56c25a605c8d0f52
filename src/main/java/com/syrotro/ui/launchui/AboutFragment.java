/*
 * Builds the about screen: it inflates the layout, shows the version string taken from the hosting
 * MainActivity, and turns three text views into tappable links. Each link view takes its visible
 * text and a separate target string from resources. The text is wrapped in an underline-free URL
 * span plus a text appearance span, and LinkMovementMethod makes the spans react to taps.
 */
package com.syrotro.ui.launchui;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.office.R;

public class AboutFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View aboutView = getActivity().getLayoutInflater().inflate(R.layout._phone_aboutyozo,null);
		// Pixel size shared by all three link spans, so the links render at one size whatever the
		// view's own text size is.
		int textAppearanceSpan = getResources().getDimensionPixelSize(R.dimen._phone_aboutyozo_front);
		ColorStateList values = null;
		// Color state list loaded from an XML color resource; if parsing throws, values stays null
		// and the spans are built with null colors.
		XmlResourceParser xml= getResources().getXml(R.color._phone_aboutyozo);
		try {
			values = ColorStateList.createFromXml(getResources(), xml);
		}catch (Exception e){
		}
		((TextView)aboutView.findViewById(R.id._phone_version)).setText(((MainActivity)getActivity()).getVersion());
		TextView tv=(TextView)aboutView.findViewById(R.id._phone_web);

		String htmStr = getString(R.string._string_0071);
		SpannableStringBuilder style = new SpannableStringBuilder(htmStr);
		// The link covers the whole visible string, but the tap target comes from a second
		// resource string, so the shown text and the opened address can differ.
		style.setSpan(new UrlSpanTest(getString(R.string.a0000_AboutBuildTxt5)),0,
				htmStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Covers the same range as the link span; the color list is passed as both the normal and
		// the link color.
		style.setSpan(new TextAppearanceSpan("sans",0,textAppearanceSpan,values,values),0,
				htmStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(style);
		// Without a LinkMovementMethod, TextView does not pass taps to the URL span.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		tv=(TextView)aboutView.findViewById(R.id._phone_email);
		htmStr = getString(R.string._string_0073);
		style = new SpannableStringBuilder(htmStr);
		style.setSpan(new UrlSpanTest(getString(R.string._string_0074)),0,
				htmStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		style.setSpan(new TextAppearanceSpan("sans",0,textAppearanceSpan,values,values),0,
				htmStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(style);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		tv=(TextView)aboutView.findViewById(R.id._phone_phone);
		htmStr = getString(R.string._string_0075);
		style = new SpannableStringBuilder(htmStr);
		style.setSpan(new UrlSpanTest(getString(R.string._string_0076)),0,
				htmStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		style.setSpan(new TextAppearanceSpan("sans",0,textAppearanceSpan,values,values),0,
				htmStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv.setText(style);
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		return aboutView;
	}
	/**
	 * URL span that keeps the superclass click handling and link color but draws without an
	 * underline.
	 */
	class UrlSpanTest extends  URLSpan{
		public UrlSpanTest(String url) {
			super(url);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// super must run first because it turns underlining on; the next line then overrides
			// it.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);             //去掉下划线
		}
	}
}
