/*
 * Runs the cover tab of the collectible editor: it previews the front cover, replaces it from the
 * gallery or camera, crops it, marks it for clearing, flags it as custom, and copies the stored
 * cover into the public Pictures folder on long press. Each new image ends up in
 * filePathHelper.tempEditFilePath and is then assigned to coverToSave, whose setter updates the
 * clear flag, the custom switch and the preview through updateCoverImageViewWithPath. onCreateView
 * creates every lateinit view before calling super.onCreateView, so the layout builders and the
 * load and clear methods can only run after it. Permission results come back through
 * didUpdatePermissions, and picker, camera and crop results through onActivityResult.
 * saveToCollectible then either clears the collectible's front covers or copies the pending file
 * into it.
 */
package com.renvinia.android.edit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.ImageViewCompat

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.SaveImage
import com.yalantis.ucrop.UCrop

import org.apache.commons.lang3.StringUtils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.apache.commons.io.FileUtils

/**
 * A pending edit lives only in coverToSave and shouldClearCoverOnSave. The collectible itself
 * changes only in saveToCollectible, so loading, previewing and cropping never touch the database.
 */
class EditCoverFragment : EditBaseFragmentMaterial() {

    /**
     * All seven views are created once in onCreateView and then attached to new containers by the
     * layout builders. removeEditViewsFromParent detaches each of them so they can be attached
     * again.
     */
    private lateinit var coverImageView: ImageView
    private lateinit var pickFromGalleryButton: AppCompatImageButton
    private lateinit var takePictureButton: AppCompatImageButton
    private lateinit var clearCoverButton: AppCompatImageButton
    private lateinit var cropCoverButton: AppCompatImageButton
    private lateinit var customCoverTextView: TextView
    private lateinit var customCoverSwitch: SwitchCompat

    private val filePathHelper = CLZApplication.instance.filePathHelper
    private val appConstants = CLZApplication.instance.appConstants
    /**
     * Read from the database on every access, so it reflects the saved state rather than the
     * unsaved edit. It is nullable, and each use below either copies it into a local before
     * checking it or reaches it through a safe call.
     */
    private val collectible: Collectible? get() = CLZApplication.instance.database.helper.getCollectible(collectibleId)

    /**
     * Kept in step with coverToSave by that property's setter. When true, saveToCollectible clears
     * the front covers instead of storing a file.
     */
    var shouldClearCoverOnSave: Boolean = false
    /**
     * Null or empty marks the cover for clearing and turns the custom switch off. Any other path
     * marks a replacement and turns the switch on. Example: clearCoverListener assigns null, so
     * shouldClearCoverOnSave becomes true, the field stays null and the preview shows the
     * placeholder. The setter touches customCoverSwitch, so it must not run before onCreateView.
     */
    var coverToSave: String? = null
        set(newCoverToSave) {
            if (TextUtils.isEmpty(newCoverToSave)) {
                shouldClearCoverOnSave = true
                field = null
                customCoverSwitch.isChecked = false
            } else {
                shouldClearCoverOnSave = false
                field = newCoverToSave
                customCoverSwitch.isChecked = true
            }
            // Runs after the switch has been set. For an empty path updateCoverImageViewWithPath
            // therefore also disables the switch that was just unchecked.
            updateCoverImageViewWithPath(newCoverToSave)
        }

