package com.peldelia.emp.client.core.nativemodel.other;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.HashMap;

public class NativeContacts {

	ContentResolver resolver;

	public NativeContacts(ContentResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * 手机号
	 * 
	 * @param record_id
	 * @return
	 */
	public HashMap<String, String> getPhoneOfContact(int record_id) {
		HashMap<String, String> phones = new HashMap<String, String>(1);
		Cursor cursor = resolver.query(Phone.CONTENT_URI, null, "contact_id = "
				+ record_id, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String phoneNumber = cursor.getString(cursor
					.getColumnIndex(Phone.NUMBER));
			if (phoneNumber != null)
				phones.put("phone" + phones.size(), phoneNumber);
			cursor.moveToNext();
		}
		cursor.close();
		return phones;
	}

	/**
	 * 邮箱地址
	 * 
	 * @param record_id
	 * @return
	 */
	public HashMap<String, String> getEmailOfContact(int record_id) {
		HashMap<String, String> emails = new HashMap<String, String>(1);
		Cursor cursor = resolver.query(Email.CONTENT_URI, null, "contact_id="
				+ record_id, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String mail = cursor.getString(cursor.getColumnIndex(Email.DATA));
			if (mail != null)
				emails.put("email" + emails.size(), mail);
			cursor.moveToNext();
		}
		cursor.close();
		return emails;
	}

	/**
	 * 姓名。<code>return {FirstName，lastName}</code>
	 * 
	 * @param record_id
	 * @return String[2]
	 */
	public String[] getFirstnameAndLastName(int record_id) {
		String[] result = new String[2];
		String firstName = null;
		String lastName = null;
		Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { "contact_id", "data1", "data3", "data2", "data5" },
				Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "'",
				new String[] { record_id + "" }, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			firstName = cursor.getString(cursor

					.getColumnIndex(StructuredName.GIVEN_NAME));
			lastName = cursor.getString(cursor

					.getColumnIndex(StructuredName.FAMILY_NAME));
			if (firstName != null)
				result[0] = firstName;
			if (lastName != null)
				result[1] = lastName;
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	/**
	 * 生日
	 * 
	 * @param record_id
	 * @return
	 */
	public String getBirthdayOfContact(int record_id) {
		String birthday = null;
		Cursor cursor = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE
				+ "='" + Event.CONTENT_ITEM_TYPE + "'",
				new String[] { record_id + "" }, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
			if (type == Event.TYPE_BIRTHDAY) {
				birthday = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
			}
			cursor.moveToNext();
		}
		cursor.close();
		return birthday;
	}

	/**
	 * 公司<document>{company,department,job}</document>
	 * 
	 * @param record_id
	 * @return 获取到的工作信息。
	 */
	public String[] getOrganizationOfContact(int record_id) {
		String[] result = new String[3];

		Cursor cursor = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE
				+ "='" + Organization.CONTENT_ITEM_TYPE + "'", new String[] { record_id + "" }, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			String company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
			String department = cursor.getString(cursor.getColumnIndex(Organization.DEPARTMENT));
			String jobTitle = cursor.getString(cursor.getColumnIndex(Organization.JOB_DESCRIPTION));
			if (company != null)
				result[0] = company;
			if (jobTitle != null)
				result[2] = jobTitle;
			if (department != null)
				result[1] = department;
			cursor.moveToNext();
		}

		cursor.close();

		return result;
	}

	/**
	 * 获取特定联系人的备忘内容
	 * 
	 * @param record_id
	 * @return
	 */
	public String getNoteOfContact(int record_id) {

		String noteinfo = null;
		Cursor cursor = resolver.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE
				+ "='" + Note.CONTENT_ITEM_TYPE + "'", new String[] { record_id + "" }, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			noteinfo = cursor.getString(cursor.getColumnIndex(Note.NOTE));
			cursor.moveToNext();
		}
		cursor.close();
		return noteinfo;
	}

	/**
	 * 绰号
	 * 
	 * @param record_id
	 * 
	 * @return
	 */
	public String getNicknameOfContact(int record_id) {
		String info = null;
		Cursor phoneCursor = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Nickname.NAME },
				Data.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "='" + Nickname.CONTENT_ITEM_TYPE + "'",
				new String[] { record_id + "" }, null);
		phoneCursor.moveToFirst();
		while (!phoneCursor.isAfterLast()) {
			info = phoneCursor.getString(phoneCursor.getColumnIndex(Nickname.NAME));
			phoneCursor.moveToNext();
		}
		phoneCursor.close();
		return info;
	}
}
