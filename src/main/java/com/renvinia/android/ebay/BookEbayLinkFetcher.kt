/*
 * Supplies the book-specific part of the eBay link request. The shared fetcher builds the
 * surrounding query and meta block, then calls appendXml here to write the book's title, author
 * credits, id, ISBN and publication date inside the collectible element. BookInput carries those
 * fields plus the collection status. Its two factories build it either from a stored Book or from
 * a search result. Both the category and the app name are the fixed string "book".
 */
package com.renvinia.android.ebay

import com.renvinia.CLZStringUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.CollectionStatus

class BookEbayLinkFetcher : EbayLinkFetcher<BookEbayLinkFetcher.BookInput>() {
    override fun appendXml(builder: XMLStringBuilder, input: BookInput) {
        builder.appendOpenTag("mainsection")
        builder.appendWithTagName(input.title, "title")
        builder.appendOpenTag("credits")
        // Each author becomes its own credit with a fixed Author role, and the same name fills
        // both displayname and sortname. An empty list leaves the credits tags with nothing
        // between them.
        for (author in input.authors) {
            builder.append("<credit>")
            builder.append("<role id=\"dfAuthor\">Author</role>")
            builder.append("<roleid>dfAuthor</roleid>")
            builder.append("<person>")
            builder.appendWithTagName(author, "displayname")
            builder.appendWithTagName(author, "sortname")
            builder.append("</person>")
            builder.append("</credit>")
        }
        builder.appendCloseTag("credits")
        builder.appendCloseTag("mainsection")
        // The id and ISBN are written after mainsection is closed, as siblings of it rather than
        // children.
        builder.appendWithTagName(input.clzId, "bpbookid")
        builder.appendWithTagName(input.isbn, "isbn")
        // The date string is built from the three separate year, month and day parts and then
        // appended as is.
        builder.append(CLZStringUtils.dateToXML(input.publicationDateYear, input.publicationDateMonth, input.publicationDateDay, "publicationdate"))
    }

    override fun getCategory(input: BookInput): String {
        return "book"
    }

    override val connectUtilAppName: String = "book"

    override val xmlVersion: Int = 1

    class BookInput(status: CollectionStatus, val title: String?, val authors: List<String>, val clzId: String?, val isbn: String?, val publicationDateYear: Int, val publicationDateMonth: Int, val publicationDateDay: Int) : EbayLinkFetcher.Input(status) {
        companion object {
            fun getInputWithBook(book: Book): BookInput {
                return BookInput(book.getCollectionStatus(),
                        book.title,
                        book.authorStringList,
                        book.clzID,
                        book.getISBN(),
                        book.year,
                        book.getPublicationDateMonth(),
                        book.getPublicationDateDay())
            }

            /**
             * A search result offers only a single author and a year string. Month and day are
             * therefore passed as 0, and the status is always IN_COLLECTION.
             */
            fun getInputWithSearchResult(books: CoreSearchResultBooks): BookInput {
                val bookAuthor = books.author
                // A null author gives an empty author list, so no credit elements are written.
                val authors: List<String> = if (bookAuthor != null) listOf(bookAuthor) else emptyList()
                // The year stays 0 when publicationYear is null or not a plain integer. For
                // example, "2003" gives 2003, but "c. 2003" throws, the exception is swallowed,
                // and 0 remains.
                var year = 0
                try {
                    val publicationYear = books.publicationYear
                    if (publicationYear != null) {
                        year = Integer.parseInt(publicationYear)
                    }
                } catch (ignored: NumberFormatException) {
                }
                return BookInput(CollectionStatus.IN_COLLECTION,
                        books.title,
                        authors,
                        books.id,
                        books.isbn,
                        year,
                        0,
                        0)
            }
        }
    }
}