    /**
     * Stacks the cover image above one centred row. The image is centred and given weight 1, so it
     * takes the height left over. The row holds the four buttons, then the label stacked over the
     * switch. Each view is the instance made in onCreateView, so it must have no parent when this
     * runs.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        // The FrameLayout wrapper gets the weight, margins and centring, while the image inside
        // keeps its wrap-content size.
        val coverImageContainer = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 4)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            layout.addView(this)
        }
        coverImageView.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            coverImageContainer.addView(this)
        }

        val buttonsWrapper = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        pickFromGalleryButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }
        takePictureButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }
        clearCoverButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }
        cropCoverButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }

        // Label and switch are stacked vertically, then added as the fifth and last item of the
        // button row.
        val customCoverWrapper = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        customCoverTextView.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            customCoverWrapper.addView(this)
        }
        customCoverSwitch.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            customCoverWrapper.addView(this)
        }
        customCoverWrapper.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }

        buttonsWrapper.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            layout.addView(this)
        }

        return layout
    }

    /**
     * Builds the same tree as getViewHierarchyForPhone, with identical order, weights and margins.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }

        val coverImageContainer = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                setMarginsDp(4, 4)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            layout.addView(this)
        }
        coverImageView.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            coverImageContainer.addView(this)
        }

        val buttonsWrapper = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        pickFromGalleryButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }
        takePictureButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }
        clearCoverButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }
        cropCoverButton.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }

        val customCoverWrapper = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        customCoverTextView.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            customCoverWrapper.addView(this)
        }
        customCoverSwitch.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
            customCoverWrapper.addView(this)
        }
        customCoverWrapper.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                setMarginsDp(4, 4)
            }
            buttonsWrapper.addView(this)
        }

        buttonsWrapper.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            layout.addView(this)
        }

        return layout
    }

    /**
     * Creates the edit views and their listeners before anything else uses them. The layout
     * builders only attach these instances, so super.onCreateView is called last.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        coverImageView = ImageView(context).apply {
            isLongClickable
            // A long press offers to copy the stored cover to the gallery. Returning true consumes
            // the event, so no click follows.
            setOnLongClickListener {
                onFrontCoverLongPressed()
                true
            }
        }

        // Resolves a ripple background once and shares its resourceId among all four buttons. API
        // 21 and above get the borderless variant.
        val value = TypedValue()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
        } else {
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        }

        // The four buttons share the same padding, accent tint and background, and differ only in
        // icon and click handler.
        pickFromGalleryButton = AppCompatImageButton(context).apply {
            setImageResource(R.drawable.ic_folder_outline_24px)
            val padding = CLZUtils.convertDpToPixel(12)
            setPadding(padding, padding, padding, padding)
            ImageViewCompat.setImageTintList(
                this, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
            )
            setBackgroundResource(value.resourceId)
            setOnClickListener { onGetImageFromGalleryClicked() }
        }
        takePictureButton = AppCompatImageButton(context).apply {
            setImageResource(R.drawable.ic_camera_outline_24px)
            val padding = CLZUtils.convertDpToPixel(12)
            setPadding(padding, padding, padding, padding)
            ImageViewCompat.setImageTintList(
                this, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
            )
            setBackgroundResource(value.resourceId)
            setOnClickListener { onGetImageFromCameraClicked() }
        }
        clearCoverButton = AppCompatImageButton(context).apply {
            setImageResource(R.drawable.ic_clear)
            val padding = CLZUtils.convertDpToPixel(12)
            setPadding(padding, padding, padding, padding)
            ImageViewCompat.setImageTintList(
                this, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
            )
            setBackgroundResource(value.resourceId)
            setOnClickListener { onClearCoverClicked() }
        }
        cropCoverButton = AppCompatImageButton(context).apply {
            setImageResource(R.drawable.ic_crop_rotate_24px)
            val padding = CLZUtils.convertDpToPixel(12)
            setPadding(padding, padding, padding, padding)
            ImageViewCompat.setImageTintList(
                this, ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorAccent
                    )
                )
            )
            setBackgroundResource(value.resourceId)
            setOnClickListener { onCropCoverClicked() }
        }

        // The label takes its colour from the theme's textColorSecondary, read as a raw colour
        // value.
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true)
        customCoverTextView = TextView(context).apply {
            text = "Custom Image"
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            setTextColor(typedValue.data)
        }
        // Starts unchecked. loadFromCollectible, clearViews, the coverToSave setter and
        // updateCoverImageViewWithPath set its state later.
        customCoverSwitch = SwitchCompat(context)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Android throws if a view that still has a parent is added to another container. So every
     * reused view is detached here before a layout builder attaches it again.
     */
    override fun removeEditViewsFromParent() {
        removeFromParent(coverImageView)
        removeFromParent(pickFromGalleryButton)
        removeFromParent(takePictureButton)
        removeFromParent(clearCoverButton)
        removeFromParent(customCoverTextView)
        removeFromParent(customCoverSwitch)
        removeFromParent(cropCoverButton)
    }

