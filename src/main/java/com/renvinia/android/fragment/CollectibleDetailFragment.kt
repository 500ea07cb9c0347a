/*
 * Shows the selected collectibles as horizontal pages in a RecyclerView that snaps to one page at
 * a time. setPartialResults supplies the list and the start index, and reloadPages rebinds the
 * adapter. Each bind renders one collectible's html off the main thread before loading it into
 * that page's DetailWebView. The scroll listener tracks the settled page in currentIndex, which
 * the edit and action buttons read, and reports it to the listener. The view binding exists only
 * between onCreateView and onDestroyView, so methods that touch views return early without it.
 */
package com.renvinia.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.XMLStringBuilder
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.PartialResult
import com.renvinia.android.view.DetailWebView
import com.renvinia.databinding.CollectibleDetailFragmentBinding
import com.squareup.picasso.Picasso
import gnu.trove.list.array.TIntArrayList
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the details of the collectibles picked in the list, one page per collectible, each page a
 * DetailWebView filled from the detail template. Links in the template go to handleLinkUrl.
 */
abstract class CollectibleDetailFragment : RoboORMSherlockFragment() {

    /**
     * Callbacks to the host. Every one passes this fragment, so a host can tell several detail
     * fragments apart.
     */
    interface DetailFragmentListener {
        fun collectibleInTemplateEdited(fragment: CollectibleDetailFragment)
        fun shouldFindAndShow(fragment: CollectibleDetailFragment, collectibleId: Int)
        fun detailFragmentDidScroll(fragment: CollectibleDetailFragment, collectibleId: Int)
        fun editButtonPushed(fragment: CollectibleDetailFragment, collectibleId: Int)
        fun menuButtonPushed(fragment: CollectibleDetailFragment, selectedCollectibles: TIntArrayList, v: Button)
        fun willHideFullCover(fragment: CollectibleDetailFragment)
    }

    /** A full cover scroller over one image, e.g. a box set cover. */
    class SingleImageDataSource(private val imagePath: String) : FullCoverScrollFragment.FullCoverScrollDataSource {
        override val numberOfImages: Int
            get() = 1

        /**
         * The index is ignored, since there is only one image.
         */
        override fun getImagePathForIndex(i: Int): String? = imagePath
    }

    var detailFragmentListener: DetailFragmentListener? = null

    /**
     * Null outside the view's lifetime; everything that needs views checks it first.
     */
    private var binding: CollectibleDetailFragmentBinding? = null
    val toolBar: View?
        get() = binding?.bottomtoolbar

    var partialResults: List<PartialResult> = emptyList()
        private set
    /**
     * May point past the list, in which case currentPartialResult is null and the buttons do
     * nothing.
     */
    private var currentIndex = 0
    private var bottomSystemBarMarginEnabled = false

    /**
     * Set in onViewCreated and read by the scroll listener.
     */
    private lateinit var pagerLayoutManager: LinearLayoutManager

