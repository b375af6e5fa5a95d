package com.vitar.freeware.points;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.platform.channel.PlatformMethodHandler;

import calls.MethodCall;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import keys.KeyEventCallback;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity and plays the UI engine, sending it the calls in the file named by
 * the system property "calls" (one JSON object a line) and printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {

    @Test
    public void start() throws Exception {
        Security.addProvider(new AndroidKeyStoreProvider());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object prev = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            JSONObject message = new JSONObject(line);
            String channel = message.getString("channel");
            String method = message.optString("method");
            JSONObject args = message.optJSONObject("args");
            if (channel.equals("keyEvent")) {
                KeyEventCallback callback = handled -> System.out.println(method + " handled " + handled);
                new PlatformMethodHandler(1, new PlatformMethodHandler(1, callback)).onReply(args);
                continue;
            }
            Map<String, Object> arguments = new HashMap<>();
            for (Iterator<String> keys = args == null ? null : args.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                arguments.put(key, "$prev".equals(args.get(key)) ? prev : args.get(key));
            }
            Reply reply = new Reply();
            (channel.equals("share") ? activity.shareChannel : activity.vaultChannel).onMethodCall(new MethodCall(method, arguments), reply);
            System.out.println(method + " " + reply.await());
            prev = reply.value;
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            if (chooser != null) {
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                System.out.println("  chooser \"" + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" over " + send.getAction() + " " + send.getType() + ": " + send.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }
}
