/*
 * Book variant that hosts TrialFragmentBook as its trial fragment.
 */
package com.renvinia.android.iap

class TrialActivityBook : TrialActivity() {

	override val trialFragmentClass: Class<TrialFragmentBook> = TrialFragmentBook::class.java

}
