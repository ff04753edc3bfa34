// Stand-in for the Play services sign-in options; g is the games sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** The games sign-in options. */
    public static final GoogleSignInOptions g = new GoogleSignInOptions(new String[] {"games"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    /** The scopes these options ask for. */
    public String[] oa() {
        return scopes.clone();
    }
}
