/*
 * Defines every pick list that the books collection can manage and hands them out through three
 * overrides of PickListInfoProvider. Each pick list is one ManagePickListInfo, built once in the
 * companion object, that pairs an entity class with a singular label, a plural label, a lowercase
 * key, a list fragment class and a detail fragment class. The instance properties then arrange
 * those same shared objects in two ways: a flat list of all thirty, and an ordered map from
 * FolderProviderBooks folders to pick lists. The getters return these stored collections
 * unchanged, so every call yields the same instances and nothing is rebuilt or altered after
 * construction.
 */
package com.renvinia.android.picklists

import com.renvinia.android.FolderProviderBooks
import com.renvinia.android.edit.ManagePickListBoxSetFragment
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
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Narrator
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.PaperType
import com.renvinia.android.entity.Photographer
import com.renvinia.android.entity.PrintedBy
import com.renvinia.android.entity.PublicationPlace
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.ReadBy
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.SignedBy
import com.renvinia.android.entity.Store
import com.renvinia.android.entity.Subject
import com.renvinia.android.entity.Tag
import com.renvinia.android.entity.Translator
import com.renvinia.android.entity.Volume
import com.renvinia.android.folder.Folder
import com.renvinia.android.fragment.ManagePickListDetailDisplayNameFragment
import com.renvinia.android.fragment.ManagePickListDetailDisplaySortNamePersonFragment
import com.renvinia.android.fragment.ManagePickListFragment
import com.renvinia.android.fragment.ManagePickListFragmentSortName
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * Has no constructor arguments and no mutable state. The collections are filled in property
 * initializers when an instance is created. They point at companion objects that are created once
 * and shared by every instance, so a pick list found through the list and one found through the
 * map are the same object.
 */
class PickListInfoProviderBooks : PickListInfoProvider() {

