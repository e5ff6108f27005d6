/*
 * Builds a one-button screen whose click requests a purchase through ControlAllAds, and registers
 * this activity with ItechJni as its reward, placement and payment listener. The callback methods
 * have empty bodies, so results reach the activity but change nothing on screen.
 */
package com.lib.pay.paytech;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.itechviet.itech.ControlAllAds;
import com.itechviet.itech.ItechJni;
import com.itechviet.itech.RewardInterface;
import com.itechviet.itech.TJInterface;

/**
 * Implements all three listener interfaces so that the one instance passed to makeLibItech can
 * receive every kind of callback.
 */
public class MainActivity extends Activity implements RewardInterface, TJInterface, IPayTech {

  public LinearLayout pLinearLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    pLinearLayout = new LinearLayout(getApplicationContext());
    pLinearLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams dLayoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

    Button pBtnShowBannerAds = new Button(this);
    pBtnShowBannerAds.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPay();
      }
    });
    pBtnShowBannerAds.setText("showBannerAds");
    pLinearLayout.addView(pBtnShowBannerAds);
    setContentView(pLinearLayout, dLayoutParams);

    initItech();
  }

  private void initItech() {
    // The activity is passed in all four argument positions, filling each role the call expects.
    ItechJni.makeLibItech(MainActivity.this, MainActivity.this, MainActivity.this, MainActivity.this);
  }

  private void showPay() {
    // Sends a fixed SKU, the type tag "PAY_ITEMS" and the price as the text "1.99" rather than a
    // number.
    ControlAllAds.showPay("android.test.purchased", "PAY_ITEMS", "1.99");
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  // Interface -------------------------------------------------------------------------------------------------

  @Override public void onPaySuccess(String sSKUid) {

  }

  @Override public void onPayFail(String sReason) {

  }

  @Override public void onSuccess(int tjcPlacement) {

  }

  @Override public void onFail() {

  }

  @Override public void onReward(int amount) {

  }
}
