/*
 * Adds server-side steps to the in-app billing helper: it fetches and caches the product list from
 * the server, attaches store SKU details through an inventory query, launches store purchases,
 * verifies them with the server and binds orders to the stored account. A purchase runs
 * buyLimitPack, an optional login, doPurchase and launchPurchaseFlow, then verifyPurchase, which
 * fetches products, calls buyProduct and finally bindPurchases. Each step hands its result to a
 * listener as a CLZResponse, and most steps stop early with ERR_MSG_SETUP_NOT_DONE when billing
 * setup has not completed. The product cache and two preference flags, verified and bound, are
 * shared state that decide which steps run on later calls.
 */
package com.renvinia.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.AppConstants;
import com.renvinia.android.AppPermissionsManager;
import com.renvinia.android.iaputils.IabHelper;
import com.renvinia.android.iaputils.IabResult;
import com.renvinia.android.iaputils.Inventory;
import com.renvinia.android.iaputils.Purchase;
import com.renvinia.android.iaputils.SkuDetails;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;

public class CLZIabHelper extends IabHelper {

    private static final String LOG = "CLZIabHelper";
    /**
     * Sent as an error response with code -1 by every entry point that finds billing setup not
     * done.
     */
    private final static String ERR_MSG_SETUP_NOT_DONE = "In-App purchases not available. " +
            "Make sure the Play Store is installed on your device and you are logged in with a valid Google account.";

    /**
     * The constructor does not set these fields, so they must be injected before any fetch, buy or
     * bind call reads them.
     */
    @Inject private Application mApplication;
    @Inject private AppConstants mAppConstants;
    @Inject private Prefs mPrefs;
    @Inject private AppPermissionsManager mPermissionsManager;

    /**
     * Cached server product list; null means not fetched yet or cleared, and it is assigned only
     * after a successful server response.
     */
    private List<CLZAppCommunicator.IAPProduct> mIAPProducts;

    public CLZIabHelper(Context ctx, String base64PublicKey) {
        super(ctx, base64PublicKey);
        enableDebugLogging(true, LOG);
    }

