package com.renvinia.android.entity;

import android.text.TextUtils;

import com.renvinia.android.database.Database;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.table.DatabaseTable;
import com.ximpleware.BookMark;
import com.ximpleware.VTDNav;

import java.sql.SQLException;

/**
 * The person a LoanV2 is lent to, a lookup item of its own table "loanerv2".
 */
@DatabaseTable(tableName = LoanerV2.TABLE_NAME)
public class LoanerV2 extends LookUpItem
{
    public static final String TABLE_NAME = "loanerv2";

    /**
     * Returns the stored loaner with this display name, inserting one if there is none. An empty
     * or null name gives null.
     */
    public static LoanerV2 getOrInsertLoaner(Database database, String displayName)
    {
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }
        return database.getOrInsertLookUpItem(LoanerV2.class, displayName);
    }

    /**
     * Takes the sort name from the loaner element at the bookmark and saves this loaner. A missing
     * sort name clears it. A failed save is only printed.
     */
    public void parseConnectLoaner(BookMark bookMark, Database database)
    {
        VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookMark);
        String sortName = VTDHelp.textForTag(vn, SORT_NAME_FIELD_NAME);

        setDisplayNameAndSortName(displayName, sortName);

        try {
            database.getDaoForClass(LoanerV2.class).update(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
