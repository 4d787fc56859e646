/*
 * ORMLite maps each annotated field to a column of cache_file_info and fills the private fields
 * back in when rows are read. Other code reaches the fields only through these getters and
 * setters.
 */
package com.cysazo.done.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored record: a day's tap count, a translation or a picture, told apart by type.
 */
@DatabaseTable(tableName = "cache_file_info")
public class CacheFile {
    /**
     * generatedId means the database assigns id on insert, so there is no setter, and a new
     * object's id stays 0 until CacheFileDao.add stores it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String result;
    @DatabaseField
    private String filePath;
    /**
     * Kept as a string: CacheFileDao.queryForTimeEq matches it exactly, HomeTest finds today's
     * rows with a yyyy-MM-dd value, and MineTest expects 19 characters for a picture record.
     */
    @DatabaseField
    private String time;
    @DatabaseField
    private int type;
    @DatabaseField
    private int count;

    public int getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getResult() { return result; }

    public void setResult(String result) { this.result = result; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }
}
