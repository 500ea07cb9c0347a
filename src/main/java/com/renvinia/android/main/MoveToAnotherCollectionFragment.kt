/*
 * Shows a dialog that lists collections and moves the given collectibles into the one the user
 * picks. The caller sets collectibles before the view is created, because onCreateView reads its
 * size for the heading and loads collections from the subclass's getCollections(). The row adapter
 * gets this fragment, and a chosen row ends in moveToCollection. That method writes through the
 * database helper and dismisses the dialog. Dismissal then hands the optional suspend listener to
 * the activity's scope.
 */
package com.renvinia.android.main

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.databinding.FragmentCollectionMoveToAnotherBinding
import gnu.trove.list.array.TIntArrayList
import kotlinx.coroutines.launch

/**
 * Lists the collections, each with its item count; a tap moves the given collectibles into that
 * collection and closes the dialog. The source collection is marked.
 */
abstract class MoveToAnotherCollectionFragment : DialogFragment() {

    /**
     * Comes from the application instance; open so a subclass can supply another database.
     */
    open val database: Database = CLZApplication.instance.database

    var sourceCollectionHash: String? = null
    /**
     * Must be set before onCreateView runs; if it is left empty, the heading reads "Move 0 item(s)
     * to:".
     */
    var collectibles: List<PartialResult> = emptyList()
    /**
     * The getter is renamed because the default getCollections() getter would clash on the JVM
     * with the abstract getCollections() function below.
     */
    @get:JvmName("getLoadedCollections")
    var collections: List<SubCollectionBase?>? = null
        private set

    private var onDismissListener: (suspend () -> Unit)? = null

    abstract fun getCollectionIconResIdForCollection(collection: SubCollectionBase): Int
    abstract fun getCollections(): List<SubCollectionBase?>?

    /** Runs on the activity's scope after the dialog is gone. */
    fun setOnDismissListener(listener: suspend () -> Unit) {
        onDismissListener = listener
    }

    /**
     * The non-null assertions fail at once if the row layout lacks any of these ids.
     */
    inner class MyViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iconView)!!
        val textView: TextView = view.findViewById(R.id.textView)!!
        val countTextView: TextView = view.findViewById(R.id.countTextView)!!
        val collectionIconImageView: ImageView = view.findViewById(R.id.collectionIconImageView)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCollectionMoveToAnotherBinding.inflate(inflater, container, false)
        binding.toolbar.title = "Move to collection"
        binding.text1.text = "Move ${collectibles.size} item(s) to:"
        // Loaded before the adapter is created, so the adapter finds the list already in place.
        collections = getCollections()
        binding.recyclerview.layoutManager = LinearLayoutManager(inflater.context)
        binding.recyclerview.adapter = MoveToAnotherCollectionFragmentAdapter(this)
        return binding.root
    }

    fun moveToCollection(collection: SubCollectionBase) {
        // Sized to the collectible count; the ids keep the order of collectibles.
        val ids = TIntArrayList(collectibles.size)
        collectibles.forEach { ids.add(it.id) }
        database.helper.moveToCollection(ids, collection)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val listener = onDismissListener ?: return
        // Launched on the activity's scope so it can still run after this fragment is gone; with
        // no activity attached, the listener is skipped.
        activity?.lifecycleScope?.launch { listener() }
    }
}
