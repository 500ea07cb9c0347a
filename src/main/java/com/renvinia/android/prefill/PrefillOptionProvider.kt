/*
 * Builds and caches a combined list of prefill options: the subclass's own options first, then one
 * option per user-defined field definition read from the database. The list is built on first read
 * of allPrefillOptions and kept until notifyUdfDefinitionsChanged clears it, so that call is
 * needed before definition changes show up. getPrefillOptionsForIds resolves stored identifiers
 * against this cached list.
 */
package com.renvinia.android.prefill

import com.renvinia.android.add.PrefillOption
import com.renvinia.android.add.standardViewMargins
import com.renvinia.android.database.Database
import com.renvinia.android.udf.UdfControlType
import kotlinx.coroutines.runBlocking

abstract class PrefillOptionProvider(val database: Database) {
    /**
     * Null means the list has not been built yet or was cleared. The getter rebuilds it on the
     * next read.
     */
    private var _allPrefillOptions: List<PrefillOption>? = null
    val allPrefillOptions: List<PrefillOption>
        get() {
            if (_allPrefillOptions == null) {
                // runBlocking blocks the calling thread until the definitions are read and the
                // list is assigned.
                runBlocking {
                    val udfOptions = mutableListOf<PrefillOption>()
                    for (udfDefinition in database.helper.getUdfDefinitions()) {
                        // Control types fall into two groups that differ only in the fourth
                        // argument, 58 versus -2. Any type not listed throws Error, which aborts
                        // the whole build before the assignment below, so the cache stays null.
                        when (udfDefinition.controlType) {
                            UdfControlType.BOOLEAN,
                            UdfControlType.BUTTONGROUP,
                            UdfControlType.CURRENCY,
                            UdfControlType.DATE,
                            UdfControlType.PERCENTAGE,
                            UdfControlType.SIZE_MM,
                            UdfControlType.SIZE_CM,
                            UdfControlType.SIZE_IN,
                            UdfControlType.TIME,
                            UdfControlType.WEIGHT_G,
                            UdfControlType.WEIGHT_KG,
                            UdfControlType.WEIGHT_OZ,
                            UdfControlType.WEIGHT_LB -> {
                                udfOptions.add(
                                    PrefillOption(
                                        "${udfDefinition.name}",
                                        udfDefinition.identifier,
                                        true,
                                        58,
                                        standardViewMargins,
                                        udfDefinition
                                    )
                                )
                            }
                            UdfControlType.CHECKLIST,
                            UdfControlType.COMBOBOX,
                            UdfControlType.DECIMAL,
                            UdfControlType.NUMBER,
                            UdfControlType.NAMELIST,
                            UdfControlType.PERSONLIST,
                            UdfControlType.SELECT,
                            UdfControlType.TAGLIST,
                            UdfControlType.TEXT,
                            UdfControlType.TEXTAREA -> {
                                udfOptions.add(
                                    PrefillOption(
                                        "${udfDefinition.name}",
                                        udfDefinition.identifier,
                                        true,
                                        -2,
                                        standardViewMargins,
                                        udfDefinition
                                    )
                                )
                            }
                            else -> throw Error("Unknown control type ${udfDefinition.controlType}")
                        }
                    }

                    // Subclass options come before field options, which sets the order of
                    // allPrefillOptions and which option wins on duplicate identifiers in the
                    // lookup below.
                    val prefillOptions = mutableListOf<PrefillOption>()
                    prefillOptions.addAll(getPrefillOptions())
                    prefillOptions.addAll(udfOptions)
                    _allPrefillOptions = prefillOptions
                }
            }

            return _allPrefillOptions!!
        }

    /**
     * Called once per rebuild, inside runBlocking.
     */
    abstract fun getPrefillOptions(): List<PrefillOption>
    abstract fun getDefaultFavorites(): List<PrefillOption>

    fun getPrefillOptionsForIds(identifiers: List<String>): List<PrefillOption> {
        // associateBy keeps the last option for a duplicate identifier, so a field option with the
        // same id as a subclass option wins. Unknown ids are dropped and the output follows the
        // input order: for example, [b, x, a] with x unknown gives the options for b and a.
        val map = allPrefillOptions.associateBy(PrefillOption::identifier)
        return identifiers
                .mapNotNull { map[it] }
    }

    fun notifyUdfDefinitionsChanged() {
        // This only clears the cache. The next read of allPrefillOptions queries the database
        // again.
        _allPrefillOptions = null
    }
}
