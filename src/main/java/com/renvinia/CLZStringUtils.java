package com.renvinia;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.text.StringEscapeUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static string helpers: normalizing for search and sort, joining, null-safe comparing, localized
 * dates and the small XML fragments built from them. Months are 1-based, and a year of 0 or less
 * means "no date".
 */
public final class CLZStringUtils {

    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");
    private static final Pattern HORIZONTAL_WHITESPACE = Pattern.compile("[^\\S\\n]+");
    private static final Pattern SPACES_AROUND_LINE_BREAK = Pattern.compile(" ?\n ?");
    private static final Pattern LEADING_NON_ALPHANUMERIC = Pattern.compile("^[^\\p{L}\\p{N}]+");
    // Characters that XML 1.0 does not allow: the C0 controls other than tab, newline and return,
    // unpaired surrogates, and U+FFFE / U+FFFF.
    private static final Pattern ILLEGAL_XML_10 = Pattern.compile(
            "[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]");
    private static final Pattern CURRENCY_CHARACTERS = Pattern.compile("[^0-9.,\\-]");

    private CLZStringUtils() {
    }

    //--------------------------------------------------------------------------------------------
    // Normalizing

    /**
     * Lower case, accents removed, runs of spaces and tabs made one space, trimmed: "  Élan  Vital"
     * gives "elan vital". Line breaks are kept, because the quick search columns hold one author
     * (or field) per line and match the start of each line. Null stays null.
     */
    public static String normalizeForSearching(String text) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text.replace("\r\n", "\n").replace('\r', '\n'), Normalizer.Form.NFD);
        String withoutAccents = DIACRITICS.matcher(decomposed).replaceAll("");
        String singleSpaced = HORIZONTAL_WHITESPACE.matcher(withoutAccents).replaceAll(" ");
        return SPACES_AROUND_LINE_BREAK.matcher(singleSpaced).replaceAll("\n").trim().toLowerCase(Locale.ROOT);
    }

    public static String normalizeForSearchingNotNull(String text) {
        String normalized = normalizeForSearching(text);
        return normalized != null ? normalized : "";
    }

    /**
     * As for searching, and leading characters that are neither letters nor digits are dropped, so
     * "'Salem's Lot" sorts under S. Null stays null.
     */
    public static String normalizeForSorting(String text) {
        String normalized = normalizeForSearching(text);
        if (normalized == null) {
            return null;
        }
        return LEADING_NON_ALPHANUMERIC.matcher(normalized).replaceFirst("");
    }

    public static String normalizeForSortingNotNull(String text) {
        String normalized = normalizeForSorting(text);
        return normalized != null ? normalized : "";
    }

    /**
     * The form stored in the normalized name columns; never null.
     */
    public static String normalizeForSearchingAndSortingNotNull(String text) {
        return normalizeForSortingNotNull(normalizeForSearching(text));
    }

    //--------------------------------------------------------------------------------------------
    // Joining

    /**
     * Joins the non-empty entries with the separator. Returns null when there is nothing to join.
     */
    public static String concat(Collection<String> strings, String separator) {
        if (strings == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(string);
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    public static String concatNotNull(Collection<String> strings, String separator) {
        String result = concat(strings, separator);
        return result != null ? result : "";
    }

    /**
     * "a" + separator + "b" when both are non-empty, else whichever is non-empty, else null.
     */
    public static String concatWithSeparator(String first, String second, String separator) {
        boolean hasFirst = !TextUtils.isEmpty(first);
        boolean hasSecond = !TextUtils.isEmpty(second);
        if (hasFirst && hasSecond) {
            return first + separator + second;
        }
        if (hasFirst) {
            return first;
        }
        if (hasSecond) {
            return second;
        }
        return null;
    }

    public static String concatWithSeparatorNotNull(String first, String second, String separator) {
        String result = concatWithSeparator(first, second, separator);
        return result != null ? result : "";
    }

    //--------------------------------------------------------------------------------------------
    // Comparing

    /**
     * Null and the empty string count as equal; otherwise an exact comparison.
     */
    public static boolean equals(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return TextUtils.isEmpty(second);
        }
        return first.equals(second);
    }

    /**
     * As equals, ignoring case.
     */
    public static boolean equalsCaseInsensitive(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return TextUtils.isEmpty(second);
        }
        return first.equalsIgnoreCase(second);
    }

    /**
     * Case-insensitive order, with null before any string.
     */
    public static int compare(String first, String second) {
        if (first == null) {
            return second == null ? 0 : -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareToIgnoreCase(second);
    }

    public static boolean beginsWithVowel(String text) {
        String normalized = normalizeForSearchingNotNull(text);
        return !normalized.isEmpty() && "aeiou".indexOf(normalized.charAt(0)) >= 0;
    }

    //--------------------------------------------------------------------------------------------
    // Dates

    /**
     * A date in the default locale. Only the parts that are set are shown: a year alone gives
     * "2019", a year and month give "March 2019", a full date the locale's date format. A year of 0
     * or less gives "". With abbreviated, month names are short ("Mar").
     */
    public static String localizedDate(int year, int month, int day, boolean abbreviated) {
        if (year <= 0) {
            return "";
        }
        if (month <= 0 || month > 12) {
            return Integer.toString(year);
        }
        if (day <= 0) {
            DateFormatSymbols symbols = DateFormatSymbols.getInstance();
            String monthName = (abbreviated ? symbols.getShortMonths() : symbols.getMonths())[month - 1];
            return monthName + " " + year;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return localizedDate(calendar.getTime(), abbreviated);
    }

    public static String localizedDate(Date date, boolean abbreviated) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance(abbreviated ? DateFormat.MEDIUM : DateFormat.LONG).format(date);
    }

    /**
     * Day and month only, in that order: "3 Mar" (abbreviated) or "3 March".
     */
    public static String localizedDayMonth(Date date, boolean abbreviated) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String monthName = (abbreviated ? symbols.getShortMonths() : symbols.getMonths())[calendar.get(Calendar.MONTH)];
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + monthName;
    }

    /**
     * The sync form of a date: {@code <tag><year>2019</year><month>3</month><day>14</day></tag>}.
     * An unset date (year 0 or less) gives an empty element.
     */
    public static String dateToXML(int year, int month, int day, String tagName) {
        StringBuilder builder = new StringBuilder();
        builder.append('<').append(tagName).append('>');
        if (year > 0) {
            builder.append("<year>").append(year).append("</year>");
            builder.append("<month>").append(Math.max(month, 0)).append("</month>");
            builder.append("<day>").append(Math.max(day, 0)).append("</day>");
        }
        builder.append("</").append(tagName).append('>');
        return builder.toString();
    }

    /**
     * The template form of a date: the year, month and day elements plus the localized text in
     * displaydate. An unset date gives "".
     */
    public static String localizedDateToXML(int year, int month, int day, boolean abbreviated, String tagName) {
        if (year <= 0) {
            return "";
        }
        return "<" + tagName + ">"
                + "<year>" + year + "</year>"
                + "<month>" + Math.max(month, 0) + "</month>"
                + "<day>" + Math.max(day, 0) + "</day>"
                + "<displaydate>" + StringEscapeUtils.escapeXml10(localizedDate(year, month, day, abbreviated)) + "</displaydate>"
                + "</" + tagName + ">";
    }

    //--------------------------------------------------------------------------------------------
    // Text conversions

    /**
     * Line breaks become {@code <br>} so multi-line text keeps its lines in HTML templates.
     */
    public static String addBreaks(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r\n", "\n").replace("\r", "\n").replace("\n", "<br>");
    }

    /**
     * Keeps only digits, separators and the minus sign: "$ 12.50" gives "12.50".
     */
    public static String removeCurrency(String text) {
        if (text == null) {
            return null;
        }
        return CURRENCY_CHARACTERS.matcher(text).replaceAll("");
    }

    /**
     * Minutes as hours and minutes: 72 gives "01:12".
     */
    public static String toHoursMinutesString(int totalMinutes) {
        return String.format(Locale.US, "%02d:%02d", totalMinutes / 60, totalMinutes % 60);
    }

    public static String stripIllegalCharactersForXml10(String xml) {
        if (xml == null) {
            return null;
        }
        return ILLEGAL_XML_10.matcher(xml).replaceAll("");
    }

    /**
     * The trimmed text of the field; null for a null field.
     */
    public static String getEditTextString(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return null;
        }
        return editText.getText().toString().trim();
    }

    //--------------------------------------------------------------------------------------------
    // Person names

    /**
     * "First Middle Last" gives "Last, First Middle". A single word is returned as it is.
     */
    public static String generatePersonSortName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = WHITESPACE.matcher(name).replaceAll(" ").trim();
        int lastSpace = trimmed.lastIndexOf(' ');
        if (lastSpace < 0) {
            return trimmed;
        }
        return trimmed.substring(lastSpace + 1) + ", " + trimmed.substring(0, lastSpace);
    }

    /**
     * "Last, First", or whichever part is present.
     */
    public static String firstNameLastNameSortName(String firstName, String lastName) {
        return concatWithSeparatorNotNull(lastName, firstName, ", ");
    }

    //--------------------------------------------------------------------------------------------
    // Highlighting

    /**
     * The text with the first match of the query (compared after normalizing for search) coloured.
     * When normalizing changes the length of the text, the offsets would not line up and the text
     * is returned without a span.
     */
    public static Spannable getHighlightedSpannableForString(String text, String query, int color) {
        if (text == null) {
            return new SpannableString("");
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(query)) {
            return spannable;
        }
        String normalizedText = normalizeCaseAndAccents(text);
        String normalizedQuery = normalizeCaseAndAccents(query.trim());
        if (normalizedQuery.isEmpty() || normalizedText.length() != text.length()) {
            return spannable;
        }
        int start = normalizedText.indexOf(normalizedQuery);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + normalizedQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private static String normalizeCaseAndAccents(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return DIACRITICS.matcher(decomposed).replaceAll("").toLowerCase(Locale.ROOT);
    }

    //--------------------------------------------------------------------------------------------
    // Sync

    /**
     * A new random hash for a collection, 32 lower-case hex digits.
     */
    public static String getNewConnectHash() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The meta element that opens a sync request. The password is sent as its MD5 hash.
     */
    public static String getCLZCloudMetaHeader(String appName, String appVersion, String userName, String password, String action) {
        return "<meta>"
                + "<action>" + escape(action) + "</action>"
                + "<appname>" + escape(appName) + "</appname>"
                + "<appversion>" + escape(appVersion) + "</appversion>"
                + "<os>android</os>"
                + "<user>"
                + "<name>" + escape(userName) + "</name>"
                + "<password>" + (password != null ? DigestUtils.md5Hex(password) : "") + "</password>"
                + "</user>"
                + "</meta>";
    }

    private static String escape(String text) {
        return text != null ? StringEscapeUtils.escapeXml10(text) : "";
    }
}
