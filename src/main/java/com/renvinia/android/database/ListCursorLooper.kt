package com.renvinia.android.database

/**
 * Any classId other than 0 to 3 goes to the per-year handler, so an unknown id is never rejected.
 */
internal class ListCursorLooper(private val classId: Int, private val list: ArrayList<*>) : DatabaseHelper.CursorLooper {

	override fun iterate(index: Int, cursor: DatabaseHelper.WrappedCursor) {
		when(classId) {
			0 -> DatabaseHelperBooks.addBookIds(list, index, cursor)
			1 -> DatabaseHelperGetAllCoverRequests2.addCoverRequest(list, index, cursor)
			2 -> DatabaseHelperBooksGetBookStatisticsInfo2.addStatistic(list, index, cursor)
			3 -> DatabaseHelperBooksGetBooksReadPerReader2.addReader(list, index, cursor)
			else -> DatabaseHelperBooksGetBooksReadPerYear2.addYear(list, index, cursor)
		}
	}
}
