package com.renvinia.android.manageudf

/**
 * The custom-field screen opened on an existing definition from the manage list; the definition
 * in its input is renamed rather than a new one created.
 */
abstract class EditUdfActivity : UdfActivity()
