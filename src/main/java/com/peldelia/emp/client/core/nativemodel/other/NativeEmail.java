/*
 * Collects recipients, subject and body from the model's properties during render(). show() then
 * passes them to the system chooser as an ACTION_SEND intent, so the user picks a mail app. The
 * class sends nothing itself and has no widget or value of its own.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.Intent;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.Serializable;

/**发送邮件
 *
 */
public class NativeEmail extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Fields start empty and the setters ignore null, so a missing property keeps the previous
	 * value rather than clearing it.
	 */
	private String to = "";
    private String cc = "";
    private String bcc = "";
    private String subject = "";
    private String body = "";

	public NativeEmail(BaseActivity context) {
		super(context);
	}

	@Override
	public void render() {
		super.render();
		setTo(getProperty("to"));
		setCc(getProperty("cc"));
		setBcc(getProperty("bcc"));
		setSubject(getProperty("subject"));
		setBody(getProperty("body"));
		Log4j.debug("jdoe","url");
	}

	@Override
	public void creatUi() {
		
	}

    public void setTo(String to) {
        if(to != null){
            this.to = to;
        }
    }

    public void setCc(String cc) {
        if(cc != null){
            this.cc = cc;
        }
    }

    public void setBcc(String bcc) {
        if(bcc != null){
            this.bcc = bcc;
        }
    }

    public void setSubject(String subject) {
        if(subject != null){
            this.subject = subject;
        }
    }

    public void setBody(String body) {
        if(body != null){
            this.body = body;
        }
    }

	public void show() {
		
		Log4j.debug("baseauth", "打开邮件");
		String[] tos = {};
		if (this.to != null && !"".equals(this.to)) {
			tos = this.to.split(";");
		}
		String[] ccs = {};
		if (this.cc != null && !"".equals(this.cc)) {
			ccs = this.cc.split(";");
		}
		String[] bccs = {};
		if (this.bcc != null && !"".equals(this.bcc)) {
			bccs = this.bcc.split(";");
		}

		Intent intent= new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Subject and body are passed as stored, so they are empty strings when the properties
		// were never set.
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_CC, ccs);
		intent.putExtra(Intent.EXTRA_BCC, bccs);
		context.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {
		
	}

	
}
