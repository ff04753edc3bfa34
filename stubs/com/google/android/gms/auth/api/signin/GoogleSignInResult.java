// Stand-in for the Play services sign-in result.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** Whether sign-in succeeded. */
    public boolean isSuccess() {
        // Judged by the account rather than the status, unlike the library.
        return account != null;
    }

    /** The status of the sign-in. */
    public Status getStatus() {
        return status;
    }
}
