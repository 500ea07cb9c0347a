/*
 * Stores a downloaded cover image file on the matching book or box set by moving the file into
 * place. saveCoverToItem picks the target by the request's cover type. Book covers and backdrops
 * are loaded through the database helper, updated and saved, with blocking coroutine calls. Box
 * set covers come from a lookup call and are updated with no save call in this method. Only a book
 * front cover returns a result.
 */
package com.renvinia.android.service

import android.content.Context
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.BoxSet
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.util.FilePathHelperBooks
import java.io.File
import kotlinx.coroutines.runBlocking

class LazyCoverLoaderBooks(context: Context, private val database: BookDatabase, private val filePathHelper: FilePathHelperBooks) : LazyCoverLoader(context, database, filePathHelper) {

    class CoverRequestBook(id: Int, name: String, coverType: CoverType, timeStamp: Long) : CoverRequest(id, name, coverType, timeStamp)

    /**
     * Extends the base result with the front cover's pixel width and height, read from the book
     * after its file is set.
     */
    class CoverDownloadResultBook(id: Int, type: CoverType, path: String, val coverWidthPx: Int, val coverHeightPx: Int) :
            CoverDownloadResult(id, type, path)

    @Synchronized
    override fun saveCoverToItem(request: CoverRequest, file: File): CoverDownloadResult? {
        when (request.coverType) {
            CoverType.FRONT -> {
                // If the id is missing or names something other than a Book, the method returns
                // null before the file is touched.
                val book = runBlocking { database.helper.getCollectible(request.id) as? Book } ?: return null
                book.setFrontCoverFile(file, true, request.coverTimeStamp, filePathHelper, SetCoverMethod.MOVE)
                // runBlocking holds the calling thread, and the lock, until the save finishes.
                runBlocking { database.helper.saveCollectibleChanges(book, false, false) }

                // Only the front cover yields a result, and only once a large cover path exists
                book.frontCoverLargePath?.let {
                    return CoverDownloadResultBook(request.id, request.coverType, it, book.getFrontCoverWidth(), book.getFrontCoverHeight())
                }
            }
            CoverType.BACK -> {
                val book = runBlocking { database.helper.getCollectible(request.id) as? Book } ?: return null
                book.setBackCoverFile(file, true, filePathHelper, SetCoverMethod.MOVE)
                runBlocking { database.helper.saveCollectibleChanges(book, false, false) }
            }
            CoverType.BACKDROP -> {
                val book = runBlocking { database.helper.getCollectible(request.id) as? Book } ?: return null
                book.setBackdrop(file, true, filePathHelper, SetCoverMethod.MOVE)
                runBlocking { database.helper.saveCollectibleChanges(book, false, false) }
            }
            CoverType.BOX_SET_FRONT -> {
                // A missing item or one that is not a BoxSet ends the request with null.
                val boxSet = database.getLookUpItemWithId(request.id, BoxSet::class.java) as? BoxSet ?: return null
                boxSet.setFrontCoverFile(file, true, filePathHelper, SetCoverMethod.MOVE)
            }
            CoverType.BOX_SET_BACK -> {
                val boxSet = database.getLookUpItemWithId(request.id, BoxSet::class.java) as? BoxSet ?: return null
                boxSet.setBackCoverFile(file, true, filePathHelper, SetCoverMethod.MOVE)
            }
        }
        /**
         * Reached by every non-front branch, and by the front branch when no large cover path
         * exists.
         */
        return null
    }

}
