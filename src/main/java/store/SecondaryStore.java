package store;

/**
 * The second of the two stores that app.cache.CacheProvider hands out.
 */
public interface SecondaryStore {
}
