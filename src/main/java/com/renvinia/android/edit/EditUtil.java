/*
 * Static helpers that write values into form widgets, blank them, and compare what the widgets
 * hold against stored values to tell whether a form has unsaved changes. Every helper accepts a
 * null widget: setters and clearers then do nothing, equality checks report a match and difference
 * checks report no change. Reads go through safeGetString and safeGetInt, so an empty field reads
 * as null or 0. Each mismatch is logged under LOG with the caller's field name.
 */
package com.renvinia.android.edit;

import android.text.InputFilter;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.util.ViewUtil;
import com.renvinia.android.view.EditDateView;

import jarjar.org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

@SuppressWarnings("Duplicates")
@Deprecated
public class EditUtil {

  static final String LOG = "EditUtil";

  private static void logDiff(final String name) {
    Log.d(LOG, "Is different: " + name);
  }

  /**
   * Replaces any filters already on the field with one four-character length cap; it limits length
   * only, so letters are still accepted, and pasting "12345" keeps "1234".
   */
  static public void attachReleaseYearInputValidator(EditText editText) {
    InputFilter[] filterArray = new InputFilter[1];
    filterArray[0] = new InputFilter.LengthFilter(4);
    editText.setFilters(filterArray);
  }

  /**
   * The Equals helpers return true when the values match and false, with an "Unsaved" log line,
   * when they differ; the isDifferent overloads give the inverse answer.
   */
  static public boolean boolEquals(final boolean a, final boolean b, final String name) {
    if (a != b) {
      Log.d(LOG, "Unsaved:" + name);
      return false;
    }
    return true;
  }

  /**
   * A null checkbox counts as matching, so a form without this widget never reports it as unsaved.
   */
  static public boolean checkboxEquals(final CheckBox checkBox, final boolean b, final String name) {
    if (checkBox != null) {
      if (checkBox.isChecked() != b) {
        Log.d(LOG, "Unsaved: " + name);
        return false;
      }
      return true;
    }
    return true;
  }

  static public void clear(final BooleanEditView view) {
    if (view != null) { view.clear(); }
  }

  static public void clear(final CheckBox view) {
    if (view != null) { view.setChecked(false); }
  }

  static public void clear(final EditText view) {
    if (view != null) { view.setText(null); }
  }

  static public void set(final PriceEditView view, final BigDecimal price) {
    if (view != null) { view.setPrice(price); }
  }

  static public void clear(final PriceEditView view) {
    if (view != null) { view.setPrice(null); }
  }

  static public void clear(final EditDateView view) {
    if (view != null) { view.clear(); }
  }

  static public void set(final EditDateView view, final int year, final int month, final int day) {
    if (view != null) { view.setDate(year, month, day); }
  }

  static public void set(final BooleanEditView view, final boolean value) {
    if (view != null) { view.setChecked(value); }
  }

