/*
 * Wraps one writable SQLite database, taken from the shared DatabaseHelper instance, behind
 * protected insert, delete, update and query helpers for subclasses and same-package callers. The
 * constructor is package-private. The array-based update and query helpers turn column names into
 * a "key = ? AND ..." clause and bind the values as arguments, so the keys and values must line up
 * by index. The public transaction methods pass straight through to the database, and close only
 * acts on a database that is still open.
 */
package com.bralatro.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class YwbDBManager {
	private SQLiteDatabase db;

	YwbDBManager(Context mContext) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
		db = dbHelper.getWritableDatabase();
		// SQLite enables foreign keys per connection, so this must run on every opened connection
		// or constraints and cascades are not enforced.
		db.execSQL("PRAGMA foreign_keys=ON"); // 开启外键支持
	}

	protected long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}
	/**
	 * The clause is built as text from the int, e.g. delete("t", "id", 5) runs "id=5"; returns the
	 * number of rows removed.
	 */
	protected int delete(String table, String key, int value) {
		return db.delete(table, key + "=" + value, null);
	}
	protected int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
	/**
	 * whereValues binds to the generated placeholders in order, e.g. keys {"a","b"} with values
	 * {"1","2"} gives "a = ? AND b = ?".
	 */
	protected int update(String table, ContentValues values, String[] whereKeys, String[] whereValues) {
		String whereClause = generaterSelectionClause(whereKeys);
		return db.update(table, values, whereClause, whereValues);
	}
	protected Cursor findById(String table, String[] columns, String idColumn, int id) {
		return db.query(table, columns, idColumn+"="+id, null, null, null, null);
	}
	protected Cursor findAll(String table, String[] cols, String orderBy) {
		return db.query(table, cols, null, null, null, null, orderBy);
	}
	protected Cursor findBySelection(String table, String[] columns, String selection, String orderBy) {
		return db.query(table, columns, selection, null, null, null, orderBy);
	}
	/**
	 * Passes distinct=true, so duplicate result rows are dropped; limit is a SQL LIMIT string such
	 * as "10".
	 */
	protected Cursor findBySelection(String table, String[] queryColums, String[] whereKeys, String[] whereValues, String orderBy, String limit) {
		String selection = generaterSelectionClause(whereKeys);
		return db.query(true, table, queryColums, selection, whereValues, null, null, orderBy, limit);
	}
	protected void execSQL(String sql) {
		db.execSQL(sql);
	}
	protected void execSQL(String sql, String[] args) {
		db.execSQL(sql, args);
	}
	/**
	 * Callers pair this with setTransactionSuccessful and then endTransaction, usually in finally;
	 * ending without marking success rolls back.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	public void endTransaction() {
		db.endTransaction();
	}
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	/**
	 * An empty array yields "", which Android treats as no WHERE clause, so every row matches; a
	 * null array throws.
	 */
	private String generaterSelectionClause(String[] whereKeys) {
		StringBuilder selection = new StringBuilder();
		for (int i = 0; i < whereKeys.length; i++) {
			selection.append(whereKeys[i]);
			selection.append(" = ?");
			if (i != whereKeys.length - 1) {
				selection.append(" AND ");
			}
		}
		return selection.toString();
	}
}
