/*
 * The edited links live in a SavedStateHandle-backed view model, and the row views are always
 * rebuilt from that list. Typing writes back into the list by row index. Adding and removing a row
 * assign a new list and then rebuild. Loading and saving go through the subclass hooks.
 * recordInitialValues keeps a snapshot, which getModifiedFieldNames later compares with the
 * current list. A URL field that loses focus while its description is blank starts a server lookup
 * in the view's lifecycle scope.
 */
package com.renvinia.android.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearch
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import java.io.Serializable
import kotlinx.coroutines.launch

/**
 * Links tab: one row per link, with its URL and description, and a button that adds a row. When
 * a URL is left with an empty description, the page title is looked up on the server and put in
 * the description. The subclass reads and writes the links of its collectible type.
 */
abstract class EditLinksBaseFragment : EditBaseFragment() {

    /**
     * One link as edited here, independent of the stored entity.
     */
    data class LinkProxy(var url: String, var description: String) : Serializable

    /**
     * Turns the collectible's stored links into editable proxies. It is called from
     * loadFromCollectible.
     */
    abstract fun getLinkProxiesFor(collectible: Collectible): List<LinkProxy>

    /**
     * Receives the current links, with fully blank rows already removed.
     */
    abstract fun saveTo(collectible: Collectible, linkProxies: List<LinkProxy>)

    /**
     * Builds the request that the title lookup sends for the given URL.
     */
    abstract fun getUrlMetadataSearchParameters(searchParametersBase: CoreSearchParametersBase, url: String): CoreSearchParameters

    /**
     * The edited links and the snapshot taken by recordInitialValues, both kept in the
     * SavedStateHandle so they survive recreation.
     */
    class MyViewModel(private val handle: SavedStateHandle) : ViewModel() {
        /**
         * The getter returns the stored list, or a fresh empty one if nothing is stored.
         * updateLink changes the returned list and then assigns it back through the setter.
         */
        var links: ArrayList<LinkProxy>
            get() = handle["links"] ?: ArrayList()
            set(value) { handle["links"] = value }
        /**
         * Compared with links using list equality, which for the data class LinkProxy checks url
         * and description element by element.
         */
        var initialLinks: ArrayList<LinkProxy>
            get() = handle["initialLinks"] ?: ArrayList()
            set(value) { handle["initialLinks"] = value }
    }

    private val viewModel: MyViewModel by viewModels()

    private var linksLayout: LinearLayout? = null
    /**
     * The URL and description fields in row order, which validateInputs uses. The list is emptied
     * together with the views.
     */
    private val rows = mutableListOf<Pair<EditTextField, EditTextField>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        val scrollView = ScrollView(context)
        val vlContent = LinearLayout(context)
        vlContent.orientation = LinearLayout.VERTICAL
        scrollView.addView(vlContent)

        val linksLayout = LinearLayout(context)
        linksLayout.orientation = LinearLayout.VERTICAL
        vlContent.addView(linksLayout, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        this.linksLayout = linksLayout

        val addButton = Button(context)
        addButton.text = "Add Link"
        addButton.setOnClickListener { onAddLinkButtonClicked() }
        vlContent.addView(addButton, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            setMarginsDp(4, 4, 4, 4)
        })

