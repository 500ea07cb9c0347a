/*
 * Provides a base for pickers that show items of type T in a list below a search field, split
 * under the headers Favorites and Other Fields. Subclasses supply the items, the static favorite
 * names, the stored favorites, the initial selections, the selection mode and the left icon.
 * onCreate seeds selectedFields, selectedStaticFavorites and favoritesSet before any view exists.
 * Every search edit and every favorite tap rebuilds all rows through filterFieldsAndReloadList,
 * which reads favoritesSet to place each item. Row taps only flip the selection lists and refresh
 * that row; subclasses react by overriding didSelectItem or didSelectStaticFavorite.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.view.DividerItemDecoration
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

/**
 * A searchable list of pick items in two sections, Favorites and Other Fields. The star of a row
 * moves it between the sections; in multi-select mode a tap toggles the row's selection.
 */
abstract class PickerWithFavoritesFragment<T : IPickItem> : Fragment() {

    /**
     * Public so subclasses can reach the list; it is set in onCreateView.
     */
    lateinit var recyclerView: RecyclerView
    private lateinit var searchBar: EditText

    /**
     * The result of the picker: seeded with the preselected fields in onCreate and flipped by row
     * taps.
     */
    val selectedFields = mutableListOf<T>()
    /**
     * The selected static favorites, kept by name.
     */
    val selectedStaticFavorites = mutableListOf<String>()

    /**
     * Decides each row's section and favorite icon; after every change the whole set is passed to
     * saveFavorites.
     */
    private val favoritesSet = mutableSetOf<T>()
    /**
     * The rows last handed to the adapter, rebuilt from scratch on each reload.
     */
    private var items = mutableListOf<AbstractFlexibleItem<*>>()
    /**
     * Created empty with the fragment; its rows come only from updateDataSet in
     * filterFieldsAndReloadList.
     */
    private val flexibleAdapter: FlexibleAdapter<AbstractFlexibleItem<*>> = FlexibleAdapter(ArrayList<AbstractFlexibleItem<*>>())

    abstract val allPickItems: List<T>

