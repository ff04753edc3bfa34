// Stand-in for the Play services signed-in account: holds the account name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String accountName;

    public GoogleSignInAccount(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount[" + accountName + "]";
    }
}
