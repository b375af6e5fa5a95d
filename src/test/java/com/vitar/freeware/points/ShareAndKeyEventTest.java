/*
 * Robolectric tests for the platform channel of MainActivity. A shareText call must answer success
 * and start a chooser around a plain-text send intent, a failing start must answer a share_failed
 * error, an unknown method gets notImplemented, and key-event replies must reach a
 * KeyEventCallback as handled only for a boolean true. Each answer is checked through the text
 * form of a Reply.
 */
package com.vitar.freeware.points;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.platform.channel.PlatformMethodHandler;

import calls.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import keys.KeyEventCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAndKeyEventTest {

    @Test
    public void shareTextStartsTheChooserOverASendIntent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs once with both arguments and once with none; the empty map expects an empty title
        // and text, so missing arguments must become empty strings rather than fail.
        for (Map<String, Object> args : List.of(Map.<String, Object>of("text", "My points", "title", "Share with"), Map.<String, Object>of())) {
            Reply reply = new Reply();
            activity.shareChannel.onMethodCall(new MethodCall("shareText", args), reply);

            assertEquals("success true", reply.toString());
            // Robolectric records started activities instead of launching them, so the chooser is
            // read back from the activity's shadow.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(args.getOrDefault("title", ""), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
            assertEquals(args.getOrDefault("text", ""), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void shareFailureAndUnknownMethodsAreAnswered() {
        // Throwing from startActivity drives the handler's failure path, and the exception's
        // message must come back as the error message.
        MainActivity activity = new MainActivity() {
            @Override
            public void startActivity(Intent intent) {
                throw new ActivityNotFoundException("no chooser");
            }
        };
        PlatformMethodHandler share = new PlatformMethodHandler(1, activity);
        Reply failed = new Reply();
        Reply unknown = new Reply();
        share.onMethodCall(new MethodCall("shareText", Map.of("text", "x")), failed);
        share.onMethodCall(new MethodCall("shareFile", Map.of()), unknown);

        assertEquals("error share_failed no chooser", failed.toString());
        assertEquals("notImplemented", unknown.toString());
    }

    @Test
    public void keyEventCountsAsHandledOnlyWhenTheReplySaysSo() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        KeyEventCallback callback = handled::add;
        // The outer handler wraps another that holds the callback, so a reply passes through both
        // before it is counted.
        PlatformMethodHandler reply = new PlatformMethodHandler(1, new PlatformMethodHandler(1, callback));

        reply.onReply(new JSONObject("{\"handled\": true}"));
        reply.onReply(null);
        reply.onReply(new JSONObject("{\"handled\": \"maybe\"}"));
        reply.onReply(new JSONObject("{}"));

        // Only the boolean true counts: a null reply, the string maybe and a missing key all give
        // false.
        assertEquals(List.of(true, false, false, false), handled);
    }
}
