/*
 * A deprecated ORMLite lookup entity for the loaner table; its TABLE_NAME also names LoanV2's
 * loaner column.
 */
package com.renvinia.android.entity;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Loaner.TABLE_NAME)
@Deprecated
public class Loaner extends LookUpItem
{
    private static final String LOG = Loaner.class.getName();
    public static final String TABLE_NAME = "loaner";
}
