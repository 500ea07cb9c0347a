/*
 * A started and bound Android service that wraps the in-app billing helper and reports purchase
 * progress on the default EventBus. onStartCommand registers the service with the bus and starts
 * billing setup if it is not done yet. When setup succeeds, purchases are restored and app
 * permissions are refreshed. Product fetches and purchases post a "will" event before calling the
 * helper and a "did" event from its callback; the service listens to the fetch events itself to
 * keep a flag that blocks overlapping fetches. Login and sign-up events also trigger restore and
 * refresh, and clients reach the instance through the binder from onBind.
 */
package com.renvinia.android.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.renvinia.android.AppConstants;
import com.renvinia.android.AppPermissionsManager;
import com.renvinia.android.iaputils.IabHelper;
import com.renvinia.android.iaputils.IabResult;
import com.renvinia.android.iaputils.Inventory;
import com.renvinia.android.iaputils.Purchase;
import com.renvinia.android.util.CLZAppCommunicator;
import com.renvinia.android.util.CLZIabHelper;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import roboguice.service.RoboService;

public class IAPService extends RoboService {
    private final static String LOG = "IAPService";

    @Inject
    private CLZIabHelper mIabHelper;

    @Inject
    private Prefs mPrefs;

    @Inject
    private AppPermissionsManager mAppPermissionsManager;

    @Inject
    private AppConstants mAppConstants;

    /**
     * Returned from every onBind call, so each bound client gets this same service instance
     * through getService.
     */
    private final IBinder mIBinder = new IAPServiceBinder();
    private EventBus mBus = EventBus.getDefault();
    /**
     * Set and cleared only by this service's own event handlers, so it changes only while the
     * service is registered on the bus.
     */
    private boolean mIsFetchingProducts = false;

    public class IAPServiceBinder extends Binder {
        public IAPService getService() {
            return IAPService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registration happens only in onStartCommand, so a service that was only bound never
        // joins the bus: its fetch flag and login/sign-up handling stay inactive.
        mBus.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start request, and EventBus throws if the same subscriber
        // is registered twice.
        if ( ! mBus.isRegistered(this) ) {
            mBus.register(this);
        }

        // Setup runs once. Later start commands skip it, so they do not restore purchases again.
        if ( ! mIabHelper.isSetupDone() ) {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult iabSetupResult) {
                    if ( iabSetupResult.isSuccess()) {
                        restorePurchasesAndRefresh();
                    }
                    else {
                        // On setup failure nothing is retried here; the next start command tries
                        // setup again because isSetupDone is still false.
                        Log.d(LOG, iabSetupResult.getMessage());
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void clearCachedProducts()
    {
        if ( mIabHelper != null ) {
            mIabHelper.clearCachedProducts();
        }
    }

    public interface OnRestorePurchasesListener {
        void didRestorePurchases();
    }

    /**
     * Queries the store inventory, then tells the server about either the first owned purchase or
     * the locally saved transaction IDs. The listener is called only after that server call
     * answers, and never if the inventory query fails, which is only logged.
     */
    public void restorePurchases(final OnRestorePurchasesListener listener) {
        mIabHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult queryInventoryResult, Inventory inv) {
                if ( queryInventoryResult.isSuccess() ) {
                    if ( inv.getAllPurchases().size() > 0 ) {
                        // Only the first purchase is verified in this pass; any further purchases
                        // in the inventory are ignored.
                        Purchase purchase = inv.getAllPurchases().get(0);

                        mIabHelper.verifyPurchase(IAPService.this, purchase, new CLZAppCommunicator.OnBuyProductListener() {
                            @Override
                            public void didBuyProduct(CLZResponse response) {
                                if (listener != null) {
                                    listener.didRestorePurchases();
                                }
                            }
                        });
                    }
                    else {
                        // With no store purchases, the transaction IDs kept in Prefs are rebound
                        // instead. The set is copied into a list because the helper takes a list.
                        Set<String> transactionIDSet = mPrefs.getTransactionIDs();

                        mIabHelper.bindPurchaseTransactionIDs(getApplicationContext(), new ArrayList<>(transactionIDSet), new CLZIabHelper.OnVerifyPurchaseListener() {
                            @Override
                            public void didVerifyPurchase(CLZResponse response) {
                                if (listener != null) {
                                    listener.didRestorePurchases();
                                }
                            }
                        });
                    }
                }
                else
                {
                    Log.d(LOG, queryInventoryResult.getMessage());
                }

            }
        });
    }

