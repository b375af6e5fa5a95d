/*
 * A shared predicate, used through Check, that accepts a sidecar display feature only when its
 * type is 1 or 2.
 */
package app.window.fold;

import functions.Check;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class FoldOrHingeFilter extends runtime.Lambda implements Check {
    public static final FoldOrHingeFilter INSTANCE = new FoldOrHingeFilter(1);

    public FoldOrHingeFilter(int arity) {
        super(arity);
    }

    public final Boolean matches(SidecarDisplayFeature it) {
        runtime.Checks.checkParam(it, "$this$require");
        // In the sidecar API these are the fold and hinge type values. Any other type gives false.
        return it.getType() == 1 || it.getType() == 2;
    }

    @Override
    public final Object check(Object o) {
        return matches((SidecarDisplayFeature) o);
    }
}
