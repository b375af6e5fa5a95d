/*
 * Manages per-activity window layout listeners over a sidecar adapter. registerListener records
 * each consumer with its activity and executor. It binds the activity's window to the sidecar only
 * for that activity's first record, and otherwise replays the layout stored on an earlier record.
 * removeListener drops records by consumer and unbinds activities no remaining record refers to.
 * Without a sidecar, or for a non-Activity context, the consumer receives an empty layout.
 */
package app.window.fold;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import adapters.Adapter;

import backend.LayoutBackend;

import collections.Empty;

import core.Done;

import dispatch.ListenerExecutor;

import layout.WindowLayoutConsumer;
import layout.WindowLayoutInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class SidecarWindowLayoutManager implements LayoutBackend {
    public static volatile SidecarWindowLayoutManager instance;
    /**
     * The lock is static, so registrations and removals on different instances also exclude each
     * other.
     */
    public static final ReentrantLock reentrantLock = new ReentrantLock();
    public final SidecarAdapter sidecar;
    public final CopyOnWriteArrayList<ListenerRecord> listeners;

    public SidecarWindowLayoutManager(SidecarAdapter sidecarAdapter) {
        sidecar = sidecarAdapter;
        listeners = new CopyOnWriteArrayList<>();
        // With no sidecar, no callback is set and the listener list stays empty.
        if (sidecarAdapter != null) {
            sidecarAdapter.setCallback(new Adapter(12, this));
        }
    }

    @Override
    public final void removeListener(WindowLayoutConsumer consumer) {
        reentrantLock.lock();
        try {
            // Without a sidecar nothing was ever bound, so removal does nothing.
            if (sidecar != null) {
                ArrayList<ListenerRecord> removed = new ArrayList<>();
                for (ListenerRecord next : listeners) {
                    // Records match by identity, so every registration of this consumer object is
                    // removed, whatever its activity.
                    if (next.consumer == consumer) {
                        removed.add(next);
                    }
                }
                // Removing first means the loop below sees only the records that survive this
                // call.
                listeners.removeAll(removed);
                // Unbind only activities that no remaining listener still tracks.
                outer:
                for (ListenerRecord listenerRecord : removed) {
                    Activity activity = listenerRecord.activity;
                    if (listeners == null || !listeners.isEmpty()) {
                        for (ListenerRecord remaining : listeners) {
                            // Activities compare with equals, and a single surviving record for
                            // the activity keeps it bound.
                            if (remaining.activity.equals(activity)) {
                                continue outer;
                            }
                        }
                    }
                    if (sidecar != null) {
                        sidecar.unbindActivity(activity);
                    }
                }
                return;
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final void registerListener(Context context, ListenerExecutor executor, WindowLayoutConsumer consumer) {
        Activity activity = null;
        // Only an Activity can be bound. Any other context falls through to the empty layout at
        // the end.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        Empty emptyList = Empty.EMPTY;
        Object registered = null;
        if (activity != null) {
            reentrantLock.lock();
            try {
                if (sidecar == null) {
                    // The consumer is called while the lock is held, and no record is kept.
                    consumer.accept(new WindowLayoutInfo(emptyList));
                    return;
                }
                boolean alreadyBound = false;
                // The scan runs before the new record is added, so alreadyBound reflects only
                // earlier registrations.
                if (listeners == null || !listeners.isEmpty()) {
                    Iterator<ListenerRecord> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().activity.equals(activity)) {
                            alreadyBound = true;
                            break;
                        }
                    }
                }
                ListenerRecord listenerRecord = new ListenerRecord(activity, executor, consumer);
                listeners.add(listenerRecord);
                if (alreadyBound) {
                    // The activity is already bound: replay the last known layout to the new listener.
                    ListenerRecord existing = null;
                    // The list keeps insertion order, so the first match is an earlier record of
                    // this activity, not the one just added.
                    Iterator<ListenerRecord> iterator2 = listeners.iterator();
                    while (iterator2.hasNext()) {
                        ListenerRecord next = iterator2.next();
                        if (activity.equals(next.activity)) {
                            existing = next;
                            break;
                        }
                    }
                    WindowLayoutInfo layoutInfo = null;
                    if (existing != null) {
                        layoutInfo = existing.lastInfo;
                    }
                    // If the older record has no layout yet, the new listener gets nothing now.
                    // The replay goes through the new listener's executor.
                    if (layoutInfo != null) {
                        listenerRecord.accept(layoutInfo);
                    }
                } else {
                    IBinder token = null;
                    Window window = activity.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            token = attributes.token;
                        }
                    }
                    // A null token means the window cannot be bound yet, so binding is left to a
                    // SidecarAttachListener on the decor view.
                    if (token != null) {
                        sidecar.bindWindow(token, activity);
                    } else {
                        SidecarAttachListener attachListener = new SidecarAttachListener(sidecar, activity);
                        activity.getWindow().getDecorView().addOnAttachStateChangeListener(attachListener);
                    }
                }
            } finally {
                reentrantLock.unlock();
            }
            // Marks the Activity as handled so the empty-layout fallback below is skipped.
            registered = Done.INSTANCE;
        }
        if (registered == null) {
            consumer.accept(new WindowLayoutInfo(emptyList));
        }
    }
}
