// Stand-in for the Mobile Ads reward item handed to the rewarded video listener; the project
// reads none of it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
