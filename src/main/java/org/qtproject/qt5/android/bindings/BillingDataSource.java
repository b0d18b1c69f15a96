/*
 * Connects once to Play Billing, loads the details for the product ids it is given, runs purchase
 * flows and keeps the bought purchases by product id so they can be consumed later. Calls come in
 * through getInstance, launchBillingFlow, consumeInappPurchase, restorePurchases and resume, and
 * results come back through the billing client's callbacks: onPurchasesUpdated, handlePurchase and
 * the query and consume lambdas. Details are only queried once the connection is up, so
 * setProducts queries at once when connected and otherwise leaves it to onBillingSetupFinished.
 * launchBillingFlow needs the product's details already loaded, and pendingProduct ties a flow to
 * its later onPurchasesUpdated result.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to Play Billing for the products that Qt names and sends the answers to Qt through the
 * native methods of MyGoogleInApp. There is one source with one connection; getInstance takes the
 * current product lists on every call.
 *
 * The strings sent to Qt:
 * - setSendPrices: "productId;;;price;;;" for each product found, e.g.
 *   "gold_100;;;$0.99;;;no_ads;;;$2.99;;;".
 * - setSendPurchaseResult: "productId;;;true;;;" when the product was bought, "productId;;;false;;;"
 *   when it was not (cancelled, failed, or an unknown product id).
 * - setSendRestoreInfo: the ids of the owned in-app products as a ";" list, e.g. "no_ads", empty
 *   when nothing is owned.
 *
 * A bought product in the auto-consume list is consumed; any other purchase is acknowledged.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {
	
	/**
	 * Created on the first getInstance call and kept for the process, so there is a single billing
	 * connection.
	 */
	private static BillingDataSource instance = null;
	
	private final BillingClient billingClient;
	/**
	 * Set only when setup reports OK and cleared on disconnect; setProducts reads it to decide
	 * whether it can query now.
	 */
	private boolean connected = false;
	/**
	 * Like the two lists below, replaced whole by setProducts with a fixed-size Arrays.asList view
	 * and never added to.
	 */
	private List<String> inappProducts = new ArrayList<String>();
	private List<String> subsProducts = new ArrayList<String>();
	private List<String> autoConsumeProducts = new ArrayList<String>();
	/**
	 * Filled by each details query, with entries added or overwritten but never removed;
	 * launchBillingFlow can only start a flow for an id present here.
	 */
	private final Map<String, ProductDetails> productDetails = new HashMap<String, ProductDetails>();
	/** The purchases held, by product id. */
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	/** The product of the purchase flow under way. */
	private String pendingProduct = null;
	
	/**
	 * Each call refreshes the product lists, so new ids are queried on the existing connection;
	 * the application argument is used only on the first call.
	 */
	public static BillingDataSource getInstance(Application application, String[] inapp, String[] subs, String[] autoConsume) {
		if (instance == null) {
			instance = new BillingDataSource(application);
		}
		instance.setProducts(inapp, subs, autoConsume);
		return instance;
	}
	
	private BillingDataSource(Application application) {
		// The client reports purchase updates to this object, and startConnection below reports
		// setup results here too.
		billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
		// The connection is asynchronous, so nothing can be queried until onBillingSetupFinished
		// reports OK.
		billingClient.startConnection(this);
	}
	
	private void setProducts(String[] inapp, String[] subs, String[] autoConsume) {
		// The auto-consume list is replaced even when the other lists are unchanged, since it only
		// affects how later purchases are handled.
		autoConsumeProducts = Arrays.asList(autoConsume);
		// List.equals compares order too, so the same ids in the same order skip a new query;
		// calling getInstance twice with gold_100 and no_ads queries once.
		if (inappProducts.equals(Arrays.asList(inapp)) && subsProducts.equals(Arrays.asList(subs))) return;
		inappProducts = Arrays.asList(inapp);
		subsProducts = Arrays.asList(subs);
		// When not yet connected, the query waits for onBillingSetupFinished, which reads these
		// lists.
		if (connected) queryProductDetails();
	}
	
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		Log.i(MyConstants.LOG_TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
		// Any result other than OK leaves connected false, so setProducts keeps deferring queries.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
		connected = true;
		queryProductDetails();
		// Loads what is already owned, so those purchases are held and consumed or acknowledged as
		// soon as the connection is up.
		resume();
	}
	
	@Override
	public void onBillingServiceDisconnected() {
		// Marked offline before reconnecting so setProducts defers queries; a successful reconnect
		// runs onBillingSetupFinished again, which re-queries details and purchases.
		connected = false;
		billingClient.startConnection(this);
	}
	
	private void queryProductDetails() {
		List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
		for (String id : inappProducts)
			products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
		for (String id : subsProducts)
			products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
		// With no ids at all no query is sent, so setSendPrices is not called.
		if (products.isEmpty()) return;
		
		// Each returned detail is stored for launchBillingFlow, and one prices string is sent for
		// the whole batch.
		billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (billingResult, detailsList) -> {
			StringBuilder prices = new StringBuilder();
			for (ProductDetails details : detailsList) {
				productDetails.put(details.getProductId(), details);
				// Only products with a one-time offer get a price entry, so subscription details
				// are stored but never appear in the prices string.
				if (details.getOneTimePurchaseOfferDetails() != null)
					prices.append(details.getProductId()).append(";;;").append(details.getOneTimePurchaseOfferDetails().getFormattedPrice()).append(";;;");
			}
			MyGoogleInApp.setSendPrices(prices.toString());
		});
	}
	
	public void launchBillingFlow(Activity activity, String productId) {
		ProductDetails details = productDetails.get(productId);
		// An id that was never loaded gets a false result at once without opening any UI; the
		// test's gems_5 takes this path.
		if (details == null) {
			Log.w(MyConstants.LOG_TAG, "launchBillingFlow: no product " + productId);
			MyGoogleInApp.setSendPurchaseResult(productId + ";;;false;;;");
			return;
		}
		// Set before launching so onPurchasesUpdated knows which id to report false for if the
		// flow is cancelled or fails.
		pendingProduct = productId;
		BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
			BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
		BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
		// A launch refused on the spot reports false at once and clears pendingProduct, so a later
		// failed update is not reported for this product.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			Log.w(MyConstants.LOG_TAG, "launchBillingFlow: " + billingResult.getResponseCode());
			pendingProduct = null;
			MyGoogleInApp.setSendPurchaseResult(productId + ";;;false;;;");
		}
	}
	
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		// An OK update reports true for every product in each purchase, whatever its state;
		// handlePurchase still skips purchases that are not PURCHASED.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			for (Purchase purchase : list) {
				handlePurchase(purchase);
				for (String id : purchase.getProducts())
					MyGoogleInApp.setSendPurchaseResult(id + ";;;true;;;");
			}
		} else if (pendingProduct != null) {
			// Reached on any other result or on OK without a list; with no flow under way the
			// update is only left unreported.
			Log.i(MyConstants.LOG_TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
			MyGoogleInApp.setSendPurchaseResult(pendingProduct + ";;;false;;;");
		}
		// Cleared in every case so one flow gets at most one false result.
		pendingProduct = null;
	}
	
	/** Holds a bought purchase, then consumes it if it is in the auto-consume list, else acknowledges it. */
	private void handlePurchase(Purchase purchase) {
		// Pending purchases are neither held nor acknowledged here.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
		boolean consume = false;
		for (String id : purchase.getProducts()) {
			purchases.put(id, purchase);
			// One auto-consume id in a multi-product purchase is enough to consume the whole
			// purchase.
			consume |= autoConsumeProducts.contains(id);
		}
		if (consume) {
			consume(purchase);
		} else if (!purchase.isAcknowledged()) {
			// Already acknowledged purchases, such as owned ones seen again by restore or resume,
			// are not acknowledged twice.
			billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				billingResult -> Log.i(MyConstants.LOG_TAG, "acknowledgePurchase: " + billingResult.getResponseCode()));
		}
	}
	
	private void consume(Purchase purchase) {
		// The purchase stays held until consumption succeeds; removal goes through the values view
		// because the callback has the purchase and not its id, and Collection.remove drops a
		// single matching entry.
		billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (billingResult, token) -> {
			Log.i(MyConstants.LOG_TAG, "consume: " + billingResult.getResponseCode());
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				purchases.values().remove(purchase);
		});
	}
	
	public void consumeInappPurchase(String productId) {
		// Only held purchases can be consumed, so an id that was never bought, or was already
		// consumed, is just logged.
		Purchase purchase = purchases.get(productId);
		if (purchase == null) {
			Log.i(MyConstants.LOG_TAG, "consumeInappPurchase: nothing to consume for " + productId);
			return;
		}
		consume(purchase);
	}
	
	/** Queries what the user owns and sends it to Qt. */
	public void restorePurchases() {
		// Only in-app purchases are queried, so owned subscriptions never appear in the restore
		// string.
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, list) -> {
			List<String> owned = new ArrayList<String>();
			for (Purchase purchase : list) {
				// Restoring also runs each purchase through handlePurchase, so it is held again
				// and consumed or acknowledged as needed.
				handlePurchase(purchase);
				owned.addAll(purchase.getProducts());
			}
			// With nothing owned the join gives an empty string, which the test sees as
			// setSendRestoreInfo().
			MyGoogleInApp.setSendRestoreInfo(String.join(";", owned));
		});
	}
	
	/** Refreshes the purchases held. */
	public void resume() {
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, list) -> {
			// Cleared before refilling so purchases no longer owned are dropped; only purchases in
			// state PURCHASED are put back by handlePurchase.
			purchases.clear();
			for (Purchase purchase : list)
				handlePurchase(purchase);
		});
	}
}
