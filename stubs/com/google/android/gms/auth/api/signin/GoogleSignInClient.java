// Stand-in for the Play services sign-in client: the sign-in intent's result is given by the host
// (or a test); sign-out and silent sign-in complete at once on the remembered account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    GoogleSignInClient() {
    }

    /** The intent to start for result to sign in. */
    public Intent getSignInIntent() {
        // No activity handles this action unless the host or a test registers one, unlike the
        // library's intent.
        return new Intent(ACTION_SIGN_IN);
    }

    /** Signs out: forgets the account. */
    public Task<Void> signOut() {
        GoogleSignIn.remember(null);
        return Task.succeeded(null);
    }

    /** Silent sign-in: succeeds with the remembered account, fails when there is none. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        return account != null ? Task.succeeded(account) : Task.failed();
    }
}
