/*
 * Connects the billing service to an IAPHelper, whose service, disposed, context and
 * inAppV3Supported fields it reads and writes. On connection it stores the service interface,
 * makes one call with 3, the package name and "inapp", and reports the outcome to the optional
 * setup listener: the nonzero response code, -1001 for a RemoteException, or 0 for success. On
 * disconnection it clears the helper's service field.
 */
package com.pririlia.area.trimino.utils.iap;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;

class BillingServiceConnection implements android.content.ServiceConnection {

    final IAPHelper helper;
    final IAPHelper.SetupFinishedListener listener;

    BillingServiceConnection(IAPHelper helper, IAPHelper.SetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.v("ASG.Log", "-IAPHelper debug: Billing service disconnected.");
        helper.service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A helper disposed before the connection arrives gets no service, and the listener is
        // never called.
        if (helper.disposed) {
            return;
        }
        Log.v("ASG.Log", "-IAPHelper debug: Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(service);
        String packageName = helper.context.getPackageName();
        try {
            Log.v("ASG.Log", "-IAPHelper debug: Checking for in-app billing 3 support.");
            int response = helper.service.a(3, packageName, "inapp");
            // Any nonzero response is passed on as the result code and leaves inAppV3Supported
            // unset.
            if (response != 0) {
                if (listener != null) {
                    listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                }
                return;
            }
            Log.v("ASG.Log", "-IAPHelper debug: In-app billing version 3 supported for " + packageName);
            // Set before the success callback, so the listener already sees the flag as true.
            helper.inAppV3Supported = true;
        } catch (RemoteException e) {
            if (listener != null) {
                // -1001 marks a failed remote call, kept apart from codes returned by the service.
                listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            }
            Crashlytics.logException(e);
            e.printStackTrace();
            return;
        }
        // In-app billing is set up.
        if (listener != null) {
            listener.onSetupFinished(new BillingResult(0, "Setup successful."));
        }
    }

}
