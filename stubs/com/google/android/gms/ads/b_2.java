// Stand-in for the Mobile Ads ad listener: subclasses override the events they need.
package com.google.android.gms.ads;

public abstract class b_2 {

    /** The ad was closed. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int errorCode) {
    }

    /** The ad loaded. */
    public void d() {
    }
}
