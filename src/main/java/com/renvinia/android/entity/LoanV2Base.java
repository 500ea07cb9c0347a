package com.renvinia.android.entity;

import com.renvinia.CLZStringUtils;
import com.renvinia.XMLStringBuilder;
import com.renvinia.android.database.Database;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.field.DatabaseField;
import com.ximpleware.BookMark;
import com.ximpleware.VTDNav;

import java.util.Comparator;
import java.util.List;

/**
 * A loan of collectible C to loaner L. Dates are kept as separate day, month and year ints, and
 * an unset part stays 0; a loan is open while its return date is unset. The rank orders the loans
 * of one collectible.
 */
public abstract class LoanV2Base<C extends Collectible, L extends LookUpItem>
{
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_RANK = "rank";
    public static final String COLUMN_NAME_NOTES = "notes";
    public static final String COLUMN_NAME_LOAN_DATE_YEAR = "loanDateYear";
    public static final String COLUMN_NAME_LOAN_DATE_MONTH = "loanDateMonth";
    public static final String COLUMN_NAME_LOAN_DATE_DAY = "loanDateDay";
    public static final String COLUMN_NAME_DUE_DATE_YEAR = "dueDateYear";
    public static final String COLUMN_NAME_DUE_DATE_MONTH = "dueDateMonth";
    public static final String COLUMN_NAME_DUE_DATE_DAY = "dueDateDay";
    public static final String COLUMN_NAME_RETURN_DATE_YEAR = "returnDateYear";
    public static final String COLUMN_NAME_RETURN_DATE_MONTH = "returnDateMonth";
    public static final String COLUMN_NAME_RETURN_DATE_DAY = "returnDateDay";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_RANK)
    protected int mRank;

    @DatabaseField(columnName = COLUMN_NAME_NOTES)
    protected String mNotes;

    @DatabaseField(columnName = COLUMN_NAME_LOAN_DATE_YEAR)
    protected int mLoanDateYear;
    @DatabaseField(columnName = COLUMN_NAME_LOAN_DATE_MONTH)
    protected int mLoanDateMonth;
    @DatabaseField(columnName = COLUMN_NAME_LOAN_DATE_DAY)
    protected int mLoanDateDay;

    @DatabaseField(columnName = COLUMN_NAME_DUE_DATE_YEAR)
    protected int mDueDateYear;
    @DatabaseField(columnName = COLUMN_NAME_DUE_DATE_MONTH)
    protected int mDueDateMonth;
    @DatabaseField(columnName = COLUMN_NAME_DUE_DATE_DAY)
    protected int mDueDateDay;

    @DatabaseField(columnName = COLUMN_NAME_RETURN_DATE_YEAR)
    protected int mReturnDateYear;
    @DatabaseField(columnName = COLUMN_NAME_RETURN_DATE_MONTH)
    protected int mReturnDateMonth;
    @DatabaseField(columnName = COLUMN_NAME_RETURN_DATE_DAY)
    protected int mReturnDateDay;

    public abstract L getLoaner();

    public abstract void setLoaner(L loaner);

    /**
     * Finds or inserts the loaner described by the loaner element at the bookmark.
     */
    public abstract L parseCloudLoaner(BookMark bookmark, Database database);

    public int getId()
    {
        return id;
    }

    public int getRank()
    {
        return mRank;
    }

    public void setRank(int rank)
    {
        mRank = rank;
    }

    /**
     * Any set part of the return date counts, so only a loan whose return year, month and day are
     * all 0 is open.
     */
    public boolean hasReturnDate()
    {
        return mReturnDateYear != 0 || mReturnDateMonth != 0 || mReturnDateDay != 0;
    }

    /**
     * Fills this loan from the loan element at the bookmark: its rank, dates, notes and loaner.
     * Parts missing from the XML become 0 or null. The navigator is put back on the element.
     */
    public void parseCloudLoan(BookMark bookmark, Database database)
    {
        VTDNav vn = VTDHelp.getNavigatorAtBookMark(bookmark);

        mRank = VTDHelp.intForTag(vn, "rank");
        mNotes = VTDHelp.textForTag(vn, "notes");

        VTDHelp.ParsedDate loanDate = VTDHelp.parseConnectSyncDateForTag(vn, "loandate");
        mLoanDateYear = loanDate.getYearInt();
        mLoanDateMonth = loanDate.getMonthInt();
        mLoanDateDay = loanDate.getDayInt();

        VTDHelp.ParsedDate dueDate = VTDHelp.parseConnectSyncDateForTag(vn, "duedate");
        mDueDateYear = dueDate.getYearInt();
        mDueDateMonth = dueDate.getMonthInt();
        mDueDateDay = dueDate.getDayInt();

        VTDHelp.ParsedDate returnDate = VTDHelp.parseConnectSyncDateForTag(vn, "returndate");
        mReturnDateYear = returnDate.getYearInt();
        mReturnDateMonth = returnDate.getMonthInt();
        mReturnDateDay = returnDate.getDayInt();

        // Without a loaner element the loan keeps no loaner.
        if (VTDHelp.toFC(vn, "loaner")) {
            setLoaner(parseCloudLoaner(new BookMark(vn), database));
        }
        else {
            setLoaner(null);
        }
        bookmark.setCursorPosition();
    }

    /**
     * Writes one loan element in the form parseCloudLoan reads. The loaner element is left out
     * when there is no loaner or it has no display name.
     */
    public XMLStringBuilder exportToCloudXML(XMLStringBuilder xmlSB)
    {
        xmlSB.appendOpenTag("loan");

        L loaner = getLoaner();
        if (loaner != null) {
            loaner.toConnectXMLWithSortName(xmlSB, "loaner");
        }

        xmlSB.append(CLZStringUtils.dateToXML(mLoanDateYear, mLoanDateMonth, mLoanDateDay, "loandate"));
        xmlSB.append(CLZStringUtils.dateToXML(mDueDateYear, mDueDateMonth, mDueDateDay, "duedate"));
        xmlSB.append(CLZStringUtils.dateToXML(mReturnDateYear, mReturnDateMonth, mReturnDateDay, "returndate"));
        xmlSB.appendWithTagName(mNotes, "notes");
        xmlSB.appendWithTagName(mRank, "rank");

        xmlSB.appendCloseTag("loan");

        return xmlSB;
    }

    /**
     * Writes the loan element of the detail template. As in Loan, a date that gives an empty
     * localized string is left out, and so are an empty loaner and empty notes.
     */
    public XMLStringBuilder exportToTemplateXML(XMLStringBuilder xmlSB)
    {
        xmlSB.appendOpenTag("loan");

        L loaner = getLoaner();
        if (loaner != null && loaner.getDisplayName() != null && loaner.getDisplayName().length() > 0) {
            xmlSB.appendOpenTag("loanedto");
            xmlSB.appendWithTagName(loaner.getDisplayName(), "displayname");
            xmlSB.appendCloseTag("loanedto");
        }

        appendTemplateDate(xmlSB, mLoanDateYear, mLoanDateMonth, mLoanDateDay, "loandate");
        appendTemplateDate(xmlSB, mDueDateYear, mDueDateMonth, mDueDateDay, "duedate");
        appendTemplateDate(xmlSB, mReturnDateYear, mReturnDateMonth, mReturnDateDay, "returndate");

        if (mNotes != null && mNotes.length() > 0) {
            xmlSB.appendWithTagName(mNotes, "notes");
        }

        xmlSB.appendCloseTag("loan");

        return xmlSB;
    }

    private static void appendTemplateDate(XMLStringBuilder xmlSB, int year, int month, int day, String tagName)
    {
        String dateString = CLZStringUtils.localizedDate(year, month, day, false);

        if (dateString.length() > 0) {
            xmlSB.append("<").append(tagName).append("><date>");
            xmlSB.append(dateString);
            xmlSB.append("</date></").append(tagName).append(">");
        }
    }

    /**
     * Sorts the loans by rank, keeping the list order for equal ranks, and renumbers them 0, 1, 2
     * and so on, so the ranks of one collectible have no gaps or repeats.
     */
    public static void fixRanks(List<? extends LoanV2Base<?, ?>> loans)
    {
        loans.sort(Comparator.comparingInt(LoanV2Base::getRank));

        for (int i = 0; i < loans.size(); i++) {
            loans.get(i).setRank(i);
        }
    }
}
