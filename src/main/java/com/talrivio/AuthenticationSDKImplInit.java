package com.talrivio;

import android.content.Context;
import android.content.res.Resources;

import com.briredex.authentication.sdk.facade.AuthenticationSDKImpl;
import com.briredex.authentication.sdk.facade.WebProxy;

import java.io.IOException;
import java.io.InputStream;

import app.io.StreamUtils;

/**
 * Starts the SDK for the plugin: a WebProxy to the backend named in the app's settings
 * (res/values), trusting the key store and client key in res/raw, and the backend's SMP public key.
 * Resources are looked up by name in the app's package, as the plugin's other resources are.
 */
public class AuthenticationSDKImplInit {
    private final Context context;

    public AuthenticationSDKImplInit(Context context) {
        this.context = context;
    }

    private int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private byte[] raw(String name) {
        try (InputStream in = context.getResources().openRawResource(id(name, "raw"))) {
            return StreamUtils.readAllBytes(in);
        } catch (IOException e) {
            throw new Resources.NotFoundException(name);
        }
    }

    public void initialize() {
        Resources resources = context.getResources();
        WebProxy proxy = new WebProxy();
        proxy.setUrl(resources.getString(id("server_url", "string")));
        proxy.configureTrust(raw("trust_store"), resources.getString(id("trust_store_password", "string")).toCharArray(),
                resources.getString(id("client_key_password", "string")).toCharArray());
        if (!AuthenticationSDKImpl.isInitialized()) {
            AuthenticationSDKImpl.initialize(context, proxy);
        }
        AuthenticationSDKImpl.getInstance().configureSmp(raw("smp_public_key"));
    }
}