    /**
     * The permission refresh outcome is ignored; callers see its effect only through
     * AppPermissionsManager.
     */
    private void restorePurchasesAndRefresh() {
        restorePurchases(new OnRestorePurchasesListener() {
            @Override
            public void didRestorePurchases() {
                mAppPermissionsManager.refreshAppPermissions(new AppPermissionsManager.AppPermissionsManagerRefreshCallback() {
                    @Override
                    public void didCompleteRefresh(CLZResponse response) {

                    }
                });
            }
        });
    }

    public static class WillFetchProductsEvent {
    }

    @Subscribe
    public void onEvent(WillFetchProductsEvent event) {
        // The default EventBus delivers on the posting thread, so this runs inside
        // fetchServerProducts before the helper call starts.
        mIsFetchingProducts = true;
    }

    public static class DidFetchProductsEvent {
        private final List<CLZAppCommunicator.IAPProduct> mIAPProductList;
        private final CLZResponse mResponse;

        public DidFetchProductsEvent(List<CLZAppCommunicator.IAPProduct> iapProductList, CLZResponse response) {
            mIAPProductList = iapProductList;
            mResponse = response;
        }

        public CLZResponse getResponse() {
            return mResponse;
        }

        public List<CLZAppCommunicator.IAPProduct> getIAPProductList() {
            return mIAPProductList;
        }
    }

    @Subscribe
    public void onEvent(DidFetchProductsEvent event) {
        mIsFetchingProducts = false;
    }

    /**
     * A second call while a fetch is pending does nothing. For example, two calls in a row start
     * one fetch, and the flag clears only when DidFetchProductsEvent is posted. If the helper
     * never calls back, later fetches stay blocked.
     */
    public void fetchServerProducts() {
        if ( ! mIsFetchingProducts ) {
            mBus.post(new WillFetchProductsEvent());

            mIabHelper.fetchServerProducts(new CLZIabHelper.OnServerProductFetchListener() {
                @Override
                public void didFetchProducts(List<CLZAppCommunicator.IAPProduct> products, CLZResponse response) {
                    mBus.post(new DidFetchProductsEvent(products, response));
                }
            });
        }
    }

    public static class WillBuyProductsEvent {
    }

    public static class DidBuyProductsEvent {
        public final CLZResponse mCLZResponse;

        public DidBuyProductsEvent(CLZResponse response) {
            mCLZResponse = response;
        }
    }

    /**
     * Has no in-progress guard, unlike fetchServerProducts; every call posts WillBuyProductsEvent
     * and starts a new purchase.
     */
    public void buyProduct(Activity activityIn, CLZAppCommunicator.IAPProduct productIn) {
        mBus.post(new WillBuyProductsEvent());

        mIabHelper.buyLimitPack(activityIn, productIn, new CLZIabHelper.OnBuyProductListener() {
            @Override
            public void didBuyProduct(CLZResponse response) {
                Log.d(LOG, response.getResponseMessage());

                mBus.post(new DidBuyProductsEvent(response));
            }
        });
    }

    /**
     * Activity results reach the billing helper only through this method; the boolean is the
     * helper's own answer, passed on unchanged.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static interface UnlimitedPackPriceListener {
        void onUnlimitedPackPriceFetch(IAPService service, String price);
    }

    /**
     * The listener is not null-checked, so a null listener throws once the price string arrives.
     */
    public void getUnlimitedPackPrice(final UnlimitedPackPriceListener listener) {
        mIabHelper.fetchUnlimitedPackPrice(new CLZIabHelper.StringReturner() {
            @Override
            public void onStringReturn(String retunedString) {
                listener.onUnlimitedPackPriceFetch(IAPService.this, retunedString);
            }
        });
    }

    /**
     * A new login or sign-up may give the user a different server account, so purchases are bound
     * again and permissions refreshed.
     */
    @Subscribe
    public void onEvent(CLZAppCommunicator.DidLoginEvent event) {
        restorePurchasesAndRefresh();
    }

    @Subscribe
    public void onEvent(CLZAppCommunicator.DidSignUpEvent event) {
        restorePurchasesAndRefresh();
    }

}
