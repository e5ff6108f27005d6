/*
 * Forwards a purchase request for one SKU, type and price to PayController and returns its boolean
 * result.
 */
package com.itechviet.itech;

import com.lib.pay.paytech.PayController;

public class ControlAllAds {

  public static boolean showPay(String pSKU, String pTypeSelect, String pPrice) {
    return PayController.showPurchase(pSKU, pTypeSelect, pPrice);
  }
}
