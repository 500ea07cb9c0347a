package com.renvinia.android.entity

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.entity.manytomany.BookAuthor
import com.renvinia.android.entity.manytomany.BookGenre
import com.renvinia.android.entity.manytomany.BookSubject
import com.renvinia.android.entity.manytomany.BookTag
import com.renvinia.android.entity.manytomany.BookTranslator
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.VTDHelp
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale
import org.apache.commons.lang3.StringUtils

@DatabaseTable(tableName = "book")
class Book : Collectible() {

    /**
     * The column name, not the field name, binds this to stored data, so the field can be renamed
     * but "currentValueCents" must stay.
     */
    @DatabaseField(columnName = "currentValueCents")
    private var mMyValueCents: Int = 0

    @DatabaseField(columnName = "coreValueCents")
    private var mCoreValueCents: Int = 0

    @DatabaseField(columnName = "publisher_id", foreign = true, foreignAutoRefresh = true)
    var publisher: Publisher? = null

    @DatabaseField(columnName = "format_id", foreign = true, foreignAutoRefresh = true)
    var format: Format? = null

    @DatabaseField(columnName = "language_id", foreign = true, foreignAutoRefresh = true)
    var language: Language? = null

    @DatabaseField(columnName = "coverPriceCents")
    private var mCoverPriceCents: Int = 0

    @DatabaseField(columnName = "isbn")
    var iSBN: String? = null

    @DatabaseField(columnName = "abridged")
    private var isAbridged: Boolean = false

    @DatabaseField(columnName = "firstEdition")
    private var isFirstEdition: Boolean = false

    @DatabaseField(columnName = "pageCount")
    var pageCount: Int = 0

    @DatabaseField(columnName = "year")
    var year: Int = 0
        /**
         * The year can only be set inside this class, and loadFromXML sets it from
         * "publicationyear".
         */
        private set

    @DatabaseField(columnName = "publicationDateDay")
    var publicationDateDay: Int = 0

    @DatabaseField(columnName = "publicationDateMonth")
    var publicationDateMonth: Int = 0

    @DatabaseField(columnName = "readDateDay")
    var readDateDay: Int = 0

    @DatabaseField(columnName = "readDateMonth")
    var readDateMonth: Int = 0

    @DatabaseField(columnName = "dewey")
    var dewey: String? = null

    @DatabaseField(columnName = "loc")
    var loC: String? = null

    @DatabaseField(columnName = "width")
    private var mWidth: Int = 0

    @DatabaseField(columnName = "height")
    private var mHeight: Int = 0

    @DatabaseField(columnName = "spineThickness")
    private var mSpineThickness: Int = 0

    /**
     * Integer milligrams avoid rounding error in storage, and the largest value that fits is
     * Int.MAX_VALUE milligrams.
     */
    @DatabaseField(columnName = "weightMilligrams")
    private var mWeightMilliGrams: Int = 0

    /**
     * These lists must be assigned before loadFromXML runs. Adding to an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    private lateinit var mScheduledBookSubjectInsert: MutableList<BookSubject>
    private lateinit var mScheduledBookAuthorInsert: MutableList<BookAuthor>
    private lateinit var mScheduledBookGenreInsert: MutableList<BookGenre>

    @DatabaseField(columnName = "series_id", foreign = true, foreignAutoRefresh = true)
    var series: Series? = null

    @DatabaseField(columnName = "volume_id", foreign = true, foreignAutoRefresh = true)
    var volume: Volume? = null

    @DatabaseField(columnName = "issueNumber")
    private var issueNumber: String? = null

    @DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true)
    var location: Location? = null

    @DatabaseField(columnName = "condition_id", foreign = true, foreignAutoRefresh = true)
    var condition: Condition? = null

    @DatabaseField(columnName = "myrating")
    var myRating: Int = 0

    @DatabaseField(columnName = "edition_id", foreign = true, foreignAutoRefresh = true)
    var edition: Edition? = null

    @DatabaseField(columnName = "owner_id", foreign = true, foreignAutoRefresh = true)
    var owner: Owner? = null

    @DatabaseField(columnName = "soldPriceCents")
    private var mSoldPriceCents: Int = 0

    @DatabaseField(columnName = "soldDateDay")
    var soldDateDay: Int = 0

    @DatabaseField(columnName = "soldDateMonth")
    var soldDateMonth: Int = 0

    @DatabaseField(columnName = "soldDateYear")
    var soldDateYear: Int = 0

    @DatabaseField(columnName = "store_id", foreign = true, foreignAutoRefresh = true)
    var store: Store? = null

    @DatabaseField(columnName = "subTitle")
    var subtitle: String? = null

    private var mSubjects: List<Subject>? = null
    private lateinit var mScheduledBookTagInsert: MutableList<BookTag>
    private var mTags: List<Tag>? = null
    /**
     * Reading this triggers the lazy subject load.
     */
    val subjectStringList: List<String>
        get() {
            val result = ArrayList<String>()

            for (subject in subjects) {
                result.add(subject.displayName)
            }
            return result
        }

