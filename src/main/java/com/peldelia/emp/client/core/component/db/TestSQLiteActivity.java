/*
 * Activity that opens a database named "test_db" through DatabaseHelper and edits a student table
 * with name, age and home columns. Four click handlers add, delete, update and look up rows by the
 * name field, and all but the lookup call showData afterwards. showData rewrites the content view
 * from a full table query and clears the three input fields.
 */
package com.peldelia.emp.client.core.component.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.R;

public class TestSQLiteActivity extends Activity {
	private TextView content;
	private EditText name;
	private EditText age;
	private EditText nativeplace;
	private SQLiteDatabase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.peldelia.emp.client.core.R.layout.activity_main);

		DatabaseHelper helper = new DatabaseHelper(this, "test_db");
		// getReadableDatabase hands back the same writable database as getWritableDatabase unless
		// the disk forbids writing, so the inserts below use it.
		db = helper.getReadableDatabase();

		showData();

		Button btnAdd = new Button(this);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				// A blank age is stored as 0; otherwise the text is parsed, e.g. "25" gives 25,
				// and non-numeric text throws NumberFormatException.
				int iAge = 0;
				if (!age.getText().toString().equals("")) {
					iAge = Integer.parseInt(age.getText().toString());
				}
				values.put("name", name.getText().toString());
				values.put("age", iAge);
				values.put("home", nativeplace.getText().toString());
				db.insert("student", null, values);
				showData();// 表格内容显示一下
			}
		});

		Button btnDelete = new Button(this);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] args = { name.getText().toString() };
				// Deletes every row whose name equals the field text.
				db.delete("student", "name=?", args);
				showData();
			}
		});

		Button btnUpdate = new Button(this);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				int iAge = 0;
				if (!age.getText().toString().equals("")) {
					iAge = Integer.parseInt(age.getText().toString());
				}
				values.put("name", name.getText().toString());
				values.put("age", iAge);
				values.put("home", nativeplace.getText().toString());
				 // Rows are matched by the current name, so the name itself stays the same and
				 // every row sharing it gets the new age and home.
				 db.update("student", values, "name=?", new
						 String[]{name.getText().toString()});
				showData();
			}
		});

		Button btnQuery = new Button(this);
		btnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cursor cur = db.query("student", new String[] { "name", "age",
						"home" }, "name=?", new String[] { name.getText()
						.toString() }, null, null, null);
				// Only the first matching row is copied into the fields.
				if (cur != null && cur.moveToFirst()) {
					String n = cur.getString(0);
					String a = cur.getString(1);
					String h = cur.getString(2);
					name.setText(n);
					age.setText(a);
					nativeplace.setText(h);
				}
			}
		});
	}

	public void showData() {
		// setText resets the view before the rows are appended.
		content.setText("数据库内容：\n");
		content.append("姓名\t\t年龄\t\t籍贯\n");
		Cursor cur = db.query("student", new String[] { "name", "age", "home" },
				null, null, null, null, null);
		int num = cur.getCount();
		// A do-while fits because moveToFirst has already placed the cursor on the first row.
		if (cur != null && num > 0 && cur.moveToFirst()) {
			do {
				String n = cur.getString(0);
				String a = cur.getString(1);
				String h = cur.getString(2);
				content.append(n + "\t\t" + a + "\t\t" + h + "\n");
			} while (cur.moveToNext());
		}
		// The inputs are cleared after each redraw, so a following add or update reads only newly
		// typed text.
		name.setText("");
		age.setText("");
		nativeplace.setText("");
	}


}
