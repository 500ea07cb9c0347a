/*
 * Covers tab that edits a front and a back cover through two EditCoverView instances built in
 * onCreateView. Gallery, camera and crop results are written to a per-cover temp file whose path
 * becomes that view's pending cover, and a clear confirmed in a dialog marks the cover for
 * removal; stored images and custom flags come from the datasource. Because a result arrives after
 * its request, the requesting cover is remembered in the view model, which also holds the pending
 * changes across recreation. Before the views exist, loading, saving and the getters do nothing or
 * report no change.
 */
package com.renvinia.android.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.renvinia.android.CLZApplication
import com.renvinia.android.entity.Collectible
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.SaveImage
import com.yalantis.ucrop.UCrop
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.apache.commons.io.FileUtils

/**
 * Covers tab: a front and a back cover view. The images come from the datasource; a picked,
 * photographed or cleared cover is only held here (coverToSave / shouldClearCoverOnSave of each
 * view) until the owner saves it.
 */
abstract class EditCoversFragment : EditBaseFragment() {

    /**
     * Supplied by subclasses and used as view titles, in the clear dialog and in the
     * modified-field names.
     */
    abstract val frontCoverName: String
    abstract val backCoverName: String
    abstract val customCoverToggleSupport: Boolean

    /**
     * Source of the stored cover paths and custom flags; when null, both covers show as empty.
     */
    var datasource: EditCoversFragmentDatasource? = null

    /**
     * Set in onCreateView; methods that may run earlier check isInitialized first.
     */
    lateinit var frontCoverView: EditCoverView
    lateinit var backCoverView: EditCoverView

    private val filePathHelper: FilePathHelper = CLZApplication.instance.filePathHelper

    /**
     * The pending cover changes live in the SavedStateHandle, so they survive recreation.
     */
    class MyViewModel(private val handle: SavedStateHandle) : ViewModel() {
        /**
         * Each property reads and writes its own key, and the Boolean ones default to false when
         * the key is absent.
         */
        var frontCoverToSave: String?
            get() = handle["frontCoverToSave"]
            set(value) { handle["frontCoverToSave"] = value }
        var backCoverToSave: String?
            get() = handle["backCoverToSave"]
            set(value) { handle["backCoverToSave"] = value }
        var shouldClearFrontCover: Boolean
            get() = handle["shouldClearFrontCover"] ?: false
            set(value) { handle["shouldClearFrontCover"] = value }
        var shouldClearBackCover: Boolean
            get() = handle["shouldClearBackCover"] ?: false
            set(value) { handle["shouldClearBackCover"] = value }
        var frontCustomCover: Boolean
            get() = handle["frontCustomCover"] ?: false
            set(value) { handle["frontCustomCover"] = value }
        var backCustomCover: Boolean
            get() = handle["backCustomCover"] ?: false
            set(value) { handle["backCustomCover"] = value }
        /** Which cover the running gallery, camera, crop or save-to-gallery request is for. */
        var pickingBackCover: Boolean
            get() = handle["pickingBackCover"] ?: false
            set(value) { handle["pickingBackCover"] = value }
    }

    /**
     * Scoped to this fragment, so it outlives view recreation and the handle restores its values
     * after process death.
     */
    private val viewModel: MyViewModel by viewModels()

