/*
 * Specialises LoanV2Base to loans of a Book to a LoanerV2, stored in collectible and loaner
 * columns. While a cloud XML loan is being read, parseCloudLoaner takes the loaner's display name
 * at the given bookmark, finds or creates the matching LoanerV2, lets it parse its own details,
 * and moves the navigator back to the bookmark.
 */
package com.renvinia.android.entity;

import com.renvinia.android.database.Database;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.field.DatabaseField;
import com.ximpleware.BookMark;
import com.ximpleware.VTDNav;

public class LoanV2 extends LoanV2Base<Book, LoanerV2>
{
    @DatabaseField(columnName = "collectible", foreign = true)
    protected Book mCollectible;

    /**
     * The column name comes from Loaner.TABLE_NAME, so it is loaner.
     */
    @DatabaseField(columnName = Loaner.TABLE_NAME, foreign = true, foreignAutoRefresh = true)
    protected LoanerV2 mLoanerV2;

    public LoanV2()
    {
    }

    public Book getCollectible()
    {
        return mCollectible;
    }

    public void setCollectible(Book book)
    {
        mCollectible = book;
    }

    public LoanerV2 getLoaner()
    {
        return mLoanerV2;
    }

    public void setLoaner(LoanerV2 loaner)
    {
        mLoanerV2 = loaner;
    }

    @Override
    public LoanerV2 parseCloudLoaner(BookMark bookmark, Database database)
    {
        VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookmark);
        String loanerDisplayname = VTDHelp.textForTag(vn, "displayname");

        // When no loaner comes back, null is returned and the loaner's own parsing is skipped.
        LoanerV2 loaner = LoanerV2.getOrInsertLoaner(database, loanerDisplayname);
        if (loaner != null) {
            loaner.parseConnectLoaner(bookmark, database);
        }

        // Moves the XML navigator back to the bookmarked element, so the caller's next reads start
        // from where they started and not from wherever the loaner parsing moved the cursor.
        bookmark.setCursorPosition();
        return loaner;
    }
}