    val subjects: List<Subject>
        get() {
            // Loaded on first access and cached afterwards. Later changes to the link table are
            // not seen until mSubjects is reset to null.
            if (mSubjects == null) {
                mSubjects = getManyToManyFor(BookSubject::class.java, "booksubject", Subject::class.java, "subject")
            }
            return mSubjects!!
        }

    @DatabaseField(columnName = "subcollection_id", foreign = true, foreignAutoRefresh = true)
    private var mSubCollection: SubCollection? = null
    private var mTranslators: List<Translator>? = null

    val translators: List<Translator>
        get() {
            if (mTranslators == null) {
                mTranslators = getManyToManyFor(BookTranslator::class.java, "booktranslator", Translator::class.java, "translator")
            }
            return mTranslators!!
        }
    val signedByStringList: List<String>
        get() = LookUpItem.getDisplayStringList(signedBy)
    private lateinit var mScheduledLoanerInsert: MutableList<Loaner>
    private lateinit var mScheduledLoanInsert: MutableList<Loan>

    val soldPriceDecimal: BigDecimal
        get() = PriceStringUtils.getDecimalForCents(mSoldPriceCents)

    /**
     * The thickness is stored as a whole number, so the decimal has scale 0: 12 gives 12.
     */
    val spineThicknessMm: BigDecimal
        get() = BigDecimal(mSpineThickness)

    val storeString: String?
        get() = Collectible.safeGetDisplayName(store)

    override fun getSubCollection(): SubCollectionBase? {
        return mSubCollection
    }

    override fun getSyncLogTitle(): String {
        // Authors are joined with ", " and then joined to the title with " - ", so two authors
        // give "A, B - Title".
        return CLZStringUtils.concatWithSeparatorNotNull(CLZStringUtils.concat(authorStringList, ", "), title, " - ")
    }

    val tagStringList: List<String>
        get() {
            val result = ArrayList<String>()

            for (tag in tags) {
                // Tags with an empty display name are dropped here, while subjectStringList keeps
                // every subject.
                if (!TextUtils.isEmpty(tag.displayName)) {
                    result.add(tag.displayName)
                }
            }
            return result
        }

    val tags: List<Tag>
        get() {
            if (mTags == null) {
                mTags = getManyToManyFor(BookTag::class.java, "booktag", Tag::class.java, "tag")
            }
            return mTags!!
        }

    // Own value first, then core value, then optionally the cover price
    fun getTheValueCents(useCoverPrice: Boolean): Int {
        // A source counts only when above zero, so a stored 0 or negative value falls through to
        // the next one. With own 0, core 1250 and cover 999 the result is 1250, and with nothing
        // set it is 0.
        if (mMyValueCents > 0) {
            return mMyValueCents
        }
        if (mCoreValueCents > 0) {
            return mCoreValueCents
        }
        if (useCoverPrice && mCoverPriceCents > 0) {
            return mCoverPriceCents
        }
        return 0
    }

    fun getTheValueDecimal(useCoverPrice: Boolean): BigDecimal {
        // Uses the same precedence as getTheValueCents, with the cents turned into a decimal by
        // PriceStringUtils.
        return PriceStringUtils.getDecimalForCents(getTheValueCents(useCoverPrice))
    }

