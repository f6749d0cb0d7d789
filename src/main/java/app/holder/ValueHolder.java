/*
 * Implements Holder by keeping an int supplied at construction.
 */
package app.holder;

public class ValueHolder implements Holder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
