// Stand-in for the Play services sign-in options; DEFAULT_GAMES_SIGN_IN is the games sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** The games sign-in options. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new String[] {"games"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    /** The scopes these options ask for. */
    public String[] getScopeArray() {
        return scopes.clone();
    }
}
