/*
 * Keeps an RSA key pair per alias in the platform key store and exposes its public key and
 * SHA256withRSA signatures as Base64. Both public methods go through getCurrentKeyStore, which
 * picks a store type with getKeyStore, loads it, and creates a 4096-bit pair with a ten-year
 * certificate the first time an alias is seen. The context given at construction is used only to
 * build that generation spec. Failures are logged and the public methods then return an empty
 * array or empty string instead of throwing.
 */
package com.talrivio;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Calendar;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public class FingerprintPairKeys {

    Context cContext;

    public FingerprintPairKeys(Context mContext) {

        this.setContext(mContext);
    }

    static String publicKeyStr;

    /**
     * Returns the Base64-encoded public key for the alias, creating the key pair if needed.
     */
    public byte[] getPublicKey(String alias) {

        // If loading failed this is null; the exception that follows is caught and pubkey stays as
        // the empty array.
        KeyStore currentkeyStore = getCurrentKeyStore(alias);
        Date myExpDate = new Date();
        byte[] pubkey = new byte[]{};

        try {
            pubkey = currentkeyStore.getCertificate(alias).getPublicKey().getEncoded();
            // DEFAULT inserts line breaks, unlike the NO_WRAP used for signatures; what is
            // returned is these Base64 text bytes, not the raw encoded key.
            pubkey = Base64.encode(pubkey, Base64.DEFAULT);
            String pubkeyStr = new String(pubkey);

            // Creation date of the key entry
            myExpDate = currentkeyStore.getCreationDate(alias);

        } catch (Exception e) {

            Log.e("SecureKeyStore", "Exception: " + e.getMessage());
            int sdkVersion = Build.VERSION.SDK_INT;
            e.getMessage();
            myExpDate = null;
        }

        if (myExpDate != null) {
            myExpDate.toString();
            myExpDate.setYear(myExpDate.getYear() + 1);
            myExpDate.toString();
        }

        return pubkey;
    }

    public String getSignature(String alias, String message) {

        KeyStore currentkeyStore = getCurrentKeyStore(alias);
        String signedDataString = "";

        try {
            PrivateKey privateKey = (PrivateKey) currentkeyStore.getKey(alias, null);
            // The message is encoded as UTF-8, so the same text gives the same signed bytes
            // whatever the device's default charset.
            byte[] data = message.getBytes("UTF8");
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(privateKey);
            sig.update(data);
            // NO_WRAP gives a single-line Base64 string; the empty string is returned if any step
            // above fails.
            byte[] signedData = Base64.encode(sig.sign(), Base64.NO_WRAP);
            signedDataString = new String(signedData);
        } catch (Exception e) {

            Log.e("SecureKeyStore", "Exception: " + e.getMessage());
        }

        return signedDataString;
    }

    private KeyStore getCurrentKeyStore(String alias) {

        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance(getKeyStore());
            // Provider-backed stores are opened with a null load parameter, since there is no file
            // or password to read.
            keyStore.load(null);

            // Generate a new RSA key pair when the alias is missing
            if (!keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Validity runs from now to ten years later, and the subject is built from the
                // alias, so an alias of login gives CN=login.
                end.add(Calendar.YEAR, 10);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(getContext())
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.ONE)
                        .setKeySize(4096)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", getKeyStore());
                kpg.initialize(spec);
                // The generated pair is kept in the key store under the alias, so the returned
                // pair object is not needed.
                kpg.generateKeyPair();
                Log.i("SecureKeyStore", "created new key pairs");
            }

        } catch (Exception e) {

            Log.e("SecureKeyStore", "Exception: " + e.getMessage());
        }
        return keyStore;
    }

    private Context getContext() {

        return this.cContext;
    }

    private void setContext(Context cContext) {

        this.cContext = cContext;

    }

    /**
     * Returns the first of two store names whose KeyStore.getInstance succeeds, and falls back to
     * the third name without checking it.
     */
    private String getKeyStore() {

        try {
            KeyStore.getInstance("AndroidKeyStore");
            return "AndroidKeyStore";
        } catch (Exception ignored) {
            try {
                KeyStore.getInstance("AndroidKeyStoreBCWorkaround");
                return "AndroidKeyStoreBCWorkaround";
            } catch (Exception unused) {
                return "AndroidOpenSSL";
            }
        }
    }
}
