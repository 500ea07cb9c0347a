/*
 * Supplies the book-specific field list and favorites to a generic field picker that allows
 * several fields to be picked at once. On first creation, user-defined field definitions are read
 * from the database and kept in a ViewModel backed by saved state, so a recreated fragment reuses
 * them instead of reading again. They are turned into options before the base class's onCreate
 * runs. The picker lists them ahead of the fixed book fields. Favorites are stored in Prefs as
 * identifiers and matched back against that full list.
 */
package com.renvinia.android.edit

import com.renvinia.android.edit.EditMultipleActivityBooksKt.*
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.runBlocking

class PickEditFieldFragmentBooks : PickEditFieldFragment() {

	/**
	 * Keeps its only state in the SavedStateHandle rather than in plain fields, so the definitions
	 * outlive recreation of the fragment.
	 */
	class MyViewModel(handle: SavedStateHandle) : ViewModel() {
		// Stored in the SavedStateHandle under the property's name
		var definitions: List<UdfDefinitionBase> by object : ReadWriteProperty<Any, List<UdfDefinitionBase>> {
			// Returns an empty list while nothing has been stored yet.
			override fun getValue(thisRef: Any, property: KProperty<*>): List<UdfDefinitionBase> =
				handle.get<List<UdfDefinitionBase>>(property.name) ?: emptyList()

			override fun setValue(thisRef: Any, property: KProperty<*>, value: List<UdfDefinitionBase>) {
				handle[property.name] = value
			}
		}
	}

	/**
	 * Must be assigned before getFavorites or saveFavorites runs; onCreate sets it first.
	 */
	private lateinit var prefs: Prefs
	/**
	 * Rebuilt from the ViewModel's definitions on every onCreate.
	 */
	var udfOptions: List<EditMultipleOption> = emptyList()
	private val viewModel by viewModels<MyViewModel>()
	private val database = CLZApplicationBooks.instance.database

	/**
	 * There are no static or preselected entries here, so only favorites and the full list shape
	 * what the picker shows.
	 */
	override fun getStaticFavorites(): List<String> = emptyList()
	override fun getPreSelectedStaticFavorites(): List<String> = emptyList()
	override fun getPreSelectedFields(): List<EditMultipleOption> = emptyList()
	override fun isMultiSelect(): Boolean = true
	override fun getOverrideLeftIconImageResource(): Int? = null

	override fun getFavorites(): List<EditMultipleOption> {
		// Seven built-in field identifiers are passed to Prefs, and the returned identifiers are
		// used for matching.
		val favorites = prefs.getEditMultipleFavorites(setOf(
			editOptionLocation.identifier,
			editOptionCollectionStatus.identifier,
			editOptionReadHistory.identifier,
			editOptionOwner.identifier,
			editOptionStore.identifier,
			editOptionPurchaseDate.identifier,
			editOptionRating.identifier
		))

		// Filtering allPickItems keeps the picker's order and drops stored identifiers that have
		// no option. An example is a user-defined field that has since been deleted.
		return allPickItems.filterTo(mutableListOf()) { favorites.contains(it.identifier) }
	}

	/**
	 * Builds a new list on each access, with user-defined options first and then the fixed book
	 * fields.
	 */
	override val allPickItems: List<EditMultipleOption>
		get() = buildList {
			addAll(udfOptions)
			addAll(listOf(
				editOptionAuthor,
				editOptionIsbn,
				editOptionTitle,
				editOptionSortTitle,
				editOptionSubtitle,
				editOptionPublisher,
				editOptionPublicationDate,
				editOptionFormat,
				editOptionNumberOfPages,
				editOptionCountry,
				editOptionLanguage,
				editOptionGenre,
				editOptionSubject,
				editOptionPlot,
				editOptionSeries,
				editOptionIssueNumber,
				editOptionEdition,
				editOptionVolume,
				editOptionWidth,
				editOptionHeight,
				editOptionCoverPrice,
				editOptionExtras,
				editOptionNarrators,
				editOptionAudioBookLength,
				editOptionAbridged,
				editOptionLocControlNr,
				editOptionLocClassification,
				editOptionDewey,
				editOptionOriginalTitle,
				editOptionOriginalSubTitle,
				editOptionOriginalCountry,
				editOptionOriginalLanguage,
				editOptionOriginalPublisher,
				editOptionOriginalPublicationDate,
				editOptionIllustrator,
				editOptionIndex,
				editOptionCollectionStatus,
				editOptionRating,
				editOptionOwner,
				editOptionQuantity,
				editOptionLocation,
				editOptionStore,
				editOptionPurchaseDate,
                editOptionPurchasePrice,
				editOptionMyValue,
				editOptionCondition,
				editOptionTags,
				editOptionNotes,
				editOptionPrintedBy,
				editOptionPrinting,
				editOptionFirstEdition,
				editOptionPaperType,
				editOptionPhotographers,
				editOptionEditors,
				editOptionTranslators,
				editOptionFrontCover,
				editOptionBackCover,
				editOptionCoverArtist,
				editOptionForewordAuthor,
				editOptionGhostwriter,
				editOptionBoxSet,
				editOptionSignedBy,
				editOptionDustJacket,
				editOptionNumberLine,
				editOptionPublicationPlace,
				editOptionOriginalPublicationPlace,
				editOptionSpineThickness,
				editOptionWeight,
				editOptionDustJacketCondition,
				editOptionReadHistory))
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		prefs = CLZApplicationBooks.instance.prefs
		if (savedInstanceState == null) {
			// Waits for the suspending database read, and only does so on first creation. When
			// restoring, the definitions come from saved state.
			viewModel.definitions = runBlocking { database.helper.getUdfDefinitions() }
		}
		// Each option carries the definition's title and identifier plus the definition itself.
		udfOptions = viewModel.definitions.map { EditMultipleOption(it.title, it.identifier, it) }
        // Runs after udfOptions is filled, so allPickItems already holds the user-defined options
        // if the base class reads it here.
        super.onCreate(savedInstanceState)
	}

    override fun saveFavorites(favorites: Set<EditMultipleOption>) {
		// Only identifiers are stored; getFavorites maps them back to options.
		prefs.setEditMultipleFavorites(favorites.map { it.identifier }.toSet())
	}
}
