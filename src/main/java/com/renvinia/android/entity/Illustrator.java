/*
 * An ORMLite entity for the illustrator table; all columns and behaviour come from LookUpItem.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "illustrator")
public class Illustrator extends LookUpItem {
    public static final String TABLE_NAME = "illustrator";}
