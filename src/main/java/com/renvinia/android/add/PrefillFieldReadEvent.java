/*
 * Builds a prefill block for a reading record: two tabs turn the record on or off, and below them
 * sit an end-date picker and a reader look-up. Those two fields are visible only while the record
 * is on. Tab selection and setReadEventEnabled drive each other, and the tab listener is detached
 * during programmatic selection so they don't loop. Clicks on the date button or the reader field
 * are forwarded to an optional Listener. Values come back in through setEndDate, setEndDateToday
 * and setReadBy. The block's own border is highlighted while the record is enabled.
 */
package com.renvinia.android.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.renvinia.CLZUtils;
import com.renvinia.R;
import com.renvinia.android.edit.EditDateView;
import com.renvinia.android.edit.EditLookUpItem;
import com.renvinia.android.edit.UdfEditField;
import com.renvinia.android.edit.UtilKt;
import com.renvinia.android.enums.ReadingStatus;
import com.renvinia.databinding.EditTextSpinnerBinding;
import com.renvinia.javamobile.android.books.databinding.PrefillFieldReadeventBinding;
import com.google.android.material.tabs.TabLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrefillFieldReadEvent extends PrefillField {

   @NotNull private final PrefillFieldReadeventBinding binding;
   private final BaseAdapter readingStatusSpinnerAdapter;
   /**
    * Resolved once, against the context's theme, at construction.
    */
   final int highlightColor;
   private final TabLayout.OnTabSelectedListener tabListener;
   /**
    * Mirrors the selected tab and is changed only through setReadEventEnabled.
    */
   private boolean isReadEventEnabled;
   private final PrefillPersonalDateView endDateEdit;
   private final EditLookUpItem readByEdit;
   /**
    * Null until setListener is called. While it is null, date-button and reader clicks do nothing.
    */
   @Nullable private Listener listener;

   public PrefillFieldReadEvent(Context context) {
      super();

      // Inflated with no parent; getView returns the root for the caller to attach.
      binding = PrefillFieldReadeventBinding.inflate(LayoutInflater.from(context), null, false);

      highlightColor = ResourcesCompat.getColor(context.getResources(), R.color.prefillHighlightColor, context.getTheme());

      readingStatusSpinnerAdapter = new BaseAdapter() {
         public int getCount() {
            return ReadingStatus.getEntries().size();
         }

         public Object getItem(int position) {
            return ReadingStatus.getEntries().get(position);
         }

         public long getItemId(int position) {
            return ReadingStatus.getEntries().get(position).getId();
         }

         public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent);
         }

         public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent);
         }

         private View createViewFromResource(int position, View convertView, ViewGroup parent) {
            EditTextSpinnerBinding binding;

            if (convertView == null) {
               binding = EditTextSpinnerBinding.inflate(LayoutInflater.from(context), parent, false);
            } else {
               binding = EditTextSpinnerBinding.bind(convertView);
            }

            TextView text1 = binding.text1;
            text1.setText(ReadingStatus.getEntries().get(position).getDisplayName());
            binding.text1.setTextColor(highlightColor);

            TextView root = binding.getRoot();
            return root;
         }
      };

      // The first tab enables the read event, the second one disables it
      tabListener = new TabLayout.OnTabSelectedListener() {
         public void onTabSelected(TabLayout.Tab tab) {
            // Compares against the tab objects at indexes 0 and 1. Any other tab, or a reselection
            // of the current tab, changes nothing.
            if (tab.equals(binding.tabLayout.getTabAt(0))) {
               setReadEventEnabled(true);
            } else if (tab.equals(binding.tabLayout.getTabAt(1))) {
               setReadEventEnabled(false);
            }
         }

         public void onTabUnselected(TabLayout.Tab tab) {
         }

         public void onTabReselected(TabLayout.Tab tab) {
         }
      };

      // The date button doesn't open a picker itself; the press is only passed on to the listener,
      // if one is set.
      endDateEdit = new PrefillPersonalDateView(context, "End Date", new EditDateView.EditDateViewListener() {
         public void pickDateButtonPushed() {
            PrefillFieldReadEvent.Listener readEventListener = PrefillFieldReadEvent.this.getListener();
            if (readEventListener != null) {
               readEventListener.endDatePickerClicked();
            }
         }
      });

      readByEdit = new EditLookUpItem(context, "Reader", new EditLookUpItem.LookUpItemFieldListener() {
         public void onLookUpItemFieldClicked(EditLookUpItem field) {
            Listener readEventListener = PrefillFieldReadEvent.this.getListener();
            if (readEventListener != null) {
               readEventListener.readByEditClicked();
            }
         }
      });

      ViewGroup fieldContainer = binding.fieldContainer;

      // The end-date row gets a fixed 56dp height and a 4dp top margin, while the reader row below
      // it wraps its content with no margins. The addView order puts the end date above the
      // reader.
      LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(56));
      UtilKt.setMarginsDp(llParams, 0, 4, 0, 0);
      endDateEdit.setLayoutParams(llParams);
      fieldContainer.addView(endDateEdit);

      ViewGroup fieldContainer1 = binding.fieldContainer;

      LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      UtilKt.setMarginsDp(llParams1, 0, 0, 0, 0);

      readByEdit.setLayoutParams(llParams1);
      fieldContainer1.addView(readByEdit);

      // Hidden up front; setReadEventEnabled(false) below also hides it and selects the second
      // tab.
      binding.fieldContainer.setVisibility(View.GONE);

      // Added before setReadEventEnabled, which removes and re-adds it, so it ends up registered
      // once.
      binding.tabLayout.addOnTabSelectedListener(tabListener);
      setReadEventEnabled(false);
      // Styles the reader field for whatever value it starts with.
      updateReadByHighlight();
   }

   private final void updateReadByHighlight() {
      // Null and empty text both count as unset and get the default border and the inherited
      // primary text colour. Any text gets the highlight border and colour. This runs only from
      // the constructor and setReadBy, so the style follows values set through setReadBy.
      CharSequence value = readByEdit.getValue();

      if (value == null || value.length() == 0) {
         readByEdit.setBoxStrokeColorStateList(ContextCompat.getColorStateList(readByEdit.getContext(), R.color.material_border_color_default));
         readByEdit.getTextInputEditText().setTextColor(getTextColorPrimary());
      } else {
         readByEdit.setBoxStrokeColorStateList(ContextCompat.getColorStateList(readByEdit.getContext(), R.color.material_border_color_prefill_highlight));
         readByEdit.getTextInputEditText().setTextColor(getHighlightColor());
      }
   }

   public final int getEndDateDay() {
      return endDateEdit.getDateDay();
   }

   public final int getEndDateMonth() {
      return endDateEdit.getDateMonth();
   }

   public final int getEndDateYear() {
      return endDateEdit.getDateYear();
   }

   /**
    * Returns the state of the end-date view's switch, which setEndDateToday sets.
    */
   public final boolean getEndDateWithToday() {
      return endDateEdit.getSwitchValue();
   }

   @Nullable
   public final Listener getListener() {
      return listener;
   }

   @Nullable
   public final String getReadBy() {
      return readByEdit.getValue();
   }

   public final boolean getReadEventEnabled() {
      return isReadEventEnabled;
   }

   public final void setEndDate(int year, int month, int day) {
      endDateEdit.setDate(year, month, day);
   }

   public final void setEndDateToday(boolean today) {
      endDateEdit.setSwitchValue(today);
   }

   public final void setListener(@Nullable Listener listener) {
      this.listener = listener;
   }

   public final void setReadBy(@Nullable String readBy) {
      readByEdit.setValue(readBy);
      updateReadByHighlight();
   }

   public final void setReadEventEnabled(boolean enabled) {
      // Detach the listener so selecting a tab here doesn't call back into this method
      binding.tabLayout.removeOnTabSelectedListener(tabListener);
      // Set even when it already equals enabled; in that case the view changes are simply applied
      // again.
      isReadEventEnabled = enabled;
      if (enabled) {
         binding.fieldContainer.setVisibility(View.VISIBLE);
         binding.getRoot().setBackgroundResource(R.drawable.edit_border_prefill_highlight);
         // The second argument, true, moves the tab indicator along with the selection.
         binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0), true);
      } else {
         binding.tabLayout.selectTab(binding.tabLayout.getTabAt(1), true);
         binding.fieldContainer.setVisibility(View.GONE);
         binding.getRoot().setBackgroundResource(R.drawable.edit_border);
      }
      // Re-attached last so that later user taps on the tabs reach setReadEventEnabled again.
      // Without this, the fields would stay stuck in their current visibility.
      binding.tabLayout.addOnTabSelectedListener(tabListener);

   }

   @Override
   public UdfEditField getUdfEditField() {
      // Throws on any call; this block offers no UdfEditField.
      throw new Error("Not implemented");
   }

   @NotNull
   @Override
   public View getView() {
      return binding.getRoot();
   }

   /**
    * Callbacks for the two controls whose values are chosen outside this class.
    */
   public interface Listener {
      void endDatePickerClicked();
      void readByEditClicked();
   }
}
