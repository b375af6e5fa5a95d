package com.vitar.freeware.points;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import adapters.Adapter;

import app.platform.channel.KeystoreVault;
import app.platform.channel.PlatformMethodHandler;

import channels.ChannelContext;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * The app's activity: creates the vault and the handlers of the vault and share channels, which the
 * UI engine sends its calls to.
 */
public class MainActivity extends Activity {
    public PlatformMethodHandler vaultChannel;
    public PlatformMethodHandler shareChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeystoreVault vault;
        synchronized (KeystoreVault.class) {
            vault = KeystoreVault.Companion.getInstance();
            if (vault == null) {
                vault = new KeystoreVault(new File(getFilesDir(), "vault.key"), KeystoreVault.Companion.getLockPool());
                KeystoreVault.Companion.setInstance(vault);
            }
        }
        ChannelContext channelContext = new ChannelContext(Executors.newSingleThreadExecutor(), new Handler(Looper.getMainLooper()), new Adapter(0, vault));
        vaultChannel = new PlatformMethodHandler(0, channelContext);
        shareChannel = new PlatformMethodHandler(1, this);
    }
}
