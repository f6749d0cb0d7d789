/*
 * A last-in, first-out stack backed by an ArrayList, whose end is the top.
 */
package app.util2;

import java.util.ArrayList;

public class ArrayStack<T> {
    private final ArrayList<T> items;

    public ArrayStack(int n) {
        items = new ArrayList<>(n);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Removes the last element; on an empty stack the index is -1 and ArrayList throws.
     */
    public T pop() {
        return items.remove(items.size() - 1);
    }

    public void push(T t) {
        items.add(t);
    }
}