        rebuildRows()
        return scrollView
    }

    override fun onDestroyView() {
        // With the layout reference dropped, any rebuildRows call made after the view is gone
        // returns at once.
        linksLayout = null
        rows.clear()
        super.onDestroyView()
    }

    private fun onAddLinkButtonClicked() {
        // A new list is assigned rather than changed in place, so the handle stores the added row.
        viewModel.links = ArrayList(viewModel.links + LinkProxy("", ""))
        rebuildRows()
    }

    /**
     * Builds one row per link in the view model. Typing writes straight back to the view model,
     * so it always holds the current links.
     */
    private fun rebuildRows() {
        val linksLayout = linksLayout ?: return
        val context = linksLayout.context
        // Every row is rebuilt from scratch, so the index each row's listeners capture matches
        // that row's position in the list.
        linksLayout.removeAllViews()
        rows.clear()

        viewModel.links.forEachIndexed { index, link ->
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL

            val fields = LinearLayout(context)
            fields.orientation = LinearLayout.VERTICAL

            val urlEdit = EditTextField(context, "URL")
            val descriptionEdit = EditTextField(context, "Description")
            urlEdit.value = link.url
            descriptionEdit.value = link.description

            // A null field value is stored as an empty string.
            urlEdit.onValueChangedListener = OnValueChangedListener { field ->
                updateLink(index) { it.copy(url = field.value ?: "") }
            }
            descriptionEdit.onValueChangedListener = OnValueChangedListener { field ->
                updateLink(index) { it.copy(description = field.value ?: "") }
            }
            // The lookup runs only when the URL field loses focus, not on every keystroke.
            urlEdit.textInputEditText.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) fetchTitleIfNeeded(urlEdit, descriptionEdit)
            }

            fields.addView(urlEdit, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { setMarginsDp(4, 2, 4, 2) })
            fields.addView(descriptionEdit, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { setMarginsDp(4, 2, 4, 2) })
            row.addView(fields, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f))

            val removeButton = ImageButton(context)
            removeButton.setImageResource(android.R.drawable.ic_menu_delete)
            removeButton.setBackgroundResource(0)
            removeButton.contentDescription = "Remove link"
            removeButton.setOnClickListener {
                // Example: removing index 1 from [a, b, c] leaves [a, c]. The rebuild then gives c
                // the index 1.
                viewModel.links = ArrayList(viewModel.links.filterIndexed { i, _ -> i != index })
                rebuildRows()
            }
            row.addView(removeButton, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { setMarginsDp(4, 8, 4, 2) })

            linksLayout.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { setMarginsDp(0, 4, 0, 4) })
            rows.add(urlEdit to descriptionEdit)
        }
    }

    private fun updateLink(index: Int, change: (LinkProxy) -> LinkProxy) {
        val links = viewModel.links
        // Ignores an index that is no longer in the list.
        if (index !in links.indices) return
        links[index] = change(links[index])
        viewModel.links = links
    }

    /**
     * Asks the server for the title of the page behind the URL, only when the description is
     * still empty, and fills it in unless the user has typed one in the meantime.
     */
    private fun fetchTitleIfNeeded(urlEdit: EditTextField, descriptionEdit: EditTextField) {
        val url = urlEdit.value?.trim()
        // Example: a URL of "  " trims to empty, so no request is made. A description of " "
        // counts as blank, so the lookup goes ahead.
        if (url.isNullOrEmpty() || !descriptionEdit.value.isNullOrBlank()) return
        val context = context ?: return

        val app = CLZApplication.instance
        val parameters = getUrlMetadataSearchParameters(CoreSearchParametersBase(context, app.iapHelper, app.prefs), url)

        editFragmentListener?.shouldShowIndeterminateProgress()
        // The request runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val response = QueryExecutor.mangledQuery(
                context,
                app.appConstants.connectUtilAppName,
                app.prefs,
                parameters.searchUrlString,
                parameters.xmlQueryString,
                CoreSearch.CoreSearchResponseParser()
            )
            // Progress is hidden once the query returns, including when it returns an error.
            editFragmentListener?.shouldHideIndeterminateProgress()
            if (response.isError) return@launch

            val navigator = VTDHelp.navigatorInRootForXMLString(response.result) ?: return@launch
            val title = VTDHelp.textForTag(navigator, "title")
            // The description is checked again because the user may have typed one while the
            // request was running.
            if (!title.isNullOrBlank() && descriptionEdit.value.isNullOrBlank()) {
                descriptionEdit.value = title
            }
        }
    }

    override fun validateInputs() {
        rows.forEach { (urlEdit, descriptionEdit) ->
            urlEdit.validateValue()
            descriptionEdit.validateValue()
        }
    }

    override fun clearViews() {
        viewModel.links = ArrayList()
        rebuildRows()
    }

    override fun loadFromCollectible(collectible: Collectible) {
        viewModel.links = ArrayList(getLinkProxiesFor(collectible))
        rebuildRows()
    }

    /**
     * Rows left completely empty are not saved.
     */
    override fun saveToCollectible(collectible: Collectible) {
        // Example: ("", "") is dropped, while ("", "note") and ("url", "") are kept.
        saveTo(collectible, viewModel.links.filter { it.url.isNotBlank() || it.description.isNotBlank() })
    }

    override fun recordInitialValues() {
        // The snapshot is a new list. updateLink replaces elements with copies instead of changing
        // them, so the snapshot keeps the old values.
        viewModel.initialLinks = ArrayList(viewModel.links)
    }

    override fun getModifiedFieldNames(): List<String> {
        val modifiedFields = ArrayList<String>()
        // A different count, order, URL or description reports "Links".
        if (viewModel.initialLinks != viewModel.links) modifiedFields.add("Links")
        return modifiedFields
    }

    override fun getCantSaveMessages(): List<String> = ArrayList()
}
