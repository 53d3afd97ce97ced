/* Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members this project calls. */
package com.google.android.gms.ads.rewarded;

/** The reward a user earned by watching a rewarded ad. */
public class RewardItem {
}
