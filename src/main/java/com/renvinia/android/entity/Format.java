/*
 * A format lookup item whose template XML can also name an icon image, looked up from the display
 * name through FormatIcon.
 */
package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.enums.FormatIcon;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "format")
public class Format extends LookUpItem {
    public static final String TABLE_NAME = "format";

    @Override
    public XMLStringBuilder toTemplateXML(XMLStringBuilder xmlSB, String xmlTagName) {
        // Nothing is written when the display name is null or empty, and the builder is returned
        // unchanged.
        if (displayName != null && displayName.length() > 0) {
            FormatIcon iconEnum = FormatIcon.iconForFormatName(displayName);

            xmlSB.append("<")
                    .append(xmlTagName)
                    .append(">");
            xmlSB.appendWithTagName(displayName, "displayname");

            // When the name maps to UNKNOWN the templateimage element is left out, so the output
            // holds only <displayname>.
            if (iconEnum != FormatIcon.UNKNOWN) {
                xmlSB.appendWithTagName(iconEnum.getTemplateImageName(), "templateimage");
            }

            xmlSB.append("</").append(xmlTagName).append(">");
        }

        return xmlSB;
    }
}
