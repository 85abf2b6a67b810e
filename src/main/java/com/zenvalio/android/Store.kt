/*
 * Keeps all records in one SQLite table keyed by (kind, id), with each record's content stored as
 * a JSON string. put overwrites by key, read lists one kind, and remove deletes one row.
 */
package com.zenvalio.android

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import org.json.JSONObject

// ═══════════════════════════════════════════════════════════════
// MARK: - 本地資料庫（SQLite）
// 各類紀錄以 (kind, id) 為鍵，內容以 JSON 字串存於 payload。
// ═══════════════════════════════════════════════════════════════
class Store(context: Context) : SQLiteOpenHelper(context, "zenvalio.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // The composite key lets one id exist under several kinds, and put replaces rows on it.
        db.execSQL("CREATE TABLE records (kind TEXT NOT NULL, id TEXT NOT NULL, payload TEXT NOT NULL, PRIMARY KEY(kind,id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change throws, so the database is never migrated.
        error("Unsupported database migration $oldVersion -> $newVersion")
    }

    /**
     * Rows come back newest rowid first, and one unparseable payload throws and aborts the whole
     * read.
     */
    fun read(kind: String): List<JSONObject> = readableDatabase.query(
        "records", arrayOf("payload"), "kind=?", arrayOf(kind), null, null, "rowid DESC"
    ).use { c ->
        buildList { while (c.moveToNext()) add(JSONObject(c.getString(0))) }
    }

    fun put(kind: String, id: String, payload: JSONObject) {
        val row = ContentValues().apply {
            put("kind", kind)
            put("id", id)
            put("payload", payload.toString())
        }
        // insertWithOnConflict returns -1 on failure, which check turns into an
        // IllegalStateException.
        check(writableDatabase.insertWithOnConflict(
            "records", null, row, SQLiteDatabase.CONFLICT_REPLACE
        ) != -1L)
    }

    fun remove(kind: String, id: String) {
        writableDatabase.delete("records", "kind=? AND id=?", arrayOf(kind, id))
    }
}
