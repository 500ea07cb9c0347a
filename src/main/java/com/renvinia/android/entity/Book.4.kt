package com.renvinia.android.entity

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.XMLExport
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.FilePathHelperBooks
import com.j256.ormlite.dao.CloseableIterator
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.math.BigDecimal
import java.sql.SQLException

@DatabaseTable(tableName = "book")
class Book : Collectible() {
	@DatabaseField(columnName = "boxset_id", foreign = true, foreignAutoRefresh = true)
	private var boxSet: BoxSet? = null

	/**
	 * The schema default for this column is 999999, while a new Book object starts with 0 in
	 * memory.
	 */
	@DatabaseField(columnName = "boxsetOrder", defaultValue = "999999")
	private var boxSetOrder = 0

	@DatabaseField(columnName = "language_id", foreign = true, foreignAutoRefresh = true)
	private var language: Language? = null

	@DatabaseField(columnName = "publisher_id", foreign = true, foreignAutoRefresh = true)
	private var publisher: Publisher? = null

	@DatabaseField(columnName = "owner_id", foreign = true, foreignAutoRefresh = true)
	private var owner: Owner? = null

	@DatabaseField(columnName = "subcollection_id", foreign = true, foreignAutoRefresh = true)
	private var mSubCollection: SubCollection? = null

	@DatabaseField(columnName = "paperType_id", foreign = true, foreignAutoRefresh = true)
	private var paperType: PaperType? = null

	@DatabaseField(columnName = "edition_id", foreign = true, foreignAutoRefresh = true)
	private var edition: Edition? = null

	@DatabaseField(columnName = "originalPublisher_id", foreign = true, foreignAutoRefresh = true)
	private var originalPublisher: Publisher? = null

	@DatabaseField(columnName = "originalLanguage_id", foreign = true, foreignAutoRefresh = true)
	private var originalLanguage: Language? = null

	@DatabaseField(columnName = "originalCountry_id", foreign = true, foreignAutoRefresh = true)
	private var originalCountry: Country? = null

	@DatabaseField(columnName = "originalPublicationDateMonth")
	private var originalPublicationDateMonth = 0

	@DatabaseField(columnName = "originalPublicationDateDay")
	private var originalPublicationDateDay = 0

	@DatabaseField(columnName = "originalPublicationDateYear")
	private var originalPublicationDateYear = 0

	@DatabaseField(columnName = "format_id", foreign = true, foreignAutoRefresh = true)
	private var format: Format? = null

	@DatabaseField(columnName = "condition_id", foreign = true, foreignAutoRefresh = true)
	private var condition: Condition? = null

	@DatabaseField(columnName = "country_id", foreign = true, foreignAutoRefresh = true)
	private var country: Country? = null

