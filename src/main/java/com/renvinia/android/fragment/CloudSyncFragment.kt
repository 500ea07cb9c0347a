/*
 * Runs the cloud sync screen. It binds to the CloudSyncService subclass named by the concrete
 * subclass, fetches the sync state, and compares it with local counters and preferences to decide
 * which dialog or sync-button action to offer. It then mirrors the service's progress callbacks
 * into counters, a scrolling log and progress bars. Control runs from the bind in
 * onActivityCreated to onServiceConnected, which launches tryAndGetSyncState; didDoSyncState turns
 * the result into a button action, pressing it goes through startSync and tryStartSync, and
 * mSyncServiceListener reports each step back. The shared state is the four counters,
 * lastSyncStateData (null means fetch again), the fetch guard and the button action, all of which
 * outlive the view because the instance is retained. Dialogs are shown in the child fragment
 * manager under fixed tags, so onCreate can attach their listeners again after recreation.
 */
package com.renvinia.android.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.CloudSyncActivity
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.iap.License
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.showSafely
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.IntentUtils
import com.renvinia.android.service.LazyCoverLoader
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.applyInitialPadding
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.getShouldMigrateSyncToUdf
import com.renvinia.android.util.getUdfIsDirty
import com.renvinia.android.util.getUdfUsn
import com.renvinia.android.util.setShouldMigrateSyncToUdf
import com.renvinia.android.util.setUdfIsDirty
import com.renvinia.android.util.setUdfUsn
import com.renvinia.databinding.CloudSyncFragmentLogCellBinding
import com.renvinia.databinding.FragmentCloudv2Binding
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.commons.lang3.StringUtils
import java.io.File
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Abstract only through cloudSyncServiceClass, which is the one abstract member; everything else,
 * from binding to dialogs, is implemented here.
 */
