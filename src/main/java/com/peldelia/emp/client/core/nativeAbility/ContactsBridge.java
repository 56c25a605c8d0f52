/*
 * Gives script callers access to the device address book. The lookup methods read contacts through
 * the ContentResolver, turn each one into a Contact serialized with fastjson, and send the list to
 * EventManager.callBack under the request's funcId. saveContact writes one new contact as a single
 * batch. Each public method does its work only when the SDK level is below 23. The async variants
 * run the same queries on a new thread and report back through a Handler that is bound to the
 * calling thread's Looper and reads the list the worker filled.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.nativemodel.other.NativeContacts;
import com.peldelia.emp.client.debug.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsBridge extends BaseBridge {
    /**
     * Taken once from the activity and shared by the name searches and the save batch; the findAll
     * variants fetch their own resolver from context instead.
     */
    ContentResolver resolver;
    /**
     * Built on the same resolver; the name searches call it once per field group for each contact,
     * so each contact costs several more queries.
     */
    NativeContacts contactsTools;

    public ContactsBridge(BaseActivity context) {
        super(context);
        resolver = context.getContentResolver();
        contactsTools = new NativeContacts(resolver);
    }

    /**
     * On SDK 23 and above nothing is queried and no callback fires, so the caller gets no reply at
     * all.
     */
    public void findAll(JSONObject params) {
        if (Build.VERSION.SDK_INT < 23) {
            doFinaAll(params);
        }

    }

    /**
     * Runs on the calling thread: it walks every contact id, then every data row of that contact,
     * and routes each row by its mimetype string.
     */
    private void doFinaAll(final JSONObject params) {
        ArrayList<String> contactList = new ArrayList<>(1);
        ContentResolver resolver = context.getContentResolver();
        String photoFieldname = "_id";
        String combFilter = null;
        String countSort = null;
        String contactId;
        // Only the _id column is requested, and with no selection or sort every contact comes back
        // in provider order.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{photoFieldname}, combFilter, null, countSort);
        String contactsColumnName = ContactsContract.Contacts._ID;
        String dataColumnContactId = ContactsContract.Data.CONTACT_ID;
        String dataColumnMimetype = ContactsContract.Data.MIMETYPE;
        while (cursor.moveToNext()) {
            contactId = cursor.getString(cursor.getColumnIndex(contactsColumnName));

            Contact obj = new Contact();
            // Selects every data row whose contact_id equals this id, with all columns, so the
            // generic data1, data2, data3, data5 and data6 columns can be read below.
            Cursor dataCursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, dataColumnContactId + "=" + contactId, null, null);
            // Keys come from the current map size, so entries become phone0, phone1 and so on in
            // row order; doSaveContact reads them back using the same contiguous numbering.
            HashMap<String, String> phones = new HashMap<>(1);
            HashMap<String, String> emails = new HashMap<>(1);

            while (dataCursor.moveToNext()) {
                String type = dataCursor.getString(dataCursor.getColumnIndex(dataColumnMimetype));
                String dataColumnData1 = dataCursor.getString(dataCursor.getColumnIndex("data1"));
                // Email and phone match on a substring of the mimetype, while the other kinds need
                // an exact match; each row takes at most one branch of this chain.
                if (type.contains("/email")) {//email
                    emails.put("email" + emails.size(), dataColumnData1);
                } else if (type.contains("/phone")) {//phone
                    phones.put("phone" + phones.size(), dataColumnData1);
                } else if (type.equals("vnd.android.cursor.item/name")) {
                    // For the name mimetype, data2 and data3 hold the given name and the family
                    // name; a contact with several name rows keeps the last one read.
                    obj.setFirstName(dataCursor.getString(dataCursor.getColumnIndex("data2")));
                    obj.setLastName(dataCursor.getString(dataCursor.getColumnIndex("data3")));
                } else if (type.equals("vnd.android.cursor.item/organization")) {
                    // For organization rows, data1 is the company, data5 the department and data6
                    // the job title, the same columns doSaveContact writes.
                    String company = dataCursor.getString(dataCursor.getColumnIndex("data1"));
                    String jobtitle = dataCursor.getString(dataCursor.getColumnIndex("data6"));
                    String department = dataCursor.getString(dataCursor.getColumnIndex("data5"));

                    obj.setCompanyName(company);
                    obj.setJobTitle(jobtitle);
                    obj.setDepartmentName(department);
                } else if (type.equals("vnd.android.cursor.item/note")) {
                    obj.setNote(dataCursor.getString(dataCursor
                        .getColumnIndex("data1")));

                } else if (type.equals("vnd.android.cursor.item/nickname")) {
                    obj.setNickName(dataCursor.getString(dataCursor.getColumnIndex("data1")));
                }
                // Checked apart from the chain above: only an event row whose data2 equals the
                // birthday type sets the birthday, and other events are skipped.
                if (type.equals("vnd.android.cursor.item/contact_event")
                    && dataCursor.getInt(dataCursor.getColumnIndex("data2")) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    obj.setBirthday(dataCursor.getString(dataCursor
                        .getColumnIndex("data1")));
                }
            }
            dataCursor.close();
            obj.setPhone(phones);
            obj.setEmail(emails);
            // Each contact is serialized to its own JSON string here, so the list holds strings
            // rather than objects.
            contactList.add(JSONObject.toJSONString(obj));
        }
        cursor.close();
        // ArrayList.toString joins the strings as "[a, b]" and the outer brackets wrap that again:
        // two contacts give "[[{..}, {..}]]" and no contacts give "[[]]".
        String result = contactList.toString();//可以生成一个标准的json格式
        EventManager.callBack(context, params.getString("funcId"), "[" + result + "]");
    }

    public void asyncFindAll(JSONObject params) {
        // Same SDK gate as findAll; on 23 and above no thread starts and no callback is sent.
        if (Build.VERSION.SDK_INT < 23) {
            doAsyncFindAll(params);
        }
    }

    /**
     * Does the same scan as doFinaAll on a background thread; the Handler is created here, so the
     * calling thread must have a Looper, and callbacks are delivered on that thread.
     */
    private void doAsyncFindAll(final JSONObject params) {
        // Written only by the worker and read in handleMessage after the worker posts what 1, so
        // the list is complete when it is serialized.
        final ArrayList<String> contactList = new ArrayList<>(1);
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 1 answers the caller; the failure message with what 2 is not handled,
                // so a failed scan sends no callback.
                if (msg.what == 1) {
                    String result = contactList.toString();//可以生成一个标准的json格式
                    EventManager.callBack(context, params.getString("funcId"), "[" + result + "]");

                }
            }
        };
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {

                    ContentResolver resolver = context.getContentResolver();
                    String photoFieldname = "_id";
                    String combFilter = null;
                    String countSort = null;
                    String contactId;
                    Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{photoFieldname}, combFilter, null, countSort);
                    String contactsColumnName = ContactsContract.Contacts._ID;
                    String dataColumnContactId = ContactsContract.Data.CONTACT_ID;
                    String dataColumnMimetype = ContactsContract.Data.MIMETYPE;
                    while (cursor.moveToNext()) {
                        contactId = cursor.getString(cursor.getColumnIndex(contactsColumnName));

                        Contact obj = new Contact();
                        Cursor dataCursor = resolver.query(ContactsContract.Data.CONTENT_URI, null,
                            dataColumnContactId + "=" + contactId, null, null);
                        HashMap<String, String> phones = new HashMap<>(1);
                        HashMap<String, String> emails = new HashMap<>(1);

                        while (dataCursor.moveToNext()) {
                            String type = dataCursor.getString(dataCursor.getColumnIndex(dataColumnMimetype));
                            String dataColumnData1 = dataCursor.getString(dataCursor.getColumnIndex("data1"));
                            if (type.contains("/email")) {//email
                                emails.put("email" + emails.size(), dataColumnData1);
                            } else if (type.contains("/phone")) {//phone
                                phones.put("phone" + phones.size(), dataColumnData1);
                            } else if (type.equals("vnd.android.cursor.item/name")) {
                                obj.setFirstName(dataCursor.getString(dataCursor.getColumnIndex("data2")));
                                obj.setLastName(dataCursor.getString(dataCursor.getColumnIndex("data3")));
                            } else if (type.equals("vnd.android.cursor.item/organization")) {
                                String company = dataCursor.getString(dataCursor.getColumnIndex("data1"));
                                String jobtitle = dataCursor.getString(dataCursor.getColumnIndex("data6"));
                                String department = dataCursor.getString(dataCursor.getColumnIndex("data5"));

                                obj.setCompanyName(company);
                                obj.setJobTitle(jobtitle);
                                obj.setDepartmentName(department);
                            } else if (type.equals("vnd.android.cursor.item/note")) {
                                obj.setNote(dataCursor.getString(dataCursor
                                    .getColumnIndex("data1")));

                            } else if (type.equals("vnd.android.cursor.item/nickname")) {
                                obj.setNickName(dataCursor.getString(dataCursor.getColumnIndex("data1")));
                            }
                            if (type.equals("vnd.android.cursor.item/contact_event")
                                && dataCursor.getInt(dataCursor.getColumnIndex("data2")) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                                obj.setBirthday(dataCursor.getString(dataCursor
                                    .getColumnIndex("data1")));
                            }
                        }
                        dataCursor.close();
                        obj.setPhone(phones);
                        obj.setEmail(emails);
                        contactList.add(JSONObject.toJSONString(obj));
                    }
                    cursor.close();
                    // Posted after both cursors are closed, which marks the list as complete.
                    myHandler.sendEmptyMessage(1);
                } catch (Throwable e) {
                    // Any error, even partway through, ends the scan; contacts gathered so far are
                    // not reported because only message 2 is posted.
                    myHandler.sendEmptyMessage(2);
                    Log.e("excuteSql", e.toString());
                }
            }
        };
        thread.start();
    }

    public void findByName(JSONObject params) {
        if (Build.VERSION.SDK_INT < 23) {
            doFindByName(params);
        }
    }

    /**
     * Runs a prefix search on the primary sort key, then for each matching contact reads each
     * field group through NativeContacts.
     */
    private void doFindByName(final JSONObject params) {
        String name = params.getString("name");

        //用来保存查询到的人信息的集合

        ArrayList<String> contactList = new ArrayList<>(1);
        // The name is bound as an argument with a trailing %, so "Li" matches any sort key that
        // starts with Li, and a null name becomes "null%"; rows are sorted by display name using
        // localized collation.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " like ?", new String[]{name + "%"}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        //移动到第一条

        cursor.moveToFirst();

        cursor.getCount();//获得联系人总数

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and the callback gets "[[]]".
        while (!cursor.isAfterLast()) {//遍历每个联系人
            Contact obj = new Contact();

            int id = cursor.getInt(cursor
                .getColumnIndex(ContactsContract.Contacts._ID));

            //1.取联系人电话

            if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {//联系人有电话
                // Phones are fetched only when HAS_PHONE_NUMBER is positive; otherwise setPhone is
                // not called for this contact.
                obj.setPhone(contactsTools.getPhoneOfContact(id));
            }
            //2.取联系人email

            obj.setEmail(contactsTools.getEmailOfContact(id));
            //3.获取名字

            String[] names = contactsTools.getFirstnameAndLastName(id);
            // The names array is read as first name at index 0 and last name at index 1.
            obj.setFirstName(names[0]);
            obj.setLastName(names[1]);
            //4.获取生日

            obj.setBirthday(contactsTools.getBirthdayOfContact(id));
            //5.获取单位信息

            String[] companys = contactsTools.getOrganizationOfContact(id);
            // The organization array is read in the order company, department, job title, which
            // differs from the column order used in doFinaAll.
            obj.setCompanyName(companys[0]);
            obj.setDepartmentName(companys[1]);
            obj.setJobTitle(companys[2]);
            //6.获取备注信息

            obj.setNote(contactsTools.getNoteOfContact(id));
            //7.获取昵称

            obj.setNickName(contactsTools.getNicknameOfContact(id));

            contactList.add(JSONObject.toJSONString(obj));
            //移动到下一个联系人

            cursor.moveToNext();

        }
        cursor.close();
        String result = contactList.toString();//可以生成一个标准的json格式
        EventManager.callBack(context, params.getString("funcId"), "[" + result + "]");
    }

    public void asyncFindByName(JSONObject params) {
        if (Build.VERSION.SDK_INT < 23) {
            doAsyncFindByName(params);
        }
    }

    private void doAsyncFindByName(final JSONObject params) {
        // The name is read on the calling thread before the worker starts, so the thread only sees
        // the final value.
        final String name = params.getString("name");

        //用来保存查询到的人信息的集合

        final ArrayList<String> contactList = new ArrayList<String>(1);

        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 1 produces a callback; the what 2 failure message and the extra empty
                // message posted below are ignored.
                if (msg.what == 1) {
                    String result = contactList.toString();//可以生成一个标准的json格式
                    EventManager.callBack(context, params.getString("funcId"), "[" + result + "]");

                }
            }
        };
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " like ?", new String[]{name + "%"}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");


                    //移动到第一条

                    cursor.moveToFirst();

                    cursor.getCount();//获得联系人总数

                    while (!cursor.isAfterLast()) {//遍历每个联系人
                        Contact obj = new Contact();

                        int id = cursor.getInt(cursor
                            .getColumnIndex(ContactsContract.Contacts._ID));

                        //1.取联系人电话

                        if (cursor.getInt(cursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {//联系人有电话
                            obj.setPhone(contactsTools.getPhoneOfContact(id));
                        }
                        //2.取联系人email

                        obj.setEmail(contactsTools.getEmailOfContact(id));
                        //3.获取名字

                        String[] names = contactsTools.getFirstnameAndLastName(id);
                        obj.setFirstName(names[0]);
                        obj.setLastName(names[1]);
                        //4.获取生日

                        obj.setBirthday(contactsTools.getBirthdayOfContact(id));
                        //5.获取单位信息

                        String[] companys = contactsTools.getOrganizationOfContact(id);
                        obj.setCompanyName(companys[0]);
                        obj.setDepartmentName(companys[1]);
                        obj.setJobTitle(companys[2]);
                        //6.获取备注信息

                        obj.setNote(contactsTools.getNoteOfContact(id));
                        //7.获取昵称

                        obj.setNickName(contactsTools.getNicknameOfContact(id));

                        contactList.add(JSONObject.toJSONString(obj));
                        //移动到下一个联系人

                        cursor.moveToNext();

                    }
                    cursor.close();
                    // Posted after the cursor is closed, so handleMessage serializes a finished
                    // list.
                    myHandler.sendEmptyMessage(1);
                } catch (Throwable e) {
                    myHandler.sendEmptyMessage(2);
                    Log.e("excuteSql", e.toString());
                }
                // Runs on both the success and the failure path and posts a message with what 0,
                // which handleMessage does not act on.
                Message message = new Message();
                myHandler.sendMessage(message);
            }
        };
        thread.start();
    }

    public void saveContact(JSONObject params) {
        if (Build.VERSION.SDK_INT < 23) {
            doSaveContact(params);
        }
    }

    /**
     * Builds one batch: a raw contact insert first, then data rows that all refer back to it, and
     * applies the batch through the resolver.
     */
    private void doSaveContact(JSONObject param) {
        JSONObject contact = param.getJSONObject("contact");
        String funcId = param.getString("funcId");

        // phone and email are optional objects keyed phone0 and up and email0 and up; the string
        // fields may be null and are still written as data rows.
        JSONObject phone = contact.getJSONObject("phone");
        JSONObject email = contact.getJSONObject("email");
        String nickName = contact.getString("nickName");
        String fristName = contact.getString("firstName");
        String lastName = contact.getString("lastName");
        String note = contact.getString("note");
        String companyName = contact.getString("companyName");
        String departmentName = contact.getString("departmentName");
        String jobTitle = contact.getString("jobTitle");
        String birthday = contact.getString("birthday");

        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Null account name and type create a raw contact not tied to any account; this insert
        // must stay at index 0 because every later back reference points to result 0.
        ContentProviderOperation op = ContentProviderOperation.newInsert(uri).withValue("account_name", null).withValue("account_type", null).build();

        operations.add(op);
        // Later inserts go to the data table; the rows from birthday onward use
        // ContactsContract.Data.CONTENT_URI, the same table.
        uri = Uri.parse("content://com.android.contacts/data");


        // 添加名字

        op = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue("data3", lastName).withValue("data2", fristName).build();

        operations.add(op);
        // 添加电话

        int len;
        // The same type value is written into data2 for every phone and every email row.
        int type = 2;
        if (phone != null) {
            len = phone.size();
            // Loops by count and reads keys phone0 to phone(n-1): a map keyed phone0 and phone2
            // has size 2, so phone1 is read as null and phone2 is never read.
            for (int i = 0; i < len; i++) {
                op = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", phone.getString("phone" + i)).withValue("data2", type).build();
                operations.add(op);
            }
        }
        // 添加Email
        if (email != null) {
            len = email.size();
            for (int i = 0; i < len; i++) {
                op = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/email_v2").withValue("data1", email.getString("email" + i)).withValue("data2", type).build();
                operations.add(op);
            }
        }


        //// 添加生日

        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/contact_event").withValue("data1", birthday).withValue("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY).build();
        // The birthday, organization, nickname and note rows are added even when their values are
        // null.
        operations.add(op);

        ////添加公司

        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/organization")

            .withValue("data1", companyName) // 公司

            .withValue("data6", jobTitle) // 职位

            .withValue("data5", departmentName) // 部门

            .withValue("data2", ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build(); // 工作类型

        operations.add(op);

        ////添加昵称

        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)

            .withValue("mimetype", "vnd.android.cursor.item/nickname").withValue("data1", nickName).build();

        operations.add(op);
        ////添加备注信息

        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)

            .withValue("mimetype", "vnd.android.cursor.item/note").withValue("data1", note).build();

        operations.add(op);
        try {
            // Success and failure are signalled by suffixing funcId with Success or Fail, each
            // with an empty payload.
            resolver.applyBatch("com.android.contacts", operations);
            EventManager.callBack(context, funcId + "Success", "");

        } catch (RemoteException e) {
            // Only RemoteException and OperationApplicationException are caught here; other
            // runtime errors propagate without a Fail callback.
            EventManager.callBack(context, funcId + "Fail", "");
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            EventManager.callBack(context, funcId + "Fail", "");
            e.printStackTrace();
        }


    }
}
