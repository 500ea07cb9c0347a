/*
 * Declares every grouping folder for books once, as shared objects in a companion, and hands out
 * fixed selections of them through the FolderProvider overrides. The folders are built from lookup
 * entity classes (some with many-to-many link classes), split date columns, an added-date
 * timestamp, boolean columns, a rating column, loans and reading data. The four collection fields
 * only list those shared objects, so every FolderProviderBooks instance returns the same folder
 * objects, whatever database it was given. Companion initializers run in source order, so each
 * folder must be declared above any collection that lists it.
 */
package com.renvinia.android

import com.renvinia.android.database.Database
import com.renvinia.android.database.DateFolderMode
import com.renvinia.android.entity.Author
import com.renvinia.android.entity.BoxSet
import com.renvinia.android.entity.Condition
import com.renvinia.android.entity.Country
import com.renvinia.android.entity.CoverArtist
import com.renvinia.android.entity.Edition
import com.renvinia.android.entity.Editor
import com.renvinia.android.entity.Extra
import com.renvinia.android.entity.ForewordAuthor
import com.renvinia.android.entity.Format
import com.renvinia.android.entity.Genre
import com.renvinia.android.entity.Ghostwriter
import com.renvinia.android.entity.Illustrator
import com.renvinia.android.entity.Language
import com.renvinia.android.entity.LoanV2
import com.renvinia.android.entity.LoanerV2
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Narrator
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Photographer
import com.renvinia.android.entity.PublicationPlace
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.SignedBy
import com.renvinia.android.entity.Store
import com.renvinia.android.entity.Subject
import com.renvinia.android.entity.Tag
import com.renvinia.android.entity.Translator
import com.renvinia.android.entity.manytomany.BookAuthor
import com.renvinia.android.entity.manytomany.BookCoverArtist
import com.renvinia.android.entity.manytomany.BookEditor
import com.renvinia.android.entity.manytomany.BookExtra
import com.renvinia.android.entity.manytomany.BookForewordAuthor
import com.renvinia.android.entity.manytomany.BookGenre
import com.renvinia.android.entity.manytomany.BookGhostwriter
import com.renvinia.android.entity.manytomany.BookIllustrator
import com.renvinia.android.entity.manytomany.BookNarrator
import com.renvinia.android.entity.manytomany.BookPhotographer
import com.renvinia.android.entity.manytomany.BookSignedBy
import com.renvinia.android.entity.manytomany.BookSubject
import com.renvinia.android.entity.manytomany.BookTag
import com.renvinia.android.entity.manytomany.BookTranslator
import com.renvinia.android.folder.CollectionStatusFolder
import com.renvinia.android.folder.DBFieldBooleanFolder
import com.renvinia.android.folder.DBFieldDateFolder
import com.renvinia.android.folder.DBFieldIntegerFolder
import com.renvinia.android.folder.DBFieldTimestampDateFolder
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.LoanerFolder
import com.renvinia.android.folder.LookupItemFolder
import com.renvinia.android.folder.ManyToManyExistsFolder
import com.renvinia.android.folder.QuerySubstituteHack
import com.renvinia.android.folder.ReadByFolder
import com.renvinia.android.folder.ReadDateFolder
import com.renvinia.android.folder.ReadFolder
import com.renvinia.android.folder.ReadingStatusFolder
import com.renvinia.android.roboguice.FolderProvider

/**
 * The database is only passed on to FolderProvider; nothing in this class reads it, so the folders
 * returned never depend on it.
 */
class FolderProviderBooks(database: Database) : FolderProvider(database) {
    /**
     * Builds a new empty list on each call, so this provider never supplies default folders.
     */
    override fun getDefaultFolderSet(): List<Folder> {
        return listOf()
    }

    /**
     * Returns the same shared list on every call and for every instance: author, publisher,
     * location and purchase year, in that order.
     */
    override fun getMostPopularFolders(): List<Folder> {
        return mostPopularFolders
    }

    /**
     * Returns exactly the eleven lookup folders built with a trailing true argument; see
     * sortNameFolders.
     */
    override fun getSortNameFolders(): Set<LookupItemFolder> {
        return sortNameFolders
    }