    private val getImageFromGalleryLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // pickingBackCover was stored before the launch, so the result goes to the cover that
            // asked, even after recreation.
            val path = tempCoverPath(viewModel.pickingBackCover)
            try {
                // The picked content is copied into the temp file before SaveImage.setImage works
                // on it.
                requireContext().contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(path).use { output -> input.copyTo(output) }
                }
                SaveImage.setImage(File(path), path, 600, 1000)
                coverViewFor(viewModel.pickingBackCover).coverToSave = path
            } catch (e: IOException) {
                e.printStackTrace()
                ThreeButtonDialogFragment.newInstance("Error", "The image could not be loaded.").show(childFragmentManager)
            }
        }
    }

    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { didTakePicture ->
        if (didTakePicture) {
            // The camera wrote into the temp file whose URI takePicture passed, so the same path
            // is rebuilt from the stored cover choice.
            val path = tempCoverPath(viewModel.pickingBackCover)
            SaveImage.setImage(File(path), path, 600, 1000)
            coverViewFor(viewModel.pickingBackCover).coverToSave = path
        }
    }

    /**
     * The camera is started only once permission is granted; a denial does nothing.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            takePicture()
        }
    }

    /**
     * A denial shows a dialog instead of saving.
     */
    private val writeGalleryPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            saveImageToGallery()
        } else {
            ThreeButtonDialogFragment.newInstance("Permissions needed", "Permission needed to save the cover to the gallery.").show(childFragmentManager)
        }
    }

    private val coverViewListener = object : EditCoverViewListener {
        override fun onCoverLongPressed(view: EditCoverView) {
            // Remembers which stored cover to copy once the write-permission result comes back.
            viewModel.pickingBackCover = view === backCoverView
            // Yes asks for the write permission; saving happens in that permission's callback.
            ThreeButtonDialogFragment.newInstance("Save to gallery", "Do you want to save this cover to gallery?", "Yes", null, "No", object : ThreeButtonDialogFragment.OnYesNoClickListener() {
                override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
                    writeGalleryPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }

                override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
                }
            }).show(childFragmentManager, EditCoverFragment.FRAGMENT_TAG_SAVE_TO_GALLERY)
        }

        override fun getImageFromGalleryClicked(view: EditCoverView) {
            viewModel.pickingBackCover = view === backCoverView
            getImageFromGalleryLauncher.launch("image/*")
        }

        override fun getImageFromCameraClicked(view: EditCoverView) {
            viewModel.pickingBackCover = view === backCoverView
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }

        override fun onCropCoverClicked(view: EditCoverView) {
            // Compared by identity; any view other than backCoverView counts as the front.
            val backCover = view === backCoverView
            // A pending cover is cropped; with nothing picked yet, the stored large cover.
            val coverPath = view.coverToSave ?: storedCoverPath(backCover)
            // With neither a pending nor a stored path there is nothing to crop.
            if (coverPath == null) {
                ThreeButtonDialogFragment.newInstance("Error", "Image not found").show(childFragmentManager)
                return
            }
            // Set only after the check, so an aborted crop leaves the previous choice in place.
            viewModel.pickingBackCover = backCover
            val fragmentActivity = requireActivity()
            // The result comes to onActivityResult under UCrop.REQUEST_CROP.
            EditCoverFragment.cropRequest(fragmentActivity, coverPath, filePathHelper.tempCropFilePath)
                .start(fragmentActivity, this@EditCoversFragment)
        }

        override fun onClearCoverClicked(view: EditCoverView) {
            val coverName = if (view === backCoverView) backCoverName else frontCoverName
            // For example, a front cover name of "Front" reads "the current front cover" in the
            // message.
            ThreeButtonDialogFragment.newInstance("Clear Cover", "Do you want to remove the current ${coverName.lowercase()} cover?", "Yes", null, "No", object : ThreeButtonDialogFragment.OnYesNoClickListener() {
                override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
                    // Assigning null only marks the cover for clearing and shows the placeholder.
                    view.coverToSave = null
                }

                override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
                }
            }).show(childFragmentManager)
        }
    }

    /**
     * New cover views are built on each call; pending state from earlier views comes back only
     * through loadValuesFromViewModel.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        frontCoverView = EditCoverView(context, frontCoverName, customCoverToggleSupport, coverViewListener)
        backCoverView = EditCoverView(context, backCoverName, customCoverToggleSupport, coverViewListener)

        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(frontCoverView)
        layout.addView(backCoverView)
        return ScrollView(context).apply { addView(layout) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A first creation shows the datasource covers; a recreation shows them and then reapplies
        // the saved pending state.
        if (savedInstanceState == null) {
            loadData()
        } else {
            loadValuesFromViewModel()
        }
    }

    /**
     * Shows the stored covers from the datasource. A cover with a pending change (picked or
     * cleared) keeps showing that change; clearViews drops pending changes.
     */
    fun loadData() {
        if (!::frontCoverView.isInitialized) {
            return
        }
        val datasource = datasource
        if (!hasPendingChange(frontCoverView)) {
            frontCoverView.setStoredCover(datasource?.frontCoverImagePath, datasource?.hasCustomFrontCover ?: false)
        }
        if (!hasPendingChange(backCoverView)) {
            backCoverView.setStoredCover(datasource?.backCoverImagePath, datasource?.hasCustomBackCover ?: false)
        }
    }

    /**
     * A cover is pending when it is marked for clearing or holds a picked path.
     */
    private fun hasPendingChange(coverView: EditCoverView): Boolean = coverView.shouldClearCoverOnSave || coverView.coverToSave != null

    fun saveCurrentValuesToViewModel() {
        if (!::frontCoverView.isInitialized) {
            return
        }
        // All six values are copied, including the switch states, so loadValuesFromViewModel can
        // rebuild the same views.
        viewModel.frontCoverToSave = frontCoverView.coverToSave
        viewModel.backCoverToSave = backCoverView.coverToSave
        viewModel.shouldClearFrontCover = frontCoverView.shouldClearCoverOnSave
        viewModel.shouldClearBackCover = backCoverView.shouldClearCoverOnSave
        viewModel.frontCustomCover = frontCoverView.customCoverSwitch.isChecked
        viewModel.backCustomCover = backCoverView.customCoverSwitch.isChecked
    }

    fun loadValuesFromViewModel() {
        if (!::frontCoverView.isInitialized) {
            return
        }
        // loadData runs first so the fresh views show the stored covers before pending changes go
        // on top.
        loadData()
        restoreCoverView(frontCoverView, viewModel.frontCoverToSave, viewModel.shouldClearFrontCover, viewModel.frontCustomCover)
        restoreCoverView(backCoverView, viewModel.backCoverToSave, viewModel.shouldClearBackCover, viewModel.backCustomCover)
    }

    private fun restoreCoverView(coverView: EditCoverView, coverToSave: String?, shouldClear: Boolean, customCover: Boolean) {
        // A clear wins over a saved path; with neither, the stored cover from loadData stays.
        if (shouldClear) {
            // The setter shows the placeholder and forces the switch off and disabled.
            coverView.coverToSave = null
        } else if (coverToSave != null) {
            coverView.coverToSave = coverToSave
        }
        // The custom flag is applied only when an image is showing, since without one the switch
        // is forced off and disabled.
        if (coverView.customCoverSwitch.isEnabled) {
            coverView.customCoverSwitch.isChecked = customCover
        }
    }

    /**
     * Before the views exist these report no clear and no pending path.
     */
    fun shouldClearFrontCover(): Boolean = ::frontCoverView.isInitialized && frontCoverView.shouldClearCoverOnSave

    fun shouldClearBackCover(): Boolean = ::backCoverView.isInitialized && backCoverView.shouldClearCoverOnSave

    fun getFrontCoverPathToSave(): String? = if (::frontCoverView.isInitialized) frontCoverView.coverToSave else null

    fun getBackCoverPathToSave(): String? = if (::backCoverView.isInitialized) backCoverView.coverToSave else null

    private fun coverViewFor(backCover: Boolean): EditCoverView = if (backCover) backCoverView else frontCoverView

    /**
     * Front and back each get their own temp file, so both can be pending at once.
     */
    private fun tempCoverPath(backCover: Boolean): String =
        filePathHelper.tempPath + if (backCover) "temp_edit_back.tmp" else "temp_edit_front.tmp"

    private fun takePicture() {
        // The authority must equal packageName + ".provider" as declared for the FileProvider.
        val context = requireContext()
        // The camera writes its image into this file, which takePictureLauncher's callback then
        // reads.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(tempCoverPath(viewModel.pickingBackCover)))
        takePictureLauncher.launch(uri)
    }

    /**
     * The crop's output is copied onto the cover's temp file, which becomes its pending cover.
     */
    @Deprecated("uCrop's start(activity, fragment) answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a successful crop is handled; a cancelled crop or any other request code leaves the
        // cover unchanged.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            val resultUri = intent?.let { UCrop.getOutput(it) } ?: run {
                ThreeButtonDialogFragment.newInstance("Error", "Result URI not found").show(childFragmentManager)
                return
            }
            val path = tempCoverPath(viewModel.pickingBackCover)
            // The crop output overwrites the cover's temp file, so the pending path stays the same
            // across repeated crops.
            FileUtils.copyFile(File(resultUri.path!!), File(path))
            coverViewFor(viewModel.pickingBackCover).coverToSave = path
        }
    }

    /**
     * The stored cover is copied into the public Pictures folder under its own file name; an
     * existing file with that name is overwritten.
     */
    private fun saveImageToGallery() {
        // Only the stored cover is saved, not a pending one; with no stored path nothing happens.
        val path = storedCoverPath(viewModel.pickingBackCover) ?: return
        EditCoverFragment.saveCoverToGallery(activity, path)
    }

    private fun storedCoverPath(backCover: Boolean): String? = if (backCover) datasource?.backCoverImagePath else datasource?.frontCoverImagePath

    override fun validateInputs() {
    }

    override fun clearViews() {
        if (::frontCoverView.isInitialized) {
            // setStoredCover with null drops any pending change and shows the placeholder on both
            // covers.
            frontCoverView.setStoredCover(null, false)
            backCoverView.setStoredCover(null, false)
        }
    }

    /**
     * The covers are written by the subclass or the owner, which know where they belong.
     */
    override fun saveToCollectible(collectible: Collectible) {
    }

    override fun loadFromCollectible(collectible: Collectible) {
        // The collectible is not read; the covers come from the datasource.
        loadData()
    }

    override fun recordInitialValues() {
    }

    override fun getModifiedFieldNames(): List<String> {
        val modifiedFields = ArrayList<String>()
        // A cover counts as modified when it is marked for clearing or has a pending path; for
        // example, a front cover name of "Front" gives "Front Cover".
        if (shouldClearFrontCover() || getFrontCoverPathToSave() != null) {
            modifiedFields.add("$frontCoverName Cover")
        }
        if (shouldClearBackCover() || getBackCoverPathToSave() != null) {
            modifiedFields.add("$backCoverName Cover")
        }
        return modifiedFields
    }

    /**
     * No message is ever returned, so canSave is always true for this tab.
     */
    override fun getCantSaveMessages(): List<String> = listOf()
}
