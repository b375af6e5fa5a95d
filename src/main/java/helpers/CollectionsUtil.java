package helpers;

public final class CollectionsUtil {

    // A HashMap of this capacity holds expectedSize entries without growing.
    public static int mapCapacity(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }

    public static Failure wrapError(Throwable exception) {
        return new Failure(exception);
    }

    /**
     * A task's failure, told apart from any result it could return.
     */
    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