    /**
     * Shows the stored cover and custom flag without touching coverToSave, so a plain load leaves
     * nothing pending. If frontCoverLargePath is empty, the next call unchecks and disables the
     * switch set on this line.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        customCoverSwitch.isChecked = collectible.hasCustomCover()
        updateCoverImageViewWithPath(collectible.frontCoverLargePath)
    }

    /**
     * Resets only the views. coverToSave and shouldClearCoverOnSave keep whatever they held.
     */
    override fun clearViews() {
        customCoverSwitch.isChecked = false
        updateCoverImageViewWithPath(null)
    }

    /**
     * Reports "Front Cover" when a new file is pending. It also reports it when a clear is pending
     * and the stored collectible actually has a cover, so clearing a collectible without a cover
     * reports nothing. Example: after Yes in the clear dialog on a collectible that has a cover,
     * coverToSave is null and the clear flag is true, so the result is ["Front Cover"].
     */
    fun getModifiedFieldNamesForEdit(collectible: Collectible): List<String> {
        val modifiedFields = ArrayList<String>()
        if (coverToSave != null && coverToSave!!.isNotEmpty()) {
            modifiedFields.add("Front Cover")
        }
        if (shouldClearCoverOnSave && !collectible.frontCoverLargePath.isNullOrBlank()) {
            modifiedFields.add("Front Cover")
        }
        return modifiedFields
    }

    /**
     * The custom flag is written on every save, even when the image is unchanged. A pending clear
     * takes precedence over a pending file. A file is copied in only if it still exists on disk;
     * otherwise the stored cover stays as it was. Example: after a crop, coverToSave is
     * tempEditFilePath, and that file goes to setFrontCoverFile with SetCoverMethod.COPY.
     */
    override fun saveToCollectible(collectible: Collectible) {
        collectible.setHasCustomCover(customCoverSwitch.isChecked)

        if (shouldClearCoverOnSave) {
            collectible.clearFrontCovers()
        } else {
            if (isNotNullOrBlank(coverToSave)) {
                val coverFile = File(coverToSave)
                if (coverFile.exists()) {
                    collectible.setFrontCoverFile(coverFile, true, 0L, filePathHelper, SetCoverMethod.COPY)
                }
            }
        }
    }

    /**
     * Add mode names the field "Cover" where edit mode uses "Front Cover", and prefs is not read.
     */
    fun getModifiedFieldNamesForAdd(prefs: Prefs): List<String> {
        val list = ArrayList<String>()
        if (isNotNullOrBlank(coverToSave)) {
            list.add("Cover")
        }
        return list
    }

    fun fillAddManualDefaults(prefs: Prefs) {

    }

    override fun getCantSaveMessages(): List<String> {
        return ArrayList()
    }

    /**
     * A manual add starts from the placeholder, with clear and crop hidden and the switch off and
     * disabled.
     */
    override fun configureForAddManually() {
        clearViews()
    }

    override fun validateInputs() {

    }

    override fun getTabTitle(): String = "Cover"

    override fun getAllEditLookUpItemFields(): List<EditLookUpItem> = listOf()

    override fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> = listOf()

    override fun saveCurrentValuesToViewModel() {
    }

    override fun loadValuesFromViewModel() {
    }

    override fun recordInitialValues() {
    }

    /**
     * Without a stored collectible there is nothing to compare against, so no field is reported.
     */
    override fun getModifiedFieldNames(): List<String> = collectible?.let { getModifiedFieldNamesForEdit(it) } ?: listOf()

