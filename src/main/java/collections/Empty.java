package collections;

import java.util.AbstractList;

/**
 * A read-only list with no elements.
 */
public final class Empty extends AbstractList<Object> {
    public static final Empty EMPTY = new Empty();

    private Empty() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index);
    }

    @Override
    public int size() {
        return 0;
    }
}
