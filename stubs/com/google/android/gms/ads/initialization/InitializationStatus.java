// Stand-in for the Mobile Ads initialisation status: handed to the listener; the project never
// reads it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
