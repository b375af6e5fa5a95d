/*
 * Reads the insets from the current window metrics of the context's WindowManager and wraps them
 * in InsetsCompat, through one shared instance.
 */
package app.window.insets;

import runtime.Checks;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import compat.InsetsCompat;

public final class WindowInsetsProvider {

    public static final WindowInsetsProvider instance = new WindowInsetsProvider();

    public final InsetsCompat getCurrentInsets(Context context) {
        Checks.checkParam(context, "context");
        // getCurrentWindowMetrics is a platform method from API level 30, so this path needs that
        // release or later.
        WindowInsets rootWindowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Checks.checkValue(rootWindowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
        return InsetsCompat.wrap(rootWindowInsets, null);
    }
}
