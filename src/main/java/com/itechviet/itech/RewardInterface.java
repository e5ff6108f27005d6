/*
 * Declares one callback, onReward, which receives an integer amount.
 */
package com.itechviet.itech;

public interface RewardInterface {

  void onReward(int amount);
}
