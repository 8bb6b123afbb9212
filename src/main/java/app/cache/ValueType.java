package app.cache;

/**
 * The kind of value that app.cache.DiskCache reads or writes under a key.
 */
public interface ValueType {
}
