/*
 * A deprecated ORMLite record of a book loan. It holds the book, the loaner, and three dates
 * (loaned, due and returned), each stored as separate day, month and year int columns.
 * toTemplateXML writes the loaner's name and the loan and due dates; the return date is stored but
 * not exported.
 */
package com.renvinia.android.entity;

import com.renvinia.CLZStringUtils;
import com.renvinia.XMLStringBuilder;
import com.j256.ormlite.field.DatabaseField;

@Deprecated
public class Loan
{
    private static final String LOG = Loan.class.getName();

    @DatabaseField(generatedId = true)
    protected int id;

    /**
     * As a foreign field without auto-refresh, only the book's id is filled in when a Loan is
     * read.
     */
    @DatabaseField(foreign = true)
    protected Book book;

    /**
     * foreignAutoRefresh loads the full loaner row when a Loan is queried, so loaner.displayName
     * is available to toTemplateXML.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected Loaner loaner;

    /**
     * Each date is a day, month and year triple; unset parts stay at the int default 0.
     */
    @DatabaseField
    protected int loanDateDay;
    @DatabaseField
    protected int loanDateMonth;
    @DatabaseField
    protected int loanDateYear;

    @DatabaseField
    protected int loanDueDateDay;
    @DatabaseField
    protected int loanDueDateMonth;
    @DatabaseField
    protected int loanDueDateYear;

    @DatabaseField
    protected int loanReturnDay;
    @DatabaseField
    protected int loanReturnMonth;
    @DatabaseField
    protected int loanReturnYear;
    
    public Loan()
    {
    }
    
    public Book getBook()
    {
        return book;
    }

    public int getLoanDateDay()
    {
        return loanDateDay;
    }

    public int getLoanDateMonth()
    {
        return loanDateMonth;
    }

    public int getLoanDateYear()
    {
        return loanDateYear;
    }

    public int getLoanDueDateDay()
    {
        return loanDueDateDay;
    }

    public int getLoanDueDateMonth()
    {
        return loanDueDateMonth;
    }

    public int getLoanDueDateYear()
    {
        return loanDueDateYear;
    }

    public int getLoanReturnDay()
    {
        return loanReturnDay;
    }

    public int getLoanReturnMonth()
    {
        return loanReturnMonth;
    }

    public int getLoanReturnYear()
    {
        return loanReturnYear;
    }

    public Loaner getLoaner()
    {
        return loaner;
    }

    public void setBook(Book book)
    {
        this.book = book;
    }

    public void setLoanDateDay(int loanDateDay)
    {
        this.loanDateDay = loanDateDay;
    }

    public void setLoanDateMonth(int loanDateMonth)
    {
        this.loanDateMonth = loanDateMonth;
    }

    public void setLoanDateYear(int loanDateYear)
    {
        this.loanDateYear = loanDateYear;
    }

    public void setLoanDueDateDay(int loanDueDateDay)
    {
        this.loanDueDateDay = loanDueDateDay;
    }

    public void setLoanDueDateMonth(int loanDueDateMonth)
    {
        this.loanDueDateMonth = loanDueDateMonth;
    }

    public void setLoanDueDateYear(int loanDueDateYear)
    {
        this.loanDueDateYear = loanDueDateYear;
    }

    public void setLoanReturnDay(int loanReturnDay)
    {
        this.loanReturnDay = loanReturnDay;
    }

    public void setLoanReturnMonth(int loanReturnMonth)
    {
        this.loanReturnMonth = loanReturnMonth;
    }

    public void setLoanReturnYear(int loanReturnYear)
    {
        this.loanReturnYear = loanReturnYear;
    }

    public void setLoaner(Loaner loaner)
    {
        this.loaner = loaner;
    }

    /**
     * The outer tag is always written, even when the loaner and both dates are missing and the
     * element ends up empty.
     */
    public XMLStringBuilder toTemplateXML(XMLStringBuilder xmlSB, String xmlTagName)
    {
        xmlSB.append("<").append(xmlTagName).append(">");

        // No loanedto element is written for a null loaner or one with a blank display name.
        if (loaner != null) {
            if (loaner.displayName != null && loaner.displayName.length() > 0) {
                xmlSB.appendOpenTag("loanedto");
                xmlSB.appendWithTagName(loaner.displayName, "displayname");
                xmlSB.appendCloseTag("loanedto");
            }
        }

        // A date element is written only when localizedDate returns a non-empty string, so a date
        // it cannot format is left out instead of producing an empty <date>.
        String loanDateString = CLZStringUtils.localizedDate(loanDateYear, loanDateMonth, loanDateDay, false);

        if (loanDateString.length() > 0) {
            xmlSB.append("<loandate><date>");
            xmlSB.append(loanDateString);
            xmlSB.append("</date></loandate>");
        }

        // The due date follows the same rule as the loan date; loanReturnDay, loanReturnMonth and
        // loanReturnYear are never written.
        String dueDateString = CLZStringUtils.localizedDate(loanDueDateYear, loanDueDateMonth, loanDueDateDay, false);

        if (dueDateString.length() > 0) {
            xmlSB.append("<duedate><date>");
            xmlSB.append(dueDateString);
            xmlSB.append("</date></duedate>");
        }

        xmlSB.append("</").append(xmlTagName).append(">");

        return xmlSB;
    }
}
