/*
 * Base bottom sheet dialog that shows search results with an add button, a settings button and a
 * backdrop image, leaving subclasses to supply the results, the add action and the starting
 * height. The window is limited to 500dp wide on attach, on configuration changes and on each
 * resume, and the sheet opens expanded without a collapsed stage. The add button takes its
 * collection status from prefs and is refreshed when the repository's status flow emits or the add
 * menu picks a status. Layout changes reported through searchResultFragmentListener resize the
 * sheet up to the height in the activity-scoped SharedViewModel, which must be nonzero by then.
 */
package com.renvinia.android.add

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.PopUpDialogFragment
import com.renvinia.android.util.AddSettingsRepository
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.collectWithLifecycle
import com.renvinia.databinding.SearchResultBottomSheetFragmentBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso

abstract class SearchResultBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Held by the activity, so a value set there or by another fragment is read here; 0 means
     * unset and makes didUpdateLayout throw.
     */
    class SharedViewModel : ViewModel() {
        var sheetMaxHeightPx: Int = 0
    }

    private var _binding: SearchResultBottomSheetFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws a
     * NullPointerException.
     */
    protected val binding: SearchResultBottomSheetFragmentBinding get() = _binding!!

    abstract fun getSearchResults(): List<CoreSearchResult>?
    abstract fun requestAdd(searchResults: List<CoreSearchResult>, collectionStatus: CollectionStatus)
    /**
     * Applied to the content container when the view is created, before any layout update resizes
     * it.
     */
    abstract fun getInitialHeightDp(): Int

    private val prefs: Prefs = CLZApplication.instance.prefs
    private val addSettingsRepository: AddSettingsRepository = CLZApplication.instance.addSettingsRepository
    private val sharedViewModel: SharedViewModel by activityViewModels()
    /**
     * Keeps the add button pulse to the first resume of this instance.
     */
    private var didPulseAddButton = false
    /**
     * Captured in onStart and handed to each pop-up so they dim the screen like this sheet.
     */
    internal var myDimAmount = 0f

    /**
     * Width is the smaller of screen width and 500dp, and height stays as the window already has
     * it; if 500dp converts to 1500 px, a 1080 px screen keeps 1080 and a 2560 px screen gets
     * 1500.
     */
    private fun setWindowSize() {
        dialog?.window?.let { window ->
            val screenWidth = resources.displayMetrics.widthPixels
            val maxWidth = CLZUtils.convertDpToPixel(500)
            val fullHeight = window.attributes.height
            window.setLayout(
                if (screenWidth > maxWidth) maxWidth else screenWidth,
                fullHeight
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The dialog is not created yet during onAttach, so this call finds no window; the calls
        // in onResume and onConfigurationChanged take effect.
        setWindowSize()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setWindowSize()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // The sheet view exists only once the dialog is shown; skipCollapsed makes a downward
            // drag hide the sheet instead of stopping half open.
            setOnShowListener { dialog ->
                val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(com.renvinia.R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
                BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
                BottomSheetBehavior.from(bottomSheet).isHideable = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SearchResultBottomSheetFragmentBinding.inflate(inflater, container, false)
        binding.bottomSheetContentContainer.run {
            val params = layoutParams
            params.height = CLZUtils.convertDpToPixel(getInitialHeightDp())
            layoutParams = params
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Fires on every detach whatever the cause, so listeners on the parent fragment manager
        // learn the sheet is gone.
        parentFragmentManager.setFragmentResult(DISMISS_KEY, Bundle())
    }

    override fun onResume() {
        super.onResume()
        if (!didPulseAddButton) {
            didPulseAddButton = true
            binding.addAutoAddButton.pulse()
        }
        setWindowSize()
    }

    override fun onStart() {
        super.onStart()
        // Read once the dialog window exists, so pop-ups opened later can copy it.
        myDimAmount = dialog?.window?.attributes?.dimAmount ?: 0f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.addAutoAddButton.addButtonListener = object : AddAutoAddButton.AddAutoAddButtonInterface {
            override fun addButtonPushed(button: AddAutoAddButton) {
                val searchResults = getSearchResults()
                // Null or empty results send no add request.
                if (!searchResults.isNullOrEmpty()) {
                    requestAdd(searchResults, button.collectionStatus)
                }
            }

            override fun addButtonOptionButtonPushed() {
                val fragment = AddMenuDialogFragment()
                fragment.dimAmount = myDimAmount
                fragment.source = binding.addAutoAddButton
                fragment.listener = addMenuDialogFragmentListener
                fragment.currentCollectionStatus = prefs.addAutoCollectionStatus
                fragment.show(childFragmentManager, "FRAGMENT_TAG_ADDMENU_DIALOGFRAGMENT")
            }
        }
        updateAddAutoButton()

        // When the scroll view is already scrolled, the parent is told not to intercept, so
        // dragging down scrolls content instead of moving the sheet; at the top the sheet may take
        // the drag. Lifting the finger lifts the block, and returning true marks the event handled
        // after the scroll view has processed it.
        binding.scrollView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Disallow the parent to intercept touch events.
                    if (binding.scrollView.scrollY != 0) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Allow the parent to intercept touch events.
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Handle Scroll View touch events.
            v.onTouchEvent(event)
            true
        }
        binding.settingsButton.setOnClickListener {
            val fragment = PrefillSettingsFragment()
            fragment.dimAmount = myDimAmount
            fragment.position = PopUpDialogFragment.Position.TOP_LEFT
            fragment.source = binding.settingsButton
            fragment.show(childFragmentManager, "SettingsFragment")
        }

        // Keeps the button in step with status changes made elsewhere, for as long as the view
        // lifecycle is active.
        addSettingsRepository.addAutoCollectionStatus.collectWithLifecycle(viewLifecycleOwner) {
            updateAddAutoButton()
        }
    }

    @Suppress("unused")
    fun setSheetTitle(title: String) {
        binding.sheetTitleTextView.text = title
    }


    private fun updateAddAutoButton() {
        binding.addAutoAddButton.run {
            collectionStatus = prefs.addAutoCollectionStatus
            // The count of 1 picks the wording for adding a single item.
            setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, prefs.addAutoCollectionStatus))
        }
    }

    private val addMenuDialogFragmentListener = object : AddMenuDialogFragment.Listener {
        override fun addMenuDialogFragmentDidPickCollectionStatus(
            fragment: AddMenuDialogFragment,
            collectionStatus: CollectionStatus
        ) {
            // The button is updated right away as well, not only when the flow collector runs.
            addSettingsRepository.setCollectionStatus(collectionStatus)
            fragment.dismissAllowingStateLoss()
            updateAddAutoButton()
        }
    }

    val searchResultFragmentListener: SearchResultFragment.Listener = object : SearchResultFragment.Listener {
        override fun shouldLoadBackdrop(imageUrlString: String?) {
            if (imageUrlString != null) {
                Picasso.get().load(imageUrlString).into(binding.backdropImageView, null)
            } else {
                // A null URL clears the backdrop instead of keeping the previous image.
                binding.backdropImageView.setImageResource(0)
            }
        }

        override fun shouldShowCoverPopUp(imageUrlString: String) {
            val fragment = PicassoWebImagePopUpFragment()
            fragment.customDimAmount = myDimAmount
            fragment.imageUrlString = imageUrlString
            fragment.show(childFragmentManager, "PicassoWebImagePopUpFragment")
        }

        override fun didUpdateLayout(rootView: View) {
            // Posted so the heights read below come from a finished layout pass.
            binding.root.post {
                if (sharedViewModel.sheetMaxHeightPx != 0) {
                    // Total of content, title bar and bottom toolbar, clamped to the maximum; with
                    // 900 + 120 + 150 = 1170 px, a maximum of 1000 gives 1000 and a maximum of
                    // 1500 gives 1170.
                    val newHeight = rootView.height + binding.titleBarFrameLayout.height + binding.bottomToolbar.height
                    if (newHeight > sharedViewModel.sheetMaxHeightPx) {
                        binding.bottomSheetContentContainer.run {
                            val params = layoutParams
                            params.height = sharedViewModel.sheetMaxHeightPx
                            layoutParams = params
                        }
                    } else
                    {
                        binding.bottomSheetContentContainer.run {
                            val params = layoutParams
                            params.height = newHeight
                            layoutParams = params
                        }
                    }
                } else {
                    // Throws IllegalStateException, since the maximum must be set before any
                    // layout update arrives.
                    error("Sheet max height not set")
                }
            }
        }
    }

    companion object {
        const val FRAGMENT_TAG = "SearchResultBottomSheetFragment"
        const val DISMISS_KEY = "SearchResultBottomSheetFragmentDismiss"
        protected const      val FRAGMENT_TAG_SEARCH_RESULT = "FRAGMENT_TAG_SEARCH_RESULT"
    }
}
