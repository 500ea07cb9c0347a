package com.renvinia.android.entity

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.BookPrefs
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.DatabaseHelperBooks
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.enums.Dimensions
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.iap.License
import com.renvinia.android.util.CurrencyManager
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal

/**
 * Prices are stored as integer cents, and 0 means no value; the template export skips several of
 * them when not above 0.
 */
@DatabaseTable(tableName = "book")
class Book : Collectible() {

	@DatabaseField(columnName = "coreValueCents")
	private var mCoreValueCents: Int = 0

	/**
	 * The property name and the column name differ. ORMLite persists by columnName, so the column
	 * string, not the property, must match existing databases.
	 */
	@DatabaseField(columnName = "currentValueCents")
	private var mMyValueCents: Int = 0

	@DatabaseField(columnName = "soldPriceCents")
	private var mSoldPriceCents: Int = 0

	@DatabaseField(columnName = "purchasePriceCents")
	private var mPurchasePriceCents: Int = 0

	@DatabaseField(columnName = "coverPriceCents")
	private var mCoverPriceCents: Int = 0

	@DatabaseField(columnName = "width")
	private var mWidth: Int = 0

	@DatabaseField(columnName = "height")
	private var mHeight: Int = 0

    /**
     * foreignAutoRefresh makes ORMLite load the referenced row whenever a Book is read, so each
     * linked field costs a query.
     */
    @DatabaseField(columnName = "series_id", foreign = true, foreignAutoRefresh = true)
	private var series: Series? = null

	@DatabaseField(columnName = "edition_id", foreign = true, foreignAutoRefresh = true)
	private var edition: Edition? = null

	@DatabaseField(columnName = "publisher_id", foreign = true, foreignAutoRefresh = true)
	private var publisher: Publisher? = null

	@DatabaseField(columnName = "format_id", foreign = true, foreignAutoRefresh = true)
	private var format: Format? = null

	@DatabaseField(columnName = "language_id", foreign = true, foreignAutoRefresh = true)
	private var language: Language? = null

	@DatabaseField(columnName = "publicationDateMonth")
	private var publicationDateMonth: Int = 0

	@DatabaseField(columnName = "publicationDateDay")
	private var publicationDateDay: Int = 0

	@DatabaseField(columnName = "condition_id", foreign = true, foreignAutoRefresh = true)
	private var condition: Condition? = null

	@DatabaseField(columnName = "isbn")
	private var iSBN: String? = null

	@DatabaseField(columnName = "myrating")
	private var myRating: Int = 0

	@DatabaseField(columnName = "issueNumber")
	private var issueNumber: String? = null

	@DatabaseField(columnName = "loc")
	private var loC: String? = null

	@DatabaseField(columnName = "dewey")
	private var dewey: String? = null

	@DatabaseField(columnName = "pageCount")
	private var pageCount: Int = 0

	@DatabaseField(columnName = "dustjacket")
	private var hasDustJacket: Boolean = false

	@DatabaseField(columnName = "numberline")
	private var numberLine: String? = null

	@DatabaseField(columnName = "firstEdition")
	private var isFirstEdition: Boolean = false

	@DatabaseField(columnName = "printNumber")
	private var printNumber: Int = 0

	@DatabaseField(columnName = "originalTitle")
	private var originalTitle: String? = null

	@DatabaseField(columnName = "originalSubtitle")
	private var originalSubtitle: String? = null

	@DatabaseField(columnName = "originalPublicationDateYear")
	private var originalPublicationDateYear: Int = 0

	@DatabaseField(columnName = "originalPublicationDateMonth")
	private var originalPublicationDateMonth: Int = 0

	@DatabaseField(columnName = "originalPublicationDateDay")
	private var originalPublicationDateDay: Int = 0

	@DatabaseField(columnName = "abridged")
	private var isAbridged: Boolean = false

	@DatabaseField(columnName = "locControlNumber")
	private var loCControlNumber: String? = null

	@DatabaseField(columnName = "soldDateYear")
	private var soldDateYear: Int = 0

	@DatabaseField(columnName = "soldDateMonth")
	private var soldDateMonth: Int = 0

	@DatabaseField(columnName = "soldDateDay")
	private var soldDateDay: Int = 0

	@DatabaseField(columnName = "subTitle")
	private var subtitle: String? = null

	@DatabaseField(columnName = "originalCountry_id", foreign = true, foreignAutoRefresh = true)
	private var originalCountry: Country? = null

