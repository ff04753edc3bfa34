// Stand-in for the Mobile Ads network adapter class, named when an ad request's extras are added.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
