/*
 * Opens the greenDAO database through DaoMaster.DevOpenHelper and overrides onUpgrade with an
 * empty body, so a schema version increase runs no migration steps.
 */
package com.telririx.xlsxlib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

public class DBOpenHelper extends DaoMaster.DevOpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /** Keeps existing tables and data on upgrade. */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }
}
