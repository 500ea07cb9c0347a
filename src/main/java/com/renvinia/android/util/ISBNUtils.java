package com.renvinia.android.util;

import java.util.regex.Pattern;

import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class ISBNUtils {

  public static final ISBNUtils INSTANCE = new ISBNUtils();

  private ISBNUtils() {
  }

  /**
   * Converts a 10-digit ISBN to a 13-digit ISBN.
   * @param isbn10 The ISBN-10 to convert, may contain hyphens and spaces.
   * @return The ISBN-13 number, or null if the supplied String was not a valid ISBN-10.
   */
  public final String convertIsbn10To13(String isbn10) {
        if (isbn10 != null) {
            // Keeps digits and X in either case. Only the first nine characters are used, so the
            // old check digit is dropped unchecked. An X among those nine makes digitToInt throw
            // IllegalArgumentException.
            Pattern p = Pattern.compile("[^0-9X]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            String cleanIsbn10 = p.matcher(isbn10).replaceAll("");

            if (cleanIsbn10.length() == 10) {
                String partialIsbn13 = "978".concat(cleanIsbn10.substring(0, 9));

                int checkDigit = 0;
                for (int i = 0, n = partialIsbn13.length(); i < n; i++) {
                    int digit = CharsKt.digitToInt(partialIsbn13.charAt(i));

                    // ISBN-13 weights alternate 1 and 3, starting with 1 at index 0.
                    if (i % 2 != 0) {
                        digit *= 3;
                    }
                    checkDigit += digit;
                }

                // Example: 0306406152 gives 978030640615, whose weighted sum is 93. Then 10 - 3 =
                // 7, giving 9780306406157. The final % 10 maps 10 to 0.
                checkDigit = (10 - (checkDigit % 10)) % 10;

                return partialIsbn13 + checkDigit;
            }
        }

    return null;
  }

  /**
   * Converts a 13-digit ISBN to a 10-digit ISBN.
   * @param pIsbn13 The ISBN-13 to convert, may contain hyphens and spaces.
   * @return The ISBN-10 number, or null if the supplied String was not a valid ISBN-13 number.
   */
  public final String convertIsbn13To10(String pIsbn13) {

        if (pIsbn13 != null) {
            String cleanIsbn13 = Pattern.compile("[^0-9]").matcher(pIsbn13).replaceAll("");

            // Only 978 numbers have an ISBN-10; 979 and other prefixes return null.
            if (cleanIsbn13.length() == 13 && StringsKt.startsWith(cleanIsbn13, "978", false)) {
                String partialIsbn10 = cleanIsbn13.substring(3, 12);
                int check = 0;

                for (int i = 0; i < 9; ++i) {
                    // Weights run from 10 down to 2. Example: 030640615 sums to 130.
                    check += (10 - i) * CharsKt.digitToInt(partialIsbn10.charAt(i));
                }

                // Continuing: 130 % 11 = 9 and 11 - 9 = 2, giving 0306406152. The final % 11 maps
                // 11 to 0, and 10 is written as X.
                check = (11 - (check % 11)) % 11;

                return partialIsbn10 + (check == 10 ? "X" : String.valueOf(check));
            }
        }

    return null;
  }

}
