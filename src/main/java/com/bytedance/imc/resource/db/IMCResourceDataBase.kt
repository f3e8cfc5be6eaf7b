/*
 * Opens the SQLite file through SQLiteOpenHelper and creates the single DynamicResource table when
 * the file is first created. Its writable database is the one the db helper object uses.
 */
package com.bytedance.imc.resource.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class IMCResourceDataBase(
        private val context: Context,
        name: String,
        version: Int
) : SQLiteOpenHelper(context, name, null, version) {
    /**
     * Because resourceId is unique, replace() in the helper swaps out an existing row with the
     * same id.
     */
    private val createDynamicResourceDB = "create table DynamicResource ("
            .plus("resourceId String unique,")
            .plus("adjustType int,")
            .plus("adjustNum int,")
            .plus("assetIdList text,")
            .plus("currentAssetIndexList text")
            .plus(")")

    override fun onCreate(db: SQLiteDatabase?) {
        db?.apply {
            execSQL(createDynamicResourceDB)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

}
