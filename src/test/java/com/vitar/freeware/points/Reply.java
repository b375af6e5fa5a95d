package com.vitar.freeware.points;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import reply.MethodResult;

/**
 * Takes a channel's answer, idling the main looper until the answer has been posted there.
 */
public final class Reply implements MethodResult {
    public volatile String outcome;
    public Object value;
    public String code;
    public String message;

    @Override
    public void success(Object result) {
        value = result;
        outcome = "success";
    }

    @Override
    public void error(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        outcome = "error";
    }

    @Override
    public void notImplemented() {
        outcome = "notImplemented";
    }

    public Reply await() throws InterruptedException {
        for (int i = 0; outcome == null && i < 10000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        return this;
    }

    @Override
    public String toString() {
        return "success".equals(outcome) ? "success " + value : "error".equals(outcome) ? "error " + code + " " + message : outcome;
    }
}
