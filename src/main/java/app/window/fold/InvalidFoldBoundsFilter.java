/*
 * A shared predicate, used through Check, over sidecar display features and their bounds.
 */
package app.window.fold;

import functions.Check;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class InvalidFoldBoundsFilter extends runtime.Lambda implements Check {
    public static final InvalidFoldBoundsFilter INSTANCE = new InvalidFoldBoundsFilter(1);

    public InvalidFoldBoundsFilter(int arity) {
        super(arity);
    }

    public final Boolean matches(SidecarDisplayFeature it) {
        runtime.Checks.checkParam(it, "$this$require");
        // True for any feature that is not type 1, or for a type-1 feature with a zero dimension.
        // A 0 by 1000 fold gives true, a 10 by 1000 fold false.
        return it.getType() != 1 || it.getRect().width() == 0 || it.getRect().height() == 0;
    }

    @Override
    public final Object check(Object o) {
        return matches((SidecarDisplayFeature) o);
    }
}
