package com.renvinia.android.database

import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.ReadBy
import java.sql.SQLException

internal class DatabaseHelperBooksCountUsage(private val lookUpItem: LookUpItem, private val books: DatabaseHelperBooks) {

	suspend operator fun invoke(): Any? {
		// Readers are linked through read events, so their usage is counted per distinct book there
		return if (lookUpItem.javaClass == ReadBy::class.java) {
			var count = 0
			try {
				val query = "SELECT distinct book_id, readBy_id from readevent WHERE book_id IS NOT NULL AND readBy_id = " + lookUpItem.id
				val cursor = books.readableDatabase.rawQuery(query, null)
				// Each distinct book and reader pair is one row, so the row count is the number of
				// books this reader read.
				count = cursor.count
				cursor.close()
			} catch (e1: SQLException) {
				e1.printStackTrace()
			}

			// Stays 0 if the query throws an SQLException.
			Integer(count)
		} else DatabaseHelperBooks.countUsage(books, lookUpItem)
	}
}
