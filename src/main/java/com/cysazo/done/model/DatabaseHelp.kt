package com.cysazo.done.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * The app's database; it holds the cache_file_info table of CacheFile.
 */
class DatabaseHelp(context: Context?) : OrmLiteSqliteOpenHelper(context, "done.db", null, 1) {
    /**
     * Runs only when done.db does not exist yet.
     */
    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTableIfNotExists(connectionSource, CacheFile::class.java)
    }

    /**
     * Nothing is done here, so raising the version above 1 leaves the existing cache_file_info
     * columns as they are.
     */
    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private var help: DatabaseHelp? = null

        /**
         * One helper is shared by the whole app, made on the first call.
         */
        @Synchronized
        fun getHelp(context: Context?): DatabaseHelp {
            if (help == null) {
                // The application context is kept, so the shared helper holds no Activity. A null
                // context is passed on as null.
                help = DatabaseHelp(context?.applicationContext)
            }
            return help!!
        }
    }
}
