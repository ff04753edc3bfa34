// Stand-in for the Play services auth entry point: GoogleSignInApi reads the sign-in intent's result, which
// succeeds when it carries an account name and then remembers that account.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public class Auth {

    /** The sign-in result reader. */
    public static final Auth GoogleSignInApi = new Auth();

    private Auth() {
    }

    /** Reads the sign-in result from the intent returned by the sign-in activity. */
    public GoogleSignInResult getSignInResultFromIntent(Intent intent) {
        // Only the account-name extra counts, so an intent without it fails, unlike the library,
        // which reads the account Play services returns.
        String accountName = intent == null ? null : intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName == null || accountName.isEmpty()) {
            return new GoogleSignInResult(null, new Status("Sign-in failed"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(accountName);
        GoogleSignIn.remember(account);
        return new GoogleSignInResult(account, new Status("Success"));
    }
}
