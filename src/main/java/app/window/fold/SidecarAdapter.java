package app.window.fold;

import android.app.Activity;
import android.os.IBinder;

import adapters.Adapter;

import androidx.window.sidecar.SidecarDevice;
import androidx.window.sidecar.SidecarDisplayFeature;

import functions.Check;

import layout.WindowLayoutInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Over the device's sidecar: reports the layout of each bound window to the callback, keeping only
 * the display features that pass all four filters.
 */
public final class SidecarAdapter implements SidecarDevice.Callback {
    public static final Check[] FILTERS = {FoldOrHingeFilter.INSTANCE, NonZeroBoundsFilter.INSTANCE, InvalidFoldBoundsFilter.INSTANCE, OriginBoundsFilter.INSTANCE};
    public final SidecarDevice device;
    public final Map<IBinder, Activity> windows = new ConcurrentHashMap<>();
    public volatile Adapter callback;

    public SidecarAdapter(SidecarDevice device) {
        this.device = device;
        device.setCallback(this);
    }

    public final void setCallback(Adapter callback) {
        this.callback = callback;
    }

    public final void bindWindow(IBinder token, Activity activity) {
        windows.put(token, activity);
        device.addWindow(token);
        onWindowLayoutChanged(token, device.getDisplayFeatures(token));
    }

    public final void unbindActivity(Activity activity) {
        for (Map.Entry<IBinder, Activity> window : windows.entrySet()) {
            if (window.getValue().equals(activity)) {
                windows.remove(window.getKey());
                device.removeWindow(window.getKey());
            }
        }
    }

    @Override
    public final void onWindowLayoutChanged(IBinder token, List<SidecarDisplayFeature> features) {
        Activity activity = windows.get(token);
        Adapter adapter = callback;
        if (activity == null || adapter == null) {
            return;
        }
        List<SidecarDisplayFeature> valid = new ArrayList<>();
        outer:
        for (SidecarDisplayFeature feature : features) {
            for (Check filter : FILTERS) {
                if (!(Boolean) filter.check(feature)) {
                    continue outer;
                }
            }
            valid.add(feature);
        }
        adapter.onWindowLayoutChanged(activity, new WindowLayoutInfo(valid));
    }
}