    /**
     * The returned set is empty, so no folder is reported here for books.
     */
    override fun getSortTitleFolders(): Set<Folder> {
        return sortTitleFolders
    }

    /**
     * Returns the shared list of every folder declared in the companion; callers all see one
     * instance.
     */
    override fun getStaticFolders(): List<Folder> {
        return staticFolders
    }

    /**
     * Property initializers here run top to bottom, so a collection that names a folder declared
     * below it would hold null for that entry.
     */
    companion object {
        /**
         * The trailing true is passed by exactly the eleven folders collected in sortNameFolders;
         * a new folder that passes it should be added there as well.
         */
        val authorFolder = LookupItemFolder("author", "Author", "Authors", "author", Author::class.java, BookAuthor::class.java, null,true)
        val formatFolder = LookupItemFolder("format", "Format", "Formats", "format", Format::class.java)
        /**
         * The publisher and original publisher folders pass the same two LEFT JOIN clauses in
         * swapped order. In every such pair in this file, the second clause joins on the folder's
         * own column, here publisher_id.
         */
        val publisherFolder = LookupItemFolder("publisher", "Publisher", "Publishers", "publisher", Publisher::class.java, null, QuerySubstituteHack("LEFT JOIN `publisher` ON `book`.`originalPublisher_id` = `publisher`.`id`", "LEFT JOIN `publisher` ON `book`.`publisher_id` = `publisher`.`id`"))
        val genreFolder = LookupItemFolder("genre", "Genre", "Genres", "genre", Genre::class.java, BookGenre::class.java)
        val subjectFolder = LookupItemFolder("subject", "Subject", "Subjects", "subject", Subject::class.java, BookSubject::class.java)
        /**
         * Both labels are "Read", so singular and plural display the same.
         */
        val readItFolder = ReadFolder("readit", "Read", "Read")

        /**
         * Passes the link class argument explicitly as null, unlike formatFolder, which leaves it
         * out.
         */
        val seriesFolder = LookupItemFolder(
            "series",
            "Series",
            "Series",
            "series",
            Series::class.java,
            null
        )
        /**
         * Each of the three publication folders names the same year, month and day columns and
         * differs only by DateFolderMode. The year column is named "year", while the original
         * publication folders below use originalPublicationDateYear.
         */
        val publicationYearFolder = DBFieldDateFolder("year", "Publication Year", "Publication Years", "year", "publicationDateMonth", "publicationDateDay", DateFolderMode.YEAR)
        val publicationMonthFolder = DBFieldDateFolder("publicationmonth", "Publication Month", "Publication Months", "year", "publicationDateMonth", "publicationDateDay", DateFolderMode.YEAR_MONTH)
        val publicationDateFolder = DBFieldDateFolder("publicationdate", "Publication Date", "Publication Dates", "year", "publicationDateMonth", "publicationDateDay", DateFolderMode.YEAR_MONTH_DAY)
        val originalPublicationYearFolder = DBFieldDateFolder("originalyear", "Original Publication Year", "Original Publication Years", "originalPublicationDateYear", "originalPublicationDateMonth", "originalPublicationDateDay", DateFolderMode.YEAR)
        val originalPublicationMonthFolder = DBFieldDateFolder("originalmonth", "Original Publication Month", "Original Publication Months", "originalPublicationDateYear", "originalPublicationDateMonth", "originalPublicationDateDay", DateFolderMode.YEAR_MONTH)
        val originalPublicationDateFolder = DBFieldDateFolder("originaldate", "Original Publication Date", "Original Publication Dates", "originalPublicationDateYear", "originalPublicationDateMonth", "originalPublicationDateDay", DateFolderMode.YEAR_MONTH_DAY)
        /**
         * Mirrors originalLanguageFolder: both use Language and the string "language", with the
         * join pair swapped, so this one joins on language_id.
         */
        val languageFolder = LookupItemFolder("language", "Language", "Languages", "language", Language::class.java, null, QuerySubstituteHack("LEFT JOIN `language` ON `book`.`originalLanguage_id` = `language`.`id`", "LEFT JOIN `language` ON `book`.`language_id` = `language`.`id`"))
        val collectionStatusFolder = CollectionStatusFolder("collectionStatus", "Collection Status", "Collection Statuses")

        val tagFolder = LookupItemFolder(
            "tag",
            "Tag",
            "Tags",
            "tag",
            Tag::class.java,
            BookTag::class.java
        )
        /**
         * Shares the Condition class and the string "condition" with dustJacketConditionFolder;
         * the two differ only by key, labels and which join clause comes second (condition_id
         * here, dustJacketCondition_id there).
         */
        val conditionFolder = LookupItemFolder("condition", "Book Condition", "Book Conditions", "condition", Condition::class.java, null,QuerySubstituteHack("LEFT JOIN `condition` ON `book`.`dustJacketCondition_id` = `condition`.`id`", "LEFT JOIN `condition` ON `book`.`condition_id` = `condition`.`id`"))
        /**
         * Paired with originalCountryFolder; this one's second clause joins on country_id.
         */
        val countryFolder = LookupItemFolder("country", "Country", "Countries", "country", Country::class.java, null, QuerySubstituteHack("LEFT JOIN `country` ON `book`.`originalCountry_id` = `country`.`id`", "LEFT JOIN `country` ON `book`.`country_id` = `country`.`id`"))
        val editionFolder = LookupItemFolder("edition", "Edition", "Editions", "edition", Edition::class.java)
        /**
         * Takes its values from one integer column; the last argument is the label text "Unrated".
         */
        val myRatingFolder = DBFieldIntegerFolder("myrating", "My Rating", "My Ratings", "myrating", false, "Unrated")
        /**
         * Built from the two loan entity classes instead of a column name or join clause.
         */
        val loanerFolder = LoanerFolder("loaner", "Loaner", "Loaners", LoanV2::class.java, LoanerV2::class.java)
        val locationFolder = LookupItemFolder("location", "Location", "Locations", "location", Location::class.java)
        val ownerFolder = LookupItemFolder("owner", "Owner", "Owners", "owner", Owner::class.java)
        val storeFolder = LookupItemFolder("store", "Purchase Store", "Purchase Stores", "store", Store::class.java)

        /**
         * Like authorFolder: a link class, no join pair and the trailing true, so it also belongs
         * to sortNameFolders.
         */
        val illustratorFolder = LookupItemFolder("illustrator", "Illustrator", "Illustrators", "illustrator", Illustrator::class.java,
            BookIllustrator::class.java, null, true)
        val narratorFolder = LookupItemFolder("narrator", "Narrator", "Narrators", "narrator", Narrator::class.java,
            BookNarrator::class.java, null, true)
        /**
         * Takes a key, two labels and a column name, then two label and string pairs;
         * firstEditionFolder and dustJacketFolder use the same shape with their own columns.
         */
        val abridgedFolder = DBFieldBooleanFolder("abridged", "Abridged", "Abridged", "abridged", "Abridged", "a", "Unabridged", "b")
        /**
         * Mirror of countryFolder: the same Country class and string "country", with the clauses
         * swapped so the second joins on originalCountry_id.
         */
        val originalCountryFolder = LookupItemFolder("origcountry", "Original Country", "Original Countries", "country", Country::class.java, null, QuerySubstituteHack("LEFT JOIN `country` ON `book`.`country_id` = `country`.`id`", "LEFT JOIN `country` ON `book`.`originalCountry_id` = `country`.`id`"))
        val originalLanguageFolder = LookupItemFolder("origlanguage", "Original Language", "Original Languages", "language", Language::class.java, null,QuerySubstituteHack("LEFT JOIN `language` ON `book`.`language_id` = `language`.`id`", "LEFT JOIN `language` ON `book`.`originalLanguage_id` = `language`.`id`"))
        /**
         * Mirror of publisherFolder; here the second clause joins on originalPublisher_id.
         */
        val originalPublisherFolder = LookupItemFolder("origpublisher", "Original Publisher", "Original Publishers", "publisher", Publisher::class.java, null, QuerySubstituteHack("LEFT JOIN `publisher` ON `book`.`publisher_id` = `publisher`.`id`", "LEFT JOIN `publisher` ON `book`.`originalPublisher_id` = `publisher`.`id`"))


        val extrasFolder = LookupItemFolder("extras", "Extra", "Extras", "extra", Extra::class.java, BookExtra::class.java)
        /**
         * The purchase folders follow the publication pattern: one shared triple of purchaseDate
         * columns, with YEAR, YEAR_MONTH or YEAR_MONTH_DAY chosen per folder.
         */
        val purchaseYearFolder = DBFieldDateFolder("purchaseyear", "Purchase Year", "Purchase Years", "purchaseDateYear", "purchaseDateMonth", "purchaseDateDay", DateFolderMode.YEAR)
        val purchaseMonthFolder = DBFieldDateFolder("purchasemonth", "Purchase Month", "Purchase Months", "purchaseDateYear", "purchaseDateMonth", "purchaseDateDay", DateFolderMode.YEAR_MONTH)
        val purchaseDateFolder = DBFieldDateFolder("purchasedate", "Purchase Date", "Purchase Dates", "purchaseDateYear", "purchaseDateMonth", "purchaseDateDay", DateFolderMode.YEAR_MONTH_DAY)

        /**
         * Unlike the column-based date folders, these receive no column names, only a key, labels
         * and the mode.
         */
        val readingYearFolder = ReadDateFolder("readingyear", "Read Year", "Read Years", DateFolderMode.YEAR)
        val readingMonthFolder = ReadDateFolder("readingmonth", "Read Month", "Read Months", DateFolderMode.YEAR_MONTH)
        val readingDateFolder = ReadDateFolder("readingdate", "Read Date", "Read Dates", DateFolderMode.YEAR_MONTH_DAY)

        val firstEditionFolder = DBFieldBooleanFolder("firstedition", "First Edition", "First Editions", "firstEdition", "First Edition", "a", "Other Edition", "b")
        /**
         * All three added-date folders read the single column dateAdded and differ only by mode,
         * whereas the other date folders read three separate columns.
         */
        val addedYearFolder = DBFieldTimestampDateFolder("addedyear", "Added Year", "Added Years", "dateAdded", DateFolderMode.YEAR)
        val addedMonthFolder = DBFieldTimestampDateFolder("addedmonth", "Added Month", "Added Months", "dateAdded", DateFolderMode.YEAR_MONTH)
        val addedDateFolder = DBFieldTimestampDateFolder("addeddate", "Added Date", "Added Dates", "dateAdded", DateFolderMode.YEAR_MONTH_DAY)
        val coverArtistFolder = LookupItemFolder("coverartist", "Cover Artist", "Cover Artists", "coverartist", CoverArtist::class.java, BookCoverArtist::class.java, null, true)
        val forewordAuthorFolder = LookupItemFolder("forewordauthor", "Foreword Author", "Foreword Authors", "forewordauthor", ForewordAuthor::class.java, BookForewordAuthor::class.java, null, true)
        val ghostwriterFolder = LookupItemFolder("ghostwriter", "Ghostwriter", "Ghostwriters", "ghostwriter", Ghostwriter::class.java,
            BookGhostwriter::class.java, null, true)
        /**
         * Passes no link class and no join pair, yet sets the trailing true, which puts it in
         * sortNameFolders.
         */
        val boxSetFolder = LookupItemFolder("boxset", "Box Set", "Box Sets", "boxset", BoxSet::class.java, null, null, true)
        /**
         * Uses BookSignedBy as its link class, which signedFolder also uses.
         */
        val signedByFolder = LookupItemFolder("signedby", "Signed By", "Signed By", "signedby", SignedBy::class.java, BookSignedBy::class.java, null, true)
        val dustJacketFolder = DBFieldBooleanFolder("dustjacket", "Dust Jacket", "Dust Jacket", "dustjacket", "Dust Jacket", "a", "No Dust Jacket", "b")
        /**
         * Splits books into the two labelled groups "Signed" and "Not Signed", using the
         * BookSignedBy link class and the column reference "booksignedby.id" instead of a SignedBy
         * lookup.
         */
        val signedFolder = ManyToManyExistsFolder("signed", "Signed", "Signed", BookSignedBy::class.java, "booksignedby.id", "Signed", "Not Signed")
        val editorFolder = LookupItemFolder("editor", "Editor", "Editors", "editor",
            Editor::class.java, BookEditor::class.java, null, true)
        val photographerFolder = LookupItemFolder("photographer", "Photographer", "Photographers", "photographer", Photographer::class.java, BookPhotographer::class.java, null, true)
        val translatorFolder = LookupItemFolder("translator", "Translator", "Translators", "translator", Translator::class.java, BookTranslator::class.java, null, true)

        /**
         * Both reading folders are built only from a key and two labels.
         */
        val readByFolder = ReadByFolder("readby", "Reader", "Readers")
        val readingStatusFolder = ReadingStatusFolder("readingstatus", "Reading Status", "Reading Statuses")
        /**
         * Paired with originalPublicationPlaceFolder, sharing the PublicationPlace class and
         * string "publicationplace"; this one's second clause joins on publicationPlace_id.
         */
        val publicationPlaceFolder = LookupItemFolder("publicationplace", "Publication Place", "Publication Places", "publicationplace", PublicationPlace::class.java, null, QuerySubstituteHack("LEFT JOIN `publicationplace` ON `book`.`originalPublicationPlace_id` = `publicationplace`.`id`", "LEFT JOIN `publicationplace` ON `book`.`publicationPlace_id` = `publicationplace`.`id`"))
        val originalPublicationPlaceFolder = LookupItemFolder("originalpublicationplace", "Original Publication Place", "Original Publication Places", "publicationplace", PublicationPlace::class.java, null, QuerySubstituteHack("LEFT JOIN `publicationplace` ON `book`.`publicationPlace_id` = `publicationplace`.`id`", "LEFT JOIN `publicationplace` ON `book`.`originalPublicationPlace_id` = `publicationplace`.`id`"))
        /**
         * Mirror of conditionFolder; here the second clause joins on dustJacketCondition_id.
         */
        val dustJacketConditionFolder = LookupItemFolder("dustjacketcondition", "Dust Jacket Condition", "Dust Jacket Conditions", "condition", Condition::class.java, null, QuerySubstituteHack("LEFT JOIN `condition` ON `book`.`condition_id` = `condition`.`id`", "LEFT JOIN `condition` ON `book`.`dustJacketCondition_id` = `condition`.`id`"))

        /**
         * Empty, so getSortTitleFolders never reports a folder.
         */
        private val sortTitleFolders: Set<Folder> = setOf()
        /**
         * Holds exactly the folders built with the trailing true argument: the ten link-class
         * person folders plus boxSetFolder. A Set keeps one entry per folder object if one is
         * listed twice.
         */
        private val sortNameFolders: Set<LookupItemFolder> = setOf(authorFolder, illustratorFolder,
            narratorFolder, coverArtistFolder, forewordAuthorFolder, ghostwriterFolder,
            boxSetFolder, signedByFolder, editorFolder, photographerFolder, translatorFolder)

        /**
         * Names each of the 56 public folders exactly once, in declaration order. A new folder
         * must be declared above and added here, or it will not be among the static folders.
         */
        private val staticFolders = listOf(
            authorFolder, formatFolder, publisherFolder, genreFolder, subjectFolder, readItFolder, seriesFolder, publicationYearFolder, publicationMonthFolder, publicationDateFolder,
            originalPublicationYearFolder, originalPublicationMonthFolder, originalPublicationDateFolder, languageFolder, collectionStatusFolder, tagFolder, conditionFolder,
            countryFolder, editionFolder, myRatingFolder, loanerFolder, locationFolder, ownerFolder, storeFolder, illustratorFolder,
            narratorFolder, abridgedFolder, originalCountryFolder, originalLanguageFolder, originalPublisherFolder, extrasFolder, purchaseYearFolder,
            purchaseMonthFolder, purchaseDateFolder, readingYearFolder, readingMonthFolder, readingDateFolder, firstEditionFolder, addedYearFolder, addedMonthFolder,
            addedDateFolder, coverArtistFolder, forewordAuthorFolder, ghostwriterFolder, boxSetFolder, signedByFolder, dustJacketFolder, signedFolder, editorFolder, photographerFolder, translatorFolder, readByFolder, readingStatusFolder, publicationPlaceFolder, originalPublicationPlaceFolder, dustJacketConditionFolder
        )

        /**
         * A four-item subset of staticFolders, kept in this fixed order.
         */
        private val mostPopularFolders = listOf(authorFolder, publisherFolder, locationFolder, purchaseYearFolder)
    }
}
