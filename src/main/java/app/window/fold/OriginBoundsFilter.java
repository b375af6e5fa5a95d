/*
 * A shared predicate, used through Check, that tests whether a sidecar display feature's bounds
 * touch the left or top edge.
 */
package app.window.fold;

import functions.Check;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class OriginBoundsFilter extends runtime.Lambda implements Check {
    public static final OriginBoundsFilter INSTANCE = new OriginBoundsFilter(1);

    public OriginBoundsFilter(int arity) {
        super(arity);
    }

    public final Boolean matches(SidecarDisplayFeature it) {
        runtime.Checks.checkParam(it, "$this$require");
        // Either edge at zero is enough. Left 0 with top 300 passes, left 5 with top 300 fails.
        return it.getRect().left == 0 || it.getRect().top == 0;
    }

    @Override
    public final Object check(Object o) {
        return matches((SidecarDisplayFeature) o);
    }
}
