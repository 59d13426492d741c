package com.mivorio.dev86290.app252127;

/**
 * Key-value store of cached items and their status.
 */
public interface CacheStore {

    /**
     * Register a listener to receive notifications when the status of a key changes
     * @param listener object to notify
     */
    void addListener(CacheListener listener);

    /**
     * Update the int value stored under a key
     * @param key unique identifier for a cache value
     * @param intValue to cache
     */
    void putInt(String key, int intValue);

    /**
     * Update the status stored under a key
     * @param key unique identifier for a cache value
     * @param state to cache
     */
    void putState(String key, CacheStatus state);

    /**
     * Update the int value and cache status stored under a key
     *
     * @param key        unique identifier for a cache value
     * @param intValue   to cache
     * @param state      to cache
     */
    void putIntState(String key, int intValue, CacheStatus state);

    /**
     * Add a key-value pair to the cache.
     * @param key unique identifier that the caller manages
     * @param value string data to cache for lookup
     */
    void putString(String key, String value);

    /**
     * Update the boolean flag stored under a key.
     * @param key unique identifier that the caller manages
     * @param value flag to cache
     */
    void putBoolean(String key, boolean value);

    /**
     * Whether the item stored under the key is in a pending state.
     */
    boolean isPending(String key);

    /**
     * Test if the cache contains an item with a specified key.
     * @param key item in cache to query
     */
    boolean containsKey(String key);

    /**
     * These read the fields stored under one key. What an unknown key yields is left to the
     * implementation.
     */
    int getIntValue(String key);

    CacheStatus getState(String key);

    String getPath(String key);

    String getUrl(String key);

    String getTitle(String key);

    CacheItem getItem(String key);

    /**
     * Key of the item the store treats as current.
     */
    String getCurrentKey();

}
