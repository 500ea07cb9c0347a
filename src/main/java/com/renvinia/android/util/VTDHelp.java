package com.renvinia.android.util;

import com.renvinia.android.database.Database;
import com.renvinia.android.database.SimpleLookupItem;
import com.renvinia.android.entity.LookUpItem;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers over vtd-xml's VTDNav.
 *
 * Unless a name says otherwise ("toFC", "toRoot", "toNextSibling"), a helper reads a child (or an
 * attribute) of the navigator's current element and leaves the cursor where it was. The "to..."
 * helpers move the cursor and say with their result whether they found the element; when they do
 * not, the cursor stays put. Navigation errors count as "not found".
 */
public final class VTDHelp {

    private static final String DISPLAY_NAME = "displayname";
    private static final String SORT_NAME = "sortname";

    private VTDHelp() {
    }

    //--------------------------------------------------------------------------------------------
    // Parsing a document

    /**
     * A bookmark on the root element, or null when the text is null or not well-formed XML.
     */
    public static BookMark rootBookmarkForXMLString(String xml) {
        VTDNav nav = navigatorInRootForXMLString(xml);
        return nav != null ? new BookMark(nav) : null;
    }

    /**
     * A navigator on the root element, or null when the text is null or not well-formed XML.
     */
    public static VTDNav navigatorInRootForXMLString(String xml) {
        if (xml == null) {
            return null;
        }
        return navigatorForBytes(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A bookmark on the root element of the file, or null when it cannot be read or parsed.
     */
    public static BookMark rootBookMarkForXmlFile(File file) {
        try {
            VTDNav nav = navigatorForBytes(FileUtils.readFileToByteArray(file));
            return nav != null ? new BookMark(nav) : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static VTDNav navigatorForBytes(byte[] bytes) {
        try {
            VTDGen gen = new VTDGen();
            gen.setDoc(bytes);
            gen.parse(false);
            return gen.getNav();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts the cursor back on the bookmarked element and returns its navigator.
     */
    public static VTDNav getNavigatorAtBookMark(BookMark bookMark) {
        bookMark.setCursorPosition();
        return bookMark.getNav();
    }

    //--------------------------------------------------------------------------------------------
    // Moving the cursor

    public static boolean toRoot(VTDNav nav) {
        return move(nav, VTDNav.ROOT, null);
    }

    /**
     * To the first child with this name.
     */
    public static boolean toFC(VTDNav nav, String tagName) {
        return move(nav, VTDNav.FIRST_CHILD, tagName);
    }

    /**
     * To the next sibling element, whatever its name.
     */
    public static boolean toNextSibling(VTDNav nav) {
        return move(nav, VTDNav.NEXT_SIBLING, null);
    }

    private static boolean move(VTDNav nav, int direction, String tagName) {
        try {
            return tagName != null ? nav.toElement(direction, tagName) : nav.toElement(direction);
        } catch (NavException e) {
            e.printStackTrace();
            return false;
        }
    }

    //--------------------------------------------------------------------------------------------
    // Reading text

    /**
     * The text of the current element, entities resolved; null when it has none.
     */
    public static String text(VTDNav nav) {
        try {
            int index = nav.getText();
            // vtd-xml gives an element written as <tag></tag> a text token that is empty.
            String text = index != -1 ? nav.toString(index) : null;
            return text != null && !text.isEmpty() ? text : null;
        } catch (NavException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text of the first child with this name; null when there is no such child or it has no
     * text.
     */
    public static String textForTag(VTDNav nav, String tagName) {
        nav.push();
        try {
            return toFC(nav, tagName) ? text(nav) : null;
        } finally {
            nav.pop();
        }
    }

    /**
     * 0 when the child is missing or not a whole number.
     */
    public static int intForTag(VTDNav nav, String tagName) {
        String text = textForTag(nav, tagName);
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 when the child is missing or not a whole number.
     */
    public static long longForTag(VTDNav nav, String tagName) {
        return parseLong(textForTag(nav, tagName));
    }

    /**
     * True for the text "1", "true" or "yes" in any case; false otherwise, also when missing.
     */
    public static boolean boolForTag(VTDNav nav, String tagName) {
        return isTrueText(textForTag(nav, tagName));
    }

    /**
     * Reads what XMLStringBuilder.appendYesNoWithTagName writes: the boolvalue attribute ("1" is
     * true). Without the attribute the text decides, as in boolForTag.
     */
    public static boolean boolvalueForTag(VTDNav nav, String tagName) {
        nav.push();
        try {
            if (!toFC(nav, tagName)) {
                return false;
            }
            String boolValue = getStringForAttribute(nav, "boolvalue");
            return boolValue != null ? "1".equals(boolValue.trim()) : isTrueText(text(nav));
        } finally {
            nav.pop();
        }
    }

    /**
     * The child's text as a decimal (a comma is read as the decimal point); null when missing or
     * not a number.
     */
    public static BigDecimal decimalValueForTag(VTDNav nav, String tagName) {
        String text = textForTag(nav, tagName);
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * As decimalValueForTag, rounded half-up to the given number of decimals.
     */
    public static BigDecimal decimalValueForTag(VTDNav nav, String tagName, int numDecimals) {
        BigDecimal value = decimalValueForTag(nav, tagName);
        return value != null ? value.setScale(numDecimals, RoundingMode.HALF_UP) : null;
    }

    /**
     * Reads what XMLStringBuilder.appendUnixEpoch writes: seconds since 1970; 0 when missing.
     */
    public static long parseUnixEpoch(VTDNav nav, String tagName) {
        return longForTag(nav, tagName);
    }

    //--------------------------------------------------------------------------------------------
    // Attributes

    /**
     * The value of an attribute of the current element; null when it has no such attribute.
     */
    public static String getStringForAttribute(VTDNav nav, String attributeName) {
        try {
            int index = nav.getAttrVal(attributeName);
            return index != -1 ? nav.toString(index) : null;
        } catch (NavException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An attribute of the first child with the given name, as a number; 0 when either is missing
     * or the value is not a whole number.
     */
    public static int attributeIntForNameAtChild(VTDNav nav, String childTagName, String attributeName) {
        return (int) attributeLongForNameAtChild(nav, childTagName, attributeName);
    }

    public static long attributeLongForNameAtChild(VTDNav nav, String childTagName, String attributeName) {
        nav.push();
        try {
            return toFC(nav, childTagName) ? parseLong(getStringForAttribute(nav, attributeName)) : 0L;
        } finally {
            nav.pop();
        }
    }

    //--------------------------------------------------------------------------------------------
    // Dates

    /**
     * A date read from year, month and day elements. Missing parts are 0.
     */
    public static class ParsedDate {
        private final int mYear;
        private final int mMonth;
        private final int mDay;

        public ParsedDate(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        public int getYearInt() {
            return mYear;
        }

        public int getMonthInt() {
            return mMonth;
        }

        public int getDayInt() {
            return mDay;
        }

        /**
         * The set parts only, largest first: "2019-03-14", "2019-03", "2019", or "" without a year.
         */
        public String getPlainDate() {
            if (mYear <= 0) {
                return "";
            }
            if (mMonth <= 0) {
                return Integer.toString(mYear);
            }
            if (mDay <= 0) {
                return String.format(Locale.US, "%04d-%02d", mYear, mMonth);
            }
            return String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDay);
        }
    }

    /**
     * Reads a date as CLZStringUtils.dateToXML writes it:
     * {@code <tag><year>2019</year><month>3</month><day>14</day></tag>}. A missing element gives
     * an empty date (all parts 0), never null.
     */
    public static ParsedDate parseConnectSyncDateForTag(VTDNav nav, String tagName) {
        return parseYearMonthDayDate(nav, tagName);
    }

    /**
     * Reads a date from a desktop export, which has the same year, month and day elements.
     */
    public static ParsedDate parseDesktopImportDateForTag(VTDNav nav, String tagName) {
        return parseYearMonthDayDate(nav, tagName);
    }

    private static ParsedDate parseYearMonthDayDate(VTDNav nav, String tagName) {
        nav.push();
        try {
            if (!toFC(nav, tagName)) {
                return new ParsedDate(0, 0, 0);
            }
            return new ParsedDate(intForTag(nav, "year"), intForTag(nav, "month"), intForTag(nav, "day"));
        } finally {
            nav.pop();
        }
    }

    //--------------------------------------------------------------------------------------------
    // Lookup items in sync XML: <tag><displayname>..</displayname><sortname>..</sortname></tag>

    /**
     * The display name of the lookup item in the child element; null when missing or empty.
     */
    public static String parseConnectLookUpItemForTag(VTDNav nav, String tagName) {
        SimpleLookupItem item = getParsedLookUpItemForConnectXml(nav, tagName);
        return item != null ? item.getDisplayName() : null;
    }

    /**
     * The display names of the items in a list element, in document order; empty when the list is
     * missing. Items without a display name are skipped.
     */
    public static List<String> parseConnectLookUpItemListForTag(VTDNav nav, String listTagName, String itemTagName) {
        List<String> displayNames = new ArrayList<>();
        for (SimpleLookupItem item : getParsedLookUpItemsForConnectXml(nav, listTagName, itemTagName)) {
            displayNames.add(item.getDisplayName());
        }
        return displayNames;
    }

    /**
     * The display name and sort name of the child element; null when it is missing or has no
     * display name.
     */
    public static SimpleLookupItem getParsedLookUpItemForConnectXml(VTDNav nav, String tagName) {
        nav.push();
        try {
            return toFC(nav, tagName) ? simpleLookupItemAtCursor(nav) : null;
        } finally {
            nav.pop();
        }
    }

    public static List<SimpleLookupItem> getParsedLookUpItemsForConnectXml(VTDNav nav, String listTagName, String itemTagName) {
        List<SimpleLookupItem> items = new ArrayList<>();
        nav.push();
        try {
            if (toFC(nav, listTagName) && toFC(nav, itemTagName)) {
                do {
                    SimpleLookupItem item = simpleLookupItemAtCursor(nav);
                    if (item != null) {
                        items.add(item);
                    }
                } while (move(nav, VTDNav.NEXT_SIBLING, itemTagName));
            }
        } finally {
            nav.pop();
        }
        return items;
    }

    private static SimpleLookupItem simpleLookupItemAtCursor(VTDNav nav) {
        String displayName = textForTag(nav, DISPLAY_NAME);
        if (displayName == null || displayName.isEmpty()) {
            return null;
        }
        return new SimpleLookupItem(displayName, textForTag(nav, SORT_NAME));
    }

    /**
     * The lookup item in the child element, fetched from the database by display name or inserted
     * there; null when the element is missing or has no display name.
     */
    public static <T extends LookUpItem> T lookupItemForTag(VTDNav nav, String tagName, Class<T> lookUpItemClass, Database database) {
        SimpleLookupItem item = getParsedLookUpItemForConnectXml(nav, tagName);
        if (item == null) {
            return null;
        }
        return database.getOrInsertLookUpItem(lookUpItemClass, item.getDisplayName(), item.getSortName());
    }

    /**
     * The lookup items of a list element, each fetched from the database or inserted, in document
     * order; empty when the list is missing.
     */
    public static <T extends LookUpItem> List<T> lookupItemListForTag(VTDNav nav, String listTagName, String itemTagName, Class<T> lookUpItemClass, Database database) {
        List<T> lookUpItems = new ArrayList<>();
        for (SimpleLookupItem item : getParsedLookUpItemsForConnectXml(nav, listTagName, itemTagName)) {
            T lookUpItem = database.getOrInsertLookUpItem(lookUpItemClass, item.getDisplayName(), item.getSortName());
            if (lookUpItem != null) {
                lookUpItems.add(lookUpItem);
            }
        }
        return lookUpItems;
    }

    /**
     * A new, unsaved lookup item of the given class loaded from the child element of a desktop
     * export (id, displayname, sortname); null when the element is missing.
     */
    public static <T extends LookUpItem> T parseLookUpItem(VTDNav nav, String tagName, Class<T> lookUpItemClass) {
        nav.push();
        try {
            if (!toFC(nav, tagName)) {
                return null;
            }
            T lookUpItem = lookUpItemClass.newInstance();
            lookUpItem.loadFromXML(new BookMark(nav));
            return lookUpItem;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } finally {
            nav.pop();
        }
    }

    //--------------------------------------------------------------------------------------------

    private static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static boolean isTrueText(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        return "1".equals(trimmed) || "true".equalsIgnoreCase(trimmed) || "yes".equalsIgnoreCase(trimmed);
    }
}
