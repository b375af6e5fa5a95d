// Stand-in for the device's sidecar over its fold sensor: keeps the current display features,
// answers them for a window, and tells its callback when they change for each window registered
// with it. Whoever plays the device sets the features.
package androidx.window.sidecar;

import android.os.IBinder;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SidecarDevice {
    private final Set<IBinder> windows = new CopyOnWriteArraySet<>();
    private volatile List<SidecarDisplayFeature> features;
    private volatile Callback callback;

    public interface Callback {
        void onWindowLayoutChanged(IBinder window, List<SidecarDisplayFeature> features);
    }

    public SidecarDevice(List<SidecarDisplayFeature> features) {
        this.features = features;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addWindow(IBinder window) {
        windows.add(window);
    }

    public void removeWindow(IBinder window) {
        windows.remove(window);
    }

    public List<SidecarDisplayFeature> getDisplayFeatures(IBinder window) {
        return features;
    }

    public void setDisplayFeatures(List<SidecarDisplayFeature> features) {
        this.features = features;
        for (IBinder window : windows) {
            callback.onWindowLayoutChanged(window, features);
        }
    }
}
