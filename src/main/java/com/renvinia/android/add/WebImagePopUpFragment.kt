/*
 * Shows an image fetched from a URL in a dimmed pop-up dialog, scaled to fit within 90% of the
 * activity window. onAttach sets the size limits, onViewCreated binds the views and shows the
 * loading panel, and the first onResume starts one OkHttp download for imageUrlString. The
 * download callback runs off the main thread, so every view change and toast is posted back to a
 * view. A decoded image resizes the image view and swaps the loading panel for the image panel,
 * while any failure shows a toast and dismisses the dialog. Tapping the parent layout also
 * dismisses it.
 */
package com.renvinia.android.add

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.viewmodel.CreationExtras

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.fragment.PopUpDialogFragment
import com.renvinia.android.view.MaxWidthFrameLayout

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class WebImagePopUpFragment : PopUpDialogFragment() {
    /**
     * Must be set before the fragment resumes; a null or empty value makes onResume show an error
     * toast and dismiss without sending a request.
     */
    var imageUrlString: String? = null
    /**
     * Pixel bounds for the displayed image, set in onAttach to 90% of the window's decor view
     * size; they stay 0 if the fragment attaches without an activity.
     */
    var maxWidth = 0
    var maxHeight = 0
    private val okHttpClient = OkHttpClient()
    private lateinit var parentFrameLayout: MaxWidthFrameLayout
    private lateinit var imageView: ImageView
    private lateinit var loadingFrameLayout: FrameLayout
    private lateinit var imageFrameLayout: FrameLayout
    /**
     * Stops a second download from starting when onResume runs again, for example after the app
     * returns from the background.
     */
    var imageStartedLoading = false

    override val defaultViewModelCreationExtras: CreationExtras get() {
        return super.defaultViewModelCreationExtras
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity ?: return
        val windowWidth = activity.window.decorView.width
        // For a decor view 1080 pixels wide, maxWidth becomes 972.
        maxWidth = (0.9 * windowWidth).toInt()
        val windowHeight = activity.window.decorView.height
        maxHeight = (0.9 * windowHeight).toInt()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        setDimAmount(0.4f)
        return inflater.inflate(R.layout.webimagepopup, group, false)
    }

    override fun onResume() {
        super.onResume()
        if (imageStartedLoading) {
            return
        }
        imageStartedLoading = true
        if (imageUrlString.isNullOrEmpty()) {
            Toast.makeText(context, "Error: empty image url", Toast.LENGTH_LONG).show()
            dismiss()
            return
        }
        val request = Request.Builder().url(imageUrlString!!).build()
        val call = okHttpClient.newCall(request)
        // The callback runs on an OkHttp worker thread, which is why UI updates go through post.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                view?.post { Toast.makeText(context, "Error loading image", Toast.LENGTH_LONG).show() }
                dismiss()
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val bytes = try { response.body?.bytes() } catch (e: IOException) { e.printStackTrace(); null }
                    if (bytes != null) {
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        if (bitmap != null) {
                            // Posting to imageView runs the sizing and the view swap on the main
                            // thread.
                            imageView.post(Runnable {
                                val width = bitmap.width
                                val height = bitmap.height
                                val convertedWidth = CLZUtils.convertDpToPixel(width.toFloat()).toInt()
                                val convertedHeight = CLZUtils.convertDpToPixel(height.toFloat()).toInt()
                                var correctedWidth = convertedWidth
                                var correctedHeight = convertedHeight
                                // Scales down in two passes that keep the aspect ratio: first to
                                // fit the width, then to fit the height. With maxWidth 900 and
                                // maxHeight 1600, an 1800x1200 result becomes 900x600 here and
                                // passes the height check unchanged.
                                if (convertedWidth > maxWidth) {
                                    correctedWidth = maxWidth
                                    correctedHeight = (convertedHeight.toDouble() / (convertedWidth.toDouble() / maxWidth.toDouble())).toInt()
                                }
                                // With maxWidth 900 and maxHeight 1600, an 800x3200 result skips
                                // the width pass and becomes 400x1600 here.
                                if (correctedHeight > maxHeight) {
                                    correctedWidth = (correctedWidth.toDouble() / (correctedHeight.toDouble() / maxHeight.toDouble())).toInt()
                                    correctedHeight = maxHeight
                                }
                                val layoutParams = FrameLayout.LayoutParams(correctedWidth, correctedHeight)
                                imageView.layoutParams = layoutParams
                                imageView.setImageBitmap(bitmap)
                                loadingFrameLayout.visibility = View.GONE
                                imageFrameLayout.visibility = View.VISIBLE
                                parentFrameLayout.invalidate()
                            })
                        } else {
                            view?.post { Toast.makeText(context, "Error: unable to decode image", Toast.LENGTH_LONG).show() }
                            dismiss()
                        }
                    } else {
                        view?.post { Toast.makeText(context, "Error no data received", Toast.LENGTH_LONG).show() }
                        dismiss()
                    }
                } else {
                    view?.post { Toast.makeText(context, "Unable to load image: Error code: " + response.code, Toast.LENGTH_LONG).show() }
                    dismiss()
                }
                // Closing the response releases its body and connection on every path, including
                // after the success branch has posted its work.
                response.close()
            }
        })
    }

    fun setDialogPosition() {}
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        parentFrameLayout = view.findViewById(R.id.parentFrameLayout)!!
        imageView = view.findViewById(R.id.imageView)!!
        loadingFrameLayout = view.findViewById(R.id.loadingFrameLayout)!!
        imageFrameLayout = view.findViewById(R.id.imageFrameLayout)!!
        // Starts in the loading state; the download callback hides this panel and shows the image
        // panel only after a successful decode.
        loadingFrameLayout.visibility = View.VISIBLE
        imageFrameLayout.visibility = View.GONE
        parentFrameLayout.setOnClickListener { dismiss() }
    }
}
