/*
 * Stores a box set as a row with an ISBN and a publication date split into day, month and year, on
 * top of the inherited lookup-item fields. Front and back covers are files named from the row id,
 * and each side has a path getter, an existence check, a clear method and a setter. The same
 * fields are read from and written to sync XML and written to template XML. Deleting the entity
 * removes both cover files.
 */
package com.renvinia.android.entity

import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.FilePathHelperBooks
import com.renvinia.android.util.SaveImage
import com.renvinia.android.util.VTDHelp
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.ximpleware.BookMark
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils

@DatabaseTable(tableName = BoxSet.TABLE_NAME)
class BoxSet : LookUpItem() {
    /**
     * Read from and written to the upc tag in sync XML, but written as isbn in template XML.
     */
    @DatabaseField(columnName = BoxSet.COLUMN_NAME_ISBN)
    var isbn: String? = null
    @DatabaseField(columnName = BoxSet.COLUMN_NAME_PUBLICATION_DATE_DAY)
    var publicationDateDay: Int = 0
    @DatabaseField(columnName = BoxSet.COLUMN_NAME_PUBLICATION_DATE_MONTH)
    var publicationDateMonth: Int = 0
    @DatabaseField(columnName = BoxSet.COLUMN_NAME_PUBLICATION_DATE_YEAR)
    var publicationDateYear: Int = 0

    // box set front cover stuff

    fun getBoxSetImagePath(books: FilePathHelperBooks): String {
        // Appends the id and .jpg directly to the helper's prefix with no separator, so prefix P
        // and id 7 give P7.jpg.
        return books.boxSetImagePath + id + ".jpg"
    }

    /**
     * True only when a file exists at the front cover path.
     */
    fun hasFrontCover(books: FilePathHelperBooks): Boolean {
        return getBoxSetImagePath(books)?.let {
            File(it).exists()
        } ?: false
    }

    /**
     * deleteQuietly ignores a missing file and any failure, so this may be called when there is no
     * cover.
     */
    fun clearFrontCover(books: FilePathHelperBooks) {
        FileUtils.deleteQuietly(File(getBoxSetImagePath(books)))
    }

