package com.renvinia.android

import android.content.Context
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

/**
 * One result of a CLZ Core search. A result starts with the few fields of the search list; its
 * details XML is loaded on demand by searchDetails, and the collectibles are filled from that XML.
 * Whether the result is already in the database is looked up on demand and kept until
 * clearExistStatus.
 */
abstract class CoreSearchResult : Externalizable {

    /**
     * Selected (checked) results are the ones that get added.
     */
    var isSelected: Boolean = false

    /**
     * The details XML; null until the details are loaded. Setting it drops the navigator over the
     * previous XML.
     */
    var resultXML: String? = null
        set(value) {
            field = value
            mXmlNav = null
        }

    private var mXmlNav: VTDNav? = null

    /**
     * A navigator over resultXML, made on first use and shared by every reader of this result.
     * Null while there is no XML or it does not parse.
     */
    val xmlNav: VTDNav?
        get() {
            val nav = mXmlNav
            if (nav != null) {
                return nav
            }
            val xml = resultXML
            if (xml.isNullOrEmpty()) {
                return null
            }
            mXmlNav = VTDHelp.navigatorInRootForXMLString(xml)
            return mXmlNav
        }

    val isLoaded: Boolean
        get() = !resultXML.isNullOrEmpty()

    @JvmField
    protected var mThumbURLString: String? = null

    val thumbURLString: String?
        get() = mThumbURLString

    fun setThumbURLString(thumbURLString: String?) {
        mThumbURLString = thumbURLString
    }

    var coverLargeUrl: String? = null

    /**
     * The barcode of the search this result was submitted for, when it differs from what Core
     * knows.
     */
    var overrideBarcode: String? = null
        private set

    /**
     * Keyed by the forceMedia flag the ids were looked up with.
     */
    private val mExistIds = HashMap<Boolean, Database.ExistIds>()

    abstract fun getPrimaryDetailsString(): String?

    abstract fun getSecondaryDetailsString(): String?

    abstract fun getAddAutoProgressString(): String?

    /**
     * The list element around the collectible elements in the details XML, or null when the
     * collectible elements sit directly under the root.
     */
    abstract fun getXMLListTagName(): String?

    abstract fun getXMLCollectibleTagName(): String

    abstract fun generateCoreSearchParametersForDetails(context: Context, iapHelper: IapHelper, prefs: Prefs): CoreSearchParameters

    /**
     * Called after searchDetails has stored new XML, to take over values from it.
     */
    abstract fun updateAfterDetailSearch()

    abstract fun setOverrideBarcodeWithSearch(search: CoreSearch)

    fun setOverrideBarcodeWithSearch(barcode: String?) {
        overrideBarcode = barcode
    }

    /**
     * Loads the details of this result from Core. On success the response XML becomes resultXML;
     * on an error the result keeps its XML and the error response is returned.
     */
    suspend fun searchDetails(context: Context, iapHelper: IapHelper, prefs: Prefs, appConstants: AppConstants): CLZResponse {
        val parameters = generateCoreSearchParametersForDetails(context, iapHelper, prefs)
        val response = QueryExecutor.mangledQuery(
            context,
            appConstants.connectUtilAppName,
            prefs,
            parameters.searchUrlString,
            parameters.xmlQueryString,
            CoreSearch.CoreSearchResponseParser()
        )

        if (!response.isError) {
            resultXML = response.result
            updateAfterDetailSearch()
        }

        return response
    }

    /**
     * One bookmark per collectible element of the details XML, in document order. Empty while the
     * details are not loaded. The bookmarks share xmlNav.
     */
    val collectibleBookMarks: List<BookMark>
        get() {
            val bookMarks = ArrayList<BookMark>()
            val nav = xmlNav ?: return bookMarks

            try {
                nav.toElement(VTDNav.ROOT)
                val listTagName = getXMLListTagName()
                if (listTagName != null && !nav.toElement(VTDNav.FC, listTagName)) {
                    return bookMarks
                }

                val collectibleTagName = getXMLCollectibleTagName()
                if (nav.toElement(VTDNav.FC, collectibleTagName)) {
                    do {
                        bookMarks.add(BookMark(nav))
                    } while (nav.toElement(VTDNav.NS, collectibleTagName))
                }
            } catch (e: NavException) {
                e.printStackTrace()
            }

            return bookMarks
        }

    /**
     * How many collectibles adding this result creates.
     */
    open val numberOfCollectiblesToAdd: Int
        get() = 1

    /**
     * Results grouped under this one, such as other editions. None by default.
     */
    open fun getSubResults(): List<CoreSearchResult> = emptyList()

    /**
     * This result when it is selected, followed by the checked results among its sub results.
     */
    fun getCheckedSearchResults(): List<CoreSearchResult> {
        val list = ArrayList<CoreSearchResult>()
        if (isSelected) {
            list.add(this)
        }
        for (subResult in getSubResults()) {
            list.addAll(subResult.getCheckedSearchResults())
        }
        return list
    }

    /**
     * Whether the result is one of the sub results, at any depth. Compared by identity.
     */
    fun doesContainResult(searchResult: CoreSearchResult?): Boolean {
        for (subResult in getSubResults()) {
            if (subResult === searchResult || subResult.doesContainResult(searchResult)) {
                return true
            }
        }
        return false
    }

    /**
     * Looks up, in the given collection, which collectibles already are this result.
     */
    fun updateAllExistInformation(database: Database, forceMedia: Boolean, collectionHash: String) {
        mExistIds[forceMedia] = database.helper.getExistingCollectibleIds(this, forceMedia, collectionHash)
    }

    /**
     * The status under which this result already exists, or null when it does not. Looked up the
     * first time and then kept until clearExistStatus.
     */
    fun getExistsStatus(database: Database, forceMedia: Boolean, collectionHash: String): CollectionStatus? {
        if (!mExistIds.containsKey(forceMedia)) {
            updateAllExistInformation(database, forceMedia, collectionHash)
        }
        return mExistIds[forceMedia]?.existCollectionStatus
    }

    /**
     * The database ids of the collectibles that already are this result, or null when no lookup
     * was made since the last clearExistStatus.
     */
    fun getAllExistingCollectibleIds(forceMedia: Boolean): List<Int>? {
        return mExistIds[forceMedia]?.allExistingIds
    }

    /**
     * Takes the cover URLs over from the details XML, for a cover download. The base result has
     * none to read.
     */
    open fun parseCoverURLS() {
    }

    fun clearExistStatus() {
        mExistIds.clear()
    }

    /**
     * Called on a collectible just added from this result, before it is saved, for changes the
     * details XML does not cover. Nothing to do by default.
     */
    open fun postProcessCollectible(freshCollectible: Collectible, filePathHelper: FilePathHelper) {
    }

    /**
     * Frees the navigator once the result is added. It is made again from resultXML if needed.
     */
    fun cleanUp() {
        mXmlNav = null
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readExternal(input: ObjectInput) {
        // Read in exactly the order writeExternal writes.
        input.readInt()
        isSelected = input.readBoolean()
        resultXML = input.readObject() as String?
        mThumbURLString = input.readObject() as String?
        overrideBarcode = input.readObject() as String?
    }

    @Throws(IOException::class)
    override fun writeExternal(output: ObjectOutput) {
        output.writeInt(SERIALIZED_VERSION)
        output.writeBoolean(isSelected)
        output.writeObject(resultXML)
        output.writeObject(mThumbURLString)
        output.writeObject(overrideBarcode)
    }

    companion object {
        private const val serialVersionUID = 6419213770861470457L
        private const val SERIALIZED_VERSION = 1
    }
}
