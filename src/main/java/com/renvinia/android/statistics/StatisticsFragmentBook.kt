/*
 * Builds the book statistics screen: it inflates a root layout, creates the statistic cards, hands
 * them in display order to a StatisticsLayoutView, then fills them from a StatisticsHelperBook.
 * The database and prefs come from the application singleton in onCreate, so they are ready when
 * onViewCreated builds the helper. Loading runs in lifecycleScope, and initialize() is awaited
 * before any helper list is read. Tapping a bar-chart card puts the helper's full list into the
 * static HorizontalBarStatisticsActivity.VALUES and launches that activity with the card's title,
 * while the list cards start their own activities.
 */
package com.renvinia.android.statistics

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.renvinia.R
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import kotlinx.coroutines.launch

class StatisticsFragmentBook : StatisticsFragment(){

    /**
     * Found on first access and then cached, a null result included, so it must first be read once
     * the fragment's view exists, as onViewCreated does.
     */
    private val statisticsLayoutView: StatisticsLayoutView? by lazy { view?.findViewById(R.id.statisticsLayoutView)}


    /**
     * Set in onCreate; reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var database: BookDatabase
    private lateinit var prefs: BookPrefs

    /**
     * All of these are assigned in onViewCreated, the helper only after the cards are created.
     */
    private lateinit var statisticsHelper: StatisticsHelperBook
    private lateinit var recentPurchasesView: RecentPurchasesView
    private lateinit var mostValueableView: MostValuableView
    private lateinit var totalsCell: TotalsCell
    private lateinit var valueTotalsCell: ValueTotalsCell
    private lateinit var booksByFormatView: BooksByFormatView
    private lateinit var booksByAuthorView: BooksByAuthorView
    private lateinit var booksByPublisherView: BooksByPublisherView
    private lateinit var booksByGenreView: BooksByGenreView
    private lateinit var booksBySubjectView: BooksBySubjectView
    private lateinit var booksByYearView: BooksByYearView
    private lateinit var booksByReadItView: BooksByReadItView
    private lateinit var mostRecentlyReadView: MostRecentlyReadView
    private lateinit var booksReadByYearView: BooksReadByYear
    private lateinit var booksReadByReaderView: BooksReadByReader

