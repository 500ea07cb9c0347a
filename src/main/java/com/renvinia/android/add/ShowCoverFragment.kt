/*
 * Shows one cover image loaded with Picasso from coverUrl, swapping in a placeholder when the load
 * fails, and asks its listener to close it when the image is tapped. Setting coverUrl loads at
 * once only if the image view is already bound; otherwise onResume loads it after onViewCreated
 * has bound the views.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.renvinia.R
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class ShowCoverFragment : RoboORMSherlockFragment() {

    interface ShowCoverFragmentListener {
        fun showCoverFragmentShouldClose(fragment: ShowCoverFragment)
    }

    private lateinit var rootFrameLayout: FrameLayout
    private lateinit var coverImageView: ImageView

    var showCoverFragmentListener: ShowCoverFragmentListener? = null

    /**
     * Every assignment triggers a load attempt; an empty string loads nothing.
     */
    var coverUrl: String = ""
        set(url) {
            field = url
            updateCover()
        }

    private fun updateCover() {
        // Guards against setting the URL before the view exists, when coverImageView is still
        // uninitialized.
        if (::coverImageView.isInitialized && coverUrl.isNotEmpty()) {
            Picasso.get().load(coverUrl)
                    .into(coverImageView, object : Callback {
                        override fun onSuccess() { }

                        // The placeholder replaces a failed load so the view does not stay blank.
                        override fun onError(ex: Exception) {
                            // Loading failed, load placeholder image
                            Picasso.get().load(R.drawable.cover_placeholder_large).into(coverImageView)
                        }
                    })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_show_cover, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Picks up a URL that was set before the view was created.
        updateCover()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootFrameLayout = view.findViewById(R.id.rootFrameLayout)!!
        coverImageView = view.findViewById(R.id.coverImageView)!!
        coverImageView.setOnClickListener {
            showCoverFragmentListener?.showCoverFragmentShouldClose(this@ShowCoverFragment)
        }
    }
}
