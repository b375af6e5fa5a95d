package backend;

import android.content.Context;

import dispatch.ListenerExecutor;

import layout.WindowLayoutConsumer;

public interface LayoutBackend {
    void registerListener(Context context, ListenerExecutor executor, WindowLayoutConsumer consumer);

    void removeListener(WindowLayoutConsumer consumer);
}
