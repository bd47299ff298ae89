/*
 * Reads region names from the region table that DatabaseHelper fills, using the query helper it
 * inherits from YwbDBManager.
 */
package com.bralatro.user.db;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads region names by their code.
 */
public class DBManager extends YwbDBManager {

	public DBManager(Context context) {
		super(context);
	}

	/** The region's name, or "" when the code is unknown. */
	public String getAddrName(String code) {
		// code is the table's primary key, so at most one row can match.
		Cursor cursor = findBySelection(DatabaseHelper.TABLE_REGION, new String[] { DatabaseHelper.COLUMN_NAME },
				new String[] { DatabaseHelper.COLUMN_CODE }, new String[] { code }, null, "1");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}
}
