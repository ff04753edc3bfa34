package com.pririlia.area.trimino.utils.iap;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pririlia.area.trimino.utils.AppUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseVerifier {

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey The Base64 encoded public key.
     * @param signedData      The signed data.
     * @param signature       The signature payload.
     * @return a boolean indicating whether the verification was successful
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Decoding runs first, so a malformed key throws IllegalArgumentException even when
        // verification is skipped or the other inputs are empty.
        PublicKey key = decodePublicKey(base64PublicKey);
        // Skipping accepts any data and signature, including empty ones.
        if (MockBillingUtils.shouldSkipVerification()) {
            return true;
        }
        // Missing data fails verification instead of reaching the signature check.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.v("ASG.Log", " IAP security: Purchase verification failed: missing data.");
            return false;
        }

        return verifySignature(key, signedData, signature);
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param base64PublicKey The Base64 encoded public key.
     * @throws IllegalArgumentException if encodedPublicKey is invalid.
     */
    public static PublicKey decodePublicKey(String base64PublicKey) {
        try {
            // Base64 text is decoded to X.509 SubjectPublicKeyInfo bytes for an RSA key.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // RSA is required on every Java platform, so this is treated as fatal rather than
            // reported as a failed check.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.v("ASG.Log", " IAP security: Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        byte[] signatureBytes;
        try {
            // An undecodable signature counts as a failed verification, not an error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.v("ASG.Log", " IAP security: Base64 decoding failed.");
            return false;
        }
        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // Android's default charset is UTF-8, so these bytes must match what was signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.v("ASG.Log", " IAP security: Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.v("ASG.Log", " IAP security: NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.v("ASG.Log", " IAP security: Invalid key specification.");
        } catch (SignatureException e) {
            Log.v("ASG.Log", " IAP security: Signature exception.");
        }
        // Algorithm, key and signature exceptions are logged and all end as false.
        return false;
    }


    /**
     * Returns the Base 64 encoded public key.
     * <p>
     * The first and last parts are stored encoded and decoded here; the middle part is stored as is.
     *
     * @return the Base 64 encoded public key.
     */
    public static String getPublicKeyString() {
        // The first and last parts pass through AppUtils.decodeString and the middle part does
        // not; all three are joined in order into the Base64 string decodePublicKey expects.
        String publicKey;
        publicKey = AppUtils.decodeString(
                "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaJogMn+r6x3G3oivW8cw4vnprtT3uLqXZC9SzSREqYzvneFiSJlVslLY0G8r/l5UY+mZadpOtmzrG4un7")
                        + "pFnRgAm/BanxBuRYUAG3QgY991btWFmCOXOrR9EbEtJQzwFPTB7yRS5FQYsWUJ3FkfONO+DKZNrIihZgFE0MY8q/8k79ZNJtvbjSlbzUlUOqOdperWPgaCzusxySLUW"
                        + AppUtils.decodeString(
                "CP3hVoXaCSBI7+rOC18uEErLMlVu3aWVF2LTG4EsCdggm65clxiV1iH9q6fGE9nDHPfzu55XKPOoRoZE/La0biyK8po8M0o+RWhmWrTpMjm839Go3DBwSlTyA0tywESHz08jxuWidaqab");
        return publicKey;
    }

}
