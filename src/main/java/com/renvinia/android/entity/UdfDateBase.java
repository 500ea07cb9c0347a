/*
 * Holds a date value of a user defined field for one collectible as three int columns, year, month
 * and day, next to the ids from UdfCollectibleValueBase; subclasses name the table.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * The date value of one user defined field for one collectible, as separate year, month and day
 * ints.
 */
public abstract class UdfDateBase extends UdfCollectibleValueBase {
    public static final String COLUMN_NAME_YEAR = "year";
    public static final String COLUMN_NAME_MONTH = "month";
    public static final String COLUMN_NAME_DAY = "day";

    /**
     * Each part is a plain int, so one never set reads back as 0, and the setters store whatever
     * value they get.
     */
    @DatabaseField(columnName = COLUMN_NAME_YEAR)
    protected int year;

    @DatabaseField(columnName = COLUMN_NAME_MONTH)
    protected int month;

    @DatabaseField(columnName = COLUMN_NAME_DAY)
    protected int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
