/*
 * Shows a horizontal pager of cover images, one page at a time, whose count and file paths come
 * from a FullCoverScrollDataSource. Each page loads its file with Picasso or falls back to a
 * placeholder. Tapping a page calls the touch listener, and settling after a scroll reports the
 * first visible index to the scroll listener. setDataSource may run before the view exists: the
 * requested index is then held in scrollTo and applied once onViewCreated has built the layout
 * manager.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.databinding.FullCoverScrollFragmentBinding
import com.squareup.picasso.Picasso
import java.io.File

class FullCoverScrollFragment : RoboORMSherlockFragment() {

    private var _binding: FullCoverScrollFragmentBinding? = null
    private val binding get() = _binding!!
    private lateinit var layoutManager: LinearLayoutManager
    internal var mDataSource: FullCoverScrollDataSource? = null
    private var mCurrentIndex: Int = 0
    private var mOnFullCoverScrollListener: OnFullCoverScrollListener? = null
    internal var mOnFullCoverTouchListener: OnFullCoverTouchListener? = null
    /**
     * Pending start position, set only when setDataSource runs before the layout manager exists,
     * and cleared once used.
     */
    private var scrollTo: Int? = null

    interface FullCoverScrollDataSource {

        val numberOfImages: Int

        fun getImagePathForIndex(i: Int): String?
    }

    interface OnFullCoverTouchListener {
        fun onFullCoverTouch()
    }

    interface OnFullCoverScrollListener {
        fun onFullCoverScroll(i: Int)
    }

    private val recyclerViewOnScrollListener =
        object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
                super.onScrollStateChanged(recyclerView, scrollState)
                // Reporting only on idle gives one callback per settled page rather than one per
                // scroll frame; with no items the layout manager returns RecyclerView.NO_POSITION,
                // which is passed on unchanged.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    (mOnFullCoverScrollListener)?.onFullCoverScroll(firstVisibleItem)
                }
            }
        }


    class ImageViewHolder(
        val imageView: ImageView
    ): RecyclerView.ViewHolder(imageView)

    private val adapter: RecyclerView.Adapter<ImageViewHolder> = object : RecyclerView.Adapter<ImageViewHolder> () {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val imageView = ImageView(parent.context)
            // Each page fills the whole RecyclerView, which together with the snap helper shows
            // one image per screen.
            val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            imageView.layoutParams = layoutParams
            return ImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {

            val imagePath = mDataSource?.getImagePathForIndex(position)

            // A missing data source, a null path or an empty path all fall back to the placeholder
            // drawable; any other path is read as a local file.
            if (imagePath.isNullOrEmpty()) {
                Picasso.get()
                    .load(R.drawable.cover_placeholder_thumb)
                    .into(holder.imageView, null)
            }
            else {
                Picasso.get()
                    .load(File(imagePath))
                    .into(holder.imageView, null)
            }

            holder.itemView.setOnClickListener { onItemClicked(this@FullCoverScrollFragment, it) }
        }

        /**
         * Reports zero items until a data source is set, so the pager stays empty instead of
         * failing.
         */
        override fun getItemCount(): Int = mDataSource?.numberOfImages ?: 0

    }

    private fun onItemClicked(fullCoverScrollFragment: FullCoverScrollFragment, view: View) {
        fullCoverScrollFragment.mOnFullCoverTouchListener?.onFullCoverTouch()
    }
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FullCoverScrollFragmentBinding.inflate(layoutInflater, viewGroup, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
        // Snaps each fling or drag to a single page so the idle position always lines up with a
        // whole image.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        scrollTo?.let {
            layoutManager.scrollToPosition(it)
            scrollTo = null
        }
    }

    fun setDataSource(dataSource: FullCoverScrollDataSource?, index: Int) {
        mDataSource = dataSource
        mCurrentIndex = index
        // Every item is rebound because both the count and the paths may differ with the new
        // source.
        adapter.notifyDataSetChanged()
        // Before onViewCreated the lateinit layout manager is unset, so the index is deferred; for
        // example, calling setDataSource(source, 3) first makes onViewCreated scroll to page 3.
        if (this::layoutManager.isInitialized) {
            layoutManager.scrollToPosition(index)
        }
        else {
            scrollTo = index
        }
    }

    fun setOnFullCoverScrollListener(fullCoverScrollListener: OnFullCoverScrollListener?) {
        mOnFullCoverScrollListener = fullCoverScrollListener
     }

    fun setOnFullCoverTouchListener(onFullCoverTouchListener: OnFullCoverTouchListener?) {
        mOnFullCoverTouchListener = onFullCoverTouchListener
    }

}
