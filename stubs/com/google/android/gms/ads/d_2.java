// Stand-in for the Mobile Ads ad request: keeps the network extras it was built with; the nested
// a_2 is its builder.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class d_2 {

    private final Map<String, Bundle> networkExtras;

    private d_2(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() {
        return "AdRequest" + networkExtras;
    }

    /** Builder of an ad request. */
    public static class a_2 {

        private final Map<String, Bundle> networkExtras = new LinkedHashMap<>();

        /** Adds the extras for an ad network adapter. */
        public a_2 a(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter.getName(), extras);
            return this;
        }

        /** Builds the request. */
        public d_2 a() {
            return new d_2(new LinkedHashMap<>(networkExtras));
        }
    }
}
