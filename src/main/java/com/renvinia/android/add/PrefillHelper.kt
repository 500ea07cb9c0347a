/*
 * Turns the stored favorite prefill identifiers into PrefillOption objects, giving the identifiers
 * of defaultFavorites to prefs as the fallback list.
 */
package com.renvinia.android.add

import com.renvinia.android.util.Prefs

class PrefillHelper {
    companion object {
        fun getFavoriteEditFieldsFromPrefs(prefs: Prefs): List<PrefillOption> {
            val defaultFavoriteStrings: ArrayList<String> = defaultFavorites.mapTo(ArrayList()) { favorite -> favorite.identifier }
            val favoriteSelectedStrings = prefs.getCustomPrefillFieldFavorites(defaultFavoriteStrings)
            val favoriteSelected: MutableList<PrefillOption> = ArrayList()

            for (favoriteString in favoriteSelectedStrings) {
                // The saved order is kept. Identifiers with no match in allOptions are skipped,
                // and repeated identifiers produce repeated entries.
                val favorite = allOptions.find { favoriteString == it.identifier }
                if (favorite != null) {
                    favoriteSelected.add(favorite)
                }
            }

            return favoriteSelected
        }
    }
}