    /**
     * Choosing Yes runs saveToGalleryListener, which checks write permission before copying the
     * stored cover. The tag names the dialog in childFragmentManager.
     */
    fun onFrontCoverLongPressed() {
        ThreeButtonDialogFragment.newInstance(
            "Save to gallery",
            "Do you want to save this cover to gallery?",
            "Yes",
            null,
            "No",
            saveToGalleryListener
        )
            .show(childFragmentManager, FRAGMENT_TAG_SAVE_TO_GALLERY)
    }

    /**
     * When permission is missing, a request is started and the picker opens later from
     * didUpdatePermissions.
     */
    fun onGetImageFromGalleryClicked() {
        if (!checkReadGalleryPermission())
            return
        getImageFromGallery()
    }

    /**
     * When permission is missing, a request is started and the camera opens later from
     * didUpdatePermissions.
     */
    fun onGetImageFromCameraClicked() {
        if (!checkCameraPermission())
            return
        getImageFromCamera()
    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is already granted. Otherwise it requests the
     * permission under PERMISSION_REQUEST_READ_GALLERY, the code that didUpdatePermissions matches
     * to reopen the picker.
     */
    fun checkReadGalleryPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // When a rationale is due, the explanation dialog is shown as well; the permission is
            // requested either way. It returns false, and the blocked action resumes only from
            // didUpdatePermissions once the permission is granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                ThreeButtonDialogFragment.newInstance(
                    "Permissions needed",
                    appConstants.appPrettyName + " needs permission to take an image from the gallery."
                )
                    .show(childFragmentManager)
            }
            ActivityCompat.requestPermissions(
                activity!!, arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                EditActivity.PERMISSION_REQUEST_READ_GALLERY
            )
            return false
        } else {
            return true
        }
    }

    /**
     * Follows the same steps as checkReadGalleryPermission, but for CAMERA.
     * PERMISSION_REQUEST_CODE_CAMERA routes the later result to getImageFromCamera.
     */
    fun checkCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity!!,
                    Manifest.permission.CAMERA
                )
            ) {
                ThreeButtonDialogFragment.newInstance(
                    "Permissions needed",
                    "Camera permission needed to take a picture for the cover."
                )
                    .show(childFragmentManager)
            }
            ActivityCompat.requestPermissions(
                activity!!, arrayOf<String>(Manifest.permission.CAMERA),
                EditActivity.PERMISSION_REQUEST_CODE_CAMERA
            )
            return false
        } else {
            return true
        }
    }

    /**
     * Confirming runs clearCoverListener, which only marks the cover for clearing. Nothing is
     * removed from the collectible until saveToCollectible.
     */
    fun onClearCoverClicked() {
        ThreeButtonDialogFragment.newInstance(
            "Clear Cover",
            "Do you want to remove the current front cover?",
            "Yes",
            null,
            "No",
            clearCoverListener
        )
            .show(childFragmentManager)
    }

    /**
     * Crops the pending image if there is one, otherwise the stored large cover. UCrop writes to
     * tempCropFilePath. Because this fragment is passed to start, the result returns to
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    fun onCropCoverClicked() {
        val fragmentActivity = activity

        if (fragmentActivity != null) {
            var coverPath = coverToSave

            // coverToSave takes precedence because it holds the newest unsaved image, so repeated
            // crops build on each other.
            if (coverPath == null) {
                val collectible = collectible
                if (collectible != null) {
                    coverPath = collectible.frontCoverLargePath
                }
            }

            if (coverPath != null) {
                val ucrop = cropRequest(fragmentActivity, coverPath, filePathHelper.tempCropFilePath)
                ucrop.start(fragmentActivity, this)
            } else {
                ThreeButtonDialogFragment.newInstance("Error", "Image not found").show(childFragmentManager)
            }
        } else {
            ThreeButtonDialogFragment.newInstance("Error", "Activity not found").show(childFragmentManager)
        }
    }

    /**
     * Forwards only the request code. didUpdatePermissions rechecks the permission itself rather
     * than reading grantResults.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        didUpdatePermissions(requestCode)
    }

    /**
     * For each known request code, resumes the blocked action if the permission is now held, or
     * explains why it cannot continue. CAMERA leads to getImageFromCamera, GALLERY (a write check)
     * to saveImageToGallery, and READ_GALLERY to getImageFromGallery. Any other code is ignored.
     */
    fun didUpdatePermissions(requestCode: Int) {
        if (requestCode == EditActivity.PERMISSION_REQUEST_CODE_CAMERA) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ThreeButtonDialogFragment.newInstance(
                    "Permissions needed",
                    "Camera permission needed to take a picture for the cover."
                )
                    .show(childFragmentManager)
            } else {
                getImageFromCamera()
            }
        } else if (requestCode == EditActivity.PERMISSION_REQUEST_CODE_GALLERY) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ThreeButtonDialogFragment.newInstance(
                    "Permissions needed",
                    "Permission needed to save the cover to the gallery."
                )
                    .show(childFragmentManager)
            } else {
                saveImageToGallery()
            }
        } else if (requestCode == EditActivity.PERMISSION_REQUEST_READ_GALLERY) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ThreeButtonDialogFragment.newInstance(
                    "Permissions needed",
                    "Permission needed to read image from the gallery."
                )
                    .show(childFragmentManager)
            } else {
                getImageFromGallery()
            }
        }
    }

    /**
     * Handles gallery, camera and crop results. Each successful path ends by assigning
     * tempEditFilePath to coverToSave, which refreshes the preview and marks a replacement.
     * Results that are not RESULT_OK change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            val selectedImageUri = intent!!.data

            // Tries to resolve the content URI to a file path through the DATA column.
            val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
            val returnCursor = activity!!.contentResolver.query(selectedImageUri!!, proj, null, null, null)

            var filename: String? = null

            if (returnCursor != null) {
                returnCursor.moveToFirst()
                // Scans rows until one yields a non-empty path. A failing getString is logged,
                // leaves filename empty and moves the scan to the next row.
                while (!returnCursor.isAfterLast) {
                    val columnIndex = returnCursor.getColumnIndex(proj[0])
                    try {
                        filename = returnCursor.getString(columnIndex)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (TextUtils.isEmpty(filename)) {
                        returnCursor.moveToNext()
                    } else {
                        break
                    }
                }
                returnCursor.close()
            }

            // With a real path, the picked file and tempEditFilePath are passed to
            // SaveImage.setImage, so the original file is read directly.
            if (!TextUtils.isEmpty(filename)) {
                val sourcePath = filename

                val f = File(sourcePath)

                SaveImage.setImage(f, filePathHelper.tempEditFilePath, 600, 1000)
            } else {
                // No file path available; copy the content stream to the temp edit file instead
                var inputStream: BufferedInputStream? = null
                var outputStream: BufferedOutputStream? = null

                try {
                    inputStream = BufferedInputStream(activity!!.contentResolver.openInputStream(selectedImageUri))

                    val outputPath = filePathHelper.tempEditFilePath
                    val fileStream = FileOutputStream(outputPath)

                    outputStream = BufferedOutputStream(fileStream)

                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    val data = ByteArray(1024)
                    var count = inputStream.read(data)
                    while (count != -1) {
                        outputStream.write(data, 0, count)
                        count = inputStream.read(data)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    ThreeButtonDialogFragment.newInstance("Error", "Could not read image").show(childFragmentManager)
                    // On a read or write error the user is told and coverToSave stays unchanged.
                    // The finally block still runs before the return.
                    return
                } finally {
                    try {
                        inputStream?.close()
                        outputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // The raw copy is then processed in place, because source and destination are both
                // tempEditFilePath.
                val sourcePath = filePathHelper.tempEditFilePath

                val f = File(sourcePath)

                SaveImage.setImage(f, filePathHelper.tempEditFilePath, 600, 1000)
            }

            coverToSave = filePathHelper.tempEditFilePath
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
                val sourcePath = filePathHelper.tempEditFilePath

                val f = File(sourcePath)

                SaveImage.setImage(f, filePathHelper.tempEditFilePath, 600, 1000)

                coverToSave = filePathHelper.tempEditFilePath
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (intent != null) {
                val resultUri = UCrop.getOutput(intent) ?: run {
                    ThreeButtonDialogFragment.newInstance("Error", "Result URI not found").show(childFragmentManager)
                    return
                }

                val croppedFilePath = resultUri.path
                val croppedFile = File(croppedFilePath)
                val tempEditFilePath = filePathHelper.tempEditFilePath
                FileUtils.copyFile(croppedFile, File(tempEditFilePath))
                coverToSave = filePathHelper.tempEditFilePath
            } else {
                ThreeButtonDialogFragment.newInstance("Error", "No image data found").show(childFragmentManager)
            }
        }
    }

    /**
     * Yes passes null through the coverToSave setter: the clear flag is set, the switch turns off
     * and the placeholder appears. No does nothing.
     */
    private val clearCoverListener = object : ThreeButtonDialogFragment.OnYesNoClickListener() {
        override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
            coverToSave = null
        }

        override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
        }

    }

    /**
     * Decodes with inDensity 160 and the screen's densityDpi as the target, so with inScaled the
     * bitmap is scaled by densityDpi / 160. Example: on a 480 dpi screen a file 400 pixels wide
     * decodes to 1200 pixels. An empty or null path shows the placeholder instead.
     */
    private fun updateCoverImageViewWithPath(newCoverPath: String?) {
        if (StringUtils.isNotEmpty(newCoverPath)) {
            val options = BitmapFactory.Options()
            options.inDensity = 160
            context?.resources?.let { res ->
                options.inTargetDensity = res.displayMetrics.densityDpi
            }
            options.inScaled = true

            // Releases the old bitmap from the view before the new file is decoded.
            coverImageView.setImageBitmap(null)
            coverImageView.setImageBitmap(BitmapFactory.decodeFile(newCoverPath!!, options))

            clearCoverButton.visibility = View.VISIBLE
            cropCoverButton.visibility = View.VISIBLE
            customCoverSwitch.isEnabled = true
        } else {
            // With no image, clear and crop are hidden and the switch is forced off and disabled,
            // so the custom flag cannot be set without a cover.
            coverImageView.setImageDrawable(resources.getDrawable(R.drawable.cover_placeholder_large))
            clearCoverButton.visibility = View.GONE
            cropCoverButton.visibility = View.GONE
            customCoverSwitch.isChecked = false
            customCoverSwitch.isEnabled = false
        }
    }

    /**
     * Offers any image type through a chooser. The result comes back as REQUEST_CODE_PICK_IMAGE.
     */
    fun getImageFromGallery() {
        val intent = Intent()
        intent.setType("image/*")
        intent.setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_PICK_IMAGE)
    }

    /**
     * The camera writes its output to tempEditFilePath through a FileProvider URI.
     * FileProvider.getUriForFile throws unless a provider with the authority "<package>.provider"
     * covers that path.
     */
    fun getImageFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity!!, context!!.packageName + ".provider", File(filePathHelper.tempEditFilePath)))
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO)
    }

    /**
     * Copies only the stored large cover, not an unsaved coverToSave. With no collectible or a
     * blank path it shows an error instead.
     */
    fun saveImageToGallery() {
        val collectible = collectible

        val path = collectible?.frontCoverLargePath
        if (path.isNullOrBlank()) {
            ThreeButtonDialogFragment.newInstance("Error", "Image not found").show(childFragmentManager)
            return
        }
        saveCoverToGallery(activity, path)
    }

    /**
     * Goes straight to saveImageToGallery when WRITE_EXTERNAL_STORAGE is held. Otherwise it shows
     * the rationale dialog if one is due, or requests the permission under
     * PERMISSION_REQUEST_CODE_GALLERY, whose result didUpdatePermissions turns into
     * saveImageToGallery.
     */
    private val saveToGalleryListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {

        override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ThreeButtonDialogFragment.newInstance(
                        "Permissions needed",
                        appConstants.appPrettyName + " needs permission for accessing the gallery."
                    )
                        .show(childFragmentManager)
                } else {
                    ActivityCompat.requestPermissions(
                        activity!!,
                        arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        EditActivity.PERMISSION_REQUEST_CODE_GALLERY
                    )
                }
            } else {
                saveImageToGallery()
            }
        }

    }

    companion object {

        /**
         * onActivityResult tells the picker results apart by these codes, so they must differ from
         * each other and from UCrop.REQUEST_CROP.
         */
        const val REQUEST_CODE_PICK_IMAGE = 184

        const val REQUEST_CODE_PICK_PHOTO = 234

        /**
         * Tag under which the save-to-gallery confirmation is shown.
         */
        const val FRAGMENT_TAG_SAVE_TO_GALLERY = "FRAGMENT_TAG_SAVE_TO_GALLERY"

        /**
         * The crop request for a cover: freestyle, opened at the source's own ratio, written as
         * JPEG at quality 90 to destinationPath.
         */
        fun cropRequest(fragmentActivity: Context, coverPath: String, destinationPath: String): UCrop {
            val sourceUri = Uri.fromFile(File(coverPath))
            val destinationUri = Uri.fromFile(File(destinationPath))

            val options = UCrop.Options()
            options.setFreeStyleCropEnabled(true)
            options.setToolbarWidgetColor(ContextCompat.getColor(fragmentActivity, R.color.white))
            options.setToolbarColor(ContextCompat.getColor(fragmentActivity, R.color.colorPrimary))
            options.setStatusBarColor(ContextCompat.getColor(fragmentActivity, R.color.colorPrimaryDark))
            options.setActiveControlsWidgetColor(ContextCompat.getColor(fragmentActivity, R.color.colorPrimary))
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
            options.setCompressionQuality(90)

            // Reads only the image bounds, without decoding pixels, so the crop opens at the
            // source's width:height. Example: a 600x900 cover opens at ratio 600:900, which is
            // 2:3.
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(coverPath, bitmapOptions)
            val bitmapHeight = bitmapOptions.outHeight
            val bitmapWidth = bitmapOptions.outWidth

            val ucrop = UCrop.of(sourceUri, destinationUri)
            ucrop.withOptions(options)
            ucrop.withAspectRatio(bitmapWidth.toFloat(), bitmapHeight.toFloat())
            return ucrop
        }

        /** Copies the cover into the public Pictures folder and says how it went. */
        fun saveCoverToGallery(activity: Activity?, path: String?) {
            val sourceFile = File(path)

            val imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            imageDirectory.mkdirs()

            // The source file name is reused, and FileUtils.copyFile overwrites an existing file,
            // so saving the same cover again replaces the earlier copy.
            val newFileName = sourceFile.name
            val destinationFile = File(imageDirectory, newFileName)
            var success = true

            try {
                FileUtils.copyFile(sourceFile, destinationFile)
            } catch (e: IOException) {
                success = false
                e.printStackTrace()
            }

            // Tell the media scanner about the new file so that it is immediately available to the
            // user.
            MediaScannerConnection.scanFile(activity, arrayOf<String>(destinationFile.absolutePath), arrayOf<String>("image/jpeg")) { _, _ -> }

            // The outcome is reported only through a snackbar. A failed copy is otherwise just
            // logged.
            val message = if (success) "Cover saved to gallery" else "Could not save cover to gallery"
            CLZSnackBar.showSnackBar(activity, message, 0)
        }
    }

}