    val currentPartialResult: PartialResult?
        get() = partialResults.getOrNull(currentIndex)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = CollectibleDetailFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        pagerLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.layoutManager = pagerLayoutManager
        binding.recyclerView.adapter = pageAdapter
        // Makes flings settle on whole pages, so the first completely visible item after settling
        // is the page being shown.
        PagerSnapHelper().attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only a settled scroll counts. Mid-scroll no page may be completely visible, and
                // the position would be -1.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val position = pagerLayoutManager.findFirstCompletelyVisibleItemPosition()
                // Also skips an unchanged page, so the listener hears only of real page changes,
                // with the id of the collectible now shown.
                if (position >= 0 && position != currentIndex && position < partialResults.size) {
                    currentIndex = position
                    detailFragmentListener?.detailFragmentDidScroll(this@CollectibleDetailFragment, partialResults[position].id)
                }
            }
        })
        binding.editButton.setOnClickListener {
            val partialResult = currentPartialResult ?: return@setOnClickListener
            detailFragmentListener?.editButtonPushed(this, partialResult.id)
        }
        binding.actionButton.setOnClickListener { v ->
            val partialResult = currentPartialResult ?: return@setOnClickListener
            // The action menu gets a one-element list holding the shown collectible's id, plus the
            // pressed button.
            detailFragmentListener?.menuButtonPushed(this, TIntArrayList(intArrayOf(partialResult.id)), v as Button)
        }
        applyBottomMargin()
        // Results set before the view existed are shown now.
        reloadPages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep views after they are destroyed. Later calls see
        // null and skip view work.
        binding = null
    }

    /** Shows the given results, starting at index. */
    fun setPartialResults(partialResults: List<PartialResult>, index: Int) {
        this.partialResults = partialResults
        this.currentIndex = index
        reloadPages()
    }

    /** Draws the current pages again, e.g. after a change made from the template. */
    fun refresh() {
        reloadPages()
    }

    private fun reloadPages() {
        val binding = binding ?: return
        // Rebinds every page, so each page renders its html again.
        pageAdapter.notifyDataSetChanged()
        if (currentIndex in partialResults.indices) {
            binding.recyclerView.scrollToPosition(currentIndex)
        }
    }

    fun didUpdateCoverForPartialResult(partialResult: PartialResult) {
        // Matched by id, since the caller's object may not be the one in the list. An id not in
        // the list changes nothing.
        val index = partialResults.indexOfFirst { it.id == partialResult.id }
        if (index >= 0) {
            pageAdapter.notifyItemChanged(index)
        }
    }

    /** An empty or null url hides the backdrop. */
    fun updateBackDrop(url: String?) {
        val binding = binding ?: return
        if (TextUtils.isEmpty(url)) {
            binding.backdropImageView.setImageDrawable(null)
            binding.backdropContainer.visibility = View.GONE
        } else {
            binding.backdropContainer.visibility = View.VISIBLE
            // The url is a local file path. isEmpty already covered null, so the !! cannot fail
            // here.
            Picasso.get().load(File(url!!)).fit().centerCrop().into(binding.backdropImageView)
        }
    }

    fun setBottomSystemBarMarginEnabled(enabled: Boolean) {
        bottomSystemBarMarginEnabled = enabled
        applyBottomMargin()
    }

    private fun applyBottomMargin() {
        val toolBar = toolBar ?: return
        val insets = toolBar.rootWindowInsets
        // Insets are null while the toolbar is not attached, which gives 0. The bottom padding is
        // replaced, not added to.
        val bottom = if (bottomSystemBarMarginEnabled && insets != null) insets.systemWindowInsetBottom else 0
        toolBar.setPadding(toolBar.paddingLeft, toolBar.paddingTop, toolBar.paddingRight, bottom)
    }

    /**
     * Returns true when the link was handled here; a subclass handles the others.
     */
    open fun handleLinkUrl(view: DetailWebView, url: String): Boolean {
        return false
    }

    fun openURL(url: String) {
        try {
            // Any failure, such as no app being able to open the url, is printed and otherwise
            // ignored.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showFullCoverScrollerWithDataSource(dataSource: FullCoverScrollFragment.FullCoverScrollDataSource, index: Int) {
        val binding = binding ?: return
        val fragment = FullCoverScrollFragment()
        fragment.setDataSource(dataSource, index)
        fragment.setOnFullCoverTouchListener(object : FullCoverScrollFragment.OnFullCoverTouchListener {
            override fun onFullCoverTouch() {
                detailFragmentListener?.willHideFullCover(this@CollectibleDetailFragment)
                // The cover fragment removes itself on touch, after the listener is told it will
                // hide.
                childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        })
        // Added over the content view under a fixed tag.
        childFragmentManager.beginTransaction().add(binding.content.id, fragment, FRAGMENT_TAG_FULL_COVER).commit()
    }

    /** Builds the detail page html: the collectible's template XML through the main XSL transformer. */
    private suspend fun htmlForPartialResult(partialResult: PartialResult): String? = withContext(Dispatchers.IO) {
        val app = CLZApplication.instance
        // Runs on the IO dispatcher. A collectible that no longer exists gives null, which loads
        // as an empty page.
        val collectible = app.database.helper.getCollectible(partialResult.id) ?: return@withContext null
        val xml = XMLStringBuilder()
        collectible.toTemplateXML(xml, app.prefs, app.iapHelper.getLicense(), app.filePathHelper, app.currencyManager, false, true, null)
        app.mainTemplateXSLTransformer.transformXML(xml.toString())
    }

    private class PageViewHolder(val webView: DetailWebView) : RecyclerView.ViewHolder(webView)

    private val pageAdapter = object : RecyclerView.Adapter<PageViewHolder>() {
        override fun getItemCount(): Int = partialResults.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            val webView = DetailWebView(parent.context)
            webView.layoutParams = RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            webView.setBackgroundColor(0)
            webView.settings.javaScriptEnabled = true
            webView.settings.allowFileAccess = true
            webView.webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Returning true stops the WebView from loading the url itself; false lets it
                    // navigate.
                    return handleLinkUrl(webView, url)
                }
            }
            return PageViewHolder(webView)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            val partialResult = partialResults[position]
            // Tags the page with its collectible before the async render, so the check below can
            // tell whether the holder was rebound in the meantime.
            holder.webView.partialResult = partialResult
            // Launched in the view lifecycle scope, so renders still running are cancelled when
            // the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                val html = htmlForPartialResult(partialResult)
                // A recycled page may show another collectible by now.
                if (holder.webView.partialResult === partialResult) {
                    // Relative links in the html resolve against the templates folder.
                    val baseUrl = "file://" + CLZApplication.instance.filePathHelper.templatesPath
                    holder.webView.loadDataWithBaseURL(baseUrl, html ?: "", "text/html", null, null)
                }
            }
        }
    }

    companion object {
        private const val FRAGMENT_TAG_FULL_COVER = "FRAGMENT_TAG_FULL_COVER"
    }
}