  /**
   * Resets to the first adapter position rather than to no selection; any exception from
   * setSelection is printed and swallowed, so clearing never fails the caller.
   */
  static public void clear(final Spinner view) {
    try {
      if (view != null) { view.setSelection(0); }
    }catch (Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * value is an adapter position, not a stored status; the true flag asks the spinner to animate
   * the change.
   */
  static public void set(final Spinner view, final int value) {
    if (view != null) { view.setSelection(value, true); }
  }

  static public void set(final CheckBox view, final boolean value) {
    if (view != null) { view.setChecked(value); }
  }

  static public void set(final EditText view, final int value) {
    set(view, value, false);
  }

  /**
   * With hideIfZero set, 0 is shown as an empty field: (0, true) writes "", (0, false) writes "0"
   * and (7, true) writes "7".
   */
  static public void set(final EditText view, final int value, final boolean hideIfZero) {
    if (value == 0 && hideIfZero) {
      ViewUtil.safeSet(view, "");
    } else {
      ViewUtil.safeSet(view, Integer.toString(value));
    }

  }

  static public void set(final EditText view, final String value) {
    if (view != null) { view.setText(value); }
  }

  /**
   * Because safeGetString returns null for empty text, an empty field and a null view both give
   * false; only non-empty text logs and returns true.
   */
  static public boolean hasContent(final EditText view, final String name) {
    if (view != null && !StringUtils.isEmpty(safeGetString(view))) {
      Log.d(LOG, "Has content: " + name);
      return true;
    } else {
      return false;
    }
  }

  static public boolean checkboxEquals(final BooleanEditView v, final boolean equals, final String name) {
    if (v != null && v.getChecked() != equals) {
      Log.d(LOG, "Unsaved: " + name);
      return false;
    } else {
      return true;
    }
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  static public boolean isDifferent(final BooleanEditView v, final boolean b, final String name) {
    if (v != null && v.getChecked() != b) {
      Log.d(LOG, "Is different: " + name);
      return true;
    }
    return false;
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  static public boolean isDifferent(final CheckBox v, final boolean b, final String name) {
    if (v != null && v.isChecked() != b) {
      Log.d(LOG, "Is different: " + name);
      return true;
    }
    return false;
  }

  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  static public boolean isDifferent(final int a, final int b, final String name) {
    if (a != b) {
      Log.d(LOG, "Has changed: " + name);
      return true;
    }
    return false;
  }

  /**
   * A null v is never different, as in the other overloads.
   */
  static public boolean isDifferent(final boolean todayIsDefault, final EditDateView v, final String name) {
    return v != null && EditUtil.isDifferent(
        todayIsDefault, v.getDateYear(), v.getDateMonth(), v.getDateDay(), name);
  }

  /**
   * With todayIsDefault, the untouched value is today's date, so any part differing from today is
   * a change; otherwise the untouched value is 0/0/0, so 0/0/0 is not different while year 0,
   * month 3, day 0 is.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  static public boolean isDifferent(final boolean todayIsDefault, final int year, final int month, final int day, final String name) {
    if (todayIsDefault) {
      if (year != CLZUtils.todayYear() || month != CLZUtils.todayMonth() || day != CLZUtils.todayDayOfMonth()) {
        logDiff(name);
        return true;
      }
    } else {
      if (year != 0 || month != 0 || day != 0) {
        logDiff(name);
        return true;
      }
    }
    return false;
  }

  /**
   * Reads through safeGetInt, so an empty or non-numeric field counts as 0: against a stored 0 it
   * is not different, against a stored 5 it is.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  static public boolean isDifferent(final EditText v, final int b, final String name) {
    if (v != null && safeGetInt(v) != b) {
      logDiff(name);
      return true;
    }
    return false;
  }

  /**
   * Compares the selected item with the stored status by reference, so they match only when the
   * spinner's adapter holds that same CollectionStatus instance.
   */
  @SuppressWarnings("BooleanMethodIsAlwaysInverted")
  static public boolean isDifferent(final Spinner s, final CollectionStatus b, final String name) {
    if (s != null && s.getSelectedItem() != b) {
      logDiff(name);
      return true;
    }
    return false;
  }

  @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "Duplicates"})
  static public boolean isDifferent(final EditText v, final String b, final String name) {
    if (v != null && !CLZStringUtils.equals(safeGetString(v), b)) {
      Log.d(LOG, "Is different: " + name);
      return true;
    }
    return false;
  }

  static public boolean intEquals(final EditText view, final int value, final String name) {
    if (view != null) {
      if (safeGetInt(view) != value) {
        Log.d(LOG, "Unsaved:" + name);
        return false;
      }
    }
    return true;
  }

  static public boolean intEquals(final int a, final int b, final String name) {
    if (a != b) {
      Log.d(LOG, "Unsaved:" + name);
      return false;
    }
    return true;
  }

  static public boolean textEquals(final String a, final String b, final String name) {
    if (!CLZStringUtils.equals(a, b)) {
      Log.d(LOG, "Unsaved: " + name);
      return false;
    }
    return true;
  }

  static public boolean textEquals(final EditText view, final String value, final String name) {
    // A null view always matches, as with the other null-tolerant equality checks.
    if (view != null && !CLZStringUtils.equals(safeGetString(view), value)) {
      Log.d(LOG, "Unsaved: " + name);
      return false;
    }
    return true;
  }

  /**
   * A missing date view is treated as valid, so forms without one still pass validation.
   */
  static public boolean safeDateIsValid(@Nullable final EditDateView view) {
    if (view != null) {
      return view.enteredDateIsValid();
    } else {
      return true;
    }
  }

  /**
   * Returns null, never an empty string, when the view or its text is missing or the text is
   * empty; non-empty text, whitespace included, is returned as typed.
   */
  static public String safeGetString(@Nullable final EditText view) {
    String result = null;
    if (view != null && view.getText() != null) {
      if (StringUtils.isNotEmpty(view.getText().toString())) {
        result = view.getText().toString();
      }
    }
    return result;
  }

  static public int safeGetInt(@Nullable final EditText view) {
    // Avoids java.lang.NumberFormatException for empty or non-numeric input
    final String s = safeGetString(view);
    // Integer.parseInt throws NumberFormatException for the null that safeGetString gives on empty
    // input, for text such as " 5" or "abc", and for values beyond int range such as "3000000000",
    // so all of these read as 0.
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * Defaults to IN_COLLECTION only when the spinner is null; otherwise the selected item is cast,
   * so the adapter must hold CollectionStatus items, and with nothing selected the result is null.
   */
  static public CollectionStatus safeGetCollStatus(final Spinner view) {
    CollectionStatus result = CollectionStatus.IN_COLLECTION;
    if (view != null) {
      result = (CollectionStatus) view.getSelectedItem();
    }
    return result;
  }

  static public boolean statusEquals(final Spinner view, final CollectionStatus value, final String name) {
    // A null view always matches, as with the other Spinner helpers.
    if (view != null && view.getSelectedItem() != value) {
      Log.d(LOG, "Unsaved: " + name);
      return false;
    }
    return true;
  }

}
