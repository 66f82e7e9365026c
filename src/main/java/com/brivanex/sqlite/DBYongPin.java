/*
 * SQLite helper for the goods category tree in yongpin.db. On first open, onCreate builds the
 * yongpin_class table and fills it from the bundled text file. When the version changes, onUpgrade
 * drops the table and rebuilds it from the same file. listClass returns the children of one parent
 * ordered by id, and getIsHasChild reads one category's child flag.
 */
package com.brivanex.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivanex.model.MTaobaoke;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地的用品分类库。分类数据随应用带在 assets/yongpin_class.txt（每行 分类ID|名称|父分类ID|是否有子分类），建库时读入。
 */
public class DBYongPin extends SQLiteOpenHelper {
	private Context mContext;

	public DBYongPin(Context context) {
		super(context, "yongpin.db", null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE yongpin_class (ClassID INTEGER PRIMARY KEY, ClassName TEXT, ParentID INTEGER, IsHasChild INTEGER)");
		BufferedReader reader = null;
		try {
			// This runs inside SQLiteOpenHelper's creation transaction, so a RuntimeException here
			// rolls the table back and the next open tries again.
			reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("yongpin_class.txt"), "UTF-8"));
			String sLine;
			while ((sLine = reader.readLine()) != null) {
				// The BOM is stripped so that the first line's id parses. For example,
				// "12|Bottles|3|0" gives ID 12, parent 3 and no children. Lines with fewer than
				// four fields, such as blank lines, are skipped.
				String[] arr = sLine.replace("\uFEFF", "").trim().split("\\|");
				if (arr.length < 4) {
					continue;
				}
				ContentValues values = new ContentValues();
				// A non-numeric field throws NumberFormatException out of onCreate, which aborts
				// creation in the same way an IO error does.
				values.put("ClassID", Integer.parseInt(arr[0].trim()));
				values.put("ClassName", arr[1].trim());
				values.put("ParentID", Integer.parseInt(arr[2].trim()));
				values.put("IsHasChild", Integer.parseInt(arr[3].trim()));
				// insert returns -1 on a conflict instead of throwing, so a duplicate ClassID
				// keeps the first row.
				db.insert("yongpin_class", null, values);
			}
		} catch (IOException e) {
			// 数据文件随应用发布，读不到说明打包有问题
			throw new RuntimeException("读取用品分类数据失败", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change rebuilds the table from the asset.
		db.execSQL("DROP TABLE IF EXISTS yongpin_class");
		onCreate(db);
	}

	/**
	 * 某分类下的子分类
	 */
	public List<MTaobaoke> listClass(int parentId) {
		List<MTaobaoke> list = new ArrayList<MTaobaoke>();
		// The parent id is bound as text, and SQLite's INTEGER column affinity makes the
		// comparison numeric.
		Cursor cursor = getReadableDatabase().query("yongpin_class", new String[] { "ClassID", "ClassName" },
				"ParentID = ?", new String[] { String.valueOf(parentId) }, null, null, "ClassID");
		try {
			while (cursor.moveToNext()) {
				MTaobaoke m = new MTaobaoke();
				m.ClassID = cursor.getInt(0);
				m.ClassName = cursor.getString(1);
				list.add(m);
			}
		} finally {
			cursor.close();
		}
		// An unknown parent gives an empty list, not null.
		return list;
	}

	/**
	 * 分类是否有子分类：1 有，0 没有（分类不存在也是 0）
	 */
	public int getIsHasChild(int classId) {
		int iHasChild = 0;
		Cursor cursor = getReadableDatabase().query("yongpin_class", new String[] { "IsHasChild" },
				"ClassID = ?", new String[] { String.valueOf(classId) }, null, null, null);
		try {
			// Only the first row is read; ClassID is the primary key, so there is at most one.
			if (cursor.moveToFirst()) {
				iHasChild = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return iHasChild;
	}
}