abstract class CloudSyncFragment : RoboORMSherlockFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window, which is why most UI updates first check view and post to it.
     */
    private var _binding: FragmentCloudv2Binding? = null
    /**
     * Progress dialog shown while the sync state is fetched. It is dismissed by didDoSyncState, or
     * by the error callback when a sync stops with an error.
     */
    private var mIndeterminateProgressFragment: IndeterminateProgressFragment? = null
    /**
     * Set before a fetch starts and cleared in didDoSyncState, so repeated triggers (onResume,
     * service connection, dialog dismissals) cannot start a second fetch while one is running.
     */
    private var mIsGettingSyncState: Boolean = false

    /**
     * Numbers shown in the four labels. Local ones start from the dirty collectibles and deleted
     * GUIDs, cloud ones from the sync state, and each gains one when custom fields are dirty on
     * that side. Service callbacks count them down, but never below zero.
     */
    private var numLocalAddEdit: Int = 0
    private var numLocalDelete: Int = 0
    private var numCloudAddEdit: Int = 0
    private var numCloudDelete: Int = 0

    private lateinit var fadeInAnimation: Animation
    private lateinit var fadeOutAnimation: Animation
    /**
     * Cached result of the last fetch. tryAndGetSyncState skips fetching while this is non-null,
     * so every path that wants fresh data (after a sync, a cancel, a clear or an account change)
     * sets it to null first.
     */
    private var lastSyncStateData: CloudSyncService.SyncStateData? = null
    /**
     * One-shot request set through setShouldSyncImmediately. It is honoured only in the normal
     * branch of didDoSyncState, which clears it and clicks the sync listener itself.
     */
    private var mShouldSyncImmediately: Boolean = false
    private var cloudSyncService: CloudSyncService? = null
    private lateinit var alphaZeroAnimation: Animation
    private lateinit var alphaOneAnimation: Animation
    private var mOnSaveInstanceStateCalled: Boolean = false
    /**
     * Kept outside the view so that onViewCreated can restore the button's enabled state on a
     * rebuilt view while the retained instance keeps its fields.
     */
    private var mButtonEnabled: Boolean = false
    /**
     * Current action of the sync button. setOnClickListener stores it here so that onViewCreated
     * can apply the listener and its title to a new view.
     */
    private var mButtonOnClickListener: SyncButtonOnClickListener? = null
    /**
     * Sent to the activity as the INTENT_RESULT_HAS_SYNC_CHANGES extra. It is set when the service
     * changes the local database or a sync finishes.
     */
    private var mHasSyncChanges: Boolean = false
    private var mDidIncreaseSuccessfulSyncSessions: Boolean = false
    /**
     * Messages from failed cover uploads. showCoverErrorReport shows them together in one dialog,
     * one per line, and then empties the list.
     */
    private val mFailedCoverTransfers: MutableList<String> = mutableListOf()

    /**
     * Last system bar insets seen. The insets callback pads the bottom bar again only when the top
     * or bottom value differs from this one.
     */
    private var currentSystemBarsInsets: Insets? = null

    @Suppress("DEPRECATION")
    private lateinit var connectivityManager: ConnectivityManager

    private val appConstants: AppConstants = CLZApplication.instance.appConstants

    private val prefs: Prefs = CLZApplication.instance.prefs

    private val database: Database = CLZApplication.instance.database

    private val iapHelper: IapHelper = CLZApplication.instance.iapHelper

    /**
     * Backing list of the log RecyclerView. It is changed only inside view.post blocks (addToLog,
     * reset), so on the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private val logList: MutableList<String?> = mutableListOf()

    /**
     * Minimal adapter with one text row per log entry; the position of a row is its index in
     * logList.
     */
    private val logAdapter = object : RecyclerView.Adapter<LogViewHolder>() {
        override fun getItemCount(): Int {
            return logList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val binding = CloudSyncFragmentLogCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return LogViewHolder(binding)
        }

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            holder.binding.textView.text = logList[position]
        }
    }

    /**
     * Two labels for the green close button, built once in onCreate. The first adds a smaller
     * second line saying images keep downloading, and is used while the cover loader queue is not
     * empty; the second is the plain done text.
     */
    private lateinit var imageSyncingButtonText: Spannable
    private lateinit var doneButtonText: Spannable

    /**
     * The one property, udfAreSynced, is stored in a SavedStateHandle and reads true until set.
     * Each successful sync sets it, and the close-button checks depend on it.
     */
    val viewModel: MyViewModel by viewModels()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        super.onCreate(savedInstanceState)

        // Retaining keeps the counters, the cached state, the service reference and the listener
        // objects across configuration changes, while the view and binding are rebuilt each time.
        retainInstance = true
        setHasOptionsMenu(true)

        // The placeholder ignores clicks, so the button does nothing until onResume or
        // didDoSyncState installs a real action.
        mButtonOnClickListener = mPlaceholderOnClickListener

        alphaZeroAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_zero)
        alphaZeroAnimation.isFillEnabled = true
        // fillAfter, with fill enabled, keeps the final alpha of this animation applied after it
        // ends.
        alphaZeroAnimation.fillAfter = true
        alphaOneAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_one)
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out)

        // A dialog restored after recreation still refers to the listener objects of the old
        // instance. Each one is found by the tag it was shown with and given this instance's
        // listener; tags with no fragment behind them are skipped by connectClickListener.
        connectClickListener(FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_CLEAR_CLOUD, mDifferentAccountClearCloudClickListener)
        connectClickListener(FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_DIRTY_ALL, mDifferentAccountMakeAllDirtyClickListener)
        connectClickListener(FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED, mLocalErrorEncounteredClickListener)
        connectClickListener(FRAGMENT_TAG_DIALOG_SYNC_CANCELED, mSyncCanceledClickListener)
        connectClickListener(FRAGMENT_TAG_DIALOG_SYNC_ERROR, mSyncErrorClickListener)
        connectClickListener(FRAGMENT_TAG_DIALOG_NEED_ACCOUNT, mNeedAccountClickListener)
        connectClickListener(FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY, mSyncTheOldWayClickListener)
        connectClickListener(FRAGMENT_TAG_DIALOG_CLOUD_CLEARED, mCloudClearedClickListener)
        connectClickListener(FRAGMENT_TAG_DIALOG_CONFIRM_CLEAR_CLOUD, mConfirmClearClzCloudClickListener)
        // The invalid-login dialog is bound through ThreeButtonDialogFragment's own helper, under
        // the same tag that didDoSyncState shows it with.
        ThreeButtonDialogFragment.bindListener(childFragmentManager, FRAGMENT_TAG_DIALOG_INVALID_LOGIN, mInvalidLoginOnClickListener)

        // append with a span styles only the text added in that call, so the bold span covers the
        // first sentence and the 0.75 size span covers the second line.
        imageSyncingButtonText = SpannableString.valueOf(SpannableStringBuilder().apply {
            append("Done! You can close this screen now.", StyleSpan(Typeface.BOLD), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("\n(images will continue to download in background)", RelativeSizeSpan(0.75f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        })

        doneButtonText = SpannableString.valueOf(SpannableStringBuilder().apply {
            append("Done! You can close this screen now.", StyleSpan(Typeface.BOLD), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        })

        // The account dialog is looked up in the child fragment manager that shows it, under this
        // tag, and its dismiss listener is attached again.
        val accountFragment = childFragmentManager.findFragmentByTag("FRAGMENT_TAG_ACCOUNT_DIALOG") as AccountDialogFragment?
        accountFragment?.setOnDismissListener(mAccountDialogOnDismissListener)
    }

    /**
     * The as? cast turns a missing fragment, or one of another type, into a no-op.
     */
    private fun connectClickListener(fragmentTag: String, listener: ThreeButtonDialogFragment.OnButtonClickListener) {
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag)
        (fragment as? ThreeButtonDialogFragment)?.setOnButtonClickListener(listener)
    }

    override fun onViewStateRestored(inState: Bundle?) {
        super.onViewStateRestored(inState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_cloud, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the help item is handled here; it opens the manual URL from AppConstants in a viewer.
     * Other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.cloud_menu_help -> {
                startActivity(Intent(Intent.ACTION_VIEW, appConstants.cloudManualURL))
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Inflates through a clone of the inflater wrapped in the context's current theme, so the
     * layout resolves that theme's attributes.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val wrapper = ContextThemeWrapper(context, requireContext().theme)
        val wrappedInflater = inflater.cloneInContext(wrapper)

        _binding = FragmentCloudv2Binding.inflate(wrappedInflater, container, false)
        return binding.root
    }

    /**
     * Binds to the service through the application context, and onDestroy unbinds with the same
     * context and connection. BIND_AUTO_CREATE creates the service if needed. The fetch starts
     * only once onServiceConnected delivers the binder.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = requireActivity().applicationContext
        val serviceBindIntent = Intent(activity, cloudSyncServiceClass)
        context.bindService(serviceBindIntent, cloudSyncServiceConnection, Context.BIND_AUTO_CREATE)
        mOnSaveInstanceStateCalled = false
    }

    /**
     * Unregisters the service listener before the fragment goes away and cancels a running sync.
     * This call passes true as the first argument, where the user-triggered cancels pass false.
     */
    override fun onDestroy() {
        super.onDestroy()

        cloudSyncService?.let {
            it.removeSyncServiceListener(mSyncServiceListener)
            if (it.isRunning) {
                it.cancel(true, null)
            }
        }
        val context = requireActivity().applicationContext
        context.unbindService(cloudSyncServiceConnection)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        mOnSaveInstanceStateCalled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    /**
     * Throws while no view exists. Callers reach it from posted runnables, after a view check, or
     * from lifecycle points where the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Coming back from REQUEST_CODE_IAP_ACTIVITY runs reset, which drops the cached state and the
     * log, so the next tryAndGetSyncState fetches again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_IAP_ACTIVITY -> {
                reset()
            }
        }
    }

    /**
     * Picks the first case that applies. A lastUpdateCount of -2 shows the dialog saying sync is
     * disabled for this database. Without a network only a log line is added. Without a user name
     * the button opens the account dialog. Otherwise the state is fetched, a no-op while a state
     * is cached or a fetch is running. In every case the cover loader then resumes with this
     * fragment as its listener until onPause.
     */
    override fun onResume() {
        super.onResume()

        if (prefs.lastUpdateCount == -2) {
            val fragment = ThreeButtonDialogFragment.newInstance("CLZ Cloud Sync disabled", "This database was imported directly from " + appConstants.getDesktopAppName() + " and can not be synced with the CLZ Cloud. To enable cloud syncing, please clear your database on this device using: \u2019Side menu -> Maintenance -> Clear Database'", null, null, null, null)
            fragment.show(childFragmentManager, null)
        } else if (!isConnected()) {
            addToLog("Your device is not connected, please connect to the Internet to start syncing.")
        } else if (StringUtils.isEmpty(prefs.clzUserName)) {
            setOnClickListener(binding.syncButton, mNoAccountOnClickListener)
            binding.syncButton.setEnabled(true)
        } else {
            lifecycleScope.launch {
                tryAndGetSyncState()
            }
        }

        refreshLoggedInAs()

        // The counters survive with the retained instance, so a cached state lets the labels be
        // filled again at once.
        if (lastSyncStateData != null) {
            updateChangeDeleteLabels()
        }

        scrollDownLog()

        CLZApplication.instance.lazyCoverLoader.listener = lazyListener
        CLZApplication.instance.lazyCoverLoader.resume()

        // The image progress bar is shown here, and hidden by lazyListener once the queue reaches
        // zero.
        if (CLZApplication.instance.lazyCoverLoader.getQueueSize() > 0) {
            binding.imageProgressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Pauses the loader and detaches the listener, so queue updates that arrive while this
     * fragment is in the background do not reach its view.
     */
    override fun onPause() {
        super.onPause()

        CLZApplication.instance.lazyCoverLoader.pause()
        CLZApplication.instance.lazyCoverLoader.listener = null
    }

    /**
     * Rebuilds the view from fields that outlive it: whether a sync is running, the button action
     * and enabled flag, and the auto-sync preference. It runs for every new view, so anything set
     * here must come from fields or prefs, never from the previous view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A service that is not bound yet is treated like an idle one.
        cloudSyncService?.let {
            if (it.isRunning) {
                enterSyncUI()
            } else {
                exitSyncUI()
            }
        } ?: exitSyncUI()

        (activity as? CloudSyncActivity)?.updateBackCallbackState()

        setSyncButtonEnabled(mButtonEnabled)
        setOnClickListener(binding.syncButton, mButtonOnClickListener)

        binding.autoSyncCheckBox.isChecked = prefs.autoSyncEnabled()
        // Each change of the checkbox is written straight to prefs; nothing else in this fragment
        // reads it back.
        binding.autoSyncCheckBox.setOnCheckedChangeListener { _, isChecked ->
            prefs.setAutoSyncEnabled(isChecked)
        }
        binding.autoSyncCheckBox.buttonTintList = requireContext().resources.getColorStateList(R.color.white)

        // The link is built only when a user name exists. Clicking it cancels a running sync,
        // passing false, before opening a page whose path is the user name followed by the app's
        // URL extension.
        if (!TextUtils.isEmpty(prefs.clzUserName)) {
            val visitCloudText = "View your CLZ Cloud page: " + prefs.clzUserName
            val ss = SpannableString(visitCloudText)
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    cloudSyncService?.let {
                        if (it.isRunning) {
                            it.cancel(false, null)
                        }
                    }

                    var url = "https://cloud.example/" + prefs.clzUserName
                    url += "/" + appConstants.getCloudURLAppExtension()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }

                // Keeps the link styling from super, such as the underline, but forces white text.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = android.graphics.Color.WHITE
                }
            }, 0, visitCloudText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.visitYourCloudTextView.text = ss
            binding.visitYourCloudTextView.movementMethod = LinkMovementMethod.getInstance()
            binding.visitYourCloudTextView.visibility = View.VISIBLE
        } else {
            binding.visitYourCloudTextView.visibility = View.GONE
        }

        // Hidden until updateChangeDeleteLabels finds nothing left to sync. Its starting label is
        // the image-syncing one, and clicking it finishes the activity.
        binding.greenCloseButton.visibility = View.GONE
        binding.greenCloseButton.text = imageSyncingButtonText
        binding.greenCloseButton.setOnClickListener { activity?.finish() }

        // Does nothing until a sync state is cached, because the confirmation needs its total. For
        // example, a total of 1 reads "delete 1 ... entry", and a total of 5 reads "delete 5 ...
        // entries".
        binding.clearCloudButton.setOnClickListener {
            lastSyncStateData?.let {
                val totalItems = it.total
                val clearCloudText = "This action will delete " +
                        totalItems + " CLZ Cloud " + (if (totalItems == 1) "entry" else "entries") +
                        " and might take a while to complete."
                val fragment = ThreeButtonDialogFragment.newInstance("Are you sure?", clearCloudText,
                        "Yes", null, "No", mConfirmClearClzCloudClickListener)
                fragment.show(childFragmentManager, FRAGMENT_TAG_DIALOG_CONFIRM_CLEAR_CLOUD)
            }
        }

        binding.logRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.logRecyclerView.adapter = logAdapter

        // Applies the initial padding plus the insets on every dispatch, but changes the bottom
        // bar only when the top or bottom system bar inset differs from the stored one.
        view.findViewById<View>(R.id.rootFrameLayout)!!.doOnApplyWindowInsetsPadding { root, windowInsets, initialPadding ->
            root.applyInitialPadding(windowInsets, initialPadding)

            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            if (currentSystemBarsInsets == null || insets.top != currentSystemBarsInsets!!.top || insets.bottom != currentSystemBarsInsets!!.bottom) {
                currentSystemBarsInsets = insets
                updateBottomBars()
            }
        }
    }

    /**
     * The one place that swaps the sync button's action. It sets the listener, copies its title
     * (empty text for null) and stores it so onViewCreated can apply it again. It leaves the
     * enabled state alone.
     */
    private fun setOnClickListener(button: Button, onClickListener: SyncButtonOnClickListener?) {
        button.setOnClickListener(onClickListener)
        if (onClickListener != null) {
            button.text = onClickListener.getSyncButtonTitle()
        } else {
            button.text = ""
        }
        mButtonOnClickListener = onClickListener
    }

    /**
     * Keeps the bar's top padding and replaces only the bottom one with the system bar inset,
     * using 0 when no insets have arrived yet.
     */
    private fun updateBottomBars() {
        val bottomInset = currentSystemBarsInsets?.bottom ?: 0

        binding.bottomBar.updatePadding(
            top = binding.bottomBar.paddingTop,
            bottom = bottomInset,
        )
    }

    /**
     * True when the system reports an active network. activeNetworkInfo is deprecated API, which
     * is why the field carries a suppression.
     */
    private fun isConnected(): Boolean {
        return connectivityManager.activeNetworkInfo != null
    }

    /**
     * False while the service is not bound yet.
     */
    fun isRunning(): Boolean {
        return cloudSyncService?.isRunning ?: false
    }

    /**
     * Starts the service unless it is already running, in which case it shows an error dialog. A
     * bound service is a precondition, because of the !!. When a custom-field migration is
     * pending, the flag is cleared if there is nothing local to send or the cloud reports no
     * custom-field updates; otherwise the sync uses the field set version from before custom
     * fields.
     */
    private fun tryStartSync() {
        if (!cloudSyncService!!.isRunning) {
            val iapLicense: License = iapHelper.getLicense()
            var parameters = CloudSyncService.SyncParameters(requireActivity(), prefs, appConstants)
            if (prefs.getShouldMigrateSyncToUdf()) {
                // With no cached state, or a udfUpdateCount of 0, this is 0. hasUdfChanges is then
                // false and the flag is cleared even when there are local changes.
                val udfUsn = lastSyncStateData?.udfUpdateCount ?: 0
                val hasUdfChanges = udfUsn > 0
                if ((database.numberOfDirtyCollectibles <= 0 && database.getDeletedGUIDs().isEmpty()) || !hasUdfChanges) {
                    prefs.setShouldMigrateSyncToUdf(false)
                } else {
                    parameters = parameters.copy(mDatasetVersion = appConstants.lastCloudV2FieldSetVersionBeforeUdf)
                }
            }
            // The last argument is true only when lastUpdateCount is 0, which the make-all-dirty
            // paths set just before they call this method.
            cloudSyncService!!.start(parameters, false, iapLicense, prefs.lastUpdateCount == 0)
        } else {
            ThreeButtonDialogFragment.newInstance("Error", "Sync is still running").show(childFragmentManager)
        }
    }

    /**
     * Recounts local changes from the database just before starting, so the labels match what the
     * service will process.
     */
    private fun startSync() {
        numLocalAddEdit = database.numberOfDirtyCollectibles
        numLocalDelete = database.getDeletedGUIDs().size
        updateChangeDeleteLabels()
        tryStartSync()
    }

    /**
     * Sets the activity result, carrying the has-changes extra, only while the fragment is
     * attached. syncServiceDidSync calls it after each successful sync.
     */
    private fun updateActivityResult() {
        if (activity != null) {
            val intent = Intent()
            intent.putExtra("INTENT_RESULT_HAS_SYNC_CHANGES", mHasSyncChanges)
            requireActivity().setResult(573, intent)
        }
    }

    /**
     * Updates the activity's back handling first, even when there is no view, then posts the UI
     * change. Both progress bars are hidden, and clear-cloud is enabled only when the cached state
     * reports entries; with no cached state the total counts as 0.
     */
    private fun exitSyncUI() {
        (activity as? CloudSyncActivity)?.updateBackCallbackState()

        val view = view ?: return

        view.post(object : Runnable {
            override fun run() {
                binding.syncProgressBar.visibility = View.GONE
                binding.spinningProgressBar.visibility = View.GONE

                val total = lastSyncStateData?.total ?: 0

                binding.clearCloudButton.isEnabled = (total > 0)
            }
        })
    }

    /**
     * Counterpart of exitSyncUI. It shows progress with the plural collectible name in lowercase,
     * hides the warning and disables clear-cloud while the work runs.
     */
    private fun enterSyncUI() {
        (activity as? CloudSyncActivity)?.updateBackCallbackState()

        val view = view ?: return

        view.post {
            binding.syncProgressBar.visibility = View.VISIBLE
            binding.syncProgressBar.setProgressMessage("Syncing " + appConstants.getCollectibleNamePlural().lowercase() + "...")
            binding.spinningProgressBar.visibility = View.VISIBLE

            binding.syncWarningTextView.visibility = View.GONE
            binding.clearCloudButton.isEnabled = false
        }

        scrollDownLog()
    }

    /**
     * Logs the message and, if the activity exists and is not finishing, shows it in a dialog. Its
     * OK button leaves the button disabled with the placeholder action.
     */
    private fun localErrorEncountered(errorMessage: String) {
        addToLog(errorMessage)
        if (activity != null && !requireActivity().isFinishing) {
            ThreeButtonDialogFragment.newInstance("Sync Error", errorMessage, "OK", null, null, mLocalErrorEncounteredClickListener)
                .show(childFragmentManager, FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED)
        }
    }

    /**
     * Public entry for the host; nothing happens when the service is not bound.
     */
    fun cancelSync() {
        cloudSyncService?.cancel(false, null)
    }

    /**
     * Fetches the sync state one call at a time, and only when needed. It returns early for a
     * lastUpdateCount of -2, an unbound service, no user name, a cached state, a fetch in
     * progress, or a missing or finishing activity. Otherwise it shows a progress dialog, asks the
     * service, settles a pending custom-field migration and passes the result to didDoSyncState,
     * which clears the guard and dismisses the dialog.
     */
    private suspend fun tryAndGetSyncState() {
        val context = context ?: return

        if (prefs.lastUpdateCount == -2) {
            return // Don't allow sync on an imported database
        }
        if (cloudSyncService == null || !StringUtils.isNotEmpty(prefs.clzUserName) || lastSyncStateData != null || mIsGettingSyncState) {
            Log.d(LOG, "Skip getting sync state.")
            return   // Can only get the sync state if the user has an account and the sync state is not already cached
        }

        if (activity == null || activity?.isFinishing == true) { // Don't show the dialog if the activity has not been created or is destroyed
            return
        }

        mIsGettingSyncState = true // Make sure that only one call is made to get the sync state
        mIndeterminateProgressFragment = IndeterminateProgressFragment.newInstance(null, "Fetching sync state", false, null)
        mIndeterminateProgressFragment!!.show(childFragmentManager, null)

        // Taken before the fetch. True when there are dirty collectibles or deleted GUIDs.
        val hasLocalChanges = !((database.numberOfDirtyCollectibles <= 0) && database.getDeletedGUIDs().isEmpty())
        val appID = appConstants.connectUtilAppName
        val parameters = CloudSyncService.SyncParameters(requireActivity(), prefs, appConstants)
        var syncStateData = CloudSyncService.getSyncState(context, appID, prefs, parameters)
        val hasCloudUdfChanges = syncStateData.udfUpdateCount > 0
        // With no custom-field updates in the cloud, the migration flag is cleared. With cloud
        // updates but no local changes, the flag is cleared, lastUpdateCount is reset to 0 and the
        // state is fetched again with parameters built after that reset. With both, the flag stays
        // set and tryStartSync later chooses the older field set version.
        if (prefs.getShouldMigrateSyncToUdf()) {
            if (!hasCloudUdfChanges) {
                prefs.setShouldMigrateSyncToUdf(false)
            } else if (!hasLocalChanges) {
                prefs.setShouldMigrateSyncToUdf(false)
                prefs.lastUpdateCount = 0
                val parameters = CloudSyncService.SyncParameters(requireActivity(), prefs, appConstants)
                syncStateData = CloudSyncService.getSyncState(context, appID, prefs, parameters)
            }
        }

        didDoSyncState(syncStateData)
    }

    /**
     * Central decision after a fetch. It caches the state and releases the fetch guard; on an
     * error it shows a dialog and stops. Otherwise it recomputes the four counters and picks one
     * case in order: account mismatch with cloud data, account mismatch with an empty cloud, the
     * two lastUpdateCount -1 cases split by cloud updates plus deletes, a cloud cleared since the
     * last sync, or the normal case.
     */
    fun didDoSyncState(inSyncStateData: CloudSyncService.SyncStateData) {
        Log.d(LOG, "Got sync state:")

        lastSyncStateData = inSyncStateData
        mIsGettingSyncState = false

        // The state is cached even without a view, so a later onResume finds it and only refreshes
        // the labels.
        val view = view ?: return

        // Dialog transactions after state saving would throw, so dismissing and showing are
        // skipped then; the error path still returns.
        if (!childFragmentManager.isStateSaved) {
            mIndeterminateProgressFragment?.dismissAllowingStateLoss()
        }

        if (inSyncStateData.response.isError) {
            if (!childFragmentManager.isStateSaved) {
                if (inSyncStateData.response.responseCode == CloudSyncService.SyncResponseCode.INVALID_LOGIN.code) {
                    val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance("Invalid login", "Please verify your login information to continue", "Log in with CLZ Account", "Cancel", null, mInvalidLoginOnClickListener)
                    fragment.showSafely(childFragmentManager, FRAGMENT_TAG_DIALOG_INVALID_LOGIN)
                } else {
                    val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance("Unable to get sync state", inSyncStateData.response.responseMessage, "OK", null, null, null)
                    fragment.showSafely(childFragmentManager, null)
                }
            }
            return
        }

        val lastUpdateCount = prefs.lastUpdateCount
        val synchedUserID = prefs.lastSyncedUserID
        val lastClearCount = prefs.lastClearCount

        // Both local counters are read fresh from the database; both cloud counters come from the
        // state just received.
        numLocalAddEdit = database.numberOfDirtyCollectibles
        numLocalDelete = database.getDeletedGUIDs().size
        numCloudAddEdit = inSyncStateData.updates
        numCloudDelete = inSyncStateData.deletes

        var lastUdfUsn = 0L
        runBlocking {
            lastUdfUsn = if (CLZApplication.instance.database.helper.getUdfDefinitions().isEmpty()) 0L else prefs.getUdfUsn().toLong()
        }
        // A side with dirty custom fields adds one to its add/edit counter. For example, 3 dirty
        // collectibles plus local dirty custom fields show 4 local changes. The cloud counts as
        // dirty when its custom-field update count exceeds the stored usn, such as 7 against 5.
        val localUdfDirty = prefs.getUdfIsDirty()
        val cloudUdfDirty = inSyncStateData.udfUpdateCount > prefs.getUdfUsn()

        if (localUdfDirty) {
            numLocalAddEdit++
        }
        if (cloudUdfDirty) {
            numCloudAddEdit++
        }

        updateChangeDeleteLabels()

        if (CLZApplication.DEBUG) {
            addToLog("local last usn: " + lastUpdateCount)
            addToLog("local last synced user name: " + synchedUserID)
            addToLog("local last clear count: " + lastClearCount)
            addToLog("local changes: " + numLocalAddEdit)
            addToLog("local removals: " + numLocalDelete)
            addToLog("cloud changes: " + numCloudAddEdit)
            addToLog("cloud removals: " + numCloudDelete)
            addToLog("cloud usn: " + inSyncStateData.updateCount)
            addToLog("udf usn: " + inSyncStateData.udfUpdateCount)
            addToLog("cloud clear count: " + inSyncStateData.clearCount)
            addToLog("cloud user name: " + inSyncStateData.userID)
            addToLog("current user name: " + (prefs.clzUserName ?: ""))
        }

        Log.d(LOG, "local last usn: " + lastUpdateCount)
        Log.d(LOG, "local last synced user name: " + synchedUserID)
        Log.d(LOG, "local last clear count: " + lastClearCount)
        Log.d(LOG, "local changes: " + numLocalAddEdit)
        Log.d(LOG, "local removals: " + numLocalDelete)
        Log.d(LOG, "cloud changes: " + numCloudAddEdit)
        Log.d(LOG, "cloud removals: " + numCloudDelete)
        Log.d(LOG, "cloud usn: " + inSyncStateData.updateCount)
        Log.d(LOG, "cloud clear count: " + inSyncStateData.clearCount)
        Log.d(LOG, "cloud user name: " + inSyncStateData.userID)

        // first sync -> previous 'clear' on cloud is not considered
        if (lastUpdateCount <= 0) {
            numCloudDelete = 0
        }

        // For example, 0 local edits, 0 local deletes, 2 cloud updates and 0 cloud deletes give
        // true. The cloud delete count here is already zeroed when no sync has happened before.
        var hasChanges = (numLocalAddEdit + numLocalDelete + numCloudAddEdit + numCloudDelete) > 0

        // The account check runs only when a previous sync stored a user id, and compares it
        // without regard to case. If the cloud already holds data (a positive updateCount or
        // pending cloud changes), the user is offered clear-and-upload; the next branch covers a
        // mismatch with an empty cloud and offers only an upload.
        if (StringUtils.isNotEmpty(synchedUserID) &&
            !CLZStringUtils.equalsCaseInsensitive(synchedUserID, inSyncStateData.userID) &&
            (inSyncStateData.updateCount > 0 || numCloudDelete + numCloudAddEdit > 0)
        ) {
            Log.d(LOG, "different account popup: last-> " + synchedUserID + " from server-> " + inSyncStateData.userID)
            val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance(null,
                "This database was synced with a different CLZ Account. Would you like to clear your CLZ Cloud and upload this database?", "Yes", "More info", "Cancel", mDifferentAccountClearCloudClickListener)
            fragment.showSafely(childFragmentManager, FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_CLEAR_CLOUD)
        } else if (StringUtils.isNotEmpty(synchedUserID) && !CLZStringUtils.equalsCaseInsensitive(synchedUserID, inSyncStateData.userID)) {
            Log.d(LOG, "different account popup: last-> " + synchedUserID + " from server-> " + inSyncStateData.userID)
            val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance(null, "This database was synced with a different CLZ Account. Would you like to upload this database?", "Yes", "More info", "Cancel", mDifferentAccountMakeAllDirtyClickListener)
            fragment.showSafely(childFragmentManager, FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_DIRTY_ALL)
        } else if ((lastUpdateCount == -1) && (inSyncStateData.updates + inSyncStateData.deletes) == 0) {
            Log.d(LOG, "first time sync + clound empty -> dirty all click listener set")
            setOnClickListener(binding.syncButton, mSyncForDirtyAllOnClickListener)
            binding.syncButton.setEnabled(true)
            updateChangeDeleteLabels()
        } else if ((lastUpdateCount == -1) && (inSyncStateData.updates + inSyncStateData.deletes) > 0) {
            Log.d(LOG, "first time sync + clound non empty -> sync the old way")
            val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance("Cloud V2", "The last time this device was synced with Cloud v1. Contact support to migrate to Cloud v2", "Contact support", "More info", "OK", mSyncTheOldWayClickListener)
            fragment.showSafely(childFragmentManager, FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY)
            updateChangeDeleteLabels()
        } else if ((lastUpdateCount > 0) && (lastClearCount < inSyncStateData.clearCount)) {
            Log.d(LOG, "cloud collection reset: last-> " + lastClearCount + " from server-> " + inSyncStateData.clearCount)
            val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance(null,
                "You cleared your collection in CLZ Cloud. You can upload this database or start with a new one. Upload this database?",
                "Upload this database", "More info", "Cancel", mCloudClearedClickListener)
            fragment.showSafely(childFragmentManager, FRAGMENT_TAG_DIALOG_CLOUD_CLEARED)
        } else {
            Log.d(LOG, "All OK")
            updateChangeDeleteLabels()

            hasChanges = hasChanges || localUdfDirty || cloudUdfDirty

            setSyncButtonEnabled(hasChanges)
            setOnClickListener(binding.syncButton, mSyncOnClickListener)

            // The immediate-sync request is honoured only in this branch, by calling the listener
            // directly, and is then forgotten.
            if (mShouldSyncImmediately) {
                mShouldSyncImmediately = false
                mSyncOnClickListener.onClick(binding.syncButton)
            }
        }

        // Reads the real button state, which may still come from an earlier call when the chosen
        // branch did not change it.
        if (binding.syncButton.isEnabled){
            addToLog("Tap \u201cSync Changes\u201d to start processing the changes")
        }
        // Clear-cloud follows the fresh total whichever branch ran.
        binding.clearCloudButton.isEnabled = (inSyncStateData.total > 0)
    }

    /**
     * Stores the flag first so that onViewCreated can restore it. A view must exist, because
     * binding throws otherwise.
     */
    private fun setSyncButtonEnabled(enabled: Boolean) {
        mButtonEnabled = enabled

        binding.syncButton.isEnabled = mButtonEnabled
    }

    /**
     * Read only in didDoSyncState, so it takes effect on the next successful fetch that reaches
     * the normal branch.
     */
    fun setShouldSyncImmediately(shouldSyncImmediately: Boolean) {
        mShouldSyncImmediately = shouldSyncImmediately
    }

    /**
     * Shows the account dialog under the tag that onCreate looks up, and drops the cached state so
     * the next fetch reflects the account chosen there.
     */
    private fun pushAccountFragment() {
        val fragment: DialogFragment = AccountDialogFragment()
        fragment.show(childFragmentManager, "FRAGMENT_TAG_ACCOUNT_DIALOG")
        lastSyncStateData = null
    }

    /**
     * Posted so that service callbacks and coroutines can call it. It copies the counters into the
     * labels and, when all four are 0 and the custom fields are synced, shows the green close
     * button with the label that matches the cover queue. This method only shows that button;
     * onViewCreated is where it is hidden.
     */
    private fun updateChangeDeleteLabels() {
        val view = view ?: return

        view.post {
            binding.numLocalAddEditTextView.text = numLocalAddEdit.toString()
            binding.numLocalDeleteTextView.text = numLocalDelete.toString()
            binding.numCloudAddEditTextView.text = numCloudAddEdit.toString()
            binding.numCloudDeleteTextView.text = numCloudDelete.toString()

            if ((numLocalAddEdit + numLocalDelete + numCloudAddEdit + numCloudDelete) == 0 && viewModel.udfAreSynced) {
                // Everything is in sync, show the button that lets the user close the cloud page

                if (CLZApplication.instance.lazyCoverLoader.getQueueSize() > 0) {
                    binding.greenCloseButton.text = imageSyncingButtonText
                } else {
                    binding.greenCloseButton.text = doneButtonText
                }

                binding.greenCloseButton.visibility = View.VISIBLE
            }
        }
    }

    private fun refreshLoggedInAs() {
        StringUtils.isNotBlank(prefs.clzUserName)
    }

    /**
     * A click action that also names the button's title; setOnClickListener applies both together.
     */
    abstract inner class SyncButtonOnClickListener : View.OnClickListener {
        abstract fun getSyncButtonTitle(): String
    }

    /**
     * Installed whenever no real action applies: at start, after errors and after a sync. Clicks
     * do nothing.
     */
    private val mPlaceholderOnClickListener: SyncButtonOnClickListener = object : SyncButtonOnClickListener() {
        override fun getSyncButtonTitle(): String {
            return "Sync Changes"
        }

        override fun onClick(v: View?) {}
    }

    /**
     * Normal action: starts the sync from a coroutine on the lifecycle scope.
     */
    private val mSyncOnClickListener: SyncButtonOnClickListener = object : SyncButtonOnClickListener() {
        override fun getSyncButtonTitle(): String {
            return "Sync Changes"
        }

        override fun onClick(v: View?) {
            val iapLicense: License = iapHelper.getLicense()
            lifecycleScope.launch {
                startSync()
            }
        }
    }

    /**
     * Used for a first sync into an empty cloud. It marks every collectible and the custom fields
     * dirty, sets lastUpdateCount and the custom-field usn to 0, and stores the cloud's clear
     * count so the cleared-cloud case does not fire next time. It then starts the sync. A cached
     * state is required because of the !!.
     */
    private val mSyncForDirtyAllOnClickListener: SyncButtonOnClickListener = object : SyncButtonOnClickListener() {
        override fun getSyncButtonTitle(): String {
            return "Sync Changes"
        }

        override fun onClick(v: View?) {
            if (isConnected()) {
                database.makeAllDirty()
                prefs.lastUpdateCount = 0
                prefs.lastClearCount = lastSyncStateData!!.clearCount
                prefs.setUdfUsn(0)
                prefs.setUdfIsDirty(true)
                numLocalAddEdit = database.numberOfDirtyCollectibles
                numLocalDelete = database.getDeletedGUIDs().size
                updateChangeDeleteLabels()
                tryStartSync()
            } else {
                val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance(null, "Not connected to the internet", "OK", null, null, null)
                fragment.show(childFragmentManager, null)
            }
        }
    }

    /**
     * Installed by syncServiceWillSync while the service runs; it cancels with false.
     */
    private val mSyncCancelOnClickListener: SyncButtonOnClickListener = object : SyncButtonOnClickListener() {
        override fun getSyncButtonTitle(): String {
            return "Cancel"
        }

        override fun onClick(v: View?) {
            if (cloudSyncService!!.isRunning) {
                cloudSyncService!!.cancel(false, null)
            }
        }
    }

    /**
     * Opens the account dialog with the shared dismiss listener, which fetches the state once a
     * user name exists.
     */
    private val mNoAccountOnClickListener: SyncButtonOnClickListener = object : SyncButtonOnClickListener() {
        override fun getSyncButtonTitle(): String {
            return "Sync Changes"
        }

        override fun onClick(v: View?) {
            val fragment: RoboORMSherlockDialogFragment = AccountDialogFragment()
            fragment.setOnDismissListener(mAccountDialogOnDismissListener)
            fragment.show(childFragmentManager, "FRAGMENT_TAG_ACCOUNT_DIALOG")
        }
    }

    /**
     * Yes clears the cloud with progress shown, then resets the cached state and the log and
     * starts a sync. More info opens the support page, and No does nothing.
     */
    private val mDifferentAccountClearCloudClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {

        }

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
            startActivity(Intent(Intent.ACTION_VIEW, appConstants.cloudV2DifferentAccountSupportURL))
        }

        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            lifecycleScope.launch {
                enterSyncUI()
                val response = doClearClzCloud()
                exitSyncUI()

                if (response.isError) {
                    val errorFragment: DialogFragment = ThreeButtonDialogFragment.newInstance(null, response.responseMessage, "OK", null, null, null)
                    errorFragment.show(childFragmentManager, null)
                } else {
                    scrollDownLog()

                    val cloudClearedFragment: DialogFragment = ThreeButtonDialogFragment.newInstance(null, "CLZ Cloud has been cleared", "OK", null, null, null)
                    cloudClearedFragment.show(childFragmentManager, null)

                    // The cloud is now empty, so its counters are zeroed before the labels are
                    // next refreshed.
                    numCloudAddEdit = 0
                    numCloudDelete = 0

                    reset()

                    addToLog("Cloud is cleared")
                    tryStartSync()
                }
            }
        }
    }

    /**
     * Same steps as the first-sync action, but without a connectivity check: every local item and
     * the custom fields are marked dirty, the counts are rebased, and the cloud's clear count is
     * stored before starting.
     */
    private val mDifferentAccountMakeAllDirtyClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {
        }

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
            startActivity(Intent(Intent.ACTION_VIEW, appConstants.cloudV2DifferentAccountSupportURL))
        }

        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            database.makeAllDirty()
            prefs.lastUpdateCount = 0
            prefs.setUdfUsn(0)
            prefs.setUdfIsDirty(true)
            prefs.lastClearCount = lastSyncStateData!!.clearCount

            numLocalAddEdit = database.numberOfDirtyCollectibles
            numLocalDelete = database.getDeletedGUIDs().size
            updateChangeDeleteLabels()
            tryStartSync()
        }
    }

    /**
     * When a user name exists after the dialog closes, the state is fetched if none is cached.
     * Otherwise the need to sync is recomputed from the cached cloud counts and the local
     * counters, and the normal sync action is installed.
     */
    private val mAccountDialogOnDismissListener: RoboORMSherlockDialogFragment.OnDismissListener = object : RoboORMSherlockDialogFragment.OnDismissListener {
        override fun dialogDidDismiss(frag: RoboORMSherlockDialogFragment) {
            refreshLoggedInAs()

            lifecycleScope.launch {
                if (!StringUtils.isEmpty(prefs.clzUserName)) {
                    if (lastSyncStateData == null) {
                        tryAndGetSyncState()
                    } else {
                        // With non-negative counts, both halves mean that cloud updates, cloud
                        // deletes and the local counters do not sum to 0. For example, 0 cloud
                        // changes and 2 local edits give true, and all zeros give false.
                        val hasChanges = !((lastSyncStateData!!.updates + lastSyncStateData!!.deletes + numLocalAddEdit + numLocalDelete) == 0) && !((lastSyncStateData!!.updates + lastSyncStateData!!.deletes) == 0 && (numLocalDelete + numLocalAddEdit) == 0)

                        setSyncButtonEnabled(hasChanges)
                        setOnClickListener(binding.syncButton, mSyncOnClickListener)
                    }
                }
            }
        }
    }

    private val onInvalidUserErrorListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            exitSyncUI()
            setOnClickListener(binding.syncButton, mPlaceholderOnClickListener)

            val activity = activity ?: return
            startActivity(Intent(activity, appConstants.iapActivityClass))
        }
    }

    /**
     * Shown after a sync fails with an invalid login. It resets the UI and opens the account
     * dialog with a login listener instead of a dismiss listener.
     */
    private val onInvalidLoginErrorListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            exitSyncUI()
            setOnClickListener(binding.syncButton, mPlaceholderOnClickListener)

            val accountDialogFragment = AccountDialogFragment()
            accountDialogFragment.setAccountDialogFragmentListener(accountDialogFragmentListener)
            accountDialogFragment.showSafely(childFragmentManager, "FRAGMENT_TAG_ACCOUNT_DIALOG")
        }
    }

    /**
     * Used when the state fetch reports an invalid login. After the account dialog closes, the
     * cached state is dropped and fetched again; the dialog is not shown once state is saved.
     */
    private val mInvalidLoginOnClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {
        }

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
        }

        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            val accountDialogFragment: RoboORMSherlockDialogFragment = AccountDialogFragment()
            accountDialogFragment.setOnDismissListener(object : RoboORMSherlockDialogFragment.OnDismissListener {
                override fun dialogDidDismiss(frag: RoboORMSherlockDialogFragment) {
                    refreshLoggedInAs()
                    lastSyncStateData = null
                    lifecycleScope.launch {
                        tryAndGetSyncState()
                    }
                }
            })

            if (!childFragmentManager.isStateSaved) {
                accountDialogFragment.show(childFragmentManager, "FRAGMENT_TAG_ACCOUNT_DIALOG")
            }
        }
    }

    /**
     * After a local error the button stays disabled with the placeholder action.
     */
    private val mLocalErrorEncounteredClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            exitSyncUI()
            binding.syncButton.isEnabled = false
            setOnClickListener(binding.syncButton, mPlaceholderOnClickListener)
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {}

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {}
    }

    /**
     * After a cancel it shows any collected cover errors, drops the cached state and fetches
     * again, so the counters reflect the work done before the cancel.
     */
    private val mSyncCanceledClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            exitSyncUI()

            if (mFailedCoverTransfers.size > 0) {
                showCoverErrorReport()
            }

            lastSyncStateData = null // Force to get another sync state
            lifecycleScope.launch {
                tryAndGetSyncState()
            }
            setOnClickListener(binding.syncButton, mPlaceholderOnClickListener)
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {}

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {}
    }

    /**
     * After a sync error the button is left on the placeholder. No new fetch is started here.
     */
    private val mSyncErrorClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            exitSyncUI()

            setOnClickListener(binding.syncButton, mPlaceholderOnClickListener)

            if (mFailedCoverTransfers.size > 0) {
                showCoverErrorReport()
            }
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {}

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {}
    }

    /**
     * Only the neutral button acts; it opens the account dialog.
     */
    private val mNeedAccountClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {}

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {}

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
            pushAccountFragment()
        }
    }

    /**
     * Positive opens an email chooser prefilled with the user name; neutral opens the migration
     * help page.
     */
    private val mSyncTheOldWayClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            val helpIntent = IntentUtils.newEmailIntent(requireContext(), appConstants, "Cloudv1 Migration.", "", prefs.clzUserName)
            startActivity(Intent.createChooser(helpIntent, "Send E-Mail..."))
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {
        }

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
            startActivity(Intent(Intent.ACTION_VIEW, appConstants.cloudV2MigrationSupportURL))
        }
    }

    /**
     * Same steps as mSyncForDirtyAllOnClickListener, offered when the cloud was cleared after the
     * last sync.
     */
    private val mCloudClearedClickListener: ThreeButtonDialogFragment.OnButtonClickListener = object : ThreeButtonDialogFragment.OnButtonClickListener {
        override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
            if (isConnected()) {
                database.makeAllDirty()
                prefs.lastUpdateCount = 0
                prefs.setUdfUsn(0)
                prefs.setUdfIsDirty(true)
                prefs.lastClearCount = lastSyncStateData!!.clearCount
                numLocalAddEdit = database.numberOfDirtyCollectibles
                numLocalDelete = database.getDeletedGUIDs().size
                updateChangeDeleteLabels()
                tryStartSync()
            } else {
                val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance(null, "Not connected to the internet", "OK", null, null, null)
                fragment.show(childFragmentManager, null)
            }
        }

        override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {}

        override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {
            startActivity(Intent(Intent.ACTION_VIEW, appConstants.cloudV2ClearDatabaseSupportURL))
        }
    }

    /**
     * On confirmation it shows progress and clears the cloud. It then shows the error, or resets
     * the cache and log and fetches the new state, which no cached state now blocks.
     */
    private val mConfirmClearClzCloudClickListener: ThreeButtonDialogFragment.OnYesNoClickListener = object : ThreeButtonDialogFragment.OnYesNoClickListener() {
        override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
            addToLog("Clearing CLZ Cloud...")
            enterSyncUI()

            lifecycleScope.launch {
                val response = doClearClzCloud()
                exitSyncUI()

                if (response.isError) {
                    val alertDialog: DialogFragment = ThreeButtonDialogFragment.newInstance("CLZ Cloud clear error", response.responseMessage, "OK", null, null, null)
                    alertDialog.showSafely(childFragmentManager, null)
                } else {
                    reset()
                    addToLog("Cloud is cleared")
                    tryAndGetSyncState()
                }
            }
        }

        override fun onNoClicked(fragment: ThreeButtonDialogFragment) {}

    }

    /**
     * Work begins here: the listener is registered and the first fetch is launched. After a
     * disconnect the reference is null, so isRunning reports false and tryAndGetSyncState skips.
     */
    private val cloudSyncServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            cloudSyncService = (service as CloudSyncService.ServiceBinder).getService()
            cloudSyncService?.addSyncServiceListener(mSyncServiceListener)
            (activity as? CloudSyncActivity)?.updateBackCallbackState()

            lifecycleScope.launch {
                tryAndGetSyncState()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            cloudSyncService?.removeSyncServiceListener(mSyncServiceListener)
            cloudSyncService = null
        }

    }

    fun interface ClearCloudListener {
        fun onCloudCleared(response: CLZResponse)
    }

    /**
     * Returns a generic error response instead of throwing when the fragment is detached;
     * otherwise it hands the reset to the service with fresh parameters.
     */
    private suspend fun doClearClzCloud(): CLZResponse {
        val context = context ?: return CLZResponse.genericErrorResponse("No context found")
        val appID = appConstants.connectUtilAppName
        val parameters = CloudSyncService.SyncParameters(requireActivity(), prefs, appConstants)
        return CloudSyncService.resetCLZCloudDBWithParameters(context, appID, prefs, parameters)
    }

    /**
     * Posted so that it runs after pending list updates. An empty log is skipped, since position
     * -1 does not exist.
     */
    private fun scrollDownLog() {
        view?.post {
            if (!logList.isEmpty()) {
                binding.logRecyclerView.scrollToPosition(logList.size - 1)
            }
        }
    }

    /**
     * Only an empty queue matters. The image progress bar is then hidden, and when nothing is left
     * to sync the green button fades out, takes the plain done label in the fade-out end callback,
     * and fades back in.
     */
    private val lazyListener = object : LazyCoverLoader.Listener {
        override fun didUpdateQueue(queueSize: Int, progress: Int, max: Int, coverDownloadResult: LazyCoverLoader.CoverDownloadResult?, isConnectionPaused: Boolean, isNetworkAvailable: Boolean) {
            if (queueSize == 0) {
                coverLoadQueueEmpty()
            }
        }

        fun coverLoadQueueEmpty() {
            val view = view ?: return

            view.post {
                binding.imageProgressBar.visibility = View.GONE

                if ((numLocalAddEdit + numLocalDelete + numCloudAddEdit + numCloudDelete) == 0 && viewModel.udfAreSynced) {
                    val fadeOutListener: Animation.AnimationListener = object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}

                        override fun onAnimationEnd(animation: Animation) {
                            binding.greenCloseButton.text = doneButtonText
                            binding.greenCloseButton.startAnimation(fadeInAnimation)
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    }

                    fadeOutAnimation.setAnimationListener(fadeOutListener)

                    if (binding.greenCloseButton.isEnabled) {
                        // only change something if it's still enabled
                        binding.greenCloseButton.startAnimation(fadeOutAnimation)
                    }
                }

                (activity as? CloudSyncActivity)?.updateBackCallbackState()
            }
        }
    }

    /**
     * Names the service bound in onActivityCreated. Its binder must be a
     * CloudSyncService.ServiceBinder, because onServiceConnected casts to it.
     */
    abstract val cloudSyncServiceClass: Class<out CloudSyncService>

    /**
     * Drops the cached state at once but clears the log only when a view exists.
     */
    private fun reset() {
        lastSyncStateData = null

        val view = view ?: return

        view.post {
            logList.clear()
            logAdapter.notifyDataSetChanged()
        }
    }

    class LogViewHolder(val binding: CloudSyncFragmentLogCellBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Delegates one property to the SavedStateHandle under its own name, so the value survives
     * process recreation; a missing key reads as true.
     */
    class MyViewModel(handle: SavedStateHandle) : ViewModel() {
        var udfAreSynced: Boolean by object : ReadWriteProperty<Any?, Boolean> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
                return handle.get<Boolean>(property.name) ?: true
            }

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
                handle[property.name] = value
            }
        }
    }

    /**
     * Shows every collected message joined by newlines, then empties the list so each is reported
     * once.
     */
    private fun showCoverErrorReport() {
        ThreeButtonDialogFragment.newInstance("Cover transfer errors", mFailedCoverTransfers.joinToString("\n")).show(childFragmentManager)
        mFailedCoverTransfers.clear()
    }

    private fun addToFailedCoverTransfers(uniqueId: String) { mFailedCoverTransfers.add(uniqueId) }

    /**
     * Posts the change so any thread can call it and the list changes only on the UI thread.
     * Messages sent while no view exists are dropped.
     */
    private fun addToLog(message: String?) {
        view?.post {
            logList.add(message)
            logAdapter.notifyDataSetChanged()
            scrollDownLog()
        }
    }

    private val accountDialogFragmentListener: AccountDialogFragment.AccountDialogFragmentListener = object : AccountDialogFragment.AccountDialogFragmentListener {
        override fun accountDidLogin(accountDialogFragment: AccountDialogFragment) {
            Log.d(LOG, "accountDidLogin()")
        }
    }

    /**
     * Every callback first returns when the fragment is being removed or has no activity. Item
     * callbacks count down the opposite side: a local add, update or conflict consumes a cloud
     * change, a remote add consumes a local change, and deletes work the same way. Counters stop
     * at zero.
     */
    private val mSyncServiceListener: CloudSyncService.SyncServiceListener = object : CloudSyncService.SyncServiceListener {
        override fun syncServiceWillSync(service: CloudSyncService) {
            if (isRemoving || activity == null) {
                return
            }

            enterSyncUI()
            // Swaps the button to Cancel while the sync runs.
            view?.post { setOnClickListener(binding.syncButton, mSyncCancelOnClickListener) }
        }

        override fun syncServiceDidStopWithError(service: CloudSyncService, response: CLZResponse) {
            val inResponse = response
            if (isRemoving || activity == null) {
                return
            }

            // Also dismisses a progress dialog that may still be open from a state fetch.
            mIndeterminateProgressFragment?.dismissAllowingStateLoss()
            mIndeterminateProgressFragment = null

            lifecycleScope.launch {
                exitSyncUI()
                addToLog(inResponse.responseMessage)

                if (!childFragmentManager.isStateSaved) {
                    // An invalid login gets a dialog that opens the account screen; any other
                    // error shows the server message and, once confirmed, mSyncErrorClickListener.
                    if (inResponse.responseCode == CloudSyncService.SyncResponseCode.INVALID_LOGIN.code) {
                        val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance("Invalid login", "Please verify your login information to continue", "Log in with CLZ Account", null, null, onInvalidLoginErrorListener)
                        fragment.showSafely(childFragmentManager, FRAGMENT_TAG_INVALID_LOGIN_ERROR)
                    } else {
                        val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance("CLZ Cloud error", inResponse.responseMessage, "OK", null, null, mSyncErrorClickListener)
                        fragment.showSafely(childFragmentManager, FRAGMENT_TAG_DIALOG_SYNC_ERROR)
                    }
                }
            }
        }

        override fun syncServiceDidCancel(service: CloudSyncService) {
            if (isRemoving || activity == null) {
                return
            }

            lifecycleScope.launch {
                exitSyncUI()
                // Re-enabled here; its action becomes the placeholder once the canceled dialog is
                // confirmed.
                binding.syncButton.isEnabled = true
                updateChangeDeleteLabels()

                if (!childFragmentManager.isStateSaved) {
                    val fragment: DialogFragment = ThreeButtonDialogFragment.newInstance("Canceled", "Sync was canceled by user", "OK", null, "More info", mSyncCanceledClickListener)
                    fragment.showSafely(childFragmentManager, FRAGMENT_TAG_DIALOG_SYNC_CANCELED)
                }
            }
        }

        override fun syncServiceDidUpdateProgress(service: CloudSyncService, message: String, current: Int, total: Int) {
            if (isRemoving || activity == null) {
                return
            }

            view?.post {
                binding.syncProgressBar.setProgressMessage(message)
                binding.syncProgressBar.setProgressCurrentAndMaximum(current, total)
            }
        }

        override fun additionalLog(service: CloudSyncService, message: String) {
            if (isRemoving || activity == null) {
                return
            }

            addToLog(message)
        }

        // mHasSyncChanges is set only by the callbacks that change the local database, and by a
        // finished sync.
        override fun didAddLocal(service: CloudSyncService, collectible: Collectible) {
            if (isRemoving || activity == null) {
                return
            }

            if (numCloudAddEdit > 0) {
                numCloudAddEdit--
            }
            view?.post { updateChangeDeleteLabels() }

            addToLog("Local DB - Added: '" + collectible.syncLogTitle + "'")
            mHasSyncChanges = true
        }

        override fun didUpdateLocal(service: CloudSyncService, collectible: Collectible) {
            if (isRemoving || activity == null) {
                return
            }

            if (numCloudAddEdit > 0) {
                numCloudAddEdit--
            }
            view?.post { updateChangeDeleteLabels() }

            addToLog("Local DB - Updated: '" + collectible.syncLogTitle + "'")
            mHasSyncChanges = true
        }

        override fun didEncounterConflict(service: CloudSyncService, collectible: Collectible) {
            if (isRemoving || activity == null) {
                return
            }

            if (numCloudAddEdit > 0) {
                numCloudAddEdit--
            }
            view?.post { updateChangeDeleteLabels() }

            addToLog("Local DB - Conflict resolved: '" + collectible.syncLogTitle + "'")
        }

        override fun didDeleteLocal(service: CloudSyncService, guid: String) {
            if (isRemoving || activity == null) {
                return
            }

            if (numCloudDelete > 0) {
                numCloudDelete--
            }
            view?.post { updateChangeDeleteLabels() }

            addToLog("Local DB - Removed: '" + guid + "'")
            mHasSyncChanges = true
        }

        override fun didAddRemote(service: CloudSyncService, collectible: Collectible) {
            if (isRemoving || activity == null) {
                return
            }

            if (numLocalAddEdit > 0) {
                numLocalAddEdit--
            }
            view?.post { updateChangeDeleteLabels() }

            addToLog("CLZ Cloud - Updated: '" + collectible.syncLogTitle + "'")
        }

        override fun didDeleteRemote(service: CloudSyncService, guid: String) {
            if (isRemoving || activity == null) {
                return
            }

            if (numLocalDelete > 0) {
                numLocalDelete--
            }
            view?.post { updateChangeDeleteLabels() }

            addToLog("CLZ Cloud - Removed: '" + guid + "'")
        }

        override fun didResolveConflictUdf(service: CloudSyncService) {
            if (isRemoving || activity == null) {
                return
            }

            addToLog("Custom fields - Conflict resolved")
        }

        override fun didUpdateLocalUdf(service: CloudSyncService) {
            if (isRemoving || activity == null) {
                return
            }

            addToLog("Local DB - Custom fields updated")
            mHasSyncChanges = true
        }

        override fun didUpdateRemoteUdf(service: CloudSyncService) {
            if (isRemoving || activity == null) {
                return
            }

            addToLog("CLZ Cloud - Custom fields updated")
        }

        override fun didUploadCover(service: CloudSyncService, collectible: Collectible, type: CloudSyncService.CoverUploadType) {
            if (isRemoving || activity == null) {
                return
            }

            addToLog("CLZ Cloud - " + type.displayString + " cover uploaded for '" + collectible.syncLogTitle + "'")
        }

        override fun didFailOnUploadingCover(service: CloudSyncService, guid: String?, collectible: Collectible) {
            if (isRemoving || activity == null) {
                return
            }

            addToFailedCoverTransfers("Failed to upload cover for: " + collectible.syncLogTitle)
            addToLog("CLZ Cloud - Upload cover failed: '" + collectible.syncLogTitle + "'")
        }

        override fun syncServiceDidSync(service: CloudSyncService) {
            if (isRemoving || activity == null) {
                return
            }

            // Order matters here. The result is reported, the cache is dropped and udfAreSynced is
            // updated before exitSyncUI and the new fetch. With no cached state, exitSyncUI
            // disables clear-cloud until the fetch sets it from the new total.
            mDidIncreaseSuccessfulSyncSessions = true
            mHasSyncChanges = true
            updateActivityResult()

            // Force to get another sync state
            lastSyncStateData = null
            // Custom fields count as synced unless a migration is still pending.
            viewModel.udfAreSynced = !prefs.getShouldMigrateSyncToUdf()

            exitSyncUI()
            view?.post { setOnClickListener(binding.syncButton, mPlaceholderOnClickListener) }

            if (mFailedCoverTransfers.size > 0) {
                showCoverErrorReport()
            }

            lifecycleScope.launch {
                tryAndGetSyncState()
            }
        }
    }

    /**
     * The dialog tags must stay stable, because onCreate finds restored dialogs by them.
     */
    companion object {
        private const val FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY = "FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY"
        private const val FRAGMENT_TAG_DIALOG_CLOUD_CLEARED = "FRAGMENT_TAG_DIALOG_CLOUD_CLEARED"
        private const val FRAGMENT_TAG_DIALOG_CONFIRM_CLEAR_CLOUD = "FRAGMENT_TAG_DIALOG_CONFIRM_CLEAR_CLOUD"
        private const val FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_CLEAR_CLOUD = "FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_CLEAR_CLOUD"
        private const val FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_DIRTY_ALL = "FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT_DIRTY_ALL"
        private const val FRAGMENT_TAG_DIALOG_INVALID_LOGIN = "FRAGMENT_TAG_DIALOG_INVALID_LOGIN"
        private const val FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED = "FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED"
        private const val FRAGMENT_TAG_DIALOG_NEED_ACCOUNT = "FRAGMENT_TAG_DIALOG_NEED_ACCOUNT"
        private const val FRAGMENT_TAG_DIALOG_SYNC_CANCELED = "FRAGMENT_TAG_DIALOG_SYNC_CANCELED"
        private const val FRAGMENT_TAG_DIALOG_SYNC_COMPLETED = "FRAGMENT_TAG_DIALOG_SYNC_COMPLETED"
        private const val FRAGMENT_TAG_DIALOG_SYNC_ERROR = "FRAGMENT_TAG_DIALOG_SYNC_ERROR"
        private const val FRAGMENT_TAG_INVALID_LOGIN_ERROR = "FRAGMENT_TAG_INVALID_LOGIN_ERROR"
        private const val FRAGMENT_TAG_INVALID_USER_ERROR = "FRAGMENT_TAG_INVALID_USER_ERROR"
        private const val INSTANCE_STATE_SYNCBUTTON_ENABLED = "INSTANCE_STATE_SYNCBUTTON_ENABLED"
        private const val REQUEST_CODE_IAP_ACTIVITY = 1337
        private val LOG: String = "CloudSyncFragment"
    }
}
