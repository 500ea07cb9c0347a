/*
 * Builds a pop-up menu for picking a collection-status filter: an "All Comics" row first, then one
 * row per status from CollectionStatus.orderedCollectionStatus(). A click on any row goes to the
 * listener, with the row's status or null for the "All" row. The caller should set listener and
 * currentCollectionStatus before the view is created, because onCreateView places the check marks
 * only once. Every row is first measured without constraints, so that each separator can take the
 * widest row's width. Each row is then added right after its own separator.
 */
package com.renvinia.android.main

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.PopUpDialogFragment

class CollectionStatusFilterDialogFragment : PopUpDialogFragment() {

    /**
     * Gets the user's pick; while null, clicks on the rows do nothing.
     */
    var listener: Listener? = null
    /**
     * Status whose row shows the check mark. It is read only in onCreateView, so changing it later
     * does not update a menu that is already built; null leaves every status row unchecked.
     */
    var currentCollectionStatus: CollectionStatus? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val context = inflater.context

        val rootView = LayoutInflater.from(context).inflate(R.layout.selection_menu_popup, container, false) as ViewGroup
        val contentLinearLayout = rootView.findViewById<LinearLayout>(R.id.contentLinearLayout)!!

        val titleTextView = rootView.findViewById<TextView>(android.R.id.text1)!!
        titleTextView.text = "Filter:"

        val menuOptionList = ArrayList<MenuOption>()

        // The "All" row is built with a null status and reports null when clicked; its check mark
        // keeps whatever visibility the layout gives it.
        val allMenuOption = MenuOption(context, null)
        allMenuOption.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        allMenuOption.setOnClickListener { listener?.addMenuDialogFragmentDidPickCollectionStatus(this@CollectionStatusFilterDialogFragment, null) }
        menuOptionList.add(allMenuOption)

        for (collectionStatus in CollectionStatus.orderedCollectionStatus()) {

            val menuOption = MenuOption(context, collectionStatus)
            menuOption.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            menuOption.setOnClickListener { listener?.addMenuDialogFragmentDidPickCollectionStatus(this@CollectionStatusFilterDialogFragment, collectionStatus) }

            val checkedImageView = menuOption.findViewById<ImageView>(R.id.checkedImageView)!!

            // INVISIBLE rather than GONE keeps the check mark's space, so every row measures the
            // same whether checked or not.
            if (collectionStatus == currentCollectionStatus) {
                checkedImageView.visibility = View.VISIBLE
            } else {
                checkedImageView.visibility = View.INVISIBLE
            }

            menuOptionList.add(menuOption)
        }

        // UNSPECIFIED specs give each row its natural width. For example, rows measuring 180, 240
        // and 210 px leave maxWidth at 240, so every separator below is 240 px wide and 1 dp tall.
        var maxWidth = 0
        for (optionLayout in menuOptionList) {
            optionLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val measuredWidth = optionLayout.measuredWidth
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth
            }
        }

        // A separator goes before every row, the first one included, so the list opens with a
        // separator under the title.
        for (optionLayout in menuOptionList) {

            val separatorView = LayoutInflater.from(context).inflate(R.layout.selection_menu_separator, container, false)
            separatorView.layoutParams = LinearLayout.LayoutParams(maxWidth, CLZUtils.convertDpToPixel(1))

            contentLinearLayout.addView(separatorView)
            contentLinearLayout.addView(optionLayout)
        }

        return rootView
    }

    interface Listener {
        /**
         * A null collectionStatus means the "All Comics" row was picked.
         */
        fun addMenuDialogFragmentDidPickCollectionStatus(menuDialogFragment: CollectionStatusFilterDialogFragment, collectionStatus: CollectionStatus?)
    }

    /**
     * A single menu row that inflates the dropdown item layout into itself. A null status gives
     * the "All Comics" look: a filter icon tinted black, no colour bar and no icon background.
     * Otherwise the row takes the status's name, list icon, bar colour and button background, with
     * the icon tinted white.
     */
    class MenuOption : FrameLayout {

        constructor(context: Context, collectionStatus: CollectionStatus?) : super(context) {
            LayoutInflater.from(context).inflate(R.layout.main_toolbar_spinner_dropdown_item, this, true)

            val iconImageView = findViewById<ImageView>(android.R.id.icon)!!
            val titleTextView = findViewById<TextView>(android.R.id.text1)!!
            val collectionStatusView = findViewById<View>(R.id.collectionStatusView)!!

            if (collectionStatus == null) {
                titleTextView.text = "All Comics"
                iconImageView.setImageResource(R.drawable.ic_baseline_filter_list_24)
                // Resource 0 clears the background, so the "All" row shows no colour bar.
                collectionStatusView.setBackgroundResource(0)

                iconImageView.setBackgroundResource(0)
                iconImageView.imageTintList = ColorStateList.valueOf(Color.BLACK)
            } else {
                titleTextView.text = collectionStatus.prettyName
                iconImageView.setImageResource(collectionStatus.resIDForListIcon)
                collectionStatusView.setBackgroundResource(collectionStatus.listBarColor)

                iconImageView.background = context.getDrawable(collectionStatus.buttonBackgroundResourceId)
                iconImageView.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
        }
    }

    companion object {

        /**
         * Tag under which callers can add and find this dialog.
         */
        const val FRAGMENT_TAG = "CollectionStatusFilterDialogFragment"
    }

}
