package disk;

/**
 * One entry that app.cache.DiskCache keeps under a key.
 */
public interface DiskEntry {
}
