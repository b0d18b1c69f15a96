// A plain stand-in for Play Billing's BillingClient (not the real library, which only talks to the
// Play Store's billing service). The catalogue (id;title;price lines) is read from the file named by
// the system property billing.catalogue (default stubs/billing-catalogue.txt). It answers unpaid: a
// purchase flow ends with USER_CANCELED and nothing is owned. Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
  /** Set by test code only: then a purchase flow is paid. */
  static boolean paid;
  /** What the user owns, by purchase token (the store's side, shared by every client). */
  static final Map<String, Purchase> owned = new LinkedHashMap<>();
  private static int tokens;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final PurchasesUpdatedListener listener;

  public interface BillingResponseCode {
    int OK = 0;
    int USER_CANCELED = 1;
    int ERROR = 6;
    int ITEM_ALREADY_OWNED = 7;
    int ITEM_NOT_OWNED = 8;
  }

  public interface ProductType {
    String INAPP = "inapp";
    String SUBS = "subs";
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
    /**
     * Ignored in this stub; in Play Billing it enables pending purchases.
     */
    public Builder enablePendingPurchases() { return this; }
    public BillingClient build() { return new BillingClient(listener); }
  }

  private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

  public static Builder newBuilder(Context context) { return new Builder(); }

  /**
   * Always answers OK and never calls onBillingServiceDisconnected, unlike Play Billing, whose
   * connection can fail or drop.
   */
  public void startConnection(BillingClientStateListener l) {
    System.out.println("[Billing] startConnection");
    main.post(() -> l.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
  }

  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
    Map<String, ProductDetails> catalogue;
    try {
      catalogue = catalogue();
    } catch (IOException e) {
      System.out.println("[Billing] catalogue not read: " + e);
      main.post(() -> l.onProductDetailsResponse(BillingResult.of(BillingResponseCode.ERROR, e.toString()), new ArrayList<>()));
      return;
    }
    List<ProductDetails> found = new ArrayList<>();
    for (QueryProductDetailsParams.Product p : params.products) {
      ProductDetails d = catalogue.get(p.id);
      // Subscription products are never found here, though Play Billing returns their details too.
      if (d != null && p.type.equals(ProductType.INAPP)) found.add(d);
    }
    System.out.println("[Billing] queryProductDetails " + found.size() + " of " + params.products.size() + " found");
    main.post(() -> l.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found));
  }

  /** The flow answers through the PurchasesUpdatedListener. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    // Only the first product of the flow is used.
    String id = params.details.get(0).getProductId();
    for (Purchase p : owned.values()) {
      if (p.getProducts().contains(id)) return BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, id);
    }
    System.out.println("[Billing] launchBillingFlow " + id + (paid ? " paid" : " not paid"));
    if (!paid) {
      main.post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "not paid"), null));
    } else {
      Purchase p = new Purchase(id, "token-" + ++tokens);
      owned.put(p.getPurchaseToken(), p);
      main.post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), Collections.singletonList(p)));
    }
    return BillingResult.of(BillingResponseCode.OK, "");
  }

  public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
    List<Purchase> list = new ArrayList<>();
    // A subs query always gets an empty list in this stub.
    if (params.type.equals(ProductType.INAPP)) list.addAll(owned.values());
    System.out.println("[Billing] queryPurchases " + params.type + ": " + list.size() + " owned");
    main.post(() -> l.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), list));
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
    Purchase p = owned.get(params.token);
    if (p != null) p.acknowledged = true;
    System.out.println("[Billing] acknowledgePurchase " + params.token + (p != null ? "" : " not owned"));
    main.post(() -> l.onAcknowledgePurchaseResponse(
        BillingResult.of(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "")));
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
    boolean had = owned.remove(params.token) != null;
    System.out.println("[Billing] consume " + params.token + (had ? "" : " not owned"));
    main.post(() -> l.onConsumeResponse(
        BillingResult.of(had ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.token));
  }

  private static Map<String, ProductDetails> catalogue() throws IOException {
    String path = System.getProperty("billing.catalogue", "stubs/billing-catalogue.txt");
    Map<String, ProductDetails> map = new LinkedHashMap<>();
    for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
      String[] f = line.split(";");
      if (line.startsWith("#") || f.length < 3) continue;
      map.put(f[0].trim(), new ProductDetails(f[0].trim(), f[1].trim(), f[2].trim()));
    }
    return map;
  }
}
