/*
 * Supplies the fixed set of book fields offered for prefilling, plus the subset treated as
 * favorites by default. Each field is one PrefillOption built once in the companion object from a
 * title string, a key string, a Boolean flag, a size value and a margin set. Both overridden
 * methods build new lists over those same shared instances. The BookDatabase is only passed on to
 * the PrefillOptionProvider superclass; nothing in this class reads it.
 */
package com.renvinia.android.prefill

import com.renvinia.android.add.PrefillOption
import com.renvinia.android.add.customViewMargins
import com.renvinia.android.add.standardViewMargins
import com.renvinia.android.database.BookDatabase

class PrefillOptionProviderBooks(database: BookDatabase) : PrefillOptionProvider(database) {
    /**
     * These vals are created once and shared by every PrefillOptionProvider Books instance, so
     * both methods below hand out the same object references no matter which provider instance is
     * asked.
     */
    companion object {
        /**
         * Arguments in order: title, key, Boolean flag, size value (only -2 or 54 appear in this
         * file), and margin set. Title and key are independent strings. For example, the title
         * "Retail Price" pairs with the key "coverprice", and "Read It" pairs with "readit".
         */
        val formatOption = PrefillOption("Format", "format", false, -2, standardViewMargins)
        val genreOption = PrefillOption("Genres", "genre", true, -2, customViewMargins)
        val subjectsOption = PrefillOption("Subjects", "subject", true, -2, customViewMargins)
        /**
         * "numberOfPages" is the only mixed-case key in this object; every other key is all
         * lowercase.
         */
        val numberOfPagesOption =
            PrefillOption("Number of Pages", "numberOfPages", false, -2, standardViewMargins)
        /**
         * This is one of the options given the size value 54 instead of -2. The others are
         * publication date, first edition, height, width, dust jacket, spine thickness and weight.
         */
        val myRatingOption = PrefillOption("My Rating", "myrating", true, 54, customViewMargins)
        val publisherOption = PrefillOption("Publisher", "publisher", false, -2, standardViewMargins)
        val publicationDateOption =
            PrefillOption("Publication Date", "publicationdate", false, 54, customViewMargins)
        val countryOption = PrefillOption("Country", "country", false, -2, standardViewMargins)
        val languageOption = PrefillOption("Language", "language", false, -2, standardViewMargins)
        val seriesOption = PrefillOption("Series", "series", false, -2, standardViewMargins)
        val issueNumberOption = PrefillOption("Issue Number", "issuenumber", false, -2, standardViewMargins)
        val volumeOption = PrefillOption("Volume", "volume", false, -2, standardViewMargins)
        val editionOption = PrefillOption("Edition", "edition", false, -2, standardViewMargins)
        val firstEditionOption =
            PrefillOption("First Edition", "firstedition", false, 54, customViewMargins)
        val printedByOption = PrefillOption("Printed By", "printedby", false, -2, standardViewMargins)
        val printingOption = PrefillOption("Printing", "printing", false, -2, standardViewMargins)
        val heightOption = PrefillOption("Height", "height", false, 54, standardViewMargins)
        val widthOption = PrefillOption("Width", "width", false, 54, standardViewMargins)
        val paperTypeOption = PrefillOption("Paper Type", "papertype", false, -2, standardViewMargins)
        val originalTitleOption =
            PrefillOption("Original Title", "originaltitle", false, -2, standardViewMargins)
        val originalSubTitleOption =
            PrefillOption("Original Sub Title", "originalsubitle", false, -2, standardViewMargins)
        val originalPublisherOption =
            PrefillOption("Original Publisher", "originalpublisher", false, -2, standardViewMargins)
        /**
         * This pairs customViewMargins with the size value -2. publicationDateOption pairs
         * customViewMargins with 54, so margins and size are chosen separately for each option.
         */
        val originalPublicationDateOption = PrefillOption(
            "Original Publication Date", "originalpublicationdate", false, -2, customViewMargins
        )
        val originalCountryOption =
            PrefillOption("Original Country", "originalcountry", false, -2, standardViewMargins)
        val originalLanguageOption =
            PrefillOption("Original Language", "originallanguage", false, -2, standardViewMargins)
        val extrasOption = PrefillOption("Extras", "extras", true, -2, customViewMargins)
        val ownerOption = PrefillOption("Owner", "owner", false, -2, standardViewMargins)
        val purchaseDateOption = PrefillOption("Purchase Date", "purchasedate", true, -2, customViewMargins)
        val purchasePriceOption =
            PrefillOption("Purchase Price", "purchaseprice", false, -2, standardViewMargins)
        val storeOption = PrefillOption("Purchase Store", "purchasestore", false, -2, standardViewMargins)
        /**
         * The key "coverprice" does not repeat the title words "Retail Price", so a search by key
         * must use coverprice.
         */
        val coverPriceOption = PrefillOption("Retail Price", "coverprice", false, -2, standardViewMargins)
        val conditionOption = PrefillOption("Book Condition", "condition", false, -2, standardViewMargins)
        val tagsOption = PrefillOption("Tags", "tags", true, -2, customViewMargins)
        val notesOption = PrefillOption("Notes", "notes", true, -2, standardViewMargins)
        val locationOption = PrefillOption("Location", "location", false, -2, standardViewMargins)
        val quantityOption = PrefillOption("Quantity", "quantity", false, -2, standardViewMargins)
        val boxSetOption = PrefillOption("Box Set", "boxset", false, -2, standardViewMargins)
        val signedByOption = PrefillOption("Signed By", "signedby", true, -2, customViewMargins)
        val hasDustJacketOption = PrefillOption("Dust Jacket", "dustjacket", false, 54, customViewMargins)
        val numberLineOption = PrefillOption("Number Line", "numberline", false, -2, standardViewMargins)
        val myValueOption = PrefillOption("My Value", "myvalue", false, -2, standardViewMargins)
        val publicationPlaceOption = PrefillOption("Publication Place", "publicationplace", true, -2, standardViewMargins)
        val originalPublicationPlaceOption = PrefillOption("Original Publication Place", "originalpublicationplace", true, -2, standardViewMargins)
        val spineThicknessOption = PrefillOption("Spine Thickness", "spinethickness", false, 54, standardViewMargins)
        val weightOption = PrefillOption("Weight", "weight", false, 54, standardViewMargins)
        val dustJacketConditionOption =  PrefillOption("Dust Jacket Condition", "dustjacketcondition", true, -2, standardViewMargins)
        /**
         * This is the last entry in both returned lists.
         */
        val readEventOption =  PrefillOption("Read It", "readit", true, -2, standardViewMargins)
    }


