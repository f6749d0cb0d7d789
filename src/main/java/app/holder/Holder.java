package app.holder;

/**
 * What holds a value (ValueHolder); its callers read nothing through it.
 */
public interface Holder {
}
