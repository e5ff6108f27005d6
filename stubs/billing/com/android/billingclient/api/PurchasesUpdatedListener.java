/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
 * serves: only the members that this project calls. See BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

  void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