	@DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true)
	private var location: Location? = null

	@DatabaseField(columnName = "dustJacketCondition_id", foreign = true, foreignAutoRefresh = true)
	private var mDustJacketCondition: Condition? = null

	@DatabaseField(columnName = "publicationPlace_id", foreign = true, foreignAutoRefresh = true)
	private var mPublicationPlace: PublicationPlace? = null

	@DatabaseField(columnName = "originalPublicationPlace_id", foreign = true, foreignAutoRefresh = true)
	private var mOriginalPublicationPlace: PublicationPlace? = null
	
	@DatabaseField(columnName = "issueNumber")
	private var issueNumber: String? = null

	@DatabaseField(columnName = "isbn")
	private var iSBN: String? = null

	@DatabaseField(columnName = "pageCount")
	private var pageCount = 0

	@DatabaseField(columnName = "publicationDateDay")
	private var publicationDateDay = 0

	@DatabaseField(columnName = "publicationDateMonth")
	private var publicationDateMonth = 0

	@DatabaseField(columnName = "dewey")
	private var dewey: String? = null

	@DatabaseField(columnName = "loc")
	private var loC: String? = null

	@DatabaseField(columnName = "locControlNumber")
	private var loCControlNumber: String? = null

	@DatabaseField(columnName = "width")
	private var mWidth = 0

	@DatabaseField(columnName = "height")
	private var mHeight = 0

	@DatabaseField(columnName = "abridged")
	private var isAbridged = false

	@DatabaseField(columnName = "numberline")
	private var numberLine: String? = null

	@DatabaseField(columnName = "dustjacket")
	private var hasDustJacket = false

	@DatabaseField(columnName = "myrating")
	private var myRating = 0

	@DatabaseField(columnName = "printNumber")
	private var printNumber = 0

	@DatabaseField(columnName = "firstEdition")
	private var isFirstEdition = false

	@DatabaseField(columnName = "printedBy_id", foreign = true, foreignAutoRefresh = true)
	private var printedBy: PrintedBy? = null

	@DatabaseField(columnName = "audioBookLength")
	var audioBookLength = 0

	@DatabaseField(columnName = "dateAdded")
	private var dateAdded: Long = 0

	@DatabaseField(columnName = "dateModified")
	private var mDateModified: Long = 0

	@DatabaseField(columnName = "originalSubtitle")
	private var originalSubtitle: String? = null

	@DatabaseField(columnName = "originalTitle")
	private var originalTitle: String? = null
	
	@DatabaseField(columnName = "series_id", foreign = true, foreignAutoRefresh = true)
	private var series: Series? = null

	@DatabaseField(columnName = "soldDateDay")
	private var soldDateDay = 0

	@DatabaseField(columnName = "soldDateMonth")
	private var soldDateMonth = 0

	@DatabaseField(columnName = "soldDateYear")
	private var soldDateYear = 0

	@ForeignCollectionField(eager = true, orderColumnName = "rank")
	private var mLoanV2s: ForeignCollection<LoanV2>? = null

	/**
	 * Builds one <book> element for the Connect XML. Title, sort title, plot, rating, series and
	 * every credit sit inside <mainsection>; all other fields follow it as siblings. Each block
	 * below writes its tags in the same order on every call.
	 */
	override suspend fun generateConnectXML(filePathHelper: FilePathHelper): String {
		val sb = XMLStringBuilder()

		sb.append("<book>")
		sb.appendWithTagName(id, "id")
		sb.appendWithTagName(frontCoverLargePath, "coverfront")
		sb.appendWithTagName(backCoverPath, "coverback")
		sb.appendWithTagName(index, "index")
		sb.appendWithTagName(connectHash, "hash")
		sb.append("<mainsection>")
		sb.appendWithTagName(title, "title")
		sb.appendWithTagName(rawSortTitle, "titlesort")
		sb.appendWithTagName(subtitle, "subtitle")
		sb.appendWithTagName(pageCount, "pagecount")
		sb.appendWithTagName(plot, "plot")
		sb.appendWithTagName(notes, "notes")
		sb.appendWithTagName(myRating, "myrating")

		LookUpItem.exportToConnectXML(sb, series, "series")

		sb.append("<credits>")
		// authors is iterated directly. The other role lists may be null and are treated as empty
		// by orEmpty(), so they add no credits.
		for (item in authors) {
			sb.append("<credit>")
			sb.append("<role id=\"dfAuthor\">Author</role>")
			sb.append("<roleid>dfAuthor</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(item.displayName, "displayname")
			sb.appendWithTagName(item.rawSortName, "sortname")
			sb.append("</person>")
			sb.append("</credit>")
		}
		for (illustrator in illustrators.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfIllustrator\">Illustrator</role>")
			sb.append("<roleid>dfIllustrator</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(illustrator.displayName, "displayname")
			sb.appendWithTagName(illustrator.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (narrator in narrators.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfNarrator\">Narrator</role>")
			sb.append("<roleid>dfNarrator</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(narrator.displayName, "displayname")
			sb.appendWithTagName(narrator.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (editor in editors.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfEditor\">Editor</role>")
			sb.append("<roleid>dfEditor</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(editor.displayName, "displayname")
			sb.appendWithTagName(editor.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (photographer in photographers.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfPhotographer\">Photographer</role>")
			sb.append("<roleid>dfPhotographer</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(photographer.displayName, "displayname")
			sb.appendWithTagName(photographer.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (translator in translators.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfTranslator\">Translator</role>")
			sb.append("<roleid>dfTranslator</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(translator.displayName, "displayname")
			sb.appendWithTagName(translator.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		// The role id is dfCoverDesigner while the label reads CoverArtist. Both strings are
		// written verbatim.
		for (coverArtist in coverArtists.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfCoverDesigner\">CoverArtist</role>")
			sb.append("<roleid>dfCoverDesigner</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(coverArtist.displayName, "displayname")
			sb.appendWithTagName(coverArtist.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (forewordAuthor in forewordAuthors.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfForewordAuthor\">ForewordAuthor</role>")
			sb.append("<roleid>dfForewordAuthor</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(forewordAuthor.displayName, "displayname")
			sb.appendWithTagName(forewordAuthor.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		for (ghostWriter in ghostwriters.orEmpty()) {
			sb.appendOpenTag("credit")
			sb.append("<role id=\"dfGhostwriter\">GhostWriter</role>")
			sb.append("<roleid>dfGhostwriter</roleid>")
			sb.append("<person>")
			sb.appendWithTagName(ghostWriter.displayName, "displayname")
			sb.appendWithTagName(ghostWriter.rawSortName, "sortname")
			sb.append("</person>")
			sb.appendCloseTag("credit")
		}
		sb.append("</credits>")
		sb.append("</mainsection>")

		CollectionStatus.exportToConnectXML(sb, collectionStatus)
		LookUpItem.exportToConnectXML(sb, format, "format")
		LookUpItem.exportToConnectXML(sb, owner, "owner")
		LookUpItem.exportToConnectXML(sb, location, "location")
		LookUpItem.exportToConnectXML(sb, volume, "volume")
		LookUpItem.exportToConnectXML(sb, edition, "edition")
		LookUpItem.exportToConnectXML(sb, publisher, "publisher")
		LookUpItem.exportToConnectXML(sb, store, "store")
		sb.appendWithTagName(purchasePriceDecimal, "purchaseprice")
		sb.appendWithTagName(myValueDecimal, "currentprice")
		sb.append(CLZStringUtils.dateToXML(purchaseDateYear, purchaseDateMonth, purchaseDateDay, "purchasedate"))
		LookUpItem.exportToConnectXML(sb, condition, "condition")
		LookUpItem.exportToConnectXML(sb, genres, "genres", "genre")
		LookUpItem.exportToConnectXML(sb, subjects, "subjects", "subject")
		// The publication date takes its year from the inherited year field, because this class
		// has no publicationDateYear field of its own.
		sb.append(CLZStringUtils.dateToXML(year, publicationDateMonth, publicationDateDay, "publicationdate"))
		sb.appendWithTagName(iSBN, "isbn")
		sb.appendWithTagName(quantity, "quantity")
		sb.appendWithTagName(issueNumber, "issuenr")
		LookUpItem.exportToConnectXML(sb, location, "location")
		sb.appendWithTagName(clzID, "clzbookid")
		LookUpItem.exportToConnectXML(sb, tags, "tags", "tag")
		sb.appendWithTagName(dewey, "dewey")
		sb.appendWithTagName(loC, "lccn")
		sb.appendWithTagName(loCControlNumber, "loccontrolnumber")
		sb.appendWithTagName(mWidth, "width")
		sb.appendWithTagName(mHeight, "height")

		LookUpItem.exportToConnectXML(sb, country, "country")
		LookUpItem.exportToConnectXML(sb, language, "language")

		sb.appendOpenTag("loans")
        // The collection is loaded eagerly and ordered by "rank", but it is refreshed here so the
        // export reads current rows. A failed refresh is only printed, and the export goes on with
        // whatever the collection already holds. A null collection still writes an empty
        // <loans></loans>.
        mLoanV2s?.let {
            try {
                it.refreshCollection()
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            // The iterator holds a database cursor. It is closed in finally so the cursor is
            // released even if a loan's export throws. A failure while closing is printed and not
            // rethrown.
            val iterator: CloseableIterator<LoanV2> = it.closeableIterator()
            try {
                while (iterator.hasNext()) {
                    iterator.next().exportToCloudXML(sb)
                }
            } finally {
                try {
                    iterator.close()
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
        }
		sb.appendCloseTag("loans")

		XMLExport.exportToConnectXml(sb, mSubCollection, "collection")

		sb.appendWithTagName(audioBookLength, "audiobooklength")
		sb.appendYesNoWithTagName(isAbridged, "audiobookabridged")
		sb.appendWithTagName(originalTitle, "origtitle")
		sb.appendWithTagName(originalSubtitle, "origsubtitle")
		LookUpItem.exportToConnectXML(sb, originalCountry, "origcountry")
		LookUpItem.exportToConnectXML(sb, originalLanguage, "origlanguage")
		LookUpItem.exportToConnectXML(sb, originalPublisher, "origpublisher")
		sb.append(CLZStringUtils.dateToXML(originalPublicationDateYear, originalPublicationDateMonth, originalPublicationDateDay, "origpublicationdate"))
		sb.appendWithTagName(coverPriceDecimal, "coverprice")
		LookUpItem.exportToConnectXML(sb, extras, "extras", "extra")
		// The added and modified times are held as Long values and written through
		// appendUnixEpoch.
		sb.appendUnixEpoch(dateAdded, "addeddate")
		sb.appendUnixEpoch(mDateModified, "modifieddate")
		sb.appendWithTagName(printNumber, "printing")
		sb.appendYesNoWithTagName(isFirstEdition, "firstedition")
		LookUpItem.exportToConnectXML(sb, printedBy, "printedby")
		LookUpItem.exportToConnectXML(sb, paperType, "papertype")

		sb.appendOpenTag("links")
		for (link in links) {
			sb.appendOpenTag("link")
			sb.appendWithTagName(link.description, "description")
			sb.appendWithTagName(link.url, "url")
			// Every link is tagged with the fixed url type "URL", whatever its address.
			sb.appendWithTagName("URL", "urltype")
			sb.appendCloseTag("link")
		}
		sb.appendCloseTag("links")

		// The cast is evaluated only when boxSet is non-null, because the safe call skips its
		// arguments on null. With a box set present, any helper other than FilePathHelperBooks
		// throws ClassCastException.
		boxSet?.toConnectXML(sb, "boxset", boxSetOrder, filePathHelper as FilePathHelperBooks)
		LookUpItem.exportToConnectXML(sb, signedBy, "signees", "signee", true)

		sb.appendYesNoWithTagName(hasDustJacket, "dustjacket")
		sb.appendWithTagName(numberLine, "numberline")
		sb.appendWithTagName(soldPriceDecimal, "soldprice")
		sb.append(CLZStringUtils.dateToXML(soldDateYear, soldDateMonth, soldDateDay, "solddate"))
		sb.appendWithTagName(coreValueDecimal, "corevalue")

		EditReadEvent.exportToConnectXml(sb, readEvents)

		// A null spine thickness is written as 0, so the tag is always present.
		sb.appendWithTagName(if (spineThicknessMm != null) spineThicknessMm else BigDecimal.ZERO, "spinethickness")
		sb.appendWithTagName(weightGrams, "weight")

		LookUpItem.exportToConnectXML(sb, mPublicationPlace, "publicationplace")
		LookUpItem.exportToConnectXML(sb, mOriginalPublicationPlace, "originalpublicationplace")
		LookUpItem.exportToConnectXML(sb, mDustJacketCondition, "dustjacketcondition")

		exportUdfToSyncXml(sb)

		sb.append("</book>")

		return sb.toString()
	}

	val audioBookLengthHourMinutesString: String
		get() = CLZStringUtils.toHoursMinutesString(audioBookLength)

	val authorStringList: List<String>
		get() {
			val authorStringList = ArrayList<String>()
			// Authors whose display name is null or empty are skipped. An empty author list gives
			// an empty result.
			for (author in authors) {
				if (!TextUtils.isEmpty(author.displayName)) {
					// The !! cannot fail, because TextUtils.isEmpty returned false, which means
					// the name is non-null.
					authorStringList.add(author.displayName!!)
				}
			}
			return authorStringList
		}
}
