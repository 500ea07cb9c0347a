/*
 * Dialog fragment that creates a new sub-collection or renames an existing one, leaving storage to
 * subclasses. onCreateDialog inflates the subclass layout, sets the toolbar title and text field
 * according to whether existingSubCollection was set, and builds an AlertDialog. onResume then
 * routes the Done button, like the keyboard's Done action, to tryToSaveChanges. That method checks
 * the trimmed title against getSubCollections, writes through insertNewSubCollection and save,
 * notifies the listener and dismisses only on success. setExistingSubCollection must be called
 * before the dialog is created for rename mode to take effect.
 */
package com.renvinia.android.managecollections

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment

abstract class NewOrRenameCollectionFragment : RoboORMSherlockDialogFragment() {

    private var listener: NewOrRenameCollectionFragment.Listener? = null
    private var existingSubCollection: SubCollectionBase? = null

    private lateinit var inputMethodManager: InputMethodManager

    /**
     * Guards the focus listener so that later focus changes, for example after an error dialog
     * closes, do not move the cursor or show the keyboard again.
     */
    private var didPopUpKeyboard: Boolean = false

    private lateinit var toolbar: Toolbar
    private lateinit var editText: EditText

    private lateinit var myDialog: AlertDialog

    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: NewOrRenameCollectionFragment.Listener?) {
        this.listener = listener
    }

    fun getExistingSubCollection(): SubCollectionBase? {
        return existingSubCollection
    }

    fun setExistingSubCollection(existingSubCollection: SubCollectionBase?) {
        this.existingSubCollection = existingSubCollection
    }

    /**
     * Trimmed, so a title of only spaces counts as empty, and " Books " matches an existing
     * "Books"; the comparison is exact and case-sensitive.
     */
    private val enteredTitle: String
        get() = editText.text.toString().trim()

    private fun showAlreadyExistsDialog() {
        val dialogFragment = ThreeButtonDialogFragment.newInstance("Error", "A collection named '" + enteredTitle + "' already exists")
        dialogFragment.show(childFragmentManager)
    }

    private fun showEmptyTitleDialog() {
        val dialogFragment = ThreeButtonDialogFragment.newInstance("Error", "Please enter a title for the collection")
        dialogFragment.show(childFragmentManager)
    }

    private fun tryToSaveChanges() {
        val subCollection = existingSubCollection
        val subCollections = getSubCollections()
        // This also matches the sub-collection being renamed; the rename branch excuses that case
        // through noChanges, so saving "Books" unchanged as "Books" is allowed.
        val existsForOtherThanThisOne = subCollections.find { c -> c.getDisplayName() == enteredTitle } != null

        if (subCollection != null) {
            val noChanges = enteredTitle == subCollection.getDisplayName()
            // The empty check comes first, so an empty title always shows the empty-title error
            // and never the duplicate error.
            if (enteredTitle.length == 0) {
                showEmptyTitleDialog()
                return
            } else if (!noChanges && existsForOtherThanThisOne) {
                showAlreadyExistsDialog()
                return
            }

            // This runs even when the title is unchanged, so an unchanged rename still saves,
            // notifies the listener and dismisses.
            subCollection.setDisplayName(enteredTitle)

            save(subCollection)

            listener?.newOrRenameCollectionsFragmentDidSaveChanges(this, subCollection)

            dismiss()
        } else {
            if (enteredTitle.length == 0) {
                showEmptyTitleDialog()
                return
            } else if (existsForOtherThanThisOne) {
                showAlreadyExistsDialog()
                return
            }


            // Taken before the insert, so with 3 existing sub-collections the new one gets rank 3.
            val rank = subCollections.size
            // The row is inserted before its name, hash and rank are set, so the later save call
            // is what persists them.
            val newSubCollection = insertNewSubCollection()
            newSubCollection.setDisplayName(enteredTitle)
            newSubCollection.setHash(CLZStringUtils.getNewConnectHash())
            newSubCollection.setSortRank(rank)

            save(newSubCollection)

            listener?.newOrRenameCollectionsFragmentDidSaveChanges(this, newSubCollection)

            dismiss()
        }
    }

    abstract val layoutResourceId: Int

    open fun layoutInflated(contentView: View) {}

    abstract fun getSubCollections(): List<SubCollectionBase>

    abstract fun insertNewSubCollection(): SubCollectionBase

    abstract fun save(subCollection: SubCollectionBase)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fetched before super.onCreate so it is ready when the focus listener shows the keyboard.
        inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = LayoutInflater.from(context).inflate(this.layoutResourceId, null) as ViewGroup
        // Show the keyboard the first time the dialog window gains focus
        contentView.getViewTreeObserver().addOnWindowFocusChangeListener { hasFocus ->
            if (hasFocus && !didPopUpKeyboard) {
                didPopUpKeyboard = true

                editText.requestFocus()
                editText.setSelection(editText.length())
                inputMethodManager.showSoftInput(editText, 0)
            }
        }
        // The subclass hook runs before the lookups below; the layout must contain views with the
        // ids toolbar and editText, or the !! throws.
        layoutInflated(contentView)

        toolbar = contentView.findViewById(R.id.toolbar)!!
        editText = contentView.findViewById(R.id.editText)!!

        editText.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId and EditorInfo.IME_MASK_ACTION == EditorInfo.IME_ACTION_DONE) {
                tryToSaveChanges()
                return@setOnEditorActionListener true
            }
            false
        }

        val subCollection = existingSubCollection
        if (subCollection == null) {
            toolbar.setTitle("Add Collection")
        } else {
            toolbar.setTitle("Rename Collection")
            editText.setText(subCollection.getDisplayName())
        }

        val alertDialogBuilder = AlertDialog.Builder(requireContext())

        alertDialogBuilder.setView(contentView)

        // The empty listener only makes the button appear; onResume replaces its click handling,
        // so the dialog stays open when validation fails.
        alertDialogBuilder.setPositiveButton("Done", { dialogInterface, i -> })
        alertDialogBuilder.setNeutralButton(null, { dialogInterface, i -> })

        myDialog = alertDialogBuilder.create()
        // The built-in title is removed because the toolbar in the layout shows the title.
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return myDialog
    }

    override fun onResume() {
        super.onResume()

        // getButton returns the button only once the dialog has been shown, which is why this runs
        // in onResume; the ?. call skips it if the result is null.
        val positiveButton = myDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton?.setOnClickListener { tryToSaveChanges() }
    }

    /**
     * Called only after a successful save, with either the newly inserted or the renamed
     * sub-collection.
     */
    interface Listener {
        fun newOrRenameCollectionsFragmentDidSaveChanges(addCollectionFragmentBook: NewOrRenameCollectionFragment,
                                                         newSubCollection: SubCollectionBase)
    }
}
