/*
 * Keeps the product lists for in-app billing and a BillingDataSource built from them.
 * requestInAppInfo splits a semicolon-separated product string and sorts its products by substring
 * into consumables and subscriptions. It then rebuilds the data source on the UI thread. purchase,
 * restorePurchases and notifySuccess each post a refresh first, then act on whatever
 * billingDataSource is assigned at that moment.
 */
package org.qtproject.qt.android.bindings;

import android.util.Log;

import java.util.ArrayList;

public class MyGoogleInApp {
    public static MyGoogleInApp m_instance = null;
    /**
     * Start as empty arrays rather than null, so a refresh before requestInAppInfo passes empty
     * lists.
     */
    public static String[] allProducts  = new String[]{};
    public static String[] consumables = new String[]{};
    public static String[] subscriptions = new String[]{};

    /**
     * Assigned only inside the Runnable that refreshBillingDataSource posts to the UI thread.
     */
    public static BillingDataSource billingDataSource = null;

    /**
     * Only creates the marker instance; the billing setup happens later, in requestInAppInfo.
     */
    public static void initGoogleInApp()
    {
        if(m_instance == null)
        {
            m_instance = new MyGoogleInApp();
        }
        Log.i("TriPeaks Solitaire Mobile: Android","onInitGoogleInApp");
    }

    public static void requestInAppInfo(String productList)
    {
        Log.i("TriPeaks Solitaire Mobile: Android","requestInAppInfo: " + productList);
        if(m_instance == null)
            return;

        // For example, "gold_100;remove_ads;subscription_month" gives three products: consumables
        // [gold_100] and subscriptions [subscription_month], with remove_ads in neither list.
        allProducts = productList.split(";");


        // Products containing "gold" are consumables
        ArrayList<String> filteredProductList = new ArrayList<>();
        for (String product : allProducts) {
            // A case-sensitive substring test, so a name containing both "gold" and "subscription"
            // lands in both lists.
            if (product.indexOf("gold") >= 0) {
                filteredProductList.add(product);
            }
        }
        consumables = filteredProductList.toArray(new String[0]);
        Log.i("TriPeaks Solitaire Mobile: Android","GBPL7 requestInAppInfo(consumables): " +  String.join(",",consumables));

        ArrayList<String> filteredSubscriptionList = new ArrayList<>();
        for (String product : allProducts) {
            if (product.indexOf("subscription") >= 0) {
                filteredSubscriptionList.add(product);
            }
        }
        subscriptions = filteredSubscriptionList.toArray(new String[0]);
        Log.i("TriPeaks Solitaire Mobile: Android","GBPL7 requestInAppInfo(subscriptions): " + String.join(",",subscriptions));


        // Rebuilds the data source so that it sees the newly parsed lists.
        refreshBillingDataSource();
    }

    public static void refreshBillingDataSource()
    {
        // The Runnable is posted, so this method returns before billingDataSource is reassigned.
        MyQtActivity.m_instance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.i("TriPeaks Solitaire Mobile: Android","refreshBillingDataSource!!!");
                billingDataSource = BillingDataSource.getInstance(
                        MyQtActivity.m_instance.getApplication(),allProducts,subscriptions,consumables);
            }
        });
    }

    public static void purchase(String productToPurchase)
    {
        // The refresh is only posted, so the null check and the call below use the instance
        // assigned by an earlier refresh; if none has run yet, the method returns without
        // purchasing.
        refreshBillingDataSource();
        if(billingDataSource == null)
            return;
        billingDataSource.launchBillingFlow(MyQtActivity.m_instance,productToPurchase);
    }

    /**
     * Native callbacks declared for the Qt side; this class itself never calls them.
     */
    public static native void setSendPurchaseResult(String purchaseResult);
    public static native void setSendRestoreInfo(String restoreInfo);
    public static native void setSendPrices(String priceInfo);

    public static void restorePurchases()
    {
        Log.i("TriPeaks Solitaire Mobile: Android","restorePurchases!!!");
        refreshBillingDataSource();
        if(billingDataSource == null)
            return;
        billingDataSource.restorePurchases();
    }

    /**
     * Uses the same refresh-then-check sequence, then consumes the in-app purchase for productId.
     */
    public static void notifySuccess(String productId)
    {
        refreshBillingDataSource();
        if(billingDataSource == null)
            return;
        Log.i("TriPeaks Solitaire Mobile: Android","notifySuccess " + productId);
        billingDataSource.consumeInappPurchase(productId);
    }


}
