/*
 * Lets a caller pick one currency from a list it supplies and get the choice back.
 * Contract.createIntent packs the list into an intent extra; on first creation onCreate copies it
 * into MyViewModel, whose SavedStateHandle keeps it across recreation. The adapter reads that list
 * for every row, and tapping a row sets the chosen currency as the RESULT_OK result and finishes.
 * Contract.parseResult reads the same extra key back, so both sides rely on the companion's keys
 * staying in sync.
 */
package com.renvinia.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.databinding.CurrencyPickerActivityBinding
import com.renvinia.databinding.CurrencyPickerActivityCellBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CurrencyPickerActivity : RoboORMSherlockActivity() {

    class ActivityInput(val currencies: List<CLZCurrency>)

    class ActivityOutput(val chosenCurrency: CLZCurrency?)

    /**
     * createIntent puts the list in as a Parcelable array, so CLZCurrency must be Parcelable for
     * this to compile.
     */
    class Contract : ActivityResultContract<ActivityInput, ActivityOutput>() {

        override fun createIntent(context: Context, input: ActivityInput): Intent {
            val intent = Intent(context, CurrencyPickerActivity::class.java)
            intent.putExtra(INPUT_CURRENCIES, input.currencies.toTypedArray<Parcelable>())
            return intent
        }

        /**
         * resultCode is not checked: a cancelled result carries no intent, and a missing intent or
         * extra gives chosenCurrency == null, which the caller must treat as no choice.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): ActivityOutput {
            return ActivityOutput(intent?.getParcelableExtra(RESULT_CURRENCY))
        }

    }

    class MyViewHolder(val binding: CurrencyPickerActivityCellBinding): RecyclerView.ViewHolder(binding.root)

    class MyViewModel(handle: SavedStateHandle) : ViewModel() {

        // Backed by the SavedStateHandle so the list survives process death
        var currencies: List<CLZCurrency> by object : ReadWriteProperty<Any, List<CLZCurrency>> {
            override fun getValue(thisRef: Any, property: KProperty<*>): List<CLZCurrency> {
                return handle.get<List<CLZCurrency>>(property.name) ?: emptyList()
            }

            override fun setValue(thisRef: Any, property: KProperty<*>, value: List<CLZCurrency>) {
                handle[property.name] = value
            }
        }

    }

    private lateinit var binding: CurrencyPickerActivityBinding
    val viewModel: MyViewModel by viewModels()
    /**
     * The adapter never calls notify methods, so the list has to be in the view model before the
     * adapter is attached, as onCreate does.
     */
    private val adapter = object : RecyclerView.Adapter<MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(CurrencyPickerActivityCellBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int {
            return viewModel.currencies.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val currency = viewModel.currencies[position]
            holder.binding.textView.text = currency.displayName
            // Each bind replaces the click listener, so a recycled row always reports the currency
            // it currently shows.
            holder.itemView.setOnClickListener {
                val result = Intent()
                result.putExtra(RESULT_CURRENCY, currency)
                setResult(RESULT_OK, result)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CurrencyPickerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // After recreation the saved handle already holds the list, so it is only copied from the
        // intent on first creation.
        if (savedInstanceState == null) {
            // A missing extra gives an empty list, and each element is cast back from Parcelable.
            val options = intent.getParcelableArrayExtra(INPUT_CURRENCIES)?.asList()?.map { it as CLZCurrency } ?: emptyList()
            viewModel.currencies = options
        }

        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Pick Currency"

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(DividerItemDecoration(this, 1, 2))

        // The root takes the top system-bar inset and the list takes the bottom one, each added to
        // initialPadding, so every inset pass starts from the same base instead of stacking.
        binding.root.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(top = initialPadding.top + systemBars.top)
        }

        binding.recyclerView.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = initialPadding.bottom + systemBars.bottom)
        }
    }

    /**
     * Up finishes without setResult, so the caller sees a null chosen currency.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {

        private const val INPUT_CURRENCIES = "INPUT_CURRENCIES"
        private const val RESULT_CURRENCY = "RESULT_CURRENCY"

    }

}
