/*
 * Defines the fixed set of options a prefill screen offers, as shared static constants. Each one
 * is built once as a PrefillOption from a visible label, a key string, a boolean flag, a height
 * value and a margin object taken from PrefillFragmentKt. Two lists at the end reuse those same
 * instances. allOptions holds every declared option in declaration order, and defaultFavorites
 * holds eight of them. Java runs static initializers top to bottom, so every option field is
 * already assigned by the time either list is built.
 */
package com.renvinia.android.add;

import java.util.List;

import kotlin.collections.CollectionsKt;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Holds only static state and no methods. The fields have package access, so same-package code
 * reads them directly, and a change to a label, key or flag here is seen by all of that code at
 * once.
 */
public final class PrefillFragmentBooksKt {
    /**
     * Every constructor call below passes its arguments in this order: visible label, key string,
     * boolean flag, height, and margins. The height is either WRAP_CONTENT or the literal 54. The
     * margins come from either getStandardViewMargins or getCustomViewMargins.
     */
    static final PrefillOption formatOption = new PrefillOption(
            "Format",
            "format",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    /**
     * Genre is one of twelve options passed true for the flag. The others are subjects, my rating,
     * extras, purchase date, tags, notes, signed by, both publication places, dust jacket
     * condition and read event.
     */
    static final PrefillOption genreOption = new PrefillOption(
            "Genres",
            "genre",
            true,
            WRAP_CONTENT,
            PrefillFragmentKt.getCustomViewMargins());
    /**
     * The label is plural, but the key is the singular subject, just as the genre option's key is
     * genre, so lookups by key must use the singular form.
     */
    static final PrefillOption subjectsOption = new PrefillOption(
            "Subjects",
            "subject",
            true,
            WRAP_CONTENT,
            PrefillFragmentKt.getCustomViewMargins());
    /**
     * This is the only key written in mixed case; every other key in the class is all lowercase,
     * so any lookup by key has to match numberOfPages exactly.
     */
    static final PrefillOption numberOfPagesOption = new PrefillOption(
            "Number of Pages",
            "numberOfPages",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    /**
     * This is one of eight options given the fixed height 54 instead of WRAP_CONTENT. The other
     * seven are publication date, first edition, height, width, dust jacket, spine thickness and
     * weight.
     */
    static final PrefillOption myRatingOption = new PrefillOption(
            "My Rating",
            "myrating",
            true,
            54,
            PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption publisherOption = new PrefillOption(
            "Publisher",
            "publisher",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    /**
     * Publication date uses height 54, while the original publication date option further down
     * uses WRAP_CONTENT; both take custom margins.
     */
    static final PrefillOption publicationDateOption = new PrefillOption(
            "Publication Date",
            "publicationdate",
            false,
            54,
            PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption countryOption = new PrefillOption(
            "Country",
            "country",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption languageOption = new PrefillOption(
            "Language",
            "language",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption seriesOption = new PrefillOption(
            "Series",
            "series",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption issueNumberOption = new PrefillOption(
            "Issue Number",
            "issuenumber",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption volumeOption = new PrefillOption(
            "Volume",
            "volume",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption editionOption = new PrefillOption(
            "Edition",
            "edition",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption firstEditionOption = new PrefillOption(
            "First Edition",
            "firstedition",
            false,
            54,
            PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption printedByOption = new PrefillOption(
            "Printed By",
            "printedby",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption printingOption = new PrefillOption(
            "Printing",
            "printing",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    /**
     * Height, width, spine thickness and weight pair the fixed 54 height with standard margins.
     * The other four 54-height options use custom margins instead.
     */
    static final PrefillOption heightOption = new PrefillOption(
            "Height",
            "height",
            false,
            54,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption widthOption = new PrefillOption(
            "Width",
            "width",
            false,
            54,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption paperTypeOption = new PrefillOption(
            "Paper Type",
            "papertype",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption originalTitleOption = new PrefillOption(
            "Original Title",
            "originaltitle",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption originalSubTitleOption = new PrefillOption(
            "Original Sub Title",
            "originalsubitle",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption originalPublisherOption = new PrefillOption(
            "Original Publisher",
            "originalpublisher",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption originalPublicationDateOption = new PrefillOption(
            "Original Publication Date",
            "originalpublicationdate",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption originalCountryOption = new PrefillOption(
            "Original Country",
            "originalcountry",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption originalLanguageOption = new PrefillOption(
            "Original Language",
            "originallanguage",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption extrasOption = new PrefillOption(
            "Extras",
            "extras",
            true,
            WRAP_CONTENT,
            PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption ownerOption = new PrefillOption(
            "Owner",
            "owner",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption purchaseDateOption = new PrefillOption(
            "Purchase Date",
            "purchasedate",
            true,
            WRAP_CONTENT, PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption purchasePriceOption = new PrefillOption(
            "Purchase Price",
            "purchaseprice",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    /**
     * The field is named storeOption, but its label is Purchase Store and its key is
     * purchasestore, so searching by field name will not find the key.
     */
    static final PrefillOption storeOption = new PrefillOption(
            "Purchase Store",
            "purchasestore",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    /**
     * The label reads Retail Price while the key is coverprice, so the visible text and the key
     * share no word.
     */
    static final PrefillOption coverPriceOption = new PrefillOption(
            "Retail Price",
            "coverprice",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption conditionOption = new PrefillOption(
            "Book Condition",
            "condition",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption tagsOption = new PrefillOption(
            "Tags",
            "tags",
            true,
            WRAP_CONTENT,
            PrefillFragmentKt.getCustomViewMargins());
    /**
     * Notes takes the true flag with standard margins, as do publication place, original
     * publication place, dust jacket condition and read event. The flag and the margin choice are
     * therefore set independently of each other.
     */
    static final PrefillOption notesOption = new PrefillOption(
            "Notes",
            "notes",
            true,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption locationOption = new PrefillOption(
            "Location",
            "location",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption quantityOption = new PrefillOption(
            "Quantity",
            "quantity",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption boxSetOption = new PrefillOption(
            "Box Set",
            "boxset",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption signedByOption = new PrefillOption(
            "Signed By",
            "signedby",
            true,
            WRAP_CONTENT, PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption hasDustJacketOption = new PrefillOption(
            "Dust Jacket",
            "dustjacket",
            false,
            54,
            PrefillFragmentKt.getCustomViewMargins());
    static final PrefillOption numberLineOption = new PrefillOption(
            "Number Line",
            "numberline",
            false,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption myValueOption = new PrefillOption(
            "My Value",
            "myvalue",
            false,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption publicationPlaceOption = new PrefillOption(
            "Publication Place",
            "publicationplace",
            true,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption originalPublicationPlaceOption = new PrefillOption(
            "Original Publication Place",
            "originalpublicationplace",
            true,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption spineThicknessOption = new PrefillOption(
            "Spine Thickness",
            "spinethickness",
            false,
            54,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption weightOption = new PrefillOption(
            "Weight",
            "weight",
            false,
            54,
            PrefillFragmentKt.getStandardViewMargins());
    static final PrefillOption dustJacketConditionOption = new PrefillOption(
            "Dust Jacket Condition",
            "dustjacketcondition",
            true,
            WRAP_CONTENT, PrefillFragmentKt.getStandardViewMargins());
    /**
     * The label is Read It and the key is readit. This is the last option declared and the last
     * entry in both lists below.
     */
    static final PrefillOption readEventOption = new PrefillOption(
            "Read It",
            "readit",
            true,
            WRAP_CONTENT,
            PrefillFragmentKt.getStandardViewMargins());

    /**
     * The eight preselected options, declared after every option so each referenced field is
     * already set; moved above them, the list would capture nulls. The entries are the same
     * instances held in allOptions. Here store comes before purchase price, the reverse of their
     * order in allOptions.
     */
    static final List<PrefillOption> defaultFavorites = CollectionsKt.listOf(locationOption,
            ownerOption,
            purchaseDateOption,
            storeOption,
            purchasePriceOption,
            quantityOption,
            tagsOption,
            readEventOption);

    /**
     * Lists all 47 declared options exactly once, in declaration order. A new option must be added
     * here as well as declared, or it will be missing from this full set.
     */
    static final List<PrefillOption> allOptions = CollectionsKt.listOf(formatOption,
            genreOption,
            subjectsOption,
            numberOfPagesOption,
            myRatingOption,
            publisherOption,
            publicationDateOption,
            countryOption,
            languageOption,
            seriesOption,
            issueNumberOption,
            volumeOption,
            editionOption,
            firstEditionOption,
            printedByOption,
            printingOption,
            heightOption,
            widthOption,
            paperTypeOption,
            originalTitleOption,
            originalSubTitleOption,
            originalPublisherOption,
            originalPublicationDateOption,
            originalCountryOption,
            originalLanguageOption,
            extrasOption,
            ownerOption,
            purchaseDateOption,
            purchasePriceOption,
            storeOption,
            coverPriceOption,
            conditionOption,
            tagsOption,
            notesOption,
            locationOption,
            quantityOption,
            boxSetOption,
            signedByOption,
            hasDustJacketOption,
            numberLineOption,
            myValueOption,
            publicationPlaceOption,
            originalPublicationPlaceOption,
            spineThicknessOption,
            weightOption,
            dustJacketConditionOption,
            readEventOption);
}
