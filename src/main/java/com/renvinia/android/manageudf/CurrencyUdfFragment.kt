/*
 * Lets the user pick a currency and a Number or Decimal storage type for a user-defined field,
 * with a preview of how a value would look. The chosen currency lives in a view model backed by a
 * SavedStateHandle, so it outlives the view, and onViewCreated rebuilds the currency field and
 * preview suffixes from it. Picking goes through an activity result launcher registered in
 * onCreate, and its result updates the view model and the fields. The storage chip group decides
 * which preview is shown and what getStorageType returns, and getInputErrorMessage reports an
 * error until a currency is chosen.
 */
package com.renvinia.android.manageudf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.renvinia.android.CLZApplication
import com.renvinia.android.CurrencyPickerActivity
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.CLZCurrency
import com.renvinia.databinding.CurrencyUdfFragmentBinding
import java.math.BigDecimal

class CurrencyUdfFragment : UdfFragment() {

    class MyViewModel(handle: SavedStateHandle) : ViewModel() {
        /**
         * Held in the saved state handle with null as its start value.
         */
        var currency by handle.registerSerializable<CLZCurrency?>(null)
    }

    private var _binding: CurrencyUdfFragmentBinding? = null

    private val binding: CurrencyUdfFragmentBinding
        get() = _binding!!

    private val currencyManager = CLZApplication.getInstance().currencyManager

    private val viewModel: MyViewModel by viewModels()

    private lateinit var currencyPickerActivityLauncher: ActivityResultLauncher<CurrencyPickerActivity.ActivityInput>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because a result launcher must be registered before the fragment
        // is started.
        currencyPickerActivityLauncher = registerForActivityResult(CurrencyPickerActivity.Contract()) {
            // A null chosen currency leaves the current choice and fields as they are.
            if (it.chosenCurrency != null) {
                viewModel.currency = it.chosenCurrency
                binding.editCurrencyField.value = it.chosenCurrency?.currencyCode ?: ""
                binding.editDecimalField.suffixString = it.chosenCurrency?.symbol ?: ""
                binding.editNumericalFieldField.suffixString = it.chosenCurrency?.symbol ?: ""
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        _binding = CurrencyUdfFragmentBinding.inflate(inflater, container, false)
        return binding.root_2
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Filled from the view model, so a recreated view shows the earlier choice; with no
        // currency, the suffixes and code are empty.
        binding.editNumericalFieldField.suffixString = viewModel.currency?.symbol ?: ""
        binding.editDecimalField.suffixString = viewModel.currency?.symbol ?: ""
        binding.editCurrencyField.value = viewModel.currency?.currencyCode ?: ""
        binding.editCurrencyField.setTitle("Currency")
        binding.editCurrencyField.listener = object : EditLookUpItem.LookUpItemFieldListener {
            override fun onLookUpItemFieldClicked(item: EditLookUpItem) {
                currencyPickerActivityLauncher.launch(CurrencyPickerActivity.ActivityInput(currencyManager.currencyList))
            }
        }
        // Clearing the text drops the chosen currency; a non-empty value never sets one, since
        // only the picker result does.
        binding.editCurrencyField.setOnValueChangedListener {
            if (binding.editCurrencyField.value.isNullOrEmpty()) {
                viewModel.currency = null
            }
        }

        // The preview fields are display-only
        binding.editNumericalFieldField.binding.editText.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isCursorVisible = false
        }
        binding.editDecimalField.binding.editText.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isCursorVisible = false
        }

        binding.chipGroup.setTitle("Storage Type")
        binding.chipGroup.setOptions(NumberDecimalOptions.OPTIONS)

        // Fixed sample values for the preview: 13, and 1337 moved two places left, which is 13.37.
        binding.editNumericalFieldField.value = 13
        binding.editDecimalField.value = BigDecimal.valueOf(1337).movePointLeft(2)

        binding.chipGroup.setOnValueChangedListener {
            updatePreviewVisibility()
        }
        // Called once here so the preview matches the chip choice that is current when the view is
        // built, before any change.
        updatePreviewVisibility()
    }

    private fun updatePreviewVisibility() {
        when {
            // These strings must equal the option strings in NumberDecimalOptions.OPTIONS; any
            // other value, including no choice, hides the whole preview.
            binding.chipGroup.value == "Number" -> {
                binding.previewContainer.visibility = View.VISIBLE
                binding.editNumericalFieldField.visibility = View.VISIBLE
                binding.editDecimalField.visibility = View.GONE
            }
            binding.chipGroup.value == "Decimal" -> {
                binding.previewContainer.visibility = View.VISIBLE
                binding.editNumericalFieldField.visibility = View.GONE
                binding.editDecimalField.visibility = View.VISIBLE
            }
            else -> {
                binding.previewContainer.visibility = View.GONE
            }
        }
    }

    public override fun getInputErrorMessage(): String? {
            if (viewModel.currency == null) {
                return "Please choose a currency"
            }
            return null
        }

    override  fun fieldNameDidChange(fieldName: String) {
        // The field name becomes the title of both preview fields.
        binding.editDecimalField.title = fieldName
        binding.editNumericalFieldField.title = fieldName
    }

    public override fun getControlType(): UdfControlType =
        UdfControlType.CURRENCY

    /**
     * The currency code serves as the display type; null while no currency is chosen.
     */
    override fun getDisplayType(): String? =
        viewModel.currency?.currencyCode

    override fun getStorageType(): UdfStorageType? {
            // Null when no storage chip is checked.
            return when (binding.chipGroup.value) {
                "Number" -> UdfStorageType.NUMBER
                "Decimal" -> UdfStorageType.DECIMAL
                else -> null
            }
        }

}
