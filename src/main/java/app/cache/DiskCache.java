/*
 * Declares a string-keyed disk cache: typed value reads and writes, raw bytes saved to a file, and
 * entries stored, fetched or checked.
 */
package app.cache;

import java.io.File;

import disk.DiskEntry;

public interface DiskCache {
    Object readValue(String key, ValueType type);

    boolean putEntry(String key, DiskEntry entry);

    File writeFile(String key, byte[] value);

    DiskEntry getEntry(String key);

    boolean contains(String key);

    Object writeValue(String key, ValueType type);
}
