/*
 * Sets up the payment library for an activity by constructing a PayController from the activity
 * and its IPayTech listener. No reference to the new object is kept here.
 */
package com.itechviet.itech;

import android.app.Activity;

import com.lib.pay.paytech.IPayTech;
import com.lib.pay.paytech.PayController;

public class ItechJni {

  public static void makeLibItech(Activity pActivity, RewardInterface pRewardInterface, TJInterface pTJInterface,
                                  IPayTech pIPayTech) {
    // The ads behind RewardInterface and TJInterface come from an ad service that is not part of this library.
    new PayController(pActivity, pIPayTech);
  }
}
