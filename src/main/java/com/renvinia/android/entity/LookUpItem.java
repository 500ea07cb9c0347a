/*
 * Models a named lookup value (an id, a display name, an optional sort name and normalized copies
 * of both) that ORMLite stores, with each subclass supplying its own table. Names should be
 * changed through setDisplayNameAndSortName, which clears the cached sort key and regenerates the
 * normalized columns; loadFromXML fills the raw fields only, so callers call
 * generateNormalizedDisplayNameAndSortName afterwards when the normalized columns are needed.
 * Ordering uses a lazily cached sort key compared alphanumerically. Static helpers write single
 * items or lists into an XMLStringBuilder in connect, core-submit and template formats, and each
 * format treats null items and lists differently.
 */
package com.renvinia.android.entity;

import android.text.TextUtils;

import com.renvinia.AlphaNumComparator;
import com.renvinia.CLZStringUtils;
import com.renvinia.XMLStringBuilder;
import com.renvinia.android.lookupitempicker.ILookupItem;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.VTDHelp;
import com.j256.ormlite.field.DatabaseField;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class LookUpItem implements Comparable<LookUpItem>, ILookupItem {
    private static final String LOG = LookUpItem.class.getName();
    /**
     * One comparator shared by every instance; compareTo is the only user here.
     */
    private final static AlphaNumComparator mAlphaNumComparator = new AlphaNumComparator();

    /**
     * These column names double as the XML child tag names read in loadFromXML and written by the
     * export methods.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String DISPLAY_NAME_FIELD_NAME = "displayname";
    public static final String SORT_NAME_FIELD_NAME = "sortname";
    public static final String NORMALIZED_DISPLAY_NAME_FIELD_NAME = "normalizedDisplayname";
    public static final String NORMALIZED_SORT_NAME_FIELD_NAME = "normalizedSortname";

    /**
     * Primary key; kept as an Integer so it can be unset, which getId, equals and hashCode each
     * handle differently.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    protected Integer id;

    @DatabaseField(columnName = DISPLAY_NAME_FIELD_NAME, index = true)
    protected String displayName;

    @DatabaseField(columnName = SORT_NAME_FIELD_NAME, index = true)
    protected String sortName;

    /**
     * Filled only by generateNormalizedDisplayNameAndSortName, not by loadFromXML or direct field
     * writes.
     */
    @DatabaseField(columnName = NORMALIZED_DISPLAY_NAME_FIELD_NAME)
    protected String normalizedDisplayName;

    @DatabaseField(columnName = NORMALIZED_SORT_NAME_FIELD_NAME)
    protected String normalizedSortName;

    /**
     * Lazily computed key for getGeneratedSortName; setDisplayNameAndSortName nulls it so it is
     * rebuilt from the new names.
     */
    @Deprecated
    private String mCachedSortName;

    /**
     * ORMLite creates rows through this no-argument constructor, so subclasses must keep one.
     */
    public LookUpItem() {
    }

    /**
     * When sortName is null or empty the normalized sort name reuses the normalized display name,
     * e.g. displayName "The Hobbit" with sortName "" gives both columns the normalized form of
     * "The Hobbit".
     */
    public void generateNormalizedDisplayNameAndSortName() {
        normalizedDisplayName = CLZStringUtils.normalizeForSearchingAndSortingNotNull(displayName);
        if (TextUtils.isEmpty(sortName)) {
            normalizedSortName = normalizedDisplayName;
        }
        else {
            normalizedSortName = CLZStringUtils.normalizeForSearchingAndSortingNotNull(sortName);
        }
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getGeneratedSortName() {
        // An empty cache counts as unset, so an item with both names empty recomputes "" on every
        // call; sortName takes priority over displayName.
        if (TextUtils.isEmpty(mCachedSortName)) {
            if (!TextUtils.isEmpty(sortName)) {
                mCachedSortName = CLZStringUtils.normalizeForSorting(sortName);
            }
            else if (!TextUtils.isEmpty(displayName)) {
                mCachedSortName = CLZStringUtils.normalizeForSorting(displayName);
            }
            else {
                mCachedSortName = "";
            }

        }
        return mCachedSortName;
    }

    //override in subclasses if needed
    public void prepareForDelete(FilePathHelper filePathHelper) {
    }

    /**
     * Orders by the generated sort keys only, so two items with different ids but equal keys
     * compare as 0; calling it fills the cache on both items.
     */
    @Override
    public int compareTo(LookUpItem another) {
        return mAlphaNumComparator.compare(getGeneratedSortName(), another.getGeneratedSortName());
    }

    /**
     * Unboxing throws NullPointerException when id has never been set.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getNormalizedDisplayName() {
        return normalizedDisplayName;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getRawSortName() {
        return sortName;
    }

    @Override
    public void setDisplayNameAndSortName(String displayName, String sortName) {
        this.displayName = displayName;
        this.sortName = sortName;
        // Cleared before regenerating so the next getGeneratedSortName call uses the new names
        // instead of the old key.
        mCachedSortName = null;
        generateNormalizedDisplayNameAndSortName();
    }

    /**
     * Lets callers read a name from an optional reference without their own null check.
     */
    public static String safeGetDisplayName(LookUpItem lookUpItem) {
        if (lookUpItem != null) {
            return lookUpItem.getDisplayName();
        }
        return null;
    }

    public static String safeGetSortName(LookUpItem lookUpItem) {
        if (lookUpItem != null) {
            return lookUpItem.getGeneratedSortName();
        }
        return null;
    }

    /**
     * Reads the id, displayname and sortname children of the bookmarked element. A missing child
     * or one with no text leaves that field unchanged. A non-numeric id makes parseInt throw
     * NumberFormatException; a navigation error is printed and leaves the remaining fields
     * unchanged.
     */
    public void loadFromXML(BookMark bookMark) {
        // The navigator starts at the bookmarked element, whose children hold the fields.
        VTDNav vtdNav = VTDHelp.getNavigatorAtBookMark(bookMark);

        try {
            if (vtdNav.toElement(VTDNav.FIRST_CHILD, ID_FIELD_NAME)) {
                int textIndex = vtdNav.getText();
                if (textIndex != -1) {
                    id = Integer.parseInt(vtdNav.toString(textIndex));
                }
            }
            // Returns the cursor to the bookmarked element so the next FIRST_CHILD search looks
            // among its children instead of inside the id element.
            bookMark.setCursorPosition();

            if (vtdNav.toElement(VTDNav.FIRST_CHILD, DISPLAY_NAME_FIELD_NAME)) {
                int textIndex = vtdNav.getText();
                if (textIndex != -1) {
                    String rawDisplayName = vtdNav.toString(textIndex);
                    // Turns XML entities back into characters, e.g. "Tom &amp; Jerry" becomes "Tom
                    // & Jerry".
                    displayName = StringEscapeUtils.UNESCAPE_XML.translate(rawDisplayName);
                }
            }
            bookMark.setCursorPosition();

            if (vtdNav.toElement(VTDNav.FIRST_CHILD, SORT_NAME_FIELD_NAME)) {
                int textIndex = vtdNav.getText();
                if (textIndex != -1) {
                    String rawSortName = vtdNav.toString(textIndex);
                    sortName = StringEscapeUtils.UNESCAPE_XML.translate(rawSortName);
                }
            }
        } catch (NavException e) {
            // Any fields after the failing step keep their previous values.
            e.printStackTrace();
        }
    }

    /**
     * Unlike the connect and template exports, this writes the wrapper and both child tags even
     * when the names are empty.
     */
    public XMLStringBuilder exportToCoreSubmitXml(XMLStringBuilder builder, String tagName) {
        builder.appendOpenTag(tagName);
        builder.appendWithTagName(displayName, DISPLAY_NAME_FIELD_NAME);
        builder.appendWithTagName(getRawSortName(), SORT_NAME_FIELD_NAME);
        builder.appendCloseTag(tagName);

        return builder;
    }

    public XMLStringBuilder toConnectXML(XMLStringBuilder builder, String tagName) {
        // An empty display name writes nothing at all, not even the wrapper tag.
        if (displayName != null && displayName.length() > 0) {
            builder.append("<").append(tagName).append(">");
            builder.appendWithTagName(displayName, DISPLAY_NAME_FIELD_NAME);
            builder.append("</").append(tagName).append(">");
        }
        return builder;
    }

    /**
     * Same as toConnectXML plus the raw sort name, still skipped entirely when the display name is
     * empty.
     */
    public XMLStringBuilder toConnectXMLWithSortName(XMLStringBuilder builder, String tagName) {
        if (displayName != null && displayName.length() > 0) {
            builder.append("<").append(tagName).append(">");
            builder.appendWithTagName(displayName, DISPLAY_NAME_FIELD_NAME);
            builder.appendWithTagName(getRawSortName(), SORT_NAME_FIELD_NAME);
            builder.append("</").append(tagName).append(">");
        }
        return builder;
    }

    public XMLStringBuilder toTemplateXML(XMLStringBuilder builder, String tagName) {
        if (displayName != null && displayName.length() > 0) {
            builder.append("<").append(tagName).append(">");
            builder.appendWithTagName(displayName, DISPLAY_NAME_FIELD_NAME);
            builder.append("</").append(tagName).append(">");
        }
        return builder;
    }

    public XMLStringBuilder toTemplateXMLAsBoolean(XMLStringBuilder builder, String tagName) {
        if (displayName != null && displayName.length() > 0) {
            // True only for "yes" in any case or exactly "1"; e.g. "YES" gives boolvalue='1',
            // while "no" or "true" give '0'.
            boolean boolValue = displayName.equalsIgnoreCase("yes") || displayName.equalsIgnoreCase("1");
            builder.append("<").append(tagName).append(" boolvalue='").append(boolValue ? "1" : "0").append("'").append(">");
            builder.appendWithTagName(displayName, DISPLAY_NAME_FIELD_NAME);
            builder.append("</").append(tagName).append(">");
        }
        return builder;
    }

    /**
     * Copies the varargs into a new ArrayList, so the result can grow or shrink, unlike
     * Arrays.asList.
     */
    public static <T> List<T> asList(T... items) {
        List<T> resultList = new ArrayList<>();

        for (T item : items) {
            resultList.add(item);
        }

        return resultList;
    }

    /**
     * A null list yields an empty list, and items with empty names are skipped; a null element
     * throws when its field is read.
     */
    public static <T extends LookUpItem> List<String> getDisplayStringList(List<T> lookUpItems) {
        List<String> displayStringList = new ArrayList<>();

        if (lookUpItems != null) {
            for (LookUpItem lookUpItem : lookUpItems) {
                if (StringUtils.isNotEmpty(lookUpItem.displayName)) {
                    displayStringList.add(lookUpItem.displayName);
                }
            }
        }

        return displayStringList;
    }

    public static <T extends LookUpItem> XMLStringBuilder exportToConnectXML(XMLStringBuilder builder, T lookUpItem, String tagName) {
        return exportToConnectXML(builder, lookUpItem, tagName, false);
    }

    /**
     * A null item still writes an empty tag pair, whereas a non-null item with an empty display
     * name writes nothing.
     */
    public static <T extends LookUpItem> XMLStringBuilder exportToConnectXML(XMLStringBuilder builder, T lookUpItem, String tagName, boolean exportSortName) {
        if (lookUpItem != null) {
            if (exportSortName) {
                lookUpItem.toConnectXMLWithSortName(builder, tagName);
            }
            else {
                lookUpItem.toConnectXML(builder, tagName);
            }
        }
        else {
            builder.appendOpenTag(tagName);
            builder.appendCloseTag(tagName);
        }
        return builder;
    }

    /**
     * A null item writes an empty open/close tag pair so the element is always present.
     */
    public static <T extends LookUpItem> XMLStringBuilder exportToCoreSubmitXml(XMLStringBuilder builder, T lookUpItem, String tagName) {
        if (lookUpItem != null) {
            lookUpItem.exportToCoreSubmitXml(builder, tagName);
        }
        else {
            builder.appendOpenTag(tagName);
            builder.appendCloseTag(tagName);
        }

        return builder;
    }

    /**
     * A null item writes nothing.
     */
    public static XMLStringBuilder exportToTemplateXML(XMLStringBuilder builder, LookUpItem lookUpItem, String tagName) {
        if (lookUpItem != null) {
            lookUpItem.toTemplateXML(builder, tagName);
        }
        return builder;
    }

    public static XMLStringBuilder toTemplateXMLAsBoolean(XMLStringBuilder builder, LookUpItem lookUpItem, String tagName) {
        if (lookUpItem != null) {
            lookUpItem.toTemplateXMLAsBoolean(builder, tagName);
        }
        return builder;
    }

    public static <T extends LookUpItem> XMLStringBuilder exportToConnectXML(XMLStringBuilder builder, List<T> lookUpItems, String listTagName, String itemTagName) {
        return exportToConnectXML(builder, lookUpItems, listTagName, itemTagName, false);
    }

    /**
     * A null list writes nothing, an empty list writes only the list tags, and null elements
     * become empty item tags.
     */
    public static <T extends LookUpItem> XMLStringBuilder exportToConnectXML(XMLStringBuilder builder, List<T> lookUpItems, String listTagName, String itemTagName, boolean exportSortName) {
        if (lookUpItems != null) {
            builder.appendOpenTag(listTagName);
            for (T t : lookUpItems) {
                LookUpItem.exportToConnectXML(builder, t, itemTagName, exportSortName);
            }
            builder.appendCloseTag(listTagName);
        }
        return builder;
    }


    /**
     * The list tags are always written; a null list is treated as empty, but a null element throws
     * when exported.
     */
    public static <T extends LookUpItem> XMLStringBuilder exportToCoreSubmitXml(XMLStringBuilder builder, List<T> lookUpItems, String listTagName, String itemTagName) {
        builder.appendOpenTag(listTagName);
        List<T> lookUpItemsToExport = lookUpItems != null ? lookUpItems : Collections.<T>emptyList();

        for (T lookUpItem : lookUpItemsToExport) {
            lookUpItem.exportToCoreSubmitXml(builder, itemTagName);
        }

        builder.appendCloseTag(listTagName);

        return builder;
    }

    /**
     * A null list writes nothing; null elements inside the list are skipped by the single-item
     * overload.
     */
    public static <T extends LookUpItem> XMLStringBuilder exportToTemplateXML(XMLStringBuilder builder, List<T> lookUpItems, String listTagName, String itemTagName) {
        if (lookUpItems != null) {
            builder.appendOpenTag(listTagName);
            for (LookUpItem lookUpItem : lookUpItems) {
                LookUpItem.exportToTemplateXML(builder, lookUpItem, itemTagName);
            }
            builder.appendCloseTag(listTagName);
        }
        return builder;
    }

    /**
     * Null-safe equality: two nulls are equal, while one null and one item are not.
     */
    public static boolean isEqual(LookUpItem lookUpItemA, LookUpItem lookUpItemB) {
        if (lookUpItemA == lookUpItemB) {
            return true;
        }
        if (lookUpItemA == null || lookUpItemB == null) {
            return false;
        }
        return lookUpItemA.equals(lookUpItemB);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LookUpItem)) return false;
        LookUpItem that = (LookUpItem) o;
        // A null id counts as 0, so an unsaved item equals one with id 0 when the names match;
        // because instanceof is used, items of two different subclasses with the same fields are
        // also equal.
        return (id != null ? id : 0) == (that.id != null ? that.id : 0) &&
                StringUtils.equals(displayName, that.displayName) &&
                StringUtils.equals(sortName, that.sortName);
    }

    @Override
    public int hashCode() {
        // Uses the same null-as-0 rule and the same fields as equals, keeping equal items' hashes
        // equal.
        int result = id != null ? id : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (sortName != null ? sortName.hashCode() : 0);
        return result;
    }

    /**
     * An immutable display/sort name pair with no id and no persistence.
     */
    public static class TempItem {
        private final String mDisplayName;
        private final String mSortName;

        public TempItem(String aDisplayName, String aSortName) {
            mDisplayName = aDisplayName;
            mSortName = aSortName;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public String getSortName() {
            return mSortName;
        }
    }
}
