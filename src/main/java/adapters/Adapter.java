package adapters;

import android.app.Activity;

import app.window.fold.ListenerRecord;
import app.window.fold.SidecarWindowLayoutManager;

import layout.WindowLayoutInfo;

/**
 * Hands a holder on by kind: 0 holds the vault, 12 is the sidecar callback of a layout manager.
 */
public final class Adapter {
    public final int kind;
    public final Object holder;

    public Adapter(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    // Kind 12: a layout reported for an activity goes to every record of the manager for it.
    public final void onWindowLayoutChanged(Activity activity, WindowLayoutInfo info) {
        for (ListenerRecord record : ((SidecarWindowLayoutManager) holder).listeners) {
            if (record.activity.equals(activity)) {
                record.accept(info);
            }
        }
    }
}
