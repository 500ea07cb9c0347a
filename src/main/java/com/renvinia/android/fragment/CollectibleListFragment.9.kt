package com.renvinia.android.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.view.ResizableController
import com.renvinia.databinding.CollectibleListFragmentImageBinding
import com.google.android.material.slider.Slider
import java.util.ArrayList
import java.util.BitSet
import java.util.HashSet

abstract class CollectibleListFragment : RoboORMSherlockFragment(),
    MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {
  var onCollectiblePickedListener: OnCollectiblePickListener? = null
  private lateinit var cardViewRecyclerView: RecyclerView
  var mCollectibles: List<PartialResult>? = null
  var selectionBitSet: BitSet? = null

  private var totalsText: CharSequence? = null

  open inner class SliderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val slider: Slider = view.findViewById(R.id.slider)
    val totalsTextView : TextView = view.findViewById(R.id.totalsTextView)
  }

  inner class NewThumbViewHolder(val binding: CollectibleListFragmentImageBinding) : ThumbViewHolderBase(binding.root) {
    var boundPosition = -1

    /**
     * Shown when highlighting is enabled and this item is the highlighted one, or whenever it is
     * the briefly highlighted one.
     */
    override fun updateBackgroundForHighlight() {
      if ((this@CollectibleListFragment.showHighlightedCells && boundPartialResult == highlightedResult) ||
          boundPartialResult == brieflyHighlightedResult) {
        binding.highlightView.visibility = View.VISIBLE
      } else {
        // INVISIBLE keeps the highlight view's space in the layout; the card holders below use
        // GONE for their selection view.
        binding.highlightView.visibility = View.INVISIBLE
      }
    }

    override fun updateBackgroundForSelection() {
      if (mInSelectionMode) {
        if (selectionBitSet != null && selectionBitSet!!.get(boundPosition)) {
          binding.selectionView.visibility = View.VISIBLE
        } else {
          binding.selectionView.visibility = View.INVISIBLE
        }
      } else {
        binding.selectionView.visibility = View.INVISIBLE
      }
    }
  }

  abstract inner class CardViewLayout {
    private val minCellWidthDp = 120
    val boundViewHolders = HashSet<CardViewHolder>()
    private val adapter = CardViewAdapter(this)
    var attachedRecyclerView: RecyclerView? = null

    private val cardLayoutManager = CardLayoutManager(context)
    private val lookup = CardSpanSizeLookup(this)
    private val onLayoutListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
      onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    init {
      // The lookup must be installed before the manager is given to a RecyclerView.
      cardLayoutManager.spanSizeLookup = lookup
    }

    /**
     * Column count 10 is a starting value; recomputeSpanCount replaces this decoration once the
     * list has a width.
     */
    private var spacingItemDecoration = GridSpacingItemDecoration(
      10,
      CLZUtils.convertDpToPixel(6),
      true,
      headerCells.size
    )

    // Only recompute the column count when the list's bounds actually changed
    private fun onLayoutChanged(
      view: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int
    ) {
      if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
        recomputeSpanCount()
      }
    }

    val layoutManager: GridLayoutManager
      get() = cardLayoutManager

    fun attachToRecyclerView(attachedRecyclerView: RecyclerView) {
      attachedRecyclerView.adapter = adapter
      attachedRecyclerView.layoutManager = cardLayoutManager
      attachedRecyclerView.addItemDecoration(spacingItemDecoration)
      attachedRecyclerView.addOnLayoutChangeListener(onLayoutListener)

      this.attachedRecyclerView = attachedRecyclerView
    }

    /**
     * Removes the current decoration instance, which recomputeSpanCount may have swapped since
     * attach, so the one now on the view is the one removed.
     */
    fun detachRecyclerView(recyclerView: RecyclerView) {
      recyclerView.adapter = null
      recyclerView.layoutManager = null
      recyclerView.removeItemDecoration(spacingItemDecoration)
      recyclerView.removeOnLayoutChangeListener(onLayoutListener)

      attachedRecyclerView = null
    }

    val numberOfHeaderCells: Int
      get() = headerCells.size

    // 0 marks the header text cell, 2 the totals cell
    val headerCells: List<Int>
      get() {
        val result = ArrayList<Int>()
        if (!TextUtils.isEmpty(mHeaderText)) {
          result.add(0)
        }
        if (showTotals()) {
          result.add(2)
        }
        return result
      }

    fun reloadData() {
      adapter.notifyDataSetChanged()
    }

    fun notifyItemChanged(position: Int) {
      adapter.notifyItemChanged(position)
    }

    fun notifyItemsChanged(startPosition: Int, count: Int) {
      adapter.notifyItemRangeChanged(startPosition, count)
    }

    /**
     * Negative while a header cell is the first visible item, and -1 minus the header count when
     * nothing is visible.
     */
    val firstVisibleCollectibleIndex: Int
      get() {
        val headerCells = numberOfHeaderCells
        return cardLayoutManager.findFirstVisibleItemPosition() - headerCells
      }

    val firstVisiblePosition: Int
      get() = cardLayoutManager.findFirstVisibleItemPosition()

    val lastVisiblePosition: Int
      get() = cardLayoutManager.findLastVisibleItemPosition()

    fun scrollCollectibleIndexToTop(positionToScrollTo: Int) {
      cardLayoutManager.scrollToPositionWithOffset(numberOfHeaderCells + positionToScrollTo, 0)
    }

    /**
     * Does nothing if the target is already on screen; otherwise it is placed roughly centred.
     */
    fun scrolCollectibleIndexToMiddle(positionToScrollTo: Int) {
      var height = 0
      // Takes the height of whichever bound holder comes last, so every card is taken to be the
      // same height. With no bound holders the height stays 0.
      for (holder in boundViewHolders) {
        height = holder.itemView.height
      }
      // Offset from the top that centres the cell, e.g. a 1000 px list and 200 px cell give 400.
      val n = (cardViewRecyclerView.height - height) / 2
      val positionToScrollToModified = numberOfHeaderCells + positionToScrollTo
      val firstVisible = cardLayoutManager.findFirstVisibleItemPosition()
      val lastVisible = cardLayoutManager.findLastVisibleItemPosition()
      if (positionToScrollToModified >= firstVisible && positionToScrollToModified <= lastVisible) {
        return
      }
      cardLayoutManager.scrollToPositionWithOffset(positionToScrollToModified, n)
    }

    /**
     * Columns are the list's width in dp divided by 120, e.g. 400 dp gives 3 columns.
     */
    fun recomputeSpanCount() {
      attachedRecyclerView?.let {
        val spanCount = cardLayoutManager.spanCount
        val width = CLZUtils.convertPixelsToDp(it.width)
        val newSpanCount = width / minCellWidthDp
        val numberOfHeaderCells = headerCells.size

        // A width under 120 dp, including 0 before the first layout, keeps the previous span
        // count, since GridLayoutManager rejects a count below 1. A change in header count also
        // rebuilds the decoration, which stores its own header count.
        if (newSpanCount > 0 && (spanCount != newSpanCount || numberOfHeaderCells != spacingItemDecoration.headerNum)) {
          cardLayoutManager.spanCount = newSpanCount

          // Remove the old decoration before adding the new one so only one spacing pass applies.
          it.removeItemDecoration(spacingItemDecoration)

          spacingItemDecoration = GridSpacingItemDecoration(
            newSpanCount,
            CLZUtils.convertDpToPixel(6),
            true,
            headerCells.size
          )
          it.addItemDecoration(spacingItemDecoration)
          it.requestLayout()
        }
      }
    }

    fun updateBackgroundsForAllVisibleCells() {
      for (boundHolder in boundViewHolders) {
        boundHolder.updateBackgroundForSelection()
      }
    }

    fun updateHighlightForAllVisibleCells() {
      for (boundHolder in boundViewHolders) {
        boundHolder.updateBackgroundForHighlight()
      }
    }

    abstract fun getNewViewHolder(): CardViewHolder

    abstract fun configureHeaderViewHolder(viewHolder: HeaderViewHolder)

    open fun getTotalsViewHolder(parent: ViewGroup): TotalsViewHolder {
      val totalsCell = LayoutInflater.from(parent.context)
        .inflate(R.layout.mail_list_header_totalscell, parent, false)!!
      return TotalsViewHolder(totalsCell)
    }

    open fun bindTotalsViewHolder(viewHolder: TotalsViewHolder) {
      // Reads the fragment's current totals text, so a rebind is needed after it changes.
      viewHolder.totalsTextView.text = totalsText
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      val titleTextView: TextView = view.findViewById(R.id.list_headerview_text)
      val linkTextView: TextView = view.findViewById(R.id.list_headerview_link)
    }

    open inner class TotalsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      val totalsTextView: TextView = view.findViewById(R.id.totalsTextView)
    }

    abstract inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      var boundPartialResult: PartialResult? = null
      val selectionView: View = view.findViewById(R.id.selectionView)
      val imageView: ImageView = view.findViewById(R.id.imageView)

      var boundPosition: Int = -1

      open fun bind(
        boundPartialResult: PartialResult,
        boundPosition: Int,
        options: CollectibleListFragmentOptions
      ) {
        this.boundPartialResult = boundPartialResult
        this.boundPosition = boundPosition

        // The listener keeps the position passed to this bind; a later bind installs a new one.
        itemView.setOnClickListener {
          val inSelectionMode = mInSelectionMode
          if (inSelectionMode) {
            if (selectionBitSet == null) {
              // Created lazily, sized to the list; BitSet grows if a larger index is flipped.
              selectionBitSet = BitSet(mCollectibles?.count() ?: 0)
            }
            // Toggles, so a second tap deselects.
            selectionBitSet?.flip(boundPosition)
            if (mCollectibles != null && onCollectiblePickedListener != null) {
              onCollectiblePickedListener!!.onSelectionPick(
                this@CollectibleListFragment,
                mCollectibles!!,
                boundPosition
              )
            }
          } else {
            // Outside selection mode a tap picks the item and makes it the highlighted one.
            this@CollectibleListFragment.cardViewDidPickPosition(boundPosition)
            highlightedResult = boundPartialResult
          }

          this.updateBackgroundForSelection()
        }
        itemView.setOnLongClickListener { view ->
          onLongClick(this@CollectibleListFragment, boundPosition, this, view)
        }

        updateBackgroundForHighlight()
        updateBackgroundForSelection()
      }

      fun updateBackgroundForHighlight() {
        if ((showHighlightedCells && boundPartialResult == highlightedResult) ||
            boundPartialResult == brieflyHighlightedResult) {
          itemView.setBackgroundResource(R.drawable.issue_cell_background_selected)
        } else {
          itemView.setBackgroundResource(R.drawable.issue_cell_background)
        }
      }

      fun updateBackgroundForSelection() {
        if (mInSelectionMode) {
          // The bit is only read when selection mode is on; bits set earlier stay but are not
          // shown.
          if (selectionBitSet != null && selectionBitSet!!.get(boundPosition)) {
            selectionView.visibility = View.VISIBLE
          } else {
            selectionView.visibility = View.GONE
          }
        } else {
          selectionView.visibility = View.GONE
        }
      }

      private fun onLongClick(
        fragment: CollectibleListFragment,
        position: Int,
        holder: CardViewHolder,
        view: View
      ): Boolean {
        // A long press toggles selection whether or not selection mode is on.
        if (fragment.selectionBitSet == null) {
          fragment.selectionBitSet = BitSet(fragment.mCollectibles?.count() ?: 0)
        }
        fragment.selectionBitSet?.flip(position)
        fragment.cardViewDidLongPickPosition(position)
        holder.updateBackgroundForSelection()

        // Returning true consumes the long press so the click listener does not also fire.
        return true
      }
    }
  }

  open class CollectibleListFragmentOptions(val sortOption: SortOption<*>) {
  }

  interface HeaderCellLinkListener {
    fun onHeaderCellLinkPushed(fragment: CollectibleListFragment)
  }

  interface OnCollectiblePickListener {
    fun didSetNumberOfHorizontalThumbs(numberOfThumbs: Int)

    fun getNumberOfHorizontalThumbs(): Int

    fun onLongPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)

    fun onPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)

    fun onSelectionPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
  }

  interface PartialResultLoadNoCoverListener {
    fun partialResultHasNoCover(partialResult: PartialResult)
  }

  interface SelectionModeListener {
    fun menuButtonPushed(fragment: CollectibleListFragment, button: Button)

    fun selectAllButtonPushed(fragment: CollectibleListFragment)
  }

  companion object
}
