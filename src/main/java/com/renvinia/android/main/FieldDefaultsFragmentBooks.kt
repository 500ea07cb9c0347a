/*
 * Builds a settings screen where the user picks default values for new book fields, shows the
 * stored defaults and writes the edited ones back to BookPrefs. All eleven editors are lateinit
 * and only initializeViewsWith assigns them, so it has to run before getViewHierarchyWith,
 * setInitialValues or saveValues, or Kotlin throws UninitializedPropertyAccessException.
 * setInitialValues copies each preference into its editor and saveValues copies each editor back,
 * pairing the same fields one to one, so a field added to one of them must be added to the other
 * and placed in the layout.
 */
package com.renvinia.android.main

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ScrollView
import com.renvinia.CLZUtils
import com.renvinia.android.AppConstants
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.Database
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditRatingView
import com.renvinia.android.edit.EditSwitchView
import com.renvinia.android.edit.NewLookUpItemListenerImpl
import com.renvinia.android.edit.setMarginsDp
import com.renvinia.android.entity.Country
import com.renvinia.android.entity.Format
import com.renvinia.android.entity.Genre
import com.renvinia.android.entity.Language
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Store

class FieldDefaultsFragmentBooks : FieldDefaultsFragment() {
    /**
     * These three are read once, when the fragment object is constructed, from the
     * application-wide instance, and every method below shares them.
     */
    private val appConstants: AppConstants = CLZApplicationBooks.instance.appConstants
    private val database: Database = CLZApplicationBooks.instance.database
    private val prefs: BookPrefs = CLZApplicationBooks.instance.prefs

    /**
     * Lookup editors, each backed by a NewLookUpItemListenerImpl for its own entity class; the
     * remaining editors below are a rating view and three switches.
     */
    private lateinit var genreEdit: EditLookUpItem
    private lateinit var formatEdit: EditLookUpItem
    private lateinit var countryEdit: EditLookUpItem
    private lateinit var languageEdit: EditLookUpItem
    private lateinit var storeEdit: EditLookUpItem
    private lateinit var ownerEdit: EditLookUpItem
    private lateinit var locationEdit: EditLookUpItem
    private lateinit var myRatingEdit: EditRatingView
    private lateinit var readItEdit: EditSwitchView
    private lateinit var todayReadingDateEdit: EditSwitchView
    private lateinit var todayPurchaseDateEdit: EditSwitchView

    /**
     * Returns the ScrollView, not the inner layout, so the whole list of rows can scroll. Each
     * editor is added to a parent here, and Android's addView throws IllegalStateException for a
     * child that already has a parent, so calling this twice with the same editors fails unless
     * they were first detached.
     */
    override fun getViewHierarchyWith(context: Context): View {
        val scrollView = ScrollView(context)
        val rootLayout = LinearLayout(context)
        scrollView.addView(rootLayout)
        rootLayout.orientation = LinearLayout.VERTICAL

        run {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            // Each row spans the full width and takes its height from its tallest child.
            linearLayout.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f))

            // Width 0 with weight 1 on both children makes them share the row's width equally,
            // each getting half of what is left after margins.
            val layoutParams1 = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            layoutParams1.setMarginsDp(4, 2)
            locationEdit.setLayoutParams(layoutParams1)
            linearLayout.addView(locationEdit)

            val layoutParams2 = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            layoutParams2.setMarginsDp(4, 2)
            ownerEdit.setLayoutParams(layoutParams2)
            linearLayout.addView(ownerEdit)

