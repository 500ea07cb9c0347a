/*
 * Carries a short summary of a box-set book (database id, title, authors, year) between screens as
 * a Parcelable. Helpers build it from a Book and load the full Book back by id. writeToParcel and
 * createFromParcel must keep the same field order: int, string, nullable string, int.
 */
package com.renvinia.android.edit

import android.os.Parcel
import android.os.Parcelable
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.Book

data class BoxSetBook(
    val databaseId: Int,
    val title: String,
    val authors: String?,
    val year: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(databaseId)
        dest.writeString(title)
        dest.writeString(authors)
        dest.writeInt(year)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BoxSetBook> {
            override fun createFromParcel(parcel: Parcel): BoxSetBook {
                return BoxSetBook(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<BoxSetBook?> {
                return arrayOfNulls(size)
            }
        }

        fun fromBook(book: Book): BoxSetBook {
            // A null book title becomes an empty string, since the title field is non-null.
            return BoxSetBook(book.id, book.title ?: "", book.commaSeparatedAuthorDisplayNames, book.year)
        }

        suspend fun toBook(boxSetBook: BoxSetBook, database: BookDatabase): Book? {
            // Returns null when the stored collectible with this id is not a Book.
            return database.helper.getCollectible(boxSetBook.databaseId) as? Book
        }
    }
}
