package app.window.fold;

import android.app.Activity;

import dispatch.ListenerExecutor;

import layout.WindowLayoutConsumer;
import layout.WindowLayoutInfo;

/**
 * One registration: a consumer of an activity's layouts, the executor it takes them on, and the
 * last layout it was given.
 */
public final class ListenerRecord {
    public final Activity activity;
    public final ListenerExecutor executor;
    public final WindowLayoutConsumer consumer;
    public volatile WindowLayoutInfo lastInfo;

    public ListenerRecord(Activity activity, ListenerExecutor executor, WindowLayoutConsumer consumer) {
        this.activity = activity;
        this.executor = executor;
        this.consumer = consumer;
    }

    public final void accept(WindowLayoutInfo info) {
        lastInfo = info;
        executor.execute(() -> consumer.accept(info));
    }
}