    /**
     * Both fields are assigned before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        database = CLZApplicationBooks.getInstance().database
        prefs = CLZApplicationBooks.getInstance().prefs
        super.onCreate(savedInstanceState)

    }


    /**
     * The result of super.onCreateView is ignored, and the layout is inflated with attachToRoot
     * false because the fragment adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_statistics_root, container, false)
        return view


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // Each card is built in code with the view's context, not from the inflated layout.
        recentPurchasesView = RecentPurchasesView(view.context)
        mostValueableView = MostValuableView(view.context)
        booksByFormatView = BooksByFormatView(view.context)
        booksByAuthorView = BooksByAuthorView(view.context)
        booksByPublisherView = BooksByPublisherView(view.context)
        booksByGenreView = BooksByGenreView(view.context)
        booksBySubjectView = BooksBySubjectView(view.context)
        booksByYearView = BooksByYearView(view.context)
        booksByReadItView = BooksByReadItView(view.context)
        totalsCell = TotalsCell(view.context)
        valueTotalsCell = ValueTotalsCell(view.context)
        mostRecentlyReadView = MostRecentlyReadView(view.context)
        booksReadByYearView = BooksReadByYear(view.context)
        booksReadByReaderView = BooksReadByReader(view.context)


        // The list order is the order the cards appear in. If the layout has no
        // statisticsLayoutView, the lookup is null and no cards are shown, though they are still
        // filled below.
        statisticsLayoutView?.setContentViews(listOf(
            totalsCell,
            recentPurchasesView,
            valueTotalsCell,
            mostValueableView,
            booksByReadItView,
            mostRecentlyReadView,
            booksReadByYearView,
            booksReadByReaderView,
            booksByAuthorView,
            booksByPublisherView,
            booksByYearView,
            booksBySubjectView,
            booksByGenreView,
            booksByFormatView
        ))
        // The helper holds no data until initialize() completes in the coroutine below.
        statisticsHelper = StatisticsHelperBook(database, prefs)


        // The coroutine is tied to the fragment's lifecycle. The loading indicator is shown and
        // hidden only when the host activity is a StatisticsActivity.
        lifecycleScope.launch {
            (activity as? StatisticsActivity)?.showLoading()

            statisticsHelper.initialize()
            recentPurchasesView.setCollectibles(statisticsHelper.recentPurchases)
            booksByFormatView.setGraphValues(statisticsHelper.booksByFormat)
            // Bar cards get only the first five entries; for example, with 12 authors the card
            // shows 5, while tapping it passes all 12.
            booksByAuthorView.setGraphValues(statisticsHelper.booksByAuthor.take(5))
            booksByPublisherView.setGraphValues(statisticsHelper.booksByPublisher.take(5))
            booksByGenreView.setGraphValues(statisticsHelper.booksByGenre.take(5))
            booksBySubjectView.setGraphValues(statisticsHelper.booksBySubject.take(5))
            booksByYearView.setGraphValues(statisticsHelper.booksByYear.take(5))
            booksByReadItView.setGraphValues(statisticsHelper.booksByReadIt)

            // The totals cells get the whole helper rather than a list, after initialize() has
            // filled it.
            totalsCell.setStatisticsHelper(statisticsHelper, prefs)
            valueTotalsCell.setStatisticsHelper(statisticsHelper, prefs)
            // The most valuable books and the last read books come from method calls, unlike the
            // other results, which are read as properties.
            val mostValuableBooks = statisticsHelper.getMostValuableBooks()
            mostValueableView.setBooks(mostValuableBooks, prefs)

            mostRecentlyReadView.setCollectibles(statisticsHelper.getLastReadBooks())
            booksReadByYearView.setGraphValues(statisticsHelper.booksReadPerYear.take(5))
            booksReadByReaderView.setGraphValues(statisticsHelper.booksReadByReader.take(5))



            (activity as? StatisticsActivity)?.hideLoading()
        }



        // VALUES is set before launching because the launch input carries only the title. If the
        // card is tapped before loading finishes, the helper's list is passed as it stands at that
        // moment.
        booksByAuthorView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.booksByAuthor
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput(booksByAuthorView.topBarTitleText()))
        }
        booksByPublisherView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.booksByPublisher
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput(booksByPublisherView.topBarTitleText()))
        }
        booksByGenreView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.booksByGenre
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput(booksByGenreView.topBarTitleText()))
        }
        booksBySubjectView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.booksBySubject
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput(booksBySubjectView.topBarTitleText()))
        }
        booksByYearView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.booksByYear
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput(booksByYearView.topBarTitleText()))
        }
        // These list cards pass no data in the Intent; the started activity gets its own.
        recentPurchasesView.setOnClickListener {
            startActivity(Intent(requireContext(), BookListStatisticsActivity::class.java))
        }
        mostValueableView.setOnClickListener {
            startActivity(Intent(requireContext(), BookValueStatisticsActivity::class.java))
        }
        mostRecentlyReadView.setOnClickListener {
            startActivity(Intent(requireContext(), LastReadStatisticsActivity::class.java))
        }
        // The read-by-year and by-reader cards send their full lists, like the other bar cards.
        booksReadByYearView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.booksReadPerYear
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput(booksReadByYearView.topBarTitleText()))
        }
        booksReadByReaderView.setOnClickListener {
            HorizontalBarStatisticsActivity.VALUES = statisticsHelper.booksReadByReader
            horizontalBarStatisticsActivityLauncher.launch(HorizontalBarStatisticsActivityInput(booksReadByReaderView.topBarTitleText()))
        }
    }



}
