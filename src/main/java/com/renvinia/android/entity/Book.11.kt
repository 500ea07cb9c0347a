package com.renvinia.android.entity

import com.renvinia.CLZUtils
import com.renvinia.android.XMLImport
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.math.BigDecimal
import java.sql.SQLException
import org.apache.commons.lang3.StringUtils

/**
 * A book record, whose fields and related rows (loans, credits, links, box set) are filled from
 * cloud sync XML.
 */
@DatabaseTable(tableName = "book")
class Book : Collectible() {
    @DatabaseField(columnName = "audioBookLength")
    var audioBookLength: Int = 0
    @DatabaseField(columnName = "boxset_id", foreign = true, foreignAutoRefresh = true)
    var boxSet: BoxSet? = null
    @DatabaseField(columnName = "boxsetOrder", defaultValue = "999999")
    var boxSetOrder: Int = 0
    @DatabaseField(columnName = "dateAdded")
    var dateAdded: Long = 0
    @DatabaseField(columnName = "dewey")
    var dewey: String? = null
    @DatabaseField(columnName = "dustjacket")
    var hasDustJacket: Boolean = false
    @DatabaseField(columnName = "isbn")
    var iSBN: String? = null
    @DatabaseField(columnName = "abridged")
    var isAbridged: Boolean = false
    @DatabaseField(columnName = "firstEdition")
    var isFirstEdition: Boolean = false
    @DatabaseField(columnName = "issueNumber")
    var issueNumber: String? = null
    @DatabaseField(columnName = "loc")
    var loC: String? = null
    @DatabaseField(columnName = "locControlNumber")
    var loCControlNumber: String? = null
    @DatabaseField(columnName = "dateModified")
    private var mDateModified: Long = 0
    @DatabaseField(columnName = "height")
    private var mHeight: Int = 0
    @ForeignCollectionField(eager = true, orderColumnName = "rank")
    private var mLoanV2s: ForeignCollection<LoanV2>? = null
    @DatabaseField(columnName = "subcollection_id", foreign = true, foreignAutoRefresh = true)
    private var mSubCollection: SubCollection? = null
    @DatabaseField(columnName = "width")
    private var mWidth: Int = 0
    @DatabaseField(columnName = "myrating")
    var myRating: Int = 0
    @DatabaseField(columnName = "numberline")
    var numberLine: String? = null
    @DatabaseField(columnName = "originalPublicationDateDay")
    var originalPublicationDateDay: Int = 0
    @DatabaseField(columnName = "originalPublicationDateMonth")
    var originalPublicationDateMonth: Int = 0
    @DatabaseField(columnName = "originalPublicationDateYear")
    var originalPublicationDateYear: Int = 0
    @DatabaseField(columnName = "originalSubtitle")
    var originalSubtitle: String? = null
    @DatabaseField(columnName = "originalTitle")
    var originalTitle: String? = null
    @DatabaseField(columnName = "printNumber")
    var printNumber: Int = 0
    @DatabaseField(columnName = "publicationDateDay")
    var publicationDateDay: Int = 0
    @DatabaseField(columnName = "publicationDateMonth")
    var publicationDateMonth: Int = 0
    @DatabaseField(columnName = "soldDateDay")
    var soldDateDay: Int = 0
    @DatabaseField(columnName = "soldDateMonth")
    var soldDateMonth: Int = 0
    @DatabaseField(columnName = "soldDateYear")
    var soldDateYear: Int = 0
    @DatabaseField(columnName = "subTitle")
    var subtitle: String? = null
    @DatabaseField(columnName = "year")
    var year: Int = 0

