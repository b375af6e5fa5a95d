package core;

/**
 * The one value of a finished call that has nothing to return.
 */
public final class Done {
    public static final Done INSTANCE = new Done();

    private Done() {
    }
}
