/*
 * An ORMLite entity for the author table that adds first-name and last-name columns to the
 * inherited LookUpItem data. It writes two XML forms. toTemplateXML writes a person block with
 * display and sort names, and only when a display name exists. exportToCoreSubmitXml always writes
 * the block and adds a fixed dfAuthor role.
 */
package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "author")
public class Author extends LookUpItem
{
    public static final String TABLE_NAME = "author";
    public static final String COLUMN_NAME_FIRST_NAME = "firstName";
    public static final String COLUMN_NAME_LAST_NAME = "lastName";

    /**
     * These name columns are stored and returned by the accessors but are not used by either XML
     * writer, which read the inherited display and sort names.
     */
    @DatabaseField(columnName = COLUMN_NAME_FIRST_NAME)
    private String mFirstName;

    @DatabaseField(columnName = COLUMN_NAME_LAST_NAME)
    private String mLastName;

    public Author()
    {
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public void setFirstName(String firstName)
    {
        mFirstName = firstName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public void setLastName(String lastName)
    {
        mLastName = lastName;
    }

    @Override
    public XMLStringBuilder toTemplateXML(XMLStringBuilder xmlSB, String xmlTagName)
    {
        // A null or empty displayName writes nothing, and the builder is still returned so calls
        // can chain. With tag author the output is
        // <author><person><displayname>…</displayname><sortname>…</sortname></person></author>.
        if (displayName != null && displayName.length() > 0) {

            xmlSB.append("<" + xmlTagName + ">");
            xmlSB.append("<person>");
            xmlSB.appendWithTagName(displayName, "displayname");
            // Reads the inherited sortName field directly, whereas the submit export uses
            // getRawSortName.
            xmlSB.appendWithTagName(sortName, "sortname");
            xmlSB.append("</person>");
            xmlSB.append("</" + xmlTagName + ">");
        }

        return xmlSB;
    }

    @Override
    public XMLStringBuilder exportToCoreSubmitXml(XMLStringBuilder xmlSB, String xmlTagName)
    {

        xmlSB.appendOpenTag(xmlTagName);

        // The role is given twice, as the id attribute and as a separate roleid element, and is
        // written for every author, even one without a display name.
        xmlSB.append("<role id=\"dfAuthor\">Author</role>");
        xmlSB.append("<roleid>dfAuthor</roleid>");

        xmlSB.append("<person>");
        xmlSB.appendWithTagName(getDisplayName(), "displayname");
        xmlSB.appendWithTagName(getRawSortName(), "sortname");
        xmlSB.append("</person>");

        xmlSB.appendCloseTag(xmlTagName);

        return xmlSB;
    }
}
