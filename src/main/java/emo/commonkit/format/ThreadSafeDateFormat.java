package emo.commonkit.format;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SimpleDateFormat that formats into the shared buffer while holding its lock.
 *
 */
public class ThreadSafeDateFormat extends SimpleDateFormat{

	private FieldPosition fieldPos = new FieldPosition(0);

	/**
	 * 生成一个新的 ThreadSafeDateFormat 实例, 使用给定的模式和 Locale.
	 */
	public ThreadSafeDateFormat(String p, Locale loc) {
		super(p, loc);
	}

	/**
	 * 由 Date 生成对应形式的字符串.
	 * 
	 * @see FormatterFactory#sharedBuffer
	 */
	public String formatDate(Date date) {
		// Locks the object currently held in sharedBuffer, then reassigns that field; a thread
		// arriving after the reassignment could lock a different object.
		synchronized (FormatterFactory.sharedBuffer) {
			FormatterFactory.sharedBuffer.setLength(0);
			FormatterFactory.sharedBuffer = super.format(date, FormatterFactory.sharedBuffer, fieldPos);
			return FormatterFactory.sharedBuffer.toString();
		}
	}
}
