/*
 * Stores DynamicResource records in the DynamicResource table and loads them back into memory. A
 * single writable connection is opened the first time the object is accessed. Writes and the full
 * reload run inside doInTransaction. Rows pass through two mappers that store lists as
 * comma-joined text and the adjust type as an int. If IMCResourceManager.app is null at first
 * access, the connection stays null: every method does nothing, and searchDynamicResource returns
 * null.
 */
package com.bytedance.imc.resource.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.bytedance.imc.resource.impl.IMCResourceManager
import com.bytedance.imc.resource.model.DynamicResource
import com.bytedance.imc.resource.model.adjustType2Value
import com.bytedance.imc.resource.model.value2AdjustType
import com.bytedance.imc.resource.utils.DynamicUtils
import com.bytedance.imc.resource.utils.LogUtils

object IMCResourceDataBaseHelper {

    private var myWriter: SQLiteDatabase? = null

    /**
     * Runs only once, so IMCResourceManager.app must be set before the object is first used;
     * nothing retries opening the connection later.
     */
    init {
        IMCResourceManager.app?.apply {
            val dbHelper = IMCResourceDataBase(baseContext, "Content.db", 1)
            myWriter = dbHelper.writableDatabase
        }
    }

    /**
     * An exception from func is logged and not rethrown. Because setTransactionSuccessful is then
     * skipped, endTransaction rolls back every change func made.
     */
    private fun doInTransaction(db: SQLiteDatabase, func: () -> Unit) {
        db.beginTransactionNonExclusive()
        try {
            func()
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtils.logD("数据库异常: ${e.message}")
        } finally {
            db.endTransaction()
        }
    }

    fun dataBaseClean() {
        myWriter?.let { db ->
            doInTransaction(db) {
                db.execSQL("delete from DynamicResource")
            }
        }
    }

    /**
     * Reads only the first matching row; the unique resourceId column allows at most one.
     */
    fun searchDynamicResource(resourceId: String): DynamicResource? {
        myWriter?.let { db ->
            db.rawQuery("select * from DynamicResource where resourceId = ?", arrayOf(resourceId)).use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor2DynamicResource(cursor)
                }
            }
        }
        return null
    }

    /**
     * Lists are stored comma-joined, so an element containing "," splits into two on read; an
     * empty stored string reads back as an empty list.
     */
    internal fun cursor2DynamicResource(cursor: Cursor): DynamicResource {
        val resourceId = cursor.getString(cursor.getColumnIndex("resourceId"))
        val adjustType = value2AdjustType(cursor.getInt(cursor.getColumnIndex("adjustType")))
        val adjustNum = cursor.getInt(cursor.getColumnIndex("adjustNum"))
        val assetIdList = cursor.getString(cursor.getColumnIndex("assetIdList"))
                .takeIf { it.isNotEmpty() }
                ?.split(",")
                ?.toMutableList() ?: mutableListOf()
        // An empty stored string splits into a single empty token, which the filter drops, giving
        // an empty list. "0,2" gives [0, 2]. A non-numeric token makes toInt throw
        // NumberFormatException.
        val currentAssetIndexList = cursor.getString(cursor.getColumnIndex("currentAssetIndexList"))
                .split(",")
                .filter { it.isNotEmpty() }
                .map { it.toInt() }
                .toMutableList()

        val dynamicResource = DynamicResource()
        dynamicResource.resourceId = resourceId
        dynamicResource.adjustType = adjustType
        dynamicResource.adjustNum = adjustNum
        dynamicResource.assetIdList = assetIdList
        dynamicResource.currentAssetIndexList = currentAssetIndexList
        return dynamicResource
    }

    /**
     * An empty list is written as an empty string, and cursor2DynamicResource reads that back as
     * an empty list.
     */
    internal fun dynamicResource2ContentValues(dynamicResource: DynamicResource): ContentValues {
        val values = ContentValues()
        values.put("resourceId", dynamicResource.resourceId)
        values.put("adjustType", dynamicResource.adjustType.adjustType2Value())
        values.put("adjustNum", dynamicResource.adjustNum)
        values.put("assetIdList", dynamicResource.assetIdList.joinToString(","))
        values.put("currentAssetIndexList", dynamicResource.currentAssetIndexList.joinToString(","))
        return values
    }

    /**
     * Each replace deletes any row with the same resourceId and inserts the new one. The whole
     * batch shares one transaction, so a single failure rolls back every row in it.
     */
    fun replaceDBDynamicResource(dynamicResourceList: Collection<DynamicResource>) {
        myWriter?.let { db ->
            doInTransaction(db) {
                dynamicResourceList.forEach { resource ->
                    db.replace("DynamicResource", null, dynamicResource2ContentValues(resource))
                }
            }
        }
    }

    /**
     * Returns nothing. Each stored row is passed in cursor order to
     * DynamicUtils.updateMemoryDynamicResource with false. A failure stops the remaining rows and
     * is only logged.
     */
    fun getDBDynamicResource() {
        myWriter?.let { db ->
            doInTransaction(db) {
                db.rawQuery("select * from DynamicResource", arrayOf()).use {
                    if (it.moveToFirst()) {
                        do {
                            val dynamicResource = cursor2DynamicResource(it)
                            DynamicUtils.updateMemoryDynamicResource(dynamicResource, false)
                        } while (it.moveToNext())
                    }
                }
            }
        }
    }

}
