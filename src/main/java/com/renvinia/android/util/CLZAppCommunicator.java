/*
 * A static client for one XML-over-HTTP endpoint. Each operation builds an XMLQueryBuilder with an
 * action name, appends XML-escaped data elements where needed, and posts it through QueryExecutor
 * with the default response parser. The parsed CLZResponse is then handed to a listener. Login and
 * sign-up also post "will" and "did" events on the default EventBus around the request, and
 * IAPService reacts to the "did" events. Product XML is parsed with VTD navigation into IAPProduct
 * objects, and each product gets its store price later from attached SkuDetails.
 */
package com.renvinia.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.renvinia.android.iaputils.Purchase;
import com.renvinia.android.iaputils.SkuDetails;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;

public class CLZAppCommunicator {
    private final static String CLZAPPURLSTRING =  "https://service.example/app";

    public static class DidLoginEvent {
        public final CLZResponse mCLZResponse;

        public DidLoginEvent(CLZResponse response) {
            mCLZResponse = response;
        }
    }

    public static class WillLoginEvent {
    }

    public interface OnLoginListener {
        void didLogin(CLZResponse response);
    }

    /**
     * Sends the "fetch_subscriptions" action. WillLoginEvent is posted synchronously before the
     * request, and DidLoginEvent after the listener has run, so bus subscribers see the response
     * after the direct listener does.
     */
    public static void login(final Context context, XMLQueryBuilder.XMLQueryBuilderVars builderVars, boolean executeOnBackground, final OnLoginListener listener) {
        final EventBus bus = EventBus.getDefault();

        bus.post(new WillLoginEvent());

        QueryExecutor.executeQuery(context, CLZAPPURLSTRING, new XMLQueryBuilder(builderVars, "fetch_subscriptions").queryString(), QueryExecutor.QueryType.POST, executeOnBackground, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback() {
            @Override
            public void didExecuteQuery(String result, CLZResponse response) {
                if ( listener != null ) listener.didLogin(response);

                bus.post(new DidLoginEvent(response));
            }
        });
    }

    public static class WillSignUpEvent {
    }

    public static class DidSignUpEvent {
        public final String mUserName;
        public final String mPassword;
        public final CLZResponse mResponse;

        public DidSignUpEvent(String userName, String password, CLZResponse response) {
            mUserName = userName;
            mPassword = password;
            mResponse = response;
        }
    }

    public interface OnSignUpListener {
        void didSignUp(String username, String password, CLZResponse response);
    }