    /**
     * Returns the cache with a generic success when it is present; otherwise it queries the
     * server, caches the result and, if billing is set up, queries the store inventory for those
     * SKUs to attach details before reporting.
     */
    public void fetchServerProducts(final OnServerProductFetchListener fetchListener) {
        if (mIAPProducts == null) {
            CLZAppCommunicator.getIAPProducts(mApplication, new XMLQueryBuilder.XMLQueryBuilderVars("renvinia", mAppConstants.getConnectUtilAppName(),
                    mPrefs.getClzUserName(), mPrefs.getClzPassword(), ContextUtils.threeNumberAppVersionString(mApplication)), new CLZAppCommunicator.GetProductsCallBack() {
                @Override
                public void callBack(List<CLZAppCommunicator.IAPProduct> products, final CLZResponse response) {
                    if (!response.isError()) {
                        mIAPProducts = products;
                        // The products are already cached at this point, so a later call returns
                        // them with a generic success and no SKU details, even though this call
                        // reports the setup error.
                        if (!isSetupDone()) {
                            fetchListener.didFetchProducts(mIAPProducts, new CLZResponse(true, -1, ERR_MSG_SETUP_NOT_DONE));
                        } else {
                            queryInventoryAsync(true, CLZAppCommunicator.IAPProduct.skuListForProducts(mIAPProducts), new QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                    // If the inventory query fails, the products keep no SKU
                                    // details, yet the listener still gets the successful server
                                    // response.
                                    if (result.isSuccess()) {
                                        for (CLZAppCommunicator.IAPProduct iapProduct : ListUtils.emptyIfNull(mIAPProducts)) {
                                            SkuDetails details = inv.getSkuDetails(iapProduct.getProductID());
                                            iapProduct.setSkuDetails(details);
                                        }
                                    }
                                    if (fetchListener != null) {
                                        fetchListener.didFetchProducts(mIAPProducts, response);
                                    }
                                }
                            });
                        }
                    } else {
                        if (fetchListener != null) {
                            fetchListener.didFetchProducts(mIAPProducts, response);
                        }
                    }
                }
            });
        } else {
            if (fetchListener != null) {
                fetchListener.didFetchProducts(mIAPProducts, CLZResponse.genericSuccessfulResponse());
            }
        }
    }

    /**
     * With a stored user name, it first logs in with the stored credentials and purchases only if
     * that login succeeds; with no user name it purchases without logging in.
     */
    public void buyLimitPack(final Activity activity, final CLZAppCommunicator.IAPProduct purchaseProduct, final OnBuyProductListener listener) {
        if (!isSetupDone()) {
            listener.didBuyProduct(new CLZResponse(true, -1, ERR_MSG_SETUP_NOT_DONE));
            return ;
        }
        String clzUserName = mPrefs.getClzUserName();
        if (!TextUtils.isEmpty(clzUserName)) {
            CLZAppCommunicator.login(activity, new XMLQueryBuilder.XMLQueryBuilderVars("renvinia", mAppConstants.getConnectUtilAppName(), mPrefs.getClzUserName(), mPrefs.getClzPassword(), ContextUtils.threeNumberAppVersionString(activity)), true, new CLZAppCommunicator.OnLoginListener() {
                @Override
                public void didLogin(CLZResponse loginResponse) {
                    if (!loginResponse.isError()) {
                        doPurchase(activity, purchaseProduct, listener);
                    } else {
                        listener.didBuyProduct(loginResponse);
                    }
                }
            });
        } else {
            doPurchase(activity, purchaseProduct, listener);
        }
    }

    /**
     * Starts the store purchase flow for the product's ID. A successful store result goes on to
     * server verification, and a failed one becomes an error response carrying the store's
     * response code and message.
     */
    private void doPurchase(final Activity activity, CLZAppCommunicator.IAPProduct purchaseProduct, final OnBuyProductListener listener) {
        launchPurchaseFlow(activity, purchaseProduct.getProductID(), 1337, new CLZIabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    verifyPurchase(activity, purchase, new CLZAppCommunicator.OnBuyProductListener() {
                        @Override
                        public void didBuyProduct(CLZResponse response) {
                            listener.didBuyProduct(response);
                        }
                    });
                } else {
                    listener.didBuyProduct(new CLZResponse(true, result.getResponse(), result.getMessage()));
                }
            }
        });
    }

    /**
     * Runs only the steps that preferences have not recorded yet. If unlimited was never verified,
     * it fetches products, verifies with the server, grants unlimited and binds. If it was
     * verified but not bound, it only binds. If both flags are set, it reports success at once.
     */
    public void verifyPurchase(final Context context, final Purchase purchase, final CLZAppCommunicator.OnBuyProductListener buyProductVerifiedListener) {
        if (!isSetupDone()) {
            buyProductVerifiedListener.didBuyProduct(new CLZResponse(true, -1, ERR_MSG_SETUP_NOT_DONE));
            return ;
        }
        if (!mPrefs.didVerifyPurchaseUnlimited()) {
            fetchServerProducts(new OnServerProductFetchListener() {
                @Override
                public void didFetchProducts(List<CLZAppCommunicator.IAPProduct> products, final CLZResponse fetchProductsResponse) {
                    if (!fetchProductsResponse.isError()) {
                        // Matches the purchase to a cached product by SKU; if none matches,
                        // buyProduct receives null.
                        CLZAppCommunicator.IAPProduct associatedProduct = null;
                        for (CLZAppCommunicator.IAPProduct iapProduct : ListUtils.emptyIfNull(mIAPProducts)) {
                            if (CLZStringUtils.equals(purchase.getSku(), iapProduct.getProductID())) {
                                associatedProduct = iapProduct;
                                break;
                            }
                        }
                        XMLQueryBuilder.XMLQueryBuilderVars vars = new XMLQueryBuilder.XMLQueryBuilderVars("renvinia", mAppConstants.getConnectUtilAppName(),
                                mPrefs.getClzUserName(), mPrefs.getClzPassword(), ContextUtils.threeNumberAppVersionString(context));
                        CLZAppCommunicator.buyProduct(context, purchase, associatedProduct, vars, true, new CLZAppCommunicator.OnBuyProductListener() {
                            @Override
                            public void didBuyProduct(CLZResponse response) {
                                if (!response.isError()) {
                                    // The flag and permission are set before binding, so a failed
                                    // bind still leaves unlimited granted, and the next call takes
                                    // the bind-only branch.
                                    mPrefs.setDidVerifyPurchaseUnlimited(true);
                                    mPermissionsManager.setUnlimited();
                                    List<Purchase> purchases = new ArrayList<Purchase>();
                                    purchases.add(purchase);
                                    bindPurchases(context, purchases, new OnVerifyPurchaseListener() {
                                        @Override
                                        public void didVerifyPurchase(CLZResponse response) {
                                            buyProductVerifiedListener.didBuyProduct(response);
                                        }
                                    });
                                } else {
                                    buyProductVerifiedListener.didBuyProduct(response);
                                }
                            }
                        });
                    } else {
                        buyProductVerifiedListener.didBuyProduct(fetchProductsResponse);
                    }
                }
            });
        } else if (!mPrefs.didBindPurchaseUnlimited()) {
            List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            bindPurchases(context, purchases, new OnVerifyPurchaseListener() {
                @Override
                public void didVerifyPurchase(CLZResponse response) {
                    buyProductVerifiedListener.didBuyProduct(response);
                }
            });
        } else {
            buyProductVerifiedListener.didBuyProduct(CLZResponse.genericSuccessfulResponse());
        }
    }

    /**
     * Binds each stored transaction ID to the account on a background thread, stops at the first
     * recorded error, then reports on the caller's thread. A missing user name or an empty list is
     * reported as a non-error response with code -1.
     */
    public void bindPurchaseTransactionIDs(final Context context, final List<String> transactionIDs, final OnVerifyPurchaseListener listener) {
        if (!isSetupDone()) {
            listener.didVerifyPurchase(new CLZResponse(true, -1, ERR_MSG_SETUP_NOT_DONE));
        } else if (TextUtils.isEmpty(mPrefs.getClzUserName())) {
            listener.didVerifyPurchase(new CLZResponse(false, -1, "No user name"));
        } else if (ListUtils.emptyIfNull(transactionIDs).size() == 0) {
            listener.didVerifyPurchase(new CLZResponse(false, -1, "No transaction ids"));
        } else {
            // The Handler is created on the calling thread, which must have a Looper; the final
            // result is posted back to that thread.
            final Handler handler = new Handler();
            // Mutable holder, so the anonymous callbacks can record a failing response for the
            // loop and the final post; inside this class the name hides java.lang.Error.
            final Error error = new Error();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String transactionID : ListUtils.emptyIfNull(transactionIDs)) {
                        if (error.mErrorResponse != null) {
                            // no point continuing
                            break;
                        }
                        XMLQueryBuilder.XMLQueryBuilderVars vars = new XMLQueryBuilder.XMLQueryBuilderVars("renvinia", mAppConstants.getConnectUtilAppName(),
                                mPrefs.getClzUserName(), mPrefs.getClzPassword(), ContextUtils.threeNumberAppVersionString(context));
                        CLZAppCommunicator.bindPurchase(context, transactionID, vars, false, new CLZAppCommunicator.OnBindPurchaseListener() {
                            @Override
                            public void didBindProduct(CLZResponse response) {
                                if (!response.isError()) {
                                    // Each bound ID is removed from preferences so it is not bound
                                    // again, and a single success is enough to set the bound flag.
                                    mPrefs.removeTransactionID(transactionID);
                                    mPrefs.setDidBindPurchaseUnlimited(true);
                                } else {
                                    error.mErrorResponse = response;
                                }
                            }
                        });
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no recorded error, for example when every ID bound, the
                            // listener gets a generic success.
                            CLZResponse finalResponse = error.mErrorResponse;
                            if (finalResponse == null) {
                                finalResponse = CLZResponse.genericSuccessfulResponse();
                            }
                            listener.didVerifyPurchase(finalResponse);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Same flow as bindPurchaseTransactionIDs, but the list holds Purchase objects, and each one
     * is bound by its order ID.
     */
    public void bindPurchases(final Context context, final List<Purchase> transactionIDs, final OnVerifyPurchaseListener listener) {
        if (!isSetupDone()) {
            listener.didVerifyPurchase(new CLZResponse(true, -1, ERR_MSG_SETUP_NOT_DONE));
        } else if (TextUtils.isEmpty(mPrefs.getClzUserName())) {
            listener.didVerifyPurchase(new CLZResponse(false, -1, "No user name"));
        } else if (ListUtils.emptyIfNull(transactionIDs).size() == 0) {
            listener.didVerifyPurchase(new CLZResponse(false, -1, "No transaction ids"));
        } else {
            final Handler handler = new Handler();
            final Error error = new Error();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final Purchase purchase : ListUtils.emptyIfNull(transactionIDs)) {
                        if (error.mErrorResponse != null) {
                            // no point continuing
                            break;
                        }
                        XMLQueryBuilder.XMLQueryBuilderVars vars = new XMLQueryBuilder.XMLQueryBuilderVars("renvinia", mAppConstants.getConnectUtilAppName(),
                                mPrefs.getClzUserName(), mPrefs.getClzPassword(), ContextUtils.threeNumberAppVersionString(context));
                        CLZAppCommunicator.bindPurchase(context, purchase.getOrderId(), vars, false, new CLZAppCommunicator.OnBindPurchaseListener() {
                            @Override
                            public void didBindProduct(CLZResponse response) {
                                if (!response.isError()) {
                                    // Clears this order ID from the stored transaction IDs and
                                    // marks binding done.
                                    mPrefs.removeTransactionID(purchase.getOrderId());
                                    mPrefs.setDidBindPurchaseUnlimited(true);
                                } else {
                                    error.mErrorResponse = response;
                                }
                            }
                        });
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CLZResponse finalResponse = error.mErrorResponse;
                            if (finalResponse == null) {
                                finalResponse = CLZResponse.genericSuccessfulResponse();
                            }
                            listener.didVerifyPurchase(finalResponse);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Fetches the products, cached or fresh, and passes on the price of any product whose ID
     * equals the unlimited pack ID. If none matches or the fetch gave no list, the listener is
     * never called; a duplicate ID would call it more than once.
     */
    public void fetchUnlimitedPackPrice(final StringReturner listener) {
        fetchServerProducts(new OnServerProductFetchListener() {
            @Override
            public void didFetchProducts(List<CLZAppCommunicator.IAPProduct> products, CLZResponse response) {
                for (CLZAppCommunicator.IAPProduct product : ListUtils.emptyIfNull(products)) {
                    if (mAppConstants.getUnlimitedPackProductID().equals(product.getProductID())) {
                        listener.onStringReturn(product.getPrice());
                    }
                }
            }
        });
    }

    /**
     * Drops the cache, so the next fetchServerProducts goes back to the server and queries the
     * inventory again.
     */
    public void clearCachedProducts() {
        mIAPProducts = null;
    }

    private final static class Error {
        public CLZResponse mErrorResponse = null;
    }

    public interface OnServerProductFetchListener {
        public void didFetchProducts(List<CLZAppCommunicator.IAPProduct> products, CLZResponse response);
    }

    /**
     * This interface differs from CLZAppCommunicator.OnBuyProductListener, which verifyPurchase
     * takes; doPurchase adapts one to the other.
     */
    public interface OnBuyProductListener {
        public void didBuyProduct(CLZResponse response);
    }

    /**
     * Receives a single string; fetchUnlimitedPackPrice uses it to pass the unlimited pack price.
     */
    public interface StringReturner {
        public void onStringReturn(String string);
    }

    public interface OnVerifyPurchaseListener {
        public void didVerifyPurchase(CLZResponse verificationResponse);
    }
}
