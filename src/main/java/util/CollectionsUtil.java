package util;

public class CollectionsUtil {

    public CollectionsUtil() {
    }
}
