/*
 * Lets the user name a custom field and saves it. The caller starts it through Contract, which
 * puts the type and any existing definition into the intent. onCreate reads them back, and for a
 * new currency field adds the currency page. save checks the name and the page's input, then
 * renames or creates the definition on the IO dispatcher. It hands the saved definition back in
 * the result intent and finishes.
 */
package com.renvinia.android.manageudf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.database.Database
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Names a custom field. With no definition in its input it creates a field of the given type;
 * with one it renames that field. The saved definition is handed back as the result.
 */
abstract class UdfActivity : RoboORMSherlockActivity() {

    /**
     * udfActivityClass is the concrete subclass to start. The definition provider is made from the
     * application's own prefs and providers, so it is not carried in the intent.
     */
    data class ActivityInput(
        val udfActivityClass: Class<out UdfActivity>,
        val udfType: UdfType?,
        val udfDefinition: UdfDefinitionBase?,
        val udfDefinitionProvider: UdfDefinitionProvider,
    )

    /**
     * The definition is null when nothing was saved.
     */
    data class ActivityOutput(
        val newUdfDefinition: UdfDefinitionBase?,
    )

    class Contract : ActivityResultContract<ActivityInput, ActivityOutput>() {

        override fun createIntent(context: Context, input: ActivityInput): Intent {
            val intent = Intent(context, input.udfActivityClass)
            // Either extra may be null: a new field has no definition, and an edit may have no
            // matching type.
            intent.putExtra(INPUT_UDF_TYPE, input.udfType)
            intent.putExtra(INPUT_UDF_DEFINITION, input.udfDefinition)
            return intent
        }

        // A cancel sets no result intent, so the definition comes back null.
        override fun parseResult(resultCode: Int, intent: Intent?): ActivityOutput =
            ActivityOutput(
                newUdfDefinition = intent?.getSerializableExtra(RESULT_UDF_DEFINITION) as UdfDefinitionBase?,
            )

    }

    private lateinit var database: Database
    private lateinit var udfDefinitionProvider: UdfDefinitionProvider
    private var udfType: UdfType? = null
    private var udfDefinition: UdfDefinitionBase? = null
    private lateinit var nameEditText: EditText
    /** The kind's own page, for the kinds that have one (currency). */
    private var udfFragment: UdfFragment? = null
    /**
     * Stays set once a save starts, so a second tap on Save does nothing while the first is still
     * running.
     */
    private var isSaving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        CLZApplication.getInstance().apply {
            this@UdfActivity.database = database
            this@UdfActivity.udfDefinitionProvider = UdfDefinitionProvider(
                prefs = prefs,
                sortOptionProvider = sortOptionProvider,
                folderProvider = folderProvider,
            )
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_udf)

        udfType = intent.getSerializableExtra(INPUT_UDF_TYPE) as UdfType?
        udfDefinition = intent.getSerializableExtra(INPUT_UDF_DEFINITION) as UdfDefinitionBase?

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = if (udfDefinition == null) "New Custom Field" else "Edit Custom Field"

        nameEditText = findViewById(R.id.nameEditText)!!
        // The saved text is restored by the view itself after recreation.
        if (savedInstanceState == null) {
            nameEditText.setText(udfDefinition?.name ?: "")
            if (udfDefinition == null && udfType == UdfType.CURRENCY) {
                // commitNow makes the fragment findable right away in the lookup below.
                supportFragmentManager.beginTransaction().add(R.id.udfFragmentContainer, CurrencyUdfFragment()).commitNow()
            }
        }
        // After recreation the restored page is found here too; for other kinds, and for an edit,
        // this is null.
        udfFragment = supportFragmentManager.findFragmentById(R.id.udfFragmentContainer) as UdfFragment?
        nameEditText.doAfterTextChanged { udfFragment?.fieldNameDidChange(it.toString()) }

        findViewById<android.view.View>(R.id.coordinatorLayout)!!.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            v.updatePadding(top = initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_ITEM_SAVE, Menu.NONE, "Save")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            MENU_ITEM_SAVE -> {
                save()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        // The name is trimmed, so a name of only spaces counts as empty and shows the field error.
        val name = nameEditText.text.toString().trim()
        if (name.isEmpty()) {
            nameEditText.error = "Please enter a name"
            return
        }
        // A message from the kind's page blocks saving and is shown as a toast.
        udfFragment?.inputErrorMessage?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            return
        }
        val existingUdfDefinition = udfDefinition
        val udfType = udfType
        if (isSaving) return
        isSaving = true
        lifecycleScope.launch {
            // The database work runs on the IO dispatcher, and the result is delivered back on the
            // main thread.
            val savedUdfDefinition = withContext(Dispatchers.IO) {
                if (existingUdfDefinition != null) {
                    udfDefinitionProvider.renameUdfDefinition(database, existingUdfDefinition, name)
                    // A rename returns the same definition object it was given.
                    existingUdfDefinition
                } else {
                    // A new field needs its type; without one nothing is created.
                    udfType?.let { udfDefinitionProvider.addNewUdfDefinition(database, it, name, udfFragment) }
                }
            }
            val result = Intent()
            // When no type was given for a new field, this is null and the caller sees no new
            // definition.
            result.putExtra(RESULT_UDF_DEFINITION, savedUdfDefinition)
            setResult(RESULT_OK, result)
            finish()
        }
    }

    /**
     * The intent keys are private, so only Contract writes and reads them.
     */
    companion object {
        private const val INPUT_UDF_TYPE = "INPUT_UDF_TYPE"
        private const val INPUT_UDF_DEFINITION = "INPUT_UDF_DEFINITION"
        private const val RESULT_UDF_DEFINITION = "RESULT_UDF_DEFINITION"
        private const val MENU_ITEM_SAVE = 1
    }

}