	@DatabaseField(columnName = "originalLanguage_id", foreign = true, foreignAutoRefresh = true)
	private var originalLanguage: Language? = null

	@DatabaseField(columnName = "originalPublisher_id", foreign = true, foreignAutoRefresh = true)
	private var originalPublisher: Publisher? = null

	@DatabaseField(columnName = "country_id", foreign = true, foreignAutoRefresh = true)
	private var country: Country? = null

	@DatabaseField(columnName = "audioBookLength")
	private var audioBookLength: Int = 0

	@DatabaseField(columnName = "dustJacketCondition_id", foreign = true, foreignAutoRefresh = true)
	private var mDustJacketCondition: Condition? = null

	@DatabaseField(columnName = "printedBy_id", foreign = true, foreignAutoRefresh = true)
	private var printedBy: PrintedBy? = null

	@DatabaseField(columnName = "paperType_id", foreign = true, foreignAutoRefresh = true)
	private var paperType: PaperType? = null

	@DatabaseField(columnName = "owner_id", foreign = true, foreignAutoRefresh = true)
	private var owner: Owner? = null

	@DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true)
	private var location: Location? = null

	@DatabaseField(columnName = "boxset_id", foreign = true, foreignAutoRefresh = true)
	private var boxSet: BoxSet? = null

	@DatabaseField(columnName = "originalPublicationPlace_id", foreign = true, foreignAutoRefresh = true)
	private var mOriginalPublicationPlace: PublicationPlace? = null

	@DatabaseField(columnName = "publicationPlace_id", foreign = true, foreignAutoRefresh = true)
	private var mPublicationPlace: PublicationPlace? = null

    suspend override fun toTemplateXML(
        xmlParam: XMLStringBuilder?,
        prefs: Prefs,
        license: License,
        filePathHelper: FilePathHelper,
        currencyManager: CurrencyManager,
        isEbayExport: Boolean,
        autoLinks: Boolean,
        backgroundTitle: String?
    ): Any? {

        // When a builder is passed, output is appended after whatever it already holds; nothing is
        // cleared.
        val xml = xmlParam ?: XMLStringBuilder()

        // Throws ClassCastException if prefs is not a BookPrefs, before anything is appended.
        val bookPrefs = prefs as BookPrefs

		// Opened here and closed only at the end; every element in between is a child of book.
		xml.append("<book>")

        // Both flags are always written as literal "true" or "false" text, never omitted.
        xml.appendOpenTag("ebaylinks")
        if (isEbayExport) {
            xml.appendWithTagName("true", "cover")
        } else {
            xml.appendWithTagName("false", "cover")
        }

        if (autoLinks) {
            xml.appendWithTagName("true", "links")
        } else {
            xml.appendWithTagName("false", "links")
        }

        xml.appendWithTagName(backgroundTitle, "title")

        xml.appendCloseTag("ebaylinks")
		xml.appendWithTagName(this.getId(), "id")

        // The index element exists only while the UI pref is on; templates must tolerate its
        // absence.
        if (prefs.getShowIndexInUi()) {
            xml.appendWithTagName(this.getIndex(), "index")
        }

        // The element is written only when hasBackdrop is true, always with the fixed text shown.
        if (hasBackdrop()) {
            xml.appendWithTagName("no_url", "backgroundbackdrop")
        }

		xml.append("<mainsection>")
		xml.appendWithTagName(this.getTitle(), "title")
		xml.appendWithTagName(this.subtitle, "subtitle")
        xml.appendWithTagName(CLZStringUtils.addBreaks(plotNote.getPlot()), "plot")
        xml.appendWithTagName(CLZStringUtils.addBreaks(plotNote.getNote()), "notes")

        if (prefs.getShowMyRatingInUi()) {
			xml.append("<myrating>")
			// Rating is written as its plain integer text, including 0.
			xml.appendWithTagName("" + this.myRating, "displayname")
			xml.append("</myrating>")
		}

        xml.appendWithTagName(this.pageCount, "pagecount")

		xml.append("<authors>")
        for (author in authors) {
            author.toTemplateXML(xml, "author")
        }
		xml.append("</authors>")

        this.series?.toTemplateXML(xml, "series")

		xml.append("</mainsection>")

        // The status code goes into the listid attribute and its display name into the element
        // text.
        if (this.collectionStatus != null) {
            xml.append("<collectionstatus listid=\"").append(this.collectionStatus.getCode()).append("\">").append(this.collectionStatus.getPrettyName()).append("</collectionstatus>")
		}

        val frontCoverLargePath = frontCoverLargePath
        if (frontCoverLargePath != null && frontCoverLargePath.length > 0) {
            xml.appendWithTagName("file://" + frontCoverLargePath, "coverfront")
        }

        if (TextUtils.isEmpty(backCoverPath) == false) {
            xml.appendWithTagName("file://" + backCoverPath, "coverback")
        }

        this.format?.toTemplateXML(xml, "format")
        this.publisher?.toTemplateXML(xml, "publisher")
        this.language?.toTemplateXML(xml, "language")
        this.volume?.toTemplateXML(xml, "volume")
        this.owner?.toTemplateXML(xml, "owner")
        this.condition?.toTemplateXML(xml, "condition")

        xml.appendDateForTemplateXml(this.year, publicationDateMonth, publicationDateDay, "publicationdate")
        xml.appendDateForTemplateXml(this.purchaseDateYear, this.purchaseDateMonth, this.purchaseDateDay, "purchasedate")
		xml.appendWithTagName(this.iSBN, "isbn")
        this.location?.toTemplateXML(xml, "location")
        // The second series element, at book level; the one at 237 sits inside mainsection, and
        // each is a separate element path.
        this.series?.toTemplateXML(xml, "series")
		xml.appendWithTagName(this.issueNumber, "issuenr")
        xml.appendWithTagName(this.quantity, "quantity")

        // A null collection omits the wrapper element entirely. An empty one still writes an empty
        // wrapper, so templates see the two cases differently.
        if (this.genres != null) {
            xml.append("<genres>")
            for (genre in this.genres) {
                genre.toTemplateXML(xml, "genre")
            }
            xml.append("</genres>")
        }

        if (this.tags != null) {
            xml.append("<tags>")
            for (tag in this.tags) {
                tag.toTemplateXML(xml, "tag")
            }
            xml.append("</tags>")
        }

		xml.appendWithTagName(this.loC, "lccn")
		xml.appendWithTagName(this.dewey, "dewey")
        this.edition?.toTemplateXML(xml, "edition")

        if (this.subjects != null) {
            xml.append("<subjects>")
            for (subject in this.subjects) {
                subject.toTemplateXML(xml, "subject")
            }
            xml.append("</subjects>")
        }

		xml.appendWithTagName(this.mHeight, "height")
		xml.appendWithTagName(this.mWidth, "width")

        val showReadItInUi: Boolean = bookPrefs.getShowReadItInUi()
		if (showReadItInUi) {
			xml.appendWithTagName("true", "showreadicon")
		} else {
			xml.appendWithTagName("false", "showreadicon")
		}

        // Zero or negative cents omit currentprice altogether instead of writing a zero price.
        if (this.mMyValueCents > 0) {
            xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency(this.getMyValueDecimal(), prefs.getCurrentClzCurrency()), "currentprice")
		}

        if (this.mPurchasePriceCents > 0) {
            xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.getPurchasePriceDecimal()), prefs.getCurrentClzCurrency()), "purchaseprice")
		}

        this.store?.toTemplateXML(xml, "store")

        val openLoan = mostRecentOpenLoan
        if (openLoan != null) {
            openLoan.exportToTemplateXML(xml)
        }

        xml.appendWithTagName(loCControlNumber, "loccontrolnumber")

        this.country?.toTemplateXML(xml, "country")

        LookUpItem.exportToTemplateXML(xml, illustrators, "illustrators", "illustrator")
        LookUpItem.exportToTemplateXML(xml, narrators, "narrators", "narrator")
		xml.appendWithTagName(this.audioBookLength, "audiobooklength")
		xml.appendWithTagName(this.audioBookLengthHourMinutesString, "audiobooklengthhourminutes")
        val str: String
        // The raw audiobooklength is always written, but the formatted display string is empty
        // unless the length is above 0.
        if (this.audioBookLength > 0) {
            str = bookPrefs.getTimeDisplayFormat().getDisplayString(this.audioBookLength)
        } else {
            str = ""
        }
		xml.appendWithTagName(str, "displayaudiobooklength")
        xml.appendYesNoWithTagName(this.isAbridged, "abridged")
		xml.appendWithTagName(this.originalTitle, "originaltitle")
		xml.appendWithTagName(this.originalSubtitle, "originalsubtitle")
        xml.appendDateForTemplateXml(this.originalPublicationDateYear, this.originalPublicationDateMonth, this.originalPublicationDateDay, "originalpublicationdate")
        LookUpItem.exportToTemplateXML(xml, originalCountry, "originalcountry")
        LookUpItem.exportToTemplateXML(xml, originalLanguage, "originallanguage")
        LookUpItem.exportToTemplateXML(xml, originalPublisher, "originalpublisher")
        LookUpItem.exportToTemplateXML(xml, extras, "extras", "extra")

        if (this.mCoverPriceCents > 0) {
            xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.getCoverPriceDecimal()), prefs.getCurrentClzCurrency()), "coverprice")
		}

        LookUpItem.exportToTemplateXML(xml, editors, "editors", "editor")
        LookUpItem.exportToTemplateXML(xml, photographers, "photographers", "photographer")
        LookUpItem.exportToTemplateXML(xml, translators, "translators", "translator")
        LookUpItem.exportToTemplateXML(xml, printedBy, "printedby")
        LookUpItem.exportToTemplateXML(xml, paperType, "papertype")
        xml.appendYesNoWithTagName(this.isFirstEdition, "firstedition")
		xml.appendWithTagName(this.printNumber, "printing")
        Link.exportToTemplateXml(xml, links)

        // Runs a database query for the set's books on every export. Casts mDatabase to
        // BookDatabase and filePathHelper to FilePathHelperBooks, so other types throw
        // ClassCastException, but only when a box set is linked.
        val boxSet = this.boxSet
        if (boxSet != null) {
            val helper: DatabaseHelperBooks = (mDatabase as BookDatabase).helper
            val boxSetSubBooks = helper.getBooksForBoxSet(boxSet)
            boxSet.toTemplateXML(xml, "boxset", boxSetSubBooks, filePathHelper as FilePathHelperBooks)
        }

        LookUpItem.exportToTemplateXML(xml, coverArtists, "coverartists", "coverartist")
        LookUpItem.exportToTemplateXML(xml, forewordAuthors, "forewordauthors", "forewordauthor")
        LookUpItem.exportToTemplateXML(xml, ghostwriters, "ghostwriters", "ghostwriter")
        LookUpItem.exportToTemplateXML(xml, signedBy, "signees", "signee")
        xml.appendYesNoWithTagName(this.hasDustJacket, "dustjacket")
		xml.appendWithTagName(this.numberLine, "numberline")

        // The value falls back from my value to core value, then to cover price if enabled
        var myValueString = ""
        var isMyValue = 0
        var isPriceFallBackValue = 0
        // Only the first branch sets value_is_mine and only the cover branch sets
        // value_is_retailprice; a core value sets neither. With my value 0, core 1250 and cover
        // 1999 cents, the value comes from 1250 and both flags are "0". With core also 0 and the
        // fallback pref on, it comes from 1999 and value_is_retailprice is "1". With all three 0
        // the value element is empty.
        if (this.mMyValueCents > 0) {
            isMyValue = 1
            myValueString = PriceStringUtils.toPriceStringWithCurrency(this.mMyValueCents, prefs.getCurrentClzCurrency())
        } else if (this.mCoreValueCents > 0) {
            myValueString = PriceStringUtils.toPriceStringWithCurrency(this.mCoreValueCents, prefs.getCurrentClzCurrency())
        } else if (bookPrefs.getUseCoverPriceFallback() && (this.mCoverPriceCents > 0)) {
            isPriceFallBackValue = 1
            myValueString = PriceStringUtils.toPriceStringWithCurrency(this.mCoverPriceCents, prefs.getCurrentClzCurrency())
        }

		xml.appendWithTagName(myValueString, "value")

        xml.appendOpenTagWithAttr("value_is_mine", "boolvalue", if (isMyValue == 1) "1" else "0")
        xml.appendCloseTag("value_is_mine")
        xml.appendOpenTagWithAttr("value_is_retailprice", "boolvalue", if (isPriceFallBackValue == 1) "1" else "0")
        xml.appendCloseTag("value_is_retailprice")
		xml.appendOpenTag("values")
		// corevalue, msrp and soldprice are written even when their cents are 0, unlike
		// currentprice, purchaseprice and coverprice, which appear only above 0.
		xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.mCoreValueCents), prefs.getCurrentClzCurrency()), "corevalue")
		xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.mCoverPriceCents), prefs.getCurrentClzCurrency()), "msrp")
		xml.appendCloseTag("values")
		xml.appendWithTagName(PriceStringUtils.toPriceStringWithCurrency((this.mSoldPriceCents), prefs.getCurrentClzCurrency()), "soldprice")

        xml.appendDateForTemplateXml(this.soldDateYear, this.soldDateMonth, this.soldDateDay, "solddate")

        LookUpItem.exportToTemplateXML(xml, mDustJacketCondition, "dustjacketcondition")
        LookUpItem.exportToTemplateXML(xml, mPublicationPlace, "publicationplace")
        LookUpItem.exportToTemplateXML(xml, mOriginalPublicationPlace, "originalpublicationplace")

        val weightUnit: WeightUnit = bookPrefs.getWeightUnit()
        // compareTo rather than equals, because BigDecimal.equals also compares scale and would
        // treat 0.00 as different from 0, emitting a weight of zero.
        if (this.getWeightGrams().compareTo(BigDecimal.ZERO) != 0) {
            // weight and displayweight carry the same converted string in the user's chosen unit.
            xml.appendWithTagName(weightUnit.toDisplayString(this.getWeightGrams()) + " " + weightUnit.getDisplayName(), "weight")
            xml.appendWithTagName(weightUnit.toDisplayString(this.getWeightGrams()) + " " + weightUnit.getDisplayName(), "displayweight")
        }

        val dimensions: Dimensions = bookPrefs.getDimensions()
        val spineThicknessMm: BigDecimal = this.getSpineThicknessMm()
        if (spineThicknessMm.compareTo(BigDecimal.ZERO) != 0) {
            xml.appendWithTagName(dimensions.toDisplayString(spineThicknessMm) + " " + dimensions.getDisplayName(), "spinethickness")
        }

        // A null width or height counts as zero, so it falls through to the empty dimensions
        // string.
        val width = this.getWidthMm() ?: BigDecimal.ZERO
        val height = this.getHeightMm() ?: BigDecimal.ZERO

        val dimensionsString: String
        // The three-part form needs width, height and spine all non-zero, giving "w x h x s unit".
        // Width and height alone give "w x h unit". Any other mix, including a spine alone, gives
        // an empty string.
        if (width.compareTo(BigDecimal.ZERO) != 0 && height.compareTo(BigDecimal.ZERO) != 0 && spineThicknessMm.compareTo(BigDecimal.ZERO) != 0) {
            dimensionsString = dimensions.toDisplayString(width) + " x " + dimensions.toDisplayString(height) + " x " + dimensions.toDisplayString(spineThicknessMm) + " " + dimensions.getDisplayName()
        } else if (width.compareTo(BigDecimal.ZERO) != 0 && height.compareTo(BigDecimal.ZERO) != 0) {
            dimensionsString = dimensions.toDisplayString(width) + " x " + dimensions.toDisplayString(height) + " " + dimensions.getDisplayName()
        } else {
            dimensionsString = ""
        }
        xml.appendWithTagName(dimensionsString, "displaydimensions")

        val readEvents = this.readEvents
		// Only FINISHED events count as readings; other statuses still appear in the history
		// below.
		var numberOfReadings: Int = 0
        for (readEvent: EditReadEvent in readEvents) {
            if (readEvent.getReadingStatus() == ReadingStatus.FINISHED) {
				numberOfReadings++
			}
		}

		xml.appendWithTagName(numberOfReadings, "readcount")
        // With several events the full history is written. With exactly one, only its single-line
        // form is written, and only if non-empty. With none, only readcount appears.
        if (readEvents.size > 1) {
            EditReadEvent.exportToTemplateXml(xml, readEvents)
        } else if (readEvents.size == 1) {
            val lastReadEvent = readEvents.get(0)
            val simpleTemplateHistoryTag = lastReadEvent.singleTemplateLine

            if (TextUtils.isEmpty(simpleTemplateHistoryTag) == false) {
                xml.appendWithTagName(simpleTemplateHistoryTag, "readhistorysingleline")
            }
        }

        // User-defined fields come last, just before the closing book tag.
        exportUdfToDetailXml(xml, prefs, currencyManager)

		xml.append("</book>")
        // Returns the same builder that was written to, so a passed-in builder now holds the whole
        // book element.
        return xml
	}
}