    public static void signUp(final Context context, String email, XMLQueryBuilder.XMLQueryBuilderVars builderVars, boolean executeOnBackground, final OnSignUpListener listener) {
        final EventBus bus = EventBus.getDefault();

        bus.post(new WillSignUpEvent());

        // The email is XML-escaped before it goes into the data section, so characters such as "<"
        // or "&" cannot break the request document.
        XMLQueryBuilder builder = new XMLQueryBuilder(builderVars, "signup");
        builder.appendToDataSection("<email>" + StringEscapeUtils.escapeXml(email) + "</email>");

        QueryExecutor.executeQuery(context, CLZAPPURLSTRING, builder.queryString(), QueryExecutor.QueryType.POST, executeOnBackground, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback() {
            @Override
            public void didExecuteQuery(String result, CLZResponse response) {
                // Username and password stay null when the response is an error, when the XML
                // cannot be navigated, when there is no data element, or when navigation throws.
                // Listener and event still fire with those nulls.
                String username = null;
                String password = null;

                if ( response.isError() == false ) {
                    VTDNav vtdNav = VTDHelp.navigatorInRootForXMLString(result);
                    if ( vtdNav != null ) {
                        try {
                            // Moves to the first child named "data" of the root; the credentials
                            // are read from inside that element.
                            if ( vtdNav.toElement(VTDNav.FC, "data") ) {
                                username = VTDHelp.textForTag(vtdNav, "username");
                                password = VTDHelp.textForTag(vtdNav, "password");
                            }
                        } catch (NavException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if ( listener != null )
                    listener.didSignUp(username, password, response);

                // Posted after the direct listener, carrying the same possibly-null credentials.
                bus.post(new DidSignUpEvent(username, password, response));
            }
        });
    }

    /**
     * Built from server XML by getProductsForXML; mSkuDetails is filled in later through
     * setSkuDetails, and until then getPrice returns null.
     */
    public static class IAPProduct {
        private String title;
        private String mProductID;
        private String mDetail;
        private int mLevel;
        private String mIconURLString;
        private String mIconURLStringAlt;
        private SkuDetails mSkuDetails;

        public IAPProduct() {

        }

        /**
         * Walks root, then data, then products, then each product sibling. If any of those levels
         * is missing the list is empty. If navigation throws midway, the products parsed so far
         * are kept and returned. The server "code" tag becomes the product ID.
         */
        public static List<IAPProduct> getProductsForXML(String xmlString) {
            List<IAPProduct> productList = new ArrayList<>();

            VTDNav vtdNav = VTDHelp.navigatorInRootForXMLString(xmlString);
            if ( vtdNav != null ) {
                try {
                    if ( vtdNav.toElement(VTDNav.FC, "data") ) {
                        if ( vtdNav.toElement(VTDNav.FC, "products") ) {
                            if ( vtdNav.toElement(VTDNav.FC, "product") ) {
                                do {
                                    IAPProduct product = new IAPProduct();

                                    product.title  = VTDHelp.textForTag(vtdNav, "title");
                                    product.mProductID = VTDHelp.textForTag(vtdNav, "code");
                                    product.mDetail = VTDHelp.textForTag(vtdNav, "description");
                                    product.mLevel = VTDHelp.intForTag(vtdNav, "level");
                                    product.mIconURLString = VTDHelp.textForTag(vtdNav, "url");
                                    product.mIconURLStringAlt = VTDHelp.textForTag(vtdNav, "url_alt");

                                    productList.add(product);
                                } while ( vtdNav.toElement(VTDNav.NS) );
                            }
                        }
                    }
                } catch (NavException e) {
                    e.printStackTrace();
                }
            }

            return productList;
        }

        /**
         * A null list gives an empty result. Products with a null or empty ID are skipped, while
         * order and duplicates are kept. For example, IDs "a", "", null, "a" give ["a", "a"].
         */
        public static List<String> skuListForProducts(List<IAPProduct> products) {
            List<String> skuList = new ArrayList<>();

            for ( IAPProduct product : ListUtils.emptyIfNull(products) ) {
                if ( ! TextUtils.isEmpty(product.getProductID()) ) {
                    skuList.add(product.getProductID());
                }
            }

            return skuList;
        }

        public String getIconURLStringAlt() {
            return mIconURLStringAlt;
        }

        public SkuDetails getSkuDetails() {
            return mSkuDetails;
        }

        public void setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getProductID() {
            return mProductID;
        }

        public void setProductID(String productID) {
            this.mProductID = productID;
        }

        public String getDetail() {
            return mDetail;
        }

        public void setDetail(String detail) {
            this.mDetail = detail;
        }

        public int getLevel() {
            return mLevel;
        }

        public void setLevel(int level) {
            this.mLevel = level;
        }

        public String getIconURLString() {
            return mIconURLString;
        }

        public void setIconURLString(String iconURLString) {
            this.mIconURLString = iconURLString;
        }

        /**
         * The price is the store's formatted string from SkuDetails, not anything sent by the
         * server.
         */
        public String getPrice() {
            String price = null;

            if ( mSkuDetails != null ) {
                price = mSkuDetails.getPrice();
            }

            return price;
        }
    }

    public interface GetProductsCallBack {
        public void callBack(final List<IAPProduct> products, final CLZResponse response);
    }

    /**
     * Always runs in the background, with action "fetch_products_all". The result is parsed
     * whatever the response state, so an error reply reaches the callback together with whatever
     * products the XML yields, often none.
     */
    public static void getIAPProducts(final Context context, XMLQueryBuilder.XMLQueryBuilderVars builderVars, final GetProductsCallBack callBack) {
        QueryExecutor.executeQuery(context, CLZAPPURLSTRING, new XMLQueryBuilder(builderVars, "fetch_products_all").queryString(), QueryExecutor.QueryType.POST, true, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback() {
            @Override
            public void didExecuteQuery(String result, CLZResponse response) {
                List<IAPProduct> iapProducts = IAPProduct.getProductsForXML(result);

                if ( callBack != null ) {
                    callBack.callBack(iapProducts, response);
                }
            }
        });
    }

    public interface OnBindPurchaseListener {
        void didBindProduct(CLZResponse response);
    }

    /**
     * Sends "verify_limit_pack" with the escaped transaction identifier. The listener gets the
     * parsed response and no events are posted.
     */
    public static void bindPurchase(final Context context, String transactionIdentifier, XMLQueryBuilder.XMLQueryBuilderVars builderVars, boolean executeOnBackground, final CLZAppCommunicator.OnBindPurchaseListener listener) {
        XMLQueryBuilder builder = new XMLQueryBuilder(builderVars, "verify_limit_pack");
        builder.appendToDataSection("<transactionidentifier>" + StringEscapeUtils.escapeXml(transactionIdentifier) + "</transactionidentifier>");

        QueryExecutor.executeQuery(context, CLZAPPURLSTRING, builder.queryString(), QueryExecutor.QueryType.POST, executeOnBackground, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback() {
            @Override
            public void didExecuteQuery(String result, CLZResponse response) {
                if ( listener != null ) {
                    listener.didBindProduct(response);
                }
            }
        });
    }

    public interface OnBuyProductListener {
        void didBuyProduct(CLZResponse response);
    }

    /**
     * Sends "buy_limit_pack" with the purchase's original JSON receipt, its signature and its
     * order ID, each XML-escaped. The purchase must be non-null, because its getters are called
     * directly.
     */
    public static void buyProduct(final Context context, Purchase purchase, IAPProduct product, XMLQueryBuilder.XMLQueryBuilderVars builderVars, boolean executeOnBackground, final CLZAppCommunicator.OnBuyProductListener listener) {
        XMLQueryBuilder builder = new XMLQueryBuilder(builderVars, "buy_limit_pack");

        builder.appendToDataSection("<receipt>" + StringEscapeUtils.escapeXml(purchase.getOriginalJson()) + "</receipt>");
        builder.appendToDataSection("<signature>" + StringEscapeUtils.escapeXml(purchase.getSignature()) + "</signature>");
        builder.appendToDataSection("<transactionidentifier>" + StringEscapeUtils.escapeXml(purchase.getOrderId()) + "</transactionidentifier>");

        //price
        if ( product != null && product.getSkuDetails() != null ) {
            // Micros are converted to a decimal amount. For example, 1990000 / 1000000.0 gives
            // 1.99, and 2000000 is written as "2.0" because the value is a double. Price and
            // currency are sent only when the product and its SkuDetails are both present.
            builder.appendToDataSection("<price>" + (product.getSkuDetails().getPriceAmountMicros()/1000000.0) + "</price>");
            builder.appendToDataSection("<currencycode>" + StringEscapeUtils.escapeXml(product.getSkuDetails().getPriceCurrencyCode()) + "</currencycode>");
        }

        QueryExecutor.executeQuery(context, CLZAPPURLSTRING, builder.queryString(), QueryExecutor.QueryType.POST, executeOnBackground, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback() {
            @Override
            public void didExecuteQuery(String result, CLZResponse response) {
                if ( listener != null ) {
                    listener.didBuyProduct(response);
                }
            }
        });
    }

}
