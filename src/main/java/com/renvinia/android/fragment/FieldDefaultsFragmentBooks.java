/*
 * Lets the user edit the default values given to book fields, and moves them between the widgets
 * and BookPrefs. initFields attaches a listener to each widget. fillFieldsFromPrefs copies the
 * stored defaults into the widgets, and saveFieldsToPrefs reads the widgets back into preferences;
 * both take a general Prefs and cast it to BookPrefs. Two checkbox listeners keep the read-it and
 * today-reading-date choices consistent, so a reading date is never defaulted on a book that is
 * not marked read.
 */
package com.renvinia.android.fragment;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.renvinia.android.BookPrefs;
import com.renvinia.android.entity.Country;
import com.renvinia.android.entity.Format;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.Language;
import com.renvinia.android.entity.Location;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.Store;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.util.CollectionStatusSpinnerAdapter;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.RatingSliderView;
import com.renvinia.android.view.SingleValueAutoComplete;

import java.util.Arrays;

import roboguice.inject.InjectView;

public class FieldDefaultsFragmentBooks extends FieldDefaultsFragment {

    /**
     * RoboGuice finds each widget by its layout tag rather than by id, so every tag here must
     * match the one used in the layout.
     */
    @InjectView(tag = "fielddefaults_genre") private SingleValueAutoComplete mGenreAutoComplete;
    @InjectView(tag = "fielddefaults_format") private SingleValueAutoComplete mFormatAutoComplete;
    @InjectView(tag = "fielddefaults_country") private SingleValueAutoComplete mCountryAutoComplete;
    @InjectView(tag = "fielddefaults_language") private SingleValueAutoComplete mLanguageAutoComplete;
    @InjectView(tag = "fielddefaults_store") private SingleValueAutoComplete mStoreAutoComplete;
    @InjectView(tag = "fielddefaults_owner") private SingleValueAutoComplete mOwnerAutoComplete;
    @InjectView(tag = "fielddefaults_location") private SingleValueAutoComplete mLocationAutoComplete;
    @InjectView(tag = "fielddefaults_collection_status") private Spinner mCollectionStatusSpinner;
    @InjectView(tag = "fielddefaults_my_rating") private RatingSliderView mRatingSliderView;
    @InjectView(tag = "fielddefaults_read_it") private CheckBox mReadItCheckBox;
    @InjectView(tag = "fielddefaults_set_today_readingdate") private CheckBox mTodayReadingDateCheckBox;
    @InjectView(tag = "fielddefaults_set_today_purchasedate") private CheckBox mTodayPurchaseDateCheckBox;

    @Override
    protected void initFields() {
        // Each autocomplete gets a label and a listener built for one entity class; that class is
        // what ties the field to its kind of value.
        mGenreAutoComplete.initialize("Genre", new SingleValueAutoCompleteListenerImpl(Genre.class));
        mFormatAutoComplete.initialize("Format", new SingleValueAutoCompleteListenerImpl(Format.class));
        mCountryAutoComplete.initialize("Country", new SingleValueAutoCompleteListenerImpl(Country.class));
        mLanguageAutoComplete.initialize("Language", new SingleValueAutoCompleteListenerImpl(Language.class));
        mStoreAutoComplete.initialize("Store", new SingleValueAutoCompleteListenerImpl(Store.class));
        mOwnerAutoComplete.initialize("Owner", new SingleValueAutoCompleteListenerImpl(Owner.class));
        mLocationAutoComplete.initialize("Location", new SingleValueAutoCompleteListenerImpl(Location.class));

        // The adapter's items must be CollectionStatus values in the order of
        // orderedCollectionStatus, because fillFieldsFromPrefs selects a row by its index in that
        // array.
        mCollectionStatusSpinner.setAdapter(new CollectionStatusSpinnerAdapter(getContext()));
        mCollectionStatusSpinner.setOnItemSelectedListener(new OnSpinnerItemClickListenerImpl());

        mRatingSliderView.setListener(new OnRatingChangedImpl());

        // These two boxes are coupled through the listener fields below; the purchase-date box
        // gets its own listener and has no link to read-it.
        mReadItCheckBox.setOnCheckedChangeListener(mReadItCheckedListener);
        mTodayReadingDateCheckBox.setOnCheckedChangeListener(mTodayReadingDateCheckedListener);
        mTodayPurchaseDateCheckBox.setOnCheckedChangeListener(new OnCheckedChangedImpl());
    }