    /**
     * Returns all 47 companion options in the order they are declared. A new option must be added
     * both to the companion and to this list; an option left out of this list never appears in it.
     * Each call evaluates listOf again, so every caller gets a fresh read-only list holding the
     * same shared instances.
     */
    override fun getPrefillOptions(): List<PrefillOption> = listOf(
        formatOption, genreOption, subjectsOption, numberOfPagesOption, myRatingOption, publisherOption,
        publicationDateOption, countryOption, languageOption, seriesOption, issueNumberOption, volumeOption, editionOption,
        firstEditionOption, printedByOption, printingOption, heightOption, widthOption, paperTypeOption, originalTitleOption,
        originalSubTitleOption, originalPublisherOption, originalPublicationDateOption, originalCountryOption, originalLanguageOption,
        extrasOption, ownerOption, purchaseDateOption, purchasePriceOption, storeOption, coverPriceOption,
        conditionOption, tagsOption, notesOption, locationOption, quantityOption, boxSetOption,
        signedByOption, hasDustJacketOption, numberLineOption, myValueOption, publicationPlaceOption, originalPublicationPlaceOption,
        spineThicknessOption, weightOption, dustJacketConditionOption, readEventOption
    )

    /**
     * Eight of the 47 options, in an order set independently of getPrefillOptions. For example,
     * storeOption comes before purchasePriceOption here but after it in the full list. Every entry
     * here is also in getPrefillOptions, as the same reference.
     */
    override fun getDefaultFavorites(): List<PrefillOption> = listOf(
        locationOption, ownerOption, purchaseDateOption, storeOption, purchasePriceOption,
        quantityOption, tagsOption, readEventOption
    )
}
