/*
 * Runs post-processing, saves pending edits and the result, then closes.
 */
package com.renvinia.android.edit

suspend fun EditActivity.saveUnsavedEditsAndFinish() {
    performAsyncPostProcessing()
    viewModel.hasSavedChanges = true
    saveCurrentEdits()
    saveActivityResult()
    finish()
}
