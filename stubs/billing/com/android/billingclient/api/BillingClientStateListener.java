/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
 * serves: only the members that this project calls. See BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

  void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);

  void onBillingServiceDisconnected();
}
