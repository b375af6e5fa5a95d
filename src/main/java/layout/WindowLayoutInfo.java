package layout;

import java.util.List;

/**
 * The display features (folds and hinges) of a window's layout.
 */
public final class WindowLayoutInfo {
    public final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
