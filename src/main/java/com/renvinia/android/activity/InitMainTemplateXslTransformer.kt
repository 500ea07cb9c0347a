/*
 * Initializes the main-template XSL transformer held by the application singleton.
 */
package com.renvinia.android.activity

import com.renvinia.android.CLZApplication

suspend fun MainLayoutActivity.initMainTemplateXslTransformer() {
	CLZApplication.getInstance().mainTemplateXSLTransformer.initTransformer()
}
