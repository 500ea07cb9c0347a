/*
 * Runs ML Kit text recognition on camera frames and searches each recognized line for a valid
 * ISBN. onImageAvailable lets in one frame at a time through a mutex and processes it on the IO
 * dispatcher. It passes each hit to the listener on the main thread. lookForIsbn reduces a line to
 * ISBN characters and tries 13-character windows before 10-character ones. When it can, it
 * attaches a box spanning the matching symbols.
 */
package com.renvinia.android.add

import android.graphics.Rect
import android.media.Image
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.camera2.CameraFragment
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.apache.commons.validator.routines.ISBNValidator
import kotlin.math.max
import kotlin.math.min

class IsbnOcrDetector(val activity: FragmentActivity) : CameraFragment.Decoder {
  companion object {
    val VALID_ISBN_CHARACTERS =
        setOf('x', 'X', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9')

    /**
     * Slides a window over the cleaned text and returns the first valid ISBN-13, or failing that
     * the first valid ISBN-10, or null. For example, "ISBN 978-0-306-40615-7" cleans to
     * "9780306406157", which validates at index 0.
     */
    private fun lookForIsbn(line: Text.Line): OcrResult? {
      // The letter o in either case is read as zero, and everything outside the ISBN set, such as
      // spaces, hyphens and other letters, is dropped.
      val lineValue = line.text.replace('o', '0', true).filter { VALID_ISBN_CHARACTERS.contains(it) }

      val validator = ISBNValidator.getInstance()

      // When the cleaned text is shorter than 13 characters the range is empty and the loop does
      // not run.
      for (i in 0..lineValue.length - 13) {
        val isbn13 = lineValue.substring(i, i + 13)
        if (validator.isValidISBN13(isbn13)) {
          val symbols = line.elements.flatMap { it.symbols }

          var isbn13Rect: Rect? = null
          try {
            // The box runs from the first symbol on the line equal to the ISBN's first character
            // to the last symbol equal to its last character. If either symbol is absent, first or
            // last throws and the box stays null.
            val firstSymbol = symbols.first { it.text == isbn13.first().toString() }
            val firstRect = firstSymbol.boundingBox

            val lastSymbol = symbols.last { it.text == isbn13.last().toString() }
            val lastRect = lastSymbol.boundingBox

            // Either symbol may have no bounding box, and then the result carries no box.
            if (firstRect != null && lastRect != null) {
              isbn13Rect = Rect(
                  firstRect.left, min(firstRect.top, lastRect.top), lastRect.right, max(firstRect.bottom, lastRect.bottom))
            }
          } catch (e: NoSuchElementException) {
            // ignore
          }

          return OcrResult(isbn13, isbn13Rect)
        }
      }

      // Reached only when no 13-character window validated.
      for (i in 0..lineValue.length - 10) {
        val isbn10 = lineValue.substring(i, i + 10)
        if (validator.isValidISBN10(isbn10)) {
          val symbols = line.elements.flatMap { it.symbols }

          var isbn10Rect: Rect? = null
          try {
            val firstSymbol = symbols.first { it.text == isbn10.first().toString() }
            val firstRect = firstSymbol.boundingBox

            val lastSymbol = symbols.last { it.text == isbn10.last().toString() }
            val lastRect = lastSymbol.boundingBox

            if (firstRect != null && lastRect != null) {
              isbn10Rect = Rect(
                  firstRect.left, min(firstRect.top, lastRect.top), lastRect.right, max(firstRect.bottom, lastRect.bottom))
            }
          } catch (e: NoSuchElementException) {
            // ignore
          }

          return OcrResult(isbn10, isbn10Rect)
        }
      }

      return null
    }
  }

  interface Listener {
    fun updateTracking(result: OcrResult)
    fun didFindIsbn(result: OcrResult)
  }

  private val recognizer: TextRecognizer =
      TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

  private val jobMutex: Mutex = Mutex()
  var listener: Listener? = null

  /**
   * Returns false without touching the frame while an earlier frame is still being recognized.
   * Returns true once it has taken ownership of the image.
   */
  override fun onImageAvailable(image: Image, rotationCompensation: Int): Boolean {
    if (!jobMutex.tryLock()) return false

    activity.lifecycleScope.launch(Dispatchers.IO) {
      try {
        val inputImage = InputImage.fromMediaImage(image, rotationCompensation)

        // Suspends on the ML Kit task instead of blocking the IO thread.
        val visionText = recognizer.process(inputImage).await()
        visionText.textBlocks.forEach { textBlock ->
          val lines = textBlock.lines
          lines.forEach { line ->
            val result = lookForIsbn(line)
            if (result != null) {
              // Callbacks run on the main thread, once per matching line, so one frame can report
              // several results.
              withContext(Dispatchers.Main) {
                listener?.didFindIsbn(result)
              }
            }
          }
        }
      } catch (e: Exception) {
        Log.e("MlkitBC", "Barcode scanning failed", e)
      } finally {
        // The image is closed and the mutex released whether recognition succeeded or threw, so
        // the next frame can be accepted.
        image.close()

        jobMutex.unlock()
      }
    }

    return true
  }
}