    val translatorStringList: List<String>
        get() = LookUpItem.getDisplayStringList(translators)

    override fun getUpdateAutoProgressString(): String {
        return CLZStringUtils.concatWithSeparator(commaSeparatedAuthorDisplayNames, title, " - ")
    }

    val volumeString: String?
        get() = Collectible.safeGetDisplayName(volume)

    /**
     * The weight is stored as integer milligrams, and WeightUnit does the conversion.
     */
    val weightGrams: BigDecimal
        get() = WeightUnit.getDecimalForMilligrams(mWeightMilliGrams)

    val widthMm: BigDecimal
        get() = BigDecimal(mWidth)

    override fun hasBackdrop(): Boolean {
        return false
    }

    fun isAbridged(): Boolean {
        return isAbridged
    }

    override fun isBackdropStillUsed(): Boolean {
        return true
    }

    fun isFirstEdition(): Boolean {
        return isFirstEdition
    }

    override fun isLinked(): Boolean {
        try {
            // The emptiness check runs first, so parseInt never sees an empty or null id. A
            // non-numeric clzID is logged and counts as not linked, and so does zero or a negative
            // id.
            return !TextUtils.isEmpty(clzID) && Integer.parseInt(clzID!!) > 0
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        return false
    }

    override fun loadFromXML(bookMark: BookMark) {
        // The base class parses first, so any field it also sets, such as title or clzID, is
        // overwritten by the values read here.
        super.loadFromXML(bookMark)

        // Every textForTag, intForTag and parseLookUpItem below looks for a child of the
        // navigator's current element. That is why each nested walk ends with
        // bookMark.setCursorPosition(), which puts the cursor back on the book element before the
        // next lookup.
        val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)

        clzID = VTDHelp.textForTag(navigator, "clzbookid")

        iSBN = VTDHelp.textForTag(navigator, "isbn")

        title = VTDHelp.textForTag(navigator, "title")

        sortTitle = VTDHelp.textForTag(navigator, "sorttitle")

        subtitle = VTDHelp.textForTag(navigator, "subtitle")

        // comparison result is not used
        val purchasePrice = VTDHelp.textForTag(navigator, "purchaseprice")
        if (StringUtils.isNotEmpty(purchasePrice)) {
            purchasePrice.equals("0")
        }

        // comparison result is not used
        val currentPrice = VTDHelp.textForTag(navigator, "currentprice")
        if (StringUtils.isNotEmpty(currentPrice)) {
            currentPrice.equals("0")
        }

        // plotNote must be non-null here or the !! throws.
        plotNote!!.plot = VTDHelp.textForTag(navigator, "plot")

        pageCount = VTDHelp.intForTag(navigator, "pagecount")

        format = VTDHelp.parseLookUpItem(navigator, "format", Format::class.java)

        language = VTDHelp.parseLookUpItem(navigator, "language", Language::class.java)

        publisher = VTDHelp.parseLookUpItem(navigator, "publisher", Publisher::class.java)

        location = VTDHelp.parseLookUpItem(navigator, "location", Location::class.java)

        year = VTDHelp.intForTag(navigator, "publicationyear")


        // The cursor moves down to "genres", then to its first "genre", and the loop visits each
        // sibling "genre" through NS.
        if (navigator.toElement(VTDNav.FC, "genres") && navigator.toElement(VTDNav.FC, "genre")) {
            do {
                // intForTag can leave the cursor inside the genre. Restoring this mark keeps NS
                // stepping between genre siblings rather than from a child.
                val idGenreMark = BookMark(navigator)

                val idGenre = VTDHelp.intForTag(navigator, "id")
                // A missing or non-positive id skips the entry. Only the id is set on the Genre,
                // and the link row is queued rather than written here.
                if (idGenre > 0) {
                    val genre = Genre().apply { id = idGenre }
                    val bookGenre = BookGenre().apply { setCollectible(this@Book); setLookupItem(genre) }
                    mScheduledBookGenreInsert.add(bookGenre)
                }

                idGenreMark.setCursorPosition()
            } while (navigator.toElement(VTDNav.NS))
        }
        bookMark.setCursorPosition()

        dewey = VTDHelp.textForTag(navigator, "dewey")

        loC = VTDHelp.textForTag(navigator, "lccn")

        mWidth = VTDHelp.intForTag(navigator, "width")
        mHeight = VTDHelp.intForTag(navigator, "height")

        val readIt = VTDHelp.textForTag(navigator, "readit")
        if (TextUtils.isEmpty(readIt) == false) {
            // comparison result is not used
            TextUtils.equals(readIt!!.toLowerCase(Locale.getDefault()), "yes")
        }

        bookMark.setCursorPosition()

        if (navigator.toElement(VTDNav.FC, "subjects") && navigator.toElement(VTDNav.FC, "subject")) {
            do {
                val idSubjectMark = BookMark(navigator)

                val idSubject = VTDHelp.intForTag(navigator, "id")

                if (idSubject > 0) {
                    val subject = Subject().apply { id = idSubject }
                    val bookSubject = BookSubject().apply {setCollectible(this@Book); setLookupItem(subject) }
                    mScheduledBookSubjectInsert.add(bookSubject)
                }

                idSubjectMark.setCursorPosition()

            } while (navigator.toElement(VTDNav.NS))

        }
        bookMark.setCursorPosition()

        if (navigator.toElement(VTDNav.FC, "authors") && navigator.toElement(VTDNav.FC, "author")) {
            do {
                val idAuthorMark = BookMark(navigator)

                // Author ids sit under a "person" child, so an author element without one adds
                // nothing.
                if (navigator.toElement(VTDNav.FC, "person")) {
                    val idAuthor = VTDHelp.intForTag(navigator, "id")

                    if (idAuthor > 0) {
                        val author = Author().apply { id = idAuthor }
                        val bookAuthor = BookAuthor().apply { setCollectible(this@Book); setLookupItem(author) }
                        mScheduledBookAuthorInsert.add(bookAuthor)
                    }
                }

                idAuthorMark.setCursorPosition()

            } while (navigator.toElement(VTDNav.NS))
            // end do while for author
        }

        bookMark.setCursorPosition()
        issueNumber = VTDHelp.textForTag(navigator, "issuenr")

        quantity = VTDHelp.intForTag(navigator, "quantity")

        condition = VTDHelp.parseLookUpItem(navigator, "condition", Condition::class.java)

        myRating = VTDHelp.intForTag(navigator, "myrating")

        edition = VTDHelp.parseLookUpItem(navigator, "edition", Edition::class.java)

        series = VTDHelp.parseLookUpItem(navigator, "series", Series::class.java)

        if (navigator.toElement(VTDNav.FC, "tags") && navigator.toElement(VTDNav.FC, "tag")) {
            // add each tag to collectible
            do {
                val idTagMark = BookMark(navigator)

                val idTag = VTDHelp.intForTag(navigator, "id")
                if (idTag > 0) {
                    val tag = Tag().apply { id = idTag }
                    val bookTag = BookTag().apply { setCollectible(this@Book); setLookupItem(tag) }
                    mScheduledBookTagInsert.add(bookTag)
                }
                idTagMark.setCursorPosition()

            } while (navigator.toElement(VTDNav.NS))

        }
        bookMark.setCursorPosition()

        // Only the first "loan" child is read. A loan is queued even when there is no "loanedto",
        // and its loaner is then null.
        if (navigator.toElement(VTDNav.FC, "loan")) {
            val loanBookMark = BookMark(navigator)

            var loaner: Loaner? = null

            if (navigator.toElement(VTDNav.FC, "loanedto")) {
                val loanedToBookMark = BookMark(navigator)
                loaner = Loaner()
                if (navigator.toElement(VTDNav.FC, "id")) {
                    val loanerID = navigator.text
                    // navigator.text gives -1 when the element has no text, which leaves the
                    // loaner's id at its default.
                    if (loanerID != -1) {
                        val loanerIDString = navigator.toString(loanerID)
                        loaner.id = Integer.parseInt(loanerIDString)
                    }
                }
                // Reading the id moved the cursor into "id". Going back to "loanedto" lets the
                // display and sort names be found as its children.
                loanedToBookMark.setCursorPosition()
                loaner.setDisplayNameAndSortName(VTDHelp.textForTag(navigator, "displayname"), VTDHelp.textForTag(navigator, "sortname"))

                mScheduledLoanerInsert.add(loaner)
            }

            val loan = Loan().apply { setBook(this@Book); setLoaner(loaner) }

            // Each date part starts again from the loan element, because the previous lookup left
            // the cursor inside "loandate" or "duedate".
            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "loandate") && navigator.toElement(VTDNav.FC, "year")) {
                val loanYearInt = navigator.text
                if (loanYearInt != -1) {
                    // Text that does not parse as a number is logged, and the loan field keeps its
                    // default.
                    try {
                        val loanYearString = navigator.toString(loanYearInt)
                        loan.loanDateYear = Integer.parseInt(loanYearString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end of loanyear

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "loandate") && navigator.toElement(VTDNav.FC, "month")) {
                val loanMonthInt = navigator.text
                if (loanMonthInt != -1) {
                    try {
                        val loanMonthString = navigator.toString(loanMonthInt)
                        loan.loanDateMonth = Integer.parseInt(loanMonthString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end loanmonth

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "loandate") && navigator.toElement(VTDNav.FC, "day")) {
                val loanDayInt = navigator.text
                if (loanDayInt != -1) {
                    try {
                        val loanDayString = navigator.toString(loanDayInt)
                        loan.loanDateDay = Integer.parseInt(loanDayString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end of loandate

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "duedate") && navigator.toElement(VTDNav.FC, "year")) {
                val year = navigator.text
                if (year != -1) {
                    try {
                        val loanYearString = navigator.toString(year)
                        loan.loanDueDateYear = Integer.parseInt(loanYearString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }

            }
            // end of duedate year

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "duedate") && navigator.toElement(VTDNav.FC, "month")) {
                val month = navigator.text
                if (month != -1) {
                    try {
                        val monthString = navigator.toString(month)
                        loan.loanDueDateMonth = Integer.parseInt(monthString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end duedate month

            loanBookMark.setCursorPosition()
            if (navigator.toElement(VTDNav.FC, "duedate") && navigator.toElement(VTDNav.FC, "day")) {
                val day = navigator.text
                if (day != -1) {
                    try {
                        val dayString = navigator.toString(day)
                        loan.loanDueDateDay = Integer.parseInt(dayString)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
            }
            // end due date day

            loanBookMark.setCursorPosition()
            mScheduledLoanInsert.add(loan)
        }
        // end loan

        bookMark.setCursorPosition()
        owner = VTDHelp.parseLookUpItem(navigator, "owner", Owner::class.java)

        // Only day and month are taken here. The publication year comes from "publicationyear"
        // above, whereas the purchase date also supplies its year.
        val pub = VTDHelp.parseDesktopImportDateForTag(navigator, "publicationdate")
        publicationDateDay = pub.getDayInt()
        publicationDateMonth = pub.getMonthInt()

        val purchase = VTDHelp.parseDesktopImportDateForTag(navigator, "purchasedate")
        purchaseDateDay = purchase.getDayInt()
        purchaseDateMonth = purchase.getMonthInt()
        purchaseDateYear = purchase.getYearInt()

        val reading = VTDHelp.parseDesktopImportDateForTag(navigator, "readingdate")
        readDateDay = reading.getDayInt()
        readDateMonth = reading.getMonthInt()

        store = VTDHelp.parseLookUpItem(navigator, "store", Store::class.java)
        volume = VTDHelp.parseLookUpItem(navigator, "volume", Volume::class.java)

        // Every imported book is given the sub collection found for this fixed hash. This call
        // runs synchronously and needs mDatabase to be set.
        setSubCollection(mDatabase.getHelper().getSubCollectionForHashSynchronous("CLZ-0000"))
    }
}
