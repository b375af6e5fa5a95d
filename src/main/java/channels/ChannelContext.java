package channels;

import adapters.Adapter;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * What the vault channel works with: the executor its calls run on, the main-thread handler their
 * replies are posted to, and the adapter that holds the vault.
 */
public final class ChannelContext {
    public final ExecutorService executor;
    public final Handler handler;
    public final Adapter adapter;

    public ChannelContext(ExecutorService executor, Handler handler, Adapter adapter) {
        this.executor = executor;
        this.handler = handler;
        this.adapter = adapter;
    }
}
