/*
 * Robolectric tests of the purchase path from MyGoogleInApp's static calls through
 * BillingDataSource to the strings sent to Qt. PlayStore.reset sets whether purchases are paid and
 * empties what is owned. BillingDataSource's private singleton is cleared by reflection so each
 * test gets a new connection and new product lists.
 */
package org.qtproject.qt5.android.bindings;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app purchase job: prices, purchases (unpaid, and paid in the test alone), consuming and restoring. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
  /**
   * Prices arrive in the order the ids were asked for, gold_100 then no_ads.
   */
  private static final String PRICES = "setSendPrices(gold_100;;;$0.99;;;no_ads;;;$2.99;;;)";

  @Before
  public void start() throws Exception {
    Robolectric.buildActivity(MyQtActivity.class).setup().get();
    // A new process for Qt's side: no billing source, nothing owned, unpaid.
    MyGoogleInApp.m_instance = null;
    MyGoogleInApp.billingDataSource = null;
    // The singleton field is private, so reflection is the only way to drop it between tests.
    Field instance = BillingDataSource.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    PlayStore.reset(false);
    QtNative.calls.clear();
  }

  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  @Test
  public void unpaidThePricesComeButNothingIsBoughtOwnedOrConsumed() {
    MyGoogleInApp.requestInAppInfo("gold_100;no_ads");
    idle();
    // Before initGoogleInApp nothing is sent, not even prices.
    assertEquals(asList(), QtNative.calls);

    MyGoogleInApp.initGoogleInApp();
    MyGoogleInApp.requestInAppInfo("gold_100;no_ads");
    idle();
    // Of the two ids in the ';' list, only gold_100 is taken as consumable.
    assertArrayEquals(new String[] {"gold_100"}, MyGoogleInApp.consumables);
    MyGoogleInApp.purchase("no_ads");
    idle();
    MyGoogleInApp.restorePurchases();
    idle();
    // notifySuccess for a product that is not owned sends nothing to Qt.
    MyGoogleInApp.notifySuccess("gold_100");
    idle();

    assertEquals(asList(PRICES, "setSendPurchaseResult(no_ads;;;false;;;)", "setSendRestoreInfo()"), QtNative.calls);
  }

  @Test
  public void paidAConsumableIsConsumedAnOtherIsKeptAndRestoredAndAnUnknownIdIsNotBought() {
    PlayStore.reset(true);
    MyGoogleInApp.initGoogleInApp();
    MyGoogleInApp.requestInAppInfo("gold_100;no_ads");
    idle();
    MyGoogleInApp.purchase("gold_100");
    idle();
    // Bought twice, no_ads succeeds first and fails second since it stays owned, while the
    // consumed gold_100 leaves nothing behind.
    MyGoogleInApp.purchase("no_ads");
    idle();
    MyGoogleInApp.purchase("no_ads");
    idle();
    // gems_5 was never queried, so it gets false without a flow.
    MyGoogleInApp.purchase("gems_5");
    idle();
    MyGoogleInApp.restorePurchases();
    idle();

    // Restore lists only no_ads, since gold_100 was consumed.
    assertEquals(asList(PRICES, "setSendPurchaseResult(gold_100;;;true;;;)", "setSendPurchaseResult(no_ads;;;true;;;)",
        "setSendPurchaseResult(no_ads;;;false;;;)", "setSendPurchaseResult(gems_5;;;false;;;)", "setSendRestoreInfo(no_ads)"),
        QtNative.calls);
  }
}
