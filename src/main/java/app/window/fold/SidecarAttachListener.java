package app.window.fold;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;

/**
 * Binds the activity's window once its decor view is attached and the window has its token.
 */
public final class SidecarAttachListener implements View.OnAttachStateChangeListener {
    public final SidecarAdapter sidecar;
    public final Activity activity;

    public SidecarAttachListener(SidecarAdapter sidecar, Activity activity) {
        this.sidecar = sidecar;
        this.activity = activity;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        IBinder token = activity.getWindow().getAttributes().token;
        if (token != null) {
            view.removeOnAttachStateChangeListener(this);
            sidecar.bindWindow(token, activity);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
