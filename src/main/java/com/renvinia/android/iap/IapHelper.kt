/*
 * Keeps a subscription license up to date by combining Google Play Billing purchases with a remote
 * "verify" XML query, and starts purchase flows for subscription products. The BillingClient built
 * in init routes purchase updates into activePurchases and the pending buyCompletion.
 * executeServiceRequest holds billing work until IapHelperServiceConnectionListener has connected.
 * Once incrementSetupCounter reaches numberOfSetupSteps, getLicenseFromServer builds a license
 * from Prefs, applies Play Store data and the server reply, stores it as currentLicense and
 * notifies listeners on the main thread. Server values are written back to Prefs, so a later cold
 * start can rebuild the license without a network.
 */
package com.renvinia.android.iap

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstants
import com.renvinia.android.AppContainer
import com.renvinia.android.iap.ProductDetailsExtKt.getBasePlanPricingPhase
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.XMLQueryBuilder
import com.renvinia.android.util.XMLQueryBuilder.XMLQueryBuilderVars
import com.ximpleware.BookMark
import java.util.Date
import java.util.Objects
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.text.StringEscapeUtils

/**
 * Subclasses supply the product identifiers and setup details. context, appConstants and prefs
 * feed both the remote queries and the license rebuilt from local data.
 */
abstract class IapHelper(
    private val context: Context,
    private val appConstants: AppConstants,
    private var prefs: Prefs
) {

    companion object {
        /**
         * Log tag; it is always "IapHelper", because it names this class rather than the runtime
         * subclass.
         */
        val LOG = IapHelper::class.java.simpleName

        /**
         * 1000 ms × 60 × 5 = 300,000 ms. It is the longest age of lastServerUpdateTime that
         * notifyAppWakeUp and checkLicense accept before fetching from the server again.
         */
        const val LICENSE_TIMEOUT = (1000 * 60 * 5 // 5 minutes
                ).toLong()
    }

    /**
     * Assigned in init, so it is initialized before any method can run.
     */
    lateinit var billingClient: BillingClient

    /**
     * licenseDidUpdate is posted to the main thread by notifyListeners after each server fetch.
     * productsDidUpdate runs synchronously on whichever thread calls notifyProductListeners.
     */
    interface LicenseUpdateListener {
        fun licenseDidUpdate(license: License)
        fun productsDidUpdate()
    }

    abstract val limitPackPrefix: String

    abstract fun performAdditionalSetupSteps()

    /**
     * The safe cast yields null if the service is not a ConnectivityManager, and
     * updateLicenseRemotely treats null as having no connection.
     */
    private val connectivityManager: ConnectivityManager? = context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as? ConnectivityManager

    abstract val appHasSubscriptionOnlyFeatures: Boolean

    /**
     * The full identifiers are matched exactly (SKU queries, the switch direction in
     * buyIapProduct). The prefixes are matched with startsWith against purchase product ids, so
     * any product id beginning with a prefix counts as that plan.
     */
    abstract val monthlySubscriptionIdentifier: String
    abstract val monthlySubscriptionIdentifierPrefix: String
    abstract val yearlySubscriptionIdentifier: String
    abstract val yearlySubscriptionIdentifierPrefix: String

    /**
     * Set by the buy flows before launching and copied into the ClzIapResponse passed to
     * buyCompletion, so the caller learns which switch was attempted.
     */
    var subscriptionSwitch = SubscriptionSwitch.NONE

    /**
     * Insertion-ordered, so firstOrNull in updateLicenseWithPlayStoreData and buyIapProduct picks
     * the earliest matching purchase. Every entry is sent as a receipt in the verify query.
     */
    val activePurchases: MutableSet<Purchase> = LinkedHashSet()

    /**
     * Holds the license built from Prefs plus Play data. updateLicenseRemotely clears it after
     * parsing a userstatus reply, so the next read rebuilds it from freshly cached Prefs values.
     */
    private var cachedLicense: License? = null
    /**
     * Holds the most recent server-updated license; getLicense prefers it over cachedLicense.
     */
    private var currentLicense: License? = null

    /**
     * A set, so adding the same listener twice registers it once; listeners are notified in
     * registration order.
     */
    private val listeners: MutableSet<LicenseUpdateListener> = LinkedHashSet()

    /**
     * Starts at 0, so the first age check in checkLicense or notifyAppWakeUp always exceeds
     * LICENSE_TIMEOUT and triggers a fetch.
     */
    private var lastServerUpdateTime: Long = 0

    // setup
    private var billingSetupStartTime: Long? = null
    var isBillingSetupFinished = false
    /**
     * While false, executeServiceRequest starts a new connection instead of running the request.
     */
    internal var isServiceConnected = false
    private var setupIsFinished = false

    /**
     * Each completed setup step calls incrementSetupCounter; setup finishes when this reaches
     * numberOfSetupSteps.
     */
    internal var setupCounter = 0

    /**
     * Subclasses that perform more setup steps override this so the license fetch waits for all of
     * them.
     */
    open val numberOfSetupSteps: Int
        get() = 3

    /**
     * Only one purchase can be pending at a time: each buy call replaces this, and
     * onPurchasesUpdated invokes it once and then clears it.
     */
    var buyCompletion: ((ClzIapResponse, Any?) -> Unit)? = null

    /**
     * Null until product details are loaded. Its first element is treated as the product carrying
     * the trial offer in updateLicenseWithPlayStoreData.
     */
    internal var subscriptionProducts: List<ProductDetails>? = null

    /**
     * These billing results are kept only so debugInfo can report their response codes.
     */
    var setupResult: BillingResult? = null
    internal var queryProductDetailsBillingResult: BillingResult? = null
    internal var queryPurchasesInAppBillingResult: BillingResult? = null
    internal var queryPurchasesSubsBillingResult: BillingResult? = null
    private var queryPurchaseHistoryInAppBillingResult: BillingResult? = null
    private var queryPurchaseHistorySubsBillingResult: BillingResult? = null

    /**
     * Raw result text of the last verify query, appended to debugInfo.
     */
    private var lastRemoteResponse: String? = null

    // mock stuff, if we want to
    private var mockLicense: License? = null

    init {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener {
                // The library calls this for every purchase update, including ones not started
                // through this class. When no buy is pending, buyCompletion is null and the only
                // effect is adding the purchases.
                override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        activePurchases.addAll(purchases)
                    }
                    // Any code other than OK, a user cancellation included, is reported as an
                    // error; the second argument passed is always null here.
                    buyCompletion?.invoke(
                        ClzIapResponse(
                            billingResult.responseCode != BillingClient.BillingResponseCode.OK,
                            billingResult.responseCode,
                            billingResult.debugMessage,
                            null,
                            subscriptionSwitch
                        ), null
                    )
                    // Cleared so that a later purchase update does not call the same completion a
                    // second time.
                    buyCompletion = null
                }
            })
            .build()

        mockLicense?.serverIsGrandfathered = true
        mockLicense?.receiptIsSubscribedMonthly = false
        mockLicense?.receiptIsExpired = false
        mockLicense?.receiptIsSubscribedYearly = true
        mockLicense?.serverSubscriptionExpirationDate = Date(System.currentTimeMillis() - 186400000L)
    }

    /**
     * The check uses >=, so calls beyond the last step run the finish block again and launch
     * another fetch. For example, with 3 steps, the third call logs the setup time, sets
     * setupIsFinished and fetches the license.
     */
    fun incrementSetupCounter() {
        setupCounter += 1

        if (setupCounter >= numberOfSetupSteps) {
            // If startServiceConnection was not called, the start time is null and the logged
            // duration is measured from 0.
            val startTime = billingSetupStartTime ?: 0

            Log.d(LOG, "BillingClient setup finished in " + (System.currentTimeMillis() - startTime) + "ms")

            setupIsFinished = true

            // Only update license after everything is setup
            AppContainer.applicationIoScope.launch {
                val response = getLicenseFromServer()
                currentLicense = response.license
            }
        }
    }

    /**
     * abs() also triggers a fetch if the clock moved backwards. For example, a last update 6
     * minutes ago gives 360,000 > 300,000, so a fetch is launched in the background and its result
     * is ignored here.
     */
    fun notifyAppWakeUp() {
        val now = System.currentTimeMillis()
        if (abs(lastServerUpdateTime - now) > LICENSE_TIMEOUT) {
            AppContainer.applicationIoScope.launch {
                getLicenseFromServer()
            }
        }
    }

    /**
     * Returns the cached license, creating it from prefs values first if there is none.
     */
    private val newLicenseWithLocalData: License
        get() {
            // Built at most once per cache lifetime. updateLicenseWithPlayStoreData then
            // overwrites several of these fields, rereading expiration, grandfathered and free
            // mode from Prefs.
            if (cachedLicense == null) {
                val license = License(prefs.freeModeAccessToken, prefs.clzUserName)
                license.serverIsGrandfathered = prefs.cachedIsGrandfathered
                license.serverSubscriptionExpirationDate = prefs.cachedExpirationDate
                license.covrPriceSubscriptionStatus = prefs.cachedCovrPriceSubscriptionStatus
                license.covrPriceSubscriptionExpirationDate = prefs.cachedCovrPriceSubscriptionExpirationDate
                license.serverIsInFreeMode = prefs.cachedIsInFreeMode
                // Play data is applied only when the cache is built. getLicenseFromServer applies
                // it again, because activePurchases may have changed since then.
                updateLicenseWithPlayStoreData(license)
                cachedLicense = license
            }
            return cachedLicense!!
        }

    /**
     * Trial detection looks only at the first subscription product, taking its offer whose offerId
     * is "freetrial"; a missing or empty token means no trial offer.
     */
    open fun updateLicenseWithPlayStoreData(license: License) {
        val monthlyProductTrialToken = (subscriptionProducts?.firstOrNull())
            ?.subscriptionOfferDetails
            ?.firstOrNull { it.offerId == "freetrial" }
            ?.offerToken
        license.hasTrialOfferToken = !monthlyProductTrialToken.isNullOrEmpty()

        // True when any active purchase has any product id starting with the monthly prefix; the
        // yearly check below works the same way.
        license.receiptIsSubscribedMonthly = activePurchases.firstOrNull { purchase ->
            purchase.products.firstOrNull { item ->
                item.startsWith(monthlySubscriptionIdentifierPrefix)
            } != null
        } != null

        license.receiptIsSubscribedYearly = activePurchases.firstOrNull { purchase ->
            purchase.products.firstOrNull { item ->
                item.startsWith(yearlySubscriptionIdentifierPrefix)
            } != null
        } != null

        // By De Morgan, this is expired only when there is no trial token and the license is not
        // subscribed on the Play Store.
        license.receiptIsExpired = !(!monthlyProductTrialToken.isNullOrEmpty() || license.isSubscribedOnPlayStore)
        license.serverSubscriptionExpirationDate = prefs.cachedExpirationDate
        license.serverIsGrandfathered = prefs.cachedIsGrandfathered
        license.serverIsInFreeMode = prefs.cachedIsInFreeMode
        license.activePurchases = activePurchases
    }

    val license: License
        @JvmName("licenseProperty") get() = getLicense()

    /**
     * Precedence: mockLicense, then currentLicense, then cachedLicense, then a new license built
     * from Prefs.
     */
    fun getLicense(): License {
        // for your testing needs
        val mLicense = mockLicense
        if (mLicense != null) {
            return mLicense
        }

        currentLicense?.let {
            // if new data exists, it replaces the cached data
            return it
        }


        val cached = cachedLicense
        if (cached != null) {
            // cached data is the best we have
            return cached
        }

        // otherwise use the static data
        val license = newLicenseWithLocalData
        cachedLicense = license
        return license
    }

    /**
     * Returns a generic error response without a connection. Otherwise it sends the token,
     * receipts and product prices, then copies the userstatus fields of the reply into license and
     * Prefs.
     */
    private suspend fun updateLicenseRemotely(license: License): CLZResponse {
        if (connectivityManager == null) return CLZResponse.genericErrorResponse("no internet connection")
        if (connectivityManager.activeNetworkInfo?.isConnected != true) return CLZResponse.genericErrorResponse("no internet connection")

        // The !! operators throw if the version string or device-size XML is null.
        val vars = XMLQueryBuilderVars(
            "verify",
            appConstants.connectUtilAppName,
            ContextUtils.threeNumberAppVersionString(context)!!,
            ContextUtils.getDeviceSizeForContext(context).xmlString!!
        )

        val qb = XMLQueryBuilder(vars)

        // An empty token is still sent as an empty element, so the tag is always present in the
        // query.
        val freeModeToken = prefs.freeModeAccessToken
        if (freeModeToken == null || freeModeToken.isEmpty()) {
            qb.appendToDataSection("<freemodetoken></freemodetoken>")
        } else {
            qb.appendToDataSection("<freemodetoken>" + StringEscapeUtils.ESCAPE_XML10.translate(prefs.freeModeAccessToken) + "</freemodetoken>")
        }

        // Each purchase's original JSON and signature are XML-escaped, so characters such as < or
        // & cannot break the query.
        qb.appendToDataSection("<purchases>")
        activePurchases.forEach {
            qb.appendToDataSection("<purchase>")
            val receipt = StringEscapeUtils.ESCAPE_XML10.translate(it.originalJson)
            qb.appendToDataSection("<receipt>$receipt</receipt>")
            val signature = StringEscapeUtils.ESCAPE_XML10.translate(it.signature)
            qb.appendToDataSection("<signature>$signature</signature>")
            qb.appendToDataSection("</purchase>")
        }
        qb.appendToDataSection("</purchases>")

        // Prices are converted from micros, e.g. 4,990,000 becomes 4.99. A product without a
        // base-plan pricing phase is sent as 0.0 with currency "UNK".
        qb.appendToDataSection("<productinfo>")
        subscriptionProducts?.forEach {
            val phase = getBasePlanPricingPhase(it)
            qb.appendToDataSection("<product>")
            val productId = StringEscapeUtils.ESCAPE_XML10.translate(it.productId)
            qb.appendToDataSection("<code>$productId</code>")
            qb.appendToDataSection("<price>" + (phase?.priceAmountMicros ?: 0L) / 1_000_000.0 + "</price>")
            val currencyCode = StringEscapeUtils.ESCAPE_XML10.translate(phase?.priceCurrencyCode ?: "UNK")
            qb.appendToDataSection("<currencycode>$currencyCode</currencycode>")
            qb.appendToDataSection("</product>")
        }
        qb.appendToDataSection("</productinfo>")

        val start = System.currentTimeMillis()
        // The cast throws if the executor returns anything other than a CLZResponse.
        val response = QueryExecutor.mangledQuery(
            context,
            appConstants.connectUtilAppName,
            prefs,
            "https://validate.example/mobile/app",
            qb.queryString(),
            CLZResponse.DefaultParser()
        ) as CLZResponse

        lastRemoteResponse = response.result
        Log.d(LOG, "Remote check in " + (System.currentTimeMillis() - start) + "ms")

        // Response code 12 or 401 marks the password invalid, but parsing of the reply still
        // continues.
        if (response.responseCode == 12
            || response.responseCode == 401) {
            license.isPasswordValid = false
        }

        // The fields are read only if data and then userstatus are found. Otherwise the license
        // keeps its Play Store values and cachedLicense is not cleared.
        val nav = VTDHelp.navigatorInRootForXMLString(response.result)

        if (nav != null) {
            if (VTDHelp.toFC(nav, "data")) {
                if (VTDHelp.toFC(nav, "userstatus")) {
                    // The bookmark records the userstatus position, so setCursorPosition can
                    // return there after descending into covrprice.
                    val bm = BookMark(nav)

                    // expires is in seconds and is multiplied by 1000 for Date. Zero or a missing
                    // value clears the expiration both in the license and in Prefs.
                    val expireTime = (VTDHelp.longForTag(nav, "expires") * 1000).toLong()
                    if (expireTime > 0) {
                        val expirationDate = Date(expireTime)
                        license.serverSubscriptionExpirationDate = expirationDate
                        prefs.cachedExpirationDate = expirationDate
                    } else {
                        license.serverSubscriptionExpirationDate = null
                        prefs.cachedExpirationDate = null
                    }

                    val store = Store.getStoreForCode(VTDHelp.intForTag(nav, "store"))
                    license.serverLastKnownStore = store

                    // The "granted" tag drives the grandfathered flag, which is also cached in
                    // Prefs for offline rebuilds.
                    val grandfathered = VTDHelp.boolForTag(nav, "granted")
                    license.serverIsGrandfathered = grandfathered
                    prefs.cachedIsGrandfathered = grandfathered

                    license.serverClzId = VTDHelp.textForTag(nav, "clzid")

                    // Free mode holds only when actual_type equals "freemode"; a missing tag gives
                    // false.
                    val isInFreeMode = "freemode" == VTDHelp.textForTag(nav, "actual_type")
                    license.serverIsInFreeMode = isInFreeMode
                    prefs.cachedIsInFreeMode = isInFreeMode

                    license.daysLeftOnClzStoreSubscription =
                        VTDHelp.intForTag(nav, "daysleftonclzstoresubscription")

                    // The covrprice element is optional. Without it, the CovrPrice fields keep the
                    // values loaded from Prefs.
                    if (VTDHelp.toFC(nav, "covrprice")) {
                        val covrPriceStatus = CovrPriceSubscriptionStatus.statusForStatusString(
                            VTDHelp.textForTag(nav, "status") ?: "none"
                        )
                        license.covrPriceSubscriptionStatus = covrPriceStatus

                        // The comparison must run before the cached status is overwritten on the
                        // next line, or it would always report no change.
                        license.didChangeCovrPriceStatus = covrPriceStatus != prefs.cachedCovrPriceSubscriptionStatus

                        prefs.cachedCovrPriceSubscriptionStatus = covrPriceStatus

                        // This expires is read inside covrprice, so it is separate from the
                        // subscription expiry above.
                        val covrPriceExpireTime = (VTDHelp.longForTag(nav, "expires") * 1000)
                        if (covrPriceExpireTime > 0) {
                            license.covrPriceSubscriptionExpirationDate = Date(covrPriceExpireTime)
                        } else {
                            license.covrPriceSubscriptionExpirationDate = null
                        }

                        prefs.cachedCovrPriceSubscriptionExpirationDate = license.covrPriceSubscriptionExpirationDate

                        // Returns the cursor to userstatus, undoing the descent into covrprice.
                        bm.setCursorPosition()
                    }

                    // now invalidate the cache, since that is out of date now
                    cachedLicense = null
                }
            }
        }

        license.printDebugStringToLog()

        // Once a user name is stored and the server reports a clzid, the free-mode token is
        // dropped from both Prefs and the license.
        val username = prefs.clzUserName
        if ((!username.isNullOrEmpty()) && !license.serverClzId.isNullOrEmpty()) {
            prefs.freeModeAccessToken = null
            license.freeModeToken = null
        }

        // The analytics property is set to "free_mode", or cleared with null otherwise.
        if (license.isInFreeMode) {
            AnalyticsHelper.setUserProperty("subscription_status", "free_mode")
        } else {
            AnalyticsHelper.setUserProperty("subscription_status", null)
        }

        // Set, and the license stored, even when the reply could not be parsed.
        license.didUpdateWithServer = true
        currentLicense = license

        return response
    }

    /**
     * mockLicense, when set, short-circuits the query with a generic successful response.
     */
    suspend fun getLicenseFromServer(): ServerLicenseResponse {
        mockLicense?.let {
            return ServerLicenseResponse(it, CLZResponse.genericSuccessfulResponse())
        }

        // This may return the cached instance itself, so the updates below change the object
        // cachedLicense references until it is cleared.
        val updatedLicense = newLicenseWithLocalData
        updateLicenseWithPlayStoreData(updatedLicense)

        val suLicense = updateLicenseRemotely(updatedLicense)
        // The timestamp is recorded even when the query failed, e.g. when offline, so the
        // age-based checks do not retry for another five minutes.
        lastServerUpdateTime = System.currentTimeMillis()
        currentLicense = updatedLicense
        notifyListeners(updatedLicense)
        return ServerLicenseResponse(updatedLicense, suLicense)
    }

    data class ServerLicenseResponse(val license: License, val response: CLZResponse)

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface CheckLicenseListener {
        fun onLicenseChecked(license: License)
    }

    /**
     * Answers with the current license, fetching it from the server first when forced or when the
     * last server update is older than LICENSE_TIMEOUT. The listener runs on the main thread.
     */
    fun checkLicense(force: Boolean, listener: CheckLicenseListener) {
        AppContainer.applicationIoScope.launch {
            // force skips the age check. Otherwise a fetch happens only when the last update is
            // more than 300,000 ms away.
            val license = if (force || abs(lastServerUpdateTime - System.currentTimeMillis()) > LICENSE_TIMEOUT) {
                getLicenseFromServer().license
            } else {
                getLicense()
            }
            // The work runs on the IO scope, but the listener is called on the main thread.
            withContext(Dispatchers.Main) {
                listener.onLicenseChecked(license)
            }
        }
    }

    /**
     * Both getters use the legacy SkuDetails API with the full identifiers.
     */
    fun getMonthlyProduct(completion: (ClzIapResponse, SkuDetails?) -> Unit) {
        getSubscriptionSkuDetails(monthlySubscriptionIdentifier, completion)
    }

    fun getYearlyProduct(completion: (ClzIapResponse, SkuDetails?) -> Unit) {
        getSubscriptionSkuDetails(yearlySubscriptionIdentifier, completion)
    }

    private fun getSubscriptionSkuDetails(sku: String, completion: (ClzIapResponse, SkuDetails?) -> Unit) {
        executeServiceRequest {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(sku))
                .setType(BillingClient.SkuType.SUBS)
                .build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                val details = skuDetailsList?.firstOrNull { it.sku == sku }
                val isError = billingResult.responseCode != BillingClient.BillingResponseCode.OK || details == null
                // The completion is posted to the main thread through a new MainScope on each
                // call.
                MainScope().launch {
                    completion.invoke(
                        ClzIapResponse(
                            isError,
                            billingResult.responseCode,
                            if (details == null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) "Could not find product $sku" else billingResult.debugMessage,
                            details,
                            SubscriptionSwitch.NONE
                        ), details
                    )
                }
            }
        }
    }

    fun buyIapProduct(activity: Activity, skuDetails: SkuDetails, completion: (ClzIapResponse) -> Unit) {
        executeServiceRequest {
            // If the client is not ready, the completion is invoked at once with code -1 and no
            // flow is launched.
            if (!billingClient.isReady) {
                completion.invoke(ClzIapResponse(true, -1, "Billing client not connected. Restart your device and try again.", null, SubscriptionSwitch.NONE))
                return@executeServiceRequest
            }
            subscriptionSwitch = SubscriptionSwitch.NONE
            // Set before launching the flow, so onPurchasesUpdated finds it; the wrapper drops the
            // second argument.
            this.buyCompletion = { response, _ -> completion.invoke(response) }
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build())
        }
    }

    fun addLicenseUpdateListener(listener: LicenseUpdateListener) {
        listeners.add(listener)
    }

    fun removeLicenseUpdateListener(listener: LicenseUpdateListener) {
        listeners.remove(listener)
    }

    /**
     * A new MainScope is used per call. The loop runs later on the main thread, so it sees the
     * listener set as it is at that moment.
     */
    private fun notifyListeners(license: License) {
        // listeners are notified on the main thread
        MainScope().launch {
            for (l in listeners) {
                l.licenseDidUpdate(license)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, unlike notifyListeners.
     */
    fun notifyProductListeners() {
        for (l in listeners) {
            l.productsDidUpdate()
        }
    }

    /**
     * Matched by substring in productId; when several products match, the first one is returned.
     */
    val monthlyProduct: ProductDetails?
        get() = subscriptionProducts?.firstOrNull { it.productId.contains("monthly") }

    val yearlyProduct: ProductDetails?
        get() = subscriptionProducts?.firstOrNull { it.productId.contains("yearly") }

    /**
     * requireNonNull throws a NullPointerException if a purchase lacks its JSON or signature.
     */
    val purchaseReceipts: Collection<Receipt>
        get() {
            val receipts = mutableListOf<Receipt>()
            activePurchases.forEach {
                receipts.add(Receipt(Objects.requireNonNull(it.originalJson), Objects.requireNonNull(it.signature)))
            }
            return receipts;
        }

    /**
     * Runs immediately when connected. Otherwise the runnable is handed to IapHelperServiceConnectionListener
     * to run after the connection is set up.
     */
    fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else {
            startServiceConnection(runnable)
        }
    }

    /**
     * Each call resets billingSetupStartTime and starts a new connection. The listener receives
     * the start time and runs executeOnSuccess after connecting.
     */
    fun startServiceConnection(executeOnSuccess: Runnable) {
        billingSetupStartTime = System.currentTimeMillis()

        val connectionTime: Long = System.currentTimeMillis()
        billingClient.startConnection(
            IapHelperServiceConnectionListener(
                this,
                connectionTime,
                executeOnSuccess
            )
        )
    }

    /**
     * Requests only transactional messages; result codes other than the two handled here are not
     * logged.
     */
    fun showInAppMessages(activity: Activity) {
        val inAppMessageParams = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
            .build()
        val inAppMessageResultListener = InAppMessageResponseListener { inAppMessageResult ->
            when (inAppMessageResult.responseCode) {
                InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED ->
                    Log.d(LOG, "In App Message: No action needed.")
                InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED ->
                    Log.d(LOG, "In App Message: Subscription status updated.")
            }
        }
        billingClient.showInAppMessages(
            activity, inAppMessageParams, inAppMessageResultListener
        )
    }

    /**
     * Lists the current license, the cached license, each recorded billing response code and the
     * last raw server reply, in that order, skipping whatever is null.
     */
    val debugInfo: List<String>
        get() {
            val result: MutableList<String> = ArrayList()

            currentLicense?.let {
                result.add("Current License:")
                result.addAll(it.debugStrings)
            }

            val cachedData = cachedLicense
            if (cachedData != null) {
                result.add("Cached License:")
                result.addAll(cachedData.debugStrings)
            }

            setupResult?.let {
                result.add("setupResult: " + it.responseCode)
            }
            queryProductDetailsBillingResult?.let {
                result.add("queryProductDetailsBillingResult: " + it.responseCode)
            }
            queryPurchasesInAppBillingResult?.let {
                result.add("queryPurchasesInAppBillingResult: " + it.responseCode)
            }
            queryPurchasesSubsBillingResult?.let {
                result.add("queryPurchasesSubsBillingResult: " + it.responseCode)
            }
            queryPurchaseHistoryInAppBillingResult?.let {
                result.add(
                    "queryPurchaseHistoryInAppBillingResult: ${it.responseCode}"
                )
            }
            queryPurchaseHistorySubsBillingResult?.let {
                result.add("queryPurchaseHistorySubsBillingResult: ${it.responseCode}")
            }
            lastRemoteResponse?.let {
                result.add(it)
            }

            return result
        }

    /**
     * Picks an offer token, sets up a replacement of any existing subscription and launches the
     * flow; the result reaches completion through buyCompletion.
     */
    fun buyIapProduct(
        activity: Activity, product: ProductDetails, excludeTrial: Boolean,
        completion: (ClzIapResponse, Any?) -> Unit
    ) {
        this.executeServiceRequest {
            // Pick the product we want to buy
            var offerToken: String? = null

            // An existing monthly purchase is preferred over a yearly one as the subscription to
            // replace.
            var purchase = activePurchases.firstOrNull { p ->
                p.products.firstOrNull { item ->
                    item.startsWith(monthlySubscriptionIdentifierPrefix)
                } != null
            }
            if (purchase == null) {
                purchase = activePurchases.firstOrNull { p ->
                    p.products.firstOrNull { item ->
                        item.startsWith(yearlySubscriptionIdentifierPrefix)
                    } != null
                }
            }

            // The "freetrial" offer is used unless excludeTrial is set. Otherwise the offer with a
            // null offerId is used: with a trial token present, excludeTrial false gives the trial
            // offer and true gives the other one.
            val monthlyProductTrialToken = product.subscriptionOfferDetails
                ?.firstOrNull { it.offerId == "freetrial" }
                ?.offerToken

            val offerToken1 =
                product.subscriptionOfferDetails?.firstOrNull { it.offerId == null }?.offerToken

            offerToken = if (!monthlyProductTrialToken.isNullOrEmpty() && !excludeTrial)
                monthlyProductTrialToken
            else {
                offerToken1
            }

            if (!offerToken.isNullOrEmpty()) {

                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(product) // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken)
                        .build()
                )
                // The old purchase token is replaced with DEFERRED mode. The switch direction
                // depends only on whether the old purchase contains the exact monthly identifier,
                // so a purchase matched only by prefix is treated as YEARLY_TO_MONTHLY.
                val replaceSubscriptionParams =
                    if (purchase != null) {
                        val updateParams = BillingFlowParams.SubscriptionUpdateParams
                            .newBuilder()
                            .setOldPurchaseToken(purchase.purchaseToken)
                            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED)
                            .build()

                        if (purchase.products.contains(monthlySubscriptionIdentifier)) {
                            subscriptionSwitch = SubscriptionSwitch.MONTHLY_TO_YEARLY
                        } else {
                            subscriptionSwitch = SubscriptionSwitch.YEARLY_TO_MONTHLY
                        }

                        updateParams
                    } else {
                        subscriptionSwitch = SubscriptionSwitch.NONE
                        null
                    }

                // Readiness is checked after the switch is chosen, so the error response still
                // reports the attempted switch.
                if (!billingClient.isReady) {
                    completion.invoke(
                        ClzIapResponse(
                            true,
                            -1,
                            "Billing client not connected. Restart your device and try again.",
                            null,
                            subscriptionSwitch
                        ), null
                    )
                    return@executeServiceRequest
                }

                val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                if (replaceSubscriptionParams != null) {
                    billingFlowParamsBuilder.setSubscriptionUpdateParams(replaceSubscriptionParams)
                }
                billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build())

                // Assigned after launchBillingFlow returns, unlike the SkuDetails overload, which
                // assigns it before launching.
                this.buyCompletion = completion
            } else {
                // Without a usable offer token, nothing is launched and the completion reports the
                // error at once.
                completion.invoke(
                    ClzIapResponse(
                        true,
                        -1,
                        "Could not find offer token",
                        null, SubscriptionSwitch.NONE
                    ), null
                )
            }
        }
    }

    /**
     * Sends a "can_delete_account" query with an empty data section and returns the raw response;
     * requireNonNull throws if the app name, version or device size is null.
     */
    suspend fun checkRecurring(): CLZResponse {
        val vars = XMLQueryBuilderVars(
            "can_delete_account",
            Objects.requireNonNull(appConstants.connectUtilAppName),
            Objects.requireNonNull(ContextUtils.threeNumberAppVersionString(context)),
            Objects.requireNonNull(
                ContextUtils.getDeviceSizeForContext(
                    context
                ).xmlString
            )
        )

        val qb = XMLQueryBuilder(vars)

        return QueryExecutor.mangledQuery(
            context,
            appConstants.connectUtilAppName,
            prefs,
            "https://validate.example/mobile/app",
            qb.queryString(),
            CLZResponse.DefaultParser()
        ) as CLZResponse
    }
}
