/*
 * Owns the app's single SQLite database, built once by getInstance on the application context. The
 * first open calls onCreate, which makes the region table and loads it from the addr resource.
 * onUpgrade drops the table and reloads it, so raising DB_VERSION is how changed region data
 * reaches an existing database.
 */
package com.bralatro.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralatro.user.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's one database. It holds the region table, filled from the raw resource addr, whose
 * lines are a six-digit region code and its name.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * These are package-private so DBManager builds its queries from the same names.
	 */
	static final String TABLE_REGION = "region";
	static final String COLUMN_CODE = "code";
	static final String COLUMN_NAME = "name";
	private static final String DB_NAME = "user.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;
	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_REGION + " (" + COLUMN_CODE + " TEXT PRIMARY KEY, " + COLUMN_NAME + " TEXT NOT NULL)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.addr), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splits only at the first run of blanks, so "123456 North Bay" gives code 123456
				// and name North Bay.
				String[] parts = line.trim().split("\\s+", 2);
				// Lines without a name, blank lines included, are skipped.
				if (parts.length == 2) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_CODE, parts[0]);
					values.put(COLUMN_NAME, parts[1]);
					// A duplicate code makes insert return -1 instead of throwing, so the first
					// line with a given code wins.
					db.insert(TABLE_REGION, null, values);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGION);
		onCreate(db);
	}
}
