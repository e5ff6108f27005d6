/*
 * Receives each purchase's outcome: the SKU id on success, a reason text on failure.
 */
package com.lib.pay.paytech;

public interface IPayTech {

  void onPaySuccess(String sSKUid);

  void onPayFail(String sReason);
}
