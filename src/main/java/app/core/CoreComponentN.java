/*
 * Empty abstract extension of CollectionsUtil whose constructor only calls super() with no
 * arguments.
 */
package app.core;

import util.CollectionsUtil;

public abstract class CoreComponentN extends CollectionsUtil {

    public CoreComponentN() {
        super();
    }
}
