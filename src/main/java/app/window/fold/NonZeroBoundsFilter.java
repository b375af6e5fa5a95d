/*
 * A shared predicate, used through Check, that rejects a sidecar display feature only when its
 * bounds are empty in both dimensions.
 */
package app.window.fold;

import functions.Check;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class NonZeroBoundsFilter extends runtime.Lambda implements Check {
    public static final NonZeroBoundsFilter INSTANCE = new NonZeroBoundsFilter(1);

    public NonZeroBoundsFilter(int arity) {
        super(arity);
    }

    public final Boolean matches(SidecarDisplayFeature it) {
        runtime.Checks.checkParam(it, "$this$require");
        // A 0 by 1000 rectangle passes. Only 0 by 0 fails.
        return it.getRect().width() != 0 || it.getRect().height() != 0;
    }

    @Override
    public final Object check(Object o) {
        return matches((SidecarDisplayFeature) o);
    }
}
