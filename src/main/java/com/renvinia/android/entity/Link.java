/*
 * A web link attached to a book, with URL, description, sort order and a foreign book reference as
 * ORMLite columns. copyFrom copies a link's content onto another Link, and exportToTemplateXml
 * writes a list of links into the template XML.
 */
package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

public class Link
{
    public static final String TABLE_NAME = "link";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_ORDER = "order";
    public static final String COLUMN_NAME_BOOK = "book_id";

    /**
     * ORMLite fills this key when the row is created; before that it holds the int default 0.
     */
    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField(columnName = COLUMN_NAME_URL)
    private String mUrl;

    @DatabaseField(columnName = COLUMN_NAME_DESCRIPTION)
    private String mDescription;

    @DatabaseField(columnName = COLUMN_NAME_ORDER)
    private int mOrder;

    /**
     * A foreign column stores the book's id in book_id.
     */
    @DatabaseField(columnName = COLUMN_NAME_BOOK, foreign = true)
    private Book mBook;

    public Link()
    {
    }

    public int getId()
    {
        return id;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String url)
    {
        mUrl = url;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public void setOrder(int order)
    {
        mOrder = order;
    }

    public void setBook(Book book)
    {
        mBook = book;
    }

    /**
     * Copies URL, description and order, but neither id nor book, so the copy keeps its own row
     * identity and owner; call setBook to attach it.
     */
    public void copyFrom(Link itemToCopyFrom)
    {
        setUrl(itemToCopyFrom.getUrl());
        setDescription(itemToCopyFrom.getDescription());

        setOrder(itemToCopyFrom.mOrder);
    }

    /**
     * An empty list still writes the links open and close tags with nothing between them.
     */
    static public void exportToTemplateXml(XMLStringBuilder xmlSB, List<Link> list)
    {
        xmlSB.appendOpenTag("links");

        for (Link link : list) {
            xmlSB.appendOpenTag("link");
            xmlSB.appendWithTagName(link.getDescription(), "description");
            xmlSB.appendWithTagName(link.getUrl(), "url");
            // Every link gets the fixed urltype value URL, whatever its address.
            xmlSB.appendWithTagName("URL", "urltype");
            xmlSB.appendCloseTag("link");
        }

        xmlSB.appendCloseTag("links");
    }
}
