package com.renvinia;

import org.apache.commons.text.StringEscapeUtils;

import java.math.BigDecimal;

/**
 * Builds an XML document as text. Element values and attribute values are escaped for XML 1.0;
 * text passed to append is written as it is, so it must already be XML. Every append method
 * returns the builder, so calls can be chained.
 */
public class XMLStringBuilder {

    private final StringBuilder mBuilder = new StringBuilder();

    public XMLStringBuilder() {
    }

    //--------------------------------------------------------------------------------------------
    // Raw text

    public XMLStringBuilder append(String text) {
        mBuilder.append(text);
        return this;
    }

    public XMLStringBuilder append(int value) {
        mBuilder.append(value);
        return this;
    }

    public XMLStringBuilder append(Object value) {
        mBuilder.append(value);
        return this;
    }

    public XMLStringBuilder appendDeclaration() {
        mBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return this;
    }

    /**
     * The text escaped for XML, without a surrounding element. Null writes nothing.
     */
    public XMLStringBuilder appendEscaped(String text) {
        if (text != null) {
            mBuilder.append(escape(text));
        }
        return this;
    }

    //--------------------------------------------------------------------------------------------
    // Tags

    public XMLStringBuilder appendOpenTag(String tagName) {
        mBuilder.append('<').append(tagName).append('>');
        return this;
    }

    public XMLStringBuilder appendCloseTag(String tagName) {
        mBuilder.append("</").append(tagName).append('>');
        return this;
    }

    /**
     * An open tag with one attribute: {@code <tag name="value">}. A null value is written as "".
     */
    public XMLStringBuilder appendOpenTagWithAttr(String tagName, String attributeName, String attributeValue) {
        mBuilder.append('<').append(tagName).append(' ').append(attributeName).append("=\"");
        if (attributeValue != null) {
            mBuilder.append(escape(attributeValue));
        }
        mBuilder.append("\">");
        return this;
    }

    //--------------------------------------------------------------------------------------------
    // Elements with a value

    /**
     * {@code <tag>value</tag>} with the value escaped. A null value writes the element empty, so
     * the receiver sees the field as cleared.
     */
    public XMLStringBuilder appendWithTagName(String value, String tagName) {
        appendOpenTag(tagName);
        if (value != null) {
            mBuilder.append(escape(value));
        }
        return appendCloseTag(tagName);
    }

    /**
     * {@code <tag name="attributeValue">value</tag>}, both values escaped; a null value writes the
     * element empty.
     */
    public XMLStringBuilder appendWithTagName(String value, String tagName, String attributeName, String attributeValue) {
        appendOpenTagWithAttr(tagName, attributeName, attributeValue);
        if (value != null) {
            mBuilder.append(escape(value));
        }
        return appendCloseTag(tagName);
    }

    public XMLStringBuilder appendWithTagName(int value, String tagName) {
        return appendWithTagName(Integer.toString(value), tagName);
    }

    public XMLStringBuilder appendWithTagName(long value, String tagName) {
        return appendWithTagName(Long.toString(value), tagName);
    }

    public XMLStringBuilder appendWithTagName(double value, String tagName) {
        return appendWithTagName(Double.toString(value), tagName);
    }

    /**
     * The plain decimal, without exponent: 12.50 gives "12.50". Null writes the element empty.
     */
    public XMLStringBuilder appendWithTagName(BigDecimal value, String tagName) {
        return appendWithTagName(value != null ? value.toPlainString() : null, tagName);
    }

    /**
     * {@code <tag boolvalue="1">Yes</tag>} or {@code <tag boolvalue="0">No</tag>}; read back with
     * VTDHelp.boolvalueForTag.
     */
    public XMLStringBuilder appendYesNoWithTagName(boolean value, String tagName) {
        mBuilder.append('<').append(tagName).append(" boolvalue=\"").append(value ? '1' : '0').append("\">");
        mBuilder.append(value ? "Yes" : "No");
        return appendCloseTag(tagName);
    }

    /**
     * {@code <tag>1</tag>} or {@code <tag>0</tag>}; read back with VTDHelp.boolForTag.
     */
    public XMLStringBuilder appendOneZeroWithTagName(boolean value, String tagName) {
        return appendWithTagName(value ? "1" : "0", tagName);
    }

    /**
     * A Unix timestamp in seconds as the element text; read back with VTDHelp.parseUnixEpoch.
     */
    public XMLStringBuilder appendUnixEpoch(long secondsSince1970, String tagName) {
        return appendWithTagName(secondsSince1970, tagName);
    }

    /**
     * The date parts and the localized text, as CLZStringUtils.localizedDateToXML writes them.
     * An unset date (year 0 or less) writes nothing.
     */
    public XMLStringBuilder appendDateForTemplateXml(int year, int month, int day, String tagName) {
        mBuilder.append(CLZStringUtils.localizedDateToXML(year, month, day, true, tagName));
        return this;
    }

    //--------------------------------------------------------------------------------------------

    public int length() {
        return mBuilder.length();
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }

    static String escape(String text) {
        return StringEscapeUtils.escapeXml10(text);
    }
}
