/*
 * Shows a confirmation bottom sheet for a book entered against a barcode that had no match, and
 * reports the user's confirmation through Listener. Before it is shown, the caller sets preview,
 * which is required, and may also set findCoverResult and missingBarcode. onViewCreated binds the
 * views, loads a placeholder cover, then fills every field from those properties via
 * updateCellInfo. The dialog width is capped and reapplied on attach, on configuration change and
 * on resume. The sheet is forced fully expanded when shown, and the layout is inflated with a
 * light or dark theme taken from the preferences.
 */
package com.renvinia.android.add

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.util.MainTemplateXSLTransformer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso

class ConfirmSubmitBottomSheet : BottomSheetDialogFragment() {

    private lateinit var coverImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var authorsTextView: TextView
    private lateinit var publisherYearTextView: TextView
    private lateinit var barcodeTextView: TextView

    private lateinit var loadingFrameLayout: FrameLayout
    private lateinit var confirmButton: Button

    /**
     * Must be set before the view is created; otherwise updateCellInfo throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preview: MissingBarcodeInfo
    var findCoverResult: FindCoverResult? = null
    var missingBarcode: String? = null

    private lateinit var prefs: BookPrefs
    private lateinit var appThemeProvider: AppThemeProvider
    private var mainTemplateXSLTransformer: MainTemplateXSLTransformer? = null

    var listener: Listener? = null

    /**
     * Captured from the window in onStart and passed on to the cover popup; it stays 0 until
     * onStart runs.
     */
    private var myDimAmount = 0f

    private fun setWindowSize() {
        // Returns with no change while the dialog or its window is missing, as can happen in
        // onAttach, which is why onResume applies the size again.
        val dialogWindow = dialog?.window ?: return

        val metrics = resources.displayMetrics
        val preferredWidth = CLZUtils.convertDpToPixel(500)

        val screenWidth = metrics.widthPixels
        // The width is the smaller of the screen width and the 500dp limit in pixels, while the
        // window's current height is kept.
        val width = if (screenWidth > preferredWidth) preferredWidth else screenWidth
        val height = dialogWindow.attributes.height

        dialogWindow.setLayout(width, height)
    }

    private fun updateCellInfo() {
        val findCoverResult = findCoverResult

        val coverUrl = findCoverResult?.url
        // A null or empty URL leaves the large placeholder from onViewCreated in place and adds no
        // tap-to-enlarge listener.
        if (coverUrl != null && coverUrl.isNotEmpty()) {
            val coverRequestCreator = Picasso.get().load(coverUrl)
            coverRequestCreator.placeholder(R.drawable.cover_placeholder_thumb)
            coverRequestCreator.into(coverImageView, null)
            coverImageView.setOnClickListener { view ->
                val coverPopupFragment = PicassoWebImagePopUpFragment().apply {
                    setCustomDimAmount(myDimAmount)
                    imageUrlString = coverUrl
                }
                coverPopupFragment.show(childFragmentManager, "popup")
            }
        }

        titleTextView.text = preview.title
        authorsTextView.text = preview.authorString

        // A null year becomes 0 so that it fails the "> 0" checks below.
        val publicationYear = preview.publicationYear ?: 0
        // For example, publisher "P" with year 1999 gives "P (1999)", "P" alone gives "P", 1999
        // alone gives "1999", and neither gives an empty string.
        val publisherString = if (!preview.publisher.isNullOrEmpty() && publicationYear > 0) {
            "${preview.publisher} (${preview.publicationYear})"
        } else if (!preview.publisher.isNullOrEmpty()) {
            preview.publisher
        } else if (publicationYear > 0) {
            publicationYear.toString()
        } else {
            ""
        }
        publisherYearTextView.text = publisherString

        barcodeTextView.text = missingBarcode
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setWindowSize()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setWindowSize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = CLZApplicationBooks.getInstance()
        prefs = app.prefs
        appThemeProvider = app.appThemeProvider
        mainTemplateXSLTransformer = app.mainTemplateXSLTransformer
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // This is done in the show listener because the sheet's container view can be looked up
        // only once the dialog is shown. With skipCollapsed, dragging down hides the sheet instead
        // of stopping at a collapsed height.
        bottomSheetDialog.setOnShowListener {
            val d = it as BottomSheetDialog
            // The !! throws if the dialog layout has no view with this id.
            val bottomSheet = d.findViewById<FrameLayout>(com.renvinia.R.id.design_bottom_sheet)!!

            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
            BottomSheetBehavior.from(bottomSheet).isHideable = true
        }

        return bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val currentTheme = prefs.getCurrentTheme()
        // The inflater is cloned with a theme wrapper so the layout follows the light or dark
        // theme chosen in the preferences, whatever theme the dialog itself has.
        val style = if (currentTheme.getThemeTint() == AppThemeProvider.ThemeTint.LIGHT) {
            R.style.AppTheme
        } else {
            R.style.AppTheme_Dark
        }
        val contextThemeWrapper = ContextThemeWrapper(activity, style)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        return localInflater.inflate(com.renvinia.javamobile.android.books.R.layout.missing_barcode_confirm, container, false)
    }

    override fun onResume() {
        super.onResume()

        setWindowSize()
    }

    override fun onStart() {
        super.onStart()

        // By the time super.onStart returns, the dialog has been shown, so the dialog and its
        // window exist here.
        val dialogWindowAttributes = dialog!!.window!!.attributes
        myDimAmount = dialogWindowAttributes.dimAmount
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        coverImageView = view.findViewById(com.renvinia.javamobile.android.books.R.id.coverImageView)!!
        titleTextView = view.findViewById(com.renvinia.javamobile.android.books.R.id.titleTextView)!!
        authorsTextView = view.findViewById(com.renvinia.javamobile.android.books.R.id.authorsTextView)!!
        publisherYearTextView = view.findViewById(com.renvinia.javamobile.android.books.R.id.publisherYearTextView)!!
        barcodeTextView = view.findViewById(com.renvinia.javamobile.android.books.R.id.barcodeTextView)!!

        loadingFrameLayout = view.findViewById(com.renvinia.javamobile.android.books.R.id.loadingFrameLayout)!!
        confirmButton = view.findViewById(com.renvinia.javamobile.android.books.R.id.confirmButton)!!

        // A tap only notifies the listener with the current preview and cover result; with no
        // listener set, nothing happens.
        confirmButton.setOnClickListener {
            listener?.shouldSubmit(preview, findCoverResult)
        }

        // The large placeholder is shown first, and updateCellInfo replaces it when a cover URL is
        // present.
        val coverRequestCreator = Picasso.get().load(R.drawable.cover_placeholder_large)
        coverRequestCreator.into(coverImageView, null)

        updateCellInfo()
    }

    interface Listener {
        /**
         * findCoverResult is null when no cover result was set on the sheet.
         */
        fun shouldSubmit(preview: MissingBarcodeInfo, findCoverResult: FindCoverResult?)
    }

    companion object {
        const val FRAGMENT_TAG = "ConfirmSubmitBottomSheet"
    }
}
