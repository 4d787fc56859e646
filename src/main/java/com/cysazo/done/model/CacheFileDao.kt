/*
 * Wraps an ORMLite Dao taken from the shared DatabaseHelp, so every instance works on the same
 * database, and each method forwards straight to one Dao call.
 */
package com.cysazo.done.model

import android.content.Context

import com.j256.ormlite.dao.Dao

/**
 * Reads and writes the rows of cache_file_info.
 */
class CacheFileDao(context: Context?) {
    private val dao: Dao<CacheFile, Int> = DatabaseHelp.getHelp(context).getDao(CacheFile::class.java)

    fun add(file: CacheFile?) {
        dao.create(file)
    }

    fun update(file: CacheFile?) {
        dao.update(file)
    }

    fun delete(file: CacheFile?) {
        dao.delete(file)
    }

    fun queryForAll(): List<CacheFile>? = dao.queryForAll()

    /**
     * Exact string match on the time column, with no range or prefix matching.
     */
    fun queryForTimeEq(time: String): List<CacheFile>? = dao.queryForEq("time", time)
}
