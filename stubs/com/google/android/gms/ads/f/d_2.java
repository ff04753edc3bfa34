// Stand-in for the Mobile Ads rewarded video listener.
package com.google.android.gms.ads.f;

public interface d_2 {

    /** The video ad was closed. */
    void S();

    /** The user earned the reward. */
    void a(b_2 reward);

    /** The video ad failed to load. */
    void d(int errorCode);

    /** The video finished playing. */
    void r();

    /** The video started playing. */
    void q();

    /** The video ad loaded. */
    void W();

    /** The video ad left the application. */
    void I();

    /** The video ad opened. */
    void T();
}
