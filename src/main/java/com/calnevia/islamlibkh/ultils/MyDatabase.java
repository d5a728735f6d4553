/*
 * Opens the SQLite database book.db at version 1; SQLiteAssetHelper copies it from the app's
 * assets on first use.
 */
package com.calnevia.islamlibkh.ultils;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "book.db";
    private static final int DATABASE_VERSION = 1;

    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