    /**
     * Returns without change when the source is null or missing. sameVolume chooses between
     * rescaling and a plain copy or move, and method chooses whether the source survives.
     */
    fun setFrontCoverFile(boxSetCoverFile: File?, sameVolume: Boolean, books: FilePathHelperBooks, method: SetCoverMethod) {
        if (boxSetCoverFile == null || !boxSetCoverFile.exists()) {
            return
        }

        val destinationBoxSetCoverFile = File(getBoxSetImagePath(books))
        // The old cover is deleted before the new one is written, so a failed copy, move or
        // rescale leaves no front cover.
        if (destinationBoxSetCoverFile.exists()) {
            FileUtils.deleteQuietly(destinationBoxSetCoverFile)
        }

        if (!sameVolume) {
            // Across volumes the image always passes through SaveImage with 600 and 1000, and MOVE
            // just deletes the source afterwards.
            SaveImage.setImage(boxSetCoverFile, getBoxSetImagePath(books), 600, 1000)

            if (method === SetCoverMethod.MOVE) {
                boxSetCoverFile.delete()
            }
        } else {
            // Same-volume files are copied or moved byte for byte without rescaling. Exceptions
            // are only printed, so callers cannot tell that the cover was not set.
            if (method === SetCoverMethod.COPY) {
                try {
                    FileUtils.copyFile(boxSetCoverFile, destinationBoxSetCoverFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (method === SetCoverMethod.MOVE) {
                try {
                    com.google.common.io.Files.move(boxSetCoverFile, destinationBoxSetCoverFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    // box set back cover stuff

    fun getBoxSetBackCoverImagePath(books: FilePathHelperBooks): String {
        // Uses the same naming as the front cover under the back-cover prefix, so both sides share
        // the file name id.jpg.
        return books.boxSetBackCoverImagePath + id + ".jpg"
    }

    fun hasBackCover(books: FilePathHelperBooks): Boolean {
        return getBoxSetBackCoverImagePath(books)?.let {
            File(it).exists()
        } ?: false
    }

    fun clearBackCover(books: FilePathHelperBooks) {
        FileUtils.deleteQuietly(File(getBoxSetBackCoverImagePath(books)))
    }

    /**
     * Mirrors setFrontCoverFile step for step, targeting the back cover path.
     */
    fun setBackCoverFile(boxSetCoverFile: File?, sameVolume: Boolean, books: FilePathHelperBooks, method: SetCoverMethod) {
        if (boxSetCoverFile == null || !boxSetCoverFile.exists()) {
            return
        }

        val destinationBoxSetCoverFile = File(getBoxSetBackCoverImagePath(books))
        if (destinationBoxSetCoverFile.exists()) {
            FileUtils.deleteQuietly(destinationBoxSetCoverFile)
        }

        if (!sameVolume) {
            SaveImage.setImage(boxSetCoverFile, getBoxSetBackCoverImagePath(books), 600, 1000)

            if (method === SetCoverMethod.MOVE) {
                boxSetCoverFile.delete()
            }
        } else {
            if (method === SetCoverMethod.COPY) {
                try {
                    FileUtils.copyFile(boxSetCoverFile, destinationBoxSetCoverFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (method === SetCoverMethod.MOVE) {
                try {
                    com.google.common.io.Files.move(boxSetCoverFile, destinationBoxSetCoverFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Reads a box set at the bookmarked element using the tags that toConnectXML writes; upc goes
     * into isbn.
     */
    fun loadFromConnectXml(bookMark: BookMark, filePathHelper: FilePathHelper?, book: Book) {
        val nav = VTDHelp.getNavigatorAtBookMark(bookMark)
        val displayName = VTDHelp.textForTag(nav, "displayname")
        val sortName = VTDHelp.textForTag(nav, "sortname")
        setDisplayNameAndSortName(displayName, sortName)

        isbn = VTDHelp.textForTag(nav, "upc")

        // The single releasedate tag is split into the three integer columns.
        val parsedDate = VTDHelp.parseConnectSyncDateForTag(nav, "releasedate")
        publicationDateYear = parsedDate.getYearInt()
        publicationDateMonth = parsedDate.getMonthInt()
        publicationDateDay = parsedDate.getDayInt()

        // Returns the shared navigator to the bookmarked element so the caller resumes parsing
        // from there.
        bookMark.setCursorPosition()
    }

    /**
     * Writes a sync XML element named parentTagName and returns the same builder for chaining.
     * sortOrder is written as rank and is not stored.
     */
    fun toConnectXML(stringBuilder: XMLStringBuilder, parentTagName: String?, sortOrder: Int, books: FilePathHelperBooks): XMLStringBuilder {
        stringBuilder.appendOpenTag(parentTagName)

        stringBuilder.appendWithTagName(rawSortName, "sortname")
        stringBuilder.appendWithTagName(displayName, "displayname")
        stringBuilder.appendWithTagName(isbn, "upc")
        stringBuilder.appendWithTagName(sortOrder, "rank")

        stringBuilder.append(CLZStringUtils.dateToXML(publicationDateYear, publicationDateMonth, publicationDateDay, "releasedate"))

        val coverFile = File(getBoxSetImagePath(books))
        // Gives the cover size in bytes, or 0 when the file is missing, in which case an empty
        // coverfront element follows.
        stringBuilder.appendWithTagName(if (coverFile.exists()) FileUtils.sizeOf(coverFile) else 0L, "coverfrontfilesize")

        if (!hasFrontCover(books)) {
            stringBuilder.appendOpenTag("coverfront")
            stringBuilder.appendCloseTag("coverfront")
        }

        stringBuilder.appendCloseTag(parentTagName)
        return stringBuilder
    }

    /**
     * Cover paths are written only for files that exist, and there is one boxsetbook entry per
     * given book, in list order.
     */
    fun toTemplateXML(stringBuilder: XMLStringBuilder, parentTagName: String, boxSetBooksWithBooks: List<Book>, books: FilePathHelperBooks): XMLStringBuilder {
        stringBuilder.appendOpenTag(parentTagName)

        stringBuilder.appendWithTagName(displayName, "displayname")
        stringBuilder.appendWithTagName(isbn, "isbn")
        stringBuilder.append(CLZStringUtils.localizedDateToXML(publicationDateYear, publicationDateMonth, publicationDateDay, true, "publicationdate"))

        if (hasFrontCover(books)) {
            stringBuilder.appendWithTagName(getBoxSetImagePath(books), "frontcover")
        }
        if (hasBackCover(books)) {
            stringBuilder.appendWithTagName(getBoxSetBackCoverImagePath(books), "backcover")
        }

        stringBuilder.appendOpenTag("boxsetbooks")
        for (book in boxSetBooksWithBooks) {
            stringBuilder.appendOpenTag("boxsetbook")

            stringBuilder.appendWithTagName(book.id, "id")
            stringBuilder.appendWithTagName(book.title, "title")
            // A year of 0 or less becomes an empty releaseyear element instead of a number.
            if (book.year > 0) {
                stringBuilder.appendWithTagName(book.year, "releaseyear")
            } else {
                stringBuilder.appendOpenTag("releaseyear")
                stringBuilder.appendCloseTag("releaseyear")
            }

            stringBuilder.appendCloseTag("boxsetbook")
        }
        stringBuilder.appendCloseTag("boxsetbooks")

        stringBuilder.appendCloseTag(parentTagName)
        return stringBuilder
    }

    /**
     * Parent cleanup runs first, then both cover files are deleted. A helper that is not a
     * FilePathHelperBooks makes the cast throw ClassCastException before any cover is cleared.
     */
    override fun prepareForDelete(filePathHelper: FilePathHelper) {
        super.prepareForDelete(filePathHelper)

        val filePathHelperBooks = filePathHelper as FilePathHelperBooks

        clearFrontCover(filePathHelperBooks)
        clearBackCover(filePathHelperBooks)
    }

    companion object {
        const val TABLE_NAME = "boxset"
        const val COLUMN_NAME_ISBN = "isbn"
        const val COLUMN_NAME_PUBLICATION_DATE_DAY = "publicationDateDay"
        const val COLUMN_NAME_PUBLICATION_DATE_MONTH = "publicationDateMonth"
        const val COLUMN_NAME_PUBLICATION_DATE_YEAR = "publicationDateYear"
    }
}
