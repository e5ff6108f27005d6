/*
 * Wraps BillingManager to run in-app purchases. showPurchase records the type tag and price for a
 * SKU and starts the purchase flow. onPurchasesUpdated later matches each returned purchase to
 * that record, consumes it, reports success to the IPayTech listener and starts a payment
 * postback. The activity, the pending map and the billing manager are static, so every caller
 * shares them and a new PayController replaces them. The constructor must run before any static
 * method uses them.
 */
package com.lib.pay.paytech;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.itechviet.itech.PostBackPaymentAsyncTask;
import com.lib.pay.paytech.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayController implements BillingManager.BillingUpdatesListener {

  private static final String TAG_PAY = "PayController";

  private static Activity mActivity;
  /**
   * Maps a SKU to a two-element list of [type tag, price]; a second showPurchase for the same SKU
   * overwrites the first entry.
   */
  private static HashMap<String, ArrayList<String>> mPendingPurchases = new HashMap<String, ArrayList<String>>();
  /*To access all billing methods*/
  public static BillingManager mBillingManager;
  public IPayTech mIPayTech;

  public PayController(Activity pActivity, IPayTech pIPayTech) {
    mActivity = pActivity;
    mIPayTech = pIPayTech;
    // Passing this as the listener sends billing results to this instance's mIPayTech, even though
    // the manager itself is stored statically.
    mBillingManager = new BillingManager(mActivity, this);
  }

  public static void onResume() {

  }

  public static void onDestroy() {
    if (mBillingManager != null) mBillingManager.destroy();
  }

  public static boolean showPurchase(String pSKU, String pTypeSelect, String pPrice) {
    // A response code of -1 means the billing client is not initialized yet
    if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > -1) {
      ArrayList<String> sTypeSelectPri = new ArrayList<>();
      sTypeSelectPri.add(pTypeSelect);
      sTypeSelectPri.add(pPrice);
      // For example, showPurchase("x", "PAY_ITEMS", "1.99") stores x -> ["PAY_ITEMS", "1.99"]
      // before the flow begins, so the entry is in place when the result callback arrives.
      mPendingPurchases.put(pSKU, sTypeSelectPri);
      mBillingManager.initiatePurchaseFlow(pSKU, BillingClient.SkuType.INAPP);
    } else {
      showPopupMessage("Show Purchase Fail !");
      return false;
    }

    return true;
  }

  // Implements BillingManager.BillingUpdatesListener Start
  @Override
  public void onBillingClientSetupFinished() {
    Log.d(TAG_PAY, "onBillingClientSetupFinished Ok");

  }

  @Override
  public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
    Log.d(TAG_PAY, "onConsumeFinished Ok : " + token);

  }

  @Override
  public void onPurchasesUpdated(@BillingClient.BillingResponse int resultCode, List<Purchase> pPurchases) {
    if (resultCode == BillingClient.BillingResponse.OK) {
      Log.d(TAG_PAY, "onPurchasesUpdated Ok : " + pPurchases.size());
      for (Purchase purchase : pPurchases) {
        // Every successful purchase is consumed, even one with no pending entry; only purchases
        // with a matching entry trigger the success callback and the postback.
        mBillingManager.consumeAsync(purchase.getPurchaseToken());
        if (mPendingPurchases != null && mPendingPurchases.size() > 0) {
          ArrayList<String> sTypeSelectPri = mPendingPurchases.get(purchase.getSku());
          if (sTypeSelectPri != null && sTypeSelectPri.size() > 1) {
            // The entry is removed before reporting, so a repeated delivery of the same SKU does
            // not report or post back twice. With the example entry, the postback receives
            // ("PAY_ITEMS", "x", "1.99"): type, SKU, then price.
            mPendingPurchases.remove(purchase.getSku());
            mIPayTech.onPaySuccess(purchase.getSku());
            new PostBackPaymentAsyncTask(mActivity, sTypeSelectPri.get(0), purchase.getSku(), sTypeSelectPri.get(1)).execute();
          }
        }
        Log.d(TAG_PAY, "onPurchasesUpdated Ok : " + purchase.getOrderId() + " : " + purchase.getSku() + " : " + purchase.getPurchaseTime());
      }
    } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
      mIPayTech.onPayFail("BillingResponse.USER_CANCELED");
    } else {
      // Handle any other error codes.
      mIPayTech.onPayFail("Error");
    }
  }
  // Implements BillingManager.BillingUpdatesListener End

  //=== Define function for app ===
  public static void showPopupMessage(final String msg) {
    // Posts to the UI thread so this can be called from any thread; it needs mActivity, which only
    // the constructor sets.
    mActivity.runOnUiThread(new Runnable() {
      public void run() {
        Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    });
  }

  public static void addSkuRows(List<String> inappSkus) {

    mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappSkus, new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        if (responseCode != BillingClient.BillingResponse.OK) {
          Log.w(TAG_PAY, "Unsuccessful query for type: " + BillingClient.SkuType.INAPP + ". Error code: " + responseCode);
        } else if (skuDetailsList != null
            && skuDetailsList.size() > 0) {
          for (int i = 0; i < skuDetailsList.size(); i++) {
            Log.w(TAG_PAY, "List Sku: "+skuDetailsList.get(i).getSku());
            Log.w(TAG_PAY, "List Sku: "+skuDetailsList.get(i).toString());
            // Shows one toast per returned SKU; an unsuccessful code only logs a warning, and a
            // null or empty list does nothing.
            showPopupMessage(skuDetailsList.get(i).getSku());
          }
        }
      }
    });
  }

}
