package com.renvinia.android.util

import com.renvinia.R
import com.renvinia.android.CLZApplication

/**
 * The transformer of the preview shown before adding: the same as the main one, with the
 * preview's own bundle and folder.
 */
class PreviewTemplateXSLTransformer : MainTemplateXSLTransformer(
    CLZApplication.instance.prefs,
    CLZApplication.instance.appConstants,
    CLZApplication.instance.filePathHelper
) {
    override val templatesPath: String
        get() = filePathHelper.previewTemplatesPath

    override val templatesBundleResId: Int
        get() = R.raw.templates_preview
}