    // Reads this book's fields, credits, loans, links and box set from a cloud sync XML record.
    override suspend fun updateWithConnectSyncXml(inMark: BookMark, filePathHelper: FilePathHelper, prefs: Prefs) {
        // The base class reads its shared fields first. Fields assigned below override anything it
        // set with the same name.
        super.updateWithConnectSyncXml(inMark, filePathHelper, prefs)

        val vg = VTDHelp.getNavigatorAtBookMark(inMark)

        VTDHelp.toFC(vg, "mainsection")

        // Saves the mainsection position so the credits walk can return here before myrating,
        // series, notes and plot are read.
        val bm1 = BookMark(vg)

        title = VTDHelp.textForTag(vg, "title")

        sortTitle = VTDHelp.textForTag(vg, "titlesort")
        subtitle = VTDHelp.textForTag(vg, "subtitle")
        nrOfPages = VTDHelp.intForTag(vg, "pagecount")

        val connectAuthors = mutableListOf<SimpleLookupItem>()
        if (VTDHelp.toFC(vg, "credits")) {
            if (VTDHelp.toFC(vg, "credit")) {
                // parse authors

                while (true) {
                    // Marks the current credit so each iteration can return to it after reading
                    // roleid and person.
                    val bm2 = BookMark(vg)
                    val roleID = VTDHelp.textForTag(vg, "roleid")
                    if ("dfAuthor" == roleID) {
                        val authorItem = VTDHelp.getParsedLookUpItemForConnectXml(vg, "person")
                        if (authorItem != null) {
                            connectAuthors.add(authorItem)
                        }
                    }
                    // Restore the cursor to this credit element so the sibling step moves to the
                    // next credit even if the lookups above descended into its children.
                    bm2.setCursorPosition()

                    if (VTDHelp.toNextSibling(vg) == false) {
                        break

                    }
                }
            }
        }

        // Replaced as a whole, so a record without author credits leaves the list empty.
        this.connectAuthors = connectAuthors

        bm1.setCursorPosition()

        myRating = VTDHelp.intForTag(vg, "myrating")
        series = VTDHelp.parseConnectLookUpItemForTag(vg, "series")
        notes = VTDHelp.textForTag(vg, "notes")
        plot = VTDHelp.textForTag(vg, "plot")

        // Return to the record element: from here on, tags are looked up relative to the record,
        // not to mainsection, until the next cursor reset.
        inMark.setCursorPosition()

        connectHash = VTDHelp.textForTag(vg, "hash")
        clzID = VTDHelp.textForTag(vg, "clzbookid")

        genres = VTDHelp.parseConnectLookUpItemListForTag(vg, "genres", "genre")

        val publicationDate = VTDHelp.parseConnectSyncDateForTag(vg, "publicationdate")
        // The publication year goes into year, and there is no separate publication year field.
        year = publicationDate.yearInt
        publicationDateMonth = publicationDate.monthInt
        publicationDateDay = publicationDate.dayInt


        iSBN = VTDHelp.textForTag(vg, "isbn")
        format = VTDHelp.parseConnectLookUpItemForTag(vg, "format")
        publisher = VTDHelp.parseConnectLookUpItemForTag(vg, "publisher")
        index = VTDHelp.intForTag(vg, "index")

        val statusID = VTDHelp.attributeIntForNameAtChild(vg, "collectionstatus", "listid")
        collectionStatus = CollectionStatus.statusForCode(statusID)

        owner = VTDHelp.parseConnectLookUpItemForTag(vg, "owner")
        quantity = VTDHelp.intForTag(vg, "quantity")
        location = VTDHelp.parseConnectLookUpItemForTag(vg, "location")


        val purchaseDate = VTDHelp.parseConnectSyncDateForTag(vg, "purchasedate")
        purchaseDateYear = purchaseDate.yearInt
        purchaseDateMonth = purchaseDate.monthInt
        purchaseDateDay = purchaseDate.dayInt

        condition = VTDHelp.parseConnectLookUpItemForTag(vg, "condition")

        // A missing price becomes zero instead of null, and the same applies to the purchase price
        // and cover price.
        myValueDecimal = XMLImport.parseDecimalFromConnectXml(vg, "currentprice") ?: BigDecimal.ZERO

        purchasePriceDecimal = XMLImport.parseDecimalFromConnectXml(vg, "purchaseprice") ?: BigDecimal.ZERO

        store = VTDHelp.parseConnectLookUpItemForTag(vg, "store")

        issueNumber = VTDHelp.textForTag(vg, "issuenr")

        volume = VTDHelp.parseConnectLookUpItemForTag(vg, "volume")

        edition = VTDHelp.parseConnectLookUpItemForTag(vg, "edition")


        VTDHelp.parseConnectSyncDateForTag(vg, "readingdate")

        tags = VTDHelp.parseConnectLookUpItemListForTag(vg, "tags", "tag")
        subjects = VTDHelp.parseConnectLookUpItemListForTag(vg, "subjects", "subject")

        dewey = VTDHelp.textForTag(vg, "dewey")
        loC = VTDHelp.textForTag(vg, "lccn")
        loCControlNumber = VTDHelp.textForTag(vg, "loccontrolnumber")


        mWidth = VTDHelp.intForTag(vg, "width")
        mHeight = VTDHelp.intForTag(vg, "height")

        country = VTDHelp.parseConnectLookUpItemForTag(vg, "country")

        language = VTDHelp.parseConnectLookUpItemForTag(vg, "language")



        // Existing loans are cleared first, so the synced list replaces them rather than merging
        // with them.
        clearLoans()

        val loans = mutableListOf<LoanV2>()

        try {
            // toElement throws NavException, unlike the VTDHelp calls. A failure stops the loan
            // walk but keeps the loans already collected.
            if (vg.toElement(VTDNav.FIRST_CHILD, "loans") && vg.toElement(VTDNav.FIRST_CHILD, "loan")) {
                while (true) { // parse loans


                    val bm = BookMark(vg)

                    val loan = LoanV2()
                    loan.parseCloudLoan(bm, mDatabase)
                    loan.setCollectible(this)

                    // Loan parsing may move the cursor, so it is put back on this loan element
                    // before stepping to the next sibling.
                    bm.setCursorPosition()

                    try {
                        // Each loan row is inserted before ranks are fixed, so it has a row that
                        // the later update can write the corrected rank to. A failed insert is
                        // printed and parsing continues.
                        mDatabase.getDaoForClass(LoanV2::class.java).create(loan)
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }

                    loans.add(loan)


                    if (vg.toElement(VTDNav.NEXT_SIBLING) == false) {
                        break
                    }
                }
            }
        } catch (e: NavException) {
            e.printStackTrace()
        }

        // Ranks are normalised only after every loan is collected, then saved in a second pass.
        LoanV2Base.fixRanks(loans)

        try {
            val dao = mDatabase.getDaoForClass(LoanV2::class.java)
            for (loan in loans) {
                dao.update(loan)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        // Reloads the eager collection so it holds the rows inserted above, in rank order.
        if (mLoanV2s != null) {
            try {
                (mLoanV2s as ForeignCollection<LoanV2>).refreshCollection()
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        inMark.setCursorPosition()

        // A record without a collection clears any previous subcollection.
        if (VTDHelp.toFC(vg, "collection")) {
            mSubCollection = SubCollectionBase.getOrInsertFromCloudXml(vg, mDatabase, SubCollection::class.java)
        } else {
            mSubCollection = null
        }

        inMark.setCursorPosition()

        val illustratorItems = mutableListOf<LookUpItem.TempItem>()
        val narratorItems = mutableListOf<LookUpItem.TempItem>()
        val editorItems = mutableListOf<LookUpItem.TempItem>()
        val photographerItems = mutableListOf<LookUpItem.TempItem>()
        val translatorItems = mutableListOf<LookUpItem.TempItem>()
        val coverArtistItems = mutableListOf<LookUpItem.TempItem>()
        val forewordAuthorItems = mutableListOf<LookUpItem.TempItem>()
        val ghostwriterItems = mutableListOf<LookUpItem.TempItem>()

        // Second pass over the same credits, entered again from the record root. Authors were
        // taken in the first pass, and only the roles below are collected here.
        if (VTDHelp.toFC(vg, "mainsection")) {
            if (VTDHelp.toFC(vg, "credits")) {
                if (VTDHelp.toFC(vg, "credit")) {
                    // parse the other credits by role
                    while (true) {
                        val bm2 = BookMark(vg)

                        val roleID = VTDHelp.textForTag(vg, "roleid")

                        var tempItem: LookUpItem.TempItem? = null
                        if (VTDHelp.toFC(vg, "person")) {
                            tempItem = LookUpItem.TempItem(VTDHelp.textForTag(vg, "displayname"), VTDHelp.textForTag(vg, "sortname"))
                        }

                        // Credits without a person element are skipped, and credits with a role
                        // not listed below are ignored.
                        if (tempItem != null) {
                            if ("dfIllustrator" == roleID) {
                                illustratorItems.add(tempItem)
                            } else if ("dfNarrator" == roleID) {
                                narratorItems.add(tempItem)
                            } else if ("dfEditor" == roleID) {
                                editorItems.add(tempItem)
                            } else if ("dfPhotographer" == roleID) {
                                photographerItems.add(tempItem)
                            } else if ("dfTranslator" == roleID) {
                                translatorItems.add(tempItem)
                            } else if ("dfCoverDesigner" == roleID) {
                                coverArtistItems.add(tempItem)
                            } else if ("dfForewordAuthor" == roleID) {
                                forewordAuthorItems.add(tempItem)
                            } else if ("dfGhostwriter" == roleID) {
                                ghostwriterItems.add(tempItem)
                            }
                        }
                        bm2.setCursorPosition()

                        if (!VTDHelp.toNextSibling(vg)) {
                            break
                        }
                    }

                    inMark.setCursorPosition()
                }
            }
        }

        // Reset here as well, because the nested path above may stop early and leave the cursor
        // inside mainsection or credits.
        inMark.setCursorPosition()

        // Each setter is called even with an empty list, so a role with no credits in the record
        // ends up with none.
        setIllustratorsWithTempItems(illustratorItems)
        setNarratorsWithTempItems(narratorItems)
        setEditorsWithSortName(editorItems)
        setPhotographersWithSortName(photographerItems)
        setTranslatorsWithSortName(translatorItems)
        setCoverArtistWithTempItems(coverArtistItems)
        setForewordAuthorsWithTempItems(forewordAuthorItems)
        setGhostwritersWithTempItems(ghostwriterItems)


        audioBookLength = VTDHelp.intForTag(vg, "audiobooklength")
        isAbridged = VTDHelp.boolvalueForTag(vg, "audiobookabridged")

        originalTitle = VTDHelp.textForTag(vg, "origtitle")
        originalSubtitle = VTDHelp.textForTag(vg, "origsubtitle")

        originalCountry = VTDHelp.parseConnectLookUpItemForTag(vg, "origcountry")
        originalLanguage = VTDHelp.parseConnectLookUpItemForTag(vg, "origlanguage")
        originalPublisher = VTDHelp.parseConnectLookUpItemForTag(vg, "origpublisher")

        val originalPublicationDate = VTDHelp.parseConnectSyncDateForTag(vg, "origpublicationdate")
        originalPublicationDateYear = originalPublicationDate.yearInt
        originalPublicationDateMonth = originalPublicationDate.monthInt
        originalPublicationDateDay = originalPublicationDate.dayInt

        
        coverPriceDecimal = XMLImport.parseDecimalFromConnectXml(vg, "coverprice") ?: BigDecimal.ZERO

        extras = VTDHelp.parseConnectLookUpItemListForTag(vg, "extras", "extra")

        dateAdded = VTDHelp.parseUnixEpoch(vg, "addeddate")
        mDateModified = VTDHelp.parseUnixEpoch(vg, "modifieddate")

        printNumber = VTDHelp.intForTag(vg, "printing")
        printedBy = VTDHelp.parseConnectLookUpItemForTag(vg, "printedby")

        paperType = VTDHelp.parseConnectLookUpItemForTag(vg, "papertype")

        isFirstEdition = VTDHelp.boolvalueForTag(vg, "firstedition")

        // Reset first so a record without links clears the old ones. The list is replaced only
        // when at least one link element exists.
        links = mutableListOf()
        if (VTDHelp.toFC(vg, "links")) {
            if (VTDHelp.toFC(vg, "link")) {
                val newLinks = mutableListOf<Link>()
                // Order counts from 1 in document order, so three links get 1, 2 and 3.
                var order = 1
                while (true) {
                    val link = Link()
                    link.url = VTDHelp.textForTag(vg, "url")
                    link.description = VTDHelp.textForTag(vg, "description")
                    link.order = order
                    order++

                    newLinks.add(link)


                    if (VTDHelp.toNextSibling(vg) == false) {
                        break
                    }
                }

                links = newLinks
            }
        }

        // The link walk leaves the cursor on the last link, so the box set lookup needs the record
        // position back.
        inMark.setCursorPosition()

        // Without a box set, or when none can be found or inserted, boxSetOrder falls back to
        // 999999, the same as the column default.
        if (VTDHelp.toFC(vg, "boxset")) {
            val boxSetName = VTDHelp.textForTag(vg, "displayname")
            val newBoxSet = mDatabase.getOrInsertLookUpItem(BoxSet::class.java, boxSetName)
            this.boxSet = newBoxSet
            if (newBoxSet != null) {
                // The box set reads from its own bookmark at the boxset element. The book is
                // passed in as well.
                newBoxSet.loadFromConnectXml(BookMark(vg), filePathHelper, this)
                this.boxSetOrder = VTDHelp.intForTag(vg, "rank")

                try {
                    val boxSetDao = mDatabase.getDaoForClass(BoxSet::class.java)
                    // Saves whatever loadFromConnectXml changed on the box set.
                    boxSetDao.update(this.boxSet)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
                
            } else {
                this.boxSetOrder = CLZUtils.safeParseInt("999999")
            }
        } else {
            this.boxSet = null

            this.boxSetOrder = CLZUtils.safeParseInt("999999")
        }

        // The box set parse may have moved the cursor, so the signee lookup starts from the record
        // again.
        inMark.setCursorPosition()

        val signedItems = VTDHelp.getParsedLookUpItemsForConnectXml(vg, "signees", "signee")

        setSignedByWithSimpleLookUpItems(signedItems)

        hasDustJacket = VTDHelp.boolvalueForTag(vg, "dustjacket")
        numberLine = VTDHelp.textForTag(vg, "numberline")

        val soldDate = VTDHelp.parseConnectSyncDateForTag(vg, "solddate")
        soldDateYear = soldDate.yearInt
        soldDateMonth = soldDate.monthInt
        soldDateDay = soldDate.dayInt

        // These keep decimalValueForTag's result as it is, without the zero fallback the other
        // prices use.
        coreValueDecimal = VTDHelp.decimalValueForTag(vg, "corevalue")
        soldPriceDecimal = VTDHelp.decimalValueForTag(vg, "soldprice")

        readEvents = EditReadEvent.importFromConnectXml(vg)

        spineThicknessMm = VTDHelp.decimalValueForTag(vg, "spinethickness") ?: BigDecimal.ZERO
        weightGrams = VTDHelp.decimalValueForTag(vg, "weight", 3) ?: BigDecimal.ZERO

        publicationPlace = VTDHelpKt.getStringForPath(vg, "publicationplace/displayname", null)
        originalPublicationPlace = VTDHelpKt.getStringForPath(vg, "originalpublicationplace/displayname", null)

        dustJacketCondition = VTDHelpKt.getStringForPath(vg, "dustjacketcondition/displayname", null)
    }

    companion object {
        /**
         * True for null, "" or exactly "0". Strings such as "00" or " " return false.
         */
        private fun isEmptyOrZero(str: String?): Boolean {
            if (StringUtils.isEmpty(str)) {
                return true
            }
            return if ("0" == str) {
                true
            } else false
        }
    }

}
