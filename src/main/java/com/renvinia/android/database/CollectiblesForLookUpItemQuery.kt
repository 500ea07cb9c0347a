/*
 * Returns the collectibles linked to a lookup item. For ReadBy, it inner-joins books to read
 * events with that reader's id. DISTINCT keeps a book that was read several times from appearing
 * more than once. Other item types go to getCollectiblesForLookUpItem. On SQLException the ReadBy
 * branch returns the books gathered so far.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.ReadBy
import com.renvinia.android.entity.ReadEvent
import java.sql.SQLException

internal suspend fun DatabaseHelperBooks.lookUpItemCollectibles(lookUpItem: LookUpItem): List<Collectible> {
  // The match is on the exact runtime class, so a subclass of ReadBy goes to the else branch.
  return when(lookUpItem.javaClass) {
    ReadBy::class.java -> {
      val readBooks = mutableListOf<Book>()
      try {
        val dao = getDaoForClass(Book::class.java)
        val readEventDao = getDaoForClass(ReadEvent::class.java)
        val builder = dao.queryBuilder()
        val readEventBuilder = readEventDao.queryBuilder()
        readEventBuilder.where().eq("readBy_id", lookUpItem.id)
        builder.join(readEventBuilder)
        builder.distinct()
        readBooks += builder.query()
      } catch (e: SQLException) {
        e.printStackTrace()
      }
      readBooks
    }
    else -> DatabaseHelperBooks.getCollectiblesForLookUpItem(this, lookUpItem)
  }
}
