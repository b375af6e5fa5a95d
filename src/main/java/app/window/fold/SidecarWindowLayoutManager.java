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

/**
 * Layout backend over the sidecar adapter. listeners holds one ListenerRecord per registration, so
 * one consumer or activity can appear in several records.
 */
public final class SidecarWindowLayoutManager implements LayoutBackend {
    public static volatile SidecarWindowLayoutManager instance;
    public static final ReentrantLock reentrantLock = new ReentrantLock();
    public final SidecarAdapter sidecar;
    public final CopyOnWriteArrayList listeners;

    public SidecarWindowLayoutManager(SidecarAdapter wMSidecarAdapter) {
        sidecar = wMSidecarAdapter;
        listeners = new CopyOnWriteArrayList<>();
        // Without an adapter no callback is set, and registration then only ever reports an empty
        // layout.
        if (wMSidecarAdapter != null) {
            wMSidecarAdapter.setCallback(new Adapter(12, this));
        }
    }

    @Override
    public final void removeListener(WindowLayoutConsumer consumer) {
        reentrantLock.lock();
        try {
            // With no sidecar, nothing is removed from listeners.
            if (sidecar != null) {
                ArrayList arrayList = new ArrayList<>();
                for (ListenerRecord next : (CopyOnWriteArrayList<ListenerRecord>) listeners) {
                    // Matches consumers by identity and collects every record for it, then removes
                    // them all at once.
                    if (next.consumer == consumer) {
                        arrayList.add(next);
                    }
                }
                listeners.removeAll(arrayList);
                // Unbind only activities that no remaining listener still tracks.
                outer:
                for (ListenerRecord listenerRecord : (ArrayList<ListenerRecord>) arrayList) {
                    Activity activity = listenerRecord.activity;
                    CopyOnWriteArrayList remaining = listeners;
                    if (remaining == null || !remaining.isEmpty()) {
                        for (ListenerRecord listenerRecord2 : (CopyOnWriteArrayList<ListenerRecord>) remaining) {
                            if (listenerRecord2.activity.equals(activity)) {
                                continue outer;
                            }
                        }
                    }
                    SidecarAdapter sidecarAdapter = sidecar;
                    if (sidecarAdapter != null) {
                        sidecarAdapter.unbindActivity(activity);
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
        // Non-activity contexts are never registered; they get one empty layout at the end
        // instead.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        Empty emptyList = Empty.EMPTY;
        Object registered = null;
        if (activity != null) {
            ReentrantLock reentrantLock = SidecarWindowLayoutManager.reentrantLock;
            reentrantLock.lock();
            try {
                SidecarAdapter sidecarAdapter = sidecar;
                if (sidecarAdapter == null) {
                    // Returns right away, so this empty layout is the only one delivered; finally
                    // still releases the lock.
                    consumer.accept(new WindowLayoutInfo(emptyList));
                    return;
                }
                CopyOnWriteArrayList copyOnWriteArrayList = listeners;
                boolean z = false;
                // Checked before the new record is added, so it tells whether the activity was
                // already bound.
                if (copyOnWriteArrayList == null || !copyOnWriteArrayList.isEmpty()) {
                    Iterator iterator = copyOnWriteArrayList.iterator();
                    while (iterator.hasNext()) {
                        if (((ListenerRecord) iterator.next()).activity.equals(activity)) {
                            z = true;
                            break;
                        }
                    }
                }
                ListenerRecord listenerRecord = new ListenerRecord(activity, executor, consumer);
                copyOnWriteArrayList.add(listenerRecord);
                if (z) {
                    // The activity is already bound: replay the last known layout to the new listener.
                    ListenerRecord existing = null;
                    Iterator iterator2 = copyOnWriteArrayList.iterator();
                    while (iterator2.hasNext()) {
                        // add appends, so the first match is an older record for the activity, not
                        // the one just added.
                        ListenerRecord next = (ListenerRecord) iterator2.next();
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
                    IBinder iBinder = null;
                    Window window = activity.getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            iBinder = attributes.token;
                        }
                    }
                    // Without a token yet, binding is deferred to the decor view's attach event.
                    if (iBinder != null) {
                        sidecarAdapter.bindWindow(iBinder, activity);
                    } else {
                        SidecarAttachListener sidecarAdapterAttachListener = new SidecarAttachListener(sidecarAdapter, activity);
                        activity.getWindow().getDecorView().addOnAttachStateChangeListener(sidecarAdapterAttachListener);
                    }
                }
            } finally {
                reentrantLock.unlock();
            }
            registered = Done.INSTANCE;
        }
        if (registered == null) {
            consumer.accept(new WindowLayoutInfo(emptyList));
        }
    }
}