    /**
     * Two argument patterns repeat below. Name-only lists pass ManagePickListFragment with
     * ManagePickListDetailDisplayNameFragment and omit the trailing boolean. Person lists pass
     * ManagePickListFragmentSortName with ManagePickListDetailDisplaySortNamePersonFragment and
     * end with true. Box Set is the one entry outside both patterns.
     */
    companion object {
        /**
         * Author is the first of ten person lists. In this file the trailing true never appears
         * without the two sort-name fragment classes, so a new person list should follow all three
         * parts of this pattern.
         */
        val authorPickListInfo = ManagePickListInfo(
                Author::class.java, "Author", "Authors", "author",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)
        /**
         * Genre shows the plain argument order: entity class, singular label, plural label,
         * lowercase key, list fragment class, detail fragment class.
         */
        val genrePickListInfo = ManagePickListInfo(
                Genre::class.java, "Genre", "Genres", "genre",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val subjectPickListInfo = ManagePickListInfo(
                Subject::class.java, "Subject", "Subjects", "subject",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val extraPickListInfo = ManagePickListInfo(
                Extra::class.java, "Extra", "Extras", "extra",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val formatPickListInfo = ManagePickListInfo(
                Format::class.java, "Format", "Formats", "format",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * Country, along with Language and Publisher below, is also reached from a second folder
         * in managePickListFoldersValue, so any change to it shows up under both folders.
         */
        val countryPickListInfo = ManagePickListInfo(
                Country::class.java, "Country", "Countries", "country",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val languagePickListInfo = ManagePickListInfo(
                Language::class.java, "Language", "Languages", "language",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val publisherPickListInfo = ManagePickListInfo(
                Publisher::class.java, "Publisher", "Publishers", "publisher",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val ownerPickListInfo = ManagePickListInfo(
                Owner::class.java, "Owner", "Owners", "owner",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val locationPickListInfo = ManagePickListInfo(
                Location::class.java, "Location", "Locations", "location",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val conditionPickListInfo = ManagePickListInfo(
                Condition::class.java, "Condition", "Conditions", "condition",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * The labels read "Purchase Store" while the key stays "store", so the labels and the key
         * need not match the entity name.
         */
        val storePickListInfo = ManagePickListInfo(
                Store::class.java, "Purchase Store", "Purchase Stores", "store",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * The singular and plural labels are the same text here, as they are for Printed By and
         * Signed By.
         */
        val seriesPickListInfo = ManagePickListInfo(
                Series::class.java, "Series", "Series", "series",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * Volume is in the flat list but has no folder pair in managePickListFoldersValue.
         */
        val volumePickListInfo = ManagePickListInfo(
                Volume::class.java, "Volume", "Volumes", "volume",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val editionPickListInfo = ManagePickListInfo(
                Edition::class.java, "Edition", "Editions", "edition",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        val tagPickListInfo = ManagePickListInfo(
                Tag::class.java, "Tag", "Tags", "tag",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)

        /**
         * Illustrator follows the same person pattern as Author, with the sort-name fragments and
         * true.
         */
        val illustratorPickListInfo = ManagePickListInfo(
                Illustrator::class.java, "Illustrator", "Illustrators", "illustrator",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)
        val narratorPickListInfo = ManagePickListInfo(
                Narrator::class.java, "Narrator", "Narrators", "narrator",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)
        /**
         * Keys made of several words are joined with no separator or case change, for example
         * "printedby" here and "papertype" just below.
         */
        val printedByPickListInfo = ManagePickListInfo(
                PrintedBy::class.java, "Printed By", "Printed By", "printedby",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
        /**
         * Paper Type uses the name-only pattern even though it sits among the person lists in the
         * declaration order.
         */
        val paperTypePickListInfo = ManagePickListInfo(
                PaperType::class.java, "Paper Type", "Paper Types", "papertype",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)

        /**
         * Editor appears after Paper Type here, and it keeps that position in the flat list.
         */
        val editorPickListInfo = ManagePickListInfo(
                Editor::class.java, "Editor", "Editors", "editor",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)

        val photographerPickListInfo = ManagePickListInfo(
                Photographer::class.java, "Photographer", "Photographers", "photographer",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)

        val translatorPickListInfo = ManagePickListInfo(
                Translator::class.java, "Translator", "Translators", "translator",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)
        val coverArtistPickListInfo = ManagePickListInfo(
                CoverArtist::class.java, "Cover Artist", "Cover Artists", "coverartist",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)
        val forewordAuthorPickListInfo = ManagePickListInfo(
                ForewordAuthor::class.java, "Foreword Author", "Foreword Authors", "forewordauthor",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)
        val ghostWriterPickListInfo = ManagePickListInfo(
                Ghostwriter::class.java, "Ghostwriter", "Ghostwriters", "ghostwriter",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)
        /**
         * Signed By is a person list whose singular and plural labels are both "Signed By".
         */
        val signedByPickListInfo = ManagePickListInfo(
                SignedBy::class.java, "Signed By", "Signed By", "signedby",
                ManagePickListFragmentSortName::class.java,
                ManagePickListDetailDisplaySortNamePersonFragment::class.java, true)

        /**
         * Box Set is the only entry whose detail fragment is ManagePickListBoxSetFragment. Its
         * list fragment is still the plain ManagePickListFragment.
         */
        val boxSetPickListInfo = ManagePickListInfo(
                BoxSet::class.java, "Box Set", "Box Sets", "boxset",
                ManagePickListFragment::class.java,
                ManagePickListBoxSetFragment::class.java)

        /**
         * This property name drops the "PickList" part that the other names carry, so look it up
         * by its name as written.
         */
        val publicationPlaceInfo = ManagePickListInfo(
                PublicationPlace::class.java, "Publication Place", "Publication Places", "publicationplace",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)

        /**
         * The labels read "Reader" and "Readers", but the key is "readby", which follows the
         * ReadBy entity name.
         */
        val readByInfo = ManagePickListInfo(
                ReadBy::class.java, "Reader", "Readers", "readby",
                ManagePickListFragment::class.java,
                ManagePickListDetailDisplayNameFragment::class.java)
    }

    /**
     * This holds every book pick list, in the order written. Volume, Printed By, Paper Type,
     * Publication Place and Reader appear here but have no folder entry in managePickListFolders.
     */
    // The base class is Java, whose abstract getters a Kotlin property cannot override, so each
    // value is kept in a private property and returned from the override below.
    private val picklistInfoListValue = listOf(
            authorPickListInfo,
            genrePickListInfo,
            subjectPickListInfo,
            extraPickListInfo,
            formatPickListInfo,
            countryPickListInfo,
            languagePickListInfo,
            publisherPickListInfo,
            ownerPickListInfo,
            locationPickListInfo,
            conditionPickListInfo,
            storePickListInfo,
            seriesPickListInfo,
            volumePickListInfo,
            editionPickListInfo,
            tagPickListInfo,
            illustratorPickListInfo,
            narratorPickListInfo,
            printedByPickListInfo,
            paperTypePickListInfo,
            editorPickListInfo,
            photographerPickListInfo,
            translatorPickListInfo,
            coverArtistPickListInfo,
            forewordAuthorPickListInfo,
            ghostWriterPickListInfo,
            signedByPickListInfo,
            boxSetPickListInfo,
            publicationPlaceInfo,
            readByInfo)

    /**
     * linkedMapOf keeps insertion order, so iterating this map visits folders in the order
     * written. It holds twenty-eight pairs: twenty-five folders with their own pick lists, then
     * three "original" folders that point back at the country, language and publisher objects. If
     * two folder keys were ever equal, the later pair would replace the earlier one. The declared
     * type is the read-only Map interface.
     */
    private val managePickListFoldersValue: Map<Folder, ManagePickListInfo> = linkedMapOf<Folder, ManagePickListInfo>(
            FolderProviderBooks.authorFolder to authorPickListInfo,
            FolderProviderBooks.genreFolder to genrePickListInfo,
            FolderProviderBooks.subjectFolder to subjectPickListInfo,
            FolderProviderBooks.extrasFolder to extraPickListInfo,
            FolderProviderBooks.formatFolder to formatPickListInfo,
            FolderProviderBooks.countryFolder to countryPickListInfo,
            FolderProviderBooks.languageFolder to languagePickListInfo,
            FolderProviderBooks.publisherFolder to publisherPickListInfo,
            FolderProviderBooks.ownerFolder to ownerPickListInfo,
            FolderProviderBooks.locationFolder to locationPickListInfo,
            FolderProviderBooks.conditionFolder to conditionPickListInfo,
            FolderProviderBooks.storeFolder to storePickListInfo,
            FolderProviderBooks.seriesFolder to seriesPickListInfo,
            FolderProviderBooks.editionFolder to editionPickListInfo,
            FolderProviderBooks.tagFolder to tagPickListInfo,
            FolderProviderBooks.illustratorFolder to illustratorPickListInfo,
            FolderProviderBooks.narratorFolder to narratorPickListInfo,
            FolderProviderBooks.editorFolder to editorPickListInfo,
            FolderProviderBooks.photographerFolder to photographerPickListInfo,
            FolderProviderBooks.translatorFolder to translatorPickListInfo,
            FolderProviderBooks.coverArtistFolder to coverArtistPickListInfo,
            FolderProviderBooks.forewordAuthorFolder to forewordAuthorPickListInfo,
            FolderProviderBooks.ghostwriterFolder to ghostWriterPickListInfo,
            FolderProviderBooks.signedByFolder to signedByPickListInfo,
            FolderProviderBooks.boxSetFolder to boxSetPickListInfo,

            FolderProviderBooks.originalCountryFolder to countryPickListInfo,
            FolderProviderBooks.originalLanguageFolder to languagePickListInfo,
            FolderProviderBooks.originalPublisherFolder to publisherPickListInfo
    )

    /**
     * Holds no entries, so the matching override hands back an empty list and no book pick list is
     * named as an exception.
     */
    private val removeUnusedExceptionsValue = emptyList<ManagePickListInfo>()

    /**
     * Returns the stored list itself rather than a copy, so every caller sees the same thirty
     * entries in declaration order.
     */
    override fun getPicklistInfoList(): List<ManagePickListInfo> = picklistInfoListValue

    /**
     * Returns the same ordered map on each call. The three "original" folders resolve to the same
     * objects as their plain counterparts.
     */
    override fun getManagePickListFolders(): Map<Folder, ManagePickListInfo> = managePickListFoldersValue

    /**
     * Returns the shared empty list built above, so calls to this getter create no new list.
     */
    override fun getRemoveUnusedExceptions(): List<ManagePickListInfo> = removeUnusedExceptionsValue

}