    abstract fun getStaticFavorites(): List<String>
    abstract fun getPreSelectedStaticFavorites(): List<String>
    abstract fun getPreSelectedFields(): List<T>
    abstract fun isMultiSelect(): Boolean
    /**
     * A non-null resource becomes the left icon of every row; null hides that icon.
     */
    abstract fun getOverrideLeftIconImageResource(): Int?
    abstract fun getFavorites(): List<T>
    /**
     * Receives the live favoritesSet after every toggle.
     */
    abstract fun saveFavorites(favorites: Set<T>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Seeding before onCreateView lets the first build of the list draw the preselected rows
        // as selected.
        selectedFields.addAll(getPreSelectedFields())
        selectedStaticFavorites.addAll(getPreSelectedStaticFavorites())

        favoritesSet.addAll(getFavorites())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        searchBar = EditText(context)
        searchBar.hint = "Search"
        searchBar.setSingleLine()
        root.addView(searchBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        recyclerView = RecyclerView(context)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.addItemDecoration(DividerItemDecoration(context, 1, 2))
        recyclerView.setAdapter(flexibleAdapter)
        // A height of 0 with weight 1 makes the list fill the height left below the search field.
        root.addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        // Every edit rebuilds the whole list from the current search text.
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                filterFieldsAndReloadList()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        // Builds the rows once, before any text has been typed.
        filterFieldsAndReloadList()

        return root
    }

    /**
     * Row order is: Favorites header, static favorites (never filtered by the search), matching
     * favorites, the Other Fields header, and the non-favorite matches.
     */
    private fun filterFieldsAndReloadList() {
        // The search text and each title go through the same normalization before the substring
        // test.
        val filter = CLZStringUtils.normalizeForSearchingAndSortingNotNull(searchBar.text.toString())
        val matching = allPickItems.filter { CLZStringUtils.normalizeForSearchingAndSortingNotNull(it.title).contains(filter) }

        items = mutableListOf()

        items.add(HeaderItem("Favorites"))
        // Static favorites are added without checking them against the search text.
        getStaticFavorites().forEach { items.add(StaticFavoriteItem(it)) }
        matching.filter { favoritesSet.contains(it) }.forEach { items.add(PickItemFlexibleItem(it)) }

        items.add(HeaderItem("Other Fields"))
        matching.filter { !favoritesSet.contains(it) }.forEach { items.add(PickItemFlexibleItem(it)) }

        // Replaces all of the adapter's rows with the newly built list.
        flexibleAdapter.updateDataSet(items, true)
    }

    /**
     * remove returns false when the item was absent, in which case it is added. The whole set is
     * saved after every toggle.
     */
    private fun toggleFavorite(item: T) {
        if (favoritesSet.remove(item).not()) {
            favoritesSet.add(item)
        }
        saveFavorites(favoritesSet)
    }

    open fun didSelectItem(item: T) {
        // Flips the item in selectedFields; open so a subclass can act on each tap.
        if (selectedFields.remove(item).not()) {
            selectedFields.add(item)
        }
    }

    /**
     * Flips the name in selectedStaticFavorites, in the same way as didSelectItem.
     */
    open fun didSelectStaticFavorite(name: String) {
        if (selectedStaticFavorites.remove(name).not()) {
            selectedStaticFavorites.add(name)
        }
    }

    /**
     * Shared by both cell types: isSelected chooses the filled or the empty selection circle, and
     * the cell icon follows getOverrideLeftIconImageResource.
     */
    private fun bindIcons(selectionIcon: ImageView, cellIcon: ImageView, isSelected: Boolean) {
        // The selection icon is shown only in multi-select mode.
        if (isMultiSelect()) {
            selectionIcon.setImageResource(if (isSelected) R.drawable.ic_check_circle_24px else R.drawable.ic_radio_button_unchecked_24px)
            selectionIcon.visibility = View.VISIBLE
        } else {
            selectionIcon.visibility = View.GONE
        }

        val overrideImageResource = getOverrideLeftIconImageResource()
        if (overrideImageResource != null) {
            cellIcon.setImageResource(overrideImageResource)
            cellIcon.visibility = View.VISIBLE
        } else {
            cellIcon.visibility = View.GONE
        }
    }

    inner class PickItemFlexibleItem(val pickItem: T) : AbstractFlexibleItem<PickItemViewHolder>() {
        /**
         * Equality is identity, so wrappers of the same pick item built by different reloads count
         * as different rows.
         */
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        /**
         * Differs from the static favorite's 8, so the adapter keeps the two holder types apart
         * although both use the same layout.
         */
        override fun getItemViewType(): Int {
            return 7
        }

        override fun getLayoutRes(): Int {
            return R.layout.select_edit_field_cell
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: PickItemViewHolder, position: Int, payloads: List<Any?>) {
            holder.setPickItemFlexibleItem(this)
            // The selection is read at bind time, so the updateItem call after a tap is enough to
            // redraw the icon.
            bindIcons(holder.selectionIcon, holder.cellIcon, selectedFields.contains(pickItem))
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): PickItemViewHolder {
            return PickItemViewHolder(view, adapter)
        }
    }

    /**
     * Linked to its PickItemFlexibleItem through setPickItemFlexibleItem on each bind.
     */
    open inner class PickItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {
        val selectionIcon = view.findViewById<ImageView>(android.R.id.icon)!!
        val cellIcon = view.findViewById<ImageView>(android.R.id.icon1)!!
        val titleTextView = view.findViewById<TextView>(android.R.id.text1)!!
        val favIcon = view.findViewById<ImageButton>(android.R.id.button1)!!

        private var pickItemFlexibleItem: PickItemFlexibleItem? = null

        init {
            // The adapter has no item click listener, so the holder takes the row's clicks itself.
            view.setOnClickListener(this)
        }

        override fun onClick(p0: View?) { // click anywhere in the item view picks this item
            super.onClick(p0)

            // Null until the first bind. After that a tap flips the selection and updateItem
            // rebinds only this row.
            pickItemFlexibleItem?.let {
                didSelectItem(it.pickItem)
                flexibleAdapter.updateItem(it)
            }
        }

        fun setPickItemFlexibleItem(pickItemFlexibleItem: PickItemFlexibleItem) {
            this.pickItemFlexibleItem = pickItemFlexibleItem
            titleTextView.text = pickItemFlexibleItem.pickItem.title

            // The favorite button toggles the item and reloads the list, so the row moves between
            // the Favorites and Other Fields sections.
            favIcon.setOnClickListener {
                toggleFavorite(pickItemFlexibleItem.pickItem)
                filterFieldsAndReloadList()
            }
            // Favorites show a clear icon, since tapping it removes the favorite.
            favIcon.setImageResource(if (favoritesSet.contains(pickItemFlexibleItem.pickItem)) R.drawable.ic_clear else R.drawable.ic_favorite_border_24px)
        }
    }

    inner class StaticFavoriteItem(val title: String) : AbstractFlexibleItem<StaticFavoriteViewHolder>() {
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getItemViewType(): Int {
            // Its own view type, distinct from the pick item's 7 for the same shared layout.
            return 8
        }

        override fun getLayoutRes(): Int {
            return R.layout.select_edit_field_cell
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: StaticFavoriteViewHolder, position: Int, payloads: List<Any?>) {
            holder.setTitle(this)
            // A static favorite's selected state comes from selectedStaticFavorites, matched by
            // name.
            bindIcons(holder.selectionIcon, holder.cellIcon, selectedStaticFavorites.contains(title))
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): StaticFavoriteViewHolder {
            return StaticFavoriteViewHolder(view, adapter)
        }
    }

    open inner class StaticFavoriteViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {
        val selectionIcon = view.findViewById<ImageView>(android.R.id.icon)!!
        val cellIcon = view.findViewById<ImageView>(android.R.id.icon1)!!
        val titleTextView = view.findViewById<TextView>(android.R.id.text1)!!
        val favIcon = view.findViewById<ImageButton>(android.R.id.button1)!!

        private var item: StaticFavoriteItem? = null

        init {
            // Handles its own row clicks, as the pick item holder does.
            view.setOnClickListener(this)
        }

        override fun onClick(p0: View?) { // click anywhere in the item view picks this item
            super.onClick(p0)

            item?.let {
                // A tap flips the name in selectedStaticFavorites and rebinds just this row.
                didSelectStaticFavorite(it.title)
                flexibleAdapter.updateItem(it)
            }
        }

        fun setTitle(item: StaticFavoriteItem) {
            this.item = item
            titleTextView.text = item.title
            // Static favorites cannot be toggled, so their favorite button is hidden.
            favIcon.visibility = View.GONE
        }
    }

    /**
     * A section title row with no click handling; it keeps the adapter's default view type.
     */
    inner class HeaderItem(val title: String) : AbstractFlexibleItem<HeaderViewHolder>() {
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getLayoutRes(): Int {
            return R.layout.view_edit_multiple_field_picker_header
        }

        /**
         * The holder parameter is nullable, so the title is set only when a holder is given.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: HeaderViewHolder?, position: Int, payloads: List<Any?>) {
            holder?.textView?.text = title
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): HeaderViewHolder {
            return HeaderViewHolder(view, adapter)
        }
    }

    open inner class HeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {
        /**
         * The root of the header layout must be a TextView for this cast to hold.
         */
        val textView = (view as TextView)
    }
}
