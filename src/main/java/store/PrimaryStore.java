package store;

/**
 * The first of the two stores that app.cache.CacheProvider hands out.
 */
public interface PrimaryStore {
}
