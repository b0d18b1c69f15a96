/*
 * Bridges Google Play billing to native code through static methods. requestInAppInfo stores the
 * product list and derives the consumables from it, and refreshBillingDataSource passes both to
 * BillingDataSource.getInstance. purchase, restorePurchases and notifySuccess first refresh that
 * source and then call launchBillingFlow, restorePurchases or consumeInappPurchase on it. Every
 * method except initGoogleInApp posts its work to the UI thread of MyQtActivity.m_instance, which
 * must therefore exist before those calls.
 */
package org.qtproject.qt5.android.bindings;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyGoogleInApp {
	
	public native static void setSendRestoreInfo(String restoreInfo);
	public native static void setSendPrices(String myPrices);
	public native static void setSendPurchaseResult(String myPurchaseResult);
	
	public static MyGoogleInApp m_instance=null;
	public static BillingDataSource billingDataSource = null;
	/**
	 * Both arrays start empty, so a refresh before requestInAppInfo passes no products.
	 */
	public static String[] allProducts = new String[0];
	public static String[] consumables = new String[0];
	
	public static void initGoogleInApp() {
		if(m_instance == null) {
			m_instance = new MyGoogleInApp();
		}
		
		Log.i(MyConstants.LOG_TAG, "onInitGoogleInApp");
	}
	
	public static void requestInAppInfo(final String myList) {	
		Log.i(MyConstants.LOG_TAG, "requestInAppInfo: "+myList);
		// Only this entry point checks m_instance; the other methods run even without
		// initGoogleInApp.
		if(m_instance == null) return;
		
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
				// Example: "gold_100;remove_ads" gives allProducts {gold_100, remove_ads} and
				// consumables {gold_100}; the match is a case-sensitive substring test anywhere in
				// the name.
				allProducts = myList.split(";");

				// Products containing "gold" are treated as consumables
				List<String> listConsumables = new ArrayList<String>();
				for (String gameProduct : allProducts) {
					if(gameProduct.indexOf("gold")>=0) {
						listConsumables.add(gameProduct);
					}
				}
				consumables = listConsumables.toArray(new String[0]);
			
				Log.i(MyConstants.LOG_TAG, "GBPL6 requestInAppInfo(consumables): "+String.join(",", consumables));
				
				refreshBillingDataSource();
            }
        });
	}
	
	public static void refreshBillingDataSource( ) {	
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
				Log.i(MyConstants.LOG_TAG, "refreshBillingDataSource!!!");
				billingDataSource = BillingDataSource.getInstance(MyQtActivity.m_instance.getApplication(), allProducts, new String[0], consumables);
            }
		});
	}
	
	public static void restorePurchases( ) {	
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
			public void run() {
				// This code is already on the UI thread, so the runOnUiThread inside the refresh
				// runs immediately and billingDataSource is set before the null check below.
				refreshBillingDataSource();
				
				if(billingDataSource == null) return;
				billingDataSource.restorePurchases( );
			}
		});
	}
	
	public static void purchase(final String myProduct) {	
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
				refreshBillingDataSource();
				
				if(billingDataSource == null) return;
				billingDataSource.launchBillingFlow(MyQtActivity.m_instance, myProduct);
            }
        });
	}
	
	public static void notifySuccess(final String sku) {	
		MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            public void run() {
				refreshBillingDataSource();
				
				if(billingDataSource == null) return;
				Log.i(MyConstants.LOG_TAG, "notifySuccess "+sku);
				billingDataSource.consumeInappPurchase(sku);
            }
        });
	}
}