            rootLayout.addView(linearLayout)
        }

        run {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f))

            val layoutParams1 = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            layoutParams1.setMarginsDp(4, 2)
            storeEdit.setLayoutParams(layoutParams1)
            linearLayout.addView(storeEdit)

            // The switch gets a fixed 54dp height, converted to pixels, instead of WRAP_CONTENT,
            // so its height does not follow its content while the lookup beside it wraps.
            val layoutParams2 = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(54), 1f)
            layoutParams2.setMarginsDp(4, 7, 4, 2)
            todayPurchaseDateEdit.setLayoutParams(layoutParams2)
            linearLayout.addView(todayPurchaseDateEdit)

            rootLayout.addView(linearLayout)
        }

        run {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f))

            // Both children of this row are switches, so both use the fixed 54dp height and the
            // same margins.
            val layoutParams1 = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(54), 1f)
            layoutParams1.setMarginsDp(4, 7, 4, 2)
            readItEdit.setLayoutParams(layoutParams1)
            linearLayout.addView(readItEdit)

            val layoutParams2 = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(54), 1f)
            layoutParams2.setMarginsDp(4, 7, 4, 2)
            todayReadingDateEdit.setLayoutParams(layoutParams2)
            linearLayout.addView(todayReadingDateEdit)

            rootLayout.addView(linearLayout)
        }

        run {
            // The rating view is added straight to the vertical root, not to a row, so it spans
            // the full width alone.
            val layoutParams1 = LinearLayout.LayoutParams(MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1f)
            layoutParams1.setMarginsDp(4, 4)
            myRatingEdit.setLayoutParams(layoutParams1)
            rootLayout.addView(myRatingEdit)
        }

        // The order of these run blocks sets the screen order: location and owner, store and
        // purchase-date switch, read-it and reading-date switches, rating, format and genre, then
        // country and language.
        run {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f))

            val layoutParams1 = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            layoutParams1.setMarginsDp(4, 2)
            formatEdit.setLayoutParams(layoutParams1)
            linearLayout.addView(formatEdit)

            val layoutParams2 = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            layoutParams2.setMarginsDp(4, 2)
            genreEdit.setLayoutParams(layoutParams2)
            linearLayout.addView(genreEdit)

            rootLayout.addView(linearLayout)
        }

        run {
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f))

            val layoutParams1 = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            layoutParams1.setMarginsDp(4, 2)
            countryEdit.setLayoutParams(layoutParams1)
            linearLayout.addView(countryEdit)

            val layoutParams2 = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)
            layoutParams2.setMarginsDp(4, 2)
            languageEdit.setLayoutParams(layoutParams2)
            linearLayout.addView(languageEdit)

            rootLayout.addView(linearLayout)
        }

        return scrollView
    }

    /**
     * Each lookup editor gets a display label and a listener built from the entity class, the
     * shared constants and database, and this fragment itself, so the listener holds a reference
     * back to the fragment.
     */
    override fun initializeViewsWith(context: Context) {
        genreEdit = EditLookUpItem(context, "Genre",
            NewLookUpItemListenerImpl<Genre>(
                Genre::class.java,
                appConstants,
                database,
                this
            )
        )
        formatEdit = EditLookUpItem(context, "Format",
            NewLookUpItemListenerImpl<Format>(
                Format::class.java,
                appConstants,
                database,
                this
            )
        )
        countryEdit = EditLookUpItem(context, "Country",
            NewLookUpItemListenerImpl<Country>(
                Country::class.java,
                appConstants,
                database,
                this
            )
        )
        languageEdit = EditLookUpItem(context, "Language",
            NewLookUpItemListenerImpl<Language>(
                Language::class.java,
                appConstants,
                database,
                this
            )
        )
        storeEdit = EditLookUpItem(context, "Store",
            NewLookUpItemListenerImpl<Store>(
                Store::class.java,
                appConstants,
                database,
                this
            )
        )
        ownerEdit = EditLookUpItem(context, "Owner",
            NewLookUpItemListenerImpl<Owner>(
                Owner::class.java,
                appConstants,
                database,
                this
            )
        )
        locationEdit = EditLookUpItem(context, "Location",
            NewLookUpItemListenerImpl<Location>(
                Location::class.java,
                appConstants,
                database,
                this
            )
        )
        // The rating and switch editors take only a context and a label, with no database or
        // listener.
        myRatingEdit = EditRatingView(context, "My Rating")
        readItEdit = EditSwitchView(context, "Read It")
        todayReadingDateEdit = EditSwitchView(context, "Set today as reading date")
        todayPurchaseDateEdit = EditSwitchView(context, "Set today as purchase date")
    }

    /**
     * Loads every stored default into its editor. The accessor names differ from field to field
     * (getFieldDefaultGenre against getFieldDefaultsFormat, getters against properties), so each
     * call must match the BookPrefs member exactly.
     */
    override fun setInitialValues() {
        genreEdit.value = prefs.getFieldDefaultGenre()
        formatEdit.value = prefs.getFieldDefaultsFormat()
        countryEdit.value = prefs.getFieldDefaultCountry()
        languageEdit.value = prefs.getFieldDefaultsLanguage()
        storeEdit.value = prefs.fieldDefaultStore
        ownerEdit.value = prefs.fieldDefaultOwner
        locationEdit.value = prefs.fieldDefaultLocation
        myRatingEdit.value = prefs.fieldDefaultMyRating
        readItEdit.value = prefs.getFieldDefaultReadIt()
        todayReadingDateEdit.value = prefs.getFieldDefaultTodayReading()
        todayPurchaseDateEdit.value = prefs.fieldDefaultTodayPurchase
    }

    /**
     * Writes every editor's current value back, including ones the user did not change, so any
     * value left in an editor overwrites the stored default.
     */
    override fun saveValues() {
        prefs.setFieldDefaultGenre(genreEdit.value)
        prefs.setFieldDefaultsFormat(formatEdit.value)
        prefs.setFieldDefaultCountry(countryEdit.value)
        prefs.setFieldDefaultsLanguage(languageEdit.value)
        prefs.fieldDefaultStore = storeEdit.value
        prefs.fieldDefaultOwner = ownerEdit.value
        prefs.fieldDefaultLocation = locationEdit.value
        prefs.fieldDefaultMyRating = myRatingEdit.value
        prefs.setFieldDefaultReadIt(readItEdit.value)
        prefs.setFieldDefaultTodayReading(todayReadingDateEdit.value)
        prefs.fieldDefaultTodayPurchase = todayPurchaseDateEdit.value
    }
}
