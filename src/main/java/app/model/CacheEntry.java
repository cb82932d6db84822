/*
 * Pairs a fixed string key with a changeable value and an expiry time.
 */
package app.model;

public final class CacheEntry {
    public long expiresAt;
    public final String key;
    public String value;

    public CacheEntry(String key) {
        this.key = key;
    }
}
