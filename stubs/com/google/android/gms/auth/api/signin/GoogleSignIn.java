// Stand-in for the Play services sign-in entry point: remembers one signed-in account in memory;
// any remembered account holds every scope.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        // Scopes are ignored and any account passes, unlike the library, which checks the granted
        // scopes.
        return account != null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Remembers the signed-in account; null forgets it. Used by the other sign-in stand-ins. */
    public static synchronized void remember(GoogleSignInAccount account) {
        lastAccount = account;
    }
}