    @Override
    protected void fillFieldsFromPrefs(Prefs prefs) {
        // Passing a Prefs that is not a BookPrefs makes this cast throw ClassCastException.
        BookPrefs bookPrefs = (BookPrefs) prefs;

        mGenreAutoComplete.setValue(bookPrefs.getFieldDefaultGenre());
        mFormatAutoComplete.setValue(bookPrefs.getFieldDefaultsFormat());
        mCountryAutoComplete.setValue(bookPrefs.getFieldDefaultCountry());
        mLanguageAutoComplete.setValue(bookPrefs.getFieldDefaultsLanguage());
        mStoreAutoComplete.setValue(bookPrefs.getFieldDefaultStore());
        mOwnerAutoComplete.setValue(bookPrefs.getFieldDefaultOwner());
        mLocationAutoComplete.setValue(bookPrefs.getFieldDefaultLocation());
        // The stored status is turned into a row position: if it is the third entry of
        // orderedCollectionStatus, indexOf returns 2 and that row is selected, while a status
        // absent from the array gives -1.
        mCollectionStatusSpinner.setSelection(Arrays.asList(CollectionStatus.orderedCollectionStatus()).indexOf(bookPrefs.getFieldDefaultCollectionStatus()));
        mRatingSliderView.setCurrentRating(bookPrefs.getFieldDefaultMyRating());
        // Once initFields has attached the listeners, the order matters: a stored read-it of false
        // clears today-reading, then the next line sets today-reading from prefs, and if that is
        // true its listener sets read-it back to true, so a stored false/true pair loads as
        // true/true.
        mReadItCheckBox.setChecked(bookPrefs.getFieldDefaultReadIt());
        mTodayReadingDateCheckBox.setChecked(bookPrefs.getFieldDefaultTodayReading());
        mTodayPurchaseDateCheckBox.setChecked(bookPrefs.getFieldDefaultTodayPurchase());
    }

    @Override
    protected void saveFieldsToPrefs(Prefs prefs) {
        BookPrefs bookPrefs = (BookPrefs) prefs;

        bookPrefs.setFieldDefaultGenre(mGenreAutoComplete.getValue());
        bookPrefs.setFieldDefaultsFormat(mFormatAutoComplete.getValue());
        bookPrefs.setFieldDefaultCountry(mCountryAutoComplete.getValue());
        bookPrefs.setFieldDefaultsLanguage(mLanguageAutoComplete.getValue());
        bookPrefs.setFieldDefaultStore(mStoreAutoComplete.getValue());
        bookPrefs.setFieldDefaultOwner(mOwnerAutoComplete.getValue());
        bookPrefs.setFieldDefaultLocation(mLocationAutoComplete.getValue());
        // The saved status is the selected row's own object, cast back to CollectionStatus, so the
        // adapter must hold CollectionStatus items.
        bookPrefs.setFieldDefaultCollectionStatus((CollectionStatus) mCollectionStatusSpinner.getSelectedItem());
        bookPrefs.setFieldDefaultMyRating(mRatingSliderView.getCurrentRating());
        bookPrefs.setFieldDefaultReadIt(mReadItCheckBox.isChecked());
        bookPrefs.setFieldDefaultTodayReading(mTodayReadingDateCheckBox.isChecked());
        bookPrefs.setFieldDefaultTodayPurchase(mTodayPurchaseDateCheckBox.isChecked());
    }

    /**
     * Checking today-reading-date also checks read-it; the read-it event that follows reports
     * true, which mReadItCheckedListener ignores, so the two listeners cannot loop.
     */
    private CompoundButton.OnCheckedChangeListener mTodayReadingDateCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mReadItCheckBox.setChecked(true);
            }
        }
    };

    /**
     * Unchecking read-it clears today-reading-date; that box then reports false, which
     * mTodayReadingDateCheckedListener ignores. Checking read-it leaves the date box as it was.
     */
    private CompoundButton.OnCheckedChangeListener mReadItCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked == false) {
                mTodayReadingDateCheckBox.setChecked(false);
            }
        }
    };
}
